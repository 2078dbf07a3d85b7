/*
 * Starts a cross-DC federated sign-in from a REST create call: it reads the federated-login JSON
 * from the "fsjson" request header, turns the provider's response into user details through a
 * provider-specific consumer, and resolves the matching user. When a user is found, it stores the
 * header JSON plus that user's zuid behind a temporary Redis token and replies with a success code
 * and a redirect URL carrying the token as a digest. Any failure is logged and rethrown as a REST
 * general error.
 */
package com.zoho.accounts.internal.signin.crossdc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class CrossDCFederatedSigninResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(CrossDCFederatedSigninResource.class.getName());

	@SuppressWarnings({ "unchecked" })
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		try{
			HttpServletRequest request = IAMUtil.getCurrentRequest();

			// The header must hold JSON with at least "fsresponse" and "provider"; a missing key
			// makes getString throw, which ends in the generic Z101 error below.
			JSONObject fsDetails = new JSONObject(request.getHeader("fsjson"));
			// Copies the forwarded client IP into a request attribute so later federated-user
			// handling in this request can read it.
			request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP")); //No I18N
			String fsResponse = fsDetails.getString("fsresponse");
			// The provider name is lower-cased before enum lookup, so "GOOGLE" and "google" both
			// map to the same constant; a name with no matching constant throws and becomes Z101.
			AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf((fsDetails.getString("provider")).toLowerCase()); //No I18N
			FSConsumerInterface impl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);

			Map<String, String> userDetails = impl.getDataMap(fsResponse);
			
			User openIdUser = FSConsumerUtil.getFederatedUserDetails(userDetails, impl);
			JSONObject response = new JSONObject();
			// With no resolved user the response stays an empty JSON object, with no code or
			// redirect URL.
			if(openIdUser != null){
				fsDetails.put("zuid", openIdUser.getZuid()); // No I18N
				// Validity is read in minutes and converted to milliseconds with a long
				// multiplier, e.g. the default 10 gives 10 * 60 * 1000 = 600000 ms.
				String tmpTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails.toString(), ((Integer)AccountsConfiguration.getConfigurationTyped("fs.token.validity", Integer.valueOf(10))).intValue() * 60 * 1000L); //No I18N
				String redirectUrl = new StringBuilder(Util.getCurrentIAMServerURL(request)).append(Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_REDIRECT.getURI()).append("?digest=").append(tmpTicket).toString();
				response.put("code", IAMStatusCode.StatusCode.SIGIN_SUCCESS.getCode()); //No I18N
				response.put("redirect_url", redirectUrl);
			}
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while doing crossdc Federated Signin initiation", e);
			// IAM errors keep their own code and description; every other exception is reported as
			// Z101.
			if(e instanceof IAMException){
				IAMException ex = (IAMException)e;
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode()).setCustomErrorMessage(ex.getErrorDescription());
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMException.IAMErrorCode.Z101.getErrorCode()).setCustomErrorMessage(IAMException.IAMErrorCode.Z101.getDescription());
		}
	}
}
