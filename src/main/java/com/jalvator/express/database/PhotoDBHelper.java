/*
 * Owns the PhotoManager.db SQLite database, which has a folders table and a photos table joined by
 * folder_id. Folders have a del_flag: 0 means visible and 1 marks a soft delete.
 * getFoldersWithPriority filters on this flag, while getFoldersFromDB returns every row. Photos
 * can be read by folder name as a Cursor or by folder id as a List, newest first in both cases.
 * Most methods open the database through the SQLiteOpenHelper getters on every call. A separate
 * static instance and its cached read and write handles provide shared connections, which
 * closeLink releases.
 */
package com.jalvator.express.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jalvator.express.enity.Folder;
import com.jalvator.express.enity.PhotoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoDBHelper extends SQLiteOpenHelper {
    private static  final String DB_NAME = "PhotoManager.db";
    private static  final int DB_VERSION = 1;

    /**
     * These cached handles are filled from the static mHelper, not from this object.
     */
    private SQLiteDatabase mRDB = null;
    private SQLiteDatabase mWDB = null;

    /**
     * Created lazily by getInstance and kept with whichever context the first call passed.
     */
    private static PhotoDBHelper mHelper = null;

    public PhotoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 文件夹表
        db.execSQL("CREATE TABLE folders (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT UNIQUE NOT NULL, "+
                "del_flag INTEGER, "+
                "create_time DATETIME DEFAULT CURRENT_TIMESTAMP)");
        // Adds one default folder with del_flag 0, so photos have a folder to reference from the
        // start and it shows up in priority listings.
        ContentValues cv = new ContentValues();
        cv.put("name","默认文件夹");
        cv.put("del_flag",0);
        cv.put("create_time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        db.insert("folders",null,cv);

        // 照片表
        db.execSQL("CREATE TABLE photos (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "folder_id INTEGER NOT NULL, " +
                "file_path TEXT UNIQUE NOT NULL, " +
                "display_name TEXT UNIQUE NOT NULL, " +
                "create_time DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "FOREIGN KEY(folder_id) REFERENCES folders(id))");
    }

    /**
     * Left empty, so raising DB_VERSION leaves both tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 if the insert fails, for example when the file_path or
     * display_name is already in the table, since both are UNIQUE. create_time is stored as
     * yyyy-MM-dd HH:mm:ss text, which sorts correctly as a plain string.
     */
    public long insertPhoto(long folderId, String filePath, String displayName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("file_path", filePath);
        values.put("display_name", displayName);
        values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return db.insert("photos", null, values);
    }

    /**
     * The caller gets an open Cursor and must close it. Folder names are UNIQUE, so at most one
     * folder matches.
     */
    public Cursor getPhotosByFolder(String folderName) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT photos.id, file_path, display_name, photos.create_time " +
                        "FROM photos INNER JOIN folders ON photos.folder_id = folders.id " +
                        "WHERE folders.name = ? " +
                        "ORDER BY photos.create_time DESC",
                new String[]{folderName});
    }
    public List<PhotoInfo> getPhotosByFolderId(long folderId) {
        List<PhotoInfo> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // try-with-resources closes the cursor. Any exception is logged and the rows read up to
        // that point are returned, so the list can be partial or empty but is never null.
        try (Cursor cursor = db.rawQuery("SELECT id, file_path, display_name, create_time FROM photos WHERE folder_id = ? ORDER BY create_time DESC",
                new String[]{String.valueOf(folderId)})) {

            while (cursor.moveToNext()) {
                PhotoInfo photo = new PhotoInfo();
                // Indexes 0 to 3 follow the column order in the SELECT.
                photo.setId(cursor.getLong(0));
                photo.setFilePath(cursor.getString(1));
                photo.setDisplayName(cursor.getString(2));
                photo.setCreateTime(cursor.getString(3));
                list.add(photo);
            }
        }catch (Exception e){
            Log.e("getPhotosByFolderId异常",folderId+"",e);
        }
        return list;
    }

    // 修改照片标题
    public int renamePhoto(long id, String newName) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("display_name", newName);
        // Returns the number of rows changed: 1 for an existing id and 0 for an unknown one. A
        // name already used by another photo conflicts with the UNIQUE display_name, which
        // isPhotoExists can check beforehand.
        return db.update("photos", values, "id=?", new String[]{String.valueOf(id)});
    }

    // 删除照片记录
    public void deletePhoto(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes only the database row. This method does not touch the image file on disk.
        db.delete("photos", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 返回单例对象
     */
    public static PhotoDBHelper getInstance(Context context){
        if(mHelper == null){
            mHelper = new PhotoDBHelper(context);
        }
        return mHelper;
    }

    /**
     * 打开数据库读连接
     */
    public SQLiteDatabase openReadLink(){
        if(mRDB == null || !mRDB.isOpen()){
            // Goes through mHelper, so getInstance must have run before this, or the call has
            // nothing to delegate to.
            mRDB = mHelper.getReadableDatabase();
        }
        return mRDB;
    }

    /**
     * 打开数据库写连接
     */
    public SQLiteDatabase openWriteLink(){
        if(mWDB == null||!mWDB.isOpen()){
            mWDB = mHelper.getWritableDatabase();
        }
        return mWDB;
    }

    /**
     * 关闭数据库连接
     */
    public void closeLink(){
        // Each handle is set to null after closing, so the next open call fetches a new one. The
        // isOpen check matters because both handles can point to the same database object.
        if(mRDB != null && mRDB.isOpen()){
            mRDB.close();
            mRDB = null;
        }

        if(mWDB != null && mWDB.isOpen()){
            mWDB.close();
            mWDB = null;
        }
    }
    // 获取所有文件夹数据
    public List<Folder> getFoldersFromDB() {
        List<Folder> folders = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Soft-deleted folders are included, and del_flag is passed into each Folder. There is no
        // ORDER BY, so SQLite decides the row order.
        try (Cursor cursor = db.query(
                "folders",
                new String[]{"id", "name", "del_flag"},
                null, null, null, null, null)) {

            while (cursor.moveToNext()) {
                folders.add(new Folder(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getLong(2)
                ));
            }
        }
        return folders;
    }
    // 自定义排序方法
    public List<Folder> getFoldersWithPriority(String priorityName) {
        List<Folder> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Only rows with del_flag 0 are returned. The CASE gives the row named priorityName the
        // key 0 and all others 1, then sorts by name. For example, priority B over A, B and C
        // gives B, A, C.
        try (Cursor cursor = db.rawQuery("SELECT id,name,del_flag FROM folders WHERE del_flag = 0 ORDER BY " +
                        "CASE name WHEN ? THEN 0 ELSE 1 END, name",
                new String[]{priorityName})) {
            while (cursor.moveToNext()) {
                list.add(new Folder(cursor.getLong(0),cursor.getString(1),cursor.getLong(2)));
            }
        }

        return list;
    }

    // 创建文件夹
    public void createNewFolder(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("del_flag", 0);
        values.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // name is UNIQUE even among soft-deleted folders, so a duplicate makes insert return -1
        // and nothing is added. The result is ignored, so callers should use isFolderExists first.
        db.insert("folders", null, values);
    }

    // 文件夹修改名字
    public void updateFolderName(long id, String newName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", newName);
        // A newName already held by another folder, deleted or not, conflicts with the UNIQUE name
        // column.
        db.update("folders", values, "id=?", new String[]{String.valueOf(id)});
    }

    // 删除文件夹（标记删除）
    public void updateFolderFlag(long folderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Soft delete: the row stays, its name stays taken, and its photos keep their folder_id.
        values.put("del_flag", 1);
        db.update("folders", values, "id=?", new String[]{String.valueOf(folderId)});
    }
    // 删除文件夹记录
    public void deleteFolderById(long folderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes the folder row only. Photos with this folder_id are not removed here.
        db.delete("folders", "id=?", new String[]{String.valueOf(folderId)});
    }


    // 检查文件夹名称是否存在
    public boolean isFolderExists(String name) {
        try (Cursor cursor = this.getReadableDatabase().rawQuery(
                "SELECT EXISTS(SELECT 1 FROM folders WHERE name = ?)",
                new String[]{name})) {
            // EXISTS returns 1 or 0. Soft-deleted folders count too, matching the UNIQUE name
            // rule.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

    // 检查照片名称是否存在
    public boolean isPhotoExists(String name) {
        try (Cursor cursor = this.getReadableDatabase().rawQuery(
                "SELECT EXISTS(SELECT 1 FROM photos WHERE display_name = ?)",
                new String[]{name})) {
            // Checks display_name, the same column the UNIQUE constraint guards for photos.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        }
    }

}
