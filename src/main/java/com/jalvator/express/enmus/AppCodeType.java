/*
 * Each constant carries its wire value, returned by getCode(), which here equals the constant's
 * name.
 */
package com.jalvator.express.enmus;

/**
 * App codes sent to the server in appCode to say which app a request comes from.
 */
public enum AppCodeType {
    CAR("CAR"),
    RENAME("RENAME");

    private final String code;

    AppCodeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
