/*
 * Shows an order confirmation screen. The user id and token come from the "isloading" preferences,
 * and the order parameters come from the launching intent's extras. Each refresh runs
 * confirmOrder, which posts those values together with order_id, address_id, pay_type and
 * Distribution_type. The reply fills the goods list, the totals, the delivery choice and the
 * address panel. It also stores the order id and delivery type that the next request sends back. A
 * refresh runs when the screen opens, when the delivery option changes, and when an address is
 * picked. The submit button opens a payment popup, and its balance option passes the stored
 * order_id to payOrder.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Order_detail;
import com.zalvorix.earlysummer.bean.DetailOrderBean;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Detail_Order_YunCang extends BaseActivity {
    private RecyclerView recy_order;
    private TextView tv_all_price,tv_xiaoji,tv_yf,tv_all_price_xj,tv_title,tv_tjdd;
    private RelativeLayout relat_dz_no,rela_address,relat_psfs;
    private String uid;
    private String token;
    /**
     * Stays "" until a successful confirmOrder reply fills it; confirmOrder and payOrder both send
     * it.
     */
    private String order_id = "";
    /**
     * Filled only from the address picker's result in onActivityResult, so the first confirm
     * request sends "".
     */
    private String address_id = "";
    /**
     * Assigned nowhere else in this class, so every confirm request sends it as "".
     */
    private String pay_type = "";
    private String order_type;
    private String type;
    private String ids;
    private String goods_compose;
    private String goods_number;
    /**
     * Starts at 0, so the first confirm request sends 0. After that the server's value from each
     * reply replaces it, and the two checkboxes set it to 1 or 2 before asking for a new confirm.
     */
    private int Distribution_type;

    /**
     * The adapter holds this same list object, so clearing it or adding to it followed by
     * notifyDataSetChanged updates the rows on screen.
     */
    private List<DetailOrderBean.DataBean.GoodsBean> Data = new ArrayList<>();
    private Order_detail detail;
    private Toolbar toolbar;
    private LinearLayout relat_back;
    private SmartRefreshLayout refreshLayout;
    private TextView details_address_name,details_address_phone,details_address;
    private CheckBox rbMan, rbWman;
    private SharedPreferences sharedPreferences;
    /**
     * Identifies the address picker launched from either address panel when its result comes back
     * in onActivityResult.
     */
    public static final int REQUEST_CODE = 11;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_order);
        sharedPreferences = getSharedPreferences("isloading",MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        // The launching intent must carry extras; without them getExtras() returns null and the
        // following reads throw.
        Bundle bundle = getIntent().getExtras();
        order_type = bundle.getString("order_type");
        type = bundle.getString("type");
        ids = bundle.getString("ids");
        goods_compose = bundle.getString("goods_compose");
        goods_number = bundle.getString("goods_number");
        // findId must run first because btn attaches listeners to views that findId looks up.
        findId();
        btn();
    }

    private void findId() {
        relat_psfs = findViewById(R.id.relat_psfs);
        details_address_name = findViewById(R.id.details_address_name);
        details_address_phone = findViewById(R.id.details_address_phone);
        details_address = findViewById(R.id.details_address);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_all_price = findViewById(R.id.tv_all_price);
        tv_all_price_xj = findViewById(R.id.tv_all_price_xj);
        tv_xiaoji = findViewById(R.id.tv_xiaoji);
        tv_yf = findViewById(R.id.tv_yf);
        rela_address = findViewById(R.id.rela_address);
        relat_dz_no = findViewById(R.id.relat_dz_no);
        recy_order = findViewById(R.id.recy_order);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        rbMan = findViewById(R.id.rbMan);
        rbWman = findViewById(R.id.rbWman);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        tv_tjdd = findViewById(R.id.tv_tjdd);
        tv_title.setText("确认订单");
        detail = new Order_detail(this,Data);
        // A staggered grid with one column lays the goods out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
        recy_order.setLayoutManager(layoutManager);
        recy_order.setAdapter(detail);
        recy_order.setNestedScrollingEnabled(false);
        // Starts the first load. The refresh listener set below runs confirmOrder, and load-more
        // is turned off because a confirmation has only one page.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Emptied before each request because the reply appends with addAll; without this,
                // each refresh would list the goods again.
                Data.clear();
                confirmOrder();
                // Ends the refresh indicator after a fixed 2000 ms delay, whether or not the reply
                // has arrived.
                refreshLayout.finishRefresh(2000);
            }
        });
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tjdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        // The two checkboxes behave as a radio pair: each click sets both of them. Here rbMan sets
        // Distribution_type to 2 and hides relat_psfs. The refresh then sends the new type, so the
        // totals in the reply reflect it.
        rbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbMan.setChecked(true);
                rbWman.setChecked(false);
                Distribution_type = 2;
                relat_psfs.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });
        rbWman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbMan.setChecked(false);
                rbWman.setChecked(true);
                // Type 1 shows relat_psfs again. Apart from that, this mirrors the rbMan handler.
                Distribution_type = 1;
                relat_psfs.setVisibility(View.VISIBLE);
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Builds the payment popup at the bottom of the screen. Only the balance row starts a payment,
     * as payOrder(1); the other rows just close the popup.
     */
    private void dialog() {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.layout_popupwindow_zf, null);
        LinearLayout linenr_yue = contentView
                .findViewById(R.id.linenr_yue);
        LinearLayout linner_zfb = contentView.findViewById(R.id.linner_zfb);//支付宝
        LinearLayout linner_wechar = contentView
                .findViewById(R.id.linner_wechar);//微信
        TextView tv_qx = contentView.findViewById(R.id.tv_qx);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with setOutsideTouchable, lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        // This freshly inflated view serves only as the parent argument for showAtLocation.
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.activity_libao_order, null);
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        // Dims the activity window to half opacity while the popup is open. The dismiss listener
        // restores alpha 1, so every way of closing the popup (cancel, an option, an outside tap)
        // brings the window back.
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
        tv_qx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 关闭窗口
                popupWindow.dismiss();
            }
        });
        linner_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linner_zfb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linenr_yue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pays with the order_id from the last successful confirm reply; before any such
                // reply it is still "".
                payOrder(1);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends the full order state to the confirm endpoint. On code "1" it rebuilds the screen from
     * the reply; codes "2" and "3" go to App.Loging_Fail; code "0" closes the screen with the
     * message; any other code just shows the message.
     */
    private void confirmOrder() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("token", token);
        hashMap.put("order_type", order_type);
        hashMap.put("type", type);
        hashMap.put("ids", ids);
        hashMap.put("goods_compose",  goods_compose);
        hashMap.put("goods_number", goods_number);
        hashMap.put("order_id", order_id);
        hashMap.put("address_id", address_id);
        hashMap.put("pay_type", pay_type);
        hashMap.put("distribution_type", Distribution_type);
        // the session token is kept out of the log
        HashMap<String, Object> loggedParams = new HashMap<>(hashMap);
        loggedParams.remove("token");
        LogUtil.e("AAA","params=="+loggedParams);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Order/confirmOrder", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Network callbacks can arrive off the main thread, so the failure toast is posted
                // to the UI thread.
                Detail_Order_YunCang.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order_YunCang.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Skips all view updates once the activity is finishing, since its views are going
                // away.
                if (!(Detail_Order_YunCang.this == null || Detail_Order_YunCang.this.isFinishing())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String info = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    DetailOrderBean detailOrderBean = new Gson().fromJson(response, DetailOrderBean.class);
                                    // Appends to the list emptied in onRefresh, which leaves
                                    // exactly the goods of this reply.
                                    Data.addAll(detailOrderBean.getData().getGoods());
                                    detail.notifyDataSetChanged();
                                    // The server's delivery type and order id replace the local
                                    // ones, and the next confirm request and payOrder send them
                                    // back.
                                    Distribution_type = detailOrderBean.getData().getDistribution_type();
                                    order_id = detailOrderBean.getData().getId();
                                    // A type of 1 checks rbWman; any other value, 0 included,
                                    // checks rbMan.
                                    if (detailOrderBean.getData().getDistribution_type() == 1){
                                        rbMan.setChecked(false);
                                        rbWman.setChecked(true);
                                    }else {
                                        rbMan.setChecked(true);
                                        rbWman.setChecked(false);
                                    }
                                    tv_yf.setText("快递：¥"+detailOrderBean.getData().getFreight());
                                    // Counts the entries in the goods list, not the quantities
                                    // within them: three entries read as 3 whatever their
                                    // quantities are.
                                    tv_xiaoji.setText("共"+detailOrderBean.getData().getGoods().size()+"件商品 小计：");
                                    tv_all_price_xj.setText("¥"+detailOrderBean.getData().getOrder_price());
                                    tv_all_price.setText("¥"+detailOrderBean.getData().getOrder_price());
                                    // An empty province name is treated as having no address, so
                                    // the placeholder panel is shown in place of the address
                                    // panel.
                                    if (detailOrderBean.getData().getPro_name().equals("")){
                                        relat_dz_no.setVisibility(View.VISIBLE);
                                        rela_address.setVisibility(View.GONE);
                                        // Both panels open MyDeliveryAddressActivity with Type
                                        // "Detail" under REQUEST_CODE. The chosen id comes back
                                        // through onActivityResult.
                                        relat_dz_no.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Detail_Order_YunCang.this, MyDeliveryAddressActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Type", "Detail");
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, REQUEST_CODE);
                                            }
                                        });
                                    }else {
                                        rela_address.setVisibility(View.VISIBLE);
                                        relat_dz_no.setVisibility(View.GONE);
                                        details_address_name.setText(detailOrderBean.getData().getConsignee_name());
                                        details_address_phone.setText(detailOrderBean.getData().getConsignee_phone());
                                        // Province, city and area are joined with no separator
                                        // between them.
                                        details_address.setText(detailOrderBean.getData().getPro_name() + detailOrderBean.getData().getCity_name() + detailOrderBean.getData().getArea_name());
                                        rela_address.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Detail_Order_YunCang.this, MyDeliveryAddressActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("Type", "Detail");
                                                intent.putExtras(bundle);
                                                startActivityForResult(intent, REQUEST_CODE);
                                            }
                                        });
                                    }
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(info, Detail_Order_YunCang.this);
                                } else if (jsonObject.getString("code").equals("0")) {
                                    // The screen is closed first, and the warning toast is then
                                    // shown with this activity as its context.
                                    finish();
                                    IOSToast.showWarn(Detail_Order_YunCang.this, info);
                                } else {
                                    IOSToast.showWarn(Detail_Order_YunCang.this, info);
                                }

                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or that lacks "msg" or "code",
                                // is only printed, and the screen keeps its current content.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts only the stored order_id and the payment type; the balance option in the popup passes
     * 1.
     */
    private void payOrder(int type) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("order_id", order_id);
        hashMap.put("pay_type", type);
        LogUtil.e("AAA","params=="+hashMap);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/payOrder", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Detail_Order_YunCang.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order_YunCang.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "提交订单" + "====" + response );
                if (!(Detail_Order_YunCang.this == null || Detail_Order_YunCang.this.isFinishing())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String info = jsonObject.getString("msg");
                                // The server's message is shown for every parsed reply, whatever
                                // its code.
                                IOSToast.showWarn(Detail_Order_YunCang.this, info);

                                if (jsonObject.getString("code").equals("1")) {

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    // As in confirmOrder, codes "2" and "3" are passed to
                                    // App.Loging_Fail together with the message.
                                    App.Loging_Fail(info, Detail_Order_YunCang.this);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_CODE stores a new address. Any other result leaves address_id
        // as it was and skips the refresh.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == REQUEST_CODE) {
                    // On RESULT_OK the picker must return extras holding "address_id"; this line
                    // and the next both read them.
                    LogUtil.e("AAA", "data.getExtras().getString(\"second\") " + data.getExtras().getString("address_id"));
                    address_id = data.getExtras().getString("address_id");
                    // The refresh sends the new address_id, so the reply shows the chosen address
                    // and its freight.
                    refreshLayout.autoRefresh();
                }
                break;
            default:
                break;
        }
    }

}
