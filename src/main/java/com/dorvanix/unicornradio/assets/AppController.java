package com.dorvanix.unicornradio.assets;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application object, registered as android:name of the application in the manifest. It is
 * also the process-wide Context for classes that have none, and holds the one Volley queue and
 * image loader of the app.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Created on first use and then shared by every request of the app.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context, so the queue holds no activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Memory cache for the image loader, sized to an eighth of the heap and counted in kilobytes.
     */
    private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        LruBitmapCache() {
            // Counted in kilobytes: a 256 MB heap gives 262144 KB / 8 = 32768 KB. sizeOf must use
            // the same unit.
            super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // For a 300x300 ARGB_8888 bitmap this is 1200 * 300 / 1024 = 351 KB. Integer division
            // makes a bitmap under 1 KB count as 0.
            return value.getRowBytes() * value.getHeight() / 1024;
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
