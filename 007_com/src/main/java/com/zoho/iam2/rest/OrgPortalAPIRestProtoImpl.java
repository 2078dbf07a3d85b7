/*
 * Implements the org API for client-portal accounts by turning each supported call into REST
 * requests on the Accounts resource tree. Requests are built as protobuf messages and sent through
 * RestProtoUtil. Most operations that take a ZOID get the target account from the shared
 * OrgModelPortalUtil instead, and usually confirm through Util.ORGAPI.getOrg that the account is
 * valid before writing, throwing O101 otherwise. Protobuf results become IAM value objects through
 * ProtoToZliteUtil, while some counts and user listings are handed to OrgAPIRestProtoImpl or back
 * through Util.ORGAPI. Calls outside the client-portal model, such as locations, invitations, SAML
 * setup, IP ranges and designations, throw UnsupportedOperationException, and unexpected failures
 * are usually wrapped as IAMException Z101.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.CentralOrgData;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.Designation;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.CustomField;
import com.adventnet.iam.JWTAuthentication;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.RequestParameter;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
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
 * Org API implementation for the Client Portal.
 */
public class OrgPortalAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
	
	private static final Logger LOGGER = Logger.getLogger(OrgPortalAPIRestProtoImpl.class.getName());
	
	/**
	 * Source of the portal account id through getZaid(). Most implemented methods below read the
	 * account from here rather than from their ZOID or zoid argument, so the caller's context
	 * decides which account is touched.
	 */
	private OrgModelPortalUtil util = new OrgModelPortalUtil();
	
	@Override
	public long addOrg(String orgName, String displayName, String screenName, String hipDigest, String hipImageText) throws IAMException
    {	
		// Builds an enabled account of type CLIENT from the org name and display name and POSTs it
		// to the account collection. The new account id is read back from the resource-instance
		// part of the URI that the POST returns.
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder()
            .setAccountName(orgName)			
			.setDisplayName(displayName)
			.setAccountType(AccountsConstants.AccountType.CLIENT.name())
			.setIsEnabled(true);
        // Long.valueOf throws NumberFormatException if the instance segment of the returned URI is
        // not a decimal number; that exception is not caught here.
        URI ouri = RestProtoUtil.POST(Accounts.getAccountURI(),ab.build());
        return Long.valueOf(ouri.getResourceInstance());
	}
	
	@Override
	public long addOrg(String orgName, String displayName, long contactZUID) throws IAMException
    {
		// Same as the first overload, except the contact ZUID is stored as the account's createdBy
		// value in string form, for example 12345 becomes "12345".
		AccountsProto.Account.Builder ab = AccountsProto.Account.newBuilder()
            .setAccountName(orgName)
			.setCreatedBy(String.valueOf(contactZUID))
			.setDisplayName(displayName)
			.setAccountType(AccountsConstants.AccountType.CLIENT.name())
			.setIsEnabled(true);
		URI ouri = RestProtoUtil.POST(Accounts.getAccountURI(),ab.build());
        return Long.valueOf(ouri.getResourceInstance());
	}
	
	@Override
	public boolean updateOrgPolicy(long ZOID, OrgPolicy orgPolicy) throws IAMException
    {
		// Client-portal orgs take policies only as single key/value pairs through the String-keyed
		// updateOrgPolicy overload further down; a whole OrgPolicy object is rejected.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long addOrg(String orgName, String displayName, long contactZUID, String hipDigest, String hipImageText) throws IAMException
    {
		// Forwards to the hip-digest overload with a null screen name; the account it creates is
		// an enabled CLIENT account built from orgName and displayName.
		return addOrg(orgName, displayName, null, hipDigest, hipImageText);
	}

	@Override
	public boolean addOrgDomain(long ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Deprecated");
	}

	public boolean addOrgAliasedDomain(long ZOID, String primarydomain, String aliasedDomain, boolean isRegisteredByZoho) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addOrgLocation(long ZOID, String locationName, Address address, boolean isPrimary) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addOrgLocation(long ZOID, String locationName, Address address) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean deleteOrg(long ZOID) throws IAMException
    {
		// The account comes from util.getZaid(). The validity check sits outside the try block, so
		// an invalid account raises O101 to the caller rather than producing false.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		try {
	 		// User status 2 is written with a PUT on the account's user collection URI with no
	 		// criteria. This comes before the account is disabled, which is the next step.
	 		AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
            	.setUserStatus(2);
        	RestProtoUtil.PUT(Accounts.getUserURI(zaid),uB.build());
			// Only isEnabled is set on this message. Account fields that are not set are left out
			// of the PUT body.
			RestProtoUtil.PUT(Accounts.getAccountURI(zaid),
        		AccountsProto.Account.newBuilder().setIsEnabled(false)
					.build());

			// The mobile list is fetched only to decide whether the mobile deletes below are
			// needed. The same placeholder string is passed as the key segment for each of the
			// user, mobile and email URIs in this method.
			AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
			Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@").GETS();
			// Both the mobile and the mobile-screen-name deletes depend on the mobile fetch alone.
			// When the mobile fetch returns null, neither is issued.
			if(ums != null) {
				RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
			}
	        // Email records are deleted whether or not any mobiles were found, using the
	        // placeholder for both key segments of the email URI.
	        RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@","_@DOUBLE_SLASH@"));

			return true;
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.WARNING, "Exception occured", e);
			return false;
		}
	}

	@Override
	public boolean deleteOrgDomain(String ZOID, String domainName) throws IAMException
    {
		// The domain is deleted from the account given by util.getZaid(), not from the ZOID
		// string. The org check runs before the domain name is examined.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// A domain name that IAMUtil.isValid rejects gives false without any request. Otherwise
		// the result of the DELETE call is returned as is.
		if(!IAMUtil.isValid(domainName)) return false;
		if(domainName != null) return RestProtoUtil.DELETE(Accounts.getDomainURI(zaid, domainName));
		return false;
	}

	@Override
	public boolean deleteOrgDomain(long ZOID, String domainName) throws IAMException
    {
		// The long ZOID is turned into a string only to reach the String overload, which does not
		// use it.
		return deleteOrgDomain(String.valueOf(ZOID), domainName);
	}

	public boolean deleteOrgLocation(long ZOID, String locationName) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean deleteOrgLogo(long ZOID) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteOrgLogo(String ZOID) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
 
	@Override
	public boolean setAsPrimaryDomain(String domainName, boolean isPrimary) throws IAMException
    {
		// Alias kept for the interface; all work is done in changeToPrimaryDomain.
		return changeToPrimaryDomain(domainName,isPrimary);
	}
	public boolean changeToPrimaryDomain(String domainName, boolean isPrimary) throws IAMException
    {
        // Names that fail IAMUtil.isValidDomainName return false before any account lookup or
        // request.
        if(!IAMUtil.isValidDomainName(domainName)) return false;

		String zaid = util.getZaid();

		// The PUT body carries only the primary flag, converted from the boolean by
		// ProtoConverterUtil.toInt. Other stored domain fields are not part of this message. No
		// org-validity check is made on this path.
		AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder()
			.setIsPrimary(ProtoConverterUtil.toInt(isPrimary))
			.build();
		RestProtoUtil.PUT(Accounts.getDomainURI(zaid,domainName),d);
		return true;
	}
	@Override
	public boolean updateDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException
    {
		return changeDomainVerification(domainName,isVerified,verifiedByZUID);
	}
	/**
	 * Unlike changeToPrimaryDomain, this reads the current domain record first and merges into it.
	 * A domain that does not exist under the account gives false instead of a write.
	 */
	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID) throws IAMException
    {
        if(!IAMUtil.isValidDomainName(domainName)) return false;

		long zaid = IAMUtil.getLong(util.getZaid());
		Accounts.DomainURI duri = Accounts.getDomainURI(zaid,domainName);
		AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(duri);
		if(d == null) return false;
		// mergeFrom copies every field of the fetched record. Only isVerified and verifiedBy are
		// then overwritten, and verifiedBy is the ZUID in string form.
		d = AccountsProto.Account.Domain.newBuilder().mergeFrom(d)
			.setIsVerified(isVerified)
			.setVerifiedBy(String.valueOf(verifiedByZUID))
			.build();
		RestProtoUtil.PUT(duri,d);
		return true;
	}

	public boolean updateOrgContact(String ZOID, String ZUID) throws IAMException
    {
		// The ZOID and ZUID arguments arrive as strings. Only ZUID is used, as the new createdBy
		// value, while the account comes from util.getZaid().
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		// The contact is changed only while the account is enabled. A disabled account leaves the
		// record alone and the method returns false.
		if(acc.getIsEnabled()){
			RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setCreatedBy(ZUID).build());
			return true;
		}
		return false;
	}

	@Override
	public boolean updateOrgContact(long ZOID, long ZUID) throws IAMException
    {
		return updateOrgContact(String.valueOf(ZOID), String.valueOf(ZUID));
	}

	public boolean updateOrgDisplayName(String ZOID, String displayName) throws IAMException
    {
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		// A missing or disabled account returns false without writing. Otherwise the PUT body
		// holds only the new display name.
		if(acc == null || !acc.getIsEnabled()) return false;
		RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setDisplayName(displayName).build());
		return true;
	}

	public boolean updateOrgDisplayName(long ZOID, String displayName) throws IAMException
    {
		return updateOrgDisplayName(String.valueOf(ZOID),displayName);
	}

	public boolean updateOrg(long ZOID, String screenName, String fullName, String displayName, long contactZUID) throws IAMException
    {
		// The account comes from util.getZaid(), and screenName takes no part in the update. A
		// missing account record gives false.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);
		AccountsProto.Account a = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if(a == null) return false;

		// A contactZUID of -1 means "keep the contact": only the account name (from fullName) and
		// the display name are written.
		if(contactZUID == -1)
		{
			AccountsProto.Account a1 = AccountsProto.Account.newBuilder()
			.setAccountName(fullName)
			.setDisplayName(displayName)
			.build();
					
			RestProtoUtil.PUT(auri, a1);
			return true;
		}
		// Any other contact ZUID must belong to the same account. The user is looked up through
		// the IAM proxy and its ZOID must equal the portal account id. For example, a user whose
		// ZOID differs from zaid makes the method return false with nothing written.
		User user = IAMProxy._getIAMInstance().getUserAPI().getUser(contactZUID);
		if(user != null && user.getZOID() == zaid){
			AccountsProto.Account a1 = AccountsProto.Account.newBuilder()
			.setAccountName(fullName)
			.setDisplayName(displayName)
			.setCreatedBy(String.valueOf(contactZUID))
			.build();
			
			RestProtoUtil.PUT(auri, a1);
			return true;
		}
		return false;
	}
	public boolean updateOrgScreenName(long ZOID, String screenName) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocationPrimary(long ZOID, String locationName, boolean isprimary) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateOrgLocationPrimary(String ZOID, String locationName, boolean isprimary) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocation(long ZOID, String locationName, Address address) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgLocationName(long ZOID, String oldLocationName, String newLocationName) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public void inviteUser(long ZOID, String emailId, boolean sendMail, String notifyUrl, String ipAddress) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public void inviteUser(String ZOID, String emailId, boolean sendMail, String notifyUrl, String ipAddress) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public void inviteUsers(long ZOID, String[] emailids, boolean sendMail, String notifyUrl, String ipAddress) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public void deleteInvitation(long ZOID, String emailId) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public void removeUserFromOrg(long ZUID, long ZOID) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addAllowedIP(long ZOID, String ipAddress) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addAllowedIPRange(long ZOID, String fromIpRange, String toIpRange) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addAllowedIP(long ZOID, int roleId, String ipAddress) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addAllowedIPRange(long ZOID, int roleId, String fromIpRange, String toIpRange) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addPasswordPolicy(String ZOID, PasswordPolicy passwordPolicy) throws IAMException
    {
		try {
			// The validity check and the range checks below throw inside this try. The catch at
			// the end rewraps every exception, these included, as Z101 carrying the original
			// message, so callers see Z101 rather than O101, PP119 or PP120.
			long zaid = IAMUtil.getLong(util.getZaid());
			if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}

			// Copies the length, character-class, expiry, mixed-case, history and dictionary-check
			// settings from the PasswordPolicy value object. Mixed case is converted to an int
			// through ProtoConverterUtil.booleanToInt.
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			pb.setMaxLen(passwordPolicy.getMaximumPasswordLength())
				.setMinLen(passwordPolicy.getMinimumPasswordLength());
			pb.setMinNumericChars(passwordPolicy.getMinimumNumericChars())
				.setMinSpecialChars(passwordPolicy.getMinimumSpecialChars());		
			pb.setPassExpiry(passwordPolicy.getPasswordExpiryDays())
				.setMixedCase(ProtoConverterUtil.booleanToInt(passwordPolicy.isMixedCaseEnforced()));
			pb.setPasswordHistory(passwordPolicy.getNumberOfPasswordsToRember())
				.setDictionaryCheckEnabled(passwordPolicy.getDictionaryCheckEnabled().getPolicyValue());

			// Minimum sequence length must be -1, 0 or at least 2. A value of 1, or anything below
			// -1 such as -2, is rejected with PP120 before anything is sent.
			if(passwordPolicy.getMinSequenceLength() < -1 || passwordPolicy.getMinSequenceLength() == 1){
				throw new IAMException(IAMException.IAMErrorCode.PP120);
			}
			// The same rule applies to minimum continuous characters, with PP119 as the error: -1,
			// 0 and 2 or more pass, while 1 and values below -1 fail.
			if(passwordPolicy.getMinContinuousChars() < -1 || passwordPolicy.getMinContinuousChars() == 1){
				throw new IAMException(IAMException.IAMErrorCode.PP119);
			}

			pb.setMinSequenceLength(passwordPolicy.getMinSequenceLength())
				.setMinContinuousChars(passwordPolicy.getMinContinuousChars());

			// Failed-login attempts and lock period belong to the auth-domain record, not to the
			// password-policy record, so they go into a separate message.
			AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder()
				.setAllowedFailedLoginAttempts(passwordPolicy.getMaxInvalidLoginAttempts())
				.setLockPeriod(passwordPolicy.getAccountLockPeriod());
			
			// The auth-domain record for the default auth-domain name is written first. The
			// password policy is then written under that same auth-domain name, so the two calls
			// stay in this order.
			RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
			
			// Both writes use POSTonPUT. If the second write fails, the first one has already been
			// applied and is not undone here.
			RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME),pb.build());
			return true;
		} catch (Exception e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
	}
	public boolean addPasswordPolicy(long ZOID, PasswordPolicy passwordPolicy) throws IAMException
    {
		return addPasswordPolicy(String.valueOf(ZOID),passwordPolicy);
	}
	
	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deletePasswordPolicy(long ZOID) throws IAMException
    {
		// Removes the password-policy record under the default auth-domain name of the
		// util.getZaid() account. The boolean result of the DELETE call is returned unchanged.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}

	@Override
	public boolean deleteAllAllowedIPRangeForOrg(long ZOID) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID, int roleId) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteAllowedIPRange(long ZOID, long IPID, Long fromIpRange, Long toIpRange) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgSAMLAuth(long ZOID,String samlLoginURL, String samlLogoutURL, String changePasswordURL,String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
    	throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteOrgSAMLAuth(String ZOID) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteOrgSAMLAuth(long ZOID,String authdomain) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateOrgSAMLAuth(long ZOID,String samlLoginURL, String samlLogoutURL, String changePasswordURL,String publicKey, String algorithm, String issuer) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<Org> getPartnersOrgs(long partnerZOID,String domainString ,int startIndx, int limit) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<OrgDomain> getPartnersOrgDomains(long partnerZOID,String domainString ,int startIndx, int limit) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updatePartnersOrgEmail(long orgZAID, String newUserEmailId) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public long addPartnersOrg(long partnerZOID, String orgName,String orgDisplayName,String domain, String userEmailId, String firstName, String lastName ) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public long addPartnersOrg(long partnerZOID, String orgName,String orgDisplayName,String domain,String userEmailId, String userpassword, String firstName, String lastName, boolean isOnetimePassword) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public Iterator<User> getOrgUsersIterator(long zoid) throws IAMException
	{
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
		try {
			// The account comes from util.getZaid(). Every exception in the block is turned into
			// an IAMException by the catch below; a null zuids array, for instance, fails at the
			// length check and comes back as Z101.
			long zaid = IAMUtil.getLong(util.getZaid());
        	if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            	throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			
			// At most 500 ids per call: 500 is accepted, 501 raises U122 before any request is
			// built.
			if(zuids.length > 500) 
				throw new IAMException(IAMException.IAMErrorCode.U122);
			
			// Every requested ZUID goes into one IN criterion on the account's user collection, so
			// a single request returns all the matching users.
			Accounts.UserURI userUri = Accounts.getUserURI(zaid)
				.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, 
					(Object[]) zuids))
				.build();
			
			// Only email rows flagged as primary are attached to each user, which is what the lite
			// conversion receives.
			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table(), 
					new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, true));

			AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri);
			// Each fetched user is converted with the account id. The list is presized to the
			// number of records returned, which may be fewer than the ids asked for.
			if(users != null && users.length > 0) {
				Collection<UserLite> userLites = new ArrayList<>(users.length);
				for (AccountsProto.Account.User user : users) {
					UserLite u = ProtoToZliteUtil.toUserLite(zaid, user);
					userLites.add(u);
				}
				return userLites;
			}
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
			throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		// When no user matches, or the fetch returns null, the result is null rather than an empty
		// collection.
		return null;
	}

	public Collection<User> _getOrgUsers(long zoid, Long[] zuids) throws IAMException
	{
		try {
			long zaid = IAMUtil.getLong(util.getZaid());
        	if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            	throw new IAMException(IAMException.IAMErrorCode.O101);
			}

			if(zuids.length > 500) 
				throw new IAMException(IAMException.IAMErrorCode.U122);
			
			Accounts.UserURI userUri = Accounts.getUserURI(zaid)
				.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, 
					(Object[]) zuids))
				.build();
			
			// Same query as _getOrgUserLites, but every email row of each user is attached, not
			// only the primary one, because full User objects are built.
			userUri.addSubResource(Accounts.RESOURCE.USEREMAIL.table());

			AccountsProto.Account.User[] users = (AccountsProto.Account.User[]) RestProtoUtil.getAllMessages(userUri);
			if(users != null && users.length > 0){
				Collection<User> userList = new ArrayList<>(users.length);
				for (AccountsProto.Account.User user : users) {
					// ProtoToZliteUtil.toUser builds the full User from the record and the account
					// id. As above, a fetch with no matches leads to null.
					User u = ProtoToZliteUtil.toUser(zaid, user);
					userList.add(u);
				}
				
				return userList;
			}
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
			throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
		return null;
	}
	
	public boolean assignAsPartnerOrg(long zoid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean removePartnerOrg(long partnerzoid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean assignOrgUnderPartner(long parterZoid, long userZoid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean removeOrgFromPartner(long parterZoid, long userZoid) throws IAMException
	{	
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long getChildOrgCount(long partnerZoid) throws IAMException {
		
		// A new OrgAPIRestProtoImpl is created for each call, and the partner ZOID is passed on
		// unchanged.
		return new OrgAPIRestProtoImpl().getChildOrgCount(partnerZoid);
	}
	
	public CentralOrgData getOrgConflictData(long zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean isAllowedToCreateAppAccount(long zuid, String serviceName, int orgType) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean associateServiceOrgToOrg(int orgType, long zsoid, int orgAdminZuid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addInvitedEmailId(String emailId, long orgId, int orgType) throws IAMException {
		// Forwards with status -1 and no argument data. addInvitedUserDetail in this class throws
		// UnsupportedOperationException, so this call ends the same way.
		return addInvitedUserDetail(orgType, orgId, emailId, -1, null);
	}
	
	public boolean deleteInviteEmailIdOrg(String emailId, long orgId) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean removeInviteEmailIdOrg(String emailId, long orgId) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean createInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateInvitedUserDetail(int orgType, long orgId, String emailId, int status, String argsData)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.Invitation> _getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean restoreDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean recoverDeletedUsers(int orgType, long zid, String serviceName, Long[] zuids, boolean skipIfMemberNotPresent) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public void inviteOrg(Long invitingZoid, Long inviteZoid, List<String> ccEmails, boolean sendMail, String notifyUrl, String ipAddress, VOMap<Object> customData) throws IAMException
	{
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

	public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateTimeZoneForAllOrgUsers(long ZOID, String timeZone) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateOrgPolicy(String zoid, String policyKey, String policyValue) throws IAMException {
		// The account comes from util.getZaid(); the zoid argument is only checked by type. An
		// invalid account throws O101 before the policy name is examined.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		// Set only when a write was actually sent, so an unknown key and a value over the limit
		// both give false.
		boolean isAllowedPolicy = false;
		try {
		// The key is matched case-insensitively against every AllowedPolicies constant, and the
		// stored key keeps the caller's spelling. A null policyKey throws NullPointerException,
		// which the catch below does not handle.
		for (AccountsInternalConst.AllowedPolicies ap : AccountsInternalConst.AllowedPolicies.values()) {
			if(policyKey.equalsIgnoreCase(ap.name())) {
				// The value must parse as an int no larger than the constant's limit. If a
				// constant's getValue() were 3, "2" and "3" would be written while "4" would
				// return false. A non-numeric value throws NumberFormatException, which is not
				// caught here.
				if(Integer.valueOf(policyValue) <= ap.getValue()) {
					isAllowedPolicy = true;
					// Written with POSTONPUT on the policy URI for this key. The value is sent as
					// the caller's string, not as the parsed number.
					Accounts.getPolicyURI(zaid,policyKey).POSTONPUT(AccountsProto.Account.Policy.newBuilder()
					.setPolicyKey(policyKey).setPolicyValue((policyValue.toString()))
					.build());
				}
			}
		}
		if(!isAllowedPolicy) {
			return false;
		}
	
		return true;
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while adding policy ", e);
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}
	@Override
	public boolean updateOrgPolicy(long zoid, String policyKey, String policyValue) throws IAMException {
		return updateOrgPolicy(String.valueOf(zoid), policyKey, policyValue);
	}

	public void dissociateUserFromOrg(long zoid, long zuid, boolean forceDissociate) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho)
			throws IAMException {
		// The domain string is checked before the account, so an invalid domain gives O104 even
		// for an invalid org.
		if(!Util.isValid(orgDomain))
			throw new IAMException(IAMException.IAMErrorCode.O104);
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try {
			// Lower-cased before both the stored record and the URI lookups below, so mixed-case
			// input is stored in lower case.
			orgDomain = orgDomain.toLowerCase();
			// A domain registered by Zoho is marked verified at creation. Both flags are stored as
			// 1 or 0 in the integer fields.
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder()
				.setDomain(orgDomain)
				.setIsVerified(isRegisteredByZoho)
				.setIsPrimary(isPrimary ? 1 : 0)
				.setIsRegisteredByZoho(isRegisteredByZoho ? 1 : 0)
				.build();

			// A null result from the POST is treated as "not created" and returns null without
			// reading anything back.
			if (RestProtoUtil.POST(Accounts.getDomainURI(zaid, orgDomain), d) == null) {
				return null;
			}

			// The stored record is read back with a fresh GET, so the returned OrgDomain reflects
			// what the server holds, not the message that was sent.
			return ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(zaid, orgDomain).GET());
		} catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[]{orgDomain,e});
			throw e;
		} catch (ResourceException ex) {
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[]{orgDomain,ex});
		}
		return null;
	}

	@Override
	public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy) throws IAMException {
		// Unlike the other methods, the domain is fetched before the org check. A missing domain
		// therefore gives O134 even when the account is invalid, and a ResourceException during
		// the fetch is logged and also ends in O134.
		long zaid = IAMUtil.getLong(util.getZaid());		
		OrgDomain domain = null;
		try {
			domain = ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(zaid, orgDomain).GET());
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while fetching OrgDomain {0}", orgDomain);
		}
		if(domain == null)
			throw new IAMException(IAMException.IAMErrorCode.O134);

		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.DomainURI domainUri = Accounts.getDomainURI(zaid, orgDomain);
		boolean isVerified = false;
        // The verification type selects the check: 0 fetches the HTML verification URL and
        // compares the code, 1 resolves a CNAME record, and 2 looks up a TXT record. Any other
        // value skips every check, leaving isVerified false, so the method returns false with no
        // write.
        switch(verificationType)
        {
            // HTML verification failures are reported as A102, while the CNAME and TXT cases below
            // report their failures as Z101.
            case 0: 
                try
				{
                    isVerified = IAMUtil.verifyDomainUsingHTML(domain.getDomainHTMLVerificationURL(), domain.getVerCode());
				}
                catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while verifying domain by html: {"+domain.getDomainName()+"} ", e);
                    throw new IAMException(IAMException.IAMErrorCode.A102);
                }
                break;
            case 1 :
                try
				{
                    // The name checked is the stored CNAME label joined to the domain with a dot.
                    // For example, label "abc" and domain "example.com" give "abc.example.com",
                    // compared against IAMUtil.getDomainCNAMEDestination().
                    isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(domain.getDomainCNAME()+"."+domain.getDomainName(), IAMUtil.getDomainCNAMEDestination());
				}
                catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while verifying domain by cname: {"+domain.getDomainName()+"} ", e);
                    throw new IAMException(IAMException.IAMErrorCode.Z101);
                }
                break;
            case 2 :
                try
				{
                    // The TXT check looks up the bare domain name and compares against the TXT
                    // value stored on the domain record.
                    isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(domain.getDomainName(), domain.getDomainTXTRecord());
				}
                catch (Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while verifying domain by txt: {"+domain.getDomainName()+"} ", e);
                    throw new IAMException(IAMException.IAMErrorCode.Z101);
                }
				break;
        }
        // On success the record is marked verified, with verifiedBy and the verification type
        // stored as the verification mode. An unverified result leaves the record untouched.
        if(isVerified) {
			RestProtoUtil.PUT(domainUri, 
				AccountsProto.Account.Domain.newBuilder()
					.setIsVerified(true)
					.setVerifiedBy(verifiedBy)
					.setVerificationMode(verificationType)
					.build()
			);
			return true;
		}
		return false;
	}

	@Override
	public List<OrgDomain> getAllOrgDomain(long ZOID) throws IAMException {
		// Lists every domain of the util.getZaid() account; the ZOID argument does not select the
		// account.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		try {
			Accounts.DomainURI duri = Accounts.getDomainURI(zaid);
		
			// A null fetch result gives null. An empty array gives an empty list.
			AccountsProto.Account.Domain[] ds = (AccountsProto.Account.Domain[]) RestProtoUtil.getAllMessages(duri);
			if(ds == null) return null;
			List<OrgDomain> orgDmnList = new ArrayList<>(ds.length);
			for (AccountsProto.Account.Domain d : ds) {
				orgDmnList.add(ProtoToZliteUtil.toOrgDomain(d));
			}
			
			return orgDmnList;
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
			// IAMExceptions pass through. Everything else, including failures inside
			// ProtoToZliteUtil.toOrgDomain, becomes Z101.
			throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	public List<OrgDomain> _getOrgDomains(long zoid,List<String> domains) throws IAMException
	{
		return null;
	}

	@Override
	public List<OrgLocation> getAllOrgLocation(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<OrgLocation> getAllOrgLocation(String ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal"); //No I18N
	}

	@Override
	public OrgLocation getOrgLocationByID(String ZOID, String locationID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal"); //No I18N
	}

	@Override
	public VOMap<CustomField> getCustomFields(String zoid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal"); //No I18N
	}

	@Override
	public Org getOrg(long ZOID) throws IAMException {
		try {
			// -1 is treated as "no org" and returns null without any request.
			if (ZOID == -1)
				return null;
			
			// The id is first mapped with getZAIDFromZAAID. If that yields nothing valid, the ZOID
			// itself is used as the account id. This method reads the org by its argument instead
			// of through util.getZaid().
			String zaid = RestProtoUtil.getZAIDFromZAAID(ZOID);
			if(!IAMUtil.isValid(zaid)){
				zaid = String.valueOf(ZOID);
			}
			
			// Only domain rows whose IS_PRIMARY equals 1 are attached, so the resulting Org
			// carries at most the primary domain's details from this query.
			Accounts.AccountURI uri = (Accounts.AccountURI) Accounts.getAccountURI(zaid)
			.addSubResource(Accounts.RESOURCE.DOMAIN.table(),
							new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY,1));
			return ProtoToZliteUtil.toOrg(uri);
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
			throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public Org getOrg(String screenName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OrgDomain getOrgDomain(String orgdomain) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public OrgDomain fetchOrgDomain(String orgdomain) throws IAMException
	{
		return null;
	}

	@Override
	public long getOrgGroupsCount(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long getOrgUsersCount(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long getOrgUsersCount(String ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long getOrgUsersCount(long ZOID,int userStatus) throws IAMException {
		
		return new OrgAPIRestProtoImpl().getOrgUsersCount(ZOID, userStatus);
	}

	@Override
	public long getOrgUsersCountByStatus(String ZOID,int userStatus) throws IAMException {
		
		return new OrgAPIRestProtoImpl().getOrgUsersCountByStatus(ZOID, userStatus);
	}
	
	@Override
	public OrgLocation getOrgLocation(long ZOID, String locationName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean isOrgDomainExist(String orgdomain) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean orgDomainExist(String orgdomain) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean isOrgScreenNameExist(String screenName) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public OrgPolicy getOrgPolicy(long ZOID) throws IAMException {
		// Uses the same -1 and ZAAID-to-ZAID mapping rules as getOrg(long), but with no try block,
		// so failures from the fetch or the conversion propagate as they are.
		if (ZOID == -1)
			return null;
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(ZOID);
		if(!IAMUtil.isValid(zaid)){
			zaid = String.valueOf(ZOID);
		}

		OrgPolicy op = null;
		// Every policy record of the account is fetched in one call and converted together with
		// the account id.
		AccountsProto.Account.Policy[] ps = (AccountsProto.Account.Policy[]) RestProtoUtil.GETS( Accounts.getPolicyURI(zaid));
		op = ProtoToZliteUtil.toOrgPolicy(zaid, ps);
		// When the conversion yields null, an empty OrgPolicy is returned, so callers of this
		// method do not get null for an account that has no policies.
		return op == null ? new OrgPolicy() : op;
	}

	@Override
	public OrgDomain getPrimaryOrgDomain(long ZOID) throws IAMException {
		try {
			// The account comes from util.getZaid(), and the domain query is filtered to
			// IS_PRIMARY = 1.
			String zaid = util.getZaid();
			Accounts.DomainURI duri = Accounts.getDomainURI(zaid).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.DOMAIN.IS_PRIMARY, 1))
					.build();

			// The filtered query is read with a single GET and cast to one Domain record; a null
			// result becomes a null OrgDomain.
			AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(duri);
			if(d == null) return null;
			
			return ProtoToZliteUtil.toOrgDomain(d);
		} catch (Exception ex) {
			if (ex instanceof IAMException) {
			throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	@Override
	public List<OrgIPRange> getAllowedIPsForOrg(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public PasswordPolicy getPasswordPolicy(String ZOID) throws IAMException {
		// The password policy is read through the default auth-domain record rather than the
		// password-policy URI that addPasswordPolicy writes to.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));

		// Null is returned both when the auth domain cannot be read and when it has no
		// password-policy part; otherwise it is converted with the account id as a string.
		return ad != null && ad.hasPasswordPolicy() ? ProtoToZliteUtil.toPasswordPolicy(String.valueOf(zaid), ad) : null;
	}

	@Override
	public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException {
		return getPasswordPolicy(String.valueOf(ZOID));
	}

	public boolean isPasswordPolicyExists(long ZOID) throws IAMException 
	{
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The lookup goes through Util.ORGAPI with the portal account id rather than calling
		// getPasswordPolicy on this instance directly.
		PasswordPolicy pp = Util.ORGAPI.getPasswordPolicy(zaid);
		  
		return pp != null;
	}

	public Collection<User> getOrgUsers(long zoid, int start, int limit)
			throws IAMException {
		// Status -1 asks for users of every status; in internalGetOrgUsers of this class, -1
		// becomes statuses 1, 0, 5, 7 and 6.
		return Util.ORGAPI.getOrgUsers(zoid, -1, start, limit);
	}

	public Collection<User> getOrgUsers(String zoid, int start, int limit)
			throws IAMException {
		return Util.ORGAPI.getOrgUsers(IAMUtil.getLong(zoid), -1, start, limit);
	}

	@Override
	public Collection<User> getOrgUsers(long zoid, int userStatus, int start, int limit)
			throws IAMException {
		// Checks the account before the paging arguments, so an invalid org gives O101 even when
		// start or limit is out of range.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// start must be 0 or more and limit between 1 and IAMUtil.getIteratorThreshold()
		// inclusive. For example, start -1, limit 0 or a limit above the threshold each raise
		// U122.
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		// The portal account id, not the zoid argument, is what reaches internalGetOrgUsers
		// through Util.ORGAPI.
		return Util.ORGAPI.internalGetOrgUsers(zaid, userStatus, start, limit);
	}

	@Override
	public Collection<UserLite> getOrgUserLites(long zoid, int start, int limit)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public Collection<UserLite> getOrgUserLites(long zoid, int userStatus, int start, int limit)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Group> getOrgGroups(long zoid, int start, int limit)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean isOrgLogoExist(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean isOrgLogoExist(String ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<OrgInvitation> getUserInvitations(long ZOID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OrgInvitation getUserInvitation(long ZOID, String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean isUserInDomain(long ZUID, String domainName) throws IAMException {
		return IAMUtil.isUserInDomain(String.valueOf(ZUID), domainName);
	}

	public List<Long> getEmailIDInvitedOrgs(String emailId,int org_type) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.Invitation> getAllInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, int status) throws IAMException
	{
	    throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<AccountsProto.Account.Invitation> getInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<AccountsProto.Account.Invitation> fetchInvitedUserDetails(int orgType, long orgId, String[] emailIds) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public AccountsProto.Account.Invitation getInvitedUserDetails(int orgType, long orgId, String emailId) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long zoid) throws IAMException
	{
	    throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<VOMap<Object>> getUsersMigratedInOrgMerge(Long invitingZoid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public Collection<OrgInvitation> getOrgInvitations(long zoid,int inviteStatus, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean hasUserDomainsforSAML(String ZOID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean activateOrgUsers(long ZOID, boolean status) throws IAMException {
        long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(auri);
        // Only accounts whose type equals CLIENT, ignoring case, are changed; a missing account or
        // any other type returns false with no write.
        if(account != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
			Criteria statusCri;
            // Activation picks users whose status is 0 or 5, while deactivation picks users whose
            // status is 1.
            if(status){
				statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS,0).or(Accounts.RESOURCE.USER.USER_STATUS, 5);
            }else{
				statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS,1);
            }
			// All users matching the status criterion get the same new status,
			// ProtoConverterUtil.booleanToInt(status), in one PUT on the filtered user collection.
			RestProtoUtil.PUT(Accounts.getUserURI(zaid).getQueryString()
				.setCriteria(statusCri)
				.build(), 
				AccountsProto.Account.User.newBuilder().setUserStatus(ProtoConverterUtil.booleanToInt(status)).build());
            return true;
        }
        return false;
	}
	
	
	@Override
	public void acceptInvitation(long ZOID,String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	

	@Override
	public void rejectInvitation(long ZOID,String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	@Override
	public void changeInvitationStatus(long ZOID,String emailId,int status) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	@Override
	public Collection<User> getOrgUsers(long ZOID) throws IAMException {
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// Lists users of every status (-1) for the portal account through Util.ORGAPI.
		return Util.ORGAPI.getOrgUsers(zaid, -1);
	}


	@Override
	public Collection<User> getOrgUsers(long ZOID, int userStatus) throws IAMException {
		// Here the ZOID argument is passed on unchanged, with paging from 0 up to
		// Util.getProxyAPIResultsThreshold() users.
		return Util.ORGAPI.internalGetOrgUsers(ZOID, userStatus, 0, Util.getProxyAPIResultsThreshold());
	}


	@Override
	public Collection<User> getOrgUsersByName(long ZOID, boolean ascending) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported");
	}
	
	@Override
	public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported");
	}
	
	@Override
	public Collection<User> internalGetOrgUsers(long ZOID, int userStatus, int start, int limit) throws IAMException {
		try {
			// The account comes from util.getZaid(); ZOID is not used to build the query. Paging
			// is left to ProtoToZliteUtil.toUsers.
			long zaid = IAMUtil.getLong(util.getZaid());
        
        	if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
				throw new IAMException(IAMException.IAMErrorCode.O101);
        	}
			Accounts.UserURI userUri = Accounts.getUserURI(zaid);
			// Any status other than -1 filters on that exact value. For example, userStatus 2
			// returns only users whose status is 2.
			if(userStatus != -1) {
				Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS,userStatus);
				// Status 0 is widened to 0, 5, 7 and 6, so asking for status 0 returns users in
				// any of those four states.
				if(userStatus == 0) {
					statusCri = statusCri.or(Accounts.RESOURCE.USER.USER_STATUS, 5).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));
				}
				userUri = userUri.getQueryString()
					.setCriteria(statusCri)
					.build();
			}
			else {
				// -1 matches statuses 1, 0, 5, 7 and 6 together. Status 2, which deleteOrg writes,
				// is not in this set, so those users drop out of this listing.
				Criteria cri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 1).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 0)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 5)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 7)).or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 6));
				userUri = userUri.getQueryString().setCriteria(cri).build();
			}
			// start and limit go to ProtoToZliteUtil.toUsers along with the filtered URI and the
			// account id, which produce the paged User collection.
			return ProtoToZliteUtil.toUsers(zaid, userUri,start,limit);
		}
		catch (Exception ex) {
			if (ex instanceof IAMException) {
			throw (IAMException)ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	@Override
	public OrgInvitation getUserInvitation(long ZOID, long ZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean isAdminUser(long adminZUID, long userZUID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<IPRange> getAllowedIPsForOrgRole(long ZOID, int roleId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
			String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless,
			String servicename) throws IAMException {
				throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL,
			String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled,
			boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
				throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean updateOrgSAMLAuth(long ZOID,String authDomain, String samlLoginURL, String samlLogoutURL,
			String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled,
			boolean isDomainless, String servicename, String issuer, JSONObject jitattributes) throws IAMException{		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean updateOrgSAMLAuth(long ZOID,String authDomain,String samlLoginURL,int samlLoginBinding,String samlLogoutURL,int samlLogoutBinding,int nameIdentifier,String publicKey,boolean isSignatureEnabled,boolean generateSpCert,boolean isSamlLogoutEnabled,boolean isSamlEnabled,boolean isDomainless,String servicename,String issuer,JSONObject jitattributes,JSONObject signinParams,JSONObject signoutParams) throws IAMException{		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
   }

	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID, String authdomain) throws IAMException {
		
		// Reads the portal SAML configuration for the given id from Util.clientPortalAPI; the
		// authdomain argument does not take part.
		return Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(ZOID);
	}

	@Override
	public List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> getSAMLParams(String zoid, String authDomain) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean deleteOrgDomain(String domainName) throws IAMException
	{
		// The org is checked here and again inside deleteOrgDomain(long, String) through its
		// String overload, which also reads util.getZaid() itself.
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return deleteOrgDomain(zaid,domainName);
	}

	@Override
	public boolean updateOrgStatus(long ZOID, int status) throws IAMException {
		long zaid = IAMUtil.getLong(util.getZaid());
        if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The integer status is turned into the target enabled flag by
		// ProtoConverterUtil.intToBoolean.
		boolean active = ProtoConverterUtil.intToBoolean(status);
		Accounts.AccountURI auri = Accounts.getAccountURI(zaid);
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(auri);
        // As in activateOrgUsers, only CLIENT accounts are touched, and anything else gives false.
        if(account != null && AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
			// only write when the enabled state actually changes
			if((account.getIsEnabled() || active) && (!account.getIsEnabled() || !active))
				RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setIsEnabled(active).build());
			// true is returned for CLIENT accounts whether or not a write happened. For example,
			// an account that is already enabled with active true skips the PUT, since the second
			// half of the condition is false, and still returns true.
			return true;
		}
		return false;
		
	}

	@Override
	public boolean deleteOrg(long ZOID, boolean skipACLCheck) throws IAMException {
		try {
			// Here the org check sits inside the try, so the O101 it throws is caught below and an
			// invalid account yields false instead of an exception.
			long zaid = IAMUtil.getLong(util.getZaid());
			if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))){
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder()
				.setUserStatus(2);
			RestProtoUtil.PUT(Accounts.getUserURI(zaid),uB.build());

			RestProtoUtil.PUT(Accounts.getAccountURI(zaid),
				AccountsProto.Account.newBuilder().setIsEnabled(false)
					.build());

			// Both mobile and mobile-screen-name records are fetched, and each delete below runs
			// only when its own fetch was non-null.
			AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
			AccountsProto.Account.User.MobileScreenName[] sc = Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@").GETS();
			if(ums != null) {
				RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@"));
			}
			if(sc != null) {
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
			}
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@","_@DOUBLE_SLASH@"));

			return true;
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.WARNING, "Exception occured", e);
			return false;
		}
	}

	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String ZOID) throws IAMException {
		
		// Delegates through Util.ORGAPI with the fixed auth-domain name "saml", which reaches the
		// two-argument getSaml.
		return Util.ORGAPI.getSaml(ZOID, "saml");
	}

	@Override
	public boolean upsertDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		
	}

	public String upsertOrgDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteDesignation(String zaid,String did) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Designation getDesignationById(String zaid, String designationId) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public Designation getDesignationByName(String zaid, String designationName) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Designation> getDesignationsByIds(String zaid, String[] designationIds) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Designation> getDesignationsByNames(String zaid, String[] designationNames) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public ManagedDeviceDetails getManagedDeviceDetails(String zaaid,String mdmToken,boolean toBeEncrypted) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Designation> getAllDesignation(String zaid, int start, int limit, boolean isAsc) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<com.adventnet.iam.OrgContact> getAllOrgContacts(String zaid, com.adventnet.iam.OrgContact.OrgContactType orgContactType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");//No I18N
	}

	public List<String> getOrgContactIds(String zaid, com.adventnet.iam.OrgContact.OrgContactType orgContactType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");//No I18N
	}

	public List<com.adventnet.iam.OrgContact> _getAllOrgContacts(String zaid, com.adventnet.iam.OrgContact.OrgContactType orgContactType, List<String> contactIds) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");//No I18N
	}

	public List<String> getAutoProvisionedAppAccountList(String zaid) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	public boolean changeDomainRegisteredByZoho(String ZOID, String orgDomain, boolean isRegisteredByZoho)
			throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho,
			long expirydate) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	public boolean changeDomainVerification(String domainName, boolean isVerified, long verifiedByZUID, long expiryDate)
			throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy,long expiryDate) throws IAMException {
		
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	public Iterator<User> getExpiringUsersIterator(String zaid, long fromTimeInMilis, long toTimeInMillis)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public List<User> getExpiringUsers(String zaid, long fromTimeInMilis, long toTimeInMillis, int start, int limit)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public long getDesignationsCount(String zoid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	public boolean addDomain(String ZOID, String orgDomain, AccountsConstants.OrgDomainType domainType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OrgDomain getOrgDomain(String zoid, String orgdomain) throws IAMException {
		// The zoid argument is overwritten with util.getZaid() before use, so only the domain name
		// chosen by the caller matters.
		zoid = util.getZaid();
		// When IAMUtil.isValid rejects the account id and domain pair, null is returned without a
		// request, and a domain that is not found also gives null.
		if(!IAMUtil.isValid(zoid,orgdomain))
			return null;
		AccountsProto.Account.Domain d = (AccountsProto.Account.Domain) RestProtoUtil.GET(Accounts.getDomainURI(zoid,orgdomain));
		if(d != null)
			return ProtoToZliteUtil.toOrgDomain(d);
		return null;
	}

	public boolean verifyOrgDomain(String zoid, String orgDomain, int verificationType) throws IAMException {
		// Requires a signed-in user and throws ACL01 when IAMUtil.getCurrentUser returns null.
		User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
		// The current user's ZUID becomes the verifiedBy value. The zoid argument is not passed
		// on, since the three-argument verifyOrgDomain reads the account from util.getZaid().
		return verifyOrgDomain(orgDomain, verificationType, currentUser.getZuid());
	}

	public List<OrgDomain> _getMissedOrgDomainsFromType(long zoid, List<Integer> domainType) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<OrgDomain> getAllOrgDomain(long zoid, AccountsConstants.OrgDomainType domainType) throws IAMException {
		return getAllOrgDomain(zoid);
	}

	public Object getOrgPolicy(String ZOID, OrgPolicy.Policy policy) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public String getOrgPolicyByName(String ZOID, String policy) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateDefaultRoutingPolicy(String zaid, RoutingPolicy rpPolicy) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteDefaultRoutingPolicy(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateMFAPolicy(String zaid, ConditionalPolicy cPolicy) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteMFAPolicy(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateSAMLAuthentication(String zaid, SAMLAuthentication authentication, List<SAMLJITAttribute> attribute, List<SAMLJITAttribute> deleteAttribute) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateJWTAuthentication(String zaid, JWTAuthentication authentication, List<RequestParameter> customParams, List<RequestParameter> deletedParams) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteSAMLAuthentication(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteJWTAuthentication(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public SAMLAuthentication getSAMLAuthentication(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public JWTAuthentication getJWTAuthentication(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public RoutingPolicy getDefaultRoutingPolicy(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public ConditionalPolicy getMFAPolicy(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<IPRange> getIPRestrictedRange(String zaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal"); //No I18N
	}
}
