// Stand-in for VolleyPlus's com.android.volley.RequestQueue (not served on Maven Central): runs each
// request with HttpURLConnection on a small background pool and delivers the result on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Work begins at the first add, with no start(), cache, retry or cancelAll, unlike Volley's
 * RequestQueue, which is built with a Cache and a Network and must be started.
 */
public class RequestQueue {

    /**
     * Each request gets one attempt with these timeouts, whereas Volley retries under a retry
     * policy.
     */
    private static final int TIMEOUT_MS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "volley-network");
            t.setDaemon(true);
            return t;
        }
    });

    public RequestQueue() {
    }

    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        T result;
        try {
            result = request.parseResponse(fetch(request));
        } catch (final VolleyError e) {
            post(request, null, e);
            return;
        } catch (Exception e) {
            post(request, null, new VolleyError(e));
            return;
        }
        post(request, result, null);
    }

    private <T> void post(final Request<T> request, final T result, final VolleyError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    request.deliverError(error);
                } else {
                    request.deliverResponse(result);
                }
            }
        });
    }

    private static byte[] fetch(Request<?> request) throws VolleyError, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            byte[] body = request.getBody();
            if (body != null) {
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
            }
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                // A plain VolleyError with only a message is thrown here; Volley passes the
                // network response along in status-specific errors.
                throw new VolleyError("HTTP " + code + " for " + request.getUrl());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                data.write(buf, 0, n);
            }
            in.close();
            return data.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
