/*
 * Shows the invitation screen: a grid of member tiers, the invitation code, a QR code image and a
 * share button. onCreate reads token and uid from the "isloading" preferences and the "Rank"
 * extra, wires the views, then calls extension. That method posts to the extension endpoint and,
 * on the UI thread, rebuilds the grid, fills in the code and QR image, starts a background
 * download of the share picture into the bitmap field, and binds the share button. Tapping a grid
 * item calls extension again with that item's rank and position. The share button opens a bottom
 * popup whose two entries send the URL, the title and, once downloaded, the bitmap through JShare
 * to the Wechat and WechatMoments platforms.
 */
package com.zalvorix.earlysummer.ui.person;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.FxAdapter;
import com.zalvorix.earlysummer.bean.KthyBean;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_fenxiang extends BaseActivity {
    private Toolbar toolbar;
    private ImageView img_ewm;
    private String token, uid;
    private SharedPreferences sharedPreferences;
    /**
     * Tier passed in by the starting Intent; it is sent only with the first request, and later
     * requests take the rank of the tapped grid item.
     */
    private int Rank;
    private RecyclerView recy_all;
    private FxAdapter fxAdapter;
    /**
     * Backing rows for the grid. The same instance is handed to FxAdapter, so extension clears and
     * refills it in place rather than reassigning it.
     */
    private List<KthyBean.DataBean> Data = new ArrayList<>();
    private TextView tv_fenxiang, tv_yqm;
    private RelativeLayout relat_back;
    /**
     * Written by the download thread in returnBitMap and read by the share handlers at click time.
     * It stays null until a download succeeds, and while null the shares go out without image
     * data.
     */
    private Bitmap bitmap;
    /**
     * Last is_show value from the server; 1 adds a fifth tier to the grid.
     */
    private int is_show = 0;
    /** Counts the tier requests. Only the reply to the latest one rebuilds the grid. */
    private int tierRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenxiang);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // The starting Intent must carry extras, or getExtras() returns null and this line throws;
        // a missing "Rank" key reads as 0.
        Rank = getIntent().getExtras().getInt("Rank");
        uid = sharedPreferences.getString("uid", "");
        findId();
        btn();
        // The first load always selects grid position 0.
        extension(Rank,0);
    }

    private void findId() {
        tv_yqm = findViewById(R.id.tv_yqm);
        img_ewm = findViewById(R.id.img_ewm);
        toolbar = findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        tv_fenxiang = findViewById(R.id.tv_fenxiang);
        relat_back = findViewById(R.id.relat_back);

        recy_all = findViewById(R.id.recy_all);
        fxAdapter = new FxAdapter(this, Data);
        // Five columns, so the four or five tiers all fit in a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        recy_all.setLayoutManager(gridLayoutManager);
        recy_all.setAdapter(fxAdapter);
        // Nested scrolling is turned off so the grid does not scroll on its own inside the page.
        recy_all.setNestedScrollingEnabled(false);
        fxAdapter.setCallBackListener(new FxAdapter.CallBackListener() {
            @Override
            public void OnitemListener(int position, int rank, String name) {
                // Nothing changes locally on tap; the tapped position becomes the selected index
                // only when the reply to this request arrives.
                extension(rank,position);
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
    }

    /**
     * Builds and shows the share popup for url and title. The background is dimmed while the popup
     * is open, and every way of closing it restores full opacity.
     */
    private void dialog(final String url, final String title) {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_activity_shard, null);
        RelativeLayout relat_wechat = view.findViewById(R.id.relat_wehcar);
        RelativeLayout relat_qq = view.findViewById(R.id.relat_qq);
        TextView tv_quxiao = view.findViewById(R.id.tv_quxiao);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable d = getResources().getDrawable(
                android.R.color.transparent);
        popupWindow.setBackgroundDrawable(d);
        popupWindow.setOutsideTouchable(true);
        final View parent = LayoutInflater.from(this)
                .inflate(R.layout.activity_fenxiang, null);
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // 弹窗显示时背景变暗
        final WindowManager.LayoutParams windowParams = getWindow()
                .getAttributes();
        windowParams.alpha = 0.5f;
        getWindow().setAttributes(windowParams);
        // The popup can also close through an outside touch (setOutsideTouchable), so the alpha is
        // restored here and not only by the cancel button.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowParams.alpha = 1f;
                getWindow().setAttributes(windowParams);
                popupWindow.dismiss();
            }
        });
        relat_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareParams shareParams = new ShareParams();
                shareParams.setShareType(2);
                shareParams.setText(title);
                shareParams.setUrl(url);
                LogUtil.e("AAA","bitmap"+bitmap);
                // The download may still be running or may have failed, in which case only the
                // text and URL are shared.
                if(bitmap!=null){
                    shareParams.setImageData(bitmap);
                }
                // The result callbacks only log. The popup is dismissed right after the call,
                // without waiting for any result.
                JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String,
                            Object> hashMap) {
                        Log.e("AAA", "onComplete");
                    }

                    @Override
                    public void onError(Platform platform, int i, int i1, Throwable e) {
                        Log.e("AAA", "onError" + e.toString());
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.e("AAA", "onCancel");
                    }
                });
                popupWindow.dismiss();
            }
        });
        // This entry shares to WechatMoments and, unlike the first entry, also sets a title.
        relat_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareParams shareParams2 = new ShareParams();
                shareParams2.setShareType(2);
                shareParams2.setTitle("晨光花园");
                shareParams2.setText(title);
                shareParams2.setUrl(url);
                if(bitmap!=null){
                    shareParams2.setImageData(bitmap);
                }
                JShareInterface.share(WechatMoments.Name, shareParams2, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Log.d("AAAA", "onComplete");
                    }

                    @Override
                    public void onError(Platform platform, int i, int i1, Throwable throwable) {
                        Log.d("AAAA", "onError");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.d("AAAA", "onCancel");
                    }
                });
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Scales each axis independently to 99 px, so the aspect ratio is not kept. For example, a
     * 400x200 bitmap gets factors 0.2475 and 0.495 and comes out as 99x99.
     */
    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 缩放为 99x99 的缩略图
        float newSize = 99;
        Matrix matrix = new Matrix();
        matrix.postScale(newSize / width, newSize / height);
        return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
    }

    // 在子线程下载图片并存入 bitmap，返回的是调用时的 bitmap
    public Bitmap returnBitMap(final String url) {
        // The fetch runs off the UI thread. The downloaded image only becomes visible through the
        // bitmap field, which the share handlers read when clicked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL imageUrl = null;
                try {
                    imageUrl = new URL(url);
                    LogUtil.e("AAA", "url===" + url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // A malformed URL leaves imageUrl null, and the thread ends with bitmap unchanged.
                if (imageUrl == null) {
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // Overwrites any earlier picture. decodeStream yields null for data it cannot
                    // decode, which resets bitmap to null.
                    bitmap = BitmapFactory.decodeStream(is);
                    LogUtil.e("AAA", "bitmap===" + bitmap);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return bitmap;
    }

    /**
     * Requests the invitation data for rank and rebuilds the tier grid with index postion
     * selected. Each successful response replaces the whole list, and a reply to an earlier
     * request than the latest is dropped, so quick taps leave each tier once and the last one
     * chosen.
     */
    private void extension(int rank, final int postion) {
        final int request = ++tierRequest;
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        map.put("rank", rank);
        OkHttpUtils.sendRequest(" https://api.example/api.php/User/extension", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(final IOException e) {
                Activity_fenxiang.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_fenxiang.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(final String response) {
                LogUtil.e("AAA", "个人中心====" + response);
                if (Activity_fenxiang.this != null && !Activity_fenxiang.this.isFinishing()) {
                    Activity_fenxiang.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (request != tierRequest) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // data is read with optString, so a reply that has no data field
                                // still reaches the code checks below.
                                String data = jsonObject.optString("data");
                                // code is compared as a string. "1" is success; "2" and "3" are
                                // handed to App.Loging_Fail; anything else shows msg as a warning.
                                if (jsonObject.getString("code").equals("1")) {
                                    JSONObject dataObject = new JSONObject(data);
                                    String qr_code = dataObject.getString("qr_code");
                                    final String share_pic = dataObject.getString("share_pic");
                                    String invitation_code = dataObject.getString("invitation_code");
                                    // getInt throws if is_show is missing, which sends control to
                                    // the catch and skips the whole update, including the grid.
                                    is_show = dataObject.getInt("is_show");
                                    // Clearing first means each successful reply leaves every tier
                                    // exactly once, whatever rows an earlier reply added.
                                    Data.clear();
                                    // is_show 为 1 时额外显示星耀会员
                                    if (is_show == 1) {
                                        // Every rebuild marks index 0 as selected; the loop below
                                        // then overrides that with postion.
                                        Data.add(new KthyBean.DataBean("普通会员", R.mipmap.fx_pt, 0, true));
                                        Data.add(new KthyBean.DataBean("白银会员", R.mipmap.fx_by, 1, false));
                                        Data.add(new KthyBean.DataBean("黄金会员", R.mipmap.fx_hj, 2, false));
                                        Data.add(new KthyBean.DataBean("钻石会员", R.mipmap.fx_zs, 3, false));
                                        Data.add(new KthyBean.DataBean("星耀会员", R.mipmap.fx_xy, 4, false));
                                    } else {
                                        Data.add(new KthyBean.DataBean("普通会员", R.mipmap.fx_pt, 0, true));
                                        Data.add(new KthyBean.DataBean("白银会员", R.mipmap.fx_by, 1, false));
                                        Data.add(new KthyBean.DataBean("黄金会员", R.mipmap.fx_hj, 2, false));
                                        Data.add(new KthyBean.DataBean("钻石会员", R.mipmap.fx_zs, 3, false));
                                    }
                                    // Only index postion ends up selected. For example, postion 2
                                    // with four tiers marks only the third tile, while a postion
                                    // past the end leaves no tile selected, because index 0 is
                                    // also set false.
                                    for (int i = 0; i < Data.size(); i++) {
                                        if (i == postion) {
                                            Data.get(i).setSelect(true);
                                        } else {
                                            Data.get(i).setSelect(false);
                                        }
                                        fxAdapter.notifyDataSetChanged();
                                    }
                                    fxAdapter.notifyDataSetChanged();
                                    tv_yqm.setText(invitation_code);
                                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.zhanweitu)
                                            .error(R.mipmap.zhanweitu);
                                    Glide.with(Activity_fenxiang.this).load(qr_code).apply(options).into(img_ewm);
                                    // The return value is not used; the picture reaches the share
                                    // handlers later through the bitmap field.
                                    returnBitMap(share_pic);
                                    // The listener is replaced on each success, so a share always
                                    // uses the latest share_pic. Before the first successful
                                    // reply, no listener is attached by this code.
                                    tv_fenxiang.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog(share_pic, "晨光花园邀请您的加入");
                                        }
                                    });
                                } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                    // Codes 2 and 3 pass the server message to App.Loging_Fail,
                                    // the path logged here as logging out.
                                    App.Loging_Fail(msg, Activity_fenxiang.this);
                                    LogUtil.e("AAA", "运行退出登录------");
                                } else {
                                    IOSToast.showWarn(Activity_fenxiang.this, msg);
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
