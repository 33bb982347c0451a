/*
 * The reply types extend this class, so every reply carries success and msg next to its own
 * fields.
 */
package com.jalvator.express.serverenity;

/**
 * Server reply envelope: success is false on a business failure, and msg then says why.
 */
public class BaseResponse {
    /**
     * A primitive boolean, so a reply that leaves it out reads as false.
     */
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
