package com.adventnet.iam;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;

/**
 * A validated OAuth access token or API key: whom it acts for (the zid and its type), the client
 * it was issued to, the token itself, its expiry and refresh token, and what the validation found
 * (the user, app account or service org, the scopes for the service, the verification mode, the
 * allowed IPs and device). The token's columns are kept in the public map data, under the names
 * that the map constructor reads; a token that failed validation holds only its error.
 */
public class OAuthToken extends VO implements Cloneable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(OAuthToken.class.getName());

	/**
	 * What the zid of a token names. The int is the value that the token, org info and JWT
	 * records store.
	 */
	public enum ZIDType {
		USER(1),
		APPACCOUNT(2),
		SERVICEORG(3),
		APPLICATION_BASED(4),
		NONE(-1);

		private final int value;

		ZIDType(int value) {
			this.value = value;
		}

		public int getZidTypeAsInt() {
			return value;
		}

		/**
		 * An app account and a service org are the zids of an org.
		 */
		public boolean isOrgZidType() {
			return this == APPACCOUNT || this == SERVICEORG;
		}

		/**
		 * The type of a stored value; NONE for a value that names none.
		 */
		public static ZIDType getzidType(int value) {
			for (ZIDType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return NONE;
		}
	}

	private String oauthException = null;
	private OAuthTokenForService serviceInfo = new OAuthTokenForService();
	private User user = null;
	private AppAccount appAccount = null;
	private ServiceOrg serviceOrg = null;
	private Org org = null;
	private OrgPolicy orgPolicy = null;
	private DeviceVerificationMode vMode = null;
	private ManagedDeviceDetails deviceDetails = null;
	private String mdmToken = null;
	private Set<String> allowedIps = new HashSet<String>();
	private Set<String> allowedRequests = new HashSet<String>();
	private List<OAuthClientAccessIp> clientAccessIps = null;
	private List<String> trustedJSDomains = null;
	private boolean clientWhitelisted = false;
	private boolean restrictionRequired = false;
	private int orgType = 0;
	private String sessionUniqueID = null;
	private String serviceName = null;
	private String packageName = null;
	private long lastAuditedTime = -1;

	public OAuthToken() {
		this.data = new HashMap<String, Object>();
	}

	/**
	 * A token that failed validation, holding the error description that getTicketObj throws
	 * again.
	 */
	public OAuthToken(String oauthException) {
		this();
		this.oauthException = oauthException;
	}

	public OAuthToken(Map<String, Object> map) {
		this.data = new HashMap<String, Object>();
		if (map != null) {
			this.data.putAll(map);
			this.orgType = getInteger(map, "ORG_TYPE", 0);
			Object mode = map.get("v_Mode");
			this.vMode = mode instanceof DeviceVerificationMode ? (DeviceVerificationMode) mode : IAMUtil.isValid(mode) ? DeviceVerificationMode.getMode(IAMUtil.getInt(mode)) : null;
			this.user = map.get("v_User") instanceof User ? (User) map.get("v_User") : null;
		}
	}

	public OAuthToken(ZIDType zidType, String zid, String clientZid, String clientName, String token, long expiryTime, int clientType, String refreshToken, int orgType, long clientCreatedTime) {
		this(zidType, zid, clientZid, null, clientName, token, expiryTime, clientType, refreshToken, orgType, clientCreatedTime);
	}

	public OAuthToken(ZIDType zidType, String zid, String clientZid, String clientId, String clientName, String token, long expiryTime, int clientType, String refreshToken, int orgType, long clientCreatedTime) {
		this.data = new HashMap<String, Object>();
		data.put("ZIT_TYPE", zidType);
		data.put("USER_ZID", zid);
		data.put("CLIENT_ZID", clientZid);
		data.put("CLIENT_ID", clientId);
		data.put("CLIENT_NAME", clientName);
		data.put("AUTHTOKEN", token);
		data.put("EXPIRY_TIME", expiryTime);
		data.put("CLIENT_TYPE", clientType);
		data.put("REFRESH_TOKEN", refreshToken);
		data.put("ORG_TYPE", orgType);
		data.put("CLIENT_CREATED_TIME", clientCreatedTime);
		this.orgType = orgType;
	}

	public String getOAuthException() {
		return oauthException;
	}

	// ---- the token's columns ----

	/**
	 * ZIT_TYPE holds the type itself or its stored int.
	 */
	public ZIDType getZIDType() {
		Object type = data.get("ZIT_TYPE");
		if (type instanceof ZIDType) {
			return (ZIDType) type;
		}
		return IAMUtil.isValid(type) ? ZIDType.getzidType(IAMUtil.getInt(type)) : ZIDType.NONE;
	}

	public void setZIDType(ZIDType zidType) {
		data.put("ZIT_TYPE", zidType);
	}

	public String getUserZID() {
		return getString(data.get("USER_ZID"));
	}

	public void setUserZid(String zid) {
		data.put("USER_ZID", zid);
	}

	public String getClientZID() {
		return getString(data.get("CLIENT_ZID"));
	}

	public int getClientType() {
		return getInteger(data, "CLIENT_TYPE", -1);
	}

	/**
	 * The category of the token's client, from its client type.
	 */
	public com.zoho.accounts.AccountsConstants.OAuthClientCategory getClientCategory() {
		return com.zoho.accounts.AccountsConstants.OAuthClientCategory.getOAuthClientCategory(getClientType());
	}

	public String getAuthToken() {
		return getString(data.get("AUTHTOKEN"));
	}

	public void setOAuthToken(String token) {
		data.put("AUTHTOKEN", token);
	}

	public long getExpiryTime() {
		return getLong(data, "EXPIRY_TIME", -1);
	}

	public boolean isRefreshTokenExist() {
		return IAMUtil.isValid(data.get("REFRESH_TOKEN"));
	}

	public int getOrgType() {
		return orgType;
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
		data.put("ORG_TYPE", orgType);
	}

	public long getValidatedTime() {
		return getLong(data, "VALIDATED_TIME", -1);
	}

	public void setValidatedTime(long validatedTime) {
		data.put("VALIDATED_TIME", validatedTime);
	}

	/**
	 * A token of an app account or a service org is an org's token.
	 */
	public boolean isOrgAuth() {
		return getZIDType().isOrgZidType();
	}

	// ---- what the validation found ----

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
		data.put("v_User", user);
	}

	public String getUserZaid() {
		return user == null ? null : user.getZaid();
	}

	public AppAccount getAppAccount() {
		return appAccount;
	}

	public void setAppAccount(AppAccount appAccount) {
		this.appAccount = appAccount;
	}

	public ServiceOrg getServiceOrg() {
		return serviceOrg;
	}

	public void setServiceOrg(ServiceOrg serviceOrg) {
		this.serviceOrg = serviceOrg;
	}

	public void setOrg(Org org) {
		this.org = org;
	}

	public void setOrgPolicy(OrgPolicy orgPolicy) {
		this.orgPolicy = orgPolicy;
	}

	public DeviceVerificationMode getvMode() {
		return vMode;
	}

	public void setvMode(DeviceVerificationMode vMode) {
		this.vMode = vMode;
		data.put("v_Mode", vMode);
	}

	public ManagedDeviceDetails getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(ManagedDeviceDetails deviceDetails) {
		this.deviceDetails = deviceDetails;
	}

	public void setMDMToken(String mdmToken) {
		this.mdmToken = mdmToken;
	}

	/**
	 * The IP addresses that the token was found to be used from rightly.
	 */
	public void setAllowedIps(String ipAddress) {
		this.allowedIps = new HashSet<String>();
		addAllowedIps(ipAddress);
	}

	public void addAllowedIps(String ipAddress) {
		if (ipAddress != null) {
			allowedIps.add(ipAddress);
		}
	}

	public boolean isAllowedIp(String ipAddress) {
		return ipAddress != null && allowedIps.contains(ipAddress);
	}

	/**
	 * The requests (IP and device, as OAuthTokenManager.constructRequestInfo joins them) that
	 * passed conditional access.
	 */
	public void addAllowedRequest(String requestInfo) {
		if (requestInfo != null) {
			allowedRequests.add(requestInfo);
		}
	}

	public boolean isAllowedRequest(String requestInfo) {
		return requestInfo != null && allowedRequests.contains(requestInfo);
	}

	/**
	 * The IPs that the client itself may be used from; null when it names none.
	 */
	public List<OAuthClientAccessIp> getClientAccessIp() {
		return clientAccessIps;
	}

	public void setClientAccessIP(List<OAuthClientAccessIp> clientAccessIps) {
		this.clientAccessIps = clientAccessIps;
	}

	public void setTrustedJSDomains(List<String> trustedJSDomains) {
		this.trustedJSDomains = trustedJSDomains;
	}

	public boolean isClientWhitelisted() {
		return clientWhitelisted;
	}

	public void setClientWhitelisted(boolean clientWhitelisted) {
		this.clientWhitelisted = clientWhitelisted;
	}

	public void setIsRestrictionRequired(boolean restrictionRequired) {
		this.restrictionRequired = restrictionRequired;
	}

	public String getSessionUniqueID() {
		return sessionUniqueID;
	}

	public void setSessionUniqueID(String sessionUniqueID) {
		this.sessionUniqueID = sessionUniqueID;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setLastAuditedTime(long lastAuditedTime) {
		this.lastAuditedTime = lastAuditedTime;
	}

	// ---- scopes and org user for the service ----

	public OAuthTokenForService getOAuthScopeAndOrgInfo() {
		return serviceInfo;
	}

	public void setOAuthScopeAndOrgInfo(OAuthTokenForService serviceInfo) {
		this.serviceInfo = serviceInfo == null ? new OAuthTokenForService() : serviceInfo;
	}

	/**
	 * The scopes and org user that the token grants for the service it is used for.
	 */
	public void setOAuthScopeInfo(OAuthTokenForService scopeInfo) {
		setOAuthScopeAndOrgInfo(scopeInfo);
	}

	public void setScope(Map<String, Object> scope) {
		serviceInfo.setScope(scope);
	}

	public void setScopeVO(List<OAuthScopeVO> scopeVO) {
		serviceInfo.setScopeVO(scopeVO);
	}

	public void setScopeProto(List<OAuthScopePro> scopeProto) {
		serviceInfo.setScopeProto(scopeProto);
	}

	public Map<String, OAuthScopePro> getScopeProtoMap() {
		return serviceInfo.getScopeProtoMap();
	}

	/**
	 * A token holds no scope of the request in hand; OAuthSuperToken finds it from the request.
	 */
	public OAuthScopePro getCurrentOAuthScopeProto() {
		return null;
	}

	/**
	 * A token holds no scope of the request in hand, so none of its scopes is taken as reauth
	 * insensitive; OAuthSuperToken reads the request's scope.
	 */
	public boolean isCurrentScopeReAuthInsensitive() {
		return false;
	}

	/**
	 * The names of the scopes granted for the service, as the scope map holds them.
	 */
	public Set<String> getScopeNames() {
		Map<String, Object> scope = serviceInfo.getScope();
		return scope == null ? Collections.<String>emptySet() : scope.keySet();
	}

	/**
	 * True when the token grants the scope (by its name in lower case) with the operation; a
	 * null operation asks for the scope alone.
	 */
	public boolean isOperationAllowed(String scopeName, OAuthTokenManager.OAuthScopeOperation ops) {
		Map<String, Object> scope = serviceInfo.getScope();
		Object allowed = scope == null || scopeName == null ? null : scope.get(scopeName.toLowerCase());
		return allowed != null && (ops == null || ops.isAllowedIn(OAuthTokenManager.toBits(allowed)));
	}

	public ZIDType getOrgUserZidType() {
		return serviceInfo.getOrgUserZidType();
	}

	public String getOrgUserZid() {
		return serviceInfo.getOrgUserZid();
	}

	public void setOrgUserZid(String zid) {
		serviceInfo.setOrgUserZid(serviceInfo.getOrgUserZidType(), zid);
	}

	public void setOrgUserZidType(ZIDType zidType) {
		serviceInfo.setOrgUserZid(zidType, serviceInfo.getOrgUserZid());
	}

	/**
	 * A copy whose columns, allowed IPs and requests can change without touching this token
	 * (the cached one).
	 */
	@Override
	public OAuthToken clone() {
		try {
			OAuthToken token = (OAuthToken) super.clone();
			token.data = new HashMap<String, Object>(data);
			token.allowedIps = new HashSet<String>(allowedIps);
			token.allowedRequests = new HashSet<String>(allowedRequests);
			return token;
		} catch (CloneNotSupportedException e) {
			LOGGER.log(Level.SEVERE, "OAuthToken not cloneable", e); //No I18N
			throw new IllegalStateException(e);
		}
	}
}
