/*
 * Base class for sign-in push notifications sent through MTSImplementation. It holds the shared
 * content, configuration, user id, device-login flag and notification type. Subclasses supply the
 * MTS API, target URL, JSON body and response check. Setters return the concrete subclass type
 * through the self-referencing generic T, so calls chain on a subclass without casts. send hands
 * the whole object to MTSImplementation and reports its boolean result.
 */
package com.zoho.accounts.internal.push;

import com.zoho.accounts.phone.MTSImplementation;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class AbstractPushNotification<T extends AbstractPushNotification<T>> {
	protected String appID;
	protected boolean deviceLogin = false;
	protected PushContent notification = null;
	protected PushConfiguration configuration = null;
	protected String zuid;
	/**
	 * Stays RAW until setNotificationType is called.
	 */
	protected NotificationType notificationType = NotificationType.RAW;

	/**
	 * Wire names for keys of the outgoing JSON body; subclasses use getKeyName instead of literal
	 * strings.
	 */
	public enum SignInPushNotificationKey {
		PUSH("push"),
		DEVICE_NAME("device_name"),
		DEVICE_LOGIN("is_device_login"),
		DATA("data"),
		NOTIFICATION("notification"),
		CONFIGURATION("configuration"),
		DEVICE_TOKEN("device_token"),
		NOTIFICATION_TYPE("notificationType"),
		OS_VERSION("version"),
		ZOID("zoid"),
		ZUID("zuid"),
		APNS_NODE("apnsmode"),
		APP_VERSION("app_version"),
		APP_NAME("app_name"),
		DEVICES("devices")
		;

		private String keyName;

		private SignInPushNotificationKey(String keyName) {
			this.keyName = keyName;
		}

		public String getKeyName() {
			return this.keyName;
		}
	}

	public enum NotificationType {
		RAW("RAW"), TOAST("TOAST");

		private String notificationType;

		NotificationType(String notificationType) {
			this.notificationType = notificationType;
		}

		String value() {
			return this.notificationType;
		}

		/**
		 * Matches case-insensitively against each constant's wire value, so "toast" gives TOAST.
		 * Null or unknown text falls back to RAW, because equalsIgnoreCase(null) is false.
		 */
		NotificationType getNotificationType(String notificationType) {
			for (NotificationType type : values()) {
				if (type.value().equalsIgnoreCase(notificationType)) {
					return type;
				}
			}
			return RAW;
		}
	}


	/**
	 * None of the arguments are checked here; BatchPushNotification.toJSON returns null when
	 * content or configuration is null.
	 */
	public AbstractPushNotification(PushContent notification,PushConfiguration configuration,String zuid) {
		this.notification = notification;
		this.configuration = configuration;
		this.zuid=zuid;
	}
	


	/**
	 * The unchecked cast to T holds only while each subclass names itself as T, as
	 * BatchPushNotification does.
	 */
	public T setAppID(String appID) {
		this.appID = appID;
		return (T) this;
	}

	public String getAppID() {
		return appID;
	}

	public T setDeviceLogin(boolean deviceLogin) {
		this.deviceLogin = deviceLogin;
		return (T) this;
	}

	public boolean getDeviceLogin() {
		return deviceLogin;
	}

	public T setNotificationType(NotificationType notificationType) {
		this.notificationType = notificationType;
		return (T)this;
	}

	public NotificationType getNotificationType() {
		return notificationType;
	}

	public String toJSONString() {
		return toJSON().toString();
	}

	private static final Logger LOGGER = Logger.getLogger(AbstractPushNotification.class.getName());

	/**
	 * Any exception from the MTS call is logged with the upper-cased API key name and turned into
	 * false, so callers learn of failure only through the return value.
	 */
	public boolean send() {
		try {
			return new MTSImplementation().sendPushNotification(this);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while sending {0} Notification for Sign-In, Exception: {1}", new Object[] { getMTSAPI().apiKeyName.toUpperCase(), e });
			return false;
		}
	}

	public abstract MTSImplementation.MTSAPI getMTSAPI();


	public abstract String getMTSURL() throws Exception;

	/**
	 * BatchPushNotification calls this from its constructor to prepare the device array that
	 * toJSON embeds.
	 */
	protected abstract void buildDeviceDetails();

	public abstract JSONObject toJSON();

	public abstract boolean parseResponse(JSONObject mtsResponse);



}
