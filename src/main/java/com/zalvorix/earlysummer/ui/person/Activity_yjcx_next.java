/*
 * Shows the user's gift detail rows from the server in a single-column RecyclerView. onCreate
 * reads token and uid from the "isloading" preferences, findId binds the adapter to the Data list,
 * and DetailAll requests the rows once. On a code 1 reply, Gson maps the whole response into
 * YjcxBean, its rows are added to Data and the adapter is notified. Codes 2 and 3 go to
 * App.Loging_Fail, and other codes show the server message as a warning.
 */
package com.zalvorix.earlysummer.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_Yjcx_next;
import com.zalvorix.earlysummer.bean.YjcxBean;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_yjcx_next extends AppCompatActivity {

    private Toolbar toolbar;

    private LinearLayout relat_back;
    private RecyclerView recy_all;

    /**
     * The adapter is built on this same list instance, so rows added here appear after
     * notifyDataSetChanged. Assigning a new list to the field would leave the adapter showing the
     * old one.
     */
    private List<YjcxBean.DataBean> Data = new ArrayList<>();

    private Adapte_Yjcx_next yjcxAdapter;

    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_yjcx_next);

        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);// 创建一个SharedPreferences对象

        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");

        findId();
        btn();
        // findId must run first so the adapter exists when the reply calls notifyDataSetChanged.
        DetailAll();
    }

    private void findId() {

        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);    //沉浸式状态栏

        recy_all = findViewById(R.id.recy_all);
        relat_back = findViewById(R.id.relat_back);

        //实例化adapter
        yjcxAdapter = new Adapte_Yjcx_next(this, Data);
        // A span count of one makes the grid lay out rows as a plain single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recy_all.setLayoutManager(gridLayoutManager);    //给recy设置一个manager
        recy_all.setAdapter(yjcxAdapter);   //给recy加载一个适配器
        // The list does not take part in nested scrolling with a scrolling parent.
        recy_all.setNestedScrollingEnabled(false);

    }

    private void btn() {

        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });



    }
    private void DetailAll() {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);

        // Only token and uid are sent, with no paging or range, so one reply carries all rows
        // shown.
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/giftDetailed", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // A network failure only shows a toast; Data and the list stay as they were.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_yjcx_next.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);

                // A reply that arrives after the screen starts finishing is dropped without
                // touching the views.
                if (Activity_yjcx_next.this != null && !Activity_yjcx_next.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonO = new JSONObject(response);
                                // A missing msg or code makes getString throw. The catch below
                                // handles it, and no rows are added.
                                String msg = jsonO.getString("msg");
                                if (jsonO.getString("code").equals("1")) {
                                    // Gson reports mapping failures with its own unchecked
                                    // JsonParseException, caught below with JSONException.
                                    YjcxBean yjcxBean = new Gson().fromJson(response, YjcxBean.class);

                                    // Rows are appended to whatever the list already holds, so
                                    // calling this again would show them twice. A null data adds
                                    // nothing.
                                    if (yjcxBean.getData() != null) {
                                        Data.addAll(yjcxBean.getData());
                                    }
                                    yjcxAdapter.notifyDataSetChanged();

                                } else if (jsonO.getString("code").equals("2") || jsonO.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_yjcx_next.this);
                                } else {
                                    IOSToast.showWarn(Activity_yjcx_next.this, msg);
                                }

                            } catch (JSONException | JsonParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        });
    }



}
