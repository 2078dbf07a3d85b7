/*
 * Turns one user device record, a push content and a push configuration into a request for the MTS
 * push API. The constructor gives the content, configuration and zuid to the parent, then
 * buildDeviceDetails copies the device's app id, name, token, OS version, owner zuid and APNS mode
 * into fields. getMTSURL and toJSON build the request from those fields, and parseResponse reads
 * the reply.
 */
package com.zoho.accounts.internal.push;

import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.phone.MTSImplementation;
import com.zoho.resource.CodecUtil;

import org.json.JSONObject;

/**
 * This implementation of abstract push notification carries the sign-in push data of a user device,
 * so that it can be used to send the push data through MTS
 */
public class PushNotification extends AbstractPushNotification<PushNotification>
{

    /**
     * Source of every device field below; when null, those fields stay null.
     */
    private        AccountsProto.Account.User.UserDevice userDevice;
    /**
     * These null initializers run after the parent constructor returns and before the rest of this
     * constructor, so the fields are filled only by the buildDeviceDetails call below.
     */
    private              String                          deviceName     = null;
    private              String                          deviceToken    = null;
    private              String                          version        = null;
    private              String                          apnsMode       = null;

    public  PushNotification(AccountsProto.Account.User.UserDevice userDevice, PushContent notification, PushConfiguration pushConfiguration, String zuid)
    {
        super(notification, pushConfiguration, zuid);
        this.userDevice = userDevice;
        // Runs after userDevice is set because it reads that field; it also replaces the zuid
        // given to super with the device owner's zuid.
        buildDeviceDetails();
    }

    public  String                                  getDeviceName()
    {
        return deviceName;
    }

    public  String                                  getDeviceToken()
    {
        return deviceToken;
    }

    public  String                                  getVersion()
    {
        return version;
    }

    public  String                                  getAPNSMode()
    {
        return apnsMode;
    }

    @Override
    protected   void                                buildDeviceDetails()
    {
        // With no device, appID, zuid and deviceLogin keep the values the parent set.
        if(userDevice == null)
        {
            return;
        }
        appID           = userDevice.getAppId();
        deviceName      = userDevice.getDeviceName();
        deviceToken     = userDevice.getDeviceToken();
        version         = userDevice.getDeviceOsVersion();
        zuid            = userDevice.getParent().getZuid();
        apnsMode        = userDevice.getApnsMode();
        deviceLogin     = false;
    }

    @Override
    public  MTSImplementation.MTSAPI                getMTSAPI()
    {
        return MTSImplementation.MTSAPI.PUSH;
    }

    @Override
    public  String                                  getMTSURL() throws  Exception
    {
        // Gives the form <push URI>?<MTS app params>&app_name=<app id>.
        return getMTSAPI().getURI() + "?" + MTSImplementation.getMTSAppParams() + "&app_name=" + getAppID();
    }

    @Override
    public  boolean                                 parseResponse(JSONObject jsonObject)
    {
        // True only when the reply holds an object under the push API's JSON key whose status
        // equals "success" in any case, so {key:{status:"SUCCESS"}} passes. A missing status reads
        // as "" and fails, and a non-object value under the key makes getJSONObject throw.
        return jsonObject != null && jsonObject.has(getMTSAPI().getJsonKey()) && jsonObject.getJSONObject(getMTSAPI().getJsonKey()).optString("status", "").equalsIgnoreCase("success");
    }

    @Override
    public  JSONObject                              toJSON()
    {
        // With no content or configuration, null is returned.
        if(notification != null && configuration != null)
        {
            JSONObject  data    = new JSONObject();
            // The content goes in as a JSON string inside a nested data object.
            data.put(AbstractPushNotification.SignInPushNotificationKey.NOTIFICATION.getKeyName(),   notification.toJSONString());
            JSONObject  rslt    = new JSONObject();
            // The name becomes bytes in the platform default charset and is then Base32-encoded.
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.DEVICE_NAME.getKeyName(),     CodecUtil.BASE32_ENCODE(deviceName.getBytes()));
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.DEVICE_LOGIN.getKeyName(),    deviceLogin);
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.DATA.getKeyName(),             data);
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.CONFIGURATION.getKeyName(),    configuration.toJSON());
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.DEVICE_TOKEN.getKeyName(),     deviceToken);
            // An unset notification type falls back to RAW.
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.NOTIFICATION_TYPE.getKeyName(),notificationType != null ? notificationType.value(): NotificationType.RAW.value());
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.OS_VERSION.getKeyName(),       version);
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.ZUID.getKeyName(),             zuid);
            rslt.put(AbstractPushNotification.SignInPushNotificationKey.APNS_NODE.getKeyName(),         apnsMode);
            return      rslt;
        }
        return  null;
    }
}
