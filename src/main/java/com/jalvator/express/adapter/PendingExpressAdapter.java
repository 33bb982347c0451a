/*
 * Shows unreceived express items with a per-row checkbox, a formatted date and an overflow menu
 * that opens either the raw SMS or a correction dialog. Checkbox state lives in a map keyed by
 * item id, not in the row views, so a recycled row gets the right state back on each bind, and
 * getSelectedIds reads back the ids mapped to true. The correction dialog saves any non-empty
 * address and company values as rules through SharedPreferencesUtil, has ExpressItemDao apply
 * every stored rule, and then reloads all unreceived items into the shared list. Both updateItems
 * and clearSelections empty the selection map.
 */
package com.jalvator.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;
import com.jalvator.express.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PendingExpressAdapter extends RecyclerView.Adapter<PendingExpressAdapter.ViewHolder> {
    /**
     * Kept by reference from the constructor and refilled in place, so the list the caller passed
     * in changes along with the adapter.
     */
    private final List<ExpressItem> items;
    /**
     * Maps item id to its checked flag; unchecking leaves an entry set to false, so a missing key
     * and false both mean not selected.
     */
    private final HashMap<Long, Boolean> selectedItems = new HashMap<>();
    /**
     * One formatter is shared by every bind; it gives minute precision on a 24-hour clock in the
     * default locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public PendingExpressAdapter(List<ExpressItem> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pending_express, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExpressItem item = items.get(position);
        
        holder.tvAddress.setText(item.getAddress());
        holder.tvCode.setText(item.getPickupCode());
        holder.tvCompany.setText(item.getCompany());
        holder.tvDate.setText(dateFormat.format(item.getDate()));

        // The listener captures this item, so it is set again on every bind to match whatever item
        // the recycled holder now shows.
        holder.btnMore.setOnClickListener(v -> showPopupMenu(holder.btnMore, item));

        // 保持选择状态
        holder.checkBox.setOnCheckedChangeListener(null);
        // The old listener was removed just above so that this setChecked does not fire it and
        // store the state under the previous item's id; containsKey is checked first so that an id
        // with no entry reads as unchecked instead of unboxing null.
        holder.checkBox.setChecked(selectedItems.containsKey(item.getId()) && selectedItems.get(item.getId()));

        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecking stores false rather than removing the key; getSelectedIds skips those
            // entries.
            selectedItems.put(item.getId(), isChecked);
        });
    }

    private void showPopupMenu(View anchor, ExpressItem item) {
        Context context = anchor.getContext();
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.express_item_menu, popupMenu.getMenu());

        // Returns true only for the two known menu ids, which marks the click as handled; any
        // other id returns false.
        popupMenu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.action_raw_sms) {
                showRawSmsDialog(context, item.getRawSms());
                return true;
            } else if (menuItem.getItemId() == R.id.action_correct) {
                showCorrectionDialog(context, item);
                return true;
            }
            return false;
        });

        popupMenu.show();
    }

    private void showCorrectionDialog(Context context, ExpressItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("纠正信息");

        // Inflated with a null parent because the dialog supplies the container through setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_correction, null);
        TextView tvContent = dialogView.findViewById(R.id.tv_sms_content);
        EditText etAddress = dialogView.findViewById(R.id.et_address);
        EditText etCompany = dialogView.findViewById(R.id.et_company);

        tvContent.setText(item.getRawSms());
        etAddress.setText(item.getAddress());
        etCompany.setText(item.getCompany());

        builder.setView(dialogView);
        builder.setPositiveButton("确定", (dialog, which) -> {
            // Values are trimmed, and a blank field adds no rule, but rules saved earlier are
            // still applied below.
            String newAddress = etAddress.getText().toString().trim();
            String newCompany = etCompany.getText().toString().trim();

            // 保存规则到 SharedPreferences
            if (!newAddress.isEmpty()) {
                SharedPreferencesUtil.saveAddressRule(context, newAddress);
            }
            if (!newCompany.isEmpty()) {
                SharedPreferencesUtil.saveCompanyRule(context, newCompany);
            }

            // 应用规则到数据库
            Set<String> addressRules = SharedPreferencesUtil.getAddressRules(context);
            Set<String> companyRules = SharedPreferencesUtil.getCompanyRules(context);
            // The full stored rule sets, not only the values entered now, are copied into lists
            // and applied across the database, so earlier corrections run again too.
            ExpressItemDao.getInstance(context).applyCorrectionRules(
                    new ArrayList<>(addressRules),
                    new ArrayList<>(companyRules)
            );

            // 刷新列表
            List<ExpressItem> list = ExpressItemDao.getInstance(context).getAllUnreceived();
            // Contents are replaced in place and the whole list redrawn; the selection map is
            // kept, so ids checked before still show as checked if they are reloaded.
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    private void showRawSmsDialog(Context context, String rawSms) {
        new AlertDialog.Builder(context)
                .setTitle("原短信")
                .setMessage(rawSms)
                .setPositiveButton("确定", null)
                .show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 清除所有选择状态
    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    // 获取所有选中项的ID
    public List<Long> getSelectedIds() {
        List<Long> selectedIds = new ArrayList<>();
        // Order follows the HashMap's key order, not the list order, and ids whose flag is false
        // are left out.
        for (Long id : selectedItems.keySet()) {
            if (selectedItems.get(id)) {
                selectedIds.add(id);
            }
        }
        return selectedIds;
    }

    // 更新数据
    public void updateItems(List<ExpressItem> newItems) {
        // Unlike the refresh after a correction, this also drops every selection before notifying.
        items.clear();
        items.addAll(newItems);
        selectedItems.clear(); // 清除之前的选择状态
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binds do not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView tvAddress;
        TextView tvCode;
        TextView tvCompany;
        TextView tvDate;
        ImageButton btnMore;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_select);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvCode = itemView.findViewById(R.id.tv_code);
            tvCompany = itemView.findViewById(R.id.tv_company);
            tvDate = itemView.findViewById(R.id.tv_date);
            btnMore = itemView.findViewById(R.id.btn_more);
        }
    }
}
