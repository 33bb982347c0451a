/*
 * Parcel record whose address, pickup code and company are fixed by the constructor, while id, raw
 * text, dates and received state are filled in later through setters. id stays 0 and both dates
 * stay null until set.
 */
package com.jalvator.express.enity;

import java.util.Date;

/**
 * A parcel notice parsed from an SMS; received starts false, receivedDate is set once received.
 */
public class ExpressItem {
    private long id;
    private String address;
    private String pickupCode;
    private String company;
    private String rawSms;
    private boolean received = false;
    private Date date;
    private Date receivedDate;

    public ExpressItem(String address, String pickupCode, String company) {
        this.address = address;
        this.pickupCode = pickupCode;
        this.company = company;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public String getPickupCode() {
        return pickupCode;
    }

    public String getCompany() {
        return company;
    }

    public String getRawSms() {
        return rawSms;
    }

    public void setRawSms(String rawSms) {
        this.rawSms = rawSms;
    }

    public boolean isReceived() {
        return received;
    }

    /**
     * Does not touch receivedDate, so marking an item received and stamping its date are two
     * separate calls.
     */
    public void setReceived(boolean received) {
        this.received = received;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    /**
     * Used in logs. The raw SMS text is left out, since it can be long and personal.
     */
    @Override
    public String toString() {
        // Null fields print as "null" and dates use Date.toString, so the output depends on the
        // default time zone.
        return "ExpressItem{id=" + id
                + ", address=" + address
                + ", pickupCode=" + pickupCode
                + ", company=" + company
                + ", received=" + received
                + ", date=" + date
                + ", receivedDate=" + receivedDate
                + "}";
    }
}
