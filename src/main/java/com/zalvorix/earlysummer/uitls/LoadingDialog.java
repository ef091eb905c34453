/*
 * Shows a plain progress spinner in a dialog with a transparent window background.
 */
package com.zalvorix.earlysummer.uitls;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/** A modal spinner shown while a request runs. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // Touches outside do not close the spinner, but the back key still can, since cancelable
        // is left unchanged.
        setCanceledOnTouchOutside(false);
        // Colour 0 is fully transparent, so only the spinner shows and not the dialog's frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
