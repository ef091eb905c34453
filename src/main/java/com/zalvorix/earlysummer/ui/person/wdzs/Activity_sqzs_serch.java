/*
 * Looks up a certificate by keyword and shows the matching image. onCreate reads token and uid
 * from the "isloading" preferences, binds the views and installs the listeners. No request is sent
 * until the user presses Enter in the search box. Each Enter key-down hides the keyboard and posts
 * the keyword with the credentials to the certificate endpoint. The reply is handled as on the
 * certificate screen, except that the image uses a placeholder and there is no empty-state panel.
 */
package com.zalvorix.earlysummer.ui.person.wdzs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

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

//授权书查询
public class Activity_sqzs_serch extends BaseActivity {

    /**
     * The search field whose text is sent when Enter is pressed.
     */
    private EditText edit_serch;

    /**
     * Shows the result and stays empty until a search succeeds.
     */
    private ImageView img_tp;

    private RelativeLayout relat_back;
    private Toolbar toolbar;

    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate and default to empty strings when missing.
     */
    private String token,uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqzs_sersh);

        sharedPreferences=getSharedPreferences("isloading",MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");

        // findId must run before btn, because btn attaches listeners to the view fields that
        // findId assigns.
        findId();
        btn();
    }

    private void findId(){
        img_tp=findViewById(R.id.img_tp);

        relat_back=findViewById(R.id.relat_back);
        toolbar=findViewById(R.id.toolbar);
        edit_serch=findViewById(R.id.edit_serch);
        StatusBarUtil.setGradientColor(Activity_sqzs_serch.this, toolbar);

    }

    private void btn(){
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edit_serch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to the key-down of Enter makes one press send one request, not one
                // for the down and another for the up.
                if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard through the focused view's window token before the
                    // request is sent.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The text is sent exactly as typed, with no trimming, and an empty keyword is
                    // also sent.
                    DetailAll(edit_serch.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the EditText still handles Enter
                // itself.
                return false;
            }
        });
    }

    //获取授权书
    private void DetailAll(String keyword) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // The keyword is the only parameter that differs from the certificate screen's request.
        params.put("keyword",keyword);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/certificate", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Activity_sqzs_serch.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_sqzs_serch.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);

                // Skips the reply once the screen is finishing, so a closing screen's views are
                // not updated.
                if (Activity_sqzs_serch.this != null && !Activity_sqzs_serch.this.isFinishing()) {
                    Activity_sqzs_serch.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject objectAll = new JSONObject(response);
                                String msg = objectAll.getString("msg");
                                // A missing "msg" or "data" throws; the catch only prints it, and
                                // the last shown result stays.
                                String data = objectAll.getString("data");
                                if (objectAll.getString("code").equals("1")) {
                                    JSONObject jsonObject = new JSONObject(data);
                                    String url = jsonObject.getString("url");

                                    // The placeholder shows while loading and on failure, for
                                    // example with an empty url. Glide's default caching is kept
                                    // here, unlike the certificate screen.
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.mipmap.zhanweitu)
                                            .error(R.mipmap.zhanweitu);
                                    Glide.with(Activity_sqzs_serch.this).load(url).apply(options).into(img_tp);

                                    // Each successful reply builds a new list and replaces the
                                    // click listener, so a tap always shows the latest result.
                                    List<MultiplexImage> images =new ArrayList<>();
                                    images.add(new MultiplexImage(url,1));
                                    img_tp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Mango.setImages(images);
                                            Mango.setPosition(0);
                                            Mango.setImageSelectListener(new ImageSelectListener() {
                                                @Override
                                                public void select(int i) {
                                                    Log.d("Mango", "select: " + i);
                                                }
                                            });
                                            // Any exception from open is only printed.
                                            try {
                                                Mango.open(Activity_sqzs_serch.this);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else if (objectAll.getString("code").equals("2")|| objectAll.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_sqzs_serch.this);
                                }else {
                                    // Every other code shows msg as a warning and leaves the
                                    // previous image in place.
                                    IOSToast.showWarn(Activity_sqzs_serch.this, msg);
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
