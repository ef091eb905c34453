/*
 * Turns a list of image URLs into thumbnails. onCreateViewHolder inflates item_image and keeps its
 * ImageView in the holder. onBindViewHolder loads the row's URL with Glide, showing zhanweitu
 * while loading and on error, and sets a click handler that passes that URL on. The listener is
 * optional and may be set after binding, because the handler reads the field only when tapped.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;

import java.util.List;

/**
 * The pictures of the gift package's free gift, one thumbnail each; a tap hands the tapped
 * picture's URL to the listener.
 */
public class LibaoAdapter extends RecyclerView.Adapter<LibaoAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<String> result;
    /**
     * May stay null; taps are then ignored.
     */
    private CallBackListener callBackListener;

    public LibaoAdapter(Context context, List<String> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with a null parent, so the inflater does not apply the root layout params from
        // item_image.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_image, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Kept final so the click handler reports this row's URL; a reused holder gets a new
        // handler on every bind, so a recycled row never reports an old URL.
        final String url = result.get(position);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        Glide.with(context).load(url).apply(requestOptions).into(holder.imgs);
        holder.imgs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBackListener != null) {
                    callBackListener.onChildImageClickListener(url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgs;

        public ViewHolder(View view) {
            super(view);
            imgs = view.findViewById(R.id.imgs);
        }
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Called from a click on the main thread, with the URL of the tapped row.
     */
    public interface CallBackListener {
        void onChildImageClickListener(String url);
    }
}
