/*
 * Searches the user's customers by keyword against the same myCustomer endpoint, ten rows per
 * page, with pull to refresh and load more. onCreate reads uid and token from the "isloading"
 * preferences. findId then wires the list and the refresh layout, and btn wires back and the Enter
 * key. Pressing Enter triggers a refresh, and each refresh clears the list and asks for page 1
 * through CustomerInfo, which reads the current text of edit_serch as the keyword. currentPage,
 * listRequest and Data are shared by these paths, and replies are handled on the UI thread.
 */
package com.zalvorix.earlysummer.ui.person.wdkh;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_wdkh_serch extends BaseActivity {
    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recy_all;
    private SharedPreferences sharedPreferences;
    private String token,uid;
    /**
     * Page asked for by the next CustomerInfo call; load more raises it before asking, and a
     * restart sets it to 1.
     */
    private int currentPage=1;
    /**
     * Counts the page-1 requests, each of which starts the list again (refresh, search). A reply
     * to a request made before the latest such start is dropped.
     */
    private int listRequest;
    private RelativeLayout relat_back;
    /**
     * Rows held by adapte_wdkh; page replies are appended here and each restart clears it.
     */
    private List<WdkhBean.DataBean> Data=new ArrayList<>();
    private Adapte_wdkh adapte_wdkh;
    private EditText edit_serch;
    private LinearLayout linner_no;
    private TextView tv_ddl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wdkh_serch);
        sharedPreferences=getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        uid=sharedPreferences.getString("uid","");
        findId();
        btn();
    }

    private void findId() {
        refreshLayout=findViewById(R.id.refreshLayout);
        tv_ddl=findViewById(R.id.tv_ddl);
        linner_no=findViewById(R.id.linner_no);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        recy_all=findViewById(R.id.recy_all);
        relat_back=findViewById(R.id.relat_back);
        edit_serch=findViewById(R.id.edit_serch);
        // The adapter holds this same Data list, so changes show after notifyDataSetChanged.
        adapte_wdkh=new Adapte_wdkh(this,Data);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_all.setLayoutManager(staggeredGridLayoutManager);
        recy_all.setAdapter(adapte_wdkh);
        recy_all.setNestedScrollingEnabled(false);
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The old results are cleared before page 1 is requested, so a new keyword does
                // not add to the rows of the previous one.
                Data.clear();
                adapte_wdkh.notifyDataSetChanged();
                if(Data.size()==0){
                    // Page 1 makes CustomerInfo start a new listRequest, so replies still due for
                    // the previous search are dropped.
                    currentPage=1;
                    CustomerInfo();
                }
                // The header closes after a 2000 ms delay counted from sending, not from the
                // reply.
                refreshLayout.finishRefresh(2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page advances before the request, so the next unseen page is fetched. A
                // request that fails gives the page back.
                currentPage++;
                // The keyword is read again here, so if the field was edited since the last
                // search, the next page is asked for with the new text.
                CustomerInfo();
                refreshLayout.finishLoadMore(2000);
            }
        });
    }
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        edit_serch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so the key-up of the same press does not
                // refresh a second time.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    //请求数据
                    refreshLayout.autoRefresh();
                }
                // Returning false leaves the key event to the field's default handling.
                return false;
            }
        });
    }
    private void CustomerInfo() {
        // Page 1 raises listRequest to start a new generation, and later pages reuse it, so a
        // reply is kept only if no restart came after its request.
        final int request=currentPage==1?++listRequest:listRequest;
        HashMap<String,Object> params=new HashMap<>();
        params.put("uid",uid);
        params.put("token",token);
        params.put("page",currentPage);
        params.put("number",10);
        // An empty field sends an empty keyword.
        params.put("keyword",edit_serch.getText().toString());
        OkHttpUtils.sendRequest(" https://api.example/api.php/UserCustomer/myCustomer",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_wdkh_serch.this, "网络加载失败");
                        // Only a failed later page of the current generation is given back, so the
                        // next load more retries it; page 1 is never lowered.
                        if(request==listRequest&&currentPage>1){
                            currentPage--;
                        }
                    }
                });
            }
            @Override
            public void onResponse(final String response) {

                LogUtil.e("AAA","商品===="+response);
                if(Activity_wdkh_serch.this==null||Activity_wdkh_serch.this.isFinishing()){
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply from before the latest search would mix old results into the
                            // new list, so it is ignored.
                            if(request!=listRequest){
                                return;
                            }
                            try {
                                JSONObject object=new JSONObject(response);
                                String msg=object.getString("msg");
                                // Same codes as the main list: "1" is success, "2" or "3" goes to
                                // App.Loging_Fail with msg, and others show msg as a warning.
                                if(object.getString("code").equals("1")){
                                    WdkhBean wdkhBean=new Gson().fromJson(response,WdkhBean.class);
                                    // On page 1, an empty reply shows linner_no, any rows hide it,
                                    // and tv_ddl is hidden; an empty later page shows tv_ddl.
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
                                    // Rows are appended, and no total count is shown on this
                                    // screen.
                                    Data.addAll(wdkhBean.getData());
                                    adapte_wdkh.notifyDataSetChanged();
                                }else if(object.getString("code").equals("2")||object.getString("code").equals("3")){
                                    App.Loging_Fail(msg,Activity_wdkh_serch.this);
                                }else{
                                    IOSToast.showWarn(Activity_wdkh_serch.this,msg);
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
