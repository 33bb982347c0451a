/*
 * Shows CarAdminInfo records as rows with a name, a phone number and a delete button, and passes
 * row taps and delete taps to two separately registered OnItemClickListener callbacks. The adapter
 * works directly on the list passed to its constructor, so updateData, addAll and removeItem
 * change the caller's list too. Each of them then tells RecyclerView about that exact change, so
 * only the affected rows rebind or animate.
 */
package com.jalvator.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.enity.CarAdminInfo;

import java.util.List;

public class CarAdminAdapter extends RecyclerView.Adapter<CarAdminAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in, never a copy, so it must be mutable for
     * updateData, addAll and removeItem to work.
     */
    private final List<CarAdminInfo> carAdminInfoList;
    private final LayoutInflater mInflater;
    private OnItemClickListener deleteClickListener;
    private OnItemClickListener detailClickListener;

    public CarAdminAdapter(Context context, List<CarAdminInfo> carAdminInfoList) {
        this.mInflater = LayoutInflater.from(context);
        this.carAdminInfoList = carAdminInfoList ;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.detailClickListener = listener;
    }

    public void setOnDeleteClickListener(OnItemClickListener listener) {
        this.deleteClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.activity_car_admin, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CarAdminInfo carAdminInfo = carAdminInfoList.get(position);
        holder.rigNameTv.setText(carAdminInfo.getName());
        holder.rigPhoneTv.setText(carAdminInfo.getPhone());
        // The click handler captures the record bound here, so a tap reports that record until the
        // row is bound again.
        holder.itemView.setOnClickListener(v -> {
            if (detailClickListener != null) {
                detailClickListener.onItemClick(carAdminInfo);
            }
        });
    }
    @Override
    public int getItemCount() {
        return carAdminInfoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView rigNameTv;
        TextView rigPhoneTv;
        Button btnDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            rigNameTv = itemView.findViewById(R.id.tv_rig_name);
            rigPhoneTv = itemView.findViewById(R.id.tv_rig_phone);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            // Set once per ViewHolder, so the row's record is looked up at click time through
            // getAdapterPosition rather than from a bound value; NO_POSITION, such as for a row
            // being removed, is ignored.
            btnDelete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && deleteClickListener != null) {
                    CarAdminInfo carAdminInfo = carAdminInfoList.get(position);
                    deleteClickListener.onItemClick(carAdminInfo);
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(CarAdminInfo carAdminInfo);
    }

    /**
     * Replaces all contents and refreshes every row, since no per-item change set is known here.
     */
    public void updateData(List<CarAdminInfo> newData) {
        carAdminInfoList.clear();
        carAdminInfoList.addAll(newData);
        notifyDataSetChanged();
    }
    public void addAll(List<CarAdminInfo> newData) {
        // The old size is the index of the first appended row; with 3 existing rows and 2 new
        // ones, positions 3 and 4 are announced as inserted.
        int positionStart = carAdminInfoList.size();
        carAdminInfoList.addAll(newData);
        notifyItemRangeInserted(positionStart, newData.size());
    }
    public void removeItem(CarAdminInfo carAdminInfo) {
         // indexOf matches by equals, so only the first equal record is removed, and a record that
         // is not found leaves both the list and the view untouched.
         int position = carAdminInfoList.indexOf(carAdminInfo);
        if (position != -1) {
            carAdminInfoList.remove(position);
            notifyItemRemoved(position);
        }
    }
}
