/*
 * Runs Tencent AAI speech recognition using temporary credentials fetched from URL.STS and cached
 * as JSON in SharedPreferences. initialize must run first, since the cache and client construction
 * read the context it stores. startRecognition goes through ensureInitialized, which reuses the
 * client while the cached key has over 300 seconds left, or else fetches a token on a worker
 * thread and builds a client on the main thread. Recognition then starts on another thread; the
 * SDK listeners forward text and errors to the RecognitionCallback and maintain isRecording and an
 * optional animation, which stopRecognition and destroy also use.
 */
package com.jalvator.express.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalvator.express.serverenity.FederationToken;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.OutPutUtil;
import com.jalvator.express.util.StringUtils;
import com.jalvator.express.util.URL;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.concurrent.atomic.AtomicBoolean;

public class TencentSpeechRecognition implements SpeechRecognitionStrategy {
    private static final String TAG = "TencentSpeechRecognition";
    private static final String PREFS_NAME = "TencentSpeechPrefs";
    private static final String KEY_TOKEN = "federation_token";
    private static final String KEY_EXPIRED_TIME = "expired_time";
    private static final long TOKEN_VALID_DURATION = 25 * 60 * 1000;
    private static final long FIVE_MINUTES_MS = 5 * 60 * 1000;

    private Context appContext;
    private AAIClient aaiClient;
    /**
     * Bound to the main looper; client construction and asynchronous init results are delivered
     * through it, and destroy clears its queue.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true in onStartRecord and false on stop, success or failure; stopRecognition only
     * contacts the client while it is true. It is written from SDK listener callbacks and read by
     * stopRecognition, hence the atomic type.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);

    /**
     * These three options are read each time startRecognition builds its data source and
     * configuration, so changes through the setters apply from the next start.
     */
    private boolean isCompress = true;
    private boolean isOpenSilentCheck = false;
    private boolean enableAEC = false;
    /**
     * True once a client has been built and false again after destroy; the fast path in
     * ensureInitialized also needs a cached token with time left.
     */
    private boolean isInitialized = false;
    /**
     * Holds at most one caller that arrived while an asynchronous init was running; a later caller
     * replaces an earlier one, and it is notified and cleared when that init finishes.
     */
    private InitCallback pendingCallback;
    /**
     * Parsed with Integer.valueOf when a client is built; a non-numeric value throws there and is
     * caught as an init failure.
     */
    String   appId = "0000000000";
    private long lastInitTime = 0;
    /**
     * Set before the worker thread starts and cleared on either outcome, so calls made meanwhile
     * wait in pendingCallback instead of starting a second fetch.
     */
    private boolean isInitializing = false;
    private ImageView animationView;
    private AnimationDrawable voiceAnimation;

    /**
     * Runs callback once a client exists and its key has more than 300 seconds left; otherwise
     * builds a client in the background. Success and failure arrive on the main thread.
     */
    public void ensureInitialized(final InitCallback callback) {
        FederationToken cachedToken = loadCachedToken();
        long currentTime = System.currentTimeMillis() / 1000;

        // Expiry and now are both in seconds. Example: expiry 1,000,400 at now 1,000,000 leaves
        // 400 > 300 and reuses the client; at now 1,000,100 it leaves exactly 300, which fails the
        // test and rebuilds.
        if (isInitialized && cachedToken != null && (cachedToken.getExpiredTime() - currentTime) > 300) {
            callback.onInitSuccess();
            return;
        }

        if (isInitializing) {
            // 保存回调，等待初始化完成
            pendingCallback = callback;
            return;
        }

        isInitializing = true;
        // The wrapper updates the flags before notifying, so a callback that calls
        // ensureInitialized again sees the finished state.
        initAAIClient(new InitCallback() {
            @Override
            public void onInitSuccess() {
                lastInitTime = System.currentTimeMillis();
                isInitialized = true;
                isInitializing = false;
                // 调用原始回调
                callback.onInitSuccess();
                // 同时存在待处理回调，也调用它
                if (pendingCallback != null) {
                    pendingCallback.onInitSuccess();
                    pendingCallback = null;
                }
            }
            @Override
            public void onInitFailure(String errorMsg) {
                // Failure clears only the in-flight flag; isInitialized keeps its previous value.
                isInitializing = false;
                // 调用原始回调
                callback.onInitFailure(errorMsg);
                // 同时存在待处理回调，也调用它
                if (pendingCallback != null) {
                    pendingCallback.onInitFailure(errorMsg);
                    pendingCallback = null;
                }
            }
        });
    }

    /**
     * 异步初始化AAI客户端
     */
    private void initAAIClient(InitCallback callback) {
        // The token is fetched on a worker thread because getFederationToken may call
        // HttpUtils.syncGet.
        new Thread(() -> {
            try {
                FederationToken token = getFederationToken(appContext);

                // 在主线程中创建AAIClient
                mainHandler.post(() -> {
                    // Both outcomes of construction are reported on the main thread; if destroy
                    // clears the handler queue before this task runs, neither callback is called.
                    try {
                        int tempAppId = 0;
                        if (!TextUtils.isEmpty(appId)) {
                            tempAppId = Integer.valueOf(appId);
                        }
                        // A client built with the previous key is released before it is replaced.
                        if (aaiClient != null) {
                            aaiClient.release();
                        }
                        aaiClient = new AAIClient(appContext, tempAppId, 0,
                                token.getTmpSecretId(),
                                token.getTmpSecretKey(),
                                token.getToken());
                        callback.onInitSuccess();
                    } catch (Exception e) {
                        callback.onInitFailure(e.getMessage());
                    }
                });
            } catch (Exception e) {
                // Token failures, including the RuntimeException from getFederationToken, also
                // reach the callback on the main thread.
                mainHandler.post(() -> callback.onInitFailure(e.getMessage()));
            }
        }).start();
    }

    /**
     * 需要重新初始化检查
     */
    public boolean isInitializing() {
        return isInitializing;
    }

    @Override
    public void initialize(Context context) {
        // Keeps the application context so a passed Activity is not held; until this runs,
        // loadCachedToken returns null and saveTokenToCache does nothing.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Order of preference: a cached key with more than 300 seconds left, then a freshly fetched
     * one, which is saved, then the cached key however close to expiry, else an exception.
     */
    private FederationToken getFederationToken(Context context) {
        FederationToken cachedToken = loadCachedToken();
        long currentTime = System.currentTimeMillis() / 1000;

        if (cachedToken != null && (cachedToken.getExpiredTime() - currentTime) > 300) {
            Log.d(TAG, "使用缓存的临时密钥");
            return cachedToken;
        }

        Log.d(TAG, "请求新的临时密钥");
        FederationToken newToken = fetchTokenFromServer(context);

        // A null token here means the server gave nothing usable; if the fetch threw instead, the
        // exception skips the cached fallback below and reaches the caller.
        if (newToken.getToken() != null) {
            saveTokenToCache(newToken);
            return newToken;
        }

        if (cachedToken != null) {
            Log.w(TAG, "使用过期的缓存密钥");
            return cachedToken;
        }

        throw new RuntimeException("无法获取临时密钥");
    }

    /**
     * Blocking GET of URL.STS parsed as JSON; an empty body returns a newly constructed token, and
     * any exception is written to the log file and rethrown wrapped.
     */
    private FederationToken fetchTokenFromServer(Context context) {
        FederationToken federationToken = new FederationToken();
        try {
            String s = HttpUtils.syncGet(URL.STS);
            if (!StringUtils.isEmpty(s)) {
                federationToken = JsonUtil.fromJson(s, FederationToken.class);
            }
        } catch (Exception e) {
            OutPutUtil.writeLogToFile(context, "获取临时密钥错误" + e);
            throw new RuntimeException("获取临时密钥失败", e);
        }
        return federationToken;
    }

    private void saveTokenToCache(FederationToken token) {
        if (token != null && appContext != null) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The JSON holds the whole token; the separate expiry entry is written, but
            // loadCachedToken reads only the JSON.
            prefs.edit()
                    .putString(KEY_TOKEN, JsonUtil.toJson(token))
                    .putLong(KEY_EXPIRED_TIME, token.getExpiredTime())
                    .apply();
        }
    }

    private FederationToken loadCachedToken() {
        if (appContext == null) return null;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Parses the stored JSON on every call; null when initialize has not run or nothing has
        // been saved.
        String cachedToken = prefs.getString(KEY_TOKEN, null);
        if (cachedToken != null) {
            return JsonUtil.fromJson(cachedToken, FederationToken.class);
        }
        return null;
    }

    /**
     * Synchronous variant: the token fetch and client build run on the caller's thread. It leaves
     * isInitializing and pendingCallback alone, and on failure logs, drops the client and keeps
     * isInitialized unchanged.
     */
    public void initAAIClient() {
        try {
            FederationToken token = getFederationToken(appContext);
            int tempAppId = 0;
            if (!TextUtils.isEmpty(appId)) {
                tempAppId = Integer.valueOf(appId);
            }
            // The old client is released first; if construction then fails, the catch leaves the
            // field null.
            if (aaiClient != null) {
                aaiClient.release();
            }
            aaiClient = new AAIClient(appContext, tempAppId, 0,
                    token.getTmpSecretId(),
                    token.getTmpSecretKey(),
                    token.getToken());
            isInitialized = true;
        } catch (Exception e) {
            OutPutUtil.writeLogToFile(appContext, "初始化AAIClient失败:" + e.getMessage());
            Log.e(TAG, "初始化AAIClient失败", e);
            aaiClient = null;
        }
    }

    @Override
    public void startRecognition(final Context context, final RecognitionCallback callback) {
        // Every start passes through ensureInitialized; its success branch runs on the main thread
        // after an asynchronous init, or directly on the caller's thread on the fast path.
        ensureInitialized(new InitCallback() {
            @Override
            public void onInitSuccess() {
                try {

                    // 创建数据源
                    AudioRecordDataSource dataSource = new AudioRecordDataSource(false, context);
                    dataSource.enableAEC(enableAEC);

                    // 创建识别请求
                    AudioRecognizeRequest request = new AudioRecognizeRequest.Builder()
                            .pcmAudioDataSource(dataSource)
                            .setEngineModelType("16k_zh")
                            .setFilterDirty(0)
                            .setFilterModal(0)
                            .setFilterPunc(1)
                            .setConvert_num_mode(1)
                            .setNeedvad(1)
                            .build();

                    // 简化回调
                    AudioRecognizeResultListener listener = new AudioRecognizeResultListener() {
                        // Slice and segment texts both go to onResult, so the caller gets partial
                        // and segment text through one method and cannot tell them apart; a null
                        // text is skipped.
                        @Override
                        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seqId) {
                            if (callback != null && result.getText() != null) {
                                callback.onResult(result.getText());
                            }
                        }

                        @Override
                        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seqId) {
                            if (callback != null && result.getText() != null) {
                                callback.onResult(result.getText());
                            }
                        }

                        @Override
                        public void onSuccess(AudioRecognizeRequest request, String result) {
                            // isRecording is cleared before the caller hears of the end, so a stop
                            // issued from onEnd does not contact the client.
                            isRecording.set(false);
                            if (callback != null) {
                                callback.onResult(result);
                                callback.onEnd();
                            }

                        }

                        @Override
                        public void onFailure(AudioRecognizeRequest request, ClientException clientException,
                                              ServerException serverException, String result) {
                            isRecording.set(false);
                            if (callback != null) {
                                String msg = clientException != null ? clientException.getMessage() :
                                        serverException != null ? serverException.getMessage() : "未知错误";

                                OutPutUtil.writeLogToFile(appContext, "失败了"+ serverException+clientException+result);
                                callback.onError(msg);
                            }

                        }
                    };

                    AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {
                        @Override
                        public void onStartRecord(AudioRecognizeRequest request) {
                            // Recording is marked only once the SDK reports it; a stop issued
                            // before this point just hides the animation.
                            isRecording.set(true);
                            if (callback != null) {
                                callback.onReady();
                            }
                            startAnimation();
                        }

                        @Override
                        public void onStopRecord(AudioRecognizeRequest request) {
                            OutPutUtil.writeLogToFile(context, "怎么听了");
                            isRecording.set(false);
                            stopAnimation();
                        }

                        @Override
                        public void onVoiceDb(float db) {

                        }

                        @Override
                        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
                            OutPutUtil.writeLogToFile(context, "音量回调"+volume);

                        }

                        @Override
                        public void onNextAudioData(short[] audiodatas, int readBufferLength) {

                        }

                        // Reported as an error without clearing isRecording or stopping the
                        // animation here.
                        @Override
                        public void onSilentDetectTimeOut() {
                            OutPutUtil.writeLogToFile(context, "静音检测超时");
                            if (callback != null) {
                                callback.onError("静音检测超时");
                            }
                        }
                    };

                    // 创建配置
                    AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder()
                            .setSilentDetectTimeOut(isOpenSilentCheck)
                            .setSilentDetectTimeOutAutoStop(true)
                            .audioFlowSilenceTimeOut(5000)
                            .minVolumeCallbackTime(80)
                            .isCompress(isCompress)
                            .build();

                    // 启动识别
                    new Thread(() -> {
                        // Reading the field once into a local means a destroy that nulls it cannot
                        // break the calls below; cancelling first lets a repeated start replace
                        // the earlier one. If the client is null, no callback is made.
                        AAIClient client = aaiClient;
                        if (client != null) {
                            client.cancelAudioRecognize();
                            client.startAudioRecognize(request, listener, stateListener, configuration);
                        }
                    }).start();

                } catch (Exception e) {
                    // Exceptions while building the data source, request or listeners land here;
                    // those thrown inside the recognition thread do not.
                    OutPutUtil.writeLogToFile(context, "识别错误了啊"+e);
                    isRecording.set(false);
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                    AAILogger.e(TAG, "startRecognition error: " + e.getMessage());
                }
            }

            @Override
            public void onInitFailure(String errorMsg) {
                callback.onError("初始化失败: " + errorMsg);
            }
        });
    }

    @Override
    public void stopRecognition() {
        // The stop request is sent only while recording and on a background thread; the animation
        // is hidden in every case.
        if (aaiClient != null && isRecording.get()) {
            new Thread(() -> {
                // A destroy that follows may have released the client and set the field to null.
                AAIClient client = aaiClient;
                if (client != null) {
                    client.stopAudioRecognize();
                }
            }).start();
        }
        stopAnimation();
    }

    @Override
    public void destroy() {
        // Releasing clears isInitialized so the next start rebuilds the client; the cached token
        // in SharedPreferences is kept.
        if (aaiClient != null) {
            aaiClient.release();
            this.isInitialized = false;
            aaiClient = null;
        }
        stopAnimation();
        // Drops any client build or init failure still queued on mainHandler; animation posts go
        // through the view and are not affected.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void startAnimation() {
        if (animationView != null && voiceAnimation != null) {
            animationView.post(() -> {
                animationView.setVisibility(View.VISIBLE);
                voiceAnimation.start();
            });
        }
    }

    private void stopAnimation() {
        if (animationView != null && voiceAnimation != null) {
            animationView.post(() -> {
                animationView.setVisibility(View.GONE);
                voiceAnimation.stop();
            });
        }
    }

    public void setAnimation(ImageView animationView, AnimationDrawable animation) {
        this.animationView = animationView;
        this.voiceAnimation = animation;
    }

    private String removePunctuationAndSpaces(String text) {
        if (TextUtils.isEmpty(text)) return text;
        // Removes Unicode punctuation, ASCII punctuation and whitespace, so "a, b!" becomes "ab";
        // null or empty input is returned as is.
        return text.replaceAll("[\\pP\\p{Punct}\\s]", "");
    }

    public void setCompress(boolean compress) {
        isCompress = compress;
    }

    public void setSilentCheck(boolean check) {
        isOpenSilentCheck = check;
    }

    public void setEnableAEC(boolean enable) {
        enableAEC = enable;
    }

    // 初始化回调接口
    public interface InitCallback {
        /**
         * Called on the main thread after an asynchronous init, or synchronously on the caller's
         * thread when ensureInitialized takes its fast path.
         */
        void onInitSuccess();

        void onInitFailure(String errorMessage);
    }
}
