/*
 * Shows a text page supplied by the server in a WebView, with its title and page key taken from
 * the launching intent's extras. Whht posts the key to the single-page endpoint. On code "1" it
 * wraps the returned content in an HTML shell with CSS_STYLE in front and loads it. Codes "2" or
 * "3" go to App.Loging_Fail, other codes show the message, and a JSON parse error shows the
 * network-failure toast.
 */
package com.zalvorix.earlysummer.ui.person;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Person_fwxy extends BaseActivity {

    private TextView tv_title;
    private WebView web_introduction;
    RelativeLayout relat_back;
    private String title,mark;
    private String type;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_fwxy);
        // The caller must pass extras containing "title" and "mark". Launched without extras,
        // getExtras returns null and the next line throws.
        Bundle bundle= getIntent().getExtras();
        title=bundle.getString("title");
        mark=bundle.getString("mark");
        findID();
        btn();
        Whht(mark);
    }

    private void findID() {
        toolbar= findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        web_introduction= findViewById(R.id.web_introduction);
        relat_back= findViewById(R.id.relat_back);
        WebSettings settings = web_introduction.getSettings();
        // Wide viewport together with overview mode fits the page to the screen width. Pinch zoom
        // is enabled while the on-screen zoom buttons stay hidden.
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。
        settings.setSupportZoom(true); // 支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        //自适应屏幕的大小
        settings.setLoadWithOverviewMode(true);

        tv_title= findViewById(R.id.tv_title);
        // title comes from the intent and is set once, and the server reply does not change it.
        tv_title.setText(title);
    }
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //网页
    private void Whht(final String mark) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mark", mark);
        // The request carries only the mark parameter, which picks the page on the server.
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/Public/singlePage", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                //联网失败
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_fwxy.this,"网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "个人中心====" + response);

                // Skips the reply once the screen is closing, so the WebView is not loaded after
                // finish.
                if (Person_fwxy.this == null || Person_fwxy.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(response);

                            final String msg = jsonObject.getString("msg");

                            if (jsonObject.getString("code").equals("1")) {

                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data);
                                String content = jsonObject1.getString("content");
                                // A transparent background lets the layout's own background show
                                // behind the page.
                                web_introduction.setBackgroundColor(Color.TRANSPARENT);//设置背景
                                String data1 = getHtmlData(content);
                                // CSS_STYLE goes in front of the html tag that getHtmlData writes.
                                // With a null base URL, relative links or images in the content
                                // have no base to resolve against.
                                web_introduction.loadDataWithBaseURL(null, CSS_STYLE+"" + data1, "text/html", "utf-8", null);

                            } else {
                                if(jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")){
                                    App.Loging_Fail(msg,Person_fwxy.this);
                                }else {
                                    IOSToast.showWarn(Person_fwxy.this,msg+"");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply gets the same message as a network failure.
                            IOSToast.showFail(Person_fwxy.this,"网络加载失败");
                        }
                    }
                });
            }

        });
    }
    private String getHtmlData(String bodyHTML) {
        // The viewport is fixed to the device width with user scaling turned off inside the page,
        // and images shrink to fit the width without being stretched.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }
    /**
     * Sets every element to 15px text with a 20px line height and colours paragraphs black.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";

}
