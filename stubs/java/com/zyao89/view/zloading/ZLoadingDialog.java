/*
 * Wraps one Dialog built in the constructor; the setters restyle its hint and box in place.
 */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the ZLoading library's dialog (not served by any registry): a plain modal dialog
 * with the platform's spinner and a hint text, with the builder-style setters the app calls.
 */
public class ZLoadingDialog {
    private final Dialog dialog;
    private final LinearLayout box;
    private final TextView hint;

    public ZLoadingDialog(Context context) {
        dialog = new Dialog(context);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        box.addView(new ProgressBar(context));
        hint = new TextView(context);
        box.addView(hint);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Ignored, as is setLoadingColor: the platform spinner stays, where ZLoading draws the chosen
     * animation.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hint.setText(text);
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        hint.setTextSize(size);
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hint.setTextColor(color);
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        box.setBackgroundColor(color);
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
