package com.dorvanix.unicornradio.assets;

import android.content.Context;

import com.dorvanix.unicornradio.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP helpers. They must be called off the main thread (the callers run them in
 * AsyncTask.doInBackground), and they never throw: a failure gives false or null.
 */
public class ServerUtilities {

    /**
     * Milliseconds, applied to connecting and to each read.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Placeholders in order: account username, API version, document name.
     */
    private static final String ApiUrl = "https://www.appbackend.example/account/users.assets/%s/json/%s/%s.json";

    /**
     * True only when the URL answers with HTTP 200.
     */
    public static boolean cheackUrlExist(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            // getResponseCode sends the request; with no method set it is a GET.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * GETs the URL and returns the body as UTF-8 text, or null when the request fails or the
     * status is not 200.
     */
    public static String getJsonParsing(String url) {
        return getJsonParsing(url, "UTF-8");
    }

    /**
     * GETs the URL and returns the body decoded with the charset, or null when the request fails
     * or the status is not 200.
     */
    public static String getJsonParsing(String url, String charset) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            // SHOUTcast v1 answers its status pages only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // The body of a non-200 reply is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream inputStream = connection.getInputStream();
            // The whole body is collected before decoding, so a multi-byte character split between
            // reads still decodes correctly.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            // An unknown charset throws here and ends as null.
            return outputStream.toString(charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Also runs on the early null return.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Fetches a named JSON document of the account, e.g. "events" or "playlist". The time
     * parameter keeps any cache from answering. Null on failure.
     */
    public static String getJsonWithAPI(String name, Context context) {
        // Example: the name "events" gives .../json/v6.0/events.json?time= followed by the current
        // milliseconds.
        String url = String.format(ApiUrl, context.getString(R.string.username), "v6.0", name)
                + "?time=" + System.currentTimeMillis();
        return getJsonParsing(url);
    }
}
