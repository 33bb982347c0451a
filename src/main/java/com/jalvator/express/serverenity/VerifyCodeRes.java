/*
 * A registration reply that adds a plot code and a user id to the BaseResponse flag and message.
 */
package com.jalvator.express.serverenity;

/**
 * Reply to registration; plotCode and userId are primitives, so a reply without them reads as 0.
 */
public class VerifyCodeRes extends BaseResponse {
    /**
     * A long plot code, the same width as the Long plotCode that the request beans take.
     */
    private long plotCode;
    private long userId;

    public long getPlotCode() {
        return plotCode;
    }

    public void setPlotCode(long plotCode) {
        this.plotCode = plotCode;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
