/*
 * Runs domain-based primary recovery for organization admins in two steps. create validates the
 * chosen domain and checks that the thread-local user is an org admin. It then requires that the
 * domain be verified and belong to the user's organization, records the domain in the thread-local
 * "ar_data" map, and writes the whole map back to the cache under a key tied to the user and
 * session. update validates a contact email, takes the domain from "ar_data" rather than from its
 * path argument, and has RecoveryUtil send a verification link. So update depends on create having
 * stored "domain". Failures in both methods go through RecoveryUtil.handleException with the
 * primary auth type.
 */
package com.zoho.accounts.internal.recovery.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.factors.DomainAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DomainRecoveryAuthResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(DomainRecoveryAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI,ResourceObject resourceObject) throws ICRESTException {
		//DOMAIN IS CHOSEN AND ENTERED
		DomainAuthFactor factor = null;
		try {
			// The domain comes from the "domain" field of the request body. Its format is checked
			// before any user or organization lookup.
			String chosenDomain = (String) resourceObject.get("domain");
			//VALIDATE DOMAIN FORMAT
			if(!IAMUtil.isValidDomainName(chosenDomain))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.INVALID.DOMAIN"));
			}
			
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			
			// A null user and a user who is not an org admin get the same USER_NOT_ALLOWED error.
			if(user==null || !user.isOrgAdmin())
			{
			throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
			.setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.USER.NOT.ALLOWED"));
			}
			
			OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(chosenDomain);
			
			// Three conditions reject the domain: it is unknown, it is not yet verified, or its
			// ZOID differs from the user's ZOID. All three give the same DOMAIN.NOT.MATCHED
			// message.
			if(orgDomain == null || !orgDomain.isVerified() || !(user.getZOID() == orgDomain.getZOID()) )
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_DOMAIN.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.NEW.RECOVERY.ERROR.DOMAIN.NOT.MATCHED"));
			}
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			// The factor is built before the cache write, so a failure in the later steps passes
			// this factor, not an empty one, to handleException.
			factor = new DomainAuthFactor(resourceObject, user, request, chosenDomain);
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			// This assumes "ar_data" is already present in the thread-local. The stored "domain"
			// entry is what update reads back.
			arData.put("domain", chosenDomain);
			// The whole map is written to the optional cache pool under a key made from the user's
			// zuid and the SHA-512 hex of the thread-local "sid". Later requests in the same
			// session can then see the chosen domain.
			Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex((String) ThreadLocalObjects.getThreadLocal("sid"))), arData);
			
			// The audit records the primary-auth request type, the factor's recovery mode and the
			// DOMAIN_MATCHED code.
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.PRIMARYAUTH.getType(), factor.getRecoveryMode().getMode(), 1, IAMStatusCode.StatusCode.DOMAIN_MATCHED.getCode());
			
			// On success the body is an empty JSON object. No authentication is started at this
			// step.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject()));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying domain for account recovery.\n", e);
			factor = factor!=null ? factor : new DomainAuthFactor();
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String chosenDomain, ResourceObject resourceObject) throws ICRESTException {
		//SEND VERIFICATION LINK TO CONTACT EMAIL
		DomainAuthFactor factor = null;
		try {
			String contactEmail = (String) resourceObject.get("contact_mail");
			
			// The contact email from the "contact_mail" field is validated before "ar_data" is
			// read.
			if(!IAMUtil.isValidEmailId(contactEmail))
			{
				throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
				.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_INPUT.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_INPUT.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.INVALID.EMAIL.TITLE"));
			}
			
			HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
			// The domain used here is the one create put into "ar_data".
			String dom = arData.get("domain");
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			factor = new DomainAuthFactor(resourceObject, user, request, dom);			
			// The localized instruction message is filled with the domain and the contact email,
			// in that order.
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(RecoveryUtil.generateAuthentication(AccountsInternalConst.AuthType.primary, factor, restURI, IAMStatusCode.StatusCode.DOMAIN_VERIFICATION_LINK_SENT, I18NUtil.getMessage("IAM.AC.DOMAIN.RESET.INSTRUCTION", dom, contactEmail))));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifying contact email ID for account recovery.\n", e);
			factor = factor!=null ? factor : new DomainAuthFactor();
			throw RecoveryUtil.handleException(e, factor, AccountsInternalConst.AuthType.primary, true);
		}
	}
}
