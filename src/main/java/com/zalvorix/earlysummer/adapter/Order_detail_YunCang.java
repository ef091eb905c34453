/*
 * Binds YunCangOrderBean.DataBean.GoodsBean entries to the shared item_detail_order layout with
 * the same row contents: name, ¥ price, x count, an attribute label and a Glide picture. The label
 * disappears only when the attribute name is exactly empty, and zhanweitu covers both loading and
 * failed loads. Nothing is selectable or clickable; the rows only display data.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.YunCangOrderBean;

import java.util.List;

public class Order_detail_YunCang extends RecyclerView.Adapter<Order_detail_YunCang.ViewHolder> {

    private Context context;
    private List<YunCangOrderBean.DataBean.GoodsBean> result;
    private LayoutInflater mLayoutInflater;

    public Order_detail_YunCang(Context context, List<YunCangOrderBean.DataBean.GoodsBean> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No parent is passed, so the XML root layout params are dropped and RecyclerView's
        // defaults apply.
        View view = mLayoutInflater.inflate(R.layout.item_detail_order, null);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        YunCangOrderBean.DataBean.GoodsBean bean = result.get(position);
        holder.tv_name.setText(bean.getGoods_name());
        // Concatenation prints the getter values as they are, e.g. a price of 8 reads ¥8 and a
        // count of 2 reads x2.
        holder.tv_price.setText("¥" + bean.getGoods_price());
        holder.tv_num.setText("x" + bean.getGoods_number());
        // A null attribute name would throw here, so each bean needs a non-null value; whitespace
        // alone keeps the label visible.
        if (bean.getGoods_attr_name().equals("")) {
            holder.goods_size.setVisibility(View.GONE);
        } else {
            holder.goods_size.setVisibility(View.VISIBLE);
        }
        holder.goods_size.setText(bean.getGoods_attr_name());

        RequestOptions options = new RequestOptions().placeholder(R.mipmap.zhanweitu).error(R.mipmap.zhanweitu);
        // Glide binds the request to the context's lifecycle and replaces any pending load on the
        // reused img_sp.
        Glide.with(context).load(bean.getGoods_pic()).apply(options).into(holder.img_sp);


    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_num;
        private TextView goods_size;
        private ImageView img_sp;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_price = view.findViewById(R.id.tv_price);
            goods_size = view.findViewById(R.id.goods_size);
            tv_num = view.findViewById(R.id.tv_num);
            img_sp = view.findViewById(R.id.img_sp);
        }
    }

}
