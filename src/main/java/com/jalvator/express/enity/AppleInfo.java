/*
 * Plain bean whose three String fields start null and change only through the setters; the prices
 * stay text, so nothing here parses or compares them.
 */
package com.jalvator.express.enity;

/**
 * Demo row for the unused apple price list: a name with the original and current price.
 */
public class AppleInfo {
    private String appleName;
    private String oriPrize;
    private String nowPrize;

    public String getAppleName() {
        return appleName;
    }

    public void setAppleName(String appleName) {
        this.appleName = appleName;
    }

    public String getOriPrize() {
        return oriPrize;
    }

    public void setOriPrize(String oriPrize) {
        this.oriPrize = oriPrize;
    }

    public String getNowPrize() {
        return nowPrize;
    }

    public void setNowPrize(String nowPrize) {
        this.nowPrize = nowPrize;
    }
}
