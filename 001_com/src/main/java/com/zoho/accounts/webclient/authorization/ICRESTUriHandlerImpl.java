/*
 * Authorizes REST calls by mapping the resource name to an authorization class and delegating to a
 * new instance of it. The IAMResourceAuth enum is the lookup table: the upper-cased resource name
 * selects a constant, and its class name is loaded by reflection on each call. Requests whose
 * resource declares no access control data for the method, or has no name, pass without any check.
 * getNodeIdentifier resolves identifiers through DynamicResourceIdentifier by reflection.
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

public class ICRESTUriHandlerImpl extends ICRESTUriHandler  
{
	private static final Logger LOGGER = Logger.getLogger(ICRESTUriHandlerImpl.class.getName());
	/**
	 * Each constant name must equal the upper-cased resource name, and several names share one
	 * class. For example, resource "Password" becomes PASSWORD, which maps to
	 * AccountRecoveryAuthorization.
	 */
	public enum IAMResourceAuth
	{
		
        OAUTHCLIENT(IAMOAuthResourceAuthorization.class.getName()), 
        MULTIDC(IAMOAuthResourceAuthorization.class.getName()),
        SELFCLIENT(IAMSelfClientAuthorization.class.getName()),
        GRANTTOKEN(IAMSelfClientAuthorization.class.getName()),
        CLIENTS(IAMClientsResourceAuthorization.class.getName()),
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
        OTPSECAUTH(SecondaryFactorAuthorization.class.getName()),
        ONEAUTHSEC(SecondaryFactorAuthorization.class.getName()),
        DEVICESECAUTH(SecondaryFactorAuthorization.class.getName()),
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
        PASSWORD(AccountRecoveryAuthorization.class.getName()),
        PASSWORDSESSIONTERMINATE(AccountRecoveryAuthorization.class.getName()),
        PASSKEYRECOVERYAUTH(AccountRecoveryAuthorization.class.getName()),
        RESETIP(AccountRecoveryAuthorization.class.getName()),
        ADDAUTHORIZEDIP(AccountRecoveryAuthorization.class.getName())
        ;
        private String className = null;
        private IAMResourceAuth(String className)
        {
        	this.className = className;
        }
    	/**
    	 * Returns the constant's name, not the implementation class.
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
	   
	/**
	 * Without access control data for this method, or without a resource name, the method returns
	 * and no check runs.
	 */
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException 
	{
		AccessControlData acd = restUri.getRMD().getAccessControlData( method);
		if (acd != null)
		{
			String resourceName = restUri.getRMD().getResourceName();
			if (resourceName != null)
			{
				// A resource name with no matching constant throws IllegalArgumentException here,
				// outside the try, so it is not wrapped as GENERAL_ERROR.
				IAMResourceAuth aut = IAMResourceAuth.valueOf(resourceName.toUpperCase());	
				try
				{
					// A fresh instance is made on every call through its no-argument constructor,
					// so each implementation class needs an accessible one, and instance state is
					// not shared between requests.
					IAMResourceAuthorization impl = (IAMResourceAuthorization) Class.forName(aut.getImplementationClass()).newInstance();
					impl.authorize(restUri, method, rr);
					return;
				}
				catch(ICRESTException e)
				{
					// Rethrown unchanged so the implementation's error code and custom data reach
					// the client; only reflection and other failures become GENERAL_ERROR.
					throw e;
				}
				catch (Exception e)
				{
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR, e);
				}
				
			}
		}
	}
	
	@Override  
	public String getNodeIdentifier(String identfier)
	{
		User user= IAMUtil.getCurrentUser();
		String result = null;
		try {
			
			// The name is built as getCurrentUser plus the identifier and invoked statically with
			// the current user. Any failure is logged and leaves the result null.
			Method method = DynamicResourceIdentifier.class.getDeclaredMethod("getCurrentUser"+identfier, User.class); 
		  if(method!=null)
			{
				result = (String)method.invoke(null, user);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error while obtaining virtual identifier, exeption-: {0}",e);
		}
		return result;
	}
}
