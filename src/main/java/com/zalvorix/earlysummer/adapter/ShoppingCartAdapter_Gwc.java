/*
 * Binds a list of cart entries to list rows, each with a checkbox, picture, name, price, an
 * optional spec line and an editable count, and hands every user action to two listener interfaces
 * set from outside. getView reuses row views through a ViewHolder kept in the view tag and
 * attaches fresh handlers on each bind, each capturing the row position and its entry. Apart from
 * the checked flag, the adapter changes no entry itself: counts, checks and deletes are reported
 * through ModifyCountInterface and CheckInterface. Both listeners must be set before the user
 * touches a row, and rows appear only once setShoppingCartBeanList has supplied a list.
 */
package com.zalvorix.earlysummer.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.ShoppingCartBean;
import com.zalvorix.earlysummer.ui.home.Detail_main;
import com.zalvorix.earlysummer.uitls.SoftKeyBoardListener;

import java.util.List;

public class ShoppingCartAdapter_Gwc extends BaseAdapter {
    private Context context;
    private static final int EDIT_OK = 1;
    /**
     * Backing list, held by reference; it is null until setShoppingCartBeanList is called, and
     * getCount treats that as empty.
     */
    private List<ShoppingCartBean.DataBean> shoppingCartBeanList;
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    private boolean isShow = true;

    public ShoppingCartAdapter_Gwc(Context context) {
        this.context = context;
    }


    /**
     * Replaces the backing list and notifies the attached list view, so the visible rows rebind
     * from the new entries.
     */
    public void setShoppingCartBeanList(List<ShoppingCartBean.DataBean> shoppingCartBeanList) {
        this.shoppingCartBeanList = shoppingCartBeanList;
        notifyDataSetChanged();
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    @Override
    public int getCount() {
        return shoppingCartBeanList == null ? 0 : shoppingCartBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this assumes the list is set and i is within range.
        return shoppingCartBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the position itself, so ids shift when an entry before a row is removed.
        return i;
    }

    /**
     * Stores the flag and notifies the list view, so the visible rows rebind.
     */
    public void isShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A recycled row view already carries its holder in the tag, so findViewById runs only
        // once per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gwc, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ShoppingCartBean.DataBean shoppingCartBean = shoppingCartBeanList.get(position);
        // The checkbox is set from the entry on every bind, because a recycled view still shows
        // the previous entry's state.
        if (shoppingCartBean.isChoosed()) {
            holder.ckOneChose.setChecked(true);
        } else {
            holder.ckOneChose.setChecked(false);
        }


        holder.tvCommodityName.setText(shoppingCartBean.getGoods_name());
        holder.item_num_tv.setText(shoppingCartBean.getGoods_number() + "");
        // A bound row shows its count label; the edit box shows only after a tap on the label.
        holder.item_num.setVisibility(View.GONE);
        holder.item_num_tv.setVisibility(View.VISIBLE);
        // Glide loads the picture asynchronously into the reused image view, and the load is bound
        // to the lifecycle of this context.
        Glide.with(context).load(shoppingCartBean.getGoods_pic()).into(holder.ivShowPic);
        holder.goods_size.setText(shoppingCartBean.getGoods_attr_name());
        // The price label is the currency sign followed by the price value, e.g. a price of 12.5
        // shows as ¥12.5.
        holder.tvCommodityPrice.setText("¥" + shoppingCartBean.getGoods_price());


        // The spec block appears only when the entry has a non-empty attribute name.
        if (shoppingCartBean.getGoods_attr_name().equals("")) {
            holder.relat_jlb.setVisibility(View.GONE);
        } else {
            holder.relat_jlb.setVisibility(View.VISIBLE);

        }
        // Tapping the count label swaps it for the edit box, prefilled with the stored count, and
        // registers a keyboard listener on the activity, so the context must be an Activity. When
        // the keyboard hides, the typed text is copied to the label and reported.
        holder.item_num_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.item_num.setVisibility(View.VISIBLE);
                holder.item_num_tv.setVisibility(View.GONE);
                holder.item_num.setText(shoppingCartBean.getGoods_number() + "");
                Log.e("AAA", "onClick: " + position);
                SoftKeyBoardListener.setListener((Activity) context, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                    @Override
                    public void keyBoardShow(int height) {

                    }

                    @Override
                    public void keyBoardHide(int height) {
                        holder.item_num_tv.setText(holder.item_num.getText().toString());
                        // The label text, just copied from the edit box, is what doChangeNum
                        // receives, so an empty or non-numeric entry is passed on as typed.
                        modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

                    }
                });
            }
        });

        //添加点击事件
        holder.ckOneChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry's flag is updated before the listeners run, so a listener that reads
                // the list sees the new state; doChangeNum then gets the label count together with
                // the new check state.
                shoppingCartBean.setChoosed(((CheckBox) view).isChecked());
                checkInterface.checkGroup(position, ((CheckBox) view).isChecked());
                modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

            }
        });
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doIncrease receives the label view, and doChangeNum reads that label's text
                // afterwards, so the reported count is whatever doIncrease left on the label, e.g.
                // 3 if it changed 2 to 3 before returning.
                modifyCountInterface.doIncrease(position, holder.item_num_tv, holder.ckOneChose.isChecked(), shoppingCartBean.getId());
                modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

            }
        });

        holder.ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as increase: the label is read after doDecrease has run, so a change
                // from 3 to 2 is reported as 2.
                modifyCountInterface.doDecrease(position, holder.item_num_tv, holder.ckOneChose.isChecked(), shoppingCartBean.getId());
                modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

            }
        });

        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the goods id, not the cart entry id, as a string extra,
                // plus a fixed type extra.
                Intent intent = new Intent(context, Detail_main.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", shoppingCartBean.getGoods_id() + "");
                bundle.putString("type", "detal");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        });

        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Deleting asks for confirmation first, in a cancelable dialog built from a custom
                // layout.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TransparentDialog);
                final View dialogView = View.inflate(context, R.layout.dialog_tcdl, null);
                builder.setView(dialogView);
                builder.setCancelable(true);

                RelativeLayout btn_qx = dialogView.findViewById(R.id.btn_qx);
                RelativeLayout btn_sure = dialogView.findViewById(R.id.btn_sure);
                TextView tv_title = dialogView.findViewById(R.id.tv_title);
                tv_title.setText("确定删除吗？");


                //创建AlertDialog实例
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Cancel only closes the dialog and leaves the row and the list as they were.
                btn_qx.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                    }
                });
                btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On confirm, the dialog closes and the row's swipe menu shuts at once
                        // before childDelete gets the position and entry id. The list is not
                        // changed here, so the rebind shows a removal only if the listener removed
                        // the entry.
                        alertDialog.dismiss();
                        holder.sll_main.quickClose();
                        modifyCountInterface.childDelete(position, shoppingCartBean.getId());
                        notifyDataSetChanged();
                    }
                });
            }
        });


        return convertView;
    }


    /**
     * Holds the row's child views, found once per inflated layout and reused on every later bind
     * of that view.
     */
    class ViewHolder {
        CheckBox ckOneChose;
        ImageView ivShowPic;
        TextView ivSub;
        TextView ivAdd;
        TextView tvCommodityName;
        TextView tvCommodityPrice;
        EditText item_num;
        private RelativeLayout relat_jlb;
        TextView goods_size;
        Button del;
        TextView item_num_tv;
        SwipeMenuLayout sll_main;


        LinearLayout linner_next;

        public ViewHolder(View itemView) {
            relat_jlb = itemView.findViewById(R.id.relat_jlb);
            goods_size = itemView.findViewById(R.id.goods_size);
            ckOneChose = itemView.findViewById(R.id.ck_chose);
            ivShowPic = itemView.findViewById(R.id.iv_show_pic);
            ivSub = itemView.findViewById(R.id.iv_sub);
            ivAdd = itemView.findViewById(R.id.iv_add);
            tvCommodityName = itemView.findViewById(R.id.tv_commodity_name);
            tvCommodityPrice = itemView.findViewById(R.id.tv_commodity_price);
            item_num = itemView.findViewById(R.id.item_num);
            del = itemView.findViewById(R.id.del);
            item_num_tv = itemView.findViewById(R.id.item_num_tv);
            sll_main = itemView.findViewById(R.id.sll_main);
            linner_next = itemView.findViewById(R.id.linner_next);
        }
    }


    /**
     * Called each time a row checkbox is clicked, with the new checked state.
     */
    public interface CheckInterface {
        /**
         * @param position 组元素位置
         */
        void checkGroup(int position, boolean isChecked);
    }

    /**
     * Receives count changes and deletes. Each call carries the row position, the entry id and the
     * row's check state, and the implementer applies the change.
     */
    public interface ModifyCountInterface {
        /**
         * @param position  组元素位置
         * @param isChecked 子项是否选中
         */
        void doIncrease(int position, View countView, boolean isChecked, int id);

        /**
         * @param position  组元素位置
         * @param isChecked 子项是否选中
         */
        void doDecrease(int position, View countView, boolean isChecked, int id);

        /**
         * @param position  组元素位置
         * @param text      用于显示的值
         * @param isChecked 子项是否选中
         */
        void doChangeNum(int position, String text, View countView, boolean isChecked, int id);

        /**
         * @param position 组元素位置
         */
        void childDelete(int position, int id);
    }
}
