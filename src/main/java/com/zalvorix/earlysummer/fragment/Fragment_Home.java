/*
 * Builds the shop's home screen. When the view is created, the fragment reads a stored token,
 * binds the views, wires the search and gift-pack entries, asks the server for the latest app
 * version and, on a first run, shows an agreement dialog. A pull-to-refresh, started automatically
 * once, calls All for categories, notices, member packages, banners and the ad image, and
 * DetailAll for page 1 of the goods. Load-more advances currentPage and appends the next page. The
 * lists are owned by the fragment and shared with adapters created once in findID, so they are
 * always filled in place. Each network answer is applied on the UI thread, and only while the
 * activity is still alive.
 */
package com.zalvorix.earlysummer.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jelly.mango.MultiplexImage;
import com.leaf.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zalvorix.earlysummer.App;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.Adapte_Home_Title;
import com.zalvorix.earlysummer.adapter.Adapter_Home_Gd;
import com.zalvorix.earlysummer.adapter.Adapter_Home_Hy;
import com.zalvorix.earlysummer.bean.BannerBean;
import com.zalvorix.earlysummer.bean.DetailBean;
import com.zalvorix.earlysummer.bean.HomeBean;
import com.zalvorix.earlysummer.ui.home.Activity_GongGao;
import com.zalvorix.earlysummer.ui.home.Activity_Libao;
import com.zalvorix.earlysummer.ui.home.Activity_Serch;
import com.zalvorix.earlysummer.ui.home.Detail_main;
import com.zalvorix.earlysummer.ui.home.Detail_main_tc;
import com.zalvorix.earlysummer.ui.person.Person_fwxy;
import com.zalvorix.earlysummer.uitls.GlideImageLoader;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.OkHttpUtils;
import com.zalvorix.earlysummer.uitls.RecyclerViewSpacesItemDecoration;
import com.zalvorix.earlysummer.uitls.VerticalTextview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each adapter keeps a reference to one of the lists declared below. Code that reloads data must
 * mutate those lists and then notify the adapter; assigning a new list would leave the adapter
 * showing the old one.
 */
public class Fragment_Home extends Fragment {
    private Toolbar toolbar;
    /**
     * Opened on the "isloading" preferences file in onCreateView, before anything else reads it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Separate preferences file that holds only the isFirstRun flag used by fist.
     */
    private SharedPreferences sharedPreferencesFirst;
    /**
     * Read once in onCreateView and empty when nothing is stored under "token".
     */
    private String token;
    private Adapter_Home_Hy adapter_home;
    private List<BannerBean.DataBean> bannerBeans = new ArrayList<>();
    private Adapter_Home_Gd adapterHomeGd;
    /**
     * Page number sent by DetailAll. It starts at 1, is set back to 1 on refresh and is raised by
     * one on load-more. It is read again when the answer arrives, to decide whether to replace the
     * goods list or append to it.
     */
    private int currentPage = 1;
    /**
     * Backs adapte_home_title and is filled by All.
     */
    private List<HomeBean.DataBean.CateBean> cateBeans = new ArrayList<>();
    /**
     * Filled by All. The notice ticker maps a tapped position back to an entry of this list.
     */
    private List<HomeBean.DataBean.NoticeBean> noticeBeans = new ArrayList<>();
    /**
     * Backs adapter_home, the one-column member package list.
     */
    private List<HomeBean.DataBean.PackageBean> packageBeans = new ArrayList<>();
    private Adapte_Home_Title adapte_home_title;
    private Banner banners;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backs adapterHomeGd. All goods pages loaded so far are accumulated here in request order.
     */
    private List<DetailBean.DataBean> dataBeans = new ArrayList<>();
    private RecyclerView recy_title;
    RelativeLayout relat_serch;
    private RelativeLayout relat_sjhy;
    /**
     * Rebuilt on every successful All answer with the notice titles, in the same order as
     * noticeBeans.
     */
    private ArrayList<String> gundong;
    private VerticalTextview tv_tongzhi;
    private ImageView img_qg;
    private RecyclerView relat_hy;
    private RecyclerView recy_more;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the inflated tree is not attached here; the fragment attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, null, false);
        // Must run before findID. findID starts the first refresh, and the token has to be read
        // before that.
        sharedPreferences = getActivity().getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("token", "");
        // findID must come before btn, because btn sets listeners on relat_serch and relat_sjhy,
        // which are only assigned in findID.
        findID(view);
        btn();
        // Starts the version request at once, independently of the home data loads that the
        // refresh triggers.
        getVersion();
        // The agreement dialog is shown over the screen while the data requests are already
        // running.
        fist();
        return view;
    }

    /**
     * Shows the service agreement and privacy policy dialog until the user accepts. Accepting
     * stores false under isFirstRun. Declining keeps it true and closes the activity, so the
     * dialog appears again next time.
     */
    private void fist() {
        sharedPreferencesFirst = getActivity().getSharedPreferences("isFist", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencesFirst.edit();
        // Defaults to true, so a fresh install, with no stored value, always sees the dialog.
        boolean isFirstRun = sharedPreferencesFirst.getBoolean("isFirstRun", true);
        Log.e("AAA", "isFirstRun: " + isFirstRun);
        if (isFirstRun) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
            View view = View.inflate(getContext(), R.layout.dialog_yhxy, null);
            builder.setView(view);
            // The dialog cannot be closed with back or an outside tap, so the user must press one
            // of its two buttons.
            builder.setCancelable(false);
            Button btnZbsy = view.findViewById(R.id.btn_zbsy);
            Button btnSure = view.findViewById(R.id.btn_sure);
            TextView tvDialog = view.findViewById(R.id.tv_dialog);
            TextView tvTitle = view.findViewById(R.id.tv_title);

            SpannableStringBuilder spannable = new SpannableStringBuilder();
            // The span offsets below are character indices into this exact text. Editing the
            // wording means recomputing them.
            spannable.append("请您阅读《服务协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务");
            //《服务协议》文字点击后的事件
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens Person_fwxy with a title and a "mark" key. The key selects which
                    // document is shown: serviceAgreemen here and privacyPolicy in the second
                    // span.
                    Intent intent = new Intent(getContext(), Person_fwxy.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "服务协议");
                    bundle.putString("mark", "serviceAgreemen");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }, 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDialog.setText(spannable);
            //《服务协议》的文字颜色
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#72BE48")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //《隐私政策》文字点击后的事件
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getContext(), Person_fwxy.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "隐私政策");
                    bundle.putString("mark", "privacyPolicy");
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }, 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDialog.setText(spannable);
            //《隐私政策》的文字颜色
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#72BE48")), 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //这段文字让textview的点击事件生效
            tvDialog.setMovementMethod(LinkMovementMethod.getInstance());
            // Runs after all four spans and the movement method are set, so this final call
            // carries every span and the link handling.
            tvDialog.setText(spannable);

            // Listeners are attached right after show. This all happens on the UI thread, so no
            // tap can arrive in between.
            AlertDialog dialog = builder.create();
            dialog.show();
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putBoolean("isFirstRun", false);
                    // commit writes synchronously, so the flag is on disk before the dialog closes
                    // and a later launch skips the dialog.
                    editor.commit();
                    dialog.dismiss();
                }
            });
            btnZbsy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putBoolean("isFirstRun", true);
                    editor.commit();
                    // Declining closes the hosting activity. The requests already started by
                    // onCreateView may still answer, but their callbacks stop once the activity is
                    // finishing.
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Binds every view, creates the three adapters over the shared lists, and installs the refresh
     * and load-more handlers. It ends by starting the first refresh, which is the only path that
     * first calls All and DetailAll.
     */
    private void findID(View view) {

        toolbar = view.findViewById(R.id.toolbar);
        // Applies a gradient status bar colour that follows the toolbar.
        StatusBarUtil.setGradientColor(getActivity(), toolbar);
        img_qg = view.findViewById(R.id.img_qg);
        tv_tongzhi = view.findViewById(R.id.tv_tongzhi);
        tv_tongzhi.setText(12, 1, Color.BLACK);//设置属性
        tv_tongzhi.setTextStillTime(3000);//设置停留时长间隔
        tv_tongzhi.setAnimTime(300);//设置进入和退出的时间间隔
        //轮播图
        banners = view.findViewById(R.id.bunner);
        relat_sjhy = view.findViewById(R.id.relat_sjhy);

        recy_title = view.findViewById(R.id.recy_title);
        relat_serch = view.findViewById(R.id.relat_serch);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recy_more = view.findViewById(R.id.recy_more);
        //分类
        adapte_home_title = new Adapte_Home_Title(getContext(), cateBeans);
        // Categories are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recy_title.setLayoutManager(gridLayoutManager);
        recy_title.setAdapter(adapte_home_title);
        // Each inner list has nested scrolling turned off, so it does not pass its own scroll
        // events to the enclosing scrolling parent.
        recy_title.setNestedScrollingEnabled(false);
        //会员
        relat_hy = view.findViewById(R.id.relat_hy);
        adapter_home = new Adapter_Home_Hy(getContext(), packageBeans);
        // A staggered grid with a span count of 1 gives a single vertical column of packages.
        StaggeredGridLayoutManager hyGridManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        relat_hy.setLayoutManager(hyGridManager);
        relat_hy.setAdapter(adapter_home);
        relat_hy.setNestedScrollingEnabled(false);
        //下拉商品
        adapterHomeGd = new Adapter_Home_Gd(getContext(), dataBeans);
        // Goods are shown in two staggered columns, so items of different heights fill both
        // columns.
        StaggeredGridLayoutManager gridManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recy_more.setLayoutManager(gridManager);
        recy_more.setAdapter(adapterHomeGd);
        // The keys name the sides that RecyclerViewSpacesItemDecoration reads. Every goods item
        // gets 10 on the left and right and 15 at the bottom.
        HashMap<String, Integer> map = new HashMap<>();
        map.put("left_decoration", 10);
        map.put("right_decoration", 10);
        map.put("bottom_decoration", 15);
        recy_more.addItemDecoration(new RecyclerViewSpacesItemDecoration(map));
        recy_more.setNestedScrollingEnabled(false);

        // Triggers the first refresh. It runs the onRefresh handler below, which is where All and
        // DetailAll are first called.
        refreshLayout.autoRefresh();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The lists are emptied, and their adapters told, while the new page loads, and
                // resetting the page restarts the goods list from the first page.
                cateBeans.clear();
                noticeBeans.clear();
                packageBeans.clear();
                dataBeans.clear();
                adapte_home_title.notifyDataSetChanged();
                adapter_home.notifyDataSetChanged();
                adapterHomeGd.notifyDataSetChanged();
                currentPage = 1;
                // The lists were emptied just above, so this check passes and both loads run on
                // every refresh.
                if (cateBeans.size() == 0) {
                    All();
                    DetailAll();
                }
                // The spinner closes 2000 ms later whether or not the two responses have arrived.
                // Their data appears whenever each callback runs.
                refreshLayout.finishRefresh(2000);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request. After a refresh the first load-more asks for page 2,
                // the next one for page 3, and so on. A failed request leaves the number advanced,
                // so the following load-more asks for the page after it.
                currentPage++;
                DetailAll();
                // The load-more indicator also closes after a fixed 2000 ms, independently of the
                // answer.
                refreshLayout.finishLoadMore(2000);
            }
        });
    }

    /**
     * Wires the two entry points that open other screens. It relies on findID having assigned both
     * views.
     */
    private void btn() {
        //搜索
        relat_serch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), Activity_Serch.class);
                Bundle bundle = new Bundle();
                // The search screen gets an empty id, which marks it as opened from the home page
                // rather than for a given item.
                bundle.putString("id", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //礼包
        relat_sjhy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), Activity_Libao.class);
                startActivity(intent);
            }
        });


    }

    /**
     * ==========================分类、会员、公告、轮播图、首页广告
     * ==========================开始
     */
    private void All() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("", "");
        // The callbacks below touch views only inside runOnUiThread, and each one first checks
        // that the activity still exists.
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Index/index", hashMap,

                new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onFailure(IOException e) {
                        // If the fragment is detached, getActivity is null, and a finishing
                        // activity should not show a toast. In either case the failure is dropped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IOSToast.showWarn(getActivity(), "网络加载失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        LogUtil.e("AAA", "首页====" + response);
                        // Successful answers are applied only while an activity is attached and
                        // not finishing. Otherwise the response is logged and ignored.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // msg is read before the code is checked, so an answer
                                        // without "msg" throws JSONException. It then falls to the
                                        // catch below, where it is only printed.
                                        String msg = jsonObject.getString("msg");
                                        // code "1" means success. "2" or "3" goes to
                                        // App.Loging_Fail with the server message. Any other code
                                        // shows that message as a warning.
                                        if (jsonObject.getString("code").equals("1")) {
                                            // The same text is parsed a second time, by Gson, into
                                            // HomeBean, so the typed data and the code check come
                                            // from one response.
                                            HomeBean homeBean = new Gson().fromJson(response, HomeBean.class);
                                            // These lists back adapters created in findID, so they
                                            // are filled in place rather than replaced, and notify
                                            // is called afterwards. Each answer empties them first,
                                            // so two refreshes answered late show the page once.
                                            cateBeans.clear();
                                            noticeBeans.clear();
                                            packageBeans.clear();
                                            cateBeans.addAll(homeBean.getData().getCate());
                                            noticeBeans.addAll(homeBean.getData().getNotice());
                                            packageBeans.addAll(homeBean.getData().getPackageX());
                                            //首页广告图像
                                            Glide.with(getContext()).load(homeBean.getData().getAd_pic()).into(img_qg);
                                            adapte_home_title.notifyDataSetChanged();
                                            adapter_home.notifyDataSetChanged();
                                            //公告滚动
                                            gundong = new ArrayList<>();
                                            // The loop is bounded by noticeBeans.size() but reads
                                            // the response's notice list. The two sizes match
                                            // because noticeBeans was emptied just above.
                                            for (int i = 0; i < noticeBeans.size(); i++) {
                                                String title = homeBean.getData().getNotice().get(i).getTitle();
                                                String id = homeBean.getData().getNotice().get(i).getId() + "";
                                                LogUtil.e("AAA", "title=====" + title);
                                                gundong.add(title);
                                            }
                                            // Titles are passed in noticeBeans order, so a tapped
                                            // position in the ticker is also an index into
                                            // noticeBeans.
                                            tv_tongzhi.setTextList(gundong);
                                            tv_tongzhi.setOnItemClickListener(new VerticalTextview.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(int position) {
                                                    Intent intent = new Intent(getContext(), Activity_GongGao.class);
                                                    Bundle bundle = new Bundle();
                                                    // Looks up the notice by the tapped position in
                                                    // noticeBeans, which was refilled from this same
                                                    // response. The screen therefore opens the notice
                                                    // whose title was shown.
                                                    bundle.putString("id", noticeBeans.get(position).getId() + "");
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }
                                            });

                                            //轮播图
                                            final List<String> path = new ArrayList<>();
                                            List<MultiplexImage> images = new ArrayList<>();
                                            for (int i = 0; i < homeBean.getData().getBanner().size(); i++) {
                                                String pic = homeBean.getData().getBanner().get(i).getPic();
                                                path.add(pic);
                                                images.add(new MultiplexImage(pic, 1));
                                            }
                                            // The outline is a rectangle the size of the banner
                                            // with corners of radius 8 pixels. It is computed from
                                            // the view's current width and height each time the
                                            // outline is requested.
                                            banners.setOutlineProvider(new ViewOutlineProvider() {
                                                @Override
                                                public void getOutline(View view, Outline outline) {
                                                    //加入圆角
                                                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 8);
                                                }
                                            });
                                            // Without clipping to the outline, the rounded
                                            // rectangle would only affect shadows. Clipping makes
                                            // the images themselves show rounded corners.
                                            banners.setClipToOutline(true);
                                            //设置banner样式
                                            banners.setBannerStyle(1);
                                            //设置图片加载器
                                            banners.setImageLoader(new GlideImageLoader());
                                            //设置图片网址或地址的集合
                                            banners.setImages(path);
                                            //设置是否为自动轮播，默认是“是”
                                            banners.isAutoPlay(true);
                                            //设置轮播的时间间隔
                                            banners.setDelayTime(3000);
                                            //设置指示器的位置，小点点，左中右
                                            banners.setIndicatorGravity(7);
                                            //banner设置方法全部调用完毕时最后调用
                                            banners.start();
                                            // The listener captures this response's homeBean, so
                                            // taps always refer to the banners from the most
                                            // recent successful answer.
                                            banners.setOnBannerListener(new OnBannerListener() {
                                                @Override
                                                public void OnBannerClick(int position) {
                                                    // Type 1 opens Detail_main with the banner's val as
                                                    // the id and "detal" as the type. Type 2 opens
                                                    // Detail_main_tc with only the id. Any other type
                                                    // does nothing on tap.
                                                    if (homeBean.getData().getBanner().get(position).getType() == 1) {
                                                        Intent intent = new Intent(getContext(), Detail_main.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", homeBean.getData().getBanner().get(position).getVal());
                                                        bundle.putString("type", "detal");
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    } else if (homeBean.getData().getBanner().get(position).getType() == 2) {
                                                        Intent intent = new Intent(getContext(), Detail_main_tc.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("id", homeBean.getData().getBanner().get(position).getVal());
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });


                                        } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                            // Codes 2 and 3 are handled the same way, by
                                            // App.Loging_Fail with the server message and the
                                            // current activity.
                                            App.Loging_Fail(msg, getActivity());
                                        } else {
                                            IOSToast.showWarn(getActivity(), msg);
                                        }

                                    } catch (JSONException e) {
                                        // On a parse error the lists, banner and ticker keep
                                        // whatever they showed before. That may be empty right
                                        // after a refresh, since refresh cleared them.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
    }
    /***========================== 结束*/


    /**
     * ==========================商品
     * ==========================开始
     */
    private void DetailAll() {
        // Requests one page of the goods list, using currentPage. Results are appended to
        // dataBeans, and a first page empties it first.
        HashMap<String, Object> hashMap = new HashMap<>();
        // Requests ten goods per page for currentPage. The empty keyword asks for the unfiltered
        // list, unlike the search screen.
        hashMap.put("page", currentPage);
        hashMap.put("number", 10);
        hashMap.put("keyword", "");
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Goods/goods", hashMap,
                new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onFailure(IOException e) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The goods failure uses showFail, while the home data failure
                                // above uses showWarn. Otherwise the handling is the same.
                                IOSToast.showFail(getActivity(), "网络加载失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        LogUtil.e("AAA", "商品====" + response);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String msg = jsonObject.getString("msg");
                                        // Uses the same code handling as All: 1 for success, 2 or
                                        // 3 for App.Loging_Fail, anything else shown as a warning.
                                        if (jsonObject.getString("code").equals("1")) {
                                            DetailBean detailBean = new Gson().fromJson(response, DetailBean.class);
                                            // A first page replaces the list, so two refreshes
                                            // answered late show it once.
                                            if (currentPage == 1) {
                                                dataBeans.clear();
                                            }
                                            // Example: a refresh loads page 1 with ten items, and
                                            // one load-more appends page 2, leaving twenty items
                                            // in dataBeans in page order.
                                            dataBeans.addAll(detailBean.getData());
                                            adapterHomeGd.notifyDataSetChanged();
                                        } else if (jsonObject.getString("code").equals("2") || jsonObject.getString("code").equals("3")) {
                                            App.Loging_Fail(msg, getActivity());
                                        } else {
                                            IOSToast.showWarn(getActivity(), msg);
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
    /***========================== 结束*/


    /**
     * ========================更新接口=======================
     */
    private void getVersion() {
        // Reads the installed versionName and asks the server for the current release. When the
        // server's version is newer, an update dialog is shown, which may be forced.
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            // Flag 0 asks for the basic package information, which is enough to read versionName.
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = info.versionName; // 版本名
        HashMap<String, Object> hashMap = new HashMap<>();
        // type "1" is the only parameter sent. The server picks the release record that matches
        // it.
        hashMap.put("type", "1");
        OkHttpUtils.sendRequest(" https://shop.example/api.php/Public/getVersion", hashMap,
                new OkHttpUtils.MyCallBack() {
                    @Override
                    public void onFailure(IOException e) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IOSToast.showFail(getActivity(), "网络加载失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(final String response) {
                        LogUtil.e("AAA", "个人中心====" + response);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String msg = jsonObject.getString("msg");
                                        // Unlike All and DetailAll, there is no branch for codes 2
                                        // and 3 here. Every non-1 code is shown as a warning.
                                        if (jsonObject.getString("code").equals("1")) {
                                            String data = jsonObject.getString("data");
                                            // An empty "data" string means there is no release
                                            // record, so no dialog is shown.
                                            if (!data.equals("")) {
                                                JSONObject jsonObject1 = new JSONObject(data);
                                                String version_number = jsonObject1.getString("version_number");
                                                String link = jsonObject1.getString("link");
                                                // Decides the dialog mode: 0 means optional, and any
                                                // other value means forced.
                                                int is_force = jsonObject1.getInt("is_force");//是否强制
                                                // versionName is compared with the server's
                                                // version_number part by part. For example, installed
                                                // 1.2.5 against a server value of 1.3 shows the
                                                // dialog, while equal values, or 1.9 against an
                                                // installed 1.10, show nothing.
                                                if (App.isNewer(version_number, appVersion)) {
                                                    if (is_force == 0) {
                                                        // Optional update: the dialog can be dismissed with
                                                        // back or an outside tap, and its cancel button only
                                                        // closes it.
                                                        dialog(link, true, 0);
                                                    } else {
                                                        // Forced update: back and outside taps are disabled,
                                                        // and cancel closes the activity, as dialog
                                                        // describes.
                                                        dialog(link, false, 1);
                                                    }
                                                }
                                            }
                                        } else {
                                            IOSToast.showWarn(getActivity(), msg);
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
     * cancelable is passed to setCancelable, so it controls back and outside taps. is_force selects
     * the cancel behaviour: 0 only dismisses, any other value broadcasts and finishes the activity.
     */
    private void dialog(String link, boolean cancelable, int is_force) {
        // Builds the update prompt with the transparent dialog style, then wires cancel and
        // confirm. The confirm behaviour is the same in both modes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentDialog);
        View view = View.inflate(getContext(), R.layout.dialog_tcdl, null);
        builder.setView(view);
        builder.setCancelable(cancelable);
        TextView tv_title = view.findViewById(R.id.tv_title);
        RelativeLayout btn_qx = view.findViewById(R.id.btn_qx);
        RelativeLayout btn_sure = view.findViewById(R.id.btn_sure);
        // The title is set in code, so the layout's own text for it is replaced on every show.
        tv_title.setText("立即前往更新");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        btn_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_force == 0) {
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                    // The "Loging_TC" action, carrying Tc set to "yes", reaches only receivers
                    // registered with LocalBroadcastManager in this app process.
                    Intent intent = new Intent("Loging_TC");
                    intent.putExtra("Tc", "yes");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    // Finishes the hosting activity right after sending the broadcast, so the app
                    // cannot be used without the update.
                    getActivity().finish();
                }
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with the server's link lets the system choose the app that
                // opens it, such as a browser for an http link.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(link);
                intent.setData(content_url);
                startActivity(intent);
                // The dialog is closed after the link is opened, including in forced mode. In that
                // mode the activity itself stays open.
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Restarts the notice ticker each time the fragment becomes visible. tv_tongzhi is always
     * assigned by then, because onCreateView runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        tv_tongzhi.startAutoScroll();
    }

    /**
     * Stops the ticker's timed scrolling while the fragment is not in the foreground. This pairs
     * with the start in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        tv_tongzhi.stopAutoScroll();
    }
}
