// Stand-in for VolleyPlus's com.android.volley.toolbox.Volley (not served on Maven Central): the
// factory for a RequestQueue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        // Context is ignored; Volley's factory uses it for the disk cache.
        return new RequestQueue();
    }
}
