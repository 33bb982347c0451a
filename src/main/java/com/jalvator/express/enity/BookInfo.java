package com.jalvator.express.enity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Demo Room entity for the "book" table used by BookDao: an id primary key and a name.
 */
@Entity(tableName = "book")
public class BookInfo {
    @PrimaryKey
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
