package com.leaf.library;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for com.leaf.library.StatusBarUtil (not served by any registry): colours the status bar
 * like the given toolbar, and asks for dark status bar icons.
 */
public class StatusBarUtil {

    public static void setGradientColor(Activity activity, View toolbar) {
        Drawable background = toolbar == null ? null : toolbar.getBackground();
        if (background instanceof ColorDrawable) {
            activity.getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
        }
    }

    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        activity.getWindow().setStatusBarColor(Color.WHITE);
    }
}
