/*
 * Lets the user pick goods worth between a package's minimum and maximum value, then opens
 * Detail_Order_Xz with the chosen goods. onCreate reads the login values and the package fields
 * from the intent, builds the views, registers a local broadcast receiver, and starts two
 * requests: one for the goods list and one for the package's preset combinations. Choosing a
 * combination, ticking a good or changing a count all edit items in shoppingCartBeanList and then
 * call statistics(), which recomputes the totals and enables or disables settlement. The goods
 * list is handed to the cart adapter, so every change must be followed by notifyDataSetChanged.
 */
package com.zalvorix.earlysummer.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_Tc_fangan;
import com.zalvorix.earlysummer.adapter.ShoppingCartAdapter_Tc;
import com.zalvorix.earlysummer.bean.DetailBean;
import com.zalvorix.earlysummer.bean.FanganBean;
import com.zalvorix.earlysummer.bean.GoodsDetail;
import com.zalvorix.earlysummer.bean.SkuBean;
import com.zalvorix.earlysummer.bean.TcXzBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.Btn_Utils;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.ListViewForScrollView;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the cart adapter's check and count callbacks, so each row
 * action from ShoppingCartAdapter_Tc comes back into this activity.
 */
public class Activity_Tc_Xz extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter_Tc.CheckInterface , ShoppingCartAdapter_Tc.ModifyCountInterface{

    private static final String TAG = "ShoppingCartActivity";

    Button btnBack;
    TextView tvShowPrice;
    TextView tvSettlement;
    ListViewForScrollView list_shopping_cart;
    private Adapte_Tc_fangan adapte_tc_fangan;
    private RelativeLayout relat_back;

    private RelativeLayout shoping_no;//购物车无物

    private ShoppingCartAdapter_Tc shoppingCartAdapter;
    private Toolbar toolbar;
    private boolean flag = false;
    private boolean mSelect;
    private TextView tv_title;
    private TextView tv_cotent;
    private TextView tv_haicha;
    private TextView tv_ddl;
    /**
     * Package id from the intent extras. It is sent to the combinations request and forwarded as
     * package_id at settlement.
     */
    private String id;
    private String rank_name;
    /**
     * Minimum and maximum package values (min_consume and face_value) are kept as strings.
     * statistics() parses them with Double.valueOf, which throws NumberFormatException on
     * non-numeric text.
     */
    private String min_consume;
    private String price;
    private String face_value;
    private TextView tv_show_price_tow;
    private TextView tv_sc_number;
    private RelativeLayout relat_no_hy;
    private RelativeLayout relat_hy;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    /**
     * Raw "data" text from the most recent response; it is only compared with "[]" to detect an
     * empty page.
     */
    private String datas;
    private String ids;


    //购物车集合
    private List<DetailBean.DataBean> shoppingCartBeanList = new ArrayList<>();
    //已选总价格
    private double totalPrice = 0.00;
    //已选总数量
    private int totalCount = 0;
    //为0时可结算
    private int clickState = 0;

    DetailBean datad;//商品的数据


    private LocalBroadcastManager localBroadcastManager;

    private String conten_num;

    /**
     * Parallel lists filled at settlement: entry i of list is a chosen good's id and entry i of
     * list_cont is its count.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list_cont = new ArrayList<>();



    private List<String> StringData = new ArrayList<>();
    private List<String> StringData_tow = new ArrayList<>();

    /**
     * Page number sent with the goods request. It is reset to 1 before every reload, and page 1 is
     * the case that toggles the empty-state view.
     */
    private int currentPage = 1;

    private GoodsDetail goodsDetail = new GoodsDetail();

    private List<SkuBean> skuBeen = new ArrayList<>();

    /**
     * TcXzBean entries built at settlement. Their list text becomes the goods_info extra, and the
     * list is cleared after launch.
     */
    List<TcXzBean> Date = new ArrayList<>() ;


    /**
     * Expects intent extras with id, price, face_value, rank_name and min_consume; getExtras()
     * returns null when none were put. initView runs before the receiver and the requests because
     * their callbacks write to the views and adapters it creates. The list is cleared just before
     * the size check, so that check passes here.
     */
    @Nullable
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tc_xz);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        price = extras.getString("price");
        face_value = extras.getString("face_value");
        rank_name = extras.getString("rank_name");
        min_consume = extras.getString("min_consume");

        initView();
        registerReceiver();
        shoppingCartBeanList.clear();
        currentPage = 1;
        if (shoppingCartBeanList.size() == 0) {
            DetailAll();
        }
        Taocan();

    }

    private RecyclerView recy_fangan;
    /**
     * Package combinations from Taocan(). This list backs adapte_tc_fangan and is appended to on
     * each successful response.
     */
    private List<FanganBean.DataBean> Data = new ArrayList<>();

    /**
     * Binds the views, connects both adapters to the lists they share with this activity, and
     * fills the package description from the intent values.
     */
    private void initView() {
        recy_fangan=findViewById(R.id.recy_fangan);
        tv_haicha = findViewById(R.id.tv_haicha);
        tv_cotent = findViewById(R.id.tv_cotent);
        tv_title = findViewById(R.id.tv_title);
        tv_ddl = findViewById(R.id.tv_ddl);
        relat_back = findViewById(R.id.relat_back);
        tv_show_price_tow = findViewById(R.id.tv_show_price_tow);
        tv_sc_number = findViewById(R.id.tv_sc_number);
        relat_no_hy = findViewById(R.id.relat_no_hy);
        relat_hy = findViewById(R.id.relat_hy);

        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);

        shoping_no = findViewById(R.id.shoping_no);

        tvShowPrice = findViewById(R.id.tv_show_price);
        tvSettlement = findViewById(R.id.tv_settlement);
        // Plain label until the first statistics() call replaces it with the label plus the chosen
        // count.
        tvSettlement.setText("结算");

        list_shopping_cart = findViewById(R.id.list_shopping_cart);
        tvSettlement.setOnClickListener(this);
        shoppingCartAdapter = new ShoppingCartAdapter_Tc(this);

        shoppingCartAdapter.setCheckInterface(this);//选中回调接口
        shoppingCartAdapter.setModifyCountInterface(this);//数量修改回调接口
        list_shopping_cart.setAdapter(shoppingCartAdapter);
        // The adapter draws from this same list, so later edits become visible through
        // notifyDataSetChanged.
        shoppingCartAdapter.setShoppingCartBeanList(shoppingCartBeanList);//设置购物车数据



        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        tv_title.setText(rank_name);
        tv_cotent.setText("购买" + rank_name + "可选购价值最低" + min_consume + "元到最高" + face_value + "元的商品，实付价格为套餐价" + price + "元~~");
        // With nothing chosen yet, the shortfall shown equals the full minimum.
        tv_haicha.setText("请选购最低" + min_consume + "元商品，还差" + min_consume + "元~~");



        adapte_tc_fangan = new Adapte_Tc_fangan(Activity_Tc_Xz.this, Data);
        // A staggered grid with one span lays the combinations out as a plain vertical list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_fangan.setLayoutManager(layoutManager);

        recy_fangan.setAdapter(adapte_tc_fangan);
        recy_fangan.setNestedScrollingEnabled(false);

        // Applies a combination. Every good is first reset to unchosen with count 1, then each
        // good whose id matches a goods_id in the combination is chosen with that entry's number.
        // Example: a combination holding {goods_id "7", number 3} leaves only good 7 chosen, with
        // count 3. The id is turned into a string for the equals check because goods_id is
        // compared as text.
        adapte_tc_fangan.setCallBackListener(new Adapte_Tc_fangan.CallBackListener() {
            @Override
            public void onChoseClickListener(int postion, boolean isok) {
                adapte_tc_fangan.setSelection(postion);

                LogUtil.e("AAA","Check===="+Data.get(postion).getGoods());


                for (DetailBean.DataBean shopBean : shoppingCartBeanList) {
                    shopBean.setChoosed(false);
                    shopBean.setGoods_number(1);

                    LogUtil.e("AAA","Data.get(postion).getGoods().size()==="+Data.get(postion).getGoods().size());

                    String id=shopBean.getId()+"";
                    for (int i=0;i<Data.get(postion).getGoods().size();i++){

                        if (Data.get(postion).getGoods().get(i).getGoods_id().equals(id)){
                            shopBean.setChoosed(true);
                            shopBean.setGoods_number(Data.get(postion).getGoods().get(i).getNumber());
                            shoppingCartAdapter.notifyDataSetChanged();
                        }
                    }

                }

                // Recount once after all goods are updated so the totals and the settlement state
                // match the new selection.
                statistics();



            }
        });

    }



    /**
     * Requests page currentPage of goods with up to 1000 items and an empty keyword. Code "1"
     * appends the parsed items to shoppingCartBeanList, codes "2" and "3" go to App.Loging_Fail,
     * and any other code shows msg as a warning. Results are appended, so a reload must clear the
     * list first.
     */
    private void DetailAll() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("page", currentPage);
        paramsMap.put("number", 1000);
        paramsMap.put("keyword", "");
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/goods", paramsMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Tc_Xz.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                // UI work is skipped once the activity is finishing, and the rest is posted to the
                // UI thread because the callback may arrive on another thread.
                if (Activity_Tc_Xz.this != null && !Activity_Tc_Xz.this.isFinishing()) {
                    Activity_Tc_Xz.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    datas = jsonObject.getString("data");
                                    // On page 1 an empty result shows the empty-state view and
                                    // hides the list; on a later page an empty result shows the
                                    // end-of-list hint.
                                    if (currentPage == 1) {
                                        if (datas.equals("[]")) {
                                            //为空显示无
                                            shoping_no.setVisibility(View.VISIBLE);
                                            list_shopping_cart.setVisibility(View.GONE);

                                        } else {
                                            //不为空
                                            shoping_no.setVisibility(View.GONE);
                                            list_shopping_cart.setVisibility(View.VISIBLE);
                                        }
                                        //到底提示隐藏
                                        tv_ddl.setVisibility(View.GONE);
                                    } else {
                                        if (datas.equals("[]")) {
                                            //已经到底部了
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    Gson gson = new Gson();
                                    // The whole response is parsed again with Gson into DetailBean
                                    // to get typed items.
                                    datad = gson.fromJson(response, DetailBean.class);
                                    shoppingCartBeanList.addAll(datad.getData());
                                    shoppingCartAdapter.notifyDataSetChanged();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_Tc_Xz.this);
                                } else {
                                    IOSToast.showWarn(Activity_Tc_Xz.this, msg);
                                }
                            } catch (JSONException e) {
                                // A malformed response is only printed, and the list stays
                                // unchanged.
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });
    }


    /*
    * 套餐组合
    * *
    * * */
    private void Taocan() {
        // Requests the combinations for this package id. On code "1" it appends them to Data and
        // refreshes the combination list; codes "2", "3" and others are handled as in DetailAll.
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("package_id", id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/packageCollocation", paramsMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Tc_Xz.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {

                LogUtil.e("AAA","套餐===="+response);

                if (Activity_Tc_Xz.this != null && !Activity_Tc_Xz.this.isFinishing()) {
                    Activity_Tc_Xz.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                if (jsonObject.getString("code").equals("1")) {
                                    datas = jsonObject.getString("data");
                                    Gson gson = new Gson();
                                    FanganBean fanganBean = gson.fromJson(response, FanganBean.class);
                                    Data.addAll(fanganBean.getData());
                                    adapte_tc_fangan.notifyDataSetChanged();
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Activity_Tc_Xz.this);
                                } else {
                                    IOSToast.showWarn(Activity_Tc_Xz.this, msg);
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
     * Only the settlement view is handled. It proceeds when clickState is 0 and
     * Btn_Utils.isFastClick() returns true, clears the working lists, and warns instead of
     * navigating when nothing is chosen.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_settlement://结算
                if (clickState == 0) {
                    if (Btn_Utils.isFastClick()) {

                        StringData.clear();
                        StringData_tow.clear();
                        list.clear();
                        list_cont.clear();
                        if (totalCount == 0) {
                            IOSToast.showWarn(Activity_Tc_Xz.this, "请选择需要购买的商品");
                        } else {
                            // Each chosen good becomes a TcXzBean with its compose value, id and
                            // count. Unchosen goods are left out.
                            for (DetailBean.DataBean shopBean : shoppingCartBeanList) {
                                if (shopBean.isChoosed()) {
                                    TcXzBean tcXzBean=new TcXzBean();

                                    String name = shopBean.getName();
                                    String goods_number = shopBean.getGoods_number() + "";
                                    String id = shopBean.getId() + "";
                                    String goods_compose=shopBean.getGoods_compose();
                                    double price = Double.valueOf(shopBean.getPrice());


                                    tcXzBean.setGoods_compose(goods_compose);
                                    tcXzBean.setGoods_id(id);
                                    tcXzBean.setGoods_number(goods_number);


                                    list.add(id);
                                    list_cont.add(goods_number);

                                    Date.add(tcXzBean);


                                }
                            }
                            LogUtil.e("AAA","Date=========="+Date.toString());

                            Intent intent = new Intent(this, Detail_Order_Xz.class);
                            Bundle bundle = new Bundle();

                            // goods_info is the list's toString() text, so its format comes from
                            // TcXzBean.toString inside the list's bracketed, comma-separated form.
                            // The loop's local id is out of scope here, so package_id is the
                            // field.
                            bundle.putString("goods_info", Date.toString());
                            bundle.putString("package_id",id);
                            intent.putExtras(bundle);
                            startActivity(intent);

                            // Emptied after launch so the next tap does not repeat earlier
                            // entries.
                            Date.clear();
                        }

                    }
                }

                break;
            default:
                break;
        }
    }

    private void lementOnder() {

        for (DetailBean.DataBean shopBean : shoppingCartBeanList) {

            if (shopBean.isChoosed()) {
                //选中的id
                String id = shopBean.getId() + "";

            }
        }
    }

    /**
     * Sets one row's chosen state from the adapter's checkbox, redraws, and recounts.
     */
    @Override
    public void checkGroup(int position, boolean isChecked) {
        DetailBean.DataBean shopBean = shoppingCartBeanList.get(position);
        shopBean.setChoosed(isChecked);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    @Override
    public void childDelete(int position, int childposition) {

    }

    /**
     * Returns true only when every good is chosen, and also true for an empty list.
     */
    private boolean isAllCheck() {
        for (DetailBean.DataBean shop : shoppingCartBeanList) {
            if (!shop.isChoosed())
                return false;
        }
        return true;
    }


    /**
     * 统计选中商品的数量和总价，并按套餐的最低和最高金额更新提示和结算按钮
     */
    public void statistics() {
        // Totals are reset so each call recounts from scratch. totalCount counts chosen goods, not
        // units, while totalPrice adds price times count. Example: chosen goods at 12.5 × 2 and 30
        // × 1 give totalCount 2 and totalPrice 55.0.
        totalCount = 0;
        totalPrice = 0.00;

        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
            DetailBean.DataBean shoppingCartBean = shoppingCartBeanList.get(i);
            if (shoppingCartBean.isChoosed()) {
                int num = Integer.parseInt(shoppingCartBean.getGoods_number() + "");
                totalCount++;
                double price_a = Double.valueOf(shoppingCartBean.getPrice());
                LogUtil.e("AAA", " price===" + price_a + "num===" + num);
                totalPrice += price_a * num;
            }
        }

        if (clickState == 0) {
            tvSettlement.setText("结算(" + totalCount + ")");
        }
        tvShowPrice.setText("¥" + formatDouble2(totalPrice));
        tv_show_price_tow.setText("¥ " + formatDouble2(totalPrice));


        // Shortfall against the minimum; with a minimum of 100 and a total of 55 the prompt shows
        // 45.0.
        double chazhi = Double.valueOf(min_consume) - totalPrice;

        tv_haicha.setText("请选购最低" + min_consume + "元商品，还差" + formatDouble2(chazhi) + "元~~");
        // Settlement is enabled only when the total is strictly above the minimum, so a total
        // equal to min_consume keeps it disabled. This message prints the unrounded total.
        if (totalPrice > Double.valueOf(min_consume)) {
            tv_haicha.setText("已选价值为" + totalPrice + "元商品 赶紧结算吧~~~");
            tvSettlement.setEnabled(true);
        }else {
            tvSettlement.setEnabled(false);
        }

        // Runs after the minimum check, so going over the maximum overrides it. Example: with a
        // maximum of 200 and a total of 230, a toast appears, the prompt reports 30.0 over, and
        // settlement is disabled.
        if (totalPrice > Double.valueOf(face_value)){
            IOSToast.showFail(Activity_Tc_Xz.this, "超过套餐可选金额，请取消一部分商品");
            double chace = totalPrice - Double.valueOf(face_value);
            tv_haicha.setText("请选购最高" + face_value + "元商品，已超过" + formatDouble2(chace) + "元~~");
            tvSettlement.setEnabled(false);

        }
    }

    /**
     * Adds one to the stored count with no upper bound, writes it into the row's count view, and
     * recounts.
     */
    @Override
    public void doIncrease(int position, View showCountView, boolean isChecked, int number) {
        DetailBean.DataBean shoppingCartBean = shoppingCartBeanList.get(position);
        int currentCount = Integer.parseInt(shoppingCartBean.getGoods_number() + "");
        currentCount++;
        shoppingCartBean.setGoods_number((currentCount));
        ((TextView) showCountView).setText(currentCount + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    @Override
    public void doDecrease(int position, View showCountView, boolean isChecked, int number) {
        // A count of 1 is the floor; decreasing at 1 returns without any change or recount.
        DetailBean.DataBean shoppingCartBean = shoppingCartBeanList.get(position);
        int currentCount = Integer.parseInt((shoppingCartBean.getGoods_number() + ""));
        if (currentCount == 1) {
            return;
        }
        currentCount--;
        shoppingCartBean.setGoods_number(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    /**
     * Counts below 1 are ignored. Otherwise the row shows and stores the given count, then
     * recounts.
     */
    @Override
    public void doChageMunber(int position, View showCountView, boolean isChecked, int id, int count) {
        DetailBean.DataBean shoppingCartBean = shoppingCartBeanList.get(position);
        if (count < 1) {
            return;
        }
        ((TextView) showCountView).setText(count + "");
        shoppingCartAdapter.notifyDataSetChanged();

        shoppingCartBean.setGoods_number(count);
        statistics();

    }

    /**
     * Handles typed counts. Empty text shows a toast and changes nothing, values of 1 or less
     * become 1, and values of 21474836 or more are capped there with a toast. Example: "0" becomes
     * 1, and "50000000" becomes 21474836. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public void doChangeNum(int position, String num, View showCountView, boolean isChecked, int number) {
        DetailBean.DataBean shoppingCartBean = shoppingCartBeanList.get(position);
        int c;
        if (!num.equals("")) {
            if (Integer.parseInt(num) <= 1) {
                c = 1;
            } else if (Integer.parseInt(num) >= 21474836) {
                c = 21474836;
                IOSToast.showFail(Activity_Tc_Xz.this, "超过最大限度");
            } else {
                c = Integer.parseInt(num);
            }
            ((TextView) showCountView).setText(c + "");
            shoppingCartAdapter.notifyDataSetChanged();
            shoppingCartBean.setGoods_number(c);
            statistics();
        } else {
            IOSToast.showFail(Activity_Tc_Xz.this, "数量不能为空");
        }


    }


    /**
     * For each SkuBean, marks the first entry of getPopGoodses selected and every other entry
     * unselected.
     */
    private void cleanSelectParam() {
        if (skuBeen != null) {
            for (int g = 0; g < skuBeen.size(); g++) {
                for (int s = 0; s < skuBeen.get(g).getPopGoodses().size(); s++) {
                    if (s == 0) {
                        skuBeen.get(g).getPopGoodses().get(0).setSelected(true);
                    } else {
                        skuBeen.get(g).getPopGoodses().get(s).setSelected(false);
                    }
                }
            }
        }
    }



    /**
     * Reacts to extras rather than to the action name. "yes" in sx or Dl clears the goods, resets
     * the page, recounts (giving zero totals and disabled settlement) and reloads. "yes" in wechar
     * closes the screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取到传递的参数
            String sx = intent.getStringExtra("sx");
            String dL = intent.getStringExtra("Dl");
            String wechar = intent.getStringExtra("wechar");
            //数据请求
            if (sx != null) {
                if (sx.equals("yes")) {
                    shoppingCartBeanList.clear();
                    currentPage = 1;
                    // The old selection went with the old goods: count it again (none).
                    statistics();
                    if (shoppingCartBeanList.size() == 0) {
                        DetailAll();
                    }
                }
            }
            //数据请求
            if (dL != null) {
                if (dL.equals("yes")) {
                    shoppingCartBeanList.clear();
                    currentPage = 1;
                    // The old selection went with the old goods: count it again (none).
                    statistics();
                    if (shoppingCartBeanList.size() == 0) {
                        DetailAll();
                    }
                }
            }


            if (wechar != null) {
                if (wechar.equals("yes")) {
                    Activity_Tc_Xz.this.finish();
                }
            }


        }
    };

    /**
     * 注册广播
     */
    private void registerReceiver() {
        // Listens for the shop_sx, Loging_DL and sucss actions through LocalBroadcastManager,
        // which only delivers broadcasts sent inside this app process. This must stay paired with
        // the unregister in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("shop_sx");
        intentFilter.addAction("Loging_DL");
        intentFilter.addAction("sucss");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 取消广播的注册
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the manager from holding and calling into a destroyed activity.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }


    /**
     * Rounds half up to two decimals and returns a double, so trailing zeros are lost (45.50 shows
     * as 45.5). new BigDecimal(double) keeps the exact binary value, so 1.005, stored slightly
     * below 1.005, rounds to 1.0.
     */
    private double formatDouble2(double d) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }


}
