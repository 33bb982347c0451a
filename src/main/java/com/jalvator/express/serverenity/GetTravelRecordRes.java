/*
 * Response adding a list of TravelRecord to BaseResponse; the list stays null until set.
 */
package com.jalvator.express.serverenity;

import java.util.List;

public class GetTravelRecordRes  extends BaseResponse{
    //结果信息
    private List<TravelRecord>  list;

    public List<TravelRecord> getList() {
        return list;
    }

    public void setList(List<TravelRecord> list) {
        this.list = list;
    }
}
