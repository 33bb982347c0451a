/*
 * A request holding one Integer customerId, which is null until setCustomerId is called.
 */
package com.jalvator.express.serverenity;

/**
 * Holds only the id of the admin to delete.
 */
public class DeleteAdminReq {
    private Integer customerId;

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }
}
