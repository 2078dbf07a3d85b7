package com.zoho.instrument.ma;

import com.zoho.instrument.CompressVO;

import java.util.HashMap;
import java.util.Map;

/**
 * One feature tracking record, kept as its field map.
 */
public class TrackerData implements CompressVO {

	private Map<Integer, Object> valueMap = new HashMap<>();

	public Map<Integer, Object> asMap() {
		return new HashMap<>(valueMap);
	}

	public void loadValues(Map map) {
		valueMap = new HashMap<Integer, Object>(map);
	}

	@Override
	public Map getValueMap() {
		return valueMap;
	}

	/**
	 * No top-level field is replaced by a payload id; nested maps are compressed as a whole.
	 */
	@Override
	public boolean isCompressable(Integer key) {
		return false;
	}
}
