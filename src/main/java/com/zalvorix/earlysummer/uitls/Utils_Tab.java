/*
 * Resizes the tab views of a TabLayout so each indicator is as wide as the tab's label, with an
 * equal margin on both sides.
 */
package com.zalvorix.earlysummer.uitls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/** Makes the indicator of each tab of a TabLayout as wide as the tab's text. */
public class Utils_Tab {

    public static void reflex(final TabLayout tabLayout) {
        // Posted so that it runs once the tabs exist and are laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The 10 dp margin in pixels: at density 3 it is 30 px on each side.
                int margin = (int) (10 * tabLayout.getResources().getDisplayMetrics().density);
                // The layout's first child is taken to be the strip that holds the tab views, laid
                // out by a LinearLayout.
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tabView = strip.getChildAt(i);
                    TextView text = findText(tabView);
                    // Tabs with no text view keep their size.
                    if (text == null) {
                        continue;
                    }
                    // The width the label takes when drawn with its own paint, so size and
                    // typeface are counted.
                    int width = (int) text.getPaint().measureText(text.getText().toString());
                    // With padding removed, the tab's width is exactly the measured text width.
                    tabView.setPadding(0, 0, 0, 0);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = width;
                    // A weight of 0 keeps the strip from spreading spare width over the tabs,
                    // which would override the set width.
                    params.weight = 0;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }
            }
        });
    }

    /**
     * Searches depth-first and returns the first TextView found, or null if the subtree has none.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
