/*
 * Shared fixtures for the parcel tests. They build ExpressItem values dated relative to local
 * midnight, store them through the DAO singleton, and fetch list rows after the main looper has
 * laid them out. freshDao must run before store in a test, because store goes through getInstance.
 * settle gives background work and the UI posts it makes time to finish before assertions read the
 * database or rows.
 */
package com.jalvator.express;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;

/** Stored parcels and list rows for the parcel tests. */
final class Parcels {

    /** A DAO on this test's database (the singleton outlives Robolectric's per-test app). */
    static ExpressItemDao freshDao() {
        ExpressItemDao.closeSharedInstance();
        return ExpressItemDao.getInstance(ApplicationProvider.getApplicationContext());
    }

    /** Local midnight daysAgo days back, plus minutes. */
    static long at(int daysAgo, int minutes) {
        // Example: at(1, 90) is yesterday at 01:30 local time, and at(0, 0) is today's midnight.
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).minusDays(daysAgo).plusMinutes(minutes).toInstant().toEpochMilli();
    }

    static ExpressItem parcel(String code, String company, String address, String sms, long date, boolean received) {
        ExpressItem item = new ExpressItem(address, code, company);
        item.setRawSms(sms);
        item.setDate(new Date(date));
        // The received flag is set directly, so stored parcels can start out signed or unsigned.
        item.setReceived(received);
        return item;
    }

    static void store(ExpressItem... items) {
        // All items are inserted in one bulkInsert call.
        ExpressItemDao.getInstance(ApplicationProvider.getApplicationContext()).bulkInsert(Arrays.asList(items));
    }

    /** The row at position, scrolled to and laid out. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // Idling the main looper runs the scroll and layout, so the holder exists. A position
        // outside the adapter still has no holder, and .itemView then throws.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lets background threads finish and their runOnUiThread posts run. */
    static void settle() {
        // Ten rounds alternate waiting, a 30 ms sleep and draining the main looper. A background
        // task that posts work which starts more background work still gets to finish.
        for (int i = 0; i < 10; i++) {
            TestBackend.waitFor(() -> true);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
