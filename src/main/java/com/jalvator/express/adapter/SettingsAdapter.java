/*
 * Binds SettingItem rows to item_setting views and turns a tap into that row's ItemType for the
 * caller's OnItemClickListener. The caller's list is held by reference, so in-place changes to it
 * show only after a notify call such as updateItems.
 */
package com.jalvator.express.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.enity.SettingItem;

import java.util.List;

/**
 * Lists settings rows by title; tapping a row reports its item type to the listener.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never reached with
     * a null list.
     */
    private List<SettingItem> items;
    /**
     * May be null, in which case taps are ignored.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(SettingItem.ItemType type);
    }

    public SettingsAdapter(List<SettingItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Keeps the given list without copying it and redraws every row.
     */
    public void updateItems(List<SettingItem> newItems) {
        this.items = newItems;
        // Rebinds every row, since no per-item difference is computed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot false lets the RecyclerView add the row itself while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SettingItem item = items.get(position);
        holder.tvTitle.setText(item.getTitle());
        // The click captures the item bound now, so a later updateItems cannot shift it.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_setting_title);
        }
    }
}
