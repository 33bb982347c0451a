/*
 * Collects a phone number and password, sends them as a JSON body through HttpUtils.asyncPost, and
 * acts only on a successful HTTP response. On success it parses the reply as VerifyCodeRes, stores
 * phone, plotCode and userId in the "config" preferences, sets the session flag and opens
 * TabMainActivity, closing itself; a refusal shows the server's message. The callbacks arrive off
 * the main thread, so every view or navigation step is posted back with runOnUiThread.
 */
package com.jalvator.express;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.serverenity.VerifyCodeRes;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.SharedConst;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Password login screen. It posts phone and password to the server and on success stores the same
 * "config" session keys as RegisterActivity, then opens the main tabs. New users go to
 * RegisterActivity.
 */
public class LoginMainActivity extends AppCompatActivity {
    /**
     * Read once per tap; the text is trimmed, so spaces typed around the password are dropped
     * before sending.
     */
    private EditText etPhone, etPassword;
    /**
     * The "config" file that is also passed to SessionManager.setLogin, so the session flag and
     * the stored login data live together.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);

        // 初始化返回按钮
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // 初始化视图
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);

        // 初始化SharedPreferences
        preferences = getSharedPreferences("config", MODE_PRIVATE);

        // 登录按钮点击事件
        findViewById(R.id.btn_login).setOnClickListener(v -> login());

        // 注册新用户
        findViewById(R.id.tv_register).setOnClickListener(v ->
                startActivity(new Intent(LoginMainActivity.this, RegisterActivity.class)));
    }

    /**
     * Network failures and non-2xx responses are only logged, as in RegisterActivity; a refusal
     * shows the server's message.
     */
    private void login() {
        String phone = etPhone.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        // A field that is blank after trimming stops here with a prompt, so no request is sent.
        if (phone.isEmpty() || pwd.isEmpty()) {
            ToastUtil.show(this, "请输入手机号和密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("pwd", pwd);
        // Serialised as one JSON object with the keys phone and pwd.
        String reqStr = JsonUtil.toJson(params);
        HttpUtils.asyncPost(URL.LOGIN_PWD, reqStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread and gives the user no feedback.
                Log.i("login","登录请求失败",e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    // string() consumes the body, so it is read once here and reused for both the
                    // log and the parse.
                    String resJson = response.body().string();
                    Log.i("login返回报文",resJson);
                    VerifyCodeRes loginRes = JsonUtil.fromJson(resJson, VerifyCodeRes.class);
                    // Same keys and order as RegisterActivity: commit() stores phone, plotCode and
                    // userId before the session flag is set and TabMainActivity starts.
                    if(loginRes.isSuccess()){
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(SharedConst.loginPhone,phone);
                        // plotCode arrives as a long and is stored as its decimal text, while
                        // userId is stored as a long.
                        edit.putString(SharedConst.plotCode,Long.toString(loginRes.getPlotCode()));
                        edit.putLong(SharedConst.userId,loginRes.getUserId());
                        edit.commit();
                        SessionManager.setLogin(preferences,true);
                        runOnUiThread(()-> {
                            // CLEAR_TOP replaces the TabMainActivity underneath instead of stacking
                            // a second one on it.
                            Intent intent = new Intent(LoginMainActivity.this, TabMainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        });
                    }else{
                        // Toasts must be shown on the main thread, so the refusal message is
                        // posted there too.
                        runOnUiThread(()-> ToastUtil.show(LoginMainActivity.this,loginRes.getMsg()));
                    }
                }

            }
        });
    }
}
