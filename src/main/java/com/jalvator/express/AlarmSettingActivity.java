/*
 * Shows the weekly reminder settings and stores them when the screen goes away. onCreate reads the
 * seven stored DaySetting rows from AlarmService and hands that very list to DaySettingAdapter, so
 * the adapter's edits change daySettings directly with no copy-back step. onPause writes the list
 * through AlarmService.saveSettings and then starts the service, whose start without the remind
 * action only computes the next alarm from the saved values.
 */
package com.jalvator.express;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.adapter.DaySettingAdapter;
import com.jalvator.express.enity.DaySetting;
import com.jalvator.express.heart.AlarmService;

import java.util.List;

/**
 * 提醒设置：周一到周日每天一行，可开关并选择提醒时间。
 * The adapter edits the list in memory; onPause saves it and restarts AlarmService to reschedule.
 */
public class AlarmSettingActivity extends AppCompatActivity {
    private static final int NOTIFICATION_PERMISSION_CODE = 300;
    /**
     * Same list object the adapter edits; onPause saves whatever state it holds at that moment.
     */
    private List<DaySetting> daySettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        daySettings = AlarmService.loadSettings(this);
        RecyclerView rvDaySettings = findViewById(R.id.rv_day_settings);
        rvDaySettings.setLayoutManager(new LinearLayoutManager(this));
        rvDaySettings.setAdapter(new DaySettingAdapter(daySettings, this));

        // 提醒以通知显示，Android 13起需要通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // The request does not block the screen; settings can be edited and saved whether or
            // not the user grants it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    NOTIFICATION_PERMISSION_CODE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 保存设置并让AlarmService按新设置重新定时
        AlarmService.saveSettings(this, daySettings);
        // onPause runs on every exit, including back and rotation, so each exit saves and
        // reschedules; the catch keeps a refused service start from crashing the pause.
        try {
            startService(new Intent(this, AlarmService.class));
        } catch (IllegalStateException e) {
            Log.e("AlarmSetting", "启动AlarmService失败: " + e.getMessage());
        }
    }
}
