package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());
    public static final String SCREEN_NAME_IDENTIFIER = "__SN__";

    @Override
    public boolean activateOrgUsers(long ZOID, boolean status) throws IAMException
    {
        if(ZOID == -1)
        {
            throw new IAMException(IAMErrorCode.O101, "Org ID cannot be -1");
        }
        String zaid = String.valueOf(ZOID);
        // Validate the given org
        Util.getValidatedOrg(zaid);
        Criteria statusCri ;
        if(status)
        {
        	statusCri =  new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Integer.valueOf(0)).or(Accounts.RESOURCE.USER.USER_STATUS,Integer.valueOf(5)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Integer.valueOf(7))).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Integer.valueOf(6)));
        }
        else
        {
        	statusCri=  new Criteria(Accounts.RESOURCE.USER.USER_STATUS,Integer.valueOf(1));
        }
        Account.User user = Account.User.newBuilder().setUserStatus(ProtoConverterUtil.booleanToInt(status)).build(); 
        // Updates the status of the org's users that match the status criteria
		RestProtoUtil.PUT(Accounts.getUserURI(zaid).getQueryString().setCriteria(statusCri).build(), 
                user);
        return true;
    }

    /**
     * To Add new org.
     * @param orgName - Name of the organization
     * @param displayName - Display name of the organisation
     * @param screenName - Domain name of the organisation<br>
     * @return ZOID of the newly added organization
     * @throws IAMException
     */
    public long addOrg(String orgName, String displayName, String screenName) throws IAMException
    {
        if ( screenName != null && !IAMUtil.isValidScreenName(screenName)) {
          throw new IAMException(IAMErrorCode.O102);
        }

        Account.Builder ab = Account.newBuilder().setAccountName(orgName)
                                     .setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true);
        
        if(IAMUtil.isValidDomainName(screenName))
        {
        	Account.Domain d = Account.Domain.newBuilder().setDomain(screenName).setIsRegisteredByZoho(1).setVerificationCode(SCREEN_NAME_IDENTIFIER).setIsPrimary(1).build();
        	ab.addDomain(d);
        }
        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI(), ab.build());
        return Long.valueOf(ouri.getResourceInstance());
    }

    /**
     * Refer {@link OrgInternalAPI#addOrg}
     */
    @Override
    public long addOrg(String orgName, String displayName, String screenName, String hipDigest, String hipImageText) throws IAMException
    {
        LOGGER.log(Level.FINE, "Check HIP {0} text {1} ", new Object[]{hipDigest, hipImageText});
        if (Util.isValid(hipDigest) && Util.isValid(hipImageText) && Util.AUTHAPI.verifyCAPTCHA(hipDigest, hipImageText))
        {
            return addOrg(orgName, displayName, screenName);
        }
        else
        {
            throw new IAMException(IAMErrorCode.HIP01);
        }
    }

    @Override
    public long addOrg(String orgName, String displayName, long contactZUID) throws IAMException
    {
        User contactUser = Util.USERAPI.getUser(contactZUID);
        if (contactUser == null) {
            throw new IAMException(IAMErrorCode.U101);
        }
        if (contactUser.isOrgUser()) {
            throw new IAMException(IAMErrorCode.O113);
        }
        if(contactUser.isActive() == false)
        {
        	throw new IAMException(IAMErrorCode.U120);
        }
        Account account = null;
        long zoid = -1;
        boolean isUserCacheCleared = false;
        String zuid = String.valueOf(contactZUID);
        
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid != null && !AccountsConstants.CLOSED_ACCOUNT.equalsIgnoreCase(zaid)) {
        	account = (Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
            if (account != null)
            {
            	if (RestProtoUtil.COUNT(Accounts.getUserURI(zaid)) == 1)
                {
                    Account ipAccount = Account.newBuilder().mergeFrom(account).setAccountName(orgName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.ORG.toString()).setCreatedBy(zuid).setIsEnabled(true).build();
                    // Convert personal to org account
                    RestProtoUtil.PUT(Accounts.getAccountURI(zaid).addAttribute("ignore.rac", "true"),ipAccount);
                    
                    
                    // Mark the user as org user
                    Account.User user = Account.User.newBuilder().setUserRole(2).build(); 
                    RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid).addAttribute("is.personal.to.org.account.conversion",true), user);
                    zoid = IAMUtil.getLong(account.getZaid());
                    TicketManager.clearCurrentUserCache();
                }
            }
        	
        }
        
        if (zoid == -1)
        {
            // Create New Org
        	Account newAccount = Account.newBuilder().setAccountName(orgName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.ORG.toString()).setCreatedBy(zuid).setIsEnabled(true).build();
        	
        	zaid = (RestProtoUtil.POST(Accounts.getAccountURI(), newAccount)).getResourceInstance();
            
            if (zaid != null)
            {
                zoid = Long.parseLong(zaid);
                // Usercache need not be cleared because its already cleared
                isUserCacheCleared = Util.USERAPI.assignUserToOrg(contactZUID, zoid, 2, false);
            }
        }
        if ( !isUserCacheCleared )
        {
            try
            {
              AccountsSetup.getInstance().notifyLanguageChange(zuid,"");
              NotificationUtil.notifyUserTicketClear(zuid);
            }
            catch (Exception ex) {
            	LOGGER.log(Level.FINE, null, ex);
            }
        }
        return zoid;
    }

    /**
     * Refer {@link OrgInternalAPI#addOrg(String, String, long, String, String)}
     */
    @Override
    public long addOrg(String orgName, String displayName, long contactZUID, String hipDigest, String hipImageText) throws IAMException {
        LOGGER.log(Level.FINE, "Check HIP {0} text {1} ", new Object[]{hipDigest, hipImageText});
        if (hipDigest != null && hipImageText != null && Util.AUTHAPI.verifyCAPTCHA(hipDigest, hipImageText))
        {
            return addOrg(orgName, displayName, contactZUID);
        }
        else
        {
            throw new IAMException(IAMErrorCode.HIP01);
        }
    }

    public boolean addDomain(String ZOID, String orgDomain,AccountsConstants.OrgDomainType domainType) throws IAMException
    {
    if(domainType.getType()<0)
        {
        	throw new IAMException(IAMErrorCode.Z121);
        }
        Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        if (org == null)
        {
        	throw new IAMException(IAMErrorCode.O101);
        }
        if(!org.isActive())
        {
        	throw new IAMException(IAMErrorCode.O123);
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), IAMUtil.getLong(ZOID), true, null))
        {
        	if("false".equals(AccountsConfiguration.getConfiguration("exclude.throw.exception","true")))
        	{
        		throw new IAMException(IAMErrorCode.ACL01);
        	}
        	else
        	{
        		LOGGER.log(Level.WARNING, "domain addition done without user calling service :{0}", Util.getCurrentService().getServiceName());
        	}
        }
        if (Util.isValid(orgDomain) && IAMUtil.isValidExternalDomainName(orgDomain))
        {
        	if(RestProtoUtil.GET(Accounts.getDomainURI(ZOID, orgDomain)) != null)
        	{
        		throw new IAMException(IAMErrorCode.O105);
        	}
        	AccountsProto.Account.Domain.Builder builder = Account.Domain.newBuilder()
    .setDomain(orgDomain).setIsPrimary(0)
    		                                                                                       .setDomainType(domainType.getType());
    		RestProtoUtil.POST(Accounts.getDomainURI(ZOID), builder.build());
            return true;
        }
        else
        {
            throw new IAMException(IAMErrorCode.O104);
        }

    }
    
    public OrgDomain addOrgDomain(String ZOID, String orgDomain,boolean isPrimary,boolean isRegisteredByZoho,long expirydate) throws IAMException
    {
    Org org = Util.ORGAPI.getOrg(IAMUtil.getLong(ZOID));
        if (org != null && org.getOrgStatus() != 0)
        {
    		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), IAMUtil.getLong(ZOID), true, null))
    		{
    			if("false".equals(AccountsConfiguration.getConfiguration("exclude.throw.exception","true")))
    			{
    				throw new IAMException(IAMErrorCode.ACL01);
    			}
    			else
    			{
    				LOGGER.log(Level.WARNING, "domain addition done without user calling service :{0}", Util.getCurrentService().getServiceName());
    			}
    		}
        	if (Util.isValid(orgDomain) && IAMUtil.isValidExternalDomainName(orgDomain))
        	{
                // Reject the domain if a parent domain is verified by another org that restricts its domain
                int lastindex = orgDomain.lastIndexOf('.');
                while (lastindex > 0)
                {
                    lastindex = orgDomain.lastIndexOf('.', lastindex - 1);
                    if (lastindex > 0)
                    {
                        String domain = orgDomain.substring(lastindex + 1);
        				OrgDomain orgdomain = Util.ORGAPI.getOrgDomain(domain);
                        if (orgdomain != null && orgdomain.getZOID() != IAMUtil.getLong(ZOID) && orgdomain.isVerified())
                        {
        					OrgPolicy orgpolicy = Util.ORGAPI.getOrgPolicy(orgdomain.getZOID());
        					if (orgpolicy != null && orgpolicy.isRestricteOrgDomain())
        					{
                                throw new IAMException(IAMErrorCode.OP112);//due to restricte domain
                            }

                        }
                    }
                }
            	AccountsProto.Account.Domain.Builder d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsVerified(isRegisteredByZoho).setIsPrimary(isPrimary?1:0).setIsRegisteredByZoho(isRegisteredByZoho?1:0);
            	if(!com.zoho.accounts.internal.util.Util.isDomainMatchingWithExcludePattern(orgDomain))
            	{
                	if(isRegisteredByZoho && expirydate >0)
                	{
                			d.setExpiryDate(expirydate);
                	}
            	}
                else
                {
                	d.setExpiryDate(UnverifiedDomainCleaner.DomainLookupResponse.PORTAL_DOMAIN.dbValue());
                }
                RestProtoUtil.POST(Accounts.getDomainURI(ZOID), d.build());
                return ProtoToZliteUtil.toOrgDomain((AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.getDomainURI(ZOID,orgDomain)));
        	}
        	else
        	{
        		throw new IAMException(IAMErrorCode.O104);
        	}
        	
        }
    return null;
    }
    public boolean addOrgAliasedDomain(long ZOID, String orgDomain,String aliasedDomain,boolean isRegisteredByZoho) throws IAMException
    {
    	if(!Util.isValid(orgDomain))
    	{
    		throw new IAMException(IAMErrorCode.O119);
    	}
    	String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
    	if(!Util.isValid(aliasedDomain))
    	{
    		throw new IAMException(IAMErrorCode.O104);
    	}
    	if(aliasedDomain.endsWith(".projects.zoho.com") || aliasedDomain.endsWith(".business.zoho.com"))
    	{
    		throw new IAMException(IAMErrorCode.O104);
    	}
    	if(!IAMUtil.isValidExternalDomainName(aliasedDomain))
    	{
    		throw new IAMException(IAMErrorCode.O104);
    	}
    	if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null))
		{
			throw new IAMException(IAMErrorCode.ACL01);
		}
    	String verCode = Util.generateDashFreeUUID();
    	AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(aliasedDomain).setParentDomain(orgDomain).setIsVerified(isRegisteredByZoho).setIsPrimary(0).setIsRegisteredByZoho(isRegisteredByZoho?1:0).setVerificationCode(verCode).build();
    	RestProtoUtil.POST(Accounts.getDomainURI(zaid), d);
    	return true;
	}


    public boolean addOrgLocation(long ZOID, String locationName, Address address) throws IAMException
    {
        return addOrgLocation(ZOID, locationName, address, false);
    }

    public boolean addOrgLocation(long ZOID, String locationName, Address address, boolean isPrimary) throws IAMException
    {
        if(ZOID == -1){
            return false;
        }

        if ( !IAMUtil.isValid(locationName) ) {
            throw new IAMException(IAMErrorCode.O107);
        }

        
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        Account acc= (Account) RestProtoUtil.GET(auri);
        if(acc != null && acc.getIsEnabled())
        {
        	Account.Location.Builder lb = Account.Location.newBuilder();
        	locationName = locationName.replaceAll("\\$", " ");
        	lb.setLocationName(locationName);
        	if ( IAMUtil.isValid(address.getPoBox()) ) {
                lb.setPostBox(address.getPoBox());
            }
            if ( IAMUtil.isValid(address.getState()) ) {
            	lb.setState(address.getState());
            }
            if ( IAMUtil.isValid(address.getStreetAddr()) ) {
            	lb.setStreetAddress(address.getStreetAddr());

            }
            if ( IAMUtil.isValid(address.getCity()) ) {
            	lb.setCity(address.getCity());
            }
            if ( IAMUtil.isValid(address.getCountry()) ) {
            	lb.setCountry(address.getCountry());
            }
            if ( IAMUtil.isValid(address.getPostalCode()) ) {
            	lb.setPostalCode(address.getPostalCode());
            }
            if ( IAMUtil.isValid(address.getPhone()) ) {
            	lb.setPhone(address.getPhone());
            }
            if ( IAMUtil.isValid(address.getMobile()) ) {
            	lb.setMobile(address.getMobile());
            }
            if (IAMUtil.isValid(address.getFax())) {
            	lb.setFax(address.getFax());
            }
            if ( IAMUtil.isValid(address.getBlogUrl()) ) {
            	lb.setBlogUrl(address.getBlogUrl());
            }
            if ( IAMUtil.isValid(address.getDeliciousUrl()) ) {
            	lb.setDeliciousUrl(address.getDeliciousUrl());
            }
            if ( IAMUtil.isValid(address.getFlickrUrl()) ) {
            	lb.setFlickrUrl(address.getFlickrUrl());
            }
            if ( IAMUtil.isValid(address.getLinkedinUrl()) ) {
            	lb.setLinkedinUrl(address.getLinkedinUrl());
            }
            if ( IAMUtil.isValid(address.getWebsiteUrl()) ) {
            	lb.setWebsiteUrl(address.getWebsiteUrl());
            }
            if ( IAMUtil.isValid(address.getAmazonUrl()) ) {
            	lb.setAmazonUrl(address.getAmazonUrl());
            }
            if(IAMUtil.isValid(address.getLanguage()))
        	{
            	lb.setLanguage(address.getLanguage());
            }
            if(IAMUtil.isValid(address.getTimezone()))
        	{
            	lb.setTimezone(address.getTimezone());
            }

        	lb.setModifiedTime(System.currentTimeMillis());
        	int is_Primary = isPrimary?1:0;
        	lb.setIsPrimary(is_Primary);
        	lb.setAddressType(address.getAddressType()!=null?address.getAddressType().getIntType():AccountsConstants.AddressType.WORK.getIntType());
        	RestProtoUtil.POST(Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID)), lb.build());
        	return true;
        }
        else
        {
        	throw new IAMException(IAMErrorCode.O101);
        }
    }

    /**
     * Refer to {@link OrgInternalAPI#deleteOrg(long)}
     */
    @Override
    public boolean deleteOrg(long ZOID) throws IAMException
    {
        return deleteOrg(ZOID, false);
    }

}
