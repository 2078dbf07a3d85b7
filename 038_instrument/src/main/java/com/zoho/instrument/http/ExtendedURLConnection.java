/*
 * Wraps a real HttpURLConnection and forwards nearly every call to it, while recording what it
 * observes into the HTTPCall metric it was given. connect times the socket connection separately
 * and starts the metric once it succeeds. The input and output streams are wrapped so that body
 * traffic reaches the same metric. Setters for timeouts, streaming modes and Content-Length copy
 * their values into the metric before or after forwarding them. IO failures on streams and content
 * close the metric with the exception.
 */
package com.zoho.instrument.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

public class ExtendedURLConnection extends HttpURLConnection{
	private HttpURLConnection connection;
	private HTTPCall metric;
	/**
	 * This flag hides HttpURLConnection's inherited field of the same name; only this class's own
	 * methods read or reset it.
	 */
	boolean connected = false;
	
	public ExtendedURLConnection(URL url, HttpURLConnection conn,HTTPCall metric) {
		super(url);
		connection = conn;
		this.metric = metric;
	}

	@Override
	public void addRequestProperty(String key, String value) {
		checkAndSetContentLength(key,value);
		connection.addRequestProperty(key, value);
	}

	@Override
	public void connect() throws IOException {
		// After the first successful connect, further calls are forwarded without being timed
		// again, so the connect time and metric start are recorded once per connection.
		if(connected){
			connection.connect();
			return;
		}
		HTTPConnectionCall call = HTTPConnectionCall.newInstance(metric.getURLObject());
		try{
			call.start();
			connection.connect();
			call.complete();
			connected =  true;
		}catch(IOException exc){
			connected = false;
			call.complete(exc);
			throw exc;
		}finally{
			// The metric starts only after a successful connect, and its connect time is taken
			// from the separate connection call's duration.
			if(connected){
				metric.start();
				metric.setConnectTime(call.getDuration());
			}
		}
	}

	@Override
	public void disconnect() {
		connection.disconnect();
		// Resetting the flag means a later connect is timed and starts the metric again.
		connected = false;
	}

	@Override
	public boolean equals(Object other) {
		return connection.equals(other);
	}

	@Override
	public boolean getAllowUserInteraction() {
		return connection.getAllowUserInteraction();
	}

	@Override
	public int getConnectTimeout() {
		return connection.getConnectTimeout();
	}

	@Override
	public Object getContent() throws IOException {
		try{
			return connection.getContent();	
		}catch(IOException exc){
			metric.complete(exc);
			throw exc;
		}
	}

	@Override
	public Object getContent(Class[] classes) throws IOException {
		try{			
		return connection.getContent(classes);
		}catch(IOException exc){
			metric.complete(exc);
			throw exc;
		}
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
		InputStream in =  connection.getErrorStream();
		// The wrapper is added only when the server returned an error body; a null result is
		// passed through unchanged.
		if(null != in){
			in = new InputStreamWrapper(in,metric,this);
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
	public long getHeaderFieldDate(String name, long Default) {
		return connection.getHeaderFieldDate(name,Default);
	}

	@Override
	public int getHeaderFieldInt(String name, int Default) {
		return connection.getHeaderFieldInt(name, Default);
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
	public long getIfModifiedSince() {
		return connection.getIfModifiedSince();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try{
			// Connecting first ensures connect timing is recorded even when the caller never
			// called connect directly.
			connect();
			InputStream in = connection.getInputStream();
			return new InputStreamWrapper(in,metric,this);
		}catch(IOException excp){
			// The status code is captured before the metric is closed with the exception, so
			// failed requests still report a status such as 404.
			checkAndSetResponse();
			metric.complete(excp);
			throw excp;
		}
	}
	
	private void checkAndSetResponse(){
		try{
			if(connection == null){
				return;
			}
			int status = connection.getResponseCode();
			metric.setStatus(status);
		}catch(IOException any){}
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
	public OutputStream getOutputStream() throws IOException {
		try{
			connect();
			OutputStream out = connection.getOutputStream();
			return new OutputStreamWrapper(out, metric, this);
		}catch(IOException excp){
			checkAndSetResponse();
			metric.complete(excp);
			throw excp;
		}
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
	public URL getURL() {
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
	public void setAllowUserInteraction(boolean allow) {
		connection.setAllowUserInteraction(allow);
	}
	
	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		connection.setChunkedStreamingMode(chunkLength);
		// Records chunked mode and its chunk size so the metric reflects how the body is sent.
		metric.setChunked(true);
		metric.setChunkSize(chunkLength);
	}

	@Override
	public void setConnectTimeout(int timeout) {
		metric.setConnectionTimeout(timeout);
		connection.setConnectTimeout(timeout);
	}

	@Override
	public void setDefaultUseCaches(boolean useCaches) {
		connection.setDefaultUseCaches(useCaches);
	}

	@Override
	public void setDoInput(boolean doInput) {
		connection.setDoInput(doInput);
	}

	@Override
	public void setDoOutput(boolean doOutput) {
		connection.setDoOutput(doOutput);
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		connection.setFixedLengthStreamingMode(contentLength);
		metric.setContentLength(contentLength);
	}

	@Override
	public void setIfModifiedSince(long ifModifiedSince) {
		connection.setIfModifiedSince(ifModifiedSince);
	}

	@Override
	public void setInstanceFollowRedirects(boolean follow) {
		connection.setInstanceFollowRedirects(follow);
	}

	@Override
	public void setReadTimeout(int timeout) {
		metric.setReadTimeout(timeout);
		connection.setReadTimeout(timeout);
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		connection.setRequestMethod(method);
	}

	@Override
	public void setRequestProperty(String key, String value) {
		checkAndSetContentLength(key, value);
		connection.setRequestProperty(key, value);
	}

	@Override
	public void setUseCaches(boolean useCaches) {
		connection.setUseCaches(useCaches);
	}

	@Override
	public String toString() {
		return connection.toString();
	}

	@Override
	public boolean usingProxy() {
		return connection.usingProxy();
	}
	
	private void checkAndSetContentLength(String name, String value){
		// The header name is compared case-insensitively, so "Content-Length" and "content-length"
		// both update the metric.
		if(name.toLowerCase().equals("content-length")){
			metric.setContentLength(convertToInt(value));
		}
	}
	
	/**
	 * Parses a header value, for example "512" gives 512. Any text that does not parse, including
	 * null, gives -1 because every Throwable is caught.
	 */
	private int convertToInt(String value){
		int returnValue = 0;
		try{
			returnValue = Integer.valueOf(value);
		}catch(Throwable th){
			returnValue = -1;
		}
		return returnValue;
	}
	
}
