/*
 * Checks ZoomableImageView's image matrix under simulated touches. layOut gives the view a
 * 1000x500 drawable inside an exactly measured 1000x1000 parent. touch() builds multi-pointer
 * MotionEvents on a shared clock, and pinch and drag compose gestures from it. matrix() reduces
 * the matrix to scale, x translation and y translation, so each expectation is one string.
 */
package com.jalvator.express;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a 1000x500 image in a 1000x1000 view fits at scale 1, centred at y 250. */
@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {
    /**
     * Shifts pointer index 1 into the action bits, so ACTION_POINTER_DOWN | POINTER_1 means the
     * second finger went down.
     */
    private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private ZoomableImageView view;
    /**
     * Set on each ACTION_DOWN and reused by every later event of that gesture; time only grows,
     * starting at 1000 ms.
     */
    private long down;
    private long time = 1000;
    /**
     * Counts clicks from the view's listener, so a gesture that wrongly counts as a tap shows up
     * here.
     */
    private int clicks;

    private ZoomableImageView layOut() {
        ZoomableImageView v = new ZoomableImageView(ApplicationProvider.getApplicationContext());
        GradientDrawable image = new GradientDrawable();
        image.setSize(1000, 500);
        v.setImageDrawable(image);
        v.setOnClickListener(x -> clicks++);
        FrameLayout parent = new FrameLayout(v.getContext());
        parent.addView(v, new FrameLayout.LayoutParams(1000, 1000));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        return v;
    }

    /** Sends one event, after the given ms, with pointers at the x,y pairs. */
    private void touch(int action, long after, float... xy) {
        // Pointer i takes the pair at 2i and 2i+1, with ids 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Events of one gesture share the down time of their ACTION_DOWN, as MotionEvent expects.
        time += after;
        if (action == MotionEvent.ACTION_DOWN) down = time;
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, n, props, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Two fingers spread about the centre through the given spans. */
    private void pinch(float... spans) {
        // For span s the fingers sit at 500 - s/2 and 500 + s/2 on y 500, around the view centre;
        // e.g. 300 gives 350 and 650. The first span arrives as the second finger going down, the
        // rest as moves 50 ms apart.
        touch(MotionEvent.ACTION_DOWN, 0, 500 - spans[0] / 2, 500);
        for (int i = 0; i < spans.length; i++) {
            touch(i == 0 ? MotionEvent.ACTION_POINTER_DOWN | POINTER_1 : MotionEvent.ACTION_MOVE, 50,
                    500 - spans[i] / 2, 500, 500 + spans[i] / 2, 500);
        }
        float last = spans[spans.length - 1];
        touch(MotionEvent.ACTION_POINTER_UP | POINTER_1, 50, 500 - last / 2, 500, 500 + last / 2, 500);
        touch(MotionEvent.ACTION_UP, 0, 500 - last / 2, 500);
    }

    /**
     * The 200 ms pause keeps the drag from also counting as a quick tap.
     */
    private void drag(float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        touch(MotionEvent.ACTION_MOVE, 200, 500 + dx, 500 + dy);
        touch(MotionEvent.ACTION_UP, 0, 500 + dx, 500 + dy);
    }

    private String matrix() {
        float[] m = new float[9];
        view.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X] + " " + m[Matrix.MTRANS_X] + " " + m[Matrix.MTRANS_Y];
    }

    @Test
    public void pinchZoomsBetweenFitAnd4xAndPanningStaysInsideTheImage() {
        view = layOut();
        assertEquals("1.0 0.0 250.0", matrix());
        pinch(300, 600, 3000);
        // Spans 300 to 3000 ask for 10x, but the scale stops at 4. Zooming about the centre puts x
        // at 500 - 4*500 = -1500 and y at 500 - 4*250 = -500.
        assertEquals("4.0 -1500.0 -500.0", matrix());
        drag(2000, 2000);
        // At 4x the image is 4000x2000, and dragging right and down stops once its left and top
        // edges reach the view's edges, at 0,0.
        assertEquals("4.0 0.0 0.0", matrix());
        drag(-5000, -5000);
        // Dragging the other way stops at 1000 - 4000 = -3000 and 1000 - 2000 = -1000, so the
        // right and bottom edges never come inside the view.
        assertEquals("4.0 -3000.0 -1000.0", matrix());
        pinch(3000, 2000, 400);
        // Pinching in past fit stops at scale 1 and centres the image again.
        assertEquals("1.0 0.0 250.0", matrix());
        drag(50, 50);
        // At fit the image fills the width and is shorter than the view, so a 50 px drag moves
        // nothing.
        assertEquals("1.0 0.0 250.0", matrix());
        assertEquals(0, clicks);
    }

    @Test
    public void anImageSetAfterLayoutIsFittedAndCentred() {
        view = layOut();
        GradientDrawable image = new GradientDrawable();
        image.setSize(2000, 500);
        view.setImageDrawable(image);
        // Fit scale is min(1000/2000, 1000/500) = 0.5, giving 1000x250, and centring gives y =
        // (1000 - 250) / 2 = 375.
        assertEquals("0.5 0.0 375.0", matrix());
    }

    @Test
    public void onlyAQuickStillTapClicks() {
        view = layOut();
        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        // A 50 ms tap that moved by 5,3 still clicks.
        touch(MotionEvent.ACTION_UP, 50, 505, 503);
        assertEquals(1, clicks);
        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        // Holding for 150 ms, or moving 20 px in the next tap, gives no click, so the limits fall
        // somewhere between these values.
        touch(MotionEvent.ACTION_UP, 150, 500, 500);
        touch(MotionEvent.ACTION_DOWN, 0, 500, 500);
        touch(MotionEvent.ACTION_UP, 50, 520, 500);
        assertEquals(1, clicks);
        assertEquals("1.0 0.0 250.0", matrix());
    }
}
