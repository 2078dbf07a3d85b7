/*
 * Sends account-close handler calls to remote services, either at once in the caller's thread
 * through notifyNow or later through enQ, which starts a background thread on first use and adds
 * to a shared queue that run drains forever. notifyRemoteServices turns one CloseAccountInfo into
 * JSON POSTs. For delete_account it groups ids by service name and sends one request per service.
 * For every other handler it sends one request per service org, app account and org service
 * through dispatchAndCaptureResponse. The responses that dispatch returns are cached with
 * CloseAccountInternalUtil.putResponseInCache under the request id and handler, and close_account
 * and close_members responses also drive status updates through processCloseHandlerResponse.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.CloseAccountUtil.AccountCloseType;
import com.zoho.accounts.CloseAccountUtil.HandlerType;
import com.zoho.accounts.internal.ca.CAServiceResponse;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.resource.task.TaskExecutor.QueueInfoKey;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseAccountHandlerDispatcher extends Thread 
{
	static final Logger LOGGER = Logger.getLogger(CloseAccountHandlerDispatcher.class.getName());
	
	/**
	 * Set once by run; the delete_account path skips the service whose name equals this value.
	 */
	static String iamservice = null;
	
    /**
     * Shared between every enQ caller and the dispatcher thread; take in run blocks while it is
     * empty, and the no-argument LinkedBlockingQueue allows up to Integer.MAX_VALUE entries, so
     * offer normally succeeds.
     */
    private static LinkedBlockingQueue<CloseAccountInfo> closeAccountUpdateQueue = new LinkedBlockingQueue<CloseAccountInfo>();

    /**
     * Overload for a close with a known close type; zoid is left null, so org services get the
     * zuid for a personal user and the user's zoid otherwise.
     */
    public static void enQ(HandlerType handlertype, String ZUID, AccountCloseType closeType, String requestID, List<ServiceOrg> sorgs, List<AppAccount> appAccs, List<String> orgServices)
    {
    	enQ(new CloseAccountInfo(handlertype, ZUID, null, closeType, requestID, sorgs, appAccs, orgServices));
    }
    /**
     * Overload with a zoid and no close type; with closeType null, notifyRemoteServices sends the
     * zoid to org services unless it is invalid or "-1".
     */
    public static void enQ(HandlerType handlertype, String ZUID, String zoid, String requestID, List<ServiceOrg> sorgs, List<AppAccount> appAccs, List<String> orgServices)
    {
    	enQ(new CloseAccountInfo(handlertype, ZUID, zoid, null, requestID, sorgs, appAccs, orgServices));
    }

    /**
     * Runs the whole notification in the caller's thread on a throwaway instance and logs, rather
     * than rethrows, any exception. The elapsed time is logged in whole seconds by integer
     * division, so 1999 ms logs as 1.
     */
    public static void notifyNow(CloseAccountInfo clAccInfo){
    	long startTime = System.currentTimeMillis();
    	try{
    		new CloseAccountHandlerDispatcher().notifyRemoteServices(clAccInfo);
    	}catch(Exception e){
    		LOGGER.log(Level.SEVERE, "Exception in invoking the remote notification: ReqID:" + clAccInfo.reqId + ", Zuid:" + clAccInfo.zid, e);
    	}
    	long endTime = System.currentTimeMillis();
    	long timeInSec= (endTime-startTime)/1000;
    	LOGGER.log(Level.INFO, "ReqID:{0}, Zuid:{1}. Time take to invoke the handler: {2} seconds", new Object[] { clAccInfo.reqId, clAccInfo.zid, timeInSec });
    }
    
    public static void enQ(CloseAccountInfo clAccInfo) 
	{
		LOGGER.log(Level.FINE, "In enQ {0} ", clAccInfo.zid);

		// The flag is set only inside run, so a dispatcher thread is started when none has yet
		// reached run.
		if (!started) {
			new CloseAccountHandlerDispatcher().start();
		}
		if (!closeAccountUpdateQueue.offer(clAccInfo))
		{
			LOGGER.log(Level.WARNING, "Error in enQ {0} ", clAccInfo.zid);
		}
	}

    /**
     * Checked by enQ and set to true by run; it is never reset.
     */
    static boolean started = false;

    @Override
    public void run() 
	{
		started = true;
		
		// Read once per thread, before the loop, for use by the delete_account path.
		iamservice = Util.getIAMServiceName();
		
		// Each item's exception is caught and logged inside the loop, so one failing request does
		// not stop later ones.
		while (true) {
			try 
			{
				CloseAccountInfo uInfo = closeAccountUpdateQueue.take();
				
				// Renames the worker for each item after the zuid and the submitting thread, for
				// example "CA-ASYNC:DEL_ZUID:123_#_http-4" for zuid 123 enqueued from thread
				// http-4.
				String threadName = "CA-ASYNC:DEL_ZUID:" + uInfo.zid + "_#_" + uInfo.jobSubmittedThreadId;
				Thread.currentThread().setName(threadName);
				
				LOGGER.log(Level.FINE, "Dequed  closeAccountUpdateQueue : {0} ", uInfo);
				notifyRemoteServices(uInfo);
			} catch (Exception e)
			{
				LOGGER.log(Level.WARNING, null, e);
			}
		}
	}

	private void notifyRemoteServices(CloseAccountInfo clInfo) throws Exception 
	{
		String zuidToClose = clInfo.zid;
		String requestId = clInfo.reqId;
		List<ServiceOrg> sOrgs = clInfo.sOrgs;
		List<AppAccount> appAccs = clInfo.appAccs;
		List<String> orgServices = clInfo.orgServices;
		HandlerType handler = clInfo.handlerType;
		AccountCloseType closetype = clInfo.closeType;
		String devSetupURL = clInfo.devSetupURL;
		
		// Example: request id "r1" with handler close_account gives
		// "/iamcloseaccount/r1/close_account", which getCloseAccountHandlerURL appends to the
		// service base URL.
		String invokeURL = "/iamcloseaccount/" + requestId + "/" + handler;

////////////Special Handling Begin
		if (HandlerType.delete_account == handler) {
			// Service names are lowercased, so service orgs and app accounts of the same app share
			// one id array; two orgs of app "CRM" produce {"crm": [zsoid1, zsoid2]}.
			Map<String/* ServiceName */, JSONArray/* ID_List */> serNameVsIdList = new HashMap<String, JSONArray>();
			if (sOrgs != null && !sOrgs.isEmpty()) {
				for (ServiceOrg sorg : sOrgs) {
					String serviceName = sorg.getAppName();
					serviceName = serviceName.toLowerCase();
					JSONArray ids = serNameVsIdList.containsKey(serviceName) ? serNameVsIdList.get(serviceName) : new JSONArray();
					ids.put(sorg.getZsoid());
					serNameVsIdList.put(serviceName, ids);
				}
			}
			if (appAccs != null && !appAccs.isEmpty()) {
				for (AppAccount ap : appAccs) {
					String serviceName = ap.getAppName();
					serviceName = serviceName.toLowerCase();
					JSONArray ids = serNameVsIdList.containsKey(serviceName) ? serNameVsIdList.get(serviceName) : new JSONArray();
					ids.put(ap.getZaaid());
					serNameVsIdList.put(serviceName, ids);
				}
			}
			// Org services send a single id: the zuid for a personal user, otherwise the user's
			// zoid. put replaces any array already built under that name.
			if (orgServices != null && !orgServices.isEmpty()) {
				String zuidOrZoid = zuidToClose;
				if (closetype != AccountCloseType.PERSONAL_USER) {
					User u = Util.USERAPI.getUserFromZUID(zuidToClose);
					zuidOrZoid = u.getZoid();
				}
				for (String serviceName : orgServices) {
					JSONArray ids = new JSONArray();
					ids.put(zuidOrZoid);
					serNameVsIdList.put(serviceName, ids);
				}
			}

			HashMap<String/* ServiceName */, String/* Response */> servNamevsResponse = new HashMap<String, String>();
			Iterator<String> serviceItr = serNameVsIdList.keySet().iterator();

			for (String service; serviceItr.hasNext();) {
				service = serviceItr.next();
				// Null keys and the service's own name are skipped, so only other services are
				// called.
				if (service == null || iamservice.equals(service)) 
				{
					continue;
				}
				String params = "";
				String serviceName = service.toLowerCase();
				JSONObject reqJson = new JSONObject();
				reqJson.put("zids", serNameVsIdList.get(serviceName));
				params = reqJson.toString();
				// Services unknown to SERVICEAPI are skipped and get no entry in the response map.
				Service serv = Util.SERVICEAPI.getService(CloseAccountInternalUtil.getExternalServiceName(serviceName));
				if (serv != null) 
				{
					String response = dispatch(serv, devSetupURL, invokeURL, params);
					servNamevsResponse.put(serviceName, response);
				}
			}
			// Cached even when no service was called, so the request id and handler always get an
			// entry on this path.
			CloseAccountInternalUtil.putResponseInCache(requestId, handler, servNamevsResponse);
			return;
		}
///////Special Handling End
		
/////////General Handling
		boolean isPreCloseCheckHandler = (handler == HandlerType.pre_close_account_check) || (handler == HandlerType.pre_close_members_check);
		HashMap<String/* AppID */, String/* Response */> serIdvsResponse = new HashMap<String, String>();
		if (sOrgs != null && !sOrgs.isEmpty()) {
			for (ServiceOrg sorg : sOrgs) {
				int type = sorg.getOrgType();
				OrgType sot = OrgType.valueOf(type, true, false);
				// Service orgs whose numeric type maps to no OrgType are skipped, because the
				// service name comes from that OrgType.
				if (sot == null || isPreCloseCheckHandler && !sorg.isExposedOrgType()) 
				{
					continue;
				}
				String serviceName = sot.getServiceName();
				dispatchAndCaptureResponse(sorg.getZsoid(), zuidToClose, handler, closetype, String.valueOf(type), serviceName.toLowerCase(), devSetupURL, invokeURL, serIdvsResponse, clInfo.zuidsStr, clInfo.isHandlerTesting);
				// Test requests only capture responses; they never update account status.
				if (clInfo.isHandlerTesting)
					continue;
				processCloseHandlerResponse(sorg, handler, serIdvsResponse, zuidToClose);
			}
		}
		if (appAccs != null && !appAccs.isEmpty()) {
			for (AppAccount ap : appAccs) {
				if (isPreCloseCheckHandler && !ap.isExposedOrgType()) 
				{
					continue;
				}
				String serviceName = ap.getAppName();
				serviceName = serviceName.toLowerCase();
				String zaaid = ap.getZaaid();

				dispatchAndCaptureResponse(zaaid, zuidToClose, handler, closetype, String.valueOf(ap.getOrgType()), serviceName, devSetupURL, invokeURL, serIdvsResponse, clInfo.zuidsStr, clInfo.isHandlerTesting);
				if (clInfo.isHandlerTesting)
					continue;
				processCloseHandlerResponse(ap, handler, serIdvsResponse, zuidToClose);
			}
		}
		if (orgServices != null && !orgServices.isEmpty()) {
			String zuidOrZoid = zuidToClose;
			// With no close type, a valid zoid other than "-1" is used; a null or "-1" zoid falls
			// back to the zuid.
			if (closetype == null) 
			{
				zuidOrZoid = (Util.isValid(clInfo.zoid) && !"-1".equals(clInfo.zoid))? clInfo.zoid : zuidToClose;
			}
			else if (closetype != AccountCloseType.PERSONAL_USER) 
			{
				User u = Util.USERAPI.getUserFromZUID(zuidToClose);
				zuidOrZoid = u.getZoid();
			}
			for (String serviceName : orgServices) 
			{
				// The service name is passed as the org type, so these responses are keyed as
				// "<serviceName>_<zuidOrZoid>".
				dispatchAndCaptureResponse(zuidOrZoid, zuidToClose, handler, closetype, serviceName, serviceName, devSetupURL, invokeURL, serIdvsResponse, clInfo.zuidsStr, clInfo.isHandlerTesting);
			}
		}
		// Unlike the delete_account path, the cache is written only when Util.isValidMap accepts
		// the response map.
		if (Util.isValidMap(serIdvsResponse))
		{
			CloseAccountInternalUtil.putResponseInCache(requestId, handler, serIdvsResponse);
		}
	}

	/**
	 * Posts one request for one id and records the result in serIdvsResponse under
	 * "<orgType>_<zid>", for example "5_1234". Unknown services are skipped. Outside test
	 * requests, services without the new handler enabled for this handler are also skipped.
	 */
	private static void dispatchAndCaptureResponse(String zid, String zidToClose, HandlerType handler, AccountCloseType clType, String orgType, String serviceName, String devSetupURL, String invokeURL, HashMap<String/* AppID */, String/* Response */> serIdvsResponse, String zuidsStr, boolean isHandlerTestRequest) 
	{
		Service serv = Util.SERVICEAPI.getService(CloseAccountInternalUtil.getExternalServiceName(serviceName));
		if (serv == null || ( ! isHandlerTestRequest && ! CloseAccountInternalUtil.isNewHandlerEnabled(serv.getServiceName(), handler)))
		{
			return;
		}
		JSONObject reqJson = new JSONObject();
		reqJson.put("zid", zid);
		reqJson.put("zuid_to_close", zidToClose);
		if (Util.isValid(zuidsStr))
		{
			reqJson.put("zuids_str", zuidsStr);
		}
		if (clType != null) 
		{
			reqJson.put("account_close_type", clType.getCloseType());
		}
		String params = reqJson.toString();
		String response = dispatch(serv, devSetupURL, invokeURL, params);
		// Responses to handle_pre_close_members are sent but not recorded, so they never reach the
		// cache or status processing.
		if (handler == HandlerType.handle_pre_close_members)
			return;
		String key = orgType + "_" + zid;
		serIdvsResponse.put(key, response);
	}

	/**
	 * Returns the "response" object stamped with modified_time when the service reports success.
	 * It returns the "error" string when the service reports an error. In every other case it
	 * returns the CA103 error code: an empty reply, success without "response", or any exception
	 * including timeouts.
	 */
	private static String dispatch(Service service, String devSetupURL, String invokeURL, String params) 
	{
		String url = null;
		try {
			url = getCloseAccountHandlerURL(service, devSetupURL, invokeURL);
			String iscSignature = SecurityUtil.sign();
			Map<String, String> headers = new HashMap<>();
			// Each call carries a fresh system signature from SecurityUtil.sign in the
			// ZS-SystemAuthorization header; the POST times out after 60000 ms.
			headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
			String serviceResponse = CSUtil.connectAndPostwithException(url, params, headers, 60000, null, "application/json");
			if (IAMUtil.isValid(serviceResponse)) {
				JSONObject serviceResponseJson = new JSONObject(serviceResponse);
				if ("success".equals(serviceResponseJson.optString("result"))) {
					if (serviceResponseJson.has("response")) {
						LOGGER.log(Level.INFO, "Received response from service {0} url {1} ", new Object[] { serviceResponseJson, url });
						JSONObject respJson = serviceResponseJson.getJSONObject("response");
						respJson.put("modified_time", System.currentTimeMillis());
						return respJson.toString();
					}
				} else if (serviceResponseJson.has("error")) {
					LOGGER.log(Level.WARNING, "Error in getting response from service {0} url {1}", new Object[] { serviceResponseJson, url });
					return serviceResponseJson.optString("error");
				}
			}
			LOGGER.log(Level.WARNING, "Invalid response from service url : {0} response : {1} ", new Object[] { url, serviceResponse });
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while initiating handler. service url : {0}, Exception : {1}", new Object[] { url, e });
		}
		return IAMErrorCode.CA103.getErrorCode();
	}

	/**
	 * Chooses the base URL in three steps. A development setup with a trusted devSetupURL uses
	 * that URL. Otherwise a trusted per-service "close.account.dev.url" setting is used. Failing
	 * both, the service's web URL is used. invokeURL is appended in every case.
	 */
	public static String getCloseAccountHandlerURL(Service service, String devSetupURL, String invokeURL) 
	{
		String serviceURL = null;
		if(Util.isDevelopmentSetup() && IAMUtil.isTrustedDomain(devSetupURL))
		{
			serviceURL = devSetupURL;
		}
		else
		{
			String serviceConfigURL = AppConfiguration.getConfiguration(service.getServiceName(), "close.account.dev.url", "");
			if(IAMUtil.isTrustedDomain(serviceConfigURL))
			{
				serviceURL = serviceConfigURL;
			}
			else
			{
				serviceURL = service.getWebUrl();
			}
		}
		return serviceURL + invokeURL;
	}

	/**
	 * Carries one notification request from the enqueuing caller to notifyRemoteServices.
	 */
	public static class CloseAccountInfo
	{
		String zid="";
		String zuidsStr;
		String zoid;
		String reqId = "";
		List<ServiceOrg> sOrgs = null;
		String serviceName = null;
		HandlerType handlerType = null;
		List<AppAccount> appAccs = null;
		List<String> orgServices = null;
		AccountCloseType closeType = null;
		String devSetupURL = "";
		boolean isHandlerTesting;
		private String jobSubmittedThreadId;

		public CloseAccountInfo(HandlerType handler, String ZUID, String zoid, AccountCloseType closeType, String reqId, List<ServiceOrg> sorgs, List<AppAccount> appAccs, List<String> orgServices)
		{
			// Leaves zuidsStr and devSetupURL null and marks the request as not a test.
			this(handler, ZUID, zoid, closeType, reqId, sorgs, appAccs, orgServices, null, null, false);
		}
		public CloseAccountInfo(HandlerType handler, String ZUID, String zoid, AccountCloseType closeType, String reqId, List<ServiceOrg> sorgs, List<AppAccount> appAccs, List<String> orgServices, String zuidsStr, String devSetupURL, boolean isHandlerTestRequest)
		{
			zid = ZUID;
			this.zuidsStr = zuidsStr;
			this.zoid = zoid;
			this.reqId = reqId;
			this.sOrgs = sorgs;
			this.appAccs = appAccs;
			this.orgServices = orgServices;
			this.handlerType = handler;
			this.closeType = closeType;
			this.devSetupURL = devSetupURL;
			
			this.isHandlerTesting = isHandlerTestRequest;
			// Captured at construction, so it names the thread that built the request, not the
			// dispatcher thread; run uses it in the worker's name.
			this.jobSubmittedThreadId = Thread.currentThread().getName();
		}
		
		@Override
		public String toString() 
		{
			// Leaves out zoid, closeType, devSetupURL and the test flag.
			return "ZID = " + zid +""
					+ ", Request Id = " + reqId 
					+", Handler = "+ handlerType 
					+"  , ServiceOrgs = " + sOrgs
					+ ", AppAccount = " + appAccs
					+ ", OrgServices = " + orgServices;
		}
	}
	
	public static long getQueueSize() 
	{
		return closeAccountUpdateQueue.size();
	}
	public static JSONObject getQueueInfo()
	{
		JSONObject obj = new JSONObject();
		try
		{
			long currentQueueSize = getQueueSize();
			obj.put(QueueInfoKey.CURRENT_QUEUE_SIZE.getValue(), currentQueueSize);
			// The maximum is always reported as -1, whatever the queue's capacity.
			obj.put(QueueInfoKey.MAX_QUEUE_SIZE.getValue(), -1);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting Queue Info ", e);
		}
		return obj;
	}

	/**
	 * Acts only for close_account and close_members. It looks up the captured response by org type
	 * and getZid, and it skips missing, invalid, error or in-progress responses. close_account
	 * applies the response to the app service. close_members first narrows the response to the
	 * user being closed. Exceptions are logged so the loop in notifyRemoteServices continues.
	 */
	private static void processCloseHandlerResponse(AppService appService, HandlerType handler, HashMap<String/* AppID */, String/* Response */> serIdvsResponse, String zuidToClose) {
		if (HandlerType.close_account != handler && HandlerType.close_members != handler) {
			return;
		}
		String key = appService.getOrgType() + "_" + appService.getZid();
		String response = serIdvsResponse.get(key);
		if (!Util.isValid(response)) {
			return;
		}
		CAServiceResponse resp = new CAServiceResponse(response);
		if (resp.inInvalidOrErrorResponse() || resp.isInProgress()) {
			return;
		}
		try {
			if (HandlerType.close_account == handler) {
				resp.handleCloseAccountHandlerResponse(appService);
			} else {
				CAServiceResponse userResp = getServiceResponseForUser(resp, zuidToClose);
				if (userResp != null) {
					userResp.handleCloseMemberHandlerResponse(appService, zuidToClose);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@Exception when updating status on service response. Zuid:" + zuidToClose + ", AppId:" + key + ", Handler:" + handler, e);
		}
	}

	/**
	 * Returns the user's part of a close_members response, or null when it is missing, invalid, an
	 * error or still in progress.
	 */
	private static CAServiceResponse getServiceResponseForUser(CAServiceResponse serviceResponse, String zuidToClose) {
		CAServiceResponse userResp = serviceResponse.getResponseForUser(zuidToClose);
		if (userResp == null || userResp.inInvalidOrErrorResponse() || userResp.isInProgress()) {
			return null;
		}
		return userResp;
	}

}
