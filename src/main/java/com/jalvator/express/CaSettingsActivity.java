/*
 * Offers only a way back and a logout; logout edits the same "config" preferences file the login
 * screens write, then brings TabMainActivity to the top.
 */
package com.jalvator.express;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.util.SharedConst;

/**
 * Plain settings screen of the car-access side: a back button and 退出登录, which logs out the same
 * way ProfileFragment does and returns to TabMainActivity.
 */
public class CaSettingsActivity extends AppCompatActivity {
    /**
     * Set in onCreate, which runs before any click, so logout always finds it ready.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ca_settings);

        preferences = getSharedPreferences("config", MODE_PRIVATE);

        // 初始化返回按钮
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // 退出登录
        findViewById(R.id.btn_logout).setOnClickListener(v -> logout());
    }

    /**
     * Clears the login flag and loginPhone like ProfileFragment; CLEAR_TOP replaces the
     * TabMainActivity underneath so it shows the logged-out state.
     */
    private void logout() {
        // The login flag is cleared first, then loginPhone is removed with apply(), which writes
        // asynchronously; plotCode and userId stay stored.
        SessionManager.setLogin(preferences,false);
        Log.i("设置","退出");
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(SharedConst.loginPhone);
        edit.apply();
        Intent intent = new Intent(this, TabMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
