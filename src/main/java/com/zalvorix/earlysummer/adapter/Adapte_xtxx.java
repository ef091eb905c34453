/*
 * Binds a list of entries to RecyclerView rows, each with a title, time, introduction text and a
 * picture loaded by Glide. The title color shows whether the entry has been seen. The
 * constructor's list is kept by reference and read on every count and bind. Tapping a row opens
 * Actitiy_xtxx_xq and passes the entry id as a string under "id".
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.XtxxBean;
import com.zalvorix.earlysummer.ui.Actitiy_xtxx_xq;

import java.util.List;

public class Adapte_xtxx extends RecyclerView.Adapter<Adapte_xtxx.ViewHolder> {

    /**
     * Kept by reference, so it must not be null and changes to it show only after the adapter is
     * notified.
     */
    private List<XtxxBean.DataBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public Adapte_xtxx(Context context, List<XtxxBean.DataBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_xtxx, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        XtxxBean.DataBean bean = result.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_time.setText(bean.getAdd_time());
        holder.tv_cotent.setText(bean.getIntroduce());

        // The same image is used while loading and on failure, with no crop applied here.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);

        Glide.with(context).load(bean.getPic()).apply(options).into(holder.img_tx);

        // Is_see 0 gives a white title and any other value, e.g. 1, gives the tv_888 color. Both
        // branches set a color, so a recycled row never keeps the color of the previous entry.
        if (bean.getIs_see()==0){
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.tv_888));
        }

        // The listener is replaced on each bind, so it always refers to the bean of the current
        // position.
        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //详情
                Intent intent = new Intent(context, Actitiy_xtxx_xq.class);
                Bundle bundle = new Bundle();
                // The id is passed as its string form, e.g. 15 becomes "15". The receiver must
                // read it with getString.
                bundle.putString("id", bean.getId() + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        TextView tv_time;
        TextView tv_cotent;
        LinearLayout linner_next;
        /**
         * Typed as RoundedImageView, so the view with id img_tx in item_xtxx has to be that class,
         * or the assignment fails when the holder is built.
         */
        RoundedImageView img_tx;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title  = itemView.findViewById(R.id.tv_title);
            tv_time  = itemView.findViewById(R.id.tv_time);
            tv_cotent  = itemView.findViewById(R.id.tv_cotent);
            linner_next = itemView.findViewById(R.id.linner_next);
            img_tx = itemView.findViewById(R.id.img_tx);
        }
    }
}
