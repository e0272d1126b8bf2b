package com.dalrito.lawyerframe.modules.message.bigImg;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dalrito.lawyerframe.network.volley.RequestQueue;

/**
 * Holds the one BigImageLoader of the image viewer, with a memory cache of an eighth of the
 * app's memory class.
 */
public class BigImageRequestManager {
    private static BigImageRequestManager ourInstance;

    private BigImageLoader imageLoader;
    private RequestQueue queue;

    public static BigImageRequestManager getInstance() {
        if (ourInstance == null) {
            synchronized (BigImageRequestManager.class) {
                if (ourInstance == null) {
                    ourInstance = new BigImageRequestManager();
                }
            }
        }
        return ourInstance;
    }

    private BigImageRequestManager() {
    }

    /**
     * The loader is made again only when another request queue is passed.
     */
    public BigImageLoader getImageLoader(RequestQueue queue, Context context) {
        if (imageLoader == null || this.queue != queue) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            imageLoader = new BigImageLoader(queue, new BitmapCache(memoryClass * 1024 * 1024 / 8));
            this.queue = queue;
        }
        return imageLoader;
    }

    private static class BitmapCache extends LruCache<String, Bitmap>
            implements com.android.volley.toolbox.ImageLoader.ImageCache {

        BitmapCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
