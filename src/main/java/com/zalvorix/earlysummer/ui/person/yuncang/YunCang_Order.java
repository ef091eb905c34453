/*
 * Shows the warehouse goods the user picked for take-out and passes them on to the
 * order-confirmation screen. On creation it posts the goods_info JSON unchanged with uid and
 * token, fills the list from the response's goods, and sums their goods_number into the item
 * count. The submit button rebuilds the same selection from goods_info as two comma-joined
 * strings, ids and quantities in matching order. It then starts Detail_Order_YunCang with them and
 * leaves this screen open beneath it.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Order_detail_YunCang;
import com.zalvorix.earlysummer.bean.YunCangOrderBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云仓提货: the goods chosen in the cloud warehouse (extra goods_info, a JSON array of {id, goods_number});
 * submitting goes on to Detail_Order_YunCang, which confirms the take-out order and pays its freight.
 */
public class YunCang_Order extends BaseActivity {
    /**
     * goods_info is the raw JSON array from the launching extras. The server request and submit
     * both read it, so both describe the same selection.
     */
    private String token, uid, goods_info;
    /**
     * The adapter holds this same list, so appending to it and notifying redraws the rows.
     */
    private List<YunCangOrderBean.DataBean.GoodsBean> Data = new ArrayList<>();
    private Order_detail_YunCang adapter;
    private TextView tv_title, tv_xiaoji, tv_tjdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuncang_order);
        SharedPreferences sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // getExtras() returns null when the intent carries no extras, so the launcher must always
        // supply goods_info.
        goods_info = getIntent().getExtras().getString("goods_info");
        Toolbar toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("提货");
        tv_xiaoji = findViewById(R.id.tv_xiaoji);
        tv_tjdd = findViewById(R.id.tv_tjdd);
        RelativeLayout relat_back = findViewById(R.id.relat_back);
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recy_order = findViewById(R.id.recy_order);
        adapter = new Order_detail_YunCang(this, Data);
        recy_order.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_order.setAdapter(adapter);
        tv_tjdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Called once per screen, so Data holds the goods of a single response.
        warehouseGoods();
    }

    private void warehouseGoods() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("goods_info", goods_info);
        // The response's data.goods array fills the list. Codes "2" and "3" go to App.Loging_Fail,
        // and any other code is shown as a warning.
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/warehouseGoods", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(YunCang_Order.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "提货商品====" + response);
                // A response that arrives after the screen started finishing is dropped, so its
                // views are not updated.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    YunCangOrderBean bean = new Gson().fromJson(response, YunCangOrderBean.class);
                                    Data.addAll(bean.getData().getGoods());
                                    adapter.notifyDataSetChanged();
                                    // The count adds quantities, not rows: goods with quantities 2
                                    // and 3 show "共5件商品".
                                    int number = 0;
                                    for (YunCangOrderBean.DataBean.GoodsBean goods : Data) {
                                        number += goods.getGoods_number();
                                    }
                                    tv_xiaoji.setText("共" + number + "件商品");
                                } else if (code.equals("2") || code.equals("3")) {
                                    App.Loging_Fail(msg, YunCang_Order.this);
                                } else {
                                    IOSToast.showWarn(YunCang_Order.this, msg);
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

    /** Detail_Order_YunCang takes Detail_Order's extras: order_type "5" is a take-out, ids the rows. */
    private void submit() {
        StringBuilder ids = new StringBuilder(), numbers = new StringBuilder();
        try {
            // For [{"id":"7","goods_number":"2"},{"id":"9","goods_number":"1"}], ids becomes "7,9"
            // and numbers "2,1". The comma goes before every element except the first.
            JSONArray chosen = new JSONArray(goods_info);
            for (int i = 0; i < chosen.length(); i++) {
                ids.append(i == 0 ? "" : ",").append(chosen.getJSONObject(i).getString("id"));
                numbers.append(i == 0 ? "" : ",").append(chosen.getJSONObject(i).getString("goods_number"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, Detail_Order_YunCang.class);
        Bundle bundle = new Bundle();
        bundle.putString("order_type", "5");
        bundle.putString("type", "1");
        bundle.putString("ids", ids.toString());
        bundle.putString("goods_compose", "");
        bundle.putString("goods_number", numbers.toString());
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
