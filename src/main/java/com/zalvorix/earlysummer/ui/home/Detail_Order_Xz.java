/*
 * Shows a confirm-order screen for a package purchase and lets the user pay for it. onCreate reads
 * the session token and uid from the "isloading" preferences and goods_info and package_id from
 * the launching intent. confirmOrder then posts these to the server and fills the goods list,
 * address block, freight and totals from the reply, keeping order_id, order_sn, Distribution_type
 * and order_price for later steps. The two checkboxes, the address picker result and a login
 * broadcast each clear the goods list and call confirmOrder again with updated fields. Submitting
 * opens a sheet with three payment rows: a confirm dialog leading to payOrder, the Alipay SDK, or
 * the WeChat SDK. A successful payOrder or Alipay payment ends in a local "sucss" broadcast, which
 * this screen's own receiver turns into a jump to Activity_Sucsse.
 */
package com.zalvorix.earlysummer.ui.home;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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

public class Detail_Order_Xz extends BaseActivity {

    private TextView details_address_name, details_address_phone, details_address, tv_all_price,
            tv_xiaoji, tv_yf, tv_tjdd, tv_all_price_xj;
    private RelativeLayout rela_address;
    private RelativeLayout relat_hyyy, relat_xzpsfs, relat_dz_no;
    private TextView tv_zhushi;
    private RecyclerView recy_order;
    private LinearLayout relat_back;
    Order_detail detail;
    private SharedPreferences sharedPreferences;
    /**
     * token and uid are loaded in onCreate and loaded again after a login broadcast. goods_info
     * and package_id come from the launching extras and are not changed afterwards, so every
     * confirmOrder call describes the same goods.
     */
    private String token, uid, goods_info, package_id, type;
    /**
     * Empty until the first successful confirm reply supplies the id. Later confirm calls send it
     * back, payOrder pays by it, and mReceiver parses it as an int for the success screen.
     */
    private String order_id = "";
    /**
     * Empty until the address picker returns RESULT_OK; from then on it is sent with every
     * confirmOrder so the server uses the chosen address.
     */
    private String address_id = "";
    /**
     * Backs the Order_detail adapter. Every path that calls confirmOrder clears it first, because
     * the reply appends with addAll; without the clear, a second reply would list each item twice.
     */
    private List<DetailOrderBean.DataBean.GoodsBean> Data = new ArrayList<>();
    private Toolbar toolbar;
    private TextView tv_title;
    private CheckBox rbMan, rbWman;
    /**
     * Sent as distribution_type. It is 0 for the first request, is then overwritten by each
     * successful reply, and is set to 2 by an rbMan tap or 1 by an rbWman tap.
     */
    private int Distribution_type;
    /**
     * Last order_price from a successful reply, handed to the success screen by mReceiver.
     */
    private String order_price = "";
    private IWXAPI iwxapi;
    private String goods_number, ids, goods_compose;
    /**
     * Set from the confirm reply and sent to both the Alipay and the WeChat payment endpoints,
     * which identify the order by it rather than by order_id.
     */
    private String order_sn="";
    /**
     * Tags the message posted by the Alipay worker thread so mHandler can pick it out.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Request code for MyDeliveryAddressActivity; onActivityResult only acts on this code together
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE = 11;
    private String order_type;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay in Zhifubao.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    LogUtil.e("AAA", "resultStatus:============== " + resultStatus);
                    // Only this status sends the success broadcast and closes the screen; every
                    // other status only shows a toast and leaves the order screen open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast(Detail_Order_Xz.this, "支付成功");
                        // mReceiver turns this broadcast into the Activity_Sucsse jump, using
                        // order_price, order_id and Distribution_type as they stand when it
                        // arrives.
                        Intent broadcast = new Intent("sucss");
                        broadcast.putExtra("wechar", "yes");
                        LocalBroadcastManager.getInstance(Detail_Order_Xz.this).sendBroadcast(broadcast);
                        finish();

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(Detail_Order_Xz.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtils.showToast(Detail_Order_Xz.this, "支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    RelativeLayout relat_psfs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_order);
        // The same preference file and keys are read again in mReceiver after a login broadcast.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // Assumes the launching intent carries extras; a missing goods_info or package_id simply
        // yields null.
        Bundle buddle = getIntent().getExtras();
        goods_info = buddle.getString("goods_info");
        package_id = buddle.getString("package_id");
        Data.clear();
        confirmOrder();
        findId();
        btn();
        // Registered here and unregistered in onDestroy, so broadcasts reach this screen only
        // while it exists.
        registerReceiver();
    }

    /**
     * Binds the views and wires the goods list. Order_detail wraps the shared Data list, so
     * confirmOrder only has to fill Data and call notifyDataSetChanged.
     */
    private void findId() {
        relat_hyyy = findViewById(R.id.relat_hyyy);
        tv_zhushi = findViewById(R.id.tv_zhushi);
        relat_xzpsfs = findViewById(R.id.relat_xzpsfs);
        relat_psfs = findViewById(R.id.relat_psfs);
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
        detail = new

                Order_detail(Detail_Order_Xz.this, Data);
        StaggeredGridLayoutManager manager = new

                StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_order.setLayoutManager(manager);
        recy_order.setAdapter(detail);
        recy_order.setNestedScrollingEnabled(false);
        // relat_hyyy is hidden here and nothing in this class shows it again.
        relat_hyyy.setVisibility(View.GONE);

    }

    /**
     * Wires the back row, the submit button and the two checkboxes.
     */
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
        // rbMan and rbWman act as a pair of exclusive options. Each tap checks one box, unchecks
        // the other, sets Distribution_type (2 for rbMan, 1 for rbWman) and calls confirmOrder so
        // freight and totals are refreshed from the reply.
        rbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbMan.setChecked(true);
                rbWman.setChecked(false);
                Distribution_type = 2;
                // With type 2, relat_psfs and the empty-address row relat_dz_no are hidden; an
                // rbWman tap with type 1 shows both again.
                relat_psfs.setVisibility(View.GONE);
                // Cleared before the request because the reply appends to Data.
                Data.clear();
                relat_dz_no.setVisibility(View.GONE);
                confirmOrder();
            }
        });
        rbWman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rbMan.setChecked(false);
                rbWman.setChecked(true);
                Distribution_type = 1;
                relat_psfs.setVisibility(View.VISIBLE);
                Data.clear();
                relat_dz_no.setVisibility(View.VISIBLE);
                confirmOrder();

            }
        });
    }

    //选择支付方式
    private void dialog() {
        // A new sheet is inflated on each submit tap. Its rows lead to WeChat payment, Alipay
        // payment, or the confirm dialog for payOrder, and tv_qx only closes the sheet.
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_zf, null);
        LinearLayout linenr_yue = contentView.findViewById(R.id.linenr_yue);
        LinearLayout linner_zfb = contentView.findViewById(R.id.linner_zfb);
        LinearLayout linner_wechar = contentView.findViewById(R.id.linner_wechar);
        TextView tv_qx = contentView.findViewById(R.id.tv_qx);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        // The transparent background drawable together with setOutsideTouchable lets a tap outside
        // the sheet dismiss it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);

        View rootview = LayoutInflater.from(this).inflate(R.layout.detail_order, null);
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // The activity window is dimmed to half opacity while the sheet is up. The dismiss
        // listener sets alpha back to 1, and every row, tv_qx and an outside tap go through
        // dismiss.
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
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linner_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Wechar_Pay();
                popupWindow.dismiss();
            }
        });
        linner_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zfb_Pay();
                popupWindow.dismiss();
            }
        });
        linenr_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before Dialog opens its confirmation, so only one overlay
                // is on screen at a time.
                popupWindow.dismiss();
                Dialog();
            }
        });
    }


    /**
     * 确认订单
     */
    private void confirmOrder() {
        // Posts the order parameters and, on code 1, rebuilds the screen from the reply. The same
        // call serves the first load, a distribution change, a new address and a fresh login, each
        // after clearing Data. Example: the first call sends order_id "" and distribution_type 0;
        // the reply's id and distribution_type are stored, so the next call sends those values
        // back.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("goods_info", goods_info);
        params.put("package_id", package_id);
        params.put("order_id", order_id);
        params.put("address_id", address_id);
        params.put("distribution_type", Distribution_type);
        // 日志中不输出token
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params==" + logParams);
        OkHttpUtils.sendRequest(" https://api.example/api.php/Order/confirmOrderPackage", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order_Xz.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Replies that arrive after the activity has begun finishing are dropped, so the
                // views of a closing screen are not touched.
                if (Detail_Order_Xz.this != null && !Detail_Order_Xz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // Reply codes: 1 fills the screen, 2 or 3 go to App.Loging_Fail, 0
                                // closes the screen and shows msg, and any other code only shows
                                // msg.
                                if (jsonObject.getString("code").equals("1")) {
                                    DetailOrderBean orderBean = new Gson().fromJson(response, DetailOrderBean.class);
                                    Data.addAll(orderBean.getData().getGoods());
                                    detail.notifyDataSetChanged();
                                    // The server's distribution_type replaces the local value, so
                                    // the checkbox state set below follows the reply rather than
                                    // the last tap.
                                    Distribution_type = orderBean.getData().getDistribution_type();
                                    order_id = orderBean.getData().getId();
                                    order_sn = orderBean.getData().getOrder_sn();
                                    // When is_yuncang is 1, both options are shown and checked by
                                    // Distribution_type: 1 checks rbWman and shows relat_dz_no,
                                    // anything else checks rbMan and hides it. Otherwise only
                                    // rbWman is shown, and its checked state is left as it was.
                                    if (orderBean.getData().getIs_yuncang() == 1) {
                                        rbMan.setVisibility(View.VISIBLE);
                                        rbWman.setVisibility(View.VISIBLE);
                                        if (Distribution_type == 1) {
                                            rbMan.setChecked(false);
                                            rbWman.setChecked(true);
                                            relat_dz_no.setVisibility(View.VISIBLE);
                                        } else {
                                            rbMan.setChecked(true);
                                            rbWman.setChecked(false);
                                            relat_dz_no.setVisibility(View.GONE);
                                        }
                                        // An empty pro_name means the order has no address. The
                                        // address block is hidden and relat_dz_no opens the
                                        // address picker, but in this branch that row is visible
                                        // only when Distribution_type is 1.
                                        if (orderBean.getData().getPro_name().equals("")) {
                                            rela_address.setVisibility(View.GONE);
                                            relat_dz_no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Detail_Order_Xz.this, MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type", "Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            });
                                        } else {
                                            // With an address, the block shows the consignee name
                                            // and phone, then pro_name, city_name and area_name
                                            // joined with no separator ("A", "B" and "C" give
                                            // "ABC"). Tapping the block opens the picker again.
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dz_no.setVisibility(View.GONE);
                                            details_address_name.setText(orderBean.getData().getConsignee_name());
                                            details_address_phone.setText(orderBean.getData().getConsignee_phone());
                                            details_address.setText(orderBean.getData().getPro_name() + orderBean.getData().getCity_name() + orderBean.getData().getArea_name());
                                            rela_address.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Detail_Order_Xz.this, MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type", "Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            });
                                        }
                                    } else {
                                        // rbMan is hidden here, so its listener cannot be reached
                                        // from the screen while this reply is shown.
                                        rbMan.setVisibility(View.GONE);
                                        rbWman.setVisibility(View.VISIBLE);
                                        if (orderBean.getData().getPro_name().equals("")) {
                                            // In this branch relat_dz_no is shown whenever there
                                            // is no address, whatever Distribution_type holds.
                                            relat_dz_no.setVisibility(View.VISIBLE);
                                            rela_address.setVisibility(View.GONE);
                                            relat_dz_no.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Detail_Order_Xz.this, MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type", "Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            });
                                        } else {
                                            rela_address.setVisibility(View.VISIBLE);
                                            relat_dz_no.setVisibility(View.GONE);
                                            details_address_name.setText(orderBean.getData().getConsignee_name());
                                            details_address_phone.setText(orderBean.getData().getConsignee_phone());
                                            details_address.setText(orderBean.getData().getPro_name() + orderBean.getData().getCity_name() + orderBean.getData().getArea_name());
                                            rela_address.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Detail_Order_Xz.this, MyDeliveryAddressActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("Type", "Detail");
                                                    intent.putExtras(bundle);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            });
                                        }
                                    }
                                    // Freight, item count and price are copied from the reply. For
                                    // example, three goods and order_price "58.00" give "共3件商品
                                    // 小计：" and "¥58.00" in both price fields.
                                    tv_yf.setText("快递：¥" + orderBean.getData().getFreight());
                                    tv_xiaoji.setText("共" + orderBean.getData().getGoods().size() + "件商品 小计：");
                                    tv_all_price_xj.setText("¥" + orderBean.getData().getOrder_price());
                                    tv_all_price.setText("¥" + orderBean.getData().getOrder_price());
                                    // Kept for the success screen, which receives it from
                                    // mReceiver.
                                    order_price = orderBean.getData().getOrder_price();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Detail_Order_Xz.this);
                                } else if (jsonObject.getString("code").equals("0")) {
                                    // Code 0 ends the confirm screen and shows the server message.
                                    Detail_Order_Xz.this.finish();
                                    ToastUtils.showToast(Detail_Order_Xz.this, msg);
                                } else {
                                    ToastUtils.showToast(Detail_Order_Xz.this, msg);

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
     * 支付
     */
    private void payOrder() {
        // Pays the confirmed order by order_id alone, after the user accepts the Dialog prompt.
        // msg is shown for every code; code 1 sends the success broadcast and codes 2 or 3 go to
        // App.Loging_Fail.
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_id", order_id);
        LogUtil.e("AAA", "params==" + params);
        OkHttpUtils.sendRequest(" https://api.example/api.php/Pay/payOrder", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order_Xz.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "提交订单====" + response);
                if (Detail_Order_Xz.this != null && !Detail_Order_Xz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                IOSToast.showWarn(Detail_Order_Xz.this, msg);
                                if (jsonObject.getString("code").equals("1")) {
                                    Intent broadcast = new Intent("sucss");
                                    broadcast.putExtra("wechar", "yes");
                                    // The screen's own "sucss" receiver opens the success screen.
                                    LocalBroadcastManager.getInstance(Detail_Order_Xz.this).sendBroadcast(broadcast);
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Detail_Order_Xz.this);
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
     * Asks for confirmation before payOrder; cancelling only dismisses the dialog and sends
     * nothing.
     */
    private void Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Detail_Order_Xz.this, R.style.TransparentDialog);
        View view = View.inflate(Detail_Order_Xz.this, R.layout.dialog_tcdl, null);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);


        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("确定支付？");
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();


        //取消或确定按钮监听事件
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payOrder();
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Shows a loading dialog and asks the server to prepare a WeChat payment for order_sn. On code
     * 1 it passes the fields inside data to toWXPay. The loading dialog is dismissed on a network
     * failure and on any reply that arrives while the screen is still open.
     */
    private void Wechar_Pay() {
        final ZLoadingDialog dialog = new ZLoadingDialog(Detail_Order_Xz.this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("type", 1);
        OkHttpUtils.sendRequest(" https://api.example/api.php/Pay/WechatPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Detail_Order_Xz.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Detail_Order_Xz.this != null && !Detail_Order_Xz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "支付===" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                try {
                                    jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    // data is read before code is checked, so a reply without a
                                    // data key throws here, and then neither toWXPay nor the msg
                                    // toast runs.
                                    String data = jsonObject.getString("data");
                                    if (code.equals("1")) {
                                        JSONObject data1 = new JSONObject(data);
                                        String appid = data1.getString("appid");
                                        String partnerid = data1.getString("partnerid");
                                        String prepayid = data1.getString("prepayid");
                                        String noncestr = data1.getString("noncestr");
                                        String timestamp = data1.getString("timestamp");
                                        String sign = data1.getString("sign");
                                        // The money value is not kept, but getString still throws
                                        // if the key is missing, and that exception skips toWXPay.
                                        data1.getString("money");
                                        toWXPay(appid, partnerid, prepayid, noncestr, timestamp, sign);
                                    } else {
                                        IOSToast.showWarn(Detail_Order_Xz.this, msg);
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
     * Follows the same flow as Wechar_Pay against the Alipay endpoint. On code 1 the data object
     * yields the order string, pid and alipay_account, which are passed to Zhifubao.
     */
    private void Zfb_Pay() {
        final ZLoadingDialog dialog = new ZLoadingDialog(Detail_Order_Xz.this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", order_sn);
        params.put("type", 1);
        LogUtil.e("AAA","支付宝order_id===="+order_id);
        OkHttpUtils.sendRequest(" https://api.example/api.php/Pay/AliapyPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_Order_Xz.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Detail_Order_Xz.this != null && !Detail_Order_Xz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "支付宝===");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                try {
                                    jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    String data = jsonObject.getString("data");
                                    if (code.equals("1")) {
                                        JSONObject data1 = new JSONObject(data);
                                        // This local response shadows the onResponse parameter.
                                        // From here on it holds the order string inside data,
                                        // which Zhifubao hands to PayTask.
                                        String response = data1.getString("response");
                                        String pid = data1.getString("pid");
                                        String alipay_account = data1.getString("alipay_account");
                                        Zhifubao(response, pid, alipay_account);
                                    } else {
                                        IOSToast.showWarn(Detail_Order_Xz.this, msg);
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

    //微信支付发送请求
    private void toWXPay(String appid, String partnerid, String prepayid, String noncestr, String timestamp, String sign) {
        // Registers the server-supplied appid with a fresh IWXAPI and sends a PayReq from a new
        // thread, with packageValue fixed to "Sign=WXPay". The payment outcome is not read in this
        // method; this screen only moves on when a "sucss" broadcast with wechar set to yes
        // reaches mReceiver.
        iwxapi = WXAPIFactory.createWXAPI(Detail_Order_Xz.this, null); //初始化微信api
        iwxapi.registerApp(appid); //注册appid
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq(); //调起微信APP的对象
                //设置必要的参数
                request.appId = appid;
                request.partnerId = partnerid;
                request.prepayId = prepayid;
                request.packageValue = "Sign=WXPay";
                request.nonceStr = noncestr;
                request.timeStamp = timestamp;
                request.sign = sign;
                iwxapi.sendReq(request);//发送调起微信的请求
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝支付
     *
     * @param response
     * @param pid
     * @param alipay_account
     */
    private void Zhifubao(final String response, final String pid, final String alipay_account) {
        // Both pid and alipay_account must be non-empty. If either is empty, a warning dialog with
        // an empty OK handler is shown and no payment starts. Only response is passed on to
        // PayTask.
        if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(alipay_account)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    }).show();
            return;
        }
        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread and hands
        // the result string to mHandler tagged with SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Detail_Order_Xz.this);
                //调用支付接口，获取支付结果
                String result = alipay.pay(response, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Handles the address picker result. On RESULT_OK with REQUEST_CODE, the returned address_id
     * replaces the current one and the order is confirmed again, so the address, freight and
     * totals are refreshed. Any other result, including a cancelled picker, leaves the order
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                LogUtil.e("AAA", "data.getExtras().getString(\"second\") " + data.getExtras().getString("address_id"));
                address_id = data.getExtras().getString("address_id");
                Data.clear();
                confirmOrder();
            }
        }
    }

    /**
     * Set in registerReceiver and used again in onDestroy to unregister mReceiver.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Both actions go to one receiver, which decides by the extras wechar and Dl rather than
        // by the action, so either extra has effect on either action.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sucss");
        intentFilter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered, so no broadcast reaches a destroyed
        // screen.
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * On payment success (wechar is "yes"), opens Activity_Sucsse with order_price, order_id as an
     * int and Distribution_type, then finishes. On login success (Dl is "yes"), reads token and
     * uid again and confirms the order again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wechar_result = intent.getStringExtra("wechar");
            String result_dl = intent.getStringExtra("Dl");
            if (wechar_result != null && wechar_result.equals("yes")) {
                Intent intent1 = new Intent(Detail_Order_Xz.this, Activity_Sucsse.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_price", order_price);
                // order_id is parsed as an int here, so it must hold the numeric id set by a
                // successful confirm reply.
                bundle.putInt("order_id", Integer.parseInt(order_id));
                bundle.putInt("Distribution_type", Distribution_type);
                intent1.putExtras(bundle);
                startActivity(intent1);
                finish();
            }
            if (result_dl != null && result_dl.equals("yes")) {
                LogUtil.e("AAA", "运行登录成功回到");

                // The stored session was changed outside this screen, so the credentials are
                // reloaded before Data is cleared and the order is confirmed again.
                sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid = sharedPreferences.getString("uid", "");
                Data.clear();
                confirmOrder();
            }
        }
    };
}
