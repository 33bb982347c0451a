/*
 * Covers the tabbed program: tab pages, the profile list, MeFragment and the settings screen's
 * logout, reusing helpers from CarAccountFlowTest. logIn writes the login keys straight into the
 * shared config preferences, so a test can switch state without the login flow. Screens that read
 * those keys on resume then show the change. row waits for the next frame and finds a RecyclerView
 * row by its text.
 */
package com.jalvator.express;

import static com.jalvator.express.CarAccountFlowTest.config;
import static com.jalvator.express.CarAccountFlowTest.meTab;
import static com.jalvator.express.CarAccountFlowTest.next;
import static com.jalvator.express.CarAccountFlowTest.started;
import static com.jalvator.express.CarAccountFlowTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalvator.express.enity.MeInfo;
import com.jalvator.express.tab.DiscoverFragment;
import com.jalvator.express.tab.ITabClickListener;
import com.jalvator.express.tab.MeFragment;
import com.jalvator.express.tab.ProfileFragment;
import com.jalvator.express.tab.PsCarAccessFragment;
import com.jalvator.express.util.AuthUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {

    static void logIn() {
        // commit is synchronous, so the keys are readable at once; loginPhone shows up masked and
        // plotCode as the area code.
        config().edit().putBoolean("isLogIn", true).putString("loginPhone", "13812345678")
                .putString("plotCode", "880123").putLong("userId", 7).commit();
    }

    @Test
    public void tabsShowTheirPagesAndSurviveRecreation() {
        ActivityController<TabMainActivity> c = Robolectric.buildActivity(TabMainActivity.class).setup();
        TabLayout tabs = c.get().findViewById(R.id.tab_layout);
        String[] titles = {"通行", "发现", "我的"};
        Class<?>[] pages = {PsCarAccessFragment.class, DiscoverFragment.class, ProfileFragment.class};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        tabs.getTabAt(1).select();
        // Selecting the already selected tab again must not add a fragment: there are still three
        // afterwards.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = c.get().getSupportFragmentManager().getFragments();
        assertEquals(3, shown.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(pages[i].isInstance(shown.get(i)));
            assertTrue(((ITabClickListener) shown.get(i)).getFragment() == shown.get(i));
            // Only the selected tab's fragment is visible; the other two stay added but hidden.
            assertEquals(i == 1, shown.get(i).isVisible());
        }
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> restored = c.get().getSupportFragmentManager().getFragments();
        assertEquals(3, restored.size());
        // After recreation the three fragments are restored, and the first tab is shown rather
        // than the one selected before.
        assertTrue(restored.get(0).isVisible() && !restored.get(2).isVisible());
    }

    @Test
    public void profileTabLoggedInOffersMembershipFeedbackAndLogout() {
        logIn();
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ListView list = meTab(tab);
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            rows += ((MeInfo) list.getItemAtPosition(i)).getName() + " ";
        }
        // Rows are joined with a trailing space after each, so the expected string ends in one.
        assertEquals("我的会员 意见反馈 关于我们 退出登录 ", rows);
        assertEquals("->区域编号:880123", ((TextView) tab.findViewById(R.id.tv_plot_code)).getText().toString());
        tap(list, "我的会员");
        started(tab, SubscriptionActivity.class);
        tap(list, "意见反馈");
        started(tab, FeedbackActivity.class);
        tap(list, "关于我们");
        // The about row starts no activity.
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    /** The laid-out row with this title (the next frame lays out an updated list). */
    static View row(RecyclerView rv, String title) {
        // Only laid-out children are searched, so a row scrolled out of view is not found; each
        // child is cast to TextView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i)).getText().toString().equals(title)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** MeFragment, which nothing in the app hosts, on a CaSettingsActivity. */
    @Test
    public void meFragmentRowsAndTheSettingsScreenLogOut() {
        ActivityController<CaSettingsActivity> host = Robolectric.buildActivity(CaSettingsActivity.class).setup();
        MeFragment me = new MeFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        View v = me.requireView();
        RecyclerView rv = v.findViewById(R.id.rv_settings);
        // Logged out the adapter has five rows and the area code line is hidden.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, v.findViewById(R.id.tv_plot_code).getVisibility());
        row(rv, "立即登录").performClick();
        started(host.get(), LoginMainActivity.class);
        row(rv, "意见反馈").performClick();
        started(host.get(), FeedbackActivity.class);
        row(rv, "关于我们").performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("当前版本：1.0.0", message.getText().toString());

        logIn();
        // pause and resume make the fragment read the login keys again.
        host.pause().resume();
        assertEquals("用户：138****5678", ((TextView) v.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("区域编号：880123", ((TextView) v.findViewById(R.id.tv_plot_code)).getText().toString());
        row(rv, "设置").performClick();
        // Once logged in, four rows are laid out.
        assertEquals(4, rv.getChildCount());
        CaSettingsActivity settings = next(host.get(), CaSettingsActivity.class);
        // Logout clears isLogIn, removes loginPhone, finishes the screen and starts
        // TabMainActivity with CLEAR_TOP.
        settings.findViewById(R.id.btn_logout).performClick();
        assertFalse(config().getBoolean("isLogIn", true));
        assertFalse(config().contains("loginPhone"));
        assertTrue(settings.isFinishing());
        // peek leaves the intent queued so next() can build the tab screen from it.
        Intent back = shadowOf(settings).peekNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Back on the tab screen the profile list again offers login.
        tap(meTab(next(settings, TabMainActivity.class)), "立即登录");
    }

    @Test
    public void checkLoginWithActionRunsTheActionOnlyWhenLoggedIn() {
        CaSettingsActivity a = Robolectric.buildActivity(CaSettingsActivity.class).setup().get();
        AtomicBoolean ran = new AtomicBoolean();
        // Logged out, the action does not run and the login screen is started instead.
        AuthUtils.checkLoginWithAction(a, () -> ran.set(true));
        assertFalse(ran.get());
        started(a, LoginMainActivity.class);
        logIn();
        AuthUtils.checkLoginWithAction(a, () -> ran.set(true));
        assertTrue(ran.get());
        // Logged in, the action runs and no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
