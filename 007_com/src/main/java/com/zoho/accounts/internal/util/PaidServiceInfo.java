/*
 * Records which service ids the payments service reports as paid with the given user as primary
 * owner, and answers paid-status questions from that snapshot. The constructor sends the service
 * entries in batches and fills paidServicesVsZid from each response, so the query methods make no
 * further calls. A separate static map, built lazily and reset by clearCache, translates service
 * names into payments names.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.Service;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaidServiceInfo {

	private static final Logger LOGGER = Logger.getLogger(PaidServiceInfo.class.getName());
	/**
	 * Built once by initIAMVsPaymentsServiceName, with keys in lower case; it is null until the
	 * first lookup and again after clearCache.
	 */
	private static Map<String, String> iamVsPaymentsServiceName;
	

	/**
	 * Maps a service name to the ids that were reported paid with userZuid as the primary zuid.
	 */
	private Map<String,Set<String>> paidServicesVsZid = new HashMap<String,Set<String>>();

	public PaidServiceInfo(JSONArray pServices,long userZuid) {
		int length = pServices.length();
		// Sends the entries in batches of 50. For example, 120 entries go out as 0–49, 50–99 and
		// 100–119, one request per batch, and a batch that fails adds nothing while the others are
		// still processed.
		for (int i = 0; i < length;) {
			int toIndex = i + 50;
			if (toIndex > length) {
				toIndex = length;
			}
			JSONArray services =new JSONArray();
			for(int j=i;j<toIndex;j++) {
				services.put(pServices.get(j));
			}
			getPaymentsData(services,userZuid);
			i = toIndex;
		}
	}

	public static String getPaymentsName(String serviceName) {
		
		// The unsynchronized null check avoids taking the lock on every call; the synchronized
		// init checks again, so only one thread builds the map.
		if(iamVsPaymentsServiceName == null) {
			initIAMVsPaymentsServiceName();
		}
		// String.valueOf turns a null name into "null". A name with no mapping is returned
		// unchanged.
		return iamVsPaymentsServiceName.getOrDefault(String.valueOf(serviceName).toLowerCase(), serviceName);
	}
	
	private static synchronized void initIAMVsPaymentsServiceName() {
		if(iamVsPaymentsServiceName == null) {
			Map<String, String> iamVsPayments = new HashMap<String, String>();
			try {
				AppResourceProto.App.Configuration[] confs = RestProtoUtil.GETS(AppResource.getConfigurationURI("_@DOUBLE_SLASH@",
					"payments.name").getQueryString().build());
				if(confs != null) {
					for(AppResourceProto.App.Configuration conf : confs) {
						iamVsPayments.put(
							conf.getParent().getAppName().toLowerCase(),
							conf.getConfigValue()); 
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while initialising iam vs payments service name", e);
			}
			// Assigned even when loading failed, so the map can be empty, and every lookup then
			// returns its input until clearCache is called.
			iamVsPaymentsServiceName = iamVsPayments;
		}
		
	}

	public static void clearCache() {
	
		iamVsPaymentsServiceName = null;
	}

	/**
	 * Returns child servicenames of a parent org type
	 * 
	 * @return - Service names of child ots (not the payments names)
	 */
	public static Set<String> getChildServiceNames(AccountsConstants.OrgType ot) {
		
		if (ot != null) {
			Set<String> child = new HashSet<>();
			for (AccountsInternalConst.OrgTypeDetail otd : AccountsInternalConst.OrgTypeDetail.values()) {
				// A detail is a child when its parent org type number equals the type number of
				// ot.
				if (otd.getParentOrgType() == ot.getType()) {
					child.add(otd.getServiceOrgType().getServiceName());
				}
			}
			return child;
		}
		return null;
	}
	
	
	private void getPaymentsData(JSONArray pServices,long userZuid) {
		try {
			JSONObject pMainJson = new JSONObject();
			pMainJson.put("serviceorgs", pServices);
			String paymentsURL = AccountsConfiguration.getConfiguration("payments.info.url",
					
					"https://payments.example/restapi/private/v1/json/licensedetailscache");
			// The whole batch is sent as one URL-encoded JSON value in the JSONString query
			// parameter, together with a signed system-auth header.
			String url = paymentsURL + "?JSONString=" + IAMEncoder.encodeURL(pMainJson.toString());
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("ZS-SystemAuthorization",
					"SystemAuth " + iscSignature);
			String paymentData = CSUtil.connectAndGetWithException(url, -1,headers);
			JSONObject paymentResponseJson = null;
			if (com.adventnet.iam.internal.Util.isValid(paymentData)) {
				try {
					paymentResponseJson = new JSONObject(paymentData);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while parsing payments response " + paymentData, e);
					// An unparseable response abandons this batch only; an empty response is
					// skipped because the parsed JSON stays null.
					return;
				}
			}
			if (paymentResponseJson != null) {
				// An id is recorded only when the overall result is success, its own entry's
				// result is success, paiduser is true, and primaryzuid equals userZuid.
				if ("success".equals(paymentResponseJson.optString("result"))) {
					if (paymentResponseJson.has("licensedetails")) {
						JSONArray licenseArray = paymentResponseJson.getJSONArray("licensedetails");
						for (int i = 0; i < licenseArray.length(); i++) {
							JSONObject zidLicense = licenseArray.getJSONObject(i);
							if("success".equals(zidLicense.optString("result"))) {
								if(zidLicense.has("licensedetails")) {
									boolean paidStatus = zidLicense.getJSONObject("licensedetails").optBoolean("paiduser");
									String zid=zidLicense.optString("zsoid");
									String service=zidLicense.optString("servicename");
									if(paidStatus) {
										long zuid=zidLicense.getJSONObject("licensedetails").optLong("primaryzuid");
										if(zuid==userZuid) {
											Set<String> zidList =null;
											if(paidServicesVsZid.containsKey(service)) {
												zidList = paidServicesVsZid.get(service);
											}
											else {
												zidList = new HashSet<String>();
											}
											zidList.add(zid);
											paidServicesVsZid.put(service, zidList);
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while processing payments data", e);
		}
	}

	public boolean isPaidService(String zid, String servicename) {
		// For mail, any paid mail id makes this true; the zid argument is ignored.
		if(AccountsConstants.OrgType.MAIL.getServiceName().equalsIgnoreCase(servicename)) {
			return paidServicesVsZid.containsKey(AccountsConstants.OrgType.MAIL.getServiceName());
		}
		else if(checkPaymentForAllBooksSubServices(servicename)) {
			return checkIsPaidForAnySubServices(zid, AccountsConstants.OrgType.BOOKS);
		}
		return isPaidZid(zid, servicename);
	}

	
	/**
	 * Checks whether the zid is in paid state for any of the child servicenames
	 * 
	 * @param zid
	 * @param orgType
	 * @return
	 */
	private boolean checkIsPaidForAnySubServices(String zid, AccountsConstants.OrgType orgType) {
	  
		Set<String> childServices = getChildServiceNames(orgType);
		
		for (String childService : childServices) {
			if (isPaidZid(zid, childService)) {
				return true;
			}
		}
		return false;
	}

	private boolean isPaidZid(String zid, String servicename) {
		
		if(paidServicesVsZid.containsKey(servicename)) {
			return paidServicesVsZid.get(servicename).contains(zid); 								
		}
		return false;
	}
	

	public static PaidServiceInfo getPaidServiceInfo(JSONArray pServices, long userZuid) {
		return new PaidServiceInfo(pServices, userZuid);
	}

	/**
	 * The paid zids of this user across all services.
	 */
	public Set<String> getAllPaidAppsId() {
		Set<String> allPaidAppsId = new HashSet<String>();
		for (Set<String> zids : paidServicesVsZid.values()) {
			allPaidAppsId.addAll(zids);
		}
		return allPaidAppsId;
	}

	public Map<String, Set<String>> getPaidServices() {
		// Returns the internal map itself, so changes a caller makes to it affect later
		// isPaidService results.
		return paidServicesVsZid;
	}
	
	public static boolean checkPaymentForAllBooksSubServices(String serviceName) {
		return AccountsConstants.OrgType.BOOKS.getServiceName().equals(serviceName)
			&& Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, 
				"ca.check.sub.service.paid.status", "true"));
	}
	
	public static String getStoreURL() {
		// Returns null when the payments service is not registered.
		Service serv =  com.adventnet.iam.internal.Util.SERVICEAPI.getService("ZohoPayments");
		if(serv != null) {
			return serv.getWebUrl();
		}
		return null;
	}
	
}
