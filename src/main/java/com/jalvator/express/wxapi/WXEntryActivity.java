/*
 * A trampoline activity. Each intent it receives, at creation or on reuse, is copied into an
 * intent for SettingsActivity, and then this activity finishes.
 */
package com.jalvator.express.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.SettingsActivity;

/**
 * Entry the WeChat SDK delivers auth responses to. It has no screen: it hands the received extras
 * on to SettingsActivity, which reads them in getIntent()/onNewIntent, and closes.
 */
public class WXEntryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forward(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads, because otherwise Android keeps
        // returning the first intent.
        setIntent(intent);
        forward(intent);
    }

    // CLEAR_TOP | SINGLE_TOP brings back the waiting SettingsActivity through onNewIntent.
    private void forward(Intent intent) {
        // putExtras copies every extra from the incoming intent, but not its action or data.
        Intent settingsIntent = new Intent(this, SettingsActivity.class).putExtras(intent);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(settingsIntent);
        // Finishes right after starting SettingsActivity, so this entry never stays on the back
        // stack.
        finish();
    }
}
