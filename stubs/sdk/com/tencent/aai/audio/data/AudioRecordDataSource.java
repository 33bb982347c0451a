// Stand-in for the speech SDK's microphone source: holds its settings and records nothing.
package com.tencent.aai.audio.data;

import android.content.Context;

public class AudioRecordDataSource {
    private final boolean flag;
    private final Context context;
    private boolean aec;

    public AudioRecordDataSource(boolean flag, Context context) {
        this.flag = flag;
        this.context = context;
    }

    public void enableAEC(boolean enable) {
        this.aec = enable;
    }
}
