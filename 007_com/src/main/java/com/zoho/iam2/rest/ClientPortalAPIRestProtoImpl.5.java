package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.json.JSONObject;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi{
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	
	@Override
	public List<User> _getUsers(int orgType, String zaaid, String[] userIdentifiers, boolean isZuid) throws IAMException {
		// The request is rejected with U122 when there are no identifiers or when there are more
		// than the iterator threshold.
		if(userIdentifiers==null || userIdentifiers.length<=0 || userIdentifiers.length>IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if(!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// When no zaid is mapped from the zaaid, the zaaid itself is used as the zaid. Such
		// accounts are not filtered by app-service membership.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if(!Util.isValid(zaid)) {
			zaid=zaaid;
			isMigratedAcc = false;
		}
		// Incase if zuids were sent
		if(isZuid) {
			String[] validZuids;
			if(isMigratedAcc) {
				validZuids = getZuidsPresentUnderAppService(orgType, zaaid, userIdentifiers);
				// For migrated accounts, null is returned rather than an empty list when none of
				// the given zuids is a member.
				if(validZuids==null || validZuids.length<=0) {
					return null;
				}
			}
			else {
				validZuids = userIdentifiers;
			}
			return getUsersInternalLocal(zaid, new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids));
		}
		Set<String> mobiles = new HashSet<String>(userIdentifiers.length);
		Set<String> screenNames = new HashSet<String>(userIdentifiers.length);
		Set<String> emails = new HashSet<String>(userIdentifiers.length);
		// The checks run in a fixed order: email, then phone, then any valid string as a screen
		// name. Identifiers that are not valid are dropped silently, and the sets remove
		// duplicates.
		for(String userIdentifier:userIdentifiers) {
			if(IAMUtil.isValidEmailId(userIdentifier)) {
				emails.add(userIdentifier);
			}
			else if(IAMUtil.isValidPhoneNumber(userIdentifier)) {
				mobiles.add(userIdentifier);
			}
			else if(IAMUtil.isValid(userIdentifier)) {
				screenNames.add(userIdentifier);
			}
		}
		// The criteria stays null when every identifier was dropped. getUsersInternalLocal then
		// returns null.
		Criteria criteria = null;
		if(!emails.isEmpty()) {
			criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, emails);
		}
		if(!mobiles.isEmpty()) {
			Criteria c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.IN, mobiles);
			criteria = criteria==null ? c: criteria.or(c);
		}
		if(!screenNames.isEmpty()) {
			Criteria c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, Criteria.Comparator.IN, screenNames);
			criteria = criteria==null ? c: criteria.or(c);
		}
		List<User> users = getUsersInternalLocal(zaid, criteria);
		if(isMigratedAcc && users!=null) {
			// Users are keyed by zuid so that the member zuids returned by the app service can be
			// mapped back to User objects.
			Map<String, User> zuidVsUsers = users.stream().collect(Collectors.toMap(User::getZuid, u -> u));
			String[] validZuids = getZuidsPresentUnderAppService(orgType, zaaid, zuidVsUsers.keySet().toArray(new String[zuidVsUsers.size()]));
			if(validZuids==null || validZuids.length<=0) {
				return null;
			}
			// The result follows the order of the zuids returned by the app service. Users who are
			// not members of the app account are dropped.
			users = new ArrayList<>(validZuids.length);
			for(String zuid : validZuids) {
				users.add(zuidVsUsers.get(zuid));
			}
		}
		return users;
	}
	private List<User> getUsersInternalLocal(String zaid, Criteria criteria) throws IAMException {
		if(criteria!=null) {
			List<User> userList = new ArrayList<User>();
			// Users whose status equals 4 are excluded from every lookup made through this method.
			Criteria statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(4));
			Accounts.AccountURI accUri = ProtoToZliteUtil.addUserSubResourcesAndCriteriaWithAccountURI(Accounts.getAccountURI(zaid), null, criteria.and(statusCri));
			try {
				Map<String, User> protoToUsers = ProtoToZliteUtil.toUsers(accUri.GET());
				if(IAMUtil.isValidMap(protoToUsers)) {
					userList.addAll(protoToUsers.values());
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.WARNING,"Exception while fetching Users from DB",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101);
			}
			// The list is empty when nothing matches. Null is returned only when no criteria was
			// given.
			return userList;
		}
		return null;
	}
	/**
	 * Returns the zids of members under the app account for this org type. It throws AA103 when
	 * the app account is missing and returns null when the member lookup yields nothing.
	 */
	private static String[] getZuidsPresentUnderAppService(int orgType, String zaaid, String[] zuids) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null){
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		Accounts.AccountMemberURI accMemberUri = Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), zaaid, Integer.valueOf(orgType))
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, zuids))
				.build();
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] memb = RestProtoUtil.GETS(accMemberUri);
		if(memb==null) {
			return null;
		}
		return Stream.of(memb).map(AccountsProto.Account.AppAccount.AppAccountService.AccountMember::getZid).toArray(String[]::new);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm) throws IAMException{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, false);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, null);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @param issuer
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled, String issuer) throws IAMException{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, issuer, null);
	}
	/**
	 * Adds Single-Sign On with SAML to portal with the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @param issuer
	 * @param jitAttributes
	 * @return true if saml was added successfully
	 * @throws IAMException 
	 */
	public boolean addClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled, String issuer, JSONObject jitAttributes) throws IAMException{
		// The thread-local flag is set before delegating, with -1 passed as the org type. The same
		// pattern is repeated by the other ZAAID entry points.
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		return addClientSAMLAuthForZAAID(-1, zaid,samlLoginURL,samlLogoutURL,publicKey,algorithm,issuer,jitAttributes,null);
	}
	@Override
	public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException {
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		// get the default org AppAccount zaid
		Map<String,Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);
		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		SAMLAuthentication samlAuth = Util.routingPolicyAPI._getSAMLAuthentication(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
		// Null is returned when the default policy has no SAML configured.
		if(samlAuth != null) {
			AccountsProto.Account.AuthDomain.Saml saml = ProtoToZliteUtil.toSaml(zaid,samlAuth);
			List<SAMLJITAttribute> jitAttributes = Util.routingPolicyAPI.getAllSAMLJITAttribute(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
			if(jitAttributes != null){
				JSONObject jitJson = new JSONObject();
				for(SAMLJITAttribute attribute : jitAttributes){
					// JIT attributes are stored as a JSON map from field name to attribute name. A
					// repeated field name overwrites the earlier entry.
					jitJson.put(attribute.getFieldName(), attribute.getAttributeName());
				}
				// Proto messages cannot be changed in place, so the JIT JSON is added by
				// rebuilding from a builder.
				saml = AccountsProto.Account.AuthDomain.Saml.newBuilder().mergeFrom(saml).setJitAttributes(jitJson.toString()).build();
			}
			return saml;
		}
		return null;
	}
	public boolean addClientSAMLAuthForZAAID(String zaaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled, String issuer, JSONObject jitAttributes) throws IAMException{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		return addClientSAMLAuthForZAAID(-1, zaaid,samlLoginURL,samlLogoutURL,publicKey,algorithm,issuer,jitAttributes,null);
	}
	public boolean updateClientSAMLAuthForZAAID(String zaaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException{
		// Update runs through the add path with no issuer and no JIT attributes.
		return addClientSAMLAuthForZAAID(zaaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, null, null);
	}
	public boolean deleteClientSAMLAuthForZAAID(String zaaid) throws IAMException{
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		Map<String,Object> portalDetails = ClientPortalUtil.validateIAM2APIPortal(-1, zaaid);
		String zaid = ((AccountsProto.Account) portalDetails.get("account")).getZaid();
		// For Removing SAML Default Policy
		try {
			// SAML is removed from the default routing policy before its config is deleted. Any
			// exception from either step is logged and returns false instead of throwing.
			updateDefaultRoutingPolicy(zaid,AccountsConstants.SignInPrimaryModes.SAML,false);
			return RestProtoUtil.DELETE(Accounts.getSAMLAuthenticationURI(zaid,ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()));
		} catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return false;
		}
	}
	/**
	 * The zaid is passed on as a zaaid.
	 */
	public boolean deleteClientSAMLAuth(String zaid) throws IAMException{
		return deleteClientSAMLAuthForZAAID(zaid);
	}
	/**
	 * Updates the SAML Authentication settings for the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @return true if saml was updated successfully
	 * @throws IAMException 
	 */
	public boolean updateClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm) throws IAMException {
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm);
	}
	/**
	 * Updates the SAML Authentication settings for the given zaid
	 * @param zaid
	 * @param samlLoginURL
	 * @param samlLogoutURL
	 * @param changePasswordURL
	 * @param publicKey
	 * @param algorithm
	 * @param isSAMLLogoutEnabled
	 * @return true if saml was updated successfully
	 * @throws IAMException 
	 */
	public boolean updateClientSAMLAuth(String zaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException {
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled);
	}
	/**
	 * Replaces with new Redirect URL for Oauth Application for Given Redirect URL
	 * @param zaid
	 * @param clientID
	 * @param oldRedirectURL
	 * @param newRedirectURL
	 * @return true if success
	 * @throws IAMException 
	 */
	public boolean updateOAuthClientRedirectURL(String zaid, String clientID, String oldRedirectURL, String newRedirectURL) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// Both URLs must be valid, otherwise false is returned without any call. The old URL is
		// turned into a permalink to address the existing redirect entry.
		if(Util.isValid(oldRedirectURL) && Util.isValid(newRedirectURL))
		{
			URI uri = RestProtoUtil.PUT(OAuthResource.getOAuthRedirectURLURI(zaid, clientID, AccountsUtil.computeAutoPermaLink(oldRedirectURL)),
													OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(newRedirectURL).build());
			
			// True only when the PUT returned a URI.
			return uri != null;
		}
		return false;
	}
	/**
	 * Version of enabling portal password policy by taking in the input the policy to be applied
	 * @param zaid
	 * @param pp
	 * @return true if it was enabled successfully, false if policy settings are invalid or any error occurs
	 * @throws IAMException 
	 */
	public boolean enablePasswordpolicy(String zaid, PasswordPolicy pp) throws IAMException
	{
		// The portal zaid is resolved first. The account must then exist (O101) and be enabled
		// (O123) before anything is written.
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account==null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		try
		{
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
			pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars());
			pb.setPassExpiry((pp.getPasswordExpiryDays())).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
			pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
			pb.setDictionaryCheckEnabled(pp.getDictionaryCheckEnabled().getPolicyValue());
			// A sequence length of 1 is rejected, so the allowed values are -1, 0 or 2 and up.
			// This exception is thrown inside the try, so the catch below turns it into a false
			// return instead of letting it propagate.
			if(pp.getMinSequenceLength()<-1 || pp.getMinSequenceLength() == 1){
				throw new IAMException(IAMException.IAMErrorCode.PP120);
			}
			// Continuous chars follow the same rule as sequence length: -1, 0 or at least 2. A bad
			// value also ends in a false return rather than a thrown PP119.
			if(pp.getMinContinuousChars()<-1 || pp.getMinContinuousChars() == 1){
				throw new IAMException(IAMException.IAMErrorCode.PP119);
			}
			pb.setMinSequenceLength(pp.getMinSequenceLength()).setMinContinuousChars(pp.getMinContinuousChars());
			pb.setPasswordMinimumAge(pp.getPasswordMinAge());
			AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts())
									.setLockPeriod(pp.getAccountLockPeriod());
			
			// The auth domain lockout settings are written before the password policy. If the
			// second write fails, the first stays in place and false is returned.
			RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), adb.build());
			RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME), pb.build());
			
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while enabling Password Policy",e); 
		}
		return false;
	}
	/**
	 * Disables Password policy for the given portal
	 * @param zaid
	 * @return true if portal password policy has been successfully disabled
	 * @throws IAMException 
	 */
	public boolean disablePasswordpolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		// Only the password policy is deleted. The lockout settings on the auth domain are left as
		// they are.
		return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}
	
	/**
	 * Updates the Password policy for the given portal
	 * @param zaid
	 * @param pp
	 * @return true if password policy has been successfully updated
	 * @throws IAMException 
	 */
	public boolean updatePasswordpolicy(String zaid, PasswordPolicy pp) throws IAMException
	{
		// Update and enable share one path, so both overwrite the whole policy.
		return enablePasswordpolicy(zaid, pp);
	}
	
	/**
	 * Returns the Client Portal Password Policy object for a given client portal
	 * @param zaid
	 * @return PasswordPolicy
	 * @throws IAMException 
	 */
	@Override
	public PasswordPolicy getPortalPasswordPolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.AuthDomain ad = ProtoToZliteUtil.toAuthDomain(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		
		PasswordPolicy pp = ProtoToZliteUtil.toPasswordPolicy(zaid, ad);
		return pp;
	}
	
	/**
	 * Validates the password of the portal user with the given email
	 * @param zaid
	 * @param email
	 * @param password
	 * @return true if password is valid, false otherwise
	 * @throws IAMException 
	 */
	public boolean verifyClientPassword(String zaid, String email, String password) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		// The email is checked first and an invalid one throws U104. An empty password returns
		// false before the account is checked.
		if(!IAMUtil.isValidEmailId(email))
		{
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		if(!IAMUtil.isValid(password))
		{
			return false;
		}
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User.UserEmail mail = RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email));
		// An unknown email returns false rather than throwing.
		if(mail == null)
		{
			return false;
		}
		// The password is verified for the user who owns this email within the portal.
		return Util.AUTHAPI.verifyPasswordInternal(zaid, IAMUtil.getLong(mail.getParent().getZuid()), password);
	}
		
	/**
	 * Deletes the oauth client ID for the given client id and zaid
	 * @param zaid
	 * @param clientId
	 * @return true if operation was successful
	 * @throws IAMException 
	 */
	public boolean deleteOAuthClientId(String zaid, String clientId) throws IAMException
	{
		if(!Util.isValid(clientId) && !Util.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.OA105);
		}
		String groupId = OAuth2Util.getOAuthGroupForClientID(clientId);
		// Deletes only when the client's group is a client account and matches either the CLIENT
		// type name or this zaid, ignoring case. Otherwise false is returned without deleting.
		if(!ClientPortalUtil.isClientAccount(groupId) || 
			(!groupId.equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) && !groupId.equalsIgnoreCase(zaid)))
		{
			return false;
		}
		return OAuth2Util.deleteOAuthClient(clientId);
	}
	
	/**
	 * Returns the Telesign customer id for the given zaid
	 * @param zaid
	 * @return the customer id, or null if not configured
	 * @throws IAMException 
	 */
	public static String getTelesignCustomerId(String zaid) throws IAMException
	{
		// Null is returned when the configuration key is not set.
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.id"));
		return conf != null ? conf.getConfigValue() : null;
	}
	
	/**
	 * Returns the Telesign Rest API key
	 * @param zaid
	 * @return the API key, or null if not configured
	 * @throws IAMException 
	 */
	public static String getTelesignRestAPIKey(String zaid) throws IAMException
	{
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.apikey"));
		return conf != null ? conf.getConfigValue() : null;
	}
		
}
