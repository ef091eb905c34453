/*
 * Shows a paged list of the user's orders with status "3" and lets the user act on a single order.
 * Pull-to-refresh resets to page 1 and clears the list, load-more asks for the next page, and each
 * response is appended to the list shared with Adapte_order. A tap reported by the adapter opens a
 * confirmation dialog, and confirming it sends orderOperation. Success there broadcasts
 * "Order_Sx", which this fragment's own receiver turns into a reload from page 1. The receiver
 * also reloads after the "wechar" or "Dl" extras, and the "Dl" case first re-reads uid and token.
 */
package com.zalvorix.earlysummer.ui.order;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_order;
import com.zalvorix.earlysummer.bean.MyCustomOrderBean;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment's state lives in its fields: currentPage, the Data list and the credentials are read
 * and changed by the refresh listeners, the network callbacks and the broadcast receiver alike.
 */
public class fragment_ywc extends Fragment {
    private RecyclerView recy_all;
    /**
     * The 1-based page number sent as "page". Load-more raises it, while refresh and each
     * broadcast reload set it back to 1.
     */
    private int currentPage=1;
    private SmartRefreshLayout refreshLayout;
    /**
     * This same list object is given to the adapter. The code only changes it in place, with clear
     * and addAll, before calling notifyDataSetChanged, and never assigns a new list.
     */
    private List<MyCustomOrderBean.DataBean> Data=new ArrayList<>();
    private SharedPreferences sharedPreferences;
    /**
     * Both come from the "isloading" preferences and are "" when not stored. Only the "Dl"
     * broadcast reads them again.
     */
    private String token,uid;
    private Adapte_order adapteOrder;
    private LinearLayout linner_no;
    private TextView tv_ddl,tv_no;
    private LocalBroadcastManager localBroadcastManager;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_kehu_all,null,false);
        // Credentials are read before findId, so any load started from there sends them.
        sharedPreferences=getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");
        findId(view);
        // The receiver is registered here for each new view, and onDestroyView unregisters it.
        registerReceiver();
        return view;
    }

    private void findId(View view) {
        tv_ddl=view.findViewById(R.id.tv_ddl);
        linner_no=view.findViewById(R.id.linner_no);
        tv_no=view.findViewById(R.id.tv_no);
        recy_all=view.findViewById(R.id.recy_all);
        adapteOrder=new Adapte_order(getContext(),Data);
        // A staggered grid with a single span lays out items as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager=new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapteOrder);
        recy_all.setNestedScrollingEnabled(false);

        // The adapter passes an order id, an int type and a string. The string becomes the dialog
        // title, and the type and id reach orderOperation only if the user confirms.
        adapteOrder.setCallBackListener(new Adapte_order.CallBackListener() {
            @Override
            public void onDetailOrderClickListener(String order_id, int type, String string) {
                Dialog(string,type,order_id);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);

        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clearing and notifying before the request removes the old rows at once, rather
                // than when the response arrives.
                currentPage=1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
                // The header is closed after a fixed 2000 ms delay, whether or not the request has
                // finished by then.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, after page 1 the next call sends page 2 with number 10, and its
                // rows are appended after the first ten.
                currentPage++;
                order();
                refreshlayout.finishLoadMore(2000);
            }
        });
        tv_no.setText("暂无订单");
    }
    /**
     * Builds the list request from the current page, with a fixed page size of 10 and a fixed
     * status "3".
     */
    private void order() {
        Map<String,Object> params=new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("page",currentPage);
        params.put("number",10);
        params.put("status","3");
        // token is masked so it does not end up in the log
        Map<String,Object> logParams=new HashMap<>(params);
        logParams.put("token","***");
        LogUtil.e("AAA","params="+logParams);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/order", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A null activity means the fragment is detached. The failure is then dropped, and
                // the page is not stepped back.
                if (getActivity()==null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps the page back, so the next one asks again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        IOSToast.showFail(getActivity(),"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA","商品===="+response);
                // A response is ignored once the activity is gone or finishing. Otherwise the
                // views are updated on the main thread through runOnUiThread.
                if (getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final JSONObject json_s=new JSONObject(response);
                                final String msg=json_s.getString("msg");
                                String code=json_s.getString("code");
                                // Only code "1" counts as success. Other codes show msg as a
                                // warning, and a JSON parse error is only printed, leaving the
                                // list unchanged.
                                if (code.equals("1")){
                                    MyCustomOrderBean data=new Gson().fromJson(response, MyCustomOrderBean.class);
                                    // The empty state is decided only by the first page. Zero rows
                                    // show linner_no, any rows hide it, and tv_ddl is hidden again
                                    // on each first page.
                                    if (currentPage==1){
                                        if (data.getData().size()==0){
                                            linner_no.setVisibility(View.VISIBLE);
                                        }else {
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    }else {
                                        // An empty later page shows tv_ddl, which stays visible
                                        // until the next page-1 response hides it.
                                        if (data.getData().size()==0){
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Rows are appended on every page. The list is emptied only by
                                    // refresh or a broadcast reload.
                                    Data.addAll(data.getData());
                                    adapteOrder.notifyDataSetChanged();
                                }else {
                                    IOSToast.showWarn(getActivity(),msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

    }
    //提示框
    private void Dialog(String title, final int Type, final String order_id) {
        // The dialog uses a custom layout. Cancel only dismisses it, and confirm starts the
        // request and then dismisses it, so the result arrives after the dialog has closed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.TransparentDialog);
        View view=View.inflate(getContext(), R.layout.dialog_tcdl,null);
        builder.setView(view);
        builder.setCancelable(true);
        final RelativeLayout btn_qx=view.findViewById(R.id.btn_qx);
        final RelativeLayout btn_sure=view.findViewById(R.id.btn_sure);
        final TextView tv_title=view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderOperation(Type,order_id);
                alertDialog.dismiss();
            }
        });
    }
    /**
     * order_id carries the order id from the adapter callback, while the request's own address_id
     * is always sent empty.
     */
    private void orderOperation(int Type, String order_id) {
        // The type chosen by the adapter is sent unchanged as "type".
        Map<String,Object> params=new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("order_id",order_id);
        params.put("type",Type);
        params.put("address_id","");
        // token is masked so it does not end up in the log
        Map<String,Object> logParams=new HashMap<>(params);
        logParams.put("token","***");
        LogUtil.e("AAA","params=="+logParams);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/orderOperation", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity()==null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(getActivity(),"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA","操作订单===="+response);
                if (getActivity()!=null&&!getActivity().isFinishing()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json_s=new JSONObject(response);
                                String msg=json_s.getString("msg");
                                // Code "1" shows msg and broadcasts "Order_Sx" with Sucsse=yes,
                                // and that broadcast reaches this fragment's own mReceiver, which
                                // reloads page 1. Codes "2" and "3" pass msg to App.Loging_Fail.
                                // Any other code shows msg as a warning.
                                if (json_s.getString("code").equals("1")){
                                    IOSToast.showSucceed(getActivity(),msg);
                                    Intent intent=new Intent("Order_Sx");
                                    intent.putExtra("Sucsse","yes");
                                    // LocalBroadcastManager delivers only to receivers registered
                                    // in this process.
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                }else if (json_s.getString("code").equals("2")||json_s.getString("code").equals("3")){
                                    App.Loging_Fail(msg,getActivity());
                                }else {
                                    IOSToast.showWarn(getActivity(),msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 动态注册广播监听
     */
    private void registerReceiver() {
        // Three actions are registered, but onReceive never checks the action. Any of them with a
        // matching extra set to "yes" causes a reload.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Order_Sx");
        intentFilter.addAction("sucss");
        intentFilter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

    }
    /**
     * Each extra equal to "yes" runs its own page-1 reload. An intent carrying more than one such
     * extra therefore clears the list and sends the request once for each.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String Sucsse = intent.getStringExtra("Sucsse");
            final String wechar = intent.getStringExtra("wechar");
            String Dl = intent.getStringExtra("Dl");
            if (Sucsse != null && Sucsse.equals("yes")) {
                currentPage=1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if (wechar != null && wechar.equals("yes")) {
                currentPage=1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if (Dl != null && Dl.equals("yes")){
                // Credentials are re-read before the reload, so the request after a new login
                // sends the stored uid and token.
                sharedPreferences=getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
                token=sharedPreferences.getString("token","");
                uid=sharedPreferences.getString("uid","");
                currentPage=1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The localBroadcastManager set in registerReceiver is used here to remove the same
        // receiver.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
