/*
 * An order request of three strings. billingCycle is plain text, like the values
 * RenamePriceItem.billingCycle holds.
 */
package com.jalvator.express.serverenity;

/**
 * Request to create a VIP order for an app, a business code and a billing cycle.
 */
public class OrderInfoReq {
    private String appId;
    /**
     * Not checked against any list of codes here.
     */
    private String bizCode;
    private String billingCycle;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(String billingCycle) {
        this.billingCycle = billingCycle;
    }
}
