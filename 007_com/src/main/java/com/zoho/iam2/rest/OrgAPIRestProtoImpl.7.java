package com.zoho.iam2.rest;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.Service;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{

    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());
    
    private static final Pattern SEARCHDOMAINPATTERN       = Pattern.compile("[a-zA-Z0-9_\\s\\.-]{1,62}");

    public List<OrgDomain> getPartnersOrgDomains( long partnerZOID, String domainString , int startIndx, int limit) throws IAMException {
       
       // A null domainString means no filter. Otherwise the whole string must be 1 to 62 letters,
       // digits, underscores, whitespace, dots or hyphens, so an empty string is rejected. The "*"
       // wildcard can never come from the caller and widen the LIKE match.
       if(domainString != null && !SEARCHDOMAINPATTERN.matcher(domainString).matches()) {
           
           throw new IAMException(IAMException.IAMErrorCode.O104);
       }
       
       int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt","25"));
       
       // A configured value of -1 turns the cap off. With the default of 25, a limit of 30 fails
       // with O120. Zero or negative limits are not checked here.
       if(maximumreturnOrg!=-1 && limit>maximumreturnOrg) {
       
         throw new IAMException(IAMException.IAMErrorCode.O120);
       }
      
        String parentzaid = String.valueOf(partnerZOID);
        List<OrgDomain> childOrg = new ArrayList<>();
        
        Criteria criteria = new Criteria( AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, parentzaid);
        
       if(domainString != null) {
        
             // Wrapping in "*" makes this a substring match: "acme" becomes "*acme*".
             criteria.and(new Criteria(AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME,Criteria.Comparator.LIKE,"*"+domainString+"*"));
       }
        
        // The page from setLimit(startIndx, limit) is taken over child accounts, ordered by
        // account name, not over domains. Each child can add zero or several domains, so the
        // returned list can be shorter or longer than limit.
        QueryString zaidURi = AgentResource.getZAIDURI()
            .getQueryString().setCriteria(criteria).setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(),true)
            .addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
            .setLimit(startIndx, limit);
        try
        {
            AgentResourceProto.ZAID[] childZaids = (AgentResourceProto.ZAID[]) zaidURi.build().GETS();
            // A null result from the server is passed on as null, not as an empty list. Callers
            // must handle both.
            if (childZaids == null)
            {
                return null;
            }
            
            for(AgentResourceProto.ZAID zaid : childZaids) {
                
                Accounts.DomainURI duri = Accounts.getDomainURI(zaid.getZaid());
                
                // The same substring filter is applied a second time, to each child's own domains.
                // A child appears only if its account name matches, and then only its matching
                // domains are returned.
                if(domainString != null) {
              
                      Criteria accCriteria = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN,Criteria.Comparator.LIKE,"*"+domainString+"*");
                      duri = duri.getQueryString().setCriteria(accCriteria).build();
                }
                
                AccountsProto.Account.Domain[]  domains =  duri.GETS();
             
                if(domains != null) {
                  for(AccountsProto.Account.Domain dom : domains) {
                      
                      OrgDomain ord = ProtoToZliteUtil.toOrgDomain(dom);
                      
                      // A domain that does not convert is logged and skipped, so one bad record
                      // does not fail the whole page.
                      if(ord !=null) {
                          childOrg.add(ord);
                      }
                      else {
                          
                          LOGGER.log(Level.INFO, "Child Org domain is Null"+zaid.getZaid());
                      }
                      
                  }
                }
            }
            
            return childOrg;
        }catch (ResourceException e)
        {
          LOGGER.log(Level.WARNING, "Exception while getting child zaid",e);
          throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
        }
    }
    
    public boolean updatePartnersOrgEmail( long orgZAID, String newUserEmailId) throws IAMException {
        
        Org partnerOrg  = getOrg(orgZAID);
        long partnerZAID = partnerOrg.getParentZAID();
        
        User currentUser = IAMUtil.getCurrentUser();
        
        // Only a partner admin whose ZOID equals this org's parent may change it. A missing
        // current user fails the same way.
        if(currentUser==null || !currentUser.isPartnerAdmin() || currentUser.getZOID()!=partnerZAID) {
          
             throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        
        if(newUserEmailId ==null || !IAMUtil.isValidEmailId(newUserEmailId)) {
         
              throw new IAMException(IAMException.IAMErrorCode.U104);
        }
        
        if(Util.USERAPI.isEmailExist(newUserEmailId.toLowerCase())) {
            
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }

       String domain = IAMUtil.getDomainFromEmail(newUserEmailId);
       
      // The new contact email may not be on a domain this org already has.
      OrgDomain od= Util.ORGAPI.getOrgDomain(String.valueOf(orgZAID),domain);
      
      if(od!=null) {
          
          throw new IAMException(IAMException.IAMErrorCode.U133);
      }
        
        // Lowercased only after the checks. The existence check above already used the lowercase
        // form, so the stored address matches what was checked.
        newUserEmailId = newUserEmailId.toLowerCase();
        long zuid = partnerOrg.getOrgContact();
        User usr = Util.USERAPI.getUser(zuid);

        try
        {
            if (usr == null)
            {
                throw new IAMException("Invalid user");
            }
            // The contact email can only be swapped while the contact user is still unconfirmed.
            // Once confirmed, this fails with U134.
            if (usr.isConfirmed())
            {
                throw new IAMException(IAMException.IAMErrorCode.U134);
            }
            // The old email is deleted before the new one is posted, so the new address becomes
            // the user's only primary email.
            RestProtoUtil.DELETE(Accounts.getUserEmailURI(usr.getZaid(), zuid));
            AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newUserEmailId).setIsPrimary(true).setIsVerified(false).build();
            Accounts.getUserEmailURI(usr.getZaid(), zuid).addAttribute("send.mail", "true").POST(userEmail);
            return true;
        }
        catch (ResourceException e)
        {
           
            LOGGER.log(Level.WARNING, "Exception while Updating EmailAddress",e);
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
      
    }
    
    public long addPartnersOrg( long partnerZOID, String orgName, String orgDisplayName, String domain, String userEmailId, String firstName, String lastName) throws IAMException {
        
        // Same as the full overload, with no password and isOnetimePassword false.
        return addPartnersOrg( partnerZOID,  orgName,  orgDisplayName,  domain,  userEmailId, null, firstName,  lastName,false);
    }
    
    public long addPartnersOrg( long partnerZOID, String orgName, String orgDisplayName, String domain, String userEmailId, String password, String firstName, String lastName,boolean isOnetimePassword) throws IAMException {
        
         User currentUser = IAMUtil.getCurrentUser();
         
         if(currentUser==null || !currentUser.isPartnerAdmin() || currentUser.getZOID()!=partnerZOID) {
           
              throw new IAMException(IAMException.IAMErrorCode.ACL01);
         }
         
		 String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
				
				 if(IAMUtil.isValid(domain)){		
				 		 // Only when the config flag is exactly "true": the admin's email domain
				 		 // may not be the same as the new org's domain, ignoring case.
				 		 if("true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck", "false")) && emailDomain.equalsIgnoreCase(domain)){
						 		throw new IAMException(IAMException.IAMErrorCode.U133);
						}						
				 }

         // Domains ending in ".projects.company.example" skip format checks entirely. For
         // ".business.company.example" only the label in front of the suffix is checked as a
         // subdomain name. Any other domain must pass the external domain check.
         if(IAMUtil.isValid(domain) && !domain.endsWith(".projects.company.example")) {
                            
             if(domain.endsWith(".business.company.example")){
                 
				    if(!IAMUtil.isValidSubDomainName(domain.replaceAll(".business.company.example", "")))
				    {
				
				        throw new IAMException(IAMException.IAMErrorCode.O104);
				    }
                 
                 }
				 else if(!IAMUtil.isValidExternalDomainName(domain))
        		 {
        		
        		        throw new IAMException(IAMException.IAMErrorCode.O104);
        		 }        
        }            
                
        if(userEmailId ==null || !IAMUtil.isValidEmailId(userEmailId)) {
         
              throw new IAMException(IAMException.IAMErrorCode.U104);
          }
                
        userEmailId = userEmailId.toLowerCase();
                
                 	
            // Both the local blocked-domain list and the DCL list are consulted. Being blocked in
            // either one rejects the address.
            if (IAMUtil.isEmailHavingBlockedEmailDomain(userEmailId) || DCLUtil.isBlockedEmailDomain(userEmailId))
            {
                throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
            }
        
        if(Util.USERAPI.isEmailExist(userEmailId.toLowerCase())) {
            
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }
        
         Service currentService = Util.getCurrentService();
         String referrer = currentService !=null ? IAMUtil.getDomain(currentService.getWebUrl()):  IAMUtil.getDomain(Util.getIAMURL());
         String remoteIPAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
         // An invalid or private IP is recorded as an empty string.
         remoteIPAddress = IAMUtil.isValid(remoteIPAddress) && !IAMUtil.isPrivateIP(remoteIPAddress) ? remoteIPAddress :"";
         AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder().setUserStatus(1).setUserRole(2).setReferrer(referrer).setRegistrationIpAddress(remoteIPAddress);
         AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(userEmailId).setIsPrimary(true).setIsVerified(false).build();
         userBuilder.addUserEmail(userEmail);
        
        if(IAMUtil.isValid(firstName)) {
            
            userBuilder.setFirstName(firstName);
        }
        
        if(IAMUtil.isValid(lastName)) {
            
            userBuilder.setLastName(lastName);
        }
        
        if(Util.isValid(password)) {
            
             // The password is checked against the partner's password policy, not the new org's.
             // With no password given, the user is created without one.
             if(!CSPersistenceAPIImpl.isPasswordPolicyMatches(partnerZOID, password)){
		            throw  new IAMException(IAMException.IAMErrorCode.PP100);
        		}
            AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
            userBuilder.setPassword(userPass);
        }
        
        String partnerZAID= String.valueOf(partnerZOID);
        
        
		// The new org is created enabled, with type ORG and the partner as parent. The user and
		// domain are sent in one POST.
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true).setParentZaid(partnerZAID);
        
        if(IAMUtil.isValid(domain)) {
            
            String verCode = Util.generateDashFreeUUID();
            // A supplied domain is added as primary and unverified, with a fresh dash-free
            // verification code.
            AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
            ab.addDomain(d);
        }

        
        ab.addUser(userBuilder);
         
        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());
        // The new org id is read from the instance part of the created resource URI.
        return IAMUtil.getLong(ouri.getResourceInstance());
    }

    public Collection<User> getOrgUsers( long ZOID, int start, int limit) throws IAMException
    {
        // -1 means no explicit status, so the default status set is used.
        return Util.ORGAPI.getOrgUsers( ZOID, -1, start, limit);
    }

    public Collection<User> getOrgUsers( String ZOID, int start, int limit) throws IAMException
    {
        return Util.ORGAPI.getOrgUsers( IAMUtil.getLong(ZOID), -1, start, limit);
    }
    
    @Override
    public Collection<User> getOrgUsers( long ZOID, int userStatus, int start, int limit) throws IAMException {
        
        // Pagination rules: start must be at least 0 and limit from 1 to the iterator threshold,
        // otherwise U122. internalGetOrgUsers does not repeat this check.
        if (start < 0 ||  limit<=0 ||  limit > IAMUtil.getIteratorThreshold()) {
		        throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        return Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus, start, limit);
    }
    
    @Override
    public Collection<User> internalGetOrgUsers( long ZOID, int userStatus, int start, int limit) throws IAMException
    {

        try
        {
            // A ZOID of -1 returns null rather than an empty collection.
            if (ZOID == -1)
            {
                return null;
            }

            Accounts.UserURI userUri = Accounts.getUserURI(ZOID);
            if (userStatus != -1) {
                List<Integer> userStatusList = new ArrayList<Integer>();
                userStatusList.add(userStatus);

                // status 0 also takes in statuses 5, 7 and 6
                if (userStatus == 0) {
                    userStatusList.add(5);
                    userStatusList.add(7);
                    userStatusList.add(6);
                }
                
                userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList)).build();
            }
            else {
                
                // With no status given, only these eight statuses are listed. Users in any other
                // status never appear.
                List<Integer> userStatusList = Arrays.asList(1, 0, 5, 7, 6, 9, 11, 8);
                userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList)).build();
            }
            return ProtoToZliteUtil.toUsers(ZOID,  userUri,start, limit);
        }
        catch (Exception ex)
        {
            // IAMExceptions pass through unchanged. Every other exception, runtime ones included,
            // becomes Z101.
            if (ex instanceof IAMException)
            {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
        
        
    }
    
    @Override
    public Collection<UserLite> getOrgUserLites( long zoid, int start, int limit) throws IAMException {
        return Util.ORGAPI.getOrgUserLites(zoid, -1, start, limit);
    }
    
    @Override
    public Collection<UserLite> getOrgUserLites( long zoid, int userStatus, int start, int limit) throws IAMException
    {
        
        try
        {
            if (zoid == -1)
            {
                return null;
            }
            
            if (start < 0 ||  limit<=0 ||  limit > IAMUtil.getIteratorThreshold()) {
        	      throw new IAMException(IAMException.IAMErrorCode.U122);
            }

            Accounts.UserURI userUri = Accounts.getUserURI(zoid);

            if (userStatus != -1) {
                
                List<Integer> userStatusList = new ArrayList<Integer>();
                userStatusList.add(userStatus);
                
                // status 0 also takes in statuses 5, 7 and 6
                if(userStatus == 0) {
                    userStatusList.add(5);
                    userStatusList.add(7);
                    userStatusList.add(6);
                }
                
                userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList)).build();
            }
            else {

                List<Integer> userStatusList = Arrays.asList(1, 0, 5, 7, 6, 9, 11, 8);
                userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList)).build();
            }
            
            // Lites load only the primary email sub-resource. _getOrgUsers loads all emails.
            userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(),new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));
            AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri,start, limit);
            // No users, whether a null or an empty array, gives null rather than an empty
            // collection.
            if (users == null || users.length <= 0)
            {
                return null;
            }

            Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);
            for (AccountsProto.Account.User user : users)
            {
                UserLite u = ProtoToZliteUtil.toUserLite(zoid, user);
                userLites.add(u);
            }
            return userLites;
        }
        catch (Exception ex)
        {
            if (ex instanceof IAMException)
            {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
        
    }

    @Override
    public Iterator<UserLite> getOrgUserLitesIterator( long zoid) throws IAMException {        
        return Util.ORGAPI.getOrgUserLitesIterator(zoid, -1);
    }

    @Override
    public Iterator<UserLite> getOrgUserLitesIterator( long zoid, int userSatus) throws IAMException {        
		// This implementation does not support iterating by status.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public List<Group> getOrgGroups( long ZOID, int start, int limit) throws IAMException {
       
        return Util.GROUPAPI.getOrgGroups(ZOID, start, limit);
    }

    @Override
    public Iterator<User> getOrgUsersIterator(long zoid) throws IAMException {
            
        return Util.ORGAPI.getOrgUsersIterator(zoid, -1);
    }

    @Override
    public Iterator<User> getOrgUsersIterator(long zoid, int userSatus) throws IAMException {
        
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException {
        
         try
        {
            if (zoid == -1)
            {
                return null;
            }
            Accounts.UserURI userUri = Accounts.getUserURI(zoid);
            // No size cap is applied to zuids here.
            userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
            userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(),new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));
            AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri);
            if (users == null || users.length <= 0)
            {
                return null;
            }

            Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);
            for (AccountsProto.Account.User user : users)
            {
                UserLite u = ProtoToZliteUtil.toUserLite(zoid, user);
                userLites.add(u);
            }
            return userLites;
        }
        catch (Exception ex)
        {
            if (ex instanceof IAMException)
            {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
      public Collection<User> _getOrgUsers( long zoid, Long[] zuids) throws IAMException {
        
         try
        {
            if (zoid == -1)
            {
                return null;
            }
            
            // The number of zuids is capped at the iterator threshold. A null array throws
            // NullPointerException, which the catch turns into Z101.
            if(zuids.length>IAMUtil.getIteratorThreshold()){
              throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.UserURI userUri = Accounts.getUserURI(zoid);
            userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) zuids)).build();
            userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table());
            AccountsProto.Account.User[] usersProto = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri);
            
            return ProtoToZliteUtil.toUsers(zoid,usersProto);
        }
        catch (Exception ex)
        {
            if (ex instanceof IAMException)
            {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    
}
