/*
 * A one-field request. userId is a Long, while the other lookups use Integer ids.
 */
package com.jalvator.express.serverenity;

/**
 * Holds only the id of the user to look up.
 */
public class UserReq {
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
