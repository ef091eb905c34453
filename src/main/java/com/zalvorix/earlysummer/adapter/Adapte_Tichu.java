/*
 * Lists pick-up orders from TuiChuBean data; each row shows time, goods count, price, a status
 * label with the action area for that status, and a strip of up to four goods pictures.
 * onBindViewHolder maps the order status to a label and makes at most one of three action areas
 * visible, then wires the row's tap targets. The detail and address-change targets open
 * Activity_Mj_Xq, the two logistics buttons open YunCang_ckwl, and confirm-receipt and cancel go
 * to the CallBackListener set by the host. Every handler captures the bean bound at that moment
 * and passes its id as the order id.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.TuiChuBean;
import com.zalvorix.earlysummer.ui.person.yuncang.Activity_Mj_Xq;
import com.zalvorix.earlysummer.ui.person.yuncang.YunCang_ckwl;

import java.util.ArrayList;
import java.util.List;

public class Adapte_Tichu extends RecyclerView.Adapter<Adapte_Tichu.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<TuiChuBean.DataBean> result;
    /**
     * May stay null; the confirm and cancel buttons then do nothing when tapped.
     */
    private Adapte_Tichu.CallBackListener callBackListener;

    //传递过来的参数
    public Adapte_Tichu(Context context, List<TuiChuBean.DataBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @Override
    public Adapte_Tichu.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent view group; the RecyclerView attaches the view itself.
        return new Adapte_Tichu.ViewHolder(mLayoutInflater.inflate(R.layout.item_maichu, null));
    }

    /*加载数据*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(Adapte_Tichu.ViewHolder holder, final int i) {

        // The bean is final so that every click handler below reads the order bound in this call.
        final TuiChuBean.DataBean bean = result.get(i);

        //赋值
        holder.tv_time.setText("提货时间：" + bean.getPay_time());
        holder.tv_num.setText("提货数量：" + bean.getGoods_number());
        holder.tv_hj.setText("合计：¥" + bean.getOrder_price());


        //（订单状态，0待付款，1待发货，2待收货，3已完成）
        if (bean.getStatus() == 0) {
            holder.tv_zt.setText("待付款");
            //修改地址
            holder.relat_xgdz.setVisibility(View.GONE);
            //待收货
            holder.relat_dsh.setVisibility(View.GONE);
            //已完成
            holder.relat_ywc.setVisibility(View.GONE);
        } else if (bean.getStatus() == 1) {
            holder.tv_zt.setText("待发货");
            //修改地址
            holder.relat_xgdz.setVisibility(View.VISIBLE);
            //待收货
            holder.relat_dsh.setVisibility(View.GONE);
            //已完成
            holder.relat_ywc.setVisibility(View.GONE);
        } else if (bean.getStatus() == 2) {
            holder.tv_zt.setText("待收货");
            //修改地址
            holder.relat_xgdz.setVisibility(View.GONE);
            //待收货
            holder.relat_dsh.setVisibility(View.VISIBLE);
            //已完成
            holder.relat_ywc.setVisibility(View.GONE);
        } else if (bean.getStatus() == 3) {
            holder.tv_zt.setText("已完成");
            //修改地址
            holder.relat_xgdz.setVisibility(View.GONE);
            //待收货
            holder.relat_dsh.setVisibility(View.GONE);
            //已完成
            holder.relat_ywc.setVisibility(View.VISIBLE);
        }

        // Same four-picture cap as Adapte_Maijin: 7 pictures become a subList view of indexes 0 to
        // 3, and 2 pictures are used as they are.
        List<String> image = new ArrayList<>();
        //图片大于4张，只显示4张
        if (bean.getGoods_pic().size() > 4) {
            image = bean.getGoods_pic().subList(0, 4);
        } else {
            image = bean.getGoods_pic();
        }
        // A new image adapter per bind keeps each row's strip tied to its current order's
        // pictures. The single-span horizontal layout manager below lays them out in one row.
        Adapte_Image adapte_image = new Adapte_Image(context, image);
        //设置LayoutManager有三种方式：GridLayoutManager、LinearLayoutManager、StaggeredGridLayoutManager
        //线性布局
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        //注册适配器
        holder.recy_all.setLayoutManager(layoutManager);
        holder.recy_all.setAdapter(adapte_image);
        // With nested scrolling off, the picture strip does not pass its scrolls up to the order
        // list as nested scroll events.
        holder.recy_all.setNestedScrollingEnabled(false);


        //详情
        holder.relat_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row tap sends the order id and status as ints under keys order_id and
                // Status. These are the same extras the address-change button sends below.
                Intent intent = new Intent(context, Activity_Mj_Xq.class);
                Bundle bundle = new Bundle();
                bundle.putInt("order_id", bean.getId());
                bundle.putInt("Status", bean.getStatus());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //查看物流
        holder.tv_clwl_ywc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both logistics buttons open YunCang_ckwl with only order_id, as an int.
                Intent intent = new Intent(context, YunCang_ckwl.class);
                Bundle bundle = new Bundle();
                bundle.putInt("order_id", bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //查看物流
        holder.tv_ckwl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YunCang_ckwl.class);
                Bundle bundle = new Bundle();
                bundle.putInt("order_id", bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //修改地址
        holder.tv_dfh_xgdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Address change opens the same screen with the same two extras as the row tap.
                Intent intent = new Intent(context, Activity_Mj_Xq.class);
                Bundle bundle = new Bundle();
                bundle.putInt("order_id", bean.getId());
                bundle.putInt("Status", bean.getStatus());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //确认收货
        holder.tv_qrsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm receipt starts no screen itself; it hands the id as text (id 37 becomes
                // "37"), action code 5 and a confirmation prompt to the host's listener.
                if (callBackListener != null) {
                    callBackListener.onDetailOrderClickListener(bean.getId() + "", 5, "确定收到货物吗？");
                }

            }
        });

        //取消订单
        holder.tv_dfh_qxdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel uses the same argument shape with code 4 and its own prompt, but goes
                // through onQuxiaoOrderClickListener. The host can therefore tell the two actions
                // apart by method as well as by code.
                if (callBackListener != null) {
                    callBackListener.onQuxiaoOrderClickListener(bean.getId() + "", 4, "确定取消订单吗？");
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // One row per order; an empty list shows no rows.
        return result.size();
    }

    /*布局的初始化*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_time, tv_num, tv_hj, tv_zt;
        public RelativeLayout relat_xgdz, relat_dsh, relat_ywc;
        public TextView tv_clwl_ywc, tv_ckwl, tv_dfh_xgdz, tv_qrsh, tv_dfh_qxdd;
        public RecyclerView recy_all;
        public RelativeLayout relat_next;

        /**
         * Every view is looked up once per holder, so binding only sets text, visibility and
         * listeners.
         */
        public ViewHolder(View view) {
            super(view);

            tv_time = view.findViewById(R.id.tv_time);
            relat_xgdz = view.findViewById(R.id.relat_xgdz);
            tv_num = view.findViewById(R.id.tv_num);
            recy_all = view.findViewById(R.id.recy_all);
            tv_hj = view.findViewById(R.id.tv_hj);
            //状态
            tv_zt = view.findViewById(R.id.tv_zt);

            //待收货
            relat_dsh = view.findViewById(R.id.relat_dsh);

            //已完成
            relat_ywc = view.findViewById(R.id.relat_ywc);
            //查看物流
            tv_clwl_ywc = view.findViewById(R.id.tv_clwl_ywc);
            tv_ckwl = view.findViewById(R.id.tv_ckwl);
            tv_dfh_xgdz = view.findViewById(R.id.tv_dfh_xgdz);
            tv_qrsh = view.findViewById(R.id.tv_qrsh);
            relat_next = view.findViewById(R.id.relat_next);
            tv_dfh_qxdd = view.findViewById(R.id.tv_dfh_qxdd);


        }
    }

    public Adapte_Tichu.CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(Adapte_Tichu.CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Each method receives the order id as a String, the action code sent by the adapter (4 for
     * cancel, 5 for confirm receipt) and the prompt text passed with it.
     */
    public interface CallBackListener {
        void onQuxiaoOrderClickListener(String order_id, int status_order, String ms);

        void onDetailOrderClickListener(String order_id, int status_order, String ms);
    }


}
