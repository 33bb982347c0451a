// Stand-in for the ad SDK's mediation privacy settings: exactly the methods SplashActivity
// overrides. The stand-in never asks them.
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig {
    public MediationPrivacyConfig() {
    }

    public abstract boolean isLimitPersonalAds();

    public abstract boolean isProgrammaticRecommend();
}
