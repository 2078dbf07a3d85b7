package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.iam.servlet.PhoneServlet;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.Accounts.UserMobileURI;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.User.UserMobile;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PhoneUtil
{
	private static final Logger LOGGER = Logger.getLogger(PhoneServlet.class.getName());

	/**
	 * Any IAMException from validation is reported as an invalid number.
	 */
	public static boolean isValidNumber(String number, String countryCode)
	{
		try
		{
			return MobileNoValidator.getInstance(countryCode, number).isValidMobileWithCountryCode();
		}
		catch(IAMException e)
		{
			return false;
		}
	}

	public static String getValidPhoneNumber(String countryCode, String mobileNo){
		try{
			if(!Util.isValid(countryCode) || !Util.isValid(mobileNo)){
				return null;
			}
			// Removes one zero at a time while "00" leads, e.g. "0044..." becomes "044..." and
			// stops.
			while(mobileNo.startsWith("00")){			//No I18N
				mobileNo = mobileNo.substring(1, mobileNo.length());
			}
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			// Only the national number is returned; the country code is dropped. Parse failures
			// are logged and give null.
			mobileNo  = (phoneUtil.parse(mobileNo, countryCode).getNationalNumber())+"";		//No I18N
			return mobileNo;
		}catch(Exception ex){
			LOGGER.log(Level.WARNING, "@@@PhoneUtil PhoneNumberUtil Exception while parsing mobile number " + mobileNo, ex);
		}
		return null;
	}

	/***
	 * Gets User 2FA number. If more than one 2FA number exists for a User, then returns any one. If no 2FA number is configured, null is returned. 2FA numbers are verified.
	 * For getting all 2FA numbers of a User use the method {@link #getUserTFANumbers(User)}
	 * @param user
	 * @return UserMobile object of one verified 2FA number.
	 * @throws ResourceException
	 */
	public static Account.User.UserMobile getUserTFANumber(User user) throws ResourceException 
	{
		if (user != null)
		{
			// Returns the first verified 2FA number in the order the server returns them.
			UserMobile[] ums = getUserVerifiedNumbers(user);
			if (ums != null) 
			{
				for (UserMobile um : ums)
				{
					if (um.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
						return um;
					}
				}
			}
		}
		return null;
	}
	
	/***
	 * Gets User Primary 2FA number. If no Primary 2FA number is configured, null is returned. 2FA numbers are verified.
	 * @param user
	 * @return UserMobile object of one verified Primary 2FA number.
	 * @throws ResourceException
	 */
	public static Account.User.UserMobile getUserPrimaryTFANumber(User user) throws ResourceException 
	{
		if (user != null)
		{
			UserMobile[] ums = getUserVerifiedNumbers(user);
			if (ums != null)
			{
				for(UserMobile um : ums){
					// Both the 2FA mode and the primary flag must match; a non-primary 2FA number
					// alone gives null.
					if(um.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() && um.getIsPrimary()){
						return um;
					}
				}
			}
		}
		return null;
	}

	/***
	 * Gets all 2FA numbers configured by a User. If no 2FA number is configured, null is returned. 2FA numbers are verified.
	 * @param user
	 * @return Array of UserMobile objects of verified 2FA numbers.
	 * @throws IAMException
	 */
	public static UserMobile[] getUserTFANumbers(User user) throws IAMException 
	{
		if (user != null)
		{
			// Filtering by mode and verification is done by the query, unlike getUserTFANumber
			// which filters locally.
			Criteria c1 = new Criteria(RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, true);
			UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(c1).build();
			UserMobile[] ums = RestProtoUtil.GETS(uri);
			return ums;
		}
		return null;
	}

	/***
	 * Gets all Recovery numbers of a User. If no recovery number is configured, null is returned. Recovery numbers are verified.
	 * @param user
	 * @return Array of UserMobile object of Recovery numbers.
	 * @throws ResourceException
	 */
	public static UserMobile[] getUserRecoveryNumbers(User user) throws ResourceException 
	{
		if (user != null)
		{
			Criteria c2 = new Criteria(RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, true);
			UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(),user.getZUID()).getQueryString().setCriteria(c2).build();
			UserMobile[] ums = uri.GETS();
			return ums;
		}
		return null;
	}

	public static UserMobile[] getUnverifiedUserRecoveryNumbers(User user) throws ResourceException 
	{
		if (user != null)
		{
			Criteria c2 = new Criteria(RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).and(RESOURCE.USERMOBILE.IS_VERIFIED, false);
			UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(),user.getZUID()).getQueryString().setCriteria(c2).build();
			UserMobile[] ums = uri.GETS();
			return ums;
		}
		return null;
	}

	/***
	 * Gets True or False if User has a Recovery number configured or not
	 * @param user
	 * @return boolean
	 * @throws ResourceException
	 */
	public static boolean hasRecoveryNumbers(User user) throws ResourceException 
	{
		if (user != null)
		{
			// No verification filter here, so an unverified recovery number also counts.
			Criteria c2 = new Criteria(RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue());
			UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(),user.getZUID()).getQueryString().setCriteria(c2).build();
			UserMobile ums = uri.GET();
			if(ums != null) {
				return true;
			}
		}
		return false;
	}
	
	public static UserMobile getUserRecoveryNumber(User user) throws ResourceException 
	{
		UserMobile[] ums = getUserRecoveryNumbers(user);
		if (ums != null)
		{
			UserMobile rum = null;
			
			// A primary number wins at once; otherwise the last non-primary one in returned order
			// is used.
			for(UserMobile um:ums)
			{
				if(um.getIsPrimary()){
					return um;
				}
				else{
					rum = um;
				}
			}
			return rum;
		}
		return null;
	}

	/**
	 * This call has side effects. Every unverified signup number is switched to recovery mode, and
	 * the list is fetched again so the returned modes reflect the change.
	 */
	public static UserMobile[] getUserUnVerifiedNumber(User user) throws ResourceException 
	{
		if (user != null)
		{
			UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(),user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED, false)).build();
			UserMobile[] ums = uri.GETS();
			int flag = 0;
			if (ums != null) 
			{
				for (UserMobile um : ums)
				{
					if (um.getMode() == AccountsInternalConst.UserMobileMode.UNVERIFIED_SIGNUP_NO.getValue())
					{
						flag++;
						// Only the mode is set on the update; the number is identified by the URI.
						UserMobile.Builder mob = UserMobile.newBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue());
						UserMobileURI muri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), um.getMobile());
						muri.PUT(mob.build());
					}
				}
				if(flag>0)
					ums = uri.GETS();
			}
			return ums;
		}
		return null;
	}

	/***
	 * Gets all verified phone numbers of a User. If no phone number is configured or verified, null is returned.
	 * @param user
	 * @return Array of UserMobile object of User verified phone numbers.
	 * @throws ResourceException
	 */
	public static UserMobile[] getUserVerifiedNumbers(User user) throws ResourceException 
	{
		if (user != null)
		{
			UserMobileURI uri = Accounts.getUserMobileURI(user.getZaid(),user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.USERMOBILE.IS_VERIFIED, true)).build();
			UserMobile[] ums = uri.GETS();
			return ums;
		}
		return null;
	}
}
