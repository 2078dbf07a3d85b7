/*
 * Serves a user's synced TOTP groups and the third-party secrets inside each group over REST. Each
 * group and each secret is a node in a singly linked order chained by next_id. create checks that
 * sync is enabled and that the client's key or passphrase timestamp is current. It then runs
 * processRequest over the groups and then over each group's secrets; processRequest loads the
 * stored records into a TOTPOrder, relinks the entries the input asks for, and saves only the ids
 * that changed. fetchAll answers conditional reads and queues expired trash entries, while
 * deleteMulti repairs next_id links around removed groups and moves their secrets into the default
 * group.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.User.OneAuthPreference;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.cache.MemCacheConstants;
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
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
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

import org.apache.tomcat.util.http.FastHttpDateFormat;
import org.json.JSONArray;
import org.json.JSONObject;

public class TOTPGroupResource extends ICRESTResourceHandler{
	private static final Logger LOGGER = Logger.getLogger(TOTPGroupResource.class.getName());

	/**
	 * Works in two passes: groups first, so that the ids of groups deleted in this request are
	 * known, then the secrets of each group. Any failure is logged. The IAMException Z102 that
	 * processRequest throws for an already existing secret id becomes RESOURCE_ALREADY_EXISTS;
	 * every other exception goes through Util.getICRESTException.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI,	ResourceObject resourceObject) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			
			OneAuthPreference preference = (OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			
			// A missing preference record is handled the same way as sync being switched off.
			if(preference == null || !preference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.SYNC.DISABLED"));
			}
			
			// When the preference holds a key JSON, the client's primary-enc header must match its
			// primary_enc case-insensitively. The enckey-time header must also be no earlier than
			// the stored encryption_time; for example, stored 5000 and header 4000 is rejected as
			// not synced.
			if(IAMUtil.isValid(preference.getSecretKey())) {
				JSONObject encryptionJSON = new JSONObject(preference.getSecretKey());
				
				if(!encryptionJSON.optString("primary_enc").equalsIgnoreCase(IAMUtil.getCurrentRequest().getHeader("primary-enc"))) {
					throw new ICRESTException(ICRESTErrorCode.PASSWORD_REQUIREMENTS_NOT_MATCHED).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.NOT.SYNCED"));
				}
				
				if(encryptionJSON.optLong("encryption_time") > IAMUtil.getLong(IAMUtil.getCurrentRequest().getHeader("enckey-time"))) {
					throw new ICRESTException(ICRESTErrorCode.PASSWORD_REQUIREMENTS_NOT_MATCHED).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.NOT.SYNCED"));
				}
			}
			else {
				// Without a stored key, freshness is judged by the passphrase time instead, with
				// the same rejection when the client's value is older.
				if(preference.getPassPhraseTime() > IAMUtil.getLong(IAMUtil.getCurrentRequest().getHeader("passphrase-time"))) {
					throw new ICRESTException(ICRESTErrorCode.PASSWORD_REQUIREMENTS_NOT_MATCHED).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_SYNCED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.NOT.SYNCED"));
				}
			}
			// If totpgroup_all is absent, nothing is written, yet the success code below is still
			// returned.
			JSONArray totpGroups = resourceObject.toJSONObject().optJSONArray("totpgroup_all");
			
			
			if(totpGroups != null) {
				// A null groupId puts processRequest in group mode, which never takes the early
				// null return, so the cast receives the loaded order.
				TOTPGroupOrderImpl totpOrder = (TOTPGroupOrderImpl) processRequest(null, totpGroups);
				List<String> deletedGroupIds = totpOrder.getDeletedGroupIds();
				
				
				// Group entries without a totpsecrets array are skipped here; their ordering was
				// already handled in the group pass.
				for(Object totpGroup : totpGroups) {
					JSONObject totpGroupJSON = (JSONObject) totpGroup;	
					JSONArray totpSecrets = totpGroupJSON.optJSONArray("totpsecrets");
					if(totpSecrets != null) {
						// secrets of a group deleted in this request move to the default group
						String groupId = totpGroupJSON.optString("group_id");	
						groupId = deletedGroupIds.contains(groupId) ? TOTPOrder.StaticGroupId.DEFAULT.getValue() : groupId;
						processRequest(groupId, totpSecrets);
					}
				}			
			}
			
			restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getCode()).setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getMessage());
			return new WriteResourceObject(restURI);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when adding user third party secrets : ", e);
			if(e instanceof IAMException && ((IAMException) e).getErrorCodeObj() == IAMErrorCode.Z102) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getMessage());
			}
			throw Util.getICRESTException(e);
		}
	}
	
	/**
	 * Shared ordering routine: a null groupId means the entries are groups, otherwise they are the
	 * secrets of that group. Entries carrying state are indexed twice: inputMap maps id to input,
	 * and previousIds maps next_id to the id that names it. For example, inputs A{next_id:B} and
	 * B{next_id:C} give previousIds {B:A, C:B}, so the in-request predecessor of any id can be
	 * found. The records are then relinked in input order, duplicate new secret ids are rejected,
	 * modified records are saved, and the order is cleared and returned.
	 */
	private TOTPOrder processRequest(String groupId, JSONArray totpInputs) throws IAMException {
			
			String identifierKey = null;
			String detailsKey = null;
			boolean isGroup = groupId == null;
			
			if(isGroup) {
				identifierKey = "group_id";
				detailsKey = "group_details";
			}
			else {
				identifierKey = "app_id";
				detailsKey = "app_details";
			}
			
			Map<String,String> previousIds = new HashMap<>();
			
			Map<String, JSONObject> inputMap = new HashMap<>();
			
			for(Object totpInput : totpInputs) {
				
				JSONObject totpsecretJSON = (JSONObject) totpInput;
				// Only entries with a state key enter the two maps, but the second loop below
				// still visits every entry, so a stateless unknown id is still passed to
				// handleNewElement.
				if(totpsecretJSON.has("state")) {
					inputMap.put(totpsecretJSON.optString(identifierKey), totpsecretJSON);	
					previousIds.put(totpsecretJSON.optString("next_id"), totpsecretJSON.optString(identifierKey));
				}
			}
			
			// In secrets mode, an input with no stateful entries returns before anything is
			// loaded; create ignores the return value in that mode.
			if(inputMap.isEmpty() && !isGroup) {
				return null;
			}
			
			TOTPOrder totpOrder = null;
			JSONObject previousInp = null;
			
			User user = IAMUtil.getCurrentUser();
			
			if(isGroup) {
				// Group mode loads all of the user's groups; secrets mode loads only the secrets
				// of the given group.
				totpOrder = new TOTPGroupOrderImpl( (UserTPSecretGroup[]) RestProtoUtil.GETS(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid())));
			}
			else {
				totpOrder = new TOTPSecretOrderImpl( (UserThirdPartySecretKeys[]) RestProtoUtil.GETS(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId)));
			}
			
			
			for(Object totpInputObject : totpInputs) {
				
				JSONObject totpInput = (JSONObject) totpInputObject;
				
				String state = totpInput.optString("state");
				
				Message processElement = totpOrder.getProtoMessage(totpInput.optString(identifierKey));					
				

				// An id not found in the loaded order is created from the input. An existing
				// element's content changes only when state is edit, but any non-empty state may
				// still move it below.
				if(processElement == null) {	
					processElement = totpOrder.handleNewElement(totpInput);
				}
				else if("edit".equalsIgnoreCase(state)){
					processElement = totpOrder.handleExistElement(processElement, totpInput);
				}
				
				// Repositioning happens only for entries with a non-empty state whose element was
				// resolved.
				if(IAMUtil.isValid(state) && processElement != null) {		
					Message previousElement = null;
					String previousId = previousIds.get(totpInput.optString(identifierKey));
					
					// First case: another input in this request names this element as its next_id,
					// and that predecessor exists in the order. If the stored predecessor already
					// points here, nothing moves; otherwise the element is detached and placed
					// after the predecessor, provided the predecessor's stored details permit a
					// next_id change against its new details.
					if(previousId != null && ( previousElement = totpOrder.getProtoMessage(previousId)) != null) {
						if(!totpInput.optString(identifierKey).equalsIgnoreCase(totpOrder.getElementNextId(previousElement))) {
							
							// This lookup finds an entry because previousIds and inputMap are
							// filled in the same loop from the same stateful entries.
							previousInp = inputMap.get(previousId);
							
							String elementDetails = totpOrder.getElementDetails(previousElement);
							JSONObject prevExistJSON = IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : new JSONObject() ;
							
							JSONObject newJSON = previousInp.optJSONObject(detailsKey);
							if(TOTPOrder.isAllowedToChange(prevExistJSON, newJSON, "next_id", true)) {
								
								totpOrder.decouple(processElement);
								
								// The predecessor is read again so that addNextTo works on the
								// order's state after decouple, not on the copy read before it.
								previousElement = totpOrder.getProtoMessage(previousId);								
								totpOrder.addNextTo(previousElement, prevExistJSON, processElement);
								
							}
							else {							
								// When the change is not allowed, the element is handed to
								// conflictedElement with its state instead of being moved.
								totpOrder.conflictedElement(processElement, state);
							}							
						}
					}
					else if(totpInput.has("next_id") && ((previousId = totpOrder.getPreviousId(totpInput.optString(identifierKey))) == null || (previousInp = inputMap.get(previousId)) != null && previousInp.has("next_id"))) {	
						
						Message nextElement = null;
						
						// An entry marked is_head, or one whose next_id is not in the order, is
						// moved to the front.
						if(totpInput.optBoolean("is_head") || (nextElement = totpOrder.getProtoMessage(totpInput.optString("next_id"))) == null) {
														
							totpOrder.decouple(processElement);
							totpOrder.addBeforeHead(processElement);
						}
						else {
							// If the target next element already has a stored predecessor, the
							// element is inserted after that predecessor. Here the check uses this
							// input's details against the predecessor's stored details, which
							// become null rather than an empty object when they are empty.
							if((previousId = totpOrder.getPreviousId(totpOrder.getElementId(nextElement))) != null) {
								// When the stored predecessor is already this element, the order
								// is already correct and nothing is done.
								if(!previousId.equals(totpInput.optString(identifierKey))) {
									if((previousElement = totpOrder.getProtoMessage(previousId)) != null) {
										
										String elementDetails =totpOrder.getElementDetails(previousElement);
										
										JSONObject existJSON =  IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : null;
										JSONObject newJSON = totpInput.optJSONObject(detailsKey);
										
										if(TOTPOrder.isAllowedToChange(existJSON, newJSON, "next_id", true)) {
																						
											totpOrder.decouple(processElement);
											previousElement = totpOrder.getProtoMessage(previousId);
											totpOrder.addNextTo(previousElement, existJSON, processElement);	
											
										}
										else {									
											totpOrder.conflictedElement(processElement, state);
										}
									}
								}
							}
							else {

								// A next element with no predecessor is the current head, so the
								// element is placed directly before it.
								totpOrder.decouple(processElement);
								totpOrder.addToBefore(nextElement, processElement);
							}
						}
					}
				}
			}
			
			// Before anything is saved, the ids of secrets created in this run are queried with an
			// APP_ID IN criteria. A non-null result means one already exists, and the resulting
			// Z102 aborts the request.
			if(!isGroup) {
				List<String> newSecretIds = ((TOTPSecretOrderImpl) totpOrder).getNewSecretIds();
				if(newSecretIds != null && newSecretIds.size() > 0) {
					if( RestProtoUtil.GET(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(RESOURCE.USERTHIRDPARTYSECRETKEYS.APP_ID, Comparator.IN, newSecretIds)).build()) != null) {
						throw new  IAMException(IAMErrorCode.Z102);		
					}
				}
			}
					
			// Only ids the order marked as modified are written, one POSTonPUT each. A failure on
			// one record is logged and the loop goes on, so the other records are still saved.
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
					}
					catch(Exception e) {
						LOGGER.log(Level.SEVERE, "Error occured while updating secret group", e);
					}
				}
			}
			// create reads getDeletedGroupIds from the returned order after this clear.
			totpOrder.clear();
			
			if(!inputMap.isEmpty()) {
				inputMap.clear();
				previousIds.clear();
			}	
			
			return totpOrder;
	}
	
	/**
	 * Appends secrets taken from deleted groups to the tail of the default group. Only
	 * default-group records whose NEXT_ID is "-1" are loaded, and the current tail id is read
	 * through getPreviousId("-1") before addToLast changes the chain. The old tail is then updated
	 * with its new next_id by POSTonPUT, and every remaining message (the appended secrets) is
	 * created in one batch POST. A null or empty list does nothing.
	 */
	private void addToDefaultGroup(List<UserThirdPartySecretKeys> secretKeys) throws IAMException {
		
		if(secretKeys != null && secretKeys.size() > 0) {
			User user = IAMUtil.getCurrentUser();
			String groupId = TOTPOrder.StaticGroupId.DEFAULT.getValue();
			TOTPSecretOrderImpl totpObject = new TOTPSecretOrderImpl((UserThirdPartySecretKeys[]) RestProtoUtil.GETS(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId).getQueryString().setCriteria(new Criteria(RESOURCE.USERTHIRDPARTYSECRETKEYS.NEXT_ID, "-1")).build()));
			
			String lastElementId = totpObject.getPreviousId("-1");			
			for(UserThirdPartySecretKeys secretKey : secretKeys) {							
				totpObject.addToLast(secretKey);
			}
			
			
			Map<String, Message> messages = totpObject.getAllMessages();

			if(messages != null && !messages.isEmpty()) {
				
				// Removing the old tail leaves only the appended secrets in the map for the batch
				// POST.
				UserThirdPartySecretKeys secretKey = (UserThirdPartySecretKeys) messages.remove(lastElementId);
				
				if(secretKey != null) {
					RestProtoUtil.POSTonPUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId, secretKey.getAppId()), secretKey);
				}
								
				Collection<Message> deletedSecretKeys = messages.values();
				
				RestProtoUtil.POST(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), groupId), deletedSecretKeys.toArray(new Message[deletedSecretKeys.size()]));
			}
		}
		
		
	}
	/**
	 * Handles conditional reads: getDateHeader returns -1 when If-Modified-Since is absent. If the
	 * header equals the cached last-modified time for this user, the method answers not modified
	 * before loading anything. Otherwise it builds one object per group, with its secrets under
	 * totpsecrets, and folds every group and secret time into the Last-Modified header.
	 */
	@Override	
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();

			long lastModified = -1;
			long msince=IAMUtil.getCurrentRequest().getDateHeader("If-Modified-Since");
			if(msince!=-1) {			    
				lastModified=IAMUtil.getLong(com.adventnet.iam.internal.Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, MemCacheConstants.getTOTPLastModifiedTimeKey(user.getZuid())));
				if(lastModified!=-1 && msince == lastModified) {
					uri.getRESTRepresentation().setHeader("Last-Modified", ""+lastModified);
					throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_MODIFIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_MODIFIED.getMessage());
				}				
			}
			
			long modifiedTime = -1;
			UserTPSecretGroup[] secretGroups = (UserTPSecretGroup[]) RestProtoUtil.getAllMessages( Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()).addSubResource(RESOURCE.USERTHIRDPARTYSECRETKEYS.table()));
						
			if(secretGroups == null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.ERROR.NOT.EXISTS"));				
			}
			
			ArrayList<ResourceObject> arrayList = new ArrayList<>();
			
			for(UserTPSecretGroup secretGroup : secretGroups) {
				// A group's time is its modified_time when set, and its created_time otherwise.
				long groupModifiedTime =secretGroup.hasModifiedTime() ? secretGroup.getModifiedTime() : secretGroup.getCreatedTime();
				modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, groupModifiedTime);
				JSONObject secretGroupJSON = ICRESTConfiguration.getICRESTHandler().deserialize(secretGroup);
				
				// parent is dropped from each group, and from each secret below, before the JSON
				// is returned.
				secretGroupJSON.remove("parent");
				
				
				JSONArray secretKeysJSONArray = (JSONArray)secretGroupJSON.remove("userThirdPartySecretKeys");
				
				if(secretKeysJSONArray != null && secretKeysJSONArray.length() > 0) {
					List<String> expiredSecret = null;
					JSONArray secretKeysArray = new JSONArray();
					
					boolean isTrash = secretGroup.getGroupId().equals(TOTPOrder.StaticGroupId.TRASH.getValue());
					
					for(Object secretKey : secretKeysJSONArray) {
						
						JSONObject secretKeyJSON = (JSONObject) secretKey;
						
						String details = null;
						
						if(isTrash && (details =  secretKeyJSON.optString("app_details")) != null) {
											
							
							// Only secrets in the trash group are checked for expiry. For example,
							// trashed_time 1,000,000 with a current time of 1,600,000 gives
							// 600,000 ms, which is 10 minutes, so that secret is dropped.
							long trashedTime = (new JSONObject(details).optLong("trashed_time"));
							
							// secrets kept in trash for 10 minutes or more are cleared
							if(TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()-trashedTime) >= 10) {
								if(expiredSecret == null) {
									expiredSecret = new ArrayList<>();
								}
								expiredSecret.add(secretKeyJSON.optString("app_id"));
								
								// Expired trash secrets are left out of both the response and the
								// modified-time calculation.
								continue;
							}
												
						}
						
						long secretModifiedTime = secretKeyJSON.has("modified_time") ? secretKeyJSON.optLong("modified_time", -1) : secretKeyJSON.optLong("created_time", -1);
						
						modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime, secretModifiedTime);
						
						secretKeyJSON.remove("parent");
						
						secretKeysArray.put(secretKeyJSON);
					}
					// All expired ids of the trash group are queued in one CLEAR_TOTP_TRASH task
					// rather than deleted inline.
					if(isTrash && expiredSecret != null){
						UserTaskExecutionQueue.enqueue(UserTask.CLEAR_TOTP_TRASH, user.getZaid(), user.getZuid(), expiredSecret);
					}
					// A group with no secrets gets no totpsecrets key at all.
					secretGroupJSON.put("totpsecrets", secretKeysArray);
				}
				arrayList.add(new DefaultResourceObject(secretGroupJSON));
			}
			
			// Truncated to whole seconds because HTTP dates carry no milliseconds; for example,
			// 12345678 becomes 12345000, so it can equal a parsed If-Modified-Since value.
			modifiedTime = (modifiedTime/1000) * 1000;
			uri.getRESTRepresentation().setHeader("Last-Modified", FastHttpDateFormat.formatDate(modifiedTime));

			// When the client sent the header, the cache is refreshed if the computed time
			// differs. The comparison is then repeated, so a stale or missing cache entry still
			// yields not modified after the full load.
			if(msince!=-1) {
				if(modifiedTime !=lastModified) {
					lastModified = modifiedTime;
					com.adventnet.iam.internal.Util.cacheInternalAPI.upsert(MemCacheConstants.USER_AUX, MemCacheConstants.getTOTPLastModifiedTimeKey(user.getZuid()),""+lastModified);
				}
				if(lastModified!=-1 && msince == lastModified) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_REPRESENTATION).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_MODIFIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_NOT_MODIFIED.getMessage());
				}
			}
			
			return arrayList;
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while getting user tp secret keys", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
		}
	}
	
	/**
	 * Deletes the requested groups with one GROUP_ID IN criteria, then sorts the deleted messages
	 * into groups and secrets. For each deleted group it follows next_id through the other deleted
	 * groups to the first surviving one and points the group that referenced the deleted id at it.
	 * For example, chain X→A→B→C with A and B deleted gives map {A:B, B:C}; for A, B is removed
	 * and C is found, so X now points to C, and B is then skipped. Finally, the orphaned secrets
	 * move to the default group.
	 */
	@Override
	public boolean deleteMulti(ICRESTUri restUri, String[] groupIds)throws ICRESTException {
		try {
			User user = IAMUtil.getCurrentUser();
			
			OneAuthPreference preference=(OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			
			if(preference == null || !preference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.SYNC.DISABLED"));
			}

			URI uri = Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERTPSECRETGROUP.GROUP_ID, Comparator.IN, (Object[]) groupIds)).build();
			
			if(RestProtoUtil.DELETE(uri)) {
				
				List<Message> delMessages = uri.getDeletedMessages();
				
				Map<String,String> groupIdVsnextId = new HashMap<>();
				
				List<UserThirdPartySecretKeys> secretKeys = new ArrayList<>();
				
				for(Message message : delMessages) {
					if(message instanceof UserTPSecretGroup) {
						UserTPSecretGroup delMessage = (UserTPSecretGroup) message; 
						
						groupIdVsnextId .put(delMessage.getGroupId(), delMessage.getNextId());
						
					}
					else {
						secretKeys.add((UserThirdPartySecretKeys) message);
					}
					
				}
						
				for(String groupId : groupIds) {
					// remove, rather than get, ensures each run of consecutive deleted groups is
					// relinked only once.
					String nextId = groupIdVsnextId.remove(groupId);
					
					if(nextId != null) {
						// skip over consecutive deleted groups to find the next remaining one
						String tempNextId = null;
						while((tempNextId = groupIdVsnextId.remove(nextId)) != null) {
							nextId = tempNextId;
						}
						try {
							// The update targets whichever group has NEXT_ID equal to the deleted
							// id; a failure here does not stop the remaining updates.
							RestProtoUtil.PUT(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(RESOURCE.USERTPSECRETGROUP.NEXT_ID, groupId)).build(), UserTPSecretGroup.newBuilder().setNextId(nextId).build());
						}
						catch(Exception e) {
							
						}
					}
				}	
				
				addToDefaultGroup(secretKeys);
			}
			
			// The success code is set whether or not DELETE reported a deletion.
			restUri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getCode()).setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.SUCCESS.DELETE"));
			return true; 
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Error occured while deleting user tp secret keys", e);
			throw Util.getICRESTException(e);
		}
	}
	
	/**
	 * A single deletion takes the same path as a batch of one, including relinking and moving
	 * secrets to the default group.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		return deleteMulti(uri, new String[] {identifier});
	}
	/**
	 * Removes every group of the user after the same sync check, without relinking or moving
	 * secrets to the default group, and returns whatever DELETE reports.
	 */
	@Override
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		try {
			User user	= IAMUtil.getCurrentUser();

			OneAuthPreference preference=(OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(user.getZaid(), user.getZuid()));
			
			if(preference == null || !preference.getTpSecretSync()) {
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_NOT_ENABLED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.TPSECRET.SYNC.DISABLED"));
			}
			
			return RestProtoUtil.DELETE(Accounts.getUserTPSecretGroupURI(user.getZaid(), user.getZuid()));
		}
		catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Error occured while deleting user totp groups", e);
			throw Util.getICRESTException(e);			
		}
		
	}
}
