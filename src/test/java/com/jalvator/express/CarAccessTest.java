/*
 * Robolectric tests of the 通行 tab in TabMainActivity, the ManagerActivity it opens and the
 * CustomCameraScannerActivity it starts. Steps come from CarSteps and TestBackend.
 * TestBackend.waitFor is used wherever a result does not arrive before the call returns. The main
 * test tells one story: the first account adds a car and a helper admin, scans an accepted plate
 * and a refused one, finds the passage listed, and then, after registering as the helper, is
 * refused the manager. The error test points URL.ADD_CAR_RECORD at an unreachable port and then at
 * a missing path, and restores it in finally.
 */
package com.jalvator.express;

import static com.jalvator.express.CarAccountFlowTest.newPhone;
import static com.jalvator.express.CarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvator.express.tab.PsCarAccessFragment;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalvator.express.util.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 通行 tab (PsCarAccessFragment) and the scanner it starts. */
@RunWith(RobolectricTestRunner.class)
public class CarAccessTest {

    @Test
    public void aCarAddedInTheManagerIsScannedInAndListedAndAnOrdinaryAdminIsKeptOutOfTheManager() throws Exception {
        // The plate takes the boss phone's characters from index 6 onward, so each new phone gives
        // a new plate.
        String boss = newPhone(), helper = newPhone(), owner = newPhone(), plate = "京A" + boss.substring(6);
        // The first registered account is the one later allowed into the manager, while the helper
        // is refused at the end.
        register(boss);
        ActivityController<TabMainActivity> tabC = Robolectric.buildActivity(TabMainActivity.class).setup();
        TabMainActivity tab = tabC.get();
        tab.findViewById(R.id.btn_manage).performClick();
        // started returns the intent the tab launched. The test checks that it targets
        // ManagerActivity before building that activity from it.
        Intent manager = started(tab);
        assertEquals(ManagerActivity.class.getName(), manager.getComponent().getClassName());
        ManagerActivity m = Robolectric.buildActivity(ManagerActivity.class, manager).setup().get();
        View cars = page(m, FragmentCar.class);
        assertEquals("添加成功", addCar(cars, owner, plate));
        // Waits until the car list shows exactly one row before the admin is added.
        TestBackend.waitFor(() -> count(cars) == 1);
        assertEquals("添加成功", addAdmin(page(m, FragmentAdmin.class), "张三", helper));

        // An accepted scan must also record a passage, which the travel list shows further down.
        assertEquals("车辆 " + plate + " 验证通过，已记录通行", scanFromTab(tab, plate, true));
        // A plate that was never added must come back refused, with SCAN_FLAG false.
        assertEquals("车辆 京B54321 未在本小区备案，禁止通行", scanFromTab(tab, "京B54321", false));
        // The test relies on pause and resume to reload the passage list before it counts the
        // rows.
        tabC.pause().resume();
        View travel = page(tab, PsCarAccessFragment.class);
        TestBackend.waitFor(() -> count(travel) == 1);
        // Opens the first passage and checks that its detail dialog shows the plate and the
        // owner's phone.
        clickRow(travel, 0, 0);
        dialog("通行记录详情", "车牌号: " + plate + "\n电话: " + owner);

        // Registering the helper changes the logged-in account. The new tab still sees the same
        // passage but has no manager rights.
        register(helper);
        TabMainActivity tab2 = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        View travel2 = page(tab2, PsCarAccessFragment.class);
        TestBackend.waitFor(() -> count(travel2) == 1);
        tab2.findViewById(R.id.btn_manage).performClick();
        dialog("权限不足", "仅超级管理员可进入管理界面");
        // A refusal must not start any activity.
        assertNull(shadowOf(tab2).getNextStartedActivity());
    }

    /** Scans the code in a scanner started by the tab's scan button; returns the tab's result text. */
    private static String scanFromTab(TabMainActivity tab, String code, boolean accepted) throws Exception {
        tab.findViewById(R.id.btn_scan).performClick();
        // Takes the scanner intent the button launched, so the scanner is built with the same
        // extras.
        Intent scan = shadowOf(tab).getNextStartedActivityForResult().intent;
        CustomCameraScannerActivity s = Robolectric.buildActivity(CustomCameraScannerActivity.class, scan).setup().get();
        scan(s, code);
        // The result intent is read only after the scanner finishes.
        TestBackend.waitFor(s::isFinishing);
        Intent result = shadowOf(s).getResultIntent();
        // The default is the opposite of the expected value, so a missing SCAN_FLAG fails the
        // assert instead of passing by accident.
        assertEquals(accepted, result.getBooleanExtra("SCAN_FLAG", !accepted));
        // Delivers the scanner's result back to the tab the way Android would, so the tab updates
        // tv_result.
        shadowOf(tab).receiveResult(scan, shadowOf(s).getResultCode(), result);
        return ((TextView) tab.findViewById(R.id.tv_result)).getText().toString();
    }

    @Test
    public void theTorchButtonTurnsTheTorchOnThenOff() {
        TabMainActivity tab = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        tab.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(tab).getNextStartedActivityForResult().intent;
        CustomCameraScannerActivity s = Robolectric.buildActivity(CustomCameraScannerActivity.class, scan).setup().get();
        List<String> torch = new ArrayList<>();
        ((DecoratedBarcodeView) s.findViewById(R.id.barcode_scanner_view)).setTorchListener(new DecoratedBarcodeView.TorchListener() {
            public void onTorchOn() { torch.add("on"); }
            public void onTorchOff() { torch.add("off"); }
        });
        ArrayList<View> button = new ArrayList<>();
        // Finds the button by its 手电筒 text, so the test does not depend on a view id.
        s.getWindow().getDecorView().findViewsWithText(button, "手电筒", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        button.get(0).performClick();
        // Two clicks must toggle the torch, on first and then off, in that order.
        assertEquals(Arrays.asList("on", "off"), torch);
    }

    @Test
    public void loggedOutTheTabLoadsNoRecords() {
        Robolectric.buildActivity(TabMainActivity.class).setup();
        // Setting up with nobody logged in must not raise any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void whenTheCheckCannotBeSentOrGetsAnErrorStatusTheScannerGoesBackToScanning() throws Exception {
        TestBackend.get();
        String saved = URL.ADD_CAR_RECORD;
        // Port 1 on the loopback address, where nothing is expected to listen, so the check cannot
        // be sent.
        URL.ADD_CAR_RECORD = "http://127.0.0.1:1/vip/customer/addCarRecord";
        try {
            CustomCameraScannerActivity s = Robolectric.buildActivity(CustomCameraScannerActivity.class).setup().get();
            // Counts the CameraPreview resume() log lines first, so a higher count later shows the
            // scanner went back to scanning.
            long resumes = resumes();
            scan(s, "京A12345");
            TestBackend.waitFor(() -> resumes() > resumes);
            // Still open: a failed send returns the user to scanning instead of finishing with a
            // result.
            assertFalse(s.isFinishing());
            // A path the backend does not serve, so the reply is a 404 status rather than a
            // connection failure.
            URL.ADD_CAR_RECORD = URL.web + "/vip/customer/noSuchPath";
            long again = resumes();
            scan(s, "京A12345");
            // Waits for both a new resume and the toast that shows the status code.
            TestBackend.waitFor(() -> resumes() > again && "请求错误: 404".equals(toast()));
            assertFalse(s.isFinishing());
        } finally {
            // Restores the static URL so later tests in the same JVM use the real address.
            URL.ADD_CAR_RECORD = saved;
        }
    }

    private static long resumes() {
        // Counts only log entries whose message is exactly resume().
        return ShadowLog.getLogsForTag("CameraPreview").stream().filter(l -> l.msg.equals("resume()")).count();
    }
}
