/*
 * Stand-in for the maker's HTTP client (com.kimerasoft_ec.httpclient), which is not published:
 * a response's status code and body.
 */
package com.kimerasoft_ec.httpclient;

public class HttpResponse {

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
