/*
 * Lists the goods of a single order inside a row of Adapte_kehu or Adapte_order. Each goods row
 * shows name, price, quantity, an optional attribute, a refund-success marker and a picture loaded
 * with Glide. The parent passes the order's status, id, distribution type and a caller tag through
 * the constructor, and every goods row shares them. So all rows of one order show the same marker
 * and open the same detail screen. The tag picks that screen: "Adapte_order" opens
 * Activity_order_xq, and any other tag opens Activity_kehu_xq.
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
import com.zalvorix.earlysummer.bean.MyCustomOrderBean;
import com.zalvorix.earlysummer.ui.order.Activity_order_xq;
import com.zalvorix.earlysummer.ui.order_kf.Activity_kehu_xq;
import com.zalvorix.earlysummer.uitls.LogUtil;

import java.util.List;

//递归订单商品列表——我的客户
public class Adapte_kehu_next extends RecyclerView.Adapter<Adapte_kehu_next.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    private List<MyCustomOrderBean.DataBean.GoodsBean> result;
    /**
     * These order-level values are fixed for the adapter's lifetime. A parent rebind therefore
     * builds a new adapter, as both parent adapters do, instead of updating this one.
     */
    private int Status,order_id,Distribution_type;
    private Context context;
    /**
     * Caller tag; it must be non-null because the click handler calls equals on it.
     */
    private String Type;

    public Adapte_kehu_next(Context context,List<MyCustomOrderBean.DataBean.GoodsBean> list, int Status , int order_id, String Type,int Distribution_type){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.context = context;
        this.result = list;
        this.Status = Status;
        this.order_id = order_id;
        this.Type = Type;
        this.Distribution_type=Distribution_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_kehu_next, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
           // Goods of the current order at this position; the list given to the constructor must
           // be non-null for getItemCount.
           final MyCustomOrderBean.DataBean.GoodsBean bean = result.get(position);
           viewHolder.tv_name.setText(bean.getGoods_name());
           // Price and quantity are joined as they come, so price 9.9 and number 2 show "¥9.9" and
           // "x2".
           viewHolder.tv_price.setText("¥"+bean.getGoods_price());
           viewHolder.tv_number.setText("x"+bean.getGoods_number());
           //判断是否有属性
           if(bean.getGoods_attr_name().equals("")){
               viewHolder.goods_size.setVisibility(View.GONE);
           }else{
               viewHolder.goods_size.setVisibility(View.VISIBLE);
               viewHolder.goods_size.setText(bean.getGoods_attr_name());
           }

           //状态是否显示退款成功
            if(Status ==5){
                viewHolder.tv_tkcg.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tv_tkcg.setVisibility(View.GONE);
            }

           //设置图片
           RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.zhanweitu)
                    .error(R.mipmap.zhanweitu);
           // The same placeholder image is used while loading and on failure, so a picture that is
           // missing or fails to load still fills the slot.
           Glide.with(context).load(bean.getGoods_pic()).apply(options).into(viewHolder.img_sp);

           //跳转到订单详情信息
           viewHolder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The own-order path passes order_id as an int plus the distribution type. The
                 // customer path passes order_id as a String and no distribution type. Keep these
                 // extras matched to the screen each branch starts.
                 if(Type.equals("Adapte_order")){//如果是我的订单进的界面
                     Intent intent = new Intent(context, Activity_order_xq.class);
                     Bundle bundle=new Bundle();
                     bundle.putInt("order_id",order_id);
                     bundle.putInt("Status",Status);
                     bundle.putInt("Distribution_type",Distribution_type);
                     intent.putExtras(bundle);
                     context.startActivity(intent);
                     LogUtil.e("AAA","order_id=="+order_id);
                 }else{//如果是从我的客户进去
                     Intent intent = new Intent(context, Activity_kehu_xq.class);
                     Bundle bundle=new Bundle();
                     bundle.putString("order_id",""+order_id);
                     bundle.putInt("Status",Status);
                     intent.putExtras(bundle);
                     context.startActivity(intent);
                 }
            }
         });

    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_tkcg;//名称  退款成功
        LinearLayout linner_next;
        TextView tv_price; //价格
        TextView goods_size;
        TextView tv_number;
        ImageView img_sp;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            linner_next = itemView.findViewById(R.id.linner_next);
            tv_price = itemView.findViewById(R.id.tv_price);
            goods_size = itemView.findViewById(R.id.goods_size);
            tv_number = itemView.findViewById(R.id.tv_number);
            img_sp = itemView.findViewById(R.id.img_sp);
            tv_tkcg = itemView.findViewById(R.id.tv_tkcg);
        }
    }
}
