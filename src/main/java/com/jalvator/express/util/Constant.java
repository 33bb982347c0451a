/*
 * Holds app-wide settings as public static strings that any code can read or reassign, since none
 * of them is final.
 */
package com.jalvator.express.util;

public class Constant {

    public static String root = "root";

    public static String secretKey = "YOUR_SECRET_KEY";

    public static String policy = "https://service.example/vip/privacy.html";

    public static String agreement = "https://service.example/vip/terms.html";

    public static String appId = "YOUR_WECHAT_APP_ID";
}
