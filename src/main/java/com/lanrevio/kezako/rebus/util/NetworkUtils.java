/*
 * Lazily builds one holder for a Volley RequestQueue and an ImageLoader backed by an LruCache.
 * getInstance is synchronized, so concurrent first calls still create a single instance. Callers
 * add requests to the shared queue or load images through the loader, which asks the cache before
 * going to the network.
 */
package com.lanrevio.kezako.rebus.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, built on the application context, and an image
 * loader with a small in-memory cache.
 */
public class NetworkUtils {

    /**
     * Since sizeOf is not overridden, LruCache counts entries, so this keeps at most 20 bitmaps
     * whatever their size.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static NetworkUtils sInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private NetworkUtils(Context context) {
        // Only the application context is kept, so an activity passed to the first call is not
        // held by the singleton.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

            private final LruCache<String, Bitmap> mCache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    /**
     * After the first call the context argument is ignored.
     */
    public static synchronized NetworkUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtils(context);
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
