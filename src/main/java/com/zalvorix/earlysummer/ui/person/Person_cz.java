/*
 * Runs a balance top-up screen where the user types an amount and pays with one of two payment
 * methods. The saved token and uid come from the "isloading" preferences, and the payment method
 * code comes from the "Checkd" preferences. Confirming posts a recharge request, and the order
 * number it returns goes to the Alipay or WeChat payment endpoint, chosen by Zfds. That endpoint's
 * reply is passed to the matching SDK on a background thread. Alipay results come back through
 * mHandler, and any local "sucss" broadcast whose wechar extra is "yes" closes the screen through
 * mReceiver. The payment method can be switched through Person_cz_next, whose result updates Zfds
 * and the method label.
 */
package com.zalvorix.earlysummer.ui.person;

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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.leaf.library.StatusBarUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.PayResult;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own TextWatcher for the amount field, and only onTextChanged does any work.
 */
public class Person_cz extends BaseActivity implements TextWatcher {

    private RelativeLayout relat_cz;

    private TextView tv_qdcz;
    private LinearLayout relat_back;
    /**
     * Created anew on every call to toWXPay, so it stays null until a WeChat payment starts.
     */
    private IWXAPI iwxapi;

    private EditText edit_price;
    private SharedPreferences sharedPreferencesFirst;
    /**
     * Holds the payment method code: "1" shows the Alipay label and pays through Zfb_Pay, and "2"
     * shows the WeChat label. Any other value, including an empty string, leaves the layout's
     * default label, and the confirm button then does nothing. It is read once in onCreate and
     * later overwritten only by onActivityResult.
     */
    private String Zfds;
    //支付方式
    private TextView tv_czfs;
    /**
     * This is the request code passed to startActivityForResult for the chooser, and
     * onActivityResult checks it.
     */
    public static int REQUEST_CODE = 1;
    /**
     * Tags the Message posted from the Alipay thread so that mHandler can tell it is a payment
     * result.
     */
    private static final int SDK_PAY_FLAG = 1;

    private SharedPreferences sharedPreferences;
    private String uid;
    private String token;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_cz);
        sharedPreferences=getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // A missing token or uid defaults to an empty string, which is sent to the server
        // unchanged.
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        sharedPreferencesFirst= getSharedPreferences("Checkd", Context.MODE_PRIVATE);
        // Must be read before findId, because findId uses it to pick the label text. An empty
        // default keeps the equals calls from failing on a first launch.
        Zfds=sharedPreferencesFirst.getString("checkd", "");
        findId();
        btn();
        // Registering here, before any payment can start, ensures a success broadcast is caught,
        // and onDestroy removes the registration.
        registerReceiver();

    }

    private void findId() {
        toolbar= findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        tv_qdcz= findViewById(R.id.tv_qdcz);
        tv_czfs= findViewById(R.id.tv_czfs);
        relat_cz= findViewById(R.id.relat_cz);
        relat_back= findViewById(R.id.relat_back);
        edit_price= findViewById(R.id.edit_price);
        edit_price.addTextChangedListener(this);
        if(Zfds.equals("1")){
            tv_czfs.setText("支付宝充值");
        }else if(Zfds.equals("2")){
            tv_czfs.setText("微信充值");
        }
    }
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //切换支付方式
        relat_cz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the method chooser, and the choice comes back through onActivityResult.
                Intent intent=new Intent(Person_cz.this,Person_cz_next.class);
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
        //充值
        tv_qdcz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches call the same method, because confirmOrder reads Zfds itself to
                // pick the payment path. The check only stops a tap when no method has been
                // chosen.
                if(Zfds.equals("1")){

                    confirmOrder();
                }else if(Zfds.equals("2")){
                    confirmOrder();
                }
            }
        });

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps at most two digits after the dot. For "12.345", the dot is at index 2 and 6 - 1 -
        // 2 = 3 > 2, so the text becomes subSequence(0, 5), which is "12.34". Calling setText
        // fires onTextChanged again, but the condition no longer holds the second time, so it does
        // not loop. setSelection puts the cursor back at the end.
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                edit_price.setText(s);
                edit_price.setSelection(s.length());
            }
        }
        // substring(0) is the whole trimmed text, so this matches only a lone "." and turns it
        // into "0.", with the cursor placed after the dot at index 2.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            edit_price.setText(s);
            edit_price.setSelection(2);
        }

        // Blocks extra leading zeros: "05" has "5" at index 1, so the text is cut back to "0" with
        // the cursor at 1. "0.5" passes, because index 1 is the dot, and a lone "0" is skipped by
        // the length check.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                edit_price.setText(s.subSequence(0, 1));
                edit_price.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The chooser's back button finishes without setResult, which yields RESULT_CANCELED
        // rather than RESULT_CODE. data is therefore only read when the chooser has actually put
        // the "checkd" extra.
        if(requestCode == REQUEST_CODE) {
            if (resultCode == Person_cz_next.RESULT_CODE) {
                if (data.getStringExtra("checkd").equals("1")){
                    tv_czfs.setText("支付宝充值");
                }else if(data.getStringExtra("checkd").equals("2")){
                    tv_czfs.setText("微信充值");
                }

                // Updated after the label so that the next confirm uses the new method. The
                // chooser has already saved the same value to preferences for the next launch.
                Zfds=data.getStringExtra("checkd");

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void confirmOrder() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // The raw text of the amount field is sent as is, after the trimming done in
        // onTextChanged.
        params.put("money", edit_price.getText().toString());
        params.put("pay_type", Zfds);
        // 日志中不输出token
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params==" + logParams);
        // Reply codes: "1" means data.sn is the order number to pay, "2" or "3" go to
        // App.Loging_Fail, and "0" shows the message and closes the screen. Any other code only
        // shows the message.
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/User/recharge", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                //联网失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_cz.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Drops the reply once the screen is closing, so no views or dialogs are touched
                // after finish.
                if (Person_cz.this == null || Person_cz.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            final String msg = jsonObject.getString("msg");
                            // data is read before code is checked. If the field is missing,
                            // getString throws, the catch below only prints the stack trace, and
                            // the user sees nothing.
                            String data = jsonObject.getString("data");

                            if (jsonObject.getString("code").equals("1")) {
                                JSONObject object = new JSONObject(data);
                                String orderSn = object.getString("sn");

                                // Only "1" takes the Alipay path, and every other value goes to
                                // WeChat.
                                if(Zfds.equals("1")){
                                    Zfb_Pay(orderSn);
                                }else {
                                    Wechar_Pay(orderSn);
                                }

                            } else {

                                if(jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")){
                                    App.Loging_Fail(msg,Person_cz.this);
                                }else {
                                    if(jsonObject.getString("code").equals("0")){
                                        // The screen is finished before the toast, but the toast
                                        // can still use this activity as its context.
                                        finish();
                                        IOSToast.showWarn(Person_cz.this,msg+"");
                                    }else {
                                        IOSToast.showWarn(Person_cz.this,msg+"");
                                    }

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    //微信支付
    private void Wechar_Pay(String orderSn) {
        // The loading dialog cannot be dismissed by tapping outside it, so it stays up until the
        // failure or response callback dismisses it.
        final ZLoadingDialog dialog = new ZLoadingDialog(Person_cz.this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        HashMap<String,Object> params=new HashMap<>();
        params.put("order_sn",orderSn);
        // The payment request sends the order number together with a fixed type of 2.
        params.put("type",2);
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/Pay/WechatPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                //联网失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Person_cz.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Person_cz.this == null || Person_cz.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "支付===" + response);
                        try {
                            final JSONObject jsonObject=new JSONObject(response);
                            try {
                                final JSONObject object=new JSONObject(response);
                                String code=object.getString("code");
                                String msg=object.getString("msg");
                                String data=object.getString("data");
                                // On code "1", data holds the signed fields of the WeChat payment
                                // request, and they are passed straight to toWXPay. Any other code
                                // only shows msg.
                                if(code.equals("1")){
                                    JSONObject jsonObject1=new JSONObject(data);
                                    String appid=jsonObject1.getString("appid");
                                    String partnerid=jsonObject1.getString("partnerid");
                                    String prepayid=jsonObject1.getString("prepayid");
                                    String noncestr=jsonObject1.getString("noncestr");
                                    String timestamp=jsonObject1.getString("timestamp");
                                    String sign=jsonObject1.getString("sign");
                                    String money=jsonObject1.getString("money");

                                    toWXPay(appid,partnerid,prepayid,noncestr,timestamp,sign);
                                }else {
                                    IOSToast.showWarn(Person_cz.this,msg+"");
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

        });
    }
    //支付宝支付
    private void Zfb_Pay(String orderSn) {
        final ZLoadingDialog dialog = new ZLoadingDialog(Person_cz.this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        HashMap<String,Object> params=new HashMap<>();
        params.put("order_sn",orderSn);
        params.put("type",2);
        // Same request shape as the WeChat call, with order_sn and type 2, sent to the Alipay
        // payment endpoint.
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/Pay/AliapyPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                //联网失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_cz.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                if (Person_cz.this == null || Person_cz.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "支付宝===");
                        try {
                            final JSONObject jsonObject=new JSONObject(response);
                            try {
                                final JSONObject object=new JSONObject(response);
                                String code=object.getString("code");
                                String msg=object.getString("msg");
                                String data=object.getString("data");
                                // On code "1", data.response is the order string for the Alipay
                                // SDK. pid and alipay_account only gate the payment in Zhifubao.
                                if(code.equals("1")){
                                    JSONObject jsonObject1=new JSONObject(data);
                                    String response=jsonObject1.getString("response");
                                    String pid=jsonObject1.getString("pid");
                                    String alipay_account=jsonObject1.getString("alipay_account");
                                    Zhifubao(response,pid,alipay_account);
                                }else {
                                    IOSToast.showWarn(Person_cz.this,msg+"");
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

        });
    }
    /**
     * 调用微信支付
     */
    private void toWXPay(final String appid, final String partnerId,
                         final String prepayId, final String nonceStr, final String timeStamp,
                         final String sign) {
        // The API object is created without an app id, which is then registered from the value in
        // the server reply.
        iwxapi = WXAPIFactory.createWXAPI(this, null); //初始化微信api
        iwxapi.registerApp(appid); //注册appid

        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                //调用微信支付
                PayReq request = new PayReq();
                request.appId = appid;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                // packageValue is the only fixed field, and every other field comes from the
                // server reply.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = nonceStr;
                request.timeStamp = timeStamp;
                request.sign = sign;
                iwxapi.sendReq(request);
            }
        };
        // sendReq runs on its own thread. This screen learns of a WeChat success only through the
        // local "sucss" broadcast that mReceiver listens for.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * 调用支付宝支付
     */
    private void Zhifubao(final String info, String ALIPAY_PARTNERID, String ALIPAY_SELLER) {
        // 订单
        String orderInfo = info;

        // If either value is empty, a warning dialog is shown and no payment starts, and its OK
        // button only closes the dialog.
        if (TextUtils.isEmpty(ALIPAY_PARTNERID)
                || TextUtils.isEmpty(ALIPAY_SELLER)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | SELLER")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).show();
            return;
        }
        final String finalOrderInfo = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(Person_cz.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(finalOrderInfo, true);

                // pay returns the raw result string on this worker thread, so it is posted to
                // mHandler to be read on the main thread, where toasts and finish are allowed.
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
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // PayResult parses the raw string, and only the result status decides the branch
                // below.
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                LogUtil.e("AAA", "resultStatus:============== " + resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    ToastUtils.showToast(Person_cz.this,"支付成功");
                    // Sends the success broadcast with wechar set to "yes". mReceiver also catches
                    // it and calls finish, along with the explicit finish below.
                    Intent intent=new Intent("sucss");
                    intent.putExtra("wechar","yes");
                    LocalBroadcastManager.getInstance(Person_cz.this).sendBroadcast(intent);
                    finish();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // With "8000", the screen stays open and only reports that the result is still
                    // being confirmed. Every other status counts as a failure.
                    Toast.makeText(Person_cz.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.showToast(Person_cz.this,"支付失败");
                }
            }

        }
    };
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts without the wechar extra or with any value other than "yes".
            String types=intent.getStringExtra("wechar");
            if(types!=null && types.equals("yes")){
                finish();
            }

        }
    };
    private LocalBroadcastManager localBroadcastManager;
    /**
     * LocalBroadcastManager delivers only broadcasts sent within this app's process.
     */
    private void registerReceiver() {
        //获取实例
        localBroadcastManager=LocalBroadcastManager.getInstance(Person_cz.this);
        IntentFilter itFilter=new IntentFilter();
        itFilter.addAction("sucss");
        //注册广播接收者
        localBroadcastManager.registerReceiver(mReceiver,itFilter);
    }
    @Override
    public void onDestroy() {
        // The manager is set in registerReceiver during onCreate, so it is already there when the
        // receiver is removed here.
        super.onDestroy();
        //取消广播
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
