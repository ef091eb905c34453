/*
 * Loads each banner page through Glide, accepting whatever the banner passes as the path, such as
 * a URL. A single placeholder image stands in while the picture loads and also when loading fails.
 */
package com.zalvorix.earlysummer.uitls;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.loader.ImageLoader;
import com.zalvorix.earlysummer.R;

/** Draws one banner page: the picture at the given URL, through Glide. */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The request is tied to the given context's lifecycle.
        Glide.with(context).load(path)
                .apply(new RequestOptions().placeholder(R.mipmap.zhanweitu).error(R.mipmap.zhanweitu))
                .into(imageView);
    }
}
