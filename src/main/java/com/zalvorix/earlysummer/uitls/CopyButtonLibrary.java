package com.zalvorix.earlysummer.uitls;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

/** Copies the text of a TextView to the clipboard. */
public class CopyButtonLibrary {

    /**
     * The context is needed both for the clipboard service and for the toast.
     */
    private final Context context;
    private final TextView textView;

    public CopyButtonLibrary(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public void init() {
        // Copies the text the view shows at the time of this call, with the clip label "text", and
        // then confirms with a short toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", textView.getText().toString()));
        ToastUtils.showToast(context, "复制成功");
    }
}
