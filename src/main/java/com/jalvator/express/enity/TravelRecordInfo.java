package com.jalvator.express.enity;

/**
 * A travel record list row with the masked car number and phone and the entry time as text.
 */
public class TravelRecordInfo {
    private Integer id;
    private String carNo;
    private String phone;
    private String inTime;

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

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }
}
