/*
 * Hides the soft keyboard that belongs to the window holding the given view.
 */
package com.jalvator.express.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    public static void hideOneInputMethod(Activity act, View v) {
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view's window token selects the window; flag 0 hides the keyboard whether it was
        // shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
