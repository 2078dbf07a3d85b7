/*
 * Pushes changes to OAuth client data (redirect URLs, scopes, properties, the client itself,
 * mobile app details, mobile audiences and device tokens) from this DC to the remote DCs where the
 * client is replicated. Each handler receives a HandlerInfo from the persistence layer. For create
 * and update it reads the saved Row and climbs to the parent client and app group rows through the
 * shared DataObject. For delete it reads the removed proto message and uses its getParent() for
 * the ids. Most handlers stop when the client has no DC details. All of them pass the old and new
 * values to OAuthDCHandling, which does the remote calls.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDcDetails;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAppDetails;
import com.zoho.accounts.OAuthResourceProto.OAuthMobileAudience;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling;
import com.zoho.accounts.actions.oauth2.OAuthDCHandling.DetailType;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AccountsInternalConst.DeviceVerificationStatus;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMOAuthDeviceToken;
import com.zoho.data.AccountsDataObject.IAMOAuthMobileAppDetails;
import com.zoho.data.AccountsDataObject.IAMOAuthMobileAudience;
import com.zoho.resource.Transferer.Method;
import com.zoho.resource.internal.HandlerInfo;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthSyncHandler {
	/**
	 * Log records go under OAuthHandler's logger name, so output from this class appears mixed
	 * with that handler's.
	 */
	private static final Logger LOGGER = Logger.getLogger(OAuthHandler.class.getName());

	/**
	 * Builds the old and new redirect URL for the remote DCs. Any exception is caught and logged,
	 * so the caller never sees a failure even though the method declares throws Exception.
	 */
	public static void syncOAuthRedirectURLToRemoteDC(HandlerInfo handlerInfo) throws Exception {
		try {

			if (handlerInfo.getOperationType() != Method.DELETE) {
				Row row = handlerInfo.getRow();
				AccountsDataObject.IAMOAuthClientRedirectURL oauthURL = new AccountsDataObject.IAMOAuthClientRedirectURL(row);
				DataObject dO = handlerInfo.getDataObject();
				// The client row is found by the redirect URL row's link in the same DataObject,
				// and the app group row is then found from the client row, so both parents must be
				// loaded with the change.
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
				AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
				// A null result means the client is not replicated to any other DC, and then
				// nothing is sent.
				OAuthDcDetails[] dcd = OAuthResource.getOAuthDcDetailsURI(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId()).GETS();
				if (dcd != null) {
					String redirectURL = oauthURL.getRedirectUrl();
					// A missing type is sent as -1, which is the same marker used below for "type
					// not changed". Example: stored type 2 on an update whose old type is also 2
					// gives -1, while old type 1 keeps 2.
					Integer redirectURLType = oauthURL.getRedirectUrlType() != null ? oauthURL.getRedirectUrlType().intValue() : -1;
					String oldRedirectURL = null;
					// Only an update has an old message. On create, oldRedirectURL stays null.
					if (handlerInfo.getOperationType() == Method.PUT) {
						OAuthRedirectURL oldUrl = (OAuthRedirectURL) handlerInfo.getOldMessage();
						oldRedirectURL = oldUrl.getRedirectUrl();
						// An unchanged type is not sent to the remote DC
						if(redirectURLType.intValue()==oldUrl.getRedirectUrlType()) {
							redirectURLType=-1;
						}
					}
					OAuthDCHandling.handleOAuthredirectUrl(dcd, oauthClient.getClientId(), oauthGroup.getOauthAppGroupId(), oldRedirectURL, redirectURL, handlerInfo.getOperationType(), redirectURLType);
					return;
				}
			}else {
				// On delete there is no live row, so the ids come from the removed message's
				// parent client.
				OAuthRedirectURL redirectUrl = (OAuthRedirectURL) handlerInfo.getMessage();
				OAuthDcDetails[] dcd = OAuthResource.getOAuthDcDetailsURI(redirectUrl.getParent().getOauthAppGroupId(), redirectUrl.getParent().getClientId()).GETS();
				if (dcd != null) {
					// The removed value is read through getRedirectUrlApl rather than
					// getRedirectUrl and is passed as the old URL, with a null new URL and type
					// -1.
					String removedUrl= redirectUrl.getRedirectUrlApl();
					OAuthDCHandling.handleOAuthredirectUrl(dcd,redirectUrl.getParent().getClientId(),redirectUrl.getParent().getOauthAppGroupId(), removedUrl, null, handlerInfo.getOperationType(), -1);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing client to Dc ", e);
		}
	}

	/**
	 * Sends scope grants of a client to remote DCs, with the same create, update and delete split
	 * and swallow-and-log behaviour as the redirect URL sync.
	 */
	public static void syncOAuthScopesToRemoteDC(HandlerInfo handlerInfo) throws Exception {

		try {
			if (handlerInfo.getOperationType() != Method.DELETE) {
				Row row = handlerInfo.getRow();
				AccountsDataObject.IAMOAuthClientScopes oauthscopes = new AccountsDataObject.IAMOAuthClientScopes(row);
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
				AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
				OAuthDcDetails[] dcd = OAuthResource.getOAuthDcDetailsURI(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId()).GETS();
				if (dcd != null) {
					String scopeID = oauthscopes.getScopeId();
					OAuthScope scope = OAuthScope.getOAuthScope(scopeID);
					// The allowed-operations value of the grant is forwarded as is. The delete
					// branch sends -1 in its place.
					int requestOperationType = oauthscopes.getAllowedOperations();
					// Scope type 4 marks an API key scope
					boolean isAPIKey = scope.getScopeType()==4;
					// The old scope is looked up only on update, so the remote side can replace
					// it. On create it stays null.
					OAuthScope oldScope = null; 
					if (handlerInfo.getOperationType() == Method.PUT) {
						OAuthClientScopes oldscp = (OAuthClientScopes) handlerInfo.getOldMessage();
						String oldScopeID = oldscp.getScopeId();
						oldScope =  OAuthScope.getOAuthScope(oldScopeID);
					}
					OAuthDCHandling.handleOAuthScope(dcd, oauthClient.getClientId(), oauthGroup.getOauthAppGroupId(), oldScope, scope, requestOperationType, isAPIKey, handlerInfo.getOperationType());
					return;
				}
			}else {
				OAuthClientScopes clientScopes = (OAuthClientScopes) handlerInfo.getMessage();
				OAuthDcDetails[] dcd = OAuthResource.getOAuthDcDetailsURI(clientScopes.getParent().getOauthAppGroupId(), clientScopes.getParent().getClientId()).GETS();
				if(dcd!=null) {
					String scopeID = clientScopes.getScopeId();
					// On delete the removed scope is sent as the old scope with a null new scope.
					// The API-key flag is taken from that removed scope.
					OAuthScope oldScope  = OAuthScope.getOAuthScope(scopeID);
					boolean isAPIKey = oldScope.getScopeType()==4;
					OAuthDCHandling.handleOAuthScope(dcd, clientScopes.getParent().getClientId(),clientScopes.getParent().getOauthAppGroupId(), oldScope ,null, -1, isAPIKey, handlerInfo.getOperationType());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing client to Dc ", e);
		}

	}

	/**
	 * Sends client properties to remote DCs. The unified client secret property also pushes or
	 * clears the secret itself before the property is synced.
	 */
	public static void syncOAuthPropertiesToRemoteDC(HandlerInfo handlerInfo) throws Exception {

		try {
			if (handlerInfo.getOperationType() != Method.DELETE) {
				Row row = handlerInfo.getRow();
				AccountsDataObject.IAMOAuthClientProperties prop = new AccountsDataObject.IAMOAuthClientProperties(row);
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
				AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
				OAuthDcDetails[] dcd = OAuthResource.getOAuthDcDetailsURI(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId()).GETS();
				if (dcd != null) {
					String oldPropName = null;
					String propName = prop.getPropName();
					String propValue= prop.getPropValue();
					// The property name is matched case-insensitively. The secret is sent only
					// when the value is "true" (see handelUnifiedSecret), so a value such as
					// "false" clears it remotely.
					if(propName.equalsIgnoreCase(OAuthClientPropertiesConstants.UNIFIED_CLIENT_SECRET.getOAuthClientProperty())){
						handelUnifiedSecret(dcd, oauthGroup.getOauthAppGroupId(), oauthClient.getClientId(), oauthClient.getClientSecret(),propValue);
					}
					if (handlerInfo.getOperationType() == Method.PUT) {
						OAuthClientProperties oldProp = (OAuthClientProperties) handlerInfo.getOldMessage();
						 oldPropName=oldProp.getPropName();
					}
					// The property sync runs for every property, including the unified secret one,
					// after any secret push.
					OAuthDCHandling.handleOAuthProperties(dcd, oauthClient.getClientId(), oauthGroup.getOauthAppGroupId(), oldPropName,propName,propValue,handlerInfo.getOperationType());
					return;
				}
			}else {
				OAuthClientProperties clientProperties = (OAuthClientProperties) handlerInfo.getMessage();
				OAuthDcDetails[] dcd = OAuthResource.getOAuthDcDetailsURI(clientProperties.getParent().getOauthAppGroupId(), clientProperties.getParent().getClientId()).GETS();
				if(dcd!=null) {
					String oldPropName = clientProperties.getPropName();
					if(oldPropName.equalsIgnoreCase(OAuthClientPropertiesConstants.UNIFIED_CLIENT_SECRET.getOAuthClientProperty())){
						// Deleting the unified secret property clears the remote secret. A null
						// value falls into the branch that sends an empty secret, so the passed
						// secret is not used.
						handelUnifiedSecret(dcd, clientProperties.getParent().getOauthAppGroupId(), clientProperties.getParent().getClientId(), "",null);
					}
					OAuthDCHandling.handleOAuthProperties(dcd, clientProperties.getParent().getClientId(), clientProperties.getParent().getOauthAppGroupId(), oldPropName,null,null,handlerInfo.getOperationType());
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing client to Dc ", e);
		}
	}

	/**
	 * Syncs the client record itself. Unlike the other handlers, it collects the ids and DC
	 * details in both branches and makes one shared call at the end.
	 */
	public static void syncOAuthClient(HandlerInfo handlerInfo) throws Exception {
		try {
			String clienID = null;
			OAuthDcDetails[] dcd = null;
			String cliengroupID = null;
			AccountsDataObject.IAMOAuthClient oauthClient = null;
			OAuthClient oldClient = null;
			// On create and update, oauthClient holds the new row and oldClient is set only for
			// PUT. On delete, oauthClient stays null and only oldClient is filled.
			if (handlerInfo.getOperationType() != Method.DELETE) {
				Row oauthclientRow = handlerInfo.getRow();
				oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
				DataObject dO = handlerInfo.getDataObject();
				AccountsDataObject.IAMOAuthAppGroup oauthGroup = new AccountsDataObject.IAMOAuthAppGroup(dO.getRow(OAuthResource.RESOURCE.OAUTHAPPGROUP.sqlname(), oauthclientRow));
				dcd= OAuthResource.getOAuthDcDetailsURI(oauthGroup.getOauthAppGroupId(), oauthClient.getClientId()).GETS();
				cliengroupID = oauthGroup.getOauthAppGroupId();
				clienID = oauthClient.getClientId();
				if(handlerInfo.getOperationType() == Method.PUT) {
					oldClient = (OAuthClient) handlerInfo.getOldMessage();
				}
			}else {

				oldClient = (OAuthClient) handlerInfo.getMessage();
				clienID=oldClient.getClientId();
				cliengroupID = oldClient.getParent().getOauthAppGroupId();
				// On delete the DC details are read from the removed message's own list, not
				// fetched again. An empty or missing list leaves dcd null, so no remote call is
				// made.
				List<OAuthDcDetails> dcdetList = oldClient.getOAuthDcDetailsList();
				if(dcdetList!=null && dcdetList.size()>0) {
					dcd = dcdetList.toArray(new OAuthDcDetails[dcdetList.size()]);
				}
			}
			if(dcd!=null){
				OAuthDCHandling.handleOAuthClient(dcd, clienID, cliengroupID,oauthClient,oldClient,handlerInfo.getOperationType());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing client to Dc ", e);
		}
	}

	/**
	 * Returns at once when multi-DC support is off. Otherwise it syncs mobile app details only if
	 * the client has DC details.
	 */
	public static void syncOAuthMobileAppToRemoteDC(HandlerInfo handlerInfo) throws Exception {
		if (!Util.isMultiDCSupport()) {
			return;
		}
		IAMOAuthMobileAppDetails appDetails = null;
		OAuthMobileAppDetails oldDetails = null;
		try {
			appDetails = new IAMOAuthMobileAppDetails(handlerInfo.getRow());
			// The app group is resolved from the client id through OAuth2Util, because this
			// handler does not walk the DataObject. This check uses GET, not the GETS used by the
			// other handlers.
			if(OAuthResource.getOAuthDcDetailsURI(OAuth2Util.getOAuthGroupForClientID(appDetails.getOauthClientId()), appDetails.getOauthClientId()).GET()!=null) {
				if (handlerInfo.getOperationType() == Method.PUT) {
					oldDetails = (OAuthMobileAppDetails) handlerInfo.getOldMessage();
				}
				OAuthDCHandling.handleMobileAppRemoteDC(appDetails, handlerInfo.getOperationType(),oldDetails);
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing mobile app Details to other DCs", e);
		}

	}

	/**
	 * Unlike the mobile app sync, this does not check the client's DC details before handing the
	 * audience change to OAuthDCHandling. That check, if any, happens there.
	 */
	public static void syncOAuthMobileAudienceToRemoteDC(HandlerInfo handlerInfo) throws Exception {
		if (!Util.isMultiDCSupport()) {
			return;
		}
		IAMOAuthMobileAudience audience = null;
		OAuthMobileAudience oldAudience = null;
		try {
			audience = new IAMOAuthMobileAudience(handlerInfo.getRow());
			if (handlerInfo.getOperationType() == Method.PUT) {
				oldAudience = (OAuthMobileAudience) handlerInfo.getOldMessage();
			}
			OAuthDCHandling.handleMobileAudienceRemoteDC(audience, handlerInfo.getOperationType(),oldAudience);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while syncing mobile audience to other DCs", e);
		}
	}

	/**
	 * Returns the same row it was given whether or not the sync succeeds. Failures are logged only
	 * at WARNING level.
	 */
	public static Row syncOAuthDeviceTokenChanges(HandlerInfo handlerInfo) {
		Row row = handlerInfo.getRow();
		try {
			IAMOAuthDeviceToken deviceToken  = new IAMOAuthDeviceToken(row);
			String code = deviceToken.getVerificationCode();
			// The DC that issued the verification code is derived from the code itself.
			DCLocation codeLocation =OAuth2Util.getDeviceCodeDCLocation(code);
			// Only codes issued by another DC need to be synced there
			if(codeLocation!=DCLUtil.getPresentLocation()) {
				DataObject dO = handlerInfo.getDataObject();
				Row oauthclientRow = dO.getRow(OAuthResource.RESOURCE.OAUTHCLIENT.sqlname(), row);
				AccountsDataObject.IAMOAuthClient oauthClient = new AccountsDataObject.IAMOAuthClient(oauthclientRow);
				// The token is marked with the cross-DC verification status and sent to the
				// client's primary DC, together with the user's zid.
				OAuthDCHandling.handleDeviceTokenChanges(deviceToken.getDeviceToken(),DeviceVerificationStatus.CROSSDC.getDeviceVerificationStatus(),deviceToken.getUserZid(), oauthClient.getPrimaryDc());
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,  "Exception while syncing the verification code to other dc ",e);
		}
		return row;
	}

	/**
	 * Sends the client secret to the remote DCs when the unified secret property is "true", otherwise clears it there.
	 */
	public static void handelUnifiedSecret(OAuthDcDetails[] dcDetails, String appgroup, String clientId, String clientSecret, String propValue) {
		try {
			JSONObject json = new JSONObject();
			// The comparison is case-insensitive and null-safe: "TRUE" sends the secret, and null
			// or any other value sends an empty string.
			if("true".equalsIgnoreCase(propValue)) {
				// The JSON key is the lowercased CLIENT_SECRET column name, so the remote side
				// receives it as a client field.
				json.put(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_SECRET.name().toLowerCase(), clientSecret);
			} else {
				json.put(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_SECRET.name().toLowerCase(), "");
			}
      // The update is always sent as a PUT on the client detail type, even when the property was
      // deleted. Only JSON and IO failures are caught here. Other exceptions reach the calling
      // sync method, which logs them.
      OAuthDCHandling.handleRemteDc(dcDetails, clientId, appgroup, json, Method.PUT, DetailType.CLIENT);
		}
		catch (JSONException | IOException e) {
			LOGGER.log(Level.SEVERE, "Exception while cross dc client secret sync ", e);
		}
		
	}
}
