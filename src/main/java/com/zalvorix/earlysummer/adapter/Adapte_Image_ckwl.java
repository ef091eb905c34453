/*
 * Loads each string of a list with Glide into the image view of an item_image_ckwl row, one row
 * per entry. It works the same way as Adapte_Image; only the inflated layout differs.
 * onCreateViewHolder inflates the row and caches its image view once per holder, and
 * onBindViewHolder reuses that holder for whatever position it is given.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;

import java.util.List;

public class Adapte_Image_ckwl extends RecyclerView.Adapter<Adapte_Image_ckwl.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<String> result;

    //传递过来的参数
    public Adapte_Image_ckwl(Context context, List<String> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_image_ckwl, null));
    }

    /*加载数据*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        // The placeholder shows during loading and stays if the load fails, so a cell is not left
        // blank for an address that cannot be fetched.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        Glide.with(context).
                load(result.get(i))
                .apply(requestOptions)
                .into(holder.imgs);

    }

    @Override
    public int getItemCount() {
        // One cell per address; an empty list shows nothing.
        return result.size();
    }

    /*布局的初始化*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgs;

        public ViewHolder(View view) {
            super(view);

            imgs = view.findViewById(R.id.imgs);
        }
    }


}
