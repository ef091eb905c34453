/*
 * Shows one package's detail page. onCreate reads the package id from the launching Intent, wires
 * the views and scroll effects, and then DetailAll fetches the package over HTTP to fill the name,
 * introduction, price, HTML description and image banner. A successful detail response chains into
 * extension, which fetches the sharing picture for the package's rank, starts a background
 * download of it into the bitmap field and enables the share icon; dialog reads that field when
 * the user shares. token and uid are loaded from the "isloading" preferences at start and reloaded
 * when the local "Loging_DL" broadcast reports a login, after which the whole load runs again. The
 * receiver registered in onCreate is removed in onDestroy.
 */
package com.zalvorix.earlysummer.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatMoments;

import com.google.gson.Gson;
import com.jelly.mango.ImageSelectListener;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.DetailMainTc;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.GlideImageLoader;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.ObservableScrollView;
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

//商品详情

public class Detail_main_tc extends BaseActivity {
    private ImageView iv_back;
    private ImageView iv_shopping_cart;
    private RelativeLayout relat_backs;
    private WebView web_introduction;
    private TextView tv_name;
    private TextView tv_cotent;
    private TextView tv_price;
    RelativeLayout lvHeader;
    private RelativeLayout relat_tool;
    private ObservableScrollView scrollView;
    View spiteLine; //分割线
    private ImageView img_fx;
    private TextView tv_ligm;
    /**
     * Package id taken from the launching Intent; it is sent with the detail request and forwarded
     * to Activity_Tc_Xz when the buy button is pressed.
     */
    private String id;
    private TextView tv_spxq;
    private  Banner banners;
    private SharedPreferences sharedPreferences;
    /**
     * An empty value is treated as not logged in by the buy button, while extension sends it
     * unchanged; mReceiver reloads it after a login.
     */
    private String token;
    private String uid;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Written by the background thread in returnBitMap and read by both share handlers in dialog;
     * while it is null, shares go out without image data.
     */
    private Bitmap bitmap;
    /**
     * Placed in front of the generated HTML, it gives every element a 15px font with a 20px line
     * height and makes paragraphs black.
     */
    public static final String CSS_STYLE = "<style>" + "* {font-size:15px;line-height:20px;}" + "p {color:#000;}" + "</style>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_main_tc);
        // Both keys default to empty, so a user who never logged in starts with empty token and
        // uid.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");

        // Precondition: the Intent must carry an extras Bundle, since getExtras() returns null
        // otherwise and this line throws; a missing "id" key only yields a null id.
        id =   getIntent().getExtras().getString("id");

        // findID must run first because btn, initView and DetailAll all use the view fields it
        // assigns.
        findID();

        btn();

        //设置标题,透明度改变,数据变换,渐变效果
        initView();

        DetailAll();

        //注册广播
        registerReceiver();

    }

    private void findID() {
        img_fx=findViewById(R.id.img_fx);
        img_fx.setVisibility(View.VISIBLE);

        iv_back = findViewById(R.id.iv_back);
        iv_shopping_cart = findViewById(R.id.iv_shopping_cart);
        relat_backs = findViewById(R.id.relat_backs);
        web_introduction = findViewById(R.id.web_introduction);
        tv_name = findViewById(R.id.tv_name);
        tv_cotent = findViewById(R.id.tv_cotent);
        tv_price = findViewById(R.id.tv_price);
        lvHeader = findViewById(R.id.lv_header);
        relat_tool = findViewById(R.id.relat_tool);
        scrollView = findViewById(R.id.scrollView_a);
        tv_ligm=findViewById(R.id.tv_ligm);
        tv_spxq=findViewById(R.id.tv_spxq);
        banners=findViewById(R.id.bunner);
        spiteLine = findViewById(R.id.spite_line);
        // Text zoom fixed at 100 keeps the description's size independent of the system font
        // scale; wide viewport plus overview mode fit the page to the screen width, and pinch zoom
        // works while the on-screen zoom buttons stay hidden.
        WebSettings webSettings = web_introduction.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); //是否隐藏原生的缩放控件
        webSettings.setLoadWithOverviewMode(true);
    }

    private void btn() {
        relat_backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        // Opens Activi_Gwc without extras.
        iv_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Detail_main_tc.this, Activi_Gwc.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        // Both dimensions are in pixels, and the fade range is headerHeight - toolbarHeight; for
        // example a 300px header and a 100px toolbar give a 200px range.
        final float toolbarHeight = getResources().getDimension(R.dimen.title_height);
        final float headerHeight = getResources().getDimension(R.dimen.head_height);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int l, int t, boolean isScrollDown) {
                // true:下滑  false:上滑
                if (isScrollDown == false && t <= headerHeight - toolbarHeight) {
                    // The colour is set before TitleAlphaChange so relat_tool has a background
                    // drawable whose alpha can then be changed.
                    relat_tool.setBackgroundColor(ContextCompat.getColor(Detail_main_tc.this, R.color.zhuti));
                    TitleAlphaChange(t, headerHeight - toolbarHeight);
                    HeaderTranslate(t);
                } else if (isScrollDown || t > headerHeight - toolbarHeight) {
                    // isScrollDown false past the range: the toolbar becomes fully opaque (1 of 1
                    // gives alpha 255), the header is shifted by the full header height, and the
                    // title text and divider appear.
                    if (isScrollDown == false && t > headerHeight - toolbarHeight) {
                        TitleAlphaChange(1, 1);
                        HeaderTranslate(headerHeight);
                        iv_back.setImageResource(R.mipmap.back_witle);
                        iv_back.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        tv_spxq.setVisibility(View.VISIBLE);
                        spiteLine.setVisibility(View.VISIBLE);
                    } else if (isScrollDown) {
                        if (t <= headerHeight - toolbarHeight) {
                            TitleAlphaChange(t, headerHeight - toolbarHeight);
                            HeaderTranslate(t);
                            iv_back.setImageResource(R.mipmap.back_witle);
                            iv_back.setBackground( getDrawable(R.drawable.yuan));
                            tv_spxq.setVisibility(View.GONE);
                            spiteLine.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }

    //头部和轮播图随滑动平移
    private void HeaderTranslate(float offset) {
        // The header moves by the full offset and the banner by half of it in the opposite
        // direction, so offset 100 gives -100 and +50 and the banner appears to scroll at half
        // speed.
        lvHeader.setTranslationY(-offset);
        banners.setTranslationY(offset / 2);
    }

    //标题头部渐显效果
    private void TitleAlphaChange(int offset, float length) {
        // offset/length is the share of the fade range covered; callers pass offsets within the
        // range, keeping alpha in 0..255. Example: 50 of 200 gives 0.25 and alpha 63 after
        // truncation.
        float tmpPercent = (Math.abs(offset)) / Math.abs(length);
        int mCurrentAlpha = (int) (tmpPercent * 255);
        relat_tool.getBackground().setAlpha(mCurrentAlpha);
    }

    private void DetailAll() {
        // Only the package id is sent; view changes in both callbacks are posted with
        // runOnUiThread so they run on the main thread whatever thread the callback arrives on.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id",id);
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/Goods/packageDateils", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                //数据访问失败的结果
                Detail_main_tc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                          IOSToast.showFail(Detail_main_tc.this,"网络加载失败");
                    }
                });

            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA","商品===="+response);
                // A response arriving while the activity is finishing is dropped, so the views of
                // a closing screen are not touched.
                if (Detail_main_tc.this == null || Detail_main_tc.this.isFinishing()) {
                    return;
                }
                //获取返回的数据
                Detail_main_tc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString throws JSONException when msg or code is missing;
                                    // the catch below then drops the response without updating any
                                    // view.
                                    String msg = jsonObject.getString("msg");
                                    String code = jsonObject.getString("code");
                                    // "1" is success, "2" and "3" pass msg to App.Loging_Fail, and
                                    // any other code shows msg as a warning toast.
                                    if (code.equals("1")){
                                        Gson gson = new Gson();
                                        DetailMainTc detailMainTc = gson.fromJson(response, DetailMainTc.class);
                                        tv_name.setText(detailMainTc.getData().getName());
                                        tv_cotent.setText(detailMainTc.getData().getIntroduce());
                                        tv_price.setText("¥"+detailMainTc.getData().getPrice());
                                        web_introduction.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
                                        //加载网页代码中body的所有内容
                                        String content = getHtmlData(detailMainTc.getData().getContent());
                                        web_introduction.loadDataWithBaseURL(null, CSS_STYLE + content, "text/html", "utf-8", null);

                                        // The rank from the detail feeds the second request, so
                                        // the share icon is wired only after a successful detail
                                        // load.
                                        extension(detailMainTc.getData().getRank());

                                        tv_ligm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // token is read at click time, so a login that
                                                // reloads the field takes effect; an empty token
                                                // opens Loging_Mian with an empty msg extra instead
                                                // of Activity_Tc_Xz.
                                                if (token.equals("")){
                                                    Intent intent = new Intent(Detail_main_tc.this, Loging_Mian.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("msg", "");
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }else {

                                                    // Forwards the id together with the price,
                                                    // face_value, rank_name and min_consume strings from
                                                    // this response.
                                                    Intent intent = new Intent(Detail_main_tc.this, Activity_Tc_Xz.class);
                                                    Bundle bundle1 = new Bundle();
                                                    bundle1.putString("id", id);
                                                    bundle1.putString("price", detailMainTc.getData().getPrice());
                                                    bundle1.putString("face_value", detailMainTc.getData().getFace_value());
                                                    bundle1.putString("rank_name", detailMainTc.getData().getRank_name());
                                                    bundle1.putString("min_consume", detailMainTc.getData().getMin_consume());
                                                    intent.putExtras(bundle1);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                        // list feeds the banner and images feeds the Mango viewer;
                                        // both are filled in the same order, so a banner position
                                        // picks the same picture in the viewer. An empty pics list
                                        // leaves both empty.
                                        final List<String> list = new ArrayList<>();
                                        final List<MultiplexImage> images = new ArrayList<>();
                                        for (int i=0;i<detailMainTc.getData().getPics().size();i++){
                                            String banner = detailMainTc.getData().getPics().get(i);
                                            list.add(banner);
                                            images.add(new MultiplexImage(banner, 1));
                                        }
                                        banners.setBannerStyle(1);
                                        banners.setImageLoader(new GlideImageLoader());
                                        banners.setImages(list);
                                        banners.isAutoPlay(true);
                                        // Slides change every 3000 ms while auto-play is on;
                                        // start() comes after the loader, images and settings it
                                        // uses.
                                        banners.setDelayTime(3000);
                                        banners.setIndicatorGravity(7);
                                        banners.start();
                                        banners.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                // The viewer gets the whole image list and opens at
                                                // the clicked position; an exception from opening it
                                                // is only printed.
                                                Mango.setImages(images);
                                                Mango.setPosition(position);
                                                Mango.setImageSelectListener(new ImageSelectListener() {
                                                    @Override
                                                    public void select(int position) {
                                                        Log.d("Mango", "select: " + position);
                                                    }
                                                });
                                                try {
                                                    Mango.open(Detail_main_tc.this);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }else if (code.equals("2")||code.equals("3")){
                                        App.Loging_Fail(msg,Detail_main_tc.this);
                                    }else {
                                        IOSToast.showWarn(Detail_main_tc.this,msg);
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
     * The viewport tag sets the page width to the device width and turns off in-page scaling, and
     * the img rule caps images at that width while auto width and height keep their aspect ratio.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return head + "<body>" + bodyHTML + "</body></html>";
    }

    //个人中心推荐人
    private void extension(int rank) {
        // token, uid and rank are sent as they stand, including an empty token; the reply uses the
        // same codes as the detail request and is handled the same way.
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        map.put("rank",rank);
        OkHttpUtils.sendRequest(" https://api.shop.example/api.php/User/extension", map, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                //数据访问失败的结果
                Detail_main_tc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_main_tc.this,"网络加载失败");
                    }
                });

            }
            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA","个人中心===="+response);
                if (Detail_main_tc.this == null || Detail_main_tc.this.isFinishing()) {
                    return;
                }
                //获取返回的数据
                Detail_main_tc.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            if (code.equals("1")) {
                                // data is a nested JSON object read as a string and parsed again;
                                // a missing key in it throws and skips the share setup.
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data);
                                jsonObject1.getString("qr_code");
                                final String share_pic = jsonObject1.getString("share_pic");
                                jsonObject1.getString("invitation_code");

                                // The download starts in the background while the share icon is
                                // wired right away, so a share made before it finishes goes out
                                // without image data.
                                returnBitMap(share_pic);

                                img_fx.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // share_pic is passed as the link URL and the fixed
                                        // invitation text as the share text.
                                        dialog(share_pic,"星悦商城邀请您的加入");
                                    }
                                });

                            } else if (code.equals("2") || code.equals("3")) {
                                App.Loging_Fail(msg,Detail_main_tc.this);
                                LogUtil.e("AAA","运行退出登录------");
                            } else {
                                IOSToast.showWarn(Detail_main_tc.this,msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    //显示分享框
    private void dialog(final String Url, final String title) {
        final PopupWindow popupWindow;

        // 利用layoutInflater获得View
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The popup layout is inflated with no parent because PopupWindow hosts it directly.
        View view = layoutInflater.inflate(R.layout.pop_activity_shard, null);

        //获取自定义布局文件pop_activity_shard.xml中的控件
        RelativeLayout relat_wehcar = view.findViewById(R.id.relat_wehcar);
         RelativeLayout relat_qq = view.findViewById(R.id.relat_qq);
        TextView tv_quxiao = view.findViewById(R.id.tv_quxiao);
        // 创建PopupWindow实例,宽度MATCH_PARENT,高度WRAP_CONTENT
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the outside-touch setting below can close the popup.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // 点击其他地方消失
        popupWindow.setOutsideTouchable(true);

        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_fenxiang, null);
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // The whole window is dimmed to half opacity while the popup shows; the dismiss listener
        // restores full opacity however the popup closes, whether by outside touch, a share or
        // cancel.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha =0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha =1f;
                getWindow().setAttributes(lp);
            }
        });

        tv_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lp.alpha =1f;
                getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
        });

        relat_wehcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Shares to Wechat with title as the text and Url as the link; image data
                        // is attached only if the bitmap field already holds the downloaded
                        // picture, and the result callbacks only log.
                        ShareParams shareParams = new ShareParams();
                        shareParams.setShareType(2);
                        shareParams.setText(title);
                        shareParams.setUrl(Url);
                        LogUtil.e("AAA","bitmap"+ bitmap);
                        if (bitmap!=null){
                            shareParams.setImageData(bitmap);
                        }
                        JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                Log.e("AAA","onComplete");
                            }

                            @Override
                            public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                Log.e("AAA","onError"+ throwable.toString());
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Log.e("AAA","onCancel");
                            }
                        });
                // The popup closes as soon as the share call is issued, without waiting for its
                // callbacks.
                popupWindow.dismiss();
            }
        });

        relat_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Shares to WechatMoments; apart from the platform, it differs from the
                        // other button only by also setting a fixed title.
                        ShareParams shareParams = new ShareParams();
                        shareParams.setShareType(2);
                        shareParams.setTitle("星悦商城");
                        shareParams.setText(title);
                        shareParams.setUrl(Url);
                        if (bitmap!=null){
                            shareParams.setImageData(bitmap);
                        }
                        JShareInterface.share(WechatMoments.Name, shareParams, new PlatActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                Log.d("AAAA","onComplete");
                            }

                            @Override
                            public void onError(Platform platform, int i, int i1, Throwable throwable) {
                                Log.d("AAAA","onError");
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Log.d("AAAA","onCancel");
                            }
                        });
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Downloads url on a new thread and decodes it into the bitmap field; a malformed URL or an IO
     * error leaves the field as it was. The method returns before that thread runs, so its value
     * is what the field held at call time, and dialog reads the field itself later.
     */
    public Bitmap returnBitMap(final String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                    LogUtil.e("AAA","url==="+url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, which also clears a
                    // bitmap stored by an earlier call.
                    bitmap = BitmapFactory.decodeStream(is);
                    LogUtil.e("AAA","bitmap==="+ bitmap);
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return bitmap;
    }

    //注册广播
    private void registerReceiver() {
        //注册广播接收器
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered with LocalBroadcastManager, so only broadcasts sent through it inside this
        // app arrive here; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a Dl extra equal to "yes" counts; it reloads token and uid and reruns
            // DetailAll, which refills the page, wires the buttons again and repeats extension
            // with the new credentials.
            String Dl = intent.getStringExtra("Dl");
            if (Dl != null && Dl.equals("yes")) {
                LogUtil.e("AAA", "运行登录成功回到");
                sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid = sharedPreferences.getString("uid", "");

                DetailAll();

            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering pairs with registerReceiver in onCreate; without it the manager would keep
        // a reference to this destroyed activity.
        super.onDestroy();
        //注销广播接收器
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

}
