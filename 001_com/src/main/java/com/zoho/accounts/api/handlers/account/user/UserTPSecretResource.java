/*
 * Serves a user's third-party secret keys over REST, with each method acting on the current user's
 * account. createAll checks the OneAuth preference and validates every payload entry first, so one
 * bad entry stops the call before anything is stored. It then writes the default group, deletes
 * all existing keys and posts the new list, which replaces the stored set. update switches the
 * sync flag in the same preference, fetchAll returns the stored keys, and deleteAll removes them.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.internal.oneauth.TOTPOrder.StaticGroupId;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserTPSecretResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(UserTPSecretResource.class.getName());
	
	/**
	 * Returns one WriteResourceObject per payload entry, all for the same uri. The entries are
	 * built in memory first, and the store is written only after every entry has passed
	 * validation.
	 */
	public List<WriteResourceObject> createAll(ICRESTUri uri,List<ResourceObject> payloadObjectList) throws ICRESTException {
		
		try {
			User user = IAMUtil.getCurrentUser();
			
			OneAuthPreference oAuthPrefObj = (OneAuthPreference)RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			
			// Requests are refused when a preference exists and its encryption provider equals
			// "GCM", ignoring case. A missing (null) preference lets the call continue.
			if(oAuthPrefObj != null && "GCM".equalsIgnoreCase(oAuthPrefObj.getEncProvider())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION"));
			}
			
			List<WriteResourceObject> processedResponseList = new ArrayList<WriteResourceObject>();
			
			List<UserThirdPartySecretKeys> userTpSecretKeyList = new ArrayList<>(payloadObjectList.size());
			
			// Each key points to the app id of the key added before it
			String thirdPartyAppId = "-1";
			
			// Each entry adds nextCnt to one timestamp taken before the loop. With timeStamp 1000
			// and three entries the ids are "1000", "1001" and "1002", unique within the call.
			int nextCnt = 0;
			
			long timeStamp = System.currentTimeMillis();
			
			for(ResourceObject appMeta : payloadObjectList) {
				
				String appName = (String)appMeta.get("app_name");	
				String appSecret = (String)appMeta.get("app_secret");	
				String label = (String)appMeta.get("label");
				
				// Secret and label are required, and a missing one rejects the whole request with
				// the empty-field message. The app name is optional and is length-checked only
				// when valid.
				if(IAMUtil.isValid(appSecret) && IAMUtil.isValid(label)) {
					
					// Limits are 200 characters for app name and label and 255 for the secret, and
					// going over any of them fails with the max-size message.
					if((IAMUtil.isValid(appName) && appName.length() > 200) || appSecret.length() > 255 || label.length() > 200) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.MAX.SIZE.FIELD"));
					}

					int durations = appMeta.getInt("durations");
					String appId = (timeStamp+(nextCnt++))+"";
					// For the three ids above, the next ids come out as "-1", "1000" and "1001".
					userTpSecretKeyList.add(UserThirdPartySecretKeys.newBuilder().setAppName(appName).setAppSecret(appSecret).setLabel(label).setDurations(durations).setAppId(appId).setNextId(thirdPartyAppId).build());
					
					processedResponseList.add(new WriteResourceObject(uri));
					thirdPartyAppId = appId;
					}
					else {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EMPTY.FIELD"));
				}
	
			}
			
			// The group uses the fixed name "MY ACCOUNTS" and the DEFAULT static group id, and it
			// is written ahead of the keys on every call.
			UserTPSecretGroup.Builder tpSecretGrpBuilder = UserTPSecretGroup.newBuilder().setGroupName("MY ACCOUNTS").setGroupId(StaticGroupId.DEFAULT.getValue());
			
			RestProtoUtil.POSTonPUT(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid(), StaticGroupId.DEFAULT.getValue()), tpSecretGrpBuilder.build());

			
			URI thirdPartySecretKeysUri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@");
			
			// Clearing the keys before the POST makes the call a full replacement, so an empty
			// payload leaves the user with no keys.
			RestProtoUtil.DELETE(thirdPartySecretKeysUri);
			
			RestProtoUtil.POST(thirdPartySecretKeysUri, userTpSecretKeyList.toArray(new UserThirdPartySecretKeys[userTpSecretKeyList.size()]));
			
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getCode())
										.setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getMessage());
			
			return processedResponseList;
		} 
		
		catch(ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception when adding user third party secrets : ",e);
			
			if(e instanceof IAMException) {
				IAMErrorCode errorCode = ((IAMException)e).getErrorCodeObj();
				if(errorCode == IAMErrorCode.Z102) {
					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getMessage());
				}
				
			}
			
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject payloadObject) throws ICRESTException {
		
		try {
			User user = IAMUtil.getCurrentUser();
			
			boolean isEnable = payloadObject.getBoolean("sync_tpsecret");
			
			URI OAuthPrefUri = Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid());
			
			RestProtoUtil.POSTonPUT(OAuthPrefUri, OneAuthPreference.newBuilder().setTpSecretSync(isEnable).build());
			
			IAMStatusCode.StatusCode code = IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_DISABLED;
			
			if(isEnable) {
				code = IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_ENABLED;
			}
					 
			WriteResourceObject responseObject = new WriteResourceObject(uri);
			
			uri.getRESTRepresentation().addCustomProperty("code", code.getCode()).setMessage(code.getMessage());
			
			return responseObject;
		} 
		
		catch(ResourceException e) {
			// Conversion of the failure is left to Util.getICRESTException, unlike the other
			// methods here, which map errors to a general error themselves.
			LOGGER.log(Level.WARNING, "Error occured while updating user tp secret sync",e);
			throw Util.getICRESTException(e);
		}
		
	}
	
	/**
	 * Uses the same "GCM" provider check as createAll before reading any keys.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri request) throws ICRESTException {
		
		try {
			User user = IAMUtil.getCurrentUser();
			
			OneAuthPreference oAuthPrefObj = (OneAuthPreference)RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			
			if(oAuthPrefObj != null && "GCM".equalsIgnoreCase(oAuthPrefObj.getEncProvider())) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION"));
			}
			
	    	ArrayList<ResourceObject> appsList = new ArrayList<ResourceObject>();
	    	
			URI thirdPartySecretKeysUri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@");
			
			UserThirdPartySecretKeys[] thirdPartySecretKeys = thirdPartySecretKeysUri.GETS();
			
			// A null result from GETS is reported as not found. An empty array passes and yields
			// an empty list.
			if(thirdPartySecretKeys == null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.ERROR.NOT.EXISTS"));
			}
			
			for(UserThirdPartySecretKeys appMetaDetails : thirdPartySecretKeys) {
				
				// Each stored key is turned into a resource object and trimmed to the fields,
				// includes and identifier requested by the caller.
				appsList.add(DefaultResourceObject.getInstatnceFromMessage(appMetaDetails).filterResource(request.getFields(), request.getIncludes(), request.getRMD().getIdentifier()));
			}
			
			return appsList;
		}
		
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while getting user tp secret keys", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}
	
	/**
	 * Removes every stored key of the current user, then sets the deleted status and localized
	 * message. It returns true only when no ResourceException occurs.
	 */
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		
		try {
			User user = IAMUtil.getCurrentUser();
			
			URI thirdPartySecretKeysUri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@");
			RestProtoUtil.DELETE(thirdPartySecretKeysUri);
			uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getCode())
										.setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getMessage())
										.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.SUCCESS.DELETE"));
			return true;
		} 
		
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while deleting user tp secret keys", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}
}
