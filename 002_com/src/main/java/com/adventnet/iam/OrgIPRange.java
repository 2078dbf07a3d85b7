package com.adventnet.iam;

import java.util.Map;
import java.util.Collections;
import java.util.List;

/**
 * The IP ranges that the users of an org with a role may sign in from. It is built from the column
 * map that ProtoToZliteUtil.toOrgIPRange fills, or read from its cached text.
 */
public class OrgIPRange extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zOID;
	private int roleId;

	public OrgIPRange(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zOID = getString(map.get("ZOID"));
		this.roleId = getInteger(map, "ROLE_ID", -1);
	}

	public String getZOID() {
		return zOID;
	}

	public int getRoleId() {
		return roleId;
	}
	public OrgIPRange() {
	}

	/**
	 * The ranges; empty when the org names none for the role.
	 */
	@SuppressWarnings("unchecked")
	public List<IPRange> getIPRanges() {
		Object list = data == null ? null : data.get("com.adventnet.iam.IPRange"); //No I18N
		return list instanceof List ? (List<IPRange>) list : Collections.<IPRange>emptyList();
	}
}
