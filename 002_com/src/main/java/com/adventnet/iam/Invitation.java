package com.adventnet.iam;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * An invitation of an email id into an org, app account or service org: who is invited, by whom,
 * with which role, where accepting and rejecting lead, and its state. The service's own settings
 * travel in the args data, a JSON text (template id, display name, expiry days, callbacks, member
 * addition mode, language). It is built from the column maps that ProtoToZliteUtil's
 * toInvitation and toOrgInvitation fill, or from its fields.
 */
public class Invitation extends VO {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(Invitation.class.getName());

	/**
	 * What to do with a user who is already a member when the invitation is accepted; the mode
	 * is 0 when the invitation names none.
	 */
	public enum MemberAdditionMode {
		ADD_IF_NOT_EXISTS(1),
		UPDATE_IF_EXISTS(2),
		DELETE_AND_ADD(3);

		private final int mode;

		MemberAdditionMode(int mode) {
			this.mode = mode;
		}

		public int getMode() {
			return mode;
		}
	}

	private long ZOID = -1;
	private long ZAAID = -1;
	private String emailId = null;
	private String firstName = null;
	private String lastName = null;
	private long createdTime = -1;
	private int status = 0;
	private int appServiceInvitationStatus = 0;
	private int isActive = 1;
	private int idp = 0;
	private String acceptUrl = null;
	private String rejectUrl = null;
	private String invitedBy = null;
	private String roleName = null;
	private int orgRole = 0;
	private int userType = -1;
	private String appaccountInvitationId = null;
	private int resendCount = 0;
	private int rejectCount = 0;
	private int expiryDays = -1;
	private String invitationLanguage = null;
	private String argsData = null;
	private String orgName = null;
	private String appName = null;
	private int memberAdditionMode = 0;

	public Invitation() {
	}

	public Invitation(long zid, String emailId, int orgRole, String roleName, String acceptUrl, String rejectUrl) {
		this.ZOID = zid;
		this.ZAAID = zid;
		this.emailId = emailId;
		this.orgRole = orgRole;
		this.roleName = roleName;
		this.acceptUrl = acceptUrl;
		this.rejectUrl = rejectUrl;
	}

	public Invitation(long zoid, String emailId, int status, long zaaid, String roleName, int orgRole, String acceptUrl, String rejectUrl, int idp, String argsData) {
		this(zoid, emailId, orgRole, roleName, acceptUrl, rejectUrl);
		this.ZAAID = zaaid;
		this.status = status;
		this.idp = idp;
		setArgsData(argsData);
	}

	public Invitation(long zoid, String emailId, int status, long zaaid, String firstName, String lastName, String roleName, int orgRole, String acceptUrl, String rejectUrl) {
		this(zoid, emailId, orgRole, roleName, acceptUrl, rejectUrl);
		this.ZAAID = zaaid;
		this.status = status;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public Invitation(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.emailId = getString(map.get("EMAIL_ID"));
		this.ZOID = getLong(map, "ZOID", -1);
		this.ZAAID = getLong(map, "ZAAID", -1);
		this.firstName = getString(map.get("FIRST_NAME"));
		this.lastName = getString(map.get("LAST_NAME"));
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.status = getInteger(map, "INVITE_STATUS", 0);
		this.appServiceInvitationStatus = getInteger(map, "INVITATION_STATUS", status);
		this.isActive = getInteger(map, "IS_ACTIVE", 1);
		this.idp = getInteger(map, "IDP", 0);
		this.acceptUrl = getString(map.get("ACCEPT_URL"));
		this.rejectUrl = getString(map.get("REJECT_URL"));
		this.invitedBy = getString(map.get("INVITED_BY"));
		this.roleName = getString(map.get("ROLE_NAME"));
		this.orgRole = getInteger(map, "ORG_ROLE", 0);
		this.userType = getInteger(map, "USER_TYPE", -1);
		this.appaccountInvitationId = getString(map.get("INVITATION_ID"));
		this.resendCount = getInteger(map, "INVITE_RESEND_COUNT", 0);
		this.rejectCount = getInteger(map, "INVITE_REJECT_COUNT", 0);
		this.expiryDays = getInteger(map, "EXPIRY_DAYS", -1);
		this.invitationLanguage = getString(map.get("INVITATION_LANGUAGE"));
		this.memberAdditionMode = getInteger(map, "MEMBER_ADD_MODE", 0);
		this.argsData = getString(map.get("ARGS_DATA"));
		super.initialize(map);
	}

	/**
	 * The args data as JSON; an empty object when there is none or it is no JSON.
	 */
	public JSONObject getArgsJSON() {
		if (IAMUtil.isValid(argsData)) {
			try {
				return new JSONObject(argsData);
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "Invalid invitation args data", e); //No I18N
			}
		}
		return new JSONObject();
	}

	public String getArgsData() {
		return argsData;
	}

	/**
	 * Sets the args data and takes from it the language, expiry days and member addition mode it
	 * names.
	 */
	public void setArgsData(String argsData) {
		this.argsData = argsData;
		JSONObject json = getArgsJSON();
		if (json.has("invitation_language")) { //No I18N
			this.invitationLanguage = json.optString("invitation_language"); //No I18N
		}
		if (json.has("EXPIRY_DAYS")) { //No I18N
			this.expiryDays = json.optInt("EXPIRY_DAYS", expiryDays); //No I18N
		}
		if (json.has("member_addition_mode")) { //No I18N
			this.memberAdditionMode = json.optInt("member_addition_mode", memberAdditionMode); //No I18N
		}
	}

	public String getEmailId() {
		return emailId;
	}

	public long getZOID() {
		return ZOID;
	}

	public long getZAAID() {
		return ZAAID;
	}

	public void setZAAID(long zaaid) {
		this.ZAAID = zaaid;
	}

	/**
	 * The id of the org invited into: the app account or service org, else the account.
	 */
	public long getZID() {
		return ZAAID != -1 ? ZAAID : ZOID;
	}

	public long getZSOID() {
		return ZAAID;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * The name the service gave the invited user, else the first and last names.
	 */
	public String getDisplayName() {
		String name = getArgsJSON().optString("DISPLAY_NAME", null); //No I18N
		if (IAMUtil.isValid(name)) {
			return name;
		}
		String full = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim(); //No I18N
		return full.isEmpty() ? null : full;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public int getStatus() {
		return status;
	}

	public int getAppServiceInvitationStatus() {
		return appServiceInvitationStatus;
	}

	public boolean isActive() {
		return isActive == 1;
	}

	public int getIDP() {
		return idp;
	}

	public String getAcceptUrl() {
		return acceptUrl;
	}

	public void setAcceptUrl(String acceptUrl) {
		this.acceptUrl = acceptUrl;
	}

	public String getRejectUrl() {
		return rejectUrl;
	}

	public String getInvitedBy() {
		return invitedBy;
	}

	public void setInvitedBy(String invitedBy) {
		this.invitedBy = invitedBy;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getOrgRole() {
		return orgRole;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getAppaccountInvitationId() {
		return appaccountInvitationId;
	}

	public int getRejectCount() {
		return rejectCount;
	}

	/**
	 * The days the invitation stays valid: the args data's, else the map's.
	 */
	public int getExpiryDays() {
		return expiryDays;
	}

	public String getInvitationLanguage() {
		return invitationLanguage;
	}

	public int getMemberAdditionMode() {
		return memberAdditionMode;
	}

	public long getInvitationTemplateID() {
		return getArgsJSON().optLong("TEMPLATE_ID", -1); //No I18N
	}

	/**
	 * Whether the service is called back after the invitation is answered.
	 */
	public boolean isPostCallBack() {
		return getArgsJSON().optBoolean("callback", false); //No I18N
	}

	/**
	 * Whether the service is called before the invitation is accepted.
	 */
	public boolean isPreCallBack() {
		return getArgsJSON().optBoolean("precallback", false); //No I18N
	}

	public boolean isUnverifedInvitation() {
		return getArgsJSON().optBoolean("IS_UNVERIFIED_INVITATION", false); //No I18N
	}

	/**
	 * The org's name: set by the caller, else the args data's.
	 */
	public String getOrgName() {
		return orgName != null ? orgName : getArgsJSON().optString("ORG_NAME", null); //No I18N
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
