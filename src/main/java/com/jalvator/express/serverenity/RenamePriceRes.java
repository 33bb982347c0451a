/*
 * Response adding a string bizCode and a list of RenamePriceItem to BaseResponse. Both stay null
 * until their setters run.
 */
package com.jalvator.express.serverenity;

import java.util.List;

public class RenamePriceRes  extends BaseResponse {
    private String bizCode;
    private List<RenamePriceItem> list;

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public List<RenamePriceItem> getList() {
        return list;
    }

    public void setList(List<RenamePriceItem> list) {
        this.list = list;
    }
}
