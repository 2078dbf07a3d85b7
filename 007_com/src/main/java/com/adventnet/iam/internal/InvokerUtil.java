/*
 * Static helpers for the internal API layer: resolving a ticket or an OAuth token into the current
 * user, and tracking per-thread request state. The OAuth path picks a token manager by auth
 * scheme, fetches an OAuthSuperToken, and for user tokens records it in thread-locals and turns it
 * into a Ticket. A group of ThreadLocals holds the remote IP, the API method id, its argument
 * signature, a system-call flag and an invoked flag. setCurrentRequestAPI records the id and
 * signature, isAgentInvokedProxyAPI matches later calls against them, and cleanUpThread resets
 * them between requests.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.tokenmanager.InternalApiKeyManager;
import com.zoho.accounts.internal.oauth2.tokenmanager.InternalDefaultOAuthTokenManager;
import com.zoho.accounts.internal.oauth2.tokenmanager.InternalJWTOAuthTokenManager;
import com.zoho.accounts.internal.oauth2.tokenmanager.InternalNormalOAuthTokenManager;
import com.zoho.accounts.internal.oauth2.tokenmanager.InternalSchedulerTokenManager;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.logs.LogsThreadLocal;
import com.zoho.accounts.stats.APIStats;
import com.zoho.iam2.rest.OAuthSuperToken;
import com.zoho.resource.AuthHeader;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class InvokerUtil{

	static final Logger LOGGER = Logger.getLogger(InvokerUtil.class.getName());
	
	public static final String IGNORE_API_ACL = "ignore_api_acl";//No I18N
	public static final String SKIP_INVITATION_ROLECHECK = "skip_invitation_rolecheck";//No I18N
	
	/**
	 * With the config flag set, the ticket is validated through AUTHAPI, and a failure is logged
	 * and yields null. Otherwise TicketManager.getTicket is tried first and loadTicket only on a
	 * miss; null means neither found it.
	 */
	public static Ticket validateForTicket(String ticket, HttpServletRequest request) {
		Ticket t=null;
		if((Boolean)AccountsConfiguration.getConfigurationTyped("disable.mdm.device.check.IAM2.calls",false)) {
    		try {
				t=Util.AUTHAPI.validate(ticket, Util.getIAMServiceName(), IAMProxy.getAPITicketDomain(), IAMProxy._getIAMInstance().getRemoteIPAddr(request), IAMUtil.getUserAgent(request), false, null,null,true);
			} catch (IAMException e) {
				LOGGER.log(Level.INFO,"Exception while validating token",e);
			}
    	}else {
			t=TicketManager.getTicket(ticket,  request, null,Util.getIAMServiceName(), IAMProxy.getAPITicketDomain());
			if(t==null) {
				t=TicketManager.loadTicket(ticket,Util.getIAMServiceName(),request, null, IAMProxy.getAPITicketDomain()); 
			}
    	}
		return t;
	}

	/**
	 * Returns null for an invalid token or for any scheme other than oauthtoken, zapikey or
	 * scheduler. An oauthtoken starting with "jwt_" is handled by the JWT manager, whose jti id is
	 * then stored against the fetched token.
	 */
	public static OAuthSuperToken getOAuthBasedTokenFromInternalABTManager(String oauthToken,String serviceName,HttpServletRequest request,AuthHeader.Scheme scheme) throws IAMException{
		
		InternalDefaultOAuthTokenManager internalTokenManager= null;
		if(!Util.isValid(oauthToken)) {
			return null;
		}
		if(scheme == AuthHeader.Scheme.oauthtoken ) {
			boolean isJWT = oauthToken.startsWith("jwt_");
			if(isJWT) {
				internalTokenManager=new InternalJWTOAuthTokenManager(oauthToken);
			}else {
				internalTokenManager=new InternalNormalOAuthTokenManager(oauthToken);
			}
		} else if(scheme == AuthHeader.Scheme.zapikey ) {
			internalTokenManager = new InternalApiKeyManager(oauthToken);
		}else if(scheme == AuthHeader.Scheme.scheduler ) {
			internalTokenManager = new InternalSchedulerTokenManager(oauthToken);
		}
	
		
		if(internalTokenManager!=null) {
			// init must run before fetchTicket; it binds the manager to the service name, the
			// request and the current client-portal ZAID.
			internalTokenManager.init("AaaServer", serviceName,ClientPortalUtil.getCurrentZAID(), request);
			OAuthSuperToken suToken = internalTokenManager.fetchTicket();
			if(internalTokenManager instanceof InternalJWTOAuthTokenManager) {
				String jtiId = ((InternalJWTOAuthTokenManager)internalTokenManager).getJTIID();
				OAuthDBUtil.setSuperTokenDetails(suToken, jtiId);
			}
			
			return suToken;
		}
		
		return null;
	}

	public static Ticket getOAuthBasedInstances(String oauthToken, String serviceName,
			HttpServletRequest request, AuthHeader.Scheme scheme) throws IAMException{
		// The client ZID and token are stored in thread-locals whenever a token is found, but a
		// Ticket is returned only for USER tokens. It is built from the user's data plus the raw
		// token under "TICKET".
		OAuthSuperToken suToken = getOAuthBasedTokenFromInternalABTManager(oauthToken, serviceName, request, scheme);
		if(suToken != null) {
			LogsThreadLocal.setOAuthClientZID(suToken.getClientZID());
			AccountsUtil.setCurrentOAuthToken(suToken);
			if(suToken.getZIDType() == OAuthToken.ZIDType.USER) {
				Map<String, Object> map = suToken.getUser().getData();
				map.put("TICKET", oauthToken);
				return new Ticket(map);
			}
		}
		return null;
	}

	public static String getRequestServiceName(){
		Service currentService = Util.getCurrentService();
		if(currentService != null){
			return currentService.getServiceName();
		}
		return null;
	}
	
	public static String getActualServiceName(){
		// When the stop flag is "true", or when no switch service is set, this falls back to the
		// service of the request.
		if("true".equals(AccountsConfiguration.getConfiguration("iam.mserv.context.check.stop", "false"))){
			return getRequestServiceName();
		}
		Service currentService = Util.getCurrentSwitchService();
		if(currentService == null){
			return getRequestServiceName();
		}
		return currentService.getServiceName();
	}
	
	/**
	 * Per-request state: a CURRENTAPI of -1 means no proxy API, CURRENTAPISIGN is the argument
	 * signature for that id, and a non-null CURRENTAPIINVOKED marks the API as already invoked.
	 */
	static final ThreadLocal<Boolean> ISREQUESTSYSTEM = new ThreadLocal<Boolean>();
	static final ThreadLocal<String> CURRENTREMOTEIP = new ThreadLocal<String>();
	static final ThreadLocal<Long> CURRENTAPI = new ThreadLocal<Long>();
	static final ThreadLocal<String> CURRENTAPISIGN = new ThreadLocal<String>();
	static final ThreadLocal<Boolean> CURRENTAPIINVOKED = new ThreadLocal<Boolean>();
	
	/**
	 * The signature has no setter here; setCurrentRequestAPI(null) clears it only when the parsed
	 * id is -1. The system flag is set to false rather than removed.
	 */
	public static void cleanUpThread() {
		try {
			setCurrentRemoteIp(null);
			setCurrentRequestAPI(null);
			setCurrentRequestIsSystemCall(false);
			setCurrentAPIInvoked(null);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@CLEARTHREADLOCAL: Exception at clearing invoker threadlocals ",e);
		} 
	}
	
	public static void setCurrentRemoteIp(String ip) {
		CURRENTREMOTEIP.set(ip);
	}
	
	public static String getCurrentRemoteIp() {
		return CURRENTREMOTEIP.get();
	}

	public static void setCurrentRequestIsSystemCall(boolean isSystemCall) {
		ISREQUESTSYSTEM.set(isSystemCall);
	}
	
	public static boolean isCurrentRequestSystemCall() {
		return isCurrentRequestSystemCall(IAMUtil.getCurrentRequest());
	}
	
	/**
	 * Off-premise, this is true only when a proxy API id is recorded and the flag was set to true.
	 * On-premise, it reads the "systemcall" request parameter, and a null request gives false.
	 */
	public static boolean isCurrentRequestSystemCall(HttpServletRequest req) {
		if(!Util.isOnPremise()) {
			if(!isProxyAPI()) {
				return false;
			}
			if(ISREQUESTSYSTEM.get() == null) {
				return false;
			}
			return ISREQUESTSYSTEM.get();
		} else {
			if(req != null) {
				return "true".equals(req.getParameter("systemcall"));
			}
		}
		return false;
	}
	
	//This will set serviceOrg/appAccount Info related to current user.	
	public static void setRemoteServiceOrgInfo(String serviceName, OAuthSuperToken suToken) throws IAMException{
		// Runs only for scheduler calls whose client type is internal-user based. It loads the org
		// and the user's membership for the token's org ZID, attaches them to the token and to the
		// thread through IAMUtil, and does nothing for other ZID types.
		if(isCurrentRequestSchedulerCall() && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(suToken.getClientType()).isInternalUserBased()) {
			int orgType = -1;
			try {
				switch(suToken.getOrgUserZidType()) {
					case APPACCOUNT:
						orgType = AccountsConstants.OrgType.getAppAccountOrgType(serviceName).getType(); 
						AppAccount appAccount = IAMProxy._getIAMInstance().getAppAccountVOAPI().getAppAccount(orgType, IAMUtil.getLong(suToken.getOrgUserZid()), suToken.getUser().getZUID());
						AccountMember appAccMember = IAMProxy._getIAMInstance().getAppAccountVOAPI().getMember(orgType, IAMUtil.getLong(suToken.getOrgUserZid()), suToken.getUser().getZUID());
						suToken.setAppAccount(appAccount);
						IAMUtil.setCurrentAppAccount(appAccount,appAccMember);
						break;
					case SERVICEORG:
						orgType = AccountsConstants.OrgType.getServiceOrgType(serviceName).getType();
						ServiceOrg sOrg = IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(orgType, IAMUtil.getLong(suToken.getOrgUserZid()), suToken.getUser().getZUID());
						ServiceOrgMember sOrgMember = IAMProxy._getIAMInstance().getServiceOrgAPI().getMember(orgType,IAMUtil.getLong(suToken.getOrgUserZid()), suToken.getUser().getZUID());
						suToken.setServiceOrg(sOrg);
						IAMUtil.setCurrentServiceOrg(sOrg,sOrgMember);
						break;
					default:
						break;
				}
			} catch (IAMException ie) {
				// orgType is still -1 if the lookup failed before the type was resolved; the
				// exception is logged and rethrown.
				LOGGER.log(Level.INFO,"Exception while setting org details of user. OrgType: {0}, OrgZid: {1}", new Object[]{orgType,  suToken.getOrgUserZid()});
				throw ie;
			}
		}
	}
	
	public static void setCurrentRequestAPI(String mid) {
		long id = IAMUtil.getLong(mid);
		CURRENTAPI.set(id);	
		// Clearing the signature together with a -1 id keeps a stale signature from matching a
		// later call.
		if(id == -1) {
			CURRENTAPISIGN.set(null);
		}
	}
	
	/**
	 * Skipped on-premise. An id already recorded (not -1) is reused; otherwise it is derived from
	 * the method and stored. The signature is always recomputed from that id and args.
	 */
	public static void setCurrentRequestAPI(Method m,Object[] args) {
		if(Util.isOnPremise()) {
			return;//not for on-premise apistats
		}
		
		long id = -1;
		if(CURRENTAPI.get() != null && CURRENTAPI.get() != -1) {
			id = CURRENTAPI.get();
		} else {
			id = APIStats.getMethodId(m);
			CURRENTAPI.set(id);	
		}
		String sign = APIStats.getAPISignature(id, args);
		CURRENTAPISIGN.set(sign);
	}
	
	public static void setCurrentAPIInvoked(Boolean invoked) {
		CURRENTAPIINVOKED.set(invoked);	
	}
	
	public static boolean isProxyAPI() {
		// A proxy API is active only when an id is stored and it is not -1.
		return CURRENTAPI.get() != null && CURRENTAPI.get() != -1 ? true: false;
	}
	
	public static Long getMethodId() {
        // Returns -1L when nothing is recorded on this thread.
        return CURRENTAPI.get() != null ? CURRENTAPI.get() : -1L;
    }
	
	/**
	 * True only when all four hold: a proxy API is active, the method id equals the recorded id,
	 * the API is not yet marked invoked, and the recorded signature equals the signature of these
	 * args. A null recorded signature gives false.
	 */
	public static boolean isAgentInvokedProxyAPI(Method m,Object[] args) {
		if(!isProxyAPI()) {
			return false;
		}
		long id = APIStats.getMethodId(m);
		if(CURRENTAPI.get() != id) {
			return false;
		}
		if(CURRENTAPIINVOKED.get() != null) {
			return false;
		}
		if(CURRENTAPISIGN.get() != null) {
			String sign = APIStats.getAPISignature(id, args);
			if(sign.equals(CURRENTAPISIGN.get())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isCurrentRequestSchedulerCall() {
		// False when there is no current request or the "isscheduler" parameter is absent, since
		// parseBoolean(null) is false.
		return IAMUtil.getCurrentRequest() != null && Boolean.parseBoolean(IAMUtil.getCurrentRequest().getParameter("isscheduler"));  // No I18N
	}
}
