package com.zoho.instrument;

import java.util.HashMap;
import java.util.Map;

/**
 * A connection taken during a request and not yet given back: its id, how many remote calls the
 * request had made when it was taken, its call type and destination.
 */
public class ConnectionInfo {

	static final Integer CONNECTION_ID = 1;
	static final Integer CALL_NO = 2;
	static final Integer CALL_TYPE = 3;
	static final Integer DESTINATION = 4;

	private final int connectionId;
	private final int callNo;
	private final int callType;
	private final String destination;

	public ConnectionInfo(int connectionId, int callNo, int callType, String destination) {
		this.connectionId = connectionId;
		this.callNo = callNo;
		this.callType = callType;
		this.destination = destination;
	}

	public Integer getConnectionId() {
		return connectionId;
	}

	public Map<Integer, Object> asMap() {
		Map<Integer, Object> map = new HashMap<>();
		map.put(CONNECTION_ID, connectionId);
		map.put(CALL_NO, callNo);
		map.put(CALL_TYPE, callType);
		map.put(DESTINATION, destination);
		return map;
	}

	public static ConnectionInfo loadValues(Map map) {
		return new ConnectionInfo(Call.getAsInt(map, CONNECTION_ID, 0), Call.getAsInt(map, CALL_NO, 0),
				Call.getAsInt(map, CALL_TYPE, 0), (String) map.get(DESTINATION));
	}
}
