/*
 * Keeps the same linked ordering as the group variant, but for third-party secret keys keyed by
 * app id, with next_id links and "-1" as the tail. Inserts and unlinks rebuild the immutable
 * protobuf messages and refresh the reverse index from successor id to predecessor, marking each
 * touched id modified. Updates merge JSON into app_details under per-field timestamps. New inputs
 * are converted to messages, or, for "move" and "edit", applied directly to the stored records
 * through REST calls made for the current user.
 */
package com.zoho.accounts.internal.oneauth;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys;
import com.zoho.accounts.AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys.Builder;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Descriptors.FieldDescriptor;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.URI;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TOTPSecretOrderImpl extends TOTPOrder {

    private static final Logger LOGGER = Logger.getLogger(TOTPSecretOrderImpl.class.getName());

    /**
     * Per-instance counter stamped on log lines to order them.
     */
    private int logIndex = 0;

    /**
     * A null array gives an empty ordering; when several messages share a next_id, the reverse
     * entry goes to the later one.
     */
    public TOTPSecretOrderImpl(UserThirdPartySecretKeys[] totpSecrets) {
        if (totpSecrets != null) {
            for (UserThirdPartySecretKeys totpSecret : totpSecrets) {
                messages.put(totpSecret.getAppId(), totpSecret);
                previousIds.put(totpSecret.getNextId(), totpSecret.getAppId());
            }
        }
        LOGGER.log(Level.INFO,"Log Index {0} App prev Id vs App Id {1}",new Object[] {++logIndex , previousIds.toString()});
    }

    /**
     * The message must already carry its final next_id, because the reverse entry is keyed by it.
     */
    private void updateModification(UserThirdPartySecretKeys serect) {
        messages.put(serect.getAppId(), serect);
        previousIds.put(serect.getNextId(), serect.getAppId());
        modifiedIds.add(serect.getAppId());
        LOGGER.log(Level.INFO,"Log Index {0} App prev Id vs App Id {1}",new Object[] {++logIndex , previousIds.toString()});
    }

    @Override
    public void decouple(Message  decupleMessage) {
        UserThirdPartySecretKeys decupleSecret = (UserThirdPartySecretKeys) decupleMessage;
        // Same unlink as the group variant. With A->B->C, removing B rebuilds A to point at C and
        // writes C:A. Removing the head A drops B's entry, so B becomes the head. Ids not held are
        // ignored.
        if (messages.remove(decupleSecret.getAppId()) != null) {
            String previousId = previousIds.remove(decupleSecret.getAppId());
            if (previousId != null) {
                // Change decouple Id's previous Id Next Id to next Id of decouple ID
                String nextId = decupleSecret.getNextId();
                UserThirdPartySecretKeys previousSecret = (UserThirdPartySecretKeys) messages.get(previousId);
                previousSecret = previousSecret.toBuilder().setNextId(nextId).build();
                LOGGER.log(Level.INFO, "Log Index {0} Updated message {1}", new Object[] {++logIndex , previousSecret.getAppId()});
                updateModification(previousSecret);
            } else {
                previousIds.remove(decupleSecret.getNextId());
                LOGGER.log(Level.INFO,"Log Index {0} App prev Id vs App Id {1}", new Object[] {++logIndex , previousIds.toString()});
            }
        }
    }


    @Override
    public Message  handleExistElement(Message  existMessage, JSONObject jsonObject) {
        return handleExistElement(existMessage , jsonObject, false);
    }


    /**
     * updateNextId lets the incoming next_id replace the stored one without a timestamp check. The
     * result is stored and marked modified even when the merge failed and returned the original
     * message. The reverse index is not updated here.
     */
    public Message  handleExistElement(Message  existMessage, JSONObject jsonObject, boolean updateNextId) {
        UserThirdPartySecretKeys existSecret = updateExistElement(existMessage, jsonObject, updateNextId);
        messages.put(existSecret.getAppId(), existSecret);
        modifiedIds.add(existSecret.getAppId());
        LOGGER.log(Level.INFO , "Log Index {0} Updated message {1}", new Object[] {++logIndex , existSecret.getAppId()});
        return existSecret;
    }

    /**
     * Builds the merged message without touching the maps. Top-level fields other than next_id and
     * app_details are copied only when isAllowedToChange sees a newer field time. On any
     * exception, such as a missing app_details object, the original message is returned.
     */
    private UserThirdPartySecretKeys updateExistElement(Message  existMessage, JSONObject jsonObject, boolean updateNextId) {
        UserThirdPartySecretKeys existSecret = (UserThirdPartySecretKeys) existMessage;
        try {
            Builder secretBuilder = existSecret.toBuilder();
            String elementDetails = existSecret.getAppDetails();
            JSONObject existJSON = IAMUtil.isValid(elementDetails) ? new JSONObject(elementDetails) : new JSONObject();
            JSONObject newJSON = jsonObject.optJSONObject("app_details");
            List<FieldDescriptor> fieldList = UserThirdPartySecretKeys.getDescriptor().getFields();
            for (FieldDescriptor field : fieldList) {
                if ((updateNextId && "next_id".equals(field.getName())) || (!"next_id".equals(field.getName()) && !"app_details".equals(field.getName()) && jsonObject.has(field.getName()) && isAllowedToChange(existJSON, newJSON, field.getName(), false))) {
                    secretBuilder.setField(field, jsonObject.opt(field.getName()));
                }
            }
            Iterator<String> iterator = newJSON.keys();
            while (iterator.hasNext()) {
                String keyName = iterator.next();
                Object value = newJSON.opt(keyName);
                // Values Util.isValid rejects remove the key from the stored details.
                if (!Util.isValid(value)) {
                    existJSON.remove(keyName);
                    continue;
                }
                // Time keys normally advance only through isAllowedToChange, but trashed_time is
                // copied from the input directly.
                if(!keyName.endsWith("_time") || keyName.equals("trashed_time")) {
                    existJSON.put(keyName, newJSON.opt(keyName));
                }
            }
            
            secretBuilder.setAppDetails(existJSON.toString());
            existSecret = secretBuilder.build();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE , "Error occured while add secret group", e);
        }
        return existSecret;
    }

    @Override
    public String getElementId(Message  message) {
        return ((UserThirdPartySecretKeys) message).getAppId();
    }

    @Override
    public String getElementDetails(Message  message) {
        return ((UserThirdPartySecretKeys) message).getAppDetails();
    }

    @Override
    public String getElementNextId(Message  message) {
        return ((UserThirdPartySecretKeys) message).getNextId();
    }

    @Override
    public void addNextTo(Message  previousMessage, JSONObject previousMsgDeails, Message  newMessage) {
        UserThirdPartySecretKeys newSecret = null; 
        UserThirdPartySecretKeys previousSecret = null;
        String nextId = "-1";
        newSecret = (UserThirdPartySecretKeys) newMessage;
        if (previousMessage != null) {
            previousSecret = (UserThirdPartySecretKeys) previousMessage;
            nextId = previousSecret.getNextId();
            Builder previousBuilder = previousSecret.toBuilder();
            previousBuilder.setNextId(newSecret.getAppId());
            if (previousMsgDeails != null) {
                previousBuilder.setAppDetails(previousMsgDeails.toString());
            }
            previousSecret = previousBuilder.build();

            updateModification(previousSecret);
        }
        newSecret = newSecret.toBuilder().setNextId(nextId).build();
        LOGGER.log(Level.INFO, "Log Index {0} Updated message {1}", new Object[] {++logIndex , newSecret.getAppId()});
        updateModification(newSecret);
    }

    /**
     * The new secret points at the head and has no predecessor entry, so it becomes the head; the
     * head message itself is unchanged. Exceptions are logged.
     */
    @Override
    public void addToBefore(Message  headMessage, Message  newMessage) {
        try {
            UserThirdPartySecretKeys headSecret = (UserThirdPartySecretKeys) headMessage;
            UserThirdPartySecretKeys secret = (UserThirdPartySecretKeys) newMessage;
            secret = secret.toBuilder().setNextId(headSecret.getAppId()).build();
            LOGGER.log(Level.INFO,"Log Index {0} Updated message {1}", new Object[] {++logIndex , secret.getAppId()});
            updateModification(secret);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error occured while add secret group", e);
        }
    }

    @Override
    public Message  toMessage(JSONObject jsonObject) {
        Builder secretBuilder = UserThirdPartySecretKeys.newBuilder();
        // Copies the input and turns the app_details object into the string the field holds.
        // app_details must be present, since this runs outside the try. Load failures return null.
        jsonObject = new JSONObject(jsonObject, JSONObject.getNames(jsonObject));
        jsonObject.put("app_details", jsonObject.remove("app_details").toString());
        try {
            Representation.loadFromJSON(secretBuilder, jsonObject.toString());
            return secretBuilder.build();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error occured while convert JSON to ProtoMessage", e);
        }
        return null;
    }

    @Override
    public Message  handleNewElement(JSONObject totpInput) throws IAMException {
        // States other than add, move and edit return null and change nothing.
        String state = totpInput.optString("state");
        if ("add".equalsIgnoreCase(state)) {
            return toMessage(totpInput);
        } else {
            User user = IAMUtil.getCurrentUser();
            URI uri = Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", totpInput.optString("app_id"));
            if("move".equalsIgnoreCase(state)) {
                // For "move", the stored record is deleted first. If the delete reports success,
                // the deleted message is read back, and any stored record whose next_id named this
                // app is set to the deleted record's next_id, closing the gap. Failures of that
                // relink are ignored. The deleted record is then merged with the input, including
                // its next_id, and kept locally as modified. A failed delete returns null.
                if (RestProtoUtil.DELETE(uri)) {
                    UserThirdPartySecretKeys secretKey = (UserThirdPartySecretKeys) uri.getDeletedMessages().get(0);
                    try {
                        RestProtoUtil.PUT(Accounts.getUserThirdPartySecretKeysURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(RESOURCE.USERTHIRDPARTYSECRETKEYS.NEXT_ID, secretKey.getAppId())).build(), UserThirdPartySecretKeys.newBuilder().setNextId(secretKey.getNextId()).build());
                    } catch(Exception e) {
                    }
                    return handleExistElement(secretKey, totpInput,  true);
                }
            } else if("edit".equalsIgnoreCase(state)) {
                // For "edit", the merged record is written straight back to the stored copy and
                // null is returned. The local maps are not changed, and nothing is written if no
                // record is found.
                Message  element = RestProtoUtil.GET(uri);
                if(element != null ) {
                    RestProtoUtil.PUT(uri, updateExistElement(element, totpInput, false));
                }
            }
        }
        return null;
    }
}
