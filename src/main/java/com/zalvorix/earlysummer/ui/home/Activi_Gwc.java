/*
 * Shows the user's shopping cart as a paged, pull-to-refresh list where the user can pick rows,
 * change quantities, delete rows or go on to checkout. Cart pages come from the shoppingCart
 * endpoint five rows at a time and are appended to shoppingCartBeanList. The adapter, the
 * select-all box and statistics() all read that list. The activity registers itself with the
 * adapter as its check and count listener, so each row change updates the list, reruns
 * statistics() to redraw the totals, and posts to the shoppingCartOperate endpoint. clickState
 * switches the bottom button between checkout and delete, and local broadcasts trigger reloads or
 * show the sign-in overlay.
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
 * The network callbacks below touch fields and views only inside runOnUiThread, so list and label
 * state is read and written on the main thread alone.
 */
public class Activi_Gwc extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter_Gwc.CheckInterface, ShoppingCartAdapter_Gwc.ModifyCountInterface {
    ListView list_shopping_cart;
    CheckBox ckAll;
    TextView tvShowPrice;
    TextView tvSettlement;
    TextView btnEdit;
    Button btnBack;   /*标题栏左侧button*/
    private RelativeLayout shoping_no, relat_no_dl; /*布局*/
    private SmartRefreshLayout refreshLayout;
    private static final String TAG = "ShoppingCartActivity";
    private Toolbar toolbar;
    private ShoppingCartAdapter_Gwc shoppingCartAdapter;
    private boolean flag = false;
    /**
     * Rows of every page loaded since the last refresh. Pull-to-refresh clears it and ShopCard
     * appends to it. Each row's choosed flag is the selection state read by statistics(),
     * isAllCheck and both bottom-button modes.
     */
    private List<ShoppingCartBean.DataBean> shoppingCartBeanList = new ArrayList<>();
    private double totalPrice = 0.00;  //购买的商品总价
    /**
     * totalCount counts chosen rows, not units. A chosen row with quantity 3 at price 4.0 adds 1
     * to totalCount and 12.0 to totalPrice. Both values are only as fresh as the last statistics()
     * or edit-button recount.
     */
    private int totalCount = 0;//购买的商品总数量
    private int clickState = 0;  // 0 结算, 1 编辑删除
    /**
     * Scratch lists refilled on each bottom-button tap. list and list_cont collect the chosen row
     * ids and quantities, which are then copied into StringData and StringData_tow for
     * comma-joining.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list_cont = new ArrayList<>();
    private List<String> StringData = new ArrayList<>();
    private List<String> StringData_tow = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String token, uid;
    /**
     * Page number sent to the server. Pull-to-refresh resets it to 1, and each load-more adds one
     * before requesting.
     */
    private int currentPage = 1;
    private TextView tv_sc_number;
    private RelativeLayout relat_no_hy, relat_hy;
    /**
     * ids holds the comma-joined cart ids built for the delete confirmation.
     */
    private String ids, conten_num;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * youhui and rank are overwritten by the "other" object of every page received. statistics()
     * multiplies the total by youhui, and rank 0 switches the discount label to the plain hint.
     */
    double youhui = 0;
    private int rank = 0;
    private TextView tv_bhyf, tv_hyyy;
    private TextView tv_ddl, tv_show_price_tow;
    private RelativeLayout relat_back;
    /**监听数据广播**/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Reads four yes/no extras instead of checking the intent's action, so any of the four
        // registered actions can carry any flag. If one intent sets several flags, each is handled
        // in turn, in the order written.
        @Override
        public void onReceive(Context context, Intent intent) {
            String sx = intent.getStringExtra("sx");
            String Dl = intent.getStringExtra("Dl");
            String Tc = intent.getStringExtra("Tc");
            String wechar = intent.getStringExtra("wechar");
            // wechar=yes reloads the cart and zeroes the price and member-discount labels, the
            // same label reset delat_shop makes after a delete. ckAll is unchecked because the
            // reload brings rows back unselected.
            if (wechar != null && wechar.equals("yes")) {
                refreshLayout.autoRefresh();
                tv_show_price_tow.setText("¥ 0.0");
                if (rank == 0) {
                    tv_hyyy.setText("不含运费");
                    tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
                    tv_bhyf.setVisibility(View.GONE);
                } else {
                    tv_bhyf.setVisibility(View.VISIBLE);
                    tv_hyyy.setText("会员优惠 ¥ 0.0");
                    tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
                }
                ckAll.setChecked(false);
            }
            if (sx != null && sx.equals("yes")) {
                refreshLayout.autoRefresh();
            }
            // Dl=yes rereads token and uid from the "isloading" preferences, because ShopCard
            // posts these fields. An empty token shows the sign-in overlay, which opens
            // Loging_Mian. The cart is then reloaded with the new credentials.
            if (Dl != null && Dl.equals("yes")) {
                sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid = sharedPreferences.getString("uid", "");
                if (token.equals("")) {
                    relat_no_dl.setVisibility(View.VISIBLE);
                    relat_no_dl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Activi_Gwc.this, Loging_Mian.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                } else {
                    relat_no_dl.setVisibility(View.GONE);
                }
                refreshLayout.autoRefresh();
            }
            // Tc=yes only shows the sign-in overlay. It does not clear token, uid or the loaded
            // rows.
            if (Tc != null && Tc.equals("yes")) {
                relat_no_dl.setVisibility(View.VISIBLE);
                relat_no_dl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Activi_Gwc.this, Loging_Mian.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", "");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        }
    };
    /**
     * Credentials are read before initView, because initView starts a refresh whose request posts
     * uid and token.
     */
    @Override
    @Nullable
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gwc);

        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        relat_no_dl = findViewById(R.id.relat_no_dl);
        // When no token is stored, the overlay stays visible and a tap on it opens Loging_Mian
        // with an empty msg extra. Otherwise the overlay is hidden.
        if (token.equals("")) {
            relat_no_dl.setVisibility(View.VISIBLE);

            relat_no_dl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activi_Gwc.this, Loging_Mian.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            relat_no_dl.setVisibility(View.GONE);
        }


        initView();
        // The receiver registered here is removed in onDestroy; the two calls form one pair per
        // activity instance.
        registerReceiver();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // Views are bound first, because the refresh and click listeners set up below write to
        // these fields.
        relat_back = findViewById(R.id.relat_back);
        tv_bhyf = findViewById(R.id.tv_bhyf);
        tv_hyyy = findViewById(R.id.tv_hyyy);
        tv_ddl = findViewById(R.id.tv_ddl);
        tv_show_price_tow = findViewById(R.id.tv_show_price_tow);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_sc_number = findViewById(R.id.tv_sc_number);
        relat_no_hy = findViewById(R.id.relat_no_hy);
        relat_hy = findViewById(R.id.relat_hy);
        toolbar = findViewById(R.id.toolbar);
        //*状态栏＋toolbar渐变*/
        StatusBarUtil.setGradientColor(this, toolbar);
        shoping_no = findViewById(R.id.shoping_no);
        ckAll = this.findViewById(R.id.ck_all);
        tvShowPrice = this.findViewById(R.id.tv_show_price);
        tvSettlement = this.findViewById(R.id.tv_settlement);
        tvSettlement.setText("结算");
        btnEdit = this.findViewById(R.id.bt_header_right);
        list_shopping_cart = this.findViewById(R.id.list_shopping_cart);
        btnEdit.setOnClickListener(this);
        ckAll.setOnClickListener(this);
        tvSettlement.setOnClickListener(this);
        // The adapter reports row checks and quantity changes back to this activity through the
        // two set calls. The activity in turn shows list changes by mutating shoppingCartBeanList
        // and calling notifyDataSetChanged.
        shoppingCartAdapter = new ShoppingCartAdapter_Gwc(this);
        shoppingCartAdapter.setCheckInterface(this);
        shoppingCartAdapter.setModifyCountInterface(this);
        list_shopping_cart.setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setShoppingCartBeanList(shoppingCartBeanList);
        // Pull-to-refresh starts again at page 1, and load-more asks for the next page. Both call
        // finishRefresh or finishLoadMore with a 2000 ms delay at once, so the spinner's end is
        // not tied to the network reply.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                shoppingCartBeanList.clear();
                currentPage = 1;
                // The old selection went with the old rows: count it again (none) before reloading.
                statistics();
                // The list was cleared just above, so this test always passes and each refresh
                // issues exactly one ShopCard call for page 1.
                if (shoppingCartBeanList.size() == 0) {
                    ShopCard();
                }
                refreshlayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, after pages 1 and 2 have loaded, currentPage becomes 3 and the rows
                // of page 3 are appended after the ten already shown.
                currentPage = currentPage + 1;
                ShopCard();
                refreshlayout.finishLoadMore(2000);
            }
        });
        relat_back.setVisibility(View.VISIBLE);
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 请求接口
     */
    public void ShopCard() {
        // A new OkHttpClient is built on every call. The form posts uid, token, the 1-based page
        // from currentPage and a fixed page size of "5".
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uid);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("page", currentPage + "");
        builder.addFormDataPart("number", "5");
        MultipartBody requestBody = builder.build();
        //创建一个Request
        final Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/shoppingCart")
                .post(requestBody)
                .build();

        final Call call = okHttpClient.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();

                Activi_Gwc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activi_Gwc.this,"网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The whole body is read on the OkHttp worker thread, before hopping to the main
                // thread. Only the resulting string is passed across.
                final String str = response.body().string();
                // Skips all UI work when the activity is already finishing, so a late reply does
                // not touch views of a closing screen.
                if (Activi_Gwc.this != null && !Activi_Gwc.this.isFinishing()) {
                    Activi_Gwc.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("AAA", "购物车str:======== " + str);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // Only code "1" parses rows. Any other code shows the server's msg
                                // as a warning. A JSONException is just printed, which leaves the
                                // list and labels as they were.
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                if (code.equals("1")) {
                                    String data = jsonObject.getString("data");
                                    // On page 1, a data value of exactly "[]" swaps the list for
                                    // the empty-cart view, and tv_ddl is hidden either way. On
                                    // later pages, "[]" only reveals tv_ddl below the list.
                                    if (currentPage == 1) {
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
                                    // The whole body is parsed a second time with Gson. Each page
                                    // replaces youhui and rank, and its rows are appended rather
                                    // than replacing the list. That is why onRefresh must clear
                                    // the list before asking for page 1.
                                    ShoppingCartBean shoppingCartBean = new Gson().fromJson(str, ShoppingCartBean.class);
                                    youhui = shoppingCartBean.getOther().getDiscount();
                                    rank = shoppingCartBean.getOther().getRank();
                                    shoppingCartBeanList.addAll(shoppingCartBean.getData());
                                    shoppingCartAdapter.notifyDataSetChanged();
                                } else {
                                    IOSToast.showWarn(Activi_Gwc.this,msg);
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
     * 删除商品
     */
    private void delat_shop(String cart_id, String goods_number, int type) {
        // A blocking loading dialog stays up until the reply arrives. The same dialog is used in
        // NumChage. cart_id is a comma-joined list from the delete dialog or a single id from
        // childDelete. Callers here pass type 1 with an empty goods_number.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        // Posts to the same shoppingCartOperate endpoint that NumChage uses; only type and
        // goods_number tell the two apart.
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uid);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("type", type + "");
        builder.addFormDataPart("cart_id", cart_id);
        builder.addFormDataPart("goods_number", goods_number);
        Log.e("AAA", "ids: " + cart_id);
        MultipartBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/shoppingCartOperate")
                .post(requestBody)
                .build();
        final Call call = okHttpClient.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                Activi_Gwc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activi_Gwc.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String str = response.body().string();

                Log.e("AAA", "执行删除操作str: " + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    if (code.equals("1")) {
                        if (Activi_Gwc.this != null) {
                            Activi_Gwc.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    IOSToast.showSucceed(Activi_Gwc.this,msg);
                                    // On success the cart reloads, the screen returns to checkout
                                    // mode (clickState 0) and every total label is zeroed. Setting
                                    // totalCount to 0 matches the reload, whose fresh rows are
                                    // unselected.
                                    refreshLayout.autoRefresh();
                                    clickState = 0;
                                    btnEdit.setText("编辑");
                                    totalCount = 0;
                                    tvSettlement.setText("结算(" + totalCount + ")");
                                    tv_sc_number.setVisibility(View.GONE);
                                    relat_hy.setVisibility(View.VISIBLE);
                                    relat_no_hy.setVisibility(View.VISIBLE);
                                    tv_show_price_tow.setText("¥ 0.0");
                                    if (rank == 0) {
                                        tv_hyyy.setText("不含运费");
                                        tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
                                        tv_bhyf.setVisibility(View.GONE);
                                    } else {
                                        tv_bhyf.setVisibility(View.VISIBLE);
                                        tv_hyyy.setText("会员优惠 ¥ 0.0");
                                        tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
                                    }
                                    ckAll.setChecked(false);
                                }
                            });

                        }
                    } else {
                        // For any code other than "1", the dialog is still closed and the server's
                        // msg is shown. The list is not reloaded.
                        if (Activi_Gwc.this != null) {
                            Activi_Gwc.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    IOSToast.showSucceed(Activi_Gwc.this,msg);
                                }
                            });

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更改商品数量
     */
    private void NumChage(String cart_id, String goods_number, int type) {
        // Callers have already changed the row, the count view and the totals before this runs, so
        // this only brings the server up to date. Type 2 with the new count as goods_number is
        // sent. The local count stays as the caller set it whatever the server answers: success
        // just closes the dialog, and failure shows a toast.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("uid", uid);
        builder.addFormDataPart("token", token);
        builder.addFormDataPart("type", type + "");
        builder.addFormDataPart("cart_id", cart_id);
        builder.addFormDataPart("goods_number", goods_number);
        Log.e("AAA", "ids: " + cart_id);
        MultipartBody requestBody = builder.build();
        final Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/shoppingCartOperate")
                .post(requestBody)
                .build();

        final Call call = okHttpClient.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                Activi_Gwc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activi_Gwc.this, "网络加载失败");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String str = response.body().string();
                Log.e("AAA", "执行删除操作str: " + str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String code = jsonObject.getString("code");
                    final String msg = jsonObject.getString("msg");
                    if (code.equals("1")) {
                        if (Activi_Gwc.this != null) {
                            Activi_Gwc.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        if (Activi_Gwc.this != null) {
                            Activi_Gwc.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showToast(Activi_Gwc.this, msg);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_header_right:
                flag = !flag;
                /**重置数据**/
                totalCount = 0;
                totalPrice = 0.00;
                for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                    ShoppingCartBean.DataBean groups = shoppingCartBeanList.get(i);
                    if (groups.isChoosed()) {
                        int goods_number = Integer.parseInt(groups.getGoods_number() + "");
                        double goods_price = Double.valueOf(groups.getGoods_price());
                        totalCount++;
                        totalPrice = totalPrice + (goods_price * goods_number);
                    }
                }
                tvShowPrice.setText("¥" + totalPrice);
                tv_show_price_tow.setText("¥ " + totalPrice);
                // Checkout mode 0 switches to delete mode 1. The button label changes,
                // isShow(false) is passed to the adapter, the bottom label becomes the delete
                // text, the selected-count label appears and both member rows are hidden.
                if (clickState == 0) {
                    clickState = 1;
                    btnEdit.setText("完成");
                    shoppingCartAdapter.isShow(false);
                    tvSettlement.setText("删除");
                    tv_sc_number.setText("已选(" + totalCount + ")");
                    relat_hy.setVisibility(View.GONE);
                    relat_no_hy.setVisibility(View.GONE);
                    tv_sc_number.setVisibility(View.VISIBLE);
                } else {
                    clickState = 0;
                    btnEdit.setText("编辑");
                    shoppingCartAdapter.isShow(true);
                    tvSettlement.setText("结算(" + totalCount + ")");
                    tv_sc_number.setVisibility(View.GONE);
                    relat_no_hy.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ck_all:
                // With an empty list nothing is marked. statistics() still runs, which redraws
                // every total as zero.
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
                        // The checkout branch runs only when Btn_Utils.isFastClick() returns true; a
                        // quick second tap does nothing.
                        if (Btn_Utils.isFastClick()) {
                            // The scratch lists are cleared first so repeated taps do not pile up
                            // ids from earlier selections.
                            StringData.clear();
                            StringData_tow.clear();
                            list.clear();
                            list_cont.clear();
                            // totalCount comes from the latest recount, so a tap with no chosen
                            // rows only shows a prompt and builds nothing.
                            if (totalCount == 0) {
                                ToastUtils.showToast(Activi_Gwc.this, "请选择需要购买的商品");
                            } else {
                                // Collects ids and quantities of chosen rows in list order.
                                // goods_name and goods_price are read but not used further in this
                                // loop.
                                for (final ShoppingCartBean.DataBean groups : shoppingCartBeanList) {
                                    if (groups.isChoosed()) {
                                        String goods_name = groups.getGoods_name();
                                        String content_num = groups.getGoods_number() + "";
                                        double goods_price = Double.valueOf(groups.getGoods_price());
                                        String id = groups.getId() + "";
                                        list.add(id);
                                        list_cont.add(content_num);
                                    }
                                }
                                if (StringData != null) {
                                    StringData.addAll(list);
                                    StringData_tow.addAll(list_cont);
                                    String ids_tow = "";
                                    String conten_num_tow = "";
                                    for (int i = 0; i < StringData.size(); i++) {
                                        ids_tow += StringData.get(i) + ",";
                                    }
                                    for (int i = 0; i < StringData_tow.size(); i++) {
                                        conten_num_tow += StringData_tow.get(i) + ",";
                                    }
                                    // Joining adds a trailing comma that this step trims. For
                                    // example, ids "7" and "9" give "7,9," and then "7,9". The
                                    // trim expects at least one entry, which the totalCount test
                                    // above stands for.
                                    ids_tow = ids_tow.substring(0, ids_tow.length() - 1);
                                    conten_num_tow = conten_num_tow.substring(0, conten_num_tow.length() - 1);
                                    Log.e("AAA", "conten_num=====: " + StringData_tow);
                                    // Detail_Order receives the joined ids plus fixed order_type
                                    // "1" and type "2". goods_compose, goods_number and LiBao are
                                    // sent empty, and the joined quantities are not put in the
                                    // bundle.
                                    Intent intent = new Intent(Activi_Gwc.this, Detail_Order.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_type", "1");
                                    bundle.putString("type", "2");
                                    bundle.putString("ids", ids_tow);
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
                        // Delete mode reuses list and StringData, clearing them first for the same
                        // reason as in checkout.
                        list.clear();
                        StringData.clear();
                        if (totalCount == 0) {
                            ToastUtils.showToast(Activi_Gwc.this, "请选择需要删除的商品");
                        } else {
                            for (final ShoppingCartBean.DataBean groups : shoppingCartBeanList) {
                                if (groups.isChoosed()) {
                                    String id = groups.getId() + "";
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
                                /**判断是否删除商品**/
                                final AlertDialog.Builder builder = new AlertDialog.Builder(Activi_Gwc.this);
                                View view_y = View.inflate(Activi_Gwc.this, R.layout.dialog_shop_delat, null);
                                builder.setView(view_y);
                                builder.setCancelable(false);
                                RelativeLayout relat_sure = view_y.findViewById(R.id.relat_sure);
                                RelativeLayout relat_qx = view_y.findViewById(R.id.relat_qx);
                                final AlertDialog dialog = builder.create();
                                dialog.show();

                                relat_qx.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // Copies the field into a final local, so the ids deleted are the
                                // ones joined when this dialog opened, even if the field changes
                                // later.
                                final String finalIds = ids;
                                relat_sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends type 1 with an empty goods_number, exactly as
                                        // childDelete does for a single row.
                                        delat_shop(finalIds, "", 1);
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
        for (final ShoppingCartBean.DataBean groups : shoppingCartBeanList) {
            if (groups.isChoosed()) {
                String id = groups.getId() + "";
            }
        }
    }

    @Override
    public void checkGroup(int position, boolean isChecked) {
        shoppingCartBeanList.get(position).setChoosed(isChecked);
        if (isAllCheck())
            ckAll.setChecked(true);
        else
            ckAll.setChecked(false);

        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /**
     * Returns true for an empty list, since the loop finds no unchosen row.
     */
    private boolean isAllCheck() {

        for (ShoppingCartBean.DataBean group : shoppingCartBeanList) {
            if (!group.isChoosed())
                return false;
        }
        return true;
    }


    /**
     * Recounts chosen rows and redraws the bottom bar. It is called after each selection or count
     * change and at refresh. The label text depends on clickState: the checkout label with the
     * count in mode 0, or the delete label plus the selected-count label in mode 1.
     */
    public void statistics() {

        totalCount = 0;
        totalPrice = 0.00;
        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
            ShoppingCartBean.DataBean groups = shoppingCartBeanList.get(i);
            if (groups.isChoosed()) {
                int goods_number = Integer.parseInt(groups.getGoods_number() + "");
                totalCount++;
                double goods_price = Double.valueOf(groups.getGoods_price());
                totalPrice = totalPrice + (goods_number * goods_price);
            }
        }
        if (clickState == 0) {
            tvSettlement.setText("结算(" + totalCount + ")");
        } else {
            tvSettlement.setText("删除");
            tv_sc_number.setText("已选(" + totalCount + ")");
        }
        tvShowPrice.setText("¥" + totalPrice);
        tv_show_price_tow.setText("¥ " + totalPrice);
        // Member discount example: totalPrice 28.0 and youhui 0.9 give doubleValue 25.2 and
        // alldoubleValue 28.0, and doubleValue_cont 2.8 is shown in the label. Each step is
        // rounded half-up to two decimals with BigDecimal.
        double doubleValue = new BigDecimal(totalPrice * youhui).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        double alldoubleValue = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        LogUtil.e("AAA", "doubleValue====" + doubleValue);
        LogUtil.e("AAA", "doubleValue_ALL====" + alldoubleValue);
        double doubleValue_cont = new BigDecimal(alldoubleValue - doubleValue).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        tv_hyyy.setVisibility(View.VISIBLE);
        // rank 0 shows the grey hint text in tv_hyyy and hides tv_bhyf. Any other rank shows
        // tv_bhyf and the red discount amount from above.
        if (rank == 0) {
            tv_hyyy.setText("不含运费");
            tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
            tv_bhyf.setVisibility(View.GONE);
        } else {
            tv_bhyf.setVisibility(View.VISIBLE);
            tv_hyyy.setText("会员优惠 ¥ " + doubleValue_cont);
            tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
        }
    }

    @Override
    public void doIncrease(int position, View showCountView, boolean isChecked, int id) {
        ShoppingCartBean.DataBean commodity = shoppingCartBeanList.get(position);
        int currentCount = Integer.parseInt(commodity.getGoods_number() + "");
        currentCount++;
        commodity.setGoods_number(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
        NumChage(id + "", currentCount + "", 2);

    }

    @Override
    public void doDecrease(int position, View showCountView, boolean isChecked, int id) {
        ShoppingCartBean.DataBean commodity = shoppingCartBeanList.get(position);
        int currentCount = Integer.parseInt(commodity.getGoods_number() + "");
        // A count of 1 is the floor. The decrease is ignored and no request is sent.
        if (currentCount == 1)
            return;
        currentCount--;
        commodity.setGoods_number(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
        NumChage(id + "", currentCount + "", 2);
    }

    @Override
    public void doChangeNum(int position, String currentCount_tow, View showCountView, boolean isChecked, int id) {

        LogUtil.e("AAA", "运行软键盘关闭" + currentCount_tow);
        ShoppingCartBean.DataBean commodity = shoppingCartBeanList.get(position);
        int currentCount = 0;
        if (!currentCount_tow.equals("")) {
            currentCount = Integer.parseInt(currentCount_tow);
            if (currentCount <= 1) {
                currentCount = 1;
            } else if (currentCount >= 21474836) {
                IOSToast.showFail(this,"超过最大限度");
                currentCount = 21474836;

            }
            ((EditText) showCountView).setText(currentCount + "");
            commodity.setGoods_number(currentCount);
            shoppingCartAdapter.notifyDataSetChanged();
            LogUtil.e("AAA", "currentCount===" + currentCount);
            statistics();
            NumChage(id + "", currentCount + "", 2);
        } else {
            IOSToast.showFail(Activi_Gwc.this,"数量不能为空");
        }
    }

    @Override
    public void childDelete(int position, int id) {
        delat_shop(id + "", "", 1);
    }

    /**动态注册广播**/
    private void registerReceiver() {
        // LocalBroadcastManager delivers only intents sent through it inside this app's process.
        // The four actions only decide which intents arrive; onReceive then acts on their extras.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("shop_sx");
        intentFilter.addAction("Loging_DL");
        intentFilter.addAction("Loging_TC");
        intentFilter.addAction("sucss");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so broadcasts no longer reach this
        // destroyed instance.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
