/*
 * Deletes a user's synced third-party TOTP secret keys by app id and relinks the remaining keys,
 * which form a chain through each entry's next id. The whole request is refused unless the user's
 * OneAuth preference has secret sync turned on. After the bulk delete, each surviving key that
 * pointed at a deleted key is updated to point at the first key further down the chain that was
 * not deleted.
 */
package com.zoho.accounts.api.handlers.account.user.totpgroup;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.internal.oneauth.TOTPOrder;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TOTPSecretResource extends ICRESTResourceHandler {

	private final static Logger LOGGER = Logger.getLogger(TOTPSecretResource.class.getName());
	
	/**
	 * Single and multi deletes both end here, and any ResourceException is logged and mapped to an
	 * ICRESTException.
	 */
	@Override
	public boolean deleteMulti(ICRESTUri restUri, String[] appIds) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			OneAuthPreference preference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			// A missing preference record counts the same as sync being turned off.
			if(preference == null || !preference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
					.setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage());
			}
			// One query deletes every key whose app id is in the given array.
			URI uri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "__DOUBLE_SLASH_").getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.APP_ID, Criteria.Comparator.IN, (Object[])appIds))
					.build();
			// Relinking only runs when the delete reports success; the success response below is
			// set either way.
			if(RestProtoUtil.DELETE(uri)) {
				List<Message> delMessages = uri.getDeletedMessages();
				Map<String, String> appIdVSnextId = new HashMap<>();
				for(Message message : delMessages) {
					UserThirdPartySecretKeys delMessage = (UserThirdPartySecretKeys) message;
					// Keys deleted from the trash group are left out of the map, so no relinking
					// is done for them.
					if(!delMessage.getParent().getGroupId().equals(TOTPOrder.StaticGroupId.TRASH.getValue())) {
						appIdVSnextId.put(delMessage.getAppId(), delMessage.getNextId());
					}
				}
				if(appIdVSnextId.size() > 0) {
					// Example: with A→B→C→D and appIds {B, C}, the map is {B:C, C:D}; for B the
					// loop below follows C to D, so A is updated to point at D; for C the entry
					// was already removed, so nothing happens.
					for(String appId : appIds) {
						String nextId = appIdVSnextId.remove(appId);
						if(nextId != null) {
							String tempNextId = null;
							// Skip over chained entries that were deleted as well
							while( (tempNextId = appIdVSnextId.remove(nextId)) != null) {
								nextId = tempNextId;
							}
							// A failed relink is ignored, so the delete still reports success.
							try {
								RestProtoUtil.PUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "__DOUBLE_SLASH_").getQueryString()
										.setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.NEXT_ID, appId)).build(), UserThirdPartySecretKeys.newBuilder().setNextId(nextId).build());
							}
							catch (Exception e) {
							}
						}
					}
				}
			}
			restUri.getRESTRepresentation()
				.addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getCode())
				.setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.SUCCESS.DELETE"));
			
			return true;
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while deleting user tp secret keys", e);
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * Reuses the multi-delete path with a one-element array.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		return deleteMulti(uri, new String[]{ identifier });
	}
}
