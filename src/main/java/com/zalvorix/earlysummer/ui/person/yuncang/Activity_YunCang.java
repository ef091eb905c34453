/*
 * Shows the user's warehouse goods as a checkable list, lets the user pick rows and quantities,
 * and opens YunCang_Order with the picked rows. Data comes from a POST to the warehouse endpoint
 * in ShopCard, is appended to shoppingCartBeanList and drawn by ShoppingCartAdapter. The adapter
 * calls back through checkGroup, doIncrease, doDecrease, doChangeNum and childDelete to change
 * that list. Each callback that changes the list, and the select-all box, ends in statistics(),
 * and the settlement click relies on the count that statistics() leaves. A pull-to-refresh, or a
 * local broadcast carrying a "yes" extra, empties the list and reloads it from the server.
 */
package com.zalvorix.earlysummer.ui.person.yuncang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.ShoppingCartAdapter;
import com.zalvorix.earlysummer.bean.Goods_info;
import com.zalvorix.earlysummer.bean.YunCangBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.Btn_Utils;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@description 购物车
 */
public class Activity_YunCang extends BaseActivity implements View.OnClickListener, ShoppingCartAdapter.CheckInterface, ShoppingCartAdapter.ModifyCountInterface {
    private static final String TAG = "ShoppingCartActivity";


    CheckBox ckAll;

    TextView tvSettlement;

    ListView list_shopping_cart;

    Button btnBack;

    TextView btnEdit;

    private TextView tv_sc_yx,tv_title,tv_churu;//所选产品的数量


    private boolean flag = false;//删除真假
    private ShoppingCartAdapter shoppingCartAdapter;
    private List<YunCangBean> shoppingCartBeanList = new ArrayList<>();


    private boolean mSelect;


    private double totalPrice = 0.00;//购买的总价格
    /**
     * Counted per chosen row by statistics(), not per unit: two chosen rows holding 3 and 5 pieces
     * give 2.
     */
    private int totalCount = 0;//购买的总数量
    private int clickState = 0;

    /**
     * Read once in onCreate from the "isloading" preferences, "" when absent, and posted with each
     * warehouse request.
     */
    private String token,uid,ids;

    private SharedPreferences sharedPreferences;

    private List<String> list = new ArrayList<>();
    private List<String> list_cont = new ArrayList<>();

    private List<String> StringData = new ArrayList<String>();
    private List<String> StringData_tow = new ArrayList<String>();

    /**
     * Filled only during a settlement click and cleared right after the order screen is started,
     * so picks from one click do not carry into the next.
     */
    private List<Goods_info> Goods = new ArrayList<Goods_info>();
    private String conten_num;

    private RelativeLayout relat_back,shoping_no;


    private Toolbar toolbar;


    /**
     * 广播
     */

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered for the "sucss" and "QXDD_Tc" actions; either extra equal to "yes" starts
            // a refresh, which empties and reloads the list through the refresh listener.
            String wechar = intent.getStringExtra("wechar");
            String qx = intent.getStringExtra("QX");

            if (wechar!=null && wechar.equals("yes")){
                refreshLayout.autoRefresh();
            }
            if (qx!=null && qx.equals("yes")){
                refreshLayout.autoRefresh();
            }
        }
    };

    //创建广播
    private LocalBroadcastManager localBroadcastManager;

    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuncang);
        // Token and uid are read only here, so a change to them while this screen is open is not
        // seen until it is recreated.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        initView();
        registerReceiver();
    }


    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_sc_yx = findViewById(R.id.tv_sc_yx);
        tv_title = findViewById(R.id.tv_title);
        tv_churu = findViewById(R.id.tv_churu);
        relat_back = findViewById(R.id.relat_back);
        shoping_no = findViewById(R.id.shoping_no);
        ckAll = findViewById(R.id.ck_all);
        tvSettlement = findViewById(R.id.tv_settlement);
        list_shopping_cart = findViewById(R.id.list_shopping_cart);
        ckAll.setOnClickListener(this);
        tvSettlement.setOnClickListener(this);
        shoppingCartAdapter = new ShoppingCartAdapter(this);
        shoppingCartAdapter.setCheckInterface(this);//关键步骤1:设置复选框接口
        shoppingCartAdapter.setModifyCountInterface(this);//关键步骤2:设置数量增减接口
        list_shopping_cart.setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setShoppingCartBeanList(shoppingCartBeanList);//设置购物车列表
        //返回
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_churu.setVisibility(View.VISIBLE);
        tv_churu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Activity_YunCang.this,Activity_crjl.class);

                startActivity(intent);
            }
        });

        tv_title.setText("我的云仓");


        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);//禁止加载更多
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {

                // Clearing first keeps rows from being doubled, since ShopCard appends parsed
                // items without clearing.
                shoppingCartBeanList.clear();
                shoppingCartAdapter.notifyDataSetChanged();
                ShopCard();
                // Ends the refresh animation after 2000 ms whether or not the request has answered
                // by then.
                refreshlayout.finishRefresh(2000);
            }
        });

    }


    /**
     * Posts token and uid as multipart form fields and gets the reply on OkHttp's background
     * thread; the body is read there and all list and view work is moved to the UI thread. It
     * appends to shoppingCartBeanList without clearing it, so callers empty the list first, as
     * onRefresh does.
     */
    public void ShopCard(){

        OkHttpClient client=new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        builder.addFormDataPart("token",token);
        builder.addFormDataPart("uid",uid);
        final MultipartBody build=builder.build();

        Request request=new Request.Builder()
                .url(" https://api.example/api.php/User/warehouse")
                .post(build)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast; the list keeps the state the refresh left
                // it in, which is empty.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_YunCang.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body once; it is done here, off the UI thread, before
                // the parsing is posted.
                String responseText = response.body().string();//得到服务器的json
                if (Activity_YunCang.this != null && !Activity_YunCang.this.isFinishing()) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Log.e("AAA","str:======== "+responseText);

                            try {
                                JSONObject jsonObject = new JSONObject(responseText);
                                // Missing "code" or "msg" throws JSONException. It is caught
                                // below and only printed, so the list stays as the refresh left
                                // it. A refusal may come without "data", read as "".
                                String code = jsonObject.getString("code");
                                String msg = jsonObject.getString("msg");
                                String data = jsonObject.optString("data");

                                // The empty view is chosen from the raw "data" text before "code"
                                // is checked, so only an exact "[]" shows it; a missing "data"
                                // ("") shows the list view with no rows.
                                if (data.equals("[]")){
                                    shoping_no.setVisibility(View.VISIBLE);
                                    list_shopping_cart.setVisibility(View.GONE);

                                }else {
                                    shoping_no.setVisibility(View.GONE);
                                    list_shopping_cart.setVisibility(View.VISIBLE);
                                }

                                if (code.equals("1")){
                                    // Each element needs id, goods_id, goods_number, goods_name,
                                    // goods_price, goods_pic and goods_attr_name; one missing or
                                    // mistyped field throws, skips the rest of the array and the
                                    // notify below, and leaves the rows added so far in the list.
                                    JSONArray jsonArray = new JSONArray(data);

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        YunCangBean model = new YunCangBean();
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        int id = object.getInt("id");
                                        int goods_id = object.getInt("goods_id");
                                        int goods_number = object.getInt("goods_number");
                                        String goods_name = object.getString("goods_name");
                                        String goods_price = object.getString("goods_price");
                                        String goods_pic = object.getString("goods_pic");
                                        String goods_attr_name = object.getString("goods_attr_name");

                                        model.setGoods_attr_name(goods_attr_name);
                                        model.setGoods_id(goods_id);
                                        model.setGoods_name(goods_name);
                                        model.setGoods_number(goods_number);
                                        // goods_number is the editable quantity and
                                        // goods_number_ALL keeps the amount as loaded; both start
                                        // equal.
                                        model.setGoods_number_ALL(goods_number);
                                        model.setGoods_pic(goods_pic);
                                        model.setGoods_price(goods_price);
                                        model.setId(id);

                                        shoppingCartBeanList.add(model);

                                    }

                                    shoppingCartAdapter.notifyDataSetChanged();

                                }else {
                                    ToastUtils.showToast(Activity_YunCang.this,msg);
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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // By the time onClick runs the CheckBox has already toggled, so isChecked() gives the
            // new state. With an empty list no row is marked and statistics() just resets the
            // counts to 0.
            case R.id.ck_all://全选or全不选


                if (shoppingCartBeanList.size()==0){

                }else {
                    if (ckAll.isChecked()) {//全选

                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            shoppingCartBeanList.get(i).setChoosed(true);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    } else {//全不选
                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            shoppingCartBeanList.get(i).setChoosed(false);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    }
                }
                statistics();
                break;

            case R.id.tv_settlement://下单
                // The order flow runs only when Btn_Utils.isFastClick() returns true; otherwise
                // the click is dropped.
                if (Btn_Utils.isFastClick()) {
                    StringData.clear();
                    StringData_tow.clear();
                    list.clear();
                    list_cont.clear();


                    // totalCount is the value left by the last statistics() call, which every
                    // change to the choices triggers.
                    if (totalCount == 0) {
                        ToastUtils.showToast(this, "请选择需要购买的商品");
                    } else {
                        //遍历购物车list，获取选中状态属性为true的对象
                        Goods_info goodsInfo = null;
                        // A Goods_info is made for each row, but only chosen rows are added,
                        // carrying quantity and row id as strings.
                        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                            goodsInfo = new Goods_info();
                            if (shoppingCartBeanList.get(i).isChoosed()) {
                                String num = shoppingCartBeanList.get(i).getGoods_number()+"";
                                String id = shoppingCartBeanList.get(i).getId()+"";
                                goodsInfo.setGoods_number(num);
                                goodsInfo.setId(id);
                                Goods.add(goodsInfo);
                            }
                        }

                            Log.e("AAA","goodsInfo=====: "+Goods.toString());

                        Intent intent = new Intent(this, YunCang_Order.class);

                        Bundle bundle = new Bundle();
                        // The picks travel as the text from Goods.toString() under "goods_info",
                        // not as objects.
                        bundle.putString("goods_info", Goods.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);

                        // Clearing after startActivity does not affect the extra, which already
                        // holds the text. The label is reset to an empty count while the rows stay
                        // chosen and totalCount keeps its value.
                        Goods.clear();
                        tv_sc_yx.setText("已选"+"("+""+")");

                    }
                }
                break;
        }
    }


    //获取选中item的loud
    private void lementOnder(){

        // Ends with the goods_id of the last chosen row, or null when none is chosen; the value is
        // neither returned nor stored.
        String select_loud = null;
        for (YunCangBean  shoppingCartBean : shoppingCartBeanList){
            if (shoppingCartBean.isChoosed()){
                 select_loud = shoppingCartBean.getGoods_id()+"";

            }
        }
    }



    /**
     * 单选框点击事件,对返回的postion位置item进行状态改变
     *
     * @param position 商品信息中的位置
     * @param isChecked
     */
    @Override
    public void checkGroup(int position, boolean isChecked) {
        // position indexes shoppingCartBeanList directly, so the adapter's positions must follow
        // this list's order. The select-all box is then synced with isAllCheck().
        shoppingCartBeanList.get(position).setChoosed(isChecked);
        //遍历list集合，如果有一个子项未未选中则,改变全选状态，
        if (isAllCheck()) {
            ckAll.setChecked(true);
        } else {
            ckAll.setChecked(false);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    //检查是否全选
    private boolean isAllCheck() {
        // An empty list passes the loop and counts as all chosen.
        for (YunCangBean shoppingCartBean : shoppingCartBeanList) {
            if (!shoppingCartBean.isChoosed()) {
                return false;
            }
        }
        return true;
    }




    /**
     * 统计操作:
     * 1.先清空全局计数器<br>
     * 2.遍历所有子元素,只要是被选中状态的,就进行相关的计算操作<br>
     * 3.给底部的textView进行数据填充
     */
    public void statistics() {

        // Both totals are reset before the loop, so each call reflects only the current choices.
        // Example: chosen rows priced "12.50" with quantity 2 and "3" with quantity 1 give
        // totalCount 2 and totalPrice 28.0.
        totalCount = 0;
        totalPrice = 0.00;
        for (int i = 0; i < shoppingCartBeanList.size(); i++) {
            YunCangBean shoppingCartBean = shoppingCartBeanList.get(i);
            if (shoppingCartBean.isChoosed()) {
                int goodsNumber = Integer.parseInt(shoppingCartBean.getGoods_number()+"");
                totalCount++;
                // Double.valueOf throws NumberFormatException if goods_price is not numeric text.
                double money = Double.valueOf(shoppingCartBean.getGoods_price());
                totalPrice += money * goodsNumber;
            }
        }


        // Only totalCount is shown; totalPrice stays in its field.
        tv_sc_yx.setText("已选"+"("+totalCount+")");
    }

    /**
     * 点击加数按钮
     *
     * @param position   商品信息中的位置
     * @param showCountView 要进行改变的View
     * @param max    库存
     */
    @Override
    public void doIncrease(int position, View showCountView, boolean isChecked, int max) {
        YunCangBean shoppingCartBean = shoppingCartBeanList.get(position);//获取当前的商品位置


        int currentCount = Integer.parseInt(shoppingCartBean.getGoods_number()+"");






        // The step is clamped to max: at count 5 with max 5, 6 is cut back to 5 and a warning
        // shows, so this method never sets a quantity above max.
        currentCount++;
        if (currentCount > max) {
            IOSToast.showWarn(Activity_YunCang.this, "超过最大提现数量");

            currentCount = max;
        }
        shoppingCartBean.setGoods_number(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        LogUtil.e("AAA", "number" + currentCount);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();


    }

    /**
     * 点击减数按钮
     *
     * @param position   商品信息中的位置
     * @param showCountView 要进行改变的View
     * @param max    库存
     */
    @Override
    public void doDecrease(int position, View showCountView, boolean isChecked, int max) {
        YunCangBean shoppingCartBean = shoppingCartBeanList.get(position);

        int currentCount = Integer.parseInt(shoppingCartBean.getGoods_number()+"");
        // This button never takes the quantity below 1; at 1 the call returns without redrawing or
        // recounting.
        if (currentCount <= 1) {
            return;
        }
        currentCount--;
        shoppingCartBean.setGoods_number(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }

    //删除某项
    @Override
    public void childDelete(int position) {
        // Removes only the local row; no request is sent here, so a refresh brings back whatever
        // the server still holds.
        shoppingCartBeanList.remove(position);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }


    /**
     * 编辑商品数
     *
     * @param position
     * @param showCountView
     * @param isChecked
     * @param max
     */
    @Override
    public void doChangeNum(int position, String countNum, View showCountView, boolean isChecked, int max) {
        YunCangBean shoppingCartBean = shoppingCartBeanList.get(position);
        // An empty entry is read as 1; other text goes through parseInt, which throws on
        // non-digits. Only the upper bound is applied: 8 with max 5 becomes 5, while 0 stays 0.
        int currentCount = countNum.equals("") ? 1:Integer.parseInt(countNum);

        if (currentCount > max) {
            IOSToast.showWarn(Activity_YunCang.this, "超过最大提现数量");
            currentCount = max;
        }

        shoppingCartBean.setGoods_number(currentCount);
        ((TextView) showCountView).setText(currentCount + "");
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
    }



    /**
     * 注册广播
     * 1.创建本地广播管理者
     * 2.注册本地广播管理者和意图过滤器
     */

    private void registerReceiver(){
        //1.创建本地广播管理者
        localBroadcastManager = LocalBroadcastManager.getInstance(Activity_YunCang.this);

        //2.注册本地广播管理者和意图过滤器
        IntentFilter buyintentFilter = new IntentFilter();

        // Broadcasts with either action reach mReceiver, which checks its extras before
        // refreshing.
        buyintentFilter.addAction("sucss");
        buyintentFilter.addAction("QXDD_Tc");


        localBroadcastManager.registerReceiver(mReceiver,buyintentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so broadcasts stop reaching the receiver once
        // the screen is destroyed.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

}
