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

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	private static final int		CLIENTPORTALCLIENTLIMIT			= 20;
	private OrgModelPortalUtil   util = new OrgModelPortalUtil();
	
	public boolean updateUserEmailAddress(int orgType, String zaaid, String zuid, String newEmailAddress, String oldEmailAddress,boolean sendMail, TemplateMessageProto.TemplateMessage tm) throws IAMException{
		
		boolean isMigratedAcc = false;
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (Util.isValid(zaid)) {
			isMigratedAcc = true;
		}
		// A zaaid that maps to a zaid is a migrated account and the mapped zaid is used. Otherwise
		// the given id is itself taken as the zaid.
		zaid = isMigratedAcc ? zaid : zaaid;
		// Each id form is resolved first, and anything that is not a client account is rejected
		// with O101 before any data is read or written.
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!IAMUtil.isValidEmailId(newEmailAddress) || !IAMUtil.isValidEmailId(oldEmailAddress)) {
			throw new IAMException(IAMException.IAMErrorCode.U104);
		}
		
		AccountsProto.Account.User.UserEmail oldEmailResource = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
		if(oldEmailResource == null){
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}
		
		boolean isAdded = false;
		
		Accounts.UserEmailURI emailURi = Accounts.getUserEmailURI(zaid, zuid);
		emailURi.addAttribute("X_FWD_IAM2_API", "true");
		// Exactly one mail path runs. With no template, the server is asked to send its own mail
		// through the send.mail attribute. With a template, the invitation mail is sent below,
		// after the swap succeeds.
		if (sendMail && tm == null) {
			emailURi.addAttribute("send.mail", "true");
		}
		// The new address is added unverified and takes over the old one's primary flag. The old
		// address is deleted only if this POST returned a resource, so a failed add leaves it in
		// place.
		isAdded = RestProtoUtil.POST(emailURi, AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(newEmailAddress).setIsVerified(false).setIsPrimary(oldEmailResource.getIsPrimary()).build()) != null;
		
		if(isAdded){
			RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid, oldEmailAddress));
			if (sendMail && (tm != null)) {
				int serviceType = -1;
				String appName = null;
				serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
				// appName stays null when the org type does not convert to a service type, for
				// example the -1 passed by the short overload.
				appName = serviceType != -1? ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true) : appName;  
				ClientPortalUtil.sendInvitationMail(newEmailAddress,zaid,zuid,appName, tm, orgType, zaaid,null,null);
			}
		}
		return isAdded;
	}

	public boolean updateUserEmailAddress(String zaid, String zuid, String newEmailAddress, String oldEmailAddress,boolean sendMail) throws IAMException{
		// Passing -1 as org type and no template means any mail goes through the send.mail
		// attribute.
		return updateUserEmailAddress(-1, zaid, zuid, newEmailAddress, oldEmailAddress, sendMail, null); 
	}
	
	public boolean  updateUserMobile(String zaid, String zuid, String oldMobile, String newMobile, String countryCode, String language, String msg) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		boolean isAdded = false;

		JSONObject dataJson = new JSONObject();
		Map<String, Object> rootMap = new HashMap<String, Object>();
		if (!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (!PhoneUtil.isValidNumber(newMobile, countryCode.toUpperCase())) {
			throw new IAMException(IAMException.IAMErrorCode.U103,"Invalid Mobile Number");
		}
		if (!IAMUtil.isValidEmailId(oldMobile) || !IAMUtil.isValidEmailId(newMobile)) {
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
		AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
		
		if(um == null){
			throw new IAMException(IAMException.IAMErrorCode.U116);
		}
		
		// The steps run in order: add the new screen name, add the new mobile, drop the old mobile
		// and screen name, set a one-time password, then send the SMS. Any exception is logged and
		// returns false, and steps already done are not undone.
		try {
			RestProtoUtil.POST(Accounts.getMobileScreenNameURI(zaid, zuid),AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(UserPhone.formatToIAMMobile((SMSUtil.getISDCode(countryCode)+""), newMobile)).setUserMobileStatus(0).build());
			
			isAdded = RestProtoUtil.POST(Accounts.getUserMobileURI(zaid, zuid, newMobile),AccountsProto.Account.User.UserMobile.newBuilder().setMobile(newMobile).setIsVerified(false).setCountryCode(countryCode).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).build()) != null;
			
			RestProtoUtil.DELETE(Accounts.getUserMobileURI(zaid, zuid, oldMobile));
			RestProtoUtil.DELETE(Accounts.getScreenNameURI(zaid, zuid, oldMobile));
		
			String password = MailUtil.Generator.VerificationCode.generate();
			dataJson.put("ONE_TIME_PASSWORD", password);
			rootMap.put("ztpl", dataJson);
			// The generated code is stored on the user as a one-time password and also placed
			// under ztpl.ONE_TIME_PASSWORD. That lets the rendered message carry it.
			RestProtoUtil.PUT(Accounts.getUserURI(zaid, zuid),AccountsProto.Account.User.newBuilder().setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true)).build()).getResourceInstance();
			
			msg = TemplateLoader.loadString("plaintext", msg, language, rootMap);
			sendSMS(zaid, newMobile, countryCode, language, msg);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			return false;
		}
		// Only the POST of the new mobile decides the result. The old entries are deleted whatever
		// it returned.
		return isAdded;
	}

	public boolean  addClientPortalConfiguration(String zaid, String configName, String configValue) throws IAMException{
		boolean isMigratedAcc = false;
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
		if (Util.isValid(clientZaid)) {
			isMigratedAcc = true;
		}
		AccountsProto.Account account = isMigratedAcc ? ClientPortalUtil.getClientAccount(clientZaid) : ClientPortalUtil.getClientAccount(zaid);		
		if(account == null){
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(!account.getIsEnabled()){
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		
		if(isMigratedAcc){
			AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
			// For migrated accounts, configurations not marked as app account attributes, and any
			// name starting with domain_selector, are stored on the client zaid's account
			// configuration. All others, including unknown names, become attributes keyed by
			// client zaid and zaaid.
			if((cpConf != null && !cpConf.getIsAppAccountAttribute()) || configName.startsWith("domain_selector")){
				return RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(clientZaid, configName), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build()) != null; 
			}
			// The value must be strictly below a configured max limit, and -1 means no limit. With
			// a max of 20, "19" passes and "20" throws CP109. A non-numeric value throws
			// NumberFormatException here.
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
			// Only known app account attributes are deleted from the attribute store. Everything
			// else falls through to the account configuration delete.
			if ((config != null) && (config.getIsAppAccountAttribute())) {
				return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(zaid, zaaid, configName));
			}
		}
		return RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
	}

	@Override
	public String getClientPortalConfiguration(String zaid, String configName) throws IAMException{
		boolean isMigratedAcc = false;
		String clientZaid = RestProtoUtil.getZAIDFromZAAID(zaid);
		if (Util.isValid(clientZaid)) {
			isMigratedAcc = true;
			}
		boolean isClientAcc = isMigratedAcc ? ClientPortalUtil.isClientAccount(clientZaid) :
			ClientPortalUtil.isClientAccount(zaid);
			if (!isClientAcc) {
				throw new IAMException(IAMException.IAMErrorCode.O101);
			}
		if(isMigratedAcc){
			AccountsInternalConst.ClientPortalConfiguration cpConf = AccountsInternalConst.ClientPortalConfiguration.getConfiguration(configName);
			// Reads follow the same routing as addClientPortalConfiguration, so a value is read
			// from the place it was written.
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

	@Override
	public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope, boolean isInternal) throws IAMException{
	    if (!ClientPortalUtil.isClientAccount(zaid)) {
	        throw new IAMException(IAMException.IAMErrorCode.O101);
	    }
		throw new RuntimeException("Method removed");
	}
	
	public User validateClientAuthToken(String zaid, String authtoken, String serviceName, String scope) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        // Scopes are fetched as a sub-resource of the token, so the scope check below needs no
        // second call.
        AccountsProto.Account.User.AuthToken authToken = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(zaid, "_@DOUBLE_SLASH@", authtoken).addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table()));
		if(authToken == null){
			throw new IAMException(IAMException.IAMErrorCode.Z101,"INVALID_TICKET");
		}
        // Only tokens of the authtoken type are accepted. Any other type gets the same
        // INVALID_TICKET error as a missing token.
        if (AccountsConstants.TokenType.authtoken.dbValue().equalsIgnoreCase(authToken.getTokenType())) {

		    List<Integer> iscScopeIdList = new ArrayList<>();
		    
		    // A token with no scopes still reaches validation, with an empty id list.
		    if (authToken.getAuthTokenScopeCount() > 0 && authToken.getAuthTokenScopeList() != null) {
                List<AccountsProto.Account.User.AuthToken.AuthTokenScope> scopes = authToken.getAuthTokenScopeList();

                for (AccountsProto.Account.User.AuthToken.AuthTokenScope iscs : scopes) {
                    iscScopeIdList.add(Integer.parseInt(String.valueOf(iscs.getScopeId())));
                }
            }
		   

            boolean isValid = ClientPortalUtil.validateAuthTokenScope(serviceName, iscScopeIdList, scope);
            if (isValid) {
            	// The user returned is the owner recorded as the token's parent.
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
		// A value containing "@" is treated as an email address. Anything else, including null,
		// goes down the screen name path, where null or an invalid name throws U103.
		if(emailId!=null && emailId.contains("@")) //Add Secondary Email
		{
			if(!IAMUtil.isValidEmailId(emailId))
			{
				throw new IAMException(IAMException.IAMErrorCode.U104);
			}
			
			AccountsProto.Account.User.UserEmail extemail  = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(Accounts.getUserEmailURI(zaid, "_@DOUBLE_SLASH@", emailId));
			// An address that already exists is rejected with U106 before anything is posted.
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
			String screenName = emailId;
			if(screenName!=null && IAMUtil.isValidScreenName(screenName))
			{
				AccountsProto.Account.User.ScreenName.Builder snameBuilder = AccountsProto.Account.User.ScreenName.newBuilder();
				// Screen names are stored in lower case and are never set as login names.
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
			// Only a verified address that is not already primary gets promoted. An unverified or
			// already-primary address returns false, while an unknown address throws U102 above.
			if (!extemail.getIsPrimary() && extemail.getIsVerified()) {
				Accounts.UserEmailURI iuri = Accounts.getUserEmailURI(zaid, zuid, emailId);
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
	
	@Override
	public String addUser(String zaid, String emailId, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendMail) throws IAMException {
		// This overload adds the user without a screen name.
		return addUser(zaid, emailId, null, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendMail);
	}

	public String addUser(String zaid, String emailId, String screenName, String password, String firstName, String lastName, String displayName, String country, String language, String timezone, String ipAddress, String referrer, String userAgent, boolean sendMail) throws IAMException{
		// The user is always added with 0 and false for the last two arguments.
		return ClientPortalUtil.addUser(zaid, emailId, screenName, password, firstName, lastName, displayName, country, language, timezone, ipAddress, referrer, userAgent, sendMail, 0, false);
	}
}
