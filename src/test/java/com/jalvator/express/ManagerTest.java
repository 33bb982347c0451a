/*
 * Drives ManagerActivity's car and admin tabs under Robolectric against TestBackend, after
 * registering a fresh phone number as the signed-in user. Each test builds the activity and uses
 * managerPage to get the tab's fragment view. It then works through the CarSteps helpers, either
 * adding rows and checking paging, the details dialog and deletion, or checking the form's refusal
 * messages. Paging is tested by swapping a public static URL field so that one page load fails,
 * restoring it, and scrolling again.
 */
package com.jalvator.express;

import static com.jalvator.express.CarAccountFlowTest.newPhone;
import static com.jalvator.express.CarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalvator.express.util.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** ManagerActivity's tabs 添加车辆 (FragmentCar) and 添加管理员 (FragmentAdmin), as a plot's super admin. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    private static View managerPage(Class<? extends Fragment> type) {
        // setup() takes the activity through create, start and resume, so the fragments exist
        // before page looks one up by type.
        return page(Robolectric.buildActivity(ManagerActivity.class).setup().get(), type);
    }

    /** Scrolls to the list's end while its next page can't be sent, then again once it can. */
    private static void scrollPastAFailedPage(View page, String url) throws Exception {
        // Reflection lets one helper swap either GET_CAR_LIST or GET_ADMIN_LIST by name. getField
        // only finds public fields, and get(null)/set(null) need the field to be static.
        Field f = URL.class.getField(url);
        String saved = (String) f.get(null);
        f.set(null, "http://127.0.0.1:1/");
        try {
            list(page).scrollBy(0, 100_000);
            TestBackend.waitFor(() -> toast().startsWith("加载失败"));
        } finally {
            // Restoring in finally means a timed-out wait can't leave the list URL broken for the
            // rest of the test.
            f.set(null, saved);
        }
        // Scrolling up and then down to the end again asks for the same page a second time, now
        // with the real URL, so the test shows the list retries after a failed load.
        list(page).scrollBy(0, -100);
        list(page).scrollBy(0, 100_000);
    }

    @Test
    public void carsAreAddedPagedByTenAsTheListScrollsShownAndDeletedAfterConfirmation() throws Exception {
        register(newPhone());
        View cars = managerPage(FragmentCar.class);
        String phone = "";
        // Eleven cars is one more than a page of ten, so the eleventh only appears after
        // scrolling.
        for (int i = 1; i <= 11; i++) {
            String p = phone = newPhone();
            assertEquals("添加成功", addCar(cars, p, "京A" + (12340 + i)));
            // The newest car heads the list, so after the loop row 0 is the eleventh car, plate
            // 京A12351 (12340 + 11), with the last generated phone.
            TestBackend.waitFor(() -> row(cars, 0).contains(mask(p)));
        }
        assertEquals(10, count(cars));
        scrollPastAFailedPage(cars, "GET_CAR_LIST");
        TestBackend.waitFor(() -> count(cars) == 11);
        clickRow(cars, 0, 0);
        // The details text expects today's date after the start label and nothing after the end
        // label.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dialog("车辆详情", "车牌号: 京A12351\n电话: " + phone + "\n起始时间: " + today + "\n结束时间: ");

        clickRow(cars, 0, R.id.btn_delete);
        confirm(dialog("确定要删除吗？"));
        TestBackend.waitFor(() -> "删除车辆成功".equals(toast()));
        // Deleting one of the eleven cars leaves ten.
        assertEquals(10, count(cars));
    }

    @Test
    public void carFormRefusesAShortPhoneAnEmptyPlateMissingDatesAnEndBeforeTheStartAndABadPlateAndKeepsAnUnsentCar() {
        register(newPhone());
        View cars = managerPage(FragmentCar.class);
        // Ten digits is one short, so the phone message appears first. The saves that follow show
        // the order of checks: phone, plate, start date, end date.
        type(cars, R.id.et_rig_phone, "1381234567");
        type(cars, R.id.vet, "");
        assertEquals("请输入正确的手机号", save(cars));
        type(cars, R.id.et_rig_phone, "13812345678");
        assertEquals("请输入正确的车牌号", save(cars));
        type(cars, R.id.vet, "京A12345");
        assertEquals("请输入起始日期", save(cars));
        pickDate(cars, R.id.et_start_date, 0);
        assertEquals("请输入结束日期", save(cars));
        pickDate(cars, R.id.et_end_date, 0);
        // Moving the start past the already picked end gives a toast and clears the end field.
        pickDate(cars, R.id.et_start_date, 5);
        assertEquals("结束日期不能早于开始日期", toast());
        assertEquals("", ((TextView) cars.findViewById(R.id.et_end_date)).getText().toString());
        assertEquals("车牌号格式不正确", addCar(cars, "13812345678", "AB12345"));
        String saved = URL.ADD_CAR_USER;
        // ADD_CAR_USER is assigned directly, so it is a public static non-final field. The send
        // fails and returns a message starting with 添加失败.
        URL.ADD_CAR_USER = "http://127.0.0.1:1/";
        try {
            assertTrue(addCar(cars, "13812345678", "京A12345").startsWith("添加失败"));
        } finally {
            URL.ADD_CAR_USER = saved;
        }
        // After the failed send the plate stays in the form, so the user can retry without typing
        // it again.
        assertEquals("京A12345", ((TextView) cars.findViewById(R.id.vet)).getText().toString());
    }

    @Test
    public void adminsAreAddedPagedByTenAsTheListScrollsShownAndDeleted() throws Exception {
        register(newPhone());
        View admins = managerPage(FragmentAdmin.class);
        String phone = "";
        for (int i = 1; i <= 10; i++) {
            String p = phone = newPhone();
            assertEquals("添加成功", addAdmin(admins, "李" + i, p));
            TestBackend.waitFor(() -> row(admins, 0).contains(mask(p)));
        }
        assertEquals(10, count(admins));
        scrollPastAFailedPage(admins, "GET_ADMIN_LIST");
        TestBackend.waitFor(() -> count(admins) == 11);
        clickRow(admins, 0, 0);
        // Row 0 is the most recently added admin, 李10.
        dialog("管理员详情", "姓名: 李10\n电话: " + phone);

        clickRow(admins, 0, R.id.btn_delete);
        confirm(dialog("确定要删除管理员吗？"));
        TestBackend.waitFor(() -> "删除管理员成功".equals(toast()));
        assertEquals(10, count(admins));
    }

    @Test
    public void adminFormRefusesAnEmptyNameABadNumberAndAnExistingAdmin() {
        String boss = newPhone();
        register(boss);
        View admins = managerPage(FragmentAdmin.class);
        // A name of a single space is refused as empty, so the name is trimmed before the check.
        assertEquals("请输入姓名", addAdmin(admins, " ", "13812345678"));
        // This number has eleven digits but is still refused, so the check is more than a length
        // test.
        assertEquals("请输入有效手机号", addAdmin(admins, "王五", "12812345678"));
        assertEquals("该手机号已是管理员", addAdmin(admins, "王五", boss));
    }
}
