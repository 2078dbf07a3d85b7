/*
 * Serves organisation operations for a client-portal account by turning each call into REST
 * requests on Accounts resource URIs. The requests carry AccountsProto messages and go through
 * RestProtoUtil. Most methods ignore their ZOID argument and act on the account id from the shared
 * OrgModelPortalUtil field, and most of those first confirm the account through
 * Util.ORGAPI.getOrg, failing with O101 if it is not valid. Protos that are read back become IAM
 * value objects through ProtoToZliteUtil, and a few counts and user listings are handed to
 * OrgAPIRestProtoImpl or Util.ORGAPI. A large share of the interface throws
 * UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.CentralOrgData;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Extends Cacheable and implements OrgInternalAPI, so callers reach it through that interface. The
 * only instance state is the util field below, and every method that resolves "the current
 * account" reads it.
 */
public class OrgPortalAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
    
    private static final Logger LOGGER = Logger.getLogger(OrgPortalAPIRestProtoImpl.class.getName());
    
	/**
	 * Source of the account id for nearly every method here: getZaid() returns it as a string, and
	 * callers parse it with IAMUtil.getLong where a long is needed. Replacing or sharing this
	 * object changes which account every call acts on.
	 */
	private OrgModelPortalUtil util= new OrgModelPortalUtil();
	
	/**
	 * Creates an enabled CLIENT account from orgName and displayName only; screenName, hipDigest
	 * and hipImageText are not read. The new id is the resource-instance part of the URI that the
	 * POST returns, parsed with Long.valueOf, so a non-numeric instance would raise
	 * NumberFormatException.
	 */
	public long addOrg(String orgName, String displayName, String screenName, String hipDigest, String hipImageText) throws IAMException {
			
		       AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder()
		    		                        .setAccountName(orgName)
		    		                        .setDisplayName(displayName)
		    		                        .setAccountType(AccountsConstants.AccountType.CLIENT.name())
		    		                        .setIsEnabled(true);
		    				
		        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI(), ab.build());
				return Long.valueOf(ouri.getResourceInstance());
	}

	@Override
	public long addOrg(String orgName, String displayName, long contactZUID)
			throws IAMException {
		// Same request as the five-argument overload, except the contact is recorded in the
		// account's createdBy field as a decimal string, e.g. contactZUID 42 becomes "42".
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder()
                .setAccountName(orgName)
                .setCreatedBy(String.valueOf(contactZUID))
                .setDisplayName(displayName)
                .setAccountType(AccountsConstants.AccountType.CLIENT.name())
                .setIsEnabled(true);

        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI(), ab.build());

        return Long.valueOf(ouri.getResourceInstance());
	}

    @Override
    public boolean updateOrgPolicy(long ZOID, OrgPolicy orgPolicy) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }
	public long addOrg(String orgName, String displayName, long contactZUID,
			String hipDigest, String hipImageText) throws IAMException {
			
		// Hands off to the hip-aware overload with a null screen name; contactZUID is not
		// forwarded, so the created account carries no createdBy value.
		return addOrg(orgName, displayName, null, hipDigest, hipImageText);
	}

	@Override
	public boolean addOrgDomain(long ZOID, String orgDomain,
			boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		// Unlike the neighbouring stubs, this overload reports itself as deprecated rather than
		// unsupported; the String-ZOID addOrgDomain further down is the working variant.
		throw new UnsupportedOperationException("Method is Deprecated");
	}

	public boolean addOrgAliasedDomain(long ZOID, String primarydomain,
			String aliasedDomain, boolean isRegisteredByZoho) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addOrgLocation(long ZOID, String locationName,
			Address address, boolean isPrimary) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addOrgLocation(long ZOID, String locationName,
			Address address) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean deleteOrg(long ZOID) throws IAMException {
		
		// The ZOID argument is not used; the account comes from util. Each later mutation in this
		// method targets this zaid.
		long zaid = IAMUtil.getLong(util.getZaid());
		
		// This check sits outside the try, so an invalid account surfaces as IAMException O101
		// rather than the false return that the catch gives for later failures.
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
    		}
		
		try
        {
                // Applies user status 2 to the account's whole user collection in one PUT, before
                // the account itself is disabled on the next line.
                AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setUserStatus(2);
                RestProtoUtil.PUT(Accounts.getUserURI(zaid), uB.build());
                RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setIsEnabled(false).build());
                
                //Remove all the mobile associated with the org.
                AccountsProto.Account.User.UserMobile[] ums =  Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
                Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@").GETS();

                if(ums != null)
                {
                        RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
                        RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
                }
                
                //Remove all the secondary mail associated with the org.
                RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@"));
                
                return true;
        }
        catch(Exception e)
        {
            // Any failure after the validity check lands here. The status and disable PUTs already
            // sent stay in effect, and the caller only sees false.
            LOGGER.log(Level.WARNING, "Exception occured", e);

            return false;
        }
	}

	@Override
	public boolean deleteOrgDomain(String ZOID, String domainName)throws IAMException{
		
		// ZOID is not read; the domain is deleted from the util account. The validity check throws
		// O101 before any domain lookup.
		long zaid = IAMUtil.getLong(util.getZaid());
		
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
    		}
          // A name that IAMUtil.isValid rejects returns false without any remote call.
          if(!IAMUtil.isValid(domainName)){
            return false;
          }  
          if(domainName!=null){
                // The boolean returned is whatever RestProtoUtil.DELETE reports for the account's
                // domain URI.
                return RestProtoUtil.DELETE(Accounts.getDomainURI(zaid, domainName));	
          }
          return false;
	}

	@Override
	public boolean deleteOrgDomain(long ZOID, String domainName)throws IAMException {
		// Converts the id to a string and reuses the String-ZOID variant, which itself ignores the
		// id.
		return deleteOrgDomain(String.valueOf(ZOID), domainName);
	}

	public boolean deleteOrgLocation(long ZOID, String locationName)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteOrgLogo(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteOrgLogo(String ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean setAsPrimaryDomain(String domainName, boolean isPrimary) throws IAMException {
		// Alias kept for callers of the older name; behaviour is entirely changeToPrimaryDomain.
		return changeToPrimaryDomain(domainName, isPrimary);
	}

	public boolean changeToPrimaryDomain(String domainName, boolean isPrimary) throws IAMException {
		
		// A syntactically invalid domain name returns false before the account is resolved; no
		// account validity check follows in this method.
		if(!IAMUtil.isValidDomainName(domainName))  {	
			return false;
		}
		
		String zaid = util.getZaid();	
		
		// Only the isPrimary field is set, turned into an int by ProtoConverterUtil.toInt. The PUT
		// therefore carries just that field, not the rest of the domain record.
		AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setIsPrimary(ProtoConverterUtil.toInt(isPrimary)).build();
		
		RestProtoUtil.PUT(Accounts.getDomainURI(zaid,domainName), d);
		// True means only that the PUT did not throw; the result of the PUT is not inspected.
		return true;
	}

	public boolean updateDomainVerification(String domainName,
			boolean isVerified, long verifiedByZUID) throws IAMException {
		
		// Alias of changeDomainVerification with identical arguments.
		return changeDomainVerification(domainName, isVerified, verifiedByZUID);
	}

	public boolean changeDomainVerification(String domainName,
			boolean isVerified, long verifiedByZUID) throws IAMException {

            if (!IAMUtil.isValidDomainName(domainName)) {
                return false;
            }
		
		long zaid = IAMUtil.getLong(util.getZaid());
		
		Accounts.DomainURI d = Accounts.getDomainURI(zaid, domainName);
		
		// The current domain record is fetched first, so an unknown domain returns false instead
		// of creating a record through the PUT.
		AccountsProto.Account.Domain duri = RestProtoUtil.GET(d);
		
		if(duri == null){
			return false;
		}
		
		 // mergeFrom copies every fetched field before the two verification fields are overridden.
		 // Unlike changeToPrimaryDomain, the PUT therefore sends the whole record. verifiedByZUID
		 // is stored as its decimal string.
		 duri = AccountsProto.Account.Domain.newBuilder().mergeFrom(duri)
		 		                         .setIsVerified(isVerified)
		 		                         .setVerifiedBy(String.valueOf(verifiedByZUID))
		                                 .build();

		RestProtoUtil.PUT(d, duri);
	
		return true;
	}
 
	public boolean updateOrgContact(String ZOID, String ZUID) throws IAMException {
		
		// ZOID and the account are decoupled here too: the contact is set on the util account, and
		// the ZOID string is never read.
		long zaid = IAMUtil.getLong(util.getZaid());
		
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
    		}
		URI auri = Accounts.getAccountURI(zaid);
		
		
		AccountsProto.Account acc = RestProtoUtil.GET(auri);
	
		// Only an enabled account gets the new contact, which is written into createdBy as the
		// ZUID string; a disabled account returns false with no write.
		if(acc.getIsEnabled()){ 
			RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setCreatedBy(ZUID).build());
			return true;
		}
		
		return false;
	}

	@Override
	public boolean updateOrgContact(long ZOID, long ZUID) throws IAMException {
		// Both ids are turned into strings and passed to the String overload.
		return updateOrgContact(String.valueOf(ZOID), String.valueOf(ZUID));
	}

        public boolean updateOrgDisplayName(String ZOID, String displayName) throws IAMException {

		// Follows the same gate as updateOrgContact: a valid util account, then enabled state
		// decides whether the write happens.
		long zaid = IAMUtil.getLong(util.getZaid());

		if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);

		AccountsProto.Account acc = RestProtoUtil.GET(auri);

		// A missing account and a disabled account both give false; only an enabled account
		// receives a PUT that carries just the new display name.
		if (acc != null) {
			if (acc.getIsEnabled()) {
				RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setDisplayName(displayName).build());
                                return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public boolean updateOrgDisplayName(long ZOID, String displayName)	throws IAMException {

		// String form of the id is passed along, though the callee does not read it.
		return updateOrgDisplayName(String.valueOf(ZOID), displayName);
	}

	public boolean updateOrg(long ZOID, String screenName, String fullName,
			String displayName, long contactZUID) throws IAMException {
		
		// screenName is never read by this method; the account to update comes from util, not
		// ZOID.
		long zaid = IAMUtil.getLong(util.getZaid());
		
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
    		}
		
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);
		
		AccountsProto.Account a = RestProtoUtil.GET(auri);
		
		if(a == null){
			return false;
		}
		else if(contactZUID == -1){
			AccountsProto.Account a1 = AccountsProto.Account.newBuilder()
					                .setAccountName(fullName) //Here the param 'fullName' is passed to setAccountName()
					                .setDisplayName(displayName)
					                .build();
			RestProtoUtil.PUT(auri, a1);
			return true;
		}
		else{
                        // The contact must be a known user whose ZOID equals this account's zaid.
                        // For example, contactZUID 42 belonging to another org gives false and
                        // nothing is written.
                        User user = IAMProxy._getIAMInstance().getUserAPI().getUser(contactZUID);
			if(user != null && user.getZOID() == zaid){
				AccountsProto.Account a1 = AccountsProto.Account.newBuilder()
						                .setAccountName(fullName)//Here the param 'fullName' is passed to setAccountName()
						                .setDisplayName(displayName)
						                .setCreatedBy(String.valueOf(contactZUID)).build();
			      // Name, display name and createdBy go out in one PUT, so all three change
			      // together or not at all.
			      RestProtoUtil.PUT(auri, a1);
			      return true;
			}
			else{
				return false;
			}
		}
	}

	public boolean updateOrgScreenName(long ZOID, String screenName)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocationPrimary(long ZOID, String locationName,
			boolean isprimary) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocationPrimary(String ZOID, String locationName,
			boolean isprimary) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocation(long ZOID, String locationName,
			Address address) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocationName(long ZOID, String oldLocationName,
			String newLocationName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public void inviteUser(long ZOID, String emailId, boolean sendMail,
			String notifyUrl, String ipAddress) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public void inviteUser(String ZOID, String emailId, boolean sendMail,
			String notifyUrl, String ipAddress)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public void inviteUsers(long ZOID, String[] emailids, boolean sendMail,
			String notifyUrl, String ipAddress)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public void deleteInvitation(long ZOID, String emailId)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public void removeUserFromOrg(long ZUID, long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public boolean addAllowedIP(long ZOID, String ipAddress) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addAllowedIPRange(long ZOID, String fromIpRange,
			String toIpRange) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean addAllowedIP(long ZOID, int roleId, String ipAddress)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean addAllowedIPRange(long ZOID, int roleId,
			String fromIpRange, String toIpRange) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addPasswordPolicy(String ZOID, PasswordPolicy passwordPolicy)
			throws IAMException {
                try
                {
                        // The validity check is inside the try, so its O101 is caught below and
                        // rethrown as Z101 carrying the message.
                        long zaid = IAMUtil.getLong(util.getZaid());
                        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                                throw new IAMException(IAMException.IAMErrorCode.O101);
                        }

                        // Each PasswordPolicy getter maps to one proto field; mixed-case
                        // enforcement becomes an int through ProtoConverterUtil.booleanToInt.
                        AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
                        pb.setMaxLen(passwordPolicy.getMaximumPasswordLength()).setMinLen(passwordPolicy.getMinimumPasswordLength());
                        pb.setMinNumericChars(passwordPolicy.getMinimumNumericChars())
                                .setMinSpecialChars(passwordPolicy.getMinimumSpecialChars());
                        pb.setPassExpiry(passwordPolicy.getPasswordExpiryDays())
                                .setMixedCase(ProtoConverterUtil.booleanToInt(passwordPolicy.isMixedCaseEnforced()));
                        pb.setPasswordHistory(passwordPolicy.getNumberOfPasswordsToRember());

                        // Lockout settings, meaning allowed failed logins and lock period, belong
                        // to the auth domain record, not the password policy message.
                        AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(passwordPolicy.getMaxInvalidLoginAttempts())
                                .setLockPeriod(passwordPolicy.getAccountLockPeriod());

                        // The default auth domain is written before the password policy addressed
                        // under its name, so the policy write always follows its auth domain. Both
                        // writes use POSTonPUT.
                        RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
                        RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
                        return true;
                }
                catch(Exception e)
                {
                    // Every failure, including the O101 from above, reaches the caller as Z101
                    // with the original message text.
                    throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
                }
	}

	public boolean addPasswordPolicy(long ZOID, PasswordPolicy passwordPolicy)
			throws IAMException {
                // Numeric id stringified; the String overload ignores it and uses util.
                return addPasswordPolicy(String.valueOf(ZOID), passwordPolicy);
	}

	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deletePasswordPolicy(long ZOID) throws IAMException {
		
		long zaid = IAMUtil.getLong(util.getZaid());
		
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
		}
			
		// Removes only the password policy under the default auth domain. The lockout values that
		// addPasswordPolicy stored on the auth domain itself are not touched. Returns the DELETE
		// result.
		return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}

	@Override
	public boolean deleteAllAllowedIPRangeForOrg(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID, int roleId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteAllowedIPRange(long ZOID, long IPID, Long fromIpRange,
			Long toIpRange) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm, boolean isSamlLogoutEnabled)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm, boolean isSamlLogoutEnabled,
			boolean isSamlEnabled, boolean isDomainless) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm, String issuer) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean deleteOrgSAMLAuth(String ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean deleteOrgSAMLAuth(long ZOID, String authdomain)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");   
	}

	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm, String issuer) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Org> getPartnersOrgs(long partnerZOID, String domainString,
			int startIndx, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");			
	}

	public List<OrgDomain> getPartnersOrgDomains(long partnerZOID,
			String domainString, int startIndx, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updatePartnersOrgEmail(long orgZAID, String newUserEmailId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public long addPartnersOrg(long partnerZOID, String orgName,
			String orgDisplayName, String domain, String userEmailId,
			String firstName, String lastName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}

	public long addPartnersOrg(long partnerZOID, String orgName,
			String orgDisplayName, String domain, String userEmailId,String userpassword,
			String firstName, String lastName,boolean isOnetimePassword) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
    @Override
    public Iterator<User> getOrgUsersIterator(long zoid) throws IAMException
    {
       // Every iterator-returning method in this class throws with this VOIterator message rather
       // than the client-portal one.
       throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public Iterator<User> getOrgUsersIterator(long zoid, int userSatus) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public Iterator<UserLite> getOrgUserLitesIterator(long zoid) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    @Override
    public Iterator<UserLite> getOrgUserLitesIterator(long zoid, int userSatus) throws IAMException
    {
         throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
        
        @Override
        public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException 
        {
                try
                {
                        // The account comes from util; zoid is not read.
                        long zaid = IAMUtil.getLong(util.getZaid());
                        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                                throw new IAMException(IAMException.IAMErrorCode.O101);
                        }
                        
                        // At most 500 ids per call: 501 ids fail with U122 before any request is
                        // made.
                        if(zuids.length > 500)
                        {
                           throw new IAMException(IAMException.IAMErrorCode.U122);
                        }
                        
                        // One request fetches all listed users through an IN criterion on ZUID.
                        Accounts.UserURI userUri = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).build();
                        // The email sub-resource is restricted to primary addresses, so each
                        // UserLite is built from the user plus its primary email only.
                        userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));
                        AccountsProto.Account.User[] users = RestProtoUtil.getAllMessages(userUri);
                        if(users != null && users.length > 0)
                        {
                            Collection<UserLite> userLites = new ArrayList<UserLite>(users.length);

                            for(AccountsProto.Account.User user : users)
                            {
                                UserLite u = ProtoToZliteUtil.toUserLite(zaid, user);
                                userLites.add(u);
                            }
                            return userLites;
                        }
                        // When no user matches, the method returns null rather than an empty
                        // collection, so callers must check for null.
                        return null;
                }
		catch(Exception ex)
                {
                        // IAMExceptions such as O101 or U122 pass through unchanged; anything else
                        // is wrapped as Z101 with the cause.
                        if(ex instanceof IAMException)
                        {
                                throw (IAMException)ex;
                        }
                        throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
                }
        }
        
        public Collection<User> _getOrgUsers(long zoid, Long[] zuids) throws IAMException 
        {
                try
                {
                        long zaid = IAMUtil.getLong(util.getZaid());
                        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                                throw new IAMException(IAMException.IAMErrorCode.O101);
                        }
                        
                        // Same 500-id ceiling and U122 failure as _getOrgUserLites.
                        if(zuids.length > 500)
                        {
                            throw new IAMException(IAMException.IAMErrorCode.U122);
                        }
                        
                        Accounts.UserURI userUri = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[])zuids)).build();
                        // Unlike the lite variant, every email of each user is requested, and full
                        // User objects are built with ProtoToZliteUtil.toUser.
                        userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table());
                        AccountsProto.Account.User[] users = RestProtoUtil.getAllMessages(userUri);
                        
                        if(users != null && users.length > 0)
                        {
                            Collection<User> userList = new ArrayList<User>(users.length);

                            for(AccountsProto.Account.User user : users)
                            {
                                User u = ProtoToZliteUtil.toUser(zaid, user);
                                userList.add(u);
                            }
                            return userList;
                        }
                        // Empty or absent results come back as null, matching _getOrgUserLites.
                        return null;
                }
				catch(Exception ex)
                {
                        if(ex instanceof IAMException)
                        {
                                throw (IAMException)ex;
                        }
                        throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
                }
        }
        
	public boolean assignAsPartnerOrg(long zoid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}

	public boolean removePartnerOrg(long partnerzoid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean assignOrgUnderPartner(long parterZoid, long userZoid)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean removeOrgFromPartner(long parterZoid, long userZoid)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}

	@Override
	public long getChildOrgCount(long partnerZoid)throws IAMException {
		
		// A new OrgAPIRestProtoImpl is created on each call and answers the count directly; no
		// portal account resolution happens here.
		return new OrgAPIRestProtoImpl().getChildOrgCount(partnerZoid);
	}

	public CentralOrgData getOrgConflictData(long zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean isAllowedToCreateAppAccount(long zuid, String serviceName,int orgType) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean associateServiceOrgToOrg(int orgType, long zsoid,int orgAdminZuid)throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addInvitedEmailId(String emailId, long orgId, int orgType) throws IAMException{
		// Passes status -1 and no args data to addInvitedUserDetail. That method throws
		// UnsupportedOperationException here, so this call throws as well.
		return addInvitedUserDetail(orgType, orgId, emailId, -1, null);
	}

	public boolean deleteInviteEmailIdOrg(String emailId, long orgId) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean removeInviteEmailIdOrg(String emailId, long orgId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addInvitedUserDetail(int orgType, long orgId, String emailId,int status, String argsData) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean createInvitedUserDetail(int orgType, long orgId, String emailId,int status, String argsData) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateInvitedUserDetail(int orgType, long orgId, String emailId,int status, String argsData) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<AccountsProto.Account.Invitation> _getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean restoreDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent)throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean recoverDeletedUsers(int orgType, long zid,String serviceName, Long[] zuids, boolean skipIfMemberNotPresent)throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public void inviteOrg(Long invitingZoid, Long inviteZoid,List<String> ccEmails, boolean sendMail, String notifyUrl,String ipAddress, VOMap<Object> customData) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

    public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<OrgInvitation> getOrgInvitationIterator(long zoid, int inviteStatus) throws IAMException
    {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

	public Collection<OrgInvitation> _getOrgInvitations(long zoid,String[] emailIds) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateTimeZoneForAllOrgUsers(long ZOID, String timeZone) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean updateOrgPolicy(String zoid, String policyKey, String policyValue) throws IAMException
        {
                // policyKey and policyValue are written to the util account; the zoid string is
                // not read.
                long zaid = IAMUtil.getLong(util.getZaid());

                if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
                    throw new IAMException(IAMException.IAMErrorCode.O101);
                }

                boolean isAllowedPolicy = false;

                try
                {
                    // Each AllowedPolicies constant is compared by name, ignoring case, with the
                    // key. A match whose numeric value is at or under the constant's value is
                    // written inside the loop.
                    for(AccountsInternalConst.AllowedPolicies ap: AccountsInternalConst.AllowedPolicies.values())
                    {
                        if(policyKey.equalsIgnoreCase(ap.name()))
                        {
                            // Integer.valueOf throws NumberFormatException for a non-numeric value
                            // on a matching key. That exception is not a ResourceException, so it
                            // escapes without being wrapped.
                            if(Integer.valueOf(policyValue) <= ap.getValue())
                            {
                                isAllowedPolicy = true;

                                Accounts.getPolicyURI(zaid, policyKey).POSTONPUT(AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyKey)
                                            .setPolicyValue( policyValue.toString()).build());
                            }
                        }
                    }
                    // If no constant matched, or the value was over the constant's limit, the same
                    // policy is written here. For example, a matching key whose limit is 3 with
                    // value "5" skips the loop write and is stored by this fallback. Either way
                    // one write occurs.
                    if(!isAllowedPolicy){
                        Accounts.getPolicyURI(zaid, policyKey).POSTONPUT(AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyKey)
                                .setPolicyValue( policyValue.toString()).build());
                    }
                    return true;
                }
                catch ( ResourceException e)
                {
                    // Only resource-layer failures are logged at SEVERE and become Z101; the O101
                    // check above throws before the try.
                    LOGGER.log(Level.SEVERE, "Exception while adding policy ", e);
                    throw new IAMException(IAMException.IAMErrorCode.Z101, e);
                }
        }

	@Override
	public boolean updateOrgPolicy(long zoid, String policyKey,String policyValue) throws IAMException{
		// Numeric id is stringified for the String overload, which ignores it.
		return  updateOrgPolicy(String.valueOf(zoid), policyKey, policyValue);
	}

    public void dissociateUserFromOrg(long zoid, long zuid, boolean forceDissociate) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }
    
    @Override
    public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException 
    {
        // The domain string is checked before the account, so an invalid domain fails with O104
        // even for an invalid account.
        if(!Util.isValid(orgDomain))
        {
            throw new IAMException(IAMException.IAMErrorCode.O104);
        }

        long zaid = IAMUtil.getLong(util.getZaid());

        if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }               
        try
        {
            // Domains are stored lower-cased, and the same lower-cased value addresses the GET
            // below, so "Example.COM" is added and read back as "example.com".
            orgDomain = orgDomain.toLowerCase();
            // isRegisteredByZoho sets both the registered flag and the verified flag, so a domain
            // registered by Zoho is created already verified. Booleans become 1 or 0.
            AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsVerified(isRegisteredByZoho).setIsPrimary(isPrimary?1:0).setIsRegisteredByZoho(isRegisteredByZoho?1:0).build();
            // A null POST result means no domain was created and null is returned without the
            // read-back.
            if(RestProtoUtil.POST(Accounts.getDomainURI(zaid,orgDomain), d)==null)
            {
               return null;
            }
            // The returned OrgDomain comes from a fresh GET, so it reflects what the server stored
            // rather than the request just built.
            return ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(zaid, orgDomain).GET());
        }
        catch(IAMException e) 
        {
            // IAMExceptions are logged and rethrown, while resource errors are logged and turned
            // into a null return.
            LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[]{orgDomain, e});
            throw e;
        }
        catch(ResourceException ex)
        {
            LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[]{orgDomain, ex});
            return null;
        }
    }

    @Override
    public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy) throws IAMException {

        
        long zaid = IAMUtil.getLong(util.getZaid());
        OrgDomain domain = null;
        try
        {
            // The domain is read before the account is validated. A resource failure is only
            // logged and leaves domain null, which the next check turns into O134.
            domain = ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(zaid, orgDomain).GET());
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING, "Exception while fetching OrgDomain {0}", orgDomain);
        }
                        
        if (domain == null) {
            throw new IAMException(IAMException.IAMErrorCode.O134);
        }

        // ZOID-free validation of the util account, done after the domain fetch has already
        // succeeded.
        if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
       
        Accounts.DomainURI domainUri = Accounts.getDomainURI(zaid, orgDomain);

        boolean isVerified = false;
        // verificationType picks the check: 0 for the HTML file, 1 for a CNAME record, 2 for a TXT
        // record. Any other value leaves isVerified false, so false is returned with no write.
        switch (verificationType) {
            case 0:
                try {
    			isVerified = IAMUtil.verifyDomainUsingHTML(domain.getDomainHTMLVerificationURL(), domain.getVerCode());
                } catch (Exception e) {
    			LOGGER.log(Level.WARNING, "Exception while verifying domain by html: {"+domain.getDomainName()+"} ", e);
    			// A failed HTML check raises A102, while the CNAME and TXT branches raise Z101.
    			throw new IAMException(IAMException.IAMErrorCode.A102);
                }
    		break;
            case 1:
                try {
    			// The CNAME host is the domain's CNAME label joined to the domain with a dot, e.g.
    			// label "abc" and domain "example.com" give "abc.example.com". It is checked
    			// against IAMUtil.getDomainCNAMEDestination().
    			isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(domain.getDomainCNAME()+"."+domain.getDomainName(), IAMUtil.getDomainCNAMEDestination());
                } catch (Exception e) {
    			LOGGER.log(Level.WARNING, "Exception while verifying domain by cname: {"+domain.getDomainName()+"} ", e);
    			throw new IAMException(IAMException.IAMErrorCode.Z101);
                }
    		break;
            case 2:
    		try {
    			isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(domain.getDomainName(),domain.getDomainTXTRecord());
    		} catch (Exception e) {
    			LOGGER.log(Level.WARNING, "Exception while verifying domain by txt: {"+domain.getDomainName()+"} ", e);
    			throw new IAMException(IAMException.IAMErrorCode.Z101);
    		}
    		break;
        }
        if(isVerified){
    			// A successful check stores verified true, the verifiedBy value and the
    			// verification type as the mode, in one PUT.
    			RestProtoUtil.PUT(domainUri, AccountsProto.Account.Domain.newBuilder().setIsVerified(true).setVerifiedBy(verifiedBy).setVerificationMode(verificationType).build());
            return true;
}
        return false;
    }

    @Override
    public List<OrgDomain> getAllOrgDomain(long ZOID) throws IAMException 
    {
        // ZOID is not read; domains are listed for the util account after the validity check.
        long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        try
        {
            Accounts.DomainURI duri = Accounts.getDomainURI(zaid);
            AccountsProto.Account.Domain[] ds = RestProtoUtil.getAllMessages(duri);
            // A null result from getAllMessages returns null, so callers must handle both null and
            // an empty list.
            if(ds == null)
            {
                return null;
            }
            List<OrgDomain> orgDmnList = new ArrayList<OrgDomain>(ds.length);
            // Conversion keeps the order the server returned, one OrgDomain per proto domain.
            for (AccountsProto.Account.Domain d : ds)
            {
                orgDmnList.add(ProtoToZliteUtil.toOrgDomain(d));
            }

            return orgDmnList;
        }
        catch(Exception ex)
        {
            // O101 and other IAMExceptions propagate unchanged; any other exception is wrapped as
            // Z101.
            if(ex instanceof IAMException) 
            {
                throw (IAMException)ex;
            }              
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }	

    public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException
    {
        return null;
    }	
	
	@Override
	public List<OrgLocation> getAllOrgLocation(long ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	 
	@Override
	public Org getOrg(long ZOID) throws IAMException {
           
                try
                {
                        // -1 is the only ZOID value this method inspects, and it returns null
                        // without any request. Any other value reads the util account.
                        if(ZOID==-1){
                                return null;
                        }
                        long zaid = IAMUtil.getLong(util.getZaid());

                        Criteria cri = new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1);
                        // The account URI carries a DOMAIN sub-resource filtered to the primary
                        // domain. It is handed to ProtoToZliteUtil.toOrg as a URI, not as a
                        // fetched message.
                        Accounts.AccountURI uri = (Accounts.AccountURI) Accounts.getAccountURI(zaid).addSubResource(Accounts.RESOURCE.DOMAIN.table(), cri);

                        return ProtoToZliteUtil.toOrg(uri);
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
	public Org getOrg(String screenName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public OrgDomain getOrgDomain(String orgdomain)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public OrgDomain fetchOrgDomain(String orgdomain)throws IAMException {
                return null;
	}

	@Override
	public long getOrgGroupsCount(long ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public long getOrgUsersCount(long ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public long getOrgUsersCount(String ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public long getOrgUsersCount(long ZOID, int userStatus)throws IAMException {
		
		// Counting is done by a fresh OrgAPIRestProtoImpl with the caller's ZOID and status,
		// unlike the util-based methods here.
		return new OrgAPIRestProtoImpl().getOrgUsersCount(ZOID, userStatus);
	}
	


	@Override
	public long getOrgUsersCountByStatus(String ZOID, int userStatus)throws IAMException {
		
		// Same delegation as getOrgUsersCount, passing the string id through unchanged.
		return new OrgAPIRestProtoImpl().getOrgUsersCountByStatus(ZOID,  userStatus);
	}

	@Override
	public OrgLocation getOrgLocation(long ZOID, String locationName)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public OrgLocation getOrgLocation(String ZOID, String locationName)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean isOrgDomainExist(String orgdomain)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean orgDomainExist(String orgdomain) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean isOrgScreenNameExist(String screenName)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	
	@Override
	public OrgPolicy getOrgPolicy(long ZOID) throws IAMException {

                // No account validity check here; all policies of the util account are fetched in
                // one GETS.
                String zaid = util.getZaid();
                OrgPolicy op = null;
                        
                AccountsProto.Account.Policy[] ps = RestProtoUtil.GETS(Accounts.getPolicyURI(zaid));

                op = ProtoToZliteUtil.toOrgPolicy(zaid, ps);
                // Callers never get null: a null conversion result becomes an empty OrgPolicy.
                return  op== null? new OrgPolicy(): op;
	}

	@Override
	public OrgDomain getPrimaryOrgDomain(long ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public List<OrgIPRange> getAllowedIPsForOrg(long ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

        
	public PasswordPolicy getPasswordPolicy(String ZOID)throws IAMException {
		// ZOID is not read; the policy belongs to the util account's default auth domain.
		long zaid = IAMUtil.getLong(util.getZaid());
                
                if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
                    throw new IAMException(IAMException.IAMErrorCode.O101);
                }
                // ProtoToZliteUtil.toAuthDomain is given the auth domain URI and returns the proto
                // message for it.
                AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
                
                // Null covers both a missing auth domain and an auth domain without a password
                // policy.
                return ((ad != null && ad.hasPasswordPolicy()) ? ProtoToZliteUtil.toPasswordPolicy(String.valueOf(zaid), ad) : null);
	}

	@Override
	public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException {
		// Stringified id handed to the String overload, which resolves the account from util.
		return getPasswordPolicy(String.valueOf(ZOID));
	}

	public boolean isPasswordPolicyExists(long ZOID) throws IAMException {

            long zaid = IAMUtil.getLong(util.getZaid());
            
            if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
                throw new IAMException(IAMException.IAMErrorCode.O101);
            }
            // Existence is decided through Util.ORGAPI.getPasswordPolicy with the util zaid, true
            // when it returns non-null.
            return (Util.ORGAPI.getPasswordPolicy(zaid)!=null); 
	}
	
	public Collection<User> getOrgUsers(long zoid, int start, int limit) throws IAMException {
		 // Status -1 requests all listable statuses; the four-argument path reached through
		 // Util.ORGAPI applies the start and limit.
		 return  Util.ORGAPI.getOrgUsers(zoid, -1, start, limit);
	}

	public Collection<User> getOrgUsers(String zoid, int start, int limit) throws IAMException {
		 // The string id is parsed with IAMUtil.getLong before the same delegation as the long
		 // overload.
		 return  Util.ORGAPI.getOrgUsers(IAMUtil.getLong(zoid), -1, start, limit);
	}

	
	
	@Override
	public Collection<User> getOrgUsers(long zoid, int userStatus,int start, int limit) throws IAMException {
		long zaid = IAMUtil.getLong(util.getZaid());
		
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
    		}
		// Paging bounds: start must be at least 0 and limit between 1 and
		// IAMUtil.getIteratorThreshold(). For example, start 0 with limit 0 fails with U122.
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()){
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		// After validation the util zaid, not the zoid argument, is passed to
		// Util.ORGAPI.internalGetOrgUsers.
		return Util.ORGAPI.internalGetOrgUsers(zaid, userStatus, start, limit);
	}

        
	@Override
	public Collection<UserLite> getOrgUserLites(long zoid, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
    
	@Override
	public Collection<UserLite> getOrgUserLites(long zoid, int userStatus, int start,int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}


        @Override
        public List<Group> getOrgGroups(long zoid, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public boolean isOrgLogoExist(long ZOID) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}

	public boolean isOrgLogoExist(String ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");		
	}

	@Override
	public List<OrgInvitation> getUserInvitations(long ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public OrgInvitation getUserInvitation(long ZOID, String emailId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean isUserInDomain(long ZUID, String domainName)throws IAMException {
                
		// The ZUID is stringified and the membership test is left entirely to
		// IAMUtil.isUserInDomain.
		return IAMUtil.isUserInDomain(String.valueOf(ZUID),domainName);
	}

	public List<Long> getEmailIDInvitedOrgs(String emailId, int org_type)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId, int status)
		throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId,int status)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, String[] emailIds)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

    public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException 
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal"); 
    }

	public AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId,
			String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long zoid)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

    public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long invitingZoid) throws IAMException
    {
            throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Collection<OrgInvitation> getOrgInvitations(long zoid, int start,
			int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int inviteStatus, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public boolean hasUserDomainsforSAML(String ZOID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

    @Override
    public boolean activateOrgUsers(long ZOID, boolean status) throws IAMException
    {
        // ZOID is not read; only the util account's users are changed.
        long zaid = IAMUtil.getLong(util.getZaid());

        if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        Accounts.AccountURI auri = Accounts.getAccountURI(zaid);

        AccountsProto.Account account = RestProtoUtil.GET(auri);

        // Only an existing CLIENT account, with its type compared case-insensitively, is changed.
        // Any other type or a missing account returns false with no write.
        if( account!=null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) 
        {
            Criteria statusCri;
            // Activation selects users in status 0 or 5, and deactivation selects users in status
            // 1. The selected users then get the status that ProtoConverterUtil.booleanToInt gives
            // for the flag.
            if(status)
            {
                statusCri =  new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0).or(Accounts.RESOURCE.USER.USER_STATUS, 5);
            }
            else {
                statusCri =  new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1);
            }
            // One PUT on the filtered user collection updates every matching user at once.
            RestProtoUtil.PUT(Accounts.getUserURI(zaid).getQueryString().setCriteria(statusCri).build(), AccountsProto.Account.User.newBuilder().setUserStatus(ProtoConverterUtil.booleanToInt(status)).build());
            return true;
        }
        return false;
    }

    @Override
    public void acceptInvitation(long ZOID, String emailId)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public void rejectInvitation(long ZOID, String emailId)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public void changeInvitationStatus(long ZOID, String emailId, int status)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public Collection<User> getOrgUsers(long ZOID)throws IAMException {
		// ZOID is not read; after validation all listable statuses of the util account are
		// requested through Util.ORGAPI with status -1.
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
    		}
		return  Util.ORGAPI.getOrgUsers(zaid, -1);
	}
	
	@Override
	public Collection<User> getOrgUsers(long ZOID, int userStatus)throws IAMException {
		// Passes the caller's ZOID, start 0 and a limit of Util.getProxyAPIResultsThreshold() to
		// Util.ORGAPI, with no account validity check in this method.
		return  Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus, 0, Util.getProxyAPIResultsThreshold());
	}

        
	@Override
	public Collection<User> getOrgUsersByName(long ZOID, boolean ascending)throws IAMException {
		// These two sorted listings throw with a shorter message than the client-portal stubs.
		throw new UnsupportedOperationException("Method is Not Supported");	
	}

	@Override
	public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported");	
	}

	@Override
	public Collection<User> internalGetOrgUsers(long ZOID, int userStatus,
			int start, int limit) throws IAMException {
                
                try 
                {
                    // ZOID is not read; the user query is built on the util account's user URI.
                    long zaid = IAMUtil.getLong(util.getZaid());
                    if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
                        throw new IAMException(IAMException.IAMErrorCode.O101);
                    }

                    Accounts.UserURI userUri = Accounts.getUserURI(zaid);
                    // Any other single status filters on that value alone, e.g. userStatus 3
                    // selects only status 3.
                    if (userStatus != -1) {
                        Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, userStatus);
                        // status 0 also covers users in status 5, 7 and 6
                        if(userStatus == 0) {
                            statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, 5);
                            statusCri = statusCri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7));
                            statusCri = statusCri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));
                        }
                        userUri = ((Accounts.UserURI)userUri.getQueryString().setCriteria(statusCri).build());
                    }
                    else
                    {
                            // -1 means every listable status
                            Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1);
                            cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0));
                            cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 5));
                            cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7));
                            cri = cri.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));

                            userUri = ((Accounts.UserURI)userUri.getQueryString().setCriteria(cri).build());
                    }
                    // start and limit reach ProtoToZliteUtil.toUsers unchecked here; the bounds
                    // test exists only in the four-argument getOrgUsers.
                    return ProtoToZliteUtil.toUsers(zaid, userUri, start, limit);
                }
		catch(Exception ex)
                {
                        // IAMExceptions propagate as thrown; any other failure becomes Z101 with
                        // the cause attached.
                        if(ex instanceof IAMException)
                        {
                                throw (IAMException)ex;
                        }
                        throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
                }
	}
	
	@Override
	public OrgInvitation getUserInvitation(long ZOID, long ZUID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public boolean isAdminUser(long adminZUID, long userZUID)throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public List<IPRange> getAllowedIPsForOrgRole(long ZOID, int roleId)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL,
			String samlLogoutURL, String changePasswordURL, String publicKey,
			String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled,
			boolean isDomainless, String servicename) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String authDomain,
			String samlLoginURL, String samlLogoutURL,
			String changePasswordURL, String publicKey, String algorithm,
			boolean isSamlLogoutEnabled, boolean isSamlEnabled,
			boolean isDomainless, String servicename, String issuer) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String authDomain,
			String samlLoginURL, String samlLogoutURL,
			String changePasswordURL, String publicKey, String algorithm,
			boolean isSamlLogoutEnabled, boolean isSamlEnabled,
			boolean isDomainless, String servicename, String issuer, JSONObject jitattributes) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String authDomain,
			String samlLoginURL,int samlLoginBinding, String samlLogoutURL,int samlLogoutBinding,
			int nameIdentifier,String publicKey, boolean isSignatureEnabled, boolean generateSpCert,
			boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless,String servicename,
			String issuer,JSONObject jitattributes,JSONObject signinParams,JSONObject signoutParams) throws IAMException 
	{
			throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID, String authdomain)throws IAMException {
		try
		{
			// Unlike most methods, this one uses the ZOID argument directly. An invalid ZOID or
			// auth domain returns null without a request.
			if(!Util.isValid(ZOID) || !Util.isValid(authdomain))
			{
				return null;
			}
			AccountsProto.Account.AuthDomain.Saml saml = RestProtoUtil.GET(Accounts.getSamlURI(ZOID,authdomain));
		
			return saml;
		}
		catch(IAMException ex)
		{
			// A failing GET is rewrapped as a new Z101 IAMException, keeping the original as its
			// cause.
			throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
		}
	}

    @Override
    public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String zoid, String authDomain) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }

    @Override
    public boolean deleteOrgDomain(String domainName) throws IAMException
    {
        // The util account is validated here and again inside the delegated call, so getOrg runs
        // twice.
        long zaid = IAMUtil.getLong(util.getZaid());

        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                 throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Reaches the long overload with the util zaid, which stringifies it and deletes through
        // the String variant.
        return deleteOrgDomain(zaid, domainName);
    }

    @Override
    public boolean updateOrgStatus(long ZOID, int status) throws IAMException
    {
        long zaid = IAMUtil.getLong(util.getZaid());

        if (!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // The int status is turned into a boolean by ProtoConverterUtil.intToBoolean before it is
        // compared with the stored flag.
        boolean active = ProtoConverterUtil.intToBoolean(status);
        Accounts.AccountURI auri = Accounts.getAccountURI(zaid);

        AccountsProto.Account account = RestProtoUtil.GET(auri);

        if( account!=null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) 
        {
            // only write when the enabled state actually changes
            if((account.getIsEnabled() || active) && (!account.getIsEnabled() || !active))
            {
                // The condition holds only when the stored and requested states differ. For
                // example, stored enabled with active true skips the PUT, while stored enabled
                // with active false writes false.
                RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setIsEnabled(active).build());
            }
            // A client account returns true even when no write was needed; a missing or non-CLIENT
            // account returns false.
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteOrg(long ZOID, boolean skipACLCheck) throws IAMException
    {
		try
        {
			// skipACLCheck is not read. Here the validity check is inside the try, so an invalid
			// account is logged and yields false, unlike the one-argument deleteOrg, which throws
			// O101.
			long zaid = IAMUtil.getLong(util.getZaid());
			
			if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
                throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			
                // Same sequence as deleteOrg(long): user status 2 for all users, then the account
                // is disabled.
                AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setUserStatus(2);
                RestProtoUtil.PUT(Accounts.getUserURI(zaid), uB.build());
                RestProtoUtil.PUT(Accounts.getAccountURI(zaid), AccountsProto.Account.newBuilder().setIsEnabled(false).build());
                
                //Remove all the mobile associated with the org.
                AccountsProto.Account.User.UserMobile[] ums =  Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
                // Here the screen-name list is kept and its deletion is gated on its own result,
                // independent of the mobile list.
                AccountsProto.Account.User.MobileScreenName[] sc =  Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@").GETS();

                if(ums != null)
                {
                        RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
                }
                if(sc != null)
                {
                        RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
                }
                
                //Remove all the secondary mail associated with the org.
                RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@"));
                
                return true;
        }
        catch(Exception e)
        {
            // Earlier writes in this sequence remain applied when a later step fails; the caller
            // only gets false.
            LOGGER.log(Level.WARNING, "Exception occured", e);

            return false;
        }
    }
    
    @Override
    public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException
    {
        // The auth domain name is fixed to "saml", and the lookup goes through Util.ORGAPI rather
        // than this class's two-argument getSaml.
        return Util.ORGAPI.getSaml(ZOID, "saml");
    }

    public PartnerAccount getOrgPartnerAccount(String domainOrPartnerId) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }
    
    @Override
    public boolean upsertDesignation(String zaid, AccountsProto.Account.Designations designation)throws IAMException
	{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

	public String upsertOrgDesignation(String zaid, AccountsProto.Account.Designations designation)throws IAMException
	{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}


	public boolean deleteDesignation(String zaid, String did)throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }

	public AccountsProto.Account.Designations getDesignationById(String zaid, String designationId)	throws IAMException
     {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	

     }

	public AccountsProto.Account.Designations getDesignationByName(String zaid, String designationName)	throws IAMException
     {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	

     }

	public AccountsProto.Account.Designations[] getDesignationsByIds(String zaid, String[] designationIds)throws IAMException
     {
                throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
     }

	 public AccountsProto.Account.Designations[] getDesignationsByNames(String zaid, String[] designationNames)throws IAMException
     {
                throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	

     }

	public ManagedDeviceDetails getManagedDeviceDetails(String zaaid, String mdmToken, boolean isZaaid)throws IAMException
    {
                throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
     }

    public AccountsProto.Account.Designations[] getAllDesignation(String zaid, int start, int limit, boolean isAsc)throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }
	public List<String> getAutoProvisionedAppAccountList(String zaid)throws IAMException
	{
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}

    public boolean changeDomainRegisteredByZoho(String ZOID, String orgDomain, boolean isRegisteredByZoho) throws IAMException
    {
                throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }

    public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho, long expirydate)throws IAMException 
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }

    public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID, long expiryDate) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }

    public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy, long expiryDate)throws IAMException 
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
    }

}
