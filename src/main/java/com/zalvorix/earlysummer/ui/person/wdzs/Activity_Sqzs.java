/*
 * Shows the signed-in user's authorization certificate as an image, with an empty-state panel when
 * there is none. onCreate reads token and uid from the "isloading" preferences, binds the views
 * and sets the toolbar texts, wires the back and search clicks, then sends one certificate
 * request. The reply is parsed on the UI thread. Code "1" loads the returned url into the image
 * with caching off and makes a tap open it in a full-screen viewer. Codes "2" or "3" go to
 * App.Loging_Fail, and any other code shows the server message as a warning.
 */
package com.zalvorix.earlysummer.ui.person.wdzs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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

//授权书
public class Activity_Sqzs extends BaseActivity {

    /**
     * Empty-state panel: made visible when the server returns an empty url and hidden otherwise.
     */
    private LinearLayout linner_no;
    /**
     * tv_churu acts as the toolbar's right-hand action that opens the search screen.
     */
    private TextView tv_no,tv_churu,tv_title;
    private ImageView img_tp;

    private RelativeLayout relat_back;
    private Toolbar toolbar;

    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate; each defaults to an empty string when missing and is still sent as
     * is.
     */
    private String token,uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqzs);

        sharedPreferences=getSharedPreferences("isloading",MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");

        // findId must run first, because btn and DetailAll use the view fields it assigns and
        // would otherwise hit null fields.
        findId();
        btn();
        DetailAll();
    }

    private void findId(){
        linner_no=findViewById(R.id.linner_no);
        tv_no=findViewById(R.id.tv_no);
        img_tp=findViewById(R.id.img_tp);
        tv_churu=findViewById(R.id.tv_churu);

        tv_title=findViewById(R.id.tv_title);

        relat_back=findViewById(R.id.relat_back);
        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_Sqzs.this, toolbar);

        tv_churu.setVisibility(View.VISIBLE);
        tv_title.setText("授权书");
        tv_churu.setText("查询证书");
        tv_no.setText("暂无授权证书");
    }

    private void btn(){
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search screen is started without finishing this one, so going back returns here.
        tv_churu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Sqzs.this,Activity_sqzs_serch.class);
                startActivity(intent);
            }
        });
    }

    //获取授权书
    private void DetailAll() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // Both callbacks move onto the UI thread with runOnUiThread before they touch views or
        // show toasts.
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/certificate", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_Sqzs.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Sqzs.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);

                // Skips the reply once the screen is finishing, so views of a closing screen are
                // not updated.
                if (Activity_Sqzs.this != null && !Activity_Sqzs.this.isFinishing()) {
                    Activity_Sqzs.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject objectAll = new JSONObject(response);
                                // getString throws JSONException when "msg" or "data" is missing;
                                // the catch below only prints the trace, so the screen keeps its
                                // initial state.
                                String msg = objectAll.getString("msg");
                                String data = objectAll.getString("data");
                                if (objectAll.getString("code").equals("1")) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String url = jsonObject.getString("url");

                                    // Example: data {"url":""} leaves the panel visible, and Glide
                                    // is still asked to load the empty url.
                                    if (url.equals("")){
                                        linner_no.setVisibility(View.VISIBLE);
                                    }else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    // Memory and disk caching are both off, so every visit fetches
                                    // the certificate image again and shows the server's current
                                    // file.
                                    RequestOptions options = new RequestOptions()
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE);
                                    Glide.with(Activity_Sqzs.this).load(url).apply(options).into(img_tp);

                                    // A one-image list; the viewer opens on it because the
                                    // position is set to 0.
                                    List<MultiplexImage> images =new ArrayList<>();
                                    images.add(new MultiplexImage(url,1));
                                    img_tp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Mango is configured through static setters on each
                                            // tap, so images, position and listener must be set
                                            // before open.
                                            Mango.setImages(images);
                                            Mango.setPosition(0);
                                            Mango.setImageSelectListener(new ImageSelectListener() {
                                                @Override
                                                public void select(int i) {
                                                    Log.d("Mango", "select: " + i);
                                                }
                                            });
                                            // Any exception from open is only printed, so a failed
                                            // tap gives no visible feedback.
                                            try {
                                                Mango.open(Activity_Sqzs.this);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else if (objectAll.getString("code").equals("2")|| objectAll.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_Sqzs.this);
                                }else {
                                    // Every other code shows the server's msg as a warning toast.
                                    IOSToast.showWarn(Activity_Sqzs.this, msg);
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
}
