/*
 * A reply that adds five String fields to BaseResponse, so every value arrives as text.
 */
package com.jalvator.express.serverenity;

/**
 * WeChat-Pay prepay parameters for a new order; note the lower-case timestamp and noncestr names.
 */
public class OrderInfoRes extends BaseResponse {
    /**
     * Gson maps fields by name, so partnerId and the other four fields must match the reply's JSON
     * keys exactly.
     */
    private String partnerId;
    private String prepayId;
    /**
     * A String rather than a number, so the value is kept exactly as the server wrote it and is
     * never parsed.
     */
    private String timestamp;
    private String noncestr;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
