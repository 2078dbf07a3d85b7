/*
 * Gathers the result of one sign-in attempt and turns it into a redirect URL or a property map.
 * Callers queue cookies, cookie removals, extra redirect parameters, tokens and an error code.
 * `getRedirectURL` first writes any pending cookie changes to the wrapped `IAMResponse`. It then
 * picks a target URL and appends profile-specific token parameters: as a query string for
 * `zacode`, or after `#` for `token` and `client`. `setCookie` is a separate path that writes
 * auth-header cookies straight to a given response using `cookieDomain`.
 */
package com.zoho.accounts.internal;

import static com.adventnet.iam.IAMCookie.getSameSiteForSecureCookies;
import static com.zoho.accounts.internal.OAuthException.OAuthErrorCode.*;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMCookie.CookiePriority;
import com.adventnet.iam.IAMCookie.SameSiteCookie;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager.TokenPairAuthHeader;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.UserTempTokenDetails.Operation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProfile;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.util.RESTUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds the details of an authentication response, such as cookies, tokens and errors, and builds the redirect URL from them.
 *
 */
public class AuthResponse {
	
	/**
	 * Cookies queued by `addCookie`. They are written only when `initResponse` runs, and the list
	 * is never cleared, so each later flush writes every queued cookie again.
	 */
	private List<AuthCookies> cookies = new ArrayList<AuthCookies>();
	
	private IAMResponse resp = null;
	
	private AuthenticationParams params = null;
	
	private AuthResponseErrorCode error = AuthResponseErrorCode.NONE;
	
	private List<String> redirectParams = new ArrayList<String>();
	
	/**
	 * Cookie names to remove. Unlike `cookies`, this list is emptied after each flush.
	 */
	private List<String> cookiesToRemove = new ArrayList<String> ();
	
	private String access_token = null;
	
	private String access_token_type = "example";
	
	private String primaryToken = null;
	
	/**
	 * Seconds value used as max age for default-property cookies and appended as `remember=` in
	 * ticket parameters. It is -1 unless a setter changes it.
	 */
	private int remember = -1;
	
	private boolean isSecure = true;
	
	private boolean isHttpOnly = true;
	
	/**
	 * Replaced in the constructor by `params.getResponseType()`. It selects both the URL shape and
	 * the token parameter format.
	 */
	private OAuthProfile oProfileType = OAuthProfile.zacode;
	
	/**
	 * True means no cookie changes are pending. `addCookie` and `removeCookie` set it to false,
	 * and `initResponse` sets it back after flushing.
	 */
	private boolean isInitiated = true;
	
	/**
	 * Read only by `setCookie`; queued `AuthCookies` carry their own domain.
	 */
	private String cookieDomain = null;
	
	private String verificationCode = null;
	
	private List<AuthHeader> authHeaders = new ArrayList<AuthHeader>();

	/**
	 * Maps each failure to the `OAuthErrorCode` used when it is thrown. `NONE` means success.
	 * Values built with the four-argument constructor send the user to a page under the context
	 * path instead of throwing, and carry the `Operation` for that page.
	 */
	public enum AuthResponseErrorCode {
		
		NONE(invalid_request),
		INVALID_CREDENTIAL_AUTHTOKEN(invalid_request),
        INVALID_TICKET(invalid_request),
        NON_TRUSTED_DOMAIN(unauthorized_client, true, "/una/trustdomain", UserTempTokenDetails.Operation.UNTRUSTED_DOMAIN),
        UNAUTHENDICATED(invalid_password),
        IP_NOT_ALLOWED_ORG(ip_not_allowed),
		INVALID_AUTHHEADER(invalid_user),
        PASSWORD_NOTVALIDATED(invalid_password),
        AUTHHEADER_UNSUPPORTED(invalid_user),
        DISABLED_THIRDPARTY_SIGNIN(invalid_grant),
        INVALID_TFA(OAuthErrorCode.invalid_tfa, true, "/una/tfaauth", UserTempTokenDetails.Operation.TFA_VERIFY),
        TFA_ENFORCE_ORG(OAuthErrorCode.invalid_tfa, true, "/una/addtfa", UserTempTokenDetails.Operation.ADD_TFA),
        INACTIVE_USER(inactive_user),
		SERVICE_INACTIVE(inactive_user),
		ERROR(access_denied),
		INVALID_USER(invalid_user),
		PASSWORD_EXPIRED(invalid_password),
		UNCONFIRMED_USER(unconfirmed_user);
		
		private OAuthErrorCode authException = null;
		
		private boolean redirectTemPageError = false;
		
		private String redirectURL = null;
		
		private Operation action = Operation.NONE;
		
		/**
		 * Leaves `action` at `Operation.NONE`, so only the temp-page codes carry an operation.
		 */
		AuthResponseErrorCode(OAuthErrorCode exec)
		{
			this.authException=exec;
			this.redirectTemPageError = false;
			this.redirectURL = null;
		}

		AuthResponseErrorCode(OAuthErrorCode exec, boolean redirectTemp, String tempUrl, Operation operation)
		{
			this.authException=exec;
			this.redirectTemPageError = redirectTemp;
			this.redirectURL = tempUrl;
			this.action = operation;
		}
		public OAuthErrorCode getOAuthErrorCode()
		{
			return authException;
		}
		
		public boolean isRedirectToTempPage()
		{
			return redirectTemPageError;
		}
		
		public String getRedirectURL()
		{
			return redirectURL;
		}
		
		public Operation getOperation()
		{
			return action;
		}
	}
	
	public AuthResponse(HttpServletResponse resp, AuthenticationParams parms) {
		this(new IAMResponse(resp), parms);
	}

	/**
	 * `parms` must not be null, because its response type is read here.
	 */
	public AuthResponse(IAMResponse resp, AuthenticationParams parms) {
		super();
		this.resp = resp;
		this.params = parms;
		this.oProfileType = params.getResponseType();
	}
	
	/**
	 * Stores explicit properties. `isDefaultProperties` stays false, so `initResponse` uses these
	 * values rather than the response-wide ones.
	 */
	public void addCookie(String cookieName, String cookieValue, String cookieDomain, boolean isSecureCookie, boolean isHttpOnlyCookie, int remeberInSeconds)
	{
		AuthCookies au = new AuthCookies(cookieName, cookieValue, cookieDomain, isSecureCookie, isHttpOnlyCookie, remeberInSeconds);
		addCookie(au);
	}
	
	/**
	 * The cookie takes `remember`, `isSecure` and `isHttpOnly` from this object when it is
	 * flushed, not when it is added. A later `setCookieProperties` call therefore still affects
	 * it.
	 */
	public void addCookie(String cookieName, String cookieValue, String cookieDomain)
	{
		AuthCookies au = new AuthCookies(cookieName, cookieValue, cookieDomain);
		addCookie(au);
	}
	
	private void addCookie(AuthCookies cookie)
	{
		cookies.add(cookie);
		isInitiated = false;
	}
	
	public void setError(AuthResponseErrorCode errorCode)
	{
		this.error = errorCode;
	}
	
	public AuthenticationParams getAuthenticationParams()
	{
		return this.params;
	}
	
	/**
	 * Both values must pass `Util.isValid`, else the pair is silently dropped. The pair is stored
	 * unencoded and added after the token parameters with `&`; for example, `("a","b")` yields
	 * `...&a=b`.
	 */
	public void addPrams(String paraName, String paramValue)
	{
		if(Util.isValid(paraName)&&Util.isValid(paramValue))
		{
			this.redirectParams.add(paraName+"="+paramValue);
		}
	}
	
	public void setClientAuth(OAuthProfile oProfiletype ) {
		this.oProfileType = oProfiletype;
	}
	
	/**
	 * Removal is deferred until the next flush in `getRedirectURL`.
	 */
	public void removeCookie(String cookieName)
	{
		this.cookiesToRemove.add(cookieName);
		isInitiated = false;
	}
	
	public void setAccessToken(String accToken)
	{
		this.access_token = accToken;
	}
	
	/**
	 * Always resets HttpOnly to true; use the three-argument overload to turn it off.
	 */
	public void setCookieProperties(int sremember, boolean issecure)
	{
	  this.isSecure = issecure;
	  this.remember = sremember;
	  this.isHttpOnly = true;
	}
	
	public void setCookieProperties(int sremember, boolean issecure, boolean ishttponly)
	{
		this.isSecure = issecure;
		this.remember = sremember;
		this.isHttpOnly = ishttponly;
	}
	
	public boolean hasError()
	{
		if(error == AuthResponseErrorCode.NONE)
		{
			return false;
		}
		return true;
	}

	public AuthResponseErrorCode getErrroCode()
	{
		return error;
	}
	
	public String getRedirectURL() throws OAuthException 
	{
		if(!isInitiated)
		{
			initResponse();
		}
		String url = null;
		switch(oProfileType) {
		case zacode :
			url = RESTUtil.addParams(getServiceRedirectURI(), getTokenParams());
			break;
		case token:
			url = getServiceRedirectURI()+"#"+getTokenParams();
			break;
		case client :
			url = getServiceRedirectURI()+"#"+getTokenParams();
			break;
		default:
			throw new OAuthException(invalid_profile_type);
		}
		
		return url;
	}
	
	public void setToken(String token)
	{
		this.primaryToken = token;
	}

	public void setTFAVerificationCode(String vcid){
		verificationCode = vcid;
	}

	public String getTFAVerificationCode(){
		return verificationCode;
	}

	public int getRemember()
	{
		return this.remember;
	}
	
	/**
	 * Default-property cookies use the response-wide `remember`, `isSecure` and `isHttpOnly`; all
	 * others use their own. Removals are sent to the response only after all cookies are set.
	 */
	private void initResponse() {
		if(!isInitiated)
		{
			if(cookies!= null && !cookies.isEmpty())
			{
				for(AuthCookies cook : cookies)
				{
					if(cook.isDefaultProperties())
					{
						resp.setCookie(cook.getName(), cook.getValue(),cook.getDomain(), remember, isSecure, isHttpOnly, false, -1L);
					}
					else
					{
						resp.setCookie(cook.getName(), cook.getValue(), cook.getDomain(), cook.remember, cook.isSecure, cook.isHttpOnly, false, -1L);
					}
					
				}	
			}
			
			if(cookiesToRemove != null && !cookiesToRemove.isEmpty())
			{
				for(String name :cookiesToRemove)
				{
					resp.removeCookie(name);
				}
				cookiesToRemove.clear();
			}
			isInitiated = true;
		}
		
	}
	
	/**
	 * Returns an empty string on any error, which also drops the extra redirect parameters.
	 * Otherwise the profile-specific builder may return null when there is no usable access token.
	 */
	public String getTokenParams()
	{
		if(hasError())
		{
			return "";
		}
		String tokenParam;
		switch (this.oProfileType) {
		case zacode:
			tokenParam = getNonClientAuthTokenParams();
			break;
		case token:
			tokenParam = getClientAuthTokenParams();
			break;
		case client:			
			tokenParam = getClientAuthParams();
			break;
		default:
			tokenParam = "";
		}
		for(String pair:redirectParams)
			tokenParam +="&"+pair;
		return tokenParam;
	}

	
	/**
	 * Produces a value only when the parameters require a ticket and an access token is set;
	 * otherwise it returns null. Client users get `zacode=<encoded token>&oauthorize=true`. Other
	 * users get the configured parameter name, which defaults to `ticket`. Both forms end with
	 * `&remember=<remember>`, e.g. `&remember=-1` when no setter ran.
	 */
	private String getNonClientAuthTokenParams()
	{
		String tokenParams = null;
		
		if(params.isTicketRequired() && Util.isValid(this.access_token))
		{
			if(params.isClientUser())
			{
				tokenParams = "zacode="+AccountsUtil.encode(this.access_token)+"&oauthorize=true";
			}
			else
			{
				tokenParams = AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket")+"="+AccountsUtil.encode(this.access_token);
			}
			tokenParams = tokenParams + "&remember=" + this.remember;
		}
		
		return tokenParams;
	}
	
	/**
	 * Same rules as `getNonClientAuthTokenParams`, but without `oauthorize` or `remember`.
	 */
	private String getClientAuthParams()
	{
		String tokenParams = null;
		
		if(this.params.isTicketRequired() && Util.isValid(this.access_token))
		{
			if(this.params.isClientUser())
			{
				tokenParams = "zacode="+AccountsUtil.encode(this.access_token);
			}
			else
			{
				tokenParams = AccountsConfiguration.getConfiguration("custom.domain.verification.param", "ticket")+"="+AccountsUtil.encode(this.access_token);				
			}
			
		}
		return tokenParams;
	}
	
	/**
	 * Unlike the other builders, this does not check `isTicketRequired`. For client users the
	 * token is appended unencoded. `portal` and `state` are added only when present, and
	 * `expires_in` comes from `AuthenticationUtil`.
	 */
	private String getClientAuthTokenParams()
	{
		String tokenParams = null;
		
		if(Util.isValid(this.access_token))
		{
			if(params.isClientUser())
			{		    
				StringBuilder sb = new StringBuilder(100);
				sb.append("access_token=").append(this.access_token);
				sb.append("&token_type=").append(this.access_token_type);
				if(Util.isValid(params.getRequestedDomain()))
				{	
					sb.append("&portal=").append(params.getRequestedDomain());
				}
				sb.append("&expires_in=").append(AuthenticationUtil.TOKEN_VALIDITY_IN_SECONDS);
				if(this.params.getState()!= null)
				{
					sb.append("&state=").append(params.getState());
				}
				tokenParams = sb.toString();
			}
			else
				{
					tokenParams = "ticket="+AccountsUtil.encode(this.access_token)+"&remember="+this.remember;
				}
		}
		
		return tokenParams;
	}
	
	/**
	 * On error, this either returns `contextPath + tempPath` (for example `<ctx>/una/tfaauth` for
	 * `INVALID_TFA`) or throws that code's `OAuthErrorCode`.
	 */
	private String getServiceRedirectURI() throws OAuthException
	{
		if(hasError())
		{
			if(this.getErrroCode().isRedirectToTempPage())
			{
				return this.params.getContextPath()+this.getErrroCode().getRedirectURL();
			}
			else
			{
				throw new OAuthException(this.getErrroCode().getOAuthErrorCode());
			}
		}
		
		// A valid state value takes precedence and is used as the target URL itself. The URL is
		// then rewritten for the app and the current location by `DCLUtil`.
		String serviceurl = Util.isValid(this.params.getState())?this.params.getState() : this.params.getRedirectUri();
		serviceurl = DCLUtil.transformUrl(serviceurl, this.params.getAppName(), DCLUtil.getPresentLocation(), false);
		String returnurl = null;
		switch (this.oProfileType) {
		case token:
			returnurl = serviceurl;
			break;
		case client:
			returnurl =serviceurl;
		break;
		// For the `zacode` profile, the target is wrapped in either the oauthorize URL (client
		// users) or the signup redirect URL. The ZAID is then appended as `portal`.
		default:		    
			
			if(this.params.isClientUser())
			{
				returnurl = Util.getOAuthorizeUrl(this.params.getAppName(), serviceurl, null, null);
			}
			else
			{
				returnurl = SignupUtil.getRedirectURL(params.getRequest(), this.params.getAppName(), serviceurl, false);
			}
			returnurl = IAMUtil.appendParam(returnurl, "portal", this.params.getZAID());
			break;
		}
		return returnurl;
	}
	
	/**
	 * Calls `getRedirectURL` first, so this can throw and also flushes cookies. Note that
	 * `access_token` in the map is `primaryToken`, while the URL is built from the `access_token`
	 * field. `response` is always `success`, even when the URL points to a temp error page.
	 */
	public Map<String, Object> getAsProperties() throws OAuthException
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("response", "success");
		map.put("access_token", this.primaryToken);
		map.put("token_type", this.access_token_type);
		map.put("expires_in", AuthenticationUtil.TOKEN_VALIDITY_IN_SECONDS);
		String redirectURL = getRedirectURL();
		map.put("url",redirectURL);		
		map.put("token_params", getTokenParams());
		map.put("redirectThroughFrame", params.isFrameLoaded());
		// `oauthorize_uri` is an exact copy of `url`, added only when the flags derived from the
		// token and the client user allow it.
		if(Util.isOAuthorizeEnabled(AccountsUtil.isTokenPair(this.access_token), params.isClientUser())) {
			map.put("oauthorize_uri", redirectURL);
		}
		return map;
	}
	
	/**
	 * Per-cookie settings for the queue. When built with the three-argument constructor, its own
	 * secure, HttpOnly and `remember` fields keep their defaults and are ignored during the flush.
	 */
	public class AuthCookies
	{
		private String name = null;
		
		private String domain = null;
		
		private String value = null;
		
		private boolean isSecure = true;
		
		private boolean isHttpOnly = true;
		
		private int remember = -1;
		
		public String getName()
		{
			return this.name;
		}
		
		public String getValue()
		{
			return this.value;
		}
		public String getDomain()
		{
			return this.domain;
		}
		
		public boolean getIsSecure()
		{
			return this.isSecure;
		}
		
		public boolean getIsHttpOnly()
		{
			return this.isHttpOnly;
		}
		
		public int getRemember()
		{
			return this.remember;
		}
		
		private boolean isDefaultProperties = false;
		
		public boolean isDefaultProperties()
		{
			return this.isDefaultProperties;
		}
		
		public AuthCookies(String cookieName, String cookieValue, String cookieDomain, boolean isSecureCookie, boolean isHttpOnlyCookie, int remeberInSeconds)
		{
			this.name = cookieName;
			this.value = cookieValue;
			this.domain = cookieDomain;
			this.isSecure = isSecureCookie;
			this.isHttpOnly = isHttpOnlyCookie;
			this.remember = remeberInSeconds;
		}
		
		public AuthCookies(String cookieName, String cookieValue, String cookieDomain)
		{
			this.name = cookieName;
			this.value = cookieValue;
			this.domain = cookieDomain;
			this.isDefaultProperties = true;
		}
	}
	public void setCookieDomain(String iamCookieDomain) {
		this.cookieDomain  = iamCookieDomain;
		
	}
	
	public void addAuthHeader(AuthHeader newTokenAuthHeader) {
		this.authHeaders.add(newTokenAuthHeader);
	} 
	
	/**
	 * Writes directly to the given response and ignores the queue, `isInitiated`, and the
	 * `remember` and `isSecure` fields; it uses the arguments instead. A token-pair header yields
	 * an SDT cookie when single-domain generation is enabled, plus ADT and BDT cookies unless they
	 * are disabled by configuration. Any other header yields one cookie.
	 */
	public void setCookie(HttpServletRequest request, IAMResponse response, int remember, boolean isSecure)
	{	
		for(AuthHeader ah : authHeaders)
		{
			if(ah instanceof TokenPairAuthHeader)
			{
				TokenPairAuthHeader tah = (TokenPairAuthHeader)ah;
				
				if(IAMUtil.isSingleDomainTokenGenerationEnabled()){
					IAMCookie sdt = new IAMCookie(tah.getSDTCookieName(), tah.getSDTToken());
					sdt.setDomain(this.cookieDomain);
					sdt.setSecure(isSecure);
					// A secure cookie takes the shared secure SameSite value; a non-secure cookie
					// falls back to `LAX`. The same rule is repeated for every cookie below.
					if(isSecure) {
						sdt.setSameSiteCookie(getSameSiteForSecureCookies());
					}
					else {
						sdt.setSameSiteCookie(SameSiteCookie.LAX);
					}
					sdt.setHttpOnly(true);
					sdt.setCookiePriority(CookiePriority.HIGH);
					sdt.setMaxAge(remember);
					sdt.setCurrentBrowserTime(-1);
					response.setCookie(sdt);
					
				}
				
				if(!AccountsConfiguration.DISABLE_ADT_BDT_COOKIE_SETTING.toBooleanValue()){
					IAMCookie adt = new IAMCookie(tah.getAdtCookieName(), tah.getAdtToken());
					adt.setDomain(cookieDomain);
					adt.setSecure(isSecure);
					if(isSecure) {
						adt.setSameSiteCookie(getSameSiteForSecureCookies());
					}
					else {
						adt.setSameSiteCookie(SameSiteCookie.LAX);
					}
					adt.setHttpOnly(true);
					adt.setCookiePriority(CookiePriority.HIGH);
					adt.setMaxAge(remember);
					adt.setCurrentBrowserTime(-1);
					response.setCookie(adt);
					
					IAMCookie bdt = new IAMCookie(tah.getBdtCookieName(), tah.getBdtToken());
					bdt.setDomain(cookieDomain);		
					bdt.setSecure(isSecure);
					if(isSecure) {
						bdt.setSameSiteCookie(getSameSiteForSecureCookies());
					}
					else {
						bdt.setSameSiteCookie(SameSiteCookie.LAX);
					}
					bdt.setHttpOnly(true);
					bdt.setCookiePriority(CookiePriority.HIGH);
					bdt.setMaxAge(remember);
					bdt.setCurrentBrowserTime(-1);
					
					response.setCookie(bdt);
				}
				
			}
			else
			{
				IAMCookie authCookie = new IAMCookie(ah.getCookieName(), ah.getAuthtoken());
				authCookie.setDomain(this.cookieDomain);					
				authCookie.setSecure(isSecure);
				authCookie.setHttpOnly(true);
				authCookie.setCookiePriority(CookiePriority.HIGH);
				if(isSecure) {
					authCookie.setSameSiteCookie(getSameSiteForSecureCookies());
				}
				else {
					authCookie.setSameSiteCookie(SameSiteCookie.LAX);
				}
				authCookie.setMaxAge(remember);
				authCookie.setCurrentBrowserTime(-1);
				
				response.setCookie(authCookie);
			}
		}
	}
	
	public boolean getIsSecure() {
		return this.isSecure;
	}
	
	/**
	 * Unlike `setCookieProperties`, this leaves `isHttpOnly` unchanged.
	 */
	public void updateCookieDetails(int newRemember, boolean newIsSecure) {
		this.remember = newRemember;
		this.isSecure  = newIsSecure;
	}
}
