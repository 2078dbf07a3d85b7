/*
 * Carries one histogram as a map from the integer field ids below to their values, filled directly
 * by HistogramDispatcher.dispatch. Only the four name fields count as compressable; time, bucket
 * size, bucket counts and the dev diff flag stay in the map as they are.
 */
package com.zoho.instrument;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One histogram of a minute: how many values fell into each bucket of bucketSize width.
 */
public class HistogramVO implements CompressVO {

	static final Integer MODULE = 1;
	static final Integer PARAM = 2;
	static final Integer ENTITY = 3;
	static final Integer CATEGORY = 4;
	static final Integer TIME = 5;
	static final Integer BUCKET_SIZE = 6;
	static final Integer BUCKETS = 7;
	static final Integer DEV_DIFF = 8;

	private static Set<Integer> payLoadEntries = new HashSet<>();

	static {
		payLoadEntries.add(MODULE);
		payLoadEntries.add(PARAM);
		payLoadEntries.add(ENTITY);
		payLoadEntries.add(CATEGORY);
	}

	Map<Integer, Object> valueMap = new java.util.HashMap<>();

	@Override
	public Map getValueMap() {
		return valueMap;
	}

	@Override
	public boolean isCompressable(Integer key) {
		return payLoadEntries.contains(key);
	}
}
