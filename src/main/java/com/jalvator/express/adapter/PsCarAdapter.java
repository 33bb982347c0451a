/*
 * Lists entries that show a car number and a phone, and passes row taps and delete-button taps to
 * one listener set by the caller. The adapter stores nothing itself: updateData replaces the list
 * contents, addAll appends with a range insert, and removeItem drops the first equal entry, each
 * followed by the matching notify call.
 */
package com.jalvator.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.enity.CarAddInfo;

import java.util.List;

public class PsCarAdapter extends RecyclerView.Adapter<PsCarAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Kept by reference from the constructor and changed in place by the update methods.
     */
    private final List<CarAddInfo> carAddInfoList;
    /**
     * May be null; taps are ignored until a listener is set.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(CarAddInfo carAddInfo);

        void onDeleteClick(CarAddInfo carAddInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public PsCarAdapter(Context context, List<CarAddInfo> carList) {
        this.mInflater = LayoutInflater.from(context);
        this.carAddInfoList = carList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.activity_pscar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CarAddInfo info = carAddInfoList.get(position);
        holder.carNoTv.setText(info.getCarNo());
        holder.phoneTv.setText(info.getPhone());

        // Both listeners capture the entry bound here and look up the listener when tapped, so a
        // listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(info);
            }
        });

        holder.btnDelete.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onDeleteClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return carAddInfoList.size();
    }

    // 更新数据方法
    public void updateData(List<CarAddInfo> newData) {
        carAddInfoList.clear();
        carAddInfoList.addAll(newData);
        notifyDataSetChanged();
    }

    public void addAll(List<CarAddInfo> newList) {
        int previousSize = carAddInfoList.size();
        carAddInfoList.addAll(newList);
        // Notifies only the appended range; three rows plus two new ones inserts positions 3 and
        // 4.
        notifyItemRangeInserted(previousSize, newList.size());
    }

    public void removeItem(CarAddInfo item) {
        // indexOf compares with equals, so the first equal entry is removed; an item not in the
        // list changes nothing.
        int position = carAddInfoList.indexOf(item);
        if (position != -1) {
            carAddInfoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView carNoTv;      // 车牌号
        TextView phoneTv;      // 电话
        TextView startTimeTv;  // 开始时间
        TextView endTimeTv;    // 结束时间
        Button btnDelete;

        /**
         * Looks up the car number, phone and delete button once per inflated row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            carNoTv = itemView.findViewById(R.id.tv_car_no);
            phoneTv = itemView.findViewById(R.id.tv_phone);
            btnDelete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
