/*
 * Shows the user's achievement total for an optional date range and refreshes it from the server.
 * onCreate reads token and uid from the "isloading" preferences. findId then wires the views,
 * builds both date pickers and the pull-to-refresh listener, btn attaches the click handlers, and
 * a local broadcast receiver is registered. Each refresh turns the two date labels into Start and
 * End and achievementQuery posts them with the credentials; the reply's money field is written
 * into tv_price on the UI thread. An "XZSJ" broadcast with the right extra triggers the same
 * refresh, and onDestroy removes the receiver.
 */
package com.zalvorix.earlysummer.ui.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.zalvorix.earlysummer.uitls.datepicker.CustomDatePicker;
import com.zalvorix.earlysummer.uitls.datepicker.DateFormatUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_yjcx extends BaseActivity {



    private RelativeLayout relat_tgcj;
    private Toolbar toolbar;

    private TextView tv_title;
    private RelativeLayout relat_back;

    private TextView tv_start_time;
    private TextView tv_end_time;

    private RelativeLayout relat_start;
    private RelativeLayout relat_end;

    private CustomDatePicker mDatePicker;
    private CustomDatePicker mDatePicker_tow;

    private String token;
    private String uid;
    /**
     * Start and End hold the bounds sent with the next query. They are reassigned on every
     * refresh, and an empty string means no date was chosen for that bound.
     */
    private String Start;
    private String End;

    private SmartRefreshLayout refreshLayout;
    private SharedPreferences sharedPreferences;
    private TextView tv_price;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Receives only the "XZSJ" action registered in registerReceiver, and refreshes only when the
     * xzsj extra is exactly "yes", so a missing extra or any other value is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String xzsj = intent.getStringExtra("xzsj");
            if (xzsj != null) {
                if (xzsj.equals("yes")) {
                    refreshLayout.autoRefresh();
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjcx);
        // Missing keys yield empty strings, which are still sent as token and uid in every
        // request.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);// 创建一个SharedPreferences对象

        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // findId builds the pickers that btn's click handlers call show on, so btn must run after
        // it.
        findId();
        btn();
        registerReceiver();

    }

    private void findId() {
        relat_tgcj=findViewById(R.id.relat_tgcj);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_title = findViewById(R.id.tv_title);
        tv_price = findViewById(R.id.tv_price);
        relat_back = findViewById(R.id.relat_back);
        relat_start = findViewById(R.id.relat_start);
        relat_end = findViewById(R.id.relat_end);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);

        toolbar = findViewById(R.id.toolbar);

        StatusBarUtil.setGradientColor(this, toolbar);    //沉浸式状态栏

        // The pickers write the placeholder texts into the date labels, and the refresh listener
        // compares against those texts, so the pickers must be set up before any refresh reads the
        // labels.
        initDatePicker();
        initDatePicker_tow();
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);//禁止加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {

                // A label that still holds its placeholder means no date was picked, so that bound
                // is sent as an empty string. After a pick, the label holds the date formatted by
                // long2Str and is sent as is.
                if (tv_start_time.getText().toString().equals("选择查询开始时间")) {
                    Start = "";

                } else {
                    Start = tv_start_time.getText().toString();
                }
                if (tv_end_time.getText().toString().equals("选择查询结束时间")) {
                    End = "";

                } else {
                    End = tv_end_time.getText().toString();
                }

                achievementQuery();
                // The spinner closes after two seconds whether or not the request has answered or
                // failed.
                refreshlayout.finishRefresh(2000);//结束刷新（延迟两秒）
            }
        });
        tv_title.setText("业绩查询");


    }

    private void btn() {
        relat_tgcj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail list screen with an empty intent; that screen reads its own
                // credentials from preferences.
                Intent intent=new Intent(Activity_yjcx.this,Activity_yjcx_next.class);
                startActivity(intent);
            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        relat_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current label text, which may still be the placeholder, is passed as the
                // picker's initial value.
                mDatePicker.show(tv_start_time.getText().toString());

            }
        });

        relat_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePicker_tow.show(tv_end_time.getText().toString());
            }
        });

    }

    private void initDatePicker() {
        // Both pickers share the same range: a fixed start date parsed without a time part, and an
        // end found by adding a fixed offset in milliseconds.
        long beginTimestamp = DateFormatUtils.str2Long("2019-9-11", false);
        long endTimestamp = beginTimestamp + Long.valueOf("2832224000000");
        tv_start_time.setText("选择查询开始时间");
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // The false flag formats the date without a time, which is the string later sent
                // as start_time.
                tv_start_time.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // The picker is date only, its wheels do not loop, it has no animation, and it cannot be
        // cancelled from outside the dialog.
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(false);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
    }

    private void initDatePicker_tow() {
        long beginTimestamp = DateFormatUtils.str2Long("2019-9-11", false);
        tv_end_time.setText("选择查询结束时间");
        long endTimestamp = beginTimestamp + Long.valueOf("2832224000000");
        mDatePicker_tow = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // This callback fills the end label the same way the start picker fills its label,
                // so both bounds share one format.
                tv_end_time.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        mDatePicker_tow.setCancelable(false);
        mDatePicker_tow.setCanShowPreciseTime(false);
        mDatePicker_tow.setScrollLoop(false);
        mDatePicker_tow.setCanShowAnim(false);

    }

    /**
     * The request sends the current Start and End with token and uid. Its callbacks are not
     * assumed to run on the UI thread, so every view update is posted with runOnUiThread.
     */
    private void achievementQuery() {

            Map<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("uid", uid);
            params.put("start_time", Start);
            params.put("end_time", End);

            // token不写入日志
            LogUtil.e("AAA", "params==start_time=" + Start + ", end_time=" + End);

            OkHttpUtils.sendRequest(" https://api.example/api.php/User/achievementQuery", params, new OkHttpUtils.MyCallBack() {
                @Override
                public void onFailure(IOException e) {
                      runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IOSToast.showFail(Activity_yjcx.this, "网络加载失败");
                        }
                    });
                }

                @Override
                public void onResponse(final String response) {
                    LogUtil.e("AAA", "个人中心====" + response);

                    // Skips the UI update once the screen is finishing, so a late reply does not
                    // touch a closing activity.
                    if (Activity_yjcx.this != null && !Activity_yjcx.this.isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonO = new JSONObject(response);
                                    // getString throws when msg or code is missing. That lands in
                                    // the catch below and leaves the screen unchanged.
                                    String msg = jsonO.getString("msg");
                                    // optString gives an empty string when data is absent. Parsing
                                    // that empty string under code 1 throws JSONException, so the
                                    // price keeps its old value.
                                    String data = jsonO.optString("data");
                                    // Code 1 writes the money value. Codes 2 and 3 pass the server
                                    // message to App.Loging_Fail, and any other code only shows
                                    // that message as a warning.
                                    if (jsonO.getString("code").equals("1")) {

                                        JSONObject jsonobject = new JSONObject(data);
                                        String money = jsonobject.getString("money");
                                        tv_price.setText(money);


                                    } else if (jsonO.getString("code").equals("2") || jsonO.getString("code").equals("3")) {
                                        App.Loging_Fail(msg, Activity_yjcx.this);
                                    } else {
                                        IOSToast.showWarn(Activity_yjcx.this, msg);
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


    // 注册广播
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        // Only local broadcasts sent through LocalBroadcastManager in this process with this exact
        // action reach mReceiver.
        filter.addAction("XZSJ");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so broadcasts no longer reach this
        // destroyed screen.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
