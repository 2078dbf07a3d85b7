/*
 * Holds delivery settings for one push, such as badge, delay, sound, priority, expiry, title and
 * collapse key, and serializes them into the configuration JSON. The constructor fills
 * type-dependent values from the PushUtil.PushType once. Setters called afterwards overwrite those
 * values. toJSON merges customConfiguration entries last, so they override any standard key of the
 * same name.
 */
package com.zoho.accounts.internal.push;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.PushUtil;

import org.json.JSONObject;

public class PushConfiguration
{
	/**
	 * These defaults remain when no push type is given: badge 1, no delay, background refresh and
	 * sound on, expiry -1.
	 */
	private int badge=1;
	private int delay = 0;
	private String appVersion;
	private boolean backGroundAppRefresh = true;
	private boolean sound = true;
	private String dataPriority;
	private String title;
	private int expiryTime = -1;
	private JSONObject customConfiguration;
	private String collapseKey;
	private PushUtil.PushType pushType;
	
	/**
	 * Wire names used by toJSON.
	 */
	public enum ConfigurationKey {
		BADGE("badge"),
		DELAY("delay"),
		APP_VERSION("app_version"),
		BACKGROUND_APP_REFRESH("bgAppRefresh"),
		SOUND("sound"),
		DATA_PRIORITY("data_priority"),
		TITLE("title"),
		EXPIRY_TIME("expiry_time"),
		COLLAPSE_KEY("collapse_key"),
		;
		
		private String keyName;
		
		private ConfigurationKey(String keyName) {
			this.keyName = keyName;
		}
		
		public String getKeyName() {
			return this.keyName;
		}
	}
	
	public PushConfiguration(PushUtil.PushType pushType,String title) {
		this.pushType=pushType;
		this.title=title;
		buildPushTypeInformation();
	}
	
	public PushUtil.PushType getPushType() {
		return pushType;
	}
	public String getTitle() {
		return title;
	}
	
	public void setBadge(int badge) {
		this.badge=badge;
	}
	
	public int getBadge(int badge) {
		return this.badge;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}
	
	public int getDelay() {
		return this.delay;
	}
	
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public String getAppVersion() {
		return this.appVersion;
	}
	
	public void setBackGroundAppRefresh(boolean backGroundAppRefresh) {
		this.backGroundAppRefresh = backGroundAppRefresh;
	}
	
	public boolean getBackGroundAppRefresh() {
		return this.backGroundAppRefresh;
	}
	
	public void setSound(boolean sound) {
		this.sound = sound;
	}
	
	public boolean getSound() {
		return this.sound;
	}
	
	public void setDataPriority(String dataPriority) {
		this.dataPriority = dataPriority;
	}
	
	public String getDataPriority() {
		return this.dataPriority;
	}

	public void setExpiryTime(int expiryTime) {
		this.expiryTime = expiryTime;
	}
	
	public int getExpiryTime() {
		return this.expiryTime;
	}
	
	public void setCustomConfiguration(JSONObject customConfiguration) {
		this.customConfiguration = customConfiguration;
	}
	
	public JSONObject getCustomConfiguration() {
		return this.customConfiguration;
	}
	
	public String getCollapseKey() {
		return collapseKey;
	}

	public void setCollapseKey(String collapseKey) {
		this.collapseKey = collapseKey;
	}
	
	/**
	 * A delay applies only to a REAUTH_PUSH sent while the current OAuth token belongs to an SSO
	 * mobile-app client. It is read from configuration key reauth.ios.push.delay, with 2 as the
	 * default. Every other case gives 0.
	 */
	private int getDelayOfPushType(PushUtil.PushType pushType) {
		if(AccountsUtil.getCurrentOAuthToken() != null && AccountsUtil.getCurrentOAuthToken().getClientType()==AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() && pushType == PushUtil.PushType.REAUTH_PUSH) {
			return (Integer)AccountsConfiguration.getConfigurationTyped("reauth.ios.push.delay",2);
		}
		return 0;
	}
	
	private void buildPushTypeInformation() {
		// A null type leaves every field at its default.
		if(pushType==null) return;
		// REVOKE_PUSH sets badge to -1; other types keep 1.
		if(pushType==PushUtil.PushType.REVOKE_PUSH)
			setBadge(-1);
		setDelay(getDelayOfPushType(pushType));
		setDataPriority(pushType.getdataPriority());
		setExpiryTime(pushType.getexpiryTime());
		// Boolean.parseBoolean yields true only for "true" in any letter case, so null or other
		// text turns sound off.
		setSound(Boolean.parseBoolean(pushType.getsound()));
	}
	
	public JSONObject toJSON() {
		JSONObject rslt = new JSONObject();
		// Null string fields such as appVersion, title, dataPriority or collapseKey are left out
		// of the result, because org.json put removes a key given null.
		rslt.put(ConfigurationKey.BADGE.getKeyName(), badge);
		// A delay of 0 or less becomes null and is dropped, so the key appears only for positive
		// delays: 2 is sent, 0 is not.
		rslt.put(ConfigurationKey.DELAY.getKeyName(), delay>0?Integer.valueOf(delay):null);
		rslt.put(ConfigurationKey.APP_VERSION.getKeyName(),appVersion);
		rslt.put(ConfigurationKey.BACKGROUND_APP_REFRESH.getKeyName(), backGroundAppRefresh);
		rslt.put(ConfigurationKey.SOUND.getKeyName(), sound);
		rslt.put(ConfigurationKey.DATA_PRIORITY.getKeyName(), dataPriority);
		rslt.put(ConfigurationKey.TITLE.getKeyName(), title);
		// Expiry is sent as seconds text, so 30 becomes "30s" and the default -1 becomes "-1s".
		rslt.put(ConfigurationKey.EXPIRY_TIME.getKeyName(), expiryTime+"s");
		rslt.put(ConfigurationKey.COLLAPSE_KEY.getKeyName(), collapseKey);
		// Custom keys are copied after the standard ones, so a custom "badge" of 5 replaces the
		// computed badge.
		if(customConfiguration != null) {
			for(String key : customConfiguration.keySet()) {
				rslt.put(key, (Object) customConfiguration.get(key));
			}
		}
		return rslt;
	}
	
	public String toJSONString() {
		return toJSON().toString();
	}
}
