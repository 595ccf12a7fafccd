// Stand-in for VolleyPlus's com.android.volley.request.JsonObjectRequest (not served on Maven Central):
// sends an optional JSON body as application/json and delivers the parsed JSONObject.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject jsonRequest;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.jsonRequest = jsonRequest;
    }

    /** GET without a body, POST with one. */
    public JsonObjectRequest(String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            return jsonRequest == null ? null : jsonRequest.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected JSONObject parseResponse(byte[] data) throws Exception {
        // The body is always read as UTF-8 here, while Volley takes the charset from the
        // response's Content-Type header and falls back to UTF-8.
        return new JSONObject(new String(data, "UTF-8"));
    }
}
