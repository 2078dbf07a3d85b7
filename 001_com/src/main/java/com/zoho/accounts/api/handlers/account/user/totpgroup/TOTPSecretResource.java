package com.zoho.accounts.api.handlers.account.user.totpgroup;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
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

/**
 * Deletes the current user's third-party secret keys by app id, then repairs the next_id links of
 * the secrets that pointed at the deleted ones.
 */
public class TOTPSecretResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(TOTPSecretResource.class.getName());
	
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		// A single delete goes through deleteMulti with a one-element array, so both paths share
		// the sync check and the relinking.
		return deleteMulti(uri, new String[]{identifier});
	}
	
	public boolean deleteMulti(ICRESTUri restUri, String[] appIds) throws ICRESTException {
		
		try {
			User user = IAMUtil.getCurrentUser();
			AccountsProto.Account.User.OneAuthPreference oneAuthPref = (AccountsProto.Account.User.OneAuthPreference)RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
			// Deleting is refused unless the user has a OneAuth preference with secret sync turned
			// on.
			if(oneAuthPref == null || !oneAuthPref.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
						.setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage());
			}
			
			URI uri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(),"_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.APP_ID, Criteria.Comparator.IN, (Object[]) appIds)).build();
			
			if(RestProtoUtil.DELETE(uri)){
				List<Message> delMessages = uri.getDeletedMessages();	//get the deleted records from the uri after DELETE.
				Map<String, String> appIdVSnextId = new HashMap<>();
				for (Message message : delMessages) {
					AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys delMessage = (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys) message; //convert to UserThirdPartySecretKeys to get the details.
					// Secrets deleted from the trash group are left out of the map, so nothing is
					// relinked for them.
					if(!delMessage.getParent().getGroupId().equals(TOTPOrder.StaticGroupId.TRASH.getValue())){
						appIdVSnextId.put(delMessage.getAppId(), delMessage.getNextId());//store only appId->nextId in map for linking purpose.
					}
				}
				if(appIdVSnextId.size()>0) {	//link only when any deleted secret outside the trash group is in the map.
					for (String appId : appIds) {
						// Removing rather than reading makes each deleted entry usable only once.
						String nextId = appIdVSnextId.remove(appId);	//get the nextId via app_id
						if(nextId!=null) {
							//search for nextsecret based on nextId.
							//if any record exist, remove from map and again continue get the nextsecret until no nextsecret record.
							String tempNextId = null;
							// Skip over runs of deleted secrets. Example: deleting A and B where
							// A.next_id=B and B.next_id=C resolves A to C. The loop ends because
							// every step shrinks the map.
							while((tempNextId = appIdVSnextId.remove(nextId)) != null){
								nextId = tempNextId;
							}
							//at this point, we have the appId which was deleted and has next_id [nextId].
							//relink secrets pointing to the deleted appId to the resolved nextId.
							try {
								// A failed relink does not fail the request, because the records
								// are already deleted.
								RestProtoUtil.PUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(),user.getZuid(),"_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.NEXT_ID, appId)).build(), AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys.newBuilder().setNextId(nextId).build());
							}catch (Exception e)
							{
								//do nothing
							}
						}
					}
				}
			}
			
			
			restUri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getCode()).setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.SUCCESS.DELETE"));
			return true;
		}
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while deleting user tp secret keys", e);
			throw Util.getICRESTException(e);
		}
	}
	

}
