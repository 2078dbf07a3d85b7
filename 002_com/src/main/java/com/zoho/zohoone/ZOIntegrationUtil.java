/*
 * Sends integration lifecycle notifications for an org to a remote internal API endpoint. Each
 * public method first checks the org, then the required arguments. It builds a JSON body with an
 * action string, "zaaid", "resource_object" and "app_name", wraps it under "integnotification" and
 * POSTs it to the org's "/serviceinteg/orgs/{orgId}/integnotification" URL through
 * ZohoOneAPIUtil.getRequestStatus, returning that boolean. The class keeps no fields, so calls
 * share no state and need no order. A ZohoOneException from the request passes through unchanged,
 * and any other exception is wrapped as UNKNOWN_ERROR.
 */
package com.zoho.zohoone;

import com.zoho.zohoone.vo.ZohoOneOrg;

import org.json.JSONObject;

public class ZOIntegrationUtil {
    
    /**
     * The caller's params object is filled in place rather than copied, so its own "action",
     * "zaaid", "resource_object" or "app_name" entries are overwritten, and the same object, if
     * reused, keeps these keys afterwards.
     */
    public boolean createIntegration(ZohoOneOrg zohoOneOrg, String appName, String zid, JSONObject resourceJson, JSONObject params) throws ZohoOneException {
        // A null org gets the same UNSUPPORTED_OPERATION code as an org lacking an id or account
        // type, not INVALID_REQUST_DATA.
        if(zohoOneOrg == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        long bundleId = zohoOneOrg.getOrgId();
        String bundleName = zohoOneOrg.getAccountType();
        
        // The org is checked before the other arguments, so an org id of -1 or a null account type
        // reports UNSUPPORTED_OPERATION (the final throw) even when the arguments are missing too.
        if (bundleId != -1L && bundleName != null) {
            if (resourceJson == null || zid == null || appName == null) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
            }
            try {
                String zohoOneAPIBaseURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zohoOneOrg);
                // For org id 42 the target is base + "/serviceinteg/orgs/42/integnotification";
                // all four methods post to this same URL and differ only by the "action" value.
                String actionURL = zohoOneAPIBaseURL +  "/serviceinteg/orgs/" + bundleId + "/integnotification";
                JSONObject dataJson = params;
                if(dataJson == null) {
                    dataJson = new JSONObject();
                }
                dataJson.put("action", "service.integration.create");
                dataJson.put("zaaid", zid);
                dataJson.put("resource_object", resourceJson);
                dataJson.put("app_name", appName);
                // The outer object holds the single key "integnotification", for example
                // {"integnotification":{"action":"service.integration.create","zaaid":...,"resource_object":{...},"app_name":...}},
                // plus any extra keys the caller put in params.
                dataJson = new JSONObject().put("integnotification", dataJson);
                return ZohoOneAPIUtil.getRequestStatus(actionURL, null, "POST", dataJson, true);
            } catch (ZohoOneException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
            }
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }
    
    /**
     * Unlike create and update, resource_object is built here from isActive and integId rather
     * than passed in.
     */
    public boolean changeIntegrationStatus(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, boolean isActive, JSONObject params) throws ZohoOneException {
    	if(zohoOneOrg == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        long bundleId = zohoOneOrg.getOrgId();
        String bundleName = zohoOneOrg.getAccountType();
        
        if (bundleId != -1L && bundleName != null) {
            if (integId == null || zid == null || appName == null) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
            }
            try {
                String zohoOneAPIBaseURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zohoOneOrg);
                String actionURL = zohoOneAPIBaseURL +  "/serviceinteg/orgs/" + bundleId + "/integnotification";
                JSONObject dataJson = params;
                if(dataJson == null) {
                	dataJson = new JSONObject();
                }
                JSONObject resourceJson = new JSONObject();
                // putOpt skips null values, but integId was already checked non-null and the boxed
                // boolean is never null, so both keys are always present, for example
                // {"is_active":false,"integ_id":"abc"}.
                resourceJson.putOpt("is_active", isActive);
                resourceJson.putOpt("integ_id", integId);
                dataJson.put("action", "service.integration.change.status");
                dataJson.put("zaaid", zid);
                dataJson.put("resource_object", resourceJson);
                dataJson.put("app_name", appName);
                dataJson = new JSONObject().put("integnotification", dataJson);
                return ZohoOneAPIUtil.getRequestStatus(actionURL, null, "POST", dataJson, true);
			} catch (ZohoOneException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
			}
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }
    
    /**
     * The resource_object sent here carries only "integ_id"; any other detail must come through
     * params.
     */
    public boolean deleteIntegration(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject params) throws ZohoOneException {
    	if(zohoOneOrg == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        long bundleId = zohoOneOrg.getOrgId();
        String bundleName = zohoOneOrg.getAccountType();
        
        if (bundleId != -1L && bundleName != null) {
            if (integId == null || zid == null || appName == null) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
            }
            try {
                String zohoOneAPIBaseURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zohoOneOrg);
                String actionURL = zohoOneAPIBaseURL +  "/serviceinteg/orgs/" + bundleId + "/integnotification";
                JSONObject dataJson = params;
                if(dataJson == null) {
                	dataJson = new JSONObject();
                }
                JSONObject resourceJson = new JSONObject();
                // integId is non-null by this point, so putOpt always adds the key.
                resourceJson.putOpt("integ_id", integId);
                dataJson.put("action", "service.integration.delete");
                dataJson.put("zaaid", zid);
                dataJson.put("resource_object", resourceJson);
                dataJson.put("app_name", appName);
                dataJson = new JSONObject().put("integnotification", dataJson);
                return ZohoOneAPIUtil.getRequestStatus(actionURL, null, "POST", dataJson, true);
			} catch (ZohoOneException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
			}
        }
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }
    
    /**
     * integId must be non-null, yet only resourceJson is placed in the body as "resource_object";
     * integId itself is not added by this method.
     */
    public boolean updateIntegrationDetails(ZohoOneOrg zohoOneOrg, String appName, String zid, String integId, JSONObject resourceJson, JSONObject params) throws ZohoOneException {
    	if(zohoOneOrg == null) {
            throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
        }
        long bundleId = zohoOneOrg.getOrgId();
        String bundleName = zohoOneOrg.getAccountType();
        
        if (bundleId != -1L && bundleName != null) {
            if (resourceJson == null || zid == null || integId == null || appName == null) {
                throw new ZohoOneException(ZohoOneException.ErrorCode.INVALID_REQUST_DATA);
            }
            try {
                String zohoOneAPIBaseURL = ZohoOneAPIUtil.getZohoOneInternalAPIBaseURL(zohoOneOrg);
                String actionURL = zohoOneAPIBaseURL +  "/serviceinteg/orgs/" + bundleId + "/integnotification";
                JSONObject dataJson = params;
                if(dataJson == null) {
                	dataJson = new JSONObject();
                }
                dataJson.put("action", "service.integration.update");
                dataJson.put("zaaid", zid);
                dataJson.put("resource_object", resourceJson);
                dataJson.put("app_name", appName);
                dataJson = new JSONObject().put("integnotification", dataJson);
                // The POST outcome is returned as-is; a failing request surfaces either as false
                // or as an exception from getRequestStatus.
                return ZohoOneAPIUtil.getRequestStatus(actionURL, null, "POST", dataJson, true);
			} catch (ZohoOneException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new ZohoOneException(ZohoOneException.ErrorCode.UNKNOWN_ERROR, ex);
			}
        }
        // Reached only when the org id is -1 or the account type is null.
        throw new ZohoOneException(ZohoOneException.ErrorCode.UNSUPPORTED_OPERATION);
    }
}
