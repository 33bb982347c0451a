/*
 * A three-string request with the same phone, appCode and bizCode fields as RigVerifyReq, but
 * without the code and password.
 */
package com.jalvator.express.serverenity;

/**
 * Asks the server to send an SMS verification code to a phone for an app and business code.
 */
public class SmsReq {
    /**
     * Not checked as a phone number here.
     */
    private String phone;
    private String appCode;
    private String bizCode;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }
}
