// Stand-in for VolleyPlus's com.android.volley.request.JsonArrayRequest (not served on Maven Central):
// a GET that delivers the parsed JSONArray.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

public class JsonArrayRequest extends Request<JSONArray> {

    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener,
                            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    protected JSONArray parseResponse(byte[] data) throws Exception {
        // Always UTF-8; the response charset header is ignored.
        return new JSONArray(new String(data, "UTF-8"));
    }
}
