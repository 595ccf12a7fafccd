// Stand-in for VolleyPlus's com.android.volley.error.AuthFailureError (not served on Maven Central):
// the checked exception getParams()/getHeaders() may throw.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}
