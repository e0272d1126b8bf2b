/*
 * Wraps Volley's ImageLoader behind the framework types. The constructor builds it on the Volley
 * queue held by the framework RequestQueue. get forwards each request with an adapter listener
 * that passes the bitmap on and turns Volley errors into the framework VolleyError.
 */
package com.dalrito.lawyerframe.network.volley.toolbox;

import android.graphics.Bitmap;

import com.dalrito.lawyerframe.network.volley.RequestQueue;
import com.dalrito.lawyerframe.network.volley.VolleyError;

/**
 * The framework's image loader; a thin class over Volley's. Call it on the main thread.
 */
public class ImageLoader {

    public interface ImageListener {
        void onResponse(Bitmap bitmap, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    private final com.android.volley.toolbox.ImageLoader loader;

    public ImageLoader(RequestQueue queue, com.android.volley.toolbox.ImageLoader.ImageCache cache) {
        loader = new com.android.volley.toolbox.ImageLoader(queue.getQueue(), cache);
    }

    public void get(String url, final ImageListener listener) {
        loader.get(url, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                // An immediate call without a bitmap only says the request has started.
                if (response.getBitmap() != null || !isImmediate) {
                    // A cached bitmap arrives at once and is not null. A network load arrives
                    // later with isImmediate false.
                    listener.onResponse(response.getBitmap(), isImmediate);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Volley's error becomes the cause of the framework error.
                listener.onErrorResponse(new VolleyError(error));
            }
        });
    }
}
