/*
 * Drives the account flow of the car-access screens end to end under Robolectric: a new number
 * registers through LoginMainActivity and RegisterActivity, sees its name and plot code on the 我的
 * tab, logs out, and logs in again with its password. The static helpers pop each started intent,
 * assert its target class and build the next activity from that same intent, so every screen gets
 * the extras the previous one sent. TestBackend.waitFor bridges the backend's asynchronous
 * replies, and the "config" preferences are read to check the stored session.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.jalvator.express.enity.MeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car-access account, as a user meets it from TabMainActivity's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class CarAccountFlowTest {

    /** Starts the backend; a fresh valid phone number per call, so runs sharing it never collide. */
    static String newPhone() {
        TestBackend.get();
        // The suffix is 100,000,000 plus the nano time modulo 900,000,000, so it always has nine
        // digits (100000000 to 999999999) and the whole number has eleven; floorMod keeps the
        // remainder non-negative even when nanoTime is negative.
        return "13" + (100_000_000L + Math.floorMod(System.nanoTime(), 900_000_000L));
    }

    static Intent started(Activity from, Class<?> type) {
        // Pops the recorded start, so a second call sees only the start after it; with no start
        // recorded the intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Building from the popped intent hands the new activity exactly what the old one put in
        // it.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text satisfies the
        // wait at once.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Shows the 我的 tab; its list. */
    static ListView meTab(TabMainActivity tab) {
        ((TabLayout) tab.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Runs the work the tab selection posted, so the 我的 page is in place before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return tab.findViewById(R.id.meListView);
    }

    static void tap(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((MeInfo) list.getItemAtPosition(i)).getName().equals(title)) {
                // A null view is passed, so only the position and id reach the list's item
                // listener.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A title not in the list fails the test here rather than silently clicking nothing.
        throw new AssertionError("no row " + title);
    }

    static SharedPreferences config() {
        return ApplicationProvider.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void newUserRegistersLogsOutAndLogsInAgainWithThePassword() {
        String phone = newPhone();
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        tap(meTab(tab), "立即登录");
        LoginMainActivity login = next(tab, LoginMainActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);

        type(register, R.id.et_phone, phone);
        register.findViewById(R.id.btn_send_code).performClick();
        TestBackend.waitFor(() -> TestBackend.get().lastCode(phone) != null);
        String code = TestBackend.get().lastCode(phone);
        // Picks a code that always differs from the sent one: 000000, or 111111 when the sent code
        // is itself 000000.
        type(register, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.et_password, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        awaitToast("验证码错误");
        type(register, R.id.et_verify_code, code);
        register.findViewById(R.id.btn_register).performClick();
        // peek leaves the start recorded, so next() below can still pop and check it.
        TestBackend.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);

        tab = next(register, TabMainActivity.class);
        // The empty default means that with no stored plot code the expected text is "->区域编号:"
        // alone.
        String plot = config().getString("plotCode", "");
        assertEquals("用户:" + phone, ((TextView) tab.findViewById(R.id.tv_Login_Name)).getText().toString());
        assertEquals("->区域编号:" + plot, ((TextView) tab.findViewById(R.id.tv_plot_code)).getText().toString());
        // 0 is the default here, so a nonzero value proves registration stored a userId.
        assertNotEquals(0L, config().getLong("userId", 0));
        tap(meTab(tab), "退出登录");
        // The default is true, so this passes only if isLogIn was actually stored as false.
        assertFalse(config().getBoolean("isLogIn", true));

        // Logging out starts a fresh TabMainActivity, which next() checks and builds.
        tab = next(tab, TabMainActivity.class);
        tap(meTab(tab), "立即登录");
        login = next(tab, LoginMainActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.btn_login).performClick();
        awaitToast("手机号或密码错误");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        // A final copy for the lambda, since login is reassigned earlier in the method.
        LoginMainActivity l = login;
        TestBackend.waitFor(() -> shadowOf(l).peekNextStartedActivity() != null);
        // The login screen finishes itself as it opens the tab.
        assertTrue(login.isFinishing());

        tab = next(login, TabMainActivity.class);
        // Selects the 我的 tab; the name and plot views are then read from the activity.
        meTab(tab);
        assertEquals("用户:" + phone, ((TextView) tab.findViewById(R.id.tv_Login_Name)).getText().toString());
        assertEquals("->区域编号:" + plot, ((TextView) tab.findViewById(R.id.tv_plot_code)).getText().toString());
    }
}
