package com.adventnet.iam;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * An LDAP client of an app account: the client's id and name, its state, whom it applies to, the
 * user it binds as and what that bind may do. It is built from the LDAP client record's column
 * map.
 */
public class LDAPClient extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String zaid;
	private String zaaid;
	private int orgType;
	private String lDAPClientId;
	private String clientName;
	private int status;
	private String appliesTo;
	private String bindUserZID;
	private String bindPermission;
	private long createdTime;
	private long modifiedTime;

	public LDAPClient(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zaid = getString(map.get("ZAID"));
		this.zaaid = getString(map.get("ZAAID"));
		this.orgType = getInteger(map, "ORG_TYPE", -1);
		this.lDAPClientId = getString(map.get("LDAP_CLIENT_ID"));
		this.clientName = getString(map.get("CLIENT_NAME"));
		this.status = getInteger(map, "STATUS", -1);
		this.appliesTo = getString(map.get("APPLIES_TO"));
		this.bindUserZID = getString(map.get("BIND_ZID"));
		this.bindPermission = getString(map.get("BIND_PERMISSION"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public String getZaid() {
		return zaid;
	}

	public String getZaaid() {
		return zaaid;
	}

	public int getOrgType() {
		return orgType;
	}

	public String getClientID() {
		return lDAPClientId;
	}

	public String getClientName() {
		return clientName;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Whether the client serves every member of the app account or only its selected users.
	 */
	public RadiusUtil.AppliesTo getAppliesTo() {
		return RadiusUtil.AppliesTo.getAppliesTo(appliesTo);
	}

	/**
	 * Only status 1 counts as enabled.
	 */
	public boolean isEnabled() {
		return status == 1;
	}

	public String getBindUserZID() {
		return bindUserZID;
	}

	/**
	 * What the bind user may do, from the BIND_PERMISSION list (joined by commas); null when none.
	 */
	public List<String> getAllowedPermissions() {
		return IAMUtil.isValid(bindPermission) ? Arrays.asList(bindPermission.split("\\s*,\\s*")) : null; //No I18N
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
