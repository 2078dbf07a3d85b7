/*
 * Starts SAML re-authentication for a signed-in user against the auth domain named in the URI. It
 * follows the same matching path as the SAML sign-in resource. The differences are that it first
 * runs the reauth request check, takes the user from the current session, passes the user's zuid
 * instead of a login_id from the body, and asks the factor for reauthentication data. It returns
 * null in the same no-list, no-match and no-data cases.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.DosControllerUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.factors.SamlAuthFactor;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SAMLReauthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(SAMLReauthResource.class.getName());


	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		// This check runs before the user and domain are read and outside the try block, so its
		// exceptions pass through unchanged.
		DosControllerUtil.validateReauthRequest(request);

		User user = IAMUtil.getCurrentUser();
		
		// A null identifier becomes the text "null" here and is matched like any other domain
		// name.
		String authdomain = String.valueOf(restURI.getResourceIdentifer());
		
		try {
			List<AccountsProto.Account.AuthDomain.Saml> samlList = Util.getAllSAMLAuth(user);

			if(samlList!=null && samlList.size()!=0)
			{
				for(AccountsProto.Account.AuthDomain.Saml samlObj : samlList)
				{
					// Only the first configuration whose parent domain equals the URI's domain is
					// used.
					if(samlObj.getParent().getDomainName().equals(authdomain))
					{
						// The identifier comes from the session's zuid, not from the request body
						// as in primary SAML sign-in.
						SamlAuthFactor samlCheck = new SamlAuthFactor(resourceObject, samlObj, user, user.getZuid(), request);
						JSONObject data = samlCheck.generateForReAuthentication();
						if(data != null) {
							// The SAML_REDIRECTION code and message are set on the URI's
							// representation only when data exists.
							restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SAML_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.SAML_REDIRECTION.getMessage());
							return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
						}
						// A matched configuration with no reauth data ends the search and returns
						// null.
						return null;
					}
				}
			}
			return null;
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while generating SAML auth request", e);
			// Only IAMException is mapped here, to ERROR_IN_PROCESS with the localized
			// IAM.ERROR.GENERAL text, and the cause is only logged.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
