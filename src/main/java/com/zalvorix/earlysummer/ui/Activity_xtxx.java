/*
 * Lists system messages ten per page in a pull-to-refresh list. A pull-down clears the shared Data
 * list and asks for page 1, and a pull-up raises currentPage and asks for the next page. Each code
 * "1" reply is parsed with Gson and appended to Data, which the adapter displays. An empty first
 * page shows the linenr_no placeholder, and an empty later page shows tv_ddl. A local broadcast on
 * action "Xtxx" with Refulash=yes, sent by the detail screen, runs the refresh again so the list
 * reloads from page one.
 */
package com.zalvorix.earlysummer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_xtxx;
import com.zalvorix.earlysummer.bean.XtxxBean;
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

/**
 * @category 系统消息
 */
public class Activity_xtxx extends BaseActivity {
    private SharedPreferences sharedPreferences;
    /**
     * Both are loaded once in onCreate and are empty strings if nothing was stored.
     */
    private String token, uid;
    private RelativeLayout relat_back;
    private RecyclerView relat_all;
    private SmartRefreshLayout refreshLayout;
    private Adapte_xtxx adapte_xtxx;
    private TextView tv_title,tv_ddl;
    private LinearLayout linenr_no;
    private Toolbar toolbar;
    //页数
    private int currentPage = 1;
    //系统通知
    private List<XtxxBean.DataBean> Data = new ArrayList<>();
    /**
     * Kept so that onDestroy unregisters from the same instance that registerReceiver used.
     */
    private LocalBroadcastManager localBroadcastManager;
    //动态刷新页面
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other Refulash value, or none at all, leaves the list alone.
            String refulash = intent.getStringExtra("Refulash");
            if (refulash != null && refulash.equals("yes")) {
                // autoRefresh goes through the refresh listener set in btn, so the list is cleared
                // and page 1 is requested.
                refreshLayout.autoRefresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtxx);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // The order matters: btn uses refreshLayout and the adapter created in findId, and the
        // receiver is registered last, after refreshLayout exists for onReceive to use.
        findId();
        btn();
        registerReceiver();
    }
    private void findId() {
        tv_ddl=findViewById(R.id.tv_ddl);
        linenr_no=findViewById(R.id.linenr_no);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        refreshLayout = findViewById(R.id.refreshLayout);
        relat_all = findViewById(R.id.relat_all);
        relat_back = findViewById(R.id.relat_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("系统消息");
        // The adapter receives Data itself. Later code only clears or appends to that list, never
        // replaces it, and calls notifyDataSetChanged after each change.
        adapte_xtxx = new Adapte_xtxx(Activity_xtxx.this, Data);
        // One span in a vertical staggered grid gives a single-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        relat_all.setLayoutManager(staggeredGridLayoutManager);
        relat_all.setAdapter(adapte_xtxx);
        relat_all.setNestedScrollingEnabled(false);
    }

    private void btn(){
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the first load when the screen opens.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clearing here empties the screen at once, before the page-1 reply arrives.
                Data.clear();
                adapte_xtxx.notifyDataSetChanged();
                currentPage=1;
                message();
                // Stops the spinner 2000 ms after sending, not when the reply lands.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, after the first load a pull-up sets currentPage to 2 and asks for
                // page 2 with number 10.
                currentPage++;
                message();
                refreshlayout.finishLoadMore(2000);
            }
        });
    }

    private void message() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);
        hashMap.put("uid", uid);
        // Page size: each request asks for 10 items of page currentPage.
        hashMap.put("number", 10);
        hashMap.put("page", currentPage);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/message", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_xtxx.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                // Replies for a finishing screen are dropped before any view is touched.
                if (Activity_xtxx.this == null || Activity_xtxx.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")) {
                                // The whole reply is mapped onto XtxxBean, and getData supplies
                                // the items of this page.
                                XtxxBean xtxxBean = new Gson().fromJson(response, XtxxBean.class);
                                // currentPage is read when the reply is handled, so it reflects
                                // any refresh or pull-up made since the request went out.
                                if (currentPage==1){
                                    // A first page replaces the list, so two refreshes answered
                                    // late show it once.
                                    Data.clear();
                                    if (xtxxBean.getData().size()==0){
                                        linenr_no.setVisibility(View.VISIBLE);
                                    }else {
                                        linenr_no.setVisibility(View.GONE);
                                    }
                                    tv_ddl.setVisibility(View.GONE);
                                }else {
                                    // An empty later page shows tv_ddl, which stays visible until
                                    // a page-1 reply hides it again.
                                    if (xtxxBean.getData().size()==0){
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Items are appended after whatever Data already holds, so each
                                // later page adds below the earlier ones.
                                Data.addAll(xtxxBean.getData());
                                adapte_xtxx.notifyDataSetChanged();
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                // Codes 2 and 3 go to App.Loging_Fail with the server's msg; other
                                // codes that are not "1" show msg as a warning toast.
                                App.Loging_Fail(msg, Activity_xtxx.this);
                            } else {
                                IOSToast.showWarn(Activity_xtxx.this, msg);
                            }
                        } catch (JSONException e) {
                            // A malformed reply only prints a stack trace, and Data and the
                            // placeholders keep their state.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //注册广播
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(Activity_xtxx.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Xtxx");
        // Only intents with action "Xtxx" reach mReceiver.
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    //取消广播
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration made in onCreate, so broadcasts stop
        // reaching this screen once it is destroyed.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
