package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI{
	
	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

	public boolean addDomain(int orgType,long zaaid,ServiceOrgDomain domain) throws IAMException
	{
		// Service org and domain records are addressed by the parent org type, while orgType is
		// only used as the sub-org type.
		int orgOrgType = getParentOrgType(orgType, false);
		AppAccount currAppAcc= Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		
		validateAppAccountStatus(currAppAcc);
		if(domain==null|| !IAMUtil.isValidPortalName(domain.getDomain()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		AppModelUtil.addOrgType(orgOrgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg =null;
		try
		{
			// Finds the service org for zaaid under the parent type that has a sub-service for
			// this orgType. A null result means one is created below. A ResourceException is
			// rethrown as an IAMException with the same code and message.
			sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)AccountsInternal.getServiceOrgURI(orgOrgType, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE,orgType)).GET();
		}
		catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}
		
		String zsoid=null;
		// A new service org copies name, description, creator, exposure and environment from the
		// app account. It is created with a single sub-service for orgType.
		if(sorg ==null)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
			AccountsConstants.OrgExposedTypes exposedType =  AccountsConstants.OrgExposedTypes.getOrgExposedTypes(currAppAcc.isExposed());
			// An exposure value that maps to no type falls back to NORMAL_ORG, so isExposed is
			// always set.
			if(exposedType ==null)
			{
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			}
			int isExposed = exposedType.getType();
			int environment = AccountsConstants.Environment.getValidEnvironment(currAppAcc.getEnvironment());
			serviceOrgB.setOrgName(currAppAcc.getOrgName()).setDescription(currAppAcc.getDescription()).setCreatedBy(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
			
			serviceOrgB.setZsoid(String.valueOf(zaaid));
			
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType);
			suborg.setDescription(currAppAcc.getDescription()).setZuid(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
			serviceOrgB.addServiceOrgSubService(suborg);	
			
			zsoid = RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addHeader(AccountsConstants.Header.SERVICE_MIGRATION_MODE.getValue(), "true"),serviceOrgB.build()).getResourceInstance();
			
		}
		else
		{
			zsoid = sorg.getZsoid();
		}
		
		// If no zsoid comes back, the method returns false without adding the domain.
		if(zsoid==null)
		{
			return false;
		}
		
		
		AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
		
		domainB.setZsoid(zsoid).setDomain(domain.getDomain()).setIsPrimary(domain.isPrimary());
		
		RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());
		return true;
		
	}

	public boolean updateDomain(int orgType,long zaaid,String oldDomain,String newDomain) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		// The app account status is checked before the domain names are validated.
		validateAppAccountStatus(orgType, zaaid);
		if(!IAMUtil.isValid(oldDomain) || !IAMUtil.isValidPortalName(newDomain))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		try
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod =    AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(newDomain).build();
			// The domain is matched by its old name and limited to rows whose ZSOID equals zaaid,
			// which holds because addDomain creates service orgs with zsoid set to zaaid. Only the
			// new name is sent.
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldDomain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID,zaaid)).build(), sod);
		}
		catch(IAMException e)
		{
			// A PUT that fails with A102 yields false. Any other error is rethrown.
			if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
			{
				return false;
			}
			throw e;
		}
		return true;
		
		
	
	}

	public boolean updateDomainInfo(int orgType, long zaaid, String domain, boolean primary) throws IAMException 
	{
		int orgOrgType = getParentOrgType(orgType, false);
		validateAppAccountStatus(orgType, zaaid);
		try
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(primary);			
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID,zaaid)).build(), domainB.build());
		}
		catch(IAMException e)
		{
			if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
			{
				return false;
			}
			throw e;
		}
		return true;
	}
	
	public boolean deleteDomain(int orgType,long zaaid,String domain) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType, false);
		// Only the existence of the app account is checked here. AA103 is thrown when it is
		// missing.
		AppAccount app =Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(app== null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID,zaaid)).build());
	}


	public String addResellerOrg(int orgType, String clientEmail, String clientfirstName, String clientlastName,
			String orgName, String screenName, String description,String resellerRole, String clientZarid,String orgDomain,int idp)
			throws IAMException {
		
		// Returns null and does nothing when there is no current user or clientEmail is not a
		// valid address. Otherwise it returns the new zaaid as a string.
		if(IAMUtil.getCurrentUser()!=null && IAMUtil.isValidEmailId(clientEmail))
		{
			User currentUser = IAMUtil.getCurrentUser();
			if (!validateReseller(currentUser.getZaid())) {
				throw new IAMException(IAMException.IAMErrorCode.RS101);
			}
			if (clientEmail == null || !IAMUtil.isValidEmailId(clientEmail)) {
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			// The org domain must differ from the email's domain. Domains ending in the projects
			// suffix skip further checks. Domains ending in the business suffix need a valid
			// subdomain before it, e.g. "acme.business.zoho.com" checks "acme". Any other domain
			// must be a valid external domain.
			if(orgDomain != null) {
				String emailDomain = IAMUtil.getDomainFromEmail(clientEmail);
				if(emailDomain.equalsIgnoreCase(orgDomain)) {
					throw new IAMException(IAMException.IAMErrorCode.U133);
				} else if(!(orgDomain.endsWith(".projects.zoho.com"))) { // No I18N
					if(orgDomain.endsWith(".business.zoho.com")) { // No I18N
						if(!IAMUtil.isValidSubDomainName(orgDomain.replaceAll(".business.zoho.com", ""))){ // No I18N
							throw new IAMException(IAMException.IAMErrorCode.O104);
						}
					} else if(!IAMUtil.isValidExternalDomainName(orgDomain)) {
						throw new IAMException(IAMException.IAMErrorCode.O104);
					}
				}
			}
			
			// The email is lowercased before the blocked-domain and existence checks, so the later
			// lookup by email uses the same value.
			clientEmail = clientEmail.toLowerCase();
			if(IAMUtil.isEmailHavingBlockedEmailDomain(clientEmail) || DCLUtil.isBlockedEmailDomain(clientEmail)) {
				throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern()+" mail id cannot be added");
			}
			if(Util.USERAPI.isEmailExist(clientEmail.toLowerCase())) {
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}
			AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
																						.setUserStatus(1)
																						.setUserRole(2);
			
			AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder()
																							.setEmailId(clientEmail)
																							.setIsPrimary(true)
																							.setIsVerified(false).build();
			userBuilder.addUserEmail(userEmail);
			if (IAMUtil.isValid(clientfirstName)) {
				userBuilder.setFirstName(clientfirstName);
			}
			if (IAMUtil.isValid(clientlastName)) {
				userBuilder.setLastName(clientlastName);
			}
			
			AccountsProto.Account.Builder ab= AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgName)
			.setAccountType(AccountsConstants.AccountType.ORG.name())
			.setIsEnabled(true);
			if(orgDomain!=null){
				String verCode = Util.generateDashFreeUUID();
				AccountsProto.Account.Domain d=AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain)
				.setIsRegisteredByZoho(0).setVerificationCode(verCode)
				.setIsPrimary(1).build();
				ab.addDomain(d);
				
			}
			
			ab.addUser(userBuilder);
			
			
			try {
				// Order matters here. The user must exist before its ZOID and ZUID can be read.
				// The app account must exist before the reseller can be added to its zaaid as an
				// external member with resellerRole.
				Accounts.getAccountURI().addAttribute("send.mail", "true").POST(ab.build());
				User user = Util.USERAPI.getUser(clientEmail);
				
				AppAccount apac = new AppAccount(user.getZOID(), -1L, orgName, screenName, description, orgType, user.getZUID());
				
				AccountMember amm = new AccountMember(user.getZUID(),clientZarid);
				List<AccountMember> ammLis= new ArrayList<>();
				ammLis.add(amm);
				long zaaid = Util.appAccountVOAPI.addAppAccount(orgType, apac, ammLis);
				Util.appAccountVOAPI.addExternalMember(orgType, zaaid, currentUser.getZUID(), resellerRole);
				return String.valueOf(zaaid);
				
			} catch (ResourceException e) {
			    LOGGER.log(Level.WARNING, "Exception while adding  partner Org", e); // No I18N
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
			}
		}
		return null;
		
		
	}

	/**
	 * True only when zaid resolves to an account whose type is RESELLER, ignoring case. A null
	 * zaid or a missing account gives false.
	 */
	private boolean validateReseller(String zaid) throws IAMException 
	{
		if(zaid!=null)
		{
			AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			if(acc!= null)
			{
				return (AccountsConstants.AccountType.RESELLER.name().equalsIgnoreCase(acc.getAccountType()));
			}
		}
		return false;
	}
	
	/**
	 * Returns false for blank ids, a missing or disabled app account, or an unresolved zuid. JR102
	 * is thrown when the user's account is not personal or is the app account's own account. JR106
	 * is thrown when the owning account is not an org. Every exception, including a non-numeric
	 * zaaid, is logged and rethrown.
	 */
	public boolean addAccountJoinRequest(int orgType, String zaaid, String zuid, String roleName, JSONObject argsDataJSON) throws IAMException {
		//If account id or zuid is invalid return false
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return false;
		}
		try {
			AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid));
			if (currAppAcc == null || !currAppAcc.isEnabled()) {
				return false;
			}
			String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
			if(userZaid == null) {
				return false;
			}
		    AccountsProto.Account userAcc = RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
			if(userAcc == null || !AccountsConstants.AccountType.PERSONAL.name().equalsIgnoreCase(userAcc.getAccountType()) || currAppAcc.getZaid().equalsIgnoreCase(userZaid)) {
				throw new IAMException(IAMException.IAMErrorCode.JR102);
			}
			AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(currAppAcc.getZaid()));
			AccountsConstants.AccountType acT = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
			if(acT == null || !acT.isOrg()) {
				throw new IAMException(IAMException.IAMErrorCode.JR106);
			}
			AccountsProto.Account.AccountJoinRequests.Builder ajrsBuilder = AccountsProto.Account.AccountJoinRequests.newBuilder().setZuid(zuid);
			if(argsDataJSON == null) {
				argsDataJSON = new JSONObject();
			}
			// zaaid is written into argsData so getAccountJoinRequests can check that a stored
			// request belongs to this app account. A JSON object passed in by the caller is
			// changed in place.
			argsDataJSON.put(AccountsConstants.DigestParams.ZAAID.dbValue(), zaaid);
			if(IAMUtil.isValid(roleName)) {
				argsDataJSON.put(AccountsConstants.DigestParams.ROLE.dbValue(), roleName);
			}
			ajrsBuilder.setArgsData(argsDataJSON.toString());
			RestProtoUtil.POST(Accounts.getAccountJoinRequestsURI(currAppAcc.getZaid()), ajrsBuilder.build());
			return true;
		}
		catch(Exception e) {
	
			LOGGER.log(Level.WARNING, "Exception during AccountJoin for {0} - {1} {2}", new Object[]{zaaid,zuid,e}); // No I18N
			throw e;
		}
	}
	
	@Override
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return null;
		}
		String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(requestZoid)) {
			return null;
		}
		AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid, zuid));
		if(ajr != null && ajr.hasArgsData()) {
			JSONObject argsData = new JSONObject(ajr.getArgsData());
			// Requests are stored under the owning account's zaid, so the zaaid kept in argsData
			// must match the one asked for, or JR108 is thrown. A request without argsData gives
			// null.
			if(zaaid.equalsIgnoreCase(argsData.optString(AccountsConstants.DigestParams.ZAAID.dbValue()))) {
				return ajr;
			}
			else {
				throw new IAMException(IAMException.IAMErrorCode.JR108);
			}
		}
		return null;
	}
	
	public boolean acceptAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return false;
		}

		try {
			AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid, zuid);
			// Only requests with status 0 can be accepted. Approval goes through the
			// CONFIRM_REQUESTED_USER operation using the parent account's zaid.
			if(ajr == null || !(ajr.getStatus() == 0)) {
				return false;
			}
			JSONObject dataObj = new JSONObject();
			dataObj.put("zaid", ajr.getParent().getZaid());
			dataObj.put("zuid", zuid);
			dataObj.put("action", "approve");
			AppResourceProto.Operation.Builder oprB = AppResourceProto.Operation.newBuilder().setOperationName(AccountsConstants.Operation.CONFIRM_REQUESTED_USER.getOperation());
			oprB.setOperationParams(dataObj.toString());
			RestProtoUtil.POST(AppResource.getOperationURI(), oprB.build());
			return true;
		}
		catch(Exception e) {
	
			LOGGER.log(Level.WARNING, "Exception during accept AccountJoin Request for {0} - {1} {2}", new Object[]{zaaid,zuid,e}); // No I18N
			throw e;
		}
	}
	
	public boolean rejectAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		// Blank ids make the lookup return null, which ends in JR101. A request already at status
		// 2 returns false, and the PUT sets status 2, so a second reject returns false.
		AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid, zuid);
		if(ajr != null) {
			if(ajr.getStatus() == 2) {
				return false;
			}
			// The caller must be an org admin of the account that owns the request. JR104 means no
			// user, JR105 means another account, and JR103 means not an admin.
			User user = IAMUtil.getCurrentUser();
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.JR104);
			}
			String zaid = ajr.getParent().getZaid();
			if(!zaid.equalsIgnoreCase(user.getZaid())) {
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			if(!user.isOrgAdmin()) {
				throw new IAMException(IAMException.IAMErrorCode.JR103);
			}
			RestProtoUtil.PUT(Accounts.getAccountJoinRequestsURI(zaid, zuid), AccountsProto.Account.AccountJoinRequests.newBuilder().setStatus(2).build());
			return true;
		}
		throw new IAMException(IAMException.IAMErrorCode.JR101);
	}
	
	public boolean deleteAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid)) {
			return false;
		}
		
		try {
			String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
			if(!IAMUtil.isValid(requestZoid)) {
				return false;
			}
			AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid, zuid));
			// A missing request throws JR101 instead of returning false. The exception is logged
			// and rethrown.
			if(ajr == null) {
				throw new IAMException(IAMException.IAMErrorCode.JR101);
			}
			return RestProtoUtil.DELETE(Accounts.getAccountJoinRequestsURI(requestZoid, zuid));
		}
		catch(Exception e) {
	
			LOGGER.log(Level.WARNING, "Exception during delete AccountJoin for {0} - {1} {2}", new Object[]{zaaid,zuid,e}); // No I18N
			throw e;
		}
	}
	
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid, int start, int limit) throws IAMException {
		if(!IAMUtil.isValid(zaaid)) {
			return null;
		}
		// A limit above 1000 is rejected with U122. When there are no results, null is returned
		// rather than an empty list.
		if(limit > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(requestZoid)) {
			return null;
		}
		
		AccountsProto.Account.AccountJoinRequests[] reqs = RestProtoUtil.GETS(Accounts.getAccountJoinRequestsURI(requestZoid).getQueryString().setLimit(start, limit).build());
		if(reqs != null && reqs.length > 0) {
			ArrayList<AccountsProto.Account.AccountJoinRequests> result = new ArrayList<>();
			for(int i=0; i<reqs.length; i++) {
				result.add(reqs[i]);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Requires app password support for orgType (else AA121) and a valid app account status. The
	 * user found for zaaid must be a group (else AA124).
	 */
	public User validateAppAccountForAppPassword(int orgType, long zaaid) throws IAMException {
		if (!IAMUtil.isAppPasswordSupported(orgType)) {
	    	throw new IAMException(IAMException.IAMErrorCode.AA121);
	    }
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(app);
		User user = Util.USERAPI.getUser(zaaid);
		if (user != null && user.isGroup()) {
	    	return user;
	    }
		throw new IAMException(IAMException.IAMErrorCode.AA124);
	}
	
	public String generateAppSpecificPassword(int orgType, long zaaid, String keyLabel, String ipAddress)
			throws IAMException {
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipAddress, orgType);
	}
}
