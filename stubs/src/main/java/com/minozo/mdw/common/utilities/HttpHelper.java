// Stand-in for the workflow framework's HTTP helper over java.net.HttpURLConnection.
package com.minozo.mdw.common.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpHelper {

    private final HttpURLConnection connection;
    private int responseCode;

    public HttpHelper(URL url) throws IOException {
        this((HttpURLConnection) url.openConnection());
    }

    public HttpHelper(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void setConnectTimeout(int millis) {
        connection.setConnectTimeout(millis);
    }

    public void setReadTimeout(int millis) {
        connection.setReadTimeout(millis);
    }

    public void setHeaders(Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String get() throws IOException {
        return send("GET", null);
    }

    public String post(String content) throws IOException {
        return send("POST", content);
    }

    public String put(String content) throws IOException {
        return send("PUT", content);
    }

    public String delete() throws IOException {
        return send("DELETE", null);
    }

    private String send(String method, String content) throws IOException {
        connection.setRequestMethod(method);
        if (content != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        responseCode = connection.getResponseCode();
        InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
        }
        in.close();
        String text = body.toString("UTF-8");
        if (responseCode >= 400) {
            throw new IOException("HTTP " + responseCode + ": " + text);
        }
        return text;
    }
}
