/*
 * A popup that lists folders in a RecyclerView, with two buttons whose jobs depend on the
 * adapter's edit mode. Outside edit mode they create a folder and enter editing. Inside it they
 * delete the selected folder and cancel. Every user action goes to an OnFolderActionListener set
 * by the host. The dialog never writes to the database itself, so the host does the work and hands
 * back fresh data through refreshList, which refills the list given to the constructor.
 */
package com.jalvator.express.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.R;
import com.jalvator.express.adapter.FolderAdapter;
import com.jalvator.express.enity.Folder;
import com.jalvator.express.util.DPUtil;

import java.util.List;

public class FolderDialog extends PopupWindow {
    /**
     * This list is passed to the adapter and refilled in place by refreshList, so it must be
     * mutable.
     */
    private final List<Folder> folders;  // 文件夹列表数据
    private final Context context;
    private FolderAdapter adapter;       // 列表适配器

    private Button btnNew;

    private Button btnEdit;

    private OnFolderActionListener listener;

    public FolderDialog(Context context, List<Folder> folders) {
        super(context);
        this.context = context;
        this.folders = folders;


        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_folder, null);

        // 初始化RecyclerView
        RecyclerView rvFolders = contentView.findViewById(R.id.rv_folders);
        rvFolders.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FolderAdapter(folders);
        rvFolders.setAdapter(adapter);

        btnNew = contentView.findViewById(R.id.btn_new);
        btnEdit = contentView.findViewById(R.id.btn_edit);


        // 新建按钮点击事件
        btnNew.setOnClickListener(v ->{
            // In edit mode this button is labelled delete and removes the selected folder.
            // Otherwise it opens the create dialog.
            if (adapter.isEditMode) {
                deleteSelected();
            } else {
                // 创建文件夹
                showCreateDialog();
            }
        });

        // 编辑按钮点击事件
        btnEdit.setOnClickListener(v -> toggleEditMode());

        // 计算屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);

        // 设置对话框尺寸
        setWidth(dm.widthPixels - DPUtil.dpToPx(context, 36) * 2);
        // The width leaves 36 dp on each side of the screen. The height is fixed at 300 dp however
        // many folders there are.
        setHeight(DPUtil.dpToPx(context, 300));

        // 设置背景（圆角效果依赖shape）
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_round_bg));

        // 设置内容视图
        setContentView(contentView);

        // 设置触摸外部可关闭
        setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
    }
    // 新建文件夹对话框
    private void showCreateDialog() {
        EditText etName = new EditText(context);
        // The text starts with the default name, so accepting it twice repeats a name that the
        // UNIQUE folder column rejects.
        etName.setText("新建文件夹");
        new AlertDialog.Builder(context)
                .setTitle("新建文件夹")
                .setView(etName)
                .setPositiveButton("确定", (dialog, which) -> {
                    // The text is passed on exactly as typed, empty strings included. Checking it
                    // is left to the listener.
                    String folderName = etName.getText().toString();
                    if (listener != null) {
                        listener.onFolderCreated(folderName);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // 在FolderDialog类中暴露刷新方法
    public void refreshList(List<Folder> folders) {
        // Refilling the same list object keeps the adapter on it. If the argument is this very
        // list, clear empties it first and nothing is added back.
        this.folders.clear();
        this.folders.addAll(folders);
        adapter.notifyDataSetChanged();
    }

    /**
     * onSelectionChanged is handled inside the dialog. The wrapper built in
     * setOnFolderActionListener never forwards it to the host.
     */
    public interface OnFolderActionListener {
        void onFolderSelected(Folder folder);    // 选择文件夹
        void onFolderEdit(Folder folder);        // 编辑文件夹
        void onFolderCreated(String newName);    // 新建文件夹
        void onFolderDeleted(Folder folder);    // 文件夹删除
        void onSelectionChanged(boolean hasSelection); // 选择状态变化
    }

    public void setOnFolderActionListener(final OnFolderActionListener listener) {
        this.listener = listener;
        // The adapter gets a wrapper instead of the host listener, so selection changes can update
        // the delete button here.
        adapter.setListener(new OnFolderActionListener() {
            @Override
            public void onFolderSelected(Folder folder) {
                listener.onFolderSelected(folder);
            }

            @Override
            public void onFolderEdit(Folder folder) {
                listener.onFolderEdit(folder);
            }

            @Override
            public void onFolderCreated(String newName) {
                listener.onFolderCreated(newName);
            }

            @Override
            public void onFolderDeleted(Folder folder) {
                listener.onFolderDeleted(folder);
            }

            @Override
            public void onSelectionChanged(boolean hasSelection) {
                // The delete button is enabled only while a folder is selected.
                btnNew.setEnabled(hasSelection);

            }
        });
    }

    private  void toggleEditMode(){
        // Flips the mode first and then relabels both buttons. clearSelection runs last in both
        // directions, so no old selection carries over.
        adapter.setEditMode(!adapter.isEditMode);

        if(adapter.isEditMode){
            btnEdit.setText("取消");
            btnNew.setText("删除");
            // Stays disabled until onSelectionChanged reports a selection.
            btnNew.setEnabled(false); // 初始禁用删除按钮
        }else{
            btnEdit.setText("编辑");
            btnNew.setText("新建文件夹");
            btnNew.setEnabled(true);
        }
        adapter.clearSelection();
    }

    private void deleteSelected() {
        Log.i("deleteSelected","1");
        // If nothing is selected, no callback fires, but edit mode is still left afterwards.
        Folder folder = adapter.getSelectedFolder();
        if (folder != null) {
            Log.i("deleteSelected","2");
            if (listener != null) {
                listener.onFolderDeleted(folder);
            }
        }
        toggleEditMode();  // 退出编辑模式
    }

    public void exitEditMode(){
        // Has no effect outside edit mode, so calling it more than once still leaves the dialog in
        // normal mode.
        if(adapter.isEditMode){
            toggleEditMode();
        }
    }
}
