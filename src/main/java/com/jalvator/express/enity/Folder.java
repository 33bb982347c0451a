/*
 * Immutable folder record; the two-argument constructor delegates with delFlag 0, so a new folder
 * starts as not deleted.
 */
package com.jalvator.express.enity;

/**
 * A photo folder row: id, name and del_flag (0 kept, 1 deleted); "默认文件夹" is the default.
 */
public class Folder {
    private long id;
    private String name;
    private long delFlag;

    public Folder(long id, String name) {
        this(id, name, 0);
    }

    public Folder(long id, String name, long delFlag) {
        this.id = id;
        this.name = name;
        this.delFlag = delFlag;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getDelFlag() {
        return delFlag;
    }
}
