package com.jalvator.express;

import android.content.SharedPreferences;

import com.jalvator.express.util.SharedConst;
import com.jalvator.express.util.StringUtils;

public class PlotCodeManager {

    /**
     * 获取小区码
     *
     * @param prefs SharedPreferences 实例
     * @return 小区码
     */
    public static String getCode(SharedPreferences prefs) {
        // A missing or empty stored code falls back to "1000".
        String code = prefs.getString(SharedConst.plotCode,"");
        if (StringUtils.isEmpty(code)){
           return "1000";
        }
        return code;
    }

    /**
     * 获取Long类型小区码
     *
     * @param prefs SharedPreferences 实例
     * @return 小区码
     */
    public static long getLongCode(SharedPreferences prefs) {
        // A stored code that is not a decimal number makes Long.valueOf throw
        // NumberFormatException.
        return Long.valueOf(getCode(prefs));
    }
}
