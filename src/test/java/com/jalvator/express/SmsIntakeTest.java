/*
 * Checks that parcel pickup notices reach the database from two sources: a bulk read of the SMS
 * inbox, triggered by the import button or by MainActivity starting, and SMS_RECEIVED broadcasts
 * that queue delayed WorkManager work. setUp fills the in-memory Inbox provider under authority
 * "sms" with parcel notices, a repeat, and texts that must be ignored. Each test then reads rows
 * back through a fresh ExpressItemDao. Dates come from Parcels.at, so expected strings compare
 * exact timestamps. sms() builds raw 3GPP PDUs, so the app's own decoding, concatenation included,
 * is exercised.
 */
package com.jalvator.express;

import static com.jalvator.express.Parcels.at;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 2 and 3: parcels from the SMS inbox and from incoming SMS. */
@RunWith(RobolectricTestRunner.class)
public class SmsIntakeTest {
    /** The inbox behind authority "sms". */
    public static class Inbox extends ContentProvider {
        /**
         * A null path gives an in-memory SQLite database, so each provider instance starts empty
         * and nothing carries over between tests.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE inbox (body TEXT, date INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The Uri is ignored and the app's selection, arguments and sort order go straight to
            // SQLite, so its date filter and ordering run as real SQL on this one table.
            return db.query("inbox", columns, where, args, null, null, order);
        }

        void add(String body, long date) {
            // Values are bound as parameters, so bodies with quotes or punctuation need no
            // escaping.
            db.execSQL("INSERT INTO inbox VALUES (?, ?)", new Object[]{body, date});
        }

        /**
         * Writes are no-ops; the app only reads the inbox here.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static final String CAINIAO = "【菜鸟驿站】取件码：3-2-1024，地址：幸福东门驿站";
    private final Application app = ApplicationProvider.getApplicationContext();
    private ExpressItemDao dao;
    private Inbox inbox;

    @Before
    public void setUp() {
        dao = Parcels.freshDao();
        // Registers the provider so content resolver queries for authority "sms" reach this table
        // instead of the platform inbox.
        inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
        inbox.add(CAINIAO, at(0, 10));
        inbox.add("【丰巢】丰巢柜华府2号柜，取件码：443322", at(0, 20));
        inbox.add("【中通】已到达新华路驿站，请凭8-3-2021取件", at(1, 30));
        inbox.add("【京东】已送达至华侨城自提点，提货码：A1234", at(2, 30));
        // the same notice again that day (the newest is kept), and texts that add nothing
        inbox.add(CAINIAO, at(0, 30));
        inbox.add("【某银行】您的验证码是483920", at(0, 40));
        inbox.add("【中通】您的包裹正在派送中", at(0, 50));
        inbox.add("周末一起吃饭吗？", at(0, 60));
        // Codes of 3 and of 11 digits are absent from every expected list, so codes of such
        // lengths must not be taken as pickup codes.
        inbox.add("【顺丰】快件到门口，取件码：123", at(0, 70));
        inbox.add("【顺丰】快件到门口，取件码：12345678901", at(0, 80));
        // Absent from the expected results, so this date falls outside the span the import reads.
        inbox.add("【韵达】包裹到学校驿站，取件码：1-1-1111", at(8, 0));
    }

    /**
     * Flattens each row to company|code|address|epoch millis, so one list comparison checks every
     * field and the order getAll returns them in.
     */
    private List<String> stored() {
        return dao.getAll().stream().map(i -> i.getCompany() + "|" + i.getPickupCode() + "|" + i.getAddress() + "|"
                + i.getDate().getTime()).collect(Collectors.toList());
    }

    @Test
    public void importButtonStoresTheWeeksParcelNoticesAndListsThemByDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // without READ_SMS the button only asks for it
        main.findViewById(R.id.btn_import).performClick();
        // Without the permission the click only requests READ_SMS, and even after settling nothing
        // is imported.
        assertEquals(Manifest.permission.READ_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        Parcels.settle();
        assertEquals(0, dao.getAll().size());

        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        main.findViewById(R.id.btn_import).performClick();
        RecyclerView groups = main.findViewById(R.id.rvDateGroup);
        // Three date groups for four parcels: two fall on day 0, and the repeated Cainiao notice
        // is stored once, with the later at(0, 30) date.
        TestBackend.waitFor(() -> groups.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("菜鸟驿站|3-2-1024|幸福东门驿站|" + at(0, 30), "丰巢|443322|丰巢柜华府2号柜|" + at(0, 20),
                "中通|8-3-2021|新华路驿站|" + at(1, 30), "京东|A1234|华侨城自提点|" + at(2, 30)), stored());
    }

    @Test
    public void onResumeImportsAtMostEveryTwoHoursAndSkipsStoredParcels() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The permission is already granted, so the first start imports by itself and stores the
        // same four parcels as the button.
        TestBackend.waitFor(() -> dao.getAll().size() == 4);

        // a new start imports again: the same code and company on another day is a new parcel
        inbox.add(CAINIAO, at(1, 50));
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.waitFor(() -> dao.getAll().size() == 5);
        // Settling and counting again shows no further import adds a sixth row after the first
        // five appear.
        Parcels.settle();
        assertEquals(5, dao.getAll().size());

        // resuming within two hours does not read the inbox
        inbox.add("【圆通】包裹到学校驿站，取件码：7-7-7777", at(0, 90));
        // A resume within the two-hour window skips the inbox, so the new notice is not stored.
        again.pause().resume();
        Parcels.settle();
        assertEquals(5, dao.getAll().size());
    }

    @Test
    public void aNoticeNamingNoCourierAddsNothingAndOverlappingRulesStoreTheLongestWithoutDuplicates() {
        // This text names no courier, and its code 7-1-2233 is missing from the later code list,
        // so it is dropped.
        inbox.add("您的包裹已到翠苑驿站，凭7-1-2233取件", at(0, 5));
        inbox.add("【顺丰速运】您的快递已到达东门驿站，取件码：A12345", at(0, 6));
        // Rules saved before the import rewrite the matched company and address, so the A12345 row
        // is stored with these shorter values.
        SharedPreferencesUtil.saveCompanyRule(app, "快递");
        SharedPreferencesUtil.saveAddressRule(app, "东门");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> dao.getAll().size() >= 5);
        Parcels.settle();
        // Drops the trailing |timestamp so only company, code and address are compared.
        assertEquals("快递|A12345|东门", stored().get(2).replaceAll("\\|\\d+$", ""));

        Activity rules = Robolectric.buildActivity(CorrectionRulesActivity.class).setup().get();
        // Adds longer overlapping rules through the rules screen; after importing again the longer
        // match wins, and the existing A12345 row is updated instead of duplicated, as the
        // five-code list shows.
        CorrectionRulesActivityTest.addRule(rules, R.id.lv_company_rules, "顺丰速运");
        CorrectionRulesActivityTest.addRule(rules, R.id.lv_address_rules, "东门驿站");
        main.findViewById(R.id.btn_import).performClick();
        Parcels.settle();
        assertEquals(Arrays.asList("3-2-1024", "443322", "A12345", "8-3-2021", "A1234"),
                dao.getAll().stream().map(i -> i.getPickupCode()).collect(Collectors.toList()));
        assertEquals("顺丰速运|A12345|东门驿站", stored().get(2).replaceAll("\\|\\d+$", ""));
    }

    /** A 3GPP SMS_RECEIVED intent, one SMS-DELIVER PDU a part (UCS-2, a concatenation header when several). */
    private static Intent sms(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int p = 0; p < parts.length; p++) {
            // The header is a length byte of 5 followed by a concatenation element whose last two
            // bytes are the part count and this part's 1-based number; a single part gets no
            // header.
            byte[] udh = parts.length > 1 ? new byte[]{5, 0, 3, 1, (byte) parts.length, (byte) (p + 1)} : new byte[0];
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            // The 0x40 bit of the first octet flags a user data header and is set only when one
            // follows; the address length byte counts digits, not bytes.
            pdu.writeBytes(new byte[]{0, (byte) (udh.length > 0 ? 0x44 : 0x04), (byte) from.length(), (byte) 0x81}); // no SMSC, SMS-DELIVER
            // Address digits are packed two per byte, low nibble first, with F padding an odd
            // count: "95588" becomes 0x59, 0x85, 0xF8.
            for (int i = 0; i < from.length(); i += 2) {
                int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
                pdu.write(high << 4 | (from.charAt(i) - '0'));
            }
            pdu.writeBytes(new byte[]{0, 0x08, 0x62, 0x21, 0x61, 0x02, 0x03, 0x04, 0x23}); // PID, UCS-2, time
            // For these characters big-endian UTF-16 gives the same bytes as UCS-2.
            byte[] text = parts[p].getBytes(StandardCharsets.UTF_16BE);
            // With UCS-2 the length byte counts octets, header included; write keeps only the low
            // eight bits, so a part must stay under 256 octets.
            pdu.write(udh.length + text.length);
            pdu.writeBytes(udh);
            pdu.writeBytes(text);
            pdus[p] = pdu.toByteArray();
        }
        // The "format" extra tells the platform decoder which PDU format the bytes are in.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp");
    }

    @Test
    public void incomingParcelSmsIsStoredByTheWorkerAndShownInTheOpenList() throws Exception {
        // SynchronousExecutor runs work inline, so once the delay is marked met the worker has
        // stored its row before the next line reads it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView groups = main.findViewById(R.id.rvDateGroup);

        app.sendBroadcast(sms("10690000", CAINIAO));
        app.sendBroadcast(sms("95588", "【某银行】您的验证码是483920"));
        app.sendBroadcast(sms("10690001", "【中通】您的包裹正在派送中"));
        Parcels.settle();
        // Only the parcel notice queues work: the bank code and the in-transit notice are dropped
        // before enqueueing, and nothing is stored while the initial delay is pending.
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
        assertEquals(1, queued.size());
        assertEquals(0, dao.getAll().size());

        // Marking the delay met runs the worker at once.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(queued.get(0).getId());
        assertEquals("菜鸟驿站|3-2-1024|幸福东门驿站|", stored().get(0).replaceAll("\\d+$", ""));
        assertEquals(CAINIAO, dao.getAll().get(0).getRawSms());
        // The open list picks up the stored parcel and shows one date group once main-looper work
        // runs.
        TestBackend.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 1);
    }

    @Test
    public void parcelSmsInTwoPartsIsParsedAsOneMessage() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Two parts in one broadcast, tied together by their concatenation headers.
        app.sendBroadcast(sms("10690000", "【菜鸟驿站】您的包裹已到幸福东门驿站，", "取件码：3-2-1024"));
        Parcels.settle();
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get();
        assertEquals(1, queued.size());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(queued.get(0).getId());
        assertEquals("菜鸟驿站|3-2-1024|幸福东门驿站|", stored().get(0).replaceAll("\\d+$", ""));
        // The stored raw text is the parts joined in sequence order.
        assertEquals("【菜鸟驿站】您的包裹已到幸福东门驿站，取件码：3-2-1024", dao.getAll().get(0).getRawSms());
    }
}
