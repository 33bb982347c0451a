/*
 * A request bean for a car registration: owner phone, plot code, plate number and a validity
 * window, all settable and none checked.
 */
package com.jalvator.express.serverenity;

/**
 * Request to register a car; startTime and endTime are epoch milliseconds.
 */
public class CarUserReq {
    private String phone;
    /**
     * Boxed, so an unset plot code stays null.
     */
    private Long plotCode;
    private String carNo;
    /**
     * Nothing here requires startTime to come before endTime, and either one may be null.
     */
    private Long startTime;
    private Long endTime;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getPlotCode() {
        return plotCode;
    }

    public void setPlotCode(Long plotCode) {
        this.plotCode = plotCode;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
