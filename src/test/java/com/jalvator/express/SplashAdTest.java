/*
 * Runs SplashActivity with the agreement flag already stored, so it takes the ad path, and checks
 * that it opens MainActivity exactly once whether the ad SDK starts quickly or too late. Outcomes
 * are read from the next started activity and from the debug log in the external files directory.
 * TTAdSdk.startDelayMs is a static shared by later tests, so the test that raises it resets it in
 * finally.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalvator.express.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/** The splash ad path: with the agreement accepted the ad SDK is started, serves no ad, and MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private static SplashActivity acceptedSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // commit writes synchronously, so the flag is in place before setup runs onCreate.
        controller.get().getApplicationContext().getSharedPreferences("app_prefs", 0).edit()
                .putBoolean("agreement_accepted", true).commit();
        return controller.setup().get();
    }

    @Test
    public void acceptedAgreementTriesTheAdThenOpensMainActivity() {
        SplashActivity splash = acceptedSplash();
        // Runs the posted SDK and ad callbacks, which lead to MainActivity starting.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        String log = FileUtil.openText(new File(splash.getExternalFilesDir(null), "vosk_debug.log").getPath());
        assertTrue(log, log.contains("SDK初始化成功") && log.contains("广告加载失败: -1, no ad"));
    }

    @Test
    public void sdkStartSlowerThanTheTimeoutOpensMainActivityOnceAndLoadsNoAd() {
        // A 6 s SDK start outlasts the splash timeout; idling 7 s lets both the timeout and the
        // late start run.
        TTAdSdk.startDelayMs = 6000;
        try {
            SplashActivity splash = acceptedSplash();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // A second pop returning null shows the late SDK start did not open MainActivity
            // again.
            assertNull(shadowOf(splash).getNextStartedActivity());
            String log = FileUtil.openText(new File(splash.getExternalFilesDir(null), "vosk_debug.log").getPath());
            assertFalse(log, log.contains("开始加载广告"));
        } finally {
            TTAdSdk.startDelayMs = 0;
        }
    }
}
