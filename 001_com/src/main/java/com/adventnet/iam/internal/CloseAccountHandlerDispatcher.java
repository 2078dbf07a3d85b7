/*
 * Queues account-closure notifications and delivers them to other services over HTTP on one
 * background thread. Callers use the public enQ, which wraps its arguments in a CloseAccountInfo
 * and offers it to a static queue, starting the dispatcher thread first if the started flag is not
 * yet set. run takes entries one at a time and hands each to notifyRemoteServices. That method
 * either groups ids per service (delete_account) or posts once per org, app account and org
 * service (other handlers). Each post goes through dispatch or notify, which build the URL with
 * getCloseAccountHandlerURL, sign the request and read the JSON result; collected responses are
 * stored through CloseAccountInternalUtil.putResponseInCache under the request id and handler.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.CloseAccountUtil.AccountCloseType;
import com.zoho.accounts.CloseAccountUtil.HandlerType;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.resource.task.TaskExecutor.QueueInfoKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseAccountHandlerDispatcher extends Thread{
	static final Logger LOGGER = Logger.getLogger(CloseAccountHandlerDispatcher.class.getName());
	static String iamservice = null;
	

	/**
	 * Created without a capacity, so offer in enQ only returns false once the queue holds
	 * Integer.MAX_VALUE entries.
	 */
	private static LinkedBlockingQueue<CloseAccountInfo> closeAccountUpdateQueue = new LinkedBlockingQueue<CloseAccountInfo>();
	public static void enQ(HandlerType handlertype, String ZUID, AccountCloseType closeType, String requestID, List<ServiceOrg> sorgs, List<AppAccount> appAccs, List<String> orgServices, String devSetupURL){
		enQ(new CloseAccountInfo(handlertype,ZUID,closeType,requestID,sorgs,appAccs,orgServices,devSetupURL));
	}
	private static void enQ(CloseAccountInfo clAccInfo){
		LOGGER.log(Level.FINE, "In enQ {0} " , clAccInfo.zid);
		// The flag is set inside run, not here, so it only turns true once the new thread has
		// begun running.
		if(!started)
		{
			new CloseAccountHandlerDispatcher().start();
		}
		if(!closeAccountUpdateQueue.offer(clAccInfo))
		{
			LOGGER.log(Level.WARNING, "Error in enQ {0} " , clAccInfo.zid);
		}
	}
	static boolean started= false;
	public void run()
	{
		started=true;
		// Read once per thread start; the delete branch compares service names against it to leave
		// the IAM service itself out of the posts.
		iamservice = Util.getIAMServiceName();
		// Each failure, including one thrown by notifyRemoteServices, is logged and the loop moves
		// on to the next entry, so the thread keeps running for the life of the process.
		while(true)
		{
			try
			{
				// Blocks until an entry is available.
				CloseAccountInfo uInfo = closeAccountUpdateQueue.take();
				LOGGER.log(Level.FINE, "Dequed  closeAccountUpdateQueue : {0} ", uInfo);
				notifyRemoteServices(uInfo);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, null, e);
			}
		}
	}

	private void notifyRemoteServices(CloseAccountInfo clInfo) throws Exception {
		String zuidToClose = clInfo.zid;
		String requestId = clInfo.reqId;
		List<ServiceOrg> sOrgs = clInfo.sOrgs;
		List<AppAccount> appAccs = clInfo.appAccs;
		List<String> orgServices = clInfo.orgServices;
		HandlerType handler = clInfo.handlerType;
		AccountCloseType closetype = clInfo.closeType;
		String devSetupURL = clInfo.devSetupURL;
		// Path appended to the service base URL; for request id "r1" and handler delete_account it
		// is "/iamcloseaccount/r1/delete_account".
		String invokeURL = "/iamcloseaccount/" + requestId + "/" + handler;
		// Delete builds one request per service carrying every id of that service, instead of one
		// request per id.
		if(CloseAccountUtil.HandlerType.delete_account.equals(handler)) {
			Map<String, JSONArray> serNameVsIdList = new HashMap<String, JSONArray>();
			if(sOrgs != null && !sOrgs.isEmpty()) {
				for(ServiceOrg sorg : sOrgs) {
					String serviceName = sorg.getAppName();
					serviceName = serviceName.toLowerCase();
					// Names are lowercased first, so orgs of apps "Crm" and "crm" share one array,
					// e.g. key "crm" mapped to [zsoid1, zsoid2].
					JSONArray ids = serNameVsIdList.containsKey(serviceName) ? serNameVsIdList.get(serviceName) : new JSONArray();
					ids.put(sorg.getZsoid());
					serNameVsIdList.put(serviceName, ids);
				}
			}
			
			if(appAccs != null && !appAccs.isEmpty()) {
				for (AppAccount ap : appAccs) {
					String serviceName = ap.getAppName();
					serviceName = serviceName.toLowerCase();
					JSONArray ids = serNameVsIdList.containsKey(serviceName) ? serNameVsIdList.get(serviceName) : new JSONArray();
					ids.put(ap.getZaaid());
					serNameVsIdList.put(serviceName, ids);
				}
			}
			
			if(orgServices != null && !orgServices.isEmpty()) {
				String zuidOrZoid = zuidToClose;

				// For closes other than a personal user, the user's org id (zoid) is sent in place
				// of the zuid.
				if (closetype != AccountCloseType.PERSONAL_USER) {
					User u = Util.USERAPI.getUserFromZUID(zuidToClose);
					zuidOrZoid = u.getZoid();
				}
				for (String serviceName : orgServices) {
					
					JSONArray ids = new JSONArray();
					ids.put(zuidOrZoid);
					// put replaces any array already built for the same name, so an org service
					// sends only this single id.
					serNameVsIdList.put(serviceName, ids);
				}
			}

			HashMap<String, String> servNamevsResponse = new HashMap<String, String>();
			for (String service : serNameVsIdList.keySet()) {
				// Services that SERVICEAPI does not return are skipped and get no entry in the
				// response map.
				if (service != null &&  (!iamservice.equals(service))) {
					String params = "";
					String serviceName = service.toLowerCase();
					JSONObject reqJson = new JSONObject();
					reqJson.put("zids", serNameVsIdList.get(serviceName));
					params = reqJson.toString();
					Service serv = Util.SERVICEAPI.getService(serviceName);
					if (serv != null) {
						String response = dispatch(serv, devSetupURL, invokeURL, params);
						servNamevsResponse.put(serviceName, response);
					}

				}
			}
			// Written even when the map is empty, unlike the other branch, which checks the map
			// first.
			CloseAccountInternalUtil.putResponseInCache(requestId, handler, servNamevsResponse);
		} else {
			HashMap<String, String> serIdvsResponse = new HashMap<String, String>();
			if(sOrgs != null && !sOrgs.isEmpty()) {
				for(ServiceOrg sorg : sOrgs) {
					int type = sorg.getOrgType();
					// A service org is only posted when its type resolves to an OrgType and it is
					// exposed; the target service comes from the OrgType, not from the org's app
					// name.
					OrgType sot = OrgType.valueOf(type,true,false);
					if(sot != null && sorg.isExposed() != 0){
						String serviceName = sot.getServiceName();
						dispatchAndCaptureResponse(sorg.getZsoid(), zuidToClose, handler, closetype.getCloseType(), String.valueOf(type), serviceName.toLowerCase(), devSetupURL, invokeURL, serIdvsResponse);
					}
				}	
			}	

			if(appAccs != null && !appAccs.isEmpty()) {
				for (AppAccount ap : appAccs) {
					// Unexposed app accounts get no post and no response entry.
					if(ap.isExposed() == 0){
						continue;
					}
					String serviceName = ap.getAppName();
					serviceName = serviceName.toLowerCase();
					String zaaid = ap.getZaaid();
					dispatchAndCaptureResponse(zaaid, zuidToClose, handler, closetype.getCloseType(), String.valueOf(ap.getOrgType()), serviceName, devSetupURL, invokeURL, serIdvsResponse);
				}
			}
			
			if(orgServices != null && !orgServices.isEmpty()) {
				String zuidOrZoid = zuidToClose;	
				if (closetype != AccountCloseType.PERSONAL_USER) {
					User u = Util.USERAPI.getUserFromZUID(zuidToClose);
					zuidOrZoid = u.getZoid();
				}
				for(String serviceName : orgServices) {
					// The service name is passed in the org-type slot, so the response key becomes
					// "<serviceName>_<zid>".
					dispatchAndCaptureResponse(zuidOrZoid, zuidToClose, handler, closetype.getCloseType(), serviceName, serviceName,devSetupURL, invokeURL, serIdvsResponse);
				}
			}

			if(Util.isValidMap(serIdvsResponse)) {
				CloseAccountInternalUtil.putResponseInCache(requestId, handler, serIdvsResponse);
			}
		}
	}

	/**
	 * Posts a JSON body with zid, zuid_to_close and account_close_type. For
	 * handle_pre_close_members it only notifies and records nothing. Otherwise it stores the
	 * dispatch result under orgType + "_" + zid, e.g. org type "5" and zid "100" give key "5_100".
	 */
	private static void dispatchAndCaptureResponse(String zid, String zidToClose, HandlerType handler, int clType, String orgType, String serviceName, String devSetupURL, String invokeURL, HashMap<String, String> serIdvsResponse) throws Exception {
		JSONObject reqJson = new JSONObject();
		reqJson.put("zid", zid);
		reqJson.put("zuid_to_close", zidToClose);
		reqJson.put("account_close_type", clType);
		String params = reqJson.toString();
		Service serv = Util.SERVICEAPI.getService(serviceName);
		if(handler == HandlerType.handle_pre_close_members) {
			notify(serv, devSetupURL, invokeURL, params);
		}
		else {
		String response = dispatch(serv, devSetupURL, invokeURL, params);
		String key = orgType + "_" + zid;
		serIdvsResponse.put(key, response);
		}
	}

	/**
	 * Returns true only when the reply parses as JSON with result "success". The caller ignores
	 * the value, and a reply that is not JSON throws out of this method.
	 */
	private static boolean notify(Service service, String devSetupURL, String invokeURL, String params) throws Exception {
		String url = getCloseAccountHandlerURL(service, devSetupURL, invokeURL);
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<String, String>();
		// The signature is always sent in this header and is added as a query parameter only when
		// Util enables it.
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		// The signed URL is only used for the request so the signature stays out of the logs
		String requestURL = url;
		if(Util.isParamIscSignatureEnabled())
		{
			requestURL += "?iscsignature="+iscSignature;
		}
		
		String serviceResponse = CSUtil.connectAndPostwithException(requestURL, params, headers, -1, null, null);

		if(IAMUtil.isValid(serviceResponse)) {
			JSONObject serviceResponseJson = new JSONObject(serviceResponse);
			if ("success".equals(serviceResponseJson.optString("result"))) {
				LOGGER.log(Level.FINE, "Remote Service notification successful : {0}",url);
				return true;
			} else {
				LOGGER.log(Level.WARNING, "Remote Service notification failed : {0}",url);
			}
		} 		
		
		return false;
	}

	/**
	 * Returns the "response" member of a successful reply as a string, the "error" string of a
	 * failed one, or the CA103 error code for an empty, unparsable or unrecognised reply.
	 */
	private static String dispatch(Service service, String devSetupURL, String invokeURL, String params) throws Exception {
		String url = getCloseAccountHandlerURL(service, devSetupURL, invokeURL);
		String iscSignature = SecurityUtil.sign();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
		
		// The signed URL is only used for the request so the signature stays out of the logs
		String requestURL = url;
		if(Util.isParamIscSignatureEnabled())
		{
			requestURL += "?iscsignature="+iscSignature;
		}
		
		String serviceResponse = CSUtil.connectAndPostwithException(requestURL, params, headers, -1, null, null);

		if(IAMUtil.isValid(serviceResponse)) {
			try {
				JSONObject serviceResponseJson = new JSONObject(serviceResponse);
				if ("success".equals(serviceResponseJson.optString("result"))) {
					if(serviceResponseJson.has("response")){
						JSONObject respJson = serviceResponseJson.getJSONObject("response");
						// Changes the object in place, so the string returned below carries the
						// receipt time.
						respJson.put("modified_time", String.valueOf(System.currentTimeMillis()));
					}
					LOGGER.log(Level.INFO, "Received response from service {0} url {1} " ,new Object[]{serviceResponseJson,url});
					// A success reply without "response" makes get throw; the catch logs it and
					// the method falls through to CA103.
					return serviceResponseJson.get("response").toString();
				} else if(serviceResponseJson.has("error")){
					LOGGER.log(Level.WARNING,"Error in getting response from service {0} url {1}",new Object[]{service.getServiceName(),url});
					return serviceResponseJson.getString("error"); 
				} else {
					LOGGER.log(Level.WARNING, "Invalid response from service url{0} response {1} ",new Object[]{url,serviceResponse});	
				}			
			} catch(Exception e) {
				LOGGER.log(Level.WARNING, "Invalid response from service url{0} response {1} ",new Object[]{url,serviceResponse});				
			}
		} 
		
		return IAMException.IAMErrorCode.CA103.getErrorCode();
	}

	/**
	 * Chooses the base URL in this order: devSetupURL when running as a development setup and it
	 * is a trusted domain; then the service's "close.account.dev.url" configuration when trusted;
	 * else the service's web URL. invokeURL is appended as is.
	 */
	public static String getCloseAccountHandlerURL(Service service, String devSetupURL, String invokeURL) throws Exception {
		String serviceURL = null;
		if(Util.isDevelopmentSetup() && IAMUtil.isTrustedDomain(devSetupURL)) {
			serviceURL = devSetupURL;
		}
		else {
			String serviceConfigURL = AppConfiguration.getConfiguration(service.getServiceName(),"close.account.dev.url","");			
			if(IAMUtil.isTrustedDomain(serviceConfigURL)) {
				serviceURL = serviceConfigURL;
			}
			else {
				serviceURL = service.getWebUrl();
			}
		}
		return serviceURL + invokeURL;	
	}
	
	/**
	 * Value holder for one queued closure; toString leaves out the close type and dev setup URL.
	 */
	public static class CloseAccountInfo {
		String zid = "";
		String reqId = "";
		List<ServiceOrg> sOrgs = null;
		String serviceName = null;
		HandlerType handlerType = null;
		List<AppAccount> appAccs = null;
		List<String> orgServices = null;
		AccountCloseType closeType = null;
		String devSetupURL = "";
		
		
		public CloseAccountInfo(HandlerType handler, String ZUID, AccountCloseType closeType, String reqId,  List<ServiceOrg> sorgs, List<AppAccount> appAccs, List<String> orgServices, String devSetupURL) {
			zid = ZUID;
			this.reqId = reqId;
			sOrgs = sorgs;
			this.appAccs = appAccs;
			this.orgServices = orgServices;
			handlerType = handler;
			this.closeType = closeType;
			this.devSetupURL = devSetupURL;
		}
		
		
		@Override
		public String toString()
		{
			return	"ZID = "+zid + ", Request Id = " + reqId + ", Handler = " + this.handlerType + "  , ServiceOrgs = " + sOrgs + ", AppAccount = " + appAccs + ", OrgServices = " + orgServices;
		}
	}
	
	public static long getQueueSize() {
		return closeAccountUpdateQueue.size();
	}

	/**
	 * Reports the live queue size, with -1 as the maximum since the queue was created without a
	 * capacity.
	 */
	public static JSONObject getQueueInfo() {
		JSONObject obj = new JSONObject();
		try {
			long currentQueueSize = getQueueSize();
			obj.put(QueueInfoKey.CURRENT_QUEUE_SIZE.getValue(), currentQueueSize);
			obj.put(QueueInfoKey.MAX_QUEUE_SIZE.getValue(), -1);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting Queue Info ",e);
		}
		return obj;
	}

}
