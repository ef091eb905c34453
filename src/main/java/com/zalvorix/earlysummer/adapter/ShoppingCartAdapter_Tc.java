/*
 * Binds a list of goods entries to selectable rows, where goods with attributes need a spec chosen
 * in a popup before they can be checked. Row views are reused through a ViewHolder kept in the
 * view tag, and handlers are attached again on every getView call. For a goods with attributes,
 * tapping the spec area opens SkuPopupWindow_tc and dims the activity window. On affirm, the
 * chosen compose, count and price are written into the list entry and shown in the row, then
 * reported through doChageMunber and checkGroup. Goods without attributes are checked directly and
 * report their count through doChangeNum.
 */
package com.zalvorix.earlysummer.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.DetailBean;
import com.zalvorix.earlysummer.bean.GoodsDetail;
import com.zalvorix.earlysummer.ui.home.Detail_main;
import com.zalvorix.earlysummer.uitls.IOSToast;
import com.zalvorix.earlysummer.uitls.LogUtil;
import com.zalvorix.earlysummer.uitls.SoftKeyBoardListener;
import com.zalvorix.earlysummer.uitls.tc_skl.SkuPopupWindow_tc;

import java.util.List;

public class ShoppingCartAdapter_Tc extends BaseAdapter {
    private Context context;
    private static final int EDIT_OK = 1;
    /**
     * Backing list, held by reference; it is null until setShoppingCartBeanList is called, and
     * getCount treats that as empty.
     */
    private List<DetailBean.DataBean> shoppingCartBeanList;
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    private boolean isShow = true;
    private GoodsDetail goodsDetail = new GoodsDetail();
    /**
     * The popup from the latest spec tap, replaced on each tap; affirm reads the spec name, price,
     * compose and count from this field.
     */
    private SkuPopupWindow_tc skuPopupWindow;


    DetailBean.DataBean lastSpecBean = new DetailBean.DataBean();

    public ShoppingCartAdapter_Tc(Context context) {
        this.context = context;

    }


    /**
     * Replaces the backing list and notifies the attached list view, so the visible rows rebind
     * from the new entries.
     */
    public void setShoppingCartBeanList(List<DetailBean.DataBean> shoppingCartBeanList) {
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
        // The row id is the position itself, so ids shift when entries move.
        return i;
    }

    public void isShow(boolean show) {
        isShow = show;
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tc, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DetailBean.DataBean shoppingCartBean = shoppingCartBeanList.get(position);
        // The checkbox is set from the entry on every bind, because a recycled view still shows
        // the previous entry's state.
        if (shoppingCartBean.isChoosed()) {
            holder.ckOneChose.setChecked(true);
        } else {
            holder.ckOneChose.setChecked(false);
        }

        holder.tvCommodityName.setText(shoppingCartBean.getName());
        holder.item_num_tv.setText(shoppingCartBean.getGoods_number() + "");
        // A bound row shows its count label; the edit box shows only after a tap on the label.
        holder.item_num.setVisibility(View.GONE);
        holder.item_num_tv.setVisibility(View.VISIBLE);
        Glide.with(context).load(shoppingCartBean.getPic()).into(holder.ivShowPic);
        // The price label is the currency sign followed by the entry's price, e.g. a price of 12.5
        // shows as ¥12.5.
        holder.tvCommodityPrice.setText("¥" + shoppingCartBean.getPrice());

        // An is_attr of 0 marks a goods without attributes: such a row shows the plain count block
        // and hides the spec area, while any other value shows the spec picker.
        if (shoppingCartBean.getIs_attr() == 0) {
            holder.linenr_no_sku.setVisibility(View.VISIBLE);
            holder.relat_xgg.setVisibility(View.GONE);
        } else {
            // lastSpecBean is a single object shared by all rows, so it holds the attributes of the last
            // spec row that was bound.
            lastSpecBean.setAttr(shoppingCartBean.getAttr());
            // Until a spec is confirmed for this goods the row shows none, also in a row view
            // that showed another goods or the goods before a reload.
            if (shoppingCartBean.getGoods_compose() == null) {
                holder.goods_size.setText("");
                holder.relat_jlb.setVisibility(View.GONE);
                holder.tv_dfk_number.setVisibility(View.GONE);
            }
            holder.linenr_no_sku.setVisibility(View.GONE);
            holder.relat_xgg.setVisibility(View.VISIBLE);
            holder.relat_xgg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new popup for this entry, and the context must be an
                    // Activity.
                    skuPopupWindow = new SkuPopupWindow_tc((Activity) context, shoppingCartBean);
                    skuPopupWindow.showAtLocation(holder.relat_xgg, Gravity.BOTTOM, 0, 0);
                    skuPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
                    skuPopupWindow.setOutsideTouchable(true);

                    View parentView = LayoutInflater.from(context).inflate(R.layout.detail_main, null);
                    skuPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 10);

                    //背景变暗
                    final WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
                    params.alpha = 0.5f;
                    ((Activity) context).getWindow().setAttributes(params);


                    skuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            params.alpha = 1f;
                            ((Activity) context).getWindow().setAttributes(params);
                        }
                    });


                    skuPopupWindow.setCallBackListener(new SkuPopupWindow_tc.CallBackListener() {
                        @Override
                        public void affirm() {
                            LogUtil.e("AAA", "position===" + position);

                            // On affirm, the count label and spec block become visible, and the
                            // spec name and price come from the popup.
                            holder.tv_dfk_number.setVisibility(View.VISIBLE);
                            holder.tv_dfk_number.setText(shoppingCartBean.getGoods_number() + "");
                            holder.goods_size.setText(skuPopupWindow.getSkuName());
                            holder.tvCommodityPrice.setText("¥" + skuPopupWindow.getSkuPrice());

                            holder.relat_jlb.setVisibility(View.VISIBLE);
                            // goods_compose, goods_number and price are written into the list
                            // entry at this position, so the entry carries the chosen spec and a
                            // later bind does not clear it.
                            shoppingCartBeanList.get(position).setGoods_compose(skuPopupWindow.getCompose());
                            shoppingCartBeanList.get(position).setGoods_number(skuPopupWindow.getSelectCount());
                            shoppingCartBeanList.get(position).setPrice(skuPopupWindow.getSkuPrice());
                            // The check state passed here is the one before this affirm; the entry
                            // is marked chosen and checkGroup is told true only after
                            // doChageMunber returns.
                            modifyCountInterface.doChageMunber(position, holder.tv_dfk_number, holder.ckOneChose.isChecked(), shoppingCartBean.getId(), skuPopupWindow.getSelectCount());
                            shoppingCartBean.setChoosed(true);
                            checkInterface.checkGroup(position, true);
                            skuPopupWindow.dismiss();
                        }
                    });

                }
            });
        }
        // Tapping the count label swaps it for the edit box, prefilled with the stored count. When
        // the keyboard hides, the edit box text is copied to the label and also passed to
        // doChangeNum directly.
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
                        modifyCountInterface.doChangeNum(position, holder.item_num.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

                    }
                });
            }
        });

        //添加点击事件
        holder.ckOneChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A goods without attributes toggles freely and reports its label count through
                // doChangeNum, while a goods with attributes reports only its check state.
                if (shoppingCartBean.getIs_attr() == 0) {
                    shoppingCartBean.setChoosed(((CheckBox) view).isChecked());
                    checkInterface.checkGroup(position, ((CheckBox) view).isChecked());
                    modifyCountInterface.doChangeNum(position, holder.item_num_tv.getText().toString(), holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

                } else {
                    // goods_size is written by affirm and emptied on bind while the goods has no
                    // confirmed spec. A spec row can be checked only once a spec is confirmed.
                    if (holder.goods_size.getText().toString().equals("")) {
                        IOSToast.showWarn((Activity) context, "请选择规格");
                        // The click has already toggled the box, so it is reset to unchecked; the
                        // entry's flag and checkGroup stay untouched.
                        holder.ckOneChose.setChecked(false);
                    } else {
                        shoppingCartBean.setChoosed(((CheckBox) view).isChecked());
                        checkInterface.checkGroup(position, ((CheckBox) view).isChecked());
                    }


                }


            }
        });
        holder.ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increase and decrease pass the edit box, which stays hidden unless the label was
                // tapped, and no doChangeNum follows, so any display update is left to the
                // listener.
                modifyCountInterface.doIncrease(position, holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());
            }
        });

        holder.ivSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyCountInterface.doDecrease(position, holder.item_num, holder.ckOneChose.isChecked(), shoppingCartBean.getId());

            }
        });

        holder.linner_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the detail screen gets the entry's own id as a string extra, together with
                // a fixed type extra.
                Intent intent = new Intent(context, Detail_main.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", shoppingCartBean.getId() + "");
                bundle.putString("type", "detal");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        });

        return convertView;
    }


    /**
     * Besides the usual row views, holds the spec picker area, the plain count block and the
     * confirmed-count label used by the spec flow.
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
        TextView item_num_tv;
        LinearLayout linner_next;
        RelativeLayout relat_xgg;
        LinearLayout linenr_no_sku;
        TextView tv_dfk_number;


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
            item_num_tv = itemView.findViewById(R.id.item_num_tv);
            linner_next = itemView.findViewById(R.id.linner_next);
            relat_xgg = itemView.findViewById(R.id.relat_xgg);
            linenr_no_sku = itemView.findViewById(R.id.linenr_no_sku);
            tv_dfk_number = itemView.findViewById(R.id.tv_dfk_number);
        }
    }


    /**
     * Called with the new checked state when a row is checked directly, and with true after a spec
     * is affirmed.
     */
    public interface CheckInterface {
        /**
         * @param position 组元素位置
         */
        void checkGroup(int position, boolean isChecked);
    }

    /**
     * Carries row position, count view, check state and entry id to the implementer, who applies
     * count changes and deletes.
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
         * Called only from the spec popup's affirm, with the confirmed-count label and the popup's
         * selected count as count.
         */
        void doChageMunber(int position, View countView, boolean isChecked, int id, int count);

        /**
         * @param position 组元素位置
         */
        void childDelete(int position, int id);
    }
}
