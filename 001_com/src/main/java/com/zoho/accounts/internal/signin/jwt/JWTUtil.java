/*
 * Helper routines for JWT sign-in. They pick the JWT configuration that governs a user, build
 * redirect URLs to the provider's login or logout page from the stored parameters, enrol
 * client-portal users into an authentication domain, and read the token from a custom-named
 * request parameter. The two enums map request types to their stored integer codes and recognise
 * dynamic parameter placeholders.
 */
package com.zoho.accounts.internal.signin.jwt;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.UserDomain;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class JWTUtil {

	private static final Logger LOGGER = Logger.getLogger(JWTUtil.class.getName());
	private static final String JWT_TOKEN_PARAM = "JWT_TOKEN_PARAM";
		
	/**
	 * Walks the user's auth domains in order and skips any with zero allowed types. The first
	 * domain that allows JWT and has an enabled configuration wins, and its allowed types are
	 * copied to the current request. The first non-zero domain that does not allow JWT ends the
	 * search with null. Example: for domains [A: 0, B: no JWT, C: JWT], the result is null because
	 * B stops the loop. Non-org users get null.
	 */
	public static JWTConfiguration getHighPriorityJWTAuthDomain(User user) throws IAMException {
		
		if ((user == null) || (!user.isOrgUser())) {
			return null;
		}
		
		List<AuthDomain> domains = IAMUtil.getUserAuthDomainsInOrder(user);
		if((domains == null) || (domains.size() == 0)) {
			return null;
		}
		
		for(AuthDomain authDomain : domains) {
			if(authDomain.getAllowedAuthTypes() == 0) {
				continue;
			}
			
			if(Util.isAllowed(authDomain.getAllowedAuthTypes(), SignInType.JWT)) {
				JWTConfiguration jwt = Util.authDomainAPI.getJWTConfiguration(user.getZaid(), authDomain.getDomainName());
				// A domain that allows JWT but lacks an enabled configuration does not stop the
				// loop, so the search moves on to the next domain.
				if((jwt != null) && (jwt.getIsEnabled())) {
					HttpServletRequest req = IAMUtil.getCurrentRequest();
					if(req != null) {
						req.setAttribute("jwtuser.allowed.authtypes", authDomain.getAllowedAuthTypes());
					}
					return jwt;
				}
			}
			else {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * These codes match the request type stored on JWTParams; LOGIN_RESPONSE is also used by
	 * getCustomJWTParam.
	 */
	public enum JWTRequestType {

		LOGIN_REQUEST(0),					// The request type id for login request
		LOGOUT_REQUEST(1),					// The request type id for logout request
		LOGIN_RESPONSE(2), 					// The request type id for login response
		;
		
		int value = 0;
		
		JWTRequestType(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public enum JWTDynamicParam {
		ZLOGINID,
		ZSERVICE_URL,
		;
		
		/**
		 * Matches the placeholder name case-insensitively. A static value, or null, yields null.
		 */
		public static JWTDynamicParam getJWTDynamicParam(String paramValue) {
			
			for(JWTDynamicParam param : JWTDynamicParam.values()) {
				if(param.name().equalsIgnoreCase(paramValue)) {
					return param;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Starts from the login URL for LOGIN_REQUEST and the logout URL otherwise. It appends each
	 * stored parameter with the matching request type as "name=encodedValue&".
	 */
	public static String generateJWTRdirectURL(JWTConfiguration jwt, JWTRequestType requestType, HttpServletRequest request) throws IAMException {
		
		StringBuilder redirectUrl = new StringBuilder((requestType == JWTRequestType.LOGIN_REQUEST) ? jwt.getLoginUrl() : jwt.getLogoutUrl());
		List<JWTParams> params = Util.authDomainAPI.getJWTParams(jwt.getParent().getZaid(), jwt.getParent().getDomainName());
		if(params != null) {
			// The separator depends on whether the base URL already has a query. The final
			// deleteCharAt removes the trailing "&", or this separator if no parameter matched.
			// Example: a base without "?" plus one parameter gives "base?to=v&", which ends up as
			// "base?to=v".
			redirectUrl.append( (redirectUrl.indexOf("?") == -1) ? "?" : "&" );
			for(JWTParams param : params) {
				if(param.getRequestType() != requestType.getValue()) {
					continue;
				}
				// Construct the redirect URL with the necessary parameters using the JWTParams
				redirectUrl.append(param.getParamName()).append("=");
				String paramValue = param.getParamValue();
				
				// Get necessary values for the dynamic params that are provided by Accounts and append it in redirect url else append the static value
				JWTDynamicParam dynamicParam = JWTDynamicParam.getJWTDynamicParam(paramValue);
				if(dynamicParam != null) {
					switch(dynamicParam) {
			
						case ZLOGINID: {
							// Dynamic values come from request attributes. ZSERVICE_URL falls back
							// to a URL built from the servicename and serviceurl parameters.
							paramValue = (String) request.getAttribute("loginid");
							break;
						}
						case ZSERVICE_URL: {
							paramValue = (String) request.getAttribute("serviceurl");
							if(paramValue == null) {
								paramValue = Util.getBackToURL(request.getParameter("servicename"), request.getParameter("serviceurl"));
							}
							break;
						}
						default: {
							break;
						}
					}
				}
				redirectUrl.append(Util.encode(paramValue)).append("&");
			}
			redirectUrl.deleteCharAt(redirectUrl.length() - 1);
		}
		return redirectUrl.toString();
	}

	/**
	 * Does nothing if the user already has a record in this domain. Otherwise the user is added
	 * only when auto-add is allowed, checked against zaaid when it is valid and zaid otherwise.
	 * Groups get zid type 0 and others get 1. IAMException is logged and swallowed, so the sign-in
	 * continues.
	 */
	public static void checkAndAddPortalUser(User user, String domainName) {
		
		try {
			String zaid = ClientPortalUtil.getCurrentZAID();
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			
			if(RestProtoUtil.GET(Accounts.getUserDomainURI(zaid, domainName, user.getZuid())) != null) {
				return;
			}
			
			boolean autoAdd = ClientPortalUtil.isAutoAddUserAllowedByJWT(Util.isValid(zaaid) ? zaaid : zaid);
			if(autoAdd) {
				int zidType = user.isGroup() ? 0 : 1;
				UserDomain.Builder ud = UserDomain.newBuilder().setZuid(user.getZuid()).setZidType(zidType);
				RestProtoUtil.POSTonPUT(Accounts.getUserDomainURI(zaid, domainName, user.getZuid()), ud.build());
			}
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while adding user to Auth domain", e);
		}
	}
	
	/**
	 * Looks up the JWT_TOKEN_PARAM entry for LOGIN_RESPONSE, whose value names the request
	 * parameter that carries the token. Returns null when no such entry is configured.
	 */
	public static String getCustomJWTParam(HttpServletRequest req, String zoid, String domain) throws IAMException {
		
		JWTParams customReqJwtParam = (JWTParams) RestProtoUtil.GET(Accounts.getJWTParamsURI(zoid, domain, 0, JWT_TOKEN_PARAM).getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.JWTPARAMS.REQUEST_TYPE, JWTRequestType.LOGIN_RESPONSE.getValue())).build());
		String paramName = null;
		if(customReqJwtParam != null) {
			paramName = customReqJwtParam.getParamValue();
			return req.getParameter(paramName);
		}
		return null;
	}
	
}
