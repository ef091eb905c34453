/*
 * Shows the signed-in user's customer list from the myCustomer endpoint, ten rows per page, with
 * pull to refresh, load more, a rank filter and a link to the search screen. onCreate reads uid
 * and token from the "isloading" preferences. findId then wires the list and the refresh layout,
 * and btn wires the back and search taps. Each refresh clears the list, asks for page 1 through
 * CustomerInfo and reloads the rank list through Dengji. Dengji's reply builds the popup whose
 * choice sets rank and reloads page 1. currentPage, listRequest, rank and Data are shared by these
 * paths, and reply handling runs on the UI thread.
 */
package com.zalvorix.earlysummer.ui.person.wdkh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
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
import com.zalvorix.earlysummer.adapter.Adapte_wdkh;
import com.zalvorix.earlysummer.bean.WdkhBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.Card.BankModel;
import com.zalvorix.earlysummer.uitls.Card.BankPopupWindow;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_wdkh extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recy_all;
    private SharedPreferences sharedPreferences;
    private String token,uid;
    /**
     * Page asked for by the next CustomerInfo call, starting at 1; load more raises it first and a
     * restart sets it back to 1.
     */
    private int currentPage=1;
    private RelativeLayout relat_back;
    /**
     * Rows shown by adapte_wdkh, which holds this same list; each successful page reply is
     * appended here, a restart clears it, and each change is followed by notifyDataSetChanged.
     */
    private List<WdkhBean.DataBean> Data=new ArrayList<>();
    private LinearLayout liner_serch;
    private Adapte_wdkh adapte_wdkh;
    private TextView tv_title,tv_total_number;
    private TextView tv_dengji,tv_ddl;
    private LinearLayout linenr_hysx;
    private LinearLayout linner_no;
    /**
     * Choices for the rank popup, rebuilt by each successful Dengji reply: an all-members entry
     * with id "" first, then one entry per rank from the server.
     */
    private List<BankModel> bankModels=new ArrayList<>();
    /**
     * Rank id sent with every CustomerInfo request; "" is also the id of the all-members choice,
     * so the starting state matches that choice.
     */
    private String rank="";
    /**
     * Counts the page-1 requests, each of which starts the list again (refresh, rank choice). A
     * reply to a request made before the latest such start is dropped.
     */
    private int listRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wdkh);
        // uid and token are read once here and sent with each customer request; a missing key
        // gives "".
        sharedPreferences=getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");
        findId();
        btn();
    }

    private void findId() {
        tv_dengji=findViewById(R.id.tv_dengji);
        linenr_hysx=findViewById(R.id.linenr_hysx);
        tv_ddl=findViewById(R.id.tv_ddl);
        linner_no=findViewById(R.id.linner_no);
        tv_total_number=findViewById(R.id.tv_total_number);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        liner_serch=findViewById(R.id.liner_serch);
        recy_all=findViewById(R.id.recy_all);
        relat_back=findViewById(R.id.relat_back);
        tv_title=findViewById(R.id.tv_title);
        refreshLayout=findViewById(R.id.refreshLayout);
        tv_title.setText("我的客户");
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing before the request keeps page 1 from being appended to rows left from
                // before, and the adapter is told at once so it does not show rows that are gone.
                Data.clear();
                adapte_wdkh.notifyDataSetChanged();
                if(Data.size()==0){
                    // Restart from page 1; CustomerInfo sees page 1 and starts a new listRequest,
                    // so any reply still on the way for the old list is dropped.
                    currentPage=1;
                    CustomerInfo();
                    // The rank list is reloaded on each refresh only, not on load more.
                    Dengji();
                }
                // Closes the refresh header after a 2000 ms delay; this runs right after the
                // requests are sent, so it does not wait for the replies.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is advanced before the request, so the request asks for the next unseen
                // page. A request that fails gives the page back.
                currentPage++;
                CustomerInfo();
                refreshLayout.finishLoadMore(2000);
            }
        });
        // The adapter holds the Data list itself, so later changes to Data show once
        // notifyDataSetChanged is called.
        adapte_wdkh=new Adapte_wdkh(this,Data);
        // A staggered grid with a single vertical column lays the rows out as a plain list.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapte_wdkh);
        recy_all.setNestedScrollingEnabled(false);
    }

    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the search screen, which runs its own keyword query; this screen's list and filter
        // are left as they are.
        liner_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Activity_wdkh.this,Activity_wdkh_serch.class);
                startActivity(intent);
            }
        });
    }
    //我的客户
    private void CustomerInfo() {
        // Page 1 starts a new generation by raising listRequest, while later pages keep the
        // current one. Example: a refresh gives generation 1, and load more then asks for page 2
        // under generation 1. A rank choice then asks for page 1 under generation 2, so the late
        // page-2 reply no longer matches and is dropped.
        final int request=currentPage==1?++listRequest:listRequest;
        HashMap<String,Object> params=new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("page",currentPage);
        // Ten rows per page; keyword is always empty here because searching happens on the other
        // screen.
        params.put("number",10);
        params.put("keyword","");
        params.put("rank",rank);
        OkHttpUtils.sendRequest(" https://api.example/api.php/UserCustomer/myCustomer",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_wdkh.this, "网络加载失败");
                        // A failed load more gives its page back, so the next load more asks for
                        // the same page again. Page 1 is never lowered, and a failure from an
                        // older generation leaves the current page alone.
                        if(request==listRequest&&currentPage>1){
                            currentPage--;
                        }
                    }
                });
            }
            @Override
            public void onResponse(final String response) {

                LogUtil.e("AAA","商品===="+response);
                if(Activity_wdkh.this==null||Activity_wdkh.this.isFinishing()){
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply from before the latest restart would append rows from
                            // another page or rank to the new list, so it is ignored.
                            if(request!=listRequest){
                                return;
                            }
                            try {
                                JSONObject object=new JSONObject(response);
                                String msg=object.getString("msg");
                                // Code "1" is success; "2" or "3" passes msg to App.Loging_Fail;
                                // any other code shows msg as a warning.
                                if(object.getString("code").equals("1")){
                                    WdkhBean wdkhBean=new Gson().fromJson(response,WdkhBean.class);
                                    // On page 1, linner_no is shown only when there are no rows at
                                    // all, and tv_ddl is hidden; on a later page an empty reply
                                    // shows tv_ddl.
                                    if(currentPage==1){
                                        if(wdkhBean.getData().size()==0){
                                            linner_no.setVisibility(View.VISIBLE);
                                        }else{
                                            linner_no.setVisibility(View.GONE);
                                        }
                                        tv_ddl.setVisibility(View.GONE);
                                    }else{
                                        if(wdkhBean.getData().size()==0){
                                            tv_ddl.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The total count comes from the other block of the reply and
                                    // is updated by every successful page.
                                    tv_total_number.setText(wdkhBean.getOther().getNumber());
                                    // Rows are appended, never replaced; replacing happens only
                                    // through the clear done before a page-1 request.
                                    Data.addAll(wdkhBean.getData());
                                    adapte_wdkh.notifyDataSetChanged();
                                }else if(object.getString("code").equals("2")||object.getString("code").equals("3")){
                                    App.Loging_Fail(msg,Activity_wdkh.this);
                                }else{
                                    IOSToast.showWarn(Activity_wdkh.this,msg);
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
     * Fetches the rank list and, on success, builds the rank popup and gives the linenr_hysx tap
     * its handler, which within this class is set only here.
     */
    private void Dengji() {
        HashMap<String,Object> params=new HashMap<>();
        params.put("","");
        OkHttpUtils.sendRequest(" https://api.example/api.php/Public/getUserRank",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_wdkh.this, "网络加载失败");
                    }
                });
            }
            @Override
            public void onResponse(final String response) {

                LogUtil.e("AAA","等级===="+response);
                if(Activity_wdkh.this==null||Activity_wdkh.this.isFinishing()){
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object=new JSONObject(response);
                                String msg=object.getString("msg");
                                if(object.getString("code").equals("1")){
                                    JSONArray jsonArray=new JSONArray(object.getString("data"));
                                    // Cleared first so that a second refresh does not repeat the
                                    // entries.
                                    bankModels.clear();
                                    // The first choice has id "", so picking it sets rank back to
                                    // no filter.
                                    bankModels.add(new BankModel("全部会员",""));
                                    for(int i=0; i<jsonArray.length(); i++){
                                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                                        BankModel bankModel=new BankModel();
                                        String id=jsonObject.getString("id");
                                        String rank_name=jsonObject.getString("rank_name");
                                        bankModel.setBankID(id);
                                        bankModel.setBankName(rank_name);
                                        bankModels.add(bankModel);
                                    }
                                    // A new popup is made for each successful reply, and it
                                    // replaces the tap listener set by the previous one.
                                    final BankPopupWindow popupWindow=new BankPopupWindow(Activity_wdkh.this);
                                    // 设置回调监听
                                    popupWindow.setOnBankSelectListener(new BankPopupWindow.OnBankSelectListener() {
                                        @Override
                                        public void onBankSelect(BankModel model) {
                                            // A null choice changes nothing.
                                            if(model==null){
                                                return;
                                            }
                                            tv_dengji.setText(model.bankName);
                                            // rank is set before the reload so that the page-1
                                            // request sends the new filter.
                                            rank=model.getBankID();
                                            // Same restart as a refresh: the list is cleared, page
                                            // 1 is asked for and CustomerInfo starts a new
                                            // generation; the rank list is not fetched again.
                                            Data.clear();
                                            adapte_wdkh.notifyDataSetChanged();
                                            if(Data.size()==0){
                                                currentPage=1;
                                                CustomerInfo();
                                            }
                                        }
                                    });
                                    linenr_hysx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // setData runs at each open, so the popup shows
                                            // bankModels as it stands when tapped.
                                            popupWindow.show();
                                            popupWindow.setData(bankModels);
                                        }
                                    });
                                }else if(object.getString("code").equals("2")||object.getString("code").equals("3")){
                                    App.Loging_Fail(msg,Activity_wdkh.this);
                                }else{
                                    IOSToast.showWarn(Activity_wdkh.this,msg);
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
