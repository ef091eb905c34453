/*
 * Shows the user's shopping cart as a paged list. The user can select rows, change quantities,
 * delete rows or go to checkout, and a running total of the selection is kept. ShopCard fetches
 * pages of five rows and appends them to shoppingCartBeanList, the same list the adapter renders;
 * pull-to-refresh clears it and starts again at page 1. The adapter calls back into checkGroup,
 * doIncrease, doDecrease, doChangeNum and childDelete, which update rows locally, recompute totals
 * through statistics and then post changes to the cart-operate endpoint. clickState switches the
 * bottom button between checkout and delete, and local broadcasts can trigger a refresh.
 */
package com.zalvorix.earlysummer.ui.home;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.ShoppingCartAdapter_Gwc;
import com.zalvorix.earlysummer.bean.ShoppingCartBean;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.Btn_Utils;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's two callback interfaces, so row-level checkbox, quantity and delete
 * events land here, where the shared list and the totals live.
 */
public class Activity_Gwc extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter_Gwc.CheckInterface, ShoppingCartAdapter_Gwc.ModifyCountInterface {
    private static final String TAG = "ShoppingCartActivity";
    private LocalBroadcastManager localBroadcastManager;
    Button btnBack;
    TextView  btnEdit;
    CheckBox ckAll;
    TextView tvShowPrice;
    TextView tvSettlement;
    ListView list_shopping_cart;
    private boolean flag = false;
    private ShoppingCartAdapter_Gwc shoppingCartAdapter;

    /**
     * The adapter gets this instance in initView. It is only changed in place (clear, addAll) and
     * never reassigned, so the adapter always sees the current rows.
     */
    private List<ShoppingCartBean.DataBean> shoppingCartBeanList = new ArrayList<>();//购物车商品列表
    private double totalPrice = 0.00;// 购买的商品总价
    /**
     * Counts selected rows, not units: two chosen rows with quantities 3 and 2 give 2.
     */
    private int totalCount = 0;// 购买的商品总数量
    /**
     * Read by statistics and by the bottom button to choose its label and its action.
     */
    private int clickState = 0;//0:表示当前是结算状态 1：表示编辑
    /**
     * Scratch lists for the checkout and delete actions; each action clears the lists it uses
     * before filling them, so ids from an earlier press never carry over.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list_cont = new ArrayList<>();
    private List<String> StringData = new ArrayList<>();
    private List<String> StringData_tow = new ArrayList<>();
    /**
     * Comma-joined cart row ids for the pending delete, kept in a field because the confirm
     * button's listener reads it after onClick has returned.
     */
    private String ids;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout shoping_no;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    /**
     * Sent as the page parameter with a page size of 5. Load-more increments it, and every refresh
     * or successful delete resets it to 1.
     */
    private int currentPage = 1;//当前加载全部数据的页数
    /**
     * Set from the server's other.rank on every page load; statistics treats 0 as the non-member
     * case.
     */
    private int rank = 0;//会员等级
    private RelativeLayout relat_back;
    private RelativeLayout relat_no_hy, relat_hy;
    private TextView tv_sc_number;
    private Toolbar toolbar;
    private TextView tv_show_price_tow;
    private TextView tv_hyyy, tv_bhyf;
    private String conten_num;
    private boolean mSelect;
    private TextView tv_ddl;


    /**
     * Reads the saved token and uid before building the UI, because every request on this screen
     * sends both. An empty token opens the login screen, but this activity is not finished, so
     * initView still runs and its first fetch goes out with the empty token.
     */
    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gwc);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        if (token.equals("")) {
            Intent intent = new Intent(Activity_Gwc.this, Loging_Mian.class);
            Bundle bundle = new Bundle();
            bundle.putString("msg", "");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        initView();
        registerReceiver();
    }

    /**
     * Binds the views and the adapter, then starts the first load. The adapter holds
     * shoppingCartBeanList itself, so later addAll or clear calls followed by notifyDataSetChanged
     * are enough to redraw it.
     */
    private void initView() {
        tv_bhyf = findViewById(R.id.tv_bhyf);
        tv_hyyy = findViewById(R.id.tv_hyyy);
        tv_ddl = findViewById(R.id.tv_ddl);
        relat_back = findViewById(R.id.relat_back);
        tv_show_price_tow = findViewById(R.id.tv_show_price_tow);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_sc_number = findViewById(R.id.tv_sc_number);
        relat_no_hy = findViewById(R.id.relat_no_hy);
        relat_hy = findViewById(R.id.relat_hy);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        shoping_no = findViewById(R.id.shoping_no);
        ckAll = findViewById(R.id.ck_all);
        tvShowPrice = findViewById(R.id.tv_show_price);
        tvSettlement = findViewById(R.id.tv_settlement);
        tvSettlement.setText("结算");
        btnEdit = findViewById(R.id.bt_header_right);
        list_shopping_cart = findViewById(R.id.list_shopping_cart);
        btnEdit.setOnClickListener(this);
        ckAll.setOnClickListener(this);
        tvSettlement.setOnClickListener(this);
        shoppingCartAdapter =new ShoppingCartAdapter_Gwc(this);
        //点checkBox接口
        shoppingCartAdapter.setCheckInterface(this);
        //暴露增删改查接口
        shoppingCartAdapter.setModifyCountInterface(this);
        list_shopping_cart.setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setShoppingCartBeanList(shoppingCartBeanList);
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh always starts from an empty list and page 1, so the size check below
                // always passes and ShopCard runs.
                shoppingCartBeanList.clear();
                currentPage = 1;
                // The old selection went with the old rows: count it again (none) before reloading.
                statistics();
                if (shoppingCartBeanList.size() == 0) {
                    ShopCard();
                }

                // The spinner closes on a fixed 2000 ms delay, no matter when ShopCard's response
                // arrives.
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is advanced before the request, so the next page is fetched and its
                // rows are appended after the existing ones.
                currentPage += 1;
                ShopCard();
                refreshlayout.finishLoadMore(2000);
            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
    * 查询接口
    * */
    public void ShopCard() {
        // Posts uid, token, page and a page size of 5, then handles the reply on the main thread.
        // The empty-state view depends only on page 1: an empty first page shows shoping_no and
        // hides the list, while an empty later page shows tv_ddl. Totals are not recomputed here,
        // so a new rank or discount reaches the labels only on the next statistics call.
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uid);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("page", currentPage + "");
        builder.addFormDataPart("number", "5");
        MultipartBody build = builder.build();
        Request request = new Request.Builder().url(" https://shop.example/api.php/User/shoppingCart").post(build).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Activity_Gwc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Gwc.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread. Only parsing and view updates are
                // posted to the main thread, and they are skipped once the activity is finishing.
                final String str = response.body().string();
                if (Activity_Gwc.this == null || Activity_Gwc.this.isFinishing()) {
                    return;
                } else {
                    Activity_Gwc.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("AAA", "购物车str:======== " + str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // getString throws JSONException when code or msg is missing; that
                                // is caught below and only printed, so the list stays unchanged.
                                String code = jsonObject.getString("code");
                                final String msg = jsonObject.getString("msg");
                                switch (code) {
                                    case "1":
                                        String data = jsonObject.getString("data");
                                        if (currentPage == 1) {
                                            // data is compared as raw JSON text, so only an
                                            // exactly empty array "[]" counts as empty.
                                            if (data.equals("[]")) {
                                                shoping_no.setVisibility(View.VISIBLE);
                                                list_shopping_cart.setVisibility(View.GONE);
                                            } else {
                                                shoping_no.setVisibility(View.GONE);
                                                list_shopping_cart.setVisibility(View.VISIBLE);
                                            }
                                            tv_ddl.setVisibility(View.GONE);
                                        } else {
                                            if (data.equals("[]")) {
                                                tv_ddl.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        Gson gson = new Gson();
                                        // The whole response is parsed again with Gson to get
                                        // typed rows plus the other block that carries discount
                                        // and rank.
                                        ShoppingCartBean shoppingCartBean = gson.fromJson(str, ShoppingCartBean.class);
                                        youhui = shoppingCartBean.getOther().getDiscount();
                                        rank = shoppingCartBean.getOther().getRank();
                                        // Rows are appended without any duplicate check, so the
                                        // list holds every page loaded since the last clear.
                                        shoppingCartBeanList.addAll(shoppingCartBean.getData());
                                        shoppingCartAdapter.notifyDataSetChanged();
                                        break;
                                    default:

                                        IOSToast.showWarn(Activity_Gwc.this, msg);
                                        break;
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

    /*
     * 删除接口
     * */
    private void delat_shop(String id, String conten, int type) {
        // Shows a modal loading dialog, then sends type, the comma-joined cart ids and
        // goods_number to the cart-operate endpoint. Callers here pass type 1 with an empty
        // goods_number to delete. Touching outside cannot close the dialog, so each response path
        // dismisses it explicitly.
        final ZLoadingDialog dialog = new ZLoadingDialog(Activity_Gwc.this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)//设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uid);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("type", "" + type);
        builder.addFormDataPart("cart_id", id);
        builder.addFormDataPart("goods_number", conten);
        Log.e("AAA", "ids: " + id);
        MultipartBody build = builder.build();
        Request request = new Request.Builder().url(" https://shop.example/api.php/User/shoppingCartOperate").post(build).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Activity_Gwc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Gwc.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                Log.e("AAA", "执行删除操作str: " + str);
                try {
                    // Unlike ShopCard, the JSON is parsed on the worker thread; only the UI work
                    // is posted to the main thread.
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    // Only code "1" counts as success. Any other code dismisses the dialog and
                    // shows msg without touching the list or the selection.
                    switch (code) {
                        case "1":
                            if (Activity_Gwc.this != null) {
                                Activity_Gwc.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        IOSToast.showSucceed(Activity_Gwc.this, msg);
                                        // After a successful delete the list is emptied and
                                        // refetched from page 1, and the screen returns to
                                        // checkout mode with a count of 0.
                                        shoppingCartBeanList.clear();
                                        currentPage = 1;
                                        ShopCard();
                                        clickState = 0;
                                        btnEdit.setText("编辑");
                                        totalCount = 0;
                                        tvSettlement.setText("结算(" + totalCount + ")");
                                        tv_sc_number.setVisibility(View.GONE);
                                        relat_hy.setVisibility(View.VISIBLE);
                                        relat_no_hy.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            break;
                        default:
                            if (Activity_Gwc.this != null) {
                                Activity_Gwc.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        IOSToast.showSucceed(Activity_Gwc.this, msg);
                                    }
                                });
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /*
   * 数量改变接口
   * */
    private void NumChage(String id, String conten, int type) {
        // Uses the same endpoint and form fields as delat_shop; callers here pass type 2 with the
        // new quantity. The row and the totals are already updated before this runs, so code 1
        // only closes the dialog, and any other code only shows the server's msg.
        final ZLoadingDialog dialog = new ZLoadingDialog(Activity_Gwc.this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)//设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        OkHttpClient client = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uid);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("type", "" + type);
        builder.addFormDataPart("cart_id", id);
        builder.addFormDataPart("goods_number", conten);
        Log.e("AAA", "ids: " + id);
        MultipartBody build = builder.build();
        Request request = new Request.Builder().url(" https://shop.example/api.php/User/shoppingCartOperate").post(build).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Activity_Gwc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Gwc.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                Log.e("AAA", "执行删除操作str: " + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    switch (code) {
                        case "1":
                            if (Activity_Gwc.this != null) {
                                Activity_Gwc.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            break;
                        default:
                            if (Activity_Gwc.this != null) {
                                Activity_Gwc.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        ToastUtils.showToast(Activity_Gwc.this, msg);
                                    }
                                });
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Factor taken from the server's other.discount on each page load; statistics multiplies the
     * selected total by it.
     */
    double youhui = 0.00;

    /*购物车的各种点击事件*/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_header_right:
                flag = !flag;
                // Recounts the selection the same way statistics does before switching modes, so
                // the labels set below carry the current count and total.
                totalCount = 0;// 重新选择后,总数变为0
                totalPrice = 0.00;// 重新选择后,总价格变为0
                for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                    ShoppingCartBean.DataBean bean = shoppingCartBeanList.get(i);
                    if (bean.isChoosed()) {
                        // The quantity is parsed from its string form. Each selected row adds 1 to
                        // totalCount and quantity × price to totalPrice: rows of 3 at 10.0 and 2
                        // at 4.5 give a count of 2 and a total of 39.0.
                        int num_price = Integer.parseInt(bean.getGoods_number() + "");
                        // 统计计算
                        double price = Double.valueOf(bean.getGoods_price());
                        totalCount++;
                        totalPrice += num_price * price;
                    }
                }
                tvShowPrice.setText("¥" + totalPrice);
                tv_show_price_tow.setText("¥ " + totalPrice);
                /*编辑状态*/
                if (clickState == 0) {
                    btnEdit.setText("完成");
                    clickState = 1;
                    shoppingCartAdapter.isShow(false);
                    tvSettlement.setText("删除");
                    tv_sc_number.setText("已选(" + totalCount + ")");
                    relat_hy.setVisibility(View.GONE);
                    relat_no_hy.setVisibility(View.GONE);
                    tv_sc_number.setVisibility(View.VISIBLE);
                }
                /*完成状态*/
                else {
                    // Leaving edit mode brings back relat_no_hy but leaves relat_hy hidden; a
                    // successful delete shows both again.
                    clickState = 0;
                    btnEdit.setText("编辑");
                    shoppingCartAdapter.isShow(true);
                    tvSettlement.setText("结算(" + totalCount + ")");
                    tv_sc_number.setVisibility(View.GONE);
                    relat_no_hy.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ck_all:
                /*判断当前列表数据是否为空*/
                if (shoppingCartBeanList.size() != 0) {
                    if (ckAll.isChecked()) {
                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            shoppingCartBeanList.get(i).setChoosed(true);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            shoppingCartBeanList.get(i).setChoosed(false);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    }
                }
                statistics();
                break;
            case R.id.tv_settlement:
                switch (clickState) {
                    case 0:
                        /*******结算*******/
                        /*防止连点*/
                        if (Btn_Utils.isFastClick()) {
                            StringData.clear();
                            StringData_tow.clear();
                            list.clear();
                            list_cont.clear();
                            // totalCount comes from the most recent recount, which runs after
                            // every selection or quantity change, so it matches the rows that are
                            // still selected.
                            if (totalCount == 0) {
                                IOSToast.showWarn(Activity_Gwc.this, "请选择需要购买的商品");
                            } else {
                                // Checkout collects each row's goods_id, while delete below
                                // collects the cart row id; these are different fields of the same
                                // row.
                                for (ShoppingCartBean.DataBean bean : shoppingCartBeanList) {
                                    if (bean.isChoosed()) {
                                        String goods_name = bean.getGoods_name();
                                        String content = bean.getGoods_number() + "";
                                        double price = Double.valueOf(bean.getGoods_price());
                                        String goods_id = bean.getGoods_id() + "";
                                        list.add(goods_id);
                                        list_cont.add(content);
                                    }
                                }

                                if (StringData != null) {
                                    StringData.addAll(list);
                                    StringData_tow.addAll(list_cont);
                                    String ids_str = "";
                                    String nums_str = "";
                                    for (int i = 0; i < StringData.size(); i++) {
                                        ids_str += StringData.get(i) + ",";
                                    }
                                    for (int i = 0; i < StringData_tow.size(); i++) {
                                        nums_str += StringData_tow.get(i) + ",";
                                    }
                                    // ids_str always ends in a comma, so the last character is cut off:
                                    // ["12","15"] becomes "12,15". This relies on totalCount > 0
                                    // so that at least one id was appended. On an empty string
                                    // substring(0, -1) would throw.
                                    String goods_ids = ids_str.substring(0, ids_str.length() - 1);
                                    String goods_nums = nums_str.substring(0, nums_str.length() - 1);
                                    Log.e("AAA", "conten_num=====: " + StringData_tow);
                                    // Only the joined goods ids vary in this bundle; every other
                                    // extra is a fixed string.
                                    Intent intent = new Intent(Activity_Gwc.this, Detail_Order.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_type", "1");
                                    bundle.putString("type", "2");
                                    bundle.putString("ids", goods_ids);
                                    bundle.putString("goods_compose", "");
                                    bundle.putString("goods_number", "");
                                    bundle.putString("LiBao", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        }
                        break;

                    case 1:

                        // Delete needs at least one selected row; as in checkout, the comma join
                        // below depends on that to strip a trailing comma.
                        if (totalCount == 0) {
                            ToastUtils.showToast(Activity_Gwc.this, "请选择需要删除的商品");
                        } else {
                            StringData.clear();
                            list.clear();
                            for (ShoppingCartBean.DataBean bean : shoppingCartBeanList) {
                                if (bean.isChoosed()) {
                                    String id = bean.getId() + "";
                                    list.add(id);
                                }
                            }
                            if (StringData != null) {
                                StringData.addAll(list);
                                ids = "";
                                for (int i = 0; i < StringData.size(); i++) {
                                    ids += StringData.get(i) + ",";
                                }
                                ids = ids.substring(0, ids.length() - 1);
                                // A confirmation dialog that cannot be cancelled by back or
                                // outside touch. Cancel just dismisses it; confirm sends the ids
                                // stored in the field to delat_shop with type 1.
                                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Gwc.this);
                                View view1 = View.inflate(Activity_Gwc.this, R.layout.dialog_shop_delat, null);
                                builder.setView(view1);
                                builder.setCancelable(false);
                                RelativeLayout relat_sure = view1.findViewById(R.id.relat_sure);
                                RelativeLayout relat_qx = view1.findViewById(R.id.relat_qx);
                                final AlertDialog dialog = builder.create();
                                dialog.show();
                                relat_qx.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });
                                relat_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        delat_shop(ids, "", 1);
                                        dialog.dismiss();

                                    }
                                });
                            }
                        }
                        break;
                }
                break;
        }
    }

    private void lementOnder() {
        for (ShoppingCartBean.DataBean bean : shoppingCartBeanList) {
            if (bean.isChoosed()) {
                String content = bean.getId() + "";
            }
        }
    }

    /*
     * 单选框点击事件
     * */
    @Override
    public void checkGroup(int position, boolean isChecked) {
        // Sets one row's flag and keeps the select-all box in step with isAllCheck, then redraws
        // and recomputes the totals.
        shoppingCartBeanList.get(position).setChoosed(isChecked);
        if (isAllCheck()) {
            ckAll.setChecked(true);
        } else {
            ckAll.setChecked(false);
        }
        /*多选框选中数据刷新UI*/
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /*
    * 是否全部选中
    * */
    private boolean isAllCheck() {
        // Returns true for an empty list, because the loop never meets an unchecked row.
        for (ShoppingCartBean.DataBean goods : shoppingCartBeanList) {
            if (!goods.isChoosed())
                return false;
        }
        return true;
    }

    /*
    * 列表总价计算
    * */
    public void statistics() {
        // Rebuilds the count and total from the chosen flags of the whole list, so it can be
        // called after any change, including right after the list is cleared.
        totalCount = 0;// 重新选择后,总数变为0
        totalPrice = 0.00;// 重新选择后,总价格变为0
        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
            ShoppingCartBean.DataBean bean = shoppingCartBeanList.get(i);
            if (bean.isChoosed()) {
                int num_price = Integer.parseInt(bean.getGoods_number() + "");
                totalCount++;
                // 统计计算
                double price = Double.valueOf(bean.getGoods_price());
                totalPrice += num_price * price;
            }
        }
        if (clickState == 0) {
            tvSettlement.setText("结算(" + totalCount + ")");
        } else {
            tvSettlement.setText("删除");
            tv_sc_number.setText("已选(" + totalCount + ")");
        }

        // The raw double total is shown without rounding; only the member figure below is rounded.
        tvShowPrice.setText("¥" + totalPrice);
        tv_show_price_tow.setText("¥ " + totalPrice);
        // Member figure = round2(total) − round2(total × youhui), rounded half-up again to two
        // places. For a total of 39.0 and youhui 0.1 this gives 39.00 − 3.90, so 35.1 is shown.
        // new BigDecimal(double) takes the exact binary value, so a product like 2.675 rounds to
        // 2.67.
        double doubleValue = new BigDecimal(totalPrice * youhui).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        double ALL_price = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        LogUtil.e("AAA", "doubleValue====" + doubleValue);
        LogUtil.e("AAA", "doubleValue_ALL====" + ALL_price);
        double Price = ALL_price - doubleValue;
        Price = new BigDecimal(Price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_hyyy.setVisibility(View.VISIBLE);
        /*rank 为0 则非会员*/
        if (rank == 0) {
            tv_hyyy.setText("不含运费");
            tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
            tv_bhyf.setVisibility(View.GONE);
        } else {
            tv_bhyf.setVisibility(View.VISIBLE);
            tv_hyyy.setText("会员优惠 ¥ " + Price);
            tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
        }
    }

    /*
     * 增加或减少商品
     */
    @Override
    public void doIncrease(int position, View view, boolean isChecked, int id) {
        // The row, its text view and the totals change first, then NumChage posts the new count
        // with type 2. Unlike doChangeNum, this path has no upper cap.
        ShoppingCartBean.DataBean good = shoppingCartBeanList.get(position);
        int currentCount = Integer.parseInt(good.getGoods_number() + "");
        currentCount++;
        good.setGoods_number(currentCount);
        ((TextView) (view)).setText("" + currentCount);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
        NumChage(id + "", currentCount + "", 2);
    }

    @Override
    public void doDecrease(int position, View view, boolean isChecked, int id) {
        ShoppingCartBean.DataBean good = shoppingCartBeanList.get(position);
        int currentCount = Integer.parseInt(good.getGoods_number() + "");
        // A quantity of 1 is the floor: the press is ignored and no request is sent.
        if (currentCount == 1) {
            return;
        }
        currentCount--;
        good.setGoods_number(currentCount);
        ((TextView) (view)).setText("" + currentCount);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
        NumChage(id + "", currentCount + "", 2);
    }


    @Override
    public void doChangeNum(int position, String NumTxt, View view, boolean isChecked, int id) {
        LogUtil.e("AAA", "运行软键盘关闭" + NumTxt);
        ShoppingCartBean.DataBean good = shoppingCartBeanList.get(position);
        // Empty text only shows a warning; the row, the totals and the server stay untouched.
        if (!NumTxt.equals("")) {
            // parseInt throws NumberFormatException for non-numeric text or values outside int
            // range, and nothing here catches it. Valid input is clamped to 1..21474836: "0"
            // becomes 1, and "99999999" becomes 21474836 with a warning.
            int currentCount = Integer.parseInt(NumTxt);
            if (currentCount <= 1) {
                currentCount = 1;
            } else if (currentCount >= 21474836) {
                IOSToast.showFail(Activity_Gwc.this, "超过最大限度");
                currentCount = 21474836;
            }
            ((EditText) (view)).setText("" + currentCount);
            good.setGoods_number(currentCount);
            shoppingCartAdapter.notifyDataSetChanged();
            LogUtil.e("AAA", "currentCount===" + currentCount);
            statistics();
            NumChage(id + "", currentCount + "", 2);
        } else {
            IOSToast.showFail(Activity_Gwc.this, "数量不能为空");
        }
    }

    /*
    * 执行删除操作
    * */
    @Override
    public void childDelete(int position, int id) {
        // Deletes one row by its cart id through the same path as bulk delete, so success also
        // clears and reloads the list and resets the mode.
        delat_shop(id + "", "", 1);
    }

    /*
    * 注册广播
    * */
    private void registerReceiver() {
        // Registers with LocalBroadcastManager, so only broadcasts sent in-process through that
        // manager arrive. onDestroy removes the receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("shop_sx");
        filter.addAction("Loging_DL");
        filter.addAction("sucss");

        localBroadcastManager.registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action itself is not checked. Any of the three registered actions triggers a
            // refresh when its wechar, sx or Dl extra equals "yes"; other values or missing extras
            // do nothing.
            String sx = intent.getStringExtra("sx");
            String Dl = intent.getStringExtra("Dl");
            String wechar = intent.getStringExtra("wechar");
            if (wechar != null && wechar.equals("yes")) {
                refreshLayout.autoRefresh();
            }
            if (sx != null && sx.equals("yes")) {
                refreshLayout.autoRefresh();
            }
            if (Dl != null && Dl.equals("yes")) {
                refreshLayout.autoRefresh();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate. Without it the manager would keep holding
        // mReceiver, and through it this activity.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
