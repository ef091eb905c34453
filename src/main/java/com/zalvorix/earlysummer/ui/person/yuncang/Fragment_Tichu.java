/*
 * Lists the user's take-out orders ten per page inside a pull-to-refresh layout, and lets the user
 * confirm an action on a row. Pulling down clears the shared list and asks for page 1. Pulling up
 * asks for the next page. Each successful response is appended to the list the adapter reads, and
 * the adapter is told to redraw. A row's callback opens a confirm dialog whose confirm button
 * posts the action. On success the code sends a local "Order_Sx" broadcast, which this fragment's
 * own receiver also catches and answers by reloading from page 1. The uid and token are read once
 * from preferences and sent with every request.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_Tichu;
import com.zalvorix.earlysummer.bean.TuiChuBean;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 提货记录: the take-out orders from the cloud warehouse, with their cancel (4) and confirm-receipt (5).
 */
public class Fragment_Tichu extends Fragment {
    private RecyclerView recy_maijin;
    private Adapte_Tichu adapter_tichu;
    private LinearLayout linner_no;
    /**
     * The page the next DetailAll call asks for. Refresh and the receiver reset it to 1; load-more
     * raises it.
     */
    private int currentPage = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * This is the same list object the adapter was built with. It is only cleared or appended to,
     * never replaced, so notifyDataSetChanged always shows its current contents.
     */
    private List<TuiChuBean.DataBean> Data = new ArrayList<>();
    /**
     * Read from the "isloading" preferences in onCreateView; each is an empty string when absent.
     */
    private String token, uid;
    /**
     * End-of-list notice: shown when a later page comes back empty, and hidden again by every
     * page-1 response.
     */
    private TextView tv_ddl;
    private LocalBroadcastManager localBroadcastManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_maijin, null, false);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        linner_no = rootView.findViewById(R.id.linner_no);
        recy_maijin = rootView.findViewById(R.id.recy_maijin);
        tv_ddl = rootView.findViewById(R.id.tv_ddl);
        adapter_tichu = new Adapte_Tichu(getContext(), Data);
        // A one-column vertical staggered grid, which lays the rows out as a plain list.
        recy_maijin.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL));
        recy_maijin.setAdapter(adapter_tichu);
        recy_maijin.setNestedScrollingEnabled(false);
        // Both callbacks open the same confirm dialog. The adapter's status_order becomes the
        // operation type posted to the server, so the adapter decides which action a row offers.
        adapter_tichu.setCallBackListener(new Adapte_Tichu.CallBackListener() {
            @Override
            public void onQuxiaoOrderClickListener(String order_id, int status_order, String ms) {
                Dialog(ms, status_order, order_id);
            }

            @Override
            public void onDetailOrderClickListener(String order_id, int status_order, String ms) {
                Dialog(ms, status_order, order_id);
            }
        });
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Nothing else loads page 1 when the view is created; the first load comes from this
        // automatic refresh, which ends up in the refresh listener set just below.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing before the request means the page-1 response is appended to an empty
                // list instead of extending the old rows.
                Data.clear();
                currentPage = 1;
                DetailAll();
                // The spinner closes after a fixed two-second delay, not when the response
                // arrives.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, after page 1 a pull-up sets currentPage to 2 and requests rows 11
                // to 20; an empty answer leaves Data unchanged and shows tv_ddl.
                currentPage++;
                DetailAll();
                refreshLayout.finishLoadMore(2000);
            }
        });
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The receiver listens for action "Order_Sx" and stays registered until onDestroy removes
        // it.
        localBroadcastManager.registerReceiver(mReceiver, new IntentFilter("Order_Sx"));
        return rootView;
    }

    /**
     * Posts uid, token, page and a page size of 10. The response is handled on the main thread,
     * because it touches the views and the list the adapter reads.
     */
    private void DetailAll() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("page", currentPage);
        map.put("number", 10);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/arehouseOut", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Once the fragment is detached there is no activity to show the toast on, so the
                // failure is dropped.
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
                LogUtil.e("AAA", "提货====" + response);
                // A response that arrives after the host activity is gone or finishing is ignored,
                // so no view of a closing screen is touched.
                if (!(getActivity() == null || getActivity().isFinishing())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String info = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    TuiChuBean tuiChuBean = new Gson().fromJson(response, TuiChuBean.class);
                                    // On page 1, the empty view replaces the list when there are
                                    // no rows. On later pages, an empty answer only reveals the
                                    // end-of-list notice.
                                    if (currentPage == 1) {
                                        if (tuiChuBean.getData().size() == 0) {
                                            linner_no.setVisibility(View.VISIBLE);
                                            recy_maijin.setVisibility(View.GONE);
                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                            recy_maijin.setVisibility(View.VISIBLE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    } else if (tuiChuBean.getData().size() == 0) {
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                    Data.addAll(tuiChuBean.getData());
                                    adapter_tichu.notifyDataSetChanged();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(info, getActivity());
                                } else {
                                    IOSToast.showWarn(getActivity(), info);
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
     * Title is the adapter's message. Type and order_id reach orderOperation only when the user
     * presses confirm. The cancel button, the back key or a tap outside (the dialog is cancelable)
     * closes it without a request.
     */
    private void Dialog(String Title, final int Type, final String order_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_tcdl, null);
        builder.setView(v);
        builder.setCancelable(true);
        RelativeLayout btn_qx = v.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = v.findViewById(R.id.btn_sure);
        TextView tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(Title);
        final AlertDialog dialog = builder.create();
        dialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is asynchronous, so the dialog closes at once without waiting for
                // the answer.
                orderOperation(Type, order_id);
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the operation type and order id with uid, token and an empty address_id. Only code "1"
     * triggers the success toast and the reload broadcasts.
     */
    private void orderOperation(final int Type, String order_id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id", order_id);
        params.put("type", Type);
        params.put("address_id", "");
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
                LogUtil.e("AAA", "操作订单====" + response);
                if (!(getActivity() == null || getActivity().isFinishing())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    IOSToast.showSucceed(getActivity(), msg);
                                    // The orders' lists reload (this one among them); a cancel puts
                                    // the goods back, so the warehouse's stock reloads too.
                                    Intent intent = new Intent("Order_Sx");
                                    intent.putExtra("Sucsse", "yes");
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    // Only type 4 also sends "QXDD_Tc" with QX set to "yes"; other
                                    // types send just the list reload.
                                    if (Type == 4) {
                                        Intent qx = new Intent("QXDD_Tc");
                                        qx.putExtra("QX", "yes");
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(qx);
                                    }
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
            }
        });
    }

    /**
     * Any "Order_Sx" broadcast whose Sucsse extra is "yes" reloads from page 1, including the one
     * orderOperation sends. Other values are ignored. LocalBroadcastManager delivers on the main
     * thread, so the list can be changed here directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Sucsse = intent.getStringExtra("Sucsse");
            if (Sucsse != null && Sucsse.equals("yes")) {
                currentPage = 1;
                Data.clear();
                DetailAll();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreateView.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
