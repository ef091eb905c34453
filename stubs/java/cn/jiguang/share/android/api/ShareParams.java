package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

/** Stand-in for JShare's share content (sharing is not rebuilt): holds what is to be shared. */
public class ShareParams {

    private int shareType;
    private String title;
    private String text;
    private String url;
    private Bitmap imageData;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
