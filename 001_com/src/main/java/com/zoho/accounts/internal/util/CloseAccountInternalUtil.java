/*
 * Runs a multi-step close-account request for a user or an org admin. Its state lives in a cache
 * under a generated request id, and that id is also saved as a user property. initiateRequest
 * decides the close type, collects the user's or org's service orgs, app accounts and org-level
 * services, and works out paid subscriptions, domains and accounts to close, recording which UI
 * steps apply. Services are asked through a handler dispatcher whether members or accounts block
 * closing; their replies are cached per handler and read back into UI JSON of critical users and
 * required user actions. Step moves are checked against the stored step list, and
 * closeOrgAndAccount performs the final deletion.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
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
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.PropertiesURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.Properties;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.CloseAccountUtil.AccountCloseType;
import com.zoho.accounts.CloseAccountUtil.HandlerType;
import com.zoho.accounts.CloseAccountUtil.StatusCode;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.AccountsInternalConst.AppServiceConfiguration;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseAccountInternalUtil {

	private static final Logger LOGGER = Logger.getLogger(CloseAccountInternalUtil.class.getName());


	/**
	 * Property name that holds the current request id in the user's properties; initiateRequest
	 * writes it, getRequestId reads it and deleteRequest removes it.
	 */
	private static final String REQ_ID_CONFIG_NAME = "close.account.requestid";

	/**
	 * Every step a request can pass through. Stored step lists and current_step hold the constant
	 * names from toString(), not these numbers, so renaming a constant leaves already cached
	 * requests with names that no longer match.
	 */
	public enum Steps {
		SERVICES(1),
		USERS(2),
		SUBSCRIPTIONS(3),
		DOMAINS(4),
		ACCOUNTS_TO_BE_CLOSED(5),
		USER_ACTIONS_NEEDED(6),
		CONFIRM_CLOSE_ACCOUNT(7);
		private int stepNo = 1;

		Steps(int stepNo) {
			this.stepNo = stepNo;
		}

		public int getStepNumber() {
			return stepNo;
		}
	}

	/**
	 * Holds a request's accounts split three ways: app accounts, service orgs, and org-level
	 * services kept only by service name with one shared zid. toObjects and getAccounts convert
	 * between these objects and the cached orgType_zid strings, so a list read back from the cache
	 * can be rebuilt into objects for handler dispatch.
	 */
	public static class Services {
		/**
		 * Any of the three lists may be null when built through the four-argument constructor;
		 * getAccounts skips null lists.
		 */
		List<AppAccount> appAccs = null;
		List<ServiceOrg> serviceOrgs = new ArrayList<ServiceOrg>();
		List<String> orgAccs = new ArrayList<String>();
		String zid = null;

		/**
		 * Keeps the given lists as passed. The zid is paired with every org service name in
		 * getAccounts, so it must be the zuid or zoid those services are keyed under.
		 */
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
		 * Builds the lists from cached account strings. Closed or missing app accounts and service
		 * orgs are dropped, so the result may hold fewer accounts than the input.
		 */
		public Services(List<String> accounts, String zid) throws IAMException{
			this.appAccs = new ArrayList<AppAccount>();
			this.serviceOrgs = new ArrayList<ServiceOrg>();
			this.orgAccs = new ArrayList<String>();
			this.zid = zid;
			toObjects(accounts);
		}

		public void addAppAccount(AppAccount appacc) {
			this.appAccs.add(appacc);
		}

		public void addServiceOrg(ServiceOrg sOrg) {
			this.serviceOrgs.add(sOrg);
		}

		public List<ServiceOrg> getServiceOrgs(){
			return serviceOrgs;
		}

		public List<AppAccount> getAppAccounts(){
			return appAccs;
		}

		public List<String> getOrgAccounts(){
			return orgAccs;
		}

		public void toObjects(List<String> accounts) throws IAMException {
			for (String orgTypeZid : accounts) {
				// Each entry is prefix_zid; for example "12_345" gives prefix "12" and zid "345".
				// A numeric prefix is read as an org type number, anything else as a service name.
				String[] splitStr = orgTypeZid.split("_");
				String orgType = splitStr[0];
				String zid = splitStr[1];
				String serviceName = null;
				OrgType ot = null;
				if (orgType.matches("\\d+")) {
					try {
						// An unknown org type number throws here, is logged, and leaves ot null,
						// so the entry falls through to orgAccs with a null service name.
						ot = OrgType.valueOf(Integer.valueOf(orgType), true, true, true);
						serviceName = ot.getServiceName();
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "OrgType {0} received in the response for zsoid {1} is invalid:: ", new Object[] {orgType, zid});
					}
				} else {
					serviceName = orgType;
				}

				// Only app-account and service-org types are looked up; every other case,
				// including non-numeric prefixes, is kept as an org service name.
				if(ot != null && ot.isAppAccountType()) {
					AppAccount appacc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(ot.getType(), IAMUtil.getLong(zid));
					if(appacc != null && !appacc.isClosed()) {
						appAccs.add(appacc);
					}
				}else if(ot != null && ot.isServiceOrg()){
					ServiceOrg sOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(ot.getType(), IAMUtil.getLong(zid));
					if(sOrg != null && !sOrg.isClosed()) {
						serviceOrgs.add(sOrg);
					}
				}else {
					orgAccs.add(serviceName);
				}
			}
		}

		/**
		 * Inverse of toObjects: app accounts give orgType_zaaid, service orgs orgType_zsoid, and
		 * org services name_zid using the shared zid. The result may be empty but is never null.
		 */
		public List<String> getAccounts(){
			List<String> accounts = new ArrayList<String>();
			if(appAccs != null) {
				appAccs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZaaid()));
			}

			if(serviceOrgs != null) {
				serviceOrgs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZsoid()));
			}

			if(orgAccs != null) {
				orgAccs.stream().forEach(a -> accounts.add(a + "_" + zid));
			}

			return accounts;
		}
	}

	/**
	 * Lazily filled map from an internal service name, taken from the configuration value, to the
	 * app that declares it; null until first use.
	 */
	private static Map<String,String> internalVsExternalServiceNames=null;
	/**
	 * Reads every app configuration named internal.service.name and installs the new map in one
	 * assignment, so readers see either the old map or the complete new one. On failure the field
	 * keeps its previous value.
	 */
	private static void reinitInternalVsExternalServicenames(){
		try {
			Configuration[] confs = RestProtoUtil.GETS(AppResource.getConfigurationURI("_@DOUBLE_SLASH@","internal.service.name").getQueryString().build());
			Map<String,String> serviceNames=new HashMap<String, String>();
			if(confs!=null) {
				for(Configuration conf : confs) {
					serviceNames.put(conf.getConfigValue(), conf.getParent().getAppName());
				}
			}
			internalVsExternalServiceNames=serviceNames;
		} catch (Exception e){
			LOGGER.log(Level.SEVERE,"Exception while initialising internal names data",e);
		}
	}

	/**
	 * Synchronized and re-checks for null, so concurrent first callers load the map only once.
	 */
	private synchronized static void initInternalVsExternalServicenames(){
		if(internalVsExternalServiceNames==null){
			reinitInternalVsExternalServicenames();
		}
	}

	/**
	 * Returns the app name mapped to the internal name, or the given name unchanged when no
	 * mapping exists. The unsynchronized null check avoids taking the lock once the map is loaded.
	 */
	public static String getExternalServiceName(String internalServicename){
		if(internalVsExternalServiceNames==null){
			initInternalVsExternalServicenames();
		}
		return internalVsExternalServiceNames.getOrDefault(internalServicename, internalServicename);
	}



	/**
	 * Request ids are decimal strings of the next unique long id.
	 */
	public static String createRequestID() {
		long uniqueId = UniqueIDGenerator.getNextLongID();
		String reqId = String.valueOf(uniqueId);
		return reqId;
	}

	/**
	 * Creates a request and returns its id. Order matters: addCloseAccountInfo creates the cached
	 * info that addSteps later updates, addAllDetailsAssociated fills the steps list that addSteps
	 * stores, and the id is saved on the user only after all of that. A missing user raises U101;
	 * an org member who is not an admin raises ACL01.
	 */
	public static String initiateRequest(String zuid, boolean includeCloseAccountWithOrg) throws Exception{
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		else if (user.isOrgUser() && !user.isOrgAdmin()) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		String reqId = createRequestID();
		CloseAccountUtil.AccountCloseType closeType= addCloseAccountInfo(user, reqId, includeCloseAccountWithOrg);
		List<String> steps = new ArrayList<String>();
		CloseAccountInternalUtil.addAllDetailsAssociated(reqId, user, closeType, steps);
		CloseAccountInternalUtil.addSteps(reqId, steps);
		addRequestId(user,reqId);
		return reqId;
	}

	/**
	 * Add requestId to User Properties
	 */
	private static void addRequestId(User user, String reqId) throws IAMException {
		// The property is addressed by the user's zaid, zuid and REQ_ID_CONFIG_NAME, the same URI
		// that deleteRequest removes.
		Properties prop = Properties.newBuilder().setPropName(REQ_ID_CONFIG_NAME).setPropValue(reqId).build();
		PropertiesURI propUri = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), REQ_ID_CONFIG_NAME);

		RestProtoUtil.POSTonPUT(propUri, prop);
	}

	/**
	 * Remove requestID from UserProperties
	 */
	public static boolean deleteRequest(User user) throws IAMException {
		// A null user returns false without touching storage; otherwise the property is deleted
		// and true is returned once DELETE returns.
		if(user == null)
		{
			return false;
		}
		PropertiesURI propURI = Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), REQ_ID_CONFIG_NAME);
		RestProtoUtil.DELETE(propURI);

		return true;
	}

	/**
	 * Get RequestId for the User based on User Properties
	 */
	public static String getRequestId(String zuid) throws IAMException {
		// Returns the stored id only while its cached request exists and validateForResume accepts
		// this user. A missing cache entry or a failed validation deletes the property and returns
		// null, so the next request starts clean.
		User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		if(user == null){
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		String requestId = getRequestIdOfUser(user);
		if(IAMUtil.isValid(requestId)) {
			try {
				CloseAccountInfo caInfo = new CloseAccountInfo(requestId);
				// Check whether the request can still be resumed by this user
				if(caInfo.validateForResume(user)){
					return requestId;
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache",new Object[] {requestId});
			}
			LOGGER.log(Level.INFO, "RequestId {0} for the zuid {1} is invalidated",new Object[] {requestId, zuid});
			deleteRequest(user);
		}
		return null;
	}

	/**
	 * Get requestId from user properties table
	 */
	public static String getRequestIdOfUser(User user){
		// Scans all of the user's properties for REQ_ID_CONFIG_NAME; a fetch failure is logged and
		// treated as no request.
		try {
			if(user != null){
				List<Properties> props = com.adventnet.iam.internal.Util.USERAPI.getUserProperties(user.getZUID());
				if(props != null){
					for(Properties prop : props){
						if(REQ_ID_CONFIG_NAME.equals(prop.getPropName())){
							return prop.getPropValue();
						}
					}
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception while fetching request-id from DB",e);
		}
		return null;
	}

	/**
	 * Store the close account request info in cache and return the close type
	 */
	public static AccountCloseType addCloseAccountInfo(User user, String requestId, boolean includeCloseAccount) throws Exception {
		// Users outside an org are PERSONAL_USER. Org admins get a single-user or multi-user org
		// type depending on whether the org has more than one user, and the WITH_ADMIN variant
		// when includeCloseAccount is set. For example, an admin of a three-user org with the flag
		// set gets MULTI_USER_ORG_WITH_ADMIN.
		String zuid = user.getZuid();
		String zoid = user.getZoid();
		JSONObject info = new JSONObject();
		AccountCloseType closeType = AccountCloseType.PERSONAL_USER;
		if(user.isOrgAdmin()) {
			long usersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(zoid);
			if (usersCount > 1) {
				closeType = includeCloseAccount ? AccountCloseType.MULTI_USER_ORG_WITH_ADMIN : AccountCloseType.MULTI_USER_ORG;
			} else {
				closeType = includeCloseAccount ? AccountCloseType.SINGLE_USER_ORG_WITH_ADMIN : AccountCloseType.SINGLE_USER_ORG;
			}
		}
		else if (user.isOrgUser())
		{
			throw new IAMException(IAMErrorCode.ACL01);
		}

		info.put("zuid", user.getZuid());
		info.put("zoid", zoid);
		info.put("close_type", closeType.getCloseType());
		info.put("created_by", user.getZuid());
		info.put("created_time", System.currentTimeMillis());

		if(closeType.equals(AccountCloseType.MULTI_USER_ORG_WITH_ADMIN) || closeType.equals(AccountCloseType.MULTI_USER_ORG)) {
			List<String> usersCanBeDeleted = getDomainVerifiedUsers(zoid);
			if(!com.adventnet.iam.internal.Util.isValid(usersCanBeDeleted)) {
				usersCanBeDeleted = new ArrayList<String>();
			}
			if(closeType == AccountCloseType.MULTI_USER_ORG_WITH_ADMIN && !usersCanBeDeleted.contains(zuid)) {
				usersCanBeDeleted.add(zuid);
			}
			// Stored as a comma list without brackets: zuids [11, 22] become "11, 22". With the
			// admin variant, the admin's own zuid is added when not already there.
			info.put("users_can_be_deleted",usersCanBeDeleted.toString().replace("[", "").replace("]", ""));
		}
		// The info lives two days in the optional pool; later reads that miss it raise CA100.
		MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountRequestInfo(requestId), info.toString(), TimeUnit.DAYS.toMillis(2));

		return closeType;
	}

	/**
	 * Get Close Request Info from cache
	 */
	public static JSONObject getCloseAccountRequestInfo(String requestId) throws IAMException {
		// Never returns null: a missing or unparseable entry is logged and raised as CA100, so the
		// null checks in callers never take their else path.
		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

		if(com.adventnet.iam.internal.Util.isValid(json)) {
			try {
				JSONObject closeAccInfo = new JSONObject(json);
				return closeAccInfo;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception getting info of close account requestId {0}",new Object[] {requestId});
			}
		}
		else {
			LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache",new Object[] {requestId});
		}

		throw new IAMException(IAMException.IAMErrorCode.CA100);
	}

	/**
	 * Get current step of close account from cache
	 */
	public static String getCurrentStep(String requestId) throws IAMException {
		JSONObject closeAccInfo = getCloseAccountRequestInfo(requestId);

		if(closeAccInfo!=null) {
			// getString throws JSONException while current_step is unset, which is the case until
			// addSteps has run.
			return closeAccInfo.getString("current_step");
		}
		return null;
	}

	/**
	 * Get Account Close type from cache
	 */
	public static AccountCloseType getAccountCloseType(String requestId) throws IAMException {
		JSONObject closeAccInfo = getCloseAccountRequestInfo(requestId);

		if(closeAccInfo!=null) {
			// close_type holds the int from getCloseType(); an int with no matching type raises
			// CA102.
			int clTypeInt = closeAccInfo.getInt("close_type");
			AccountCloseType cltype = AccountCloseType.getAccountCloseType(clTypeInt);
			if(cltype != null) {
				return cltype;
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.CA102);
	}

	/**
	 * Get zuid to be closed from cache
	 */
	public static String getZuidToClose(String requestId) throws IAMException {
		JSONObject closeAccInfo = getCloseAccountRequestInfo(requestId);

		if(closeAccInfo!=null) {
			return closeAccInfo.getString("zuid");
		}
		return null;
	}

	/**
	 * Add users selected to delete
	 */
	public static void addUsersSelectedToDelete(String requestId, List<String> usersSelected) throws Exception {
		// Does nothing for a null or empty list. The selection is stored like
		// users_can_be_deleted, as a bracketless comma list, and writing it resets the info's
		// two-day expiry.
		if(IAMUtil.isValid(usersSelected) && !usersSelected.isEmpty()) {
			MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
			String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

			if(!com.adventnet.iam.internal.Util.isValid(json)) {
				throw new IAMException(IAMException.IAMErrorCode.CA100);
			}
			JSONObject closeAccInfo = new JSONObject(json);
			closeAccInfo.put("users_to_delete",usersSelected.toString().replace("[", "").replace("]", ""));
			closeAccInfo.put("modified_time", String.valueOf(System.currentTimeMillis()));
			MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL,  MemCacheConstants.getCloseAccountRequestInfo(requestId), closeAccInfo.toString(), TimeUnit.DAYS.toMillis(2));
		}
	}

	/**
	 * Add all details associated to a user during close account.
	 */
	public static JSONObject addAllDetailsAssociated(String requestId, User user, AccountCloseType closeType, List<String> steps) throws Exception {
		// PERSONAL_USER requests collect the user's own service orgs; every org close type
		// collects the org's accounts. Both append the applicable step names to steps.
		if(closeType.equals(AccountCloseType.PERSONAL_USER)){
			return addUserDetails(user, requestId, closeType, steps);
		} else {
			return addOrgDetails(requestId, user, closeType, steps);
		}
	}

	/**
	 * Builds UI JSON from cached services shaped as service name to zid to details. With
	 * includeChildServices, portals whose parent zid is known are nested under bundle, parent
	 * service, parent zid, child_services. Other portals stay at the top level if paid, listed in
	 * zidListToInclude, or when includeOnlyGivenServices is false. Paid portals get
	 * subscribed=true, and unpaid internal ones are hidden. If anything inside throws, the merged
	 * but unfiltered object is returned instead.
	 */
	public static JSONObject servicesforUI(JSONObject services,Set<String> zidListToInclude, PaidServiceInfo paidServicesObj, boolean includeOnlyGivenServices,boolean includeChildServices) throws IAMException {
		JSONObject serviceObj = new JSONObject();
		JSONObject serviceUIObj = new JSONObject();
		// Merge service orgs, app accounts and org services into one object
		addAllElements(serviceObj, services.optJSONObject("serviceorgs"));
		// Later groups overwrite earlier ones that use the same service name, so a name present in
		// two groups keeps only the last group's zids.
		addAllElements(serviceObj, services.optJSONObject("appaccounts"));
		addAllElements(serviceObj, services.optJSONObject("orgServices"));

		try {
			// If one zid appears under two services, the last service visited wins the mapping.
			Map<String, String> zidVsSerName = getZidVsServiceName(serviceObj);
			JSONObject bundleObj = new JSONObject();

			for (String sName : serviceObj.keySet()) {
				JSONObject serPortals = serviceObj.getJSONObject(sName);
				for (String zid : serPortals.keySet()) {
					JSONObject serPortalDetails = serPortals.getJSONObject(zid);
					// parent_zaaid is removed from the details, so the input JSON is changed and
					// no output portal carries that key.
					String parentZid = (String) serPortalDetails.remove("parent_zaaid");
					boolean isInternal = serPortalDetails.optBoolean("is_internal");
					if (!isInternal && includeChildServices && com.adventnet.iam.internal.Util.isValid(parentZid) && zidVsSerName.containsKey(parentZid)) {
						String parentSName = zidVsSerName.get(parentZid);
						// Its a child service
						if (IAMUtil.isValid(parentSName)) {
							JSONObject pSNameObj = putIfAbsentAndGetJsonObj(bundleObj, parentSName);
							JSONObject pZidObj = null;
							if (pSNameObj.has(parentZid)) {
								pZidObj = pSNameObj.getJSONObject(parentZid);
							}
							else {
								// The parent node is the same object held in serviceObj, so
								// child_services added below also appear wherever that parent
								// portal is output.
								pZidObj = serviceObj.getJSONObject(parentSName).optJSONObject(parentZid);
								if(pZidObj == null){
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
						}
					}
					else {
						// Paid status is looked up under the payments-side service name from
						// PaidServiceInfo.getPaymentsName, not the UI service name.
						boolean isPaid = paidServicesObj != null && paidServicesObj.isPaidService(zid, PaidServiceInfo.getPaymentsName(sName));
						if (isPaid) {
							serPortalDetails.put("subscribed", true);
						} else if (isInternal) {
							// Invisible
							continue;
						}
						boolean includeZid = (zidListToInclude != null && zidListToInclude.contains(zid));

						if(!includeOnlyGivenServices || includeZid || isPaid) {
							JSONObject data = putIfAbsentAndGetJsonObj(serviceUIObj, sName);
							if (!data.has("display_name")) {
								data.put("display_name", getDisplayName(sName));
							}
							data.put(zid, serPortalDetails);
						}
					}
				}
			}
			// Make bundle info
			if (bundleObj.length() > 0) {
				// A bundle parent service appears only inside bundle; its top-level entry, if any,
				// is dropped.
				for (String sName : bundleObj.keySet()) {
					JSONObject sNameObj = bundleObj.getJSONObject(sName);
					sNameObj.put("display_name", getDisplayName(sName));
					serviceUIObj.remove(sName);
				}
				serviceUIObj.put("bundle", bundleObj);
			}
			return serviceUIObj;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception getting service json for UI {0} ",e);
		}
		return serviceObj;
	}

	/**
	 * Falls back to the raw service name when the service is unknown.
	 */
	private static String getDisplayName(String serviceName) {
		Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
		if(serv != null) 
		{
			return serv.getDisplayName();
		}
		else
		{
			return serviceName;
		}
	}

	/**
	 * Shallow copy: values are shared with srcObj, and keys already in destObj are overwritten.
	 */
	private static void addAllElements(JSONObject destObj, JSONObject srcObj) {
		if (srcObj != null) {
			for (String key : srcObj.keySet()) {
				destObj.put(key, srcObj.get(key));
			}
		}
	}
	
	private static Map<String, String> getZidVsServiceName(JSONObject jsonObj) {
		Map<String, String> zidVsSerName = new HashMap<String, String>();

		for (String serName : jsonObj.keySet()) {
			JSONObject zidObj = jsonObj.getJSONObject(serName);
			for (String zid : zidObj.keySet()) {
				zidVsSerName.put(zid, serName);
			}
		}
		return zidVsSerName;
	}

	/**
	 * Collects an org's accounts for an org close request. App accounts are collected for every
	 * close type; unless the type is SINGLE_USER_ORG, it also collects the service orgs of all org
	 * users and the org-level services. When anything is found, it dispatches the members check,
	 * caches paid subscriptions, flags domains and lists accounts to close, appending each step
	 * name as it applies.
	 */
	public static JSONObject addOrgDetails(String requestId, User user, AccountCloseType closeType, List<String> steps)
			throws Exception {
		JSONObject details = new JSONObject();
		JSONArray pServices = new JSONArray();


		// APPACCOUNTS
		JSONObject servicesJson = new JSONObject();
		JSONObject services = new JSONObject();
		List<AppAccount> appAccs = new ArrayList<AppAccount>();
		JSONObject appaccJSON = new JSONObject();

		// Null names fetch the org's app accounts of every app.
		AccountsProto.Account.AppAccount[] appAccServices = getAppAccounts(user.getZoid(), null);
		if(appAccServices != null ) {
			for (AccountsProto.Account.AppAccount appAccService : appAccServices) {
				List<AccountsProto.Account.AppAccount.AppAccountService> appAccSerives = appAccService.getAppAccountServiceList();
				if (appAccSerives != null && appAccSerives.size() > 0) {
					for (AccountsProto.Account.AppAccount.AppAccountService appAccSer : appAccSerives) {
						AppAccount appacc = ProtoToZliteUtil.toAppAccount(appAccService, appAccSer);
						String zaaid = appacc.getZaaid();
						String serviceName = getServiceName(appAccService);
						// App accounts whose app maps to no org type are skipped entirely,
						// including for payments.
						OrgType ot = OrgType.getAppAccountOrgType(appacc.getAppName());
						if(ot == null) continue;
						Long parentzaaidLong = appacc.getParentZaaid();
						String parentzaaid = String.valueOf(parentzaaidLong);
						addInputForPaymentsAPI(appacc, serviceName, user, pServices);
						JSONObject serviceInfo = new JSONObject();
						// more than one zaaid is possible for the same service
						JSONObject zaaids = null;
						if (appaccJSON.optJSONObject(serviceName) != null) {
							zaaids = appaccJSON.getJSONObject(serviceName);
						} else {
							zaaids = new JSONObject();
						}
						serviceInfo.put("org_name", appacc.getOrgName());
						UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(appacc.getCreator());
						if (ue != null) {
							serviceInfo.put("created_by", ue.getEmailId());
						}
						// -1 means no parent. A directory zaaid, when set, overrides the parent,
						// so the portal nests under its directory in servicesforUI.
						if (!parentzaaid.equals("-1")) {
							serviceInfo.put("parent_zaaid", parentzaaid);
						}
						if (appacc.getDirectoryZaaid() != -1) {
							serviceInfo.put("parent_zaaid", String.valueOf(appacc.getDirectoryZaaid()));
						}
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
		if(appaccJSON.length() > 0)
		{
			services.put("appaccounts", appaccJSON);
		}

		List<ServiceOrg> serviceOrgs = null; 
		List<String> orgAccs = null;

		// For SINGLE_USER_ORG, serviceOrgs and orgAccs stay null and are passed as null to
		// Services and the handler dispatch.
		if(closeType != AccountCloseType.SINGLE_USER_ORG)
		{
			// SERVICEORGS
			serviceOrgs = addServiceOrgsForOrgInJson(user.getZoid(), servicesJson, pServices);
			if(servicesJson.length() > 0)
			{
				services.put("serviceorgs", servicesJson);
			}

			orgAccs = addAndGetOrgServices(user, services, pServices);
		}

		// Written even when services is empty. Service details here live three days, while the
		// request info lives two.
		MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceDetails(requestId),
				services.toString(), TimeUnit.DAYS.toMillis(3));

		if(services.length() > 0) {
			// Cache all the accounts associated with this request
			Services closeServices = new Services(appAccs,  serviceOrgs, orgAccs, user.getZuid());
			List<String> servicesorgs = closeServices.getAccounts();
			// Every account found is cached as orgType_zid strings, whether or not it will be
			// closed; the members check dispatched next covers the same accounts.
			MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceOrgsInfo(requestId), (int)TimeUnit.DAYS.toMillis(3), servicesorgs);
			details.put("services", services);
			steps.add(Steps.SERVICES.toString());

			try {
				// Dispatch failures are only logged, so the request is still created; later pages
				// read whatever replies reach the cache.
				CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_members_check, user.getZuid(), closeType, requestId, serviceOrgs, appAccs, orgAccs, "");
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in invoking  PRE_CLOSE_MEMBERS_CHECK to services ",e);
			}

			// PAYMENTS DETAILS
			JSONArray updatedPServices = getPaidServices(pServices);

			// Only entries that payments reports as paid are kept; this filtered array is what the
			// subscriptions step later reads.
			if(updatedPServices != null && updatedPServices.length() > 0) {
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountSubscriptionDetails(requestId),
						updatedPServices.toString(), TimeUnit.DAYS.toMillis(3));
				details.put("subscriptions", updatedPServices);
				steps.add(Steps.SUBSCRIPTIONS.toString());
			}

			// DOMAINS
			List<OrgDomain> domains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(user.getZOID());
			if (domains != null && domains.size() > 0) {
				details.put("domains", true);
				steps.add(Steps.DOMAINS.toString());
			}

			// ACCOUNTS to be CLOSED
			List<ServiceOrg> tocloseSOrgs = addAccountsToBeClosed(serviceOrgs, user.getZoid());
			// Service orgs without members outside this org qualify. The step also applies
			// whenever any app account or org service exists, even if no service org qualifies.
			if((tocloseSOrgs != null && tocloseSOrgs.size() > 0) || appaccJSON.length() > 0 || (orgAccs != null && !orgAccs.isEmpty())) {
				steps.add(Steps.ACCOUNTS_TO_BE_CLOSED.toString());
				
				Services servces = new Services(appAccs, tocloseSOrgs, orgAccs, user.getZuid());
				List<String> accounts = servces.getAccounts();
				// details keeps the list in its string form, for example "[5_100, 7_200]".
				details.put("accountsToClose", String.valueOf(accounts));
				MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId), (int)TimeUnit.DAYS.toMillis(2), accounts);
				try {
					CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_account_check, user.getZuid(), closeType, requestId, tocloseSOrgs, appAccs, orgAccs, "");
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception in invoking  PRE_CLOSE_ACCOUNT_CHECK to services ",e);
				}
			}
		}

		return details;
	}

	/**
	 * Every app account is added to the payments request by service name and zaaid. MAIL accounts
	 * also get an input keyed by the user's zuid, with a store id read from configuration.
	 */
	private static void addInputForPaymentsAPI(AppAccount appacc, String serviceName, User user,JSONArray pServices) {
		OrgMergeUtil.updatePaymentRequestData(pServices, serviceName, appacc.getZaaid());
		// Input for Mail domain calculation is zuid
		if (OrgType.MAIL.getServiceName().equals(appacc.getAppName())) {
			long storeId = com.adventnet.iam.internal.Util.getLong(AccountsConfiguration.getConfiguration("store.serviceid.MailDomains", "4901"));
			OrgMergeUtil.addPaymentInputJsonToRequestData(pServices, appacc.getAppName(), "zuid", user.getZuid(), storeId);
		}
		
	}

	/**
	 * Same orgType_zid encoding as Services.getAccounts, without building a Services object; null
	 * lists are skipped.
	 */
	public static List<String> getCloseAccounts(List<AppAccount> appAccs, List<ServiceOrg> sOrgs, List<String> orgServices, String zid){
		List<String> accounts = new ArrayList<String>();
		if(appAccs != null) {
			appAccs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZaaid()));
		}

		if(sOrgs != null) {
			sOrgs.stream().forEach(a -> accounts.add(a.getOrgType() + "_" + a.getZsoid()));
		}

		if(orgServices != null)
		{
			orgServices.stream().forEach(a -> accounts.add(a + "_" + zid));
		}
		return accounts;
	}

	/**
	 * Personal counterpart of addOrgDetails: collects the user's own service orgs and org-level
	 * services, with no app accounts and no domain step. Unlike in addOrgDetails, a dispatch
	 * failure here propagates to the caller. Service details here live two days.
	 */
	public static JSONObject addUserDetails(User user, String requestId, AccountCloseType closeType, List<String> steps)
			throws Exception {
		String zuid = user.getZuid();
		JSONArray pServices = new JSONArray();
		JSONObject details = new JSONObject();
		JSONObject services = new JSONObject();

		// SERVICEORGS
		JSONObject servicesJson = new JSONObject();
		List<ServiceOrg> serviceOrgs = ServiceOrgUtil.getUserServiceOrgs(IAMUtil.getLong(zuid));
		// Duplicates by zsoid and org type are removed from serviceOrgs in place before being
		// written.
		addServiceOrgsInJson(serviceOrgs, servicesJson, pServices);
		if(servicesJson.length() > 0) {
			services.put("serviceorgs", servicesJson);
		}

		List<String> orgAccs = addAndGetOrgServices(user, services, pServices);

		MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceDetails(requestId),
				services.toString(), TimeUnit.DAYS.toMillis(2));

		if(services.length()>0) {
			details.put("services", services);
			steps.add(Steps.SERVICES.toString());
			// Cache all the accounts associated with this request
			Services closeServices = new Services(null, serviceOrgs, orgAccs, zuid);
			List<String> servicesorgs = closeServices.getAccounts();
			MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountServiceOrgsInfo(requestId), (int)TimeUnit.DAYS.toMillis(3), servicesorgs);
			CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_members_check,
					zuid, closeType, requestId, serviceOrgs, null, orgAccs, "");

			// PAYMENTS DETAILS
			JSONArray servicenameVsZsoids = getPaidServices(pServices);

			if (servicenameVsZsoids != null && servicenameVsZsoids.length() > 0) {
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountSubscriptionDetails(requestId),
						servicenameVsZsoids.toString(), TimeUnit.DAYS.toMillis(2));
				details.put("subscriptions", servicenameVsZsoids);
				steps.add(Steps.SUBSCRIPTIONS.toString());
			}

			// ACCOUNTS to be CLOSED
			if((serviceOrgs != null && serviceOrgs.size() > 0) || (orgAccs != null && !orgAccs.isEmpty()))
			{
				// "-1" makes hasOtherUsers compare the member count directly, so a service org
				// qualifies only when it has at most one member.
				List<ServiceOrg> tocloseSOrgs = addAccountsToBeClosed(serviceOrgs, "-1");
				if(tocloseSOrgs != null && tocloseSOrgs.size() > 0) {
					steps.add(Steps.ACCOUNTS_TO_BE_CLOSED.toString());

					// Org services are listed for closing only when at least one service org
					// qualifies.
					Services servces = new Services(null, tocloseSOrgs, orgAccs, zuid);
					List<String> accounts = servces.getAccounts();
					details.put("accountsToClose", String.valueOf(accounts));
					MemCacheInternalUtil.addToList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId), (int)TimeUnit.DAYS.toMillis(2), accounts);
				}
			}
		}
		return details;
	}

	/**
	 * Org services are keyed by the zoid for org users and by the zuid otherwise, each with its
	 * service name as org_name. A MAIL payments row keyed by zuid is added for any org user, or
	 * whenever MAIL is among the used services.
	 */
	private static List<String> addAndGetOrgServices(User user, JSONObject services, JSONArray pServices) throws ResourceException {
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
		return new ArrayList<>(orgServices);
	}

	/**
	 * Keeps the service orgs whose members all belong to zoid, or, with "-1", those that have at
	 * most one member. A null input gives an empty list.
	 */
	public static List<ServiceOrg> addAccountsToBeClosed(List<ServiceOrg> serviceOrgs, String zoid) throws Exception {
		List<ServiceOrg> accountsToClose = new ArrayList<>();
		if (serviceOrgs != null) {
			for (ServiceOrg sOrg : serviceOrgs) {
				if (!hasOtherUsers(sOrg, zoid)) {
					accountsToClose.add(sOrg);
				}
			}
		}
		return accountsToClose;
	}

	/**
	 * Returns null instead of throwing when the details are missing or cannot be parsed.
	 */
	public static JSONObject getServicesInCache(String requestId) throws Exception {

		MemCacheKey caKey = MemCacheConstants.getCloseAccountServiceDetails(requestId);
		String caJson = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

		if (com.adventnet.iam.internal.Util.isValid(caJson)) {
			try {
				JSONObject servicesJSON = new JSONObject(caJson);
				return servicesJSON;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "close account requestId {0}  get services json failed", new Object[] { requestId });
			}
		} else {
			// request is not found in cache
			LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache", new Object[] { requestId });
		}
		return null;
	}

	/**
	 * Get Services associated with the user as JSONObject
	 */
	public static JSONObject getServicesAssociated(String requestId) throws Exception {
		// The services page lists every portal, with child services nested, and always allows the
		// next step.
		JSONObject closeAccServices = getServicesInCache(requestId);
		PaidServiceInfo paidServicesObj = getSubscribedServicesSet(requestId);
		JSONObject services = servicesforUI(closeAccServices, null, paidServicesObj, false, true);
		services.put("next_step", true);
		return services;
	}

	/**
	 * Returns null when no paid services were cached. Paid status is worked out again for the
	 * current request user, so this needs a current user to be set.
	 */
	public static PaidServiceInfo getSubscribedServicesSet(String requestId) throws Exception {
		MemCacheKey casKey = MemCacheConstants.getCloseAccountSubscriptionDetails(requestId);
		String casJson = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, casKey);
		if(!com.adventnet.iam.internal.Util.isValid(casJson)) 
		{
			return null;
		}
		JSONArray pServices = new JSONArray(casJson);
		PaidServiceInfo paidServicesObj = new PaidServiceInfo(pServices, IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
		return paidServicesObj;
	}

	/**
	 * Get subscribed services associated with the user as JSONObject
	 */
	public static JSONObject getSubscribedServices(String requestId) throws Exception {
		JSONObject servicesUIJSON = new  JSONObject();
		PaidServiceInfo paidServicesObj = getSubscribedServicesSet(requestId); 
		// When paid services exist, only those are listed and next_step is false, with the
		// payments service URL; otherwise the step can be passed at once.
		if(paidServicesObj != null && paidServicesObj.getPaidServices().size() > 0) {
			JSONObject servicesJSON = getServicesInCache(requestId);
			servicesUIJSON = servicesforUI(servicesJSON, null,paidServicesObj,true,false);
			Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService("ZohoPayments");
			if(serv != null) {
				servicesUIJSON.put("service_url", serv.getWebUrl());
			}
			servicesUIJSON.put("next_step", false);
		}
		else {
			servicesUIJSON.put("next_step", true);
		}
		return servicesUIJSON;
	}

	/**
	 * Reads a separate accounts-to-close details key and renders it with child services nested;
	 * returns null when the key is absent.
	 */
	public static JSONObject getAccountsToBeClosed2(String requestId) throws Exception {
		MemCacheKey caKey = MemCacheConstants.getAccountsToCloseDetails(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);
		if(com.adventnet.iam.internal.Util.isValid(json)) {
			JSONObject subscribedServices = new JSONObject(json);
			return servicesforUI(subscribedServices,null, null, false, true);
		}
		return null;
	}
	
	/**
	 * Variant that builds user-action and accounts-to-close data under keys ending in 1. It
	 * dispatches both checks again, drops accounts being closed from the critical list, merges the
	 * closing zuid's critical users with accounts needing action, and lists the remaining close
	 * accounts by zid. Each part logs its own failures and leaves that part out.
	 */
	public static JSONObject getAccountsToBeClosed1(String requestId) throws Exception
	{
		JSONObject json = new JSONObject();
		String zuid = getZuidToClose(requestId);
		AccountCloseType clType = getAccountCloseType(requestId);
		List<String> closeAccounts = null;
		// Replies modified before this time are treated as stale by the readers below.
		long requestedtime = System.currentTimeMillis();
		try {
			closeAccounts = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId));
			if(closeAccounts != null && closeAccounts.size() > 0) {
				Services closeServices = new Services(closeAccounts, zuid);
				CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_account_check, zuid, clType, requestId, closeServices.getServiceOrgs(), closeServices.getAppAccounts(), closeServices.getOrgAccounts(), "");
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId "+ requestId + "  get close accounts failed" ,e);
		}

		List<String> criticalUserAccounts = null;
		JSONObject userActions = new JSONObject();
		try {
			criticalUserAccounts = getCriticalUserAccounts(requestId);
			if (closeAccounts != null) {
				criticalUserAccounts.removeAll(closeAccounts);
			}
			if(criticalUserAccounts != null && criticalUserAccounts.size() > 0) {
				Services criticalUserServices = new Services(criticalUserAccounts, zuid);
				CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_members_check, zuid, clType, requestId, criticalUserServices.getServiceOrgs(), criticalUserServices.getAppAccounts(), criticalUserServices.getOrgAccounts(), "");
				JSONObject criticalUsers = getCriticalUsersMap(requestId, criticalUserAccounts, requestedtime);
				if (criticalUsers != null && criticalUsers.has(zuid))
				{
					userActions = criticalUsers.getJSONObject(zuid);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get critical user accounts failed", e);
		}

		List<String> useractionAccounts = null;
		try {
			useractionAccounts = getUserActionsRequiredAccounts(requestId);
			if (useractionAccounts != null && useractionAccounts.size() > 0) {
				try {
					addUserActionsNeededAccounts(requestId, closeAccounts, requestedtime, userActions);
					if (closeAccounts != null && userActions != null && userActions.keySet().size() > 0) {
						// Accounts needing user action are removed from the close list only when
						// some action was actually found.
						closeAccounts.removeAll(useractionAccounts);
					}

				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get json user actions failed", e);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get critical user accounts failed", e);
		}

		if (userActions != null && userActions.keySet().size() > 0) {
			json.put("USER_ACTIONS_NEEDED1", userActions);
		}
		else {
			json.put("next_step1", true);
		}

		try {
			Set<String> closeAccountZsoids = new HashSet<String>();
			if(closeAccounts!= null){
				for (String orgTypeZid : closeAccounts) {
					String[] splitStr = orgTypeZid.split("_");
					String orgType = splitStr[0];
					String zid = splitStr[1];
					// Its zsoid as its ServiceOrg object

					closeAccountZsoids.add(zid);
				}

				LOGGER.log(Level.WARNING, " requestId {0} accounts to be closed {1}",new Object[] {requestId, closeAccountZsoids});

				MemCacheKey caKey = MemCacheConstants.getCloseAccountServiceDetails(requestId);
				String caJson = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);
				if(!com.adventnet.iam.internal.Util.isValid(caJson)) {
					LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache",new Object[] {requestId});
					throw new IAMException(IAMException.IAMErrorCode.CA100);
				}

				JSONObject servicesJSON = new JSONObject(caJson);
				JSONObject closeAccServices = servicesforUI(servicesJSON, closeAccountZsoids, null, true, false);
				json.put("ACCOUNTS_TO_BE_CLOSED1", closeAccServices);
			}
		} catch ( Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get critical user accounts failed", e);
		}
		return json;
	}

	/**
	 * Dispatches the account check again, marks bundled app accounts that still hold data as user
	 * actions, and lists the other cached accounts to close. next_step stays false while any
	 * bundled account needs action.
	 */
	public static JSONObject getAccountsToBeClosed(String requestId) throws Exception
	{
		JSONObject json = new JSONObject();
		String zuid = getZuidToClose(requestId);
		User u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		AccountCloseType clType = getAccountCloseType(requestId);
		List<String> closeAccounts = null;
		try {
			closeAccounts = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId));
			if(closeAccounts != null && closeAccounts.size() > 0)
			{
				Services closeServices = new Services(closeAccounts, zuid);
				CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_account_check, zuid, clType, requestId, closeServices.getServiceOrgs(), closeServices.getAppAccounts(), closeServices.getOrgAccounts(), "");
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get close accounts failed", e);
		}

		JSONObject userActions = new JSONObject();
		List<String> bundledAccounts = new ArrayList<String>();
		try {
			// Users without an org, whose zoid is -1, have no bundled accounts.
			if(u!=null && u.getZOID() != -1) {
				userActions = getBundledAccountsJSON(zuid, bundledAccounts);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get bundled accounts failed", e);
		}
		if (userActions != null && userActions.keySet().size() > 0) {
			json.put("USER_ACTIONS_NEEDED", userActions);
			json.put("next_step", false);
		}
		else {
			json.put("next_step", true);
		}
		
		try {
			// Rebuilding through Services drops accounts that are now closed or missing, and keys
			// org services to the zoid or zuid their UI entries were saved under in
			// addAndGetOrgServices.
			Services closeServices = new Services(closeAccounts, u.isOrgUser() ? u.getZoid() : u.getZuid());
			closeAccounts = closeServices.getAccounts();
			Set<String> closeAccountZsoids = new HashSet<String>();
			if(closeAccounts!= null){
				for (String orgTypeZid : closeAccounts) {
					String[] splitStr = orgTypeZid.split("_");
					String zid = splitStr[1];
					// Its ZSOID or ZAAID as its ServiceOrg or AppAccount object
					if(bundledAccounts != null && bundledAccounts.contains(zid)) {
						// Bundled accounts are already shown under USER_ACTIONS_NEEDED, so they
						// are not listed again here.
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
		} catch ( Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get ACCOUNTS_TO_BE_CLOSED failed", e);
		}
		return json;
	}

	/**
	 * Get User actions needed for the zuid to be closed
	 */
	public static JSONObject getUserActionsNeeded1(String requestId) throws Exception {
		// Reads whatever members-check replies are cached, without dispatching again or waiting;
		// returns null when the closing zuid has no entry.
		JSONObject criticalUsers = getCriticalUsersMap(requestId);
		if (criticalUsers != null) {
			String zuid = getZuidToClose(requestId);
			if (criticalUsers.has(zuid)) {
				return criticalUsers.getJSONObject(zuid);
			}
		}
		return null;
	}

	/**
	 * Get User actions needed for the zuid to be closed
	 */
	public static JSONObject getUserActionsNeeded(String requestId) throws Exception {
		// Dispatches both checks again, then reads replies newer than requestedtime, waiting
		// briefly for stale ones. The result holds the closing zuid's critical-user entries plus
		// the accounts whose account check asks for user action, keyed by service and zid. A
		// failure in either read is logged and leaves that part empty.
		String zuid = getZuidToClose(requestId);
		AccountCloseType clType = getAccountCloseType(requestId);
		List<String> closeAccounts = null;
		try {
			closeAccounts = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getAccountsToCloseList(requestId));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get close accounts failed", e);
		}
		List<String> criticalUserAccounts = null;
		try {
			criticalUserAccounts = getCriticalUserAccounts(requestId);
			if (closeAccounts != null) {
				// Accounts in the close list are removed here, so they are reported only through
				// the account check further down.
				criticalUserAccounts.removeAll(closeAccounts);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get critical user accounts failed", e);
		}
		JSONObject userActions = new JSONObject();
		// Taken before dispatch, so that replies written by the new checks carry a later
		// modified_time.
		long requestedtime= System.currentTimeMillis();
		if(closeAccounts != null && closeAccounts.size() > 0) {
			Services closeServices = new Services(closeAccounts, zuid);
			CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_account_check, zuid, clType, requestId, closeServices.getServiceOrgs(), closeServices.getAppAccounts(), closeServices.getOrgAccounts(), "");
		}
		if(criticalUserAccounts != null && criticalUserAccounts.size() > 0) {
			Services criticalUserServices = new Services(criticalUserAccounts, zuid);
			CloseAccountHandlerDispatcher.enQ(CloseAccountUtil.HandlerType.pre_close_members_check, zuid, clType, requestId, criticalUserServices.getServiceOrgs(), criticalUserServices.getAppAccounts(), criticalUserServices.getOrgAccounts(), "");
		}
		try {
			JSONObject criticalUsers = getCriticalUsersMap(requestId, criticalUserAccounts, requestedtime);
			if (criticalUsers.has(zuid))
			{
				userActions = criticalUsers.getJSONObject(zuid);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get critical users map failed", e);
		}
		try {
			addUserActionsNeededAccounts(requestId, closeAccounts, requestedtime, userActions);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "close account requestId " +requestId + "  get user actions failed", e);
		}
		return userActions;
	}

	/**
	 * Get Domains associated with the org as JSONObject
	 */
	public static JSONObject getDomainDetails(long zoid) throws Exception {
		// Each domain becomes a key with isVerified. Verified domains that pass the mail hosting
		// check also get isHosted and the mail domains page URL. next_step is false while any
		// verified domain is hosted.
		boolean isHosted = false;
		JSONObject domainDetails = new JSONObject();
		List<OrgDomain> allDomains = Util.getAllDomains(zoid);
		List<OrgDomain> verifiedDomains = Util.getVerifiedDomains(allDomains);
		// To get Mail Service Url
		Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(OrgType.MAIL.getServiceName());
		// The mail service is looked up even when the org has no domains.
		String mail_url = serv.getWebUrl()+"/cpanel/home.do#domains";
		if(verifiedDomains != null && !verifiedDomains.isEmpty()){
			for(OrgDomain verify: verifiedDomains){
				String domainName = verify.getDomainName();
				JSONObject domain = new JSONObject();
				domain.put("isVerified", true);
				if(com.adventnet.iam.internal.Util.isDomainHostedWithZoho(domainName))
				{
					isHosted = true;
					domain.put("isHosted", true);
					domain.put("service_url", mail_url);
				}
				domainDetails.put(verify.getDomainName(), domain);
			}

		}
		List<OrgDomain> unVerifiedDomains = Util.getUnVerfiedDomains(allDomains, verifiedDomains);
		if(unVerifiedDomains != null && !unVerifiedDomains.isEmpty())
		{
			for(OrgDomain unVerified: unVerifiedDomains){
				domainDetails.put(unVerified.getDomainName(), new JSONObject().put("isVerified", false));
			}
		}
		domainDetails.put("next_step", !isHosted);
		return domainDetails;
	}

	/**
	 * Appends CONFIRM_CLOSE_ACCOUNT as the last step and stores the list. current_step starts at
	 * SERVICES when other steps exist, otherwise at the confirm step; for example [SERVICES,
	 * DOMAINS, CONFIRM_CLOSE_ACCOUNT] starts at SERVICES. Every other step is added only after
	 * SERVICES, so a longer list always contains it. Nothing is stored if the request info has
	 * expired.
	 */
	public static void addSteps(String requestId, List<String> steps) throws Exception
	{
		if(steps != null)
		{
			steps.add( Steps.CONFIRM_CLOSE_ACCOUNT.toString());
			MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
			String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

			if(com.adventnet.iam.internal.Util.isValid(json)) {
				JSONObject closeAccInfo = new JSONObject(json);
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < steps.size(); i++) {
		        	jsonArray.put(steps.get(i));
		        }
				closeAccInfo.put("steps", jsonArray);
				if(steps.size() > 1){
					closeAccInfo.put("current_step", Steps.SERVICES.toString());
				}else {
					closeAccInfo.put("current_step", Steps.CONFIRM_CLOSE_ACCOUNT.toString());
				}
				closeAccInfo.put("next_step", true);
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountRequestInfo(requestId), closeAccInfo.toString(), TimeUnit.DAYS.toMillis(2));
			}
		}
	}

	/**
	 * Returns null when the request info is missing; getJSONArray throws if steps was never
	 * stored.
	 */
	public static JSONArray getSteps(String requestId) throws Exception
	{
		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

		if(com.adventnet.iam.internal.Util.isValid(json)) {
			JSONObject closeAccInfo = new JSONObject(json);
			JSONArray steps = closeAccInfo.getJSONArray("steps");
			return steps;
		}
		return null;
	}
	
	/**
	 * Moves current_step and next_step, never more than one step past the current one; moving back
	 * is allowed. With [SERVICES, SUBSCRIPTIONS, DOMAINS, CONFIRM_CLOSE_ACCOUNT] and current
	 * SERVICES at index 0, DOMAINS at index 2 is ignored because 2 > 1, while SUBSCRIPTIONS is
	 * stored. A missing cache entry is silently ignored, and each update resets expiry to three
	 * days.
	 */
	public static void updateCurrentStep(String requestId, Steps step, boolean allowNextStep){
		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

		if(com.adventnet.iam.internal.Util.isValid(json)) {
			JSONObject closeAccInfo = new JSONObject(json);
			List<String> steps = getSteps(closeAccInfo);
			boolean updateClsAccReqInfo = false;
			int stepToBeUpdatedIdx = steps.indexOf(step.toString());
			int currStepIdx = steps.indexOf(closeAccInfo.getString("current_step"));
			// same step: update only if the next_step flag changes
			if(stepToBeUpdatedIdx == currStepIdx){
				updateClsAccReqInfo = allowNextStep != closeAccInfo.optBoolean("next_step");
				// other step: allow moving at most one step ahead
			}else {
				updateClsAccReqInfo = stepToBeUpdatedIdx <= currStepIdx + 1;
			}
			if(updateClsAccReqInfo){
				closeAccInfo.put("current_step", step);
				closeAccInfo.put("next_step", allowNextStep);
				closeAccInfo.put("modified_time", String.valueOf(System.currentTimeMillis()));
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getCloseAccountRequestInfo(requestId), closeAccInfo.toString(), TimeUnit.DAYS.toMillis(3));
			}
		}
	}

	/**
	 * Replaces any existing entry for the service, so each org service has exactly one zid.
	 */
	private static void addOrgServicesInJson(String servicename, String zid, JSONObject servicesJson) {
		JSONObject serviceInfo = new JSONObject();
		servicesJson.put(servicename, serviceInfo);
		JSONObject zidInfo = new JSONObject().put("org_name", servicename);
		serviceInfo.put(zid, zidInfo);
	}

	/**
	 * Removes duplicates from the caller's list in place: a later element with the same zsoid and
	 * org type as an earlier one is dropped.
	 */
	private static void addServiceOrgsInJson(List<ServiceOrg> sOrgs, JSONObject servicesJson, JSONArray pServices) throws IAMException {
		if (sOrgs != null && sOrgs.size() > 0) {
			HashSet<Object> seen=new HashSet<>();
			sOrgs.removeIf(a -> !seen.add(a.getZsoid()+a.getOrgType()));
			for (ServiceOrg sorg : sOrgs) {
				processServiceOrg(sorg, servicesJson, pServices);
			}
		}
	}

	/**
	 * Collects the org-based services the user has used. For an admin, it also scans other org
	 * users until every org-based service has been found. Orgs that already have MAIL app accounts
	 * drop MAIL from the set. The final MAIL check only logs users who have no provider mail
	 * address.
	 */
	public static Set<String> getOrgBasedServices(User user) throws ResourceException {
		Set<String> usedServices = new HashSet<String>();
		boolean lookupCompleted = addOrgServiceUnderZuid(user.getZuid(), usedServices);
		if (user.isOrgAdmin()) {
			// if lookup not completed for current admin, need to check all other users
			if (!lookupCompleted) {
				Iterator<UserLite> ulItr = com.adventnet.iam.internal.Util.ORGAPI.getOrgUserLitesIterator(user.getZOID());
				if (ulItr != null) {
					// The loop body is empty: the condition does the work and stops as soon as one
					// user's services complete the set.
					while (ulItr.hasNext() && !addOrgServiceUnderZuid(ulItr.next().getZuid()+"", usedServices)) {
					}
				}
			}
			// If the org already has Mail app accounts, drop Mail from the org services
			if(usedServices.contains(AccountsConstants.OrgType.MAIL.getServiceName())) {
				List<AppAccount> virtualOfficeAA = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccountsForZAID(AccountsConstants.OrgType.MAIL.getType(), user.getZOID());
				if(com.adventnet.iam.internal.Util.isValidCollection(virtualOfficeAA)) {
					usedServices.remove(AccountsConstants.OrgType.MAIL.getServiceName());
				}
			}
		}
		if (usedServices.contains(OrgType.MAIL.getServiceName())) {
			List<UserEmail> emails = user.getEmails();
			if (emails == null || emails.stream().noneMatch(UserEmail::isZohoEmail)) {
				LOGGER.log(Level.INFO,"@@@Debug CA : User Zuid:{0}, Zaid:{1} has accessed Mail but no Zoho Mail Id.", new Object[] { user.getZuid(),
						user.getZaid() });
			}
		}

		return usedServices;
	}

	/**
	 * Returns true once the set holds as many services as exist, which lets callers stop scanning
	 * users early.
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
	 * Queries the user-app rows for this zuid, limited to the org-based app ids, and maps each app
	 * id back to its service name. Returns null when the query returns null.
	 */
	private static List<String> getUsedOrgBasedServices(String zuid) throws ResourceException {

		Map<String, String> orgServices = com.adventnet.iam.internal.Util.getOrgBasedServices();
		SystemResource.UserAppURI userAppURI=SystemResource.getUserAppURI().getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID,zuid).and(new Criteria(SystemResource.RESOURCE.USERAPP.APP_ID, Criteria.Comparator.IN, orgServices.keySet()))).build();
		SystemResourceProto.UserApp [] userApp = RestProtoUtil.GETS(userAppURI);
		
		if(userApp==null){
			return null;
		}
		List<String> usedServices= new ArrayList<String>();
		for(SystemResourceProto.UserApp app:userApp){
			usedServices.add(orgServices.get(app.getAppId()));
		}
		
		return usedServices;
	}

	/**
	 * Pages through org users by the users threshold; for example, 120 users with a threshold of
	 * 50 reads pages starting at 0, 50 and 100. Each page's service orgs are collected as
	 * zsoid-orgType strings in one set, which removes duplicates across users, then loaded and
	 * written to servicesJson and the payments request.
	 */
	private static List<ServiceOrg> addServiceOrgsForOrgInJson(String zoid, JSONObject servicesJson, JSONArray pServices) throws IAMException {
		int limit = com.adventnet.iam.internal.Util.getUsersThreshold();
		long orgUsersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(zoid);
		Set<String> zsoidsWithType = new HashSet<>();
		for (int start = 0; start < orgUsersCount; start += limit) {
			Collection<UserLite> orgUsers = com.adventnet.iam.internal.Util.ORGAPI.getOrgUserLites(IAMUtil.getLong(zoid), start, limit);
			if (com.adventnet.iam.internal.Util.isValidCollection(orgUsers)) {
				Long[] orgZuids = orgUsers.stream().map(UserLite::getZuid).toArray(Long[]::new);
				ServiceOrgUtil.getUserServiceOrgsFromDB(orgZuids, -1, zsoidsWithType);
			}
		}
		List<ServiceOrg> serviceOrgList = new ArrayList<>(zsoidsWithType.size());
		for (String zsoidType : zsoidsWithType) {
			// Splits at the first hyphen, so "123-7" gives zsoid "123" and org type 7. Service
			// orgs that no longer load are skipped.
			int hyphenIndex = zsoidType.indexOf('-');
			String zsoid = zsoidType.substring(0, hyphenIndex);
			String orgType = zsoidType.substring(hyphenIndex + 1);
			int orgTypeAsInt = Integer.parseInt(orgType);
			ServiceOrg sorg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(orgTypeAsInt, Long.parseLong(zsoid));
			if (sorg == null) {
				continue;
			}
			serviceOrgList.add(sorg);
			processServiceOrg(sorg, servicesJson, pServices);
		}
		return serviceOrgList;
	}
	
	/**
	 * Adds the service org under its service name and zsoid, with name, creator email, parent and
	 * internal flag, and registers it with the payments request. The parent rules are the same as
	 * for app-account entries in addOrgDetails.
	 */
	private static void processServiceOrg(ServiceOrg sorg, JSONObject servicesJson, JSONArray pServices) throws IAMException {
		String serviceName = getServiceName(sorg);
		OrgMergeUtil.updatePaymentRequestData(pServices, serviceName, sorg.getZsoid());
		JSONObject zsoids = null;
		if (servicesJson.optJSONObject(serviceName) != null) {
			zsoids = servicesJson.getJSONObject(serviceName);
		} else {
			zsoids = new JSONObject();
		}
		JSONObject serviceInfo = new JSONObject();
		serviceInfo.put("org_name", sorg.getOrgName());
		UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(sorg.getCreator());
		if (ue != null) {
			serviceInfo.put("created_by", ue.getEmailId());
		}
		String parentzaaid = String.valueOf(sorg.getParentZaaid());
		if (!parentzaaid.equals("-1")) {
			serviceInfo.put("parent_zaaid", parentzaaid);
		}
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
	 * Reads services_info, then zaaid, then paid_status from the request info. A missing key or an
	 * invalid argument gives NOT AVAILABLE; a missing request raises CA100.
	 */
	public static String isPaidAccount(String requestId, String zaaid) throws IAMException  {
		if (com.adventnet.iam.internal.Util.isValid(requestId) && com.adventnet.iam.internal.Util.isValid(zaaid)) {
			MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
			String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

			if(!com.adventnet.iam.internal.Util.isValid(json)) {
				throw new IAMException(IAMException.IAMErrorCode.CA100);
			}

			try {
				JSONObject closeAccInfo = new JSONObject(json);
				JSONObject services = closeAccInfo.getJSONObject("services_info");
				JSONObject serviceInfo = services.getJSONObject(zaaid);
				Boolean isPaid = serviceInfo.getBoolean("paid_status");
				return isPaid ? "PAID" : "FREE";
			}
			catch(JSONException e) {
				return "NOT AVAILABLE";
			}
		}
		return "NOT AVAILABLE";
	}


	/**
	 * Merges each user's service orgs, keeping the first one seen for each zsoid, and returns null
	 * instead of an empty list.
	 */
	public static List<ServiceOrg> getServiceOrgs(Long[] zuids) throws IAMException
	{
		if(zuids != null)
		{
			List<ServiceOrg> sOrgs = new ArrayList<ServiceOrg>();
			for(Long zuid : zuids)
			{
				List<ServiceOrg> sO = ServiceOrgUtil.getUserServiceOrgs(zuid);
				if(sO != null)
				{
					sOrgs.addAll(sO);
				}
			}
			HashSet<Object> seen = new HashSet<Object>();
			sOrgs.removeIf(a -> !seen.add(a.getZsoid()));
			return sOrgs.isEmpty() ? null : sOrgs;
		}

		return null;
	}

	/**
	 * Loads the users for the service-org members that the lookup returns for these zuids; returns
	 * null when the member lookup returns null.
	 */
	public static List<User> getUsersUnderZsoid(int orgType, String zsoid, Long[] zuids) throws IAMException
	{
		List<ServiceOrgMember> serviceOrgMem = com.adventnet.iam.internal.Util.serviceOrgAPI.getMembers(orgType, IAMUtil.getLong(zsoid), zuids);

		if(serviceOrgMem == null)
		{
			return null;
		}

		Long[] memZuids = serviceOrgMem.stream().map(AppServiceMember::getZUID).toArray(Long[]::new);

		return com.adventnet.iam.internal.Util.USERAPI.getUsers(memZuids);
	}

	public static List<User> getUsersUnderZaaid(int orgType, String zaaid, Long[] zuids) throws IAMException
	{
		List<AccountMember> accMem = com.adventnet.iam.internal.Util.appAccountVOAPI.getAccountMembers(orgType, IAMUtil.getLong(zaaid), zuids);

		if(accMem == null)
		{
			return null;
		}

		Long[] memZuids = accMem.stream().map(AppServiceMember::getZUID).toArray(Long[]::new);

		return com.adventnet.iam.internal.Util.USERAPI.getUsers(memZuids);
	}

	/**
	 * With zoid "-1", returns true when the service org has more than one member. Otherwise
	 * members are paged by the users threshold and checked against the org. A page where the org
	 * knows fewer of the zuids than the page holds means a member outside the org, and true is
	 * returned at once. A null service org gives false.
	 */
	public static boolean hasOtherUsers(ServiceOrg sOrg, String zoid) throws IAMException {
		if (sOrg != null) {
			long memCount = com.adventnet.iam.internal.Util.serviceOrgAPI.getMemberCount(sOrg.getOrgType(), sOrg.getZSOID());
			if (zoid.equals("-1")) {
				return memCount > 1;
			} else {
				int limit = com.adventnet.iam.internal.Util.getUsersThreshold();

				for (int start = 0; start < memCount; start += limit) {
					List<ServiceOrgMember> sOrgMem = com.adventnet.iam.internal.Util.serviceOrgAPI
							.getMembers(sOrg.getOrgType(), sOrg.getZSOID(), start, limit);
					if (sOrgMem != null) {
						Long[] memZuids = sOrgMem.stream().map(AppServiceMember::getZUID).toArray(Long[]::new);
						Collection<UserLite> usersInOrg = IAMProxy._getIAMInstance().getOrgAPI()
								._getOrgUserLites(IAMUtil.getLong(zoid), memZuids);
						if (usersInOrg != null && usersInOrg.size() < memZuids.length) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when at least one account-check reply exists and none is IN_PROGRESS;
	 * having no replies counts as not completed.
	 */
	public static boolean isPreCloseAccCheckCompleted(String zid) {
		Iterator<Entry<String, String>> serResponseItr = MemCacheUtil.getValuesFromMap(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getPreCloseAccountCheckResponseKey(String.valueOf(zid)));

		if (serResponseItr != null && serResponseItr.hasNext()) {
			while (serResponseItr.hasNext()) {
				Entry<String, String> serResponse = serResponseItr.next();
				JSONObject response = new JSONObject(serResponse.getValue());
				if (StatusCode.IN_PROGRESS.getCode().equals(response.optString("status_code"))) {
					return false;
				}
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * For org close types, deletes every org domain, then the org, and closes the user account
	 * only when the org was deleted and includeCloseAccount is set; otherwise it returns true.
	 * Personal requests only close the user account. The request id must still be cached.
	 */
	public static boolean closeOrgAndAccount(String requestId, boolean includeCloseAccount, String reason, String comments) throws IAMException {

		MemCacheKey caKey = MemCacheConstants.getCloseAccountRequestInfo(requestId);
		String json = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, caKey);

		if(!com.adventnet.iam.internal.Util.isValid(json)) {
			LOGGER.log(Level.WARNING, "close account requestId {0}  not found in cache",new Object[] {requestId});
			throw new IAMException(IAMException.IAMErrorCode.CA100);
		}
		JSONObject closeAccInfo = new JSONObject(json);
		String zuid = closeAccInfo.getString("zuid");
		String zoid = closeAccInfo.getString("zoid");
		long ZOID = IAMUtil.getLong(zoid);

		int clTypeInt = closeAccInfo.getInt("close_type");
		AccountCloseType cltype = AccountCloseType.getAccountCloseType(clTypeInt);
		if (cltype != AccountCloseType.PERSONAL_USER)
		{
			List<OrgDomain> domains = com.adventnet.iam.internal.Util.ORGAPI.getAllOrgDomain(ZOID);
			if(domains != null && !domains.isEmpty()) {
				for(OrgDomain domain : domains){
					String domainName = domain.getDomainName();
					com.adventnet.iam.internal.Util.ORGAPI.deleteOrgDomain(zoid, domainName);
				}
			}
			boolean closed = com.adventnet.iam.internal.Util.ORGAPI.deleteOrg(ZOID);
			if(closed && includeCloseAccount)
			{
				return com.adventnet.iam.internal.Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid), reason, comments);
			}
			else 
			{
				return true;
			}
		}
		else {
			return com.adventnet.iam.internal.Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid), reason, comments);
		}
	}

	/**
	 * Returns the zuids of org users that pass the domain-verified check. Returns null when zaid
	 * is invalid or the org has no verified domains. A failed check for one user is logged and
	 * that user is skipped.
	 */
	public static List<String> getDomainVerifiedUsers(String zaid) throws IAMException{
		if(IAMUtil.isValid(zaid))
		{
			long zoid = IAMUtil.getLong(zaid);
			Set<String> verifiedDomains = CloseAccountUtil.getVerifiedDomains(zoid);
			if(verifiedDomains !=null && !verifiedDomains.isEmpty()) 
			{
				List<String> domainVerfiedUsers = new ArrayList<String>();
				Iterator<User>  userItr = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersIterator(zoid);
				userItr.forEachRemaining(u -> {
					try {
						if(CloseAccountUtil.isDomainVerifiedUser(u, verifiedDomains)) {
							domainVerfiedUsers.add(u.getZuid());
						}
					} catch (IAMException e) {
						LOGGER.log(Level.WARNING, "Exception at getting domain verified users in org id:: "+zaid);
					}
				});
				return domainVerfiedUsers;
			}
		}
		return null;
	}

	/**
	 * Merges into an existing map entry by entry, leaving other zids and the existing expiry in
	 * place; otherwise creates the map with a two-day expiry. A repeated reply for the same zid
	 * overwrites the earlier one.
	 */
	public static void putResponseInCache(String requestId, HandlerType handler, HashMap<String, String> zidVsResponse) throws IAMException{
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		Map<String,String> mapFromCache = getResponseFromCache(handler, requestId);
		if(com.adventnet.iam.internal.Util.isValidMap(mapFromCache)){
			for(String zid : zidVsResponse.keySet()) {
				MemCacheInternalUtil.putStringInMap(MemCacheConstants.OPTIONAL_POOL, key, zid, zidVsResponse.get(zid));
			}
		}else{
			MemCacheInternalUtil.putHashMap(MemCacheConstants.OPTIONAL_POOL, key, zidVsResponse, (int) TimeUnit.DAYS.toMillis(2));
		}
		LOGGER.log(Level.INFO, "handler response map {0} for request id {2}  expiry sec {1} handler type {3} memcachekey {4}", new Object[] {zidVsResponse, (int) TimeUnit.DAYS.toMillis(2), requestId, handler, key});
	}

	public static Map<String,String> getResponseFromCache(HandlerType handler, String requestId) throws IAMException {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getMap(MemCacheConstants.OPTIONAL_POOL, key);
	}
	
	public static Iterator<Entry<String, String>> getMapIteratorFromCache(HandlerType handler, String requestId) throws IAMException {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getValuesFromMap(MemCacheConstants.OPTIONAL_POOL, key);
	}

	public static String getServiceResponseFromCache(HandlerType handler, String requestId, String mapkey) throws IAMException {
		MemCacheKey key = getMemCacheKeyForHandlerResponse(handler, requestId);
		return MemCacheUtil.getStringFromMap(MemCacheConstants.OPTIONAL_POOL, key, mapkey);
	}

	/**
	 * Each handler type has its own response map per request; an unlisted handler gives a null
	 * key.
	 */
	public static MemCacheKey getMemCacheKeyForHandlerResponse(HandlerType handler, String requestId) throws IAMException {
		MemCacheKey key = null;
		switch(handler) {
		case pre_close_members_check:
			key = MemCacheConstants.getPreCloseMembersCheckResponseKey(requestId);
			break;
		case pre_close_account_check:
			key = MemCacheConstants.getPreCloseAccountCheckResponseKey(requestId);
			break;
		case close_account:
			key = MemCacheConstants.getCloseAccountResponseKey(requestId);
			break;
		case close_members:
			key = MemCacheConstants.getCloseMembersResponseKey(requestId);
			break;
		case delete_account:
			key = MemCacheConstants.getDeleteAccountResponseKey(requestId);
			break;
		case delete_members:
			key = MemCacheConstants.getDeleteMembersResponseKey(requestId);
			break;
		default:
			break;
		}
		return key;
	}

	/**
	 * Checks each payments-request entry against payments for the current user and keeps the
	 * entries reported as paid. The zid is the entry's zsoid, or its zuid when zsoid is empty,
	 * which covers both kinds of row added earlier.
	 */
	public static JSONArray getPaidServices(JSONArray pServices) throws Exception {
		
		PaidServiceInfo paymentsObj = new PaidServiceInfo(pServices, IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
		LOGGER.log(Level.INFO,"@@@Paid Services Details : {0} ",paymentsObj.getPaidServices());
		JSONArray updatedPServices = new JSONArray();

		for (Object obj : pServices) {
			JSONObject serObj = (JSONObject) obj;
			String zid = serObj.optString("zsoid");
			if (!com.adventnet.iam.internal.Util.isValid(zid)) {
				zid = serObj.getString("zuid");
			}
			String servicename = serObj.getString("servicename");

			if(paymentsObj.isPaidService(zid, servicename)) 
			{
				updatedPServices.put(serObj);
			}
		}
		return updatedPServices;
	}

	/**
	 * Get Critical users as UI usable JSON
	 */
	public static JSONObject getCriticalUsersMap(String requestId) throws IAMException {
		// Makes a single pass over every cached members-check reply, with no staleness check.
		// Output goes zuid, then service name, then zid, holding a message, a service URL and, for
		// app accounts and service orgs, the org name and creator email. Replies for unknown
		// services, unparseable replies and unknown status codes are skipped.
		Map<String, String> preCloseCheckRes = getResponseFromCache(HandlerType.pre_close_members_check, requestId);
		JSONObject criticalUsersUIObj = new JSONObject();
		for (String orgTypeZid : preCloseCheckRes.keySet()) {
			String[] splitStr = orgTypeZid.split("_");
			String orgType = splitStr[0];
			String zid = splitStr[1];
			String serviceName = null;
			OrgType ot = null;

			if (orgType.matches("\\d+")) {
				ot = OrgType.valueOf(Integer.valueOf(orgType), true, true, true);
				serviceName = ot.getServiceName();
			} else {
				serviceName = orgType;
			}
			Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
			if (serv == null) {
				continue;
			}
			String criticalUser = preCloseCheckRes.get(orgTypeZid);
			if(com.adventnet.iam.internal.Util.isValid(criticalUser)){
				JSONObject criticalUsers = null;
				try {
					criticalUsers = new JSONObject(criticalUser);
				} catch (JSONException je) {
					continue;
				}
				if(criticalUsers != null){
					JSONObject criticalUserObj = criticalUsers.optJSONObject("critical_users");
					if (criticalUserObj != null) {
						for (String zuid : criticalUserObj.keySet()) {
							JSONObject zuidObj = putIfAbsentAndGetJsonObj(criticalUsersUIObj, zuid);
							JSONObject serviceObj = putIfAbsentAndGetJsonObj(zuidObj, serviceName);
							JSONObject zsoidObj = putIfAbsentAndGetJsonObj(serviceObj, zid);
							JSONObject criJSON = criticalUserObj.getJSONObject(zuid);
							String statusCode = criJSON.getString("status_code");
							StatusCode stcode =  StatusCode.getStatusCode(statusCode);
							if(stcode == null){
								stcode = StatusCode.valueOf(statusCode);
								LOGGER.log(Level.WARNING, "Critical Users Status Code {0} received in the response for requestId {1} is invalid:: ",new Object[] {statusCode,requestId});
								continue;
							}
							zsoidObj.put("message", stcode.getMessage());
							zsoidObj.put("service_url", serv.getWebUrl());
							if (ot != null && ot.isAppAccountType()) {
								AppAccount appacc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(ot.getType(),
										IAMUtil.getLong(zid));
								if (appacc != null) {
									zsoidObj.put("org_name", appacc.getOrgName());
									UserEmail ue = com.adventnet.iam.internal.Util.USERAPI
											.getPrimaryEmail(appacc.getCreator());
									if (ue != null) {
										zsoidObj.put("created_by", ue.getEmailId());
									}
								}
							} else if (ot != null && ot.isServiceOrg()) {
								ServiceOrg sOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(ot.getType(),
										IAMUtil.getLong(zid));
								if (sOrg != null) {
									zsoidObj.put("org_name", sOrg.getOrgName());
									UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(sOrg.getCreator());
									if (ue != null) {
										zsoidObj.put("created_by", ue.getEmailId());
									}
								}
							}
						}
					} 
				}
			}
		}
		return criticalUsersUIObj;
	}

	/**
	 * Get Critical users from service response as UI usable JSON
	 */
	public static JSONObject getCriticalUsersMap(String requestId, List<String> criticalUserAccounts, long requestedTime) throws IAMException {
		// Responses older than the requested time are retried a few times
		Map<String, String> preCloseCheckRes = getResponseFromCache(HandlerType.pre_close_members_check, requestId);
		// A null list means every account that has a cached reply.
		if (criticalUserAccounts == null) {
			criticalUserAccounts = new ArrayList<String>(preCloseCheckRes.keySet());
		}
		int retryCount = 0;
		boolean retry = true;
		JSONObject criticalUsersUIObj = new JSONObject();
		// Makes at most three passes. A reply older than requestedTime sleeps 300 ms and starts
		// the pass over; a pass with no stale reply ends the loop. After three stale hits the loop
		// stops and returns what has been gathered.
		while (retry && retryCount < 3) {
			retry = false;
			for (String orgTypeZid : criticalUserAccounts) {
				String[] splitStr = orgTypeZid.split("_");
				String orgType = splitStr[0];
				String zid = splitStr[1];
				String serviceName = null;
				OrgType ot = null;

				if (orgType.matches("\\d+")) {
					ot = OrgType.valueOf(Integer.valueOf(orgType), true, true, true);
					serviceName = ot.getServiceName();
				} else {
					serviceName = orgType;
				}

				Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
				if (serv == null) {
					continue;
				}
				String servResponse = preCloseCheckRes.get(orgTypeZid);

				if(com.adventnet.iam.internal.Util.isValid(servResponse)){
					JSONObject servRespJson = null;
					try {
						servRespJson = new JSONObject(servResponse);
						long modifiedTime = IAMUtil.getLong(servRespJson.optString("modified_time"));
						if (requestedTime != -1 && modifiedTime != -1 && modifiedTime < requestedTime) {
							Thread.sleep(300);
							retry = true;
							retryCount++;
							LOGGER.log(Level.WARNING, "Critical Users for zsoid {0} received in the requestId {1}  is not updated recently:: ",new Object[] {orgTypeZid,requestId});
							break;
						}
					} catch (Exception je) {
						continue;
					}
					// Only the five CRITICAL_USER codes produce entries with a message; other
					// codes are logged. The zuid, service and zid nodes are created before the
					// code is checked, so those entries remain as empty objects.
					if (servRespJson != null && servRespJson.has("status_code")) {
						servRespJson.getString("status_code");
						JSONObject criticalUserObj = servRespJson.optJSONObject("critical_users");
						if(criticalUserObj != null) {
							for (String zuid : criticalUserObj.keySet()) {
								JSONObject zuidObj = putIfAbsentAndGetJsonObj(criticalUsersUIObj, zuid);
								JSONObject serviceObj = putIfAbsentAndGetJsonObj(zuidObj, serviceName);
								JSONObject zsoidObj = putIfAbsentAndGetJsonObj(serviceObj, zid);
								JSONObject criJSON = criticalUserObj.getJSONObject(zuid);
								if(criJSON.has("status_code")) {
									String statusCode = criJSON.getString("status_code");
									StatusCode stcode =  StatusCode.getStatusCode(statusCode);
									if(stcode != null && (stcode == StatusCode.CRITICAL_USER_ADMIN ||stcode == StatusCode.CRITICAL_USER_WORKFLOW || stcode == StatusCode.CRITICAL_USER_INTEGRATION || stcode == StatusCode.CRITICAL_USER_CLOSE_FROM_SERVICE_PORTAL || stcode == StatusCode.CRITICAL_USER_OTHER_REASON)) {
										zsoidObj.put("message", stcode.getMessage());
										zsoidObj.put("service_url", serv.getWebUrl());
										if (ot != null && ot.isAppAccountType()) {
											AppAccount appacc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(ot.getType(), IAMUtil.getLong(zid));
											if (appacc != null) {
												zsoidObj.put("org_name", appacc.getOrgName());
												UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(appacc.getCreator());
												if (ue != null) {
													zsoidObj.put("created_by", ue.getEmailId());
												}
											}
										} else if (ot != null && ot.isServiceOrg()) {
											ServiceOrg sOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(ot.getType(), IAMUtil.getLong(zid));
											if (sOrg != null) {
												zsoidObj.put("org_name", sOrg.getOrgName());

												UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(sOrg.getCreator());
												if (ue != null) {
													zsoidObj.put("created_by", ue.getEmailId());
												}
											}
										}
									}
									else {
										stcode = StatusCode.valueOf(statusCode);
										LOGGER.log(Level.WARNING, "Critical Users Status Code {0} received in the response for requestId {1} is invalid:: ",new Object[] {statusCode,requestId});
									}
								}
							}}
					}
				}
			}
		}
		return criticalUsersUIObj;
	}

	/**
	 * Add accounts that need user action before closing into the given JSON
	 */
	public static void addUserActionsNeededAccounts(String requestId, List<String> closeAccounts, long requestedTime, JSONObject closeAccountsJSON) throws IAMException {
		// Adds to closeAccountsJSON, by service name and zid, each account whose account-check
		// reply asks the user to act in the service: close in portal, close an integration, remove
		// mail hosting, or cancel a subscription. Stale replies are retried as in
		// getCriticalUsersMap.
		Map<String, String> preCloseCheckRes = getResponseFromCache(HandlerType.pre_close_account_check, requestId);
		// A null list means every account that has a cached reply.
		if (closeAccounts == null) {
			closeAccounts = new ArrayList<String>(preCloseCheckRes.keySet());
		}
		if (closeAccountsJSON == null) {
			closeAccountsJSON = new JSONObject();
		}
		int retryCount = 0;
		boolean retry = true;
		while (retry && retryCount < 3) {
			retry = false;
			for (String orgTypeZid : closeAccounts) {
				String[] splitStr = orgTypeZid.split("_");
				String orgType = splitStr[0];
				String zid = splitStr[1];
				String serviceName = null;
				OrgType ot = null;

				if (orgType.matches("\\d+")) {
					ot = OrgType.valueOf(Integer.valueOf(orgType), true, true, true);
					serviceName = ot.getServiceName();
				} else {
					serviceName = orgType;
				}

				Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
				if (serv == null) {
					continue;
				}

				String servResponse = preCloseCheckRes.get(orgTypeZid);
				if(com.adventnet.iam.internal.Util.isValid(servResponse)){
					JSONObject servRespJson = null;
					try {
						servRespJson = new JSONObject(servResponse);
						long modifiedTime = IAMUtil.getLong(servRespJson.optString("modified_time"));

						if (requestedTime != -1 && modifiedTime != -1 && modifiedTime < requestedTime) {
							Thread.sleep(300);
							retry = true;
							retryCount++;
							break;
						}
					} catch (Exception je) {
						continue;
					}
					if(servRespJson != null && servRespJson.has("status_code")) {
						String statusCode = servRespJson.getString("status_code");
						StatusCode st = StatusCode.getStatusCode(statusCode);
						if(st == null) {
							st = StatusCode.valueOf(statusCode);
							continue;
						}

						if (st == StatusCode.PRE_CHECK_CLOSE_IN_PORTAL ||
								st == StatusCode.PRE_CHECK_INTEGRATION_CLOSE_IN_PORTAL || 
								st == StatusCode.PRE_CHECK_REMOVE_MAIL_HOSTING || 
								st == StatusCode.PRE_CHECK_CANCEL_SUBSCRIPTION) {
							JSONObject serviceObj = putIfAbsentAndGetJsonObj(closeAccountsJSON, serviceName);
							JSONObject zsoidObj = putIfAbsentAndGetJsonObj(serviceObj, zid);
							zsoidObj.put("message", st.getMessage());
							zsoidObj.put("service_url", serv.getWebUrl());
							if (ot != null && ot.isAppAccountType()) {
								AppAccount appacc = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(ot.getType(), IAMUtil.getLong(zid));
								if (appacc != null) {
									zsoidObj.put("org_name", appacc.getOrgName());

									UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(appacc.getCreator());
									if (ue != null) {
										zsoidObj.put("created_by", ue.getEmailId());
									}
								}
							} else if (ot != null && ot.isServiceOrg()) {
								ServiceOrg sOrg = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrg(ot.getType(), IAMUtil.getLong(zid));
								if (sOrg != null) {
									zsoidObj.put("org_name", sOrg.getOrgName());

									UserEmail ue = com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(sOrg.getCreator());
									if (ue != null) {
										zsoidObj.put("created_by", ue.getEmailId());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Lists accounts whose members-check reply is still IN_PROGRESS or names any critical users;
	 * unparseable replies are skipped.
	 */
	public static List<String> getCriticalUserAccounts(String requestId) throws IAMException{
		List<String> criticalUsersAccounts = new ArrayList<String>();
		Map<String, String> preCloseCheckRes = getResponseFromCache(HandlerType.pre_close_members_check, requestId);

		for (String orgTypeZid : preCloseCheckRes.keySet()) {
			String servResponse = preCloseCheckRes.get(orgTypeZid);
			if(com.adventnet.iam.internal.Util.isValid(servResponse)){
				JSONObject servRespJson = null;
				try {
					servRespJson = new JSONObject(servResponse);
				} catch (JSONException je) {
					continue;
				}
				if(servRespJson != null) {
					String code = servRespJson.optString("status_code");
					if(code!=null)
					{
						StatusCode status = StatusCode.getStatusCode(code);
						if(StatusCode.IN_PROGRESS == status) {
							criticalUsersAccounts.add(orgTypeZid);
						}else {
							JSONObject criticalUserObj = servRespJson.optJSONObject("critical_users");
							if (criticalUserObj != null && criticalUserObj.keySet().size() > 0) {
								criticalUsersAccounts.add(orgTypeZid);
							}
						}
					}

				}
			}
		}
		return criticalUsersAccounts;
	}

	/**
	 * Lists accounts whose account-check status is anything other than can-close, closed or
	 * no-data, unrecognized codes included.
	 */
	public static List<String> getUserActionsRequiredAccounts(String requestId) throws IAMException{
		List<String> userActionAccounts = new ArrayList<String>();
		Map<String, String> preCloseCheckRes = getResponseFromCache(HandlerType.pre_close_account_check, requestId);
		for (String orgTypeZid : preCloseCheckRes.keySet()) {
			String servResponse = preCloseCheckRes.get(orgTypeZid);
			if(com.adventnet.iam.internal.Util.isValid(servResponse)){
				JSONObject servRespJson = null;
				try {
					servRespJson = new JSONObject(servResponse);
				} catch (JSONException je) {
					continue;
				}
				if(servRespJson != null) {
					String code = servRespJson.optString("status_code");
					if(code!=null)
					{
						String statusCode = servRespJson.getString("status_code");
						StatusCode st = StatusCode.getStatusCode(statusCode);
						if (st != StatusCode.PRE_CHECK_ACC_CAN_CLOSE &&
								st != StatusCode.PRE_CHECK_ACC_CLOSED &&
								st != StatusCode.PRE_CHECK_ACC_NO_DATA) {
							userActionAccounts.add(orgTypeZid);
						}
					}
				}
			}
		}
		return userActionAccounts;
	}

	/**
	 * Fetches the org's app accounts with their services, excluding services whose status is 2,
	 * and optionally limits them to the given app names. Only the bundle-type configuration is
	 * attached, which is what getServiceName reads.
	 */
	private static AccountsProto.Account.AppAccount[] getAppAccounts(String zoid, String[] sNames) throws IAMException{
		Accounts.AppAccountURI.AppAccountURIQueryString appUri = Accounts.getAppAccountURI(zoid, "_@DOUBLE_SLASH@").getQueryString();
		Criteria criteria  = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
		if (sNames != null && sNames.length > 0) {
			criteria = criteria.and(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.IN,
					sNames));
		}
		appUri.setCriteria(criteria);
		appUri.addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table())
		.addSubResource(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(),
				new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,AppServiceConfiguration.BUNDLE_TYPE.getConfigName()));
		return RestProtoUtil.getAllMessages(appUri.build());
	}

	/**
	 * Returns bundled appaccounts as UI usable JSON and collects their zaaids in bundledAccounts
	 */
	public static JSONObject getBundledAccountsJSON(String zuid, List<String> bundledAccounts) throws IAMException {
		// For an org user, asks each app account of the configured bundle services whether it
		// holds org data. Accounts that do are listed by service and zaaid with a message and URL,
		// and each zaaid is added to bundledAccounts. Returns null when the bundle check is
		// disabled or the fetch returns null, and an empty object when no bundle services are
		// configured or the user has no org.
		User u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
		JSONObject servicesJSON = new JSONObject();

		if (u != null && u.getZOID() != -1) {
			try {

				if (!(Boolean)AccountsConfiguration.getConfigurationTyped("enable.org.bundle.check", false)){
					return null;
				}

				String config = AccountsConfiguration.BUNDLE_SERVICES.toStringValue();
				if(!IAMUtil.isValid(config)){
					return servicesJSON;
				}
				AccountsProto.Account.AppAccount[] appAccounts = getAppAccounts(u.getZoid(), config.split(","));
				if (appAccounts == null) {
					return null;
				}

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
					String data = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, null, null, reqJson, appAccount.getAppName());
					if(data != null){
						status = OrgMergeUtil.appHasData(appAccount.getZaaid(), new JSONObject(data));
						if (status) {
							JSONObject serviceInfo = new JSONObject();
							Service serv = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
							String service_url = "";
							JSONObject servJSON = putIfAbsentAndGetJsonObj(servicesJSON, serviceName);
							String orgName = appAccount.getDisplayName();
							serviceInfo.put("org_name", orgName);
							serviceInfo.put("created_by", "");
							String display_name = serviceName;
							String message= I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.BUNDLED.APP.TOOLTIP");
							if (serv != null) {
								service_url = serv.getWebUrl();
								display_name = serv.getDisplayName();
								// Two specific bundle services get their own message instead of
								// the default tooltip.
								if(serviceName.equals("ZohoDirectory")){
									message= I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.BUNDLED.APP.DIRECTORY");
								}
								if(serviceName.equals("ZohoOne")){
									message= I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.BUNDLED.APP.ZOHOONE");
								}
							}
							serviceInfo.put("service_url", service_url);
							serviceInfo.put("message", message);
							servJSON.put("display_name", display_name);
							servJSON.put(zaaid, serviceInfo);
							bundledAccounts.add(appAccount.getZaaid());
						}
					}
				}
				return servicesJSON;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "exception occured while checking for bundle appaccount",e);
			}
		}
		return servicesJSON;
	}

	/**
	 * Uses the bundle type when it is set, differs from the org's own type, and resolves to an org
	 * type; the result then goes through getExternalServiceName.
	 */
	private static String getServiceName(ServiceOrg serviceOrg) {
		OrgType ot = OrgType.valueOf(serviceOrg.getOrgType(), false, true, true);
		int bundleOrgTypeInt = serviceOrg.getBundleType();
		if (bundleOrgTypeInt != -1 && bundleOrgTypeInt != ot.getType()) {
			OrgType bundleOrgType = OrgType.valueOf(bundleOrgTypeInt, true, true, true);
			if (bundleOrgType != null) {
				ot = bundleOrgType;
			}
		}else if(ot == OrgType.ZBSMSORG){
			LOGGER.log(Level.WARNING, "@@@CloseAccount : ZBSM Bundle type not found in property for zsoid:{0}", new Object[] { serviceOrg.getZSOID()});
		}
		return CloseAccountInternalUtil.getExternalServiceName(ot.getServiceName());
	}

	/**
	 * The first bundle-type configuration that differs from the service's own type and resolves to
	 * an org type gives the name, while a matching type ends the search. Otherwise the app name is
	 * returned.
	 */
	private static String getServiceName(AccountsProto.Account.AppAccount appAccount) {
		if (appAccount == null) {
			return null;
		}
		List<AccountsProto.Account.AppAccount.AppAccountService> appAccServices = appAccount.getAppAccountServiceList();
		if(appAccServices != null && !appAccServices.isEmpty()) {
			// Only the first app account service is considered
			AccountsProto.Account.AppAccount.AppAccountService appAccService = appAccServices.get(0);
			if (appAccService.getAppAccountConfigurationCount() > 0) {
				for (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf : appAccService.getAppAccountConfigurationList()) {
					if(AppServiceConfiguration.BUNDLE_TYPE.getConfigName().equals(conf.getConfigName())) {
						int orgType = IAMUtil.getInt(conf.getConfigValue());
						// Bundle type same as the service's own type
						if (orgType == appAccService.getSubServiceType()) {
							break;
						}
						OrgType ot = OrgType.valueOf(orgType, true, true, true);
						if (ot != null) {
							return ot.getServiceName();
						}
					}
				}
			}
			if(OrgType.ZBSM.getServiceName().equalsIgnoreCase(appAccService.getAppName())) {
				LOGGER.log(Level.WARNING, "@@@CloseAccount : ZBSM Bundle type not found in configuration for zaaid:{0}", new Object[] { appAccount.getZaaid()});
			}
		}
		return appAccount.getAppName();
	}


	/**
	 * Returns the existing child object, or a new empty one put under key; an existing non-object
	 * value makes getJSONObject throw.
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
	 * Rejects a move more than one step past current_step, or exactly one step when next_step is
	 * not true. With [SERVICES, DOMAINS, CONFIRM_CLOSE_ACCOUNT] and current DOMAINS,
	 * CONFIRM_CLOSE_ACCOUNT at index 2 passes only if next_step is true. SERVICES is always
	 * allowed, and a missing request becomes a general error carrying the cache error code.
	 */
	public static void validateToProceedNextStep(String requestId, Steps step) throws ICRESTException {
		if (step == Steps.SERVICES) {
			return;
		}
		JSONObject requestInfo;
		try {
			requestInfo = getCloseAccountRequestInfo(requestId);
		} catch (IAMException e) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode())
					.setCustomErrorMessage(e.getErrorDescription())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		List<String> steps = getSteps(requestInfo);
		String currentStepInJson = requestInfo.getString("current_step");
		int expectedNextStepIdx = steps.indexOf(currentStepInJson) + 1;
		int stepToBeUpdatedIdx = steps.indexOf(step.toString());
		if(stepToBeUpdatedIdx > expectedNextStepIdx || (stepToBeUpdatedIdx == expectedNextStepIdx && !requestInfo.optBoolean("next_step")) ) {
			throwPrevStepIncompleteException();
		}
	}

	public static void throwPrevStepIncompleteException() throws ICRESTException {
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_PREVIOUS_STEP_NOT_COMPLETED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_PREVIOUS_STEP_NOT_COMPLETED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.CLOSE.ACCOUNT.PREVIOUS.STEP.NOT.COMPLETED"));
	}

	/**
	 * Copies the stored steps array; throws if steps is absent or an element is not a string.
	 */
	private static List<String> getSteps(JSONObject accountDetails){
		JSONArray stepsArr = accountDetails.getJSONArray("steps");
		List<String> steps = new ArrayList<>();
		stepsArr.forEach(step -> steps.add((String) step));
		return steps;
	}

	/**
	 * Org members who are not admins never use the new flow. Admins use it only when the org's
	 * user count is within the configured limit, default 1. All remaining users are gated by the
	 * feature release configuration.
	 */
	public static boolean useNewFlow(User user) throws IAMException {
		if(user.isOrgUser() && !user.isOrgAdmin()) {
			return false;
		}
		if(user.isOrgAdmin()) {
			long orgUsersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCount(user.getZOID());
			int maxAllowedOrgUsersCount = (int) AccountsConfiguration.getConfigurationTyped("close.account.new.flow.users.count", 1);

			if(orgUsersCount > maxAllowedOrgUsersCount) {
				return false;
			}
		}

		return com.adventnet.iam.internal.Util.isUserAllowedForFeature("close.account.new.flow.release.type","close.account.new.flow.allowed.accounts", user.getZaid(), user.getZuid());
	}
}
