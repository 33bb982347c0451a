/*
 * Renders one collapsible header per DateGroup with its date, signed and pending counts and a
 * group checkbox, plus a nested RecyclerView of the group's ExpressItem rows shown only while the
 * group is expanded. Each bind recounts the received items. A group whose items are all received
 * collapses itself unless the user has toggled it, which the group's expandedByUser flag records.
 * Ticking the group checkbox marks every item at once and saves the state with one bulk DAO call
 * on a background thread. The child ExpressAdapter calls back here to rebind the header when a
 * single item changes.
 */
package com.jalvator.express.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.DateGroup;
import com.jalvator.express.enity.ExpressItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要状态管理
 * 父项（日期）状态：isExpanded（展开/折叠）、isExpandedByUser（用户手动修改）
 * 子项（快递）状态：isReceived（已取/待取）
 *
 */

public class DateGroupAdapter extends RecyclerView.Adapter<DateGroupAdapter.ViewHolder> {
    private List<DateGroup> groups;
    private OnGroupClickListener onGroupClickListener;
    public interface OnGroupClickListener {
        void onGroupClick(int position);
    }
    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.onGroupClickListener = listener;
    }
    // 构造方法
    public DateGroupAdapter(List<DateGroup> groups) {
        this.groups = groups;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_date_group, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DateGroup group = groups.get(position);
        List<ExpressItem> currentGroupItems = group.getExpressItems();
        // 设置日期标题
        holder.tvDate.setText(group.getDate());
        // An empty group counts as fully received, because a signed count of 0 equals its size of
        // 0.
        int signCount = 0;
        for (ExpressItem item : currentGroupItems) {
            if (item.isReceived()) {
                signCount++;
            }
        }
        boolean everyReceived = (signCount == currentGroupItems.size());
        // The listener is detached before setChecked so that restoring a recycled checkbox to this
        // group's state does not run the previous group's handler and rewrite its items.
        holder.rbDate.setOnCheckedChangeListener(null);
        holder.rbDate.setChecked(everyReceived);
        holder.rbDate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (everyReceived && isChecked) {
                group.setExpanded(true);
                group.setExpandedByUser(true);
                notifyItemChanged(position);
            } else {
                // Example: with 3 parcels of which 1 is received, checking the box sets all 3 to
                // received in memory at once so the rebind shows them as signed; the database
                // write follows with the same 3 ids.
                for (ExpressItem item : currentGroupItems) {
                    item.setReceived(isChecked);
                }
                // The database write runs off the main thread; the in-memory items are already
                // updated, so the UI does not wait for it.
                new Thread(() -> {
                    ExpressItemDao dao = ExpressItemDao.getInstance(holder.itemView.getContext()
                            .getApplicationContext());
                    List<Long> ids = new ArrayList<>();
                    for (ExpressItem item : currentGroupItems) {
                        ids.add(item.getId());
                    }
                    dao.bulkUpdateReceivedStatus(ids, isChecked);
                }).start();
            }
            notifyItemChanged(position); // 刷新当前项

        });
        // 所有都选中时
        if (everyReceived) {
            holder.tvSignCount.setText("全部签收");
            holder.tvUnSignCount.setVisibility(View.GONE); // 隐藏待取标签
            if (!group.isExpandedByUser()) { // 只有用户未手动操作才自动折叠
                group.setExpanded(false); // 自动折叠
            }
        } else { // 未选中时
            holder.tvSignCount.setText("已签收:" + signCount);
            holder.tvUnSignCount.setText("待签收:" + (currentGroupItems.size() - signCount));
            holder.tvUnSignCount.setVisibility(View.VISIBLE); // 显示待取标签
            // Clearing the flag while items are pending means the next bind after the last item is
            // received collapses the group automatically. In the 3-parcel example, checking the
            // box leads to a collapsed, fully signed header.
            group.setExpandedByUser(false);
        }
        // 点击标题时，折叠/展开列表，点击区域要去除CheckBox ，要监听点击标题区域
        holder.itemView.setOnClickListener(v -> {
            if (v != holder.rbDate ) {  // 排除复选框rbDate
                group.setExpanded(!group.isExpanded());
                group.setExpandedByUser(true);  // 标记手动操作
                notifyItemChanged(position);
            }
        });
        if (group.isExpanded()) {
            holder.rvExpressItems.setVisibility(View.VISIBLE);
            // The expand arrow is turned 180 degrees when the group is open and reset to 0 when it
            // is closed.
            holder.ivExpand.setRotation(180);
            // A new child adapter is built on every bind of an expanded group, so the item rows
            // always reflect the group's current list.
            initExpressAdapter(holder.rvExpressItems, group, position);
        } else {
            holder.rvExpressItems.setVisibility(View.GONE);
            holder.ivExpand.setRotation(0);
        }
    }
    private int calculateSignedCount(DateGroup group) {
        int count = 0;
        for (ExpressItem item : group.getExpressItems()) {
            if (item.isReceived()) {
                count++;
            }
        }
        return count;
    }
    @Override
    public int getItemCount() {
        // A null group list gives an empty view instead of an exception.
        return groups != null ? groups.size() : 0;
    }
    private void initExpressAdapter(RecyclerView rv, DateGroup group, int groupPosition) {
        ExpressAdapter adapter = new ExpressAdapter(group.getExpressItems());
        // Changes to a child checkbox rebind this header, so its counts and group checkbox follow
        // ticks on single items.
        adapter.setOnCheckChangeListener(() -> {
            notifyItemChanged(groupPosition); // 刷新父项
        });
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.setAdapter(adapter);
    }

    // ViewHolder（日期标头）
    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox rbDate;
        TextView tvDate, tvSignCount, tvUnSignCount;
        ImageView ivExpand;
        RecyclerView rvExpressItems;
        ViewHolder(View itemView) {
            super(itemView);
            rbDate = itemView.findViewById(R.id.rbDate);
            tvDate = itemView.findViewById(R.id.tvDate);
            ivExpand = itemView.findViewById(R.id.ivExpand);
            rvExpressItems = itemView.findViewById(R.id.rvExpressItems);
            tvSignCount = itemView.findViewById(R.id.tvSignCount);
            tvUnSignCount = itemView.findViewById(R.id.tvUnSignCount);
        }
    }
}
