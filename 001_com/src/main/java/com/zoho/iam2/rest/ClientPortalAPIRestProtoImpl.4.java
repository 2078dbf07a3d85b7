package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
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

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
	
	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

	@Override
	public User getUser(String zaid, String emailorphone) throws IAMException
	{
		// Returns null rather than throwing when zaid is null or the identifier is not valid.
		if(zaid != null && Util.isValid(emailorphone))
		{
			Criteria c = null;
			if(IAMUtil.isValidEmailId(emailorphone))
			{
				c = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, emailorphone);
			}
			else if(IAMUtil.isValidIAMMobileFormat(emailorphone) || IAMUtil.isValidPhoneNumber(emailorphone))
			{
				if(!emailorphone.contains("-")) //getting country code(given only iso i.e ,in), only if countrycode is not available from ph no.
				{
					// The stored mobile record supplies the country code. If none is found, the
					// input is used unchanged.
					AccountsProto.Account.User.UserMobile um = RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, "_@DOUBLE_SLASH@", emailorphone));
					if(um != null)
					{
						// The ISD code for the stored country code is prefixed so the value
						// matches the MOBILE_SCREEN_NAME format.
						emailorphone = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(um.getCountryCode())+"", emailorphone);
					}
				}
				c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, emailorphone);
			}
			else
			{
				// Anything that is neither an email nor a phone number is looked up as a screen
				// name.
				c = new Criteria(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME, emailorphone);
			}
			
			Accounts.UserURI uri = Accounts.getUserURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();
			AccountsProto.Account.User user = RestProtoUtil.GET(ProtoToZliteUtil.toUserURIWithSubResources(uri));
			return ProtoToZliteUtil.toUser(user);
		}
		return null;
	}


	@Override
	public List<User> _getUsers(String zaid, String[] mails) throws IAMException
	{
		// Only client accounts are served; anything else gets O101.
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
	
		ArrayList<String> zuidList = new ArrayList<String>(mails.length);
		List<String> mobileList = new ArrayList<String>(mails.length);
		List<String> emailsList = new ArrayList<String>(mails.length);
		UserAPIRestProtoImpl userAPIRestImpl = new UserAPIRestProtoImpl();
		for (String mailorphone: mails)
		{
			// Duplicates are skipped. Values that are neither an email nor a phone number are
			// dropped silently.
			if(IAMUtil.isValidEmailId(mailorphone) && !emailsList.contains(mailorphone))
			{
				emailsList.add(mailorphone);
			}
			else if(IAMUtil.isValidPhoneNumber(mailorphone) && !mobileList.contains(mailorphone))
			{
				mobileList.add(mailorphone);
			}
		}
		// Emails and mobiles are queried separately, so a user matched by both adds its zuid
		// twice.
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

	@SuppressWarnings("deprecation")
	@Override
	public List<User> _getUsers(int orgType,String zaaid, String[] userIdentifiers, boolean isZuid) throws IAMException
	{

		// A null, empty or over-threshold identifier array falls through to U122 at the end.
		if(userIdentifiers != null && userIdentifiers.length>0 &&  userIdentifiers.length <= IAMUtil.getIteratorThreshold())
		{
			AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(zaaid);
			if(account == null)
			{
				throw new IAMException(IAMException.IAMErrorCode.O101);				
			}

			String zaid = account.getZaid();
			// The account is treated as migrated when the resolved zaid differs from the given
			// zaaid. In that case results are limited to zuids that are members of the app account
			// service.
			boolean isMigratedAcc = !zaid.equals(zaaid);
			if(isZuid)
			{
				String[] validZuids;
				if(isMigratedAcc)
				{
					// For migrated accounts, only zuids that are app account members are queried.
					// This returns null, not an empty list, when none match.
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
				// Sets drop duplicate identifiers. Identifiers that fail IAMUtil.isValid are
				// skipped.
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

				// The groups are ORed into one query. If no identifier fits any group, criteria
				// stays null and getUsersInternalLocal returns null.
				Criteria criteria = null;
				if(!emails.isEmpty())
				{
					criteria = new Criteria(Accounts.RESOURCE.USEREMAIL.EMAIL_ID, Criteria.Comparator.IN, emails);
				}
				if(!mobiles.isEmpty())
				{
					Criteria c = new Criteria(Accounts.RESOURCE.MOBILESCREENNAME.MOBILE_SCREEN_NAME, Criteria.Comparator.IN, mobiles);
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
					// Collectors.toMap throws IllegalStateException if two users share a zuid.
					Map<String,User> zuidVsUsers = users.stream().collect(Collectors.toMap(User::getZuid, u->u));
					String[] validZuids = getZuidsPresentUnderAppService(orgType, zaaid, zuidVsUsers.keySet().toArray(new String[zuidVsUsers.size()]));
					if(validZuids == null ||  validZuids.length <= 0)
					{
						return null;
					}
					// The result follows the order of validZuids, not the order of the query
					// result.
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

	@SuppressWarnings("deprecation")
	private List<User> getUsersInternalLocal(String zaid,Criteria criteria) throws IAMException
	{
		if(criteria != null)
		{
			List<User> userList = new ArrayList<User>();

			// Only users with status 3 or below, or exactly 5, 6, 7 or 9, are returned. Statuses
			// 4, 8 and anything above 9 other than 9 are filtered out for every lookup that goes
			// through here.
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
		// A null criteria yields null. A query with no hits yields an empty list.
		return null;		
	}

	private static String[] getZuidsPresentUnderAppService(int orgType,String zaaid,String[] zuids) throws IAMException
	{
		// AA103 when no app account exists for orgType and zaaid.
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
		// Returns each member's zid. This can be an empty array when GETS returns no members.
		return Stream.of(memb).map(AccountsProto.Account.AppAccount.AppAccountService.AccountMember::getZid).toArray(String[]::new);
	}

	/**
	 * Defaults isSAMLLogoutEnabled to false; the chained overloads then default issuer and
	 * jitAttributes to null.
	 */
	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm) throws IAMException
	{
		return addClientSAMLAuth(zaid,samlLoginURL,samlLogoutURL,changePasswordURL,publicKey,algorithm,false);
	}

	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm,boolean isSAMLLogoutEnabled) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, null);
	}

	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm,boolean isSAMLLogoutEnabled,String issuer) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled, issuer, null);
	}

	public boolean addClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL, String publicKey,String algorithm,boolean isSAMLLogoutEnabled,String issuer,JSONObject jitAttributes) throws IAMException
	{
		// The portal zaid is resolved before the client-account check, so the check and all writes
		// use it.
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
				s.setJitAttributes(jitAttributes.toString()).build();
			}

			// Whether the "saml" domain exists decides between creating the domain and updating
			// only its Saml sub-resource. Allowed and configured auth types are set only on
			// creation.
			AccountsProto.Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, "saml"));
			if(ad == null)
			{
				// A new domain gets the same SAML-only value for both allowed and configured auth
				// types.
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

	public AccountsProto.Account.AuthDomain.Saml getClientSAMLAuthConfigForZAAID(String zaaid) throws IAMException
	{
		String zaid =RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The per-app-account domain name is zaaid plus "_saml", e.g. zaaid "123" gives
		// "123_saml".
		String authDomain = zaaid+"_saml";
		return Util.ORGAPI.getSaml(zaid, authDomain);
	}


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
			// The config is marked WITH_NEW_ACS_URL. The shared "saml" domain path never sets
			// this.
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
				// Unlike the "saml" path, the new domain is posted without allowed or configured
				// auth types.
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


	public boolean updateClientSAMLAuthForZAAID(String zaaid, String samlLoginURL, String samlLogoutURL,String changePasswordURL, String publicKey, String algorithm, boolean isSAMLLogoutEnabled) throws IAMException
	{
		// Update is the same upsert as add, with issuer and JIT attributes cleared to null.
		return addClientSAMLAuthForZAAID(zaaid, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSAMLLogoutEnabled,null,null);
	}

	public boolean deleteClientSAMLAuthForZAAID(String zaaid) throws IAMException
	{
		String zaid =RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
		try 
		{
			String authDomain = zaaid+"_saml";
			// Any failure while deleting is logged and reported as false. deleteClientSAMLAuth
			// lets exceptions propagate instead.
			return RestProtoUtil.DELETE(Accounts.getSamlURI(zaid, authDomain));
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.WARNING,"Exception occured",e);
			return false;
		}
	}

	public boolean deleteClientSAMLAuth(String zaid) throws IAMException {

		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid)){
			throw new IAMException(IAMException.IAMErrorCode.O101);				
		}
		return RestProtoUtil.DELETE(Accounts.getSamlURI(zaid, "saml"));
	}

	public boolean updateClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL,String publicKey,String algorithm) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL,samlLogoutURL, changePasswordURL, publicKey, algorithm);
	}
	public boolean updateClientSAMLAuth(String zaid, String samlLoginURL,String samlLogoutURL, String changePasswordURL,String publicKey,String algorithm, boolean isSAMLLogoutEnabled) throws IAMException
	{
		return addClientSAMLAuth(zaid, samlLoginURL,samlLogoutURL, changePasswordURL, publicKey, algorithm,isSAMLLogoutEnabled);
	}

	public boolean updateOAuthClientRedirectURL(String zaid, String clientID,
			String oldRedirectURL, String newRedirectURL) throws IAMException {

		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		// Returns false without any call when either URL is invalid.
		if(Util.isValid(oldRedirectURL) && Util.isValid(newRedirectURL))
		{
			// The existing redirect URL is addressed by the perma link computed from it. Success
			// means the PUT returned a URI.
			URI uri = RestProtoUtil.PUT(OAuthResource.getOAuthRedirectURLURI(zaid, clientID, AccountsUtil.computeAutoPermaLink(oldRedirectURL)), OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(newRedirectURL).build());
			return (uri != null);
		}
		return false;
	}
}
