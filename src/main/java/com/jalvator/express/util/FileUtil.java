/*
 * Reads and writes whole text files and JPEG images by full path, reporting failure through the
 * return value instead of exceptions. Every method opens one stream, closes it in a finally block
 * and logs errors with printStackTrace.
 */
package com.jalvator.express.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    /** Returns false when the text could not be written. */
    public static boolean saveText(String fullFileName, String txt) {
        boolean saved = false;
        BufferedWriter bw = null;
        try {
            // If the file cannot be created, for example because the directory does not exist, the
            // outer catch handles it and false is returned.
            bw = new BufferedWriter(new FileWriter(fullFileName));
            try {
                bw.write(txt);
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        // Buffered text is only flushed on close, so a close failure means the
                        // file may be incomplete and the result is reset to false.
                        saved = false;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns the whole file contents, or an empty string when the file cannot be opened, which
     * looks the same as an empty file.
     */
    public static String openText(String fullFileName) {
        StringBuilder txt = new StringBuilder();
        BufferedReader br = null;
        try {
            // FileReader decodes with the platform default charset.
            br = new BufferedReader(new FileReader(fullFileName));
            try {
                int c;
                // Reads one char at a time until read returns -1 at end of file.
                while ((c = br.read()) != -1) {
                    txt.append((char) c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return txt.toString();
    }

    /** Returns false when the image could not be written. */
    public static boolean saveImage(String fullFileName, Bitmap bitmap) {
        boolean saved = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fullFileName);
            try {
                // Quality 100 is the highest JPEG setting; compress returns false itself when
                // encoding fails.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        saved = false;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Returns null when the file cannot be opened or its bytes do not decode as an image.
     */
    public static Bitmap openImage(String fullFileName) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fullFileName);
            try {
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
