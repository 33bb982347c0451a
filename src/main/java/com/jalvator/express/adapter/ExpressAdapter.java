/*
 * Binds one row per ExpressItem with its address, pickup code, company and a received checkbox.
 * Ticking or unticking a row updates the item in memory and writes the new received status for
 * that id through ExpressItemDao on a new background thread. It then notifies an optional
 * OnCheckChangeListener, which DateGroupAdapter uses to rebind the parent date header so its
 * counts follow.
 */
package com.jalvator.express.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;

import java.util.List;

public class ExpressAdapter extends RecyclerView.Adapter<ExpressAdapter.ViewHolder>{
    /**
     * Holds the list reference it was given, not a copy; received flags are set on the item
     * objects in it.
     */
    private List<ExpressItem> items;
    // 子项勾选变化的回调接口
    public interface OnCheckChangeListener {
        void onCheckChanged();
    }
    /**
     * Optional; when it is null, a tick still updates the item and the database, but nothing else
     * is notified.
     */
    private OnCheckChangeListener checkChangeListener;
    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.checkChangeListener = listener;
    }
    public ExpressAdapter(List<ExpressItem> items) {
        this.items = items;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_express, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ExpressItem item = items.get(position);
        holder.tvAddress.setText(item.getAddress());
        holder.tvPickupCode.setText(item.getPickupCode());
        holder.tvCompany.setText(item.getCompany());
        // 设置复选框状态(防止 RecyclerView 复用View导致的脏数据)
        // A recycled row still carries the previous parcel's listener, which setChecked would fire.
        holder.rbExpress.setOnCheckedChangeListener(null);
        holder.rbExpress.setChecked(item.isReceived());
        holder.rbExpress.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setReceived(isChecked);
            if (checkChangeListener != null) {
                checkChangeListener.onCheckChanged();
            }
        });
        // The listener keeps this bound item, so the new state is written for this row's parcel,
        // looked up by its id.
        holder.rbExpress.setOnCheckedChangeListener((buttonView, isChecked) -> {
            item.setReceived(isChecked);
            // 更新数据库
            new Thread(() -> {
                ExpressItemDao.getInstance(holder.itemView.getContext().getApplicationContext())
                        .updateItemReceivedStatus(item.getId(), isChecked);
            }).start();
            // 回调通知父项更新
            if (checkChangeListener != null) {
                checkChangeListener.onCheckChanged();
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items != null ? items.size() : 0;
    }
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox rbExpress;
        TextView tvAddress;
        TextView tvPickupCode;
        TextView tvCompany;
        ViewHolder(View itemView) {
            super(itemView);
            rbExpress = itemView.findViewById(R.id.rbExpress);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvPickupCode = itemView.findViewById(R.id.tvPickupCode);
            tvCompany = itemView.findViewById(R.id.tvCompany);
        }
    }
}
