/*
 * Checks which SpeechRecognitionStrategy the factory picks and how each strategy reports through
 * one callback, which records events as strings. onXiaomi changes Build.MANUFACTURER only around
 * the create call and restores it in finally, so the choice is made when the strategy is created.
 * The cloud tests call TestBackend.get() first and wait on the event count, because their
 * callbacks arrive from other threads. Temporary keys are cached as JSON under federation_token in
 * the preferences keys() opens.
 */
package com.jalvator.express.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** SpeechRecognitionFactory: the platform recognizer on Xiaomi, the cloud client elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    private final List<String> events = new ArrayList<>();
    private final SpeechRecognitionStrategy.RecognitionCallback callback = new SpeechRecognitionStrategy.RecognitionCallback() {
        public void onReady() { events.add("ready"); }
        public void onResult(String result) { events.add("result " + result); }
        public void onError(String error) { events.add("error " + error); }
        public void onEnd() { events.add("end"); }
    };

    @Test
    public void xiaomiListensOnThePlatformRecognizerAndMapsResultsAndErrors() {
        SpeechRecognitionStrategy voice = onXiaomi();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        voice.initialize(app);
        voice.startRecognition(app, callback);
        // This is the recognizer startRecognition just created; its shadow fires results and
        // errors into the strategy's listener.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("取件码 1234", "取件吗")));
        // Only the first of the two candidates is passed on. The empty bundle adds no event.
        // ERROR_NETWORK maps to 网络错误, and an unmapped code such as ERROR_TOO_MANY_REQUESTS maps to
        // 未知错误.
        recognizer.triggerOnResults(results);
        recognizer.triggerOnResults(new Bundle());
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_TOO_MANY_REQUESTS);
        assertEquals(Arrays.asList("result 取件码 1234", "error 网络错误", "error 未知错误"), events);
    }

    @Test
    public void xiaomiWithoutRecordAudioAsksForItAndDoesNotListen() {
        SpeechRecognitionStrategy voice = onXiaomi();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // initialize is skipped here. With the permission denied, the only event is the error, and
        // no recognizer intent was ever sent.
        voice.startRecognition(app, callback);
        assertEquals(Arrays.asList("error 需要录音权限"), events);
        assertNull(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent());
    }

    @Test
    public void elsewhereTheCloudClientGetsCachedTemporaryKeysThenReadyAndNoService() {
        TestBackend.get();
        SpeechRecognitionStrategy voice = SpeechRecognitionFactory.create(app);
        assertTrue(voice instanceof TencentSpeechRecognition);
        voice.initialize(app);
        voice.startRecognition(app, callback);
        // The cloud strategy reports ready first, then an error because no recognition service is
        // available in the test.
        TestBackend.waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("ready", "error no recognition service: speech SDK stand-in"), events);

        String key = keys().getString("federation_token", null);
        assertTrue(key.contains("AKID"));
        // A second strategy brings the count from 2 to 4. The unchanged token shows it reused the
        // cached key instead of fetching a new one.
        start(SpeechRecognitionFactory.create(app), 4);
        assertEquals(key, keys().getString("federation_token", null));
    }

    @Test
    public void aCachedKeyWithFiveMinutesOrLessLeftIsFetchedAgain() {
        TestBackend.get();
        // expiredTime is in seconds, so this key has exactly 300 s (five minutes) left, the
        // boundary at which it must already be fetched again.
        String old = "{\"expiredTime\":" + (System.currentTimeMillis() / 1000 + 300)
                + ",\"token\":\"old\",\"tmpSecretKey\":\"k\",\"tmpSecretId\":\"id\"}";
        keys().edit().putString("federation_token", old).commit();
        start(SpeechRecognitionFactory.create(app), 2);
        assertNotEquals(old, keys().getString("federation_token", null));
    }

    @Test
    public void closingTheScreenWhileRecordingStopsAndDestroysWithoutACrash() throws Exception {
        TestBackend.get();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads land in this list instead of being lost. The previous
        // handler is put back in finally, so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            SpeechRecognitionStrategy voice = SpeechRecognitionFactory.create(app);
            voice.initialize(app);
            voice.startRecognition(app, new SpeechRecognitionStrategy.RecognitionCallback() {
                // Stopping and destroying from inside onReady closes the client while it is still
                // starting.
                public void onReady() { voice.stopRecognition(); voice.destroy(); events.add("closed"); }
                public void onResult(String result) { callback.onResult(result); }
                public void onError(String error) { callback.onError(error); }
                public void onEnd() { callback.onEnd(); }
            });
            TestBackend.waitFor(() -> events.size() == 1);
            // Gives late background work 300 ms to crash or call back before the list is checked.
            Thread.sleep(300);
            assertEquals(Arrays.asList("closed"), events);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * total is the cumulative number of events expected in the shared list, not the number added
     * by this call.
     */
    private void start(SpeechRecognitionStrategy voice, int total) {
        voice.initialize(app);
        voice.startRecognition(app, callback);
        TestBackend.waitFor(() -> events.size() == total);
    }

    private SharedPreferences keys() {
        return app.getSharedPreferences("TencentSpeechPrefs", 0);
    }

    private SpeechRecognitionStrategy onXiaomi() {
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            SpeechRecognitionStrategy voice = SpeechRecognitionFactory.create(app);
            assertTrue(voice instanceof XiaomiSpeechRecognition);
            return voice;
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
