/*
 * Lists orders from MianjinBean data; each row shows the pay time, goods count, order price and a
 * horizontal strip of up to four goods pictures. onBindViewHolder fills the text views, then gives
 * the row's nested RecyclerView a new Adapte_Image and a new layout manager on every bind. Because
 * of this, a recycled row shows the pictures of the order now bound to it rather than those of the
 * one it showed before.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.MianjinBean;

import java.util.ArrayList;
import java.util.List;

public class Adapte_Maijin extends RecyclerView.Adapter<Adapte_Maijin.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<MianjinBean.DataBean> result;

    //传递过来的参数
    public Adapte_Maijin(Context context, List<MianjinBean.DataBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_maijin, null));
    }

    /*加载数据*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(ViewHolder holder, final int i) {

        final MianjinBean.DataBean bean = result.get(i);

        //赋值
        holder.tv_time.setText(bean.getPay_time());
        // Count and price are joined to fixed labels, and the price gets a yuan sign, so a price
        // of 25.5 shows as 合计：¥25.5.
        holder.tv_num.setText("提货数量：" + bean.getGoods_number());
        holder.tv_hj.setText("合计：¥" + bean.getOrder_price());

        // Trimming example: with 6 pictures, subList(0, 4) keeps indexes 0 to 3, while with 3
        // pictures the whole list is used. By the java.util.List contract, subList is a view over
        // the bean's list, so changes to that list show through.
        List<String> image = new ArrayList<>();
        //图片大于4张，只显示4张
        if (bean.getGoods_pic().size() > 4) {
            image = bean.getGoods_pic().subList(0, 4);
        } else {
            image = bean.getGoods_pic();
        }
        // A fresh image adapter is made per bind because each order has its own picture list. The
        // layout manager below uses one span in the horizontal direction, which gives a single
        // left-to-right row of pictures.
        Adapte_Image adapte_image = new Adapte_Image(context, image);
        //设置LayoutManager有三种方式：GridLayoutManager、LinearLayoutManager、StaggeredGridLayoutManager
        //线性布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        //注册适配器
        holder.recy_all.setLayoutManager(layoutManager);
        holder.recy_all.setAdapter(adapte_image);
        // With nested scrolling off, the picture strip does not pass its scrolls up to the outer
        // order list as nested scroll events.
        holder.recy_all.setNestedScrollingEnabled(false);




    }

    @Override
    public int getItemCount() {
        // One row per order; an empty list shows no rows.
        return result.size();
    }

    /*布局的初始化*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView  tv_time;
        public LinearLayout relat_xgdz;
        public TextView  tv_num,tv_hj;
        public RecyclerView recy_all;

        public ViewHolder(View view) {
            super(view);

            tv_time = view.findViewById(R.id.tv_time);
            relat_xgdz =  view.findViewById(R.id.relat_xgdz);
            tv_num = view.findViewById(R.id.tv_num);
            tv_hj =  view.findViewById(R.id.tv_hj);
            recy_all =  view.findViewById(R.id.recy_all);

        }
    }


}
