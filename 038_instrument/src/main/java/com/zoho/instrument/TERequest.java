package com.zoho.instrument;

import java.util.HashMap;
import java.util.Map;

/**
 * A long running scheduled job as sent to the monitoring server, kept as its field map.
 */
public class TERequest {

	private final Map<Integer, Object> valueMap;

	TERequest(Map<Integer, Object> valueMap) {
		this.valueMap = valueMap;
	}

	public Map<Integer, Object> asMap() {
		return new HashMap<>(valueMap);
	}

	public static TERequest getObject(Map map) {
		return new TERequest(new HashMap<Integer, Object>(map));
	}
}
