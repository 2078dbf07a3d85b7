/*
 * Handles an org user invitation reached through a digest token. create mails a signup OTP to the
 * invited address, or resends the stored one. delete rejects the invitation and update accepts it.
 * Each method turns the digest into an InvitationProcessor, handles an already-validated digest,
 * stores the digest in a thread-local for auditing, and checks the invitation and IP before
 * acting. update signs up a new user after an OTP check or attaches an existing one, builds the
 * redirect URL through the callback, federated and trusted-domain steps, then marks the digest
 * accepted and deletes the invitation.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.IdentityProvider;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.actions.fs.FederatedActions;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.SignupParams;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import static com.zoho.accounts.mail.MailUtil.Generator.VerificationCode;
import com.zoho.accounts.webclient.handlers.invitation.processor.InvitationProcessor;
import com.zoho.accounts.webclient.handlers.invitation.processor.ServiceOrgInvitationImpl;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.sql.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NewOrgUserInvitationResource {
	
	private static final Logger LOGGER = Logger.getLogger(NewOrgUserInvitationResource.class.getName());
	
	/**
	 * Sends the signup OTP for an invitation whose digest is the URI's resource identifier, after
	 * validating the invitation, IP, app service and terms acceptance.
	 */
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject requestObj) throws ICRESTException {
		
		InvitationProcessor invInstance = null;
		Invitation invitation = null;
		
		try {
			// String.valueOf on an Object gives the text "null" rather than throwing when the
			// identifier is missing.
			String digest =  String.valueOf((Object) restURI.getResourceIdentifer());
			Digest digestObj = InvitationProcessor.getDigest(Util.getDigest(digest, null));
			invInstance = InvitationProcessor.getInstance(digestObj, false);
			
			if(digestObj.getIsValidated()) {
				invInstance.handleValidatedDigest();
			}
			
			// The digest goes into the thread-local under audit_token_digest before validation, so
			// failures raised by the later checks can be audited against this token.
			ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
			invitation = invInstance.getInvitation();
			invInstance.validateInvitation(invitation, 1);		
			invInstance.validateIP();
			invInstance.validateAppService();
			SignupParams sp = new SignupParams(requestObj);
			
			// Fails only when the request carries terms and they were not accepted; a request with
			// no terms passes.
			if (!sp.isTosAccepted() && sp.hasTos()) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getCode()).setCustomErrorMessage(StatusCode.TERMS_AND_CONDITION_NOT_ACCEPTED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.TERMS.POLICY"));
			}
			
			// optJSONObject yields null when no earlier OTP was stored, which forces a new code
			// below even for a resend.
			JSONObject otpData = new JSONObject(digestObj.getArgsData()).optJSONObject("invitation_details");
			String code = null;
			
			// A resend reuses the stored OTP instead of issuing a new one, so an earlier mail's
			// code stays valid.
			if(requestObj.getBoolean("is_resend") && otpData != null) {
				// ct is in milliseconds and the validity is multiplied by 1000, so a validity of
				// 900 allows 900000 ms. A missing ct reads as 0, so the elapsed time is huge and
				// the token counts as expired.
				if(System.currentTimeMillis() - otpData.optLong("ct") > com.adventnet.iam.internal.Util.getTempTokenValidity() * 1000) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_AUTHTOKEN).setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.SESSION.EXPIRED"));
				}
				code = otpData.getString("otp");
			} else {
				code = VerificationCode.generate();
				// Stores the new code with its creation time in the digest, which is what a later
				// resend reads back.
				CSPersistenceAPIImpl.updateDigestTokenDetails(digestObj, "invitation_details", new JSONObject().put("otp", code).put("ct", System.currentTimeMillis()));
			} 
			
			// The expiry shown in the mail is now plus TMP_TOKEN_VALIDTY minutes. For example, 15
			// adds 15 × 60 × 1000 = 900000 ms, formatted in the requester's language.
			JSONObject userDetails = new JSONObject().put("VALIDITY_TIME", com.adventnet.iam.internal.Util.getDateFormat(true, false, sp.getLanguage()).format(new Date(System.currentTimeMillis() + AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000)));
			// The country code is passed only when the signup params are valid; otherwise null is
			// sent.
			MailUtil.sendSignupOTPMail(digestObj.getEmailId(), code, sp.getLanguage(), userDetails.put("FIRST_NAME", sp.getFirstName()).put("LAST_NAME", sp.getLastName()), IAMUtil.isValid(sp) ?sp.getCountryCode():null);
			restURI.getRESTRepresentation()
			.addCustomProperty("code", StatusCode.SIGNUP_OTP_SENT_SUCCESS.getCode())
			.setMessage(I18NUtil.getMessage("IAM.SIGNIN.SUCCESS.OTP.SENT"));
			return new WriteResourceObject(restURI);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exeption occured while sending otp", e);
			// Every failure, including ICRESTException, is logged and then passed to audit
			// handling with the email OTP signup mode.
			SignupUtil.handleExceptionWithAudit(invInstance.getAuditType(), AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_OTP, invitation != null ? IdentityProvider.valueOfInt(invitation.getIDP()) : IdentityProvider.ZOHO , invInstance.getDigest() != null ? invInstance.getDigest().getEmailId() : null, invInstance.getOrgType() != null ? invInstance.getOrgType().getServiceName(): null, Util.getICRESTException(e));
		}
		
		// Reached only when the catch block finishes without throwing.
		return null;
	}

	/**
	 * Rejects the invitation and returns true. The response gets a rejection message and, for a
	 * trusted URL, a redirect, and the digest is deleted.
	 */
	public boolean delete(ICRESTUri restURI, String digest, Digest digestObj) throws ICRESTException {
		
		InvitationProcessor invInstance = null;
		
		try {
			digestObj = InvitationProcessor.getDigest(digestObj);
			invInstance = InvitationProcessor.getInstance(digestObj, false);
			if(digestObj.getIsValidated()) {
				invInstance.handleValidatedDigest();
			}
			
			ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
			Invitation invitation = invInstance.getInvitation();
			
			// The same value 2 is later passed to updateInvitationStatus.
			invInstance.validateInvitation(invitation, 2);		
			invInstance.validateIP();
			invInstance.updateInvitationStatus(2);
			String rejectUrl = invitation.getRejectUrl();
			
			// For post callbacks, an empty reject URL falls back to the digest's reject callback
			// URL before being turned into the callback form.
			if(invitation.isPostCallBack()) {
				if(!IAMUtil.isValid(rejectUrl)) {
					rejectUrl = invInstance.getDigestArgsJSON().optString(DigestParams.REJECT_CALLBACK_URL.dbValue());
				}				
				rejectUrl = InvitationProcessor.getRejectPostCallBackUrl(rejectUrl);	
			}
				
			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ORG_USER_INVITATION_REJECTED.getCode()).setMessage(StatusCode.ORG_USER_INVITATION_REJECTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.INVITATION.REJECTED.TITLE"));
			// An untrusted or empty URL gets no redirect property and only a warning in the log;
			// the rejection still succeeds.
			final boolean isTrustedDomain = IAMUtil.isTrustedDomain(rejectUrl);
			
			if(isTrustedDomain) {
				restURI.getRESTRepresentation().addCustomProperty("redirectUrl", rejectUrl);
			}
			else 
				LOGGER.log(Level.WARNING, "!!!Given reject url {0} is not trusted, call back status {1} " , new Object[] {rejectUrl, invitation.isPostCallBack()});
			
			
			// The system digest is deleted only after the status update, so the token cannot be
			// used again after rejection.
			Accounts.getDigestURI("system", digestObj.getDigest()).DELETE();
			
			return true;
		
		} catch(ICRESTException e) {
			throw e;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while rejecting the org invitation", e);	
			throw InvitationProcessor.toICRESTException(e, null);
		}
	}
	
	/**
	 * Accepts the invitation and returns a JSON body holding the final redirectUrl.
	 */
	public WriteResourceObject update(ICRESTUri restURI, String digest, ResourceObject requestObj, Digest digestObj) throws ICRESTException {
		
		String contactEmail = null;
		InvitationProcessor invInstance = null;
		Invitation invitation = null;
		
		try {
			digestObj = InvitationProcessor.getDigest(digestObj);
			// The request's external flag is passed to the factory that picks the processor.
			invInstance = InvitationProcessor.getInstance(digestObj, requestObj.getBoolean("external"));
			
			if(digestObj.getIsValidated()) {
				invInstance.handleValidatedDigest();
			}
			
			ThreadLocalObjects.addToThreadLocal("audit_token_digest", digest);
			invitation = invInstance.getInvitation();
			
			invInstance.validateInvitation(invitation, 1);
			// Taken before the later checks so the catch block can put the contact email into the
			// converted error.
			contactEmail = invInstance.getContactEmail();
			invInstance.validateIP();
			
			String zuid = null;
			invInstance.validateAppService();
			
			final int userType = invitation.getUserType();
			final JSONObject digestJSON = invInstance.getDigestArgsJSON();
			// The invitation's accept URL takes priority over the accept callback URL stored in
			// the digest arguments.
			String redirectUrl = IAMUtil.isValid(invitation.getAcceptUrl()) ? invitation.getAcceptUrl() : digestJSON.optString(DigestParams.ACCEPT_CALLBACK_URL.dbValue());
			int idp = invitation.getIDP();
			
			boolean isNewUser = false;
			
			// userType 7 goes only through handlePendingUser. It skips the terms, signup,
			// pre-callback and app-service steps, so zuid stays null.
			if(userType == 7) {
				invInstance.handlePendingUser();;
			} else {
				
				SignupParams signupParams = new SignupParams(requestObj);
				
				invInstance.checkTermsAndCondtions(signupParams);
				User targetUser = com.adventnet.iam.internal.Util.USERAPI.getUser(digestObj.getEmailId());
				if(targetUser != null) {
					
					invInstance.validateExistingUser(targetUser);
					
					// An existing user outside any org is moved into the inviting org with the
					// invited role, but only when the org id is valid.
					if(!targetUser.isOrgUser() && IAMUtil.isValid(invInstance.getZOID())) {
						OrgUserInvitationResource.moveUserToOrg(targetUser, digestObj.getEmailId(), invInstance.getZOID(),  invitation.getOrgRole());
					}
					
					invInstance.updateTermsAndConditions(targetUser, signupParams);
					zuid = targetUser.getZuid();
					
				} else {
					
					// The OTP is checked only on the new-user path; existing users accept without
					// a code.
					InvitationProcessor.validateOtp(String.valueOf((Object) requestObj.get("code")), digestObj);
					
					DCLocation loc = GeoDCHandler.getUserLocation(digestObj.getEmailId());
					// Stops the signup when the email already has a location in another data
					// centre, pointing to the help document.
					if(loc != null) {
						InvitationProcessor.throwICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS, StatusCode.USER_EXISTS_IN_ANOTHER_DC, null, "IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.ANOTHER.DC", loc.getLocation(), (String) AccountsConfiguration.ACCOUNTS_EXITST_DIFFERENT_DC_HELP_DOCUMENT.getValue());
					}
					
					String serviceName = invInstance.getOrgType() != null ? invInstance.getOrgType().getServiceName():"";
					// A fresh copy of the digest arguments, extended with ZID and the admin email,
					// goes to new-user processing.
					JSONObject digestJson = new JSONObject(digestObj.getArgsData());
					digestJson.put("ZID", invInstance.getZID());
					digestJson.put("ADMIN_EMAIL_ID", contactEmail);
					zuid = OrgUserInvitationResource.processNewUser(signupParams, digestObj.getEmailId(), invInstance.getZOID(), invitation.getOrgRole(), digest, idp, digestJson , restURI, serviceName, invitation.getArgsJSON(), invInstance instanceof ServiceOrgInvitationImpl);
					isNewUser = true;
				}
				
				// The pre-callback URL is built from the zuid, so it must follow user creation or
				// lookup.
				if(invitation.isPreCallBack()) {
					redirectUrl = InvitationProcessor.getPreCallBackUrl(zuid, redirectUrl);
				}
				
				invInstance.addUserToAppService(zuid);
			}
			
			if(invitation.isPostCallBack() && IAMUtil.isValid(redirectUrl)) {
				redirectUrl = InvitationProcessor.getPostCallBackUrl(zuid, redirectUrl);
			}
			
			// A valid URL is resolved against the digest's app; an empty one falls back to the IAM
			// URL.
			redirectUrl = IAMUtil.isValid(redirectUrl) ? Util.getAppURL(digestObj.getAppName(), redirectUrl):com.adventnet.iam.internal.Util.getIAMURL();
			
			// Google sign-ins from domains other than gmail.com are sent through the federated
			// gadgets URL check.
			if(idp == IdentityProvider.GOOGLE.dbValue()) {
				String emailDomain = IAMUtil.getDomainFromEmail(digestObj.getEmailId());
				if(IAMUtil.isValid(emailDomain) && !"gmail.com".equalsIgnoreCase(emailDomain)) {
					redirectUrl = FSConsumerUtil.validateAndGetGadgetsURL(zuid, IdentityProvider.valueOfInt(idp), redirectUrl, digestObj.getAppName(), null, FederatedActions.GadgetsFSActions.ORG_INVITATION, emailDomain, isNewUser);
				}
			}
			
			redirectUrl = com.adventnet.iam.internal.Util.getRedirectURLWithTrustedDomainCheck(AccountsUtil.getLong(zuid), IAMUtil.getCurrentRequest(), digestObj.getAppName(), redirectUrl);
			
			invInstance.updateInvitationStatus(1);
			
			// The accepted message is added only when marking succeeds, but the redirect URL is
			// returned either way.
			if(invInstance.markDigestAsAccepted(redirectUrl)) {
				restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.ORG_USER_INVITATION_ACCEPTED.getCode()).setMessage(StatusCode.ORG_USER_INVITATION_ACCEPTED.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ACCEPTED"));
			}
			
			invInstance.deleteInvitation();
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject().put("redirectUrl", redirectUrl)));
		
		} catch(ICRESTException e) {
			throw e;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while rejecting the org invitation", e);		
			// Converted with the contact email and audited under the email confirmation signup
			// mode.
			ICRESTException ex= InvitationProcessor.toICRESTException(e, contactEmail);
			String serviceName = invInstance.getOrgType() != null ? invInstance.getOrgType().getServiceName():"";
			SignupUtil.handleExceptionWithAudit(invInstance.getAuditType(), AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION, invitation != null ? IdentityProvider.valueOfInt(invitation.getIDP()) : IdentityProvider.ZOHO, invInstance.getDigest() != null ? invInstance.getDigest().getEmailId() : null, serviceName, ex);
		}
		
		return null;
	}
}
