package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer.ClientFederatedDetails;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuth2Util.OAuthAppGroup;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.ClientPortalConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants.OAuthRedirectType;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.ResourceException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client portal operations backed by REST calls on account resources; most methods resolve the
 * portal ZAID first and reject accounts that are not client accounts with O101.
 */
public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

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
			// Three redirect URIs are registered: the shared callback, the per-ZAID callback and
			// the federation callback, which depends on whether the account was migrated.
			String[] url = new String[3];
			url[0] = IAMProxy.getClientServerURL() + "/accounts/extoauth/clientcallback";
			url[1] = IAMProxy.getClientServerURL() + "/accounts/extoauth/" + zaid + "/clientcallback";
			url[2] = ClientPortalUtil.getFederationCallbackURL(zaid, zaaid, isMigratedAcc);
			String[] scopes = { "email", "AAAServer.profile.READ" };
			List<OAuthScopeDetails> oauthScopeDetails = new OAuthParams().setScopes(scopes).getScopesDetail();
			String ipAddress = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr() : null;
			String userAgent = IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent") : null;
			User adminuser = Util.USERAPI.getUserFromZUID(adminZuid);
			JSONObject jsobj = OAuth2Util.createOAuthClient(OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(), adminuser, clientName, IAMProxy.getClientServerURL(),null, url, OAuthRedirectType.SERVER, oauthScopeDetails, null, 1, 0, ipAddress, userAgent);
			String clientID = (String) jsobj.get("client_id");
			String clientSecret = (String) jsobj.get("client_secret");
			// Records the two scopes as approved for the admin user under the new client's ZID.
			if (autoApproveForAdmin) {
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oauthScopeDetails);
				String clientZid = (String) jsobj.get("client_zid");
				OAuth2Util.addApprovedScopeToUser(adminuser, clientZid, scopeDetails, ipAddress, userAgent);
			}
			// The client ID and secret are stored only after the OAuth client exists, as account
			// configurations named "client.<prefix>.clientid" and "client.<prefix>.clientsecret".
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountConfiguration.newBuilder().setConfigName("client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientid").setConfigValue(clientID).build());
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid), AccountConfiguration.newBuilder().setConfigName("client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientsecret").setConfigValue(clientSecret).build());
			AccountConfiguration ac = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			// The allowed IdPs are stored as a "|"-separated pattern
			if(ac == null || !Pattern.compile(ac.getConfigValue()).matcher(ClientFederatedDetails.ZOHO.getProviderPrefix()).matches()) {
				String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
                RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"),AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(ClientFederatedDetails.ZOHO.getProviderPrefix())).build());
			}
			return true;
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
		} catch (OAuthException e) {
			throw new IAMException(e.getErrorCode().name(), e.getErrorCode().getDescription());
		} catch (JSONException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
	}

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
		// If encryption fails nothing is written and false is returned, although the refresh token
		// has already been generated.
		try {
			encryptedRefreshToken = CryptoUtil.EAREncrypt("iamsecret", refreshToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while encrypting the refresh token",e);
			return false;
		}
		// The org ID mapping is written before the encrypted token, so a failure between the two
		// leaves only the mapping.
		addClientPortalConfiguration(zaaid, ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), orgid);
		addClientPortalConfiguration(zaaid, ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName(), encryptedRefreshToken);
		return true;
	}

	public boolean deletePhoneBridgeInteg(int orgType, String zaaid) throws IAMException {
		if(!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		String clientID = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
		OAuthClient oauthClient = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientID), clientID, false);
		String refreshToken = getClientPortalConfiguration(zaaid, ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName());
		// A token that cannot be decrypted returns false before revocation, leaving both
		// PhoneBridge settings in place.
		try {
			refreshToken = CryptoUtil.EARDecrypt("iamsecret", refreshToken, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while decrypting refresh token");
			return false;
		}
		// The token is revoked before its settings are deleted.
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

	public boolean updateSAMLstatus(String zaid, boolean status) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		try {
			Saml saml = Util.ORGAPI.getSaml(zaid, "saml");
			// SAML103 is thrown inside the try and rethrown below; every other failure is logged
			// and reported as false.
			if (saml == null) {
				throw new IAMException(IAMException.IAMErrorCode.SAML103);
			}
			// The PUT body carries only the enabled flag, built fresh rather than from the fetched
			// record.
			saml = Saml.newBuilder().setIsSamlEnabled(status).build();
			RestProtoUtil.PUT(Accounts.getSamlURI(zaid, "saml"), saml);
			return true;
		} catch (IAMException e) {
			if (e.getErrorCodeObj() == IAMErrorCode.SAML103) {
				throw e;
			}
			// Any other IAMException is logged and turned into a false return instead of being
			// propagated.
			LOGGER.log(Level.WARNING, null, e);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return false;
	}

	public boolean disableZohoAuth(String zaid) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        Account account = ClientPortalUtil.getClientAccount(zaid);
        if(account == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		// A disabled client account is rejected with O123 before any configuration is touched.
		if(!account.getIsEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientid"));
		RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client." + ClientFederatedDetails.ZOHO.getProviderPrefix() + ".clientsecret"));
		AccountConfiguration ac = (AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
		// Removal runs only when the stored pattern matches the prefix; entries are then compared
		// case-insensitively.
		if(ac != null && Pattern.compile(ac.getConfigValue()).matcher(ClientFederatedDetails.ZOHO.getProviderPrefix()).matches()) {
			StringBuilder newIDP = new StringBuilder();
			// Rebuilds the list without the prefix: removing "c" from "a|c" builds "a|", and the
			// trailing "|" is cut before the PUT, giving "a".
			for(String idp : ac.getConfigValue().split("\\|")) {
				if(!idp.equalsIgnoreCase(ClientFederatedDetails.ZOHO.getProviderPrefix())) {
					newIDP.append(idp + "|");
				}
			}
			if(newIDP.length() > 0) {
                RestProtoUtil.PUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"),AccountConfiguration.newBuilder().setConfigValue(newIDP.substring(0, newIDP.toString().length() - 1)).build());
			} else {
				// No provider is left, so the entry is deleted rather than stored as an empty
				// pattern.
				RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			}
		}
		return true;
	}

	public boolean changePassword(String zaid, long zuid, String oldPassword, String newPassword) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
        if(!ClientPortalUtil.isClientAccount(zaid))
        {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        Accounts.UserURI useruri = Accounts.getUserURI(zaid, zuid);
		Account.User user = (Account.User) RestProtoUtil.GET(useruri);
		// A missing user gives U101; a wrong old password or an invalid new password both give
		// U110.
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		if (ProtoUtil.verifyPassword(zaid, zuid, oldPassword) && Util.isValid(newPassword)) {
			// The new password is trimmed after the validity check, so surrounding whitespace is
			// never stored.
			newPassword = newPassword.trim();
			RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), Password.newBuilder().setPassword(newPassword).build());
			return true;
		}
		throw new IAMException(IAMException.IAMErrorCode.U110);
	}

	public boolean disableThirdPartyFederation(String zaid, int type) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		// Type 0 is rejected before the lookup, the same way an unknown type is.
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
		// Same rebuild as in disableZohoAuth: for prefix "c", "a|c" becomes "a", and a lone "c"
		// deletes the entry.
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

	public boolean enableThirdPartyFederation(String zaid, String clientID, String clientSecret, int type) throws IAMException {
        zaid = ClientPortalUtil.getPortalZaid(zaid);
		// Unlike the other federation methods, this path does not check that the ZAID is a client
		// account.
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
		// Same append rule as enableZohoAuth, so enabling a provider that already matches leaves
		// the list unchanged.
		if(ac == null || !Pattern.compile(ac.getConfigValue()).matcher(prefix).matches()) {
			String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
            RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"), AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(prefix)).build());
		}
		return true;
	}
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
		// Adds the provider's default scopes to the caller's list in place, so an unmodifiable
		// list throws UnsupportedOperationException here.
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
		// Drops the single trailing character, which is the delimiter when it is one character
		// long; an empty list with no defaults makes this throw StringIndexOutOfBoundsException.
		scpBuilder.deleteCharAt(scpBuilder.length() - 1);
		String prefix = fedMobil.getProviderPrefix();
		String scopeNames = scpBuilder.toString();
        RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client." + prefix + ".scopes"), AccountConfiguration.newBuilder().setConfigName("client." + prefix + ".scopes").setConfigValue(scopeNames).build());
		return true;
	}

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
		// Returns null when no custom scopes have been stored for this provider.
		if(conf != null) {
			return conf.getConfigValue();
		}
		return null;
	}

	@Override
	public JSONObject getFederatedSigninTokenResponse(String zaid, String zuid, int appId) throws IAMException {
		// Always throws; this implementation offers no token response.
		throw new UnsupportedOperationException("Database operation is not supported for this api");
	}

	public Saml getClientSAMLAuthConfig(String zaid) throws IAMException {
		zaid = ClientPortalUtil.getPortalZaid(zaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		Saml saml = Util.ORGAPI.getSaml(zaid,"saml");
		return saml;
	}


	@Override
	public List<User> getUsers(String zaid, String[] uids) throws IAMException {
		return Util.clientPortalAPI._getUsers(zaid, uids);
	}
}
