/*
 * Wraps an HttpsURLConnection obtained elsewhere so that an HTTPCall metric can observe the
 * request. Nearly every method forwards to the wrapped connection. connect times the connection
 * setup, the timeout setters record their values in the metric, and the body streams are returned
 * wrapped with that same metric. The first successful connect starts the metric and stores the
 * connect duration. A failure while opening either stream stores the response code, if it can be
 * read, and completes the metric with that exception.
 */
package com.zoho.instrument.https;

import com.zoho.instrument.http.HTTPCall;
import com.zoho.instrument.http.HTTPConnectionCall;
import com.zoho.instrument.http.InputStreamWrapper;
import com.zoho.instrument.http.OutputStreamWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public class ExtendedHttpsURLConnection extends HttpsURLConnection {

    /**
     * The connection that actually performs the request; every overridden method below acts on it
     * rather than on the state inherited from the superclass.
     */
    private HttpsURLConnection connection;
    /**
     * Per-request metric supplied by the caller; it is started after the first successful connect
     * and completed here when opening a stream fails.
     */
    private HTTPCall metric;
    /**
     * Set only after the delegate's connect returns without an exception, so the connect timing
     * and metric start happen at most once per wrapper.
     */
    private boolean connected = false;

    /**
     * super(u) only records the URL; configuration and I/O all go through the delegate passed in.
     */
    public ExtendedHttpsURLConnection(URL u, HttpsURLConnection connection, HTTPCall metric) {
        super(u);
        this.connection = connection;
        this.metric = metric;
    }

    @Override
    public void addRequestProperty(String key, String value) {
        connection.addRequestProperty(key, value);
    }

    @Override
    public void connect() throws IOException {
        // Later calls, including the implicit ones from getInputStream and getOutputStream, still
        // reach the delegate but are not timed again.
        if (connected) {
            connection.connect();
            return;
        }
        // A separate HTTPConnectionCall measures only the connect step, keyed by the same URL
        // object as the overall metric.
        HTTPConnectionCall call = HTTPConnectionCall.newInstance(this.metric.getURLObject());
        try {
            call.start();
            connection.connect();
            call.complete();
            // The flag is set only after complete() returns, so the finally block sees true only
            // when both the connect and its timing finished.
            connected = true;
        } catch (IOException exc) {
            // On failure the connection call records the exception and the caller receives the
            // original IOException; the finally block then does nothing because connected is
            // false.
            connected = false;
            call.complete(exc);
            throw exc;
        } finally {
            if (connected) {
                // The overall metric is started only once a connection exists, and is then given
                // the measured connect duration.
                this.metric.start();
                this.metric.setConnectTime(call.getDuration());
            }
        }
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash code are those of the wrapped connection, not of this wrapper.
        return connection.equals(other);
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public String getCipherSuite() {
        return connection.getCipherSuite();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        return connection.getContent();
    }

    @Override
    public Object getContent(Class[] classes) throws IOException {
        return connection.getContent(classes);
    }

    @Override
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    @Override
    public InputStream getErrorStream() {
        InputStream in = connection.getErrorStream();
        // The error stream is null when there is no error body, so only a real stream is wrapped;
        // the wrapper gets both the metric and this connection.
        if (in != null) {
            in = new InputStreamWrapper(in, metric, this);
        }
        return in;
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public String getHeaderField(int pos) {
        return connection.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return connection.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public int getHeaderFieldInt(String field, int defaultValue) {
        return connection.getHeaderFieldInt(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int pos) {
        return connection.getHeaderFieldKey(pos);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return connection.getHostnameVerifier();
    }

    @Override
    public long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            // Connecting first ensures the connect step is timed even when the caller never called
            // connect directly.
            connect();
            InputStream in = connection.getInputStream();
            return new InputStreamWrapper(in, metric, this);
        } catch (IOException excp) {
            // The delegate may throw here for an error status while still having a response code;
            // the code is stored before the metric is completed with the exception and the
            // exception is rethrown.
            checkAndSetResponse();
            metric.complete(excp);
            throw excp;
        }
    }

    /**
     * Copies the delegate's response code into the metric; if reading it fails, that IOException
     * is discarded so the caller's original exception is the one that propagates.
     */
    private void checkAndSetResponse() {
        try {
            if (connection == null) {
                return;
            }
            int status = connection.getResponseCode();
            metric.setStatus(status);
        } catch (IOException e) {
        }
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return connection.getLocalCertificates();
    }

    @Override
    public Principal getLocalPrincipal() {
        return connection.getLocalPrincipal();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            connect();
            OutputStream out = connection.getOutputStream();
            // Unlike the input side, the output wrapper is given only the metric, not this
            // connection.
            return new OutputStreamWrapper(out, metric);
        } catch (IOException excp) {
            checkAndSetResponse();
            metric.complete(excp);
            throw excp;
        }
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return connection.getPeerPrincipal();
    }

    @Override
    public Permission getPermission() throws IOException {
        return connection.getPermission();
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String key) {
        return connection.getRequestProperty(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return connection.getSSLSocketFactory();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return connection.getServerCertificates();
    }

    @Override
    public URL getURL() {
        // Returns the delegate's URL, not the one passed to super.
        return connection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public int hashCode() {
        return connection.hashCode();
    }

    @Override
    public void setAllowUserInteraction(boolean allowuserinteraction) {
        connection.setAllowUserInteraction(allowuserinteraction);
    }

    @Override
    public void setChunkedStreamingMode(int chunklength) {
        connection.setChunkedStreamingMode(chunklength);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        // The timeout is recorded in the metric before it is forwarded, so the metric holds it
        // even if the delegate rejects it, e.g. a negative value raising IllegalArgumentException.
        this.metric.setConnectionTimeout(timeout);
        connection.setConnectTimeout(timeout);
    }

    @Override
    public void setDefaultUseCaches(boolean defaultusecaches) {
        connection.setDefaultUseCaches(defaultusecaches);
    }

    @Override
    public void setDoInput(boolean doinput) {
        connection.setDoInput(doinput);
    }

    @Override
    public void setDoOutput(boolean dooutput) {
        connection.setDoOutput(dooutput);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentlength) {
        connection.setFixedLengthStreamingMode(contentlength);
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier v) {
        connection.setHostnameVerifier(v);
    }

    @Override
    public void setIfModifiedSince(long ifmodifiedsince) {
        connection.setIfModifiedSince(ifmodifiedsince);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followredirects) {
        connection.setInstanceFollowRedirects(followredirects);
    }

    @Override
    public void setReadTimeout(int timeout) {
        // As with the connect timeout, the metric records the value before the delegate validates
        // it.
        this.metric.setReadTimeout(timeout);
        connection.setReadTimeout(timeout);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        connection.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sslsocketfactory) {
        connection.setSSLSocketFactory(sslsocketfactory);
    }

    @Override
    public void setUseCaches(boolean usecaches) {
        connection.setUseCaches(usecaches);
    }

    @Override
    public String toString() {
        return connection.toString();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

}
