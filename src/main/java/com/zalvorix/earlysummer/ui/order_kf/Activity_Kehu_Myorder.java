/*
 * Hosts six order-list fragments for one customer in a ViewPager, with a TabLayout whose labels
 * come from the title array. The intent extras give the starting tab and an id, and every fragment
 * receives that id in its own arguments Bundle. After the tabs are linked to the pager, the tab
 * items are resized to their text width by reflection once layout has run. The back area finishes
 * the activity.
 */
package com.zalvorix.earlysummer.ui.order_kf;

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

public class Activity_Kehu_Myorder extends AppCompatActivity {
    private TabLayout tab;
    private ViewPager vp;
    private List<Fragment> list = new ArrayList<>();
    private MyFragmentAdapter adapter;
    private Toolbar toolbar;
    private RelativeLayout relat_back;
    /**
     * The six labels are kept in the same order as the fragments added to list in initFragment,
     * and both are passed to MyFragmentAdapter.
     */
    private String[] title = {"全部","待付款","待发货","待收货","已完成","云仓库"};
    private TextView tv_title;
    private int index;
    private String id;
    private SharedPreferences sharedPreferences;
    private String token;
    private Fragment mFragments[];
    private int mIndex;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        sharedPreferences=getSharedPreferences("isloading", Context.MODE_PRIVATE);
        token=sharedPreferences.getString("token","");
        // Bundle.getInt returns 0 when "index" is missing, so the first tab is then selected.
        Bundle bundle=getIntent().getExtras();
        index=bundle.getInt("index");
        id=bundle.getString("id");
        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("客户订单");
        relat_back=findViewById(R.id.relat_back);
        toolbar=findViewById(R.id.toolbar);
        StatusBarUtil.setGradientColor(this, toolbar);
        tab=findViewById(R.id.tab_goods);
        vp=findViewById(R.id.vp_goods);
        Utils_Tab.reflex(tab);
        initFragment();
        relat_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    private void initFragment() {
        //创建各个Fragment
        final fragment_kehu_all f1=new fragment_kehu_all();
        // Each fragment gets a separate Bundle holding the same customer id.
        Bundle b1=new Bundle();
        b1.putString("id",id);
        f1.setArguments(b1);
        final fragment_kehu_dfk f2=new fragment_kehu_dfk();
        Bundle b2=new Bundle();
        b2.putString("id",id);
        f2.setArguments(b2);
        final fragment_kehu_dfh f3=new fragment_kehu_dfh();
        Bundle b3=new Bundle();
        b3.putString("id",id);
        f3.setArguments(b3);
        final fragment_kehu_dsh f4=new fragment_kehu_dsh();
        Bundle b4=new Bundle();
        b4.putString("id",id);
        f4.setArguments(b4);
        final fragment_kehu_ywc f5=new fragment_kehu_ywc();
        Bundle b5=new Bundle();
        b5.putString("id",id);
        f5.setArguments(b5);
        final fragment_kehu_yck f6=new fragment_kehu_yck();
        Bundle b6=new Bundle();
        b6.putString("id",id);
        f6.setArguments(b6);
        //将Fragment加入到集合中
        list.add(f1);
        list.add(f2);
        list.add(f3);
        list.add(f4);
        list.add(f5);
        list.add(f6);
        //创建adapter并加载
        adapter = new MyFragmentAdapter(getSupportFragmentManager(),title,list);
        vp.setAdapter(adapter);
        // The pager keeps up to 6 pages on each side of the current one. That is more than the 5
        // other pages, so no page is destroyed when the user swipes.
        vp.setOffscreenPageLimit(6);
        // The start page is set before setupWithViewPager, so the tab selection follows the
        // pager's current item.
        vp.setCurrentItem(index);
        //Tab和ViewPager进行关联，必须在ViewPager设置过adapter之后
        tab.setupWithViewPager(vp);

        // LayoutParams margins are in pixels, so each tab gets 20 px on each side.
        setIndicatorWidth(tab,20);
    }
    //按文字宽度设置各Tab的宽度和间距
    public void setIndicatorWidth(@NonNull final TabLayout tabLayout, final int margin) {
        // Posting defers the work until after layout, when the text views usually have real
        // widths.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the private "slidingTabIndicator" field of TabLayout and the
                    // "textView" field of each tab view. If either field is absent, the caught
                    // exception ends the loop and the remaining tabs keep their default size.
                    Field tabStrip = tabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    tabStrip.setAccessible(true);
                    LinearLayout llTab = (LinearLayout) tabStrip.get(tabLayout);
                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);
                        Field textViewField = child.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView mtextView = (TextView) textViewField.get(child);
                        // Padding is cleared so the tab is exactly as wide as its text. For
                        // example, text 84 px wide with margin 20 takes 124 px of the strip.
                        child.setPadding(0, 0, 0, 0);
                        int width = mtextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes UNSPECIFIED specs, which gives the text's
                            // natural width when layout has not yet set one.
                            mtextView.measure(0, 0);
                            width = mtextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        child.setLayoutParams(params);
                        child.invalidate();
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
