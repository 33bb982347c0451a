/*
 * Stores UI and rule settings in three preference files: the last view in "AppPrefs", address
 * rules in "address_rule_list" and company rule names in "company_rule_list". Each rule kind is
 * one string set under one key, edited by copy, change and write back, with matching get, contains
 * and remove methods. Because sets keep no order and no duplicates, each rule is stored at most
 * once and callers get no stable ordering.
 */
package com.jalvator.express.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "AppPrefs";
    private static final String KEY_LAST_VIEW = "last_view";

    private static final String ADDRESS_RULE_LIST = "address_rule_list";
    private static final String ADDRESS_RULE_SET_KEY = "address_rule_key";

    private static final String COMPANY_RULE_LIST = "company_rule_list";
    private static final String COMPANY_RULE_SET_KEY = "company_rule_key";

    // 保存最后访问的视图
    public static void saveLastView(Context context, String viewType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Any string is stored, including null, which removes the key so the next read returns the
        // default.
        sharedPreferences.edit().putString(KEY_LAST_VIEW, viewType).apply();
    }

    // 获取最后访问的视图，默认为 "grouped"
    public static String getLastView(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_LAST_VIEW, "grouped");  // 默认设置为 "grouped"
    }

    public static void saveAddressRule(Context context, String newAddress) {
        // 检查 newAddress 是否为空
        if (newAddress == null || newAddress.isEmpty()) {
            return;
        }

        // 获取 SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDRESS_RULE_LIST, Context.MODE_PRIVATE);

        // 获取当前存储的地址集合
        Set<String> addressSet = sharedPreferences.getStringSet(ADDRESS_RULE_SET_KEY, new HashSet<>());

        // 创建一个新的集合来添加新地址
        Set<String> updatedSet = new HashSet<>(addressSet);

        // 添加新地址
        updatedSet.add(newAddress);

        // 保存回 SharedPreferences
        sharedPreferences.edit().putStringSet(ADDRESS_RULE_SET_KEY, updatedSet).apply();
    }

    /**
     * Returns the stored set itself, not a copy, so callers must not modify it and should copy it
     * first if they need to.
     */
    public static Set<String> getAddressRules(Context context) {
        // 获取 SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDRESS_RULE_LIST, Context.MODE_PRIVATE);

        // 获取存储的地址集合，若无集合则返回空集合
        return sharedPreferences.getStringSet(ADDRESS_RULE_SET_KEY, new HashSet<>());
    }

    // 使用 contains 方法检查是否存在某个地址
    public static boolean containsAddressRule(Context context, String address) {
        Set<String> addressSet = getAddressRules(context);
        // Matching is exact and case-sensitive, so "A Road" and "a road" are different rules.
        return addressSet.contains(address);
    }

    // 删除指定的地址规则
    public static void removeAddressRule(Context context, String addressToRemove) {
        // 获取 SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(ADDRESS_RULE_LIST, Context.MODE_PRIVATE);

        // 获取当前存储的地址集合
        Set<String> addressSet = sharedPreferences.getStringSet(ADDRESS_RULE_SET_KEY, new HashSet<>());

        // 如果集合中包含要删除的地址，进行删除
        if (addressSet.contains(addressToRemove)) {
            // 创建新的集合并移除地址
            Set<String> updatedSet = new HashSet<>(addressSet);
            // A null or absent address fails the contains check above, so nothing is written.
            updatedSet.remove(addressToRemove);

            // 更新集合到 SharedPreferences
            sharedPreferences.edit().putStringSet(ADDRESS_RULE_SET_KEY, updatedSet).apply();
        }
    }

    /**
     * Follows the same copy, change and write-back steps as saveAddressRule but uses the company
     * file and key.
     */
    public static void saveCompanyRule(Context context, String newCompanyName) {
        // 检查 newCompanyName 是否为空
        if (newCompanyName == null || newCompanyName.isEmpty()) {
            return;
        }

        // 获取 SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMPANY_RULE_LIST, Context.MODE_PRIVATE);

        // 获取当前存储的公司名称集合
        Set<String> companySet = sharedPreferences.getStringSet(COMPANY_RULE_SET_KEY, new HashSet<>());

        // 创建一个新的集合来添加新公司名称
        Set<String> updatedSet = new HashSet<>(companySet);

        // 添加新公司名称
        updatedSet.add(newCompanyName);

        // 保存回 SharedPreferences
        sharedPreferences.edit().putStringSet(COMPANY_RULE_SET_KEY, updatedSet).apply();
    }

    /**
     * Like getAddressRules, this returns the stored set itself, which callers must not modify.
     */
    public static Set<String> getCompanyRules(Context context) {
        // 获取 SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMPANY_RULE_LIST, Context.MODE_PRIVATE);

        // 获取存储的公司名称集合，若无集合则返回空集合
        return sharedPreferences.getStringSet(COMPANY_RULE_SET_KEY, new HashSet<>());
    }

    // 使用 contains 方法检查是否存在某个公司名称
    public static boolean containsCompanyRule(Context context, String companyName) {
        Set<String> companySet = getCompanyRules(context);
        // Matching is exact and case-sensitive.
        return companySet.contains(companyName);
    }

    // 删除指定的公司名称
    public static void removeCompanyRule(Context context, String companyToRemove) {
        // 获取 SharedPreferences
        SharedPreferences sharedPreferences = context.getSharedPreferences(COMPANY_RULE_LIST, Context.MODE_PRIVATE);

        // 获取当前存储的公司名称集合
        Set<String> companySet = sharedPreferences.getStringSet(COMPANY_RULE_SET_KEY, new HashSet<>());

        // 如果集合中包含要删除的公司名称，进行删除
        if (companySet.contains(companyToRemove)) {
            // 创建新的集合并移除公司名称
            Set<String> updatedSet = new HashSet<>(companySet);
            // Only runs when the name is present, so removing an unknown name writes nothing.
            updatedSet.remove(companyToRemove);

            // 更新集合到 SharedPreferences
            sharedPreferences.edit().putStringSet(COMPANY_RULE_SET_KEY, updatedSet).apply();
        }
    }
}
