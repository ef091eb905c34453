/*
 * Binds DetailOrderBean.DataBean.GoodsBean entries to item_detail_order rows: name, price prefixed
 * with ¥, count prefixed with x, an attribute label and a picture. The attribute label is hidden
 * when the attribute name is the empty string. The picture is loaded by Glide, with zhanweitu used
 * as both placeholder and error image.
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
import com.zalvorix.earlysummer.bean.DetailOrderBean;

import java.util.List;

public class Order_detail extends RecyclerView.Adapter<Order_detail.ViewHolder> {

    private Context context;
    private List<DetailOrderBean.DataBean.GoodsBean> result;
    private LayoutInflater mLayoutInflater;

    public Order_detail(Context context, List<DetailOrderBean.DataBean.GoodsBean> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_detail_order, null);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DetailOrderBean.DataBean.GoodsBean bean = result.get(position);
        holder.tv_name.setText(bean.getGoods_name());
        // Values are printed unformatted, so a price of 12.50 shows as ¥12.50 and a count of 3 as
        // x3.
        holder.tv_price.setText("¥" + bean.getGoods_price());
        holder.tv_num.setText("x" + bean.getGoods_number());
        // Only the exact empty string hides the label, so the bean must give a non-null name; a
        // name of spaces still shows.
        if (bean.getGoods_attr_name().equals("")) {
            holder.goods_size.setVisibility(View.GONE);
        } else {
            holder.goods_size.setVisibility(View.VISIBLE);
        }
        // The text is set in both cases, so a hidden label still holds the current value if it is
        // later made visible.
        holder.goods_size.setText(bean.getGoods_attr_name());

        // The placeholder shows while loading and stays on failure. Glide clears any earlier
        // request on the same ImageView, so a recycled row does not receive a picture meant for
        // its previous item.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.zhanweitu).error(R.mipmap.zhanweitu);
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
