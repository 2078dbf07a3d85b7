/*
 * Implements the hooks a proxy layer calls around API invocations: per-request result caching for
 * annotated methods, flags read from configuration, call statistics, switch-service redirection
 * and the checks made before each call. invokerPreHandler runs the pre-call checks in a fixed
 * order: transaction thread-local clearing, an org-type check, a current app service check, the
 * method ACL check, and the unified group checks for methods carrying UnifiedGroupRoleConfig. Any
 * of the last three can throw an IAMException, which stops the call. The ACL check compares the
 * method's RoleConfig and parameter annotations with the current user, account member, app account
 * and service org held in request-scoped state. It stores its verdict in the ignore_api_acl thread
 * local, and failures are counted through recordStatisticWithMessage before an exception is
 * thrown.
 */
package com.adventnet.zoho;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.AppAccountVOAPIAgentCache;
import com.adventnet.iam.IAMAuditVO;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMPDU;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMProxy.ProxyThreadLocalStore;
import com.adventnet.iam.IAMProxy.SwitchRemoteService;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceAPI;
import com.adventnet.iam.ServiceAPIAgentCache;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgAPIAgentCache;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.SwitchService;
import com.adventnet.iam.UnifiedGroupPolicyVO;
import com.adventnet.iam.UnifiedGroupVO;
import com.adventnet.iam.User;
import com.adventnet.iam.AppAccountAPI;
import com.adventnet.iam.AppAccountAPIAgentCache;
import com.adventnet.iam.api.ServiceInternalAPI;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AppRoleOperation;
import com.zoho.accounts.AccountsConstants.UnifiedGroupACLValidationAPIType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.IAMAPIAccessHandler.RoleConfig;
import com.zoho.accounts.IAMAPIAccessHandler.nonOrgTypeAPI;
import com.zoho.accounts.IAMAPIAccessHandler.orgHierarchySelfUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.orgHierarchyUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zaaidAdminValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zaaidMemberValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingEmail;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingZgid;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingZuid;
import com.zoho.accounts.IAMAPIAccessHandler.zaidParentAdminUsingzaid;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidationUsingIdentifier;
import com.zoho.accounts.IAMAPIAccessHandler.zaidValidationUsingZgid;
import com.zoho.accounts.IAMAPIAccessHandler.zsoidAdminValidation;
import com.zoho.accounts.IAMAPIAccessHandler.zuidSelfUsingIdentifier;
import com.zoho.accounts.internal.UnifiedGroupUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.stats.APIStats;
import com.zoho.accounts.stats.APIStats.APIResultType;
import com.zoho.iam2.rest.AppAccountVOAPIRestProtoImpl;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgAPIRestProtoImpl;
import com.zoho.resource.internal.AccountsTransactionManager;
import com.zoho.resource.redis.RedisStats;
import com.zoho.resource.util.ThreadLocalObjects;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Stateless apart from the logger and the cached local IP, so one instance can serve every thread;
 * all per-call state comes from thread-local and request-scoped lookups.
 */
public class ProxyHandlerImpl extends ProxyHandler {

    private static final Logger LOGGER = Logger.getLogger(ProxyHandlerImpl.class.getName());

    @Override
    public boolean isBeanProxyThreadLocalApplicable(Method m, Object[] args) {
        // Caching applies only when all four conditions hold. A call with null args, a call made
        // outside an HTTP request, a method without ProxyThreadLocalStore, or a disabled
        // ENABLE_BEANPROXY_THREADLOCAL flag each turn it off.
        return args != null && IAMUtil.getCurrentRequest() != null && m.isAnnotationPresent(ProxyThreadLocalStore.class) && AccountsConfiguration.ENABLE_BEANPROXY_THREADLOCAL.toBooleanValue();
    }

    @Override
    public Object getFromThreadLocal(Method m, Object[] args, String methodSign) {
        // A null result means a miss and is returned as is. A hit is counted under the
        // PROXYTHREADLOCAL stats key, e.g. method getUser declared in UserAPI is counted as
        // "UserAPI.getUser".
        Object result = IAMUtil.getFromIAM2ThreadLocalStore(methodSign);
        if(result != null) {
            String apiName = m.getDeclaringClass().getSimpleName() + "." + m.getName();
            RedisStats.getInstance("PROXYTHREADLOCAL").increment(apiName);
        }
        return result;
    }

    @Override
    public void addToThreadLocal(Method m, Object[] args, String methodSign, Object result) {
        // Stored under the same methodSign key that getFromThreadLocal reads, so both sides must
        // build the signature the same way for a hit.
        IAMUtil.addToIAM2ThreadLocalStore(methodSign, result);
    }

    @Override
    public boolean isCacheEnabled() {
        // Any exception while reading the flag is logged and treated as caching disabled.
        try {
            return AccountsConfiguration.IAM2_MEMCACHE.toBooleanValue();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, null, e);
        }
        return false;
    }

    @Override
    public boolean isXMLEventStreamEnabled() {
        // The check ignores case and defaults to "false" when unset, so "TRUE" enables the stream
        // while "yes" or an unset key leaves it off.
        return String.valueOf(true).equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.xmlevent.stream", String.valueOf(false)));
    }

    @Override
    public void invokerPostHandler(HttpServletRequest req, Object[] args, Method method, String methodStr, String clientZaid, Object result) {

    }

    /**
     * Resolved once at class load and used as the default IP for statistics recorded from
     * server-side invocations.
     */
    private static final String LOCAL_IP = IAMUtil.getLocalHost();

    @Override
    public void recordStatistic(Method m, Object[] args, APIResultType type) {
        // Same recording with no message attached.
        recordStatisticWithMessage(m, args, type, null);
    }

    @Override
    public void recordStatisticWithMessage(Method m, Object[] args, APIResultType type, String msg) {
        // No statistic is written before APIStats is initialised or for methods whose declaring
        // class IAMPDU reports as a JVM API.
        if(!APIStats.isInited() || IAMPDU.isJVMAPI(m.getDeclaringClass())) {
            return;
        }
        // These defaults describe a call made by this server itself: the accounts service id,
        // SERVER_INVOCATION and the local IP.
        int serviceId = IAMProxy.getAccountsServiceId();
        APIStats.InvokedBy invoker = APIStats.InvokedBy.SERVER_INVOCATION;
        String ip = LOCAL_IP;

        boolean proxyAPI = InvokerUtil.isProxyAPI();
        // Proxy calls are attributed to the calling service, or to -1 when no current service is
        // known, and to the remote IP. They start as INTERNAL_API_INVOCATION and are narrowed to
        // AGENT_INVOCATION, or to IAM_AGENT_INVOCATION for system calls.
        if(proxyAPI) {
            Service service = Util.getCurrentService();
            if(service != null) {
                serviceId = service.getServiceId();
            }
            else {
                serviceId = -1;
            }
            invoker = APIStats.InvokedBy.INTERNAL_API_INVOCATION;
            ip = InvokerUtil.getCurrentRemoteIp();
            if(InvokerUtil.isAgentInvokedProxyAPI(m, args)) {
                // Marks the current invocation as agent-invoked on the thread, a side effect of
                // recording that happens only on this path.
                InvokerUtil.setCurrentAPIInvoked(true);
                invoker = APIStats.InvokedBy.AGENT_INVOCATION;
                if(InvokerUtil.isCurrentRequestSystemCall()) {
                    invoker = APIStats.InvokedBy.IAM_AGENT_INVOCATION;
                }
            }
        }

        APIStats.recordStat(serviceId, ip, invoker, m, type, msg);
    }

    @Override
    public void invokerPreHandler(HttpServletRequest req, Object[] args, Method method, String methodStr, String clientZaid)
        throws Exception
    {
        // Cleared before any check runs, so no check reads transaction state left on this thread.
        AccountsTransactionManager.forceClearTransactionThreadLocals();

        // Runs only on cloud servers that are not the client portal server; validateOrgType logs
        // and swallows its own exceptions, so this step never aborts the call.
        if(!Util.isOnPremise() && !ClientPortalUtil.isClientServer()){
            validateOrgType(method, args, methodStr);
        }

        // Order matters: the app service check comes before the ACL check, and the unified group
        // checks come last and only for methods that carry their annotation.
        validateCurrentAppService(req, method, clientZaid);

        validateACL(req, args, method, methodStr, clientZaid);

        IAMAPIAccessHandler.UnifiedGroupRoleConfig unifiedGroupRoleConfigAnnotation = method.getAnnotation(IAMAPIAccessHandler.UnifiedGroupRoleConfig.class);

        if(IAMUtil.isValid(unifiedGroupRoleConfigAnnotation)){
            validateUnifiedGroupAPIs(method, args, unifiedGroupRoleConfigAnnotation);
        }
    }

    /**
     * Applies only when all of these hold: not a system call, the declaring class is an app
     * service API, no clientZaid, not the client portal server, and no SkipAppServiceValidation. A
     * missing current app service is then handled by the per-service config level: LOG or
     * SERVER_LOG logs it, THROW raises ACL08, and any other value lets the call pass silently.
     */
    private void validateCurrentAppService(HttpServletRequest req, Method method, String clientZaid) throws IAMException
    {
        if(!InvokerUtil.isCurrentRequestSystemCall(req) && IAMUtil.isAppServiceAPI(method.getDeclaringClass()) && !IAMUtil.isValid(clientZaid) && !ClientPortalUtil.isClientServer()
            && !method.isAnnotationPresent(IAMAPIAccessHandler.SkipAppServiceValidation.class)) {
            if(IAMUtil.getCurrentAppService() == null) {
                String audit_details = null;
                try {
                    // The audit parameter is parsed only to enrich the log line; a parse failure
                    // is logged and leaves audit_details null.
                    String auditXMLString = req.getParameter("audit");
                    if(IAMUtil.isValid(auditXMLString)){
                        IAMAuditVO auditVO = new IAMAuditVO();
                        auditVO.initialize(auditXMLString);
                        audit_details = "AGENT_SERVER_REQ_ID : " + auditVO.getAgentServerRequestId() + ", REQ_URL : " + auditVO.getPageURL();
                    }
                }
                catch(Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while processing the audit details in Current AppService validation :: ", e);
                }
                String configvalue = AccountsInternalConst.ServiceSpecificConfigurations.RESTRICT_INVALID_CURRENT_APPSERVICES.getValue(InvokerUtil.getRequestServiceName()).toString();

                if(configvalue.equals(AccountsConstants.ConfigLevels.LOG.getLevelAsString()) || configvalue.equals(AccountsConstants.ConfigLevels.SERVER_LOG.getLevelAsString())) {
                    LOGGER.log(Level.INFO, "Current AppService is Not Valid :: ServiceName : {0}, MethodName : {1}, AUDIT_DETAILS :: ({2})",
                               new Object[]{InvokerUtil.getRequestServiceName(), IAMPDU.getNewUniqueId(method), audit_details});
                }
                else if(configvalue.equals(AccountsConstants.ConfigLevels.THROW.getLevelAsString())){
                    throw new IAMException(IAMErrorCode.ACL08);
                }
            }
        }
    }

    /**
     * Runs in phases: decide whether the method is restricted, check scheduler tokens or
     * restricted access, check ReAuth, then, when a RoleConfig is present, match the current
     * user's roles and parameter ownership against the annotations.
     */
    private void validateACL(final HttpServletRequest req, final Object[] args, final Method method, final String methodStr, final String clientZaid)
        throws Exception
    {
        // is proxy API restricted
        RoleConfig roleConfig = method.getAnnotation(RoleConfig.class);
        // RoleConfig value "restrict" marks the method restricted regardless of any configuration.
        boolean isRestrictMethod = roleConfig != null ? "restrict".equals(roleConfig.value()) : false;

        boolean isServiceAPI = false;
        boolean isOurAgent = InvokerUtil.isCurrentRequestSystemCall(req);
        //if the service had the access to the method
        AppResourceProto.App.AppAllowedMethods serviceAllowedMethod = AppConfiguration.getInstance(InvokerUtil.getRequestServiceName()).getAllowedMethod(methodStr);
        // Counts as allowed only when the requesting service's config has an entry for this method
        // and that entry's isAllowed is set.
        boolean isServiceAllowedMethod = (serviceAllowedMethod != null && serviceAllowedMethod.getIsAllowed());

        if(!isRestrictMethod) {
            // ServiceAPI classes skip the per-service restriction flag; other classes become
            // restricted when the requesting service enables ENABLE_AGENT_METHOD_RESTRICTION, e.g.
            // a method of UserAPI with that flag "true".
            isServiceAPI = method.getDeclaringClass() == ServiceAPIAgentCache.class || method.getDeclaringClass() == ServiceAPI.class || method.getDeclaringClass() == ServiceInternalAPI.class;
            isRestrictMethod = !isServiceAPI && String.valueOf(true).equalsIgnoreCase(AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_AGENT_METHOD_RESTRICTION.getValue(InvokerUtil.getRequestServiceName()).toString());

            if(!isRestrictMethod) {
                // In a local environment, methods of AppAccountAPI and its agent cache are
                // restricted too.
                isRestrictMethod = Util.isLocal() && (method.getDeclaringClass() == AppAccountAPI.class || method.getDeclaringClass() == AppAccountAPIAgentCache.class);
            }
        }

        // ServiceAPI methods are never restricted for system calls
        boolean isSysCallRestrictionEnabled = (!isServiceAPI && isOurAgent && String.valueOf(true).equalsIgnoreCase(AccountsConfiguration.ENABLE_SYSTEMCALL_METHOD_RESTRICTION.getValue().toString()));
        // Scheduler-token calls take this branch instead of the restriction checks below: the
        // token must be a SCHEDULER_INTERNAL client token and must carry the method's id as a
        // scope.
        if(IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.SCHEDULER_TOKEN) {
            OAuthToken oauthToken = AccountsUtil.getCurrentOAuthToken();
            if(oauthToken == null || oauthToken.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.SCHEDULER_INTERNAL.getType()) {
                // if the current oauth token is not the scheduler token then error
                throw new IAMException(IAMErrorCode.ACL10);
            }
            // The scope must match the decimal string of this id, e.g. an id of 12345 requires a
            // scope name "12345".
            long invokedMethodHash = APIStats.getMethodId(method);

            // the scopes of a scheduler token must contain the invoked method hash
            if(!IAMUtil.isValidCollection(oauthToken.getScopeNames()) || !oauthToken.getScopeNames().contains(String.valueOf(invokedMethodHash))) {
                recordStatisticWithMessage(method, args, APIResultType.SERVER_EXCEPTION, IAMErrorCode.ACL08.getErrorCode());
                throw new IAMException(IAMErrorCode.ACL09, "This API is not allowed to use through scheduler call");
            }
        }
        else if( (isSysCallRestrictionEnabled && ( !isServiceAllowedMethod && !Util.SERVICEAPI.validateServiceAllowedMethods(methodStr, true) )) || (!isOurAgent && isRestrictMethod && !Util.SERVICEAPI.validateServiceAllowedMethods(methodStr, isOurAgent)) ) {
            // System calls fail with ACL04, and every other caller with ACL03; both are counted
            // before the throw.
            if(isOurAgent) {
                LOGGER.log(Level.SEVERE, "This API is not allowed to use through systemCall :: ServiceName: {0} Class: {1} ,MethodName : {2}",
                           new Object[]{InvokerUtil.getRequestServiceName(), method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method)});
                recordStatisticWithMessage(method, args, APIResultType.SERVER_EXCEPTION, IAMErrorCode.ACL04.getErrorCode());
                throw new IAMException(IAMErrorCode.ACL04, "This API is not allowed to use through systemCall");
            }
            LOGGER.log(Level.SEVERE, "Current Service Not Allowed to use this API :: ServiceName: {0} Class: {1} ,MethodName : {2}",
                       new Object[]{InvokerUtil.getRequestServiceName(), method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method)});
            recordStatisticWithMessage(method, args, APIResultType.SERVER_EXCEPTION, IAMErrorCode.ACL03.getErrorCode());
            throw new IAMException(IAMErrorCode.ACL03, "Current Service is not allowed to use the API");
        }

        IAMAPIAccessHandler.ReAuth reAuth = method.getAnnotation(IAMAPIAccessHandler.ReAuth.class);
        // ReAuth is checked only after the restriction checks pass, so a restricted method fails
        // with an ACL code before any ReAuth error.
        if(reAuth != null && Util.isReauthRequired(reAuth.time(), true)) {
            LOGGER.log(Level.INFO, "ReAuth time expired :: Current User Not Allowed to use this API:: ServiceName:{0} ", new Object[]{Util.getCurrentService().getServiceName()});
            throw new IAMException(IAMErrorCode.Z223,"ReAuth Required");
        }

        // System calls read the allowed-method entry of the fixed default service rather than the
        // requesting one. The role check then runs when RoleConfig is present, the entry is
        // missing or has ACL enabled, and the call is not a client portal call with a clientZaid.
        AppResourceProto.App.AppAllowedMethods allowedMethod = AppConfiguration.getInstance(isOurAgent ? "AaaServer" : InvokerUtil.getRequestServiceName()).getAllowedMethod(methodStr);
        if(roleConfig != null && (allowedMethod == null || allowedMethod.getIsAclEnabled()) && !(IAMUtil.isValid(clientZaid) && ClientPortalUtil.isClientServer())) {
            // A failure throws only when the annotation asks for ACL validation and either the
            // value is "restrict" or the requesting service sets throws.invoker.acl.exception to
            // true. For example, validateACL true with an empty value and that config "false" only
            // logs and counts failures.
            boolean validateACL = roleConfig.validateACL();
            if(validateACL) {
                validateACL = "restrict".equals(roleConfig.value());
                if(!validateACL) {
                    validateACL = Boolean.valueOf(AppConfiguration.getInstance(InvokerUtil.getRequestServiceName()).getValue("throws.invoker.acl.exception","false"));
                }
            }
            // Without a current user the call throws ACL01 in throwing mode. Otherwise, if the
            // annotation still asks for validation, it is logged, when enable.acl.nouser.log is
            // "true" (its default), and counted as NOUSER.
            if(IAMUtil.getCurrentUser() == null) {
                if(validateACL) {
                    recordStatisticWithMessage(method, args, APIResultType.SERVER_EXCEPTION, IAMErrorCode.ACL01.getErrorCode());
                    throw new IAMException(IAMErrorCode.ACL01, "Current User should be there for invoking this operation");
                }
                else if(roleConfig.validateACL()) {
                    if("true".equals(AccountsConfiguration.getConfiguration("enable.acl.nouser.log","true"))) {
                        LOGGER.log(Level.INFO, "CURRENT USER NOT FOUND  OPERATIONS :{0} serviceName: {1} zarid : {2} ,zaaid : {3} ,class : {4}, method : {5}, msg : {6}, remoteIP : {7}, remoteuserIP : {8} currentUser ZUID : {9}",new Object[]
                                       { Arrays.toString(roleConfig.operation()), InvokerUtil.getRequestServiceName(), IAMUtil.getCurrentAccountMember()!=null?IAMUtil.getCurrentAccountMember().getUserRole():null, IAMUtil.getCurrentAppAccount()!=null?IAMUtil.getCurrentAppAccount().getZaaid():null, method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method), "NOUSER" , req.getRemoteAddr(),IAMUtil.getRemoteUserIPAddress(req), IAMUtil.getCurrentUser()!=null ? IAMUtil.getCurrentUser().getZuid() : null});
                    }
                    try {
                        // Stats failures are logged and swallowed, so counting never blocks the
                        // call.
                        RedisStats.operationStats(InvokerUtil.getRequestServiceName(), method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method), "NOUSER");
                    } catch(Exception e) {
                        LOGGER.log(Level.WARNING, "exception while recording api stats", e);
                    }
                }
            }
            // The remaining checks need a current user; with none, ignore_api_acl is not written
            // by this method.
            if(IAMUtil.getCurrentUser() != null) {
                // All flags are shared across every parameter and annotation below.
                // selfRoleValidationMatched and isZaidValidationMatched start true so parameters
                // without those annotations cannot fail them; the others start false and must be
                // earned.
                boolean isUserAppRoleOperationAllowed = false, orgHeirarchyMatched = false, isAllowedOrgRolesMatched = false, selfRoleValidationMatched = true, isZaidValidationMatched = true, isSelfInvoked = false, isAppAccountExternalUserAllowed = false, isServiceOrgValidationMatched = false, isZaaidAdminValidationMatched = false, isZaaidMemberValidationMatched = false, isZsoidValidationMatched = false, partnerAdminMatched = false, isSupportUserAllowed = false;

                //check if APP Level user management and cross org zaid check
                AccountMember accountMember = IAMUtil.getCurrentAccountMember();
                // Each operation other than DEFAULT_MANAGEMENT that the member may perform sets
                // the request attribute "<dbValue>.aro.db.value". The first such match also grants
                // isUserAppRoleOperationAllowed and records whether the member is an external
                // user.
                if(accountMember != null) {
                    for(final AppRoleOperation apiRoleOperation : roleConfig.operation()) {
                        if(apiRoleOperation != AppRoleOperation.DEFAULT_MANAGEMENT && CSPersistenceAPIImpl.isAccountMemberAllowedForAppRoleOperation(accountMember, apiRoleOperation)) {
                            // The support user flag later lets the zaid comparison be skipped for
                            // zaid-style parameters.
                            if(apiRoleOperation == AppRoleOperation.SUPPORT_USER_MANAGEMENT) {
                                isSupportUserAllowed = true;
                            }
                            if(!isUserAppRoleOperationAllowed) {
                                isUserAppRoleOperationAllowed = true;
                                // user type 4 marks an external app account user
                                if(4 == accountMember.getUserType()) {
                                    isAppAccountExternalUserAllowed = true;
                                }
                            }
                            IAMUtil.getCurrentRequest().setAttribute(apiRoleOperation.getDbValue()+".aro.db.value", true);
                        }
                    }
                }
                // As a fallback, the first USER_INVITATION or USER_PROVISION operation in the list
                // decides. It grants access when roleconfig.enabled.service is "true" (the
                // default) for the requesting service, or for the default service when none is
                // known, and the loop stops there either way.
                if(!isUserAppRoleOperationAllowed) {
                    for(final AppRoleOperation apiRoleOperation : roleConfig.operation()) {
                        if(apiRoleOperation == AppRoleOperation.USER_INVITATION || apiRoleOperation == AppRoleOperation.USER_PROVISION) {
                            String currentService = InvokerUtil.getRequestServiceName()!=null ? InvokerUtil.getRequestServiceName() : "AaaServer" ;
                            if("true".equals(AppConfiguration.getConfiguration(currentService,"roleconfig.enabled.service","true"))) {
                                LOGGER.log(Level.INFO, "@@@ AppRole Validation Skipped Service :: Operation: {0} serviceName: {1} ",new Object[] {apiRoleOperation,InvokerUtil.getRequestServiceName()});
                                isUserAppRoleOperationAllowed = true;
                            }
                            break;
                        }
                    }
                }

                // allowedOrgRoles is a comma-separated list compared with the user's org role,
                // e.g. "1,2" matches a user whose role is 2; it is consulted only when no app role
                // operation granted access.
                if(!isUserAppRoleOperationAllowed && IAMUtil.isValid(roleConfig.allowedOrgRoles())) {
                    String userroles[] = roleConfig.allowedOrgRoles().split(",");
                    for(String role : userroles) {
                        if(IAMUtil.getLong(role) == IAMUtil.getCurrentUser().getUserRole()) {
                            isAllowedOrgRolesMatched = true;
                            break;
                        }
                    }
                }

                String msg = null;
                boolean isValidParams = true;
                // Annotations at index i belong to args[i]; the first failing annotation sets msg
                // and breaks both loops.
                Annotation[][] parameterAnnotations = method.getParameterAnnotations();
                for(int i = 0 ; i< parameterAnnotations.length ; i++) {
                    // A first pass over the parameter's annotations finds any partner-admin
                    // annotation, so the second pass sees it whatever order the annotations appear
                    // in.
                    boolean isPartnerAdminCase = false;
                    for(Annotation parameterAnnotation : parameterAnnotations[i]) {
                        if(parameterAnnotation instanceof zaidParentAdminUsingzaid || parameterAnnotation instanceof zaidParentAdminUsingZuid || parameterAnnotation instanceof zaidParentAdminUsingEmail || parameterAnnotation instanceof zaidParentAdminUsingZgid) {
                            isPartnerAdminCase = true;
                        }
                    }
                    for(Annotation parameterAnnotation : parameterAnnotations[i]) {
                        String arg = null;
                        // The compared value is the zuid for a proto User, toString() for other
                        // objects, and null for a null argument.
                        if(args[i] instanceof AccountsProto.Account.User) {
                            arg = ((AccountsProto.Account.User)args[i]).getZuid();
                        }
                        else if(args[i] != null) {
                            arg = args[i].toString();
                        }
                        //check only ZaidValidation for zsoidApi
                        if(parameterAnnotation instanceof zsoidAdminValidation) {
                            // Matches when the current service org member's ZSOID, as a string,
                            // equals the argument and the member's role is 1 or 2, e.g. ZSOID 500
                            // against argument "500"; validateServiceOrgStatus can throw first.
                            ServiceOrgMember sOrgMember = IAMUtil.getCurrentServiceOrgMember();
                            if(sOrgMember != null && (""+sOrgMember.getZSOID()).equals(arg)) {
                                ServiceOrgAPIRestProtoImpl.validateServiceOrgStatus(IAMUtil.getCurrentServiceOrg());
                                int zarid = sOrgMember.getUserRole();
                                if(zarid == 2 || zarid == 1) {
                                    isZsoidValidationMatched = true;
                                }
                            }
                        }
                        if(parameterAnnotation instanceof zaaidAdminValidation || parameterAnnotation instanceof zaaidMemberValidation) {
                            AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
                            // The argument must equal the current app account's zaaid, and the
                            // account member must be the current user. Admin validation also needs
                            // a non-empty zarid list and either an app role grant or a zarid
                            // shared with the app's admin role zarids.
                            if(currentAppAccount != null && accountMember != null && currentAppAccount.getZaaid().equals(arg)) {
                                AppAccountVOAPIRestProtoImpl.validateAppAccountStatus(currentAppAccount);
                                isZaaidMemberValidationMatched = accountMember.getZuid().equals(IAMUtil.getCurrentUser().getZuid());
                                List<String> memberZaridList;
                                if(isZaaidMemberValidationMatched && (parameterAnnotation instanceof zaaidAdminValidation) && (memberZaridList = accountMember.getZarids()) != null && !memberZaridList.isEmpty()) {
                                    if(isUserAppRoleOperationAllowed) {
                                        isZaaidAdminValidationMatched = true;
                                    }
                                    else {
                                        List<String> appAdminZarids = ProtoUtil.getAppAccountAdminRoleZarid(currentAppAccount.getAppName());
                                        if(appAdminZarids != null && !appAdminZarids.isEmpty()) {
                                            for(String zarid : appAdminZarids) {
                                                if(memberZaridList.contains(zarid)) {
                                                    isZaaidAdminValidationMatched = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        if(parameterAnnotation instanceof zaidValidationUsingIdentifier || parameterAnnotation instanceof orgHierarchyUsingIdentifier || parameterAnnotation instanceof orgHierarchySelfUsingIdentifier || parameterAnnotation instanceof zuidSelfUsingIdentifier) {
                            // The identifier is looked up as a user by email, user name or mobile
                            // number, and otherwise as a zuid.
                            boolean isEmailorUserName = IAMUtil.isValidEmailId(arg) || IAMUtil.isValidUserName(arg) || IAMUtil.isValidIAMMobileFormat(arg);
                            User resourceOwner = isEmailorUserName ? Util.USERAPI.getUser(arg) : Util.USERAPI.getUserFromZUID(arg);
                            // The resource owner must exist and share the current user's zaid,
                            // unless a partner-admin annotation is present. Once an app role
                            // operation has granted access, no hierarchy or self check is made for
                            // this parameter.
                            if(resourceOwner != null && (isPartnerAdminCase || IAMUtil.getCurrentUser().getZaid().equals(resourceOwner.getZaid()))) {
                                if(!isUserAppRoleOperationAllowed) {
                                    if(parameterAnnotation instanceof orgHierarchyUsingIdentifier || parameterAnnotation instanceof orgHierarchySelfUsingIdentifier) {
                                        isZaidValidationMatched = IAMUtil.getCurrentUser().getZaid().equals(resourceOwner.getZaid());
                                        // to allow Admin to modify Member :: resourceOwner.getUserRole() <= IAMUtil.getCurrentUser().getUserRole()
                                        orgHeirarchyMatched = isZaidValidationMatched && IAMUtil.getCurrentUser().isOrgAdmin() && resourceOwner.getUserRole() <= IAMUtil.getCurrentUser().getUserRole();
                                        // An org admin acting on a user of the same role still
                                        // passes the hierarchy check; the case is only logged.
                                        if(isZaidValidationMatched && IAMUtil.getCurrentUser().isOrgAdmin() && IAMUtil.getCurrentUser().getUserRole() == resourceOwner.getUserRole()) {
                                            LOGGER.log(Level.INFO, "Admin accessing Admin data currentUser : {0} resourceUser : {1}", new Object[]{IAMUtil.getCurrentUser().getZuid(),resourceOwner.getZuid()});
                                        }
                                        if(parameterAnnotation instanceof orgHierarchySelfUsingIdentifier) {
                                            // Sets both the self flag and the self-role flag, so a
                                            // non-self owner fails the self-role check unless the
                                            // hierarchy matched.
                                            isSelfInvoked = selfRoleValidationMatched = resourceOwner.getZuid().equals(IAMUtil.getCurrentUser().getZuid());
                                        }
                                        // Partner admins get a second chance when neither
                                        // hierarchy nor self matched, and the zaid, hierarchy and
                                        // partner flags all take the result of
                                        // validateZaidWithParentAdmin.
                                        if(isPartnerAdminCase && (!(orgHeirarchyMatched || isSelfInvoked)) && !isAppAccountExternalUserAllowed) {
                                            isZaidValidationMatched = orgHeirarchyMatched = partnerAdminMatched = validateZaidWithParentAdmin(resourceOwner.getZaid());
                                        }
                                    }
                                    else if(parameterAnnotation instanceof zuidSelfUsingIdentifier) {
                                        isSelfInvoked = selfRoleValidationMatched = resourceOwner.getZuid().equals(IAMUtil.getCurrentUser().getZuid());
                                    }
                                }
                            }
                            else {
                                LOGGER.log(Level.WARNING, "currentUser vs ResourceOwner same org ZAID Validation Failed :: currentuser ZAID: {0} resourceowner ZAID: {1}", new Object[]{IAMUtil.getCurrentUser().getZaid(), resourceOwner == null ? null : resourceOwner.getZaid() });
                                // A missing owner or an owner in another org fails the zaid check
                                // unless the service org fallback below matches.
                                isZaidValidationMatched = false;
                            }
                        }
                        else if(!isAppAccountExternalUserAllowed && (parameterAnnotation instanceof zaidValidationUsingZgid || parameterAnnotation instanceof zaidParentAdminUsingZgid)) {
                            String zaid = RestProtoUtil.getZAIDFromZGID(arg);
                            isZaidValidationMatched = IAMUtil.isValid(zaid) ? IAMUtil.getCurrentUser().getZaid().equals(zaid) : false;
                            if(!(parameterAnnotation instanceof zaidValidationUsingZgid) && validateZaidWithParentAdmin(zaid)) {
                                isZaidValidationMatched = partnerAdminMatched = true;
                            }
                        }
                        else if(!isAppAccountExternalUserAllowed && (parameterAnnotation instanceof zaidValidation || parameterAnnotation instanceof zaidParentAdminUsingzaid || parameterAnnotation instanceof zaidParentAdminUsingZuid || parameterAnnotation instanceof zaidParentAdminUsingEmail)) {
                            // The argument is taken as a zaid directly, or resolved from a zuid or
                            // an email; an unknown email gives a null zaid, which fails the
                            // comparison.
                            String zaid = arg;
                            if (parameterAnnotation instanceof zaidParentAdminUsingZuid) {
                                zaid = Util.USERAPI.getZAIDFromZUID(arg);
                            }
                            if (parameterAnnotation instanceof zaidParentAdminUsingEmail) {
                                User emailUser = Util.USERAPI.getUser(arg);
                                zaid = emailUser != null ? emailUser.getZaid() : null;
                            }
                            if (!isSupportUserAllowed) { // zaid validation needs to be skipped for support user
                                isZaidValidationMatched = IAMUtil.getCurrentUser().getZaid().equals(zaid);
                                if(!(parameterAnnotation instanceof zaidValidation) && (validateZaidWithParentAdmin(zaid))) {
                                    isZaidValidationMatched = partnerAdminMatched = true;
                                }
                            }
                        }
                        if(parameterAnnotation instanceof orgHierarchySelfUsingIdentifier) {
                            // Service org fallback for a failed zaid check: the resource owner
                            // must have ZOID -1, both users must be members of the current service
                            // org, and the current user must be its admin or moderator.
                            ServiceOrg serviceorg = IAMUtil.getCurrentServiceOrg();
                            if(serviceorg != null) {
                                if(!isZaidValidationMatched) {
                                    boolean isEmailorUserName = IAMUtil.isValidEmailId(arg) || IAMUtil.isValidUserName(arg) || IAMUtil.isValidIAMMobileFormat(arg);
                                    User resourceOwner = isEmailorUserName ? Util.USERAPI.getUser(arg) : Util.USERAPI.getUserFromZUID(arg);
                                    if(resourceOwner != null && resourceOwner.getZOID() == -1){
                                        ServiceOrgMember currentUserSorgMem = Util.serviceOrgAPI.getMember(serviceorg.getOrgType(), serviceorg.getZSOID(), IAMUtil.getCurrentUser().getZUID());
                                        ServiceOrgMember resourceOwnerSorgMem = Util.serviceOrgAPI.getMember(serviceorg.getOrgType(), serviceorg.getZSOID(), resourceOwner.getZUID());

                                        if(currentUserSorgMem != null && resourceOwnerSorgMem != null && (currentUserSorgMem.isAdmin() || currentUserSorgMem.isModerator())) {
                                            isServiceOrgValidationMatched = true;
                                        }
                                    }
                                }
                            }
                            else {
                                LOGGER.log(Level.INFO, "current serviceOrg is not valid");
                            }
                        }

                        // Only the first matching code is reported, in this order, so ZAIDF
                        // outranks every hierarchy, self and membership failure.
                        if(!isZaidValidationMatched && !isServiceOrgValidationMatched) {
                            msg = "ZAIDF";
                        }
                        else if(parameterAnnotation instanceof orgHierarchySelfUsingIdentifier && !selfRoleValidationMatched && !orgHeirarchyMatched) {
                            msg = "ORGHIESELFF";
                        }
                        else if(parameterAnnotation instanceof orgHierarchyUsingIdentifier && !orgHeirarchyMatched && !isUserAppRoleOperationAllowed) {
                            msg = "ORGHIEF";
                        }
                        else if(parameterAnnotation instanceof zuidSelfUsingIdentifier && !selfRoleValidationMatched) {
                            msg = "SELFF";
                        }
                        else if(parameterAnnotation instanceof zaaidAdminValidation && !isZaaidAdminValidationMatched) {
                            msg = "ZAAIDAF";
                        }
                        else if(parameterAnnotation instanceof zsoidAdminValidation && !isZsoidValidationMatched) {
                            msg = "ZSOIDAF";
                        }
                        else if(parameterAnnotation instanceof zaaidMemberValidation && !isZaaidMemberValidationMatched) {
                            msg = "ZAAIDMF";
                        }
                        if(msg != null) {
                            isValidParams = false;
                            break;
                        }
                    }
                    if(!isValidParams) {
                        break;
                    }
                }
                // Even when every parameter passes, the call fails with ROLEF if nothing granted
                // access, unless the first operation is DEFAULT_MANAGEMENT and no allowedOrgRoles
                // are set. For example, operation [DEFAULT_MANAGEMENT] with empty allowedOrgRoles
                // passes without any grant. The operation array must be non-empty for this index.
                if(isValidParams && !isUserAppRoleOperationAllowed && !orgHeirarchyMatched && !isAllowedOrgRolesMatched && !isSelfInvoked && !partnerAdminMatched && (roleConfig.operation()[0] != AppRoleOperation.DEFAULT_MANAGEMENT || IAMUtil.isValid(roleConfig.allowedOrgRoles()))) {
                    msg = "ROLEF";
                    isValidParams = false;
                }
                // The log line carries the failure code. The call then throws ACL01 in throwing
                // mode, or otherwise counts the code and continues.
                if(!isValidParams) {
                    LOGGER.log(Level.INFO, "OPERATION vs ROLE CHECK FAILED :: OPERATION: {0} serviceName: {1} zarid : {2} ,zaaid : {3} ,class : {4}, method : {5}, msg : {6}, remoteIP : {7}, remoteuserIP : {8} currentUser ZUID : {9}",new Object[]
                                   { Arrays.toString(roleConfig.operation()), InvokerUtil.getRequestServiceName(), IAMUtil.getCurrentAccountMember()!=null ? IAMUtil.getCurrentAccountMember().getUserRole() : null , IAMUtil.getCurrentAppAccount()!= null ? IAMUtil.getCurrentAppAccount().getZaaid() : null, method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method), msg, req.getRemoteAddr(),IAMUtil.getRemoteUserIPAddress(req), IAMUtil.getCurrentUser().getZuid() });
                    if(validateACL) {
                        recordStatisticWithMessage(method, args, APIResultType.SERVER_EXCEPTION, IAMErrorCode.ACL01.getErrorCode());
                        throw new IAMException(IAMErrorCode.ACL01, "Current User doesn't have required role to modify the resource");
                    }
                    else {
                        try {
                            RedisStats.operationStats(InvokerUtil.getRequestServiceName(), method.getDeclaringClass().getCanonicalName(), IAMPDU.getUniqueId(method),msg);
                        } catch(Exception e) {
                            LOGGER.log(Level.WARNING, "exception while recording api stats", e);
                        }
                    }
                }

                // The verdict is stored as the string "true" or "false"; in log-only mode a failed
                // check continues with "false".
                ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.valueOf(isValidParams).toString());
            }
        }
    }

    /**
     * Returns false for an invalid zaid or the user's own zaid. For another org it returns true
     * when the user is a partner admin whose ZOID is that org's parent, e.g. zaid "200" of an org
     * whose parent is 100 for a partner admin with ZOID 100, or when the current distributor is
     * valid for that org.
     */
    private static boolean validateZaidWithParentAdmin(String zaid) throws IAMException {
        if(!IAMUtil.isValid(zaid)) {
            return false;
        }
        else if(!IAMUtil.getCurrentUser().getZaid().equals(zaid)) {
            Org apiOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));

            if(apiOrg != null && IAMUtil.getCurrentUser().isPartnerAdmin() && apiOrg.getParentZAID() == IAMUtil.getCurrentUser().getZOID()) {
                return true;
            }
            LOGGER.log(Level.WARNING, "currentUser vs ResourceOwner ZAID Validation of group Failed Using ZGID:: currentuser ZAID: {0} resourceowner: {1}", new Object[]{IAMUtil.getCurrentUser().getZaid(), zaid });
            if(CSPersistenceAPIImpl.isCurrentDistributorValid(apiOrg)) {
                LOGGER.log(Level.INFO,"Return true for distributor validation");
                return true;
            }
        }
        return false;
    }

    @Override
    public SwitchService getSwitchRemoteService(Method method, Object[] args) {
        SwitchRemoteService remoteSS = IAMProxy.getSwitchService(method);
        if (remoteSS != null) {
            String switchHopConfig = remoteSS.switchService() + ".switch.service.redirect.disable";
            if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration(switchHopConfig, "false"))){
                return null;
            }
            String remoteService = InvokerUtil.getRequestServiceName();
            remoteService = remoteService == null ? "AaaServer" : remoteService;
            SwitchService switchService = IAMProxy.getSwitchService(remoteService, remoteSS);
            return IAMProxy.isValidSwitchUrl(switchService) ? switchService : null;
        }
        return null;
    }

    private static void validateOrgType(Method method, Object[] args, String methodName) {
        try {
            Class<?> declaringClass = method.getDeclaringClass();
            String apiType = null;
            // Only service org and app account VO API classes are checked; every other class
            // returns without a check.
            if (ServiceOrgAPIAgentCache.class == declaringClass || ServiceOrgAPI.class == declaringClass || ServiceOrgInternalAPI.class == declaringClass) {
                apiType = "sorg";
            }
            else if (AppAccountVOAPIAgentCache.class == declaringClass || AppAccountVOAPI.class == declaringClass ) {
                apiType = "appaccount";
            }
            if (apiType != null) {
                nonOrgTypeAPI annotation = method.getAnnotation(nonOrgTypeAPI.class);
                String arg = null;
                // Without nonOrgTypeAPI the org type is args[0]; with it, orgTypePosition selects
                // the argument, e.g. 2 reads args[2], and -1 skips the check. A method with no
                // arguments raises an index error here, which the catch below logs.
                if(annotation == null) {
                    arg = String.valueOf(args[0]);
                }
                else if (annotation != null && annotation.orgTypePosition() != -1) {
                    arg = String.valueOf(args[annotation.orgTypePosition()]);
                }
                if (arg != null) {
                    AppModelUtil.isValidOrgTypeUsage(IAMUtil.getInt(arg), apiType, methodName, false);
                }
            }
        }
        catch (Exception e) {
            // Every exception, including any from isValidOrgTypeUsage, is logged and swallowed, so
            // this check never stops the invocation.
            LOGGER.log(Level.WARNING, "Exception when getting orgType", e);
        }
    }

    private static void validateUnifiedGroupAPIs(Method method, Object[] args, IAMAPIAccessHandler.UnifiedGroupRoleConfig unifiedGroupRoleConfigAnnotation) throws Exception {

        // The whole check runs only while the thread-local flag is absent or false, and the flag
        // is set to true before any other step.
        if((ThreadLocalObjects.getThreadLocal("is.acl.validation.under.progress") == null) || !(boolean)ThreadLocalObjects.getThreadLocal("is.acl.validation.under.progress")) {
            ThreadLocalObjects.addToThreadLocal("is.acl.validation.under.progress", true);

            User currentUser = IAMUtil.getCurrentUser();
            // The current user must exist (ACL12) and be active and confirmed (ACL07).
            if(!IAMUtil.isValid(currentUser)) {
                throw new IAMException(IAMErrorCode.ACL12);
            }
            if(!currentUser.isActive() || !currentUser.isConfirmed()) {
                throw new IAMException(IAMErrorCode.ACL07);
            }

            String zgid = null;
            String zaid = null;
            Parameter [] methodParams = method.getParameters();

            // The values come from the parameters annotated zgid and zaid; if several carry the
            // same annotation, the last one wins. A null argument becomes the string "null".
            if(IAMUtil.isValidArray(methodParams)) {
                for(int i=0; i<methodParams.length; i++) {
                    Annotation [] annotations = methodParams[i].getAnnotations();
                    if(IAMUtil.isValidArray(annotations)) {
                        for(Annotation annotation : annotations) {
                            if(annotation instanceof IAMAPIAccessHandler.zgid) {
                                zgid = String.valueOf(args[i]);
                            }
                            if(annotation instanceof IAMAPIAccessHandler.zaid) {
                                zaid = String.valueOf(args[i]);
                            }
                        }
                    }
                }
            }

            // At least one of zaid and zgid must be a valid id, or the call fails with UGACL02.
            if(!IAMUtil.isValidZid(zaid) && !IAMUtil.isValidZid(zgid)) {
                throw new IAMException(IAMErrorCode.UGACL02);
            }

            UnifiedGroupACLValidationAPIType apiType  = unifiedGroupRoleConfigAnnotation.apiType();

            // The API type decides which zaid is used. Group creation needs a valid zaid (O101).
            // Update or subresource APIs always take the zaid from the group, so an unknown group
            // fails with UG101. Sub-group creation and get APIs take it from the group only when a
            // zgid is given, e.g. a zgid whose group has ZAID 300 replaces any zaid argument with
            // "300".
            switch(apiType) {
                case GROUP_CREATION_API : {
                    if(!IAMUtil.isValid(zaid)){
                        throw new IAMException(IAMErrorCode.O101);
                    }
                    break;
                }
                case SUB_GROUP_CREATION_API : {
                    if(IAMUtil.isValid(zgid)) {
                        zaid = validateZGID(zgid);
                    }
                    break;
                }
                case UPDATE_OR_SUBRESOURCE_API : {
                    zaid = validateZGID(zgid);
                    break;
                }
                case GET_API : {
                    if(IAMUtil.isValid(zgid)) {
                        zaid = validateZGID(zgid);
                    }
                    break;
                }
                default : {
                    break;
                }
            }

            String[] roles = unifiedGroupRoleConfigAnnotation.supportedIAMRoles();
            //Orgs Services Roles Check
            boolean isUserInIAMRole = Util.isUserinIAMRole(currentUser, roles);
            validateOrgAndUsersPresence(zaid, isUserInIAMRole);

            // Access escalates in steps. IAM role members, org super admins and partner super
            // admins pass outright; next comes the UNIFIED_GROUP_MANAGEMENT app role; then org
            // policies apply, and for users who are not admins, group policies as well.
            if(!(isUserInIAMRole || currentUser.isOrgSuperAdmin() || currentUser.isPartnerSuperAdmin())) {
                //check for the "UNIFIED_GROUP_MANAGEMENT" app role operation
                boolean isUnifiedGroupManagement = validateUnifiedGroupManagementRoleInAppAccount();
                if(!isUnifiedGroupManagement) {
                    //org level policies
                    OrgPolicy.Policy[] orgPolicies = unifiedGroupRoleConfigAnnotation.orgPolicies();
                    if(IAMUtil.isValidArray(orgPolicies)){
                        validateOrgLevelPolicies(orgPolicies);
                    }
                    if(!(currentUser.isOrgAdmin() || currentUser.isPartnerAdmin())) {
                        //check unified group policies
                        UnifiedGroupPolicyVO.UnifiedGroupPolicies[] groupPolicies = unifiedGroupRoleConfigAnnotation.groupPolicies();
                        // Listing DEFAULT_POLICY in the annotation skips the group-level policy
                        // check.
                        if(!Arrays.asList(groupPolicies).contains(UnifiedGroupPolicyVO.UnifiedGroupPolicies.DEFAULT_POLICY)){
                            validateUnifiedGroupLevelPolicies(zgid, groupPolicies);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the group's zaid, or throws UG101 when no valid group matches the zgid.
     */
    private static String validateZGID(final String zgid) throws IAMException {

        String zaid_ = null;
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);

        if(IAMUtil.isValid(group)){
            zaid_ = group.getZAID();
        }
        else {
            throw new IAMException(IAMErrorCode.UG101);
        }

        return zaid_;
    }

    private static boolean validateUnifiedGroupManagementRoleInAppAccount() {

        boolean isAllowed = false;

        AccountMember accountMember = IAMUtil.getCurrentAccountMember();

        if(accountMember != null) {
            // The member's zarids are matched against the requesting service's role map; any role
            // listing UNIFIED_GROUP_MANAGEMENT grants access, and an empty map or zarid list
            // denies it.
            final Map <String, Role> roleOperations = ProtoUtil.getRoleOperation(InvokerUtil.getRequestServiceName());
            final List <String> zarids = accountMember.getZarids();

            if(IAMUtil.isValidMap(roleOperations) && IAMUtil.isValidCollection(zarids)) {
                for (final String zarid : zarids) {
                    final Role roleOperation = roleOperations.get(zarid);
                    if(roleOperation != null && roleOperation.getRoleOperations() != null && roleOperation.getRoleOperations().contains(AccountsConstants.AppRoleOperation.UNIFIED_GROUP_MANAGEMENT.toString())) {
                        isAllowed = true;
                        break;
                    }
                }
            }
        }
        return isAllowed;
    }

    private static void validateOrgLevelPolicies(final OrgPolicy.Policy[] orgPolicies) throws IAMException {

        User currentUser = IAMUtil.getCurrentUser();

        // Policies are checked in array order, and the first one the user fails is named in the
        // ACL13 message.
        for(final OrgPolicy.Policy orgPolicy : orgPolicies) {
            if(!IAMUtil.checkOrgPolicy(currentUser, orgPolicy.getName())) {
                throw new IAMException(IAMErrorCode.ACL13, "Failed Org Policy: " + orgPolicy.getName());
            }
        }
    }

    private static void validateOrgAndUsersPresence(final String zaid, final boolean isUserInIAMRole) throws IAMException  {

        User currentUser = IAMUtil.getCurrentUser();

        Org org = null;

        // The O101 thrown inside the try is caught and rethrown as O101 after a warning, so any
        // lookup or parse failure of zaid ends as O101.
        try {
            org = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
            if(!IAMUtil.isValid(org)) {
                throw new IAMException(IAMErrorCode.O101);
            }
        }
        catch (Exception e){
            LOGGER.log(Level.WARNING, "Exception while validating ORG in UnifiedGroup ACL", e);
            throw new IAMException(IAMErrorCode.O101);
        }

        // org status 1 is an active org
        if(org.getOrgStatus() != 1) {
            throw new IAMException(IAMErrorCode.O123);
        }

        // The user must be in an IAM role, share the target zaid, or be an org user whose ZOID is
        // the target org's parent, e.g. a user with ZOID 100 acting on an org whose parent ZAID is
        // 100.
        if(!isUserInIAMRole && !currentUser.getZaid().equals(zaid) && !(currentUser.isOrgUser() && (IAMUtil.isValidZid(org.getParentZAID()) && currentUser.getZOID() == org.getParentZAID())) ) {
            throw new IAMException(IAMErrorCode.ACL11);
        }
    }

    private static void validateUnifiedGroupLevelPolicies(final String zgid, final UnifiedGroupPolicyVO.UnifiedGroupPolicies[] groupPolicies) throws IAMException  {

        User currentUser = IAMUtil.getCurrentUser();

        // The group is fetched again here even when validateZGID already resolved it, and an
        // unknown group fails with UG101.
        UnifiedGroupVO group = Util.unifiedGroupAPI.getGroup(zgid);
        if(!IAMUtil.isValid(group)) {
            throw new IAMException(IAMErrorCode.UG101);
        }

        // A department's head passes without the policy check.
        if(group.isDept() && group.getDepartmentHead().equals(currentUser.getZuid())) {
            return;
        }

        UnifiedGroupUtil.validateGroupPoliciesForTheUser(group, currentUser, groupPolicies);
    }
}
