/*
 * A mutable request bean for a new admin's name, phone and plot code, with getters and setters
 * only and no checks.
 */
package com.jalvator.express.serverenity;

/**
 * Request to add an admin with a name and phone under a plot (area) code.
 */
public class AddAdminReq {
    private String cusName;
    private String phone;
    /**
     * A boxed Long, so an unset plot code stays null instead of reading as 0.
     */
    private Long plotCode;

    public String getCusName() {
        return cusName;
    }

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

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
}
