/*
 * Binds a list of KthyBean.DataBean entries to item_kthy rows, showing each entry's name and image
 * resource. A row is painted with buttonstyle_kthy when its isSelect flag is true and white
 * otherwise. A tap on a row passes the bound position, together with that entry's user_rank and
 * shop_price, to the CallBackListener set from outside. The adapter never changes isSelect itself,
 * so to move the highlight the owner must update the beans and notify the adapter.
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

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.KthyBean;

import java.util.List;

public class FxAdapter extends RecyclerView.Adapter<FxAdapter.ViewHolder> {

    private Context context;
    private List<KthyBean.DataBean> result;
    private LayoutInflater mLayoutInflater;

    public FxAdapter(Context context, List<KthyBean.DataBean> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the row layout's own root LayoutParams from XML are not applied, so
        // RecyclerView supplies default ones.
        View view = mLayoutInflater.inflate(R.layout.item_kthy, null);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        KthyBean.DataBean bean = result.get(position);
        holder.tv_name.setText(bean.getRank_name());
        holder.tv_Img.setImageResource(bean.getImg());
        //添加监听
        holder.linner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    callBackListener.OnitemListener(position, bean.getUser_rank(), bean.getShop_price());
                }
            }
        });
        //判断当前选中的
        if (result.get(position).isSelect()) {
            holder.linner.setBackgroundResource(R.drawable.buttonstyle_kthy);
        } else {
            holder.linner.setBackgroundResource(R.color.white);
        }

    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linner;
        private ImageView tv_Img;
        private TextView tv_name;


        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            linner = view.findViewById(R.id.linner);
            tv_Img = view.findViewById(R.id.tv_Img);
        }
    }

    /**
     * Null until setCallBackListener is called; until then, row taps do nothing.
     */
    private FxAdapter.CallBackListener callBackListener;

    public interface CallBackListener {
        void OnitemListener(int position, int user_rank, String shop_price);
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

}
