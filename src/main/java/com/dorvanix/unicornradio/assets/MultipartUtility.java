/*
 * Builds a multipart/form-data POST body while the request is open. The constructor opens the
 * connection and its output stream, each add call appends one part opened by the boundary line,
 * and finish writes the closing boundary, reads the reply and disconnects. Header text goes
 * through the PrintWriter while file bytes go straight to the raw output stream, so the writer is
 * flushed around the raw bytes to keep both in order. finish must be the last call, since it
 * closes the writer.
 */
package com.dorvanix.unicornradio.assets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST: open it with the constructor, add fields and files, then
 * finish() sends it and returns the reply.
 */
public class MultipartUtility {

    /**
     * Multipart headers and delimiters need CRLF line endings, not a bare "\n".
     */
    private static final String LINE_FEED = "\r\n";

    /**
     * "===" around the current milliseconds, e.g. 12345 gives "===12345===". Part contents must
     * not contain this text, or the part would end early.
     */
    private final String boundary;
    private HttpURLConnection httpConn;
    private String charset;
    private OutputStream outputStream;
    private PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        boundary = "===" + System.currentTimeMillis() + "===";

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream starts the connection, so every request property has to be set
        // before this line.
        outputStream = httpConn.getOutputStream();
        // Autoflush acts only on println, printf and format, so the append calls below flush by
        // hand.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * A null value is sent as an empty field.
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        // The empty line separates the part headers from the part body.
        writer.append(LINE_FEED);
        writer.append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // When the file name has no known extension, the generic binary type is sent.
        writer.append("Content-Type: ").append(contentType == null ? "application/octet-stream" : contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        // Header text still buffered in the writer must reach the stream before the raw file
        // bytes, or it would land after them.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        byte[] buffer = new byte[4096];
        int bytesRead;
        // Copies in 4096-byte chunks until read returns -1, writing only bytesRead each time, e.g.
        // a 5000-byte file goes out as 4096 then 904 bytes.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }
        outputStream.flush();
        inputStream.close();

        // CRLF ends the file body before the next boundary line.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Closes the body and returns the reply text. A status other than 200 throws IOException.
     */
    public String finish() throws IOException {
        StringBuilder response = new StringBuilder();
        // The closing delimiter is the boundary with a trailing "--". Closing the writer also
        // closes the connection's output stream and completes the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("Server returned non-OK status: " + status);
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops each line ending and lines are joined with "\n", so "a\r\nb\r\n"
                // becomes "a\nb".
                if (response.length() > 0)
                    response.append("\n");
                response.append(line);
            }
            reader.close();
        } finally {
            // Runs both after a normal read and after the non-200 IOException.
            httpConn.disconnect();
        }
        return response.toString();
    }
}
