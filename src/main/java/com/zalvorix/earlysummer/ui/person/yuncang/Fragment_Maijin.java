/*
 * Shows a paged list loaded from the warehouse-entry endpoint, ten items per request.
 * Pull-to-refresh clears the list and loads page 1, and load-more asks for the next page.
 * DetailAll tags each request with listRequest, and only replies from the latest listing, counted
 * from its last page-1 start, touch the list. A failed load-more steps currentPage back so the
 * same page is asked for again. Page-1 replies choose between the list and the empty view, and an
 * empty later page shows the end marker.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_Maijin;
import com.zalvorix.earlysummer.bean.MianjinBean;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Maijin extends Fragment {
    private RecyclerView recy_maijin;
    private Adapte_Maijin adapter_home;
    private LinearLayout linner_no;
    /**
     * A 1-based page number. Load-more raises it before sending, and a failed load-more lowers it
     * again.
     */
    private int currentPage = 1;
    private SmartRefreshLayout refreshLayout;
    private List<MianjinBean.DataBean> Data = new ArrayList<>();
    private String token,uid;
    private SharedPreferences sharedPreferences;
    /**
     * Shown only when a page after the first comes back empty; every page-1 reply hides it.
     */
    private TextView tv_ddl;
    /**
     * Counts the page-1 requests, each of which starts the list again. A reply to a request made
     * before the latest such start is dropped.
     */
    private int listRequest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so the fragment returns it for the framework to
        // attach.
        View rootView = inflater.inflate(R.layout.fragment_maijin, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading",Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        linner_no = rootView.findViewById(R.id.linner_no);
        recy_maijin = rootView.findViewById(R.id.recy_maijin);
        tv_ddl = rootView.findViewById(R.id.tv_ddl);
        adapter_home = new Adapte_Maijin(getContext(), Data);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
        recy_maijin.setLayoutManager(layoutManager);
        recy_maijin.setAdapter(adapter_home);
        recy_maijin.setNestedScrollingEnabled(false);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Starts the first page-1 load through the refresh listener below.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                Data.clear();
                // Notifying right away empties the visible rows before the new page arrives.
                adapter_home.notifyDataSetChanged();
                currentPage = 1;
                DetailAll();
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request. If it fails, the failure handler steps
                // it back.
                currentPage++;
                DetailAll();
                refreshLayout.finishLoadMore(2000);
            }
        });
        return rootView;
    }

    private void DetailAll() {
        // Only a page-1 request starts a new listing. For example, a refresh raises listRequest
        // from 1 to 2, and a later page-2 request also carries 2. If the user refreshes again
        // before that page-2 reply arrives, listRequest becomes 3, and the page-2 reply is dropped
        // because 2 ≠ 3.
        final int request = currentPage == 1 ? ++listRequest : listRequest;
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("page", currentPage);
        // The page size sent to the server.
        map.put("number", 10);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/arehouseEnter", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The fragment may have been detached by the time the callback runs. Without an
                // activity there is nothing to post to, so the failure is dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(getActivity(), "网络加载失败");
                        // A failed load-more gives its page back.
                        if (request == listRequest && currentPage > 1) {
                            currentPage--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                if (!(getActivity() == null || getActivity().isFinishing())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // listRequest changes only on the UI thread, inside the refresh and
                            // load-more handlers, so this check runs on the same thread that
                            // changes the counter.
                            if (request != listRequest) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String info = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    MianjinBean mianjinBean = new Gson().fromJson(response, MianjinBean.class);
                                    // Page 1 decides between the list and the empty view and hides
                                    // the end marker; a later page can only show the marker.
                                    if (currentPage == 1){
                                        if (mianjinBean.getData().size() == 0){
                                            linner_no.setVisibility(View.VISIBLE);
                                            recy_maijin.setVisibility(View.GONE);
                                        }else {
                                            linner_no.setVisibility(View.GONE);
                                            recy_maijin.setVisibility(View.VISIBLE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    }else {
                                        if (mianjinBean.getData().size() == 0)
                                            tv_ddl.setVisibility(View.VISIBLE);
                                    }

                                    // Every page is appended. A refresh clears the list before
                                    // page 1 is sent, so page 1 starts from an empty list.
                                    Data.addAll(mianjinBean.getData());
                                    adapter_home.notifyDataSetChanged();

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    // Codes "2" and "3" go to App.Loging_Fail with the server's
                                    // message; any other code not "1" only shows the message.
                                    App.Loging_Fail(info, getActivity());
                                } else {
                                    IOSToast.showWarn(getActivity(), info);
                                }

                            } catch (JSONException e) {
                                // A malformed reply is only printed, and the list is left
                                // unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
