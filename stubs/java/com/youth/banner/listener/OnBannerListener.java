package com.youth.banner.listener;

/** Stand-in for banner 1.4 (not served: the registry's 2.x has another API): a tap on a page. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
