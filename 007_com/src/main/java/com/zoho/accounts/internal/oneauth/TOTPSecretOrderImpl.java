/*
 * Keeps third-party TOTP secret records as a singly linked list, where each record names the
 * following record's app id in its next id. The constructor loads stored records into the
 * inherited messages map (app id to record) and previousIds map (next id to the app id pointing at
 * it). Each insert, unlink or merge rewrites the affected records' next ids and adds them to
 * modifiedIds. handleNewElement takes client input: added records are converted and their ids
 * collected, while moved and edited records are read and written through the REST store.
 */
package com.zoho.accounts.internal.oneauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TOTPSecretOrderImpl extends TOTPOrder {

	private static final Logger LOGGER = Logger.getLogger(TOTPSecretOrderImpl.class.getName());
	
	/**
	 * Resolved once per class load: INFO when the "debug.oneauth" setting is true, otherwise FINE,
	 * so the list-trace logs below appear only when that setting is enabled.
	 */
	private static Level debugLevel = (boolean) AccountsConfiguration.getConfigurationTyped("debug.oneauth", false) ? Level.INFO : Level.FINE;
	/**
	 * App ids of records that handleNewElement received with state "add", in arrival order.
	 */
	private List<String> newSecretIds = null;
	/**
	 * Per-instance counter bumped by every trace log so that log lines from one ordering run can
	 * be put in sequence.
	 */
	private int logIndex=0;

	public TOTPSecretOrderImpl(UserThirdPartySecretKeys[] totpSecrets) {
		newSecretIds = new ArrayList<>();
		if(totpSecrets != null) {
			for(UserThirdPartySecretKeys totpSecret : totpSecrets) {
				messages.put(totpSecret.getAppId(), totpSecret);
				previousIds.put(totpSecret.getNextId(), totpSecret.getAppId());
			}
		}
		LOGGER.log(debugLevel,"Log Index {0} App prev Id vs App Id {1}",new Object[] {++logIndex,previousIds.toString()});//No I18N
	}
	
	/**
	 * Stores the record, re-points previousIds so its next id resolves back to it (overwriting any
	 * older predecessor for that id), and marks it modified.
	 */
	private void updateModification(UserThirdPartySecretKeys serect) {
		messages.put(serect.getAppId(), serect);
		previousIds.put(serect.getNextId(), serect.getAppId());
		modifiedIds.add(serect.getAppId());
		LOGGER.log(debugLevel,"Log Index {0} App prev Id vs App Id {1}",new Object[] {++logIndex,previousIds.toString()});//No I18N
	}
	
	
	/**
	 * Unlinks a record. With A->B->C, removing B finds A through previousIds under B, sets A.next
	 * to C, and updateModification maps C back to A. If B has no predecessor (it is the head), the
	 * entry under C is dropped, so C has no predecessor. Nothing happens when the app id is not in
	 * messages.
	 */
	@Override
	public void decouple(Message decupleMessage) {
		UserThirdPartySecretKeys decupleSecret = (UserThirdPartySecretKeys) decupleMessage;
		if(messages.remove(decupleSecret.getAppId()) != null) {
			String previousId = previousIds.remove(decupleSecret.getAppId());
			if(previousId != null) {
				String nextId = decupleSecret.getNextId();
				UserThirdPartySecretKeys previousSecret = (UserThirdPartySecretKeys) messages.get(previousId);
				previousSecret = previousSecret.toBuilder().setNextId(nextId).build();
				LOGGER.log(debugLevel,"Log Index {0} Updated message {1}",new Object[] {++logIndex,previousSecret.getAppId()});//No I18N
				updateModification(previousSecret);
			}
			else {
				previousIds.remove(decupleSecret.getNextId());
				LOGGER.log(debugLevel,"Log Index {0} App prev Id vs App Id {1}",new Object[] {++logIndex,previousIds.toString()});//No I18N
			}
		}
	}

	@Override
	public Message handleExistElement(Message existMessage, JSONObject jsonObject) {
		return handleExistElement(existMessage,jsonObject,false);
	}
	
	/**
	 * When updateNextId is true the input's next_id is copied onto the record; the one-argument
	 * overload passes false and keeps the stored link.
	 */
	public Message handleExistElement(Message existMessage, JSONObject jsonObject,boolean updateNextId) {
		UserThirdPartySecretKeys existSecret = updateExistElement(existMessage,jsonObject,updateNextId);
		messages.put(existSecret.getAppId(),existSecret);
		modifiedIds.add(existSecret.getAppId());
		LOGGER.log(debugLevel,"Log Index {0} Updated message {1}",new Object[] {++logIndex,existSecret.getAppId()});//No I18N
		return existSecret;
	}

	/**
	 * Merges client JSON into a copy of the stored record. Top-level fields are set only when
	 * present in the input and accepted by isAllowedToChange; app_details keys are merged
	 * separately into the stored details JSON.
	 */
	private UserThirdPartySecretKeys updateExistElement(Message existMessage, JSONObject jsonObject,boolean updateNextId) {
		UserThirdPartySecretKeys existSecret = (UserThirdPartySecretKeys) existMessage;
		try {
			UserThirdPartySecretKeys.Builder secretBuilder = existSecret.toBuilder();
			String elementDetails = existSecret.getAppDetails();
			JSONObject existJSON = IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : new JSONObject();
			JSONObject newJSON = jsonObject.optJSONObject("app_details");
			List<FieldDescriptor> fieldList = UserThirdPartySecretKeys.getDescriptor().getFields();

			for (FieldDescriptor field : fieldList) {
				// next_id is copied only when updateNextId is set, and app_details is never copied
				// as a field because it is merged key by key below.
				if((updateNextId && "next_id".equals(field.getName()))  || (!("next_id".equals(field.getName()) || "app_details".equals(field.getName())) && jsonObject.has(field.getName()) && isAllowedToChange(existJSON,newJSON,field.getName(),false))) {//No I18N
					secretBuilder.setField(field, jsonObject.opt(field.getName()));
				}
			}
			// Values that Util.isValid rejects delete the key from the stored details; any other
			// value overwrites it.
			for (Iterator<String> iterator = newJSON.keys(); iterator.hasNext();) {
				String keyName = iterator.next();
				Object value = newJSON.opt(keyName);
				if(!Util.isValid(value)) {
					existJSON.remove(keyName);
				}
				else if(!(keyName.endsWith("_time") && !keyName.equals("trashed_time"))){
					existJSON.put(keyName, newJSON.opt(keyName));
				}
			}
			secretBuilder.setAppDetails(existJSON.toString());
			existSecret = secretBuilder.build();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error occured while add secret group",e);
		}
		return existSecret;
	}

	@Override
	public String getElementId(Message message) {
		return ((UserThirdPartySecretKeys)message).getAppId();
	}

	@Override
	public String getElementDetails(Message message) {
		return ((UserThirdPartySecretKeys)message).getAppDetails();
	}

	@Override
	public String getElementNextId(Message message) {
		return ((UserThirdPartySecretKeys)message).getNextId();
	}

	@Override
	public void addNextTo(Message previousMessage, JSONObject previousMsgDeails, Message newMessage) {
		String nextId = "-1";
		UserThirdPartySecretKeys newSecret = (UserThirdPartySecretKeys)newMessage;
		if(previousMessage != null) {
			UserThirdPartySecretKeys previousSecret = (UserThirdPartySecretKeys) previousMessage;
			nextId = previousSecret.getNextId();
			UserThirdPartySecretKeys.Builder previousBuilder = previousSecret.toBuilder();
			previousBuilder.setNextId(newSecret.getAppId());
			if(previousMsgDeails != null) {
				previousBuilder.setAppDetails(previousMsgDeails.toString());
			}
			previousSecret = previousBuilder.build();
			updateModification(previousSecret);
		}
		newSecret = newSecret.toBuilder().setNextId(nextId).build();
		LOGGER.log(debugLevel,"Log Index {0} Updated message {1}",new Object[] {++logIndex,newSecret.getAppId()});//No I18N
		updateModification(newSecret);
	}

	@Override
	public void addToBefore(Message headMessage, Message newMessage) {
		try {
			UserThirdPartySecretKeys headSecret = (UserThirdPartySecretKeys)headMessage;
			UserThirdPartySecretKeys secret = (UserThirdPartySecretKeys)newMessage;
			secret = secret.toBuilder().setNextId(headSecret.getAppId()).build();
			LOGGER.log(debugLevel,"Log Index {0} Updated message {1}",new Object[] {++logIndex,secret.getAppId()});//No I18N
			updateModification(secret);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error occured while add secret group",e);
		}
	}

	@Override
	public Message toMessage(JSONObject jsonObject) {
		UserThirdPartySecretKeys.Builder secretBuilder = UserThirdPartySecretKeys.newBuilder();
		// Works on a copy so the caller's JSON keeps app_details as an object while the copy turns
		// it into the string form the record stores.
		jsonObject = new JSONObject(jsonObject,JSONObject.getNames(jsonObject));
		jsonObject.put("app_details",jsonObject.remove("app_details").toString());//No I18N
		try {
			Representation.loadFromJSON(secretBuilder,jsonObject.toString());
			return secretBuilder.build();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Error occured while convert JSON to ProtoMessage",e);
		}
		return null;
	}

	@Override
	public Message handleNewElement(JSONObject totpInput) throws IAMException {
		String state = totpInput.optString("state");
		if("add".equalsIgnoreCase(state)) {//NO I18N
			newSecretIds.add(totpInput.optString("app_id"));//No I18N
			return toMessage(totpInput);
		}
		else {
			User user = IAMUtil.getCurrentUser();
			URI uri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "__DOUBLE_SLASH_", totpInput.optString("app_id"));//No I18N
			if("move".equalsIgnoreCase(state)) {//No I18N
				// The move starts by deleting the stored record, so the deleted copy gives its old
				// next id.
				if(RestProtoUtil.DELETE(uri)) {
					UserThirdPartySecretKeys secretKey = (UserThirdPartySecretKeys) uri.getDeletedMessages().get(0);
					try {
						// Closes the gap in the stored list: any stored record whose next id is
						// the moved app id now takes the moved record's old next id. Failures here
						// are ignored.
						RestProtoUtil.PUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(),
							"__DOUBLE_SLASH_").getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.USERTHIRDPARTYSECRETKEYS.NEXT_ID, secretKey.getAppId())).build(),
							UserThirdPartySecretKeys.newBuilder().setNextId(secretKey.getNextId()).build());
					} catch (Exception e) {}
					// Relinks the moved record locally using the next_id from the input.
					return handleExistElement(secretKey, totpInput, true);
				}
			}
			else if("edit".equalsIgnoreCase(state)){//No I18N
				// Edits are merged and written straight back to the store; the returned null means
				// the local list is left unchanged.
				Message element = RestProtoUtil.GET(uri);
				if(element != null) {
					element = updateExistElement(element, totpInput,false);
					RestProtoUtil.PUT(uri, element);
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getNewSecretIds() {
		return newSecretIds;
	}

}
