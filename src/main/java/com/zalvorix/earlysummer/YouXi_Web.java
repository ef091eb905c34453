package com.zalvorix.earlysummer;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvorix.earlysummer.uitls.BaseActivity;

/**
 * 游戏: the game's page, at the link the "我的" tab hands over in the extra "url".
 */
public class YouXi_Web extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        setContentView(web);
        web.loadUrl(getIntent().getExtras().getString("url"));
    }
}
