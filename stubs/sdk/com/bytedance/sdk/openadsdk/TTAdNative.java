// Stand-in for the ad SDK's ad loader: serves no ad. loadSplashAd always answers
// onSplashLoadFail, posted to the main thread, so the splash screen moves on to the app.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public final class TTAdNative {
    /** Error code reported with every load: the stand-in has no ad to give. */
    public static final int NO_AD = -1;
    public static final String NO_AD_MESSAGE = "no ad: ad service stand-in";

    /** Told how a splash ad load went. */
    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    TTAdNative() {
    }

    public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeoutMs) {
        if (listener == null) {
            return;
        }
        // slot and timeoutMs are ignored and no render callback follows, whereas the SDK loads
        // within timeoutMs and then reports rendering.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSplashLoadFail(new CSJAdError(NO_AD, NO_AD_MESSAGE)));
    }
}
