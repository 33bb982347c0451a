/*
 * Holds string constants whose values equal their own names.
 */
package com.jalvator.express.util;

public class SharedConst {

    public static String userId = "userId";

    public static String loginPhone = "loginPhone";

    public static String plotCode = "plotCode";
}
