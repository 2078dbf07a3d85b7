/*
 * Static helpers for merging one organization into another. They call a service's IAM action
 * endpoint and read the per-app-account "zidData" entries that services return. They also query a
 * payments endpoint for subscription status and move users, groups, app accounts and domains from
 * the old org to the new one. The zidData readers each scan for one zaaid and take its "data"
 * flag, custom message or error. Payment lookups build a "serviceorgs" array through the
 * addPaymentInputJsonToRequestData overloads. The move methods remove each resource from the old
 * org, recreate it under the new org with the user-migration-mode attribute set, and return
 * counts.
 */
package com.zoho.accounts.internal.util;

import static com.zoho.iam2.rest.RestProtoUtil.DELETE;
import static com.zoho.iam2.rest.RestProtoUtil.GET;
import static com.zoho.iam2.rest.RestProtoUtil.POST;
import static com.zoho.iam2.rest.RestProtoUtil.PUT;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.SubscriptionInfo;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AccountsProto.Account.User;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgMergeUtil {

	private static final Logger LOGGER = Logger.getLogger(OrgMergeUtil.class.getName());
	
	/**
	 * Key read by getCustomMessage from the matching zidData entry.
	 */
	private static final String X_CAN_MIGRATE = "x_can_migrate";
	
	/**
	 * Posts the action name and request JSON to the service's handleiamaction URL with a signed
	 * system-auth header. It returns the "response" field as a string only when "result" is
	 * "success". It returns null for an unknown service, an empty reply, a non-success result or
	 * any exception, which is logged. The two org ids appear only in log messages.
	 */
	public static String getData(IAMUtil.Action action,Long fromOrgID, Long toOrgID, JSONObject reqJson, String servicename) {
		try{
			Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename);
			if(service == null) {
				LOGGER.log(Level.WARNING, "{0} service not known to IAM ", servicename);
				return null;
			}
			String url = service.getWebUrl().endsWith("/")?service.getWebUrl() : service.getWebUrl() + "/";
			url += "handleiamaction";
			String sign = SecurityUtil.sign();
			String serviceResponse = null;
			JSONObject serviceResponseJson = null;
			// The action is lowercased and the JSON URL-encoded because both travel in a
			// form-encoded body.
			String params = "action=" + action.toString().toLowerCase() + "&data=" + IAMEncoder.encodeURL(reqJson.toString());
			Map<String,String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + sign);
			serviceResponse = CSUtil.connectAndPost(url, params, headers, null);
			if(serviceResponse == null) {
				return null;
			}
			serviceResponseJson = new JSONObject(serviceResponse);
			if(!"success".equals(serviceResponseJson.optString("result"))){
				if(serviceResponseJson.has("error")){
					LOGGER.log(Level.WARNING, "Unable to perform iam action {0} for service {1} while merging orgs {2} and {3} with error {4} ", new Object[] {action.toString(), servicename, fromOrgID, toOrgID, serviceResponseJson.get("error")});
				}
				else{
					LOGGER.log(Level.WARNING, "Unable to perform iam action {0} for service {1} while merging orgs {2} and {3}", new Object[] {action.toString(), servicename, fromOrgID, toOrgID});
				}
				return null;
			}
			// get throws when "response" is missing; the catch below turns that into null.
			return serviceResponseJson.get("response").toString();
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "Exception while performing iam action " + action.toString() + " for service " + servicename + " while merging orgs" + fromOrgID + "and "+ toOrgID, e);
		}
		return null;
	}
	
	/**
	 * Returns the "data" flag of the first zidData entry whose "zid" equals zaaid, or false when
	 * that flag is absent. It also returns false for a null serviceData, a missing zidData, no
	 * matching entry or malformed JSON. zaaid must be non-null, since equals is called on it and a
	 * NullPointerException is not caught.
	 */
	public static boolean appHasData(String zaaid, JSONObject serviceData) {
		try {
			if (serviceData != null && serviceData.has("zidData")) {
				JSONArray zaaidsData = serviceData.getJSONArray("zidData");
				for (int i = 0; i < zaaidsData.length(); i++) {
					JSONObject zaaidData = zaaidsData.getJSONObject(i);
					if (zaaid.equals(zaaidData.optString("zid"))) {
						return zaaidData.optBoolean("data");
					}
				}
				return false;
			}
			else {
				
				return false;
			}
		}
		catch (JSONException e) {

			LOGGER.log(Level.WARNING, "JSON exception while checking for app account data", e);
			return false;	
		}
	}
	
	/**
	 * Returns nothing and acts as a check over every zidData entry. It throws IAMException at the
	 * first entry that has data true and one of two known error strings. Entries with data false,
	 * no error or any other error text are passed over. JSON errors are logged and swallowed, so
	 * the method then returns normally.
	 */
	public static void getResponseData(JSONObject responseData) throws IAMException {
		try {
			if (responseData != null && responseData.has("zidData")) {
				JSONArray zidArray = responseData.getJSONArray("zidData");
				LOGGER.log(Level.INFO, "@@@ Response received from the service team {0} ",zidArray.toString());
				for (int i = 0; i < zidArray.length(); i++) {
					JSONObject responseJSON = zidArray.getJSONObject(i);
					if (responseJSON.optBoolean("data") && responseJSON.has("error")) {
						String error = responseJSON.optString("error");
						IAMErrorCode errorCode = null;
						switch(error) {
							case "DOMAIN_PURCHASED_VIA_ZOHO_MAIL": 
								errorCode = IAMErrorCode.DHE102;
								break;
							case "MAIL_HOSTING_NOT_DISABLED":
								errorCode = IAMErrorCode.DHE103;
								break;
						}
						// An unrecognized error string leaves errorCode null, and the scan moves
						// on to the next entry.
						if (errorCode != null) {
							throw new IAMException(errorCode);
						}
					}
				}
			}
		}
		catch (JSONException e) {
			LOGGER.log(Level.WARNING, "JSON exception while checking for app account data", e);
		}
	}
	
	/**
	 * Scans zidData the same way as appHasData, but returns the matched entry's x_can_migrate
	 * string. That string is "" when the key is absent. "" is also returned when there is no
	 * zidData or no match. Exceptions are logged and rethrown, so malformed JSON reaches the
	 * caller.
	 */
	public static String getCustomMessage(String zaaid, JSONObject serviceData) throws JSONException{
		try {
			if (serviceData != null && serviceData.has("zidData")) {
				JSONArray zaaidsData = serviceData.getJSONArray("zidData");
				for (int i = 0; i < zaaidsData.length(); i++) {
					JSONObject zaaidData = zaaidsData.getJSONObject(i);
					if (zaaid.equals(zaaidData.optString("zid"))) {
						return zaaidData.optString(X_CAN_MIGRATE);
					}
				}
				
				return "";
			}
			else {
				
				return "";
			}
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING,"JSON Exception while checking for custom message "+e);
			throw e;
		}
	}
	
	/**
	 * True when the app account exists and has a parent or directory zaaid set, false when it is
	 * not found. zaaid must parse as a long, and a NumberFormatException propagates.
	 */
	public static boolean isDirectoryAssociated(String zaaid) throws IAMException {
		Account.AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInternal(Long.parseLong(zaaid));
		
		if (appAccount != null && (appAccount.hasParentZaaid() || appAccount.hasDirectoryZaaid())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the payments request one entry per account. For services whose "payment.hash.check"
	 * setting is "true", each zidData entry's payment_hash is sent as zsoid. Every other service
	 * sends the zaaids listed for it in paymentCheckMap. A null paymentCheckMap still sends an
	 * empty serviceorgs array. Any exception is logged and yields null.
	 */
	public static Map<String, SubscriptionInfo> getPaymentResponse(Map<String, JSONObject> serviceResponseMap, Map<String, List<String>> paymentCheckMap) {
		try {
			JSONArray pServices = new JSONArray();
			if(paymentCheckMap != null){
				for(String servicename : paymentCheckMap.keySet()){
					if("true".equals(AppConfiguration.getConfiguration(servicename, "payment.hash.check", "false"))){
						JSONObject serviceData = serviceResponseMap.containsKey(servicename) ? serviceResponseMap.get(servicename) : null;
						// A hash-check service with no entry in serviceResponseMap contributes
						// nothing to the request.
						if(serviceData != null){
							JSONArray zidData = serviceData.optJSONArray("zidData");
							for(int i =0 ; i < zidData.length() ; i++){
								JSONObject json = zidData.optJSONObject(i);
								updatePaymentRequestData(pServices, servicename, json.optString("payment_hash"));	
							}
						}
					}
					else{
						List<String> zaaids = paymentCheckMap.get(servicename);
						for(String zaaid : zaaids){
							updatePaymentRequestData(pServices, servicename, zaaid);
						}
					}
				}
			}
			JSONObject pMainJson = new JSONObject();
			pMainJson.put("serviceorgs", pServices);
			return getServicesPaymentInfo(pMainJson);
		}
		catch (JSONException ex) {
			LOGGER.log(Level.WARNING, "JSON Exception while getting payment information " + ex);
		}
		catch(Exception ex){
			LOGGER.log(Level.WARNING,"Exception while getting payment information "+ex);
		}
		return null;
	}
	
	public static boolean isMultiAppAccountSupported(String service) {
		return "true".equals(AppConfiguration.getConfiguration(service, "multi.appaccount.support", "false"));
	}
	
	/**
	 * Null input gives null, an empty array gives an empty list, and each element is read with
	 * getString in array order.
	 */
	public static List<String> convertJSONArrayToList(JSONArray jsonArray) throws JSONException {
		List<String> convertedList = null;

		if (jsonArray != null) {
		   int length = jsonArray.length();
		   
		   convertedList = new ArrayList<String>(length);
		   
		   for (int i = 0; i < length; i++) {
			   convertedList.add(jsonArray.getString(i));
		   }
		}
		return convertedList;
	}
	
	/**
	 * Delegates to the overload that uses "zsoid" as the key and sends no serviceid.
	 */
	public static void updatePaymentRequestData(JSONArray pServices, String servicename, String zid) throws JSONException{
		addPaymentInputJsonToRequestData(pServices, servicename, zid);
	}
	
	public static void addPaymentInputJsonToRequestData(JSONArray pServices, String servicename, String zid) {
		// -1 is the marker for "no store service id".
		addPaymentInputJsonToRequestData(pServices, servicename, "zsoid", zid, -1);
	}
	
	/**
	 * Appends one object to pServices holding the payments name of the service and zid under
	 * zidKey. The payments name comes from PaidServiceInfo. The caller's array is mutated in
	 * place.
	 */
	public static void addPaymentInputJsonToRequestData(JSONArray pServices, String servicename, String zidKey, String zid, long storeServiceId) {

		String paymentsName = PaidServiceInfo.getPaymentsName(servicename);
		
		JSONObject pService = new JSONObject();
		pService.put("servicename", paymentsName);
		// Only -1 suppresses serviceid; any other value, including 0, is sent.
		if(storeServiceId != -1)
			pService.put("serviceid", storeServiceId);
		pService.put(zidKey, zid);
		
		pServices.put(pService);
	}
	
	/*
	 * Json format
	 * {serviceorgs:[{
	 *      servicename : <<payments name of the service>>,
	 *      zsoid       : <<zsoid or payment hash>>,
	 *      serviceid   : <<store service id, optional>>
	 * }]}
	 */
	public static Map<String, SubscriptionInfo> getServicesPaymentInfo(JSONObject pMainJson) throws Exception{
		
		// Sends the request JSON as a URL-encoded JSONString query parameter on a signed GET and
		// maps each returned zsoid to a SubscriptionInfo. A map comes back only when the top-level
		// result is "success" and "licensedetails" is present. Entries that fail with CODE "3004"
		// are logged and skipped. Any other non-success entry makes the whole call return null.
		String sign= SecurityUtil.sign();
		String baseURL = AccountsConfiguration.getConfiguration("payments.info.url", "https://store.example/restapi/private/v1/json/licensedetailscache");
		
		String url=baseURL+"?JSONString="+IAMEncoder.encodeURL(pMainJson.toString());
		
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("ZS-SystemAuthorization", "SystemAuth "+ sign);
		String paymentData = CSUtil.connectAndGetWithException(url, -1, headers);
		Map<String, SubscriptionInfo> zidVsSubscriptionInfoMap = new HashMap<String, SubscriptionInfo>();
		JSONObject paymentResponseJson = null;
		// A response rejected by isValid yields null, not an empty map.
		if(com.adventnet.iam.internal.Util.isValid(paymentData)){
			paymentResponseJson = new JSONObject(paymentData);
			if("success".equals(paymentResponseJson.optString("result")) && paymentResponseJson.has("licensedetails")){
				JSONArray licenseArray = paymentResponseJson.getJSONArray("licensedetails");
				for(int i=0;i<licenseArray.length();i++){
					JSONObject zidLicense = licenseArray.getJSONObject(i);
					if("success".equals(zidLicense.optString("result")) && zidLicense.has("licensedetails")){
						JSONObject licenseJson = zidLicense.getJSONObject("licensedetails");
						String zid = zidLicense.optString("zsoid");
						boolean isPaid = licenseJson.optBoolean("paiduser");
						// For a zsoid listed more than once, the first entry is kept unless a
						// later one is paid and the stored one is not. For example, unpaid then
						// paid stores the paid entry, while paid then unpaid keeps the paid one.
						// The paid user count travels with whichever entry is kept.
						if(!zidVsSubscriptionInfoMap.containsKey(zid) || (!zidVsSubscriptionInfoMap.get(zid).isPaid() && isPaid)) {
							SubscriptionInfo info = new SubscriptionInfo(zid);
							info.setPaidStatus(isPaid);
							if(licenseJson.has("paidusercount")) {
								info.setPaidUsersCount(licenseJson.getLong("paidusercount"));
							}
							LOGGER.log(Level.FINE, "AppService Subscription Details. SUB_SCRIPTION_INFO --> ZSOID : {0} - IS_PAID : {1} - PAID_USERS : {2}", new Object[] {info.getZid(), info.isPaid(), info.getPaidUsersCount()});
							zidVsSubscriptionInfoMap.put(zid, info);
						}
					}
					else if("failure".equals(zidLicense.optString("result")) && "3004".equals(zidLicense.optString("CODE"))){
						LOGGER.log(Level.WARNING, "Error Response from payments team. zidLicenseInfo :: {0}", zidLicense.toString());
					}
					else{
						// One unexpected entry discards everything collected so far.
						return null;
					}
				}
				return zidVsSubscriptionInfoMap;
			}
		}
		return null;
	}
	
	/**
	 * Throws Z101 before moving anyone when more than one user is given and multiUserAllowed is
	 * false. Each user is handed to handlerUserMovement with a delete URI on the old org, a post
	 * URI on the new org and a rebuilt copy. Moved zuids are appended comma-separated, and the
	 * count is returned. A null array returns 0. An exception from handlerUserMovement propagates,
	 * and users handled before it stay moved.
	 */
	public static int moveUsersToOrg(String oldzaid, String newzaid, User[] users, boolean multiUserAllowed, boolean retainRole, StringBuilder migratedZuids) throws Exception{
		int usersMigrated = 0;
		if(users != null){
			if(users.length > 1 && !multiUserAllowed){
				throw new IAMException(IAMErrorCode.Z101);
			}
			for (User user : users) {
				User.Builder builder = User.newBuilder().mergeFrom(user);
				// Roles 1 and 2 both collapse: with retainRole they become 1, otherwise 0. So a
				// role-2 user arrives as role 1 when retainRole is true. Every other role is
				// copied unchanged.
				if (user.getUserRole() == 2 || user.getUserRole() == 1) {
					if (retainRole) {
						builder.setUserRole(1);
					} else {
						builder.setUserRole(0); // forcibly migrate the user as a member
					}
				}
				URI deleteuserURI = Accounts.getUserURI(oldzaid, user.getZuid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
				URI postUserURI = Accounts.getUserURI(newzaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
				CSUtil.handlerUserMovement(ProtoToZliteUtil.toUser(Long.valueOf(oldzaid), user), deleteuserURI, postUserURI, builder.build());
				// The language-change and ticket-clear notifications are best effort; failures are
				// logged at FINE and do not stop the move.
				try {
					AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
					NotificationUtil.notifyUserTicketClear(user.getZuid());
				} catch (Exception ex) {
					LOGGER.log(Level.FINE, null, ex);
				}
				// Adds a comma before each id except when the builder is empty, so repeated calls
				// sharing one builder still give "101,102,103".
				if (migratedZuids.length() > 0) {
					migratedZuids.append(',');
				}
				migratedZuids.append(user.getZuid());
				usersMigrated++;
			}
		}
		return usersMigrated;
	}
	
	/**
	 * Deletes each group from the old org, then posts its copy to the new org, both in migration
	 * mode. An exception propagates, and groups handled earlier stay moved. A null array returns
	 * 0.
	 */
	public static int moveOrgGroupsToOrg(String oldzaid, String newzaid, Group[] groups) throws Exception{
		int groupsMigrated = 0;
		if(groups != null){
			for (Group group : groups) {
				Group.Builder builder = Group.newBuilder().mergeFrom(group);
				DELETE(Accounts.getGroupURI(oldzaid, group.getZgid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
				POST(Accounts.getGroupURI(newzaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build()).getResourceInstance();
				groupsMigrated++;
			}
		}
		return groupsMigrated;
	}
	
	/**
	 * Returns {migrated, merged, skipped}. Every app name is added to serviceSet, skipped ones
	 * included. "aaaserver" accounts are always skipped. A zaaid in the migrate list is checked
	 * before the merge map and moved. A key in the merge map has its members merged into the
	 * new-org account named by the map value. Anything else is skipped. With a null array, or both
	 * lists null, the result is {0,0,0}.
	 */
	public static int[] moveAppAccountsToOrg(String oldzaid, String newzaid, AppAccount[] appaAccs, List<String> zaaidsTobeMigrated, JSONObject zaaidsTobeMerge, Set<String> serviceSet) throws Exception {
		int appAccountsMigrated = 0;
		int appskippedMigrated = 0;
		int appAccountsMerged = 0;
		if (appaAccs != null && (zaaidsTobeMigrated != null || zaaidsTobeMerge != null)) {
			for(AppAccount aps: appaAccs){
				serviceSet.add(aps.getAppName());
				if (aps.getAppName().equalsIgnoreCase("aaaserver")) {
					appskippedMigrated += 1;
				}
				else if (zaaidsTobeMigrated != null && zaaidsTobeMigrated.contains(aps.getZaaid())) {
					// If the target org already has an app account with the same app and screen name, make the screen name unique
					AppAccount isapsext = (AppAccount) GET(Accounts.getAppAccountURI(newzaid).getQueryString().setCriteria(
							new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, aps.getAppName()).and(new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, aps.getScreenName())
					)).build());
					String screenName = aps.getScreenName();
					// Appends the current time in milliseconds, so a clashing "sales" becomes
					// "sales" followed by those digits.
					if (isapsext != null) {
						screenName = screenName + System.currentTimeMillis();
					}
					AppAccount.Builder builder = AppAccount.newBuilder().mergeFrom(aps).setScreenName(screenName);
					// The delete runs before the post, both in migration mode.
					DELETE(Accounts.getAppAccountURI(oldzaid, aps.getZaaid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
					POST(Accounts.getAppAccountURI(newzaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
					appAccountsMigrated += 1;
				}
				else if (zaaidsTobeMerge != null && zaaidsTobeMerge.has(aps.getZaaid())) {

					// Only the first service entry of the source account is read; its member list
					// is what gets merged.
					AppAccountService accountService = aps.getAppAccountService(0);
					
					List<AccountMember> members = accountService.getAccountMemberList();
					
					if (members != null && !members.isEmpty()) {
						
						int serviceType = accountService.getSubServiceType();
						String destZaaid = zaaidsTobeMerge.getString(aps.getZaaid());
						
						try {
							// The destination is looked up under the new org by the zaaid the
							// merge map gives, filtered by the source's sub-service type.
							AppAccount destAppAccount = Accounts.getAppAccountURI(newzaid, destZaaid)
								.getQueryString()
									.setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, serviceType))
								.build().GET();
						
							// A missing destination is logged and counted in none of the three
							// totals.
							if (destAppAccount == null) {
								String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true);
								LOGGER.log(Level.INFO, "ToOrg AppAccount was not found in order to merge the {0} members :: zaaid {1}", new Object[] {serviceName, destZaaid});
							}
							else {
								
								POST(Accounts.getAccountMemberURI(newzaid, destAppAccount.getZaaid(), serviceType)
										.addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), members.toArray(new AccountMember[members.size()]));
								
								appAccountsMerged += 1;
							}
							
						} catch (Exception e) {
							// A failed merge is logged, counted nowhere, and the loop continues
							// with the next account.
							LOGGER.log(Level.WARNING, "ToOrg AppAccount Member merge failed :: zaaid {0}, ex - {1}", new Object[] {aps.getZaaid(), e});
						}
						
					} 
					else {
						// An account with no members is logged and likewise left out of every
						// count.
						LOGGER.log(Level.INFO, "Merge AppAccount does not have any members ::  zaaid {0}", new Object[] {aps.getZaaid()});						
					}
				}
				else{
					appskippedMigrated += 1;
				}
			}	
		}
		return new int[] {appAccountsMigrated, appAccountsMerged, appskippedMigrated};
	}
	
	/**
	 * Deletes each domain from the old org and posts it to the new one with isPrimary set to 0, so
	 * a moved domain never arrives as primary. The verified state is restored by a separate PUT
	 * only when the source domain was verified. A null array returns 0.
	 */
	public static int moveDomainsToOrg(String oldzaid, String newzaid, Domain[] domains) throws Exception{
		int domainMigrated = 0;
		if(domains != null){
			for (Domain domain : domains) {
				Domain.Builder builder = Domain.newBuilder().mergeFrom(domain).setIsPrimary(0);
				DELETE(Accounts.getDomainURI(oldzaid, domain.getDomain()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));
				POST(Accounts.getDomainURI(newzaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), builder.build());
				if (domain.getIsVerified()) { // mark the moved domain as verified in the new org
					PUT(Accounts.getDomainURI(newzaid, domain.getDomain()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), Domain.newBuilder().setIsVerified(true).build());
				}
				domainMigrated++;
			}
		}
		return domainMigrated;
	}
}
