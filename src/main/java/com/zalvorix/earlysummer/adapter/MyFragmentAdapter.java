package com.zalvorix.earlysummer.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pages of a ViewPager: the given fragments, titled by position from the given titles.
 * A page that leaves the pager's range is destroyed with its fragment, so that the fragment's
 * receiver, registered with its view and unregistered in onDestroyView, is never registered
 * twice.
 */
public class MyFragmentAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;
    private final List<Fragment> fragments;

    public MyFragmentAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
