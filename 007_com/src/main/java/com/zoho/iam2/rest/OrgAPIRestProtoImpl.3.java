package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());	

	/**
	 * Looks up the org's domain records whose names are in domains, using one IN query. The list
	 * is empty when nothing matches and is never null; domains itself must not be null.
	 */
	public List<OrgDomain> _getOrgDomains(long zoid, List<String> domains) throws IAMException
	{
		
		List<OrgDomain> orgDomains = new ArrayList<OrgDomain>();
		Criteria crit = new Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Criteria.Comparator.IN, domains.toArray(new String[domains.size()]));
		try {
			// Any ResourceException from the fetch becomes an IAMException that keeps the resource
			// error code and message.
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

	@Override
	public long getOrgUsersCount(long ZOID) throws IAMException {
		// -1 asks for the all-status count from getOrgUsersCountByStatus.
		return Util.ORGAPI.getOrgUsersCountByStatus(String.valueOf(ZOID),-1);
	}

	@Override
	public long getOrgUsersCount(String ZOID) throws IAMException {
		return Util.ORGAPI.getOrgUsersCountByStatus(ZOID,-1);
	}

	@Override
	public long getOrgUsersCountByStatus(String ZOID, int userStatus) throws IAMException {
		// An invalid id gives a count of zero, not an error.
		if(!IAMUtil.isValidZid(ZOID)) {
			return 0L;
		}
		Accounts.UserURI uuri = Accounts.getUserURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)));
		// A status of -1 means no single status was requested, and the else branch lists statuses
		// 1, 0, 5, 6, 7 and 9.
		if(userStatus != -1) {
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, userStatus);
			if(userStatus == 1) {
				// Active users (status 1) are counted only when USER_TYPE is unset or differs from
				// the agent-user value. The unset case is listed on its own.
				Criteria userType = new Criteria((Enum) Accounts.RESOURCE.USER.USER_TYPE, Criteria.Comparator.EQUALS, (Object) null).or(new Criteria(Accounts.RESOURCE.USER.USER_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.UserType.AGENTUSER.getValue()));	
				statusCri  = statusCri.and(userType);
			}
			else if(userStatus == 0)
			{
				// Asking for status 0 also counts users in statuses 5, 6 and 7.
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

	public OrgLocation getOrgLocation(String ZOID, String locationName) throws IAMException {
		try {
			if(!IAMUtil.isValidZid(ZOID)) {
				return null;
			}
			long zoid = IAMUtil.getLong(ZOID);
			// A location is addressed by the permalink computed from its name, not by the raw
			// name. Update and rename compute it the same way, so all three reach the same record.
			String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);
			Accounts.LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(zoid), locationPermaLink);
			AccountsProto.Account.Location l = (AccountsProto.Account.Location) RestProtoUtil.GET(luri);		
			if (l == null) {
				return null;
			}
			return ProtoToZliteUtil.toOrgLocation(zoid, l);
		}
		catch(Exception ex) {
			// An IAMException passes through unchanged so callers keep its error code. Anything
			// else is wrapped as Z101.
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

	@Override
	public Collection<User> getOrgUsers(long ZOID) throws IAMException {
		return Util.ORGAPI.getOrgUsers(ZOID, -1);
	}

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

	public boolean isOrgScreenNameExist(String screenName) throws IAMException {
		return Util.ORGAPI.getOrg(screenName) != null;
	}

	@Override
	public boolean isOrgLogoExist(long ZOID) throws IAMException {
		// ZOID -1 short-circuits, so no fetch is made.
		return ZOID != -1 && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID(ZOID))) != null;

	}

	public boolean isOrgLogoExist(String ZOID) throws IAMException {
		// A null id short-circuits before parsing or fetching.
		return ZOID != null && RestProtoUtil.GET(Accounts.getLogoURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(ZOID)))) != null;
	}

	@Override
	public boolean setAsPrimaryDomain(String domainName, boolean isPrimary) throws IAMException {
		return changeToPrimaryDomain(domainName, isPrimary);
	}

	/**
	 * The checks run in this order: domain name format (Z103), then the owning account (O134),
	 * then the caller's domain-management role (ACL01). Nothing is written until all three pass.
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
			// The body carries only the primary flag. A failed PUT is logged and reported as Z101.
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
	 * The current user must be the user named by verifiedByZUID, otherwise PH107 is thrown. A bad
	 * domain name, an unknown account or a missing domain returns false instead of throwing. An
	 * expiryDate of -1 leaves the expiry untouched, and the expiry is applied only when verifying.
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
			// The fetched record is merged in, so the PUT carries all of its fields plus the
			// changes. When unverifying, status and status time keep their old values.
			AccountsProto.Account.Domain.Builder dB = AccountsProto.Account.Domain.newBuilder()
								.mergeFrom(d).setIsVerified(isVerified)
								.setVerifiedBy(String.valueOf(verifiedByZUID));
			if(isVerified) {
				dB.setStatus(OrgDomain.DomainStatus.VERIFIED.dbValue()).setStatusModifiedTime(System.currentTimeMillis());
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
	 * The user must belong to the org, otherwise U101 is thrown. If the user is already the
	 * contact, this returns true with no write. For CENTRALORG accounts where the user's role is
	 * 2, the contact is stored as the account's createdBy. Any other case goes through a role
	 * change to 2.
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

	public boolean updateOrgDisplayName(String ZOID,String displayName) throws IAMException {
		if (IAMUtil.isValidZid(ZOID) && IAMUtil.isValid(displayName)){
			Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);			
			AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
			// Only enabled accounts are renamed. A missing or disabled account returns false.
			if(acc != null && acc.getIsEnabled()) {
				
				auri = Accounts.getAccountURI(ZOID);
				RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setDisplayName(displayName).build());
				return true;
				
			}
		}
		return false;		
	}

	public boolean updateOrgDisplayName(long ZOID,String displayName) throws IAMException {

		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrgDisplayName",true);
		return updateOrgDisplayName(String.valueOf(ZOID), displayName);
	}

	/**
	 * ZOID -1 returns false, and a missing or non-org account also returns false. When a contact
	 * is given, the current user and the contact must both be in this org and the current user's
	 * role must be at least 2, otherwise O148 is thrown.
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
				// Names are written before the screen-name update. An invalid screen name (O102)
				// is thrown after orgName and displayName are already stored.
				if(dataChanged) {
					RestProtoUtil.PUT(Accounts.getAccountURI(Long.valueOf(ZOID)), accBuilder.build());
				}
				if(IAMUtil.isValid(screenName)) {
					updateOrgScreenName(String.valueOf(ZOID), screenName);
				}
				// The role change is skipped when the contact is already the account's createdBy.
				if(contactZUID != -1 && !a.getCreatedBy().equals(String.valueOf(contactZUID))) {
					RestProtoUtil.changeUserRole(contactZUIDUser, 2, true);
				}				
				return true;
			}			
		}
		return false;
	}


	/**
	 * The format is checked (O102) and the org validated before any write. The new screen name is
	 * stored as the domain value through a criteria-filtered PUT on the org's domain records.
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
		RestProtoUtil.PUT(domainURI, AccountsProto.Account.Domain.newBuilder().setDomain(screenName).build());
		return true;		
	}

	public boolean updateOrgScreenName(long ZOID, String screenName) throws IAMException {
		if(ZOID == -1) {
			return false;
		}
		validateCurrentUserRoleForAPIAccess(ZOID,"updateOrgScreenName",false);
		return updateOrgScreenName(String.valueOf(ZOID), screenName);
	}

	/**
	 * Unlike the display-name update, a missing or disabled account throws O101 here instead of
	 * returning false.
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
			// Only non-empty address fields are set, so empty ones are left out of the body.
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
				// The phone is set only together with a valid postal code.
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
	 * The record is found by the old name's permalink. A missing or disabled account throws O101.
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
}
