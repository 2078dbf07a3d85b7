/*
 * Declares three push calls on a user's devices, each answering with a JSONObject.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsProto;
import org.json.JSONObject;

/**
 * Push notifications to the mobile devices of a user.
 */
public interface PushAPI {

    JSONObject sendPush(String serviceName, String zuid, String edeviceToken, JSONObject data) throws IAMException;
    /**
     * Takes User and device objects where the others take a zuid string.
     */
    JSONObject verifyPush(String encryptedToken, int status, User user, AccountsProto.Account.User.UserDevice device, String data) throws IAMException;
    JSONObject getStatus(String zuid, String token) throws IAMException;
}
