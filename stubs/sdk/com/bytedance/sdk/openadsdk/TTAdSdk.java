// Stand-in for the ad SDK's entry point, written from how SplashActivity calls it: init only stores
// the configuration, start reports success (and isInitSuccess turns true) at once, as there is
// nothing to start, or startDelayMs later on the main thread when a test sets it, and the ad
// manager hands out a TTAdNative that serves no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    /** Told when start has finished. */
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /** What getAdManager returns; the app only calls createAdNative on it. */
    public static final class AdManager {
        AdManager() {
        }

        public TTAdNative createAdNative(Context context) {
            return new TTAdNative();
        }
    }

    private static final AdManager AD_MANAGER = new AdManager();
    private static volatile TTAdConfig config;
    private static volatile boolean initialised;
    /** How long start takes to report success; 0 reports at once. */
    public static volatile long startDelayMs;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        initialised = false;
    }

    /**
     * fail is never called here, whereas the SDK reports a start that cannot complete through
     * fail(code, msg); the context given to init is also unused.
     */
    public static void start(Callback callback) {
        Runnable started = () -> {
            initialised = true;
            if (callback != null) {
                callback.success();
            }
        };
        if (startDelayMs > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(started, startDelayMs);
        } else {
            started.run();
        }
    }

    public static boolean isInitSuccess() {
        return initialised;
    }

    public static AdManager getAdManager() {
        return AD_MANAGER;
    }
}
