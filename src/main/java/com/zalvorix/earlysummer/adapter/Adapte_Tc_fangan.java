/*
 * Shows a single-choice list of plan entries, each row with a name and a radio button, and reports
 * taps to a listener. The selected index lives in the adapter: setSelection stores it and redraws
 * all rows, and onBindViewHolder checks the radio button only on the row whose position equals it.
 * A tap on either the radio button or the row container calls CallBackListener with the position
 * and the entry's check flag. Which row shows as checked after a redraw depends only on the index
 * last passed to setSelection.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.FanganBean;

import java.util.List;

public class Adapte_Tc_fangan extends RecyclerView.Adapter<Adapte_Tc_fangan.ViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private List<FanganBean.DataBean> result;
    private Adapte_Tc_fangan.CallBackListener callBackListener;
    /**
     * -1 matches no position, so no row is checked until setSelection gets a valid index.
     */
    private int selected = -1;

    //传递过来的参数
    public Adapte_Tc_fangan(Context context, List<FanganBean.DataBean> result) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = result;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old row is unchecked and the new one checked
     * in one pass. Passing -1, or any index outside the list, leaves no row checked.
     */
    public void setSelection(int position) {
        this.selected = position;
        //调用这个方法来刷新数据
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.item_tc_fangan, null));
    }

    /*加载数据*/
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final FanganBean.DataBean bean = result.get(position);

        //赋值
        holder.tv_name.setText(bean.getName());

        // Both branches are needed because holders are reused; without the else, a row recycled
        // from the selected position would keep its checked state.
        if (selected == position) {
                holder.ck_chose.setChecked(true);
        } else {
                holder.ck_chose.setChecked(false);
        }

        // The position captured here is the one at bind time. Both listeners send the bean's own
        // check flag rather than the radio button's current state, and they do nothing while no
        // listener is set.
        holder.ck_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBackListener != null) {
                    callBackListener.onChoseClickListener(position, bean.isCheck());
                }

            }
        });

        holder.linenr_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callBackListener != null) {
                    callBackListener.onChoseClickListener(position, bean.isCheck());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // One row per plan; an empty list shows no rows.
        return result.size();
    }

    /*布局的初始化*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        public RadioButton ck_chose;
        public TextView tv_name;
        public LinearLayout linenr_check;

        public ViewHolder(View view) {
            super(view);

            ck_chose = view.findViewById(R.id.ck_chose);
            tv_name = view.findViewById(R.id.tv_name);
            linenr_check = view.findViewById(R.id.linenr_check);

        }
    }

    public CallBackListener getCallBackListener() {
        return callBackListener;
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /**
     * The same callback is used for the radio button and for the row container, so the receiver
     * cannot tell which of the two was tapped.
     */
    public interface CallBackListener {
        void onChoseClickListener(int position, boolean check);
    }

}
