/*
 * Finds which of a user's service organisations are paid, by asking a payments service for license
 * details and keeping the orgs whose license marks a paid user with that user as primary owner.
 * The constructor sends the given org list in batches of 50 through getPaymentsData, and each
 * batch adds to one shared map of service name to org ids. isPaidService then answers from that
 * map, with its own rules for mail and books. A separate static, lazily loaded map turns IAM app
 * names into payments service names.
 */
package com.zoho.accounts.internal.util;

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

public class PaidServiceInfo{
    private static final Logger LOGGER = Logger.getLogger(PaidServiceInfo.class.getName());

    /**
     * Static and shared by all instances: lowercase IAM app name to payments service name. Null
     * means not yet loaded, so the next getPaymentsName call loads it.
     */
    private static Map<String,String> iamVsPaymentsServiceName;

    /**
     * Service name to the zsoid values that passed every check in getPaymentsData. All batches of
     * one instance add to this same map.
     */
    private Map<String,Set<String>> paidServicesVsZid = new HashMap<>();
    
    public PaidServiceInfo(JSONArray pServices,long userZuid)
    {
        int length = pServices.length();
        
        // services are queried in batches of 50
        for(int i=0;i<length;)
        {
            // Batches are [i, i+50), with the end capped at length. For 120 services the batches
            // are 0-49, 50-99 and 100-119, so three requests. An empty array sends no request.
            int to_index = i+(50);
            
            if(to_index > length)
            {
               to_index = length; 
            }
            JSONArray services = new JSONArray();
            
            for(int j=i;j<to_index;j++)
            {
               services.put(pServices.get(j)); 
            }
            // A failed batch only logs and adds nothing, and the remaining batches still run.
            getPaymentsData(services,userZuid);
            i = to_index;
        }
    }
    
    public static String getPaymentsName(String serviceName){
        // The null check runs unlocked. initIAMVsPaymentsServiceName checks again under its lock,
        // so concurrent first calls load the map only once.
        if(iamVsPaymentsServiceName == null){
            initIAMVsPaymentsServiceName();
        }
        // A name with no mapping comes back unchanged. A null name is looked up as "null" and null
        // is returned.
        return iamVsPaymentsServiceName.getOrDefault(String.valueOf(serviceName).toLowerCase(),serviceName);
    }
    
    private static synchronized void initIAMVsPaymentsServiceName(){
        
        if(iamVsPaymentsServiceName == null){
            
            Map<String,String> iamVsPayments = new HashMap<>();
            
            try{
                
                AppResourceProto.App.Configuration[] confs = (AppResourceProto.App.Configuration[])RestProtoUtil.GETS(AppResource.getConfigurationURI("_@DOUBLE_SLASH@","payments.name").getQueryString().build());
                if(confs != null){
                    for(AppResourceProto.App.Configuration conf : confs){
                        iamVsPayments.put(conf.getParent().getAppName().toLowerCase(), conf.getConfigValue());
                    }
                }
            }catch(Exception e){
                // A failure still stores whatever was read, possibly an empty map. That map stays
                // in use until clearCache.
                LOGGER.log(Level.SEVERE,"Exception while initialising iam vs payments service name",e);
            }
            iamVsPaymentsServiceName = iamVsPayments;
        }
    }
    
    public static void clearCache(){
        iamVsPaymentsServiceName = null;
    }
    
    /**
     * Collects the service names of every OrgTypeDetail whose parent org type equals ot's type. It
     * returns null for a null ot and an empty set when nothing matches.
     */
    public static Set<String> getChildServiceNames(AccountsConstants.OrgType ot){
        if(ot == null){
            return null;
        }
        Set<String> child = new HashSet<>();
        for(AccountsInternalConst.OrgTypeDetail otd : AccountsInternalConst.OrgTypeDetail.values()){
            if(otd.getParentOrgType() == ot.getType()){
                child.add(otd.getServiceOrgType().getServiceName());
            }
        }
        return child;
    }
    
    /**
     * Sends one batch as {"serviceorgs":[...]}, URL-encoded in the query. It records an entry only
     * when both the outer and the per-entry result are "success", paiduser is true and primaryzuid
     * equals userZuid. Any exception is logged and the batch is dropped.
     */
    private void getPaymentsData(JSONArray pServices, long userZuid)
    {
        try{
            JSONObject pMainJson = new JSONObject();
            pMainJson.put("serviceorgs", pServices);
            
            String paymentsURL = AccountsConfiguration.getConfiguration("payments.info.url", "https://store.payments.example/restapi/private/v1/json/licensedetailscache");
            
            String url = paymentsURL+"?JSONString="+IAMEncoder.encodeURL(pMainJson.toString());
            
            // The same signature goes in the system authorization header and, when the param flag
            // is on, in the iscsignature query parameter.
            String iscSignature = SecurityUtil.sign();
            
            Map<String,String> headers = new HashMap<>();
            
            headers.put("ZS-SystemAuthorization","SystemAuth "+iscSignature);
            
            if(com.adventnet.iam.internal.Util.isParamIscSignatureEnabled())
            {
                url = url+"&iscsignature="+iscSignature;
            }
            String paymentData = CSUtil.connectAndGetWithException(url, -1, headers);


            JSONObject paymentResponseJson = null;
            // An invalid response leaves paymentResponseJson null, so nothing is recorded. An
            // unparsable one is logged and ends this batch.
            if(com.adventnet.iam.internal.Util.isValid(paymentData)){
                try{
                    paymentResponseJson = new JSONObject(paymentData);
                }catch(Exception e){
                    LOGGER.log(Level.SEVERE,"Exception while parsing payments response "+paymentData,e);
                    return;
                }
            }
            if(paymentResponseJson != null)
            {
                String result = paymentResponseJson.optString("result");
                if("success".equals(result))
                {
                    if(paymentResponseJson.has("licensedetails")){
                        JSONArray licenseArray = paymentResponseJson.getJSONArray("licensedetails");
                        for(int i=0;i<licenseArray.length();i++)
                        {
                            JSONObject zidLicense = licenseArray.getJSONObject(i);
                            result = zidLicense.optString("result");
                            if("success".equals(result) && zidLicense.has("licensedetails"))
                            {
                                boolean paidStatus = zidLicense.getJSONObject("licensedetails").optBoolean("paiduser");
                                String zid = zidLicense.optString("zsoid");
                                String service = zidLicense.optString("servicename");
                                if(paidStatus)
                                {
                                    long zuid = zidLicense.getJSONObject("licensedetails").optLong("primaryzuid");
                                    // Paid orgs whose primary owner is another user are skipped. A
                                    // missing primaryzuid reads as 0.
                                    if(zuid == userZuid)
                                    {
                                        Set<String> zidList = null;
                                        if(paidServicesVsZid.containsKey(service))
                                        {
                                            zidList = paidServicesVsZid.get(service);
                                        }
                                        else{
                                            zidList = new HashSet<>();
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
        }catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Error while processing payments data",e);
        }
    }
    
    /**
     * Mail is matched case-insensitively. Books uses its child services when
     * checkPaymentForAllBooksSubServices allows it. Every other service needs this exact zid
     * recorded under this exact service name.
     */
    public boolean isPaidService(String zid, String servicename)
    {
        if(AccountsConstants.OrgType.MAIL.getServiceName().equalsIgnoreCase(servicename))
        {
            // This is true when any mail org was recorded as paid; the zid passed in is not
            // checked.
            return paidServicesVsZid.containsKey(AccountsConstants.OrgType.MAIL.getServiceName());
        }
        else if(checkPaymentForAllBooksSubServices(servicename)){
            return checkIsPaidForAnySubServices(zid, AccountsConstants.OrgType.BOOKS);
        }
        else
        {
            return isPaidZid(zid,servicename);
        }
    }

    
    /**
     * This is true when the zid is recorded as paid under any child service of orgType.
     */
    private boolean checkIsPaidForAnySubServices(String zid, AccountsConstants.OrgType orgType) {
        Set<String> childServices = getChildServiceNames(orgType);
        for(String childService : childServices){
            if(isPaidZid(zid, childService)){
                return true;
            }
        }
        return false;
    }

    private boolean isPaidZid(String zid, String servicename) {
        if(paidServicesVsZid.containsKey(servicename))
        {
            return paidServicesVsZid.get(servicename).contains(zid);
        }
        return false;
    }

    /**
     * Returns the live map, so changes made by a caller change what isPaidService answers.
     */
    public Map<String,Set<String>> getPaidServices(){
        return paidServicesVsZid;
    }

    /**
     * The name must equal the books service name exactly, and the app's
     * ca.check.sub.service.paid.status setting must not turn the check off (it defaults to true).
     */
    public static boolean checkPaymentForAllBooksSubServices(String serviceName) {
        return AccountsConstants.OrgType.BOOKS.getServiceName().equals(serviceName) && Boolean.parseBoolean(AppConfiguration.getConfiguration(serviceName, "ca.check.sub.service.paid.status", "true"));
    }
}
