/*
 * Builds the batch-push request for a list of a user's devices. The constructor turns each device
 * into a JSON entry once. toJSON later wraps that array with the org and user ids, device-login
 * flag, notification type, configuration and content. Requests target the BATCH_PUSH MTS API, and
 * parseResponse accepts a reply only when that API's section reports status true.
 */
package com.zoho.accounts.internal.push;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.phone.MTSImplementation;
import com.zoho.resource.CodecUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BatchPushNotification extends AbstractPushNotification<BatchPushNotification> 
{
	private String zoid = null;
	private List<AccountsProto.Account.User.UserDevice> userDevices;
	/**
	 * Filled once by the constructor; later changes to the userDevices list are not reflected
	 * here.
	 */
	private JSONArray devices = null;

	public BatchPushNotification(List<AccountsProto.Account.User.UserDevice> userDevices,PushContent notification,PushConfiguration pushConfiguration, String zoid, String zuid)
	{
		super(notification, pushConfiguration, zuid);
		this.zoid=zoid;
		this.userDevices = userDevices;
		buildDeviceDetails();
	}
	
	@Override
	protected void buildDeviceDetails() {
		// When IAMUtil.isValid rejects the device list, devices stays null.
		if(!IAMUtil.isValid(this.userDevices) ) {
			return;
		}
		devices  = new JSONArray();
		for(AccountsProto.Account.User.UserDevice device: this.userDevices) {
			// Null entries are skipped, so the array can be shorter than the list.
			if(device == null) {
				continue;
			}
			JSONObject detail = new JSONObject();
			detail.put(SignInPushNotificationKey.APP_NAME.getKeyName(), device.getAppId());
			detail.put(SignInPushNotificationKey.DEVICE_TOKEN.getKeyName(), device.getDeviceToken());
			detail.put(SignInPushNotificationKey.APP_VERSION.getKeyName(), device.getAppVersion());
			detail.put(SignInPushNotificationKey.OS_VERSION.getKeyName(), device.getDeviceOsVersion());
			detail.put(SignInPushNotificationKey.APNS_NODE.getKeyName(), device.getApnsMode());
			// The device name is Base32-encoded from its bytes in the platform default charset.
			detail.put(SignInPushNotificationKey.DEVICE_NAME.getKeyName(), CodecUtil.BASE32_ENCODE(device.getDeviceName().getBytes()));
			
			this.devices.put(detail);
		}	
	}

	@Override
	public MTSImplementation.MTSAPI getMTSAPI() {
		return MTSImplementation.MTSAPI.BATCH_PUSH;
	}

	@Override
	public String getMTSURL() throws Exception {
		// The query string from getMTSAppParams is appended after '?' to the BATCH_PUSH URI.
		return getMTSAPI().getURI()+"?"+MTSImplementation.getMTSAppParams();
	}

	@Override
	public boolean parseResponse(JSONObject mtsResponse) {
		// True only when the response exists, holds an object under this API's JSON key, and that
		// object's status is true. A missing status counts as false, and a non-object value makes
		// getJSONObject throw.
		return mtsResponse!=null && mtsResponse.has(getMTSAPI().getJsonKey()) && mtsResponse.getJSONObject(getMTSAPI().getJsonKey()).optBoolean("status",false);
	}

	@Override
	public JSONObject toJSON() {
		// Returns null when content or configuration is missing.
		if(notification==null||configuration==null) return null;
		
		JSONObject data = new JSONObject();
		// Content goes in as serialized text inside data, while configuration below is nested as a
		// JSON object.
		data.put(SignInPushNotificationKey.NOTIFICATION.getKeyName(), notification.toJSONString());
		
		JSONObject rslt = new JSONObject();
		// A null devices array leaves this key out, since org.json put removes a key given null.
		rslt.put(SignInPushNotificationKey.DEVICES.getKeyName(), devices);
		rslt.put(SignInPushNotificationKey.ZOID.getKeyName(),zoid);
		rslt.put(SignInPushNotificationKey.ZUID.getKeyName(),zuid);
		rslt.put(SignInPushNotificationKey.DEVICE_LOGIN.getKeyName(), deviceLogin);
		rslt.put(SignInPushNotificationKey.NOTIFICATION_TYPE.getKeyName(), notificationType);
		rslt.put(SignInPushNotificationKey.CONFIGURATION.getKeyName(), configuration.toJSON());
		rslt.put(SignInPushNotificationKey.DATA.getKeyName(), data);

		return rslt;
	}

}
