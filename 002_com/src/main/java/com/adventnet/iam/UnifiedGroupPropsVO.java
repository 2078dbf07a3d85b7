package com.adventnet.iam;

import java.util.Map;

/**
 * A property of a unified group: its name and value and the service that set it. It is built from
 * the column map that ProtoToZliteUtil.toUnifiedGroupPropVO fills.
 */
public class UnifiedGroupPropsVO extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String propertyName;
	private String propertyValue;
	private int sourceService;
	private String addedBy;
	private String modifiedBy;
	private long createdTime;
	private long modifiedTime;

	public UnifiedGroupPropsVO(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.propertyName = getString(map.get("PROPERTY_NAME"));
		this.propertyValue = getString(map.get("PROPERTY_VALUE"));
		this.sourceService = getInteger(map, "SOURCE_SERVICE", -1);
		this.addedBy = getString(map.get("ADDED_BY"));
		this.modifiedBy = getString(map.get("MODIFIED_BY"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public int getSourceService() {
		return sourceService;
	}

	public String getAddedBy() {
		return addedBy;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
