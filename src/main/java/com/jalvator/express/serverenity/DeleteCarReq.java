/*
 * Request holding a single carUserId. Unlike CarRecordReq it is not Serializable, and it does no
 * validation.
 */
package com.jalvator.express.serverenity;

public class DeleteCarReq {
    //重命名用户ID
    private Integer carUserId;

    public Integer getCarUserId() {
        return carUserId;
    }

    public void setCarUserId(Integer carUserId) {
        this.carUserId = carUserId;
    }
}
