package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the app-account API by writing to the accounts service through REST proto calls. It
 * covers distributor relations, super-account types and adding or inviting users to an app
 * account's directory.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	public boolean associateRelation(int fromAppServiceType,String fromZAAID,String toZID,int relationType) throws IAMException
    {
        try
        {
        	// The relation is validated and recorded first. The partner zid is then written on the
        	// source account's service info under the zaid that call returned.
        	AppService app = AppModelUtil.associateRelation(fromAppServiceType,fromZAAID,fromAppServiceType,toZID,relationType,"appaccount");
        	RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), fromZAAID, fromAppServiceType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid(toZID).build());
        	return true;
        }
        catch (Exception e)
        {
        	LOGGER.log(Level.WARNING, "Exception during Associate AppAccount for {0} {1} - {2} {3}", new Object[]{fromAppServiceType,toZID,fromZAAID,e});
        	// IAMException is rethrown as is so callers keep the specific error code; anything
        	// else is wrapped as Z101.
        	if(e instanceof IAMException)
        	{
        		throw (IAMException)e;
        	}
        	throw new IAMException(IAMException.IAMErrorCode.Z101,e);
        }
    }
    
    public boolean disassociateRelation(int fromAppServiceType, String fromZAAID) throws IAMException
    {
        // Null means there is nothing to dissociate. It returns false without a write.
        AppService app = AppModelUtil.validateDissociateRelation( fromAppServiceType, fromZAAID,"appaccount");
        if(app!=null)
        {
        	try{
        		// "-1" marks the account as having no partner.
        		RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), fromZAAID, fromAppServiceType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid("-1").build());
        		return true;
        	}
        	catch (Exception e)
            {
    			LOGGER.log(Level.WARNING, "Exception during disAssociate AppAccount for {0} - {1} {2}", new Object[]{fromAppServiceType,fromZAAID,e});
    	    	throw e;
            }
        }
        return false;
    }  

    @Override
    public Map<String, String> getRelatedZids(int appServiceType, String fromZAAID, int relationType) throws IAMException
    {
        // An unknown relation type is rejected with SORG148 before any lookup.
        if(AccountsConstants.ZIDRelationType.getRelationType(relationType)==null)
    	{
    		throw new IAMException(IAMException.IAMErrorCode.SORG148);
    	}
    	return AppModelUtil.getRelatedZids(appServiceType,fromZAAID,relationType,"appaccount");
    }

    @Override
    public Map<String, String> getDirectCustomersForDistributor(int appServiceType, String distributorZid) throws IAMException
    {
        return this.getRelatedZids(appServiceType, distributorZid,AccountsConstants.ZIDRelationType.D2C.getType());
    }

    @Override
    public Map<String, String> getSubDistributors(int appServiceType, String distributorZid) throws IAMException
    {
        return this.getRelatedZids(appServiceType, distributorZid,AccountsConstants.ZIDRelationType.D2D.getType());
    }
    
    public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException
    {
        AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(partnerZid));
        // Only account types 2 and 3 have customers; any other type, or an unknown account, gives
        // null. Type 3 returns just its direct customers, and the result may be null.
        if(app!=null&& ( app.getAccountType()==2 ||  app.getAccountType()==3 ) )
    	{
        	Map<String, String> result =  Util.appAccountVOAPI.getDirectCustomersForDistributor(orgType, partnerZid);
        	
        	// Type 2 goes one level down: its sub-distributors and their direct customers.
        	// Customers of a sub-distributor's own sub-distributors are not collected. On
        	// duplicate zids, putAll keeps the later entry.
        	if(app.getAccountType()!=3) // also collect the sub-distributors and their direct customers
        	{
        		// The direct-customer lookup can return null, so start an empty map before merging
        		// sub-distributor entries.
        		if(result==null)
        		{
        			result= new HashMap<String,String>();
        		}
        		
        		Map<String,String> subResult = Util.appAccountVOAPI.getSubDistributors(orgType, partnerZid);
        		if(subResult!=null)
        		{
        			result.putAll(subResult);
        			for(String zid:subResult.keySet())
        			{
        				Map<String, String> child = Util.appAccountVOAPI.getDirectCustomersForDistributor(orgType, zid);
        				if(child!=null)
        				{
        					result.putAll(child);
        				}
        			}
        		}
        		
        	}
            return result;
    	}
        return null;
    }

	public boolean assignAsSuperAccount(int orgType, String zaaid, int accountType) throws IAMException 
	{
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(accountType))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG150);
		}
		AppModelUtil.validateDistributor(orgType, accountType);
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
			
		validateAppAccountStatus(app);
		// An account that already has a valid super-account type cannot be reassigned (SORG151);
		// it must be removed first.
		if(AccountsConstants.AppServiceAccountType.isValidAccountType(app.getAccountType()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG151);
		}
		try{
    		RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), zaaid, orgType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setAccountType(accountType).build());
    		return true;
    	}
    	catch (Exception e)
        {
			LOGGER.log(Level.WARNING, "Exception during assign As SuperAccount for {0} - {1} {2}", new Object[]{orgType,zaaid,e});
	    	throw e;
        }
	}

	public boolean removeSuperAccount(int orgType, String zaaid) throws IAMException
	{
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		
		validateAppAccountStatus(app);
		// Removing from an account that is not a super account is a no-op that returns false.
		if(!AccountsConstants.AppServiceAccountType.isValidAccountType(app.getAccountType()))
		{
			return false;
		}
		AppModelUtil.validateDistributor(orgType, app.getAccountType());
		
		try{
			// Removal is refused while child accounts exist. The check is inside the try so the
			// failure is also logged.
			if(AppModelUtil.hasChildAccounts(orgType, IAMUtil.getLong(zaaid),"appaccount") )
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG152);
			}
    		// -1 clears the super-account type.
    		RestProtoUtil.POSTonPUT(Accounts.getAppAccountServiceInfoURI(app.getZaid(), zaaid, orgType), AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setAccountType(-1).build());
    		return true;
    	}
		catch (Exception e)
        {
			LOGGER.log(Level.WARNING, "Exception during remove SuperAccount for {0} - {1} {2}", new Object[]{orgType,zaaid,e});
	    	throw e;
        }
	}

    public String addAppAccountToDistributor(int appType, String distributorZid, String orgName, String orgDisplayName, String screenName, String domain, String emailId, String password, String firstName, String lastName, boolean isOneTimePassword, String zarid) throws IAMException
    {
    		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(appType,false,true,true);
        	// Service orgs are handled entirely by the service-org API.
        	if(ot.isServiceOrg())
        	{
        		return Util.serviceOrgAPI.addServiceOrgToPartner(appType, distributorZid, orgName, orgDisplayName, emailId, password, firstName, lastName, isOneTimePassword, zarid);
        	}
        	
        	int serviceType  = ServiceOrgUtil.getconvertedOrgType(appType, true);
        	if(serviceType==-1)
        	{
        		throw new IAMException(IAMException.IAMErrorCode.AA115);
        	}
        	String appName = ServiceOrgUtil.getServiceNameFromOrgType(appType,true);
        	if(appName==null)
        	{
        		throw new IAMException(IAMException.IAMErrorCode.AA115);
        	}
        	if(zarid!=null && !ServiceOrgUtil.isValidRole(appType, zarid))
        	{
        		throw new IAMException(IAMException.IAMErrorCode.AA105);
        	}
        	AppService distApp = AppModelUtil.validateAndGetAppServiceFromZID(appType, distributorZid, true);
        	distApp = AppModelUtil.getCurrentAppService(appType,-1, distApp);
        	// The distributor's current app service must have account type 2 or 3.
        	if( distApp==null || ( (distApp.getAccountType()!=2 && distApp.getAccountType()!=3 )) )
    		{
        		throw new IAMException(IAMException.IAMErrorCode.ZP103);
    		}
        	
        	String emailDomain = IAMUtil.getDomainFromEmail(emailId);
        	// With the partner domain check enabled, a customer domain equal to the admin's email
        	// domain is rejected with U133.
        	if(IAMUtil.isValid(domain)&& "true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck", "false")) && emailDomain.equalsIgnoreCase(domain))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U133);
    		}
        	if(IAMUtil.isValid(domain))
        	{
        		// Domains under .projects.vendor.example skip validation. For
        		// .business.vendor.example the part before the suffix must be a valid subdomain,
        		// e.g. "acme.business.vendor.example" checks "acme". Any other domain must be a
        		// valid external domain.
        		if(!domain.endsWith(".projects.vendor.example"))
        		{
        			if(domain.endsWith(".business.vendor.example"))
        			{
        				if(!IAMUtil.isValidSubDomainName(domain.replaceAll(".business.vendor.example", "")))
             			{
             				throw new IAMException(IAMException.IAMErrorCode.O104);
             			}
        			}
        			else if(!IAMUtil.isValidExternalDomainName(domain))
        			{
        				throw new IAMException(IAMException.IAMErrorCode.O104);
        			}
        		}
        	}
    		if(emailId == null || !(IAMUtil.isValidEmailId(emailId)))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U104);
    		}
    		// Lowercased before the blocked-domain and existence checks and before storing, so
    		// case variants count as one address.
    		emailId = emailId.toLowerCase();

    		if(IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId)) 
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
    		}
    		
    		if(Util.USERAPI.isEmailExist(emailId.toLowerCase()))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U106);
    		}
        	
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
        	AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(true).setIsVerified(false).build();
			userBuilder.addUserEmail(userEmail);
			if(IAMUtil.isValid(firstName))
    		{
				userBuilder.setFirstName(firstName);
    		}
    		if(IAMUtil.isValid(lastName))
    		{
    			userBuilder.setLastName(lastName);
    		}
			if(Util.isValid(password))
			{
				// The password is checked against the distributor's org policy, since the new org
				// does not exist until the POST below.
				if(!CSPersistenceAPIImpl.isPasswordPolicyMatches(distApp.getZOID(), password))
				{
				    throw new IAMException(IAMException.IAMErrorCode.PP100);
			    }
				AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOneTimePassword).build();
				userBuilder.setPassword(userPass);
			}
        	AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true);
        	if(IAMUtil.isValid(domain))
        	{
        		String verCode = Util.generateDashFreeUUID();
            	// The domain is added as primary with a fresh verification code.
            	AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
            	ab.addDomain(d);
        	}
        	ab.addUser(userBuilder);

        	// send.mail asks the service to mail the new user. The new zoid is the resource
        	// instance of the returned URI.
        	URI ouri =RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());
        	String zoid = ouri.getResourceInstance();
        	String zuid  = null;
        	if(zoid!=null)
        	{
        		// The zuid of the new admin comes from an email lookup. If that finds no user, it
        		// falls back to the ZUID resource of the new org.
        		User user= Util.USERAPI.getUser(emailId);
            	if(user!=null)
            	{
            		zuid = user.getZuid();
            	}
            	else
            	{
            		AgentResourceProto.ZAID.ZUID zUID = (AgentResourceProto.ZAID.ZUID) RestProtoUtil.GET( AgentResource.getZUIDURI(zoid));
            		if(zUID!=null)
            		{
            			zuid = zUID.getZuid();
            		}
            	}
            	LOGGER.log(Level.INFO,"New Distributor added : User object {0}, ZUID : {1}",new Object[]{user,zuid});
            	if(zuid!=null)
        		{
	        		AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder =  AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setSubServiceType(appType).setAppName(appName).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt());
	            	accBuilder.setAppAccountServiceInfo(AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid(distributorZid));
	            	if(zarid!=null)
	            	{
	            		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
	            		memberB.setZid(zuid);
	            		memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
	            		accBuilder.addAccountMember(memberB.build());
	            	}
	            	Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zoid);
	            	// Marks the request when the converted service type differs from the requested
	            	// type, e.g. appType 5 stored under serviceType 7.
	            	if(serviceType != appType) // requested org type differs from its converted service type
	            	{
	            		appUri.addAttribute("x-appaccount-type-missmatch", true) ;
	            	}
	    			String zaaid = RestProtoUtil.POST(appUri, AccountsProto.Account.AppAccount.newBuilder().setAppName(appName).setScreenName(screenName).setDisplayName(orgDisplayName).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt()).addAppAccountService(accBuilder).setServiceType(serviceType).build()).getResourceInstance();
	    			
	    	    	// Links the new account to the distributor as a direct customer (D2C). The
	    	    	// distributor zid is both parent and partner, and the new zaaid is both child
	    	    	// ids.
	    	    	AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder().setParentZid(distributorZid).setPartnerZoid(distributorZid).setChildZid(zaaid).setChildZaaid(zaaid).setDisplayName(orgDisplayName).setZidType(appType).setZidRelation(AccountsConstants.ZIDRelationType.D2C.getType()).build();
	            	RestProtoUtil.POST(AccountsInternal.getPartnerZAAIDURI(serviceType,zaaid), paz);
	    	    	
	    	    	return zaaid;
        		}
        	}
    	// Null when the org create gave no zoid or no zuid could be found. The org may already
    	// exist at this point.
    	return null;	
    }

	public int inviteUserToDirectory(int AppAccountType, int appType,String orgName, Invitation invitation,String userRemoteAddress, VOMap<Object> listOfV,boolean forceInvite) throws IAMException 
	{
		validateUserToAddorInviteToDirectory(appType, orgName);
		// Sets the role-check skip flag on the current thread before inviting. This method does
		// not clear it.
		ThreadLocalObjects.addToThreadLocal("skip_invitation_rolecheck",Boolean.TRUE.toString());
		boolean isUserInvited = inviteUserToAppAccount(AppAccountType,  invitation, userRemoteAddress, listOfV, forceInvite);
		// A successful invite reports ANOTHER_ORG_USER; otherwise NO_ACTION.
		return  isUserInvited ? AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
	}
	
	public Map<String, String> inviteUserToDirectory(int AppAccountType, int appType,String orgName,List<Invitation> invitee,String userRemoteAddress, VOMap<Object> listOfV,boolean forceInvite) throws IAMException 
	{
		// A null list is rejected, and an empty list gives an empty map. Each invitee maps to a
		// status code or to the error code it failed with, so one failure does not stop the rest.
		// A repeated email keeps the last result.
		if (invitee == null) 
        {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
       Map<String, String> resultMap = new HashMap<String, String>();
       for (Invitation invitation : invitee) 
       {
           try 
           {
        	 int result = inviteUserToDirectory(AppAccountType,appType,orgName,invitation,userRemoteAddress, listOfV, forceInvite);
        	 resultMap.put(invitation.getEmailId(), String.valueOf(result));
           }
           catch (IAMException e) 
           {
               resultMap.put(invitation.getEmailId(), e.getErrorCode());
           }
       }
       return resultMap;
	}

	/**
	 * An unconfirmed user gets a status, not an exception. A user of another org gets
	 * ANOTHER_ORG_USER. A user with no org is first placed in this org, then added as a member.
	 */
	private int addExistingUserToDirectory(int AppAccountType,String orgName, String appName, InvitedUser invitedUser) throws IAMException {
		String zuidStr = invitedUser.getZuid();
		long zuid = IAMUtil.getLong(zuidStr);
		User user = Util.USERAPI.getUserFromZUID(zuidStr);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(!user.isConfirmed())
		{
			return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
		}
		// orgName holds the zaaid here; the zoid is resolved from it.
		String zoidStr = RestProtoUtil.getZAIDFromZAAID(orgName);
		long zoid = IAMUtil.getLong(zoidStr);
		Org org = Util.ORGAPI.getOrg(zoid);
		if (org == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} 
		if (user.isOrgUser() && !user.getZoid().equals(zoidStr)) 
		{
			return AccountsConstants.UserDirectoryStatus.ANOTHER_ORG_USER.getStatus();
		} 
		else if(!user.isOrgUser()) 
		{
			boolean isUserAddedToOrg = false;
			List<UserEmail> userEmails = user.getEmails();
			// Uses the first email whose domain is verified and allows provisioning, then stops.
			// If that email is unconfirmed, USER_UNCONFIRMED is returned without adding the user.
			for (UserEmail userEmail : userEmails) 
			{
				String userEmailId = userEmail.getEmailId();
				String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);

				OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(String.valueOf(zoid), emailDomain);

				if (orgDomain != null && orgDomain.isVerified() && orgDomain.getDomainType().canAllowUserProvisioning()) 
				{
					if(!userEmail.isConfirmed())
					{
						return AccountsConstants.UserDirectoryStatus.USER_UNCONFIRMED.getStatus();
					}
					int userOrgRole = 0;
					String memberRoleName = ProtoUtil.getRoleName(appName, invitedUser.getZarid());
					if ("SuperAdmin".equalsIgnoreCase(memberRoleName) || "Admin".equalsIgnoreCase(memberRoleName)) 
					{
						userOrgRole = 1;
					} 
					isUserAddedToOrg = Util.USERAPI.assignUserToOrg(zuid, zoid, userOrgRole, true);
					break;
				}
			}
			// No email matched a usable org domain, or the assignment failed.
			if (isUserAddedToOrg == false) 
			{
				throw new IAMException(IAMException.IAMErrorCode.O135);
			}
		}
		long userZuid = IAMUtil.getLong(user.getZuid());
		AccountMember accountMember =new AccountMember(userZuid, invitedUser.getZarid());
		accountMember.setActive(invitedUser.isActiveMember()? 1:0);
		this.addMember(AppAccountType, IAMUtil.getLong(orgName), accountMember);
		return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
	}

	
	private int addNewUserToDirectory(int AppAccountType,String orgName, String appName, InvitedUser invitedUser) throws IAMException 
	{
		String zoidStr = RestProtoUtil.getZAIDFromZAAID(orgName);
		if( zoidStr == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		long zoid = IAMUtil.getLong(zoidStr);
		String emailId = invitedUser.getEmailId();
		String emailDomain = IAMUtil.getDomainFromEmail(emailId);
		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(zoidStr, emailDomain);
		// The invitee's email domain must belong to the org and allow provisioning, whether or not
		// it is verified.
		if(orgDomain == null || !orgDomain.getDomainType().canAllowUserProvisioning())
		{
			throw new IAMException(IAMException.IAMErrorCode.O135);
		}
		if(orgDomain.isVerified() && invitedUser.isConfirmed())
		{
			String response = Util.USERAPI.addUserToOrg(zoid, emailId, invitedUser.getPassword(), invitedUser.getFullName(), invitedUser.getDisplayName(), invitedUser.isConfirmed(),invitedUser.isOneTimePassword(),invitedUser.getExpiryDays());
			
			if(response !=null && response.startsWith("SUCCESS"))
			{
				// A successful response has the form "SUCCESS:<zuid>", e.g. "SUCCESS:12345" gives
				// "12345".
				String[] resArray = response.split(":");
				String zuidStr = resArray[1];
				AccountMember accountMember = new AccountMember(IAMUtil.getLong(zuidStr), invitedUser.getZarid());
				accountMember.setActive(invitedUser.isActiveMember()? 1:0);
				this.addMember(AppAccountType, IAMUtil.getLong(orgName), accountMember);
				return AccountsConstants.UserDirectoryStatus.ADDED_TO_APP_ACCOUNT.getStatus();
			}
			return AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
		else
		{
			// The domain is unverified or the invitee is unconfirmed, so send a forced invitation
			// instead of creating the user. SuperAdmin and Admin roles map to org role 1, all
			// others to 0.
			int userOrgRole = 0;
			long zaaidL = IAMUtil.getLong(orgName);
			String memberRoleName = ProtoUtil.getRoleName(appName, invitedUser.getZarid());
			if("SuperAdmin".equalsIgnoreCase(memberRoleName)||"Admin".equalsIgnoreCase(memberRoleName)) 
			{
				userOrgRole = 1;
			}
			Invitation invitation = new Invitation(zoid, emailId, 0, zaaidL,invitedUser.getFirstName(), invitedUser.getLastName(), invitedUser.getRoleName(),userOrgRole, null, null);
			
			boolean isUserInvited = inviteUserToAppAccount(AppAccountType, invitation, IAMUtil.getCurrentRequest().getRemoteAddr(),null, true);
			return  isUserInvited ? AccountsConstants.UserDirectoryStatus.INVITED_TO_APP_ACCOUNT.getStatus() : AccountsConstants.UserDirectoryStatus.NO_ACTION.getStatus();
		}
	}
}
