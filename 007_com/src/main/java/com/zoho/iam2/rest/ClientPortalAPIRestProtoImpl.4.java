package com.zoho.iam2.rest;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.NotificationUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi{

	private static final Logger LOGGER =  Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	public boolean deletePhoneBridgeInteg(int orgType, String zaaid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
        String clientID = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
        OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
        // The refresh token is stored encrypted. A decrypt failure returns false before anything
        // is revoked or deleted, leaving the configs intact.
        String refreshToken =getClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName());
        try {
        	refreshToken = CryptoUtil.EARDecrypt("iamsecret", refreshToken, true);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting refresh token");
			return false;
		}
        // The token is revoked before its config is deleted, because after deletion it could no
        // longer be read.
        OAuth2Util.deleteRefreshToken(oauthClient, refreshToken, false, AccountsInternalConst.OAuthTokenRevokeReason.user_revoked,true);
        String[] pbConfs = {AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName()};
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        // When no zaid maps to the zaaid, the zaaid itself addresses the configs.
        if(!Util.isValid(zaid)) {
        	zaid = zaaid;
        }
        for(String configName: pbConfs) {
        	RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, configName));
        }
        // Both the notification and the local clear use this same zaaid-based key.
        String cacheKey = "phonebridge_"+zaaid;
		NotificationUtil.notifyAccessTokenGeneratorClear(cacheKey);
		AccessTokenGenerator.clearAccessToken(cacheKey);
		return true;
	}

	public boolean updateSAMLstatus(String zaid, boolean status) throws IAMException{
		// The flag is set on the thread before the shared path runs, and -1 is passed as orgType.
		ThreadLocalObjects.addToThreadLocal("APIWithoutType", true);
		return updateSAMLstatusForZaaid(-1, zaid, status);
	}
	public boolean updateSAMLstatusForZaaid(int orgType, String zaaid, boolean status) throws IAMException{
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, zaaid);
        AccountsProto.Account account = (AccountsProto.Account)validatedMap.get("account");
		// SAML can only be toggled once a SAML config exists for the portal.
		if (Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(zaaid) == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.SAML103);
        }
		
		// The routing policy is updated before SAML is enabled or disabled on the default policy.
		updateDefaultRoutingPolicy(account.getZaid(), AccountsConstants.SignInPrimaryModes.SAML, status);
        AccountsProto.Account.SAMLAuthentication.Builder sbuilder = AccountsProto.Account.SAMLAuthentication.newBuilder().setIsEnabled(status);
		RestProtoUtil.PUT(Accounts.getSAMLAuthenticationURI(account.getZaid(), ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId()), sbuilder.build()); 
		return true;
		
	}
	public boolean disableZohoAuth(String zaid) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
        AccountsProto.Account account = ClientPortalUtil.getClientAccount(zaid);
        if (account == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (!account.getIsEnabled())
        {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }
		String configKey  = ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix();
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+configKey+".clientid")); 
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+configKey+".clientsecret")); 
		
		AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,  "client.allowed.idps")); 
		// The stored value is a pipe-separated list that is compiled as a regex, so "a|b" matches
		// the prefix "b" only when the whole prefix equals one of the alternatives. The list is
		// rewritten only when this prefix is currently allowed.
		if(ac != null && Pattern.compile(ac.getConfigValue()).matcher(configKey).matches()){
		   StringBuilder newIDP = new StringBuilder();
		   for(String idp:ac.getConfigValue().split("\\|"))
			 {
				// Entries are removed case-insensitively, and the remaining ones keep their order.
				if(!idp.equalsIgnoreCase(configKey)){
				   newIDP.append(idp+"|");
			   } 
			}   
			// Every kept entry gets a trailing "|", so "a|b|" is stored as "a|b". If nothing is
			// left, the config is deleted rather than stored empty.
			if(newIDP.length() > 0){
			RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), 
					AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0,newIDP.toString().length()-1)).build()); 
			}
			else{
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps")); 
			}
		}
		return true;
	}
	public List<Integer> getEnabledFederatedIDPs(int orgType, String portalId) throws IAMException{
		ClientPortalUtil.validateIAM2APIPortal(orgType, portalId);
		String enabledIDPs = Util.clientPortalAPI.getClientPortalConfiguration(portalId, AccountsInternalConst.ClientPortalConfiguration.CLIENT_ALLOWED_IDPS.getConfigName());
		if(!IAMUtil.isValid(enabledIDPs)){
			// Returns null when nothing is configured, and an empty list when the config matches
			// no provider.
			return null;
		}
		List<Integer> enabledIDPsList = new ArrayList<>();
		Pattern enabledIDPsPattern = Pattern.compile(enabledIDPs);
		for(ClientOpenIDConsumer.ClientFederatedDetails cfd : ClientOpenIDConsumer.ClientFederatedDetails.values()){
			if(enabledIDPsPattern.matcher(cfd.getProviderPrefix()).matches()){
				enabledIDPsList.add(cfd.getIDP());
			}
		}
		return enabledIDPsList;
	}
	public boolean changePassword(String zaid, long zuid, String oldPassword, String newPassword) throws IAMException
	{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (!ClientPortalUtil.isClientAccount(zaid))
           {
        	throw new IAMException(IAMException.IAMErrorCode.O101);
           }
		
		Accounts.UserURI useruri = Accounts.getUserURI(zaid,zuid);
		AccountsProto.Account.User user =(AccountsProto.Account.User)RestProtoUtil.GET(useruri);
		if(user == null)
		  {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		  }
        // Validity is checked on the untrimmed new password, but the trimmed value is what gets
        // stored.
        if (ProtoUtil.verifyPassword(zaid, zuid, oldPassword) && Util.isValid(newPassword))
           {
			newPassword=newPassword.trim();
			RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), 
			        AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).build());
			
			String currentTicket = IAMUtil.getCurrentTicket();
			// Only a ticket-authenticated caller keeps its own session. Any other token type
			// closes all sessions.
			if(IAMUtil.isValid(currentTicket) && (IAMUtil.TokenType.TICKET == IAMUtil.getCurrentTokenType()))
			{
			 Util.USERAPI.closeOtherSessions(zuid, currentTicket);
	        }
			else{
				Util.USERAPI.closeAllSessions(zuid);
			}
			return true;
	    }
     // Reached both for a wrong old password and for an invalid new one.
     throw new IAMException(IAMException.IAMErrorCode.U110);
	}
	public boolean disableThirdPartyFederation(String zaid, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		// Type 0 is rejected before any provider lookup.
		if (type == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    	String prefix = fedMobil.getProviderPrefix();
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+prefix+".clientid")); 
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client."+prefix+".clientsecret")); 
		
		AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,  "client.allowed.idps")); 
		// This is the same regex check and rewrite as in disableZohoAuth, applied to the prefix of
		// the given type.
		if(ac != null && Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()){
		   StringBuilder newIDP = new StringBuilder();
		   for(String idp:ac.getConfigValue().split("\\|"))
			 {
				if(!idp.equalsIgnoreCase(prefix)){
				   newIDP.append(idp+"|");
			   } 
			}   
			if(newIDP.length() > 0){
			RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), 
					AccountsProto.Account.AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0,newIDP.toString().length()-1)).build()); 
			}
			else{
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps")); 
			}
		}
		return true;
	}
	
	public boolean enableThirdPartyFederation(String zaid, String clientID, String clientSecret, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if (type == 0)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
		
		String prefix = fedMobil.getProviderPrefix();
		// The client ID and secret are written before the allowed-IDP list, so the list never
		// names a provider without credentials.
		RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+prefix+".clientid").setConfigValue(clientID).build()); 
		RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+prefix+".clientsecret").setConfigValue(clientSecret).build()); 
		
		AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,  "client.allowed.idps")); 
		// The prefix is appended only when it is not already matched, so repeated enabling never
		// adds it twice. For example, "a" becomes "a|b", and a missing config becomes just "b".
		if(ac == null || !Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()){
	        String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
	        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), 
	        		AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(prefix)).build()); 
		}
		return true;
	}
	
	public boolean addFederationLoginCustomScopes(String zaid, List<String> scopes, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        
        String[] defaultScopes = fedMobil.getDefaultScopes();
        
        //Adding default scopes if not present
        for(String scp : defaultScopes) {
			// The caller's list is modified in place, so it must be mutable. Default scopes are
			// added only when absent.
			if(!scopes.contains(scp)) {
				scopes.add(scp);
			}
		}
		
		String delimiter = fedMobil.getScopeDelimiter();
        
        //Constructing a argument scopeNames string from arguments scopes
        StringBuilder scpBuilder = new StringBuilder("");
        for(String scope : scopes) {
        	scpBuilder.append(scope);
			scpBuilder.append(delimiter);
		}
        
        // Removes one character, which is the whole trailing delimiter only when the delimiter is
        // one character long. With a space delimiter, [x, y] gives "x y " and then "x y".
        scpBuilder.deleteCharAt(scpBuilder.length() - 1);
        
		String prefix = fedMobil.getProviderPrefix();
		String scopeNames = scpBuilder.toString();
		// Any existing scopes for this provider are overwritten, not merged.
		RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client."+prefix+".scopes"), 
        AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+prefix+".scopes").setConfigValue(scopeNames).build());
		
		return true;
	}
	
	public String getFederationLoginCustomScopes(String zaid, int type) throws IAMException{
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		ClientOpenIDConsumer.ClientFederatedDetails fedMobil = ClientOpenIDConsumer.ClientFederatedDetails.valueOfInt(type);
        if (fedMobil == null)
        {
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
        AccountsProto.Account.AccountConfiguration conf =  (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client."+fedMobil.getProviderPrefix()+".scopes"));
        if(conf != null)
        {        	 
        	return conf.getConfigValue();
        }
        // Null means no custom scopes are stored.
        return null;
	}

    @Override
    public JSONObject getFederatedSigninTokenResponse(String zaid, String zuid, int type) throws IAMException {
        // This method always throws.
        throw new UnsupportedOperationException("Database operation is not supported for this api");
    }
    public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfig(String zaid) throws IAMException{
		return getClientSAMLAuthConfigForZAAID(zaid);
	}
	
/**
 *
 * It internally uses _getUsers method
 *
 *
 * @param zaid the zaid
 * @param mails the list of mail address or phone number
 * @return list of User for the given list of mail address or phone number
 * @throws IAMException the IAM exception
 */
public List<User> getUsers(String zaid, String[] mails) throws IAMException{
	return  Util.clientPortalAPI._getUsers(zaid, mails);
}
	
	
@Override
public User getUser(String zaid, String emailorphone) throws IAMException{
		
		// Null is returned for a null zaid or an invalid identifier, before the account is
		// checked.
		if(zaid == null || !Util.isValid(emailorphone))
			{
			return null;
			}
		
		if (!ClientPortalUtil.isClientAccount(zaid))
         {
       	  throw new IAMException(IAMException.IAMErrorCode.O101);
         }
		
		Criteria c = null;
		
		// The order of checks decides the lookup: email first, then IAM mobile format, then a
		// plain phone number, and otherwise a screen name.
		if(IAMUtil.isValidEmailId(emailorphone))
			{
			c = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,emailorphone);
			}
		else if(IAMUtil.isValidIAMMobileFormat(emailorphone))
			{
			c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME,emailorphone);
			}
		else if(IAMUtil.isValidPhoneNumber(emailorphone))
			{
			// A number without "-" is looked up as a stored mobile so it can be rewritten in IAM
			// form with that record's ISD code. If no record is found, the number is used as
			// given.
			if(!emailorphone.contains("-"))
				{
				com.zoho.accounts.AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile)RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@", emailorphone));
				if(um != null)
					{
					emailorphone = UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(um.getCountryCode()),emailorphone);
					}
				}
			// A phone-like value may match either a mobile screen name or a plain screen name.
			c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME,emailorphone).or(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}
		else
			{
			c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME,emailorphone);
			}
		
		Accounts.UserURI uri = Accounts.getUserURI(zaid,"_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
        AccountsProto.Account.User user = (AccountsProto.Account.User)RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
      
		return ProtoToZliteUtil.toUser(user);
	}	


/**
*
* This method returns the list of User for the given mail list
*
*
* @param zaid the zaid
* @param mails the list of mail address or phone number
* @return list of User for the given list of mail address or phone number
* @throws IAMException the IAM exception
*/
@Override
public List<User> _getUsers(String zaid, String[] mails) throws IAMException
		{
        if(!ClientPortalUtil.isClientAccount(zaid))
           {
        	throw new IAMException(IAMException.IAMErrorCode.O101);
           }
        ArrayList<String> zuidList = new ArrayList<String>(mails.length);
        List<String> mobileList = new ArrayList<String>(mails.length);
        List<String> emailsList = new ArrayList<String>(mails.length);
        AccountsProto.Account.User[] user;
        com.zoho.iam2.rest.UserAPIRestProtoImpl userAPIRestImpl =  new com.zoho.iam2.rest.UserAPIRestProtoImpl();
        for (String mailorphone : mails)
        {
            // Email is tested first, so a value valid as both goes to the email list. Repeated
            // values are skipped, and values that are neither are ignored.
            if (IAMUtil.isValidEmailId(mailorphone) && !emailsList.contains(mailorphone))
            { 
                emailsList.add(mailorphone);
            }
            else if (IAMUtil.isValidPhoneNumber(mailorphone) && !mobileList.contains(mailorphone))
            {
                mobileList.add(mailorphone);
            }
        }
        if(emailsList.size() >0)
          {
        	user = (AccountsProto.Account.User[])RestProtoUtil.GETS(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID,Criteria.Comparator.IN,emailsList)).build());
 			if(user != null && user.length > 0)
			  {
 				for(AccountsProto.Account.User u : user) 
 				  {
					zuidList.add(String.valueOf(u.getZuid())); 
				  }
			  }
          }
        if(mobileList.size() >0)
        {
        	user = (AccountsProto.Account.User[])RestProtoUtil.GETS(Accounts.getUserURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE,Criteria.Comparator.IN,mobileList)).build());
        	if(user != null && user.length > 0)
        	  {
        		for(AccountsProto.Account.User u : user)
        			{
        			   zuidList.add(String.valueOf(u.getZuid())); 
        			}
        	  }
        }
        // If nothing matched, an empty zuid list is passed on.
        return userAPIRestImpl.getUsersInternal(zaid, zuidList);
     }


}
