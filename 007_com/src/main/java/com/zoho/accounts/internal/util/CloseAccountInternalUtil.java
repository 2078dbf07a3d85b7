/*
 * Runs a multi-step account-closure request: it picks an AccountCloseType for the requesting user,
 * gathers the app accounts, service orgs and org-based services tied to that user or their org,
 * and caches that detail as JSON in the optional memcache pool under a generated request id. The
 * request id is also saved as a user property so a later call can resume the request. Step readers
 * rebuild UI JSON from the cache, while updateCurrentStep and validateToProceedNextStep keep the
 * user moving through the request's own step list in order. Service handler replies are kept in
 * per-handler cache maps keyed by the request id, and closeOrgAndAccount performs the final
 * deletion. initiateRequest must run first, because the readers throw CA100 when the cached JSON
 * is missing.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.internal.CloseAccountHandlerDispatcher;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.CloseAccountUtil.AccountCloseType;
import com.zoho.accounts.CloseAccountUtil.HandlerType;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.ca.AppsPageUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseAccountInternalUtil {
	private static final Logger LOGGER = Logger.getLogger(CloseAccountInternalUtil.class.getName());

	/**
	 * User property name that holds the open request id; addRequestId writes it,
	 * getRequestIdOfUser reads it and deleteRequest removes it.
	 */
	private static final String REQ_ID_CONFIG_NAME = "close.account.requestid";
	/**
	 * Lazily loaded map from a configured internal service name to its app name. It stays null
	 * until the first lookup and is only ever replaced whole, never edited in place.
	 */
	private static Map<String, String> internalVsExternalServiceNames = null;

	/**
	 * Step identifiers stored as strings in the request's step list. The ordering checks in this
	 * class compare positions in that per-request list, not stepNo, so a step left out of a
	 * request's list is simply skipped.
	 */
	public static enum Steps {
		SERVICES(1), USERS(2), SUBSCRIPTIONS(3), DOMAINS(4), ACCOUNTS_TO_BE_CLOSED(5), USER_ACTIONS_NEEDED(6), CONFIRM_CLOSE_ACCOUNT(7);
		
		private int stepNo = 1;
		Steps(int stepNo) {
			this.stepNo = stepNo;
		}
		
		public int getStepNumber() {
			return stepNo;
		}
	}

	/**
	 * Groups the accounts a request will close into app accounts, service orgs and org-based
	 * services, and converts them to and from "orgType_zid" strings for caching.
	 */
	public static class Services {
		List<AppAccount> appAccs = null;
		List<ServiceOrg> serviceOrgs;
		/**
		 * Holds service names rather than ids; getAccounts pairs each one with the shared zid.
		 */
		List<String> orgAccs;
		/**
		 * Shared id appended to every org-based service name: the org id for org users, otherwise
		 * the user id.
		 */
		String zid = null;

		public Services(List<AppAccount> appaccs, List<ServiceOrg> serviceOrgs, List<String> orgAccs, String zid) {
			this.appAccs = appaccs;
			this.serviceOrgs = serviceOrgs;
			this.orgAccs = orgAccs;
			this.zid = zid;

		}

		public Services() {
			this.appAccs = new ArrayList<AppAccount>();
			this.serviceOrgs = new ArrayList<ServiceOrg>();
			this.orgAccs = new ArrayList<String>();
			this.zid = "";
		}

		/**
		 * Rebuilds the groups from cached "orgType_zid" strings; accounts that are missing or
		 * already closed are dropped during parsing.
		 */
		public Services(List<String> accounts, String zid) throws IAMException {
			this.appAccs = new ArrayList<AppAccount>();
			this.serviceOrgs = new ArrayList<ServiceOrg>();
			this.orgAccs = new ArrayList<String>();
			this.zid = zid;
			toObjects(accounts);
		}

		public void addAppAccount(AppAccount appacc) {
			appAccs.add(appacc);
		}

		public void addServiceOrg(ServiceOrg sOrg) {
			serviceOrgs.add(sOrg);
		}

		public List<ServiceOrg> getServiceOrgs() {
			return serviceOrgs;
		}

		public List<AppAccount> getAppAccounts() {
			return appAccs;
		}

		public List<String> getOrgAccounts() {
			return orgAccs;
		}

		/**
		 * Splits each entry at "_" and uses the prefix to decide the group. A numeric prefix is
		 * resolved to an OrgType, and app-account or service-org types are fetched by id and kept
		 * only while still open. Any other prefix is kept as a service name, so "SomeService_55"
		 * adds "SomeService" to orgAccs and the 55 is taken from zid later by getAccounts.
		 */
		public void toObjects(List<String> accounts) throws IAMException {
			for (String orgTypeZid : accounts) {
				String[] splitStr = orgTypeZid.split("_");
				String orgType = splitStr[0];
				String zid = splitStr[1];
				String serviceName = null;
				OrgType ot = null;
				// Only an all-digit prefix is treated as an org type number; any other prefix
				// falls through as a service name.
				if (orgType.matches("\\d+")){
					try {
						ot = OrgType.valueOf(Integer.valueOf(orgType), true, true, true);
						serviceName = ot.getServiceName();
					} catch(Exception e) {
						// A numeric prefix that OrgType cannot resolve is logged here, and the
						// entry still reaches the orgAccs branch below.
						LOGGER.log(Level.WARNING, "OrgType {0} received in the response for zsoid {1} is invalid:: ", new Object[] { orgType, zid });
					}
				} else {
					serviceName = orgType;
				}
				// App-account types are checked before service-org types, so a type reporting both
				// is fetched as an app account.
				if (ot != null && ot.isAppAccountType()) {
					AppAccount appacc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(ot.getType(), IAMUtil.getLong(zid));
					if (appacc != null && !appacc.isClosed()) {
						appAccs.add(appacc);
					}
				} else if (ot != null && ot.isServiceOrg()) {
					ServiceOrg sOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(ot.getType(), IAMUtil.getLong(zid));
					if (sOrg != null && !sOrg.isClosed()) {
						serviceOrgs.add(sOrg);
					}
				} else {
					orgAccs.add(serviceName);
				}
			}
		}

		/**
		 * Inverse of toObjects. Null lists are skipped, which lets callers pass null for groups
		 * they do not track; with orgAccs ["S"] and zid "9", the output contains "S_9".
		 */
		public List<String> getAccounts() {
			List<String> accounts = new ArrayList<String>();
			if (appAccs != null) {
				appAccs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZaaid()));
			}
			if (serviceOrgs != null) {
				serviceOrgs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZsoid()));
			}
			if (orgAccs != null) {
				orgAccs.stream().forEach(a -> accounts.add(a + "_" + zid));
			}
			return accounts;
		}
	}
	
	/**
	 * Loads every internal.service.name configuration, mapping the configured value (the internal
	 * name) to the owning app's name. The map is built locally and assigned only at the end, so a
	 * failed fetch leaves the previous value in place.
	 */
	private static void reinitInternalVsExternalServicenames() {
		try {
			AppResourceProto.App.Configuration[] confs = (AppResourceProto.App.Configuration[]) RestProtoUtil.GETS(AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "internal.service.name").getQueryString().build());
			Map<String, String> serviceNames = new HashMap<>();
			if (confs != null) {
				for (AppResourceProto.App.Configuration conf : confs) {
					serviceNames.put(conf.getConfigValue(), conf.getParent().getAppName());
				}
			}
			internalVsExternalServiceNames = serviceNames;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while initialising internal names data",e);
		}
	}
	
	/**
	 * Synchronized re-check of null so that concurrent first callers load the map only once.
	 */
	private synchronized static void initInternalVsExternalServicenames() {
		if (internalVsExternalServiceNames == null) {
			reinitInternalVsExternalServicenames();
		}
	}
	
	/**
	 * Names with no mapping are returned unchanged.
	 */
	public static String getExternalServiceName(String internalServicename) {
		if (internalVsExternalServiceNames == null) {
			initInternalVsExternalServicenames();
		}
		return internalVsExternalServiceNames.getOrDefault(internalServicename, internalServicename);
	}

	/**
	 * Request ids are the decimal form of the next unique long id.
	 */
	public static String createRequestID() {
		long uniqueId = UniqueIDGenerator.getNextLongID();
		return String.valueOf(uniqueId);
	}

	/**
	 * Starts a request: rejects unknown users (U101) and org members who are not admins (ACL01),
	 * picks the close type, caches all details while building the step list, then stores the meta
	 * and the user property. CONFIRM_CLOSE_ACCOUNT is always appended last. The property is
	 * written only after the meta is saved, so getRequest never finds an id without stored meta.
	 */
	public static CloseAccountInfo initiateRequest(String zuid, boolean includeCloseAccountWithOrg) throws Exception {
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		if (user.isOrgUser() && !user.isOrgAdmin()) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		String reqId = createRequestID();
		CloseAccountInfo caInfo = addCloseAccountInfo(user, reqId, includeCloseAccountWithOrg);
		AccountCloseType closeType = caInfo.getCloseType();
		List<String> steps = new ArrayList<String>();

		// Appends steps in the order in which data is found, so the step list only contains steps
		// that have something to show.
		addAllDetailsAssociated(reqId, user, closeType, steps); // close accont info in mem cache

		steps.add(Steps.CONFIRM_CLOSE_ACCOUNT.toString());

		for (String step : steps) {
			caInfo.addStep(step);
		}
		// The list is never empty because CONFIRM_CLOSE_ACCOUNT was just added; with no services
		// at all, the request starts directly at confirmation.
		caInfo.setCurrentStep(steps.get(0));
		caInfo.setProceedNextStep(true);
		caInfo.storeUpdatedMeta();

		addRequestId(user, reqId);

		return caInfo;
	}

	/**
	 * Stores the request id as a user property; POSTonPUT writes the value whether or not the
	 * property already exists.
	 */
	private static void addRequestId(User user, String reqId) throws IAMException {
		AccountsProto.Account.User.Properties prop = AccountsProto.Account.User.Properties.newBuilder().setPropName(REQ_ID_CONFIG_NAME).setPropValue(reqId).build();
		Accounts.PropertiesURI propUri = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), REQ_ID_CONFIG_NAME);
		RestProtoUtil.POSTonPUT(propUri, prop);
	}
	
	/**
	 * Returns false only for a null user; otherwise it removes the property and returns true.
	 */
	public static boolean deleteRequest(User user) throws IAMException {
		if (user == null) {
			return false;
		}
		Accounts.PropertiesURI propURI = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), REQ_ID_CONFIG_NAME);
		RestProtoUtil.DELETE(propURI);
		return true;
	}

	/**
	 * Returns a resumable request or null. When the stored id cannot be loaded from cache or fails
	 * validateForResume, the property is deleted so the user's next attempt starts a fresh request
	 * instead of hitting the stale id again.
	 */
	public static CloseAccountInfo getRequest(String zuid) throws IAMException {
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		if (user == null) {
			throw new IAMException(IAMErrorCode.U101);
		}
		String requestId = getRequestIdOfUser(user);
		if (IAMUtil.isValid(requestId)) {
			try {
				CloseAccountInfo caInfo = CloseAccountInfo.loadCAReqInfo(requestId);
				if (caInfo.validateForResume(user)) {
					return caInfo;
				}
			}catch(Exception e) {
				LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache", requestId);
			}
			LOGGER.log(Level.INFO, "RequestId {0} for the zuid {1} is invalidated", new Object[] { requestId, zuid });
			deleteRequest(user);
		}
		return null;
	}

	/**
	 * Yields null for a null user or when the property lookup throws; the failure is only logged.
	 */
	public static String getRequestIdOfUser(User user) {
		if (user != null) {
			try {
				return com.adventnet.iam.internal.Util.getUserPropertyValue(user.getZuid(), REQ_ID_CONFIG_NAME);
			} catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception while fetching request-id from DB", e);
				return null;
			}
		}
		return null;
	}

	/**
	 * Picks the close type: non-org users get PERSONAL_USER, org admins get a MULTI_ or SINGLE_
	 * variant depending on the org user count, and includeCloseAccount selects the _WITH_ADMIN
	 * form. For example, an admin of a 3-user org with includeCloseAccount true gets
	 * MULTI_USER_ORG_WITH_ADMIN. Only the multi-user types get a deletable-user list; all other
	 * types pass null.
	 */
	public static CloseAccountInfo addCloseAccountInfo(User user, String requestId, boolean includeCloseAccount) throws Exception {
		String zuid = user.getZuid();
		String zoid = user.getZoid();
		AccountCloseType closeType = AccountCloseType.PERSONAL_USER;
		if (user.isOrgAdmin()) {
			long usersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(zoid);
			if (usersCount > 1) {
				closeType = includeCloseAccount ? AccountCloseType.MULTI_USER_ORG_WITH_ADMIN : AccountCloseType.MULTI_USER_ORG;
			} else {
				closeType = includeCloseAccount ? AccountCloseType.SINGLE_USER_ORG_WITH_ADMIN : AccountCloseType.SINGLE_USER_ORG;
			}
		} else if (user.isOrgUser()) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		List<String> usersCanBeDeleted = null;
		if (closeType.equals(AccountCloseType.MULTI_USER_ORG_WITH_ADMIN) || closeType.equals(AccountCloseType.MULTI_USER_ORG)) {
			usersCanBeDeleted = getDomainVerifiedUsers(zoid);
			// getDomainVerifiedUsers returns null when the org has no verified domain, so an empty
			// list is substituted before the admin may be added.
			if (!com.adventnet.iam.internal.Util.isValid(usersCanBeDeleted)) {
				usersCanBeDeleted = new ArrayList<>();
			}
			// The _WITH_ADMIN type also deletes the admin, who is added once even when not
			// domain-verified.
			if (closeType == AccountCloseType.MULTI_USER_ORG_WITH_ADMIN && !usersCanBeDeleted.contains(zuid)) {
				usersCanBeDeleted.add(zuid);
			}
		}
		CloseAccountInfo caInfo = new CloseAccountInfo(requestId, user, closeType, usersCanBeDeleted);
		caInfo.storeUpdatedMeta();
		return caInfo;
	}

	/**
	 * Returns the raw cached request JSON, throwing CA100 when it is absent or cannot be parsed.
	 */
	@Deprecated
	public static JSONObject getCloseAccountRequestInfo(String requestId) throws IAMException {
		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = (String) MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);
		if (com.adventnet.iam.internal.Util.isValid(json)) {
			try {
				JSONObject closeAccInfo = new JSONObject(json);
				return closeAccInfo;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception getting info of close account requestId {0}", requestId);
			}
		} else {
			LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache", requestId);
		}
		throw new IAMException(IAMErrorCode.CA100);
	}

	/**
	 * A null or empty selection is a no-op; otherwise the ids are stored comma-joined under
	 * users_to_delete, replacing any earlier selection.
	 */
	public static void addUsersSelectedToDelete(String requestId, List<String> usersSelected) throws Exception {
		if (!IAMUtil.isValid(usersSelected) || usersSelected.isEmpty()) {
			return;
		}
		CloseAccountInfo caInfo = CloseAccountInfo.loadCAReqInfo(requestId);
		caInfo.setProperty("users_to_delete", String.join(",", usersSelected));
		caInfo.storeUpdatedMeta();
	}

	/**
	 * Personal users go through the member-based gathering; every org close type goes through the
	 * org-wide one.
	 */
	public static JSONObject addAllDetailsAssociated(String requestId, User user, AccountCloseType closeType, List<String> steps) throws Exception {
		if (closeType.equals(AccountCloseType.PERSONAL_USER)) {
			return addUserDetails(user, requestId, closeType, steps);
		} else {
			return addOrgDetails(requestId, user, closeType, steps);
		}
	}

	/**
	 * Turns cached service JSON into the UI shape {serviceName: {display_name, zid: portal}}.
	 * Child portals may be nested under their parent in a "bundle" section, and portals may be
	 * filtered by paid status or an explicit zid set. Unpaid internal portals are hidden. Paid
	 * portals are marked subscribed and always shown. When includeOnlyGivenServices is true, only
	 * zids in zidListToInclude or paid ones survive.
	 */
	public static JSONObject servicesforUI(JSONObject services, Set<String> zidListToInclude, PaidServiceInfo paidServicesObj, boolean includeOnlyGivenServices, boolean includeChildServices) throws IAMException {
		JSONObject serviceObj = new JSONObject();
		JSONObject serviceUIObj = new JSONObject();
		// The three sections merge into one object by service name, so a name present in several
		// sections keeps only the last one's portals: orgServices over appaccounts over
		// serviceorgs.
		addAllElements(serviceObj, services.optJSONObject("serviceorgs"));
		addAllElements(serviceObj, services.optJSONObject("appaccounts"));
		addAllElements(serviceObj, services.optJSONObject("orgServices"));
		try {
			// Reverse index used to find a parent's service name; a zid listed under two services
			// resolves to the last one visited.
			Map<String, String> zidVsSerName = getZidVsServiceName(serviceObj);
			JSONObject bundleObj = new JSONObject();
			for (String sName : serviceObj.keySet()) {
				JSONObject serPortals = serviceObj.getJSONObject(sName);
				for (Iterator<String> iterator = serPortals.keySet().iterator(); iterator.hasNext();) {
					String zid = iterator.next();
					JSONObject serPortalDetails = serPortals.getJSONObject(zid);
					// parent_zaaid is removed from every portal object so it never appears in the
					// output. This edits the parsed JSON, which is a fresh copy from the cache
					// string each call.
					String parentZid = (String) serPortalDetails.remove("parent_zaaid");
					boolean isInternal = serPortalDetails.optBoolean("is_internal");
					// Child portals are nested under their parent portal in the "bundle" section
					if (!isInternal && includeChildServices && com.adventnet.iam.internal.Util.isValid(parentZid) && zidVsSerName.containsKey(parentZid)) {
						String parentSName = zidVsSerName.get(parentZid);
						if (!IAMUtil.isValid(parentSName)) {
							continue;
						}
						JSONObject pSNameObj = putIfAbsentAndGetJsonObj(bundleObj, parentSName);
						JSONObject pZidObj = null;
						// A parent is copied into the bundle once; later children of the same
						// parent reuse that entry.
						if (pSNameObj.has(parentZid)) {
							pZidObj = pSNameObj.getJSONObject(parentZid);
						} else {
							// The bundle holds the parent's own portal object rather than a copy,
							// so child_services added below also appear on it. A parent zid that
							// is absent under its service is skipped along with the child.
							pZidObj = serviceObj.getJSONObject(parentSName).optJSONObject(parentZid);
							if (pZidObj == null) {
								continue;
							}
							pSNameObj.put(parentZid, pZidObj);
						}
						JSONObject pZidChildObj = putIfAbsentAndGetJsonObj(pZidObj, "child_services");
						JSONObject cSNameObj = putIfAbsentAndGetJsonObj(pZidChildObj, sName);
						String display_name = sName;
						Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(sName);
						if (serv != null) {
							display_name = serv.getDisplayName();
						}
						cSNameObj.put("display_name", display_name);
						cSNameObj.put(zid, serPortalDetails);
						continue;
					}
					// Payment lookups use the payments-side name derived from the service name,
					// not the service name itself.
					boolean isPaid = paidServicesObj != null && paidServicesObj.isPaidService(zid, PaidServiceInfo.getPaymentsName(sName));
					if (isPaid) {
						serPortalDetails.put("subscribed", true);
					} else if (isInternal) {
						continue;
					}

					// Example: with includeOnlyGivenServices true and zidListToInclude {"7"}, an
					// unpaid portal "8" is dropped, while a paid "8" is still kept.
					boolean includeZid = (zidListToInclude != null) && zidListToInclude.contains(zid);
					if (includeOnlyGivenServices && !includeZid && !isPaid) {
						continue;
					}
					JSONObject data = putIfAbsentAndGetJsonObj(serviceUIObj, sName);
					if (!data.has("display_name")) {
						data.put("display_name", getDisplayName(sName));
					}
					data.put(zid, serPortalDetails);
				}
			}
			// A service that acts as a bundle parent loses its whole top-level entry; only its
			// portals that gained children remain visible, inside "bundle".
			if (bundleObj.length() > 0) {
				for (String sName : bundleObj.keySet()) {
					JSONObject sNameObj = bundleObj.getJSONObject(sName);
					sNameObj.put("display_name", getDisplayName(sName));
					serviceUIObj.remove(sName);
				}
				serviceUIObj.put("bundle", bundleObj);
			}
			return serviceUIObj;
		} catch (Exception e) {
			// On any failure the merged but unfiltered input is returned, including internal
			// portals and parent_zaaid values not yet removed.
			LOGGER.log(Level.WARNING, "Exception getting service json for UI {0} ", e);
			return serviceObj;
		}
	}
	
	/**
	 * Falls back to the raw service name when no Service is registered under it.
	 */
	public static String getDisplayName(String serviceName) {
		Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
		if (serv != null) {
			return serv.getDisplayName();
		}
		return serviceName;
	}

	/**
	 * Shallow key copy: values are shared with the source, and existing keys in the destination
	 * are overwritten.
	 */
	private static void addAllElements(JSONObject destObj, JSONObject srcObj) {
		if (srcObj != null) {
			for (String key : srcObj.keySet()) {
				destObj.put(key, srcObj.get(key));
			}
		}
	}

	private static Map<String, String> getZidVsServiceName(JSONObject jsonObj) {
		Map<String, String> zidVsSerName = new HashMap<>();
		for (String serName : jsonObj.keySet()) {
			JSONObject zidObj = jsonObj.getJSONObject(serName);
			for (String zid : zidObj.keySet()) {
				zidVsSerName.put(zid, serName);
			}
		}
		return zidVsSerName;
	}

	/**
	 * Collects org-wide services: every not-closed app account of the org whose app name maps to
	 * an OrgType, recorded under its service name by zaaid. For all types except SINGLE_USER_ORG,
	 * it also collects service orgs of all org users and org-based services. It caches the
	 * services JSON for three days and, when anything was found, decides the subscription, domain
	 * and accounts-to-close steps and enqueues the pre-close handlers.
	 */
	public static JSONObject addOrgDetails(String requestId, User user, AccountCloseType closeType, List<String> steps) throws Exception {
		JSONObject details = new JSONObject();
		JSONArray pServices = new JSONArray();
		JSONObject servicesJson = new JSONObject();
		JSONObject services = new JSONObject();
		List<AppAccount> appAccs = new ArrayList<AppAccount>();
		JSONObject appaccJSON = new JSONObject();
		AccountsProto.Account.AppAccount[] appAccServices = getAppAccounts(user.getZoid(), null);
		if (appAccServices != null) {
			for (AccountsProto.Account.AppAccount appAccService : appAccServices) {
				List<AppAccountService> appAccSerives = appAccService.getAppAccountServiceList();
				if (appAccSerives != null && appAccSerives.size() > 0) {
					for (AppAccountService appAccSer : appAccSerives) {
						AppAccount appacc = ProtoToZliteUtil.toAppAccount(appAccService, appAccSer);
						String zaaid = appacc.getZaaid();
						String serviceName = getServiceName(appacc);
						
						OrgType ot = OrgType.getAppAccountOrgType(appacc.getAppName());
						if (ot != null) {
							Long parentzaaidLong = appacc.getParentZaaid();
							// A parent id of -1 means no parent and is left out of the portal
							// entry.
							String parentzaaid = String.valueOf(parentzaaidLong);
							addInputForPaymentsAPI(appacc, serviceName, user, pServices);
	
							JSONObject serviceInfo = new JSONObject();
							JSONObject zaaids = null;
							if (appaccJSON.optJSONObject(serviceName)==null) {
								zaaids = new JSONObject();
							} else {
								zaaids = appaccJSON.getJSONObject(serviceName);
							}
							serviceInfo.put("org_name", appacc.getOrgName());
							String id = appacc.getOrgType() + "_" + appacc.getZaaid();
							serviceInfo.put("id", id);
							UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(appacc.getCreator());
							if (ue != null) {
								serviceInfo.put("created_by", ue.getEmailId());
							}
							if (!parentzaaid.equals("-1")) {
								serviceInfo.put("parent_zaaid", parentzaaid);
							}
							// Written after parent_zaaid, so a directory zaaid replaces the parent
							// zaaid when both are set.
							if (appacc.getDirectoryZaaid() != -1) {
								serviceInfo.put("parent_zaaid", String.valueOf(appacc.getDirectoryZaaid()));
							}
							// Org types not exposed to users are flagged so that servicesforUI
							// hides them unless paid.
							if (!appacc.isExposedOrgType()) {
								serviceInfo.put("is_internal", true);
							}
							zaaids.put(zaaid, serviceInfo);
							appaccJSON.put(serviceName, zaaids);
							appAccs.add(appacc);
						}
					}
				}
			}
		}
		if (appaccJSON.length() > 0) {
			services.put("appaccounts", appaccJSON);
		}
		List<ServiceOrg> serviceOrgs = null;
		List<String> orgAccs = null;
		// SINGLE_USER_ORG keeps only app accounts; serviceOrgs and orgAccs stay null, which is why
		// later checks guard against null.
		if (closeType != AccountCloseType.SINGLE_USER_ORG) {
			serviceOrgs = addServiceOrgsForOrgInJson(user.getZoid(), servicesJson, pServices, null);
			if (servicesJson.length() > 0) {
				services.put("serviceorgs", servicesJson);
			}
			orgAccs = addAndGetOrgServices(user, services, pServices);
		}
		// Cached even when empty, so getServicesInCache still finds this request rather than
		// throwing CA100.
		MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceDetails(requestId), services.toString(), TimeUnit.DAYS.toMillis(3L));

		if (services.length() > 0) {
			// Only service orgs go into this list, so it holds "orgType_zsoid" strings for the
			// request's service orgs.
			Services closeServices = new Services(null, serviceOrgs, null, user.getZuid());
			// To store the closeAccount service organisations
			List<String> servicesorgs = closeServices.getAccounts();
			MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceOrgsInfo(requestId), (int) TimeUnit.DAYS.toMillis(3L), servicesorgs);
			details.put("services", services);
			steps.add(Steps.SERVICES.toString());
			// Narrows the payment request entries to paid ones; a non-empty result adds the
			// SUBSCRIPTIONS step and is cached for getSubscribedServicesSet.
			JSONArray updatedPServices = getPaidServices(pServices);
			if (updatedPServices != null && updatedPServices.length() > 0) {
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountSubscriptionDetails(requestId), updatedPServices.toString(), TimeUnit.DAYS.toMillis(3L));
				details.put("subscriptions", updatedPServices);
				steps.add(Steps.SUBSCRIPTIONS.toString());
			}
			// The DOMAINS step is offered only when the mail service exists and the org has at
			// least one domain, verified or not.
			Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(OrgType.MAIL.getServiceName());
			if (serv != null) {
				List<OrgDomain> domains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(user.getZOID());
				if (domains != null && domains.size() > 0) {
					details.put("domains", true);
					steps.add(Steps.DOMAINS.toString());
				}
			}
			List<ServiceOrg> memCloseSorgs = new LinkedList<ServiceOrg>();
			// Service orgs whose members all belong to this org are closed; the others go to
			// memCloseSorgs and only get a members check.
			List<ServiceOrg> tocloseSOrgs = addAccountsToBeClosed(serviceOrgs, user.getZoid(), memCloseSorgs);
			boolean preCheckCloseMemberDispatched = dispatchPreCheckCloseMemberHandler(user.getZuid(), requestId, closeType, memCloseSorgs);
			// && binds tighter than ||, so the step is added when there is any fully owned service
			// org, any app account, or any org service. Every collected app account is closed.
			if (tocloseSOrgs != null && tocloseSOrgs.size() > 0 || appaccJSON.length() > 0 || (orgAccs != null && !orgAccs.isEmpty())) {
				steps.add(Steps.ACCOUNTS_TO_BE_CLOSED.toString());
				Services servces = new Services(appAccs, tocloseSOrgs, orgAccs, user.getZuid());
				List<String> accounts = servces.getAccounts();
				details.put("accountsToClose", String.valueOf(accounts));
				// The accounts-to-close list lives for two days, one day less than the services
				// JSON written above.
				MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId), (int) TimeUnit.DAYS.toMillis(2L), accounts);
				try {
					CloseAccountHandlerDispatcher.enQ(HandlerType.pre_close_account_check, user.getZuid(), closeType, requestId, tocloseSOrgs, appAccs, orgAccs);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception in invoking  PRE_CLOSE_ACCOUNT_CHECK to services ", e);
				}
			} else if(preCheckCloseMemberDispatched) {
				if (AppsPageUtil.isPreCheckCloseMemberEnabled()) {
					LOGGER.log(Level.INFO, "CA_DEBUG: included accounts_to_be_closed step for P_C_M validation");
					steps.add(Steps.ACCOUNTS_TO_BE_CLOSED.toString());
				} else {
					LOGGER.log(Level.INFO, "CA_DEBUG: Found user with only User role serviceorgs. Zuid:{0}", user.getZuid());
				}
			}

		}
		return details;
	}

	/**
	 * Adds a payment query for the app account, plus a per-user mail domain store entry when the
	 * app is the mail service.
	 */
	private static void addInputForPaymentsAPI(AppAccount appacc, String serviceName, User user, JSONArray pServices) {
		OrgMergeUtil.updatePaymentRequestData(pServices, serviceName, appacc.getZaaid());
		if (OrgType.MAIL.getServiceName().equals(appacc.getAppName())) {
			long storeId = getMailDomainServiceId();
			OrgMergeUtil.addPaymentInputJsonToRequestData(pServices, appacc.getAppName(), "zuid", user.getZuid(), storeId);
		}
	}

	/**
	 * The store's service id of mail domains, as configured.
	 */
	public static long getMailDomainServiceId() {
		// Parsed from configuration, falling back to the built-in default when the key is not set.
		return com.adventnet.iam.internal.Util.getLong(AccountsConfiguration.getConfiguration("store.serviceid.MailDomains", "4901"));
	}

	/**
	 * Same "orgType_zid" and "serviceName_zid" formatting as Services.getAccounts, without needing
	 * a Services instance.
	 */
	public static List<String> getCloseAccounts(List<AppAccount> appAccs, List<ServiceOrg> sOrgs, List<String> orgServices, String zid) {
		List<String> accounts = new ArrayList<String>();
		if (appAccs != null) {
			appAccs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZaaid()));
		}
		if (sOrgs != null) {
			sOrgs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZsoid()));
		}
		if (orgServices != null) {
			orgServices.stream().forEach(a -> accounts.add(a + "_" + zid));
		}
		return accounts;
	}

	/**
	 * Personal-user counterpart of addOrgDetails: service orgs the user belongs to plus org-based
	 * services, with no app accounts and no domains step. Services JSON and subscriptions are
	 * cached for two days, while the service-org list is kept for three.
	 */
	public static JSONObject addUserDetails(User user, String requestId, AccountCloseType closeType, List<String> steps) throws Exception {
		String zuid = user.getZuid();
		JSONArray pServices = new JSONArray();
		JSONObject details = new JSONObject();
		JSONObject services = new JSONObject();
		JSONObject servicesJson = new JSONObject();
		Set<String> zsoidsWithType = new HashSet<>();
		List<ServiceOrg> serviceOrgs = new LinkedList<ServiceOrg>();
		ServiceOrgUtil.getUserServiceOrgsFromDB(new Long[] { user.getZUID() }, -1, zsoidsWithType, serviceOrgs, null);
		addServiceOrgsInJson(serviceOrgs, servicesJson, pServices);
		if (servicesJson.length() > 0) {
			services.put("serviceorgs", servicesJson);
		}
		List<String> orgAccs = addAndGetOrgServices(user, services, pServices);
		MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceDetails(requestId), services.toString(), TimeUnit.DAYS.toMillis(2L));
		if (services.length() > 0) {
			details.put("services", services);
			steps.add(Steps.SERVICES.toString());
			
			Services closeServices = new Services(null, serviceOrgs, null, zuid);
			//To store the closeAccount service organisations
			List<String> servicesorgs = closeServices.getAccounts();
			MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceOrgsInfo(requestId), (int) TimeUnit.DAYS.toMillis(3L), servicesorgs);
			
			JSONArray servicenameVsZsoids = getPaidServices(pServices);
			if (servicenameVsZsoids != null && servicenameVsZsoids.length() > 0) {
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountSubscriptionDetails(requestId), servicenameVsZsoids.toString(), TimeUnit.DAYS.toMillis(2L));
				details.put("subscriptions", servicenameVsZsoids);
				steps.add(Steps.SUBSCRIPTIONS.toString());
			}
			List<ServiceOrg> memCloseSorgs = new LinkedList<ServiceOrg>();
			// "-1" makes hasOtherUsers treat any second member as another user, since a personal
			// user has no org to match members against.
			List<ServiceOrg> tocloseSOrgs = addAccountsToBeClosed(serviceOrgs, "-1", memCloseSorgs);
			boolean preCheckCloseMemberDispatched =dispatchPreCheckCloseMemberHandler(user.getZuid(), requestId, closeType, memCloseSorgs);
			// orgAccs is never null here because addAndGetOrgServices always returns a new list.
			if (tocloseSOrgs.size() > 0 || !orgAccs.isEmpty()) {
				steps.add(Steps.ACCOUNTS_TO_BE_CLOSED.toString());
				Services servces = new Services(null, tocloseSOrgs, orgAccs, zuid);
				List<String> accounts = servces.getAccounts();
				details.put("accountsToClose", String.valueOf(accounts));
				MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId), (int) TimeUnit.DAYS.toMillis(2L), accounts);
				try {
					CloseAccountHandlerDispatcher.enQ(HandlerType.pre_close_account_check, user.getZuid(), closeType, requestId, tocloseSOrgs, null, orgAccs);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception in invoking  PRE_CLOSE_ACCOUNT_CHECK to services ", e);
				}
			}else if(preCheckCloseMemberDispatched){
				if(AppsPageUtil.isPreCheckCloseMemberEnabled()){
					LOGGER.log(Level.INFO, "CA_DEBUG, included accounts_to_be_closed step for pre_close_member_check validation");
					steps.add(Steps.ACCOUNTS_TO_BE_CLOSED.toString());
				}else{
					LOGGER.log(Level.INFO, "CA_DEBUG Found user with only member role serviceorgs. Zuid:{0}",user.getZuid());
				}
			}
		}
		return details;
	}

	/**
	 * Adds one entry per org-based service the user (or, for admins, the org) has used, keyed by
	 * the org id for org users and otherwise by the user id, with id "serviceName_id". Any org
	 * user, or any user of the mail service, also gets a mail payment query by user id.
	 */
	private static List<String> addAndGetOrgServices(User user, JSONObject services, JSONArray pServices)
			throws ResourceException {
		JSONObject orgServicesJSON = new JSONObject();
		Set<String> orgServices = getOrgBasedServices(user);
		String orgSerId = user.isOrgUser() ? user.getZoid() : user.getZuid();
		orgServices.forEach(sName -> addOrgServicesInJson(sName, orgSerId, orgServicesJSON));
		if (orgServicesJSON.length() > 0) {
			services.put("orgServices", orgServicesJSON);
		}
		if (user.isOrgUser() || orgServices.contains(OrgType.MAIL.getServiceName())) {
			OrgMergeUtil.updatePaymentRequestData(pServices, OrgType.MAIL.getServiceName(), user.getZuid());
		}
		return new ArrayList<String>(orgServices);
	}
	
	/**
	 * Enqueues the members check for shared service orgs and reports true whenever the list is
	 * non-empty, even if enqueueing threw, so the caller's step choice depends on such orgs
	 * existing, not on delivery.
	 */
	private static boolean dispatchPreCheckCloseMemberHandler(String zuid, String requestId,AccountCloseType closeType, List<ServiceOrg> serviceOrgs){
		if(serviceOrgs != null && !serviceOrgs.isEmpty()) {
			try {
				CloseAccountHandlerDispatcher.enQ(HandlerType.pre_close_members_check, zuid, closeType, requestId, serviceOrgs, null, null);
			}catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in invoking  PRE_CLOSE_MEMBERS_CHECK to services ", e);
			}
			return true;
		}
		return false;
	}

	/**
	 * Partitions service orgs: those with no members outside the org are returned for closing, the
	 * rest are appended to memCloseSorgs.
	 */
	public static List<ServiceOrg> addAccountsToBeClosed(List<ServiceOrg> serviceOrgs, String zoid, List<ServiceOrg> memCloseSorgs) throws Exception {
		List<ServiceOrg> accountsToClose = new ArrayList<ServiceOrg>();
		if(serviceOrgs != null){
			for (ServiceOrg sOrg : serviceOrgs) {
				if (!hasOtherUsers(sOrg, zoid)) {
					accountsToClose.add(sOrg);
				}else{
					memCloseSorgs.add(sOrg);
				}
			}
		}
		return accountsToClose;
	}

	/**
	 * Throws CA100 when the services JSON is missing or cannot be parsed, so every step reader
	 * depends on initiateRequest having cached it.
	 */
	public static JSONObject getServicesInCache(String requestId) throws Exception {
		MemCacheKey caKey = MemCacheConstants.getCloseAccountServiceDetails(requestId);
		String caJson = (String) MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);
		if (com.adventnet.iam.internal.Util.isValid(caJson)) {
			try {
				return new JSONObject(caJson);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "close account requestId {0}  get services json failed", requestId);
			}
		}
		throw new IAMException(IAMErrorCode.CA100);
	}

	/**
	 * Full services view with child portals bundled and no zid filter; next_step is always true
	 * because this step has no blocking condition.
	 */
	public static JSONObject getServicesAssociated(String requestId) throws Exception {
		JSONObject closeAccServices = getServicesInCache(requestId);
		PaidServiceInfo paidServicesObj = getSubscribedServicesSet(requestId);
		JSONObject services = servicesforUI(closeAccServices, null, paidServicesObj, false, true);
		services.put("next_step", true);
		return services;
	}

	/**
	 * Returns null when no paid subscription was cached. Payment status is resolved for the
	 * current request user, so a current user must be set.
	 */
	public static PaidServiceInfo getSubscribedServicesSet(String requestId) throws Exception {
		MemCacheKey casKey = MemCacheConstants.getCloseAccountSubscriptionDetails(requestId);
		String casJson = (String) MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, casKey);
		if (!com.adventnet.iam.internal.Util.isValid(casJson)) {
			return null;
		}
		JSONArray pServices = new JSONArray(casJson);
		PaidServiceInfo paidServicesObj = new PaidServiceInfo(pServices, IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
		return paidServicesObj;
	}
	
	/**
	 * Paid subscriptions block progress: next_step is false and the store URL is given so the user
	 * can cancel them first. Otherwise next_step is true with no service list.
	 */
	public static JSONObject getSubscribedServices(String requestId) throws Exception {
		JSONObject servicesUIJSON = new JSONObject();
		PaidServiceInfo paidServicesObj = getSubscribedServicesSet(requestId);
		if(paidServicesObj != null && paidServicesObj.getPaidServices().size() > 0) {
			JSONObject servicesJSON = getServicesInCache(requestId);
			servicesUIJSON = servicesforUI(servicesJSON, null, paidServicesObj, true, false);
			String storeUrl = PaidServiceInfo.getStoreURL();
			servicesUIJSON.put("service_url", storeUrl);
			servicesUIJSON.put("next_step", false);
		}else {
			servicesUIJSON.put("next_step", true);
		}
		return servicesUIJSON;
	}
	
	/**
	 * When the new pre-close validation flag is on (default true), the re-parsed account list is
	 * passed to AppsPageUtil. Otherwise the older path lists bundled app accounts as user actions
	 * and renders the remaining accounts to close by zid. Bundled accounts make next_step false.
	 */
	public static JSONObject getAccountsToBeClosed(CloseAccountInfo caInfo) throws Exception {

		String requestId = caInfo.getRequestID();
		String zuid = caInfo.getZuid();
		AccountCloseType clType = caInfo.getCloseType();
		User u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		List<String> closeAccounts = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId));

		boolean processPreCloseHandlerResponse = (Boolean) AccountsConfiguration.getConfigurationTyped("enable.new.ca.pre.close.handler.validation", true);
		if(processPreCloseHandlerResponse) {
			// Re-parsing drops accounts closed since caching; org services take the org id for org
			// users, matching how addAndGetOrgServices keyed them.
			Services closeServices = new Services(closeAccounts, u.isOrgUser() ? u.getZoid() : u.getZuid());
			closeAccounts = closeServices.getAccounts();
			return AppsPageUtil.getAppDetailsWithPreCloseActionsInfo(requestId, zuid, clType, closeAccounts);
		}

		JSONObject json = new JSONObject();
		JSONObject userActions = new JSONObject();
		List<String> bundledAccounts = new ArrayList<String>();
		try {
			// A zoid of -1 means the user has no org, so there is no bundled account to check.
			if (u != null && u.getZOID() != -1) {
				userActions = getBundledAccountsJSON(zuid, bundledAccounts);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " + requestId + "  get bundled accounts failed", e);
		}
		if (userActions != null && userActions.keySet().size() > 0) {
			json.put("USER_ACTIONS_NEEDED", userActions);
			json.put("next_step", false);
		} else {
			json.put("next_step", true);
		}

		try {
			Services closeServices = new Services(closeAccounts, u.isOrgUser() ? u.getZoid() : u.getZuid());
			closeAccounts = closeServices.getAccounts();

			Set<String> closeAccountZsoids = new HashSet<>();
			if (closeAccounts != null) {
				// Only the zid part is kept, e.g. "5_100" gives "100", because servicesforUI
				// filters portals by zid. Bundled accounts are skipped here since they were
				// already reported as user actions.
				for (String orgTypeZid : closeAccounts) {
					String[] splitStr = orgTypeZid.split("_");
					String zid = splitStr[1];
					if (bundledAccounts != null && bundledAccounts.contains(orgTypeZid)) {
						continue;
					}
					closeAccountZsoids.add(zid);
				}
				if (closeAccountZsoids.size() > 0) {
					JSONObject servicesJSON = getServicesInCache(requestId);
					JSONObject closeAccServices = servicesforUI(servicesJSON, closeAccountZsoids, null, true, false);
					json.put("ACCOUNTS_TO_BE_CLOSED", closeAccServices);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " + requestId + "  get ACCOUNTS_TO_BE_CLOSED failed", e);
		}
		return json;

	}

	/**
	 * Lists each org domain with isVerified. When the mail service exists, a verified domain whose
	 * hosting check throws IAMException is marked isHosted with the mail control-panel link.
	 * next_step is false when any verified domain is hosted.
	 */
	public static JSONObject getDomainDetails(long zoid) throws Exception {
		boolean isHosted = false;
		JSONObject domainDetails = new JSONObject();
		List<OrgDomain> allDomains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(zoid);
		List<OrgDomain> verifiedDomains = Util.getVerifiedDomains(allDomains);
		String mail_url = null;
		boolean isZohoMailServicePresent = false;
		Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(OrgType.MAIL.getServiceName());
		if (serv != null) {
			isZohoMailServicePresent = true;
			mail_url = serv.getWebUrl() + "/cpanel/home.do#domains";
		}
		if (verifiedDomains != null && !verifiedDomains.isEmpty()) {
			for (OrgDomain verify : verifiedDomains) {
				String domainName = verify.getDomainName();
				JSONObject domain = new JSONObject();
				domain.put("isVerified", true);
				if (isZohoMailServicePresent) {
					try {
						com.adventnet.iam.internal.Util.isDomainHostedWithZoho(domainName);
					} catch (IAMException ex) {
						isHosted = true;
						domain.put("isHosted", true);
						domain.put("service_url", mail_url);
					}
				}
				domainDetails.put(verify.getDomainName(), domain);
			}

		}
		List<OrgDomain> unVerifiedDomains = Util.getUnVerifiedDomains(allDomains);
		if (unVerifiedDomains != null && !unVerifiedDomains.isEmpty()) {
			for (OrgDomain unVerified : unVerifiedDomains) {
				domainDetails.put(unVerified.getDomainName(), new JSONObject().put("isVerified", false));
			}
		}
		domainDetails.put("next_step", !isHosted);
		return domainDetails;
	}

	/**
	 * Moves the request's current step and proceed flag, persisting only when something changes.
	 * Re-posting the current step saves only a changed flag. Another step is accepted when it is
	 * at most one past the current position, so backwards moves always pass. With [SERVICES,
	 * SUBSCRIPTIONS, CONFIRM_CLOSE_ACCOUNT] and current SERVICES, SUBSCRIPTIONS is saved while
	 * CONFIRM_CLOSE_ACCOUNT is silently ignored.
	 */
	public static void updateCurrentStep(CloseAccountInfo caInfo, Steps step, boolean allowNextStep) {
		boolean updateClsAccReqInfo;
		if (step.name().equals(caInfo.getCurrentStep())) {
			updateClsAccReqInfo = allowNextStep != caInfo.allowNextStep();
		} else {
			List<String> steps = caInfo.getStepsList();
			int stepToBeUpdatedIdx = steps.indexOf(step.toString());
			int currStepIdx = steps.indexOf(caInfo.getCurrentStep());
			
			// Current step not in the steps list: always accept the update
			if(currStepIdx == -1) {
				updateClsAccReqInfo = true;
			}else {
				updateClsAccReqInfo = stepToBeUpdatedIdx <= currStepIdx + 1;
			}
		}
		if (updateClsAccReqInfo) {
			caInfo.setCurrentStep(step.toString());
			caInfo.setProceedNextStep(allowNextStep);
			caInfo.storeUpdatedMeta();
		}
	}

	/**
	 * One portal per org-based service, keyed by the shared id, with the service name standing in
	 * as org_name.
	 */
	private static void addOrgServicesInJson(String servicename, String zid, JSONObject servicesJson) {
		JSONObject serviceInfo = new JSONObject();
		servicesJson.put(servicename, serviceInfo);
		JSONObject zidInfo = new JSONObject().put("org_name", servicename);
		String id = servicename + "_" + zid;
		zidInfo.put("id", id);
		serviceInfo.put(zid, zidInfo);
	}

	private static void addServiceOrgsInJson(List<ServiceOrg> sOrgs, JSONObject servicesJson, JSONArray pServices) throws IAMException {
		if (sOrgs != null && sOrgs.size() > 0) {
			for (ServiceOrg sorg : sOrgs) {
				processServiceOrg(sorg, servicesJson, pServices);
			}
		}
	}

	/**
	 * Collects the org-based services the user has used. For admins, other org users are scanned
	 * until every configured org service has been seen, and mail is removed when the org has a
	 * MAIL app account. The final mail check only logs and leaves the set unchanged.
	 */
	public static Set<String> getOrgBasedServices(User user) throws ResourceException {
		Set<String> usedServices = new HashSet<>();
		// True means every configured org service is already in the set, so scanning other users
		// would add nothing.
		boolean lookupCompleted = addOrgServiceUnderZuid(user.getZuid(), usedServices);
		if (user.isOrgAdmin()) {
			if (!lookupCompleted) {
				Iterator<UserLite> ulItr = com.adventnet.iam.internal.Util.ORGAPI.getOrgUserLitesIterator(user.getZOID());
				if (ulItr != null) {
					while (ulItr.hasNext()) {
						if (addOrgServiceUnderZuid(ulItr.next().getZuid() + "", usedServices)) {
							break;
						}
					}
				}
			}
			// To Remove Mail if VirualOfficeOrg exist.
			if(usedServices.contains(OrgType.MAIL.getServiceName())) {
				List<AppAccount> virtualOfficeAA = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccountsForZAID(OrgType.MAIL.getType(), user.getZOID());
				if(com.adventnet.iam.internal.Util.isValidCollection(virtualOfficeAA)) {
					usedServices.remove(OrgType.MAIL.getServiceName());
				}
			}
		}
		if (usedServices.contains(OrgType.MAIL.getServiceName())) {
			List<UserEmail> emails = user.getEmails();
			if (emails == null || emails.stream().noneMatch(UserEmail::isZohoEmail))
				LOGGER.log(Level.INFO, "@@@Debug CA : User Zuid:{0}, Zaid:{1} has accessed Mail but no Zoho Mail Id.",
						new Object[] { user.getZuid(), user.getZaid() });
		}
		return usedServices;

	}

	/**
	 * Stops as soon as the set reaches the number of configured org services; for example, with 3
	 * configured and 2 already found, the first new name returns true.
	 */
	private static boolean addOrgServiceUnderZuid(String zuid, Set<String> usedServices) throws ResourceException {
		int orgServicesCount = com.adventnet.iam.internal.Util.getOrgBasedServices().size();
		List<String> services = getUsedOrgBasedServices(zuid);
		if (services != null) {
			for (String sName : services) {
				usedServices.add(sName);
				if (usedServices.size() >= orgServicesCount) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Queries the user's app rows limited to the app ids of configured org services and maps each
	 * app id back to its service name. Returns null when the query yields null; duplicate names
	 * are possible and are collapsed by the caller's set.
	 */
	public static List<String> getUsedOrgBasedServices(String zuid) throws ResourceException {
		Map<String, String> orgServices = com.adventnet.iam.internal.Util.getOrgBasedServices();
			SystemResource.UserAppURI userAppURI = SystemResource.getUserAppURI()
					.getQueryString()
					.setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID, zuid).and(new Criteria(SystemResource.RESOURCE.USERAPP.APP_ID, Criteria.Comparator.IN, orgServices.keySet())))
					.build();
			SystemResourceProto.UserApp[] userApp = (SystemResourceProto.UserApp[]) RestProtoUtil.GETS(userAppURI);
		if (userApp == null) {
			return null;
		}
		List<String> usedServices = new ArrayList<>();
		for (SystemResourceProto.UserApp app : userApp) {
			usedServices.add(orgServices.get(app.getAppId()));
		}
		return usedServices;
	}

	/**
	 * Fetches org users in pages of the bulk-fetch limit and loads their service orgs, sharing
	 * zsoidsWithType and the result list across pages. Each collected service org is then written
	 * into servicesJson and the payment request.
	 */
	private static List<ServiceOrg> addServiceOrgsForOrgInJson(String zoid, JSONObject servicesJson, JSONArray pServices, Map<String, Map<String, ServiceOrgMember>> appIdVsZuidVsMember)
			throws ResourceException {
		int limit = ServiceOrgUtil.getAllowedMaxZuidsForServiceOrgBulkFetching();
		long orgUsersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(zoid);
		Set<String> zsoidsWithType = new HashSet<>();
		List<ServiceOrg> serviceOrgList = new LinkedList<>();
		// Example: 250 org users with a limit of 100 fetch pages starting at 0, 100 and 200.
		for (int start = 0; start < orgUsersCount; start += limit) {
			Collection<UserLite> orgUsers = com.adventnet.iam.internal.Util.ORGAPI.getOrgUserLites(IAMUtil.getLong(zoid), start, limit);
			if (com.adventnet.iam.internal.Util.isValidCollection(orgUsers)) {
				Long[] orgZuids = orgUsers.stream().map(UserLite::getZuid).toArray(Long[]::new);
				ServiceOrgUtil.getUserServiceOrgsFromDB(orgZuids, -1, zsoidsWithType, serviceOrgList, null);
			}
		}
		for (ServiceOrg sorg : serviceOrgList) {
			processServiceOrg(sorg, servicesJson, pServices);
		}
		return serviceOrgList;
	}

	/**
	 * Writes a service-org portal entry in the same shape as app-account entries (id
	 * "orgType_zsoid", org_name, created_by, parent_zaaid, is_internal) and adds its payment
	 * query.
	 */
	private static void processServiceOrg(ServiceOrg sorg, JSONObject servicesJson, JSONArray pServices) throws IAMException {
		String serviceName = getServiceName(sorg);
		OrgMergeUtil.updatePaymentRequestData(pServices, serviceName, sorg.getZsoid());
		JSONObject zsoids = null;
		if (servicesJson.optJSONObject(serviceName)==null) {
			zsoids = new JSONObject();
		} else {
			zsoids = servicesJson.getJSONObject(serviceName);
		}

		JSONObject serviceInfo = new JSONObject();
		String id = sorg.getOrgType() + "_" + sorg.getZsoid();
		serviceInfo.put("id", id);
		serviceInfo.put("org_name", sorg.getOrgName());
		UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(sorg.getCreator());
		if (ue != null) {
			serviceInfo.put("created_by", ue.getEmailId());
		}
		String parentzaaid = String.valueOf(sorg.getParentZaaid());
		if (!parentzaaid.equals("-1")) {
			serviceInfo.put("parent_zaaid", parentzaaid);
		}
		// Set after parent_zaaid, so a directory zaaid wins when both exist.
		if (sorg.getDirectoryZaaid() != -1) {
			serviceInfo.put("parent_zaaid", String.valueOf(sorg.getDirectoryZaaid()));
		}
		if (!sorg.isExposedOrgType()) {
                    serviceInfo.put("is_internal", true);
         }
		zsoids.put(sorg.getZsoid(), serviceInfo);
		servicesJson.put(serviceName, zsoids);
	}
	
	/**
	 * Returns the users behind the given service-org members, or null when there are no members or
	 * no users were resolved.
	 */
	public static List<User> getUsersUnderZsoid(int orgType, String zsoid, Long[] zuids) throws IAMException {
		List<ServiceOrgMember> serviceOrgMem = com.adventnet.iam.internal.Util.serviceOrgAPI.getMembers(orgType, zsoid, zuids);
		if (serviceOrgMem == null) {
			return null;
		}
		// Member zuids go through a set, so a user listed twice is fetched once.
		Map<String, User> users = com.adventnet.iam.internal.Util.bulkUserAPI.getUsers((HashSet) serviceOrgMem.stream().map(AppServiceMember::getZuid).collect(Collectors.toSet()));
		return IAMUtil.isValidMap(users) ? new ArrayList<User>(users.values()) : null;
	}
	
	/**
	 * App-account counterpart of getUsersUnderZsoid, also returning null when nothing is found.
	 */
	public static List<User> getUsersUnderZaaid(int orgType, String zaaid, Long[] zuids) throws IAMException {
		List<AccountMember> accMem = com.adventnet.iam.internal.Util.appAccountVOAPI.getAccountMembers(orgType, IAMUtil.getLong(zaaid), zuids);
		if (accMem == null) {
			return null;
		}
		HashSet<String> uniqueZuids = (HashSet) accMem.stream().map(AppServiceMember::getZuid).collect(Collectors.toSet());
		Map<String, User> users = com.adventnet.iam.internal.Util.bulkUserAPI.getUsers(uniqueZuids);
		return IAMUtil.isValidMap(users) ? new ArrayList<User>(users.values()) : null;
	}

	/**
	 * With zoid "-1", any member count above 1 counts as other users. Otherwise members are
	 * checked in pages of 100, and a page whose members are not all found among the org's users
	 * returns true. For example, 100 members with 98 resolved as org users returns true. A null
	 * service org returns false.
	 */
	public static boolean hasOtherUsers(ServiceOrg sOrg, String zoid) throws IAMException {
		if (sOrg != null) {
			long memCount = com.adventnet.iam.internal.Util.serviceOrgAPI.getMemberCount(sOrg.getOrgType(), sOrg.getZSOID());
			if (zoid.equals("-1")) {
				return memCount > 1;
			}
			int limit = 100;
			for (int start = 0; start < memCount; start += limit) {
				List<ServiceOrgMember> sOrgMem = com.adventnet.iam.internal.Util.serviceOrgAPI.getMembers(sOrg.getOrgType(), sOrg.getZSOID(), start, limit);
				if (sOrgMem != null) {
					Long[] memZuids = sOrgMem.stream().map(AppServiceMember::getZUID).toArray(Long[]::new);
					Collection<UserLite> usersInOrg = IAMProxy._getIAMInstance().getOrgAPI()._getOrgUserLites(IAMUtil.getLong(zoid),memZuids);
					if (usersInOrg == null) {
						return true;
					}
					if (usersInOrg.size() < memZuids.length) {
						return true;
					} else {
						continue;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only when at least one response is cached and none of them reports IN_PROGRESS; with no
	 * responses at all it returns false.
	 */
	public static boolean isPreCloseAccCheckCompleted(String zid) {
		Iterator<Entry<String, String>> serResponseItr = MemCacheUtil.getValuesFromMap(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPreCloseAccountCheckResponseKey(String.valueOf(zid)));
		if (serResponseItr != null && serResponseItr.hasNext()) {
			while (serResponseItr.hasNext()) {
				Entry<String, String> serResponse = serResponseItr.next();
				JSONObject response = new JSONObject(serResponse.getValue());
				if (CloseAccountUtil.StatusCode.IN_PROGRESS.getCode().equals(response.optString("status_code"))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Personal users only have their account closed. For org types every org domain is deleted,
	 * then the org; a failed org delete returns false before the account is touched, and
	 * includeCloseAccount false stops after the org is deleted.
	 */
	public static boolean closeOrgAndAccount(CloseAccountInfo caInfo, boolean includeCloseAccount, String reason, String comments) throws IAMException {

		String zuid = caInfo.getZuid();
		String zoid = caInfo.getZoid();
		long ZOID = IAMUtil.getLong(zoid);
		AccountCloseType cltype = caInfo.getCloseType();
		// is this with org or not
		if (cltype != CloseAccountUtil.AccountCloseType.PERSONAL_USER) {
			List<OrgDomain> domains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(ZOID, AccountsConstants.OrgDomainType.ALL);
			if (domains != null && !domains.isEmpty()) {
				for (OrgDomain domain : domains) {
					String domainName = domain.getDomainName();
					com.adventnet.iam.internal.Util.ORGAPI.deleteOrgDomain(zoid, domainName);
				}
			}
			// Deleting Org
			if (!com.adventnet.iam.internal.Util.ORGAPI.deleteOrg(ZOID)) {
				return false;
			}
			if (!includeCloseAccount) {
				return true;
			}
		}
		return com.adventnet.iam.internal.Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid), reason, comments);
	}

	/**
	 * Returns null for an invalid id or an org without verified domains; otherwise the ids of org
	 * users who pass the domain check. A user whose check throws is logged and left out.
	 */
	public static List<String> getDomainVerifiedUsers(String zaid) throws IAMException {
		if (IAMUtil.isValid(zaid)) {
			long zoid = IAMUtil.getLong(zaid);
			Set<String> verifiedDomains = CloseAccountUtil.getVerifiedDomains(zoid);
			if (verifiedDomains == null || verifiedDomains.isEmpty()) {
				return null;
			}
			List<String> domainVerfiedUsers = new ArrayList<>();
			Iterator<User> userItr = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersIterator(zoid);
			userItr.forEachRemaining(u -> {
				try {
					if (CloseAccountUtil.isDomainVerifiedUser(u, verifiedDomains)) {
						domainVerfiedUsers.add(u.getZuid());
					}
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "Exception at getting domain verified users in org id:: " + zaid);
				}
			});
			return domainVerfiedUsers;
		}
		return null;
	}

	/**
	 * Adds to an existing response map entry by entry; otherwise the map is created with a 2-day
	 * expiry, since 2*24*60*60*1000 = 172,800,000 ms. Replies arriving from several services
	 * therefore collect in one map per handler and request.
	 */
	public static void putResponseInCache(String requestId, HandlerType handler, HashMap<String, String> zidVsResponse) throws IAMException {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		Map<String, String> mapFromCache = getResponseFromCache(handler, requestId);
		if (com.adventnet.iam.internal.Util.isValidMap(mapFromCache)) {
			for (String zid : zidVsResponse.keySet()) {
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OPTIONAL_POOL, key, zid, zidVsResponse.get(zid));
			}
		} else {
			MemCacheInternalUtil.putHashMap(MemCacheConstants.OPTIONAL_POOL, key, zidVsResponse, 2 * 24 * 60 * 60 * 1000);
		}
		LOGGER.log(Level.INFO, "handler response map {0} for request id {2}  expiry sec {1} handler type {3} memcachekey {4}",
				new Object[] { zidVsResponse, 2 * 24 * 60 * 60 * 1000, requestId, handler, key });
	}

	public static Map<String, String> getResponseFromCache(HandlerType handler, String requestId) {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getMap(MemCacheConstants.OPTIONAL_POOL, key);
	}

	public static Iterator<Entry<String, String>> getMapIteratorFromCache(HandlerType handler, String requestId) throws IAMException {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getValuesFromMap(MemCacheConstants.OPTIONAL_POOL, key);
	}

	public static String getServiceResponseFromCache(HandlerType handler, String requestId,String mapkey) throws IAMException {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getStringFromMap(MemCacheConstants.OPTIONAL_POOL, key, mapkey);
	}
	
	public static Map<String, String> getServiceResponseFromCache(HandlerType handler, String requestId, List<String> mapKeys) {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getMultiFromMap(MemCacheConstants.OPTIONAL_POOL, key, mapKeys.toArray(new String[0]));
	}

	/**
	 * Each handler type has its own cache key per request; a type not listed here, such as
	 * handle_pre_close_members, yields null.
	 */
	public static MemCacheKey getMemCacheKeyForHandlerResponse(HandlerType handler, String requestId) {
		MemCacheKey key = null;
		switch (handler) {

			case pre_close_members_check -> key = MemCacheConstants.getPreCloseMembersCheckResponseKey(requestId);
			case pre_close_account_check -> key = MemCacheConstants.getPreCloseAccountCheckResponseKey(requestId);
			case close_account -> key = MemCacheConstants.getCloseAccountResponseKey(requestId);
			case close_members -> key = MemCacheConstants.getCloseMembersResponseKey(requestId);
			case delete_account -> key = MemCacheConstants.getDeleteAccountResponseKey(requestId);
			case delete_members -> key = MemCacheConstants.getDeleteMembersResponseKey(requestId);
		}
		return key;
	}
	
	/**
	 * Keeps only the payment entries that are paid for the current user, identifying each by zsoid
	 * or, when that is absent, by zuid. Input order is kept.
	 */
	public static JSONArray getPaidServices(JSONArray pServices) throws Exception {
		PaidServiceInfo paymentsObj = new PaidServiceInfo(pServices,IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
		LOGGER.log(Level.INFO, "@@@Paid Services Details : {0} ", paymentsObj.getPaidServices());
		JSONArray updatedPServices = new JSONArray();
		for (Object obj : pServices) {
			JSONObject serObj = (JSONObject) obj;
			String zid = serObj.optString("zsoid");
			if (!com.adventnet.iam.internal.Util.isValid(zid)) {
				zid = serObj.getString("zuid");
			}
			String servicename = serObj.getString("servicename");
			if (paymentsObj.isPaidService(zid, servicename)) {
				updatedPServices.put(serObj);
			}
		}
		return updatedPServices;
	}
	
	/**
	 * Fetches the org's not-closed app accounts, optionally limited to given app names, together
	 * with their service and service-info rows, which getServiceName reads for bundle types.
	 */
	private static AccountsProto.Account.AppAccount[] getAppAccounts(String zoid, String[] sNames) throws IAMException {
		Accounts.AppAccountURI.AppAccountURIQueryString appUri = Accounts.getAppAccountURI(zoid, "_@DOUBLE_SLASH@").getQueryString();
		Criteria criteria = AppModelUtil.getCriteriaForNotClosedAppAccountService();
		if(sNames != null && sNames.length > 0) {
			criteria = criteria.and(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.IN, (Object[]) sNames));
		}
		appUri.setCriteria(criteria);
		appUri.addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table());
		return (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appUri.build());
	}
	
	/**
	 * Lists configured bundle-service app accounts of the user's org that still hold data. Returns
	 * null when the bundle check flag is off or no app accounts are returned, and an empty object
	 * when the user has no org, no services are configured, or an error occurs. Each listed
	 * account is added as "serviceType_zaaid" to bundledAccounts.
	 */
	public static JSONObject getBundledAccountsJSON(String zuid, List<String> bundledAccounts) throws IAMException {
		User u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		JSONObject servicesJSON = new JSONObject();
		if (u != null && u.getZOID() != -1) {
			try {
				if(!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.org.bundle.check", false)) {
					return null;
				}
				String config = AccountsConfiguration.BUNDLE_SERVICES.toStringValue();
				if (!IAMUtil.isValid(config)) {
					return servicesJSON;
				}
				AccountsProto.Account.AppAccount[] appAccounts = getAppAccounts(u.getZoid(), config.split(","));
				if(appAccounts!=null) {
					for (AccountsProto.Account.AppAccount appAccount : appAccounts) {
						String zaaid = appAccount.getZaaid();
						String serviceName = getServiceName(appAccount);
						boolean status = false;
						JSONObject reqJson = new JSONObject();
						JSONArray zidsArray = new JSONArray();
						zidsArray.put(appAccount.getZaaid());
						reqJson.put("zids", zidsArray);
						reqJson.put("zidType", "appaccount");
						reqJson.put("purpose", "deleteorg");
						// Asks the app itself for its org data with purpose deleteorg; only apps
						// reporting data for this zaaid are listed.
						String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, appAccount.getAppName());
						if(data != null) {
							JSONObject json = new JSONObject(data);
							status = OrgMergeUtil.appHasData(appAccount.getZaaid(),json);
							if(status) {
								JSONObject serviceInfo = new JSONObject();
								Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
								String service_url = "";
								JSONObject servJSON = putIfAbsentAndGetJsonObj(servicesJSON, serviceName);
								serviceInfo.put("org_name", appAccount.getDisplayName());
								serviceInfo.put("created_by", "");
								String display_name = serviceName;
								String message = I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.BUNDLED.APP.TOOLTIP");
								if (serv != null) {
									service_url = serv.getWebUrl();
									display_name = serv.getDisplayName();
									// Two specific service names get their own localized messages;
									// the rest use the generic bundled-app tooltip.
									if(serviceName.equals("ZohoDirectory")) {
										message = I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.BUNDLED.APP.DIRECTORY");
									}
									if(serviceName.equals("ZohoOne")) {
										message = I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.BUNDLED.APP.ZOHOONE");
									}
								}
								serviceInfo.put("service_url", service_url);
								serviceInfo.put("localized_message", IAMEncoder.encodeHTML(message));
								serviceInfo.put("message", CloseAccountUtil.StatusCode.PRE_CHECK_CLOSE_IN_PORTAL.getMessage());
								servJSON.put("display_name", display_name);
								servJSON.put(zaaid, serviceInfo);
								// Uses the same "type_zid" form as the cached close list, so
								// getAccountsToBeClosed can skip these entries.
								bundledAccounts.add(appAccount.getServiceType()+"_"+appAccount.getZaaid());
							}
						}
					}
				}else {
					return null;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "exception occured while checking for bundle appaccount", e);
				return servicesJSON;
			}
			return servicesJSON;
		}
		return servicesJSON;
	}

	/**
	 * A bundle type that differs from the org's own type replaces the app name with the bundle's
	 * service name. An invalid name falls back to the org type's service name, and the result is
	 * mapped through the internal-to-external names.
	 */
	public static String getServiceName(AppService serviceOrg) {
		String serviceName = serviceOrg.getAppName();
		int bundleOrgTypeInt = serviceOrg.getBundleType();
		if (bundleOrgTypeInt != -1 && bundleOrgTypeInt != serviceOrg.getOrgType()) {
			OrgType bundleOrgType = OrgType.valueOf(bundleOrgTypeInt, true, true, true);
			if (bundleOrgType != null) {
				serviceName = bundleOrgType.getServiceName();
			}
		}else {
			int orgTypeInt = serviceOrg.getOrgType();
			if(orgTypeInt == OrgType.ZBSMSORG.getType() || orgTypeInt == OrgType.ZBSM.getType()) {
				LOGGER.log(Level.WARNING, "@@@CloseAccount : ZBSM Bundle type not found in property for zid:{0}",serviceOrg.getZID());
			}
		}
		if (!com.adventnet.iam.internal.Util.isValid(serviceName)) {
			OrgType ot = OrgType.valueOf(serviceOrg.getOrgType(), false, true, true);
			serviceName = ot.getServiceName();
		}
		return getExternalServiceName(serviceName);
	}

	/**
	 * Reads only the first AppAccountService. A positive bundle type that differs from its
	 * sub-service type selects the bundle service name; otherwise the app name is used, without
	 * internal-to-external mapping.
	 */
	private static String getServiceName(AccountsProto.Account.AppAccount appAccount) {
		if (appAccount == null) {
			return null;
		}
		List<AppAccountService> appAccServices = appAccount.getAppAccountServiceList();

		if (appAccServices == null || appAccServices.isEmpty()) {
			return appAccount.getAppName();
		}

		AppAccountService appAccService = appAccServices.get(0);
		if (appAccService.hasAppAccountServiceInfo()) {
			AppAccountServiceInfo info = appAccService.getAppAccountServiceInfo();
			if (info != null) {
				int orgType = info.getBundleType();
				if (orgType > 0 && orgType != appAccService.getSubServiceType()) {
					OrgType ot = OrgType.valueOf(orgType, true, true, true);
					if (ot != null) {
						return ot.getServiceName();
					}
				}
			}
		}

		if (OrgType.ZBSM.getServiceName().equalsIgnoreCase(appAccService.getAppName())) {
			LOGGER.log(Level.WARNING, "@@@CloseAccount : ZBSM Bundle type not found in configuration for zaaid:{0}", appAccount.getZaaid());
		}
		return appAccount.getAppName();
	}

	/**
	 * Returns the existing child object or creates, attaches and returns an empty one, so nested
	 * paths can be built in one chain.
	 */
	public static JSONObject putIfAbsentAndGetJsonObj(JSONObject jsonObject, String key) {
		if (jsonObject.has(key)) {
			return jsonObject.getJSONObject(key);
		} else {
			JSONObject childJson = new JSONObject();
			jsonObject.put(key, childJson);
			return childJson;
		}
	}
	
	/**
	 * Throws unless the step may be opened. SERVICES, the current step and any earlier step always
	 * pass; the next step passes only when the proceed flag is set, and anything further fails.
	 * With current SERVICES at index 0 and the flag false, SUBSCRIPTIONS at index 1 is rejected. A
	 * step absent from the list has index -1 and passes.
	 */
	public static void validateToProceedNextStep(CloseAccountInfo caInfo, Steps step) throws ICRESTException {
		
		// allow if you are pressing list_services 
		if(step == Steps.SERVICES) {
			return;
		}
		
		List<String> steps = caInfo.getStepsList();
		String currentStepInJson = caInfo.getCurrentStep();
		
		// allow if last step is pressed again
		if (step.name().equals(currentStepInJson)) {
			return;
		}
		
		int expectedNextStepIdx = steps.indexOf(currentStepInJson)+1;
		int stepToBeUpdatedIdx = steps.indexOf(step.toString());
		
		if (stepToBeUpdatedIdx > expectedNextStepIdx || (stepToBeUpdatedIdx == expectedNextStepIdx && !caInfo.allowNextStep())) {
			throwPrevStepIncompleteException();
		}
	}
	
	/**
	 * Always throws, carrying the previous-step status code, its message and a localized message.
	 */
	public static void throwPrevStepIncompleteException() throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_PREVIOUS_STEP_NOT_COMPLETED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_PREVIOUS_STEP_NOT_COMPLETED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.PREVIOUS.STEP.NOT.COMPLETED"));
	}

	/**
	 * False for org members who are not admins, when the bean cache is disabled (the flow keeps
	 * its request state in memcache), or for orgs with more than one user; otherwise the
	 * configuration flag decides, defaulting to true.
	 */
	public static boolean isSingleUserCloseAccountFlowEnabled(User user) throws IAMException {
		if (user.isOrgUser() && !user.isOrgAdmin() || !BeanProxy.isCacheEnabled()) {
			return false;
		}
		if (user.isOrgUser()) {
			long orgUsersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(user.getZOID());
			if (orgUsersCount > 1) {
				return false;
			}
		}
		return (Boolean) AccountsConfiguration.getConfigurationTyped("enable.single.user.org.close.account.flow", true);
	}
	
	/**
	 * Flattens the cached services into one map keyed by portal id, adding service_name and zid to
	 * each portal; a later section overwrites an earlier one with the same id.
	 */
	public static Map<String, JSONObject> getServiceDetails(String requestId) throws Exception {
		Map<String, JSONObject> idVsPortalInfo = new HashMap<>();
		JSONObject serviceDetailsJson = CloseAccountInternalUtil.getServicesInCache(requestId);
		addServiceDetailsToMap(serviceDetailsJson.optJSONObject("appaccounts"), idVsPortalInfo);
		addServiceDetailsToMap(serviceDetailsJson.optJSONObject("serviceorgs"), idVsPortalInfo);
		addServiceDetailsToMap(serviceDetailsJson.optJSONObject("orgServices"), idVsPortalInfo);
		return idVsPortalInfo;
	}
	
	private static void addServiceDetailsToMap(JSONObject json, Map<String, JSONObject> idVsPortalInfo) {
		if (json == null || idVsPortalInfo == null) {
			return;
		}
		for (String sName : json.keySet()) {
			JSONObject serviceObj = json.getJSONObject(sName);
			for (String zid : serviceObj.keySet()) {
				JSONObject portalObj = serviceObj.getJSONObject(zid);
				String portalId = portalObj.optString("id");
				if(portalId == null) {
					continue;
				}
				portalObj.put("service_name", sName);
				portalObj.put("zid", zid);
				idVsPortalInfo.put(portalId, portalObj);
			}
		}
	}

	/**
	 * Per-service opt-in for the three listed handlers, read as the string "true" and defaulting
	 * to "false". The delete handlers are always off, and any other handler type is treated as
	 * enabled.
	 */
	public static boolean isNewHandlerEnabled(String service, HandlerType handler) {
		switch (handler) {
		case handle_pre_close_members:
			return "true".equals(AppConfiguration.getInstance(service).getValue("enable.ca.handler.handle_pre_close_members", "false"));
		case close_account:
			return "true".equals(AppConfiguration.getInstance(service).getValue("enable.ca.handler.close_account", "false"));
		case close_members:
			return "true".equals(AppConfiguration.getInstance(service).getValue("enable.ca.handler.close_members", "false"));
		case delete_account:
		case delete_members:
			return false;
		}
		return true;
	}

}
