/*
 * Helpers for JWT sign-in. They find a user's highest-priority enabled JWT configuration, build
 * the login or logout redirect URL with its request parameters, and add a portal user to an auth
 * domain. They also read the JWT from a custom request parameter. Like the servlet, the
 * ENABLE_ROUTING_POLICY_FLOW setting chooses between routing-policy records and auth-domain
 * records. JWTRequestType's LOGIN_RESPONSE value is still used as a filter in the auth-domain
 * lookup.
 */
package com.zoho.accounts.internal.signin.jwt;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class JWTUtil 
{
	private static final Logger LOGGER = Logger.getLogger(JWTUtil.class.getName());
	private static final String JWT_TOKEN_PARAM = "JWT_TOKEN_PARAM";
	
	/**
	 * Walks the user's auth domains in order and skips those with no allowed auth types. The first
	 * remaining domain that does not allow JWT ends the search with null. A domain that allows JWT
	 * but has a missing or disabled configuration is passed over for the next one. Non-org users
	 * get null.
	 */
	public static AccountsProto.Account.AuthDomain.JWTConfiguration getHighPriorityJWTAuthDomain(User user) throws IAMException
	{
		if(user != null && user.isOrgUser())
		{
			List<AccountsProto.Account.AuthDomain> domains = IAMUtil.getUserAuthDomainsInOrder(user);
			
			if(domains == null || domains.size() == 0)
			{
				return null;
			}
			
			for(AccountsProto.Account.AuthDomain authDomain : domains)
			{
				if(authDomain.getAllowedAuthTypes() == 0)
				{
					continue;
				}
				
				// SSO Check
				if(Util.isAllowed(authDomain.getAllowedAuthTypes(), AccountsConstants.IdentityProvider.SignInType.JWT))
				{
					AccountsProto.Account.AuthDomain.JWTConfiguration jwt = Util.authDomainAPI.getJWTConfiguration(user.getZaid(), authDomain.getDomainName());
					if(jwt != null && jwt.getIsEnabled())
			        {
						HttpServletRequest req = IAMUtil.getCurrentRequest(); 
						// The chosen domain's allowed auth types are also stored on the current
						// request, when there is one.
						if(req != null) req.setAttribute("jwtuser.allowed.authtypes", authDomain.getAllowedAuthTypes());
			        	return jwt;				
			        }
				}
				else
				{
					return null;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * No need to use this anymore
	 */
	@Deprecated
	public enum JWTRequestType
	{
		/**
		 * The numeric values 0, 1 and 2 are the request types stored on JWT parameters;
		 * getCustomJWTParam filters by LOGIN_RESPONSE.
		 */
		LOGIN_REQUEST(0), LOGOUT_REQUEST(1), LOGIN_RESPONSE(2);
		
		int value = 0;
		
		JWTRequestType(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return value;
		}
	}
	
	/**
	 * No need to use this anymore
	 */
	@Deprecated
	public enum JWTDynamicParam
	{
		ZLOGINID,
		ZSERVICE_URL;
		
		/**
		 * Matches by name, ignoring case, and returns null when no constant matches.
		 */
		public static JWTDynamicParam getJWTDynamicParam(String paramValue)
		{
			for(JWTDynamicParam param : values())
			{
				if(param.name().equalsIgnoreCase(paramValue))
				{
					return param;
				}
			}
			return null;
		}
	}
	
	/**
	 * To generate jwt redirection url
	 * 
	 * @param jwt JWTAuthentication
	 * @param requestType LOGIN_REQUEST or LOGOUT_REQUEST
	 * @param request HttpServletRequest
	 * @return The jwt redirection url
	 * @throws IAMException
	 */
	public static String generateJWTRdirectURL(JWTAuthentication jwt, RequestParameter.RequestType requestType, HttpServletRequest request) throws IAMException
	{
		// Starts from the login URL for LOGIN_REQUEST and from the logout URL for every other
		// type.
		StringBuilder redirectUrl = new StringBuilder(requestType == RequestParameter.RequestType.LOGIN_REQUEST ? jwt.getLoginURL() : jwt.getLogoutURL()); 
	
		List<RequestParameter> params = null;
		if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
		{
			params = jwt.getRequestParameters();
		}
		else
		{
			// Auth-domain parameters are kept only when their numeric request type matches. An
			// empty result becomes null, so no separator is added to the URL.
			List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> oldParams = Util.authDomainAPI.getJWTParams(jwt.getZaid(),jwt.getIdentifier());

			if(oldParams != null)
			{
				params = new ArrayList<RequestParameter>(oldParams.size());

				for(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams jwtParams : oldParams)
				{
					if(jwtParams.getRequestType() == requestType.getValue())
					{
						params.add(new RequestParameter(requestType, jwtParams.getParamName(),jwtParams.getParamValue()));
					}
				}
				params = params.isEmpty() ? null : params;
			}
		}
		
		if(params != null)
		{
			// Adds "?" when the URL has no query yet, or "&" to extend the existing query.
			redirectUrl.append(redirectUrl.indexOf("?") == -1 ? "?" : "&");
		
			for(RequestParameter param : params)
			{
				if(param.getRequestType() != requestType)
				{
					continue;
				}
				
				String paramValue = param.getParamValue();
				
				// A placeholder value is replaced by the login id or service url attribute on the
				// request.
				RequestParameter.DynamicParamValue dynamicParam = RequestParameter.DynamicParamValue.getDynamicParamValue(paramValue);
				if(dynamicParam != null)
				{
					switch (dynamicParam)
					{
						case ZLOGINID:
							paramValue = (String) request.getAttribute("loginid");
							break;
						case ZSERVICE_URL:
							paramValue = (String) request.getAttribute("serviceurl");
							if(paramValue == null)
							{
								// Without a service url attribute, the return URL is built from
								// the servicename and serviceurl request parameters.
								paramValue = com.adventnet.iam.internal.Util.getBackToURL(request.getParameter("servicename"), request.getParameter("serviceurl"));
							}
							break;
						default:
							break;
					}
				}
				// Parameters whose name or resolved value is not valid are left out, and values
				// are encoded.
				if(Util.isValid(param.getParamName()) && Util.isValid(paramValue))
				{
					redirectUrl.append(param.getParamName()).append("=").append(com.adventnet.iam.internal.Util.encode(paramValue)).append("&");
				}
			}
			// Removes the last character, which is either the trailing "&" or the separator when
			// no parameter was added. For example, "L?a=1&" becomes "L?a=1", and "L?" becomes "L".
			redirectUrl.deleteCharAt(redirectUrl.length()-1);
		}
		return redirectUrl.toString();
	}
	
	public static void checkAndAddPortalUser(User user, String domainName)
	{
		try 
		{
			String zaid = ClientPortalUtil.getCurrentZAID();
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			
			// If the user is already in the auth domain, nothing to add
			if(RestProtoUtil.GET(Accounts.getUserDomainURI(zaid, domainName, user.getZuid())) != null) return;
			
			// Auto-add is governed by the portal setting, looked up by zaaid when it is valid,
			// otherwise by zaid.
			boolean autoAdd = ClientPortalUtil.isAutoAddUserAllowedByJWT(Util.isValid(zaaid) ? zaaid : zaid);
			
			if(autoAdd)
			{
				// The zid type is 0 for a group and 1 for a single user.
				int zidType = user.isGroup() ? 0 : 1; 
				
				AccountsProto.Account.AuthDomain.UserDomain.Builder ud = AccountsProto.Account.AuthDomain.UserDomain.newBuilder()
				  								  .setZuid(user.getZuid())
				  								  .setZidType(zidType);

				RestProtoUtil.POSTonPUT(Accounts.getUserDomainURI(zaid, domainName, user.getZuid()), ud.build()); 
			}
		} 
		catch (IAMException e) 
		{
			// Failures are only logged, so the caller is not told whether the user was added.
			LOGGER.log(Level.WARNING, "Exception while adding user to Auth domain", e);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static String getCustomJWTParam(HttpServletRequest req, String zoid, String domain) throws IAMException
	{
		// The record stored under JWT_TOKEN_PARAM holds a parameter name as its value, and the
		// token is read from the request parameter with that name. Null is returned when no such
		// record exists.
		if("true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()))
		{
			// Get JWT token from custom param			
			AccountsProto.Account.JWTAuthentication.JWTReqParam params = (AccountsProto.Account.JWTAuthentication.JWTReqParam) RestProtoUtil.GET(Accounts.getJWTReqParamURI(zoid, domain, JWT_TOKEN_PARAM));
			
			if(params != null)
			{
				String paramName = params.getParamValue();
				return req.getParameter(paramName);
			}
		}
		else
		{
			// The auth-domain lookup is limited to parameters whose request type is
			// LOGIN_RESPONSE.
			AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams customReqJwtParam = (AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams) RestProtoUtil.GET( Accounts.getJWTParamsURI( zoid, domain, Integer.valueOf(0),JWT_TOKEN_PARAM )
			                                                    .getQueryString()
			                                                    .setCriteria( new Criteria(Accounts.RESOURCE.JWTPARAMS.REQUEST_TYPE,Integer.valueOf(JWTRequestType.LOGIN_RESPONSE.getValue())) )
			                                                    .build() );
			
			if( customReqJwtParam != null )
			{
				String paramName = customReqJwtParam.getParamValue();
				return req.getParameter(paramName);
			}
		}
		return null;
	}

}
