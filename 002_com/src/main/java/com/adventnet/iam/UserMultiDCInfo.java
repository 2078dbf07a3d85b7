package com.adventnet.iam;

import java.util.Map;

/**
 * A user's record in another data centre: the zuid it has there, the data centre and whether that
 * is where the user came from (origin) or a copy of the user (cloned). It is built from the column
 * map that ProtoToZliteUtil.toUserMultiDCInfoVO and the agent cache fill.
 */
public class UserMultiDCInfo extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of record that MULTIDC_TYPE holds.
	 */
	public enum MultiDCType {
		ORIGIN_DC(1),
		CLONED_DC(2);

		private final int type;

		MultiDCType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zuid;
	private String multiDCZuid;
	private String multiDCZoid;
	private String dc;
	private int multiDCType;
	private long createdTime;
	private long modifiedTime;

	public UserMultiDCInfo(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zuid = getString(map.get("ZUID"));
		this.multiDCZuid = getString(map.get("MULTIDC_ZUID"));
		this.multiDCZoid = getString(map.get("MULTIDC_ZOID"));
		this.dc = getString(map.get("DC"));
		this.multiDCType = getInteger(map, "MULTIDC_TYPE", -1);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZuid() {
		return zuid;
	}

	public String getMultiDCZuid() {
		return multiDCZuid;
	}

	public String getDc() {
		return dc;
	}

	public String getDC() {
		return dc;
	}

	public int getMultiDCType() {
		return multiDCType;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
