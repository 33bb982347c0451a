/*
 * Response adding a list of CarUserVo to BaseResponse; the list is null until set.
 */
package com.jalvator.express.serverenity;

import java.util.List;

public class GetCarRes extends BaseResponse {
    private List<CarUserVo>  list;

    public List<CarUserVo> getList() {
        return list;
    }

    public void setList(List<CarUserVo> list) {
        this.list = list;
    }
}
