/*
 * Loads orders with status 0 from the order endpoint into a pull-to-refresh list, ten per page.
 * onCreateView reads the token and uid from the "isloading" preferences and the id argument, then
 * findId builds the list and registers the handlers. Refresh resets the page to 1 and load-more
 * raises it, and both go through CustomerOrder. That method sends the request and, on the UI
 * thread, appends the returned orders to Data or shows the server's message. Data and currentPage
 * are shared by the handlers and the callbacks, and the callbacks read currentPage when they run,
 * not when the request left.
 */
package com.zalvorix.earlysummer.ui.order_kf;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_kehu;
import com.zalvorix.earlysummer.bean.MyCustomOrderBean;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class fragment_kehu_dfk extends Fragment {
    private RecyclerView recy_all;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as "page"; it starts at 1, is reset to 1 by refresh, goes up on load-more, and goes
     * down after a failed request while above 1.
     */
    private int currentPage = 1;
    private Adapte_kehu adapteKehu;
    /**
     * Given to the adapter in findId; every change to it here is followed by notifyDataSetChanged.
     */
    private List<MyCustomOrderBean.DataBean> Data = new ArrayList<>();
    private LinearLayout linner_no;
    private TextView tv_no, tv_ddl;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreateView and included in every request map.
     */
    private String token, uid, id;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the layout params on the layout's root are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_kehu_all, null, false);
        // Missing keys yield empty strings, which are sent unchanged.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // Needs a non-null arguments Bundle; if it lacks "id", null is stored and later put into
        // the request.
        id = getArguments().getString("id");
        // Called once the credentials and id are set, since the refresh it starts sends a request
        // that uses them.
        findId(view);
        return view;
    }

    private void findId(View view) {
        tv_ddl = view.findViewById(R.id.tv_ddl);
        linner_no = view.findViewById(R.id.linner_no);
        tv_no = view.findViewById(R.id.tv_no);
        tv_no.setText("暂无订单");
        recy_all = view.findViewById(R.id.recy_all);
        adapteKehu = new Adapte_kehu(getContext(), Data);
        // A single vertical span makes the grid behave as a plain one-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapteKehu);
        recy_all.setNestedScrollingEnabled(false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Starts a refresh when the view is built; the onRefresh handler set right after this
        // sends the first request.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Emptying first stops a refresh from adding page 1 after the pages already
                // listed.
                Data.clear();
                adapteKehu.notifyDataSetChanged();
                currentPage = 1;
                CustomerOrder();
                // The header closes on a fixed 2000 ms delay, not when the reply comes in; the
                // callbacks never close it.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The counter is advanced first and stepped back when the request fails.
                currentPage++;
                CustomerOrder();
                // The footer likewise closes after 2000 ms, independent of the request.
                refreshlayout.finishLoadMore(2000);
            }
        });
        tv_no.setText("暂无订单");
    }


    /**
     * Puts the stored uid, token, id and the current page into a map, requests 10 orders with
     * status 0, and moves each callback's UI work onto runOnUiThread.
     */
    private void CustomerOrder() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("id", id);
        map.put("page", currentPage);
        map.put("number", 10);
        map.put("status", 0);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/UserCustomer/myCustomerOrder", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Without an activity the failure is ignored, and currentPage keeps its advanced
                // value.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps the page back, so the next one asks again.
                        if (currentPage > 1) {
                            // Page 1 is never lowered, so a failed first load stays at 1 rather
                            // than 0.
                            currentPage--;
                        }
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The whole reply is logged before parsing.
                LogUtil.e("AAA", "商品====" + response);
                // Replies that arrive once the fragment is detached or the activity is finishing
                // are discarded, leaving Data and the views untouched.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonobj = new JSONObject(response);
                                // msg is read ahead of the code check, so a reply missing "msg"
                                // throws JSONException and nothing is shown.
                                String msg = jsonobj.getString("msg");
                                // The code is a string: "1" means success, "2" or "3" go to
                                // App.Loging_Fail with msg, and any other value shows msg as a
                                // warning.
                                if (jsonobj.getString("code").equals("1")) {
                                    MyCustomOrderBean customOrderBean = new Gson().fromJson(response, MyCustomOrderBean.class);
                                    // On page 1, linner_no appears only for an empty result and
                                    // tv_ddl is hidden; on later pages an empty result reveals
                                    // tv_ddl. E.g. a refresh with 0 orders shows linner_no, while
                                    // a load-more to page 3 with 0 orders shows tv_ddl.
                                    if (currentPage == 1) {
                                        if (customOrderBean.getData().size() == 0) {
                                            linner_no.setVisibility(View.VISIBLE);
                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    } else {
                                        if (customOrderBean.getData().size() == 0) {
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // New orders are appended; only the refresh handler empties
                                    // the list.
                                    Data.addAll(customOrderBean.getData());
                                    adapteKehu.notifyDataSetChanged();
                                } else if (jsonobj.getString("code").equals("2") || jsonobj.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, getActivity());
                                } else {
                                    IOSToast.showWarn(getActivity(), msg);
                                }
                            } catch (JSONException e) {
                                // A malformed reply is just printed, and currentPage is not
                                // stepped back.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
