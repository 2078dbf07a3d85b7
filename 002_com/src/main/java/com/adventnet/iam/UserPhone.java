package com.adventnet.iam;

import java.util.Map;

/**
 * A mobile number of a user with its dialing code, mode (sign-in, recovery or second factor
 * number) and state. The IAM format of a number is dialingcode-number ("91-9876543210"); the
 * display format is +dialingcode number. It is built from the column map that
 * ProtoToZliteUtil.toUserPhoneNumber fills, or from a number in IAM format.
 */
public class UserPhone extends VO {

	private static final long serialVersionUID = 1L;

	private static final String SEPARATOR = "-"; //No I18N

	private long ZUID = -1;
	private String phoneNumber = null;
	private String countryCode = null;
	private String dialingCode = null;
	private boolean primary = false;
	private boolean verified = false;
	private long createdTime = 0L;
	private long modifiedTime = 0L;
	private int mode = -1;

	public UserPhone() {
	}

	/**
	 * A number in IAM format; a number without dialing code keeps the whole text as its number.
	 */
	public UserPhone(String iamFormatMobile) {
		if (iamFormatMobile != null) {
			String mobile = iamFormatMobile.trim();
			int index = mobile.indexOf(SEPARATOR);
			if (index > 0) {
				this.dialingCode = stripPlus(mobile.substring(0, index));
				this.phoneNumber = mobile.substring(index + 1);
			} else {
				this.phoneNumber = mobile;
			}
		}
	}

	public UserPhone(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.ZUID = getLong(map, "ZUID", -1);
		this.phoneNumber = getString(map.get("PHONE_NUMBER"));
		this.countryCode = getString(map.get("COUNTRY_CODE"));
		this.dialingCode = stripPlus(getString(map.get("DIAL_CODE")));
		this.primary = getBooleanValue(map, "IS_PRIMARY", false);
		this.verified = getBooleanValue(map, "IS_VERIFIED", false);
		this.createdTime = getLong(map, "CREATED_TIME", 0L);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", 0L);
		this.mode = getInteger(map, "MODE", -1);
		super.initialize(map);
	}

	private static String stripPlus(String code) {
		return code != null && code.startsWith("+") ? code.substring(1) : code; //No I18N
	}

	/**
	 * Only the digits of a number, so that "98765 43210" and "98765-43210" read the same.
	 */
	private static String digits(String value) {
		return value == null ? "" : value.replaceAll("[^0-9]", ""); //No I18N
	}

	/**
	 * The number in IAM format, dialingcode-number; the bare digits when there is no dialing code.
	 */
	public static String formatToIAMMobile(String dialingCode, String mobile) {
		String code = digits(dialingCode);
		return code.isEmpty() ? digits(mobile) : code + SEPARATOR + digits(mobile);
	}

	/**
	 * The number as shown to a user, +dialingcode number.
	 */
	public static String formatToDisplayMobile(String dialingCode, String mobile) {
		String code = digits(dialingCode);
		return code.isEmpty() ? digits(mobile) : "+" + code + " " + digits(mobile); //No I18N
	}

	public String getIAMFormatMobile() {
		return formatToIAMMobile(dialingCode, phoneNumber);
	}

	public long getZUID() {
		return ZUID;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getDialingCode() {
		return dialingCode;
	}

	public boolean isPrimary() {
		return primary;
	}

	public boolean isVerified() {
		return verified;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public int getMode() {
		return mode;
	}
}
