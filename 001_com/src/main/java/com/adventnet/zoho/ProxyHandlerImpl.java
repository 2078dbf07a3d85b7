/*
 * Implements the hooks an API invoker calls around each proxied method: a per-thread result cache,
 * configuration switches, API statistics, a pre-invocation access check and switch-service
 * redirection. The cache is a single HashMap kept in a thread-local slot under a fixed key.
 * isBeanProxyThreadLocalApplicable decides whether the cache may be used, getFromThreadLocal and
 * addToThreadLocal read and write it, and clearBeanProxyThreadLocal discards it. invokerPreHandler
 * records the requested method and then runs validateACL. validateACL decides whether the calling
 * service or agent may use the method, enforces reauthentication age, and checks role
 * configuration and per-parameter annotations against the current user, account member, app
 * account and service org. A failure either throws an IAMException after recording a statistic, or
 * only logs it and increments a Redis counter.
 */
package com.adventnet.zoho;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.ServiceAPIAgentCache;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.AppResourceProto.App.AppAllowedMethods;
import com.zoho.accounts.IAMAPIAccessHandler.ReAuth;
import com.zoho.accounts.IAMAPIAccessHandler.RoleConfig;
import com.zoho.accounts.IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.orgHierarchyUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zaaidAdminValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingZgid;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingzaid;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidationUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidationUsingZgid;
import com.zoho.accounts.IAMAPIAccessHandler.zsoidAdminValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zuidSelfUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zuidValidationUsingIdentifier;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.stats.APIStats;
import com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl;
import com.zoho.resource.redis.RedisStats;
import com.zoho.resource.util.ThreadLocalObjects;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ProxyHandlerImpl implements ProxyHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ProxyHandlerImpl.class.getName());
	/**
	 * Thread-local key of the per-thread map from method signature to cached result;
	 * getFromThreadLocal, addToThreadLocal and clearBeanProxyThreadLocal all share this one slot.
	 */
	private static final String PROXY_THREAD_LOCAL_STORE = "PROXYTHREADLOCALSTORE";
	/**
	 * Checks whether Bean Proxy Thread local cache is enabled or no
	 * @param m the java method to be invoked
	 * @param args xml-rpc params
	 * @return true if Bean Proxy Thread local cache enabled or no false otherwise
	 * @see ThreadLocalObjects#getThreadLocal(String)
	 */
	@Override
	public boolean isBeanProxyThreadLocalApplicable(Method m, Object[] args) {
		// All four conditions must hold. Null args disable caching even for annotated methods, and
		// so does a thread with no current request. Because of short-circuiting, the annotation
		// and configuration are read only after the first two checks pass.
		return (args != null && IAMUtil.getCurrentRequest()!= null && m.isAnnotationPresent(IAMProxy.ProxyThreadLocalStore.class) && AccountsConfiguration.ENABLE_BEANPROXY_THREADLOCAL.toBooleanValue());
	}
	/**
	 * This function returns value from cache for the associated method
	 * @param m the java method to be invoked
	 * @param args xml-rpc params
	 * @return null if value is not present in cache else Object cached value
	 * @see ThreadLocalObjects#getThreadLocal(String)
	 */
	@Override
	public Object getFromThreadLocal(Method m, Object[] args, String methodSign) {
		// Until addToThreadLocal has run on this thread the map is absent and this returns null.
		// Because null results are never stored, a null return always means a miss.
		Object result = null;
		@SuppressWarnings("unchecked")
		HashMap<String, Object> resultsMap = (HashMap<String, Object>) ThreadLocalObjects
				.getThreadLocal(PROXY_THREAD_LOCAL_STORE);
		if (resultsMap != null) {
			result = resultsMap.get(methodSign);
			if(result != null) {
				String apiName = m.getDeclaringClass().getSimpleName() +"."+ m.getName();
				// Hits are counted under the declaring class's simple name joined to the method
				// name; for example, method getUser of class UserAPI counts as "UserAPI.getUser".
				RedisStats.getInstance("PROXYTHREADLOCAL").increment(apiName);
			}
		}
		return result;
	}
	/**
	 * This function puts value into cache for the associated method
	 * @param m the java method to be invoked
	 * @param args xml-rpc params
	 * @see ThreadLocalObjects#getThreadLocal(String)
	 */
	@Override
	public void addToThreadLocal(Method m, Object[] args, String methodSign, Object result) {
		// Null results are not cached, so a later call with the same signature goes to the real
		// invocation again.
		if (result != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> resultsMap = (HashMap<String, Object>) ThreadLocalObjects
					.getThreadLocal(PROXY_THREAD_LOCAL_STORE);
			if (resultsMap == null) {
				// The map is created lazily with a small initial capacity of 5, since only a few
				// signatures are expected per thread.
				resultsMap = new HashMap<String, Object>(5);
			}
			// A repeated methodSign overwrites the earlier cached value for that signature.
			resultsMap.put(methodSign, result);
			// updated threaded thread object
			ThreadLocalObjects.addToThreadLocal(PROXY_THREAD_LOCAL_STORE, resultsMap);
		}
	}
	
	public static void clearBeanProxyThreadLocal(){
		LOGGER.log(Level.FINE, "PROXY THREAD LOCAL STORE Clearance has been called");
		// Setting the slot to null drops every cached result at once; the next getFromThreadLocal
		// finds no map and misses.
		ThreadLocalObjects.addToThreadLocal(PROXY_THREAD_LOCAL_STORE, null);
	}
	/**
	 * Checks whether IAM2 memcache enabled/disabled and return the status to Invoker.
	 * @return true if IAM2 Memcache is enabled, false otherwise.
	 */
	@Override
	public boolean isCacheEnabled() {
		try {
			// Any exception while reading the flag is logged at INFO and treated as cache
			// disabled.
			return (AccountsConfiguration.IAM2_MEMCACHE.toBooleanValue());	
		}
		catch(Exception e) {
			LOGGER.log(Level.INFO, null, e);
			return false;
		}
	}
	
	/*
	 * Checks whether the XMLEvent based stream is enabled or not
	 * @return true if enable.xmlevent.stream is set to true by default it will be false
	 */
	@Override
	public boolean isXMLEventStreamEnabled() {
		// A missing key defaults to "false". The comparison ignores case, so "TRUE" also enables
		// the stream; any other value disables it.
		return "true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.xmlevent.stream", "false"));
	}
	/**
	 * This function would be invoked after invoking the actual api
	 * @param req the servlet request object
	 * @param args xml-rpc params
	 * @param method the method that has been invoked
	 * @param clientZaid zaid of the caller
	 * @param result returned by the api invocation
	 */
	@Override
	public void invokerPostHandler(HttpServletRequest req, Object[] args, Method method, String methodStr, String clientZaid, Object result) { 
	}
	
	/**
	 * Resolved once when the class loads; used as the recorded IP for server-side invocations that
	 * are not proxy API calls.
	 */
	private static final String LOCAL_IP = IAMUtil.getLocalHost();
	/**
	 * This util function is to record API statistics
	 * @param m API Method invoked
	 * @param args Arguments to the java method invoked
	 * @param type Result type depending on result
	 */
	@Override
	public void recordStatistic(Method m, Object[] args, APIStats.APIResultType type) {
		// Delegates with a null message, which is the form used for non-failure results.
		recordStatisticWithMessage(m, args, type, null);
	}
	/**
	 * This util function is to record API statistics
	 * @param m API Method invoked
	 * @param args Arguments to the java method invoked
	 * @param type Result type depending on result
	 * @param msg errorCode If it's failure
	 */
	@Override
	public void recordStatisticWithMessage(Method m, Object[] args, APIStats.APIResultType type, String msg) {
		// Returns before any lookup when statistics are not initialised, so nothing is recorded
		// and no request state is touched.
		if (!APIStats.isInited()) {
			return; // if it's not inited , we must not use this
		}
		// Defaults describe a server-side call: the accounts service id, SERVER_INVOCATION, and
		// this host's address.
		int serviceId = IAMProxy.getAccountsServiceId();
		APIStats.InvokedBy invoker = APIStats.InvokedBy.SERVER_INVOCATION;
		String ip = LOCAL_IP;
		boolean proxyAPI = InvokerUtil.isProxyAPI();
		// For proxy API calls the service id comes from the current service, or is -1 when there
		// is none, and the IP is the remote caller's. The invoker type becomes
		// INTERNAL_API_INVOCATION, then AGENT_INVOCATION for agent calls, which also sets the
		// current-API-invoked flag, and finally IAM_AGENT_INVOCATION when that agent call is a
		// system call.
		if (proxyAPI) {
			Service service = Util.getCurrentService();
			if (service != null) {
				serviceId = service.getServiceId(); 
			} else {
				serviceId = -1;
			}
			invoker = APIStats.InvokedBy.INTERNAL_API_INVOCATION;	
			ip = InvokerUtil.getCurrentRemoteIp();
			if (InvokerUtil.isAgentInvokedProxyAPI(m, args)) {
				InvokerUtil.setCurrentAPIInvoked(true);
				invoker = APIStats.InvokedBy.AGENT_INVOCATION;
				if (InvokerUtil.isCurrentRequestSystemCall()) {
					invoker = APIStats.InvokedBy.IAM_AGENT_INVOCATION;
				}
			}
		}
		APIStats.recordStat(serviceId, ip, invoker, m, type, msg);
	}

	/**
	 * This function would be invoked before invoking the actual api
	 * @param req the servlet request object
	 * @param args xml-rpc params
	 * @param method the method that has been invoked
	 * @param clientZaid zaid of the caller
	 * @throws Exception if there is any validation errors for the method invocation
	 * 	Possible Errors include ACL Errors or others
	 * 
	 */
	@Override
	public void invokerPreHandler(HttpServletRequest req, Object[] args, Method method, String methodStr, String clientZaid) throws Exception {
		// The method and args are recorded before the ACL check, so they are set even when
		// validateACL throws.
		InvokerUtil.setCurrentRequestAPI(method, args);
		validateACL(req,args,method,methodStr,clientZaid);
	}
	
	/*
	 * Checks whether the API requires reauthentication based on the session time
	 * @param reauthInterval the allowed reauth interval in seconds
	 */
	
	private static void isReauthRequired(long reauthInterval) {
		// Throws IAMSecurityException when there is no current user, or when more time has passed
		// since the last reauthentication than reauthInterval seconds allows. The user check comes
		// first, so even a non-positive interval or a client-portal user needs a current user.
		try
		{
		if(IAMUtil.getCurrentUser() == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.ACL01, "Current User should be there for invoking this operation");
			}
			 if(reauthInterval <= 0)
			{
				return;
			}
			if(IAMUtil.getCurrentUser().isClientPortalUser())
			{
				return;
			}
			// A value of -1 means no reauthentication was found for the session. The branch below
			// handles that case for ticket users.
			long lastReauthTime = Util.AUTHAPI.getLastReauthTimeUsingActionID(null);
			
			// For a Ticket user with no recorded reauthentication, the ticket's creation time is
			// used instead.
			if(lastReauthTime == -1 && IAMUtil.getCurrentUser() instanceof Ticket)
			{
				Ticket ticket = (Ticket)IAMUtil.getCurrentUser();
				lastReauthTime = ticket != null ? ticket.getCreatedTime() : -1;
			}
			
			//reauthTime will be in seconds
			if((System.currentTimeMillis() - lastReauthTime)> reauthInterval * 1000)
			{
				// Worked example: an interval of 300 allows 300000 ms, so a reauthentication
				// 400000 ms ago throws Z223. If lastReauthTime stays -1, the difference is the
				// current epoch time plus one, which exceeds any ordinary interval.
				LOGGER.log(Level.INFO, "Reauth session expired, user must reauthenticate to access API.:: ServiceName:{0} ",
						new Object[]{Util.getCurrentService().getServiceName()});
				throw new IAMException(IAMException.IAMErrorCode.Z223, "ReAuth Required");
			}
		}
		catch(Exception e)
		{
			// An IAMException is converted to an IAMSecurityException carrying the same error
			// code; any other exception is rethrown through a cast to IAMSecurityException.
			LOGGER.log(Level.WARNING, "Exception occured while getting current user last reauth time :: ", e);
			if(e instanceof IAMException){
				throw new IAMSecurityException(((IAMException)e).getErrorCode());
			}
			throw (IAMSecurityException)e;
		}
	}
	
	/**
	 * The method passes a service or agent gate first, then an optional reauthentication check,
	 * then role and parameter checks. The role and parameter checks run only when a RoleConfig
	 * annotation is present and the app configuration enables ACL for the method.
	 */
	private void validateACL(HttpServletRequest req, Object[] args, Method method, String methodStr,String clientZaid)throws Exception{
		RoleConfig roleConfig = method.getAnnotation(RoleConfig.class);
		// A method is restricted by annotation only when the RoleConfig value is exactly
		// "restrict".
		boolean isRestrictMethod = roleConfig != null ? "restrict".equals(roleConfig.value()) : false;
		boolean isServiceAPI = false;
		// Methods not restricted by annotation are still restricted by a per-service configuration
		// flag. Methods declared on ServiceAPIAgentCache, ServiceAPI or ServiceInternalAPI are
		// exempt from that flag.
		if(!isRestrictMethod){
			isServiceAPI = method.getDeclaringClass()==ServiceAPIAgentCache.class 
					|| method.getDeclaringClass() == ServiceAPI.class
					|| method.getDeclaringClass() == ServiceInternalAPI.class;
			isRestrictMethod = !isServiceAPI && "true".equalsIgnoreCase(AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_AGENT_METHOD_RESTRICTION.getValue(InvokerUtil.getRequestServiceName()).toString());
		}
		boolean isOurAgent = InvokerUtil.isCurrentRequestSystemCall();
		
		// System-call restriction applies only to our own agent calling a method outside the three
		// service-API classes, and only while the global flag is "true".
		boolean isSysCallRestrictionEnabled = !isServiceAPI && isOurAgent && "true".equalsIgnoreCase(AccountsConfiguration.ENABLE_SYSTEMCALL_METHOD_RESTRICTION.getValue().toString());
		
		// Because && binds tighter than ||, the check passes when there is no system-call
		// restriction and the caller is our agent or the method is unrestricted, or else when the
		// service's allowed-method list permits methodStr. Example: an external service calling a
		// restricted method depends entirely on that list; if it is refused, the else branch
		// throws ACL03, or ACL04 for our agent.
		if(!isSysCallRestrictionEnabled && (isOurAgent || !isRestrictMethod) || Util.SERVICEAPI.validateServiceAllowedMethods(methodStr, isOurAgent)){//checking whether corresponding service is allowed to use the Requested method
			ReAuth reAuth = method.getAnnotation(ReAuth.class);
			if(reAuth!=null){
				// Reauthentication is enforced before any role checks and throws
				// IAMSecurityException on failure.
				isReauthRequired(reAuth.time());
			}
			// For our own agent the allowed-method entry is read from the fixed default service
			// configuration; for others it is read from the requesting service's configuration.
			AppAllowedMethods allowedMethod = AppConfiguration.getInstance(isOurAgent ? "AaaServer" : InvokerUtil.getRequestServiceName()).getAllowedMethod(methodStr);
			// Role checks run only when a RoleConfig is present and the method either has no
			// configured entry or has ACL enabled. They are also skipped on a client server when a
			// valid clientZaid is given.
			if(roleConfig != null && (allowedMethod == null || allowedMethod.getIsAclEnabled()) && (!IAMUtil.isValid(clientZaid) || !ClientPortalUtil.isClientServer())){//ACL Validation
				boolean isUserAppRoleOperationAllowed=false;
				boolean orgHeirarchyMatched=false;
				boolean isAllowedOrgRolesMatched=false;
				// selfRoleValidationMatched and isZaidValidationMatched start true and fail only
				// when a parameter check clears them. The other flags start false and must be
				// earned.
				boolean selfRoleValidationMatched=true;
				boolean isZaidValidationMatched=true;
				boolean isSelfInvoked=false;
				boolean isAppAccountExternalUserAllowed=false;
				boolean isServiceOrgValidationMatched = false;
				boolean isZaaidValidationMatched = false;
				boolean isZsoidValidationMatched = false;
				AccountMember accountMember=IAMUtil.getCurrentAccountMember();
				// Throw mode requires the annotation's validateACL to be set, plus either the
				// value "restrict" or the service setting "throws.invoker.acl.exception". Without
				// throw mode, failures are only logged and counted.
				boolean validateACL = roleConfig.validateACL();
				if(validateACL){
					validateACL=("restrict".equals(roleConfig.value()) );
					if(!validateACL){
						validateACL=Boolean.valueOf(AppConfiguration.getInstance(InvokerUtil.getRequestServiceName()).getValue("throws.invoker.acl.exception", "false"));
					}
				}
				// With no current user, throw mode fails with ACL01. Otherwise the call is logged
				// and counted under "NOUSER", and every later check is skipped because each one
				// needs a user.
				if(IAMUtil.getCurrentUser()==null){
					if(validateACL){
						recordStatisticWithMessage(method, args, APIStats.APIResultType.SERVER_EXCEPTION , IAMErrorCode.ACL01.getErrorCode());
						throw new IAMException(IAMErrorCode.ACL01, "Current User should be there for invoking this operation");
					}
					if (roleConfig.validateACL()) {
						if ("true".equals(AccountsConfiguration.getConfiguration("enable.acl.nouser.log", "true"))) {
							LOGGER.log(Level.INFO,
									"CURRENT USER NOT FOUND  OPERATION:{0} serviceName: {1} zarid : {2} ,zaaid : {3} ,class : {4}, method : {5}, msg : {6}, remoteIP : {7}, remoteuserIP : {8} currentUser : {9}",
									new Object[] { roleConfig.operation(), InvokerUtil.getRequestServiceName(),
											IAMUtil.getCurrentAccountMember() != null ? IAMUtil.getCurrentAccountMember().getUserRole() : null,
											IAMUtil.getCurrentAppAccount() != null ? IAMUtil.getCurrentAppAccount().getZaaid() : null,
											method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method), "NOUSER", req.getRemoteAddr(), IAMUtil.getRemoteUserIPAddress(req), IAMUtil.getCurrentUser() });
						}
						// A failure to record statistics is logged and never blocks the API call.
						try {
							RedisStats.operationStats(InvokerUtil.getRequestServiceName(), method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method), "NOUSER");
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "exception while recording api stats", e);
						}
					}
				}
				if(IAMUtil.getCurrentUser() != null){
					// Grants the operation when any of the member's zarids maps to a role in the
					// requesting service that lists the annotation's operation name; the first
					// match ends the loop. A member of user type 4 also sets the external-user
					// flag, which skips the zaid checks below. DEFAULT_MANAGEMENT never goes
					// through this lookup.
					if(roleConfig.operation() != AppRoleOperation.DEFAULT_MANAGEMENT && accountMember!=null){
						Map<String, Role> roles=ProtoUtil.getRoleOperation(InvokerUtil.getRequestServiceName());
						if(roles!=null && accountMember.getZarids() != null){
							allZarid:
							for(String zarid : accountMember.getZarids()){
								Role role=roles.get(zarid);
								if(role != null){
									if(role.getRoleOperations()!=null && role.getRoleOperations().contains(roleConfig.operation().toString())){
										isUserAppRoleOperationAllowed=true;
										if(4==accountMember.getUserType()){
											isAppAccountExternalUserAllowed=true;
										}
										break allZarid;
									}
								}
							}
						}
					}

					// Invitation and provisioning are granted without a matching role when the
					// service's "roleconfig.enabled.service" setting is "true", which is its
					// default.
					if(!isUserAppRoleOperationAllowed && (roleConfig.operation() == AppRoleOperation.USER_INVITATION || roleConfig.operation() == AppRoleOperation.USER_PROVISION)){
						String currentService = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName():"AaaServer";
						if("true".equals( AppConfiguration.getConfiguration(currentService, "roleconfig.enabled.service", "true"))) {
							LOGGER.log(Level.INFO,"@@@ AppRole Validation Skipped Service :: Operation:{0} serviceName: {1} ", new Object[]{roleConfig.operation(),InvokerUtil.getRequestServiceName()});
							isUserAppRoleOperationAllowed = true;
						}
					}
					if(!isUserAppRoleOperationAllowed && IAMUtil.isValid(roleConfig.allowedOrgRoles())){
						// allowedOrgRoles is a comma-separated list of numeric roles; for example,
						// "1,2" matches a current user whose role is 1 or 2.
						String[] userroles = roleConfig.allowedOrgRoles().split(",");
						for(String role : userroles){
							if(IAMUtil.getLong(role)== IAMUtil.getCurrentUser().getUserRole()) {
								isAllowedOrgRolesMatched=true;
								break;
							}
						}
					}
					String msg=null;
					// ZAIDF : ZaidValidation Failed (Invalid User ZAID)
					// ORGHIEF : Organization Hierachy Failed (User Role is lesser)
					// ROLEF : Operation Role Failed
					// SELFF : ZUID Self Validation Failed
					// ZAAIDAF : ZAAIDAdminValidation Failed
					// ORGHIESELFF : Organization Hierachy Failed (User Role is lesser), used only for Self Related API
					boolean isValidParams = true;
					// Each parameter's annotations are checked against args[i], the value at the
					// same index, so every annotated argument must be non-null because toString is
					// called on it. The first failure sets msg and ends both loops.
					Annotation[][] parameterAnnotations = method.getParameterAnnotations();
					for(int i=0;i< parameterAnnotations.length;i++){
					    for (Annotation parameterAnnotation: parameterAnnotations[i]){
					        if (parameterAnnotation instanceof zsoidAdminValidation){
					        	String zsoid = args[i].toString();
					        	ServiceOrgMember sOrgMember=IAMUtil.getCurrentServiceOrgMember();
					        	// The argument must equal the current service org member's ZSOID.
					        	// The org status is then validated, which may throw, and only
					        	// member roles 1 or 2 pass.
					        	if(sOrgMember != null && (sOrgMember.getZSOID()+"").equals(zsoid)){
					        		ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(IAMUtil.getCurrentServiceOrg());
					        		int zarid=sOrgMember.getUserRole();
					        		if(zarid == 2 || zarid == 1 ) {
						        		 isZsoidValidationMatched=true;
					        		}
					        	}
					        }
					        if (parameterAnnotation instanceof zaaidAdminValidation){
					        	String zaaid = args[i].toString();
					        	AppAccount currentAppAccount=IAMUtil.getCurrentAppAccount();
					            // The argument must equal the current app account's zaaid. After
					            // the status check, the member passes when it holds any of the
					            // app's admin zarids.
					            if (currentAppAccount != null && accountMember != null && currentAppAccount.getZaaid().equals(zaaid)){
					            	AppAccountVOAPIRestProtoImpl.validateAppAccountStatus(currentAppAccount);
						            List<String> memberZaridList = accountMember.getZarids();
						            if(memberZaridList != null && !memberZaridList.isEmpty()) {
						            	List<String> appAdminZarids = ProtoUtil.getAppAccountAdminRoleZarid(currentAppAccount.getAppName());
						            	if(appAdminZarids != null && !appAdminZarids.isEmpty()) {
						            		for (String zarid : appAdminZarids) {
						            			if (memberZaridList.contains(zarid)) {
						            				isZaaidValidationMatched = true;
						            				break;
						            			}
											}
						            	}
						            }
					            }
					        }
					        if (parameterAnnotation instanceof zaidValidationUsingIdentifier || parameterAnnotation instanceof orgHierarchyUsingIdentifier || parameterAnnotation instanceof orgHierarchySelfUsingIdentifier || parameterAnnotation instanceof zuidSelfUsingIdentifier){
					            // An email, user name or mobile-format argument is looked up as an
					            // identifier; anything else is treated as a ZUID.
					            boolean isEmailorUserName = IAMUtil.isValidEmailId(args[i].toString()) || IAMUtil.isValidUserName(args[i].toString()) || IAMUtil.isValidIAMMobileFormat( args[i].toString() );
					            User resourceOwner = isEmailorUserName ? Util.USERAPI.getUser(args[i].toString())  : Util.USERAPI.getUserFromZUID(args[i].toString());
					            // The resource owner must be in the current user's zaid; otherwise
					            // isZaidValidationMatched is cleared. Hierarchy and self checks
					            // run only when the role operation was not already granted.
					            if(resourceOwner !=null && IAMUtil.getCurrentUser().getZaid().equals(resourceOwner.getZaid())) {
					            	if(!isUserAppRoleOperationAllowed){
						            	if(parameterAnnotation instanceof orgHierarchyUsingIdentifier || parameterAnnotation instanceof orgHierarchySelfUsingIdentifier){
						            		// Org hierarchy holds when the current user is an org
						            		// admin whose role value is at least the owner's; for
						            		// example, current role 3 and owner role 2 match, but
						            		// the reverse does not.
						            		orgHeirarchyMatched = IAMUtil.getCurrentUser().isOrgAdmin() && resourceOwner.getUserRole() <= IAMUtil.getCurrentUser().getUserRole();
						            		if(parameterAnnotation instanceof orgHierarchySelfUsingIdentifier){
	                                            isSelfInvoked=selfRoleValidationMatched=resourceOwner.getZuid().equals(IAMUtil.getCurrentUser().getZuid());
						            		}
						            	}
						            	else if(parameterAnnotation instanceof zuidSelfUsingIdentifier){
											isSelfInvoked=selfRoleValidationMatched=resourceOwner.getZuid().equals(IAMUtil.getCurrentUser().getZuid());
						            	}
									}
					            }
					            else {
					                LOGGER.log(Level.WARNING, "currentUser vs ResourceOwner same org ZAID Validation Failed :: currentuser:{0} resourceowner:{1}", new Object[]{IAMUtil.getCurrentUser().getZaid(), (resourceOwner==null ? null : resourceOwner.getZaid())});
					                isZaidValidationMatched=false;
					            }
					        }
					        // A ZGID is converted to its zaid first. Both zaid forms are skipped
					        // for external users granted through a role, and each check overwrites
					        // isZaidValidationMatched.
					        if( !isAppAccountExternalUserAllowed && (parameterAnnotation instanceof zaidValidationUsingZgid ||  parameterAnnotation instanceof zaidParentAdminUsingZgid) ){
					        	String zaid = RestProtoUtil.getZAIDFromZGID(args[i].toString());
					        	isZaidValidationMatched = validateZaidWithParentAdmin(parameterAnnotation, zaid);
					        }
					        else if( !isAppAccountExternalUserAllowed && (parameterAnnotation instanceof zaidValidation ||  parameterAnnotation instanceof zaidParentAdminUsingzaid) ){
					        	isZaidValidationMatched = validateZaidWithParentAdmin(parameterAnnotation, args[i].toString());
					        }
					        else if( !isSelfInvoked && parameterAnnotation instanceof zuidValidationUsingIdentifier ){
					            boolean isEmailorUserName = IAMUtil.isValidEmailId(args[i].toString()) || IAMUtil.isValidUserName(args[i].toString()) || IAMUtil.isValidIAMMobileFormat( args[i].toString() );
					            User resourceOwner = isEmailorUserName ? Util.USERAPI.getUser(args[i].toString())  : Util.USERAPI.getUserFromZUID(args[i].toString());
					            if( resourceOwner != null && IAMUtil.getCurrentUser().getZuid().equals(resourceOwner.getZuid()) ) {
								    isSelfInvoked=true;
					            }
					            else {
					            	LOGGER.log(Level.WARNING, "currentUser vs ResourceOwner ZUID Validation Failed :: currentuser:{0} resourceowner:{1}", new Object[]{IAMUtil.getCurrentUser().getZuid(), args[i]});
					            }
					        }
				            // When the zaid check failed, an org-less resource owner (ZOID -1) can
				            // still pass. This requires that both users are members of the current
				            // service org and that the current user is its admin.
				            if (parameterAnnotation instanceof orgHierarchySelfUsingIdentifier) {
				                ServiceOrg serviceorg = IAMUtil.getCurrentServiceOrg();
				                if (serviceorg != null && !isZaidValidationMatched) {
				                    boolean isEmailorUserName = IAMUtil.isValidEmailId(args[i].toString()) || IAMUtil.isValidUserName(args[i].toString()) || IAMUtil.isValidIAMMobileFormat( args[i].toString() );
				                    User resourceOwner = (isEmailorUserName ? Util.USERAPI.getUser(args[i].toString()) : Util.USERAPI.getUserFromZUID(args[i].toString()) );
                                    if(IAMUtil.getCurrentUser() != null && resourceOwner != null && resourceOwner.getZOID() == -1L ) {
                                        ServiceOrgMember currentUserSorgMem = Util.serviceOrgAPI.getMember(serviceorg.getOrgType(), serviceorg.getZSOID(), IAMUtil.getCurrentUser().getZUID());
                                        ServiceOrgMember resourceOwnerSorgMem = Util.serviceOrgAPI.getMember(serviceorg.getOrgType(), serviceorg.getZSOID(), resourceOwner.getZUID());
                                        if (currentUserSorgMem != null && resourceOwnerSorgMem != null) {
                                            if (currentUserSorgMem.isAdmin()) {
                                                isServiceOrgValidationMatched = true;
                                            }
                                        }
                                    }
				                }
				            }
					        // Failure codes are tested in this order and the first that applies is
					        // used; a service-org match suppresses ZAIDF.
					        if(!isZaidValidationMatched && !isServiceOrgValidationMatched){
					        	msg="ZAIDF";
					        }
					        else if(parameterAnnotation instanceof orgHierarchySelfUsingIdentifier && !selfRoleValidationMatched && !orgHeirarchyMatched){
						        msg="ORGHIESELFF";
						    }
					        else if(parameterAnnotation instanceof orgHierarchyUsingIdentifier && !orgHeirarchyMatched && !isUserAppRoleOperationAllowed){
					        	msg="ORGHIEF";
					        }
					        else if(parameterAnnotation instanceof zuidSelfUsingIdentifier && !selfRoleValidationMatched){
					            msg="SELFF";
					        }
					        else if(parameterAnnotation instanceof zaaidAdminValidation && !isZaaidValidationMatched){
					            msg="ZAAIDAF";
					        }
					        else if(parameterAnnotation instanceof zsoidAdminValidation && !isZsoidValidationMatched){
					            msg="ZSOIDAF";
					        }
					        
					        if(msg != null){
					        	isValidParams = false;
					        	break ;
					        }
					    }
					    if(!isValidParams){
					    	break;
					    }
					}
					// ROLEF applies when the parameters passed but no grant held (role operation,
					// org hierarchy, allowed org roles or self). The method must also be gated:
					// either it is not DEFAULT_MANAGEMENT and the service's
					// "roleconfig.disabled.service" is "false", or it is DEFAULT_MANAGEMENT with
					// allowedOrgRoles set. DEFAULT_MANAGEMENT with empty allowedOrgRoles therefore
					// never yields ROLEF.
					if(isValidParams && !isUserAppRoleOperationAllowed && !orgHeirarchyMatched &&  !isAllowedOrgRolesMatched && !isSelfInvoked && (roleConfig.operation() != AppRoleOperation.DEFAULT_MANAGEMENT || IAMUtil.isValid(roleConfig.allowedOrgRoles())) && (roleConfig.operation()==AppRoleOperation.DEFAULT_MANAGEMENT || "false".equals(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(), "roleconfig.disabled.service", "false")))){
						msg="ROLEF";
						isValidParams=false;
					}
					if(!isValidParams){
						LOGGER.log(Level.INFO, "OPERATION vs ROLE CHECK FAILED :: OPERATION:{0} serviceName: {1} zarid : {2} ,zaaid : {3} ,class : {4}, method : {5}, msg : {6}, remoteIP : {7}, remoteuserIP : {8} currentUser : {9}", new Object[]{roleConfig.operation(),InvokerUtil.getRequestServiceName(),(IAMUtil.getCurrentAccountMember() != null ? IAMUtil.getCurrentAccountMember().getUserRole() :null) ,(IAMUtil.getCurrentAppAccount() !=null ? IAMUtil.getCurrentAppAccount().getZaaid() :null),method.getDeclaringClass().getCanonicalName(),IAMPDU.getUniqueId(method) , msg , req.getRemoteAddr() , IAMUtil.getRemoteUserIPAddress(req) , IAMUtil.getCurrentUser()});
						// Only throw mode turns a failure into ACL01; otherwise the code is
						// counted under msg and the call continues.
						if(validateACL){
							recordStatisticWithMessage(method, args, APIStats.APIResultType.SERVER_EXCEPTION , IAMErrorCode.ACL01.getErrorCode());
							throw new IAMException(IAMErrorCode.ACL01, "Current User doesn't have required role to modify the resource");
						}
						try{
							RedisStats.operationStats(InvokerUtil.getRequestServiceName(), method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method), msg);
						}
						catch(Exception e){
							LOGGER.log(Level.WARNING, "exception while recording api stats",e);
						}
					}
					// Stores "true" or "false" for the outcome; this is reached only when a
					// current user existed.
					ThreadLocalObjects.addToThreadLocal("ignore_api_acl",Boolean.valueOf(isValidParams).toString());
				}
			}
		}else{
			// The service or agent gate failed. Our own agent gets ACL04 and other services get
			// ACL03, and both are recorded as server exceptions.
			if(isOurAgent){
				LOGGER.log(Level.SEVERE,"This API is not allowed to use through systemCall, contact IAM - Accounts :: ServiceName: {0} Class: {1} ,MethodName : {2}" , new Object[]{InvokerUtil.getRequestServiceName() , method.getDeclaringClass().getCanonicalName(),IAMPDU.getUniqueId(method)});
				recordStatisticWithMessage(method, args, APIStats.APIResultType.SERVER_EXCEPTION , IAMErrorCode.ACL04.getErrorCode());
				throw new IAMException(IAMErrorCode.ACL04, "This API is not allowed to use through systemCall");
			}else{
				LOGGER.log(Level.SEVERE,"Current Service Not Allowed to use this API :: ServiceName: {0} Class: {1} ,MethodName : {2}" , new Object[]{InvokerUtil.getRequestServiceName() , method.getDeclaringClass().getCanonicalName(),IAMPDU.getUniqueId(method)});
				recordStatisticWithMessage(method, args, APIStats.APIResultType.SERVER_EXCEPTION , IAMErrorCode.ACL03.getErrorCode());
				throw new IAMException(IAMErrorCode.ACL03, "Current Service is not allowed to use the API");
			}
		}
    }
	
	/**
	 * A matching zaid passes. A different zaid fails for the plain validation annotations. For the
	 * parent-admin variants it passes only when the org exists, the current user is a partner
	 * admin, and the org's parent zaid equals the current user's ZOID. The caller must have a
	 * current user.
	 */
	private static boolean validateZaidWithParentAdmin(Annotation parameterAnnotation, String zaid) throws IAMException {
		if(!IAMUtil.getCurrentUser().getZaid().equals( zaid )) {
		    if (!(parameterAnnotation instanceof zaidParentAdminUsingZgid || parameterAnnotation instanceof zaidParentAdminUsingzaid)) {
		        LOGGER.log(Level.WARNING, "currentUser vs ResourceOwner ZAID Validation of group Failed :: currentuser:{0} resourceowner:{1}", new Object[]{IAMUtil.getCurrentUser().getZaid(), zaid});
		        return false;
		    }
			Org apiOrg = Util.ORGAPI.getOrg( IAMUtil.getLong(zaid) );
		    if (apiOrg ==null || !IAMUtil.getCurrentUser().isPartnerAdmin() || apiOrg.getParentZAID() != IAMUtil.getCurrentUser().getZOID()) {
		        LOGGER.log(Level.WARNING, "currentUser vs ResourceOwner ZAID Validation of group Failed Using ZGID:: currentuser:{0} resourceowner:{1}", new Object[]{IAMUtil.getCurrentUser().getZaid(), zaid});
		        return false;
			}
		}
		return true;
	}
	@Override
    public SwitchService getSwitchRemoteService(Method method,Object[] args) {
		// Returns null when the method has no SwitchRemoteService annotation, or when redirect is
		// disabled for that service. For example, service "X" is disabled by key
		// "X.switch.service.redirect.disable" set to true. It also returns null when the resolved
		// switch URL is not valid.
		IAMProxy.SwitchRemoteService remoteSS = IAMProxy.getSwitchService(method);
		if(remoteSS !=null) {
			String switchHopConfig = remoteSS.switchService()+".switch.service.redirect.disable";
			if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration(switchHopConfig, "false"))) {
				return null;
			}
			String remoteService = InvokerUtil.getRequestServiceName();
			// A request with no service name resolves the switch target under the fixed default
			// service name.
			remoteService = remoteService == null ? "AaaServer" : remoteService;
			SwitchService switchService = IAMProxy.getSwitchService(remoteService, remoteSS);
			return IAMProxy.isValidSwitchUrl(switchService) ? switchService : null;
		}
		return null;
    }
}
