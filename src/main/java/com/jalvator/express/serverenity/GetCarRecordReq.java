/*
 * A one-field request whose Integer id stays null until it is set.
 */
package com.jalvator.express.serverenity;

/**
 * Asks for one travel record by id.
 */
public class GetCarRecordReq {
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
