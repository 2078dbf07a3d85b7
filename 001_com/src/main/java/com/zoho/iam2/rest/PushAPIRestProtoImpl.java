/*
 * Serves push-notification requests by resolving the service, user and device and passing them to
 * PushUtil, which builds the JSON response. Each method catches every exception, including the
 * IAMException it throws itself for a missing service, user or device. It logs the exception as a
 * warning and returns a JSON object with the process-error code and the exception message instead
 * of throwing.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PushAPI;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.PushUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PushAPIRestProtoImpl implements PushAPI
{
	private static final Logger LOGGER = Logger.getLogger(PushAPIRestProtoImpl.class.getName());
	
	/**
	 * The checks run in order: service, then user, then device. The first one that fails ends the
	 * request with its error code's description as the message.
	 */
	public JSONObject sendPush(String serviceName, String zuid, String edeviceToken, JSONObject data) throws IAMException
	{
		try
		{
			Service service = Util.SERVICEAPI.getService(serviceName);
			if(!IAMUtil.isValid(service))
			{
				throw new IAMException(IAMException.IAMErrorCode.AA117, IAMException.IAMErrorCode.AA117.getDescription());
			}
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U101, IAMException.IAMErrorCode.U101.getDescription());
			}
			// The device token arrives encrypted and is decrypted here. The permalink computed
			// from the plain token is the key used to fetch the user's device record.
			String deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", edeviceToken, false);
			AccountsProto.Account.User.UserDevice device = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(),AccountsUtil.computeAutoPermaLink(deviceToken)).GET();
			if(device == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z221 , IAMException.IAMErrorCode.Z221.getDescription());
			}
			JSONObject responseJSON = PushUtil.generatePushNotification(service, user, device, data);
			return responseJSON;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while sending custom push notification for "+serviceName,e);
			return new JSONObject().put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).put("message", e.getMessage());
		}
	}
	
	/**
	 * Only the PushUtil call sits inside the try. Any failure there, such as a bad token, becomes
	 * an error JSON.
	 */
	@Override
	public JSONObject verifyPush(String encryptedToken, int status, User user, AccountsProto.Account.User.UserDevice device, String data)
	{
		try
		{
			JSONObject responseJSON = PushUtil.verifyPushNotification(user, device, encryptedToken, status, data);
			return responseJSON;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while verify push notification for "+user.getZuid(),e);
			return new JSONObject().put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).put("message", e.getMessage());
		}
	}
	
	/**
	 * Looks up the user by ZUID and asks PushUtil for the status of the given token. An unknown
	 * user is reported through the error JSON, not thrown.
	 */
	public JSONObject getStatus(String zuid, String token) throws IAMException
	{
		try 
		{
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U101, IAMException.IAMErrorCode.U101.getDescription());
			}
			JSONObject responseJSON = PushUtil.getPushNotificationStatus(user, token);
			return responseJSON;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while getting push status for "+zuid,e);
			return new JSONObject().put("code", IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).put("message", e.getMessage());
		}
	}


}
