/*
 * Lists photos as thumbnails with single selection: a tap selects or deselects a row, a long press
 * opens the image in a full-screen dialog, and the selected row shows a check mark.
 * selectedPosition is the one piece of shared state; taps, setSelectedPosition, setPhotoList,
 * renameSelectedPhoto and deleteSelectedItem each read or move it and notify only the rows that
 * change. setPhotoList diffs the old and new lists by id and display name so RecyclerView animates
 * just the differences. Deleting removes the database record through PhotoDBHelper, then the image
 * file, then the row.
 */
package com.jalvator.express.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalvator.express.R;
import com.jalvator.express.database.PhotoDBHelper;
import com.jalvator.express.enity.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {
    private Context context;
    /**
     * Created in the constructor from the same context and used when a photo is deleted.
     */
    private final PhotoDBHelper dbHelper;
    /**
     * Kept by reference from the constructor and refilled in place by setPhotoList, so the
     * caller's list changes with it.
     */
    private List<PhotoInfo> photoList;
    /**
     * RecyclerView.NO_POSITION means "nothing selected".
     */
    private int selectedPosition = RecyclerView.NO_POSITION; // 记录选中项位置

    // 内部数据类
    private static class PhotoItem {
        long id;
        String filePath;
        String displayName;
        String createTime;
    }

    // 获取指定位置的照片
    public PhotoInfo getPhotoAtPosition(int position) {
        // Any out-of-range position, including NO_POSITION (-1), returns null instead of throwing.
        if (position >= 0 && position < photoList.size()) {
            return photoList.get(position);
        }
        return null;
    }

    // 设置选中位置
    public void setSelectedPosition(int position) {
        // Both the old and the new row are rebound so the check mark moves; going from 2 to 5
        // rebinds rows 2 and 5, and passing NO_POSITION only clears row 2.
        int previousSelected = selectedPosition;
        selectedPosition = position;

        // 更新UI
        if (previousSelected != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelected);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    public PhotoAdapter(Context context, List<PhotoInfo> photoList) {
        this.context = context;
        this.photoList = photoList;
        this.dbHelper = new PhotoDBHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhotoInfo photo = photoList.get(position);

        // Loads from the local file path at 100x100 with a center crop; the 0.1 thumbnail request
        // shows a tenth-size image while the full request finishes.
        Glide.with(holder.itemView.getContext())
                .load(new File(photo.getFilePath()))
                .thumbnail(0.1f)  // 先加载缩略图
                .override(100, 100)
                .centerCrop()
                .into(holder.ivPhoto);

        holder.tvName.setText(photo.getDisplayName());
        holder.tvTime.setText(photo.getCreateTime());

        // 设置长按监听
        holder.itemView.setOnLongClickListener(v -> {
            // Returning true consumes the long press, so the click listener below does not also
            // fire and change the selection.
            showFullScreenImage(photo.getFilePath());
            return true;
        });

        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, because the position given to this bind
            // can be stale after inserts or removals.
            int pos = holder.getAdapterPosition();
            // Tapping the selected row deselects it; tapping another row rebinds the previously
            // selected one (if any) and the new one.
            if (selectedPosition == pos) {
                // 取消选择
                selectedPosition = RecyclerView.NO_POSITION;
                notifyItemChanged(pos);
            } else {
                // 选择新项目
                int previousSelected = selectedPosition;
                selectedPosition = pos;

                if (previousSelected != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previousSelected);
                }
                notifyItemChanged(selectedPosition);
            }
        });

        // 设置选中状态UI
        holder.ivCheck.setVisibility(
                selectedPosition == position ? View.VISIBLE : View.GONE);
    }

    private void showFullScreenImage(String imagePath) {
        // Uses the adapter's stored context for the dialog, the inflater and Glide.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.fullscreen_image, null);
        ImageView imageView = dialogView.findViewById(R.id.iv_fullscreen);
        View background = dialogView.findViewById(R.id.background);
        // 使用Glide加载图片
        Glide.with(context)
                .load(new File(imagePath))
                .into(imageView);

        // create() instead of show() so the click listeners below can capture the dialog before it
        // appears.
        AlertDialog dialog = builder.setView(dialogView).create();

        // 设置背景和图片的点击事件
        background.setOnClickListener(v -> dialog.dismiss());
        imageView.setOnClickListener(v -> dialog.dismiss());

        // 设置全屏显示
        if (dialog.getWindow() != null) {
            // The window is made to fill the screen with a transparent background, so the inflated
            // layout, whose background view closes the dialog on tap, covers the whole screen.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public PhotoInfo getSelectedPhoto() {
        // Same bounds check as getPhotoAtPosition, applied to the current selection; null when
        // nothing is selected.
        if (selectedPosition >= 0 && selectedPosition < photoList.size()) {
            return photoList.get(selectedPosition);
        }
        return null;
    }

    public void renameSelectedPhoto(String newName) {
        // Changes only the in-memory name and rebinds that row; nothing is written through
        // dbHelper here.
        if (selectedPosition != RecyclerView.NO_POSITION &&
                selectedPosition < photoList.size()) {
            PhotoInfo photo = photoList.get(selectedPosition);
            photo.setDisplayName(newName);
            notifyItemChanged(selectedPosition);
        }
    }

    public void setPhotoList(List<PhotoInfo> newList) {
        // Both lists are copied because photoList is cleared below, and newList might be that same
        // list object.
        final List<PhotoInfo> oldItems = new ArrayList<>(this.photoList);
        final List<PhotoInfo> newItems = new ArrayList<>(newList);

        // 计算差异
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Rows match when their ids are equal; matched rows are moved rather than removed
                // and inserted.
                return oldItems.get(oldItemPosition).getId() ==
                        newItems.get(newItemPosition).getId();
            }

            // Only the display name counts as content, so a matched row is rebound only when its
            // name differs.
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // 比较内容是否相同
                return oldItems.get(oldItemPosition).getDisplayName()
                        .equals(newItems.get(newItemPosition).getDisplayName());
            }
        });

        // 更新列表
        this.photoList.clear();
        // The list is refilled before the selection is remapped and the updates dispatched, so
        // rebinds read the new contents.
        this.photoList.addAll(newItems);
        // The selection follows its photo to its new position, and is cleared when it is gone.
        selectedPosition = selectedPosition >= 0 && selectedPosition < oldItems.size()
                ? result.convertOldPositionToNew(selectedPosition) : RecyclerView.NO_POSITION;

        // 应用更新
        result.dispatchUpdatesTo(this);
    }

    public void deleteSelectedItem() {
        // The photo is read before its list entry is removed, so the record and the file can still
        // be found, and notifyItemRemoved is given the position before it is reset.
        if (selectedPosition != RecyclerView.NO_POSITION && selectedPosition < photoList.size()) {
            PhotoInfo photo = photoList.get(selectedPosition);
            dbHelper.deletePhoto(photo.getId());
            // 删除实际的图片文件
            File photoFile = new File(photo.getFilePath());
            photoFile.delete();
            photoList.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
            // Nothing stays selected afterwards; rows below the removed one shift up by one.
            selectedPosition = RecyclerView.NO_POSITION;
        }
    }

    private void showRenameDialog(long photoId, String currentName) {
        EditText editText = new EditText(context);
        editText.setText(currentName);

        new AlertDialog.Builder(context)
                .setTitle("重命名照片")
                .setView(editText)
                .setPositiveButton("确定", (dialog, which) -> {
                    String newName = editText.getText().toString().trim();
                    if (!newName.isEmpty() && !newName.equals(currentName)) {
                        dbHelper.renamePhoto(photoId, newName);
                        // 更新列表中的名称
                        for (int i = 0; i < photoList.size(); i++) {
                            if (photoList.get(i).getId() == photoId) {
                                photoList.get(i).setDisplayName(newName);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Caches the thumbnail, name, time and check-mark views of one row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvName;
        TextView tvTime;
        ImageView ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
