/*
 * Answers whether to remind for a day and hour without consulting either.
 */
package com.jalvator.express.match;

public class ReminderManager {
    // 检查是否需要提醒，目前始终返回true
    public boolean shouldRemind(String day, int hour) {
        return true;
    }
}
