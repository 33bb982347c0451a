/*
 * Registers a new account by phone number, SMS code and password, then stores the returned account
 * details and opens the main tab screen. Text watchers gate the two buttons. The send-code button
 * needs an 11-character phone. The register button also needs a 6-character code and a password of
 * 6 or more characters. Tapping send starts a 60-second countdown on the button and posts the SMS
 * request, and tapping register posts the registration. Both are asynchronous OkHttp calls;
 * failures reported by the server reach the user as toasts through runOnUiThread.
 */
package com.jalvator.express;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.enmus.AppCodeType;
import com.jalvator.express.enmus.MsgCodeType;
import com.jalvator.express.serverenity.RigVerifyReq;
import com.jalvator.express.serverenity.SmsReq;
import com.jalvator.express.serverenity.SmsRes;
import com.jalvator.express.serverenity.VerifyCodeRes;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.SharedConst;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RegisterActivity extends AppCompatActivity {
    private EditText etPhone, etVerifyCode, etPassword;
    private Button btnSendCode, btnRegister;
    /**
     * Kept so that a new countdown can cancel the one still running and so that onDestroy can stop
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * The "config" preferences file, which SettingsActivity also reads and clears; a successful
     * registration writes the login details here.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // 初始化返回按钮
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // 初始化视图
        etPhone = findViewById(R.id.et_phone);
        etVerifyCode = findViewById(R.id.et_verify_code);
        etPassword = findViewById(R.id.et_password);
        btnSendCode = findViewById(R.id.btn_send_code);
        btnRegister = findViewById(R.id.btn_register);

        // 初始化SharedPreferences
        preferences = getSharedPreferences("config", MODE_PRIVATE);

        // 监听手机号输入
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当手机号长度为11时启用发送按钮
                boolean enable = s.length() == 11;
                // This watcher drives only the send button; the shared watcher added below drives
                // the register button, so the phone field carries both.
                btnSendCode.setEnabled(enable);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // 发送验证码按钮点击事件
        btnSendCode.setOnClickListener(v -> {
            // 开始倒计时并请求发送短信验证码
            startCountDownTimer();
            // The countdown starts before the request is made, so the button stays locked for 60
            // seconds whether or not the SMS request succeeds.
            sendMsg();
        });

        // 监听所有输入框，控制注册按钮状态
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Registering needs an 11-character phone, a 6-character code and a password of at
                // least 6 characters.
                boolean enable = etPhone.getText().length() == 11 &&
                        etVerifyCode.getText().length() == 6 &&
                        etPassword.getText().length() >= 6;
                btnRegister.setEnabled(enable);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        // One watcher instance is attached to all three fields, so editing any of them re-checks
        // the register button against the current text of every field.
        etVerifyCode.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etPhone.addTextChangedListener(textWatcher);

        // 注册按钮点击事件
        btnRegister.setOnClickListener(v -> {
            rig();

        });
    }

    /**
     * The callbacks run on OkHttp's background thread, so any UI work goes through runOnUiThread.
     * Network failures are only logged; non-2xx responses are closed.
     */
    private void sendMsg() {
        // The phone is sent as typed, without the trim that rig applies, and with the same app
        // code and business code pair that rig sends.
        SmsReq smsReq = new SmsReq();
        smsReq.setPhone(etPhone.getText().toString());
        smsReq.setAppCode(AppCodeType.CAR.getCode());
        smsReq.setBizCode(MsgCodeType.RIG.getCode());
        String reqStr = JsonUtil.toJson(smsReq);
        HttpUtils.asyncPost(URL.SEND_MSG, reqStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("sendmsg","短信发送请求失败",e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String resJson = response.body().string();
                    Log.i("短信发送返回报文",resJson);
                    SmsRes smsRes = JsonUtil.fromJson(resJson, SmsRes.class);
                    // A successful result shows nothing; only a result that reports failure puts
                    // its message in a toast.
                    if(!smsRes.isSuccess()){
                        runOnUiThread(()-> ToastUtil.show(RegisterActivity.this,smsRes.getMsg()));
                    }
                }else{
                    response.close();
                }

            }
        });
    }

    /**
     * Posts the phone, SMS code and password, each trimmed, with the same app and business codes
     * as sendMsg; network failures and non-2xx responses are only logged or closed.
     */
    private void rig() {
        RigVerifyReq rigVerifyReq = new RigVerifyReq();
        rigVerifyReq.setPhone(etPhone.getText().toString().trim());
        rigVerifyReq.setAppCode(AppCodeType.CAR.getCode());
        rigVerifyReq.setMsgCode(etVerifyCode.getText().toString().trim());
        rigVerifyReq.setBizCode(MsgCodeType.RIG.getCode());
        rigVerifyReq.setPwd(etPassword.getText().toString().trim());
        String reqStr = JsonUtil.toJson(rigVerifyReq);
        HttpUtils.asyncPost(URL.RIG, reqStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("register","注册请求失败",e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String resJson = response.body().string();
                    Log.i("register返回报文",resJson);
                    VerifyCodeRes verifyCodeRes = JsonUtil.fromJson(resJson, VerifyCodeRes.class);
                    // On success it stores the phone, the plot code converted to a string, and the
                    // user id, marks the session logged in, and starts TabMainActivity without
                    // finishing this screen.
                    if(verifyCodeRes.isSuccess()){
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(SharedConst.loginPhone,etPhone.getText().toString());
                        edit.putString(SharedConst.plotCode,Long.toString(verifyCodeRes.getPlotCode()));
                        edit.putLong(SharedConst.userId,verifyCodeRes.getUserId());
                        // commit() writes synchronously, so the values are on disk before
                        // SessionManager.setLogin records the login in the same file.
                        edit.commit();
                        SessionManager.setLogin(preferences,true);
                        Intent intent = new Intent(RegisterActivity.this, TabMainActivity.class);
                        startActivity(intent);
                    }else{
                        runOnUiThread(()-> ToastUtil.show(RegisterActivity.this,verifyCodeRes.getMsg()));
                    }
                }else{
                    response.close();
                }

            }
        });
    }

    // 启动验证码倒计时
    private void startCountDownTimer() {
        // This runs for 60000 ms with 1000 ms ticks. The label shows whole seconds, truncated,
        // e.g. 42500 ms shows "42秒后重发". A countdown still running is cancelled first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendCode.setText((millisUntilFinished / 1000) + "秒后重发");
                // The button is disabled again on every tick, so it stays off for the whole
                // countdown even if the phone watcher enables it in between.
                btnSendCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                btnSendCode.setText("重新发送");
                // When the 60 seconds run out the button is re-enabled, whatever the phone field
                // holds at that moment.
                btnSendCode.setEnabled(true);
            }
        }.start();
    }

    // 生成6位随机验证码
    private String generateRandomCode() {
        // nextInt(899999) yields 0 to 899998, so the code runs from 100000 to 999998 and always
        // has six digits.
        Random random = new Random();
        int code = random.nextInt(899999) + 100000;
        return String.valueOf(code);
    }

    // 保存验证码到SharedPreferences
    private void saveVerificationCode(String code) {
        // Kept in a separate "sms_code" preferences file under the key "code", replacing any
        // earlier code; apply() writes in the background.
        SharedPreferences sharedPref = getSharedPreferences("sms_code", MODE_PRIVATE);
        sharedPref.edit().putString("code", code).apply();
    }

    // 验证输入
    private boolean validateInputs() {
        // Compares the trimmed input with the code stored by saveVerificationCode. On a mismatch
        // it flags the code field with an error and returns false.
        SharedPreferences sharedPref = getSharedPreferences("sms_code", MODE_PRIVATE);
        String savedCode = sharedPref.getString("code", "");

        if (!etVerifyCode.getText().toString().trim().equals(savedCode)) {
            etVerifyCode.setError("验证码错误");
            return false;
        }
        return true;
    }

    // 执行注册操作
    private void performRegistration() {
        // Shows a success toast and closes the screen.
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from touching the button after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
