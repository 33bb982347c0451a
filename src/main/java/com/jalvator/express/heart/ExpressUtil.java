/*
 * Turns a parcel pickup SMS into three values: the company or pickup-point name, the pickup code
 * and the pickup address. extractCompany first drops texts with no parcel word, and
 * verification-code texts that name no pickup code. It then tries, in order, the user's company
 * rules, the COMPANIES table on the body and then on the sender, and finally the bracketed
 * signature. extractCode needs no context and uses only the two code patterns. extractAddress
 * checks the saved address rules, blanks out signatures and then tries ADDRESS_PATTERNS in order.
 * Every table here is static and final, and the rule sets are read again through
 * SharedPreferencesUtil on each call.
 */
package com.jalvator.express.heart;

import android.content.Context;

import com.jalvator.express.util.SharedPreferencesUtil;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信解析：从取件通知中提取快递公司、取件码和取件地址。
 * Saved correction rules (SharedPreferencesUtil) come before the built-in tables.
 */
public class ExpressUtil {

    /**
     * Shown when no pickup place is found. A fixed label rather than the company, because the
     * correction dialog saves whatever address it shows as an address rule.
     */
    private static final String UNKNOWN_ADDRESS = "未知地址";

    // 取件通知必须含有其中一个词
    private static final Pattern PARCEL_WORDS = Pattern.compile(
            "快递|包裹|快件|取件|取货|提货|驿站|自提|丰巢|派件|派送|签收|运单");
    // 验证码短信：含验证码但没有取件码字样的不是取件通知
    private static final Pattern VERIFY_WORDS = Pattern.compile("验证码|校验码|动态码|动态密码");
    /**
     * If any of these words is present, extractCompany keeps the text even when VERIFY_WORDS also
     * matches.
     */
    private static final Pattern CODE_WORDS = Pattern.compile("取件码|取货码|提货码|取件号|提货号|开箱码");

    /**
     * The name returned, then the words that name it. Couriers come first and pickup points last,
     * so a pickup point is the company only when no courier is named.
     */
    private static final String[][] COMPANIES = {
            {"顺丰", "顺丰"},
            {"中通", "中通"},
            {"圆通", "圆通"},
            {"韵达", "韵达"},
            {"申通", "申通"},
            {"极兔", "极兔", "J&T"},
            {"德邦", "德邦"},
            {"邮政", "邮政", "EMS", "邮局"},
            {"百世", "百世"},
            {"天天", "天天快递"},
            {"优速", "优速"},
            {"跨越", "跨越速运"},
            {"安能", "安能"},
            {"丹鸟", "丹鸟"},
            {"众邮", "众邮"},
            {"京东", "京东"},
            {"菜鸟驿站", "菜鸟"},
            {"妈妈驿站", "妈妈驿站"},
            {"兔喜", "兔喜"},
            {"丰巢", "丰巢"},
            {"近邻宝", "近邻宝"},
            {"速递易", "速递易"},
            {"中邮驿站", "中邮驿站"},
    };
    // 短信签名，如【菜鸟驿站】
    private static final Pattern SIGNATURE = Pattern.compile("[【\\[]([^】\\]]{2,12})[】\\]]");

    // 取件码：关键词后的数字、字母和横杠，如 3-2-1024
    private static final Pattern CODE_AFTER_WORD = Pattern.compile(
            "(?:取件码|取货码|提货码|取件号|提货号|开箱码|凭)(?:为|是)?[：:\\s]*[【\\[（(“\"「『]?"
                    + "([A-Za-z0-9]+(?:-[A-Za-z0-9]+)*)");
    // 没有关键词时的货架号，如 8-3-2021
    private static final Pattern SHELF_CODE = Pattern.compile(
            "(?<![A-Za-z0-9-])(\\d{1,3}-\\d{1,3}-\\d{2,6})(?![A-Za-z0-9-])");

    /**
     * Captures 2 to 40 characters that are not punctuation or space, and lazily, so the place ends
     * at the first spot where PLACE_END can match.
     */
    private static final String PLACE = "([^，,。；;！!？?\\s]{2,40}?)";
    /**
     * A lookahead, so the word or punctuation that ends the place stays outside group 1. A pickup
     * verb ends the place unless 点, 柜, 站 or 处 follows it, which keeps names such as 取件点 whole.
     */
    private static final String PLACE_END = "(?=(?:取件|取货|提货|领取|自提)(?![点柜站处])|[，,。；;！!？?\\s]|$)";
    /**
     * Address patterns in order. The first is the cainiao shape (取件码：x，地址：y), the second the
     * fengchao shape (丰巢柜x，取件码：y).
     */
    private static final Pattern[] ADDRESS_PATTERNS = {
            Pattern.compile("地址[为是]?[：:]?\\s*" + PLACE + PLACE_END),
            Pattern.compile("(丰巢(?:智能)?柜(?!取件|取货|提货|领取|自提)[^，,。；;！!？?\\s]{1,30}?)" + PLACE_END),
            Pattern.compile("(?:已?到达|已?送达至?|已?送到|已?放入|已?存入|已?存放[于在至]?|位于|前往|(?<!收)到|(?<!截)至|(?<=包裹|快件|快递)已?在)"
                    + "(?![了期货件])" + PLACE + PLACE_END),
            Pattern.compile("([\\u4e00-\\u9fa5A-Za-z0-9]{2,20}?(?:驿站|快递超市|服务站|代收点|自提点|快递柜))"),
    };
    // 地址末尾多出的取件动作
    private static final Pattern PLACE_TAIL = Pattern.compile("(?:取件|取货|提货|领取|自提|取)+$");
    // 地址至少含一个汉字或字母，排除日期和时间
    private static final Pattern PLACE_WORD = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z]");

    /**
     * 提取快递公司或驿站名；不是取件通知或没有写出公司名时返回null
     */
    public static String extractCompany(Context context, String body, String sender) {
        if (body == null || !PARCEL_WORDS.matcher(body).find()) {
            return null;
        }
        // Example: a text with 验证码 but no pickup-code word returns null here, while one that has
        // both 验证码 and 取件码 goes on.
        if (VERIFY_WORDS.matcher(body).find() && !CODE_WORDS.matcher(body).find()) {
            return null;
        }
        // 用户纠正过的公司名优先，取最长的一个
        String best = longestRuleIn(SharedPreferencesUtil.getCompanyRules(context), body);
        if (best != null) {
            return best;
        }
        // Checks the body before the sender, so a courier named in the text wins over one named by
        // the sender string.
        String company = knownCompany(body);
        if (company == null && sender != null) {
            company = knownCompany(sender);
        }
        if (company != null) {
            return company;
        }
        // The last fallback returns the first 2 to 12 character text inside 【】 or [], without the
        // brackets, so a courier missing from the table still gets a name.
        Matcher signature = SIGNATURE.matcher(body);
        return signature.find() ? signature.group(1) : null;
    }

    /**
     * 提取取件码；找不到时返回null
     */
    public static String extractCode(String body) {
        if (body == null) {
            return null;
        }
        // Tries a keyword first. In 取件码：3-2-1024 group 1 is 3-2-1024. An optional 为 or 是, a colon
        // or spaces and one opening bracket or quote are skipped, and a code after 凭 counts too.
        Matcher m = CODE_AFTER_WORD.matcher(body);
        if (m.find()) {
            return m.group(1);
        }
        // Used only when no keyword code exists. It takes a bare three-part number such as
        // 8-3-2021 that touches no other letter, digit or dash. A date like 2024-03-01 is skipped
        // because its first part has four digits.
        m = SHELF_CODE.matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /**
     * 提取取件地址；找不到时返回"未知地址"，从不返回null
     */
    public static String extractAddress(Context context, String body) {
        if (body == null) {
            return UNKNOWN_ADDRESS;
        }
        // 用户保存的地址出现在短信中时优先，取最长的一个
        String best = longestRuleIn(SharedPreferencesUtil.getAddressRules(context), body);
        if (best != null) {
            return best;
        }
        // 短信签名是发件人，不是取件地址
        String text = SIGNATURE.matcher(body).replaceAll(" ");
        // Patterns run in array order, and each tries all of its matches before the next pattern
        // starts, so a late match of an earlier pattern beats the first match of a later one.
        for (Pattern pattern : ADDRESS_PATTERNS) {
            Matcher m = pattern.matcher(text);
            while (m.find()) {
                // Trailing pickup verbs are cut off, e.g. 东门驿站取 becomes 东门驿站.
                String place = PLACE_TAIL.matcher(m.group(1)).replaceAll("");
                // Rejects a result shorter than two characters after trimming, or one with no
                // Chinese character or letter, such as a bare time 18:30. The loop then tries the
                // same pattern's next match.
                if (place.length() >= 2 && PLACE_WORD.matcher(place).find()) {
                    return place;
                }
            }
        }
        return UNKNOWN_ADDRESS;
    }

    /**
     * Returns the longest saved rule that occurs in body, so 东门菜鸟驿站 beats 菜鸟驿站 when both are
     * saved. A tie keeps whichever comes first in the set's iteration order. Empty rules are
     * skipped because every string contains them. Returns null when no rule occurs.
     */
    private static String longestRuleIn(Set<String> rules, String body) {
        String best = null;
        for (String rule : rules) {
            if (!rule.isEmpty() && body.contains(rule) && (best == null || rule.length() > best.length())) {
                best = rule;
            }
        }
        return best;
    }

    /**
     * Walks COMPANIES in order and returns entry[0] for the first entry with any alias in text, so
     * J&T gives 极兔 and 菜鸟 gives 菜鸟驿站. When a text names both a courier and a pickup point, the
     * courier comes first in the table and wins.
     */
    private static String knownCompany(String text) {
        for (String[] entry : COMPANIES) {
            for (int i = 1; i < entry.length; i++) {
                if (text.contains(entry[i])) {
                    return entry[0];
                }
            }
        }
        return null;
    }
}
