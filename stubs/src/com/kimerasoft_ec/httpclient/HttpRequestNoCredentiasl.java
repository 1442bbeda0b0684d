/*
 * Stand-in for the maker's HTTP client (com.kimerasoft_ec.httpclient), which is not published:
 * the request for outside hosts. The stand-in's HttpRequest sends no credentials either.
 */
package com.kimerasoft_ec.httpclient;

public class HttpRequestNoCredentiasl extends HttpRequest {

    public HttpRequestNoCredentiasl(String url, boolean unused, String method) {
        super(url, unused, method);
    }
}
