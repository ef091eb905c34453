/*
 * Lists one customer's orders page by page. onCreateView reads the saved uid and token and the id
 * argument. findId binds an Adapte_kehu to the shared Data list and wires pull-to-refresh and
 * load-more to CustomerOrder. A refresh resets currentPage to 1 and empties Data, and a load-more
 * raises the page. CustomerOrder appends the parsed MyCustomOrderBean rows to Data on the UI
 * thread and switches the empty-state views by page.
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

public class fragment_kehu_all extends Fragment {
    private RecyclerView recy_all;
    private TextView tv_ddl;
    private Adapte_kehu adapteKehu;
    private TextView tv_no;
    private LinearLayout linner_no;
    /**
     * The page number sent to the server: 1 after a refresh, raised by each load-more, and stepped
     * back when a load fails.
     */
    private int currentPage = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared with the adapter built in findId, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<MyCustomOrderBean.DataBean> Data = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private String id;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kehu_all, null, false);
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // The id from the fragment arguments is sent with every page request.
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
        // The adapter is built once on Data, so later appends need only a notify.
        adapteKehu = new Adapte_kehu(getContext(), Data);
        StaggeredGridLayoutManager layoutmanager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(layoutmanager);
        recy_all.setAdapter(adapteKehu);
        recy_all.setNestedScrollingEnabled(false);

        refreshLayout = view.findViewById(R.id.refreshLayout);

        // CustomerOrder is called only from the two listeners below, so the first page comes from
        // this auto-refresh reaching the refresh listener.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Emptying and notifying before the request clears the list right away, not when
                // the reply comes.
                Data.clear();
                adapteKehu.notifyDataSetChanged();
                currentPage = 1;
                CustomerOrder();
                refreshlayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is raised before the request so that CustomerOrder sends the next page
                // number. finishLoadMore(2000) closes the footer after 2000 ms regardless of the
                // reply.
                currentPage++;
                CustomerOrder();
                refreshlayout.finishLoadMore(2000);
            }
        });

        tv_no.setText("暂无订单");
    }


    private void CustomerOrder() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("id", id);
        map.put("page", currentPage);
        // number is fixed at 10 and is sent with page on every call.
        map.put("number", 10);
        map.put("status", "");
        OkHttpUtils.sendRequest(" https://api.example/api.php/UserCustomer/myCustomerOrder", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {

                // the fragment may already be detached when the request fails
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more steps the page back, so the next one asks again.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // The reply is dropped when the fragment has no activity or its activity is
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(response);
                                String msg = object.getString("msg");
                                // Code "1" is success; "2" or "3" go to App.Loging_Fail, and other
                                // codes show msg as a warning.
                                if (object.getString("code").equals("1")) {
                                    MyCustomOrderBean myCustomOrderBean = new Gson().fromJson(response, MyCustomOrderBean.class);
                                    // On page 1, an empty reply shows linner_no, and tv_ddl is
                                    // hidden either way; on a later page, an empty reply shows
                                    // tv_ddl. For example, 10 orders on page 1 and then 0 on page
                                    // 2 keep the list as it is and reveal tv_ddl.
                                    if (currentPage == 1) {
                                        if (myCustomOrderBean.getData().size() == 0) {
                                            linner_no.setVisibility(View.VISIBLE);
                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    } else {
                                        if (myCustomOrderBean.getData().size() == 0) {
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // Rows are appended, so page 2 follows page 1 in the list
                                    // until a refresh clears Data.
                                    Data.addAll(myCustomOrderBean.getData());
                                    adapteKehu.notifyDataSetChanged();
                                } else {
                                    if (object.getString("code").equals("2") || object.getString("code").equals("3")) {
                                        App.Loging_Fail(msg, getActivity());
                                    } else {
                                        IOSToast.showWarn(getActivity(), msg);
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that isn't valid JSON is only logged, and currentPage
                                // keeps its raised value.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
}
