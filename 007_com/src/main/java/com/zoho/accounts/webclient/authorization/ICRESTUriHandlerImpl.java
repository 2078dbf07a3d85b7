/*
 * Authorizes REST calls by picking an authorization class from the requested resource's name, and
 * resolves dynamic node identifiers for the current user. authorize reads the access-control data
 * for the HTTP method and, when present, upper-cases the resource name to find an IAMResourceAuth
 * constant. It then creates that constant's class by reflection and hands the call to it.
 * getNodeIdentifier builds a method name from the identifier and invokes it reflectively on
 * DynamicResourceIdentifier, passing the current user.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.ICRESTUriHandler;
import com.zoho.iam.rest.authorization.AccessControlData;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ICRESTUriHandlerImpl extends ICRESTUriHandler {
	
	private static final Logger LOGGER = Logger.getLogger(ICRESTUriHandlerImpl.class.getName());

	/**
	 * Each constant's name must equal the upper-cased resource name, and its value is the fully
	 * qualified name of the class that authorizes that resource; many resources share one class.
	 */
	public static enum IAMResourceAuth
	{
		CHILDORG(IAMPartnersAPIAuthorization.class.getName()),
		CHILDORGUSER(IAMPartnerChildAuthorization.class.getName()),
		CHILDORGMOBILE(IAMPartnersAPIAuthorization.class.getName()),
		VERIFY(IAMPartnersAPIAuthorization.class.getName()),
		DEMOORG(IAMDemoOrgResourceAuthorization.class.getName()),
		PASSWORDAUTH(PrimaryFactorAuthorization.class.getName()),
		OTPAUTH(PrimaryFactorAuthorization.class.getName()),
		ONEAUTH(PrimaryFactorAuthorization.class.getName()),
		DEVICEAUTH(PrimaryFactorAuthorization.class.getName()),
		SAMLAUTH(PrimaryFactorAuthorization.class.getName()),
		PASSKEYAUTH(PrimaryFactorAuthorization.class.getName()),
		DIGESTAUTH(PrimaryFactorAuthorization.class.getName()),
		OIDCAUTH(PrimaryFactorAuthorization.class.getName()),
		TOTPAUTH(PrimaryFactorAuthorization.class.getName()),
		OTPSECAUTH(SecondaryFactorAuthorization.class.getName()),
		MOBILESECAUTH(SecondaryFactorAuthorization.class.getName()),
		ONEAUTHSEC(SecondaryFactorAuthorization.class.getName()),
		DEVICESECAUTH(SecondaryFactorAuthorization.class.getName()),
		DOMAINSECAUTH(SecondaryFactorAuthorization.class.getName()),
		TOTPSECAUTH(SecondaryFactorAuthorization.class.getName()),
		YUBIKEYSECAUTH(SecondaryFactorAuthorization.class.getName()),
		RECOVERYCODESECAUTH(SecondaryFactorAuthorization.class.getName()),
		PASSPHRASESECAUTH(SecondaryFactorAuthorization.class.getName()),
		EXOSTARSECAUTH(SecondaryFactorAuthorization.class.getName()),
		TRUSTMFA(SecondaryFactorAuthorization.class.getName()),
		EXPIRY(SecondaryFactorAuthorization.class.getName()),
		EXPIRYSESSIONTERMINATE(SecondaryFactorAuthorization.class.getName()),
		SIGNUPOTPRESEND(SignupTempSessionValidation.class.getName()),
		SIGNUPOTPVERIFY(SignupTempSessionValidation.class.getName()),
		DOMAIN(UserRoleAuthorization.class.getName()),
		ORG(UserRoleAuthorization.class.getName()),
		SAML(UserRoleAuthorization.class.getName()),
		EMAIL(IAMSSOKitResourceAuthorization.class.getName()),
		PASSWORDRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		RECOVERYSIGNINAUTH(AccountRecoveryAuthorization.class.getName()),
		MOBILERECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		EMAILRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		DEVICERECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		DOMAINRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		MOBILESECRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		DEVICESECRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		TOTPSECRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		YUBIKEYSECRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		RECOVERYCODESECRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		PASSWORD(AccountRecoveryAuthorization.class.getName()),
		PASSWORDSESSIONTERMINATE(AccountRecoveryAuthorization.class.getName()),
		PASSKEYRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		MOBILEAPPRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
		RESETIP(AccountRecoveryAuthorization.class.getName()),
		ADDAUTHORIZEDIP(AccountRecoveryAuthorization.class.getName())
		;

		private String className = null;
		
		IAMResourceAuth(String className)
		{
			this.className = className;
		}
		/**
		 * Returns the constant's own name, not the implementation class name.
		 */
		public String getProvider()
		{
			return this.name();
		}
		public String getImplementationClass()
		{
			return this.className;
		}
	}

	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		// With no access-control data for this method, the method returns without any check.
		AccessControlData acd = restUri.getRMD().getAccessControlData(method);
		if(acd != null) {
			String resourceName = restUri.getRMD().getResourceName();
			if( resourceName != null ) {
				// For example, resource "childorg" maps to CHILDORG. A name with no matching
				// constant makes valueOf throw IllegalArgumentException here, outside the try, so
				// it is not turned into an ICRESTException.
				IAMResourceAuth aut = IAMResourceAuth.valueOf(resourceName.toUpperCase());
				try {
					// A fresh instance is made on every call through the class's no-argument
					// constructor, and the class must implement IAMResourceAuthorization for the
					// cast to succeed.
					IAMResourceAuthorization impl = (IAMResourceAuthorization) Class.forName(aut.getImplementationClass()).newInstance();
					impl.authorize(restUri, method, rr);
				} catch (ICRESTException e){
					throw e;
				} catch (Exception e) {
					// Reflection failures such as a missing class, a failed instantiation or a bad
					// cast are reported as GENERAL_ERROR with the original cause.
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
				}
			}
		}
	}
	@Override
	public String getNodeIdentifier(String identfier) {
		User user = IAMUtil.getCurrentUser();
		String result = null;
		try {
			// resolved reflectively against DynamicResourceIdentifier.getCurrentUser<identifier>
			Method method = DynamicResourceIdentifier.class.getDeclaredMethod("getCurrentUser"+identfier, new Class[]{User.class});
			if(method != null) {
				// The null target means the method must be static, and its result must be a String
				// or the cast fails.
				result =  (String) method.invoke(null, user);
			}
		}
		catch (Exception e) {
			// Every failure, including a missing method, is only logged, and the method then
			// returns null.
			LOGGER.log(Level.WARNING,"Error while obtaining virtual identifier, exeption-: {0}", e);
		}
		return result;
	}

}
