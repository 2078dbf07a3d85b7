/*
 * Sorts the app accounts of two organisations being merged into those to migrate, retain, leave
 * behind or delete, and writes every result into the shared OrgMergeData. init runs three steps in
 * a fixed order. It fetches each service's response for the account IDs of both orgs, sorts each
 * account using that response and per-service configuration, then has the data object compute
 * conflicts. Accounts judged removable get a payment check at the end, and a paid one is moved
 * back to migrate or retain. Failures set the data object's error flag, and several steps stop
 * early once it is set.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppConfiguration;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has the implementation of all the checks and restrictions to be done before merging two orgs.
 */
public class HandleOrgMergeData {
  
  private static final Logger LOGGER = Logger.getLogger(HandleOrgMergeData.class.getName());
  
  /**
   * Holds the input maps, the service responses, every sorted result and the error flag; this
   * class keeps no other state.
   */
  private OrgMergeData mergeData;
  
  private HandleOrgMergeData(OrgMergeData mergeData) throws IAMException {
    this.mergeData = mergeData;
  }
  
  /**
   * This factory will expect the required parameters to fulfill the constraints to merge the organisations passed
   * @param mergeData The OrgMergeData object
   * @return returns the {@link HandleOrgMergeData} object
   * @throws IAMException
   */
  public static HandleOrgMergeData getInstance(OrgMergeData mergeData) throws IAMException {
    return new HandleOrgMergeData(mergeData);
  }
  
  /**
   * Any exception from the three steps is logged and turned into the error flag rather than
   * thrown, so callers must read getIsError afterwards. Sorting needs the responses gathered by
   * the first step, so the order cannot change.
   */
  public void init() {
    try {
      updateResponseFromServices();
      sortZaaidsToMigrateOrRetain();
      mergeData.computeConflictData();
    } catch (Exception e) {
      LOGGER.log(Level.WARNING,"Exception occured while getting conflict data in merging orgs "+mergeData.getFromOrgID()+", "+mergeData.getToOrgID());
      mergeData.setIsError(true);
    }
  }

  private void updateResponseFromServices() {
    // The union of service names means a service present in only one org still gets a request. A
    // service in both orgs gets a single request carrying both orgs' IDs, e.g. from {A:[1,2]} and
    // to {A:[3]} give {"zids":["1","2","3"]}.
    Set<String> serviceSet = new HashSet<>();
    Map<String, List<String>> fromDataMap = mergeData.getFromDataMap();
    Map<String, List<String>> toDataMap = mergeData.getToDataMap();
    for (String service : fromDataMap.keySet()) {
      serviceSet.add(service);
    }
    for (String service : toDataMap.keySet()) {
      serviceSet.add(service);
    }
    for (String servicename : serviceSet) {
      JSONArray zidsArray = new JSONArray();
      JSONObject reqJson = new JSONObject();
      // Checked at the top of each pass, so once one service fails the remaining services are not
      // queried. HashSet order is unspecified, so which services were queried before a failure can
      // vary.
      if(mergeData.getIsError()) {
        return;
      }
      if (fromDataMap.containsKey(servicename)) {
        for (String zid : fromDataMap.get(servicename)) {
          zidsArray.put(zid);
        }
      }
      if (toDataMap.containsKey(servicename)) {
        for (String zid : toDataMap.get(servicename)) {
          zidsArray.put(zid);
        }
      }
      if(zidsArray.length() == 0) {
        continue;
      }
      try {
        reqJson.put("zids", zidsArray);
        // Services configured with migrate.to.org.supported are not queried here. They are settled
        // by handleMigratedToOrgService during sorting instead.
        if (!"true".equals(AppConfiguration.getConfiguration(servicename, "migrate.to.org.supported", "false"))) {
          String serviceResponse = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, mergeData.getFromOrgID(), mergeData.getToOrgID(), reqJson, servicename);
          if (serviceResponse != null) {
            mergeData.updateServiceResponseMap(servicename, new JSONObject(serviceResponse));
          } else {
            // A null response does not stop the loop at once; the next pass returns on the error
            // check.
            mergeData.setIsError(true);
          }
        }
      } catch (JSONException e) {
        LOGGER.log(Level.WARNING,"JSONException while calling iam  action for service " + servicename, e);
        mergeData.setIsError(true);
      }
    }
  }
  
  /**
   * Sorts the account IDs to be migrated or retained after checking if service account has any data
   * @throws IAMException 
   */
  public void sortZaaidsToMigrateOrRetain() throws IAMException {
    Map<String, List<String>> fromDataMap = mergeData.getFromDataMap();
    Map<String, List<String>> toDataMap = mergeData.getToDataMap();
    Map<String,JSONObject> serviceResponseMap = mergeData.getServiceResponseMap();
    // On an earlier error the whole sort is skipped, including the payment check at the end.
    if(mergeData.getIsError()) {
      return;
    }
    try {
      for (String service : fromDataMap.keySet()) {
        // Multi-app-account services have all their from-org IDs migrated without per-ID checks,
        // and their to-org IDs are skipped by the second loop.
        if(OrgMergeUtil.isMultiAppAccountSupported(service)) {
          mergeData.updateZaaidsTobeMigrated(fromDataMap.get(service));
        }
        else {
          for (String zaaid : fromDataMap.get(service)) {
            // Short-circuit order matters. A migrate-to-org service is settled first. A service
            // with no response entry leaves the account unsorted. A success or failure custom
            // message wins over the data checks, which run only when none of these apply.
            if (!handleMigratedToOrgService(service, zaaid, true) && serviceResponseMap.containsKey(service) && !handleCustomMessage(service, zaaid, OrgMergeUtil.getCustomMessage(zaaid, serviceResponseMap.get(service)), true)){
              updatePaymentHashIfNeeded(serviceResponseMap, service, true);
              needsToMigrateOrNot(zaaid, service);
            }
          }
        }
      }
      for (String service : toDataMap.keySet()) { 
        if(!OrgMergeUtil.isMultiAppAccountSupported(service)) {
          for (String zaaid : toDataMap.get(service)) {
            if (!handleMigratedToOrgService(service, zaaid, false) && serviceResponseMap.containsKey(service) && !handleCustomMessage(service, zaaid, OrgMergeUtil.getCustomMessage(zaaid, serviceResponseMap.get(service)), false)) {
              updatePaymentHashIfNeeded(serviceResponseMap, service, false);
              needsToRetainOrNot(zaaid, service);
            }
          }
        }
      }
    } catch (JSONException e) {
      // The error flag is not set here, so the payment check still runs on whatever was sorted
      // before the exception.
      LOGGER.log(Level.WARNING, "JSON Exception occured while merging orgs "+mergeData.getFromOrgID()+", "+mergeData.getToOrgID());
    }
    paymentCheckAndRearrangeZaaids();
  }

  public void updatePaymentHashIfNeeded(Map<String, JSONObject> serviceResponseMap, String service, boolean isFromOrg) throws JSONException {
    // The hash is set to the org ID of the side being sorted. The to-org loop runs after the
    // from-org loop, so a service present in both orgs ends up holding the to-org ID.
    if("true".equals(AppConfiguration.getConfiguration(service, "payment.hash.check", "false")) && serviceResponseMap.get(service) != null) {
      serviceResponseMap.get(service).put("payment_hash", isFromOrg?mergeData.getFromOrgID():mergeData.getToOrgID());
    }
  }

  public boolean handleMigratedToOrgService(String service, String zaaid, boolean isFromOrg) throws IAMException {
    // Returns true for every configured service, whether or not the service org exists, so the
    // caller skips all other checks. If the org exists, only from-org IDs are queued for
    // migration. Otherwise the app account is deleted at its URI under the from-org ID.
    if("true".equals(AppConfiguration.getConfiguration(service, "migrate.to.org.supported", "false"))) {
      // A non-numeric ID throws NumberFormatException, which the JSONException handler does not
      // catch, so it reaches init and sets the error flag.
      if(com.adventnet.iam.internal.Util.serviceOrgAPI.isServiceOrgExists(AccountsConstants.ServiceOrgType.getServiceOrgType(service).getType(), Long.parseLong(zaaid))) {
        if(isFromOrg) {
          mergeData.updateZaaidsTobeMigrated(zaaid);
        }
      }
      else {
        RestProtoUtil.DELETE(Accounts.getAppAccountURI(mergeData.getFromOrgID(), zaaid));
      }
      return true;
    }
    return false;
  }
  
  public boolean handleCustomMessage(String service, String zaaid, String customMessage, boolean isFromOrg) {
    // Matching ignores case. For a to-org account, "success" returns false and the account falls
    // through to the normal retain checks. "failure" on either side marks the service as
    // conflicting and ends further checks.
    if("success".equalsIgnoreCase(customMessage) && isFromOrg) {
      mergeData.updateZaaidsTobeMigrated(zaaid);
      return true;
    }
    else if("failure".equalsIgnoreCase(customMessage)) {
      mergeData.addToConflictServices(service);
      LOGGER.log(Level.WARNING, "To organisation is part of site24x7 MSP plan. From Org {0} and To Org {1}", new Object[] {mergeData.getFromOrgID(), mergeData.getToOrgID()});
      return true;
    }
    return false;
  }

  /**
   * Utility method to check if the app account is needed or not and adds it to the records accordingly
   * @param zaaid the app account ID
   * @param service the service name
   * @throws IAMException
   */
  public void needsToMigrateOrNot(String zaaid, String service) throws IAMException {
    // An account is left behind only when it is neither directory-associated nor holding data.
    // Such accounts are also queued for the payment check, which can move them back. Otherwise
    // both reasons may be recorded for the same service.
    if (!OrgMergeUtil.isDirectoryAssociated(zaaid) && !OrgMergeUtil.appHasData(zaaid, mergeData.getServiceResponseMap().get(service))) {
      mergeData.updateNoNeedToMigrateMap(service, zaaid);
      mergeData.updatePaymentCheckNeededMap(service, zaaid);
    } else {
      if(OrgMergeUtil.isDirectoryAssociated(zaaid)) {
        mergeData.addToDirectoryService(service);
      } 
      if(OrgMergeUtil.appHasData(zaaid, mergeData.getServiceResponseMap().get(service))) {
        mergeData.addToDataServices(service);
      }
      mergeData.updateShouldMigrateMap(service, zaaid);
    }
  }
  
  /**
   * Utility method to check if the app account is present and has data or not
   * @param zaaid the app account ID
   * @param service the service name
   * @throws IAMException
   */
  public void needsToRetainOrNot(String zaaid, String service) throws IAMException {
    // Unlike the migrate side, no directory or data service names are recorded here.
    if(!OrgMergeUtil.isDirectoryAssociated(zaaid) && !OrgMergeUtil.appHasData(zaaid, mergeData.getServiceResponseMap().get(service))) { 
      mergeData.updateCanDeleteMap(service, zaaid);
      mergeData.updatePaymentCheckNeededMap(service, zaaid);
    }
    else {
      mergeData.updateShouldRetainMap(service, zaaid);
    }
  }
  
  /**
   * Re-arranges the zaaids recieved from service
   */
  public void paymentCheckAndRearrangeZaaids() {
    Map<String, List<String>> paymentCheckMap = mergeData.getPaymentCheckMap();
    // With nothing queued, no payment request is made.
    if(paymentCheckMap.size() > 0) {
      updatePaymentResponse();
      if (mergeData.getIsError()) {
        return;
      }
      
      Map<String, Boolean> paymentResponseMap = mergeData.getPaymentResponseMap();
      Map<String, List<String>> noNeedToMigrateMap = mergeData.getNoNeedToMigrateMap();
      for (String service : noNeedToMigrateMap.keySet()) {
        for (String zaaid : noNeedToMigrateMap.get(service)) {
          // IDs absent from the payment response, or reported false, stay where they were.
          if (paymentResponseMap != null && paymentResponseMap.containsKey(zaaid)) {
            if (paymentResponseMap.get(zaaid)) {
              mergeData.updateShouldMigrateMap(service, zaaid);
              mergeData.removeFromNoNeedToMigrateMap(service, zaaid);
            }
          }
        }
      }
      
      Map<String, List<String>> canDeleteMap = mergeData.getCanDeleteMap();
      for (String service : canDeleteMap.keySet()) {
        for (String zaaid : canDeleteMap.get(service)) {
          if (paymentResponseMap != null && paymentResponseMap.containsKey(zaaid)) {
            if (paymentResponseMap.get(zaaid)) {
              mergeData.updateShouldRetainMap(service, zaaid);
              mergeData.removeFromCanDeleteMap(service, zaaid);
            }
          }
        }
      }
    }
  }
  
  public void updatePaymentResponse() {
    // A null result sets the error flag, and the caller then returns without moving any account.
    HashMap<String, Boolean> zaaidVsPaidStatus = OrgMergeUtil.getPaymentResponse(mergeData.getServiceResponseMap(), mergeData.getPaymentCheckMap());
    if (zaaidVsPaidStatus != null) {
      mergeData.upatePaymentResponseData(zaaidVsPaidStatus);
    } else {
      mergeData.setIsError(true);
    }
  }
}
