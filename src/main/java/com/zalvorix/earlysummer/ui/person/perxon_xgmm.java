/*
 * Lets a signed-in user change their password. onCreate reads uid and token, binds the three
 * password fields and wires the back and save buttons. Tapping save sends the old, new and confirm
 * text to the modifyPassword endpoint and reacts to the reply code: success shows the server
 * message and closes the screen, codes 2 and 3 go to App.Loging_Fail, and anything else is shown
 * as a warning.
 */
package com.zalvorix.earlysummer.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//修改密码页面
public class perxon_xgmm extends BaseActivity {

    private RelativeLayout relat_back;
    private TextView tv_title;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private TextView tv_bc;
    private EditText edit_ymm;
    private EditText edit_new_pass;
    private EditText edit_sure_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_xgmm);
        // uid and token come from the "isloading" preferences, default "", and are sent with the
        // change request.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        findId();
        btn();
    }

    private void findId() {
        tv_bc =  findViewById(R.id.tv_bc);
        edit_ymm =  findViewById(R.id.edit_ymm);
        edit_new_pass =  findViewById(R.id.edit_new_pass);
        edit_sure_pass =  findViewById(R.id.edit_sure_pass);
        relat_back =  findViewById(R.id.relat_back);
        tv_title =  findViewById(R.id.tv_title);
        tv_title.setText("修改密码");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this,toolbar);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each tap sends a new request built from whatever the fields hold at that moment.
        tv_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpPass();
            }
        });
    }

    private void UpPass() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // The three values are sent exactly as typed, empty ones included. Whether the new and
        // confirm passwords match is left to the server reply.
        map.put("primary_password", edit_ymm.getText().toString());
        map.put("new_password", edit_new_pass.getText().toString());
        map.put("confirm_password", edit_sure_pass.getText().toString());
        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/User/modifyPassword", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(perxon_xgmm.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                // A reply that arrives while the screen is finishing is dropped without any
                // message.
                if (!perxon_xgmm.this.isFinishing() && perxon_xgmm.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A reply without msg throws here; the catch shows a failure.
                                String msg = jsonObject.getString("msg");
                                // Only code "1" closes the screen, after the server's message is
                                // shown as a toast.
                                if (jsonObject.getString("code").equals("1")) {
                                    ToastUtils.showToast(perxon_xgmm.this,msg);
                                    finish();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, perxon_xgmm.this);
                                } else {
                                    IOSToast.showWarn(perxon_xgmm.this, msg);
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or that lacks "msg" or "code",
                                // shows the same failure text as a network error.
                                e.printStackTrace();
                                IOSToast.showFail(perxon_xgmm.this, "网络加载失败");
                            }
                        }
                    });
                }

            }
        });

    }

}
