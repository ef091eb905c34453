/*
 * Shows the payment-success screen: it sets the title, prints the paid amount after a yuan sign,
 * and lets both the back area and the return button close the screen. When the launching extras
 * hold an order id, it also shows a button that opens that order's detail screen as awaiting
 * shipment and then closes this one.
 */
package com.zalvorix.earlysummer.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.order.Activity_order_xq;
import com.zalvorix.earlysummer.uitls.BaseActivity;

/**
 * Payment succeeded: shows the amount paid (extra "order_price") and leads back, or to the paid order's
 * detail when its callers pass it (extras "order_id" and "Distribution_type").
 */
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
        final Bundle extras = getIntent().getExtras();
        // The view-order button appears only when order_id is present; without it, the button
        // keeps the visibility the layout gives it.
        if (extras.containsKey("order_id")) {
            findViewById(R.id.tv_ckdd).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_ckdd).setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                // Bundle.getInt returns 0 for a missing key, so an absent Distribution_type is
                // passed on as 0.
                bundle.putInt("order_id", extras.getInt("order_id"));
                // A paid order awaits shipment.
                bundle.putInt("Status", 1);
                bundle.putInt("Distribution_type", extras.getInt("Distribution_type"));
                startActivity(new Intent(this, Activity_order_xq.class).putExtras(bundle));
                // Finishing here means that going back from the order detail skips this screen.
                finish();
            });
        }
    }
}
