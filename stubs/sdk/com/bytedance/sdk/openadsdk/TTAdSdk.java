// Stand-in for the ad SDK's entry point, written from how SplashActivity calls it: init only stores
// the configuration, start reports success at once (there is nothing to start), and the ad manager
// hands out a TTAdNative that serves no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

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

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        initialised = true;
    }

    public static void start(Callback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return initialised;
    }

    public static AdManager getAdManager() {
        return AD_MANAGER;
    }
}
