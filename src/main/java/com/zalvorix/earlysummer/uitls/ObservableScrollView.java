package com.zalvorix.earlysummer.uitls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll change to its listener: the scroll x and y in pixels,
 * and whether the content is scrolled to its bottom.
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScroll(int l, int t, boolean isBottom);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            boolean isBottom = getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight();
            scrollViewListener.onScroll(l, t, isBottom);
        }
    }
}
