/*
 * Shows the user's orders as six tabbed pages in a ViewPager, opening on the tab picked by the
 * intent's "index" extra. onCreate reads the stored token, tints the status bar and finds the
 * views, then calls initFragment. initFragment builds the six fragments in the same order as the
 * title array, binds them through MyFragmentAdapter, selects the starting page and links the
 * TabLayout to the pager. setIndicatorWidth then reaches into TabLayout's private fields by
 * reflection to size each tab to its own text width, with a fixed margin on each side. The back
 * button closes the activity.
 */
package com.zalvorix.earlysummer.ui.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.leaf.library.StatusBarUtil;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.adapter.MyFragmentAdapter;
import com.zalvorix.earlysummer.uitls.Utils_Tab;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Activity_Myorder extends AppCompatActivity {
    private ViewPager vp;
    private TabLayout tab;
    private RelativeLayout relat_back;
    private List<Fragment> list = new ArrayList<>();
    /**
     * Each title sits at the same position as its fragment in list, and both go to
     * MyFragmentAdapter together, so the two orders must be kept in step.
     */
    private String[] title = {"全部", "待付款", "待发货", "待收货", "已完成", "云仓库"};
    private MyFragmentAdapter adapter;
    private Toolbar toolbar;
    private TextView tv_title;
    private String token;
    private SharedPreferences sharedPreferences;
    private Fragment[] mFragments;
    private int mIndex;
    private int index;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        sharedPreferences = getSharedPreferences("isloading", Context.MODE_PRIVATE);
        // The token is read from the "isloading" preferences and is an empty string when it was
        // never stored.
        token = sharedPreferences.getString("token", "");
        Bundle extras = getIntent().getExtras();
        // This picks the tab to open, from 0 to 5, in title order. Without extras, or when the key
        // is absent, it is 0, which opens the first tab.
        index = extras == null ? 0 : extras.getInt("index");
        relat_back = findViewById(R.id.relat_back);
        toolbar = findViewById(R.id.toolbar);
        //沉浸式状态栏
        StatusBarUtil.setGradientColor(this, toolbar);
        tab = findViewById(R.id.tab_goods);
        vp = findViewById(R.id.vp_goods);
        Utils_Tab.reflex(tab);
        initFragment();
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initFragment() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("我的订单");
        fragment_all fragment_all_ = new fragment_all();

        fragment_dfk fragment_dfk_ = new fragment_dfk();
        fragment_dfh fragment_dfh_ = new fragment_dfh();
        fragment_dsh fragment_dsh_ = new fragment_dsh();
        fragment_ywc fragment_ywc_ = new fragment_ywc();
        fragment_yc fragment_yc_ = new fragment_yc();
        list.add(fragment_all_);
        list.add(fragment_dfk_);
        list.add(fragment_dfh_);
        list.add(fragment_dsh_);
        list.add(fragment_ywc_);
        list.add(fragment_yc_);
        // The adapter is given the fragment manager, the titles and the six fragments in the order
        // they were added above.
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), title, list);
        vp.setAdapter(adapter);
        //设置viewpager预加载
        vp.setOffscreenPageLimit(1);
        // The page is chosen before setupWithViewPager, which builds the tabs from the adapter and
        // selects the tab that matches the pager's current item.
        vp.setCurrentItem(index);
        tab.setupWithViewPager(vp);
        // The margin is used directly as a layout margin, so 20 means 20 pixels on each side of
        // every tab.
        setIndicatorWidth(tab, 20);
    }
    public void setIndicatorWidth(@NonNull final TabLayout tabLayout,
                                  final int margin) {
        // The work is posted so that it runs after the tabs have been laid out, when the text
        // views can already report a width.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的slidingTabIndicator属性
                    Field tabLayoutField = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    tabLayoutField.setAccessible(true);
                    LinearLayout ll_tab_container = (LinearLayout) tabLayoutField.get(tabLayout);
                    for (int i = 0; i < ll_tab_container.getChildCount(); i++) {
                        View tabView = ll_tab_container.getChildAt(i);
                        // Each child of the strip is a tab view that holds its label in a private
                        // "textView" field.
                        Field tabViewField = tabView.getClass().getDeclaredField("textView");
                        tabViewField.setAccessible(true);
                        TextView textView = (TextView) tabViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //拿到textView的宽，为0时先测量再取宽
                        int width = textView.getWidth();
                        if (width == 0) {
                            // A measure spec of 0 means UNSPECIFIED, so the label is measured at
                            // its natural, unconstrained width.
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        //设置tab宽度和左右间距
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // For a label 120 px wide and a margin of 20, the tab is 120 px wide with
                        // 20 px on each side, so it takes 160 px of the strip.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
