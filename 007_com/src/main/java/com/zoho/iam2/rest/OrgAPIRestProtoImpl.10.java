package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements OrgInternalAPI over REST proto calls. Methods that need database rows or VO iterators
 * throw UnsupportedOperationException instead of returning data.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

	public List<AccountsProto.Account.Invitation> getAllOrgMergeInvitations(Long ZOID) throws IAMException {
		if (!Util.isValid(ZOID)) {
			throw new IAMException(IAMException.IAMErrorCode.O121);
		}
		Accounts.InvitationURI uri = Accounts.getInvitationURI(ZOID).getQueryString().setCriteria(new Criteria( Accounts.RESOURCE.INVITATION.INVITE_STATUS , 3)).build();
		AccountsProto.Account.Invitation[] invitations = RestProtoUtil.getAllMessages(uri);
		// A null fetch result is returned as null rather than an empty list, so callers must check
		// for null.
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

	public Collection<OrgInvitation> getOrgInvitations(long zoid, int start, int limit) throws IAMException {
			// Passes inviteStatus 0, so only invitations with status 0 are returned, not the
			// combined set used when the status is -1.
			return Util.ORGAPI.getOrgInvitations(zoid, 0, start, limit);
	}

	@Override
	public Collection<OrgInvitation> getOrgInvitations(long zoid, int inviteStatus, int start, int limit) throws IAMException {
		try {
			if (zoid == -1) {
				return null;
			}
			if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
				throw new IAMException(IAMException.IAMErrorCode.U122);
			}
			// The invitation URI is keyed by the ZAID looked up from the zoid, not by the zoid
			// itself.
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
			// An empty page returns null, the same as a missing result.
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
			// IAMException is rethrown unchanged so codes such as U122 reach the caller; any other
			// failure becomes Z101.
			if (ex instanceof IAMException) {
				throw (IAMException) ex;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	/**
	 * Filters the org's invitations to the given email ids with an IN criteria. It returns null
	 * when zoid is -1, when no ZAID is found, or when nothing matches.
	 */
	public Collection<OrgInvitation> _getOrgInvitations(long zoid, String[] emailIds) throws IAMException {
		try {
			if (zoid == -1) {
				return null;
			}
			Accounts.InvitationURI inviteUri = Accounts.getInvitationURI(zoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailIds)).build();
			AccountsProto.Account.Invitation[] invites = RestProtoUtil.getAllMessages(inviteUri);
			String zaid = RestProtoUtil.getZAIDFromZOID(zoid);
			// Every converted invitation is keyed by this ZAID, so an empty ZAID yields null even
			// if invitations were fetched.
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

	public boolean updateTimeZoneForAllOrgUsers(long ZOID, String timeZone) throws IAMException {
		// The role check runs before the org lookup, so callers without the role get ACL01 even
		// for an unknown org.
		if (!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, true, null)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Org org = Util.ORGAPI.getOrg(ZOID);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		} else if (org.getOrgStatus() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		// TimeZone.getTimeZone returns GMT for an unknown ID, so comparing IDs rejects both
		// unknown zones and non-canonical spellings. For example, "Foo/Bar" resolves to "GMT",
		// which differs from the input, so it fails with U165.
		if (!IAMUtil.isValid(timeZone) || TimeZone.getTimeZone(timeZone).getID().equals(timeZone) == false) {
			throw new IAMException(IAMException.IAMErrorCode.U165);
		}
		int count = com.zoho.accounts.internal.util.Util.updateTimeZoneForOrg(String.valueOf(ZOID), timeZone);
		// Returns true only when at least one user row was updated.
		return count > 0;
	}

	/**
	 * An invalid zid returns false without throwing. For a known policy, a non-empty value is
	 * validated and written and an empty value deletes the policy. Internal policies need one of
	 * the two IAM roles, and any other key fails with O130.
	 */
	public boolean updateOrgPolicy(String zoid, String policyKey, String policyValue) throws IAMException {
		if (!IAMUtil.isValidZid(zoid)) {
			return false;
		}
		long ZOID = IAMUtil.getLong(zoid);
		// The returned org is not used; the call is made only for its effect.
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
						List<OrgDomain> orgDomain = Util.ORGAPI.getAllOrgDomain(ZOID, AccountsConstants.OrgDomainType.USER_PROVISIONING);
						// With no provisioning-domain list, the method returns false and nothing
						// is written.
						if (orgDomain == null) {
							return false;
						}
						break;
					case APP_PASSWORD_LEN:
						long minLength = Long.valueOf((int) AccountsConfiguration.getConfigurationTyped("app.pwd.length",12));
						long maxLength = Util.getUserPasswordDefaultMaxLength(zoid);
						long length = Util.getLong(policyValue);
						// Both bounds are inclusive. With a minimum of 12 and a maximum of 100,
						// "12" and "100" pass and "11" fails with O133.
						if (length < minLength || length > maxLength){
							throw new IAMException(IAMException.IAMErrorCode.O133, "App Password length should be between "+ minLength + " - "+maxLength);
						}
						break;
					case MAX_USERS:
						long count = Util.getLong(policyValue);
						OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(ZOID);
						long maxAllowedUsers = orgPolicy.getMaxAllowedUsers();
						// A value below the current maximum returns true without writing the
						// policy.
						if(count < maxAllowedUsers) {
							return true;
						}
						String[] roles = new String[] {"IAMAdmininistrator","IAMSupportAdmin"};
						// Raising the limit by more than the configured step, 2000 by default,
						// needs an IAM role. For example, going from 500 to 2600 is a difference
						// of 2100 and fails for other users, while going to 2500 passes.
						if((count - maxAllowedUsers > Util.getLong(AccountsConfiguration.getConfiguration("max.org.users.update", "2000"))) && !Util.isUserinIAMRole(IAMUtil.getCurrentUser(),roles)){
							throw new IAMException(IAMException.IAMErrorCode.O129);
						}
						break;
					case USER_EXPIRY_NOTIFICATION_INTERVAL :
						//validation notification interval repetition
						//check number of interval With ACCOUNTS PROPERTY
						String[] intervals = policyValue.split(",");
						int allowedNotificationIntervals = (int)AccountsConfiguration.getConfigurationTyped("userexpiry.notify.max.allowed.intervals", 5);
						// Entries are counted before duplicates are removed. Six copies of "1" are
						// therefore rejected when the limit is 5.
						if(intervals.length > allowedNotificationIntervals) {
							throw new IAMException(IAMException.IAMErrorCode.O133);
						}
						// The TreeSet removes duplicates and sorts ascending, so "7,1,3,1" is
						// stored as "1,3,7".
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
					// Runs after the policy-specific checks. For notification intervals it writes
					// the normalised value.
					RestProtoUtil.POSTonPUT(puri, AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyEnum.getName()).setPolicyValue(policyValue).build());
					// The TFA preference is mirrored into the MFA policy of the default auth
					// domain. That auth domain is created first if absent, because the MFA write
					// targets it.
					if(OrgPolicy.Policy.ENABLE_TFA_PREF_FOR_ORG == policyEnum) {
						AccountsProto.Account.AuthDomain authDomain = Accounts.getAuthDomainURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
						if (authDomain == null) {
							Accounts.getAuthDomainURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true").POST(AccountsProto.Account.AuthDomain.newBuilder().setDomainName(AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).build());
						}
						// Any value that does not parse as "true" (case-insensitive) stores 0.
						RestProtoUtil.POSTonPUT(Accounts.getMFAPolicyURI(zoid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).addAttribute("ignore.rac", "true"), AccountsProto.Account.AuthDomain.MFAPolicy.newBuilder().setEnable(Boolean.parseBoolean(policyValue) == true ? 1 : 0).build());
					}
					return true;
				} else {
					RestProtoUtil.DELETE(puri);
					return true;
				}
			} else if (AccountsInternalConst.AccountsInternalPolicy.isValidPolicy(policyKey)) {
				// Internal policies skip value validation; only the role check applies.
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
	 * A zoid of -1 fails with O111. Any verified provisioning domain blocks removal unless
	 * forceDissociate is set. Every app account of the user must be listed in the org's
	 * auto-provision config, else O132. A user with no app accounts passes.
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
				// The config value holds comma-separated entries, with the zaaid before "--". For
				// example, "101--x,202--y" gives 101 and 202.
				String[] confs = config.getConfigValue().split(",");
				for(String conf : confs) {
					zaaids.add(conf.split("--")[0]);
				}
			}
			// Without the config the list stays empty, so any app account blocks removal.
			for (AccountsProto.Account.AppAccount app: apps) {
				if (!zaaids.contains(app.getZaaid())) {
					throw new IAMException(IAMException.IAMErrorCode.O132);
				}
			}
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		// Runs only after every check has passed.
		removeUserFromOrg(zuid, zoid);
	}

	public AccountsProto.Account.Logo getOrgAccountLogo(String zaid) throws IAMException {
		return (AccountsProto.Account.Logo) RestProtoUtil.GET(Accounts.getLogoURI(zaid));
	}

	@Override
	public boolean addOrgDomain(long ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		// Returns true when the overload returned a domain.
		return addOrgDomain(String.valueOf(ZOID), orgDomain, isPrimary, isRegisteredByZoho, -1) != null;
	}

	@Override
	public OrgDomain addOrgDomain(String ZOID, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException {
		return addOrgDomain(ZOID, orgDomain, isPrimary, isRegisteredByZoho, -1) ;
	}

	/**
	 * Supported types are 0 (HTML), 1 (CNAME on "<cname>.<domain>"), 2 (TXT) and 3 (the calling
	 * service's custom CNAME). Any other type returns false without a write. HTML failures map to
	 * A102 and DNS failures map to Z101.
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
		// Requires a calling service, its custom CNAME setting and an ACCESS_DOMAIN type. It also
		// requires at least one verified parent domain in the org and a matching CNAME on the
		// domain itself.
		case 3:			
			String serviceName = InvokerUtil.getRequestServiceName();
			if (serviceName == null) {
				throw new IAMException(IAMException.IAMErrorCode.APP101);
			} else {
				String cnameValue = AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.CUSTOM_CNAME_DOMAIN);
				if (cnameValue == null) {
					throw new IAMException(IAMException.IAMErrorCode.APP102);
				} else {
					if(domain.getDomainTypeInt() != AccountsConstants.OrgDomainType.ACCESS_DOMAIN.getType()){
						throw new IAMException(IAMException.IAMErrorCode.ODM05);
					}
					String domainName = domain.getDomainName();
					// Collects every parent with at least two labels, excluding the name itself.
					// "a.b.c.d" gives "c.d" and "b.c.d", while a two-label name gives an empty
					// list.
					int lastindex = domainName.lastIndexOf('.');
					List<String> baseDomains = new ArrayList<String>();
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
							// One verified parent is enough.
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
						// Overwrites the flag, so the final CNAME check alone decides the result.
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
			// A zero or negative expiry leaves the field unset.
			if (expiryDate > 0) {
				builder.setExpiryDate(expiryDate);
			}
			RestProtoUtil.PUT(domainUri, builder.build());
			return true;
		} 
		return false;
	}
}
