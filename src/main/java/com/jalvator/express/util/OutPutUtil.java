/*
 * A static debug log that appends to a file and falls back to logcat when there is nowhere to
 * write.
 */
package com.jalvator.express.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends timestamped lines to vosk_debug.log in the app's external files dir, like SplashActivity.
 */
public class OutPutUtil {

    private static final String TAG = "OutPutUtil";
    private static final String LOG_FILE = "vosk_debug.log";

    /**
     * With no context, or no external files dir, the line only goes to logcat. IO errors are
     * logged, never thrown.
     */
    public static synchronized void writeLogToFile(Context context, String message) {
        if (context == null) {
            Log.i(TAG, message);
            return;
        }
        // getExternalFilesDir(null) returns null when shared storage is not available. This
        // app-specific directory needs no storage permission.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            Log.i(TAG, message);
            return;
        }
        // The file is opened in append mode and closed after each line. Because the method is
        // synchronized on the class, lines from different threads in this process never
        // interleave.
        try (FileWriter fw = new FileWriter(new File(dir, LOG_FILE), true)) {
            // The prefix uses Date.toString in the default time zone, not a fixed pattern.
            fw.append(new Date() + ": " + message + "\n");
        } catch (IOException e) {
            Log.e(TAG, "写入日志文件失败", e);
        }
    }
}
