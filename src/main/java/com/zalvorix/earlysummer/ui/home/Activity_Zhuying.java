/*
 * Shows a paginated two-column grid of goods for the category whose "id" and "name" arrive in the
 * launching Intent, with pull-to-refresh and load-more. onCreate reads a stored token and the
 * extras, then findId wires the grid, adapter and refresh listeners and starts an automatic
 * refresh. Each refresh or load-more sets currentPage and calls DetailAll, which posts the page
 * request and, on the UI thread, appends parsed items to the dataBeans list that backs the
 * adapter. A failed or refused page after the first lowers currentPage back, so the next load-more
 * requests that page again.
 */
package com.zalvorix.earlysummer.ui.home;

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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapter_Home_Gd;
import com.zalvorix.earlysummer.bean.DetailBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.RecyclerViewSpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Zhuying extends BaseActivity {

    /**
     * Made visible only when page 1 comes back successfully with zero items.
     */
    private LinearLayout linner_no;//空
    /**
     * Made visible when a later page returns no items, and hidden again whenever page 1 loads
     * successfully.
     */
    private TextView tv_ddl;
    private SharedPreferences sharedPreferences;
    private String token;
    private String id,name;
    /**
     * One-based, and page 1 is treated as a fresh load: it is the only page that decides whether
     * the empty view shows.
     */
    private int currentPage = 1;
    /**
     * The same list instance is handed to the adapter, so clear and addAll followed by
     * notifyDataSetChanged update the grid; reassigning this field would detach it from the
     * adapter.
     */
    private List<DetailBean.DataBean> dataBeans = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;//刷新
    private RecyclerView recy_serch;
    private Adapter_Home_Gd adapterHomeGd;

    private RelativeLayout relat_back;
    private Toolbar toolbar;
    private TextView tv_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuying);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");


        // The extras are read without a null check, so any caller must start this screen with a
        // Bundle holding "id" and "name".
        Bundle bundle=this.getIntent().getExtras();
        id=bundle.getString("id");
        name=bundle.getString("name");
        findId();
        btn();
    }

    private void findId(){
        tv_title=findViewById(R.id.tv_title);
        tv_ddl=findViewById(R.id.tv_ddl);
        linner_no=findViewById(R.id.linner_no);
        refreshLayout = findViewById(R.id.refreshLayout);
        recy_serch = findViewById(R.id.recy_serch);
        relat_back=findViewById(R.id.relat_back);
        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_Zhuying.this, toolbar);
        adapterHomeGd = new Adapter_Home_Gd(this, dataBeans);
        // Two vertical columns, so items of different heights are staggered.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recy_serch.setLayoutManager(manager);
        recy_serch.setAdapter(adapterHomeGd);
        HashMap<String, Integer> spaceValues = new HashMap<>();
        spaceValues.put("left_decoration",10);
        spaceValues.put("right_decoration",10);
        recy_serch.addItemDecoration(new RecyclerViewSpacesItemDecoration(spaceValues));
        recy_serch.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The page is reset and the list emptied before fetching, so the page-1 response
                // replaces the old items instead of being appended after them.
                currentPage = 1;
                dataBeans.clear();
                adapterHomeGd.notifyDataSetChanged();
                DetailAll();
                // The spinner is closed after a fixed 2000 ms delay, not when the request
                // completes, so a slow response can arrive after the indicator has gone.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, with pages 1 and 2 loaded this requests page 3. If page 3 fails,
                // onFailure lowers the counter back to 2, and the next pull asks for 3 again.
                currentPage = currentPage + 1;
                DetailAll();
                refreshlayout.finishLoadMore(2000);
            }
        });
        // The first load goes through the onRefresh listener above, so it takes the same
        // reset-and-fetch path as a manual pull.
        refreshLayout.autoRefresh();

        tv_title.setText(name);
    }

    /**
     * The back area simply closes this screen.
     */
    private void btn(){
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * 全部
     */
    private void DetailAll() {
        // Ten items per page, no keyword filter, restricted to the category id received from the
        // Intent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("number", 10);
        params.put("keyword", "");
        params.put("cate_id", id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/goods", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more asks for the same page again next time.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        IOSToast.showFail(Activity_Zhuying.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Responses that arrive after the screen has started finishing are dropped before
                // any view is touched.
                if (Activity_Zhuying.this == null || Activity_Zhuying.this.isFinishing()) {
                    return;
                }
                Activity_Zhuying.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // A refused load-more asks for the same page again next time.
                            if (!jsonObject.getString("code").equals("1") && currentPage > 1) {
                                currentPage--;
                            }
                            // Only code "1" is parsed into items. Note that msg and code are both
                            // read first, so a missing field throws before any branch runs.
                            if (jsonObject.getString("code").equals("1")) {
                                DetailBean detailBean = new Gson().fromJson(response, DetailBean.class);
                                // On page 1 the empty view reflects whether anything came back,
                                // and the end-of-list text is hidden.
                                if (currentPage == 1) {
                                    if (detailBean.getData().size() == 0) {
                                        linner_no.setVisibility(View.VISIBLE);
                                    } else {
                                        linner_no.setVisibility(View.GONE);
                                    }
                                    tv_ddl.setVisibility(View.GONE);
                                } else {
                                    // On a later page, an empty result only reveals the
                                    // end-of-list text. The addAll below then adds nothing.
                                    if (detailBean.getData().size() == 0) {
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                }
                                dataBeans.addAll(detailBean.getData());
                                adapterHomeGd.notifyDataSetChanged();
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(msg, Activity_Zhuying.this);
                            } else {
                                IOSToast.showWarn(Activity_Zhuying.this,msg);                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
