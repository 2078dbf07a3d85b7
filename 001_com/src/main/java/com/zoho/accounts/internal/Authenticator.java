/*
 * Authenticates a user for a sign-in or sign-up request and builds the tickets, token-pair tokens
 * and cookies that are returned through an AuthResponse. An instance holds the account, user, auth
 * header and response. validateUser checks credentials according to the header scheme, then runs
 * IP, trusted-domain, org password-expiry and user status/TFA checks, recording each failure as an
 * error code on the response instead of throwing. Callers then either route errors through
 * handleError and handleTempPage, which may send a TFA code, or call
 * getAccountsAgentCookieProperties to issue tickets and a token pair;
 * validateandGenerateAccountsAgentCookie runs that whole sequence. Static helpers create, look up
 * and validate token-pair records (ADT, BDT and per-domain tokens) for callers that have no
 * instance.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAAuditUpdater;
import com.adventnet.iam.internal.TFAServlet;
import com.adventnet.iam.servlet.SignIn;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenDetails;
import com.zoho.accounts.AccountsProto.Account.User.Preference;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserBaseDomainToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserSecretKey;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.UserTicket;
import com.zoho.accounts.AppConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.CrossDomainUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.ajax.AjaxResponse;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMS;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Instances are built through getInstance and carry mutable state: the user and account can be
 * replaced during ticket or authtoken validation, and the validation and TFA flags change as
 * methods run, so the order of calls on one instance matters.
 */
public class Authenticator {

  private static final Logger LOGGER = Logger.getLogger(AuthenticationUtil.class.getName());
	
	/**
	 * Collects the error code, cookies, auth headers and tokens; its error code decides whether
	 * later steps run at all.
	 */
	private AuthResponse authResponse;

	/**
	 * May be replaced by the owner of the ticket or authtoken in the verify methods, so it can
	 * differ from the user passed to getInstance.
	 */
	private AccountsProto.Account.User user;

	private AuthHeader authHeader;

	private AccountsProto.Account account;
	
	/**
	 * Set only when authtoken-scheme validation finds a token that carries details; otherwise it
	 * stays null, and getAuthTokenDetails returns null.
	 */
	private AccountsProto.Account.User.AuthToken.AuthTokenDetails authtokendetails;

	/**
	 * Becomes true once validateUser finishes its checks, hits an unsupported scheme, or
	 * handleSignUpChecks runs. An early return on a credential error leaves it false, so a later
	 * validateUser call repeats the checks.
	 */
	private boolean isValidated = false;

	/**
	 * Set by a successful verifyTFA, so that a later handleUserSignInChecks call on the same
	 * instance skips the TFA cookie check.
	 */
	private boolean isTFAVerified = false;

	/**
	 * Loads the account from the user's parent zaid and wraps the servlet response and params in a
	 * new AuthResponse before delegating; the account lookup can throw ResourceException.
	 */
	public static Authenticator getInstance(HttpServletResponse response, AccountsProto.Account.User user, AuthenticationParams params, AuthHeader ah) throws ResourceException
	{
		String zaid = user.getParent().getZaid() ;
		AccountsProto.Account account = Accounts.getAccountURI(zaid).GET();
		AuthResponse authResponse = new AuthResponse(response,params);
		return getInstance(account,user,authResponse,ah);
	}

	public static Authenticator getInstance(AccountsProto.Account account , AccountsProto.Account.User user , AuthResponse authResponse, AuthHeader authHeader) throws ResourceException
	{
		return new Authenticator(account,user,authResponse,authHeader);
	}

	/**
	 * Rejects a null header with Z118, so every instance has a non-null authHeader. The user is
	 * not checked here.
	 */
	private Authenticator(AccountsProto.Account account , AccountsProto.Account.User user , AuthResponse authResponse, AuthHeader authHeader) throws IAMException
	{
		if(authHeader == null ){
			throw new IAMException(IAMException.IAMErrorCode.Z118);
		}
		this.authResponse = authResponse;
		this.user = user;
		this.authHeader = authHeader;
		this.account = account;
		
	}
   /**
    * To return accesstoken , SSService AuthToken generated based on the parent token id
    * @param parentToken
    * @throws ResourceException
    * @throws Exception
    */
	public void handleAuthTokenAndRedirect(AccountsProto.Account.User.AuthToken parentToken) throws ResourceException, Exception
	{

		// An error that is already on the response stops token issuing, so the first failure
		// recorded wins.
		if(authResponse.hasError())
		{
			return;
		}
		if (user == null || authHeader == null)
		{
			authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_CREDENTIAL_AUTHTOKEN);
			return;
		}
		// Validation runs lazily here when no earlier call has completed it.
		if (!isValidated)
		{
			validateUser();
		}
		AuthenticationParams params = authResponse.getAuthenticationParams();
		AppResourceProto.App app = params.getApp();
		boolean isClientAuth=false;
		// Client auth needs two things: the app's service domain must allow it, and the user's
		// zaid must trust the app's default subdomain. When both hold, the response is marked with
		// the token OAuth profile, and this also decides whether a new service token is one-time.
		if(CSPersistenceAPIImpl.isClientAuthAllowedForServiceDomain(app.getAppName(), app.getDefaultSubDomain()) && user!=null && AuthenticationUtil.isTrustedClientDomain(user.getParent().getZaid(), user.getZuid(), app.getDefaultSubDomain()))
		{
			isClientAuth=true;
			authResponse.setClientAuth(AccountsInternalConst.OAuthProfile.token);
		}
		// Service access tokens are issued only to client users of a non-accounts service; other
		// requests leave the access token unset.
		if(!params.isAccountsService() && params.isClientUser())
		{
			String appDomain = IAMUtil.getDomain(params.getRedirectUri());
			String accesstoken = null;
			if(params.isClientUser() && parentToken != null) {
				// Looks for an existing one-time token for the redirect URI's domain under the
				// same parent token so that the same token is reused. The criteria require
				// IS_ONE_TIME_TOKEN true, so a reusable token posted below for client auth is not
				// matched and a new one is created on each call.
				Criteria crt = new Criteria(RESOURCE.AUTHTOKEN.SERVICE_DOMAIN,appDomain).and(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN,true).and(RESOURCE.AUTHTOKEN.PARENT_TOKEN_ID, parentToken.getTokenId());
				AuthToken serviceToken = Accounts.getAuthTokenURI(user.getParent().getZaid(), user.getZuid()).getQueryString().setCriteria(crt).build().GET();
				if(serviceToken != null) {
					accesstoken = serviceToken.getToken();
				} else {
				  	AuthToken.Builder ssToken = AuthToken.newBuilder().setUserAgent(params.getHeader("User-Agent")).setIpAddress(params.getRequestIP()).setServiceDomain(appDomain).setTokenType(TokenType.authtoken.name()).setParentTokenId(parentToken.getTokenId());
				 	// Client-auth tokens are created as reusable; all others are one-time.
				 	if(isClientAuth)
				  	{
				  		ssToken.setIsOneTimeToken(false);
				  	}
				  	else
				  	{
				  		ssToken.setIsOneTimeToken(true);
				  	}
				 	accesstoken = Accounts.getAuthTokenURI(user.getParent().getZaid(), user.getZuid()).setAuthHeader(authHeader).POST(ssToken.build()).getResourceInstance();
				}	
			}
			// With a null parentToken, or an empty token returned, no access token is set on the
			// response.
			if(Util.isValid(accesstoken)) {
				authResponse.setAccessToken(accesstoken);
			}
		}
	}
   /**
    * Adds the native, agent ticket and token pair cookies of the user to the auth response
    * @param request
    * @param response
    * @param tokenPairEnabled
    * @throws Exception
    */
	public void getAccountsAgentCookieProperties(HttpServletRequest request, HttpServletResponse response,boolean tokenPairEnabled) throws Exception
	{
		
		// Skips cookie generation when validation or error handling has already recorded an error.
		if(authResponse.hasError())
		{
			return;
		}
		String useragent = request.getHeader("User-Agent");
		String referrer = request.getHeader("referer");
		AuthenticationParams params = authResponse.getAuthenticationParams();
		// The presence of a scopes parameter triggers a native ticket cookie. Non-client users get
		// an ISC ticket bound to IP, user agent and referrer under the IAM native cookie name.
		// Client users get a zaid-scoped ticket under the clientnativeauthtoken cookie.
		String[] scopes = request.getParameterValues("scopes");
		if(scopes !=null){
			if(!params.isClientUser())
			{
				LOGGER.log(Level.FINE,"Native AuthToken Cookie is added for {0} for Native apps Signup", user.getZuid());
			String apiTicket = CSPersistenceAPIImpl.generateISCTicket(Long.valueOf(user.getZuid()), scopes,request.getParameter("appname"), false, request.getRemoteAddr(),useragent,referrer);
			authResponse.addCookie(IAMProxy.getIAMNativeCookieName(), apiTicket, IAMProxy.getIAMCookieDomain());
			}
			else
			{
				LOGGER.log(Level.FINE,"Native AuthToken Cookie is added for {0} for Native apps Signup", user.getZuid());
				String apiTicket = ProtoUtil.generateISCTicketForClientUser(user.getParent().getZaid(), user.getZuid(), scopes, request.getParameter("appname"),request.getRemoteAddr());
				authResponse.addCookie("clientnativeauthtoken", apiTicket, IAMProxy.getIAMCookieDomain());
			}
		}
		// Client users are always treated as having the IAM2 ticket model disabled, so they never
		// receive the MD5 user ticket; for other users the global setting decides.
		boolean isIAM2TickedDisabled = (params.isClientUser()) ? true : AccountsUtil.isIAMTicketModelDisabled();
		// Non-client cookies go to the shared IAM cookie domain; client-user cookies are bound to
		// the request's server name.
		if(!params.isClientUser())
		{
			authResponse.setCookieDomain(IAMProxy.getIAMCookieDomain());
		}
		else {
			authResponse.setCookieDomain(request.getServerName());
		}
		
		String primaryToken = null;
		if(!isIAM2TickedDisabled)
		{
			AuthHeader ahr = null;
			// The ticket is valid until now plus the remember period. For example, a remember of
			// 86400 seconds gives an expiry 86,400,000 ms ahead. It is stored with this instance's
			// auth header before it is added to the response.
			if (params.isTicketRequired())
			{
				String token = Util.generateMD5Ticket(account.getZaid(), user.getZuid());
				UserTicket ut = UserTicket.newBuilder().setTicket(token).setZuid(user.getZuid()).setIpAddress(request.getRemoteAddr()).setValidUpto(System.currentTimeMillis() + (authResponse.getRemember() * 1000L)).build();
				AgentResource.getUserTicketURI(account.getZaid(), user.getZuid()).setAuthHeader(authHeader).POST(ut);
				ahr = AuthHeader.getInstance(token, null);
			}
			// When an MD5 ticket was created, it becomes the primary token and is also passed into
			// the token pair as its agent ticket.
			if (ahr != null)
			{
				primaryToken = ahr.getAuthtoken();
				authResponse.addAuthHeader(ahr);
			}
		}
		// The token pair is generated before handleTempTokenDigestForOtherBaseDomains runs,
		// because that method reads the raw ADT from the X_USER_RAW_ADT request attribute that
		// generateAccountsTokenPair sets. With token pair enabled, the pair's authtoken replaces
		// the MD5 ticket as the primary token.
		if(params.isTicketRequired())
		{
			TokenPairAuthHeader tokenPairAuth = generateAccountsTokenPair(request, user.getParent().getZaid(), user.getZuid(), primaryToken, params, authResponse.getRemember());
			authResponse.addAuthHeader(tokenPairAuth);
			if (tokenPairEnabled)
			{
				primaryToken = tokenPairAuth.getAuthtoken();
				handleTempTokenDigestForOtherBaseDomains(request, params.isClientAuth());
			}
		}
		// With a null response, no cookies are written here and no _z_identity cookie is added,
		// but the primary token is still set below.
		if(response != null)
		{
			authResponse.setCookie(request, response, authResponse.getRemember(), authResponse.getIsSecure());
			if(!params.isClientUser()){
			handleNonClientUserCookies(authResponse.getRemember(), authResponse);
			}
		}
		// The primary token ends up as the token-pair authtoken when enabled, otherwise the MD5
		// ticket, otherwise null.
		authResponse.setToken(primaryToken);
	}

	/**
	* Handle the _z_identity cookie for non clientuser
	* 
	**/
	private void handleNonClientUserCookies(int remember, AuthResponse manager) {
        // Adds the _z_identity cookie on the IAM cookie domain, with the remember period as its
        // age, for non-client users only.
        AuthenticationParams params = authResponse.getAuthenticationParams();
        if (!params.isClientUser()) {
            authResponse.addCookie("_z_identity", "_z_identity", IAMProxy.getIAMCookieDomain(), true, false, remember);
        }
    }
    /**
    * To validate the user with the userdetails in the database
    * @throws ResourceException
    */
	public void validateUser() throws ResourceException
	{
		// Dispatches on the header scheme. The username and zuid schemes run the same password
		// check against the account zaid and user zuid, and any exception from that check is
		// treated as a wrong password.
		if (!isValidated)
		{
			switch(authHeader.getScheme())
			{
			case username:
				try
				{
					if(!AuthUtil.verifyPassword(account.getZaid(), user.getZuid(), authHeader.getPassword()))
					{
						authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_NOTVALIDATED);
						return;
					}
					
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"Exception while verifing password : ",e);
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
						} catch (Exception e) {
							LOGGER.log(Level.WARNING,"Exception while verifing password : ",e);
							authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_NOTVALIDATED);
							return;
						}
				break ;

			// The ticket scheme replaces user and account with the ticket's owner before the
			// sign-in checks run, so those checks apply to the resolved user.
			case ticket:
				try
				{
					if(!verifyTicketAndSetUser())
					{
						authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TICKET);
						return;
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"Exception while validating  ticket: ",e);
					authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TICKET);
					return;
				}
				break;
			// The openid and saml schemes only require a non-empty value and a loaded user and
			// account; no further verification of the value happens in this method.
			case openid:
				if( !(Util.isValid(authHeader.getOpenid()) && user!= null && account != null ))
				{
					authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_AUTHHEADER);
					return;
				}
				break;
			// The authtoken scheme likewise swaps in the token owner's user and account when the
			// token is found.
			case authtoken:
				if(!verifyAuthTokenAndSetUser())
			    {
					authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_AUTHHEADER);
					return;
			    }
				break;
			case saml:
				if( !(Util.isValid(authHeader.getSAMLEmail()) && user!= null && account != null ))
				{
					authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_AUTHHEADER);
					return;
				}
				break;
			// An unsupported scheme is marked as validated so that repeated calls do not retry it;
			// the error stays on the response.
			default:
				authResponse.setError(AuthResponse.AuthResponseErrorCode.AUTHHEADER_UNSUPPORTED);
				isValidated = true;
				return;
			}
			// The sign-in checks run only after the credentials pass. isValidated is set even when
			// these checks record an error, so a later call does not run them again.
			handleSignInChecks();
			isValidated = true;
		}
	}
	
	/**
	 * The token is looked up under the header's zaid and zuid together with its details
	 * sub-resource. When it is found, user and account are reloaded from the token's parent, not
	 * from the header.
	 */
	private boolean verifyAuthTokenAndSetUser() throws ResourceException
	{
		if(Util.isValid(authHeader.getAuthtoken()) && authHeader.getScheme() == AuthHeader.Scheme.authtoken)
		{
			AccountsProto.Account.User.AuthToken atok = Accounts.getAuthTokenURI(authHeader.getZaid(), authHeader.getZuid(), authHeader.getAuthtoken()).addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()).GET();
			if( atok != null )
			{
				user = Accounts.getUserURI(atok.getParent().getZaid(), atok.getParent().getZuid()).GET();
			    account = Accounts.getAccountURI(atok.getParent().getZaid()).GET();
			    if(atok.hasAuthTokenDetails())
		 	    {
			    	authtokendetails = atok.getAuthTokenDetails();
			    }
				return true;
			}
		}
		return false;
	}
	
    public AuthTokenDetails getAuthTokenDetails(){
    	return this.authtokendetails;
    }
	/**
	 * For a token-pair header, the raw ADT comes from the header, and a digest BDT is derived from
	 * that ADT and the header's BDT token. The ADT is then fetched with only base-domain tokens
	 * matching that digest, so a count above zero proves the BDT belongs to this ADT. Any other
	 * header is resolved as a plain user ticket using its authtoken.
	 */
	private boolean verifyTicketAndSetUser() throws ResourceException
	{
		if(authHeader instanceof TokenPairAuthHeader)
		{
			TokenPairAuthHeader header = (TokenPairAuthHeader) authHeader;
			String rawAdt = Util.getDigestADTFromTokenPair(header);
			if(rawAdt != null)
			{
				String digestBDT = Util.getDigestBDTFromTokenPair(rawAdt, header.getBdtToken());
				if(digestBDT != null)
				{
					UserAllDomainsToken userADT = Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), rawAdt).addSubResource(RESOURCE.USERBASEDOMAINTOKEN.table(), new Criteria(RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN, digestBDT))
							.GET();
					if(userADT != null && userADT.getUserBaseDomainTokenCount() > 0)
					{
						user = Accounts.getUserURI(userADT.getParent().getZaid(), userADT.getParent().getZuid()).GET();
						account = Accounts.getAccountURI(userADT.getParent().getZaid()).GET();
						return true;
					}
				}
			}
		}
		else
		{
			UserTicket ut = AgentResource.getUserTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", authHeader.getAuthtoken()).GET();
			if (ut != null)
			{
				user = Accounts.getUserURI(ut.getParent().getZaid(), ut.getZuid()).GET();
				account = Accounts.getAccountURI(ut.getParent().getZaid()).GET();
				return true;
			}
		}
		return false;
	}
	/**
	 * To handle the user active, unconfirmed status and TFA related checks
	 * @throws ResourceException
	 */
	private void handleUserSignInChecks() throws ResourceException
	{
		if(!AccountsConstants.UserStatus.isActive(user.getUserStatus())){
		  authResponse.setError(AuthResponse.AuthResponseErrorCode.INACTIVE_USER);
		  return;
		}
		AuthenticationParams params = authResponse.getAuthenticationParams();
		AuthenticationUtil.handleUserStatus(user,params.getApp(),authResponse);
		if(authResponse.hasError()){
			return;
		}
		// A non-client user must have at least one email or mobile; zero of both is INVALID_USER.
		if(!params.isClientUser() && user.getUserEmailCount() == 0 && user.getUserMobileCount() == 0)
		{
			authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_USER);
			return;
		}	
		if(!params.isClientUser())
		{
			// Despite its name, this flag also becomes true for any verified mobile, so either a
			// verified primary email or any verified mobile passes the confirmation check.
			boolean isPrimaryEmailVerified = false;
			List<AccountsProto.Account.User.UserEmail> emails = user.getUserEmailList();
			for (AccountsProto.Account.User.UserEmail em : emails)
			{
				if (em.getIsPrimary() && em.getIsVerified()){
					isPrimaryEmailVerified = true;
					break;
				}	
			}
			if(!isPrimaryEmailVerified){
			  List<AccountsProto.Account.User.UserMobile> ums = user.getUserMobileList();
			  for(AccountsProto.Account.User.UserMobile um: ums ){
				if(um.getIsVerified()){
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
		
		// TFA is checked only for users whose identity provider equals the constant compared here;
		// other users skip both the user-level and org-level TFA checks.
		if(user.getIdp() == AccountsConstants.IdentityProvider.ZOHO.dbValue())
		{
		if(AuthenticationUtil.isTFAEnabledAtUserLevel(user))
		{
			if (isTFAVerified) {
				return;
			}
			// The TFA cookie is named per zuid and, once decrypted, holds an authtoken id; a
			// decrypt failure is treated the same as a missing cookie.
			String cookieData = params.getCookie(AuthenticationUtil.getTFACookieName(user.getZuid()));
			try {
				cookieData = (cookieData != null) ? CryptoUtil.decrypt("iamsecret", cookieData) : null;
			} catch (Exception e) {
				cookieData = null;
				LOGGER.log(Level.SEVERE, "Cookie Value" + cookieData, e);
			}

			if(Util.isValid(cookieData) && !isTFAVerified)
			{
				AuthToken ath = Accounts.getAuthTokenURI(account.getZaid(),user.getZuid(),cookieData).GET();
				if(ath != null)
				{
					// The token is valid when its age in milliseconds is within its validity
					// period in seconds, or the TFAServlet default when it has none. For example,
					// with a 900 s validity and a token created 600 s ago, 600000 ≤ 900000, so it
					// passes.
					boolean isValid = (System.currentTimeMillis() - ath.getCreatedTime()) <= ((ath.hasValidityPeriod() ? ath.getValidityPeriod() : TFAServlet.getTFATicketValidity()) * 1000L);
					if(isValid)
					{
						return;
					}
					// An expired TFA token is deleted before INVALID_TFA is set, so the cookie
					// cannot pass on a later request.
					Accounts.getAuthTokenURI(ath.getParent().getZaid(), ath.getParent().getZuid(), ath.getToken()).DELETE();
					authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TFA);
					LOGGER.log(Level.FINE, "@@@@@TFA ticket gets invalidated. tokenid :: {0}, isValidTicket :: {1}",
										new Object[]{ath.getTokenId(), isValid});
					return;
				}	
			}
			// Reached with no cookie, an unreadable cookie, or no matching token, and each of
			// these cases requires TFA.
			authResponse.setError(AuthResponse.AuthResponseErrorCode.INVALID_TFA);
		}
		else if(AuthenticationUtil.isTFAEnabledAtOrgLevel(account,user))
		{
			// Org-level TFA blocks sign-in only when the ENABLE_TFA_PREF_FOR_ORG policy exists
			// with the value true, compared case-insensitively.
			AccountsProto.Account.Policy tfaPolicy = Accounts.getPolicyURI(account.getZaid(), "ENABLE_TFA_PREF_FOR_ORG").GET();
			if((tfaPolicy != null) && "true".equalsIgnoreCase(tfaPolicy.getPolicyValue())){
				authResponse.setError(AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG);
			}
		}
	}
  }
	/**
	 * To check TFA related checks for the user signup
	 * @throws ResourceException
	 */
	public void handleSignUpChecks() throws ResourceException
	{
		// The org TFA enforcement for sign-up is gated by a configuration flag; the org password
		// and third-party checks still run when no error was set.
		if(AccountsConfiguration.ENABLE_INVITATION_SIGNUP_TFA_CHECK.toBooleanValue())
		{
			if(AuthenticationUtil.isTFAEnabledAtOrgLevel(account,user))
			{
				AccountsProto.Account.Policy tfaPolicy = Accounts.getPolicyURI(account.getZaid(), "ENABLE_TFA_PREF_FOR_ORG").GET();
				if((tfaPolicy != null) && "true".equalsIgnoreCase(tfaPolicy.getPolicyValue()))
				{
					authResponse.setError(AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG);
			
				}
			}
		}
		if(!authResponse.hasError())
		{
			handleOrgSignInChecks();
		}
		// Marks the instance as validated, so a later validateUser call skips the credential and
		// user checks for this sign-up flow.
		isValidated = true;
	}
	private void handleSignInChecks() throws ResourceException
	{
		AuthenticationParams params = authResponse.getAuthenticationParams();
		// The IP restriction is checked first; a trusted-domain check follows only when params
		// carry no cookie domain.
		AuthenticationUtil.checkAllowedIPS(account,user,authResponse,params);
		if(authResponse.hasError())
		{
			return;
		}
		if((params.getCookieDomain() == null) && !AuthenticationUtil.isTrustedDomain(user.getParent().getZaid(), user.getZuid(), params.getRedirectUri(),params.isClientUser()))
		{
			authResponse.setError(AuthResponse.AuthResponseErrorCode.NON_TRUSTED_DOMAIN);
			return;
		}
		
		// Org-wide rules come before per-user rules, and the user checks run only when no org
		// error was recorded.
		handleOrgSignInChecks();
		if(!authResponse.hasError())
		{
			handleUserSignInChecks();
		}
	}
	private void handleOrgSignInChecks() throws ResourceException
	{
		// Only org accounts are subject to password expiry and the third-party sign-in policy;
		// expiry is skipped in read-only mode.
		if(Util.isOrgAccount(account.getAccountType()))
		{
			if(!Util.isReadOnlyMode()) {
				PasswordPolicy pp = com.adventnet.iam.internal.Util.USERAPI.getPasswordPolicy(user.getZuid());
				AccountsProto.Account.User.Password passwd;
				if(user.hasPassword())
				{
					passwd = user.getPassword();
				}
				else
				{
					passwd = Accounts.getPasswordURI(account.getZaid(),user.getZuid()).GET();
				}
			
				if(passwd != null && pp != null)
				{
					int passwdordPolicyDays = pp.getPasswordExpiryDays();
					// Without a modified time, the account creation time is used as the moment the
					// password was set.
					long passwdSetTime = passwd.hasModifiedTime() ? passwd.getModifiedTime() : user.getCreatedTime();
					long currentPassValidTimeInMills = (System.currentTimeMillis() - passwdSetTime);
					// Integer division floors partial days. For example, a policy of 90 days and a
					// password set 100 days ago gives 90 - 100 = -10, so the password has expired;
					// at 89.9 days the value is 89, leaving 1 day.
					long currentPassValidTimeInDays =  currentPassValidTimeInMills / (24 * 60 * 60 * 1000);
			
					// An expiry of -1 days means the password never expires
					int numberOfDaysToExpire = (passwdordPolicyDays != -1) ? (passwdordPolicyDays - (int)currentPassValidTimeInDays) : Integer.MAX_VALUE;
					if(numberOfDaysToExpire <= 0)
					{
						authResponse.setError(AuthResponse.AuthResponseErrorCode.PASSWORD_EXPIRED);
						return;
					}
				}
			}
			// Third-party (openid) sign-in into an org account also needs
			// ENABLED_THIRDPARTY_SIGNIN to pass checkAccountPolicy.
			if(authHeader.getScheme() == AuthHeader.Scheme.openid)
			{
				if(!checkAccountPolicy("ENABLED_THIRDPARTY_SIGNIN"))
				{
					authResponse.setError(AuthResponse.AuthResponseErrorCode.DISABLED_THIRDPARTY_SIGNIN);
					return;
				}
			}
		}
	}
	/**
	 * A null account fails. A non-org account, or a missing policy, passes. Otherwise the policy
	 * value is parsed as an int role, and a non-numeric value throws NumberFormatException. A
	 * value of -1 blocks everyone, the account creator passes, and others need a user role at or
	 * above the value; for example, a value of 2 lets role 3 pass and blocks role 1.
	 */
	private boolean checkAccountPolicy(String policyName) throws ResourceException
	{
		if(account == null)
		{
			return false;
		}
		if(!Util.isOrgAccount(account.getAccountType())){
			return true;
		}
		AccountsProto.Account.Policy policy = Accounts.getPolicyURI(account.getZaid(), policyName).GET();
		if(policy == null)
		{
			return true;
		}
		int allowedUserRole = Integer.parseInt(policy.getPolicyValue());
		if(allowedUserRole == -1)
		{
			return false;
		}
		if(account.getCreatedBy().equals(user.getZuid()))
		{
			return true;
		}
		if(allowedUserRole <= user.getUserRole())
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns false when blocking temp-ticket regeneration is off for the service. When no raw ADT
	 * is given, it is taken from the parent of the token-pair token matching the current ticket.
	 * The result is true only when a base-domain token created for serviceDomain exists, and any
	 * exception yields false.
	 */
	public static boolean isBDTExitsInDB(String zaid, String zuid, String serviceDomain, String rawADT, String serviceName)
	{
		try {
			if(!AccountsUtil.isBlockTempTicketRegenerationEnabled(serviceName)) {
				return false;
			}
			String currentTicket = IAMUtil.getCurrentTicket();
			if(!Util.isValid(rawADT) && Util.isValid(currentTicket)) {
				TokenPairAuthToken tokenPairAuthToken = Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@", currentTicket).GET();
				rawADT = tokenPairAuthToken!=null ? tokenPairAuthToken.getParent().getToken() : null;
			}
			UserBaseDomainToken ubdt = 
					rawADT!=null ? 
					Accounts.getUserBaseDomainTokenURI(zaid, zuid, rawADT).getQueryString().setCriteria(new Criteria(RESOURCE.USERBASEDOMAINTOKEN.CREATED_DOMAIN, Criteria.Comparator.EQUALS, serviceDomain)).build().GET() : null;
			return ubdt != null;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING,"@@@@Exception while fetching temporary auth token",e);
		}
		return false;
	}

	/**
	 * Runs only for error codes that route to a temp page. The temp details store the operation,
	 * the params as JSON and the remember period. The one-time operations run before the temp
	 * token is saved, because they can attach TFA details or change the error code.
	 */
	public void handleTempPage() throws ResourceException, IAMException, IOException
	{
		if(authResponse.hasError() && authResponse.getErrroCode().isRedirectToTempPage())
		{
			UserTempTokenDetails tempDetails = new UserTempTokenDetails(authResponse.getErrroCode().getOperation(), account.getZaid(), user.getZuid(),authResponse.getAuthenticationParams().toJson(),null,authResponse.getRemember());
			handleOneTimeTempOperations(account.getZaid(),user.getZuid(),authResponse, tempDetails);	
			AuthenticationUtil.updateTempToken(account.getZaid(),user.getZuid(),authHeader,tempDetails,authResponse);
		}
	}
	
	
	/**
	 * For INVALID_TFA, a smartphone preference with a verified secret key needs no code to be sent
	 * and is audited as INITIATED_GA. Otherwise a verification SMS goes to the user's mobile and
	 * its id is stored, or, with no mobile on an ORG account, the error becomes TFA_ENFORCE_ORG.
	 */
	public void handleOneTimeTempOperations(String zaid, String zuid, AuthResponse authresponse, UserTempTokenDetails tempDetails) throws ResourceException, IAMException
	{
		if(authresponse.hasError() && authresponse.getErrroCode() == AuthResponse.AuthResponseErrorCode.INVALID_TFA)
		{
			Preference pref = Accounts.getPreferenceURI(zaid,zuid).GET();
			if(pref != null && pref.getTfaPrefOption() == AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE && AuthenticationUtil.hasVerifiedSecretKey(zaid, zuid))
			{
				UserTempTokenDetails.TFADeatils tfaDetails = tempDetails.new TFADeatils(pref.getTfaPrefOption(),null,null,0,0,false,true);
				tempDetails.setTFADetails(tfaDetails);
				AuthenticationUtil.addTFAAuditInitiate(zaid, zuid, authresponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue(), TFAAuditUpdater.TFAAuditStatus.INITIATED_GA.getValue(), null);
			}
			else
			{
				AccountsProto.Account.User.UserMobile um;
				if((um= AuthenticationUtil.getUserMobileNumer(zaid, zuid)) != null)
				{
					String vcid = AuthenticationUtil.sendTFACode(zaid, zuid, pref, um, null, SMS.SMSType.verification_sms.getIntegerValue());
					if(vcid != null)
					{
						authresponse.setTFAVerificationCode(vcid);
						UserTempTokenDetails.TFADeatils tfaDetails = tempDetails.new TFADeatils(pref.getTfaPrefOption(),um.getMobile(),vcid,0,0,false,true);
						tempDetails.setTFADetails(tfaDetails);
						AuthenticationUtil.addTFAAuditInitiate(zaid, zuid, authresponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue(), TFAAuditUpdater.TFAAuditStatus.INITIATED.getValue(), null);
					}
				}
				else if(um == null && AccountsConstants.AccountType.ORG.name().equalsIgnoreCase(account.getAccountType()))
				{
					authresponse.setError(AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG);
				}
			}
		}
		
		// This check runs after the block above, so a TFA_ENFORCE_ORG set just above is audited as
		// a setup initiation as well.
		if(authresponse.hasError() && authresponse.getErrroCode() == AuthResponse.AuthResponseErrorCode.TFA_ENFORCE_ORG)
		{	
			AuthenticationUtil.addTFAAuditInitiate(zaid, zuid, authresponse, TFAAuditUpdater.TFAAuditOperation.SETUP.getValue(), TFAAuditUpdater.TFAAuditStatus.INITIATED.getValue(), null);
		}
		
	}

	/**
	 * Requires temp details for a TFA_VERIFY operation and a non-null code. A smartphone
	 * preference checks the code as a TOTP against the primary secret key; otherwise it is
	 * validated against the stored SMS id. A recovery code is tried only when that first check
	 * fails. Success sets isTFAVerified; every other path throws invalid_tfa.
	 */
	public void verifyTFA(String verificationCode) throws ResourceException, Exception
	{
		String referID = "";
		UserTempTokenDetails tempDetail = AuthenticationUtil.getTempTokenDetails();
		if(tempDetail != null && tempDetail.getOperation() == UserTempTokenDetails.Operation.TFA_VERIFY && verificationCode != null)
		{
			referID = tempDetail.getToken();
			AuthenticationUtil.updateTFAAuditStep(referID, account.getZaid(), user.getZuid(), authResponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue() , TFAAuditUpdater.TFAAuditStatus.VERIFYPHONE.getValue());

			UserTempTokenDetails tempDet = AuthenticationUtil.getTempTokenDetails();
			boolean isSmartPhone = AccountsConstants.TFAPrefOption.ENABLE_TFA_SMART_PHONE ==  tempDet.getTFADetails().getPrefOption();
			UserSecretKey usk = isSmartPhone ? Accounts.getUserSecretKeyURI(account.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERSECRETKEY.IS_PRIMARY, true)).build().GET() : null;
			boolean isVerCodeVerified = isSmartPhone ? CSPersistenceAPIImpl.verifyTOTP(usk,verificationCode) : CSPersistenceAPIImpl.validateVerificationCode(IAMUtil.getLong(user.getZuid()), verificationCode, tempDet.getTFADetails().getVcid());
			boolean isBackupCodeVerified = (isVerCodeVerified) ? false : CSPersistenceAPIImpl.verifyRecoveryCode(verificationCode,account.getZaid(),user.getZuid());
			if(isVerCodeVerified || isBackupCodeVerified)
			{
				if(isBackupCodeVerified)
				{
					AuthenticationUtil.updateTFAAuditStep(referID, account.getZaid(), user.getZuid(), authResponse, TFAAuditUpdater.TFAAuditOperation.SIGNIN.getValue() , TFAAuditUpdater.TFAAuditStatus.VERIFYBACKUP.getValue());
					AccountsSetup.getInstance().incrementAuditStats("TFA-RECOVERY-SIGNIN-SUCCESS");
				}
				else
				{
					if(isSmartPhone){
					AccountsSetup.getInstance().incrementAuditStats("TFA-SIGNIN-GAUTH-SUCCESS");
					}
					else{
					AccountsSetup.getInstance().incrementAuditStats("TFA-SIGNIN-PHONE-SUCCESS");
					}
				}
				this.isTFAVerified = true;
				return;
			}
			
		}
		throw new OAuthException(OAuthException.OAuthErrorCode.invalid_tfa);
	}

    /**
     * Builds params from the request and passes a null ticket and a validity of -1, so the minimum
     * ticket validity applies.
     */
    public static TokenPairAuthHeader generateAccountsTokenPair(HttpServletRequest request, User user) throws ResourceException
    {
        AuthenticationParams params = new AuthenticationParams(request);
        return generateAccountsTokenPair(request, user.getZaid(), user.getZUID() + "", null, params, -1);
    }

    /**
     * Creates an ADT holding one base-domain token for the IAM cookie domain, or the server name
     * when that is empty, and one API-type token for the API ticket domain.
     */
    public static TokenPairAuthHeader generateAccountsTokenPair(HttpServletRequest request, String zaid, String zuid, String ticket, AuthenticationParams params, int validityInSec) throws ResourceException
    {
        String appDomain = IAMProxy.getIAMCookieDomain();
        if (!Util.isValid(appDomain))
        {
            appDomain = request.getServerName();
        }
        UserBaseDomainToken userBDT = UserBaseDomainToken.newBuilder().setCreatedDomain(appDomain).build();
        TokenPairAuthToken tempToken = TokenPairAuthToken.newBuilder().setCreatedDomain(IAMProxy.getAPITicketDomain()).setType(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).build();
        // The stored validity period is an absolute expiry in milliseconds. The 1000L keeps the
        // multiplication in long arithmetic: 7 days is 604800 s, giving now + 604,800,000 ms,
        // whereas an int product would overflow past about 24.8 days.
        validityInSec = (validityInSec == -1) ? AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds() : validityInSec;

        UserAllDomainsToken.Builder userADT = UserAllDomainsToken.newBuilder().setIpAddress(request.getRemoteAddr()).setUserAgent(request.getHeader("User-Agent"))
                        .setValidityPeriod(System.currentTimeMillis() + (validityInSec * 1000L)).addUserBaseDomainToken(userBDT).addTokenPairAuthToken(tempToken);

        String modeOfSignin = SignIn.getModeOfSigninAttribute();
        if (Util.isValid(modeOfSignin))
        {
            userADT.setSigninInfo(modeOfSignin);
        }
        // When the high-priority TICKET_IDLE_TIME_IN_MIN policy has a value, it is stored as the
        // idle session timeout on the token-pair details.
        String polVal = com.adventnet.iam.internal.Util.getHighPriorityAuthPolicy(zuid, "TICKET_IDLE_TIME_IN_MIN");
        UserTokenPairDetails tpd = null;
        if (IAMUtil.isValid(polVal))
        {
            tpd = UserTokenPairDetails.newBuilder().setIdleSessionTimeout(IAMUtil.getInt(polVal)).build();
            userADT.setUserTokenPairDetails(tpd);
        }
        Accounts.UserAllDomainsTokenURI uri = Accounts.getUserAllDomainsTokenURI(zaid, zuid);
        String rawAdt = null;
        try
        {
            uri.addAttribute("IAM_AGENT_TICKET", ticket);
            rawAdt = uri.POST(userADT.build()).getResourceInstance();
        }
        catch (ResourceException e)
        {
            // A duplicate-entry error that mentions the supplied agent ticket is retried once on a
            // fresh URI without the IAM_AGENT_TICKET attribute; every other error is rethrown.
            if (e.getMessage().indexOf("Duplicate entry") != -1 && ticket != null && e.getMessage().indexOf(ticket) != -1)
            {
                uri = Accounts.getUserAllDomainsTokenURI(zaid, zuid);
                rawAdt = uri.POST(userADT.build()).getResourceInstance();
            }
            else
            {
                throw e;
            }

        }
        // Later calls in this request read the raw ADT from this attribute through
        // handleTempTokenDigestForOtherBaseDomains(request, isClientAuth).
        request.setAttribute("X_USER_RAW_ADT", rawAdt);
        // adt and bdt are read from the URI used for the successful POST; this is why the retry
        // reassigns uri instead of posting through a new local.
        String adt = (String) uri.getAttribute("_adt");
        String bdt = (String) uri.getAttribute("_bdt");
        return TokenPairAuthHeader.getInstance(zaid, adt, bdt, request.getServerName(),params.isClientUser());
    }
    
    /**
     * Without an earlier generateAccountsTokenPair call in the same request, the attribute is
     * null, and a token is then created only for callback requests.
     */
    public void handleTempTokenDigestForOtherBaseDomains(HttpServletRequest request, boolean isClientAuth) throws ResourceException
    {
        String rawAdt = (String) request.getAttribute("X_USER_RAW_ADT");
        handleTempTokenDigestForOtherBaseDomains(rawAdt, request.getServerName(), isClientAuth);
    }

    /**
     * Derives the digest ADT from the header and applies the same per-domain token rule as the
     * request-based overload.
     */
    public void handleTempTokenDigestForOtherBaseDomains(TokenPairAuthHeader header, String baseDomain, boolean isClientAuth) throws ResourceException
    {
        String digestAdt = Util.getDigestADTFromTokenPair(header);
        handleTempTokenDigestForOtherBaseDomains(digestAdt, baseDomain, isClientAuth);
    }
    
	/**
	 * Delegates exactly like the three-argument header overload.
	 */
	public void handleTempTokenDigestForOtherBaseDomains(TokenPairAuthHeader header, String baseDomain, boolean isTokenPairEnabled, boolean isClientAuth) throws ResourceException
	{
		String digestAdt = Util.getDigestADTFromTokenPair(header);
		handleTempTokenDigestForOtherBaseDomains(digestAdt, baseDomain, isClientAuth);
	}
    
    private void handleTempTokenDigestForOtherBaseDomains(String rawAdt, String baseDomain, boolean isClientAuth) throws ResourceException
    {
    	AuthenticationParams params = authResponse.getAuthenticationParams();
        // A token is created for every callback request. Otherwise three conditions must all hold:
        // a valid ADT, no base-domain token already created for the redirect domain, and either a
        // client user or a redirect URI that does not match the base domain.
        if(params.getIsCallBack() || (Util.isValid(rawAdt) && !isBDTExitsInDB(user.getParent().getZaid(), user.getZuid(), IAMUtil.getDomain(params.getRedirectUri()), rawAdt, params.getAppName()) && (params.isClientUser() || com.adventnet.iam.internal.Util.getMatchedDomainForURLs(baseDomain, params.getRedirectUri()) == null)))
        {
        	String domain = IAMUtil.getDomain(params.getRedirectUri());
            // The token is created for the redirect URI's domain, as CLIENT type under client auth
            // and TEMPORARY otherwise; its digest becomes the response's access token.
            TokenPairAuthToken userTT = TokenPairAuthToken.newBuilder().setCreatedDomain(domain).setType(isClientAuth ? AccountsInternalConst.TokenPairAuthoTokenType.CLIENT.getIntValue() : AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue()).build();
            String tempTokenDigest = Accounts.getTokenPairAuthTokenURI(account.getZaid(), user.getZuid(), rawAdt).POST(userTT).getResourceInstance();
            authResponse.setAccessToken(tempTokenDigest);
        }
    }
    /**
     * Treats serviceurl as a URL and takes its domain.
     */
    public static String checkAndGenerateTokenPairAuthToken(String zaid, String zuid, String rawAdt, AccountsInternalConst.TokenPairAuthoTokenType type, String serviceurl) throws ResourceException
    {
    	return checkAndGenerateTokenPairAuthToken(zaid, zuid, rawAdt, type, serviceurl, true);
    }
    
	/**
	 * Reuses an existing token of the given type, filtered by domain except for CLIENT type, which
	 * matches on type alone. Non-temporary tokens are returned as found. Temporary ones are
	 * returned only while still valid; expired ones are deleted, with delete errors only logged,
	 * and a new one is created.
	 */
	public static String checkAndGenerateTokenPairAuthToken(String zaid, String zuid, String rawAdt, AccountsInternalConst.TokenPairAuthoTokenType type, String serviceurl, boolean isDomainbasedAuthtoken) throws ResourceException
	{
		Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, type.getIntValue());
		String domain;
		if(isDomainbasedAuthtoken) {
			domain = IAMUtil.getDomain(serviceurl);
		}
		else {
			domain = serviceurl;
		}
		if(type != AccountsInternalConst.TokenPairAuthoTokenType.CLIENT)
		{
			c = c.and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, domain);
		}
		Accounts.TokenPairAuthTokenURI tokenURI= Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).getQueryString().setCriteria(c).build();
		TokenPairAuthToken token = tokenURI.GET();
		if(token != null)
		{
			if(type != AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY)
			{
				return token.getAuthToken();
			}
			else if(com.adventnet.iam.internal.Util.isTokenPairTempTokenValid(token.getCreatedTime()))
			{
				return token.getAuthToken();
			}
			else
			{
                try
                {
                    RestProtoUtil.DELETE(tokenURI);
                }
                catch (IAMException ie)
                {
                    LOGGER.log(Level.INFO, "@@@@TOKENPAIR: Error while deleting expired temp ticket : " + ie);
                }
			}
		}
		// Caps the tokens under one ADT at the configured count, 10 by default. For example, with
		// 9 tokens a tenth is created; with 10, Z101 is thrown.
		long count = Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).COUNT();
		if(count < (Long)(AccountsConfiguration.getConfigurationTyped("tokenpair.temptoken.count",10L)))
		{
			// Returns null instead of creating a token when the ADT itself no longer exists.
			if(Accounts.getUserAllDomainsTokenURI(zaid, zuid, rawAdt).GET() != null)
			{
				TokenPairAuthToken userTT = TokenPairAuthToken.newBuilder().setCreatedDomain(domain).setType(type.getIntValue()).build();
				String tempTokenDigest = Accounts.getTokenPairAuthTokenURI(zaid, zuid, rawAdt).POST(userTT).getResourceInstance();
				return tempTokenDigest;
			}
			else
			{
				LOGGER.log(Level.INFO, "@@@@TOKENPAIR: Token is not present "+rawAdt);
				return null;
			}
		}
		else
		{
			LOGGER.log(Level.INFO, "@@@@TOKENPAIR: more than allowed threshold temp token generated : "+count);
			throw new IAMException(IAMException.IAMErrorCode.Z101, "more than allowed threshold temp token generated "+count);
		}

	}

	/**
	 * Merges key and value into the JSON details of the token pair. It updates with PUT when
	 * details exist and creates them with POST otherwise, and returns the previous value for the
	 * key or null. Invalid inputs and failures are only logged, so a null return can also mean
	 * nothing was stored.
	 */
	public static String addOrUpdateTokenPairAuthtokenDetails(String zaid, String zuid, String rawAdt, String key, String value) throws ResourceException
	{
		String oldValueForKey=null;
		if(Util.isValid(zaid)&&Util.isValid(zuid)&&Util.isValid(key)&&Util.isValid(value))
		{
			UserTokenPairDetails tokenPairDetails = Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).GET();
			try
			{
				org.json.JSONObject obj = new org.json.JSONObject();
				if(null!=tokenPairDetails)
				{
					obj = new org.json.JSONObject(tokenPairDetails.getDetails());
					if(obj.has(key))
					{
						oldValueForKey = obj.getString(key);
					}
					obj.put(key, value);
					Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).PUT(UserTokenPairDetails.newBuilder().setDetails(obj.toString()).build());
				}
				else
				{
					obj.put(key, value);
					Accounts.getUserTokenPairDetailsURI(zaid, zuid, rawAdt).POST(UserTokenPairDetails.newBuilder().setDetails(obj.toString()).build());
				}
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception while adding/updating tokenpair authtoken details ",e);
			}
		}
		else
			LOGGER.log(Level.SEVERE,"error while adding/updating tokenpair authtoken details ",zaid+"-"+zuid+"-"+rawAdt+"-"+key+"-"+value);
		
		return oldValueForKey;
	}


    /**
     * Parses the token-pair string and returns the API-type token created for the API ticket
     * domain under its digest ADT, or null when none exists or the ADT cannot be derived.
     */
    public static TokenPairAuthToken getTokenPairAPIAuthToken(String tokenPair) throws ResourceException
    {
        TokenPairAuthHeader header = TokenPairAuthHeader.getInstance(tokenPair, null, false);
        String digestAdt = Util.getDigestADTFromTokenPair(header);
        if (digestAdt != null)
        {
            Criteria c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
            TokenPairAuthToken token = Accounts.getTokenPairAuthTokenURI(header.getZaid(), header.getZuid(), digestAdt).getQueryString().setCriteria(c).build().GET();
            return token;
        }
       return null;
    }   

    /**
     * Uses the same ADT and BDT check as verifyTicketAndSetUser, then returns the API-type token,
     * creating it when it is missing.
     */
    public static TokenPairAuthToken validateTokenPairAndGetAuthToken(TokenPairAuthHeader tokenPairAuth) throws ResourceException
    {
        String digestAdt = Util.getDigestADTFromTokenPair(tokenPairAuth);
        if (digestAdt != null)
        {
            String digestBDT = Util.getDigestBDTFromTokenPair(digestAdt, tokenPairAuth.getBdtToken());
            if (digestBDT != null)
            {
                UserAllDomainsToken userADT = Accounts.getUserAllDomainsTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), digestAdt)
                        .addSubResource(RESOURCE.USERBASEDOMAINTOKEN.table(), new Criteria(RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN, digestBDT)).GET();
                if (userADT != null && userADT.getUserBaseDomainTokenCount() > 0)
                {
                	// When base-domain checking is enabled in configuration and the header carries
                	// a domain, a BDT created for another domain is rejected, unless that created
                	// domain is the IAM cookie domain.
                	if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.tokenpair.basedomain.criteria", "false")) && Util.isValid(tokenPairAuth.getDomain()))
                	{
                		String createdDomain = userADT.getUserBaseDomainToken(0).getCreatedDomain();
                		String cookieDomain;
                		if(!Util.isValid(cookieDomain = IAMProxy.getIAMCookieDomain()) || !cookieDomain.equals(createdDomain)) {
                			if(!tokenPairAuth.getDomain().equals(createdDomain)) {
                				return null;
                			}
                		}
                	}
                	Criteria c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, IAMProxy.getAPITicketDomain()).and(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
                    TokenPairAuthToken apiToken = null;
                    try
                    {
                        apiToken = Accounts.getTokenPairAuthTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), digestAdt).getQueryString().setCriteria(c).build().GET();
                    }
                    catch (ResourceException e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while validating token pair", e);
                    }
                    finally
                    {
                        // The finally block also runs after a logged lookup failure, so a missing
                        // token is created in either case; an error from this POST propagates to
                        // the caller.
                        if (apiToken == null)
                        {
                            TokenPairAuthToken tempToken = TokenPairAuthToken.newBuilder().setCreatedDomain(IAMProxy.getAPITicketDomain()).setType(AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue()).build();
                            Accounts.TokenPairAuthTokenURI uri = Accounts.getTokenPairAuthTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), digestAdt).POST(tempToken);
                            apiToken = uri.GET();
                        }
                    }
                    return apiToken;
                }
            }
        }
        return null;
    }

    public static TokenPairAuthToken validateTokenPairAuthToken(TokenPairAuthHeader tokenPairAuth) throws ResourceException
    {
        Criteria c = null;
        // With the criteria flag on, a header whose domain is the API ticket domain matches API
        // tokens for that domain, and any other header matches CLIENT tokens of any domain. With
        // the flag off, any type except TEMPORARY matches.
        if ((Boolean) (AccountsConfiguration.getConfigurationTyped("enable.tokenpair.criteria", false)))
        {
            AccountsInternalConst.TokenPairAuthoTokenType type = (IAMProxy.getAPITicketDomain().equals(tokenPairAuth.getDomain())) ? AccountsInternalConst.TokenPairAuthoTokenType.API : AccountsInternalConst.TokenPairAuthoTokenType.CLIENT;
            c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, type.getIntValue());
            if (type != AccountsInternalConst.TokenPairAuthoTokenType.CLIENT)
            {
                c = c.and(RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN, tokenPairAuth.getDomain());
            }
        }
        else
        {
            c = new Criteria(RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, Criteria.Comparator.NOT_EQUALS, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY.getIntValue());
        }    
        // Missing zaid, zuid or authtoken are only logged; the lookup below still runs with those
        // values.
        if(!IAMUtil.isValid(tokenPairAuth.getZaid()) || !IAMUtil.isValid(tokenPairAuth.getZuid()) ||!IAMUtil.isValid(tokenPairAuth.getAuthtoken())) {
        	LOGGER.log(Level.INFO, "Obtained TokenPair AuthHeader is zaid:: {0} , zuid:: {1} ",new Object[] {tokenPairAuth.getZaid(),tokenPairAuth.getZuid()});
        }
        Accounts.TokenPairAuthTokenURI apiTokenURI =  Accounts.getTokenPairAuthTokenURI(tokenPairAuth.getZaid(), tokenPairAuth.getZuid(), "_@DOUBLE_SLASH@", tokenPairAuth.getAuthtoken());
        return apiTokenURI.getQueryString().setCriteria(c).build().GET();
    }

    public boolean validateUsingTokenPair(HttpServletRequest request, AccountsProto.Account requestedAccount, boolean isClientUser, boolean isClientAuth) throws Exception
    {
        // Prefers the header for the requested account's zaid. Failing that, it falls back to the
        // only header in the cookie when that header's authtoken is an IAM2 ticket.
        TokenPairManager tokenPairManager = TokenPairManager.initFromCookie(request, requestedAccount.getZaid(), isClientUser);
        TokenPairAuthHeader tokenPairHeader = (TokenPairAuthHeader) tokenPairManager.getAuthHeader(requestedAccount.getZaid());
        if (tokenPairHeader == null && tokenPairManager.getAuthHeaders().size() == 1 && AuthUtil.isIAM2Ticket(tokenPairManager.getAuthHeaders().get(0).getAuthtoken()))
        {
            tokenPairHeader = (TokenPairAuthHeader) tokenPairManager.getAuthHeaders().get(0);
        }

        // A valid token pair also gets per-domain tokens for other base domains before returning
        // true.
        TokenPairAuthToken token = validateTokenPairAndGetAuthToken(tokenPairHeader);
        if (token != null)
        {
            handleTempTokenDigestForOtherBaseDomains(tokenPairHeader, request.getServerName(),isClientAuth);
            return true;
        }
        return false;
    }
    public void validateandGenerateAccountsAgentCookie(HttpServletRequest request, HttpServletResponse response,AuthenticationParams params) throws Exception{
    	
    	// Client users always use token pair. Otherwise, when the IAM ticket model is enabled, the
    	// app's enable.tokenpair setting decides, defaulting to true. When the model is disabled
    	// the result is true, so token pair is off only when the model is enabled and the app
    	// setting is not true.
    	boolean isTokenPairEnabled = (params.isClientUser()) ? true : ( (!AccountsUtil.isIAMTicketModelDisabled()) ?
                "true".equalsIgnoreCase(AppConfiguration.getConfiguration(params.getAppName(), "enable.tokenpair", "true")) : AccountsUtil.isIAMTicketModelDisabled());
    	
        validateandGenerateAccountsAgentCookie(request,response,isTokenPairEnabled);
    }
    
    /**
     * Ajax requests get the response properties as cross-domain JSON; all others are redirected to
     * the url property.
     */
    public void commitResponse(HttpServletRequest request,HttpServletResponse response,boolean isAjax) throws IOException, OAuthException{
    	if(isAjax)
        {
            AjaxResponse ar = new AjaxResponse(AjaxResponse.Type.JSON).setResponse(response).setData(authResponse.getAsProperties());
            response.getWriter().print(CrossDomainUtil.getResponse(request, response, ar.toString(), false));
        }
        else
        {
            response.sendRedirect((String)authResponse.getAsProperties().get("url"));
        }
    }
    
    public Map<String,Object>  getCookieParamsAndAsProperties() throws OAuthException{
    	return authResponse.getAsProperties();
     }
    
    private void validateandGenerateAccountsAgentCookie(HttpServletRequest request, HttpServletResponse response,boolean tokenPairEnabled) throws Exception{
    	boolean isSecure = true;
		AccountsProto.Account.Policy policy = Accounts.getPolicyURI(user.getParent().getZaid(),"ALWAYS_SECURE_ACCESS").GET();
		if(policy != null){
			// The policy value 0 or false turns secure cookies off, and any other value keeps them
			// on; with no policy, they stay secure.
			isSecure = "0".equals(policy.getPolicyValue()) ? false : !"false".equals(policy.getPolicyValue());
		}
		
		// Choosing "remember me" uses the full ticket expiry days, otherwise the minimum validity,
		// both converted to seconds; this must be stored before cookies are built, because the
		// ticket and token pair read it from the response.
		int remember = "true".equals(request.getParameter("sremember")) ? AccountsConfiguration.TICKET_EXPIRY_DAYS.daysToSeconds() : AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds() ;
		authResponse.updateCookieDetails(remember, isSecure);
		
		// Error handling comes between validation and cookie generation. Non-temp-page errors
		// throw there, and temp-page errors make the cookie step return early because the response
		// still carries the error.
		if(!isValidated){
			validateUser();
		}
		if(authResponse.hasError()){
			LOGGER.log(Level.INFO, "AuthResponse error "+authResponse.getErrroCode());
			handleError();
		}
		getAccountsAgentCookieProperties(request,response,tokenPairEnabled);
		
   }
   
	/**
	 * Temp-page errors are routed to handleTempPage and return normally; any other error is thrown
	 * as the OAuthException mapped from its code.
	 */
	public void handleError() throws ResourceException,Exception{
		if(authResponse.getErrroCode().isRedirectToTempPage()){
		handleTempPage();
		}
		else if(authResponse.hasError()){
			throw  new OAuthException(authResponse.getErrroCode().getOAuthErrorCode());
		}
	}
    
}
