/*
 * Shows one customer's profile screen. onCreate reads the session uid and token from the
 * "isloading" preferences and the customer id and Rank from the launch extras. It then calls
 * findId, which binds the views, shows the rank badge ladder and starts a pull-to-refresh that
 * calls CustomerInfo. CustomerInfo sends uid, token and id to the customer-info endpoint and, on
 * the UI thread, fills the name, tier counts, spending figures, order badges and a circular avatar
 * from the parsed MyCustonmerInfoBean. btn wires the back button and five order tiles, each
 * opening Activity_Kehu_Myorder with a tab index and the same customer id.
 */
package com.zalvorix.earlysummer.ui.person.wdkh;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_khxx;
import com.zalvorix.earlysummer.bean.Bean;
import com.zalvorix.earlysummer.bean.MyCustonmerInfoBean;
import com.zalvorix.earlysummer.ui.order_kf.Activity_Kehu_Myorder;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network callbacks hand their view updates to runOnUiThread, so the updates land on the main
 * thread whichever thread OkHttpUtils calls them on.
 */
public class Activity_khxx extends BaseActivity {
    private ImageView img_vip,img_xy,img_zs,img_hj,img_by,img_tx;
    private TextView tv_hj_number,tv_by_number,tv_xy_number,tv_name,tv_phone,tv_time,tv_number,
            tv_xf_time,tv_xf_price,tv_xf_number,tv_zs_number,tv_dsh_number,tv_dfh_number,tv_dfk_number;
    /**
     * All these containers are looked up in findId, but btn gives click listeners only to the five
     * order tiles (wddd, dfk, dfh, dsh, ywc) and to relat_back.
     */
    private RelativeLayout relat_hj,relat_by,relat_xy,relat_zs,relat_ywc,relat_dfk,relat_dsh,relat_dfh,relat_wddd;
    private Toolbar toolbar;
    private LinearLayout relat_back;
    private SharedPreferences sharedPreferences;
    private int kh_id=0;
    private SmartRefreshLayout refreshLayout;
    private Adapte_khxx adapteKhxx;
    private List<Bean>Data=new ArrayList<>();
    /**
     * id is the customer id sent both with the info request and with every order tile; token and
     * uid are the session values sent with each request.
     */
    private String id,token,uid;
    /**
     * Rank values 0 to 4 each select a badge icon and how many tier counts are shown; any other
     * value is handled like 0, and getInt gives 0 when the extra is absent.
     */
    private int Rank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khxx);
        // Missing token or uid keys yield empty strings, and the request is still sent with those
        // empty values.
        sharedPreferences=getSharedPreferences("isloading",MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");
        // The launch intent must carry extras, or bundle.getString throws a NullPointerException;
        // a missing "id" leaves id null, and that null is sent as-is to the request and the tiles.
        Bundle bundle=getIntent().getExtras();
        id=bundle.getString("id");
        Rank=bundle.getInt("Rank");
        // findId must run before btn, because btn attaches listeners to views that findId looks
        // up.
        findId();
        btn();
    }

    private void findId() {
        tv_dsh_number=findViewById(R.id.tv_dsh_number);
        tv_dfh_number=findViewById(R.id.tv_dfh_number);
        tv_dfk_number=findViewById(R.id.tv_dfk_number);
        img_xy=findViewById(R.id.img_xy);
        img_zs=findViewById(R.id.img_zs);
        img_hj=findViewById(R.id.img_hj);
        img_by=findViewById(R.id.img_by);
        relat_by=findViewById(R.id.relat_by);
        relat_hj=findViewById(R.id.relat_hj);
        relat_zs=findViewById(R.id.relat_zs);
        relat_xy=findViewById(R.id.relat_xy);
        tv_xf_time=findViewById(R.id.tv_xf_time);
        tv_xf_price=findViewById(R.id.tv_xf_price);
        tv_xf_number=findViewById(R.id.tv_xf_number);
        tv_name=findViewById(R.id.tv_name);
        tv_phone=findViewById(R.id.tv_phone);
        tv_time=findViewById(R.id.tv_time);
        img_vip=findViewById(R.id.img_vip);
        img_tx=findViewById(R.id.img_tx);
        tv_number=findViewById(R.id.tv_number);
        tv_by_number=findViewById(R.id.tv_by_number);
        tv_hj_number=findViewById(R.id.tv_hj_number);
        tv_zs_number=findViewById(R.id.tv_zs_number);
        tv_xy_number=findViewById(R.id.tv_xy_number);
        refreshLayout=findViewById(R.id.refreshLayout);
        relat_ywc=findViewById(R.id.relat_ywc);
        relat_dfk=findViewById(R.id.relat_dfk);
        relat_dfh=findViewById(R.id.relat_dfh);
        relat_dsh=findViewById(R.id.relat_dsh);
        relat_wddd=findViewById(R.id.relat_wddd);
        relat_back=findViewById(R.id.relat_back);
        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this,toolbar);
        // The first CustomerInfo call comes through the onRefresh listener set just below, not
        // from a direct call. Load-more is turned off, so pulling up starts nothing.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                CustomerInfo();
                // finishRefresh(2000) stops the spinner after a fixed 2000 ms, whether the request
                // has answered, failed or is still pending.
                refreshLayout.finishRefresh(2000);
            }
        });
        // The badges form a ladder: rank n sets that rank's icon and shows the count and icon
        // pairs for tiers 1 through n. For example, Rank 2 sets the hj icon, shows the by and hj
        // pairs and hides zs and xy. Rank 0, and any value outside 0 to 4, hides all four pairs.
        // The counts themselves are filled in later by CustomerInfo.
        if (Rank==0){
            img_vip.setImageResource(R.mipmap.zw);
            tv_by_number.setVisibility(View.GONE);
            img_by.setVisibility(View.GONE);
            tv_hj_number.setVisibility(View.GONE);
            img_hj.setVisibility(View.GONE);
            tv_zs_number.setVisibility(View.GONE);
            img_zs.setVisibility(View.GONE);
            tv_xy_number.setVisibility(View.GONE);
            img_xy.setVisibility(View.GONE);
        }else if (Rank==1){
            img_vip.setImageResource(R.mipmap.by);
            tv_by_number.setVisibility(View.VISIBLE);
            img_by.setVisibility(View.VISIBLE);
            tv_hj_number.setVisibility(View.GONE);
            img_hj.setVisibility(View.GONE);
            tv_zs_number.setVisibility(View.GONE);
            img_zs.setVisibility(View.GONE);
            tv_xy_number.setVisibility(View.GONE);
            img_xy.setVisibility(View.GONE);
        }else if (Rank==2){
            img_vip.setImageResource(R.mipmap.hj);
            tv_by_number.setVisibility(View.VISIBLE);
            img_by.setVisibility(View.VISIBLE);
            tv_hj_number.setVisibility(View.VISIBLE);
            img_hj.setVisibility(View.VISIBLE);
            tv_zs_number.setVisibility(View.GONE);
            img_zs.setVisibility(View.GONE);
            tv_xy_number.setVisibility(View.GONE);
            img_xy.setVisibility(View.GONE);
        }else if (Rank==3){
            img_vip.setImageResource(R.mipmap.zs);
            tv_by_number.setVisibility(View.VISIBLE);
            img_by.setVisibility(View.VISIBLE);
            tv_hj_number.setVisibility(View.VISIBLE);
            img_hj.setVisibility(View.VISIBLE);
            tv_zs_number.setVisibility(View.VISIBLE);
            img_zs.setVisibility(View.VISIBLE);
            tv_xy_number.setVisibility(View.GONE);
            img_xy.setVisibility(View.GONE);
        }else if (Rank==4){
            img_vip.setImageResource(R.mipmap.xy);
            tv_by_number.setVisibility(View.VISIBLE);
            img_by.setVisibility(View.VISIBLE);
            tv_hj_number.setVisibility(View.VISIBLE);
            img_hj.setVisibility(View.VISIBLE);
            tv_zs_number.setVisibility(View.VISIBLE);
            img_zs.setVisibility(View.VISIBLE);
            tv_xy_number.setVisibility(View.VISIBLE);
            img_xy.setVisibility(View.VISIBLE);
        }else {
            img_vip.setImageResource(R.mipmap.zw);
            tv_by_number.setVisibility(View.GONE);
            img_by.setVisibility(View.GONE);
            tv_hj_number.setVisibility(View.GONE);
            img_hj.setVisibility(View.GONE);
            tv_zs_number.setVisibility(View.GONE);
            img_zs.setVisibility(View.GONE);
            tv_xy_number.setVisibility(View.GONE);
            img_xy.setVisibility(View.GONE);
        }
    }

    /**
     * Every order tile opens the same screen with the same customer id under "id", and only
     * "index" differs: wddd 0, dfk 1, dfh 2, dsh 3, ywc 4.
     */
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this activity and sets no result for the caller.
                finish();
            }
        });
        relat_wddd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_khxx.this, Activity_Kehu_Myorder.class);
                Bundle bundle=new Bundle();
                bundle.putInt("index",0);
                bundle.putString("id",id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_dfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_khxx.this, Activity_Kehu_Myorder.class);
                Bundle bundle=new Bundle();
                bundle.putInt("index",1);
                bundle.putString("id",id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_dfh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_khxx.this, Activity_Kehu_Myorder.class);
                Bundle bundle=new Bundle();
                bundle.putInt("index",2);
                bundle.putString("id",id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_dsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_khxx.this, Activity_Kehu_Myorder.class);
                Bundle bundle=new Bundle();
                bundle.putInt("index",3);
                bundle.putString("id",id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        relat_ywc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Activity_khxx.this, Activity_Kehu_Myorder.class);
                Bundle bundle=new Bundle();
                bundle.putInt("index",4);
                bundle.putString("id",id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void CustomerInfo(){
        // The request body is built from three fields: the two session values read in onCreate and
        // the customer id from the extras.
        HashMap<String,Object>map=new HashMap<>();
        map.put("uid",uid);
        map.put("token",token);
        map.put("id",id);
        // sendRequest returns before the reply comes back, so onRefresh goes straight on to
        // finishRefresh, and the callbacks below run later.
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/UserCustomer/myCustomerInfo",map,new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request only shows a toast, and the views keep whatever they
                        // showed before.
                        IOSToast.showFail(Activity_khxx.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                // The whole raw response is logged under tag AAA before any parsing.
                LogUtil.e("AAA","商品===="+response);
                // Nothing is posted once the activity is finishing, so a reply that arrives after
                // back is pressed leaves the closing screen alone.
                if (Activity_khxx.this!=null && !Activity_khxx.this.isFinishing()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // "msg" is read before the code is checked, so a body without
                                // "msg" throws JSONException even when the code is "1", and
                                // only the failure is shown.
                                String msg=jsonObject.getString("msg");
                                // Code "1" counts as success, and the full body is parsed a second
                                // time with Gson into MyCustonmerInfoBean. Codes "2" and "3" go to
                                // App.Loging_Fail, and any other code shows msg as a warning
                                // toast.
                                if (jsonObject.getString("code").equals("1")){
                                    MyCustonmerInfoBean myCustonmerInfoBean=new Gson().fromJson(response,MyCustonmerInfoBean.class);
                                    // Tier counts go to their matching views: rank0 to tv_number,
                                    // rank1 to by, rank2 to hj, rank3 to zs and rank4 to xy.
                                    // Adding "" turns each value into a String for setText. Views
                                    // hidden by the rank ladder are filled all the same.
                                    tv_number.setText(myCustonmerInfoBean.getData().getCustomer_rank0_number()+"");
                                    tv_by_number.setText(myCustonmerInfoBean.getData().getCustomer_rank1_number()+"");
                                    tv_hj_number.setText(myCustonmerInfoBean.getData().getCustomer_rank2_number()+"");
                                    tv_zs_number.setText(myCustonmerInfoBean.getData().getCustomer_rank3_number()+"");
                                    tv_xy_number.setText(myCustonmerInfoBean.getData().getCustomer_rank4_number()+"");
                                    tv_name.setText(myCustonmerInfoBean.getData().getNickname());
                                    tv_phone.setText(myCustonmerInfoBean.getData().getPhone());
                                    // add_time is shown after a fixed label, consume money gets
                                    // the "/元" suffix and the consume count the "/次" suffix;
                                    // nickname, phone and consume time are set as returned.
                                    tv_time.setText("注册时间："+myCustonmerInfoBean.getData().getAdd_time());
                                    tv_xf_time.setText(myCustonmerInfoBean.getData().getConsume_time());
                                    tv_xf_price.setText(myCustonmerInfoBean.getData().getConsume_money()+"/元");
                                    tv_xf_number.setText(myCustonmerInfoBean.getData().getConsume_number()+"/次");
                                    // Each order badge follows one rule: 0 hides it, 1 to 98 show
                                    // the number, and 99 or more shows "99+". For example, a
                                    // status0 count of 5 shows "5", while 99 and 150 both show
                                    // "99+". A negative count is not 0, so it shows as that
                                    // number.
                                    if (myCustonmerInfoBean.getData().getOrder_status0_number()==0){
                                        tv_dfk_number.setVisibility(View.GONE);
                                    }else {
                                        tv_dfk_number.setVisibility(View.VISIBLE);
                                        if (myCustonmerInfoBean.getData().getOrder_status0_number()>=99){
                                            tv_dfk_number.setText("99+");
                                        }else {
                                            tv_dfk_number.setText(""+myCustonmerInfoBean.getData().getOrder_status0_number());
                                        }
                                    }
                                    // The same rule applies to the status1 count, shown on
                                    // tv_dfh_number.
                                    if (myCustonmerInfoBean.getData().getOrder_status1_number()==0){
                                        tv_dfh_number.setVisibility(View.GONE);
                                    }else {
                                        tv_dfh_number.setVisibility(View.VISIBLE);
                                        if (myCustonmerInfoBean.getData().getOrder_status1_number()>=99){
                                            tv_dfh_number.setText("99+");
                                        }else {
                                            tv_dfh_number.setText(""+myCustonmerInfoBean.getData().getOrder_status1_number());
                                        }
                                    }
                                    // The same rule applies to the status2 count on tv_dsh_number;
                                    // these three are the only badges set, and the wddd and ywc
                                    // tiles get none.
                                    if (myCustonmerInfoBean.getData().getOrder_status2_number()==0){
                                        tv_dsh_number.setVisibility(View.GONE);
                                    }else {
                                        tv_dsh_number.setVisibility(View.VISIBLE);
                                        if (myCustonmerInfoBean.getData().getOrder_status2_number()>=99){
                                            tv_dsh_number.setText("99+");
                                        }else {
                                            tv_dsh_number.setText(""+myCustonmerInfoBean.getData().getOrder_status2_number());
                                        }
                                    }
                                    // One placeholder image is used both while loading and on
                                    // error, and the avatar is cropped to a circle.
                                    // Glide.with(this activity) ties the load to this activity's
                                    // lifecycle.
                                    RequestOptions options= new RequestOptions()
                                            .placeholder(R.mipmap.zhanweitu)//加载成功之前占位图
                                            .error(R.mipmap.zhanweitu)//加载错误后的占位图
                                            .apply(RequestOptions.bitmapTransform(new CircleCrop()));
                                    Glide.with(Activity_khxx.this).load(myCustonmerInfoBean.getData().getPic()).apply(options).into(img_tx);
                                }else if (jsonObject.getString("code").equals("2")||jsonObject.getString("code").equals("3")){
                                    // The server's msg is passed on together with this activity as
                                    // context.
                                    App.Loging_Fail(msg,Activity_khxx.this);
                                }else {
                                    IOSToast.showWarn(Activity_khxx.this,msg);
                                }
                            } catch (JSONException e) {
                                // Only JSONException is caught here; it is printed and shown as a
                                // failure.
                                e.printStackTrace();
                                IOSToast.showFail(Activity_khxx.this,"网络加载失败");
                            }
                        }
                    });
                }
            }
        });
    }


}
