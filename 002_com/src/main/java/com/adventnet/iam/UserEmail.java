package com.adventnet.iam;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the information of user common to the email associated to the user on various ways.
 * 
 */

public class UserEmail extends VO
{
	/**
	 * -1 marks ZUID and createdTime as not yet set.
	 */
	private long ZUID = -1;
	private String emailId = null;
	private long createdTime = -1;
	
	public static final int ZOHO_ID = 0;
	public static final int CONFIRMED_PRIMARY = 1;
	public static final int CONFIRMED_SECONDARY = 2;
	public static final int UNCONFIRMED_PRIMARY = 3;
	public static final int UNCONFIRMED_SECONDARY = 4;
	public static final int SCREEN_NAME = 5;
	public static final int PHONE_NUMBER = 6;
	public static final int GROUP_EMAIL = 7;
	public static final int TEMP_EMAIL = 8;
	
	/**
	 * Defaults to ZOHO_ID (0), so a bare UserEmail reports isLoginName() as true.
	 */
	private int status = ZOHO_ID;
	private boolean isZohoEmail = false;
	
	private boolean isMobileLoginNameConfirmed = false;
	private int type = -1;
	
	/**
	 * Creates a new instance of UserEmail object.
	 */
	public UserEmail()
	{
	}
	
	/**
	 * This method is used to create a UserEmail instance with the mandatory fields.
	 * @param emailId
	 * @param ZUID
	 * @param createdTime
	 * @param status
	 */
	public UserEmail(String emailId, long ZUID, long createdTime, int status)
	{
		Map<String, Object> map = new HashMap<String, Object>(4);
		map.put("EMAIL_ID", emailId);
		map.put("ZUID", ZUID);
		map.put("CREATED_TIME", createdTime);
		map.put("EMAIL_STATUS", status);
		// Forcing IS_ZOHO_EMAIL to false stops getIsZohoEmail from inferring true when status is
		// ZOHO_ID.
		map.put("IS_ZOHO_EMAIL", false);
		initialize(map);
	}
	
	/**
	 * Creates a new instance of userEmail object with a map of values.
	 * @param map
	 * @see HashMap
	 */
	public UserEmail(Map<String,Object> map)
	{
		super(map);
		initialize(map);
	}
	
	/**
	 * Invoked to initialize a new instance of UserEmail object with a map of values.
	 */
	@Override
	public void initialize(Map<String,Object> map)
	{
		this.emailId = (String)map.get("EMAIL_ID");
		this.ZUID = getLong(map.get("ZUID"));
		this.createdTime = getLong(map.get("CREATED_TIME"));
		this.status = getInteger(map.get("EMAIL_STATUS"));
		// Must follow the status assignment, because the fallback reads status.
		this.isZohoEmail = getIsZohoEmail(map, status);
		// MOBILE_LOGIN_STATUS is optional and defaults to false.
		this.isMobileLoginNameConfirmed = getBooleanValue(map, "MOBILE_LOGIN_STATUS", false);
		// TYPE tells the source apart: 8 an email, 5 a screen name, 6 a mobile screen name.
		this.type = getInteger(map, "TYPE", -1);
		super.initialize(map);
	}
	
	/**
	 * This method checks whether the email status value is zohoEmail or not.
	 * @param map
	 * @param status
	 * @return true if the email is a zohoEmail
	 */
	private boolean getIsZohoEmail(Map<String, Object> map,int status) {
		if(map.containsKey("IS_ZOHO_EMAIL")) {
			// The current field value is passed as the default. Re-initialising therefore keeps
			// the previous value, while a new instance starts from false.
			return getBooleanValue (map, "IS_ZOHO_EMAIL", isZohoEmail());
		}
		else if(status==ZOHO_ID)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns EmailID
	 * @return String
	 */
	public String getEmailId()
	{
		return emailId;
	}

	/**
	 * Sets EmailID
	 * @param emailId
	 */
	public void setEmailId(String emailId)
	{
		this.emailId = emailId;
	}

	/**
	 * Returns Account Created Time
	 * @return long
	 */
	public long getCreatedTime()
	{
		return this.createdTime;
	}

	/**
	 * Sets Account Created Time
	 * @param createdTime
	 */
	public void setCreatedTime(long createdTime)
	{
		this.createdTime = createdTime;
	}

	/**
	 * The kind of identifier this stands for (see initialize); -1 when not known.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Returns Status of the Email
	 * @return int
	 */
	public int getStatus()
	{
		return this.status;
	}

	/**
	 * Sets Status of the Email
	 * @param status
	 */
	public void setConfirmed(int status)
	{
		// Overwrites status with any int, unchecked. Unlike setConfirmed(boolean), it does no
		// mapping.
		this.status=status;
	}

	/**
	 * Returns ZUID of the Email
	 * @return long
	 */
	public long getZUID()
	{
		return this.ZUID;
	}
	
	public boolean isLoginName()
	{
		return status == ZOHO_ID;
	}
	
	public boolean isPrimary()
	{
		// Group and temp emails count as primary even though they are not among the four email
		// codes.
		return status == CONFIRMED_PRIMARY || status == UNCONFIRMED_PRIMARY || isGroupEmail() || isTempEmail();
	}

	public boolean isConfirmed()
	{
		// Zoho and temp emails count as confirmed regardless of status.
		return status == CONFIRMED_PRIMARY || status == CONFIRMED_SECONDARY || isZohoEmail() || isTempEmail();
	}

	public void setConfirmed(boolean confirm)
	{
		if(confirm)
		{
			// Only the two unconfirmed codes change. ZOHO_ID, SCREEN_NAME, PHONE_NUMBER,
			// GROUP_EMAIL and TEMP_EMAIL stay as they are.
			if(status == UNCONFIRMED_PRIMARY)
				status = CONFIRMED_PRIMARY;
			else if(status == UNCONFIRMED_SECONDARY)
				status = CONFIRMED_SECONDARY;
		}
		else
			status = status == CONFIRMED_PRIMARY ? UNCONFIRMED_PRIMARY : UNCONFIRMED_SECONDARY;
	}
	public void setPrimary(boolean primary)
	{
		if(primary)
		{
			// Only the two secondary codes are promoted. Every other status is left untouched.
			if(status == CONFIRMED_SECONDARY)
				status = CONFIRMED_PRIMARY;
			else if(status == UNCONFIRMED_SECONDARY)
				status = UNCONFIRMED_PRIMARY;
		}
		else
			status = status == CONFIRMED_PRIMARY ? CONFIRMED_SECONDARY : UNCONFIRMED_SECONDARY;
	}

	public static int computeStatus(boolean isConfirmed, boolean isPrimary)
	{
		// The four branches cover every input, so the result is always 1 to 4, and -1 is never
		// returned. For example, computeStatus(true, false) is 2.
		int status = -1;
		if(isConfirmed && isPrimary)
			status = CONFIRMED_PRIMARY;
		if(isConfirmed && !isPrimary)
			status = CONFIRMED_SECONDARY;
		if(!isConfirmed && isPrimary)
			status = UNCONFIRMED_PRIMARY;
		if(!isConfirmed && !isPrimary)
			status = UNCONFIRMED_SECONDARY;
		
		return status;
	}

	public boolean isGroupEmail()
	{
		return status == GROUP_EMAIL;
	}
	
	public boolean isTempEmail()
	{
		return status == TEMP_EMAIL;
	}
	public boolean isEmailId()
	{
		// True only for codes 1 to 4. Group and temp emails are excluded here, though isPrimary
		// counts them.
		return status == CONFIRMED_PRIMARY || status == CONFIRMED_SECONDARY || status == UNCONFIRMED_PRIMARY || status == UNCONFIRMED_SECONDARY;
	}

	public boolean isZohoEmail() {
		return isZohoEmail;
	}

	public void setZohoEmail(boolean isZohoEmail) {
		this.isZohoEmail = isZohoEmail;
	}

	public boolean isPhoneNumber()
	{
		return this.status == PHONE_NUMBER;
	}
	
	public boolean isScreenName()
	{
		return this.status == SCREEN_NAME;
	}

	public boolean isMobileLoginNameConfirmed()
	{
		return isMobileLoginNameConfirmed;
	}

	public void setMobileLoginNameConfirmed()
	{
		// Only ever sets true. Clearing the flag needs a new map passed to initialize.
		isMobileLoginNameConfirmed = true;
	}
}
