/*
 * Runs ZipTask against real files and records each listener call as a string, so whole runs
 * compare as one list. photo() writes a file in the files dir, or none when content is null, and
 * wraps it in a PhotoInfo. run() relies on onZipStart having been called by the time execute()
 * returns, then polls until the task reports an end. The list is synchronized because the test
 * polls it while the task is still adding to it.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.enity.Folder;
import com.jalvator.express.enity.PhotoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Job 3: ZipTask zips photos into the cache dir and reports to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ZipTaskTest {
    private final Context c = ApplicationProvider.getApplicationContext();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private File zip;
    private Exception error;

    /**
     * Success and failure also keep their argument in the fields, for checks after the run.
     */
    private final ZipTaskListener listener = new ZipTaskListener() {
        public void onZipStart(int totalCount) { calls.add("start " + totalCount); }
        public void onZipProgress(int current, int total) { calls.add(current + "/" + total); }
        public void onZipSuccess(File zipFile) { zip = zipFile; calls.add("success"); }
        public void onZipFailure(Exception e) { error = e; calls.add("failure"); }
        public void onZipCancel() { calls.add("cancel"); }
    };

    private PhotoInfo photo(String path, String name, String content) throws IOException {
        File file = new File(c.getFilesDir(), path);
        if (content != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
        PhotoInfo p = new PhotoInfo();
        p.setFilePath(file.getPath());
        p.setDisplayName(name);
        return p;
    }

    /**
     * Cancelling before execute shows whether the task checks for cancellation before its first
     * photo.
     */
    private void run(List<PhotoInfo> photos, boolean cancelFirst) {
        ZipTask task = new ZipTask(c, photos, new Folder(1, "默认文件夹"), listener);
        if (cancelFirst) task.cancel();
        task.execute();
        assertEquals("start " + photos.size(), calls.get(0));
        // The run has ended once the last call is all lowercase letters: "success", "failure" or
        // "cancel" match, while "start 3" and "2/3" never do because of their spaces, digits and
        // slashes.
        TestBackend.waitFor(() -> calls.size() > 1 && calls.get(calls.size() - 1).matches("[a-z]+"));
    }

    @Test
    public void zipsPhotosIntoTheCacheDirAsDisplayNamePlusExtension() throws IOException {
        // The missing file still counts in progress (2/3) but gets no entry. Names take the
        // extension after the path's last dot, so "IMG_2.v1.png" shown as "山" becomes "山.png".
        run(Arrays.asList(photo("IMG_1.jpg", "海边", "sea"), photo("gone.jpg", "丢失", null),
                photo("IMG_2.v1.png", "山", "hill")), false);
        assertEquals("[start 3, 1/3, 2/3, 3/3, success]", calls.toString());
        assertEquals(c.getCacheDir(), zip.getParentFile());
        try (ZipFile z = new ZipFile(zip)) {
            List<String> names = new ArrayList<>();
            for (ZipEntry e : Collections.list(z.entries())) names.add(e.getName());
            assertEquals("[海边.jpg, 山.png]", names.toString());
            byte[] sea = new byte[3];
            assertEquals(3, z.getInputStream(z.getEntry("海边.jpg")).read(sea));
            assertEquals("sea", new String(sea, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void duplicateEntryNameFailsTheRunAndCancelEndsItEmpty() throws IOException {
        // Both photos map to "同名.jpg", so the second entry throws ZipException after 1/2 and the
        // run ends in failure without reaching 2/2.
        run(Arrays.asList(photo("a.jpg", "同名", "a"), photo("b.jpg", "同名", "b")), false);
        assertEquals("[start 2, 1/2, failure]", calls.toString());
        assertTrue(error instanceof ZipException);

        calls.clear();
        // A task cancelled before it runs reports start and then cancel, with no progress.
        run(Collections.singletonList(photo("a.jpg", "a", "a")), true);
        assertEquals("[start 1, cancel]", calls.toString());

        // a task without a listener ends quietly before the next one reports
        calls.clear();
        // Neither a folder nor a listener is given. The next run's list must hold only its own
        // calls, so this silent task adds nothing.
        new ZipTask(c, Collections.singletonList(photo("a.jpg", "a", "a")), null, null).execute();
        run(Collections.singletonList(photo("a.jpg", "a", "a")), false);
        assertEquals("[start 1, 1/1, success]", calls.toString());
    }
}
