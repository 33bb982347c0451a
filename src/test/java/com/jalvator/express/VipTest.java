/*
 * Opens VipActivity from the settings screen and SubscriptionActivity from the tab screen's
 * profile list, waits for their plans or status to load from the backend, then checks that
 * purchasing starts WeChat's pay entry with the request fields as extras. Without WeChat
 * installed, purchasing ends in a toast. installWeChat and settings come from WeChatAccountTest.
 */
package com.jalvator.express;

import static com.jalvator.express.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvator.express.adapter.PriceListAdapter;
import com.jalvator.express.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.UncheckedIOException;

/** Both VIP screens against the stand-in: plans or status, then an unpaid order handed to WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    private static VipActivity vip() {
        SettingsActivity s = WeChatAccountTest.settings().get();
        s.findViewById(R.id.btnBecomeVip).performClick();
        VipActivity v = Robolectric.buildActivity(VipActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        PriceListAdapter plans = (PriceListAdapter) ((ListView) v.findViewById(R.id.price_view)).getAdapter();
        // Plans load from the network; two must arrive, and the first is preselected.
        waitFor(() -> plans.getCount() == 2);
        assertEquals(0, plans.getSelectedPosition());
        assertEquals("月度会员", plans.getItem(0).getPlanName());
        return v;
    }

    private static Intent payRequest(Activity a) {
        // The order is created over the network before the pay intent starts, so this waits for
        // it; peek leaves the intent queued for the following get.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(WeChatAccountTest.WX + ".PayEntry", pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals("Sign=WXPay", pay.getStringExtra("_wxapi_payreq_packagevalue"));
        return pay;
    }

    @Test
    public void vipListsThePlansAndHandsTheChosenOrderToWeChatPay() throws Exception {
        WeChatAccountTest.installWeChat();
        VipActivity v = vip();
        ListView list = v.findViewById(R.id.price_view);
        // Position 1 selects the second plan, and the selection moves to it before purchase.
        list.performItemClick(null, 1, 1);
        assertEquals(1, ((PriceListAdapter) list.getAdapter()).getSelectedPosition());
        v.findViewById(R.id.btnPurchase).performClick();
        assertEquals(Constant.appId, payRequest(v).getStringExtra("_wxapi_payreq_appid"));
    }

    @Test
    public void vipOrderWithoutWeChatEndsInNotInstalled() {
        vip().findViewById(R.id.btnPurchase).performClick();
        waitFor(() -> "未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void memberScreenShowsNonMemberAndPaysTheChosenPlanThroughWeChat() throws Exception {
        try {
            // listen throws UncheckedIOException when port 80 is already bound from an earlier
            // test in this JVM, and the running server is then reused.
            TestBackend.get().listen(80);   // your-server.example maps to 127.0.0.1 (pom: jdk.net.hosts.file)
        } catch (UncheckedIOException alreadyListening) {
        }
        WeChatAccountTest.installWeChat();
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ListView me = tabs.findViewById(R.id.meListView);
        // Logged out, position 1 is the membership row.
        me.performItemClick(null, 1, 1);   // logged out: 立即登录, 我的会员, ...
        Intent open = shadowOf(tabs).getNextStartedActivity();
        SubscriptionActivity sub = Robolectric.buildActivity(SubscriptionActivity.class, open).setup().get();
        TextView status = sub.findViewById(R.id.member_status);
        // Status loads asynchronously; a non-member has no expiry date.
        waitFor(() -> status.getText().toString().equals("当前状态: 非会员"));
        assertEquals("到期时间: -", ((TextView) sub.findViewById(R.id.expiry_date)).getText().toString());

        // Chooses the quarterly plan before paying.
        sub.findViewById(R.id.quarterly_radio).performClick();
        sub.findViewById(R.id.pay_button).performClick();
        assertEquals("wx0000000000000000", payRequest(sub).getStringExtra("_wxapi_payreq_appid"));
    }
}
