/*
 * Response adding a single CarUserVo to BaseResponse; it is null until set.
 */
package com.jalvator.express.serverenity;

public class GetCarUserRes extends  BaseResponse{
    private CarUserVo carUserVo;

    public CarUserVo getCarUserVo() {
        return carUserVo;
    }

    public void setCarUserVo(CarUserVo carUserVo) {
        this.carUserVo = carUserVo;
    }
}
