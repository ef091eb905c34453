/*
 * Runs the settings screen. It shows the app's cache size and lets the user clear it, opens the
 * password screen and the service agreement and privacy policy pages, checks for a new version and
 * logs out. The version check and logout both go through the one confirm dialog built by dialog,
 * chosen by its type argument. The version check posts type "1" to the getVersion endpoint,
 * compares the reply with the installed versionName through App.isNewer, and opens the download
 * link in a browser when the server's version is newer. Logout wipes the "isloading" preferences,
 * opens Loging_Mian and broadcasts "Loging_TC" with Tc=yes.
 */
package com.zalvorix.earlysummer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.ui.person.Person_fwxy;
import com.zalvorix.earlysummer.ui.person.perxon_xgmm;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.DataCleanManagerUtils;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 个人中心页-设置
 */
public class Person_shezhi extends BaseActivity {
    private RelativeLayout relat_bbgx,relat_back,relat_hc,relat_xgmm,relat_fwxy,relat_ysxy,relat_tcdl;
    private TextView  tv_title,tv_hc;
    private SharedPreferences sharedPreferences;
    private String token;
    private Toolbar toolbar;
    /**
     * Holds the last size text from getTotalCacheSize and is empty until the first read.
     */
    private String cache="";
    private DataCleanManagerUtils dataCleanManagerUtils=new DataCleanManagerUtils();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_shezhi);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        findId();
        btn();
        // Runs after findId, because it writes into tv_hc.
        getTotalCache();
    }

    private void getTotalCache(){
        try {
            // The size comes back as ready-made text and goes straight into tv_hc; any exception
            // leaves the label as it was and only prints the trace.
            cache=dataCleanManagerUtils.getTotalCacheSize(this);
            LogUtil.e("AAA","cache===="+ cache);
            tv_hc.setText(cache);
            }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void findId(){
        relat_bbgx = findViewById(R.id.relat_bbgx);
        relat_hc=findViewById(R.id.relat_hc);
        tv_hc=findViewById(R.id.tv_hc);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        relat_back=findViewById(R.id.relat_back);
        tv_title=findViewById(R.id.tv_title);
        tv_title .setText("设置");
        relat_xgmm=findViewById(R.id.relat_xgmm);
        relat_fwxy=findViewById(R.id.relat_fwxy);
        relat_ysxy=findViewById(R.id.relat_ysxy);
        relat_tcdl=findViewById(R.id.relat_tcdl);
    }
    private void btn(){
        relat_bbgx .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 makes the dialog's confirm button run the version check.
                dialog(1,"版本更新");
            }
        });
        relat_hc .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared first and then read again, so tv_hc shows the size left
                // after clearing.
                DataCleanManagerUtils.clearAllCache(Person_shezhi.this);
                getTotalCache();
            }
        });

        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relat_xgmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Person_shezhi.this, perxon_xgmm.class);
                startActivity(intent);
            }
        });

        relat_fwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service agreement and privacy policy rows open the same Person_fwxy screen
                // and differ only in their title and mark extras.
                Intent intent=new Intent(Person_shezhi.this, Person_fwxy.class);
                Bundle bundle=new Bundle();
                bundle.putString("title",  "服务协议");
                bundle.putString("mark",  "serviceAgreemen");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        relat_ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Person_shezhi.this, Person_fwxy.class);
                Bundle bundle=new Bundle();
                bundle.putString("title",  "隐私政策");
                bundle.putString("mark",  "privacyPolicy");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        relat_tcdl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than 1 turns the confirm button into logout.
                dialog(2,"确定退出登录");
            }
        });

    }

    //dialog
    private void dialog(int type,String title) {
        // One dialog layout serves two actions. When type is 1, confirming checks for a new version.
        // Any other value logs out.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        // The TransparentDialog style and this custom view replace the default alert content, and
        // only tv_title changes between uses.
        View dialogview = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(dialogview);
        // Back, or a tap outside the dialog, closes it without running either action.
        builder.setCancelable(true);
        TextView tv_title=dialogview.findViewById(R.id.tv_title);
        RelativeLayout btn_qx=dialogview.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure=dialogview.findViewById(R.id.btn_sure);
        tv_title.setText(title);
        AlertDialog alertDialog = builder.create();
        // The dialog is shown before its listeners are attached, and both listeners capture
        // alertDialog so they can dismiss it.
        alertDialog.show();

        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==1){
                    // The dialog closes right after getVersion sends its request, and the reply is
                    // handled later by this screen.
                    getVersion();
                    alertDialog.dismiss();
                }else {
                    // commit writes synchronously, so token, uid and every other key in
                    // "isloading" are gone before Loging_Mian starts.
                    sharedPreferences.edit().clear().commit();
                    Intent intent = new Intent(Person_shezhi.this, Loging_Mian.class);
                    Bundle bundle = new Bundle();
                    // An empty msg is passed to the login screen.
                    bundle.putString("msg", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Notifies any receiver registered for "Loging_TC" that the user logged out;
                    // this screen does not call finish itself.
                    Intent intent1 = new Intent("Loging_TC");
                    intent1.putExtra("Tc", "yes");
                    LocalBroadcastManager.getInstance(Person_shezhi.this).sendBroadcast(intent1);
                    alertDialog.dismiss();
                }
            }
        });
    }
    //获取APK版本号
    private void getVersion(){
        //先获取当前本地apk的版本
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for basic package info, which is enough for versionName.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionName is later compared with the server's, part by part.
        String localVersion = packageInfo.versionName;
        HashMap<String, Object> hashMap = new HashMap<>();
        // Only type "1" is sent, and no token goes with this request.
        hashMap.put("type", "1");
        OkHttpUtils.sendRequest(" https://api.example/api.php/Public/getVersion", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_shezhi.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                // Replies for a finishing screen are dropped.
                if (Person_shezhi.this == null || Person_shezhi.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            if (jsonObject.getString("code").equals("1")) {
                                String data=jsonObject.getString("data");
                                // An empty data string is shown as already being the latest
                                // version.
                                if (data.equals("")){
                                    IOSToast.showFail(Person_shezhi.this, "当前已为最新版本");
                                }else {
                                    // Otherwise data holds an object with version_number and link;
                                    // a missing key throws and lands in the catch below.
                                    JSONObject json = new JSONObject(data);
                                    String version_name = json.getString("version_number");
                                    String link = json.getString("link");
                                    // Both sides are compared part by part. For example, a server
                                    // version_number of 1.3 is greater than a local "1.2.5", so
                                    // the link opens in a browser, and 1.9 is lower than "1.10".
                                    // An equal or lower server version does nothing, with no
                                    // toast.
                                    if (App.isNewer(version_name, localVersion)) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri content_url = Uri.parse(link);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                }
                            } else  {
                                // Every code other than 1 shows msg as a warning; unlike the
                                // message screens, codes 2 and 3 get no special handling.
                                IOSToast.showWarn(Person_shezhi.this, msg);
                            }
                        } catch (JSONException e) {
                            // A malformed reply only prints the trace, and the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
