// Stand-in for VolleyPlus's com.android.volley.toolbox.ImageLoader (not served on Maven Central):
// fetches a bitmap through the RequestQueue, decoding it off the main thread, and keeps it in the
// caller's ImageCache (keyed by URL).
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayInputStream;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.requestQueue = queue;
        this.cache = imageCache;
    }

    /** A cached bitmap is delivered at once; otherwise the result arrives later on the main looper. */
    public void get(final String url, final Response.Listener<Bitmap> listener,
                    Response.ErrorListener errorListener) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        // Each call starts its own request; Volley merges calls for a URL already in flight.
        requestQueue.add(new Request<Bitmap>(Request.Method.GET, url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.putBitmap(url, bitmap);
                listener.onResponse(bitmap);
            }
        }, errorListener) {
            @Override
            protected Bitmap parseResponse(byte[] data) throws Exception {
                Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                if (bitmap == null) {
                    throw new VolleyError("Undecodable image: " + url);
                }
                return bitmap;
            }
        });
    }
}
