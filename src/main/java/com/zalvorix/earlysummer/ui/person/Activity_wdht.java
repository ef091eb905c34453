/*
 * Displays the user's contract image and, for users who have not signed, lets them agree to it.
 * onCreate reads token and uid from the "isloading" preferences and "Is_sign" from the Intent,
 * shows the agreement row only when Is_sign is 0, and calls Whht to fetch the contract URL into
 * the image view, where a long press opens the Mango viewer. Agreement takes three steps: a
 * checked box, then confirmation in a dialog, then Agaree. On success Agaree sends a local "Xtxx"
 * broadcast carrying Refulash=yes and closes the screen.
 */
package com.zalvorix.earlysummer.ui.person;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jelly.mango.ImageSelectListener;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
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

public class Activity_wdht extends BaseActivity {
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";
    private ImageView img_all;
    private String token, uid;
    private SharedPreferences sharedPreferences;
    private Toolbar toolbar;
    private CheckBox ck_chose;
    private TextView tv_sure, tv_title;
    private RelativeLayout relat_back, rels;
    /**
     * 0 shows the agreement row; any other value hides it.
     */
    private int Is_sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wdht);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // Is_sign must be read before findId, because findId uses it to pick the row's visibility.
        // A missing key reads as 0, which shows the row.
        Is_sign = getIntent().getExtras().getInt("Is_sign");
        findId();
        btn();
        Whht();
    }

    private void findId() {
        img_all = findViewById(R.id.img_all);
        rels = findViewById(R.id.rels);
        tv_title = findViewById(R.id.tv_title);
        ck_chose = findViewById(R.id.ck_chose);
        tv_sure = findViewById(R.id.tv_sure);
        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        if (Is_sign == 0) {
            rels.setVisibility(View.VISIBLE);
        } else {
            rels.setVisibility(View.GONE);
        }
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked box only shows a warning; the consent request is sent only after
                // the box is checked and the dialog is confirmed.
                if (ck_chose.isChecked()) {
                    dialog();
                } else {
                    IOSToast.showWarn(Activity_wdht.this, "请同意合同条款");
                }
            }
        });
        tv_title.setText("我的合同");

    }

    private void Whht() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // Posts uid and token. The reply is handled on the UI thread, and only while the activity
        // is not finishing.
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/contract", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                Activity_wdht.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_wdht.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                if (Activity_wdht.this != null && !Activity_wdht.this.isFinishing()) {
                    Activity_wdht.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // Same code handling as the consent request: "1" is success, "2"
                                // or "3" goes to App.Loging_Fail, and anything else shows msg as a
                                // warning.
                                if (jsonObject.getString("code").equals("1")) {
                                    JSONObject data = new JSONObject(jsonObject.getString("data"));
                                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.zhanweitu)
                                            .error(R.mipmap.zhanweitu);
                                    // The image is loaded before the empty check, so the
                                    // placeholder and error image cover a blank URL. The
                                    // long-press viewer is attached only when the URL is
                                    // non-empty.
                                    Glide.with(Activity_wdht.this).load(data.getString("url")).apply(options).into(img_all);
                                    if (!data.getString("url").equals("")) {
                                        final List<MultiplexImage> images = new ArrayList<>();
                                        String url = data.getString("url");
                                        images.add(new MultiplexImage(url, 1));
                                        img_all.setOnLongClickListener(new View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View v) {
                                                // Mango is configured through static setters
                                                // immediately before each open, with position 0 as
                                                // the only image in the list.
                                                Mango.setImages(images);
                                                Mango.setPosition(0);
                                                Mango.setImageSelectListener(new ImageSelectListener() {
                                                    @Override
                                                    public void select(int position) {
                                                        Log.d("Mango", "select: " + position);
                                                    }
                                                });
                                                // A failure to open the viewer is only printed, and
                                                // the long press then has no visible effect.
                                                try {
                                                    Mango.open(Activity_wdht.this);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Returns false, leaving the long press unconsumed.
                                                return false;
                                            }
                                        });

                                    }

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_wdht.this);
                                } else {
                                    IOSToast.showWarn(Activity_wdht.this, msg);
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

    private void Agaree() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/consentContract", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                Activity_wdht.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_wdht.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                if (Activity_wdht.this != null && !Activity_wdht.this.isFinishing()) {
                    Activity_wdht.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    // The broadcast goes through LocalBroadcastManager, so it
                                    // stays inside the app process. finish() then closes the
                                    // screen only after the server has accepted consent.
                                    Intent intent = new Intent("Xtxx");
                                    intent.putExtra("Refulash", "yes");
                                    LocalBroadcastManager.getInstance(Activity_wdht.this).sendBroadcast(intent);
                                    finish();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_wdht.this);
                                } else {
                                    IOSToast.showWarn(Activity_wdht.this, msg);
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

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View view = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(view);
        // Back or an outside touch closes the dialog without sending consent.
        builder.setCancelable(true);
        final RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
        final RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);
        TextView tv_title = view.findViewById(R.id.tv_title);
        // Reuses the dialog_tcdl layout with the title text replaced for the contract prompt.
        tv_title.setText("确定同意签署合同？");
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
                // The request is asynchronous, so the dialog closes at once; the activity finishes
                // later from the success reply.
                Agaree();
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Wraps bodyHTML in a page with a device-width viewport that cannot be zoomed, and caps image
     * width at 100% so wide images shrink to fit the screen.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

}
