/*
 * A popup for choosing one value in each spec group of a goods, plus a count. Selection is stored
 * on the goods' own value beans. Every change goes through show(), which repaints all chips and
 * looks up the matching combination in the cached compose list to display its price and name. The
 * confirm button only notifies the listener, which then reads getSkuId and getSelectCount.
 */
package com.zalvorix.earlysummer.uitls.sku;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvorix.earlysummer.R;
import com.zalvorix.earlysummer.bean.ACache;
import com.zalvorix.earlysummer.bean.GoodsDetail;
import com.zalvorix.earlysummer.bean.SkuBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The spec chooser of a goods: one row of values for each spec group (one value chosen in each),
 * a count, and a confirm button. The goods' combinations come from the "compose" list its detail
 * screen cached under "SHUXING": [{id, attr_name, price, val_ids: [one val_id a group]}].
 */
public class SkuPopupWindow extends PopupWindow {

    public interface CallBackListener {
        void affirm();
    }

    private final Activity activity;
    private final GoodsDetail goodsDetail;
    /**
     * Chips of all groups in one list, each tagged with its value bean, so show() can repaint them
     * all in one pass.
     */
    private final List<TextView> chips = new ArrayList<>();
    private final TextView tvPrice, tvNum;
    /**
     * The combinations, kept empty when the cache is missing or not a JSON array; then nothing
     * matches and the price line shows the no-spec text.
     */
    private JSONArray compose;
    private CallBackListener callBackListener;
    /**
     * The chosen quantity, kept at 1 or more by the minus button.
     */
    private int count = 1;

    public SkuPopupWindow(Activity activity, GoodsDetail goodsDetail) {
        // The last argument makes the popup focusable, so it takes touches and the back key.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_sku, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.goodsDetail = goodsDetail;
        View view = getContentView();
        try {
            String text = ACache.get(activity).getAsString("SHUXING");
            compose = new JSONArray(text == null ? "[]" : text);
        } catch (JSONException e) {
            compose = new JSONArray();
        }
        tvPrice = view.findViewById(R.id.sku_price);
        tvNum = view.findViewById(R.id.sku_num);
        LinearLayout groups = view.findViewById(R.id.sku_groups);
        // Adds one title and one horizontal row of chips for each group, in the goods' order.
        for (SkuBean skuBean : goodsDetail.getSkuBean()) {
            TextView title = new TextView(activity);
            title.setText(skuBean.getPop_list_name());
            // Padding and margins here are raw pixels, not dp.
            title.setPadding(0, 16, 0, 8);
            groups.addView(title);
            LinearLayout row = new LinearLayout(activity);
            for (final SkuBean.PopGoods popGoods : skuBean.getPopGoodses()) {
                final TextView chip = new TextView(activity);
                chip.setText(popGoods.getLabel());
                chip.setPadding(24, 10, 24, 10);
                chip.setTag(popGoods);
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is exclusive within a group only: this value is marked and the
                        // group's other values are cleared, while other groups keep their choice.
                        for (SkuBean.PopGoods other : skuBean.getPopGoodses()) {
                            other.setSelected(other == popGoods);
                        }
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
                // Stops at 1, so the count never reaches 0.
                if (count > 1) {
                    count--;
                    show();
                }
            }
        });
        view.findViewById(R.id.sku_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here.
                count++;
                show();
            }
        });
        view.findViewById(R.id.sku_affirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBackListener != null) {
                    // The listener reads the id and count itself; nothing is passed with the call.
                    callBackListener.affirm();
                }
            }
        });
        // The first draw shows whatever selection the beans already carry.
        show();
    }

    public void setCallBackListener(CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    /** The id of the combination of the chosen values, or "" when the goods has none such. */
    public String getSkuId() {
        JSONObject chosen = chosen();
        // The JSON field is read as text, so a numeric id comes back in its string form.
        return chosen == null ? "" : chosen.optString("id");
    }

    public int getSelectCount() {
        return count;
    }

    /**
     * Gathers the selected value ids from all groups, then returns the first combination whose
     * val_ids has the same length and every entry among them. Order does not matter: selected
     * ["3","7"] matches val_ids ["7","3"]. It returns null when nothing matches, including when a
     * group has no selection.
     */
    private JSONObject chosen() {
        List<String> ids = new ArrayList<>();
        for (SkuBean skuBean : goodsDetail.getSkuBean()) {
            for (SkuBean.PopGoods popGoods : skuBean.getPopGoodses()) {
                if (popGoods.isSelected()) {
                    ids.add(popGoods.getId());
                }
            }
        }
        for (int i = 0; i < compose.length(); i++) {
            JSONObject item = compose.optJSONObject(i);
            JSONArray valIds = item.optJSONArray("val_ids");
            boolean same = valIds != null && valIds.length() == ids.size();
            for (int j = 0; same && j < valIds.length(); j++) {
                same = ids.contains(valIds.optString(j));
            }
            if (same) {
                return item;
            }
        }
        return null;
    }

    /** Marks the chosen values, and shows the chosen combination's price and name and the count. */
    private void show() {
        for (TextView chip : chips) {
            boolean selected = ((SkuBean.PopGoods) chip.getTag()).isSelected();
            // Chosen chips take the theme colour with white text; the rest take the background
            // colour with dark text.
            chip.setBackgroundColor(ContextCompat.getColor(activity, selected ? R.color.zhuti : R.color.bj));
            chip.setTextColor(ContextCompat.getColor(activity, selected ? R.color.white : R.color.tv_333));
        }
        JSONObject chosen = chosen();
        // With no matching combination, the fixed no-spec text stands in place of a price.
        tvPrice.setText(chosen == null ? "暂无此规格"
                : "¥" + chosen.optString("price") + "  " + chosen.optString("attr_name"));
        tvNum.setText(count + "");
    }
}
