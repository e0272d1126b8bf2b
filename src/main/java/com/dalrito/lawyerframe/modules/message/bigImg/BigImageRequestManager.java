package com.dalrito.lawyerframe.modules.message.bigImg;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalrito.lawyerframe.network.volley.RequestQueue;

/**
 * Holds the one BigImageLoader of the image viewer. The big pictures are not kept in memory.
 */
public class BigImageRequestManager {
    private static final BigImageRequestManager ourInstance = new BigImageRequestManager();

    private BigImageLoader imageLoader;
    private RequestQueue queue;

    public static BigImageRequestManager getInstance() {
        return ourInstance;
    }

    /**
     * The loader is made again only when another request queue is passed.
     */
    public BigImageLoader getImageLoader(RequestQueue queue, Context context) {
        if (imageLoader == null || this.queue != queue) {
            imageLoader = new BigImageLoader(queue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return null;
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                }
            });
            this.queue = queue;
        }
        return imageLoader;
    }
}
