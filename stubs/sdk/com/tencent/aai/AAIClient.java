// Stand-in for the speech SDK's real-time recognition client, written from how
// TencentSpeechRecognition calls it. There is no recognition service behind it: every start is
// answered with onStartRecord and then onFailure (posted to the main thread), which the app turns
// into onReady and onError.
package com.tencent.aai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

public class AAIClient {
    public static final String NO_SERVICE = "no recognition service: speech SDK stand-in";

    private final Context context;
    private final int appId;
    private final int projectId;
    private final String secretId;
    private final String secretKey;
    private final String token;
    private volatile boolean running;
    private volatile boolean released;

    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey,
                     String token) throws ClientException {
        if (secretId == null || secretId.isEmpty()) {
            throw new ClientException("secretId is empty");
        }
        if (token == null || token.isEmpty()) {
            throw new ClientException("token is empty");
        }
        this.context = context;
        this.appId = appId;
        this.projectId = projectId;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }

    public void startAudioRecognize(final AudioRecognizeRequest request,
                                    final AudioRecognizeResultListener resultListener,
                                    final AudioRecognizeStateListener stateListener,
                                    AudioRecognizeConfiguration configuration) {
        if (released) {
            return;
        }
        // configuration is ignored, so its silence time-out never ends a session as it does in the
        // SDK.
        running = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            running = false;
            if (!released && stateListener != null) {
                stateListener.onStartRecord(request);
            }
            if (!released && resultListener != null) {
                resultListener.onFailure(request, new ClientException(NO_SERVICE), null, NO_SERVICE);
            }
        });
    }

    /**
     * Stops nothing, since nothing records: a start already posted still answers onStartRecord and
     * onFailure, whereas the SDK ends the recording here.
     */
    public void stopAudioRecognize() {
        running = false;
    }

    public void cancelAudioRecognize() {
        running = false;
    }

    public void release() {
        running = false;
        released = true;
    }
}
