/*
 * Builds a two-column staggered goods list that pages through Goods/goods ten items at a time,
 * sending the typed keyword and the category id. A refresh, whether started on open or by Enter,
 * resets to page 1 and empties the list before asking; load-more asks for the next page and
 * appends. Each reply is parsed on the UI thread, where the page number decides whether an empty
 * result shows the no-goods view or the end-of-list text.
 */
package com.zalvorix.earlysummer.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Goods search: the goods whose name or introduction holds the typed word (of the category "id",
 * when given), paged, two a row; Enter searches.
 */
public class Activity_Serch extends BaseActivity {
    /**
     * Category id from the Intent; a missing key leaves it null, and it is still put in the params
     * as cate_id.
     */
    private String id;
    /**
     * The page to ask for next; refresh sets it back to 1, and load-more adds one before each
     * request.
     */
    private int currentPage = 1;
    /**
     * Handed to the adapter at creation and then changed in place; the adapter is told only when a
     * successful reply is added.
     */
    private List<DetailBean.DataBean> dataBeans = new ArrayList<>();
    private Adapter_Home_Gd adapterHomeGd;
    private SmartRefreshLayout refreshLayout;
    private EditText edit_serch;
    private LinearLayout linner_no;
    private TextView tv_ddl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serch);
        id = getIntent().getExtras().getString("id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        edit_serch = findViewById(R.id.edit_serch);
        linner_no = findViewById(R.id.linner_no);
        tv_ddl = findViewById(R.id.tv_ddl);
        RelativeLayout relat_back = findViewById(R.id.relat_back);
        relat_back.setOnClickListener(v -> finish());
        RecyclerView recy_serch = findViewById(R.id.recy_serch);
        adapterHomeGd = new Adapter_Home_Gd(this, dataBeans);
        recy_serch.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recy_serch.setAdapter(adapterHomeGd);
        HashMap<String, Integer> spaceValues = new HashMap<>();
        spaceValues.put("left_decoration", 10);
        spaceValues.put("right_decoration", 10);
        recy_serch.addItemDecoration(new RecyclerViewSpacesItemDecoration(spaceValues));
        recy_serch.setNestedScrollingEnabled(false);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                currentPage = 1;
                dataBeans.clear();
                DetailAll();
                // Ends the spinner after 2000 ms whatever the request does, so it is not tied to
                // the reply.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is raised before the request, so with 10 per page the second load-more
                // asks for page 3, items 21 to 30.
                currentPage++;
                DetailAll();
                refreshlayout.finishLoadMore(2000);
            }
        });
        // Runs onRefresh once on open, so the first page loads with the box's current text.
        refreshLayout.autoRefresh();
        edit_serch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter counts, so one press searches once rather than again
                // on key-up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_serch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A refresh, not a direct call, so the page and list are reset for the new
                    // word.
                    refreshLayout.autoRefresh();
                }
                // Returns false so the EditText still handles every key, Enter included.
                return false;
            }
        });
    }

    private void DetailAll() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage);
        params.put("number", 10);
        // The keyword is read when the request is built, so it is the text at that moment.
        params.put("keyword", edit_serch.getText().toString());
        params.put("cate_id", id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/goods", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(() -> IOSToast.showFail(Activity_Serch.this, "网络加载失败"));
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "搜索====" + response);
                // The raw reply is logged above before this check, even if the screen is closing.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")) {
                                DetailBean detailBean = new Gson().fromJson(response, DetailBean.class);
                                // Page 1 decides the empty view: 0 items shows linner_no, while
                                // any later page with 0 items shows tv_ddl instead and leaves the
                                // list as it was.
                                if (currentPage == 1) {
                                    linner_no.setVisibility(detailBean.getData().size() == 0 ? View.VISIBLE : View.GONE);
                                    tv_ddl.setVisibility(View.GONE);
                                } else if (detailBean.getData().size() == 0) {
                                    tv_ddl.setVisibility(View.VISIBLE);
                                }
                                dataBeans.addAll(detailBean.getData());
                                adapterHomeGd.notifyDataSetChanged();
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(msg, Activity_Serch.this);
                            } else {
                                IOSToast.showWarn(Activity_Serch.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
