package com.dalrito.lawyerframe.view.horizontalGalleryImage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the middle and zooms it with two fingers (up to 4x).
 * A zoomed picture is dragged with one finger; at 1x the pager gets the swipes.
 */
public class ImageViewTouch extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                if (scale == 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                updateMatrix();
                return true;
            }
        });
    }

    /** Lets go of the picture and the zoom. */
    public void clear() {
        setImageDrawable(null);
        zoomMatrix.reset();
        scale = 1f;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitPicture();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitPicture();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitPicture();
    }

    /** The base matrix fits the picture in the middle of the view. */
    private void fitPicture() {
        // Also called from ImageView's constructor, before this class's fields are set.
        if (baseMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        updateMatrix();
    }

    private void updateMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        setImageMatrix(displayMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        if ((scale > 1f || scaleDetector.isInProgress()) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scale > 1f && !scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
                    updateMatrix();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays.
                int stays = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(stays);
                lastY = ev.getY(stays);
                break;
        }
        // Keeps the gesture so a second finger can zoom; the pager still takes swipes at 1x.
        return true;
    }
}
