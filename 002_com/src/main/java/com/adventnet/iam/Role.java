package com.adventnet.iam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A role of a service (an app system role or an app role), as ProtoToZliteUtil.toRole fills it:
 * ROLE_ID or ZARID, ROLE_NAME, SERVICE_ID, ROLE_DESCRIPTION, IS_DEFAULT, CREATED_TIME and
 * ROLE_OPERATIONS, the comma-joined operations that the role grants.
 */
public class Role extends VO {

	private static final long serialVersionUID = 1L;

	private int roleId = -1;
	private String roleName = null;
	private List<String> roleOperations = null;

	public Role() {
	}

	public Role(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.roleId = getInteger(map, "ROLE_ID", -1);
		this.roleName = getString(map.get("ROLE_NAME"));
		String operations = getString(map.get("ROLE_OPERATIONS"));
		this.roleOperations = IAMUtil.isValid(operations) ? new ArrayList<String>(Arrays.asList(operations.split(","))) : null; //No I18N
		super.initialize(map);
	}

	public int getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	/**
	 * The operations that the role grants, by the names AccountsConstants.AppRoleOperation gives
	 * them; null when it grants none.
	 */
	public List<String> getRoleOperations() {
		return roleOperations;
	}
}
