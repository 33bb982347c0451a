/*
 * Shows a drawable fitted and centred in the view, then lets the user pinch-zoom between minScale,
 * the fitted scale, and maxScale, and drag the zoomed image. Every change is posted onto one
 * Matrix and pushed with setImageMatrix; centerImage resets it and sets minScale, saveScale tracks
 * the zoom, and viewRect holds the view size from the last changed layout. onTouchEvent feeds the
 * ScaleGestureDetector, treats a short, nearly still release as a click, and otherwise pans
 * through adjustTranslation. Panning and fixTranslation, run after each scale step, keep a
 * larger-than-view axis from showing a gap at its edges and keep a smaller axis centred.
 */
package com.jalvator.express;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {

    private Matrix matrix = new Matrix();
    private PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    private float[] matrixValues = new float[9];
    /**
     * Replaced by the fit-to-view scale in centerImage; pinches cannot zoom out past it.
     */
    private float minScale = 1f;
    private float maxScale = 4f; // 最大放大4倍
    /**
     * Current absolute zoom, tracked beside the matrix so onScale can clamp it without reading the
     * matrix back.
     */
    private float saveScale = 1f;
    private RectF viewRect = new RectF();

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewRect.set(0, 0, right - left, bottom - top);
            // Runs on every size change, so a rotation or resize drops any zoom and pan.
            centerImage();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // An image set after layout, e.g. loaded asynchronously, is fitted to the laid-out view.
        // viewRect is null while the superclass constructor runs.
        if (viewRect != null && !viewRect.isEmpty()) {
            centerImage();
        }
    }

    private void centerImage() {
        if (getDrawable() == null) return;

        // Fits the whole image: a 2000x1000 image in a 1080x1920 view gives min(0.54, 1.92) =
        // 0.54, so it shows at 1080x540.
        int imgWidth = getDrawable().getIntrinsicWidth();
        int imgHeight = getDrawable().getIntrinsicHeight();

        // 计算最小缩放比例
        minScale = Math.min(viewRect.width() / imgWidth,
                viewRect.height() / imgHeight);
        saveScale = minScale;

        // 居中显示
        matrix.reset();
        matrix.postScale(minScale, minScale);

        // Continuing the example, dx = (1080 - 1080) / 2 = 0 and dy = (1920 - 540) / 2 = 690,
        // centring the image vertically.
        float dx = (viewRect.width() - imgWidth * minScale) / 2f;
        float dy = (viewRect.height() - imgHeight * minScale) / 2f;

        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // origScale lets a clamped step be rewritten so the matrix lands exactly on the limit:
            // at zoom 3.8 a factor of 1.1 would give 4.18, so the factor becomes 4 / 3.8, about
            // 1.053.
            float origScale = saveScale;
            saveScale *= scaleFactor;

            // 限制缩放范围
            if (saveScale < minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            } else if (saveScale > maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            }

            // Scaling about the fingers' focus point keeps the content under them still but can
            // pull an edge inside the view, which fixTranslation then corrects.
            matrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            fixTranslation();
            // Returning true makes the detector measure the next factor from this point.
            return true;
        }
    }

    private void fixTranslation() {
        if (getDrawable() == null) return;

        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float imgWidth = getDrawable().getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
        float imgHeight = getDrawable().getIntrinsicHeight() * matrixValues[Matrix.MSCALE_X];

        // 计算允许的最大偏移量
        float minX, maxX, minY, maxY;
        if (imgWidth > viewRect.width()) {
            minX = viewRect.width() - imgWidth;
            maxX = 0;
        } else {
            minX = maxX = (viewRect.width() - imgWidth) / 2;
        }

        if (imgHeight > viewRect.height()) {
            minY = viewRect.height() - imgHeight;
            maxY = 0;
        } else {
            minY = maxY = (viewRect.height() - imgHeight) / 2;
        }

        // 修正偏移量
        float deltaX = 0;
        float deltaY = 0;

        if (imgWidth > viewRect.width()) {
            if (transX > maxX) deltaX = maxX - transX;
            else if (transX < minX) deltaX = minX - transX;
        } else {
            // An axis that fits the view is always recentred, e.g. the 540 px high image above is
            // put back at transY 690.
            deltaX = (viewRect.width() - imgWidth)/2 - transX;
        }

        if (imgHeight > viewRect.height()) {
            if (transY > maxY) deltaY = maxY - transY;
            else if (transY < minY) deltaY = minY - transY;
        } else {
            deltaY = (viewRect.height() - imgHeight)/2 - transY;
        }

        if (deltaX != 0 || deltaY != 0) {
            matrix.postTranslate(deltaX, deltaY);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        // 点击事件检测
        if (event.getAction() == MotionEvent.ACTION_UP && !scaleDetector.isInProgress()) {
            if (isClick(event)) {
                performClick(); // 触发点击事件
                return true;
            }
        }

        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(curr);
                // Stops a scrolling parent from taking over the drag; the UP and CANCEL case below
                // hands control back.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // Panning pauses during a pinch, but lastTouch still follows the finger so the
                // next drag step starts without a jump.
                if (!scaleDetector.isInProgress()) {
                    float dx = curr.x - lastTouch.x;
                    float dy = curr.y - lastTouch.y;
                    adjustTranslation(dx, dy);
                }
                lastTouch.set(curr.x, curr.y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Always consuming keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    private boolean isClick(MotionEvent event) {
        // A release is a click only within the tap timeout and within 10 px of lastTouch, which
        // holds the last DOWN or MOVE position, so the distance is measured from the latest
        // recorded point, not always from touch-down.
        long duration = event.getEventTime() - event.getDownTime();
        float x = event.getX();
        float y = event.getY();
        // 移动距离阈值设为10像素
        return (duration < ViewConfiguration.getTapTimeout()) &&
                (Math.abs(x - lastTouch.x) < 10) &&
                (Math.abs(y - lastTouch.y) < 10);
    }

    private void adjustTranslation(float dx, float dy) {
        if (getDrawable() == null) return;

        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float viewWidth = viewRect.width();
        float viewHeight = viewRect.height();
        float imgWidth = getDrawable().getIntrinsicWidth() * matrixValues[Matrix.MSCALE_X];
        float imgHeight = getDrawable().getIntrinsicHeight() * matrixValues[Matrix.MSCALE_X];

        // 计算允许的平移范围
        float minX, minY, maxX, maxY;
        if (imgWidth > viewWidth) {
            // The image edges may not come inside the view. For example, a 2000px image in a
            // 1000px view allows -1000 to 0.
            maxX = 0;
            minX = viewWidth - imgWidth;
        } else {
            minX = maxX = (viewWidth - imgWidth)/2;
        }

        if (imgHeight > viewHeight) {
            maxY = 0;
            minY = viewHeight - imgHeight;
        } else {
            minY = maxY = (viewHeight - imgHeight)/2;
        }

        // 限制滑动范围
        float newTransX = transX + dx;
        float newTransY = transY + dy;

        if (imgWidth > viewWidth) {
            // Clamps the step to the edge: in the 2000 px case, transX -950 with dx -100 would
            // give -1050, so dx becomes -50 and the image stops at -1000.
            if (newTransX > maxX) dx = maxX - transX;
            else if (newTransX < minX) dx = minX - transX;
        } else {
            // An axis no wider than the view ignores the drag and snaps to its centred offset.
            dx = maxX - transX;
        }

        if (imgHeight > viewHeight) {
            if (newTransY > maxY) dy = maxY - transY;
            else if (newTransY < minY) dy = minY - transY;
        } else {
            dy = maxY - transY;
        }

        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
