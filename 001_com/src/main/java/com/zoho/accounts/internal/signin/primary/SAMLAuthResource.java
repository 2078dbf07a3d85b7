/*
 * Starts SAML primary sign-in for the auth domain named by the URI's resource identifier. It walks
 * the user's SAML configurations and picks the first one whose parent domain name matches. It
 * builds a SAML factor from that configuration and the body's login_id, and returns the factor's
 * data with the SAML_REDIRECTION status. It returns null when there are no configurations, no
 * configuration matches, or the factor yields no data.
 */
package com.zoho.accounts.internal.signin.primary;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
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
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SAMLAuthResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(SAMLAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		User user = (User) ThreadLocalObjects.getThreadLocal("user");

		// String.valueOf turns a null identifier into the text "null", which is then compared as a
		// domain name and not rejected.
		String authdomain = String.valueOf(restURI.getResourceIdentifer());

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		try {
			List<AccountsProto.Account.AuthDomain.Saml> samlList = Util.getAllSAMLAuth(user);

			if(samlList!=null && samlList.size()!=0)
			{
				for(AccountsProto.Account.AuthDomain.Saml samlObj : samlList)
				{
					// The first matching configuration wins, and any later entry with the same
					// domain is never considered.
					if(samlObj.getParent().getDomainName().equals(authdomain))
					{
						// login_id is cast straight to String, so a non-string value would throw
						// ClassCastException, which the IAMException handler does not catch.
						SamlAuthFactor samlCheck =  new SamlAuthFactor(resourceObject, samlObj, user, (String)resourceObject.get("login_id"),request);
						JSONObject data = samlCheck.generateForPrimaryAuthentication();
						if(data != null) {
							// The status code and message go on the URI's representation, separate
							// from the data object returned as the body.
							restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.SAML_REDIRECTION.getCode()).setMessage(IAMStatusCode.StatusCode.SAML_REDIRECTION.getMessage());
							return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
						}
						// A match that yields no data returns null at once, without trying other
						// configurations.
						return null;
					}
				}
			}
			// Reached when the list is null or empty or when no domain matched.
			return null;
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while generating SAML auth request", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
