/*
 * Authenticates one user against an auth header and, when the checks pass, issues a session token
 * pair and its cookies. A private constructor holds the account, the user, a shared AuthResponse
 * and the header; validateUser picks a check by header scheme and then runs the IP,
 * redirect-domain, org and user checks, each of which stops once the AuthResponse holds an error.
 * validateandGenerateAccountsAgentCookie drives the whole sign-in: it sets cookie options,
 * validates, routes errors through handleError and then builds cookies and tokens. Static helpers
 * create and look up the stored token-pair records (an all-domains token with base-domain tokens
 * and typed token-pair auth tokens) and merge JSON into their details.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.ConditionalAccessUtil;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAAuditUpdater;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Holds the state of one authentication run. The user and account fields can be replaced during
 * validation by the ticket and authtoken checks, so later steps work on the token owner rather
 * than on the objects passed in.
 */
public class Authenticator {
    private static final Logger LOGGER = Logger.getLogger(AuthenticationUtil.class.getName());
    /**
     * Collects the error code, cookies, tokens and remember/secure options; every check reads
     * hasError from it to decide whether to continue.
     */
    private AuthResponse authResponse;
    private AccountsProto.Account.User user;
    private AuthHeader authHeader;
    private AccountsProto.Account account;
    /**
     * Filled only by verifyAuthTokenAndSetUser when the fetched token carries details; it stays
     * null for every other scheme.
     */
    private AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails;
    
    /**
     * Stops validateUser from running twice. It is set after the sign-in checks run, after an
     * unsupported scheme and by handleSignUpChecks, but not on the early error returns inside
     * validateUser, so a later call repeats the check.
     */
    private boolean isValidated = false;
    /**
     * Set only by verifyTFA, which lets handleUserSignInChecks skip the TFA cookie check;
     * verifyTFA must run before validation for this to count.
     */
    private boolean isTFAVerified = false;
    
    /**
     * Loads the account from the user's parent zaid and wraps the servlet response with the params
     * before delegating to the shared factory.
     */
    public static Authenticator getInstance(HttpServletResponse response, AccountsProto.Account.User user, AuthenticationParams params, AuthHeader ah) throws ResourceException {
    	
    	String zaid = user.getParent().getZaid();
		AccountsProto.Account account = Accounts.getAccountURI(zaid).GET();
    	AuthResponse authResponse = new AuthResponse(response, params);
    	return getInstance(account, user, authResponse, ah);
    }
    /**
     * Same as the servlet overload, but the AuthResponse wraps an existing IAMResponse.
     */
    public static Authenticator getInstance(IAMResponse resp, AccountsProto.Account.User user, AuthenticationParams params, AuthHeader ah) throws ResourceException {
    	String zaid = user.getParent().getZaid();
    	AccountsProto.Account account = Accounts.getAccountURI(zaid).GET();
    	AuthResponse authResponse = new AuthResponse(resp, params);
    	return getInstance(account, user, authResponse, ah);
    }
    public static Authenticator getInstance(AccountsProto.Account account, AccountsProto.Account.User user, AuthResponse authResponse, AuthHeader authHeader) throws ResourceException {
    	return new Authenticator(account, user, authResponse, authHeader);
    }
    
    /**
     * A null header is rejected with Z118 before any field is assigned, so no instance exists
     * without a header to dispatch on.
     */
    private Authenticator(AccountsProto.Account account, AccountsProto.Account.User user, AuthResponse authResponse, AuthHeader authHeader) throws IAMException {
    	if(authHeader==null)
    	{
    		throw  new IAMException(IAMException.IAMErrorCode.Z118);
    	}
    	this.authResponse = authResponse;
        this.user = user;
        this.authHeader = authHeader;
        this.account = account;
    }
    
    /**
     * Builds the sign-in result once validation has passed; any recorded error makes it return
     * without touching cookies or tokens. The cookie domain depends on the user type, a token pair
     * is issued only when params ask for a ticket, and cookies are written only when a response
     * object is given. The primary token is stored last and stays null when no ticket was
     * required.
     */
    public void getAccountsAgentCookieProperties( HttpServletRequest request, IAMResponse response) throws Exception {
    	if(authResponse.hasError()) {
    		return;
    	}
    	
    	request.getHeader("User-Agent");
        request.getHeader("referer");
        
        AuthenticationParams params = authResponse.getAuthenticationParams();
        String scopes[] = request.getParameterValues("scopes");
        // The scopes parameter only changes log output here: the level is WARNING for non-client
        // users and FINE for client users.
        if(scopes!=null) {
	        if(!params.isClientUser())
	        {
	        	LOGGER.log(Level.WARNING, "Native AuthToken Cookie is added for {0} for Native apps Signup", new Object[]{user.getZuid()});
	        }
	        else {
	        	LOGGER.log(Level.FINE, "Native AuthToken Cookie is added for {0} for Native apps Signup", new Object[]{user.getZuid()});
	        }
        }
        
		// Client-portal users get cookies on the request's own server name; all other users get
		// the shared IAM cookie domain.
		if (!params.isClientUser()) {
			authResponse.setCookieDomain(IAMProxy.getIAMCookieDomain());
		}
		else {
			 authResponse.setCookieDomain(request.getServerName());
		}
		
		String primaryToken = null;
        if(params.isTicketRequired()) {
        	// The remember value is passed as the validity in seconds; -1 makes
        	// generateAccountsTokenPair fall back to the configured minimum ticket validity.
        	TokenPairManager.TokenPairAuthHeader tokenPairAuth = generateAccountsTokenPair(request, user.getParent().getZaid(), user.getZuid(), params, authResponse.getRemember());
        	authResponse.addAuthHeader(tokenPairAuth);
        	primaryToken = tokenPairAuth.getAuthtoken();
        	
        	// Must follow the token-pair call, because that call stores the new raw ADT in the
        	// X_USER_RAW_ADT request attribute that this method reads.
        	handleTempTokenDigestForOtherBaseDomains(request, params.isClientAuth());
        }
        // With a null response, token generation above still happens and the token is still set,
        // but no cookies are written.
        if(response!=null) {
	        authResponse.setCookie(request,response,authResponse.getRemember(),authResponse.getIsSecure());
	        handleNonClientUserCookies();
        }
        authResponse.setToken(primaryToken);
    }
    /**
     * Adds the _z_identity cookie on the IAM cookie domain, but only for non-client users.
     */
    private void handleNonClientUserCookies()
    {
    	AuthenticationParams params = authResponse.getAuthenticationParams();
        if (!params.isClientUser()) {
            authResponse.addCookie("_z_identity", "_z_identity", IAMProxy.getIAMCookieDomain(), true, false, -1);
        }
    }
    
    /**
     * Chooses a check by header scheme. Password schemes fail on a false result or any exception,
     * ticket and authtoken schemes load the token owner into user and account, and openid and saml
     * only need a non-empty identifier plus a loaded user and account. A failed check records its
     * error and returns before the sign-in checks; a scheme that passes falls through to
     * handleSignInChecks.
     */
    public void validateUser() throws ResourceException {
    	if (isValidated==false) {
	        switch (authHeader.getScheme()) {
	            // The username and zuid cases run the same password verification against the
	            // account zaid and user zuid held by this instance.
	            case username:
	            	try {
	            		if(!AuthUtil.verifyPassword(account.getZaid(), user.getZuid(), authHeader.getPassword()))
						{
							authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_NOTVALIDATED);
							return;
						}
					}
	            	catch (Exception e) {
	            		// An exception during verification is logged and reported as
	            		// PASSWORD_NOTVALIDATED, the same as a wrong password.
	            		LOGGER.log(Level.WARNING,  "Exception while verifing password : ", e);
	            		authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_NOTVALIDATED);
						return;
					} 
	                break;
	            case zuid:
	            	try {
	            		if(!AuthUtil.verifyPassword(account.getZaid(), user.getZuid(), authHeader.getPassword()))
						{
							authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_NOTVALIDATED);
							return;
						}
	            	}
	            	catch (Exception e) {
	            		LOGGER.log(Level.WARNING,  "Exception while verifing password : ", e);
	            		authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_NOTVALIDATED);
						return;
					} 
	                break;
	            // Only a TokenPairAuthHeader can pass this case; lookup exceptions are mapped to
	            // INVALID_TICKET.
	            case ticket:
	            	 try {
	            		 if(!verifyTicketAndSetUser())
	 					{
	 						authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TICKET);
	 						return;
	 					}
	            	 }
	            	 catch (Exception e) {
	            		 LOGGER.log(Level.WARNING,  "Exception while validating  ticket: ", e);
	            		 authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TICKET);
	 					return;
	            	 }
	                 break;
	                 
	            // No openid assertion is checked here: a valid openid value in the header plus a
	            // loaded user and account are enough to break out of the switch.
	            case openid:
	            		if (Util.isValid(authHeader.getOpenid()) && user != null && account != null) {
	            	            break;
	            	        }
	            	        authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_AUTHHEADER);
	            	        return;
	            // Unlike the ticket case, exceptions from the authtoken lookup are not caught here
	            // and propagate to the caller.
	            case authtoken:
	                if (!verifyAuthTokenAndSetUser()) {
	                    authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_AUTHHEADER);
	                    return;
	                }
	                break;
	            // Like openid, this only requires a non-empty SAML email and a loaded user and
	            // account.
	            case saml:
	                if (Util.isValid(authHeader.getSAMLEmail()) && user != null && account != null) {
	                	break;
	                }
	                authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_AUTHHEADER);
	                return;
	            // Unsupported schemes mark the instance validated, so a later validateUser call
	            // will not overwrite this error.
	            default: authResponse.setError(AuthResponse.AuthResponseErrorCode.AUTHHEADER_UNSUPPORTED);
		            isValidated = true;
		            return;
	        }
			// Reached only when a case breaks. isValidated becomes true even if the sign-in checks
			// record an error.
			handleSignInChecks();
			isValidated = true;
    	 }
    }
        
    
    /**
     * Needs a non-empty authtoken and the authtoken scheme. It fetches the token with its details
     * sub-resource, then reloads the user and account from the token's parent ids, which replaces
     * the constructor's objects. It returns true whenever the token exists, whether or not details
     * are present.
     */
    private boolean verifyAuthTokenAndSetUser() throws ResourceException {
        if (Util.isValid(authHeader.getAuthtoken()) && authHeader.getScheme() == AuthHeader.Scheme.authtoken) {
                AccountsProto.Account.User.AuthToken atok = Accounts.getAuthTokenURI(authHeader.getZaid(), authHeader.getZuid(), authHeader.getAuthtoken()).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).GET();
                if (atok != null) {
                    user = Accounts.getUserURI(atok.getParent().getZaid(), atok.getParent().getZuid()).GET();
                    account = Accounts.getAccountURI(atok.getParent().getZaid()).GET();
                    if (atok.hasAuthTokenDetails()) {
                        authtokendetails = atok.getAuthTokenDetails();
                    }
                    return true;
                }   
        }
        return false;
    }
    
    /**
     * Null unless the authtoken scheme ran and the token had details.
     */
    public AccountsProto.Account.User.AuthToken.AuthTokenDetails getAuthTokenDetails() {
    	return authtokendetails;
    }
    
    /**
     * Checks a token pair by deriving the ADT digest from the header and then the BDT digest from
     * that ADT digest and the header's BDT. It fetches the ADT with only the base-domain token
     * rows whose token equals the BDT digest, so a count above zero means both halves belong
     * together. On a match, user and account are reloaded from the ADT's parent.
     */
    private boolean verifyTicketAndSetUser() throws ResourceException {
        if(authHeader instanceof TokenPairManager.TokenPairAuthHeader){
            TokenPairManager.TokenPairAuthHeader header = (TokenPairManager.TokenPairAuthHeader) authHeader;
            
            String rawADT = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
            
            if (rawADT != null) {
            	
            	String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(rawADT, header.getBdtToken());
            	
            	if (digestBDT != null) {
                    AccountsProto.Account.User.UserAllDomainsToken userADT = Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), rawADT)
                                                .addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(),
                                                                        new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN, digestBDT))
                                                .GET();
                   
                   if (userADT != null && userADT.getUserBaseDomainTokenCount() > 0) {
                        
                        user = Accounts.getUserURI(userADT.getParent().getZaid(), userADT.getParent().getZuid()).GET();
                        account = Accounts.getAccountURI(userADT.getParent().getZaid()).GET();
                        return true;            
                    }
                }
            }
        }
        return false;
    }
    
    
    
    
    /**
     * Runs in a fixed order: user status, app-specific status handling, contact presence, contact
     * verification, then two-factor checks. Each step that records an error returns, so only the
     * first failure is reported.
     */
    private void handleUserSignInChecks() throws ResourceException {
    	
    	if (!AccountsConstants.UserStatus.isActive(user.getUserStatus())) {
            authResponse.setError(AuthResponse.AuthResponseErrorCode.INACTIVE_USER);
            return;
        }
        
        AuthenticationParams params = authResponse.getAuthenticationParams();
        
        
        AuthenticationUtil.handleUserStatus(user, params.getApp(), authResponse);

        if(authResponse.hasError()) {
        	return;
        }
        
        // Non-client users need at least one email or mobile; client users skip this and the
        // verification loop below.
        if (!params.isClientUser() && user.getUserEmailCount() == 0 && user.getUserMobileCount() == 0) {
            authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_USER);
            return;
        }
        
        // The flag counts as set by either a primary email that is verified or, failing that, any
        // verified mobile number; only when neither exists is the user UNCONFIRMED_USER.
        if(!params.isClientUser()) {
        	boolean isPrimaryEmailVerified = false;

        	List<AccountsProto.Account.User.UserEmail> emails = user.getUserEmailList();
        	for(AccountsProto.Account.User.UserEmail em: emails)
        	{
        		if(em.getIsPrimary() && em.getIsVerified())
        		{
        			isPrimaryEmailVerified = true;
        			break;
        		}
        	}
        	if(!isPrimaryEmailVerified)
        	{
        		List<AccountsProto.Account.User.UserMobile> ums =  user.getUserMobileList();
        		for(AccountsProto.Account.User.UserMobile um: ums)
        		{
        			if(um.getIsVerified())
        			{
        				isPrimaryEmailVerified = true;
        				break;
        			}
        		}
        	}
            if(!isPrimaryEmailVerified)
            {
            	authResponse.setError(AuthResponse.AuthResponseErrorCode.UNCONFIRMED_USER);
            	return;
            }

        }
        // Two-factor checks apply only to users whose idp equals the provider constant compared
        // here. User-level TFA is checked before org-level TFA.
        if (user.getIdp() == AccountsConstants.IdentityProvider.ZOHO.dbValue()) {
        	if(AuthenticationUtil.isTFAEnabledAtUserLevel(user)) {

        		if(isTFAVerified == true)
        		{	
        			return;
        		}
        		// The TFA cookie is named per zuid and holds an encrypted auth-token id; if
        		// decryption fails it is treated as missing.
        		String cookieData = params.getCookie(AuthenticationUtil.getTFACookieName(user.getZuid()));
                try {
                    cookieData = cookieData!=null? CryptoUtil.decrypt("iamsecret", cookieData):null;
                }
                catch (Exception e) {
                	cookieData = null;
                	LOGGER.log(Level.SEVERE, "Cookie Value"+cookieData, e);
                }
                // The decrypted value is looked up as an auth token; it is valid while its age in
                // milliseconds is at most its validity in seconds times 1000. Example: created
                // 600000 ms ago with a validity of 3600 s gives 600000 <= 3600000, so the method
                // returns with no error. An expired token is deleted and INVALID_TFA is set.
                if (Util.isValid(cookieData) && isTFAVerified == false) {
                    AccountsProto.Account.User.AuthToken ath = Accounts.getAuthTokenURI(account.getZaid(), user.getZuid(), cookieData).GET();
                    if (ath != null) {
                    	boolean isValid = ((System.currentTimeMillis() - ath.getCreatedTime()) <= 1000L * (ath.hasValidityPeriod()?ath.getValidityPeriod():SigninUtil.getTFATicketValidity()));
                        if (isValid) {
                            return;
                        }
                        else {
                        	Accounts.getAuthTokenURI(ath.getParent().getZaid(), ath.getParent().getZuid(), ath.getToken()).DELETE();
                        	authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TFA);
                        	LOGGER.log(Level.FINE, "@@@@@TFA ticket gets invalidated. tokenid :: {0}, isValidTicket :: {1}", new Object[]{ath.getTokenId(),isValid});
                            return;
                        }
                    }
        		}
                // Reached when the cookie is absent, cannot be decrypted or names no stored token.
                // INVALID_TFA makes handleOneTimeTempOperations start a code challenge.
                authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TFA);
        	}
        	else if (AuthenticationUtil.isTFAEnabledAtOrgLevel(account, user)) {
        		AccountsProto.Account.Policy tfaPolicy = Accounts.getPolicyURI(account.getZaid(), OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName()).GET();
        		if (tfaPolicy != null && "true".equalsIgnoreCase(tfaPolicy.getPolicyValue())) {
        			authResponse.setError(AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG);
        		}
        	}
        }
    }
    
    /**
     * Used for sign-up flows. It reuses the org TFA enforcement behind a configuration switch and
     * then runs the org checks only if no error was recorded. It marks the instance validated so
     * that validateandGenerateAccountsAgentCookie does not run validateUser afterwards.
     */
    public void handleSignUpChecks() throws ResourceException {
        if (AccountsConfiguration.ENABLE_INVITATION_SIGNUP_TFA_CHECK.toBooleanValue()
        		&& AuthenticationUtil.isTFAEnabledAtOrgLevel(account, user)) {
    		AccountsProto.Account.Policy tfaPolicy = Accounts.getPolicyURI(account.getZaid(), OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName()).GET();
    		if (tfaPolicy != null && "true".equalsIgnoreCase(tfaPolicy.getPolicyValue())) {
    			authResponse.setError(AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG);
    		}
    	}
        if(!authResponse.hasError()) {
        	handleOrgSignInChecks();
        }
        isValidated = true;
    }
    
    /**
     * Checks the allowed IPs first. The redirect-domain check runs only when params carry no
     * cookie domain. Then come the org checks and, only if they pass, the user checks.
     */
    private void handleSignInChecks() throws ResourceException {
        
        AuthenticationParams params = authResponse.getAuthenticationParams();
        
        AuthenticationUtil.checkAllowedIPS(account, user, authResponse,params);
        if(authResponse.hasError()) {
        	return;
        }
        if(params.getCookieDomain() == null &&(!AuthenticationUtil.isTrustedDomain(user.getParent().getZaid(), user.getZuid(), params.getRedirectUri(), params.isClientUser()))) {
            authResponse.setError(AuthResponse.AuthResponseErrorCode.NON_TRUSTED_DOMAIN);
            return;
        }
        
        handleOrgSignInChecks();
        if(!authResponse.hasError()) {
        	handleUserSignInChecks();
        }
        	
        
        
    }

    /**
     * Applies only to org accounts. The password-expiry check is skipped in read-only mode and
     * when either the policy or the password is missing. The federated-sign-in block applies only
     * to the openid scheme with a provider name. A password expiry returns before the federated
     * check.
     */
    private void handleOrgSignInChecks() throws ResourceException {
    	if(Util.isOrgAccount(account.getAccountType())) {

            if (!Util.isReadOnlyMode()) {
                 PasswordPolicy pp = com.adventnet.iam.internal.Util.USERAPI.getPasswordPolicy(user.getZuid());

                AccountsProto.Account.User.Password passwd;
                if(user.hasPassword()) {
                    passwd = user.getPassword();
                }
                else {
                    // When the user proto was loaded without its password, the password is fetched
                    // separately so its modified time can be read.
                    passwd = Accounts.getPasswordURI(account.getZaid(), user.getZuid()).GET();
                }
                if(passwd!=null && pp != null) {
                 int passwdordPolicyDays = pp.getPasswordExpiryDays();
      
                 // Expiry counts from the password's modified time, or from the user's creation
                 // time when the password has none. Days are whole days, found by dividing elapsed
                 // milliseconds by 86400000. Example: a 90-day policy with a password set 95 days
                 // ago gives 90 - 95 = -5, so PASSWORD_EXPIRED is set.
                 long passwdSetTime = passwd.hasModifiedTime()?passwd.getModifiedTime():user.getCreatedTime();
                 long currentPassValidTimeInMills =  System.currentTimeMillis() - passwdSetTime;
                 long currentPassValidTimeInDays =  currentPassValidTimeInMills / 86400000L;
                 int numberOfDaysToExpire = passwdordPolicyDays != -1 ? (passwdordPolicyDays - (int) currentPassValidTimeInDays) : (int) currentPassValidTimeInMills;
                 if (numberOfDaysToExpire <= 0) {
                     authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_EXPIRED);
                     return;
                  }
             } 
            }
        	// The provider name is upper-cased before it is mapped to an IdentityProvider; an
        	// unknown name maps to null and skips the check.
        	if(authHeader.getScheme() == AuthHeader.Scheme.openid && authResponse.getAuthenticationParams().getProvider() != null) {
          		AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.valueOfString(authResponse.getAuthenticationParams().getProvider().toUpperCase());
          		if(user!=null && idp!=null) {
          			com.adventnet.iam.User userObj = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(user.getZuid());
          			// A non-null result from the federated-block lookup means this provider is
          			// blocked for the user, so sign-in is refused.
          			if(FSConsumerUtil.isFederatedBlockedUser(userObj, idp)!=null) {
          				authResponse.setError(AuthResponse.AuthResponseErrorCode.DISABLED_THIRDPARTY_SIGNIN);
          				return;
          	}
          }
        }
      } 
    }
    
    /**
     * Decides whether the session behind an ADT already covers the service domain. With no ADT
     * given, it resolves one through the current ticket's token-pair auth token, looked up by the
     * ticket alone, and uses that token's parent ADT. Any exception is logged and yields false.
     */
    public static boolean isBDTExitsInDB(String zaid, String zuid, String serviceDomain, String rawADT, String serviceName) {
        try {
        	String currentTicket = IAMUtil.getCurrentTicket();
        	if(!Util.isValid(rawADT) && Util.isValid(currentTicket))
        	{	
            	AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tokenPairAuthToken =  Accounts.getTokenPairAuthTokenURI(zaid, zuid,
            			"_@DOUBLE_SLASH@", currentTicket).GET();
            	rawADT = tokenPairAuthToken!=null? tokenPairAuthToken.getParent().getToken():null;
        	}
        	return com.adventnet.iam.internal.Util.isSessionTrustedDomain(zaid, zuid, rawADT, serviceDomain);
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@Exception while fetching temporary auth token", e);
        }
        return false;
    }
    
    /**
     * Acts only when the recorded error asks for the temporary page. The temp-token details carry
     * the error's operation, the serialized params and the remember value. One-time operations
     * such as sending a TFA code run before the temp token is saved, so the TFA details they add
     * are stored with it.
     */
    public void handleTempPage() throws ResourceException, IAMException, IOException
    {
    	if(authResponse.hasError() && authResponse.getErrroCode().isRedirectToTempPage())
        {
	    	UserTempTokenDetails tempDetails = new UserTempTokenDetails(authResponse.getErrroCode().getOperation(), account.getZaid(), user.getZuid(), authResponse.getAuthenticationParams().toJson(), null,authResponse.getRemember());
	    	handleOneTimeTempOperations(account.getZaid(), user.getZuid(), authResponse,tempDetails,user);
    		AuthenticationUtil.updateTempToken(account.getZaid(), user.getZuid(), authHeader, tempDetails, authResponse);
    		
        }
    }
    
    /**
     * Prepares the TFA challenge for an INVALID_TFA error. A smart-phone preference with a
     * verified TOTP secret records app-based details with no mobile or code id. Otherwise an SMS
     * code is sent to the user's mobile and its id is kept in the response and the details.
     * Without a mobile, an ORG account switches the error to TFA_ENFORCE_ORG.
     */
    public void handleOneTimeTempOperations(String zaid, String zuid, AuthResponse authresponse, UserTempTokenDetails tempDetails, AccountsProto.Account.User user) throws ResourceException,IAMException {
    	if (authresponse.hasError() && authresponse.getErrroCode() == AuthResponse.AuthResponseErrorCode.INVALID_TFA) {
            AccountsProto.Account.User.Preference pref = Accounts.getPreferenceURI(zaid, zuid).GET();

        	if(pref != null && pref.getTfaPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE
        			&& CSPersistenceAPIImpl.hasVerifiedSecretKey(com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(zuid)), AccountsInternalConst.TotpType.totp))
        	{
        		UserTempTokenDetails.TFADeatils tfaDetails = tempDetails.new TFADeatils(pref.getTfaPrefOption(), null, null, 0, 0, false, true); 
        		tempDetails.setTFADetails(tfaDetails);	
            	AuthenticationUtil.addTFAAuditInitiate(zaid, zuid, authresponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue(), TFAAuditUpdater.TFAAuditStatus.INITIATED_GA.getValue(), null);
        	}
        	else
        	{
        		AccountsProto.Account.User.UserMobile um;
        		// The mobile lookup and the assignment happen in one condition, so um is set for
        		// both branches.
        		if ((um = AuthenticationUtil.getUserMobileNumer(zaid, zuid)) != null) {
        			String vcid = AuthenticationUtil.sendTFACode(zaid, zuid, pref, um, null,
        					SMS.SMSType.verification_sms.getIntegerValue());
        			// A null code id means no code was sent; no TFA details or audit entry are
        			// then added.
        			if (vcid != null) {
        				authresponse.setTFAVerificationCode(vcid);
        				UserTempTokenDetails.TFADeatils tfaDetails = tempDetails.new TFADeatils(pref.getTfaPrefOption(), um.getMobile(), vcid, 0, 0, false, true); 
        				tempDetails.setTFADetails(tfaDetails);	
        				AuthenticationUtil.addTFAAuditInitiate(zaid, zuid, authresponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue(), TFAAuditUpdater.TFAAuditStatus.INITIATED.getValue(), null);
        			}
        		}
        		else if (um == null && AccountsConstants.AccountType.ORG.name().equalsIgnoreCase(account.getAccountType())) {
        			authresponse.setError(AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG);
        		}
        	}
        }

        // Also catches the TFA_ENFORCE_ORG error set just above, so a user without a mobile is
        // audited as starting TFA setup rather than sign-in.
        if (authresponse.hasError() && authresponse.getErrroCode() == AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG) {
        	AuthenticationUtil.addTFAAuditInitiate(zaid, zuid, authresponse, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.INITIATED.getValue(), null);
        }
    }
    
/**
 * Completes a TFA challenge started through the temp page. The temp-token details must carry the
 * TFA_VERIFY operation and a code must be given. A code is checked as TOTP against the primary
 * TOTP key for smart-phone users, or against the stored SMS code id for others, and falls back to
 * a recovery code. Success sets isTFAVerified; every other path throws invalid_tfa.
 */
public void verifyTFA(String verificationCode) throws ResourceException,Exception {
    	
    	String referID = "";
    	UserTempTokenDetails tempDetail = AuthenticationUtil.getTempTokenDetails();
    	if (tempDetail != null && tempDetail.getOperation() == UserTempTokenDetails.Operation.TFA_VERIFY && verificationCode != null) {
    		
    		// The temp token serves as the reference id that links this attempt's audit steps.
    		referID = tempDetail.getToken();
    		
    		AuthenticationUtil.updateTFAAuditStep(referID, account.getZaid(), user.getZuid(), authResponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue(), TFAAuditUpdater.TFAAuditStatus.VERIFYPHONE.getValue());
    		
    		UserTempTokenDetails tempDet = AuthenticationUtil.getTempTokenDetails();
    		boolean isSmartPhone = AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE == tempDet.getTFADetails().getPrefOption();
    		
    		AccountsProto.Account.User.UserSecretKey usk = isSmartPhone?Accounts.getUserSecretKeyURI(account.getZaid(), user.getZuid()).getQueryString()
    					.setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY,true).
    									and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE,AccountsInternalConst.TotpType.totp.getIntValue())))
    					.build().GET():null;
    		
    		boolean isVerCodeVerified = (isSmartPhone?CSPersistenceAPIImpl.verifyTOTP(usk, verificationCode):CSPersistenceAPIImpl.validateVerificationCode(IAMUtil.getLong(user.getZuid()), verificationCode, tempDet.getTFADetails().getVcid()));
            // The recovery code is tried only when the primary code fails, so a valid primary code
            // is never spent as a backup code.
            boolean isBackupCodeVerified = isVerCodeVerified? false: CSPersistenceAPIImpl.verifyRecoveryCode(verificationCode, com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(user.getZuid()));

            if(isVerCodeVerified || isBackupCodeVerified) {

            	// Success counters are split by method: recovery code first, then authenticator
            	// app, then phone code.
            	if(isBackupCodeVerified) {
                	AuthenticationUtil.updateTFAAuditStep(referID, account.getZaid(), user.getZuid(), authResponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue(), TFAAuditUpdater.TFAAuditStatus.VERIFYBACKUP.getValue());
                	AccountsSetup.getInstance().incrementAuditStats("TFA-RECOVERY-SIGNIN-SUCCESS");
                }
                else if(isSmartPhone){
                	AccountsSetup.getInstance().incrementAuditStats("TFA-SIGNIN-GAUTH-SUCCESS");
                }
                else {
                	AccountsSetup.getInstance().incrementAuditStats("TFA-SIGNIN-PHONE-SUCCESS");
                }
            	isTFAVerified = true;
            	return;

            }
    	}
    	throw new OAuthException(OAuthException.OAuthErrorCode.invalid_tfa);
    }
    
    

	 
	 /**
	  * Creates an all-domains token that holds only an API token-pair entry and no base-domain
	  * token, then adds a TEMPORARY entry for the given domain and returns the id the store
	  * assigns to it. A validity of -1 uses the configured minimum hours. Example: 3600 s gives an
	  * expiry of now plus 3600000 ms.
	  */
	 public static String generateAdtWithTokenPairAuthToken(HttpServletRequest request, com.adventnet.iam.User user, String domain, int validityInSec)
     throws ResourceException
     {
             AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken APIToken = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                             .setCreatedDomain(IAMProxy.getAPITicketDomain())
                                                             .setType(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())
                                                             .build();
             
             // The stored validity period is an absolute expiry time in milliseconds, not a
             // duration.
             validityInSec = validityInSec == -1 ? AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToSeconds() : validityInSec;
             
             AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = AccountsProto.Account.User.UserAllDomainsToken.newBuilder()
                                                             .setIpAddress(Util.getRemoteUserIPAddress(request))
                                                             .setUserAgent(IAMUtil.getUserAgent(request))
                                                             .setValidityPeriod(System.currentTimeMillis() + ((long)validityInSec * 1000))
                                                             .addTokenPairAuthToken(APIToken);
             
             String modeOfSignin = SigninUtil.getModeOfSigninAttribute();
             if(Util.isValid(modeOfSignin)) {
             	userADT.setSigninInfo(modeOfSignin);
             }
            
             Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid());
             String rawAdt = uri.POST(userADT.build()).getResourceInstance();
             AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tempToken = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                             .setCreatedDomain(domain)
                                                             .setType(AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue())
                                                             .build();
             return Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZuid(), rawAdt)
                                            .POST(tempToken).getResourceInstance();
             
     }
     /**
      * Reads client-user and session id from a fresh AuthenticationParams built from the request
      * and asks for the default validity (-1).
      */
     public static TokenPairManager.TokenPairAuthHeader generateAccountsTokenPair(HttpServletRequest request, com.adventnet.iam.User user)
             throws ResourceException
     {
             AuthenticationParams params = new AuthenticationParams(request);
 
             return generateAccountsTokenPair(request, user.getZaid(), user.getZuid(), params.isClientUser(), -1, params.getSessionId());
     }
     
     public static TokenPairManager.TokenPairAuthHeader generateAccountsTokenPair(HttpServletRequest request, String zaid, String zuid, AuthenticationParams params, int validityInSec)
             throws ResourceException
     {
             return generateAccountsTokenPair(request, zaid, zuid, params.isClientUser(), validityInSec, params.getSessionId());
     }
     
     /**
      * Issues a new token pair. The all-domains token carries a base-domain token for the
      * request's cookie domain, an API token-pair entry, client IP, user agent, expiry and
      * optional sign-in mode. Idle timeout and SAML data go into token-pair details when present.
      * After the POST, the raw ADT is stored on the request and the header is built from the _adt
      * and _bdt values the URI holds after posting.
      */
     public static TokenPairManager.TokenPairAuthHeader generateAccountsTokenPair(HttpServletRequest request, String zaid, String zuid, boolean isClientPortal,
                                                                                                     int validityInSec, String sessionId)
             throws ResourceException
     {
             String appDomain = DataHandler.getInstance().getCookieDomain(request);
     
             AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken userBDT = AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken.newBuilder()
                                                                     .setCreatedDomain(appDomain)
                                                                     .build();
             
             AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tempToken = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                             .setCreatedDomain(IAMProxy.getAPITicketDomain())
                                                             .setType(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())
                                                             .build();
             
             validityInSec = validityInSec == -1 ? AccountsConfiguration.MINIMUM_TICKET_VALIDITY_HOURS.hoursToSeconds() : validityInSec;
             
             AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = AccountsProto.Account.User.UserAllDomainsToken.newBuilder()
                                                             .setIpAddress(request.getRemoteAddr())
                                                             .setUserAgent(request.getHeader("User-Agent"))
                                                             .setValidityPeriod(System.currentTimeMillis() + ((long)validityInSec * 1000))
                                                             .addUserBaseDomainToken(userBDT)
                                                             .addTokenPairAuthToken(tempToken);

 
             String modeOfSignin = SigninUtil.getModeOfSigninAttribute();
             if(Util.isValid(modeOfSignin)) {
             	userADT.setSigninInfo(modeOfSignin);
             }
             String polVal = null;
             User user;
     		// The routing-policy flow runs only when the setting is exactly the string "true";
     		// otherwise the idle timeout comes from the auth-domain policy in minutes.
     		if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
     			user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
     			RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
     			polVal = policy != null ? String.valueOf(policy.getIdleTimeOut()) : null;
     		}
     		else {
     			polVal = com.adventnet.iam.internal.Util.getHighPriorityAuthPolicy(zuid, AccountsConstants.AuthDomainPolicy.TICKET_IDLE_TIME_IN_MIN);            		
     		}
             JSONObject samlAuth = (JSONObject) request.getAttribute("saml_auth");
             // The details record is attached only when there is an idle timeout or SAML data, so
             // plain sign-ins store no details.
             if(IAMUtil.isValid(polVal) || samlAuth != null) {
                 AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tpd = AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder();
                 if(IAMUtil.isValid(polVal)) {
                     tpd.setIdleSessionTimeout(IAMUtil.getInt(polVal));
                 }
                 if(samlAuth != null) {
                     tpd.setDetails(new JSONObject().put("saml_auth", samlAuth).toString());
                 }  
                 userADT.setUserTokenPairDetails(tpd.build());
             }
             
             Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(zaid, zuid);
             
             String rawAdt = uri.POST(userADT.build()).getResourceInstance();
             // Later steps in the same request, such as handleTempTokenDigestForOtherBaseDomains,
             // read the raw ADT from this attribute.
             request.setAttribute("X_USER_RAW_ADT", rawAdt);
             
             // A session id links the new ADT to an OIDC SP session index, using the same value
             // for app id and session index.
             if(Util.isValid(sessionId)) {
                 Accounts.getSamlAppSessionIndexURI(zaid, zuid, rawAdt)
                         .POST(AccountsProto.Account.User.UserAllDomainsToken.SamlAppSessionIndex.newBuilder()
                                 .setAppType(AccountsInternalConst.IdentityProviderType.OIDC_SP.getIDPType())
                                 .setAppId(sessionId)
                                 .setSessionIndex(sessionId)
                                 .build());                
            }


             // These attributes are read only after the POST above, which populates them on the
             // URI.
             String adt = (String) uri.getAttribute("_adt"); 
             String bdt = (String) uri.getAttribute("_bdt");
             
             return TokenPairManager.TokenPairAuthHeader.getInstance(zaid, adt, bdt, request.getServerName(), isClientPortal);
     }


    /**
     * Issues a token pair for a SignInParams sign-in. Its expiry comes from the remember seconds,
     * it can attach a multi-DC child entry and a device token, and its idle timeout falls back to
     * a configured default. The client-portal flag comes from DataHandler rather than from the
     * params.
     */
    public static TokenPairManager.TokenPairAuthHeader generateAccountsTokenPair(HttpServletRequest request, com.adventnet.iam.User user,
            SignInParams params) throws ResourceException {
        String appDomain = DataHandler.getInstance().getCookieDomain(request);
        Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid());    
        AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken userBDT = AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken.newBuilder()
                                                        .setCreatedDomain(appDomain)
                                                        .build();

        AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tempToken = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                         .setCreatedDomain(IAMProxy.getAPITicketDomain())
                                                         .setType(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())
                                                         .build();

        // Example: a remember value of 86400 s becomes 86400000 ms added to the current time.
        long validityPeriodInMillis=TimeUnit.SECONDS.toMillis(params.getRememberInSec());
        AccountsProto.Account.User.UserAllDomainsToken.Builder userADT = AccountsProto.Account.User.UserAllDomainsToken.newBuilder()
                                                                 .setIpAddress(request.getRemoteAddr())
                                                                 .setUserAgent(request.getHeader("User-Agent"))
                                                                 .setValidityPeriod(System.currentTimeMillis() + validityPeriodInMillis)
                                                                 .addUserBaseDomainToken(userBDT)
                                                                 .addTokenPairAuthToken(tempToken);
        // Both a multi-DC session id and a parent domain are needed. The child entry reuses the
        // existing session id as its auth token, and the URI attribute asks the store to keep that
        // token rather than make one.
        if(IAMUtil.isValid(params.getMultiDCSessionID()) && IAMUtil.isValid(params.getMultiDCParentDomain())){
            tempToken = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                        .setAuthToken(params.getMultiDCSessionID())
                                        .setCreatedDomain(params.getMultiDCParentDomain())
                                        .setType(AccountsInternalConst.TokenPairAuthoTokenType.MULTIDC_CHILD.getIntValue())
                                        .build();
            userADT.addTokenPairAuthToken(tempToken);

            uri.addAttribute("use.existing.tokenpair.token", "true");
        }

        String modeOfSignin = params.getModeOfSignin();
        if(Util.isValid(modeOfSignin)) {
        	userADT.setSigninInfo(modeOfSignin);
        }

        int idleTime = -1;
        // Users excluded from account-access audit keep an idle time of -1, so no idle timeout is
        // stored for them.
        if(!UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(user.getZuid())) {
            if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue())) {
                RoutingPolicy policy = ConditionalAccessUtil.getHighPriorityRoutingPolicy(user);
                idleTime = policy != null ? policy.getIdleTimeOut() : -1;
            }
            else {
                idleTime = IAMUtil.getInt(com.adventnet.iam.internal.Util.getHighPriorityAuthPolicy(user.getZuid(), AccountsConstants.AuthDomainPolicy.TICKET_IDLE_TIME_IN_MIN));
            }
            // A policy result of -1 falls back to the configured idle-timeout minutes.
            if(idleTime == -1) {
                idleTime = AccountsConfiguration.TICKET_IDLE_SESSION_TIMEOUT_MINS.toIntValue();
            }
        }
        int sessionTimeoutOrigin=params.getSessionTimeout();
        // A details record is built if any of these is set. Example: idle 30 with session timeout
        // 0 stores idle 30 and details {"session_timeout":0}, because the timeout is added
        // whenever it is not -1. Idle 0 with session timeout 0 builds nothing.
        if(idleTime > 0 || params.getSamlSession() != null || params.getJWTSession() != null || params.getOIDCSession() != null || sessionTimeoutOrigin>0) {
            AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tpd = AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder();
            if(idleTime > 0) {
                tpd.setIdleSessionTimeout(idleTime);
            }
            JSONObject details = null;
            // Only one session kind is stored, by priority: SAML, then JWT, then OIDC.
            if(params.getSamlSession() != null) {
                details = new JSONObject().put("saml_auth", params.getSamlSession());
            }
            else if(params.getJWTSession() != null) {
                details = new JSONObject().put("jwt_auth", params.getJWTSession());
            }
            else if(params.getOIDCSession() != null) {
                details = new JSONObject().put("oidc_auth", params.getOIDCSession());
            }
            if(sessionTimeoutOrigin!=-1) {
            	details=details!=null? details:new JSONObject();
            	details.put("session_timeout", sessionTimeoutOrigin);
            }
            if(details != null) {
                tpd.setDetails(details.toString());
            }
            userADT.setUserTokenPairDetails(tpd.build());
        }
        JSONObject device = params.getUserDeviceDetails();
        // The device token attribute is null when the params carry no device details.
        uri.addAttribute("device_token", device != null ? device.optString("token") : null);
        String rawAdt = uri.POST(userADT.build()).getResourceInstance();
        request.setAttribute("X_USER_RAW_ADT", rawAdt);
        String adt = (String) uri.getAttribute("_adt");
        String bdt = (String) uri.getAttribute("_bdt");
        // The token pair is built from the _adt and _bdt values set on the URI by the POST.
        return TokenPairManager.TokenPairAuthHeader.getInstance(user.getZaid(), adt, bdt, request.getServerName(), DataHandler.getInstance().isClientPortal());
    }
     /**
      * The raw ADT comes from the request attribute set by generateAccountsTokenPair, so this must
      * run after a token pair was issued in the same request.
      */
     public void handleTempTokenDigestForOtherBaseDomains(HttpServletRequest request, boolean isClientAuth) throws ResourceException {
             String rawAdt = (String) request.getAttribute("X_USER_RAW_ADT");
             handleTempTokenDigestForOtherBaseDomains(rawAdt, request.getServerName(), isClientAuth);
     }
 
     /**
      * Derives the ADT digest from a token-pair header before running the shared temp-token logic.
      */
     public void handleTempTokenDigestForOtherBaseDomains(TokenPairManager.TokenPairAuthHeader header, String baseDomain, boolean isClientAuth) throws ResourceException {
             String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
             handleTempTokenDigestForOtherBaseDomains(digestAdt, baseDomain, isClientAuth);
     }
     
     /**
      * Creates a token-pair auth token for the redirect URI's domain and sets it as the access
      * token. This happens on a callback, or when an ADT exists, the domain is not yet covered (or
      * this is client auth), and the redirect does not match the base domain (or the user is a
      * client user). The token type is CLIENT for client auth and TEMPORARY otherwise.
      */
     private void handleTempTokenDigestForOtherBaseDomains(String rawAdt, String baseDomain, boolean isClientAuth) throws ResourceException {
             AuthenticationParams params = authResponse.getAuthenticationParams();
             if (params.getIsCallBack() || (Util.isValid(rawAdt) && (isClientAuth || !isBDTExitsInDB(user.getParent().getZaid(), user.getZuid(),
                                             IAMUtil.getDomain(params.getRedirectUri()), rawAdt, params.getAppName()))
                                             && (params.isClientUser() || com.adventnet.iam.internal.Util.getMatchedDomainForURLs(baseDomain, params.getRedirectUri())==null))) {
                 String domain = IAMUtil.getDomain(params.getRedirectUri());
             	AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken userTT;
                     userTT = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                     .setCreatedDomain(domain)
                                                     .setType(isClientAuth ? AccountsInternalConst.TokenPairAuthoTokenType.CLIENT.getIntValue() : AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue())
                                                     .build();
                 String tempTokenDigest = Accounts.getTokenPairAuthTokenURI(account.getZaid(), user.getZuid(), rawAdt)
                                                 .POST(userTT).getResourceInstance();
                 authResponse.setAccessToken(tempTokenDigest);
             }
     }
     
     
     /**
      * Defaults to domain-based lookup with no domain cookie.
      */
     public static String checkAndGenerateTokenPairAuthToken(String zaid, String zuid, String rawAdt, AccountsInternalConst.TokenPairAuthoTokenType type, String serviceurl) 
                                 throws ResourceException
     {
                 return checkAndGenerateTokenPairAuthToken(zaid, zuid, rawAdt, type, serviceurl, true);
     }

     /**
      * Same as the full overload, but no domain cookie details are stored.
      */
     public static String checkAndGenerateTokenPairAuthToken(String zaid, String zuid, String rawAdt, AccountsInternalConst.TokenPairAuthoTokenType type, String serviceurl, boolean isDomainbasedAuthtoken) 
                                 throws ResourceException
     {
     		return checkAndGenerateTokenPairAuthToken(zaid, zuid, rawAdt, type, serviceurl, isDomainbasedAuthtoken, null);
     }
     
     /**
      * Returns a reusable token-pair auth token of the given type, or creates one. CLIENT tokens
      * match by type alone; other types also match the created domain. An expired TEMPORARY token
      * is deleted and replaced. A new token is made only while the ADT has fewer entries than the
      * configured limit (default 20) and the ADT still exists. Otherwise Z101 is thrown; for
      * example, a count of 20 with the default limit throws.
      */
     public static String checkAndGenerateTokenPairAuthToken(String zaid, String zuid, String rawAdt, AccountsInternalConst.TokenPairAuthoTokenType type, String serviceurl, boolean isDomainbasedAuthtoken, String domainCookie) 
             throws ResourceException
 {
             
             String tempTicket = null;
             long count = -1;
             
             Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, type.getIntValue());
             String domain;
             // Domain-based mode reduces the service URL to its domain; otherwise the value is
             // compared as given.
             if(isDomainbasedAuthtoken) {
                 domain = IAMUtil.getDomain(serviceurl);
             }
             else {
                 domain = serviceurl;
             }
             if(type != AccountsInternalConst.TokenPairAuthoTokenType.CLIENT) {
             	c = c.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, domain);            		
             }


             Accounts.TokenPairAuthTokenURI tokenURI = Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).getQueryString()
                                                             .setCriteria(c).build();
             
             AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = tokenURI.GET();
             if(token != null) {
                 if(type == AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY) {
                     // Reuse of a TEMPORARY token depends on its created time; other types are
                     // reused as found.
                     if(com.adventnet.iam.internal.Util.isTokenPairTempTokenValid(token.getCreatedTime())) {
                         tempTicket = token.getAuthToken();
                     }
                     else {
                     	// The delete uses the same criteria, so it removes the entries matching
                     	// type and domain under this ADT.
                     	tokenURI = Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).getQueryString()
                                .setCriteria(c).build();
                     	tokenURI.DELETE();
                     }
                 }
                 else {
                     tempTicket = token.getAuthToken();
                 }
             }
             
             if(!IAMUtil.isValid(tempTicket)) {
                 // The count covers every token-pair auth token under the ADT, of all types and
                 // domains.
                 count = Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).COUNT();
                 if(count < (Long) AccountsConfiguration.getConfigurationTyped("tokenpair.temptoken.count", 20l))
                 {
                     if(Accounts.getUserAllDomainsTokenURI(zaid, zuid, rawAdt).GET() == null) {
                         // only half of the token is logged
                         LOGGER.log(Level.INFO, "@@@@TOKENPAIR: Token is not present " + (rawAdt != null ? rawAdt.substring(0, rawAdt.length()/2) : null));
                         // A missing ADT returns null instead of throwing, so callers must handle
                         // a null result as well as the exception.
                         return null;
                     }
                     AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken userTT = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                                                                     .setCreatedDomain(domain)
                                                                     .setType(type.getIntValue())
                                                                     .build();
                     tempTicket = Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).POST(userTT)
                                                     .getResourceInstance();
                     
                 }
             }
             if(IAMUtil.isValid(tempTicket)) {
                 // With a domain cookie, the ticket and cookie are saved under oauthorize_details
                 // in the token-pair details; a failure there is logged and the ticket is still
                 // returned.
                 if(IAMUtil.isValid(domainCookie)) {
                     try
                     		{
                     			CSPersistenceAPIImpl.upsertTokenPairDetails(zaid, zuid, rawAdt, "oauthorize_details", tempTicket, domainCookie);
                     		}
                     		catch (Exception e)
                     		{
                     			LOGGER.log(Level.WARNING, "Exception while updating OAuthorizeDetails in TokenPairDetails", e);
                     		}
                 }
                 return tempTicket;
             }
             LOGGER.log(Level.INFO, "@@@@TOKENPAIR: more than allowed threshold temp token generated : " + count);
             throw new IAMException(IAMException.IAMErrorCode.Z101, "more than allowed threshold temp token generated " + count);
 }

 /**
  * Sets one key in the token-pair details JSON and returns that key's previous value, or null if
  * it had none. Existing details are read, merged and written with PUT; with no record, a new one
  * is created with POST. Any parse or write failure is logged and the call still returns. Empty
  * zaid, zuid, key or value skips the write; rawAdt is not checked here.
  */
 public static String addOrUpdateTokenPairAuthtokenDetails(String zaid, String zuid, String rawAdt, String key,String value) throws ResourceException {
 	
 	String oldValueForKey = null;
 	
 	if (Util.isValid(zaid) && Util.isValid(zuid) && Util.isValid(key) && Util.isValid(value)) {
 		
 		AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).GET();
 		try {
 			JSONObject obj = new JSONObject();
 			if (tokenPairDetails != null) {
 				obj = new JSONObject(tokenPairDetails.getDetails());
 				if (obj.has(key)) {
 					oldValueForKey = obj.getString(key);
 				}
 				obj.put(key, value);
 				Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).PUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(obj.toString()).build());
 			} else {
 				obj.put(key, value);
 				Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).POST(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(obj.toString()).build());
 			}
 		} catch (Exception e) {
 			LOGGER.log(Level.SEVERE, "Exception while adding/updating tokenpair authtoken details ", e);
 		}
 	} else {
 		LOGGER.log(Level.SEVERE,"error while adding/updating tokenpair authtoken details zaid :: {0}  zuid :: {1} rawAdt :: {2}  key:: {3}  value :: {4}  ", new Object[] { zaid, zuid,
 							rawAdt, key, value });
 	}
 	return oldValueForKey;
 }
 
 /**
  * Like the method above, but the key goes into the nested auth_params object and the record is
  * written with POSTONPUT whether or not it existed. Because optString returns "" for a missing
  * key, an existing record without the key yields "" while a missing record yields null. Here
  * rawAdt must also be non-empty.
  */
 public static String addOrUpdateAuthenticationParams(String zaid, String zuid, String rawAdt, String key,String value) throws ResourceException {
 	
 	String oldValueForKey = null;
 	
 	if (Util.isValid(zaid) && Util.isValid(zuid) && Util.isValid(key) && Util.isValid(value) && Util.isValid(rawAdt)) {
 		
 		AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).GET();
 		try {
 			JSONObject obj = null;
 			JSONObject validatedProps = null;
 			
 			if (tokenPairDetails != null) {
 				obj = tokenPairDetails.hasDetails() ? new JSONObject(tokenPairDetails.getDetails()) : new JSONObject();
 						
 				validatedProps = obj.optJSONObject("auth_params", new JSONObject());
 						
 				oldValueForKey = validatedProps.optString(key); 				
 				
 			}else {
 				obj = new JSONObject();
 				validatedProps = new JSONObject();
 			}
 			validatedProps.put(key, value);
 			obj.put("auth_params", validatedProps);
 			Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).POSTONPUT(AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.newBuilder().setDetails(obj.toString()).build());
 		} catch (Exception e) {
 			LOGGER.log(Level.SEVERE, "Exception while adding/updating tokenpairdetails ValidatedProps", e);
 		}
 	} else {
 		LOGGER.log(Level.SEVERE,"error while adding/updating tokenpairdetails ValidatedProps zaid :: {0}  zuid :: {1} rawAdt :: {2}  key:: {3}  value :: {4}  ", new Object[] { zaid, zuid,
 							rawAdt, key, value });
 	}
 	return oldValueForKey;
 }
 
 /**
  * Parses a raw token-pair string, derives its ADT digest and looks up the API-type entry created
  * for the API ticket domain. Returns null when no digest can be derived.
  */
 public static AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken getTokenPairAPIAuthToken(String tokenPair) throws ResourceException {
		TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(tokenPair, null,false);
		String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
		if (digestAdt != null) {
			Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain())
					.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
			AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), digestAdt)
					.getQueryString().setCriteria(c).build().GET();
			return token;
		}
		return null;
	}
 
 
 /**
  * Validates a token pair and returns its API-type entry. The BDT must match a base-domain token
  * of the ADT, as in verifyTicketAndSetUser. When the configured domain check is on and the header
  * has a domain, the first base-domain token's created domain must equal the IAM cookie domain or
  * the header domain. A missing API entry is created and read back.
  */
 public static AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken validateTokenPairAndGetAuthToken(TokenPairManager.TokenPairAuthHeader tokenPairAuth) throws ResourceException {
	
	String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuth);
	
	if (digestAdt != null) {
    	String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, tokenPairAuth.getBdtToken());
    	
    	if (digestBDT != null) {
            AccountsProto.Account.User.UserAllDomainsToken userADT = Accounts.getUserAllDomainsTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), digestAdt)
                                        .addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(),
                                                                new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN, digestBDT))
                                        .GET();
           
           if (userADT != null && userADT.getUserBaseDomainTokenCount() > 0) {
        	    boolean isEnabled = Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.tokenpair.basedomain.criteria", "true"));
        	    if (isEnabled && Util.isValid(tokenPairAuth.getDomain())) {
        	    	String createdDomain = userADT.getUserBaseDomainToken(0).getCreatedDomain();
        	    	String cookieDomain;
        	    	// Fails only when the created domain differs from both domains. Example: if
        	    	// the cookie domain equals the created domain, the check passes even when the
        	    	// header names another domain.
        	    	if ((!Util.isValid(cookieDomain = IAMProxy.getIAMCookieDomain()) || !cookieDomain.equals(createdDomain)) && !tokenPairAuth.getDomain().equals(createdDomain)) {
        	    		LOGGER.log(Level.INFO, "Token pair domain validation failed, zaid : {0}, zuid : {1}, domain : {2}, createdDomain : {3}", new Object[] {tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), tokenPairAuth.getDomain(), createdDomain});
        	    		return null;
        	    	}
        	    }
                
                Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain())
                                                .and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
                AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = null;
               try
                {
                	 apiToken = Accounts.getTokenPairAuthTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), digestAdt).getQueryString()
                                         .setCriteria(c).build().GET(); 
                                   
                }
               catch (ResourceException e) {
            	   LOGGER.log(Level.WARNING, "Exception while validating token pair", e);
                }
               finally {
            	   
            	 //whenever the tokenpair authtoken of TokenPairAuthoTokenType.API is unavailable, Accounts immediately generates a new one for subsequent use.
                   if(apiToken == null) {
                       AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken tempToken = AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken.newBuilder()
                               .setCreatedDomain(IAMProxy.getAPITicketDomain())
                               .setType(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue())
                               .build();
                       Accounts.TokenPairAuthTokenURI uri = Accounts.getTokenPairAuthTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), digestAdt).POST(tempToken);
                       apiToken = (AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken) uri.GET();
                     
                   	}
                    
                }
               
                   return apiToken;
                
               
            }
            else {
               // Only half of the ADT digest and a masked BDT are logged.
               LOGGER.log(Level.INFO, "Token pair validation failed, zaid : {0}, zuid : {1}, domain : {2}, digestADT : {3}, digestBDT  : {4}", new Object[] {tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), tokenPairAuth.getDomain(), digestAdt.substring(0, digestAdt.length()/2), TicketManager.maskTicket(digestBDT)});
            }
        }
    
	}
   return null;
}
 
 /**
  * Looks up a token-pair auth token by its token value alone, without an ADT. With the criteria
  * setting on, the type is API when the header domain equals the API ticket domain (also matching
  * that created domain), and CLIENT otherwise. With it off, any non-TEMPORARY type matches.
  * Missing zaid, zuid or authtoken throws T101.
  */
 public static AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken validateTokenPairAuthToken(TokenPairManager.TokenPairAuthHeader tokenPairAuth) throws ResourceException {
	 	Criteria c = null;
	 	if ((Boolean) AccountsConfiguration.getConfigurationTyped("enable.tokenpair.criteria", true)) {
		 	AccountsInternalConst.TokenPairAuthoTokenType type = IAMProxy.getAPITicketDomain().equals(tokenPairAuth.getDomain())
		         ? AccountsInternalConst.TokenPairAuthoTokenType.API
		         : AccountsInternalConst.TokenPairAuthoTokenType.CLIENT;
		 	c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, type.getIntValue());
		 	if (type != AccountsInternalConst.TokenPairAuthoTokenType.CLIENT) {
		 		c = c.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, tokenPairAuth.getDomain());
		 	}
	 	} else {
	 		c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, Criteria.Comparator.NOT_EQUALS, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
	 	}
	 	if (!IAMUtil.isValid(tokenPairAuth.getZaid()) || !IAMUtil.isValid(tokenPairAuth.getZuid()) || !IAMUtil.isValid(tokenPairAuth.getAuthtoken())) {
	 		LOGGER.log(Level.INFO, "Obtained TokenPair AuthHeader is zaid:: {0} , zuid:: {1} ", new Object[] {
	 			tokenPairAuth.getZaid(), tokenPairAuth.getZuid()
	 		});
	 		throw new IAMException(IAMException.IAMErrorCode.T101);
	 	}
	
	 	Accounts.TokenPairAuthTokenURI apiTokenURI = Accounts.getTokenPairAuthTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), "_@DOUBLE_SLASH@", tokenPairAuth.getAuthtoken());
	 	return apiTokenURI.getQueryString().setCriteria(c).build().GET();
}
		 /**
		  * Checks a session from the request's token-pair cookies for the account and, when it is
		  * valid, issues a temp token for the server's base domain. If no header matches the
		  * account zaid but exactly one header exists and it holds an IAM2 ticket, that header is
		  * used.
		  */
		 public boolean validateUsingTokenPair(HttpServletRequest request, AccountsProto.Account requestedAccount, boolean isClientUser,boolean isClientAuth) throws Exception {
		
		     TokenPairManager tokenPairManager = TokenPairManager.initFromCookie(request, requestedAccount.getZaid(), isClientUser);
		
		     TokenPairManager.TokenPairAuthHeader tokenPairHeader = (TokenPairManager.TokenPairAuthHeader) tokenPairManager.getAuthHeader(requestedAccount.getZaid());
		     
		     if(tokenPairHeader == null && (tokenPairManager.getAuthHeaders().size() == 1 && AuthUtil.isIAM2Ticket(((AuthHeader) tokenPairManager.getAuthHeaders().get(0)).getAuthtoken()))) {
		    	 tokenPairHeader = (TokenPairManager.TokenPairAuthHeader) tokenPairManager.getAuthHeaders().get(0);
		     }
		
		     AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken token = Authenticator.validateTokenPairAndGetAuthToken(tokenPairHeader);
		     if(token != null) {
	        	 handleTempTokenDigestForOtherBaseDomains(tokenPairHeader, request.getServerName(), isClientAuth);
	        	 return true;
	        }
	        return false;
	     }
		  
			
			/**
			 * Wraps the servlet response in an IAMResponse and delegates; the params argument is
			 * not passed on.
			 */
			public void validateandGenerateAccountsAgentCookie(HttpServletRequest request, HttpServletResponse response, AuthenticationParams params) throws Exception {
		        validateandGenerateAccountsAgentCookie(request, new IAMResponse(response));
			}
			 /**
			  * AJAX requests get the response properties as JSON, passed through CrossDomainUtil.
			  * Other requests are redirected to the "url" entry of those properties.
			  */
			 public void commitResponse( HttpServletRequest request, HttpServletResponse response, boolean isAjax) throws IOException, OAuthException {
					
				 if(isAjax) {
					 AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response).setData(authResponse.getAsProperties());
					 response.getWriter().print(CrossDomainUtil.getResponse(request, response,ar.toString(), false));
				 }
					else {
						response.sendRedirect((String) authResponse.getAsProperties().get("url"));
					}
				 
					 
						
					}
			 /**
			  * Exposes the AuthResponse's properties, which may throw OAuthException when they are
			  * built.
			  */
			 public Map<String, Object> getCookieParamsAndAsProperties() throws OAuthException{
				 return  authResponse.getAsProperties();
			 }
			

	 /**
	  * Runs the full sign-in. It sets the secure and remember options before validating, because
	  * getAccountsAgentCookieProperties reads them. Validation is skipped if it already ran. An
	  * error goes through handleError, which either stores a temp page or throws;
	  * getAccountsAgentCookieProperties then returns early while the error remains.
	  */
	 public void validateandGenerateAccountsAgentCookie(HttpServletRequest request, IAMResponse response) throws Exception {
			boolean isSecure = true;
	 		AccountsProto.Account.Policy policy = Accounts.getPolicyURI(user.getParent().getZaid(), OrgPolicy.Policy.ALWAYS_SECURE_ACCESS.getName()).GET();
	 		if(policy!=null){
	 			// Secure access is on by default. A policy value of "0" or "false" turns it off,
	 			// and any other value keeps it on.
	 			isSecure = "0".equals(policy.getPolicyValue())? false: !"false".equals(policy.getPolicyValue());
	 		}

	 		User user1 = ProtoToZliteUtil.toUser(user);
	 		SignInParams params = new SignInParams(request);
	 		params.setRemeberSignin( "true".equals(request.getParameter("sremember")) );
	 		// The remember validity comes from the user's auth policy, given whether the sremember
	 		// parameter is exactly "true".
	 		int remember = SigninUtil.getAndSetSessionValidityFromAuthPolicy(user1, params);
	 		authResponse.updateCookieDetails(remember, isSecure);
	 		if(isValidated == false) {
	 			validateUser();
	 		}
	 		if(authResponse.hasError()) {
	 			LOGGER.log(Level.INFO, "AuthResponse error " + authResponse.getErrroCode());
	 			handleError();
	 		}
	 		getAccountsAgentCookieProperties(request, response);

		}
		/**
		 * Errors that lead to the temporary page are stored and do not throw; every other error is
		 * thrown as the matching OAuthException.
		 */
		public void handleError() throws ResourceException,Exception {
			if(authResponse.getErrroCode().isRedirectToTempPage()) {
				handleTempPage();
			}
			else if(authResponse.hasError()) {
				throw new OAuthException(authResponse.getErrroCode().getOAuthErrorCode());
			}
		}
}
