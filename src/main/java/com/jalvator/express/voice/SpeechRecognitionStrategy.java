/*
 * Contract the recognition backends implement: initialize, start with a RecognitionCallback that
 * may get ready, result, error and end events, stop, and destroy to release the engine.
 */
package com.jalvator.express.voice;

import android.content.Context;

public interface SpeechRecognitionStrategy {
    void initialize(Context context);
    void startRecognition(Context context, RecognitionCallback callback);

    /**
     * 停止识别
     */
    void stopRecognition();

    void destroy();

    interface RecognitionCallback {
        void onReady();
        void onResult(String result);
        void onError(String error);
        void onEnd();
    }
}
