/*
 * Mutable holder for one weekday's reminder; dayOfWeek has no setter, and AlarmService matches
 * rows to storage keys and calendar days by that name, so it must be one of 周一..周日.
 */
package com.jalvator.express.enity;

/**
 * A reminder setting for one weekday: whether it is active and the time as hour and minute.
 */
public class DaySetting {
    private String dayOfWeek;
    private boolean active;
    /**
     * A 24-hour value that AlarmService sets as HOUR_OF_DAY; no range is checked here.
     */
    private int hour;
    private int minute;

    public DaySetting(String dayOfWeek, boolean active, int hour, int minute) {
        this.dayOfWeek = dayOfWeek;
        this.active = active;
        this.hour = hour;
        this.minute = minute;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * Two-digit hour and minute, e.g. 8 and 5 give "08:05".
     */
    public String getFormattedTime() {
        return String.format("%02d:%02d", hour, minute);
    }
}
