/*
 * Runs the order-confirmation screen. It reads the order parameters from the launching intent's
 * extras and the stored uid and token, posts them to the confirmOrder endpoint, and fills the
 * goods list, address block and price lines from the reply. The reply's id, order_sn, order_price
 * and distribution type are kept in fields that the later payment calls reuse. Switching between
 * delivery and pickup, or coming back from the address picker, clears the list and posts again.
 * The submit button opens a payment sheet: the balance path confirms and calls payOrder, the
 * WeChat and Alipay paths fetch signed parameters and hand them to the SDKs on worker threads, and
 * orders priced at zero or below go straight to payOrder. A local "sucss" broadcast with
 * wechar=yes opens the success screen and closes this one; the receiver is registered in onCreate
 * and removed in onDestroy.
 */
package com.zalvorix.earlysummer.ui.home;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Order_detail;
import com.zalvorix.earlysummer.bean.DetailOrderBean;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.uitls.BaseActivity;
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

public class Detail_Order extends BaseActivity {
    private LinearLayout relat_back;
    private Toolbar toolbar;
    private TextView tv_title;
    private TextView tv_yh;
    private TextView tv_zhushi;
    private TextView tv_tjdd;
    private TextView details_address_name;
    private TextView details_address_phone;
    private TextView details_address;
    private TextView tv_all_price;
    private TextView tv_all_price_xj;
    private TextView tv_xiaoji;
    private TextView tv_yf;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private CheckBox rbMan;
    private CheckBox rbWman;
    private String order_type;
    private String type;
    private String ids;
    private String goods_compose;
    private String goods_number;
    /**
     * Starts empty, so the first confirmOrder sends an empty order_id. Each successful reply
     * replaces it with the server's id, which later calls send back. The success receiver parses
     * it as an int.
     */
    private String order_id = "";
    private RecyclerView recy_order;
    private Order_detail detail;
    /**
     * Stays empty until the address picker returns a result to onActivityResult. Every later
     * confirmOrder then sends the chosen address.
     */
    private String address_id = "";
    /**
     * Nothing in this class assigns it, so confirmOrder sends the empty string it starts with.
     */
    private String pay_type = "";
    /**
     * Holds 0 until a checkbox is tapped or a reply arrives. The reply branch treats 1 as express
     * delivery and any other value as pickup, and the rbWman and rbMan listeners set 1 and 2
     * respectively.
     */
    private int Distribution_type;

    private IWXAPI iwxapi;

    /**
     * Backs the goods list shown by the adapter. confirmOrder appends the reply's goods to it, so
     * each caller clears it first to avoid showing the goods twice.
     */
    private List<DetailOrderBean.DataBean.GoodsBean> Data = new ArrayList<>();

    private RelativeLayout relat_xzpsfs;
    private RelativeLayout relat_dz_no;
    private RelativeLayout rela_address;
    RelativeLayout relat_psfs;

    /**
     * Read from the extras. findId calls equals on it, so the launching intent has to supply it.
     */
    private String LiBao;

    /**
     * Stays empty until a successful confirmOrder reply. The submit button ignores taps while it
     * is empty, and dialog parses it as a double.
     */
    private String order_price = "";

    /**
     * Filled from the confirmOrder reply. It is the only order key sent to the WeChat and Alipay
     * payment endpoints.
     */
    private String order_sn = "";
    /**
     * Marks the address-picker result so onActivityResult can tell it apart from other results.
     */
    public static final int REQUEST_CODE = 11;

    /**
     * The message code the Alipay worker thread uses to post its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj carries the result string that PayTask.pay returned on the worker
                    // thread.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only the status string decides the branch below; the result payload itself
                    // is not used here.
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.e("AAA", "resultStatus:============== " + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(Detail_Order.this, "支付成功");
                        // This is the same action and extra that mReceiver listens for. The
                        // receiver opens the success screen, and finish below closes this screen.
                        Intent intent = new Intent("sucss");
                        intent.putExtra("wechar", "yes");
                        LocalBroadcastManager.getInstance(Detail_Order.this).sendBroadcast(intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status 8000 only shows a toast. It sends no broadcast and leaves the
                            // screen open, so the order stays unresolved on this screen.
                            Toast.makeText(Detail_Order.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtils.showToast(Detail_Order.this, "支付失败");
                            // Any other status, including a user cancel, sends "Zf_Fail" with
                            // ZF=yes. This class registers no receiver for that action.
                            final Intent intent = new Intent("Zf_Fail");
                            intent.putExtra("ZF", "yes");
                            LocalBroadcastManager.getInstance(Detail_Order.this).sendBroadcast(intent);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * The order of steps matters. The extras must be read before findId uses LiBao and order_type,
     * findId must fill the views before btn attaches listeners, and the list is cleared before the
     * first confirmOrder fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_order);
        // The "isloading" preferences hold the login token and uid. If they are missing, empty
        // strings are sent in the requests.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");

        // getExtras is dereferenced directly, so this screen must be started with an extras
        // bundle.
        Bundle bundle = getIntent().getExtras();
        order_type = bundle.getString("order_type");
        type = bundle.getString("type");
        ids = bundle.getString("ids");
        goods_compose = bundle.getString("goods_compose");
        goods_number = bundle.getString("goods_number");
        LiBao = bundle.getString("LiBao");

        findId();
        btn();
        Data.clear();
        confirmOrder();
        registerReceiver();
    }


    private void findId() {
        tv_yh = findViewById(R.id.tv_yh);
        tv_zhushi = findViewById(R.id.tv_zhushi);

        relat_xzpsfs = findViewById(R.id.relat_xzpsfs);
        relat_psfs = findViewById(R.id.relat_psfs);

        //收货地址
        details_address_name = findViewById(R.id.details_address_name);
        details_address_phone = findViewById(R.id.details_address_phone);
        details_address = findViewById(R.id.details_address);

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


        // Data is handed to the adapter. confirmOrder later appends to Data and calls
        // notifyDataSetChanged on this adapter.
        detail = new Order_detail(this, Data);
        // A staggered grid with one vertical span gives a plain single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_order.setLayoutManager(staggeredGridLayoutManager);
        recy_order.setAdapter(detail);
        // Turning off nested scrolling keeps the list from scrolling on its own inside the rest of
        // the page.
        recy_order.setNestedScrollingEnabled(false);

        // The rbMan option, which selects pickup, is offered only when LiBao is the empty string.
        // For example, any non-empty LiBao hides it and leaves only the delivery checkbox.
        if (LiBao.equals("")) {
            rbMan.setVisibility(View.VISIBLE);
        } else {
            rbMan.setVisibility(View.GONE);
        }

        // Order types "3" and "4" hide the delivery-method chooser and its note. Any other value
        // leaves both visible.
        if (order_type.equals("3")) {
            relat_xzpsfs.setVisibility(View.GONE);
            tv_zhushi.setVisibility(View.GONE);
        } else if (order_type.equals("4")) {
            relat_xzpsfs.setVisibility(View.GONE);
            tv_zhushi.setVisibility(View.GONE);
        }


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
                // There is nothing to pay until the order-confirm reply has priced the order.
                if (!order_price.equals("")) {
                    dialog();
                }
            }
        });

        // Selecting pickup stores 2, hides the delivery-fee row, and re-prices the order through
        // confirmOrder. The reply may set Distribution_type and the checkboxes again.
        rbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbMan.setChecked(true);
                rbWman.setChecked(false);
                Distribution_type = 2;
                relat_psfs.setVisibility(View.GONE);
                Data.clear();
                confirmOrder();
            }
        });
        // Selecting express delivery stores 1, shows the delivery-fee row, and re-prices the order
        // the same way. A reply with distribution type 1 then shows either the address or the "no
        // address" row.
        rbWman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbMan.setChecked(false);
                rbWman.setChecked(true);
                Distribution_type = 1;
                relat_psfs.setVisibility(View.VISIBLE);
                Data.clear();
                confirmOrder();
            }
        });
    }


    /**
     * Builds the bottom payment sheet each time submit is tapped with a known price. The sheet
     * holds three choices: balance, Alipay and WeChat.
     */
    private void dialog() {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_zf, null);

        LinearLayout linenr_yue = contentView.findViewById(R.id.linenr_yue);
        LinearLayout linner_zfb = contentView.findViewById(R.id.linner_zfb);
        LinearLayout linner_wechar = contentView.findViewById(R.id.linner_wechar);
        TextView tv_qx = contentView.findViewById(R.id.tv_qx);

        final PopupWindow mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // With a background drawable set and outside touch enabled, a tap outside the sheet
        // dismisses it, and that also runs the dismiss listener.
        mPopWindow.setOutsideTouchable(true);

        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View view = mLayoutInflater.inflate(R.layout.detail_order, null);
        mPopWindow.setAnimationStyle(R.style.AnimationFromButtom);//设置动画
        mPopWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        // Dims the activity window to half opacity while the sheet is open. The dismiss listener
        // restores full opacity on every way the sheet can close.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        // Parsed once, when the sheet opens, from the price the last reply gave. For example,
        // "0.00" gives 0.0, so both third-party options call payOrder instead of opening an SDK.
        final double order_prices = Double.parseDouble(order_price);

        linner_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A price of zero or less has nothing to charge, so the order is settled through
                // payOrder. Only a positive price requests WeChat signing parameters.
                if (order_prices <= 0) {
                    payOrder();
                } else {

                    Wechar_Pay();
                }

                mPopWindow.dismiss();

            }
        });

        linner_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (order_prices <= 0) {
                    payOrder();
                } else {
                    Zfb_Pay();
                }
                mPopWindow.dismiss();

            }
        });
        // The balance option skips the price check and always goes through the confirmation dialog
        // before payOrder.
        linenr_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
               Dialog();
            }
        });
    }

    //提交订单信息
    private void confirmOrder() {
        // Combines the fixed launch parameters with the fields that change between calls:
        // order_id, address_id, pay_type and Distribution_type. The same method serves the first
        // load, a checkbox switch and an address change.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_type", order_type);
        params.put("type",type);
        params.put("ids", ids);
        params.put("goods_compose", goods_compose);
        params.put("goods_number", goods_number);
        params.put("order_id", order_id);
        params.put("address_id", address_id);
        params.put("pay_type", pay_type);
        params.put("distribution_type", Distribution_type);

        // 日志中不输出 token
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params==" + logParams);
        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/Order/confirmOrder", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Network failures arrive off the UI thread, so the toast is posted to it. The
                // list and prices stay as they were.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                // A reply that arrives after the screen has started finishing is dropped. Parsing
                // and view updates then run on the UI thread.
                if (!Detail_Order.this.isFinishing()) {
                    Detail_Order.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // Code "1" is success. The whole body is then mapped with Gson
                                // onto DetailOrderBean.
                                if (jsonObject.getString("code").equals("1")) {
                                    Gson gson = new Gson();
                                    final DetailOrderBean dataBean = gson.fromJson(response, DetailOrderBean.class);

                                    // Appends to Data. Every caller clears Data first, so the list
                                    // shows only this reply's goods.
                                    Data.addAll(dataBean.getData().getGoods());
                                    detail.notifyDataSetChanged();

                                    // The server's distribution type overrides the locally chosen
                                    // one, and the checkboxes below are set to match it.
                                    Distribution_type = dataBean.getData().getDistribution_type();
                                    order_id = dataBean.getData().getId();
                                    order_sn = dataBean.getData().getOrder_sn();

                                    // For express delivery, an empty province name is treated as
                                    // "no saved address". That case shows the row that opens the
                                    // picker; otherwise the filled address row is shown and it
                                    // also opens the picker.
                                    if (dataBean.getData().getDistribution_type() == 1) {
                                        //快递
                                        rbMan.setChecked(false);
                                        rbWman.setChecked(true);

                                        if (dataBean.getData().getPro_name().equals("")) {
                                            relat_dz_no.setVisibility(View.VISIBLE);
                                            rela_address.setVisibility(View.GONE);

                                            relat_dz_no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Detail_Order.this, MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type", "Detail");
                                                    intent.putExtras(bundle);
                                                    // The picker answers through onActivityResult with
                                                    // REQUEST_CODE. There the chosen address_id is
                                                    // stored and the order is priced again.
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            });

                                        } else {
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dz_no.setVisibility(View.GONE);

                                            details_address_name.setText(dataBean.getData().getConsignee_name());
                                            details_address_phone.setText(dataBean.getData().getConsignee_phone());
                                            // Province, city, area and street are joined with no
                                            // separators into a single line.
                                            details_address.setText(dataBean.getData().getPro_name() + dataBean.getData().getCity_name()
                                                    + dataBean.getData().getArea_name() + dataBean.getData().getAddress());

                                            rela_address.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Detail_Order.this, MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type", "Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            });
                                        }


                                    } else {
                                        //自提
                                        rbMan.setChecked(true);
                                        rbWman.setChecked(false);
                                        // For pickup, both address rows are hidden, so no address
                                        // can be chosen from this screen.
                                        rela_address.setVisibility(View.GONE);
                                        relat_dz_no.setVisibility(View.GONE);
                                    }

                                    tv_yh.setText("-¥ " + dataBean.getData().getDiscount_money());
                                    tv_yf.setText("快递：¥" + dataBean.getData().getFreight());
                                    // The count is the number of entries in the goods list, not a
                                    // sum of their quantities.
                                    tv_xiaoji.setText("共" + dataBean.getData().getGoods().size() + "件商品 小计：");
                                    tv_all_price_xj.setText("¥" + dataBean.getData().getOrder_price());
                                    tv_all_price.setText("¥" + dataBean.getData().getOrder_price());



                                    // Set only after the views are filled. A non-empty value is
                                    // what lets the submit button open the payment sheet.
                                    order_price = dataBean.getData().getOrder_price();

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Detail_Order.this);
                                } else if (jsonObject.getString("code").equals("0")) {
                                    finish();
                                    ToastUtils.showToast(Detail_Order.this, msg);
                                } else {
                                    IOSToast.showWarn(Detail_Order.this, msg);
                                }
                            } catch (JSONException e) {
                                // A reply that lacks "msg" or "code", or is not JSON, only prints
                                // a stack trace and leaves the screen unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void Dialog() {
        // Logged so the chosen delivery mode can be seen when the balance payment starts.
        LogUtil.e("AAA", "Distribution_type====" + Distribution_type);

        AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Order.this, R.style.TransparentDialog);
        //自定义布局
        final View view = View.inflate(Detail_Order.this, R.layout.dialog_tcdl, null);
        builder.setView(view);
        //dialog点击空白位置取消dialog
        builder.setCancelable(true);
        RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
        RelativeLayout btn_aler_ok = view.findViewById(R.id.btn_sure);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("确定支付？");

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();//显示
        //取消按钮
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_aler_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // payOrder runs before the dismiss; its reply arrives later on the callback.
               payOrder();
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Settles the order on the server using only order_id, with no token or uid. It serves both
     * the balance path and the zero-price path from the payment sheet.
     */
    private void payOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", order_id);

        // Unlike confirmOrder, these params contain only the order id, so they are logged as they
        // are.
        LogUtil.e("AAA", "params==" + params);
        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/Pay/payOrder", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "提交订单====" + response);
                if (!Detail_Order.this.isFinishing()) {
                    Detail_Order.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String data = jsonObject.getString("data");
                                // The server message is shown for every parseable reply, success
                                // or not, before the code is checked.
                                IOSToast.showWarn(Detail_Order.this, msg);
                                if (jsonObject.getString("code").equals("1")) {

                                    JSONObject jsonObject_data = new JSONObject(data);
                                    // The value is discarded, but getInt throws JSONException when
                                    // order_id is missing or not numeric. In that case neither
                                    // broadcast below is sent.
                                    jsonObject_data.getInt("order_id");

                                    // The "Pay" broadcast with Sucsse=yes has no receiver in this
                                    // class.
                                    Intent intent = new Intent("Pay");
                                    intent.putExtra("Sucsse","yes");
                                    LocalBroadcastManager.getInstance(Detail_Order.this)
                                            .sendBroadcast(intent);

                                    // The "sucss" broadcast with wechar=yes is caught by
                                    // mReceiver, which opens the success screen and finishes this
                                    // activity.
                                    Intent intents = new Intent("sucss");
                                    intents.putExtra("wechar","yes");
                                    LocalBroadcastManager.getInstance(Detail_Order.this)
                                            .sendBroadcast(intents);

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    // Codes other than 1, 2 and 3 end with the message toast shown
                                    // above.
                                    App.Loging_Fail(msg, Detail_Order.this);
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


    // 微信支付
    private void Wechar_Pay() {
        // The loading dialog cannot be closed by an outside touch. It is dismissed on a network
        // failure or when a reply is handled.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();


        // The order is identified by order_sn, not order_id. Alipay uses the same params.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("type",1);

        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/Pay/WechatPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Detail_Order.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String s) {

                if (!Detail_Order.this.isFinishing()) {
                    Detail_Order.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "微信支付===" + s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                try {
                                    // The code is read as an int here, while Zfb_Pay reads it as a
                                    // string and compares it with "1".
                                    int code = jsonObject.getInt("code");

                                    String msg = jsonObject.getString("msg");

                                    String data = jsonObject.getString("data");


                                    // On code 1, "data" is itself parsed as a JSON object holding
                                    // the fields PayReq needs.
                                    if (code == 1) {

                                        JSONObject jsonObject1 = new JSONObject(data);

                                        LogUtil.e("AAA", "运行成功");
                                        //签名签署后的订单数据
                                        final String appid = jsonObject1.getString("appid");
                                        final String partnerid = jsonObject1.getString("partnerid");
                                        final String prepayid = jsonObject1.getString("prepayid");
                                        final String noncestr = jsonObject1.getString("noncestr");
                                        final String timestamp = jsonObject1.getString("timestamp");
                                        final String sign = jsonObject1.getString("sign");
                                        // The money value is not kept. Because getString throws
                                        // when the key is absent, a reply without it never reaches
                                        // toWXPay.
                                        jsonObject1.getString("money");

                                        toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);

                                    } else {
                                        // Any other code shows the server message, and the loading
                                        // dialog has already been closed above.
                                        IOSToast.showWarn(Detail_Order.this, msg);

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

    //支付宝支付


    private void Zfb_Pay() {
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        // The same request shape as WeChat: order_sn plus type 1.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("type",1);

        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/Pay/AliapyPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order.this, "网络加载失败");
                        dialog.dismiss();

                    }
                });
            }

            @Override
            public void onResponse(final String s) {

                if (!Detail_Order.this.isFinishing()) {
                    Detail_Order.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();

                            try {

                                JSONObject jsonobject = new JSONObject(s);

                                try {
                                    // Here the code is compared as the string "1". Any other value
                                    // shows the server message.
                                    String code = jsonobject.getString("code");
                                    LogUtil.e("AAA", "支付宝===" + code);
                                    String msg = jsonobject.getString("msg");

                                    String datas = jsonobject.getString("data");
                                    if (code.equals("1")) {
                                        JSONObject jsonObject1 = new JSONObject(datas);
                                        // "response" is the signed order string passed straight to
                                        // PayTask.pay. pid and alipay_account are only checked for
                                        // emptiness in Zhifubao.
                                        final String response = jsonObject1.getString("response");
                                        final String pid = jsonObject1.getString("pid");
                                        final String alipay_account = jsonObject1.getString("alipay_account");

                                        Zhifubao(response, pid, alipay_account);


                                    } else {
                                        IOSToast.showWarn(Detail_Order.this, msg);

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
     * Builds the WeChat API object with the appid the server returned and registers that appid on
     * every call, then sends the PayReq from a new worker thread. The payment result does not come
     * back through this method.
     */
    private void toWXPay(final String appid, final String partnerid, final String prepayid, final String noncestr,
                         final String timestamp, final String sign) {
         /*初始化微信Api*/
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(appid); //注册appid

        Runnable wechatPay = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq(); //调起微信APP的对象
                request.appId = appid; //appid
                request.partnerId = partnerid;
                request.prepayId = prepayid;
                // The package field is the fixed literal "Sign=WXPay" rather than a value from the
                // server reply.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = noncestr; //随机字符串
                request.timeStamp = timestamp; //时间戳
                request.sign = sign; //签名
                //发送调起微信的请求；未安装微信时发不出去，订单未支付
                if (!iwxapi.sendReq(request)) {
                    // The runnable runs on a worker thread, so the failure toast is posted back to
                    // the UI thread.
                    runOnUiThread(() -> ToastUtils.showToast(Detail_Order.this, "支付失败"));
                }
            }
        };
        new Thread(wechatPay).start();
    }

    /**
     * Refuses to start Alipay when pid or alipay_account is empty. It shows a warning dialog whose
     * button only closes it, and returns without any broadcast.
     */
    private void Zhifubao(final String response, final String pid, final String alipay_account) {
        if (TextUtils.isEmpty(pid)
                || TextUtils.isEmpty(alipay_account)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER " +
                    "| SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
            return;
        }

        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The PayTask is bound to this activity and runs on the worker thread started
                // below.
                PayTask alipay = new PayTask(Detail_Order.this);
                // pay blocks until the Alipay flow ends and returns the raw result string; true
                // asks the SDK to show its own loading indicator.
                String result = alipay.pay(response, true);

                // The result is wrapped with SDK_PAY_FLAG and sent to mHandler, which reads the
                // status on the main thread.
                Message msg = new Message();

                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);

            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to REQUEST_CODE is used. A cancelled picker keeps the previous
        // address and does not re-price.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            LogUtil.e("AAA", "data.getExtras().getString(\"second\") " + data.getExtras().getString("address_id"));
            //获取地址选项返回
            address_id = data.getExtras().getString("address_id");
            Data.clear();
            confirmOrder();
        }
    }


    /**
     * Kept in a field so that onDestroy unregisters from the same manager instance that
     * registerReceiver used.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Listens only for the "sucss" action. Both the Alipay 9000 branch and payOrder's success path
     * send it.
     */
    private void registerReceiver() {
        // 实例化广播监听
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sucss");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }


    //监听支付成功的广播 支付宝 or 微信
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both payment paths mark success with the wechar extra set to "yes". An intent
            // without that extra is ignored.
            String wechar = intent.getStringExtra("wechar");

            if (wechar != null && wechar.equals("yes")) {
                //支付成功
                Intent intent_suss = new Intent(Detail_Order.this,Activity_Sucsse.class);

                Bundle bundle_suss = new Bundle();
                bundle_suss.putString("order_price",order_price);
                // order_id comes from the reply's id and is parsed here. For example, "1024"
                // becomes 1024, while the initial empty string would make parseInt throw.
                bundle_suss.putInt("order_id",Integer.parseInt(order_id));
                bundle_suss.putInt("Distribution_type",Distribution_type);

                intent_suss.putExtras(bundle_suss);
                startActivity(intent_suss);

                // Finishes after starting the success screen, so back navigation skips this
                // confirmation screen.
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate, so the receiver no longer fires after this
        // activity is destroyed.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
