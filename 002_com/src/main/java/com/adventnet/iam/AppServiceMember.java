package com.adventnet.iam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What members of app accounts and service orgs share: the user, its role in the org, the ids of
 * the app roles it holds (zarids), its type and state.
 */
public class AppServiceMember extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The roles a member holds in an org, as USER_ROLE stores them.
	 */
	public enum UserRole {
		NORMAL(0),
		ADMIN(1),
		MODERATOR(2),
		EXTERNAL_USER(3);

		private final int role;

		UserRole(int role) {
			this.role = role;
		}

		public int getRoleInt() {
			return role;
		}
	}

	/**
	 * The values held in IS_ACTIVE.
	 */
	public static final int INACTIVE = 0;
	public static final int ACTIVE = 1;
	public static final int CLOSED = 2;

	protected String zuid = null;
	protected int userRole = UserRole.NORMAL.getRoleInt();
	protected int userType = -1;
	protected int isActive = ACTIVE;
	protected List<String> zarids = new ArrayList<String>();
	protected long createdTime = -1;
	protected long modifiedTime = -1;

	public AppServiceMember() {
	}

	public AppServiceMember(long zuid, int userRole) {
		this.zuid = String.valueOf(zuid);
		this.userRole = userRole;
	}

	public AppServiceMember(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.zuid = getString(map.get("ZUID"));
		this.userRole = getInteger(map, "USER_ROLE", UserRole.NORMAL.getRoleInt());
		this.userType = getInteger(map, "USER_TYPE", -1);
		this.isActive = getInteger(map, "IS_ACTIVE", ACTIVE);
		String roles = getString(map.get("USER_ROLES"));
		this.zarids = IAMUtil.isValid(roles) ? new ArrayList<String>(Arrays.asList(roles.split(","))) : new ArrayList<String>(); //No I18N
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
		super.initialize(map);
	}

	public String getZuid() {
		return zuid;
	}

	public long getZUID() {
		return IAMUtil.getLong(zuid);
	}

	public int getUserRole() {
		return userRole;
	}

	public AppServiceMember setUserRole(int userRole) {
		this.userRole = userRole;
		return this;
	}

	public boolean isAdmin() {
		return userRole == UserRole.ADMIN.getRoleInt();
	}

	public boolean isModerator() {
		return userRole == UserRole.MODERATOR.getRoleInt();
	}

	public boolean isNormalUser() {
		return userRole == UserRole.NORMAL.getRoleInt();
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * The member's state: 1 active, 0 inactive, 2 closed.
	 */
	public int getUserStatus() {
		return isActive;
	}

	public void setActive(int isActive) {
		this.isActive = isActive;
	}

	public boolean isActive() {
		return isActive == ACTIVE;
	}

	public boolean isClosed() {
		return isActive == CLOSED;
	}

	public List<String> getZarids() {
		return zarids;
	}

	public boolean hasZarids() {
		return zarids != null && !zarids.isEmpty();
	}

	/**
	 * The same member as a member of an app account.
	 */
	public AccountMember toAccountMember() {
		if (this instanceof AccountMember) {
			return (AccountMember) this;
		}
		AccountMember member = new AccountMember(zuid, zarids);
		member.copy(this);
		return member;
	}

	/**
	 * The same member as a member of a service org.
	 */
	public ServiceOrgMember toServiceOrgMember() {
		if (this instanceof ServiceOrgMember) {
			return (ServiceOrgMember) this;
		}
		ServiceOrgMember member = new ServiceOrgMember(getZUID(), userRole);
		member.copy(this);
		return member;
	}

	protected void copy(AppServiceMember other) {
		this.zuid = other.zuid;
		this.userRole = other.userRole;
		this.userType = other.userType;
		this.isActive = other.isActive;
		this.zarids = new ArrayList<String>(other.zarids);
		this.createdTime = other.createdTime;
		this.modifiedTime = other.modifiedTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
}
