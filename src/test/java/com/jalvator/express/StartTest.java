/*
 * Checks a first launch on an empty database: SplashActivity's next intent targets MainActivity,
 * and the activity built from that intent has the date-grouped RecyclerView as the first child of
 * its content container. The list has no items and the import button is visible.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parcel program's start: SplashActivity as launched opens MainActivity's grouped list. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityWithItsGroupedListOnAnEmptyDatabase() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent passes on whatever extras SplashActivity put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        FrameLayout container = main.findViewById(R.id.content_container);
        RecyclerView groups = main.findViewById(R.id.rvDateGroup);
        // Reference equality checks that the grouped list itself is the container's first child.
        assertTrue(container.getChildAt(0) == groups);
        assertEquals(0, groups.getAdapter().getItemCount());
        assertNotNull(main.findViewById(R.id.btn_import));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_import).getVisibility());
    }
}
