/*
 * Binds each customer order into a row that shows its order number, its price-difference profit
 * and a status label. Each row also holds a nested RecyclerView of that order's goods, driven by
 * Adapte_kehu_next. The constructor stores the caller's list itself, so binding and getItemCount
 * read it live, and any change to it needs the usual adapter notify calls. Tapping the row opens
 * Activity_kehu_xq with the order id and status. The nested goods rows open the same screen,
 * because this adapter tags their adapter with "Adapte_kehu".
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.MyCustomOrderBean;
import com.zalvorix.earlysummer.ui.order_kf.Activity_kehu_xq;

import java.util.List;

//我的客户订单
public class Adapte_kehu extends RecyclerView.Adapter<Adapte_kehu.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    /**
     * Caller-owned order list; getItemCount reads its size directly, so it must be non-null.
     */
    private List<MyCustomOrderBean.DataBean> result;
    private Context context;

    public Adapte_kehu(Context context,List<MyCustomOrderBean.DataBean> list){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_kehu, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
           // bean is final so the click listener below keeps this row's order. Each rebind of a
           // recycled holder replaces that listener, so a tap always uses the order bound last.
           final MyCustomOrderBean.DataBean bean = result.get(position);
           viewHolder.tv_order_bh.setText("订单编号："+bean.getOrder_sn());
           viewHolder.tv_cjlr.setText("差价利润：¥"+bean.getProfit());

           //判断进行显示
           if(bean.getDistribution_type()==1){
               if(bean.getStatus()==0){
                   viewHolder.tv_zt.setText("待付款");
               }else if(bean.getStatus()==1){
                   viewHolder.tv_zt.setText("待发货");
               }else if(bean.getStatus()==2){
                   viewHolder.tv_zt.setText("待收货");
               }else if(bean.getStatus()==3){
                   viewHolder.tv_zt.setText("已完成");
               }else if(bean.getStatus()==4){
                   viewHolder.tv_zt.setText("退款-审核中");
               }else if(bean.getStatus()==5){
                   viewHolder.tv_zt.setText("交易关闭");
               }
           }else{
               viewHolder.tv_zt.setText("云仓库");
           }

           //设置Recyclerview初始化
           Adapte_kehu_next adapte_kehu_next = new Adapte_kehu_next(context,bean.getGoods(),bean.getStatus(),bean.getId(),"Adapte_kehu",bean.getDistribution_type());
           // A staggered grid with one span lays the goods out as a single vertical column.
           StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
           viewHolder.recy_all.setLayoutManager(manager);
           viewHolder.recy_all.setAdapter(adapte_kehu_next);
           // With nested scrolling off, the outer list takes the scroll gesture and the goods list
           // does not scroll on its own.
           viewHolder.recy_all.setNestedScrollingEnabled(false);

           //跳转到订单详情
           viewHolder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_kehu_xq.class);
                Bundle bundle=new Bundle();
                // order_id is put as a String here, so id 42 becomes "42". Adapte_order puts it as
                // an int for its own detail screen.
                bundle.putString("order_id",""+bean.getId());
                bundle.putInt("Status",bean.getStatus());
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
        TextView tv_order_bh,tv_zt,tv_cjlr;
        LinearLayout linner_next;
        RecyclerView recy_all;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_order_bh = itemView.findViewById(R.id.tv_order_bh);
            linner_next = itemView.findViewById(R.id.linner_next);
            tv_zt = itemView.findViewById(R.id.tv_zt);
            tv_cjlr = itemView.findViewById(R.id.tv_cjlr);

            recy_all = itemView.findViewById(R.id.recy_all);
        }
    }
}
