/*
 * A bean of six fields, with getters and setters only.
 */
package com.jalvator.express.serverenity;

/**
 * One car passage record with raw and masked car number and phone; inTime is epoch milliseconds.
 */
public class TravelRecord {
    /**
     * An Integer id, the same type as the id in GetCarRecordReq.
     */
    private Integer id;
    private String carNo;
    private String phone;
    /**
     * Spelled maskCarNo with a capital N, unlike maskCarno in CarUserVo, so default Gson naming
     * reads a different JSON key.
     */
    private String maskCarNo;
    private String maskPhone;
    /**
     * A boxed Long, so a missing time stays null. DateUtil.timestampToStr turns null into an empty
     * string.
     */
    private Long inTime;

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

    public String getMaskCarNo() {
        return maskCarNo;
    }

    public void setMaskCarNo(String maskCarNo) {
        this.maskCarNo = maskCarNo;
    }

    public String getMaskPhone() {
        return maskPhone;
    }

    public void setMaskPhone(String maskPhone) {
        this.maskPhone = maskPhone;
    }

    public Long getInTime() {
        return inTime;
    }

    public void setInTime(Long inTime) {
        this.inTime = inTime;
    }
}
