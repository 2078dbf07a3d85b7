/*
 * Authorizes a REST call by parsing the Z-Authorization request header and validating its token as
 * an extension-type token for the current user. The call returns normally only when the header,
 * the parsed header and its token are all valid and validation gives back a non-null token. Every
 * other path throws an ICRESTException. REST errors pass through unchanged, and any other
 * exception is logged and mapped to a general error, which carries the resource error code and
 * description when it is a ResourceException.
 */
package com.zoho.accounts.api.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.accounts.webclient.authorization.SecondaryFactorAuthorization;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ExtensionAuthorization extends IAMResourceAuthorization
{
	private static final Logger LOGGER = Logger.getLogger(ExtensionAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try 
		{
			User user = IAMUtil.getCurrentUser();
			String authHeaderStr = request.getHeader("Z-Authorization");
			if(IAMUtil.isValid(authHeaderStr))
			{
				// A header that already starts with the expected prefix is parsed directly;
				// otherwise getInstance builds it from the raw value and the request's server
				// name.
				AuthHeader authHeader = AuthHeader.isStartsWithAuthHeaderPrefix(authHeaderStr) ? new AuthHeader(authHeaderStr) : AuthHeader.getInstance(authHeaderStr, request.getServerName());
				if(IAMUtil.isValid(authHeader))
				{
					String token = authHeader.getAuthtoken();
					if(IAMUtil.isValid(token))
					{
						// A null result counts as rejection and falls through to the invalid-token
						// error below.
						token = SecondaryFactorAuthorization.validateTokenAndSetThreadLocal(user, AccountsConstants.TokenType.extension, token);
						if(token != null)
						{
							return;
						}
					}
				}
			}
			// Reached when the header is absent, parsing yields no header or token, or validation
			// returns null; each case reports INVALID_TOKEN.
			throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage());
		}
		catch (ICRESTException e) 
		{
			// Rethrown as is, so the invalid-token error above is not caught by the generic
			// handler and turned into a general error.
			throw e;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Exception while validating digest", e);
			if(e instanceof ResourceException)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}
}
