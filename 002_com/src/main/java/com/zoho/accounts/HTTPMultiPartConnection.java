package com.zoho.accounts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A POST of form fields as multipart/form-data (RFC 7578): fields and request headers are added,
 * then getResponse sends the request and gives the response's body.
 */
public class HTTPMultiPartConnection {

	private static final String CRLF = "\r\n"; //No I18N

	private final String url;
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", ""); //No I18N
	private final Map<String, String> requestProperties = new LinkedHashMap<>();
	private final Map<String, String> formFields = new LinkedHashMap<>();
	private int connectionTimeOut = -1;

	private HTTPMultiPartConnection(String url) {
		this.url = url;
	}

	public static HTTPMultiPartConnection getInstance(String url) {
		return new HTTPMultiPartConnection(url);
	}

	/** Timeout in milliseconds to connect and to read; none by default. */
	public void setConnectionTimeOut(int connectionTimeOut) {
		this.connectionTimeOut = connectionTimeOut;
	}

	public void addRequestProperty(String name, String value) {
		requestProperties.put(name, value);
	}

	public void addFormField(String name, String value) {
		formFields.put(name, value);
	}

	/** Sends the form and gives the response's body (the error body for an error status). */
	public String getResponse() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST"); //No I18N
		connection.setDoOutput(true);
		if (connectionTimeOut > 0) {
			connection.setConnectTimeout(connectionTimeOut);
			connection.setReadTimeout(connectionTimeOut);
		}
		for (Map.Entry<String, String> property : requestProperties.entrySet()) {
			connection.addRequestProperty(property.getKey(), property.getValue());
		}
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary); //No I18N
		try (OutputStream out = connection.getOutputStream()) {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> field : formFields.entrySet()) {
				body.append("--").append(boundary).append(CRLF);
				body.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append('"').append(CRLF); //No I18N
				body.append("Content-Type: text/plain; charset=UTF-8").append(CRLF).append(CRLF); //No I18N
				body.append(field.getValue() == null ? "" : field.getValue()).append(CRLF);
			}
			body.append("--").append(boundary).append("--").append(CRLF);
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				response.write(buffer, 0, read);
			}
			return new String(response.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
