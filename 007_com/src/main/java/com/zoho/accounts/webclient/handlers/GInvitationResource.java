/*
 * Handles REST update and delete calls on a group invitation identified by a digest string: update
 * accepts the invitation and delete rejects it. Both load the digest through validateDigest and
 * read the group id from the JSON held in the digest's args data. Accepting confirms membership
 * for an existing account, or registers a new account through processNewUser when no account has
 * the invited email and then adds that account to the group. A successful accept, or a reject of a
 * group that still exists, marks the digest validated so it cannot be used again. Errors in update
 * are handed to an audit handler and the method returns null, while delete throws them as REST
 * exceptions.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTRepresentation;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class GInvitationResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(GInvitationResource.class.getName());

	/**
	 * Accepts the invitation and returns a write object whose body holds the digest's service URL
	 * as redirect_url; on any failure it audits the error and returns null instead of throwing.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String digest, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// Declared outside the try so both catch blocks can read the app name and email for the
		// audit; it stays null when validateDigest itself throws, and the audit then gets null for
		// both.
		AccountsProto.Account.Digest invDigest = null;
		try {
			invDigest = validateDigest(digest);
			JSONObject digestDetails = new JSONObject(invDigest.getArgsData());
			// getLong throws if ZGID is missing, and that failure lands in the generic Exception
			// catch below.
			long zgid = digestDetails.getLong("ZGID");
			// The email format is checked before the group is looked up, so a non-standard address
			// fails with INVALID_EMAIL even when the group is also invalid.
			if (!IAMUtil.isStandardEmailId(invDigest.getEmailId())) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
						.setCustomErrorMessage(I18NUtil.getMessage("IAM.NEW.EMAIL.ERROR.INVALID"))
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.EMAIL.ERROR.INVALID"));
			}
			Group grp = validateGroup(zgid);
			// Null here means no local account exists; validateUser may instead throw when
			// multi-DC invites are enabled and the email exists in another location.
			User user = validateUser(invDigest.getEmailId());
			boolean result = false;
			if (user != null) {
				if (grp.isUnifiedGroup()) {
					String role = digestDetails.getString("role");
					// The role from the digest is kept only when the user's zaid equals the
					// group's zaid. For example, a group with zaid "A" and a user with zaid "B"
					// gets VIEWER, whatever role was invited.
					if (!grp.getZaid().equals(user.getZaid())) {
						role = AccountsConstants.UnifiedGroupMemberRole.VIEWER.name();
					}
					result = Util.unifiedGroupAPI.confirmGroupMembership(String.valueOf(zgid), role, invDigest.getEmailId(),
							digestDetails.getString("inviter_zuid"));
				} else {
					result = Util.GROUPAPI.confirmGroupMembership(zgid, user, invDigest.getEmailId());
				}
			} else {
				// The raw digest is put in a thread-local under audit_token_digest only on the
				// new-user path, before registration runs.
				ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
				result = processNewUser(uri, resourceObject, invDigest.getEmailId(), grp, invDigest);
			}
			// The digest is marked validated first so it cannot be accepted again. Every other
			// unvalidated digest of type GROUP_INVITATION for the same group id and email is then
			// deleted, so parallel invites for that pair stop working.
			if (result) {
				// To validate the digest
				Accounts.getDigestURI("system", invDigest.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
				// To delete other digest
				RestProtoUtil.DELETE(Accounts.getDigestURI("system").getQueryString().setCriteria(
						new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.GROUP_INVITATION).and(
								new Criteria(Accounts.RESOURCE.DIGEST.ZID, zgid)).and(
										new Criteria(Accounts.RESOURCE.DIGEST.EMAIL_ID, invDigest.getEmailId()).and(
												new Criteria(Accounts.RESOURCE.DIGEST.IS_VALIDATED, false))))
						.build());
				uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GROUPINVITATION_ACCEPT_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.GROUPINVITATION_ACCEPT_SUCCESS.getMessage())
				.addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.GROUP.INVITATION.ACCEPTED.SUCCESS"));
			} else {
				// A false result becomes a general error. The ICRESTException catch below picks it
				// up, so it is audited and not passed to the caller.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			return new WriteResourceObject(uri)
					.setResourceObject(new DefaultResourceObject(new JSONObject().put("redirect_url", invDigest.getServiceUrl())));
		} catch (ICRESTException e) {
			// Covers the errors built by the validate methods, the email check and the terms
			// check; each is passed to the audit handler unchanged.
			String serviceName = null;
			String emailId = null;
			if (invDigest != null) {
				serviceName = invDigest.getAppName();
				emailId = invDigest.getEmailId();
			}
			SignupUtil.handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType.GROUP_INVITATION,
					AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.ZOHO, emailId, serviceName,
					e);
			return null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while accessing the group invitation", e);
			// Stays null unless one of the specific mappings below applies; in that case the audit
			// gets the generic conversion from the internal Util.getICRESTException.
			ICRESTException exception = null;
			// Only errors that are both a ResourceException and an IAMException are mapped. The
			// three checks run in order and a later match overwrites an earlier one, so U130 or
			// SIGNUP101 replaces a password message.
			if (e instanceof ResourceException && e instanceof IAMException) {
				IAMException ex = (IAMException) e;
				String i18Nmsg = null;
				// getAttribute returns null when the request has no such attribute, and that null
				// policy is then passed to PasswordValidator.
				AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy =
						(AccountsProto.Account.AuthDomain.PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
				/* check if the error is valid or not from password validation utility */
				if ((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), ex.getErrorCodeObj(), passwordPolicy)) != null) {
					// A non-null message means the failure is reported as an invalid password
					// against the "password" column.
					exception = new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage()).setErrorColumn("password")
							.addCustomData("localized_message", i18Nmsg);
				}
				if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.U130) {
					exception = new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_EMAIL.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_EMAIL.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.CODE.U130"))
							.setErrorColumn("email");
				}
				if (ex.getErrorCodeObj() == IAMException.IAMErrorCode.SIGNUP101) {
					exception = new ICRESTException(ICRESTErrorCode.MEMBERS_NOT_ALLOWED).setCustomErrorCode(IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED.getMessage())
							.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SIGNUP.NOT.ALLOWED"));
				}
			}

			String serviceName = null;
			String emailId = null;
			if (invDigest != null) {
				serviceName = invDigest.getAppName();
				emailId = invDigest.getEmailId();
			}
			SignupUtil.handleExceptionWithAudit(AccountsAuditConstants.AuditSignupType.GROUP_INVITATION,
					AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, AccountsConstants.IdentityProvider.ZOHO, emailId, serviceName,
					exception != null ? exception : com.zoho.accounts.internal.util.Util.getICRESTException(e));
			return null;
		}
	}

	/**
	 * Rejects the invitation. If the group no longer exists, no state is changed and the digest
	 * stays unvalidated, but success is still reported with the redirect link.
	 */
	@Override
	public boolean delete(ICRESTUri restURI, String digest) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {

			AccountsProto.Account.Digest invDigest = validateDigest(digest);
			JSONObject digestDetails = new JSONObject(invDigest.getArgsData());
			String redirect_link = invDigest.getServiceUrl();
			long zgid = digestDetails.getLong("ZGID");
			// The group is fetched directly, not through validateGroup, so an inactive group can
			// still be rejected and a missing group is not an error.
			Group grp = Util.GROUPAPI.getGroup(zgid);
			if (grp != null) {
				if (grp.isUnifiedGroup()) {
					// The private invitation is addressed by the group's zaid, the group id and
					// the email, and filtered to the inviter named by inviter_zuid in the digest.
					Accounts.UnifiedGroupPrivateInvitationURI ugiuri = Accounts
							.getUnifiedGroupPrivateInvitationURI(grp.getZaid(), String.valueOf(zgid), invDigest.getEmailId()).getQueryString()
							.setCriteria(new Criteria(Accounts.RESOURCE.UNIFIEDGROUPPRIVATEINVITATION.ADDED_BY, digestDetails.getString("inviter_zuid")))
							.build();
					// The current invitation is read so that the rejection count can be raised by
					// one. A count of 2 is written back as 3, together with the REJECTED status.
					AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation invitation = (AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation) RestProtoUtil
							.GET(ugiuri);
					RestProtoUtil.PUT(ugiuri, AccountsProto.Account.UnifiedGroup.UnifiedGroupPrivateInvitation.newBuilder().setInviteStatus(AccountsConstants.UnifiedGroupInvitationStatus.REJECTED.getValue()).setRejectionCount(invitation.getRejectionCount()+1).build());
				} else {
					// Invite status 2 marks the invitation as rejected
					RestProtoUtil.PUT(
							Accounts.getGroupInvitationURI(grp.getZaid(), Long.valueOf(zgid), invDigest.getEmailId()),
							AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteStatus(2)
									.build());
				}

				// Marking the digest validated stops a later accept through the same link.
				Accounts.getDigestURI("system", invDigest.getDigest())
				.PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());
			}
			
			restURI.getRESTRepresentation().addCustomProperty("code",IAMStatusCode.StatusCode.GROUPINVITATION_REJECT_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.GROUPINVITATION_REJECT_SUCCESS.getMessage())
			.addCustomProperty("localized_message",Util.getI18NMsg(request, "IAM.GROUP.INVITATION.REJECTED.SUCCESS"))
			.addCustomProperty("redirect_link",redirect_link);
			return true;
		} catch (ICRESTException e) {
			// Validation errors keep their own codes and messages on the way to the client.
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while rejecting the group invitation", e);
			// A ResourceException supplies its own error code and description; any other exception
			// becomes a general error.
			if (e instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((ResourceException) e).getErrorCodeObj().getErrorCode())
						.setCustomErrorMessage(((ResourceException) e).getErrorCodeObj().getDescription())
						.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			} else {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
						.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
		}
	}

	/**
	 * Registers an account from the request body fields and then adds it to the group. It returns
	 * true whenever registration answers with code 200, even if the group step does not add the
	 * member.
	 */
	private boolean processNewUser(ICRESTUri uri, ResourceObject resourceObject, String emailId, Group grp,
			AccountsProto.Account.Digest invDigest) throws Exception {
		String password = (String) resourceObject.get("password");
		String firstName = (String) resourceObject.get("firstname");
		String lastName = (String) resourceObject.get("lastname");
		boolean newsLetter = (Boolean) resourceObject.get("newsletter");
		String country = (String) resourceObject.get("country");
		String country_state = (String) resourceObject.get("country_state");
		// When the configuration flag tos.enabled.for.group.invitation (default true) is on, the
		// body must carry tos; when it is off, the terms count as accepted.
		boolean tos = (Boolean) AccountsConfiguration.getConfigurationTyped("tos.enabled.for.group.invitation", true) ? resourceObject.getBoolean("tos")
				: true;

		if (!tos) {
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.TERMS.POLICY"));
		}
		AccountsProto.Register.Builder registerB = AccountsProto.Register.newBuilder().setAcceptTos(tos).setEmail(emailId).setPassword(password)
				.setFirstName(firstName).setLastName(lastName).setCountry(country).setNewsletter(newsLetter).setCountryState(country_state);
		Accounts.RegisterURI registerURI = Accounts.getRegisterURI();
		registerURI.addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(), "true");
		registerURI.addAttribute(emailId + "_verified", "true");
		registerURI.addAttribute("isSkipCaptcha", "true");
		try {
			registerURI.addAttribute("ZA_CURRENT_ICREST_URI", uri);
			registerURI.POST(registerB.build());
		} catch (ResourceException ex) {
			LOGGER.log(Level.SEVERE, "Exception while adding the using through group invitation", ex);
			// After logging, the error is thrown again and reaches update's generic catch, where
			// the password, email and signup mappings apply.
			throw ex;
		}
		RESTRepresentation representation = registerURI.getRepresentation();
		RepresentationProto.PBRepresentationOrBuilder pbr = representation.getPBROrBuilder();
		// Any other response code returns false, which update turns into a general error.
		if (pbr.getHttpResponseCode() == 200) {
			// The first message is taken as the register result; its zaid and zuid identify the
			// new account.
			AccountsProto.Register reg = (AccountsProto.Register) representation.getMessages().get(0);
			if (grp.isUnifiedGroup()) {
				JSONObject digestDetails = new JSONObject(invDigest.getArgsData());
				String role = digestDetails.getString("role");
				String addedBy = digestDetails.getString("inviter_zuid");
				// The same role rule as in update applies, compared against the new account's
				// zaid.
				if (!grp.getZaid().equals(reg.getZaid())) {
					role = AccountsConstants.UnifiedGroupMemberRole.VIEWER.name();
				}
				// For a non-unified group, the invitation is marked accepted only when
				// addMemberInGroup returns true; the unified call's result is not checked.
				Util.unifiedGroupAPI.confirmGroupMembership(String.valueOf(grp.getZGID()), role, emailId, addedBy);
			} else if (Util.GROUPAPI.addMemberInGroup(grp.getZGID(), IAMUtil.getLong(reg.getZuid()), false, false, true)) {
				// Invite status 1 marks the invitation as accepted
				RestProtoUtil.PUT(
						Accounts.getGroupInvitationURI(grp.getZaid(), Long.valueOf(grp.getZGID()), emailId),
						AccountsProto.Account.Group.GroupInvitation.newBuilder().setInviteStatus(1)
								.build());
			}
			return true;
		}
		return false;
	}

	/**
	 * Looks up the digest as a group invitation first and falls back to the unified-group type
	 * when nothing is found or the args data fails Util.isValid. Checks then run in order:
	 * missing, already validated, expired. For example, an expiry time of 1000 against a current
	 * time of 1001 milliseconds counts as expired. Missing and expired digests share a localized
	 * message but carry different status codes.
	 */
	public static AccountsProto.Account.Digest validateDigest(String digest) throws Exception {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		AccountsProto.Account.Digest invDigest = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,
				AccountsConstants.DigestType.GROUP_INVITATION.dbValue()));
		if (invDigest == null || !Util.isValid(invDigest.getArgsData())) {
			invDigest = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,
					AccountsConstants.DigestType.UNIFIED_GROUP_INVITATION.dbValue()));
		}
		if (invDigest == null || !Util.isValid(invDigest.getArgsData())) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUPINVITATION.INVALID_DIGEST"));
		}
		if (invDigest.getIsValidated()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUPINVITATION.ALREADY_ACCEPTED_REJECTED"));
		}
		if (invDigest.getExpiryTime() < System.currentTimeMillis()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.GROUPINVITATION.INVALID_DIGEST"));
		}
		return invDigest;
	}

	/**
	 * Returns the group only when it exists and is active; a missing group gives
	 * GROUPINVITATION_NO_SUCH_GROUP and an inactive one gives
	 * GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP.
	 */
	public static Group validateGroup(long zgid) throws Exception {
		Group grp = Util.GROUPAPI.getGroup(zgid);
		if (grp == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.GROUPINVITATION_NO_SUCH_GROUP.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GROUPINVITATION_NO_SUCH_GROUP.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUPINVITATION.INVALID_DIGEST"));
		}

		if (!grp.isActive()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUPINVITATION.INVALID_DIGEST"));
		}
		return grp;
	}

	/**
	 * Returns the local user, or null when there is none. When there is no local user and
	 * multidc.invite.enabled (default false) is on, GeoDCHandler is asked for the email's
	 * location. If one is found, it throws RESOURCE_ALREADY_EXISTS with the location description
	 * and a support email in the localized message.
	 */
	public static User validateUser(String emailId) throws Exception {
		User user = Util.USERAPI.getUser(emailId);
		if ((user == null) && (Boolean) (AccountsConfiguration.getConfigurationTyped("multidc.invite.enabled", false))) {
			SystemResourceProto.DCLocation loc = GeoDCHandler.getUserLocation(emailId);
			if (loc != null) {
				throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
						.setCustomErrorCode(IAMStatusCode.StatusCode.GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.GROUP.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getDescription(), Util.getSupportEmailId(user)));
			}
		}
		return user;
	}
}
