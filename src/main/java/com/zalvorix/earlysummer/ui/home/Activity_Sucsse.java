package com.zalvorix.earlysummer.ui.home;

import android.os.Bundle;
import android.widget.TextView;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.uitls.BaseActivity;

/** Payment succeeded: shows the amount paid (extra "order_price") and leads back. */
public class Activity_Sucsse extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucsse);
        StatusBarUtil.setGradientColor(this, findViewById(R.id.toolbar));
        ((TextView) findViewById(R.id.tv_title)).setText("支付成功");
        ((TextView) findViewById(R.id.tv_price)).setText("¥" + getIntent().getExtras().getString("order_price"));
        findViewById(R.id.relat_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_fh).setOnClickListener(v -> finish());
    }
}
