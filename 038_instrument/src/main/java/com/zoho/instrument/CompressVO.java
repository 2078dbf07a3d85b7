package com.zoho.instrument;

import java.util.Map;

/**
 * A value object sent as one map, whose compressable entries are replaced by ids of a shared
 * payload map.
 */
public interface CompressVO {

	Map getValueMap();

	boolean isCompressable(Integer key);
}
