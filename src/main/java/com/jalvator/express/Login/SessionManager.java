package com.jalvator.express.Login;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * The login flag is stored as a boolean under a fixed key in the given preferences.
 */
public class SessionManager {
    private static String LOGIN_FLAG = "isLogIn";
    // Set the login status of the session
    public static void setLogin(SharedPreferences sp, boolean isLogin){
        Log.i("setLogin","LoginSave");
        // commit() writes synchronously on the calling thread; false marks the user as logged out.
        sp.edit().putBoolean(LOGIN_FLAG, isLogin).commit(); // save or delete
    }

    // Whether the user is logged in
    public static boolean isLogIn(SharedPreferences sp){
        // Defaults to false, so a fresh install or cleared preferences counts as logged out.
        return sp.getBoolean(LOGIN_FLAG, false);  // if it is not set, return false
    }

}
