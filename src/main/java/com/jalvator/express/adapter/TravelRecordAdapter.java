/*
 * Shows a list of TravelRecordInfo entries in a RecyclerView, one inflated row per entry with its
 * id, phone, car number and in-time text. The nested ViewHolder looks up the four TextViews once
 * per inflated row, and onBindViewHolder fills them for each position it is given. The adapter
 * works directly on the list it was constructed with: updateData, addAll and removeItem change
 * that list and then send the matching RecyclerView change notification. Row clicks are passed to
 * whatever OnItemClickListener is set when the click happens.
 */
package com.jalvator.express.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.enity.TravelRecordInfo;

import java.util.List;

public class TravelRecordAdapter extends RecyclerView.Adapter<TravelRecordAdapter.ViewHolder> {

    /**
     * The caller's own list, not a copy, so it must be mutable for the update methods, and changes
     * made through the adapter are also seen by the caller.
     */
    private final List<TravelRecordInfo> infoList;
    private final LayoutInflater mInflater;
    /**
     * Callback for a tapped row; it receives the entry that was bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(TravelRecordInfo info);
    }
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener onItemClickListener;
    // 构造函数注入 Context 和 TravelRecordlist
    public TravelRecordAdapter(Context context, List<TravelRecordInfo> travelRecordlist) {
        this.mInflater = LayoutInflater.from(context);
        this.infoList = travelRecordlist;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row view itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载子项布局
        View view = mInflater.inflate(R.layout.activity_travel_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 绑定数据
        TravelRecordInfo info = infoList.get(position);
        // The id is passed through String.valueOf so setText gets text rather than being read as a
        // resource id.
        holder.idTV.setText(String.valueOf(info.getId()));
        holder.phoneTv.setText(info.getPhone());
        holder.carNoTv.setText(info.getCarNo());
        holder.inTimeTv.setText(info.getInTime());

        // 设置点击监听器
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so a listener set after binding still receives
            // clicks.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(info);
            }
        });

    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }
    /**
     * Replaces the whole content and redraws every row; an empty newData empties the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void updateData(List<TravelRecordInfo> newData) {
        infoList.clear();
        infoList.addAll(newData);
        notifyDataSetChanged();
    }
    public void addAll(List<TravelRecordInfo> newList) {
        // For example, with 5 entries and 3 new ones, rows 5 to 7 are announced as inserted.
        int startPos = infoList.size();
        infoList.addAll(newList);
        notifyItemRangeInserted(startPos, newList.size());
    }
    public void removeItem(TravelRecordInfo item) {
        // indexOf matches by equals and finds the first match only; an entry that is not present
        // leaves the list and the view unchanged.
        int position = infoList.indexOf(item);
        if (position != -1) {
            infoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Holds the four TextViews so that binding does not repeat findViewById for every row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView idTV;
        TextView carNoTv;
        TextView phoneTv;
        TextView inTimeTv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            idTV = itemView.findViewById(R.id.tv_id);
            carNoTv = itemView.findViewById(R.id.tv_car_no);
            phoneTv = itemView.findViewById(R.id.tv_phone);
            inTimeTv = itemView.findViewById(R.id.tv_in_time);
        }
    }
}
