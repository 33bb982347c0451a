/*
 * A reply type that adds one Admin to the success flag and message from BaseResponse.
 */
package com.jalvator.express.serverenity;

/**
 * Wraps a single Admin record, which is null until set.
 */
public class GetCustomerRes extends BaseResponse {
    private Admin admin;

    public Admin getAdmin() {
        return admin;
    }

    public void setAdmin(Admin admin) {
        this.admin = admin;
    }
}
