// Stand-in for the ad SDK's loaded splash ad: only the members SplashActivity uses. The stand-in
// serves no ad, so nothing here is ever implemented.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public interface CSJSplashAd {

    /** Told when the shown ad is displayed, clicked or closed. */
    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void setSplashAdListener(SplashAdListener listener);

    MediationBaseManager getMediationManager();

    void showSplashView(ViewGroup container);
}
