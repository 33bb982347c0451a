/*
 * Round-trips text and JPEG images through FileUtil in the app's files dir, checks what missing
 * files open as, and checks EncrUtil encryption with a usable and an unusable key.
 */
package com.jalvator.express.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** FileUtil keeps text and images in files; EncrUtil round-trips a text under AES. */
@RunWith(RobolectricTestRunner.class)
public class FileEncrUtilTest {
    private final File dir = ApplicationProvider.getApplicationContext().getFilesDir();

    @Test
    public void savedTextAndImageOpenAgain() {
        String text = new File(dir, "rules.txt").getPath();
        // The blank line and the trailing newline must come back exactly, so line breaks are not
        // normalised.
        FileUtil.saveText(text, "菜鸟驿站 1-2-3\n\n中通 4-5-6\n");
        assertEquals("菜鸟驿站 1-2-3\n\n中通 4-5-6\n", FileUtil.openText(text));

        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        String image = new File(dir, "code.jpg").getPath();
        FileUtil.saveImage(image, red);
        Bitmap opened = FileUtil.openImage(image);
        assertEquals(8, opened.getWidth());
        assertEquals(6, opened.getHeight());
        // JPEG is lossy, so the centre pixel is only checked to be strongly red, not exactly red.
        int pixel = opened.getPixel(4, 3);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void missingFilesOpenAsEmptyTextAndNoImage() {
        // A missing text file opens as empty text, and a missing image as null rather than an
        // error.
        assertEquals("", FileUtil.openText(new File(dir, "none.txt").getPath()));
        assertEquals(null, FileUtil.openImage(new File(dir, "none.jpg").getPath()));
    }

    @Test
    public void encryptionRoundTripsWithA16ByteKeyAndPassesTextThroughOnARefusedKey() {
        String key = "0123456789abcdef";
        String secret = EncrUtil.encrypt("2025-12-31", key);
        assertNotEquals("2025-12-31", secret);
        assertEquals("2025-12-31", EncrUtil.decrypt(secret, key));

        // This key is 15 bytes, not an AES key length. The test expects both encrypt and decrypt
        // to return their input unchanged instead of failing.
        assertEquals("2025-12-31", EncrUtil.encrypt("2025-12-31", "YOUR_SECRET_KEY"));
        assertEquals(secret, EncrUtil.decrypt(secret, "YOUR_SECRET_KEY"));
    }
}
