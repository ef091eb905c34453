/*
 * Shows the signed-in user's delivery addresses in a list and lets the user either make one the
 * default or pick one to hand back to the caller. onCreate reads the stored token and uid, wires
 * the adapter's selection callback, registers a local broadcast receiver and starts the first list
 * request. initListView posts token and uid, switches between the empty-state layout and the list,
 * and hands the parsed entries to parseData, which rebuilds the shared data list and rebinds the
 * adapter. Choosing an address in "Person" mode posts it to the server and reloads the list on
 * success; in any other mode the id is returned as the activity result.
 */
package com.zalvorix.earlysummer.ui.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.DeliveryAddressAdapter;
import com.zalvorix.earlysummer.bean.AddressBean;
import com.zalvorix.earlysummer.bean.DeliveryAddressInfoBean;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:我的收货地址界面
 */
public class MyDeliveryAddressActivity extends AppCompatActivity {
    public static final int REQUEST_CODE = 0x000b;
    RelativeLayout relat_back;
    ListView lvDeliveryAddress;
    TextView tv_title_right_btn;
    /**
     * Rebuilt in place by parseData on every reload, so the adapter is always given this same list
     * object.
     */
    List<DeliveryAddressInfoBean> data = new ArrayList<>();
    DeliveryAddressAdapter addressAdapter;
    private RelativeLayout relat_wsj;
    private Toolbar toolbar;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Mode from the launching intent: "Person" makes a selection change the default address, and
     * any other value returns the chosen id to the caller.
     */
    private String Type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_delivery_address);
        // Empty strings are the fallback when no login data was saved, and they are still sent in
        // the requests.
        sharedPreferences = getSharedPreferences("isloading",MODE_PRIVATE);
        token = sharedPreferences.getString("token","");
        uid = sharedPreferences.getString("uid","");
        // The launching intent must carry extras with a "Type" string, because the selection
        // callback calls Type.equals on it.
        Type = getIntent().getExtras().getString("Type");
        findId();

        addressAdapter = new DeliveryAddressAdapter(this);
        addressAdapter.setOncheckChanged(new DeliveryAddressAdapter.OnMyCheckChangedListener() {
            @Override
            public void setSelectID(String addressId) {
                if (Type.equals("Person")){
                    checkAddress(addressId);
                }else {
                    // In selection mode the caller receives RESULT_OK with "address_id", and this
                    // screen closes without changing the default.
                    Intent intent=new Intent();
                    intent.putExtra("address_id",addressId);
                    MyDeliveryAddressActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Paired with the unregister call in onDestroy, so the receiver is active for the whole
        // life of the activity.
        registerReceiver();//注册广播
        initListView();
        btn();

    }
    private void findId(){
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this,toolbar);
        relat_wsj = findViewById(R.id.relat_wsj);
        relat_back = findViewById(R.id.relat_back);
        lvDeliveryAddress = findViewById(R.id.lv_delivery_address);
        tv_title_right_btn = findViewById(R.id.tv_title_right_btn);
    }
    private void btn(){
        //返回按钮的点击事件
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题栏右按钮的点击事件
        tv_title_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //需要跳转至添加地址界面进行添加
                Intent intent = new Intent(MyDeliveryAddressActivity.this,AddressManageActivity.class);
                Bundle b = new Bundle();
                // The add screen is not started for a result, so this list refreshes only when the
                // "add_address" broadcast arrives.
                b.putString("type", "add");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
    }
    private void initListView() {
        //###########初始化数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("uid", uid);
            // onFailed is empty, so a failed request leaves the previous list and visibility on
            // screen.
            VolleyUtils.sendRequest(" https://shop-api.example/api.php/User/shippingAddress", jsonObject, new VolleyUtils.DoJsonObjectResult() {
                @Override
                public boolean onSuccess(JSONObject result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        LogUtil.e("AAA","地址=="+result.toString());
                        // The empty check is textual: only a data value whose string form is
                        // exactly "[]" shows the empty-state layout. A missing data key throws
                        // JSONException, which is caught and leaves visibility as it was.
                        if (jsonObject.getString("data").equals("[]")){
                            relat_wsj.setVisibility(View.VISIBLE);
                            lvDeliveryAddress.setVisibility(View.GONE);
                        }else {
                            relat_wsj.setVisibility(View.GONE);
                            lvDeliveryAddress.setVisibility(View.VISIBLE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    AddressBean bean = gson.fromJson(result.toString(), AddressBean.class);
                    // Gson parsing runs even if the visibility step threw. Only code "1" refreshes
                    // the entries, so any other code keeps the old list on screen.
                    if (bean.getCode().equals("1")){
                        //解析bean中的数据
                        parseData(bean.getData());
                    }
                    return true;
                }

                @Override
                public void onFailed(String reason) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the token and the address id. On code "1" the whole list is reloaded, so the default
     * flags come from the server rather than being changed locally.
     */
    private void checkAddress(String addressId) {
        //###########切换默认地址
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("id", addressId);
            VolleyUtils.sendRequest(" https://shop-api.example/api.php/User/check_address", jsonObject, new VolleyUtils.DoJsonObjectResult() {
                @Override
                public boolean onSuccess(JSONObject result) {
                    Log.e("AAA", "resultresultresultresultresultresult: " +result );
                    try {
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getString("code").equals("1")){
                            initListView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                @Override
                public void onFailed(String reason) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void parseData(List<AddressBean.DataBean> result){
        // Clearing first keeps a reload from appending duplicates of entries already shown.
        data.clear();
        DeliveryAddressInfoBean bean ;
        for (AddressBean.DataBean dataBean:result) {
            // is_default becomes a boolean: only the value 1 marks an entry as default, so 0, 2 or
            // any other number gives false.
            bean = new DeliveryAddressInfoBean(dataBean.getId(),dataBean.getConsignee_name(),dataBean.getConsignee_phone(),
                    dataBean.getPro_name(),dataBean.getCity_name(),dataBean.getArea_name(),
                    dataBean.getPro_id(),dataBean.getCity_id(),dataBean.getArea_id(),dataBean.getAddress()
                    ,dataBean.getIs_default()==1);
            data.add(bean);
        }
        addressAdapter.setObjects(data);
        // The adapter is set again on each reload to rebind the ListView to the refreshed list.
        lvDeliveryAddress.setAdapter(addressAdapter);
    }
    /**
     * 监听添加新地址的广播，收到后刷新列表
     */
    private void registerReceiver(){
        //注册广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_address");
        localBroadcastManager.registerReceiver(mReceiver,filter);
    }
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String add = intent.getStringExtra("add");
            // Only an "add" extra equal to "yes" triggers a reload; a broadcast with the action
            // but without that extra is ignored.
            if (add!=null&&add.equals("yes")){
                initListView();
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so a broadcast arriving after the activity is gone
        // no longer reloads it.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }
}
