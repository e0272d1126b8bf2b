package com.dalrito.lawyerframe.modules.message.bigImg;

import android.graphics.Bitmap;

import com.dalrito.lawyerframe.network.volley.RequestQueue;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.network.volley.toolbox.ImageLoader;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ImageViewTouch;

/**
 * Image loader of the full-screen viewer: the framework loader, with a listener that fills a
 * zoomable ImageViewTouch.
 */
public class BigImageLoader extends ImageLoader {

    public BigImageLoader(RequestQueue queue, com.android.volley.toolbox.ImageLoader.ImageCache cache) {
        super(queue, cache);
    }

    /**
     * The default image shows at once; the bitmap replaces it when it comes, the error image when
     * the load fails. A resource id of 0 is not set.
     */
    public static ImageLoader.ImageListener getImageListener(final ImageViewTouch view,
            final int defaultImageResId, final int errorImageResId) {
        if (defaultImageResId != 0) {
            view.setImageResource(defaultImageResId);
        }
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(Bitmap bitmap, boolean isImmediate) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }
}
