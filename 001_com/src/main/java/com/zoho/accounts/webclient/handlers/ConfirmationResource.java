/*
 * Confirms an account, or accepts an invitation, through a REST update keyed by a digest string.
 * update first has validateDigest load a confirmation or invitation digest and reject missing,
 * already used or expired ones, then resolves the user from the digest's own zid or its args JSON.
 * Depending on whether the user has a stored password, it either stores a first password from the
 * request body or, when isPasswordRequired says so, checks the supplied one. confirmAccount then
 * verifies the email, marks the digest used and yields the redirect URL. Each failure surfaces as
 * an ICRESTException carrying a status code and a localized message built from the current
 * request.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.PasswordValidator;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ConfirmationResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(ConfirmationResource.class.getName());

	/**
	 * Returns a write result whose resource holds redirectUrl. Every step runs inside one try
	 * block, so any failure leaves as an ICRESTException; the catch blocks map other exceptions
	 * onto error codes.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String digest, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		try {
			AccountsProto.Account.Digest digestObj = validateDigest(digest);

			// The digest's zid wins; the args JSON is read only when zid is not valid, and zuid
			// stays as it was if the args lack the key.
			String zuid = digestObj.getZid();
			if(!Util.isValid(zuid)) {
				JSONObject args = new JSONObject(digestObj.getArgsData());
				if (args.has(AccountsConstants.DigestParams.ZUID.name())) {
					zuid = args.getString(AccountsConstants.DigestParams.ZUID.dbValue());
				}
			}
			
			// A missing zuid and an unresolvable zuid both end here as INVALID_DIGEST, with the
			// digest string as the error column.
			User user = Util.isValid(zuid) ? Util.USERAPI.getUserFromZUID(zuid) : null;
			if (user == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).setErrorColumn(digest)
						.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.URL.DESC"));

			}

			// A null result means the user has no stored password yet, which selects the first
			// branch below.
			AccountsProto.Account.User.Password passwordObj = Accounts.getPasswordURI(user.getZaid(), user.getZuid()).GET();

			// First password: taken only when none is stored and the auth check on the user
			// passes. An absent body or invalid value fails as INVALID_PASSWORD before anything is
			// written; otherwise the value is stored by POST.
			if (passwordObj == null && Util.isZohoAuthAllowed(user)) {
				String password = (resourceObject != null) ? String.valueOf((Object) resourceObject.get("password")) : null;
				if (!Util.isValid(password)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
							.setErrorColumn("password").addCustomData("localized_message",
									Util.getI18NMsg(request, "IAM.CONFIRMATION.ERROR.PASSWORD.INVALID"));
				}

				RestProtoUtil.POST(Accounts.getPasswordURI(user.getZaid(), user.getZuid()),
						AccountsProto.Account.User.Password.newBuilder().setPassword(password).build());
			}
			else if(passwordObj != null && isPasswordRequired(request.getRemoteAddr(), user)) {
				// Existing password: reached only when isPasswordRequired returns true, and the
				// supplied value must pass AuthUtil.verifyPasswordTypes against the stored record.
				// If neither branch applies, confirmation goes ahead with no password check.
				String password = (resourceObject != null) ? String.valueOf((Object) resourceObject.get("password")) : null;
				if (!Util.isValid(password) || !AuthUtil.verifyPasswordTypes(passwordObj, password)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
							.setErrorColumn("password").addCustomData("localized_message",
									Util.getI18NMsg(request, "IAM.CONFIRMATION.ERROR.PASSWORD.INVALID"));
				}
			}

			// The success code and message are placed on the representation before confirmAccount
			// runs, so that call may still throw after they are set.
			restURI.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.ACCOUNT_CONFIRMED.getCode())
					.setMessage(IAMStatusCode.StatusCode.ACCOUNT_CONFIRMED.getMessage())
					.addCustomProperty("localized_message", Util.getI18NMsg(request, "IAM.CONFIRMATION.SUCCESS.VERIFIED.HEAD"));

			return new WriteResourceObject(restURI)
					.setResourceObject(new DefaultResourceObject(new JSONObject().put("redirectUrl", confirmAccount(digestObj, user, request))));

		} catch (ICRESTException e) {
			// Rethrown unchanged so the specific codes built above are not flattened into
			// GENERAL_ERROR by the branch below.
			throw e;
		} catch (Exception e) {
			
			LOGGER.log(Level.WARNING, "Error while account confirming", e);
			if(e instanceof IAMException){
				IAMException ex = (IAMException)e;
				String i18Nmsg = null;
				// A password policy may sit on the request under this attribute; PasswordValidator
				// uses it with the exception's error code object to word a message. A non-null
				// message marks the failure as password related and reports it against the
				// password column.
				AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = (AccountsProto.Account.AuthDomain.PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
				if((i18Nmsg = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), ex.getErrorCodeObj(), passwordPolicy)) != null) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
							.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode())
							.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage())
							.setErrorColumn("password")
							.addCustomData("localized_message", i18Nmsg);
				}
				
				// Other IAM failures keep their own error code and description, paired with a
				// generic localized message.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		    			.setCustomErrorCode(((IAMException) e).getErrorCode())
		    			.setCustomErrorMessage(((IAMException) e).getErrorDescription())
						.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			// Any remaining exception becomes a plain GENERAL_ERROR.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
					
		}
	}

	/**
	 * Checks run in a fixed order: missing, then already validated, then expired, so a used digest
	 * that has also expired reports DIGEST_ALREADY_VALIDATED. The digest is returned only if all
	 * three checks pass.
	 */
	private AccountsProto.Account.Digest validateDigest(String digest) throws Exception {

		HttpServletRequest request = IAMUtil.getCurrentRequest();

		// The lookup matches either digest type, so invitation digests pass through the same
		// confirmation path.
		Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
		criteria.or(new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
		AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, criteria);

		if (digestObj == null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.URL.DESC"));
		}

		if (digestObj.getIsValidated()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_ALREADY_VALIDATED.getMessage())
					.addCustomData("localized_message",
							Util.getI18NMsg(request, "IAM.CONFIRMATION.ERROR.ALREADY.CONFIRMED"));
		}

		// Expiry is compared in epoch milliseconds; a digest expiring exactly now still passes,
		// e.g. expiry 1000 against current time 1000.
		if (digestObj.getExpiryTime() < System.currentTimeMillis()) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.URL.DESC"));
		}

		return digestObj;
	}

	/**
	 * Decides whether confirming needs the existing password. Returns false when the caller is
	 * signed in as the same user, or when signed out and the current IP resolves to the same
	 * REGION as the user's recorded IP info; every other case, including an invalid current IP or
	 * missing region data, returns true.
	 */
	public static boolean isPasswordRequired(String currentIp, User user) throws Exception {

		if (IAMUtil.getCurrentUser() == null) {
			if(IAMUtil.isValid(currentIp)) {
				AccountsProto.Account.User.UserSystemProperties usp=Accounts.getUserSystemPropertiesURI(user.getZaid(), user.getZuid()).GET();
				
				JSONObject ipInfo = null;
				IPInfo info = null;
				String ownerIp = null;
				
				// Stored IP info from the system properties is preferred; only when it is absent
				// is the user's IP_ADDRESS property looked up through IPInfo.
				if((usp !=null && IAMUtil.isValid(usp.getIpInfo()))){
				    ipInfo=new JSONObject(usp.getIpInfo());
				}else{
					if((IAMUtil.isValid(ownerIp=user.getProperty("IP_ADDRESS", null)))){
					    info=IPInfo.getIPInfo(ownerIp);
					    ipInfo=(info!=null?info.getAsJson():null);
					}
				}
				// Example: stored REGION "A" and current IP region "A" return false; region "B",
				// or a failed lookup for the current IP, falls through to true.
				if(ipInfo != null && IAMUtil.isValid(ipInfo.optString("REGION"))) {
					IPInfo currentIpInfo = IPInfo.getIPInfo(currentIp);
					if(currentIpInfo != null && ipInfo.optString("REGION").equals(currentIpInfo.getRegion())){
						return false;
					}
				}


			}
		}
		else if (IAMUtil.getCurrentUser().getZuid().equals(user.getZuid())) {
			// Signed in as the target user; a different signed-in user falls through to true.
			return false;
		}
		return true;
	}

	/**
	 * Finishes confirmation for the email named by the digest and returns where the client goes
	 * next. A missing email record gives INVALID_DIGEST; an email that is already verified gives
	 * ACCOUNT_ALREADY_CONFIRMED.
	 */
	private String confirmAccount(AccountsProto.Account.Digest digestObj, User user, HttpServletRequest request) throws Exception {

		// Same fallback as the zuid lookup in update: the args JSON is read only when the digest
		// has no valid email.
		String emailId = digestObj.getEmailId();
		if(!Util.isValid(emailId)) {
			JSONObject args = new JSONObject(digestObj.getArgsData());
			if (args.has(AccountsConstants.DigestParams.EMAIL_ID.name())) {
				emailId = args.getString(AccountsConstants.DigestParams.EMAIL_ID.dbValue());
			}
		}

		AccountsProto.Account.User.UserEmail ue = Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailId).GET();
		if (ue != null) {

			// This status update runs before the verification check, so it also happens on a call
			// that then fails as already confirmed.
			if(user.getUserRealStatus() == 6 || user.getUserRealStatus() == 7) {
				// Mark the user as active
				 Accounts.getUserURI(user.getZaid(), user.getZuid())
				 .PUT(AccountsProto.Account.User.newBuilder()
						 	.setUserStatus(1)
							.build());
			}

			// The email flag, digest flag and org status are written as separate PUTs in this
			// order, so a failure midway leaves the earlier writes in place.
			if (!ue.getIsVerified()) {
				Accounts.getUserEmailURI(user.getZaid(), user.getZuid(), emailId)
						.PUT(AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());

				// Making digest as validated
				Accounts.getDigestURI("system", digestObj.getDigest())
						.PUT(AccountsProto.Account.Digest.newBuilder().setIsValidated(true).build());

				// An org admin's confirmation makes the org active, as the confirmation servlet's
				// CONFIRM does
				if(user.isOrgAdmin()) {
					Util.ORGAPI.updateOrgStatus(user.getZOID(), 1);
				}

				// With a service URL, it is transformed for the present location and passed to
				// getTrustedURL along with the app name and the user's zuid as a long; otherwise
				// the redirect is the IAM URL.
				return IAMUtil.isValid(digestObj.getServiceUrl())
						? Util.getTrustedURL(IAMUtil.getLong(user.getZuid()), digestObj.getAppName(),
								DCLUtil.transformUrl(digestObj.getServiceUrl(), digestObj.getAppName(),
										DCLUtil.getPresentLocation(), false))
						: Util.getIAMURL();
			}

			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCOUNT_ALREADY_CONFIRMED.getMessage())
					.addCustomData("localized_message",
							Util.getI18NMsg(request, "IAM.CONFIRMATION.ERROR.ALREADY.CONFIRMED"));
		}

		throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage())
				.setErrorColumn(digestObj.getDigest())
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.INVALID.URL.DESC"));
	}

}
