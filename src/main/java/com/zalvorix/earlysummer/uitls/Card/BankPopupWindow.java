/*
 * Shows BankModel choices by name in a plain list inside a dialog and reports the one tapped. The
 * adapter holds only the names, while models holds the objects in the same order, so a tapped
 * row's position indexes straight into models. setData rewrites both lists together, show opens
 * the dialog, and a tap closes it before calling the listener, if one is set.
 */
package com.zalvorix.earlysummer.uitls.Card;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/** A list of BankModel choices in a dialog; choosing one hands it to the listener and closes. */
public class BankPopupWindow {
    private final AlertDialog dialog;
    private final ArrayAdapter<String> adapter;
    /**
     * Kept in step with the adapter's names, index for index. With two models, tapping the second
     * row hands over models.get(1).
     */
    private final List<BankModel> models = new ArrayList<>();
    private OnBankSelectListener listener;

    public interface OnBankSelectListener {
        void onBankSelect(BankModel model);
    }

    public BankPopupWindow(Activity activity) {
        ListView list = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog field is assigned later in the constructor, but this runs only on a
                // tap after construction, so it is already set.
                dialog.dismiss();
                if (listener != null) {
                    listener.onBankSelect(models.get(position));
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).setView(list).create();
    }

    public void setOnBankSelectListener(OnBankSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    /** The choices; the list shown updates when they arrive after show(). */
    public void setData(List<BankModel> data) {
        // Both lists are emptied before refilling, so repeated calls replace the choices instead
        // of adding to them. Changing the adapter updates a list that is already showing.
        models.clear();
        models.addAll(data);
        adapter.clear();
        for (BankModel model : data) {
            adapter.add(model.bankName);
        }
        adapter.notifyDataSetChanged();
    }
}
