/*
 * Wraps one static OkHttpClient behind three static calls. asyncPost queues a JSON POST. syncPost
 * and syncGet build a request and share execute, which runs it on the caller's thread and turns a
 * non-2xx status into an IOException. JSON bodies always go out as UTF-8 application/json.
 */
package com.jalvator.express.util;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON POST and plain GET over one shared OkHttpClient, either queued with a callback or blocking.
 */
public class HttpUtils {

    /**
     * The charset in this type makes RequestBody.create encode the JSON string as UTF-8, so
     * Chinese text reaches the server intact.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    // One client for the whole app, so every request shares its connection pool and threads.
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Queues a POST of the JSON body. The callback runs on an OkHttp thread, not the UI thread.
     */
    public static void asyncPost(String url, String json, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        // The callback gets network failures in onFailure and every HTTP status, 4xx and 5xx
        // included, in onResponse. Unlike execute, nothing here treats a non-2xx status as an
        // error, and the callback must close the response itself.
        CLIENT.newCall(request).enqueue(callback);
    }

    /**
     * Blocks the calling thread. Returns the body; a network error or a non-2xx code throws.
     */
    public static String syncPost(String url, String json) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        return execute(request);
    }

    /**
     * Blocks the calling thread. Returns the body; a network error or a non-2xx code throws.
     */
    public static String syncGet(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return execute(request);
    }

    private static String execute(Request request) throws IOException {
        // try-with-resources closes the response and returns its connection to the pool, even when
        // the status check throws.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            ResponseBody body = response.body();
            // string() reads the whole body into memory. A missing body gives an empty string,
            // never null.
            return body != null ? body.string() : "";
        }
    }
}
