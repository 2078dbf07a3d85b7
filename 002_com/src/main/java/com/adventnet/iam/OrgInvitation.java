package com.adventnet.iam;

import java.util.Map;

/**
 * An invitation to join an org, as ProtoToZliteUtil._toOrgInvitation fills it: EMAIL_ID, ZOID,
 * CREATED_TIME and INVITE_STATUS.
 */
public class OrgInvitation extends VO {

	private static final long serialVersionUID = 1L;

	private String emailId = null;
	private long zoid = -1;

	public OrgInvitation() {
	}

	public OrgInvitation(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.emailId = getString(map.get("EMAIL_ID"));
		this.zoid = getLong(map, "ZOID", -1);
		super.initialize(map);
	}

	public String getEmailId() {
		return emailId;
	}

	public long getZOID() {
		return zoid;
	}
}
