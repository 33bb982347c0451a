// Stand-in for the ad SDK's privacy switches: exactly the methods SplashActivity overrides, so an
// anonymous subclass compiles. The stand-in never asks them.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

public abstract class TTCustomController {
    public TTCustomController() {
    }

    public abstract MediationPrivacyConfig getMediationPrivacyConfig();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseAndroidId();
}
