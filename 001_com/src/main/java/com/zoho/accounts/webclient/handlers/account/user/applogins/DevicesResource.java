/*
 * Revokes the current user's OAuth refresh tokens (device logins) for one OAuth client. `delete`
 * takes the client ID as its identifier and takes an encrypted refresh token, or the word "all",
 * from the parent identifier. `deleteMulti` does the reverse: the client ID comes from the parent
 * identifier and a batch of encrypted refresh tokens comes as identifiers. Both methods check that
 * the client exists first. They then load only the tokens whose USER_ZID matches the current user.
 * They pass those tokens to `OAuth2Util.checkAndDeleteSSOToken` with reason `user_revoked`, and on
 * success they write the DEVICES_LOGIN_DELETE_SUCCESS code and a localized message into the URI's
 * REST representation.
 */
package com.zoho.accounts.webclient.handlers.account.user.applogins;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.user.ConnectedAppsResource;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DevicesResource extends ICRESTResourceHandler
{

	private static final Logger LOGGER = Logger.getLogger(ConnectedAppsResource.class.getName());
	
	/**
	 * Returns true only after revocation has been called and the success properties are set; every
	 * failure path throws an ICRESTException instead.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException
	{
		
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String clientID = identifier;
		try
		{
			// The parent identifier must be a String: either "all", matched case-insensitively, or
			// an encrypted refresh token produced by CryptoUtil.
			String refreshTokenHash = (String)uri.getParentIdentifier();
			User user = IAMUtil.getCurrentUser();
			OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
			// An unknown client is rejected with INVALID_INPUT before any token lookup, so no
			// token query runs against a nonexistent client.
			if(oauthclient == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.INPUT"));
			}
			// "all" revokes every refresh token of this client for the current user
			if(!refreshTokenHash.equalsIgnoreCase("all"))
			{
				// The token is decrypted before the query, and the USER_ZID criteria limit the
				// match to tokens owned by the current user's ZUID.
				OAuthRefreshToken oAuthTOken = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, CryptoUtil.decrypt("iamsecret", refreshTokenHash)).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build().GET();
				// A missing token is reported as invalid input, the same as an unknown client.
				if(oAuthTOken == null)
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.INPUT"));
				}
				// Wrapping the single token in a list lets the same revocation helper serve both
				// the single-token branch and the "all" branch.
				OAuth2Util.checkAndDeleteSSOToken(oauthclient, Arrays.asList(oAuthTOken), user, OAuthTokenRevokeReason.user_revoked, false);
			}
			else
			{
				// GETS returns every refresh token of this client that belongs to the current
				// user.
				OAuthRefreshToken[] tokens = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, user.getZuid())).build().GETS();
				if(tokens == null)
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.INPUT"));
				}
				OAuth2Util.checkAndDeleteSSOToken(oauthclient, Arrays.asList(tokens), user, OAuthTokenRevokeReason.user_revoked, false);
			}
			
			// Both branches reach this point only if revocation returned normally.
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.DEVICELOGINS.SUCCESS.REMOVE"));
		}
		catch(ICRESTException e1)
		{
			// ICRESTExceptions are rethrown unchanged so that the INVALID_INPUT errors raised
			// above are not turned into general errors by the catch-all below.
			throw e1;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@@Exception while deleting device login", e);
			// For a ResourceException, its own error code and description are passed to the
			// client; any other exception becomes GENERAL_ERROR.
			if(e instanceof ResourceException)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode()).setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			else
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
		}
		return true;
	}


	/**
	 * Identifiers are encrypted refresh tokens. They are all decrypted and matched in a single
	 * query, so only tokens of this client that belong to the current user are revoked.
	 */
	public boolean deleteMulti(ICRESTUri uri, String[] identifiers) throws ICRESTException
	{
		try
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String clientID = (String)uri.getParentIdentifier();
			OAuthClient oauthclient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
			if(oauthclient == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.INPUT"));
			}
			// For example, three encrypted identifiers give a list of three plaintext tokens, in
			// the same order, for the IN criterion.
			ArrayList<String> list = new ArrayList<String>(identifiers.length);
			for (int i = 0; i < identifiers.length; i++) 
			{
				list.add(CryptoUtil.decrypt("iamsecret", identifiers[i]));
			}
			// The query combines the current user's ZUID AND membership in the decrypted token
			// list; identifiers that match neither condition are simply not returned.
			OAuthRefreshToken[] tokens = OAuthResource.getOAuthRefreshTokenURI(OAuth2Util.getOAuthGroupForClientID(clientID), clientID).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, IAMUtil.getCurrentUser().getZuid()).and(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.REFRESH_TOKEN,Comparator.IN,list))).build().GETS();
			if(tokens == null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.INPUT"));
			}
			// The current user is looked up again here rather than reused from the query step.
			OAuth2Util.checkAndDeleteSSOToken(oauthclient, Arrays.asList(tokens), IAMUtil.getCurrentUser(), OAuthTokenRevokeReason.user_revoked, false);
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.DEVICES_LOGIN_DELETE_SUCCESS.getMessage()).addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.DEVICELOGINS.SUCCESS.REMOVE"));
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting device session", e);
			// Every exception is logged at SEVERE and replaced by INVALID_INPUT, including the
			// ICRESTException thrown for an unknown client; unlike `delete`, a ResourceException's
			// own error code is not passed on.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.INPUT"));
		}
	}
}
