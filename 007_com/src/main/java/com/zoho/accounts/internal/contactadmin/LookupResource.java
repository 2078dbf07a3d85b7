/*
 * Runs the lookup step of contact-admin recovery: it normalizes and validates the submitted login
 * identifier, resolves the user and the mobile number from the request body, and issues a recovery
 * JWT bound to a token derived from the identifier. The response carries the encrypted zuid, the
 * recovery type, the JWT and the auth modes built from the mobile. If the user or their mobile
 * record is not found, the flow goes on with the literal zuid "TRANSIENT_USER" and a mobile built
 * from the request, so the success response has the same fields. Every exception is logged,
 * audited and converted by handleException.
 */
package com.zoho.accounts.internal.contactadmin;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.recovery.RecoveryJWEToken;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class LookupResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(LookupResource.class.getName());
	
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		String identifier = (String)restURI.getResourceIdentifer();
		
		// Both are declared before the try so the catch block can pass them to handleException;
		// they stay null if the failure comes before they are assigned.
		User user = null;
		String hashedSID = null;
		try 
		{	
			// The identifier is reassigned here, so the failure audit in the catch block records
			// the normalized value once this line has run and the raw path value otherwise.
			identifier = Util.normalizeDecryptedIdentifier(identifier);
			com.zoho.accounts.internal.recovery.LookupResource.validateUserIdentifier(identifier);
			
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			String zuid = null;
			String mobile = (String)resourceObject.get("mobile");
			AccountsProto.Account.User.UserMobile userMobile = null;
			DataHandler datahandler = DataHandler.getInstance();
			// The mobile record is fetched only when the user exists. If the user exists but has
			// no record for this number, user stays non-null while zuid becomes "TRANSIENT_USER",
			// so the audit below gets the real zaid with that literal zuid.
			if((user = datahandler.getUser(identifier, request)) != null &&  (userMobile = (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(user.getZaid(), user.getZuid(), mobile))) != null)
			{
				zuid = user.getZuid(); 
			}
			else
			{
				zuid = "TRANSIENT_USER";
				// The mobile is built with a fixed country code and the raw number from the
				// request body, so the auth modes can be produced for an unknown account.
				userMobile =  AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode("IN").setMobile(mobile).build();
			}
			// The same hashed value goes into the JWT and into the success or failure audit, which
			// links the audit entries to this lookup.
			hashedSID = com.zoho.accounts.internal.recovery.LookupResource.generateToken(identifier);
			AccountsInternalConst.RecoveryType type = AccountsInternalConst.RecoveryType.contactadmin;
			String jwtToken = RecoveryJWEToken.generateRecoveryJWTToken(zuid, hashedSID, type);
			
			// This exception is thrown inside the try, so it is also logged, audited as a failure
			// and converted in the catch block.
			if(jwtToken == null)
			{
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"))
				;
			}
			
			JSONObject data = new JSONObject();
			
			// The zuid is returned only in encrypted form under the EAR label, and the last
			// argument is false as in the decrypt calls of the mobile-verify step.
			data.put("identifier", CryptoUtil.EAREncrypt("accounts.ear.secret.label", zuid, false));
			data.put("recoverytype", type.name());
			data.put("jwt", jwtToken);
			
			AuthModesManager modes = new AuthModesManager(user, request);
			modes.addMobile(new AccountsProto.Account.User.UserMobile[]{userMobile});
			data.put("modes", modes.toJsonString());
									
			// The response type 1 marks success, against 0 in the catch block. When there is no
			// user, the zuid literal is also used as the zaid.
			AuditUtil.doAudit(user != null ? user.getZaid() : zuid, zuid, hashedSID, AccountsConstants.RecoveryRequestTypes.LOOKUP.getType(), AccountsConstants.RecoveryAuditData.LOOKUP_LOGINID.getMode(), 1, null, null ,AccountsAuditConstants.FeatureStatisticsAudit.ContactAdminAudit);
			
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception in Contact Admin Lookup", e);
			throw LookupResource.handleException(user, e, hashedSID, AccountsConstants.RecoveryRequestTypes.LOOKUP.getType(), AccountsConstants.RecoveryAuditData.LOOKUP_LOGINID.getMode(), 0,identifier);
		}
	}
	
	/**
	 * Audits a failed recovery request and returns the REST exception; the callers throw it. With
	 * a null user, both zaid and zuid are audited as "TRANSIENT_USER", and the error code audited
	 * is the one on the converted exception, not on the original.
	 */
	public static ICRESTException handleException(User user, Exception e, String token, int requestType, int requestMode, int responseType, String responseMessage)
	{
		String zaid = null;
		String zuid = null;
		if(user != null)
		{
			zaid = user.getZaid();
			zuid = user.getZuid();
		}
		else
		{
			zuid = "TRANSIENT_USER"; 
			zaid = "TRANSIENT_USER";
		}

		ICRESTException ie = com.zoho.accounts.internal.util.Util.getICRESTException(e);
		AuditUtil.doAudit(zaid, zuid, token, requestType, requestMode, responseType, ie.getCustomErrorCode(), responseMessage,AccountsAuditConstants.FeatureStatisticsAudit.ContactAdminAudit);
		return ie;
	}
}
