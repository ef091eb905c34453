/*
 * Binds a list of priced items to RecyclerView rows, showing name, introduction, price and an
 * image per item. Two tap targets per row both open Detail_main with the item's id as a string.
 * They differ only in the "type" extra: "detal" for the row and "ADD_GWC" for the add button, so
 * the one screen receives which of the two was tapped. The constructor's list is read by reference
 * for both count and binding.
 */
package com.zalvorix.earlysummer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.DetailBean;
import com.zalvorix.earlysummer.ui.home.Detail_main;

import java.util.List;

/**
 * 首页 更多
 */
public class Adapter_Home_Gd extends RecyclerView.Adapter<Adapter_Home_Gd.ViewHolder> {

    /**
     * Kept by reference, so it must not be null and the caller must notify the adapter after
     * changing it.
     */
    private List<DetailBean.DataBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public Adapter_Home_Gd(Context context, List<DetailBean.DataBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_home_gd, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DetailBean.DataBean bean = result.get(position);

        holder.tv_name.setText(bean.getName());
        holder.tv_content.setText(bean.getIntroduce());
        // The price text is shown exactly as the bean returns it, with no currency sign added.
        holder.tv_price.setText(bean.getPrice());

        // The same image covers both the loading and the failed state.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);

        Glide.with(context).load(bean.getPic()).apply(options).into(holder.img);

        // Both listeners are reset on every bind, so a recycled holder sends the id of the item
        // now shown, not the earlier one.
        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //详情
                Intent intent = new Intent(context, Detail_main.class);
                Bundle bundle_mid = new Bundle();
                bundle_mid.putString("id", bean.getId() + "");
                // Spelled exactly as written. Any code that reads "type" has to compare against
                // this same string.
                bundle_mid.putString("type", "detal");
                intent.putExtras(bundle_mid);
                context.startActivity(intent);
            }
        });
        // The add button does not add anything itself. It opens the same detail screen, and only
        // the "type" value changes to "ADD_GWC".
        holder.relat_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加入购物车
                Intent intent = new Intent(context, Detail_main.class);
                Bundle bundle_mid = new Bundle();
                bundle_mid.putString("id", bean.getId() + "");
                bundle_mid.putString("type", "ADD_GWC");
                intent.putExtras(bundle_mid);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    /**
     * Holds the row's views, found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_content,
                tv_price;
        RelativeLayout relat_add;
        private ImageView img;
        private LinearLayout linner_next;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            linner_next = itemView.findViewById(R.id.linner_next);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_price = itemView.findViewById(R.id.tv_price);
            img = itemView.findViewById(R.id.img);
            relat_add = itemView.findViewById(R.id.relat_add);
        }
    }
}
