/*
 * Holds a date label, the caller's parcel list by reference and two view flags; only the flags
 * change after construction.
 */
package com.jalvator.express.enity;

import java.util.List;

/**
 * One day's parcels ("yyyy-MM-dd"); a group starts expanded and not yet toggled by the user.
 */
public class DateGroup {
    private String date;
    private List<ExpressItem> expressItems;
    // Starts expanded: DateGroupAdapter collapses fully received groups itself on bind.
    private boolean expanded = true;
    /**
     * Changes only through setExpandedByUser; starting false lets code tell the default state from
     * one the user chose.
     */
    private boolean expandedByUser = false;

    public DateGroup(String date, List<ExpressItem> expressItems) {
        this.date = date;
        this.expressItems = expressItems;
    }

    public String getDate() {
        return date;
    }

    public List<ExpressItem> getExpressItems() {
        return expressItems;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpandedByUser() {
        return expandedByUser;
    }

    public void setExpandedByUser(boolean expandedByUser) {
        this.expandedByUser = expandedByUser;
    }
}
