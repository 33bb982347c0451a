/*
 * Gates an action on the login flag kept in the "config" preferences: when the flag is true the
 * given Runnable runs at once on the caller's thread, otherwise the login screen is started
 * instead and the action is dropped, not queued for after login.
 */
package com.jalvator.express.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvator.express.LoginMainActivity;

public class AuthUtils {

    public static void checkLoginWithAction(Context context, Runnable onLoggedInAction) {
        if (isUserLoggedIn(context)) {
            onLoggedInAction.run();
        } else {
            navigateToLogin(context);
        }
    }

    private static boolean isUserLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing key counts as logged out, so a fresh install always goes to the login screen.
        return sharedPreferences.getBoolean("isLogIn", false);
    }

    private static void navigateToLogin(Context context) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        context.startActivity(intent);
    }
}
