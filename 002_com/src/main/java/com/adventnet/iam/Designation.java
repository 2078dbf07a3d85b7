package com.adventnet.iam;

import java.util.Map;

/**
 * A designation (job title) of an org that its users can hold: its id and name. It is built from
 * the column map that ProtoToZliteUtil.toDesignation fills.
 */
public class Designation extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String designationID;
	private String displayName;
	private long createdTime;

	public Designation(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.designationID = getString(map.get("DID"));
		this.displayName = getString(map.get("DNAME"));
		this.createdTime = getLong(map, "cT", -1);
	}

	public String getDesignationID() {
		return designationID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public long getCreatedTime() {
		return createdTime;
	}
}
