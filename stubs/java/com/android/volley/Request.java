// Stand-in for VolleyPlus's com.android.volley.Request (not served on Maven Central): a request's
// method, URL, callbacks and body; RequestQueue performs it over HttpURLConnection.
package com.android.volley;

import com.android.volley.error.AuthFailureError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    /**
     * Only GET and POST are defined, unlike Volley's Request.Method, which also has PUT, DELETE
     * and more; RequestQueue sends any other method as GET.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** Form fields sent as the POST body; null sends no body. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public byte[] getBody() throws AuthFailureError {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // A null value is sent as an empty string here, while Volley rejects params
                // holding a null value.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Turns the 2xx response body into the listener's type; any exception becomes a VolleyError. */
    protected abstract T parseResponse(byte[] data) throws Exception;

    void deliverResponse(T response) {
        if (listener != null) listener.onResponse(response);
    }

    void deliverError(com.android.volley.error.VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(error);
    }
}
