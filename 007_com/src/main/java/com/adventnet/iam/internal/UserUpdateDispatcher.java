/*
 * Runs a background thread that takes queued user, app-account, service-org, restore and
 * JIT-attribute events and sends each one on to the services it concerns. Callers go through the
 * public enQ and enqueueAppRestoration overloads, which wrap their arguments in a UserUpdateInfo
 * and put it on one shared static queue. The first enqueue starts the dispatcher thread, whose run
 * loop takes items one at a time and picks a handler from the item's updateType and
 * isRestoreAccount flag. Remote calls go to each service's control URL through notify, which
 * retries and records its outcome with auditUserUpdate.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.saml.SAMLAuthResponseServlet;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.task.TaskExecutor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This is a singleton thread class if enQ is called once it is
 * used to post events to all services, please have this enQ method for sending all
 * events.
 */
public class UserUpdateDispatcher extends Thread {

    static final Logger logger = Logger.getLogger(UserUpdateDispatcher.class.getName()); 
    static String iamservice = null;
    /**
     * Created without a capacity, so it grows without a limit and offer in enQ fails only if the
     * queue reaches Integer.MAX_VALUE items.
     */
    private static LinkedBlockingQueue<UserUpdateInfo> userUpdateQueue = new LinkedBlockingQueue<UserUpdateInfo>();
    
    /**
     * This should be used when restoration/Blacklisting of any application for a User
     * The reference object should be of type RestoreAppService
     * 
     * @param serviceName servicename of which records has to be restored/modified
     */
    public static void enqueueAppRestoration(String serviceName , RestoreAppService restoreAppData){
        // Requests that fail the check are logged and dropped, so nothing reaches the queue for
        // them.
        if(!restoreAppData.isValidForNotification()){
            logger.log(Level.WARNING, "Request is neither app restoration nor member restoration, {0}", restoreAppData);
            return;
        }
        enQ(new UserUpdateInfo(serviceName , restoreAppData));
    }
    
    /**
     * This should be used only for SAML updates as of Now
     * The reference object should be JSONObject
     * 
     * @param serviceName servicename of which records has to be modified
     */
    public static void enQ(String serviceName, JSONObject reqbody) {
        enQ(new UserUpdateInfo(serviceName,reqbody));
    }

    /**
     * The attributes of a just-in-time provisioned user (SAML_ATTRS or OIDC_ATTRS), for the
     * service's post hook.
     */
    public static void enQ(String serviceName, JSONObject reqbody, AccountsInternalConst.ZIDEntities attributesType) {
        UserUpdateInfo uInfo = new UserUpdateInfo(serviceName,reqbody);
        // Overrides the SAML_ATTRS default set by the JSON constructor, so passing OIDC_ATTRS
        // sends the item to the OIDC branch of run.
        uInfo.updateType = attributesType;
        enQ(uInfo);
    }
    
    /**
     * This should be used only for UserUpdate Change
     * 
     * @param zaid
     * @param ZUID
     * @param controlQueryString
     * @param sorgs <tt>List&lt;ServiceOrg&gt;</tt> ServiceOrgs to which the services are interested
     * @param appAccs <tt>List&lt;AppAccount&gt;</tt> AppAccount to which the services are interested
     */
    public static void enQ(String zaid, long ZUID, String controlQueryString,
            List<ServiceOrg> sorgs, List<AccountsProto.Account.AppAccount> appAccs) {
        enQ(new UserUpdateInfo(zaid, ZUID, controlQueryString, sorgs, appAccs));
    }
    
    /**
     * This should be used only for Appaccount related events
     * The reference object will be parsed as zaaid zuid 
     * 
     * @param zaid
     * @param zaaid
     * @param controlQueryString
     * @param serviceName
     */
    
    public static void enQ(String zaid, String zaaid, String controlQueryString, String serviceName) {
       enQ(new UserUpdateInfo(zaid, zaaid, controlQueryString, serviceName));
    }
    
    /**
     * This should be used only for OrgAccount related events
     * The reference object will be parsed as zsoid zuid 
     * @param orgType
     * @param zsoid
     * @param controlQueryString
     * @param serviceName
     */
    public static void enQ(String sorgzaid, int orgType, String zsoid, String controlQueryString, String serviceName) {
        enQ(new UserUpdateInfo(sorgzaid, orgType, zsoid, controlQueryString, serviceName));
    }

    /**
     * All enQ methods will use this method to place data to queue
     * 
     * @param uInfo
     */
    private static void enQ(UserUpdateInfo uInfo) {
    	logger.log(Level.FINE, "In enQ {0} ", uInfo.controlQueryString);
    	// started becomes true only once run executes on the new thread, not here, so this check
    	// is not synchronized with the thread start.
    	if (!started) {
    		new UserUpdateDispatcher().start();
    	}
        // The item is queued even when the thread was just started; run blocks on take until items
        // arrive.
        if (!userUpdateQueue.offer(uInfo)) {
        	logger.log(Level.WARNING, "Error in enQ {0} ", uInfo.controlQueryString);
        }
    }
    static boolean started = false;
    @Override
    public void run() {
        //for ever
    	started = true;
    	// iamservice is filled here, so notify paths that compare against it depend on run having
    	// reached this line.
    	iamservice = Util.getIAMServiceName();
        while (true) {
            try {
                UserUpdateInfo uInfo = userUpdateQueue.take();
                logger.log(Level.FINE, "Dequed  userUpdateQueue : {0} ", uInfo);
                // The order of branches matters: JIT attribute types come first, then app-account
                // and service-org, then restore items (which keep the USER type), and anything
                // else is handled as a user update.
                if( uInfo.updateType == AccountsInternalConst.ZIDEntities.SAML_ATTRS ){
                    SAMLAuthResponseServlet.invokerHandler(uInfo.serviceName, "post", uInfo.reqBody);
                }else if( uInfo.updateType == AccountsInternalConst.ZIDEntities.OIDC_ATTRS ){
                    com.zoho.accounts.internal.util.JITUtil.serviceInvokerHandler(uInfo.serviceName, uInfo.reqBody, AccountsConstants.IdentityProvider.OIDC, false);
                }else if(AccountsInternalConst.ZIDEntities.APPACCOUNT == uInfo.updateType 
                        || AccountsInternalConst.ZIDEntities.SERVICEORG == uInfo.updateType){
                    notifyToAppService(uInfo);
                }else if(uInfo.isRestoreAccount){
                    RestoreResourcesUtil.notifyRestoreAppService(uInfo);
                }else {
                    notifyRemoteServices(uInfo.zaid, uInfo.zid, uInfo.controlQueryString, uInfo.sOrgs, uInfo.appAccs);
                }
            }
            catch (Exception e) {
            	logger.log(Level.WARNING, "Exception in UserUpdateDispatcher", e);
            }
        }
    }
    /**
     * Collects every service that should hear about a user change, builds per-service id lists,
     * notifies each service except IAM itself, then writes one audit row with the combined URL.
     */
    private void notifyRemoteServices(String zaid,long zuid, String invokeURL, List<ServiceOrg> sOrgs, List<AccountsProto.Account.AppAccount> appAccs)throws Exception
    {
        invokeURL = invokeURL + "&ZUID="+zuid;
        Collection<Service> serviceList = CSPersistenceAPIImpl.getUserServices(zuid, true);
        Set<String> serviceSet = new HashSet<>();
        if(serviceList != null) {
        	// Filtering services to exclude which are choosen not to notify the changes in user details
        	for (Service service : serviceList) {
                // Only services from the user's service list are filtered by this setting, which
                // defaults to "true"; services added later from sOrgs or appAccs are kept whatever
                // their setting.
                if("true".equals(AppConfiguration.getInstance(service.getServiceName()).getValue("notify.email.change", "true"))){
                    serviceSet.add(service.getServiceName());
                }
        	}
        }
        //Preparing serviceOrgIds
        Map<String, String> serviceOrgIdMap = new HashMap<>();
        if(sOrgs != null && !sOrgs.isEmpty()) {
            for (ServiceOrg sorg : sOrgs) {
                int type = sorg.getOrgType();
                // Org types that resolve to null are skipped, so their ZSOIDs are not sent and
                // their services are not added.
                AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(type, true, false);
                if(sot == null) {
                    continue;
                }
                String serviceName = sot.getServiceName();
                serviceSet.add(serviceName);
                // Keys are lowercased so they match the lowercased name looked up in the send loop
                // below.
                serviceName = serviceName.toLowerCase();
                // Ids for the same service are joined with commas; for example two orgs of one
                // service with ZSOIDs 10 and 20 give "10,20".
                if(serviceOrgIdMap.containsKey(serviceName)) {
                    String ids = serviceOrgIdMap.get(serviceName);
                    ids += "," + sorg.getZSOID();
                    serviceOrgIdMap.put(serviceName, ids);
                } else {
                    serviceOrgIdMap.put(serviceName, "" + sorg.getZSOID());
                }
            }
        }
        //Preparing AppAccountIds
        Map<String, String> appAccountIdMap = new HashMap<>();
        if(appAccs != null && !appAccs.isEmpty()) {
        	for (AccountsProto.Account.AppAccount ap : appAccs) {
        	    String serviceName = ap.getAppName();
        	    serviceSet.add(serviceName);
        	    serviceName = serviceName.toLowerCase();
        	    if(appAccountIdMap.containsKey(serviceName)) {
        	        String ids = appAccountIdMap.get(serviceName);
        	        ids += "," + ap.getZaaid();
        	        appAccountIdMap.put(serviceName, ids);
                } else {
                    appAccountIdMap.put(serviceName, ap.getZaaid());
                }
            }
        }
        //Filtering in case of no services intersted then return the function
        if(serviceSet.isEmpty()) {
        	logger.log(Level.WARNING, "@@@IAM_INFO_REMOTE_SERVICE_NOTIFICATION Skipped - No used services found for the user ZUID {0}", zuid);
        	return;
        }
        logger.log(Level.INFO, "Sending Notification to services : {0} ; ZUID {1}", new Object[]{serviceSet, zuid});
        StringBuilder controlURLsb = new StringBuilder(invokeURL);
        for (String service : serviceSet) {
            if(service != null && !iamservice.equals(service)) {
                String params = "";
                String serviceName = service.toLowerCase();
                // Continuing the example, params become "&SOIDS=10,20", followed by "&ZAAIDS=..."
                // when the service also has app accounts.
                if(serviceOrgIdMap.containsKey(serviceName)) {
                    params = "&SOIDS=" + serviceOrgIdMap.get(serviceName);
                }
                if(appAccountIdMap.containsKey(serviceName)) {
                    params += "&ZAAIDS=" + appAccountIdMap.get(serviceName);
                }
                // controlURLsb gathers every service's params and name into one string for the
                // audit, while each request gets only invokeURL plus that service's own params.
                controlURLsb.append(params);
                Service serv = Util.SERVICEAPI.getService(serviceName);
                // Services the lookup does not find are skipped for the request but still appear
                // in the audit string.
                if (serv != null) {
                    UserUpdateDispatcher.notify(zaid, zuid, serv, (invokeURL + params));
                }
                controlURLsb.append("&SERVICE_NAME=").append(serviceName);
            }
        }
        // This summary row is written with status true however the individual notify calls ended;
        // failed calls add their own false rows inside notify.
        UserUpdateDispatcher.auditUserUpdate(zaid, zuid, controlURLsb.toString(), true);
    }
	/**
	 * Sends a signed GET-style request to the service's control URL and returns true once the
	 * response property RESULT parses as true.
	 */
	private static boolean notify(String zaid, long zid, Service service, String invokeURL) throws Exception
    {
		String url = getControlURL(service) + invokeURL;
		String iscSignature = SecurityUtil.sign("iam");
        Map<String, String> headers = new HashMap<>();
        headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
        int attempted = 0;
        int retry = 3;
        int delay = 5000;
        // Up to three attempts with a five-second sleep after each failure, the last one included,
        // so a service that always fails holds the single dispatcher thread for at least 15
        // seconds of sleep plus request time.
        while (attempted < retry) {
        	Properties props = Util.getResponseAsProperties(url, 30000, headers);
        	// A missing or non-"true" RESULT counts as failure, since Boolean.parseBoolean returns
        	// false for null and other text.
        	if (Boolean.parseBoolean(props.getProperty("RESULT"))) {
        		logger.log(Level.FINE, "Remote Service notification successful : {0}", url);
        		return true;
        	}
        	logger.log(Level.WARNING, "Remote Service notification failed : {0}", url);
        	attempted++;
        	try {
        	    Thread.sleep(delay);
            } catch (Exception e) {
                logger.log(Level.WARNING, "@@@UserUpdateDispatcher Exception occured while delaying thread", e);
            }
        }
        // Only reached after every attempt failed; the full URL is audited with status 0.
        auditUserUpdate(zaid, zid, url, false);
        return false;
    }
	public static String getControlURL(Service service) throws Exception  {
		// The query string passed to notify is appended right after this, so it is expected to
		// begin with "&".
		return service.getWebUrl()+"/internal/iamcontrolurl?iamcontrol=true";
	}
    
    private static void auditUserUpdate(String zaid, long zuid, String url, boolean status){
        try{
            // Status true is stored as 1 and false as 0; persistence errors are logged and
            // swallowed so auditing never stops dispatching.
            CSPersistenceAPIImpl.addUserUpdateAudit(zaid, zuid, url, (status == true ? 1 : 0));
        }catch(Exception e){logger.log(Level.WARNING, null,e);}
    }
    /**
     * Handles single-service app-account and service-org events; zid here holds the parsed ZAAID
     * or ZSOID, not a ZUID.
     */
    private void notifyToAppService(UserUpdateInfo uinfo)throws Exception
    {
        Service service = Util.SERVICEAPI.getService(uinfo.serviceName);
        // Unknown services and the IAM service itself are skipped, which keeps IAM from calling
        // its own control URL.
        if (service != null && (!iamservice.equals(service.getServiceName()))) { // Disallowing self notification
        	
        } else {
            return;
        }
        String invokeURL= uinfo.controlQueryString+"&ZUID="+uinfo.zid;
        // A success row is added only on success; on failure notify has already written the
        // failure row.
        if (notify(uinfo.zaid, uinfo.zid, service, invokeURL)) {
        	UserUpdateDispatcher.auditUserUpdate(uinfo.zaid, uinfo.zid, invokeURL, true);
        }
    }
    
    /**
     * One queued event; which fields are set depends on the constructor, and run reads updateType
     * and isRestoreAccount to choose the handler.
     */
    public static class UserUpdateInfo {
        /**
         * Holds the ZUID for user updates, the ZAAID for app-account events or the ZSOID for
         * service-org events.
         */
        long zid = -1;
        String zaid = null;
        String controlQueryString = "";
        List<ServiceOrg> sOrgs = null;
        String serviceName = null;
        /**
         * USER is the default, so the user-update and restore constructors both leave this
         * unchanged.
         */
        AccountsInternalConst.ZIDEntities updateType = AccountsInternalConst.ZIDEntities.USER;
        List<AccountsProto.Account.AppAccount> appAccs = null;
        JSONObject reqBody = null;
        boolean isRestoreAccount = false;
        RestoreAppService restoreAppData;
        
        public UserUpdateInfo(String zaid, long ZUID, String controlQueryString,
                List<ServiceOrg> sorgs, List<AccountsProto.Account.AppAccount> appAccs) {
            this.zid = ZUID;
            this.controlQueryString = controlQueryString;
            this.sOrgs = sorgs;
            this.appAccs = appAccs;
            this.zaid = zaid;
        }

        public UserUpdateInfo(String zaid, String zaaid, String controlQueryString,
                String serviceName) {
            // Long.parseLong throws NumberFormatException for non-numeric input, and that surfaces
            // in the caller of enQ before anything is queued.
            this.zid = Long.parseLong(zaaid);
            this.controlQueryString = controlQueryString;
            this.serviceName = serviceName;
            this.zaid = zaid;
            this.updateType = AccountsInternalConst.ZIDEntities.APPACCOUNT;
        }

        public UserUpdateInfo(String sorgzaid,int orgType, String zsoid, String controlQueryString,
                String serviceName) {
            this.zaid = sorgzaid;
            this.zid = Long.parseLong(zsoid);
            this.controlQueryString = controlQueryString;
            this.serviceName = serviceName;
            this.updateType = AccountsInternalConst.ZIDEntities.SERVICEORG;
        }
        
        public UserUpdateInfo(String serviceName,JSONObject reqBody){
            this.serviceName = serviceName;
            this.reqBody = reqBody;
            // Every JSON-based item starts as SAML_ATTRS; the three-argument enQ replaces it for
            // OIDC.
            this.updateType = AccountsInternalConst.ZIDEntities.SAML_ATTRS;
        }
        
        public UserUpdateInfo(String serviceName,RestoreAppService restoreAppData){
            // Restore items keep the USER type, and this flag alone sends them to
            // RestoreResourcesUtil in run.
            this.isRestoreAccount = true;
            this.serviceName = serviceName;
            this.restoreAppData = restoreAppData;
        }
        
        @Override
        public String toString() {
            return "ZUID = " + zid + " , Control Query String = " + controlQueryString
                    + " , ServiceOrgs = " + sOrgs + ", type = " + updateType
                    + ", serviceName = " + serviceName;
        }
    }
    /**
	 * @return the size of the queue
	 */
	public static long getQueueSize() {
		// A snapshot only; the dispatcher thread may take items at the same time.
		return userUpdateQueue.size();
	}

	/**
	 * @return the details of the queue statistics
	 */
	public static JSONObject getQueueInfo() {
		JSONObject obj = new JSONObject();
		try {
			long currentQueueSize = getQueueSize();
			obj.put(TaskExecutor.QueueInfoKey.CURRENT_QUEUE_SIZE.getValue(),
					currentQueueSize);
			// Reported as -1 while the queue is created without a capacity limit.
			obj.put(TaskExecutor.QueueInfoKey.MAX_QUEUE_SIZE.getValue(), -1);

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting Queue Info ", e);
		}
		return obj;
	}
}
