/*
 * Copies one file's bytes to another path in 1024-byte chunks.
 */
package com.jalvator.express.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static void copy(File src, File dst) throws IOException {
        // Try-with-resources closes both streams even on error; the destination is created or
        // truncated, and IO errors reach the caller.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // 使用 1024 字节的缓冲区
            byte[] buf = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        }
    }
}
