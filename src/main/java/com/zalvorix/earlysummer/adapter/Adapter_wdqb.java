/*
 * Binds money entries to RecyclerView rows, each showing an explanation, a time and an amount with
 * a sign and color chosen from its type. Row taps are not handled here: each tap is forwarded with
 * the entry's int id to a CallBackListener the caller may set. With no listener set, taps do
 * nothing. The list from the constructor is kept by reference.
 */
package com.zalvorix.earlysummer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.WalletBean;

import java.util.List;

//我的钱包 明细
public class Adapter_wdqb extends RecyclerView.Adapter<Adapter_wdqb.ViewHolder> {

    /**
     * Kept by reference, so it must not be null and the caller must notify the adapter after
     * changing it.
     */
    private List<WalletBean.DataBean> result;
    private LayoutInflater mLayoutInflater;
    private Context context;

    public Adapter_wdqb(Context context, List<WalletBean.DataBean> result) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_wdml, null));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final WalletBean.DataBean bean = result.get(position);

        holder.tv_name.setText(bean.getExplain());
        holder.tv_timee.setText(bean.getAdd_time());

        // Type 1 shows green with a plus sign. Every other type, e.g. 0 or 2, shows grey with a
        // minus sign, so an amount of 10 reads "+10" or "-10". Both branches set color and text,
        // so recycled rows do not keep the old styling.
        if (bean.getType() == 1) {
            holder.tv_price.setTextColor(Color.parseColor("#68B833"));
            holder.tv_price.setText("+" + bean.getMoney());
        } else {
            //支出
            holder.tv_price.setTextColor(Color.parseColor("#AAAAAA"));
            holder.tv_price.setText("-" + bean.getMoney());
        }

        // The listener field is read at click time, not at bind time, so a listener set after
        // binding still receives taps.
        holder.relat_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    callBackListener.onTouchClickListener(bean.getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_price, tv_timee;
        RelativeLayout relat_all;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_timee = itemView.findViewById(R.id.tv_timee);
            tv_price = itemView.findViewById(R.id.tv_price);
            relat_all = itemView.findViewById(R.id.relat_all);
        }
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    /**
     * Stores a single listener, and a later call replaces the earlier one.
     */
    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * Stays null until setCallBackListener is called.
     */
    private CallBackListener callBackListener;

    /**
     * Implemented by the caller to react to a row tap with the entry's id.
     */
    public interface CallBackListener {
        public void onTouchClickListener(int id);
    }
}
