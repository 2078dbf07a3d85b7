/*
 * Handles a primary sign-in step that checks a password against Active Directory over LDAP. create
 * first runs the captcha check for the user taken from the thread-local store. It then loads the
 * org's domain controller and base domain configuration and requires both. Next it picks the LDAP
 * username and wraps it with the submitted password in an LDAPAuthFactor. SigninUtil verifies that
 * factor and sets up the session, and create returns the result as the resource.
 */
package com.zoho.accounts.onpremise.signin.handlers.primary;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LDAPAuthentication;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.factors.LDAPAuthFactor;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class LDAPPasswordAuthResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(LDAPPasswordAuthResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException
	{
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			// Assumes earlier request handling stored the signing-in User in the thread-local slot
			// "user".
			User user = (User) ThreadLocalObjects.getThreadLocal("user");
			IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, user);
			if(code != null) {
				// HIP_REQUIRED maps to the "captcha required" message; any other non-null status
				// maps to "captcha invalid".
				String i18nKey = (code == IAMStatusCode.StatusCode.HIP_REQUIRED) ? "IAM.SIGNIN.ERROR.CAPTCHA.REQUIRED" : "IAM.SIGNIN.ERROR.CAPTCHA.INVALID";
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, i18nKey, Util.isClientPortalUser(user));
				// Reached only if the error helper returns instead of throwing.
				return null;
			}

			Object configNames[] = {LDAPAuthentication.LDAPConfiguration.AD_DOMAIN_CONTROLLER, LDAPAuthentication.LDAPConfiguration.AD_BASEDOMAIN};
			Criteria c = new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, Criteria.Comparator.IN, configNames);
			AccountsProto.Account.AccountConfiguration configurations[] = (AccountsProto.Account.AccountConfiguration[]) RestProtoUtil.GETS(Accounts.getAccountConfigurationURI(user.getZoid()).getQueryString().setCriteria(c).build());
			// Both AD_DOMAIN_CONTROLLER and AD_BASEDOMAIN must exist. With fewer than two matching
			// rows, the sign-in fails with the AD_SIGNIN_CONF_NOT_ADDED policy message.
			if(configurations == null || configurations.length < configNames.length) {
				SigninUtil.incrementCaptchaAndThrowError(null, user.getZaid(), user.getZuid(), request, ICRESTErrorCode.INVALID_FIELD_VALUE, code, SigninUtil.getI18NKeyForPolicyErrors(IAMStatusCode.StatusCode.AD_SIGNIN_CONF_NOT_ADDED, user), Util.isClientPortalUser(user));
				return null;
			}

			String domainController = null;
			String userBaseDomain = null;
			for(AccountsProto.Account.AccountConfiguration configuration : configurations) {
				LDAPAuthentication.LDAPConfiguration adConfig = LDAPAuthentication.LDAPConfiguration.getConfiguration(configuration.getConfigName());
				switch(adConfig) {
					case AD_DOMAIN_CONTROLLER :
						domainController = configuration.getConfigValue();
						break;
					case AD_BASEDOMAIN :
						userBaseDomain = configuration.getConfigValue();
						break;
					default :
						break;
				}
			}
			
			// String.valueOf turns a missing attribute into the text "null" rather than a null
			// reference.
			String username = String.valueOf(request.getAttribute("signinIdentifier"));
			// When the identifier is a valid email address, the account's login name is used
			// instead, so the LDAP factor never receives the email form.
			if(username.contains("@") && IAMUtil.isValidEmailId(username)) {
				username = user.getLoginName();
			}
			// Marks this request as signed in through the LDAP identity provider.
			request.setAttribute("zoho.idp", AccountsConstants.IdentityProvider.LDAP.getDomain());
			LDAPAuthFactor factor = new LDAPAuthFactor(domainController, userBaseDomain, username, (String)resourceObject.get("password"));
			return new WriteResourceObject(restURI).setResourceObject(new DefaultResourceObject(SigninUtil.verifyAndHandleNewSession(user, AccountsInternalConst.AuthType.primary, factor, IAMUtil.getCurrentRequest(), restURI)));
		} catch(ICRESTException e) {
			throw e;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while ldap password authentication", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ERROR_IN_PROCESS.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
