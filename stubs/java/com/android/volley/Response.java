// Stand-in for VolleyPlus's com.android.volley.Response (not served on Maven Central): the callback
// interfaces only.
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }
}
