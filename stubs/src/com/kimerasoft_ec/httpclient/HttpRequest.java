/*
 * Stand-in for the maker's HTTP client (com.kimerasoft_ec.httpclient), which is not published.
 * Written from its callers: a GET or a POST of url-encoded form fields over HttpURLConnection.
 */
package com.kimerasoft_ec.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpRequest {

    private final String url;
    private final String method;
    private final StringBuilder form = new StringBuilder();

    /**
     * The second argument is false at every caller; the stand-in takes it and does not use it.
     */
    public HttpRequest(String url, boolean unused, String method) {
        this.url = url;
        this.method = method;
    }

    public void appendFormData(String name, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    /**
     * Sends the request and returns its status code and body; an error status keeps its body.
     */
    public HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            if (form.length() > 0) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new HttpResponse(code, body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
