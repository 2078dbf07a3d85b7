/*
 * Collects the outcome of an authentication request and turns it into what the client receives:
 * cookies to set or clear, a redirect URL with token parameters, or a property map. Callers queue
 * cookies and redirect params and set the token, profile and cookie settings. They then call
 * getRedirectURL or getAsProperties, which first write any queued cookies and removals to the
 * servlet response and then build the URL. The profile comes from the params at construction and
 * can be changed by setClientAuth. It decides whether token fields go into the query string or
 * after a '#' fragment, and which fields are sent. An error code set through setError replaces the
 * token output with a temp page path or an OAuthException.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException.OAuthErrorCode;
import com.zoho.accounts.internal.UserTempTokenDetails.Operation;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthProfile;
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
 * Enable creating the response object for the Authentication/Authorization
 * request processed.
 * <p>
 * It contains all the properties which needs to be added to client response
 * </p>
 */
public class AuthResponse
{

    /**
     * Cookies queued for the response. initResponse writes them but does not clear the list, so
     * every flush writes the whole list.
     */
    private List <AuthCookies> cookies = new ArrayList <AuthCookies> ();
    private HttpServletResponse response = null;
    private AuthenticationParams params = null;
    private AuthResponseErrorCode error = AuthResponseErrorCode.NONE;
    private List <String> redirectParams = new ArrayList <String> ();
    /**
     * Cookie names to remove on the next flush. The list is cleared afterwards, so each removal is
     * sent once.
     */
    private List <String> cookiesToRemove = new ArrayList <String> ();
    private String access_token = null;
    /**
     * Sent as token_type in client token params and in getAsProperties.
     */
    private String access_token_type = "example";
    /**
     * Reaches the output only as access_token in getAsProperties, while access_token drives the
     * token params and the redirect URL.
     */
    private String primaryToken = null;
    /**
     * Response-wide cookie lifetime, used for cookies queued without their own properties and
     * appended as remember in ticket params. It stays -1 until a setter changes it.
     */
    private int remember = -1;
    private boolean isSecure = true;
    private boolean isHttpOnly = true;
    private OAuthProfile oProfileType = OAuthProfile.zacode;

    /**
     * True means nothing is pending for the servlet response. Every queuing method sets it false
     * so that the next getRedirectURL flushes the queue.
     */
    private boolean isInitiated = true;
    private String cookieDomain = null;
    private String verificationCode = null;
    private List <AuthHeader> authHeaders = new ArrayList <AuthHeader> ();

    /**
     * Reads the profile from params immediately, so params must not be null.
     */
    public AuthResponse ( HttpServletResponse response, AuthenticationParams params )
    {
        this.response = response;
        this.params = params;
        this.oProfileType = params.getResponseType ();
    }

    /**
     * All cookie queuing goes through here so that the pending flag is reset together with the
     * list.
     */
    private void addCookie ( AuthCookies cookie )
    {
        cookies.add ( cookie );
        isInitiated = false;
    }

    public void addCookie ( String cookieName, String cookieValue, String cookieDomain, boolean isSecure, boolean isHttpOnly, int timeInSec )
    {
        AuthCookies au = new AuthCookies ( cookieName, cookieValue, cookieDomain, isSecure, isHttpOnly, timeInSec );
        addCookie ( au );
    }

    /**
     * Cookies added this way take remember, secure and HttpOnly from this response when the queue
     * is flushed. setCookieProperties may therefore come after this call, as long as it comes
     * before getRedirectURL.
     */
    public void addCookie ( String cookieName, String cookieValue, String cookieDomain )
    {
        AuthCookies au = new AuthCookies ( cookieName, cookieValue, cookieDomain );
        addCookie ( au );
    }

    public void removeCookie ( String cookieName )
    {
        cookiesToRemove.add ( cookieName );
        isInitiated = false;
    }

    public class AuthCookies
    {
        private String name;
        private String domain;
        private String value;
        private boolean isSecure = true;
        private boolean isHttpOnly = true;
        private int remember = -1;
        /**
         * Set only by the three-argument constructor. It tells initResponse to use the outer
         * response's settings, so the defaults above are ignored for such cookies.
         */
        private boolean isDefaultProperties = false;

        public AuthCookies ( String name, String value, String domain, boolean isSecure, boolean isHttpOnly, int remember )
        {
            this.name = name;
            this.value = value;
            this.domain = domain;
            this.isSecure = isSecure;
            this.isHttpOnly = isHttpOnly;
            this.remember = remember;
        }

        public AuthCookies ( String name, String value, String domain )
        {
            this.name = name;
            this.value = value;
            this.domain = domain;
            isDefaultProperties = true;
        }

        public String getName ()
        {
            return name;
        }

        public String getValue ()
        {
            return value;
        }

        public String getDomain ()
        {
            return domain;
        }

        public boolean getIsSecure ()
        {
            return isSecure;
        }

        public boolean getIsHttpOnly ()
        {
            return isHttpOnly;
        }

        public int getRemember ()
        {
            return remember;
        }

        public boolean isDefaultProperties ()
        {
            return this.isDefaultProperties;
        }
    }

    public void setError ( AuthResponseErrorCode error )
    {
        this.error = error;
    }

    public AuthenticationParams getAuthenticationParams ()
    {
        return params;
    }

    /**
     * A pair is kept only when both name and value pass Util.isValid. It is stored unencoded as
     * name=value and appended after the token fields, in insertion order.
     */
    public void addPrams ( String name, String value )
    {
        if ( Util.isValid ( name ) )
        {
            if ( Util.isValid ( value ) )
            {
                redirectParams.add ( name + "=" + value );
            }
        }
    }

    /**
     * Sets the profile type for this request.
     * <p>
     * This profile is used to create response URL or tokenResponse.
     * </p>
     * <p>
     * Default is zacode.
     * </p>
     */
    public void setClientAuth ( OAuthProfile oProfiletype )
    {
        this.oProfileType = oProfiletype;
    }

    /**
     * Sets the Access Token which will be used for this operation.
     *
     * @param accToken Value of the token.
     */
    public void setAccessToken ( String accToken )
    {
        access_token = accToken;
    }

    /**
     * This overload also resets HttpOnly to true, whereas updateCookieDetails changes only
     * remember and secure.
     */
    public void setCookieProperties ( int remember, boolean secure )
    {
        this.isSecure = secure;
        this.remember = remember;
        this.isHttpOnly = true;
    }

    public void setCookieProperties ( int remember, boolean secure, boolean isHttpOnlyParam )
    {
        this.isSecure = secure;
        this.remember = remember;
        this.isHttpOnly = isHttpOnlyParam;
    }

    /**
     * NONE is the only code counted as no error, even though it carries invalid_request.
     */
    public boolean hasError ()
    {
        if ( error == AuthResponseErrorCode.NONE )
        {
            return false;
        }
        return true;
    }

    public AuthResponseErrorCode getErrroCode ()
    {
        return error;
    }

    /**
     * Flushes pending cookies before the URL is built. For zacode the token params are added to
     * the URL as query params. For token and client they follow a '#'. For example, under the
     * token profile an INVALID_TFA error gives the context path plus /una/tfaauth#, because
     * getTokenParams returns an empty string on error.
     */
    public String getRedirectURL () throws OAuthException
    {
        if ( !isInitiated )
        {
            initResponse ();
        }
        switch ( oProfileType )
        {
            case zacode:
                return RESTUtil.addParams ( getServiceRedirectURI (), this.getTokenParams () );
            case token:
                return getServiceRedirectURI () + "#" + this.getTokenParams ();
            case client:
                return getServiceRedirectURI () + "#" + this.getTokenParams ();
        }
        // Reached only when the profile is none of the three handled cases.
        throw new OAuthException ( OAuthErrorCode.invalid_profile_type );
    }

    /**
     * Sets the primary Token which will be set as access_token in the properties
     * returned by {@link #getAsProperties()}.
     *
     * @param token The token that needs to be set.
     */
    public void setToken ( String token )
    {
        primaryToken = token;
    }

    public void setTFAVerificationCode ( String vcid )
    {
        this.verificationCode = vcid;
    }

    public String getTFAVerificationCode ()
    {
        return this.verificationCode;
    }

    public int getRemember ()
    {
        return remember;
    }

    /**
     * Default-property cookies read remember, secure and HttpOnly from this object now, not at the
     * time they were queued. Only the removal list is cleared after writing.
     */
    private void initResponse ()
    {
        if ( !isInitiated )
        {
            if ( cookies != null && !cookies.isEmpty () )
            {
                for ( AuthCookies cook : cookies )
                {
                    if ( cook.isDefaultProperties () )
                    {
                        IAMUtil.addCookie ( response, cook.getName (), cook.getValue (), cook.getDomain (), this.remember, this.isSecure, this.isHttpOnly );
                    }
                    else
                    {
                        IAMUtil.addCookie ( response, cook.getName (), cook.getValue (), cook.getDomain (), cook.remember, cook.isSecure, cook.isHttpOnly );
                    }
                }
            }
            if ( cookiesToRemove != null && !cookiesToRemove.isEmpty () )
            {
                for ( String name : cookiesToRemove )
                {
                    IAMUtil.removeCookie ( response, name );
                }
                cookiesToRemove.clear ();
            }
            isInitiated = true;
        }
    }

    /**
     * @return Returns the token Parameters requires to generate the response based on
     *         profile, followed by the added redirect params. If there is any error
     *         for this request, then it will return empty String.
     *         <p>
     *         For token, client users get access_token along with type of token,
     *         portal, expiry in seconds and state if provided; others get the ticket
     *         </p>
     *         <p>
     *         For zacode and client, ticket or zacode will be returned
     *         </p>
     */
    public String getTokenParams ()
    {
        // On error, neither token fields nor redirect params are exposed.
        if ( hasError () )
        {
            return "";
        }
        String tokenParam;
        switch ( oProfileType )
            {
                case zacode:
                    tokenParam = getNonClientAuthTokenParams ();
                    break;
                case token:
                    tokenParam = getClientAuthTokenParams ();
                    break;
                case client:
                    tokenParam = getClientAuthParams ();
                    break;
                default:
                    tokenParam = "";
            }
        // Each redirect pair is prefixed with '&' because the profile's token fields always come
        // first.
        for ( String pair : redirectParams )
        {
            tokenParam += "&" + pair;
        }
        return tokenParam;
    }

    /**
     * If the params doesnt contain any access_token, then it will never return any
     * token/code
     *
     * @return ticket for non client users and
     *         zacode &oauthorize=true for client users, with remember
     */
    private String getNonClientAuthTokenParams ()
    {
        // Example with ticket required and access_token t. A client user with remember 1 gets
        // zacode=<encoded t>&oauthorize=true&remember=1, and a non-client user gets
        // ticket=<encoded t>&remember=1. Returns null when no ticket is required or the token is
        // invalid.
        String tokenParams = null;
        if ( params.isTicketRequired () && Util.isValid ( access_token ) )
        {
            if ( params.isClientUser () )
            {
                tokenParams = "zacode=" + AccountsUtil.encode ( access_token ) + "&oauthorize=true";
            }
            else
            {
                tokenParams = "ticket=" + AccountsUtil.encode ( access_token );
            }
            tokenParams += "&remember=" + remember;
        }
        return tokenParams;
    }

    /**
     * Same choice as the zacode form, but without the oauthorize flag or remember.
     */
    private String getClientAuthParams ()
    {
        String tokenParams = null;
        if ( params.isTicketRequired () && Util.isValid ( access_token ) )
        {
            if ( params.isClientUser () )
            {
                tokenParams = "zacode=" + AccountsUtil.encode ( access_token );
            }
            else
            {
                tokenParams = "ticket=" + AccountsUtil.encode ( access_token );
            }
        }
        return tokenParams;
    }

    /**
     * Unlike the other two helpers, this does not check isTicketRequired. For client users the
     * token and the state are appended unencoded, along with portal when a requested domain is
     * present and the fixed validity in seconds.
     */
    private String getClientAuthTokenParams ()
    {
        String tokenParams = null;
        if ( Util.isValid ( access_token ) )
        {
            if ( params.isClientUser () )
            {
                StringBuilder sb = new StringBuilder ( 100 );
                sb.append ( "access_token=" ).append ( access_token );
                sb.append ( "&token_type=" ).append ( access_token_type );

                if ( Util.isValid ( params.getRequestedDomain () ) )
                {
                    sb.append ( "&portal=" ).append ( params.getRequestedDomain () );
                }
                sb.append ( "&expires_in=" ).append ( AuthenticationUtil.TOKEN_VALIDITY_IN_SECONDS );
                if ( params.getState () != null )
                {
                    sb.append ( "&state=" ).append ( params.getState () );
                }
                tokenParams = sb.toString ();
            }
            else
            {
                tokenParams = "ticket=" + AccountsUtil.encode ( access_token ) + "&remember=" + remember;
            }
        }
        return tokenParams;
    }

    /**
     * An error with a temp page resolves to that page under the context path. Any other error is
     * thrown as its mapped OAuth error code, so no service URL is built.
     */
    private String getServiceRedirectURI () throws OAuthException
    {
        if ( hasError () )
        {
            if ( getErrroCode ().isRedirectToTempPage () )
            {
                return params.getContextPath () + getErrroCode ().getRedirectURL ();
            }
            throw new OAuthException ( getErrroCode ().getOAuthErrorCode () );
        }
        // A valid state takes precedence over the registered redirect URI, and the chosen value is
        // then passed through the DCL location transform.
        String serviceurl = Util.isValid ( params.getState () ) ? params.getState () : params.getRedirectUri ();

        serviceurl = DCLUtil.transformUrl ( serviceurl, params.getAppName (), DCLUtil.getPresentLocation (), false );

        switch ( oProfileType )
        {
            case token:
                return serviceurl;
            case client:
                return serviceurl;
            default:
                // Only zacode reaches this branch. The authorize URL depends on whether the token
                // is a token pair and whether the user is a client user, and the portal parameter
                // is set to the ZAID.
                String returnurl = Util.getOAuthorizeUrl ( params.getAppName (), serviceurl, AccountsUtil.isTokenPair ( access_token ), params.isClientUser () );
                {
                    returnurl = IAMUtil.appendParam ( returnurl, "portal", params.getZAID () );
                }
                return returnurl;
        }
    }

    /**
     * getRedirectURL runs first, so an error without a temp page throws here before any map is
     * returned, and pending cookies are flushed. The token params are computed again and give the
     * same string, since no state changes between the two calls.
     */
    public Map <String, Object> getAsProperties () throws OAuthException
    {
        Map <String, Object> map = new HashMap <String, Object> ();
        map.put ( "response", "success" );
        map.put ( "access_token", primaryToken );
        map.put ( "token_type", access_token_type );
        map.put ( "expires_in", AuthenticationUtil.TOKEN_VALIDITY_IN_SECONDS );
        String redirectURL = this.getRedirectURL ();
        map.put ( "url", redirectURL );
        map.put ( "token_params", this.getTokenParams () );
        map.put ( "redirectThroughFrame", this.params.isFrameLoaded () );
        // oauthorize_uri repeats the redirect URL only when authorize is enabled for this token
        // kind and user kind.
        if ( Util.isOAuthorizeEnabled ( AccountsUtil.isTokenPair ( access_token ), params.isClientUser () ) )
        {
            map.put ( "oauthorize_uri", redirectURL );
        }
        return map;
    }

    public void setCookieDomain ( String iamCookieDomain )
    {
        cookieDomain = iamCookieDomain;
    }

    public void addAuthHeader ( AuthHeader newTokenAuthHeader )
    {
        authHeaders.add ( newTokenAuthHeader );
    }

    /**
     * Works apart from the cookie queue. It writes directly to the given servlet response, using
     * the domain from setCookieDomain (null until that is called) and the remember and secure
     * arguments rather than the fields.
     */
    public void setCookie ( HttpServletRequest request, HttpServletResponse servletResponse, int remember, boolean secure )
    {
        for ( AuthHeader ah : authHeaders )
        {
            // A token pair header produces two cookies, one for the ADT token and one for the BDT
            // token, each under its own cookie name.
            if ( ah instanceof TokenPairManager.TokenPairAuthHeader )
            {
                TokenPairManager.TokenPairAuthHeader tah = (TokenPairManager.TokenPairAuthHeader) ah;
                AccountsUtil.addCookie ( servletResponse, cookieDomain, tah.getAdtCookieName (), tah.getAdtToken (), remember, secure );
                AccountsUtil.addCookie ( servletResponse, cookieDomain, tah.getBdtCookieName (), tah.getBdtToken (), remember, secure );
            }
            else
            {
                // Any other header produces one cookie under its own name carrying its authtoken.
                if ( params.isClientUser () && "true".equalsIgnoreCase ( AccountsConfiguration.getConfiguration ( "client.default.cookie.validation", "true" ) ) )
                {
                    AccountsUtil.addCookie ( servletResponse, cookieDomain, ah.getCookieName (), ah.getAuthtoken (), remember, secure );
                }
                else
                {
                    AccountsUtil.addCookie ( servletResponse, cookieDomain, ah.getCookieName (), ah.getAuthtoken (), remember, secure );
                }
            }
        }
    }

    public boolean getIsSecure ()
    {
        return isSecure;
    }

    public void updateCookieDetails ( int remember, boolean secure )
    {
        this.remember = remember;
        this.isSecure = secure;
    }

    /**
     * Maps each internal failure to the OAuth error used when it is thrown. Entries built with the
     * four-argument constructor also carry a temp page path and an Operation, and
     * getServiceRedirectURI redirects to that page instead of throwing.
     */
    public enum AuthResponseErrorCode
    {
        NONE(OAuthErrorCode.invalid_request), INVALID_CREDENTIAL_AUTHTOKEN(OAuthErrorCode.invalid_request), INVALID_TICKET(OAuthErrorCode.invalid_request), NON_TRUSTED_DOMAIN(OAuthErrorCode.unauthorized_client, true, "/una/trustdomain", Operation.UNTRUSTED_DOMAIN), UNAUTHENDICATED(OAuthErrorCode.invalid_password), PASSWORD_EXPIRED(OAuthErrorCode.invalid_password, true, "/una/passwdexp", Operation.PASSWORD_EXPIRED), IP_NOT_ALLOWED_ORG(OAuthErrorCode.ip_not_allowed), INVALID_AUTHHEADER(OAuthErrorCode.invalid_user), PASSWORD_NOTVALIDATED(
            OAuthErrorCode.invalid_password), AUTHHEADER_UNSUPPORTED(OAuthErrorCode.invalid_user), DISABLED_THIRDPARTY_SIGNIN(OAuthErrorCode.invalid_grant), INVALID_TFA(OAuthErrorCode.invalid_tfa, true, "/una/tfaauth", Operation.TFA_VERIFY), TFA_ENFORCE_ORG(OAuthErrorCode.invalid_tfa, true, "/una/addtfa", Operation.ADD_TFA),
        INACTIVE_USER(OAuthErrorCode.inactive_user), UNCONFIRMED_USER(OAuthErrorCode.unconfirmed_user, true, "/una/unconfirmed", Operation.UNCONFIRMED), SERVICE_INACTIVE(OAuthErrorCode.inactive_user), ERROR(OAuthErrorCode.access_denied), INVALID_USER(OAuthErrorCode.invalid_user);
        private OAuthErrorCode authException;
        private boolean redirectTemPageError;
        private String redirectURL;
        /**
         * Stays NONE for entries built with the one-argument constructor.
         */
        private Operation action = Operation.NONE;

        AuthResponseErrorCode ( OAuthErrorCode exec )
        {
            authException = exec;
            this.redirectTemPageError = false;
            this.redirectURL = null;
        }

        AuthResponseErrorCode ( OAuthErrorCode exec, boolean redirectTemp, String tempUrl, Operation operation )
        {
            authException = exec;
            this.redirectTemPageError = redirectTemp;
            this.redirectURL = tempUrl;
            this.action = operation;
        }

        public OAuthErrorCode getOAuthErrorCode ()
        {
            return authException;
        }

        public boolean isRedirectToTempPage ()
        {
            return redirectTemPageError;
        }

        public String getRedirectURL ()
        {
            return redirectURL;
        }

        public Operation getOperation ()
        {
            return this.action;
        }
    }
}
