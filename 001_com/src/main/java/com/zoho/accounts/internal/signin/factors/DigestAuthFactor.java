/*
 * Signs a user in with a magic-link digest string. verifyDigest checks the digest's prefix, loads
 * the stored MAGIC_LINK digest, rejects it if missing or expired, and maps it to its owner's
 * email, setting the service name and URL on the request. verifyPrimaryAuthentication then checks
 * that email's ZUID against the signing-in user and marks the email verified if it is not. It then
 * deletes that user's magic-link digests. Every failure inside verifyDigest ends as a null email,
 * which is reported as INVALID_DIGEST.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.DigestType;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.Digest;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DigestAuthFactor extends AuthFactor {

	/**
	 * Holds the trimmed digest; because the constructor calls trim, a null argument fails there
	 * with a NullPointerException.
	 */
	private String digest = null;

	private static final Logger LOGGER = Logger.getLogger(DigestAuthFactor.class.getName());

	public DigestAuthFactor(String digest, User user, HttpServletRequest request) {
		super(null, user, request);
		this.digest = digest.trim();
	}

	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException {
		// verifyDigest catches all its own errors, so null here covers a bad prefix, a missing or
		// expired digest and an unknown owner alike.
		UserEmail email = verifyDigest();

		if (email == null) {
			return StatusCode.INVALID_DIGEST;
		}

		// A valid digest that belongs to another account is refused as USER_NOT_EXISTS rather than
		// INVALID_DIGEST.
		if (email.getZUID() != IAMUtil.getLong(getUser().getZuid())) {
			return StatusCode.USER_NOT_EXISTS;
		}

		//check & confirm email if not confirmed
		if (!email.isConfirmed()) {
			RestProtoUtil.PUT(Accounts.getUserEmailURI(getUser().getZaid(), email.getZUID(), email.getEmailId()),
					Account.User.UserEmail.newBuilder().setIsVerified(true).build());
		}

		// Deletes every MAGIC_LINK digest of this ZUID, not only the one presented; a failure here
		// is only logged and does not change the result.
		try {
			com.zoho.resource.Criteria criteria = new com.zoho.resource.Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE,
					Criteria.Comparator.EQUALS, DigestType.MAGIC_LINK)
					.and(Accounts.RESOURCE.DIGEST.ZID, email.getZUID());
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while deleting verified digest", exception);
		}
		// Null is returned once all the checks above have passed.
		return null;
	}

	public UserEmail verifyDigest() {
		try {
			if (!Util.isValid(digest)) {
				return null;
			}

			// Digests of any other type are rejected by their prefix before any lookup is made.
			if (!digest.startsWith(DigestType.MAGIC_LINK.getDigestPrefix())) {
				return null;
			}

			Accounts.DigestURI uri = com.zoho.accounts.internal.util.Util.getDigestUri(digest,
					new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, DigestType.MAGIC_LINK));
			Digest digestObj = uri != null ? (Digest) RestProtoUtil.GET(uri) : null;

			if (digestObj == null) {
				// This throw and the ones below are caught by this method's own catch, logged and
				// turned into a null return, so their custom codes and localized messages do not
				// reach the caller.
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message",
						I18NUtil.getMessage("IAM.MAGIC.LINK.SIGNIN.ERROR.DIGEST.NOT.EXIST"));
			}

			// The expired digest is deleted before the error is raised; for example, expiry 1000
			// at current time 1001 is expired, while equal times still pass.
			if (digestObj.getExpiryTime() < System.currentTimeMillis()) {
				RestProtoUtil.DELETE(uri);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(StatusCode.DIGEST_EXPIRED.getCode()).setCustomErrorMessage(StatusCode.DIGEST_EXPIRED.getMessage()).addCustomData("localized_message",
						I18NUtil.getMessage("IAM.MAGIC.LINK.SIGNIN.ERROR.DIGEST.NOT.EXIST"));
			}

			User user = Util.USERAPI.getUserFromZUID(digestObj.getZid());
			if (user == null) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED"));
			}
			// These request attributes are set even when the email lookup below yields null.
			getRequest().setAttribute("servicename", digestObj.getAppName());
			getRequest().setAttribute("serviceurl", digestObj.getServiceUrl());
			return user.getEmail(digestObj.getEmailId());
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception while verifying digest", exception);
		}
		return null;
	}

	@Override
	public SignInPrimaryModes getPrimarySigninMode() {
		return SignInPrimaryModes.MAGIC_LINK;
	}
}
