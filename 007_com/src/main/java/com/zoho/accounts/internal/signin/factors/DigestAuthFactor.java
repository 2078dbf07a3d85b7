/*
 * Verifies a magic-link sign-in digest. verifyPrimaryAuthentication calls verifyDigest to check
 * the stored digest record and resolve the email it was issued for. It then checks that the email
 * belongs to the user signing in, marks the email verified if needed, and deletes the digest so it
 * cannot be used again. As a side effect, verifyDigest copies the digest's app name and service
 * URL into request attributes.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DigestAuthFactor extends AuthFactor
{
	private String digest = null;
	private static final Logger LOGGER = Logger.getLogger(DigestAuthFactor.class.getName());

	public DigestAuthFactor(String digest, User user, HttpServletRequest request)
	{
		super(null, user, request);
		// The digest is trimmed once here, so the prefix check and every lookup use the same
		// value; a null digest fails here with a NullPointerException.
		this.digest = digest.trim();
	}

	@Override
	public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException
	{
		// A null result covers every failure inside verifyDigest, including missing or expired
		// digests, so all of them map to INVALID_DIGEST.
		UserEmail email = verifyDigest();
		if(email==null) 
		{
			return IAMStatusCode.StatusCode.INVALID_DIGEST;
		}
		
		// Rejects a link that was issued for a different account than the one signing in.
		if(email.getZUID() != IAMUtil.getLong(getUser().getZuid()))
		{
			return IAMStatusCode.StatusCode.USER_NOT_EXISTS;
		}
		
		// Following the emailed link shows control of that mailbox, so an unconfirmed address is
		// marked verified.
		if(!email.isConfirmed()) 
		{
			RestProtoUtil.PUT(Accounts.getUserEmailURI(getUser().getZaid(), email.getZUID(), email.getEmailId()), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
		}
		
		// A failed deletion is only logged, so sign-in still succeeds even if the digest stays
		// stored.
		try
		{
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.EQUALS, AccountsConstants.DigestType.MAGIC_LINK);
			Accounts.DigestURI digestUri  =  Util.getDigestUri(digest, criteria);
			RestProtoUtil.DELETE(digestUri);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting verified digest", e);
		}
		// Null, rather than a status code, is returned once every check passes.
		return null;
	}

	@Override
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode()
	{
		return AccountsConstants.SignInPrimaryModes.MAGIC_LINK;
	}

	public UserEmail verifyDigest()
	{
		try
		{
			// The cheap format and prefix checks run before any storage lookup.
			if(!com.adventnet.iam.internal.Util.isValid(digest)) 
			{
				return null;
			}
			else if(!digest.startsWith(AccountsConstants.DigestType.MAGIC_LINK.getDigestPrefix()))
			{
				return null;
			}
			
			Accounts.DigestURI digestUri = Util.getDigestUri(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.MAGIC_LINK));
			AccountsProto.Account.Digest digestObj = digestUri!= null ? (AccountsProto.Account.Digest) RestProtoUtil.GET(digestUri): null;
			
			// The exceptions thrown below are caught by this method's own catch block, logged and
			// turned into a null return, so callers never receive them.
			if(digestObj==null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_DIGEST.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MAGIC.LINK.SIGNIN.ERROR.DIGEST.NOT.EXIST"));
			}
			else if(digestObj.getExpiryTime() < System.currentTimeMillis())
			{
				RestProtoUtil.DELETE(digestUri);
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.DIGEST_EXPIRED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.MAGIC.LINK.SIGNIN.ERROR.DIGEST.NOT.EXIST"));
			}
			
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(digestObj.getZid());
			if(user==null)
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.SIGNIN.ERROR.ACCOUNT.NOT.EXIST.SIGNUP.BLOCKED"));
			}
			// These attributes are set only on the success path, after the user has been resolved.
			getRequest().setAttribute("servicename", digestObj.getAppName());
			getRequest().setAttribute("serviceurl", digestObj.getServiceUrl());
			return user.getEmail(digestObj.getEmailId());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while verifying digest", e);
		}
		return null;
	}
}
