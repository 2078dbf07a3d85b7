package com.zoho.iam2.rest;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSQueue;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Client Portal internal type APIs
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
	private static final Logger	LOGGER	= Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	public boolean updateUserMobile(int type, String zaaid, String zuid, String oldMobileNum, String newMobileNumber, String countryCode, String langCode,
										String portalURL, boolean sendSMS) throws IAMException
	{
		Map<String, Object> accountMap = com.zoho.accounts.internal.util.ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) accountMap.get("account");
		String zaid = account.getZaid();
		User user = Util.clientPortalAPI.getUserByZuid(type, zaaid, zuid);
		if (user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		// An invalid new or old number gives false instead of an exception, while a missing user
		// and policy refusals throw.
		if (!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(newMobileNumber) || !Util.isValid(oldMobileNum))
		{
			return false;
		}
		if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.ALLOW_SMS_OPERATIONS.getName()))
		{
			throw new IAMException(IAMException.IAMErrorCode.OP121);
		}
		if (!Util.isUserAllowedByOrgPolicy(user, OrgPolicy.Policy.ALLOW_CONFIGURE_PRIMARY_MOBILE_NUMBER.getName()))
		{
			throw new IAMException(IAMException.IAMErrorCode.OP117);
		}
		AccountsProto.Account.User.UserMobile prevUserMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));
		// Keeps only digits and dots, e.g. "+1 (555) 010-2030" becomes "15550102030"; the format
		// check above ran on the unstripped input.
		newMobileNumber = newMobileNumber.replaceAll("[^\\d.]", "");	//No I18N
		if(prevUserMobile == null || !PhoneUtil.isValidNumber(newMobileNumber, countryCode.toUpperCase())) {
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		// The new number becomes the primary recovery number and starts unverified.
		AccountsProto.Account.User.UserMobile.Builder userMobile = AccountsProto.Account.User.UserMobile.newBuilder()
		 														.setMobile(newMobileNumber)
		 														.setCountryCode(countryCode.toUpperCase())
		 														.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue())
		 														.setIsPrimary(true)
		 														.setIsVerified(false);
		// The new number and its screen name are written before the old ones are deleted, so a
		// failure part way leaves the user with both numbers rather than none.
		RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(zaid, zuid, newMobileNumber), userMobile.build());
		String newMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), newMobileNumber);
		RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(zaid, zuid, newMobileScreenName), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(newMobileScreenName).setUserMobileStatus(0).build());
		// The old screen name uses the country code stored with the previous mobile, not the
		// countryCode argument, since the old number may belong to another country.
		String oldMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(prevUserMobile.getCountryCode())), oldMobileNum);
		RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, zuid, oldMobileScreenName));
		RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));
		// Clears the user's tokens for all domains; the next call also removes the user's other
		// sessions once the number has changed.
		RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(zaid, zuid));
		OAuth2Util.removeOtherSessions(user, null, null, true, false, false, true);
		if (sendSMS)
		{
			// The SMS goes to the new number, with the template chosen by the locale built from
			// langCode and countryCode.
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile, new Locale(langCode, countryCode), null, type, account.getAccountName());
	        message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.notification_sms, zaaid, zuid, newMobileNumber, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile, user);
		}
		return true;
	}

	public void resendSignupSMS(int type, String zaaid, String zuid, String mobileNum, String countryCode, String langCode,
									String portalURL) throws IAMException
	{
		Map<String, Object> accountMap = ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) accountMap.get("account");
		String zaid = account.getZaid();
		// The number must already be stored for this user; otherwise PH105 and no SMS is sent.
		AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, mobileNum));
		if (!Util.isValid(userMobile))
		{
			throw new IAMException(IAMException.IAMErrorCode.PH105);
		}
		String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, type, account.getAccountName());
		message = message.replace("$[PORTAL_URL]", portalURL);
		// The invite text goes out as a verification SMS, and no User is passed to the queue.
		SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid, mobileNum, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user, null);
	}

	/**
	 * Replaces the shared JWT key of a client portal OAuth client, after checking the current key.
	 * 
	 * @param clientId OAuth client ID
	 * @param oldJwtSecret Current shared key
	 * @return The newly generated shared key
	 * @throws IAMException On unknown client, unsupported client type or wrong current key
	 */
	public String regenerateJWTSecret(String clientId, String oldJwtSecret) throws IAMException
	{
		String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(zaid, clientId, false);
		// An unknown client or a non client-portal account gives OA105; a client of any other type
		// gives OA108.
		if (client != null && ClientPortalUtil.isClientAccount(zaid))
		{
			if (client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN.getType()
					|| client.getClientType() == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH.getType())
			{
				try
				{
					String oldKey = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
					// The caller must present the current key; a missing stored key also fails
					// with JWT101.
					if (oldKey == null || !oldKey.equals(oldJwtSecret))
					{
						throw new IAMException(IAMException.IAMErrorCode.JWT101);
					}
					// The new key is 40 characters and replaces the stored one directly.
					String jkey = MailUtil.Generator.AppPassword.generate(40);
					RestProtoUtil.PUT(OAuthResource.getOAuthClientPropertiesURI(zaid, clientId, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()),
							OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropValue(jkey).build());
					return jkey;
				}
				catch (IAMException e)
				{
					LOGGER.log(Level.WARNING, "Exception occured while regerating JWT Secret: {0}", new Object[] {e}); //No I18N
					throw e;
				}
			}
			throw new IAMException(IAMException.IAMErrorCode.OA108);
		}
		throw new IAMException(IAMException.IAMErrorCode.OA105);
	}

	public boolean updateAuthDomainPolicy(int type, String zaaid, String policyName, String policyValue) throws IAMException
	{
		Map<String, Object> accountMap = ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		AccountsProto.Account account = (AccountsProto.Account) accountMap.get("account");
		String zaid = account.getZaid();
		AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		// A portal without a default auth domain gets one created for the app of its org type, so
		// the policy update below has a domain to write to.
		if (authDomain == null)
		{
			// create the default auth domain before storing the policy
			String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(type);
			Util.authDomainAPI.addAuthDomain(Long.parseLong(zaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, appName, null, null);
		}
		try
		{
			return Util.authDomainAPI.updateAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, policyValue);
		}
		catch (ResourceException e)
		{
			LOGGER.log(Level.SEVERE, "Exception while updating AuthDomain Policy", e); //No I18N
			return false;
		}
	}

	public boolean deleteAuthDomainPolicy(int type, String zaaid, String policyName) throws IAMException
	{
		ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		return Util.authDomainAPI.deleteAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, null);
	}

	public Map<String, String> getAuthDomainPolicies(int type, String zaaid) throws IAMException
	{
		// Only the account check runs here; zaaid must be numeric or Long.parseLong throws
		// NumberFormatException.
		if (!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return Util.authDomainAPI.getAuthDomainPolicyValue(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
	}

	public boolean updateUserProfile(int type, String zaaid, String zuid, String firstName, String lastName, String displayName, int gender,
										String countryCode, String language, long dateOfBirth) throws IAMException
	{
		return updateUserProfile(type, zaaid, zuid, firstName, lastName, displayName, gender, countryCode, language, dateOfBirth, null);
	}

	/**
	 * Updates the given profile fields of a portal user. Null values, -1 for gender and -1 for date of birth leave the field unchanged.
	 */
	public boolean updateUserProfile(int type, String zaaid, String zuid, String firstName, String lastName, String displayName, int gender,
										String countryCode, String language, long dateOfBirth, String timeZone) throws IAMException
	{
		if (!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid))
		{
			// When no ZAID maps to this ZAAID, the ZAAID itself is used as the account ID.
			zaid = zaaid;
		}
		AccountsProto.Account.User.Builder user = AccountsProto.Account.User.newBuilder();
		// First name is set only when it passes Util.isValid, while last and display names are
		// applied whenever non-null, so an empty string is stored for them.
		if (Util.isValid(firstName))
		{
			user.setFirstName(firstName);
		}
		if (lastName != null)
		{
			user.setLastName(lastName);
		}
		if (displayName != null)
		{
			user.setDisplayName(displayName);
		}
		if (gender != -1)
		{
			user.setGender(ProtoConverterUtil.getUserGender(gender));
		}
		if (Util.isValid(countryCode))
		{
			user.setCountryCode(countryCode);
		}
		if (Util.isValid(language))
		{
			user.setLanguageCode(language);
		}
		if (dateOfBirth != -1L)
		{
			user.setDateOfBirth(dateOfBirth);
		}
		if (IAMUtil.isValid(timeZone))
		{
			// unknown zone IDs fall back to GMT, so the ID differs from the input
			if (!TimeZone.getTimeZone(timeZone).getID().equals(timeZone))
			{
				throw new IAMException(IAMException.IAMErrorCode.U165);
			}
			user.setTimezone(timeZone);
		}
		RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), user.build());
		return true;
	}
	
	/**
	 * This method is used to add the SAML config details in AAA and default routing policy.
	 * 
	 * @param type Portal type
	 * @param zaaid Portal ZAAID
	 * @param samlLoginURL SAML Login URL
	 * @param samlLogoutURL SAML Logout URL
	 * @param publicKey SAML Public Key
	 * @param issuer SAML Issuer
	 * @param jitAttributes JIT attributes
	 * @param SAMLAttributes SAML Attributes
	 * @return True if the SAML configuration is saved successfully
	 * @throws IAMException IAM Error
	 */
	public boolean addClientSAMLAuthForZAAID(int type, String zaaid, String samlLoginURL, String samlLogoutURL, String publicKey, String algorithm,  
											 String issuer, JSONObject jitAttributes, JSONObject SAMLAttributes) throws IAMException
	{
		Map<String, Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(type, zaaid);
		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		String defaultID;
		try 
		{
			// The configuration always uses the DEFAULT policy ID, so add and update both
			// overwrite the same record.
			AccountsProto.Account.SAMLAuthentication.Builder samlBuilder = AccountsProto.Account.SAMLAuthentication.newBuilder().setSamlId(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()).setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			if(Util.isValid(samlLoginURL))
			{
				samlBuilder.setLoginUrl(samlLoginURL);
			}
			if(Util.isValid(samlLogoutURL))
			{
				samlBuilder.setLogoutUrl(samlLogoutURL);
			}
			if(Util.isValid(publicKey))
			{
				samlBuilder.setPublicKey(publicKey);
			}
			if(Util.isValid(issuer))
		    {
				samlBuilder.setIssuer(issuer);
			}
			defaultID = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
			List<AccountsProto.Account.SAMLAuthentication.SAMLAttribute> attributeList = null;
			if(Util.isValid(jitAttributes)) 
			{
				attributeList = new ArrayList<>();
				String appID = String.valueOf(IAMProxy._getIAMInstance().getServiceAPI().getService("AaaServer").getServiceId()); //No I18N
				for(String key : jitAttributes.keySet())
				{
					// Every key is checked before anything is written, so one unknown field name
					// fails the whole call with CP140 and stores nothing.
					if(SAMLJITAttribute.FIELD_NAME.valueOfString(key) == null) {
						throw new IAMException(IAMException.IAMErrorCode.CP140);
					}
					AccountsProto.Account.SAMLAuthentication.SAMLAttribute attribute = AccountsProto.Account.SAMLAuthentication.SAMLAttribute.newBuilder().setAppId(appID).setFieldName(key).setAttributeName(jitAttributes.getString(key)).build();
	                attributeList.add(attribute);
				}
				// Checked before the configuration below is written: an existing configuration
				// gets each attribute posted on its own, while a new one carries them inside the
				// SAMLAuthentication record.
				if(Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(zaaid) != null)
				{
					for(AccountsProto.Account.SAMLAuthentication.SAMLAttribute attribute : attributeList)
		            {
						RestProtoUtil.POSTonPUT(Accounts.getSAMLAttributeURI(zaid, defaultID, String.valueOf(appID)), attribute);
		            }
				}
				else
				{
					samlBuilder.addAllSAMLAttribute(attributeList);
				}
			}
			// The signature flag is set only when the key is present; otherwise the builder leaves
			// it unset.
			if(Util.isValid(SAMLAttributes) && SAMLAttributes.has(AccountsConstants.SAMLAttributes.ENABLE_SIGNATURE.getAttributeName()))
			{
				samlBuilder.setIsSignEnabled(SAMLAttributes.getBoolean(AccountsConstants.SAMLAttributes.ENABLE_SIGNATURE.getAttributeName()));
			}
			RestProtoUtil.POSTonPUT(Accounts.getSAMLAuthenticationURI(zaid, defaultID), samlBuilder.build());
			updateDefaultRoutingPolicy(zaid, AccountsConstants.SignInPrimaryModes.SAML, true);
		} 
		catch (IAMException e)
		{
			LOGGER.log(Level.WARNING, "Exception while updating saml configurations", e); //No I18N
			throw e;
		}
		catch (Exception e1)
		{
			LOGGER.log(Level.WARNING, "Exception while updating saml configurations", e1); //No I18N
			return false;
		}
		return true;
	}
	
	/**
	 * This method is used to add/remove a sign-in primary mode in the default routing policy of the account
	 * @param zaid
	 * @param signinMode
	 * @param isAllow
	 * @throws IAMException
	 */
	private void updateDefaultRoutingPolicy(String zaid, AccountsConstants.SignInPrimaryModes signinMode,
			boolean isAllow) throws IAMException
	{
		String oldSAMLID = ConditionalPolicy.DefaultPolicy.OLD_SAML.getPolicyId();
		RoutingPolicy oldSAML = Util.routingPolicyAPI.getRoutingPolicy(zaid, oldSAMLID);
		//migrating data from the OLD_SAML policy to the DEFAULT policy
        String defaultID = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
        
        // Modes enforced by the OLD_SAML policy are carried into the DEFAULT policy, and
        // signinMode is added once, so repeated calls never duplicate it.
        List<AccountsConstants.SignInPrimaryModes> modes = new ArrayList<>();
        if(oldSAML != null)
        {
        	modes.addAll(oldSAML.getEnforcedSigninPrimaryModes());
        }
		if(!modes.contains(signinMode))
		{
			modes.add(signinMode);
		}
        RoutingPolicy policy = new RoutingPolicy();
        if(isAllow)
        {
        	// SAML and JWT modes are tied to the DEFAULT policy ID as their configuration; other
        	// modes get none.
        	policy.setPrimaryModes(modes, modes.contains(AccountsConstants.SignInPrimaryModes.SAML) ? new String[] {defaultID} : null, modes.contains(AccountsConstants.SignInPrimaryModes.JWT) ? new String[] {defaultID} : null, null);            
        }
        else
        {
        	// When isAllow is false this also removes the modes taken from OLD_SAML, not just
        	// signinMode.
        	policy.removePrimaryModes(modes);
        }
        policy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
        RoutingPolicy defaultPolicy = Util.routingPolicyAPI.getRoutingPolicy(zaid, defaultID);
        if(defaultPolicy != null)
        {
        	Util.routingPolicyAPI.updateRoutingPolicy(zaid, defaultID, policy, null, null);
        }
        else
        {
        	Util.routingPolicyAPI.addRoutingPolicy(zaid, policy, null);
        }
        // OLD_SAML is deleted only after the DEFAULT policy is saved, so its modes are not lost if
        // saving throws.
        if(oldSAML!=null)
        {
        	//deleting the OLD_SAML policy
        	Util.routingPolicyAPI.deleteRoutingPolicy(zaid, oldSAMLID);
        }
	}
	
	/**
	 * This method is used to add the SAML config details in AAA and default routing policy.
	 * 
	 * @param type Portal type
	 * @param zaaid Portal ZAAID
	 * @param samlLoginURL SAML Login URL
	 * @param samlLogoutURL SAML Logout URL
	 * @param publicKey SAML Public Key
	 * @param issuer SAML Issuer
	 * @param jitAttributes JIT attributes
	 * @param SAMLAttributes SAML Attributes
	 * @return True if the SAML configuration is saved successfully
	 * @throws IAMException IAM Error
	 */
	public boolean updateClientSAMLAuthForZAAID(int type, String zaaid, String samlLoginURL, String samlLogoutURL,
												String publicKey, String algorithm, String issuer, JSONObject jitAttributes,
												JSONObject SAMLAttributes) throws IAMException
	{
		// Update behaves exactly like add: both write the same DEFAULT record with POSTonPUT.
		return addClientSAMLAuthForZAAID(type, zaaid, samlLoginURL, samlLogoutURL, publicKey, algorithm, issuer, jitAttributes, SAMLAttributes);
	}
	
	/**
	 * Update Portal MFA Policies
	 * @param orgType Org Type
	 * @param zaaidOrZsoid ZAAID/ZSOID of org
	 * @param portalId Portal ID
	 * @param preferences MFA Preference
	 * @param status MFA status
	 * @return <code>true</code> if updated successfully
	 * @throws IAMException On invalid params
	 */
	public boolean updatePortalMFAPolicy(int orgType, String zaaidOrZsoid, String portalId, List<AccountsConstants.ClientPortalMFAPreference> preferences, boolean status) throws IAMException
	{
		return updatePortalMFAPolicy(orgType, zaaidOrZsoid, portalId, preferences, status, -1);
	}
}
