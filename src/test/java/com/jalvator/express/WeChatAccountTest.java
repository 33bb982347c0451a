/*
 * Drives the settings screen's WeChat login, logout and deletion under Robolectric. installWeChat
 * registers a package the SDK accepts as WeChat. reply builds an auth answer in the SDK's bundle
 * format, and answer routes it through WXEntryActivity into the already running SettingsActivity
 * via newIntent, the way a device would. settings() calls TestBackend.get() before every activity
 * build, so login, avatar and deletion requests have a server to reach. Login state lives in the
 * "config" preferences, which the tests read directly and, for the refused deletion, rewrite by
 * hand.
 */
package com.jalvator.express;

import static com.jalvator.express.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.util.Constant;
import com.jalvator.express.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** WeChat login through the real open SDK, logout and account deletion against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeChatAccountTest {
    /**
     * Used as the installed package name, the sender package in the reply bundle and the prefix of
     * the component the auth intent must target.
     */
    static final String WX = "com.tencent.mm";

    /** A WeChat package as the SDK checks it: its signing certificate (read from the SDK) and a pay entry. */
    static void installWeChat() throws Exception {
        // ISO-8859-1 maps every byte to exactly one char, so the class file's bytes survive as a
        // string and a regex can find the hex certificate text stored inside it.
        String sdk = new String(IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(),
                StandardCharsets.ISO_8859_1);
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        // Fails here if the SDK class no longer carries the certificate text, instead of
        // installing a package whose signature would not match.
        assertTrue(cert.find());
        PackageInfo p = new PackageInfo();
        p.packageName = WX;
        p.signatures = new Signature[] {new Signature(cert.group())};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = WX;
        p.applicationInfo.metaData = new Bundle();
        p.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".PayEntry");
        // Installing through the shadow package manager makes the package visible only within this
        // test; the test that skips installWeChat sees WeChat as absent.
        shadowOf(ApplicationProvider.getApplicationContext().getPackageManager()).installPackage(p);
    }

    /** WeChat's auth answer to WXEntryActivity, in the SDK's bundle format with the extras handleIntent checks. */
    static Intent reply(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle b = new Bundle();
        // toBundle writes errCode, code and state under the SDK's own keys; the message extras
        // below are added on top of them.
        resp.toBundle(b);
        // The content string names this app's id and is reused for the checksum below, so both
        // must change together.
        String content = "weixin://sendresp?appid=" + Constant.appId;
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        b.putString("_mmessage_content", content);
        b.putInt("_mmessage_sdkVersion", 638067200);
        b.putString("_mmessage_appPackage", WX);
        // The checksum is computed from the same content, version number and package that are
        // stored in the bundle, so changing any of those three also means changing these
        // arguments.
        b.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 638067200, WX));
        return new Intent(ApplicationProvider.getApplicationContext(), WXEntryActivity.class).putExtras(b);
    }

    /** Delivers the reply as the app joins it: WXEntryActivity hands it on to the waiting SettingsActivity. */
    static SettingsActivity answer(ActivityController<SettingsActivity> c, int errCode, String code) {
        // setup() runs WXEntryActivity's onCreate, where it handles the intent; the test requires
        // it to finish itself and forward a SINGLE_TOP intent to SettingsActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply(errCode, code)).setup().get();
        assertTrue(entry.isFinishing());
        Intent forward = shadowOf(entry).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // newIntent hands the forward to the existing SettingsActivity instead of building a new
        // one, matching SINGLE_TOP, so the screen that started the login is the one that receives
        // the result.
        c.newIntent(forward);
        return c.get();
    }

    /**
     * Every SettingsActivity in these tests is built here, so the backend call always comes before
     * the activity's own setup.
     */
    static ActivityController<SettingsActivity> settings() {
        TestBackend.get();
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /**
     * A shortcut for the success path: the answer goes to a fresh screen that never sent a
     * request, and the screen finishing is taken as the sign that login was saved.
     */
    static void login(String code) {
        SettingsActivity s = answer(settings(), 0, code);
        waitFor(s::isFinishing);
    }

    /**
     * Holds isLogIn, nickname and openid; logout is expected to empty it completely.
     */
    static SharedPreferences config() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * The sheet must be the newest dialog. The box is set before the button is pressed, and the
     * sheet is returned so callers can check whether it closed.
     */
    private static Dialog loginSheet(SettingsActivity s, boolean agree) {
        s.findViewById(R.id.userInfoSection).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cbAgreement)).setChecked(agree);
        d.findViewById(R.id.btnWechatLogin).performClick();
        return d;
    }

    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void weChatLoginIsSavedAndShownOnReopening() throws Exception {
        installWeChat();
        ActivityController<SettingsActivity> c = settings();
        SettingsActivity s = c.get();
        // Without agreement the prompt becomes visible, the sheet stays open and nothing is
        // launched.
        Dialog sheet = loginSheet(s, false);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tvAgreementPrompt).getVisibility());
        assertNull(shadowOf(s).getNextStartedActivity());

        // A second call opens a new sheet. With agreement it closes, and the SDK launches WeChat's
        // entry stub asking for the userinfo scope.
        sheet = loginSheet(s, true);
        assertFalse(sheet.isShowing());
        Intent auth = shadowOf(s).getNextStartedActivity();
        assertEquals(WX + ".plugin.base.stub.WXEntryActivity", auth.getComponent().getClassName());
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"));

        answer(c, 0, "auth-code-1");
        waitFor(s::isFinishing);
        // The saved nickname is only checked by its prefix, since the rest comes from the server.
        SharedPreferences p = config();
        assertTrue(p.getBoolean("isLogIn", false));
        String nickname = p.getString("nickname", null);
        assertTrue(nickname.startsWith("微信用户"));

        // A new screen must rebuild everything from the saved preferences: name, a trial that ends
        // today, a visible logout button, and an avatar that loads in the background, hence the
        // wait for a bitmap.
        SettingsActivity again = settings().get();
        assertEquals(nickname, text(again, R.id.tvUsername));
        assertEquals("试用期至:" + LocalDate.now(), text(again, R.id.tvVipDesc));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnLogout).getVisibility());
        ImageView avatar = again.findViewById(R.id.iv_login);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void loginStopsWithoutWeChatAndReportsCancelOrTheServersRefusal() {
        ActivityController<SettingsActivity> c = settings();
        // With no WeChat installed the sheet still closes, but no activity is started.
        assertFalse(loginSheet(c.get(), true).isShowing());
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // errCode -2 yields the cancel toast. A success errCode with an empty code is refused.
        // Neither ends the screen nor logs in.
        answer(c, -2, null);
        waitFor(() -> "用户取消了登录".equals(ShadowToast.getTextOfLatestToast()));
        answer(c, 0, "");
        waitFor(() -> "授权码不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(c.get().isFinishing());
        assertFalse(config().getBoolean("isLogIn", false));
    }

    @Test
    public void logoutClearsTheLoginState() {
        login("auth-code-2");
        SettingsActivity s = settings().get();
        s.findViewById(R.id.btnLogout).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // Logout must clear the whole config file, not just the login flag.
        assertTrue(config().getAll().isEmpty());
        assertEquals("登录", text(s, R.id.tvUsername));
        assertEquals(View.GONE, s.findViewById(R.id.btnLogout).getVisibility());
    }

    /**
     * Serves both paths: when logged out the screen only toasts, so getLatestDialog may return an
     * older dialog, and the isShowing check keeps the helper from pressing a stale one.
     */
    private static SettingsActivity deleteAccount() {
        SettingsActivity s = settings().get();
        s.findViewById(R.id.tvDeleteAccount).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return s;
    }

    @Test
    public void deletingTheAccountNeedsALoginThenClosesItOnTheServer() {
        // Before any login, deletion stops at a toast and no confirmation is shown.
        deleteAccount();
        assertEquals("登录后才可以注销", ShadowToast.getTextOfLatestToast());

        login("auth-code-3");
        String openId = config().getString("openid", null);
        // The logout toast comes last and is waited for; the deletion toast is checked among all
        // the toasts shown.
        SettingsActivity s = deleteAccount();
        waitFor(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("账户已注销"));
        assertFalse(config().getBoolean("isLogIn", false));
        assertEquals("登录", text(s, R.id.tvUsername));

        // The server no longer knows that account: a second deletion is refused with its message.
        config().edit().putString("openid", openId).commit();
        SessionManager.setLogin(config(), true);
        SettingsActivity refused = deleteAccount();
        waitFor(() -> "账户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A refused deletion must leave the login and the logout button in place.
        assertTrue(config().getBoolean("isLogIn", false));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.btnLogout).getVisibility());
    }
}
