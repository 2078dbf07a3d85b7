/*
 * Serves the close-account subscriptions page from cached PaymentInfo JSON. storePaidAppsDetails
 * writes one JSON string per app. getSubscribedServices reads them back, asks the store which paid
 * apps are still paid, and marks dropped ones unpaid both in memory and in the cache. It then
 * reports every app and whether the user may go on.
 */
package com.zoho.accounts.internal.ca;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.PaidServiceInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscriptionsPageUtil {
  
  /**
   * Returns null when the request has no cached app data, which is different from an empty list of
   * apps.
   */
  public static JSONObject getSubscribedServices(CloseAccountInfo caInfo) {
    String reqID = caInfo.getRequestID();
    Collection<JSONObject> paidApps = getSubscribedServicesList(reqID);
    if (paidApps == null) {
      return null;
    }
    return constructSubscribedServicesJsonForAPIResponse(paidApps);
  }

  private static Collection<JSONObject> getSubscribedServicesList(String requestId) {
    Map<String, String> paidAppsStrMap = CADataStore.getPaidAppsDataMap(requestId);
    // This also catches a cache miss, for example after the three-day expiry.
    if (!Util.isValidMap(paidAppsStrMap)) {
      return null;
    }
    JSONArray paymentApiPayload = new JSONArray();
    Map<String, JSONObject> paidApps = new HashMap<String, JSONObject>(paidAppsStrMap.size());
    for (String id : paidAppsStrMap.keySet()) {
      // Only entries still marked paid are sent to the store. Unpaid apps are returned without
      // being checked again.
      JSONObject appPaymentInfo = new JSONObject(paidAppsStrMap.get(id));
      paidApps.put(id, appPaymentInfo);
      if (PaymentInfo.isPaid(appPaymentInfo)) {
        JSONObject pService = PaymentInfo.getStoreAPIInput(appPaymentInfo);
        paymentApiPayload.put(pService);
      }
    }
    // The sync changes the JSONObjects in paidApps in place, so the values returned next already
    // show any downgrade.
    syncSubscriptionInfo(requestId, paidApps, paymentApiPayload);
    return paidApps.values();
  }

  private static void syncSubscriptionInfo(String reqID, Map<String, JSONObject> paidApps, JSONArray paymentApiPayload) {
    // With no paid entries there is nothing to check, and the store is not called.
    if(paymentApiPayload==null || paymentApiPayload.isEmpty()) return;

    PaidServiceInfo pInfo = null;
    // Any failure, such as having no current user, skips the sync. The cached paid flags then stay
    // as they were.
    try {
      pInfo = PaidServiceInfo.getPaidServiceInfo(paymentApiPayload, IAMUtil.getLong(IAMUtil.getCurrentUser().getZuid()));
    }
    catch (Exception e) {
      return;
    }
    
    Set<String> allPaidAppsId = pInfo.getAllPaidAppsId();
    
    int activeSubsCountFromCacheData = paymentApiPayload.length();    
    int activeSubsCountFromLatestStoreResponse = allPaidAppsId.size();
    // Only a drop in the count starts the per-app check. For example, 3 paid entries in the cache
    // against 2 paid IDs from the store sets foundDowngradedApp.
    boolean foundDowngradedApp = activeSubsCountFromLatestStoreResponse < activeSubsCountFromCacheData;
    
    if(foundDowngradedApp) {
      HashMap<String,String> updatedSubsMap = new HashMap<>();
      for(String key : paidApps.keySet()) {
        JSONObject appInfo = paidApps.get(key);
        if(PaymentInfo.isPaid(appInfo)) { 
          // The cache map key is looked up in the store's set of paid IDs. A missing key means the
          // app is treated as no longer paid.
          if(!allPaidAppsId.contains(key)) {
            appInfo.put(PaymentInfo.PAID, false);
            updatedSubsMap.put(key, appInfo.toString());
            //no need to put the app in updatedSubsMap, if the subscription not in a paid state.
          }
        }
      }
      // Only the entries that changed are passed for writing.
      CADataStore.updatePaidAppsData(reqID, updatedSubsMap);
    }
  }

  /**
   * If any paid app requires a mandatory cancel, next_step is false. An empty collection gives
   * only next_step true and no "paid_apps" key.
   */
  public static JSONObject constructSubscribedServicesJsonForAPIResponse(Collection<JSONObject> paidApps) {
    JSONObject apiResponseJSON = new JSONObject();
    boolean isNextStepAllowed = true;
    if (!paidApps.isEmpty()) {
      apiResponseJSON.put("paid_apps", paidApps);
      for (JSONObject paidApp : paidApps) {
        if (PaymentInfo.isMandatoryCancelRequired(paidApp)) {
          isNextStepAllowed = false;
        }
      }
    }
    apiResponseJSON.put("next_step", isNextStepAllowed);
    return apiResponseJSON;
  }
  
  /**
   * Each PaymentInfo is serialized with toJson, so this is what the readers above parse. An
   * invalid or empty map writes nothing to the cache.
   */
  public static void storePaidAppsDetails(String reqID, Map<String, PaymentInfo> allSubscriptions) {
    if(!Util.isValidMap(allSubscriptions)) return;
    HashMap<String,String> servicesMap = new HashMap<>();
    for(String id : allSubscriptions.keySet()) {
      PaymentInfo pInfo = allSubscriptions.get(id);
      String val = pInfo.toJson().toString(); 
      servicesMap.put(id,val);
    }
    CADataStore.updatePaidAppsData(reqID,servicesMap);
  }
  
}
