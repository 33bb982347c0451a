/*
 * A two-field request that names the account to close by openId and the app by appId.
 */
package com.jalvator.express.serverenity;

/**
 * Request to close the WeChat-linked account identified by openId for an app.
 */
public class CloseAccountReq {
    private String openId;
    private String appId;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
