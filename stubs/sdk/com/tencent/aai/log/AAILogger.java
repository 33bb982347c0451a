// Stand-in for the speech SDK's logger: e writes to android.util.Log.
package com.tencent.aai.log;

import android.util.Log;

public final class AAILogger {
    private AAILogger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
