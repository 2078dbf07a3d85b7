/*
 * Supports moving an org user from one org to another: checking the user and the target org,
 * checking the target org's capacity, caching the pending request, listing the apps a user or org
 * holds, adding and removing memberships, and asking each service over HTTP to move the user's app
 * data. The two validate methods reject a transfer by throwing IAMException, while the membership
 * and notify methods report failure through return values and logs. getUserCurrentApps and
 * getAppsInTargetOrg both feed populateApps and populateOrgModelApps, which fill a JSON app list
 * and a service-to-ids map; callers may pass null for either. notifyServicesForUserDataTransfer
 * builds the request and invokeAppDataTransferHandler sends it, returning SUCCESS or a
 * NOTIFY_FAILURE:reason string.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgUserTransfer {

	private static final Logger LOGGER = Logger.getLogger(OrgUserTransfer.class.getName());
	/**
	 * Relative handler path that invokeAppDataTransferHandler appends to each service's base URL,
	 * followed by the query string.
	 */
	private static final String IAM_HANDLER_URI_NOTIFY_APP_DATA_TRANSFER = "iamhandler/user_org_transfer/transfer_app_data";
	
	/**
	 * Validate criteria for org user transfer
	 * <p>
	 * 1. Whether user and request params are valid
	 * </p>
	 * <p>
	 * 2. Whether user is not orgcontact
	 * </p>
	 * <p>
	 * 3. Whether user is not orgadmin or orgsuperadmin
	 * </p>
	 * <p>
	 * 4. Whether user is not belongs to target org
	 * </p>
	 * <p>
	 * 5. Whether user has verified email under the target org / target org's partner org domain
	 * </p>
	 * <p>
	 * 6. Whether either current or target orgs' parents are common
	 * </p>
	 * @param user
	 * @param newZoid
	 * @throws IAMException
	 */
	public static void validateUserAndTargetZoid(User user, String newZoid) throws IAMException {
		
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}

		if (!user.isOrgUser()) {
			throw new IAMException(IAMException.IAMErrorCode.U176);
		}

		// The current org is needed both for the org-contact test and for the parent comparison at
		// the end of this method.
		Org currentOrg = com.adventnet.iam.internal.Util.ORGAPI.getOrg(user.getZOID());

		if (currentOrg.getOrgContact() == user.getZUID()) {
			throw new IAMException(IAMException.IAMErrorCode.O112);
		}

		if (user.isOrgAdmin()) {
			throw new IAMException(IAMException.IAMErrorCode.O149, "User is OrgAdmin/OrgSuperAdmin. Please downgrade user role to transfer");
		}
		
		// This compares the raw strings; a non-numeric newZoid then makes Long.parseLong throw
		// NumberFormatException, which is not an IAMException.
		if (user.getZoid().equals(newZoid)) {
			throw new IAMException(IAMException.IAMErrorCode.O113);
		}
		
		Org targetOrg = com.adventnet.iam.internal.Util.ORGAPI.getOrg(Long.parseLong(newZoid));

		if (targetOrg == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
	
		// Any target org status other than 1 rejects the transfer.
		if (targetOrg.getOrgStatus() != 1) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		if (!validateDomainOfTargetOrg(user, targetOrg)) {
			throw new IAMException(IAMException.IAMErrorCode.O149, "User is not under registered domain of the target org / target org's partner org");
		}
		
		// The orgs must be parent and child, in either direction, or siblings. For example, a
		// current org with parent 500 may move its user to org 500 or to any other org whose
		// parent is 500. The > 0 test keeps two top-level orgs, whose parent is 0, from counting
		// as siblings.
		boolean targetOrgIsParentOrg = currentOrg.getParentZAID() == targetOrg.getZOID();
		boolean currentOrgIsParentOrg = currentOrg.getZOID() == targetOrg.getParentZAID();
		boolean bothOrgUnderParentOrg = currentOrg.getParentZAID() > 0 && currentOrg.getParentZAID() == targetOrg.getParentZAID();

		if (!targetOrgIsParentOrg && !currentOrgIsParentOrg && !bothOrgUnderParentOrg) {
			throw new IAMException(IAMException.IAMErrorCode.O149, "No common parent ZAID between the user's current org and the target org.");
		}
	}

	
	
	/**
	 * For user transfer scenario, target org shouldn't reach its max allowed users
	 * once user is added
	 * 
	 * @param targetZOID
	 * @param newUsersCount
	 * @throws IAMException
	 */
	public static void validateTargetOrgUsersCountAfterTransfer(String targetZOID, int newUsersCount)
		throws IAMException {
		
		if(newUsersCount < 0) {
			throw new IAMException(IAMException.IAMErrorCode.Z233, "New Users count shouldn't be negative");
		}
		
		long zoid = Long.parseLong(targetZOID);
		OrgPolicy policy = com.adventnet.iam.internal.Util.ORGAPI.getOrgPolicy(zoid);
		/*only count active users*/
		long targetOrgUserCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(zoid,1);
		// The count after the transfer must stay strictly below the limit. For example, with 9
		// active users, 1 new user and a limit of 10, 10 >= 10 throws, and the message reports 1
		// user that can still be added.
		if (targetOrgUserCount + newUsersCount >= policy.getMaxAllowedUsers()) {
			throw new IAMException(IAMException.IAMErrorCode.O116,
				"Max org users limit reached. Count of users can be added : "+
				 (policy.getMaxAllowedUsers()-targetOrgUserCount));
		}
	}
	
	
	/**
	 * Returns true when any confirmed email of the user has a domain that is verified either on
	 * the target org, where only user-provisioning domains are read, or on the target's parent
	 * org, where all domain types are read. Domains are compared in lower case.
	 */
	private static boolean validateDomainOfTargetOrg(User user, Org targetOrg) throws IAMException {

		List<UserEmail> emails = user.getConfirmedEmailIds();
		
		List<OrgDomain> targetOrgDomain = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(targetOrg.getZOID(), AccountsConstants.OrgDomainType.USER_PROVISIONING);
		// Parent domains are looked up only when the target org has a parent, that is, when its
		// parent ZAID is above 0.
		List<OrgDomain> targetOrgParentDomain = targetOrg.getParentZAID() > 0 ? com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(targetOrg.getParentZAID()) : null;
		
		List<String> verifiedDomains = new ArrayList<>();
		
		if (targetOrgDomain != null) {
			for(OrgDomain orgDomain : targetOrgDomain) {
				if(orgDomain.isVerified()) {
					verifiedDomains.add(orgDomain.getDomainName().toLowerCase());
				}
			}
		}
		
		if (targetOrgParentDomain != null) {
			for(OrgDomain orgDomain : targetOrgParentDomain) {
				if(orgDomain.isVerified()) {
					verifiedDomains.add(orgDomain.getDomainName().toLowerCase());
				}
			}
		}

		// With no verified domains at all, the result is false without looking at the emails.
		if (emails != null && !verifiedDomains.isEmpty()) {
			for (UserEmail email : emails) {
				String emailId = email.getEmailId().toLowerCase();
				String domain = emailId.split("@")[1];
				if (verifiedDomains.contains(domain)) {
					return true;
				}
			}
		}
		return false;
	}
	
	

	/**
	 * Stores the transfer request data of the user in cache for three days
	 * 
	 * @param zuid - user zuid
	 * @param transferMeta
	 */
	public static void storeUserTransferRequestDataInCache(String zuid,
		JSONObject transferMeta) {
		
		// The key depends only on the zuid, so storing a new request for the same user replaces
		// the earlier one. Three days are converted to milliseconds for the expiry.
		MemCacheKey key = MemCacheConstants.getUserOrgTransferRequestDataKey(zuid);
		com.adventnet.iam.internal.Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL, key,
			transferMeta.toString(), TimeUnit.DAYS.toMillis(3));
	}
	
	/**
	 * Returns the cached transfer request data of the user, or null if absent
	 * 
	 * @param zuid - user zuid
	 * @return
	 */
	public static JSONObject getUserTransferRequestDataFromCache(String zuid) {
		
		MemCacheKey key = MemCacheConstants.getUserOrgTransferRequestDataKey(zuid);
		// Returns null once the entry has expired or if nothing was stored for this zuid.
		String data = com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL, key);
		
		if (data != null) {
			return new JSONObject(data);
		}
		return null;
	}
	
	
	/**
	 * Apps are gathered in this order: the user's app accounts, then the service orgs the user
	 * belongs to, then the two org-model apps keyed by zoid. populateOrgModelApps replaces any ids
	 * that were collected earlier under its two service names.
	 */
	public static JSONArray getUserCurrentApps(String zuid, String zoid, Map<String, List<String>> appVsIds) throws IAMException {

		JSONArray apps = new JSONArray();

		List<AppAccount> appAccounts = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccounts(zuid);
		
		populateApps(appAccounts, apps, appVsIds);
		
		List<ServiceOrg> sOrgs = ServiceOrgUtil.getUserServiceOrgs(Long.parseLong(zuid));
		
		populateApps(sOrgs, apps, appVsIds);
		
		populateOrgModelApps(zoid, apps, appVsIds);
		
		return apps;
	}
	
	/**
	 * Unlike getUserCurrentApps, this reads the org's own app accounts and the service orgs of the
	 * org contact, not those of a transferring user.
	 */
	public static JSONArray getAppsInTargetOrg(String zoid, Map<String, List<String>> appVsIds) throws IAMException {
		long zoidLong = IAMUtil.getLong(zoid);
		JSONArray apps = new JSONArray();
		Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(zoidLong);
		long orgContactZuid = org.getOrgContact();
		List<AppAccount> appAccounts = com.adventnet.iam.internal.Util.getAppAccounts(zoidLong);
		populateApps(appAccounts, apps, appVsIds);
		List<ServiceOrg> sOrgs = ServiceOrgUtil.getUserServiceOrgs(orgContactZuid);
		populateApps(sOrgs, apps, appVsIds);
		populateOrgModelApps(zoid, apps, appVsIds);
		return apps;
	}
	
	public static void populateOrgModelApps(final String zoid, JSONArray apps, Map<String, List<String>> appVsIds) {

		// These two apps have no id of their own, so the zoid is used as their id. For example,
		// with zoid 123, each entry gets an app_id of the form name_123 and the id list [123].
		String[] orgModelApps = new String[] { "ZohoContacts", AccountsConstants.OrgType.CALENDAR.getServiceName() };

		for (String appName : orgModelApps) {
			if (apps != null) {
				JSONObject app = new JSONObject();
				app.put("service", appName);
				app.put("zid", zoid);
				app.put("app_id", appName + "_" + zoid);
				boolean isSupported = AccountsConfiguration.USER_ORG_TRANSFER_SUPPORTED_SERVICES.checkCommaSpearatedList(appName, false);
				app.put("transfer_supported", isSupported);
				apps.put(app);
			}
			if (appVsIds != null) {
				List<String> appIds = new ArrayList<String>(1);
				appIds.add(zoid);
				// put replaces any list that populateApps already built for this name, so those
				// ids are lost when it is called first.
				appVsIds.put(appName, appIds);
			}
		}
	}
	
	
	/**
	 * Populate customer apps list for the given NewLookup user
	 * 
	 * @param appServices
	 * @param apps
	 * @param appVsIds
	 */
	public static void populateApps(final List<? extends AppService> appServices, JSONArray apps, Map<String, List<String>> appVsIds) {
		if (appServices != null) {
			for (AppService appService : appServices) {
				
				String service = appService.getAppName();
				// An entry without an app name falls back to the service name of its org type. If
				// the org type is also unknown, the entry is skipped in both outputs.
				if(!com.adventnet.iam.internal.Util.isValid(service)) {
					/* Backward compatibility - Till calendar portal migration is done from appaccount to org accounts */
					AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(appService.getOrgType(), true, false, true);
					if(orgType == null) {
						continue;
					}
					else {
						service = orgType.getServiceName(); 
					}
				}
			
				if (apps != null) {
					JSONObject app = new JSONObject();
					app.put("service", service);
					app.put("zid", appService.getZid());
					app.put("app_id", service + "_" + appService.getZID());
					// transfer_supported is true only when the service name appears in the
					// configured comma-separated list of supported services.
					boolean isSupported = AccountsConfiguration.USER_ORG_TRANSFER_SUPPORTED_SERVICES.checkCommaSpearatedList(service, false);
					app.put("transfer_supported", isSupported);
					app.put("portal_name", appService.getOrgName());
					apps.put(app);
				}
				if(appVsIds != null) {
					List<String> appIds;
					// Ids are grouped by service. For example, two app accounts of service S with
					// zids 11 and 12 produce S mapped to [11, 12].
					if (appVsIds.containsKey(service)) {
						appIds = appVsIds.get(service);
					} else {
						appIds = new ArrayList<String>(1);
						appVsIds.put(service, appIds);
					}
					appIds.add(appService.getZid());
				}
			}
		}
	}

	
	/**
	 * Add users to the corresponding ServiceOrg or AppAccount (We don't have the same api's added for the zohoContacts and calendar)
	 * 
	 * @param zuid
	 * @param service
	 * @param zid
	 */
	public static boolean addUsersToApp(String zuid, String service, String zid) {
		// Returns false if any of the three arguments is invalid.
		if (com.adventnet.iam.internal.Util.isValid(zuid) && com.adventnet.iam.internal.Util.isValid(service) && com.adventnet.iam.internal.Util.isValid(zid)) {
			
			
			// These two org-model apps are reported as added without any membership call being
			// made.
			if(service.equalsIgnoreCase("ZohoContacts") || service.equalsIgnoreCase(AccountsConstants.OrgType.CALENDAR.getServiceName())) { 
				return true;
			}
			try {
				AccountsConstants.OrgType ot = null;
				// Finds the org type by a case-insensitive match on its service name; an unknown
				// service is reported as success.
				for (AccountsConstants.OrgType sot : AccountsConstants.OrgType.values()) {
					if (service.equalsIgnoreCase(sot.getServiceName())) {
						ot = sot;
						break;
					}
				}
				if (ot == null) {
					/*
					 * Service might not be supported. So move on
					 */
					return true;
				}
				boolean result;
				// App-account types add the member with the role id looked up for "User", while
				// service-org types use the numeric NORMAL role.
				if (ot.isAppAccountType()) {
					String userRoleZarid = ProtoUtil.getZarid(ot.getServiceName(),
							"User");
					result = com.adventnet.iam.internal.Util.appAccountVOAPI.addMember(ot.getType(),IAMUtil.getLong(zid),
							IAMUtil.getLong(zuid), userRoleZarid);
				} 
				else {
					result = com.adventnet.iam.internal.Util.serviceOrgAPI.addMember(ot.getType(),IAMUtil.getLong(zid),
							IAMUtil.getLong(zuid), AppServiceMember.UserRole.NORMAL.getRoleInt());
				}

				// A false result from the add call is logged and falls through to return false.
				// Exceptions are also logged and return false, so callers only ever receive a
				// boolean.
				if (result) {
					return true;
				} else {
					LOGGER.log(java.util.logging.Level.WARNING,"User-Org-Transfer : Failure in adding user {0} to app {1}", new Object[] { zuid, zid });
				}
			} catch (Exception e) {
				LOGGER.log(java.util.logging.Level.SEVERE,
					"Exception in adding user : " + zuid + " to app : " + service + ", zid : " + zid, e);
			}
		}
		return false;
	}
	
	
	/**
	 * Remove users from the corresponding ServiceOrg
	 * 
	 * @param zuid
	 * @param service
	 * @param oldZid
	 */
	public static void removeUserFromOldOrgServiceOrgs(String zuid, String service, String oldZid) {
		// Services that do not resolve to a service-org type are left untouched. Failures in
		// deleteMember are only logged, so the caller cannot tell whether the removal succeeded.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.getServiceOrgType(service);
		if (ot == null || !ot.isServiceOrg()) {
			/*
			 * Only ServiceOrgs available should be migrated
			 */
			return;
		}
		try {
			LOGGER.log(Level.INFO, "@@@Org-Transfer. Removing User {0} from serviceorg : {1} {2}",
				new Object[] { zuid, ot.getServiceName(), oldZid });
			com.adventnet.iam.internal.Util.serviceOrgAPI.deleteMember(ot.getType(), Long.parseLong(oldZid), Long.parseLong(zuid));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
				"Exception in removing users from old service org. Zuid:" + zuid + ",Zsoid " + oldZid, e);
		}
	}
	

	/**
	 * Notifies the service to transfer the user's app data as part of org user transfer flow
	 * @param zuid
	 * @param oldZOID
	 * @param appName
	 * @param oldAppId
	 * @param newAppId
	 * @param isReinit
	 * @return
	 */
	public static String notifyServicesForUserDataTransfer(String zuid,
		String oldZOID, String appName, String oldAppId, String newAppId,
		boolean isReinit) {
		
		// Never throws; a missing service or any exception becomes a NOTIFY_FAILURE string.
		try {
			Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(appName);
			
			if (service == null) {
				return "NOTIFY_FAILURE:service_not_found";
			}
			
			// Example query string: zuid=5&from_zoid=7&is_reinit=false.
			String uriParams = "zuid=" + zuid + "&from_zoid=" + oldZOID + "&is_reinit=" + (isReinit ? "true" : "false");
			
			JSONObject requestBody = constructNotifyJson(oldAppId, newAppId);
			
			return invokeAppDataTransferHandler(service, uriParams, requestBody.toString());
		} 
		catch (Exception e) {
			LOGGER.log(java.util.logging.Level.SEVERE,"@@@USER_ORG_TRANSFER : Exception in notifying service:" + appName + ", ZUID:" + zuid, e);
			return "NOTIFY_FAILURE:exception";
		}
	}
	
	
	/*{ 
  "data" : {"old_app_id":"1001", "new_app_id":"2001"}
}
	 */
	private static JSONObject constructNotifyJson(String oldAppId, String newAppId) {
		
		/*"data" : {"old_app_id":"1001", "new_app_id":"2001"}*/
		JSONObject mappingJson = new JSONObject()
			.put("old_app_id", oldAppId)
			.put("new_app_id", newAppId);
		
		return new JSONObject()
			.put("data", mappingJson);
	}

	private static String invokeAppDataTransferHandler(Service service,
		String uriParams, String params) {
		
		String url = null;
		try {
			// A per-service configured notify URL takes precedence; if none is configured, the
			// service's web URL is used.
			url = AppConfiguration.getConfiguration(service.getServiceName(), "user.org.transfer.notify.server.url", null);
			
			if (!IAMUtil.isValid(url)) {
				 url = service.getWebUrl();
			}
			
			// A slash is added only when the base URL does not already end with one, so the path
			// never contains a double slash at the join.
			url = url + (url.endsWith("/") ? "" : "/") + IAM_HANDLER_URI_NOTIFY_APP_DATA_TRANSFER + "?" + uriParams;

			Map<String, String> headers = new HashMap<>();
			// The signed system-auth header identifies the caller to the service. The POST below
			// has a 60000 ms timeout and sends a JSON body.
			headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());

			String serviceResponse = CSUtil.connectAndPostwithException(url,
				params, headers, 60000, null, "application/json");
			
			if (IAMUtil.isValid(serviceResponse)) {
				JSONObject serviceResponseJson = new JSONObject(serviceResponse);
				// Outcomes: a status of "success" returns SUCCESS; a non-empty "error" returns
				// NOTIFY_FAILURE followed by that error. Any other body, including an empty body
				// or an empty error, returns invalid_service_response. A body that is not JSON
				// throws and ends in the exception result.
				if ("success".equals(serviceResponseJson.optString("status"))) {
					LOGGER.log(Level.INFO,"Received response from service {0} url {1} ", new Object[] { serviceResponseJson, url });
					return "SUCCESS";
				} else if (serviceResponseJson.has("error")) {
					LOGGER.log(Level.WARNING,"Error in getting response from service {0} url {1}", new Object[] { serviceResponseJson, url });
					String errorMsg = serviceResponseJson.optString("error");
					if (IAMUtil.isValid(errorMsg)) {
						return "NOTIFY_FAILURE:" + errorMsg;
					}
				}
			}
			
			LOGGER.log(Level.WARNING,
				"Invalid response from service url : {0} response : {1} ",new Object[] {url, serviceResponse});
			return "NOTIFY_FAILURE:invalid_service_response";
		} 
		catch (Exception e) {
			LOGGER.log(Level.WARNING,
				"Exception while initiating handler. service url : {0}, Exception : {1}",
				new Object[] { url, e });
		}
		return "NOTIFY_FAILURE:exception";
	}
}
