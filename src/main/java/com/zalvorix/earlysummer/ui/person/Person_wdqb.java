/*
 * Shows the user's wallet balance and a paged list of wallet records loaded from the myWallet
 * endpoint, with two radio buttons switching the record type sent to the server. onCreate reads
 * token and uid, sends the first page request, then binds views and registers a local broadcast
 * receiver. That reply's handler uses the views, so it relies on the reply being handled after
 * onCreate returns. Refresh, load-more, the type buttons and incoming broadcasts all go through
 * Wallet, which shares currentPage, type, Data and listRequest. Tapping a row calls tradeDetails,
 * which shows that record's title and content in a dialog.
 */
package com.zalvorix.earlysummer.ui.person;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapter_wdqb;
import com.zalvorix.earlysummer.bean.WalletBean;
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

//我的钱包页面
public class Person_wdqb extends BaseActivity {

    private RelativeLayout relat_back;
    /**
     * End-of-list marker, shown when a page after the first comes back empty and hidden again
     * whenever page 1 is handled.
     */
    private TextView tv_ddl;
    private TextView tv_title;
    private SharedPreferences sharedPreferences;
    private String token;
    private String uid;
    private TextView tv_wdye;
    private RecyclerView recy_yy;
    private Adapter_wdqb adapte_wdqb;
    /**
     * 1-based page sent as "page"; load-more adds one, while refresh and the type buttons put it
     * back to 1.
     */
    private int currentPage = 1;
    /**
     * Backing list handed to the adapter itself, so clearing it or appending to it plus
     * notifyDataSetChanged is how the screen changes.
     */
    private List<WalletBean.DataBean> Data = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Empty-state view, shown instead of relat_you when page 1 has no rows.
     */
    private LinearLayout linner_no;
    private RelativeLayout relat_you;
    private Toolbar toolbar;
    private RelativeLayout realt_cxjz;
    private TextView tv_tx;
    private RadioButton rbMan;
    private RadioButton rbWman;
    /**
     * Record type sent as "type": 1 while rbMan is selected, 2 while rbWman is selected.
     */
    private int type = 1;
    /**
     * Counts the page-1 requests, each of which starts the list again (first load, refresh, type
     * switch). A reply to a request made before the latest such start is dropped.
     */
    private int listRequest;
    private TextView tv_chongzhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_wdqb);
        // token and uid come from the "isloading" preferences with "" as default and go unchanged
        // into every request on this screen.
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        Wallet();
        findId();
        btn();
        registerReceiver();
    }

    private void findId() {
        realt_cxjz = findViewById(R.id.realt_cxjz);
        tv_ddl = findViewById(R.id.tv_ddl);
        relat_you =  findViewById(R.id.relat_you);
        linner_no =  findViewById(R.id.linner_no);
        tv_wdye =  findViewById(R.id.tv_wdye);
        refreshLayout = findViewById(R.id.refreshLayout);
        toolbar =  findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this,toolbar);
        recy_yy =  findViewById(R.id.recy_yy);
        tv_tx =  findViewById(R.id.tv_tx);
        tv_chongzhi =  findViewById(R.id.tv_chongzhi);
        relat_back =  findViewById(R.id.relat_back);
        tv_title =  findViewById(R.id.tv_title);
        rbMan =  findViewById(R.id.rbMan);
        rbWman =  findViewById(R.id.rbWman);


        // The adapter gets the same Data instance, so later clear and addAll calls on Data reach
        // it without a new adapter.
        adapte_wdqb = new Adapter_wdqb(Person_wdqb.this, Data);
        // A staggered grid with one span lays the rows out as a plain vertical list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recy_yy.setLayoutManager(staggeredGridLayoutManager);
        recy_yy.setAdapter(adapte_wdqb);
        recy_yy.setNestedScrollingEnabled(false);

        // A row tap passes that record's id on to tradeDetails.
        adapte_wdqb.setCallBackListener(new Adapter_wdqb.CallBackListener() {
            @Override
            public void onTouchClickListener(int id) {
                tradeDetails(id);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Restarts from page 1 with the current type. Old rows are dropped at once.
                Data.clear();
                adapte_wdqb.notifyDataSetChanged();
                currentPage = 1;
                if (Data.size() ==0){
                    Wallet();
                }
                // Ends the refresh animation after a 2000 ms delay, whether or not the reply has
                // arrived.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Only the page number moves; listRequest keeps its value, so this reply is still
                // accepted unless a page-1 restart happens first. For example, with listRequest 3
                // the page-2 request is tagged 3, and a refresh before its reply raises
                // listRequest to 4, so the page-2 reply is dropped.
                currentPage++;
                Wallet();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText("我的钱包");
        tv_chongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Person_wdqb.this,Person_cz.class);
                startActivity(intent);
            }
        });

        // The two buttons are kept exclusive by hand: each handler checks itself, unchecks the
        // other and swaps both backgrounds.
        rbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbMan.setChecked(true);
                rbWman.setChecked(false);
                rbMan.setBackgroundResource(R.drawable.btn_nan_sure);
                rbWman.setBackgroundResource(R.drawable.btn_nv_no);
                // Switching type empties the list and reloads from page 1, so rows of the two
                // types never mix.
                type = 1;
                Data.clear();
                adapte_wdqb.notifyDataSetChanged();
                currentPage = 1;
                if (Data.size() ==0){
                    Wallet();
                }
            }
        });
        rbWman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbMan.setChecked(false);
                rbWman.setChecked(true);
                rbMan.setBackgroundResource(R.drawable.btn_nan_no);
                rbWman.setBackgroundResource(R.drawable.btn_nv_sure);
                // Same restart as rbMan, with type 2.
                type = 2;
                Data.clear();
                adapte_wdqb.notifyDataSetChanged();
                currentPage = 1;
                if (Data.size() ==0){
                    Wallet();
                }
            }
        });
    }

    private void Wallet() {
        // A page-1 call starts a new generation by raising listRequest; later pages reuse the
        // current value. With listRequest 2, a refresh tags its request 3, and a load-more after
        // that is also tagged 3.
        final int request = currentPage == 1 ? ++listRequest : listRequest;
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        map.put("page", currentPage);
        // The server is asked for 5 records per page.
        map.put("number", 5);
        map.put("type",type);
        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/User/myWallet", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_wdqb.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                // Replies that arrive while the activity is finishing are ignored.
                if (!Person_wdqb.this.isFinishing() && Person_wdqb.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the UI thread, where listRequest is also changed, so the
                            // comparison sees the latest restart.
                            if (request != listRequest) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // code "1" is success; "2" or "3" passes msg to App.Loging_Fail;
                                // any other code shows msg as a warning. A reply missing "msg" or
                                // "code" throws JSONException, which is only printed.
                                if (jsonObject.getString("code").equals("1")) {

                                    WalletBean data = new Gson().fromJson(response, WalletBean.class);

                                    // The balance comes from other.money and is refreshed by every
                                    // successful reply, whatever the page.
                                    tv_wdye.setText(data.getOther().getMoney());


                                    // The withdraw button gets its listener only after a
                                    // successful reply. The listener is replaced each time and
                                    // passes that reply's balance as the "All" extra to
                                    // Activity_xj_tx.
                                    tv_tx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Person_wdqb.this,Activity_xj_tx.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("All",data.getOther().getMoney());
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    });

                                    // On page 1, an empty result shows linner_no and hides the
                                    // list, and any rows show the list instead. On a later page,
                                    // an empty result only reveals the end marker.
                                    if (currentPage == 1){
                                        if (data.getData().size() == 0) {
                                        linner_no.setVisibility(View.VISIBLE);
                                        relat_you.setVisibility(View.GONE);
                                        } else {
                                            linner_no.setVisibility(View.GONE);
                                            relat_you.setVisibility(View.VISIBLE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    }else {
                                        if (data.getData().size() == 0){
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }


                                    // Rows are appended in the order replies are handled, after
                                    // the stale check above.
                                    Data.addAll(data.getData());
                                    adapte_wdqb.notifyDataSetChanged();

                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Person_wdqb.this);
                                } else {
                                    IOSToast.showWarn(Person_wdqb.this, msg);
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
     * Fetches one record by the id from a row tap and shows its title and content in a dialog;
     * unlike Wallet it has no stale-reply check.
     */
    private void tradeDetails(int id) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        map.put("id", id);
        OkHttpUtils.sendRequest(" https://shop-api.example/api.php/User/tradeDetails", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_wdqb.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                if (!Person_wdqb.this.isFinishing() && Person_wdqb.this != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // "data" is read before the code is checked, so a reply without it
                                // throws JSONException, which is printed, and no dialog or message
                                // is shown.
                                String data = jsonObject.getString("data");
                                if (jsonObject.getString("code").equals("1")) {
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String title = jsonObject1.getString("title");
                                    String content = jsonObject1.getString("content");

                                    // The dialog is cancelable and its cancel button is hidden, so
                                    // it closes through the confirm button, back or an outside
                                    // tap.
                                    AlertDialog.Builder ab = new AlertDialog.Builder(Person_wdqb.this,R.style.TransparentDialog);
                                    View view = View.inflate(Person_wdqb.this, R.layout.dialog_tcdl, null);
                                    ab.setView(view);
                                    ab.setCancelable(true);
                                    RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
                                    RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);
                                    TextView tv_cotent = view.findViewById(R.id.tv_cotent);
                                    TextView tv_title = view.findViewById(R.id.tv_title);
                                    tv_cotent.setVisibility(View.VISIBLE);
                                    tv_title.setText(title);
                                    tv_cotent.setText(content);
                                    btn_qx.setVisibility(View.GONE);
                                    AlertDialog dialog = ab.create();
                                    dialog.show();
                                    btn_qx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    btn_sure.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    App.Loging_Fail(msg, Person_wdqb.this);
                                } else {
                                    IOSToast.showWarn(Person_wdqb.this, msg);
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
     * Either extra "ML" or "wechar" equal to "yes" starts an automatic refresh, which runs
     * onRefresh and reloads page 1. If both are "yes", autoRefresh is called twice.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ml = intent.getStringExtra("ML");
            String wechat = intent.getStringExtra("wechar");
            if (ml != null && ml.equals("yes")){
                refreshLayout.autoRefresh();
            }
            if (wechat != null && wechat.equals("yes")){
                refreshLayout.autoRefresh();
            }
        }
    };
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Only broadcasts with action "MLTX" or "sucss" that are sent through LocalBroadcastManager
     * reach mReceiver.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction("MLTX"); //添加动态广播的Action
        dynamic_filter.addAction("sucss"); //添加动态广播的Action
        localBroadcastManager.registerReceiver(mReceiver, dynamic_filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in registerReceiver, so broadcasts that arrive after
        // destruction do not start a refresh.
        localBroadcastManager.unregisterReceiver(mReceiver);

    }
}
