/*
 * Authenticates users and validates several kinds of tickets for internal callers. It verifies
 * passwords and app passwords, checks session and token-pair tickets, inter-service (ISC) tickets,
 * temporary token-pair tickets and client tokens, and manages CAPTCHAs and reauthentication
 * lookups. Most validators run the same way: a chain of checks sets a cause string and/or an
 * IAMErrorCode. A Ticket is built from the user's data map only when both stay unset; otherwise an
 * IAMException is thrown. Stored tokens are read, created and deleted as REST proto resources
 * through RestProtoUtil with Accounts and AgentResource URIs. The class keeps no instance state;
 * validateInternal alone sets a per-thread AuthHeader and clears it before returning.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AuthInternalAPI;
import com.adventnet.iam.internal.Invoker;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.PresenceDispatcher;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.CaptchaURI;
import com.zoho.accounts.Accounts.TokenPairAuthTokenURI;
import com.zoho.accounts.Accounts.UserBaseDomainTokenURI;
import com.zoho.accounts.AccountsAuditConstants.AuditRequestType;
import com.zoho.accounts.AccountsAuditConstants.SignInFailedRequestType;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DeviceVerificationMode;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.Captcha;
import com.zoho.accounts.AccountsProto.Account.User.AppPassword;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResource.ISCTicketURI;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.ISCTicket;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.BreachedPassword;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.UserServiceAuditUpdater;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AccountsInternalConst.ServiceSpecificConfigurations;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Stateless implementation of AuthInternalAPI; every method works only on its arguments, the
 * current request context and the remote resources it addresses.
 */
public class AuthAPIRestProtoImpl extends Cacheable implements AuthInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(AuthAPIRestProtoImpl.class.getName());

    /**
     * Interface entry point; passes isInternalReq as false, so successful mail-client logins also
     * send the alert mail.
     */
    @Override
    public User authenticateV1(String emailID, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient) throws IAMException 
    {
        return authenticateV1(emailID, password, serviceName, ipAddress, userAgent, isMailClient, false);   
    }

    /**
     * Checks run in a fixed order and the first failing one decides the error code, so later
     * checks are skipped. For example, a closed user gets U120 without the password ever being
     * verified. On success the same User object is returned with a password-expiry flag added to
     * its data map when the primary password matched.
     */
    public User authenticateV1(String emailID, String password, String serviceName, String ipAddress, String userAgent, boolean isMailClient, boolean isInternalReq) throws IAMException 
    {
        
        // Stays null only when every check passes; the single test at the end of the method
        // decides between returning the user and throwing.
        IAMErrorCode errorcode = null;
        User user = Util.USERAPI.getUser(emailID);
        if ( user == null ) 
        {
            LOGGER.log(Level.FINE,"@@authenticateV1 User is null {0}, {1}",new Object[]{ipAddress, serviceName});
            // With no user there is nothing to audit, so the failure branch below throws U101
            // without writing a mail-client failure audit.
            errorcode = IAMErrorCode.U101;
        }
        else if (user.isClosed() || user.getUserStatus() == 4 )
        {
            errorcode = IAMErrorCode.U120;
        }
        else if(!user.isGroup() && !user.isActive())
        {
            errorcode = IAMErrorCode.U120;
        }
        else if(user.isGroup() && !user.isActiveGroup())
        {
            errorcode = IAMErrorCode.G131;
        }
        else if(!Util.isAccountEnabled(IAMUtil.getLong(user.getZuid()),serviceName)){
            errorcode = IAMErrorCode.U152;
        }
                
        else if ( isMailClient ? !IAMUtil.isIPAllowedForMailClient(user, ipAddress) : !IAMUtil.isIPAllowed(user, ipAddress) ) 
        {
            errorcode = IAMErrorCode.T102;
            LOGGER.log(Level.WARNING, "@@authenticateV1 {0} IP Not Allowed for the user {1}", new Object[]{ipAddress, user.getZuid()});
        }
        else if(!user.isGroup() && !Util.isUserConfirmed(user))
        {
            errorcode = IAMErrorCode.U121;
        }
        else
        {
            boolean isAppPwd = false;
            long zuid = IAMUtil.getLong(user.getZuid());
            OrgPolicy orgPolicy;
            // The primary password is tried only when TFA is off and, for org users, when the org
            // has no policy or its policy does not require app passwords for mail clients. The
            // policy is fetched inside the condition. Because of short-circuiting,
            // verifyPasswordInternal is not called at all when an earlier part fails, and control
            // drops to the app-password branch.
            if (!Util.USERAPI.isTFAEnabled(zuid) && (!user.isOrgUser() || (orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid())))==null || !orgPolicy.isMailClientPwdVerifyOnlyUsingAppPwd()) && Util.AUTHAPI.verifyPasswordInternal(user.getZaid(), zuid, password)) 
            {
                // A correct password can still be rejected with U164 when the custom SSO rule
                // blocks password sign-in for this service.
                if (validateCustomSSOForUser(user, serviceName)) {
                	if(!user.isGroup()) {
                    	// The returned day count is not used here.
                    	Util.USERAPI.getRemainingDaysOfPasswordExpiry(zuid); //No I18N
                    	// Only non-group users get this marker; it is stored as the string "true"
                    	// in the user's data map.
                    	user.getData().put("VALIDATE_PWD_EXPIRY", "true"); //No I18N
                	}
                } else {
                    errorcode = IAMErrorCode.U164;
                }
            }
            else if(Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), zuid, password))
            {
                isAppPwd = true;
            }else{
                errorcode = IAMErrorCode.U110;
            }
            if(errorcode == null) {
                if (isMailClient) {
                    // Internal requests skip the alert mail but still write the password-verify
                    // audit below.
                    if (!isInternalReq) {
                        SigninUtil.sendAlertMailForMailFetch(emailID, user, ipAddress, userAgent, serviceName, isAppPwd);
                    }
                    CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), user.getZuid(), emailID, System.currentTimeMillis(), ipAddress, serviceName, userAgent, AuditRequestType.IS_SERVER.getType());
                }
                // The log context gets the user only after a fully successful authentication.
                Invoker.setCurrentUserToLogs(user.getZuid(), user.getZoid(), ipAddress, userAgent);
            }
        }
        if (errorcode != null) {
            // Failure audits are written only for mail clients with a known user. The audit
            // expires at the failure time plus the configured minutes, so with a 30-minute setting
            // a failure at time T is kept until T + 1,800,000 ms.
            if (isMailClient && user != null) {
                long auditedTime = System.currentTimeMillis();
                long auditValidity = auditedTime + AccountsConfiguration.MAIL_CLIENT_FAILURE_AUDIT_VALIDITY.minsToMillSeconds();
                CSPersistenceAPIImpl.addMailClientPasswordFailedAudit(user.getZaid(), user.getZuid(), emailID, auditedTime, ipAddress, serviceName, userAgent, SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(), errorcode != null ? IAMStatusCode.StatusCode.getStatus(errorcode) : IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode(), auditValidity, AuditRequestType.IS_SERVER.getType());
            }
            throw new IAMException(errorcode);
        }
        return user;
    }

	/**
	 * Returns true unless the user is not an active group and Util.isAllowedAuthType rejects the
	 * checked sign-in type. In that case the per-service BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO
	 * value decides. "true" blocks the password (returns false); any other value, or none, since
	 * Boolean.parseBoolean(null) is false, allows it.
	 */
	private static boolean validateCustomSSOForUser(User user, String serviceName) throws IAMException 
	{
		if(!user.isActiveGroup() && !Util.isAllowedAuthType(user, SignInType.ZOHO, true)) {
			LOGGER.log(Level.WARNING, "Verifying through Password :: CustomSSO enabled for the Org {0} and the user is {1}",new Object[]
					{user.getZoid(), user.getZuid()});
			return !Boolean.parseBoolean((String) ServiceSpecificConfigurations.BLOCK_PASSWORD_FOR_AUTHAPIS_CUSTOMSSO.getValue(serviceName));
		}
		return true;
	}

    /**
     * Returns false rather than throwing when there is no current user in the request context.
     */
    @Override
    public boolean verifyCurrentUserPassword(String password, String serviceName) throws IAMException 
    {
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser != null) 
        {
            boolean isVerified = Util.AUTHAPI.verifyPasswordInternal(currentUser.getZaid(), currentUser.getZUID(), password);
            if (isVerified) 
            {
                Util.USERAPI.getRemainingDaysOfPasswordExpiry(currentUser.getZUID()); //Updates the remaining pwd expiry
            }
            return isVerified;
        }

        return false;
    }

    /**
     * Overload without an MDM token; passes null for it to validateInternal.
     */
    @Override
    public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent, boolean isClientUser,
            String zaid) throws IAMException 
    {
        return validateInternal(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, null);
    }

	@Override
	public Ticket validate(String ticket, String serviceName, String domain, String ipaddress, String userAgent,
			boolean isClientUser, String zaid, String mdmToken) throws IAMException {
		return validateInternal(ticket, serviceName, domain, ipaddress, userAgent, isClientUser, zaid, mdmToken);
	}
	
    /**
     * Validates a session or token-pair ticket for a service. It parses the ticket into an
     * AuthHeader, validates the token-pair auth token, loads the user and session details, and
     * then checks user state, service policy, IP/device mode and the per-service account. Any
     * exception thrown inside is turned into cause and error code. The shared failure path then
     * logs the masked ticket and throws.
     */
    private Ticket validateInternal(String ticket, String serviceName, String serviceDomain, String ipaddress, String userAgent, boolean isClientUser,
            String zaid, String mdmToken) throws IAMException 
    {
        // Success requires cause to be empty and iamErrCode to be null when the try block ends;
        // the checks below set one or both.
        String cause = null;
        String rolestr = null;
        User user = null;
        Service service = null; 
        String apiTicket =null;
        String rawADT = null;
        // These -1 values reach the ticket unchanged when no token-pair details are found.
        long createdTime = -1;
        int idleTimeout = -1;
        String modeOfSignIn = null;
        DeviceVerificationMode verificationMode = null;
        ManagedDeviceDetails deviceDetails = null;
        boolean isSuspiciousSignIn = false;
        
        IAMErrorCode iamErrCode = null;
        AuthHeader ah;

        try
        {
        	// Per-service switch: when it is "true", a non-IP string, a private IP or an invalid
        	// user agent is rejected with IP104 before any ticket work. The exception is caught
        	// below and its code becomes the final code.
        	if ("true".equals(ServiceSpecificConfigurations.BLOCK_VALIDATE_API_INTERNAL_IPADDRESS.getValue(serviceName))) { // No I18N
        		if (!IAMUtil.isIP(ipaddress) || IAMUtil.isPrivateIP(ipaddress) || !IAMUtil.isValid(userAgent)) {
        			LOGGER.log(Level.INFO, "@@@validate - Internal IP address {0}, OR UserAgent {1} not allowed", new Object[] {ipaddress, userAgent}); // No I18N
        			LOGGER.log(Level.WARNING, "@@@validate - Internal IP address not allowed"); // No I18N
        			throw new IAMException(IAMErrorCode.IP104);
        		}
        	}
            if(!Util.isValid(ticket))
            {
                throw new IAMException(IAMErrorCode.T101, "INVALID_TICKET"); // No I18N
            }

           boolean isTokenPairAPI = false;
           ah = null;
           // API token-pair tickets are parsed with the ZAID-aware helper; any other ticket is
           // parsed as a plain TokenPairAuthHeader. The flag chosen here also selects the
           // validation call further down.
           if( AccountsUtil.isTokenPairAPI(ticket)) 
            {
                ah = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket, serviceDomain, isClientUser);
                isTokenPairAPI = true;
            }else {
               ah = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, serviceDomain, isClientUser);
            }
           // The parsed header is made current for this thread while the token is validated; the
           // finally block resets it to null whether validation succeeds or throws.
           AuthHeader.setCurrentAuthHeader(ah);
            UserAllDomainsToken.TokenPairAuthToken token = null;

            // An unknown service sets S101 but does not throw, so the rest of the checks are
            // skipped and the failure path handles it.
            if ((service = Util.SERVICEAPI.getService(serviceName)) == null)
            {
                cause = "SERVICE_NOT_CONFIGURED";
                iamErrCode = IAMErrorCode.S101;
            } 
            else
            {
                if (isTokenPairAPI)
                {
                    token = Authenticator.validateTokenPairAuthToken((TokenPairManager.TokenPairAuthHeader)ah);
                }
                else
                {
                    token = Authenticator.validateTokenPairAndGetAuthToken((TokenPairAuthHeader) ah);
                }

                // If no token comes back, user stays null and the check below reports T101.
                if (token != null)
                {
                    user = Util.USERAPI.getUserFromZUID(token.getParent().getZuid());
                    // Reads the all-domains token together with its token-pair details
                    // sub-resource to get the sign-in mode, idle timeout and the
                    // suspicious-sign-in flag.
                    UserAllDomainsToken _adt = (UserAllDomainsToken)Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid(), token.getParent().getToken()).addSubResource(Accounts.RESOURCE.USERTOKENPAIRDETAILS.table()).GET();
                    if (_adt != null)
                    {
                        modeOfSignIn = _adt.getSigninInfo();
                        UserTokenPairDetails tpd = _adt.getUserTokenPairDetails();
                        if(tpd != null) 
                        {
                            idleTimeout = tpd.getIdleSessionTimeout();
                            if (tpd.hasDetails())
                            {
                                JSONObject jsonObject = new JSONObject(tpd.getDetails()); 
                                // The details are JSON; a missing is_suspicious key counts as
                                // false.
                                isSuspiciousSignIn = jsonObject.has("is_suspicious") ? jsonObject.getBoolean("is_suspicious") : false;
                            }
                        }
                    }
                    apiTicket = token.getAuthToken();
                    createdTime = token.getCreatedTime();
                    
                    deviceDetails = IAMUtil.validateAndGetDeviceDetails(mdmToken);
                    // The raw all-domains token is kept and later stored in the ticket as
                    // AUDIT_DIGEST.
                    rawADT = token.getParent().getToken();
                }

                // For client users the ticket's ZAID must equal the supplied zaid, ignoring case.
                // With isClientUser true and a different zaid, the result is T101 even for an
                // active user.
                if ( user == null || user.isClosed() || (isClientUser && !(user.getZaid().equalsIgnoreCase(zaid)))) 
                {
                    cause = "INVALID_TICKET";
                    iamErrCode = IAMErrorCode.T101;
                }
                else if(!user.isActive() || !isAllowedService(user, service))
                {
                    cause = "ACCOUNT_NOT_ACTIVE";
                    iamErrCode = IAMErrorCode.U120;
                }
                else if((verificationMode = IAMUtil.getUserVerificationMode(user, ipaddress, deviceDetails)) == null )
                {
                    cause = "IP_NOT_ALLOWED"; // No I18N
                    iamErrCode = IAMErrorCode.T102;
                }
                else if(verificationMode.getIAMErrorCode() != null) {
                    LOGGER.log(Level.SEVERE, "verification Mode returned {0}", verificationMode.name());
                    if(!verificationMode.isNonDeviceMode()) {
                        cause="DEVICE_NOT_ALLOWED"; // No I18N
                    }
                    iamErrCode = verificationMode.getIAMErrorCode();
                } 
                else
                {
                    UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());

                    if (!ua.isEnabled())
                    {
                        cause = "ACCOUNT_NOT_ACTIVE";
                        iamErrCode = IAMErrorCode.U120;
                    } 
                    else
                    {
                        // Builds the role list for the ticket. When getRoleNames returns null it
                        // becomes "", so an org admin with no roles gives ";OrgAdmin", which the
                        // leading-separator strip turns into "OrgAdmin".
                        rolestr = Util.SERVICEAPI.getRoleNames(ua.getRoleIds());
                        rolestr = (rolestr == null) ? "" : rolestr ;
                        if ( user.isOrgAdmin()) 
                        {
                            rolestr = rolestr+";"+"OrgAdmin"; //No i18n
                        }
                        rolestr = rolestr.startsWith(";") ? rolestr.substring(1) : rolestr;
                    }
                }

            }
        }
        catch (Exception e)
        {
            // Any exception ends validation. The cause is the encoded message, and IAMExceptions
            // also supply their own description and code. Other exceptions leave the code null, so
            // the final throw uses Z101.
            LOGGER.log(Level.FINE, "Exception: {0} ticket: {1} , user: {2}, servicename: {3}, ipaddress :{4}", new Object[]{e.getMessage(), TicketManager.maskTicket(ticket), user, serviceName, ipaddress});
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            cause = Util.encode(e.getMessage());
            if(e instanceof IAMException) 
            {
                IAMException iex = (IAMException)e;
                cause = iex.getErrorDescription();
                iamErrCode = iex.getErrorCodeObj();
            }
        }
        finally
        {
            AuthHeader.setCurrentAuthHeader(null);
        }
        // Success path: the ticket is built from the user's data map with the roles, the ticket
        // string and the session values collected above.
        if( !IAMUtil.isValid(cause) && iamErrCode == null) 
        {
            Map<String, Object> map = user.getData();
            map.put("ROLES", rolestr);
            map.put("TICKET", ticket);
            map.put("VALIDATED_WITH_TOKEN_PAIR", true);
            // The API service ticket and its domain are added only when the validated token
            // carried an auth token string.
            if ( Util.isValid(apiTicket)){
                map.put("API_SERVICE_TICKET",apiTicket);
                map.put("DOMAIN", IAMProxy.getAPITicketDomain());
            }
            map.put("VALIDATED_TIME", System.currentTimeMillis());
            map.put("CREATED_TIME", createdTime);
            map.put("IDLE_SESSION_TIMEOUT", idleTimeout);
            if(Util.isValid(modeOfSignIn))
            {
                map.put("MODE_OF_SIGNIN", modeOfSignIn);
            }
            if (isSuspiciousSignIn)
            {
                map.put("IS_SUSPICIOUS", isSuspiciousSignIn);
            }
            map.put("AUDIT_DIGEST", rawADT);
            
            final Ticket t = new Ticket(map);

            final long time = System.currentTimeMillis();  
            // The successful validation is audited before the device or IP binding is added and
            // before the ticket is returned.
            IAMProxy._getIAMInstance().getAuditAPI().auditUserTicketValidate(t, user.getLoginName() ,serviceName, time, ipaddress, userAgent, serviceDomain, isClientUser, AuditRequestType.IS_SERVER);
            
            // Authorized-device sessions bind the ticket to the MDM token; non-device modes bind
            // it to the accessed IP instead.
            if(verificationMode == DeviceVerificationMode.AUTHORIZEDDEVICE) {
            	t.setValidMDMToken(deviceDetails.getMdmToken());
            } else if(verificationMode.isNonDeviceMode()) {
            	t.setAccessedIp(ipaddress);
            }
            
			SignInPrimaryModes signInMode = t.getPrimarySignInMode();
			// -1 stands for "no primary sign-in mode" in the queued service audit.
			int primarySigninMode = IAMUtil.isValid(signInMode) ? signInMode.getPrimaryMode() : -1;
            UserServiceAuditUpdater.enQueue(user.getZaid(), user.getZUID(), service.getServiceId(), time, ipaddress, isClientUser, userAgent, primarySigninMode);
            return t;
        }
        // When only a code was set, its description becomes the cause. When only a cause was set,
        // for example from a non-IAM exception, the code falls back to Z101.
        cause = IAMUtil.isValid(cause) ? cause : iamErrCode.getDescription();
        LOGGER.log(Level.INFO, "Ticket validation failed. ticket: {0} , user: {1}, servicename: {2}, ipaddress :{3}, cause : {4}, isClientUser : {5},  zaid : {6}, serviceDomain : {7}", new Object[]{TicketManager.maskTicket(ticket), user != null ? user.getZuid() : Integer.valueOf(-1), serviceName, ipaddress, cause, isClientUser, zaid, serviceDomain});
        throw new IAMException(iamErrCode != null ? iamErrCode : IAMErrorCode.Z101 , cause);
    }

    /**
     * Non-org users are always allowed, and so are org users whose org has no policy or an empty
     * allowed-services list. Otherwise some entry must match, ignoring case, the service name, the
     * parent app-account org type name (when app accounts are enabled) or the parent service-org
     * type name (when service orgs are enabled). For example, the list ["docs"] allows only a
     * service named "docs" or one whose parent org type is named "docs".
     */
    public static boolean isAllowedService(User user, Service service) throws IAMException {
        OrgPolicy policy = null;
        List<String> allowedServices = null;
        if (user.isOrgUser()) {
	        if ((policy = Util.ORGAPI.getOrgPolicy(user.getZOID())) == null || (allowedServices = policy.getAllowedServices()) == null
	                || allowedServices.isEmpty()) {
	            return true;
	        }
	        for (String allowedService : allowedServices) {
	            OrgType type = null;
	            if (allowedService.equalsIgnoreCase(service.getServiceName())) {
	                return true;
	            }
	            // A null OrgType from valueOf skips this comparison without failing the loop.
	            if (service.isAppAccountEnabled() && (type = OrgType.valueOf(service.getParentAppAccountOrgType(), true, true)) != null && allowedService.equalsIgnoreCase(type.name())) {
	                return true;
	            }
	            if (service.isServiceOrgEnabled() && (type = OrgType.valueOf(service.getParentServiceOrgType(), true, false)) != null && allowedService.equalsIgnoreCase(type.name())) {
	                return true;
	            }
	        }
	        return false;
        }
        return true;
    }
    /**
     * An invalid ticket returns false without a lookup. Unless
     * "disable.iam2ticket.service_validation" is set to something other than its default "true",
     * only the user's existence and active state are checked, not the per-service account.
     */
    @Override
    public boolean isValidTicket(String ticket, String serviceName) throws IAMException 
    {

        if(!Util.isValid(ticket))
        {
            return false;    
        }
        User user = Util.USERAPI.getTicketUser(ticket);

        if("true".equals(AccountsConfiguration.getConfiguration("disable.iam2ticket.service_validation","true"))) { //No I18N
            return user != null && user.isActive();
        }
        return ( user != null && user.isActive() && Util.isAccountEnabled(user.getZUID(), serviceName));
    }

    /**
     * Handles three ticket formats. API token-pair tickets delete their token-pair auth token.
     * Other token-pair tickets delete the all-domains token found by its digest and notify
     * presence of the logout. Any other ticket is decrypted and its all-domains token deleted, but
     * only when there is a current user. The ticket is then removed from the TicketManager cache.
     * Non-IAM failures are rethrown as Z101.
     */
    public void deleteTicket(String ticket) throws IAMException {
        try {        
            if (ticket != null && !ticket.trim().isEmpty() ) {
                if(AccountsUtil.isTokenPair(ticket)) {
                    if(AccountsUtil.isTokenPairAPI(ticket)) {
                        TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket, null, false);
                        Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), "_@DOUBLE_SLASH@", header.getAuthtoken()).DELETE();
                    } else {
                        TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket, null, false);
                        String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
                        if(digestAdt != null) {
                            Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), digestAdt).DELETE();
                        }
                        // A failed presence notification is only logged, so the deletion still
                        // completes and the cache is still cleared.
                        try 
                        {
                            PresenceDispatcher.enQ(IAMUtil.getLong(header.getZuid()), ticket, false, false);
                        }
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING, "Exception while notififying WMS logout in deleteTicket API for the ZUID "+header.getZuid(), e);
                        }
                    }
                } else {
                    if(IAMUtil.getCurrentUser() != null) {
                        try {
                          // First decrypts with the flag set to true. If that DELETE reports
                          // false, the ticket is decrypted again with false and deleted once more.
                          // Decryption errors are logged at INFO and swallowed.
                          String decryptedTicket = CryptoUtil.EARDecrypt("iamsecret",ticket,true);
                          if(!RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(IAMUtil.getCurrentUser().getZaid(), "_@DOUBLE_SLASH@", decryptedTicket))) {
                            decryptedTicket = CryptoUtil.EARDecrypt("iamsecret",ticket,false);
                            RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(IAMUtil.getCurrentUser().getZaid(), "_@DOUBLE_SLASH@", decryptedTicket));
                          }
                        } catch(Exception e) {
                          LOGGER.log(Level.INFO, "Exception while decrypting ticket in deleteTicket API", e);
                        }
                    }
                }
                // Runs for every non-blank ticket, even when nothing was deleted above.
                TicketManager.clearCache(ticket);
            }
        } catch (Exception ex) {
            if (ex instanceof IAMException) 
            {
                throw (IAMException) ex;
            } 
            else 
            {
                LOGGER.log(Level.FINE, ex.getMessage(), ex);
                throw new IAMException(IAMErrorCode.Z101, ex);
            }
        }
    }

    /**
     * Returns -1 both for an invalid ticket string and for a ticket with no user.
     */
    @Override
    public long getZUID(String ticket) throws IAMException 
    {
        if(Util.isValid(ticket))
        {
            User user = Util.USERAPI.getTicketUser(ticket);
            return (user != null) ? user.getZUID() : -1;
        }
        return -1;
    }

    /**
     * Looks the user up by ZUID and applies the org-policy check for the named operation; the
     * email overload below does the same with an email lookup.
     */
    @Override
    public boolean isUserAllowed(long toZUID, String operationName) throws IAMException 
    {
        User u = Util.USERAPI.getUser(toZUID);
        return IAMUtil.checkOrgPolicy(u, operationName);//Check Org policy to allow that the operation is performed on user requested.
    }
    public boolean isUserAllowed(String toEmailId, String operationName) throws IAMException 
    {
        User u = Util.USERAPI.getUser(toEmailId);
        return IAMUtil.checkOrgPolicy(u, operationName);//Check Org policy to allow that the operation is performed on user requested.
    }

    /**
     * Creates a CAPTCHA with default settings under the "system" account and returns the created
     * resource's instance string. IAMExceptions pass through and any other failure becomes Z101,
     * as in the other CAPTCHA methods.
     */
    @Override
    public String generateCAPTCHA() throws IAMException 
    {
        Captcha c = Captcha.newBuilder().build();
        try
        {
            CaptchaURI curi = Accounts.getCaptchaURI("system");
            return RestProtoUtil.POST(curi, c).getResourceInstance();
        }
        catch (Exception ex)
        {
            if (ex instanceof IAMException)
                throw (IAMException)ex;
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public String getCaptcha(String digest) throws IAMException 
    {
        Captcha captcha = null;
        captcha = (Captcha) RestProtoUtil.GET(Accounts.getCaptchaURI("system", digest));
        // Expiry defaults to 300000 ms (5 minutes). A CAPTCHA created 301,000 ms ago is deleted
        // here and reported as absent, so the method returns null.
        if(captcha != null && (System.currentTimeMillis() - captcha.getCreatedTime() > IAMUtil.getInt(AccountsConfiguration.getConfiguration("captcha.digest.expiry.time","300000")))){ //No I18N
            deleteCAPTCHA(digest);
            captcha = null;
        }
        return (captcha !=null ? captcha.getCaptchaText() : null);
    }

    @Override
    public boolean verifyCAPTCHA(String digest, String captcha) throws IAMException
    {
        try
        {
            boolean result = false;
            // Both values must be valid, or false is returned with nothing deleted. After a
            // comparison the CAPTCHA is deleted whether or not it matched, so each digest can be
            // checked only once. The text comparison is case-sensitive.
            if (IAMUtil.isValid(captcha) && IAMUtil.isValid(digest))
            {
                result =  captcha.equals(getCaptcha(digest));
                deleteCAPTCHA(digest);
            }
            return result;
        }
        catch (Exception ex)
        {
            if (ex instanceof IAMException)
                throw (IAMException)ex;
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }

    @Override
    public boolean deleteCAPTCHA(String digest) throws IAMException
    {
        try
        {
            return RestProtoUtil.DELETE(Accounts.getCaptchaURI("system", digest));
        }
        catch (Exception ex)
        {
            if (ex instanceof IAMException)
                throw (IAMException)ex;
            throw new IAMException(IAMErrorCode.Z101, ex);
        }
    }

    
    /**
     * Defaults internal to true and passes the arguments on; the next overload adds a null user
     * agent.
     */
    public Ticket validateISC( String iscTicket, long ZUID, String serviceName, String iscScope, String ipaddress) throws IAMException
    {
        return validateISC(iscTicket, ZUID, serviceName, iscScope, true, ipaddress);
    }
    public Ticket validateISC( String iscTicket, long ZUID, String serviceName, String iscScope, boolean internal, String ipaddress) throws IAMException
    {
        return validateISC(iscTicket, ZUID, serviceName, iscScope, internal, ipaddress, null);
    }
    /**
     * Validates an inter-service ticket for a scope and service. The checks run in order: ticket
     * string, service, ticket user, user state and service policy, ISC permission, optional IP
     * check, then account state and roles. Only IAMException is caught and turned into cause and
     * code; other exceptions propagate to the caller.
     */
    @Override
    public Ticket validateISC( String iscTicket, long ZUID, String serviceName, String iscScope, boolean internal, String ipaddress, String userAgent) throws IAMException
    {
        String cause = null;
        String rolestr = null;
        User user =null;
        Service service = null;
       
        IAMErrorCode iamErrCode = null;

        try
        {
            if ( !Util.isValid(iscTicket) ) 
            {
                cause = "INVALID_TICKET"; // No I18N;
                iamErrCode = IAMErrorCode.T101;
            }
            else if( (service = Util.SERVICEAPI.getService(serviceName)) == null)
            {
                cause = "SERVICE_NOT_CONFIGURED"; // No I18N;
                iamErrCode = IAMErrorCode.S101;
            }
            else if ( (user = Util.USERAPI.getISCTicketUser(iscTicket, ZUID, iscScope, service.getServiceId(), internal)) == null || user.isClosed()) 
            {
                cause = "INVALID_TICKET"; // No I18N;
                iamErrCode = IAMErrorCode.T101;
            }
            else if (!user.isActive() || !isAllowedService(user, service))
            {
                cause = "ACCOUNT_NOT_ACTIVE"; // No I18N;
                iamErrCode = IAMErrorCode.U120;
            }
            else if (!Util.isISCAuthAllowedUser(user, internal))
            {
                cause = "ACCOUNT_REGISTRATION_NOT_CONFIRMED"; // No I18N;
                iamErrCode = IAMErrorCode.U121;
            }
            else if (!internal &&
            		 AccountsConfiguration.ENABLE_AUTHTOKEN_IPCHECK.toBooleanValue() &&
            		 !IAMUtil.isIPAllowed(user, ipaddress))
            {
                 cause = "IP_NOT_ALLOWED"; // No I18N;
             	 iamErrCode = IAMErrorCode.T102;
            }
            else
            {
                UserAccount ua = Util.USERAPI.getAccount(user.getZUID(), service.getServiceId());
				
                if (!ua.isEnabled()) 
                {
                    cause = "ACCOUNT_NOT_ACTIVE"; // No I18N;
                    iamErrCode = IAMErrorCode.U120;
                } 
                else 
                {
                   rolestr = Util.SERVICEAPI.getRoleNames(ua.getRoleIds());
                   rolestr = (rolestr == null) ? "" : rolestr ;
                   if ( user.isOrgAdmin()) 
                   {
                       rolestr = rolestr+";"+"OrgAdmin"; //No i18n
                   }
                   rolestr = rolestr.startsWith(";") ? rolestr.substring(1) : rolestr;
                   // Only external validations write an API audit; audit failures are logged and
                   // do not fail validation.
                   if(!internal)
                   {
                        try
                        {
                            AuditProxy.getAuditAPI().doApiAudit(user.getZaid(), user.getZuid(), user.getLoginName(), System.currentTimeMillis(), AccountsConstants.AuditOperation.ISC_VALIDATE, ipaddress, null, service.getServiceId(), userAgent, iscTicket, null,false);
                        }     
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING, "Error in auditing api audit ",e);
                        }
                    }
                    try
                    {
                        long validatedTime = System.currentTimeMillis();
                        // Usage-time updates are queued only when there is a current service and
                        // its name differs from the configured "disable.audit.authtoken" value.
                        // Queue errors are only logged.
                        Service ser=Util.getCurrentService();
                        /**
                        * The audits are done only if the current service is not the configured one (wmsacs by default).
                        */
                        if (ser!=null && !AccountsConfiguration.getConfiguration("disable.audit.authtoken", "wmsacs").equalsIgnoreCase(ser.getServiceName())){
                            UserAuditTaskRunnableUpdater.enQ(100, iscTicket, serviceName, iscScope, internal, ipaddress, validatedTime, userAgent);
                        }
                    }
                    catch(Exception e)
                    {
                        LOGGER.log(Level.WARNING, "@@@@ISCTICKET_USAGE_TIME_UPDATE: Error at updating the usage time ", e);
                    }
                }
            }
        }
        catch (IAMException sqe)
        {
            LOGGER.log(Level.WARNING, "User is {0}, iscTicket is {1}, iscScope is {2}, serviceName is {3}, ZUID is {4}, IP_ADDRESS is {5}", new Object[]{user , TicketManager.maskTicket(iscTicket), iscScope,serviceName,ZUID,ipaddress});
            LOGGER.log(Level.WARNING, null, sqe);
            cause = sqe.getErrorDescription();
            iamErrCode = sqe.getErrorCodeObj();
        }
        if( !IAMUtil.isValid(cause) && iamErrCode == null)
        {
            Map map =  user.getData();
            map.put("ROLES",rolestr);
            map.put("TICKET",iscTicket);
            map.put("VALIDATED_TIME", System.currentTimeMillis());
            // For unconfirmed users the ticket records an expiry of registration time plus
            // (configured days + 1) days. With the default "7" that is 8 days, 691,200,000 ms
            // after registration.
            if (!user.isConfirmed())
            {
                int ticketExpiryDays = IAMUtil.getInt(AccountsConfiguration.getConfiguration("ticket.expiry.days", "7")) + 1;
                long expiryTime = ticketExpiryDays * 24 * 60 * 60 * 1000L;
                map.put("UNCONFIRMED_USER_EXPIRY_TIME", user.getRegisteredTime() + expiryTime);
            }
            
            return new Ticket(map);
        }
        cause = IAMUtil.isValid(cause) ? cause : iamErrCode.getDescription();
        LOGGER.log(Level.WARNING,"CAUSE is {0}, iscTicket is {1}, iscScope is {2}, serviceName is {3}, ZUID is {4}, IP_ADDRESS is {5}"
                                                , new Object[]{cause,TicketManager.maskTicket(iscTicket), iscScope,serviceName,ZUID,ipaddress} );
        throw new IAMException(iamErrCode != null ? iamErrCode : IAMErrorCode.Z101, cause);
    }


    /**
     * Uses the service name as the scope and treats the ticket as internal.
     */
    @Override
    public Ticket validateISC( String iscTicket, long ZUID, String serviceName, String ipaddress) throws IAMException
    {
        return validateISC(iscTicket, ZUID, serviceName, serviceName, true, ipaddress);
    }
    @Override
    public boolean isValidISCTicket( String iscTicket, long ZUID, String iscScope) throws IAMException
    {
        return isValidISCTicket(iscTicket, ZUID, iscScope, true);
    }
    @Override
    public boolean isValidISCTicket( String iscTicket, long ZUID, String iscScope, boolean internal) throws IAMException
    {
        return isValidISCTicket(iscTicket, ZUID, iscScope, -1, internal);
    }
    /**
     * Internal checks need a real ZUID (not -1), while external checks accept -1. A null scope or
     * an invalid ticket string returns false without a lookup. The overloads above pass -1 as the
     * service id.
     */
    public  boolean isValidISCTicket( String iscTicket, long ZUID, String iscScope ,int serviceId, boolean internal) throws IAMException
    {
        if(Util.isValid(iscTicket) && (ZUID !=-1 || !internal) && iscScope != null ) 
        {
           User iscTicketUser = Util.USERAPI.getISCTicketUser(iscTicket, ZUID, iscScope, serviceId, internal);
           return (iscTicketUser!=null && Util.isISCAuthAllowedUser(iscTicketUser, internal));
        }
        return false;
    }

    /**
     * Issues an internal ISC ticket for the user behind the given ticket; a ticket with no user
     * fails with Z101 and cause INVALID_TICKET.
     */
    @Override
    public String generateISCTicket( String iamTicket, String iscScope, String ipAddress) throws IAMException 
    { 
        LOGGER.log(Level.FINE, "The iamTicket {0} ipAddress {1}  ", new Object[]{TicketManager.maskTicket(iamTicket), ipAddress});
        User user = null;
        user = Util.USERAPI.getTicketUser(iamTicket);
        if(user == null)
        {
            throw new IAMException(IAMErrorCode.Z101, "INVALID_TICKET"); // No I18N
        }  
        return ProtoUtil.generateISCTicket(RestProtoUtil.getZAID(user) , user.getZUID(), iscScope, true,ipAddress);
    }

    /**
     * The ZUID and scope are not used; deletion is by ticket string alone, as in the other
     * deleteISCTicket overloads.
     */
    @Override
    public void deleteISCTicket(String iscTicket, long zuid, String iscScope) throws IAMException {
        deleteISCTicket(iscTicket);
    }

    /**
     * Returns true or false only when the member's ticket, the email, the service, the user state
     * and the IP all pass. False means the email is not a group email or the user is not in that
     * group. Every other failure throws Z101 with the cause as its message.
     */
    public boolean validate(String groupEmail, String memberTicket, String serviceName, String ipAddress, String userAgent) throws IAMException 
    {
        String cause ;  
	try 
        {

            if ( !Util.isValid(memberTicket)) 
            {
                cause = "INVALID_TICKET";
            }
            else if( !IAMUtil.isValidEmailId(groupEmail)) 
            {
                // Here the cause is U104's error-code string rather than a descriptive text.
                cause = IAMErrorCode.U104.getErrorCode();
            }
	    else if (Util.SERVICEAPI.getService(serviceName) == null) 
            {
                cause = "SERVICE_NOT_CONFIGURED";
            }
            else
            {
                User user;
                if((user = Util.USERAPI.getTicketUser(memberTicket)) == null || user.isClosed())
                {
                    cause = "INVALID_TICKET";
                }
                else if(!user.isActive())
                {
                    cause = "ACCOUNT_NOT_ACTIVE";
                }
                else if ( IAMUtil.isIPAllowed(user, ipAddress) ) 
                {
                    UserEmail ue;
                    if( (ue = Util.USERAPI.getEmail(groupEmail)) == null || !ue.isGroupEmail())
                    {
                        return false;
                    }
                    long ZGID = ue.getZUID();
                    return Util.GROUPAPI.isGroupMember(ZGID, user.getZUID());
                }
                else
                {
                    cause = "IP_NOT_ALLOWED";
                }
            }
        }
        catch (IAMException ex) 
        {
	    // IAMExceptions from the lookups are not rethrown as they are; their encoded message
	    // becomes the cause of a Z101.
	    cause = Util.encode(ex.getMessage());
        }

	if(cause != null)
        {
            throw new IAMException(IAMErrorCode.Z101, cause);
        }
	return false;
    }

    
    /**
     * Joins service and scope into one scope entry, so "svc" and "read" become "svc/read".
     */
    public String generateISCTicket( String iamTicket, String serviceName, String iscScope, String description, String ipAddress) throws IAMException
    {         
        return generateISCTicket(iamTicket, new String[]{serviceName +"/"+ iscScope}, description, ipAddress);
    }

    public String generateISCTicket( String iamTicket, String[] iscScopes, String description, String ipAddress) throws IAMException
    {                
        LOGGER.log(Level.FINE, "The iamTicket {0} ipAddress {1}  ", new Object[]{TicketManager.maskTicket(iamTicket), ipAddress});
        User user = null;
        user = Util.USERAPI.getTicketUser(iamTicket);
        if(user == null)
        {
            throw new IAMException(IAMErrorCode.Z101, "INVALID_TICKET"); // No I18N
        }  
        long zuid = user.getZUID();
        // A negative ZUID yields null instead of a ticket.
        if(zuid < 0) return null;
            
        String iscTicketStr =  ProtoUtil.generateISCTicket(RestProtoUtil.getZAID(user), zuid, iscScopes, description, true, ipAddress, null, null);
        LOGGER.log(Level.FINE, "Generated iscticket :  {0}", TicketManager.maskTicket(iscTicketStr));
        return iscTicketStr;
    }

    @Override
    public void deleteISCTicket(String iscTicket, long zuid, String iscScope, int serviceId) throws IAMException {
        deleteISCTicket(iscTicket);
    }

    @Override
    public void deleteISCTicket(String iscTicket, long zuid, String iscScope, int serviceId, boolean internal) throws IAMException {
        deleteISCTicket(iscTicket);
    } 

    /**
     * An invalid ticket string is a no-op. Non-IAM failures are reported as Z101 with cause
     * INVALID_TICKET, and the original exception is not attached.
     */
    @Override
    public void deleteISCTicket( String iscTicket) throws IAMException
    {
        try
        {
            if(Util.isValid(iscTicket))
            {
                RestProtoUtil.DELETE(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket));
            }
        } 
        catch (Exception ex)
        {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            } 
            else 
            {
                throw new IAMException(IAMErrorCode.Z101, "INVALID_TICKET"); // No I18N
            }
        }
    }

    /**
     * Deletes a user's ISC tickets, filtered by the internal flag stored as 1 or 0. For external
     * tickets with ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN off, tickets are deleted one by one, skipping
     * private-IP ones, but only when there are fewer than 1000. With 1000 or more, or when the
     * list comes back null, the method falls through to the bulk delete of every matching ticket.
     */
    @Override
    public boolean deleteAllISCTicket( long ZUID, boolean internal) throws IAMException
    {
        ISCTicketURI iscTicketURI = AgentResource.getISCTicketURI("_@DOUBLE_SLASH@",ZUID);
        iscTicketURI.getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, internal? 1 : 0));
        
        // For external requests, tokens created from private IP addresses are kept
        if ( !internal && !AccountsConfiguration.ENABLE_VIEW_INTERNAL_IP_AUTHTOKEN.toBooleanValue()){
            ISCTicket[] iscTickets =  (ISCTicket[]) RestProtoUtil.GETS(iscTicketURI);
            if(iscTickets != null && iscTickets.length < 1000) {
                for (ISCTicket iscTicket : iscTickets) {
                    // A ticket with no valid IP is not treated as private, so it is deleted.
                    boolean isPrivateIpEntryToken = (iscTicket != null) && Util.isValid(iscTicket.getIpAddress()) ? IAMUtil.isPrivateIP(iscTicket.getIpAddress()) : false;
                    if (!isPrivateIpEntryToken) {
                        RestProtoUtil.DELETE(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@",ZUID, iscTicket.getIscTicket()));
                    }
                }
                // Returns true after the loop regardless of the individual DELETE results.
                return true;
            }
            else if(iscTickets != null) {
                LOGGER.log(Level.INFO, "IAM_API INFOOO - User is having more than 1000 authtoken going to delete. ZUID {0}, AuthToken count {1}", new Object[]{ZUID, iscTickets.length});
            }
        }
        return RestProtoUtil.DELETE(iscTicketURI);

    }

    /**
     * Queues the same usage-time update as validateISC, guarded by the same current-service check.
     * Every failure is logged and never thrown.
     */
    public void updateAuthISCTicketUsageTime(String iscTicket, String serviceName, String iscScope, boolean internal, String ipAddress, long accessedTime, String userAgent)
    {
    	try
        {
        	/**
			* The audits are done only if the current service is not the configured one (wmsacs by default).
			*/
			if (Util.getCurrentService()!=null && !AccountsConfiguration.getConfiguration("disable.audit.authtoken", "wmsacs").equalsIgnoreCase(Util.getCurrentService().getServiceName())){
				UserAuditTaskRunnableUpdater.enQ(100, iscTicket, serviceName, iscScope, internal, ipAddress, accessedTime, userAgent);
			}
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@AGENT_ISCTICKET_USAGE_TIME_UPDATE: Error at updating the usage time ", e);
        }
    }
    
    /**
     * Consumes a temporary token-pair ticket for a server name. It finds the TEMPORARY token,
     * checks its age, records a base-domain token for the domain, deletes the temporary token and
     * returns a composed session string. It returns null when the token is invalid, missing,
     * expired, or when building the string fails.
     */
    @Override
    public String validateTokenPairTempTicket(String token, String serverName) throws IAMException
    {
        if(!Util.isValid(token))
        {
            return null;
        }
        
        // The header is parsed in client-portal mode whenever the request has a current ZAID.
        TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token, serverName,  ClientPortalUtil.getCurrentZAID() != null);
        
        boolean excludeDomainValidation = false;
        if(Util.getCurrentService() != null && "true".equals(AppConfiguration.getConfiguration(Util.getCurrentService().getServiceName(),"exclude.tptmpticket.domain.validation","false")))  // No I18N
        {
        	String excludedDomain = AppConfiguration.getConfiguration(Util.getCurrentService().getServiceName(),"exclude.tptmpticket.domain.validation.domain",null);  // No I18N
        	// Domain matching is skipped only when the service's flag is "true" and the server
        	// name ends with the configured domain. For example, "app.example.com" with the domain
        	// "example.com" is excluded, so the token is found whatever domain created it.
        	excludeDomainValidation = Util.isValid(excludedDomain) && serverName.endsWith(excludedDomain);
        }
        
        Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
        if(!excludeDomainValidation)
        {
            c.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, serverName);
        }
        
        TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(
        header.getZaid(), 
        header.getZuid(), 
        "_@DOUBLE_SLASH@", 
        token).getQueryString().setCriteria(c).build();
    
        TokenPairAuthToken t = (TokenPairAuthToken) RestProtoUtil.GET(tokenURI);
        
        if(t != null)
        {
            if(Util.isTokenPairTempTokenValid(t.getCreatedTime()))
            {
                String domain = serverName;	
                if(Util.getCurrentService() != null)
    			{
    				String pattern = AppConfiguration.getConfiguration(Util.getCurrentService().getServiceName(),"trusted.wildcard.domain.pattern",null); //No I18N
    				// When the server name fully matches the service's configured regex, the
    				// base-domain token is recorded for its wildcard domain instead of the exact
    				// host.
    				if(pattern != null && serverName.matches(pattern))
    				{
    					domain = IAMUtil.getWildCardDomain(serverName);
    				}
    			}
                UserBaseDomainToken domainToken = UserBaseDomainToken.newBuilder().setCreatedDomain(domain).build();
                UserBaseDomainTokenURI uri = Accounts.getUserBaseDomainTokenURI(header.getZaid(), header.getZuid(), t.getParent().getToken());
                
                // The base-domain token is created before the temporary token is deleted, which
                // makes the temporary token single-use. The raw base-domain token is then read
                // from the URI's "_bdt" attribute.
                RestProtoUtil.POST(uri, domainToken);
                RestProtoUtil.DELETE(tokenURI);
                String rawBDTToken = ((String)uri.getAttribute("_bdt"));
                
                try
                {
                	String encryptedADToken =  com.adventnet.iam.CryptoUtil.encrypt("iamsecret", t.getParent().getZuid()+'-'+t.getParent().getToken());
                    User user = Util.USERAPI.getUserFromZUID(header.getZuid());
                    boolean clientUser = user != null ? user.isClientPortalUser() : false;
                    
                    //Get the ADT and its validity period
                    UserAllDomainsToken adt =  Accounts.getUserAllDomainsTokenURI(t.getParent().getZaid(), t.getParent().getZuid(), t.getParent().getToken()).GET();
                    //adt.getValidityPeriod() will return in milliseconds, we should pass the seconds.
                    long rem = (adt.getValidityPeriod() - System.currentTimeMillis())/1000; // remaining validity
                    // Remaining validity in seconds. If the all-domains token expires 3,600,000 ms
                    // from now, rem is 3600; an already expired token gets the configured minimum
                    // validity days in seconds instead.
                    rem = rem <= 0 ? AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds() : rem; //if ticket is already exhausted then giving the minimum validity period
                    
                    //adding the allowed idle days to the validity period
                    long allowedIdleDays = AccountsConfiguration.SMART_TICKET_DELETE_MAX_DAYS.toLongValue();
                    // The allowed idle days are added in seconds. With 2 days, rem 3600 becomes
                    // 3600 + 172,800 = 176,400.
                    rem += (allowedIdleDays * 24 * 60 * 60);
                    
                    // Format is zaid:zuid:encryptedADT#rawBDT#clientUser:remainingSeconds.
                    return header.getZaid()+":"+header.getZuid()+":"+encryptedADToken+"#"+rawBDTToken+"#"+clientUser+":"+rem;
                }
                catch(Exception e)
                {
                    // By this point the temporary token is already deleted and the base-domain
                    // token created, so a failure here returns null with those changes kept.
                    LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Exception at validating token pair temp ticket : ", e);
                }
            }
        }
        
        return null;
    }
    
    /**
     * Unlike the method above, no domain criterion is applied and a valid token is not deleted; it
     * only returns its user. Expired tokens are deleted and give null.
     */
    @Override
    @Deprecated
    public User isValidateTokenPairTempTicket(String token) throws IAMException
    {
    	if(!Util.isValid(token)) return null;
        
    	TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token,  null, false);
	
    	Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
    	
	TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(
	   header.getZaid(), 
	   header.getZuid(), 
	   "_@DOUBLE_SLASH@", 
	   token).getQueryString().setCriteria(c).build();
   
	TokenPairAuthToken t = (TokenPairAuthToken) RestProtoUtil.GET(tokenURI);
    
	if(t != null)
	{
	    if(Util.isTokenPairTempTokenValid(t.getCreatedTime()))
	    {    
		return Util.USERAPI.getUserFromZUID(t.getParent().getZuid());
	    }
	    RestProtoUtil.DELETE(tokenURI);
	}
    
	return null;
    }

	/**
	 * For a valid temporary token, looks up the token-pair API token created for the API ticket
	 * domain under the same all-domains token. It returns a ticket carrying that API ticket. A
	 * valid token that yields a ticket is not deleted. Expired tokens, and valid ones with no API
	 * token or no user, are deleted and give null. Lookup errors are rethrown as Z101.
	 */
	public Ticket validateTPTempAndGetTicket(String token) throws IAMException 
	{
		if(!Util.isValid(token)) return null;
        
    	TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token,  null, false);
	
    	Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
    	
	TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(
	   header.getZaid(), 
	   header.getZuid(), 
	   "_@DOUBLE_SLASH@", 
	   token).getQueryString().setCriteria(c).build();
   
	TokenPairAuthToken t = (TokenPairAuthToken) RestProtoUtil.GET(tokenURI);
	
	if(t != null)
	{
	    if(Util.isTokenPairTempTokenValid(t.getCreatedTime()))
	    {	    
	    	Criteria apiTicketCriteria = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain());
	    	try 
	    	{
	    		TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(t.getParent().getZaid(), t.getParent().getZuid(), t.getParent().getToken()).getQueryString().setCriteria(apiTicketCriteria).build().GET();
	    		if(apiToken != null) 
	    		{
	    			User user = Util.USERAPI.getUserFromZUID(t.getParent().getZuid());	    			
	    			if(user != null) 
	    			{
	    				Ticket ticket = new Ticket(user.getData());
		    			ticket.setAPIServiceTicket(apiToken.getAuthToken());
		    			ticket.setValidatedTime(System.currentTimeMillis());
		    			return ticket;
	    			}
	    		}
	    		
	    	}
	    	catch (Exception e) 
	    	{
				throw new IAMException (IAMErrorCode.Z101,e);
			}
	    }
	    RestProtoUtil.DELETE(tokenURI);
	}
	return null;
	}
    
    /**
     * Domain matching is always required here, and a valid temporary token is deleted at once. If
     * the given cookie ticket validates to the same ZUID, that cookie ticket is returned
     * unchanged. Otherwise a base-domain token is created for the server name and a composed
     * string is returned. Exceptions from the cookie validation propagate.
     */
    @Override
    @Deprecated
    public String validateTokenPairTempTicket(String token, String serverName, String cookieTicket, String serviceName, String ipAddress) throws IAMException
    {
    	if(!Util.isValid(token))
        {
            return null;
        }
        
        TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(token, serverName, false);
        
        Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, serverName)
    				 .and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
        
        TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(
        header.getZaid(), 
        header.getZuid(), 
        "_@DOUBLE_SLASH@", 
        token).getQueryString().setCriteria(c).build();
    
        TokenPairAuthToken t = (TokenPairAuthToken) RestProtoUtil.GET(tokenURI);

        if(t != null && Util.isTokenPairTempTokenValid(t.getCreatedTime())) 
        {
        	RestProtoUtil.DELETE(tokenURI);
	    	
	    	User user = Util.USERAPI.getUser(IAMUtil.getLong(header.getZuid()));
        	boolean clientUser = user != null ? user.isClientPortalUser() : false;
        	
        	if(Util.isValid(cookieTicket))
	    	{
	    		Ticket ct = Util.AUTHAPI.validate(cookieTicket, serviceName, serverName, ipAddress, null, clientUser, t.getParent().getZaid());
	    		if(ct != null && t.getParent().getZuid().equals(String.valueOf(ct.getZUID()))) 
	    		{
	    			return cookieTicket;
	    		}
	    	}
        	
            UserBaseDomainToken domainToken = UserBaseDomainToken.newBuilder().setCreatedDomain(serverName).build();
            UserBaseDomainTokenURI uri = Accounts.getUserBaseDomainTokenURI(header.getZaid(), header.getZuid(), t.getParent().getToken());
            
            RestProtoUtil.POST(uri, domainToken);
            String rawBDTToken = ((String)uri.getAttribute("_bdt"));
                      
            try
            {
            	//Get the ADT and its validity period
                UserAllDomainsToken adt =  Accounts.getUserAllDomainsTokenURI(t.getParent().getZaid(), t.getParent().getZuid(), t.getParent().getToken()).GET();
                //adt.getValidityPeriod() will return in milliseconds, we should pass the seconds.
                long rem = (adt.getValidityPeriod() - System.currentTimeMillis())/1000; // remaining validity
                // Unlike the newer overload, the minimum validity days are added to the remaining
                // time. With 3600 s left and a 1-day minimum, rem becomes 3600 + 86,400 = 90,000;
                // an expired token gets 86,400.
                rem = rem <= 0 ? AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds() : rem+AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds(); //if ticket is already exhausted then giving the minimum validity days as validity period
                	
            	String encryptedADToken =  com.adventnet.iam.CryptoUtil.encrypt("iamsecret", t.getParent().getZuid()+'-'+t.getParent().getToken());
                                            
                return header.getZaid()+":"+header.getZuid()+":"+encryptedADToken+"#"+rawBDTToken+"#"+clientUser+":"+rem;
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Exception at validating token pair temp ticket : ", e);
            }
        }

        return null;
    }
    
    /**
     * Non-token-pair cookies are returned unchanged. A token-pair cookie becomes
     * "digestADT#digestBDT", and falls back to the cookie value when either digest is missing or
     * an exception is logged.
     */
    public String getTokenPairDBValue(String cookieValue)
    {
    	if(AccountsUtil.isTokenPairCookie(cookieValue))
        {
            try 
            {
                TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(cookieValue, null, false);
                String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
                if(digestAdt == null) 
                {
                    return cookieValue;
                }
                String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, header.getBdtToken());
                if(digestBDT == null) 
                {
                    return cookieValue;
                }
                return digestAdt+"#"+digestBDT;
            }
            catch(Exception ex)
            {
            	LOGGER.log(Level.WARNING, "@@@TOKENPAIR: Exception at getting token pair db value : "+TicketManager.maskTicket(cookieValue), ex);
            }
        }
        
        return cookieValue;
    }

	/**
	 * Turns a token-pair client token into a ticket for a trusted domain. It returns null for an
	 * invalid or non-API-format token, a token that fails validation, a missing API token or an
	 * untrusted domain. It throws S101 for an unknown service, U120 or T102 for an inactive user
	 * or a blocked IP, T101 for a missing or closed user, and Z101 for errors while validating the
	 * token.
	 */
	public Ticket validateClientTokenAndGetTicket(String clientToken, String serviceName, String domain, String ipAddress,
			String zaid) throws IAMException 
	{
		if(Util.isValid(clientToken))
		{
			Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			if(service == null) {
				throw new IAMException(IAMErrorCode.S101);
			}
			
			boolean isTokenPair = AccountsUtil.isTokenPairAPI(clientToken);
			
			// A valid zaid puts header parsing and the client-domain check into client-portal
			// mode.
			boolean isClientPortal = Util.isValid(zaid);
			
			String zuid = null;
			String apiTicket = null;
	        TokenPairAuthToken token = null;
			
			if(isTokenPair)
			{
	    		TokenPairAuthHeader ah = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(clientToken, domain, isClientPortal);
	    		try {
					token = Authenticator.validateTokenPairAuthToken(ah);
					
					if(token != null)
					{
						zuid = token.getParent().getZuid();
						Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain());
						TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(token.getParent().getZaid(), zuid, token.getParent().getToken()).getQueryString().setCriteria(c).build().GET();
						if(apiToken != null) {
							apiTicket = apiToken.getAuthToken();
						} else {
		            		// Only the first half of the client token is written to the log.
		            		LOGGER.log(Level.INFO, "API Token of client token is not valid. ClientToken {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[] { clientToken.substring(0, clientToken.length() / 2), serviceName, domain, ipAddress, zaid });
		            	}
					} else {
	            		LOGGER.log(Level.INFO, "Client Token is not valid. ClientToken {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[] { clientToken.substring(0, clientToken.length() / 2), serviceName, domain, ipAddress, zaid });
	            	}
				}
	    		catch (Exception ex) 
	    		{
	    			LOGGER.log(Level.WARNING, "@@@@GETTICKETUSINGCLIENTTICKET Exception {0}, ClientTicket : {1} Domain : {2} ServiceName : {3}, ipaddress {4}, zaid {5}", new Object[] {ex, TicketManager.maskTicket(clientToken), domain, serviceName, ipAddress, zaid});
	    			throw new IAMException(IAMErrorCode.Z101, ex);
				}
	    	}
			
			if(zuid != null && Util.isValid(apiTicket)) 
			{
				// The domain is trusted if any one of the four checks passes: whitelisted for the
				// service, trusted by the user, trusted by this session's all-domains token, or a
				// client-portal domain. They are evaluated in that order and stop at the first
				// success.
				if(CSPersistenceAPIImpl.isWhitelistedTPClientDomain(serviceName, domain) || 
	        		IAMUtil.isUserTrustedDomain(IAMUtil.getLong(zuid), domain) || 
	        		Util.isSessionTrustedDomain(token.getParent().getZaid(), token.getParent().getZuid(), token.getParent().getToken(), domain) || 
        		ClientPortalUtil.isClientDomain(isClientPortal, zaid, zuid, domain, false))
				{
					User user = Util.USERAPI.getUserFromZUID(zuid);
					if(user != null && !user.isClosed())
					{
						if(!user.isActive())
						{
			                throw new IAMException(IAMErrorCode.U120);
			            }
						
						if(! IAMUtil.isIPAllowed(user, ipAddress))
						{
				            throw new IAMException(IAMErrorCode.T102);
				        }
						
						// The log context is set only after the user, active-state and IP checks
						// have passed.
						Invoker.setCurrentUserToLogs(user.getZuid(),String.valueOf(user.getZOID()),ipAddress, domain);
						
						Map map = user.getData();
						map.put("TICKET",clientToken);
			            map.put("API_SERVICE_TICKET", apiTicket);
			            map.put("DOMAIN", IAMProxy.getAPITicketDomain());
			            map.put("VALIDATED_WITH_TOKEN_PAIR",true);
			            map.put("VALIDATED_TIME", System.currentTimeMillis());
			            // The last audited time is set to the validation time.
			            map.put("LAST_AUDITED_TIME", System.currentTimeMillis());
						
						return new Ticket(map);
					}
					else
					{
						throw new IAMException(IAMErrorCode.T101);
					}
				} else {
            		LOGGER.log(Level.INFO, "Client Token Domain is not in trusted list. ZUID {0}, ClientToken {1}, serviceName {2}, domain {3}, ipaddress {4}, zaid {5}", new Object[] { zuid, clientToken.substring(0, clientToken.length() / 2), serviceName, domain, ipAddress, zaid });
            	}
			}
			
		}
		else {
    		LOGGER.log(Level.INFO, "ClientToken validation failed. ClientToken {0}, serviceName {1}, domain {2}, ipaddress {3}, zaid {4}", new Object[] { TicketManager.maskTicket(clientToken), serviceName, domain, ipAddress, zaid });
    	}
		return null;
	}
    
    /**
     * Never throws: any exception from the password check is logged and reported as a mismatch.
     */
    @Override
    public boolean verifyPasswordInternal(String zaid, long zuid, String password) {
        try {
            String zuidStr = String.valueOf(zuid);
            if(!AuthUtil.verifyPassword(zaid, zuidStr, password))
            {
                return false;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            return false;
        }
        return true;
    }
    
    /**
     * All whitespace is removed from the supplied password before it is checked against each
     * stored app-password hash with bcrypt, so "abcd efgh" is tested as "abcdefgh". Returns false
     * when the user has no app passwords.
     */
    @Override
    public boolean verifyAppPasswordInternal(String zaid, long zuid, String password) throws IAMException 
    {
        AppPassword[] ps = (AppPassword[]) RestProtoUtil.GETS(Accounts.getAppPasswordURI(zaid, zuid));
        if(ps != null && ps.length > 0) 
        {          
            password = password.replaceAll("\\s", "");
            for (AppPassword p : ps) 
            {                
                if (CodecUtil.bCrypt(password, p.getPassword())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the current user to look up a one-time reauth temporary token for the service URL's
     * domain. A token within its validity is exchanged for a new reusable reauth token. Any token
     * found is deleted afterwards, valid or not. Returns null when the token is missing, expired
     * or tempToken is null.
     */
    public String validateReAuthTempToken(String tempToken, String serviceurl) throws IAMException 
    {
        String token = null;
        if (tempToken != null)
        {
            AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), tempToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.reauthtemp).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, Boolean.TRUE)).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.SERVICE_DOMAIN, IAMUtil.getDomain(serviceurl)))).build());

            if (at != null) {
                // The validity period is read in seconds and scaled to milliseconds: a 300-second
                // validity accepts tokens created up to 300,000 ms ago. The default temp-token
                // validity applies when the token has none.
                boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000L;

                if (isValid) {
                    AuthToken.Builder authToken = AuthToken.newBuilder()
                                                        .setTokenType(AccountsConstants.TokenType.reauth.dbValue())
                                                        .setValidityPeriod(AccountsConfiguration.PASSWORD_TOKEN_VALIDITY.toIntValue() * 1000)
                                                        .setIsOneTimeToken(false)
                                                        .setServiceDomain(IAMUtil.getDomain(serviceurl));
                    
                    token = RestProtoUtil.POST(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid()), authToken.build()).getResourceInstance();
                }

                LOGGER.log(Level.FINE, "@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}", new Object[]{at.getTokenId(), at.hasAuthTokenDetails(), isValid});
                
                RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
            }
        }
        return token;
    }

    /**
     * Finds the current user's reusable reauth token together with its details sub-resource; no
     * age or domain check is made here.
     */
    public AuthToken validateReAuthToken(String authToken) throws IAMException {
        if (authToken != null) {
            return (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(IAMUtil.getCurrentUser().getZaid(), IAMUtil.getCurrentUser().getZUID(), authToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.reauth).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, Boolean.FALSE))).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).build());
        }

        return null;
    }

    /**
     * Returns the owning ZUID when the temporary token of the given type validates, otherwise
     * null.
     */
    public String validateOneTimeToken(String tempToken, String tokenType) throws IAMException 
    {
    	AuthToken token = CSPersistenceAPIImpl.validateTempToken(tempToken, tokenType);
    	if(token != null) {
    		return token.getParent().getZuid();
    	}
    	return null;
    }

    /**
     * Same as generateCAPTCHA() but sets a difficulty level, and failures are not wrapped into
     * Z101.
     */
    @Override
    public String generateCAPTCHA(int level) throws IAMException 
    {
        return RestProtoUtil.POST(Accounts.getCaptchaURI("system"), 
                Captcha.newBuilder().setDifficultyLevel(level).build()).getResourceInstance();
    }

    /**
     * Rejects a null list, or one larger than the configured limit (default 1000), with U122. It
     * then queries the breached-password store with an IN criterion and maps each matching SHA-1
     * hash to its count. Hashes with no match are absent from the map, which may be empty.
     */
    public VOMap<Integer> getBreachedPasswords(List<String> sha1Passwords) throws IAMException
    {
        if(sha1Passwords == null || sha1Passwords.size() > IAMUtil.getInt(AccountsConfiguration.getConfiguration("getBreachedPasswords.api.array.value","1000"))){ //No I18N
          throw new IAMException(IAMErrorCode.U122);
        }
        
        BreachedPassword[] bPasswords = (BreachedPassword[]) RestProtoUtil.GETS(SystemResource.getBreachedPasswordURI()
                .getQueryString().setCriteria(new Criteria(SystemResource.RESOURCE.BREACHEDPASSWORD.PASSWORD, Criteria.Comparator.IN, sha1Passwords)).build());
        
                VOMap<Integer> breachedPasswords = new VOMap<>();
        if(bPasswords != null) {
                  for (BreachedPassword breachedPassword : bPasswords) {
                    breachedPasswords.put(breachedPassword.getPassword(), breachedPassword.getCount());
                  }
        }
        return breachedPasswords;
    }
    
    public void clearAuthtoken(String zaid, String zuid, String authtoken) throws IAMException {
    	RestProtoUtil.DELETE(Accounts.getAuthTokenURI(zaid, zuid, authtoken));
	}

    /**
     * Collects the distinct created domains of the base-domain tokens under the token's
     * all-domains token, in first-seen order, leaving out the IAM cookie domain. Returns null for
     * invalid inputs, a missing token, or no remaining domains.
     */
    public List<String> getSessionTrustedDomains(String zaid, String zuid, String tpAPITicket) throws IAMException 
    {
        if (Util.isValid(zaid) && Util.isValid(zuid) && Util.isValid(tpAPITicket)) 
        {
            TokenPairAuthToken tpat = (TokenPairAuthToken) RestProtoUtil.GET(Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", tpAPITicket));
            if (tpat != null) 
            {
                UserBaseDomainToken[] bdts = (UserBaseDomainToken[]) RestProtoUtil.GETS(Accounts.getUserBaseDomainTokenURI(zaid, zuid, tpat.getParent().getToken()));

                if (bdts != null) 
                {
                    List<String> sessionTrustedDomains = new ArrayList<>();
                    for (UserBaseDomainToken bdt : bdts) 
                    {
                        if (bdt != null && !IAMProxy.getIAMCookieDomain().equals(bdt.getCreatedDomain()) && !sessionTrustedDomains.contains(bdt.getCreatedDomain())) 
                        {
                            sessionTrustedDomains.add(bdt.getCreatedDomain());
                        }
                    }

                    return (sessionTrustedDomains.size() > 0) ? sessionTrustedDomains : null;
                }
            }
        }

        return null;
    }

    /**
     * Issues a CLIENT token-pair token for a trusted domain from the user's API token. The user
     * check here uses the extended trust check (third argument true). Invalid inputs, a missing
     * API token or an untrusted domain end in T101. The IP check runs after the token is
     * generated. Any exception in the try block, including that T102, is rethrown as Z101.
     */
    public String generateClientToken(User user, String tpAPIToken, String serviceName, String domain, String ipAddress) throws IAMException
    {
    	if(user != null && Util.isValid(tpAPIToken) && Util.isValid(domain))
		{
			Service service = IAMProxy._getIAMInstance().getServiceAPI().getService(serviceName);
			if(service == null) throw new IAMException(IAMErrorCode.S101);
			try 
			{
				TokenPairAuthToken tpat = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", tpAPIToken).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())).build().GET();
				
				String rawADT = tpat != null ? tpat.getParent().getToken() : null;
				
				if(rawADT != null) 
				{
					if(CSPersistenceAPIImpl.isWhitelistedTPClientDomain(serviceName, domain) || 
				    	IAMUtil.isUserTrustedDomain(IAMUtil.getLong(user.getZuid()), domain, true) || 
				    	Util.isSessionTrustedDomain(user.getZaid(), user.getZuid(), rawADT, domain) || 
				    	ClientPortalUtil.isClientDomain(user.isClientPortalUser(), user.getZaid(), user.getZuid(), domain, false))
					{
						String clientToken = Authenticator.checkAndGenerateTokenPairAuthToken(user.getZaid(), user.getZuid(), rawADT, AccountsInternalConst.TokenPairAuthoTokenType.
								                CLIENT, domain);
						
						if(! IAMUtil.isIPAllowed(user, ipAddress))
			        	{
			              throw new IAMException(IAMErrorCode.T102);
			        	}
						return clientToken;
					}
					else
					{
						LOGGER.log(Level.WARNING, "@@@AuthAPIRestProtoImpl - generateClientToken : Not a valid WMS trusted domain, Domain : {0}, ServiceName : {1}", new Object[] {domain, serviceName});
					}
				}
			}
			catch (Exception ex) 
			{
				LOGGER.log(Level.WARNING, "@@@@GETTICKETUSINGCLIENTTICKET Exception {0}, IP address : {1} Domain : {2} ServiceName : {3}, Zaid : {4}", new Object[] {ex, ipAddress, domain, serviceName, user.isClientPortalUser() ? user.getZaid() : null });
				throw new IAMException(IAMErrorCode.Z101, ex);
			}
		}
		LOGGER.log(Level.WARNING, "@@@AuthAPIRestProtoImpl - generateClientToken : Current Ticket/User is null, ZAID : {0}, ZUID : {1}, TPAPIToken : {2}, Domain : {3}, ServiceName : {4}", new Object[] {user != null ? user.getZaid() : null, user != null ? user.getZuid() : null, TicketManager.maskTicket(tpAPIToken), domain, serviceName});
		throw new IAMException(IAMErrorCode.T101);
    }
    
    /**
     * Reads "lrt" from the cached reauth JSON; -1 is returned when there is no data or when the
     * stored value is -1.
     */
    @Override
    @Deprecated
    public long getCurrentUserLastReauthTime() throws IAMException
    {
        JSONObject obj = Util.convertToJson(getCurrentUserReauthData());
        if(obj != null)
        {
            long lastReauthTime = obj.getLong("lrt"); // No i18n

            if(lastReauthTime != -1)
            {
                return lastReauthTime;
            }
        }
        
        return -1L;
    }
    
    /**
     * Returns the raw reauth JSON string stored in the USER_AUX cache under the current user's
     * key.
     */
    @Override
    public String getCurrentUserReauthData() throws IAMException
    {
    	return Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getCurrentUserReauthDataKey());
    }

    @Override
    public long getLastReauthTimeUsingActionID(String actionId) throws IAMException{
	// Falls back to the service name "AaaServer" when the request carries none.
	String serviceName = (InvokerUtil.getRequestServiceName() != null) ? InvokerUtil.getRequestServiceName() : "AaaServer"; // No I18N
        return getLastReauthTimeUsingActionID (serviceName, actionId);
    }
    
    /**
     * With a valid action id and service name, the time comes from the per-action hash key,
     * defaulting to -1, and replaces the general "lrt" value read first. Without them, "lrt" is
     * returned. No cached data gives -1.
     */
    @Override
    public long getLastReauthTimeUsingActionID(String serviceName, String actionId) throws IAMException
    {
    	String str = getCurrentUserReauthData();
        if(IAMUtil.isValid(str))
        {
        	JSONObject reauthJson = new JSONObject(str);
        	long lastReauthTime = -1;
        	if(reauthJson != null) {
        		lastReauthTime = reauthJson.getLong("lrt");
        		if(IAMUtil.isValid(actionId) && IAMUtil.isValid(serviceName)) {
        			lastReauthTime = reauthJson.optLong(IAMUtil.getReauthActionIdHash(actionId, serviceName), -1);
        		}
        	}
            return lastReauthTime;
        }
        return -1L;
    }
}
