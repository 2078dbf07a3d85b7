/*
 * Settles a pending push-approval request for the current user. The push details must already be
 * in the thread-local "ar_data": its status must be PENDING, and its allowed_number is compared
 * with the number the client sent. A match stores ACCEPTED and a mismatch stores REJECTED in the
 * recovery cache, keyed by the user's zuid and the request identifier. In both cases an ignore
 * push then goes to the device tokens in the thread-local "pns_remaining_tokens".
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Use Case : Verifies the number chosen on the push, marks the push as accepted or rejected and sends an ignore push to the remaining devices.
 */
public class ZAppsPushStatusResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(ZAppsPushStatusResource.class.getName());

    @Override
    public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException
    {
        try
        {
            // A missing identifier is reported as the same invalid-token error as a missing or
            // non-pending push record.
            if(identifier == null)
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
            }
            
            User currentUser = IAMUtil.getCurrentUser();

            @SuppressWarnings("unchecked")
            Map<String, String> map = (HashMap<String, String>)ThreadLocalObjects.getThreadLocal("ar_data");
            
            // Only a push that is still pending can be answered, so a record that is already
            // settled or missing fails here.
            if(map == null || AccountsInternalConst.DevicePushStatus.PENDING.getStatus() != IAMUtil.getInt(map.get("status")))
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ONEAUTH.ERROR.INVALID.TEMPTOKEN"));
            }
            
            int allowedNumber = IAMUtil.getInt(map.get("allowed_number"));

            int status = resourceObject.getInt("status");

            boolean isAccepted = false;

            AccountsInternalConst.DevicePushStatus devicePushStatus;
            
            // A wrong number is not an error. For example, allowed_number 42 with status 17 stores
            // REJECTED, still sends the ignore push and returns success with the "denied" message.
            if(allowedNumber == status)
            {
                isAccepted = true;
                
                devicePushStatus = AccountsInternalConst.DevicePushStatus.ACCEPTED;
            }
            else
            {
                devicePushStatus = AccountsInternalConst.DevicePushStatus.REJECTED;        
            }
            
            // The status is stored as the decimal string of the enum's integer status.
            RecoveryUtil.updateRecoveryDataCacheValue(currentUser.getZuid(), identifier, "status", String.valueOf(devicePushStatus.getStatus()));

            sendIgnorePushToRemainingDevices(identifier, currentUser.getZuid(), map.get("unique_id"));
            
            restURI.getRESTRepresentation().addCustomProperty("code", devicePushStatus.getStatusCode().getCode()).setMessage(devicePushStatus.getStatusCode().getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage(isAccepted ?  "IAM.ONEAUTH.SUCCESS.RECOVERY.APPROVED" : "IAM.ONEAUTH.SUCCESS.RECOVERY.DENIED"));
            
            return new WriteResourceObject(restURI);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception occured during pns push status verification", e);

            throw Util.getICRESTException(e);
        }
    }
    
    /**
     * This step is best effort: it does nothing when the token list is null or empty, and any
     * exception is only logged. A failed push therefore never undoes the stored status. It reads
     * thread-local values, so it has to run on the thread that handles the request.
     */
    public static void sendIgnorePushToRemainingDevices(String sessionToken, String zuid, String currentUid)
    {
        try
        {
            @SuppressWarnings("unchecked")
            List<String> commonTokenIds = (List<String>) ThreadLocalObjects.getThreadLocal("pns_remaining_tokens");

            if(commonTokenIds != null && commonTokenIds.size() > 0)
            {
                JSONObject json = new JSONObject();

                // The payload holds the HIDE push type, the session token and the responding
                // device's unique_id.
                json.put("push_type", PushUtil.PushUseCase.HIDE.name());
                json.put("session_token", sessionToken);
                json.put("unique_id", currentUid);
                
            	// The push service name also comes from a thread-local value, and currentUid is
            	// passed again as the final argument.
            	AccountsSetup.getInstance().sendPNSPush(zuid, (String) ThreadLocalObjects.getThreadLocal("pns_service_name"), commonTokenIds, "PNS push", json.toString(), currentUid);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while sending ignore push to remaining device" , e);   
        }    
    }
}
