/*
 * Implements the org API on top of REST resources. Each method turns its arguments into
 * AccountsProto or AgentResourceProto messages and resource URIs. It sends them through
 * RestProtoUtil or the URI objects' own GET/PUT/POST/DELETE, then converts the replies into org,
 * domain, location, invitation, policy and user objects with ProtoToZliteUtil. Many overloads
 * delegate through the shared Util.ORGAPI, Util.USERAPI and related handles rather than calling
 * this class directly. Writes are usually guarded by validateCurrentUserRoleForAPIAccess or
 * CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole, and many paths first read the account and
 * refuse disabled ones. The class keeps no state beyond three static final fields; thread-local
 * flags can skip the ACL and subscription checks.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgContact;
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
import com.adventnet.iam.OrgLocation;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsDigestQueue;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Collection;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.Service;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.RedisMessageProto;
import java.util.Map;
import org.json.JSONObject;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.PasswordPolicy;
import com.zoho.accounts.internal.util.AppConfiguration;
import java.util.concurrent.TimeUnit;
import javax.servlet.http.HttpServletRequest;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLConfigType;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLRequestType;
import java.util.regex.Pattern;
import org.json.JSONArray;
import com.adventnet.iam.Group;
import com.adventnet.iam.UserLite;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.resource.QueryString;
import java.util.Iterator;
import com.adventnet.iam.CentralOrgData;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgData;
import com.adventnet.iam.internal.CentralOrgUtil;
import com.zoho.accounts.mail.SendMail;
import java.util.Date;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.InvokerUtil;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import java.util.stream.Collectors;
import org.json.JSONException;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.Designation;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.util.RESTConstants;
import com.adventnet.iam.ConditionalPolicy.AccessControl;
import com.adventnet.iam.ConditionalPolicy.ClientApp;
import com.adventnet.iam.ConditionalPolicy.DefaultPolicy;
import com.adventnet.iam.IdentityProviderApp.IDPAuthType;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.RequestParameter;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());
    /**
     * Verification code put on the primary domain that addOrg creates from a screen name.
     * updateOrgScreenName finds that domain again by the literal "__SN__" in its criteria, so the
     * two values must stay equal.
     */
    public static final String SCREEN_NAME_IDENTIFIER = "__SN__";

    /**
     * Sets the status of every org user that matches the status criteria, in one PUT over the
     * filtered user collection. Activating (true) targets statuses 0, 5, 7 and 6; deactivating
     * targets status 1. A ZOID of -1 is refused with O101, and an unknown org fails validation
     * before any write. Returns true whenever no exception is raised.
     */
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
        // The message carries only the status field, set to whatever
        // ProtoConverterUtil.booleanToInt gives for the flag.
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
        // A null screen name skips this check. A non-null one must pass isValidScreenName, or O102
        // is thrown before anything is created.
        if ( screenName != null && !IAMUtil.isValidScreenName(screenName)) {
          throw new IAMException(IAMErrorCode.O102);
        }

        // The account is created enabled with type ORG, using the name and display name as given.
        Account.Builder ab = Account.newBuilder().setAccountName(orgName)
                                     .setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true);
        
        // Only a screen name that is also a valid domain name becomes a domain. It is stored as
        // the primary domain, flagged registered (1), with SCREEN_NAME_IDENTIFIER as its
        // verification code so updateOrgScreenName can find it later.
        if(IAMUtil.isValidDomainName(screenName))
        {
        	Account.Domain d = Account.Domain.newBuilder().setDomain(screenName).setIsRegisteredByZoho(1).setVerificationCode(SCREEN_NAME_IDENTIFIER).setIsPrimary(1).build();
        	ab.addDomain(d);
        }
        // The new ZOID is the resource instance of the URI returned by the POST, parsed as a long.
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
        // The CAPTCHA is verified only when both values pass Util.isValid. A missing value or a
        // failed check ends in HIP01, and no org is created.
        if (Util.isValid(hipDigest) && Util.isValid(hipImageText) && Util.AUTHAPI.verifyCAPTCHA(hipDigest, hipImageText))
        {
            return addOrg(orgName, displayName, screenName);
        }
        else
        {
            throw new IAMException(IAMErrorCode.HIP01);
        }
    }

    /**
     * Makes the given user the contact of an org and returns the org's ZOID. The user must exist
     * (U101), must not already be an org user (O113) and must be active (U120). If the user's own
     * account has exactly one user, that account is converted into an org in place; otherwise a
     * new org is created and the user is assigned to it with role 2. Returns -1 when the create
     * POST yields no resource instance.
     */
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
        // Records whether assignUserToOrg already cleared the user's cached data; when it did, the
        // notifications at the end are skipped.
        boolean isUserCacheCleared = false;
        String zuid = String.valueOf(contactZUID);
        
        // A closed-account marker in place of a ZAID means there is no live account to convert, so
        // the create path below is taken.
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid != null && !AccountsConstants.CLOSED_ACCOUNT.equalsIgnoreCase(zaid)) {
        	account = (Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid));
            if (account != null)
            {
            	// Conversion happens only for a single-user account. With more users, or when the
            	// account cannot be read, zoid stays -1 and a new org is created below.
            	if (RestProtoUtil.COUNT(Accounts.getUserURI(zaid)) == 1)
                {
                    // mergeFrom keeps the existing account's fields and overrides the name,
                    // display name, type ORG, creator and enabled flag. The existing ZAID is
                    // therefore reused as the org's ZOID.
                    Account ipAccount = Account.newBuilder().mergeFrom(account).setAccountName(orgName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.ORG.toString()).setCreatedBy(zuid).setIsEnabled(true).build();
                    // Convert personal to org account
                    RestProtoUtil.PUT(Accounts.getAccountURI(zaid).addAttribute("ignore.rac", "true"),ipAccount);
                    
                    
                    // Mark the user as org user
                    Account.User user = Account.User.newBuilder().setUserRole(2).build(); 
                    // The role change carries the personal-to-org conversion attribute on the user
                    // URI.
                    RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid).addAttribute("is.personal.to.org.account.conversion",true), user);
                    // The converted account's ZAID becomes the returned ZOID.
                    zoid = IAMUtil.getLong(account.getZaid());
                    TicketManager.clearCurrentUserCache();
                }
            }
        	
        }
        
        // Reached when there was no usable account, the account had more than one user, or it
        // could not be read.
        if (zoid == -1)
        {
            // Create New Org
        	Account newAccount = Account.newBuilder().setAccountName(orgName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.ORG.toString()).setCreatedBy(zuid).setIsEnabled(true).build();
        	
        	// The new org's ZAID comes from the URI returned by the POST.
        	zaid = (RestProtoUtil.POST(Accounts.getAccountURI(), newAccount)).getResourceInstance();
            
            if (zaid != null)
            {
                zoid = Long.parseLong(zaid);
                // Usercache need not be cleared because its already cleared
                isUserCacheCleared = Util.USERAPI.assignUserToOrg(contactZUID, zoid, 2, false);
            }
        }
        // In the conversion path the flag is still false, so the language-change and ticket-clear
        // notifications always run there. A failure in either is logged at FINE and does not fail
        // the call.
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
        // The CAPTCHA values are only checked for null here, so empty strings still reach
        // verifyCAPTCHA.
        if (hipDigest != null && hipImageText != null && Util.AUTHAPI.verifyCAPTCHA(hipDigest, hipImageText))
        {
            return addOrg(orgName, displayName, contactZUID);
        }
        else
        {
            throw new IAMException(IAMErrorCode.HIP01);
        }
    }

    /**
     * Adds a non-primary domain of the given type to an active org. A negative type gives Z121, a
     * missing org O101 and an inactive org O123. When the caller fails the role check,
     * exclude.throw.exception decides the outcome. Only "false" turns the failure into ACL01;
     * otherwise (the default "true") it is logged with the calling service's name and the domain
     * is still added.
     */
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
        // The domain must be non-empty and a valid external domain name, else O104. A domain
        // already stored under this org gives O105.
        if (Util.isValid(orgDomain) && IAMUtil.isValidExternalDomainName(orgDomain))
        {
        	if(RestProtoUtil.GET(Accounts.getDomainURI(ZOID, orgDomain)) != null)
        	{
        		throw new IAMException(IAMErrorCode.O105);
        	}
        	// The new domain is never primary and carries no verification code.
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
    
    /**
     * Adds a domain and returns it as read back after the POST. Returns null without writing when
     * the org is missing or has status 0. The role check works as in addDomain: only an
     * exclude.throw.exception value of "false" makes it throw ACL01.
     */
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
                // Walks the domain's parent suffixes, shortest first, never the full name or the
                // last label alone. For a.b.example.com it checks example.com, then b.example.com.
                // A suffix rejects the domain (OP112) only if another org owns it verified and
                // that org's policy restricts its domain.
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
            	// Both the verified flag and the registered flag follow the registered parameter,
            	// so a domain marked registered is stored verified at once. isPrimary and the
            	// registered flag are stored as 1 or 0.
            	AccountsProto.Account.Domain.Builder d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsVerified(isRegisteredByZoho).setIsPrimary(isPrimary?1:0).setIsRegisteredByZoho(isRegisteredByZoho?1:0);
            	// Domains matching the exclude pattern always get the PORTAL_DOMAIN lookup value
            	// as expiry. Other domains get the given expiry only when registered and
            	// expirydate is positive; the -1 passed by the four-argument overloads leaves it
            	// unset.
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
                // The domain is read again after the POST, so the returned object reflects what
                // was stored rather than the builder.
                return ProtoToZliteUtil.toOrgDomain((AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.getDomainURI(ZOID,orgDomain)));
        	}
        	else
        	{
        		throw new IAMException(IAMErrorCode.O104);
        	}
        	
        }
    return null;
    }
    /**
     * Adds an aliased domain under a parent domain of the org. Checks run in order: the parent
     * name must be non-empty (O119); the alias must be non-empty, must not end in either of the
     * two suffixes listed, and must be a valid external name (all O104); then the caller's role is
     * checked (ACL01). The alias gets a fresh dash-free UUID as verification code, is never
     * primary, and is verified only when the registered flag is set. The parent domain itself is
     * not looked up.
     */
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


    /**
     * Adds a non-primary location; see the four-argument overload.
     */
    public boolean addOrgLocation(long ZOID, String locationName, Address address) throws IAMException
    {
        return addOrgLocation(ZOID, locationName, address, false);
    }

    /**
     * Adds a location to an enabled org. Returns false for ZOID -1, throws O107 for an empty name
     * and O101 when the account is missing or disabled. Only address fields that pass
     * IAMUtil.isValid are copied, so blank fields stay unset rather than stored empty. The address
     * must be non-null, since its getters are called unconditionally.
     */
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
        	// Every '$' in the name becomes a space before storing; for example, "Main$Office" is
        	// stored as "Main Office". updateOrgLocationName applies the same rule to new names.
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

        	// The modified time is stamped here rather than taken from the address.
        	lb.setModifiedTime(System.currentTimeMillis());
        	int is_Primary = isPrimary?1:0;
        	lb.setIsPrimary(is_Primary);
        	// The address type falls back to WORK when the address has none.
        	lb.setAddressType(address.getAddressType()!=null?address.getAddressType().getIntType():AccountsConstants.AddressType.WORK.getIntType());
        	// The location is posted under the ZAID resolved from the ZOID, not under the account
        	// URI used for the enabled check.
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
        // Deletes with the ACL check; see the two-argument overload.
        return deleteOrg(ZOID, false);
    }

    /**
     * Deletes an org and returns its users to personal accounts, in a fixed order. Checks come
     * first: ACL unless skipped, existing ZAID (O101), no multi-DC clone (O146), no paid
     * subscription (O124) unless bypassed, no bundled services (O128). Status-2 users are then
     * copied to the closed-account space, the remaining users and the account are read, and only
     * then is the account deleted. Each remaining user becomes a personal account. Finally the
     * logo, org tokens and ZAID entry are removed and a disabled copy of the account is posted.
     * Returns the ZAID delete's result.
     */
    @Override
    public boolean deleteOrg(long ZOID, boolean skipACLCheck) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O111);
        }
        if (!skipACLCheck) {
            // With both flags true, partner admins of the parent org and support admins also pass
            // the check.
            validateCurrentUserRoleForAPIAccess(ZOID, "deleteOrg",true, true);
        }
        String zaid = String.valueOf(ZOID);
        // The agent-side ZAID record is the existence check. Its ZAID value is also what the
        // subscription check and the final ZAID delete use.
        AgentResourceProto.ZAID zAID = (AgentResourceProto.ZAID) RestProtoUtil.GET(AgentResource.getZAIDURI(zaid));
        if (zAID == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (MultiDCUtil.hasMultidcCloneAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O146);
        }
        // Any value at all under the bypass_subscription thread-local skips the paid-subscription
        // check.
        if(ThreadLocalObjects.getThreadLocal("bypass_subscription") == null) {
            if (Util.isOrgInPaidSubscription(zAID.getZaid())) {
                throw new IAMException(IAMException.IAMErrorCode.O124);
            }
        }

        String bundleServices = null;
        // The list of bundled services returned by the check is put into the O128 message.
        if ((bundleServices = Util.getBundleAppAccountData(zaid, "deleteorg")) != null) {
            throw new IAMException(IAMException.IAMErrorCode.O128, "Organization has bundled services:" + bundleServices);
        }
        // Status-2 users are read with all sub-resources and posted together into the
        // closed-account space in migration mode. A failure there is only logged at SEVERE, so the
        // deletion carries on.
        AccountsProto.Account.User closedusr[] = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 2)).build());
        if (closedusr != null && closedusr.length > 0) {
            try {
                Accounts.UserURI usrURI = (Accounts.UserURI) Accounts.getUserURI(AccountsConstants.CLOSED_ACCOUNT).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true");
                RestProtoUtil.POST(usrURI, closedusr);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while posting user to closed account space", e);
            }
        }
        // Users in statuses 6, 7 and 2 are left out here; the status-2 users were handled above.
        // This read and the account read below must come before the DELETE, because both results
        // are needed afterwards.
        AccountsProto.Account.User usrs[] = ProtoToZliteUtil.toUsersWithAllSubResources(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 6).and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 7)).and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 2))).build());
        // The account is read with its app accounts and their services. Its created time seeds
        // each new personal account, and its app accounts feed the closed copy posted at the end.
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(zaid).addSubResource(Accounts.RESOURCE.APPACCOUNT.table()).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));
        // The delete runs in migration mode with the GeoDC screen-name call skipped, the same
        // attributes used on the personal-account POSTs below.
        RestProtoUtil.DELETE(Accounts.getAccountURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true"));
        if (usrs != null && usrs.length > 0) {
            for (AccountsProto.Account.User usr : usrs) {
                // Status-3 users are not moved into personal accounts; only their agent ZUID entry
                // under this ZAID is deleted.
                if (usr.getUserStatus() == 3) {
                    RestProtoUtil.DELETE(AgentResource.getZUIDURI(zaid, usr.getZuid()));
                } else {
                    // Any non-zero role is reset to 0, so the user does not carry an org role into
                    // the personal account.
                    if (usr.getUserRole() != 0) {
                        AccountsProto.Account.User.Builder userB = usr.toBuilder();
                        userB.setUserRole(0);
                        usr = userB.build();
                    }
                    // A photo visible only to org users is set to NONE, since the org is being
                    // removed.
                    if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {
                        usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                    }
                    Accounts.AccountURI accUri = (Accounts.AccountURI) Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("skip.GeoDC.screenname.call", "true");
                    // Each personal account is named after the user's first name, enabled and
                    // typed PERSONAL. It takes the org's created time and the current time as
                    // modified time.
                    AccountsProto.Account.Builder accB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).setCreatedTime(acc.getCreatedTime()).setModifiedTime(System.currentTimeMillis()).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                    RestProtoUtil.POST(accUri, accB.build());

                    // Notification failures are logged at FINE for each user and do not stop the
                    // loop.
                    try {
                        AccountsSetup.getInstance().notifyLanguageChange(usr.getZuid(), "");
                        NotificationUtil.notifyUserTicketClear(usr.getZuid());
                    } catch (Exception ex) {
                        LOGGER.log(Level.FINE, null, ex);
                    }
                }
            }
            // The user cache is cleared once, after all users, and only when there were users to
            // move.
            TicketManager.clearCurrentUserCache();
        }
        deleteOrgLogo(ZOID);
        CSPersistenceAPIImpl.deleteAllOrgUPAuthToken(ZOID);
        boolean result = RestProtoUtil.DELETE(AgentResource.getZAIDURI(zAID.getZaid()));
        // The closed copy keeps the ZAID, type, name and creator but is disabled. It is posted in
        // close-account migration mode below.
        AccountsProto.Account.Builder builder = AccountsProto.Account.newBuilder().setZaid(zaid).setIsEnabled(false).setAccountType(acc.getAccountType()).setAccountName(acc.getAccountName()).setCreatedBy(acc.getCreatedBy());
        if (acc.getAppAccountList() != null && acc.getAppAccountList().size() > 0) {
            for (AccountsProto.Account.AppAccount app : acc.getAppAccountList()) {
                int orgType = app.getServiceType();
                // App accounts of services that support org conversion are not copied. Every other
                // app account, and each of its services, is copied with account status 2.
                if (Util.isOrgConversionSupportedService(orgType)) {
                    continue;
                }
                AccountsProto.Account.AppAccount.Builder appBuilder = AccountsProto.Account.AppAccount.newBuilder().setAppName(app.getAppName()).setScreenName(app.getScreenName()).setZaaid(app.getZaaid()).setAccountStatus(2).setZuid(app.getZuid());
                for (AccountsProto.Account.AppAccount.AppAccountService appService : app.getAppAccountServiceList()) {
                    AccountsProto.Account.AppAccount.AppAccountService.Builder appServiceBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setAppName(appService.getAppName()).setZuid(appService.getZuid()).setAccountStatus(2).setSubServiceType(appService.getSubServiceType());
                    appBuilder.addAppAccountService(appServiceBuilder);
                }
                builder.addAppAccount(appBuilder);
            }
        }
        RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true"), builder.build());
        // The digest job (queue id 5) is queued only when the ZAID delete succeeded. A failure to
        // queue is logged at FINE and does not change the result.
        if (result) {
            try {
                AccountsDigestQueue.enQ(5, ZOID);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "IAM INFOOO - Org invitation digest removal initiated in queue for the ZOID {0}", ZOID);
            }
        }
        return result;
    }

    /**
     * Resolves the owning ZAID from the domain name and delegates; returns false when no owner is
     * found.
     */
    @Override
    public boolean deleteOrgDomain(String domainName) throws IAMException {
        String ZOID = RestProtoUtil.getZAIDFromAccountName(domainName);
        if (ZOID != null) {
            return deleteOrgDomain(Long.parseLong(ZOID), domainName);
        }
        return false;
    }

    @Override
    public boolean deleteOrgDomain(long ZOID, String domainName) throws IAMException {
        return deleteOrgDomain(String.valueOf(ZOID), domainName);
    }

    /**
     * Removes a domain from an org; returns false for invalid input or an unknown domain.
     * Unverified domains are deleted without a role check. Verified ones need DOMAIN_MANAGEMENT
     * rights, else the refusal is logged with the calling service and ACL01 is thrown. For a
     * verified non-shared domain, Util's hosting check runs on the domain. When the domain is its
     * own base domain, its verified-by-base children also go through Util's hosted-domain
     * validation before the delete.
     */
    @Override
    public boolean deleteOrgDomain(String ZOID, String domainName) throws IAMException {
        if(IAMUtil.isValid(domainName) && IAMUtil.isValidZid(ZOID)){
            OrgDomain domain = Util.ORGAPI.getOrgDomain(ZOID,domainName);
            if(domain != null) {
                if(!domain.isVerified()){
                    return RestProtoUtil.DELETE(Accounts.getDomainURI(ZOID, domainName));
                }
                if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null, AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT)) {
                    LOGGER.log(Level.WARNING, "domain deletion done without user calling service :{0}", Util.getCurrentService().getServiceName());
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
                // Shared domains skip the hosting checks entirely.
                if (!domain.getDomainType().isSharedDomain() && domain.isVerified()) {
                    Util.isDomainHostedWithZoho(domainName);
                    String baseDomainName = com.zoho.accounts.internal.util.Util.getBaseDomain(domainName);
                    // Children are collected only when getBaseDomain returns the name unchanged. A
                    // child must be flagged verified by base domain and end with "." plus the
                    // base: for example.com, mail.example.com counts but myexample.com does not.
                    if(domainName.equals(baseDomainName)) {
                        List<OrgDomain> allDomains = Util.ORGAPI.getAllOrgDomain(IAMUtil.getLong(ZOID), AccountsConstants.OrgDomainType.ALL);
                        if (allDomains != null && !allDomains.isEmpty()) {
                            List<String> childDomains = new ArrayList<>();
                            for (OrgDomain orgDomain : allDomains) {
                                if (orgDomain.isVerifiedByBaseDomain() && orgDomain.getDomainName().endsWith("." + baseDomainName)) {
                                    childDomains.add(orgDomain.getDomainName());
                                }
                            }
                            if (!childDomains.isEmpty()) {
                                Util.validateZohoHostedDomain(childDomains);
                            }
                        }
                    }
                }
                return RestProtoUtil.DELETE(Accounts.getDomainURI(ZOID, domainName));
            }
            return false;
        }
        return false;
    }

    /**
     * Locations are addressed by AccountsUtil.computeAutoPermaLink of the name, as in
     * getOrgLocation and updateOrgLocation. Returns false for ZOID -1 and throws O101 when the
     * account is missing or disabled. This method makes no role check.
     */
    public boolean deleteOrgLocation(long ZOID, String locationName)throws IAMException{
        if (ZOID == -1) {
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(Long.valueOf(ZOID));
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if(acc != null && acc.getIsEnabled()) {
            String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);
            return RestProtoUtil.DELETE(Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID), locationPermaLink));
        }
        throw new IAMException(IAMException.IAMErrorCode.O101);
    }
    /**
     * Deletes the account photo file for the ZOID. An invalid ZOID returns false, and a
     * ResourceException from the photo store becomes Z101.
     */
    public boolean deleteOrgLogo(String ZOID) throws IAMException {
        try {
            if(!IAMUtil.isValidZid(ZOID)){
                return false;
            }
            return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(ZOID, PhotoUtil.Type.ACCOUNT));
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    @Override
    public boolean deleteOrgLogo(long ZOID) throws IAMException {
        if (ZOID == -1) {
            return false;
        }
        return deleteOrgLogo(String.valueOf(ZOID));
    }

    /**
     * Lists the org's domains whose type is in the given list. Returns null when the query returns
     * null; failures other than IAMException become Z101. A verified domain that is its own base
     * domain vouches for the unverified domains under it: each such domain has IS_VERIFIED set to
     * 1 and IS_VERIFIED_BY_BASE_DOMAIN set to true in its data map.
     */
    public List<OrgDomain> _getMissedOrgDomainsFromType(long ZOID, List<Integer> types) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        try {
            Accounts.DomainURI duri = Accounts.getDomainURI(RestProtoUtil.getZAIDFromZOID(ZOID)).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN_TYPE, Criteria.Comparator.IN, types.toArray())).build();
            AccountsProto.Account.Domain ds[] = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(duri);
            if (ds == null) {
                return null;
            }
            Set<String> verifiedBaseDomainsName  = new HashSet<>();
            List<OrgDomain> orgDmnList = new ArrayList<>(ds.length);
            boolean isUnverfiedDomainExists = false;
            for (AccountsProto.Account.Domain d : ds) {
                String domain = d.getDomain();
                OrgDomain orgDomain = ProtoToZliteUtil.toOrgDomain(d,false);
                String baseDomain = com.zoho.accounts.internal.util.Util.getBaseDomain(domain);
                // Only verified domains equal to their base domain are collected, so a verified
                // subdomain does not vouch for its siblings.
                if(d.getIsVerified()){
                    if(domain.equals(baseDomain)) {
                        verifiedBaseDomainsName.add(domain);
                    }
                }
                else if (!verifiedBaseDomainsName.isEmpty() && verifiedBaseDomainsName.contains(baseDomain)){
                    // This edits the OrgDomain's backing map in place, so the object added below
                    // already reports itself as verified.
                    HashMap<String,Object> hm = ((HashMap<String,Object>) orgDomain.getData());
                    hm.put("IS_VERIFIED",1);
                    hm.put("IS_VERIFIED_BY_BASE_DOMAIN",true);
                }
                else if(!isUnverfiedDomainExists){
                    // Records that at least one unverified domain was left unmarked, so the second
                    // pass runs only when it could change something.
                    isUnverfiedDomainExists = true;
                }
                orgDmnList.add(orgDomain);
            }
            // Unverified domains listed before their verified base domain are marked in a second pass
            if(isUnverfiedDomainExists && !verifiedBaseDomainsName.isEmpty()){
                // For example, when a.example.com (unverified) is read before example.com
                // (verified), the first pass cannot mark it because the base is not yet collected;
                // this pass does.
                for(OrgDomain d : orgDmnList){
                    if(!d.isVerified() && IAMUtil.isValid(d.getDomainName())){
                        String baseDomain = com.zoho.accounts.internal.util.Util.getBaseDomain(d.getDomainName());
                        if(verifiedBaseDomainsName.contains(baseDomain)){
                            HashMap<String,Object> hm = ((HashMap<String,Object>) d.getData());
                            hm.put("IS_VERIFIED",1);
                            hm.put("IS_VERIFIED_BY_BASE_DOMAIN",true);
                            // The entry is replaced by a new OrgDomain built from the edited map,
                            // at the last position holding an equal object.
                            orgDmnList.set(orgDmnList.lastIndexOf(d),new OrgDomain(hm));
                        }
                    }
                }
            }
            return orgDmnList;
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Delegates with the type's allowed type list, so one OrgDomainType can cover several stored
     * types.
     */
    @Override
    public List<OrgDomain> getAllOrgDomain(long ZOID,AccountsConstants.OrgDomainType domainType) throws IAMException {
        return _getMissedOrgDomainsFromType(ZOID, domainType.getAllowedTypes());
    }

    /**
     * DEFAULT is the domain type used when the caller gives none.
     */
    @Override
    public List<OrgDomain> getAllOrgDomain(long ZOID) throws IAMException {
        return getAllOrgDomain(ZOID,AccountsConstants.OrgDomainType.DEFAULT);
    }
    /**
     * Returns null when the location query returns null, otherwise each location converted with
     * the ZOID. ZOID -1 gives O101, and other failures become Z101.
     */
    @Override
    public List<OrgLocation> getAllOrgLocation(long ZOID) throws IAMException{
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        try {
            Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID));
            AccountsProto.Account.Location ls[] = (AccountsProto.Account.Location[]) RestProtoUtil.GETS(luri);
            if(ls == null){
                return null;
            }
            List<OrgLocation> lList = new ArrayList<>(ls.length);
            for(AccountsProto.Account.Location l: ls) {
                lList.add(ProtoToZliteUtil.toOrgLocation(ZOID,l));
            }
            return lList;
        }catch(Exception ex){
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    @Override
    public List<OrgLocation> getAllOrgLocation(String ZOID) throws IAMException {
        return getAllOrgLocation(IAMUtil.getLong(ZOID));
    }

    @Override
    public List<OrgContact> getAllOrgContacts(String zaid, OrgContact.OrgContactType orgContactType) throws IAMException {
        return _getAllOrgContacts(zaid, orgContactType, null);
    }

    /**
     * The ids of the org's contacts of the kind, oldest first; null when there are none.
     */
    @Override
    public List<String> getOrgContactIds(String zaid, OrgContact.OrgContactType orgContactType) throws IAMException {
        List<OrgContact> orgContacts = _getAllOrgContacts(zaid, orgContactType, null);
        if (orgContacts == null) {
            return null;
        }
        List<String> contactIds = new ArrayList<>(orgContacts.size());
        for (OrgContact orgContact : orgContacts) {
            contactIds.add(orgContact.getContactId());
        }
        return contactIds;
    }

    /**
     * The org's contacts of the kind, oldest first, each with the emails and numbers of its
     * details; only those of contactIds when that is given. Null when there are none.
     */
    @Override
    public List<OrgContact> _getAllOrgContacts(String zaid, OrgContact.OrgContactType orgContactType, List<String> contactIds) throws IAMException {
        // A null kind or an invalid ZAID gives Z103 rather than null.
        if (orgContactType == null || !IAMUtil.isValidZid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.Z103);
        }
        Accounts.OrgContactURI uri = Accounts.getOrgContactURI(zaid);
        uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ORGCONTACT.TYPE, orgContactType.getContactType()));
        uri.getQueryString().setOrderBy(Accounts.RESOURCE.ORGCONTACT.CREATED_TIME.column(), true);
        AccountsProto.Account.OrgContact[] contacts = RestProtoUtil.GETS(uri);
        if (contacts == null || contacts.length == 0) {
            return null;
        }
        List<OrgContact> orgContacts = new ArrayList<>(contacts.length);
        for (AccountsProto.Account.OrgContact contact : contacts) {
            // The id filter runs after the fetch, so every contact of the kind is read and
            // unlisted ones are skipped. An empty id list skips them all and returns an empty
            // list, not null.
            if (contactIds != null && !contactIds.contains(contact.getContactId())) {
                continue;
            }
            List<String> emails = new ArrayList<>();
            List<String> contactNumbers = new ArrayList<>();
            // Details are fetched with a separate request for each contact that is kept.
            AccountsProto.Account.OrgContact.OrgContactDetails[] details = RestProtoUtil.GETS(Accounts.getOrgContactDetailsURI(zaid, contact.getContactId()));
            if (details != null) {
                // Details of the EMAIL type go to the emails list; every other type goes to the
                // contact numbers.
                for (AccountsProto.Account.OrgContact.OrgContactDetails detail : details) {
                    (detail.getContactType() == OrgContact.ContactDetailType.EMAIL.getDetailType() ? emails : contactNumbers).add(detail.getContact());
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("CONTACT_ID", contact.getContactId());//No I18N
            map.put("TYPE", contact.getType());//No I18N
            map.put("DISPLAY_NAME", contact.getDisplayName());//No I18N
            map.put("EMAILS", emails);//No I18N
            map.put("CONTACT_NUMBERS", contactNumbers);//No I18N
            orgContacts.add(new OrgContact(map));
        }
        return orgContacts;
    }

    /**
     * The org location named by its id (location_name_apl); null when there is none.
     */
    @Override
    public OrgLocation getOrgLocationByID(String ZOID, String locationID) throws IAMException {
        // An invalid ZOID or an empty id returns null without sending a request.
        if (!IAMUtil.isValidZid(ZOID) || !IAMUtil.isValid(locationID)) {
            return null;
        }
        AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), locationID));
        return location == null ? null : ProtoToZliteUtil.toOrgLocation(IAMUtil.getLong(ZOID), location);
    }

    /**
     * Reads the account with only its primary domain as sub-resource and converts it to an Org.
     * ZOID -1 gives null, and failures other than IAMException become Z101.
     */
    @Override
    public Org getOrg(long ZOID) throws IAMException {
        try {
            if (ZOID == -1) {
                return null;
            }
            Accounts.AccountURI uri = (Accounts.AccountURI) Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(ZOID))
                    .addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1));

            return ProtoToZliteUtil.toOrg(uri);
        } catch (Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    /**
     * A missing ZOID or auth domain returns null. An IAMException from the read is wrapped as
     * Z101.
     */
    @Override
    public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID, String authDomain) throws IAMException{
        try {
            if (!Util.isValid(ZOID) || !Util.isValid(authDomain)) {
                return null;
            }
            AccountsProto.Account.AuthDomain.Saml saml = (AccountsProto.Account.AuthDomain.Saml) RestProtoUtil.GET(Accounts.getSamlURI(ZOID, authDomain));
            return saml;
        } catch (IAMException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    /**
     * Uses the auth domain named "saml", the name the SAML update and delete overloads default to.
     */
    @Override
    public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException {
        return Util.ORGAPI.getSaml(ZOID, "saml");
    }

    /**
     * Reads the auth domain's SAML parameters at index 0 of the SAML path, the same index the
     * update methods write to. Returns null when an input is invalid or nothing is stored.
     */
    @Override
    public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String zoid, String authDomain) throws IAMException{
        if (IAMUtil.isValid(zoid) && IAMUtil.isValid(authDomain)) {
            AccountsProto.Account.AuthDomain.Saml.SAMLParams[] samlParams = (AccountsProto.Account.AuthDomain.Saml.SAMLParams[]) RestProtoUtil.GETS(Accounts.getSAMLParamsURI(zoid, authDomain, 0));
            if (samlParams != null) {
                return Arrays.asList(samlParams);
            }
        }
        return null;
    }

    /**
     * Finds the org owning a domain equal to screenName. The path goes through account.domain, and
     * only that domain is kept as sub-resource.
     */
    @Override
    public Org getOrg(String screenName) throws IAMException {
        try {
            URI uri = Accounts.setPath(Accounts.RESOURCE.ACCOUNT.table() + "." + Accounts.RESOURCE.DOMAIN.table(), screenName)
                    .addSubResource(Accounts.RESOURCE.DOMAIN.table(), new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, screenName));
            return ProtoToZliteUtil.toOrg(uri);
        } catch (Exception ex) {
            if(ex instanceof IAMException){
                throw (IAMException) ex;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
    public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException {
        return getOrgDomain(orgdomain);
    }

    /**
     * Resolves the owning ZAID from the domain name, then reads the domain under that ZAID.
     */
    @Override
    public OrgDomain getOrgDomain(String orgdomain) throws IAMException {
        String zoid = RestProtoUtil.getZAIDFromAccountName(orgdomain);
        return getOrgDomain(zoid,orgdomain);
    }

    @Override
    public OrgDomain getOrgDomain(String zoid, String orgdomain) throws IAMException {
        // Both ids must be valid, otherwise null is returned without a request.
        if (!IAMUtil.isValid(zoid, orgdomain)) {
            return null;
        }
        AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.getDomainURI(zoid,orgdomain));
        if (d != null) {
            return ProtoToZliteUtil.toOrgDomain(d);
        }
        return null;
    }

	/**
	 * Reads the named domains of an org in one IN query and always returns a list, empty when
	 * nothing matched. A ResourceException is rethrown as an IAMException with its error code and
	 * message.
	 */
	public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException
	{
		
		List<OrgDomain> orgDomains = new ArrayList<OrgDomain>();
		Criteria crit = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, domains.toArray(new String[domains.size()]));
		try {
			AccountsProto.Account.Domain[] ods = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(Accounts.getDomainURI(Long.valueOf(zoid))
										.getQueryString()
										.setCriteria(crit)
										.build());

			if(ods != null && ods.length>0){
				for(AccountsProto.Account.Domain o: ods) {
					orgDomains.add(ProtoToZliteUtil.toOrgDomain(o));
				}		
			}

		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getErrorMessage());
		}  
		return orgDomains;
	}

	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException {
		return Util.GROUPAPI.getOrgGroupsCount(ZOID);
	}

	/**
	 * Status -1 selects the broad status set built in getOrgUsersCountByStatus.
	 */
	@Override
	public long getOrgUsersCount(long ZOID) throws IAMException {
		return Util.ORGAPI.getOrgUsersCountByStatus(String.valueOf(ZOID),-1);
	}

	@Override
	public long getOrgUsersCount(String ZOID) throws IAMException {
		return Util.ORGAPI.getOrgUsersCountByStatus(ZOID,-1);
	}

	/**
	 * Counts org users by status; an invalid ZOID gives 0. Status 1 counts only users whose type
	 * is null or not AGENTUSER. Status 0 also counts statuses 5, 7 and 6. Any other status counts
	 * that value alone, and -1 builds a criteria over statuses 1, 0, 5, 7, 6 and 9.
	 */
	@Override
	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException {
		if(!IAMUtil.isValidZid(ZOID)) {
			return 0L;
		}
		Accounts.UserURI uuri = Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)));
		if(userStatus != -1) {
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, userStatus);
			if(userStatus == 1) {
				Criteria userType = new Criteria((Enum) Accounts.RESOURCE.USER.USER_TYPE, Criteria.Comparator.EQUALS, (Object) null).or(new Criteria(Accounts.RESOURCE.USER.USER_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.UserType.AGENTUSER.getValue()));	
				statusCri  = statusCri.and(userType);
			}
			else if(userStatus == 0)
			{
				statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, 5)
							.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7))
							.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));
			}
			uuri = uuri.getQueryString().setCriteria(statusCri).build();
		}
		else
		{
			Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1)
						  .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0))
						  .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 5))
						  .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7))
						  .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6))
						  .or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 9));
			uuri.getQueryString().setCriteria(cri).build();
		}
		return RestProtoUtil.COUNT(uuri);
	}

	@Override
	public long getOrgUsersCount(long ZOID, int userStatus) throws IAMException {
		return getOrgUsersCountByStatus(String.valueOf(ZOID), userStatus);
	}

	/**
	 * Locations are looked up by the permalink of the name, so two names with the same permalink
	 * reach the same location. An invalid ZOID or a missing location gives null.
	 */
	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(ZOID)) {
				return null;
			}
			long zoid = IAMUtil.getLong(ZOID);
			String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);
			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(zoid), locationPermaLink);
			AccountsProto.Account.Location l = (AccountsProto.Account.Location) RestProtoUtil.GET(luri);		
			if (l == null) {
				return null;
			}
			return ProtoToZliteUtil.toOrgLocation(zoid, l);
		}
		catch(Exception ex) {
			if(ex instanceof IAMException){
				throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException {
		return getOrgLocation(String.valueOf(ZOID), locationName);
	}

	/**
	 * Status -1 selects the broad status list in internalGetOrgUsers.
	 */
	@Override
	public Collection<User> getOrgUsers(long ZOID) throws IAMException {
		return Util.ORGAPI.getOrgUsers(ZOID, -1);
	}

	/**
	 * Calls internalGetOrgUsers directly, with the proxy results threshold as the limit. This
	 * skips the start/limit check that getOrgUsers(ZOID, status, start, limit) applies.
	 */
	@Override
	public Collection<User> getOrgUsers(long ZOID, int userStatus) throws IAMException {
		return Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus, 0, Util.getProxyAPIResultsThreshold());
	}

	@Override
	public boolean isOrgDomainExist(String orgdomain) throws IAMException {
		return Util.ORGAPI.getOrgDomain(orgdomain) != null;

	}

	public boolean orgDomainExist(String orgdomain) throws IAMException {
		return Util.ORGAPI.getOrgDomain(orgdomain) != null;
	}

	/**
	 * The org is looked up by screen name through getOrg(String), which is a domain lookup.
	 */
	public boolean isOrgScreenNameExist(String screenName) throws IAMException {
		return Util.ORGAPI.getOrg(screenName) != null;
	}

	/**
	 * True only when a logo resource exists for the ZAID; -1 returns false without a request.
	 */
	@Override
	public boolean isOrgLogoExist(long ZOID) throws IAMException {
		return ZOID != -1 && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID(ZOID))) != null;

	}

	public boolean isOrgLogoExist(String ZOID) throws IAMException {
		return ZOID != null && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)))) != null;
	}

	@Override
	public boolean setAsPrimaryDomain(String domainName, boolean isPrimary) throws IAMException {
		return changeToPrimaryDomain(domainName, isPrimary);
	}

	/**
	 * Sets or clears the primary flag of one domain; other domains' primary flags are not touched.
	 * The name must be a valid domain name (Z103) and must resolve to an owning ZAID (O134). The
	 * caller needs DOMAIN_MANAGEMENT rights (ACL01). A ResourceException from the PUT is logged
	 * and becomes Z101.
	 */
	public boolean changeToPrimaryDomain(String domainName, boolean isPrimary) throws IAMException {
		if(!IAMUtil.isValidDomainName(domainName)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String zaid = RestProtoUtil.getZAIDFromAccountName(domainName);
		if(!IAMUtil.isValidZid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O134);
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),zaid,true,null,AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT)){
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		try {
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder()
						.setIsPrimary(ProtoConverterUtil.toInt(isPrimary))
						.build();
			RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName), d);
			
		} catch (ResourceException e) {			
			LOGGER.log(Level.WARNING, "Exception while updating domain primary status", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		return true;
	}

	@Override
	public boolean updateDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException {
		return changeDomainVerification(domainName, isVerified, verifiedByZUID);
	}

	/**
	 * Marks a domain verified or unverified. Only the current user may record themselves as
	 * verifier: no current user, or a verifiedByZUID that differs from the current user's ZUID,
	 * gives PH107. The caller also needs DOMAIN_MANAGEMENT rights or one of the three listed IAM
	 * roles (ACL01). An invalid name, an unknown owner or a missing domain returns false.
	 */
	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID, long expiryDate) throws IAMException {
		if(!IAMUtil.isValidDomainName(domainName)) {
			return false;
		}
		if( (IAMUtil.getCurrentUser() != null) && (IAMUtil.getCurrentUser().getZUID() == verifiedByZUID)) {
			String ZAID = RestProtoUtil.getZAIDFromAccountName(domainName);
			if(!IAMUtil.isValid(ZAID)) {
				return false;
			}
			String[] roles = {"IAMAdmininistrator","IAMDomainAdmin","IAMSupportAdmin"};
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(),ZAID,true,roles,AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT)){
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			Accounts.DomainURI duri = Accounts.getDomainURI( ZAID,domainName);
			AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(duri);
			if(d == null) {
				return false;
			}
			// The stored domain is merged in, so only the verified flag, the verifier and, when
			// verifying, the status and status time change. Unverifying leaves the status and
			// expiry as they were.
			AccountsProto.Account.Domain.Builder dB = AccountsProto.Account.Domain.newBuilder()
								.mergeFrom(d).setIsVerified(isVerified)
								.setVerifiedBy(String.valueOf(verifiedByZUID));
			if(isVerified) {
				dB.setStatus(OrgDomain.DomainStatus.VERIFIED.dbValue()).setStatusModifiedTime(System.currentTimeMillis());
				// -1, passed by the three-argument overload, keeps the stored expiry.
				if(expiryDate != -1) {
					dB.setExpiryDate(expiryDate);
				}
			}
			duri=Accounts.getDomainURI(ZAID,domainName);
			RestProtoUtil.PUT(duri,dB.build());
			return true;
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.PH107);
		}
	}

	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException {
		return changeDomainVerification(domainName, isVerified, verifiedByZUID, -1);
	}

	/**
	 * Makes a member of the org its contact. The org and user are validated, the caller must pass
	 * the role check (partner and support admins allowed), and the user must be in the org (U101).
	 * If the user is already the contact, returns true without writing. For a CENTRALORG whose new
	 * contact already has role 2, only the account's creator is changed. In every other case the
	 * user is given role 2 through RestProtoUtil.changeUserRole.
	 */
	public boolean updateOrgContact(String ZAID, String ZUID) throws IAMException {
		Org org = Util.getValidatedOrg(ZAID);
		User user =Util.getValidatedUser(ZUID);

		validateCurrentUserRoleForAPIAccess(org.getZOID(), "updateOrgContact", true,true);
		
		if(user.getZOID() != org.getZOID()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(ZUID.equals(String.valueOf(org.getOrgContact()))) {
			return true;
		}
		if(AccountsConstants.AccountType.CENTRALORG.toString().equalsIgnoreCase(org.getAccountType()) && 2 == user.getUserRole()) {
			try {
				Accounts.getAccountURI(Long.valueOf(org.getZOID())).PUT(AccountsProto.Account.newBuilder()
										.setCreatedBy(user.getZuid())
										.build());				
				return true;				
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE,"Exception while updating org contact person",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while updating org contact person");
			}				
		}
		else{
			return RestProtoUtil.changeUserRole(user, 2, true);
		}
	}

	@Override
	public boolean updateOrgContact(long ZOID, long ZUID) throws IAMException {
		return updateOrgContact(String.valueOf(ZOID), String.valueOf(ZUID));
	}

	/**
	 * Sets the display name of an enabled account. Invalid input, or a missing or disabled
	 * account, returns false. This overload makes no role check; the long overload adds one.
	 */
	public boolean updateOrgDisplayName(String ZOID,String displayName) throws IAMException {
		if (IAMUtil.isValidZid(ZOID) && IAMUtil.isValid(displayName)){
			Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);			
			AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
			if(acc != null && acc.getIsEnabled()) {
				
				auri = Accounts.getAccountURI(ZOID);
				RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setDisplayName(displayName).build());
				return true;
				
			}
		}
		return false;		
	}

	/**
	 * The role check (partner admins allowed) runs before the String overload's checks.
	 */
	public boolean updateOrgDisplayName(long ZOID,String displayName) throws IAMException {

		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrgDisplayName",true);
		return updateOrgDisplayName(String.valueOf(ZOID), displayName);
	}

	/**
	 * Updates the name, display name, screen name and contact of an org account. Returns false for
	 * -1, a missing account or a non-org type. When a contact is given, the current user must be
	 * in the org with role 2 or more and the contact must be in the org, else O148. The name
	 * fields go in one PUT only if at least one is non-empty. Screen name and contact are then
	 * handled by separate calls.
	 */
	public boolean updateOrg(long ZOID,String screenName,String orgName,String displayName,long contactZUID) throws IAMException {

		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrg",false);
		AccountsProto.Account a = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(ZOID)));
		if(a != null) {
			if(AccountsConstants.AccountType.getAccountType(a.getAccountType()).isOrg()) {
				User contactZUIDUser = null;
				if(contactZUID != -1) {					
					contactZUIDUser = Util.getValidatedUser(String.valueOf(contactZUID));
					User currentUser = IAMUtil.getCurrentUser();
					if(currentUser == null || currentUser.getZOID() != ZOID || contactZUIDUser.getZOID() != ZOID || currentUser.getUserRole() < 2 ){
						throw new IAMException(IAMException.IAMErrorCode.O148);
					}
				}
				com.zoho.accounts.AccountsProto.Account.Builder accBuilder = AccountsProto.Account.newBuilder();
				boolean dataChanged = false;
				if(IAMUtil.isValid(orgName)) {
					dataChanged = true;
					accBuilder.setAccountName(orgName);
				}
				if(IAMUtil.isValid(displayName)) {
					dataChanged = true;
					accBuilder.setDisplayName(displayName);
				}
				if(dataChanged) {
					RestProtoUtil.PUT(Accounts.getAccountURI(Long.valueOf(ZOID)), accBuilder.build());
				}
				if(IAMUtil.isValid(screenName)) {
					updateOrgScreenName(String.valueOf(ZOID), screenName);
				}
				// The role change runs only when the new contact differs from the account's
				// creator.
				if(contactZUID != -1 && !a.getCreatedBy().equals(String.valueOf(contactZUID))) {
					RestProtoUtil.changeUserRole(contactZUIDUser, 2, true);
				}				
				return true;
			}			
		}
		return false;
	}


	/**
	 * Renames the org's screen-name domain: the primary, registered domain with the "__SN__"
	 * verification code that addOrg gives it. An invalid name gives O102, and an unknown org fails
	 * validation.
	 */
	private boolean updateOrgScreenName(String ZOID, String screenName) throws IAMException
	{
		if(!IAMUtil.isValidScreenName(screenName)) {
			throw new IAMException(IAMException.IAMErrorCode.O102);
		}
		Util.getValidatedOrg(ZOID);		
		Accounts.DomainURI domainURI = Accounts.getDomainURI( ZOID);
		Criteria c = new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, "1");
		c.and(new Criteria(Accounts.RESOURCE.DOMAIN.VERIFICATION_CODE, "__SN__"));
		c.and(new Criteria(Accounts.RESOURCE.DOMAIN.IS_REGISTERED_BY_ZOHO, "1"));
		domainURI = domainURI.getQueryString()
								.setCriteria(c)
								.build();
		// Only the domain field is sent, to the domain collection narrowed by the criteria.
		RestProtoUtil.PUT(domainURI, AccountsProto.Account.Domain.newBuilder().setDomain(screenName).build());
		return true;		
	}

	/**
	 * The role check here does not admit partner admins.
	 */
	public boolean updateOrgScreenName(long ZOID, String screenName) throws IAMException {
		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrgScreenName",false);
		return updateOrgScreenName(String.valueOf(ZOID), screenName);
	}

	/**
	 * Updates the fields of an enabled org's location, addressed by the permalink of locationName,
	 * and sends them with POSTonPUT. Only fields that pass IAMUtil.isValid are sent. Unlike
	 * addOrgLocation, this does not set the name, modified time or address type. Throws O101 when
	 * the account is missing or disabled.
	 */
	public boolean updateOrgLocation(long ZOID,String locationName,Address address) throws IAMException {
		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrgLocation",true);
		Accounts.AccountURI auri = Accounts.getAccountURI(Long.valueOf(ZOID));
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if(acc != null && acc.getIsEnabled()){
			
			String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);	
			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID), locationPermaLink);
			AccountsProto.Account.Location.Builder lb = AccountsProto.Account.Location.newBuilder();
			if(IAMUtil.isValid(address.getPoBox())) {
				lb.setPostBox(address.getPoBox());
			}
			if(IAMUtil.isValid(address.getStreetAddr())) {
				lb.setStreetAddress(address.getStreetAddr());
			}
			if(IAMUtil.isValid(address.getCity())) {
				lb.setCity(address.getCity());
			}
			if(IAMUtil.isValid(address.getState())) {
				lb.setState(address.getState());
			}
			if(IAMUtil.isValid(address.getCountry())) {
				lb.setCountry(address.getCountry());
			}
			if((IAMUtil.isValid(address.getPostalCode()))) {
				lb.setPostalCode(address.getPostalCode()).setPhone(address.getPhone());
			}
			if(IAMUtil.isValid(address.getMobile())) {
				lb.setMobile(address.getMobile());
			}
			if(IAMUtil.isValid(address.getFax())) {
				lb.setFax(address.getFax());
			}
			if(IAMUtil.isValid(address.getBlogUrl())) {
				lb.setBlogUrl(address.getBlogUrl());
			}
			if(IAMUtil.isValid(address.getDeliciousUrl())) {
				lb.setDeliciousUrl(address.getDeliciousUrl());
			}
			if(IAMUtil.isValid(address.getFlickrUrl())) {
				lb.setFlickrUrl(address.getFlickrUrl());
			}	
			if(IAMUtil.isValid(address.getLinkedinUrl())) {
				lb.setLinkedinUrl(address.getLinkedinUrl());
			}	
			if(IAMUtil.isValid(address.getWebsiteUrl())) {
				lb.setWebsiteUrl(address.getWebsiteUrl());
			}	
			if(IAMUtil.isValid(address.getAmazonUrl())) {
				lb.setAmazonUrl(address.getAmazonUrl());
			}	
			if(IAMUtil.isValid(address.getLanguage())) {
				lb.setLanguage(address.getLanguage());
			}	
			if(IAMUtil.isValid(address.getTimezone())) {
				lb.setTimezone(address.getTimezone());
			}								
			RestProtoUtil.POSTonPUT(luri,lb.build());
			return true;		
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}	
	}

	/**
	 * Renames a location. The location is addressed by the old name's permalink, and the new name
	 * is sent after the '$' replacement. Throws O101 when the account is missing or disabled.
	 */
	public boolean updateOrgLocationName(long ZOID, String oldLocationName,String newLocationName) throws IAMException {
		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrgLocationName",true);
		Accounts.AccountURI auri = Accounts.getAccountURI(Long.valueOf(ZOID));
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if(acc != null && acc.getIsEnabled()){
			// Replace every '$' in the new name with a space
			newLocationName = newLocationName.replaceAll("\\$", " ");					
			String oldLocationNamePermaLink = AccountsUtil.computeAutoPermaLink(oldLocationName);						
			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(ZOID), oldLocationNamePermaLink);
			AccountsProto.Account.Location l = AccountsProto.Account.Location.newBuilder()
						 .setLocationName(newLocationName)
						 .build();
			RestProtoUtil.PUT(luri, l);
			return true;				
		}
		else {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}			
	}

    /**
     * Sets the primary flag of one location; other locations are not changed. This overload makes
     * no role check.
     */
    public boolean updateOrgLocationPrimary(String ZOID, String locationName, boolean isPrimary)
            throws IAMException {
        if (!IAMUtil.isValidZid(ZOID)) {
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc != null && acc.getIsEnabled()) {
            String locationNamePermaLink = AccountsUtil.computeAutoPermaLink(locationName);
            Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), locationNamePermaLink);
            int is_Primary = isPrimary ? 1 : 0;
            AccountsProto.Account.Location l = AccountsProto.Account.Location.newBuilder().setIsPrimary(is_Primary).build();
            RestProtoUtil.PUT(luri, l);
            return true;
        }
        throw new IAMException(IAMException.IAMErrorCode.O101);
    }

    public boolean updateOrgLocationPrimary(long ZOID, String locationName, boolean isPrimary) throws IAMException {
        if (ZOID == -1) {
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "updateOrgLocationName", true);
        return updateOrgLocationPrimary(String.valueOf(ZOID), locationName, isPrimary);
    }

    /**
     * Enables or disables an org account; ProtoConverterUtil.intToBoolean turns the status into
     * the target state. Returns false for a missing or non-org account, and true otherwise,
     * whether or not a write happened.
     */
    @Override
    public boolean updateOrgStatus(long ZOID, int status) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        final boolean active = ProtoConverterUtil.intToBoolean(status);
        Accounts.AccountURI auri = Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(ZOID));
        AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (account == null || !AccountsConstants.AccountType.getAccountType(account.getAccountType()).isOrg()) {
            return false;
        }
        // A PUT is sent only when the target differs from the stored state, that is
        // enabled-and-deactivating or disabled-and-activating. Enabled-and-active and
        // disabled-and-inactive send no request.
        if (account.getIsEnabled() || active) {
            if (!account.getIsEnabled() || !active) {
                RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setIsEnabled(active).build());
            }
        }
        return true;
    }

    /**
     * The String overload makes no role check; the long overload checks the caller first.
     */
    public void inviteUser(String ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress) throws IAMException {
        if (!IAMUtil.isValidZid(ZOID)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        inviteUserCommon(IAMUtil.getLong(ZOID), emailId, sendMail, fromurl, ipAddress);
    }

    @Override
    public void inviteUser(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "inviteUser", true);
        inviteUserCommon(ZOID, emailId, sendMail, fromurl, ipAddress);
    }

    /**
     * Creates or reuses an invitation for an email. The org must be enabled (O101). An unknown
     * email must be valid (U104) and signup must be allowed (SIGNUP101); a user already in this
     * org gives O114. An existing invitation is found by ZUID for known users and by email
     * otherwise. If one exists it is reset to status 0 rather than a second one being created.
     */
    private void inviteUserCommon(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
            throws IAMException {
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
        if (acc == null || !acc.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        User user = Util.USERAPI.getUser(emailId);
        if (user == null) {
            if (!IAMUtil.isValidEmailId(emailId)) {
                throw new IAMException(IAMException.IAMErrorCode.U104);
            }
            if (!DataHandler.getInstance().isSignupAllowed()) {
                throw new IAMException(IAMException.IAMErrorCode.SIGNUP101, "Account creation was disabled");
            }
        } else if (user.isOrgUser() && user.getZOID() == ZOID) {
            throw new IAMException(IAMException.IAMErrorCode.O114);
        }
        OrgInvitation invitation = user != null ? Util.ORGAPI.getUserInvitation(ZOID, user.getZUID()) : Util.ORGAPI.getUserInvitation(ZOID, emailId);
        String serviceDispName = null;
        if (Util.isValid(fromurl) && !(fromurl.startsWith("http://") || fromurl.startsWith("https://"))) {
            Service service = Util.SERVICEAPI.getService(fromurl);
            if (service == null) {
                fromurl = Util.getIAMURL();
            } else {
                fromurl = service.getWebUrl();
                serviceDispName = service.getDisplayName();
            }
        }
        if (invitation == null) {
            URI inviteUri = Accounts.getInvitationURI(ZOID);
            // New invitations start at status 0. send.mail is added to the URI only when mail is
            // wanted, in addition to the flag in the message.
            AccountsProto.Account.Invitation.Builder invBuilder = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailId).setInviteStatus(0).setSendMail(sendMail);
            if (ipAddress != null) {
                invBuilder.setIpAddress(ipAddress);
            }
            if (Util.isValid(fromurl)) {
                invBuilder.setFromUrl(fromurl);
            }
            if (sendMail) {
                inviteUri = inviteUri.addAttribute("send.mail", "true");
            }
            RestProtoUtil.POST(inviteUri, invBuilder.build());
        } else {
            // The reset goes by email id; changeInvitationStatus falls back to the email owner's
            // ZUID when no invitation exists under that email.
            changeInvitationStatus(ZOID, emailId, 0, sendMail);
        }
    }

    /**
     * Invites one email at a time, with the role check each time. A failure stops the loop and
     * leaves earlier invitations in place.
     */
    public void inviteUsers(long ZOID, String[] emailIds, boolean sendMail, String fromurl, String ipAddress) throws IAMException {
        for (String email : emailIds) {
            inviteUser(ZOID, email, sendMail, fromurl, ipAddress);
        }
    }

    /**
     * Lists only invitations with status 0; null when there are none. Conversion failures other
     * than IAMException are logged at SEVERE and become Z101.
     */
    @Override
    public List<OrgInvitation> getUserInvitations(long ZOID) throws IAMException {
        Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(ZOID));
        Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, Integer.valueOf(0));
        inviteUri.getQueryString().setCriteria(criteria);
        AccountsProto.Account.Invitation[] invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil.GETS(inviteUri);
        if (invitations == null || invitations.length == 0) {
            return null;
        }
        try {
            List<OrgInvitation> inviteList = new ArrayList<OrgInvitation>(invitations.length);
            for (AccountsProto.Account.Invitation invite : invitations) {
                inviteList.add(ProtoToZliteUtil._toOrgInvitation(String.valueOf(ZOID), invite));
            }
            return inviteList;
        } catch (Exception ex) {
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            LOGGER.log(Level.SEVERE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Returns null for -1 or for a missing or disabled account. Otherwise the result of the
     * invitation read is passed to _toOrgInvitation as it is.
     */
    @Override
    public OrgInvitation getUserInvitation(long ZOID, String emailId) throws IAMException {
        if (ZOID == -1) {
            return null;
        }
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
        if (acc == null || !acc.getIsEnabled()) {
            return null;
        }
        AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil.GET(Accounts.getInvitationURI(ZOID, emailId));
        return ProtoToZliteUtil._toOrgInvitation(String.valueOf(ZOID), inv);
    }

    /**
     * Returns the first invitation found under any of the user's email addresses. If none matches,
     * it tries the user name followed by Util's blocked email domain. Both reads use
     * "_@DOUBLE_SLASH@" as the ZAID segment.
     */
    @Override
    public OrgInvitation getUserInvitation(long ZOID, long ZUID) throws IAMException {
        if (ZOID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.O101, "Org ID cannot be -1");
        }
        if (ZUID == -1) {
            throw new IAMException(IAMException.IAMErrorCode.U101, "ZUID cannot be -1");
        }
        String zuid = String.valueOf(ZUID);
        AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.GETS(AgentResource.getEmailURI("_@DOUBLE_SLASH@", zuid));
        if (emails != null && emails.length > 0) {
            for (AgentResourceProto.ZAID.ZUID.Email email : emails) {
                OrgInvitation invitation = Util.ORGAPI.getUserInvitation(ZOID, email.getEmailId());
                if (invitation != null) {
                    return invitation;
                }
            }
        }
        AgentResourceProto.ZAID.ZUID.UserName userName = (AgentResourceProto.ZAID.ZUID.UserName) RestProtoUtil.GET(AgentResource.getUserNameURI("_@DOUBLE_SLASH@", zuid));
        if (userName != null) {
            String userNameEmail = userName.getUserName() + Util.getBlockedEmailDomain();
            return Util.ORGAPI.getUserInvitation(ZOID, userNameEmail);
        }
        return null;
    }

    /**
     * Accepts an invitation for an existing user. The user must exist (U101) and belong to no org
     * or to this one (O113), and the org must exist. The invitation is looked up by ZUID, then by
     * email, and none gives Z101. A user outside the org is assigned to it with role 0, and the
     * invitation is deleted in either case.
     */
    @Override
    public void acceptInvitation(long ZOID, String emailId) throws IAMException {
        User u = Util.USERAPI.getUser(emailId);
        if (u == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        if (u.getZOID() != -1 && u.getZOID() != ZOID) {
            throw new IAMException(IAMException.IAMErrorCode.O113);
        }
        if (Util.ORGAPI.getOrg(ZOID) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        OrgInvitation invitation = Util.ORGAPI.getUserInvitation(ZOID, u.getZUID());
        if (invitation == null) {
            invitation = Util.ORGAPI.getUserInvitation(ZOID, emailId);
        }
        if (invitation == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "No `such invitation");
        }
        if (ZOID != u.getZOID()) {
            Util.USERAPI.assignUserToOrg(u.getZUID(), ZOID, 0, false);
        }
        RestProtoUtil.DELETE(Accounts.getInvitationURI(String.valueOf(ZOID), invitation.getEmailId()));
    }

    /**
     * Rejecting sets status 2 rather than deleting the invitation.
     */
    @Override
    public void rejectInvitation(long ZOID, String emailId) throws IAMException {
        changeInvitationStatus(ZOID, emailId, 2);
    }

    @Override
    public void changeInvitationStatus(long ZOID, String emailId, int status) throws IAMException {
        changeInvitationStatus(ZOID, emailId, status, false);
    }

    /**
     * Sets the status of an existing invitation. It is looked up by email, then by the ZUID that
     * owns that email, and none gives Z101. The PUT goes to the invitation's stored email id,
     * which can differ from the one passed when it was found by ZUID.
     */
    private void changeInvitationStatus(long ZOID, String emailId, int status, boolean sendMail) throws IAMException {
        if (Util.ORGAPI.getOrg(ZOID) == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        OrgInvitation invitation = Util.ORGAPI.getUserInvitation(ZOID, emailId);
        if (invitation == null) {
            UserEmail um = Util.USERAPI.getEmail(emailId);
            invitation = um != null ? Util.ORGAPI.getUserInvitation(ZOID, um.getZUID()) : null;
        }
        if (invitation == null) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "No such invitation");
        }
        URI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(ZOID), invitation.getEmailId());
        if (sendMail) {
            inviteUri = inviteUri.addAttribute("send.mail", "true");
        }
        RestProtoUtil.PUT(inviteUri, AccountsProto.Account.Invitation.newBuilder().setInviteStatus(status).build());
    }

    /**
     * Deletes the invitation without any org, invitation or role check.
     */
    public void deleteInvitation(long ZOID, String emailId) throws IAMException {
        Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(ZOID), emailId);
        RestProtoUtil.DELETE(inviteUri);
    }

    /**
     * Moves a user out of an org into a new personal account. ZOID -1 gives O111. The caller must
     * pass the role check (partner and support admins allowed), the user must exist and be in this
     * org, and the org contact cannot be removed (O112). IAMExceptions are logged and rethrown;
     * anything else becomes Z101.
     */
    public void removeUserFromOrg(long ZUID, long ZOID) throws IAMException {
        try {
            if (ZOID == -1) {
                throw new IAMException(IAMException.IAMErrorCode.O111);
            }
            validateCurrentUserRoleForAPIAccess(ZOID, "removeUserFromOrg", true, true);
            User u = Util.USERAPI.getUser(ZUID);
            if (u == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            if (u.getZOID() != ZOID) {
                throw new IAMException(IAMException.IAMErrorCode.O111, "The User is not part of the organization");
            }
            Org exOrg = Util.ORGAPI.getOrg(u.getZOID());
            if (exOrg != null && exOrg.getOrgContact() == ZUID) {
                throw new IAMException(IAMException.IAMErrorCode.O112);
            }

            String zaid = String.valueOf(ZOID);
            String zuid = String.valueOf(ZUID);

            // The delete of the org user and the POST of the new account both carry migration mode
            // and X-Dl-Migration. CSUtil.handlerUserMovement gets both URIs plus the new account
            // and returns the new account's URI.
            URI deleteURI = Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID(ZOID), zuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true");
            // The user is read with all sub-resources, so the personal account is built from a
            // full copy.
            AccountsProto.Account.User usr = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(zaid, zuid));
            if (usr != null) {
                if (usr.hasUserPhoto() && usr.getUserPhoto().getViewPermission() == PhotoUtil.Permission.ORG_USERS.value) {//still has org visibility, change it
                    usr = usr.toBuilder().setUserPhoto(usr.getUserPhoto().toBuilder().setViewPermission(PhotoUtil.Permission.NONE.value).build()).build();
                }
                AccountsProto.Account.Builder accountB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                URI postURI = Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").addAttribute("X-Dl-Migration", "true");
                URI newAccountURI = CSUtil.handlerUserMovement(u, deleteURI, postURI, accountB.build());
                try {
                    AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                    NotificationUtil.notifyUserTicketClear(zuid);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, null, ex);
                }
                // The new ZAID is needed to set MailboxExist to false on the user's system
                // properties in the new account.
                String newZaid = newAccountURI.getResourceInstance();
                Accounts.getUserSystemPropertiesURI(newZaid, ZUID).POSTONPUT(AccountsProto.Account.User.UserSystemProperties.newBuilder().setMailboxExist(false).build());
            }

            try {
                // invalidating ticket for which user still has the old zoid as obj.
                AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(ZUID), "");
                NotificationUtil.notifyUserTicketClear(String.valueOf(ZUID));

                // A handleRemoveUserFromOrg message with ZUID and OLD_ZOID is published to GLOBAL
                // through the Redis message interface. Any failure in this block is logged at FINE
                // and does not undo the move.
                RedisMessageProto.IAMNotification.Builder builder = RedisMessageProto.IAMNotification.newBuilder();
                builder.setCreatedtime(System.currentTimeMillis());
                builder.setHandler("com.zoho.accounts.messaging.RedisMessageHandler");
                builder.setMethod("handleRemoveUserFromOrg");
                builder.setSource(IAMProxy.getServiceName());
                builder.setDestination("GLOBAL");
                JSONObject jobj = new JSONObject();
                jobj.put("ZUID", ZUID);
                jobj.put("OLD_ZOID", ZOID);
                builder.setMessage(jobj.toString());
                RedisMessageInterface.sendMessageHelper(builder.getDestination(), builder.build());
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Writes each entry of the policy to an enabled org. ZOID -1 gives false, and the role check
     * (ACL01) and account check (O101) come first. Returns false only when the policy has no data
     * map.
     */
    @Override
    public boolean updateOrgPolicy(long ZOID, OrgPolicy orgPolicy) throws IAMException {
        if (ZOID == -1) {
            return false;
        }
        if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null)) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }

        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
        if (acc == null || !acc.getIsEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        Map<String, Object> map = orgPolicy.getData();
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        if (map != null) {
            try {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // The ZOID entry in the map identifies the org and is not a policy key.
                    if ("ZOID".equalsIgnoreCase(entry.getKey())) {
                        continue;
                    }
                    Accounts.PolicyURI puri = Accounts.getPolicyURI(zaid, entry.getKey());
                    // A valid value is upserted. An empty or invalid value deletes the stored key,
                    // so a blank value removes that policy.
                    if (IAMUtil.isValid(entry.getValue())) {
                        RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(entry.getKey()).setPolicyValue(entry.getValue().toString()).build());
                    } else {
                        RestProtoUtil.DELETE(puri);
                    }
                }

                // When the two-factor preference key is present, its value also sets the MFA
                // policy of the default auth domain, which is created first if missing. "true" in
                // any case gives enable 1; anything else gives 0.
                if (map.containsKey(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName())) {
                    AccountsProto.Account.AuthDomain authDomain = Accounts.getAuthDomainURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
                    if (authDomain == null) {
                        Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true").POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
                    }

                    RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true"),AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(map.get(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG.getName()).toString())?1:0).build());
                }
            } catch (Exception ex) {
                if (ex instanceof IAMException) {
                    throw (IAMException) ex;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
            return true;
        }
        return false;
    }

    
    /**
     * Returns the org's policies, or an empty OrgPolicy when conversion yields null. Org
     * validation is skipped when the current request has userInfoAdmin set to "true". An
     * IAMException is rethrown only when AaaServer's enable.org.policy.validation is "true";
     * otherwise it is logged at INFO and null is returned.
     */
    @Override
    public OrgPolicy getOrgPolicy(long ZOID) throws IAMException{
        try{
            if(ZOID == -1){
                return null;
            }
            String zaid = String.valueOf(ZOID);
        	HttpServletRequest req = IAMUtil.getCurrentRequest();
        	boolean isUserInfoReq = req != null && "true".equals(req.getAttribute("userInfoAdmin"));
        	if(!isUserInfoReq) {
        		Util.getValidatedOrg(zaid);
        	}
            AccountsProto.Account.Policy[] ps = RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));
            OrgPolicy orgPolicy = ProtoToZliteUtil.toOrgPolicy(zaid, ps);

            return orgPolicy == null ? new OrgPolicy() : orgPolicy;
        } catch(IAMException ex){
            if("true".equals(AppConfiguration.getConfiguration("AaaServer", "enable.org.policy.validation", "false"))){
                throw ex;
            }
            LOGGER.log(Level.INFO,"Exception while fetching org policy", ex);
        }
        return null;
    }

    /**
     * Reads one policy value, converted by the policy enum; an unset policy gives its default
     * value. A null or invalid policy gives O130.
     */
    public Object getOrgPolicy(String ZOID, OrgPolicy.Policy orgPolicy) throws IAMException{
        if(!IAMUtil.isValid(orgPolicy)){
            throw new IAMException(IAMException.IAMErrorCode.O130);
        }
        Util.getValidatedOrg(ZOID);
        AccountsProto.Account.Policy ps = RestProtoUtil.GET(
            Accounts.getPolicyURI(ZOID).getQueryString().setCriteria(
                new Criteria(Accounts.RESOURCE.POLICY.POLICY_KEY,Criteria.Comparator.EQUALS,orgPolicy.getName())
            ).build()
        );
        if(ps == null){
            return orgPolicy.getDefaultVal();
        }
        return orgPolicy.getValue(ps.getPolicyValue());
    }

    /**
     * Works like the enum overload but takes the policy by name and returns the raw stored string.
     * An unknown name gives O130; an unset policy gives its default value as a string.
     */
    @Override
    public String getOrgPolicyByName(String ZOID, String policyName) throws IAMException{
        OrgPolicy.Policy orgPolicy = OrgPolicy.Policy.getPolicy(policyName);
        if(orgPolicy == null){
            throw new IAMException(IAMException.IAMErrorCode.O130);
        }
        Util.getValidatedOrg(ZOID);
        AccountsProto.Account.Policy ps = RestProtoUtil.GET(
            Accounts.getPolicyURI(ZOID).getQueryString().setCriteria(
                new Criteria(Accounts.RESOURCE.POLICY.POLICY_KEY,Criteria.Comparator.EQUALS, orgPolicy.getName())
            ).build()
        );
        if(ps == null){
            return String.valueOf((Object) orgPolicy.getDefaultVal());
        }
        return ps.getPolicyValue();
    }

    /**
     * Returns the org's domain whose primary flag is 1, or null; failures other than IAMException
     * become Z101.
     */
    @Override
    public OrgDomain getPrimaryOrgDomain(long ZOID) throws IAMException {
        try {
            String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
            Accounts.DomainURI duri = Accounts.getDomainURI(zaid).getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1)).build();
            AccountsProto.Account.Domain d = RestProtoUtil.GET(duri);
             if(d == null){
                return null;
            }
            return ProtoToZliteUtil.toOrgDomain(d);
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
        
    }


    /**
     * True only when both users exist and belong to the same org, and the admin's role is 2 or 1.
     */
    @Override
    public boolean isAdminUser(long adminZUID, long userZUID) throws IAMException{
        User admin = Util.USERAPI.getUser(adminZUID), user = Util.USERAPI.getUser(userZUID);
        if(((admin != null && user != null) && (admin.getZOID() != -1 && user.getZOID() != -1))){
            if(admin.getZOID() != user.getZOID()){
                return false;
            }
            if(admin.getUserRole() == 2 || admin.getUserRole() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean isUserInDomain(long ZUID, String domainName) throws IAMException {
        return IAMUtil.isUserInDomain(String.valueOf(ZUID), domainName);
    }

    /**
     * A single IP for all roles: role -1 and no range end.
     */
    public boolean addAllowedIP(long ZOID, String ipAddress) throws IAMException
    {
        return addAllowedIPRange(ZOID, -1, ipAddress,null);
    }
    
    public boolean addAllowedIPRange(long ZOID, String fromIpRange, String toIpRange) throws IAMException
    {
        return addAllowedIPRange(ZOID, -1, fromIpRange, toIpRange);
    }

    /**
     * A single IP for one role.
     */
    public boolean addAllowedIP(long ZOID, int roleId, String ipAddress) throws IAMException 
    {
        return addAllowedIPRange(ZOID, roleId, ipAddress, null);
    }

    /**
     * Adds an allowed IP or range to the auth domain named after the role. The caller must pass
     * the role check. A missing or disabled account, or a role id with no role name, returns
     * false.
     */
    public boolean addAllowedIPRange(long ZOID, int roleId, String fromIpRange, String toIpRange) throws IAMException
    {
        validateCurrentUserRoleForAPIAccess(ZOID, "addAllowedIPRange", true);
        String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);
        AccountsProto.Account acc = RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        if(acc == null || !acc.getIsEnabled()){
            return false;
        }
        String userRole = ProtoConverterUtil.getUserRole(roleId);
        if(userRole != null){
            // Both ends are converted with IPUtil.IP_LONG; an empty end means a single IP and is
            // kept as -1. A start that converts to a larger number than the end gives IP102.
            long fromIpRangeInLong = IPUtil.IP_LONG(fromIpRange);
            long toIpRangeInLong = Util.isValid(toIpRange) ? IPUtil.IP_LONG(toIpRange) : -1;
            if(toIpRangeInLong != -1 && fromIpRangeInLong > toIpRangeInLong ){
                throw new IAMException(IAMException.IAMErrorCode.IP102, "Invalid start range IP");
            }
            // The start is stored in the form IPUtil.IP_STRING produces from its long value, not
            // as the caller typed it.
            fromIpRange = IPUtil.IP_STRING(fromIpRangeInLong);
            AccountsProto.Account.AuthDomain.AuthorizedIp.Builder aipBuilder = AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(fromIpRange);
            
            if(toIpRangeInLong != -1){
                toIpRange = IPUtil.IP_STRING(toIpRangeInLong);
                aipBuilder.setToIp(toIpRange);
            }
            
            // An existing auth domain gets one more authorized IP. Otherwise the auth domain is
            // created with this IP as its first entry.
            AccountsProto.Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, userRole));
            if(ad != null){
                RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zaid, userRole), aipBuilder.build());
            }
            else{
                ad = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(userRole).addAuthorizedIp(aipBuilder.build()).build();
                RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), ad);
            }
            return true;
        }
        return false;
    }

    /**
     * Lists the allowed IP ranges of each auth domain for an org with status 1; any other org
     * gives null. Only auth domains whose names are in AccountsConstants.AuthDomain are read. When
     * none exist, one OrgIPRange built with a null domain and a null list is returned, so callers
     * get one entry rather than an empty list.
     */
    @Override
    public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException {
        try {
            Org org = Util.ORGAPI.getOrg(ZOID);
            if(org == null || org.getOrgStatus() != 1) {
                return null;
            }
            String zoidStr = String.valueOf(ZOID);
            URI uri = 
                Accounts.getAuthDomainURI(Long.valueOf(ZOID)).addSubResource(Accounts.RESOURCE.AUTHORIZEDIP.table());
            uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, Criteria.Comparator.IN, AccountsConstants.AuthDomain.names()));

            AccountsProto.Account.AuthDomain[] ads = RestProtoUtil.GETS(uri); 

            ArrayList<OrgIPRange> ipList = null;
            if(ads != null && ads.length > 0){
                ipList = new ArrayList<>(ads.length);
                for(AccountsProto.Account.AuthDomain ad : ads){
                    ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, ad.getDomainName(), ad.getAuthorizedIpList()));
                }
            }
            if(ipList == null){
                ipList = new ArrayList<>(1);
                ipList.add(ProtoToZliteUtil.toOrgIPRange(zoidStr, null, null));
            }

            return ipList;
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    /**
     * Collects the ranges for a role: entries whose role equals roleId, plus entries with role -1
     * for any roleId other than -1. For example, roleId 3 collects ranges stored for 3 and for -1,
     * while roleId -1 collects only -1. Entries without ranges are skipped. Returns null when
     * nothing matched or the org list is null.
     */
    @Override
    public List<IPRange> getAllowedIPsForOrgRole(long ZOID, int roleId)
            throws IAMException
    {
        List<OrgIPRange> orgIPRanges = Util.ORGAPI.getAllowedIPsForOrg(ZOID);
        ArrayList<IPRange> ipRange = null; 
        if(orgIPRanges != null){
            for (OrgIPRange range : orgIPRanges)
            {
                if((range.getRoleId() == roleId || (roleId != -1 && range.getRoleId() == -1)) && range.getIPRanges() != null && range.getIPRanges().size() > 0)
                {
                    if(ipRange == null)
                    {
                        ipRange = new ArrayList<>();
                    }
                    ipRange.addAll(range.getIPRanges());
                }
            }
            return ipRange;
        }
        return null;
    }

    /**
     * Stores a password policy on the default auth domain. An invalid ZOID returns false; a
     * missing or disabled account gives O101. When enable.defaultpassword.len_validation is
     * "true", the lengths are clamped into the configured default bounds, which also changes the
     * caller's PasswordPolicy object.
     */
    public boolean addPasswordPolicy(String ZOID, PasswordPolicy pp) throws IAMException {
        if(!IAMUtil.isValidZid(ZOID)){
            return false;
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = RestProtoUtil.GET(auri);
        if(acc == null || !acc.getIsEnabled()){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        
        if("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
            int defaultPasswordMinLength = Util.getUserPasswordDefaultMinLength();
            int defaultPasswordMaxLength = Util.getUserPasswordDefaultMaxLength();
            if(pp.getMinimumPasswordLength() < defaultPasswordMinLength) {
                pp.setMinimumPasswordLength(defaultPasswordMinLength);
            }
            if(pp.getMaximumPasswordLength() > defaultPasswordMaxLength) {
                pp.setMaximumPasswordLength(defaultPasswordMaxLength);
            }
        }
        AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
        pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
        pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars());
        pb.setPassExpiry(pp.getPasswordExpiryDays()).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
        pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
        pb.setDictionaryCheckEnabled(pp.getDictionaryCheckEnabled().getPolicyValue());

        // A minimum sequence length of 1, or below -1, gives PP120; the same rule for continuous
        // characters gives PP119. -1 and values of 2 or more pass.
        if(pp.getMinSequenceLength() >= -1 && pp.getMinSequenceLength() != 1)
        {
            if(pp.getMinContinuousChars() >= -1 && pp.getMinContinuousChars() != 1){
                // The minimum age may not exceed maximum.password.age.value (2592000000 ms by
                // default), or PP118 is thrown. With an expiry set, the expiry in ms must exceed
                // the minimum age, or PP117: a 1-day expiry against a minimum age of 86400000 ms
                // fails.
                if(pp.getPasswordMinAge() > Long.parseLong(AccountsConfiguration.getConfiguration("maximum.password.age.value","2592000000"))) 
                {
                    throw new IAMException(IAMException.IAMErrorCode.PP118);
                }
                else if(pp.getPasswordExpiryDays() != -1 && TimeUnit.DAYS.toMillis(pp.getPasswordExpiryDays()) <= pp.getPasswordMinAge())
                {
                    throw new IAMException(IAMException.IAMErrorCode.PP117);
                }
                pb.setMinContinuousChars(pp.getMinContinuousChars()).setMinSequenceLength(pp.getMinSequenceLength());
                
                pb.setPasswordMinimumAge(pp.getPasswordMinAge());
                
                // The failed-attempt limit and lock period go on the default auth domain itself,
                // and the password rules on its password policy, in two separate upserts.
                AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts()).setLockPeriod(pp.getAccountLockPeriod());
                
                RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(ZOID, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
                RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
                return true;
            }
            else{
                throw new IAMException(IAMException.IAMErrorCode.PP119);
            }
        }
        else{
            throw new IAMException(IAMException.IAMErrorCode.PP120);
        }
    }

    /**
     * The role check here admits neither partner admins nor support admins.
     */
    public boolean addPasswordPolicy(long ZOID, PasswordPolicy pp) throws IAMException{
        if(ZOID == -1){
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "addPasswordPolicy", false);
        return addPasswordPolicy(String.valueOf(ZOID), pp);
    }

    /**
     * Returns null for an invalid ZAID, or when the default auth domain has no password policy.
     */
    public PasswordPolicy getPasswordPolicy(String zaid) throws IAMException{
        if(!IAMUtil.isValidZid(zaid)){
            return null;
        }
        AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
        if(ad == null || !ad.hasPasswordPolicy()){
            return null;
        }
        return ProtoToZliteUtil.toPasswordPolicy(zaid, ad);
    }

    @Override
    public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException{
        return getPasswordPolicy(String.valueOf(ZOID));
    }

    public boolean isPasswordPolicyExists(long ZOID) throws IAMException{
        return Util.ORGAPI.getPasswordPolicy(ZOID) != null;
    }

    /**
     * After the role check (partner admins allowed), deletes through a password-policy URI whose
     * auth-domain segment is "_@DOUBLE_SLASH@".
     */
    public boolean deletePasswordPolicy(long ZOID) throws IAMException{
        if(!IAMUtil.isValidZid(ZOID)){
            return false;
        }
        validateCurrentUserRoleForAPIAccess(ZOID, "deletePasswordPolicy", true);
        return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(ZOID, "_@DOUBLE_SLASH@"));
    }

    /**
     * Org users sorted by first name; the two -1 values go to toUsers as start and limit.
     */
    @Override
    public Collection<User> getOrgUsersByName(long ZOID, boolean ascending) throws IAMException
    {
        try {
            if(ZOID == -1){
                return null;
            }
            String zaid = String.valueOf(ZOID);
            Accounts.UserURI uuri = Accounts.getUserURI(zaid).getQueryString()
                    .setOrderBy(Accounts.RESOURCE.USER.FIRST_NAME.column(), ascending)
                    .build();
            return ProtoToZliteUtil.toUsers(ZOID, uuri, -1, -1);
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    /**
     * Reads the org's email records ordered by email id, then loads the users by those ZUIDs
     * through getUsersInternal. Returns null when no email records come back.
     */
    @Override
    public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException
    {
        try {
            AgentResource.EmailURI euri = AgentResource.getEmailURI(ZOID, "_@DOUBLE_SLASH@").getQueryString()
                                            .setOrderBy(AgentResource.RESOURCE.EMAIL.EMAIL_ID.column(),ascending).build();
            AgentResourceProto.ZAID.ZUID.Email[] emailObj = RestProtoUtil.getAllMessages(euri);
            String zaid = String.valueOf(ZOID);
            if(emailObj == null ) {
                return null;
            }
            List<String> zuids = new ArrayList<>(emailObj.length);
            for(AgentResourceProto.ZAID.ZUID.Email e : emailObj){
                zuids.add(e.getZuid());
            }
            return Util.USERAPI.getUsersInternal(zaid,zuids);
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }
        }
    }

    /**
     * Removes the authorized IPs of every auth domain, after the role check and an enabled-account
     * check (O101).
     */
    @Override
    public boolean deleteAllAllowedIPRangeForOrg(long ZOID) throws IAMException{
        if(ZOID == -1){
            return false;
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);//No I18N
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
        AccountsProto.Account acc = RestProtoUtil.GET(auri);
        if(acc == null || !acc.getIsEnabled()){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, "_@DOUBLE_SLASH@"));
    }
    
    /**
     * Removes the authorized IPs of the auth domain named for the role. An unknown role id returns
     * false. This method makes no account check.
     */
    public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID, int roleId) throws IAMException{
        if(ZOID == -1){
            return false;
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);//No I18N
        }
        String userRole = ProtoConverterUtil.getUserRole(roleId);
        if(userRole != null){
            return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, userRole));
        }
        return false;
    }

    /**
     * Deletes the authorized IP that starts at fromIpRange. When an end other than -1 is given,
     * the delete is narrowed to that end and the given ipid.
     */
    public boolean deleteAllowedIPRange(long zoid, long ipid, Long fromIpRange, Long toIpRange) throws IAMException
    {
        if(zoid == -1){
            return false;
        }
        if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, true, null))
        {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);//No I18N
        }
        Accounts.AuthorizedIpURI uaipuri = Accounts.getAuthorizedIpURI(String.valueOf(zoid), "_@DOUBLE_SLASH@", IPUtil.IP_STRING(fromIpRange));
        if(toIpRange != null && toIpRange != -1)
        {
            uaipuri = uaipuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.TO_IP, IPUtil.IP_STRING(toIpRange)).and(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.IPID, ipid))).build();
        }
        return RestProtoUtil.DELETE(uaipuri);
    }
    
    /**
     * Adds SAML on the "saml" auth domain with logout off, SAML on and not domainless.
     */
    @Override
    public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL,
            String samlLogoutURL, String changePasswordURL, String publicKey,
            String algorithm) throws IAMException
    {
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, false,true, false);
    }

    public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
            String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
    	return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled,true, false);
    }

    /**
     * The overloads below fill each omitted setting from current values and pass down the chain.
     * They take, in turn, the logout flag, the SAML-enabled flag (true for an unknown org),
     * domainless and the SAML service from the org, then the issuer from the stored "saml" record.
     * The chain ends in the full auth-domain overload.
     */
    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isDomainless = org != null ? org.getIsDomainless() : false;        

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        String servicename = org != null ? org.getSamlService() : null;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename) throws IAMException {
        Saml saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), "saml");
        String issuer = saml != null ? saml.getIssuer() : null;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
        return updateOrgSAMLAuth(ZOID, "saml", samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    /**
     * Fills the omitted flags and service from this auth domain's own SAML record rather than from
     * the org.
     */
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
        Saml saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), authDomain);
        boolean isSamlLogoutEnabled = saml != null ? saml.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = saml != null ? saml.getIsSamlEnabled() : true;
        boolean isDomainless = saml != null ? saml.getIsDomainless() : false;
        String servicename = saml != null ? saml.getSamlService() : null;

        return updateOrgSAMLAuth(ZOID, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
        return updateOrgSAMLAuth(ZOID, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer, null);
    }

    /**
     * Writes SAML settings to an auth domain of an active org. An unknown org gives O101 and
     * status 0 gives O123, and the role check admits partner admins. The change-password URL falls
     * back to the login URL when empty. JIT attributes are stored as JSON text when they pass
     * Util.isValid.
     */
    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer, JSONObject jitattributes) throws IAMException {

        //Need to validate if the Org has this auth domain with saml enabled?
        Org org = Util.ORGAPI.getOrg(ZOID);

        if(org == null) {
            throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() == 0) {
            throw new IAMException(IAMErrorCode.O123);
        }

        validateCurrentUserRoleForAPIAccess(ZOID, "addOrgSAMLAuth", true);
        
        Saml.Builder s = Saml.newBuilder()
                                                .setAlgorithm(algorithm)
                                                .setSamlLoginUrl(samlLoginURL)
                                                .setSamlLogoutUrl(samlLogoutURL)
                                                .setSamlPasswordUrl(IAMUtil.isValid(changePasswordURL) ? changePasswordURL : samlLoginURL)
                                                .setPublicKey(publicKey)
                                                .setIsSamlLogoutEnabled(isSamlLogoutEnabled)
                                                .setIsSamlEnabled(isSamlEnabled)
                                                .setIsDomainless(isDomainless)
                                                .setSamlService(servicename)
                                                .setIssuer(issuer);

        if(Util.isValid(jitattributes)) {
            s.setJitAttributes(jitattributes.toString());
        }

        // The auth domain is read with its SAML sub-resource. If there is no auth domain, one is
        // created with SAML as its allowed and configured auth type. If it exists without SAML,
        // the record is flagged as a new advanced config. Either way an existing auth domain's
        // record is upserted at index 0.
        AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(ZOID, authDomain).addSubResource(RESOURCE.SAML.table()));
        if (ad == null) {
            s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            int allowedAuthType = Util.getAllowedLoginTypes(0, SignInType.SAML);
            RestProtoUtil.POST(Accounts.getAuthDomainURI(ZOID), AuthDomain.newBuilder()
                                                                .setDomainName(authDomain)
                                                                .setAllowedAuthTypes(allowedAuthType)
                                                                .setConfiguredAuthTypes(allowedAuthType)
                                                                .setSaml(s.build())
                                                                .build()
                                );
        }
        else {
            if (ad.hasSaml() == false) {
                s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            }
            RestProtoUtil.POSTonPUT(Accounts.getSamlURI(ZOID, authDomain, 0), s.build());
        }
        return true;
    }

    /**
     * The binding-aware variant. The algorithm is always RSA, and the bindings and name identifier
     * are set only when zero or above, so negative values leave them out of the message.
     * generate.sp.certificate is passed on both the create and the upsert, and the login and
     * logout parameter lists are applied afterwards.
     */
    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, int samlLoginBinding, String samlLogoutURL, int samlLogoutBinding, int nameIdentifier, String publicKey,
                                    boolean enableSignature, boolean generateSpCert, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename,
                                    String issuer, JSONObject jitattributes, JSONObject signinParams, JSONObject signoutParams) throws IAMException {
        
        Org org = Util.ORGAPI.getOrg(ZOID);

        if (org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (org.getOrgStatus() == 0) {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }

        validateCurrentUserRoleForAPIAccess(ZOID, "updateOrgSAMLAuth", true);

        Saml.Builder s = Saml.newBuilder()
                                                .setSamlLoginUrl(samlLoginURL)
                                                .setSamlLogoutUrl(samlLogoutURL)
                                                .setPublicKey(publicKey)
                                                .setIsSignatureEnabled(enableSignature)
                                                .setIsSamlLogoutEnabled(isSamlLogoutEnabled)
                                                .setIsSamlEnabled(isSamlEnabled)
                                                .setIsDomainless(isDomainless)
                                                .setSamlService(servicename)
                                                .setIssuer(issuer)
                                                .setAlgorithm("RSA");

        if (samlLoginBinding >= 0) {
            s.setLoginBinding(samlLoginBinding);
        }
        if (samlLogoutBinding >= 0) {
            s.setLogoutBinding(samlLogoutBinding);
        }
        if (nameIdentifier >= 0) {
            s.setNameIdentifier(nameIdentifier);
        }
        if (jitattributes != null) {
            s.setJitAttributes(jitattributes.toString());
        }

        AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(ZOID, authDomain).addSubResource(RESOURCE.SAML.table()));
        if (ad == null) {
            int allowedAuthType = Util.getAllowedLoginTypes(0, SignInType.SAML);
            s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            RestProtoUtil.POST(Accounts.getAuthDomainURI(ZOID).addAttribute("generate.sp.certificate", generateSpCert), AuthDomain.newBuilder()
                                                                                        .setDomainName(authDomain)
                                                                                        .setAllowedAuthTypes(allowedAuthType)
                                                                                        .setConfiguredAuthTypes(allowedAuthType)
                                                                                        .setSaml(s.build())
                                                                                        .build()
                                                    );
        }
        else {
            if (ad.hasSaml() == false) {
                s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            }
            RestProtoUtil.POSTonPUT(Accounts.getSamlURI(ZOID, authDomain, 0).addAttribute("generate.sp.certificate", generateSpCert), s.build());
        }
        
        updateOrgSamlParams(ZOID, authDomain, SAMLRequestType.LOGIN_REQUEST, signinParams);
        updateOrgSamlParams(ZOID, authDomain, SAMLRequestType.LOGOUT_REQUEST, signoutParams);

        return true;
    }

    /**
     * Applies add, update and delete lists to the SAML parameters of one request type; a null
     * object does nothing. Adds are posted together. Updates are one PUT each, matched by request
     * type and parameter value. Deletes remove the entries of this request type whose names are in
     * the list.
     */
    private static void updateOrgSamlParams(long ZOID, String authDomain, SAMLRequestType samlRequestType, JSONObject paramsObj) throws IAMException {
        if(paramsObj != null) {
            /** To be added **/
            SAMLParams[] toBeAdded = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_added"));
            if(toBeAdded != null) {
                RestProtoUtil.POST(Accounts.getSAMLParamsURI(ZOID, authDomain, 0), toBeAdded);
            }
            /** To be updated **/
            SAMLParams[] toBeUpdated = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_updated"));
            if(toBeUpdated != null) {
                for(SAMLParams samlParams : toBeUpdated) {
                    RestProtoUtil.PUT(Accounts.getSAMLParamsURI(ZOID, authDomain, 0).getQueryString()
                                                                            .setCriteria(new Criteria(RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue())
                                                                            .and(new Criteria(RESOURCE.SAMLPARAMS.PARAM_VALUE, samlParams.getParamValue()))
                                                                        ).build(), samlParams);
                }
            }

            /** To be deleted **/
            JSONArray toBeDeletedJson = paramsObj.optJSONArray("to_be_deleted");
            if(toBeDeletedJson != null && toBeDeletedJson.length() != 0) {
                // The array items become String elements, so the "to_be_deleted" array must hold
                // only strings.
                String[] toBeDeleted = toBeDeletedJson.toList().stream().toArray(String[]::new);
                RestProtoUtil.DELETE(Accounts.getSAMLParamsURI(ZOID, authDomain, 0).getQueryString()
                                                                        .setCriteria(new Criteria(RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue())
                                                                        .and(new Criteria(RESOURCE.SAMLPARAMS.PARAM_NAME, Criteria.Comparator.IN, toBeDeleted))
                                                                    ).build()
                                );
            }
        }
    }

    /**
     * Turns a JSON object of value-to-name pairs into SAMLParams of the request type. Each key is
     * the parameter value and its string is the parameter name, so {"email":"Email"} gives value
     * email and name Email. Pairs with an empty name are dropped. Returns null when the object is
     * null, empty or all pairs are dropped.
     */
    private static SAMLParams[] convertJsonToSamlParams(SAMLRequestType samlRequestType, JSONObject samlParamsObj) {
        SAMLParams[] samlParamsArr1 = null;
        if(samlParamsObj != null && samlParamsObj.length() != 0) {
            List<SAMLParams> samlParamsArr = new ArrayList<>();
            for(String paramValue : samlParamsObj.keySet()) {
                String paramName = samlParamsObj.getString(paramValue);
                if(Util.isValid(paramName)) {
                    SAMLParams samlParam = SAMLParams.newBuilder()
                                                                .setRequestType(samlRequestType.getValue())
                                                                .setParamName(paramName)
                                                                .setParamValue(paramValue)
                                                                .build();
                    samlParamsArr.add(samlParam);
                }
            }
            samlParamsArr1 = samlParamsArr.isEmpty() ? null : samlParamsArr.toArray(new SAMLParams[0]);
        }

        return samlParamsArr1;
    }

    /**
     * Deletes the "saml" auth domain's SAML record after the org checks (O101, O123). This
     * overload makes no role check.
     */
    public boolean deleteOrgSAMLAuth(String zoid) throws IAMException {
        long ZOID = IAMUtil.getLong(zoid);
        Org org = Util.ORGAPI.getOrg(ZOID);
        if(org == null) {
            throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() == 0) {
            throw new IAMException(IAMErrorCode.O123);
        }
        return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(ZOID), "saml"));
    }

    @Override
    public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException {
        return deleteOrgSAMLAuth(String.valueOf(ZOID));
    }

    /**
     * A role-checked delete for any auth domain, without the org status checks.
     */
    public boolean deleteOrgSAMLAuth(long ZOID, String authdomain) throws IAMException { 
        validateCurrentUserRoleForAPIAccess(ZOID, "deleteOrgSAMLAuth", true);
        return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(ZOID), authdomain)); 
    }

    /**
     * In this overload an empty issuer is sent as null; the flags and service come from the org.
     */
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey,
            String algorithm, String issuer) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;
        String serviceName = org != null ? org.getSamlService() : null;
        issuer = Util.isValid(issuer) ? issuer : null;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, serviceName, issuer);
    }

    /**
     * One to 62 letters, digits, underscores, whitespace, dots or hyphens. Other search strings
     * are rejected with O104 before they reach a LIKE criteria.
     */
    private static final Pattern SEARCHDOMAINPATTERN = Pattern.compile("[a-zA-Z0-9_\\s\\.-]{1,62}");
    /**
     * Pages through the orgs whose parent ZAID is the partner. The limit may not exceed
     * api.partnerorg.limt (25 by default, and -1 lifts the cap), else O120. With a search string,
     * account names matching *string* are kept and the results are ordered by account name.
     */
    public List<Org> getPartnersOrgs(long partnerZOID, String domainString, int startIndx, int limit) throws IAMException {
        if(domainString != null && ! SEARCHDOMAINPATTERN.matcher(domainString).matches()) {
            throw new IAMException(IAMErrorCode.O104);
        }
        int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt", "25"));

        if(maximumreturnOrg != (-1) && limit > maximumreturnOrg){
            throw new IAMException(IAMErrorCode.O120); 
        }

        String parentzaid = String.valueOf(partnerZOID);
        List<Org> childOrg = new ArrayList<>();
        Criteria criteria =  new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID,parentzaid);
        AgentResource.ZAIDURI childZaidsURI = AgentResource.getZAIDURI();

        if(domainString != null) {

            criteria.and( new Criteria( AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME, Criteria.Comparator.LIKE,  "*"+domainString+"*" ) );

            childZaidsURI.getQueryString()
                            .setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(), true)
                            .addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
                            .build();
        }

        try {
            AgentResourceProto.ZAID[] childZaids = childZaidsURI.getQueryString()
                    .setCriteria(criteria)
                    .setLimit(startIndx,limit)
                    .build()
                    .GETS();
            if (childZaids == null){
                return null;
            }

            // Each child is loaded with getOrg. Missing ones are logged at INFO and skipped, so a
            // page can hold fewer orgs than the limit.
            for(AgentResourceProto.ZAID zaid : childZaids) {
                long zoidsv = IAMUtil.getLong(zaid.getZaid());
                Org or = Util.ORGAPI.getOrg(zoidsv);
                if(or != null) {
                    childOrg.add(or);
                } else {
                    LOGGER.log(Level.INFO, "Child Org is Null"+zaid.getZaid());
                }
            }

        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting child zaid", e);
            throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
        }

        return childOrg;
    }

    /**
     * Like getPartnersOrgs, but returns the domains of each child. The search string filters
     * account names and also, for each child, domain names. Results are always ordered by account
     * name. Domains that convert to null are logged and skipped.
     */
    public List<OrgDomain> getPartnersOrgDomains( long partnerZOID, String domainString , int startIndx, int limit) throws IAMException {
       
       if(domainString != null && !SEARCHDOMAINPATTERN.matcher(domainString).matches()) {
           
           throw new IAMException(IAMException.IAMErrorCode.O104);
       }
       
       int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt","25"));
       
       if(maximumreturnOrg!=-1 && limit>maximumreturnOrg) {
       
         throw new IAMException(IAMException.IAMErrorCode.O120);
       }
      
        String parentzaid = String.valueOf(partnerZOID);
        List<OrgDomain> childOrg = new ArrayList<>();
        
        Criteria criteria = new Criteria( AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, parentzaid);
        
       if(domainString != null) {
        
             criteria.and(new Criteria(AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME,Criteria.Comparator.LIKE,"*"+domainString+"*"));
       }
        
        QueryString zaidURi = AgentResource.getZAIDURI()
            .getQueryString().setCriteria(criteria).setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(),true)
            .addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
            .setLimit(startIndx, limit);
        try
        {
            AgentResourceProto.ZAID[] childZaids = (AgentResourceProto.ZAID[]) zaidURi.build().GETS();
            if (childZaids == null)
            {
                return null;
            }
            
            for(AgentResourceProto.ZAID zaid : childZaids) {
                
                Accounts.DomainURI duri = Accounts.getDomainURI(zaid.getZaid());
                
                if(domainString != null) {
              
                      Criteria accCriteria = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN,Criteria.Comparator.LIKE,"*"+domainString+"*");
                      duri = duri.getQueryString().setCriteria(accCriteria).build();
                }
                
                AccountsProto.Account.Domain[]  domains =  duri.GETS();
             
                if(domains != null) {
                  for(AccountsProto.Account.Domain dom : domains) {
                      
                      OrgDomain ord = ProtoToZliteUtil.toOrgDomain(dom);
                      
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
    
    /**
     * Replaces the primary email of a partner child's contact. Only a partner admin whose org is
     * the child's parent may do this (ACL01). The email must be valid (U104), unused (U106) and
     * not on one of the child org's domains (U133). A confirmed contact gives U134.
     */
    public boolean updatePartnersOrgEmail( long orgZAID, String newUserEmailId) throws IAMException {
        
        Org partnerOrg  = getOrg(orgZAID);
        long partnerZAID = partnerOrg.getParentZAID();
        
        User currentUser = IAMUtil.getCurrentUser();
        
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
       
      OrgDomain od= Util.ORGAPI.getOrgDomain(String.valueOf(orgZAID),domain);
      
      if(od!=null) {
          
          throw new IAMException(IAMException.IAMErrorCode.U133);
      }
        
        newUserEmailId = newUserEmailId.toLowerCase();
        long zuid = partnerOrg.getOrgContact();
        User usr = Util.USERAPI.getUser(zuid);

        try
        {
            if (usr == null)
            {
                throw new IAMException("Invalid user");
            }
            if (usr.isConfirmed())
            {
                throw new IAMException(IAMException.IAMErrorCode.U134);
            }
            // The contact's existing emails are deleted first, then the new one is posted as an
            // unverified primary with send.mail.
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
    
    /**
     * No password, and not one-time.
     */
    public long addPartnersOrg( long partnerZOID, String orgName, String orgDisplayName, String domain, String userEmailId, String firstName, String lastName) throws IAMException {
        
        return addPartnersOrg( partnerZOID,  orgName,  orgDisplayName,  domain,  userEmailId, null, firstName,  lastName,false);
    }
    
    /**
     * Creates a child org under the calling partner, with one admin user, and returns the new
     * ZOID. The caller must be a partner admin of partnerZOID (ACL01). The email must be valid
     * (U104), is lowercased, and must not be on a blocked domain (U112) or already used (U106). A
     * given domain must pass the suffix checks below. A given password must match the partner's
     * password policy (PP100).
     */
    public long addPartnersOrg( long partnerZOID, String orgName, String orgDisplayName, String domain, String userEmailId, String password, String firstName, String lastName,boolean isOnetimePassword) throws IAMException {
        
         User currentUser = IAMUtil.getCurrentUser();
         
         if(currentUser==null || !currentUser.isPartnerAdmin() || currentUser.getZOID()!=partnerZOID) {
           
              throw new IAMException(IAMException.IAMErrorCode.ACL01);
         }
         
		 String emailDomain = IAMUtil.getDomainFromEmail(userEmailId);
				
				 if(IAMUtil.isValid(domain)){		
				 		 // When enable.partner.domaincheck is "true", an email on the org's own
				 		 // domain is refused with U133; the comparison ignores case.
				 		 if("true".equals(AccountsConfiguration.getConfiguration("enable.partner.domaincheck", "false")) && emailDomain.equalsIgnoreCase(domain)){
						 		throw new IAMException(IAMException.IAMErrorCode.U133);
						}						
				 }

         // Domains under the first suffix skip validation. Under the second suffix, only the part
         // before it must be a valid subdomain name. Any other domain must be a valid external
         // name, else O104.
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
                
                 	
            if (IAMUtil.isEmailHavingBlockedEmailDomain(userEmailId) || DCLUtil.isBlockedEmailDomain(userEmailId))
            {
                throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
            }
        
        if(Util.USERAPI.isEmailExist(userEmailId.toLowerCase())) {
            
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }
        
         Service currentService = Util.getCurrentService();
         // The referrer is the current service's domain, or the IAM URL's domain when there is no
         // current service.
         String referrer = currentService !=null ? IAMUtil.getDomain(currentService.getWebUrl()):  IAMUtil.getDomain(Util.getIAMURL());
         String remoteIPAddress = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
         // Invalid or private remote IPs are stored as an empty string.
         remoteIPAddress = IAMUtil.isValid(remoteIPAddress) && !IAMUtil.isPrivateIP(remoteIPAddress) ? remoteIPAddress :"";
         // The user is created with status 1 and role 2 and an unverified primary email.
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
            
             if(!CSPersistenceAPIImpl.isPasswordPolicyMatches(partnerZOID, password)){
		            throw  new IAMException(IAMException.IAMErrorCode.PP100);
        		}
            AccountsProto.Account.User.Password userPass = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(isOnetimePassword).build();
            userBuilder.setPassword(userPass);
        }
        
        String partnerZAID= String.valueOf(partnerZOID);
        
        
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder().setAccountName(orgName).setDisplayName(orgDisplayName).setAccountType(AccountsConstants.AccountType.ORG.name()).setIsEnabled(true).setParentZaid(partnerZAID);
        
        if(IAMUtil.isValid(domain)) {
            
            // The domain is stored as primary and not registered, with a fresh verification code,
            // so it starts out unverified.
            String verCode = Util.generateDashFreeUUID();
            AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(domain).setIsRegisteredByZoho(0).setVerificationCode(verCode).setIsPrimary(1).build();
            ab.addDomain(d);
        }

        
        ab.addUser(userBuilder);
         
        // send.mail is set on the account POST.
        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute("send.mail", "true"), ab.build());
        return IAMUtil.getLong(ouri.getResourceInstance());
    }

    public Collection<User> getOrgUsers( long ZOID, int start, int limit) throws IAMException
    {
        return Util.ORGAPI.getOrgUsers( ZOID, -1, start, limit);
    }

    public Collection<User> getOrgUsers( String ZOID, int start, int limit) throws IAMException
    {
        return Util.ORGAPI.getOrgUsers( IAMUtil.getLong(ZOID), -1, start, limit);
    }
    
    /**
     * Checks paging: start must be at least 0 and the limit between 1 and the iterator threshold,
     * else U122.
     */
    @Override
    public Collection<User> getOrgUsers( long ZOID, int userStatus, int start, int limit) throws IAMException {
        
        if (start < 0 ||  limit<=0 ||  limit > IAMUtil.getIteratorThreshold()) {
		        throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        return Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus, start, limit);
    }
    
    /**
     * Builds the status filter and converts one page of users. Status 0 widens to 0, 5, 7 and 6;
     * -1 selects 1, 0, 5, 7, 6, 9, 11 and 8; any other value selects itself. ZOID -1 gives null,
     * and failures other than IAMException become Z101. There is no paging check here, which lets
     * getOrgUsers(ZOID, status) pass the proxy threshold as its limit.
     */
    @Override
    public Collection<User> internalGetOrgUsers( long ZOID, int userStatus, int start, int limit) throws IAMException
    {

        try
        {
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
                
                List<Integer> userStatusList = Arrays.asList(1, 0, 5, 7, 6, 9, 11, 8);
                userUri = userUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, userStatusList)).build();
            }
            return ProtoToZliteUtil.toUsers(ZOID,  userUri,start, limit);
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
    public Collection<UserLite> getOrgUserLites( long zoid, int start, int limit) throws IAMException {
        return Util.ORGAPI.getOrgUserLites(zoid, -1, start, limit);
    }
    
    /**
     * The UserLite variant, with the same status rules. The paging check (U122) runs after the -1
     * check and inside the try, so it reaches the caller as the same IAMException. Only the
     * primary email is fetched with each user. Returns null when no users are found.
     */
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
            
            userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(),new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));
            AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri,start, limit);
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

    /**
     * This overload always throws UnsupportedOperationException.
     */
    @Override
    public Iterator<UserLite> getOrgUserLitesIterator( long zoid, int userSatus) throws IAMException {        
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

    /**
     * The org users among the given ZUIDs, each with only its primary email; null when none are
     * found.
     */
    @Override
    public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException {
        
         try
        {
            if (zoid == -1)
            {
                return null;
            }
            Accounts.UserURI userUri = Accounts.getUserURI(zoid);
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
    
      /**
       * Full users for the given ZUIDs, with all their emails; more ZUIDs than the iterator
       * threshold gives U122.
       */
      public Collection<User> _getOrgUsers( long zoid, Long[] zuids) throws IAMException {
        
         try
        {
            if (zoid == -1)
            {
                return null;
            }
            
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
	
	
	/**
	 * To assign a zaid created earlier as a partner org
	 * 
	 * @param zoid
	 *            needs to be assigned as partner org
	 * @return boolean true means assigned as partner org false means some
	 *         failure in assignment because of some user issue
	 */
	public boolean assignAsPartnerOrg(long zoid) throws IAMException {
		if (zoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		User currentUser = IAMUtil.getCurrentUser();

		// Only the IAM partner-admin and administrator roles may convert an account.
		String[] roles = { "IAMPartnerAdmin", "IAMAdmininistrator" };
		if (Util.isUserinIAMRole(currentUser, roles) == false) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(zoid)));
		if (acc == null || !acc.getIsEnabled()) {
			return false;
		}
		
		// An org that already has a parent cannot become a partner; returns false without a
		// change.
		if((Util.isValid(acc.getParentZaid()))) {
			return false;
		}
		
	
		// Both addresses stay "an Unknown IP" outside a request. They are used only in the
		// notification mail.
		String userIP = "an Unknown IP";
		String ipAddress = "an Unknown IP";
		if (IAMUtil.getCurrentRequest() != null) {
			userIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
			ipAddress = IAMUtil.getCurrentRequest().getRemoteAddr();
		}

		try {
			
			// Account types listed in PARTNER_ACCOUNT_TYPES are not converted again, and
			// RestProtoUtil.isPartnerConversionAllowed must approve the account.
			if((acc!=null) && (! AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList((acc.getAccountType().toLowerCase()), false)) &&  RestProtoUtil.isPartnerConversionAllowed(acc))  { 
				AccountsConstants.AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
				if(!accType.isOrg()) {
					// Personal account: convert it into a partner org named after its user
					AgentResourceProto.ZAID.ZUID zuidObj = AgentResource.getZUIDURI(Long.valueOf(zoid)).GET();
					if (zuidObj != null) {
						User user = ProtoToZliteUtil.toUser(acc.getZaid(), zuidObj.getZuid());
						if(user.isActive()) {
							String orgName = null;
							if(IAMUtil.isValid(user.getFirstName())){
								orgName = user.getFirstName() + " Org";
							}
							else{
								String email = user.getVerifiedPrimaryEmail();
								if(email != null){
									orgName = email.substring(0, email.indexOf('@')) + " Org";
								}
							}
							if(IAMUtil.isValid(orgName)){
								// As in addOrg, mergeFrom keeps the account and overrides the
								// name, display name, type PARTNER, creator and enabled flag. The
								// user then gets role 2 under the conversion attribute.
								RestProtoUtil.PUT(Accounts.getAccountURI(Long.valueOf(zoid)).addAttribute("ignore.rac", "true"), AccountsProto.Account.newBuilder().mergeFrom(acc).setAccountName(orgName).setDisplayName(orgName).setAccountType(AccountsConstants.AccountType.PARTNER.toString()).setCreatedBy(user.getZuid()).setIsEnabled(true).build());
								RestProtoUtil.PUT(Accounts.getUserURI(Long.valueOf(zoid), user.getZuid()).addAttribute("is.personal.to.org.account.conversion", true), AccountsProto.Account.User.newBuilder().setUserRole(2).build());
								try {
									AccountsSetup.getInstance().notifyLanguageChange(user.getZuid(), "");
									NotificationUtil.notifyUserTicketClear(user.getZuid());	
								} catch (Exception e) {
									LOGGER.log(Level.FINE, null, e);								
								}
								sendAddPartnerOrgNotifyMail(currentUser, zoid, orgName, orgName, ipAddress, userIP);
								return true;
							}
							else{
								LOGGER.log(Level.INFO, "ERROR couldn't convert to Partner - OrgName. User {0} inactive for zaid {1}. ", new Object[]{ user.getZuid(), Long.valueOf(zoid)});
							}
						}
						else{
							LOGGER.log(Level.INFO, "ERROR couldn't convert personal org to Partner. User {0} inactive for zaid {1}. ", new Object[]{ user.getZuid(), Long.valueOf(zoid)});
						}
					}
					else{
						LOGGER.log(Level.INFO, "ERROR couldn't convert personal org to partner no user found for zaid {0}. ", new Object[]{ Long.valueOf(zoid)});					
					}
				}
				else{
					// An existing org only changes its type to PARTNER and keeps its names.
					Accounts.getAccountURI(""+zoid).PUT(AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.PARTNER.name()).build());
					sendAddPartnerOrgNotifyMail(currentUser, zoid, acc.getAccountName(), acc.getDisplayName(), ipAddress, userIP);
					return true;
				}
			}
			else{
				LOGGER.log(Level.INFO, "ERROR - Unable to assign as partner . ZOID is {0}, acc Type is {1}, currentUser is {2}", new Object[]{ Long.valueOf(zoid), (acc!=null?acc.getAccountType():"NULL"), currentUser});
			}
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
		return false;
	}

	
	/**
	 * To turn a partner org back into an org, removing all orgs under it
	 * 
	 * @param partnerzoid
	 *            partner org which needs to be turned back into an org
	 * @return boolean true means removed from partner org
	 */
	public boolean removePartnerOrg(long partnerzoid) throws IAMException {

		if (partnerzoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		String[] roles = { "IAMPartnerAdmin", "IAMAdmininistrator", "IAMPartnerModerator" };
		if (!Util.isUserinIAMRole(currentUser, roles)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(Long.valueOf(partnerzoid)));
		if (acc == null || !acc.getAccountType().equals(AccountsConstants.AccountType.PARTNER.name())) {
			throw new IAMException(IAMException.IAMErrorCode.ZP102);
		}

		try {
			// Each child whose parent is this partner is detached through removeOrgFromPartner,
			// which runs its own caller check, before the type goes back to ORG. A failure midway
			// leaves the earlier children detached and the type unchanged.
			AgentResourceProto.ZAID.ParentZAID[] parent = AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@", Long.valueOf(partnerzoid)).GETS();
			if (parent != null && parent.length > 0) {
				for (AgentResourceProto.ZAID.ParentZAID ZAID : parent) {
					removeOrgFromPartner(partnerzoid, Util.getLong(ZAID.getZaid()));
				}
			}
			Accounts.getAccountURI(Long.valueOf(partnerzoid)).PUT(AccountsProto.Account.newBuilder().setAccountType(AccountsConstants.AccountType.ORG.name()).build());
			return true;
		}
		catch (ResourceException re) {
			LOGGER.log(Level.WARNING, "Could not remove partner org " + partnerzoid, re);
			throw new IAMException(IAMException.IAMErrorCode.Z101, re.getErrorMessage());
		}
	}


	/**
	 * To assign the org under a partner org
	 * 
	 * @param partnerZoid
	 *            partner account to which userZoid should be assigned
	 * @param userZoid
	 *            which needs to be assigned as Org under partner
	 * @return boolean true means assigned under partner false means some failure
	 *         in assignment because of some user
	 */
	public boolean assignOrgUnderPartner(long partnerZoid, long userZoid) throws IAMException {

		if (partnerZoid == -1 || userZoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		User currentUser = IAMUtil.getCurrentUser();
		String[] iamAdminRole = { "IAMAdmininistrator" };
		String[] roles = { "IAMPartnerAdmin", "IAMPartnerModerator" };
		boolean isNotIamAdmin = Util.isUserinIAMRole(currentUser, iamAdminRole) == false;
		boolean isPartnerAdmin = Util.isUserinIAMRole(currentUser, roles);
		boolean isPartnerOrgDifferentAlone = currentUser != null && currentUser.getZOID() != partnerZoid;
		// Allowed for an IAM administrator, or for a user with a partner role whose own org is not
		// partnerZoid.
		if (!(( isPartnerAdmin && isPartnerOrgDifferentAlone) || (isNotIamAdmin == false))) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		String userZaid = String.valueOf(userZoid);
		String partnerZaid = String.valueOf(partnerZoid);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(userZaid));
		if (acc == null || !acc.getIsEnabled()) {
			return false;
		}

		AccountsProto.Account partnerAcc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(partnerZaid));
		if (partnerAcc == null || !partnerAcc.getIsEnabled()) {
			return false;
		}

		try {
			// Returns false unless the partner's type is listed in PARTNER_ACCOUNT_TYPES, the
			// org's type is not, checkPersonalAccount does not give -1, and the org has no parent
			// yet.
			if (! AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(partnerAcc.getAccountType().toLowerCase(), false) ||
					AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(acc.getAccountType().toLowerCase(), false) || 
					RestProtoUtil.checkPersonalAccount(acc) == -1 ||
					(Util.isValid(acc.getParentZaid())) ) {
				return false;
			}
			Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid(partnerZaid).build()); //No I18n
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
		return true;
	}	
	
	/**
	 * To remove the org under a partner org
	 * 
	 * @param partnerZoid
	 *            partner account from which userZoid should be removed
	 * @param userZoid
	 *            which needs to be removed from Org under partner
	 * @return boolean true means removed under partner false means some failure
	 *         in removal because of some user
	 */
	public boolean removeOrgFromPartner(long partnerZoid, long userZoid) throws IAMException {

		User currentUser = IAMUtil.getCurrentUser();

		// A partner admin of partnerZoid, or an org admin of userZoid, passes directly. Anyone
		// else needs one of the three IAM roles below.
		if (currentUser == null
				|| (!currentUser.isPartnerAdmin() || currentUser.getZOID() != partnerZoid) && (!currentUser.isOrgAdmin() || currentUser.getZOID() != userZoid)) {
			String[] roles = { "IAMPartnerAdmin", "IAMPartnerModerator", "IAMAdmininistrator" };
			if (!Util.isUserinIAMRole(currentUser, roles)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
		}

		try {
			String userZaid = String.valueOf(userZoid);
			String partnerZaid = String.valueOf(partnerZoid);

			AccountsProto.Account acc = Accounts.getAccountURI(userZaid).GET();
			AccountsProto.Account partnerAcc = Accounts.getAccountURI(partnerZaid).GET();

			// Returns false unless the org exists, the partner's type is a partner type, and the
			// org's parent is exactly this partner.
			if (acc == null || !AccountsConfiguration.PARTNER_ACCOUNT_TYPES.checkCommaSpearatedList(partnerAcc.getAccountType().toLowerCase(), false) 
					|| !(Util.isValid(acc.getParentZaid())) 
					|| !acc.getParentZaid().equals(partnerZaid)) {
				return false;
			}
			// An empty parent ZAID detaches the org.
			Accounts.getAccountURI(userZaid).PUT(AccountsProto.Account.newBuilder().setParentZaid("").build());
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getErrorMessage());
		}
		return true;
	}	

	

	/**
	 * Counts the ZAID records whose parent is the partner.
	 */
	@Override
	public long getChildOrgCount(long partnerZoid) throws IAMException {
		Criteria criteria = new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID, Long.valueOf(partnerZoid));
		QueryString zaidURi = AgentResource.getZAIDURI().getQueryString().setCriteria(criteria);
		return RestProtoUtil.COUNT(zaidURi.build());
	}



	/**
	 * Mails the configured notify address about a new partner org, but only when
	 * enable.adminoperation.notify.email is "true". Every failure, including a missing org, is
	 * logged at WARNING and not thrown.
	 */
	private void sendAddPartnerOrgNotifyMail(User currentUser, long zoid, String orgName, String orgDispName, String ipAddress, String remoteIP) throws IAMException {

		try {
			String notifyMailAddr = AccountsConfiguration.getConfiguration("enable.adminoperation.notify.email", "false");
			if (!"true".equals(notifyMailAddr))
				return;

			String toAddress = (String) AccountsConfiguration.NOTIFY_EMAIL.getValue();

			String subject = "New partner partner ORG added in " + Util.getIAMURL();//No i18N
			Org org = Util.ORGAPI.getOrg(zoid);
			User user = Util.USERAPI.getUser(org.getOrgContact());
			String contactEmail = (user != null) ? user.getPrimaryEmail() : "Org Contact Null";

			String message = "Hi,<br><br>" + "<b>" + currentUser.getPrimaryEmail() + "</b> has added an new partner ORG in " + Util.getIAMURL() + " from " + remoteIP + " via " + ipAddress + " on " + new Date() + ".<br><br>";//No i18N
			message += "Org Contact Email : <b>" + contactEmail + "</b>(" + org.getOrgContact() + ")";
			message += "<br>Org Name : <b>" + orgName + "</b>(" + zoid + ")";
			message += "<br> Org Display Name : <b>" + orgDispName + "</b>";
			message += "<br><br> Thanks,<br>Zoho Accounts Team.<br><br>This e-mail is generated from Zoho Accounts.";//No i18N

			SendMail.sendMAIL(Util.getAdminEmailId(), toAddress, subject, message);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}

	}


	/**
	 * The role check without the support-admin role.
	 */
	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod, boolean isPartnerAdminAllowed) throws IAMException {
		validateCurrentUserRoleForAPIAccess(ZOID, invokerMethod, isPartnerAdminAllowed, false);
	}

	/**
	 * Access passes, checked in order, when: the ignore_api_acl thread-local is "true"; the
	 * current user is an org admin of this ZOID; partner admins are allowed and the user is a
	 * partner admin of the org's parent; or the current distributor is valid for the org. Failing
	 * those, the user needs IAMAdmininistrator, plus IAMSupportAdmin when asked. Otherwise the
	 * denial is logged at INFO and ACL01 is thrown.
	 */
	private void validateCurrentUserRoleForAPIAccess(long ZOID, String invokerMethod, boolean isPartnerAdminAllowed, boolean isSupportAdminCheckNeeded) throws IAMException {
		if(Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
			return;
		}

		User currentUser = IAMUtil.getCurrentUser();

		if(currentUser != null && currentUser.getZOID() == ZOID && currentUser.isOrgAdmin()) {
			return;
		}

		boolean result = false;
		Org apiOrg = null;

		if(isPartnerAdminAllowed) {
			apiOrg = Util.ORGAPI.getOrg(ZOID);
			result = (currentUser != null) ? currentUser.isPartnerAdmin() && (apiOrg.getParentZAID() == currentUser.getZOID()) : false;

			if(result == false) {
				if(CSPersistenceAPIImpl.isCurrentDistributorValid(apiOrg)) {
					result = true;
				}	
			}
		}

		String[] roles = {"IAMAdmininistrator"};
		if(isSupportAdminCheckNeeded) {
			roles = "IAMAdmininistrator,IAMSupportAdmin".split(",");
		}
		if(result == false && Util.isUserinIAMRole(currentUser, roles) == false) {
			LOGGER.log(Level.INFO, "ERROR - API Access Denied for current user role. InvokerMethod is {0}, RequestedZOID is {1}, currentUser is {2}", new Object[]{invokerMethod, Long.valueOf(ZOID), currentUser});
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}
	
	/**
	 * Collects the service orgs that matter when converting to a central org; an unknown user
	 * gives U101. For a user outside any org, these are the user's own service orgs, or null when
	 * there are none. For an org user, only an org super admin may ask (CORG102), and the org's
	 * user count must not exceed the configured threshold (CORG103). The service orgs of every org
	 * user are then collected, each ZSOID once.
	 */
	public CentralOrgData getOrgConflictData(long zuid) throws IAMException{
		long start = System.currentTimeMillis();
		User user = Util.USERAPI.getUser(zuid);
		
		if(user == null) throw new IAMException(IAMException.IAMErrorCode.U101);

		CentralOrgData cod = new CentralOrgData(user.getZUID(), user.getZOID());

		// One map is shared by every loadMembersZOIDs call in this request.
		Map<Long, Long> zuidZoidCacheMap = new HashMap<>();
		if(user.isOrgUser() == false) {
			List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(zuid);
			if(sorgs == null) {
				return null;
			}

			LOGGER.log(Level.FINE, "{0} user part of {1} no of zsoids", new Object[]{Long.valueOf(zuid), Integer.valueOf(sorgs.size())});
			LOGGER.log(Level.FINER, "All ServiceOrgs of an User. ZUID : {0}, ServiceOrgs : {1}", new Object[]{Long.valueOf(zuid), sorgs});

			for(ServiceOrg sorg : sorgs) {

				ServiceOrgData sod = new ServiceOrgData(sorg);
				cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
			}			
		}
		else {
			long zoid = user.getZOID();
			if(user.isOrgSuperAdmin() == false) {
				LOGGER.log(Level.FINE, "Non Org SuperAdmin tries to convert Central Org. ZUID: {0}, Role : {1}", new Object[]{Long.valueOf(zuid), Integer.valueOf(user.getUserRole())});
				throw new IAMException(IAMException.IAMErrorCode.CORG102);
			}

			long usersCount = Util.ORGAPI.getOrgUsersCount(zoid);
			if(usersCount > AccountsConfiguration.CENTRALORG_CONFLICT_FINDER_USERS_THRESHOLD.toIntValue()) {
				LOGGER.log(Level.FINE, "Org has more no of users to find conflicts: {0}", Long.valueOf(usersCount));
				throw new IAMException(IAMException.IAMErrorCode.CORG103);
			}
			
			LOGGER.log(Level.FINE, "Gonna check conflict in user''s ServiceOrg for {0} users. ZOID : {1}", new Object[]{ Long.valueOf(usersCount), Long.valueOf(zoid)});
			
			// A list, so each contains check scans every ZSOID seen so far.
			List<Long> validatedZsoids = new ArrayList<>();

			Iterator<UserLite> orgUsers = Util.ORGAPI.getOrgUserLitesIterator(zoid);
			while(orgUsers.hasNext()) {
				UserLite u = orgUsers.next();
				List<ServiceOrg> sorgs = ServiceOrgUtil.getUserServiceOrgs(IAMUtil.getLong(u.getZuid()));
				if(sorgs != null) {
					for(ServiceOrg sorg : sorgs) {
						if( ! validatedZsoids.contains(sorg.getZSOID())) {
							validatedZsoids.add(sorg.getZSOID());

							ServiceOrgData sod = new ServiceOrgData(sorg);
							cod.addServiceOrgData(CentralOrgUtil.loadMembersZOIDs(sod, zuidZoidCacheMap));
						}
					}
				}
				else {
					LOGGER.log(Level.FINE, "No ServiceOrgs found for User : {0}", Long.valueOf(u.getZuid()));
				}
			}
			
		}

		LOGGER.log(Level.FINE, "Total time taken to check conflicts : {0}ms. ZUID : {1}, ZOID : {2}", new Object[]{Long.valueOf(System.currentTimeMillis()-start), Long.valueOf(zuid), Long.valueOf(user.getZOID())});
		return cod;
	}


	/**
	 * Decides whether a user may create an app account directly; only users of a closed central
	 * org are limited. Org super admins may. Others may only for a service that is not supported
	 * in the central org. When the org type maps to a service, that service name replaces
	 * serviceName for the check; the warning log uses the name passed in.
	 */
	public boolean isAllowedToCreateAppAccount(long zuid, String serviceName, int orgType) throws IAMException {
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(zuid);
		final String origServiceName = serviceName;
		if(user.isCentralOrgUser()) {
			OrgPolicy op = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(user.getZOID());
			if(op != null && op.isClosedCentralOrg()) {
				boolean isAllowed = user.isOrgSuperAdmin();
				if(isAllowed == false) {
					AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, true, false);
					if(sot != null) {
						serviceName = sot.getServiceName();
					}
					boolean isSupportedService = CSPersistenceAPIImpl.isServiceSupportedInCentralOrg(user.getZOID(), zuid, serviceName);
					if(isSupportedService == false) {
						isAllowed = true;
					}
				}
				if(isAllowed == false) {
					LOGGER.log(Level.WARNING, "Not allowed to directly create AppAccount. ZOID : {0}, ZUID : {1}, Service Name : {2}, Org Type : {3}",
							new Object[]{Long.valueOf(user.getZOID()), Long.valueOf(user.getZUID()), origServiceName, Integer.valueOf(orgType)});
				}
				return isAllowed;
			}
		}
		return true;
	}

	
	/**
	 * Requires a central-org user or an org super admin (CORG104), then hands the migration to the
	 * service-org API.
	 */
	public boolean associateServiceOrgToOrg(int orgType, long zsoid, int orgAdminZuid) throws IAMException{
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(orgAdminZuid);
		if(user.isCentralOrgUser() == false && user.isOrgSuperAdmin() == false) {
			throw new IAMException(IAMException.IAMErrorCode.CORG104);
		}
		return IAMProxy._getIAMInstance().getServiceOrgAPI().migrateToOrg(orgType, zsoid, orgAdminZuid);
	}

	/**
	 * The org ids of invitations for the email and org type. Returns null for an empty email, no
	 * matches, or a ResourceException, which is logged.
	 */
	public List<Long> getEmailIDInvitedOrgs(String emailId, int org_type) throws IAMException {
		List<Long> orgIDs = new ArrayList<Long>();
		if (!(Util.isValid(emailId))) {
			return null;
		}
		try {
			Criteria invitedUserOrgcriteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.EQUALS, emailId)
				.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, Criteria.Comparator.EQUALS, org_type);
			AccountsInternalProto.InvitedUserDetails[] invitedUserDetails_orgtype = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(invitedUserOrgcriteria).build().GETS();
    		if (invitedUserDetails_orgtype != null && invitedUserDetails_orgtype.length > 0) 
    		{
    			for (AccountsInternalProto.InvitedUserDetails invitedUserOrg : invitedUserDetails_orgtype) 
				{
					orgIDs.add(Long.valueOf(invitedUserOrg.getOrgId()));
				}
				return orgIDs;
    		}
    		return null;
		}
		catch(ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception occured while getting the  user invited orgs" + emailId, e);
		}
		return null;
	}

	/**
	 * Adds with status -1, which createInvitedUserDetail stores as 1.
	 */
	public boolean addInvitedEmailId(String emailId, long orgId, int orgType) throws IAMException {
		return addInvitedUserDetail(orgType,orgId,emailId, -1, null);
	}

	/**
	 * Deletes every invited-user entry for the email and org id; an invalid email or id -1 returns
	 * false.
	 */
	public boolean removeInviteEmailIdOrg(String emailId, long orgId) throws IAMException {
		if(IAMUtil.isValidEmailId(emailId) && orgId != -1)
		{
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.EQUALS, emailId)
			.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, Criteria.Comparator.EQUALS, orgId);
			AccountsInternal.InvitedUserDetailsURI deleteuri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
			return RestProtoUtil.DELETE(deleteuri);
		}
		else
		{
			return false;
		}
	}
	
	public boolean deleteInviteEmailIdOrg(String emailId, long orgId) throws IAMException {
		return removeInviteEmailIdOrg(emailId, orgId);
	}

	/**
	 * Records an invitation detail when the email is valid and neither the type nor the id is -1,
	 * else returns false. The org is validated unless the calling service sets
	 * enable.service.based.org.validation to something other than "true".
	 */
	public boolean createInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
	{
		if(IAMUtil.isValidEmailId(emailId) && orgType != -1 && orgId != -1)
		{
			String zoid = String.valueOf(orgId);
			if("true".equals(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(), "enable.service.based.org.validation", "true")))
			{
				Util.getValidatedOrg(zoid);
			}
			AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI();
			AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder().setEmailId(emailId)
					.setOrgId(zoid)
					.setOrgType(orgType)
					.setInvitationTime(System.currentTimeMillis());
			// -1 and anything above 1 become 1; 0, 1 and values below -1 are kept as given. For
			// example, 5 becomes 1 and 0 stays 0.
			invitedUsersB.setStatus(status != -1 && status <= 1 ? status : 1);
			if(Util.isValid(argsData))
			{
				invitedUsersB.setArgsData(argsData);
			}
			RestProtoUtil.POST(uri, invitedUsersB.build());
			return true;
		}
		return false;
	}

	public boolean addInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
	{
		return createInvitedUserDetail(orgType,orgId,emailId, status, argsData);
	}

	/**
	 * Updates the status and/or args data of matching entries. At least one of the two must be
	 * given, and the type and id must not be -1. The criteria match the email and org id but not
	 * the org type.
	 */
	public boolean updateInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData) throws IAMException
	{
		if(IAMUtil.isValidEmailId(emailId) && (status != -1 || argsData != null) && orgType != -1 && orgId != -1)
		{
			if("true".equals(AppConfiguration.getConfiguration(InvokerUtil.getRequestServiceName(), "enable.service.based.org.validation", "true")))
			{
				Util.getValidatedOrg(String.valueOf(orgId));
			}
			AccountsInternalProto.InvitedUserDetails.Builder invitedUsersB = AccountsInternalProto.InvitedUserDetails.newBuilder();
			if(status != -1)
			{
				invitedUsersB.setStatus(status);
			}
			if(argsData != null)
			{
				invitedUsersB.setArgsData(argsData);
			}
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId)
					.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId);
			URI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
			RestProtoUtil.PUT(uri, invitedUsersB.build());
			return true;
		}
		return false;
	}

	/**
	 * Returns one invitation detail matched on org id, type and email, converted to an Invitation
	 * message. Returns null for an empty email or id -1.
	 */
	public com.zoho.accounts.AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
	{
		if(Util.isValid(emailId) && orgId != -1)
		{
			Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId)
					.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, orgType)
					.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, emailId);
			AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
			AccountsInternalProto.InvitedUserDetails invDetails = (AccountsInternalProto.InvitedUserDetails) RestProtoUtil.GET(uri);
			return ProtoToZliteUtil.toInvitation(invDetails);
		}
		return null;
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId,String []emailIds) throws IAMException {
		return _getInvitedUserDetails(orgType, orgId, emailIds);
	}
	
	public List<com.zoho.accounts.AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId,String []emailIds) throws IAMException 
	{
		return _getInvitedUserDetails(orgType, orgId, emailIds);
	}
	
	/**
	 * All details for the listed emails, in one query. Returns null for a null or empty list, or
	 * when nothing is found.
	 */
	public List<com.zoho.accounts.AccountsProto.Account.Invitation> _getInvitedUserDetails(int orgType, long orgId,String []emailIds) throws IAMException
	{
		if(emailIds == null || emailIds.length < 1)
		{
			return null;
		}
		
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId)
				.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, orgType);
		criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.EMAIL_ID, Criteria.Comparator.IN, emailIds);
		AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString()
													.setCriteria(criteria)
													.build();
		AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);
		
		if(invDetails == null)
		{
			return null;
		}
		
		List<com.zoho.accounts.AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
		for(AccountsInternalProto.InvitedUserDetails invDet: invDetails)
		{
			invList.add(ProtoToZliteUtil.toInvitation(invDet));
		}		
		return invList;
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType,long orgId) throws IAMException
	{
		return getInvitedUserDetails(orgType, orgId,-1);
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId) throws IAMException
	{
		return getInvitedUserDetails(orgType, orgId,-1);
	}

	/**
	 * Status -1 means any status.
	 */
	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
	{
		Criteria criteria = new Criteria(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_ID, orgId)
				.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.ORG_TYPE, orgType);
		if(status != -1)
		{
			criteria.and(AccountsInternal.RESOURCE.INVITEDUSERDETAILS.STATUS, status);
		}
		AccountsInternal.InvitedUserDetailsURI uri = AccountsInternal.getInvitedUserDetailsURI().getQueryString().setCriteria(criteria).build();
		AccountsInternalProto.InvitedUserDetails[] invDetails = (AccountsInternalProto.InvitedUserDetails[]) RestProtoUtil.getAllMessages(uri);
		if(invDetails == null)
		{
			return null;
		}
		List<com.zoho.accounts.AccountsProto.Account.Invitation> invList = new ArrayList<>(invDetails.length);
		for(AccountsInternalProto.InvitedUserDetails invDet: invDetails)
		{
			invList.add(ProtoToZliteUtil.toInvitation(invDet));
		}		
		return invList;	
	}

	public List<com.zoho.accounts.AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType,long orgId,int status) throws IAMException
	{
		return getInvitedUserDetails(orgType, orgId, status);
	}
	
	/**
	 * Re-creates placeholder records for members of an app account or service org whose users no
	 * longer exist. Returns false when there are no ZUIDs, the type is -1, or an app-account type
	 * has no service name. App-account types work in the app account's ZAID, others in the
	 * closed-account space. The caller needs USER_MANAGEMENT rights (ACL01).
	 */
	@Override
	public boolean recoverDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException
	{
		LOGGER.log(Level.INFO, "Gonna restore completely deleted users from DB when the deleted user present in AppAccount / ServiceOrg.");
		LOGGER.log(Level.INFO, "Gonna validate and add the users which are all deleted completely. ORG TYPE ::: {0}, ZID ::: {1}, ZUIDS ::: {2}", new Object[] {orgType, zid, zuids != null ? Arrays.asList(zuids) : "~NULL~"});
		
		if(zuids == null || zuids.length == 0 || orgType == -1 || (AccountsConstants.OrgType.isAppAccountType(orgType) && serviceName == null))
		{
			return false;
		}
		
		String zaid = AccountsConstants.OrgType.isAppAccountType(orgType) ? RestProtoUtil.getZAIDFromZAAID(zid) : AccountsConstants.CLOSED_ACCOUNT;
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zaid, true, null, AccountsConstants.AppRoleOperation.USER_MANAGEMENT))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		
		List<Long> zuidList = new ArrayList<>(zuids.length);
		// Only ZUIDs that are actual members of the app account or service org are kept.
		if(AccountsConstants.OrgType.isAppAccountType(orgType))
		{
			Accounts.AccountMemberURI accMemUri = Accounts.getAccountMemberURI(zaid, zid, orgType).getQueryString()
																							   .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[]) zuids))
																							   .build();
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
			if(accMembers != null)
			{
				for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember: accMembers)
				{
					long memberZuid = IAMUtil.getLong(accMember.getZid());
					zuidList.add(memberZuid);
				}
			}
		}
		else
		{
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternal.ServiceOrgMemberURI servOrgMemUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zid, orgType).getQueryString()
																												  .setCriteria(new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, Criteria.Comparator.IN, (Object[]) zuids))
																												  .build();
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] serviceOrgMembers = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) RestProtoUtil.getAllMessages(servOrgMemUri);
			if(serviceOrgMembers != null)
			{
				for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember serviceOrgMember: serviceOrgMembers)
				{
					long memberZuid = IAMUtil.getLong(serviceOrgMember.getZuid());
					zuidList.add(memberZuid);
				}
			}
		}
		
		// Unless skipping is allowed, any requested ZUID that is not a member gives A102.
		if(!skipIfMemberNotPresent && (zuids.length != zuidList.size()))
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		if(zuidList.isEmpty())
		{
			return true;
		}

		// Members that still resolve to users are dropped from the list; only the rest are
		// re-created.
		HashSet<String> zuidsSet = (HashSet<String>) zuidList.stream().map(String::valueOf).collect(Collectors.toSet());
		Map<String, User> users = Util.bulkUserAPI.getUsers(zuidsSet);
		if(IAMUtil.isValidMap(users))
		{
			for(User user: users.values())
			{
				long memberZuid = user.getZUID();
				zuidList.remove(memberZuid);
			}
		}
		if(!zuidList.isEmpty())
		{
			for(Long zuid : zuidList)
			{
				// A failure for one user is logged and the loop continues; true is still returned.
				try
				{
					String memberZuid = String.valueOf(zuid);
					//recreate the ZUID entry in migration mode.
					AgentResource.getZUIDURI(zaid, memberZuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").POSTONPUT(AgentResourceProto.ZAID.ZUID.newBuilder().setZuid(memberZuid).build());
					//recreate the user record in migration mode with first name 'Closed User' and status 2.
					URI uri = Accounts.getUserURI(zaid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true");
					uri.POST(AccountsProto.Account.User.newBuilder().setFirstName("Closed User").setZuid(memberZuid).setUserStatus(2).build());
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.WARNING, "Error occurred while restoring user. User ZUID ::: " + zuid, ex);
				}
			}
			LOGGER.log(Level.INFO, "Successfully restored deleted users. Restored Users List ::: {0}", zuidList);
		}
		return true;
	}
	
	public boolean restoreDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException
	{
		return recoverDeletedUsers(orgType, zid, serviceName, zuids, skipIfMemberNotPresent);
	}

	/**
	 * True when at least one auth domain has SAML enabled and is marked excluded for user domains.
	 */
	public boolean hasUserDomainsforSAML(String zoid) throws IAMException
	{
		long count = 0;
		try 
		{
			count = Accounts.getAuthDomainURI(zoid)
			.getQueryString()
			.setCriteria(new Criteria(Accounts.RESOURCE.SAML.IS_SAML_ENABLED, true)
					.and(Accounts.RESOURCE.USERDOMAIN.IS_EXCLUDED, true))
					.build()
					.COUNT();
		
			return count > 0;
		}
		catch (ResourceException e) 
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
		}
	}

	/**
	 * Invites one org into another for merging. The two orgs must be distinct and not -1, and the
	 * invited org must exist (O121); its contact user must exist (U101). The invitation uses the
	 * invited ZOID as its email field and has status 3. Its args data holds the Cc list, the merge
	 * flag, the contact's primary email, and custom data when present.
	 */
	public void inviteOrg(Long invitingZoid,Long inviteZoid,List<String> ccEmails,boolean sendMail,String notifyUrl,String ipAddress,VOMap<Object> customData) throws IAMException
	{
		if(invitingZoid==-1||inviteZoid==-1||invitingZoid.longValue()==inviteZoid.longValue())
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		Org inviteOrg=Util.ORGAPI.getOrg(inviteZoid);
		if(inviteOrg==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		Long inviteZuid=inviteOrg.getOrgContact();
		User user=Util.USERAPI.getUser(inviteZuid);
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		OrgInvitation invitation=Util.ORGAPI.getUserInvitation(invitingZoid, String.valueOf(inviteZoid));
		if (!Util.isValid(notifyUrl) || (Util.isValid(notifyUrl) && !(notifyUrl.startsWith("http://") || notifyUrl.startsWith("https://")))) 
		{
			notifyUrl = Util.getIAMURL();
		}
		JSONObject argsJson=new JSONObject();
		try
		{
			if(ccEmails!=null)
			{
				StringBuilder data = new StringBuilder();
				for(String d : ccEmails) 
				{
					if (data.length() > 0) 
					{
						data.append(",");
					}
					data = data.append(d);
				}
				argsJson.put("Cc",data.toString());
			}
			argsJson.put(AccountsConstants.DigestParams.IS_ORG_MERGE.dbValue(),"true");
			argsJson.put(AccountsConstants.DigestParams.EMAIL_ID.dbValue(), user.getPrimaryEmail());
			JSONObject customDataJson = null;
			if(customData != null) 
			{
				try
				{
					Set<String> keys = customData.keySet();
					customDataJson = new JSONObject();
					for(String key : keys) 
					{
						customDataJson.put(key, (Object) customData.get(key));
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"Invalid param map",e);
				}
			}
			if (customDataJson != null && customDataJson.length() > 0) 
			{
				argsJson.put("customdata",customData.toString());
			}
			com.zoho.accounts.AccountsProto.Account.Invitation.Builder invBuilder=com.zoho.accounts.AccountsProto.Account.Invitation.newBuilder().setInviteStatus(3).setSendMail(sendMail);
			if(argsJson!=null)
			{
				invBuilder.setArgsData(argsJson.toString());
			}
			if(ipAddress!=null)
			{
				invBuilder.setIpAddress(ipAddress);
			}
			if(Util.isValid(notifyUrl))
			{
				invBuilder.setFromUrl(notifyUrl);
			}
			// A new invitation is posted; an existing one for the same invited ZOID is updated in
			// place. Both requests carry X-Org-Merge, plus send.mail when asked.
			if(invitation==null)
			{
				invBuilder.setEmailId(String.valueOf(inviteZoid));
				URI invitationUri=Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid));
				if(sendMail)
				{
					invitationUri=invitationUri.addAttribute("send.mail", "true");
				}
				invitationUri=invitationUri.addAttribute("X-Org-Merge", "true");
				RestProtoUtil.POST(invitationUri,invBuilder.build());
			}
			else
			{
				URI invitationUri=Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(invitingZoid), String.valueOf(inviteZoid));
				if(sendMail)
				{
					invitationUri=invitationUri.addAttribute("send.mail", "true");
				}
				invitationUri=invitationUri.addAttribute("X-Org-Merge", "true");
				RestProtoUtil.PUT(invitationUri,invBuilder.build());
			}
		}
		catch(JSONException e)
		{
			// JSON errors are logged and swallowed, so the call returns normally; when the error
			// comes before the request, nothing is written.
			LOGGER.log(Level.WARNING,"JSONException while inviting org "+inviteZoid,e);
		}
	}

	/**
	 * Merge invitations are those with status 3, the status that inviteOrg writes.
	 */
	public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long ZOID) throws IAMException {
		if (!Util.isValid(ZOID)) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		Accounts.InvitationURI uri = Accounts.getInvitationURI(ZOID).getQueryString().setCriteria(new Criteria( Accounts.RESOURCE.INVITATION.INVITE_STATUS , 3)).build();
		AccountsProto.Account.Invitation[] invitations = RestProtoUtil.getAllMessages(uri);
		if (invitations == null) {
			return null;
		}
		List<AccountsProto.Account.Invitation> invList = new ArrayList<>(invitations.length);
		for (AccountsProto.Account.Invitation invitation : invitations) {
			invList.add(invitation);
		}
		return invList;
	}

	public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long invitingZoid) throws IAMException {
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid, int inviteStatus) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	/**
	 * Defaults to status 0.
	 */
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException {
			return Util.ORGAPI.getOrgInvitations(zoid, 0, start, limit);
	}

	/**
	 * Pages invitations by status, with status -1 selecting statuses 1, 3, 0 and 2. The paging
	 * limits are the same as for users (U122).
	 */
	@Override
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int inviteStatus, int start, int limit) throws IAMException {
		try {
			if (zoid == -1) {
				return null;
			}
			if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(zoid));
			if (inviteStatus != -1) {
				Criteria statusCri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, inviteStatus);
				inviteUri = inviteUri.getQueryString().setCriteria(statusCri).build();
			} else {
				Criteria cri = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 1)
						.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 3))
						.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 0))
						.or(new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 2));
				inviteUri = inviteUri.getQueryString().setCriteria(cri).build();
			}
			AccountsProto.Account.Invitation[] invites = RestProtoUtil.getAllMessages(inviteUri, start, limit);
			if (invites == null || invites.length <= 0) {
				return null;
			}
			Collection<OrgInvitation> orgInvites = new ArrayList<>(invites.length);
			for (AccountsProto.Account.Invitation invite : invites) {
				OrgInvitation oi = ProtoToZliteUtil._toOrgInvitation("" + zoid, invite);
				orgInvites.add(oi);
			}
			return orgInvites;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Invitations for the listed emails, converted with the ZAID resolved from the ZOID. Returns
	 * null for -1, an unresolved ZAID, or no matches.
	 */
	public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException {
		try {
			if (zoid == -1) {
				return null;
			}
			Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds)).build();
			AccountsProto.Account.Invitation[] invites = RestProtoUtil.getAllMessages(inviteUri);
			String zaid = RestProtoUtil.getZAIDFromZOID(zoid);
			if (zaid == null || zaid.isEmpty()) {
				return null;
			}
			if (invites == null || invites.length <= 0) {
				return null;
			}
			List<OrgInvitation> orgInvites = new ArrayList<OrgInvitation>(invites.length);
			for (AccountsProto.Account.Invitation invite : invites) {
				OrgInvitation u = ProtoToZliteUtil._toOrgInvitation(zaid, invite);
				orgInvites.add(u);
			}
			return orgInvites;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Sets one time zone on every user of an active org; returns true when at least one user was
	 * updated.
	 */
	public boolean updateTimeZoneForAllOrgUsers(long ZOID, String timeZone) throws IAMException {
		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Org org = Util.ORGAPI.getOrg(ZOID);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} else if (org.getOrgStatus() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		// TimeZone.getTimeZone returns GMT for an unknown id, so an id that does not come back
		// unchanged is rejected with U165. "Asia/Tokyo" passes; "Mars/Base" does not.
		if (!IAMUtil.isValid(timeZone) || TimeZone.getTimeZone(timeZone).getID().equals(timeZone) == false) {
			throw new IAMException(IAMException.IAMErrorCode.U165);
		}
		int count = com.zoho.accounts.internal.util.Util.updateTimeZoneForOrg(String.valueOf(ZOID), timeZone);
		return count > 0;
	}

	/**
	 * Writes one policy; an empty value deletes it. Known OrgPolicy keys must match their own rule
	 * (O133) and the per-key rules below. Keys known only as internal policies need IAM
	 * administrator or support admin (ACL01). Any other key gives O130.
	 */
	public boolean updateOrgPolicy(String zoid, String policyKey, String policyValue) throws IAMException {
		if (!IAMUtil.isValidZid(zoid)) {
			return false;
		}
		long ZOID = IAMUtil.getLong(zoid);
		Util.getValidatedOrg(zoid);
		OrgPolicy.Policy policyEnum = OrgPolicy.Policy.getPolicy(policyKey);
		try {
			if (policyEnum != null) {
				Accounts.PolicyURI puri = Accounts.getPolicyURI(zoid, policyEnum.getName());
				if (IAMUtil.isValid(policyValue)) {
					if (!policyEnum.matches(policyValue)){
						throw new IAMException(IAMException.IAMErrorCode.O133);
					}
					switch (policyEnum) {
					case ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS:
						// The domain-restriction policy needs a provisioning domain list; a null
						// list returns false with nothing written.
						List<OrgDomain> orgDomain = Util.ORGAPI.getAllOrgDomain(ZOID, AccountsConstants.OrgDomainType.USER_PROVISIONING);
						if (orgDomain == null) {
							return false;
						}
						break;
					case APP_PASSWORD_LEN:
						// The app password length must lie within app.pwd.length (12 by default)
						// and the org's default maximum, else O133.
						long minLength = Long.valueOf((int) AccountsConfiguration.getConfigurationTyped("app.pwd.length",12));
						long maxLength = Util.getUserPasswordDefaultMaxLength(zoid);
						long length = Util.getLong(policyValue);
						if (length < minLength || length > maxLength){
							throw new IAMException(IAMException.IAMErrorCode.O133, "App Password length should be between "+ minLength + " - "+maxLength);
						}
						break;
					case MAX_USERS:
						// A value below the current limit returns true without writing. A raise of
						// more than max.org.users.update (2000 by default) needs an IAM admin or
						// support admin: going from 100 to 2500 is a raise of 2400 and needs one.
						long count = Util.getLong(policyValue);
						OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(ZOID);
						long maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
						if(count < maxAllowedUsers) {
							return true;
						}
						String[] roles = new String[] {"IAMAdmininistrator","IAMSupportAdmin"};
						if((count - maxAllowedUsers > Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000"))) && !Util.isUserinIAMRole(IAMUtil.getCurrentUser(),roles)){
							throw new IAMException(IAMException.IAMErrorCode.O129);
						}
						break;
					case USER_EXPIRY_NOTIFICATION_INTERVAL :
						//validation notification interval repetition
						//check number of interval With ACCOUNTS PROPERTY
						String[] intervals = policyValue.split(",");
						// The count is checked before duplicates are removed. The stored value is
						// then sorted ascending and de-duplicated, so "7,1,3,3" becomes "1,3,7".
						int allowedNotificationIntervals = (int)AccountsConfiguration.getConfigurationTyped("userexpiry.notify.max.allowed.intervals", 5);
						if(intervals.length > allowedNotificationIntervals) {
							throw new IAMException(IAMException.IAMErrorCode.O133);
						}
						SortedSet <Integer> notificationIntervals = new TreeSet<>((e1,e2) -> Integer.compare(e1, e2));
						for(String eachInterval : intervals) {
							int threshold = IAMUtil.getInt(eachInterval);
							notificationIntervals.add(threshold);
						}
						String sortedNotificationInterval = "";
						for(int eachIntervals : notificationIntervals){
							if(!sortedNotificationInterval.isEmpty()){
								sortedNotificationInterval += ",";
							}
							sortedNotificationInterval += eachIntervals;
						}
						policyValue = sortedNotificationInterval;
						break;
					default:
						break;
					}
					RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyEnum.getName()).setPolicyValue(policyValue).build());
					// As in updateOrgPolicy(long, OrgPolicy), the two-factor key also sets the
					// default auth domain's MFA policy, creating the auth domain first if missing.
					if(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG == policyEnum) {
						AccountsProto.Account.AuthDomain authDomain = Accounts.getAuthDomainURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
						if (authDomain == null) {
							Accounts.getAuthDomainURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true").POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
						}
						RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true"), AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(policyValue) == true ? 1 : 0).build());
					}
					return true;
				} else {
					RestProtoUtil.DELETE(puri);
					return true;
				}
			} else if (AccountsInternalConst.AccountsInternalPolicy.isValidPolicy(policyKey)) {
				String[] roles = new String[] {"IAMAdmininistrator","IAMSupportAdmin"};
				if(!Util.isUserinIAMRole(IAMUtil.getCurrentUser(),roles)){
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
				Accounts.PolicyURI puri = Accounts.getPolicyURI(zoid, policyKey);
				if(IAMUtil.isValid(policyValue)) {
					RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyKey).setPolicyValue(policyValue).build());
				} else {
					RestProtoUtil.DELETE(puri);
				}
				return true;
			}else {
				throw new IAMException(IAMException.IAMErrorCode.O130);
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			} else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
	}

	@Override
	public boolean updateOrgPolicy(long zoid, String policyKey, String policyValue) throws IAMException {
		return updateOrgPolicy(String.valueOf(zoid), policyKey, policyValue);
	}

	/**
	 * Removes a user from an org, with two guards. A verified provisioning domain blocks it (O131)
	 * unless forceDissociate is set. An app account of the user that is not in the org's
	 * auto-provision configuration blocks it (O132), and force does not lift that.
	 */
	public void dissociateUserFromOrg(long zoid, long zuid, boolean forceDissociate) throws IAMException {
		if (zoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.O111);
		}
		List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(zoid, AccountsConstants.OrgDomainType.USER_PROVISIONING);
		if (domains != null) {
			for (OrgDomain domain : domains) {
				if (domain.isVerified() && !forceDissociate) {
					throw new IAMException(IAMException.IAMErrorCode.O131);
				}
			}
		}
		try {
			List<AccountsProto.Account.AppAccount> apps = Util.appAccountAPI.getAppAccounts(zuid);
			AccountsProto.Account.AccountConfiguration config = Accounts.getAccountConfigurationURI(zoid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
			ArrayList<String> zaaids = new ArrayList<String>();
			if(config != null) {
				// Each config entry is split at "--" and its first part kept as a ZAAID;
				// "111--a,222--b" gives 111 and 222.
				String[] confs = config.getConfigValue().split(",");
				for(String conf : confs) {
					zaaids.add(conf.split("--")[0]);
				}
			}
			for (AccountsProto.Account.AppAccount app: apps) {
				if (!zaaids.contains(app.getZaaid())) {
					throw new IAMException(IAMException.IAMErrorCode.O132);
				}
			}
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		removeUserFromOrg(zuid, zoid);
	}

	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException {
		return (AccountsProto.Account.Logo) RestProtoUtil.GET(Accounts.getLogoURI(zaid));
	}

	@Override
	public boolean addOrgDomain(long ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		return addOrgDomain(String.valueOf(ZOID), orgDomain, isPrimary, isRegisteredByZoho, -1) != null;
	}

	@Override
	public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		return addOrgDomain(ZOID, orgDomain, isPrimary, isRegisteredByZoho, -1) ;
	}

	/**
	 * Verifies a domain by one method. On success it stores the domain as verified, with the
	 * method, the verifier, VERIFIED status and the status time, plus the expiry when positive.
	 * Types are 0 for an HTML file, 1 for a CNAME from the domain's CNAME host, 2 for a TXT record
	 * and 3 for a service's custom CNAME. Any other type returns false without a check.
	 */
	private boolean verifyDomain(OrgDomain domain, int verificationType, String verifiedBy, long expiryDate) throws IAMException {
		if (domain == null) {
			throw new IAMException(IAMException.IAMErrorCode.O134);
		}
		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), String.valueOf(domain.getZOID()), true, null, AccountsConstants.AppRoleOperation.DOMAIN_MANAGEMENT)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Accounts.DomainURI domainUri = Accounts.getDomainURI(domain.getZOID(), domain.getDomainName());
		boolean isVerified = false;
		switch (verificationType) {
		case 0:
			try {
				isVerified = IAMUtil.verifyDomainUsingHTML(domain.getDomainHTMLVerificationURL(), domain.getVerCode());
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Exception while verifying domain by html: {" + domain.getDomainName() + "} ", e);
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			break;

		case 1:
			try {
				// The record checked is the domain's CNAME prefix joined to the domain; prefix ab
				// and example.com give ab.example.com, checked against IAMUtil's CNAME
				// destination.
				isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(domain.getDomainCNAME() + "." + domain.getDomainName(),
						IAMUtil.getDomainCNAMEDestination());
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Exception while verifying domain by cname: {" + domain.getDomainName() + "} ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			break;

		case 2:
			try {
				isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(domain.getDomainName(),
						domain.getDomainTXTRecord());
			} catch (final Exception e) {
				LOGGER.log(Level.WARNING, "Exception while verifying domain by txt: {" + domain.getDomainName() + "} ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			break;
		case 3:			
			String serviceName = InvokerUtil.getRequestServiceName();
			if (serviceName == null) {
				throw new IAMException(IAMException.IAMErrorCode.APP101);
			} else {
				String cnameValue = AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.CUSTOM_CNAME_DOMAIN);
				if (cnameValue == null) {
					throw new IAMException(IAMException.IAMErrorCode.APP102);
				} else {
					// A custom CNAME needs the calling service's CUSTOM_CNAME_DOMAIN setting
					// (APP101 without a service, APP102 without the setting) and the ACCESS_DOMAIN
					// type (ODM05). It also needs a verified parent domain in the same org: ODM06
					// when no parent is stored, ODM07 when none is verified.
					if(domain.getDomainTypeInt() != AccountsConstants.OrgDomainType.ACCESS_DOMAIN.getType()){
						throw new IAMException(IAMException.IAMErrorCode.ODM05);
					}
					String domainName = domain.getDomainName();
					int lastindex = domainName.lastIndexOf('.');
					List<String> baseDomains = new ArrayList<String>();
					// Parents are collected shortest first; app.sub.example.com gives example.com
					// and sub.example.com.
					while (lastindex > 0) {
						lastindex = domainName.lastIndexOf('.', lastindex - 1);
						if (lastindex > 0) {
							String baseDomain = domainName.substring(lastindex + 1);
							baseDomains.add(baseDomain);
						}
					}
					AccountsProto.Account.Domain[] orgBaseDomains = RestProtoUtil.GETS(Accounts.getDomainURI(domain.getZOID()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, baseDomains.toArray())).build());
					if (orgBaseDomains == null || orgBaseDomains.length == 0) {
						throw new IAMException(IAMException.IAMErrorCode.ODM06);
					} else {
						for(AccountsProto.Account.Domain orgBaseDomain : orgBaseDomains) {
							if (orgBaseDomain.getIsVerified()) {
								isVerified = true;
								break;
							}
						}
						if (isVerified == false) {
							throw new IAMException(IAMException.IAMErrorCode.ODM07);
						}
					}

					try {
						// The parent check only opens the way to the CNAME check; the CNAME result
						// then replaces isVerified.
						isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(domain.getDomainName(), cnameValue);
					} catch (final Exception e) {
						LOGGER.log(Level.WARNING, "Exception while verifying domain by cname: {" + domain.getDomainName() + "} ", e);
						throw new IAMException(IAMException.IAMErrorCode.Z101);
					}
				}
			}
			break;
		default:
			break;
		}
		if (isVerified) {
			AccountsProto.Account.Domain.Builder builder = AccountsProto.Account.Domain.newBuilder().setIsVerified(true).setVerifiedBy(verifiedBy).setVerificationMode(verificationType).setStatus(OrgDomain.DomainStatus.VERIFIED.dbValue()).setStatusModifiedTime(System.currentTimeMillis());
			if (expiryDate > 0) {
				builder.setExpiryDate(expiryDate);
			}
			RestProtoUtil.PUT(domainUri, builder.build());
			return true;
		} 
		return false;
	}

    /**
     * The domain is looked up by name alone; a null result gives O134 in verifyDomain.
     */
    public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy, long expiryDate) throws IAMException {
        OrgDomain domain = Util.ORGAPI.getOrgDomain(orgDomain);
        return verifyDomain(domain, verificationType, verifiedBy, expiryDate);
    }

    @Override
    public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy) throws IAMException {
        return this.verifyOrgDomain(orgDomain, verificationType, verifiedBy, -1L);
    }

    public boolean verifyOrgDomain(String zoid, String orgDomain, int verificationType) throws IAMException {
        OrgDomain domain = Util.ORGAPI.getOrgDomain(zoid, orgDomain);
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // The current user is recorded as the verifier
        return verifyDomain(domain, verificationType, currentUser.getZuid(), -1L);
    }

    @Override
    public boolean upsertDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
        return this.upsertOrgDesignation(zaid, designation) != null;
    }

    /**
     * Updates when the designation has an id and creates it otherwise, returning the id from the
     * response. A null designation gives null, and an empty display name gives U175.
     */
    public String upsertOrgDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
        try {
            String designationId = null;
            if (designation == null) {
                return null;
            }
            if (!IAMUtil.isValid(designation.getDisplayName())) {
                throw new IAMException(IAMException.IAMErrorCode.U175);
            }
            if (!designation.getDesignationId().isEmpty()) {
                designationId = Accounts.getDesignationsURI(zaid, designation.getDesignationId()).PUT(designation).getResourceInstance();
            } else {
                designationId = Accounts.getDesignationsURI(zaid).POST(designation).getResourceInstance();
            }
            return designationId;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while upsertDesignation : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    /**
     * Pages designations ordered by display name. An empty ZAID gives null and bad paging gives
     * U122.
     */
    public List<Designation> getAllDesignation(String zaid, int start, int limit, boolean isAsc) throws IAMException {
        try {
            if (!Util.isValid(zaid)) {
                return null;
            }
            if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.DesignationsURI uri = Accounts.getDesignationsURI(zaid);
            uri.getQueryString().setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), isAsc).setLimit(start, limit);
            AccountsProto.Account.Designations[] desProtos = uri.GETS();
            List<Designation> designations = ProtoToZliteUtil.toAllDesignations(desProtos);
            return designations;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    /**
     * The designation id must pass isValidZid (U150), and the org is validated before the delete.
     */
    public boolean deleteDesignation(String zaid, String desigId) throws IAMException {
        if (!IAMUtil.isValidZid(desigId)) {
            throw new IAMException(IAMException.IAMErrorCode.U150);
        }
        try {
            Util.getValidatedOrg(zaid);
            return Accounts.getDesignationsURI(zaid, desigId).DELETE();
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while deleteDesignation : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public Designation getDesignationById(String zaid, String designationId) throws IAMException {
        try {
            if (!Util.isValid(designationId)) {
                return null;
            }
            return ProtoToZliteUtil.toDesignation(Accounts.getDesignationsURI(zaid, designationId).GET());
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    /**
     * Matches the display name exactly; an empty name gives null.
     */
    @Override
    public Designation getDesignationByName(String zaid, String designationName) throws IAMException {
        try {
            if (!Util.isValid(designationName)) {
                return null;
            }
            Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
            duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.EQUALS, designationName));
            return ProtoToZliteUtil.toDesignation(duri.GET());
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    /**
     * Up to the iterator threshold of ids (U122 otherwise), ordered by display name; an empty ZAID
     * gives O102.
     */
    public List<Designation> getDesignationsByIds(String zaid, String[] designationIds) throws IAMException {
        try {
            if (!Util.isValid(zaid)) {
                throw new IAMException(IAMException.IAMErrorCode.O102);
            }
            if (designationIds == null) {
                return null;
            }
            if (designationIds.length < 1 || designationIds.length > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
            duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DESIGNATION_ID, Criteria.Comparator.IN, designationIds)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
            AccountsProto.Account.Designations[] desProtos = duri.GETS();
            List<Designation> designations = ProtoToZliteUtil.toAllDesignations(desProtos);
            return designations;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public List<Designation> getDesignationsByNames(String zaid, String[] designationNames) throws IAMException {
        try {
            if (!Util.isValid(zaid)) {
                throw new IAMException(IAMException.IAMErrorCode.O102);
            }
            if (designationNames == null) {
                return null;
            }
            if (designationNames.length < 1 || designationNames.length > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
            duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.IN, designationNames)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
            AccountsProto.Account.Designations[] desProtos = duri.GETS();
            List<Designation> designations = ProtoToZliteUtil.toAllDesignations(desProtos);
            return designations;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    /**
     * Looks up a managed device, with its users, under the org resolved from zid. The lookup key
     * is the token encrypted with the MDM label when toBeEncrypted is set, else the token as
     * given. The returned details hold the plain token in both cases, decrypting the given token
     * in the second. Resource and other failures are logged at SEVERE and give null.
     */
    @Override
    public ManagedDeviceDetails getManagedDeviceDetails(String zid, String mdmToken, boolean toBeEncrypted) throws IAMException {
        if (Util.isValid(zid) && Util.isValid(mdmToken)) {
            try {
                String zoid = RestProtoUtil.getZAIDFromZAAID(zid);
                AccountsProto.Account.ManagedDevice managedDevice = null;
                managedDevice = (AccountsProto.Account.ManagedDevice) (Object) Accounts.getManagedDeviceURI(zoid, toBeEncrypted ? CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), mdmToken, true) : mdmToken).addSubResource(Accounts.RESOURCE.MANAGEDDEVICEUSERS.table()).GET();
                if (managedDevice == null) {
                    return null;
                }
                ManagedDeviceDetails deviceDetails = new ManagedDeviceDetails(toBeEncrypted ? mdmToken : CryptoUtil.EARDecrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), mdmToken, true), managedDevice.getApiToken(), managedDevice.getTokenSalt(), managedDevice.getStatus(), managedDevice.getRestrictedType(), zid, managedDevice.getSecurityScore());
                List<ManagedDeviceDetailsUsers> users = new ArrayList<>();
                if (managedDevice.getManagedDeviceUsersList() != null && !managedDevice.getManagedDeviceUsersList().isEmpty()) {
                    for (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers u : managedDevice.getManagedDeviceUsersList()) {
                        ManagedDeviceDetailsUsers user = new ManagedDeviceDetailsUsers(u.getZid(), ManagedDeviceDetailsUsers.ManagedDevicesZIDType.getZIDType(u.getZidType()));
                        users.add(user);
                    }
                } else {
                    // Without explicit users the device belongs to the whole org
                    ManagedDeviceDetailsUsers user = new ManagedDeviceDetailsUsers(zoid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType.ORG);
                    users.add(user);
                }
                deviceDetails.setDeviceUsers(users);
                return deviceDetails;
            } catch (IAMException e) {
                throw e;
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0}", new Object[]{zid});
                return null;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0}", new Object[]{zid});
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the same "--" parsing as dissociateUserFromOrg; null when the configuration is absent
     * or empty.
     */
    public List<String> getAutoProvisionedAppAccountList(String zaid) throws IAMException {
        AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if (configuration != null && Util.isValid(configuration.getConfigValue())) {
            String[] apps = configuration.getConfigValue().split(",");
            List<String> result = new ArrayList<>();
            for(String app : apps) {
                result.add(app.split("--")[0]);
            }
            return result;
        }
        return null;
    }

    /**
     * Can only clear the registered flag, and clears verification with it; asking to set it gives
     * O137. Invalid input returns false.
     */
    public boolean changeDomainRegisteredByZoho(String zoid, String orgDomain, boolean isRegisteredByZoho) throws IAMException {
        if (Util.isValid(zoid) && IAMUtil.isValidDomainName(orgDomain)) {
            Util.getValidatedOrg(zoid);
            if (isRegisteredByZoho) {
                throw new IAMException(IAMException.IAMErrorCode.O137);
            }
            RestProtoUtil.PUT(Accounts.getDomainURI(zoid, orgDomain), AccountsProto.Account.Domain.newBuilder().setIsRegisteredByZoho(0).setIsVerified(false).build());
            return true;
        } else {
            return false;
        }
    }

    public Iterator<User> getExpiringUsersIterator(String zaid, long fromTimeInMilis, long toTimeInMillis) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Users of the org whose expiry lies within [from, to]. The limit must be 1 to 1000 and start
     * 0 or more (Z103). Both times must be positive, to must follow from, and the window may be at
     * most orgapi.expiry.fetch.days (30 by default) whole days, else TM001. A 30.5-day window
     * passes because the division rounds down.
     */
    public List<User> getExpiringUsers(String zaid, long fromTimeInMilis, long toTimeInMillis, int start, int limit) throws IAMException {
        Util.getValidatedOrg(zaid);
        if (start >= 0 && limit > 0 && limit <= 1000) {
            int days = (Integer) AccountsConfiguration.getConfigurationTyped("orgapi.expiry.fetch.days", 30);
            if (fromTimeInMilis > 0L && toTimeInMillis > 0L && toTimeInMillis > fromTimeInMilis && (toTimeInMillis - fromTimeInMilis) / 86400000L <= (long)days) {
                int graceTime = Integer.parseInt(AccountsConfiguration.getConfiguration("orgapi.expiry.fetch.gracetime.seconds", "3600"));
                long milliseconds = TimeUnit.SECONDS.toMillis((long)graceTime);
                // A from time older than the grace period is only logged; the query still runs.
                if (fromTimeInMilis + milliseconds <= System.currentTimeMillis()) {
                    LOGGER.log(Level.INFO, "InValid FromTime : ZAID -- {0} FromTime -- {1} CurrentTime -- {2}", new Object[]{zaid, fromTimeInMilis, System.currentTimeMillis()});
                }
                Criteria c = new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME, Criteria.Comparator.GREATER_EQUALS, fromTimeInMilis);
                Criteria c1 = c.and(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME, Criteria.Comparator.LESS_EQUALS, toTimeInMillis));
                Criteria c2 = c1.and(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME, Criteria.Comparator.NOT_EQUALS, -1));
                // Users with expiry -1 or status 8 are excluded.
                Criteria c3 = c2.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 8));
                URI uri = Accounts.getUserURI(zaid).addSubResource(Accounts.RESOURCE.USEREXTENDEDINFO.table());
                uri.getQueryString().setCriteria(c3);
                uri.getQueryString().setLimit(start, limit);
                uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
                AccountsProto.Account.User[] usersWithExpiry = (AccountsProto.Account.User[]) RestProtoUtil.GETS(uri);
                if (usersWithExpiry != null && usersWithExpiry.length >= 1) {
                    // The IAM2 slave-fetch flag is switched on only around the bulk user load.
                    AccountsUtil.setIAM2SlaveFetchEnabled(true);
                    HashSet<String> zuids = new HashSet<>(usersWithExpiry.length);
                    HashMap<String, Long> usersExpiryTime = new HashMap<>(usersWithExpiry.length, 1.0F);
                    for(AccountsProto.Account.User eachUserWithExp : usersWithExpiry) {
                        zuids.add(eachUserWithExp.getZuid());
                        usersExpiryTime.put(eachUserWithExp.getZuid(), eachUserWithExp.getUserExtendedInfo().getExpiryTime());
                    }
                    Map<String, User> users = Util.bulkUserAPI.getUsers(zuids);
                    AccountsUtil.setIAM2SlaveFetchEnabled(false);
                    List<User> outputList = new ArrayList<>();
                    if (IAMUtil.isValidMap(users)) {
                        for(Map.Entry<String, User> eachUser : users.entrySet()) {
                            User user = eachUser.getValue();
                            // Each user gets the expiry time read from its extended info.
                            user.setExpiryTime(usersExpiryTime.get(eachUser.getKey()).longValue());
                            outputList.add(user);
                        }
                    }
                    return outputList;
                } else {
                    return null;
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.TM001);
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid start or limit parameter specified");
        }
    }

    public long getDesignationsCount(String zoid) throws IAMException {
        Util.getValidatedOrg(zoid);
        return RestProtoUtil.COUNT(Accounts.getDesignationsURI(zoid));
    }

    /**
     * Upserts the org's default routing policy under the DEFAULT display name. A null policy or an
     * empty ZAID gives Z233. Errors are logged and rethrown.
     */
    public boolean updateDefaultRoutingPolicy(String zaid, RoutingPolicy rpPolicy) throws IAMException {
        if (IAMUtil.isValid(zaid)) {
            if (rpPolicy == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z233);
            } else {
                try {
                    RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
                    rpPolicy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
                    if (rPolicy != null) {
                        Util.routingPolicyAPI.updateRoutingPolicy(zaid, rPolicy.getPolicyId(), rpPolicy, null, null);
                    } else {
                        Util.routingPolicyAPI.addRoutingPolicy(zaid, rpPolicy, null);
                    }
                    return true;
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while updating Default Policy", e);
                    throw e;
                }
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }

    public boolean deleteDefaultRoutingPolicy(String zaid) throws IAMException {
        if (IAMUtil.isValid(zaid)) {
            try {
                Util.routingPolicyAPI.deleteRoutingPolicy(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while deleting Default Policy", e);
                throw e;
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }

    /**
     * Creates or updates the default SAML authentication and keeps the routing policy's SAML mode
     * in step. With no stored SAML, an authentication is required (Z233) and is added with the
     * attributes. With stored SAML, it is updated with both attribute lists. The routing policy
     * used is the old-SAML one when present. An enabled value of -1 leaves the routing policy
     * alone.
     */
    public boolean updateSAMLAuthentication(String zaid, SAMLAuthentication authentication, List<SAMLJITAttribute> attribute, List<SAMLJITAttribute> deleteAttribute) throws IAMException {
        if (IAMUtil.isValid(zaid)) {
            try {
                RoutingPolicy rPolicy = getSAMLRoutingPolicy(zaid);
                SAMLAuthentication samlAuth = Util.routingPolicyAPI.getSAMLAuthentication(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                if (samlAuth == null) {
                    if (authentication == null) {
                        throw new IAMException(IAMException.IAMErrorCode.Z233);
                    }
                    authentication.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
                    Util.routingPolicyAPI.addSAMLAuthentication(zaid, authentication, attribute, null);
                }
                if (authentication != null && authentication.getEnabled() != -1) {
                    updateIdentityProvider(zaid, IdentityProviderApp.IDPAuthType.SAML, rPolicy, authentication.isEnabled());
                }
                if (samlAuth != null) {
                    Util.routingPolicyAPI.updateSAMLAuthentication(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId(), authentication, null, null, attribute, deleteAttribute);
                }
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while updating Default SAML", e);
                throw e;
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }

	/**
	 * The JWT counterpart of updateSAMLAuthentication, always using the default routing policy.
	 */
	public boolean updateJWTAuthentication(String zaid, JWTAuthentication authentication, List<RequestParameter> customParams, List<RequestParameter> deletedParams) throws IAMException {
		if(IAMUtil.isValid(zaid))
		{
			try
            {
				RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
				JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
				if(jwtAuth == null)
				{
					if(authentication != null)
					{
						authentication.setDisplayName(DefaultPolicy.DEFAULT.name());
						Util.routingPolicyAPI.addJWTAuthentication(zaid, authentication, customParams);
					}
					else
					{
						throw new IAMException(IAMErrorCode.Z233);
					}			
				}
				if(authentication != null && authentication.getEnabled() != -1)
				{
					updateIdentityProvider(zaid, IDPAuthType.JWT, rPolicy, authentication.isEnabled());
				}
				if(jwtAuth != null)
				{
					Util.routingPolicyAPI.updateJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId(),authentication, customParams, deletedParams);
				}
				return true;
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING,"Exception while updating Default JWT",e);
                throw e;
            }
		}
		throw new IAMException(IAMErrorCode.Z233);
	}
	/*
	 * Updates the default routing policy of an organization for the given identity provider type.
	 */
	private static void updateIdentityProvider(String zaid, IDPAuthType authType, RoutingPolicy rPolicy, boolean isEnabledPolicy) throws IAMException
	{
		// Enabling sets the policy's modes to just this provider's mode. Disabling with a stored
		// policy removes the mode when the policy has other modes or timeouts, and deletes the
		// whole policy when this mode is all it has. Disabling with no stored policy does nothing.
		// For example, modes [SAML] with no timeouts deletes the policy, while [SAML, JWT] only
		// loses SAML.
		boolean isUpdatePolicy = false;
        boolean isDeletePolicy = false;
		SignInPrimaryModes spMode = null;
        String[] samlIds = null;
        String[] jwtIds = null;
        if(IDPAuthType.SAML == authType)
        {
            spMode = SignInPrimaryModes.SAML;
            samlIds = new String[] {DefaultPolicy.DEFAULT.getPolicyId()};
        }
        else
        {
            spMode = SignInPrimaryModes.JWT;
            jwtIds = new String[] {DefaultPolicy.DEFAULT.getPolicyId()};
        }
        RoutingPolicy updatePolicy = new RoutingPolicy();
		if(isEnabledPolicy)
		{
            isUpdatePolicy = true;
			List<SignInPrimaryModes> primaryModes = new ArrayList<>(1);
            primaryModes.add(spMode);
            updatePolicy.setPrimaryModes(primaryModes, samlIds, jwtIds, null);
		}
		else
		{
			if(rPolicy != null)
			{
                isUpdatePolicy = true;
				List<SignInPrimaryModes> primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
				// A null mode list with no timeouts also leaves nothing to keep, so the policy is
				// deleted.
				if((primaryModes != null && (primaryModes.size() != 1 || !primaryModes.contains(spMode))) || rPolicy.getSessionTimeOut() > 0 || rPolicy.getIdleTimeOut() > 0)
                {
                    if(primaryModes != null && primaryModes.contains(spMode))
                    {
                        List<SignInPrimaryModes> removedModes = new ArrayList<>(1);
                        removedModes.add(spMode);
                        updatePolicy.removePrimaryModes(removedModes);
                    }
                }
                else
                {
                    isDeletePolicy = true;
                }
			}
		}
		if(rPolicy != null)
		{
            if(isDeletePolicy)
            {
                Util.routingPolicyAPI.deleteRoutingPolicy(zaid, rPolicy.getPolicyId());
            }
            else if(isUpdatePolicy)
            {
                Util.routingPolicyAPI.updateRoutingPolicy(zaid, rPolicy.getPolicyId(), updatePolicy,null,null);
            }
		}
		else if(isUpdatePolicy)
        {
            // With no stored policy, an enabling update creates one named DEFAULT.
            updatePolicy.setDisplayName(DefaultPolicy.DEFAULT.name());
            Util.routingPolicyAPI.addRoutingPolicy(zaid, updatePolicy, null);
        }
	}
	/*
	 * Deletes default SAML policy of the organization.
	 */
	public boolean deleteSAMLAuthentication(String zaid) throws IAMException
	{
		try
        {
			// Uses the old-SAML routing policy when present, as the SAML update does.
			RoutingPolicy rPolicy = getSAMLRoutingPolicy(zaid);
			return deleteIdentityProvider(zaid, rPolicy, IDPAuthType.SAML);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while deleting Default SAML",e);
            throw e;
        }
	}
	/*
	 * Deletes the default JWT policy of the zaid 
	 */
	public boolean deleteJWTAuthentication(String zaid) throws IAMException
	{
		try
        {
			RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
			return deleteIdentityProvider(zaid, rPolicy, IDPAuthType.JWT);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Exception while deleting Default JWT",e);
            throw e;
        }
	}
	/*
	 * Returns the old SAML routing policy if present, else the default routing policy.
	 */
	public static RoutingPolicy getSAMLRoutingPolicy(String zaid) throws IAMException
	{
		RoutingPolicy rPolicy = Util.routingPolicyAPI.getRoutingPolicy(zaid, ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId());
		return rPolicy != null ? rPolicy : Util.ORGAPI.getDefaultRoutingPolicy(zaid);
	}
	/*
	 * Deletes the default SAML or JWT identity provider of an organization.
	 */
	private static boolean deleteIdentityProvider(String zaid, RoutingPolicy rPolicy, IDPAuthType authType) throws IAMException
	{
		 // Applies the same keep-or-delete rule to the routing policy as updateIdentityProvider,
		 // then deletes the default authentication record. Returns false only for an empty ZAID.
		 if(IAMUtil.isValid(zaid))
	        {    
	            SignInPrimaryModes spMode = IDPAuthType.SAML == authType ? SignInPrimaryModes.SAML : SignInPrimaryModes.JWT;
				if(rPolicy != null)
				{
                    List<SignInPrimaryModes> primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
                    if((primaryModes != null && (primaryModes.size() != 1 || !primaryModes.contains(spMode))) || rPolicy.getSessionTimeOut() > 0 || rPolicy.getIdleTimeOut() > 0)
                    {
                        if(primaryModes != null && primaryModes.contains(spMode))
                        {
                            RoutingPolicy updatePolicy = new RoutingPolicy();
	                        List<SignInPrimaryModes> removedModes = new ArrayList<>(1);
	                        removedModes.add(spMode);
	                        updatePolicy.removePrimaryModes(removedModes);
                            Util.routingPolicyAPI.updateRoutingPolicy(zaid, rPolicy.getPolicyId(), updatePolicy,null,null);
                        }
                    }
                    else
                    {
                        Util.routingPolicyAPI.deleteRoutingPolicy(zaid, rPolicy.getPolicyId());
                    }
				}
				if(IDPAuthType.SAML == authType)
                {
                    Util.routingPolicyAPI.deleteSAMLAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
                }
                else
                {
                    Util.routingPolicyAPI.deleteJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
                }
				return true;
	        }
		return false;
	}
	/*
	 * Updates default MFA policy of an organization.
	 */
	public boolean updateMFAPolicy(String zaid, ConditionalPolicy cPolicy) throws IAMException
	{
		 // Updates the default MFA conditional policy when it exists. Otherwise creates it with
		 // the default id, WEBCLIENT as the allowed client when none is set, and a display name
		 // when none is given. A null policy or an empty ZAID gives Z233.
		 if(IAMUtil.isValid(zaid) && cPolicy != null)
	        {
	            try
	            {
                    List<String> policyIds = new ArrayList<>();
                    policyIds.add(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                    policyIds.add("deny_" + ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                    List<ConditionalPolicy> policyList = Util.conditionalPolicyAPI._getConditionalPolicyList(zaid, policyIds);
                    boolean isMFAPolicy = false;
                    String ipDisplayName = null;
                    if(policyList != null && !policyList.isEmpty())
                    {
                        for(ConditionalPolicy policy : policyList)
                        {
                            if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(policy.getConditionalId()))
                            {
                                isMFAPolicy = true;
                            }
                            else
                            {
                                ipDisplayName = policy.getDisplayName();
                            }
                        }
                    }
                    if(isMFAPolicy)
                    {
                        Util.conditionalPolicyAPI.updateConditionalPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId(), cPolicy, null, null, null,null);
                    }
                    else
                    {
                        if(!IAMUtil.isValid(cPolicy.getAllowedClients()))
                        {
                            List<ClientApp> apps = new ArrayList<>();
                            apps.add(ClientApp.WEBCLIENT);
                            cPolicy.setAllowedClients(apps);
                        }
                        AccountsProto.Account.ConditionalPolicy.Builder conditionalPolicy = ProtoToZliteUtil.toConditionalPolicy(cPolicy).toBuilder();
                        conditionalPolicy.setConditionId(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                        if(!IAMUtil.isValid(cPolicy.getDisplayName()))
                        {
                            // When the deny policy already uses the DEFAULT name, the new policy
                            // is named "Default MFA Policy"; otherwise it is named DEFAULT.
                            String mfaDisplayName = ConditionalPolicy.DefaultPolicy.DEFAULT.name().equalsIgnoreCase(ipDisplayName) ? "Default MFA Policy" : ConditionalPolicy.DefaultPolicy.DEFAULT.name();
                            conditionalPolicy.setDisplayName(mfaDisplayName);
                        }
                        RestProtoUtil.POST(Accounts.getConditionalPolicyURI(zaid), conditionalPolicy.build());
                    }
					return true;
	            }
	            catch(Exception e)
	            {
	                LOGGER.log(Level.WARNING,"Exception while updating MFAPolicy",e);
	                throw e;
	            }
	        }
	        throw new IAMException(IAMErrorCode.Z233);
	}
	/*
	 * Deletes the default MFA policy of an organization.
	 */
	public boolean deleteMFAPolicy(String zaid) throws IAMException
	{
		if(IAMUtil.isValid(zaid))
        {
            try
            {
                Util.conditionalPolicyAPI.deleteConditionalPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
                return true;
            }
            catch(Exception e)
            {
                LOGGER.log(Level.WARNING,"Exception while deleting MFAPolicy",e);
                throw e;
            }
        }
        throw new IAMException(IAMErrorCode.Z233);
	}
	/*
	 * Returns the default routing policy of an organization.
	 */
	@Override
	public RoutingPolicy getDefaultRoutingPolicy(String zaid) throws IAMException
	{
		return Util.routingPolicyAPI.getRoutingPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
	}
	
	/*
	 * returns default SAML
	 */
	public SAMLAuthentication getSAMLAuthentication(String zaid) throws IAMException{
		// The SAML record is reported as disabled unless the routing policy (old-SAML or default)
		// is enabled and enforces SAML.
		SAMLAuthentication samlAuth = Util.routingPolicyAPI.getSAMLAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
		if(samlAuth != null && samlAuth.isEnabled())
		{
			List<SignInPrimaryModes> primaryModes = null;
			RoutingPolicy rPolicy = getSAMLRoutingPolicy(zaid);
			if(rPolicy != null && rPolicy.isEnabled())
			{
				primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
			}
			if(primaryModes == null || !primaryModes.contains(SignInPrimaryModes.SAML))
			{
				samlAuth.setEnabled(false);
			}
		}
		return samlAuth;
	}

	/*
	 * returns default JWT
	 */
	public JWTAuthentication getJWTAuthentication(String zaid) throws IAMException{
		// The JWT record is reported as disabled unless the default routing policy is enabled and
		// enforces JWT.
		JWTAuthentication jwtAuth = Util.routingPolicyAPI.getJWTAuthentication(zaid, DefaultPolicy.DEFAULT.getPolicyId());
		if(jwtAuth != null && jwtAuth.isEnabled())
		{
			List<SignInPrimaryModes> primaryModes = null;
			RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
			if(rPolicy != null && rPolicy.isEnabled())
			{
				primaryModes = rPolicy.getEnforcedSigninPrimaryModes();
			}
			if(primaryModes == null || !primaryModes.contains(SignInPrimaryModes.JWT))
			{
				jwtAuth.setIsEnable(false);
			}
		}
		return jwtAuth;
	}

	/*
	 * returns default MFA Policy
	 */
	public ConditionalPolicy getMFAPolicy(String zaid) throws IAMException{
		// Returns null unless the default policy's access control is ALLOW_WITH_MFA.
		ConditionalPolicy policy = Util.conditionalPolicyAPI.getConditionalPolicy(zaid, DefaultPolicy.DEFAULT.getPolicyId());
		return policy != null && AccessControl.ALLOW_WITH_MFA == policy.getAccessControl() ? policy : null;
	}

	/**
	 * The org's custom field definitions (name, default value, data type) by field name.
	 */
	@Override
	public VOMap<com.adventnet.iam.CustomField> getCustomFields(String zoid) throws IAMException {
		// An invalid ZOID gives Z103; an org with no stored fields gives an empty map.
		if (!IAMUtil.isValidZid(zoid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AccountsProto.Account.CustomFields[] protoCustomFields = (AccountsProto.Account.CustomFields[]) RestProtoUtil.GETS(Accounts.getCustomFieldsURI(zoid));
		VOMap<com.adventnet.iam.CustomField> customFields = new VOMap<com.adventnet.iam.CustomField>();
		if (protoCustomFields != null) {
			for (AccountsProto.Account.CustomFields customField : protoCustomFields) {
				// Fields without a default value get null as their default.
				customFields.put(customField.getCustomFieldName(), new com.adventnet.iam.CustomField(customField.getCustomFieldName(), customField.hasDefaultValue() ? customField.getDefaultValue() : null, com.adventnet.iam.CustomField.DataTypes.getType(customField.getDataType())));
			}
		}
		return customFields;
	}

	/**
	 * The IP ranges of the org's deny policy ("deny_" and the default policy id): the ranges of
	 * the org IP address its first IP condition names. A disabled deny policy with IP conditions
	 * gives IP113.
	 */
	@Override
	public List<IPRange> getIPRestrictedRange(String zaid) throws IAMException {
		ConditionalPolicy denyIPPolicy = Util.conditionalPolicyAPI.getConditionalPolicy(zaid, "deny_" + DefaultPolicy.DEFAULT.getPolicyId()); //No I18N
		com.adventnet.iam.ConditionalAccess ipAccess = AccountsUtil.getIPConditionalAccessFromPolicy(denyIPPolicy);
		if (ipAccess == null || ipAccess.getConditionValues() == null || ipAccess.getConditionValues().length == 0) {
			return null;
		}
		if (!denyIPPolicy.isEnabled()) {
			throw new IAMException(IAMErrorCode.IP113);
		}
		Map<String, List<IPRange>> orgIPRange = Util.conditionalPolicyAPI.getAllOrgIPAddress(zaid);
		// Only the first condition value is used, as the key into the org's IP address map.
		String ipid = ipAccess.getConditionValues()[0];
		return IAMUtil.isValidMap(orgIPRange) ? orgIPRange.get(ipid) : null;
	}

}
