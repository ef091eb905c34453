/*
 * Shows and edits the user's profile: nickname, avatar, birthday, and a bank card that can be
 * entered only once. The screen is prefilled from a UserBean passed in the launching Intent under
 * "User". onCreate reads token and uid from prefs, then findId fills the views and bnt attaches
 * the click handlers. A new avatar goes through a bottom popup, PictureSelector with request code
 * 188, onActivityResult, Base64 encoding and an upload; the URL the server returns replaces the
 * data field. Saving asks for confirmation, then posts data, the nickname, the birthday text and
 * the pipe-joined bank_info string; on code "1" it sends a local "XGZl" broadcast and finishes.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.leaf.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.UserBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.GlideEngine;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.ToastUtils;
import com.zalvorix.earlysummer.uitls.datepicker.CustomDatePicker;
import com.zalvorix.earlysummer.uitls.datepicker.DateFormatUtils;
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
 * Registers itself as the TextWatcher of the four bank card fields, so afterTextChanged keeps
 * bank_info in step with whatever they hold.
 */
public class Person_Grxx extends BaseActivity implements TextWatcher {
    // 标题
    private TextView tv_title;
    // 返回
    private RelativeLayout relat_back;
    // 生日
    private RelativeLayout relat_birsday;
    // 时间选择器
    private CustomDatePicker mDatePicker;
    // 用来显示时间
    private TextView tv_time;
    // 工具栏
    private Toolbar toolbar;
    // 头像
    private RelativeLayout relat_tx;
    // 选择的图片
    private List<LocalMedia> selectList = new ArrayList<>();
    // 头像图片
    private ImageView img_tx;
    // token,uid
    private String token, uid;
    // sp
    private SharedPreferences sharedPreferences;
    // 昵称
    private EditText edit_nicheng;
    // 保存
    private TextView tv_bc;
    // 用户信息
    private UserBean User;
    // 银行卡信息布局
    private LinearLayout linner_add_card;
    // 添加银行卡
    private RelativeLayout relat_add_card;
    // vip等级
    private ImageView img_vip;
    // 邀请码
    private TextView tv_yqm;
    // 银行卡名称
    private EditText edit_card_name;
    // 银行卡号
    private EditText edit_card_number;
    // 存款人
    private EditText edit_card_ckr;
    // 开户行
    private EditText edit_card_khh;
    // 银行卡标题
    private TextView tv_tjyhk;
    // 是否显示添加银行卡
    private RelativeLayout relat_add_yhk;

    //返回图片链接
    private String data;
    //银行卡信息
    private String bank_info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findId runs, because findId looks up every view in it.
        setContentView(R.layout.perosn_grxx);
        // A missing token or uid becomes "" and is sent as "".
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        // 取值
        User = (UserBean) getIntent().getExtras().getSerializable("User");
        // 找id
        findId();
        // bnt must come after findId, because it calls setOnClickListener on fields that findId
        // assigns; run earlier, those fields would still be null.
        bnt();
    }

    /**
     * Binds the views and fills them from User. It dereferences getData() and getBank_info() with
     * no null checks, so the extra must carry both.
     */
    private void findId() {
        // 银行卡标题
        tv_tjyhk = findViewById(R.id.tv_tjyhk);
        // 邀请码
        tv_yqm = findViewById(R.id.tv_yqm);
        // vip
        img_vip = findViewById(R.id.img_vip);
        // 保存
        tv_bc = findViewById(R.id.tv_bc);
        // 昵称
        edit_nicheng = findViewById(R.id.edit_nicheng);
        // 开户行
        edit_card_khh = findViewById(R.id.edit_card_khh);
        // 存款人
        edit_card_ckr = findViewById(R.id.edit_card_ckr);
        // 银行卡号
        edit_card_number = findViewById(R.id.edit_card_number);
        // 银行卡名称
        edit_card_name = findViewById(R.id.edit_card_name);
        // 是否显示添加银行卡
        relat_add_yhk = findViewById(R.id.relat_add_yhk);
        // 监听输入
        edit_card_name.addTextChangedListener(this);
        // All four card fields share this activity as their watcher, so an edit to any one of them
        // rebuilds the whole bank_info string.
        edit_card_number.addTextChangedListener(this);
        edit_card_ckr.addTextChangedListener(this);
        edit_card_khh.addTextChangedListener(this);
        // 头像
        relat_tx = findViewById(R.id.relat_tx);
        // 银行卡信息布局
        linner_add_card = findViewById(R.id.linner_add_card);
        // 添加银行卡
        relat_add_card = findViewById(R.id.relat_add_card);
        // 头像图片
        img_tx = findViewById(R.id.img_tx);
        // 用来显示时间
        tv_time = findViewById(R.id.tv_time);
        // 生日
        relat_birsday = findViewById(R.id.relat_birsday);
        // 标题
        tv_title = findViewById(R.id.tv_title);
        // 返回
        relat_back = findViewById(R.id.relat_back);
        // 标题
        tv_title.setText("个人信息");
        // 工具栏
        toolbar = findViewById(R.id.toolbar);
        // Colours the status bar to match the toolbar; it needs the toolbar found just above.
        StatusBarUtil.setGradientColor(this, toolbar);
        // 初始化时间选择器
        initDatePicker();
        // 设置值
        edit_nicheng.setText(User.getData().getNickname());
        //设置头像
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.person_tx)
                .error(R.mipmap.person_tx)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()));
        // Loads the current avatar circle-cropped; the placeholder shows while loading and also
        // replaces a failed load.
        Glide.with(this).load(User.getData().getPic()).apply(options).into(img_tx);
        //设置头像
        data = User.getData().getPic();
        // Overwrites the "请选择日期" text that initDatePicker set a moment earlier with the stored
        // birthday.
        tv_time.setText(User.getData().getBirthday_time());
        // Ranks 0 to 4 each pick their own badge; any other rank falls back to the same image as
        // rank 0.
        if (User.getData().getRank() == 0) {
            img_vip.setImageResource(R.mipmap.zwdl);
        } else if (User.getData().getRank() == 1) {
            img_vip.setImageResource(R.mipmap.by);
        } else if (User.getData().getRank() == 2) {
            img_vip.setImageResource(R.mipmap.hj);
        } else if (User.getData().getRank() == 3) {
            img_vip.setImageResource(R.mipmap.zs);
        } else if (User.getData().getRank() == 4) {
            img_vip.setImageResource(R.mipmap.xy);
        } else {
            img_vip.setImageResource(R.mipmap.zwdl);
        }
        // Joining with an empty string turns the getter result into text whatever its type.
        tv_yqm.setText(""+User.getData().getInvitation_code());
        // An empty bank name means no card is stored yet, so the card form stays hidden until
        // dialogs reveals it. Otherwise the stored card is shown read-only.
        if (User.getData().getBank_info().getBank_name().equals("")) {
            linner_add_card.setVisibility(View.GONE);
            tv_tjyhk.setText("添加银行卡");
        } else {
            linner_add_card.setVisibility(View.VISIBLE);
            // Hiding the add row removes the only way to reach dialogs, so a stored card cannot be
            // re-entered here.
            relat_add_card.setVisibility(View.GONE);
            tv_tjyhk.setText("银行卡信息");
            // The watchers are already attached, so each setText here fires afterTextChanged.
            // bank_info therefore ends up holding the stored card joined with '|' and is resent on
            // save even though the fields are disabled.
            edit_card_name.setText(User.getData().getBank_info().getBank_name());
            edit_card_number.setText(""+User.getData().getBank_info().getBank_number());
            edit_card_ckr.setText(User.getData().getBank_info().getBank_account());
            edit_card_khh.setText(User.getData().getBank_info().getBank_address());
            // Disabled fields take no typing, so after this point bank_info changes only through
            // the setText calls above.
            edit_card_name.setEnabled(false);
            edit_card_number.setEnabled(false);
            edit_card_ckr.setEnabled(false);
            edit_card_khh.setEnabled(false);
        }
    }

    private void bnt() {
        // 返回
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 生日
        relat_birsday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker preselected on whatever text tv_time currently shows.
                mDatePicker.show(tv_time.getText().toString());
            }
        });
        // 添加银行卡
        relat_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs();
            }
        });
        //打开图片选择
        relat_tx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog();
            }
        });
        // 保存
        tv_bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation reuses the dialog_tcdl layout that dialogs also uses; only the
                // title text differs.
                AlertDialog.Builder builder = new AlertDialog.Builder(Person_Grxx.this, R.style.TransparentDialog);  //先得到构造器
                View view = View.inflate(Person_Grxx.this, R.layout.dialog_tcdl, null);
                builder.setView(view);
                builder.setCancelable(true);
                RelativeLayout btn_qx, btn_sure;
                TextView tv_title;
                btn_qx = view.findViewById(R.id.btn_qx);
                btn_sure = view.findViewById(R.id.btn_sure);
                tv_title = view.findViewById(R.id.tv_title);
                tv_title.setText("确定保存？");
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                btn_qx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Add runs only when the birthday text differs from this exact prompt
                        // string; otherwise a warning shows and nothing is sent.
                        if (tv_time.getText().toString().equals("选择您的生日")) {
                            IOSToast.showWarn(Person_Grxx.this, "请选择您的生日");
                        } else {
                            // The dialog is already dismissed here, so a failed request leaves the
                            // screen as it was.
                            Add();
                        }
                    }
                });
            }
        });
    }

    private void initDatePicker() {
        // The selectable range runs from this parsed start date up to the moment the picker is
        // built, so a birthday later than opening time cannot be picked.
        long beginTimestamp = DateFormatUtils.str2Long("1970-9-9", false);
        long endTimestamp = System.currentTimeMillis();
        // Placeholder text only; findId overwrites it with the stored birthday right after this
        // method returns.
        tv_time.setText("请选择日期");


        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Writes the picked date back as date-only text, and that text is what Add later
                // sends as birthday_time.
                tv_time.setText(DateFormatUtils.long2Str(timestamp, false));
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不显示动画
        mDatePicker.setCanShowAnim(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 188 is the request code that both the camera and gallery
        // pickers in dialog() use. Only the first item is read because both pickers allow exactly
        // one image.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // Replaces selectList with the new result rather than adding to it.
            selectList = PictureSelector.obtainMultipleResult(data);
            try {
                // 图片选择结果回调
                // Uses the compressed copy, which exists because both pickers ask for compression.
                String base64 = imageToBase64(selectList.get(0).getCompressPath());
                // UpImg checks for null itself, so a missing compress path or a read failure ends
                // in a toast rather than a request.
                UpImg(base64);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

        }
        // Passed on to the superclass for every request code, including 188.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 上传图片
    private void UpImg(String base64) {
        // An image that could not be read (base64 null) is not uploaded.
        if (base64 == null) {
            ToastUtils.showToast(Person_Grxx.this, "图片读取失败");
            return;
        }
        // The loading dialog cannot be closed by touching outside it; only the network callbacks
        // below dismiss it.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.CIRCLE)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        HashMap<String, String> params = new HashMap<>();
        // The Base64 text gets a png data-URI prefix whatever the picked format, and each '+' is
        // replaced by the literal "%2B"; for example "ab+c" is sent as "ab%2Bc".
        String img = "data:image/png;base64," + base64.replace("+", "%2B");
        params.put("img", img);
        // 创建Okhttp
        OkHttpUtils.sendRequest(" https://backend.example/api.php/Public/base64ImgUpload", params, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                // View work is posted with runOnUiThread so it runs on the main thread whichever
                // thread calls back.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Person_Grxx.this, "网络加载失败,请检查网络");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing first closes the loading dialog on every outcome. Any code
                        // other than "1", or a JSON error, leaves the old avatar and data
                        // untouched without a message.
                        dialog.dismiss();
                        LogUtil.e("AAA", "图片---" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (code.equals("1")) {
                                // getString on an object value returns its JSON text, which is
                                // parsed again to reach url_whole.
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data);

                                RequestOptions options = new RequestOptions()
                                        .placeholder(R.mipmap.person_tx)
                                        .error(R.mipmap.person_tx)
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()));
                                Glide.with(Person_Grxx.this).load(jsonObject1.getString("url_whole")).apply(options).into(img_tx);
                                //返回到的图片地址
                                Person_Grxx.this.data = jsonObject1.getString("url_whole");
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
     * function:选择头像
     */
    private void dialog() {
        // Builds the avatar source chooser as a full-width popup pinned to the bottom, and dims
        // the window behind it while it is open.
        LayoutInflater inflater = LayoutInflater.from(Person_Grxx.this);
        View root = inflater.inflate(R.layout.layout_popupwindow, null);
        TextView btn_camera = root.findViewById(R.id.btn_camera);
        TextView btn_photo = root.findViewById(R.id.btn_photo);
        TextView btn_cancel = root.findViewById(R.id.btn_cancel);

        /*
         * 第二个参数width，第三个参数height，为了适应不同屏幕的分辨率，
		 * 这里的取值使用LayoutParams.MATCH_PARENT和LayoutParams.WRAP_CONTENT，
		 * 这里如果替换成手机的像素值，在不同的手机上会出现变大，无法对齐等问题
		 */
        final PopupWindow popupWindow = new PopupWindow(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that the outside-touch setting below can close the
        // popup.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        View rootView = LayoutInflater.from(Person_Grxx.this).inflate(R.layout.perosn_grxx, null);
        //点击外部消失
        popupWindow.setOutsideTouchable(true);

        //设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏离量
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        //这里的alpha取值在0.0f-1.0f之间！
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // lp is the window's own attributes object; the dismiss listener sets alpha on the same
        // object back to 1.
        lp.alpha = 0.5f;//这句就是设置窗口里面内容的透明度的，0.0全透明，1.0不透明
        getWindow().setAttributes(lp);

        //为了避免popupWindow消失后背景的颜色不能原来那样，一定要给它还原
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every way the popup closes: the three buttons and outside touches.
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });


        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera capture, limited to exactly one compressed image. The result comes back
                // to onActivityResult under code 188.
                PictureSelector.create(Person_Grxx.this)
                        .openCamera(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .maxSelectNum(1)
                        .compress(true)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
                // Dismissing after launching also triggers the listener that undims the window.
                popupWindow.dismiss();
            }
        });

        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gallery pick with the same one-image, compressed, code-188 settings as the
                // camera branch, so onActivityResult handles both alike.
                PictureSelector.create(Person_Grxx.this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .maxSelectNum(1)
                        .compress(true)
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
                popupWindow.dismiss();
            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    // 提交
    private void Add() {
        // Sends the whole profile in one request; every value is read at call time, not when the
        // form was filled.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        // data holds the URL from the passed-in user unless an upload succeeded since then.
        params.put("pic", data);
        params.put("nickname", edit_nicheng.getText().toString());
        // The displayed text is sent as it stands, in whatever format DateFormatUtils or the
        // stored birthday produced.
        params.put("birthday_time", tv_time.getText().toString());
        // bank_info is "" only while no card field has been set or edited. Otherwise it is
        // name|number|holder|branch, for example "A|1|B|C".
        params.put("bank_info", bank_info);
        // 日志中不输出token
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params===" + logParams);
        // 创建Okhttp
        OkHttpUtils.sendRequest(" https://backend.example/api.php/User/modify", params, new OkHttpUtils.MyCallBack() {

            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Person_Grxx.this, "网络加载失败");
                    }
                });

            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Skips the UI update when the screen is already closing, such as after the user
                // went back during the request.
                if (Person_Grxx.this == null || isFinishing()) {
                    //activity对象不存在了
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // Code "1" is success: toast the message, tell listeners to refresh
                            // and close. Codes "2" and "3" go to App.Loging_Fail with the message;
                            // any other code only shows a warning.
                            if (jsonObject.getString("code").equals("1")) {
                                ToastUtils.showToast(Person_Grxx.this, msg);
                                //发送广播,通知刷新数据,然后关闭当前界面
                                Intent intent = new Intent("XGZl");
                                intent.putExtra("Xg", "yes");
                                // Sent through LocalBroadcastManager, so only receivers registered
                                // in this app for action "XGZl" get it, with extra Xg set to
                                // "yes".
                                LocalBroadcastManager.getInstance(Person_Grxx.this).sendBroadcast(intent);
                                finish();
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(msg, Person_Grxx.this);
                            } else {
                                IOSToast.showWarn(Person_Grxx.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });


    }

    // 提示添加银行卡dialog
    private void dialogs() {
        // Warns that a card can be added only once. Confirming reveals the card form and hides the
        // add row; cancelling changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(Person_Grxx.this, R.style.TransparentDialog);  //先得到构造器
        View view = View.inflate(Person_Grxx.this, R.layout.dialog_tcdl, null);
        builder.setView(view);
        builder.setCancelable(true);
        RelativeLayout btn_qx, btn_sure;
        TextView tv_title;
        btn_qx = view.findViewById(R.id.btn_qx);
        btn_sure = view.findViewById(R.id.btn_sure);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("银行卡只能添加一次，不可修改！");
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                linner_add_card.setVisibility(View.VISIBLE);
                relat_add_yhk.setVisibility(View.GONE);
                // Snapshots the fields in the same order afterTextChanged uses. With all four
                // still empty this gives "|||", which Add would send unless the user types into
                // them first.
                bank_info = edit_card_name.getText().toString() + "|" + edit_card_number.getText().toString() + "|" + edit_card_ckr.getText().toString() + "|" + edit_card_khh.getText().toString();
            }
        });
    }

    // 把图片转换成字符串
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字符流大小的数组。
            data = new byte[is.available()];
            //读取到数组
            is.read(data);
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both the success and the failure path.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Left empty; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty, for the same reason as beforeTextChanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Fires for any of the four watched fields, including the setText calls in findId. It ignores
     * s and rereads all four fields, so the order stays name, number, holder, branch.
     */
    @Override
    public void afterTextChanged(Editable s) {
        //输入变化时更新银行卡信息
        bank_info = edit_card_name.getText().toString() + "|" + edit_card_number.getText().toString() + "|" + edit_card_ckr.getText().toString() + "|" + edit_card_khh.getText().toString();
    }
}
