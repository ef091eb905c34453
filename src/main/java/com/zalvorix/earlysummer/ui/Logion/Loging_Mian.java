/*
 * Runs the phone-and-password sign-in screen. On creation it shows any message passed in the
 * launching intent, requests storage and camera permissions that are not yet settled, and on a
 * first run shows a non-cancelable agreement dialog whose answer is saved in the "isFist"
 * preferences. The login button posts both fields to the login endpoint behind a loading dialog. A
 * reply code of "1" stores the token and uid in the "isloading" preferences, finishes the activity
 * and sends a local "Loging_DL" broadcast. A denied permission leads to a dialog that either
 * closes the screen or opens the app's system settings page.
 */
package com.zalvorix.earlysummer.ui.Logion;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gyf.immersionbar.ImmersionBar;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.ui.person.Person_fwxy;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */

public class Loging_Mian extends AppCompatActivity {

    private TextView tv_yhxy, tv_ysxy, tv_wjmm;
    private EditText edit_phone, edit_mima;
    private Button btn_logiong;
    private SharedPreferences sharedPreferences;
    /**
     * Read only in onCreate, and cleared once a permission request comes back with any denial.
     */
    private boolean isNeedCheck = true;
    /**
     * Matched in onRequestPermissionsResult so only the startup request is handled there.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    protected String[] needPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Separate preferences file from sharedPreferences, holding only the first-run agreement flag.
     */
    private SharedPreferences sharedPreferencesFirst;
    private String msg;
    /**
     * Loging declares its own local ZLoadingDialog of the same name, so the login spinner is not
     * stored in this field.
     */
    ZLoadingDialog dialog;
    TextView tv_dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loging_mian);
        ImmersionBar.with(Loging_Mian.this).statusBarColor(R.color.bj).init();
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        // The launching intent must carry extras with a "msg" string; a non-empty value is shown
        // through App.dialogTc before the permission check and the agreement dialog.
        msg = getIntent().getExtras().getString("msg");
        if (!msg.equals("")) {
            App.dialogTc(msg,Loging_Mian.this);
        }
//        动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidManifest中设置相应的权限，
//        还要通过代码获取用户授权。
        if (isNeedCheck) {
            // Only permissions that are missing, or for which Android wants a rationale, are
            // requested; if none remain, no system prompt appears.
            checkPermissions(needPermissions);
        }
        //第一次弹窗
        sharedPreferencesFirst = getSharedPreferences("isFist", MODE_PRIVATE);
        // The editor is created here so both dialog buttons below can write through it.
        SharedPreferences.Editor editor = sharedPreferencesFirst.edit();
        // Defaults to true, so a fresh install with no stored key counts as a first run.
        boolean isFirstRun = sharedPreferencesFirst.getBoolean("isFirstRun", true);
        Log.e("AAA", "isFirstRun: " + isFirstRun);
        if (isFirstRun) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Loging_Mian.this, R.style.TransparentDialog);
            final View view = View.inflate(Loging_Mian.this, R.layout.dialog_yhxy, null);
            builder.setView(view);
            // Back presses and outside taps cannot close it, so the user must pick one of the two
            // buttons.
            builder.setCancelable(false);
            Button btn_zbsy = view.findViewById(R.id.btn_zbsy);
            Button btn_sure = view.findViewById(R.id.btn_sure);
            TextView tvDialog = view.findViewById(R.id.tv_dialog);
            TextView tvTitle = view.findViewById(R.id.tv_title);

            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
            // In this text the opening bracket of the service agreement is at index 4 and that of
            // the privacy policy at index 11; the span offsets below depend on this exact wording.
            spannableBuilder.append("请您阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务");

            ClickableSpan yonghuxieyi = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Loging_Mian.this, Person_fwxy.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "服务协议");
                    bundle.putString("mark", "serviceAgreemen");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            };
            // Offsets 5 to 10 cover the four characters of the service-agreement title plus its
            // closing bracket; the colour span below reuses the same pair.
            spannableBuilder.setSpan(yonghuxieyi, 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDialog.setText(spannableBuilder);
            spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#72BE48")), 5, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan yinsizhengce = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Loging_Mian.this, Person_fwxy.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "隐私政策");
                    bundle.putString("mark", "privacyPolicy");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            };
            // Offsets 12 to 17 cover the four-character privacy-policy title plus its closing
            // bracket, matching its colour span.
            spannableBuilder.setSpan(yinsizhengce, 12, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDialog.setText(spannableBuilder);
            spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#72BE48")), 12, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            tvDialog.setMovementMethod(LinkMovementMethod.getInstance());
            // This last setText runs after all four spans are attached, so the shown text carries
            // both links and both colours.
            tvDialog.setText(spannableBuilder);

            AlertDialog dialog = builder.create();
            dialog.show();
            btn_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes synchronously, so the flag is stored before the dialog closes
                    // and the dialog is skipped on later launches.
                    editor.putBoolean("isFirstRun", false);
                    editor.commit();
                    dialog.dismiss();
                }
            });
            btn_zbsy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declining keeps the flag true, so the dialog returns on the next launch, and
                    // the screen is closed.
                    editor.putBoolean("isFirstRun", true);
                    editor.commit();
                    finish();
                }
            });
        }
        // findId must run before btn, because btn attaches listeners to the views findId looks up.
        findId();
        btn();
    }

    private void findId() {
        tv_yhxy = findViewById(R.id.tv_yhxy);
        tv_ysxy = findViewById(R.id.tv_ysxy);
        tv_wjmm = findViewById(R.id.tv_wjmm);
        edit_phone = findViewById(R.id.edit_phone);
        edit_mima = findViewById(R.id.edit_mima);
        btn_logiong = findViewById(R.id.btn_logiong);
    }

    private void btn() {
        tv_yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Loging_Mian.this, Person_fwxy.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务协议");
                bundle.putString("mark", "serviceAgreemen");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        tv_ysxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Loging_Mian.this, Person_fwxy.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                bundle.putString("mark", "privacyPolicy");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // Opens the password-recovery screen without extras.
        tv_wjmm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Loging_Mian.this, Loging_wjmm.class);
                startActivity(intent);
            }
        });
        btn_logiong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Loging();

            }
        });

    }

    /**
     * Shows a non-dismissable spinner, sends the login request and handles both callbacks on the
     * UI thread through runOnUiThread before touching views.
     */
    private void Loging() {
        ZLoadingDialog dialog = new ZLoadingDialog(Loging_Mian.this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        final HashMap<String, Object> params = new HashMap<>();
        // Field text is sent as typed; no local check for empty values is made.
        params.put("phone", edit_phone.getText().toString());
        params.put("password", edit_mima.getText().toString());
        OkHttpUtils.sendRequest(" https://api.example/api.php/Logreg/login", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                Loging_Mian.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Loging_Mian.this, "网络加载失败,请检查网络");
                        // The spinner is closed on network failure too, leaving the form ready for
                        // another attempt.
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                Loging_Mian.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before parsing, so the spinner also closes when the reply is
                        // not valid JSON.
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response);
                            String code = json.getString("code");
                            String msg = json.getString("msg");
                            if (code.equals("1")) {
                                // "data" is read as a string and parsed again as its own JSON
                                // object holding token and uid.
                                String data = json.getString("data");
                                JSONObject json_data = new JSONObject(data);
                                String token = json_data.getString("token");
                                String uid= json_data.getString("uid");
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("token", token);
                                editor.putString("uid", uid);
                                // This isFirstRun key goes into the "isloading" file, not the
                                // "isFist" file used for the agreement dialog.
                                editor.putBoolean("isFirstRun", false);
                                editor.commit();
                                finish();
                                // Any receiver registered with LocalBroadcastManager for the
                                // "Loging_DL" action receives extra "Dl" set to "yes".
                                Intent intent = new Intent("Loging_DL");
                                intent.putExtra("Dl", "yes");
                                LocalBroadcastManager.getInstance(Loging_Mian.this).sendBroadcast(intent);


                            } else {
                                // Any code other than "1" shows the server's message and keeps the
                                // user on this screen.
                                IOSToast.showFail(Loging_Mian.this, msg);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed to the log; the user sees the
                            // spinner close and nothing else.
                            e.printStackTrace();
                        }

                    }
                });

            }
        });


    }

    /**
     * Requests the filtered list in one system prompt tagged with PERMISSON_REQUESTCODE; the
     * answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions(String... permissions) {
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }

    }

    /**
     * 起动应用的设置
     */
    private void startAppSettings() {
        // Opens the system details page for this app's own package, where permissions can be
        // granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 找出尚未授权或需要说明的权限
     */

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            // A permission is listed when not granted, or when Android reports a rationale should
            // be shown.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否说有的权限都已经授权
     */

    private boolean verifyPermissions(int[] grantResults) {
        // Stops at the first non-granted result; an empty array counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                // Stops onCreate from asking again if the activity is created anew.
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Title, message and button labels come from string resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);

        // 拒绝, 退出应用
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing closes this screen.
                        finish();
                    }
                });

        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is left to close on its own after the settings page opens.
                        startAppSettings();
                    }
                });
        // Cannot be cancelled, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);


    }
}
