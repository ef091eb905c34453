/*
 * Shows one page-by-page list of the user's orders, requested with status "1", and lets the user
 * run an operation on an order from that list. Pull-to-refresh and load-more both lead to order(),
 * which sends uid, token, page and a page size to the order endpoint and, on code "1", appends the
 * parsed items to Data, the list the adapter was built with. Tapping an order action in the
 * adapter opens a confirm dialog, and confirming calls orderOperation(), whose success sends an
 * "Order_Sx" local broadcast. The receiver registered in onCreateView catches that broadcast,
 * along with other reload and re-login signals, and restarts the list from page 1.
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

public class fragment_dfh extends Fragment {


    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page number sent with each request: reset to 1 on refresh or on a reload broadcast,
     * raised by load-more, and lowered again when a load-more request fails.
     */
    private int currentPage = 1;
    private RecyclerView recy_all;
    private Adapte_order adapteOrder;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * tv_ddl is the end-of-list marker shown when a later page comes back empty; tv_no is the text
     * inside the empty-state block linner_no.
     */
    private TextView tv_ddl,tv_no;
    private LinearLayout linner_no;
    /**
     * Read from the "isloading" preferences with "" as the default, so a missing login sends empty
     * strings rather than null; both are read again when a "Dl" reload broadcast arrives.
     */
    private String token, uid;
    /**
     * Handed to the adapter in findId; every clear or addAll below is followed by
     * notifyDataSetChanged so the RecyclerView redraws from the new contents.
     */
    private List<MyCustomOrderBean.DataBean> Data = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kehu_all, null, false);
        // The credentials must be loaded before findId runs, because findId starts the automatic
        // refresh that leads to the first order() request.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        findId(view);
        // Paired with the unregister in onDestroyView, so the receiver is active only while this
        // view exists.
        registerReceiver();
        return view;
    }

    private void findId(View view) {
        tv_ddl = view.findViewById(R.id.tv_ddl);
        linner_no = view.findViewById(R.id.linner_no);
        tv_no = view.findViewById(R.id.tv_no);
        recy_all = view.findViewById(R.id.recy_all);
        adapteOrder = new Adapte_order(getContext(), Data);
        // A one-column vertical staggered grid, which lays the orders out as a plain vertical
        // list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(adapteOrder);
        recy_all.setNestedScrollingEnabled(false);
        // The adapter passes (id, type, content), and Dialog takes them as (content, type,
        // order_id). So type becomes the operation type and id becomes the order id.
        adapteOrder.setCallBackListener(new Adapte_order.CallBackListener() {
            @Override
            public void onDetailOrderClickListener(String id, int type, String content) {
                Dialog(content, type, id);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Starts a refresh from code; the first page is loaded through the OnRefreshListener set
        // just below, not by a direct call to order().
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The page is reset and the list cleared before the request, so the page-1
                // response replaces the old rows instead of being appended to them.
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
                // The indicator closes after a fixed 2000 ms delay, whether or not the request has
                // answered by then.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request goes out: with pages 1 and 2 shown this
                // asks for page 3, and if it fails the page drops back to 2, so the next pull asks
                // for 3 again.
                currentPage++;
                order();
                refreshLayout.finishLoadMore(2000);
            }
        });
        tv_no.setText("暂无订单");
    }

    /**
     * Requests page currentPage of this list and merges the result into Data on the UI thread;
     * currentPage is read again when the response is handled, and that decides whether the
     * response is treated as a first page or as an appended one.
     */
    private void order() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("page", currentPage);
        // The page size of 10 and the status filter "1" are fixed for this list.
        params.put("number", 10);
        params.put("status", "1");
        // the token is kept out of the log
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params=" + logParams);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/order", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The network callback can arrive after the fragment is detached; with no activity
                // there is no UI to update, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps the page back, so the next one asks again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Responses are also dropped once the activity is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // List and view changes are posted to the main thread instead of running on the
                // callback's own thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws JSONException when "msg" or "code" is missing; the
                            // catch below only prints the trace, so the list and the page stay as
                            // they were.
                            String info = object.getString("msg");
                            // Code "1" is success, "2" or "3" goes to App.Loging_Fail with the
                            // server message, and any other code shows that message as a warning
                            // toast.
                            if (object.getString("code").equals("1")) {
                                MyCustomOrderBean beans = new Gson().fromJson(response, MyCustomOrderBean.class);
                                // Page 1 controls the empty-state block, which is visible for zero
                                // items and hidden otherwise; the end marker is hidden because a
                                // fresh list has not reached its end.
                                if (currentPage == 1) {
                                    if (beans.getData().size() == 0) {
                                        linner_no.setVisibility(View.VISIBLE);
                                    } else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    tv_ddl.setVisibility(View.GONE);
                                } else {
                                    //上拉加载
                                    if (beans.getData().size() == 0) {
                                        // A later page with no items marks the end of the list;
                                        // currentPage keeps its raised value.
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                }
                                // New items are added in server order after the rows already
                                // shown.
                                Data.addAll(beans.getData());
                                adapteOrder.notifyDataSetChanged();
                            } else if (object.getString("code").equals("2")||object.getString("code").equals("3")) {
                                //登录异常
                                App.Loging_Fail(info,getActivity());
                            } else {
                                IOSToast.showWarn(getActivity(), info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a confirm dialog titled with content; only the sure button sends the operation, and
     * either button dismisses the dialog, which can also be cancelled.
     */
    private void Dialog(String content, int type, String order_id) {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
        View view1 = View.inflate(getContext(), R.layout.dialog_tcdl, null);
        builder1.setView(view1);
        builder1.setCancelable(true);
        RelativeLayout btn_qx = view1.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = view1.findViewById(R.id.btn_sure);
        TextView tv_title = view1.findViewById(R.id.tv_title);
        tv_title.setText(content);
        final AlertDialog alertDialog = builder1.create();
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
                // The request is only started here; its result arrives later through the callbacks
                // in orderOperation.
                orderOperation(type, order_id);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends operation type for order_id. address_id is always sent as an empty string here.
     */
    private void orderOperation(int type, String order_id) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id", order_id);
        params.put("type", type);
        params.put("address_id", "");
        // the token is kept out of the log
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params==" + logParams);
        // A network failure only shows a toast and nothing is reloaded.
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/orderOperation", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "操作订单====" + response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            String info = object.getString("msg");
                            // On success an "Order_Sx" broadcast with Sucsse=yes is sent, and this
                            // fragment's own receiver listens for that action, so the list here
                            // reloads from page 1.
                            if (object.getString("code").equals("1")) {
                                IOSToast.showSucceed(getActivity(), info);
                                Intent intent = new Intent("Order_Sx");
                                intent.putExtra("Sucsse", "yes");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            } else {
                                // Every code other than "1", "2" and "3" included, ends here in a
                                // warning toast with the server message.
                                IOSToast.showWarn(getActivity(), info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * mReceiver is registered for three actions, but onReceive tells them apart by their extras,
     * not by the action.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("Order_Sx");
        filter.addAction("sucss");
        filter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * Each extra is checked on its own, so an intent carrying more than one "yes" extra starts one
     * reload per match.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sucss = intent.getStringExtra("Sucsse");
            String wechar = intent.getStringExtra("wechar");
            String Dls = intent.getStringExtra("Dl");
            if(sucss!=null&&sucss.equals("yes")){
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if(wechar!=null&&wechar.equals("yes")){
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if(Dls!=null&&Dls.equals("yes")){
                // The credentials are read again before reloading, so requests made after a new
                // login use the new token and uid.
                sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid = sharedPreferences.getString("uid", "");
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
        }

    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops broadcasts from reaching this fragment once its views are gone; onCreateView
        // registers again when a new view is built.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }


}
