/*
 * A reply type that adds a list of Admin to the success flag and message from BaseResponse.
 */
package com.jalvator.express.serverenity;

import java.util.List;

/**
 * One page of Admin records; the list stays null, not empty, until setAdminList is called.
 */
public class GetAdminRes extends BaseResponse {
    private List<Admin> adminList;

    public List<Admin> getAdminList() {
        return adminList;
    }

    public void setAdminList(List<Admin> adminList) {
        this.adminList = adminList;
    }
}
