package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

	public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException
	{
		try {
			// A zoid of -1 returns null. Null is also returned when no zaid is found or there are
			// no invitations, so callers cannot tell these cases apart.
			if(zoid == -1) {
				return null;
			}
			Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(zoid).getQueryString().setCriteria(
					new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[])emailIds)
					).build();
			AccountsProto.Account.Invitation[] invites = (AccountsProto.Account.Invitation[]) RestProtoUtil.getAllMessages(inviteUri);

			String zaid = RestProtoUtil.getZAIDFromZOID(zoid);

			if(zaid == null || zaid.isEmpty()) {
				return null;
			}

			if (invites != null && invites.length > 0) {
				List<OrgInvitation> orgInvites = new ArrayList<OrgInvitation>(invites.length);
				for(AccountsProto.Account.Invitation invite: invites) 
				{
					OrgInvitation u = ProtoToZliteUtil._toOrgInvitation(zaid, invite);
					orgInvites.add(u);
				}
				return orgInvites;
			}
		} catch (Exception ex) {
			// IAMExceptions pass through unchanged. Every other exception becomes Z101.
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return null;
	}

	public boolean updateTimeZoneForAllOrgUsers(long ZOID, String timeZone)throws IAMException
	{
		// The role check runs before the org lookup, so unauthorised callers get ACL01 even for
		// unknown orgs.
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null))
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Org org = Util.ORGAPI.getOrg(ZOID);
		if(org == null) 
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} 
		else if (org.getOrgStatus() == 0) 
		{
			// An org with status 0 is rejected with O123.
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}

		// TimeZone.getTimeZone falls back to "GMT" for an ID it does not know, so any ID that does
		// not come back unchanged is treated as invalid. This includes an ID written in different
		// letter case.
		if(!TimeZone.getTimeZone(timeZone).getID().equals(timeZone))
		{
			// An invalid zone is rejected with U165 only when "invalid.timezone.throw.exception"
			// is "true". Otherwise it is logged and the raw string is still written to every
			// matching user.
			if("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("invalid.timezone.throw.exception", "false")))
			{
				throw new IAMException(IAMException.IAMErrorCode.U165);
			}
			LOGGER.log(Level.WARNING,"Invalid Timezone value : {0} provided for org zoid : {1}",new Object[]{timeZone, ZOID});
		}

		// Selects users whose timezone differs AND whose status is 1 or 0. The or is built inside
		// the inner criteria before the and, so it does not widen the timezone filter.
		Criteria criteria = new Criteria(Accounts.RESOURCE.USER.TIMEZONE,Criteria.Comparator.NOT_EQUALS,timeZone).and(
				new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(1)).or(
						Accounts.RESOURCE.USER.USER_STATUS, Integer.valueOf(0)));

		var userBuilder = AccountsProto.Account.User.newBuilder().setTimezone(timeZone).build();
		RestProtoUtil.PUT(Accounts.getUserURI(String.valueOf(ZOID)).addAttribute(
				"profile_data_sync_disable", String.valueOf(true)).getQueryString().setCriteria(criteria).build(),
				userBuilder);
		return true;
	}

	public boolean updateOrgPolicy(String zoid, String policyKey, String policyValue) throws IAMException
	{
		// An unparseable zoid returns false rather than throwing.
		if(!IAMUtil.isValidZid(zoid))
		{
			return false;
		}
		long ZOID = IAMUtil.getLong(zoid);
		Accounts.AccountURI auri = Accounts.getAccountURI(zoid);

		var acc = (AccountsProto.Account) RestProtoUtil.GET(auri);

		// A disabled account is reported the same way as a missing one, with O101.
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}

		OrgPolicy.Policy policy = OrgPolicy.Policy.getPolicy(policyKey);
		if(policy == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O130);
		}
		String zaid = RestProtoUtil.getZAIDFromZOID(ZOID);

		try {
			Accounts.PolicyURI puri = Accounts.getPolicyURI(zaid, policy.getName());
			// A value that fails IAMUtil.isValid, such as null or empty, deletes the policy
			// instead of setting it.
			if(IAMUtil.isValid(policyValue))
			{
				if(!policy.matches(policyValue)) {
					throw new IAMException(IAMException.IAMErrorCode.O133);
				}
				if(OrgPolicy.Policy.ENABLE_DOMAIN_RESTRICTION_FOR_INVITE_USERS == policy)
				{
					List<OrgDomain> orgDomain =Util.ORGAPI.getAllOrgDomain(ZOID);
					// The domain restriction cannot be stored when the org has no domain list. The
					// method returns false and nothing is written.
					if(orgDomain==null){
						return false;
					}
				}
				if(OrgPolicy.Policy.MAX_USERS == policy)
				{
					long count = Util.getLong(policyValue);
					OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(ZOID);
					long maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
					// A requested limit below the current maximum returns true without storing
					// anything. A value equal to the current maximum falls through and is stored.
					if(count < maxAllowedUsers)
					{
						return true;
					}
					// The increase may not exceed "max.org.users.update" (default 2000). The check
					// is strict. With a current maximum of 500, 2500 is accepted (difference 2000)
					// and 2600 fails with O129 (difference 2100).
					if(count - maxAllowedUsers > Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000")))
					{
						throw new IAMException(IAMException.IAMErrorCode.O129);
					}
				}
				/// Add Policy
				RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(policy.getName()).setPolicyValue(policyValue).build());
				// The policy is stored first. The default auth domain is created if it is missing,
				// so the MFA policy beneath it can then be written.
				if(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG == policy)
				{
					var authDomain = Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
					if(authDomain == null)
					{
						Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", String.valueOf(true)).POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
					}
					// Boolean.parseBoolean gives 1 only for "true" in any case. Every other value,
					// including "1" or "yes", stores 0.
					RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", String.valueOf(true)),
							AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(policyValue) == true ? 1 : 0).build());
				}
			}
			else
			{
				/// Delete Policy
				RestProtoUtil.DELETE(puri);
			}
		} catch (Exception ex) {
			// IAMExceptions raised inside the block pass through unchanged. Any other failure is
			// wrapped as Z101.
			if(ex instanceof IAMException)
			{
				throw (IAMException) ex;
			}
			else {
				throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
			}
		}
		return true;
	}

	@Override
	public boolean updateOrgPolicy(long zoid, String policyKey, String policyValue) throws IAMException
	{		
		return updateOrgPolicy(String.valueOf(zoid), policyKey, policyValue);
	}

	public void dissociateUserFromOrg(long zoid, long zuid, boolean forceDissociate) throws IAMException
	{
		if(zoid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.O111);
		}
		List<OrgDomain> domains = Util.ORGAPI.getAllOrgDomain(zoid);
		if(domains != null)
		{
			for(OrgDomain domain: domains)
			{
				// A verified org domain blocks dissociation unless forceDissociate is set.
				if(domain.isVerified())
				{
					if (!forceDissociate) {
						throw new IAMException(IAMException.IAMErrorCode.O131);
					}
				}
			}
		}
		try
		{
			List<AccountsProto.Account.AppAccount> apps = Util.appAccountAPI.getAppAccounts(zuid);
			AccountsProto.Account.AccountConfiguration config = Accounts.getAccountConfigurationURI(zoid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
			ArrayList<String> zaaids = new ArrayList<String>();
			if(config!=null)
			{
				// The config value is a comma-separated list. Only the part before the first "--"
				// in each entry is kept. For example, "111--x,222" yields 111 and 222.
				String[] confs = config.getConfigValue().split(",");
				for(String conf:confs){
					String z = conf.split("--")[0];
					zaaids.add(z);
				}
			}
			// Only auto-provisioned app accounts may remain when leaving the org
			for(AccountsProto.Account.AppAccount app: apps)
			{
				// Any app account of the user that is not in the auto-provisioned list blocks the
				// dissociation with O132.
				if(!zaaids.contains(app.getZaaid()))
				{
					throw new IAMException(IAMException.IAMErrorCode.O132);
				}
			}
		}
		catch(ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		// Runs only after the domain and app account checks have passed.
		removeUserFromOrg(zuid, zoid);
	}

	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException {
		return (AccountsProto.Account.Logo) RestProtoUtil.GET(Accounts.getLogoURI(zaid));
	}

	@Override
	public boolean addOrgDomain(long ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		// The boolean form reports only whether the five-argument overload returned a domain.
		return addOrgDomain(String.valueOf(ZOID), orgDomain, isPrimary, isRegisteredByZoho, (long)-1) != null;
	}

	@Override
	public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho)
			throws IAMException 
	{
		return addOrgDomain(ZOID, orgDomain, isPrimary, isRegisteredByZoho, (long)-1);
	}

	public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy,long expiryDate) throws IAMException
	{
		OrgDomain domain = Util.ORGAPI.getOrgDomain(orgDomain);
		if(domain == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O134);
		}
		Accounts.DomainURI domainUri = Accounts.getDomainURI(Long.valueOf(domain.getZOID()), domain.getDomainName());

		boolean isVerified = false;
		// Verification types are 0 for HTML, 1 for CNAME and 2 for TXT. Any other value leaves
		// isVerified false, so the method returns false without writing.
		switch (verificationType) {
		case 0:
			try {
				isVerified = IAMUtil.verifyDomainUsingHTML(domain.getDomainHTMLVerificationURL(),domain.getVerCode());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while verifying domain by html: {" + domain.getDomainName() + "} ",e);
				// An HTML check failure maps to A102, while TXT and CNAME failures map to Z101.
				throw new IAMException(IAMException.IAMErrorCode.A102);
			}
			break;
		case 2:
			try {
				isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(domain.getDomainName(), domain.getDomainTXTRecord());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while verifying domain by txt: {" + domain.getDomainName() + "} ", e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			break;
		case 1:
			try {
				// The CNAME lookup is made on "<cname>.<domain>". For example, cname "abc" on
				// "example.com" is checked at "abc.example.com" against the configured
				// destination.
				isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(domain.getDomainCNAME()+"."+domain.getDomainName(), IAMUtil.getDomainCNAMEDestination());
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while verifying domain by cname: {" + domain.getDomainName() + "} ",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			break;
		default:
			break;
		}
		if (isVerified) {
			AccountsProto.Account.Domain.Builder builder = AccountsProto.Account.Domain.newBuilder().setIsVerified(true).setVerifiedBy(verifiedBy).setVerificationMode(verificationType);
			// Only a positive expiry is stored. The three-argument overload passes -1, so it never
			// sets one.
			if (expiryDate > 0) {
				builder.setExpiryDate(expiryDate);
			}
			RestProtoUtil.PUT(domainUri,builder.build());
			return true;
		}
		return false;
	}

	@Override
	public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy) throws IAMException
	{
		return verifyOrgDomain(orgDomain, verificationType, verifiedBy, -1);
	}

	public PartnerAccount getOrgPartnerAccount(String domainNameOrPartnerID) {
		return PartnerAccountUtil.getPartnerAccount(domainNameOrPartnerID);
	}
	
	@Override
	public boolean upsertDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
		return upsertOrgDesignation(zaid, designation) != null;
	}

	public String upsertOrgDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
		try {
			String designationId = null;
			if(designation == null) {
				// A null designation returns null, which upsertDesignation reports as false.
				return null;
			}
			// An empty designation id creates a new designation with POST. Otherwise the existing
			// id is updated with PUT. Either way the resource instance id is returned.
			if(!designation.getDesignationId().isEmpty()) {
				designationId = Accounts.getDesignationsURI(zaid, designation.getDesignationId()).PUT(designation).getResourceInstance();
			} else {
				designationId = Accounts.getDesignationsURI(zaid).POST(designation).getResourceInstance();				
			}
			return designationId;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while upsertDesignation : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public AccountsProto.Account.Designations[] getAllDesignation(String zaid, int start, int limit, boolean isAsc) throws IAMException
	{
		try {
			if(!Util.isValid(zaid)) {
				return null;
			}
			// Paging needs start >= 0 and limit between 1 and the iterator threshold, inclusive.
			// Anything else fails with U122.
			if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.DesignationsURI uri = Accounts.getDesignationsURI(zaid);
			uri.getQueryString().setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(),isAsc).setLimit(start, limit);
			return uri.GETS();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public boolean deleteDesignation(String zaid, String desigId) throws IAMException
	{
		try {
			return Accounts.getDesignationsURI(zaid,desigId).DELETE();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while deleteDesignation : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public AccountsProto.Account.Designations getDesignationById(String zaid, String designationId) throws IAMException
	{
		try {
			if(!Util.isValid(designationId)) {
				return null;
			}
			return Accounts.getDesignationsURI(zaid,designationId).GET();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public AccountsProto.Account.Designations getDesignationByName(String zaid, String designationName) throws IAMException
	{
		try {
			if(!Util.isValid(designationName)) {
				return null;
			}
			Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
			duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.EQUALS,designationName));
			return duri.GET();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public AccountsProto.Account.Designations[] getDesignationsByIds(String zaid, String[] designationIds) throws IAMException
	{
		try {
			if(!Util.isValid(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.O102);
			}
			if(designationIds == null) {
				return null;
			}
			// A null array returns null, but an empty array or one larger than the iterator
			// threshold fails with U122.
			if(designationIds.length < 1 || designationIds.length > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
			duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DESIGNATION_ID, Criteria.Comparator.IN, (Object[])designationIds)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
			return duri.GETS();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}

	public AccountsProto.Account.Designations[] getDesignationsByNames(String zaid, String[] designationNames) throws IAMException
	{
		try {
			if(!Util.isValid(zaid)) {
				throw new IAMException(IAMException.IAMErrorCode.O102);
			}
			if(designationNames == null) {
				return null;
			}
			if(designationNames.length < 1 || designationNames.length > IAMUtil.getIteratorThreshold())
			{
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
			duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.IN, (Object[])designationNames)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
			return duri.GETS();
		} catch(ResourceException e) {
			LOGGER.log(Level.WARNING, "Exception while getDesignations : ",e);
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
		}
	}
	
	public ManagedDeviceDetails getManagedDeviceDetails(String zid, String mdmToken, boolean isZAAID)
			throws IAMException {
		// An invalid zid or mdmToken returns null without any lookup.
		if(Util.isValid(zid)&&Util.isValid(mdmToken)) {
			try {
				String zoid=RestProtoUtil.getZAIDFromZAAID(zid);
				var managedDevice = (AccountsProto.Account.ManagedDevice) (Object) Accounts.getManagedDeviceURI(zoid, mdmToken).addSubResource(Accounts.RESOURCE.MANAGEDDEVICEUSERS.table()).GET();
				if(managedDevice==null) {
					return null;
				}
				ManagedDeviceDetails deviceDetails = new ManagedDeviceDetails(managedDevice.getApiToken(), managedDevice.getTokenSalt(), managedDevice.getStatus(), managedDevice.getRestrictedType(), zid);
				List<ManagedDeviceDetailsUsers> users=new ArrayList<ManagedDeviceDetailsUsers>();
				if(managedDevice.getManagedDeviceUsersList()!=null && !managedDevice.getManagedDeviceUsersList().isEmpty()) {
					for(var u: managedDevice.getManagedDeviceUsersList())
					{
						ManagedDeviceDetailsUsers user=new ManagedDeviceDetailsUsers(u.getZid(), ManagedDeviceDetailsUsers.ManagedDevicesZIDType.getZIDType(u.getZidType()));
						users.add(user);
					}
				} else {
					// No explicit users: the device applies to the whole org
					ManagedDeviceDetailsUsers user=new ManagedDeviceDetailsUsers(zoid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType.ORG);
					users.add(user);
				}
				deviceDetails.setDeviceUsers(users);
				return deviceDetails;
			} catch(IAMException e) {
				throw e;
			} catch (ResourceException e) {
				// Resource and other failures are only logged and end in a null return. Only
				// IAMException propagates to the caller.
				LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0} mdmToken -- {1}", new Object[] {zid,mdmToken});
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0} mdmToken -- {1}", new Object[] {zid,mdmToken});
			}
		}
		return null;
	}

	public List<String> getAutoProvisionedAppAccountList(String zaid) throws IAMException {
		var config=AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID;
		var configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, config.getConfigName()));

		// Returns null when the configuration is absent or its value is blank, never an empty
		// list.
		if(configuration == null || !Util.isValid(configuration.getConfigValue())) {
			return null;
		}
		String[] apps = configuration.getConfigValue().split(",");
		List<String> result = new ArrayList<String>();
		for(String app: apps) {
			var zaaid = app.split("--")[0];
			result.add(zaaid);
		}
		return result;
	}

	public boolean changeDomainRegisteredByZoho(String zoid, String orgDomain, boolean isRegisteredByZoho)
			throws IAMException {
		if(Util.isValid(zoid) && IAMUtil.isValidDomainName(orgDomain)) {
			// Only a change to "not registered" is supported; true fails with O137.
			if (isRegisteredByZoho) {
				throw new IAMException(IAMException.IAMErrorCode.O137);
			}
			// The same update clears the verified flag, so the domain must be verified again
			// afterwards.
			RestProtoUtil.PUT(Accounts.getDomainURI(zoid, orgDomain), AccountsProto.Account.Domain.newBuilder().setIsRegisteredByZoho(0).setIsVerified(false).build());
			return true;
		}
		// An invalid zoid or domain name returns false without any update.
		return false;
	}
}
