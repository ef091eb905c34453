/*
 * Backs a RecyclerView with one row per list element. Each row's view is a new bare TextView made
 * in onCreateViewHolder, and the row count follows the size of the list given to the constructor.
 */
package com.zalvorix.earlysummer.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvorix.earlysummer.bean.Bean;

import java.util.List;

/** The list adapter that Activity_khxx declares and never uses: one plain row a Bean. */
public class Adapte_khxx extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Bean> result;

    public Adapte_khxx(List<Bean> list) {
        this.result = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Reads the constructor's list at each call, so that list must not be null.
        return result.size();
    }
}
