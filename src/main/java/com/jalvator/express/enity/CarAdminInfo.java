/*
 * Immutable value: all three fields are set once by the constructor and have no setters, so a
 * changed admin needs a new instance.
 */
package com.jalvator.express.enity;

/**
 * An admin list row holding the admin's id and the masked name and phone.
 */
public class CarAdminInfo {
    private int id;
    private String name;
    private String phone;

    public CarAdminInfo(int id, String name, String phone) {
        this.id = id;
        this.name = name;
        this.phone = phone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
