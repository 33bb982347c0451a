/*
 * A bean for one registered car, holding the raw plate and phone next to their masked forms, plus
 * an id and a validity window.
 */
package com.jalvator.express.serverenity;

/**
 * A registered car, raw and masked; startTime and endTime are epoch milliseconds.
 */
public class CarUserVo {
    private Integer id;
    private String carNo;
    private String phone;
    /**
     * Spelled maskCarno with a lower-case n, unlike maskCarNo in TravelRecord. Gson maps fields by
     * name by default, so the two classes read different JSON keys.
     */
    private String maskCarno;
    private String maskPhone;
    /**
     * Boxed Longs, so a missing time stays null. DateUtil.format turns null into an empty string.
     */
    private Long startTime;
    private Long endTime;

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

    public String getMaskCarno() {
        return maskCarno;
    }

    public void setMaskCarno(String maskCarno) {
        this.maskCarno = maskCarno;
    }

    public String getMaskPhone() {
        return maskPhone;
    }

    public void setMaskPhone(String maskPhone) {
        this.maskPhone = maskPhone;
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
