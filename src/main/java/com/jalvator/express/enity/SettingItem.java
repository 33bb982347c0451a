/*
 * Immutable row model: type and title are fixed at construction, and SettingsAdapter hands the
 * type to its click listener.
 */
package com.jalvator.express.enity;

/**
 * One row of the settings list: the action it stands for and the title shown.
 */
public class SettingItem {

    /**
     * The constants carry no codes; callers compare them directly.
     */
    public enum ItemType {
        LOGIN, MEMBERSHIP, FEEDBACK, ABOUT, SETTING
    }

    private ItemType type;
    private String title;

    public SettingItem(ItemType type, String title) {
        this.type = type;
        this.title = title;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
