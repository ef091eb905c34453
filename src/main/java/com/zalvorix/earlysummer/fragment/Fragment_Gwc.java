/*
 * Shows the signed-in user's shopping cart, with a select-all box, a running total, a
 * member-discount line and a toggle between a checkout mode and a delete mode. Login state comes
 * from the "isloading" preferences. Pages of five rows are posted for with OkHttp and appended to
 * shoppingCartBeanList, the same list handed to ShoppingCartAdapter_Gwc. The adapter's row
 * callbacks change that list and call statistics() to recompute the totals; count edits are also
 * sent to the server. Local broadcasts trigger reloads or re-read the login state. The receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.zalvorix.earlysummer.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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
import com.zalvorix.earlysummer.ui.home.Detail_Order;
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
 * Implements the adapter's CheckInterface and ModifyCountInterface, so each row reports ticks and
 * quantity changes back here by its position in shoppingCartBeanList. The fragment edits that list
 * and then calls notifyDataSetChanged.
 */
public class Fragment_Gwc extends Fragment implements View.OnClickListener, ShoppingCartAdapter_Gwc.CheckInterface, ShoppingCartAdapter_Gwc.ModifyCountInterface {
    private static final String TAG = "ShoppingCartActivity";

    Button btnBack;
    TextView btnEdit;
    CheckBox ckAll;
    TextView tvShowPrice;
    TextView tvSettlement;
    ListView list_shopping_cart;
    private RelativeLayout relat_no_hy;
    private boolean flag = false;
    private boolean mSelect;
    private RelativeLayout shoping_no;
    /**
     * Rows of every page loaded since the last refresh, in server order. The adapter's positions
     * index into it. It is cleared on refresh and grown by addAll in ShopCard.
     */
    private List<ShoppingCartBean.DataBean> shoppingCartBeanList = new ArrayList<>();
    private ShoppingCartAdapter_Gwc shoppingCartAdapter;
    /**
     * Sum of price × quantity over the ticked rows. It is recomputed from scratch by statistics()
     * and by the header-button branch of onClick.
     */
    private double totalPrice = 0.00;
    /**
     * Number of ticked rows, not units. For example, ticking one row of 3 items and one row of 1
     * gives 2. Checkout and delete both refuse to run while it is 0.
     */
    private int totalCount = 0;
    /**
     * 0 means checkout mode, where the bottom button settles the order. 1 means manage mode, where
     * the same button deletes. Both onClick and statistics() branch on it for labels and actions.
     */
    private int clickState = 0;
    /**
     * Scratch lists for checkout and delete: cart ids go in list, quantities in list_cont. Their
     * contents are copied into StringData and StringData_tow before joining.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list_cont = new ArrayList<>();
    private List<String> StringData = new ArrayList<>();
    private List<String> StringData_tow = new ArrayList<>();
    private TextView tv_sc_number,tv_ddl;
    /**
     * Both uid and token are read from preferences and default to an empty string. They are sent
     * with every request. An empty token is what marks the user as logged out.
     */
    private String uid;
    private String token;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent to the server. Refresh resets it to 1 and load-more raises it.
     * ShopCard reads it to decide whether to toggle the empty-cart view or the end-of-list label.
     */
    private int currentPage=1;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private RelativeLayout relat_hy,relat_no_dl;
    /**
     * Comma-joined cart ids of the ticked rows, built in delete mode, for example "12,15".
     */
    private String ids;
    private TextView tv_show_price_tow;
    /**
     * Discount factor taken from the "other" object of the latest cart response. statistics()
     * multiplies the total by it.
     */
    double youhui = 0.00;
    private TextView tv_hyyy,tv_bhyf;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Member rank from the latest cart response. A value of 0 shows the "不含运费" hint; any other
     * value shows the member-discount amount.
     */
    private int rank=0;
    private String conten_num;

    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to a parent. The fragment framework adds the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_gwc, null, false);
        // The "isloading" preferences file holds the login token and uid. Missing keys become
        // empty strings.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        relat_no_dl = view.findViewById(R.id.relat_no_dl);
        // With no token, the login overlay is shown. Tapping it opens Loging_Mian with an empty
        // "msg" extra.
        if(token.equals("")){
            relat_no_dl.setVisibility(View.VISIBLE);
            //立即登录
            relat_no_dl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent  intent = new Intent(getContext(),Loging_Mian.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg","");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }else {
            relat_no_dl.setVisibility(View.GONE);
        }
        // The views are looked up before the receiver is registered, because onReceive writes to
        // them straight away.
        initView(view);
        registerReceiver();
        return view;
    }
    /**
     * Finds the views, wires the three click targets and both adapter callbacks, and installs the
     * refresh and load-more listeners that drive ShopCard.
     */
    private void initView(View view) {
        tv_bhyf = view.findViewById(R.id.tv_bhyf);
        tv_hyyy = view.findViewById(R.id.tv_hyyy);
        tv_ddl = view.findViewById(R.id.tv_ddl);
        tv_show_price_tow = view.findViewById(R.id.tv_show_price_tow);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        tv_sc_number = view.findViewById(R.id.tv_sc_number);
        relat_no_hy = view.findViewById(R.id.relat_no_hy);
        relat_hy = view.findViewById(R.id.relat_hy);
        //toolbar颜色
        toolbar = view.findViewById(R.id.toolbar);
        // Applies the library's gradient status-bar colour behind the toolbar.
        StatusBarUtil.setGradientColor(getActivity(), toolbar);
        shoping_no = view.findViewById(R.id.shoping_no);
        ckAll = view.findViewById(R.id.ck_all);
        tvShowPrice = view.findViewById(R.id.tv_show_price);
        tvSettlement = view.findViewById(R.id.tv_settlement);
        // Plain label until statistics() first runs and appends the ticked count.
        tvSettlement.setText("结算");
        btnEdit = view.findViewById(R.id.bt_header_right);
        list_shopping_cart = view.findViewById(R.id.list_shopping_cart);
        btnEdit.setOnClickListener(this);
        ckAll.setOnClickListener(this);
        tvSettlement.setOnClickListener(this);
        // Both callback interfaces are set before the list view gets the adapter, so row events
        // reach this fragment from the first bind.
        shoppingCartAdapter = new ShoppingCartAdapter_Gwc(getContext());
        shoppingCartAdapter.setCheckInterface(this);
        shoppingCartAdapter.setModifyCountInterface(Fragment_Gwc.this);
        list_shopping_cart.setAdapter(shoppingCartAdapter);
        shoppingCartAdapter.setShoppingCartBeanList(shoppingCartBeanList);
        // Asks the layout to refresh. The refresh listener below is what clears the rows and
        // requests page 1.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing the rows and resetting the page makes the reload replace the cart
                // instead of appending to it.
                shoppingCartBeanList.clear();
                currentPage=1;
                // The old selection went with the old rows: count it again (none) before reloading.
                statistics();
                // The list was just cleared, so this requests page 1.
                if (shoppingCartBeanList.size() == 0) {
                    ShopCard();
                }
                // Ends the refresh animation after 2000 ms, independently of when the request
                // returns.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request because ShopCard reads currentPage when it
                // builds the form.
                currentPage++;
                ShopCard();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }
    /**
     * Posts uid, token, page and page size as multipart form fields. On a "1" code it parses the
     * reply with Gson, stores discount and rank, appends the rows and notifies the adapter. Other
     * codes leave the list as it is. Earlier rows are not removed here; callers clear them first
     * when they want a fresh list.
     */
    public void ShopCard(){
        // A new client is built on every call.
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //post数据  中需要传的是String类型
        builder.addFormDataPart("uid",uid);
        builder.addFormDataPart("token",token);
        builder.addFormDataPart("page",currentPage+"");
        // Fixed page size of five rows.
        builder.addFormDataPart("number","5");
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/shoppingCart")
                .post(body)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread. That is why every view change is
        // posted with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // When the fragment is detached, getActivity() is null. That check and a finishing
                // activity both end the callback without touching views.
                if (getActivity() == null || getActivity().isFinishing()){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(getActivity(), "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the worker thread, before the hop to the UI
                // thread.
                final String  responseText=   response.body().string();
                if (getActivity() == null || getActivity().isFinishing()){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("AAA","购物车str:======== "+responseText);
                        try {
                            JSONObject object= new JSONObject(responseText);
                            String code=object.getString("code");
                            String msg =object.getString("msg");
                            // Only code "1" updates the view. Any other code leaves the list and
                            // views untouched.
                            if(code.equals("1")){
                                String data = object.getString("data");
                                // On page 1, a literal "[]" data value shows the empty-cart view
                                // and any other value shows the list. On later pages, "[]" only
                                // reveals tv_ddl, the end-of-list label.
                                if (currentPage==1){
                                    if (data.equals("[]")){
                                        shoping_no.setVisibility(View.VISIBLE);
                                        list_shopping_cart.setVisibility(View.GONE);
                                    }else {
                                        shoping_no.setVisibility(View.GONE);
                                        list_shopping_cart.setVisibility(View.VISIBLE);
                                    }
                                    tv_ddl.setVisibility(View.GONE);
                                }else {
                                    if (data.equals("[]")){
                                        tv_ddl.setVisibility(View.VISIBLE);
                                    }
                                }
                                Gson gson = new Gson();
                                // The whole reply is parsed again as ShoppingCartBean. Discount
                                // and rank are overwritten on every page, so the latest page's
                                // values are the ones statistics() uses.
                                ShoppingCartBean shoppingCartBean = gson.fromJson(responseText, ShoppingCartBean.class);
                                 youhui = shoppingCartBean.getOther().getDiscount();
                                 rank= shoppingCartBean.getOther().getRank();
                                // Appends instead of replacing, which is how load-more extends the
                                // list.
                                shoppingCartBeanList.addAll(shoppingCartBean.getData());
                                shoppingCartAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }
    /**
     * 执行删除操作
     */
    private void delat_shop( String ids,String cont,int type) {
        // Loading dialog that ignores outside touches. It is dismissed in the failure callback and
        // in both code branches.
        ZLoadingDialog  dialog = new ZLoadingDialog(getContext());
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000"))
                .show();
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //post数据  中需要传的是String类型
        builder.addFormDataPart("uid",uid);
        builder.addFormDataPart("token",token);
        // Operation type as text. Type 1 is used for deletion here, type 2 for quantity changes in
        // NumChage.
        builder.addFormDataPart("type",""+type);
        // One id or a comma-joined list, for example "12,15".
        builder.addFormDataPart("cart_id",ids);
        builder.addFormDataPart("goods_number",cont);
        Log.e("AAA","ids: "+ids);
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/shoppingCartOperate")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (getActivity() == null || getActivity().isFinishing()){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(),"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The JSON is parsed on the worker thread. Only the view updates are posted to the
                // UI thread.
                String  responseText=   response.body().string();
                Log.e("AAA","执行删除操作str: "+responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    String code = jsonObject.getString("code");
                    String  msg =jsonObject.getString("msg");
                    if (code.equals("1")){
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    IOSToast.showSucceed(getActivity(), msg);
                                    // Reloading drops the deleted rows. The lines after it put the
                                    // footer back into checkout mode: state 0, "管理" label, zero
                                    // count and zero amounts.
                                    refreshLayout.autoRefresh();
                                    clickState = 0;
                                    btnEdit.setText("管理");
                                    // The count is zeroed directly rather than through
                                    // statistics(), because the list is about to be cleared by the
                                    // refresh.
                                    Fragment_Gwc.this.totalCount = 0;
                                    tvSettlement.setText("结算(" + Fragment_Gwc.this.totalCount + ")");
                                    tv_sc_number.setVisibility(View.GONE);
                                    relat_hy.setVisibility(View.VISIBLE);
                                    relat_no_hy.setVisibility(View.VISIBLE);
                                    tv_show_price_tow.setText("¥ " + 0.0);
                                    // Same rank rule as statistics(), written with 0.0 amounts.
                                    if(rank==0){
                                        tv_hyyy.setText("不含运费");
                                        tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
                                        tv_bhyf.setVisibility(View.GONE);
                                    }else {
                                        tv_bhyf.setVisibility(View.VISIBLE);
                                        tv_hyyy.setText("会员优惠 ¥ " + 0.0);
                                        tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
                                    }
                                    ckAll.setChecked(false);
                                }
                            });
                        }
                    }else{
                        // On a non-"1" code, the server's msg is shown in a toast and the rows
                        // stay as they are.
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    IOSToast.showSucceed(getActivity(), msg);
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
     * Sends one row's new quantity as type 2. The callers have already changed the row and the
     * totals locally. A success reply only closes the dialog; any other code shows the server's
     * msg.
     */
    private void NumChage(String ids,String cont,int type) {
        ZLoadingDialog  dialog = new ZLoadingDialog(getContext());
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000"))
                .show();
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //post数据  中需要传的是String类型
        builder.addFormDataPart("uid",uid);
        builder.addFormDataPart("token",token);
        // Type 2 is the quantity-change operation, with goods_number holding the new count.
        builder.addFormDataPart("type",""+type);//修改数量
        builder.addFormDataPart("cart_id",ids);//cart_id
        builder.addFormDataPart("goods_number",cont);
        Log.e("AAA","ids: "+ids);
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(" https://shop.example/api.php/User/shoppingCartOperate")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (getActivity() == null || getActivity().isFinishing()){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(),"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String  responseText=   response.body().string();
                Log.e("AAA","执行删除操作str: "+responseText);
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    String code = jsonObject.getString("code");
                    String  msg =jsonObject.getString("msg");
                    if (code.equals("1")){
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }else{
                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showToast(getContext(),msg);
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
            // Recounts the ticked rows first, so the labels shown after the mode switch match the
            // current ticks.
            case R.id.bt_header_right:
                flag=!flag;
                //重新统计已选商品的数量和价格
                totalCount = 0;
                totalPrice=0.00;
                for(int i=0;i<shoppingCartBeanList.size();i++){
                    ShoppingCartBean.DataBean shoppingCartBean=shoppingCartBeanList.get(i);
                    if(shoppingCartBean.isChoosed()){
                        // The quantity goes through string concatenation into parseInt, and the
                        // price string through Double.valueOf. Both must hold numeric text.
                        int cont=Integer.parseInt(""+shoppingCartBean.getGoods_number());
                        double price=Double.valueOf(shoppingCartBean.getGoods_price());
                        totalCount++;
                        totalPrice+=price*cont;
                    }
                }
                tvShowPrice.setText("¥"+ this.totalPrice);
                tv_show_price_tow.setText("¥ " + this.totalPrice);
                //点击管理
                if(clickState==0){
                    clickState=1;
                    btnEdit.setText("完成");
                    shoppingCartAdapter.isShow(false);
                    tvSettlement.setText("删除");
                    tv_sc_number.setText("已选(" + this.totalCount + ")");
                    relat_hy.setVisibility(View.GONE);
                    relat_no_hy.setVisibility(View.GONE);
                    tv_sc_number.setVisibility(View.VISIBLE);
                }else{
                     //点击完成
                    clickState=0;
                    btnEdit.setText("管理");
                    shoppingCartAdapter.isShow(true);
                    tvSettlement.setText("结算(" + this.totalCount + ")");
                    tv_sc_number.setVisibility(View.GONE);
                    relat_no_hy.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ck_all:
                // Rows change only when the cart has rows. statistics() runs either way, so the
                // labels still refresh on an empty cart.
                if(shoppingCartBeanList.size()!=0){
                    if(  ckAll.isChecked()){
                        for(int i=0;i<shoppingCartBeanList.size();i++){
                            shoppingCartBeanList.get(i).setChoosed(true);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    }else{
                        for(int i=0;i<shoppingCartBeanList.size();i++){
                            shoppingCartBeanList.get(i).setChoosed(false);
                        }
                        shoppingCartAdapter.notifyDataSetChanged();
                    }
                }
                statistics();
                break;
            case R.id.tv_settlement:
                 switch (clickState) {
                     // Checkout: collects the ticked rows' cart ids and opens Detail_Order with
                     // them.
                     case 0://结算
                         // Throttles repeated taps. A tap judged too fast returns before anything
                         // is collected.
                         if (!Btn_Utils.isFastClick()){return;}
                         // Cleared first so a second checkout does not carry ids from the previous
                         // one.
                         StringData.clear();
                         StringData_tow.clear();
                         list.clear();
                         list_cont.clear();
                         if(totalCount == 0) {
                             ToastUtils.showToast(getContext(),"请选择需要购买的商品");
                         } else {/*遍历购物车，找出已选中的商品*/
                             // Walks rows in list order. Only the ids reach the order screen; the
                             // quantities collected here are logged and not passed on.
                             for(ShoppingCartBean.DataBean shoppingCartBean:shoppingCartBeanList) {
                                  if(shoppingCartBean.isChoosed()){
                                      String  name=shoppingCartBean.getGoods_name();
                                      String gds_cont=""+shoppingCartBean.getGoods_number();
                                      double pry = Double.valueOf(shoppingCartBean.getGoods_price());
                                      String td = ""+shoppingCartBean.getId();
                                      list.add(td);//cart id
                                      list_cont.add(gds_cont);//goods_number
                                  }
                             }
                              //将订单信息传递到下个界面
                             if(StringData!=null){
                                 StringData.addAll(list);
                                 StringData_tow.addAll(list_cont);
                                 // Joined with a trailing comma that the substring below removes.
                                 // For example, ids 12 and 15 give "12,15," and then "12,15".
                                 String  cont ="";
                                 for (int i = 0; i < StringData.size(); i++) {
                                     cont += StringData.get(i)+",";
                                 }
                                 String  cont_tow="";
                                 for (int i = 0; i < StringData_tow.size(); i++) {
                                     cont_tow += StringData_tow.get(i) + ",";
                                 }
                                 String  ids =cont.substring(0, cont.length() - 1);
                                 Log.e("AAA", "conten_num=====: " + StringData_tow);
                                 Intent  intent = new Intent(getContext(), Detail_Order.class);
                                 Bundle  bundle = new Bundle();
                                 // Extras read by Detail_Order: order_type "1", type "2", the
                                 // joined ids, and empty values for goods_compose, goods_number
                                 // and LiBao.
                                 bundle.putString("order_type","1");
                                 bundle.putString("type","2");
                                 bundle.putString("ids",ids);
                                 bundle.putString("goods_compose","");
                                 bundle.putString("goods_number","");
                                 bundle.putString("LiBao","");
                                 intent.putExtras(bundle);
                                 startActivity(intent);
                             }
                         }
                         break;
                     // Delete mode: joins the ticked ids and asks for confirmation before calling
                     // delat_shop.
                     case 1://删除
                         list.clear();
                         StringData.clear();
                         if(totalCount == 0) {
                             ToastUtils.showToast(getContext(),"请选择需要删除的商品");
                         } else {/*遍历购物车，找出已选中的商品*/
                             for(ShoppingCartBean.DataBean shoppingCartBean:shoppingCartBeanList) {
                                 if(shoppingCartBean.isChoosed()){
                                     String td = ""+shoppingCartBean.getId();
                                     list.add(td);//cart id
                                 }
                             }
                             if(StringData!=null){
                                 StringData.addAll(list);
                                 // Rebuilt from empty on each tap, then trimmed the same way as in
                                 // checkout.
                                 ids = "";
                                 for (int i = 0; i < StringData.size(); i++) {
                                     ids += StringData.get(i)+",";
                                 }
                                 ids =ids.substring(0, ids.length() - 1);
                                 //弹框确认是否删除
                                 AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                 View dialogView = View.inflate(getContext(), R.layout.dialog_shop_delat, null);
                                 builder.setView(dialogView);
                                 builder.setCancelable(false);
                                 RelativeLayout relat_sure = dialogView.findViewById(R.id.relat_sure);
                                 RelativeLayout relat_qx = dialogView.findViewById(R.id.relat_qx);
                                 final AlertDialog dialog = builder.create();
                                 dialog.show();
                                 //取消
                                 relat_qx.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         dialog.dismiss();
                                     }
                                 });
                                 // A final copy is needed because the anonymous listener captures
                                 // it, while the ids field can change on a later tap.
                                 final String finalIds = ids;
                                 //确认
                                 relat_sure.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Type 1 with an empty count deletes every joined id in
                                         // one request.
                                         delat_shop(finalIds,"",1);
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
        for(ShoppingCartBean.DataBean shoppingCartBean:shoppingCartBeanList) {
           if(shoppingCartBean.isChoosed()){
               String td = ""+shoppingCartBean.getId();
           }
        }
    }
    /**
     * 单选
     *
     * @param groupPosition  组元素的位置
     * @param isChecked child元素的选择与否
     */
    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        ShoppingCartBean.DataBean group = shoppingCartBeanList.get(groupPosition);
        group.setChoosed(isChecked);
        if(isAllCheck()){
            ckAll.setChecked(true);
        } else{
            ckAll.setChecked(false);
        }
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();//每次点击之后算
    }
    /**
     * Returns false at the first unticked row. An empty list returns true because the loop never
     * runs.
     */
    private boolean isAllCheck() {
        for(  ShoppingCartBean.DataBean group: shoppingCartBeanList) {
            if(!group.isChoosed())
                return false;
        }
        return true;
    }

    /**
     * 统计操作
     * 1.先清空全局计数器<br>
     * 2.遍历所有子元素，只要是被选中状态的，就进行相关的计算操作
     * 3.给textView填充数据
     */
    public void statistics() {
        totalCount = 0;
        totalPrice=0.00;
        for(int i=0;i<shoppingCartBeanList.size();i++){
            ShoppingCartBean.DataBean shoppingCartBean=shoppingCartBeanList.get(i);
            if(shoppingCartBean.isChoosed()){
                int cont=Integer.parseInt(""+shoppingCartBean.getGoods_number());
                totalCount++;
                double price=Double.valueOf(shoppingCartBean.getGoods_price());
                totalPrice+=price*cont;
            }
        }
         // The bottom button shows the ticked count in checkout mode. In manage mode the count
         // moves to tv_sc_number and the button reads "删除".
         if(clickState == 0) {
             tvSettlement.setText("结算(" + this.totalCount + ")");
         } else {
             tvSettlement.setText("删除");
             tv_sc_number.setText("已选(" + this.totalCount + ")");
        }
        tvShowPrice.setText("¥"+ this.totalPrice);
        tv_show_price_tow.setText("¥ " + this.totalPrice);
        //优惠的金额
          Double doubleValue = this.totalPrice * youhui;
        BigDecimal bigDecimal = new BigDecimal(doubleValue);
         doubleValue = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        BigDecimal bigDecimal_ALL = new BigDecimal(this.totalPrice);
        double doubleValue_ALL = bigDecimal_ALL.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        LogUtil.e("AAA","doubleValue===="+doubleValue);
        LogUtil.e("AAA","doubleValue_ALL===="+doubleValue_ALL);
        //计算后的金额
        double AllDoubleValue = doubleValue_ALL - doubleValue;
        BigDecimal allvalue_bigDecimal = new BigDecimal(AllDoubleValue);
        AllDoubleValue = allvalue_bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
         tv_hyyy.setVisibility(View.VISIBLE);

         // Rank 0 shows only the grey "不含运费" hint and hides tv_bhyf. Any other rank shows the red
         // discounted amount.
         if(rank==0){
             tv_hyyy.setText("不含运费");
             tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
             tv_bhyf.setVisibility(View.GONE);
         }else {
             tv_bhyf.setVisibility(View.VISIBLE);
             tv_hyyy.setText("会员优惠 ¥ " + AllDoubleValue);
             tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
         }
    }
    /**
     * 增加或减少按钮的回调接口
     * @param position 组元素的位置
     * @param showCountView 用于展示取消后数量的视图
     * @param isChecked     子元素的选择状态
     */
    @Override
    public void doIncrease(int position, View showCountView, boolean isChecked,int cont_id) {
        ShoppingCartBean.DataBean  shoppingCartBean= shoppingCartBeanList.get(position);
        int  currentCount =Integer.parseInt(""+shoppingCartBean.getGoods_number());
        currentCount++;
        shoppingCartBean.setGoods_number(currentCount);
        ((TextView) showCountView).setText("" + currentCount);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
        NumChage(""+cont_id,""+currentCount,2);
    }
    @Override
    public void doDecrease(int position, View showCountView, boolean isChecked,int cont_id) {
        ShoppingCartBean.DataBean  shoppingCartBean = shoppingCartBeanList.get(position);
        int  currentCount = Integer.parseInt(""+shoppingCartBean.getGoods_number());
        // A count of 1 is the floor. The tap changes nothing and sends nothing.
        if(currentCount==1)return;//数量为1时，不可以再减了
        currentCount--;
        shoppingCartBean.setGoods_number(currentCount);
        ((TextView) showCountView).setText("" + currentCount);
        shoppingCartAdapter.notifyDataSetChanged();
        statistics();
         NumChage(""+cont_id,""+currentCount,2);
    }

    @Override
    public void doChangeNum(int datapostion, String countText, View view, boolean isChecked,int cont_id) {
        LogUtil.e("AAA", "运行软键盘关闭" + countText);
        ShoppingCartBean.DataBean shoppingCartBean = shoppingCartBeanList.get(datapostion);
        // Empty text only shows a toast. The row keeps its previous count and nothing is sent.
        if (!countText.equals("")) {
            int currentCount = Integer.parseInt(countText);
            //这里要对商品数量的范围进行控制
            if (currentCount <= 1) {
                currentCount = 1;
            } else if (currentCount >= 21474836) {
                currentCount = 21474836;
                //提示不能在增加
                IOSToast.showFail(getActivity(), "超过最大限度");
            }
            ((EditText) view).setText("" + currentCount);
            shoppingCartBean.setGoods_number(currentCount);
            shoppingCartAdapter.notifyDataSetChanged();
            LogUtil.e("AAA", "currentCount===" + currentCount);
            statistics();
            NumChage(""+cont_id,""+currentCount,2);
        } else {
            IOSToast.showFail(getActivity(), "数量不能为空");
        }
    }

    @Override
    public void childDelete(int groupPosition, int childid) {
      delat_shop(""+childid,"",1);
    }
    /**
     *  注册本地广播
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("shop_sx");
        intentFilter.addAction("Loging_DL");
        intentFilter.addAction("Loging_TC");
        intentFilter.addAction("sucss");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }
    //广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
           String sx = intent.getStringExtra("sx");
           String Dl = intent.getStringExtra("Dl");
           String Tc = intent.getStringExtra("Tc");
           String  sucss = intent.getStringExtra("wechar");
           // After a "wechar" success, the cart reloads and the amount and member line reset to
           // zero.
           if (sucss != null && sucss.equals("yes")) {
                   refreshLayout.autoRefresh();
                   tv_show_price_tow.setText("¥ " + 0.0);
                   if(rank==0){
                       tv_hyyy.setText("不含运费");
                       tv_hyyy.setTextColor(getResources().getColor(R.color.hint));
                       tv_bhyf.setVisibility(View.GONE);
                   }else {
                       tv_bhyf.setVisibility(View.VISIBLE);
                       tv_hyyy.setText("会员优惠 ¥ " + 0.0);
                       tv_hyyy.setTextColor(getResources().getColor(R.color.tv_red));
                   }
                   ckAll.setChecked(false);
           }
            if (sx != null && sx.equals("yes")) {
                  refreshLayout.autoRefresh();
            }
            if (Dl != null && Dl.equals("yes")) {
                    // Re-reads the login so that later requests carry the new token and uid. The
                    // overlay then follows the same rule as in onCreateView.
                    sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
                    token = sharedPreferences.getString("token","");
                    uid = sharedPreferences.getString("uid","");
                    if(token.equals("")){
                        relat_no_dl.setVisibility(View.VISIBLE);
                        //立即登录
                        relat_no_dl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent  intent = new Intent(getContext(),Loging_Mian.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("msg","");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }else {
                        relat_no_dl.setVisibility(View.GONE);
                    }
                    refreshLayout.autoRefresh();
            }
            // On "Tc", the login overlay and its handler are shown again. The stored token and uid
            // are not re-read in this branch.
            if (Tc != null && Tc.equals("yes")) {
                    relat_no_dl.setVisibility(View.VISIBLE);
                    //立即登录
                    relat_no_dl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent  intent = new Intent(getContext(),Loging_Mian.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("msg","");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
