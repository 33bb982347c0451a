/*
 * Builds file paths for new photos under the app's external pictures folder and stores a finished
 * photo as a row in the photos table of PhotoDBHelper's database. createImageFile supplies the
 * File before the image is written, and saveToDatabase records that same File afterwards.
 */
package com.jalvator.express.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {
    private static final String FOLDER_ROOT = "PhotoManager"; // 存放照片的根目录

    // 创建新拍照文件
    public static File createImageFile(Context context,String folderName) {
        // 创建外部存储访问路径
        File storageDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),FOLDER_ROOT+"/"+folderName);

        // 如果文件夹不存在则创建
        if(!storageDir.exists() && !storageDir.mkdirs()) {
            // Returns null when the folder is missing and mkdirs fails, so callers must check the
            // result before using it.
            return null;
        }

        // 生成带时间戳的文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The timestamp only goes down to the second, so two calls within the same second return
        // the same path.
        String fileName = "IMG_" + timeStamp +  ".jpg";

        return new File(storageDir, fileName);
    }

    // 将数据保存到数据库
    public static void saveToDatabase(Context context,File imageFile,long folderId){
        ContentValues cv = new ContentValues();
        cv.put("folder_id",folderId);
        cv.put("file_path",imageFile.getAbsolutePath());
        // display_name is the file name without .jpg and is UNIQUE in the photos table, so a
        // repeated name makes insert return -1 without throwing.
        cv.put("display_name",imageFile.getName().replace(".jpg", ""));
        cv.put("create_time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

        // 保存照片信息
        PhotoDBHelper helper = new PhotoDBHelper(context);
        helper.getWritableDatabase().insert("photos",null,cv);
        helper.close();
    }

}
