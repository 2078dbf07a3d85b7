package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentConfigurations;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resolves users, emails, groups and tickets through the accounts REST resources. Lookups that
 * find nothing return null or -1 instead of throwing. Where a method wraps its body in try/catch,
 * an IAMException passes through unchanged and any other failure is rethrown as Z101.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
	
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
    
	public List<UserAccount> getAccounts(long ZUID)  throws IAMException  
	{
		User user = Util.USERAPI.getUser(ZUID);
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		
		List<UserAccount> accounts = new ArrayList<UserAccount>();
		
		AccountsProto.Account.User.UserServiceDetails[] serviceDetails = RestProtoUtil.getAllUserServiceDetails(null,ZUID);
		HashMap<String,AccountsProto.Account.User.UserServiceDetails> usdmap = null;
		if(serviceDetails != null)
		{
			usdmap = new HashMap<String,AccountsProto.Account.User.UserServiceDetails>(serviceDetails.length);
			for(AccountsProto.Account.User.UserServiceDetails usd : serviceDetails)
			{
				usdmap.put(usd.getAppId(),usd);
			}
		}
		
		// One UserAccount is built per known service, including services with no detail record for
		// this user.
		for(Service service : Util.SERVICEAPI.getAllServices())
		{
			// Service details are keyed by app id string and matched against the decimal service
			// id. With no details at all, every service keeps the defaults below.
			AccountsProto.Account.User.UserServiceDetails usd = usdmap == null ? null : usdmap.get(String.valueOf(service.getServiceId()));

			HashMap<String,Object> accountMap = new HashMap<String,Object>(5);
			// The defaults are active 1 and created time -1, used when the user is active and the
			// service has no detail record.
			int active = 1;
			long createdTime = -1l;
			// A user that is neither active nor an active group is reported inactive for every
			// service. Its last-modified time stands in for CREATED_TIME, whatever the service
			// records hold.
			if(!user.isActive() && !user.isActiveGroup())
			{
				active = 0;
				createdTime = user.getLastModifiedTime();
			}
			else
			{
				if(usd != null)
				{
					active = usd.getIsActive();
					createdTime = usd.getCreatedTime();
				}
			}
			String roleId = ProtoUtil.getUserRoleIds(user,service.getServiceName());
			
			accountMap.put("SERVICE_ID",service.getServiceId());
			accountMap.put("ZUID",ZUID);
			// A null role id string is stored as "".
			accountMap.put("ROLE_IDS",roleId == null ? "" : roleId);
			accountMap.put("CREATED_TIME",createdTime);
			accountMap.put("ACCOUNT_STATUS",active);
			UserAccount ua = new UserAccount(accountMap);
			accounts.add(ua);

		}
		
		return accounts;
	}
	@Override
	public UserEmail getUserEmail(String emailId) throws IAMException {
	    return getEmail(emailId);
	}

	@Override
	public UserEmail getEmail(String emailId) throws IAMException 
	{
		UserEmail userEmail=null; 
		
		// A null id returns null here, while getEmail(long, String) throws U102 for the same
		// input.
		if(emailId!=null)
		{
			emailId=emailId.toLowerCase();
			 User user = IAMProxy._getIAMInstance().getUserAPI().getUser(emailId);
			 userEmail = (user!= null)?(user.getEmail(emailId)):null;
		}
		return userEmail;
	}
	
	public UserEmail getEmail(long ZUID,String emailId) throws IAMException
	{
		try
		{
			if(emailId == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U102);
			}
			
			String zuid = String.valueOf(ZUID);
			// an id without '@' is a screen name
			if(emailId.indexOf('@') == -1)
			{
				// The zuid fills both the account segment and the user segment of the path.
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.SCREENNAME.table(),emailId});
				AccountsProto.Account.User.ScreenName sn = ((AccountsProto.Account.User.ScreenName)RestProtoUtil.GET(uri));
				return ProtoToZliteUtil.toUserEmail(sn,zuid);
			}
			else
			{
				URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USEREMAIL.table(),emailId});
				AccountsProto.Account.User.UserEmail ue =  ((AccountsProto.Account.User.UserEmail)RestProtoUtil.GET(uri));
				return ProtoToZliteUtil.toUserEmail(ue,zuid);
			}
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	public List<Group> getInvitedGroups(long ZUID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			// A zuid without an account yields null rather than an empty list. An account with no
			// matching invitations also yields null.
			if(zaid == null)
			{
				return null;
			}
			List<Group> grpList = null;
			// Only invitations with status "0" for IAM-type groups are selected.
			Criteria c = new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID,ZUID)
					         .and(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS,"0"))
					         .and(new Criteria(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType()));
			Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE).getQueryString().setCriteria(c).build();
			// Sub-resources are requested with the groups only when lazy group loading is off.
			AccountsProto.Account.Group[] grps = Util.isEnabledLazyGroupLoading() ? ((AccountsProto.Account.Group[])RestProtoUtil.GETS(uri)) : ((AccountsProto.Account.Group[])RestProtoUtil.GETS(ProtoToZliteUtil.toGroupURIWithSubResources(uri)));
			if(grps != null && grps.length > 0)
			{
				grpList = new ArrayList<Group>(grps.length);
				for(AccountsProto.Account.Group grp : grps)
				{
					grpList.add(ProtoToZliteUtil.toGroup(grp));
				}
			}
			return grpList;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		
	}
	
	 @Override
	 public User getTicketUser(String ticket) throws IAMException 
	 {
	        try
	        {
	            LOGGER.log(Level.FINE,"ticket : :::: :: received");
	            if(!Util.isValid(ticket))
	            {
	                return null;
	            }
	            // Only token-pair tickets can resolve to a user. Every other valid ticket falls
	            // through to the null at the end.
	            if(AccountsUtil.isTokenPair(ticket)) { 
	                LOGGER.log(Level.FINE,"@@@TOKENPAIRVALIDATION"); 
	                if(AccountsUtil.isTokenPairAPI(ticket)) {
	                    TokenPairManager.TokenPairAuthHeader header = com.zoho.accounts.internal.util.Util.getInstanceForAPITokenWithZAID(ticket,null,false);
	                    // An API token matches only if it was created on the API ticket domain and
	                    // has the API token type.
	                    Criteria c = new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.CREATED_DOMAIN,IAMProxy.getAPITicketDomain()).and(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.TYPE, AccountsInternalConst.TokenPairAuthoTokenType.API.getIntValue());
	                    AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken apiToken = Accounts.getTokenPairAuthTokenURI(header.getZaid(),header.getZuid(),"_@DOUBLE_SLASH@",header.getAuthtoken()).getQueryString().setCriteria(c).build().GET();
	                    if (apiToken != null) {
	                        return ProtoToZliteUtil.toUser(apiToken.getParent().getZaid(), apiToken.getParent().getZuid());
	                    } else {
	                        return null;
	                    }
	                }else {
	                    TokenPairManager.TokenPairAuthHeader header = TokenPairManager.TokenPairAuthHeader.getInstance(ticket,null,false);
	                    String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(header);
	                    if(digestAdt == null) {
	                        return null;
	                    }
	                    // The BDT digest is built from the ADT digest, so a missing ADT digest
	                    // must stop the lookup before this step.
	                    String digestBDT = com.zoho.accounts.internal.util.Util.getDigestBDTFromTokenPair(digestAdt, header.getBdtToken());
	                    if(digestBDT == null) {
	                        return null;
	                    }
	                    AccountsProto.Account.User.UserAllDomainsToken userADT = (AccountsProto.Account.User.UserAllDomainsToken)(Object)Accounts.getUserAllDomainsTokenURI(header.getZaid(), header.getZuid(), digestAdt)
	                            .addSubResource(Accounts.RESOURCE.USERBASEDOMAINTOKEN.table(), new Criteria(Accounts.RESOURCE.USERBASEDOMAINTOKEN.BASE_DOMAIN_TOKEN,digestBDT)).GET();
	                    // The user is returned only if the base-domain-token filter matched at
	                    // least one row under the all-domains token.
	                    if (userADT != null && userADT.getUserBaseDomainTokenCount() > 0) {
	                        return ProtoToZliteUtil.toUser(userADT.getParent().getZaid(), userADT.getParent().getZuid());
	                    } else {
	                        return null;
	                    }
	                }
	            }
	            return null;
	        }
	        catch(Exception ex)
	        {
	            if(ex instanceof IAMException)
	            {
	                throw (IAMException)ex;
	            }
	            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
	        }
	    }
	 
	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope)
			throws IAMException {
		// Defaults to an internal lookup.
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, true);
	}

	@Override
	public User getISCTicketUser(String iscTicket, long ZUID, String scope, boolean internal)
			throws IAMException {
		// Defaults serviceID to -1.
		return Util.USERAPI.getISCTicketUser(iscTicket, ZUID, scope, -1, internal);
	}

	@Override
	public User getISCTicketUser(String iscTicket, long ZUID1, String scope, int serviceID, boolean internal)
			throws IAMException {
		// Only a ticket whose trimmed length is exactly 32 and that comes with a scope is looked
		// up. Anything else yields null without a remote call. The untrimmed ticket is what gets
		// passed on.
		if(iscTicket != null && iscTicket.trim().length() == 32 && scope != null)
		{
			AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = ProtoUtil.getISCTicket(iscTicket, serviceID, scope, internal);
			if(iscTkt != null)
			{
				long zuid = Long.parseLong(iscTkt.getZuid());
				// internal tickets must belong to the given user
				if(zuid == ZUID1 || !internal)
				{
					return Util.USERAPI.getUser(zuid);
				}
			}
		}
		return null;
	}

	@Override
	public User getUser( long zuid) throws IAMException
	{	
		// -1 is the "no user" value and short-circuits to null.
		if(zuid == -1l)
		{
			return null;
		}
		
		String zuidStr = String.valueOf(zuid);
		return getUserFromZUID(zuidStr);
	}

	@Override
	public User getUserFromZUID(String zuidStr) throws IAMException 
	{
		// "system_zuid" is never resolved to a user, even if it passes the zid format check.
		if(IAMUtil.isValidZid(zuidStr) && !"system_zuid".equalsIgnoreCase(zuidStr))
		{
			// An out-of-range zid is only logged unless the calling service's
			// BLOCK_INVALID_UNIQUEID config is "true". In that case it fails with U166. Without a
			// current service, the config is read for "Unknown Service".
			if (!IAMUtil.isValidZidRange(zuidStr)) {
				String seviceName =  Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : "Unknown Service";
				if(AccountsConfiguration.ENABLE_ZID_VALIDATOR_LOG.toBooleanValue()) {
					LOGGER.log(Level.INFO, "Zuid {0} parameter given by the {1} was invalid", new Object[] {zuidStr,seviceName});
				}
				String configValue =  AgentConfigurations.BLOCK_INVALID_UNIQUEID.getConfigValue(seviceName, "false");
				if("true".equals(configValue)) {
					throw new IAMException(IAMException.IAMErrorCode.U166);
				}
			}
			String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
			if(zaid == null)
			{
				return null;
			}
			return ProtoToZliteUtil.toUser(zaid,zuidStr);
		}
		return null;
	}

	@Override
	public User getUser( String emailid) throws IAMException
	{
		if(emailid == null)
		{
			return null;
		}
		try
		{
			emailid = emailid.toLowerCase();
			String zuid = RestProtoUtil.getZUIDFromEmail(emailid);
			// When an email has no zuid, a valid address can still resolve through the login name
			// it is blocked under.
			if(zuid == null) 
			{
				if(IAMUtil.isValidEmailId(emailid)) 
				{
					String loginName =  IAMUtil.getUserNameFromBlockedEmail(emailid);
					if(IAMUtil.isValid(loginName)) 
					{
						return Util.USERAPI.getUser(loginName);
					}
				}
				return null;
			}
			return Util.USERAPI.getUserFromZUID(zuid);
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
		
	}

	@Override
	public UserEmail getPrimaryEmail(long zuid) throws IAMException
	{
		return getPrimaryEmail(String.valueOf(zuid));
	}
	
	@Override
	public UserEmail getPrimaryEmail(String zuid) throws IAMException
	{
		try
		{
			URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuid,Accounts.RESOURCE.USER.table(),zuid})
					          .addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY,true));
			AccountsProto.Account.User u = (AccountsProto.Account.User)RestProtoUtil.GET(uri);
			if(u == null || u.getUserEmailCount() <= 0)
			{
				return null;
			}
			return ProtoToZliteUtil.toUserEmail(u.getUserEmail(0),zuid,u.getUserStatus());
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public String getUserName(long zuid) throws IAMException
	{
		try
		{
			String zuidStr = String.valueOf(zuid);
			String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
			if(zaid == null)
			{
				return null;
			}
			User u = ProtoToZliteUtil.toUser(zaid,zuidStr);
			return u != null ? u.getLoginName() : null;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public List<UserEmail> getUserEmail( long zuid) throws IAMException
	{
		try
		{
			String zuidStr = String.valueOf(zuid);
			URI uri = Accounts.setPath(new Object[]{Accounts.RESOURCE.ACCOUNT.table()+"."+Accounts.RESOURCE.USER.table(),zuidStr,Accounts.RESOURCE.USER.table(),zuidStr})
					          .addSubResource(Accounts.RESOURCE.USEREMAIL.table())
					          .addSubResource(Accounts.RESOURCE.SCREENNAME.table());
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(uri);
			
			List<UserEmail> emailsList = null;
			
			if(user != null)
			{
				if(user.getUserEmailCount() > 0)
				{
					// Emails come first, then screen names, in one list sized for both. The result
					// is null when the user has neither.
					emailsList = new ArrayList<UserEmail>(user.getUserEmailCount()+user.getScreenNameCount());
					for(AccountsProto.Account.User.UserEmail ue : user.getUserEmailList())
					{
						emailsList.add(ProtoToZliteUtil.toUserEmail(ue,zuidStr,user.getUserStatus()));
					}
				}
				if(user.getScreenNameCount() > 0)
				{
					if(emailsList == null)
					{
						emailsList = new ArrayList<UserEmail>(user.getUserEmailCount()+user.getScreenNameCount());
					}
					for(AccountsProto.Account.User.ScreenName scr : user.getScreenNameList())
					{
						emailsList.add(ProtoToZliteUtil.toUserEmail(scr,zuidStr,user.getUserStatus()));
					}
				}
			}
			return emailsList;	
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

	@Override
	public UserPreference getUserPreference(long zuid) throws IAMException
	{
		try
		{
			String zuidStr = String.valueOf(zuid);
			User user = Util.USERAPI.getUser(zuid);
			// Group entries are not given a preference.
			if(user == null || user.isGroup())
			{
				return null;
			}
			Accounts.PreferenceURI prefuri = Accounts.getPreferenceURI(user.getZaid(),zuid);
			Accounts.UserPhotoURI photouri = Accounts.getUserPhotoURI(user.getZaid(),zuid);
			AccountsProto.Account.User.UserPhoto photo = photouri.GET();
			AccountsProto.Account.User.Preference pref = prefuri.GET();
			// Null only when both the photo and the preference are missing. Either one alone is
			// still converted.
			if(photo == null && pref == null)
			{
				return null;
			}
			return ProtoToZliteUtil.toUserPreference(zuidStr,pref,photo);
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public List<Group> getUserGroups(long ZUID) throws IAMException
	{
		List<Group> groupList = Util.USERAPI.getOrgGroups(ZUID);
		List<Group> personalGroupList = Util.USERAPI.getPersonalGroups(ZUID);
		// Personal groups are appended to the list returned for org groups. If there are no org
		// groups, the personal list is returned as is, possibly null.
		if(groupList == null)
		{
			return personalGroupList;
		}
		if(personalGroupList != null)
		{
			groupList.addAll(personalGroupList);
		}
		return groupList;
	}

	@Override
	public List<Group> getOrgGroups(long ZUID) throws IAMException
	{
		return Util.USERAPI.internalGetUserOrgGroups(ZUID,0,Util.getProxyAPIResultsThreshold());
	}
	
	@Override
	public List<Group> getPersonalGroups(long ZUID) throws IAMException
	{
		return Util.USERAPI.internalGetUserPersonalGroups(ZUID,0,Util.getProxyAPIResultsThreshold());
	}
	
	public int getUserGroupsCount(long ZUID) throws IAMException
	{
		List<Long> orgGrpIDS = Util.USERAPI.getOrgGroupIds(ZUID);
		
		int count = orgGrpIDS != null ? orgGrpIDS.size() : 0;
		
		Accounts.GroupURI uri = Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE);
		
		Criteria criteria = new Criteria(Accounts.RESOURCE.GROUPMEMBER.ZUID,ZUID).and(Accounts.RESOURCE.GROUP.GROUP_TYPE,AccountsConstants.GroupType.IAM.getType() );
		
		uri = uri.getQueryString().setCriteria(criteria).build();
		
		// Org group ids plus personal-space IAM groups the user is a member of. The sum is
		// narrowed to int.
		count = (int) (count+RestProtoUtil.COUNT(uri));
		return count;
	}
	
	public int getUserRole(long ZUID,long ZOID) throws IAMException
	{
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(Accounts.getUserURI(zaid,ZUID));
			// -1 when the user record is not found.
			return user != null ? user.getUserRole() : -1;
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public long getZOID(long ZUID) throws IAMException
	{
		try
		{
			if(ZUID == -1l)
			{
				return -1;
			}
			String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
			if(zaid == null)
			{
				return -1;
			}
			AccountsProto.Account acc = (AccountsProto.Account)RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			// Only org accounts have a ZOID. Personal accounts and missing accounts give -1.
			if(acc == null || !AccountsConstants.AccountType.getAccountType(acc.getAccountType()).isOrg())
			{
				return -1;
			}
			// The account id itself is the ZOID. For example, an org account with zaid "42"
			// returns 42.
			return Long.valueOf(zaid);
		}
		catch(Exception ex)
		{
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}
	
	@Override
	public boolean isEmailExist(String emailId) throws IAMException {
	    // A blocked user name counts as existing even with no email record.
	    if(IAMUtil.isValid(emailId) && Util.isUserNameBlocked(emailId)) {
	        return true;
	    }
		return Util.USERAPI.getEmail(emailId) != null;
	}

	@Override
	public boolean isOrgUser(long ZUID) throws IAMException	{
		// Relies on getZOID returning -1 for every non-org case.
		return Util.USERAPI.getZOID(ZUID) != -1;
	}

	@Override
	public boolean isUserExist(String userName) throws IAMException {
		return Util.USERAPI.isEmailExist(userName);
	}

	@Override
	public boolean isUserPhotoExist(long ZUID) throws IAMException
	{
		String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
		if(zaid == null)
		{
			return false;
		}
		Accounts.UserPhotoURI puri = Accounts.getUserPhotoURI(zaid,ZUID);
		AccountsProto.Account.User.UserPhoto userPhoto = (AccountsProto.Account.User.UserPhoto)RestProtoUtil.GET(puri);
		return userPhoto != null ? userPhoto.getIsPhotoExists() : false;
	}

	@Override
	public boolean isValidZUID(long ZUID) throws IAMException {
		User user = Util.USERAPI.getUser(ZUID);
		// Users with status 3 or 4 are treated as invalid, as is a missing user.
		return user != null && user.getUserStatus() != 3 && user.getUserStatus() != 4;
	}
}
