/*
 * Drives the settings screen, its pages and the feedback form under Robolectric, building each
 * screen from the intent the previous one started, so each assertion also checks the navigation
 * between screens. click performs a view click and pops the next started activity from the shadow,
 * and that intent is fed to buildActivity to get the following screen. The feedback tests submit
 * to the local BackendServer that TestBackend.get starts. They poll with waitFor because replies
 * arrive off the main thread. One test swaps the static URL.FEEDBACK, which every later test in
 * the same JVM shares, so it must put it back.
 */
package com.jalvator.express;

import static com.jalvator.express.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvator.express.util.Constant;
import com.jalvator.express.util.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's 我的 screen (SettingsActivity), its pages and FeedbackActivity against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Returns null when the click started nothing, so a caller that dereferences the result fails
     * with a NullPointerException rather than an assertion message.
     */
    private static Intent click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void meButtonOpensSettingsWithVersionPagesShareAndFeedback() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = click(main, R.id.btn_me);
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertEquals("1.0.0", ((TextView) s.findViewById(R.id.tvVersion)).getText().toString());

        Intent privacy = click(s, R.id.tvPrivacyPolicy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(Constant.policy, privacy.getStringExtra("url"));
        assertEquals(Constant.agreement, click(s, R.id.tvUserAgreement).getStringExtra("url"));
        // The started intent carries the real share intent in EXTRA_INTENT, as a chooser intent
        // does, so the action and type are read from the inner one.
        Intent share = click(s, R.id.tvShareApp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(FeedbackActivity.class.getName(), click(s, R.id.tvFeedback).getComponent().getClassName());
    }

    @Test
    public void webViewLoadsTheGivenUrl() {
        Intent agreement = click(settings(), R.id.tvUserAgreement);
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        assertEquals(Constant.agreement, shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    private static FeedbackActivity feedback(String content, String contact) {
        // Makes sure the backend is listening before the form submits; repeated calls reuse the
        // one server.
        TestBackend.get();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, click(settings(), R.id.tvFeedback))
                .setup().get();
        ((EditText) f.findViewById(R.id.et_feedback_content)).setText(content);
        ((EditText) f.findViewById(R.id.et_contact)).setText(contact);
        f.findViewById(R.id.btn_submit).performClick();
        return f;
    }

    @Test
    public void feedbackNeedsContentThenIsStoredThankedAndClosed() {
        // Whitespace-only content counts as empty: it gets a toast and the activity stays open,
        // with no request needed.
        FeedbackActivity empty = feedback("  ", "");
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        FeedbackActivity f = feedback("取件码识别不到", "13800138000");
        // Success is seen as the activity finishing, which only happens once the reply has been
        // handled on the main looper.
        waitFor(f::isFinishing);
        assertEquals("反馈提交成功，感谢您的建议！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedFeedbackShowsTheServersMessageAndStaysOpen() {
        // 501 characters get through to the backend, whose refusal message becomes the toast; the
        // form stays open and the button is enabled again so the user can edit and retry.
        FeedbackActivity f = feedback("长".repeat(501), "");
        waitFor(() -> "反馈内容不能超过500字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
        assertTrue(f.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void unsentFeedbackOrAnErrorStatusLetsTheUserSubmitAgain() throws Exception {
        String url = URL.FEEDBACK;
        // Nothing listens on loopback port 1, so the request fails without any reply and the toast
        // carries the failure text.
        URL.FEEDBACK = "http://127.0.0.1:1/vip/api/feedback";
        try {
            View submit = feedback("取件码识别不到", "").findViewById(R.id.btn_submit);
            waitFor(submit::isEnabled);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("反馈失败: "));
            // An extra path segment gets an error status instead of a connection failure; both
            // outcomes must re-enable the submit button.
            URL.FEEDBACK = url + "/none";
            View again = feedback("取件码识别不到", "").findViewById(R.id.btn_submit);
            waitFor(again::isEnabled);
        } finally {
            // Restored in finally so a failed assertion does not leave later tests posting to the
            // wrong address.
            URL.FEEDBACK = url;
        }
    }
}
