/*
 * Static helpers over the accounts REST resources. They read login audit history, keep role
 * caches, issue inter-service (ISC) tickets and client-user auth tokens, check IP ranges, verify
 * passwords and TOTP codes, and map service ids to names. State lives in three static caches that
 * are filled lazily: roleCache holds system roles by role id, zaridCacheMap holds role-name, zarid
 * and role-type lookups per app, and roleCacheMap holds roles that have operations, per app. Both
 * ticket generators take scopes as "service/scope" strings and resolve each one to a scope id
 * through getScopeID. They then refuse to issue a ticket once the user already holds enough
 * tickets with exactly that scope set, and only after that do they POST the new ticket.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.iam.utils.codec.HashTypes;
import com.zoho.iam.utils.otp.TOTP;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ProtoUtil.class.getName());

	/**
	 * Service name that getServiceId treats as having no id. It is compared ignoring case and
	 * returns -1 without any service lookup.
	 */
	public static final String ZOHO_COMMON_SERVICE = "ZohoCommonService";
	
	/**
	 * Outer key is the lowercase app name. Inner keys are "<lowercase role name>_rolen" giving the
	 * zarid, "<zarid>_zarid" giving the role name, and "<zarid>_rolet" giving the role type as a
	 * string. The field stays null until initZaridCache runs, and clearCache sets it back to null.
	 */
	private static Map<String, Map<String, String>> zaridCacheMap = null;
	
	/**
	 * Lowercase app name, then zarid, then Role. Only roles with at least one operation are kept.
	 * Built by initOperationCacheMap.
	 */
	private static Map<String, Map<String, Role>> roleCacheMap = null;
	
	/**
	 * The suffixes let role-name keys and zarid keys share one inner map without a role name ever
	 * colliding with a zarid.
	 */
	private static final String ZARID_SUFIX = "_zarid";
	private static final String ROLENAME_SUFIX = "_rolen";
	private static final String ROLETYPE_SUFFIX = "_rolet";

	public static String getDefaultZAID() {
		return "system";
	}
	
	/**
	 * Page of audit records for one user, as maps. A given operation name is first converted by
	 * ProtoConverterUtil and then matched by its operation id; without one, every sign-in
	 * operation id is matched. Returns null, not an empty list, when nothing matches.
	 */
	public static List<Map> getLoginHistory(long zuid, String operation, int start, int limit) throws Exception {
		AuditResource.AccountAuditTemplateURI aauri = AuditResource.getAccountAuditTemplateURI();
		Criteria c = new Criteria(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID, "" + zuid);
		if(operation != null) {
			String newOprn = ProtoConverterUtil.getAuditOperationType(operation);
			c.and(new Criteria(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID, Integer.valueOf(AccountsConstants.AuditOperation.getOperationId(newOprn))));
		}
		else {
			List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN);
			c.and(new Criteria(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID, Criteria.Comparator.IN, operationList));
		}
		// Results are ordered by creation time with the false flag, then cut to the window given
		// by start and limit.
		aauri.setQueryString(aauri.getQueryString().setCriteria(c).setOrderBy(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column(), false).setLimit(start, limit));
		AuditResourceProto.AccountAuditTemplate[] aas = RestProtoUtil.GETS(aauri);

		if(aas != null && aas.length > 0) {
			ArrayList<Map> list = new ArrayList<Map>(aas.length);
			for (AuditResourceProto.AccountAuditTemplate aa : aas) {
				// Keys are fixed uppercase names. OPERATION holds the operation name converted
				// back from its stored id.
				Map<String, Object> map = new HashMap<String, Object>(5);
				map.put("TIMESTAMP", aa.getCreatedTime());
				map.put("SERVICE_ID", aa.getAppId());
				map.put("IP_ADDRESS", aa.getIpAddress());
				map.put("OPERATION", AccountsConstants.AuditOperation.getOperationName(aa.getOperationId()));
				map.put("REFERRER", aa.getReferrer());
				map.put("USERAGENT", aa.getUserAgent());
				list.add(map);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Role id as a string, mapped to Role. Null means not loaded; getRoleCache returns null until
	 * initRoles has run.
	 */
	protected static Map<String, Role> roleCache = null;
	
	/**
	 * Synchronized so only one thread loads the roles. A second call returns early until
	 * clearRolesCache sets the field to null again. The map is filled locally and assigned in one
	 * step, so readers see either null or the complete map.
	 */
	public static synchronized void initRoles() throws IAMException {
		if(roleCache != null) {
			return;
		}
		HashMap<String, Role> tempCache = new HashMap<String, Role>();
		
		AppResourceProto.App.AppSystemRole[] asrs = RestProtoUtil.getAllMessages(AppResource.getAppSystemRoleURI("_@DOUBLE_SLASH@")
				.getQueryString().setOrderBy(AppResource.RESOURCE.APPSYSTEMROLE.CREATED_TIME.column(), false).build());
		
		if(asrs != null && asrs.length > 0) {
			for (AppResourceProto.App.AppSystemRole asr : asrs) {
				Role role = ProtoToZliteUtil.toRole(asr.getParent().getAppName(), asr);
				// The key is the role id in string form. A later role with the same id replaces an
				// earlier one.
				tempCache.put(role.getRoleId() + "", role);
			}
		}
		roleCache = tempCache;
	}
	
	public static void clearRolesCache() {
		roleCache = null;
	}
	
	public static Map<String, Role> getRoleCache(){
		// Every caller gets the same map instance, and after clearRolesCache the value is null.
		return roleCache; //caching the zliteObject itself
	}
		
	/**
	 * Comma-separated ids of the user's system roles in the service, for example roles 11 and 12
	 * give "11,12". Users authorized for all roles get every role they hold. Other users get roles
	 * only when the service setting "<zaid>.org.allowed.roles" is non-empty. Returns null for a
	 * null user, an invalid service name, no allowed roles, no matching role, or any exception,
	 * which is logged.
	 */
	public static String getUserRoleIds(User user, String serviceName) {
		try {
			if(user == null || !Util.isValid(serviceName)) {
				return null;
			}

			AppResourceProto.App.AppSystemRole[] userRoles = null;
			if(isAuthorizedForAllRoles(user.getZaid(), user.getZuid())) {
				userRoles = RestProtoUtil.GETS(AppResource.getAppSystemRoleURI(serviceName).getQueryString()
						.setCriteria(new Criteria(AppResource.RESOURCE.USERSYSTEMROLES.ZUID, user.getZuid())).build());
			}
			else {
				List<String> allowedRoles = AppConfiguration.getInstance(serviceName).getValueTyped(user.getZaid() + ".org.allowed.roles", new ArrayList<>());
				if(IAMUtil.isValidCollection(allowedRoles)) {
					Criteria criteria = new Criteria(AppResource.RESOURCE.USERSYSTEMROLES.ZUID, user.getZuid());
					// Only the first entry is compared with "all". For example, ["all", "x"]
					// applies no name filter at all, while ["x", "all"] filters by both names.
					if(!"all".equals(allowedRoles.get(0))) {
						criteria.and(new Criteria(AppResource.RESOURCE.APPSYSTEMROLE.SYSTEM_ROLE_NAME, Criteria.Comparator.IN, allowedRoles));
					}
					userRoles = RestProtoUtil.GETS(AppResource.getAppSystemRoleURI(serviceName).getQueryString().setCriteria(criteria).build());
				}
			}
			
			if(!IAMUtil.isValidArray(userRoles)) {
				return null;
			}

			StringBuilder sb = new StringBuilder();
			for (AppResourceProto.App.AppSystemRole role : userRoles) {
				sb.append(role.getRoleId()).append(",");
			}
			// userRoles is non-empty here, so there is always one trailing comma to cut.
			return sb.substring(0, sb.length() - 1);
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception while getting roles of an user ", ex);
			return null;
		}
	}
	
	/**
	 * True when either the zaid or the zuid is in the comma-separated list of the
	 * USER_ROLE_AUTHORIZED_ZIDS setting, or in the typed list read from the AaaServer app
	 * configuration. A match on either id is enough.
	 */
	public static boolean isAuthorizedForAllRoles(String zaid, String zuid) {
		List<String> authorizedZids = AppConfiguration.getInstance("AaaServer").getValueTyped(AccountsConfiguration.USER_ROLE_AUTHORIZED_ZIDS.getConfigName(), new ArrayList<>()); //No I18N
		boolean isAuthorized = AccountsConfiguration.USER_ROLE_AUTHORIZED_ZIDS.checkCommaSpearatedList(zaid, true) || authorizedZids.contains(zaid);
		isAuthorized = isAuthorized || AccountsConfiguration.USER_ROLE_AUTHORIZED_ZIDS.checkCommaSpearatedList(zuid, true) || authorizedZids.contains(zuid);
		return isAuthorized;
	}
	
	/**
	 * A null list means no restriction and gives true. An empty list gives false. Each entry is
	 * converted to an IPRange, and the first range that contains the address returns true.
	 */
	public static boolean isAuthorizedIPInRange(List<AccountsProto.Account.AuthDomain.AuthorizedIp> allowedIPs, String ipAddress) throws IAMException {
		if(allowedIPs == null) {
			return true;
		}

		for (AccountsProto.Account.AuthDomain.AuthorizedIp authIP : allowedIPs) {
			IPRange ipRange = ProtoToZliteUtil.toIPRange(authIP.getIpid(), authIP.getFromIp(), authIP.getToIp(), authIP.getModifiedTime(), authIP.getName(), null);
			if(ipRange.isWithinRange(ipAddress)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Same rules as isAuthorizedIPInRange, applied to ready-made ranges: null means allowed and
	 * empty means denied.
	 */
	public static boolean isIPInRange(List<IPRange> ipRanges, String ipAddress) throws IAMException {
		if(ipRanges == null) {
			return true;
		}

		for (IPRange ipRange : ipRanges) {
			if(ipRange.isWithinRange(ipAddress)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Joins each element's string form with commas; for example {1, "a", null} gives "1,a,null".
	 * An empty array gives "", and a null array throws NullPointerException in the for-each loop.
	 */
	public static String getStringWithCommas(Object[] params) {
		StringBuilder sb = new StringBuilder();
		for(Object param : params) {
			sb.append(param).append(",");
		}
		String retStr = sb.toString();
		// The endsWith check leaves the empty result of an empty array untouched.
		retStr=retStr.endsWith(",")?retStr.substring(0,retStr.length()-1):retStr;
		return retStr;
	}

	/**
	 * Shallow copy of the top-level keys. Nested JSON objects and arrays are put into the map as
	 * they are. A null input gives null.
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		if (json != null) {
			Iterator itr = json.keys();
			Map<String, Object> retMap = new HashMap<String, Object>(json.length());

			while (itr.hasNext()) {
				String key = (String) itr.next();

				Object value = json.opt(key);
				retMap.put(key, value);
			}
			return retMap;
		}
		return null;
	}

	/**
	 * Returns -1 for an invalid name, for the common-service name, or for a name no service is
	 * registered under.
	 */
	public static int getServiceId(String serviceName) {
		if(Util.isValid(serviceName) && !ZOHO_COMMON_SERVICE.equalsIgnoreCase(serviceName)) {
			Service s = Util.SERVICEAPI.getService(serviceName);
			return s!=null?s.getServiceId():-1;
		}
		return -1;
	}

	/**
	 * The app id is parsed as an int, so a non-numeric id throws NumberFormatException.
	 */
	public static int getServiceId(AppResourceProto.App a) {
		return Integer.parseInt(a.getAppId());
	}
	
	/**
	 * -1 is the "no service" value from getServiceId and returns null without a lookup.
	 */
	public static String getServiceName(int serviceId) {
		if(serviceId != -1) {
			Service service = Util.SERVICEAPI.getService(serviceId);
			return service!=null?service.getServiceName():null;
		}
		return null;
	}
	
	/**
	 * Existing ticket string of the user that matches the internal flag and has the given scope.
	 * Returns null when zuid or scopeID is not positive, or when no ticket is found.
	 */
	public static String getISCTicket(String zaid, long zuid, int scopeID, boolean internal) throws IAMException {
		if(zuid > 0 && scopeID > 0) {
			AgentResource.ISCTicketURI iscTktUri = AgentResource.getISCTicketURI(zaid, zuid).getQueryString()
					.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, ProtoConverterUtil.booleanToInt(internal))
					.and(new Criteria(AgentResource.RESOURCE.ISCTICKETSCOPE.SCOPE_ID, scopeID)))
					.build();
			AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = RestProtoUtil.GET(iscTktUri);
			if(iscTkt != null) {
				return iscTkt.getIscTicket();
			}
		}
		return null;
	}

	/**
	 * Counts the user's tickets whose scope set matches scopeIds exactly, and returns true once
	 * the count reaches Util.getISCTicketsThreshold(). For example, with requested [5, 7], a
	 * ticket with [7, 5] counts, but one with [5] or [5, 7, 9] does not. A missing zaid is first
	 * resolved from the zuid.
	 */
	public static boolean isISCTicketThresholdLimitExceeded(String zaid, long zuid, List<Integer> scopeIds, boolean internal) throws IAMException {
		long ticketCount = 0;
		boolean isThresholdExceeded = false;
		if(zuid != -1 && scopeIds != null && !scopeIds.isEmpty()) {
			if(!Util.isValid(zaid)) {
				zaid = RestProtoUtil.getZAIDFromZUID(zuid+"");
			}
			
			URI iscTicketUri = AgentResource.getISCTicketURI(zaid, zuid).addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table()).getQueryString()
					.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, ProtoConverterUtil.booleanToInt(internal))
					.and(new Criteria(AgentResource.RESOURCE.ISCTICKETSCOPE.SCOPE_ID, Criteria.Comparator.IN, scopeIds)))
					.build();
			// The query matches a ticket on any one requested scope, so the exact set comparison
			// below is done here in code.
			AgentResourceProto.ZAID.ZUID.ISCTicket[] iscTickets = RestProtoUtil.getAllMessages(iscTicketUri);
			
			if(iscTickets != null && iscTickets.length > 0) {
				for (AgentResourceProto.ZAID.ZUID.ISCTicket iscTicket : iscTickets) {
					if(iscTicket != null) { //Count only tickets whose scopes match the requested scopes exactly
						List<AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope> ticketScopes = iscTicket.getISCTicketScopeList();
						// Equal size plus every ticket scope being in the requested list makes the
						// two sets equal.
						if(ticketScopes != null && ticketScopes.size() == scopeIds.size()) {
							int tmpScopeCount = 0;
							for (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope ticketScope : ticketScopes) {
								if(ticketScope != null && scopeIds.contains(ticketScope.getScopeId())) {
									tmpScopeCount++;
								}
							}
							if(tmpScopeCount == scopeIds.size()) {
								ticketCount++;
							}
						}
						// The threshold is checked after each ticket, so the loop stops as soon as
						// the limit is reached.
						if(ticketCount >= Util.getISCTicketsThreshold()) {
							return true;
						}
					}
				}
			}
		}
		return isThresholdExceeded;
	}
		
	/**
	 * A new sign-in ticket of the user from the IP address, valid for validityInSecods (-1: the
	 * minimum ticket validity); null for no user.
	 */
	public static String generateUserTicket(User user, String ipAddress, int validityInSecods) throws IAMException {
		if(user == null) {
			return null;
		}
		try {
			// The ticket value is derived from the zaid and zuid through generateMD5Ticket.
			String ticket = com.zoho.accounts.internal.util.Util.generateMD5Ticket(user.getZaid(), user.getZUID() + "");
			if(validityInSecods == -1) {
				validityInSecods = AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds();
			}
			// Validity is multiplied by 1000L so the product is computed as a long. For example,
			// 30 days is 2,592,000 s, which is 2,592,000,000 ms and would overflow an int (max
			// 2,147,483,647).
			AgentResourceProto.ZAID.ZUID.UserTicket ut = AgentResourceProto.ZAID.ZUID.UserTicket.newBuilder()
				.setTicket(ticket)
				.setZuid(user.getZUID())
				.setIpAddress(ipAddress)
				.setValidUpto(System.currentTimeMillis() + (validityInSecods * 1000L))
				.build();
			// The ticket is returned only after the POST stores it. An IAMException passes through
			// unchanged; any other exception is logged and wrapped as Z101.
			RestProtoUtil.POST(AgentResource.getUserTicketURI(RestProtoUtil.getZAID(user), Long.valueOf(user.getZUID())), ut);
			return ticket;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Issues an internal ISC ticket. The checks run in a fixed order: the scope list is non-empty,
	 * the user exists (zuid -1 counts as missing), is active and is allowed ISC auth. Then each
	 * scope is parsed and resolved, and finally the threshold is checked. A single bad scope
	 * aborts the call before anything is stored.
	 */
	public static String generateISCTicket(String zaid, long zuid, String[] iscScopes, String description, String ipAddress, String useragent, String referrer) throws IAMException {
		// Fixed to true. The same flag goes to the auth check, the scope lookup, the threshold
		// count and the stored ticket.
		boolean internal = true;
		if (iscScopes == null || iscScopes.length == 0) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
		}
		User iscTicketUser = (zuid != -1)?Util.USERAPI.getUser(zuid):null;
		if (iscTicketUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101, "ACCOUNT_DOES_NOT_EXIST");
		}
		if(!iscTicketUser.isActive()) {
			throw new IAMException(IAMException.IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
		}

		if (!Util.isISCAuthAllowedUser(iscTicketUser, internal)) { 
			throw new IAMException(IAMException.IAMErrorCode.U121);
		}
		AgentResourceProto.ZAID.ZUID.ISCTicket.Builder iscTktBuilder = AgentResourceProto.ZAID.ZUID.ISCTicket.newBuilder();
		Integer[] scopeIDs = new Integer[iscScopes.length];
		// Collects "<serviceId>-" once per scope; for example, services 3 and 8 give "3-8-". It is
		// used only in the audit call.
		String servicesused = "";
		if (ipAddress != null) {
			iscTktBuilder.setIpAddress(ipAddress);
		}

		if(!Util.isValid(zaid)) {
			zaid = RestProtoUtil.getZAID(iscTicketUser);
		}

		for (int i = 0; i < iscScopes.length; i++) {
			String iscScope = iscScopes[i];
			if (!IAMUtil.isValid(iscScope)) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
			}
			// Exactly one slash is required. "svc/read" passes; "a/b/c" splits into 3 parts and
			// "svc/" into 1 part (split drops trailing empties), so both are rejected.
			String[] strs = iscScope.split("/");
			if (strs.length != 2) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
			}
			String serviceName = strs[0].trim(); 
			String scope = strs[1].trim();
			
			// Fall back to resolving the service by its alias name
			Service service = Util.SERVICEAPI.getService(serviceName);
			// If the name is not a registered service, it is treated as an alias. The original
			// name is kept when no alias maps to it.
			if (service == null) {
				String serviceNameForAliasName = CSPersistenceAPIImpl.getServiceNameForAliasName(serviceName);
				serviceName = (serviceNameForAliasName != null) ? serviceNameForAliasName : serviceName;
				service = Util.SERVICEAPI.getService(serviceName);
			}
			if (service == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "SERVICE_NOT_CONFIGURED");
			}
			
			UserAccount ua = Util.USERAPI.getAccount(iscTicketUser.getZUID(), service.getServiceId());
			servicesused = servicesused + service.getServiceId() + "-";
			// A user with no account in the service passes. Only an existing but disabled account
			// is rejected.
			if((ua!=null) && (!ua.isEnabled())) {
				throw new IAMException(IAMException.IAMErrorCode.U120);
			}
			// Uses the service name after alias resolution, so the scope is looked up under the
			// real service id.
			Integer scopeID = getScopeID(scope, serviceName, internal, zuid);
			if (!Util.isValid(scopeID)) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
			}

			scopeIDs[i] = scopeID;
			
			iscTktBuilder.addISCTicketScope(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope.newBuilder().setScopeId(scopeID));
		}
		// Fixed-size list view over scopeIDs, used for the exact-set threshold check.
		List<Integer> scopeIdList = Arrays.asList(scopeIDs);
		
		if(isISCTicketThresholdLimitExceeded(zaid, zuid, scopeIdList, internal)) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "EXCEEDS_ISCTICKETS_THRESHOLD");
		}

		try {
			String iscTicket = com.zoho.accounts.internal.util.Util.generateMD5Ticket(zaid, String.valueOf(zuid));
			iscTktBuilder.setIscTicket(iscTicket)
					.setDisplayName(description)
					.setInternal(ProtoConverterUtil.booleanToInt(internal))
					.setZuid(String.valueOf(zuid));

			// The POST response is not used. The value returned is the ticket string generated
			// locally above.
			RestProtoUtil.POST(AgentResource.getISCTicketURI(zaid, zuid), iscTktBuilder.build()).getResourceInstance();
			if(!internal) {
				try {
					AuditProxy.getAuditAPI().doApiAudit(zaid, String.valueOf(zuid), description, System.currentTimeMillis(), AccountsConstants.AuditOperation.ISC_CREATE, ipAddress, referrer, -1, useragent, iscTicket, servicesused, false);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Error in auditing api audit ", e);
				}
			}
			return iscTicket;
		} catch (IAMException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	/**
	 * Client-user variant of generateISCTicket. It loads the user by zaid and zuid, treats status
	 * 1 as active, and resolves scopes with the internal flag off and the client-portal flag on.
	 * It checks isClientAuthTokeThresholdLimitExceeded, then POSTs an authtoken-type token with
	 * validity period -1. It returns the resource instance from the POST response.
	 */
	public static String generateISCTicketForClientUser(String zaid, String zuid, String[] iscScopes, String description, String ipAddress) throws IAMException, ResourceException {
		if (iscScopes == null || iscScopes.length == 0) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
		}

		// A null zuid skips the lookup and ends in ACCOUNT_DOES_NOT_EXIST.
		com.zoho.accounts.AccountsProto.Account.User authtokenUser = zuid != null ? Accounts.getUserURI(zaid, zuid).GET() : null;

		if (authtokenUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101, "ACCOUNT_DOES_NOT_EXIST");
		}
		if(authtokenUser.getUserStatus() != 1) {
			throw new IAMException(IAMException.IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
		}
		Integer[] scopeIDs = new Integer[iscScopes.length];
		com.zoho.accounts.AccountsProto.Account.User.AuthToken.Builder authTokenBuilder = com.zoho.accounts.AccountsProto.Account.User.AuthToken.newBuilder();
		if(ipAddress != null) {
			authTokenBuilder.setIpAddress(ipAddress);
		}

		for(int i=0; i<iscScopes.length; i++) {
			String iscScope = iscScopes[i];

			if (!IAMUtil.isValid(iscScope)) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
			}
			String[] strs = iscScope.split("/");
			if (strs.length != 2) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
			}
			String serviceName = strs[0].trim();
			String scope = strs[1].trim();

			Service service = Util.SERVICEAPI.getService(serviceName);

			if (service == null) {
				String serviceNameForAliasName = CSPersistenceAPIImpl.getServiceNameForAliasName(serviceName);
				serviceName = serviceNameForAliasName != null ? serviceNameForAliasName : serviceName;
				service = Util.SERVICEAPI.getService(serviceName);
			}

			if (service == null) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "SERVICE_NOT_CONFIGURED");
			}

			// The account is checked against the zuid stored on the fetched user, parsed as a
			// long.
			UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(authtokenUser.getZuid()), service.getServiceId());//No I18N
			if (ua != null && !ua.isEnabled()) {
				throw new IAMException(IAMException.IAMErrorCode.U107, "ACCOUNT_NOT_ACTIVE");
			}

			// Long.valueOf throws NumberFormatException for a non-numeric zuid.
			Integer scopeID = getScopeID(scope, serviceName, false, true, Long.valueOf(zuid));
			if (!Util.isValid(scopeID)) {
				throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
			}
			scopeIDs[i] = scopeID;
			authTokenBuilder.addAuthTokenScope(
					com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope.newBuilder()
							.setScopeId(scopeID)
			);
		}

		List<Integer> scopeIdList = Arrays.asList(scopeIDs);
		if(isClientAuthTokeThresholdLimitExceeded(zaid, zuid, scopeIdList)) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, "EXCEEDS_ISCTICKETS_THRESHOLD");
		}

		try {
			// Details are attached only when a valid description is given.
			if(Util.isValid(description)) {
				authTokenBuilder.setAuthTokenDetails(com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(description));
			}

			authTokenBuilder.setTokenType(AccountsConstants.TokenType.authtoken.dbValue()).setValidityPeriod(-1L);
			String authTicket = Accounts.getAuthTokenURI(zaid, zuid).POST(authTokenBuilder.build()).getResourceInstance();
			return authTicket;
		} catch (ResourceException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, null, ex);
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Same exact-scope-set counting as isISCTicketThresholdLimitExceeded, but over the user's auth
	 * tokens. The limit comes from "clientuser.authtoken.limit" and defaults to 10. Returns false
	 * early for an empty scope list, or for a null zuid with a non-null zaid.
	 */
	public static boolean isClientAuthTokeThresholdLimitExceeded(String zaid, String zuid, List<Integer> scopeIds) throws IAMException {
		long authTokenCount = 0;
		boolean isThresholdExceeded = false;
		if((zuid == null && zaid != null) || (scopeIds == null || scopeIds.isEmpty())) {
			return isThresholdExceeded;
		}

		// A non-numeric configured value makes Long.parseLong throw NumberFormatException.
		long maximumAuthTokenLimit = Long.parseLong(
				AccountsConfiguration.getConfiguration("clientuser.authtoken.limit", "10")
		);

		URI authTokenUri = com.zoho.accounts.Accounts.getAuthTokenURI(zaid, zuid)
				.addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table())
				.getQueryString()
				.setCriteria(
						new Criteria(Accounts.RESOURCE.AUTHTOKENSCOPE.SCOPE_ID, Criteria.Comparator.IN, scopeIds)
				).build();
		com.zoho.accounts.AccountsProto.Account.User.AuthToken[] authtokens = (com.zoho.accounts.AccountsProto.Account.User.AuthToken[]) RestProtoUtil.getAllMessages(authTokenUri);

		if(authtokens != null && authtokens.length >0){
			for(com.zoho.accounts.AccountsProto.Account.User.AuthToken authtoken : authtokens) {
				if(authtoken != null) {
					List<com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope> authTokenScopes = authtoken.getAuthTokenScopeList();
					if(authTokenScopes != null && authTokenScopes.size() == scopeIds.size()) {
						int tmpScopeCount = 0;
						for(com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope authTokenScope : authTokenScopes) {
							// The cast yields an int, which boxes to Integer. List.contains
							// compares with equals, and an Integer is never equal to a Long.
							int tmpScopeId = (int) authTokenScope.getScopeId();
							if(authTokenScope != null && scopeIds.contains(tmpScopeId)) {
								tmpScopeCount++;
							}
						}

						if(tmpScopeCount == scopeIds.size()) {
							authTokenCount++;
						}
					}

					// Checked after every token, so the method returns as soon as the count
					// reaches the limit. For example, with limit 10, the tenth matching token
					// returns true.
					if(authTokenCount >= maximumAuthTokenLimit) {
						isThresholdExceeded = true;
						return isThresholdExceeded;
					}
				}
			}
		}
		return isThresholdExceeded;
	}

	/**
	 * With no service name, getServiceId(null) gives -1 and the scope is looked up with that id,
	 * the internal flag off and zuid -1.
	 */
	public static Integer getScopeID(String scopeName) throws IAMException {
		return getScopeID(scopeName, null, false, -1);
	}
	public static Integer getScopeID(String scopeName, String serviceName, boolean internal, long zuid) throws IAMException {
		return getScopeID(scopeName, serviceName, internal, false, zuid);
	}
	/**
	 * Looks up the scope by the service id, scope name and internal flag. Returns null when none
	 * matches; callers reject that through Util.isValid.
	 */
	public static Integer getScopeID(String scopeName, String serviceName, boolean internal, boolean isCLientPortalUser, long zuid) throws IAMException {
		ISCScope isc = CSPersistenceAPIImpl.getISCScope(getServiceId(serviceName), scopeName, internal);
		if (isc != null) {
			return isc.scopeID;
		}
		return null;
	}
	
	/**
	 * Checks a ticket string against a requested scope. The ticket is accepted when any of its
	 * scopes equals the scope's id or its parent scope id. Returns null for a null ticket, an
	 * unknown scope, a missing ticket, or a ticket without scopes.
	 */
	public static AgentResourceProto.ZAID.ZUID.ISCTicket getISCTicket(String iscTicket, int serviceId, String requestedISCScopeName, boolean internal) throws IAMException {
		AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = null;
		try {
			if (iscTicket != null) {
				ISCScope scope = CSPersistenceAPIImpl.getISCScope(serviceId, requestedISCScopeName, internal);
				if (scope != null) {
					AgentResource.ISCTicketURI iscTktUri = (AgentResource.ISCTicketURI) AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket)
							.addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table());
					
					iscObj = RestProtoUtil.GET(iscTktUri);
					if((iscObj != null) && (iscObj.getISCTicketScopeCount() > 0)) {
						boolean isScopeValid = false;
						for (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope iscTktScope : iscObj.getISCTicketScopeList()) {
							if (iscTktScope.getScopeId() == scope.scopeID || iscTktScope.getScopeId() == scope.parentScopeID) {
								isScopeValid = true;
								break;
							}
						}
						if(!isScopeValid) {
							// This exception is caught at the end of the method, so callers see it
							// as an IAMException Z101 with it as the cause.
							throw new IAMSecurityException("ISCSCOPE_MISMATCH");
						}
						return iscObj;
					}
				}
			}
		} catch (Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		return null;
	}
	
	/**
	 * Sets the public key from the app's "isc" key store entry. The same object is returned, and
	 * it is unchanged when no entry exists.
	 */
	public static Service loadISCPublicKey(Service s, String appName) throws IAMException {
		AppResource.AppKeyStoreURI appKeyStoreURI = AppResource.getAppKeyStoreURI(appName, "isc");
		AppResourceProto.App.AppKeyStore appKeyStore = RestProtoUtil.GET(appKeyStoreURI);
		if(appKeyStore != null) {
			s.setPublicKey(appKeyStore.getPublicKey());
		}
		return s;
	}
	
	public static boolean verifyPassword(String zaid,long ZUID,String password){

		// Passes empty strings for the IP address and user agent, so the failure audit records
		// neither.
		return verifyPassword(zaid, ZUID, password,"","");
	}
	/**
	 * The result always comes from verifyPasswordInternal. On failure, a failure audit is written
	 * with the user's primary email (null if the user is not found). Errors in that step are
	 * logged and do not change the result.
	 */
	public static boolean verifyPassword(String zaid,long ZUID,String password, String ipAddress, String userAgent){

		boolean pwdVerify=Util.AUTHAPI.verifyPasswordInternal(zaid, ZUID, password);
		if(!pwdVerify)
		{
			try
			{
				User user = Util.USERAPI.getUser(ZUID);
				String emailID = user != null ? user.getPrimaryEmail() : null; 
				Util.passwordVerifyFailureAudit(ZUID, zaid, emailID, password, ipAddress, userAgent, com.zoho.accounts.internal.util.Util.isClientPortalUser(zaid));
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception while fetching user object for Zuid - {0}, Exception - {1}", new Object[]{ZUID, e});
			}
		}	
		return pwdVerify;
	}
	
	/**
	 * Checks the field outside the lock first, then again inside, so only one thread loads the
	 * map. The whole map is built locally and then assigned in one step. For example, role "Admin"
	 * with zarid z1 in app "MyApp" gives "admin_rolen" → z1, "z1_zarid" → Admin and "z1_rolet" →
	 * its type, all under "myapp".
	 */
	private static void initZaridCache() throws IAMException {
		if(zaridCacheMap != null) {
			return;
		}

		synchronized (ProtoUtil.class) {
			if(zaridCacheMap == null) {
				Map<String, Map<String, String>> map = new HashMap<String, Map<String,String>>();

				URI uri = AppResource.getRoleURI("_@DOUBLE_SLASH@").getQueryString().setOrderBy(AppResource.RESOURCE.ROLE.ZARID.column(), true).build();
				AppResourceProto.App.Role[] roles = RestProtoUtil.getAllMessages(uri);
				if(roles != null) {
					for (AppResourceProto.App.Role role : roles) {
						String appName = role.getParent().getAppName().toLowerCase();
						Map<String, String> appRoleMap = map.get(appName);
						if(appRoleMap == null) {
							appRoleMap = new HashMap<String, String>();
							map.put(appName, appRoleMap);
						}
						appRoleMap.put(role.getRoleName().toLowerCase() + ROLENAME_SUFIX, role.getZarid());
						appRoleMap.put(role.getZarid() + ZARID_SUFIX, role.getRoleName());
						appRoleMap.put(role.getZarid() + ROLETYPE_SUFFIX, String.valueOf(role.getRoleType()));
					}
				}
				zaridCacheMap = map;
				// The full map is logged only when FINER is enabled; otherwise just the number of
				// apps is logged.
				if(LOGGER.isLoggable(Level.FINER)) {
					LOGGER.log(Level.FINE, "ZARID Cache initilized. Cache Map : {0}", zaridCacheMap);
				}
				else {
					LOGGER.log(Level.INFO, "ZARID Cache initilized. Map Size : " + map.size());
				}
			}
		}
	}

	public static String getZarid(String appName, String roleName) throws IAMException {
		return getZarid(appName, roleName, true);
	}
	/**
	 * Role-name lookup ignores case. On a cache miss it checks that the app exists (else S101) and
	 * fetches the role. If the role is absent, it either returns null (autoAdd false) or POSTs the
	 * role and fetches it back. The zarid is then cached. An invalid role name throws AA105.
	 */
	public static String getZarid(String appName, String roleName, boolean autoAdd) throws IAMException {
		if(zaridCacheMap == null) {
			initZaridCache();
		}

		if(!IAMUtil.isValid(roleName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		appName = appName.toLowerCase();
		String origRoleName = roleName;
		roleName = roleName.toLowerCase() + ROLENAME_SUFIX;

		Map<String, String> roleMap = zaridCacheMap.get(appName);
		String zarid = roleMap != null ? roleMap.get(roleName) : null;

		if(zarid == null) {
			LOGGER.log(Level.INFO, "Gonna add AppRole. App : {0}, Role Name : {1}", new Object[] {appName, roleName});
			//Lock on appName for doing post and to avoid sync calls to post role everytime
			synchronized (appName.intern()) {
				// Read again under the lock, because another thread may have added this role while
				// this one waited.
				roleMap = zaridCacheMap.get(appName);
				zarid = roleMap != null ? roleMap.get(roleName) : null;
				if(zarid == null) {
					//check app name exists
					AppResourceProto.App app = com.zoho.accounts.internal.util.Util.getApp(appName);
					if(app == null) {
						throw new IAMException(IAMException.IAMErrorCode.S101, "Unknown App : " + appName);
					}

					// The remote lookup and the POST use the caller's original casing. Only the
					// cache keys are lowercased.
					AppResourceProto.App.Role role = RestProtoUtil.GET(AppResource.getRoleURI(appName, origRoleName));
					if(role == null) {
						if(!autoAdd) {
							return null;
						}

						URI postURI = RestProtoUtil.POST(AppResource.getRoleURI(appName), AppResourceProto.App.Role.newBuilder().setRoleName(origRoleName).build());
						role = RestProtoUtil.GET(postURI);
					}
					else {
						LOGGER.log(Level.INFO, "AppRole already added. App : {0}, Role Name : {1}, ZARID : {2}", new Object[] {appName, roleName, zarid});
					}

					zarid = role.getZarid();
					if(roleMap == null) {
						roleMap = new HashMap<String, String>();
						zaridCacheMap.put(appName, roleMap);
					}
					roleMap.put(roleName, zarid);
					// Stores the lowercased name, so getRoleName returns lowercase for roles added
					// here but the original case for roles loaded by initZaridCache. No role-type
					// entry is added here.
					roleMap.put(zarid + ZARID_SUFIX, origRoleName.toLowerCase());
				}

				return zarid;
			}
		}

		return zarid;
	}

	/**
	 * Reverse lookup from the cache only. It returns null when the app or zarid is not cached, and
	 * never makes a remote call on a miss.
	 */
	public static String getRoleName(String appName, String zarid) throws IAMException {
		if(zaridCacheMap == null) {
			initZaridCache();
		}

		appName = appName.toLowerCase();
		zarid = zarid + ZARID_SUFIX;

		Map<String, String> roleMap = zaridCacheMap.get(appName);
		return roleMap != null ? roleMap.get(zarid) : null;
	}
	
	/**
	 * Zarids of the app's roles typed ADMIN or MODERATOR, plus the roles named SuperAdmin and
	 * Admin if they exist. Those two are looked up with autoAdd off, so they are never created.
	 * Duplicates are not removed, so a role matched both ways appears twice.
	 */
	public static List<String> getAppAccountAdminRoleZarid(String appName) throws IAMException{
		List<Integer> roleList = new ArrayList<Integer>(2);
		roleList.add(AppServiceMember.UserRole.ADMIN.getRoleInt());
		roleList.add(AppServiceMember.UserRole.MODERATOR.getRoleInt());
		AppResourceProto.App.Role[] adminRoles = RestProtoUtil.GETS(AppResource.getRoleURI(appName).getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.ROLE.ROLE_TYPE, Criteria.Comparator.IN, roleList)).build());
		List<String> zarids = new ArrayList<String>();
		if(adminRoles != null) {
			for(AppResourceProto.App.Role role: adminRoles) {
				if(IAMUtil.isValid(role.getZarid())) {
					zarids.add(role.getZarid());
				}
			}
		}
		
		String superAdminZarid = getZarid(appName, "SuperAdmin", false);
		String adminZarid = getZarid(appName, "Admin", false);
		if(IAMUtil.isValid(superAdminZarid)) {
			zarids.add(superAdminZarid);
		}
		if(IAMUtil.isValid(adminZarid)) {
			zarids.add(adminZarid);
		}
		
		return zarids;
	}
	
	/**
	 * Role type as a string, from the cache only. Only roles loaded by initZaridCache have this
	 * entry.
	 */
	public static String getRoleType(String appName, String zarid) throws IAMException {
		if(zaridCacheMap == null) {
			initZaridCache();
		}

		appName = appName.toLowerCase();
		zarid = zarid + ROLETYPE_SUFFIX;

		Map<String, String> roleMap = zaridCacheMap.get(appName);
		return roleMap != null ? roleMap.get(zarid) : null;
	}

	/**
	 * The zarid cache is dropped and rebuilt lazily on the next lookup, while the operation cache
	 * is reloaded at once. roleCache is not touched; clearRolesCache resets that one.
	 */
	public static void clearCache() {
		zaridCacheMap = null;
		initOperationCacheMap();
	}

	/**
	 * Loads all roles together with their operations, keeping only roles that have at least one
	 * operation. The new map replaces roleCacheMap only when roles come back. On an exception,
	 * which is logged, or on an empty result, the previous map stays.
	 */
	public static synchronized void initOperationCacheMap() {
		try {
			URI uri = AppResource.getRoleURI("_@DOUBLE_SLASH@").getQueryString().setOrderBy(AppResource.RESOURCE.ROLE.ZARID.column(), true).build();
			AppResourceProto.App.Role[] roles = RestProtoUtil.getAllMessages(uri.addSubResource(AppResource.RESOURCE.APPROLEOPERATIONS.table()));

			if(roles != null && roles.length > 0) {
				Map<String, Map<String, Role>> appRoleMap = new HashMap<String, Map<String,Role>>();
				for (AppResourceProto.App.Role role : roles) {
					if(role.getAppRoleOperationsCount() > 0) {
						String serviceName = role.getParent().getAppName().toLowerCase();
						if(!appRoleMap.containsKey(serviceName)) {
							appRoleMap.put(serviceName, new HashMap<String, Role>());
						}
						Map<String, Role> roleMap = appRoleMap.get(serviceName);
						roleMap.put(role.getZarid(), ProtoToZliteUtil.toRole(role, 0));
					}
				}

				roleCacheMap = appRoleMap;
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in initializing AppRoleOperation :: ", e);
		}
	}

	/**
	 * Loads the operation cache on first use. The app name is lowercased before lookup, and the
	 * result is null when the app has no entry or loading failed.
	 */
	public static Map<String, Role> getRoleOperation(String appName) {
		if(roleCacheMap == null) {
			initOperationCacheMap();
		}

		if(roleCacheMap != null && roleCacheMap.containsKey(appName.toLowerCase())) {
			return roleCacheMap.get(appName.toLowerCase());
		}
		return null;
	}

	/**
	 * Decrypts the stored secret and then checks the code with the key's own algorithm, time
	 * period and code size. Any failure is wrapped as IAMException Z101.
	 */
	public static boolean validateTOTPCode(AccountsProto.Account.User.UserSecretKey usk, String code) throws IAMException {
		try {
			String secretKey = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", usk.getSecretKey(), false);
			return validateTOTPCode(usk.getParent().getZuid(), code, secretKey, usk.getHmacAlgorithm(), usk.getTimePeriod(), usk.getCodeSize());
		}
		catch (Exception e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	/**
	 * The secret is Base32-decoded and checked within the configured TFA_TOTP_TRY_RANGE window.
	 * Only a code that passes that check goes on to the used-code check in
	 * _validateTOTPWithUsedTOTP, which gives the final result.
	 */
	public static boolean validateTOTPCode(String zuid, String code, String secretKey, String hMacAlgo, int timePeriod, int codeSize) throws Exception {
		byte[] decodedKey = CodecUtil.BASE32_DECODE(secretKey);
		if (TOTP.verifyTOTP(decodedKey, HashTypes.HMAC.getHMAC(hMacAlgo), AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue(), timePeriod, code)) {
			return Util.USERAPI._validateTOTPWithUsedTOTP(zuid, code, timePeriod);
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the service's build-tag configuration value, or the fixed fallback text when the
	 * configuration is absent.
	 */
	public static String getIAMAgentBuildInfo(String serviceName) throws IAMException {
		com.zoho.accounts.AppResourceProto.App.Configuration c = RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "zohoaccounts.build.tag"));
		return (c != null) ? c.getConfigValue() : "lesser than ZA_M3004";
	}
	
	/**
	 * Resolves an org subservice type to a service name. OrgType.valueOf is tried with (true,
	 * true) and then (true, false), and AA115 is thrown if neither matches. If that name has no
	 * service id, development mode throws AA115; otherwise the type is mapped through
	 * CSUtil.getServiceAppID to an app id, giving null when unmapped.
	 */
	public static String getServiceNameByType(int subServiceType) throws IAMException {
		String sname = null;
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(subServiceType, true, true);
		if (ot == null) {
			AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(subServiceType, true, false);
			if (sot == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			} else {
				sname = sot.getServiceName();
			}
		} else {
			sname = ot.getServiceName();
		}

		int sid = getServiceId(sname);
		if (sid == -1) {
			if ("true".equals(AccountsConfiguration.getConfiguration("is.common.development.mode", "false"))) {
				throw new IAMException(IAMException.IAMErrorCode.AA115);
			} else {
				String subt = CSUtil.getServiceAppID(subServiceType);
				if (subt != null) {
					// The app id string is parsed as an int, so a non-numeric value throws
					// NumberFormatException.
					sname = getServiceName(Integer.parseInt(subt));
				} else {
					sname = null;
				}
			}
		}
		return sname;
	}
}
