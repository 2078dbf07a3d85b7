/*
 * Authorizes REST calls for the contact-admin recovery flow using a recovery JWE token sent in the
 * Z-Authorization header, checked against the decrypted ZUID from the parent identifier. On
 * success, it stores the session id, and for real users the user and request type, in thread-local
 * storage. Every failure is logged, audited with the contact-admin audit feature and rethrown as
 * an ICRESTException.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsAuditConstants.FeatureStatisticsAudit;
import com.zoho.accounts.AccountsConstants.RecoveryAuditData;
import com.zoho.accounts.AccountsConstants.RecoveryRequestTypes;
import com.zoho.accounts.internal.AuditUtil;
import com.zoho.accounts.internal.recovery.RecoveryJWEToken;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryType;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ContactAdminAuthorization extends IAMResourceAuthorization
{
        private static final Logger LOGGER = Logger.getLogger( ContactAdminAuthorization.class.getName() );
	/**
	 * Sentinel ZUID: when the decrypted identifier equals it, no user lookup happens and only the
	 * session id is stored.
	 */
	public static final String TRANSIENT_USER = "TRANSIENT_USER";

        @Override
        public void authorize (ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException
        {
                // Starts as the encrypted parent identifier and is replaced by the decrypted
                // value, so the audit in the catch records whichever form it held when the failure
                // occurred.
                String zuid=(String)restUri.getParentIdentifier();
                // Stays null until the token passes validation, so earlier failures are audited
                // without a session id.
                String sessionID=null;
		try
		{
			HttpServletRequest request = IAMUtil.getCurrentRequest();
			if(IAMUtil.isValid(request.getHeader("Z-Authorization")))
			{
				RecoveryJWEToken tokenObj=new RecoveryJWEToken(request.getHeader("Z-Authorization"));
				zuid=CryptoUtil.EARDecrypt("accounts.ear.secret.label",zuid,false);
				// Both checks must pass: the token must match this ZUID and must be issued for
				// contact-admin recovery, so a token from another recovery type is rejected.
				if(!tokenObj.validate(zuid) || !tokenObj.validateType(RecoveryType.contactadmin))
				{
					throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                                                .setCustomErrorCode(StatusCode.INVALID_JWT_ID.getCode()).setCustomErrorMessage(StatusCode.INVALID_JWT_ID.getMessage())
                                                .addCustomData("localized_message",I18NUtil.getMessage( "IAM.NEW.CONTACT.ADMIN.ERROR.INVALID.TOKEN"));
				}
				sessionID=tokenObj.getSessionId();
				User user=null;
				if ( !TRANSIENT_USER.equals(zuid) )
				{
					user=DataHandler.getInstance().getUserByZUID(zuid);
					if(user==null)
					{
						throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                                                        .setCustomErrorCode(StatusCode.USER_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_EXISTS.getMessage())
                                                        .addCustomData("localized_message",I18NUtil.getMessage("IAM.SIGNIN.ERROR.USERNAME.NOT.EXIST"));
					}
					// Thread-local entries let later handlers on the same request thread read the
					// authorized user without another lookup.
					ThreadLocalObjects.addToThreadLocal("user", user);
                        		ThreadLocalObjects.addToThreadLocal("type", "account_recovery");
				}
                              	// Stored for transient and real users alike.
                              	ThreadLocalObjects.addToThreadLocal("sid", sessionID);
				return;
			}
                	// Reached only when the header is missing or not valid per IAMUtil.isValid.
                	throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER)
                     	           .setCustomErrorCode(StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(StatusCode.INVALID_TOKEN.getMessage())
                                   .addCustomData("localized_message",I18NUtil.getMessage("IAM.NEW.CONTACT.ADMIN.ERROR.INVALID.TOKEN"));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception in Contact Admin Authorzation",e);
			// Also receives the ICRESTExceptions thrown above, so their custom error code reaches
			// the audit.
			ICRESTException ie=Util.getICRESTException(e);
			AuditUtil.doAudit(null,zuid,sessionID,RecoveryRequestTypes.NONE.getType(),RecoveryAuditData.NONE.getMode(),0,ie.getCustomErrorCode(),null,FeatureStatisticsAudit.ContactAdminAudit);
			throw ie;
		}
        }
}
