/*
 * A registration bean of five strings sent together. Nothing in it checks or changes them.
 */
package com.jalvator.express.serverenity;

/**
 * Registration request: phone, app code, SMS code, business code and password.
 */
public class RigVerifyReq {
    private String phone;
    private String appCode;
    private String msgCode;
    /**
     * The same name and type as bizCode in SmsReq.
     */
    private String bizCode;
    private String pwd;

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

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
