/*
 * Implements client-portal account operations by building resource URIs with Accounts,
 * OAuthResource and AccountsInternal and sending them through RestProtoUtil GET, POST, PUT,
 * POSTonPUT and DELETE calls. Most methods first pass the given id to
 * RestProtoUtil.getZAIDFromZAAID. When that returns a valid portal ZAID, the id is treated as an
 * app account (ZAAID) of a migrated account: settings, members, templates and rebrand values are
 * then written under the app account, while users, emails and mobiles stay under the portal ZAID.
 * When no ZAID comes back, the id itself is used as the account ZAID. A check with
 * ClientPortalUtil.isClientAccount or validateAndGetClientAccount comes before the writes and
 * fails with O101. SMS delivery goes through MTSPortalImplementation when the account has
 * mts.appID, otherwise through the nested SendSMS HTTP client signed with the account's telesign
 * keys.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.TemplateMessageProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;
import com.adventnet.iam.VOMap;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.phone.MTSPortalImplementation;
import com.zoho.accounts.phone.SMSData;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.net.URLEncoder;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.OAuthToken;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer.ClientFederatedDetails;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.util.AccountsInternalConst.ClientPortalConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.CryptoUtil;
import java.util.regex.Pattern;
import org.json.JSONException;
import com.adventnet.iam.AppAccount;
import com.zoho.accounts.internal.saml.SAMLConstants;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import com.adventnet.iam.PasswordPolicy;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.phone.TelesignRestAPI;
import com.zoho.resource.CodecUtil;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.zoho.accounts.phone.SMSQueue;
import java.util.Locale;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.internal.tasks.PortalBulkUserImportTask;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.task.TaskExecutor;
import java.util.Arrays;
import java.util.Collection;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	private static final int		CLIENTPORTALCLIENTLIMIT			= 20;
	/**
	 * Created per instance and used only by addPortalOrgDomain, whose target org ZAID comes from
	 * util.getZaid() rather than from the method arguments.
	 */
	private OrgModelPortalUtil   util = new OrgModelPortalUtil();
	
	/**
	 * Replaces one address of a user with another. newEmailAddress is added as an unverified
	 * address that copies the old address's primary flag, and the old address is deleted only when
	 * that POST returned a URI. How mail is sent depends on tm. With sendMail and no template, the
	 * POST carries send.mail=true. With sendMail and a template, sendInvitationMail runs after the
	 * swap, using the app name derived from orgType. The method returns whether the POST returned
	 * a URI.
	 */
	public boolean updateUserEmailAddress(int orgType, String zaaid, String zuid, String newEmailAddress, String oldEmailAddress,boolean sendMail, TemplateMessageProto.TemplateMessage tm) throws IAMException{
		
		boolean isMigratedAcc = false;
		// A valid ZAID from the ZAAID lookup marks the account as migrated, and that ZAID replaces
		// the passed id for every lookup below. The original zaaid is still passed on to the
		// invitation mail.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (Util.isValid(zaid)) {
			isMigratedAcc = true;
		}
		zaid = isMigratedAcc ? zaid : zaaid;
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!IAMUtil.isValidEmailId(newEmailAddress) || !IAMUtil.isValidEmailId(oldEmailAddress)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		// The old address must belong to this user (U102 otherwise). Fetching it also supplies the
		// primary flag that the new address inherits, so replacing a primary address gives a
		// primary replacement.
		AccountsProto.Account.User.UserEmail oldEmailResource = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
		if(oldEmailResource == null){
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		
		boolean isAdded = false;
		
		Accounts.UserEmailURI emailURi = Accounts.getUserEmailURI(zaid, zuid);
		// X_FWD_IAM2_API=true is set on this POST in the same way as on the other email writes in
		// this class (addSecondaryEmail, upatePrimaryEmail).
		emailURi.addAttribute("X_FWD_IAM2_API", "true");
		// send.mail is requested only when no template is given. When a template is present, the
		// mail goes out through sendInvitationMail after the swap instead.
		if (sendMail && tm == null) {
			emailURi.addAttribute("send.mail", "true");
		}
		isAdded = RestProtoUtil.POST(emailURi, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmailAddress).setIsVerified(false).setIsPrimary(oldEmailResource.getIsPrimary()).build()) != null;
		
		if(isAdded){
			// The delete runs only after the new address is stored. A failed or null POST
			// therefore leaves the user with the old address and returns false.
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
			if (sendMail && (tm != null)) {
				int serviceType = -1;
				String appName = null;
				// The orgType is converted to a service type. When the conversion gives -1,
				// appName stays null and sendInvitationMail is still called with a null app name.
				serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
				appName = serviceType != -1? ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true) : appName;  
				ClientPortalUtil.sendInvitationMail(newEmailAddress,zaid,zuid,appName, tm, orgType, zaaid,null,null);
			}
		}
		return isAdded;
	}

	/**
	 * Older signature. It passes orgType -1 and no template, so a requested mail can only go
	 * through the send.mail attribute of the POST.
	 */
	public boolean updateUserEmailAddress(String zaid, String zuid, String newEmailAddress, String oldEmailAddress,boolean sendMail) throws IAMException{
		return updateUserEmailAddress(-1, zaid, zuid, newEmailAddress, oldEmailAddress, sendMail, null); 
	}
	
	/**
	 * Swaps a user's recovery mobile, resets the password to a generated one-time password and
	 * texts it to the new number, using msg as a plaintext template. The steps run in this order:
	 * add the new mobile screen name, add the new unverified UserMobile, delete the old mobile and
	 * its screen name, PUT the one-time password, then render and send the SMS. Any exception
	 * inside the try is logged and returns false, and the writes done before the failure stay in
	 * place.
	 */
	public boolean  updateUserMobile(String zaid, String zuid, String oldMobile, String newMobile, String countryCode, String language, String msg) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		boolean isAdded = false;

		JSONObject dataJson = new JSONObject();
		Map<String, Object> rootMap = new HashMap<String, Object>();
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// countryCode is upper-cased for the country-specific check, so a null countryCode throws
		// NullPointerException here, before any lookup.
		if (!PhoneUtil.isValidNumber(newMobile, countryCode.toUpperCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U103,"Invalid Mobile Number");
		}
		if (!IAMUtil.isValidEmailId(oldMobile) || !IAMUtil.isValidEmailId(newMobile)) {
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
		// The old number must be a stored mobile of this user; U116 otherwise.
		AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
		
		if(um == null){
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
		
		try {
			// The screen name is the IAM mobile format of the new number: the ISD code of
			// countryCode joined to the number by UserPhone.formatToIAMMobile, with mobile status
			// 0.
			RestProtoUtil.POST(Accounts.getMobileScreenNameURI(zaid, zuid),AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(UserPhone.formatToIAMMobile((SMSUtil.getISDCode(countryCode)+""), newMobile)).setUserMobileStatus(0).build());
			
			// isAdded records only whether this POST returned a URI. The deletes and the password
			// reset below run whatever its value is.
			isAdded = RestProtoUtil.POST(Accounts.getUserMobileURI(zaid, zuid, newMobile),AccountsProto.Account.User.UserMobile.newBuilder().setMobile(newMobile).setIsVerified(false).setCountryCode(countryCode).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build()) != null;
			
			RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
			RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid, zuid, oldMobile));
		
			// The same generated code is stored as the user's one-time password and exposed to the
			// template as ONE_TIME_PASSWORD under the ztpl root map.
			String password = MailUtil.Generator.VerificationCode.generate();
			dataJson.put("ONE_TIME_PASSWORD", password);
			rootMap.put("ztpl", dataJson);
			RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid),AccountsProto.Account.User.newBuilder().setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true)).build()).getResourceInstance();
			
			// msg is treated as a template and rendered for language before being sent. The
			// rendered text replaces msg.
			msg = TemplateLoader.loadString("plaintext", msg, language, rootMap);
			sendSMS(zaid, newMobile, countryCode, language, msg);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			return false;
		}
		return isAdded;
	}

	/**
	 * Stores a configuration value and returns whether the write returned a URI. Non-migrated ids
	 * write an AccountConfiguration under the id itself. Migrated ids write an
	 * AccountConfiguration under the portal ZAID when the name is a known configuration not
	 * flagged as an app-account attribute, or when it starts with domain_selector. Every other
	 * name, known or unknown, becomes an AccountAttribute of the app account after the max-limit
	 * check. POSTonPUT is used, so a repeated call overwrites the value.
	 */
	public boolean  addClientPortalConfiguration(String zaid, String configName, String configValue) throws IAMException{
		boolean isMigratedAcc = false;
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
		if (Util.isValid(clientZaid)) {
			isMigratedAcc = true;
		}
		// The account must exist (O101) and be enabled (O123) before anything is written. The
		// lookup uses the resolved ZAID for migrated ids.
		AccountsProto.Account account = isMigratedAcc ? ClientPortalUtil.getClientAccount(clientZaid) : ClientPortalUtil.getClientAccount(zaid);		
		if(account == null){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		if(isMigratedAcc){
			// getConfiguration returns null for unregistered names. Such names skip the first
			// branch unless they start with domain_selector, and they also skip the limit check
			// below.
			AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
			if((cpConf != null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector")){
				return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(clientZaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build()) != null; 
			}
			// For a limited configuration the value is parsed as an integer and must stay below
			// the limit. With maxLimit 5, the value 4 is stored and 5 throws CP109. A non-numeric
			// value throws NumberFormatException, and a limit of -1 disables the check.
			if((cpConf != null )&& 
					(cpConf.getMaxLimit() != -1) && 
					(cpConf.getMaxLimit() <= Integer.valueOf(configValue))){
					throw new IAMException(IAMException.IAMErrorCode.CP109);
			}
			return RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(clientZaid, zaid, configName), AccountsProto.Account.AppAccount.AccountAttribute.newBuilder().setAttributeKey(configName).setAttributeValue(configValue).build()) != null;
		}
		else{
			return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build()) != null;
		}
	}

	/**
	 * Deletes a configuration and returns the DELETE result. For migrated ids, only names whose
	 * registered configuration is flagged as an app-account attribute are removed from the app
	 * account's AccountAttribute. Every other name, including unknown and domain_selector names,
	 * is removed from the AccountConfiguration of the resolved ZAID. Non-migrated ids are removed
	 * from the AccountConfiguration of the id itself.
	 */
	public boolean deleteClientPortalConfiguration(int orgType, String zaaid, String configName) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (isMigratedAcc) {
			AccountsInternalConst.ClientPortalConfiguration config = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
			if ((config != null) && (config.getIsAppAccountAttribute())) {
				return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(zaid, zaaid, configName));
			}
		}
		return RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
	}

	/**
	 * Reads a configuration value using the same routing as addClientPortalConfiguration. For
	 * migrated ids, registered non-attribute names and domain_selector names come from the portal
	 * ZAID's AccountConfiguration, and all others come from the app account's AccountAttribute.
	 * Returns null when the resource is absent.
	 */
	@Override
	public String getClientPortalConfiguration(String zaid, String configName) throws IAMException{
		boolean isMigratedAcc = false;
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
		if (Util.isValid(clientZaid)) {
			isMigratedAcc = true;
			}
		// The client-account check uses the resolved ZAID for migrated ids and the passed id
		// otherwise.
		boolean isClientAcc = isMigratedAcc ? ClientPortalUtil.isClientAccount(clientZaid) :
			ClientPortalUtil.isClientAccount(zaid);
			if (!isClientAcc) {
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
		if(isMigratedAcc){
			AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
			if((cpConf != null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector")){
				AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(clientZaid, configName));
				return conf != null ? conf.getConfigValue() : null; 
			}
			AccountsProto.Account.AppAccount.AccountAttribute attr = (AccountsProto.Account.AppAccount.AccountAttribute) RestProtoUtil.GET(Accounts.getAccountAttributeURI( clientZaid, zaid, configName));
			return attr!=null ? attr.getAttributeValue() : null;
		}
		else{
			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, configName));
			return conf!=null ? conf.getConfigValue() : null;
		}
	}

	/**
	 * Performs the client-account check and then throws RuntimeException in every remaining case.
	 * Callers of this overload get either O101 or that runtime error, never a User.
	 */
	@Override
	public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope, boolean isInternal) throws IAMException{
	    if (!ClientPortalUtil.isClientAccount(zaid)) {
	        throw new IAMException(IAMException.IAMErrorCode.O101);
	    }
		throw new RuntimeException("Method removed");
	}
	
	/**
	 * Resolves an authtoken of a client portal to its owning user. Only tokens whose type equals
	 * the authtoken db value are accepted, and their scope ids are checked against serviceName and
	 * scope by ClientPortalUtil.validateAuthTokenScope. A missing token or a token of another type
	 * throws Z101 with INVALID_TICKET, and a scope mismatch throws Z101 with INVALID_SCOPE.
	 */
	public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // The token is fetched with "_@DOUBLE_SLASH@" in the user position and with its
        // AUTHTOKENSCOPE sub-resource attached, so the scopes arrive in one call. The owning ZUID
        // is read later from the token's parent.
        AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid, "_@DOUBLE_SLASH@", authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()));
		if(authToken == null){
			throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET");
		}
        if (AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {

		    List<Integer> iscScopeIdList = new ArrayList<>();
		    
		    // A token without scopes leaves the id list empty; whether that is acceptable is
		    // decided by validateAuthTokenScope.
		    if (authToken.getAuthTokenScopeCount() > 0 && authToken.getAuthTokenScopeList() != null) {
                List<AccountsProto.Account.User.AuthToken.AuthTokenScope> scopes = authToken.getAuthTokenScopeList();

                for (AccountsProto.Account.User.AuthToken.AuthTokenScope iscs : scopes) {
                    // Each scope id is turned into an Integer through its string form before
                    // validation.
                    iscScopeIdList.add(Integer.parseInt(String.valueOf(iscs.getScopeId())));
                }
            }
		   

            boolean isValid = ClientPortalUtil.validateAuthTokenScope(serviceName, iscScopeIdList, scope);
            if (isValid) {
            	return Util.USERAPI.getUserFromZUID(authToken.getParent().getZuid());
            }
            else {
                LOGGER.log(Level.FINE, "Invalid Scope for Token,  Scope :: {0}", scope);
                throw new IAMException(com.adventnet.iam.IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_TICKET");

        }
	}

	/**
	 * Adds either a secondary email or, when emailId has no "@", a non-login screen name to an
	 * existing user (U101 if missing). An email must be valid (U104) and must not already resolve
	 * to a UserEmail in the portal lookup (U106). It is stored unverified and non-primary, with
	 * send.mail set when sendMail is true. A screen name must pass isValidScreenName (U103) and is
	 * lower-cased before storing. The method returns true once the POST has been issued.
	 */
	public boolean addSecondaryEmail(String zaid, String zuid, String emailId, String ipAddress, boolean sendMail) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if(emailId!=null && emailId.contains("@")) //Add Secondary Email
		{
			if(!IAMUtil.isValidEmailId(emailId))
			{
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			
			// The duplicate lookup uses "_@DOUBLE_SLASH@" in place of the ZUID, so it is not
			// limited to this user's addresses.
			AccountsProto.Account.User.UserEmail extemail  = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", emailId));
			if(extemail!=null)
			{
				throw new IAMException(IAMException.IAMErrorCode.U106);
			}
			Accounts.UserEmailURI iuri = Accounts.getUserEmailURI(zaid, zuid);
			if(sendMail) {
				iuri.addAttribute("send.mail","true");
			}
			
			AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsPrimary(false).setIsVerified(false).build();
			iuri.addAttribute("X_FWD_IAM2_API", "true");
			RestProtoUtil.POST(iuri, email);
		}
		else //adding screen name
		{
			// A null emailId reaches this branch because of the null check above, fails the
			// screen-name test and is rejected with U103.
			String screenName = emailId;
			if(screenName!=null && IAMUtil.isValidScreenName(screenName))
			{
				AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
				snameBuilder.setScreenName(screenName.toLowerCase()).setIsLoginName(false);
							
				Accounts.ScreenNameURI snameuri = Accounts.getScreenNameURI(zaid, zuid);
				RestProtoUtil.POST(snameuri, snameBuilder.build());			
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.U103);
			}
		}
		return true;
	}

	/**
	 * Makes an existing address of the user primary. The user must exist (U101) and the address
	 * must be one of the user's addresses (U102). Only an address that is verified and not yet
	 * primary is updated. An unverified address, or one that is already primary, returns false
	 * without any write.
	 */
	public boolean upatePrimaryEmail(String zaid, String zuid, String emailId) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid, zuid));
		if(user==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		AccountsProto.Account.User.UserEmail extemail  = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, emailId));
		if(extemail==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		else
		{
			if (!extemail.getIsPrimary() && extemail.getIsVerified()) {
				Accounts.UserEmailURI iuri = Accounts.getUserEmailURI(zaid, zuid, emailId);
				// The PUT body carries only isPrimary=true, so the other fields of the stored
				// address are not part of the request.
				AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(true).build();
				iuri.addAttribute("X_FWD_IAM2_API", "true");
				RestProtoUtil.PUT(iuri, email);
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Delegates to the screen-name overload with a null screen name.
	 */
	@Override
	public String addUser(String zaid, String emailId, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendMail) throws IAMException {
		return addUser(zaid, emailId, null, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendMail);
	}

	/**
	 * Forwards to ClientPortalUtil.addUser, adding the trailing arguments 0 and false, and returns
	 * the id that call gives back.
	 */
	public String addUser(String zaid, String emailId, String screenName, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendMail) throws IAMException{
		return ClientPortalUtil.addUser(zaid, emailId, screenName, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendMail, 0, false);
	}

    /**
     * Creates a portal user identified only by a mobile number, gives it a generated one-time
     * password and sends the password by SMS using message as a template. The method returns false
     * in these cases: the user limit is reached while enable.max.user.check is on, the number
     * fails the general format check, message is empty (the user has already been created by
     * then), or an exception other than ResourceException occurs. ResourceException is converted
     * by Util.throwIAMException. A number already present as a mobile screen name throws U118.
     */
    public boolean addUser(String zaid, String firstName, String lastName, String phoneNumber, String countryCode, String language, String message) throws IAMException {
        // The given id may be a ZAAID; resolve it to the portal's ZAID
        String tzaid = RestProtoUtil.getZAIDFromZAAID(zaid);
        String zaaid = null;
        if (Util.isValid(tzaid)) {
            zaaid = zaid;
            zaid = tzaid;
        }
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        try {
            // isUserAllowedForMaxUsers also receives the ZAAID, which is null for a non-migrated
            // id. When the limit is reached, enable.max.user.check (default "true") decides
            // between refusing, through the OAuthException caught just below, and only logging a
            // warning and carrying on.
            final boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
            if (!isUserAddAllowed) {
                if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check", "true"))) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);
                }
                LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
            }
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
            return false;
        }
        // The IAM mobile format of the number is used as the duplicate key here and later stored
        // as the mobile screen name. It is built from the unstripped number passed in.
        String iamMobileFormat = UserPhone.formatToIAMMobile((SMSUtil.getISDCode(countryCode) + ""), phoneNumber);

        AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName) RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@", iamMobileFormat));
        Map<String, Object> rootMap = new HashMap<String, Object>();
        JSONObject dataJson = new JSONObject();
        if (scr != null) {
            throw new IAMException(IAMException.IAMErrorCode.U118);
        }
        String password = null;
        try {
            final AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
            // Two checks run in sequence. The general phone syntax check comes first, and a
            // failure returns false. After everything except digits and dots is removed, the
            // country-specific check runs, and a failure throws U103 inside the try, where the
            // catch clauses below handle it.
            final boolean isPhValid = com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber);
            if (!isPhValid) {
                return false;
            }
            phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
            final boolean isValidFlag = PhoneUtil.isValidNumber(phoneNumber, countryCode.toUpperCase());
            if (!isValidFlag) {
                throw new IAMException(IAMException.IAMErrorCode.U103, "Invalid Mobile Number");
            }
            if (Util.isValid(firstName)) {
                userBuilder.setFirstName(firstName);
            }
            if (Util.isValid(lastName)) {
                userBuilder.setLastName(lastName);
            }
            // The number is stored as the user's primary, unverified recovery mobile together with
            // a mobile screen name in status 0, all inside the single user POST below.
            userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(phoneNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(false).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true));
            userBuilder.addMobileScreenName(AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamMobileFormat).setUserMobileStatus(0));
            password = MailUtil.Generator.VerificationCode.generate();
            // The user and its one-time password are created in one request. The message check
            // that follows runs only after the user exists.
            RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true)).build()).getResourceInstance();
            if (!Util.isValid(message)) {
                return false;
            }
            dataJson.put("ONE_TIME_PASSWORD", password);
            rootMap.put("ztpl", dataJson);
            message = com.zoho.accounts.templateengine.TemplateLoader.loadString("plaintext", message, language, rootMap);
            sendSMS(zaid, phoneNumber, countryCode, language, message);

            return true;
        } catch (final ResourceException e1) {
            com.zoho.accounts.internal.util.Util.throwIAMException(e1);
        } catch (final Exception e) {
            ClientPortalAPIRestProtoImpl.LOGGER.log(Level.WARNING, null, e);
        }
        return false;
    }

    /**
     * Issues a new one-time password to an existing user and texts it to the given number. That
     * number, in IAM mobile format built with the ISD code of countryCode, must be one of the
     * user's mobile screen names. zaid is used as passed, without portal resolution. Because the
     * U101 and U116 checks sit inside the try, they are logged and turned into false like every
     * other failure there.
     */
    public boolean reinviteUser(String zaid, String zuid, String phoneNumber, String countryCode, String language, String message) throws IAMException {
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        String password = null;
        Map<String, Object> rootMap = new HashMap<String, Object>();
        JSONObject dataJson = new JSONObject();
        try {
            Accounts.UserURI useruri = Accounts.getUserURI(zaid, zuid);
            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(useruri);
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName) RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, zuid, UserPhone.formatToIAMMobile((SMSUtil.getISDCode(countryCode) + ""), phoneNumber)));
            if (scr == null) {
                throw new IAMException(IAMException.IAMErrorCode.U116);
            }
            password = MailUtil.Generator.VerificationCode.generate();
            dataJson.put("ONE_TIME_PASSWORD", password);
            rootMap.put("ztpl", dataJson);
            // The template is rendered before the password PUT, so a rendering failure leaves the
            // stored password unchanged.
            message = com.zoho.accounts.templateengine.TemplateLoader.loadString("plaintext", message, language, rootMap);
            RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build());
            sendSMS(zaid, phoneNumber, countryCode, language, message);
            return true;
        } catch (Exception e) {
            ClientPortalAPIRestProtoImpl.LOGGER.log(Level.WARNING, null, e);
        }
        return false;
    }

    /**
     * Resets the user behind a mobile screen name to a fresh one-time password and texts it with a
     * fixed English message. The account and user ids come from the screen name's parent. The
     * country code is derived from the dialing code parsed out of the screen name by UserPhone,
     * and the language is the user's language code and variant joined with "_".
     */
    public static void setOTPAndsendSMS(AccountsProto.Account.User.MobileScreenName mobileScreenName) throws Exception {
        String password = MailUtil.Generator.VerificationCode.generate();
        final String message = "Hi the one time password to login is " + password;
        Accounts.UserURI useruri = Accounts.getUserURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid());
        // The user is fetched only to read its language code and variant for the SMS.
        AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(useruri);
        RestProtoUtil.PUT(Accounts.getPasswordURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid()), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build()).getResourceInstance();
        String countryCode = SMSUtil.getCountryCode(new UserPhone(mobileScreenName.getMobileScreenName()).getDialingCode());
        sendSMS(mobileScreenName.getParent().getZaid(), mobileScreenName.getMobileScreenName(), countryCode, user.getLanguageCode() + "_" + user.getLanguageVariant(), message);
    }

    /**
     * Sends an SMS through whichever provider the account has configured. On the telesign.id path
     * it returns the provider's JSON reply re-serialised. It returns null on the MTS path and when
     * neither mts.appID nor telesign.id is set for the account.
     */
    public static String sendSMS(String zaid, String phoneNo, String countryCode, final String language, final String message) throws Exception {
        String response = null;
        // MTS is used when configured for the account, otherwise TeleSign
        if (Util.isValid(Accounts.getAccountConfigurationURI(zaid, "mts.appID").GET())) {
            // The MTS result is not returned; this path falls through to the final null.
            sendSMSViaMTS(zaid, phoneNo, countryCode, language, message);
        } else if (Util.isValid(Accounts.getAccountConfigurationURI(zaid, "telesign.id").GET())) {
            // A configured telesign.id selects the SendSMS HTTP client, whose signature also needs
            // the telesign.apikey configuration of the same account.
            final SendSMS sms = new SendSMS(zaid);
            final PhoneNumberUtil putil = PhoneNumberUtil.getInstance();
            // libphonenumber parses phoneNo with countryCode as the default region. The number
            // sent is the country calling code followed by the national number, so region "IN" and
            // "9876543210" give 919876543210.
            final Phonenumber.PhoneNumber pn = putil.parse(phoneNo, countryCode);
            final StringBuilder param = new StringBuilder("phone_number=").append(String.valueOf(pn.getCountryCode()) + String.valueOf(pn.getNationalNumber()));
            param.append("&language=").append(language);
            if (Util.isValid(message)) {
                // The template is URL-encoded because it travels inside the form-encoded parameter
                // string that SendSMS puts in the body or query.
                param.append("&template=").append(URLEncoder.encode(message));
            }
            response = sms.connectAndGet(param.toString());
            // Parsing into JSONObject makes a non-JSON reply fail with JSONException, which
            // reaches the caller through the throws Exception clause.
            final JSONObject jsonResponse = new JSONObject(response);
            return jsonResponse.toString();
        }
        return null;
    }

    /**
     * Sends a signup-use-case SMS through MTSPortalImplementation for the account and returns its
     * result, or logs any exception and returns null. The language is split on "_", "|" or "-".
     * "en_US" gives code en and variant US, "en" gives code en and no variant, and a three-part
     * value keeps only the code.
     */
    public static String sendSMSViaMTS(String zaid, String phoneNo, String countryCode, final String language, final String message) throws IAMException {
        try {
            MTSPortalImplementation mts = new MTSPortalImplementation(zaid);
            String langCode = null;
            String langVariant = null;
            if (IAMUtil.isValid(language)) {
                final String[] languageDetails = language.split("[_|-]");
                langCode = languageDetails[0];
                langVariant = languageDetails.length == 2 ? languageDetails[1] : null;
            }
            AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setZaid(zaid).setMobileNo(phoneNo).setLanguageCode(langCode);
            // Only the message, variant, signup use case and its int value, country code, terms
            // version from SMSUtil.getTermsVersion(null), number and language code are filled in;
            // the remaining slots are null or -1.
            final SMSData smsData = new SMSData(null, langVariant, null, null, message, null, AccountsInternalConst.MobileSMSUseCase.signup, countryCode, null, -1, AccountsInternalConst.MobileSMSUseCase.signup.getIntValue(), SMSUtil.getTermsVersion(null), phoneNo, langCode);
            return mts.sendSMS(smsData);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return null;
    }

    /**
     * Wraps the single redirect URL into an array (null stays null) and uses the EXTERNA_USER
     * client type, with no home page, no JavaScript domains and both JWT flags false.
     */
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String redirectURL, String[] scopes) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURL != null ? new String[]{redirectURL} : null, scopes, null, AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER.getType(), false, false);
    }

    /**
     * Fills the home page and JavaScript domains with null and both JWT flags with false.
     */
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, int type) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, null, type, false, false);
    }

    /**
     * Fills the home page with null and both JWT flags with false.
     */
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, jsDomains, type, false, false);
    }

    /**
     * Interface entry point; both JWT flags are false.
     */
    @Override
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, false, false);
    }

    /**
     * Leaves user auto-confirmation off.
     */
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type, boolean enbaleJWTInitialHandShake) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, enbaleJWTInitialHandShake, false);
    }

    /**
     * Creates an OAuth client in the account's OAuth app group. It returns a map with client_id,
     * client_secret and client_zid, plus jwt_secret for the CLIENTPORTAL_APP_JWT_LOGIN and
     * EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH types. The type must be one the portal supports
     * (OA108), and the number of existing clients with STATUS 1 must not exceed the limit (OA110).
     * The app group, named after the ZAID, is created on first use. Redirect URLs are stored as
     * SERVER type, and scopes are resolved by OAuthScope.getScopesDetail.
     */
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type, boolean enbaleJWTInitialHandShake, boolean autoConfirmUser) throws IAMException {
        AccountsInternalConst.OAuthConstants.OAuthClientType typ = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(type);
        if (!typ.isClientPortalSupported()) {
            throw new IAMException(IAMException.IAMErrorCode.OA108);
        }
        long count = 0;
        int limit = 20;
        try {
            // Only clients with STATUS 1 are counted. A ResourceException while counting or
            // reading the limit is logged and keeps the values reached so far, with count 0 and
            // limit 20 as the defaults. An OAuthException from the client-name pattern check of
            // EXTERNAL clients becomes Z101.
            count = OAuthResource.getOAuthClientURI(zaid).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.STATUS, Integer.valueOf(1))).build().COUNT();
            if (typ.getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.EXTERNAL) {
                OAuth2Util.checkClientNamePattern(clientName);
            }
            // allowed.client.limit from the portal's OAuth configuration replaces the default 20.
            // A non-numeric value throws NumberFormatException, which is not caught here.
            final String confValue = ClientPortalUtil.getPortalOAuthConfValue(zaid, "allowed.client.limit");
            if (Util.isValid(confValue)) {
                limit = Integer.parseInt(confValue);
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting number of client count", e);
        } catch (OAuthException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
        // The comparison is strictly greater. With limit 20 and 20 existing active clients the new
        // one is created; with 21 it is refused.
        if (count > limit) {
            throw new IAMException(IAMException.IAMErrorCode.OA110);
        }
        // The app group uses the ZAID as its id, name and description, and POSTonPUT creates it
        // only when the GET found none.
        OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(zaid));
        if (appGrp == null) {
            RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(zaid), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(zaid).setOauthAppGroupName(zaid).setDescription(zaid).build());
        }
        final OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder oauth = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setCreatedBy(adminZuid).setZid(zaid).setClientName(clientName).setClientType(type);
        if (Util.isValid(domain)) {
            oauth.setClientDomain(domain);
        }
        if (Util.isValid(homePageUrl)) {
            oauth.setHomePageUrl(homePageUrl);
        }
        if (redirectURLs != null) {
            for (final String redirectURL : redirectURLs) {
                if (IAMUtil.isValid(redirectURL)) {
                    // Invalid entries are skipped. Each kept URL is stored with its auto permalink
                    // and the SERVER redirect type.
                    final OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(redirectURL).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(redirectURL));
                    redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());
                    oauth.addOAuthRedirectURL(redirectURLBuilder);
                }
            }
        }
        // JavaScript domains are added only for EXTERNAL_CLIENTOAUTH and
        // EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH. For other types jsDomains is ignored, and each
        // domain is stored with its auto permalink.
        if ((typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH) && jsDomains != null) {
            for (final String dom : jsDomains) {
                final OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.Builder jsDom = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(dom).setDomainApl(AccountsUtil.computeAutoPermaLink(dom));
                oauth.addOAuthJavaScriptDomains(jsDom);
            }
        }
        // isApiKeyBased is passed to getScopesDetail. An OAuthException there becomes Z101
        // carrying its message, and nothing has been written to the client yet at that point.
        boolean isapikey = typ.isApiKeyBased();
        List<OAuthScopeDetails> scopeDetails;
        try {
            scopeDetails = OAuthScope.getScopesDetail(scopes, isapikey);
        } catch (OAuthException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
        if (scopeDetails != null) {
            for (final OAuthScopeDetails indScope : scopeDetails) {
                // Each scope carries its group id, scope type and allowed operations packed into
                // an int.
                final OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder scope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder().setScopeId(indScope.getGroupID()).setScopeType(indScope.getScopeType()).setAllowedOperations(indScope.getOperationsAsInt());
                oauth.addOAuthClientScopes(scope);
            }
        }

        OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(zaid);
        // The client is read back from the URI returned by the POST to obtain the id, secret and
        // zid, which the builder never set.
        URI nuri = RestProtoUtil.POST(oAuthuri, oauth.build());
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) RestProtoUtil.GET(nuri);
        final VOMap<String> map = new VOMap();
        map.put("client_id", client.getClientId());
        map.put("client_secret", client.getClientSecret());
        map.put("client_zid", client.getClientZid());
        if (typ == AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH) {
            // The shared key comes from AppPassword.generate(40). It is stored as the
            // CLIENT_SHARED_KEY property and returned as jwt_secret, and regenerateJWTSecret later
            // compares against this stored value.
            final String jkey = MailUtil.Generator.AppPassword.generate(40);
            ArrayList<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties> properties = new ArrayList<>();
            properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()).setPropValue(jkey).build());
            // The initial-handshake JWT validation and JWT user confirmation properties are added
            // with value "true" only when their flags are set. All properties go to the client in
            // one POST.
            if (enbaleJWTInitialHandShake) {
                properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty()).setPropValue("true").build());
            }
            if (autoConfirmUser) {
                properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.JWT_USER_CONFIRMATION.getOAuthClientProperty()).setPropValue("true").build());
            }
            RestProtoUtil.POST(OAuthResource.getOAuthClientPropertiesURI(zaid, client.getClientId()), properties.toArray(new OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[properties.size()]));
            map.put("jwt_secret", jkey);
        }

        return map;
    }

    /**
     * Leaves admin auto-approval off.
     */
    public boolean enableZohoAuth(String zaid, String adminZuid, String clientName) throws IAMException {
        return enableZohoAuth(zaid, adminZuid, clientName, false);
    }

	/**
	 * Sets up federated sign-in through the provider ClientFederatedDetails.ZOHO for a client
	 * portal. An OAuth client with the email and profile-read scopes and three SERVER callback
	 * URLs is created in the OAUTH_SPACE app group on behalf of the admin. Its id and secret are
	 * saved as client.<prefix>.clientid and client.<prefix>.clientsecret account configurations,
	 * and the prefix is added to client.allowed.idps when not already matched. With
	 * autoApproveForAdmin, the scopes are also approved for the admin user. ResourceException,
	 * OAuthException and JSONException are converted to IAMException.
	 */
	public boolean enableZohoAuth(String zaid, String adminZuid, String clientName, boolean autoApproveForAdmin) throws IAMException {
		boolean isMigratedAcc = false;
		String portalId = RestProtoUtil.getZAIDFromZAAID(zaid);
		String zaaid = null;
		// A migrated account is given by its ZAAID; continue with the portal's ZAID
		if (Util.isValid(portalId)) {
			zaaid = zaid;
			zaid = portalId;
			isMigratedAcc = true;
		}
		if(!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try {
			// The first two callbacks sit on the client server URL, and the second carries the
			// ZAID in its path. The third comes from getFederationCallbackURL, which also receives
			// the ZAAID and the migrated flag.
			String[] url = new String[3];
			url[0] = IAMProxy.getClientServerURL() + "/accounts/extoauth/clientcallback";
			url[1] = IAMProxy.getClientServerURL() + "/accounts/extoauth/" + zaid + "/clientcallback";
			url[2] = ClientPortalUtil.getFederationCallbackURL(zaid, zaaid, isMigratedAcc);
			String[] scopes = { "email", "AAAServer.profile.READ" };
			List<OAuthScopeDetails> oauthScopeDetails = new OAuthParams().setScopes(scopes).getScopesDetail();
			// The IP address and user agent come from the current request when there is one and
			// are null otherwise; they are passed to client creation and scope approval.
			String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
			String userAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : null;
			User adminuser = Util.USERAPI.getUserFromZUID(adminZuid);
			JSONObject jsobj = OAuth2Util.createOAuthClient(OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(), adminuser, clientName, IAMProxy.getClientServerURL(),null, url, OAuthRedirectType.SERVER, oauthScopeDetails, null, 1, 0, ipAddress, userAgent);
			String clientID = (String) jsobj.get("client_id");
			String clientSecret = (String) jsobj.get("client_secret");
			if (autoApproveForAdmin) {
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oauthScopeDetails);
				String clientZid = (String) jsobj.get("client_zid");
				OAuth2Util.addApprovedScopeToUser(adminuser, clientZid, scopeDetails, ipAddress, userAgent);
			}
			// The id and secret are stored under names built from the provider prefix;
			// disableZohoAuth deletes them by the same names.
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountConfiguration.newBuilder().setConfigName("client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientid").setConfigValue(clientID).build());
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountConfiguration.newBuilder().setConfigName("client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientsecret").setConfigValue(clientSecret).build());
			AccountConfiguration ac = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			// The allowed IdPs are stored as a "|"-separated pattern
			if(ac == null || !Pattern.compile(ac.getConfigValue()).matcher(ClientFederatedDetails.ZOHO.getProviderPrefix()).matches()) {
				// The whole stored value is compiled as a regex that must match the prefix
				// exactly. With value "a|b", prefix "b" matches and nothing is written, while
				// prefix "c" turns it into "a|b|c". A missing configuration is created holding
				// just the prefix.
				String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"),AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(ClientFederatedDetails.ZOHO.getProviderPrefix())).build());
			}
			return true;
		} catch (ResourceException e) {
			// Errors are rethrown as IAMException, keeping the underlying error code and
			// description.
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
		} catch (OAuthException e) {
			throw new IAMException(e.getErrorCode().name(), e.getErrorCode().getDescription());
		} catch (JSONException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
	}

	/**
	 * Links a client portal to an OrgType.PHONEBRIDGE org for SMS. A refresh token for the client
	 * configured as portal.pb.integration.clientId is generated for orgid with the two smsapi
	 * scopes. It is encrypted with EAREncrypt, using "iamsecret" as the first argument, and saved
	 * together with the org id through addClientPortalConfiguration. An encryption failure is
	 * logged and returns false before anything is saved.
	 */
	public boolean enableSMSViaPhoneBridge(int orgType, String zaaid, String orgid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		String clientId = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
		
		String[] scopes = { "PhoneBridge.smsapi.READ", "PhoneBridge.smsapi.CREATE" };
		String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
		String userAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : null;
		String refreshToken = ClientPortalUtil.generateInternalOrgRefreshTokenForPB(clientId, orgid, OAuthToken.ZIDType.SERVICEORG, OrgType.PHONEBRIDGE.getType(), scopes, ipAddress, userAgent);
		String encryptedRefreshToken;
		try {
			encryptedRefreshToken = CryptoUtil.EAREncrypt("iamsecret", refreshToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while encrypting the refresh token",e);
			return false;
		}
		// Both values go through addClientPortalConfiguration, so for a migrated id the storage
		// place follows that method's routing for these two configuration names, and a disabled
		// account throws O123.
		addClientPortalConfiguration(zaaid, ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), orgid);
		addClientPortalConfiguration(zaaid, ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName(), encryptedRefreshToken);
		return true;
	}

	/**
	 * Reverses enableSMSViaPhoneBridge. It decrypts the stored refresh token, deletes that token
	 * from the configured OAuth client with reason user_revoked, and removes the org-id and token
	 * settings. A decryption failure is logged and returns false with the token and settings left
	 * in place.
	 */
	public boolean deletePhoneBridgeInteg(int orgType, String zaaid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String clientID = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
		OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
		// The token is read through getClientPortalConfiguration, whose routing matches
		// addClientPortalConfiguration, so it is found where enableSMSViaPhoneBridge stored it.
		String refreshToken = getClientPortalConfiguration(zaaid, ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName());
		try {
			refreshToken = CryptoUtil.EARDecrypt("iamsecret", refreshToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while decrypting refresh token");
			return false;
		}
		// The token is revoked before the settings are deleted, so a revocation failure leaves
		// both settings in place.
		OAuth2Util.deleteRefreshToken(oauthClient, refreshToken, false, OAuthTokenRevokeReason.user_revoked,true);
		String[] pbConfs = new String[] { ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName() };
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// Not migrated: the settings are account configurations; otherwise account attributes
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			for (String configName : pbConfs) {
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
			}
		} else {
			for (String configName : pbConfs) {
				RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(zaid, zaaid, configName));
			}
		}
		return true;
	}

	/**
	 * Turns SAML login of the portal's "saml" auth domain on or off. A missing SAML configuration
	 * throws SAML103. Any other IAMException or exception is logged and returns false.
	 */
	public boolean updateSAMLstatus(String zaid, boolean status) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		try {
			Saml saml = Util.ORGAPI.getSaml(zaid, "saml");
			if (saml == null) {
				throw new IAMException(IAMException.IAMErrorCode.SAML103);
			}
			// The fetched object is used only as an existence check; the PUT body carries only
			// isSamlEnabled.
			saml = Saml.newBuilder().setIsSamlEnabled(status).build();
			RestProtoUtil.PUT(Accounts.getSamlURI(zaid, "saml"), saml);
			return true;
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMErrorCode.SAML103) {
				throw e;
			}
			LOGGER.log(Level.WARNING, null, e);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}

	/**
	 * Removes the federated sign-in set up by enableZohoAuth: it deletes the client id and secret
	 * configurations and drops the provider prefix from client.allowed.idps. The account must
	 * exist (O101) and be enabled (O123). The method returns true once these steps have run.
	 */
	public boolean disableZohoAuth(String zaid) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        Account account = ClientPortalUtil.getClientAccount(zaid);
        if(account == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		if(!account.getIsEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientid"));
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientsecret"));
		AccountConfiguration ac = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
		// The value is rewritten only when the stored pattern matches the prefix. Each "|" part
		// equal to the prefix, ignoring case, is dropped, so "a|b|c" without b becomes "a|c". When
		// nothing remains, the configuration is deleted instead.
		if(ac != null && Pattern.compile(ac.getConfigValue()).matcher(ClientFederatedDetails.ZOHO.getProviderPrefix()).matches()) {
			StringBuilder newIDP = new StringBuilder();
			for(String idp : ac.getConfigValue().split("\\|")) {
				if(!idp.equalsIgnoreCase(ClientFederatedDetails.ZOHO.getProviderPrefix())) {
					newIDP.append(idp + "|");
				}
			}
			if(newIDP.length() > 0) {
                // substring drops the trailing "|" left after the last kept entry.
                RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"),AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0, newIDP.toString().length() - 1)).build());
			} else {
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			}
		}
		return true;
	}

	/**
	 * Sets a new password after ProtoUtil.verifyPassword accepts the old one. The new value is
	 * trimmed before storing. A wrong old password or an empty new one throws U110, and a missing
	 * user throws U101.
	 */
	public boolean changePassword(String zaid, long zuid, String oldPassword, String newPassword) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        Accounts.UserURI useruri = Accounts.getUserURI(zaid, zuid);
		Account.User user = (Account.User) RestProtoUtil.GET(useruri);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (ProtoUtil.verifyPassword(zaid, zuid, oldPassword) && Util.isValid(newPassword)) {
			newPassword = newPassword.trim();
			RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), Password.newBuilder().setPassword(newPassword).build());
			return true;
		}
		throw new IAMException(IAMException.IAMErrorCode.U110);
	}

	/**
	 * Same removal as disableZohoAuth, for the provider whose ClientFederatedDetails value is
	 * type. Type 0 or an unknown type throws Z101 before any delete.
	 */
	public boolean disableThirdPartyFederation(String zaid, int type) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (type == 0) {
			throw new IAMException(IAMErrorCode.Z101);
		}
		ClientFederatedDetails fedMobil = ClientFederatedDetails.valueOfInt(type);
		if(fedMobil == null) {
			throw new IAMException(IAMErrorCode.Z101);
		}
		String prefix = fedMobil.getProviderPrefix();
        RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client." + prefix + ".clientid"));
        RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client." + prefix + ".clientsecret"));
		AccountConfiguration ac = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
		// The same rewrite rule as disableZohoAuth applies: "a|b|c" without prefix b becomes
		// "a|c", and an emptied list deletes the configuration.
		if (ac != null && Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()) {
			StringBuilder newIDP = new StringBuilder();
			for(String idp : ac.getConfigValue().split("\\|")) {
				if(!idp.equalsIgnoreCase(prefix)) {
					newIDP.append(idp + "|");
				}
			}
			if(newIDP.length() > 0) {
                RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0, newIDP.toString().length() - 1)).build());
			} else {
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			}
		}
		return true;
	}

	/**
	 * Stores the given client id and secret under client.<prefix>.clientid and
	 * client.<prefix>.clientsecret. It then appends the prefix to client.allowed.idps unless the
	 * stored pattern already matches it, using the same rule as enableZohoAuth. Type 0 or an
	 * unknown type throws Z101.
	 */
	public boolean enableThirdPartyFederation(String zaid, String clientID, String clientSecret, int type) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (type == 0) {
			throw new IAMException(IAMErrorCode.Z101);
		}
		ClientFederatedDetails fedMobil = ClientFederatedDetails.valueOfInt(type);
		if(fedMobil == null) {
			throw new IAMException(IAMErrorCode.Z101);
		}
		String prefix = fedMobil.getProviderPrefix();
        RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountConfiguration.newBuilder().setConfigName("client." + prefix + ".clientid").setConfigValue(clientID).build());
        RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountConfiguration.newBuilder().setConfigName("client." + prefix + ".clientsecret").setConfigValue(clientSecret).build());
		AccountConfiguration ac = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
		// With value "a" and prefix "b" the result is "a|b"; with no stored value it is just "b".
		if(ac == null || !Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()) {
			String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(prefix)).build());
		}
		return true;
	}
	/**
	 * Stores the provider's scope list as client.<prefix>.scopes, joined by the provider's
	 * delimiter, after appending any default scopes not already in the list. The passed list is
	 * modified in place, so it must be mutable, and the caller sees the defaults added.
	 */
	public boolean addFederationLoginCustomScopes(String zaid,List<String> scopes, int type) throws IAMException 
	{
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		ClientFederatedDetails fedMobil = ClientFederatedDetails.valueOfInt(type);
		if(fedMobil == null) {
			throw new IAMException(IAMErrorCode.Z101);
		}
		String[] defaultScopes = fedMobil.getDefaultScopes();
		// Defaults already present are skipped, so repeated calls do not duplicate them.
		for(String scp : defaultScopes) {
			if(!scopes.contains(scp)) {
				scopes.add(scp);
			}
		}
		String delimiter = fedMobil.getScopeDelimiter();
		StringBuilder scpBuilder = new StringBuilder("");
		for(String scope : scopes) {
			scpBuilder.append(scope);
			scpBuilder.append(delimiter);
		}
		// deleteCharAt removes one trailing character. With the list [a, b] and delimiter " ", the
		// joined text "a b " becomes "a b". With an empty list and no default scopes the builder
		// is empty, and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		scpBuilder.deleteCharAt(scpBuilder.length() - 1);
		String prefix = fedMobil.getProviderPrefix();
		String scopeNames = scpBuilder.toString();
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client." + prefix + ".scopes"), AccountConfiguration.newBuilder().setConfigName("client." + prefix + ".scopes").setConfigValue(scopeNames).build());
		return true;
	}

	/**
	 * Returns the stored client.<prefix>.scopes value, or null when none is saved. An unknown type
	 * throws Z101.
	 */
	public String getFederationLoginCustomScopes(String zaid,int type) throws IAMException
	{
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		ClientFederatedDetails fedMobil = ClientFederatedDetails.valueOfInt(type);
		if(fedMobil == null) {
			throw new IAMException(IAMErrorCode.Z101);
		}
        AccountConfiguration conf = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client." + fedMobil.getProviderPrefix() + ".scopes"));
		if(conf != null) {
			return conf.getConfigValue();
		}
		return null;
	}

	/**
	 * Unsupported in this implementation; every call throws UnsupportedOperationException.
	 */
	@Override
	public JSONObject getFederatedSigninTokenResponse(String zaid, String zuid, int appId) throws IAMException {
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	/**
	 * Returns the SAML configuration of the portal's "saml" auth domain as given by
	 * ORGAPI.getSaml.
	 */
	public Saml getClientSAMLAuthConfig(String zaid) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Saml saml = Util.ORGAPI.getSaml(zaid,"saml");
		return saml;
	}


	/**
	 * Delegates through Util.clientPortalAPI to the two-argument _getUsers.
	 */
	@Override
	public List<User> getUsers(String zaid, String[] uids) throws IAMException {
		return Util.clientPortalAPI._getUsers(zaid, uids);
	}

	/**
	 * Finds one portal user by email, phone or screen name, chosen by format. A valid email
	 * searches USEREMAIL, an IAM-format mobile or phone number searches MOBILESCREENNAME, and
	 * anything else searches SCREENNAME. Returns null when zaid is null or the identifier is
	 * empty; otherwise it returns the ProtoToZliteUtil.toUser conversion of the result.
	 */
	@Override
	public User getUser(String zaid, String emailorphone) throws IAMException
	{
		if(zaid != null && Util.isValid(emailorphone))
		{
			Criteria c = null;
			if(IAMUtil.isValidEmailId(emailorphone))
			{
				c = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailorphone);
			}
			else if(IAMUtil.isValidIAMMobileFormat(emailorphone) || IAMUtil.isValidPhoneNumber(emailorphone))
			{
				// Numbers containing "-" are searched as given. Others are rebuilt with
				// formatToIAMMobile from the ISD code of a matching UserMobile's country code, and
				// left unchanged when no UserMobile matches.
				if(!emailorphone.contains("-")) //getting country code(given only iso i.e ,in), only if countrycode is not available from ph no.
				{
					AccountsProto.Account.User.UserMobile um = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@", emailorphone));
					if(um != null)
					{
						emailorphone = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(um.getCountryCode())+"", emailorphone);
					}
				}
				c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone);
			}
			else
			{
				c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}
			
			// The search runs with "_@DOUBLE_SLASH@" in the user position and the chosen criteria,
			// and the URI is extended with sub-resources before the GET.
			Accounts.UserURI uri = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
			AccountsProto.Account.User user = RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
			return ProtoToZliteUtil.toUser(user);
		}
		return null;
	}


	/**
	 * Bulk lookup by email or phone. Identifiers are split into de-duplicated email and phone
	 * lists, and anything else is ignored. Each list is resolved with one IN query, and the
	 * collected ZUIDs are loaded through UserAPIRestProtoImpl.getUsersInternal. A user matched by
	 * both an email and a phone is added to the ZUID list twice.
	 */
	@Override
	public List<User> _getUsers(String zaid, String[] mails) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
	
		ArrayList<String> zuidList = new ArrayList<String>(mails.length);
		List<String> mobileList = new ArrayList<String>(mails.length);
		List<String> emailsList = new ArrayList<String>(mails.length);
		UserAPIRestProtoImpl userAPIRestImpl = new UserAPIRestProtoImpl();
		for (String mailorphone: mails)
		{
			// A valid email is never tested as a phone number. Duplicates are skipped with a
			// linear contains check, which is enough for small arrays.
			if(IAMUtil.isValidEmailId(mailorphone) && !emailsList.contains(mailorphone))
			{
				emailsList.add(mailorphone);
			}
			else if(IAMUtil.isValidPhoneNumber(mailorphone) && !mobileList.contains(mailorphone))
			{
				mobileList.add(mailorphone);
			}
		}
		if(emailsList.size() > 0)
		{
			AccountsProto.Account.User[] user = RestProtoUtil.GETS(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,Criteria.Comparator.IN,emailsList)).build());
			if(user != null && user.length > 0)
			{
				for (AccountsProto.Account.User u: user) 
				{
					zuidList.add(String.valueOf(u.getZuid()));
				}
			}
		}
		if(mobileList.size() > 0)
		{
			AccountsProto.Account.User[] user = RestProtoUtil.GETS(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE,Criteria.Comparator.IN,mobileList)).build());
			if(user != null && user.length > 0)
			{
				for (AccountsProto.Account.User u: user) 
				{
					zuidList.add(String.valueOf(u.getZuid()));
				}
			}
		}
		return userAPIRestImpl.getUsersInternal(zaid,zuidList);
	}

	/**
	 * Looks up portal users either by ZUID (isZuid true) or by email, phone or screen name.
	 * Between 1 and IAMUtil.getIteratorThreshold() identifiers are accepted; null, empty or larger
	 * input throws U122. For a migrated account, results are narrowed to ZUIDs that are members of
	 * the app account, and an empty membership returns null.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public List<User> _getUsers(int orgType,String zaaid, String[] userIdentifiers, boolean isZuid) throws IAMException
	{

		if(userIdentifiers != null && userIdentifiers.length>0 &&  userIdentifiers.length <= IAMUtil.getIteratorThreshold())
		{
			AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
			if(account == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);				
			}

			String zaid = account.getZaid();
			// validateAndGetClientAccount returns the portal account, so a ZAID different from the
			// passed id means zaaid named an app account.
			boolean isMigratedAcc = !zaid.equals(zaaid);
			if(isZuid)
			{
				String[] validZuids;
				if(isMigratedAcc)
				{
					validZuids = getZuidsPresentUnderAppService(orgType,zaaid, userIdentifiers);
					if(validZuids == null || validZuids.length <= 0)
					{
						return null;
					}
				}
				else
				{
					validZuids = userIdentifiers;
				}
				return getUsersInternalLocal(zaid,new Criteria(Accounts.RESOURCE.USER.ZUID,Criteria.Comparator.IN,validZuids));
			}
			else
			{
				// Each identifier goes to the first kind whose test it passes, checked in the
				// order email, phone, then any valid string as a screen name. The sets drop
				// duplicates.
				Set<String> mobiles = new HashSet<String>(userIdentifiers.length);
				Set<String> screenNames = new HashSet<String>(userIdentifiers.length);
				Set<String> emails = new HashSet<String>(userIdentifiers.length);

				for(String userIdentifier : userIdentifiers)
				{
					if(IAMUtil.isValidEmailId(userIdentifier))					
					{
						emails.add(userIdentifier);						
					}
					else if(IAMUtil.isValidPhoneNumber(userIdentifier))
					{
						mobiles.add(userIdentifier);						
					}
					else if(IAMUtil.isValid(userIdentifier))
					{	
						screenNames.add(userIdentifier);						
					}
				}

				Criteria criteria = null;
				if(!emails.isEmpty())
				{
					criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, emails);
				}
				if(!mobiles.isEmpty())
				{
					Criteria c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.IN, mobiles);
					// The criteria for the three kinds are OR-ed, so one query returns users
					// matching any identifier. When nothing was classified, criteria stays null
					// and getUsersInternalLocal returns null.
					criteria = criteria == null ? c : criteria.or(c);
				}
				if(!screenNames.isEmpty())
				{
					Criteria c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, Criteria.Comparator.IN, screenNames);
					criteria = criteria == null ? c : criteria.or(c);
				}

				List<User> users = getUsersInternalLocal(zaid,criteria); 
				if(isMigratedAcc && users != null)
				{
					// toMap throws IllegalStateException if the same ZUID appears twice in the
					// user list.
					Map<String,User> zuidVsUsers = users.stream().collect(Collectors.toMap(User::getZuid, u->u));
					String[] validZuids = getZuidsPresentUnderAppService(orgType, zaaid, zuidVsUsers.keySet().toArray(new String[zuidVsUsers.size()]));
					if(validZuids == null ||  validZuids.length <= 0)
					{
						return null;
					}
					// The list is rebuilt in the order of the member ZUIDs returned, keeping only
					// users that are members.
					users = new ArrayList<User>(validZuids.length);
					for(String zuid : validZuids)
					{
						users.add(zuidVsUsers.get(zuid));
					}
				}
				return users;				

			}

		}
		throw new IAMException(IAMException.IAMErrorCode.U122);
	}

	/**
	 * Runs the given criteria against the portal's users, AND-ed with a set of allowed USER_STATUS
	 * values, and converts every match to User. Returns null for null criteria and an empty list
	 * when nothing matches.
	 */
	@SuppressWarnings("deprecation")
	private List<User> getUsersInternalLocal(String zaid,Criteria criteria) throws IAMException
	{
		if(criteria != null)
		{
			List<User> userList = new ArrayList<User>();

			// Accepted status values are 3 or less, 5, 6, 7 and 9. Values 4, 8 and anything above
			// 9 are left out.
			Criteria statusCri =  new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.LESS_EQUALS, 3)
					.or(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, 5)
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, 7))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, 6))
					.or(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.EQUALS, 9));

			Accounts.UserURI uuri = Accounts.getUserURI(zaid).getQueryString().setCriteria(criteria.and(statusCri)).build();
			AccountsProto.Account.User[] users = RestProtoUtil.getAllMessages(ProtoToZliteUtil.toUserURIWithSubResources(uuri));
			if(users != null)
			{
				for (AccountsProto.Account.User user : users)
				{
					userList.add(ProtoToZliteUtil.toUser(user));
				}
			}
			return userList;
		}
		return null;		
	}

	/**
	 * Returns the subset of zuids that are members of the app account for orgType, using one IN
	 * query on ACCOUNTMEMBER under appAcc.getZOID(). An unknown app account throws AA103, and a
	 * query with no result returns null.
	 */
	private static String[] getZuidsPresentUnderAppService(int orgType,String zaaid,String[] zuids) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if(appAcc == null )
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);				
		}
		Accounts.AccountMemberURI accMemberUri = Accounts.getAccountMemberURI(appAcc.getZOID(), zaaid,orgType)
				.getQueryString()
				.setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, zuids)).build();

		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] memb = RestProtoUtil.GETS(accMemberUri);
		if(memb == null)
		{
			return null;
		}
		// The returned ZIDs follow the query's result order, not the order of the zuids argument.
		return Stream.of(memb).map(AccountsProto.Account.AppAccount.AppAccountService.AccountMember::getZid).toArray(String[]::new);
	}

	/**
	 * Leaves SAML logout disabled.
	 */
	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm) throws IAMException
	{
		return addClientSAMLAuth(zaid,samlLoginURL,samlLogoutURL,changePasswordURL,publicKey,algorithm,false);
	}

	/**
	 * No issuer.
	 */
	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, null);
	}

	/**
	 * No JIT attributes.
	 */
	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm,boolean isSAMLLogoutEnabled,String issuer) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, issuer, null);
	}

	/**
	 * Creates or updates the SAML configuration of the portal's "saml" auth domain. Without a
	 * change-password URL the login URL is stored in its place. When the auth domain does not
	 * exist it is created, with allowed and configured auth types from Util.getAllowedLoginTypes
	 * for SAML; otherwise the SAML entry is written with POSTonPUT under the existing domain. An
	 * IAMException is logged and rethrown, and other exceptions are logged and return false.
	 */
	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm,boolean isSAMLLogoutEnabled,String issuer,JSONObject jitAttributes) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
		try
		{
			AccountsProto.Account.AuthDomain.Saml.Builder s = AccountsProto.Account.AuthDomain.Saml.newBuilder()
					.setAlgorithm(algorithm)
					.setSamlLoginUrl(samlLoginURL)
					.setSamlLogoutUrl(samlLogoutURL)
					.setSamlPasswordUrl(IAMUtil.isValid(changePasswordURL) ? changePasswordURL : samlLoginURL)
					.setPublicKey(publicKey)
					.setIsSamlLogoutEnabled(isSAMLLogoutEnabled)
					.setIssuer(issuer);

			if(Util.isValid(jitAttributes))
			{
				// setJitAttributes changes the builder itself, so the JIT attributes are included
				// in whichever write below uses it.
				s.setJitAttributes(jitAttributes.toString()).build();
			}

			AccountsProto.Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, "saml"));
			if(ad == null)
			{
				// Starting from 0, getAllowedLoginTypes computes the SAML auth-type value, which
				// is used for both the allowed and the configured types of the new domain.
				int allowedAuthType = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.SAML);
				RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), AccountsProto.Account.AuthDomain.newBuilder().setDomainName("saml").setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).setSaml(s).build());
			}
			else
			{
				RestProtoUtil.POSTonPUT(Accounts.getSamlURI(zaid, "saml", 0), s.build());
			}
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
			throw e;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"Exception occured",ex);
			return false;
		}
		return true;
	}

	/**
	 * Reads the SAML configuration of the auth domain named zaaid + "_saml" under the portal ZAID;
	 * ZAAID 123 reads domain "123_saml".
	 */
	public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException
	{
		String zaid =RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String authDomain = zaaid+"_saml";
		return Util.ORGAPI.getSaml(zaid, authDomain);
	}


	/**
	 * Per-app-account variant of addClientSAMLAuth. The auth domain is named zaaid + "_saml" and
	 * the SAML entry is marked WITH_NEW_ACS_URL. A missing auth domain is created with only its
	 * name and the SAML entry. The id must resolve to a portal ZAID that is a client account (O101
	 * otherwise). An IAMException is rethrown, and other exceptions return false.
	 */
	public boolean addClientSAMLAuthForZAAID(String zaaid,String samlLoginURL,String samlLogoutURL,String changePasswordURL,String publicKey, String algorithm, boolean isSAMLLogoutEnabled,String issuer,JSONObject jitAttributes) throws IAMException
	{
		String zaid =RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try
		{
			AccountsProto.Account.AuthDomain.Saml.Builder samlBuilder = AccountsProto.Account.AuthDomain.Saml.newBuilder()
					.setAlgorithm(algorithm)
					.setSamlLoginUrl(samlLoginURL)
					.setSamlLogoutUrl(samlLogoutURL)
					.setPublicKey(publicKey)
					.setIsSamlLogoutEnabled(isSAMLLogoutEnabled)
					.setIssuer(issuer);
			samlBuilder.setSamlPasswordUrl(IAMUtil.isValid(changePasswordURL) ? changePasswordURL : samlLoginURL);
			samlBuilder.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_NEW_ACS_URL.getValue());
			if(Util.isValid(jitAttributes))
			{
				samlBuilder.setJitAttributes(jitAttributes.toString());
			}

			String domainName = zaaid+"_saml";

			AccountsProto.Account.AuthDomain authDomain = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName));
			if(authDomain != null)
			{
				RestProtoUtil.POSTonPUT(Accounts.getSamlURI(zaid, domainName, 0), samlBuilder.build());
			}
			else
			{
				AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder()
						.setDomainName(domainName);
				RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), authDomainBuilder.setSaml(samlBuilder).build());
			}
		}
		catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception occured",e);
			throw e;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"Exception occured",ex);
			return false;
		}
		return true;
	}


	/**
	 * Updates share the add path, with issuer and JIT attributes passed as null.
	 */
	public boolean updateClientSAMLAuthForZAAID(String zaaid, String samlLoginURL, String samlLogoutURL,String changePasswordURL, String publicKey, String algorithm, boolean isSAMLLogoutEnabled) throws IAMException
	{
		return addClientSAMLAuthForZAAID(zaaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled,null,null);
	}

	/**
	 * Deletes the SAML entry of the zaaid + "_saml" auth domain. Failures of the delete are logged
	 * and return false.
	 */
	public boolean deleteClientSAMLAuthForZAAID(String zaaid) throws IAMException
	{
		String zaid =RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
		try 
		{
			String authDomain = zaaid+"_saml";
			return RestProtoUtil.DELETE(Accounts.getSamlURI(zaid, authDomain));
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return false;
		}
	}

	/**
	 * Deletes the SAML entry of the portal's "saml" auth domain and returns the DELETE result.
	 */
	public boolean deleteClientSAMLAuth(String zaid) throws IAMException {

		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
		return RestProtoUtil.DELETE(Accounts.getSamlURI(zaid, "saml"));
	}

	/**
	 * Updates share the add path.
	 */
	public boolean updateClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL,String publicKey,String algorithm) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL,samlLogoutURL, changePasswordURL, publicKey, algorithm);
	}
	/**
	 * Updates share the add path and also pass the logout flag.
	 */
	public boolean updateClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL,String publicKey,String algorithm, boolean isSAMLLogoutEnabled) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL,samlLogoutURL, changePasswordURL, publicKey, algorithm,isSAMLLogoutEnabled);
	}

	/**
	 * Replaces one redirect URL of a client. The stored entry is addressed by the auto permalink
	 * of the old URL, and the PUT body carries only the new URL. Returns whether the PUT returned
	 * a URI, or false without any request when either URL is empty.
	 */
	public boolean updateOAuthClientRedirectURL(String zaid, String clientID,
			String oldRedirectURL, String newRedirectURL) throws IAMException {

		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		if(Util.isValid(oldRedirectURL) && Util.isValid(newRedirectURL))
		{
			URI uri = RestProtoUtil.PUT(OAuthResource.getOAuthRedirectURLURI(zaid, clientID, AccountsUtil.computeAutoPermaLink(oldRedirectURL)), OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(newRedirectURL).build());
			return (uri != null);
		}
		return false;
	}
	
	/**
	 * Writes the password policy into the default auth domain. The failed-login limit and lock
	 * period go on the auth domain; lengths, character counts, expiry, mixed case and history go
	 * on its PasswordPolicy, and both are written with POSTonPUT. The account must exist (O101)
	 * and be enabled (O123). Any exception during the writes is logged and returns false.
	 */
	public boolean enablePasswordpolicy(String zaid, PasswordPolicy pp) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		try 
		{
			AccountsProto.Account.AuthDomain.PasswordPolicy.Builder pb = AccountsProto.Account.AuthDomain.PasswordPolicy.newBuilder();
			pb.setMaxLen(pp.getMaximumPasswordLength()).setMinLen(pp.getMinimumPasswordLength());
			pb.setMinNumericChars(pp.getMinimumNumericChars()).setMinSpecialChars(pp.getMinimumSpecialChars()) ;
			// Mixed-case enforcement is stored as an int through ProtoConverterUtil.booleanToInt.
			pb.setPassExpiry(pp.getPasswordExpiryDays()).setMixedCase(ProtoConverterUtil.booleanToInt(pp.isMixedCaseEnforced()));
			pb.setPasswordHistory(pp.getNumberOfPasswordsToRember());
			
			AccountsProto.Account.AuthDomain.Builder adb = AccountsProto.Account.AuthDomain.newBuilder().setAllowedFailedLoginAttempts(pp.getMaxInvalidLoginAttempts()).setLockPeriod(pp.getAccountLockPeriod());
			
			// The auth-domain write comes before the policy write, so a failure on the policy
			// leaves the login-attempt settings already saved.
			RestProtoUtil.POSTonPUT(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME)	,  adb.build() );
			RestProtoUtil.POSTonPUT(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME) , pb.build() );
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception occured while enabling Password Policy", e);
			
		}
		return false;
	}

	/**
	 * Deletes only the PasswordPolicy of the default auth domain. The failed-login and lock
	 * settings written on the auth domain by enablePasswordpolicy are not removed.
	 */
	public boolean disablePasswordpolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);		
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return RestProtoUtil.DELETE(Accounts.getPasswordPolicyURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
	}
	
	/**
	 * Updating is the same operation as enabling.
	 */
	public boolean updatePasswordpolicy(String zaid ,PasswordPolicy pp) throws IAMException
	{
		return enablePasswordpolicy(zaid, pp);
	}
	
	/**
	 * Reads the default auth domain through ProtoToZliteUtil.toAuthDomain and converts it to a
	 * PasswordPolicy.
	 */
	@Override
	public PasswordPolicy getPortalPasswordPolicy(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsProto.Account.AuthDomain  ad = ProtoToZliteUtil.toAuthDomain( Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME ) );
		PasswordPolicy pp = ProtoToZliteUtil.toPasswordPolicy( zaid, ad );
		return pp;
	}
	
	/**
	 * Checks a password for the user owning email in the portal. An invalid email throws U104, and
	 * an empty password returns false, both before the client-account check.
	 */
	public boolean verifyClientPassword( String zaid, String email, String password) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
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
		// The owner's ZUID is taken from the email record's parent. An email with no record leaves
		// mail null, and the call throws NullPointerException.
		return Util.AUTHAPI.verifyPasswordInternal(zaid, IAMUtil.getLong(mail.getParent().getZuid()), password);
	}
	
	/**
	 * Deletes a client only when its OAuth group is a client account and the group id equals,
	 * ignoring case, either the CLIENT account-type name or zaid. Otherwise it returns false.
	 * OA105 is thrown only when both clientId and zaid are empty.
	 */
	public boolean deleteOAuthClientId(String zaid, String  clientId) throws IAMException
	{
		if( !Util.isValid(clientId) && !Util.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.OA105);
		}
		String groupId = OAuth2Util.getOAuthGroupForClientID( clientId );
		
		boolean bool = false;
		if(ClientPortalUtil.isClientAccount(groupId))
		{
			if( groupId.equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name()) || groupId.equalsIgnoreCase( zaid ))
				bool = OAuth2Util.deleteOAuthClient(clientId);
		}
		
		return bool;
		
	}
	
	/**
	 * Reads the telesign.id account configuration, or returns null when it is unset. SendSMS uses
	 * it as the customer id in the Authorization header.
	 */
	public static String getTelesignCustomerId( String zaid ) throws IAMException
	{
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.id"));
		
		return conf != null ? conf.getConfigValue() : null ;
	}
	

	/**
	 * Reads the telesign.apikey account configuration, or returns null. SendSMS Base64-decodes it
	 * into the HMAC key.
	 */
	public static String getTelesignRestAPIKey( String zaid ) throws IAMException
	{
		AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "telesign.apikey"));
		
		return conf != null ? conf.getConfigValue() : null ;
	}
	
	/**
	 * HTTP client for the VerifySMS REST request, signed per account with the keys read above.
	 * connectAndGet builds the URL, takes the Authorization value from getAuthSignature, sets the
	 * date, nonce and auth-method headers, writes the form body for POST requests and returns the
	 * response text.
	 */
	public static class SendSMS
	{
		/**
		 * The request type fixes the HTTP method, the resource URI and whether the parameters go
		 * in the body or in the query string.
		 */
		private TelesignRestAPI.RestRequestType requestType = TelesignRestAPI.RestRequestType.VerifySMS;
		private static final String TELESIGN_AUTHHEADER_PREFIX = "TSA";
		private String zaid;

		public SendSMS( String zaid )
		{
			this.zaid = zaid ;
		}
				
		/**
		 * Returns "TSA <customer id>:<signature>". The signed text is HMAC-ed with SHA-256 when
		 * SMSUtil.isTSSHA256Enabled is on and with SHA-1 otherwise, keyed by the Base64-decoded
		 * API key, and the digest is Base64-encoded. A missing API key or customer id throws
		 * TFA104.
		 */
		private String getAuthSignature( String params ) throws Exception
		{
			//The string to sign holds the request method, the content type, the TS headers,
			//the request body (for POST) and the resource URI, separated by newline characters (\n).
			
			StringBuilder stringToSign = new StringBuilder( requestType.requestMethod.name() ).append("\n");
			String condentType = "application/x-www-form-urlencoded";
			stringToSign.append(condentType).append("\n");
			stringToSign.append("\n");
			
			// The headers enter the signed text in HashMap iteration order, with lower-cased names
			// as name:value lines.
			Map<String, String> tsHeaders = new HashMap<String, String>();
			String dateString =  TelesignRestAPI.telesignDateFormat.format( new Date()  ) ;
			tsHeaders.put("X-TS-Date", dateString);
			
			if( SMSUtil.isTSNonceEnabled() )
			{
				// The nonce is the current time in milliseconds followed by "-".
				String nonce = System.currentTimeMillis()+"-";
				tsHeaders.put("X-TS-Nonce", nonce );
			}
			
			if( SMSUtil.isTSSHA256Enabled() )
				tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
			
			for( Iterator< Map.Entry<String, String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<String, String> next = iterator.next();
				stringToSign.append( next.getKey().toLowerCase() ).append(":").append( next.getValue() ).append("\n");
			}
			
			if( requestType.isPostMethod() && Util.isValid( params )  )
			{
				stringToSign.append( params  ).append("\n");
			}
			String restResourceUri = requestType.restAPIUri;
			stringToSign.append(restResourceUri);
			
			// The same SHA-256 switch also decides whether the X-TS-Auth-Method header is present,
			// so the hash algorithm and that header agree.
			CodecUtil.HMAC hMac = SMSUtil.isTSSHA256Enabled() ? CodecUtil.HMAC.SHA256 : CodecUtil.HMAC.SHA1;
			
			String stringToSignText = stringToSign.toString();
			
			String restApi = getTelesignRestAPIKey( zaid );
			
			if( restApi == null )
				throw new IAMException(IAMException.IAMErrorCode.TFA104);
			
			// The key is decoded from Base64 and the signed text encoded as UTF-8 before hashing.
			byte[] keyBytes = CodecUtil.BASE64_DECODE(getTelesignRestAPIKey( zaid ));
			byte[] rawHmac = hMac.hash(keyBytes, stringToSignText.getBytes("UTF-8"));
			String signature = CodecUtil.BASE64_ENCODE(rawHmac, true);
			String custId = getTelesignCustomerId( zaid ) ;
			
			if( custId == null )
				throw new IAMException(IAMException.IAMErrorCode.TFA104);
			
			return TELESIGN_AUTHHEADER_PREFIX + " " + custId + ":" + signature ;
		}
		
		/**
		 * For GET-type requests the parameters are appended to the URL after "?". For POST-type
		 * requests they are written UTF-8 encoded as the body. The returned text is the response
		 * lines joined without line breaks.
		 */
		public String connectAndGet( String params ) throws Exception
		{
			long ourProcessedTime = System.currentTimeMillis();
			
			//sample  Authorization: TSA <customer-id>:<signature>
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			BufferedReader br = null;
			OutputStream os = null;
			String restResourceUri = requestType.restAPIUri;

			// The base URL comes from SMSUtil and the resource path from the request type.
			String requestUrl = SMSUtil.getTelesignRestAPIUrl() +restResourceUri;
			
			if( !requestType.isPostMethod())
				requestUrl += "?"+params;
			
			try
			{
				urlConnection = (HttpURLConnection) new URL(requestUrl).openConnection();
				// setRequestMethod is called only for POST-type requests because GET is the
				// HttpURLConnection default.
				if(requestType.isPostMethod())	// if GET do not set request method as GET as its default
					urlConnection.setRequestMethod( requestType.requestMethod.name() );
				
				String cONTENT_TYPE = "application/x-www-form-urlencoded";
				urlConnection.setRequestProperty("Content-Type",  cONTENT_TYPE);
				String authSignature = getAuthSignature( params );
				urlConnection.setRequestProperty("Authorization", authSignature );
				
				Map<String, String> tsHeaders = new HashMap<String, String>();
				String dateString =  TelesignRestAPI.telesignDateFormat.format( new Date()  ) ;
				tsHeaders.put("X-TS-Date", dateString);
				
				if( SMSUtil.isTSNonceEnabled() )
				{
					String nonce = System.currentTimeMillis()+"-";
					tsHeaders.put("X-TS-Nonce", nonce );
				}
				
				if( SMSUtil.isTSSHA256Enabled() )
					tsHeaders.put("X-TS-Auth-Method", "hmac-sha256");
				
				
				for (Iterator<Map.Entry<String, String>> iterator = tsHeaders.entrySet().iterator(); iterator.hasNext();) 
				{
					Map.Entry<String, String> next = iterator.next();
					urlConnection.setRequestProperty(next.getKey(), next.getValue() );
				}
				
				if(requestType.isPostMethod())	// if GET do not set as its default
				{
					urlConnection.setDoInput( true);//Let the run-time system (RTS) know that we want input.
					urlConnection.setDoOutput(true);//Let the RTS know that we want to do output.
					
				
					if( Util.isValid(params) )
					{
						try
						{
							// The stream is flushed and closed in finally, so the body is complete
							// before connect() and the response read.
							os = urlConnection.getOutputStream();
							os.write(params.getBytes("UTF-8"));
						}
						finally
						{
							if(os != null )
							{
								os.flush();
								os.close();
							}
						}
					}
				}
				long tsConnectionStartedTime = System.currentTimeMillis();
				urlConnection.connect();
				LOGGER.log(Level.INFO, "@@@@ Telesign connection established time :: {0}", (System.currentTimeMillis() - tsConnectionStartedTime));
				String eachLine = null;
				StringBuilder sb = new StringBuilder();
				is = urlConnection.getResponseCode() == 200 ?urlConnection.getInputStream(): urlConnection.getErrorStream();
				// Non-200 responses are read from the error stream, so the caller gets the error
				// body as text instead of an IOException from getInputStream.
				br = new BufferedReader( new InputStreamReader(is, AccountsConstants.CharacterEncoding.UTF_8.getValue() ));
				for( eachLine = br.readLine() ; eachLine != null ; eachLine = br.readLine() )
				{
					sb.append( eachLine );
				}
				
				LOGGER.log(Level.INFO, "@@@@ Our TS processing time :: {0}", (System.currentTimeMillis() - ourProcessedTime));
				return sb.toString();
			}
			finally
			{
				if( br != null )
					br.close();
				
				if( is != null )
					is.close();
			}
		}
	}
	
	/**
	 * Enables or disables the portal account with a PUT carrying only isEnabled. It returns true
	 * once the PUT is issued.
	 */
	public boolean updatePortalstatus(String zaid, boolean status) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		RestProtoUtil.PUT(Accounts.getAccountURI(zaid) , AccountsProto.Account.newBuilder().setIsEnabled(status).build());	
		
		return true;
	}
	
	/**
	 * For a non-migrated id the account itself is toggled through the two-argument overload. For a
	 * migrated id only the app account status changes, to 1 for enable or 0 for disable. The
	 * client-account check runs on zaaid before it is resolved.
	 */
	public boolean updatePortalstatus(int orgType, String zaaid, boolean enable) throws IAMException
	{
		boolean isClient = ClientPortalUtil.isClientAccount(zaaid);
		if(!isClient)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		boolean isMigratedAcc = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);	
		if(!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if( !isMigratedAcc )  
			return updatePortalstatus(zaid, enable);	
		
		return Util.appAccountVOAPI.changeAppAccountStatus(orgType, Long.parseLong(zaaid), enable ? 1 : 0);
	}
	
	
	/**
	 * Closes out a portal account in steps. It sets user status 2 on the users URI, disables the
	 * account, deletes all user mobiles and mobile screen names when any mobiles exist, and then
	 * deletes the user emails. Any exception is logged and returns false, leaving the earlier
	 * steps applied.
	 */
	public boolean deleteClientPortal(String zaid) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try
		{
			AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setUserStatus(2);
			RestProtoUtil.PUT(Accounts.getUserURI(zaid),  uB.build() );
			RestProtoUtil.PUT(Accounts.getAccountURI(zaid) , AccountsProto.Account.newBuilder().setIsEnabled(false).build() );
			
			// Mobiles are fetched only to decide whether the two mobile deletes are needed.
			AccountsProto.Account.User.UserMobile[] ums = Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@").GETS();
			if( ums != null )
			{
				RestProtoUtil.DELETE( Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@") );
				RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@"));
			}
			
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@"));
			
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception occured", e);
			return false;
		}
	}
	
	/**
	 * For a non-migrated id this is the single-argument delete. For a migrated id the app account
	 * is closed and, when that succeeds, its service-org ZAID mapping under the converted org type
	 * is deleted; an IAMException there is only logged. The whole portal is also deleted once no
	 * app account remains whose sub-service type is not ACCOUNTS and whose status is not 2.
	 */
	public boolean deleteClientPortal( int orgType, String zaaid ) throws IAMException
	{
		boolean isClient = ClientPortalUtil.isClientAccount(zaaid);
		if(!isClient)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		boolean isMigratedAcc = true;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);	
		if(!Util.isValid(zaid))
		{
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if( !isMigratedAcc )  
			return deleteClientPortal(zaid);
	
		
		boolean isAppClosed = Util.appAccountVOAPI.closeAppAccount(orgType, Long.parseLong(zaaid));
		if(isAppClosed)
		{
			try 
			{
				// The mapping lives under the org type converted from orgType, with
				// "_@DOUBLE_SLASH@" in the middle position and the ZAAID last.
				int parentOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);				
				RestProtoUtil.DELETE(AccountsInternal.getServiceOrgZAIDURI(parentOrgType, "_@DOUBLE_SLASH@", zaaid));
			} 
			catch( IAMException e) 
			{
				LOGGER.log(Level.WARNING,"Exception while deleting serviceorgzaid", e);
			}	
		}
		Criteria serviceTypeCrt = new Criteria( Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, AccountsConstants.OrgType.ACCOUNTS.getType());
		Criteria statusCrt = new Criteria( Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, Criteria.Comparator.NOT_EQUALS, 2);
		Accounts.AppAccountURI appAccuri = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria( serviceTypeCrt.and( statusCrt )).build();
		
		// A null result means no qualifying app account is left, which triggers the full portal
		// delete. Otherwise the result of closing the app account is returned.
		AccountsProto.Account.AppAccount[] appAccs = RestProtoUtil.getAllMessages( appAccuri );
		if( appAccs == null )
		{
			return deleteClientPortal( zaid );
		}
		return isAppClosed;
	}
	
	//portaladmin
		
	public int getPortalAdminUserRole(String zaid, String adminZuid) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// Returns the stored role, -1 when there is no admin record, and -1 after logging when the
		// lookup fails.
		int role = -1;
		try 
		{
			AccountsProto.Account.CPortalAdmin uri = Accounts.getCPortalAdminURI(zaid, adminZuid).GET();
			
			if( uri == null )
				return -1;
			
			role = uri.getRole();
		} 
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured", e);
		}
		return role;
	}

	/**
	 * Adds an admin record with the given role. The account must exist (O101) and be enabled
	 * (O123). A failed POST is logged and returns false.
	 */
	public boolean addPortalAdminUser(String zaid, String adminZuid, int role) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		try 
		{
			Accounts.getCPortalAdminURI( zaid )
			.POST(AccountsProto.Account.CPortalAdmin.newBuilder().setZuid(adminZuid ).setRole(role ).build());
			
			return true; 
		}  
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while adding the admin user", e);
			return false;
		}
	}
	
	/**
	 * Changes the role on an admin record. A failed PUT is logged and returns false.
	 */
	public boolean updatePortalAdminUserRole(String zaid, String adminZuid, int role) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try 
		{
			Accounts.getCPortalAdminURI(zaid, adminZuid).PUT(AccountsProto.Account.CPortalAdmin.newBuilder().setRole(role ).build());
			return true;
		}
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while updating the portal admin", e);
		}
		return false;
	}
	
	/**
	 * Returns the DELETE result, or false after logging a failure.
	 */
	public boolean deletePortalAdminUser(String zaid, String adminZuid) throws IAMException 
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try 
		{
			boolean isDeleted = Accounts.getCPortalAdminURI(zaid, adminZuid).DELETE();
			return isDeleted;
		}
		catch (Exception e ) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while deleting the Portal admin", e );
		}
		return false;
	}
	/**
	 * Returns the users of admin records with ROLE 1, each resolved with its own getUserFromZUID
	 * call. Returns null when there are no records or when any step fails.
	 */
	public List<User> getAllPortalAdminUsers(String zaid) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		try
		{
			AccountsProto.Account.CPortalAdmin[] cp = Accounts.getCPortalAdminURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.CPORTALADMIN.ROLE,Integer.valueOf(1))).build().GETS();
			if(cp == null)
			{
				return null;
			}
			List<User> adminUsers = new ArrayList<>();
			for (AccountsProto.Account.CPortalAdmin admin : cp) 
			{
				adminUsers.add(Util.USERAPI.getUserFromZUID(admin.getZuid()));
			}
			return adminUsers;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while getting all admin users",e);
		}
		return null;
	}

	/**
	 * For an app-account id only the app account's display name is changed. For the portal id,
	 * both the display name and the account name are set on the account. The account must exist
	 * (O101) and be enabled (O123), and a failed PUT is logged and returns false.
	 */
	public boolean updateAccountName(String zaid, String dispalyName, String accName) throws IAMException
	{
		boolean isMigratedAccount = false;
		String zaaid = null;
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		if(!zaid.equals(account.getZaid()))
		{
			isMigratedAccount = true;
			zaaid = zaid;
			zaid = account.getZaid();
		}
		try
		{
			if(isMigratedAccount)
			{
				RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid),AccountsProto.Account.AppAccount.newBuilder().setDisplayName(dispalyName).build());
			}
			else
			{
				RestProtoUtil.PUT(Accounts.getAccountURI(zaid),AccountsProto.Account.newBuilder().setDisplayName(dispalyName).setAccountName(accName).build());
			}
			return true;
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured while updating the portalaccount name",e);
			return false;
		}
	}

	/**
	 * Confirms the user exists in the portal (U101) and then closes it through
	 * USERAPI.closeUserAccount with two empty strings. Failures of the close are logged and return
	 * false.
	 */
	public boolean deleteUser(String zaid, String zuid) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaid,zuid));
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		try
		{
			return Util.USERAPI.closeUserAccount(IAMUtil.getLong(zuid),"","");
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		return false;
	}

	/**
	 * Saves a policy only when policyName equals an AllowedPolicies constant name and the value,
	 * parsed as an int, is at most that constant's value. For a constant with value 10, 10 is
	 * saved and 11 throws CP101. Unknown names throw A103, and a non-numeric value throws
	 * NumberFormatException. A ResourceException on save becomes Z101.
	 */
	public boolean changePolicyConfiguration(String zaid, String policyName, Object policyValue) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled())
		{
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		for (AccountsInternalConst.AllowedPolicies ap : AccountsInternalConst.AllowedPolicies.values()) 
		{
			if(policyName.equals(ap.name()))
			{
				if(Integer.valueOf(policyValue.toString()) <= ap.getValue())
				{
					try
					{
						Accounts.getPolicyURI(zaid, policyName).POSTONPUT(AccountsProto.Account.Policy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue.toString()).build());
						return true;
					}
					catch (ResourceException e) 
					{
						LOGGER.log(Level.SEVERE,"Exception while adding policy ",e);
						throw new IAMException(IAMException.IAMErrorCode.Z101,e);
					}
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.CP101);
				}
			}
		}
		throw new IAMException(IAMException.IAMErrorCode.A103);
	}
	
	/**
	 * Replaces all scopes of a client: every existing client scope is deleted, then each scope
	 * resolved by getScopesDetail is posted. The client's group must be a client account (O101).
	 * An OAuthException becomes OA102 and any other exception Z101. An empty clientId returns
	 * false.
	 */
	public boolean updateDefaultScopesToClient(String clientId, String[] scopes) throws IAMException 
	{
		if(Util.isValid(clientId))
		{
			String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			try 
			{
				// Scopes are resolved before the delete, so an unknown scope fails without
				// removing the current ones. A failure while posting leaves the client with only
				// the scopes posted so far.
				List<OAuthScopeDetails> scopeDetails = OAuthScope.getScopesDetail(scopes, false);
				OAuthResource.getOAuthClientScopesURI(zaid,clientId).DELETE();
				for (OAuthScopeDetails sc : scopeDetails) 
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes scope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder().setScopeId(sc.getGroupID()).setAllowedOperations(sc.getOperationsAsInt()).setScopeType(sc.getScopeType() ).build();
					OAuthResource.getOAuthClientScopesURI(zaid,clientId, scope.getScopeId()).POST(scope);
				}
				return true;
			}
			catch (Exception e) 
			{
				if(e instanceof OAuthException)
				{
					throw new IAMException(IAMException.IAMErrorCode.OA102,e);
				}
				else
				{
					throw new IAMException(IAMException.IAMErrorCode.Z101,e);
				}
			}
		}
		return false;
	}
	
	/**
	 * Deletes up to 500 users found by email or mobile through getUser; more than 500 identifiers
	 * throws U122. Each user is set to status 2 and then deleted with the close-account-migration
	 * header. The first unknown identifier raises U101 inside the try, which is logged and returns
	 * false, leaving earlier users deleted.
	 */
	public boolean deleteUsers(String zaid, String[] emailormobiles) throws IAMException 
	{
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(emailormobiles.length > 500)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		User user = null;
		try
		{
			for (String emailormobile : emailormobiles) 
			{
				user = Util.clientPortalAPI.getUser(zaid,emailormobile);
				if(user ==null)
				{
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}
				RestProtoUtil.PUT(Accounts.getUserURI(zaid,user.getZuid()),AccountsProto.Account.User.newBuilder().setUserStatus(2).build());
				Accounts.UserURI uuri = Accounts.getUserURI(zaid,user.getZuid());
				// The header is added only to the DELETE URI; the status PUT before it uses a URI
				// without it.
				uuri.addHeader(AccountsConstants.Header.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true");
				RestProtoUtil.DELETE(uuri);
			}
			return true;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
		}
		
		return false;
	}
	
	/**
	 * Replaces the JavaScript domains of a JS-based client: all existing entries are deleted, then
	 * each domain is written keyed by its auto permalink. Returns false for an empty clientId, a
	 * missing client or a client type that is not JS-based. A ResourceException becomes Z101 with
	 * its message.
	 */
	public boolean updateJSDomain(String clientId, String[] jsDomains) throws IAMException 
	{
		if(Util.isValid(clientId))
		{
			try 
			{
				String zaid = OAuth2Util.getOAuthGroupForClientID(clientId);
				if(!ClientPortalUtil.isClientAccount(zaid))
				{
					throw new IAMException(IAMException.IAMErrorCode.O101);
				}
				OAuthResourceProto.OAuthAppGroup.OAuthClient client =  Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
				// The client must exist and its type must report isJSBased. The domains are
				// written under the client's own app-group id.
				if(client != null && AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isJSBased() )
				{
					OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(),client.getClientId()).DELETE();
					for (String domain : jsDomains) 
					{
						OAuthResource.getOAuthJavaScriptDomainsURI(client.getParent().getOauthAppGroupId(),client.getClientId(),AccountsUtil.computeAutoPermaLink(domain)).POSTONPUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(domain).build());
					}
					return true;
				}
			} 
			catch (ResourceException e)
			{
				LOGGER.log(Level.WARNING,"Exception while updating js domains",e);
				throw new IAMException(IAMException.IAMErrorCode.Z101,e.getErrorMessage());
			}
		}
		return false;
	}
	
	/**
	 * Performs the same token lookup as validateClientAuthToken, but builds an ISCTicket instead
	 * of checking a scope. The ticket holds the owner's ZUID, the token and an ISCScope for each
	 * scope id. Unknown tokens and tokens of other types give null rather than an exception.
	 */
	public ISCTicket validateAndGetAsISCTicket(String zaid, String authtoken) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid,"_@DOUBLE_SLASH@",authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()));
		if(authToken == null)
		{
			return null;
		}
		if(AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType()))
		{
			List<ISCScope> iscScopeIdList = new ArrayList<ISCScope>();
			if(authToken.getAuthTokenScopeCount() > 0 &&  authToken.getAuthTokenScopeList() !=null)
			{
				List<AccountsProto.Account.User.AuthToken.AuthTokenScope>  scopes = authToken.getAuthTokenScopeList();
				for (AccountsProto.Account.User.AuthToken.AuthTokenScope iscs : scopes)
				{
					int scopeID = IAMUtil.getInt(String.valueOf(iscs.getScopeId()));
					iscScopeIdList.add(CSPersistenceAPIImpl.getISCScope(scopeID));
				}
			}
			
			return new ISCTicket(IAMUtil.getLong(authToken.getParent().getZuid()),authtoken,null,-1L,"false",iscScopeIdList,null);
		}
		return null;
	}

	/**
	 * Refuses with CP105 when IAMUtil.getCurrentUser returns a user. Otherwise it answers whether
	 * zid resolves to a portal ZAID, and a lookup ResourceException becomes Z101.
	 */
	public boolean isClientPortal(String zid) throws IAMException 
	{
		if(IAMUtil.getCurrentUser() != null)
		{
			throw new IAMException(IAMException.IAMErrorCode.CP105);
		}

		try
		{
			return RestProtoUtil.getPortalZAIDFromZAAID(zid) != null;
		}
		catch(ResourceException re)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,re);
		}
	}

	/**
	 * Returns null for an empty id without calling the lookup.
	 */
	public String getZAIDfromZAAID(String zaaid) throws IAMException
	{
		String zaid = null;
		if(Util.isValid(zaaid))
		{
			zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		}
		return zaid;
	}

	/**
	 * Creates the portal without a mapping id.
	 */
	@Override
	public String createPortal(int orgType, String zaid, String screenName, String displayName) throws IAMException 
	{
		return createPortal(orgType,null,zaid,screenName,displayName);
	}

	/**
	 * Creates the portal without an admin email.
	 */
	@Override
	public String createPortal(int orgType, String zsoidOrZaaid,String zaid, String screenName, String displayName) throws IAMException 
	{
		return createPortal(orgType,zsoidOrZaaid,zaid,screenName,displayName,null);
	}
	/**
	 * Uses the new model, which creates an app account.
	 */
	public String createPortal(int orgType, String zsoidOrZaaid,String zaid, String screenName, String displayName,String adminEmailAddress) throws IAMException
	{
		return createPortal(orgType,zsoidOrZaaid,zaid,screenName,displayName,adminEmailAddress,false);
	}
	/**
	 * Creates a portal and returns its id. The old model creates a CLIENT account and returns its
	 * ZAID. Otherwise the method uses an existing account, or its portal ZAID when zaid is an app
	 * account, or creates a new CLIENT account when zaid is empty; it then adds an app account for
	 * orgType under it and returns the new ZAAID. A mapping from zsoidOrZaaid and the admin email
	 * configuration are stored afterwards, and a failure of either is only logged.
	 */
	public String createPortal(int orgType, String zsoidOrZaaid,String zaid, String screenName, String displayName,String adminEmailAddress,boolean isOldModelPortalCreation) throws IAMException
	{
		String portalId = null;
		if(isOldModelPortalCreation)
		{
			portalId = RestProtoUtil.POST(Accounts.getAccountURI(),AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.CLIENT.name()).build()).getResourceInstance();
			ClientPortalUtil.setCurrentZAID(portalId);
		}
		else
		{
			if(!Util.isValid(zaid))
			{
				zaid = RestProtoUtil.POST(Accounts.getAccountURI(),AccountsProto.Account.newBuilder().setAccountName(screenName).setDisplayName(displayName).setAccountType(AccountsConstants.AccountType.CLIENT.name()).build()).getResourceInstance();
			}
			else
			{
				String newZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
				zaid = Util.isValid(newZaid) ? newZaid : zaid;
			}
			
			if(!ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			ClientPortalUtil.setCurrentZAID(zaid);
			User user = IAMUtil.getCurrentUser();
			AppAccount appAccount = new AppAccount();
			appAccount.setZOID(Long.parseLong(zaid));
			appAccount.setOrgType(orgType);
			appAccount.setOrgName(displayName);
			appAccount.setScreenName(screenName);
			// The creator is recorded only when a current user exists.
			if(Util.isValid(user))
			{
				appAccount.setCreatedBy(Long.parseLong(user.getZuid()));
			}
			AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
			long zaaid = appAccPor.addAppAccount(orgType, appAccount);
			ClientPortalUtil.setCurrentZAAID(String.valueOf(zaaid));
			portalId = String.valueOf(zaaid);
		}
		try
		{
			if(Util.isValid(zsoidOrZaaid))
			{
				ClientPortalUtil.addPortalMapping(orgType,zsoidOrZaaid, portalId);
			}
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING, "Error while storing portal mapping for orgtype: " + orgType + " zsoidOrZaaid: " + zsoidOrZaaid, e);
		}
		if(Util.isValid(adminEmailAddress))
		{
			try
			{
				// The admin email goes through addClientPortalConfiguration with the new portal
				// id, so it follows that method's routing and enabled-account check.
				boolean isAdminEmailUpdated = addClientPortalConfiguration(portalId, AccountsInternalConst.ClientPortalConfiguration.ADMIN_EMAILID.getConfigName(), adminEmailAddress);
				LOGGER.log(Level.INFO, "Admin email {0} result {1} for portalId {2}", new Object[]{adminEmailAddress,isAdminEmailUpdated,portalId});
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Error while storing portal admin.emailId " + adminEmailAddress,e);
			}
		}
		return portalId;
	}

	/**
	 * Adds a user to a portal app with a role and optionally sends an invitation. The app name
	 * comes from orgType (AA115), and the role, "User" by default, must resolve to a ZARID
	 * (AA105). Non-migrated ids add the user directly. Migrated ids reuse a user that already has
	 * this email in the portal or add a new one, add app-account membership only when
	 * add.users.appaccount is "true", and send the invitation with the app-account details.
	 */
	public String adduser(int orgType, String zaaid,String roleName,String emailId ,String password, String firstName, String lastName,String displayName, String country, String language,String timezone, String ipAddress, String referrer, String userAgent,TemplateMessageProto.TemplateMessage tm,boolean sendMail) throws IAMException 
	{
		if(!Util.isValid(zaaid))
		{
			return null;
		}
		boolean isMigratedAcc = false;
		String zuid = null;
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);

		if(!Util.isValid(appName))
		{
			LOGGER.log(Level.WARNING,"App not found for the passed orgType {0}",new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		if(!Util.isValid(roleName))
		{
			roleName= "User";
		}
		String zarid = ProtoUtil.getZarid(appName,roleName,false);
		if(zarid == null)
		{
			LOGGER.log(Level.WARNING,"The roleName not found {0}",new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		if(!isMigratedAcc)
		{
			// addUser is told not to send mail; with sendMail the invitation below is sent
			// instead.
			zuid = addUser(zaaid,emailId,password,firstName,lastName,displayName,country,language,timezone,ipAddress,referrer,userAgent,false);
			if(sendMail)
			{
				ClientPortalUtil.sendInvitationMail(emailId,zaaid,zuid,appName,tm,-1,null,null,null);
			}
			return zuid;
		}
		else
		{
			// An email already present in the portal reuses its owner, so no duplicate user is
			// created for a migrated account.
			if(null != zaid && !ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			if(!IAMUtil.isValidEmailId(emailId))
			{
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			AccountsProto.Account.User.UserEmail emailObj = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid,"_@DOUBLE_SLASH@",emailId));
			if(emailObj !=null)
			{
				zuid = emailObj.getParent().getZuid();
			}
			if(zuid == null)
			{
				zuid = addUser(zaaid,emailId,password,firstName,lastName,displayName,country,language,timezone,ipAddress,referrer,userAgent,false);
			}

			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid , "add.users.appaccount"));
			if(conf!=null && "true".equals(conf.getConfigValue()))
			{
				Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);
			}
			if(sendMail)
			{
				ClientPortalUtil.sendInvitationMail(emailId,zaid,zuid,appName,tm,orgType,zaaid,zarid,null);
			}
			return zuid;
		}
	}

	/**
	 * Mobile variant of adduser. The app name comes from the service type converted from orgType,
	 * and -1 throws AA115. Non-migrated ids add the user by phone and look it up again to return
	 * its ZUID, or null when the add failed. Migrated ids reuse a user found by phone in the
	 * portal or add one, then add app-account membership.
	 */
	public String adduser(int orgType, String zaaid,String roleName,String phoneNumber,String countryCode, String firstName, String lastName,String language, String message) throws IAMException 
	{
		if(!Util.isValid(zaaid))
			return null;

		int serviceType = -1;
		String appName = null;
		serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);

		if(serviceType == -1)
			throw new IAMException(IAMException.IAMErrorCode.AA115); 

		appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType,true,true );
		boolean isMigratedAcc = false;
		String zuid = null;
		User user=null;
		if(!Util.isValid(roleName))
		{
			roleName= "User";
		}

		String zarid = ProtoUtil.getZarid(appName,roleName,false);

		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		if(!isMigratedAcc)
		{
			boolean isAdded = addUser(zaaid,firstName,lastName,phoneNumber, countryCode, language , message );
			// The lookup uses the raw phoneNumber, which getUser classifies by its own format
			// rules.
			if(isAdded){ user = getUser(zaaid,phoneNumber); }
			zuid = user != null ? user.getZuid() : null;

			return zuid;
		}
		else
		{
			if(null != zaid && !ClientPortalUtil.isClientAccount(zaid))
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}

			user = getUser(zaid,phoneNumber);
			if(user == null)
			{
				boolean isAdded = addUser(zaaid,firstName,lastName,phoneNumber, countryCode, language , message);
				if(isAdded){ user = getUser(zaid,phoneNumber); }
			}

			zuid = user != null ? user.getZuid() : null;

			// When neither the lookup nor the add yields a user, zuid is null and Long.parseLong
			// throws NumberFormatException here.
			Util.appAccountVOAPI.addMember(orgType,Long.parseLong(zaaid),Long.parseLong(zuid),zarid);

			return zuid;
		}
	}

	/**
	 * Activates or deactivates a user. For non-migrated ids the user itself is changed through
	 * USERAPI.activateUser after checking that it exists (U101). For migrated ids only the
	 * membership status in the app account changes, and on deactivation all of the user's sessions
	 * are closed. An empty zaaid returns false.
	 */
	public boolean changeUserStatus(final int orgType, final String zaaid, final String zuid,
			final boolean activateOrDeactivate) throws IAMException, ResourceException {
		if (!Util.isValid(zaaid)) {
			return false;
		}
		boolean isChanged = false;
		boolean isMigratedAcc = false;

		// An app account with a resolvable ZAID belongs to the migrated org model
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// A valid ZAID from the lookup marks the id as an app account of a migrated portal.
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;

		if (!isMigratedAcc) {
			if (!ClientPortalUtil.isClientAccount(zaaid)) {
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
			AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(Accounts.getUserURI(zaaid, zuid));
			if (user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			isChanged = Util.USERAPI.activateUser(Long.parseLong(zuid), activateOrDeactivate);
			return isChanged;
		}
		if (null != zaid && !ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		isChanged = Util.appAccountVOAPI.updateMemberStatus(orgType, Long.parseLong(zaaid), Long.parseLong(zuid),
				activateOrDeactivate);
		if (!activateOrDeactivate) {
			Util.USERAPI.closeAllSessions(Long.parseLong(zuid));
		}
		return isChanged;
	}

	/**
	 * Non-migrated ids delete the user outright through deleteUser(zaid, zuid). For migrated ids
	 * the app-account membership is deleted first, and the query below decides whether the user is
	 * removed from the portal as well. An empty zaaid returns false.
	 */
	public boolean deleteUser(final int orgType, final String zaaid, final String zuid)
			throws IAMException, ResourceException {
		if (!Util.isValid(zaaid)) {
			return false;
		}
		boolean isDeleted = false;
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;

		if (!isMigratedAcc) {
			isDeleted = deleteUser(zaaid, zuid);
			return isDeleted;
		}
		isDeleted = Util.appAccountVOAPI.deleteMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid));
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
		Criteria serviceCrt = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(AccountsConstants.OrgType.ACCOUNTS.getType()));
		// Searches the portal's app accounts, excluding the ACCOUNTS sub-service type, that still
		// list the ZUID as a member.
		Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@").getQueryString()
				.setCriteria(serviceCrt.and(memberCriteria)).build();
		AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
		// The user is removed from the org once no other app account still holds the membership
		if(aas == null) {			
			isDeleted = deleteUser(zaid, zuid);
		}
		return isDeleted;		
	}

	/**
	 * Same as getUserByZuid.
	 */
	@Override
	public User getUser(final int orgType, final String zaaid, final String zuid) throws IAMException {
		return getUserByZuid(orgType, zaaid, zuid);
	}

	/**
	 * Finds a user by email or phone. For a migrated id the user is returned only when it is a
	 * member of the app account, and null otherwise; a missing app account throws AA103.
	 * Non-migrated ids return the getUser result directly.
	 */
	@Override
	public User getUserByEmail(final int orgType, final String zaaid, final String emailOrPhone)
			throws IAMException {

		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		User user = null;
		if (isMigratedAcc) {
			user = getUser(zaid, emailOrPhone);
			if (user != null) {
				AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
				if (appAcc == null) {
					throw new IAMException(IAMException.IAMErrorCode.AA103);
				}
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), zaaid, Integer.valueOf(orgType), user.getZuid()));
				if (memb == null) {
					return null;
				}
			}
		} else {
			user = getUser(zaaid, emailOrPhone);
		}
		return user;
	}

	/**
	 * Returns the user for a ZUID after the client-account check. For a migrated id the ZUID must
	 * also be a member of the app account, or null is returned; a missing app account throws
	 * AA103.
	 */
	public User getUserByZuid(final int orgType, final String zaaid, final String zuid) throws IAMException {
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		isMigratedAcc = Util.isValid(zaid) ? true : isMigratedAcc;
		
		zaid = isMigratedAcc ? zaid : zaaid;		
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (isMigratedAcc) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
			if (appAcc == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember memb = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appAcc.getZOID()), zaaid, Integer.valueOf(orgType), zuid));			
			if (memb == null) {
				return null;
			}
		}	
		return Util.USERAPI.getUserFromZUID(String.valueOf(zuid));
	}

	/**
	 * Identifier lookup, with isZuid false.
	 */
	public List<User> getUsersFromEmail(int orgType, String zaaid, String[] emailOrMobileOrScreenName)
			throws IAMException {
		return Util.clientPortalAPI._getUsers(orgType, zaaid, emailOrMobileOrScreenName, false);
	}

	/**
	 * ZUID lookup, with isZuid true.
	 */
	public List<User> getUsersFromZuid(int orgType, String zaaid, String[] zuids) throws IAMException {
		return Util.clientPortalAPI._getUsers(orgType, zaaid, zuids, true);
	}

	/**
	 * Adds or updates a lower-cased domain on the org whose ZAID util.getZaid() returns, and
	 * returns the domain as read back. An empty or invalid external domain name throws O104, and
	 * an unknown org throws O101. A ResourceException is logged and returns null, while an
	 * IAMException is logged and rethrown.
	 */
	public OrgDomain addPortalOrgDomain(final String zaaid, String orgDomain, final boolean isPrimary,
			final boolean isVerified) throws IAMException {

		if (!Util.isValid(orgDomain)) {
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}
		if (!IAMUtil.isValidExternalDomainName(orgDomain)) {
			throw new IAMException(IAMException.IAMErrorCode.O104);
		}
		long zaid = IAMUtil.getLong(util.getZaid());
		if(!IAMUtil.isValid(Util.ORGAPI.getOrg(zaid))) {
			throw new IAMException(IAMException.IAMErrorCode.O101);

		}
		try {
			orgDomain = orgDomain.toLowerCase();			
			// isPrimary is stored as 1 or 0. Lower-casing first makes "Example.COM" and
			// "example.com" address the same domain resource.
			AccountsProto.Account.Domain d = AccountsProto.Account.Domain.newBuilder().setDomain(orgDomain).setIsVerified(isVerified).setIsPrimary(isPrimary?1:0).setIsRegisteredByZoho(0).build();
			if(RestProtoUtil.POSTonPUT(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain), d) == null)
				return null;
			
			return ProtoToZliteUtil.toOrgDomain(Accounts.getDomainURI(Long.valueOf(zaid), orgDomain).GET());
		}catch(IAMException e) {
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] {orgDomain, e});
			throw e;
		}catch(ResourceException ex) {
			LOGGER.log(Level.WARNING, "Exception while adding OrgDomain {0} and exception {1}", new Object[] {orgDomain, ex});
		}
		return null;
	}

	/**
	 * The id is parsed as a long for ORGAPI; a non-numeric value throws NumberFormatException.
	 */
	@Override
	public List<OrgDomain> getAllPortalOrgDomains(final String zaaid) throws IAMException {
		return Util.ORGAPI.getAllOrgDomain(Long.parseLong(zaaid));
	}

	/**
	 * The id is parsed as a long for ORGAPI; the result is ORGAPI's delete result.
	 */
	public boolean deletePortalOrgDomain(final String zaaid, final String domainName) throws IAMException {
		return Util.ORGAPI.deleteOrgDomain(Long.parseLong(zaaid), domainName);
	}
	
	/**
	 * Saves a template under the app account, named by the db name of the ClientPortalTemplate for
	 * templateValue (CP106 when unknown). SMS templates are accepted only when the current service
	 * is OrgType.PHONEBRIDGE (CP111) and the portal has a PHONEBRIDGE org mapping (CP110). For
	 * non-migrated ids, SMS templates, and template value 4 under the OrgType.CREATOR service, are
	 * stored under the app account from getRebrandAppAccountZAAID. All others go under the passed
	 * id.
	 */
	public boolean updateAppAccountTemplate(final int orgType, String zaaid, final int templateValue,
			final AccountsProto.Account.AppAccount.Template template) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {			
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate.valueOfInt(templateValue);
		if (tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
		String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
		if (template.getTemplateType() == AccountsInternalConst.Template.SMS.getTemplateType()) {
			if (!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(serviceName)) {
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if (!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			if (!isMigratedAcc) {
				zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);
			}
		}
		// Only template value 4 takes this route, and only for a non-migrated id under the
		// OrgType.CREATOR service.
		boolean isBackwardCompatibilityTpls = 4 == tpl.getTemplateValue();
		if (isBackwardCompatibilityTpls && !isMigratedAcc && AccountsConstants.OrgType.CREATOR.getServiceName().equalsIgnoreCase(serviceName)){
			zaaid = ClientPortalUtil.getRebrandAppAccountZAAID(orgType, zaid);	
		}
		String tplName = tpl.getDbName();
		AccountsProto.Account.AppAccount.Template.Builder tplbuilder = AccountsProto.Account.AppAccount.Template.newBuilder().mergeFrom(template).setTemplateName(tplName);        
		RestProtoUtil.POSTonPUT(Accounts.getTemplateURI(zaid, zaaid, tplName), tplbuilder.build());		
	    return true;
	}
	
	/**
	 * Deletes the template named by the ClientPortalTemplate db name (CP106 when unknown). SMS
	 * templates require the same service and org-mapping checks as updates. For non-migrated ids
	 * they live under the "rebrand" app account found by screen name, and the method returns false
	 * when that app account is missing.
	 */
	public boolean deleteAppAccountTemplate(int orgType, String zaaid, int templateValue) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		AccountsConstants.ClientPortalTemplate tpl = AccountsConstants.ClientPortalTemplate
				.valueOfInt(templateValue);
		if (tpl == null) {
			throw new IAMException(IAMException.IAMErrorCode.CP106);
		}
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		
		if (tpl.getTemplateType() == AccountsInternalConst.Template.SMS.getTemplateType()) {
			String serviceName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : null;
			if (!AccountsConstants.OrgType.PHONEBRIDGE.getServiceName().equalsIgnoreCase(serviceName)) {
				throw new IAMException(IAMException.IAMErrorCode.CP111);
			}
			String pbOrgId = Util.clientPortalAPI.getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName());
			if (!Util.isValid(pbOrgId)) {
				throw new IAMException(IAMException.IAMErrorCode.CP110);
			}
			if (!isMigratedAcc) {
				AppAccount rebrandApp = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid),
						"rebrand");
				if (rebrandApp == null) {
					LOGGER.log(Level.WARNING, "Rebrand Appaccount doesnot exist for the passed zaid");
					return false;
				}
				zaaid = rebrandApp.getZaaid();
			}
		}
		return RestProtoUtil.DELETE(Accounts.getTemplateURI(zaid, zaaid, tpl.getDbName()));		
	}
	
	/**
	 * Sends the invitation mail again to an address that already exists in the portal (U102
	 * otherwise), after checking that the role resolves (AA105). For migrated ids, the orgType,
	 * ZAAID and ZARID are also passed to the mail call.
	 */
	public boolean resendInvitation(int orgType, String zaaid, String email, String roleName, TemplateMessageProto.TemplateMessage tm)
			throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		AccountsProto.Account.User.UserEmail emailObj = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", email));
		if (emailObj == null) {
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		if (!Util.isValid(roleName)) {
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (zarid == null) {
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[] { roleName });
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		String zuid = emailObj.getParent().getZuid();
		if (!isMigratedAcc) {
			ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, -1, null, null, null);
		}
		else {
			ClientPortalUtil.sendInvitationMail(email, zaid, zuid, appName, tm, orgType, zaaid, zarid, null);
		}
		return true;
	}

	/**
	 * Stores each key of rebrand as a Rebrand attribute under the app account with POSTonPUT, so
	 * existing keys are overwritten. Values are cast to String, so a non-string value throws
	 * ClassCastException partway through, after earlier keys have been written.
	 */
	public boolean updateRebrandAttributes(final int orgType, String zaaid, final VOMap<String> rebrand)
			throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!isMigratedAcc) {
			// Non-migrated accounts keep rebrand attributes under a dedicated "rebrand" app account
			AppAccount appAcc;
			String screenName = "rebrand";
			// The "rebrand" app account is looked up by screen name and created on first use. The
			// current user is recorded as creator when there is one.
			appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), screenName);
			if (appAcc != null) {
				zaaid = appAcc.getZaaid();
			} else {
				User user = IAMUtil.getCurrentUser();
				appAcc = new AppAccount();
				appAcc.setZOID(Long.parseLong(zaid));
				appAcc.setOrgType(orgType);
				appAcc.setScreenName(screenName);
				if (Util.isValid(user)) {
					appAcc.setCreatedBy(Long.parseLong((user.getZuid())));
				}
				AppAccountPortalAPIRestProtoImpl appAccPor = new AppAccountPortalAPIRestProtoImpl();
				zaaid = String.valueOf(appAccPor.addAppAccount(orgType, appAcc));
			}
		}
		Set<String> keys = rebrand.keySet();
		for (String key : keys) {			
			RestProtoUtil.POSTonPUT(Accounts.getRebrandURI(zaid, zaaid, key), AccountsProto.Account.AppAccount.Rebrand.newBuilder().setRebrandAttributeKey(key).setRebrandAttributeValue((String) rebrand.get(key)).build());
		}
		return true;
	}


	/**
	 * Configures JWT sign-in on the portal's "sso" auth domain and returns the path
	 * /accounts/p/<zaaid>/signin/jwt/auth/sso, or null when nothing was written. When the auth
	 * domain is missing, it is created with JWT auth types and the configuration plus params. When
	 * it has a configuration, that configuration is updated and each param is upserted by name.
	 * When it has none, a new configuration carrying the params is posted. In the last two cases,
	 * null config and params mean no write and a null result.
	 */
	public String enableJWTSignin(final String zaaid, final String displayName,
			final AccountsProto.Account.AuthDomain.JWTConfiguration config, final List<AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams> params)
			throws IAMException {
		AccountsProto.Account.AuthDomain authDomain;
		boolean isUpdated = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		final String domainName = "sso";
		authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName).addSubResource(Accounts.RESOURCE.JWTCONFIGURATION.table()));
		if (authDomain == null){
			final int allowedAuthTypes = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.JWT);
			AccountsProto.Account.AuthDomain.Builder adBuilder = AccountsProto.Account.AuthDomain.newBuilder().setDisplayName(displayName).setDomainName(domainName).setAllowedAuthTypes(allowedAuthTypes).setConfiguredAuthTypes(allowedAuthTypes);
			if(config != null) {
				AccountsProto.Account.AuthDomain.JWTConfiguration.Builder jwtConfig = config.toBuilder();
				if(params != null) {
					jwtConfig.addAllJWTParams(params);
				}				
				adBuilder.setJWTConfiguration(jwtConfig.build());
			}
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), adBuilder.build());
			isUpdated = true;
		} else {
		if (authDomain.hasJWTConfiguration()) {			
			int jwt = authDomain.getJWTConfiguration().getJwt();	
			if (config != null) {
				RestProtoUtil.PUT(Accounts.getJWTConfigurationURI(zaid, domainName, Integer.valueOf(jwt)), config);
				isUpdated = true;
			}
			if(params != null) {
				for(AccountsProto.Account.AuthDomain.JWTConfiguration.JWTParams param : params) {
					RestProtoUtil.POSTonPUT(Accounts.getJWTParamsURI(zaid, domainName, Integer.valueOf(jwt), param.getParamName()), param);
				}
				isUpdated = true;
			}
		} else {
			 if(config != null) {
				AccountsProto.Account.AuthDomain.JWTConfiguration.Builder jwtConfig = config.toBuilder();
				if(params != null) {
					jwtConfig.addAllJWTParams(params);
				}				
				RestProtoUtil.POST(Accounts.getJWTConfigurationURI(zaid, domainName), jwtConfig.build());				
				isUpdated = true;
			} 			
		}
		}
		if(isUpdated) {
			// The path uses the passed zaaid, not the resolved ZAID; 123 gives
			// "/accounts/p/123/signin/jwt/auth/sso".
			return "/accounts/p/" + zaaid + "/signin/jwt/auth/" + domainName;
		}
		return null;
	}

	/**
	 * Deletes the JWT configuration of the "sso" auth domain; the auth domain itself is not
	 * deleted.
	 */
	public boolean disableJWTSignin(final String zaaid) throws IAMException {	
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid)) {
			zaid = zaaid;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}		
		return RestProtoUtil.DELETE(Accounts.getJWTConfigurationURI(zaid, "sso"));

	}

	
	/**
	 * Reads one rebrand attribute from the app account. Non-migrated ids read from the "rebrand"
	 * app account and throw AA103 when it does not exist. Returns null when the key is not set.
	 */
	@Override
	public String getRebrandAttributeValue(int orgType, String zaaid, String key) throws IAMException {
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid; // last OZ account can have either zaid null or zaid is equal to ZAAID. So by default, assuming migrated acc.
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!isMigratedAcc) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if (appAcc == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid(); 
		}
		AccountsProto.Account.AppAccount.Rebrand rebrandAttr = (AccountsProto.Account.AppAccount.Rebrand) RestProtoUtil.GET(Accounts.getRebrandURI(zaid, zaaid, key));
		if (Util.isValid(rebrandAttr)) {
			return rebrandAttr.getRebrandAttributeValue();
		}
		return null;
	}

	/**
	 * This method deletes a rebrand attribute
	 * @param orgType
	 * @param zaaid
	 * @param key
	 * @return
	 * @throws IAMException
	 */
	@Override
	public boolean deleteRebrandAttribute(int orgType, String zaaid, String key) throws IAMException {
		// Fetching ZAID for the passed ZAAID
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		boolean isMigratedAcc = true;
		if (!Util.isValid(zaid)) {
			zaid = zaaid; // last OZ account can have either zaid null or zaid is equal to ZAAID. So by default, assuming migrated acc.
			isMigratedAcc = false;
		}
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// As in getRebrandAttributeValue, non-migrated ids are redirected to the "rebrand" app
		// account, so the key is deleted where updateRebrandAttributes stored it.
		if (!isMigratedAcc) {
			AppAccount appAcc = Util.appAccountVOAPI.getAppAccountByScreenName(orgType, Long.parseLong(zaid), "rebrand");
			if (appAcc == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			zaaid = appAcc.getZaaid();
		}
		return RestProtoUtil.DELETE(Accounts.getRebrandURI(zaid, zaaid, key));
	}
	
	/**
	 * This method is used to invite the user in a given domain and send activation mail for the same
	 * It invites the user in default role - "User"
	 * @param orgType
	 * @param zaaid
	 * @param roleName
	 * @param emailId
	 * @param firstName
	 * @param lastName
	 * @param displayName
	 * @param country
	 * @param language
	 * @param timezone
	 * @param ipAddress
	 * @param referrer
	 * @param userAgent
	 * @param tm - template message or verification template used for the mail body
	 * @return boolean
	 * @throws IAMException
	 */
	@Override
	public boolean inviteUser(int orgType, String zaaid, String roleName, String emailId, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, TemplateMessageProto.TemplateMessage tm) throws IAMException {
		// The client-account check runs on the passed id before it is resolved. The existing-user
		// check below goes through getUserByEmail, so for a migrated id only a member of the app
		// account counts as existing.
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if (!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING,"App not found for the passed orgType {0}",new Object[] {orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		if(!Util.isValid(roleName)){
			roleName = "User";
        }
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if(zarid == null) {
			LOGGER.log(Level.WARNING,"The roleName not found {0}",new Object[] {roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// A user found for this email throws U106. No user is created here; the sign-up details
		// travel with the invitation mail.
		if (getUserByEmail(orgType, zaaid, emailId) != null) {
			throw new IAMException(IAMException.IAMErrorCode.U106);
		}
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (Util.isValid(zaid)) {
			isMigratedAcc = true;
		}
		else {
			zaid = zaaid; //last OZ accounts can have ZAAID same as ZAID
		}
		JSONObject dataJson = new JSONObject();
		// The digest data carries isInvitation true and the profile fields under their
		// DigestParams db names; the ZUID passed to the mail is null.
		dataJson.put("isInvitation", true);
		dataJson.put(AccountsConstants.DigestParams.FIRST_NAME.dbValue(), firstName);
		dataJson.put(AccountsConstants.DigestParams.LAST_NAME.dbValue(), lastName);
		dataJson.put(AccountsConstants.DigestParams.DISPLAY_NAME.dbValue(), displayName);
		dataJson.put(AccountsConstants.DigestParams.COUNTRY_CODE.dbValue(), country);
		dataJson.put(AccountsConstants.DigestParams.LANGUAGE.dbValue(), language);
		dataJson.put(AccountsConstants.DigestParams.TIMEZONE.dbValue(), timezone);
		dataJson.put(AccountsConstants.DigestParams.IP_ADDRESS.dbValue(), ipAddress);
		dataJson.put(AccountsConstants.DigestParams.REFERRER.dbValue(), referrer);
		dataJson.put(AccountsConstants.DigestParams.USER_AGENT.dbValue(), userAgent);
		if (isMigratedAcc) {
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, orgType, zaaid, zarid, dataJson);
		}
		else {
			ClientPortalUtil.sendInvitationMail(emailId, zaid, null, appName, tm, -1, null, null, dataJson);
		}
		return true;
	}
	
	/**
	 * The SMS invite is sent unless the send.sms.invite configuration under zaaid is exactly
	 * "false"; a missing configuration counts as enabled.
	 */
	@Override
	public String addUserWithMobileNumber(int orgType, String zaaid, String firstName, String lastName, String phoneNumber, String countryCode, String langCode, String roleName, String portalURL) throws IAMException {
		AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaaid, "send.sms.invite"));
		boolean sendSMS = true; // enabling by default
		if (conf != null && "false".equals(conf.getConfigValue())) {
			sendSMS = false;
		}
		return addUserWithMobileNumber(orgType, zaaid, firstName, lastName, phoneNumber, countryCode, langCode, roleName, portalURL, sendSMS);
	}

	/**
	 * Adds a mobile-only user to the portal and returns its ZUID. The org policy must allow
	 * configuring a primary mobile (OP116), and the role must resolve (AA105). App-account
	 * membership is added only when ClientPortalUtil.getCurrentZAAID is set. When sendSMS is true,
	 * the invite template for langCode and countryCode is queued with the portal URL filled in.
	 */
	public String addUserWithMobileNumber(int orgType, final String zaaid, String firstName, String lastName, String phoneNumber,  String countryCode, String langCode, String roleName, String portalURL, boolean sendSMS) throws IAMException
	{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		boolean isMigratedAcc = true;
		if (!Util.isValid(ClientPortalUtil.getCurrentZAAID())) {
			isMigratedAcc = false;
		}
		final String zaid = account.getZaid(); // ZOID as ZAID
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if(!Util.isValid(roleName)){
			roleName = "User";
        }
		//  validation starts
		// check for org policies
		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
		// A policy whose AllowConfigurePrimaryMobileNumber is anything other than 0 blocks the
		// add; an org without a policy allows it.
		if(orgPolicy != null) {
			if (orgPolicy.getAllowConfigurePrimaryMobileNumber() != 0) {
				throw new IAMException(IAMException.IAMErrorCode.OP116); //mobile configuration is disabled in the org		
			}
		}
		String zarid = ProtoUtil.getZarid(appName, roleName, false);
		if (!Util.isValid(zarid)) {
			LOGGER.log(Level.WARNING,"The roleName not found {0}",new Object[] {roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		// validation ends
		String zuid = ClientPortalUtil.addMobileUser(zaid, firstName, lastName, phoneNumber, countryCode, false, 0);
		// The decision uses ClientPortalUtil.getCurrentZAAID rather than comparing zaaid with the
		// account's ZAID.
		if (isMigratedAcc) {
			Util.appAccountVOAPI.addMember(orgType, Long.parseLong(zaaid), Long.parseLong(zuid), zarid);  // ensuring user is a member of portal
		}
		if (sendSMS) {
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, orgType, account.getAccountName());
			// $[PORTAL_URL] in the template is replaced with portalURL before the SMS is queued.
			message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid, null, phoneNumber, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user,null);
		}
	    return zuid;
	}

	/**
	 * Replaces a user's primary mobile. The new number is stored as a primary, unverified recovery
	 * mobile with its screen name, the old screen name and mobile are deleted, all of the user's
	 * tokens and other sessions are removed, and an SMS is optionally queued. The new number must
	 * pass the phone syntax check (false otherwise) and the org policy must allow the change
	 * (OP117). The old number must exist and the new one must be valid for countryCode (U116).
	 */
	@Override
	public boolean updateUserMobile(int orgType, String zaaid, String zuid , String oldMobileNum, String newMobileNum, String countryCode, String langCode, String portalURL, boolean isSendSMS) throws IAMException
	{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid(); // ZOID as ZAID
		if (!com.zoho.accounts.internal.util.Util.isValidPhoneNumber(newMobileNum) || !Util.isValid(oldMobileNum)) {
			return false;	
		}
		//  validation starts
		// check for org policies
		OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
		// A policy whose AllowConfigurePrimaryMobileNumber is anything other than 0 blocks the
		// change.
		if (orgPolicy != null) {
			if (orgPolicy.getAllowConfigurePrimaryMobileNumber() != 0) {
				throw new IAMException(IAMException.IAMErrorCode.OP117); //mobile configuration is disabled in the org		
			}
		}
		
		AccountsProto.Account.User.UserMobile prevUserMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));	
		
		// check and delete the existing recovery mobile number if any
		newMobileNum = newMobileNum.replaceAll("[^\\d.]", "");
		// The number has already been reduced to digits and dots, so "+91 98765-43210" is checked
		// and stored as "919876543210".
		if (prevUserMobile != null && PhoneUtil.isValidNumber(newMobileNum, countryCode.toUpperCase()))
		{	
			// creating an userMobile entry with recovery mode and as primary mobile
			AccountsProto.Account.User.UserMobile.Builder userMobile = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(newMobileNum).setCountryCode(countryCode.toUpperCase()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsPrimary(true).setIsVerified(false);
			// POSTonPUT creates the entry or overwrites an existing one for the same number.
			RestProtoUtil.POSTonPUT(Accounts.getUserMobileURI(zaid, zuid, newMobileNum), userMobile.build());
			// creating a mobile screenName for the new mobile number
			String newMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(countryCode)), newMobileNum);
			RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(zaid, zuid, newMobileScreenName), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(newMobileScreenName).setUserMobileStatus(0).build());
			// Removing the old mobile Screen name
			String oldMobileScreenName = UserPhone.formatToIAMMobile(String.valueOf(SMSUtil.getISDCode(prevUserMobile.getCountryCode())), oldMobileNum);
			// The old screen name is rebuilt from the stored mobile's country code rather than the
			// passed countryCode.
			RestProtoUtil.DELETE(Accounts.getMobileScreenNameURI(zaid, zuid, oldMobileScreenName));
			// Remove the old mobile number from userMobile
			RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobileNum));
			//Invalidating user all auth-tokens
			User user = null;
			// Failures in token and session cleanup are only logged. If fetching the user fails,
			// user stays null and the SMS is queued without it.
			try{
				RestProtoUtil.DELETE(Accounts.getUserAllDomainsTokenURI(zaid, zuid));
				user = ProtoToZliteUtil.toUser(Accounts.getUserURI(zaid, zuid).GET());
		        OAuth2Util.removeOtherSessions(user, null, null, true, false, false, true);
			}catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting user's session", e);
			}
			if (isSendSMS) {
				String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile, new Locale(langCode, countryCode), null,orgType, account.getAccountName());
				message =message.replace("$[PORTAL_URL]", portalURL);
				SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid,null, newMobileNum, countryCode, langCode,null,null, message,AccountsInternalConst.MobileSMSUseCase.update_portal_user_mobile,user);
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
		return true;
	}

	/**
	 * Queues the portal invite SMS again for a number the user already has; U116 when the number
	 * is not one of the user's mobiles.
	 */
	@Override
	public void resendSignupSMS(int orgType, String zaaid, String zuid, String mobileNum, String countryCode, String langCode, String portalURL) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
    	if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid(); // ZOID as ZAID 
		
		AccountsProto.Account.User.UserMobile userMobile = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, mobileNum));
		// The message comes from the invite_portal_user template for langCode and countryCode,
		// with $[PORTAL_URL] replaced by portalURL.
		if (Util.isValid(userMobile)) {
			//mobile found for user 
			String message = ClientPortalUtil.getPortalSMStemplate(AccountsInternalConst.MobileSMSUseCase.invite_portal_user, new Locale(langCode, countryCode), null, orgType, account.getAccountName());
			message = message.replace("$[PORTAL_URL]", portalURL);
			SMSQueue.enqueue(SMS.SMSType.verification_sms, zaaid, zuid, null, mobileNum, countryCode, langCode, null, null, message, AccountsInternalConst.MobileSMSUseCase.invite_portal_user,null);
		} else {
			//if mobile is not found for the passed user
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
	}
	
	/**
	 * Replaces a JWT client's shared key after checking the caller knows the current one. The
	 * client must exist in a client-account group (OA105) and be of a JWT type (OA108), and
	 * oldJwtSecret must equal the stored CLIENT_SHARED_KEY (JWT101). The new key comes from
	 * AppPassword.generate(40), is written with PUT and returned.
	 */
	@Override
	public String regenerateJWTSecret(String clientId, String oldJwtSecret) throws IAMException {
		String zaid = OAuth2Util.getOAuthGroupForClientID(clientId); 
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(zaid, clientId, false);
		if (client == null || !ClientPortalUtil.isClientAccount(zaid) ) {
			throw new IAMException(IAMException.IAMErrorCode.OA105); // Invalid Client
		}
		if (client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN.getType() && client.getClientType() != AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH.getType()) {
			throw new IAMException(IAMException.IAMErrorCode.OA108); // Invalid clientType
		}
		try {
			// validating old JWT secret
			String oldKey = OAuth2Util.getClientPropertyValue(client, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty());
			// A client without a stored shared key fails the same way as a wrong secret.
			if (oldKey == null || !oldKey.equals(oldJwtSecret)) {
				throw new IAMException(IAMException.IAMErrorCode.JWT101);
			}
			// generating new key	
			String jkey = MailUtil.Generator.AppPassword.generate(40);
			// Only the property value is sent, under the CLIENT_SHARED_KEY property name in the
			// URI.
			RestProtoUtil.PUT(OAuthResource.getOAuthClientPropertiesURI(zaid,clientId, AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()),OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropValue(jkey).build());
			return jkey;		
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING,"Exception occured while regerating JWT Secret: {0}", new Object[]{e});
			throw e;
		}
	}
	
	/**
	 * Creates the default auth domain under the portal ZAID when it is missing, then updates the
	 * policy through authDomainAPI, which receives the zaaid parsed as a long. A ResourceException
	 * is logged and returns false.
	 */
	@Override
	public boolean updateAuthDomainPolicy(int orgType, String zaaid, String policyName, String policyValue) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		final String zaid = account.getZaid(); // ZOID as ZAID
		AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
		if (authDomain == null) {
			String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
			Util.authDomainAPI.addAuthDomain(Long.parseLong(zaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, appName, null, null);
		}
		try {
			return Util.authDomainAPI.updateAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, policyValue);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while updating AuthDomain Policy", e);
			return false;
		}
	}
	
	/**
	 * authDomainAPI receives zaaid parsed as a long, with a null last argument.
	 */
	@Override
	public boolean deleteAuthDomainPolicy(int orgType, String zaaid, String policyName) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return Util.authDomainAPI.deleteAuthDomainPolicy(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME, policyName, null);
	}
	
	/**
	 * Returns the default auth domain's policies from authDomainAPI for zaaid parsed as a long.
	 */
	@Override
	public Map<String, String> getAuthDomainPolicies(int orgType, String zaaid) throws IAMException {
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		return Util.authDomainAPI.getAuthDomainPolicyValue(Long.parseLong(zaaid), AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME);
	}
	
	/**
	 * This method updates the passed fields of a user. 
	 * It is recommended to update the email/mobile using other api's as this api doesn't do verification and other validation checks.
	 * @param orgType
	 * @param zaaid
	 * @param zuid
	 * @param firstName
	 * @param lastName
	 * @param displayName
	 * @param gender - if not required to update, pass -1
	 * @param countryCode
	 * @param language
	 * @param dateOfBirth - if not required to update, pass -1
	 * @return boolean
	 * @throws IAMException
	 */
	@Override
	public boolean updateUserProfile(int orgType, String zaaid, String zuid, String firstName, String lastName, String displayName, int gender, String countryCode, String language, long dateOfBirth) throws IAMException {
		// The client-account check uses zaaid as passed; the ZAID used for the PUT is resolved
		// after it.
		if (!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!Util.isValid(zaid)) {
			zaid = zaaid; // last OZ accounts can have ZAAID same as ZAID
		}
		AccountsProto.Account.User.Builder user = AccountsProto.Account.User.newBuilder();
		// First name, country code and language are set only when valid. Last and display names
		// are set whenever non-null, so an empty string is sent for them as given. Gender and date
		// of birth are skipped at -1.
		if(Util.isValid(firstName)) {
			user.setFirstName(firstName);
		}
		if(lastName!=null) {
			user.setLastName(lastName);
		}
		if (displayName!=null) {
			user.setDisplayName(displayName);
		}
		if(gender != -1) {
			user.setGender(ProtoConverterUtil.getUserGender(gender));
		}
		if(Util.isValid(countryCode)) {
			user.setCountryCode(countryCode);
		}
		if(Util.isValid(language)) {
			user.setLanguageCode(language);
		}
		if(dateOfBirth != -1) {
			user.setDateOfBirth(dateOfBirth);
		}
		RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid), user.build());
		return true;
		
	}

	/**
	 * Adds the SAML configuration of the client portal identified by the ZAAID, or updates it when
	 * the portal's SAML auth domain already exists.
	 * @param orgType - The org type
	 * @param zaaid - The ZAAID
	 * @param samlLoginURL - The client SAML login URL
	 * @param samlLogoutURL - The client SAML logout URL
	 * @param publicKey - The client SAML public key
	 * @param algorithm - The client SAML algorithm
	 * @param issuer - The client SAML issuer
	 * @param jitAttributes - The JIT attributes, stored when valid
	 * @param samlAttributes - Logout, signature and SP certificate flags
	 * @return boolean - true when saved, false on an unexpected error
	 * @throws IAMException when the account is not a client account or the save fails with an IAMException
	 */
	public boolean addClientSAMLAuthForZAAID(int orgType, String zaaid, String samlLoginURL, String samlLogoutURL, String publicKey, String algorithm, String issuer, JSONObject jitAttributes, JSONObject samlAttributes) throws IAMException{
		// The id must resolve to a portal ZAID that is a client account (O101 otherwise).
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		try {
			// optBoolean gives false for missing flags. A null samlAttributes throws
			// NullPointerException, which the generic catch below turns into false.
			boolean isSAMLLogoutEnabled = samlAttributes.optBoolean(AccountsConstants.SAMLAttributes.IS_SAML_LOGOUT_ENABLED.getAttributeName());
			boolean enableSignature = samlAttributes.optBoolean(AccountsConstants.SAMLAttributes.ENABLE_SIGNATURE.getAttributeName());
			boolean generateSpCertficate = samlAttributes.optBoolean(AccountsConstants.SAMLAttributes.GENERATE_SP_CERTIFICATE.getAttributeName());
			
			AccountsProto.Account.AuthDomain.Saml.Builder samlBuilder = AccountsProto.Account.AuthDomain.Saml.newBuilder()
								.setAlgorithm(algorithm)
								.setSamlLoginUrl(samlLoginURL)
								.setSamlLogoutUrl(samlLogoutURL)
								.setPublicKey(publicKey)
								.setIsSamlLogoutEnabled(isSAMLLogoutEnabled)
								.setIssuer(issuer)
								.setIsSignatureEnabled(enableSignature);
			
			samlBuilder.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_NEW_ACS_URL.getValue());
			if(Util.isValid(jitAttributes)) {
				samlBuilder.setJitAttributes(jitAttributes.toString());
			}
			String domainName = zaaid + "_saml";
			AccountsProto.Account.AuthDomain authDomain = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName));
			if(authDomain != null) {
				// generate.sp.certificate is passed as a URI attribute on both the update and the
				// create request.
				RestProtoUtil.POSTonPUT(Accounts.getSamlURI(zaid, domainName, 0).addAttribute("generate.sp.certificate", generateSpCertficate), samlBuilder.build());
				return true;
			}
			
			AccountsProto.Account.AuthDomain.Builder authDomainBuilder = AccountsProto.Account.AuthDomain.newBuilder()
											.setDomainName(domainName);
			
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid).addAttribute("generate.sp.certificate", generateSpCertficate), 
					authDomainBuilder.setSaml(samlBuilder).build());
			
			return true;
		}
		catch(IAMException e){
			LOGGER.log(Level.WARNING, "Exception occured", e);
			throw e;
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception occured", ex);
		}
		return false;
	}
	
	/**
	 * Updates the SAML configuration of the client portal identified by the ZAAID.
	 * Same as {@link #addClientSAMLAuthForZAAID}.
	 * @return boolean - true when saved, false on an unexpected error
	 * @throws IAMException when the account is not a client account or the save fails with an IAMException
	 */
	public boolean updateClientSAMLAuthForZAAID(int orgType, String zaaid, String samlLoginURL, String samlLogoutURL, String publicKey, String algorithm, String issuer, JSONObject jitAttributes, JSONObject samlAttributes) throws IAMException{
		return addClientSAMLAuthForZAAID(orgType, zaaid, samlLoginURL, samlLogoutURL, publicKey, algorithm, issuer, jitAttributes, samlAttributes);
	}

	/**
	 * Returns a list of pending invitations sent to join the portal organization and the corresponding app.
	 * @param appName - The app name, used for migrated accounts
	 * @param zaaid - zaaid of the client organization
	 * @return List - list of invitations, or null when none could be fetched
	 * @throws IAMException when the client account is not found
	 */
	public List<Invitation> getPendingUserInvitations(String appName, String zaaid) throws IAMException{
		
		// The account must resolve to a client account (O101). A portal ZAID different from zaaid
		// marks a migrated account.
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		boolean isMigratedAcc = false;
		if(!zaid.equals(zaaid)) {
			isMigratedAcc = true;
		}

		// Only invitations with INVITE_STATUS 0 are requested.
		Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.INVITE_STATUS, 0);
		AccountsProto.Account.Invitation[] invitations = null;
		
		if(!isMigratedAcc) {
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
		}
		else {
			// For migrated accounts the criteria also names the ZAAID, app name and STATUS 1 of
			// the invitation details, and the same criteria object is applied to the
			// INVITATIONDETAILS sub-resource.
			criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName)
			.and(Accounts.RESOURCE.INVITATIONDETAILS.STATUS, 1)
			;
			
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria)
					.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria)
					.build());
		}
		
		if(invitations == null) {
			return null;
		}
		
		List<Invitation> invitationList = new ArrayList<Invitation>(invitations.length);
		for(AccountsProto.Account.Invitation invitation : invitations) {
			int invDetCount = invitation.getInvitationDetailsCount();
			// Only the first invitation detail is converted, or null when the invitation has none.
			invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
		}
		
		return invitationList;
		
	}

	
	/**
	 * Returns the invitations sent to the given email addresses.
	 * @param appName - The app name, used for migrated accounts
	 * @param zaaid - zaaid of the client organization
	 * @param email - Emails of the users
	 * @return List - list of invitations, or null when none could be fetched
	 * @throws IAMException when the client account is not found
	 */
	public List<Invitation> _getUserInvitations(String appName, String zaaid, String[] email) throws IAMException {
		
		// The account must resolve to a client account (O101). A portal ZAID different from zaaid
		// marks a migrated account.
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		boolean isMigratedAcc = false;
		if(!zaid.equals(zaaid)) {
			isMigratedAcc = true;
		}
		
		// The email array is spread as varargs into one IN criteria.
		Criteria criteria = new Criteria(Accounts.RESOURCE.INVITATION.EMAIL_ID,Criteria.Comparator.IN,(Object[])email);
		AccountsProto.Account.Invitation[] invitations = null;
		
		if(!isMigratedAcc) {
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria).build());
		}
		else {
			
			// For migrated accounts the criteria also names the ZAAID and app name, and the same
			// criteria object filters the INVITATIONDETAILS sub-resource.
			criteria.and(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, appName);
			
			invitations = RestProtoUtil.getAllMessages(Accounts.getInvitationURI(zaid).getQueryString().setCriteria(criteria)
					.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), criteria)
					.build());
			
		}
		
		if(invitations == null) {
			return null;
		}
		
		List<Invitation> invitationList = new ArrayList<Invitation>(invitations.length);
		for(AccountsProto.Account.Invitation invitation : invitations) {
			int invDetCount = invitation.getInvitationDetailsCount();
			// Only the first invitation detail is converted, or null when there is none.
			invitationList.add(ProtoToZliteUtil.toInvitation(zaid, invitation, invDetCount == 0 ? null : invitation.getInvitationDetails(0)));
		}
		
		return invitationList;
		
	}
	
	public String getSamlMetaData(int orgType, String zaaid) throws IAMException{
		
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		if(zaaid.equals(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		
		String portalUrl = null;
		List<OrgDomain> orgDomains = Util.clientPortalAPI.getAllPortalOrgDomains(zaid);
		if(orgDomains != null) {
			for(OrgDomain orgDomain : orgDomains) {
				if(orgDomain.isPrimary()) {
					// The first primary domain found is used, and the loop stops there.
					portalUrl = "https://"+orgDomain.getDomainName()+"/accounts/p/" + zaaid;
					break;
				}
			}	
		}
		if(!IAMUtil.isValid(portalUrl)) {
			throw new IAMException(IAMException.IAMErrorCode.ODM04);
		}
		
		AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(zaid, zaaid+"_"+"saml");
		try {
			return SAMLEngine.getSamlSpMetadataAuthdomain(zaaid, portalUrl, saml);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Issue while fetching SAML metadata",e);
			return null;
		}
	}

	
	/**
	 * Schedules the addition of users into the portal organization and the corresponding application.
	 * @param orgType - the org type of the application
	 * @param zaaid - zaaid of the client organization
	 * @param roleName - role to assign, "User" when not valid
	 * @param users - Users to add
	 * @param message - template message
	 * @return String - ID of the scheduled job, or null when it could not be scheduled
	 * @throws IAMException when the input is invalid or the account, app or role is not found
	 */
	public String addUsers(int orgType, String zaaid, String roleName, List<AccountsProto.Account.User> users, TemplateMessageProto.TemplateMessage message) throws IAMException{
		//Check for limits
		if(users != null && users.size() > Integer.parseInt(AccountsConfiguration.getConfiguration("portal.batch.addusers.limit", "500"))) {
			// Thrown when the list is longer than portal.batch.addusers.limit, which is 500 by
			// default. A null list skips the check.
			throw (new IAMException(IAMException.IAMErrorCode.Z101, "Users list exceeded max size"));
		}
		
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String appName = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
		if(!Util.isValid(appName)) {
			LOGGER.log(Level.WARNING, "App not found for the passed orgType {0}", new Object[]{orgType});
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		if(!Util.isValid(roleName)){   // User as default role.
			roleName = "User";
		}
		String zarid = ProtoUtil.getZarid(appName, roleName,false);
		if(zarid == null) {
			LOGGER.log(Level.WARNING, "The roleName not found {0}", new Object[]{roleName});
			throw new IAMException(IAMException.IAMErrorCode.AA105);
		}
		
		String zaid = account.getZaid();
		
		// The job id is the ZAAID and the current time in milliseconds joined with "_", so two
		// calls in the same millisecond for one ZAAID would get the same id.
		String jobID = zaaid + "_" + System.currentTimeMillis();
		
		try
		{
			
			// An INITED schedule record is stored before the task is submitted, so
			// getScheduledJobResult reports CP112 while the job has not finished.
			AccountsProto.Account.AccountScheduleDetails itemAccount = AccountsProto.Account.AccountScheduleDetails.newBuilder()
					.setJobid(jobID)
					.setStatus(AccountsInternalConst.SheduledJobStatus.INITED.getValue())
					.build();
			
			RestProtoUtil.POST(Accounts.getAccountScheduleDetailsURI(zaid), itemAccount);
			
			// The task receives the ZAAID only when it differs from the portal ZAID. Any failure
			// to record or submit is logged and makes the method return null.
			TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.PortalBulkUserAddExecutor)
			.submitTask(new PortalBulkUserImportTask(jobID, orgType, appName, zaid, (!zaid.equals(zaaid) ? zaaid : null), zarid, users, message));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while adding task to the queue", e);
			jobID = null;
		}
		return jobID;
	}
	
	/**
	 * Returns the stored result JSON for a PROCESSED job, or {"result":"success"} when no result
	 * data was stored. An INITED job throws CP112. A missing job, or one in any other status,
	 * returns null.
	 */
	public JSONObject getScheduledJobResult(String zaaid, String jobId) throws IAMException {
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid = account.getZaid();
		
		AccountsProto.Account.AccountScheduleDetails schDet = RestProtoUtil.GET(Accounts.getAccountScheduleDetailsURI(zaid, jobId));
		if(schDet != null) {
			// Empty result data is treated the same as absent and yields the success object.
			if(schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.PROCESSED.getValue()) {
				ByteString resultData = schDet.getResultData();
				return resultData != null && !resultData.isEmpty() ? (new JSONObject(resultData.toStringUtf8())) : (new JSONObject().put("result", "success"));
			}
			if(schDet.getStatus() == AccountsInternalConst.SheduledJobStatus.INITED.getValue()) {
				throw new IAMException(IAMException.IAMErrorCode.CP112);
			}
		}
		return null;
	}
	
	/**
	 * Pages through portal users with USER_STATUS 11 after currentUserMemberCheck passes. start
	 * must be 0 or more and limit between 1 and the iterator threshold, or U122 is thrown.
	 */
	public Collection<User> getUnapprovedUsers(int orgType, String zaaidOrZsoid, String zaaid, int start, int limit) throws IAMException{
		if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid();
		currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		Accounts.UserURI userUri = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, 11)).build();
		return ProtoToZliteUtil.toUsers(Util.getLong(zaid), userUri, start, limit);
	}
	
	/**
	 * Approves unapproved portal users by setting status 1, or deletes them when approve is false,
	 * in one request. Returns the ZUIDs that were skipped, or null when all found users were
	 * applied. Input is de-duplicated and limited to the iterator threshold (U122). When no users
	 * are found at all, the original array is returned whole.
	 */
	public List<String> approveClientPortalUsers(int orgType, String zaaidOrZsoid, String zaaid, String[] zuids, boolean approve) throws IAMException{
		if(zuids == null || zuids.length == 0 || zuids.length > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
		if(account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String zaid = account.getZaid();
		
		currentUserMemberCheck(orgType, Util.getLong(zaaidOrZsoid), Util.getLong(zaaid));
		
		ArrayList<String> uniqueZuids = new ArrayList<String>();
		
		for(String zuid : zuids) {
			if(Util.isValid(zuid) && !uniqueZuids.contains(zuid)) {
				uniqueZuids.add(zuid);
			}
		}
		
		List<User> users = Util.USERAPI.getUsersInternal(uniqueZuids);
		
		if(users == null || users.isEmpty()) {
			return Arrays.asList(zuids);
		}
		
		List<Long> zuidsToUpdates = new ArrayList<Long>(); 
		List<String> invalidZuids = new ArrayList<String>();
		for(User user : users) {
			// A user is applied only if it belongs to this portal ZAID and isUnapproved; every
			// other found user is reported back. ZUIDs that were not found at all appear in
			// neither list.
			if(zaid.equals(user.getZaid()) && user.isUnapproved()) {
				zuidsToUpdates.add(user.getZUID());
			}
			else {
				invalidZuids.add(user.getZuid());
			}
		}
		
		Accounts.UserURI userURI = Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuidsToUpdates.toArray())).build();
		
		if(approve) {
			RestProtoUtil.PUT(userURI, AccountsProto.Account.User.newBuilder().setUserStatus(1).build());
		}
		else {
			RestProtoUtil.DELETE(userURI);
		}
		
		return (!invalidZuids.isEmpty() ? invalidZuids : null);
	}
	
	/**
	 * Checks that the current user is a member of the service org or app account zaaidOrZsoid and
	 * that zaaid is one of its service-org ZAIDs. The value -1 throws SORG108, no current user
	 * throws AA126, a zaaid not in the list throws CP113, and a missing membership throws ACL01.
	 */
	private void currentUserMemberCheck(int orgType, long zaaidOrZsoid, long zaaid) throws IAMException {
		if(zaaidOrZsoid == -1) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		User currUser = IAMUtil.getCurrentUser();
		
		if(currUser == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA126);
		}
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The ZAIDs are looked up from orgType and the org type converted from it.
		List<Long> zaids = ServiceOrgUtil.getServiceOrgZAIDs(orgType, orgOrgType, zaaidOrZsoid);
		
		if(zaids == null || !zaids.contains(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.CP113);
		}
		
		URI memberUri;
		// For app-account org types, membership is read under the app account's portal ZAID. Other
		// types read it from the service org of the converted org type.
		if(AccountsConstants.OrgType.isAppAccountType(orgType)) {
			String zaid = RestProtoUtil.getZAIDFromZAAID(zaaidOrZsoid);
			memberUri = Accounts.getAccountMemberURI(IAMUtil.getLong(zaid), zaaidOrZsoid, orgType, currUser.getZUID());
		}
		else {
			memberUri = AccountsInternal.getServiceOrgMemberURI(orgOrgType, zaaidOrZsoid, orgType, currUser.getZUID());
		}
		
		if(RestProtoUtil.GET(memberUri) == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
	}
}
