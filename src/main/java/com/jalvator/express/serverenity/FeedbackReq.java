/*
 * A feedback request made of three strings. None of them is checked or trimmed here.
 */
package com.jalvator.express.serverenity;

/**
 * User feedback with an app code, a contact and the content.
 */
public class FeedbackReq {
    private String appCode;
    /**
     * Free-form text. Nothing here requires a phone number or any other format.
     */
    private String contact;
    private String content;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
