/*
 * Reads the notice id from the Intent, asks Index/noticeDetails for it and fills the title, time
 * and a WebView on the UI thread. It reuses the system-message detail layout and its CSS, with
 * only the toolbar title changed, so both screens look alike.
 */
package com.zalvorix.earlysummer.ui.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Actitiy_xtxx_xq;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/** One notice of the home ticker (Bundle "id"): its title, time and text. */
public class Activity_GongGao extends BaseActivity {
    private TextView tv_titles, tv_time;
    private WebView web_introduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtxx_xq);
        Toolbar toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText("公告详情");
        findViewById(R.id.relat_back).setOnClickListener(v -> finish());
        tv_titles = findViewById(R.id.tv_titles);
        tv_time = findViewById(R.id.tv_time);
        web_introduction = findViewById(R.id.web_introduction);
        // getExtras() must not be null and should hold "id"; an Intent without extras fails here
        // with a NullPointerException.
        notice(getIntent().getExtras().getString("id"));
    }

    private void notice(String id) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Index/noticeDetails", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(() -> IOSToast.showFail(Activity_GongGao.this, "网络加载失败"));
            }

            @Override
            public void onResponse(String response) {
                // Skips the UI work once the screen is closing, before any view is touched.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // msg is read before code is checked, so a reply without msg goes to the
                        // catch even when code is "1".
                        String msg = jsonObject.getString("msg");
                        if (jsonObject.getString("code").equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            tv_titles.setText(data.getString("title"));
                            tv_time.setText(data.getString("add_time"));
                            // The CSS string is put in front of the server's HTML; with a null
                            // base URL, relative links in the content have no base to resolve
                            // against.
                            web_introduction.loadDataWithBaseURL(null, Actitiy_xtxx_xq.CSS_STYLE + data.getString("content"),
                                    "text/html", "utf-8", null);
                        } else {
                            IOSToast.showWarn(Activity_GongGao.this, msg);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the screen stays blank with no
                        // toast.
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
