/*
 * Serves REST calls on the signed-in user's third-party secret keys, all scoped by that user's
 * zaid and zuid. createAll checks every posted object, builds a chain of key entries, makes sure
 * the default group exists, then deletes the stored keys and posts the new list in their place.
 * fetchAll reads the stored keys back and filters each one, deleteAll removes them, and update
 * turns the sync flag on the user's OneAuth preference on or off. createAll and fetchAll refuse to
 * run when that preference names GCM as its encryption provider. Store failures are logged and
 * turned into ICRESTExceptions with custom status codes.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMException;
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
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Use Case : To sync the user's third party application secret key
 */
public class UserTPSecretResource extends ICRESTResourceHandler
{
    /**
     * Shared by every handler method to log store failures before they are turned into REST
     * errors.
     */
    private static final Logger LOGGER = Logger.getLogger(UserTPSecretResource.class.getName());

    /**
     * A single key posted alone, which ICRESTManager hands to create: the list of that one key.
     */
    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject ro) throws ICRESTException
    {
        return createAll(restURI, Collections.singletonList(ro)).get(0);
    }

    /**
     * Replaces the user's whole stored key set with the posted list and returns one
     * WriteResourceObject per input, in input order. Every entry is checked before anything is
     * written, so a bad entry leaves the stored keys as they were. An empty list still makes sure
     * the group exists, deletes the stored keys and posts an empty array.
     */
    public List<WriteResourceObject> createAll(ICRESTUri restURI, List<ResourceObject> roList) throws ICRESTException
    {
        try
        {
            User   currentUser = IAMUtil.getCurrentUser();

            AccountsProto.Account.User.OneAuthPreference preference = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(currentUser.getZaid(), currentUser.getZuid()));
            // A null preference means none is stored and the call goes on. The GCM check comes
            // before any write, so a rejected call changes nothing.
            if (preference != null && "GCM".equalsIgnoreCase(preference.getEncProvider()))
            {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION")); 
            }

            List<WriteResourceObject> wrList = new ArrayList<WriteResourceObject>();
            List<AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys> utpskList = new ArrayList<AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys>(roList.size());

            // "-1" marks the first entry as having no predecessor in the chain.
            String nextId = "-1";

            int i = 0;

            // Read once, so the ids in one call are consecutive: with startTime 1000 and three
            // keys the ids are "1000", "1001" and "1002", and their nextIds are "-1", "1000" and
            // "1001".
            long startTime = System.currentTimeMillis();

            for (ResourceObject ro : roList)
            {
                String appName = ((String) ro.get("app_name"));

                String appSecret = ((String) ro.get("app_secret"));
                
                String label    = ((String) ro.get("label"));

                // Secret and label are required, but the app name is not. This check runs first so
                // that the length checks below can call length() on secret and label without
                // meeting null.
                if (!IAMUtil.isValid(appSecret) || !IAMUtil.isValid(label))
                {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.EMPTY.FIELD")); 
                }

                // The limits are 200 characters for an app name that is given, 255 for the secret
                // and 200 for the label. For example, a 201-character label is rejected while a
                // 200-character one passes.
                if ((IAMUtil.isValid(appName) && appName.length() > 200) || appSecret.length() > 255 || label.length() > 200)
                {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_TP_INVALID_FIELD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.MAX.SIZE.FIELD")); 
                }

                int durations = ro.getInt("durations");
                    
                // Each entry gets a time-based id and links to the previous entry through nextId
                String appId = (startTime + i++) + "";

                AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys utpsk = AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys.newBuilder().setAppName(appName).setAppSecret(appSecret).setLabel(label).setDurations(durations).setAppId(appId).setNextId(nextId).build();
                utpskList.add(utpsk);

                nextId = appId;

                // Each result carries only the request URI, with no per-key id, so callers get a
                // count that matches the input and nothing more.
                wrList.add(new WriteResourceObject(restURI));
            }
            
            // The default group is upserted through POSTonPUT before the keys are written, so the
            // keys always land under the DEFAULT group id, and a repeat call does not fail on an
            // existing group.
            AccountsProto.Account.User.UserTPSecretGroup userTPGroup = AccountsProto.Account.User.UserTPSecretGroup.newBuilder().setGroupName("MY ACCOUNTS").setGroupId(TOTPOrder.StaticGroupId.DEFAULT.getValue()).build();
            RestProtoUtil.POSTonPUT(Accounts.getUserTPSecretGroupURI(currentUser.getZaid(), currentUser.getZuid(), TOTPOrder.StaticGroupId.DEFAULT.getValue()), userTPGroup);
            
            URI userTPSecretURI = Accounts.getUserThirdPartySecretKeysURI(currentUser.getZaid(), currentUser.getZuid(), "_@DOUBLE_SLASH@");

            // Deleting before the POST makes this a full replacement rather than a merge. After a
            // successful call only the posted keys remain.
            RestProtoUtil.DELETE(userTPSecretURI);
            RestProtoUtil.POST(userTPSecretURI, utpskList.toArray(new AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[utpskList.size()]));

            // One success code and message are set on the whole response, not on each written
            // object.
            restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getCode()).setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNCED.getMessage());

            return wrList;
        }
        catch (ResourceException re)
        {
            LOGGER.log(Level.SEVERE, "Exception when adding user third party secrets : ", re);
            // Only error code Z102 is reported as a duplicate key. Every other ResourceException
            // becomes a general error, and the detail goes only to the log.
            if (re instanceof IAMException && ((IAMException) re).getErrorCodeObj() == IAMException.IAMErrorCode.Z102)
            {
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS).setCustomErrorCode(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DUPLICATE_USER_TP_SECRETKEY.getMessage());
            }

            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
        }
    }
    
    /**
     * Ignores the identifier and writes only the tpSecretSync field of the preference, through
     * POSTonPUT, so it works whether or not a preference exists yet. The response code tells
     * whether sync was enabled or disabled. Failures are mapped by Util.getICRESTException instead
     * of a fixed general error.
     */
    @Override
    public WriteResourceObject update(ICRESTUri restUri, String identifier, ResourceObject ro) throws ICRESTException
    {
        try
        {
            User currentUser = IAMUtil.getCurrentUser();

            boolean isEnable = ro.getBoolean("sync_tpsecret");

            URI preferenceURI = Accounts.getOneAuthPreferenceURI(currentUser.getZaid(), currentUser.getZuid());
            
            RestProtoUtil.POSTonPUT(preferenceURI, AccountsProto.Account.User.OneAuthPreference.newBuilder().setTpSecretSync(isEnable).build());

            IAMStatusCode.StatusCode statusCode = isEnable ? IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_ENABLED : IAMStatusCode.StatusCode.USER_TP_SECRETKEY_SYNC_DISABLED;

            WriteResourceObject wr = new WriteResourceObject(restUri);

            restUri.getRESTRepresentation().addCustomProperty("code", statusCode.getCode()).setMessage(statusCode.getMessage());

            return wr;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Error occured while updating user tp secret sync", e);

            throw Util.getICRESTException(e);
        }
    }

    /**
     * Applies the same GCM refusal as createAll. A null key array is reported as not found, while
     * an empty array gives an empty list. Each key is turned into a resource object and cut down
     * to the requested fields and includes, keeping the resource identifier.
     */
    @Override
    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
    {
        try
        {
            User currentUser = IAMUtil.getCurrentUser();

            AccountsProto.Account.User.OneAuthPreference preference = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(currentUser.getZaid(), currentUser.getZuid()));
            if (preference != null && "GCM".equalsIgnoreCase(preference.getEncProvider()))
            {
                throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.APP_UPDATE_REQUIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.UPDATE.APP.VERSION")); 
            }

            ArrayList<ResourceObject> roList = new ArrayList<ResourceObject>();

            AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys[] secrets = Accounts.getUserThirdPartySecretKeysURI(currentUser.getZaid(), currentUser.getZuid(), "_@DOUBLE_SLASH@").GETS();

            if (secrets == null)
            {
                throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DATA_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.ERROR.NOT.EXISTS"));
            }

            for (AccountsProto.Account.User.UserTPSecretGroup.UserThirdPartySecretKeys secret : secrets)
            {
                // Results keep the order of the array the store returns. The nextId chain is
                // passed back as stored and is not followed here.
                roList.add(DefaultResourceObject.getInstatnceFromMessage(secret).filterResource(restURI.getFields(), restURI.getIncludes(), restURI.getRMD().getIdentifier()));
            }

            return roList;
        }
        catch (ResourceException re)
        {
            LOGGER.log(Level.WARNING, "Error occured while getting user tp secret keys", re);

            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
        }
    }

    /**
     * Removes every stored key for the user but leaves the group and the preference alone. It
     * returns true only when the delete call succeeds, and any ResourceException becomes a general
     * error.
     */
    @Override
    public boolean deleteAll(ICRESTUri restUri) throws ICRESTException
    {
        try
        {
            User currentUser = IAMUtil.getCurrentUser();

            RestProtoUtil.DELETE(Accounts.getUserThirdPartySecretKeysURI(currentUser.getZaid(), currentUser.getZuid(), "_@DOUBLE_SLASH@"));

            // Unlike the other success responses, this one also adds a localized message as a
            // custom property.
            restUri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getCode()).setMessage(IAMStatusCode.StatusCode.USER_TP_SECRETKEY_DELETED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.MZA.TPSECRET.SUCCESS.DELETE"));

            return true;
        }
        catch (ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Error occured while deleting user tp secret keys", e);

            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage());
        }
    }
}
