/*
 * Serializable request that carries an area code, an extension string and a urlDecode string, each
 * behind a plain getter and setter with no validation or defaults.
 */
package com.jalvator.express.serverenity;

import java.io.Serializable;

public class CarRecordReq implements Serializable {
    /**
     * Fixed serialization version; changing it breaks reading instances serialized under the old
     * value.
     */
    private static final long serialVersionUID = 1L;
    //区域编号
    private Long plotCode;
    //拓展字段
    private String ext;

    private String urlDecode;

    public Long getPlotCode() {
        return plotCode;
    }

    public void setPlotCode(Long plotCode) {
        this.plotCode = plotCode;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrlDecode() {
        return urlDecode;
    }

    public void setUrlDecode(String urlDecode) {
        this.urlDecode = urlDecode;
    }
}
