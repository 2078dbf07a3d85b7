package com.zoho.iam2.rest;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Org operations backed by the Accounts REST resources. Most methods turn a ResourceException or
 * other failure into IAMException Z101, and pass any IAMException through unchanged.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    /**
     * Search text must be 1 to 62 letters, digits, underscores, whitespace, dots or hyphens.
     * Because of this, a caller cannot add its own "*" wildcard to the LIKE criteria built below.
     */
    private static final Pattern SEARCHDOMAINPATTERN = Pattern.compile("[a-zA-Z0-9_\\s\\.-]{1,62}");
	public List<com.adventnet.iam.Org> getPartnersOrgs(long partnerZOID,String domainString,int startIndx,int limit) throws IAMException
	{
		if(domainString != null && !SEARCHDOMAINPATTERN.matcher(domainString).matches())
		{
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}

		// Cap on the page size, read from configuration with a default of 25. A value of -1 turns
		// the cap off. For example, a limit of 30 against the default fails with O120.
		int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt", "25"));
		if(maximumreturnOrg!=-1 && limit > maximumreturnOrg)
		{
			throw new IAMException(IAMException.IAMErrorCode.O120);
		}


		String parentzaid = String.valueOf(partnerZOID);
		List<com.adventnet.iam.Org> childOrg = new ArrayList<com.adventnet.iam.Org>();
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, parentzaid);
		AgentResource.ZAIDURI childZaidsURI = AgentResource.getZAIDURI();
		if(domainString != null)
		{
			// Substring match on the account name: "acme" becomes "*acme*".
			criteria.and(new Criteria(AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME, Criteria.Comparator.LIKE, "*"+domainString+"*"));
			childZaidsURI.getQueryString()
				.setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(), true)
				.addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
				.build();
		}		
		
		try
		{
			AgentResourceProto.ZAID[] childZaids = (AgentResourceProto.ZAID[]) childZaidsURI.getQueryString()
				.setCriteria(criteria)
				.setLimit(startIndx, limit)
				.build().GETS();
			if(childZaids == null)
			{
				// The result is null when the server returns no array. It is an empty list when
				// ZAIDs came back but none resolved to an Org.
				return null;
			}

			for(AgentResourceProto.ZAID zaid :childZaids ) 
			{
				// Each child ZAID is resolved on its own. Missing orgs are logged and skipped, so
				// the list can be shorter than the page.
				long zoidsv = IAMUtil.getLong(zaid.getZaid());
				Org or = Util.ORGAPI.getOrg(zoidsv);
				if(or != null)
				{
					childOrg.add(or);	
				}
				else
				{
					LOGGER.log(Level.INFO,"Child Org is Null"+zaid.getZaid());
				}
				
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Exception while getting child zaid",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return childOrg;
	}

	/**
	 * The limit pages child accounts, not domains. With a limit of 10 and three domains per child,
	 * up to 30 OrgDomains come back.
	 */
	public List<com.adventnet.iam.OrgDomain> getPartnersOrgDomains(long partnerZOID,String domainString,int startIndx,int limit) throws IAMException
	{

		if(domainString != null && !SEARCHDOMAINPATTERN.matcher(domainString).matches())
		{
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}
		
		int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt", "25"));
		if(maximumreturnOrg!=-1 && limit > maximumreturnOrg)
		{
			throw new IAMException(IAMException.IAMErrorCode.O120);
		}

		String parentzaid = String.valueOf(partnerZOID);
		List<com.adventnet.iam.OrgDomain> childOrg = new ArrayList<com.adventnet.iam.OrgDomain>();
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, parentzaid);
		if(domainString != null)
		{
			criteria.and(new Criteria(AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME, Criteria.Comparator.LIKE, "*"+domainString+"*"));
		}
		// Results are ordered by account name, so startIndx and limit page through a fixed order.
		QueryString zaidURi = AgentResource.getZAIDURI().getQueryString().setCriteria(criteria)
			.setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(), true)
			.addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
			.setLimit(startIndx, limit);
		try
		{
			AgentResourceProto.ZAID[] childZaids = (AgentResourceProto.ZAID[]) zaidURi.build().GETS();
			if(childZaids == null)
			{
				return null;
			}
			for(AgentResourceProto.ZAID zaid :childZaids ) 
			{
				Accounts.DomainURI duri = Accounts.getDomainURI(zaid.getZaid());
				if(domainString != null)
				{
					// The same substring is applied again to each domain name, so only the
					// matching domains of matching accounts are returned.
					Criteria accCriteria = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.LIKE, "*"+domainString+"*");
					duri = duri.getQueryString().setCriteria(accCriteria).build();
				}
				
				AccountsProto.Account.Domain[] domains = duri.GETS();
				if(domains != null )
				{	
					for(AccountsProto.Account.Domain dom : domains)
					{
						final OrgDomain ord = ProtoToZliteUtil.toOrgDomain(dom);
						if(ord != null)
						{
							childOrg.add(ord);	
						}
						else
						{
							LOGGER.log(Level.INFO,"Child Org domain is Null"+zaid.getZaid());
						}
					}
				}
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Exception while getting child zaid",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
		return childOrg;
	}

	public boolean updatePartnersOrgEmail(long orgZAID, String newUserEmailId) throws IAMException
	{
		Org partnerOrg = (Org)this.getOrg(orgZAID);
		long partnerZAID = partnerOrg.getParentZAID();
		User currentUser = IAMUtil.getCurrentUser();
		
		// Only a partner admin whose ZOID equals the parent ZAID of the target org may change the
		// contact email.
		if(currentUser == null || ( currentUser != null && (!currentUser.isPartnerAdmin() || currentUser.getZOID() != partnerZAID)) )
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		if(newUserEmailId != null && IAMUtil.isValidEmailId(newUserEmailId))
		{
			// The existence check and the stored value both use the lowercase address.
			if(Util.USERAPI.isEmailExist(newUserEmailId.toLowerCase()))
			{				
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}
			
			String domain = IAMUtil.getDomainFromEmail(newUserEmailId);
			OrgDomain od = Util.ORGAPI.getOrgDomain(domain);
			if(od != null)
			{
				long zoid = od.getZOID();
				// The new address may not use a domain registered to this same org. Domains of
				// other orgs are accepted.
				if(zoid == orgZAID)
				{
					throw new IAMException(IAMException.IAMErrorCode.U133);
				}
			}
			newUserEmailId = newUserEmailId.toLowerCase();
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}

		long zuid = partnerOrg.getOrgContact();
		User usr = Util.USERAPI.getUser(zuid);
		try
		{
			if(usr != null)
			{
				// The email is replaced only while the contact user is unconfirmed. The old
				// address is deleted before the new primary, unverified one is posted with
				// send.mail set.
				if(!usr.isConfirmed())
				{
					RestProtoUtil.DELETE(Accounts.getUserEmailURI(usr.getZaid(),Long.valueOf(zuid)));	
					AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newUserEmailId).setIsPrimary(true).setIsVerified(false).build();
					Accounts.getUserEmailURI(usr.getZaid(),Long.valueOf(zuid)).addAttribute("send.mail", "true").POST(userEmail);
				}
				else
				{
					// A confirmed contact cannot have the email replaced this way.
					throw new IAMException(IAMException.IAMErrorCode.U134);
				}
			}
			else
			{
				throw new IAMException("Invalid user");
			}
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.WARNING,"Exception while Updating EmailAddress",e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
		return true;
	}

	public long addPartnersOrg(long partnerZOID,String orgName,String orgDisplayName,String domain,String userEmailId, String firstName, String lastName) throws IAMException
	{
		// Short form: no password, and the one-time flag is false.
		return addPartnersOrg(partnerZOID,orgName,orgDisplayName,domain,userEmailId,null,firstName,lastName,false);
	}

	public long addPartnersOrg(long partnerZOID,String orgName,String orgDisplayName,String domain,String userEmailId, String password, String firstName, String lastName, boolean isOnetimePassword) throws IAMException
	{
		User currentUser = IAMUtil.getCurrentUser();
		
		// The caller must be a partner admin acting for partnerZOID itself.
		if(currentUser == null || ( currentUser != null && (!currentUser.isPartnerAdmin() || currentUser.getZOID() != partnerZOID)) )
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
		
		// With enable.partner.domaincheck at its default of "true", the contact email may not sit
		// on the org's own domain. The comparison ignores case.
		if(IAMUtil.isValid(domain) && "true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck","true")) && emailDomain.equalsIgnoreCase(domain))
		{
			throw new IAMException(IAMException.IAMErrorCode.U133);
		}

		// Domains under the first suffix skip validation. Under the second suffix only the
		// sub-domain part is checked. Any other domain must pass the external-domain check.
		if(IAMUtil.isValid(domain) && !domain.endsWith(".projects.zoho.com") ) { 
			if(domain.endsWith(".business.zoho.com")){
				String sub = domain.replaceAll(".business.zoho.com", "");
				if(!IAMUtil.isValidSubDomainName(sub))
				{
					throw new IAMException(IAMException.IAMErrorCode.O104); //No I18N
				}
			}
			else{
				if(!IAMUtil.isValidExternalDomainName(domain))
				{
					throw new IAMException(IAMException.IAMErrorCode.O104);
				}
			}
		}
		
		if(userEmailId == null || (userEmailId != null && !IAMUtil.isValidEmailId(userEmailId)))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		// Lowercased before the blocked-domain and existence checks, so both see the stored form.
		userEmailId = userEmailId.toLowerCase();
		if(IAMUtil.isEmailHavingBlockedEmailDomain(userEmailId) || DCLUtil.isBlockedEmailDomain(userEmailId)) 
		{
			throw new IAMException(IAMException.IAMErrorCode.U112,IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added" );
		}
		if(Util.USERAPI.isEmailExist(userEmailId.toLowerCase()))
		{			
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}

		AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
		AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(userEmailId).setIsPrimary(true).setIsVerified(false).build();
		userBuilder.addUserEmail(userEmail);
		if(IAMUtil.isValid(firstName))
		{
			userBuilder.setFirstName(firstName);
		}
		if(IAMUtil.isValid(lastName))
		{
			userBuilder.setLastName(lastName);
		}
		// The password is optional. When given, it must satisfy the partner's password policy
		// (partnerZOID, not the new org), or PP100 is thrown.
		if(Util.isValid(password)) {
			if(CSPersistenceAPIImpl.isPasswordPolicyMatches(partnerZOID,password)){
				AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
				userBuilder.setPassword(userPass);
			}else{
				throw new IAMException(IAMException.IAMErrorCode.PP100);
			}
		}


		String partnerZAID = String.valueOf(partnerZOID);
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true).setParentZaid(partnerZAID);
		if(IAMUtil.isValid(domain))
		{
			// A fresh verification code is made on each call. The domain is stored as primary and
			// not registered by the platform.
			String verCode = Util.generateDashFreeUUID();
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
			ab.addDomain(d);
		}
		ab.addUser(userBuilder);
		// Creates the account, its domain and its contact user in one POST, with send.mail set.
		URI ouri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());    				
        // The new org's id is read from the created resource URI.
        return IAMUtil.getLong(ouri.getResourceInstance());
	}

	public Collection<User> getOrgUsers(long ZOID, int start, int limit) throws IAMException {
		// A status of -1 selects the default status set in internalGetOrgUsers.
		return Util.ORGAPI.getOrgUsers(ZOID, -1, start, limit);		
	}

	public Collection<User> getOrgUsers(String ZOID, int start, int limit) throws IAMException {
		return Util.ORGAPI.getOrgUsers(IAMUtil.getLong(ZOID), -1, start, limit);		
	}
	
	@Override
	public Collection<User> getOrgUsers(long ZOID,int userStatus, int start, int limit) throws IAMException {
		// Paging rule: start must be at least 0, and limit must be between 1 and the iterator
		// threshold. Otherwise U122 is thrown.
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		return Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus,start, limit);		
	}
	
	@Override
	public Collection<User> internalGetOrgUsers(long ZOID, int userStatus, int start, int limit) throws IAMException 
	{
		try
		{		
			// A ZOID of -1 yields null rather than an error.
			if(ZOID == -1)
			{
				return null;
			}

			String zaid = String.valueOf(ZOID);
			Accounts.UserURI userUri = Accounts.getUserURI(zaid);
			if(userStatus != -1)
			{
				Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(userStatus));
				// Status 0 is widened to also match statuses 5, 7 and 6.
				if(userStatus == 0)
				{
					statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)));
				}
				userUri = userUri.getQueryString().setCriteria(statusCri).build();
			}
			else// no status given: fetch the default set of statuses
			{
				// With no status given, users with status 1, 0, 5, 7, 6 or 9 are matched.
				Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));
				cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(9)));
				userUri = userUri.getQueryString().setCriteria(cri).build();
			}
			return ProtoToZliteUtil.toUsers(ZOID, userUri, start, limit);		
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
	public Collection<UserLite> getOrgUserLites(long zoid,int start, int limit) throws IAMException
	{
		return Util.ORGAPI.getOrgUserLites(zoid, -1, start, limit);	
	}

	@Override
	public Collection<UserLite> getOrgUserLites(long zoid, int userStatus, int start, int limit) throws IAMException
	{
		try
		{

			// The -1 check comes before paging validation, so a -1 zoid returns null even with bad
			// start or limit.
			if(zoid == -1)
			{
				return null;
			}
			if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.UserURI userUri = Accounts.getUserURI(Long.valueOf(zoid));
			if(userStatus != -1)
			{
				Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(userStatus));
				if(userStatus == 0)
				{
					statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
						.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)));
				}
				userUri = userUri.getQueryString().setCriteria(statusCri).build();
			}
			else// no status given: fetch the default set of statuses
			{
				Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1));
				cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(5)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(7)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(6)))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(9)));
				userUri = userUri.getQueryString().setCriteria(cri).build();
			}

 			// Only the primary email is fetched, and each UserLite is built from it.
 			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, Boolean.valueOf(true)));

			AccountsProto.Account.User[] users = (AccountsProto.Account.User[])  RestProtoUtil.getAllMessages(userUri,start,limit);
			if(users != null && users.length > 0)
			{
				Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);
				for(AccountsProto.Account.User user : users)
				{
					UserLite u =  ProtoToZliteUtil.toUserLite(zoid, user);
					userLites.add(u);
				}
				return userLites;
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
		// Null, not an empty collection, when no user matches.
		return null;
	}

	@Override
	public Iterator<UserLite> getOrgUserLitesIterator(long zoid) throws IAMException {
 		return Util.ORGAPI.getOrgUserLitesIterator(zoid, -1);	
 	}
 	
	@Override
	public Iterator<UserLite> getOrgUserLitesIterator(long zoid, int userSatus) throws IAMException {
		// Status-filtered iteration is not offered here and always throws.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
    public List<Group> getOrgGroups(long ZOID, int start, int limit) throws IAMException {
		return Util.GROUPAPI.getOrgGroups(ZOID, start, limit);
	}

	@Override
	public Iterator<User> getOrgUsersIterator(long zoid) throws IAMException {
		return Util.ORGAPI.getOrgUsersIterator(zoid, -1);
	}
	@Override
	public Iterator<User> getOrgUsersIterator(long zoid, int userSatus) throws IAMException {
		// Status-filtered iteration is not offered here and always throws.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}


	@Override
	public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException {
		try
		{

			if(zoid == -1)
			{
				return null;
			}
			
			// Fetches only the listed ZUIDs within this org. ZUIDs from other orgs do not match.
			Accounts.UserURI userUri = Accounts.getUserURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();

 			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, Boolean.valueOf(true)));

			AccountsProto.Account.User[] users = (AccountsProto.Account.User[])  RestProtoUtil.getAllMessages(userUri);
			if(users != null && users.length > 0)
			{
				Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);
				for(AccountsProto.Account.User user : users)
				{
					UserLite u =  ProtoToZliteUtil.toUserLite(zoid, user);
					userLites.add(u);
				}
				return userLites;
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
		return null;
	}

	public Collection<User> _getOrgUsers(long zoid,Long[] zuids) throws IAMException
	{
		try
		{		
			if(zoid == -1)
			{
				return null;
			}
			// The number of requested ZUIDs is capped by the iterator threshold. Above it, U122 is
			// thrown.
			if(zuids.length > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.UserURI userUri = Accounts.getUserURI(Long.valueOf(zoid)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
 			// All email rows are fetched here, not just the primary one as in the UserLite
 			// methods.
 			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table());

			AccountsProto.Account.User[] usersProto = (AccountsProto.Account.User[])  RestProtoUtil.getAllMessages(userUri);
			return ProtoToZliteUtil.toUsers(zoid, usersProto);		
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
}
