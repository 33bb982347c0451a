/*
 * Listens for incoming SMS broadcasts, joins the parts of each message and checks the text for a
 * parcel notice by finding a courier company and a pickup code of acceptable length. A match is
 * packed into Data and handed to SaveExpressWorker as a one-time WorkManager request, so the
 * database write happens outside onReceive. Each step is traced by appending a line to a debug log
 * file.
 */
package com.jalvator.express.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalvator.express.enity.ExpressItem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsReceiver";
    private static long lastProcessTime = 0;
    /**
     * Appends one timestamped line to vosk_debug.log in the app's external files directory,
     * opening and closing the writer on each call. An IOException is only printed, so logging
     * never interrupts SMS handling.
     */
    void writeLogToFile(Context context, String logMessage) {
        try {
            File file = new File(context.getExternalFilesDir(null), "vosk_debug.log");
            FileWriter fileWriter = new FileWriter(file, true);
            fileWriter.append(new Date() + ": " + logMessage + "\n");
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        writeLogToFile(context, "解析短信1" );
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            writeLogToFile(context, "解析短信2" );
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                writeLogToFile(context, "解析短信3" );
                // PDUs（Protocol Data Units）是短信的内容
                Object[] pdus = (Object[]) bundle.get("pdus");
                // A long message arrives as several PDUs in one intent. Their bodies are joined and
                // the whole text is parsed once, after the last part.
                StringBuilder parts = new StringBuilder();
                for (Object pdu : pdus) {
                    writeLogToFile(context, "解析短信4" );
                    // The format extra tells createFromPdu whether the bytes are 3GPP or 3GPP2
                    // encoded.
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
                    parts.append(smsMessage.getMessageBody());
                    // This compares references, not contents. Parsing is reached only when the
                    // current element is the array's last entry, so the text is parsed once, with
                    // all bodies already joined.
                    if (pdu != pdus[pdus.length - 1]) {
                        continue;
                    }
                    String message = parts.toString();
                    String logMessage = "接收短信长度:" + (message == null ? 0 : message.length());
                    writeLogToFile(context, logMessage);
                    // 从短信内容中检测快递信息并保存
                    ExpressItem expressItem = parseSms(context, message, smsMessage.getOriginatingAddress());
                    if (expressItem != null) {
                        expressItem.setRawSms(message);
                        // 创建输入数据
                        Data inputData = new Data.Builder()
                                .putString("address", expressItem.getAddress())
                                .putString("pickupCode", expressItem.getPickupCode())
                                .putString("company", expressItem.getCompany())
                                .putLong("timestamp", System.currentTimeMillis())
                                .putString("rawSms", message)
                                .build();
                        // 定义WorkRequest
                        OneTimeWorkRequest saveExpressWork = new OneTimeWorkRequest.Builder(SaveExpressWorker.class)
                                .setInputData(inputData)
                                // 设置约束条件，不要求网络连接
                                .setConstraints(new Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                                        .build())
                                // 设置重试策略，线性退避，间隔为10秒
                                .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                                // 设置延迟5秒的初始运行
                                .setInitialDelay(5, TimeUnit.SECONDS)
                                .build();

                        // 执行任务
                        WorkManager.getInstance(context).enqueue(saveExpressWork);
                        writeLogToFile(context, "任务已加入WorkManager队列");
                    }
                }
            }
        }
    }

    private ExpressItem parseSms(Context context, String message, String sender) {
        // 提取快递公司信息
        String company = ExpressUtil.extractCompany(context, message,sender);
        if (company == null) {
            return null; // 如果无法识别快递公司，假设该短信不是快递信息
        }

        // 使用正则表达式匹配取件码
        String code = ExpressUtil.extractCode(message);
        // Accepts codes of 4 to 10 characters inclusive: for example, "1234" passes, while "123"
        // and an 11-character string are rejected as not a pickup notice.
        if (code == null || code.length() < 4 || code.length() > 10) {
            return null; // 如果无法提取取件码，假设该短信不是快递信息
        }

        // 提取地址信息
        String address = ExpressUtil.extractAddress(context, message);

        // 创建快递对象
        ExpressItem expressItem = new ExpressItem(address, code, company);
        // This date is not what gets saved; the worker builds a fresh item using the timestamp
        // sent in the input Data.
        expressItem.setDate(new Date(System.currentTimeMillis())); // 设置收件日期
        return expressItem;
    }
}
