package com.jalvator.express;

import static com.jalvator.express.CarAccountFlowTest.newPhone;
import static com.jalvator.express.CarSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** ManagerActivity's tabs 添加车辆 (FragmentCar) and 添加管理员 (FragmentAdmin), as a plot's super admin. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    private static View managerPage(Class<? extends Fragment> type) {
        return page(Robolectric.buildActivity(ManagerActivity.class).setup().get(), type);
    }

    @Test
    public void carsAreAddedPagedByTenAsTheListScrollsShownAndDeletedAfterConfirmation() {
        register(newPhone());
        View cars = managerPage(FragmentCar.class);
        String phone = "";
        for (int i = 1; i <= 11; i++) {
            String p = phone = newPhone();
            assertEquals("添加成功", addCar(cars, p, "京A" + (12340 + i)));
            TestBackend.waitFor(() -> row(cars, 0).contains(mask(p)));
        }
        assertEquals(10, count(cars));
        list(cars).scrollBy(0, 100_000);
        TestBackend.waitFor(() -> count(cars) == 11);
        clickRow(cars, 0, 0);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        dialog("车辆详情", "车牌号: 京A12351\n电话: " + phone + "\n起始时间: " + today + "\n结束时间: ");

        clickRow(cars, 0, R.id.btn_delete);
        confirm(dialog("确定要删除吗？"));
        assertEquals(10, count(cars));
        TestBackend.waitFor(() -> "删除车辆成功".equals(toast()));
    }

    @Test
    public void carFormRefusesAShortPhoneAnEmptyPlateMissingDatesAnEndBeforeTheStartAndABadPlate() {
        register(newPhone());
        View cars = managerPage(FragmentCar.class);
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
        pickDate(cars, R.id.et_start_date, 5);
        assertEquals("结束日期不能早于开始日期", toast());
        assertEquals("", ((TextView) cars.findViewById(R.id.et_end_date)).getText().toString());
        assertEquals("车牌号格式不正确", addCar(cars, "13812345678", "AB12345"));
    }

    @Test
    public void adminsAreAddedPagedByTenAsTheListScrollsShownAndDeleted() {
        register(newPhone());
        View admins = managerPage(FragmentAdmin.class);
        String phone = "";
        for (int i = 1; i <= 10; i++) {
            String p = phone = newPhone();
            assertEquals("添加成功", addAdmin(admins, "李" + i, p));
            TestBackend.waitFor(() -> row(admins, 0).contains(mask(p)));
        }
        assertEquals(10, count(admins));
        list(admins).scrollBy(0, 100_000);
        TestBackend.waitFor(() -> count(admins) == 11);
        clickRow(admins, 0, 0);
        dialog("管理员详情", "姓名: 李10\n电话: " + phone);

        clickRow(admins, 0, R.id.btn_delete);
        confirm(dialog("确定要删除管理员吗？"));
        assertEquals(10, count(admins));
        TestBackend.waitFor(() -> "删除管理员成功".equals(toast()));
    }

    @Test
    public void adminFormRefusesAnEmptyNameABadNumberAndAnExistingAdmin() {
        String boss = newPhone();
        register(boss);
        View admins = managerPage(FragmentAdmin.class);
        assertEquals("请输入姓名", addAdmin(admins, " ", "13812345678"));
        assertEquals("请输入有效手机号", addAdmin(admins, "王五", "12812345678"));
        assertEquals("该手机号已是管理员", addAdmin(admins, "王五", boss));
    }
}
