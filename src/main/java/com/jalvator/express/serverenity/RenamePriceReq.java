/*
 * A one-field request naming the business code whose prices are wanted. It is null until set.
 */
package com.jalvator.express.serverenity;

/**
 * Asks for the price plans of one business code.
 */
public class RenamePriceReq {
    private String bizCode;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }
}
