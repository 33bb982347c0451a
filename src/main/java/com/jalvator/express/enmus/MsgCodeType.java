/*
 * Single constant whose wire value equals its name; callers send getCode().
 */
package com.jalvator.express.enmus;

/**
 * Business codes for SMS verification requests, sent in bizCode.
 */
public enum MsgCodeType {
    RIG("RIG");

    private final String code;

    MsgCodeType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
