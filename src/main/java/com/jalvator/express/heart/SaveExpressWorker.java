/*
 * Runs in the background to store one parsed parcel notice. It reads the fields from its input
 * Data, builds an ExpressItem and inserts it through ExpressItemDao. It then sends a local
 * ACTION_EXPRESS_UPDATE broadcast so listeners in the same process can refresh. Missing fields, or
 * any exception during the insert or broadcast, end the work as failed.
 */
package com.jalvator.express.heart;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;

import java.util.Collections;
import java.util.Date;

public class SaveExpressWorker extends Worker {
    private static final String TAG = "SaveExpressWorker";

    public SaveExpressWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "Work started at: " + new Date());
        // 获取输入数据
        Data inputData = getInputData();
        String address = inputData.getString("address");
        String pickupCode = inputData.getString("pickupCode");
        String company = inputData.getString("company");
        String rawSms = inputData.getString("rawSms");
        // When no timestamp was put into the input, the time the work runs is used instead of the
        // time the SMS arrived.
        long timestamp = inputData.getLong("timestamp", System.currentTimeMillis());

        // All three fields are required; rawSms may be null and is stored as given.
        if (address != null && pickupCode != null && company != null) {
            // 创建 ExpressItem 对象
            ExpressItem expressItem = new ExpressItem(address, pickupCode, company);
            expressItem.setDate(new Date(timestamp));
            expressItem.setRawSms(rawSms);

            try {
                ExpressItemDao.getInstance(getApplicationContext()).bulkInsert(Collections.singletonList(expressItem));
                Log.i(TAG, "Express item saved: " + expressItem);
                // 创建Intent并发送本地广播
                Intent intent = new Intent("ACTION_EXPRESS_UPDATE");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                return ListenableWorker.Result.success();  // 任务成功
            } catch (Exception e) {
                Log.e(TAG, "Database error: " + e.getMessage());
                // Returning failure rather than retry means WorkManager does not run this work
                // again, so any backoff set on the request never takes effect.
                return ListenableWorker.Result.failure();  // 数据插入失败
            }
        } else {
            Log.e(TAG, "Invalid input data");
            return ListenableWorker.Result.failure();  // 输入数据无效
        }
    }
}
