package com.adventnet.iam;

import java.util.Map;

/**
 * Where the calls of an API are switched to another service: its URL and the connection and
 * read timeouts (-1 when not set, so the caller's own timeouts hold). ServiceAPI.getSwitchService
 * builds it from the keys SWITCH_URL, CONNECTION_TIME_OUT and READ_TIME_OUT.
 */
public class SwitchService {

	private final String url;
	private final int connectionTimeOut;
	private final int readTimeOut;

	public SwitchService(Map<String, Object> config) {
		Object switchUrl = config.get("SWITCH_URL"); //No I18N
		this.url = switchUrl == null ? null : switchUrl.toString();
		this.connectionTimeOut = toInt(config.get("CONNECTION_TIME_OUT")); //No I18N
		this.readTimeOut = toInt(config.get("READ_TIME_OUT")); //No I18N
	}

	private static int toInt(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : -1;
	}

	public String getURL() {
		return url;
	}

	public int getConnectionTimeOut() {
		return connectionTimeOut;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}
}
