/*
 * Builds the three tab fragments and their labels once in onCreate, and keeps mIndex as the one
 * visible tab. A tap on a label calls setIndexSelected with that label's position, and
 * setTabColors recolours every label after each change. Fragments are only hidden or shown, so
 * each keeps its state while another tab is open.
 */
package com.zalvorix.earlysummer;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvorix.earlysummer.fragment.Fragment_Gwc;
import com.zalvorix.earlysummer.fragment.Fragment_Home;
import com.zalvorix.earlysummer.fragment.Fragment_Person;
import com.zalvorix.earlysummer.uitls.BaseActivity;

/**
 * The app's main screen: the tabs 首页, 购物车 and 我的 at the bottom, each tab's fragment added once and
 * then shown or hidden.
 */
public class MainActivity extends BaseActivity {
    /** One fragment a tab, in the order of tabs. */
    private Fragment[] mFragments;
    private TextView[] tabs;
    /**
     * Position of the visible tab; it starts at 0, which matches the home fragment that onCreate
     * adds.
     */
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFragments = new Fragment[]{new Fragment_Home(), new Fragment_Gwc(), new Fragment_Person()};
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_gwc), findViewById(R.id.tab_person)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> setIndexSelected(index));
        }
        // Only the home fragment is added at start; the other two are added by setIndexSelected
        // the first time their tab is chosen, so mIndex must begin at 0 to match.
        getSupportFragmentManager().beginTransaction().add(R.id.main_content, mFragments[0]).commit();
        setTabColors();
    }

    private void setIndexSelected(int index) {
        // A tap on the tab already shown does nothing, so the same fragment is never hidden and
        // shown in one transaction.
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments[mIndex]);
        // isAdded keeps a fragment from being added twice: going home, then 我的, then home again,
        // the third tap finds home already added and only shows it.
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.main_content, mFragments[index]);
        }
        ft.show(mFragments[index]).commit();
        mIndex = index;
        setTabColors();
    }

    private void setTabColors() {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(this, i == mIndex ? R.color.zhuti : R.color.tv_666));
        }
    }
}
