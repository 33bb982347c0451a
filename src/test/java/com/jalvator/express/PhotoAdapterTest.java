/*
 * Covers CameraHelper's file naming and database row, PhotoDBHelper's photo rows, and
 * PhotoAdapter's binding, selection, full-screen view, rename and delete. The database tests use
 * the application context directly. The adapter test builds a plain Activity, writes small real
 * JPEG files so that thumbnails load and deletion can be seen on disk, and lays out a detached
 * RecyclerView by hand through row. The adapter owns the selection, and rows show it through the
 * visibility of iv_check.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.adapter.PhotoAdapter;
import com.jalvator.express.database.CameraHelper;
import com.jalvator.express.database.PhotoDBHelper;
import com.jalvator.express.enity.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Job 2: camera files and their rows, the photo rows, and the photo list adapter. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAdapterTest {

    private static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40x30 bitmap compressed at quality 90 gives a real, decodable JPEG for the image
            // loading and file checks.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static View row(RecyclerView rv, int position) {
        // The RecyclerView is never attached to a window. Measuring and laying it out at a fixed
        // 1000x1500 makes it create and bind holders for the positions that fit, which here is
        // every row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1500);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    private static int check(View row) {
        return row.findViewById(R.id.iv_check).getVisibility();
    }

    @Test
    public void cameraFileGoesUnderItsFolderAndIntoTheFolderRows() {
        Context c = ApplicationProvider.getApplicationContext();
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone is forced while the file and row are created, so the name's time and the
        // row's time use the same default zone. The finally block restores the original zone for
        // other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        File file;
        try {
            file = CameraHelper.createImageFile(c, "旅行");
            CameraHelper.saveToDatabase(c, file, 2);
        } finally {
            TimeZone.setDefault(zone);
        }
        File dir = new File(c.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PhotoManager/旅行");
        // The file goes under the app's external pictures directory, in PhotoManager/<folder
        // name>, and that directory is created.
        assertEquals(dir, file.getParentFile());
        assertTrue(dir.isDirectory());
        // The name is IMG_, an 8-digit date, an underscore, a 6-digit time, and .jpg.
        assertTrue(file.getName(), file.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));

        List<PhotoInfo> rows = new PhotoDBHelper(c).getPhotosByFolderId(2);
        assertEquals(1, rows.size());
        assertEquals(file.getAbsolutePath(), rows.get(0).getFilePath());
        // The display name is the file name without .jpg.
        assertEquals(file.getName().replace(".jpg", ""), rows.get(0).getDisplayName());
        // the row's time is local time, like the file name's and insertPhoto's
        String time = rows.get(0).getCreateTime().replace("-", "").replace(' ', '_');
        // Removing dashes and turning spaces into underscores makes the row time start like the
        // name. Name characters 4 to 14 (8 date digits, underscore, two hour digits) must equal
        // the first 11 characters of the row time, so minutes and seconds may differ.
        assertEquals(time, file.getName().substring(4, 15), time.substring(0, 11));
    }

    @Test
    public void photoRowsKeepUniqueNamesAndFollowTheirFolder() {
        PhotoDBHelper db = new PhotoDBHelper(ApplicationProvider.getApplicationContext());
        db.createNewFolder("旅行");
        long a = db.insertPhoto(1, "/p/a.jpg", "a");
        long b = db.insertPhoto(2, "/p/b.jpg", "b");
        // A display name already in use is refused with -1.
        assertEquals(-1, db.insertPhoto(1, "/p/c.jpg", "a"));
        // Only b comes back, from folder id 2, so the test expects the folder it just created to
        // have id 2. Columns 0, 1 and 2 are the id, path and display name.
        try (Cursor cursor = db.getPhotosByFolder("旅行")) {
            assertTrue(cursor.moveToFirst());
            assertEquals(b, cursor.getLong(0));
            assertEquals("/p/b.jpg b", cursor.getString(1) + " " + cursor.getString(2));
            assertFalse(cursor.moveToNext());
        }
        // renamePhoto returns the number of rows changed: 1 for b, and 0 for an id that doesn't
        // exist.
        assertEquals(1, db.renamePhoto(b, "海边"));
        assertEquals(0, db.renamePhoto(99, "x"));
        assertTrue(db.isPhotoExists("海边"));
        assertFalse(db.isPhotoExists("b"));
        assertEquals("海边", db.getPhotosByFolderId(2).get(0).getDisplayName());
        db.deletePhoto(a);
        // Deleting a leaves folder 1 empty.
        assertTrue(db.getPhotosByFolderId(1).isEmpty());
    }

    @Test
    public void adapterShowsSelectsOpensRenamesAndDeletesPhotos() throws IOException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoDBHelper db = new PhotoDBHelper(activity);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File fa = jpeg(new File(dir, "a.jpg"));
        File fb = jpeg(new File(dir, "b.jpg"));
        long a = db.insertPhoto(1, fa.getPath(), "a");
        db.insertPhoto(1, fb.getPath(), "b");
        List<PhotoInfo> list = db.getPhotosByFolderId(1);
        // The row order from getPhotosByFolderId isn't assumed. ia is a's position and ib is b's.
        int ia = list.get(0).getId() == a ? 0 : 1;
        int ib = 1 - ia;
        PhotoAdapter adapter = new PhotoAdapter(activity, list);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);

        View rowA = row(rv, ia);
        assertEquals("a", name(rowA));
        assertEquals(list.get(ia).getCreateTime(),
                ((TextView) rowA.findViewById(R.id.tv_time)).getText().toString());
        ImageView thumb = rowA.findViewById(R.id.iv_photo);
        // The thumbnail loads asynchronously, so the test waits for a drawable.
        TestBackend.waitFor(() -> thumb.getDrawable() != null);
        assertEquals(View.GONE, check(rowA));

        rowA.performClick();
        // The row is fetched again because the click rebinds it. Clicking one row selects it,
        // clicking another moves the selection, and clicking the selected row again clears it.
        assertEquals(View.VISIBLE, check(row(rv, ia)));
        assertEquals("a", adapter.getSelectedPhoto().getDisplayName());
        row(rv, ib).performClick();
        assertEquals(View.GONE, check(row(rv, ia)));
        assertEquals(View.VISIBLE, check(row(rv, ib)));
        row(rv, ib).performClick();
        assertEquals(View.GONE, check(row(rv, ib)));
        // A cleared selection shows as position -1 and a null photo.
        assertEquals(-1, adapter.getSelectedPosition());
        assertNull(adapter.getSelectedPhoto());

        // A long click opens a full-screen dialog that loads the image. Clicking its background
        // view dismisses it.
        row(rv, ia).performLongClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        ImageView big = full.findViewById(R.id.iv_fullscreen);
        assertNotNull(big);
        TestBackend.waitFor(() -> big.getDrawable() != null);
        full.findViewById(R.id.background).performClick();
        assertFalse(full.isShowing());

        row(rv, ib).performClick();
        adapter.renameSelectedPhoto("海边");
        // Renaming the selected photo updates its bound row.
        assertEquals("海边", name(row(rv, ib)));
        adapter.deleteSelectedItem();
        assertEquals(1, adapter.getItemCount());
        assertEquals("a", name(row(rv, 0)));
        assertFalse(fb.exists());
        assertTrue(fa.exists());
        assertEquals(1, db.getPhotosByFolderId(1).size());
        // Deleting the selected photo removes the row, its file and its database row. It leaves
        // a's file alone and clears the selection.
        assertEquals(-1, adapter.getSelectedPosition());

        // c.jpg is never written. Only its row is added, and setPhotoList swaps in the new list.
        db.insertPhoto(1, new File(dir, "c.jpg").getPath(), "c");
        adapter.setPhotoList(db.getPhotosByFolderId(1));
        assertEquals(2, adapter.getItemCount());
        String names = name(row(rv, 0)) + name(row(rv, 1));
        // Either order is accepted, because the row order isn't fixed.
        assertTrue(names, names.equals("ac") || names.equals("ca"));

        // the selection follows its photo when the list is refreshed with a photo before it
        int at = names.indexOf('a');
        row(rv, at).performClick();
        // d is built without the database, so it has no id. It reuses b's deleted file path.
        PhotoInfo d = new PhotoInfo();
        d.setFilePath(fb.getPath());
        d.setDisplayName("d");
        List<PhotoInfo> more = new ArrayList<>(list);
        more.add(0, d);
        // Putting d first moves a down to position at + 1. The selection mark moves with a rather
        // than staying at its old position.
        adapter.setPhotoList(more);
        assertEquals("a", adapter.getSelectedPhoto().getDisplayName());
        assertEquals(View.GONE, check(row(rv, at)));
        assertEquals(View.VISIBLE, check(row(rv, at + 1)));
        more.remove(at + 1);
        adapter.setPhotoList(more);
        // Once a is gone from the new list, no photo is selected.
        assertNull(adapter.getSelectedPhoto());
    }
}
