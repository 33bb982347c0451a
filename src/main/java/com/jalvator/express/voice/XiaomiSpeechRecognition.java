/*
 * Wraps Android's platform SpeechRecognizer for free-form dictation. The recognizer is created
 * once and reused until destroy; each startRecognition checks RECORD_AUDIO permission, installs a
 * fresh listener that passes only the top final result and mapped errors to the callback, starts
 * listening and shows the optional animation, which stopRecognition hides.
 */
package com.jalvator.express.voice;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class XiaomiSpeechRecognition implements SpeechRecognitionStrategy {
    private SpeechRecognizer speechRecognizer;
    private boolean isInitialized = false;
    /**
     * Overwritten on each start; the listener uses the callback passed to that start, not this
     * field.
     */
    private RecognitionCallback callback;
    private ImageView animationView;
    private AnimationDrawable voiceAnimation;

    @Override
    public void initialize(Context context) {
        // Guards against creating a second recognizer; destroy clears the flag so a later start
        // creates a new one.
        if (!isInitialized) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            isInitialized = true;
        }
    }

    @Override
    public void startRecognition(Context context, RecognitionCallback callback) {
        this.callback = callback;

        if (!isInitialized) {
            initialize(context);
        }

        // On denial the error is reported and nothing else happens: no listener, no listening, no
        // animation.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            callback.onError("需要录音权限");
            return;
        }

        // Replaces any earlier listener, so events from here on go only to this start's callback;
        // ready, end and partial events are ignored.
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {

            }

            @Override
            public void onBeginningOfSpeech() { }

            @Override
            public void onRmsChanged(float rmsdB) { }

            @Override
            public void onBufferReceived(byte[] buffer) { }

            @Override
            public void onEndOfSpeech() { }

            @Override
            public void onError(int error) {
                String errorMessage = getErrorDescription(error);
                callback.onError(errorMessage);
            }

            @Override
            public void onResults(Bundle results) {
                // Only the first entry is passed on; a missing or empty list produces no callback
                // at all.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty()) {
                    callback.onResult(matches.get(0));
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) { }

            @Override
            public void onEvent(int eventType, Bundle params) { }
        });

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The animation is shown right after the request, without waiting for onReadyForSpeech.
        speechRecognizer.startListening(intent);

        // 显示动画
        if (animationView != null && voiceAnimation != null) {
            animationView.setVisibility(View.VISIBLE);
            voiceAnimation.start();
        }
    }

    @Override
    public void stopRecognition() {
        if (speechRecognizer != null) {
            // Ends audio capture; results or errors may still arrive through the listener
            // afterwards.
            speechRecognizer.stopListening();
        }

        if (animationView != null && voiceAnimation != null) {
            animationView.setVisibility(View.GONE);
            voiceAnimation.stop();
        }
    }

    @Override
    public void destroy() {
        // The animation is left as it is here; stopRecognition is what hides it.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
            isInitialized = false;
        }
    }

    public void setAnimation(ImageView animationView, AnimationDrawable animation) {
        this.animationView = animationView;
        this.voiceAnimation = animation;
    }

    /**
     * Turns SpeechRecognizer error constants into user-facing Chinese text; any code not listed
     * gets the generic unknown-error text.
     */
    private String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case SpeechRecognizer.ERROR_AUDIO: return "音频错误";
            case SpeechRecognizer.ERROR_CLIENT: return "客户端错误";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: return "权限不足";
            case SpeechRecognizer.ERROR_NETWORK: return "网络错误";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: return "网络超时";
            case SpeechRecognizer.ERROR_NO_MATCH: return "无匹配结果";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: return "识别器忙";
            case SpeechRecognizer.ERROR_SERVER: return "服务端错误";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: return "说话超时";
            default: return "未知错误";
        }
    }
}
