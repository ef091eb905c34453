/*
 * Binds KuaiDiBean.DataBeanX.DataBean entries to item_kuaidi rows, setting each row's two texts
 * from getContext and getTime. Its only other logic is visibility: the child views with ids view
 * and view_one are hidden on the last row and the first row respectively, judged by the list size
 * at bind time.
 */
package com.zalvorix.earlysummer.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.KuaiDiBean;

import java.util.List;

public class KuaidiAdapter extends RecyclerView.Adapter<KuaidiAdapter.ViewHolder> {

    private Context context;
    /**
     * Read on every bind and count. Its size decides which row is last, so if the size changes, a
     * row that was last keeps view hidden until it is bound again.
     */
    private List<KuaiDiBean.DataBeanX.DataBean> result;
    private LayoutInflater mLayoutInflater;

    public KuaidiAdapter(Context context, List<KuaiDiBean.DataBeanX.DataBean> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.result = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are not applied.
        View view = mLayoutInflater.inflate(R.layout.item_kuaidi, null);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Assumes position is within the list, as RecyclerView passes only positions below
        // getItemCount.
        KuaiDiBean.DataBeanX.DataBean bean = result.get(position);
        holder.tv_name.setText(bean.getContext());
        holder.tv_time.setText(bean.getTime());

        // The last row hides the view with id view and the first row hides view_one; other rows
        // show both, as a reused holder may have hidden one. With one item both are hidden. For
        // example, with size 3, position 2 hides view.
        if (result.size() - 1 == position) {
            holder.view.setVisibility(View.GONE);// gone不会占位
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }
        if(position==0){
            holder.view_one.setVisibility(View.GONE);// gone不会占位
        } else {
            holder.view_one.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return result.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private TextView tv_name;
        private TextView tv_time;
        private View view;
        private View view_one;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_time = view.findViewById(R.id.tv_time);
            // The field view shares its name with the constructor parameter, hence this.view;
            // without the prefix the lookup would be assigned to the parameter and the field would
            // stay null.
            this.view = view.findViewById(R.id.view);
            this.view_one = view.findViewById(R.id.view_one);
        }
    }



}
