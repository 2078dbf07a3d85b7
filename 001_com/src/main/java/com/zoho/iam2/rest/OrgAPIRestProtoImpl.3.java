package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountURI;
import com.zoho.accounts.Accounts.DomainURI;
import com.zoho.accounts.Accounts.InvitationURI;
import com.zoho.accounts.Accounts.LocationURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID.UserName;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

	public boolean updateOrg(long orgId, String orgDomain, String orgName, String companyName, long orgContactZUID)
			throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrg", false);

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account org = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (org == null || !AccountType.getAccountType(org.getAccountType()).isOrg()) {
			return false;
		}

		if (orgContactZUID == -1) {
			AccountsProto.Account orgUpdate = AccountsProto.Account.newBuilder().setAccountName(orgName)
					.setDisplayName(companyName).build();
			RestProtoUtil.PUT(auri, orgUpdate);
		} else {
			User user = IAMProxy._getIAMInstance().getUserAPI().getUser(orgContactZUID);

			if (user != null && user.getZOID() == orgId) {

				AccountsProto.Account orgUpdate = AccountsProto.Account.newBuilder().setAccountName(orgName)
						.setDisplayName(companyName).setCreatedBy(String.valueOf(orgContactZUID)).build();

				RestProtoUtil.PUT(auri, orgUpdate);

				// the previous contact loses the contact role, the new one gets it
				long currentOrgContact = Util.getLong(org.getCreatedBy());
				if (currentOrgContact != -1 && currentOrgContact != orgContactZUID) {
					Util.USERAPI.changeUserRole(currentOrgContact, 1);
				}

				Util.USERAPI.changeUserRole(orgContactZUID, 2);
			}
		}

		if (IAMUtil.isValid(orgDomain)) {
			return updateOrgScreenName(orgId, orgDomain);
		}

		return true;
	}

	public boolean updateOrgScreenName(long orgId, String screenName) throws IAMException {
		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgScreenName", false);
		if (!IAMUtil.isValidScreenName(screenName)) {
			throw new IAMException(IAMErrorCode.O102);
		}

		DomainURI domainURI = Accounts.getDomainURI(orgId);

		Criteria criteria = new Criteria(RESOURCE.DOMAIN.IS_PRIMARY, "1");
		criteria.and(new Criteria(RESOURCE.DOMAIN.VERIFICATION_CODE, "__SN__"));
		criteria.and(new Criteria(RESOURCE.DOMAIN.IS_REGISTERED_BY_ZOHO, "1"));

		Account.Domain domain = Account.Domain.newBuilder().setDomain(screenName).build();

		RestProtoUtil.PUT(domainURI.getQueryString().setCriteria(criteria).build(), domain);

		return true;
	}

	public boolean updateOrgLocation(long orgId, String locationName, Address address) throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgLocation", true);

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		String locationPermaLink = AccountsUtil.computeAutoPermaLink(locationName);
		LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(orgId), locationPermaLink);

		AccountsProto.Account.Location.Builder locationBuilder = AccountsProto.Account.Location.newBuilder();

		if (IAMUtil.isValid(address.getPoBox())) {
			locationBuilder.setPostBox(address.getPoBox());
		}
		if (IAMUtil.isValid(address.getStreetAddr())) {
			locationBuilder.setStreetAddress(address.getStreetAddr());
		}
		if (IAMUtil.isValid(address.getCity())) {
			locationBuilder.setCity(address.getCity());
		}
		if (IAMUtil.isValid(address.getState())) {
			locationBuilder.setState(address.getState());
		}
		if (IAMUtil.isValid(address.getCountry())) {
			locationBuilder.setCountry(address.getCountry());
		}
		if (IAMUtil.isValid(address.getPostalCode())) {
			locationBuilder.setPostalCode(address.getPostalCode());
		}
		if (IAMUtil.isValid(address.getPhone())) {
			locationBuilder.setPhone(address.getPhone());
		}
		if (IAMUtil.isValid(address.getMobile())) {
			locationBuilder.setMobile(address.getMobile());
		}
		if (IAMUtil.isValid(address.getFax())) {
			locationBuilder.setFax(address.getFax());
		}
		if (IAMUtil.isValid(address.getBlogUrl())) {
			locationBuilder.setBlogUrl(address.getBlogUrl());
		}
		if (IAMUtil.isValid(address.getDeliciousUrl())) {
			locationBuilder.setDeliciousUrl(address.getDeliciousUrl());
		}
		if (IAMUtil.isValid(address.getFlickrUrl())) {
			locationBuilder.setFlickrUrl(address.getFlickrUrl());
		}
		if (IAMUtil.isValid(address.getLinkedinUrl())) {
			locationBuilder.setLinkedinUrl(address.getLinkedinUrl());
		}
		if (IAMUtil.isValid(address.getWebsiteUrl())) {
			locationBuilder.setWebsiteUrl(address.getWebsiteUrl());
		}
		if (IAMUtil.isValid(address.getAmazonUrl())) {
			locationBuilder.setAmazonUrl(address.getAmazonUrl());
		}
		if (IAMUtil.isValid(address.getLanguage())) {
			locationBuilder.setLanguage(address.getLanguage());
		}
		if (IAMUtil.isValid(address.getTimezone())) {
			locationBuilder.setTimezone(address.getTimezone());
		}
		RestProtoUtil.POSTonPUT(luri, locationBuilder.build());
		return true;
	}

	public boolean updateOrgLocationName(long orgId, String oldLocationName, String newLocationName)
			throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgLocationName", true);

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		newLocationName = newLocationName.replaceAll("\\$", " ");

		String oldLocationNamePermaLink = AccountsUtil.computeAutoPermaLink(oldLocationName);
		LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(orgId), oldLocationNamePermaLink);

		AccountsProto.Account.Location location = AccountsProto.Account.Location.newBuilder()
				.setLocationName(newLocationName).build();

		RestProtoUtil.PUT(luri, location);
		return true;
	}

	public boolean updateOrgLocationPrimary(String orgId, String locationName, boolean isPrimary)
			throws IAMException {
		if (!IAMUtil.isValidZid(orgId)) {
			return false;
		}

		AccountURI auri = Accounts.getAccountURI(orgId);

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		String locationNamePermaLink = AccountsUtil.computeAutoPermaLink(locationName);
		LocationURI luri = Accounts.getLocationURI(RestProtoUtil.getZAIDFromZOID(IAMUtil.getLong(orgId)),
				locationNamePermaLink);
		int is_Primary = isPrimary ? 1 : 0;
		AccountsProto.Account.Location location = AccountsProto.Account.Location.newBuilder().setIsPrimary(is_Primary)
				.build();

		RestProtoUtil.PUT(luri, location);
		return true;
	}

	public boolean updateOrgLocationPrimary(long orgId, String locationName, boolean isPrimary) throws IAMException {
		if (orgId == -1) {
			return false;
		}

		validateCurrentUserRoleForAPIAccess(orgId, "updateOrgLocationName", true);

		return updateOrgLocationPrimary(String.valueOf(orgId), locationName, isPrimary);
	}

	@Override
	public boolean updateOrgStatus(long orgId, int status) throws IAMException {
		if (orgId == -1) {
			throw new IAMException(IAMErrorCode.O101, "Org ID cannot be -1");
		}

		boolean active = ProtoConverterUtil.intToBoolean(status);

		AccountURI auri = Accounts.getAccountURI(RestProtoUtil.getZAIDFromZOID(orgId));
		AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(auri);
		if (account == null || !AccountType.getAccountType(account.getAccountType()).isOrg()) {
			return false;
		}

		// write only when the enabled state actually changes
		if ((account.getIsEnabled() || active) && (!account.getIsEnabled() || !active)) {
			RestProtoUtil.PUT(auri, AccountsProto.Account.newBuilder().setIsEnabled(active).build());
		}

		return true;
	}

	public void inviteUser(String ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		if (!IAMUtil.isValidZid(ZOID)) {
			throw new IAMException(IAMErrorCode.O101);
		}

		inviteUserCommon(IAMUtil.getLong(ZOID), emailId, sendMail, fromurl, ipAddress);
	}

	@Override
	public void inviteUser(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		if (ZOID == -1) {
			throw new IAMException(IAMErrorCode.O101);
		}

		validateCurrentUserRoleForAPIAccess(ZOID, "inviteUser", true);

		inviteUserCommon(ZOID, emailId, sendMail, fromurl, ipAddress);
	}

	private void inviteUserCommon(long ZOID, String emailId, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(ZOID));
		if (acc == null || !acc.getIsEnabled()) {
			throw new IAMException(IAMErrorCode.O101);
		}

		User user = Util.USERAPI.getUser(emailId);
		if (user == null) {
			if (!IAMUtil.isValidEmailId(emailId)) {
				throw new IAMException(IAMErrorCode.U104);
			}
		} else {
			if (user.isOrgUser() && user.getZOID() == ZOID) {
				throw new IAMException(IAMErrorCode.O114);
			}
		}

		OrgInvitation invitation = null;

		if (user != null) {
			invitation = Util.ORGAPI.getUserInvitation(ZOID, user.getZUID());
		} else {
			invitation = Util.ORGAPI.getUserInvitation(ZOID, emailId);
		}

		String serviceDispName = null;

		// a non-URL fromurl is taken as a service name
		if (Util.isValid(fromurl) && !fromurl.startsWith("http://") && !fromurl.startsWith("https://")) {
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

			AccountsProto.Account.Invitation.Builder invBuilder = AccountsProto.Account.Invitation.newBuilder()
					.setEmailId(emailId).setInviteStatus(0).setSendMail(sendMail);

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
			this.changeInvitationStatus(ZOID, emailId, 0, sendMail);
		}
	}

	public void inviteUsers(long ZOID, String[] arrEmailIds, boolean sendMail, String fromurl, String ipAddress)
			throws IAMException {
		for (String email : arrEmailIds) {
			inviteUser(ZOID, email, sendMail, fromurl, ipAddress);
		}
	}

	@Override
	public List<OrgInvitation> getUserInvitations(long orgId) throws IAMException {
		InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(orgId));
		Criteria inviteStatuCriteria = new Criteria(RESOURCE.INVITATION.INVITE_STATUS, 0);
		inviteUri.getQueryString().setCriteria(inviteStatuCriteria);
		AccountsProto.Account.Invitation[] invitations = (AccountsProto.Account.Invitation[]) RestProtoUtil
				.GETS(inviteUri);
		if (invitations == null || invitations.length == 0) {
			return null;
		}
		List<OrgInvitation> inviteList;
		try {
			inviteList = new ArrayList<>(invitations.length);
			for (AccountsProto.Account.Invitation invite : invitations) {
				inviteList.add(ProtoToZliteUtil._toOrgInvitation(String.valueOf(orgId), invite));
			}
		} catch (Exception ex) {
			if(ex instanceof IAMException)
			{
				throw (IAMException)ex;
			}
			LOGGER.log(Level.SEVERE, null, ex);
			throw new IAMException(IAMErrorCode.Z101, ex);
		}
		return inviteList;

	}

	@Override
	public OrgInvitation getUserInvitation(long orgId, String email) throws IAMException {
		if (orgId == -1) {
			return null;
		}

		AccountsProto.Account acc = (AccountsProto.Account) RestProtoUtil.GET(Accounts.getAccountURI(orgId));
		if (acc == null || !acc.getIsEnabled()) {
			return null;
		}

		AccountsProto.Account.Invitation inv = (AccountsProto.Account.Invitation) RestProtoUtil
				.GET(Accounts.getInvitationURI(orgId, email));
		return ProtoToZliteUtil._toOrgInvitation(String.valueOf(orgId), inv);
	}

	@Override
	public OrgInvitation getUserInvitation(long orgId, long userId) throws IAMException {
		if (orgId == -1) {
			throw new IAMException(IAMErrorCode.O101, "Org ID cannot be -1");
		}

		if (userId == -1) {
			throw new IAMException(IAMErrorCode.U101, "ZUID cannot be -1");
		}

		String zuid = String.valueOf(userId);

		AgentResourceProto.ZAID.ZUID.Email[] emails = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.GETS(
				AgentResource.getEmailURI("_@DOUBLE_SLASH@", zuid));

		if (emails != null && emails.length > 0) {
			for (AgentResourceProto.ZAID.ZUID.Email email : emails) {
				OrgInvitation invitation = Util.ORGAPI.getUserInvitation(orgId, email.getEmailId());
				if (invitation != null) {
					return invitation;
				}
			}
		}

		UserName userName = (UserName) RestProtoUtil.GET(AgentResource.getUserNameURI("_@DOUBLE_SLASH@", zuid));

		if (userName != null) {
			String userNameEmail = userName.getUserName() + Util.getBlockedEmailDomain();
			return Util.ORGAPI.getUserInvitation(orgId, userNameEmail);
		}

		return null;
	}

	@Override
	public void acceptInvitation(long orgId, String emailId) throws IAMException {
		User u = Util.USERAPI.getUser(emailId);
		if (u == null) {
			throw new IAMException(IAMErrorCode.U101);
		}

		if (u.getZOID() != -1 && u.getZOID() != orgId) {
			throw new IAMException(IAMErrorCode.O113);
		}

		if (Util.ORGAPI.getOrg(orgId) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}

		OrgInvitation invitation = Util.ORGAPI.getUserInvitation(orgId, u.getZUID());
		if (invitation == null) {
			invitation = Util.ORGAPI.getUserInvitation(orgId, emailId);
		}
		if (invitation == null) {
			throw new IAMException(IAMErrorCode.Z101, "No `such invitation");
		}

		if (orgId != u.getZOID()) {
			Util.USERAPI.assignUserToOrg(u.getZUID(), orgId, 0, false);
		}

		RestProtoUtil.DELETE(Accounts.getInvitationURI(String.valueOf(orgId), invitation.getEmailId()));

	}

	@Override
	public void rejectInvitation(long orgId, String emailId) throws IAMException {
		changeInvitationStatus(orgId, emailId, 2);
	}

	@Override
	public void changeInvitationStatus(long orgId, String emailId, int inviteStatus) throws IAMException {
		changeInvitationStatus(orgId, emailId, inviteStatus, false);
	}

	private void changeInvitationStatus(long orgId, String emailId, int inviteStatus, boolean sendMail)
			throws IAMException {
		if (Util.ORGAPI.getOrg(orgId) == null) {
			throw new IAMException(IAMErrorCode.O101);
		}

		OrgInvitation invitation = Util.ORGAPI.getUserInvitation(orgId, emailId);
		if (invitation == null) { // is it a secondary email?
			UserEmail userEmail = Util.USERAPI.getEmail(emailId);
			invitation = userEmail != null ? Util.ORGAPI.getUserInvitation(orgId, userEmail.getZUID()) : null;
		}

		if (invitation == null) {
			throw new IAMException(IAMErrorCode.Z101, "No such invitation");
		}

		URI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(orgId), invitation.getEmailId());
		if (sendMail) {
			inviteUri = inviteUri.addAttribute("send.mail", "true");
		}
		RestProtoUtil.PUT(inviteUri, AccountsProto.Account.Invitation.newBuilder().setInviteStatus(inviteStatus).build());
	}

	public void deleteInvitation(long orgId, String emailId) throws IAMException {
		InvitationURI inviteUri = Accounts.getInvitationURI(RestProtoUtil.getZAIDFromZOID(orgId), emailId);

		RestProtoUtil.DELETE(inviteUri);
	}

}
