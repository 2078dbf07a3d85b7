package com.adventnet.iam;

import java.util.Map;

/**
 * A property of a service org: its name and value. It is built from the column map that
 * ProtoToZliteUtil.toServiceOrgProperty fills.
 */
public class ServiceOrgProps extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String propName;
	private String propValue;
	private long createdTime;
	private long modifiedTime;

	public ServiceOrgProps(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.propName = getString(map.get("PROP_NAME"));
		this.propValue = getString(map.get("PROP_VALUE"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getPropName() {
		return propName;
	}

	public String getPropValue() {
		return propValue;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
