/*
 * Shows a read-only list of YjcxBean entries, each row giving the entry's phone, add time and rank
 * name in three text views. onCreateViewHolder inflates item_yjcx_next and caches the views.
 * onBindViewHolder copies those three fields of the entry at the bound position and sets no click
 * handling.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.YjcxBean;

import java.util.List;

public class Adapte_Yjcx_next extends RecyclerView.Adapter<Adapte_Yjcx_next.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<YjcxBean.DataBean> result;

    //传递过来的参数
    public Adapte_Yjcx_next(Context context, List<YjcxBean.DataBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_yjcx_next, null));
    }

    /*加载数据*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, int i) {

        //赋值
        holder.tv_zhanghao.setText(result.get(i).getPhone());
        // Each line fetches the element by index again; all three calls read the same entry, so
        // the row matches that one item.
        holder.tv_time.setText(result.get(i).getAdd_time());
        holder.tv_jb.setText(result.get(i).getRank_name());

    }

    @Override
    public int getItemCount() {
        // One row per entry; an empty list shows no rows.
        return result.size();
    }

    /*布局的初始化*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_time,tv_zhanghao, tv_jb;

        public ViewHolder(View view) {
            super(view);

            tv_time = view.findViewById(R.id.tv_time);
            tv_zhanghao = view.findViewById(R.id.tv_zhanghao);
            tv_jb = view.findViewById(R.id.tv_jb);
        }
    }


}
