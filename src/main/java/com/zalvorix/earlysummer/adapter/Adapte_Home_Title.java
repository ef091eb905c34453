/*
 * Binds a list of home-page category entries to rows that show each entry's name and picture, and
 * opens Activity_Zhuying when a row is tapped. The RecyclerView calls onCreateViewHolder to
 * inflate item_home_title and wrap it in a ViewHolder that looks up its three views once. It then
 * calls onBindViewHolder for each position, which reads the entry at that index from the list
 * given to the constructor. The list is stored as passed in, so its size when getItemCount runs
 * decides how many rows appear.
 */
package com.zalvorix.earlysummer.adapter;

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

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.HomeBean;
import com.zalvorix.earlysummer.ui.home.Activity_Zhuying;

import java.util.List;

public class Adapte_Home_Title extends RecyclerView.Adapter<Adapte_Home_Title.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<HomeBean.DataBean.CateBean> result;

    //传递过来的参数
    public Adapte_Home_Title(Context context, List<HomeBean.DataBean.CateBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent view group, so the row view is created detached and the
        // RecyclerView attaches it itself.
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_home_title, null));
    }

    /*加载数据*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int i) {

        final HomeBean.DataBean.CateBean bean = result.get(i);

        //赋值
        holder.tv_name.setText(bean.getName());

        // The same placeholder image is shown while the picture loads and also stays if loading
        // fails, so a row whose address cannot be fetched is not left empty.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        Glide.with(context).
                load(bean.getPic())
                .apply(requestOptions)
                .into(holder.imgs);


        // The listener captures this position's bean, so each tap sends that entry's own values.
        // The numeric id is turned into text by string concatenation, so an id of 12 arrives as
        // "12" under key "id", next to the name under "name".
        holder.linenr_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Activity_Zhuying.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", bean.getId() + "");
                bundle.putString("name", bean.getName());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the list size; an empty list shows no rows.
        return result.size();
    }

    /*布局的初始化*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public ImageView imgs;
        public LinearLayout linenr_next;

        public ViewHolder(View view) {
            super(view);

            tv_name = view.findViewById(R.id.tv_name);
            imgs = view.findViewById(R.id.imgs);
            linenr_next = view.findViewById(R.id.linenr_next);
        }
    }


}
