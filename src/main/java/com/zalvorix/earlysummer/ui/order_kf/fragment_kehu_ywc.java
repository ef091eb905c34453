/*
 * Shows a paged list of one customer's orders with status 3, with pull-to-refresh and load-more.
 * Both gestures route through CustomerOrder, which posts the current page number and reads the
 * JSON reply on the UI thread. The listeners and the reply handler share the page counter and the
 * Data list that backs the adapter. A refresh must reset the page to 1 before it requests, so the
 * reply is treated as a first page. A load-more advances the page first, and a reply then appends
 * to the list.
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
import androidx.fragment.app.FragmentActivity;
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

/**
 * The refresh listener, the load-more listener and the reply callback all mutate currentPage and
 * Data, and each mutation is made on the UI thread.
 */
public class fragment_kehu_ywc extends Fragment {

    /**
     * Both values are read once, when the view is created, from the "isloading" preferences; each
     * is an empty string if absent. Both are sent with every request.
     */
    private String token,uid;
    private SharedPreferences sharedPreferences;
    private RecyclerView recy_all;
    private String id;

    private Adapte_kehu adapteKehu;

    private TextView tv_ddl;
    private LinearLayout linner_no;
    private TextView tv_no;
    private SmartRefreshLayout refreshLayout;



    //当前页码
    private int currentPage = 1;


    /**
     * The only list the adapter is built over. A refresh clears it and a good reply appends to it.
     * It is never reassigned, so notifyDataSetChanged always refers to the rows on screen.
     */
    private List<MyCustomOrderBean.DataBean> Data= new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_kehu_all, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // Precondition: the fragment must be created with arguments, or getArguments() returns
        // null and this line throws.
        id = getArguments().getString("id");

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

        final StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(manager);
        recy_all.setAdapter(adapteKehu);
        recy_all.setNestedScrollingEnabled(false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Nothing else issues the first request, so the initial page depends on this auto refresh
        // reaching the refresh listener set just below.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Rows are cleared and the adapter notified before the request, so stale orders
                // vanish at once. Resetting currentPage to 1 makes the reply take the first-page
                // branch.
                Data.clear();
                adapteKehu.notifyDataSetChanged();
                currentPage = 1;
                CustomerOrder();

                // The header closes 2000 ms later whether or not the reply has arrived.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page advances before the request and is rolled back on failure, not on an
                // empty page.
                currentPage++;
                // Example: after page 2 is shown, currentPage becomes 3 and page 3 is requested.
                // On a network failure it drops back to 2.
                CustomerOrder();

                refreshLayout.finishLoadMore(2000);
            }
        });

        tv_no.setText("暂无订单");


    }


    /**
     * Sends the page number as it is at call time, 10 rows per page and status 3. The reply is
     * parsed on the UI thread.
     */
    private void CustomerOrder() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("id", id);
        map.put("page", currentPage);
        map.put("number", 10);
        map.put("status", 3);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/UserCustomer/myCustomerOrder", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {

                // Only a detached fragment is checked here. A finishing activity still gets the
                // rollback and the toast.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A failed load-more steps the page back, so the next one asks again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        IOSToast.showFail(activity, "网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // When the fragment is detached or the activity is finishing, the reply is
                // dropped. Data stays as it was, and the page counter keeps its advanced value.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {


                            try {
                                // msg is read before code. A reply without "msg" throws into the
                                // catch below, even with code 1. org.json's getString also accepts
                                // a numeric code, so 1 and "1" both match.
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {

                                    MyCustomOrderBean bean = new Gson().fromJson(response, MyCustomOrderBean.class);


                                    /**
                                     *判断是不是第一页
                                     */
                                    if (currentPage == 1) {

                                        /**
                                         * 判断没数据展示没有消息的空白
                                         */
                                        if (bean.getData().size() == 0) {
                                            // An empty first page shows the placeholder layout,
                                            // whose text was set to "暂无订单".
                                            linner_no.setVisibility(View.VISIBLE);

                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        /**
                                         * 判断如果是第一页 default就隐藏
                                         */
                                        tv_ddl.setVisibility(View.GONE);
                                    } else {
                                        // An empty later page only reveals tv_ddl. Example: if
                                        // page 3 comes back empty, currentPage stays 3 and the
                                        // next load-more requests page 4.
                                        if (bean.getData().size() == 0) {
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Appended on every page. On page 1 the list is already empty
                                    // from the refresh, so this fills it.
                                    Data.addAll(bean.getData());
                                    adapteKehu.notifyDataSetChanged();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    // Codes 2 and 3 hand the server message to App.Loging_Fail
                                    // with the activity. Any other code, besides 1, shows msg as a
                                    // warning toast.
                                    App.Loging_Fail(msg, getActivity());
                                } else {
                                    IOSToast.showWarn(getActivity(), msg);
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only printed. No toast appears and the page
                                // counter is not rolled back.
                                e.printStackTrace();
                            }

                        }

                    });
                }
            }
        });
    }


}
