package com.adventnet.iam;

import java.util.Map;

/**
 * A user's preferences: theme, date format, fonts, newsletter subscription, the state and option
 * of the second factor, and who may see the photo. It is built from the column map that
 * ProtoToZliteUtil.toUserPreference fills.
 */
public class UserPreference extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * The values held in USER_TFA_STATUS: off, on with a second factor, turned off by the user,
	 * and on with the app.
	 */
	public static final int TFA_NOT_CONFIGURED = 0;
	public static final int TFA_ENABLED = 1;
	public static final int TFA_DISABLED = 2;
	public static final int APP_ENABLED = 3;

	private long ZUID = -1;
	private String theme = null;
	private String dateFormat = null;
	private String userFonts = null;
	private int newsLetterSubscription = 0;
	private int userTFAStatus = TFA_NOT_CONFIGURED;
	private int tfaPrefOption = -1;
	private boolean passwordExpiryNotificationEnabled = true;
	private int photoViewPermission = 0;
	private boolean userPhotoExist = false;

	public UserPreference() {
	}

	public UserPreference(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.ZUID = getLong(map, "ZUID", -1);
		this.theme = getString(map.get("THEME"));
		this.dateFormat = getString(map.get("DATE_FORMAT"));
		this.userFonts = getString(map.get("USER_FONTS"));
		this.newsLetterSubscription = getInteger(map, "NEWS_LETTER_SUBSCRIPTION", 0);
		this.userTFAStatus = getInteger(map, "USER_TFA_STATUS", TFA_NOT_CONFIGURED);
		this.tfaPrefOption = getInteger(map, "TFA_PREF_OPTION", -1);
		this.passwordExpiryNotificationEnabled = getBooleanValue(map, "ENABLE_PASSWORD_EXPIRY_NOTIFICATION", true);
		this.photoViewPermission = getInteger(map, "PHOTO_VIEW_PERMISSION", 0);
		this.userPhotoExist = getBooleanValue(map, "USER_PHOTO_EXIST", false);
		super.initialize(map);
	}

	public long getZUID() {
		return ZUID;
	}

	public void setZUID(long zuid) {
		this.ZUID = zuid;
	}

	public String getTheme() {
		return theme;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getUserFonts() {
		return userFonts;
	}

	public int getNewsLetterSubscription() {
		return newsLetterSubscription;
	}

	public int getUserTFAStatus() {
		return userTFAStatus;
	}

	public void setUserTFAStatus(int userTFAStatus) {
		this.userTFAStatus = userTFAStatus;
	}

	public int getTFAPrefOption() {
		return tfaPrefOption;
	}

	public boolean isPasswordExpiryNotificationEnabled() {
		return passwordExpiryNotificationEnabled;
	}

	public int getPhotoViewPermission() {
		return photoViewPermission;
	}

	public boolean isUserPhotoExist() {
		return userPhotoExist;
	}

	/**
	 * Second factor on, with an SMS, TOTP, hardware key or other configured option.
	 */
	public boolean isUsingTFA() {
		return userTFAStatus == TFA_ENABLED;
	}

	/**
	 * Second factor on, through the app on the user's device.
	 */
	public boolean isUsingApp() {
		return userTFAStatus == APP_ENABLED;
	}

	public boolean isTFAEnabled() {
		return isUsingTFA() || isUsingApp();
	}

	public boolean isMFAEnabled() {
		return isTFAEnabled();
	}
}
