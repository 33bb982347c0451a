/*
 * Schedules and delivers the pending-parcel reminder. Every start runs on a worker thread: a start
 * carrying ACTION_REMIND first counts unreceived items and may post a notification, then every
 * start computes the next trigger from the stored weekly settings and sets or cancels one alarm
 * whose PendingIntent starts this service again. The settings live in their own preferences file
 * as one string per weekday; loadSettings and saveSettings are static so the settings screen
 * shares that format, and nextTriggerTime takes now as a parameter so its result depends only on
 * its inputs.
 */
package com.jalvator.express.heart;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalvator.express.MainActivity;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.DaySetting;
import com.jalvator.express.match.ReminderManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 待签收提醒：按每周提醒设置用AlarmManager定时，到点时若有待签收快递就发通知，再定下一次。
 * The alarm starts this service again with ACTION_REMIND; a start without it only reschedules.
 * The settings are stored here for AlarmSettingActivity too.
 */
public class AlarmService extends Service {
    private static final String TAG = "AlarmService";
    /**
     * Package-visible; the alarm's intent carries this action, which is how onStartCommand tells a
     * due reminder from a plain reschedule.
     */
    static final String ACTION_REMIND = "com.jalvator.express.action.REMIND";
    private static final String CHANNEL_ID = "express_reminder";
    /**
     * Fixed id, so each new reminder replaces the previous notification instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    // 提醒设置：每个星期几一个键，值为 "是否开启,时,分"，如 "1,20,0"
    private static final String PREFS_NAME = "alarm_settings";
    /**
     * DAY_KEYS, DAY_NAMES and CALENDAR_DAYS are parallel by index, Monday first; index 6 is Sunday
     * in all three.
     */
    private static final String[] DAY_KEYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int[] CALENDAR_DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
    private static final int DEFAULT_HOUR = 20;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The database count runs off the main thread. stopSelf(startId) does not stop the service
        // if a newer start has arrived meanwhile.
        new Thread(() -> {
            try {
                // A null intent is treated as a plain reschedule.
                if (intent != null && ACTION_REMIND.equals(intent.getAction())) {
                    remind();
                }
                scheduleNext();
            } catch (Exception e) {
                Log.e(TAG, "提醒失败: " + e.getMessage());
            }
            stopSelf(startId);
        }).start();
        // If the process is killed the service is not restarted; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 有待签收快递且ReminderManager同意时发通知
     */
    private void remind() {
        int count = ExpressItemDao.getInstance(getApplicationContext()).countUnreceivedItems();
        Calendar now = Calendar.getInstance();
        String day = dayName(now.get(Calendar.DAY_OF_WEEK));
        // The count is checked first, so ReminderManager is asked only when something is waiting;
        // it receives the weekday name and the current hour.
        if (count > 0 && new ReminderManager().shouldRemind(day, now.get(Calendar.HOUR_OF_DAY))) {
            showNotification(count);
        }
    }

    private void showNotification(int count) {
        // minSdk is 26, so the channel is always needed. Without POST_NOTIFICATIONS (Android 13+)
        // or with notifications turned off, the platform shows nothing.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "快递提醒",
                NotificationManager.IMPORTANCE_DEFAULT);
        // Re-creating an existing channel id does not add a second channel, so this can run on
        // every reminder.
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Intent open = new Intent(this, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainActivity in a new task or brings the existing one forward with the
        // activities above it cleared.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("快递提醒")
                .setContentText("您有" + count + "个快递待签收")
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * 定下一次提醒；没有开启的日子时取消已有的定时
     */
    private void scheduleNext() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmService.class).setAction(ACTION_REMIND);
        // The same request code and intent every time yield the same PendingIntent, so setting it
        // replaces any earlier alarm and cancel removes it.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAt = nextTriggerTime(loadSettings(this), Calendar.getInstance());
        if (triggerAt < 0) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // From Android 12 exact alarms need the user's permission; without it the inexact call
        // still fires while idle, only possibly later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
        Log.i(TAG, "下次提醒: " + triggerAt);
    }

    /**
     * The first active day and time strictly after now, looking up to one week ahead, in epoch ms;
     * -1 when no day is active. Days are matched by name (周一..周日).
     */
    static long nextTriggerTime(List<DaySetting> settings, Calendar now) {
        // Offsets run 0 through 7 so the same weekday next week is reachable. Example: now Monday
        // 21:00 with only Monday active at 20:00; offset 0 gives today 20:00, not after now,
        // offsets 1 to 6 match nothing, and offset 7 returns next Monday 20:00.
        for (int offset = 0; offset <= 7; offset++) {
            Calendar candidate = (Calendar) now.clone();
            // Adding to DAY_OF_MONTH rolls over month and year ends.
            candidate.add(Calendar.DAY_OF_MONTH, offset);
            String day = dayName(candidate.get(Calendar.DAY_OF_WEEK));
            for (DaySetting setting : settings) {
                if (setting.isActive() && day.equals(setting.getDayOfWeek())) {
                    candidate.set(Calendar.HOUR_OF_DAY, setting.getHour());
                    candidate.set(Calendar.MINUTE, setting.getMinute());
                    candidate.set(Calendar.SECOND, 0);
                    candidate.set(Calendar.MILLISECOND, 0);
                    // Strictly later: when the alarm fires at 20:00 and this runs a moment after,
                    // today's 20:00 is already past, so the same alarm is not set again.
                    if (candidate.getTimeInMillis() > now.getTimeInMillis()) {
                        return candidate.getTimeInMillis();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 读取提醒设置，周一到周日各一项；未保存过的日子为关闭、20:00
     */
    public static List<DaySetting> loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<DaySetting> settings = new ArrayList<>();
        for (int i = 0; i < DAY_KEYS.length; i++) {
            // A missing key falls back to "0,20,0", that is off at 20:00; the parts are the on
            // flag, the hour and the minute.
            String[] parts = prefs.getString(DAY_KEYS[i], "0," + DEFAULT_HOUR + ",0").split(",");
            settings.add(new DaySetting(DAY_NAMES[i], "1".equals(parts[0]),
                    Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        return settings;
    }

    /**
     * 保存提醒设置；每项按星期几的名称找到对应的键
     */
    public static void saveSettings(Context context, List<DaySetting> settings) {
        // apply() updates the in-memory preferences at once, so a scheduleNext started right after
        // reads the new values before the disk write ends.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (DaySetting setting : settings) {
            for (int i = 0; i < DAY_NAMES.length; i++) {
                // A setting whose name matches no weekday is skipped, and the list order does not
                // matter.
                if (DAY_NAMES[i].equals(setting.getDayOfWeek())) {
                    editor.putString(DAY_KEYS[i], (setting.isActive() ? "1" : "0") + ","
                            + setting.getHour() + "," + setting.getMinute());
                }
            }
        }
        editor.apply();
    }

    // Calendar.DAY_OF_WEEK 转为 周一..周日
    private static String dayName(int calendarDay) {
        // Calendar returns only these seven constants, so the fallback after the loop is not
        // reached from Calendar input.
        for (int i = 0; i < CALENDAR_DAYS.length; i++) {
            if (CALENDAR_DAYS[i] == calendarDay) {
                return DAY_NAMES[i];
            }
        }
        return "";
    }
}
