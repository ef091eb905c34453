/*
 * Shows the detail screen for one order and lets the user act on it. onCreate reads the saved uid
 * and token and the order id and status passed by the launching screen, then findId binds the
 * views. findId also picks which panel and click handlers to show for that status and sets the
 * pull-to-refresh listener, which clears the goods list and calls orderDateils. Each action
 * (confirm receipt, or change address after the picker returns through onActivityResult) goes
 * through Dialog and then orderOperation. After a successful action, orderOperation triggers a
 * refresh, sends a local "Order_Sx" broadcast and, for confirm receipt, closes the screen.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_kehu_xq;
import com.zalvorix.earlysummer.bean.KuHuXqBean;
import com.zalvorix.earlysummer.ui.person.MyDeliveryAddressActivity;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.CopyButtonLibrary;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Mj_Xq extends BaseActivity {
    /**
     * Read once in onCreate from the "isloading" preferences, defaulting to an empty string when
     * absent; both are sent with every request this screen makes.
     */
    private SharedPreferences sharedPreferences;
    private String token, uid;

    private RecyclerView recy_all;
    /**
     * The goods list is shared with the adapter built in orderDateils, so the refresh listener
     * must clear it before each reload or a successful response would append a second copy of the
     * goods.
     */
    private List<KuHuXqBean.DataBean.GoodsBean> Data = new ArrayList<>();
    /**
     * Passed in by the launching screen; sent with both requests and forwarded to the logistics
     * screen.
     */
    private int order_id;
    /**
     * Holds the address id returned by the address picker; the id is also handed directly to
     * Dialog as an argument.
     */
    private String address_id;
    private Adapte_kehu_xq adapteKehu;
    private TextView tv_ckwl, tv_dfh_xgdz, tv_price, tv_kd,
            details_address_name,
            details_address_phone,
            details_address, tv_dd, tv_ddbh, tv_fz, tv_cjsj, tv_thsj, tv_fhsj, ckwl_wc, tv_qrsh, tv_title;
    private SmartRefreshLayout refreshLayout;

    /**
     * Taken from the launching intent and never updated from the server: 1 shows the
     * change-address panel, 2 shows logistics and confirm receipt, 3 shows logistics only, and any
     * other value only hides the shipping-time row.
     */
    private int Status;
    private LinearLayout relat_back;
    private RelativeLayout rela_address, relat_xgdz, relat_dsh, relat_ywc;


    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mj_xq);

        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a missing "Status" falls into the final
        // else branch of findId.
        order_id = bundle.getInt("order_id");
        Status = bundle.getInt("Status");

        // findId must run before btn because btn attaches the back handler to relat_back, which
        // findId looks up.
        findId();
        btn();
    }

    private void findId() {
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_ckwl = findViewById(R.id.tv_ckwl);
        tv_dfh_xgdz = findViewById(R.id.tv_dfh_xgdz);
        rela_address = findViewById(R.id.rela_address);
        tv_price = findViewById(R.id.tv_price);
        tv_kd = findViewById(R.id.tv_kd);
        details_address_name = findViewById(R.id.details_address_name);
        details_address_phone = findViewById(R.id.details_address_phone);
        details_address = findViewById(R.id.details_address);
        tv_dd = findViewById(R.id.tv_dd);
        tv_ddbh = findViewById(R.id.tv_ddbh);
        tv_fz = findViewById(R.id.tv_fz);
        tv_cjsj = findViewById(R.id.tv_cjsj);
        tv_thsj = findViewById(R.id.tv_thsj);
        tv_fhsj = findViewById(R.id.tv_fhsj);
        recy_all = findViewById(R.id.recy_all);
        relat_ywc = findViewById(R.id.relat_ywc);
        relat_dsh = findViewById(R.id.relat_dsh);
        relat_xgdz = findViewById(R.id.relat_xgdz);
        ckwl_wc = findViewById(R.id.ckwl_wc);
        tv_qrsh = findViewById(R.id.tv_qrsh);

        tv_title = findViewById(R.id.tv_title);
        relat_back = findViewById(R.id.relat_back);
        tv_title.setText("订单详情");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);

        refreshLayout = findViewById(R.id.refreshLayout);
        // The first load of the order comes through this automatic refresh, which ends up in the
        // refresh listener below and calls orderDateils.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing here makes the list match only the latest server reply; if that reply
                // fails or has a code other than "1", the list stays empty.
                Data.clear();
                orderDateils();
                // The header is closed after a fixed 2000 ms delay whether or not the request has
                // answered yet.
                refreshLayout.finishRefresh(2000);
            }
        });

        // The status chooses the panel, so only the handlers for that panel are registered; views
        // in hidden panels get no listeners.
        if (Status == 1) {
            relat_xgdz.setVisibility(View.VISIBLE);
            relat_dsh.setVisibility(View.GONE);
            relat_ywc.setVisibility(View.GONE);

            // The address row and the change-address button both open the address picker with Type
            // "Detail"; the chosen id returns through onActivityResult under REQUEST_CODE_XQ.
            rela_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Mj_Xq.this, MyDeliveryAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", "Detail");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_XQ);
                }

            });
            tv_dfh_xgdz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Mj_Xq.this, MyDeliveryAddressActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", "Detail");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_XQ);
                }
            });
            tv_fhsj.setVisibility(View.GONE);

        } else if (Status == 2) {
            tv_fhsj.setVisibility(View.VISIBLE);
            relat_xgdz.setVisibility(View.GONE);
            relat_dsh.setVisibility(View.VISIBLE);
            relat_ywc.setVisibility(View.GONE);

            tv_ckwl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The logistics screen needs the order id to know which shipment to show.
                    Intent intent = new Intent(Activity_Mj_Xq.this, YunCang_ckwl.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("order_id", order_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            tv_qrsh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 5 means confirm receipt in orderOperation; the address id is empty
                    // because only the change-address action sends one.
                    Dialog("确定收到货物吗？", 5, "");
                }
            });

        } else if (Status == 3) {
            tv_fhsj.setVisibility(View.GONE);
            relat_xgdz.setVisibility(View.GONE);
            relat_dsh.setVisibility(View.GONE);
            relat_ywc.setVisibility(View.VISIBLE);

            ckwl_wc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Activity_Mj_Xq.this, YunCang_ckwl.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("order_id", order_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            tv_fhsj.setVisibility(View.GONE);
        }
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts uid, token and order_id. On code "1" it fills the views and the list. On code "2" or
     * "3" it hands msg to App.Loging_Fail, and any other code shows msg as a warning. A reply that
     * is not valid JSON is only printed.
     */
    private void orderDateils() {
        HashMap params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id", order_id);
        LogUtil.e("AAA", "order_id==" + order_id);

        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/orderDateils", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // The toast is posted through runOnUiThread so it runs on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        IOSToast.showFail(Activity_Mj_Xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // UI updates are skipped once the activity is finishing, so a late reply does not
                // touch views that are closing.
                if (Activity_Mj_Xq.this != null && !Activity_Mj_Xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getString throws JSONException when "msg" or "code" is missing,
                                // so such a reply ends in the catch block and nothing changes on
                                // screen.
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    // The same response text is parsed a second time with Gson to
                                    // read the typed order data.
                                    KuHuXqBean kuHuXqBean = new Gson().fromJson(response, KuHuXqBean.class);
                                    Data.addAll(kuHuXqBean.getData().getGoods());
                                    // tv_ddbh and tv_dd both show the order number with the same
                                    // prefix; tv_ddbh is the view that the copy button below
                                    // reads.
                                    tv_ddbh.setText("订单编号：" +  kuHuXqBean.getData().getOrder_sn());
                                    tv_cjsj.setText("创建时间：" + kuHuXqBean.getData().getAdd_time());
                                    tv_fhsj.setText("发货时间：" + kuHuXqBean.getData().getShipping_time());
                                    tv_dd.setText("订单编号：" +  kuHuXqBean.getData().getOrder_sn());
                                    tv_thsj.setText("提货时间：" + kuHuXqBean.getData().getPay_time());

                                    details_address_name.setText(kuHuXqBean.getData().getConsignee_name());
                                    details_address_phone.setText(kuHuXqBean.getData().getConsignee_phone());
                                    // The address is the plain concatenation of province, city,
                                    // area and street with no separators; for example "A", "B",
                                    // "C" and "D" give "ABCD".
                                    details_address.setText(kuHuXqBean.getData().getPro_name() + kuHuXqBean.getData().getCity_name() + kuHuXqBean.getData().getArea_name() + kuHuXqBean.getData().getAddress());

                                    tv_kd.setText("快递：¥" + kuHuXqBean.getData().getFreight());
                                    tv_price.setText("¥" + kuHuXqBean.getData().getOrder_price());


                                    // A new adapter is built on each successful load. It receives
                                    // the status from the server rather than the Status extra, so
                                    // the goods rows follow the order's current state.
                                    adapteKehu = new Adapte_kehu_xq(Activity_Mj_Xq.this, Data, kuHuXqBean.getData().getStatus());
                                    // A staggered grid with one span lays the goods out as a
                                    // single vertical column; nested scrolling is turned off for
                                    // this list.
                                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                                            StaggeredGridLayoutManager.VERTICAL);
                                    recy_all.setLayoutManager(layoutManager);
                                    recy_all.setAdapter(adapteKehu);
                                    recy_all.setNestedScrollingEnabled(false);
                                    adapteKehu.notifyDataSetChanged();

                                    // The copy handler is attached only after a successful load,
                                    // so tapping the button before then does nothing.
                                    tv_fz.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new CopyButtonLibrary(getApplicationContext(), tv_ddbh).init();
                                        }
                                    });

                                } else if (code.equals("2") || code.equals("3")) {
                                    App.Loging_Fail(msg, Activity_Mj_Xq.this);
                                } else {
                                    IOSToast.showWarn(Activity_Mj_Xq.this, msg);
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

    /**
     * Builds a custom dialog from dialog_tcdl with the given title. Cancel only dismisses it.
     * Confirm starts orderOperation with the given type and address id and then dismisses at once;
     * the server reply arrives later and is handled in orderOperation.
     */
    private void Dialog(String Title, final int Type, final String address_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View v = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(v);
        builder.setCancelable(true);
        final RelativeLayout btn_qx = v.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = v.findViewById(R.id.btn_sure);
        TextView tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(Title);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderOperation(Type, address_id);
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Posts uid, token, order_id, the action type and the address id. The types used on this
     * screen are 3 (change address, with the picked id) and 5 (confirm receipt, with an empty id).
     * Codes are handled as in orderDateils.
     */
    private void orderOperation(final int Type, final String address_id) {
        HashMap params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id", order_id);
        params.put("type", Type);
        params.put("address_id", address_id);//仅修改地址时有值，其余操作传空串

        LogUtil.e("AAA", "order_id==" + order_id + ", type==" + Type + ", address_id==" + address_id);

        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/orderOperation", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        IOSToast.showFail(Activity_Mj_Xq.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "操作订单====" + response);
                if (Activity_Mj_Xq.this != null && !Activity_Mj_Xq.this.isFinishing()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                if (code.equals("1")) {
                                    IOSToast.showSucceed(Activity_Mj_Xq.this, msg);
                                    // Reloading through autoRefresh goes through the refresh
                                    // listener, so the list is cleared and the changed order, for
                                    // example the new address after type 3, is fetched again.
                                    refreshLayout.autoRefresh();
                                    // A local broadcast with action "Order_Sx" and "Sucsse" set to
                                    // "yes" reaches only receivers registered with
                                    // LocalBroadcastManager in this app process.
                                    Intent localIntent = new Intent("Order_Sx");
                                    localIntent.putExtra("Sucsse", "yes");
                                    LocalBroadcastManager.getInstance(Activity_Mj_Xq.this).sendBroadcast(localIntent);
                                    // Only confirm receipt closes the screen; after an address
                                    // change the user stays and sees the reloaded details.
                                    if (Type == 5) {
                                        finish();
                                    }
                                } else if (code.equals("2") || code.equals("3")) {
                                    App.Loging_Fail(msg, Activity_Mj_Xq.this);
                                } else {
                                    IOSToast.showWarn(Activity_Mj_Xq.this, msg);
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


    /**
     * Request code 13 marks results coming back from the address picker started in findId.
     */
    public final static int  REQUEST_CODE_XQ = 13; // 设置请求代码,用于区分请求来源

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored, so no dialog
        // appears.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_XQ:
                    // 根据上面发送过去的请求码来区分
                    LogUtil.e("AAA", "data.getExtras().getString(\"second\") " + data.getExtras().getString("address_id"));
                    // The picked id is kept in the field and passed into the type-3 confirmation
                    // dialog, so the address changes only after the user confirms.
                    address_id = data.getExtras().getString("address_id"); // 得到新Activity 关闭后返回的数据
                    Dialog("确定修改地址吗？", 3, address_id);
                    break;
            }
        }

    }
}
