/*
 * Sends a price-plan request for a business code and reports the outcome through PriceCallback.
 * The request object is serialized with a shared Gson instance and posted to URL.GET_PRICE_LIST
 * through HttpUtils.asyncPost. The OkHttp callback turns a network error, a non-2xx status, a null
 * parse result or an exception while reading into onFailure with a message, and passes a parsed
 * body to onSuccess.
 */
package com.jalvator.express;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvator.express.serverenity.RenamePriceReq;
import com.jalvator.express.serverenity.RenamePriceRes;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.URL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PriceApi {
    private static final String TAG = "PriceApi";
    /**
     * Gson instances are thread-safe, so one static instance serves every request and response.
     */
    private static Gson gson = new Gson();

    public static void init(Context context) {
    }

    /**
     * 获取价格方案
     * @param bizCode 业务码
     * @param callback 回调接口
     */
    public static void getPricePlans(String bizCode, final PriceCallback callback) {
        RenamePriceReq req = new RenamePriceReq();
        req.setBizCode(bizCode);
        String json = gson.toJson(req);
        HttpUtils.asyncPost(URL.GET_PRICE_LIST, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "网络请求失败", e);
                callback.onFailure("网络请求失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The status code is still readable after close, so the error message can
                    // include it.
                    if (!response.isSuccessful()) {
                        response.close();
                        String errorMsg = "priceApi服务器错误: " + response.code();
                        Log.e(TAG, errorMsg);
                        callback.onFailure(errorMsg);
                        return;
                    }
                    // The body can be read only once, so it is kept in a string before parsing.
                    String responseBody = response.body().string();
                    RenamePriceRes result = gson.fromJson(responseBody, RenamePriceRes.class);
                    // Gson returns null for an empty body, which is reported as a parse failure
                    // instead of reaching onSuccess.
                    if (result == null) {
                        String errorMsg = "数据解析失败";
                        Log.e(TAG, errorMsg);
                        callback.onFailure(errorMsg);
                        return;
                    }
                    callback.onSuccess(result);
                } catch (Exception e) {
                    String errorMsg = "数据处理异常: " + e.getMessage();
                    Log.e(TAG, errorMsg, e);
                    callback.onFailure(errorMsg);
                }
            }
        });
    }

    public interface PriceCallback {
        void onSuccess(RenamePriceRes result);
        void onFailure(String error);
    }
}
