/*
 * Mutable bean with only getters and setters; id starts at 0 and the strings start null, and
 * createTime is kept as given text, so sorting or comparing it is left to callers.
 */
package com.jalvator.express.enity;

/**
 * A photo row: its id, file path, display name and creation time as stored text.
 */
public class PhotoInfo {
    private long id;
    private String filePath;
    private String displayName;
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
