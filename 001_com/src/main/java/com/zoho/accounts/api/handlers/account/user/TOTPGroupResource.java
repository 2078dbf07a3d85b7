/*
 * Serves a user's synced TOTP groups and their third-party secrets over REST, reading and writing
 * proto resources through RestProtoUtil. Create and the deletes first require a OneAuth preference
 * with secret sync enabled. Create also rejects a request whose passphrase-time header is older
 * than the stored passphrase time. Groups, and the secrets within each group, are each kept as a
 * singly linked order through next_id, and processRequest merges the client's list into that order
 * through a TOTPOrder, groups first and then each group's secrets. Deleting groups relinks the
 * surviving groups and appends the deleted groups' secrets to the default group, while listing
 * hides trash entries older than ten minutes and queues them for purging.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.internal.oneauth.TOTPGroupOrderImpl;
import com.zoho.accounts.internal.oneauth.TOTPOrder;
import com.zoho.accounts.internal.oneauth.TOTPSecretOrderImpl;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue.UserTask;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTConfiguration;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TOTPGroupResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(TOTPGroupResource.class.getName());

	/**
	 * Groups are merged before secrets so the group ids deleted in this request are known when
	 * secrets are routed; an absent totpgroup_all still passes the checks and returns the synced
	 * status.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject requestObject) throws ICRESTException {
		//create and edit
		try {
			User user = IAMUtil.getCurrentUser();
			OneAuthPreference authPreference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
			if(authPreference == null || !authPreference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
				.setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage())
				.addCustomData("localized_message",I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.SYNC.DISABLED"));
			}
			else if(authPreference.getPassPhraseTime() > IAMUtil.getLong(IAMUtil.getCurrentRequest().getHeader("passphrase-time"))) {
				// Reached when the stored passphrase time is later than the header value, e.g.
				// stored 2000 with header 1500 fails, while a header of 2000 passes.
				throw new ICRESTException(ICRESTErrorCode.PASSWORD_REQUIREMENTS_NOT_MATCHED)
				.setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.NOT.SYNCED"));
			}
			JSONArray requestArray  = requestObject.toJSONObject().optJSONArray("totpgroup_all");
			if(requestArray != null) {
				// A null group id selects group mode, and that path never returns null, so the
				// cast result can be used directly.
				TOTPGroupOrderImpl groupOrder = (TOTPGroupOrderImpl) processRequest(null, requestArray);
				List<String> groupDeletedId = groupOrder.getDeletedGroupIds();
				JSONObject groupJSON = null;
				for(Object object : requestArray) {
					groupJSON = (JSONObject) object;
					JSONArray secretsArray = groupJSON.optJSONArray("totpsecrets");
					if(secretsArray != null) {
						String groupId = groupJSON.optString("group_id");
						// Secrets of a group deleted in this same request are redirected to the
						// default group instead of the removed id.
						groupId = groupDeletedId.contains(groupId) ? TOTPOrder.StaticGroupId.DEFAULT.getValue() : groupId;
						// Secrets are merged group by group; a group entry without a totpsecrets
						// array leaves that group's secrets untouched.
						processRequest(groupId, secretsArray);
					}
				}
			}
			restURI.getRESTRepresentation()
			.addCustomProperty("code",IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getCode())
			.setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getMessage());
			return new WriteResourceObject(restURI);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when adding user third party secrets : ", e);
			// Error code Z102 is reported as a duplicate secret key; every other failure,
			// including the ICRESTExceptions thrown above, passes through Util.getICRESTException.
			if(e instanceof IAMException && ((IAMException)e).getErrorCodeObj() == IAMErrorCode.Z102) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getMessage());
			}
			throw Util.getICRESTException(e);
		}	
	}
	
	/**
	 * Merges one level of the ordered list: groups when groupId is null, otherwise the secrets of
	 * groupId. It loads the stored elements into a TOTPOrder, creates or edits the elements named
	 * in the request, repositions entries that carry a state according to the requested next_id
	 * links, persists the elements the order marks modified, and returns the order. For secrets
	 * with no stateful entry it returns null without loading anything.
	 */
	private TOTPOrder processRequest(String groupId, JSONArray requestArray) throws IAMException {
		String identifierKey = null, detailsKey = null;
		boolean isGroup = groupId  == null;
		if(isGroup) {
			identifierKey = "group_id";
			detailsKey = "group_details";
		}
		else {
			identifierKey = "app_id";
			detailsKey = "app_details";
		}
		// Maps a next_id to the id of the request entry that points at it, so get(x) gives x's
		// requested predecessor; if two entries name the same next_id, the later one wins.
		Map<String, String> nextToVscurrent = new HashMap<>();
		Map<String, JSONObject> secretJSONs = new HashMap<>();
		for(Object object : requestArray) {
			JSONObject secretJSON = (JSONObject) object;
			// Only entries carrying a state feed these lookups, but stateless entries are still
			// visited in the second pass.
			if(secretJSON.has("state")) {
				String id = secretJSON.optString(identifierKey);
				secretJSONs.put(id, secretJSON);
				nextToVscurrent.put(secretJSON.optString("next_id"), secretJSON.optString(identifierKey));
			}
		}
		if(secretJSONs.isEmpty() && !isGroup) {
			return null;
		}
		TOTPOrder totpOrder = null;
		User user = IAMUtil.getCurrentUser();
		if(isGroup) {
			totpOrder = new TOTPGroupOrderImpl((UserTPSecretGroup[])RestProtoUtil.GETS(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid())));
		}
		else {
			totpOrder = new TOTPSecretOrderImpl((UserThirdPartySecretKeys[])RestProtoUtil.GETS(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId)));
		}
		for(Object object :  requestArray) {
			JSONObject secretJSON = (JSONObject) object;
			String op = secretJSON.optString("state");
			String id = secretJSON.optString(identifierKey);
			// A miss in the loaded order means the element is new.
			Message existMessage = totpOrder.getProtoMessage(id);
			Message secretElement = existMessage;
			
			// An unknown id is created even without a state, while a known id is rewritten only
			// for the edit state; other states keep the stored message.
			if(existMessage == null) {
				//for new secrets
				secretElement = totpOrder.handleNewElement(secretJSON);
			}
			else if("edit".equalsIgnoreCase(op)) {
				//for edited secrets which was previously synced
				secretElement = totpOrder.handleExistElement(existMessage, secretJSON);
			}
			// Reordering is done only for entries with a state whose message was resolved.
			if(IAMUtil.isValid(op) && secretElement != null) {
				//To maintain order of secrets
				Message previousSecretElement = null;
				JSONObject previousElementJSON = null;
				String previousId = null;
				
				// First case: the request has a predecessor pointing at this element, and that
				// predecessor exists in storage.
				if(nextToVscurrent.get(secretJSON.optString(identifierKey)) != null &&
						(previousSecretElement = totpOrder.getProtoMessage(nextToVscurrent.get(secretJSON.optString(identifierKey)))) != null) {
					String previousNextId = totpOrder.getElementNextId(previousSecretElement);
					// Nothing changes when the stored predecessor already points here; otherwise
					// the move happens only if the predecessor's stored details allow next_id to
					// change given its requested details, and if not, the element is marked
					// conflicted.
					if(!secretJSON.optString(identifierKey).equalsIgnoreCase(previousNextId)){
						previousElementJSON = secretJSONs.get(nextToVscurrent.get(secretJSON.optString(identifierKey)));
						String elementDetails = totpOrder.getElementDetails(previousSecretElement);
						JSONObject existingDetailsJSON = IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : new JSONObject();
						JSONObject editRequestJSON = previousElementJSON.optJSONObject(detailsKey);
						if(TOTPOrder.isAllowedToChange(existingDetailsJSON, editRequestJSON, "next_id", true)) {
							totpOrder.decouple(secretElement);
							// The predecessor is looked up again after decouple, so addNextTo
							// works on the message the order holds now.
							previousSecretElement = totpOrder.getProtoMessage(nextToVscurrent.get(secretJSON.optString(identifierKey)));
							totpOrder.addNextTo(previousSecretElement, existingDetailsJSON, secretElement);
						}
						else {
							totpOrder.conflictedElement(secretElement, op);
						}
					}
				}
				else if(secretJSON.has("next_id") && ((previousId = totpOrder.getPreviousId(id)) == null
						|| (previousElementJSON = secretJSONs.get(previousId)) != null && previousElementJSON.has("next_id"))) {
					// Second case: the entry names a next_id and has either no stored predecessor
					// or a stored predecessor that is itself requesting a next_id change. A head
					// flag or an unknown next element sends it to the front.
					Message nextElement = null;
					if(!secretJSON.optBoolean("is_head") && !((nextElement = totpOrder.getProtoMessage(secretJSON.optString("next_id"))) == null)) {
						// A target next element with no predecessor is the current head, so this
						// element is inserted directly before it.
						if((previousId = totpOrder.getPreviousId(totpOrder.getElementId(nextElement))) == null) {
							totpOrder.decouple(secretElement);
							totpOrder.addToBefore(nextElement, secretElement);
						}
						else if(!previousId.equals(secretJSON.optString(identifierKey)) && (previousSecretElement = totpOrder.getProtoMessage(previousId)) != null) {
							// Otherwise the element is placed after the next element's current
							// predecessor, gated by that predecessor's stored details and this
							// entry's requested details. Empty stored details become null here,
							// unlike the empty object used in the first case.
							String elementDetails = totpOrder.getElementDetails(previousSecretElement);
							JSONObject existingDetailsJSON = IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : null;
							JSONObject editRequestJSON = secretJSON.optJSONObject(detailsKey);
							if(TOTPOrder.isAllowedToChange(existingDetailsJSON, editRequestJSON, "next_id", true)) {
								totpOrder.decouple(secretElement);//need to del->add for proto Message
								previousSecretElement = totpOrder.getProtoMessage(previousId);
								totpOrder.addNextTo(previousSecretElement, existingDetailsJSON, secretElement);
							}
							else {
								totpOrder.conflictedElement(secretElement, op);
							}
						}
					}
					else {
						// Reached when is_head is set or when next_id names no loaded element.
						totpOrder.decouple(secretElement);
						totpOrder.addBeforeHead(secretElement);
					}
				}
			}
		}
		// Each modified element is written separately with POSTonPUT; a failed write is logged and
		// the rest are still written, so storage can end up partly updated.
		Set<String> modifiedIds = totpOrder.getModifiedIds();
		if(modifiedIds != null && modifiedIds.size() > 0) {
			for(String modifiedId : modifiedIds) {
				try {
					Message message = totpOrder.getProtoMessage(modifiedId);
					if(isGroup) {
						RestProtoUtil.POSTonPUT(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid(), totpOrder.getElementId(message)), message);
					}
					else {
						RestProtoUtil.POSTonPUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId, totpOrder.getElementId(message)), message);
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Error occured while updating secret group", e);
				}
			}
		}
		totpOrder.clear();
		if(!secretJSONs.isEmpty()) {
			secretJSONs.clear();
			nextToVscurrent.clear();
		}
		return totpOrder;
	}
	
	/**
	 * Appends orphaned secrets to the end of the default group. Only the current tail (next_id -1)
	 * is loaded and each key is added after it. The former tail is then removed from the message
	 * map and written with POSTonPUT, and the remaining messages are created in a single POST.
	 */
	private void addToDefaultGroup(List<UserThirdPartySecretKeys> secretKeys) throws IAMException {
		if(secretKeys != null && secretKeys.size() > 0) {
			User user = IAMUtil.getCurrentUser();
			String groupId = TOTPOrder.StaticGroupId.DEFAULT.getValue();
			TOTPSecretOrderImpl totpObject = new TOTPSecretOrderImpl((UserThirdPartySecretKeys[])RestProtoUtil.GETS(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId).getQueryString()
					.setCriteria(new Criteria(RESOURCE.USERTHIRDPARTYSECRETKEYS.NEXT_ID, "-1")).build()));
			// The id whose next_id is -1 is the current tail, captured before addToLast changes
			// the links.
			String lastElementId = totpObject.getPreviousId("-1");
			for(UserThirdPartySecretKeys secretKey : secretKeys) {
				totpObject.addToLast(secretKey);
			}
			Map<String,Message> allMessage = totpObject.getAllMessages();
			if(allMessage != null && !allMessage.isEmpty()) {
				UserThirdPartySecretKeys secretKey = (UserThirdPartySecretKeys) allMessage.remove(lastElementId);
				// Skipped when no message is stored under the former tail id.
				if(secretKey != null) {
					RestProtoUtil.POSTonPUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId, secretKey.getAppId()), secretKey); 
				}
				Collection<Message> Values = allMessage.values();
				RestProtoUtil.POST(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId),Values.toArray(new Message[Values.size()])); 
			}
		}
	}

	/**
	 * Lists every group with its secrets nested under totpsecrets, with parent fields stripped. In
	 * the trash group, a secret whose trashed_time is ten or more whole minutes old is left out
	 * and its app_id is queued for CLEAR_TOTP_TRASH.
	 */
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException{
		try {
			User user = IAMUtil.getCurrentUser();
			// Groups are read together with their secret-key sub-resource, so each group's JSON
			// carries a userThirdPartySecretKeys array.
			UserTPSecretGroup[] secretGroups = (UserTPSecretGroup[]) (Object[]) RestProtoUtil.getAllMessages(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()).addSubResource(RESOURCE.USERTHIRDPARTYSECRETKEYS.table()));
			if(secretGroups == null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.ERROR.NOT.EXISTS"));
			}
			JSONObject secretGroupJSON = null;
			ArrayList<ResourceObject> arrayList = new ArrayList<ResourceObject>();
			for(UserTPSecretGroup secretGroup : secretGroups) {
				secretGroupJSON = ICRESTConfiguration.getICRESTHandler().deserialize(secretGroup);
				secretGroupJSON.remove("parent");
				// The raw secret array is removed and put back as totpsecrets after filtering; a
				// group with no secrets gets no totpsecrets key.
				JSONArray secretKeysJSONArray= (JSONArray) secretGroupJSON.remove("userThirdPartySecretKeys");
				if(secretKeysJSONArray != null && secretKeysJSONArray.length() > 0) {
					String details = null;
					List<String> expiredSecret = null;
					JSONObject secretKeyJSON = null;
					JSONArray secretKeysArray = new JSONArray();
					boolean isTrash = secretGroup.getGroupId().equals(TOTPOrder.StaticGroupId.TRASH.getValue());
					for(Object object : secretKeysJSONArray) {
						secretKeyJSON = (JSONObject) object;
						if(isTrash && (details = secretKeyJSON.optString("app_details")) != null) {
							long trashedTime = new JSONObject(details).optLong("trashed_time");
							// toMinutes truncates: a secret trashed 9 min 59 s ago gives 9 and is
							// still shown, while one trashed 10 min ago gives 10 and is dropped.
							if(TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - trashedTime) >= 10) {
								if(expiredSecret == null) {
									expiredSecret = new ArrayList<String>();
								}
								expiredSecret.add(secretKeyJSON.optString("app_id"));
								continue;
							}
						}
						secretKeyJSON.remove("parent");
						secretKeysArray.put(secretKeyJSON);
					}
					if(isTrash && expiredSecret != null) {
						// The purge is handed to the user task queue, not done here; the response
						// already omits these secrets.
						UserTaskExecutionQueue.enqueue(UserTask.CLEAR_TOTP_TRASH, user.getZaid(), user.getZuid(), expiredSecret);
					}
					secretGroupJSON.put("totpsecrets", secretKeysArray);
				}
				arrayList.add(new DefaultResourceObject(secretGroupJSON));
			}
			return arrayList;
		} 
		catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while getting user tp secret keys", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage());
		} 
	}

	/**
	 * Deletes the named groups after the sync check, then repairs the group chain and moves the
	 * deleted groups' secrets into the default group. The success response is set whether or not
	 * DELETE reported a deletion.
	 */
	public boolean deleteMulti(ICRESTUri restUri, String[] identifier) throws ICRESTException{
		try {
			User user = IAMUtil.getCurrentUser();
			OneAuthPreference authPreference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
			if(authPreference == null || !authPreference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode()).setCustomErrorMessage(StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.SYNC.DISABLED"));
			}
			URI uri = Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERTPSECRETGROUP.GROUP_ID, Criteria.Comparator.IN, (Object[]) identifier)).build();
			if(RestProtoUtil.DELETE(uri)) {
				// The deleted messages hold secret keys as well as groups; any message that is not
				// a group is treated as a secret key.
				List<Message> delMessages = uri.getDeletedMessages();
				Map<String,String> groupIdVsnextId = new HashMap<String, String>();
				List<UserThirdPartySecretKeys> secretKeys= new ArrayList<UserThirdPartySecretKeys>();
				for(Message message : delMessages) {
					if(message instanceof UserTPSecretGroup) {
						UserTPSecretGroup delMessage = (UserTPSecretGroup) message;
						groupIdVsnextId.put(delMessage.getGroupId(),delMessage.getNextId());
					}
					else {
						secretKeys.add((UserThirdPartySecretKeys) message);
					}
				}
				// For each requested id, the chain is followed through other deleted groups to the
				// first id not deleted, and groups whose next_id was the deleted id are pointed
				// there. Example: A→B→C→D with identifiers B, C. B starts at C; C is also deleted,
				// so it moves on to D, and A is set to D. C then finds nothing left in the map.
				for(String id : identifier) {
					String nextId = groupIdVsnextId.remove(id);
					if(nextId != null) {
						String tempNextId = null;
						while((tempNextId = groupIdVsnextId.remove(nextId)) != null) {
							nextId = tempNextId;
						}
						// A failed relink is silently ignored.
						try {
							RestProtoUtil.PUT(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid())
									.getQueryString().setCriteria(new Criteria(RESOURCE.USERTPSECRETGROUP.NEXT_ID, id)).build(), 
									UserTPSecretGroup.newBuilder().setNextId(nextId).build());
						}
						catch(Exception e) {}
					}
				}
				// Secrets from the deleted groups go to the default group only after the remaining
				// groups have been relinked.
				addToDefaultGroup(secretKeys);
			}
			restUri.getRESTRepresentation()
			.addCustomProperty("code",IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getCode())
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
	 * A single deletion goes through deleteMulti's checks, relinking and secret moving.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException{
		return deleteMulti(uri, new String[] {identifier});
	}
	
	/**
	 * Removes all of the user's groups after the sync check and returns the DELETE result; unlike
	 * deleteMulti, it neither relinks nor moves secrets to the default group.
	 */
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException{
		try {
			User user = IAMUtil.getCurrentUser();
			OneAuthPreference authPreference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(),user.getZuid()));
			if(authPreference == null || !authPreference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode()).setCustomErrorMessage(StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.SYNC.DISABLED"));
			}
			return RestProtoUtil.DELETE(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()));
		} 
		catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Error occured while deleting user totp groups", e);
			throw Util.getICRESTException(e);
		}
	}
}
