/*
 * Checks the correction rules screen: reached from MainActivity's settings button and menu, it
 * lists the saved address and company rules, adds a rule through a dialog, deletes a selected rule
 * after confirmation, and reapplies the rules to stored parcels. Rules are seeded with
 * SharedPreferencesUtil and read back from it, while parcels are stored through Parcels and read
 * from the dao to see what a new rule changed.
 */
package com.jalvator.express;

import static com.jalvator.express.Parcels.at;
import static com.jalvator.express.Parcels.parcel;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;
import com.jalvator.express.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Job 7: the correction rules screen, reached from MainActivity's settings menu. */
@RunWith(RobolectricTestRunner.class)
public class CorrectionRulesActivityTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();
    private final ExpressItemDao dao = Parcels.freshDao();

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addRule(Activity rules, int list, String rule) {
        ((ViewGroup) rules.findViewById(list).getParent()).getChildAt(0).performClick();
        // The latest alert is the add dialog the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_rule)).setText(rule);
        confirm(dialog);
    }

    private String row(String code) {
        // Throws NoSuchElementException if no stored parcel has that pickup code.
        ExpressItem item = dao.getAll().stream().filter(i -> i.getPickupCode().equals(code)).findFirst().get();
        // Joins address and company as "address|company" so one assertion checks both.
        return item.getAddress() + "|" + item.getCompany();
    }

    @Test
    public void rulesAreListedAddedDeletedAndAppliedToStoredParcels() {
        SharedPreferencesUtil.saveAddressRule(ctx, "幸福东门");
        SharedPreferencesUtil.saveCompanyRule(ctx, "兔喜");
        // The SMS of 1111 contains both seeded rules; that of 2222 contains neither.
        Parcels.store(parcel("1111", "快递", "未知地址", "兔喜包裹到幸福东门", at(0, 10), false),
                parcel("2222", "快递", "未知地址", "包裹到阳光花园", at(0, 20), false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_set).performClick();
        // The settings click starts SettingsMenuActivity, which is built from that very intent.
        Activity menu = Robolectric.buildActivity(SettingsMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((ListView) menu.findViewById(R.id.lv_settings)).performItemClick(null, 1, 1);
        Activity rules = Robolectric.buildActivity(CorrectionRulesActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView addresses = rules.findViewById(R.id.lv_address_rules);
        ListView companies = rules.findViewById(R.id.lv_company_rules);
        assertEquals("幸福东门|兔喜", addresses.getAdapter().getItem(0) + "|" + companies.getAdapter().getItem(0));

        // a second address rule: each rule corrects only the parcels whose SMS contains it
        addRule(rules, R.id.lv_address_rules, "阳光花园");
        assertEquals(2, addresses.getAdapter().getCount());
        // 1111 matches both seeded rules; 2222 now takes 阳光花园 as its address and keeps 快递, since
        // no company rule appears in its SMS.
        assertEquals("幸福东门|兔喜", row("1111"));
        assertEquals("阳光花园|快递", row("2222"));
        assertEquals("规则已应用并更新数据库", ShadowToast.getTextOfLatestToast());

        // Selects the only company rule so that delete has a target.
        companies.performItemClick(null, 0, 0);
        rules.findViewById(R.id.btnDelete).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.emptySet(), SharedPreferencesUtil.getCompanyRules(ctx));
        assertEquals(0, companies.getAdapter().getCount());
        // Deleting the company rule leaves both address rules in place.
        assertEquals(2, SharedPreferencesUtil.getAddressRules(ctx).size());
    }

    @Test
    public void blankRuleAndDeleteWithoutSelectionAreRefused() {
        Activity rules = Robolectric.buildActivity(CorrectionRulesActivity.class).setup().get();
        // A rule of spaces only counts as blank and is refused with a toast.
        addRule(rules, R.id.lv_company_rules, "   ");
        assertEquals("规则不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptySet(), SharedPreferencesUtil.getCompanyRules(ctx));
        // With no rule selected, delete only shows a toast.
        rules.findViewById(R.id.btnDelete).performClick();
        assertEquals("请先选择规则", ShadowToast.getTextOfLatestToast());
    }
}
