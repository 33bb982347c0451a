/*
 * Shows the account and settings screen, where the user name, avatar, VIP text and logout button
 * follow the login state stored in the "config" preferences file. Login goes through
 * WeChatLoginManager, which this activity starts from the login sheet and which reports back
 * through the LoginCallback methods. onCreate and onNewIntent pass any WeChat response intent on
 * to it. A successful login saves the profile to "config", caches the avatar file and closes the
 * screen. Logout and account closure clear "config" and delete the cached avatar, and
 * checkLoginStatus re-reads "config" on create, resume and new intent.
 */
package com.jalvator.express;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.serverenity.CloseAccountReq;
import com.jalvator.express.serverenity.CloseAccountRes;
import com.jalvator.express.serverenity.WxLoginRes;
import com.jalvator.express.util.Constant;
import com.jalvator.express.util.EncrUtil;
import com.jalvator.express.util.FileUtils;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SettingsActivity extends AppCompatActivity implements WeChatLoginManager.LoginCallback{
    private static final String TAG = "WeChatLogin";
    private TextView tvUsername;
    private TextView tvLoginPrompt;
    private Button btnBecomeVip;
    private TextView btnLogout;
    private ImageView iv_login;
    private TextView tvVipDesc;
    /**
     * Set from SessionManager by checkLoginStatus; tapping the user section opens the login sheet
     * only while this is false.
     */
    private boolean isLoggedIn = false;
    /**
     * Replaced by the WeChat nickname on login, or by the stored nickname in checkLoginStatus.
     */
    private String username = "Robin";
    /**
     * Assigned in onCreate after checkLoginStatus and null before then, which is why onNewIntent
     * checks it.
     */
    private WeChatLoginManager weChatLoginManager;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // initViews must run first because checkLoginStatus writes into the views that it looks
        // up.
        initViews();
        checkLoginStatus();
        // The manager is built before handleWechatResponse so that an auth result carried by the
        // launching intent is handled on first creation.
        weChatLoginManager = new WeChatLoginManager(this, URL.WECHAT_LOGIN, this);
        weChatLoginManager.handleWechatResponse(getIntent());
        setClickListeners();
    }

    private void initViews() {
        tvUsername = findViewById(R.id.tvUsername);
        tvLoginPrompt = findViewById(R.id.tvLoginPrompt);
        btnBecomeVip = findViewById(R.id.btnBecomeVip);
        btnLogout = findViewById(R.id.btnLogout);
        iv_login = findViewById(R.id.iv_login);
        tvVipDesc = findViewById(R.id.tvVipDesc);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        findViewById(R.id.userInfoSection).setOnClickListener(v -> {
            if (!isLoggedIn) {
                showLoginDialog();
            }
        });
        btnBecomeVip.setOnClickListener(v ->{
                Intent intent = new Intent(this, VipActivity.class);
                startActivity(intent);
        });
        btnLogout.setOnClickListener(v -> logout());
        ((TextView)findViewById(R.id.tvVersion)).setText(getVersionName());
    }

    private void setClickListeners() {
        // 隐私政策点击事件
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(v -> {
            String url = Constant.policy;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        });

        // 用户协议点击事件
        findViewById(R.id.tvUserAgreement).setOnClickListener(v -> {
            String url =Constant.agreement;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        });

        // 分享应用点击事件
        findViewById(R.id.tvShareApp).setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "推荐使用这款好用的应用: https://download.example/vip/rename#download");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享应用");
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        });

        // 注销账户点击事件
        findViewById(R.id.tvDeleteAccount).setOnClickListener(v -> {
            // Closing an account requires a login. The confirmation dialog posts the stored openid
            // and the app id to the close-account endpoint.
            SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
            if(!SessionManager.isLogIn(preferences)){
                Toast.makeText(this,"登录后才可以注销",Toast.LENGTH_SHORT).show();
                return;
            }
            new AlertDialog.Builder(this)
                    .setTitle("确认注销账户")
                    .setMessage("确定要注销账户吗？此操作不可撤销，所有数据将被删除。")
                    .setPositiveButton("确定", (dialog, which) -> {
                        String openid = preferences.getString("openid","");
                        CloseAccountReq closeAccountReq = new CloseAccountReq();
                        closeAccountReq.setOpenId(openid);
                        closeAccountReq.setAppId(Constant.appId);
                        String reqStr = JsonUtil.toJson(closeAccountReq);
                        HttpUtils.asyncPost(URL.CLOSE_USER, reqStr, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Log.i("addCar","注销失败",e);
                                // The OkHttp callback runs off the main thread, so the failure
                                // toast is posted through runOnUiThread.
                                runOnUiThread(() ->
                                        Toast.makeText(SettingsActivity.this,
                                                "注销失败: " + e.getMessage(),
                                                Toast.LENGTH_SHORT).show());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                if(response.isSuccessful()){
                                    String resp = response.body().string();
                                    Log.i("注销成功",resp);
                                    CloseAccountRes closeAccountRes = JsonUtil.fromJson(resp, CloseAccountRes.class);

                                    // The response is parsed on the callback thread and handled on
                                    // the UI thread. A successful closure reuses logout() to wipe
                                    // "config" and delete the avatar file.
                                    runOnUiThread(() -> {
                                        if (closeAccountRes.isSuccess()) {
                                            Toast.makeText(SettingsActivity.this, "账户已注销", Toast.LENGTH_SHORT).show();
                                            logout();
                                        } else {
                                            ToastUtil.show(SettingsActivity.this, closeAccountRes.getMsg());
                                        }
                                    });
                                } else {
                                    // Non-2xx responses are closed without any message to the
                                    // user.
                                    response.close();
                                }
                            }
                        });
                    })
                    .setNegativeButton("取消", null)
                    .show();
        });

        // 意见反馈点击事件
        findViewById(R.id.tvFeedback).setOnClickListener(v -> {
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        });
    }

    // 获取当前版本号
    public String getVersionName() {
        // Reads versionName from the package manager; if the package lookup throws
        // NameNotFoundException, "1.0.0" is shown instead.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    private void showLoginDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
        dialog.setContentView(view);

        // 处理隐私政策点击
        TextView tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicyDialog);
        tvPrivacyPolicy.setOnClickListener(v -> {
            String url = Constant.policy;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        });

        // 处理用户协议点击
        TextView tvUserAgreement = view.findViewById(R.id.tvUserAgreementDialog);
        tvUserAgreement.setOnClickListener(v -> {
            String url = Constant.agreement;
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        });

        Button btnWechatLogin = view.findViewById(R.id.btnWechatLogin);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        CheckBox cbAgreement = view.findViewById(R.id.cbAgreement);
        TextView tvAgreementPrompt = view.findViewById(R.id.tvAgreementPrompt);

        // The auth request is sent only when the agreement box is ticked. Otherwise the prompt
        // appears and the sheet stays open, so the user can tick the box and try again.
        btnWechatLogin.setOnClickListener(v -> {
            // 检查是否同意协议
            if (cbAgreement.isChecked()) {
                weChatLoginManager.sendWechatAuthRequest();
                dialog.dismiss();
            } else {
                // 显示提示信息
                tvAgreementPrompt.setVisibility(View.VISIBLE);
            }
        });

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Marks the user logged in, fills the name and status labels from the current username, shows
     * a login toast, and sets the VIP button text through updateUIForLoggedIn.
     */
    private void loginSuccess() {
        isLoggedIn = true;
        tvUsername.setText(username);
        tvLoginPrompt.setText("普通用户");
        btnLogout.setVisibility(View.VISIBLE);
        Toast.makeText( this, "微信登录成功", Toast.LENGTH_SHORT).show();
        updateUIForLoggedIn();
    }

    private void logout() {
        isLoggedIn = false;
        tvUsername.setText("登录");
        tvLoginPrompt.setText("登录账号体验更多功能");
        btnLogout.setVisibility(View.GONE);
        tvVipDesc.setText("畅享所有完美体验");
        iv_login.setImageResource(R.drawable.no_login);

        // clear() removes every key in "config", not just the WeChat profile. This includes the
        // phone and user id written by RegisterActivity and whatever SessionManager keeps there.
        SharedPreferences sharedPref = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();

        // 删除本地头像文件
        File avatarFile = new File(getFilesDir(), "user_avatar.jpg");
        // This is the same file that saveAvatarToLocal writes.
        if (avatarFile.exists()) {
            avatarFile.delete();
        }

        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
    }

    private void updateUIForLoggedIn() {
        // 更新VIP按钮状态
        btnBecomeVip.setText("升级VIP");
    }
    @Override
    public void onLoginSuccess(WxLoginRes wxLoginRes) {
        // The whole update is posted to the UI thread because it touches views. The profile is
        // saved before the avatar download thread starts and before Glide loads the avatar into
        // the view.
        runOnUiThread(() -> {
            // 更新用户信息
            this.username = wxLoginRes.getNickname();
            this.isLoggedIn = true;
            String avatarUrl = wxLoginRes.getAvatar();

            // 保存用户状态到SharedPreferences
            saveUserState(wxLoginRes);
            // 异步保存头像到本地
            new Thread(() -> saveAvatarToLocal(avatarUrl)).start();

            // 使用Glide加载头像
            Glide.with(this)
                    .load(avatarUrl)
                    .circleCrop() // 圆形裁剪
                    .into(iv_login);

            // 更新UI
            tvUsername.setText(username);
            tvLoginPrompt.setText("普通用户");
            btnLogout.setVisibility(View.VISIBLE);
            btnBecomeVip.setText("升级VIP");
            // The end date is shown here as received. checkLoginStatus instead shows the decrypted
            // stored value with a "试用期至:" prefix.
            tvVipDesc.setText(wxLoginRes.getEndDate());
            // The screen closes as soon as login succeeds.
            finish();
        });
    }

    private void saveAvatarToLocal(String avatarUrl) {
        // submit().get() blocks until Glide has the image file, which is why onLoginSuccess runs
        // this on its own thread. Any exception is logged and no local copy is written.
        try {
            // 下载头像并保存到本地
            File file = Glide.with(this)
                    .asFile()
                    .load(avatarUrl)
                    .submit()
                    .get();

            File localFile = new File(getFilesDir(), "user_avatar.jpg");
            // Copies Glide's downloaded file to a fixed name in app storage, the same file that
            // logout deletes.
            FileUtils.copy(file, localFile);

        } catch (Exception e) {
            Log.e(TAG, "保存头像失败", e);
        }
    }

    private void saveUserState(WxLoginRes loginRes) {
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_logged_in", true);
        // The end date is stored encrypted with Constant.secretKey, and checkLoginStatus decrypts
        // it with the same key.
        String encrEndDate = EncrUtil.encrypt(loginRes.getEndDate(), Constant.secretKey);
        editor.putString("openid", loginRes.getOpenId());
        editor.putString("nickname", loginRes.getNickname());
        editor.putString("avatar_url", loginRes.getAvatar());
        editor.putString("end_date", encrEndDate);
        // The login is recorded in "config" twice, by the "is_logged_in" key and by
        // SessionManager.setLogin.
        SessionManager.setLogin(preferences,true);
        editor.apply();
    }

    private void checkLoginStatus() {
        SharedPreferences preferences = getSharedPreferences("config", MODE_PRIVATE);
        isLoggedIn = SessionManager.isLogIn(preferences);
        // Views change only in the logged-in case. When logged out, the views keep whatever the
        // layout or logout() last set.
        if(isLoggedIn){
            username = preferences.getString("nickname","用户");
            String avatarUrl = preferences.getString("avatar_url","");
            String endDate = preferences.getString("end_date","");
            String secretKey = Constant.secretKey;
            // 更新UI
            tvUsername.setText(username);
            tvLoginPrompt.setText("普通用户");
            btnLogout.setVisibility(View.VISIBLE);
            btnBecomeVip.setText("升级VIP");
            // 加载头像
            if (!avatarUrl.isEmpty()) {
                // A key missing from "config" reads as "", so the avatar load is skipped.
                Glide.with(this).load(avatarUrl).circleCrop().into(iv_login);
            }
            // In the same way, the VIP text is replaced only when an end date is stored.
            if (!endDate.isEmpty()) {
                String deEndDate = EncrUtil.decrypt(endDate, secretKey);
                tvVipDesc.setText("试用期至:"+deEndDate);
            }
        }

    }
    @Override
    public void onLoginFailure(String error) {
        runOnUiThread(() -> {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        });
    }
    @Override
    protected void onResume() {
        // Re-read on every resume, so changes that other screens make to "config" appear here.
        super.onResume();
        // 检查登录状态
        checkLoginStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newer intent rather than the
        // launching one.
        setIntent(intent);
        if(weChatLoginManager!=null){
            weChatLoginManager.handleWechatResponse(intent);
        }

        checkLoginStatus();
    }

}
