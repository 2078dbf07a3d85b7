package com.zoho.iam2.rest;
import com.adventnet.iam.CentralOrgData;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgData;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.CentralOrgUtil;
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
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Organization API backed by the accounts REST proto resources. It covers partner orgs and their
 * child orgs, central-org conflict data, app-account creation checks and invited-user lookups.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());
	
	
	/**
	 * Only IAMPartnerAdmin or IAMAdmininistrator may call this, and a zoid of -1 is rejected with
	 * O101. It returns false with nothing written when the account is missing or disabled, already
	 * has a parent, already has a partner type, or is not allowed to convert. A ResourceException
	 * becomes Z101.
	 */
	public boolean assignAsPartnerOrg(long zoid) throws IAMException {
		if(zoid == -1) throw new IAMException(IAMException.IAMErrorCode.O101);
		User currentUser = IAMUtil.getCurrentUser();
		String userRoles[] = {"IAMPartnerAdmin","IAMAdmininistrator"};

		if(!Util.isUserinIAMRole(currentUser,userRoles))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(zoid)));
		boolean isUpdated = false;
		if(account==null || !account.getIsEnabled())
		{
			return isUpdated;
		}
		// An account that already sits under a partner cannot become a partner itself.
		if(Util.isValid(account.getParentZaid()))
		{
			return isUpdated;
		}
		// These placeholders go into the notification mail when there is no current request.
		String ipAddress = "an Unknown IP";
		String scopeip = "an Unknown IP";
		if(IAMUtil.getCurrentRequest() !=null){
			scopeip = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			ipAddress = IAMUtil.getCurrentRequest().getRemoteAddr();
		}
		try
		{
			// The account type is lower-cased and matched against the configured comma-separated
			// partner types. Because of this check, an existing partner is never converted a
			// second time.
			if(account == null || AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account.getAccountType().toLowerCase(), false) || !RestProtoUtil.isPartnerConversionAllowed(account))
			{
				LOGGER.log(Level.INFO,"ERROR - Unable to assign as partner . ZOID is {0}, acc Type is {1}, currentUser is {2}", new Object[]{zoid, account != null ? account.getAccountType():"NULL", currentUser});
				return isUpdated;
			}
			AccountsConstants.AccountType accountType = AccountsConstants.AccountType.getAccountType(account.getAccountType());
			if(accountType.isOrg())
			{
				// For an org account only the type changes. The name and display name are kept and
				// reused in the mail.
				Accounts.getAccountURI(zoid + "").PUT(AccountsProto.Account.newBuilder()
						.setAccountType(AccountsConstants.AccountType.PARTNER.name()).build());
				isUpdated = true;
				sendAddPartnerOrgNotifyMail(currentUser,zoid,account.getAccountName(),account.getDisplayName(),ipAddress,scopeip);
			}
			else
			{
				//personal account: turn it into a partner org with its user as admin
				AgentResourceProto.ZAID.ZUID zuuid = AgentResource.getZUIDURI(Long.valueOf(zoid)).GET();
				if(zuuid != null)
				{
					User user = ProtoToZliteUtil.toUser(account.getZaid(), zuuid.getZuid());
					if(user.isActive())
					{
						String orgname = null;
						if(IAMUtil.isValid(user.getFirstName()))
						{
							// The org name comes from the first name, or else from the part of the
							// verified email before '@'. For example, the email local part "sales"
							// gives "sales Org".
							orgname = user.getFirstName()+" Org";
						}
						else
						{
							String email = user.getVerifiedPrimaryEmail();
							if(email!=null)
							{
								orgname = email.substring(0, email.indexOf('@'))+" Org";
							}
						}
						if(IAMUtil.isValid(orgname))
						{
							// The body is merged from the current account, so other fields keep
							// their values. The renamed account is enabled and recorded as created
							// by this user.
							RestProtoUtil.PUT(Accounts.getAccountURI(Long.valueOf(zoid)).addAttribute("ignore.rac","true"), AccountsProto.Account.newBuilder().mergeFrom(account)
									.setAccountName(orgname)
									.setDisplayName(orgname)
									.setAccountType(AccountsConstants.AccountType.PARTNER.toString())
									.setCreatedBy(user.getZuid())
									.setIsEnabled(true).build());
							//update the Org User role
							RestProtoUtil.PUT(Accounts.getUserURI(Long.valueOf(zoid), user.getZuid()), AccountsProto.Account.User.newBuilder().setUserRole(2).build());
							
							// These notifications are best effort. A failure is logged at FINE and
							// does not stop the conversion or the mail.
							try {
								AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
								RedisMessageInterface.notifyUserTicketClear(user.getZuid());
							}
							catch(Exception ex) {
								LOGGER.log(Level.FINE, null, ex);
							}
							isUpdated = true;
							sendAddPartnerOrgNotifyMail(currentUser,zoid,orgname,orgname,ipAddress,scopeip);
						}
						else
						{
							LOGGER.log(Level.INFO,"ERROR couldn't convert to Partner - OrgName. User {0} inactive for zaid {1}. ", new Object[]{user.getZuid(), zoid});
						}
					}
					else
					{
						LOGGER.log(Level.INFO,"ERROR couldn't convert personal org to Partner. User {0} inactive for zaid {1}. ", new Object[]{user.getZuid(), zoid});
					}
				}
				else
				{
					LOGGER.log(Level.INFO,"ERROR couldn't convert personal org to partner no user found for zaid {0}. ", new Object[]{zoid});
				}
			}
		}
		catch(ResourceException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return isUpdated;
	}

	/**
	 * IAMPartnerModerator may also remove a partner. A non-partner or missing account throws
	 * ZP102. Every child org is detached before the type is set back to ORG. A ResourceException
	 * is logged and rethrown as Z101.
	 */
	public boolean removePartnerOrg(long partnerzoid) throws IAMException {
		if(partnerzoid == -1) throw new IAMException(IAMException.IAMErrorCode.O101);
		User currentUser = IAMUtil.getCurrentUser();
		String userRoles[] = {"IAMPartnerAdmin","IAMAdmininistrator","IAMPartnerModerator"};
		
		if(!Util.isUserinIAMRole(currentUser,userRoles))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(partnerzoid)));
		if(account == null || !account.getAccountType().equals(AccountsConstants.AccountType.PARTNER.name())){
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}
		else{
			try
			{
				// Fetches every account whose parent is this partner.
				AgentResourceProto.ZAID.ParentZAID[] parent = AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@",Long.valueOf(partnerzoid)).GETS(); // get all associated orgs
				if(parent!=null && parent.length > 0) // remove all the org from partner.
				{
					for(AgentResourceProto.ZAID.ParentZAID parentZaid : parent)
					{
						// Each detach runs the full permission and parent checks of
						// removeOrgFromPartner. A false result for one child is ignored and the
						// loop continues.
						removeOrgFromPartner(partnerzoid, Util.getLong(parentZaid.getZaid()));
					}
				}
				//change the account to org
				Accounts.getAccountURI(Long.valueOf(partnerzoid)).PUT(AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.ORG.name()).build());
			}
			catch(ResourceException re){
				LOGGER.log(Level.WARNING, "Could not remove partner org "+partnerzoid, re);
				throw new IAMException(IAMException.IAMErrorCode.Z101,re.getErrorMessage());
			}
		}
		return true;
	}
	

	
	/**
	 * Ids of -1 throw O101, and a failed role check throws ACL01. The method returns false, with
	 * nothing written, when either account is missing or disabled, when the partner side has no
	 * partner type or the child side has one, when the child is personal, or when the child
	 * already has a parent.
	 */
	public boolean assignOrgUnderPartner(long partnerZoid, long userZoid) throws IAMException {
		if(partnerZoid != -1 && userZoid != -1)
		{
			User currentUser = IAMUtil.getCurrentUser();
			String []iamAdminRole = new String[]{"IAMAdmininistrator"};
			String []userRoles = {"IAMPartnerAdmin","IAMPartnerModerator"};
			// Partner admins and moderators pass only for a partner other than their own org.
			// IAMAdmininistrator passes for any partner.
			if((Util.isUserinIAMRole(currentUser,userRoles) && currentUser !=null && currentUser.getZOID() != partnerZoid )||Util.isUserinIAMRole(currentUser,iamAdminRole)){
				String userZaid = String.valueOf(userZoid);
				String partnerZuid = String.valueOf(partnerZoid);
				AccountsProto.Account account1 = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
				AccountsProto.Account account2 = null;
				if(account1 ==null || !account1.getIsEnabled())
				{
					return false;
				}
				account2 = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(partnerZuid));
				if( account2 == null || !account2.getIsEnabled() )
				{
					return false;
				}
				try
				{
					// The partner must have a partner type and the child must not, so partners
					// never nest.
					if(!AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account2.getAccountType().toLowerCase(), false) || AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account1.getAccountType().toLowerCase(), false))
					{
						return false;
					}
					// A result of -1 marks an account that cannot be placed under a partner.
					long checkPersonalZoid = RestProtoUtil.checkPersonalAccount(account1);
					if(checkPersonalZoid == -1)
					{
						return false;
					}
					// An org already under a partner, even this one, is left unchanged. It has to
					// be removed with removeOrgFromPartner first.
					if(Util.isValid(account1.getParentZaid()))
					{
						return false;
					}
					Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid(partnerZuid).build());
					return true;
				}
				catch(ResourceException e)
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		throw new IAMException(IAMException.IAMErrorCode.O101);
	}

	/**
	 * The caller may be the partner's own admin, the child org's own admin, or hold one of the
	 * three IAM roles. The method returns false unless the child's parent is exactly this partner.
	 */
	public boolean removeOrgFromPartner(long partnerZoid, long userZoid) throws IAMException {
		
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser != null)
		{
			if(((currentUser.isPartnerAdmin() && currentUser.getZOID() == partnerZoid )|| (currentUser.isOrgAdmin() && currentUser.getZOID() ==userZoid)) )
			{
				// the partner's own admin or the child org's own admin is allowed
			}
			else
			{
				String[] userRoles = {"IAMPartnerAdmin","IAMPartnerModerator", "IAMAdmininistrator"};
				if(!Util.isUserinIAMRole(currentUser,userRoles)){
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}else{
			String[] userRoles = {"IAMPartnerAdmin","IAMPartnerModerator", "IAMAdmininistrator"};
			
			if(!Util.isUserinIAMRole(currentUser,userRoles)){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}
		try
		{
			String userZaid = String.valueOf(userZoid);
			String partnerZuid = String.valueOf(partnerZoid);
			AccountsProto.Account account1 = Accounts.getAccountURI(userZaid).GET();

			AccountsProto.Account account2 = null;
			account2 = Accounts.getAccountURI(partnerZuid).GET();
			if(account1 == null || account2 == null || !AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(account2.getAccountType().toLowerCase(), false) || !Util.isValid(account1.getParentZaid()))
			{
				return false;
			}
			// The stored parent zaid is compared as text with the decimal form of partnerZoid.
			// This is the same form that assignOrgUnderPartner writes.
			if(!account1.getParentZaid().equals(partnerZuid))
			{
				return false;
			}
			// Writing an empty string clears the parent.
			Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid("").build());
			return true;
		}
		catch(ResourceException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
	}
	
	/**
	 * Counts ZAID records whose parent is partnerZoid. No role check is made here.
	 */
	@Override
	public long getChildOrgCount(long partnerZoid) throws IAMException
	{
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, Long.valueOf(partnerZoid));
		QueryString zaidURi = AgentResource.getZAIDURI().getQueryString().setCriteria(criteria);
		return RestProtoUtil.COUNT(zaidURi.build());
	}
	
	/**
	 * Mail is sent only when enable.adminoperation.notify.email is "true", and the default is
	 * "false". Every exception is logged at WARNING and swallowed, so a mail failure never changes
	 * the caller's result.
	 */
	private void sendAddPartnerOrgNotifyMail(User currentUser,long zoid,String orgName,String orgDispName,String ipAddress,String remoteIP)throws IAMException
	{
		try
		{
			if(!"true".equals(AccountsConfiguration.getConfiguration("enable.adminoperation.notify.email", "false")))
			{
				return;
			}
			String toAddress = (String) AccountsConfiguration.NOTIFY_EMAIL.getValue();
			String subject = "New partner partner ORG added in "+ Util.getIAMURL();
			Org org = Util.ORGAPI.getOrg(zoid);
			User user = Util.USERAPI.getUser(org.getOrgContact());
			// When the contact user cannot be found, the mail shows placeholder text instead of an
			// address.
			String contactEmail = user!=null?user.getPrimaryEmail():"Org Contact Null";
			String message = "Hi,<br><br><b>"+currentUser.getPrimaryEmail()+"</b> has added an new partner ORG in "+Util.getIAMURL()+" from "+remoteIP+" via "+ipAddress+" on "+new Date()+".<br><br>";
			
			message+="Org Contact Email : <b>"+contactEmail+"</b>("+org.getOrgContact()+")";
			message+="<br>Org Name : <b>"+orgName+"</b>("+zoid+")";
			message+="<br> Org Display Name : <b>"+orgDispName+"</b>";
			message+="<br><br> Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.";
			SendMail.sendMAIL(Util.getAdminEmailId(), toAddress, subject, message);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, null, e);
		}	
	}
	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod,boolean isPartnerAdminAllowed) throws IAMException
	{
		validateCurrentUserRoleForAPIAccess(ZOID, invokerMethod,isPartnerAdminAllowed, false);
	}
	/**
	 * An admin of ZOID always passes. Otherwise the caller passes as a partner admin of ZOID's
	 * parent org (when allowed), or when the org's contact is -1. Failing those, the caller needs
	 * IAMAdmininistrator, or IAMSupportAdmin as well when the flag is set. Anyone else is logged
	 * and gets ACL01.
	 */
	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod,boolean isPartnerAdminAllowed,boolean isSupportAdminCheckNeeded) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		if( currentUser == null || !(currentUser.isOrgAdmin() && currentUser.getZOID() == ZOID) )
		{
			boolean result = false;
			Org apiOrg = null;
			if(isPartnerAdminAllowed)
			{
				apiOrg = Util.ORGAPI.getOrg(ZOID);
				result = currentUser != null && currentUser.isPartnerAdmin() && (apiOrg.getParentZAID()==currentUser.getZOID())?true:false;
			}
			if(!result)
			{
				// The org fetched in the partner branch is reused so it is not fetched twice.
				apiOrg = (isPartnerAdminAllowed)?apiOrg:Util.ORGAPI.getOrg(ZOID);
				if( apiOrg !=null && apiOrg.getOrgContact()==-1)
				{
					result = true;
				}
			}
			// With the flag set, this yields "IAMAdmininistrator,IAMSupportAdmin", which the split
			// turns into two roles.
			String roles = "IAMAdmininistrator";
			if(isSupportAdminCheckNeeded)
			{
				roles +=",IAMSupportAdmin";
			}
			if(!result && !Util.isUserinIAMRole(currentUser,roles.split(",")) )
			{
				LOGGER.log(Level.INFO,"ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, ZOID, currentUser});
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}	
	}
	
	/**
	 * For a non-org user, this collects the user's own service orgs and returns null when the
	 * lookup gives null. For an org user, only a super admin may proceed (CORG102), and the org
	 * must not exceed the user threshold (CORG103). The zuid-to-zoid map is shared across all
	 * service orgs in this call.
	 */
	public CentralOrgData getOrgConflictData(long zuid) throws IAMException
	{
		long start = System.currentTimeMillis();
		User user = Util.USERAPI.getUser(zuid);
		if(user == null) throw new IAMException(IAMException.IAMErrorCode.U101);
		CentralOrgData cod = new CentralOrgData(user.getZUID(), user.getZOID());
		Map<Long, Long> zuidZoidCacheMap = new HashMap<Long, Long>();
		if(!user.isOrgUser())
		{
			List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(zuid);
			if(sorgs == null) return null;
			LOGGER.log(Level.FINE, "{0} user part of {1} no of zsoids", new Object[]{zuid, sorgs.size()});
			LOGGER.log(Level.FINER, "All ServiceOrgs of an User. ZUID : {0}, ServiceOrgs : {1}", new Object[]{zuid, sorgs });
			for (ServiceOrg sorg : sorgs)
			{
				ServiceOrgData sod = new ServiceOrgData(sorg);
				cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
			}
		}
		else
		{
			long zoid = user.getZOID();
			if(!user.isOrgSuperAdmin())
			{
				LOGGER.log(Level.FINE, "Non Org SuperAdmin tries to convert Central Org. ZUID: {0}, Role : {1}", new Object[]{zuid, user.getUserRole()});
				throw new IAMException(IAMException.IAMErrorCode.CORG102);
			}
			long usersCount = Util.ORGAPI.getOrgUsersCount(zoid);
			// Only a count above the threshold is rejected. With a threshold of 500, an org of 500
			// users passes and one of 501 throws.
			if(usersCount > AccountsConfiguration.CENTRALORG_CONFLICT_FINDER_USERS_THRESHOLD.toIntValue())
			{
				LOGGER.log(Level.FINE, "Org has more no of users to find conflicts: {0}", usersCount);
				throw new IAMException(IAMException.IAMErrorCode.CORG103);
			}
		
			LOGGER.log(Level.FINE, "Gonna check conflict in user''s ServiceOrg for {0} users. ZOID : {1}", new Object[]{usersCount, zoid});
			// Each service org is processed once, even when several org users share it.
			List<Long> validatedZsoids = new ArrayList<Long>();
			Iterator<UserLite> orgUsers = Util.ORGAPI.getOrgUserLitesIterator(zoid);
			while (orgUsers.hasNext())
			{
				UserLite u = orgUsers.next();
				List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(u.getZuid());
				if(sorgs == null)
				{
					LOGGER.log(Level.FINE, "No ServiceOrgs found for User : {0}", u.getZuid());
					continue;
				}
				for (ServiceOrg sorg : sorgs)
				{
					if( validatedZsoids.contains(sorg.getZSOID()) ) continue;
					validatedZsoids.add(sorg.getZSOID());
					ServiceOrgData sod = new ServiceOrgData(sorg);
					cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
				}
			}
		}
		LOGGER.log(Level.FINE, "Total time taken to check conflicts : {0}ms. ZUID : {1}, ZOID : {2}", new Object[]{System.currentTimeMillis()-start, zuid, user.getZOID()});
		return cod;
	}
	
	/**
	 * The method returns false only for a non-super-admin in a closed central org whose target
	 * service is supported there. Every other case returns true.
	 */
	public boolean isAllowedToCreateAppAccount(long zuid, String serviceName, int orgType)throws IAMException{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(zuid);
		String origServiceName = serviceName;
		if(user.isCentralOrgUser()){
			OrgPolicy op = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(user.getZOID());
			if( op != null && op.isClosedCentralOrg() ){
				boolean isAllowed = user.isOrgSuperAdmin();
				if( !isAllowed ){
					// When orgType maps to a known org type, that type's service name replaces the
					// given one. The log still shows the original name.
					AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, false);
					if(sot != null){
						serviceName = sot.getServiceName();
					}
					boolean isSupportedService = CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), zuid, serviceName);
					// A service the central org does not support may be created directly.
					if(!isSupportedService){
						isAllowed = true;
					}
				}
				if( !isAllowed ){
					LOGGER.log(Level.WARNING, "Not allowed to directly create AppAccount. ZOID : {0}, ZUID : {1}, Service Name : {2}, Org Type : {3}", new Object[]{user.getZOID(), user.getZUID(), origServiceName, orgType});
				}
				return isAllowed;
			}
		}
		return true;
	}
	public boolean associateServiceOrgToOrg(int orgType,long zsoid,int orgAdminZuid)throws IAMException
	{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(orgAdminZuid);
		if(!user.isCentralOrgUser()&&!user.isOrgSuperAdmin())
		{
			throw new IAMException(IAMException.IAMErrorCode.CORG104);
		}
		return IAMProxy._getIAMInstance().getServiceOrgAPI().migrateToOrg(orgType, zsoid, orgAdminZuid);
		
	}
	
	/**
	 * Returns null for an invalid email, when nothing matches, or on a ResourceException.
	 * Otherwise it returns one org id per invitation row matching both the email and the org type.
	 */
	public List<Long> getEmailIDInvitedOrgs(String emailId, int org_type) throws IAMException{
		List<Long> orgIDs = new ArrayList<Long>();
		if(!Util.isValid(emailId)){
			return null;
		}
	    try {
	
    		Criteria invitedUserOrgcriteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID,Criteria.Comparator.EQUALS,emailId).and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE,Criteria.Comparator.EQUALS,org_type);
    		AccountsInternalProto.InvitedUserDetails[] invitedUserDetails_orgtype = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(invitedUserOrgcriteria).build().GETS();
    		if(invitedUserDetails_orgtype!=null&& invitedUserDetails_orgtype.length>0) {
    			for (AccountsInternalProto.InvitedUserDetails invitedUserOrg: invitedUserDetails_orgtype) {
    				orgIDs .add(invitedUserOrg.getOrgId());
    			}
    			return orgIDs ;
	    		
	    	}
	    } catch (ResourceException e) {
	    	LOGGER.log(Level.WARNING, "Exception occured while getting the  user invited orgs"+emailId,e);
    		}
	    
	    return null;  
	}
	public boolean addInvitedEmailId(String emailId, long orgId, int orgType)
			throws IAMException {
		return addInvitedUserDetail( orgType,  orgId,  emailId,  -1,  null);
		
	}
	
}
