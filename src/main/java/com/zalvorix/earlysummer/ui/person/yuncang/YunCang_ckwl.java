/*
 * Shows the tracking of one order. On creation it posts the order id with uid and token, then
 * fills a horizontal strip with the goods' picture URLs and a vertical list with the tracking
 * entries, both from the same response. Both lists are shared with their adapters, so appending
 * and notifying redraws them. The empty notice tv_no appears when there are no entries, or when
 * the server answers with a code other than "1", "2" or "3".
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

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
import com.zalvorix.earlysummer.adapter.Adapte_Image_ckwl;
import com.zalvorix.earlysummer.adapter.KuaidiAdapter;
import com.zalvorix.earlysummer.bean.KuaiDiBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看物流: the parcel of one order (int extra order_id), its goods' pictures and its tracking entries.
 */
public class YunCang_ckwl extends BaseActivity {
    private String token, uid;
    private int order_id;
    private RecyclerView recy_img, recy_all;
    private TextView tv_title, tv_no;
    /**
     * Picture URLs from goods_pic; the same list object backs adapteImage.
     */
    private List<String> Images = new ArrayList<>();
    /**
     * Tracking entries; the same list object backs kuaidiAdapter.
     */
    private List<KuaiDiBean.DataBeanX.DataBean> Data = new ArrayList<>();
    private Adapte_Image_ckwl adapteImage;
    private KuaidiAdapter kuaidiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckwl);
        SharedPreferences sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // Bundle.getInt yields 0 when order_id is missing, and 0 is then posted as the order id.
        order_id = getIntent().getExtras().getInt("order_id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("查看物流");
        tv_no = findViewById(R.id.tv_no);
        RelativeLayout relat_back = findViewById(R.id.relat_back);
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recy_img = findViewById(R.id.recy_img);
        adapteImage = new Adapte_Image_ckwl(this, Images);
        // A single-row horizontal staggered grid, so the pictures scroll sideways in one strip.
        recy_img.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        recy_img.setAdapter(adapteImage);
        recy_all = findViewById(R.id.recy_all);
        kuaidiAdapter = new KuaidiAdapter(this, Data);
        recy_all.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        recy_all.setAdapter(kuaidiAdapter);
        recy_all.setNestedScrollingEnabled(false);
        // The only load; the lists are filled once and not reloaded while the screen is open.
        logistics();
    }

    private void logistics() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id", order_id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/logistics", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(YunCang_ckwl.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "物流====" + response);
                // Responses that arrive while the screen is finishing are ignored, so no view is
                // touched on a closing activity.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    KuaiDiBean kuaiDiBean = new Gson().fromJson(response, KuaiDiBean.class);
                                    // Pictures and entries both come from the response's data
                                    // object: goods_pic for the strip and the nested data array
                                    // for the list.
                                    Images.addAll(kuaiDiBean.getData().getGoods_pic());
                                    Data.addAll(kuaiDiBean.getData().getData());
                                    adapteImage.notifyDataSetChanged();
                                    kuaidiAdapter.notifyDataSetChanged();
                                    // The notice depends only on the entries; a response with
                                    // pictures and zero entries still shows it.
                                    tv_no.setVisibility(Data.size() == 0 ? View.VISIBLE : View.GONE);
                                } else if (code.equals("2") || code.equals("3")) {
                                    // Codes "2" and "3" go to App.Loging_Fail and leave tv_no as
                                    // it was.
                                    App.Loging_Fail(msg, YunCang_ckwl.this);
                                } else {
                                    // Any other code shows the notice and the server's message as
                                    // a warning.
                                    tv_no.setVisibility(View.VISIBLE);
                                    IOSToast.showWarn(YunCang_ckwl.this, msg);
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
}
