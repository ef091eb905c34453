/*
 * Runs the cash withdrawal screen: the user picks Alipay, WeChat or bank card, uploads a payment
 * code image for the first two, types an amount and confirms before it is posted to the server. On
 * start it reads the token and uid from the "isloading" preferences and the withdrawable balance
 * from the intent, then loads the profile, whose rank decides which methods are offered and which
 * fee rate is fetched. The chosen method lives in the type field and in whichever confirm listener
 * Wechar(), ZhifuBao() or BankCard() last installed. The uploaded image URLs are kept in data and
 * data_wx, and they are what the confirm path checks and sends. Picked images come back through
 * onActivityResult, are Base64-encoded and uploaded, and the amount field's TextWatcher keeps the
 * input to two decimals and shows what arrives after the fee.
 */
package com.zalvorix.earlysummer.ui.person;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.BiliBean;
import com.zalvorix.earlysummer.bean.UserBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.GlideEngine;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//提现
public class Activity_xj_tx extends BaseActivity implements TextWatcher {

    /**
     * Withdrawable balance exactly as passed in the intent extras under "All"; shown in tv_all and
     * used in afterTextChanged as the ceiling the typed amount is reset to.
     */
    private String All;
    private LinearLayout relat_back;
    /**
     * ck_chose is the WeChat box, ck_chose_yhk the bank card box and ck_chose_zfb the Alipay box;
     * Wechar(), ZhifuBao() and BankCard() each check one and clear the other two, so the three act
     * as a single choice.
     */
    private CheckBox ck_chose, ck_chose_yhk, ck_chose_zfb;
    private RelativeLayout relat_zfb, relat_wx, relat_xzfs, relat_yhk;
    /**
     * linner_dkxx is shown for the two code-image methods and hidden for bank card, where
     * linner_add_card is shown instead; linenr_dk_zfb and linenr_dk_wx are toggled so only the
     * chosen method's upload area is visible.
     */
    private LinearLayout linner_dkxx, linenr_dk_zfb, linenr_dk_wx;
    private Toolbar toolbar;
    /**
     * img_sc takes the Alipay code image and img_sc_wx the WeChat one; each opens the same
     * camera/gallery popup with a different request code, and after upload shows the returned
     * image cropped to a circle.
     */
    private ImageView img_sc, img_sc_wx;
    /**
     * Request code for the WeChat image pick; the Alipay pick uses the literal 188, and
     * onActivityResult routes results on these two values.
     */
    private static final int TAKE_PHOTO = 1;
    /**
     * Result list from the last picker return; only its first entry is read.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * data and data_wx hold the server URLs of the uploaded Alipay and WeChat code images. The
     * empty string means nothing has been uploaded yet, and it is what the confirm listeners test
     * before opening the dialog.
     */
    private String data = "", data_wx = "", uid, token;
    private String pic;
    /**
     * Method code sent as the "type" parameter. It starts at 1, but until a method is tapped the
     * confirm button runs the listener set in btn(), which checks the WeChat image and passes 2.
     */
    private int type = 1;//1:支付宝 2：微信 3：银行卡
    private EditText edit_tx;
    /**
     * tv_dzxj shows the amount that arrives after the fee; the four edit_card_* views are filled
     * from the bank name, number, account and address of the profile's bank info.
     */
    private TextView tv_all, tv_dzxj, edit_card_name, edit_card_number, edit_card_ckr, edit_card_khh;
    private Button btn_sure;
    private LinearLayout linner_add_card;
    private SharedPreferences sharedPreferences;
    /**
     * Fee rate for the current rank, set by customerDemandParameter(); until that response arrives
     * it is 0.0, so the arriving amount equals the typed amount.
     */
    private double Bili;
    /**
     * Member rank from the profile; 3 and above restricts withdrawal to bank card, and the values
     * 0 to 4 each select one entry of the fee list.
     */
    private int rank;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xj_tx);
        // Session values stored under "isloading"; missing keys become empty strings and are sent
        // as such in the profile and withdrawal requests.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // The caller must supply an extras bundle with "All"; its string is displayed as is and
        // later parsed with Double.valueOf.
        All = getIntent().getExtras().getString("All");
        // Views must be bound before btn() attaches listeners and before User(), whose response
        // writes into them.
        findId();
        btn();
        // Starts the profile request; its reply sets rank and the method rows and, through
        // customerDemandParameter(), the fee rate.
        User();

    }

    /**
     * Binds every view once; all later methods assume these fields are set.
     */
    private void findId() {

        relat_xzfs = findViewById(R.id.relat_xzfs);
        linner_dkxx = findViewById(R.id.linner_dkxx);//绑定信息
        tv_dzxj = findViewById(R.id.tv_dzxj);//到账现金
        edit_card_name = findViewById(R.id.edit_card_name);
        edit_card_number = findViewById(R.id.edit_card_number);
        edit_card_ckr = findViewById(R.id.edit_card_ckr);
        edit_card_khh = findViewById(R.id.edit_card_khh);
        ck_chose_yhk = findViewById(R.id.ck_chose_yhk);
        ck_chose_zfb = findViewById(R.id.ck_chose_zfb);
        ck_chose = findViewById(R.id.ck_chose);
        linner_add_card = findViewById(R.id.linner_add_card);
        relat_yhk = findViewById(R.id.relat_yhk);
        tv_all = findViewById(R.id.tv_all);
        img_sc_wx = findViewById(R.id.img_sc_wx);
        edit_tx = findViewById(R.id.edit_tx);
        btn_sure = findViewById(R.id.btn_sure);
        relat_wx = findViewById(R.id.relat_wx);
        relat_zfb = findViewById(R.id.relat_zfb);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        relat_back = findViewById(R.id.relat_back);
        img_sc = findViewById(R.id.img_sc);

        linenr_dk_zfb = findViewById(R.id.linenr_dk_zfb);
        linenr_dk_wx = findViewById(R.id.linenr_dk_wx);
        // The balance is shown with no number formatting.
        tv_all.setText("可提金额：" + All);
        //输入框
        edit_tx.addTextChangedListener(this);

    }

    /**
     * Wires every click handler. The confirm handler set here is only a default; the method
     * handlers replace it each time a method is chosen.
     */
    private void btn() {
        /*确定提现*/
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("AAA", "data_wx: " + data_wx);
                // Default confirm path: with no WeChat image uploaded it only shows a toast,
                // otherwise it opens the confirm dialog for type 2.
                if (data_wx.equals("")) {
                    ToastUtils.showToast(Activity_xj_tx.this, "请上传微信收款码");
                } else {
                    diaoLog(2, data_wx);
                }
            }
        });

        // The checkbox and its row both route to the same handler, so either tap selects WeChat.
        ck_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wechar();

            }
        });
        relat_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wechar();
            }
        });

        // Same pairing for Alipay: box and row both call ZhifuBao().
        ck_chose_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZhifuBao();

            }
        });
        relat_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZhifuBao();

            }
        });

        // Same pairing for bank card, which needs no image.
        ck_chose_yhk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankCard();

            }
        });
        relat_yhk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BankCard();

            }
        });
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //微信收款码
        img_sc_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a bottom popup with camera, gallery and cancel entries; the Alipay image
                // handler below builds the same popup.
                View popupview = LayoutInflater.from(Activity_xj_tx.this).inflate(R.layout.layout_popupwindow, null);
                final TextView camera = popupview.findViewById(R.id.btn_camera);
                final TextView photo = popupview.findViewById(R.id.btn_photo);
                final TextView cancel = popupview.findViewById(R.id.btn_cancel);

                final PopupWindow popupWindow = new PopupWindow(popupview,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // A background drawable is set so that touches outside can dismiss the popup.
                popupWindow.setBackgroundDrawable(getResources().getDrawable(
                        android.R.color.transparent));
                popupWindow.setOutsideTouchable(true);
                // A fresh copy of the activity layout is inflated only to serve as the anchor view
                // passed to showAtLocation.
                View parent = LayoutInflater.from(Activity_xj_tx.this).inflate(
                        R.layout.activity_xj_tx, null);
                popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                // Dims the whole activity to half opacity while the popup is open; the dismiss
                // listener restores full opacity however the popup closes, including outside taps.
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);

                //popupWindow关闭时恢复窗口透明度
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拍照
                        PictureSelector.create(Activity_xj_tx.this)
                                .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .minSelectNum(1)
                                .maxSelectNum(1)
                                .compress(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(TAKE_PHOTO);
                        // The popup closes right after the picker is launched; the chosen image
                        // returns through onActivityResult under TAKE_PHOTO.
                        popupWindow.dismiss();

                    }
                });
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //相册
                        PictureSelector.create(Activity_xj_tx.this)
                                .openGallery(PictureMimeType.ofImage())
                                .minSelectNum(1)
                                .maxSelectNum(1)
                                .compress(true)
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(TAKE_PHOTO);
                        popupWindow.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });

        img_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alipay image popup; it differs from the WeChat one only in its picker options
                // and in returning under request code 188.
                View popupview = LayoutInflater.from(Activity_xj_tx.this).inflate(R.layout.layout_popupwindow, null);
                final TextView camera = popupview.findViewById(R.id.btn_camera);
                final TextView photo = popupview.findViewById(R.id.btn_photo);
                final TextView cancel = popupview.findViewById(R.id.btn_cancel);

                final PopupWindow popupWindow = new PopupWindow(popupview,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(
                        android.R.color.transparent));
                popupWindow.setOutsideTouchable(true);
                View parent = LayoutInflater.from(Activity_xj_tx.this).inflate(
                        R.layout.activity_xj_tx, null);
                popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);

                //popupWindow关闭时恢复窗口透明度
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                    }
                });

                camera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拍照
                        PictureSelector.create(Activity_xj_tx.this)
                                .openCamera(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .minSelectNum(1)
                                .maxSelectNum(1)
                                .synOrAsy(true)
                                .compress(true) // 是否压缩
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .forResult(188);
                        // The result is routed to Zfb() by onActivityResult.
                        popupWindow.dismiss();

                    }
                });
                photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //相册
                        PictureSelector.create(Activity_xj_tx.this)
                                .openGallery(PictureMimeType.ofImage())

                                .synOrAsy(true)
                                .compress(true) // 是否压缩
                                .loadImageEngine(GlideEngine.createGlideEngine())
                                .minSelectNum(1)
                                .maxSelectNum(1)
                                .forResult(188);
                        popupWindow.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    //提现
    private void Sure(int type, String pic) {


        // Posts the withdrawal. A loading dialog that outside taps cannot cancel stays up until
        // either callback dismisses it.
        final ZLoadingDialog dialog = new ZLoadingDialog(Activity_xj_tx.this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        // The amount is read from edit_tx at send time as raw text, not passed in as a parameter.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);
        params.put("money", edit_tx.getText().toString());
        params.put("type", type);//（1支付宝2微信3银行卡）
        params.put("account_info", pic);//账户信息（收款码地址，银行卡时为空字符串）
        // 日志中不输出token
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params" + logParams);

        OkHttpUtils.sendRequest(" https://api.example/api.php/User/withdrawal"
                , params, new OkHttpUtils.MyCallBack() {

                    @Override
                    public void onFailure(IOException e) {
                        // Callbacks post their work with runOnUiThread before touching the dialog
                        // or views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(Activity_xj_tx.this, "网络加载失败,请检查网络");
                                dialog.dismiss();

                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog is dismissed before parsing, so a reply that
                                // fails to parse still clears it.
                                dialog.dismiss();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    Log.e("AAA", "response: " + response);
                                    // code and msg are both required; a missing key throws
                                    // JSONException, which is only printed, leaving the screen as
                                    // it was.
                                    String state = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    // Code 1 is success: a local broadcast with action "MLTX" and
                                    // ML=yes is sent to receivers registered for it, then the
                                    // screen closes.
                                    if (state.equals("1")) {
                                        IOSToast.showSucceed(Activity_xj_tx.this, msg);
                                        Intent itt = new Intent("MLTX");
                                        itt.putExtra("ML", "yes");
                                        LocalBroadcastManager.getInstance(Activity_xj_tx.this).sendBroadcast(itt);//发送广播
                                        finish();
                                    } else if (state.equals("2") || state.equals("3")) {
                                        App.Loging_Fail(msg, Activity_xj_tx.this);
                                    } else {
                                        IOSToast.showWarn(Activity_xj_tx.this, msg);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                });
    }

    //上传文件
    private void Zfb(String pic) {
        // An image that could not be read (pic null) is not uploaded.
        if (pic == null) {
            ToastUtils.showToast(Activity_xj_tx.this, "图片读取失败");
            return;
        }

        // Uploads the Alipay code image and, on success, stores its URL in data.
        final ZLoadingDialog dialog = new ZLoadingDialog(Activity_xj_tx.this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        HashMap<String, Object> params = new HashMap<>();

        // The server gets a data URI labelled PNG whatever the source format, and each "+" of the
        // Base64 text is replaced by the three characters %2B before sending.
        params.put("img", "data:image/png;base64," + pic.replace("+", "%2B"));


        // Same image endpoint as Wechar(String); only where the result is stored differs.
        OkHttpUtils.sendRequest(" https://api.example/api.php/Public/base64ImgUpload"
                , params, new OkHttpUtils.MyCallBack() {

                    @Override
                    public void onFailure(IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(Activity_xj_tx.this, "网络加载失败,请检查网络");
                                dialog.dismiss();

                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                LogUtil.e("AAA", "图片---" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String state = jsonObject.getString("code");
                                    jsonObject.getString("msg");
                                    // Only code 1 is handled; any other code leaves data and the
                                    // shown image unchanged, without a message.
                                    if (state.equals("1")) {

                                        // The "data" field is itself a JSON string and is parsed
                                        // again; its url_whole is both loaded into img_sc and
                                        // stored in data, which ZhifuBao()'s confirm listener
                                        // checks and sends.
                                        String da = jsonObject.getString("data");

                                        JSONObject object = new JSONObject(da);

                                        // Shows the default avatar while loading or on error, and
                                        // crops the result to a circle.
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.person_tx)//图片加载出来前，显示的图片
                                                .error(R.mipmap.person_tx)//图片加载失败后，显示的图片
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()));

                                        Glide.with(Activity_xj_tx.this).load(object.getString("url_whole")).apply(options).into(img_sc);
                                        data = object.getString("url_whole");//上传后得到的图片地址

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                });
    }

    //上传文件
    private void Wechar(String pic) {
        // An image that could not be read (pic null) is not uploaded.
        if (pic == null) {
            ToastUtils.showToast(Activity_xj_tx.this, "图片读取失败");
            return;
        }

        // Same upload as Zfb(), but the returned URL goes to img_sc_wx and data_wx, the WeChat
        // code.
        final ZLoadingDialog dialog = new ZLoadingDialog(Activity_xj_tx.this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.WHITE)
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        HashMap<String, Object> params = new HashMap<>();

        params.put("img", "data:image/png;base64," + pic.replace("+", "%2B"));


        OkHttpUtils.sendRequest(" https://api.example/api.php/Public/base64ImgUpload"
                , params, new OkHttpUtils.MyCallBack() {

                    @Override
                    public void onFailure(IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(Activity_xj_tx.this, "网络加载失败,请检查网络");
                                dialog.dismiss();

                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                LogUtil.e("AAA", "图片---" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String state = jsonObject.getString("code");
                                    jsonObject.getString("msg");
                                    if (state.equals("1")) {

                                        String da = jsonObject.getString("data");

                                        JSONObject object = new JSONObject(da);

                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.person_tx)//图片加载出来前，显示的图片
                                                .error(R.mipmap.person_tx)//图片加载失败后，显示的图片
                                                .apply(RequestOptions.bitmapTransform(new CircleCrop()));

                                        Glide.with(Activity_xj_tx.this).load(object.getString("url_whole")).apply(options).into(img_sc_wx);
                                        // Once set, data_wx lets both the default confirm listener
                                        // and Wechar()'s listener open the dialog.
                                        data_wx = object.getString("url_whole");//上传后得到的图片地址

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                });
    }

    //提示
    private void diaoLog(int type, String pic) {
        // Confirm dialog built from the dialog_tcdl layout; its title is replaced, and the
        // layout's btn_qx and btn_sure views act as cancel and confirm.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.TransparentDialog);
        View views = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(views);
        // Back can close the dialog without sending anything.
        builder.setCancelable(true);

        RelativeLayout btn_qx = views.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = views.findViewById(R.id.btn_sure);

        TextView tv_title = views.findViewById(R.id.tv_title);
        tv_title.setText("确定要提现吗？");

        final AlertDialog dialog = builder.create();
        dialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // Only an empty amount is rejected here; its format and upper bound are left to the
        // TextWatcher. The dialog closes in both branches.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edit_tx.getText().toString().equals("")) {
                    ToastUtils.showToast(Activity_xj_tx.this, "请输入提现金额");
                } else {
                    // type and pic are this method's parameters, fixed when the dialog was opened.
                    Sure(type, pic);
                }

                dialog.dismiss();
            }
        });

    }

    //微信点击事件
    private void Wechar() {
        // Selecting WeChat shows its upload area and the code panel, and hides the Alipay area and
        // the bank panel.
        linenr_dk_zfb.setVisibility(View.GONE);
        linenr_dk_wx.setVisibility(View.VISIBLE);
        linner_add_card.setVisibility(View.GONE);
        linner_dkxx.setVisibility(View.VISIBLE);
        ck_chose.setChecked(true);
        ck_chose_zfb.setChecked(false);
        ck_chose_yhk.setChecked(false);
        // The new listener reads the type field on each click, so it sees this value unless
        // another method is chosen first.
        type = 2;
        // Replaces whatever confirm listener was active, so the last chosen method decides what
        // confirm checks.
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data_wx.equals("")) {
                    ToastUtils.showToast(Activity_xj_tx.this, "请上传微信收款码");
                } else {
                    diaoLog(type, data_wx);
                }
            }
        });


    }

    //支付宝点击事件
    private void ZhifuBao() {
        linenr_dk_zfb.setVisibility(View.VISIBLE);
        linenr_dk_wx.setVisibility(View.GONE);
        linner_add_card.setVisibility(View.GONE);
        linner_dkxx.setVisibility(View.VISIBLE);
        ck_chose.setChecked(false);
        ck_chose_zfb.setChecked(true);
        ck_chose_yhk.setChecked(false);
        // Alipay is type 1, and its confirm requires data, the Alipay image URL.
        type = 1;
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.equals("")) {
                    ToastUtils.showToast(Activity_xj_tx.this, "请上传支付宝收款码");
                } else {
                    diaoLog(type, data);
                }
            }
        });


    }

    //银行卡点击事件
    private void BankCard() {
        // Bank card hides both image areas and the code panel and shows the profile's card details
        // instead.
        linner_dkxx.setVisibility(View.GONE);
        linenr_dk_wx.setVisibility(View.GONE);
        linenr_dk_zfb.setVisibility(View.GONE);
        linner_add_card.setVisibility(View.VISIBLE);
        ck_chose.setChecked(false);
        ck_chose_zfb.setChecked(false);
        ck_chose_yhk.setChecked(true);
        type = 3;
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No image is checked; an empty string is passed as the account info.
                diaoLog(type, "");
            }
        });

    }


    /**
     * 个人信息
     */
    private void User() {

        // Profile request identified by the stored token and uid.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);

        OkHttpUtils.sendRequest(" https://api.example/api.php/User/index", params
                , new OkHttpUtils.MyCallBack() {

                    @Override
                    public void onFailure(IOException e) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                IOSToast.showFail(Activity_xj_tx.this, "网络加载失败");

                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        LogUtil.e("AAA", "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC====" + response);
                        // UI work is skipped once the activity is finishing.
                        if (Activity_xj_tx.this != null && !Activity_xj_tx.this.isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        String msg = jsonObject.getString("msg");
                                        String code = jsonObject.getString("code");
                                        if (code.equals("1")) {

                                            Gson gson = new Gson();
                                            // The same response is parsed again with Gson into
                                            // UserBean to reach the nested bank info and rank.
                                            UserBean userBean = gson.fromJson(response, UserBean.class);


                                            edit_card_name.setText(userBean.getData().getBank_info().getBank_name());
                                            edit_card_number.setText(userBean.getData().getBank_info().getBank_number());
                                            edit_card_ckr.setText(userBean.getData().getBank_info().getBank_account());
                                            edit_card_khh.setText(userBean.getData().getBank_info().getBank_address());
                                            // rank is stored before the fee-rate request, which is
                                            // only started after a successful profile load.
                                            rank = userBean.getData().getRank();
                                            customerDemandParameter(rank);

                                            // From rank 3 up, the method rows and the picker
                                            // header are hidden and only bank card is offered:
                                            // BankCard() shows the card panel and switches the
                                            // type and the confirm listener to it.
                                            if (rank >= 3) {

                                                relat_wx.setVisibility(View.GONE);
                                                relat_zfb.setVisibility(View.GONE);
                                                relat_xzfs.setVisibility(View.GONE);
                                                relat_yhk.setVisibility(View.GONE);

                                                BankCard();

                                            } else {

                                                // Below rank 3 all four rows and the code panel are
                                                // shown; no method is preselected, so the default
                                                // confirm listener from btn() stays in effect.
                                                relat_wx.setVisibility(View.VISIBLE);
                                                relat_zfb.setVisibility(View.VISIBLE);
                                                relat_xzfs.setVisibility(View.VISIBLE);
                                                relat_yhk.setVisibility(View.VISIBLE);

                                                linner_dkxx.setVisibility(View.VISIBLE);

                                            }


                                        } else {
                                            IOSToast.showWarn(Activity_xj_tx.this, msg);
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

    /*得到提现比例*/
    private void customerDemandParameter(final int rank) {

        // The request carries a single empty key with an empty value as its only parameter.
        HashMap<String, Object> params = new HashMap<>();
        params.put("", "");
        OkHttpUtils.sendRequest(" https://api.example/api.php/Public/customerDemandParameter", params
                , new OkHttpUtils.MyCallBack() {

                    @Override
                    public void onFailure(IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                IOSToast.showFail(Activity_xj_tx.this, "网络加载失败");

                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        LogUtil.e("AAA", "个人中心====" + response);
                        if (Activity_xj_tx.this != null && !Activity_xj_tx.this.isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        String msg = jsonObject.getString("msg");
                                        String code = jsonObject.getString("code");
                                        // Any code other than 1 shows msg and leaves Bili
                                        // unchanged.
                                        if (code.equals("1")) {

                                            Gson gson = new Gson();
                                            BiliBean biliBean = gson.fromJson(response, BiliBean.class);

                                            // rank picks the matching index of
                                            // withdrawal_service_charge, converted with
                                            // Double.valueOf; for rank 2 the third entry is read,
                                            // so an entry of 0.05 gives Bili 0.05. A rank outside
                                            // 0 to 4 leaves Bili as it was.
                                            if (rank == 0) {
                                                Bili = Double.valueOf(biliBean.getData().getWithdrawal_service_charge().get(0));

                                            }else if (rank == 1) {
                                                Bili = Double.valueOf(biliBean.getData().getWithdrawal_service_charge().get(1));

                                            }else if (rank == 2) {
                                                Bili = Double.valueOf(biliBean.getData().getWithdrawal_service_charge().get(2));

                                            }else if (rank == 3) {
                                                Bili = Double.valueOf(biliBean.getData().getWithdrawal_service_charge().get(3));

                                            }else if (rank == 4) {
                                                Bili = Double.valueOf(biliBean.getData().getWithdrawal_service_charge().get(4));

                                            }

                                        } else {
                                            IOSToast.showWarn(Activity_xj_tx.this, msg);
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only successful returns are handled; a cancelled picker changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // TAKE_PHOTO results are the WeChat code image.
                case TAKE_PHOTO:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        // Uses the compressed copy's path; if it is empty or unreadable,
                        // imageToBase64 returns null and Wechar() shows the read-failure toast
                        // instead of uploading.
                        Wechar(imageToBase64(selectList.get(0).getCompressPath()));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                case 188:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        // Request code 188 is the Alipay image, uploaded by Zfb().
                        Zfb(imageToBase64(selectList.get(0).getCompressPath()));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // super is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Normalizes the amount as it is typed. Each setText here fires the watcher again with the
     * corrected text, so the rules run once more on the new value.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //删除“.”后面超过2位后的数据
        if (s.toString().contains(".")) {
            // Keeps at most two digits after the point: for "12.345" the point is at index 2 and
            // 6-1-2 = 3 digits follow, so the text is cut to its first 5 characters, "12.34", and
            // the cursor moves to the end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                edit_tx.setText(s);
                edit_tx.setSelection(s.length());
            }
        }
        //如果”.“在起始位置,则起始位置自动补0
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            edit_tx.setText(s);
            edit_tx.setSelection(2);
        }

        //以0开头且第二位不是“.”时只保留0
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                edit_tx.setText(s.subSequence(0, 1));
                edit_tx.setSelection(1);
                return;
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input shows 0 as the arriving amount.
        if (edit_tx.getText().toString().equals("")) {
            tv_dzxj.setText("0");
        }else {
            LogUtil.e("AAA", "Bili===========" + Bili);
            // The field's current text is parsed here rather than the Editable passed in.
            double jine = Double.valueOf(edit_tx.getText().toString());
            // Rounding jine*100 removes float error: 0.29*100 is 28.999999999999996 and becomes
            // 29.00. The fee then works out to amount × Bili. For 100 with Bili 0.05, cents is
            // 10000.00 and fee is 10000 × 0.05 / 100 = 5, so 95 is shown as arriving.
            double cents = new BigDecimal(jine * 100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            double fee = cents * Bili / 100;
            double dzxj = jine - fee;

            // The arriving amount is rounded half up to two places for display.
            tv_dzxj.setText(""+formatDouble2(dzxj));

            // An amount above the balance is replaced by the balance string; that setText reruns
            // the watcher, which recomputes the arriving amount for the capped value.
            if (jine > Double.valueOf(All)) {
                edit_tx.setText(All);
            }
        }
    }

    /**
     * new BigDecimal(double) takes the exact binary value, so 2.675 gives 2.67, not 2.68.
     */
    private double formatDouble2(double s){
        BigDecimal bd = new BigDecimal(s);
        // Half-up rounding to two places on that exact value; used only for the arriving-amount
        // display.
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }


    /*图片转成base64字符串
     * 图片路径
     */
    public static String imageToBase64(String path) {
        // A null or empty path gives null, which both upload methods turn into the read-failure
        // toast.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // result stays null if opening, reading or encoding throws; the exception is only printed.
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //读入数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded; a failure to close is printed
            // and does not change the result.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Base64.DEFAULT breaks the output into lines with newlines, and the callers send the text
        // with those breaks.
        return result;
    }
}
