/*
 * Shows one product's detail screen and lets the user buy it or add it to the cart. onCreate reads
 * the saved login token and uid, plus the product id and launch type from the intent. It then
 * binds views, wires the click handlers and the scroll-driven header fade, requests the detail and
 * listens for a login broadcast. The detail response fills the name, price, HTML description and
 * image banner, and turns the "attr" JSON into skuBeen. Buying or adding to the cart opens
 * SkuPopupWindow when skuBeen has groups, and otherwise opens the quantity popup built by
 * showPopupWindow. A launch type of "ADD_GWC" opens the cart flow as soon as the detail arrives,
 * and a login broadcast reloads the token and the detail.
 */
package com.zalvorix.earlysummer.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jelly.mango.ImageSelectListener;
import com.jelly.mango.Mango;
import com.jelly.mango.MultiplexImage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.ACache;
import com.zalvorix.earlysummer.bean.DetailMainBean;
import com.zalvorix.earlysummer.bean.GoodsDetail;
import com.zalvorix.earlysummer.bean.SkuBean;
import com.zalvorix.earlysummer.ui.Logion.Loging_Mian;
import com.zalvorix.earlysummer.uitls.BaseActivity;
import com.zalvorix.earlysummer.uitls.GlideImageLoader;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.ObservableScrollView;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.sku.SkuPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//首页商品详情
public class Detail_main extends BaseActivity {
    /**
     * Image carousel filled from the detail response's pics; HeaderTranslate also shifts it down
     * by half the scroll offset.
     */
    private Banner banners;
    private WebView web_introduction;//介绍
    /**
     * id is the product id sent with every request and passed on to the order screen; type is
     * compared with "ADD_GWC" after the detail loads, so it must not be null.
     */
    private String id, type;
    private TextView tv_ligm, pop_reduce, pop_gec_affirm;//立即购买，减号，无规格确认按钮
    private EditText pop_num;//数量
    /**
     * Read from the "isloading" preferences in onCreate and again when a login broadcast arrives;
     * an empty token makes the buy and cart buttons open the login screen instead.
     */
    private String uid, token;// 本地保存的登录信息
    private RelativeLayout relat_backs;//返回上一页
    private TextView tv_add_gwc;//加购物车
    private TextView layout_goods_param_price;//立即购买页面 商品价格
    private ImageView pop_goods_param_image;//立即购买页面 商品图片
    private TextView pop_affirm;//同意
    ImageView iv_shopping_cart;
    private SkuPopupWindow skuPopupWindow;//弹窗
    /**
     * Handed to SkuPopupWindow; its sku list is set to skuBeen right before each popup opens, so
     * the popup sees the groups loaded so far.
     */
    private GoodsDetail goodsDetail = new GoodsDetail();
    private RelativeLayout relat_tool;
    private ObservableScrollView scrollView;
    private TextView tv_spxq;
    RelativeLayout lvHeader;
    View spiteLine;
    ImageView iv_back;
    private SharedPreferences sharedPreferences;
    /**
     * One SkuBean per attribute group parsed from "attr" in DetailAll; an empty list means the
     * product has no specs, and the quantity popup is used instead of SkuPopupWindow.
     */
    private List<SkuBean> skuBeen = new ArrayList<>();
    private TextView tv_name;
    private TextView tv_cotent;
    private TextView tv_price;
    /**
     * Quantity in the quantity popup; kept in step with the pop_num text by mHandler, and the
     * minus button never takes it below 1.
     */
    private int count = 1;
    /**
     * Set from the detail response and shown in the quantity popup; it stays null until the detail
     * has loaded.
     */
    private String Price;
    private String Pic;
    private View view;
    /**
     * Quantity popup; showPopupWindow creates a new one on each call.
     */
    private PopupWindow mPopWindow;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the spec combination JSON under the key "SHUXING" from DetailAll until onDestroy
     * removes it.
     */
    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_main);
        // Login state is read before the handlers are wired, because the handlers test token at
        // click time.
        mCache = ACache.get(this);
        sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        uid = sharedPreferences.getString("uid", "");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The launching intent must carry extras with "id" and "type"; both are read once here.
        id = bundle.getString("id");
        type = bundle.getString("type");
        // findID must run first, because btn, initView and the DetailAll callback all dereference
        // the bound views.
        findID();
        btn();
        initView();
        DetailAll();
        // Registered last; the receiver calls DetailAll again after a login.
        registerReceiver();//注册登录广播
    }

    /**
     * Binds the activity's views to fields; only views from the main layout are bound here, while
     * the popup views are bound in showPopupWindow.
     */
    private void findID() {
        iv_shopping_cart = findViewById(R.id.iv_shopping_cart);//购物车按钮
        tv_add_gwc = findViewById(R.id.tv_add_gwc);//添加购物车
        web_introduction = findViewById(R.id.web_introduction);//商品介绍
        relat_backs = findViewById(R.id.relat_backs);//返回键
        tv_name = findViewById(R.id.tv_name);//商品名称
        tv_cotent = findViewById(R.id.tv_cotent);//商品介绍
        tv_price = findViewById(R.id.tv_price); //价格
        lvHeader = findViewById(R.id.lv_header);
        iv_back = findViewById(R.id.iv_back);
        relat_tool = findViewById(R.id.relat_tool);
        scrollView = findViewById(R.id.scrollView_a);
        tv_ligm = findViewById(R.id.tv_ligm);
        tv_spxq = findViewById(R.id.tv_spxq);
        banners = findViewById(R.id.bunner);
        spiteLine = findViewById(R.id.spite_line);

    }

    private void btn() {

        //立即购买
        tv_ligm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is refreshed before the check so a detail load that has finished since
                // the last tap is taken into account.
                goodsDetail.setSkuBean(skuBeen);
                // Not logged in: opens the login screen with an empty "msg" and stops here.
                if (token.equals("")) {
                    //未登录 跳转登录页
                    Intent intent = new Intent(Detail_main.this, Loging_Mian.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }
                // The product has spec groups, so the spec popup is used.
                if (goodsDetail.getSkuBean() != null && goodsDetail.getSkuBean().size() != 0) {
                    // Resets every group to its first value, so the popup opens with a complete
                    // selection rather than the one left from the last time.
                    cleanSelectParam();

                    skuPopupWindow = new SkuPopupWindow(Detail_main.this, goodsDetail);
                    skuPopupWindow.showAtLocation(tv_ligm,
                            Gravity.BOTTOM, 0, 0);
                    //设置透明背景，点击外部可关闭
                    skuPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                            android.R.color.transparent));
                    skuPopupWindow.setOutsideTouchable(true);
                    //加载布局得到根View
                    View root = LayoutInflater.from(Detail_main.this).inflate(
                            R.layout.detail_main, null);
                    //以根View为锚点弹出pop
                    skuPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 10);
                    // The same params object is captured by the dismiss listener, which puts alpha
                    // back to 1 when the popup closes.
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    //改变透明度用于阴影的遮罩效果
                    params.alpha = 0.5f;
                    getWindow().setAttributes(params);
                    //关闭时恢复透明度
                    skuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            params.alpha = 1f;
                            getWindow().setAttributes(params);

                        }
                    });
                    //同意按钮监听
                    skuPopupWindow.setCallBackListener(new SkuPopupWindow.CallBackListener() {
                        @Override
                        public void affirm() {

                            if (token != null) {
                                //跳转确认订单
                                Intent intent = new Intent(Detail_main.this, Detail_Order.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("order_type", "1");
                                bundle.putString("type", "1");
                                bundle.putString("ids", id);
                                bundle.putString("goods_compose", skuPopupWindow.getSkuId());
                                bundle.putString("goods_number", skuPopupWindow.getSelectCount() + "");//获得当前选中的数量
                                bundle.putString("LiBao", "");
                                intent.putExtras(bundle);
                                startActivity(intent);
                                skuPopupWindow.dismiss();

                            }
                        }
                    });
                } else {
                    //无规格
                    showPopupWindow(1);
                    // Dims the window; the quantity popup's dismiss listener restores alpha 1.
                    Detail_main.setBackgroundAlpha(0.5f, Detail_main.this);

                }
            }
        });
//加购物车
        tv_add_gwc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login check and spec-or-quantity choice as the buy button; only the confirm
                // action differs.
                goodsDetail.setSkuBean(skuBeen);
                if (token.equals("")) {
                    //未登录 跳转登录页
                    Intent intent = new Intent(Detail_main.this, Loging_Mian.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return;
                }
                if (goodsDetail.getSkuBean() != null && goodsDetail.getSkuBean().size() != 0) {

                    cleanSelectParam();

                    skuPopupWindow = new SkuPopupWindow(Detail_main.this, goodsDetail);
                    skuPopupWindow.showAtLocation(tv_add_gwc,
                            Gravity.BOTTOM, 0, 0);
                    //设置透明背景，点击外部可关闭
                    skuPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                            android.R.color.transparent));
                    skuPopupWindow.setOutsideTouchable(true);
                    //加载布局得到根View
                    View root = LayoutInflater.from(Detail_main.this).inflate(
                            R.layout.detail_main, null);
                    //以根View为锚点弹出pop
                    skuPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 10);
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    //改变透明度用于阴影的遮罩效果
                    params.alpha = 0.5f;
                    getWindow().setAttributes(params);
                    //关闭时恢复透明度
                    skuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            params.alpha = 1f;
                            getWindow().setAttributes(params);

                        }
                    });
                    //同意按钮监听
                    skuPopupWindow.setCallBackListener(new SkuPopupWindow.CallBackListener() {
                        @Override
                        public void affirm() {
                            // AddGwc reads the sku id and count from skuPopupWindow when it builds
                            // the request, so it runs before dismiss.
                            AddGwc();
                            skuPopupWindow.dismiss();

                        }
                    });

                } else {
                    //无规格 添加购物车
                    showPopupWindow(2);
                }
            }
        });
        relat_backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cart icon opens the cart screen with no extras.
        iv_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至购物车
                Intent i = new Intent(Detail_main.this, Activi_Gwc.class);
                startActivity(i);
            }
        });

    }

    /**
     * For every group, marks value 0 as selected and all others as unselected; for example, [red,
     * blue, green] becomes red selected and blue and green cleared. A group with no values is left
     * as it is, and a null list is skipped.
     */
    private void cleanSelectParam() {
        if (skuBeen != null) {
            for (int i = 0; i < skuBeen.size(); i++) {
                for (int j = 0; j < skuBeen.get(i).getPopGoodses().size(); j++) {
                    if (j == 0) {
                        skuBeen.get(i).getPopGoodses().get(0).setSelected(true);
                    } else {
                        skuBeen.get(i).getPopGoodses().get(j).setSelected(false);
                    }

                }
            }
        }

    }

    private void initView() {
        // Dimensions in pixels, read once and captured by the scroll listener.
        final float title_height = getResources().getDimension(R.dimen.title_height);
        final float head_height = getResources().getDimension(R.dimen.head_height);
        scrollView.setOnScrollListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScroll(int l, int t, boolean isBottom) {
                // Scroll offset at which the header has slid fully under the title bar; for
                // example, head 300px and title 50px give minTab 250.
                float minTab = head_height - title_height;
                // Still inside the header: the bar gets its theme colour, fading in with the
                // offset, and the header moves with the scroll.
                if (!isBottom && t <= minTab) {
                    relat_tool.setBackgroundColor(ContextCompat.getColor(Detail_main.this, R.color.zhuti));
                    TitleAlphaChange(t, minTab);
                    HeaderTranslate(t);
                } else if (!isBottom && t > minTab) {
                    TitleAlphaChange(1, 1.0f);
                    HeaderTranslate(head_height);
                    iv_back.setImageResource(R.mipmap.back_witle);
                    iv_back.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                    tv_spxq.setVisibility(View.VISIBLE);
                    spiteLine.setVisibility(View.VISIBLE);
                } else if (isBottom && t <= minTab) {
                    TitleAlphaChange(t, minTab);
                    HeaderTranslate(t);
                    iv_back.setImageResource(R.mipmap.back_witle);
                    iv_back.setBackground(getDrawable(R.drawable.yuan));
                    tv_spxq.setVisibility(View.GONE);
                    spiteLine.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The header moves up by y while the banner moves down by y / 2; for example, y = 100 puts the
     * header at -100 and the banner at +50.
     */
    private void HeaderTranslate(float y) {
        // 设置 header内容区域位移
        lvHeader.setTranslationY(-y);
        //banner中的内容
        banners.setTranslationY(y / 2);

    }

    /**
     * 设置头部透明渐变
     *
     * @param y
     */
    private void TitleAlphaChange(int y, float minTab) {
        // An int divided by a float gives a float fraction of 255; for example, t = 125 and minTab
        // = 250 give 0.5 × 255 = 127.5, truncated to 127, and t = 0 gives fully transparent. abs
        // keeps negative overscroll offsets from giving a negative alpha.
        int alpha = (int) ((Math.abs(y) / Math.abs(minTab)) * 255);
        relat_tool.getBackground().setAlpha(alpha);
    }

    /**
     * Requests the product detail by id; the network callbacks are not on the UI thread, so every
     * view update goes through runOnUiThread.
     */
    private void DetailAll() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/goodsDateils", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_main.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                // Responses that arrive after the activity has started finishing are dropped
                // before any view is touched.
                if (Detail_main.this == null || Detail_main.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            String code = jsonObject.getString("code");
                            // Code "1" means success; any other code shows the server message as a
                            // warning.
                            if (code.equals("1")) {
                                String data = jsonObject.getString("data");
                                // Gson maps the whole response for the display fields, while the
                                // spec data is parsed by hand from the raw "data" string further
                                // down.
                                DetailMainBean detailMainBean = new Gson().fromJson(response, DetailMainBean.class);
                                tv_name.setText(detailMainBean.getData().getName());
                                tv_cotent.setText(detailMainBean.getData().getIntroduce());
                                tv_price.setText("¥" + detailMainBean.getData().getPrice());
                                // Kept without the currency sign; the quantity popup adds "¥"
                                // itself.
                                Price = detailMainBean.getData().getPrice();
                                Pic = detailMainBean.getData().getPic();
                                web_introduction.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

                                /**
                                 * 设置WebView需要显示的网页
                                 */
                                String contentHtml = getHtmlData(detailMainBean.getData().getContent());
                                // The description is wrapped by getHtmlData, which limits images
                                // to the screen width, and CSS_STYLE is placed in front of the
                                // html tag to set the font size and paragraph colour.
                                String dataBase = CSS_STYLE + contentHtml + "";
                                web_introduction.loadDataWithBaseURL(null, dataBase, "text/html", "utf-8", null);

                                //轮播图
                                final List<String> pics = new ArrayList<>();
                                final List<MultiplexImage> multiplexImages = new ArrayList<>();//Mango
                                LogUtil.e("AAA", detailMainBean.getData().getPics().toString());
                                for (int i = 0; i < detailMainBean.getData().getPics().size(); i++) {
                                    String pic = detailMainBean.getData().getPics().get(i);
                                    pics.add(pic);
                                    multiplexImages.add(new MultiplexImage(pic, 1));//Mango
                                }
                                //设置指示器样式
                                banners.setBannerStyle(1);
                                //设置图片加载器
                                banners.setImageLoader(new GlideImageLoader());
                                //设置图片集合
                                banners.setImages(pics);
                                //设置自动轮播
                                banners.isAutoPlay(true);
                                //设置轮播时间
                                banners.setDelayTime(3000);
                                //设置指示器位置
                                banners.setIndicatorGravity(7);
                                //banner设置方法全部调用完毕时最后调用
                                banners.start();
                                banners.setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        // Tapping a banner image opens the viewer at that
                                        // position; an exception from opening it is only printed.
                                        Mango.setImages(multiplexImages);//Mango
                                        Mango.setPosition(position); //Mango
                                        Mango.setImageSelectListener(new ImageSelectListener() {
                                            @Override
                                            public void select(int index) {

                                            }
                                        });
                                        try {
                                            Mango.open(Detail_main.this);//Mango
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                //有规格时解析规格数据
                                if (detailMainBean.getData().getIs_attr() != 0) {
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String attr = jsonObject1.getString("attr");
                                    String compose = jsonObject1.getString("compose");
                                    LogUtil.e("AAA", "attr" + attr);
                                    JSONArray jsonArrayAttr = new JSONArray(attr);
                                    for (int s = 0; s < jsonArrayAttr.length(); s++) {
                                        SkuBean skuBean = new SkuBean();
                                        JSONObject jsonAttr = jsonArrayAttr.getJSONObject(s);
                                        String type_name = jsonAttr.getString("type_name");
                                        String val = jsonAttr.getString("val");
                                        List<SkuBean.PopGoods> popGoodses = new ArrayList<>();
                                        JSONArray jsonArrayVal = new JSONArray(val);
                                        for (int j = 0; j < jsonArrayVal.length(); j++) {
                                            JSONObject jsonVal = jsonArrayVal.getJSONObject(j);
                                            SkuBean.PopGoods popGoods = new SkuBean.PopGoods();
                                            String val_id = jsonVal.getString("val_id");
                                            String val_name = jsonVal.getString("val_name");
                                            popGoods.setLabel(val_name);
                                            popGoods.setId(val_id);
                                            popGoodses.add(popGoods);
                                            LogUtil.e("AAA", "val_names" + val_name);
                                        }

                                        skuBean.setPop_list_name(type_name);
                                        skuBean.setPopGoodses(popGoodses);
                                        // Groups are appended to the existing list, which is why
                                        // the login receiver clears skuBeen before it calls
                                        // DetailAll again.
                                        skuBeen.add(skuBean);
                                        goodsDetail.setSkuBean(skuBeen);

                                    }
                                    // The combination JSON is cached only when it is not the
                                    // literal "[]"; onDestroy removes it.
                                    if (!compose.equals("[]")) {

                                        mCache.put("SHUXING", compose);

                                    }
                                }
                                // Launched with type "ADD_GWC": runs the same cart flow as the
                                // cart button as soon as the detail is shown. When the token is
                                // empty, App.Loging_Fail is called instead of opening the login
                                // screen directly.
                                if (type.equals("ADD_GWC")) {
                                    goodsDetail.setSkuBean(skuBeen);
                                    if (token.equals("")) {
                                        App.Loging_Fail("", Detail_main.this);
                                        // Leaves only this Runnable; the views above are already
                                        // filled.
                                        return;
                                    }
                                    if (goodsDetail.getSkuBean() != null && goodsDetail.getSkuBean().size() != 0) {
                                        cleanSelectParam();

                                        skuPopupWindow = new SkuPopupWindow(Detail_main.this, goodsDetail);
                                        skuPopupWindow.showAtLocation(tv_add_gwc,
                                                Gravity.BOTTOM, 0, 0);
                                        //设置透明背景，点击外部可关闭
                                        skuPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                                                android.R.color.transparent));
                                        skuPopupWindow.setOutsideTouchable(true);
                                        //加载布局得到根View
                                        View root = LayoutInflater.from(Detail_main.this).inflate(
                                                R.layout.detail_main, null);
                                        //以根View为锚点弹出pop
                                        skuPopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 10);
                                        final WindowManager.LayoutParams params = getWindow().getAttributes();
                                        //改变透明度用于阴影的遮罩效果
                                        params.alpha = 0.5f;
                                        getWindow().setAttributes(params);
                                        //关闭时恢复透明度
                                        skuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                params.alpha = 1f;
                                                getWindow().setAttributes(params);

                                            }
                                        });
                                        //同意按钮监听
                                        skuPopupWindow.setCallBackListener(new SkuPopupWindow.CallBackListener() {
                                            @Override
                                            public void affirm() {
                                                AddGwc();
                                                skuPopupWindow.dismiss();

                                            }
                                        });
                                    } else {
                                        //无规格 添加购物车
                                        showPopupWindow(2);
                                    }
                                }
                            } else {//失败

                                // The server message is shown as a warning, and no fields are
                                // filled.
                                IOSToast.showWarn(Detail_main.this, msg);

                            }


                        } catch (JSONException e) {
                            // A JSON error is only printed, and any views set before the failing
                            // call keep their new values.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * 添加购物车 有规格
     */
    private void AddGwc() {
        // Posts the product id, login, the sku id chosen in the popup and the selected count to
        // the cart endpoint.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("goods_id", id);
        hashMap.put("uid", uid);
        hashMap.put("token", token);
        hashMap.put("goods_attr", skuPopupWindow.getSkuId());
        hashMap.put("goods_number", skuPopupWindow.getSelectCount());
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/shoppingCartAdd", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_main.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                if (Detail_main.this == null || Detail_main.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // Code "1" shows success and sends the local broadcast "shop_sx" with
                            // sx = "yes" so listeners can refresh. Codes "2" and "3" pass the
                            // message to App.Loging_Fail, and any other code shows it as a
                            // warning.
                            if (jsonObject.getString("code").equals("1")) {
                                IOSToast.showSucceed(Detail_main.this, msg);
                                Intent intent = new Intent("shop_sx");
                                intent.putExtra("sx", "yes");
                                LocalBroadcastManager.getInstance(Detail_main.this).sendBroadcast(intent);
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(msg, Detail_main.this);
                            } else {

                                IOSToast.showWarn(Detail_main.this, msg);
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
     * 添加购物车 无规格
     */
    private void AddGwc_No(String number) {
        // Same request as AddGwc with an empty goods_attr; number is the raw text of pop_num, not
        // count.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("goods_id", id);
        hashMap.put("uid", uid);
        hashMap.put("token", token);
        hashMap.put("goods_attr", "");
        hashMap.put("goods_number", number);
        OkHttpUtils.sendRequest(" https://shop.example/api.php/User/shoppingCartAdd", hashMap, new OkHttpUtils.MyCallBack() {
            @Override
            public void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IOSToast.showFail(Detail_main.this, "网络加载失败");
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                LogUtil.e("AAA", "商品====" + response);
                if (Detail_main.this == null || Detail_main.this.isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String msg = jsonObject.getString("msg");
                            // The value is discarded, but getString throws when "data" is absent,
                            // so such a response ends in the catch block without a toast.
                            jsonObject.getString("data");
                            if (jsonObject.getString("code").equals("1")) {
                                IOSToast.showSucceed(Detail_main.this, msg);
                                Intent intent = new Intent("shop_sx");
                                intent.putExtra("sx", "yes");
                                LocalBroadcastManager.getInstance(Detail_main.this).sendBroadcast(intent);
                            } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                App.Loging_Fail(msg, Detail_main.this);
                            } else {

                                IOSToast.showWarn(Detail_main.this, msg);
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
    protected void onDestroy() {
        super.onDestroy();
        // Drops the spec combination that DetailAll cached.
        mCache.remove("SHUXING");
        // Pairs with registerReceiver() in onCreate.
        localBroadcastManager.unregisterReceiver(mReceiver);
        // A null token clears every pending message and posted Runnable, so nothing reaches
        // handleMessage after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Wraps the description body in a full page with a device-width viewport, no user scaling and
     * images capped at 100% width.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

    /**
     * Placed in front of the page built by getHtmlData: 15px text with 20px line height and black
     * paragraphs.
     */
    public static final String CSS_STYLE = "<style>* {font-size:15px;line-height:20px;}p {color:#000;}</style>";

    //立即购买和立即加购物车********************************************************************
    private static final int EDIT_OK = 1;
    /**
     * On EDIT_OK, brings count in line with pop_num: empty text gives count 1 and text "1";
     * otherwise the text is parsed and written back, so "007" becomes count 7 and the text "7". It
     * touches pop_num, so it works only after showPopupWindow has bound that field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (EDIT_OK == msg.what) {
                Log.d("AAA", "handleMessage() returned:输入完成 ");
                if (pop_num.getText().toString().equals("")) {
                    count = 1;
                    pop_num.setText("1");
                } else {
                    count = Integer.parseInt(pop_num.getText().toString());
                    pop_num.setText(count + "");

                }

            }
        }
    };
    /**
     * Sends EDIT_OK through mHandler, so posting it with a delay brings the field and count in
     * line later on the UI thread.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(EDIT_OK);

        }
    };

    /**
     * 立即购买******************************
     *
     * @param type
     */
    private void showPopupWindow(int type) {
        //popupwindow第一步 添加布局 !!!!!!!!!!!!!!!!!!
        View view = LayoutInflater.from(Detail_main.this).inflate(R.layout.pop_details_sku_num, null);
        //popupwindow第二步 创建mPopWindow, 指定宽高布局
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The layout, popup and field views are all rebuilt on each call, so pop_num, pop_affirm
        // and the other popup fields always point at the newest popup.
        mPopWindow.setContentView(view);

        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        //关闭时恢复背景透明度
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Restores full opacity; the FLAG_DIM_BEHIND added by setBackgroundAlpha stays on
                // the window.
                setBackgroundAlpha(1f, Detail_main.this);
            }
        });
        //不设置背景
        mPopWindow.setBackgroundDrawable(null);
        //软键盘弹出时调整布局，不遮挡输入框
        mPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //popupwindow第四步 设置监听
        pop_num = view.findViewById(R.id.pop_num);//数量
        RelativeLayout relat_delat = view.findViewById(R.id.relat_delat); //关闭
        pop_affirm = view.findViewById(R.id.pop_affirm);//同意
        pop_gec_affirm = view.findViewById(R.id.pop_gec_affirm);//无规格确认
        pop_goods_param_image = view.findViewById(R.id.pop_goods_param_image);//商品图像
        layout_goods_param_price = view.findViewById(R.id.layout_goods_param_price); //商品价格
        pop_reduce = view.findViewById(R.id.pop_reduce); //减
        TextView pop_add = view.findViewById(R.id.pop_add); //加
        // Price comes from the detail response and is still null before the response arrives.
        layout_goods_param_price.setText("¥" + Price);
        // Mode 1 shows the order button; any other value shows the cart confirm button.
        if (type == 1) {
            pop_affirm.setVisibility(View.VISIBLE);
            pop_gec_affirm.setVisibility(View.GONE);
        } else {
            pop_affirm.setVisibility(View.GONE);
            pop_gec_affirm.setVisibility(View.VISIBLE);
        }
        //构造一个RequestOptions 对象
        RequestOptions mRequestOptions = new RequestOptions()
                // 设置占位符
                .placeholder(R.mipmap.zhanweitu)
                //设置错误的 Image
                .error(R.mipmap.zhanweitu);
        // The placeholder image is shown both while Pic loads and when it fails.
        Glide.with(Detail_main.this)
                .load(Pic)
                .apply(mRequestOptions)
                .into(pop_goods_param_image);
        pop_num.setFocusable(true);
        pop_num.setFocusableInTouchMode(true);
        pop_num.requestFocus();
        // Brings count in line with the newly inflated field: empty text starts it at 1.
        if (pop_num.getText().toString().equals("")) {
            count = 1;
            pop_num.setText("1");
        } else {
            count = Integer.parseInt(pop_num.getText().toString());
            pop_num.setText(count + "");
        }
        //减号
        pop_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button never takes the count below 1. The plus button has no upper
                // limit. Both start from the count typed into the field.
                mHandler.handleMessage(mHandler.obtainMessage(EDIT_OK));
                if (count == 1) {
                    return;
                } else {
                    // For example, with "5" typed, the handler sets count to 5, and this step
                    // makes it 4.
                    count--;
                    pop_num.setText(count + "");
                }

            }
        });

        //加号
        pop_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AAA", "点击数量加: ");
                // The handler is called directly rather than posted, so count takes up the typed
                // text before the increment; for example, an empty field gives 1, then 2.
                mHandler.handleMessage(mHandler.obtainMessage(EDIT_OK));
                count++;
                Log.e("AAA", "count: " + count);
                pop_num.setText(count + "");
            }
        });
        pop_gec_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field text as typed.
                AddGwc_No(pop_num.getText().toString());
                mPopWindow.dismiss();
            }
        });
        pop_affirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转确认订单
                Intent intent = new Intent(Detail_main.this, Detail_Order.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_type", "1");
                bundle.putString("type", "1");
                bundle.putString("ids", id);
                bundle.putString("goods_compose", "");
                bundle.putString("goods_number", pop_num.getText().toString() + "");
                bundle.putString("LiBao", "");
                intent.putExtras(bundle);
                startActivity(intent);
                mPopWindow.dismiss();
            }
        });
        relat_delat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        //popupwindow第三步 设置Pop 全局属性
        mPopWindow.setFocusable(true);
        //popupwindow第五步 设置显示位置
        View RootView = LayoutInflater.from(Detail_main.this).inflate(R.layout.activity_main, null);
        // Shown at the bottom of the screen, full width and wrap-content height.
        mPopWindow.showAtLocation(RootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the window alpha of the given context, which must be an Activity because it is cast;
     * 0.5 dims the screen behind a popup and 1 restores it. FLAG_DIM_BEHIND is added on every
     * call.
     */
    public static void setBackgroundAlpha(float bgAlpha, Context mContext) {
        Activity activity = (Activity) mContext;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
    //登录广播*********************************************************************

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when the extra "Dl" is "yes": it rereads the login and clears skuBeen so
            // the reload does not append the groups a second time. It then requests the detail
            // again, which reopens the cart flow when the screen was launched with "ADD_GWC".
            String Dl = intent.getStringExtra("Dl");
            if (Dl != null && Dl.equals("yes")) {
                sharedPreferences = getSharedPreferences("isloading", MODE_PRIVATE);
                token = sharedPreferences.getString("token", "");
                uid = sharedPreferences.getString("uid", "");
                skuBeen.clear();
                //登录后重新加载商品详情
                DetailAll();
            }
        }
    };

    /**
     * Listens on the local action "Loging_DL"; the manager is kept in a field so onDestroy can
     * unregister the same receiver.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("Loging_DL");
        localBroadcastManager.registerReceiver(mReceiver, filter);
    }
}
