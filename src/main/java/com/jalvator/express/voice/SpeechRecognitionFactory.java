/*
 * Picks the recognition backend per device: XiaomiSpeechRecognition when
 * DeviceUtils.isXiaomiDevice() is true, otherwise TencentSpeechRecognition, with a new instance on
 * each call.
 */
package com.jalvator.express.voice;

import android.content.Context;

import com.jalvator.express.util.DeviceUtils;

public class SpeechRecognitionFactory {

    public static SpeechRecognitionStrategy create(Context context) {
        if (DeviceUtils.isXiaomiDevice()) {
            return new XiaomiSpeechRecognition();
        } else {
            return new TencentSpeechRecognition();
        }
    }
}
