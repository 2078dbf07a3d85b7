package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI{

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	public boolean resetTFAByAdmin(long resetUserZuid, String currentUserPassword) throws IAMException
	{
        // -1 is rejected as an invalid user id before the password is checked.
        if(resetUserZuid == -1){
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        // The caller's own password must verify before any reset is attempted.
        if(!IAMUtil.isValid(currentUserPassword) || !Util.AUTHAPI.verifyCurrentUserPassword(currentUserPassword, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.U110);
		}		

		return resetTFAByAdminCommon(String.valueOf(resetUserZuid));
	}

	private boolean resetTFAByAdminCommon(String zuid) throws IAMException
	{
        long resetUserZuid = IAMUtil.getLong(zuid);    

		User user = Util.USERAPI.getUser(resetUserZuid);
        // The role check runs before anything is deleted, so a refused caller changes nothing.
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user,true,true)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
		if(Objects.nonNull( user.getUserPreference())){
            
            Map<Integer, Integer> configuredModes = WebClientUtil.getUserConfiguredModesVsCount(user);

			// With no configured modes there is nothing to delete, so only the preference is
			// cleared and false is returned.
			if(configuredModes == null || configuredModes.isEmpty()){
                		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),AccountsProto.Account.User.Preference.newBuilder()
					.setUserTfaStatus(0)
					.setTfaPrefOption(-1)
					.build());
                return false;
            }

            try 
			{
                if(configuredModes.containsKey(AccountsConstants.MFAPreference.TOTP.dbValue())){
					Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build().DELETE();
				}
                    
                if(configuredModes.containsKey(AccountsConstants.MFAPreference.SMS.dbValue())){
					UserEmail ue = user.getMobileScreenName();
					// With no mobile screen name the empty string matches no number, so every TFA
					// number is deleted.
					String mobileScreen = ue != null ? ue.getEmailId() : "";
					Criteria c2 = new Criteria(Accounts.RESOURCE.USERMOBILE.MODE, AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue());
					
					AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(user.getZaid(),user.getZuid()).getQueryString()
							.setCriteria(c2).build().GETS();

					for (AccountsProto.Account.User.UserMobile userMobile : ums) 
					{
						// the number used as mobile screen name is kept as a recovery number, the other TFA numbers are removed
						if(mobileScreen.equals(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(userMobile.getCountryCode())+"", userMobile.getMobile()))) 
						{
							RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(user.getZaid(),user.getZuid(), userMobile.getMobile()), userMobile.toBuilder().setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build()); 
						}
						else 
						{
							Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), userMobile.getMobile()).DELETE();
						}
					} 
				}
                if(configuredModes.containsKey(AccountsConstants.MFAPreference.HARDWARE_KEY.dbValue())){
					Accounts.getYubikeyRegistrationDataURI(user.getZaid(), user.getZuid()).DELETE();
				}
				
				if(configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_APP.dbValue()) 
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.MYZOHO_BIOMETRIC.dbValue()) 
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOUCH_ID.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_SCAN_QR.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_PUSH_NOTIF.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_TOTP.dbValue())
					|| configuredModes.containsKey(AccountsConstants.MFAPreference.ONEAUTH_FACE_ID.dbValue())){
					
						AccountsProto.Account.User.UserDevice[] arr = Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()).GETS();
						for(AccountsProto.Account.User.UserDevice ud : arr)
						{					
							// Devices at OneAuth 2.0 or above are removed only when in mfa mode.
							// Older devices are removed when verified and set up through a OneAuth
							// app mode.
							if(UserDeviceUtil.isOneAuthAboveRequiredVersion(ud, "2.0")){
								if(ud.getMode() == AccountsInternalConst.DeviceAuthMode.mfa.getIntValue()){
									UserDeviceUtil.deleteUserDevice(ud);
								}
							}
							else{
								if(ud.getIsVerified() && AccountsConstants.MFAPreference.isOneAuthAppMode(ud.getSetupMode())){
									UserDeviceUtil.deleteUserDevice(ud);
								}	
							}				
						}
				}
                
				// The preference is reset only after every configured credential type has been
				// removed.
				RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
                
				// A failure while closing sessions is only logged and does not undo the reset or
				// change the true result.
				try 
				{
					User currentUser = IAMUtil.getCurrentUser();
                    // With no current user, no sessions are closed.
                    if( currentUser != null){
                    // When admins reset their own TFA, the current ticket's session is kept and
                    // only the others are closed.
                    if(currentUser.getZUID() == resetUserZuid)
                    {
                            Util.USERAPI.closeOtherSessions(resetUserZuid, IAMUtil.getCurrentTicket());
					}
					else
                    {
                            Util.USERAPI.closeAllSessions(resetUserZuid);		
					}}
				} 
				catch (Exception e) 
				{					
                    LOGGER.log(Level.WARNING, "Exception occurred while close old sessions for the ZUID "+resetUserZuid, e);
				}
                Util.clearTFACredentials(user);
				return true;
			}
			
			catch (Exception e) 
			{
                // Any failure above falls through to the preference reset below and returns false.
                // Deletions already done are not rolled back.
                LOGGER.log(Level.SEVERE, "@@@@Exception during resetting TFA by Admin : ", e);				
			}	
		}
		// Also reached when the user has no preference object.
		RestProtoUtil.POSTonPUT(Accounts.getPreferenceURI(user.getZaid(), user.getZuid()),AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).setTfaPrefOption(-1).build());
		return false;
	}
	
	
    @Override
	public List<User> getUsersInternal(List<String> uniqueZuids) throws IAMException
	{
		try
		{
			// Null or empty input returns null rather than an empty list.
			if(uniqueZuids == null || uniqueZuids.size() < 1)
			{
				return null;
			}
            List<User> userList= new ArrayList<>(uniqueZuids.size());
			HashMap<String, List<String>> map = new HashMap<>(uniqueZuids.size());
            if(!uniqueZuids.isEmpty())
            {
                Criteria c = new Criteria(AgentResource.RESOURCE.ZUID.ZUID, Criteria.Comparator.IN, uniqueZuids);
                // Ids are first resolved to their account (zaid), so that one user query runs per
                // account.
                AgentResource.ZUIDURI zuidUri=AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
                // Asks the server to bypass the redis cache so that the id-to-account mapping is
                // read fresh.
                zuidUri.addHeader(RESTConstants.HTTPHeader.IGNORE_REDISCACHE,"true");
                AgentResourceProto.ZAID.ZUID[] zuidObj= (AgentResourceProto.ZAID.ZUID[]) RestProtoUtil.getAllMessages(zuidUri);

                if(zuidObj != null && zuidObj.length > 0)
                {
				for (AgentResourceProto.ZAID.ZUID zuid : zuidObj) {
                        List<String> zuidList = map.get(zuid.getZaid());
                        if(zuidList == null)
                        {
                            zuidList= new ArrayList<String>();
                            map.put(zuid.getZaid(), zuidList);
                        }
                        zuidList.add(zuid.getZuid());
                    }
                }
            }
			// Results follow HashMap iteration order, not the order of uniqueZuids. Ids that
			// resolve to no account are left out silently.
			for (Map.Entry<String, List<String>> q : map.entrySet()) {
				String zaid = q.getKey();
				List<String> zuidList = q.getValue();

				List<User> fetchedUserList = this.getUsersInternalLocal(zaid, zuidList);

				if(fetchedUserList != null)
				{
					userList.addAll(fetchedUserList);
				}
			}
            // Returns null instead of an empty list when no user was found.
            return userList.isEmpty() ? null : userList;
        }catch (Exception ex)
		{
            // IAMExceptions pass through unchanged; any other failure is wrapped as Z101.
            if(ex instanceof IAMException)
            {
                throw (IAMException)ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

	@Override
	public List<User> getUsersInternal(String zaid, List<String> zuidList) throws IAMException
	{
		return this.getUsersInternalLocal(zaid, zuidList);
	}

	public List<User> getUsersInternalLocal(String zaid, List<String> zuidList) throws IAMException
	{
		// Null account or null id list returns null. An empty id list still runs the query.
		if(zaid == null || zuidList == null)
		{
			return null;
		}

		List<User> userList = new ArrayList<>(zuidList.size());

		Criteria zuidCri = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[])zuidList.toArray(new String[zuidList.size()]));
        // Only users whose status is at most 3, or exactly 5, 6, 7, 8, 9 or 11, are returned.
        // Users with any other status are omitted without error.
        Criteria statusCri = 
		 new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.LESS_EQUALS, 3) 
		 .or(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, 5)
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,7))
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,6)) 
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,9)) 
         .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,11))
		 .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Criteria.Comparator.EQUALS,8));

		Accounts.UserURI uuri = Accounts.getUserURI(zaid).getQueryString()
		.setCriteria(zuidCri.and(statusCri))
		.build();

		// The URI is extended with sub-resources so that the converted User objects carry their
		// nested data.
		AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(ProtoToZliteUtil.toUserURIWithSubResources(uuri));
		if(users != null)
		{
			for (AccountsProto.Account.User user : users) {
				userList.add(ProtoToZliteUtil.toUser(user));
			}
		}

		return userList;
	}
    
    public boolean isCaptchaEnteredUser(long zuid) throws IAMException{
        String zuidStr = String.valueOf(zuid);
        // An id that resolves to no account returns false.
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if(zaid != null){
            AccountsProto.Account.User.UserSystemProperties u = (AccountsProto.Account.User.UserSystemProperties) RestProtoUtil.GET(Accounts.getUserSystemPropertiesURI(zaid, zuid));
            // A missing system-properties record counts as false.
            return (u != null && u.getCaptchaEnteredStatus());
        }
        return false;
    }       
    
    @Override
	public List<AccountsProto.Account.User.Properties> getUserProperties(long zuid) throws IAMException{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(zuid));
		if(zaid != null){
			// Returns a modifiable copy of the fetched array. Null is returned when the account is
			// unknown or nothing was fetched.
			AccountsProto.Account.User.Properties[] props = (AccountsProto.Account.User.Properties[]) RestProtoUtil.GETS(Accounts.getPropertiesURI(zaid, zuid));
			if(props != null){
				return new ArrayList<>(Arrays.asList(props));
			}
		}
		return null;
	}

    public Address getUserAddress(long zuid) throws IAMException
        {
            String zuidStr = String.valueOf(zuid);
            String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
            if(zaid != null)
        {
                // Reads the address of type 2 only.
                AccountsProto.Account.User.Address address = (AccountsProto.Account.User.Address) RestProtoUtil.GET(Accounts.getAddressURI(zaid, zuidStr,2));
                return ProtoToZliteUtil.toAddress(address);
            }
            return null;
        }



    public OrgLocation getUserWorkAddress(long zuid) throws IAMException
        {
            User user = Util.USERAPI.getUser(zuid);
            if(user != null)
            {
		// For org users the assigned location is tried first. The address of type 1 below is used
		// when there is no location name or the location is not found.
		if(user.isOrgUser()){
		    AccountsProto.Account.User.UserLocation usrLoc = (AccountsProto.Account.User.UserLocation) RestProtoUtil.GET(Accounts.getUserLocationURI(user.getZaid(), zuid).getQueryString().build());
		    if(usrLoc != null && IAMUtil.isValid(usrLoc.getLocationNameApl())){
			AccountsProto.Account.Location loc = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(user.getZaid(), usrLoc.getLocationNameApl()).getQueryString().build());
			if(loc != null){
			    return ProtoToZliteUtil.toOrgLocation(user.getZOID(),loc);
			}
		    }
		}

		AccountsProto.Account.User.Address address = (AccountsProto.Account.User.Address) RestProtoUtil.GET(Accounts.getAddressURI(user.getZaid(), zuid,1));
                return ProtoToZliteUtil.toOrgLocation(user.getZOID(),address);
            }
            return null;
    }

	@Override
	public UserPhone getPrimaryMobile(long zuid) throws IAMException
    {
       // Always returns null here.
       return null;
    }
     public boolean hasVerifiedMobile(String ZUID)throws IAMException
     {		 		 
  		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
		if(zaid != null)
  		{
			// True when at least one verified mobile exists. An unknown account gives false.
			int count = (int) RestProtoUtil.COUNT(Accounts.getUserMobileURI(zaid, ZUID).getQueryString()
			.setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true))
 			.build());			
             if(count > 0){
  			return true;
			}
		}
		return false;
    }
	public List<User> _getUsers(Long[] zuids) throws IAMException
		{
        if(zuids != null && zuids.length > 0)
        {
            List<String> uniqueZuids = new ArrayList<String>(zuids.length);
            for(Long zuid : zuids)
            {
                // Entries equal to -1 are skipped, and duplicates are dropped while keeping
                // first-seen order. The contains check is linear, so the loop grows quadratically
                // with input size.
                if(zuid!=-1)
                {
                    String zuidStr = String.valueOf(zuid);
                    if(!uniqueZuids.contains(zuidStr))
                    {
                        uniqueZuids.add(zuidStr);
                    }
                }
            }
			// Delegates through Util.USERAPI rather than calling this instance directly.
			return Util.USERAPI.getUsersInternal(uniqueZuids);
        }
        // Null or empty input returns null.
        return null;
    }
	@Override
	public Iterator<Group> getUserPersonalGroupsIterator(long zuid) throws IAMException 
        {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
        }
	public Iterator<Group> getUserOrgGroupsIterator(long zuid) throws IAMException
    {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public List<Group> getUserOrgGroups(long zuid, int start, int limit) throws IAMException 
        {			
            // start must be 0 or more, and limit must be between 1 and the iterator threshold
            // inclusive, otherwise U122 is thrown.
            if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
            return Util.USERAPI.internalGetUserOrgGroups(zuid, start, limit);		
        }

	/**
	 * Supports Lazy loading of groups
	 * Note: Row limit is maintained internally and not based on DB
	 */
	@Override
    	public List<Group> internalGetUserOrgGroups(long zuid, int start, int limit) throws IAMException
            {
                try
		{
                    String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
                    if(zaid == null)
		    {
                        return null;
                    }

		    Accounts.GroupURI guri = Accounts.getGroupURI(zaid);
		    guri.setQueryString(guri.getQueryString()
			.setCriteria(
            new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid)
					    .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.DEPARTMENT.getType()))
				    )
			    .addSubResource(Accounts.RESOURCE.PARENTGROUP.table()));

                    // Group members are fetched eagerly only when lazy group loading is off.
                    if(!Util.isEnabledLazyGroupLoading())
    		    {
					guri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
			}

		    Set<String> zgids = new HashSet<>();
		    List<Group> userGrps = new ArrayList<>();
			// this will get the groups that are directly mapped to the user along with parent groups that are mapped to this group
			AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(guri);
			// Directly mapped groups are counted first. Parent groups are then counted in the
			// order of the direct groups, so the start offset applies to that combined order.
			userGrps = checkForLimit(ProtoToZliteUtil.toGroups(grps), zgids, userGrps, start, limit);
			if(grps != null)
            {
				for(AccountsProto.Account.Group g : grps){
					if(g.getParentGroupCount() > 0){
						List<Group> parentGroups = Util.GROUPAPI.getAllParentGroups(g.getZgid());
						userGrps = checkForLimit(parentGroups, zgids, userGrps, start, limit);
					}
					//if 'limit' groups obtained, exit group iteration
					if(userGrps.size() == limit){
						break;
					}
                }
            }
                    // Callers get null, not an empty list, when no group falls inside the window.
                    if(userGrps.isEmpty())
		    {    //No other groups found
				return null;
            }
                    return userGrps;
                }
                catch (Exception ex)
		    {
                    if(ex instanceof IAMException)
		    {
                        throw (IAMException) ex;
                    }
                    throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
            }



	/**
	 * Checks against 'start' limit and filters against duplicates
	 * 
	 * @param grps		List of groups to be checked
	 * @param zgids		Set of zgids that have already been obtained
	 * @param userGroups	List of groups to be returned
	 * @param start		Start value
	 * @param limit		No of records to be fetched at a time
	 * @return		List of groups
	 * @throws IAMException
	 */
	private List<Group> checkForLimit(List<Group> grps, Set<String> zgids, List<Group> userGroups, int start, int limit) throws IAMException	
	{
		// The counter continues from the number of distinct groups already recorded in zgids, so
		// positions carry across calls that share the same set. Example: with 3 ids already
		// recorded and 2 new groups, i becomes 4 and then 5, and with start 5 only the second one
		// is added. Repeated ids do not advance the counter.
		int i = zgids.size(); //start from the number of groups already seen
		if(grps != null)
		{
			for(Group g : grps)
			{
				if(!zgids.contains(String.valueOf(g.getZGID())))
				{
					zgids.add(String.valueOf(g.getZGID()));
					i++;
					if(i >= start)
					{
						// Once the list holds 'limit' groups it is returned at once, and the
						// remaining groups in grps are not added to zgids.
						if(userGroups.size() == limit)
						{
							return userGroups;
						}		
						userGroups.add(g);
					}		
				}
			}
		}		
		// An empty result becomes a new empty list; otherwise the same list that was passed in is
		// returned.
		return (userGroups.isEmpty() || userGroups == null) ? new ArrayList<>() : userGroups;
	}

	public List<Group> getUserPersonalGroups(long zuid, int start, int limit) throws IAMException
        {
			// The same range rule as for org groups: start 0 or more, limit from 1 to the iterator
			// threshold.
			if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}			
            return Util.USERAPI.internalGetUserPersonalGroups(zuid, start, limit);		
        }

    @Override
    public List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit) throws IAMException {
        try {
            // Personal groups are queried in the shared personal group space, not in the user's
            // own account.
            Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
            Criteria criteria =  new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.DEPARTMENT.getType()));
            uri = uri.getQueryString().setCriteria(criteria).build();
            // With lazy loading off, members and invitations are loaded with each group.
            if(!Util.isEnabledLazyGroupLoading())
            {
                uri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
                uri.addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
            }
            // Paging applies only when neither start nor limit is -1. Otherwise every matching
            // group is fetched.
            AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri,start,limit) : RestProtoUtil.getAllMessages(uri));
            // Null, not an empty list, when nothing matches.
            if(grps != null && grps.length > 0)
            {
                return ProtoToZliteUtil.toGroups(grps);
            }
            return null;
        }
        catch (Exception ex)
        {
            if(ex instanceof IAMException)
            {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public Iterator<Group> getUserGroupsIterator(long zuid) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");	    
	}
}
