/*
 * Immutable pair of an id and a label, both set once by the constructor.
 */
package com.jalvator.express.enity;

/**
 * A row of the "me" list: id 1 login, 2 membership, 3 feedback, 4 about, 5 logout, and its label.
 */
public class MeInfo {
    private int id;
    private String name;

    public MeInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
