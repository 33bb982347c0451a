/*
 * Exercises MainActivity's grouped, pending and received parcel lists, and PendingExpressActivity,
 * over a database that each test fills through Parcels before building the activity. Loading and
 * signing finish asynchronously and post back, so every check waits on TestBackend.waitFor. Views
 * are found by position: shown() digs out the list MainActivity adds after the grouped list, rowOf
 * scans that list for a pickup code, and sign ticks one row and clicks the view beside the list.
 * The dao field reads stored parcels back to confirm what signing changed.
 */
package com.jalvator.express;

import static com.jalvator.express.Parcels.at;
import static com.jalvator.express.Parcels.parcel;
import static com.jalvator.express.Parcels.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;
import com.jalvator.express.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Jobs 4, 5 and 6: MainActivity's grouped, pending and received lists and the pending row menu;
 * job 8: PendingExpressActivity, which nothing starts (launched directly).
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelListsTest {
    /**
     * This field is initialised per test instance, before any test body runs. That reopens the DAO
     * singleton on this test's application context before Parcels.store uses getInstance.
     */
    private final ExpressItemDao dao = Parcels.freshDao();

    /** The list that MainActivity adds after the grouped list. */
    private static RecyclerView shown(MainActivity main) {
        // Depends on layout. content_container's second child holds the list at index 0 and, at
        // index 1, the view that sign and the prompt check click to sign.
        return (RecyclerView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.content_container)).getChildAt(1)).getChildAt(0);
    }

    private static View rowOf(RecyclerView list, String code) {
        // There is no end condition. If no row has the code, Parcels.row reaches a position
        // without a holder and throws instead of returning.
        for (int i = 0; ; i++) {
            if (text(Parcels.row(list, i), R.id.tv_code).equals(code)) {
                return Parcels.row(list, i);
            }
        }
    }

    private ExpressItem stored(String code) {
        // get() throws NoSuchElementException when no stored parcel has the code.
        return dao.getAll().stream().filter(i -> i.getPickupCode().equals(code)).findFirst().get();
    }

    private void sign(MainActivity main, String code, int left) {
        RecyclerView pending = shown(main);
        rowOf(pending, code).findViewById(R.id.cb_select).performClick();
        ((ViewGroup) pending.getParent()).getChildAt(1).performClick();
        // left is the number of pending rows expected after this one is signed. For example,
        // signing 1111 out of three leaves 2.
        TestBackend.waitFor(() -> stored(code).isReceived() && pending.getAdapter().getItemCount() == left);
        assertEquals("已签收1个快递", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsByDayNewestFirstAndSignsByHeaderOrParcel() {
        // There are five parcels over three days. Today has 2222 and 3333, both unsigned.
        // Yesterday has 4444 signed and 5555 unsigned. Two days ago has 1111, signed.
        Parcels.store(parcel("1111", "中通", "A", "a", at(2, 600), true), parcel("2222", "圆通", "B", "b", at(0, 60), false),
                parcel("3333", "韵达", "C", "c", at(0, 120), false), parcel("4444", "申通", "D", "d", at(1, 60), true),
                parcel("5555", "京东", "E", "e", at(1, 90), false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = main.findViewById(R.id.rvDateGroup);
        // Three day groups, one for each distinct day.
        TestBackend.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 3);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < 3; i++) {
            // Groups are newest first, so row i shows the date i days back.
            assertEquals(day.format(new Date(at(i == 2 ? 2 : i, 0))), text(Parcels.row(groups, i), R.id.tvDate));
        }
        // Today's header shows zero signed and two pending, read as one concatenated string.
        assertEquals("已签收:0待签收:2", text(Parcels.row(groups, 0), R.id.tvSignCount) + text(Parcels.row(groups, 0), R.id.tvUnSignCount));
        assertEquals("待签收:1", text(Parcels.row(groups, 1), R.id.tvUnSignCount));
        // A fully signed group shows a single all-signed label, and its parcel list starts
        // collapsed.
        assertEquals("全部签收", text(Parcels.row(groups, 2), R.id.tvSignCount));
        assertEquals(View.GONE, Parcels.row(groups, 2).findViewById(R.id.rvExpressItems).getVisibility());

        // tapping a header collapses and expands it
        Parcels.row(groups, 0).performClick();
        assertEquals(View.GONE, Parcels.row(groups, 0).findViewById(R.id.rvExpressItems).getVisibility());
        Parcels.row(groups, 0).performClick();
        assertEquals(View.VISIBLE, Parcels.row(groups, 0).findViewById(R.id.rvExpressItems).getVisibility());

        // ticking a header signs all its parcels
        Parcels.row(groups, 0).findViewById(R.id.rbDate).performClick();
        // Ticking today's header signs both of its parcels in the database, and the header
        // switches to the all-signed label.
        TestBackend.waitFor(() -> stored("2222").isReceived() && stored("3333").isReceived());
        assertEquals("全部签收", text(Parcels.row(groups, 0), R.id.tvSignCount));

        // ticking one parcel signs it
        RecyclerView items = Parcels.row(groups, 1).findViewById(R.id.rvExpressItems);
        // The order of the two rows inside yesterday's group isn't assumed, so the test finds
        // which row holds 5555. The other row is 4444, which is already signed.
        int at = text(Parcels.row(items, 0), R.id.tvPickupCode).equals("5555") ? 0 : 1;
        Parcels.row(items, at).findViewById(R.id.rbExpress).performClick();
        TestBackend.waitFor(() -> stored("5555").isReceived());
        // Signing 5555, the last unsigned parcel, turns yesterday's header to all-signed too.
        assertEquals("全部签收", text(Parcels.row(groups, 1), R.id.tvSignCount));
    }

    @Test
    public void pendingViewSignsTheSelectedAndReceivedViewListsLatestSigningFirst() throws Exception {
        Parcels.store(parcel("1111", "中通", "A", "a", at(0, 10), false),
                parcel("2222", "圆通", "B", "b", at(0, 20), false), parcel("3333", "韵达", "C", "c", at(1, 30), false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_pending).performClick();
        TestBackend.waitFor(() -> shown(main).getAdapter().getItemCount() == 3);
        ((ViewGroup) shown(main).getParent()).getChildAt(1).performClick();
        // Signing with nothing ticked only shows a prompt and changes nothing.
        assertEquals("请选择要签收的快递", ShadowToast.getTextOfLatestToast());
        sign(main, "1111", 2);
        // The short sleep gives 2222 a later received time than 1111, so the received list's order
        // below is fixed.
        Thread.sleep(5);
        sign(main, "2222", 1);

        // the next start reopens the pending view
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The pending view is remembered across starts: a new MainActivity hides the grouped list
        // and shows pending.
        assertEquals(View.GONE, next.findViewById(R.id.rvDateGroup).getVisibility());
        TestBackend.waitFor(() -> shown(next).getAdapter().getItemCount() == 1);
        // Only 3333 is still unsigned.
        assertEquals("3333", text(Parcels.row(shown(next), 0), R.id.tv_code));

        next.findViewById(R.id.btn_received).performClick();
        RecyclerView received = shown(next);
        TestBackend.waitFor(() -> received.getAdapter().getItemCount() == 2);
        // The received list is latest signing first: 2222 was signed after 1111.
        assertEquals("2222", text(Parcels.row(received, 0), R.id.tv_code));
        assertEquals("1111", text(Parcels.row(received, 1), R.id.tv_code));
        // The received-time label is checked only by its prefix, up to the first two digits of the
        // year.
        assertTrue(text(Parcels.row(received, 0), R.id.tv_received_time).startsWith("签收时间: 20"));

        next.findViewById(R.id.btn_switch).performClick();
        // Switching back removes the added list, leaving only the grouped list in the container.
        assertEquals(1, ((ViewGroup) next.findViewById(R.id.content_container)).getChildCount());
        RecyclerView groups = next.findViewById(R.id.rvDateGroup);
        assertEquals(View.VISIBLE, groups.getVisibility());
        // The remaining parcels span two days: today (1111, 2222) and yesterday (3333).
        TestBackend.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 2);
    }

    private static void menu(View row, int item) {
        // btn_more opens a PopupMenu. ShadowPopupMenu hands back the latest popup, and the item is
        // chosen by calling its click listener with the menu item directly.
        row.findViewById(R.id.btn_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void rowMenuShowsTheSmsAndCorrectionSavesRulesAndAppliesThem() {
        String sms = "【兔喜】包裹到阳光花园，取件码5-1-3021";
        // The second parcel's SMS contains the same place and company words as the first. The
        // third parcel has its own address and company, so it shows that a correction reaches only
        // matching parcels.
        Parcels.store(parcel("5-1-3021", "快递", "未知地址", sms, at(0, 10), false),
                parcel("6-1-1111", "快递", "未知地址", "兔喜包裹到阳光花园", at(0, 20), false),
                parcel("7-7-7777", "中通", "学校驿站", "中通包裹到学校驿站", at(0, 30), false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_pending).performClick();
        RecyclerView pending = shown(main);
        TestBackend.waitFor(() -> pending.getAdapter().getItemCount() == 3);

        menu(rowOf(pending, "5-1-3021"), R.id.action_raw_sms);
        AlertDialog raw = (AlertDialog) ShadowDialog.getLatestDialog();
        // The raw-SMS dialog's message is the stored SMS, unchanged.
        assertEquals(sms, text(raw.getWindow().getDecorView(), android.R.id.message));

        menu(rowOf(pending, "5-1-3021"), R.id.action_correct);
        AlertDialog correct = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) correct.findViewById(R.id.et_address)).setText("阳光花园");
        ((EditText) correct.findViewById(R.id.et_company)).setText(" 兔喜 ");
        correct.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saving a correction runs in the background and posts back, so settle drains both before
        // the checks.
        Parcels.settle();

        Context ctx = ApplicationProvider.getApplicationContext();
        assertTrue(SharedPreferencesUtil.getAddressRules(ctx).contains("阳光花园"));
        assertTrue(SharedPreferencesUtil.getCompanyRules(ctx).contains("兔喜"));
        // The saved rules are applied to the corrected parcel and to 6-1-1111, whose SMS also
        // matches. The parcels are updated in the database and in the visible rows.
        for (String code : new String[]{"5-1-3021", "6-1-1111"}) {
            assertEquals("阳光花园|兔喜", stored(code).getAddress() + "|" + stored(code).getCompany());
            assertEquals("阳光花园", text(rowOf(pending, code), R.id.tv_address));
        }
        // 7-7-7777's SMS doesn't match the new rules, so it keeps its own address and company.
        assertEquals("学校驿站|中通", stored("7-7-7777").getAddress() + "|" + stored("7-7-7777").getCompany());
    }

    @Test
    public void pendingActivitySignsTheSelectedAndClosesWhenNoneAreLeft() {
        Parcels.store(parcel("1111", "中通", "A", "a", at(0, 10), false), parcel("2222", "圆通", "B", "b", at(0, 20), false));
        PendingExpressActivity pending = Robolectric.buildActivity(PendingExpressActivity.class).setup().get();
        RecyclerView list = pending.findViewById(R.id.rvPendingExpress);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Confirming with nothing ticked only shows a prompt.
        pending.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择要签收的快递", ShadowToast.getTextOfLatestToast());

        Parcels.row(list, 0).findViewById(R.id.cb_select).performClick();
        pending.findViewById(R.id.btn_confirm).performClick();
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // One parcel was signed, one row remains, and the toast counts the signed parcels.
        assertEquals("已标记1个快递为已签收", ShadowToast.getTextOfLatestToast());
        Parcels.row(list, 0).findViewById(R.id.cb_select).performClick();
        pending.findViewById(R.id.btn_confirm).performClick();
        // Signing the last pending parcel finishes the activity, with a toast saying nothing is
        // pending.
        TestBackend.waitFor(pending::isFinishing);
        assertEquals("没有待签收的快递", ShadowToast.getTextOfLatestToast());
        // Both parcels are now stored as received.
        assertEquals(2, dao.getAllReceivedByReceivedDateDesc().size());
    }

    @Test
    public void pendingActivityConfirmBeforeTheListHasLoadedSignsNothing() {
        Parcels.store(parcel("1111", "中通", "A", "a", at(0, 10), false));
        // Only create() runs, not setup(), so the activity isn't started or resumed. The confirm
        // click below therefore happens before the list has loaded.
        PendingExpressActivity pending = Robolectric.buildActivity(PendingExpressActivity.class).create().get();
        pending.findViewById(R.id.btn_confirm).performClick();
        RecyclerView list = pending.findViewById(R.id.rvPendingExpress);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list loads afterwards, and the early confirm has signed nothing.
        assertEquals(false, stored("1111").isReceived());
    }

    @Test
    public void pendingActivityClosesAtOnceWhenNothingIsPending() {
        PendingExpressActivity pending = Robolectric.buildActivity(PendingExpressActivity.class).setup().get();
        // With no pending parcels at all, the activity finishes as soon as it has loaded.
        TestBackend.waitFor(pending::isFinishing);
        assertEquals("没有待签收的快递", ShadowToast.getTextOfLatestToast());
    }
}
