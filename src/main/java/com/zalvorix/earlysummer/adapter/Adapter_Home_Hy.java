/*
 * Binds a list of packages to RecyclerView rows, each showing a rank name, introduction text, a
 * price with a ¥ sign and a Glide-loaded image. Both the buy text and the whole row open
 * Detail_main_tc with the package id as a string under "id", so the two taps lead to the same
 * screen with the same data. The list from the constructor is read by reference for count and
 * binding.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.HomeBean;
import com.zalvorix.earlysummer.ui.home.Detail_main_tc;

import java.util.List;

/**
 * 会员套餐
 */
public class Adapter_Home_Hy extends RecyclerView.Adapter<Adapter_Home_Hy.ViewHolder> {

    /**
     * Kept by reference and not copied, so it must not be null.
     */
    private List<HomeBean.DataBean.PackageBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public Adapter_Home_Hy(Context context, List<HomeBean.DataBean.PackageBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_home_hy, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HomeBean.DataBean.PackageBean bean = result.get(position);

        holder.tv_title.setText(bean.getRank_name());
        // tv_name and tv_cotent both receive getIntroduce, so these two views show the same
        // string.
        holder.tv_name.setText(bean.getIntroduce());
        holder.tv_cotent.setText(bean.getIntroduce());
        // The ¥ sign is prepended to the price text, so a price of 99 shows as ¥99.
        holder.tv_price.setText("¥"+bean.getPrice());

        // The same image is shown while loading and if loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);

        Glide.with(context).load(bean.getPic()).apply(options).into(holder.img);

        // The listener is set again on every bind, so a recycled holder refers to the package at
        // the current position.
        holder.tv_ljgm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //套餐详情
                Intent intent = new Intent(context, Detail_main_tc.class);
                Bundle bundle_mid = new Bundle();
                // The id goes in its string form, e.g. 3 becomes "3", and the receiver has to read
                // it with getString.
                bundle_mid.putString("id", bean.getId() + "");
                intent.putExtras(bundle_mid);
                context.startActivity(intent);
            }
        });
        // The whole row repeats the buy text's action, so a tap anywhere in it opens the same
        // package screen.
        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //套餐详情
                Intent intent = new Intent(context, Detail_main_tc.class);
                Bundle bundle_mid = new Bundle();
                bundle_mid.putString("id", bean.getId() + "");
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
     * Finds each row view once when the row is inflated, for reuse across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title, tv_ljgm, tv_name, tv_cotent,
                tv_price;
        private ImageView img;
        LinearLayout linner_next;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title  = itemView.findViewById(R.id.tv_title);
            tv_ljgm  = itemView.findViewById(R.id.tv_ljgm);
            tv_name  = itemView.findViewById(R.id.tv_name);
            tv_cotent  = itemView.findViewById(R.id.tv_cotent);
            tv_price  = itemView.findViewById(R.id.tv_price);
            img = itemView.findViewById(R.id.img);
            linner_next = itemView.findViewById(R.id.linner_next);
        }
    }
}
