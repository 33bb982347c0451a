/*
 * Lists one DaySetting per row with the weekday name, an on/off switch and a reminder time, and
 * lets the user change both directly on the DaySetting objects in the list. The time is drawn in
 * the primary colour while the day is active and in grey otherwise. Tapping the time opens a
 * 24-hour TimePicker dialog, but only for active days. Confirming writes the hour and minute back
 * to the DaySetting and rebinds that row so the formatted time is redrawn. Nothing in this adapter
 * stores the settings anywhere else.
 */
package com.jalvator.express.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.enity.DaySetting;

import java.util.List;

public class DaySettingAdapter extends RecyclerView.Adapter<DaySettingAdapter.ViewHolder> {
    private List<DaySetting> daySettings;
    /**
     * Used to resolve the primary colour and to build the AlertDialog for the time picker.
     */
    private Context context;
    public DaySettingAdapter(List<DaySetting> daySettings, Context context) {
        this.daySettings = daySettings;
        this.context = context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day_setting, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DaySetting daySetting = daySettings.get(position);
        holder.tvDay.setText(daySetting.getDayOfWeek());
        // A recycled row still carries the previous day's listener, which setChecked would fire.
        holder.switchActive.setOnCheckedChangeListener(null);
        holder.switchActive.setChecked(daySetting.isActive());
        holder.tvTime.setText(daySetting.getFormattedTime()); // 初始化时间显示
        // This applies the same colour rule as updateTimeTextColor, here on bind, because a
        // recycled row may still show the previous day's colour.
        int timeColor = daySetting.isActive() ? 
             ContextCompat.getColor(context, R.color.colorPrimary) : 
             Color.GRAY;
        holder.tvTime.setTextColor(timeColor );
        // 设置开关监听器
        holder.switchActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggling updates only the model and the text colour, without rebinding the row. The
            // tvTime click handler reads isActive at tap time, so a day switched off stops opening
            // the picker at once.
            daySetting.setActive(isChecked);
            updateTimeTextColor(holder.tvTime, isChecked);
        });
        // 设置时间点击监听
        holder.tvTime.setOnClickListener(v -> {
            if (daySetting.isActive()) {  // 仅激活时可编辑
                showTimePickerDialog(
                        holder.getAdapterPosition(),  // 使用当前位置
                        daySetting
                );
            }
        });
    }
    private void updateTimeTextColor(TextView textView, boolean isActive) {
        textView.setTextColor(
                isActive ?
                ContextCompat.getColor(context, R.color.colorPrimary) :
                Color.GRAY
        );
    }
    private void showTimePickerDialog(final int position, DaySetting daySetting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.time_picker_dialog, null);
        TimePicker timePicker = dialogView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);  // 设置为24小时制
        // The picker opens on the stored time, for example 8 and 30 for a reminder at 08:30,
        // rather than on the current clock time.
        timePicker.setHour(daySetting.getHour());
        timePicker.setMinute(daySetting.getMinute());
        // The negative button has no handler, so cancelling leaves the DaySetting unchanged; only
        // the positive button writes the hour and minute back.
        builder.setView(dialogView)
                .setTitle("选择提醒时间")
                .setPositiveButton("确定", (dialog, which) -> {
                    // 更新时间
                    daySetting.setHour(timePicker.getHour());
                    daySetting.setMinute(timePicker.getMinute());
                    // 刷新当前项
                    notifyItemChanged(position);
                })
                .setNegativeButton("取消", null)
                .create()
                .show();
    }
    @Override
    public int getItemCount() {
        // The size is read from the list on every call, so the list must not be null.
        return daySettings.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay;
        TextView tvTime;
        Switch switchActive;
        public ViewHolder(View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.tv_day);
            switchActive = itemView.findViewById(R.id.switch_active);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }
}
