/*
 * Keeps a user's TOTP secret groups as an ordered chain, where each group names the group after it
 * through next_id, and applies insertions, edits and removals to that chain in memory. Groups live
 * in the inherited messages map keyed by group id. previousIds maps a next id back to the group
 * that points at it, so a group's predecessor can be found. Every rebuilt group id goes into
 * modifiedIds. The constructor seeds both maps from the stored groups, and incoming entries whose
 * state is not add are collected as deleted ids instead of becoming messages.
 */
package com.zoho.accounts.internal.oneauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account;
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
    private static final  Logger LOGGER = Logger.getLogger(TOTPGroupOrderImpl.class.getName());
    /**
     * Chain logging goes out at INFO when the debug.oneauth setting is true, and at FINE
     * otherwise, so it can be made visible without changing the general log level.
     */
    private static Level debugLevel = AccountsConfiguration.<Boolean>getConfigurationTyped("debug.oneauth",false)?Level.INFO:Level.FINE;
    /**
     * Group ids from handleNewElement inputs whose state was not add, in the order they arrived.
     */
    private List<String> deletedGroupIds = null;
    /**
     * Counter bumped on every chain log line so the lines of one instance can be put in order.
     */
    private int logIndex = 0;

    public TOTPGroupOrderImpl(Account.User.UserTPSecretGroup[] totpGroups) {
        deletedGroupIds = new ArrayList<String>();
        if(totpGroups != null)
        {
            for(Account.User.UserTPSecretGroup totpGroup : totpGroups) {
                this.messages.put(totpGroup.getGroupId(), totpGroup);
                // Keyed by the following id, so previousIds.get(X) gives the group whose next_id
                // is X, that is, X's predecessor.
                this.previousIds.put(totpGroup.getNextId(), totpGroup.getGroupId());
            }
        }
        LOGGER.log(debugLevel, "Log Index {0} Group prev Id vs Group Id {1}",new Object[]{++logIndex , previousIds.toString()});
    }
    
    /**
     * Stores the rebuilt group and re-points its next id at it, overwriting any older predecessor
     * entry for that id, then marks it for writing.
     */
    private void updateModifications(Account.User.UserTPSecretGroup group)
    {
    	this.messages.put(group.getGroupId(), group);
        this.previousIds.put(group.getNextId(), group.getGroupId());
        this.modifiedIds.add(group.getGroupId());
        LOGGER.log(debugLevel, "Log Index {0} Group prev Id vs Group Id {1}",new Object[]{++logIndex , previousIds.toString()});
    }
    
    public void decouple(Message decupleMessage) {
        Account.User.UserTPSecretGroup decupleGroup = (Account.User.UserTPSecretGroup)decupleMessage;
		// Only groups this instance holds are unlinked, so an unknown id leaves both maps
		// untouched.
		if(this.messages.remove(decupleGroup.getGroupId()) != null)
		{
			// The removed group's own id is the key under which its predecessor is stored.
			String previousId = previousIds.remove(decupleGroup.getGroupId());
			if(previousId != null)
			{
				String nextId = decupleGroup.getNextId();
				Account.User.UserTPSecretGroup prevTOTP = (Account.User.UserTPSecretGroup) this.messages.get(previousId);
		        // Bridges the gap: for A→B→C, removing B sets A.next to C, and updateModifications
		        // then maps C back to A.
		        prevTOTP = prevTOTP.toBuilder().setNextId(nextId).build();
		        LOGGER.log(debugLevel, "Log Index {0} Processed Group Id {1}",new Object[]{++logIndex , prevTOTP.getGroupId()});
		        updateModifications(prevTOTP);
			}
	        else
	        {
	        	// With no predecessor the removed group was the head, so its successor loses its
	        	// predecessor entry and becomes the new head.
	        	previousIds.remove(decupleGroup.getNextId());
	        	LOGGER.log(debugLevel, "Log Index {0} Group prev Id vs Group Id {1}",new Object[]{++logIndex , previousIds.toString()});
	        }
	    }
    }

    public Message handleExistElement(Message existMessage, JSONObject jsonObject) {
        try
        {
        	Account.User.UserTPSecretGroup existGroup = (Account.User.UserTPSecretGroup) existMessage;
            Account.User.UserTPSecretGroup.Builder groupBuilder = existGroup.toBuilder();
            String elementDetails = existGroup.getGroupDetails();
            JSONObject existJSON = IAMUtil.isValid(elementDetails)?new JSONObject(elementDetails):new JSONObject();
            JSONObject newJSON = jsonObject.optJSONObject("group_details");
            List<FieldDescriptor> fieldList = Account.User.UserTPSecretGroup.getDescriptor().getFields();

            for(FieldDescriptor field : fieldList)
            {
               // next_id is left out because chain links change only through the linking methods,
               // and group_details is merged key by key below instead of being replaced.
               if(!"next_id".equals(field.getName()) && !"group_details".equals(field.getName()) && jsonObject.has(field.getName()) && isAllowedToChange(existJSON, newJSON, field.getName(), false))
               {
                   groupBuilder.setField(field, jsonObject.opt(field.getName()));
               }
            }
            Iterator<String> iterator =newJSON.keys();

            while (iterator.hasNext())
            {
                String keyName = iterator.next();
                Object value = newJSON.opt(keyName);
                // A key whose new value Util.isValid rejects is deleted from the stored details
                // rather than stored.
                if (!Util.isValid(value))
                    existJSON.remove(keyName);
                else {
                    // time values are not copied into the stored details
                    if(keyName.endsWith("_time")){
                    }
                    else {
                        existJSON.put(keyName, newJSON.opt(keyName));
                    }

                }
            }
            // Example: stored {"name":"a"} merged with {"icon":"x","created_time":5} gives
            // {"name":"a","icon":"x"}.
            groupBuilder.setGroupDetails(existJSON.toString());
            existGroup = groupBuilder.build();
            this.messages.put(existGroup.getGroupId(), existGroup);
            this.modifiedIds.add(existGroup.getGroupId());
            LOGGER.log(debugLevel, "Log Index {0} Processed Group Id {1}",new Object[]{++logIndex , existGroup.getGroupId()});
            return existGroup;
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, "Error occured while add secret group", e);
        }
		// Reached after any exception, so the caller gets the unchanged input, and nothing is
		// recorded as modified.
		return existMessage;
    }
    
    public String getElementId(Message message)
	{
		return ((Account.User.UserTPSecretGroup) message).getGroupId();
	}
	
	public String getElementDetails(Message message)
	{
		return ((Account.User.UserTPSecretGroup) message).getGroupDetails();
	}
	
	public String getElementNextId(Message message)
	{
		return ((Account.User.UserTPSecretGroup) message).getNextId();
	}
	
	public void addNextTo(Message previousMessage, JSONObject previousMsgDeails,Message newMessage)
	{
	    try
        {
	    	// Used as the end-of-chain marker when the new group has no predecessor.
	    	String nextId = "-1";
		    Account.User.UserTPSecretGroup newGroup = (Account.User.UserTPSecretGroup) newMessage;
		    if(previousMessage != null)
		    {
		    	Account.User.UserTPSecretGroup previousGroup = (Account.User.UserTPSecretGroup) previousMessage;
		    	// The new group takes over the predecessor's old successor. Example: with A→C,
		    	// adding B after A gives A→B→C, and previousIds maps B to A and C to B.
		    	nextId = previousGroup.getNextId();
		        
	        	Account.User.UserTPSecretGroup.Builder previousBuilder = previousGroup.toBuilder();
	            previousBuilder.setNextId(newGroup.getGroupId());
	            if(previousMsgDeails != null)
	            {
		            // Lets the caller replace the predecessor's details in the same rebuild that
		            // relinks it.
		            previousBuilder.setGroupDetails(previousMsgDeails.toString());
	            }
	            previousGroup = previousBuilder.build();
	            updateModifications(previousGroup);
		    }
		    newGroup = newGroup.toBuilder().setNextId(nextId).build();
		    LOGGER.log(debugLevel, "Log Index {0} Processed Group Id {1}",new Object[]{++logIndex , newGroup.getGroupId()});
		    updateModifications(newGroup);
	    }
	    catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error occured while add secret group", e);
		}
	}
	
	public void addToBefore(Message headMessage,Message newMessage)
	{
		try
		{
			Account.User.UserTPSecretGroup headGroup = (Account.User.UserTPSecretGroup) headMessage;
		    Account.User.UserTPSecretGroup group = (Account.User.UserTPSecretGroup) newMessage;
		    // Makes the new group point at the current head. The head itself is not rebuilt, but
		    // updateModifications records the new group as its predecessor.
		    group = group.toBuilder().setNextId(headGroup.getGroupId()).build();
		    
		    LOGGER.log(debugLevel, "Log Index {0} Processed Group Id {1}",new Object[]{++logIndex , group.getGroupId()});
		    updateModifications(group);
		}
		catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, "Error occured while add secret group", e);
        }
	}
	
    public Message toMessage(JSONObject jsonObject)
	{
		Account.User.UserTPSecretGroup.Builder groupBuilder = Account.User.UserTPSecretGroup.newBuilder();
		// Works on a copy so the caller's object keeps group_details as a JSON object.
		jsonObject =new JSONObject(jsonObject,JSONObject.getNames(jsonObject));
		// group_details is held in the message as a string, so the nested object is serialised
		// before loading.
		jsonObject.put("group_details",jsonObject.remove("group_details").toString());
		try
		{
			Representation.loadFromJSON(groupBuilder, jsonObject.toString());
		    return groupBuilder.build();
		}
		catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, "Error occured while convert JSON to ProtoMessage", e);
        }
		// Null signals that the JSON could not be loaded into a group.
		return null;
	}
    
    public Message handleNewElement(JSONObject totpInput) throws IAMException {
        String state = totpInput.optString("state");
        // Any other state, including a missing one (optString gives ""), is treated as a removal.
        if("add".equalsIgnoreCase(state)) {
            return toMessage(totpInput);
        }
        deletedGroupIds.add(totpInput.optString("group_id"));
        return null;
    }

	/**
	 * Returns the live list, so later handleNewElement calls show up in it.
	 */
	public List<String> getDeletedGroupIds() {
		return this.deletedGroupIds;
	}
}
