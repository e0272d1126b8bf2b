package com.dalrito.lawyerframe.view.horizontalGalleryImage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Full-screen gallery: swipes between ImageViewTouch pages and reports a single tap.
 */
public class ImageViewPager extends ViewPager {

    public interface SingleTapConfirmed {
        void onSingleTapConfirmed();
    }

    private SingleTapConfirmed singleTapConfirmed;
    private ImagePagerAdapter imagePagerAdapter;
    private GestureDetector tapDetector;

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapConfirmed != null) {
                    singleTapConfirmed.onSingleTapConfirmed();
                }
                return true;
            }
        });
    }

    public void setSingleTapConfirmed(SingleTapConfirmed singleTapConfirmed) {
        this.singleTapConfirmed = singleTapConfirmed;
    }

    /** Shows the adapter's pages, starting at startPosition. */
    public void setAdapter(ImagePagerAdapter adapter, int startPosition) {
        imagePagerAdapter = adapter;
        setAdapter(adapter);
        setCurrentItem(startPosition, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Taps are seen here, before a zoomable page takes the event.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /** Lets go of the pictures when the screen closes. */
    public void onDestroy() {
        if (imagePagerAdapter != null) {
            for (ImageViewTouch imageView : imagePagerAdapter.views.values()) {
                imageView.clear();
            }
            imagePagerAdapter.views.clear();
        }
    }
}
