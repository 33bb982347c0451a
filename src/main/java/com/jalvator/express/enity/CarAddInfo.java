/*
 * Mutable bean filled field by field through setters; every field starts null, and the dates stay
 * strings, so no date parsing or range checks happen here.
 */
package com.jalvator.express.enity;

/**
 * A car list row with the masked car number and phone and the start and end dates as "yyyy-MM-dd".
 */
public class CarAddInfo {
    /**
     * Boxed Integer, so an unset id stays null rather than 0, and unboxing it then throws.
     */
    private Integer id;
    private String carNo;
    private String phone;
    private String startTime;
    private String endTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
