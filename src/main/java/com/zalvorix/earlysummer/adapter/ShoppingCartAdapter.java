/*
 * Feeds YunCangBean cart items into item_yuncang list rows. Each row has a choose checkbox,
 * picture, name, price, attribute label, a text with the total and the remainder, and a count that
 * can be stepped or typed. The adapter keeps no counts of its own: the checkbox state is written
 * into the bean, and every change of count or choice goes to the CheckInterface and
 * ModifyCountInterface set from outside. Both must be set before any row is tapped, since the
 * handlers call them without a null check. Typing needs the context to be an Activity.
 */
package com.zalvorix.earlysummer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.YunCangBean;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.SoftKeyBoardListener;

import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
    private boolean isShow = true;
    /**
     * Null until setShoppingCartBeanList is called; getCount then returns 0, so no rows are
     * requested.
     */
    private List<YunCangBean> shoppingCartBeanList;//商品数据源

    public ShoppingCartAdapter(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Keeps the caller's list rather than a copy of its contents, so later edits the owner makes
     * to that list appear once the adapter is notified.
     */
    public void setShoppingCartBeanList(List<YunCangBean> shoppingCartBeanList) {
        this.shoppingCartBeanList = shoppingCartBeanList;
        notifyDataSetChanged();
    }


    private CheckInterface checkInterface;

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    private ModifyCountInterface modifyCountInterface;

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    @Override
    public int getCount() {
        return shoppingCartBeanList == null ? 0 : shoppingCartBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return shoppingCartBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id shifts when items are inserted or removed before
        // it.
        return position;
    }

    public void isShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The new row is inflated against the parent but not attached, so its XML layout params
        // apply. The holder stored as the tag lets a recycled convertView skip the findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yuncang, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShoppingCartAdapter.ViewHolder) convertView.getTag();
        }
        // A final copy is needed for the listeners below. They are set again on every bind, so a
        // recycled row acts on its current position and bean.
        final ViewHolder holder = viewHolder;
        final YunCangBean shoppingCartBean = shoppingCartBeanList.get(position);

        // 判断当前的是不是被选中
        if (shoppingCartBean.isChoosed()) {
            viewHolder.ckOneChose.setChecked(true);
        } else {
            viewHolder.ckOneChose.setChecked(false);
        }

        viewHolder.tvCommodityName.setText(shoppingCartBean.getGoods_name());
        // Example: with getGoods_number_ALL at 10 and getGoods_number at 3, the text reads
        // 共10件，可提货7件~ and the count label shows 3.
        int canDeliver = shoppingCartBean.getGoods_number_ALL() - shoppingCartBean.getGoods_number();
        LogUtil.e("AAA","shoppingCartBean.getGoods_number_ALL===="+shoppingCartBean.getGoods_number_ALL());
        LogUtil.e("AAA","shoppingCartBean.getGoods_number()===="+shoppingCartBean.getGoods_number());
        viewHolder.tv_kt.setText("共" + shoppingCartBean.getGoods_number_ALL() + "件，可提货" + canDeliver + "件~");
        viewHolder.item_num_tv.setText("" + shoppingCartBean.getGoods_number());
        // A bound row shows its count label; the edit box shows only after a tap on the label.
        viewHolder.item_num.setVisibility(View.GONE);
        viewHolder.item_num_tv.setVisibility(View.VISIBLE);
        Glide.with(context).load(shoppingCartBean.getGoods_pic()).into(viewHolder.ivShowPic);
        if (shoppingCartBean.getGoods_attr_name().equals("")) {
            viewHolder.goods_size.setVisibility(View.GONE);
        } else {
            viewHolder.goods_size.setVisibility(View.VISIBLE);
        }
        viewHolder.goods_size.setText(shoppingCartBean.getGoods_attr_name());
        viewHolder.tvCommodityPrice.setText("¥" + shoppingCartBean.getGoods_price());
        // This uses the same test as goods_size above, so both views are shown or hidden together
        // depending on whether the attribute name is empty.
        if (shoppingCartBean.getGoods_attr_name().equals("")) {
            viewHolder.relat_jlb.setVisibility(View.GONE);
        } else {
            viewHolder.relat_jlb.setVisibility(View.VISIBLE);
        }

        //点击了输入框
        viewHolder.item_num_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                holder.item_num.setVisibility(View.VISIBLE);
                holder.item_num_tv.setVisibility(View.GONE);
                holder.item_num.setText(shoppingCartBean.getGoods_number() + "");


                LogUtil.e("AAA", "onClick: " + position);
                // The cast throws unless the adapter was built with an Activity. When the keyboard
                // hides, the typed text is copied into the label and passed to doChangeNum with
                // the edit box, the checkbox state and the total count.
                SoftKeyBoardListener.setListener((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {

                    }

                    @Override
                    public void keyBoardHide(int height) {
                        holder.item_num_tv.setText(holder.item_num.getText().toString());

                        modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(),shoppingCartBean.getGoods_number_ALL());

                    }
                });
            }
        });


        viewHolder.ckOneChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is updated first so that a later rebind keeps the tick. Then the owner
                // is told through checkGroup, and doChangeNum gets the label's current count.
                shoppingCartBean.setChoosed(((CheckBox) v).isChecked());
                checkInterface.checkGroup(position, ((CheckBox) v).isChecked());// 暴露组选接口
                modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(),shoppingCartBean.getGoods_number_ALL());

            }
        });
        viewHolder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit box is seeded with the bean's count before the callbacks run.
                // doChangeNum reads the label after doIncrease returns, so it sees any value
                // doIncrease wrote there.
                holder.item_num.setText(shoppingCartBean.getGoods_number() + "");


                modifyCountInterface.doIncrease(position, holder.item_num_tv, holder.ckOneChose.isChecked(),shoppingCartBean.getGoods_number_ALL()); // 暴露增加接口
                modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(),shoppingCartBean.getGoods_number_ALL());

            }
        });
        viewHolder.ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as for add, with doDecrease in place of doIncrease.
                holder.item_num.setText(shoppingCartBean.getGoods_number() + "");

                modifyCountInterface.doDecrease(position, holder.item_num_tv, holder.ckOneChose.isChecked(),shoppingCartBean.getGoods_number_ALL()); // 暴露删减接口
                modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(),shoppingCartBean.getGoods_number_ALL());

            }
        });

        return convertView;
    }

    /**
     * 单选接口
     *
     */
    public interface CheckInterface {
        /**
         * 组选框状态改变触发的事件
         *
         * @param position 组元素位置
         * @param isChecked 组元素选中与否
         */
        public void checkGroup(int position, boolean isChecked);
    }

    /**
     * 改变商品数量接口 / 删除商品接口
     *
     */
    public interface ModifyCountInterface {
        /**
         * 增加操作
         *
         * @param position 组元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked 子元素选中与否
         * @param count 当前遍历到的数量
         */
        public void doIncrease(int position, View showCountView, boolean isChecked,int count);

        /**
         * 删减操作
         *
         * @param position 组元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked 子元素选中与否
         * @param count 当前遍历到的数量
         */
        public void doDecrease(int position, View showCountView, boolean isChecked,int count);

        /**
         * Called after every count or choice change in this adapter. It receives the label text as
         * childCount, the edit box as showCountView, the checkbox state, and the bean's
         * goods_number_ALL as count.
         */
        public void doChangeNum(int position, String childCount, View showCountView, boolean isChecked, int count);

        /**
         * 删除子item
         *
         * @param position 组元素位置
         */
        public void childDelete(int position);
    }

    /**
     * A plain holder kept as the row view's tag, so each inflated row looks up its child views
     * only once.
     */
    class ViewHolder {
        private RelativeLayout relat_jlb;
        CheckBox ckOneChose;
        ImageView ivShowPic;
        TextView ivSub;
        TextView ivAdd;
        EditText item_num;
        TextView item_num_tv;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        TextView tv_kt;
        TextView goods_size;

        public ViewHolder(View view) {
            relat_jlb = view.findViewById(R.id.relat_jlb);
            goods_size = view.findViewById(R.id.goods_size);
            ckOneChose = view.findViewById(R.id.ck_chose);
            ivShowPic = view.findViewById(R.id.iv_show_pic);
            ivSub = view.findViewById(R.id.iv_sub);
            ivAdd = view.findViewById(R.id.iv_add);
            tvCommodityName = view.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = view.findViewById(R.id.tv_commodity_price);
            item_num = view.findViewById(R.id.item_num);
            tv_kt = view.findViewById(R.id.tv_kt);
            item_num_tv = view.findViewById(R.id.item_num_tv);
        }
    }
}
