/*
 * Drives RegisterActivity and LoginMainActivity against TestBackend. The first test checks how the
 * send-code and register buttons are enabled from the phone, code and password fields, and times
 * the send button's countdown on the main looper's virtual clock. The second test takes one fresh
 * number through the refusals a user meets, a successful registration, a repeat registration, and
 * the login screen's own checks.
 */
package com.jalvator.express;

import static com.jalvator.express.CarAccountFlowTest.awaitToast;
import static com.jalvator.express.CarAccountFlowTest.newPhone;
import static com.jalvator.express.CarAccountFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void buttonsFollowTheFieldsAndTheSendButtonWaitsOutTheCountdown() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button send = a.findViewById(R.id.btn_send_code), register = a.findViewById(R.id.btn_register);
        assertFalse(send.isEnabled() || register.isEnabled());
        // A ten-digit phone number keeps the send button disabled.
        type(a, R.id.et_phone, "1380013800");
        assertFalse(send.isEnabled());
        type(a, R.id.et_verify_code, "123456");
        type(a, R.id.et_password, "secret");
        // Register also stays disabled until the phone number is valid, even with a code and
        // password typed.
        assertFalse(register.isEnabled());
        type(a, R.id.et_phone, newPhone());
        assertTrue(send.isEnabled());
        assertTrue(register.isEnabled());
        type(a, R.id.et_password, "secre");
        // A five-character password disables register again.
        assertFalse(register.isEnabled());

        send.performClick();
        // idleFor advances the looper's virtual clock and runs whatever falls due. After 30 s the
        // label reads 30 s left, so the countdown lasts 60 s in all, and the next 30 s re-enables
        // the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒后重发", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    /** The server's register and login rules, and the login screen's own, as the user meets them. */
    @Test
    public void refusalsReachTheUserAsMessages() {
        String phone = newPhone();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone, phone);
        type(a, R.id.et_verify_code, "123456");
        type(a, R.id.et_password, "secret");
        a.findViewById(R.id.btn_register).performClick();
        // Registering before a code has been requested is refused by a message, not by a disabled
        // button.
        awaitToast("请先获取验证码");

        a.findViewById(R.id.btn_send_code).performClick();
        // TestBackend records the code it sent, so the test can type the real one.
        TestBackend.waitFor(() -> TestBackend.get().lastCode(phone) != null);
        type(a, R.id.et_verify_code, TestBackend.get().lastCode(phone));
        type(a, R.id.et_password, "  abc  ");
        a.findViewById(R.id.btn_register).performClick();
        // "  abc  " is seven characters but is refused for length, so the password is trimmed
        // first (to three characters) before the 6-to-32 check.
        awaitToast("密码长度应为6到32位");
        type(a, R.id.et_password, "secret");
        a.findViewById(R.id.btn_register).performClick();
        // A successful registration shows up as the next activity being started.
        TestBackend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.et_phone, phone);
        again.findViewById(R.id.btn_send_code).performClick();
        // The same number is refused as soon as a code is requested a second time.
        awaitToast("该手机号已注册");

        LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Empty fields are checked by the login screen itself. The toast is read at once, with no
        // wait.
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, newPhone());
        type(login, R.id.et_password, "secret");
        login.findViewById(R.id.btn_login).performClick();
        // An unregistered number gets the same message as a wrong password.
        awaitToast("手机号或密码错误");
    }
}
