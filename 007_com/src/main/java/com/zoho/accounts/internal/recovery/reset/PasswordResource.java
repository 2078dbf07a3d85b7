/*
 * Sets a new password during account recovery and finishes the reset. update trims and validates
 * "newpassword" and writes it as a password that is neither one-time nor expired. It then sets
 * "rec.update" in the recovery map, stores the map back in cache, switches the identity provider
 * if needed, verifies any pending unconfirmed email, and adds a trusted location. The response
 * carries the session termination tokens, and a sign-in redirect URL when there are none. Every
 * failure is audited with a response code before it is rethrown.
 */
package com.zoho.accounts.internal.recovery.reset;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.recovery.RecoveryUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PasswordResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(PasswordResource.class.getName());
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI,String identifier,ResourceObject resourceObject) throws ICRESTException
	{
		try
		{
			HashMap<String,String> arData = (HashMap<String,String>)ThreadLocalObjects.getThreadLocal("ar_data") ;
			
			String newpassword = (String)resourceObject.get("newpassword");
			if(newpassword!=null)
			{
				// The trimmed value is the one that gets both validated and stored, so leading and
				// trailing spaces never reach the password.
				newpassword= newpassword.trim();
			}
			if(!Util.isValid(newpassword))
            {
				throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD).setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.ENTER.LOGINPASS"));
            }
			User user = (User)ThreadLocalObjects.getThreadLocal("user");
			Accounts.PasswordURI uri = Accounts.getPasswordURI(user.getZaid(),user.getZuid());
			// Both flags are set to false, so the recovered password is stored as neither one-time
			// nor expired.
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newpassword).setIsOneTimePassword(false).setIsPasswordExpired(false).build();
			RestProtoUtil.POSTonPUT(uri,p);
			// Set only after POSTonPUT returns without throwing. The whole map is then written
			// back under the ZUID/SHA-512(sid) key that RecoverySigninAuthResource deletes.
			arData.put("rec.update", "true");
			Util.cacheInternalAPI.putHashMap(MemCacheConstants.getOptionalPool(),MemCacheConstants.getAccountRecoveryKey(user.getZuid(),CodecUtil.sha512Hex((String)ThreadLocalObjects.getThreadLocal("sid"))),arData);
            // Users whose identity provider differs from the provider constant used here are
            // switched to it after the new password is stored.
            if(user.getIDP() != AccountsConstants.IdentityProvider.ZOHO.dbValue())
			{
				Util.USERAPI.changeIdentityProvider(user.getZUID(), AccountsConstants.IdentityProvider.ZOHO.dbValue());
			}
            // A pending "rec.unconf.email" is marked verified through a PUT on that email's URI.
            // Portal membership is added only when the current ZAAID is valid and the recovery map
            // flags a portal-invited user as "true" (case-insensitive; a missing flag defaults to
            // "false").
            if(arData.containsKey("rec.unconf.email"))
            {
            	AccountsProto.Account.User.UserEmail em=AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build();
            	RestProtoUtil.PUT(Accounts.getUserEmailURI(user.getZaid(),user.getZuid(),arData.get("rec.unconf.email")),em);
            	String zaaid = ClientPortalUtil.getCurrentZAAID();
				if(Util.isValid(zaaid) && "true".equalsIgnoreCase(arData.getOrDefault(AccountsInternalConst.Attributes.IS_PORTAL_INVITED_USER.getValue(),"false")) )
				{
					try
					{
						String serviceName = DataHandler.getInstance().getServiceName(IAMUtil.getCurrentRequest());
						ClientPortalUtil.addPortalAccountMember(user.getZuid(), zaaid, serviceName);
					}
					catch(Exception ce)
					{
						// A failure in portal membership is only logged, so the password reset
						// still reports success.
						LOGGER.log(Level.WARNING,"Exception while updating account member",ce);
					}
				}
            }
			//add as trusted location
			Util.addTrustedLocation(user);

			org.json.JSONObject data = new org.json.JSONObject();
            HashSet<String> sessionTerminateTokens = CSPersistenceAPIImpl.getSessionTerminationTokenList(user);
            // The token set is added even when null or empty.
            data.put("sess_term_tokens", sessionTerminateTokens);
            // Example: with no termination tokens, the response gets "redirect_url" set to the
            // sign-in URL. With one or more tokens, there is no redirect_url and the client gets
            // the tokens instead.
            if(sessionTerminateTokens == null || sessionTerminateTokens.isEmpty())
            {
                String signInURL = SigninUtil.getSigninURLWithParams();
                data.put("redirect_url", signInURL);
            }
            data.put("status","success");
            //doAudit
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESET.getType(), AccountsConstants.RecoveryAuditData.PASSWORD_RESET.getMode(), 1, StatusCode.PASSWORD_RESET_SUCCESS.getCode());
			// The success code, message and localized text go on the REST representation, not into
			// the data object.
			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_RESET_SUCCESS.getCode()).setMessage(StatusCode.PASSWORD_RESET_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PASSWORD.SUCCESS.RESET"));
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(data));
			
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Error while updating the password in Account Recovery",e);
			ICRESTException iexp = null;
			String responseCode = null;
            // For an IAMException, a password-policy message from its error code gives
            // INVALID_FIELD_VALUE with INVALID_PASSWORD and that message. Otherwise it gives
            // GENERAL_ERROR with the exception's own code and description. Either way, the audited
            // response code is that error code.
            if(e instanceof IAMException )
            {
                IAMException ie = (IAMException)e;
				String i18nMsg = Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
				if(i18nMsg != null)
				{
					iexp = new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_PASSWORD.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_PASSWORD.getMessage()).addCustomData("localized_message",i18nMsg);
				}
				else
				{
					iexp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(ie.getErrorCodeObj().getErrorCode()).setCustomErrorMessage(ie.getErrorCodeObj().getDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}
				responseCode = ie.getErrorCodeObj().getErrorCode();
            }
            else
            {
				// Every other exception, including the INVALID_PASSWORD ICRESTException thrown
				// above, is converted here and audited with its custom error code.
				iexp = com.zoho.accounts.internal.util.Util.getICRESTException(e);
				responseCode = iexp.getCustomErrorCode();
            }
			RecoveryUtil.doAudit(AccountsConstants.RecoveryRequestTypes.RESET.getType(), AccountsConstants.RecoveryAuditData.PASSWORD_RESET.getMode(), 0,responseCode);
			throw iexp;
		}
	}
}
