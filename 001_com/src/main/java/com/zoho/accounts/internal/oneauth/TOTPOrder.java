/*
 * Base for an ordered list of protobuf messages linked by next ids, with "-1" marking the tail.
 * Subclasses supply id access and the rebuild steps for linking, unlinking, merging and creating.
 * This class holds the shared maps and builds tail and head insertion from those steps.
 * previousIds is keyed by the id an element points to, so previousIds.get("-1") gives the tail,
 * and the head is the only element no entry names.
 */
package com.zoho.accounts.internal.oneauth;

import com.adventnet.iam.IAMException;
import com.zoho.protobuf.Message;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class TOTPOrder {

    protected Map<String , Message> messages = null; //ElementId : Message
	
	protected Map<String , String > previousIds = null; //ElementId : Previous ElementId
	
	/**
	 * Ids of messages rebuilt or merged since creation or the last clear; as a set, repeated
	 * changes to one id are recorded once.
	 */
	protected Set<String> modifiedIds = null;
	
	public TOTPOrder() {
		messages = new HashMap<String , Message>();
		previousIds = new HashMap<String , String>();
		modifiedIds = new HashSet<String>();
	}
	
	public Message  getProtoMessage(String id) {
		return messages.get(id);
	}
	
	/**
	 * In an empty ordering there is no "-1" entry, the lookup with a null id returns null, and the
	 * message becomes the only element.
	 */
	public void addToLast(Message message) {
		String lastGroup = previousIds.get("-1");
		addNextTo(messages.get(lastGroup), null, message);
	}
	
	
	/**
	 * Only an "edit" conflict (in any case) leaves the order untouched; every other state appends
	 * the message at the tail.
	 */
	public void conflictedElement(Message message , String state) {
		if(!"edit".equalsIgnoreCase(state)) {
			addToLast(message);
		}
	}
	
	public Set<String> getModifiedIds() {
		return modifiedIds;
	}
	
	public void clear() {
		messages.clear();
		modifiedIds.clear();
		previousIds.clear();
	}
	
	public String getPreviousId(String id) {
		return previousIds.get(id);
	}
	
	/**
	 * Returns the live map, so changes made through it affect this ordering.
	 */
	public Map<String , Message> getAllMessages() {
		return messages;
	}
	

	public abstract String getElementId(Message  message) ;
	
	public abstract String getElementNextId(Message  message) ;
	
	public abstract String getElementDetails(Message  message) ;
	
    public abstract void addNextTo(Message  previousMessage  , JSONObject previousMsgDeails , Message  newMessage) ;
    
    public abstract void addToBefore(Message  headMessage, Message  newMessage) ;

	// Walks back from the last element to the head and inserts the message before it
	public void addBeforeHead(Message message) {
		// Example A->B->-1: temp goes B, then A, then null, so previousId ends as A and the
		// message is placed before A. An empty ordering falls back to addToLast.
		String temp = previousIds.get("-1");
		String previousId = null;
		while (temp != null) {
			previousId = temp;
			temp = previousIds.get(previousId);
		}
		if (previousId == null) {
			addToLast(message);
		} else {
			addToBefore(messages.get(previousId), message);
		}
	}
	
	public abstract void decouple(Message  decupleMessage) ;

	public abstract Message  handleExistElement(Message  existMessage, JSONObject jsonObject) ;
	
	public abstract Message  toMessage(JSONObject jsonObject) ;

	public abstract Message  handleNewElement(JSONObject totpInput) throws IAMException ;

	
	/**
	 * Reads the column's "_time" value, falling back to created_time and then -1. Example: exist
	 * {created_time:100}, new {name_time:200}, column "name": 100 < 200, so name_time 200 is
	 * written into existJSON and true is returned. Equal times pass only when isEqualsAllowed is
	 * set.
	 */
	public static boolean isAllowedToChange(JSONObject existJSON, JSONObject newJSON, String columnName, boolean isEqualsAllowed) {
		String key = columnName + "_time";
		long existLong = existJSON == null ? -1 : (existJSON.optLong(key, -1) != -1 ? existJSON.optLong(key, -1) : existJSON.optLong("created_time", -1));
		long newLong = newJSON.optLong(key, -1) != -1 ? newJSON.optLong(key, -1) : newJSON.optLong("created_time", -1);
		if (existLong < newLong) {
			existJSON.put(key, newLong);
			return true;
		} else if (isEqualsAllowed && existLong == newLong) {
			return true;
		}
		return false;
	}
	
	/**
	 * Pairs each logo kind with the integer code that getValue returns.
	 */
	public enum Logo {
		NO_LOGO(0), CUSTOMIZED_LOGO(1), PREDEFINED_LOGO(2);

		private int value;

		Logo(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
	
	public enum StaticGroupId {
		DEFAULT("100001"), 
		TRASH("100002");
		
		private String value;
		
		StaticGroupId(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
}
