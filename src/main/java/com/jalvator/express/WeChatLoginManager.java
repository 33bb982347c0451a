/*
 * Runs a WeChat OpenSDK login: sendWechatAuthRequest asks the WeChat app for an authorization
 * code, and the Intent that comes back must be handed to handleWechatResponse, which decodes it
 * and, on success, passes the code to getWechatAccessToken. That method posts the code and app id
 * as JSON to serverUrl asynchronously and parses the reply into a WxLoginRes. Results reach the
 * caller through the LoginCallback given to the constructor, and parse errors are also appended to
 * a log file. The constructor creates and registers the IWXAPI that both the request and the
 * response path use.
 */
package com.jalvator.express;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvator.express.serverenity.WxLoginRes;
import com.jalvator.express.util.Constant;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WeChatLoginManager {
    /**
     * Registered with the SDK in the constructor and also sent to the server with each
     * authorization code, so both sides refer to the same app.
     */
    private static final String WX_APP_ID = Constant.appId;
    private static final String TAG = "WeChatLoginManager";
    private IWXAPI wxApi;
    private Context context;
    private String serverUrl;
    private LoginCallback loginCallback;

    public WeChatLoginManager(Context context, String serverUrl, LoginCallback callback) {
        this.context = context;
        this.serverUrl = serverUrl;
        this.loginCallback = callback;

        // 初始化微信API
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    // 处理微信回调
    public void handleWechatResponse(Intent intent) {
        // Null input returns without any callback, so the caller hears nothing back for such a
        // call.
        if (intent == null || wxApi == null) return;

        IWXAPIEventHandler wechatEventHandler = new IWXAPIEventHandler() {
            @Override
            public void onResp(BaseResp resp) {
                // Responses of any other type are ignored and produce no callback at all.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;

                    switch (resp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            String code = authResp.code;
                            // The authorization code is not a token itself; it goes to the
                            // backend, which completes the exchange.
                            getWechatAccessToken(code);
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            loginCallback.onLoginFailure("用户取消了登录");
                            break;
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            loginCallback.onLoginFailure("用户拒绝了授权");
                            break;
                        default:
                            loginCallback.onLoginFailure("登录失败");
                            break;
                    }
                }
            }

            @Override
            public void onReq(BaseReq baseReq) {
            }
        };

        wxApi.handleIntent(intent, wechatEventHandler);
    }

    // 发起微信授权请求
    public void sendWechatAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // The result does not come back from this call; the app later receives it as an Intent
        // that must be passed to handleWechatResponse.
        wxApi.sendReq(req);
    }

    // 通过授权码获取访问令牌
    private void getWechatAccessToken(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("appId", WX_APP_ID);

        String jsonBody = JsonUtil.toJson(params);

        HttpUtils.asyncPost(
                serverUrl,
                jsonBody,
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        loginCallback.onLoginFailure("网络请求失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                // 直接获取字符串内容
                                String responseBody = response.body().string();

                                // 使用 JsonUtil 进行反序列化
                                WxLoginRes loginRes = JsonUtil.fromJson(responseBody, WxLoginRes.class);

                                // A 2xx reply can still be a refused login: the body's own success
                                // flag decides, and on refusal the server's message is passed on
                                // unchanged.
                                if (loginRes.isSuccess()) {
                                    loginCallback.onLoginSuccess(loginRes);
                                } else {
                                    loginCallback.onLoginFailure(loginRes.getMsg());
                                }
                            } catch (Exception e) {
                                // This catch also wraps the callback calls above, so an exception
                                // thrown inside onLoginSuccess is logged and reported as a parse
                                // failure too.
                                String errorMsg = "JSON解析错误: " + e.getMessage();
                                Log.e(TAG, errorMsg, e);
                                writeLogToFile(errorMsg + "\nStack Trace:\n" + Log.getStackTraceString(e));
                                loginCallback.onLoginFailure("登录信息解析失败");
                            }
                        } else {
                            response.close();
                            loginCallback.onLoginFailure("服务器错误: " + response.code());
                        }
                    }
                }
        );
    }

    void writeLogToFile(String message) {
        try {
            File logFile = new File(context.getExternalFilesDir(null), "wechat_login_errors.log");
            FileWriter fw = new FileWriter(logFile, true); // Append mode
            fw.append(new Date() + ": " + message + "\n");
            fw.close();
        } catch (IOException e) {
            // Write failures are only logged and never reach the caller or the login callback.
            Log.e(TAG, "写入日志文件失败", e);
        }
    }

    // 登录结果回调接口
    public interface LoginCallback {
        void onLoginSuccess(WxLoginRes result);
        /**
         * Gets a ready-made message: fixed text for cancel, denial, network or parse errors, the
         * server's own message, or the HTTP status code.
         */
        void onLoginFailure(String errorMessage);
    }
}
