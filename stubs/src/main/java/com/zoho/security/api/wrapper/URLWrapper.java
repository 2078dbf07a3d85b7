/*
 * Stand-in for the security library's URLWrapper (com.zoho.security), which no registry serves.
 * Written from its callers: opens an HTTP(S) connection to a URL, and when blockInternal is set,
 * refuses a URL whose host resolves to a loopback, private, link-local or wildcard address, so a
 * request from outside can't reach this network's own servers through it.
 */
package com.zoho.security.api.wrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URLWrapper {

    private final String url;
    private final boolean blockInternal;
    private int connectTimeout;
    private int readTimeout;
    private boolean followRedirects = true;
    private final List<String[]> requestProperties = new ArrayList<>();

    public URLWrapper(String url, boolean blockInternal) {
        this.url = url;
        this.blockInternal = blockInternal;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setInstanceFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void addRequestProperty(String key, String value) {
        requestProperties.add(new String[] {key, value});
    }

    public HttpURLConnection openURLConnection() throws IOException {
        URL target = new URL(url);
        String protocol = target.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) { //No I18N
            throw new IOException("Only http and https URLs are allowed: " + protocol); //No I18N
        }
        if (blockInternal) {
            for (InetAddress address : InetAddress.getAllByName(target.getHost())) {
                if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                        || address.isAnyLocalAddress() || address.isMulticastAddress()) {
                    throw new IOException("The host " + target.getHost() + " is an internal address"); //No I18N
                }
            }
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(followRedirects);
        for (String[] property : requestProperties) {
            connection.addRequestProperty(property[0], property[1]);
        }
        return connection;
    }
}
