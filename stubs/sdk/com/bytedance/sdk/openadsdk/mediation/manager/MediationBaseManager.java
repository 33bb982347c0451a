// Stand-in for the ad SDK's mediation info of a shown ad: only the member SplashActivity uses.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationBaseManager {
    /** Price info of the ad being shown, or null. */
    MediationAdEcpmInfo getShowEcpm();
}
