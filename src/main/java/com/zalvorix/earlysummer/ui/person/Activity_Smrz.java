/*
 * Lets the user enter a name and an ID number, attach three images, submit them for identity
 * verification and see the server's review state. onCreate reads token and uid from the
 * "isloading" preferences, wires the views, then calls All(), which fetches any saved record and
 * fills the fields, images and button state from it. Tapping an image opens DiaLog, and the camera
 * or gallery pick comes back to onActivityResult under the slot code as request code. The picked
 * file then passes through imageToBase64 and UpImg, which stores the returned URL in data_ZM,
 * data_FM or data_YYZZ. Add() later sends those three URLs with the text inputs.
 */
package com.zalvorix.earlysummer.ui.person;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.leaf.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.SfzBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.GlideEngine;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class Activity_Smrz extends BaseActivity {
    /**
     * img_zm, img_fm and img_yyzz are the tappable image slots, while img_xj_zm and img_xj_bm are
     * only shown or hidden by All() according to the review status.
     */
    private ImageView img_yyzz,img_xj_bm,img_xj_zm,img_zm,img_fm;
    private EditText edit_sfm,edit_name;
    private TextView tv_tj;
    private Toolbar toolbar;
    private RelativeLayout relat_back;
    /**
     * Replaced by onActivityResult on every pick, and only its first item is read.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Each code is both the picker's request code and the slot selector passed to UpImg: ONEPIC is
     * the id_photo_positive slot (img_zm, data_ZM), TOWPIC the id_photo_opposite slot (img_fm,
     * data_FM) and THERE the business_license slot (img_yyzz, data_YYZZ).
     */
    private static final int ONEPIC = 0x0001;
    private static final int TOWPIC = 0x0002;
    private static final int THERE = 0x0003;
    private LocalBroadcastManager localBroadcastManager;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate with "" as the default and sent with every request made by All and
     * Add, so missing values go out as empty strings.
     */
    private String token,uid;
    /**
     * Image URLs per slot, starting empty. They are filled either by UpImg after an upload or by
     * All() from the saved record, and Add() sends whatever they hold at that moment.
     */
    private String data_ZM="",data_FM="",data_YYZZ="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activvity_smrz);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // findId must run before btn because the listeners attach to the found views, and All runs
        // last because its callback writes into those same views.
        findId();
        btn();
        All();
    }

    private void findId() {
        img_yyzz = findViewById(R.id.img_yyzz);
        img_xj_bm = findViewById(R.id.img_xj_bm);
        img_xj_zm = findViewById(R.id.img_xj_zm);
        edit_sfm = findViewById(R.id.edit_sfm);
        edit_name = findViewById(R.id.edit_name);
        tv_tj = findViewById(R.id.tv_tj);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(Activity_Smrz.this, toolbar);
        relat_back = findViewById(R.id.relat_back);
        img_zm = findViewById(R.id.img_zm);
        img_fm = findViewById(R.id.img_fm);
    }

    /**
     * The three image slots share one picker dialog and differ only in the code passed in, which
     * later tells onActivityResult and UpImg which slot to fill.
     */
    private void btn() {
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add();
            }
        });
        img_zm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLog(ONEPIC);
            }
        });
        img_fm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLog(TOWPIC);
            }
        });
        img_yyzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiaLog(THERE);
            }
        });
    }

    /**
     * Shows a bottom popup with camera, gallery and cancel choices and dims the window to half
     * opacity while it is open. Type is handed to the picker as the request code, so the result
     * returns to onActivityResult under the same code.
     */
    private void DiaLog(int Type) {
        View popView = LayoutInflater.from(Activity_Smrz.this).inflate(R.layout.layout_popupwindow, null);
        TextView btn_camera = popView.findViewById(R.id.btn_camera);
        TextView btn_photo = popView.findViewById(R.id.btn_photo);
        TextView btnCancel = popView.findViewById(R.id.btn_cancel);
        PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.transparent));
        // With a background drawable set, a touch outside closes the popup, which fires the
        // dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        // This is a separately inflated copy of the screen layout, used only as the anchor for
        // showAtLocation.
        View rootview = LayoutInflater.from(Activity_Smrz.this).inflate(R.layout.activvity_smrz, null);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        // The dismiss listener captures this same params object, so setting alpha back to 1 there
        // undoes the 0.5 dim applied here.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
        popupWindow.setOnDismissListener(() -> {
                params.alpha = 1f;
            getWindow().setAttributes(params);
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Camera capture limited to exactly one image with compression on;
                // onActivityResult reads getCompressPath, which depends on compression being
                // enabled.
                PictureSelector.create(Activity_Smrz.this)
                        .openCamera(PictureMimeType.ofImage())
                        .minSelectNum(1)// 最少图片选择数 int
                        .maxSelectNum(1)
                        .compress(true)// 是否压缩 true or false
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(Type);
                // Dismissing fires the dismiss listener, so the window's opacity is restored while
                // the picker opens.
                popupWindow.dismiss();
            }
        });

        btn_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same settings as the camera branch but picking from the gallery, with the result
                // returning under the same Type.
                PictureSelector.create(Activity_Smrz.this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)// 最少图片选择数 int
                        .maxSelectNum(1)// 最大图片选择数
                        .compress(true)// 是否压缩 true or false
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(Type);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Submits the name, ID number and the three uploaded image URLs. Empty fields are sent as they
     * are, since nothing here checks them. On code "1" the screen reloads its status through All()
     * and sends the local "XGZl" broadcast with Xg=yes for any listening screen.
     */
    private void Add() {
        // The loading dialog ignores outside touches and is closed by the callbacks below.
        ZLoadingDialog dialog=new ZLoadingDialog(Activity_Smrz.this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)
                .setLoadingColor(0xffffffff)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(0xffffffff)
                .setDialogBackgroundColor(Color.parseColor("#CC000000"))
                .show();
        HashMap<String,Object> map=new HashMap<>();
        map.put("token",token);
        map.put("uid",uid);
        map.put("name",edit_name.getText().toString());
        map.put("id_number",edit_sfm.getText().toString());
        map.put("id_photo_positive",data_ZM);
        map.put("id_photo_opposite",data_FM);
        map.put("business_license",data_YYZZ);
        // 日志中不输出token
        HashMap<String,Object> logMap=new HashMap<>(map);
        logMap.remove("token");
        Log.e("AAA", "StartTime: "+logMap );
        // Each callback hops to runOnUiThread before touching the dialog or views, and skips that
        // work once the activity is finishing.
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/addAuthenticationInfo", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (Activity_Smrz.this != null && !Activity_Smrz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A failed request only closes the dialog and gives the user no
                            // message.
                            dialog.dismiss();
                        }

                    });
                }


            }

            @Override
            public void onResponse(String response) {
                if (Activity_Smrz.this != null && !Activity_Smrz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                Log.e("AAA", "response " + response);
                                // org.json getString converts a number to text, so a numeric 1 and
                                // the string "1" both match here.
                                String code = jsonObject1.getString("code");
                                if (code.equals("1")) {
                                    // Re-fetching applies the new status to the screen; for
                                    // example, a status of 1 disables the submit button and locks
                                    // the two ID image slots.
                                    All();
                                    Intent intent = new Intent("XGZl");
                                    intent.putExtra("Xg", "yes");
                                    LocalBroadcastManager.getInstance(Activity_Smrz.this).sendBroadcast(intent);
                                } else {
                                    // A missing "msg" makes getString throw, and the exception is
                                    // caught below without any toast.
                                    ToastUtils.showToast(Activity_Smrz.this, jsonObject1.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Placed after the try/catch, so the dialog also closes when the
                            // response cannot be parsed.
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the saved verification record and applies its values and status to the screen. A
     * failed request, a code other than "1" or an empty data array leaves the views untouched,
     * apart from a toast for a non-"1" code.
     */
    private void All() {
        HashMap<String,Object> map=new HashMap<>();
        map.put("token",token);
        map.put("uid",uid);
        LogUtil.e("AAA","uid=="+uid);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/authenticationInfo", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                if (Activity_Smrz.this != null && !Activity_Smrz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                        }

                    });
                }
            }

            @Override
            public void onResponse(String response) {
                if (Activity_Smrz.this != null && !Activity_Smrz.this.isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject1 = new JSONObject(response);
                                Log.e("AAA","response "+response);
                                String code=jsonObject1.getString("code");
                                if(code.equals("1")){
                                    // getString returns the JSON text of the data value, so an
                                    // empty array reads as "[]" and skips parsing. Any other value
                                    // is parsed into SfzBean from the whole response, not from
                                    // this substring.
                                    String data_all=jsonObject1.getString("data");
                                    if(!data_all.equals("[]")) {
                                        //data_all不为空，解析数据
                                        SfzBean bean = new Gson().fromJson(response, SfzBean.class);
                                        // Keeping the saved URLs means a later Add() resubmits the
                                        // existing images unless a new upload replaces a slot.
                                        data_ZM = bean.getData().getId_photo_positive_url();
                                        data_FM = bean.getData().getId_photo_opposite_url();
                                        data_YYZZ = bean.getData().getBusiness_license_url();
                                        // All three loads share one placeholder and error image,
                                        // so an empty or broken URL shows zhanweitu.
                                        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.zhanweitu).error(R.mipmap.zhanweitu);
                                        Glide.with(Activity_Smrz.this).load(bean.getData().getId_photo_positive_url()).apply(requestOptions).into(img_zm);
                                        Glide.with(Activity_Smrz.this).load(bean.getData().getId_photo_opposite_url()).apply(requestOptions).into(img_fm);
                                        Glide.with(Activity_Smrz.this).load(bean.getData().getBusiness_license_url()).apply(requestOptions).into(img_yyzz);
//显示姓名和证件号码
                                        edit_name.setText(bean.getData().getName());
                                        edit_sfm.setText(bean.getData().getId_number());
//显示按钮状态,0待审核，1审核中，2审核通过，3审核失败
                                        if (bean.getData().getStatus() == 1) {
                                            tv_tj.setVisibility(View.VISIBLE);
                                            tv_tj.setText("审核中");
                                            tv_tj.setEnabled(false);
                                            img_xj_zm.setVisibility(View.GONE);
                                            img_xj_bm.setVisibility(View.GONE);
                                            img_zm.setEnabled(false);
                                            img_fm.setEnabled(false);
                                        } else if (bean.getData().getStatus() == 2) {
                                            // Approved: the submit button is hidden and both ID
                                            // image slots are locked.
                                            tv_tj.setEnabled(true);
                                            tv_tj.setVisibility(View.GONE);
                                            img_xj_zm.setVisibility(View.GONE);
                                            img_xj_bm.setVisibility(View.GONE);
                                            img_zm.setEnabled(false);
                                            img_fm.setEnabled(false);
                                        } else if (bean.getData().getStatus() == 3){
                                            // Rejected: everything is re-enabled for a new upload,
                                            // and a dialog shows the rejection cause.
                                            tv_tj.setEnabled(true);
                                            img_zm.setEnabled(true);
                                            img_fm.setEnabled(true);
                                            img_xj_zm.setVisibility(View.VISIBLE);
                                            img_xj_bm.setVisibility(View.VISIBLE);
                                            tv_tj.setVisibility(View.VISIBLE);
                                            // Reuses the dialog_tcdl layout with its cancel button
                                            // hidden, so its only action is the confirm button,
                                            // which just closes the dialog.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Smrz.this,R.style.TransparentDialog);
                                            View view2 = View.inflate(Activity_Smrz.this, R.layout.dialog_tcdl, null);
                                            builder.setView(view2);
                                            builder.setCancelable(true);
                                            RelativeLayout btn_qx = view2.findViewById(R.id.btn_qx);
                                            RelativeLayout btn_sure = view2.findViewById(R.id.btn_sure);
                                            TextView tv_sure = view2.findViewById(R.id.tv_sure);
                                            TextView tv_title = view2.findViewById(R.id.tv_title);
                                            TextView tv_cotent = view2.findViewById(R.id.tv_cotent);
                                            btn_qx.setVisibility(View.GONE);
                                            tv_title.setText("审核失败");
                                            tv_sure.setText("重新上传");
                                            tv_cotent.setVisibility(View.VISIBLE);
                                            tv_cotent.setText(bean.getData().getCause());
                                            final AlertDialog dialog = builder.create();
                                            dialog.show();
                                            btn_sure.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }else if (bean.getData().getStatus() == 0) {
                                            // Pending: the same enabled state as a rejection, but
                                            // without the dialog.
                                            img_zm.setEnabled(true);
                                            img_fm.setEnabled(true);
                                            tv_tj.setEnabled(true);
                                            tv_tj.setVisibility(View.VISIBLE);
                                            img_xj_zm.setVisibility(View.VISIBLE);
                                            img_xj_bm.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }else {
                                    // Any code other than "1" shows the server's msg and changes
                                    // nothing else.
                                    ToastUtils.showToast(Activity_Smrz.this,jsonObject1.getString("msg"));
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
     * Uploads one image and stores the returned "url_whole" in the slot chosen by Type. The
     * loading dialog is closed on failure, on success and on a parse error, because dismiss runs
     * before parsing. An image that could not be read (base64 null) is not uploaded.
     */
    private void UpImg(final String base64,int Type) {
        if (base64 == null) {
            ToastUtils.showToast(Activity_Smrz.this,"图片读取失败");
            return;
        }
        final ZLoadingDialog dialog=new ZLoadingDialog(Activity_Smrz.this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)
                .setLoadingColor(0xffffffff)
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)
                .setHintTextColor(0xffffffff)
                .setDialogBackgroundColor(Color.parseColor("#CC000000"))
                .show();
        HashMap<String, Object> params=new HashMap<>();
        // The payload is a data URI with the "data:image/png;base64," prefix, and each "+" in the
        // encoded text is replaced by "%2B" before sending.
        params.put("img","data:image/png;base64," + base64.replace("+","%2B"));
        OkHttpUtils.sendRequest(" https://api.example/api.php/Public/base64ImgUpload",params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // On a network failure the user sees a toast, the dialog closes and no slot
                // changes.
                Activity_Smrz.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Activity_Smrz.this,"网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });

            }

            @Override
            public void onResponse(String response) {
                Activity_Smrz.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        LogUtil.e("AAA", "图片---" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            // The value is discarded, but getString still throws if "msg" is
                            // absent, which skips the slot update below.
                            jsonObject.getString("msg");
                            if (code.equals("1")) {
                                //上传图片成功
                                String data = jsonObject.getString("data");
                                JSONObject jsonObjectData = new JSONObject(data);
                                // An unrecognised Type still uploads the image but stores and
                                // shows nothing.
                                if (Type==ONEPIC) {
                                    data_ZM =jsonObjectData.getString("url_whole");
                                    Glide.with(Activity_Smrz.this).load(data_ZM).into(img_zm);
                                } else if (Type==TOWPIC) {
                                    data_FM =jsonObjectData.getString("url_whole");
                                    Glide.with(Activity_Smrz.this).load(data_FM).into(img_fm);
                                }else if (Type==THERE) {
                                    data_YYZZ=jsonObjectData.getString("url_whole");
                                    Glide.with(Activity_Smrz.this).load(data_YYZZ).into(img_yyzz);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled picks return a result code other than RESULT_OK and are ignored. Request codes
        // other than the three slot codes fall through to the super call.
        if (resultCode == RESULT_OK) {
            // onResult Callback
            switch (requestCode) {
                case ONEPIC:
                    // 图片选择
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        LocalMedia first = selectList.get(0);
                        Log.e("AAA", "first.getCompressPath()" + first.getCompressPath());
                        UpImg(imageToBase64(first.getCompressPath()),ONEPIC);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same flow as ONEPIC, filling the id_photo_opposite slot.
                case TOWPIC:
                    // 图片选择
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        LocalMedia first = selectList.get(0);
                        Log.e("AAA", "first.getCompressPath()" + first.getCompressPath());
                        UpImg(imageToBase64(first.getCompressPath()),TOWPIC);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same flow again, filling the business_license slot.
                case THERE:
                    // 图片选择
                    selectList = PictureSelector.obtainMultipleResult(data);
                    try {
                        LocalMedia first = selectList.get(0);
                        Log.e("AAA", "first.getCompressPath()" + first.getCompressPath());
                        UpImg(imageToBase64(first.getCompressPath()),THERE);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Called for every result after the slot handling, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Reads the whole file into one byte array sized by available() and encodes it with
     * Base64.DEFAULT, which adds line breaks to the output. Returns null for an empty path or when
     * opening, reading or encoding throws.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Starts as null so the finally block closes the stream only if it was opened.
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
            // Closing sits in finally so the stream is released whether or not the read succeeded.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Still null when an exception was caught, which UpImg treats as an unreadable image.
        return result;
    }
}
