/*
 * Shows a gift-pack promotion screen. It fetches the pack for the stored uid and fills the header
 * image, thumbnails, banner, prices and HTML description, then sets the buy and claim buttons from
 * the purchase and receive flags in the response. Buying runs confirmOrder, which stores order_id,
 * order_sn and order_price. It then opens a bottom popup where the user picks balance, WeChat or
 * Alipay payment; these methods read those fields, so an order must be confirmed first. A
 * successful balance or Alipay payment sends a local "sucss" broadcast, which this activity's own
 * receiver uses to clear the picture list and fetch again. Scroll offsets drive the title bar
 * alpha and a header parallax.
 */
package com.zalvorix.earlysummer.ui.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jelly.mango.ImageSelectListener;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.LibaoAdapter;
import com.zalvorix.earlysummer.bean.DetailOrderBean;
import com.zalvorix.earlysummer.bean.LiBaoBean;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.GlideImageLoader;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.ObservableScrollView;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.PayResult;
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
 * Activity holding the gift-pack page. mReceiver is registered at the end of onCreate and
 * unregistered in onDestroy, so both lifecycle methods must keep that pairing.
 */
public class Activity_Libao extends BaseActivity {

    private ImageView iv_back, iv_shopping_cart, img_hd;
    private TextView tv_time, tv_hd_cotent, tv_introduce, tv_name, tv_ligm, tv_linqu, tv_hd_name, tv_hd_price,
            tv_price, tv_spxq;
    private Banner banners;
    private WebView web_introduction;
    private RecyclerView recy_lp;
    private LibaoAdapter adapter;
    private RelativeLayout relat_backs, relat_tool;
    private List<LiBaoBean.DataBean.GiveGoodsBean> giveGoodsBeans = new ArrayList<>();
    private ObservableScrollView scrollView;

    RelativeLayout lvHeader;
    View spiteLine;
    /**
     * Prepended before the full document from getHtmlData, so this style block comes ahead of the
     * html tag. Its rule sets 15px text and 20px line height on every element of the description.
     */
    public static final String CSS_STYLE = "<style>" + "* {font-size:15px;line-height:20px;}" + "p {color:#000;}" + "</style>";
    /**
     * Read from the "isloading" preferences in onCreate and read again when a login broadcast
     * arrives. The buy and claim handlers treat an empty token as not logged in and open the login
     * screen instead.
     */
    private String token, uid;
    private SharedPreferences sharedPreferences;
    /**
     * Backs LibaoAdapter by reference. DetailAll only appends to it, so every re-fetch path clears
     * it first; otherwise the thumbnails would repeat.
     */
    private List<String> Images = new ArrayList<>();
    /**
     * Both start empty and are filled by a successful confirmOrder. order_id is also sent back in
     * the next confirmOrder request, so a second purchase attempt carries the previous order's id.
     */
    private String order_id = "", order_sn = "";
    //支付宝支付
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created anew on each toWXPay call and registered with the appid from the payment response.
     */
    private IWXAPI iwxapi;
    private int Distribution_type;
    /**
     * Set by confirmOrder and passed to Activity_Sucsse after a balance payment succeeds.
     */
    private String order_price;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. This lets the Alipay worker thread in Zhifubao hand its result back here
     * for toasts and broadcasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw result string produced by PayTask.pay; only the status string
                    // is inspected below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息

                    String resulrStatus = payResult.getResultStatus();

                    LogUtil.e("AAA", "resultStatus:============== " + resulrStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resulrStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtils.showToast(Activity_Libao.this, "支付成功");
                        // The "sucss" action with wechar=yes is caught by mReceiver in this same
                        // activity. It clears Images and calls DetailAll, so the buttons switch to
                        // the purchased state.
                        Intent intent = new Intent("sucss");
                        intent.putExtra("wechar", "yes");
                        LocalBroadcastManager.getInstance(Activity_Libao.this).sendBroadcast(intent);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代码只给出一个友情提示：支付结果确认中
                        if (TextUtils.equals(resulrStatus, "8000")) {
                            // A pending status only shows a toast and sends no broadcast, so the
                            // page is not reloaded for it.
                            Toast.makeText(Activity_Libao.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            ToastUtils.showToast(Activity_Libao.this, "支付失败");
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };


    /**
     * The call order matters: views must be bound by findID before btn and initView attach
     * listeners. token and uid must be read before DetailAll sends uid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libao);
        // Missing keys default to empty strings. The buy and claim handlers compare the token to
        // the empty string to decide whether the user is logged in.
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid","");
        LogUtil.e("AAA","uid="+uid);
        findID();
        btn();
        initView();
        DetailAll();
        registerReceiver();
    }



    /**
     * Binds all views, tunes the description WebView, and wires the thumbnail list to the shared
     * Images list.
     */
    private void findID() {
        iv_back = findViewById(R.id.iv_back);
        tv_time = findViewById(R.id.tv_time);
        iv_shopping_cart = findViewById(R.id.iv_shopping_cart);
        tv_hd_cotent = findViewById(R.id.tv_hd_cotent);
        img_hd = findViewById(R.id.img_hd);
        tv_hd_name = findViewById(R.id.tv_hd_name);
        tv_hd_price = findViewById(R.id.tv_hd_price);
        tv_linqu = findViewById(R.id.tv_linqu);
        recy_lp = findViewById(R.id.recy_lp);
        web_introduction = findViewById(R.id.web_introduction);
        tv_name = findViewById(R.id.tv_name);
        tv_introduce = findViewById(R.id.tv_introduce);
        tv_price = findViewById(R.id.tv_price);
        relat_backs = findViewById(R.id.relat_backs);
        lvHeader = findViewById(R.id.lv_header);
        relat_tool = findViewById(R.id.relat_tool);
        scrollView = findViewById(R.id.scrollView_a);
        tv_ligm = findViewById(R.id.tv_ligm);
        tv_spxq = findViewById(R.id.tv_spxq);
        banners = findViewById(R.id.bunner);
        spiteLine = findViewById(R.id.spite_line);

        WebSettings mWebSettings = web_introduction.getSettings();
        // A fixed text zoom of 100 keeps the font size set in CSS_STYLE from being rescaled by the
        // system font setting.
        mWebSettings.setTextZoom(100);
        mWebSettings.setUseWideViewPort(true);              //将图片调整到适合webView的大小
        //设置缩放
        mWebSettings.setSupportZoom(true); //支持缩放
        mWebSettings.setBuiltInZoomControls(true);   //显示缩放工具
        mWebSettings.setDisplayZoomControls(false);  //不显示webView缩放按钮
        mWebSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        //item的图片
        adapter = new LibaoAdapter(Activity_Libao.this, Images);
        // A staggered grid with one span lays the thumbnails out as a single vertical column.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recy_lp.setLayoutManager(manager);
        recy_lp.setAdapter(adapter);
        // Nested scrolling is turned off so the outer ObservableScrollView gets the scroll events
        // that drive the title fade.
        recy_lp.setNestedScrollingEnabled(false);
        // Tapping a thumbnail loads that picture into the large header image, using the same
        // placeholder for loading and for errors.
        adapter.setCallBackListener(new LibaoAdapter.CallBackListener() {
            @Override
            public void onChildImageClickListener(String str) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.zhanweitu)
                        .error(R.mipmap.zhanweitu);
                Glide.with(Activity_Libao.this).load(str).apply(options).into(img_hd);
            }
        });
    }

    //事件处理
    private void btn() {
        //返回
        relat_backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //购物车
        iv_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shopping cart screen on top of this one; this page is not finished.
                Intent intent = new Intent(Activity_Libao.this, Activi_Gwc.class);
                startActivity(intent);
            }
        });
    }

    //滑动监听
    private void initView() {
        // Both values are in pixels. Their difference is the scroll distance over which the title
        // bar fades in. For example, head 300 and title 50 give a threshold of 250.
        final float title_height = getResources().getDimension(R.dimen.title_height);
        final float head_height = getResources().getDimension(R.dimen.head_height);

        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int l, int t, boolean finish) {
                // Past the threshold while still scrolling, the bar is set fully opaque (1/1 gives
                // alpha 255). The header is pinned at head_height, and the title text and divider
                // are shown.
                if (!finish && t > head_height - title_height) {
                    TitleAlphaChange(1, 1.0f);
                    ///头布局一直在title位置
                    HeaderTranslate(head_height);
                    iv_back.setImageResource(R.mipmap.back_witle);
                    iv_back.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    tv_spxq.setVisibility(View.VISIBLE);
                    spiteLine.setVisibility(View.VISIBLE);
                } else if (t <= head_height - title_height) {
                    if (!finish) {
                        // The color is set again on every move event because TitleAlphaChange
                        // changes the alpha of this background drawable. The early return skips
                        // the finish branch below.
                        relat_tool.setBackgroundColor(ContextCompat.getColor(Activity_Libao.this, R.color.zhuti));
                        TitleAlphaChange(t, head_height - title_height);
                        HeaderTranslate(t);
                        return;
                    }
                    // When scrolling stops inside the threshold, the back icon gets its round
                    // background and the title text and divider are hidden. When it stops past the
                    // threshold, no branch runs and the opaque state stays.
                    if (finish) {
                        TitleAlphaChange(t, head_height - title_height);
                        HeaderTranslate(t);
                        iv_back.setImageResource(R.mipmap.back_witle);
                        iv_back.setBackground(getDrawable(R.drawable.yuan));
                        tv_spxq.setVisibility(View.GONE);
                        spiteLine.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * The header moves up by y while the banner moves down by y / 2, so the banner appears to
     * scroll at half speed. For y = 100 the header sits at -100 and the banner at 50.
     */
    private void HeaderTranslate(float y) {
        lvHeader.setTranslationY(-y);
        banners.setTranslationY(y / 2);//轮播图视差滚动
    }

    /**
     * Alpha is the offset ratio scaled to 0–255 and truncated. There is no clamp, so callers pass
     * either top ≤ scrollLenth or the pair 1 and 1.0f.
     */
    private void TitleAlphaChange(int top, float scrollLenth) {
        float proportion = (Math.abs(top) / Math.abs(scrollLenth));
        int alpha = (int) (proportion * 255);
        //改变标题背景透明度
        Drawable drawable = relat_tool.getBackground();
        // Works on whatever drawable relat_tool currently has as its background. The onScroll
        // handler replaces it with a color drawable before fading.
        drawable.setAlpha(alpha);
    }

    //礼包
    private void DetailAll() {
        // Only uid is sent, with no token, so the page loads even when logged out; uid is then an
        // empty string.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/goodsActivity", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                // Views may only be touched on the main thread, so the failure toast is posted
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Libao.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Responses that arrive after the activity starts finishing are dropped, which
                // keeps views from being updated on a closing screen.
                if (Activity_Libao.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                // Code "1" fills the page. Code "0" closes the activity and shows
                                // the server message. Any other code only shows the message as a
                                // warning.
                                if (jsonObject.getString("code").equals("1")) {
                                    LiBaoBean liBaoBean = new Gson().fromJson(response, LiBaoBean.class);
                                    // Appends to the existing list, which is why the receiver
                                    // clears Images before each reload.
                                    Images.addAll(liBaoBean.getData().getGive_goods().getPics());
                                    adapter.notifyDataSetChanged();
                                    tv_hd_name.setText(liBaoBean.getData().getGive_goods().getName());
                                    tv_hd_price.setText(liBaoBean.getData().getGive_goods().getPrice());
                                    tv_hd_cotent.setText("成功购买" + liBaoBean.getData().getGive_goods().getPrice() + "礼包，每天即可免费领取一次商品；");
                                    tv_time.setText("活动结束时间：即日起" + liBaoBean.getData().getEnd_time());
                                    // With no gift pictures, the header image keeps its layout
                                    // default and gets no click handler.
                                    if (liBaoBean.getData().getGive_goods().getPics().size() != 0) {
                                        RequestOptions options = new RequestOptions()
                                                .placeholder(R.mipmap.zhanweitu)
                                                .error(R.mipmap.zhanweitu);
                                        Glide.with(Activity_Libao.this).load(liBaoBean.getData().getGive_goods().getPics().get(0))
                                                .apply(options).into(img_hd);
                                        //是否可以大图查看
                                        final List<MultiplexImage> images_hd = new ArrayList<>();
                                        // The loop runs once with i = 0, so the full-screen viewer
                                        // for the header gets only the first gift picture.
                                        for (int i = 0; i <= 0; i++) {
                                            images_hd.add(new MultiplexImage(liBaoBean.getData().getGive_goods().getPics().get(i), 1));
                                        }
                                        img_hd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Mango keeps its images, position and listener in
                                                // static setters, so they are set again right before
                                                // each open. This stops a previous viewer's list
                                                // from leaking in.
                                                Mango.setImages(images_hd);
                                                Mango.setPosition(0);
                                                Mango.setImageSelectListener(new ImageSelectListener() {
                                                    @Override
                                                    public void select(int position) {
                                                        Log.d("Mango", "select: " + position);
                                                    }
                                                });
                                                try {
                                                    Mango.open(Activity_Libao.this);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }


                                    //是否购买存在礼包立即领取和免费领取
                                    if (liBaoBean.getData().getIs_purchase() == 0) {
                                        tv_linqu.setBackgroundResource(R.drawable.btn_libao_tuew);
                                        tv_linqu.setTextColor(ContextCompat.getColor(Activity_Libao.this, R.color.zhuti));
                                        tv_linqu.setText("免费领取");
                                        tv_linqu.setEnabled(true);
                                        tv_linqu.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                IOSToast.showWarn(Activity_Libao.this,"请先购买礼包");
                                            }
                                        });

                                        //立即购买
                                        tv_ligm.setEnabled(true);
                                        tv_ligm.setText("立即购买");
                                        tv_ligm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LogUtil.e("AAA", "立即购买");
                                                // With no token, this opens the login screen and
                                                // clears the whole "isloading" preferences file.
                                                // Otherwise it submits an order with type "1" for
                                                // the pack id.
                                                if (token.equals("")) {
                                                    Intent intent = new Intent(Activity_Libao.this, Loging_Mian.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("msg", "");
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                    sharedPreferences.edit().clear().commit();//清除信息
                                                } else {
                                                    confirmOrder("1", liBaoBean.getData().getId());
                                                }
                                            }
                                        });

                                    } else {

                                        //购买判断
                                        tv_ligm.setEnabled(false);
                                        tv_ligm.setText("已购买");
                                        //领取判断
                                        if (liBaoBean.getData().getGive_goods().getIs_receive() == 0) {
                                            tv_linqu.setBackgroundResource(R.drawable.btn_libao_tuew);
                                            tv_linqu.setTextColor(ContextCompat.getColor(Activity_Libao.this, R.color.zhuti));
                                            tv_linqu.setText("免费领取");
                                            tv_linqu.setEnabled(true);
                                            tv_linqu.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The claim path also sends logged-out users to
                                                    // login, but it leaves the stored preferences
                                                    // untouched.
                                                    if (token.equals("")) {
                                                        Intent intent = new Intent(Activity_Libao.this, Loging_Mian.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("msg", "");
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    } else {
                                                        // Claiming opens Detail_Order with order_type "4"
                                                        // and a "LiBao" extra, carrying the gift id as a
                                                        // string in "ids".
                                                        Intent intent = new Intent(Activity_Libao.this, Detail_Order.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("order_type", "4");
                                                        bundle.putString("type", "1");
                                                        bundle.putString("ids", "" + liBaoBean.getData().getGive_goods().getId());
                                                        bundle.putString("goods_compose", "");
                                                        bundle.putString("goods_number", "");
                                                        bundle.putString("LiBao", "LiBao");
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });

                                        }else {
                                            // A claim already made today disables the button and
                                            // greys it out with white text.
                                            tv_linqu.setEnabled(false);
                                            tv_linqu.setBackgroundResource(R.drawable.btn_disable_libao);
                                            tv_linqu.setTextColor(ContextCompat.getColor(Activity_Libao.this,R.color.white));
                                            tv_linqu.setText("今日已领取");
                                        }
                                    }


                                    //商品名字价格详情
                                    tv_name.setText(liBaoBean.getData().getName());
                                    tv_introduce.setText(liBaoBean.getData().getIntroduce());
                                    tv_price.setText("¥" + liBaoBean.getData().getPrice());
                                    //商品简介
                                    web_introduction.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
                                    // Wraps the content in a full HTML page so that images are
                                    // scaled to the view width.
                                    String html = getHtmlData(liBaoBean.getData().getContent());
                                    // Loads with a null base URL, so relative links in the content
                                    // have no base to resolve against. CSS_STYLE is placed before
                                    // the document built by getHtmlData.
                                    web_introduction.loadDataWithBaseURL(null, CSS_STYLE + "" + html, "text/html", "utf-8", null);

                                    //轮播图
                                    final List<String> list = new ArrayList<>();
                                    final List<MultiplexImage> images = new ArrayList<>();
                                    for (int i = 0; i < liBaoBean.getData().getPics().size(); i++) {
                                        String pic = liBaoBean.getData().getPics().get(i);
                                        list.add(pic);
                                        images.add(new MultiplexImage(pic, 1));
                                    }
                                    //设置内置样式
                                    banners.setBannerStyle(1);
                                    //设置图片加载器
                                    banners.setImageLoader(new GlideImageLoader());
                                    //设置图片网址或地址的集合
                                    banners.setImages(list);
                                    //设置轮播间隔时间
                                    banners.isAutoPlay(true);
                                    // Autoplay advances the banner every 3000 ms.
                                    banners.setDelayTime(3000);
                                    //设置指示器的位置
                                    banners.setIndicatorGravity(7);
                                    //必须最后调用的方法，启动轮播图。
                                    banners.start();
                                    // A banner tap opens the viewer at the tapped position over
                                    // all the pack's pictures.
                                    banners.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            Mango.setImages(images);
                                            Mango.setPosition(position);
                                            Mango.setImageSelectListener(new ImageSelectListener() {
                                                @Override
                                                public void select(int position) {
                                                    Log.d("Mango", "select: " + position);
                                                }
                                            });
                                            try {
                                                Mango.open(Activity_Libao.this);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else if (jsonObject.getString("code").equals("0")) {
                                    Activity_Libao.this.finish();
                                    ToastUtils.showToast(Activity_Libao.this, jsonObject.getString("msg"));
                                } else {
                                    IOSToast.showWarn(Activity_Libao.this,msg);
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
     * Builds the payment-method popup. WeChat and Alipay receive order_sn, while the balance
     * option uses the order_id field.
     */
    private void dialog(String order_sn){
        //获取view对象，创建一个popupwindow弹框
        View view = LayoutInflater.from(Activity_Libao.this).inflate(R.layout.layout_popupwindow_zf, null);
        LinearLayout linner_yue = view.findViewById(R.id.linenr_yue);
        LinearLayout linner_zfb = view.findViewById(R.id.linner_zfb);
        LinearLayout linner_wechar = view.findViewById(R.id.linner_wechar);
        TextView tv_qx = view.findViewById(R.id.tv_qx);
        //创建一个选择方式的popup
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //弹框背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // 弹框显示所依附的视图
        View view2 = LayoutInflater.from(Activity_Libao.this).inflate(R.layout.detail_order, null);


        // 设置动画
        popupWindow.setAnimationStyle(R.style.AnimationFromButtom);
        // 设置窗口显示的位置
        popupWindow.showAtLocation(view2,
                Gravity.BOTTOM, 0,0);
        // 加载背景
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // popupWindow消失屏幕变为不透明
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        //取消
        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //微信
        linner_wechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the request starts, which restores the window
                // alpha under the loading dialog.
                popupWindow.dismiss();
                Wechar_Pay(order_sn);
            }
        });
          //支付宝
        linner_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zfb_Pay(order_sn);
                popupWindow.dismiss();
            }
        });

        linner_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The balance option skips the network here and first asks for confirmation in
                // Dialog, which then calls payOrder with order_id.
                Dialog(order_id);

            }
        });
    }
    // 弹出确定
    private void Dialog(String order_id2) {
        // A cancelable confirmation dialog. Only the confirm button goes on to payOrder; cancel
        // and back just close it.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                this, R.style.TransparentDialog);
        View view = View.inflate(this, R.layout.dialog_tcdl, null);
        builder.setView(view);
        builder.setCancelable(true);

        RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("确定支付？");
        final android.app.AlertDialog dialog = builder.create();
        dialog.show();
        // 关闭弹窗
        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //确定支付
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payOrder sends its own request and handles the reply asynchronously, so the
                // dialog can close right away.
                payOrder(order_id2);
                dialog.dismiss();
            }
        });
    }

    //提交订单
    private void confirmOrder(String type, final int giveid) {
        // order_type is fixed at 3 here, while the caller's type argument goes in "type". The
        // composition, quantity and address fields are sent as empty strings.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_type", 3);
        params.put("type", type);
        params.put("ids", giveid);
        params.put("goods_compose", "");
        params.put("goods_number", "");
        params.put("order_id",order_id);
        params.put("address_id","");
        // The request is logged from a copy with the token removed, so the credential does not
        // reach the log.
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params==" + logParams);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Order/confirmOrder", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Libao.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                if (Activity_Libao.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                // On success the three order fields are stored before the popup
                                // opens, because every payment option reads them later.
                                if (code.equals("1")) {
                                    DetailOrderBean detailOrderBean = new Gson().fromJson(response, DetailOrderBean.class);
                                    order_id = detailOrderBean.getData().getId();
                                    order_sn = detailOrderBean.getData().getOrder_sn();
                                    order_price = detailOrderBean.getData().getOrder_price();
                                    dialog(order_sn);
                                }else if (code.equals("0")){
                                    IOSToast.showWarn(Activity_Libao.this,msg);
                                }else {
                                    IOSToast.showWarn(Activity_Libao.this,msg);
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
    //余额
    private void payOrder(String order_id) {
        // Pays from the account balance using the order id from confirmOrder together with the
        // session token.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("order_id",order_id);
        HashMap<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.e("AAA", "params==" + logParams);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/payOrder", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Libao.this,"网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "提交订单====" + response);
                if (Activity_Libao.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                // The server message is shown for every code, including success,
                                // before the code is checked.
                                IOSToast.showWarn(Activity_Libao.this,msg);
                               if (code.equals("1")){
                                    // The broadcast reloads this page in the purchased state, and
                                    // the success screen is opened on top with the stored order
                                    // price.
                                    Intent intent = new Intent("sucss");
                                    intent.putExtra("wechar", "yes");
                                    LocalBroadcastManager.getInstance(Activity_Libao.this).sendBroadcast(intent);
                                    Intent intent1 = new Intent(Activity_Libao.this, Activity_Sucsse.class);
                                   Bundle bundle = new Bundle();
                                   bundle.putString("order_price",order_price);
                                   intent1.putExtras(bundle);
                                   startActivity(intent1);

                                }else if (code.equals("2") || code.equals("3")){
                                    // Codes "2" and "3" are handed to App.Loging_Fail with the
                                    // server message. Other codes only get the toast above.
                                    App.Loging_Fail(msg,Activity_Libao.this);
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
     * 微信支付
     */
    private void Wechar_Pay(String order_sn) {
        // A loading dialog that cannot be dismissed by touching outside. It is closed on failure
        // and on any response delivered while the activity is still running.
        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)  // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();
        HashMap<String,Object> map = new HashMap<>();
        // Asks the server for WeChat prepay parameters for this order_sn, with type 1.
        map.put("order_sn",order_sn);
        map.put("type",1);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/WechatPayment",map,new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showWarn(Activity_Libao.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_Libao.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA","支付==="+response);
                            try {
                                new JSONObject(response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String code = jsonObject.getString("code");
                                    String msg = jsonObject.getString("msg");
                                    String data = jsonObject.getString("data");
                                    if (code.equals("1")){
                                        // data is itself a JSON string. Its appid, partnerid,
                                        // prepayid, noncestr, timestamp and sign go unchanged into
                                        // the WeChat request; a missing key throws and is only
                                        // logged.
                                        JSONObject jsonObject1 = new JSONObject(data);
                                        String appid = jsonObject1.getString("appid");
                                        String partnerid = jsonObject1.getString("partnerid");
                                        String prepayid = jsonObject1.getString("prepayid");
                                        String noncestr = jsonObject1.getString("noncestr");
                                        String timestamp = jsonObject1.getString("timestamp");
                                        String sign = jsonObject1.getString("sign");
                                        jsonObject1.getString("money");
                                        toWXPay(appid,partnerid,prepayid,noncestr,timestamp,sign);
                                    }else {
                                        IOSToast.showWarn(Activity_Libao.this,msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
     * 支付宝
     *
     * @param order_sn 订单编号
     */
    private void Zfb_Pay(String order_sn) {


        final ZLoadingDialog dialog = new ZLoadingDialog(this);
        dialog.setLoadingBuilder(Z_TYPE.STAR_LOADING)//设置类型
                .setLoadingColor(Color.WHITE)//颜色
                .setHintText("Loading...")
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16)  // 设置字体大小 dp
                .setHintTextColor(Color.WHITE)  // 设置字体颜色
                .setDialogBackgroundColor(Color.parseColor("#CC000000")) // 设置背景色
                .show();

        HashMap<String, Object> params = new HashMap<>();
        // The request uses the order_sn field set by confirmOrder, while the parameter appears
        // only in the log line below.
        params.put("order_sn", Activity_Libao.this.order_sn);
        params.put("type", 1);
        LogUtil.e("AAA", "支付宝order_id====" + order_sn);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Pay/AliapyPayment", params, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Activity_Libao.this,"网络加载失败");
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                if (Activity_Libao.this != null && !isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            LogUtil.e("AAA", "支付宝===");
                            try {
                                new JSONObject(response);
                                try {
                                    JSONObject jsonObjects = new JSONObject(response);
                                    String code = jsonObjects.getString("code");
                                    String msg = jsonObjects.getString("msg");
                                    String data = jsonObjects.getString("data");
                                    if (code.equals("1")){
                                        JSONObject jsonObject1 = new JSONObject(data);
                                        // response is the signed order string passed to the Alipay
                                        // SDK. pid and alipay_account are checked for emptiness in
                                        // Zhifubao before paying.
                                        String response1 = jsonObject1.getString("response");
                                        String pid = jsonObject1.getString("pid");
                                        String alipay_account = jsonObject1.getString("alipay_account");
                                        Zhifubao(response1,pid,alipay_account);
                                    }else {
                                        IOSToast.showWarn(Activity_Libao.this,msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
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
     * 微信支付
     */
    private void toWXPay(final String appid, final String partnerid, final String prepayid, final String noncestr,
                         final String timestamp, final String sign1) {
        // The API object is created without an app id and then registered with the appid returned
        // by the server, before the request is sent.
        iwxapi = WXAPIFactory.createWXAPI(this,null);
        iwxapi.registerApp(appid);

        Runnable payRunnable=new Runnable(){
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = appid;
                request.partnerId = partnerid;
                request.prepayId= prepayid;
                // The WeChat SDK expects this fixed package value for app payments. The other
                // fields come unchanged from the server's signed data.
                request.packageValue = "Sign=WXPay";
                request.nonceStr= noncestr;
                request.timeStamp= timestamp;
                request.sign= sign1;
                iwxapi.sendReq(request);
            }
        };
        // The request is sent from a new thread. The result comes back through the WeChat SDK's
        // callback, not through mHandler.
        Thread payThread=new Thread(payRunnable);
        payThread.start();
    }
    /**
     * 支付宝
     */
    private void Zhifubao(final String orderInfos, String partners, String sellers) {
        // If either value is empty, a warning dialog appears and the method returns without
        // starting a payment.
        if (TextUtils.isEmpty(partners)
                || TextUtils.isEmpty(sellers)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER | SELLER").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                }
            }).show();
            return;
        }

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(Activity_Libao.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfos, true);
                // The blocking pay call runs on the worker thread, and its result string is handed
                // to mHandler with SDK_PAY_FLAG to be handled on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /**
     * Wraps the body in a page whose viewport matches the device width and caps images at 100%
     * width. A null body is joined as the text "null" by string concatenation.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, " +
                "initial-scale=1.0, user-scalable=no\"> " +
                "<style>" +
                "img{max-width: 100%; width:auto; height:auto;}" +
                "</style>" +
                "</head>" +
                "<body>";
        String foot = "</body></html>";
        return head + bodyHTML + foot;
    }
    //更新信息
    //注册应用广播
    private LocalBroadcastManager localBroadcastManager;
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for payment success ("sucss") and login ("Loging_DL"). The receiver looks at the
        // extras, not the action.
        intentFilter.addAction("sucss");
        intentFilter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Any registered intent carrying wechar=yes or Dl=yes triggers a reload. An intent carrying
     * both would clear Images and call DetailAll twice.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wechar = intent.getStringExtra("wechar");
            String Dl = intent.getStringExtra("Dl");
            if (wechar != null && wechar.equals("yes")){
                Images.clear();
                DetailAll();
            }
            if (Dl != null && Dl.equals("yes")){
                LogUtil.e("AAA","运行登录成功回到");
                // Login has changed the stored credentials, so token and uid are read again before
                // the page is fetched with the new uid.
                sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid = sharedPreferences.getString("uid","");
                Images.clear();
                DetailAll();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This assumes registerReceiver ran in onCreate; otherwise localBroadcastManager is still
        // null here.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }


}
