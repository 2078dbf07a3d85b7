package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Manages application accounts and their domains, join requests and app-specific passwords.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI
{
	public static  final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());
	
	public boolean addDomain(int orgType, long zaaid, ServiceOrgDomain domain) throws IAMException
	{
		// Service orgs and domains are stored under the parent org type, while the sub-service row
		// is looked up by the given orgType.
		int orgOrgType = getParentOrgType(orgType,false);
		AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		AppAccountVOAPIRestProtoImpl.validateAppAccountStatus(currAppAcc);
		// The domain is checked after the account status and before the org type is registered or
		// anything is written.
		if(domain == null || !IAMUtil.isValidPortalName(domain.getDomain()))
		{
			throw new IAMException(IAMException.IAMErrorCode.SORG104);
		}
		AppModelUtil.addOrgType(orgOrgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg=null;
		try 
		{			
			sorg = (AccountsInternalProto.ServiceOrgType.ServiceOrg)AccountsInternal.getServiceOrgURI(orgOrgType, zaaid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.table(),new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.SUB_ORG_TYPE, (Integer)orgType)).GET();
		} 
		catch(ResourceException e)
		{
			// The resource error code and message carry over into the IAMException.
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}
		String zsoid=null;
		// No service org yet for this sub org type: create one in migration mode
		if(sorg==null)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrg.Builder serviceOrgB = AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder();
			// An exposed flag that maps to no known type falls back to NORMAL_ORG.
			AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(currAppAcc.isExposed());
			if(exposedType == null)
			{
				exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			}
			int isExposed = exposedType.getType();
			int environment = AccountsConstants.Environment.getValidEnvironment(currAppAcc.getEnvironment());			
			serviceOrgB.setOrgName(currAppAcc.getOrgName()).setDescription(currAppAcc.getDescription()).setCreatedBy(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
						
			// The new service org takes zaaid as its zsoid. updateDomain, updateDomainInfo and
			// deleteDomain find domains by ZSOID equal to zaaid, so they depend on this id choice.
			serviceOrgB.setZsoid(String.valueOf(zaaid));
			
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType); 	
			suborg.setDescription(currAppAcc.getDescription()).setZuid(String.valueOf(currAppAcc.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
			
			serviceOrgB.addServiceOrgSubService(suborg);
			
			// The service org is created in migration mode, and the id of the new resource becomes
			// the zsoid for the domain.
			zsoid = RestProtoUtil.POST(AccountsInternal.getServiceOrgURI(orgOrgType).addAttribute(AccountsInternalConst.Attributes.SERVICE_MIGRATION_MODE.getValue(), "true"), serviceOrgB.build()).getResourceInstance();
		}
		else
		{
			zsoid = sorg.getZsoid();
		}
		// If no zsoid was obtained, no domain is written and the method returns false.
		if(zsoid!=null)
		{
			AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder();
			domainB.setZsoid(zsoid).setDomain(domain.getDomain()).setIsPrimary(domain.isPrimary());
			RestProtoUtil.POST(AccountsInternal.getServiceOrgDomainURI(orgOrgType), domainB.build());	
			return true;
		}
		return false;
	}
	
  public boolean updateDomain(int orgType,long zaaid,String oldDomain,String newDomain) throws IAMException
  {
      int orgOrgType = getParentOrgType(orgType,false);
      validateAppAccountStatus(orgType, zaaid);
      // The old domain only has to be non-blank, while the new one must be a valid portal name.
      if(!IAMUtil.isValid(oldDomain) || !IAMUtil.isValidPortalName(newDomain))
      {
          throw new IAMException(IAMException.IAMErrorCode.SORG104);
      }
      try
      {
          AccountsInternalProto.ServiceOrgType.ServiceOrgDomain sod= AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setDomain(newDomain).build();
          RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, oldDomain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, (Long)zaaid)).build(), sod);
          return true;
      }
      catch(IAMException e)
      {
        // Error A102 from the resource layer is reported as false; every other IAMException is
        // rethrown.
        if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
        {
          return false;
        }
        throw e;
      }
  }

  public boolean updateDomainInfo(int orgType,long zaaid,String domain,boolean primary) throws IAMException
  {
      int orgOrgType = getParentOrgType(orgType,false);
      validateAppAccountStatus(orgType, zaaid);
      try
      {
          AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.Builder domainB = AccountsInternalProto.ServiceOrgType.ServiceOrgDomain.newBuilder().setIsPrimary(primary);
          RestProtoUtil.PUT(AccountsInternal.getServiceOrgDomainURI(orgOrgType, domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, (Long)zaaid)).build(), domainB.build());
          return true;
      }
      catch(IAMException e)
      {
        // As in updateDomain, A102 yields false and other errors propagate.
        if(ResourceException.ResourceErrorCode.A102.getErrorCode().equals(e.getErrorCodeObj().getErrorCode()))
        {
          return false;
        }
        throw e;
      }
  }

	public boolean deleteDomain(int orgType, long zaaid, String domain) throws IAMException
	{
		int orgOrgType = getParentOrgType(orgType,false);
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// Only the app account's existence is required here; unlike add and update, its status is
		// not validated.
		if(app == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgDomainURI(orgOrgType,domain).getQueryString().setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGDOMAIN.ZSOID, (Long)zaaid)).build());
	}
	
	public String addResellerOrg(int orgType,String clientEmail,String clientfirstName,String clientlastName,String orgName,String screenName,String description,String resellerRole,String clientZarid,String orgDomain,int idp) throws IAMException
	{
		// With no current user or an invalid email, the method returns null instead of throwing.
		if(IAMUtil.getCurrentUser() != null && IAMUtil.isValidEmailId(clientEmail))
		{
			User currentUser = IAMUtil.getCurrentUser();
			if(!validateReseller(currentUser.getZaid()))
			{
				throw new IAMException(IAMException.IAMErrorCode.RS101);
			}
			if(clientEmail == null || !IAMUtil.isValidEmailId(clientEmail))
			{
			  throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			if(orgDomain != null)
			{
			  String emailDomain =  IAMUtil.getDomainFromEmail(clientEmail);
			  // The org domain must differ from the domain of the client's email address.
			  if(emailDomain.equalsIgnoreCase(orgDomain))
			  {
			    throw new IAMException(IAMException.IAMErrorCode.U133);
			  }
			  // Domains ending in .projects.zoho.com skip validation. For .business.zoho.com only
			  // the subdomain is checked, and any other domain must be a valid external domain.
			  if(!orgDomain.endsWith(".projects.zoho.com"))
			  {
			    if(orgDomain.endsWith(".business.zoho.com"))
			    {
			      String subDomain = orgDomain.replaceAll(".business.zoho.com","");
			      if(!IAMUtil.isValidSubDomainName(subDomain))
			      {
			        throw new IAMException(IAMException.IAMErrorCode.O104);
			      }
			    }
			    else
                {
                    if(!IAMUtil.isValidExternalDomainName(orgDomain))
                    {
                        throw new IAMException(IAMException.IAMErrorCode.O104);
                    }
                }
			  }
			}
			
			// The email is lowercased before the block and existence checks, so both checks see
			// the same form that is stored on the account.
			clientEmail = clientEmail.toLowerCase();
			if(IAMUtil.isEmailHavingBlockedEmailDomain(clientEmail) || DCLUtil.isBlockedEmailDomain(clientEmail))
            {
                throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
            }
            else if(Util.USERAPI.isEmailExist(clientEmail.toLowerCase()))
            {
                throw new IAMException(IAMException.IAMErrorCode.U106);
            }
           
            final AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2);
            AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(clientEmail).setIsPrimary(true).setIsVerified(false).build();
            userBuilder.addUserEmail(userEmail);

            if(IAMUtil.isValid(clientfirstName))
			{
				userBuilder.setFirstName(clientfirstName);
			}
			if(IAMUtil.isValid(clientlastName))
			{
				userBuilder.setLastName(clientlastName);
			}
			
			final AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true);
			if(orgDomain != null)
			{
				String verCode = Util.generateDashFreeUUID();
				final AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
				ab.addDomain(d);
			}
			ab.addUser(userBuilder);
			
			try
			{
				Accounts.getAccountURI().addAttribute("send.mail","true").POST(ab.build());
				// The user is read back by email to get the ZOID and ZUID assigned when the
				// account was created.
				User user = Util.USERAPI.getUser(clientEmail);
				AppAccount apac = new AppAccount(user.getZOID(),-1L,orgName,screenName,description,orgType,user.getZUID());
				final AccountMember amm = new AccountMember(user.getZUID(),clientZarid);
				List<AccountMember> ammLis = new ArrayList<AccountMember>();	
				ammLis.add(amm);
				long zaaid = Util.appAccountVOAPI.addAppAccount(orgType,apac,ammLis);
				// The calling reseller becomes an external member of the new app account with the
				// given role.
				Util.appAccountVOAPI.addExternalMember(orgType, zaaid, currentUser.getZUID(), resellerRole);
				return String.valueOf(zaaid);
			}
			catch(ResourceException e)
			{
				// Only ResourceException is wrapped as Z101; IAMExceptions from the later steps
				// propagate unchanged.
				LOGGER.log(Level.WARNING, "Exception while adding  partner Org",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());
			}
		}
		return null;
	}	
	
	private boolean validateReseller(String zaid) throws IAMException
	{
		if(zaid != null)
		{
			// A null zaid or an unknown account yields false, and the type comparison ignores
			// case.
			AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
			if(acc != null)
			{
				return AccountsConstants.AccountType.RESELLER.name().equalsIgnoreCase(acc.getAccountType());
			}
		}
		return false;
	}
		
    public boolean addAccountJoinRequest(int orgType, String zaaid, String zuid, String roleName,JSONObject argsDataJSON) throws IAMException
	{
	  // Blank ids return false rather than throwing.
	  if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid))
	  {
	     return false;
	  }
	  try
	  {
    	  AppAccount currAppAcc = Util.appAccountVOAPI.getAppAccount(orgType,Long.valueOf(zaaid));
    	  // A missing or disabled app account returns false without an error.
    	  if(currAppAcc == null || !currAppAcc.isEnabled())
    	  {
    		  return false;
    	  }
    	  String userZaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	  if(userZaid == null)
    	  {
    		  return false;
    	  }
    	  AccountsProto.Account userAcc = RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
    	  // Only a personal account can ask to join, and not one that is already the org's own
    	  // account; both cases raise JR102.
    	  if(userAcc == null || !AccountsConstants.AccountType.PERSONAL.name().equalsIgnoreCase(userAcc.getAccountType()) || currAppAcc.getZaid().equalsIgnoreCase(userZaid))
    	  {
    		  throw new IAMException(IAMException.IAMErrorCode.JR102);
    	  }
		
          AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(currAppAcc.getZaid()));
          
          AccountsConstants.AccountType acT = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
          if(acT == null || !acT.isOrg())
          {
        	  throw new IAMException(IAMException.IAMErrorCode.JR106);
          }
          AccountsProto.Account.AccountJoinRequests.Builder ajrsBuilder = AccountsProto.Account.AccountJoinRequests.newBuilder().setZuid(zuid);
          if(argsDataJSON == null)
          {
            argsDataJSON = new JSONObject();
          }
          // The caller's JSON object is changed in place. ZAAID, and ROLE when given, overwrite
          // any existing keys of the same name. getAccountJoinRequests later relies on this ZAAID
          // entry.
          argsDataJSON.put(AccountsConstants.DigestParams.ZAAID.dbValue(), zaaid);
          if(IAMUtil.isValid(roleName))
          {
            argsDataJSON.put(AccountsConstants.DigestParams.ROLE.dbValue(), roleName);
          }
          ajrsBuilder.setArgsData(argsDataJSON.toString());
          
           RestProtoUtil.POST(Accounts.getAccountJoinRequestsURI(currAppAcc.getZaid()),ajrsBuilder.build());
          return true;
	  }
	  catch(Exception e)
	  {
	    // Logs both ids and rethrows the same exception, so callers see its original type,
	    // including a NumberFormatException from a non-numeric zaaid.
	    LOGGER.log(Level.WARNING, "Exception during AccountJoin for {0} - {1} {2}",new Object[]{zaaid,zuid,e});
	    throw e;
	  }
	}

	@Override
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid,String zuid) throws IAMException 
	{
		if(IAMUtil.isValid(zaaid) && IAMUtil.isValid(zuid))
		{
          String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
      	  if(!IAMUtil.isValid(requestZoid))
      	  {
      		  return null;
      	  }
      	  AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid,zuid));
          if(ajr != null && ajr.hasArgsData())
          {
            	// The request is keyed by org account and user, not by app account. The ZAAID
            	// saved in its args data records which app account it was made for, and a mismatch
            	// raises JR108 rather than returning null.
            	if(zaaid.equalsIgnoreCase((new JSONObject(ajr.getArgsData())).optString(AccountsConstants.DigestParams.ZAAID.dbValue())))
              {
                  return ajr;
              }
              else
			  {
				throw new IAMException(IAMException.IAMErrorCode.JR108);
			  }
          }
          
		}
		return null;
	}

	public boolean acceptAccountJoinRequest(int orgType, String zaaid,String zuid) throws IAMException 
	{
	  if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid))
	  {
	    return false;
	  }
	  try
	  {
	      AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid,zuid);
	      // Only a request with status 0 can be accepted; a missing request or any other status
	      // returns false without an error.
	      if(ajr == null || ajr.getStatus() != 0)
	      {
	        return false;
	      }
	      JSONObject dataObj = new JSONObject();
	      dataObj.put("zaid", ajr.getParent().getZaid());
	      dataObj.put("zuid", zuid);
	      dataObj.put("action", "approve");
	      // Approval runs through the CONFIRM_REQUESTED_USER operation with the org zaid and user,
	      // not by editing the request row directly.
	      AppResourceProto.Operation.Builder oprB = AppResourceProto.Operation.newBuilder().setOperationName(AccountsConstants.Operation.CONFIRM_REQUESTED_USER.getOperation());
	      oprB.setOperationParams(dataObj.toString());
	      RestProtoUtil.POST(AppResource.getOperationURI(), oprB.build());
	      return true;
      }
      catch(Exception e)
      {
        LOGGER.log(Level.WARNING, "Exception during accept AccountJoin Request for {0} - {1} {2}",new Object[]{zaaid,zuid,e});
        throw e;
      }
	}

	public boolean rejectAccountJoinRequest(int orgType, String zaaid,String zuid) throws IAMException 
	{
		AccountsProto.Account.AccountJoinRequests ajr = Util.appAccountVOAPI.getAccountJoinRequests(orgType, zaaid,zuid);
    if(ajr != null)
		{
			// Status 2 marks an already rejected request
			if(ajr.getStatus() == 2)
			{
				return false;
			}
			User user = IAMUtil.getCurrentUser();
			if(user == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.JR104);
			}
			String zaid = ajr.getParent().getZaid();
			// The current user must belong to the request's account and be an org admin. These
			// checks run in that order, so an admin of another account gets JR105.
			if(!zaid.equalsIgnoreCase(user.getZaid()))
			{
				throw new IAMException(IAMException.IAMErrorCode.JR105);
			}
			if(!user.isOrgAdmin())
			{
				throw new IAMException(IAMException.IAMErrorCode.JR103);
			}
			// Only the status is sent; 2 is the value the check above treats as already rejected.
			AccountsProto.Account.AccountJoinRequests ajrrej = AccountsProto.Account.AccountJoinRequests.newBuilder().setStatus(2).build();
			RestProtoUtil.PUT(Accounts.getAccountJoinRequestsURI(zaid, zuid), ajrrej);
			return true;
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.JR101);
		}
	}

    public boolean deleteAccountJoinRequest(int orgType, String zaaid,String zuid) throws IAMException 
	  {
        if(!IAMUtil.isValid(zaaid) || !IAMUtil.isValid(zuid))
        {
           return false;
        }
        try
        {
        	String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
      	  	if(!IAMUtil.isValid(requestZoid))
      	  	{
      	  		return false;	
      	  	}

        	AccountsProto.Account.AccountJoinRequests ajr = RestProtoUtil.GET(Accounts.getAccountJoinRequestsURI(requestZoid,zuid));
            // An absent request raises JR101, while blank ids or an unresolved org only return
            // false.
            if(ajr == null)
            {
                throw new IAMException(IAMException.IAMErrorCode.JR101);
            }
            return RestProtoUtil.DELETE(Accounts.getAccountJoinRequestsURI(requestZoid,zuid));
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception during delete AccountJoin for {0} - {1} {2}",new Object[]{zaaid,zuid,e});
          throw e;
        }
    }

    
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid, int start, int limit) throws IAMException
    {
	  if(IAMUtil.isValid(zaaid))
	  {
		  // Limits above 1000 are rejected with U122 before any lookup.
		  if(limit > 1000)
		  {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		  }
		  String requestZoid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		  if(!IAMUtil.isValid(requestZoid))
		  {
			  return null;	
		  }

		  AccountsProto.Account.AccountJoinRequests[] reqs = RestProtoUtil.GETS(Accounts.getAccountJoinRequestsURI(requestZoid).getQueryString().setLimit(start, limit).build());
		  // No matches yield null rather than an empty list.
		  if(reqs  != null && reqs.length > 0)
		  {
			  ArrayList<AccountsProto.Account.AccountJoinRequests> result = new ArrayList<AccountsProto.Account.AccountJoinRequests>();
			  for(int i=0;i<reqs.length;i++)
			  {
				result.add(reqs[i]);
			  }
			  return result;
		  }
	  }
	  return null;
    }

    public User validateAppAccountForAppPassword(int orgType,long zaaid) throws IAMException
	{
		if(!IAMUtil.isAppPasswordSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		AppAccount app = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		AppAccountVOAPIRestProtoImpl.validateAppAccountStatus(app);
		// App passwords belong to the group user whose id is zaaid; a missing or non-group user
		// raises AA124.
		User user = Util.USERAPI.getUser(zaaid);
		if(user==null || !user.isGroup())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA124);
		}
		return user;
	}
	
	public String generateAppSpecificPassword(int orgType,long zaaid,String keyLabel,String ipAddress) throws IAMException
	{
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		return CSPersistenceAPIImpl.generateAppPassword(user.getZaid(),user.getZuid(), keyLabel, ipAddress, orgType);
	}
	
	@Override
	public boolean verifyAppPassword(int orgType,long zaaid,String password) throws IAMException
	{
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		boolean res = Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password);
		// The verify audit is written only when the password matches. With no current service, the
		// audit is attributed to AaaServer.
		if(res)
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
            String ip = IAMUtil.getRemoteUserIPAddress(request);
            String userAgent = IAMUtil.getUserAgent(request);
            Service ser = Util.getCurrentService();
            String serviceName = (ser != null) ? ser.getServiceName() : "AaaServer";
            CSPersistenceAPIImpl.addMailClientPasswordVerifyAudit(user.getZaid(), "" + zaaid, user.getPrimaryEmail(), System.currentTimeMillis(), ip, serviceName, userAgent, AccountsAuditConstants.AuditRequestType.IS_SERVER.getType());
		}
		return res;
	}
	
	public boolean deleteAppSpecificPassword(int orgType,long zaaid,String keyLabel) throws IAMException
	{
		User user = validateAppAccountForAppPassword(orgType, zaaid);
		try
		{
			return Accounts.getAppPasswordURI(user.getZaid(),user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPPASSWORD.KEY_LABEL, keyLabel)).build().DELETE();
		}
		catch(ResourceException re)
		{
		    com.zoho.accounts.internal.util.Util.throwIAMException(re);
	            // This line is reached only if throwIAMException returns without throwing.
	            return false;
		}
	}

}
