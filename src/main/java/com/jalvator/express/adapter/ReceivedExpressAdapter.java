/*
 * Shows received express items read-only: address, pickup code, company, the item's date and the
 * time it was signed for, both times formatted to the minute in the default locale. updateItems
 * swaps in the caller's list reference and redraws every row.
 */
package com.jalvator.express.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.enity.ExpressItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ReceivedExpressAdapter extends RecyclerView.Adapter<ReceivedExpressAdapter.ViewHolder> {
    private List<ExpressItem> receivedItems;

    public ReceivedExpressAdapter(List<ExpressItem> items) {
        this.receivedItems = items;
    }

    public void updateItems(List<ExpressItem> newItems) {
        // The new list is kept by reference, not copied, so later changes to it show up on the
        // next redraw.
        this.receivedItems = newItems;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_received_express, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExpressItem item = receivedItems.get(position);
        holder.tvAddress.setText(item.getAddress());
        // 格式化签收时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // One formatter is built per bind and used for both the signed-for time and the item date.
        String receivedTime = sdf.format(item.getReceivedDate());
        // The signed-for time gets a text label in front, while the item date below is shown bare.
        holder.tvReceivedTime.setText("签收时间: " + receivedTime);
        holder.tvCode.setText(item.getPickupCode());
        holder.tvCompany.setText(item.getCompany());
        // 格式化快递日期
        String expressDate = sdf.format(item.getDate());

        holder.tvDate.setText(expressDate);

    }


    @Override
    public int getItemCount() {
        // Counts the list currently held, which is the latest one passed to updateItems.
        return receivedItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress;
        TextView tvReceivedTime;
        TextView tvCode;
        TextView tvCompany;
        TextView tvDate;


        ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvReceivedTime = itemView.findViewById(R.id.tv_received_time);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvCompany = itemView.findViewById(R.id.tv_company);
            tvDate = itemView.findViewById(R.id.tv_date);
        }
    }
}
