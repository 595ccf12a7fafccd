// Stand-in for VolleyPlus's com.android.volley.error.VolleyError (not served on Maven Central): the
// error handed to Response.ErrorListener (non-2xx status, I/O failure or unparsable body).
package com.android.volley.error;

/**
 * Has no networkResponse field; the status code is only in the message.
 */
public class VolleyError extends Exception {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
