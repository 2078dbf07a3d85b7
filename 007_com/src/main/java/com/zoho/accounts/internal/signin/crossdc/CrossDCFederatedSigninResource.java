/*
 * Starts a federated sign-in that was handed over from another data center, through a REST create
 * call. The identity provider's response, sent as JSON in the "fsjson" request header, is turned
 * into a user. That user is checked against the federated block rules. The header details, with
 * the user's zuid added, are stored as a short-lived token, and the caller gets back a redirect
 * URL carrying that token as its digest parameter. Any failure is logged and reported as a general
 * REST error.
 */
package com.zoho.accounts.internal.signin.crossdc;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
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

public class CrossDCFederatedSigninResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(CrossDCFederatedSigninResource.class.getName());
    
    @Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// The header must be present and hold valid JSON; otherwise parsing throws, and the
			// catch below reports it as Z101.
			JSONObject fsDetails = new JSONObject(request.getHeader("fsjson"));
            request.setAttribute("FEDERATED_USER_IP", request.getHeader("REMOTE_USER_IP"));
			
            String fsResponse = fsDetails.getString("fsresponse");
            
            // The provider name is lower-cased to match the enum constant; an unknown name throws
            // IllegalArgumentException, which also ends as Z101.
            AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(fsDetails.getString("provider").toLowerCase());
            Map<String, String> userDetails = FSConsumerUtil.getUserDataMap(oauthProvider, fsResponse);
            User openIdUser = FSConsumerUtil.getFederatedUserDetails(userDetails, oauthProvider);
            
            JSONObject response = new JSONObject();

            // When no user can be resolved, the response stays an empty JSON object and is
            // returned without a code or redirect_url, not as an error.
            if (openIdUser != null) {

                IAMException.IAMErrorCode errocode;
                // The block check runs before any token is issued, so a blocked user never
                // receives a redirect; the IAMException thrown here keeps its own code in the
                // catch.
                if ((errocode = FSConsumerUtil.isFederatedBlockedUser(openIdUser, oauthProvider.getIDP())) != null) {
                    throw new IAMException(errocode);
                }
                // The zuid goes into the token payload so the redirect target can identify the
                // user; with the default validity of 10 minutes the token lives 10 * 60 * 1000 =
                // 600000 ms.
                fsDetails.put("zuid", openIdUser.getZuid());

                // Validity is configured in minutes
                String tmpTicket = CSPersistenceAPIImpl.generateRedisTempToken(AccountsConstants.TokenType.fs.name(), fsDetails.toString(),
                        ((int) AccountsConfiguration.getConfigurationTyped("fs.token.validity", 10)) * 60 * 1000L);
                
                String redirectUrl = new StringBuilder(Util.getCurrentIAMServerURL(request))
						.append(Util.AccountsUIURLs.CROSSDC_FEDSIGNIN_REDIRECT.getURI()).append("?digest=")
						.append(tmpTicket).toString();
				
				response.put("code", IAMStatusCode.StatusCode.SIGIN_SUCCESS.getCode());
				response.put("redirect_url", redirectUrl);
            }

            return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while doing crossdc Federated Signin initiation", e);
            // IAMExceptions pass their own error code and description to the client; every other
            // exception is reported with the generic Z101 code.
            if (e instanceof IAMException) {
                IAMException ex = (IAMException) e;
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ex.getErrorCode())
                    .setCustomErrorMessage(ex.getErrorDescription());
            }
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMException.IAMErrorCode.Z101.getErrorCode())
                    .setCustomErrorMessage(IAMException.IAMErrorCode.Z101.getDescription());
		}
	}

}
