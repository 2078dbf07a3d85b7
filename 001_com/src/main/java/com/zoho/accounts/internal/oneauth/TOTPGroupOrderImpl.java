/*
 * Keeps an editable, singly linked ordering of TOTP secret groups. Each group names its successor
 * by next_id, and the tail uses "-1". The constructor loads the groups into the inherited messages
 * map and into a reverse index that maps each successor id to the group pointing at it. Each
 * insert or unlink then rebuilds the affected immutable protobuf messages and records their ids in
 * modifiedIds. Incoming JSON is merged into an existing group under per-field timestamps, turned
 * into a new group, or has its group id queued in deletedGroupIds.
 */
package com.zoho.accounts.internal.oneauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.Builder;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.resource.Representation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TOTPGroupOrderImpl extends TOTPOrder {

	private static final Logger LOGGER = Logger.getLogger(TOTPGroupOrderImpl.class.getName());

	/**
	 * Group ids from inputs whose state was not "add"; duplicates are kept, and nothing in this
	 * class removes entries.
	 */
	private List<String> deletedGroupIds = null;

	/**
	 * Per-instance counter stamped on every log line so the sequence of index changes can be
	 * followed; the constructor's log line takes 1.
	 */
	private int logIndex = 0;

	/**
	 * A null array yields an empty ordering. If two groups share a next_id, the later one in the
	 * array wins the reverse-index entry.
	 */
	public TOTPGroupOrderImpl(UserTPSecretGroup[] totpGroups) {
		deletedGroupIds = new ArrayList<String>();
		if (totpGroups != null) {
			for (UserTPSecretGroup totpGroup : totpGroups) {
				messages.put(totpGroup.getGroupId(), totpGroup);
				previousIds.put(totpGroup.getNextId(), totpGroup.getGroupId());
			}
		}

		LOGGER.log(Level.INFO , "Log Index {0} Group prev Id vs Group Id {1}", new Object[] {++logIndex , previousIds.toString()});
	}

	/**
	 * Callers must pass a message that already carries its final next_id, because the reverse
	 * entry written here is keyed by that value.
	 */
	private void updateModifications(UserTPSecretGroup group) {
		messages.put(group.getGroupId(), group);
		previousIds.put(group.getNextId(), group.getGroupId());
		modifiedIds.add(group.getGroupId());
		LOGGER.log(Level.INFO , "Log Index {0} Group prev Id vs Group Id {1}", new Object[] {++logIndex , previousIds.toString()});
	}
	
	@Override
	public void decouple(Message decupleMessage) {
		UserTPSecretGroup decupleGroup = (UserTPSecretGroup) decupleMessage;
		// Unlinks a group in place. Example with A->B->C->-1 and index {B:A, C:B, -1:C}:
		// decoupling B finds predecessor A, rebuilds A with next C, and updateModifications writes
		// C:A, leaving {C:A, -1:C}. Ids not held are ignored.
		if(messages.remove(decupleGroup.getGroupId()) != null) {
			String previousId = previousIds.remove(decupleGroup.getGroupId());
			if (previousId != null) {
				// Change decouple GroupId's previous GroupId Next GroupId to next GroupId of decouple GroupId
				String nextId = decupleGroup.getNextId();
				UserTPSecretGroup prevTOTP = (UserTPSecretGroup) messages.get(previousId);
				prevTOTP = prevTOTP.toBuilder().setNextId(nextId).build();
				LOGGER.log(Level.INFO , "Log Index {0} Processed Group Id {1}", new Object[] {++logIndex , prevTOTP.getGroupId()});
				updateModifications(prevTOTP);
			} else {
				// No predecessor means the group was the head; dropping its successor's entry
				// leaves that successor with no predecessor, so it becomes the new head.
				previousIds.remove(decupleGroup.getNextId());
				LOGGER.log(Level.INFO , "Log Index {0} Group prev Id vs Group Id {1}", new Object[] {++logIndex , previousIds.toString()});
			}
		}
	}

	
	/**
	 * Each top-level field other than next_id and group_details is copied only when
	 * isAllowedToChange finds the incoming field time newer, which also writes that time into the
	 * details. The group_details keys are merged after that. The result replaces the stored group
	 * and is marked modified. On any exception, including a missing group_details object, the
	 * original message is returned and nothing is stored.
	 */
	@Override
	public Message handleExistElement(Message  existMessage, JSONObject jsonObject) {
		UserTPSecretGroup existGroup = null;
		try {
			existGroup = (UserTPSecretGroup) existMessage;
			Builder groupBuilder = existGroup.toBuilder();
			String elementDetails = existGroup.getGroupDetails();
			JSONObject existJSON = IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : new JSONObject();
			JSONObject newJSON = jsonObject.optJSONObject("group_details");
			List<FieldDescriptor> fieldList = UserTPSecretGroup.getDescriptor().getFields();
			for (FieldDescriptor field : fieldList) {
				if (!"next_id".equals(field.getName()) && !"group_details".equals(field.getName()) && jsonObject.has(field.getName()) && isAllowedToChange(existJSON, newJSON, field.getName(), false)) {
					groupBuilder.setField(field, jsonObject.opt(field.getName()));
				}
			}
			Iterator<String> iterator = newJSON.keys();
			while (iterator.hasNext()) {
				String keyName = iterator.next();
				Object value = newJSON.opt(keyName);
				// Values Util.isValid rejects delete the key. Other keys are copied unless they
				// end in "_time", because those values only advance through isAllowedToChange.
				if (!Util.isValid(value)) {
					existJSON.remove(keyName);
					continue;
				}
				if (!keyName.endsWith("_time")) {
					existJSON.put(keyName, newJSON.opt(keyName));
				}
			}

			groupBuilder.setGroupDetails(existJSON.toString());
			existGroup = groupBuilder.build();
			messages.put(existGroup.getGroupId(), existGroup);
			modifiedIds.add(existGroup.getGroupId());
			LOGGER.log(Level.INFO , "Log Index {0} Processed Group Id {1}", new Object[] {++logIndex , existGroup.getGroupId()});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE , "Error occured while add secret group", e);
			return existMessage;
		}
		return existGroup;
	}

	
	@Override
	public String getElementId(Message message) {
		return ((UserTPSecretGroup) message).getGroupId();
	}

	@Override
	public String getElementDetails(Message message) {
		return ((UserTPSecretGroup) message).getGroupDetails();
	}

	@Override
	public String getElementNextId(Message message) {
		return ((UserTPSecretGroup) message).getNextId();
	}

	
	/**
	 * Inserts newMessage right after previousMessage. Example A->B: A gets next N and index N:A,
	 * then N takes A's old next B and index B:N. With no previous, the new group gets next "-1"
	 * and becomes the tail entry. previousMsgDeails, when given, replaces the predecessor's
	 * details. Exceptions are logged, not thrown.
	 */
	@Override
	public void addNextTo(Message  previousMessage, JSONObject previousMsgDeails, Message newMessage) {
		try {
			UserTPSecretGroup newGroup = null; 
			UserTPSecretGroup previousGroup = null;
			String nextId = "-1";
			newGroup = (UserTPSecretGroup) newMessage;
			if (previousMessage != null) {
				previousGroup = (UserTPSecretGroup) previousMessage;
				nextId = previousGroup.getNextId();
				Builder previousBuilder = previousGroup.toBuilder();
				previousBuilder.setNextId(newGroup.getGroupId());
				if (previousMsgDeails != null) {
					previousBuilder.setGroupDetails(previousMsgDeails.toString());
				}
				previousGroup = previousBuilder.build();
				updateModifications(previousGroup);
			}
			newGroup = newGroup.toBuilder().setNextId(nextId).build();
			LOGGER.log(Level.INFO , "Log Index {0} Processed Group Id {1}", new Object[] {++logIndex , newGroup.getGroupId()});
			updateModifications(newGroup);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE , "Error occured while add secret group", e);
		}
	}

	
	/**
	 * The new group's next is set to the head, and the index entry headId:newId gives the head a
	 * predecessor while the new group has none, so the new group becomes the head. The head
	 * message itself is not rebuilt.
	 */
	@Override
	public void addToBefore(Message  headMessage, Message  newMessage) {
		try {
			UserTPSecretGroup headGroup = (UserTPSecretGroup) headMessage;
			UserTPSecretGroup group = (UserTPSecretGroup) newMessage;
			group = group.toBuilder().setNextId(headGroup.getGroupId()).build();
			LOGGER.log(Level.INFO , "Log Index {0} Processed Group Id {1}", new Object[] {++logIndex , group.getGroupId()});
			updateModifications(group);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE , "Error occured while add secret group", e);
		}
	}

	
	@Override
	public Message  toMessage(JSONObject jsonObject) {
		Builder groupBuilder = UserTPSecretGroup.newBuilder();
		// Works on a copy, so the caller's object keeps group_details as an object. The field
		// holds a string, so the object is serialized before loading. group_details must be
		// present, since this toString call sits outside the try.
		jsonObject = new JSONObject(jsonObject, JSONObject.getNames(jsonObject));
		jsonObject.put("group_details", jsonObject.remove("group_details").toString());
		try {
			Representation.loadFromJSON(groupBuilder, jsonObject.toString());
			return groupBuilder.build();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE , "Error occured while convert JSON to ProtoMessage", e);
		}
		return null;
	}

	
	@Override
	public Message  handleNewElement(JSONObject totpInput) throws IAMException {
		// Any state other than "add", including a missing one, is treated as a delete and returns
		// null.
		String state = totpInput.optString("state");
		if ("add".equalsIgnoreCase(state)) {
			return toMessage(totpInput);
		} else {
			deletedGroupIds.add(totpInput.optString("group_id"));
		}
		return null;
	}

	public List<String> getDeletedGroupIds() {
		return deletedGroupIds;
	}

}
