/*
 * Packs a list of photos into one zip file in the app cache on a background thread and reports
 * start, per-photo progress and the result to a ZipTaskListener. execute starts the inner
 * AsyncTask, whose doInBackground writes each existing photo as an entry named from its display
 * name plus the file's extension, and onPostExecute turns the outcome into success, failure or
 * cancel. cancel only sets a flag checked between photos, so the current entry is finished first.
 */
package com.jalvator.express;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvator.express.enity.Folder;
import com.jalvator.express.enity.PhotoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipTask {
    private static final int BUFFER_SIZE = 1024 * 4;
    private final WeakReference<Context> contextRef;
    private final List<PhotoInfo> photos;
    private final Folder folder;
    private final ZipTaskListener listener;
    /**
     * Volatile because cancel runs on the caller's thread while the loop reads it on the worker;
     * the flag is never reset, so a later execute on the same ZipTask stops at once.
     */
    private volatile boolean isCancelled = false;

    public ZipTask(Context context, List<PhotoInfo> photos, Folder folder, ZipTaskListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.photos = new ArrayList<>(photos);
        this.folder = folder;
        this.listener = listener;
    }

    public void execute() {
        new ZipAsyncTask().execute();
    }

    public void cancel() {
        isCancelled = true;
    }

    private class ZipAsyncTask extends AsyncTask<Void, Integer, File> {
        private Exception exception;

        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onZipStart(photos.size());
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            Context context = contextRef.get();
            // With the context gone, a null result and no exception make onPostExecute report a
            // cancel.
            if (context == null) return null;

            File tempZip = createTempFile(context);
            if (tempZip == null) return null;

            // Try-with-resources finishes the zip stream before the file is returned, so the
            // caller gets a complete archive.
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tempZip))) {
                for (int i = 0; i < photos.size() && !isCancelled && !isCancelled(); i++) {
                    PhotoInfo photo = photos.get(i);
                    addFileToZip(zos, photo);
                    // Counts photos processed, missing ones included: 5 photos with one missing
                    // file still reach 5 of 5.
                    publishProgress(i + 1);
                }
                // 已取消时不返回未完成的压缩包
                if (isCancelled) {
                    tempZip.delete();
                    return null;
                }
                return tempZip;
            } catch (Exception e) {
                // The partial archive is removed and the error kept, so onPostExecute reports
                // failure rather than cancel.
                tempZip.delete();
                exception = e;
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null && values.length > 0) {
                listener.onZipProgress(values[0], photos.size());
            }
        }

        @Override
        protected void onPostExecute(File result) {
            if (listener == null) return;
            if (exception != null) {
                listener.onZipFailure(exception);
            } else if (result != null) {
                listener.onZipSuccess(result);
            } else {
                listener.onZipCancel();
            }
        }

        private File createTempFile(Context context) {
            try {
                File cacheDir = context.getCacheDir();
                String tempName = "temp_" + System.currentTimeMillis() + ".zip";
                return new File(cacheDir, tempName);
            } catch (Exception e) {
                return null;
            }
        }

        private void addFileToZip(ZipOutputStream zos, PhotoInfo photo)
                throws IOException {
            File file = new File(photo.getFilePath());
            if (!file.exists()) return;

            try (FileInputStream fis = new FileInputStream(file)) {
                // Two photos giving the same entry name make putNextEntry throw a ZipException,
                // which aborts the whole archive as a failure.
                String fileName = photo.getDisplayName() +
                        getFileExtension(file);
                zos.putNextEntry(new ZipEntry(fileName));

                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            }
        }

        private String getFileExtension(File file) {
            String name = file.getName();
            int dotIndex = name.lastIndexOf('.');
            // Keeps the dot and only the last suffix: "a.b.png" gives ".png", and a name without a
            // dot gives an empty string.
            return (dotIndex == -1) ? "" : name.substring(dotIndex);
        }
    }
}
