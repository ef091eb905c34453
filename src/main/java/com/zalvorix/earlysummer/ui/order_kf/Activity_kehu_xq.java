/*
 * Shows the details of one customer order. onCreate reads the saved uid and token and the order_id
 * and Status extras. findId binds the views and hides rows by Status, and its pull-to-refresh
 * listener calls CustomerOrderDateils. That method posts uid, token and order_id and, on the UI
 * thread, fills the views from the parsed KuHuXqBean. Data holds the goods rows and is handed to a
 * new Adapte_kehu_xq on each successful reply. Status must be set before findId runs, because the
 * visibility branch there reads it.
 */
package com.zalvorix.earlysummer.ui.order_kf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_kehu_xq;
import com.zalvorix.earlysummer.bean.KuHuXqBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.CopyButtonLibrary;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_kehu_xq extends BaseActivity {
    private RecyclerView recy_all;
    /**
     * Status comes from the intent and chooses which time rows and the address block stay visible;
     * the adapter takes its status from the server reply instead.
     */
    private int Status;
    private LinearLayout relat_back;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_lr, tv_kd, tv_hyyh, tv_price, tv_dd, tv_ddbh, tv_cjsj, tv_fksj, tv_fhsj, tv_shsj, tv_fz;
    private TextView tv_tksj, tv_gbsj, tv_title;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private RelativeLayout rela_address;
    private TextView details_address_name, details_address_phone, details_address;
    private Adapte_kehu_xq adapteKehu;

    /**
     * Goods rows for the list: cleared at the start of each refresh, refilled from the reply, then
     * passed to a newly built adapter.
     */
    private List<KuHuXqBean.DataBean.GoodsBean> Data = new ArrayList<>();
    private String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kehu_xq);
        // Session values are read from the isloading preferences; an absent key gives an empty
        // string, which is still sent with the request.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        Bundle extra = getIntent().getExtras();
        order_id = extra.getString("order_id");
        // Bundle.getInt returns 0 when the key is absent, so a missing Status takes the Status ==
        // 0 branch in findId.
        Status = extra.getInt("Status");
        // findId must run before btn, because btn uses relat_back, which only findId assigns.
        findId();
        btn();
    }

    private void findId() {
        rela_address = findViewById(R.id.rela_address);

        tv_dd = findViewById(R.id.tv_dd);
        tv_fz = findViewById(R.id.tv_fz);
        tv_ddbh = findViewById(R.id.tv_ddbh);
        tv_cjsj = findViewById(R.id.tv_cjsj);
        tv_fksj = findViewById(R.id.tv_fksj);
        tv_tksj = findViewById(R.id.tv_tksj);
        tv_gbsj = findViewById(R.id.tv_gbsj);
        tv_fhsj = findViewById(R.id.tv_fhsj);
        tv_shsj = findViewById(R.id.tv_shsj);
        recy_all = findViewById(R.id.recy_all);
        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        details_address_name = findViewById(R.id.details_address_name);
        details_address_phone = findViewById(R.id.details_address_phone);
        details_address = findViewById(R.id.details_address);
        tv_kd = findViewById(R.id.tv_kd);
        tv_hyyh = findViewById(R.id.tv_hyyh);
        tv_price = findViewById(R.id.tv_price);
        tv_lr = findViewById(R.id.tv_lr);
        toolbar = findViewById(R.id.toolbar);
        refreshLayout = findViewById(R.id.refreshLayout);
        StatusBarUtil.setGradientColor(this, toolbar);
        // The refresh listener below is the only caller of CustomerOrderDateils, so the first load
        // depends on this auto-refresh reaching that listener.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {

                // Clearing first stops the reply from appending goods onto the rows of the
                // previous load.
                Data.clear();
                CustomerOrderDateils();
                // Closes the header after 2000 ms, whether or not the request has answered by
                // then.
                refreshlayout.finishRefresh(2000);
            }
        });

        tv_title.setText("订单详情");

        // Each Status hides a different set of rows. For example, Status 2 keeps tv_cjsj, tv_fksj
        // and tv_fhsj and hides tv_tksj, tv_gbsj and tv_shsj, while Status 3 hides only tv_tksj
        // and tv_gbsj. Only Status 0 hides the address block.
        if (Status == 0) {
            tv_fksj.setVisibility(View.GONE);
            tv_tksj.setVisibility(View.GONE);
            tv_gbsj.setVisibility(View.GONE);
            tv_fhsj.setVisibility(View.GONE);
            tv_shsj.setVisibility(View.GONE);
            rela_address.setVisibility(View.GONE);
        } else if (Status == 1) {
            tv_tksj.setVisibility(View.GONE);
            tv_gbsj.setVisibility(View.GONE);
            tv_fhsj.setVisibility(View.GONE);
            tv_shsj.setVisibility(View.GONE);
            rela_address.setVisibility(View.VISIBLE);
        } else if (Status == 2) {
            tv_tksj.setVisibility(View.GONE);
            tv_gbsj.setVisibility(View.GONE);
            tv_shsj.setVisibility(View.GONE);
            rela_address.setVisibility(View.VISIBLE);
        } else if (Status == 3) {
            tv_tksj.setVisibility(View.GONE);
            tv_gbsj.setVisibility(View.GONE);
            rela_address.setVisibility(View.VISIBLE);
        } else if (Status == 4) {
            tv_tksj.setVisibility(View.GONE);
            tv_gbsj.setVisibility(View.GONE);
            tv_fhsj.setVisibility(View.GONE);
            tv_shsj.setVisibility(View.GONE);
            rela_address.setVisibility(View.VISIBLE);
        } else if (Status == 5) {
            tv_fhsj.setVisibility(View.GONE);
            tv_shsj.setVisibility(View.GONE);
            rela_address.setVisibility(View.VISIBLE);
        } else {
            rela_address.setVisibility(View.VISIBLE);
        }

    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Loads the order by uid, token and order_id and fills every detail view; the views stay
     * unfilled until a reply with code 1 arrives.
     */
    private void CustomerOrderDateils() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("order_id", order_id);
        OkHttpUtils.sendRequest(" https://api.example/api.php/UserCustomer/myCustomerOrderDateils", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {

                // The failure toast is posted to the UI thread, the same way the response path
                // applies its updates.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_kehu_xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Drops the reply once the activity is finishing, so a closing screen's views are
                // not touched.
                if (Activity_kehu_xq.this != null && !Activity_kehu_xq.this.isFinishing()) {
                    Activity_kehu_xq.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(response);
                                String msg = object.getString("msg");
                                // A code of "1" means success. A code of "2" or "3" goes to
                                // App.Loging_Fail with the server msg, and any other code shows
                                // msg as a warning.
                                if (object.getString("code").equals("1")) {
                                    KuHuXqBean kuHuXqBean = new Gson().fromJson(response, KuHuXqBean.class);

                                    Data.addAll(kuHuXqBean.getData().getGoods());

                                    tv_ddbh.setText("订单编号：" + kuHuXqBean.getData().getOrder_sn());
                                    tv_cjsj.setText("创建时间：" + kuHuXqBean.getData().getAdd_time());
                                    tv_fksj.setText("付款时间：" + kuHuXqBean.getData().getPay_time());
                                    tv_tksj.setText("退款时间：" + kuHuXqBean.getData().getRefund_time());
                                    tv_gbsj.setText("关闭时间：" + kuHuXqBean.getData().getClose_time());
                                    tv_fhsj.setText("发货时间：" + kuHuXqBean.getData().getShipping_time());
                                    tv_shsj.setText("收货时间：" + kuHuXqBean.getData().getConfirm_time());

                                    // tv_dd shows the same order_sn as tv_ddbh.
                                    tv_dd.setText("订单编号：" + kuHuXqBean.getData().getOrder_sn());
                                    details_address_name.setText(kuHuXqBean.getData().getConsignee_name());
                                    details_address_phone.setText(kuHuXqBean.getData().getConsignee_phone());

                                    // The address line joins pro_name, city_name, area_name and
                                    // address with no separator between them.
                                    details_address.setText(kuHuXqBean.getData().getPro_name() + kuHuXqBean.getData().getCity_name() +
                                            kuHuXqBean.getData().getArea_name() + kuHuXqBean.getData().getAddress());


                                    tv_kd.setText("快递：¥" + kuHuXqBean.getData().getFreight());
                                    tv_price.setText("¥" + kuHuXqBean.getData().getOrder_price());
                                    // tv_hyyh is visible only when distribution_type is 1, but its
                                    // discount text is set in either case.
                                    if (kuHuXqBean.getData().getDistribution_type() == 1) {
                                        tv_hyyh.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_hyyh.setVisibility(View.GONE);
                                    }

                                    tv_hyyh.setText("-¥" + kuHuXqBean.getData().getDiscount_money());
                                    // A new adapter and layout manager are built on each
                                    // successful reply, with the status taken from the reply
                                    // rather than the Status extra. Nested scrolling is turned off
                                    // so the list moves with its scrolling parent.
                                    adapteKehu = new Adapte_kehu_xq(Activity_kehu_xq.this, Data, kuHuXqBean.getData().getStatus());
                                    StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                                    recy_all.setLayoutManager(layoutmanager);
                                    recy_all.setAdapter(adapteKehu);
                                    recy_all.setNestedScrollingEnabled(false);
                                    adapteKehu.notifyDataSetChanged();
                                    // The copy action is attached only after a successful load and
                                    // hands tv_ddbh, filled above, to CopyButtonLibrary.
                                    tv_fz.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new CopyButtonLibrary(Activity_kehu_xq.this.getApplicationContext(), tv_ddbh).init();

                                        }
                                    });
                                } else {
                                    if (object.getString("code").equals("2") || object.getString("code").equals("3")) {
                                        App.Loging_Fail(msg, Activity_kehu_xq.this);
                                    } else {
                                        IOSToast.showWarn(Activity_kehu_xq.this, msg);
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that isn't valid JSON is only logged; the screen keeps
                                // whatever it already showed.
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        });
    }
}
