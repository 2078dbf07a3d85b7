/*
 * Handles the user's choice after a federated sign-in meets an already signed-in account: link the
 * identity provider's account to the current user or drop it. The provider data saved earlier is
 * read from a thread-local; without it the method ends at the generic error at the bottom. To
 * associate, a provider-specific consumer parses the stored response into email and uid.
 * Conflicting owners are rejected, a new email is added and the open id is recorded, then caches
 * and stored data are cleared and a redirect URL is returned. Any other preference clears the
 * stored data and returns a logout URL.
 */
package com.zoho.accounts.webclient.handlers.fsregister;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.fs.FSConsumerInterface;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AssociateFederatedAccountResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(AssociateFederatedAccountResource.class.getName()); 
    
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
        try {
            String preference = (String) resourceObject.get("preference");
            JSONObject jsonFSDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
            if (jsonFSDetails != null) {
                // Any preference other than exactly "associate", including null, takes the cancel
                // path below.
                if ("associate".equals(preference)) {
                    User user = IAMUtil.getCurrentUser();
                    // Blocked users are refused with U141 before any account data is changed.
                    if(FSConsumerUtil.isFederatedBlockedUser(user))
                    {
                        throw new IAMException(IAMException.IAMErrorCode.U141);
                    }
                    String serviceName = jsonFSDetails.optString("servicename");
                    String provider = (String) jsonFSDetails.get("provider");
                    JSONObject userFSResponse = new JSONObject(jsonFSDetails.optString("fsresponse"));
                    // The provider name is lower-cased to match the enum constant; an unknown name
                    // makes valueOf throw, which lands in the catch block.
                    AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider.toLowerCase());
                    FSConsumerInterface oAuthConsumerImpl = FSConsumerUtil.getFSConsumerImpl(oauthProvider);
                    // The consumer flattens the raw provider response into a map, from which the
                    // keys "email", "uid" and "verified" are read.
                    Map<String, String> details = (HashMap<String, String>) oAuthConsumerImpl.getDataMap(userFSResponse.toString());
                    String emailId = details.get("email");
                    String openID = details.get("uid");
                    AccountsConstants.IdentityProvider idpConstants = oauthProvider.getIDP();
                    AgentResourceProto.ZAID.ZUID.Email emailFromIdP = OpenIDUtil.getEmail(emailId);
                    // An email already known here may only be linked if it belongs to the current
                    // user; otherwise the request fails with an email-exists conflict.
                    if (emailFromIdP != null) {
                        if (!user.getZuid().equals(emailFromIdP.getZuid())) {
                            throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS)
                                    .setCustomErrorCode(IAMStatusCode.StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS.getCode())
                                    .setCustomErrorMessage(IAMStatusCode.StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS.getMessage());
                        }
                        OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), emailId,
                                openID, idpConstants.dbValue(),IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
                        // After linking, the email is confirmed for the account that owns it.
                        OpenIDUtil.checkAndConfirmEmail(emailFromIdP.getParent().getZaid(),emailFromIdP.getZuid(), emailId);
                    } else {
                        // An email not known here but registered in another data center location
                        // is rejected rather than added.
                        if (DataHandler.getInstance().getGeoDCLocation(emailId) != null) {
                            throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS)
	                        .setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode())
	                        .setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage());
                        }
                        if (emailId != null) {
                            // The new email becomes primary only when the user has no verified
                            // primary email yet.
                            boolean isPrimaryEmail = user.getVerifiedPrimaryEmail() == null;
                            AccountsProto.Account.User.UserEmail obj = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId)
                                    .setIsVerified(Boolean.valueOf(details.get("verified")))
                                    .setIsPrimary(isPrimaryEmail).build();
                            Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailId).POST(obj);
                        } else {
                            emailId = openID + "@" + provider + "openidsuffix" + ".com";
                        }
                        OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), emailId,
                                openID, idpConstants.dbValue(),IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
                    }
                    // The user cache is cleared so later reads see the new email and open id, and
                    // the stored federated data is removed so it cannot be reused.
                    Util.clearCurrentUserCache(user);
                    FSConsumerUtil.clearDataFromRedis(IAMUtil.getCurrentRequest(),new IAMResponse(restURI));
                    // The success code and message are set on the REST representation in addition
                    // to the JSON body returned below.
                    restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.FED_ASSOCIATE_SUCCESS.getCode())
                            .setMessage(IAMStatusCode.StatusCode.FED_ASSOCIATE_SUCCESS.getMessage());
                    String serviceUrl = jsonFSDetails.optString("serviceurl");
                    // The stored service URL is validated together with the provider's tenant id
                    // from the "tid" field of its response.
                    serviceUrl = FSConsumerUtil.validateAndGetAzureServiceUrl(user.getZuid(), IAMUtil.getCurrentRequest(), oauthProvider.getIDP(), serviceUrl, serviceName, 
                    		userFSResponse!=null?userFSResponse.optString("tid"):"");

                    JSONObject json = new JSONObject();
                    // The redirect target is rewritten for the current data center location.
                    json.put("redirect_uri", DCLUtil.transformUrl(serviceUrl, serviceName, DCLUtil.getPresentLocation(), false));
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
                } else {
                    // On the cancel path the stored data is cleared first, then the app name and
                    // URL are resolved to build the logout URL.
                    FSConsumerUtil.clearDataFromRedis(IAMUtil.getCurrentRequest(),new IAMResponse(restURI));
                    String serviceName = com.zoho.accounts.internal.util.Util.getAppName(jsonFSDetails.optString("servicename"));
                    String serviceUrl = com.zoho.accounts.internal.util.Util.getAppURL(serviceName, jsonFSDetails.optString("serviceurl"));
                    String logoutUrl = Util.getCurrentLogoutURL(IAMUtil.getCurrentRequest(), serviceName, serviceUrl);
                    JSONObject json = new JSONObject();
                    json.put("redirect_uri", logoutUrl);
                    return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while associating idp account with zoho account.\n", e);
            com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
        
        // Reached when the current thread holds no federated sign-in data.
        throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
	        .setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
	        .setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
        	.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
    }

}
