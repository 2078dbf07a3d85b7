/*
 * Clears allowed-IP restrictions for a user in recovery. It clears either the org-wide ranges,
 * when an org admin chose "orgIp", or the user's own authorized IPs, when the option is "userIp".
 * The user and sid come from thread-local state. With any other option, or none, no IP data is
 * deleted, yet success is still audited with mode 0. Afterwards the user's RESET_IP and
 * DOMAIN_VERIFICATION_RESET_IP digests are deleted. The response carries the chosen option, a
 * sign-in redirect URL and the caller's remote address.
 */
package com.zoho.accounts.internal.recovery.reset;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResetIPResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(ResetIPResource.class.getName());
	
	@SuppressWarnings({ "unchecked"})
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// These are declared outside the try block so the catch can pass the user, the sid and the
		// mode reached so far to the failure audit.
		User user = null;
		String hashedSID = null;
		// requestMode stays 0 unless a branch sets it. A failure audit reports whichever mode was
		// set before the exception.
		int requestMode = 0;
		try {
			user = (User) ThreadLocalObjects.getThreadLocal("user");
			hashedSID = (String) ThreadLocalObjects.getThreadLocal("sid");
			String selectedOpt = null;
			ThreadLocalObjects.addToThreadLocal("ignore_api_acl", Boolean.TRUE.toString());
			
			if(resourceObject.has("option")){
				selectedOpt = (String) resourceObject.get("option");
			}
			if(user != null) {
				// A non-admin who sends "orgIp" falls through to the "userIp" test, which fails,
				// so nothing is deleted for that request.
				if (user.isOrgAdmin() && ("orgIp").equals(selectedOpt)) {
					requestMode = AccountsConstants.RecoveryAuditData.ORG_IP_RESET.getMode();
					Util.ORGAPI.deleteAllAllowedIPRangeForOrg(IAMUtil.getLong(user.getZoid()));
				} else if ("userIp".equals(selectedOpt)) {
					requestMode = AccountsConstants.RecoveryAuditData.IP_RESET.getMode();
					Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()).DELETE();
					
					// Only the user-IP branch marks "rec.update" and writes the recovery map back
					// to the cache; the org branch leaves the cache alone.
					HashMap<String, String> arData = (HashMap<String, String>) ThreadLocalObjects.getThreadLocal("ar_data");
					arData.put("rec.update", "true");
					// The sid read from thread-local state is hashed here with sha512Hex to build
					// the same recovery key form the other reset handlers use.
					Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getAccountRecoveryKey(user.getZuid(), CodecUtil.sha512Hex(new String[]{hashedSID})), arData);
				}
			}
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESETIP.getType(), requestMode, 1, IAMStatusCode.StatusCode.IP_RESET_SUCCESS.getCode());
			String [] deleteSet = new String[]{AccountsConstants.DigestType.DOMAIN_VERIFICATION_RESET_IP.name(), AccountsConstants.DigestType.RESET_IP.name()};
			// Delete the user's IP reset digests of these types
			Criteria criteria = new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, Criteria.Comparator.IN, deleteSet).and(Accounts.RESOURCE.DIGEST.ZID, user.getZuid());
			// The delete runs on the "system" digest URI, filtered to rows whose type is in
			// deleteSet and whose ZID is the user's zuid.
			Accounts.getDigestURI("system").getQueryString().setCriteria(criteria).build().DELETE();
			restURI.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.IP_RESET_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.IP_RESET_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.RESETIP.SUCCESS.RESET"));
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(new JSONObject()
					.put("status", "success")
					.put("selectedOpt",selectedOpt)
					.put("redirect_url",SigninUtil.getSigninURLWithParams())
					.put("current_ip", IAMUtil.getCurrentRequest().getRemoteAddr())
			));
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while Resetting IP",e);
			ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
			// Unlike the other recovery handlers, this failure audit passes the user and sid
			// explicitly.
			RecoveryUtil.doAudit(user, hashedSID, AccountsConstants.RecoveryRequestTypes.RESETIP.getType(), requestMode, 0, ie.getCustomErrorCode());
			throw ie;
		}
	}
}
