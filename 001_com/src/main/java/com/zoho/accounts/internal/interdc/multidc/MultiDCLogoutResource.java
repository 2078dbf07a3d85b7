/*
 * Ends one cross-DC session. The delete identifier is an EAR-encrypted token; it is decrypted and
 * validated, and the matching token pair auth token is then deleted under the user's all-domains
 * token resource. The user comes from the CLONED_ZUID header when it is valid, else from the
 * token's own zuid. The client IP, service name, child DC and user agent come from request headers
 * and are passed on to the delete call. A missing token or a missing user leads to INVALID_TOKEN.
 */
package com.zoho.accounts.internal.interdc.multidc;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class MultiDCLogoutResource extends ICRESTResourceHandler{
	
	private static final Logger LOGGER = Logger.getLogger(MultiDCLogoutResource.class.getName());

	@Override
	public boolean delete(ICRESTUri _uri, String identifier) throws ICRESTException {
		
		try {
			User user = null;
			HttpServletRequest req = IAMUtil.getCurrentRequest();
			String token = CryptoUtil.EARDecrypt("crossdc.accounts.ear.secret.label", identifier, false);//No I18N
			
			TokenPairManager.TokenPairAuthHeader tokenValidateObj = IAMUtil.isValid(token)? Util.getInstanceForAPITokenWithZAID(token, null, false) : null;
			if (tokenValidateObj != null) {
				String clonedUserZuid = req.getHeader("CLONED_ZUID");
				user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(IAMUtil.isValid(clonedUserZuid)? clonedUserZuid : tokenValidateObj.getZuid());
				
				if (user != null) {
					URI userADTURI = Accounts.getUserAllDomainsTokenURI(user.getZaid(), user.getZuid());
					// The criteria limits the delete to the auth token that was decrypted, not all
					// of the user's tokens.
					userADTURI.addSubResource(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.table())
										.getQueryString()
										.setCriteria(new Criteria(Accounts.RESOURCE.TOKENPAIRAUTHTOKEN.AUTH_TOKEN, token))
										.build();
					
					// A mobile sign-out header maps to the multi-DC mobile sign-out audit value;
					// any other value maps to the plain multi-DC sign-out.
					userADTURI.addAttribute("signout_type".toString(), 
											(AccountsConstants.AuditOperation.SIGN_OUT_MOB.dbValue().equalsIgnoreCase(req.getHeader("signout_type".toString()))) ? 
											AccountsConstants.AuditOperation.MULTIDC_SIGN_OUT_MOB.dbValue() : AccountsConstants.AuditOperation.MULTIDC_SIGN_OUT.dbValue());
					
					userADTURI.addAttribute("X-Ignore-MultiDC-Logout", true);
					userADTURI.addAttribute("X-Ignore-ChildDC", req.getHeader("CHILD_DC"));
					userADTURI.setRemoteIp(req.getHeader("REMOTE_USER_IP"));
					userADTURI.setAppName(req.getHeader("SERVICE_NAME"));
					userADTURI.addHeader("User-Agent", req.getHeader("Z-UserAgent"));
					RestProtoUtil.DELETE(userADTURI);
					
					return true;
				}
			}
			
			//Token is invalid or its user was not found
			throw new ICRESTException(ICRESTErrorCode.INVALID_IDENTIFIER).setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_TOKEN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_TOKEN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.UNAUTHORIZED.REQUEST"));
		}
		catch (Exception e) {
			// The INVALID_TOKEN exception thrown above is also caught here, logged and converted
			// by getICRESTException.
			LOGGER.log(Level.WARNING,"Exception while doing multidc tempticket generation",e);
			throw Util.getICRESTException(e);	
		}
	}
	
}
