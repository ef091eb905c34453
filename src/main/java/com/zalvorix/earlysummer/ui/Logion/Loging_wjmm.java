/*
 * Runs the password-recovery screen. Requesting a code checks only that the phone field is
 * non-empty, then starts a 60-second TimeCount that locks the code button and counts down on it
 * while the code request with type 2 is sent; a network failure or a reply code other than "1"
 * cancels the countdown and unlocks the button. The activity is itself the TextWatcher for all
 * four inputs and enables the confirm button only while every field has text. Confirming sends
 * phone, code and both passwords, shows the server's message and closes the screen when the code
 * is "1".
 */
package com.zalvorix.earlysummer.ui.Logion;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class Loging_wjmm extends BaseActivity implements TextWatcher {


    private RelativeLayout relat_back;
    private EditText edit_phone, edit_yzm, edit_mima, edit_mima_sure;
    private Button btn_sure, btn_hqyzm;
    /**
     * A new timer is created on each accepted tap; the code-request callbacks cancel it on
     * failure.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_wjmm);
        ImmersionBar.with(Loging_wjmm.this).statusBarColor(R.color.bj).init();
        findId();
        btn();
    }

    private void findId() {
        relat_back = findViewById(R.id.relat_back);
        edit_phone = findViewById(R.id.edit_phone);
        edit_yzm = findViewById(R.id.edit_yzm);
        edit_mima = findViewById(R.id.edit_mima);
        btn_sure = findViewById(R.id.btn_sure);
        btn_hqyzm = findViewById(R.id.btn_hqyzm);
        edit_mima_sure = findViewById(R.id.edit_mima_sure);
        // One listener on all four fields, so an edit in any of them re-evaluates the confirm
        // button.
        edit_mima_sure.addTextChangedListener(this);
        edit_phone.addTextChangedListener(this);
        edit_yzm.addTextChangedListener(this);
        edit_mima.addTextChangedListener(this);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_hqyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the phone number's format is left to the server.
                if (edit_phone.getText().toString().equals("")) {
                    ToastUtils.showToast(Loging_wjmm.this, "请输入手机号");
                } else {
                    //总共60秒，每秒钟更新一次
                    time = new TimeCount(60000, 1000);
                    // Started before the request, so the button is locked and counting at once,
                    // before any reply arrives.
                    time.start();
                    btn_hqyzm.setEnabled(false);
                    btn_hqyzm.setClickable(false);
                    Yzm();
                }
            }
        });
    }

    private void Yzm() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("phone", edit_phone.getText().toString());
        // Type 2 is sent with the phone number to the code endpoint.
        params.put("type", 2);
        OkHttpUtils.sendRequest(" https://api.example/api.php/Logreg/sendCode", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Loging_wjmm.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_wjmm.this, "获取验证码失败,请检查网络");
                        // Stopping the timer first prevents its onTick from overwriting the
                        // restored label.
                        time.cancel();
                        btn_hqyzm.setText("获取验证码");
                        btn_hqyzm.setEnabled(true);
                        btn_hqyzm.setClickable(true);
                        // Makes the phone field editable again so another number can be entered.
                        edit_phone.setFocusable(true);
                        edit_phone.setFocusableInTouchMode(true);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                Loging_wjmm.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            Log.e("AAA", "response: " + response);
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            // Any code other than "1" shows the server's message and unlocks the
                            // button the same way. On success, the countdown keeps it locked until
                            // it ends.
                            if (!code.equals("1")) {
                                // Already running on the UI thread here, so this inner Runnable
                                // only queues the same work to run next.
                                Loging_wjmm.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(Loging_wjmm.this, msg);
                                        time.cancel();
                                        btn_hqyzm.setText("获取验证码");
                                        btn_hqyzm.setEnabled(true);
                                        btn_hqyzm.setClickable(true);
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged, leaving the countdown running and
                            // the button locked until it ends.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends all four field values; both passwords go to the server, with no local comparison made
     * here.
     */
    private void WJMM() {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("phone", edit_phone.getText().toString());
        params.put("code", edit_yzm.getText().toString());
        params.put("password", edit_mima.getText().toString());
        params.put("password_two", edit_mima_sure.getText().toString());
        OkHttpUtils.sendRequest(" https://api.example/api.php/Logreg/modifyPassword", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Skips the toast when the activity is already finishing.
                if (Loging_wjmm.this != null && !Loging_wjmm.this.isFinishing()) {
                    Loging_wjmm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(Loging_wjmm.this, "网络加载失败,请检查网络");
                        }
                    });
                }

            }

            @Override
            public void onResponse(String response) {
                if (Loging_wjmm.this != null && !Loging_wjmm.this.isFinishing()) {
                    Loging_wjmm.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("AAA", "response: " + response);
                            try {
                                JSONObject json = new JSONObject(response);
                                String code = json.getString("code");
                                String msg = json.getString("msg");
                                // The server's message is shown for both success and failure; only
                                // code "1" closes the screen.
                                ToastUtils.showToast(Loging_wjmm.this, msg);
                                if (code.equals("1")) {
                                    finish();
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
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * The first argument is the total time and the second the tick interval, both in
         * milliseconds.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // On finish the label and clickability return to their initial state, so a new code
            // can be requested.
            btn_hqyzm.setText("获取验证码");
            btn_hqyzm.setEnabled(true);
            btn_hqyzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division gives whole seconds; for example 59999 ms left shows "59S".
            btn_hqyzm.setText(millisUntilFinished / 1000 + "S");//按钮显示
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after any edit in the four fields, enabling confirm only while all four hold text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(edit_phone.getText().toString()) &&
                !TextUtils.isEmpty(edit_yzm.getText().toString()) &&
                !TextUtils.isEmpty(edit_mima.getText().toString()) &&
                !TextUtils.isEmpty(edit_mima_sure.getText().toString())) {
            btn_sure.setEnabled(true);
            // The listener is set again each time all fields are filled, replacing the previous
            // one, so a tap always calls WJMM once.
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WJMM();
                }
            });
        } else {
            // Clearing any field disables the button; the listener stays attached but cannot be
            // triggered while disabled.
            btn_sure.setEnabled(false);
        }
    }
}
