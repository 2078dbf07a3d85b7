/*
 * Handles a request to approve, reject or review the consent for a pending device sign-in, where
 * the device code is the resource identifier in the URI. The device token is fetched only when
 * OAuthParams is present in the thread-local store. The token must exist, be at most five minutes
 * old and not yet be verified. Its stored request is then rebuilt into OAuthParams, and the client
 * must exist and not be restricted for the current user. The body's approve_type then picks one of
 * two actions: record approval or rejection, or return the scope descriptions and app name for a
 * consent screen.
 */
package com.zoho.accounts.ssokit.handlers;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthUserAction;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthDBUtil;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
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

public class SigninApproveResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(SigninApproveResource.class.getName());

	@Override	
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{	
		try 
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			
			// Only checked for presence; when it is absent no lookup happens, deviceToken stays
			// null and the request fails as invalid_code.
			OAuthParams oauthMobileParams = (OAuthParams) ThreadLocalObjects.getThreadLocal("OAuthParams");
			
			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken deviceToken = oauthMobileParams != null ? OAuthDBUtil.fetchOAuthDeviceToken((String) restURI.getResourceIdentifer(), null, OAuthDCHandling.DetailType.DEVICE) : null;
			
			// The error is chosen in order: no token gives invalid_code; a token created more than
			// 300 * 1000 = 300000 ms ago gives expired (created at t and checked at t + 300001 ms,
			// for example); any non-zero verification status gives already_verified; otherwise
			// null and processing continues.
			OAuthException.OAuthErrorCode errorCode = deviceToken == null ? OAuthException.OAuthErrorCode.invalid_code : ((deviceToken.getCreatedTime() + 300 * 1000L) < System.currentTimeMillis()) ? OAuthException.OAuthErrorCode.expired : deviceToken.getVerificationStatus() != 0 ? OAuthException.OAuthErrorCode.already_verified : null;
			
			if(errorCode != null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(errorCode.getIAMErrorCode())
							.setCustomErrorMessage(errorCode.getDescription())
							.addCustomData("localized_message", I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(errorCode)));
			}
			
			OAuthParams oauthDeviceParams = new OAuthParams(request);
			
			// Fills client, scopes and related fields from the stored device token, so the later
			// client, whitelist and scope calls all depend on this step.
			oauthDeviceParams.initForDeviceRequest(deviceToken);
			
			if(oauthDeviceParams.getOAuthClientObject() == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(OAuthException.OAuthErrorCode.invalid_client.getIAMErrorCode())
							.setCustomErrorMessage(OAuthException.OAuthErrorCode.invalid_client.getDescription())
							.addCustomData("localized_message", I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(OAuthException.OAuthErrorCode.invalid_client)));
			}
			
			User user = IAMUtil.getCurrentUser();
			
			// Restriction is looked up for the signed-in user's account, the user and the client's
			// zid; both the permanent and the temporary restricted types deny access.
			AccountsConstants.ClientWhiteListedType wlType = OAuth2Util.getClientWhiteListedType(user.getZaid(), user.getZuid(), oauthDeviceParams.getOAuthClientObject().getClientZid());
			
			if (AccountsConstants.ClientWhiteListedType.PERMANENTLY_RESTRICTED == wlType || AccountsConstants.ClientWhiteListedType.TEMPORARY_RESTRICTED == wlType)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(OAuthException.OAuthErrorCode.access_denied_admin.getIAMErrorCode())
							.setCustomErrorMessage(OAuthException.OAuthErrorCode.access_denied_admin.getDescription())
							.addCustomData("localized_message", I18NUtil.getMessage(OAuth2Util.getI18nKeyForOAuthErrorCode(OAuthException.OAuthErrorCode.access_denied_admin)));
			}
			
			// A null body gives a null type, which falls through to the invalid-input error, as
			// does any approve_type that maps to neither known type.
			AccountsInternalConst.SigninApproveType type = resourceObject != null ? AccountsInternalConst.SigninApproveType.getApproveType(resourceObject.getInt("approve_type")) : null;
			
			if(AccountsInternalConst.SigninApproveType.SSOKIT_DEVICE_APPROVE == type)
			{
				IAMStatusCode.StatusCode statusCode = null;
				String message = null;
				// Only a status equal to VERIFIED approves; any other value, not just an explicit
				// rejection code, is recorded as REJECTED.
				int status = resourceObject.getInt("status");
				
				if (AccountsInternalConst.DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus() == status)
				{
					// Scopes are granted to the user before the device token is marked VERIFIED.
					OAuthUserAction.addApprovedScopesToUser(request, oauthDeviceParams);
					
					OAuth2Util.updateApproveForDevice(oauthDeviceParams, deviceToken, AccountsInternalConst.DeviceVerificationStatus.VERIFIED.getDeviceVerificationStatus());
					
					statusCode = IAMStatusCode.StatusCode.DEVICE_SIGNIN_APPROVED;
					message = "IAM.DEVICEOAUTH.REQ.APPROVED.MESSAGE";
				}
				else 
				{
					OAuth2Util.updateApproveForDevice(oauthDeviceParams, deviceToken, AccountsInternalConst.DeviceVerificationStatus.REJECTED.getDeviceVerificationStatus());
					
					statusCode = IAMStatusCode.StatusCode.DEVICE_SIGNIN_REJECTED;
					message = "IAM.DEVICEOAUTH.REQ.REJECTED";
				}
					
				// The outcome goes back as code, message and localized_message on the REST
				// representation, and no resource body is set.
				restURI.getRESTRepresentation().addCustomProperty("code", statusCode.getCode())
								.setMessage(statusCode.getMessage())
								.addCustomProperty("localized_message", I18NUtil.getMessage(message));
				
				return new WriteResourceObject(restURI);
			}
			else if(AccountsInternalConst.SigninApproveType.SSOKIT_DEVICE_CONSENT == type)
			{
				List<OAuthScopeDetails> scopeDetails = oauthDeviceParams.getScopesDetail();
				
				// The scope details are joined into a comma-separated parameter, split back into
				// names and turned into JSON descriptions for the consent screen.
				JSONObject response = new JSONObject()
							.put("scopes_consent", OAuthScope.scopesDescriptionAsJSON(OAuthUserAction.getScopeDetailAsParamForDesc(scopeDetails).split(","),request));
				
				response.put("app_name", oauthDeviceParams.getOAuthClientObject().getClientName());
				
				return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(response));
			}
			else
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error while signin approve", e);
			throw Util.getICRESTException(e);
		}
	}
}
