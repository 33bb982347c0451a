/*
 * Shows a splash ad before opening MainActivity, but only when the stored agreement flag is set;
 * otherwise it goes straight to MainActivity. onCreate checks the flag. initAdSdk starts the ad
 * SDK and arms a 5 s init check, and on success loadSplashAd arms a 4 s ad check and requests an
 * ad. A rendered ad goes to showSplashAd. Closing it, any failure, either timeout or a return from
 * the background ends in goToMainActivity, the single exit: it ignores repeat calls once finishing
 * and clears every pending check on mHandler.
 */
package com.jalvator.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class SplashActivity extends AppCompatActivity {
    /**
     * codeId names the ad slot in buildSplashAdslot, and appId goes into the SDK config in
     * buildConfig.
     */
    private static final String codeId = "YOUR_SPLASH_CODE_ID";
    private static final String appId = "YOUR_PANGLE_APP_ID";
    /**
     * Delay before checkInitStatus runs; the success callback cancels that check if init finishes
     * sooner.
     */
    private static final int INIT_TIMEOUT = 5000; // SDK初始化超时时间（毫秒）
    private static final int SKIP_DELAY = 3000;
    /**
     * Used twice: as the delay before checkAdStatus and as the load timeout passed to
     * loadSplashAd, so both are measured as 4000 ms from the start of loading.
     */
    private static final int AD_TIMEOUT = 4000;   // 广告加载超时时间（毫秒）

    private FrameLayout splashContainer;
    /**
     * Set on every onStop and never reset, so any onResume after the activity was stopped leaves
     * for MainActivity.
     */
    private boolean mForceGoMain = false;         // 标记是否强制跳转主页
    /**
     * Set only on render success, not on load success, so an ad that has loaded but not rendered
     * within AD_TIMEOUT still counts as timed out.
     */
    private boolean mIsAdLoaded = false;          // 广告是否加载成功
    /**
     * Holds both timeout runnables; removeCallbacksAndMessages(null) drops everything it holds,
     * not just one check.
     */
    private final Handler mHandler = new Handler();  // 主线程Handler

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashContainer = findViewById(R.id.splash_container);

        // 1. 检查用户是否已接受服务协议
        if (!checkAgreementAccepted()) {
            goToMainActivity();
            return;
        }

        // 2. 初始化广告SDK
        initAdSdk();
    }

    /**
     * 检查用户是否已接受服务协议
     * @return true-已接受，false-未接受
     */
    private boolean checkAgreementAccepted() {
        return getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getBoolean("agreement_accepted", false);
    }

    /**
     * 初始化广告SDK
     */
    private void initAdSdk() {
        // 设置SDK初始化超时检查
        mHandler.postDelayed(this::checkInitStatus, INIT_TIMEOUT);

        // 初始化SDK并启动
        TTAdSdk.init(this, buildConfig());
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                // A timeout that already called goToMainActivity has called finish(), so
                // isFinishing is true and a late success does nothing instead of loading an ad.
                if (isFinishing()) {
                    return; // 初始化超时后已跳转主页
                }
                Log.i("Pangle", "SDK初始化成功");
                writeLogToFile("SDK初始化成功");
                // Clears the pending checkInitStatus; it must run before loadSplashAd, or it would
                // also remove the ad timeout posted there.
                mHandler.removeCallbacksAndMessages(null); // 清除所有超时检查
                loadSplashAd(); // 加载开屏广告
            }

            @Override
            public void fail(int code, String msg) {
                Log.e("Pangle", "SDK初始化失败: " + code + ", " + msg);
                writeLogToFile("SDK初始化失败: " + code + ", " + msg);
                // fail does no isFinishing check of its own; goToMainActivity's guard stops a
                // second jump after a timeout.
                goToMainActivity();
            }
        });
    }

    /**
     * 构建TTAdConfig配置
     * @return TTAdConfig实例
     */
    private TTAdConfig buildConfig() {
        // Mediation on, single process, and a controller whose answers set the SDK's privacy and
        // device-permission options.
        return new TTAdConfig.Builder()
                .appId(appId) // 填写您的穿山甲媒体ID
                .appName("快递妈妈") // 填写您的应用名称
                .useMediation(true) // 设置是否开启聚合功能
                .debug(false) // 关闭日志调试
                .themeStatus(0) // 设置聚合全屏广告的主题
                .supportMultiProcess(false) // 设置是否支持多进程
                .customController(new TTCustomController() { // 设置是否合规
                    @Override
                    public MediationPrivacyConfig getMediationPrivacyConfig() {
                        return new MediationPrivacyConfig() {
                            @Override
                            public boolean isLimitPersonalAds() {
                                return false; // 是否限制个性化广告
                            }

                            @Override
                            public boolean isProgrammaticRecommend() {
                                return true; // 是否允许程序化广告推荐
                            }
                        };
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return true; // 是否允许使用位置信息
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return true; // 是否允许读取手机状态
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return true; // 是否允许读取WIFI列表
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return true; // 是否允许存储外部空间
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return true; // 是否允许获取AndroidID
                    }
                })
                .build();
    }

    /**
     * 检查SDK初始化状态
     */
    private void checkInitStatus() {
        // Runs 5000 ms after initAdSdk unless the success callback cleared it; if the SDK reports
        // init success by then it does nothing here.
        if (!TTAdSdk.isInitSuccess()) {
            Log.e("Pangle", "SDK初始化超时");
            writeLogToFile("SDK初始化超时");
            goToMainActivity();
        }
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        Log.i("Pangle", "开始加载广告");
        writeLogToFile("开始加载广告");

        // 设置广告加载超时检查
        mHandler.postDelayed(this::checkAdStatus, AD_TIMEOUT);

        TTAdNative adManager = TTAdSdk.getAdManager().createAdNative(this);
        adManager.loadSplashAd(buildSplashAdslot(), new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Log.i("Pangle", "广告加载成功");
                writeLogToFile("广告加载成功");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.e("Pangle", "广告加载失败: " + csjAdError.getCode() + ", " + csjAdError.getMsg());
                writeLogToFile("广告加载失败: " + csjAdError.getCode() + ", " + csjAdError.getMsg());
                goToMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.i("Pangle", "广告渲染成功");
                writeLogToFile("广告渲染成功");
                // Set before showing, so checkAdStatus finds true when it fires and leaves closing
                // to the ad's own listener.
                mIsAdLoaded = true;
                showSplashAd(csjSplashAd, splashContainer);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.e("Pangle", "广告渲染失败: " + csjAdError.getMsg());
                writeLogToFile("广告渲染失败: " + csjAdError.getMsg());
                goToMainActivity();
            }
        }, AD_TIMEOUT);
    }

    /**
     * 构建开屏广告Slot
     * @return AdSlot实例
     */
    private AdSlot buildSplashAdslot() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Example: a 1080 x 2400 screen gives a requested size of 1080 x 1800; the int cast
        // truncates any fraction.
        int height = (int) (displayMetrics.heightPixels * 0.75); // 开屏广告高度为屏幕高度的75%

        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(width, height)
                .build();
    }

    /**
     * Appends one timestamped line per call to a file in the app's external files directory,
     * opening and closing it each time, so entries build up across launches; an IOException is
     * only printed.
     */
    void writeLogToFile(String message) {
        try {
            File file = new File(getExternalFilesDir(null), "vosk_debug.log");
            FileWriter fw = new FileWriter(file, true);
            fw.append(new Date() + ": " + message + "\n");
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示开屏广告
     * @param ad 开屏广告实例
     * @param container 广告容器
     */
    private void showSplashAd(CSJSplashAd ad, FrameLayout container) {
        // A null ad or container cannot be shown, so the flow exits at once rather than waiting
        // for a close callback.
        if (ad == null || container == null) {
            goToMainActivity();
            return;
        }

        // 设置广告交互监听
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                // The mediation manager and its eCPM info can be null; they are only logged, never
                // used for control.
                MediationBaseManager manager = ad.getMediationManager();
                if (manager != null && manager.getShowEcpm() != null) {
                    MediationAdEcpmInfo ecpm = manager.getShowEcpm();
                    Log.d("Pangle", String.format("广告展示: 价格=%s, 平台=%s, 广告位=%s",
                            ecpm.getEcpm(), ecpm.getSdkName(), ecpm.getSlotId()));
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                Log.d("Pangle", "广告被点击");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                Log.d("Pangle", "广告关闭, 类型=" + closeType);
                // Empties the container before leaving, then goToMainActivity finishes the
                // activity.
                splashContainer.removeAllViews();
                goToMainActivity();
            }
        });

        // 显示开屏广告
        ad.showSplashView(container);
    }

    /**
     * 检查广告加载状态
     */
    private void checkAdStatus() {
        // Runs 4000 ms after loading began; if rendering already succeeded, it does nothing.
        if (!mIsAdLoaded) {
            Log.d("Pangle", "广告加载超时");
            goToMainActivity();
        }
    }

    /**
     * 跳转到主页
     */
    private void goToMainActivity() {
        // finish() below makes isFinishing true, so the second of two racing callers returns here.
        if (isFinishing()) {
            return; // 已跳转过主页（超时后迟到的回调）
        }
        // Drops both timeout checks so neither fires against a finishing activity.
        mHandler.removeCallbacksAndMessages(null); // 清除所有超时检查
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending runnables refer to this activity, so clearing them lets it be released after
        // destroy.
        mHandler.removeCallbacksAndMessages(null); // 避免内存泄漏
    }

    @Override
    protected void onResume() {
        // 如果页面曾被切到后台（如点击广告后），强制跳转主页
        if (mForceGoMain) {
            goToMainActivity();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true; // 标记强制跳转
    }
}
