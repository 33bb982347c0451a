/*
 * Keeps named regular-expression templates for two courier message formats in a static map filled
 * once when the class loads.
 */
package com.jalvator.express.match;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SmsParser {
    private static final Map<String, Pattern> RULES = new HashMap<>();
    static {
        RULES.put("cainiao", Pattern.compile("取件码：(\\S+)，地址：(\\S+)"));
        RULES.put("fengchao", Pattern.compile("丰巢柜(\\S+)，取件码：(\\d+)"));
    }
}
