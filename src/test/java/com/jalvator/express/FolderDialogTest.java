/*
 * Tests FolderDialog, a popup listing PhotoDBHelper's folders, together with the helper's folder
 * rows and CurrentFolderUtil. The popup only reports through its OnFolderActionListener; the
 * test's listener writes to the database and hands refreshList a new list, and records selects,
 * edits and deletes in events so their order can be asserted. Rows are read by laying the popup
 * content out by hand, and the last test checks unique names, soft and hard deletes, priority
 * ordering and the stored current folder.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.database.PhotoDBHelper;
import com.jalvator.express.dialog.FolderDialog;
import com.jalvator.express.enity.Folder;
import com.jalvator.express.util.CurrentFolderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 1: the folder popup over PhotoDBHelper's folders, and the folder rows and current folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderDialogTest {
    private PhotoDBHelper db;
    private FolderDialog dialog;
    /**
     * Listener calls in arrival order, each as "select", "edit" or "delete" plus the folder name.
     */
    private final List<String> events = new ArrayList<>();

    private static String names(List<Folder> folders) {
        StringBuilder b = new StringBuilder();
        for (Folder f : folders) b.append(f.getName()).append(' ');
        return b.toString().trim();
    }

    private List<Folder> folders() {
        // The given folder first, then the rest; here the default folder leads.
        return db.getFoldersWithPriority("默认文件夹");
    }

    /** Lays the popup content out and returns its rows. */
    private List<View> rows(View content) {
        // Exact 1000 by 1500 specs make the RecyclerView bind its rows even when the popup is not
        // shown, so each position has a holder below.
        content.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1000, 1500);
        RecyclerView rv = content.findViewById(R.id.rv_folders);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Throws NullPointerException if a position was not bound within the 1500 pixels.
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString();
    }

    @Test
    public void popupListsCreatesSelectsAndDeletesFolders() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new PhotoDBHelper(activity);
        db.createNewFolder("旅行");
        dialog = new FolderDialog(activity, folders());
        dialog.setOnFolderActionListener(new FolderDialog.OnFolderActionListener() {
            public void onFolderSelected(Folder f) { events.add("select " + f.getName()); }
            public void onFolderEdit(Folder f) { events.add("edit " + f.getName()); }
            public void onFolderCreated(String name) {
                db.createNewFolder(name);
                dialog.refreshList(folders());
            }
            public void onFolderDeleted(Folder f) {
                events.add("delete " + f.getName());
                db.updateFolderFlag(f.getId());
                dialog.refreshList(folders());
            }
            public void onSelectionChanged(boolean hasSelection) { }
        });
        dialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        assertTrue(dialog.isShowing());
        float density = activity.getResources().getDisplayMetrics().density;
        // The height is 300 dp in pixels, rounded, for example 600 at density 2.
        assertEquals(Math.round(300 * density), dialog.getHeight());
        View content = dialog.getContentView();
        Button btnNew = content.findViewById(R.id.btn_new);
        Button btnEdit = content.findViewById(R.id.btn_edit);
        List<View> rows = rows(content);
        assertEquals("默认文件夹", text(rows.get(0)));
        assertEquals("旅行", text(rows.get(1)));
        // With two rows, the second row's divider is hidden.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.divider).getVisibility());

        btnNew.performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        // The create dialog's view is the name field, prefilled with 新建文件夹.
        EditText name = (EditText) shadowOf(create).getView();
        assertEquals("新建文件夹", name.getText().toString());
        name.setText("家庭");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the listener's insert and refresh before the rows are read again.
        shadowOf(Looper.getMainLooper()).idle();
        rows = rows(content);
        // The new folder lands between the default and 旅行, matching the name order shown in the
        // last test.
        assertEquals("默认文件夹 家庭 旅行", text(rows.get(0)) + " " + text(rows.get(1)) + " " + text(rows.get(2)));

        // A plain tap selects 旅行 and fires onFolderSelected.
        rows.get(2).performClick();
        assertTrue(rows(content).get(2).isSelected());

        // Edit mode relabels both buttons, turns the new-folder button into a disabled delete,
        // clears the selection and shows radios on every row but the default.
        btnEdit.performClick();
        assertEquals("取消", btnEdit.getText().toString());
        assertEquals("删除", btnNew.getText().toString());
        assertFalse(btnNew.isEnabled());
        rows = rows(content);
        assertFalse(rows.get(2).isSelected());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.radio_button).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.radio_button).getVisibility());
        // Taps on the default row's radio and edit icon do nothing: delete stays disabled and no
        // event is recorded.
        rows.get(0).findViewById(R.id.radio_button).performClick();
        rows.get(0).findViewById(R.id.iv_edit).performClick();
        assertFalse(btnNew.isEnabled());
        // In edit mode a row tap fires no select; only the edit icon reports 家庭.
        rows.get(1).performClick();
        rows.get(1).findViewById(R.id.iv_edit).performClick();
        // Ticking 旅行 is what enables delete.
        rows.get(2).findViewById(R.id.radio_button).performClick();
        assertTrue(btnNew.isEnabled());
        // Delete reports 旅行 and the listener soft-deletes it; the popup then leaves edit mode,
        // restoring both labels, with two rows left.
        btnNew.performClick();

        assertEquals("[select 旅行, edit 家庭, delete 旅行]", events.toString());
        assertEquals("默认文件夹 家庭", names(folders()));
        assertEquals(2, rows(content).size());
        assertEquals("编辑", btnEdit.getText().toString());
        assertEquals("新建文件夹", btnNew.getText().toString());
        assertTrue(btnNew.isEnabled());

        // Edit mode again, then exitEditMode twice: the second call leaves the labels and the
        // enabled button as the first did.
        btnEdit.performClick();
        dialog.exitEditMode();
        dialog.exitEditMode();
        assertEquals("编辑", btnEdit.getText().toString());
        assertTrue(btnNew.isEnabled());
    }

    @Test
    public void radioTapTogglesTheSelectionThatEnablesDelete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = new PhotoDBHelper(activity);
        db.createNewFolder("旅行");
        dialog = new FolderDialog(activity, folders());
        dialog.setOnFolderActionListener(new FolderDialog.OnFolderActionListener() {
            public void onFolderSelected(Folder f) { }
            public void onFolderEdit(Folder f) { }
            public void onFolderCreated(String name) { }
            public void onFolderDeleted(Folder f) { events.add("delete " + f.getName()); }
            public void onSelectionChanged(boolean hasSelection) { }
        });
        View content = dialog.getContentView();
        Button btnNew = content.findViewById(R.id.btn_new);
        content.findViewById(R.id.btn_edit).performClick();
        // Row 1 is 旅行; the default row has no visible radio.
        View radio = rows(content).get(1).findViewById(R.id.radio_button);
        radio.performClick();
        assertTrue(btnNew.isEnabled());
        // A second tap clears the tick and disables delete again.
        radio.performClick();
        assertFalse(btnNew.isEnabled());
        // A delete click with nothing ticked fires no onFolderDeleted, and the button reads 新建文件夹
        // again.
        btnNew.performClick();
        assertTrue(events.isEmpty());
        assertEquals("新建文件夹", btnNew.getText().toString());
    }

    @Test
    public void folderRowsKeepUniqueNamesSoftDeleteAndPriorityOrder() {
        Context c = ApplicationProvider.getApplicationContext();
        db = new PhotoDBHelper(c);
        db.createNewFolder("B");
        db.createNewFolder("A");
        db.createNewFolder("C");
        // The second A is not added, so there are four rows counting the default.
        db.createNewFolder("A");
        assertEquals(4, db.getFoldersFromDB().size());
        // B leads as the priority, then the rest, with the default sorting after the Latin names.
        assertEquals("B A C 默认文件夹", names(db.getFoldersWithPriority("B")));
        List<Folder> all = folders();
        // With the default as priority the order is the default, then A B C, and the default has
        // id 1.
        assertEquals("默认文件夹 A B C", names(all));
        assertEquals(1, all.get(0).getId());

        // all holds 默认文件夹 A B C, so this renames C to D and soft-deletes A.
        db.updateFolderName(all.get(3).getId(), "D");
        db.updateFolderFlag(all.get(1).getId());
        assertEquals("默认文件夹 B D", names(folders()));
        // The soft-deleted A still counts as existing, while the renamed C does not.
        assertTrue(db.isFolderExists("A"));
        assertTrue(db.isFolderExists("D"));
        assertFalse(db.isFolderExists("C"));
        // deleteFolderById removes the row itself, so A no longer exists.
        db.deleteFolderById(all.get(1).getId());
        assertFalse(db.isFolderExists("A"));

        // With nothing saved, the current folder is the default, id 1.
        Folder current = CurrentFolderUtil.getCurrentFolder(c);
        assertEquals("1 默认文件夹", current.getId() + " " + current.getName());
        CurrentFolderUtil.saveCurrentFolder(c, all.get(2));
        current = CurrentFolderUtil.getCurrentFolder(c);
        assertEquals(all.get(2).getId() + " B", current.getId() + " " + current.getName());
        // setDefaultFolder replaces the saved B with the default, id 1.
        CurrentFolderUtil.setDefaultFolder(c);
        assertEquals(1, CurrentFolderUtil.getCurrentFolderId(c));
        assertEquals("默认文件夹", CurrentFolderUtil.getCurrentFolder(c).getName());
    }
}
