/*
 * Shows a short toast; call it from a thread with a Looper, normally the main thread.
 */
package com.jalvator.express.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context ctx, String desc){
        Toast.makeText(ctx, desc, Toast.LENGTH_SHORT).show();
    }

}
