package com.zalvorix.earlysummer.uitls.tc_skl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.DetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The spec chooser of one goods of a package: one row of values for each spec group of the goods
 * row (the first value of each chosen at first), a count, and a confirm button. The chosen values
 * give the goods' combination (its "compose" list), whose name, price and id the caller reads.
 */
public class SkuPopupWindow_tc extends PopupWindow {

    public interface CallBackListener {
        void affirm();
    }

    private final Activity activity;
    private final DetailBean.DataBean goods;
    /** The chosen val_id of each spec group, in the order of the groups. */
    private final List<String> chosenIds = new ArrayList<>();
    private final List<TextView> chips = new ArrayList<>();
    private final TextView tvPrice, tvNum;
    private CallBackListener callBackListener;
    private int count = 1;

    public SkuPopupWindow_tc(Activity activity, DetailBean.DataBean goods) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_sku, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.goods = goods;
        View view = getContentView();
        tvPrice = view.findViewById(R.id.sku_price);
        tvNum = view.findViewById(R.id.sku_num);
        LinearLayout groups = view.findViewById(R.id.sku_groups);
        for (DetailBean.DataBean.AttrBean attr : goods.getAttr()) {
            final int group = chosenIds.size();
            chosenIds.add(attr.getVal().get(0).getVal_id());
            TextView title = new TextView(activity);
            title.setText(attr.getType_name());
            title.setPadding(0, 16, 0, 8);
            groups.addView(title);
            LinearLayout row = new LinearLayout(activity);
            for (final DetailBean.DataBean.AttrBean.ValBean val : attr.getVal()) {
                TextView chip = new TextView(activity);
                chip.setText(val.getVal_name());
                chip.setPadding(24, 10, 24, 10);
                chip.setTag(new String[]{String.valueOf(group), val.getVal_id()});
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chosenIds.set(group, val.getVal_id());
                        show();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 16;
                row.addView(chip, params);
                chips.add(chip);
            }
            groups.addView(row);
        }
        view.findViewById(R.id.sku_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    count--;
                    show();
                }
            }
        });
        view.findViewById(R.id.sku_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                show();
            }
        });
        view.findViewById(R.id.sku_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only a combination the goods has can be confirmed
                if (callBackListener != null && chosen() != null) {
                    callBackListener.affirm();
                }
            }
        });
        show();
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public String getSkuName() {
        return chosen().getAttr_name();
    }

    public String getSkuPrice() {
        return chosen().getPrice();
    }

    public String getCompose() {
        return chosen().getId();
    }

    public int getSelectCount() {
        return count;
    }

    /** The combination of the chosen values, or null when the goods has none such. */
    private DetailBean.DataBean.ComposeBean chosen() {
        for (DetailBean.DataBean.ComposeBean compose : goods.getCompose()) {
            if (compose.getVal_ids().size() == chosenIds.size() && compose.getVal_ids().containsAll(chosenIds)) {
                return compose;
            }
        }
        return null;
    }

    /** Marks the chosen values, and shows the chosen combination's price and name and the count. */
    private void show() {
        for (TextView chip : chips) {
            String[] tag = (String[]) chip.getTag();
            boolean selected = chosenIds.get(Integer.parseInt(tag[0])).equals(tag[1]);
            chip.setBackgroundColor(ContextCompat.getColor(activity, selected ? R.color.zhuti : R.color.bj));
            chip.setTextColor(ContextCompat.getColor(activity, selected ? R.color.white : R.color.tv_333));
        }
        DetailBean.DataBean.ComposeBean chosen = chosen();
        tvPrice.setText(chosen == null ? "暂无此规格" : "¥" + chosen.getPrice() + "  " + chosen.getAttr_name());
        tvNum.setText(count + "");
    }
}
