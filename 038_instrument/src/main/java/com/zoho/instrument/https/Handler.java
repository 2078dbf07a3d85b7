/*
 * URL stream handler for https that returns instrumented connections, wrapping each opened
 * connection with a fresh HTTPCall metric.
 */
package com.zoho.instrument.https;

import com.zoho.instrument.http.HTTPCall;

import java.io.IOException;
import java.net.MIHttpsHandler;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class Handler extends MIHttpsHandler {

    public Handler() {
        super();
    }

    public Handler(String proxy, int port) {
        super(proxy, port);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        // A new metric is made per call; the superclass result is cast to HttpsURLConnection, so
        // any other type fails with ClassCastException, and setReqChainHeader receives the wrapper
        // rather than the raw connection.
        HTTPCall metric = HTTPCall.newInstance(u);
        HttpsURLConnection conn = (HttpsURLConnection) super.openConnection(u, p);
        ExtendedHttpsURLConnection connection = new ExtendedHttpsURLConnection(u,conn,metric);
        com.zoho.instrument.http.Handler.setReqChainHeader(u,connection);
        return connection;
    }

}
