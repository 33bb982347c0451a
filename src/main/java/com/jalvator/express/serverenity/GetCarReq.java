/*
 * A paged car query with a plot code, page number and page size, each boxed so it can stay null.
 */
package com.jalvator.express.serverenity;

/**
 * Asks for one page of registered cars under a plot code; pages are numbered from 1.
 */
public class GetCarReq {
    private Long plotCode;
    /**
     * Nothing here keeps pageNum at 1 or more, or pageSize above 0.
     */
    private Integer pageNum;
    private Integer pageSize;

    public Long getPlotCode() {
        return plotCode;
    }

    public void setPlotCode(Long plotCode) {
        this.plotCode = plotCode;
    }

    public Integer getPageNum() {
        return pageNum;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
