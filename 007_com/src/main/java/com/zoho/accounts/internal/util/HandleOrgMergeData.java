/*
 * Works out, for a merge of one org into another, which per-service app accounts (zaaids) of the
 * source org must move and which zaaids of the target org must stay, and records the results in a
 * shared OrgMergeData. init runs three stages in order: it fetches each service's data for the
 * zaaids of both orgs, sorts every zaaid, and then lets OrgMergeData compute the conflicts. The
 * isError flag on OrgMergeData acts as the shared stop signal, and the fetch, sort and payment
 * stages return early once it is set. Zaaids found to have neither data nor a directory are
 * checked against payment info, and paid ones are moved back into the migrate or retain sets.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.SubscriptionInfo;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleOrgMergeData {
    
	private static final Logger LOGGER = Logger.getLogger(HandleOrgMergeData.class.getName());

	private OrgMergeData mergeData;

	private HandleOrgMergeData(OrgMergeData mergeData) throws IAMException {
		this.mergeData = mergeData;
	}
	
	public static HandleOrgMergeData getInstance(OrgMergeData mergeData) throws IAMException {
		return new HandleOrgMergeData(mergeData);
	}
	
	public void init() {
		
		try {
			// The order matters: the sorting stage reads the service responses stored by the fetch
			// stage. Any exception is logged without its stack trace and turns into isError rather
			// than propagating.
			updateResponseFromServices();
			sortZaaidsToMigrateOrRetain();
			mergeData.computeConflictData();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while getting conflict data in merging orgs " + mergeData.getFromOrgID() + ", " + mergeData.getToOrgID());
			mergeData.setIsError(true);
		}
	}
	
	/*
	* Call iam action to get data for each service of the from and to orgs,
	* except services supporting migrate to org, and add the response in a variable
	 */
	private void updateResponseFromServices() {
		
		// Services from both orgs are merged into one set, so each service is called once even
		// when it appears in both orgs.
		Set<String> serviceSet = new HashSet<>();
		Map<String, List<String>> fromDataMap  = mergeData.getFromDataMap();
		Map<String, List<String>> toDataMap = mergeData.getToDataMap();
		
		for(String service: fromDataMap.keySet()) {
			serviceSet.add(service);
		}
		
		for(String service: toDataMap.keySet()) {
			serviceSet.add(service);
		}
		
		for(String servicename: serviceSet) {
			
		    JSONArray zidsArray = new JSONArray();
		    JSONObject reqJson = new JSONObject();
		    
		    // Stops calling the remaining services once an earlier call has failed.
		    if(mergeData.getIsError()) {
				return;
			}
		    
		    if(fromDataMap.containsKey(servicename)) {
	    		for(String zid : fromDataMap.get(servicename)) {
	    			zidsArray.put(zid);
	    		}
		     }
		    
		    if(toDataMap.containsKey(servicename)) {
	    		for(String zid : toDataMap.get(servicename)) {
	    			zidsArray.put(zid);
	    		}
		    }
		    
		    // A service whose zaaid lists are empty in both orgs gets no call.
		    if(zidsArray.length() == 0) {
		    	continue;
		    }
		    
		    try {
    			
    			reqJson.put("zids", zidsArray);
    			// Migrate-to-org services get no data call. handleMigratedToOrgService sorts their
    			// zaaids later without any response.
    			if("true".equals(AppConfiguration.getConfiguration(servicename, "migrate.to.org.supported", "false"))) {
    				continue;
    			}
    			// One call per service carries the zids of both orgs in a single array. A null
    			// response marks the whole merge as errored.
    			String serviceResponse = OrgMergeUtil.getData(IAMUtil.Action.GET_ORG_DATA, mergeData.getFromOrgID(), mergeData.getToOrgID(), reqJson, servicename);
    			
    			if(serviceResponse != null) {
    				mergeData.updateServiceResponseMap(servicename, new JSONObject(serviceResponse));
    			}
    			else {
    				mergeData.setIsError(true);
    			}
	    	}
	    	catch(JSONException e) {
				LOGGER.log(Level.WARNING, "JSONException while calling iam  action for service " + servicename, e);
				mergeData.setIsError(true);
			}
		}
	}
	
	
	/*
	* Sort the zaaids of the from org into those to be migrated or not, and those of the to org into those to be retained or deleted.
	* A zaaid with data or an associated directory has to be kept.
	*/
	public void sortZaaidsToMigrateOrRetain() throws IAMException {
		
		Map<String, List<String>> fromDataMap  = mergeData.getFromDataMap();
		Map<String, List<String>> toDataMap = mergeData.getToDataMap();
		Map<String, JSONObject> serviceResponseMap = mergeData.getServiceResponseMap();
		
		// Returns before any sorting if fetching failed, so the payment stage at the end is
		// skipped as well.
		if(mergeData.getIsError()) {
			return;
		}
		
		try {
			for(String service: fromDataMap.keySet()) {
				
				// For multi-app-account services, every source zaaid migrates outright, and the
				// target org's zaaids for those services are skipped below.
				if(OrgMergeUtil.isMultiAppAccountSupported(service)) {
					mergeData.updateZaaidsTobeMigrated(fromDataMap.get(service));
				}
				else {
					for(String zaaid: fromDataMap.get(service)) {
							
						if(handleMigratedToOrgService(service, zaaid, true)) {
							continue;
						}
						
						// A service with no stored response leaves its zaaids unsorted in both
						// loops.
						if(serviceResponseMap.containsKey(service)) {
							
							String customMessage = OrgMergeUtil.getCustomMessage(zaaid, serviceResponseMap.get(service));
							if(handleCustomMessage(service, zaaid, customMessage, true)) {
								continue;
							}
							
							updatePaymentHashIfNeeded(serviceResponseMap, service, true);
							needsToMigrateOrNot(zaaid, service);
						}
					}
				}
			}
			
			for(String service: toDataMap.keySet()) {
				
				if(OrgMergeUtil.isMultiAppAccountSupported(service)) {
					continue;
				}
				
				for(String zaaid: toDataMap.get(service)) {
				
					if(handleMigratedToOrgService(service, zaaid, false)) {
						continue;
					}
					
					if(serviceResponseMap.containsKey(service)) {
						
						String customMessage = OrgMergeUtil.getCustomMessage(zaaid, serviceResponseMap.get(service));
						if(handleCustomMessage(service, zaaid, customMessage, false)) {
							continue;
						}
						
						updatePaymentHashIfNeeded(serviceResponseMap, service, false);
						needsToRetainOrNot(zaaid, service);
					}
				}			
			}
		}
		catch (JSONException e) {
			LOGGER.log(Level.WARNING, "JSON Exception occured while merging orgs " + mergeData.getFromOrgID() + ", " + mergeData.getToOrgID());
		}
		
		paymentCheckAndRearrangeZaaids();
	}
	
	
	public void updatePaymentHashIfNeeded(Map<String, JSONObject> serviceResponseMap, String service, boolean isFromOrg) throws JSONException {
		
		if("true".equals(AppConfiguration.getConfiguration(service, "payment.hash.check", "false")) && serviceResponseMap.get(service) != null ) {
			// Both orgs' passes write into the same stored response object. For a service present
			// in both orgs, payment_hash ends up as the target org ID.
			serviceResponseMap.get(service).put("payment_hash", isFromOrg ? mergeData.getFromOrgID() : mergeData.getToOrgID());
		}
	}

	
	public boolean handleMigratedToOrgService(String service, String zaaid, boolean isFromOrg) throws IAMException {
		
		if("true".equals(AppConfiguration.getConfiguration(service, "migrate.to.org.supported", "false"))) {
			
			// Long.parseLong throws on a non-numeric zaaid, and init's catch turns that into
			// isError. A target-org zaaid whose service org exists is left as it is, and the
			// method still returns true.
			if(com.adventnet.iam.internal.Util.serviceOrgAPI.isServiceOrgExists(AccountsConstants.OrgType.getServiceOrgType(service).getType(), Long.parseLong(zaaid))) {
				if(isFromOrg) {
					mergeData.updateZaaidsTobeMigrated(zaaid);
				}
			}
			else {
				// When no service org exists, the app account is deleted under the source org ID,
				// on either side.
				RestProtoUtil.DELETE(Accounts.getAppAccountURI(mergeData.getFromOrgID(), zaaid));
			}
			
			return true;
		}
		return false;
	}
	
	public boolean handleCustomMessage(String service, String zaaid, String customMessage, boolean isFromOrg) {
		
		// A case-insensitive "success" settles only source zaaids. A target zaaid with "success"
		// returns false and goes on to the normal data check.
		if("success".equalsIgnoreCase(customMessage) && isFromOrg) {
			mergeData.updateZaaidsTobeMigrated(zaaid);
			return true;
		}
		
		// "failure" on either side marks the whole service as conflicting instead of sorting the
		// zaaid.
		if("failure".equalsIgnoreCase(customMessage)) {
			mergeData.addToConflictServices(service);
			LOGGER.log(Level.WARNING, "To organisation is part of site24x7 MSP plan. From Org {0} and To Org {1}", new Object[] {mergeData.getFromOrgID(), mergeData.getToOrgID()});
			return true;
		}
		
		return false;
	}
	
	
	public void needsToMigrateOrNot(String zaaid, String service) throws IAMException {
		
		// Both reasons can apply, so a zaaid may be recorded in both the directory set and the
		// data set.
		if(OrgMergeUtil.isDirectoryAssociated(zaaid) || OrgMergeUtil.appHasData(zaaid, mergeData.getServiceResponseMap().get(service))) {
			
			if(OrgMergeUtil.isDirectoryAssociated(zaaid)) {
				mergeData.addToDirectoryService(service);
			}
			
			if(OrgMergeUtil.appHasData(zaaid, mergeData.getServiceResponseMap().get(service))) {
				mergeData.addToDataServices(service);
			}
			
			mergeData.updateShouldMigrateMap(service, zaaid);
		}
		else {
			mergeData.updateNoNeedToMigrateMap(service, zaaid);
			// A zaaid with neither data nor a directory is still flagged for the payment check,
			// which may promote it to migrate.
			mergeData.updatePaymentCheckNeededMap(service, zaaid);
		}	
	}
	
	
	public void needsToRetainOrNot(String zaaid, String service) throws IAMException {
		
		// Mirrors needsToMigrateOrNot for the target org but records no reason. Deletable zaaids
		// are also flagged for the payment check.
		if(OrgMergeUtil.isDirectoryAssociated(zaaid) || OrgMergeUtil.appHasData(zaaid, mergeData.getServiceResponseMap().get(service))) {
			mergeData.updateShouldRetainMap(service, zaaid);
		}
		else {
			mergeData.updateCanDeleteMap(service, zaaid);
			mergeData.updatePaymentCheckNeededMap(service, zaaid);
		}
	}

	
	public void paymentCheckAndRearrangeZaaids() {
		
		Map<String, List<String>> paymentCheckMap = mergeData.getPaymentCheckMap();
		
		// Example: zaaid "123" of service X sits in the no-need-to-migrate map, and its
		// subscription is paid. It is moved into the should-migrate map and removed from the
		// no-need map. Unpaid zaaids and those with no subscription info stay where they are.
		if(paymentCheckMap.size() > 0) {

			updatePaymentResponse();
			
			if(mergeData.getIsError()) {
				return;
			}
			
			Map<String, SubscriptionInfo> paymentResponseMap = mergeData.getPaymentResponseMap();
			Map<String, List<String>> noNeedToMigrateMap = mergeData.getNoNeedToMigrateMap();
			
			for(String service: noNeedToMigrateMap.keySet()) {
				
				for(String zaaid: noNeedToMigrateMap.get(service)) {
					
					if(paymentResponseMap != null && paymentResponseMap.containsKey(zaaid) && paymentResponseMap.get(zaaid).isPaid() ) {
						mergeData.updateShouldMigrateMap(service, zaaid);
						mergeData.removeFromNoNeedToMigrateMap(service, zaaid);
					}
				}
			}
			
			Map<String, List<String>> canDeleteMap = mergeData.getCanDeleteMap();
			
			for(String service: canDeleteMap.keySet()) {
				
				for(String zaaid: canDeleteMap.get(service)) {
					
					if(paymentResponseMap != null && paymentResponseMap.containsKey(zaaid) && paymentResponseMap.get(zaaid).isPaid() ) {
							mergeData.updateShouldRetainMap(service, zaaid);
							mergeData.removeFromCanDeleteMap(service, zaaid);
						}
				}
			}
		}
	}

	public void updatePaymentResponse() {
		
		Map<String, SubscriptionInfo> zaaidVsSubscriptionInfo = OrgMergeUtil.getPaymentResponse(mergeData.getServiceResponseMap(), mergeData.getPaymentCheckMap());
		if(zaaidVsSubscriptionInfo != null) {
			// A null payment result marks the merge as errored, and paymentCheckAndRearrangeZaaids
			// then returns without moving any zaaid.
			mergeData.upatePaymentResponseData(zaaidVsSubscriptionInfo);
		}
		else {
			mergeData.setIsError(true);
		}
	}
}
