/*
 * Shows one system message in full. On entry it takes the message id from the intent and the saved
 * token and uid, and each refresh posts all three to the messageDetails endpoint. A code "1" reply
 * fills the title and time labels and renders the content as HTML in the WebView. Codes "2" and
 * "3" go to App.Loging_Fail, and any other code shows the server's msg. Each reply handled while
 * the screen is open also broadcasts "Xtxx" with Refulash=yes, and the message list screen answers
 * that by reloading from page one.
 */
package com.zalvorix.earlysummer.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 系统消息详情
 */
public class Actitiy_xtxx_xq extends BaseActivity {
    private SharedPreferences sharedPreferences;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout relat_back;
    /**
     * Both are read once in onCreate from the "isloading" preferences; missing keys become empty
     * strings, which are still sent.
     */
    private String token, uid;
    private TextView tv_titles, tv_time;
    private WebView web_introduction;
    private Toolbar toolbar;
    /**
     * Message id from the starting intent, sent as "id" with each detail request.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtxx_xq);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // The starting intent must carry extras with an "id" string; without extras getExtras
        // returns null and the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        id = bundle.getString("id");
        // findID must run before btn, because btn attaches a listener to relat_back, which findID
        // looks up.
        findID();
        btn();
    }

    private void findID() {
        tv_time = findViewById(R.id.tv_time);
        tv_titles = findViewById(R.id.tv_titles);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        web_introduction = findViewById(R.id.web_introduction);
        relat_back = findViewById(R.id.relat_back);

        WebSettings webSettings = web_introduction.getSettings();
        // Text zoom is fixed at 100 percent, so the system font size setting does not scale the
        // 15px text set by CSS_STYLE.
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setSupportZoom(true); // 支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        // Together with the wide viewport, overview mode opens the page zoomed out so its width
        // fits the screen.
        webSettings.setLoadWithOverviewMode(true);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        StatusBarUtil.setDarkMode(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        // This triggers the first load; no request is sent until a refresh fires.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
        refreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                message();
                // The spinner stops 2000 ms after the request is sent, whether or not the reply
                // has arrived.
                refreshlayout.finishRefresh(2000);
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
    }


    /**
     * A network failure only shows a toast and leaves the current content in place.
     */
    private void message() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);
        hashMap.put("uid", uid);
        hashMap.put("id", id);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/messageDetails", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Actitiy_xtxx_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                // A reply that arrives after the screen began finishing is dropped before any view
                // is touched.
                if (Actitiy_xtxx_xq.this == null || Actitiy_xtxx_xq.this.isFinishing()) {
                    return;
                }
                // Views are changed only inside runOnUiThread, since the callback is not assumed
                // to run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The broadcast goes out before the reply is parsed, so the list
                            // screen reloads even when the code is not "1" or the JSON is
                            // malformed.
                            Intent intent = new Intent("Xtxx");
                            intent.putExtra("Refulash", "yes");
                            LocalBroadcastManager.getInstance(Actitiy_xtxx_xq.this).sendBroadcast(intent);
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")) {
                                // data arrives as a nested object, and getString turns it into its
                                // JSON text, which is parsed again here.
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                                String content = jsonObject1.getString("content");
                                String add_time = jsonObject1.getString("add_time");
                                String title = jsonObject1.getString("title");
                                tv_titles.setText(title);
                                tv_time.setText(add_time);
                                // A transparent background lets the layout behind the WebView show
                                // through the page.
                                web_introduction.setBackgroundColor(Color.TRANSPARENT);
                                String data = getHtmlData(content);
                                // CSS_STYLE is placed in front of the whole HTML document built by
                                // getHtmlData.
                                web_introduction.loadDataWithBaseURL(null, CSS_STYLE + data, "text/html", "utf-8", null);
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(msg, Actitiy_xtxx_xq.this);
                            } else {
                                IOSToast.showWarn(Actitiy_xtxx_xq.this, msg);
                            }
                        } catch (JSONException e) {
                            // A malformed reply only prints the stack trace; the labels keep their
                            // old text, but the refresh broadcast has already gone out.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wraps the server's HTML fragment in a page with a device-width viewport that blocks user
     * scaling, and caps images at 100% width so wide images shrink to the screen instead of
     * scrolling sideways.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head><body>" + bodyHTML + "</body></html>";
        return head;
    }


    /**
     * Sets 15px text with 20px lines on every element and black text on paragraphs.
     */
    public static final String CSS_STYLE = "<style>" + "* {font-size:15px;line-height:20px;}p {color:#000;}" + "</style>";
}
