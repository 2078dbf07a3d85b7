package com.zoho.instrument;

import java.util.HashMap;
import java.util.Map;

/**
 * A hanged thread as sent to the monitoring server, kept as its field map.
 */
public class ThreadInfoVO {

	private final Map<Integer, Object> valueMap;

	ThreadInfoVO(Map<Integer, Object> valueMap) {
		this.valueMap = valueMap;
	}

	public Map<Integer, Object> asMap() {
		return new HashMap<>(valueMap);
	}

	public static ThreadInfoVO getObject(Map map) {
		return new ThreadInfoVO(new HashMap<Integer, Object>(map));
	}
}
