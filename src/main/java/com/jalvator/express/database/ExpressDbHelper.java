/*
 * Defines the express.db SQLite schema: one table of express items holding address, pickup code,
 * company, the raw message text, a received flag and two date columns. The column names are public
 * constants, so other code can build queries and ContentValues with the same names that onCreate
 * used to make the table.
 */
package com.jalvator.express.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ExpressDbHelper extends SQLiteOpenHelper {
    // 数据库信息
    private static final String DATABASE_NAME = "express.db";
    /**
     * Raising this value runs onUpgrade on the next open, which throws away every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "express_items";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_PICKUP_CODE = "pickup_code";
    public static final String COLUMN_COMPANY = "company";

    /**
     * The constant is called RAW_SMS, but the column in the table is named message.
     */
    public static final String COLUMN_RAW_SMS = "message";
    public static final String COLUMN_RECEIVED_DATE = "received_date";
    public static final String COLUMN_RECEIVED = "received";
    public static final String COLUMN_DATE = "date";

    public ExpressDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据表
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ADDRESS + " TEXT, "
                + COLUMN_PICKUP_CODE + " TEXT, "
                + COLUMN_COMPANY + " TEXT, "
                + COLUMN_RAW_SMS + " TEXT, "
                + COLUMN_RECEIVED_DATE + " INTEGER  DEFAULT 0,"
                + COLUMN_RECEIVED + " INTEGER DEFAULT 0, "
                + COLUMN_DATE + " INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade, from any old version, drops the table and rebuilds it empty, so no data
        // survives.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
