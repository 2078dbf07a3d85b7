/*
 * Authorizes REST calls on account-recovery resources from a recovery token sent in the
 * Z-Authorization header. The token must match the zuid taken from the parent identifier and the
 * recovery type taken from the current base URI. The recovery session map is then loaded from the
 * cache, and its flags decide whether the requested step may run. On success, the session id, map,
 * user and recovery type are put in thread-local storage for code that runs later in the same
 * request. Any failure is logged, turned into an ICRESTException, audited with its custom error
 * code and rethrown.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryJWEToken;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class AccountRecoveryAuthorization extends IAMResourceAuthorization {
	
	 private static final Logger LOGGER = Logger.getLogger(AccountRecoveryAuthorization.class.getName());
	
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
	{
		String zuid=(String) restUri.getParentIdentifier();
		String type = restUri.getCurrentBaseURI();
		// valueOf throws IllegalArgumentException when the base URI names no RecoveryType
		// constant; this happens before the try, so that failure is neither logged nor audited
		// here.
		AccountsInternalConst.RecoveryType rtype = AccountsInternalConst.RecoveryType.valueOf(type);
		// Declared outside the try so the audit in the catch can record the session id once the
		// token has been parsed; it stays null if the failure comes earlier.
		String sessionID = null;
		try {
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if(IAMUtil.isValid(request.getHeader("Z-Authorization")))	//No I18N
			{
				RecoveryJWEToken tokenObj = new RecoveryJWEToken(request.getHeader("Z-Authorization"));  //No I18N
				sessionID = tokenObj.getSessionId();
				// A token is accepted only when it is bound to both this zuid and this recovery
				// type.
				if(!tokenObj.validate(zuid) || !tokenObj.validateType(rtype))
				{
					// Only the resetip type gets the IP-specific localized message; every other
					// type gets the general recovery message.
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_JWT_ID.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_JWT_ID.getMessage()).addCustomData("localized_message",I18NUtil.getMessage( type.equals("resetip")? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));	//No I18N
				}
				// The cache key is built from the zuid and the SHA-512 hex of the session id, not
				// from the raw id.
				Map<String, String> data = Util.cacheInternalAPI.getHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(zuid, CodecUtil.sha512Hex(sessionID))); 
				// A missing or empty session map means the token has no live recovery session, so
				// the error is INVALID_JWT_TOKEN rather than INVALID_JWT_ID.
				if(!IAMUtil.isValid(data))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_JWT_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_JWT_TOKEN.getMessage()).addCustomData("localized_message",I18NUtil.getMessage( type.equals("resetip")? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));	//No I18N
				}
				boolean isValid = true;
				// Parent resources not listed here leave isValid true. PrimaryAuth is refused once
				// rec.mode is present, and SecondaryAuth once rec.verified is present.
				switch(restUri.getRMD().getParent().getResourceName())
				{
					case "PrimaryAuth":				//No I18N
							if(data.containsKey("rec.mode"))	//No I18N
							{
								isValid = false;
							}
							break;
					case "SecondaryAuth":			//No I18N
						if(data.containsKey("rec.verified"))	//No I18N
						{
							isValid = false;
						}
						break;
					// The rules under Reset apply only to the four named child resources; any
					// other child resource passes.
					case "Reset":						//No I18N
						String resName = restUri.getRMD().getResourceName();
						// Password and ResetIp need rec.verified without rec.update, so a map with
						// only rec.verified passes while one holding both fails.
						// PasswordSessionTerminate and AddAuthorizedIp need rec.update to be
						// present.
						if(("Password".equalsIgnoreCase(resName) || "ResetIp".equalsIgnoreCase(resName)) && !(data.containsKey("rec.verified") && !data.containsKey("rec.update")))	//No I18N
						{
							isValid = false;
						}
						else if(("PasswordSessionTerminate".equalsIgnoreCase(resName) || "AddAuthorizedIp".equalsIgnoreCase(resName)) && (!data.containsKey("rec.update")))	//No I18N
						{
							isValid = false;
						}
						break;
				}
				// A failed step rule skips this block and reaches the INVALID_TOKEN throw below.
				if(isValid)
				{
					// The digest is checked only until rec.update is set. For password recovery
					// the digest type is RESET_PASSWORD when the digest starts with that prefix,
					// otherwise DOMAIN_VERIFICATION. For any other type it is RESET_IP or
					// DOMAIN_VERIFICATION_RESET_IP, chosen the same way.
					if(data.containsKey("rec.digest") && !data.containsKey("rec.update")) {	//No I18N
						RecoveryUtil.validateDigest(data.get("rec.digest"), AccountsInternalConst.RecoveryType.password == rtype ? (data.get("rec.digest").startsWith(AccountsConstants.DigestType.RESET_PASSWORD.getDigestPrefix()) ? AccountsConstants.DigestType.RESET_PASSWORD : AccountsConstants.DigestType.DOMAIN_VERIFICATION) : (data.get("rec.digest").startsWith(AccountsConstants.DigestType.RESET_IP.getDigestPrefix()) ? AccountsConstants.DigestType.RESET_IP : AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP));	//No IN I18N
					}
					User user = Util.USERAPI.getUserFromZUID(zuid);
					if (user == null) {
						 throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_EXISTS.getMessage()).addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
					  }
					ThreadLocalObjects.addToThreadLocal("sid", sessionID);
					ThreadLocalObjects.addToThreadLocal("ar_data", data);
					ThreadLocalObjects.addToThreadLocal("user", user);
					ThreadLocalObjects.addToThreadLocal("type", "account_recovery");
					ThreadLocalObjects.addToThreadLocal("recovery_type", tokenObj.getRecoveryType());
					return;	
				}
			}
			// Reached when the header is absent or blank, or when a step rule failed.
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message",I18NUtil.getMessage( type.equals("resetip")? "IAM.NEW.IP.RECOVERY.ERROR.INVALID.TOKEN" : "IAM.NEW.RECOVERY.ERROR.INVALID.TOKEN"));	//No I18N
		} catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in Account Recovery Authorzation", e);
			// Exceptions thrown inside the try also pass through here, so each failure is audited
			// with its own custom error code before it is rethrown.
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			RecoveryUtil.doAudit(null, zuid, sessionID, AccountsConstants.RecoveryRequestTypes.NONE.getType(), AccountsConstants.RecoveryAuditData.NONE.getMode(), 0, ie.getCustomErrorCode(), null); 
			throw ie;
		}
	}
}
