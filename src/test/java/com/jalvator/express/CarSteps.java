/*
 * Shared steps for the car-access tests, each driving the app's own screens and views rather than
 * calling the backend directly. Waits go through TestBackend.waitFor, with one-element arrays
 * letting the polled lambda hand back what it found. A typical path is register, then page to get
 * a fragment's laid-out view, then type, pickDate and save or clickRow on it, with dialog and
 * confirm for popups and scan to feed the scanner screen a decoded QR code.
 */
package com.jalvator.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** Steps of the car-access tests, all through the app's screens against the backend stand-in. */
final class CarSteps {
    /** Registers through RegisterActivity, which stores the session in "config". */
    static void register(String phone) {
        TestBackend.get();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Pops every start already recorded, so the wait at the end only sees one made by the
        // register click.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop the starts of earlier screens
        }
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.btn_send_code).performClick();
        TestBackend.waitFor(() -> TestBackend.get().lastCode(phone) != null);
        // The code the backend sent for this number is typed back, so the registration goes
        // through.
        type(a, R.id.et_verify_code, TestBackend.get().lastCode(phone));
        type(a, R.id.et_password, "secret1");
        a.findViewById(R.id.btn_register).performClick();
        // getNextStartedActivity consumes the start this registration made, so a caller's
        // started() only sees later ones.
        TestBackend.waitFor(() -> shadowOf(a).getNextStartedActivity() != null);
    }

    static void type(Object in, int id, String text) {
        // Accepts an Activity or a View; anything else throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        ((TextView) v).setText(text);
    }

    static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // The lambda stores what it popped in next[0], because a lambda cannot assign a local
        // variable.
        TestBackend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The view of the activity's fragment of that type, once it is laid out. */
    static View page(FragmentActivity a, Class<? extends Fragment> type) {
        Fragment[] f = new Fragment[1];
        // f[0] is set during the match, so after the wait it holds the fragment whose view has a
        // nonzero height, which RecyclerView needs before any row holder exists.
        TestBackend.waitFor(() -> a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(x -> type.isInstance(x) && (f[0] = x).getView() != null && x.getView().getHeight() > 0));
        return f[0].getView();
    }

    /** The stand-in's list form of a mobile number. */
    static String mask(String phone) {
        // Keeps the first three characters and everything from the eighth on, so 13812345678
        // becomes 138****5678.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The texts of row i of the page's list if it is laid out, else "". */
    static String row(View page, int i) {
        // The holder is null for a row that is not bound, such as one scrolled off or not yet laid
        // out, hence "".
        RecyclerView.ViewHolder h = list(page).findViewHolderForAdapterPosition(i);
        return h == null ? "" : texts(h.itemView);
    }

    static RecyclerView list(View page) {
        return page.findViewById(R.id.recyclerView);
    }

    static int count(View page) {
        // Counts the adapter's items whether bound or not, unlike row().
        return list(page).getAdapter().getItemCount();
    }

    /** Clicks row i of the page's list, or the view of that id in it. */
    static void clickRow(View page, int i, int id) {
        RecyclerView rv = list(page);
        // Scrolling makes the list bind the row, so the wait below can find its holder.
        rv.scrollToPosition(i);
        TestBackend.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        View row = rv.findViewHolderForAdapterPosition(i).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** Waits for a shown dialog holding every part; returns it. */
    static Dialog dialog(String... parts) {
        Dialog[] d = new Dialog[1];
        // Polls the latest dialog; with no parts any showing dialog passes, and each part only has
        // to appear somewhere in the joined texts.
        TestBackend.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && Arrays.stream(parts).allMatch(texts(d[0].getWindow().getDecorView())::contains));
        return d[0];
    }

    static String texts(View v) {
        // Each TextView's text is followed by a newline, then children are added depth first in
        // child order, giving one searchable string.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static void confirm(Dialog d) {
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks save and waits for a new toast; returns its text. */
    static String save(View page) {
        // Comparing counts rather than texts lets a repeat of an earlier toast's text still count
        // as new.
        int shown = ShadowToast.shownToastCount();
        page.findViewById(R.id.btn_save).performClick();
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Picks today plus the given days in the date field's picker. */
    static void pickDate(View page, int id, int days) {
        page.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.add rolls over months and years, so 30 days after 20 January is 19 February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes straight through.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills FragmentCar's form, valid from today for 30 days, and saves it. */
    static String addCar(View cars, String phone, String plate) {
        type(cars, R.id.et_rig_phone, phone);
        type(cars, R.id.vet, plate);
        pickDate(cars, R.id.et_start_date, 0);
        // End 30 days after a start of today gives the car a 30-day window.
        pickDate(cars, R.id.et_end_date, 30);
        return save(cars);
    }

    static String addAdmin(View admins, String name, String phone) {
        type(admins, R.id.et_rig_name, name);
        type(admins, R.id.et_rig_phone, phone);
        return save(admins);
    }

    /**
     * Hands the scanner's decoder callback a real decode: a QR code of the text made with
     * QRCodeWriter and read back with QRCodeReader. The callback is the one the activity passed to
     * DecoratedBarcodeView.decodeContinuous, which the inner BarcodeView keeps.
     */
    static void scan(CustomCameraScannerActivity s, String text) throws Exception {
        // A 200 by 200 matrix with UTF-8 encoding, so non-ASCII text survives the round trip.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int i = 0; i < px.length; i++) { // black modules on white
            // Index i maps to column i % width and row i / width, so with width 200, i = 201 is
            // the pixel at (1, 1).
            px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? 0xFF000000 : 0xFFFFFFFF;
        }
        // Reading the rendered pixels back gives a complete ZXing Result, as a live scan would;
        // decode throws if it cannot read the image, and null stands for no source frame data.
        BarcodeResult result = new BarcodeResult(new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)))), null);
        BarcodeView view = ((DecoratedBarcodeView) s.findViewById(R.id.barcode_scanner_view)).getBarcodeView();
        // The callback is held in BarcodeView's private field "callback", read here by reflection
        // with access forced.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(result);
    }
}
