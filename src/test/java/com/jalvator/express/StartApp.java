/*
 * Starts the backend, walks from SplashActivity into the MainActivity it launches, then builds
 * TabMainActivity on its own, and writes each window to a PNG. NATIVE graphics mode makes Canvas
 * drawing produce real pixels. The test asserts nothing; it only fails if an activity or a file
 * write throws.
 */
package com.jalvator.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric (README: mvn test -Dtest=StartApp): the backend stand-in, then
 * SplashActivity and the screen it opens, then the second program, TabMainActivity. Each screen
 * is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        TestBackend.get();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash, "1-splash");
        Intent next = shadowOf(splash).getNextStartedActivity();
        save(Robolectric.buildActivity(MainActivity.class, next).setup().get(), "2-main");
        save(Robolectric.buildActivity(TabMainActivity.class).setup().get(), "3-tab-main");
    }

    private static void save(Activity activity, String name) throws IOException {
        // Drains pending main-looper work so layout and posted updates are done before drawing;
        // createBitmap throws if the decor view still has zero width or height.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result is not checked; an existing directory is fine, and a missing one makes the
        // FileOutputStream below throw.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/screens/" + name + ".png");
    }
}
