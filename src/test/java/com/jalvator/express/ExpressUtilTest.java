/*
 * Checks the SMS parser: extractCompany, extractCode and extractAddress against sample notices,
 * against messages that are not parcel notices, against null, and with company and address rules
 * saved in preferences. Each case joins the three results as "company|code|address", so one
 * assertion shows all three at once.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.heart.ExpressUtil;
import com.jalvator.express.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the SMS parser's company, code and place rules. */
@RunWith(RobolectricTestRunner.class)
public class ExpressUtilTest {
    private final Context ctx = ApplicationProvider.getApplicationContext();

    private void check(String sms, String company, String code, String address) {
        // The SMS is the assertion message, so a failure names the sample; a null company
        // concatenates as "null", and every case uses the sender 1069.
        assertEquals(sms, company + "|" + code + "|" + address, ExpressUtil.extractCompany(ctx, sms, "1069")
                + "|" + ExpressUtil.extractCode(sms) + "|" + ExpressUtil.extractAddress(ctx, sms));
    }

    @Test
    public void readsCourierCodeAndPlaceFromTheCommonShapes() {
        // the two shapes of match/SmsParser
        check("【菜鸟驿站】取件码：5-2-3008，地址：金色家园菜鸟驿站", "菜鸟驿站", "5-2-3008", "金色家园菜鸟驿站");
        check("【丰巢】丰巢柜华府2号柜，取件码：443322", "丰巢", "443322", "丰巢柜华府2号柜");
        // a courier beside a pickup point is the company
        check("【中通快递】包裹已到达新华路妈妈驿站，请凭8-3-2021取件", "中通", "8-3-2021", "新华路妈妈驿站");
        check("【中国邮政】EMS已到达城东邮局，提货码：DB8899", "邮政", "DB8899", "城东邮局");
        check("【韵达】快件已派送至北门快递超市，凭取件码 76-3-21 领取", "韵达", "76-3-21", "北门快递超市");
        // mended: 送达至 kept 至, 『 hid the code, a bare 丰巢柜 hid the place after 至
        check("【京东】已送达至华侨城京东自提点，提货码：A1234", "京东", "A1234", "华侨城京东自提点");
        check("【妈妈驿站】包裹已到达东方店，取货码『6688』", "妈妈驿站", "6688", "东方店");
        check("【丰巢】包裹已投递至阳光3号丰巢柜，取件码：556677", "丰巢", "556677", "阳光3号丰巢柜");
        // the place follows 包裹在 or 至, not the signature, and a 丰巢柜 that ends in 取件 is not the whole place
        check("【菜鸟驿站】您有包裹在幸福家园3栋菜鸟驿站，凭取件码5-3-2046取件", "菜鸟驿站", "5-3-2046", "幸福家园3栋菜鸟驿站");
        check("【丰巢】凭取件码「384756」至阳光城2期丰巢柜取件", "丰巢", "384756", "阳光城2期丰巢柜");
        // no known name: the signature, else no company; no place: 未知地址
        check("【拼多多】包裹已到达多多自提点，取件码：6-7-8901", "拼多多", "6-7-8901", "多多自提点");
        check("【菜鸟驿站】您的快递到了，取件码1234", "菜鸟驿站", "1234", "未知地址");
        // No bracketed signature and no known name, so the company is null and reads "null" in the
        // joined string.
        check("您的包裹已到翠苑驿站，凭7-1-2233取件", "null", "7-1-2233", "翠苑驿站");
    }

    @Test
    public void noParcelNoticeGivesNoCompanyAndNoCodeGivesNull() {
        // A verification-code message from a bank sender gives no company.
        assertNull(ExpressUtil.extractCompany(ctx, "【某银行】您的验证码是483920", "95588"));
        assertNull(ExpressUtil.extractCompany(ctx, "周末一起吃饭吗？", "138"));
        assertNull(ExpressUtil.extractCompany(ctx, null, "1069"));
        // a code word lets 验证码 through; then the sender names the courier
        assertEquals("顺丰", ExpressUtil.extractCompany(ctx, "快件取件码1234，验证码勿告诉他人", "顺丰速运"));
        assertNull(ExpressUtil.extractCode("【中通】您的包裹正在派送中"));
        assertNull(ExpressUtil.extractCode(null));
        // Null text gives the 未知地址 fallback rather than null.
        assertEquals("未知地址", ExpressUtil.extractAddress(ctx, null));
    }

    @Test
    public void savedRulesInTheTextComeFirstLongestWins() {
        SharedPreferencesUtil.saveCompanyRule(ctx, "多多");
        SharedPreferencesUtil.saveCompanyRule(ctx, "多多买菜");
        SharedPreferencesUtil.saveAddressRule(ctx, "幸福");
        SharedPreferencesUtil.saveAddressRule(ctx, "幸福东门");
        // Both rule pairs appear in the text and the longer rule of each wins: 多多买菜 over 多多 and
        // 幸福东门 over 幸福, ahead of 中通 from the signature.
        check("【中通】包裹到幸福东门多多买菜点，取件码：1-2-3456", "多多买菜", "1-2-3456", "幸福东门");
        // No saved rule appears in this text, so the signature and the 驿站 place are used as usual.
        check("【中通】包裹到学校驿站，取件码：1-2-3456", "中通", "1-2-3456", "学校驿站");
    }
}
