/*
 * Follows reminders from the screen to the notification. The tests reach AlarmSettingActivity
 * through MainActivity and the settings menu, change its day rows, and pausing that screen saves
 * them and starts AlarmService. The service schedules on its own thread, so runService polls the
 * shadow AlarmManager until an alarm appears. The helpers also set up state through loadSettings
 * and saveSettings. nextTriggerTime is tested on its own, with a given week and a given "now".
 */
package com.jalvator.express.heart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.AlarmSettingActivity;
import com.jalvator.express.MainActivity;
import com.jalvator.express.R;
import com.jalvator.express.SettingsMenuActivity;
import com.jalvator.express.TestBackend;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.DaySetting;
import com.jalvator.express.enity.ExpressItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** Reminders: the 提醒设置 screen keeps the days and times, AlarmService schedules and notifies. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * The shadow exposes scheduled trigger times and their PendingIntents; getNextScheduledAlarm
     * removes the alarm it returns, while peekNextScheduledAlarm leaves it in place.
     */
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final NotificationManager notes = app.getSystemService(NotificationManager.class);

    /**
     * Runs before each test, so no ExpressItemDao shared instance from an earlier test carries
     * over.
     */
    @Before
    public void freshDatabase() {
        ExpressItemDao.closeSharedInstance();
    }

    @Test
    public void settingsFromTheMenuAreKeptAndScheduleTheNextChosenTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_set).performClick();
        SettingsMenuActivity menu = Robolectric.buildActivity(SettingsMenuActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = menu.findViewById(R.id.lv_settings);
        // Menu item 0 must open the reminder screen; the intent it starts is used below to build
        // that screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(menu).getNextStartedActivity();

        ActivityController<AlarmSettingActivity> screen = Robolectric.buildActivity(AlarmSettingActivity.class, open).setup();
        RecyclerView rows = screen.get().findViewById(R.id.rv_day_settings);
        // No dialog has been shown in this test yet, so getLatestDialog stays null only if the off
        // row opens no picker.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_time).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog()); // 周二 is off: no picker
        pickTime(rows, 2, 7, 30); // 周三 on at 07:30
        // Pausing the screen is what saves the rows and starts the service read on the next line.
        screen.pause();

        runService(shadowOf(screen.get()).getNextStartedService());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        // The alarm must fall on a Wednesday at 07:30 local time and lie within the next seven
        // days.
        assertEquals(Arrays.asList(Calendar.WEDNESDAY, 7, 30), Arrays.asList(at.get(Calendar.DAY_OF_WEEK),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        long ahead = at.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 7 * 86_400_000L);

        // A new screen must read back the saved rows: Wednesday on at 07:30, Tuesday still off.
        RecyclerView again = Robolectric.buildActivity(AlarmSettingActivity.class).setup().get().findViewById(R.id.rv_day_settings);
        View row = again.findViewHolderForAdapterPosition(2).itemView;
        assertTrue(((Switch) row.findViewById(R.id.switch_active)).isChecked());
        assertEquals("07:30", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertFalse(((Switch) again.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switch_active)).isChecked());
    }

    @Test
    @Config(qualifiers = "land")
    public void scrollingTheDaysKeepsEachDaysSwitch() {
        ActivityController<AlarmSettingActivity> screen = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        RecyclerView rows = screen.get().findViewById(R.id.rv_day_settings);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.switch_active).performClick(); // 周一 on
        rows.scrollBy(0, 1000); // in landscape this reuses the first days' rows for later days
        // Idling runs the rebinds posted by the scroll before the pause saves.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause();
        List<DaySetting> saved = AlarmService.loadSettings(app);
        for (int i = 0; i < 7; i++) {
            // Only Monday may be on; a switch state carried over by a reused row would turn on a
            // later day here.
            assertEquals(saved.get(i).getDayOfWeek(), i == 0, saved.get(i).isActive());
        }
    }

    @Test
    public void firedAlarmWithParcelsPendingPostsTheCountAndSchedulesAgain() {
        // All days are on, so the first run always schedules an alarm.
        saveAllDays(true);
        ExpressItemDao dao = ExpressItemDao.getInstance(app);
        // Both items are dated now and count as pending, so the expected count is 2.
        for (String code : new String[]{"1-2-3", "4-5-6"}) {
            ExpressItem item = new ExpressItem("菜鸟驿站", code, "中通");
            item.setDate(new Date());
            dao.insert(item);
        }
        runService(new Intent(app, AlarmService.class));
        // getNextScheduledAlarm also removes the first alarm, so the check after the fired run
        // only passes if that run scheduled a new one.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();

        runService(fired);
        List<Notification> posted = shadowOf(notes).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("您有2个快递待签收", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void nothingIsPostedWithoutPendingParcelsAndNoAlarmWithoutActiveDays() {
        saveAllDays(true);
        // With no parcels, running the remind action posts nothing but still schedules, which lets
        // runService return.
        runService(new Intent(app, AlarmService.class).setAction(AlarmService.ACTION_REMIND));
        assertEquals(0, shadowOf(notes).getAllNotifications().size());

        saveAllDays(false);
        // runService would wait forever for an alarm here, so the service is started directly. The
        // list only empties if this run removes the alarm left by the earlier run.
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 1);
        TestBackend.waitFor(() -> alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void nextTimeIsTheFirstActiveDayTimeAfterNowAcrossTheWeek() {
        List<DaySetting> week = new ArrayList<>();
        for (String day : new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}) {
            // Index 0 is Monday and index 6 is Sunday; all days start off at 20:00, so -1 means no
            // day is active.
            week.add(new DaySetting(day, false, 20, 0));
        }
        Calendar saturday = new GregorianCalendar(2025, Calendar.MARCH, 8, 21, 0); // a Saturday
        assertEquals(-1, AlarmService.nextTriggerTime(week, saturday));

        // Saturday 20:00 has passed at 21:00, so the result is the same time seven days later, not
        // today.
        week.get(5).setActive(true); // 周六 20:00 has passed: next week's
        assertEquals(new GregorianCalendar(2025, Calendar.MARCH, 15, 20, 0).getTimeInMillis(),
                AlarmService.nextTriggerTime(week, saturday));
        // Sunday at 08:00 would be the next morning, but it is off and must be skipped.
        week.get(6).setHour(8); // 周日 08:00 is off and stays skipped
        week.get(0).setActive(true);
        week.get(0).setMinute(15); // 周一 20:15
        // Monday at 20:15, two days later, now comes before next Saturday.
        assertEquals(new GregorianCalendar(2025, Calendar.MARCH, 10, 20, 15).getTimeInMillis(),
                AlarmService.nextTriggerTime(week, saturday));
        Calendar earlier = new GregorianCalendar(2025, Calendar.MARCH, 8, 19, 59);
        // At 19:59 the same Saturday's 20:00 is still ahead, so that time is chosen.
        assertEquals(new GregorianCalendar(2025, Calendar.MARCH, 8, 20, 0).getTimeInMillis(),
                AlarmService.nextTriggerTime(week, earlier));
    }

    private void pickTime(RecyclerView rows, int position, int hour, int minute) {
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // The switch goes on first, because an off row opens no picker.
        row.findViewById(R.id.switch_active).performClick();
        row.findViewById(R.id.tv_time).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the updates the picker's confirm button posts, so the row shows the new time before
        // the screen is paused.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveAllDays(boolean active) {
        // Loads, changes and saves every day, so the service sees either all seven on or all seven
        // off.
        List<DaySetting> days = AlarmService.loadSettings(app);
        for (DaySetting day : days) {
            day.setActive(active);
        }
        AlarmService.saveSettings(app, days);
    }

    /** Starts the service and waits for its thread to schedule. */
    private void runService(Intent intent) {
        // Uses peek so the alarm stays in the list for the caller to read; with no day active this
        // never returns.
        Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        TestBackend.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
    }
}
