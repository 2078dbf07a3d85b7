package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());	
    
	@Override
	public List<ISCTicket> getAllISCTickets(long zuid, boolean internal) throws IAMException
	{
		// Any IAMException is rethrown unchanged, and every other failure is wrapped as Z101.
		try 
		{
			AgentResourceProto.ZAID.ZUID.ISCTicket[] its = RestProtoUtil.GETS(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@",(zuid+""))
					.getQueryString().setOrderBy(AgentResource.RESOURCE.ISCTICKET.CREATED_TIME.column(), false)
					.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, (internal?1:0)))
					.build());
			// No tickets yields null rather than an empty list.
			if(its == null || its.length <= 0)
			{
				return null;
			}
			final List<ISCTicket> isList = new ArrayList<>(its.length);
			for(AgentResourceProto.ZAID.ZUID.ISCTicket it : its)
			{
				isList.add(ProtoToZliteUtil.toISCTicket(it));
			}
			return isList;
		} 
		catch (Exception ex) 
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<String>  suggestUserName(String firstName,String lastName,boolean withDomain,int noOfSuggestions) throws IAMException
	{
		// Suggestions with a domain are not supported here and always fail with Z103.
		if(withDomain)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
	}
	
	public List<String> suggestUserName(String firstName,String lastName,int noOfSuggestions) throws IAMException
	{
		return CSPersistenceAPIImpl.suggestUserName(firstName, lastName, noOfSuggestions);
	}

	/**
	 * Suggests user names from the given email id
	 */
	@Override
	public List<String>  suggestUserName(String emailAddress,boolean withDomain,int noOfSuggestions) throws IAMException
	{
		if(withDomain)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		return suggestUserName(emailAddress, noOfSuggestions);
	}
	
	public List<String> suggestUserName(String emailAddress,int noOfSuggestions) throws IAMException
	{
		if(!IAMUtil.isValidEmailId(emailAddress))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		int atIdx = emailAddress.indexOf('@');
		String localPart =  emailAddress.substring(0, atIdx);
		String domainPart =  emailAddress.substring(atIdx + 1, emailAddress.indexOf('.', atIdx));
		return CSPersistenceAPIImpl.suggestUserName(localPart, domainPart, noOfSuggestions);
	}

	/**
	 * Returns ISCTicket details
	 *
	 * @param iscTicket ISC ticket for which details has to be found.
	 * @return ISC ticket details.
	 * @throws IAMException occurs if any error happens.
	 */
	@Override
	public ISCTicket getISCTicket(String iscTicket, boolean internal) throws IAMException {
		if (iscTicket == null || iscTicket.length() == 0) {
			return null;
		}
		try {
			AgentResourceProto.ZAID.ZUID.ISCTicket it = RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",iscTicket)
					.getQueryString()
					.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, (internal?1:0)))
					.build());
			return it == null ? null : ProtoToZliteUtil.toISCTicket(it);
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Gets all the accounts where the user is already signed up.
	 *
	 * @param zuid the ZUID
	 * @return the used accounts
	 * @throws IAMException the IAM exception
	 */
	@Override
	public List<UserAccount> getUsedAccounts(long zuid) throws IAMException
	{
		return getUsedAccounts(zuid+"", false);
	}
	
	public List<UserAccount> getUsedAccounts(String zuid) throws IAMException
	{
		return getUsedAccounts(zuid, false);
	}

	@Override
	public List<UserAccount> getUsedAccounts(String zuid, boolean isInternal) throws IAMException
	{
		try
		{
			// An invalid ZUID yields null rather than an exception.
			if(!IAMUtil.isValidZid(zuid))
			{
				return null;
			}
			List<UserAccount> userAccounts = new ArrayList<UserAccount>();
			SystemResource.UserAppURI userAppURI = SystemResource.getUserAppURI()
					.getQueryString()
					.setCriteria(new Criteria(SystemResource.RESOURCE.USERAPP.ZUID, zuid))
					.build();
			SystemResourceProto.UserApp[] userApp = userAppURI.GETS();
			if(userApp == null)
			{
				return null;
			}
			for (SystemResourceProto.UserApp app : userApp)
			{
				// Apps whose ID does not map to a known service are skipped.
				Service service = Util.SERVICEAPI.getService(IAMUtil.getInt(app.getAppId()));
				if(service != null)
				{
					HashMap<String, Object> map = new HashMap<String, Object>(5);
					map.put("SERVICE_ID", service.getServiceId());
					map.put("ZUID", zuid);
					map.put("CREATED_TIME", app.getCreatedTime());
					com.adventnet.iam.UserAccount account = null;
					if(isInternal)
					{
						account = getAccount(zuid,service.getServiceId(),true);
					}
					else
					{
						account = Util.USERAPI.getAccount(IAMUtil.getLong(zuid), service.getServiceId());
					}
					// Status is 1 only when an account exists and is enabled, and 0 otherwise.
					map.put("ACCOUNT_STATUS", (account != null && account.isEnabled())?1:0);
					userAccounts.add(new UserAccount(map));
				}
			}
			return userAccounts;
		}
		catch (ResourceException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
		
	@Override
	public UserAccount getUsedAccount(long zuid, String serviceName) throws IAMException
	{
		// -1 is treated as "no user" and yields null.
		if(zuid == -1)
		{
			return null;
		}
		Service service = Util.SERVICEAPI.getService(serviceName);
		if(service == null)
		{
			return null;
		}

		List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(zuid);

		if(userAccounts != null) {
			for (com.adventnet.iam.UserAccount ua : userAccounts)
			{
				// The first used account whose service ID matches is returned.
				if(ua.getServiceId() == service.getServiceId())
				{
					return ua;
				}
			}
		}
		return null;
	}

	/**
	 * Change user's TFA status
	 *
	 * @param changeUserZuid       the ZUID of the user whose TFA status has to be updated
	 * @param currentUserPassword  the current user's password
	 * @param tfaStatus            the TFA status
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean changeUserTFAStatus(long changeUserZuid, String currentUserPassword, int tfaStatus) throws IAMException
	{
		if (changeUserZuid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// The caller's own password must be given and verified before another user's TFA status
		// can be changed.
		if(!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}
		return changeUserTFAStatusCommon(changeUserZuid+"", tfaStatus);
	}

	/**
	 * Change user's TFA status
	 *
	 * @param changeUserZuid       the ZUID of the user whose TFA status has to be updated
	 * @param tfaStatus            the TFA status
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean changeUserTFAStatusByZUID(String changeUserZuid, int tfaStatus) throws IAMException
	{
		if(!IAMUtil.isValid(changeUserZuid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		return changeUserTFAStatusCommon(changeUserZuid, tfaStatus);
	}

	/**
	 * Changes user's TFA status - common method
	 *
	 * @param changeUserZuid       the ZUID of the user whose TFA status has to be updated
	 * @param tfaStatus            the TFA status
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	private boolean changeUserTFAStatusCommon(String changeUserZuid, int tfaStatus) throws IAMException
	{
		User user = com.adventnet.iam.internal.Util.getValidatedUser(changeUserZuid);

		// Both TFA entry points pass through this role check, so the target user must be
		// manageable by the current user.
		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		// For org users the requested status is translated by whether the TFA preference option is
		// on: with it on, 1 becomes 3 and 0 becomes 2; with it off, 3 becomes 1 and 2 becomes 0.
		// Any other value passes through unchanged.
		if (user.isOrgUser())
		{
			boolean isTFAEnableduser = Util.USERAPI.isTFAPrefOptionEnabled(user.getZUID());
			if (isTFAEnableduser)
			{
				if (tfaStatus == 1)
				{
					tfaStatus = 3;
				}
				else if (tfaStatus == 0)
				{
					tfaStatus = 2;
				}
			}
			else
			{
				if (tfaStatus == 3)
				{
					tfaStatus = 1;
				}
				else if (tfaStatus == 2)
				{
					tfaStatus = 0;
				}
			}
		}
		else
		{
			// Non-org users keep only two states: 1 or 3 becomes 1, and anything else becomes 0.
			tfaStatus = (tfaStatus == 1 || tfaStatus == 3) ? 1 : 0;
		}

		// The configured-mode check runs only when the final status is 1. A status of 3 from the
		// org mapping above does not reach it, and enabling TFA with no MFA mode set up fails with
		// TFA109.
		if(tfaStatus == 1)
		{
			int mfaModesCount = WebClientUtil.mfaModesCount(user);
			if (mfaModesCount == 0)
			{
				throw new IAMException(IAMException.IAMErrorCode.TFA109);
			}
		}

		// If the user has no stored preference, a fresh one is built only to supply the preference
		// option for the update.
		UserPreference userPref = Util.USERAPI.getUserPreference(user.getZUID());
		if(userPref == null)
		{
			userPref = new UserPreference();
			userPref.setZUID(user.getZUID());
		}
		userPref.setUserTFAStatus(tfaStatus);
		return CSPersistenceAPIImpl.changeTFAPreference(user.getZUID() , tfaStatus, userPref.getTFAPrefOption());
	}

	/**
	 * Reset TFA by admin
	 *
	 * @param resetUserZuid        the ZUID of the user whose TFA status has to be reset
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean resetTFAByAdmin(String resetUserZuid) throws IAMException
	{
		if(!IAMUtil.isValid(resetUserZuid))
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		return resetTFAByAdminCommon(resetUserZuid);
	}

	/**
	 * Reset TFA by admin
	 *
	 * @param resetUserZuid        the ZUID of the user whose TFA status has to be reset
	 * @param currentUserPassword  password of the admin user
	 * @return the status whether the updation is successful or not
	 * @throws IAMException the IAM exception
	 */
	public boolean resetTFAByAdmin(long resetUserZuid, String currentUserPassword) throws IAMException
	{
		if(resetUserZuid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}
		return resetTFAByAdminCommon(resetUserZuid+"");
	}

	/**
	 * Returns true only when the user has a preference and at least one configured MFA mode, and
	 * every removal step completed.
	 */
	private boolean resetTFAByAdminCommon(String zuid) throws IAMException
	{
		long resetUserZuid = IAMUtil.getLong(zuid);
		User user = Util.USERAPI.getUser(resetUserZuid);

		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		if (Objects.nonNull(user.getUserPreference()))
		{
			Map<Integer, Integer> configuredModes  = WebClientUtil.getUserConfiguredModesVsCount(user);
			if (configuredModes != null && !configuredModes.isEmpty())
			{
				try {
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.TOTP.dbValue())) {
						Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid())
								.getQueryString()
								.setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue()))
								.build()
								.DELETE();
					}
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.SMS.dbValue())) {
						UserEmail ue = user.getMobileScreenName();
						String mobileScreen = (ue != null) ? ue.getEmailId() : "";
						Criteria modeCriteria = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue());
						AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(user.getZaid(), user.getZuid())
								.getQueryString()
								.setCriteria(modeCriteria)
								.build()
								.GETS();

						// A TFA number matching the user's mobile screen name is kept as a
						// recovery number, and every other TFA number is deleted. With no mobile
						// screen name the compared value is "", so no number matches.
						for (AccountsProto.Account.User.UserMobile userMobile : ums) {
							if (mobileScreen.equals(UserPhone.formatToIAMMobile("" + SMSUtil.getISDCode(userMobile.getCountryCode()), userMobile.getMobile()))) {
								RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userMobile.getMobile()), userMobile.toBuilder()
										.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
										.build());
							} else {
								Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userMobile.getMobile()).DELETE();
							}
						}
					}
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue())) {
						Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).DELETE();
					}
					if (configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue()) ||
							configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue())) {
						// One lookup covers all the app-based modes. For apps above version 2.0
						// only devices in mfa mode are removed. For older apps a device is removed
						// only if it is verified and its setup mode is a OneAuth app mode.
						for (AccountsProto.Account.User.UserDevice ud : Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS()) {
							if (UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0")) {
								if (ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()) {
									UserDeviceUtil.deleteUserDevice(ud);
								}
							}
							else {
								if (ud.getIsVerified() && AccountsConstants.MFAPreference.isOneAuthAppMode(ud.getSetupMode())) {
										UserDeviceUtil.deleteUserDevice(ud);
								}
							}
						}
					}

					// This runs only after all the configured factors above were removed without
					// an exception.
					DataCenterCustomImpl.getInstance().handleUserResourceOperation(DataCenterCustomImpl.DCCustomization.USER_TFA_RESET, user);
					try {
						User currentUser = IAMUtil.getCurrentUser();
						// An admin resetting their own TFA keeps the current session and loses all
						// others. Resetting another user closes all of that user's sessions. With
						// no current user, no session is closed.
						if (currentUser != null) {
							if (currentUser.getZUID() == resetUserZuid) {
								Util.USERAPI.closeOtherSessions(resetUserZuid, IAMUtil.getCurrentTicket());
							} else {
								Util.USERAPI.closeAllSessions(resetUserZuid);
							}
						}
					}
					catch(Exception e)
					{
						LOGGER.log(Level.WARNING,"Exception occurred while close old sessions for the ZUID " + resetUserZuid, e);
					}
					Util.clearTFACredentials(user);
					return true;

				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "@@@@Exception during resetting TFA by Admin : ", e);
				}
			}
		}
		// This runs on every path that returns false: no preference, no configured modes, or an
		// exception above. If that exception came after the call at the success path, the handler
		// runs twice.
		DataCenterCustomImpl.getInstance().handleUserResourceOperation(DataCenterCustomImpl.DCCustomization.USER_TFA_RESET, user);
		return false;
	}

	/**
	 * Returns user list from Zids.
	 */
	@Override
	public List<User> getUsersInternal(List<String> uniqueZuids) throws IAMException
	{

		try
		{
			if(uniqueZuids == null || uniqueZuids.size() < 1)
			{
				return null;
			}
			final List<User> userList = new ArrayList<>(uniqueZuids.size());
			final HashMap<String, List<String>> map = new HashMap<>(uniqueZuids.size());

			if (!uniqueZuids.isEmpty())
			{
				// The IDs are first resolved to their account IDs, because users are then fetched
				// one account at a time.
				Criteria c = new Criteria(AgentResource.RESOURCE.ZUID.ZUID,Criteria.Comparator.IN,uniqueZuids);
				AgentResource.ZUIDURI zuidUri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString()
						.setCriteria(c)
						.build();
				// The Redis cache is bypassed for this lookup, so the ID-to-account mapping comes
				// from the backing store.
				zuidUri.addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE, "true");
				AgentResourceProto.ZAID.ZUID[] zuidObj = RestProtoUtil.getAllMessages(zuidUri);
				if(zuidObj != null && zuidObj.length > 0)
				{
					for(AgentResourceProto.ZAID.ZUID zuid : zuidObj)
					{
						List<String> zuidList = map.get(zuid.getZaid());
						if(zuidList ==null)
						{
							zuidList = new ArrayList<>();
							map.put(zuid.getZaid(), zuidList);
						}
						zuidList.add(zuid.getZuid());
					}
				}
			}

			for (Map.Entry<String, List<String>> entry : map.entrySet()) {
				String zaid = entry.getKey();
				List<String> zuidList = entry.getValue();
				List<User> fetchedUserList = getUsersInternalLocal(zaid, zuidList);
				if(fetchedUserList != null)
				{
					userList.addAll(fetchedUserList);
				}
			}
			// An empty result is reported as null, not as an empty list, the same as for empty
			// input.
			return userList.isEmpty() ? null : userList;
		}
		catch (Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public List<User> getUsersInternal(String zaid,List<String>zuidList) throws IAMException
	{
		return getUsersInternalLocal(zaid, zuidList);
	}
	
	public List<User> getUsersInternalLocal(String zaid,List<String> zuidList) throws IAMException
	{
		if(zaid == null || zuidList == null)
		{
			return null;
		}
		final List<User> userList = new ArrayList<User>(zuidList.size());
		Criteria zuidCri = new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN,zuidList.toArray(new String[zuidList.size()]));
		// Users whose status equals 4 are excluded from the result.
		Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS,4);
		Accounts.AccountURI accUri = ProtoToZliteUtil.addUserSubResourcesAndCriteriaWithAccountURI(Accounts.getAccountURI(zaid),null,zuidCri.and(statusCri));
		try 
		{
			Map<String, User> protoToUsers = ProtoToZliteUtil.toUsers(accUri.GET());		
			if(IAMUtil.isValidMap(protoToUsers))
			{
				userList.addAll(protoToUsers.values());
			}
		} 
		catch (ResourceException e) 
		{
			// The cause is logged here because the thrown IAMException does not carry it.
			LOGGER.log(Level.WARNING,"Exception while fetching Users from DB", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		} 
		return userList;
	}

	/**
	 * Checks whether the user entered a captcha or not
	 *
	 * @param zuid ZUID of the user to be checked
	 * @return true if the user entered a captcha else false
	 * @throws IAMException if any internal error occurs.
	 */
	public boolean isCaptchaEnteredUser(long zuid) throws IAMException
	{
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		// An unresolved account ID counts as "not entered", not as an error.
		if (zaid != null)
		{
			com.zoho.accounts.AccountsProto.Account.User.UserSystemProperties u = RestProtoUtil.GET(Accounts.getUserSystemPropertiesURI(zaid, zuid));
			return( u!= null && u.getCaptchaEnteredStatus());
		}
		return false;
	}

	/**
	 * Fetch user properties using zuid
	 * @param zuid user identifier
	 * @return list of User Properties objects
	 * @throws IAMException throws when any error occurs in the Accounts server
	 */
	@Override
	public List<com.zoho.accounts.AccountsProto.Account.User.Properties> getUserProperties(long zuid) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
		// Null is returned both when the account cannot be resolved and when there are no
		// properties. The returned list is a new, modifiable copy.
		if(zaid != null) 
		{
			com.zoho.accounts.AccountsProto.Account.User.Properties[] props = RestProtoUtil.GETS(Accounts.getPropertiesURI(zaid,zuid));
			if(props != null) 
			{
				return new ArrayList<com.zoho.accounts.AccountsProto.Account.User.Properties> (Arrays.asList(props));
			}
		}
		return null;
		
	}

	/**
	 * Fetch user's address
	 *
	 * @param zuid user identifier
	 * @return Address object
	 * @throws IAMException throws when any error occurs in the Accounts server
	 */
	public com.adventnet.iam.Address getUserAddress(long zuid) throws IAMException
	{
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		if (zaid != null) {
			com.zoho.accounts.AccountsProto.Account.User.Address address = RestProtoUtil.GET(Accounts.getAddressURI(zaid,zuidStr, 2));
			return ProtoToZliteUtil.toAddress(address);
		}
		return null;
	}
}
