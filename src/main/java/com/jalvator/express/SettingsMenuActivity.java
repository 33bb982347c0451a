/*
 * Lists two settings entries and opens the matching screen on tap: position 0 opens
 * AlarmSettingActivity and position 1 opens CorrectionRulesActivity.
 */
package com.jalvator.express;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 设置菜单：列表项点击进入对应设置页（提醒设置 / 纠正信息设置）
 */

public class SettingsMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_menu);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        ListView listView = findViewById(R.id.lv_settings);
        // The order of these labels fixes the positions the click switch relies on, so adding or
        // reordering labels means updating the switch too.
        String[] data = new String[]{"提醒设置", "纠正信息设置"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent target = null;
            switch (position) {
                case 0:
                    target = new Intent(this, AlarmSettingActivity.class);
                    break;
                case 1:
                    target = new Intent(this, CorrectionRulesActivity.class);
                    break;
                // Any other position leaves target null, so the tap does nothing.
                default:
                    break;
            }
            if (target != null) {
                try {
                    startActivity(target);
                } catch (ActivityNotFoundException e) {
                    Log.e("SettingsMenu", "Activity not found: " + e.getMessage());
                    Toast.makeText(this, "功能暂不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
