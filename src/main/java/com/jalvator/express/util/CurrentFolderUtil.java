/*
 * Keeps the currently selected folder as an id and name pair in the "app_prefs" preferences file,
 * so the choice survives restarts. saveCurrentFolder and setDefaultFolder write both keys in one
 * editor; getCurrentFolder and getCurrentFolderId read them back. The read defaults match what
 * setDefaultFolder writes, so reading before any save gives the same folder as an explicit reset.
 */
package com.jalvator.express.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvator.express.enity.Folder;

public class CurrentFolderUtil {

    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_CURRENT_FOLDER_NAME = "folder_name";
    private static final String KEY_CURRENT_FOLDER_ID = "folder_id";

    // 保存当前文件夹
    public static void saveCurrentFolder(Context context, Folder folder) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null folder throws here; a null name makes putString drop the key, so later reads
        // return the default name with the saved id.
        editor.putString(KEY_CURRENT_FOLDER_NAME, folder.getName());
        editor.putLong(KEY_CURRENT_FOLDER_ID, folder.getId());
        // apply writes to memory at once and to disk in the background, so a read straight after
        // this already sees the new values.
        editor.apply();
    }

    // 保存默认文件夹
    public static void setDefaultFolder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_CURRENT_FOLDER_NAME, "默认文件夹");
        editor.putLong(KEY_CURRENT_FOLDER_ID, 1L);  // 默认文件夹 ID 为 1
        editor.apply();
    }

    // 获取当前文件夹
    public static Folder getCurrentFolder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String folderName = sharedPreferences.getString(KEY_CURRENT_FOLDER_NAME, "默认文件夹");
        long folderId = sharedPreferences.getLong(KEY_CURRENT_FOLDER_ID, 1L);  // 获取文件夹 ID，默认为 1
        return new Folder(folderId, folderName);  // 使用 ID 和名称创建 Folder 对象
    }

    // 获取当前文件夹 ID
    public static long getCurrentFolderId(Context context) {
        // Reads only the id key, so callers that need just the id skip building a Folder.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(KEY_CURRENT_FOLDER_ID, 1L);  // 默认文件夹 ID 为 1
    }
}
