/*
 * Shows short toasts centred on the screen, with a symbol prefixed to the message for failure,
 * warning or success.
 */
package com.zalvorix.earlysummer.uitls;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/** Toasts in the middle of the screen, marked as failure, warning or success. */
public class IOSToast {

    public static void showFail(Activity activity, String msg) {
        show(activity, "✕ ", msg);
    }

    public static void showWarn(Activity activity, String msg) {
        show(activity, "! ", msg);
    }

    public static void showSucceed(Activity activity, String msg) {
        show(activity, "✓ ", msg);
    }

    /**
     * Centre gravity with zero offsets puts the toast in the middle instead of the default spot
     * near the bottom.
     */
    private static void show(Activity activity, String mark, String msg) {
        Toast toast = Toast.makeText(activity, mark + msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
