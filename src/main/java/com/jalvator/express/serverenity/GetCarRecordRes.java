/*
 * Response adding one TravelRecord to the BaseResponse fields; it stays null until the setter is
 * called.
 */
package com.jalvator.express.serverenity;

public class GetCarRecordRes extends BaseResponse {

    private TravelRecord travelRecord;

    public TravelRecord getTravelRecord() {
        return travelRecord;
    }

    public void setTravelRecord(TravelRecord travelRecord) {
        this.travelRecord = travelRecord;
    }
}
