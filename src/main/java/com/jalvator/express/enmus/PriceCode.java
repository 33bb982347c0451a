/*
 * The wire value differs from the constant name, so requests must send getCode(), not name().
 */
package com.jalvator.express.enmus;

/**
 * Business codes whose price plans can be fetched, sent in bizCode.
 */
public enum PriceCode {
    RENAME("VIP_RENAME");

    private final String code;

    PriceCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
