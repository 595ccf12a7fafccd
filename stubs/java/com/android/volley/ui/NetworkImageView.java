// Stand-in for VolleyPlus's com.android.volley.ui.NetworkImageView (not served on Maven Central): an
// ImageView that shows the default image, loads its URL through an ImageLoader and shows the bitmap,
// or the error image if loading fails.
package com.android.volley.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {

    private String url;
    private int defaultImageId;
    private int errorImageId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    /** The same URL again keeps what is shown or loading; an empty or null URL shows the default. */
    public void setImageUrl(final String url, ImageLoader imageLoader) {
        if (url != null && url.length() > 0 && url.equals(this.url)) {
            return;
        }
        this.url = url;
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        // Never cancelled here; Volley's view cancels the old load on a new URL or on detach.
        imageLoader.get(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (url.equals(NetworkImageView.this.url)) {
                    setImageBitmap(bitmap);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (url.equals(NetworkImageView.this.url) && errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        });
    }
}
