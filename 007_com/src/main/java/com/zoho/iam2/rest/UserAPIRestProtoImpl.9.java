package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.MobileNoValidator;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.phone.SMS;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	public OrgLocation getUserWorkAddress(long zuid) throws IAMException {
		User user = Util.USERAPI.getUser(zuid);
		if (user != null) {
			
			// Org users in orgs outside the configured list get their assigned location first. The
			// personal work address is the fallback when no location name or location record is
			// found.
			if( user.isOrgUser() && !AccountsConfiguration.WORK_ADDRESS_ONLY_SUPPORTED_ZOIDS.checkCommaSpearatedList(user.getZoid(), false) ) {
				AccountsProto.Account.User.UserLocation usrLoc =  (AccountsProto.Account.User.UserLocation) RestProtoUtil.GET(Accounts.getUserLocationURI(user.getZaid() ,zuid).getQueryString().build());
				if(usrLoc !=null && IAMUtil.isValid(usrLoc.getLocationNameApl())) {
					AccountsProto.Account.Location loc = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(user.getZaid(),usrLoc.getLocationNameApl()).getQueryString().build());
					if(loc != null) {
						return ProtoToZliteUtil.toOrgLocation(user.getZOID(),loc);
					}
				}
			}
			AccountsProto.Account.User.Address address = (AccountsProto.Account.User.Address) RestProtoUtil.GET(Accounts.getAddressURI(user.getZaid(), zuid, AccountsConstants.AddressType.WORK.getIntType()));
			return ProtoToZliteUtil.toOrgLocation(user.getZOID(),address);
		}
		return null;
	}
	
	@Override
	public UserPhone getPrimaryMobile(long zuid) throws IAMException {
		return null;
	}


	public boolean hasVerifiedMobile(String ZUID) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
        if (zaid != null) {
            // True when at least one mobile is marked verified. An unresolvable ZAID gives false.
            int count = (int) RestProtoUtil.COUNT(Accounts.getUserMobileURI(zaid, ZUID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true)).build());
            if (count > 0) {
                return true;
            }
        }
		return false;
	}
	
	@Override
	public List<User> _getUsers(Long[] zuids) throws IAMException {
		return getUsers(zuids);
	}

	@Override
	public Iterator<Group> getUserPersonalGroupsIterator(long zuid)throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<Group> getUserOrgGroupsIterator(long zuid)
			throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public List<Group> getUserOrgGroups(long zuid, int start, int limit)
			throws IAMException {
		// Rejects a negative start, a non-positive limit, or a limit above the iterator threshold.
		// The call then goes through Util.USERAPI rather than straight to this class.
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);// params supplied are not supported.
		}
		return Util.USERAPI.internalGetUserOrgGroups(zuid,start,limit);
	}
	
	@Override
	public List<Group> internalGetUserOrgGroups(long zuid, int start, int limit)
			throws IAMException {
		try {
		    String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		    if (zaid == null) {
                return null;
            }
            Accounts.GroupURI guri = Accounts.getGroupURI(zaid);
            guri.setQueryString(
               guri.getQueryString().setCriteria(
                       new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.DEPARTMENT.getType()))).addSubResource(Accounts.RESOURCE.PARENTGROUP.table())
            );
            
            // Members are loaded eagerly only when lazy group loading is off.
            if (!Util.isEnabledLazyGroupLoading()) {
                guri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
            }
            
            Set<String> zgids = new HashSet<String>();
            List<Group> userGrps = new ArrayList<Group>();
            AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) RestProtoUtil.GETS(guri);
            // Direct groups fill the page first, and parent groups follow in the order their child
            // groups were returned. The shared zgids set keeps a parent that is also a direct
            // group, or a parent shared by two groups, from appearing twice.
            userGrps = checkForLimit(ProtoToZliteUtil.toGroups(grps), zgids, userGrps, start, limit);
            
            if(grps!=null) {
            	for(AccountsProto.Account.Group g:grps) {
            		if(g.getParentGroupCount()>0) {
            			List<Group> parentGroups = Util.GROUPAPI.getAllParentGroups(Long.valueOf(g.getZgid()));
            			userGrps = checkForLimit(parentGroups,zgids,userGrps,start,limit);
            		}
            		// Stops fetching parent groups once the page is full, because checkForLimit
            		// would add nothing more.
            		if(userGrps.size() == limit) {
            			break;
            		}
            	}
            }
            // An empty result is reported as null rather than as an empty list.
            if (userGrps.isEmpty()) {
                return null;
            }
            return userGrps;
        } catch (Exception ex) {
            // IAMExceptions pass through unchanged, and any other failure is wrapped as Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
	}
	
	/**
	 * Pages across several calls that share zgids and userGroups. The counter starts at the number
	 * of groups already seen, so positions carry on from the previous call, and a group seen twice
	 * is counted once. For example, with start=3 and limit=2, the groups at positions 3 and 4 are
	 * kept and the rest are skipped.
	 */
	private List<Group> checkForLimit(List<Group> grps,Set<String> zgids,List<Group> userGroups,int start,int limit) throws IAMException {
		int i= zgids.size();
        if(grps!=null) {
	        for(Group g:grps) {
	        	if(!zgids.contains(String.valueOf(g.getZGID()))) {
	        		 zgids.add(String.valueOf(g.getZGID()));
	        		 i++;
	        		 // The counter is bumped before this test, so positions count from 1 and a
	        		 // start of 0 behaves the same as 1.
	        		 if(i>=start) {
	        			 // Once the page is full, further new groups are still not counted past
	        			 // this point because the method returns here.
	        			 if(userGroups.size() == limit) {
	        				 return userGroups;
	        			 }
	        			 userGroups.add(g);
	        		 }
	        	}
	        }
		}
		return (!userGroups.isEmpty() && userGroups !=null) ? userGroups : new ArrayList<Group>();
	}

	public List<Group> getUserPersonalGroups(long zuid, int start, int limit)
			throws IAMException {
		// Same paging bounds as getUserOrgGroups.
		if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);// params supplied are not supported.
		}
		return Util.USERAPI.internalGetUserPersonalGroups(zuid,start,limit);
	}
	
	@Override
	public List<Group> internalGetUserPersonalGroups(long zuid, int start, int limit)
			throws IAMException {
		try {
            // Personal groups live in the shared personal group space, not in the user's account.
            Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
            Criteria c = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID, zuid).and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE, AccountsConstants.GroupType.IAM.getType()).or(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.DEPARTMENT.getType()));
            uri = uri.getQueryString().setCriteria(c).build();
            if (!Util.isEnabledLazyGroupLoading()) {
                uri.addSubResource(Accounts.RESOURCE.GROUPMEMBER.table());
                uri.addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
            }
            // Paging applies only when neither start nor limit is -1. Otherwise every matching
            // group is fetched.
            AccountsProto.Account.Group[] grps = (AccountsProto.Account.Group[]) ((start != -1 && limit != -1) ? RestProtoUtil.getAllMessages(uri, start, limit) : RestProtoUtil.getAllMessages(uri));
            if (grps == null || grps.length <= 0) {
                return null;
            }
            return ProtoToZliteUtil.toGroups(grps);
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);            
        }		
	}
	

	public Iterator<Group> getUserGroupsIterator(long zuid)
			throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}
	
	public String _updateAndGetPrimaryEmail(String zaid, long zuid) throws IAMException{
		String semail = null;
		AccountsProto.Account.User.UserEmail[] uemails = (AccountsProto.Account.User.UserEmail[]) RestProtoUtil.GETS(Accounts.getUserEmailURI(zaid,zuid));
		if (uemails != null && uemails.length > 0) {
			// The first email in the returned order that is either primary or verified decides the
			// result. A verified non-primary email that comes before the primary one is promoted.
			for(AccountsProto.Account.User.UserEmail uemail : uemails) {
				if (uemail.getIsPrimary()) {
					return uemail.getEmailId();
				} 
				else if(!uemail.getIsPrimary()&& uemail.getIsVerified()){
					semail =  uemail.getEmailId();
					break;
				}
			}
			if(semail != null){
			  // Promotes the chosen verified email to primary, so later calls return it directly.
			  RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, zuid, semail),AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build());
			}
			// Null when no email is primary or verified.
			return semail;
		}
		return semail;
	}
	@Override
	public String sendVerificationCode(long zuid, String mobileNumber, String countryCode, String message, String validity, int type, String vcid) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		if( currentUser != null )
		{
			try
			{
				MobileNoValidator mnv = MobileNoValidator.getInstance(countryCode, mobileNumber);
				// The number is validated before any lookup, so a bad number fails with PH105 even
				// for a user who could not send a code anyway.
				if( !mnv.isValidMobileWithCountryCode() )
				{
					throw new IAMException(IAMException.IAMErrorCode.PH105);
				}
				AccountsProto.Account.User u = (AccountsProto.Account.User) RestProtoUtil.GET(RestProtoUtil.getUserURI(zuid));
				// Only the user themselves, or a user whose org matches the target user's parent
				// ZAID, may send a code. Otherwise the method returns null without sending.
				if(u!=null && (String.valueOf(currentUser.getZUID()).equals(u.getZuid()) || u.getParent().getZaid().equals(String.valueOf(currentUser.getZOID())))){
					// Any type value other than the SMS one results in a voice call.
					SMS.SMSType s = type == SMS.SMSType.verification_sms.getIntegerValue() ? SMS.SMSType.verification_sms : SMS.SMSType.verification_call;
					String newVcid =  SMS.sendVerificationCode(u.getParent().getZaid(),u.getZuid(), mobileNumber, countryCode,u.getLanguageCode(),u.getLanguageVariant(), message, validity, s, vcid, AccountsInternalConst.MobileSMSUseCase.userapi_send_code,ProtoToZliteUtil.toUser(u));
					return newVcid;
				}
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.WARNING, "@@@@Exception while send verfication code the mobile number : ", ex);
				if(ex instanceof IAMException) {
					throw (IAMException) ex;
				}
				throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
			}
		}
		return null;
	}

	@Override
	public boolean verifyCode(long zuid, String code, String vcid) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		if( currentUser != null )
		{
			boolean verify = false;
			User user = Util.USERAPI.getUser(zuid);
			// The code is checked only after the role check passes. Without a current user or
			// permission, false is returned without touching the code.
			if(CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, true, true)) {
				verify = true;
			}
			if( verify )
			{
				try
				{
					return SMS.validateCode(String.valueOf(zuid), code, vcid);
				}
				catch(ResourceException ex){
					LOGGER.log(Level.WARNING, "@@@@Exception while verifying verfication code for the mobile number : ", ex);
					throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
				}
			}
		}
		return false;
	}

	public boolean isOpenIDExists(String openid,boolean isSystemOpenID) throws IAMException {
		try {
			// An invalid id throws here and is then caught below. As a result, an invalid id, like
			// any other failure, is reported as existing.
			if(!IAMUtil.isValid(openid)) {
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			return OpenIDUtil.getOpenId(openid) != null;
		}
		catch(Exception e){
			LOGGER.log(Level.WARNING, "exception in open id exists check",e);
			// Any error makes the id look taken rather than free.
			return true;
		}
	}

	@Override
	public VOMap<Object> getUsersFromMobileNumber(ArrayList<String> mobileNo){
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}
		
	@Override
	public List<UserPhone> getAllMobileNumbersForUser(long zuid) throws IAMException {
		List<UserPhone> listOfMobiles = new ArrayList<UserPhone>();
		String zuidStr = String.valueOf(zuid);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
		if(zaid != null) {
			AccountsProto.Account.User.UserMobile[] userMobiles = (AccountsProto.Account.User.UserMobile[]) RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid,zuidStr));		
			if (userMobiles != null) {
				for(AccountsProto.Account.User.UserMobile u : userMobiles) {
					listOfMobiles.add(ProtoToZliteUtil.toUserPhoneNumber(u));
				}
			}
			// An empty list means the user was found but has no mobiles. Null means no ZAID could
			// be resolved.
			return listOfMobiles;
		}
		return null;
	}

	@Override
	public SystemResourceProto.UserAnnouncementStatus getUserAnnouncementStatus(long zuid, String announcementId) throws ResourceException {
		SystemResourceProto.UserAnnouncementStatus status = SystemResource.getUserAnnouncementStatusURI().getQueryString().setCriteria
				(new Criteria(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ZUID, zuid)
				.and(SystemResource.RESOURCE.USERANNOUNCEMENTSTATUS.ANNOUNCEMENT_ID, announcementId)
						).build().GET();
		return status;
	}

    @Override
    public VOMap getFederatedSigninProviderResponse(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
        throw new UnsupportedOperationException("Database operation is not supported for this api");
    }

    @Override
    public String getFederatedSigninCredentials(String zuid, String emailId, AccountsConstants.IdentityProvider idp) throws IAMException {
        // Goes through Util.USERAPI because this class's own getFederatedSigninProviderResponse
        // always throws.
        VOMap fsData = Util.USERAPI.getFederatedSigninProviderResponse(zuid, emailId, idp);
        if(fsData != null) {
            return (String)fsData.get("fs_credentials");
        }
        return null;
    }
    
    @Override
    public String getZAIDFromZUID(String zuid) throws IAMException {
        if (zuid != null) {
            AgentResource.ZUIDURI uri = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid);
            // The slave-fetch header is added only when the configuration enables it.
            if (uri != null && AccountsUtil.isIAM2SlaveFetchEnabled()) {
                uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
            }
            AgentResourceProto.ZAID.ZUID zuidObj = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET(uri);
            return zuidObj != null ? zuidObj.getZaid() : null;
        }
        return null;
    }

    @Override
    public List<User> importUsersToOrg(long zaaid, List<User> users) throws IAMException {
        AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccountInternal(zaaid);
        return importUsersToOrg(aa.getServiceType(), zaaid, users);
    }

    public List<User> importUsersToOrg(int type, long zaaid, List<User> users) throws IAMException {
        return importUsersToOrg(type, zaaid, users, false);
    }

    public List<User> importUsersToOrg(int type, long zaaid, List<User> users, boolean skipNotify) throws IAMException {
        // -1 marks an unset type or zaaid, and an empty user list is rejected before any lookup.
        if (type == -1 || zaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        } else if (users == null || users.isEmpty()) {
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        // Handles App Level Validation Check
        AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(type, zaaid);
        AppModelUtil.validateAppService(appAccount);
        long ZOID = appAccount.getZOID();

        Org org = Util.ORGAPI.getOrg(ZOID);

        if (org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        } else if (org.getOrgStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.O123);// Not active Org
        }

        //Admin check for current user.
        User currentUser = IAMUtil.getCurrentUser();
        // The caller must be an admin of the same org the app account belongs to.
        if (currentUser == null || !currentUser.isOrgAdmin() || currentUser.getZOID() != (ZOID)){
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        Service currentService = Util.getCurrentService();

        String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());

        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();

        String remoteIPAddress = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;

        // A private or missing client IP is sent as an empty string.
        remoteIPAddress = remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress) ? remoteIPAddress : "";
        List<User> failedUsers = new ArrayList<>();
        for (User u: users){
            try {
                // Status 7 marks a user to be imported as inactive.
                boolean isImportedInactive = (u.getUserStatus() == 7);
                // Only the user's first email is used, so each user must have at least one email.
                String response =
                        addUser1(((UserEmail) u.getEmails().get(0)).getEmailId(), null, null, org.getOrgName(), ZOID, null, u.getFullName(),
                                u.getDisplayName(), u.getCountry(), u.getLanguage(), u.getTimezone(), remoteIPAddress,
                                referrer, null, false, null, true, isImportedInactive, -1, false, AccountsConstants.IdentityProvider.ZOHO.dbValue(), skipNotify);
                // A response without the SUCCESS: prefix, or any exception, marks that user as
                // failed. The loop continues with the rest.
                if(!response.startsWith("SUCCESS:")){
                    failedUsers.add(u);
                }
            } catch (Exception e) {
                failedUsers.add(u);
                LOGGER.log(Level.WARNING,"@@@Importing users to org", e);
            }
        }
        // An empty list means every user was imported.
        return failedUsers;
    }

    public Map<String, List<String>> activateImportedActiveUsers(int orgType, String zaaid, List<String> emails) throws IAMException {
        if (orgType == -1 || !IAMUtil.isValid(zaaid) || !IAMUtil.isValidCollection(emails)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        long zaaidLong = IAMUtil.getLong(zaaid);
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaidLong);
        AppModelUtil.validateAppService(appAcc);
        // The app account's ZAID is used as the org id for the lookup and the admin check below.
        String ZOID = appAcc.getZaid();
        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        if (org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        } else if (org.getOrgStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.O123);// Not active Org
        }
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null || !currentUser.isOrgAdmin() || !currentUser.getZoid().equals(ZOID)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // Falls back to this name when there is no current service.
        String appName = "AaaServer";
        if(Util.getCurrentService() != null) {
        	appName = Util.getCurrentService().getServiceName();
        }
        AgentResourceProto.ZAID currentZAID = (AgentResourceProto.ZAID) (Object) RestProtoUtil.GET(AgentResource.getZAIDURI(ZOID));
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        for (String emailID : emails) {
            try {
                User user = Util.USERAPI.getUser(emailID);
                if (user == null) {
                    throw new IAMException(IAMException.IAMErrorCode.U101);
                }
                // Only users whose real status is 6 can be activated, and others fail with U417.
                if (user.getUserRealStatus() != 6) {
                    throw new IAMException(IAMException.IAMErrorCode.U417);
                }
                boolean isNewUser = true;
                // For ZOHO-authenticated accounts, an email whose primary ZUID belongs to another
                // account is treated as an existing user rather than a new one.
                if("ZOHO".equalsIgnoreCase(currentZAID.getAuthType())) {
                	AgentResourceProto.ZAID.ZUID primaryZUID = AuthUtil.getPrimaryZuidFromEmail(emailID);
                	if (primaryZUID != null && !primaryZUID.getZaid().equals(user.getZaid())) {
                		isNewUser = false;
                	}
                }
                sendMail(user, org, emailID, appName, true, isNewUser);
            } catch (Exception ex) {
                // Failures are grouped by IAM error code, or by exception message for other
                // errors, with the emails that hit each one listed under it.
                String errorKey = (ex instanceof IAMException) ? ((IAMException) ex).getErrorCode() : ex.getMessage();
                if (!result.containsKey(errorKey)) {
                    result.put(errorKey, new ArrayList<String>());
                }
                result.get(errorKey).add(emailID);
            }
        }
        // Null means every email was processed without error.
        return !result.isEmpty() ? result : null;
    }
}
