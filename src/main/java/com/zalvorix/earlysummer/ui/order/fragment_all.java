/*
 * Lists the user's orders with an empty status filter, loading ten per page from the server, and
 * lets the user act on a single order through a confirm dialog. findId wires the adapter and the
 * pull-to-refresh layout. Refresh resets to page 1 and clears Data, load-more advances
 * currentPage, and both call order(), whose result is appended to Data on the UI thread. Picking
 * an action on a row opens Dialog. Its confirm button calls orderOperation, and on success that
 * method sends a local "Order_Sx" broadcast. mReceiver turns that broadcast, and the other marked
 * broadcasts, into a fresh page-1 reload.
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

public class fragment_all extends Fragment {
    private String token;
    private SharedPreferences sharedPreferences;
    private String uid;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recy_all;
    /**
     * The page number starts at 1. Refresh resets it to 1, load-more raises it before sending the
     * request, and a failed request steps it back.
     */
    private int currentPage = 1;
    /**
     * This same list instance is handed to Adapte_order, so it is changed in place and each change
     * is followed by notifyDataSetChanged.
     */
    private List<MyCustomOrderBean.DataBean> Data = new ArrayList<>();
    private Adapte_order adapteOrder;
    private TextView tv_ddl;
    private TextView tv_no;
    private LinearLayout linner_no;
    private LocalBroadcastManager localBroadcastManager;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kehu_all, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // uid and token default to an empty string. They are read again only when the receiver
        // gets a "Dl" extra.
        uid = sharedPreferences.getString("uid", "");
        findId(view);
        registerReceiver();
        return view;
    }
    private void findId(View view) {
        tv_ddl = view.findViewById(R.id.tv_ddl);
        linner_no = view.findViewById(R.id.linner_no);
        tv_no = view.findViewById(R.id.tv_no);
        recy_all = view.findViewById(R.id.recy_all);
        adapteOrder = new Adapte_order(getContext(), Data);
        // A staggered grid with one vertical column lays the orders out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapteOrder);
        recy_all.setNestedScrollingEnabled(false);
        adapteOrder.setCallBackListener(new Adapte_order.CallBackListener() {
            @Override
            public void onDetailOrderClickListener(String orderId, int type, String title) {
                // type and orderId are passed through Dialog unchanged and become the "type" and
                // "order_id" parameters of orderOperation. title is used only as the dialog text.
                Dialog(title, type, orderId);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage = 1;
                // The old rows are cleared before the request, so the page-1 response does not get
                // appended after stale rows. The notify call empties the list right away, while
                // the request is still running.
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
                // finishRefresh(2000) stops the animation after a fixed delay, not when the
                // response arrives, so it can end before or after the list is filled.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request. After a refresh that loaded page 1, the
                // first load-more asks for page 2.
                currentPage++;
                order();
                refreshLayout.finishLoadMore(2000);
            }
        });
        tv_no.setText("暂无订单");
    }
    private void order() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("page", currentPage);
        params.put("number", 10);
        params.put("status", "");
        // A copy without the token is logged, so the token does not appear in the log line.
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA","params="+logParams);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/order", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The callback can arrive after the fragment has left its activity. getActivity()
                // is then null and the result is dropped.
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
            public void onResponse(final String response) {
                LogUtil.e("AAA","商品===="+ response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            // Code "1" means success. Codes "2" and "3" are handed to
                            // App.Loging_Fail with the message. Any other code shows the message
                            // as a warning.
                            if (code.equals("1")) {
                                MyCustomOrderBean bean = new Gson().fromJson(response,
                                        MyCustomOrderBean.class);
                                // On page 1, the empty-state block is shown only when no orders
                                // came back, and tv_ddl is hidden. On later pages an empty result
                                // shows tv_ddl, which is hidden again only by a later page-1
                                // response.
                                if (currentPage == 1) {
                                    if (bean.getData().size() == 0) {
                                        linner_no.setVisibility(View.VISIBLE);
                                    } else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    tv_ddl.setVisibility(View.GONE);
                                } else {
                                    if (bean.getData().size() == 0) {
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Rows are appended. A page-2 response with 10 orders grows Data
                                // from 10 to 20 rows.
                                Data.addAll(bean.getData());
                                adapteOrder.notifyDataSetChanged();
                            } else if (code.equals("2") || code.equals("3")) {
                                App.Loging_Fail(msg, getActivity());
                            } else {
                                IOSToast.showWarn(getActivity(), msg);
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
     * orderId receives the order id from the adapter callback. title becomes the dialog title.
     */
    private void Dialog(String title, int type, String orderId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()
                , R.style.TransparentDialog);
        View dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tcdl, null);
        builder.setView(dialog);
        // A cancelable dialog can be closed with the back key, and then no request is sent.
        builder.setCancelable(true);
        RelativeLayout btn_qx = dialog.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = dialog.findViewById(R.id.btn_sure);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        tv_title.setText(title);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog closes. Its result is shown later as a
                // toast.
                orderOperation(type, orderId);
                alertDialog.dismiss();
            }
        });
    }
    private void orderOperation(int type, String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id", orderId);
        params.put("type", type);
        // address_id is always sent empty from this screen.
        params.put("address_id", "");
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA","params=="+logParams);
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
            public void onResponse(final String response) {
                LogUtil.e("AAA","操作订单===="+response);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            if (code.equals("1")) {
                                IOSToast.showSucceed(getActivity(), msg);
                                // The broadcast reaches every receiver registered for "Order_Sx"
                                // in this process, including this fragment's own mReceiver, which
                                // then reloads page 1 to show the new order state.
                                Intent intent = new Intent("Order_Sx");
                                intent.putExtra("Sucsse", "yes");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            } else if (code.equals("2") || code.equals("3")) {
                                App.Loging_Fail(msg, getActivity());
                            } else {
                                IOSToast.showWarn(getActivity(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver never checks the action. Whether it reloads depends only on which of
            // these three extras is "yes", whichever of the three registered actions delivered the
            // intent.
            String Sucsse = intent.getStringExtra("Sucsse");
            String wechar = intent.getStringExtra("wechar");
            String Dl = intent.getStringExtra("Dl");
            if (Sucsse != null && Sucsse.equals("yes")) {
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if (wechar != null && wechar.equals("yes")) {
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if (Dl != null && Dl.equals("yes")) {
                // The stored token and uid are read again before the reload, so the request uses
                // the values saved at that moment rather than the ones read in onCreateView.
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
    /**
     * LocalBroadcastManager delivers only inside this process. Registration happens on each
     * onCreateView and is undone in onDestroyView.
     */
    private void registerReceiver() {
        // The manager is kept in a field so that onDestroyView can unregister the receiver from
        // the same instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Order_Sx");
        intentFilter.addAction("sucss");
        intentFilter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration so the receiver stops calling order() after the view is
        // gone.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
