/*
 * Binds the user's own orders into rows with order number, total, a status label and an action
 * panel. The panel is chosen by distribution type and status. Each row also nests a goods list
 * driven by Adapte_kehu_next, tagged "Adapte_order". Row tap, pay and change-address start
 * Activity_order_xq with the order id, status and distribution type. View-logistics starts
 * YunCang_ckwl with the id alone. Cancel, refund request and confirm receipt are not carried out
 * here. They go to the registered CallBackListener with a type code and a prompt, so those buttons
 * do nothing until setCallBackListener is called.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.MyCustomOrderBean;
import com.zalvorix.earlysummer.ui.order.Activity_order_xq;
import com.zalvorix.earlysummer.ui.person.yuncang.YunCang_ckwl;

import java.util.List;

//订单列表
public class Adapte_order extends RecyclerView.Adapter<Adapte_order.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    /**
     * Caller-owned order list, read live by binding and getItemCount; it must be non-null.
     */
    private List<MyCustomOrderBean.DataBean> result;
    private Context context;

    public Adapte_order(Context context,List<MyCustomOrderBean.DataBean> list){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.context = context;
        this.result = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
           // bean is final so every click listener set below uses this row's order. Rebinding a
           // recycled holder replaces all of them.
           final MyCustomOrderBean.DataBean bean = result.get(position);
           viewHolder.tv_order_bh.setText("订单编号："+bean.getOrder_sn());
           // The total is shown as given, so an order price of 128 shows "合计：¥128".
           viewHolder.tv_total_price.setText("合计：¥"+bean.getOrder_price());

           // There are four panels: relat_dfk (pending payment), relat_dfh (pending shipment),
           // relat_dsh (pending receipt) and relat_yck (cloud warehouse). Each branch sets all
           // four, so a recycled holder shows exactly one panel or none. Statuses 3–5 hide all of
           // them. A type-1 order with a status outside 0–5 touches none of them and keeps the
           // previous row's label and panels.
           if(bean.getDistribution_type()==1){
               //待付款
               if(bean.getStatus()==0){
                   viewHolder.tv_zt.setText("待付款");
                   viewHolder.relat_dfk.setVisibility(View.VISIBLE);
                   viewHolder.relat_dfh.setVisibility(View.GONE);
                   viewHolder.relat_dsh.setVisibility(View.GONE);
                   viewHolder.relat_yck.setVisibility(View.GONE);

               }else if(bean.getStatus()==1){
                   viewHolder.tv_zt.setText("待发货");
                   viewHolder.relat_dfk.setVisibility(View.GONE);
                   viewHolder.relat_dfh.setVisibility(View.VISIBLE);
                   viewHolder.relat_dsh.setVisibility(View.GONE);
                   viewHolder.relat_yck.setVisibility(View.GONE);

                   //判断申请是否存在
                   if(bean.getType()==2){//如果已申请
                       viewHolder.tv_dfh_tk.setVisibility(View.GONE);
                   }else{//如果未申请
                       viewHolder.tv_dfh_tk.setVisibility(View.VISIBLE);
                   }

               }else if(bean.getStatus()==2){
                   viewHolder.tv_zt.setText("待收货");
                   viewHolder.relat_dfk.setVisibility(View.GONE);
                   viewHolder.relat_dfh.setVisibility(View.GONE);
                   viewHolder.relat_dsh.setVisibility(View.VISIBLE);
                   viewHolder.relat_yck.setVisibility(View.GONE);

               }else if(bean.getStatus()==3){
                   viewHolder.tv_zt.setText("已完成");
                   viewHolder.relat_dfk.setVisibility(View.GONE);
                   viewHolder.relat_dfh.setVisibility(View.GONE);
                   viewHolder.relat_dsh.setVisibility(View.GONE);
                   viewHolder.relat_yck.setVisibility(View.GONE);

               }else if(bean.getStatus()==4){//退款-审核中
                   viewHolder.tv_zt.setText("退款-审核中");
                   viewHolder.relat_dfk.setVisibility(View.GONE);
                   viewHolder.relat_dfh.setVisibility(View.GONE);
                   viewHolder.relat_dsh.setVisibility(View.GONE);
                   viewHolder.relat_yck.setVisibility(View.GONE);

               }else if(bean.getStatus()==5){
                   viewHolder.tv_zt.setText("交易关闭");
                   viewHolder.relat_dfk.setVisibility(View.GONE);
                   viewHolder.relat_dfh.setVisibility(View.GONE);
                   viewHolder.relat_dsh.setVisibility(View.GONE);
                   viewHolder.relat_yck.setVisibility(View.GONE);
               }
           }else{//如果转入了云仓库
               viewHolder.tv_zt.setText("云仓库");
               viewHolder.relat_dfk.setVisibility(View.GONE);
               viewHolder.relat_dfh.setVisibility(View.GONE);
               viewHolder.relat_dsh.setVisibility(View.GONE);
               viewHolder.relat_yck.setVisibility(View.VISIBLE);
           }

           //设置Recyclerview初始化
           Adapte_kehu_next adapte_kehu_next = new Adapte_kehu_next(context,bean.getGoods(),bean.getStatus(),bean.getId(),"Adapte_order",bean.getDistribution_type());
           // A one-span vertical staggered grid gives a single column of goods.
           StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
           viewHolder.recy_all.setLayoutManager(manager);
           viewHolder.recy_all.setAdapter(adapte_kehu_next);
           // Nested scrolling is off so the outer order list handles scrolling for the goods list.
           viewHolder.recy_all.setNestedScrollingEnabled(false);

        //跳转到订单详情
        viewHolder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_order_xq.class);
                Bundle bundle=new Bundle();
                bundle.putInt("order_id",bean.getId());
                bundle.putInt("Status",bean.getStatus());
                bundle.putInt("Distribution_type",bean.getDistribution_type());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //取消订单
        viewHolder.tv_dfk_qxdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends code 1 with the order id as a String, so id 42 becomes "42", plus
                // the prompt text. With no listener registered the tap is ignored.
                if (callBackListener != null) {
                    callBackListener.onDetailOrderClickListener("" + bean.getId(),1,"确定取消吗？");
                }
            }
        });

        //跳转到订单详情-去付款
         viewHolder.tv_dfk_qfk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_order_xq.class);
                Bundle bundle=new Bundle();
                bundle.putInt("order_id",bean.getId());
                bundle.putInt("Status",bean.getStatus());
                bundle.putInt("Distribution_type",bean.getDistribution_type());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
         });

         //申请退款
         viewHolder.tv_dfh_tk.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (callBackListener != null) {
                     // Refund request sends code 2, and only when a listener is set.
                     callBackListener.onDetailOrderClickListener("" + bean.getId(),2,"确定申请退款吗？");
                 }
             }
         });

         //跳转到订单详情-修改地址
        viewHolder.tv_dfh_xgdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_order_xq.class);
                Bundle bundle=new Bundle();
                bundle.putInt("order_id",bean.getId());
                bundle.putInt("Status",bean.getStatus());
                bundle.putInt("Distribution_type",bean.getDistribution_type());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //查看物流
        viewHolder.tv_dsh_ckwl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logistics screen receives only the int order id, with no status or
                // distribution type.
                Intent intent = new Intent(context, YunCang_ckwl.class);
                Bundle bundle=new Bundle();
                bundle.putInt("order_id",bean.getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //确认收货
        viewHolder.tv_dsh_qrsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    // Confirm receipt sends code 5 with its prompt. The three codes this adapter
                    // sends are 1, 2 and 5.
                    callBackListener.onDetailOrderClickListener("" + bean.getId(),5,"确定收到货物吗？");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per order in the caller's list.
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_order_bh,tv_zt,tv_total_price; //名称  状态  合计价格
        LinearLayout linner_next;
        /**
         * Only one of these four panels is visible at a time, or none; onBindViewHolder sets all
         * four for every known state.
         */
        RelativeLayout relat_dfk,relat_dfh,relat_dsh,relat_yck; //待付款
        RecyclerView recy_all;

        private TextView tv_dfk_qxdd,tv_dfk_qfk; //待付款   取消订单    去付款
        private TextView tv_dfh_tk,tv_dfh_xgdz; //待发货    申请退款     修改地址
        private TextView tv_dsh_ckwl,tv_dsh_qrsh; //待收货    查看物流    确认收货
        public ViewHolder(View itemView) {
            super(itemView);
            tv_order_bh = itemView.findViewById(R.id.tv_order_bh);
            linner_next = itemView.findViewById(R.id.linner_next);
            tv_zt = itemView.findViewById(R.id.tv_zt);
            tv_total_price = itemView.findViewById(R.id.tv_total_price);
            relat_dfk = itemView.findViewById(R.id.relat_dfk);
            relat_dfh = itemView.findViewById(R.id.relat_dfh);
            relat_dsh = itemView.findViewById(R.id.relat_dsh);
            relat_yck = itemView.findViewById(R.id.relat_yck);
            recy_all = itemView.findViewById(R.id.recy_all);

            tv_dfk_qxdd = itemView.findViewById(R.id.tv_dfk_qxdd);
            tv_dfk_qfk = itemView.findViewById(R.id.tv_dfk_qfk);
            tv_dfh_tk = itemView.findViewById(R.id.tv_dfh_tk);
            tv_dfh_xgdz = itemView.findViewById(R.id.tv_dfh_xgdz);
            tv_dsh_ckwl = itemView.findViewById(R.id.tv_dsh_ckwl);
            tv_dsh_qrsh = itemView.findViewById(R.id.tv_dsh_qrsh);
        }
    }

    //注册接口
    private CallBackListener callBackListener;
    public CallBackListener getCallBackListener() {
        return callBackListener;
    }
    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }
    /**
     * order_id is the order id as a String, and type is the action code (1 cancel, 2 refund
     * request, 5 confirm receipt). show is the prompt text for that action, for example "确定取消吗？"
     * for cancel.
     */
    public interface CallBackListener {
        void onDetailOrderClickListener(String order_id, int type, String show);
    }
}
