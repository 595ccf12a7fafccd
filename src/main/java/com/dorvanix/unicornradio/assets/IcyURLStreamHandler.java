package com.dorvanix.unicornradio.assets;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler for icy:// stream URLs (SHOUTcast). The same host, port and path are opened over http.
 */
public class IcyURLStreamHandler extends URLStreamHandler {

    @Override
    protected int getDefaultPort() {
        return 80;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // getPort() is -1 when the URL names none, and the http URL then uses port 80.
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
