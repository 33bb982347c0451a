/*
 * Stores and reads parcel entries in a SQLite table through ExpressDbHelper. Most callers use a
 * single shared instance from getInstance, which opens a writable connection once, and
 * closeSharedInstance closes and drops it. Both insert paths first call exists, which treats a row
 * with the same pickup code and company on the same local calendar day as a duplicate. The query
 * methods turn cursor rows into ExpressItem objects. The received flag and the received time are
 * always written together. applyCorrectionRules rewrites address and company on every row whose
 * raw SMS text contains a rule keyword, all in one transaction.
 */
package com.jalvator.express.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvator.express.database.ExpressDbHelper;
import com.jalvator.express.enity.ExpressItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 快递条目数据库操作类
 * 提供单例访问方式
 * 提供快递数据的增改查操作
 */
public class ExpressItemDao {
    /**
     * Every method except closeDB asks this helper for a connection.
     */
    private ExpressDbHelper dbHelper;
    /**
     * Opened in the constructor and used only by closeDB.
     */
    private SQLiteDatabase db;
    private static volatile ExpressItemDao INSTANCE = null; // 单例实例

    /**
     * 构造函数，初始化数据库连接
     * @param context 应用上下文
     */
    public ExpressItemDao(Context context) {
        dbHelper = new ExpressDbHelper(context);
        db = dbHelper.getWritableDatabase(); // 获取可写数据库连接
    }

    /**
     * 获取单例实例
     * @param context 应用上下文
     * @return ExpressItemDao 实例
     */
    public static ExpressItemDao getInstance(Context context) {
        // Double-checked locking on the volatile field, so only one thread builds the instance.
        // The context passed on the first call is the one that is kept.
        if (INSTANCE == null) {
            synchronized (ExpressItemDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExpressItemDao(context);
                }
            }
        }
        return INSTANCE;
    }
    /**
     * 获取最后一条记录的时间戳
     */
    public long getLastRecordTime() {
        // MAX on an empty table still returns one row holding NULL, which getLong reads as 0, so 0
        // means there are no records.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT MAX(date) FROM express_items";
        Cursor cursor = db.rawQuery(sql, null);
        long lastTime = 0;
        if (cursor.moveToFirst()) {
            lastTime = cursor.getLong(0);
        }
        cursor.close();
         return lastTime;
    }
    /**
     * 插入新的快递条目（自动检查重复）
     * @return 新记录的ID 或 -1表示重复
     */
    public long insert(ExpressItem item) {
        // The duplicate check and the insert run outside any transaction. Besides the duplicate
        // case, db.insert itself also returns -1 when the insert fails.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // 检查是否已存在
        if (exists(db, item)) {
            return -1; // 已存在，不插入
        }

        ContentValues values = new ContentValues();
        values.put(ExpressDbHelper.COLUMN_ADDRESS, item.getAddress());
        values.put(ExpressDbHelper.COLUMN_PICKUP_CODE, item.getPickupCode());
        values.put(ExpressDbHelper.COLUMN_COMPANY, item.getCompany());
        values.put(ExpressDbHelper.COLUMN_RAW_SMS, item.getRawSms());
        values.put(ExpressDbHelper.COLUMN_RECEIVED, item.isReceived() ? 1 : 0);
        values.put(ExpressDbHelper.COLUMN_DATE, item.getDate().getTime());

        return db.insert(ExpressDbHelper.TABLE_NAME, null, values);
    }

    public int countUnreceivedItems() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // COUNT always yields exactly one row, so count is 0 only when no row has received = 0.
        String query = "SELECT COUNT(*) FROM express_items WHERE received = 0";
        Cursor cursor = db.rawQuery(query, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }


    /**
     * All inserts run in one transaction: an exception in any item rolls back every row of the
     * batch and is rethrown as a RuntimeException.
     */
    public void bulkInsert(List<ExpressItem> items) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            for (ExpressItem item : items) {
                // 在事务中逐条检查和插入，避免加载全部数据到内存
                if (!exists(db, item)) {
                    values.clear(); // 复用 ContentValues 对象
                    values.put(ExpressDbHelper.COLUMN_ADDRESS, item.getAddress());
                    values.put(ExpressDbHelper.COLUMN_PICKUP_CODE, item.getPickupCode());
                    values.put(ExpressDbHelper.COLUMN_COMPANY, item.getCompany());
                    values.put(ExpressDbHelper.COLUMN_RAW_SMS, item.getRawSms());
                    values.put(ExpressDbHelper.COLUMN_RECEIVED, item.isReceived() ? 1 : 0);
                    values.put(ExpressDbHelper.COLUMN_DATE, item.getDate().getTime());
                    db.insert(ExpressDbHelper.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
            Log.d("ExpressItemDao", "批量插入成功，数量: " + items.size());
        } catch (Exception e) {
            Log.e("ExpressItemDao", "批量插入失败: " + e.getMessage());
            throw new RuntimeException("批量插入失败", e);
        } finally {
            // db is null only if getWritableDatabase threw, and in that case no transaction was
            // begun.
            if (db != null) {
                db.endTransaction();
            }
        }
    }
    private boolean exists(SQLiteDatabase db, ExpressItem item) {
        // The pattern has no time part, so only the calendar day in the default time zone counts:
        // the same pickup code and company received at 09:00 and again at 21:00 on one day count
        // as one parcel, but the same pair on the next day does not.
        String dateOnly = new SimpleDateFormat("yyyy-MM-dd")
                .format(item.getDate());

        // 日期按本地时区比较，与 SimpleDateFormat 保持一致
        String query = String.format(
                "SELECT COUNT(*) FROM %s WHERE %s = ? AND %s = ? AND date(%s / 1000, 'unixepoch', 'localtime') = ?",
                ExpressDbHelper.TABLE_NAME,
                ExpressDbHelper.COLUMN_PICKUP_CODE,
                ExpressDbHelper.COLUMN_COMPANY,
                ExpressDbHelper.COLUMN_DATE  // 确保这是毫秒存储
        );

        // The stored value is in milliseconds, so it is divided by 1000 to get the seconds that
        // unixepoch expects, and then converted to local time so that it matches dateOnly.
        Cursor cursor = db.rawQuery(query, new String[]{
                item.getPickupCode(),
                item.getCompany(),
                dateOnly
        });

        boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return exists;
    }

    /**
     * 获取所有快递条目
     * @return 快递条目列表
     */
    public List<ExpressItem> getAll() {
        List<ExpressItem> items = new ArrayList<>();
        // Newest SMS date first. The received flag is read as true only when the column holds
        // exactly 1.
        Cursor cursor = dbHelper.getReadableDatabase().query(
                ExpressDbHelper.TABLE_NAME,
                new String[]{
                        ExpressDbHelper.COLUMN_ID,
                        ExpressDbHelper.COLUMN_ADDRESS,
                        ExpressDbHelper.COLUMN_PICKUP_CODE,
                        ExpressDbHelper.COLUMN_COMPANY,
                        ExpressDbHelper.COLUMN_RECEIVED,
                        ExpressDbHelper.COLUMN_RAW_SMS,
                        ExpressDbHelper.COLUMN_DATE
                },
                null, null, null, null,
                "date DESC" // 按日期降序排列
        );

        // 遍历结果集
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_ID));
            String address = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_ADDRESS));
            String pickupCode = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_PICKUP_CODE));
            String company = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_COMPANY));
            boolean received = cursor.getInt(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_RECEIVED)) == 1;
            long dateMillis = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_DATE));

            ExpressItem item = new ExpressItem(address, pickupCode, company);
            item.setId(id);
            item.setRawSms(cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_RAW_SMS)));
            item.setReceived(received);
            item.setDate(new Date(dateMillis));

            items.add(item);
        }
        cursor.close(); // 关闭游标
        return items;
    }
    /**
     * 关闭数据库连接（实例方法）
     */
    public void closeDB() {
        // Closes only the connection opened by the constructor; the helper's cached connection is
        // the same object, so later calls on this dao ask the helper again.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 安全关闭单例实例
     */
    public static void closeSharedInstance() {
        // After this call, the next getInstance builds a new dao with a newly opened connection.
        if (INSTANCE != null) {
            INSTANCE.closeDB();
            INSTANCE = null; // 清空引用
        }
    }
    /**
     * 更新指定条目的收取状态
     */
    public void updateItemReceivedStatus(long itemId, boolean isReceived) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ExpressDbHelper.COLUMN_RECEIVED, isReceived ? 1 : 0);

        // 更新收取时间（只在标记为已取时更新）
        if (isReceived) {
            values.put(ExpressDbHelper.COLUMN_RECEIVED_DATE, System.currentTimeMillis());
        } else {
            // Not received is stored as a received time of 0, so stale times do not remain in the
            // row.
            values.put(ExpressDbHelper.COLUMN_RECEIVED_DATE, 0); // 重置时间
        }

        String whereClause = "_id = ?";
        String[] whereArgs = {String.valueOf(itemId)};
        // If no row has this _id, nothing changes and no error is raised.
        db.update(ExpressDbHelper.TABLE_NAME, values, whereClause, whereArgs);
    }

    // 批量更新收取状态
    public void bulkUpdateReceivedStatus(List<Long> itemIds, boolean isReceived) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(ExpressDbHelper.COLUMN_RECEIVED, isReceived ? 1 : 0);

            // 更新收取时间（未取时重置为 0）
            values.put(ExpressDbHelper.COLUMN_RECEIVED_DATE, isReceived ? System.currentTimeMillis() : 0L);

            // Each id is updated separately inside one transaction, so either all of the updates
            // are kept or none are; an empty list commits no changes.
            for (Long itemId : itemIds) {
                String whereClause = "_id = ?";
                String[] whereArgs = {String.valueOf(itemId.longValue())};
                db.update(ExpressDbHelper.TABLE_NAME, values, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 获取所有未取的快递条目
     * @return 快递条目列表
     */
    public List<ExpressItem> getAllUnreceived() {
        List<ExpressItem> items = new ArrayList<>();
        // Rows are grouped by address, highest first, and within each address the newest come
        // first. The received column is not selected, so the items keep the received value
        // ExpressItem starts with.
        Cursor cursor = dbHelper.getReadableDatabase().query(
                ExpressDbHelper.TABLE_NAME,
                new String[]{
                        ExpressDbHelper.COLUMN_ID,
                        ExpressDbHelper.COLUMN_ADDRESS,
                        ExpressDbHelper.COLUMN_PICKUP_CODE,
                        ExpressDbHelper.COLUMN_COMPANY,
                        ExpressDbHelper.COLUMN_RAW_SMS,
                        ExpressDbHelper.COLUMN_DATE
                },
                "received = 0",
                null, null, null,
                "address DESC, date DESC" // 按地址、日期降序排列
        );

        // 遍历结果集
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_ID));
            String address = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_ADDRESS));
            String pickupCode = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_PICKUP_CODE));
            String company = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_COMPANY));
            long dateMillis = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_DATE));

            ExpressItem item = new ExpressItem(address, pickupCode, company);
            item.setRawSms(cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_RAW_SMS)));
            item.setId(id);
            item.setDate(new Date(dateMillis));

            items.add(item);
        }
        cursor.close(); // 关闭游标
        return items;
    }
    /**
     * 获取所有已收快递（按收取时间排序）
     */
    public List<ExpressItem> getAllReceivedByReceivedDateDesc() {
        List<ExpressItem> items = new ArrayList<>();
        // Only rows with received = 1 are included, so received_date holds the time written when
        // the row was marked received.
        Cursor cursor = dbHelper.getReadableDatabase().query(
                ExpressDbHelper.TABLE_NAME,
                new String[]{
                        ExpressDbHelper.COLUMN_ID,
                        ExpressDbHelper.COLUMN_ADDRESS,
                        ExpressDbHelper.COLUMN_PICKUP_CODE,
                        ExpressDbHelper.COLUMN_COMPANY,
                        ExpressDbHelper.COLUMN_RAW_SMS,
                        ExpressDbHelper.COLUMN_DATE,
                        ExpressDbHelper.COLUMN_RECEIVED_DATE
                },
                "received = 1",
                null, null, null,
                "received_date DESC" // 按收取时间降序
        );

        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_ID));
            String address = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_ADDRESS));
            String pickupCode = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_PICKUP_CODE));
            String company = cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_COMPANY));
            long dateMillis = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_DATE));
            long receivedDateMillis = cursor.getLong(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_RECEIVED_DATE));

            ExpressItem item = new ExpressItem(address, pickupCode, company);
            item.setRawSms(cursor.getString(cursor.getColumnIndexOrThrow(ExpressDbHelper.COLUMN_RAW_SMS)));
            item.setId(id);
            item.setDate(new Date(dateMillis));
            item.setReceivedDate(new Date(receivedDateMillis)); // 使用setter设置收取时间
            items.add(item);
        }
        cursor.close();
        return items;
    }
    /**
     * 核心方法：应用纠正规则
     * @param addressKeywords 地址纠正关键词列表
     * @param companyKeywords 快递公司纠正关键词列表
     */
    public void applyCorrectionRules(List<String> addressKeywords, List<String> companyKeywords) {
        // 短的规则先写，同一条短信含有多条规则时最长的一条最后写入，与 ExpressUtil 相同
        addressKeywords = new ArrayList<>(addressKeywords);
        // The lists are copied so that sorting does not reorder the caller's lists. A null entry
        // throws while sorting.
        companyKeywords = new ArrayList<>(companyKeywords);
        // List.sort is stable, so rules of equal length keep their input order. For example, with
        // the rules "North" and "North Gate", an SMS containing "North Gate" matches both: it is
        // first set to "North" and then overwritten with "North Gate".
        addressKeywords.sort(Comparator.comparingInt(String::length));
        companyKeywords.sort(Comparator.comparingInt(String::length));
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            // --- 1. 修正地址 ---
            // 每条规则都是含有它的短信的正确地址
            for (String correctAddress : addressKeywords) {
                // An empty rule would become the pattern "%%", which matches every row, so it is
                // skipped.
                if (correctAddress.isEmpty()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(ExpressDbHelper.COLUMN_ADDRESS, correctAddress);

                // 构建一个复杂的WHERE子句来匹配所有关键词
                StringBuilder whereClause = new StringBuilder();
                List<String> whereArgs = new ArrayList<>();
                // The list has one element, so this loop runs once and never adds the OR joiner.
                for (String keyword : Collections.singletonList(correctAddress)) {
                    if (whereClause.length() > 0) {
                        whereClause.append(" OR ");
                    }
                    // 1) LIKE '%keyword%'
                    // 2) LIKE '%[^a-zA-Z0-9]keyword[^a-zA-Z0-9]%'
                    whereClause.append("(")
                            .append(ExpressDbHelper.COLUMN_RAW_SMS)
                            .append(" LIKE ?")
                            .append(" OR ")
                            .append(ExpressDbHelper.COLUMN_RAW_SMS)
                            .append(" LIKE ?")
                            .append(")");

                    // 第一个参数：LIKE '%keyword%'
                    String arg1 = "%" + keyword + "%";
                    // 第二个参数：LIKE '%[^a-zA-Z0-9]keyword[^a-zA-Z0-9]%'
                    String arg2 = "%[^a-zA-Z0-9]" + keyword + "[^a-zA-Z0-9]%";

                    // Keywords go into the pattern as they are, so a % or _ inside one acts as a
                    // wildcard. LIKE ignores case for ASCII letters only.
                    whereArgs.add(arg1);
                    whereArgs.add(arg2);
                }

                // 执行更新
                db.update(
                        ExpressDbHelper.TABLE_NAME,
                        values,
                        whereClause.toString(),
                        whereArgs.toArray(new String[0])
                );
            }

            // --- 2. 修正快递公司 ---
            for (String correctCompany : companyKeywords) {
                if (correctCompany.isEmpty()) {
                    continue;
                }
                // As with addresses, an empty company was skipped above because it would match
                // every row.
                List<String> keywords = Collections.singletonList(correctCompany); // 每条规则只纠正含有它的短信

                // 构建WHERE子句和参数
                StringBuilder whereClause = new StringBuilder();
                String[] whereArgs = new String[keywords.size()];
                for (int i = 0; i < keywords.size(); i++) {
                    if (i > 0) {
                        whereClause.append(" OR ");
                    }
                    whereClause.append(ExpressDbHelper.COLUMN_RAW_SMS).append(" LIKE ?");
                    whereArgs[i] = "%" + keywords.get(i) + "%";
                }

                // 执行更新
                ContentValues values = new ContentValues();
                values.put(ExpressDbHelper.COLUMN_COMPANY, correctCompany);
                db.update(
                        ExpressDbHelper.TABLE_NAME,
                        values,
                        whereClause.toString(),
                        whereArgs
                );
            }

            // Address and company rewrites are committed together; an exception in any update
            // rolls back all of them.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
