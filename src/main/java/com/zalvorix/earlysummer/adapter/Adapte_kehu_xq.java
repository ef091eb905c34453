/*
 * Binds the goods of one customer order on a detail screen. It reuses the goods row layout of
 * Adapte_kehu_next but takes KuHuXqBean data and sets no click handling. The constructor's order
 * status is shared by every row and decides only whether the refund-success marker appears. Each
 * bind fills name, price, quantity, attribute visibility and a Glide picture for the goods at that
 * position.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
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
import com.zalvorix.earlysummer.bean.KuHuXqBean;

import java.util.List;

//我的客户递归
public class Adapte_kehu_xq extends RecyclerView.Adapter<Adapte_kehu_xq.ViewHolder>{
    private LayoutInflater mLayoutInflater;
    private List<KuHuXqBean.DataBean.GoodsBean> result;
    /**
     * Fixed for the adapter's lifetime; this class offers no way to change it, so a new status
     * needs a new adapter.
     */
    private int Status;
    private Context context;

    public Adapte_kehu_xq(Context context, List<KuHuXqBean.DataBean.GoodsBean> list, int Status){
        this.mLayoutInflater= LayoutInflater.from(context);
        this.context = context;
        this.result = list;
        this.Status = Status;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_order_kehu_next, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
           // Goods entry at this position; the list given to the constructor must be non-null
           // since getItemCount reads its size.
           final KuHuXqBean.DataBean.GoodsBean bean = result.get(position);
           viewHolder.tv_name.setText(bean.getGoods_name());
           viewHolder.tv_price.setText("¥"+bean.getGoods_price());
           // Quantity gets an "x" prefix, so goods number 3 shows "x3".
           viewHolder.tv_number.setText("x"+bean.getGoods_number());
           //判断是否有属性
           if(bean.getGoods_attr_name().equals("")){
               viewHolder.goods_size.setVisibility(View.GONE);
           }else{
               viewHolder.goods_size.setVisibility(View.VISIBLE);
               viewHolder.goods_size.setText(bean.getGoods_attr_name());
           }

           // Status 5 shows the marker on every row. Any other value hides it, and that also
           // resets recycled holders.
           if(Status ==5){
               viewHolder.tv_tkcg.setVisibility(View.VISIBLE);
           }else{
               viewHolder.tv_tkcg.setVisibility(View.GONE);
           }

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.zhanweitu)
                .error(R.mipmap.zhanweitu);
        // The placeholder doubles as the error image, so failed loads still show a picture.
        Glide.with(context).load(bean.getGoods_pic()).apply(options).into(viewHolder.img_sp);
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name,tv_tkcg;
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
            img_sp  = itemView.findViewById(R.id.img_sp);
            tv_tkcg = itemView.findViewById(R.id.tv_tkcg);
        }
    }
}
