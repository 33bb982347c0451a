/*
 * Shows folders as rows separated by dividers, in two modes that share one selectedPosition.
 * Outside edit mode, tapping a row selects it and reports the folder through
 * FolderDialog.OnFolderActionListener.onFolderSelected. In edit mode each row gains a radio button
 * and an edit icon, and the radio toggles the selection, reporting only whether anything is
 * selected. The default folder is recognised by its exact name: in edit mode its radio and edit
 * icon are hidden and its row is disabled, and its edit and radio handlers do nothing. Switching
 * modes or clearing the selection resets selectedPosition and rebinds every row.
 */
package com.jalvator.express.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.dialog.FolderDialog;
import com.jalvator.express.enity.Folder;

import java.util.List;

/**
 * 文件夹列表，目前只支持单选
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
    private final List<Folder> folders;
    private FolderDialog.OnFolderActionListener listener;
    /**
     * This field is public, but setting it directly does not rebind rows; setEditMode also clears
     * the selection and refreshes the list.
     */
    public boolean isEditMode = false;
    /**
     * Index into folders of the single selected row, or NO_POSITION when nothing is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    public FolderAdapter(List<Folder> folders) {
        this.folders = folders;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_folder, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.tvName.setText(folder.getName());
        // 控制分割线显示
        boolean isLastItem = position == getItemCount() - 1;
        holder.divider.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
        // The selected state is set on the whole row, so the layout's selected styling follows
        // selectedPosition on every bind.
        holder.itemView.setSelected(position == selectedPosition);

        // Here and in bindRadio, the default folder is recognised only by its exact name.
        holder.ivEdit.setOnClickListener(v -> {
            if (listener != null && !folder.getName().equals("默认文件夹")) {  // 编辑图标点击

                listener.onFolderEdit(folder);
            }
        });
        // 点击事件 itemView.setOnClickListener()
        holder.itemView.setOnClickListener(v -> {
            if (!isEditMode) {  // 非编辑模式下允许选择
                // Example: with row 1 selected, tapping row 3 sets selectedPosition to 3 and
                // rebinds rows 1 and 3, so only row 3 shows as selected.
                int oldPosition = selectedPosition;
                selectedPosition = holder.getAdapterPosition();
                // 刷新旧、新选中项
                notifyItemChanged(oldPosition); // 刷新旧的
                notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onFolderSelected(folder); // 回调选择事件
                }
            }
        });
        // 单选按钮状态
        bindRadio(holder, position, folder);
    }
    public Folder getSelectedFolder() {
        // Returns null when nothing is selected.
        return selectedPosition != RecyclerView.NO_POSITION
                ? folders.get(selectedPosition)
                : null;
    }
    public void setSelectedFolder(String folderName) {
        // Picks the first folder whose name matches; if none matches, the previous selection
        // stays. All rows are rebound either way.
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).getName().equals(folderName)) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();

    }

    private void bindRadio(ViewHolder holder, int position, Folder folder) {
        boolean isDefaultFolder = folder.getName().equals("默认文件夹");
        defaultFolder(holder, isDefaultFolder);
        holder.radioButton.setChecked(position == selectedPosition);
        // 点击处理（此项因为允许取消，不能使用选中监听）
        holder.radioButton.setOnClickListener(v -> {
            if (isDefaultFolder) return;  // 默认文件夹不可操作

            int oldPosition = selectedPosition;
            int clickedPosition = holder.getAdapterPosition();

            // 点击时直接指定单选，再次点击取消
            if (clickedPosition == oldPosition) {
                // Example: with row 2 selected, tapping row 2 again clears the selection, and the
                // callback receives false. Tapping row 4 instead selects it, rebinds rows 2 and 4,
                // and the callback receives true.
                selectedPosition = RecyclerView.NO_POSITION;
            } else {
                selectedPosition = clickedPosition;
            }
            // 刷新老位置（如果有效）
            if (oldPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(oldPosition);
            }
            // 刷新新位置（如果有效）
            if (selectedPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(selectedPosition);
            }
            // 触发回调（传递按钮是否启用状态）
            if (listener != null) {
                listener.onSelectionChanged(selectedPosition != RecyclerView.NO_POSITION);
            }
        });
    }

    /**
     * Visibility, colour and enabled state are set on every bind in all branches, because a
     * recycled row may carry another folder's state. In edit mode the default folder shows only
     * its file icon, its name is grey and its row is disabled.
     */
    private void defaultFolder(ViewHolder holder, boolean isDefaultFolder) {
        if (isEditMode) {
            if (isDefaultFolder) {
                holder.radioButton.setVisibility(View.GONE);
                holder.ivEdit.setVisibility(View.GONE);
                holder.ivFile.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.grey));
                holder.itemView.setEnabled(false); // 禁用交互
            } else { // 非默认项如何显示
                holder.radioButton.setVisibility(View.VISIBLE);
                holder.ivEdit.setVisibility(View.VISIBLE);
                holder.ivFile.setVisibility(View.GONE);
                holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
                holder.itemView.setEnabled(true);
            }
        } else { // 非编辑模式下，所有项如何显示
            holder.radioButton.setVisibility(View.GONE);
            holder.ivEdit.setVisibility(View.GONE);
            holder.ivFile.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
            holder.itemView.setEnabled(true);
        }
    }
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // The selection is dropped on a mode change, because row taps and radio taps report
        // through different callbacks.
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return folders.size();
    }
    public void setListener(FolderDialog.OnFolderActionListener listener) {
        this.listener = listener;
    }
    public void clearSelection() {
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged(); // 取消选择后，全部刷新
    }
    // ViewHolder类
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivEdit;
        RadioButton radioButton;
        ImageView ivFile;
        View divider;

        ViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider); // 分割线
            tvName = itemView.findViewById(R.id.tv_folder_name);
            ivEdit = itemView.findViewById(R.id.iv_edit);
            radioButton = itemView.findViewById(R.id.radio_button);
            ivFile = itemView.findViewById(R.id.iv_file);
        }
    }
}
