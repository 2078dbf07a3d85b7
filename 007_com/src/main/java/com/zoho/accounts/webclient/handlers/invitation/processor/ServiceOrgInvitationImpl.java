/*
 * Handles an emailed invitation to a service org whose id is the digest's zid, filling in the
 * service-org specific steps of InvitationProcessor: lookup, status update, deletion, membership
 * checks and adding the member. The constructor reads the org type from the digest args, and every
 * other method looks up data by that type together with the digest's zid and email.
 * validateAppService stores the app service and the target org in fields that later steps read.
 * validateExistingUser can switch the member type from internal (1) to external (4), which changes
 * how addUserToAppService and handlePendingUser add the member. Several methods read the inherited
 * invitation field, so it must be loaded before they run. Failures are logged and turned into
 * ICRESTException, mostly GENERAL_ERROR, while ICRESTExceptions that are already thrown pass
 * through unchanged.
 */
package com.zoho.accounts.webclient.handlers.invitation.processor;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.webclient.handlers.OrgUserInvitationResource;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.AppModelUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ServiceOrgInvitationImpl extends InvitationProcessor {
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ServiceOrgInvitationImpl.class.getName());

	/**
	 * Set by the constructor. When true, a user from a different org joins as an external member
	 * (type 4) instead of being refused.
	 */
	private boolean allowExternal = false;
	/**
	 * Set by validateAppService and read by addUserToAppService to build the org name in the
	 * already-member error. Methods that declare their own local sOrg shadow this field.
	 */
	private AppService sOrg = null;
	// 1 = internal member, 4 = external member
	private int serviceOrgMemberType = 1;

	/**
	 * The digest has already been used, so this only chooses which error screen to show. Every
	 * path ends in a call to throwICRESTException, and none returns a result.
	 */
	@Override
	public void handleValidatedDigest() throws ICRESTException {
		try {
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			// At 2 or above, a missing or stale invitation is fatal. Below 2 it is only logged,
			// and the code goes on to the already-validated screens.
			int configVal = AccountsConfiguration.VALIDATE_INVITATION_ON_DIGEST_VALIDATION.toIntValue();

			Invitation invitation = getInvitation();

			// is_network is set from whether the key is present, not from its value, so args
			// holding "is_network":false still give "true".
			String[][] customMap = {
					{"service_logo_name", digestJson.optString(AccountsConstants.DigestParams.SERVICE_LOGO_NAME.dbValue())},
					{"redirect_link", InvitationProcessor.getRedirectURL(digestObj)},
					{"is_network", digestJson.has("is_network")+""}
					};

			// An invitation created after the digest means it was re-sent, so this older link no
			// longer matches the stored invitation.
			if(invitation == null || invitation.getCreatedTime() > digestObj.getCreatedTime()) {	// Invitation missing or newer than the digest
				LOGGER.log(Level.WARNING, "User accessed invalid Invitation : EMAIL_ID : {0}, ORG_TYPE : {1}, ZSOID : {2}", new Object[] {SigninUtil.getMorphedEmail(digestObj.getEmailId()), orgType, digestObj.getZid()});
				// configVal >= 2 -> Forcefully validate Invitation re-accept on digest validation
				if(configVal >= 2) {
					throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_NOT_EXISTS, customMap, "IAM.ERROR.INVALID.URL.DESC");
				}
			}
			long zsoid = IAMUtil.getLong(digestObj.getZid());
			User currentUser = IAMUtil.getCurrentUser();
			// This local service org supplies the display name, which is HTML-encoded before it
			// goes into messages.
			ServiceOrg sOrg = Util.serviceOrgAPI.getServiceOrg(orgType.getType(), zsoid);
			// There are three outcomes. A signed-in user who owns the invited email gets the
			// already-member screen. Any other signed-in user gets the wrong-user screen with
			// their own contact email. No session gets the already-included screen. The network
			// flag chooses the SORG or the ORG message key.
			if(currentUser != null) {
				if(currentUser.containsEmail(digestObj.getEmailId())) {
					// Already added user and currentUser as same trying to reaccept invitation -> Screen
					throwICRESTException(ICRESTErrorCode.MEMBER_ALREADY_EXIST, IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG, customMap, digestJson.has("is_network") ? "IAM.SORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW" : "IAM.ORGINVITATION.ALREADY_INCLUDED_REDIRECTNOW", IAMEncoder.encodeHTML(sOrg.getOrgName()));
				}
				// LoggedIn user is not the same user trying to reaccept invitation -> Screen
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED, customMap, "IAM.ORGINVITATION.VALIDATED.INCORRECT.USER", currentUser.getContactEmail());
			}
			// Already Added user and currentUser is null -> Screen
			throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED, customMap, digestJson.has("is_network") ? "IAM.SORGINVITATION.ALREADY_INCLUDED" : "IAM.ORGINVITATION.ALREADY_INCLUDED", IAMEncoder.encodeHTML(sOrg.getOrgName()));
		} catch (ICRESTException e) {
			// Rethrown so the specific screen chosen above is not replaced by GENERAL_ERROR in the
			// catch below.
			throw e;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while handling validated digest ", e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
	}

	/**
	 * Looks the invitation up by service-org type, numeric zsoid and invited email. A null result
	 * is handled by handleValidatedDigest as a missing invitation.
	 */
	@Override
	public Invitation getInvitation() throws ICRESTException {
		try {
			long zsoid = IAMUtil.getLong(digestObj.getZid());
			String emailId = digestObj.getEmailId();
			return Util.serviceOrgAPI.getInvitation(orgType.getType(), zsoid, emailId);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while fetching invitation ", e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
		return null;
	}

	/**
	 * Checks that the app service exists, is enabled and is active. It then records the app
	 * service and the target org that the later steps use.
	 */
	@Override
	public void validateAppService() throws ICRESTException {
		try {
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			String zaid = null;

			// The digest's ZOID is only taken when ADD_TO_ORG is set. Otherwise zaid stays null
			// unless the migration branch below fills it.
			if(digestJson.optBoolean(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue())) {
				zaid = digestJson.getString(AccountsConstants.DigestParams.ZOID.dbValue());
			}
			long zsoid = IAMUtil.getLong(digestObj.getZid());
			AppService sOrg = AppModelUtil.checkAndGetAppService(getOrgType().getType(), zsoid);
			if(sOrg == null)
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());

			// The account status must be exactly 1. A disabled or non-active service gets the same
			// not-active error as a missing one.
			if(!sOrg.isEnabled() || sOrg.getAccountStatus()!=1)
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			// For service orgs migrated to an org, the account id is derived from the zid and
			// overrides any ZOID taken from the digest.
			if(getOrgType().isServiceOrg() && sOrg.isMigratedToOrg())
			{
				zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
			}
			this.sOrg = sOrg;
			this.targetOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
		}catch (ICRESTException e) {
			throw e;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while validating existing user ", e);
			// SORG101 and SORG149 get specific statuses. Any other IAMException becomes
			// GENERAL_ERROR, and only IAMException is mapped here.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.SORG101)
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_SERVICEORG, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.SORG149)
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_NO_EXTERNAL_RESOURCE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
	}

	/**
	 *
	 * @param status Invitation.Status
	 */
	@Override
	public boolean updateInvitationStatus(int status) throws ICRESTException {
		// Sends a partial invitation record that holds the new status, and for a rejection also
		// the next reject count, then returns true once the PUT completes.
		try {
			String zsoid = digestObj.getZid();
			String emailId = digestObj.getEmailId();
			int type = orgType.getType();

			// The converted type names the parent org type in the URI, while the raw type names
			// the sub-service.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(type);

			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.Builder builder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation.newBuilder().setStatus(status);

			// 2 = rejected
			if (2 == status) {
				// The count is the loaded invitation's count plus one, so a third rejection after
				// two earlier ones stores 3.
				builder.setRejectedCount(invitation.getRejectCount()+1);
			}
			RestProtoUtil.PUT(AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, type, emailId), builder.build());
			return true;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while updating invitation status ", e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
		return false;
	}

	/**
	 * Returns false without deleting when Util.toDeleteAcceptInvitation refuses the type. Any
	 * exception is only logged and also gives false instead of an error.
	 */
	@Override
	public boolean deleteInvitation() throws ICRESTException {
		try {
			String zsoid = digestObj.getZid();
			ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType.getType(), IAMUtil.getLong(zsoid));
			// The service org's bundle type decides when it exists and is not -1, otherwise the
			// invitation's org type does. The URI below still uses the org type.
			int type = sorg==null || sorg.getBundleType() == -1 ?  orgType.getType() : sorg.getBundleType();
			if(!Util.toDeleteAcceptInvitation(type))
				return false;
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType.getType());
			String emailId = digestObj.getEmailId();

			AccountsInternal.ServiceOrgInvitationURI invitationURI = AccountsInternal.getServiceOrgInvitationURI(orgOrgType, zsoid, orgType.getType(), emailId);
			return RestProtoUtil.DELETE(invitationURI);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while deleting serviceOrg invitation : ", e);
		}
		return false;
	}

	/**
	 * Caches the inviter's contact email in the inherited contactEmail. An empty string is cached
	 * when the inviter is missing or has no valid email, so the lookup runs at most once.
	 */
	@Override
	public String getContactEmail() throws ICRESTException {
		if(contactEmail != null) {
			return contactEmail;
		}
		try {
			String zuid = invitation.getInvitedBy();
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user != null && IAMUtil.isValid(user.getContactEmail())) {
				return contactEmail = user.getContactEmail();
			}
			else {
				contactEmail = "";
				return "";
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while getting contact email", e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
		return null;
	}

	/**
	 * Nothing is added when the invitation args set skipAddingToServiceOrg. Types that support
	 * external app accounts take a separate path that uses the zarid from the args.
	 */
	@Override
	public void addUserToAppService(String zuid) throws ICRESTException {
		try {
			String zsoid = digestObj.getZid();
			JSONObject argsJson = invitation.getArgsJSON();
			if(!argsJson.optBoolean("skipAddingToServiceOrg"))
			{
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType.getType());
				if(ServiceOrgUtil.isAppAccountAndExternalSupported(orgType.getType())) {
					String zarid = argsJson.optString("zarid");
					OrgUserInvitationResource.addExternalUserToAppAccount(orgType.getType(), zsoid, zuid, zarid);
					return;
				}
				// Internal members in DELETE_AND_ADD mode have their existing membership removed
				// first. That mode and ADD_IF_NOT_EXISTS both add through addUserToServiceOrg and
				// return, and other modes fall through to the member upsert below.
				if(serviceOrgMemberType == 1) {
					// The IGNORE_CONVERT_CHECK flag is stored in thread-local state before any
					// member call on this path.
					ThreadLocalObjects.addToThreadLocal("IGNORE_CONVERT_CHECK", "true");
					if(invitation.getMemberAdditionMode()==Invitation.MemberAdditionMode.DELETE_AND_ADD.getMode())
					{
						RestProtoUtil.DELETE(AccountsInternal.getServiceOrgMemberURI(orgOrgType,zsoid,orgType.getType(), zuid));
					}
					if(invitation.getMemberAdditionMode()==Invitation.MemberAdditionMode.DELETE_AND_ADD.getMode() || invitation.getMemberAdditionMode()==Invitation.MemberAdditionMode.ADD_IF_NOT_EXISTS.getMode())
					{
						OrgUserInvitationResource.addUserToServiceOrg(orgType.getType(), zsoid, zuid, invitation.getOrgRole());
						return;
					}
				}
				else if(serviceOrgMemberType == 4) {
					// An external member who already belongs to the service org is rejected
					// instead of being written again.
					if(Util.serviceOrgAPI.isMember(orgType.getType(), IAMUtil.getLong(zsoid), IAMUtil.getLong(zuid))) {
						String serviceOrgName = IAMUtil.isValid(sOrg.getOrgName()) ? sOrg.getOrgName() : "";
						throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG, null, "IAM.ORGINVITATION.ALREADY_INCLUDED", serviceOrgName);
					}
				}
				// The member record uses the invitation's role and the current member type, 1 or
				// 4.
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder memberB = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder()
						.setZuid(zuid)
						.setUserRole(invitation.getOrgRole())
						.setUserType(serviceOrgMemberType);
	
				URI uri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType.getType(), zuid);
				// UPDATE_IF_EXISTS marks the member active. For external members in other modes,
				// add_member_to_user=false is sent on the URI instead.
				if(invitation.getMemberAdditionMode()==Invitation.MemberAdditionMode.UPDATE_IF_EXISTS.getMode())
				{
					memberB.setIsActive(1);
				}
				else if(serviceOrgMemberType == 4) {
					uri.addAttribute("add_member_to_user", false);
				}
				RestProtoUtil.POSTonPUT(uri, memberB.build());
			}
		} catch (ICRESTException e) {
			throw e;
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while adding user to service" , e);
			// AA103 and AA115 are reported as an inactive app service. Every other IAM error
			// becomes GENERAL_ERROR.
			if(e.getErrorCodeObj() == IAMException.IAMErrorCode.AA103 || e.getErrorCodeObj() == IAMException.IAMErrorCode.AA115) {
				throwICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER, IAMStatusCode.StatusCode.ORG_USER_INVITATION_INACTIVE_APP_SERVICE, null, "IAM.SORGINVITATION.SORG.NOT.ACTIVE", getContactEmail());
			}
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
	}

	/**
	 * There is no IP restriction for service-org invitations.
	 */
	@Override public void validateIP() throws ICRESTException {}

	/**
	 * Fails only when terms are present and not accepted. Signups without vikkraTos pass.
	 */
	@Override
	public void checkTermsAndCondtions(SignupParams signupParams) throws ICRESTException {
		if(signupParams.hasVikkraTos() && !signupParams.isVikkraTosAccepted()) {
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED, "IAM.ERROR.TERMS.POLICY");

		}
	}

	/**
	 * Records acceptance once as the user property vikkraTos=true. The POST is skipped when the
	 * property already exists.
	 */
	@Override
	public void updateTermsAndConditions(User targetUser, SignupParams signupParams) throws ICRESTException {		//Update UserProperties : Accept Vikkra Terms and Condition
		try {
			if(signupParams.hasVikkraTos() && targetUser.getUserProperty("vikkraTos")==null) {

				Accounts.PropertiesURI propuri = Accounts.getPropertiesURI(targetUser.getZaid(), targetUser.getZuid());
				RestProtoUtil.POST(propuri, AccountsProto.Account.User.Properties.newBuilder().setPropName("vikkraTos").setPropValue("true").build());
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while updating user terms and condition" , e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
	}

	@Override
	public void validateInvitation(Invitation invitation, int status) throws ICRESTException {
		super.validateInvitation(invitation, status);
	}

	/**
	 * digestJSON falls back to an empty object when the args data is invalid. In that case getInt
	 * throws JSONException because the org type key is missing.
	 */
	public ServiceOrgInvitationImpl(AccountsProto.Account.Digest digestObj, boolean allowExternal) {
		this.digestObj = digestObj;
		this.digestJSON = IAMUtil.isValid(digestObj.getArgsData())? new JSONObject(digestObj.getArgsData()) : new JSONObject();
		this.orgType = AccountsConstants.OrgType.valueOf(digestJSON.getInt(AccountsConstants.DigestParams.ORG_TYPE.dbValue()), false, true, true);
		this.allowExternal = allowExternal;
	}

	/**
	 * After the base checks, an org user whose org id differs from a positive target id is a
	 * cross-org user. For example, target 100 with user org 200 gives type 4 when allowExternal is
	 * set and a NO_PERMISSION error otherwise. Users with no org, or a target id of 0 or less, are
	 * left unchanged.
	 */
	@Override
	public void validateExistingUser(User targetUser) throws ICRESTException {
		try {
			super.validateExistingUser(targetUser);
			long targetOrgId = IAMUtil.getLong(getZOID());
			if(targetOrgId > 0 && targetUser.isOrgUser()) {
				long currentUserOrgId = IAMUtil.getLong(targetUser.getZoid());
				if(currentUserOrgId != targetOrgId) {
					if(allowExternal)
						serviceOrgMemberType = 4;
					else {
						Org currentOrg = Util.ORGAPI.getOrg(currentUserOrgId);
						String currentOrgContactEmail = InvitationProcessor.getOrgContactEmail(currentOrg);
	
						// The message reads targetOrg, which validateAppService or
						// handlePendingUser sets.
						throwICRESTException(ICRESTErrorCode.NO_PERMISSION, IAMStatusCode.StatusCode.ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG, null, "IAM.ORG.USER.INVITATION.ERROR.CANNOT.JOIN.ANOTHER.ORG", digestObj.getEmailId(), currentOrg.getDisplayName(), targetOrg.getDisplayName(), currentOrgContactEmail);
					}
				}
			}
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while validating existing user ", e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
	}

	@Override
	public AccountsAuditConstants.AuditSignupType getAuditType() {
		return AccountsAuditConstants.AuditSignupType.SERVICEORG_INVITATION;
	}

	@Override
	public String getZID() {
		return digestObj.getZid();
	}

	/**
	 * Finishes an invitation for a user who is already in the system. It resolves the org, moves a
	 * user who has no org into it, and turns a pending service-org member into an active internal
	 * or external member.
	 */
	@Override
	public void handlePendingUser() throws ICRESTException {
		try {
			String zaid = getZOID();
			// With no ZOID, the account id is derived from the zid, the same way as for migrated
			// service orgs.
			if(zaid == null) {
				zaid = RestProtoUtil.getZAIDFromZAAID(digestObj.getZid());
			}
			targetOrg = Util.ORGAPI.getOrg(IAMUtil.getLong(zaid));
			User targetUser = Util.USERAPI.getUser(digestObj.getEmailId());
			if(targetUser != null) {
				String zsoid = digestObj.getZid();
				// An invalid zsoid skips every membership step and leaves only the org loaded.
				if(IAMUtil.isValid(zsoid)) {
					String zuid = targetUser.getZuid();
					ServiceOrgMember sorgMember = OrgUserInvitationResource.validateServiceOrgMember(orgType.getType(), zsoid, zuid);
					if(IAMUtil.isValid(zaid)) {
						// This runs before the pending-member branch so that serviceOrgMemberType
						// already reflects cross-org membership.
						validateExistingUser(targetUser);
						if(!targetUser.isOrgUser() && IAMUtil.isValid(zaid)) {
							OrgUserInvitationResource.moveUserToOrg(targetUser, digestObj.getEmailId(), zaid, invitation.getOrgRole());
						}
					}
					else {
						throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
					}
					// 7 = pending member
					if(sorgMember.getUserType()==7) {
						// Org roles: 2 = admin, 1 = moderator, 0 = default
						int memberRole = sorgMember.getUserRole() == AppServiceMember.UserRole.ADMIN.getRoleInt() ? 2 :  
							sorgMember.getUserRole() == AppServiceMember.UserRole.MODERATOR.getRoleInt() ? 1 : 0;
						// External members (type 4) are not added to the app account. Only their
						// member type is updated below.
						if(serviceOrgMemberType ==  1) {
							CSPersistenceAPIImpl.addMemberInAppAccount(zaid, zsoid, IAMUtil.getLong(zuid), memberRole, false, null, false, orgType.getType());
						}
						Util.serviceOrgAPI.updateMemberType(orgType.getType(), IAMUtil.getLong(zsoid), sorgMember.getZUID(), serviceOrgMemberType);
					}
				}
			}
			else {
				throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
			}
		} catch (ICRESTException e) {
			throw e;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, "@@@Exception while handling pending user ", e);
			throwICRESTException(ICRESTErrorCode.GENERAL_ERROR, IAMStatusCode.StatusCode.GENERAL_ERROR, null, "IAM.ERROR.GENERAL");
		}
	}
}
