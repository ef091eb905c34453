/*
 * Loads orders with status 1 from the order endpoint into a pull-to-refresh list, ten per page.
 * onCreateView reads the token and uid from the "isloading" preferences and the id argument, then
 * findId builds the list and registers the refresh and load-more handlers. Refresh resets to page
 * 1 and load-more advances the page, and both call CustomerOrder. CustomerOrder sends the request
 * and, on the UI thread, appends the decoded orders to Data or reports the server's message.
 * currentPage and Data are shared by the handlers and the callbacks, which read currentPage when
 * they run, not when the request was sent.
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

public class fragment_kehu_dfh extends Fragment {
    private RecyclerView recy_all;
    private SmartRefreshLayout refreshLayout;
    /**
     * Sent as "page"; it starts at 1, refresh resets it to 1, load-more raises it, and a failed
     * request lowers it while it is above 1.
     */
    private int currentPage = 1;
    private Adapte_kehu adapteKehu;
    /**
     * Passed to the adapter in findId; each change made to it here is followed by
     * notifyDataSetChanged.
     */
    private List<MyCustomOrderBean.DataBean> Data = new ArrayList<>();
    private LinearLayout linner_no;
    private TextView tv_no, tv_ddl;
    private SharedPreferences sharedPreferences;
    /**
     * All three are read once in onCreateView and put into every request map.
     */
    private String token, uid, id;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params on the layout's root are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_kehu_all, null, false);
        // Missing keys give empty strings, which are sent as they are.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // The fragment must be created with an arguments Bundle; a Bundle without "id" yields
        // null, which then goes into the request map.
        id = getArguments().getString("id");
        // Runs after the fields above are set, because the refresh it starts leads to a request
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
        // One span in vertical orientation lays the items out as a single column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapteKehu);
        recy_all.setNestedScrollingEnabled(false);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Starts a refresh as soon as the view is built; the first page is requested by the
        // onRefresh handler registered just below.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clearing before the request keeps a refresh from stacking page 1 on top of pages
                // already shown.
                Data.clear();
                adapteKehu.notifyDataSetChanged();
                currentPage = 1;
                CustomerOrder();
                // The header closes after 2000 ms whatever the request's outcome, since neither
                // callback closes it.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page advances before the request and is rolled back if the request
                // fails.
                currentPage++;
                CustomerOrder();
                // As with refresh, the footer closes on a fixed 2000 ms timer rather than when the
                // reply arrives.
                refreshlayout.finishLoadMore(2000);
            }
        });
        tv_no.setText("暂无订单");
    }

    /**
     * Builds the request from the stored uid, token, id and the current page, asks for 10 orders
     * with status 1, and runs each callback's UI work through runOnUiThread.
     */
    private void CustomerOrder() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("id", id);
        map.put("page", currentPage);
        map.put("number", 10);
        map.put("status", 1);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/UserCustomer/myCustomerOrder", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A detached fragment has no activity, so the failure is dropped and currentPage
                // is not stepped back in that case.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps the page back, so the next one asks again.
                        if (currentPage > 1) {
                            // The guard keeps a failed first load at page 1 instead of 0.
                            currentPage--;
                        }
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The raw reply is logged before any parsing.
                LogUtil.e("AAA", "商品====" + response);
                // A reply that arrives after the fragment is detached or while the activity is
                // finishing is ignored, so Data and the views stay as they were.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonobj = new JSONObject(response);
                                // msg is read before the code is checked, so a reply without "msg"
                                // throws JSONException and nothing is shown.
                                String msg = jsonobj.getString("msg");
                                // code is compared as a string: "1" is success, "2" or "3" are
                                // passed to App.Loging_Fail with msg, and any other value shows
                                // msg as a warning.
                                if (jsonobj.getString("code").equals("1")) {
                                    MyCustomOrderBean customOrderBean = new Gson().fromJson(response, MyCustomOrderBean.class);
                                    // On page 1, linner_no shows only if no orders came back and
                                    // tv_ddl is hidden; on a later page an empty result shows
                                    // tv_ddl. For example, a refresh returning 0 orders shows
                                    // linner_no, and a load-more to page 4 returning 0 shows
                                    // tv_ddl.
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
                                    // Orders are always appended; emptying the list is left to the
                                    // refresh handler.
                                    Data.addAll(customOrderBean.getData());
                                    adapteKehu.notifyDataSetChanged();
                                } else if (jsonobj.getString("code").equals("2") || jsonobj.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, getActivity());
                                } else {
                                    IOSToast.showWarn(getActivity(), msg);
                                }
                            } catch (JSONException e) {
                                // A malformed reply is only printed, and the page counter keeps
                                // its advanced value.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
