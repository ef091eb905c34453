/*
 * Shows one filtered list of the user's orders, fetched page by page from the order endpoint with
 * status "6", and lets the user confirm an action on one order. onCreateView loads token and uid
 * from the isloading preferences, sets up the list and refresh layout in findId and registers a
 * local broadcast receiver. Refresh, load-more and the receiver all end in order(), which appends
 * each returned page to Data. A tap on an order opens Dialog, whose confirm button calls
 * orderOperation; on success it broadcasts "Order_Sx", and every receiver registered for that
 * action, this one included, reloads from page 1.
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

public class fragment_yc  extends Fragment {
    private LinearLayout linner_no;
    private TextView tv_no,tv_ddl;
    private RecyclerView recy_all;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent with each request, starting at 1. Refresh and the receiver reset it to 1,
     * load-more adds one, and a failed request above page 1 subtracts one.
     */
    private int currentPage = 1;
    private SharedPreferences sharedPreferences;
    /**
     * Taken from the isloading preferences at view creation, defaulting to an empty string. Only a
     * broadcast with Dl set to yes reads them again.
     */
    private String token,uid;
    /**
     * All orders loaded so far across pages. This list is given to the adapter, cleared before
     * each reload from page 1 and extended by addAll after each successful answer.
     */
    private List<MyCustomOrderBean.DataBean> Data = new ArrayList<>();
    private Adapte_order adapteOrder;
    // 定义一个广播对象，这里我们本地广播使用的是LocalBroadcastManager来注册广播
    private LocalBroadcastManager localBroadcastManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kehu_all,null,false);
        // Read before findId because findId triggers a refresh, and the request it starts sends
        // uid and token.
        sharedPreferences = getActivity().getSharedPreferences("isloading",Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        findId(view);
        // Comes after findId so that adapteOrder exists before mReceiver can run, since each of
        // its branches calls notifyDataSetChanged on it.
        registerReceiver();
        return view;
    }
    private void findId(View view) {
        tv_ddl = view.findViewById(R.id.tv_ddl);
        linner_no = view.findViewById(R.id.linner_no);
        tv_no = view.findViewById(R.id.tv_no);
        recy_all = view.findViewById(R.id.recy_all);
        // The adapter receives Data itself; later updates clear or extend Data and then call
        // notifyDataSetChanged instead of creating a new adapter.
        adapteOrder = new Adapte_order(getContext(),Data);
        // A single vertical span makes this a one-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapteOrder);
        recy_all.setNestedScrollingEnabled(false);
        // The adapter passes the tapped order's id, an operation type and a title; Dialog forwards
        // the id and type unchanged to orderOperation.
        adapteOrder.setCallBackListener(new Adapte_order.CallBackListener() {
            @Override
            public void onDetailOrderClickListener(String order_id, int type, String name) {
                Dialog(name,type,order_id);
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);//初始化SmartRefreshLayout
        refreshLayout.autoRefresh();//刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh discards everything loaded so far and asks for page 1 again, appending
                // the answer to the emptied Data.
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();//获取订单
                // The spinner ends after a fixed 2000 ms, independent of when the asynchronous
                // request answers.
                refreshlayout.finishRefresh(2000);//两秒后刷新结束
            }
        });
        //设置上拉加载回调监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is raised before the request. A failed request lowers it again; an
                // empty page does not.
                currentPage = currentPage+1;
                order();//获取订单
                refreshlayout.finishLoadMore(2000);
            }
        });
        tv_no.setText("暂无订单");
    }
    /**
     * Asks for page currentPage of the orders with status "6" and appends the result to Data on
     * the UI thread. After a refresh, page 1 is requested; two load-mores then ask for pages 2 and
     * 3, and each answer goes behind the earlier ones.
     */
    private void order(){
        Map<String,Object>params = new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("page",currentPage);
        params.put("number",10);
        params.put("status","6");
        // 日志中不输出token
        Map<String,Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA","params="+logParams);
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/User/order", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                // If the answer arrives after the activity is gone or finishing, the callback
                // returns without touching the page number or the views.
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps the page back, so the next one asks again.
                        if(currentPage > 1){
                            // For example, when page 3 fails after a load-more from 2, currentPage
                            // drops back to 2, so the next load-more asks for 3 again. Page 1 is
                            // never lowered.
                            currentPage--;
                        }
                        IOSToast.showFail(getActivity(),"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA","商品===="+response);
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                //回主线程
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException if msg or code is missing, so such a
                            // response lands in the catch below and the list stays as it was.
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")){
                                MyCustomOrderBean myCustomOrderBean = new Gson().fromJson(response,MyCustomOrderBean.class);
                                // Page 1 decides the empty state: linner_no is visible only for an
                                // empty page, and tv_ddl is hidden. On later pages, an empty
                                // answer only makes tv_ddl visible.
                                if (currentPage == 1){
                                    if (myCustomOrderBean.getData().size() == 0){
                                        linner_no.setVisibility(View.VISIBLE);
                                    }else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    tv_ddl.setVisibility(View.GONE);
                                }else {
                                    if (myCustomOrderBean.getData().size() == 0){
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                }
                                // An empty page still passes through addAll, adding nothing, and
                                // currentPage keeps that page's number.
                                Data.addAll(myCustomOrderBean.getData());
                                adapteOrder.notifyDataSetChanged();
                            }else {
                                // Codes other than "1" show msg as a warning and do not change
                                // Data.
                                IOSToast.showWarn(getActivity(),msg);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a cancelable dialog with name as its title. Cancel just dismisses it, while confirm
     * calls orderOperation with type and order_id before dismissing.
     */
    private void Dialog(String name, int type,String order_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
        View view = View.inflate(getContext(),R.layout.dialog_tcdl,null);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout btn_qx = view. findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = view. findViewById(R.id.btn_sure);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(name);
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
                orderOperation(type,order_id);
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Sends the chosen operation for one order. On code "1" it shows msg and broadcasts "Order_Sx"
     * with Sucsse set to yes, which makes each receiver for that action, including this
     * fragment's, reload from page 1. Codes "2" and "3" go to App.Loging_Fail with msg; other
     * codes show msg as a warning.
     */
    private void orderOperation(int type,String order_id){
        Map<String,Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("order_id",order_id);
        params.put("type",type);
        params.put("address_id","");
        // 日志中不输出token
        Map<String,Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA","params=="+logParams);
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/User/orderOperation",params,new OkHttpUtils. MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if(getActivity() == null || getActivity().isFinishing()){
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
                if(getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                //回主线程
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")){
                                IOSToast.showSucceed(getActivity(),msg);
                                Intent intent = new Intent("Order_Sx");
                                intent.putExtra("Sucsse", "yes");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }else  if( jsonObject.getString("code").equals("2")|| jsonObject.getString("code").equals("3")){
                                App.Loging_Fail(msg,getActivity());
                            }else {
                                IOSToast.showWarn(getActivity(),msg);
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    //定义一个广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // The action is ignored and only the extras matter. Each extra equal to "yes" is checked
        // separately, and Sucsse and wechar lead to the same reload from page 1.
        @Override
        public void onReceive(Context context, Intent intent) {
            String sucsse = intent.getStringExtra("Sucsse");
            String wechar = intent.getStringExtra("wechar");
            String Dl = intent.getStringExtra("Dl");
            if (sucsse != null && sucsse.equals("yes")){
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
            if (wechar != null && wechar.equals("yes")){
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }if (Dl != null && Dl.equals("yes")){
                // This branch alone refreshes token and uid from the preferences before reloading,
                // so the next request uses the values stored now.
                sharedPreferences = getActivity().getSharedPreferences("isloading",Context.MODE_PRIVATE);
                token= sharedPreferences.getString("token","");
                uid = sharedPreferences.getString("uid","");
                currentPage = 1;
                Data.clear();
                adapteOrder.notifyDataSetChanged();
                order();
            }
        }
    };
    /**
     * Registered once per view creation and unregistered in onDestroyView; the same manager
     * instance is kept for both calls.
     */
    private void registerReceiver() {
        // getInstance gives one application-wide manager, which is why the broadcast sent in
        // orderOperation reaches this receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("Order_Sx");
        filter.addAction("sucss");
        filter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }
    @Override
    public void onDestroyView() {
        // After unregistering, broadcasts stop reaching mReceiver, which would otherwise update
        // the adapter and views of a view that no longer exists.
        super.onDestroyView();
        //解除注册
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
