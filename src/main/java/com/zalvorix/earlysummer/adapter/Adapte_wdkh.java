/*
 * Binds a list of customer-style records to RecyclerView rows. Each row shows a nickname, a phone
 * number and an order count with text labels, a circular avatar loaded by Glide, and a badge icon
 * chosen from the record's rank. The list passed to the constructor is kept by reference, so
 * getItemCount and onBindViewHolder always read its current contents. Tapping a row opens
 * Activity_khxx and passes the record's id and rank.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.WdkhBean;
import com.zalvorix.earlysummer.ui.person.wdkh.Activity_khxx;

import java.util.List;

public class Adapte_wdkh extends RecyclerView.Adapter<Adapte_wdkh.ViewHolder> {

    /**
     * Kept by reference, not copied, and read directly by both getItemCount and onBindViewHolder,
     * so it must not be null.
     */
    private List<WdkhBean.DataBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public Adapte_wdkh(Context context, List<WdkhBean.DataBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_wdkh, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WdkhBean.DataBean bean = result.get(position);
        holder.tv_name.setText(bean.getNickname());
        holder.tv_phone.setText("手机号：" + bean.getPhone());
        holder.tv_number.setText("订单数量：" + bean.getOrder_number());

        // The same image is shown while loading and when loading fails, and the result is cropped
        // to a circle.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()));

        Glide.with(context).load(bean.getPic()).apply(options).into(holder.img_tx);

        // Ranks 0 to 4 each get their own icon. Any other value, such as -1 or 7, falls through to
        // the same icon as rank 0.
        if (bean.getRank() == 0) {
            holder.img_vip.setImageResource(R.mipmap.zw);
        } else if (bean.getRank() == 1) {
            holder.img_vip.setImageResource(R.mipmap.by);
        } else if (bean.getRank() == 2) {
            holder.img_vip.setImageResource(R.mipmap.hj);
        } else if (bean.getRank() == 3) {
            holder.img_vip.setImageResource(R.mipmap.zs);
        } else if (bean.getRank() == 4) {
            holder.img_vip.setImageResource(R.mipmap.xy);
        }else {
            holder.img_vip.setImageResource(R.mipmap.zw);
        }
        // A new listener is set on every bind and replaces the one left from the holder's previous
        // item, so a recycled row opens the record it currently shows.
        holder.relat_tz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //详情
                Intent intent = new Intent(context, Activity_khxx.class);
                Bundle bundle = new Bundle();
                // The id is sent in its string form, e.g. 42 becomes "42", while the rank goes as
                // an int under "Rank". The receiver has to read them with getString and getInt
                // under these exact keys.
                bundle.putString("id", bean.getId() + "");
                bundle.putInt("Rank", bean.getRank());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returns the live list size, so the caller must notify the adapter after changing the
        // list.
        return result.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding reuses the same references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img_tx,img_vip;
        TextView tv_name,tv_phone,tv_number;
        RelativeLayout relat_tz;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name  = itemView.findViewById(R.id.tv_name);
            relat_tz = itemView.findViewById(R.id.relat_tz);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_number = itemView.findViewById(R.id.tv_number);
            img_tx = itemView.findViewById(R.id.img_tx);
            img_vip = itemView.findViewById(R.id.img_vip);
        }
    }
}
