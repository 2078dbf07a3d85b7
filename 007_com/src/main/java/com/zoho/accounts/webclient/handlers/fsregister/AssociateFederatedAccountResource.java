/*
 * Finishes or declines linking an external identity-provider login to the signed-in user through a
 * REST create call. It reads the pending federated details kept by FSConsumerUtil. If the posted
 * preference is "associate", it rejects blocked users and emails owned by another account or data
 * centre, links the provider's uid to the user, clears caches and the stored details, and returns
 * a redirect URL. Any other preference clears the stored details and redirects to the logout URL.
 * Failures end in an ICRESTException.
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
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.IAMResponse;
import com.zoho.accounts.internal.OpenIDUtil;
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

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AssociateFederatedAccountResource extends ICRESTResourceHandler
{

	private static final Logger LOGGER = Logger.getLogger(AssociateFederatedAccountResource.class.getName());

	/**
	 * The method returns only from the two branches that have federated details. When none are
	 * stored, control falls through to the general error thrown at the end.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		try
		{
			String preference = (String) resourceObject.get("preference");
			JSONObject jsonFSDetails = FSConsumerUtil.getTempAuthTokenDataFromThreadLocal();
			if (jsonFSDetails != null)
			{
				if ("associate".equals(preference))
				{
					User user = IAMUtil.getCurrentUser();
					String serviceName = jsonFSDetails.optString("servicename");
					String provider = (String) jsonFSDetails.get("provider");
					// The provider name is lowercased before the enum lookup, so "GOOGLE" becomes
					// "google". An unknown name makes valueOf throw, and a missing "provider" key
					// makes get throw. Both end in the catch block below.
					AccountsInternalConst.OAuthProvider oauthProvider = AccountsInternalConst.OAuthProvider.valueOf(provider.toLowerCase());
					AccountsConstants.IdentityProvider idpConstants = oauthProvider.getIDP();
					IAMException.IAMErrorCode errocode = null;
					// A non-null error code means this user may not federate with this provider,
					// so the association stops before any data changes.
					if ((errocode = FSConsumerUtil.isFederatedBlockedUser(user, oauthProvider.getIDP())) != null)
					{
						throw new IAMException(errocode);
					}

					String fsResponse = jsonFSDetails.optString("fsresponse");

					Map<String, String> details = FSConsumerUtil.getUserDataMap(oauthProvider, fsResponse);
					String emailId = details.get("email");
					String openID = details.get("uid");
					AgentResourceProto.ZAID.ZUID.Email emailFromIdP = OpenIDUtil.getEmail(emailId);
					// A non-null result means the IdP's email is already registered here. It may
					// be linked only when that record belongs to the current user.
					if (emailFromIdP != null)
					{
						if (!user.getZuid().equals(emailFromIdP.getZuid()))
						{
							throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS.getMessage());
						}
						OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), emailId, openID, idpConstants.dbValue(), IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
						// The email record's own account and user ids are passed. The IdP login
						// counts as proof of the address, so the existing email is confirmed.
						OpenIDUtil.checkAndConfirmEmail(emailFromIdP.getParent().getZaid(), emailFromIdP.getZuid(), emailId);
					}
					else
					{
						// An email unknown locally but found in another data centre's location
						// lookup belongs to a user elsewhere, so it cannot be attached here.
						if (DataHandler.getInstance().getGeoDCLocation(emailId) != null)
						{
							throw new ICRESTException(ICRESTErrorCode.ACCOUNT_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage());
						}
						if (emailId != null)
						{
							// The new email becomes primary only when the user has no verified
							// primary email yet. Boolean.valueOf yields true only for "true" in
							// any case, so a missing "verified" value adds it unverified.
							boolean isPrimaryEmail = user.getVerifiedPrimaryEmail() == null;
							AccountsProto.Account.User.UserEmail obj = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsVerified(Boolean.valueOf(details.get("verified"))).setIsPrimary(isPrimaryEmail).build();
							Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailId).POST(obj);
						}
						else
						{
							// The IdP gave no email: derive a placeholder address from the open id
							emailId = IAMUtil.concatAllStrings(new String[] { openID, "@", provider, "openidsuffix.com" });
						}
						OpenIDUtil.addOpenId(user.getZaid(), user.getZuid(), emailId, openID, idpConstants.dbValue(), IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()));
					}

					// The user cache is cleared so later reads see the new email and open id. The
					// stored federated details are cleared so the same sign-in data cannot be
					// associated twice.
					Util.clearCurrentUserCache(user);
					FSConsumerUtil.clearDataFromRedis(IAMUtil.getCurrentRequest(), new IAMResponse(restURI));
					restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.FED_ASSOCIATE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.FED_ASSOCIATE_SUCCESS.getMessage());

					String serviceUrl = jsonFSDetails.optString("serviceurl");
					// An empty response becomes an empty object, so "tid" and "hd" fall back to
					// empty strings instead of failing to parse.
					JSONObject userFSResponse = IAMUtil.isValid(fsResponse) ? new JSONObject(fsResponse) : new JSONObject();
					serviceUrl = FSConsumerUtil.validateAndGetGadgetsURL(user.getZuid(), idpConstants, serviceUrl, serviceName, userFSResponse.optString("tid"), FederatedActions.GadgetsFSActions.ASSOCIATE, userFSResponse.optString("hd"), true);

					JSONObject json = new JSONObject();
					// The redirect URL is adjusted for the data centre this request is served
					// from.
					json.put("redirect_uri", DCLUtil.transformUrl(serviceUrl, serviceName, DCLUtil.getPresentLocation(), false));

					return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
				}
				// Any preference other than "associate", including a null one, declines the link.
				// The stored details are dropped and the user is sent to the logout URL.
				FSConsumerUtil.clearDataFromRedis(IAMUtil.getCurrentRequest(), new IAMResponse(restURI));
				String serviceName = com.zoho.accounts.internal.util.Util.getAppName(jsonFSDetails.optString("servicename"));
				String serviceUrl = com.zoho.accounts.internal.util.Util.getAppURL(serviceName, jsonFSDetails.optString("serviceurl"));
				String logoutUrl = Util.getCurrentLogoutURL(IAMUtil.getCurrentRequest(), serviceName, serviceUrl);
				JSONObject json = new JSONObject();
				json.put("redirect_uri", logoutUrl);
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(json));
			}
		}
		catch (Exception e)
		{
			// Error code Z112 is reported as the user existing in another data centre, carrying
			// the exception's localized description.
			if ((e instanceof IAMException) && (((IAMException) e).getErrorCodeObj() == IAMException.IAMErrorCode.Z112))
			{
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC.getMessage()).addCustomData("localized_message", ((IAMException) e).getErrorDescription());
			}
			LOGGER.log(Level.SEVERE, "Exception while associating idp account with zoho account.\n", e);
			com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		// Reached when no federated details were stored, or after an exception was logged above.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

}
