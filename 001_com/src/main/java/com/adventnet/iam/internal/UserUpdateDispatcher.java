/*
 * Queues user, app-account and SAML-attribute updates and delivers them to other services from a
 * background thread. Each public enQ overload wraps its arguments in a UserUpdateInfo whose
 * updateType picks the route, and the first enqueue starts the dispatcher thread. run() takes
 * items from the shared static queue forever. It hands SAML bodies to the SAML servlet handler,
 * sends an app-account update to one service, or fans a user update out to every service linked to
 * the user. Each remote call goes through notify(), which signs, retries and audits failures, and
 * the fan-out path writes its own audit row afterwards.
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

public class UserUpdateDispatcher extends Thread{
	static final Logger logger = Logger.getLogger(UserUpdateDispatcher.class.getName());
	
    /**
     * Name of the IAM service itself, read when the thread starts; both notification paths skip a
     * service with this name, so updates are never sent back to IAM.
     */
    static String iamservice = null;
    
    /**
     * Queue shared by every producer and the single consumer in run(); built with the default
     * constructor, so offer() in enQ fails only once Integer.MAX_VALUE items are waiting.
     */
    private  static LinkedBlockingQueue<UserUpdateInfo> userUpdateQueue = new LinkedBlockingQueue<UserUpdateInfo>();
    
  
    public static void enQ(String serviceName ,JSONObject reqbody){
    	
    	enQ(new UserUpdateInfo(serviceName, reqbody));
    }
    
	   public static void enQ(String zaid ,long ZUID, String controlQueryString, List<ServiceOrg> sorgs, List<AccountsProto.Account.AppAccount> appAccs){
		   
		   enQ(new UserUpdateInfo(zaid, ZUID, controlQueryString, sorgs, appAccs));
	   }

    public static void enQ(String zaid ,String zaaid, String controlQueryString,String serviceName){
 		   
 		enQ(new UserUpdateInfo(zaid,zaaid, controlQueryString, serviceName));
    }
    
    
    /**
     * Starts the dispatcher lazily on the first call, then queues without blocking; a rejected
     * offer is only logged, so that update is dropped.
     */
    private static void enQ(UserUpdateInfo uInfo)
    {
        logger.log(Level.FINE, "In enQ {0} ", uInfo.controlQueryString);

        if(!started)
        {
            new UserUpdateDispatcher().start();
        }
        if (!userUpdateQueue.offer(uInfo))
        {
            logger.log(Level.WARNING, "Error in enQ {0} ", uInfo.controlQueryString);
        }
    }
    

    /**
     * Set to true only inside run(), so it reflects that the dispatcher thread has begun
     * executing.
     */
    static boolean started =false;

    @Override
    public void run(){
        started =true;
        
		iamservice = Util.getIAMServiceName();

        // take() blocks while the queue is empty, and an exception from one item is logged before
        // the loop moves on, so a failed notification never stops the dispatcher.
        while (true)
        {
            try
            {
                UserUpdateInfo uInfo = userUpdateQueue.take();
                logger.log(Level.FINE, "Dequed  userUpdateQueue : {0} ", uInfo);
                if(uInfo.updateType.equals(AccountsInternalConst.ZIDEntities.SAML_ATTRS)){
                	SAMLAuthResponseServlet.invokerHandler(uInfo.serviceName,"post",uInfo.reqBody);
                }else if(uInfo.updateType.equals(AccountsInternalConst.ZIDEntities.APPACCOUNT)){
                	notifyToAppAccountService(uInfo);
                }else{
                	notifyRemoteServices(uInfo.zaid,uInfo.zid, uInfo.controlQueryString,uInfo.sOrgs, uInfo.appAccs);
                }
            }
            catch (Exception e)
            {
                logger.log(Level.WARNING, "Exception in UserUpdateDispatcher", e);
            }
        }
	}
    
	/**
	 * Builds the target set from three sources: the user's services whose notify.email.change
	 * setting is "true" (the default when unset), service-org types, and app-account app names.
	 * Org and app-account ids are grouped per lowercased service name, so each service receives
	 * only its own ids.
	 */
	private void notifyRemoteServices(String zaid, long zuid, String invokeURL, List<ServiceOrg> sOrgs,
			List<AccountsProto.Account.AppAccount> appAccs)
			throws Exception {
		invokeURL = invokeURL + "&ZUID=" + zuid;
		Collection<Service> serviceList = CSPersistenceAPIImpl.getUserServices(zuid, true);
		Set<String> serviceSet = new HashSet<String>();
		if (serviceList != null) {
			for(Service service : serviceList) {
				if("true".equals(AppConfiguration.getInstance(service.getServiceName()).getValue("notify.email.change", "true"))) {
					serviceSet.add(service.getServiceName());
				}
			}
		}
		Map<String, String> serviceOrgIdMap = new HashMap<String, String>();
		if(sOrgs != null && !sOrgs.isEmpty()){
			for (ServiceOrg sorg : sOrgs) {
				int type = sorg.getOrgType();
				AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(type, true, false);
				// An org type that resolves to no OrgType is skipped and adds no service.
				if (sot == null) {
					continue;
				}
				String serviceName = sot.getServiceName();
				serviceSet.add(serviceName);
				serviceName = serviceName.toLowerCase();
				// Example: two orgs of one type with ZSOIDs 11 and 12 give the value "11,12", sent
				// later as &SOIDS=11,12.
				if (serviceOrgIdMap.containsKey(serviceName)) {
					String ids = serviceOrgIdMap.get(serviceName) + "," + sorg.getZSOID();
					serviceOrgIdMap.put(serviceName, ids);
				} else {
					serviceOrgIdMap.put(serviceName, sorg.getZSOID() + "");
				}
			}
		}
		Map<String, String> appAccountIdMap = new HashMap<String, String>();
		
		if(appAccs != null && !appAccs.isEmpty()){
			for (AccountsProto.Account.AppAccount ap : appAccs) {
				String serviceName = ap.getAppName();
				serviceSet.add(serviceName);
				serviceName = serviceName.toLowerCase();
				if (appAccountIdMap.containsKey(serviceName)) {
					String ids = appAccountIdMap.get(serviceName) + "," + ap.getZaaid();
					appAccountIdMap.put(serviceName, ids);
				} else {
					appAccountIdMap.put(serviceName, ap.getZaaid());
				}
			}
		}
		// With no service found, nothing is sent and no audit row is written.
		if (serviceSet.isEmpty()) {
			logger.log(Level.WARNING,
					"@@@IAM_INFO_REMOTE_SERVICE_NOTIFICATION Skipped - No used services found for the user ZUID {0}",
					zuid);
			return;
		}
		logger.log(Level.INFO, "Sending Notification to services : {0} ; ZUID {1}",
				new Object[] { serviceSet, zuid });
		// controlURLsb gathers every service's params and name for the single audit row written
		// after the loop, while each service's own call uses only invokeURL plus its params.
		StringBuilder controlURLsb =  new StringBuilder(invokeURL);
		for (String service : serviceSet) {
			// serviceSet keeps names in their original case, so the comparison with iamservice
			// happens before lowercasing.
			if (service == null || iamservice.equals(service)) {
				continue;
			}
			String params = "";
			String serviceName = service.toLowerCase();
			if (serviceOrgIdMap.containsKey(serviceName)) {
				params = "&SOIDS=" + serviceOrgIdMap.get(serviceName) ;
			}
			if(appAccountIdMap.containsKey(serviceName)){
				params = params + "&ZAAIDS=" + appAccountIdMap.get(serviceName);
			}
			controlURLsb.append(params);
			// A name with no registered Service is not notified, but its params and SERVICE_NAME
			// still go into the audit URL.
			Service serv = Util.SERVICEAPI.getService(serviceName);
			if (serv != null) {
				notify(zaid, zuid, serv, invokeURL + params);
			}
			controlURLsb.append("&SERVICE_NAME=").append(serviceName);
		}
		// Recorded with status true whatever each notify() returned; a delivery that fails is also
		// audited as false inside notify().
		auditUserUpdate(zaid, zuid, controlURLsb.toString(), true);
	}
	
	/**
	 * Returns true on the first response whose RESULT property parses as true. Otherwise it tries
	 * three times in all, sleeping 5000 ms after every failed try, including the last, and writes
	 * one failure audit.
	 */
	private static boolean notify(String zaid, long zid, Service service, String invokeURL) throws Exception {
		String url = getControlURL(service) + invokeURL;
		// URL without the signature, used for logging and auditing
		String logUrl = url;
    	String iscSignature = SecurityUtil.sign("iam");
    	Map<String, String> headers = new HashMap<>();
    	headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
    	// The signature always goes in the header and is appended as a query parameter only when
    	// enabled. logUrl was taken before that, so logs and audits never contain the signature.
    	if(Util.isParamIscSignatureEnabled()){
    		url = url+"&iscsignature="+iscSignature;
    	}
		int attempted = 0;
		int retry = 3;
		int delay = 5000;
		while (attempted < retry) {
			Properties props = Util.getResponseAsProperties(url, 30000, headers);
			if (Boolean.parseBoolean(props.getProperty("RESULT"))) {
				logger.log(Level.FINE, "Remote Service notification successful : {0}", logUrl);
				return true;
			} else {
				logger.log(Level.WARNING, "Remote Service notification failed : {0}", logUrl);
			}
			attempted++;
			try {
				Thread.sleep(delay);
			} catch (Exception e) {
				logger.log(Level.WARNING, "@@@UserUpdateDispatcher Exception occured while delaying thread", e);
			}
		}
		auditUserUpdate(zaid, zid, logUrl, false);
		return false;
	}
	
	/**
	 * Every notification targets the service's web URL plus this fixed path, and callers append
	 * query parameters that begin with &.
	 */
	public static String getControlURL(Service service) throws Exception {
		return service.getWebUrl() + "/internal/iamcontrolurl?iamcontrol=true";
	}
	
	private static void auditUserUpdate(String zaid, long zuid, String url, boolean status) {
		try {
			CSPersistenceAPIImpl.addUserUpdateAudit(zaid, zuid, url, status ? 1 : 0);
		} catch (Exception e) {
			logger.log(Level.WARNING, null, e);
		}
	}

    /**
     * zid here holds the app account id parsed from zaaid and is sent as the ZUID parameter.
     * Success is audited here with the URL that lacks the control path, and failure is audited
     * inside notify().
     */
    private void notifyToAppAccountService(UserUpdateInfo uinfo) throws Exception{
        
    	Service service = Util.SERVICEAPI.getService(uinfo.serviceName);
    	if (service == null || iamservice.equals(service.getServiceName())) {
    		return;
    	}

        String invokeURL = uinfo.controlQueryString + "&ZUID=" + uinfo.zid;
        if(notify(uinfo.zaid, uinfo.zid, service, invokeURL)){
        	auditUserUpdate(uinfo.zaid, uinfo.zid,invokeURL, true);
        }
        return;
    }

    public static class UserUpdateInfo
    {
        long zid = -1;
        String zaid = null;
        String controlQueryString = "";
        List<ServiceOrg> sOrgs = null;
        String serviceName = null;
        AccountsInternalConst.ZIDEntities updateType = AccountsInternalConst.ZIDEntities.USER;
        List<AccountsProto.Account.AppAccount> appAccs = null;
        JSONObject reqBody = null;

        public UserUpdateInfo(String zaid, long ZUID, String cqs, List<ServiceOrg> sOrgs, List<AccountsProto.Account.AppAccount> appAccs)
        {
            this.zid = ZUID;
            this.controlQueryString = cqs;
            this.sOrgs = sOrgs;
            this.appAccs = appAccs;
            this.zaid = zaid;
        }
        
        /**
         * zaaid must be a decimal long, otherwise Long.parseLong throws NumberFormatException to
         * the enQ caller before anything is queued.
         */
        public UserUpdateInfo(String zaid,String zaaid, String cqs, String serviceName)
        {
            this.zid = Long.parseLong(zaaid);
            this.controlQueryString = cqs;
            this.serviceName = serviceName;
            this.zaid = zaid;
            this.updateType = AccountsInternalConst.ZIDEntities.APPACCOUNT;
        }
        
        /**
         * SAML items carry only the service name and body, so zid stays -1 and controlQueryString
         * stays empty.
         */
        public UserUpdateInfo(String serviceName,JSONObject body){
        	this.serviceName = serviceName;
        	this.reqBody = body;
        	this.updateType = AccountsInternalConst.ZIDEntities.SAML_ATTRS;
        }

        @Override
        public String toString()
        {
            return "ZUID = " + zid + " , Control Query String = " + controlQueryString + " , ServiceOrgs = " + sOrgs + ", type = " + updateType + ", serviceName = " + serviceName;
        }
    }

    public static long getQueueSize()
    {
        return userUpdateQueue.size();
    }

	/**
	 * A failure while filling the object is logged, and the partly filled object is still
	 * returned.
	 */
	public static JSONObject getQueueInfo() {
		JSONObject obj = new JSONObject();
		try {
			long currentQueueSize = getQueueSize();
			obj.put(TaskExecutor.QueueInfoKey.CURRENT_QUEUE_SIZE.getValue(), currentQueueSize);
			obj.put(TaskExecutor.QueueInfoKey.MAX_QUEUE_SIZE.getValue(), -1);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting Queue Info ", e);
		}
		return obj;
	}
}
