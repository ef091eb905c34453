/*
 * Shows one order's details from the server and offers only the actions its state allows. onCreate
 * reads the login uid and token from the "isloading" preferences and the order id, status and
 * delivery type from the intent extras; the pull-to-refresh listener then calls orderDateils,
 * which fills the views and goods list and picks which action bar to show. Action buttons go
 * either through the confirmation Dialog to orderOperation, or through the payment sheet to
 * payOrder, Wechar_Pay or Zfb_Pay. The Alipay result comes back to the main thread through
 * mHandler. A local broadcast receiver, registered in onCreate and removed in onDestroy, closes
 * the screen after a payment succeeds and reloads credentials after a re-login.
 */
package com.zalvorix.earlysummer.ui.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_kehu_xq;
import com.zalvorix.earlysummer.bean.KuHuXqBean;
import com.zalvorix.earlysummer.ui.home.Activity_Sucsse;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.ui.person.yuncang.Activity_YunCang;
import com.zalvorix.earlysummer.ui.person.yuncang.YunCang_ckwl;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.CopyButtonLibrary;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.PayResult;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * */
public class Activity_order_xq extends BaseActivity {
    private RecyclerView recy_all;
    /**
     * Goods rows shared with the adapter. The refresh listener clears the list before each
     * request, and the success branch of orderDateils appends the response's goods, so each load
     * replaces the previous rows.
     */
    private List<KuHuXqBean.DataBean.GoodsBean> Data = new ArrayList<>();
    /**
     * Looked up in findId. The text fields are filled from the detail response. The tv_dfk_,
     * tv_dfh_, tv_dsh_ and tv_yck_ views get their click listeners in orderDateils, depending on
     * Status.
     */
    private TextView tv_title,tv_ddbh,tv_cjsj,tv_fksj,tv_tksj,tv_gbsj,tv_fhsj,tv_shsj,details_address_name,
            details_address_phone,details_address,tv_dd,tv_kd,tv_hyyh,tv_price,tv_fz,tv_dfk_qxdd,tv_dfk_qfk,
    tv_zt,tv_yck,tv_dfh_tk,tv_dfh_xgdz,tv_dsh_ckwl,tv_dsh_qrsh,tv_yck_qfk,tv_yck_qxdd;
    /**
     * uid and token come from preferences in onCreate and are reread after a re-login broadcast.
     * order_price and order_sn stay unset until a detail response succeeds. dialog() and the
     * payment requests read them, so payment can only work after a successful load.
     */
    private String token,uid,order_price,order_sn="";
    private Toolbar toolbar;
    private LinearLayout relat_back;
    private Adapte_kehu_xq adapteKehu;
    private SharedPreferences sharedPreferences;
    /**
     * Action bars and the address block. orderDateils shows or hides each one according to
     * Distribution_type and Status.
     */
    private  RelativeLayout relat_dfk,relat_dfh,relat_dsh,relat_yck,rela_address;
    /**
     * All three come from the intent extras and are set only in onCreate. The branches in
     * orderDateils use the Status passed in, not the status in the response.
     */
    private int order_id,Status,Distribution_type;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created anew on each toWXPay call.
     */
    private IWXAPI iwxapi;
    private ImageView img_next;
    /**
     * Kept so onDestroy can unregister the same receiver from the same manager.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Address id returned by the address picker in onActivityResult. It is passed to the
     * change-address confirmation.
     */
    private String address_id="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_xq);
        // Missing keys give empty strings, which are still sent as uid and token in the detail and
        // operation requests.
        sharedPreferences = getSharedPreferences("isloading",MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        // Bundle.getInt returns 0 for a missing key. A missing Status therefore reads as 0, the
        // pending-payment branch, and a missing Distribution_type takes the non-1 branch.
        Bundle bundle = this.getIntent().getExtras();
        order_id = bundle.getInt("order_id");
        Status = bundle.getInt("Status");
        Distribution_type = bundle.getInt("Distribution_type");
        LogUtil.e("AAAA","order_id=="+order_id);
        // findId must run before btn because btn uses relat_back. findId also requests the first
        // refresh, which performs the initial load.
        findId();
        btn();
        registerReceiver();
    }

    /**
     * Binds every view and sets up pull-to-refresh. There is no explicit load call: the refresh
     * listener below is the only path into orderDateils, both for the first load and for later
     * reloads.
     */
    private void findId() {
        tv_yck_qfk = findViewById(R.id.tv_yck_qfk);
        tv_yck_qxdd = findViewById(R.id.tv_yck_qxdd);
        img_next = findViewById(R.id.img_next);
        tv_zt = findViewById(R.id.tv_zt);
        tv_yck = findViewById(R.id.tv_yck);
        tv_dfk_qxdd = findViewById(R.id.tv_dfk_qxdd);
        tv_dfk_qfk = findViewById(R.id.tv_dfk_qfk);
        tv_dfh_tk = findViewById(R.id.tv_dfh_tk);
        tv_dfh_xgdz = findViewById(R.id.tv_dfh_xgdz);
        tv_dsh_ckwl = findViewById(R.id.tv_dsh_ckwl);
        tv_dsh_qrsh = findViewById(R.id.tv_dsh_qrsh);
        relat_dfk = findViewById(R.id.relat_dfk);
        relat_dfh = findViewById(R.id.relat_dfh);
        relat_dsh = findViewById(R.id.relat_dsh);
        relat_yck = findViewById(R.id.relat_yck);
        rela_address = findViewById(R.id.rela_address);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_ddbh = findViewById(R.id.tv_ddbh);
        tv_cjsj = findViewById(R.id.tv_cjsj);
        tv_fksj = findViewById(R.id.tv_fksj);
        tv_tksj = findViewById(R.id.tv_tksj);
        tv_gbsj = findViewById(R.id.tv_gbsj);
        tv_fhsj = findViewById(R.id.tv_fhsj);
        tv_shsj = findViewById(R.id.tv_shsj);
        tv_dd = findViewById(R.id.tv_dd);
        details_address_name = findViewById(R.id.details_address_name);
        details_address_phone = findViewById(R.id.details_address_phone);
        details_address = findViewById(R.id.details_address);
        tv_kd = findViewById(R.id.tv_kd);
        tv_hyyh = findViewById(R.id.tv_hyyh);
        tv_price = findViewById(R.id.tv_price);
        recy_all = findViewById(R.id.recy_all);
        tv_fz = findViewById(R.id.tv_fz);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        // Applies the gradient status-bar colouring together with the toolbar.
        StatusBarUtil.setGradientColor(this,toolbar);
        tv_title.setText("订单详情");

        refreshLayout = findViewById(R.id.refreshLayout);
        // Starts the first load. The refresh it triggers is handled by the listener registered
        // just below.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
        // Load-more is off because the detail is a single response with no pages.
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing before the request is what makes the success branch's addAll replace
                // the rows rather than append duplicates.
                Data.clear();
                orderDateils();
                // The indicator ends 2000 ms later whatever happens to the request. The request's
                // own callbacks never close it.
                refreshLayout.finishRefresh(2000);//延迟2000毫秒结束刷新
            }
        });
    }

    /**
     * Only the back button is wired here. Every order action is attached per response in
     * orderDateils, because which buttons apply depends on the status.
     */
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     *订单详情
     * */
    private void orderDateils() {
        // Posts uid, token and order_id. On code "1" it fills the views, rebuilds the goods
        // adapter, stores order_price and order_sn for payment, and selects the status bar and
        // buttons.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("order_id",order_id);
        // The logged copy drops the token, while params still carries it to the request.
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA","params=="+logParams);
        // Both callbacks switch to runOnUiThread before touching any view.
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/orderDateils",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure only shows a toast. The list stays as the refresh
                        // listener left it, already cleared.
                        IOSToast.showFail(Activity_order_xq.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Responses that arrive while the activity is finishing are dropped without any UI
                // work.
                if (Activity_order_xq.this !=null && !Activity_order_xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString throws JSONException if "msg" or "code" is missing.
                                // The catch below only prints the exception, so the screen is not
                                // updated.
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                // Code "1" is success. "2" or "3" go to App.Loging_Fail with the
                                // message. Any other code only shows the message as a warning.
                                if (code.equals("1")){
                                    // Gson maps the whole body, including the fields already read
                                    // through JSONObject.
                                    KuHuXqBean kuHuXqBean = new Gson().fromJson(response,KuHuXqBean.class);
                                    Data.addAll(kuHuXqBean.getData().getGoods());
                                    // tv_ddbh and tv_dd both show order_sn with the same label.
                                    // The copy button copies from tv_ddbh.
                                    tv_ddbh.setText("订单编号："+kuHuXqBean.getData().getOrder_sn());
                                    tv_cjsj.setText("创建时间："+kuHuXqBean.getData().getAdd_time());
                                    tv_fksj.setText("付款时间："+kuHuXqBean.getData().getPay_time());
                                    tv_tksj.setText("退款时间："+kuHuXqBean.getData().getRefund_time());
                                    tv_gbsj.setText("关闭时间："+kuHuXqBean.getData().getClose_time());
                                    tv_fhsj.setText("发货时间："+kuHuXqBean.getData().getShipping_time());
                                    tv_shsj.setText("收货时间："+kuHuXqBean.getData().getConfirm_time());
                                    tv_dd.setText("订单编号："+kuHuXqBean.getData().getOrder_sn());
                                    details_address_name.setText(kuHuXqBean.getData().getConsignee_name());
                                    details_address_phone.setText(kuHuXqBean.getData().getConsignee_phone());
                                    // The address is built without separators. For example,
                                    // province "P", city "C", area "A" and address "12 Street"
                                    // display as "PCA12 Street".
                                    details_address.setText(kuHuXqBean.getData().getPro_name()+kuHuXqBean.getData().getCity_name()
                                            +kuHuXqBean.getData().getArea_name()+kuHuXqBean.getData().getAddress());
                                    tv_kd.setText("快递：¥"+kuHuXqBean.getData().getFreight());
                                    tv_hyyh.setText("-¥"+kuHuXqBean.getData().getDiscount_money());
                                    tv_price.setText("¥"+kuHuXqBean.getData().getOrder_price());
                                    // Stored for dialog(), which parses it, and for the success
                                    // screen that payOrder opens.
                                    Activity_order_xq.this.order_price = kuHuXqBean.getData().getOrder_price();
                                    // A new adapter is built on every load and given the server's
                                    // status. That is separate from the Status field that drives
                                    // the bars below.
                                    adapteKehu = new Adapte_kehu_xq(Activity_order_xq.this , Data,kuHuXqBean.getData().getStatus());
                                    // A one-column vertical staggered grid lays the goods out as a
                                    // plain vertical list.
                                    StaggeredGridLayoutManager staggeredGridLayoutmanage = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                                    recy_all.setLayoutManager(staggeredGridLayoutmanage);
                                    recy_all.setAdapter(adapteKehu);
                                    // Nested scrolling is off, so the list scrolls with the
                                    // surrounding content instead of on its own.
                                    recy_all.setNestedScrollingEnabled(false);
                                    adapteKehu.notifyDataSetChanged();
                                    // The payment requests identify the order by order_sn, not
                                    // order_id.
                                    order_sn = kuHuXqBean.getData().getOrder_sn();

                                    tv_fz.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Each tap builds a new CopyButtonLibrary for tv_ddbh
                                            // and calls its init.
                                            CopyButtonLibrary cop = new CopyButtonLibrary(getApplicationContext(),tv_ddbh);
                                            cop.init();
                                        }
                                    });
                                    // Delivery type 1 shows the full status flow with the discount
                                    // line. Any other value takes the else branch, which shows
                                    // only the relat_yck bar.
                                    if (Distribution_type == 1){
                                        tv_hyyh.setVisibility(View.VISIBLE);
                                        relat_yck.setVisibility(View.GONE);
                                        // Status 0, "pending payment": of the timestamps only the
                                        // creation time stays visible, the address block is
                                        // hidden, and the pay and cancel bar is shown.
                                        if (Status == 0){
                                            img_next.setVisibility(View.VISIBLE);
                                            tv_zt.setText("待付款");
                                            tv_fksj.setVisibility(View.GONE);
                                            tv_tksj.setVisibility(View.GONE);
                                            tv_gbsj.setVisibility(View.GONE);
                                            tv_fhsj.setVisibility(View.GONE);
                                            tv_shsj.setVisibility(View.GONE);
                                            rela_address.setVisibility(View.GONE);
                                            relat_dfk.setVisibility(View.VISIBLE);
                                            relat_dfh.setVisibility(View.GONE);
                                            relat_dsh.setVisibility(View.GONE);
                                            tv_dfk_qxdd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Confirming sends operation type 1. A successful
                                                    // type 1 closes the screen.
                                                    Dialog("确定取消吗？",1,"");
                                                }
                                            });
                                            tv_dfk_qfk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    //付款
                                                    dialog();
                                                }
                                            });
                                        }else if (Status == 1){
                                            // Status 1, "pending shipment": creation and payment
                                            // times stay visible, and the shipment bar is shown
                                            // with the address block.
                                            img_next.setVisibility(View.VISIBLE);
                                            tv_zt.setText("待发货");
                                            tv_tksj.setVisibility(View.GONE);
                                            tv_gbsj.setVisibility(View.GONE);
                                            tv_fhsj.setVisibility(View.GONE);
                                            tv_shsj.setVisibility(View.GONE);
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dfk.setVisibility(View.GONE);
                                            relat_dfh.setVisibility(View.VISIBLE);
                                            relat_dsh.setVisibility(View.GONE);
                                            // Type 2 from the server relabels the button to cancel
                                            // the order and sends operation 4, which the prompt
                                            // says returns the goods to the cloud warehouse. Any
                                            // other type keeps the button's layout text and sends
                                            // operation 2 after a refund prompt.
                                            if (kuHuXqBean.getData().getType() == 2){
                                                tv_dfh_tk.setVisibility(View.VISIBLE);
                                                tv_dfh_tk.setText("取消订单");
                                                tv_dfh_tk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Dialog("确定取消吗？取消后退回到云仓库？",4,"");
                                                    }
                                                });
                                            }else {
                                                tv_dfh_tk.setVisibility(View.VISIBLE);
                                                tv_dfh_tk.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        Dialog("确定申请退款吗？",2,"");
                                                    }
                                                });
                                            }
                                            // The change-address button and the address block open
                                            // the same picker with Type "Detail". onActivityResult
                                            // turns the chosen address into a type 3 confirmation.
                                            tv_dfh_xgdz.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(Activity_order_xq.this,MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type","Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent,REQUEST_CODE_XQ);
                                                }
                                            });
                                            rela_address.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent(Activity_order_xq.this,MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type","Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent,REQUEST_CODE_XQ);
                                                }
                                            });
                                        }else if (Status == 2){
                                            // Status 2, "pending receipt": the shipping time is
                                            // also shown. The next arrow is hidden, and this
                                            // branch attaches no listener to the address block.
                                            img_next.setVisibility(View.GONE);
                                            tv_zt.setText("待收货");
                                            tv_tksj.setVisibility(View.GONE);
                                            tv_gbsj.setVisibility(View.GONE);
                                            tv_shsj.setVisibility(View.GONE);
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dfk.setVisibility(View.GONE);
                                            relat_dfh.setVisibility(View.GONE);
                                            relat_dsh.setVisibility(View.VISIBLE);
                                            tv_dsh_ckwl.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    //查看物流
                                                    Intent intent = new Intent(Activity_order_xq.this, YunCang_ckwl.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("order_id",order_id);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }
                                            });
                                            tv_dsh_qrsh.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    //确认收货
                                                    Dialog("确定收到货物吗？",5,"");

                                                }
                                            });
                                        }else if (Status == 3){
                                            // Status 3, "completed": only the refund and close
                                            // times are hidden, and no action bar is shown.
                                            img_next.setVisibility(View.GONE);
                                            tv_zt.setText("已完成");
                                            tv_tksj.setVisibility(View.GONE);
                                            tv_gbsj.setVisibility(View.GONE);
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dfk.setVisibility(View.GONE);
                                            relat_dfh.setVisibility(View.GONE);
                                            relat_dsh.setVisibility(View.GONE);
                                        }else if (Status == 4){
                                            img_next.setVisibility(View.GONE);
                                            // Status 4, "refund under review": only the creation
                                            // and payment times remain visible, and no actions are
                                            // offered.
                                            tv_zt.setText("退款-审核中");
                                            tv_tksj.setVisibility(View.GONE);
                                            tv_gbsj.setVisibility(View.GONE);
                                            tv_fhsj.setVisibility(View.GONE);
                                            tv_shsj.setVisibility(View.GONE);
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dfk.setVisibility(View.GONE);
                                            relat_dfh.setVisibility(View.GONE);
                                            relat_dsh.setVisibility(View.GONE);
                                        }else if (Status == 5){
                                            img_next.setVisibility(View.GONE);
                                            // Status 5, "closed": the refund and close times stay
                                            // visible, while the shipping and receipt times are
                                            // hidden.
                                            tv_zt.setText("交易关闭");
                                            tv_fhsj.setVisibility(View.GONE);
                                            tv_shsj.setVisibility(View.GONE);
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dfk.setVisibility(View.GONE);
                                            relat_dfh.setVisibility(View.GONE);
                                            relat_dsh.setVisibility(View.GONE);
                                        }else {
                                            // Any other status hides the address block and every
                                            // bar, leaving the timestamps as laid out.
                                            rela_address.setVisibility(View.GONE);
                                            relat_dfk.setVisibility(View.GONE);
                                            relat_dfh.setVisibility(View.GONE);
                                            relat_dsh.setVisibility(View.GONE);
                                        }
                                    }else {
                                        // Non-1 delivery type: hides the discount line, the
                                        // address block and every timestamp except creation and
                                        // payment, then shows only relat_yck.
                                        tv_hyyh.setVisibility(View.GONE);
                                        tv_tksj.setVisibility(View.GONE);
                                        tv_gbsj.setVisibility(View.GONE);
                                        tv_fhsj.setVisibility(View.GONE);
                                        tv_shsj.setVisibility(View.GONE);
                                        rela_address.setVisibility(View.GONE);
                                        relat_dfk.setVisibility(View.GONE);
                                        relat_dfh.setVisibility(View.GONE);
                                        relat_dsh.setVisibility(View.GONE);
                                        relat_yck.setVisibility(View.VISIBLE);
                                        // Status 0 offers pay and close. Close sends operation 1,
                                        // the same type as the other cancel prompts.
                                        if (Status == 0){
                                            tv_yck_qfk.setVisibility(View.VISIBLE);
                                            tv_yck_qxdd.setVisibility(View.VISIBLE);
                                            tv_yck_qxdd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    //取消订单
                                                    Dialog("确定关闭吗？",1,"");
                                                }
                                            });
                                            tv_yck_qfk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog();
                                                }
                                            });
                                        }else if (Status == 1){
                                            // Status 1 offers only cancel, sending operation 4.
                                            tv_yck_qfk.setVisibility(View.GONE);
                                            tv_yck_qxdd.setVisibility(View.VISIBLE);
                                            tv_yck_qxdd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    //取消订单
                                                    Dialog("确定取消吗？取消后退回到云仓库",4,"");
                                                }
                                            });
                                        }else {
                                            // Every other status leaves the bar with no buttons,
                                            // apart from the tv_yck link below.
                                            tv_yck_qfk.setVisibility(View.GONE);
                                            tv_yck_qxdd.setVisibility(View.GONE);
                                        }
                                        // tv_yck opens Activity_YunCang whatever the status.
                                        tv_yck.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(Activity_order_xq.this, Activity_YunCang.class);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }else if (code.equals("2")||code.equals("3")){
                                    App.Loging_Fail(msg,Activity_order_xq.this);
                                }else {
                                    IOSToast.showWarn(Activity_order_xq.this, msg);
                                }
                            } catch (JSONException e) {
                                // A parse error is only printed. The list stays cleared and no
                                // view is changed.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     *
     * 订单操作
     * */

    private void orderOperation(final int type,String address_id) {
        // Sends the operation type with uid, token, order_id and address_id. address_id is an
        // empty string except for type 3. Callers use 1 to cancel, 2 to request a refund, 3 to
        // change the address, 4 to cancel back to the cloud warehouse and 5 to confirm receipt.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("order_id",order_id);
        params.put("type",type);
        params.put("address_id",address_id);
        HashMap<String, Object> logParams = new HashMap<>(params);
        // The token is dropped only from the logged copy.
        logParams.remove("token");
        LogUtil.e("AAA","params=="+logParams);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/orderOperation",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_order_xq.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "操作订单====" + response);
                if (Activity_order_xq.this !=null && !Activity_order_xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (code.equals("1")){
                                    // The "Order_Sx" broadcast is for other screens. This
                                    // activity's own filter only registers "sucss" and
                                    // "Loging_DL".
                                    Intent intent = new Intent("Order_Sx");
                                    intent.putExtra("Sucsse","yes");
                                    LocalBroadcastManager.getInstance(Activity_order_xq.this).sendBroadcast(intent);
                                    // Types 5, 1 and 4 close the screen, while types 2 and 3 stay
                                    // and reload to show the new state. finish() does not return,
                                    // so the toast and autoRefresh below still run in every case.
                                    if (type == 5 || type ==1 ||type ==4){
                                        finish();
                                    }
                                    IOSToast.showSucceed(Activity_order_xq.this, msg);
                                    refreshLayout.autoRefresh();

                                }else if (code.equals("2")||code.equals("3")){
                                    App.Loging_Fail(msg,Activity_order_xq.this);
                                }else {
                                    // Codes other than 1, 2 and 3 leave the screen unchanged apart
                                    // from the warning.
                                    IOSToast.showWarn(Activity_order_xq.this, msg);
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
     *飞入式dialog
     * */
    private void dialog() {
        // Payment sheet with balance, Alipay and WeChat rows plus a close text. It slides in from
        // the bottom with the AnimationFromButtom style.
        View popupWindowView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_zf, null);
        LinearLayout lineL_yue = popupWindowView.findViewById(R.id.linenr_yue);
        LinearLayout lineL_Alipay = popupWindowView.findViewById(R.id.linner_zfb);
        LinearLayout lineL_WeChat = popupWindowView.findViewById(R.id.linner_wechar);
        TextView tv_fh = popupWindowView.findViewById(R.id.tv_qx);
        final PopupWindow popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside-touchable lets a tap outside the sheet
        // dismiss it. That path also runs the dismiss listener.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);

        View rootview = LayoutInflater.from(this).inflate(R.layout.detail_order, null);
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // Dims the whole window to alpha 0.5 while the sheet is open. The dismiss listener
        // restores 1, and every option ends with dismiss, so the dim never outlasts the sheet.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        tv_fh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Parsed once when the sheet opens. For example, "0.00" gives 0.0, so the WeChat and
        // Alipay rows both call payOrder, while "12.50" sends them to Wechar_Pay or Zfb_Pay. The
        // balance row calls payOrder at any price.
        final double price = Double.parseDouble(order_price);
        lineL_WeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (price<=0){
                    payOrder();
                }else {
                    Wechar_Pay();
                }
                // Dismissing right after starting the request is fine because the request runs
                // asynchronously.
                popupWindow.dismiss();
            }
        });
        lineL_Alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (price<=0){
                    payOrder();
                }else {
                    Zfb_Pay();
                }
                popupWindow.dismiss();
            }
        });
        lineL_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Balance payment, and also the zero-price path from the other two rows, goes
                // through the same request.
                payOrder();
                popupWindow.dismiss();
            }
        });
    }

    /**
     *提交订单
     * */
    private void payOrder() {
        // Sends only order_id, then always shows the response message. On code "1" it broadcasts
        // "sucss" with wechar=yes, which other screens and this activity's own receiver act on,
        // and it opens Activity_Sucsse with the stored order_price before finishing.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("order_id",order_id);
        LogUtil.e("AAA","params=="+params);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/payOrder",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_order_xq.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "提交订单====" + response);
                if (Activity_order_xq.this !=null && !Activity_order_xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // The message is shown before the code is checked, so success and
                                // failure both surface it.
                                IOSToast.showWarn(Activity_order_xq.this, msg);
                                if (jsonObject.getString("code").equals("1")){
                                    Intent intent = new Intent("sucss");
                                    intent.putExtra("wechar","yes");
                                    LocalBroadcastManager.getInstance(Activity_order_xq.this).sendBroadcast(intent);
                                    Intent intent1 = new Intent(Activity_order_xq.this, Activity_Sucsse.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_price",order_price);
                                    intent1.putExtras(bundle);
                                    startActivity(intent1);
                                    finish();
                                }else if (jsonObject.getString("code").equals("2")||jsonObject.getString("code").equals("3")){
                                    App.Loging_Fail(msg,Activity_order_xq.this);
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
     * Confirmation dialog built on the dialog_tcdl layout and titled with the given string.
     * Cancelling or pressing back only dismisses it. Confirming runs orderOperation with the
     * captured Type and address_id, then dismisses.
     */
    private void Dialog(String string, final int Type, final String address_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.TransparentDialog);
        final View view = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout qx = view.findViewById(R.id.btn_qx);
        RelativeLayout sure = view.findViewById(R.id.btn_sure);
        TextView textView = view.findViewById(R.id.tv_title);
        textView.setText(string);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderOperation(Type,address_id);
                alertDialog.dismiss();
            }
        });
    }

    /**
     *微信支付
     * */
    private void Wechar_Pay() {
        // Shows a loading dialog, requests signed WeChat payment parameters for order_sn, and
        // passes them to toWXPay. The loading dialog is dismissed on failure and when a response
        // is handled.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)
                .setLoadingColor(Color.WHITE)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        // type 1 is sent the same way by Zfb_Pay.
        params.put("type",1);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/WechatPayment", params, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Activity_order_xq.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onResponse(final String response) {
                // If the activity is already finishing, the response is skipped, and with it the
                // dismiss inside.
                if (Activity_order_xq.this != null && !Activity_order_xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "支付===" + response);
                            try {
                                new JSONObject(response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");//1代表成功
                                    String msg = jsonObject.getString("msg");
                                    // "data" is read as a string and parsed again as an object. A
                                    // missing key among appid, partnerid, prepayid, noncestr,
                                    // timestamp, sign or money throws, and is only printed, so no
                                    // payment request is made.
                                    String data = jsonObject.getString("data");
                                    if (code.equals("1")) {
                                        JSONObject object1 = new JSONObject(data);
                                        String appid = object1.getString("appid");
                                        String partnerid = object1.getString("partnerid");
                                        String prepayid = object1.getString("prepayid");
                                        String noncestr = object1.getString("noncestr");
                                        String timestamp = object1.getString("timestamp");
                                        String sign = object1.getString("sign");
                                        String money = object1.getString("money");
                                        // The timestamp string is passed through exactly as the
                                        // server sent it.
                                        toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                    } else {
                                        IOSToast.showWarn(Activity_order_xq.this, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
     *支付宝支付
     * */
    private void Zfb_Pay() {
        // Same shape as Wechar_Pay, but the data object's fields feed Zhifubao.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)
                .setLoadingColor(Color.WHITE)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        final HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("type",1);

        // Logs order_id, although the request itself sends order_sn.
        LogUtil.e("AAA","支付宝order_id===="+order_id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/AliapyPayment", params, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_order_xq.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Activity_order_xq.this != null && !Activity_order_xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            try {
                                new JSONObject(response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    LogUtil.e("AAA", "支付宝===" + code);
                                    String msg = jsonObject.getString("msg");
                                    String data = jsonObject.getString("data");
                                    if (code.equals("1")) {
                                        JSONObject object1 = new JSONObject(data);
                                        // This local response shadows the method's response
                                        // parameter. It is the order string handed to the Alipay
                                        // SDK, not the HTTP body.
                                        String response = object1.getString("response");
                                        String pid = object1.getString("pid");
                                        String alipay_account = object1.getString("alipay_account");
                                        Zhifubao(response,pid,alipay_account);

                                    } else {
                                        IOSToast.showWarn(Activity_order_xq.this, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
     * Creates the WeChat API with a null app id and then registers the app id from the server. It
     * builds the payment request on a new thread and returns without waiting for any result.
     */
    private void toWXPay(final String appid, final String partnerId, final String prepayId, final String nonceStr, final String timeStamp, final String sign) {
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(appid); //注册appid


        Runnable payRunnable = new Runnable() {  //在子线程中发起支付请求
            @Override
            public void run() {

                PayReq request = new PayReq(); //微信支付请求
                request.appId = appid;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                // Fixed package value set on every request.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;

                iwxapi.sendReq(request);

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the main looper. The Alipay worker thread posts its result here.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string from PayTask.pay into a status and result
                    // text.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.e("AAA","resultStatus:============== "+resultStatus);
                    // resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success it broadcasts "sucss" with wechar=yes, the same as payOrder,
                        // then closes the screen.
                        ToastUtils.showToast(Activity_order_xq.this,"支付成功");
                        Intent intent = new Intent("sucss");
                        intent.putExtra("wechar","yes");
                        LocalBroadcastManager.getInstance(Activity_order_xq.this).sendBroadcast(intent);
                        finish();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(Activity_order_xq.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // Any status other than the two checked counts as a failure. The
                            // screen stays open.
                            ToastUtils.showToast(Activity_order_xq.this,"支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    /**
     *
     * 支付宝
     * */

    private void Zhifubao(String orderInfo, String pid, String alipay_account) {
        // Empty pid or seller account shows a warning dialog and starts no payment. Its button
        // only dismisses the dialog.
        if (TextUtils.isEmpty(pid)
                || TextUtils.isEmpty(alipay_account)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | " + "SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).show();
            return;
        }
        // orderInfo 由服务端返回

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay waits for the payment flow to finish before returning, which is why
                // it runs on its own thread.
                PayTask alipay = new PayTask(Activity_order_xq.this);
                String result = alipay.pay(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result string to mHandler so the toasts and finish() run on the main
                // thread.
                mHandler.sendMessage(msg);

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * The only message code mHandler acts on. Any other what value is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Request code for the address picker opened from the shipment bar or the address block.
     */
    public static final int REQUEST_CODE_XQ = 12;
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the address picker is handled. The picker must return an
        // "address_id" extra in its result Intent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_XQ) {
            LogUtil.e("AAA","data.getExtras().getString(\"second\") "+data.getExtras().getString("address_id"));
            address_id = data.getExtras().getString("address_id");
            // The address change is confirmed with the user before operation type 3 is sent.
            Dialog("确定修改地址吗？",3,address_id);
        }

    }

        /**
         * Listens for "sucss" and "Loging_DL" on the app-local broadcast manager only.
         */
        private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sucss");
        intentFilter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver checks extras rather than the action. wechar=yes on either action
            // closes the screen, and Dl=yes reloads.
            String wechar = intent.getStringExtra("wechar");
            String Dl = intent.getStringExtra("Dl");
            if (wechar!=null && wechar.equals("yes")){
                finish();
            }
            if (Dl!=null && Dl.equals("yes")){
                // Rereads uid and token saved by the login flow, then reloads the detail with
                // them.
                sharedPreferences = getSharedPreferences("isloading",MODE_PRIVATE);
                token = sharedPreferences.getString("token","");
                uid = sharedPreferences.getString("uid","");
                refreshLayout.autoRefresh();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance, so no broadcast reaches this activity after it
        // is destroyed.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

}
