/*
 * Supports merging two organizations by talking to other services. getData posts a signed action
 * to a service's handleiamaction endpoint and returns the "response" part as a string. appHasData
 * and getCustomMessage then read the per-app-account "zidData" entries from a parsed response.
 * getPaymentResponse builds a "serviceorgs" request through updatePaymentRequestData and
 * addPaymentInputJsonToRequestData, and getServicesPaymentInfo sends it to the payments endpoint
 * and returns a zid-to-paid map. Most failures are logged and turned into a null result.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;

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
	 * Key in each zidData entry that holds a service's custom migration message.
	 */
	private static final String X_CAN_MIGRATE = "x_can_migrate";

	/**
	 * Fetches data of the passed service
	 * @param action - IAMUtil.Action to perform
	 * @param fromOrgID - orgID of first organization
	 * @param toOrgID - orgID of second organization
	 * @param reqJson - input JSON to service
	 * @param servicename - name of the service
	 */
	public static String getData(IAMUtil.Action action, Long fromOrgID, Long toOrgID, JSONObject reqJson, String servicename) {
		try {
			Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(servicename);
			if (service == null) {
				LOGGER.log(Level.WARNING, "{0} service not known to IAM ", servicename);
				return null;
			}
			// Ensures exactly one slash before the action path, so a web URL ending in "/app"
			// becomes "/app/handleiamaction".
			String url = service.getWebUrl().endsWith("/") ? service.getWebUrl() : service.getWebUrl() + "/";
			url += "handleiamaction";
			// One signature is used both in the header and, when enabled, as the iscsignature form
			// parameter.
			String sign = SecurityUtil.sign();
			String serviceResponse = null;
			JSONObject serviceResponseJson = null;

			// The action name is lower-cased and the request JSON is URL-encoded into the data
			// form field.
			String params = "action="+action.toString().toLowerCase()+"&data="+IAMEncoder.encodeURL(reqJson.toString());
			Map<String, String> headers = new HashMap<>();
			headers.put("ZS-SystemAuthorization", "SystemAuth " + sign);

			if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {// NO I18N
				params += "&iscsignature=" + sign;// NO I18N
			}
			
			serviceResponse = CSUtil.connectAndPost(url, params, headers, null);
			// A null reply is treated as failure without logging.
			if (serviceResponse == null) {
				return null;
			}
			serviceResponseJson = new JSONObject(serviceResponse);
			// Any result other than "success", including a missing one, yields null. The service
			// error is logged when present.
			if(!"success".equals(serviceResponseJson.optString("result"))) {// NO I18N  
				if (serviceResponseJson.has("error")) {
					LOGGER.log(Level.WARNING, "Unable to perform iam action {0} for service {1} while merging orgs {2} and {3} with error {4} "
							, new Object[] {action.toString(), servicename, fromOrgID, toOrgID, serviceResponseJson.get("error")});
					return null;
				} else {
					LOGGER.log(Level.WARNING, "Unable to perform iam action {0} for service {1} while merging orgs {2} and {3}"
							, new Object[] {action.toString(), servicename, fromOrgID, toOrgID});
					return null;
				}
			}
			// A missing "response" member throws JSONException, which is caught below and turns
			// into null.
			return serviceResponseJson.get("response").toString();// NO I18N
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while performing iam action " + action.toString() + " for service " 
						+servicename+" while merging orgs" + fromOrgID + "and " + toOrgID, e);
		}
		return null;
	}

	/**
	 * Returns true if the Application Account/ Org Account has data
	 * @param zaaid - zaaid instance of the passed fromOrgID
	 * @param serviceData - return value of getData
	 */
	public static boolean appHasData(String zaaid, JSONObject serviceData) {
		try {
			// Uses the first entry whose zid equals zaaid. A missing "data" flag, no matching
			// entry or null serviceData all give false.
			if(serviceData != null && serviceData.has("zidData")) {
				JSONArray zaaidsData = serviceData.getJSONArray("zidData");

				for (int i = 0; i < zaaidsData.length(); i++) {
					JSONObject zaaidData = zaaidsData.getJSONObject(i);

					if (zaaid.equals(zaaidData.optString("zid"))) {
						return zaaidData.optBoolean("data");
					}
				}
			}
		}catch(JSONException e) {
			LOGGER.log(Level.WARNING,"JSON exception while checking for app account data", e);
		}
		return false;
	}

	/**
	 * Returns custom message if present else returns empty String
	 * @param zaaid - zaaid instance of the passed fromOrgID
	 * @param serviceData - return value of getData
	 * @return String
	 * @throws JSONException 
	 */
	public static String getCustomMessage(String zaaid, JSONObject serviceData) throws JSONException {
		try {
			if(serviceData != null && serviceData.has("zidData")) {
				JSONArray zaaidsData = serviceData.getJSONArray("zidData");

				for (int i = 0; i < zaaidsData.length(); i++) {
					JSONObject zaaidData = zaaidsData.getJSONObject(i);

					if (zaaid.equals(zaaidData.optString("zid"))) {
						// optString gives "" when the matching entry has no message, the same as
						// when nothing matches.
						return zaaidData.optString(X_CAN_MIGRATE);
					}
				}
			}
		}catch(Exception e) {
			// Logs and rethrows, so callers see the original exception.
			LOGGER.log(Level.WARNING,"JSON Exception while checking for custom message "+e);
			throw e;
		}
		return "";
	}
	
	/**
	 * Returns true if the app account is associated with a directory/has parent 
	 * @param zaaid - app account id
	 * @return boolean
	 */
	public static boolean isDirectoryAssociated(String zaaid) throws IAMException {
		// A non-numeric zaaid throws NumberFormatException here, which propagates to the caller.
		AccountsProto.Account.AppAccount appAccount = com.adventnet.iam.internal.Util.appAccountAPI.getAppAccountInternal(Long.parseLong(zaaid));
		if(appAccount != null) {
			// Having either a parent or a directory id counts as associated.
			if(appAccount.hasParentZaaid() || appAccount.hasDirectoryZaaid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects one payment request entry per app account and returns the paid-status map, or null
	 * on any exception. For services with payment.hash.check set to "true", each zidData entry's
	 * payment_hash from serviceResponseMap is used instead of the zaaids in paymentCheckMap.
	 */
	public static HashMap<String, Boolean> getPaymentResponse(Map<String, JSONObject> serviceResponseMap,
											Map<String, List<String>> paymentCheckMap) {
		try {
			JSONArray pServices = new JSONArray();

			if(paymentCheckMap != null) {
				for(String servicename : paymentCheckMap.keySet()) {
					if("true".equals(AppConfiguration.getConfiguration(servicename,"payment.hash.check","false"))) {// NO I18N
						// Services with no stored response add no entries.
						JSONObject serviceData = serviceResponseMap.containsKey(servicename) ? serviceResponseMap.get(servicename) : null;
						if(serviceData != null) {
							JSONArray zidData = serviceData.optJSONArray("zidData");
							for(int i=0; i<zidData.length(); i++) {
								JSONObject json = zidData.optJSONObject(i);
								updatePaymentRequestData(pServices, servicename, json.optString("payment_hash"));
							}
						}
					} else {
						List<String> zaaids = paymentCheckMap.get(servicename);
						for(String zaaid : zaaids) {
							updatePaymentRequestData(pServices, servicename, zaaid);
						}
					}
				}
			}
			
			//create json for payment svcs req
			JSONObject pMainJson = new JSONObject();
			// The payments endpoint expects the entry array under "serviceorgs".
			pMainJson.put("serviceorgs", pServices);
			
			return getServicesPaymentInfo(pMainJson);
		} catch (JSONException e) {
			LOGGER.log(Level.WARNING, "JSON Exception while getting payment information "+e);
		}catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting payment information "+e);
		}
		return null;
	}

	public static boolean isMultiAppAccountSupported(String service) {
		return "true".equals(AppConfiguration.getConfiguration(service, "multi.appaccount.support", "false"));// NO I18N
	}

	/**
	 * A null array gives null rather than an empty list.
	 */
	public static List<String> convertJSONArrayToList(JSONArray jsonArray) throws JSONException {
		List<String> convertedList = null;
		if(jsonArray != null) {
			convertedList = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				convertedList.add(jsonArray.getString(i));
			}
		}
		return convertedList;
	}

	public static void updatePaymentRequestData(JSONArray pServices, String servicename, String zid) throws JSONException {
		// When all sub-services must be checked, one entry is added per child service, each
		// carrying the same zid.
		if(PaidServiceInfo.checkPaymentForAllBooksSubServices(servicename)) {
			Set<String> childServices = PaidServiceInfo.getChildServiceNames(AccountsConstants.OrgType.BOOKS);
			for (String childService : childServices) {
				addPaymentInputJsonToRequestData(pServices, childService, zid);
			}
		}
		else {
			addPaymentInputJsonToRequestData(pServices, servicename, zid);
		}
	}

	public static void addPaymentInputJsonToRequestData(JSONArray pServices, String servicename, String zid) {
		// Uses the "zsoid" key and -1, meaning no serviceid is sent.
		addPaymentInputJsonToRequestData(pServices, servicename, "zsoid", zid, -1);
	}
	
	public static void addPaymentInputJsonToRequestData(JSONArray pServices, String servicename, String zidKey, String zid, long storeServiceId) {
		// The local service name is translated into the name the payments side uses.
		String paymentsName = PaidServiceInfo.getPaymentsName(servicename);
		JSONObject pService = new JSONObject();
		pService.put("servicename", paymentsName);
		if(storeServiceId != -1) {
			pService.put("serviceid", storeServiceId);
		}
		pService.put(zidKey, zid);

		pServices.put(pService);
	}

	public static HashMap<String, Boolean> getServicesPaymentInfo(JSONObject pMainJson) throws Exception {
		//call payment service
		String sign = SecurityUtil.sign();
		String baseURL = AccountsConfiguration.getConfiguration("payments.info.url", "https://store.example/restapi/private/v1/json/licensedetailscache");
		// The whole request travels as a URL-encoded JSONString query parameter.
		String url =   baseURL + "?JSONString="+ IAMEncoder.encodeURL(pMainJson.toString());
		Map<String, String> headers = new HashMap<>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + sign);
		if (com.adventnet.iam.internal.Util.isParamIscSignatureEnabled()) {// NO I18N
			url += "&iscsignature=" + sign;// NO I18N
		}
		String paymentData = CSUtil.connectAndGetWithException(url, -1, headers);
		
		HashMap<String, Boolean> zidVsPaidStatusMap = new HashMap<String, Boolean>();
		JSONObject paymentResponseJson = null;
		// A reply that fails the validity check gives null.
		if(com.adventnet.iam.internal.Util.isValid(paymentData)) {
			paymentResponseJson = new JSONObject(paymentData);
			if("success".equals(paymentResponseJson.optString("result")) && paymentResponseJson.has("licensedetails")) {
				JSONArray licenseArray = paymentResponseJson.getJSONArray("licensedetails");
				for(int i=0; i<licenseArray.length(); i++) {
					JSONObject zidLicense = licenseArray.getJSONObject(i);
					if("success".equals(zidLicense.optString("result")) && zidLicense.has("licensedetails")) {
						boolean paidStatus = zidLicense.getJSONObject("licensedetails").optBoolean("paiduser");
						String zid = zidLicense.optString("zsoid");
						// The same zsoid can appear more than once, for example once per child
						// service, and paid wins. The first value is stored, and a later true only
						// overwrites a false. So false then true gives true, and true then false
						// stays true.
						if(zidVsPaidStatusMap.get(zid) == null || (!zidVsPaidStatusMap.get(zid) && paidStatus)) {
							zidVsPaidStatusMap.put(zid, paidStatus);
						}
					}
					else if("failure".equals(zidLicense.optString("result")) && "3004".equals(zidLicense.optString("CODE"))) {
						zidVsPaidStatusMap.put(zidLicense.optString("zsoid"), false);
					}
					else {
						// Any other entry discards the whole result, so a partial map is never
						// returned.
						return null;
					}
				}
				return zidVsPaidStatusMap;
			}
		}
		return null;
	}
}
