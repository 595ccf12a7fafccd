// Stand-in for VolleyPlus's com.android.volley.request.StringRequest (not served on Maven Central):
// delivers the response body as a UTF-8 string.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected String parseResponse(byte[] data) throws Exception {
        // Always UTF-8; Volley reads the header charset, defaulting to ISO-8859-1.
        return new String(data, "UTF-8");
    }
}
