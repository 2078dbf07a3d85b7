package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.client.ClientOpenIDConsumer;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.ScopeDetails;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi
{
    private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());
	/**
	 * {@inheritDoc}
	 */
	@Override
	public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain,
			String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type,
			boolean enbaleJWTInitialHandShake, boolean autoConfirmUser) throws IAMException {
		// The client type is checked before anything is counted or written. A type without
		// client-portal support fails with OA108.
		AccountsInternalConst.OAuthConstants.OAuthClientType typ = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(type);
		if (!typ.isClientPortalSupported()) {
			throw new IAMException(IAMException.IAMErrorCode.OA108);
        }
		// The default limit of 20 applies unless the portal configuration "allowed.client.limit"
		// holds a value. Only clients with status 1 are counted.
		long count = 0;
		int limit = 20;
		try {
			count = OAuthResource
					.getOAuthClientURI(zaid).getQueryString()
					.setCriteria(new Criteria(
							OAuthResource.RESOURCE.OAUTHCLIENT.STATUS,
							Integer.valueOf(1)))
					.build().COUNT();
			// The client name pattern is enforced only for the EXTERNAL category. A rejection
			// surfaces as Z101 carrying the OAuth message.
			if ( typ.getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.EXTERNAL )
			{
				OAuth2Util.checkClientNamePattern(clientName);
			}
			String confValue = ClientPortalUtil.getPortalOAuthConfValue(zaid, "allowed.client.limit");
			if(Util.isValid(confValue))
			{
				limit = Integer.parseInt(confValue);
			}
		} catch (ResourceException e) {
			// If the count query fails, the warning is logged, count stays 0 and creation
			// continues.
			LOGGER.log(Level.WARNING, "Exception while getting number of client count", e);
		} catch(OAuthException e)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());	
		}
		if (count > limit) 
		{
			throw new IAMException(IAMException.IAMErrorCode.OA110);
		}
		// The app group is keyed by zaid and is created on the first client, with zaid as its id,
		// name and description.
		OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(zaid));
		if(appGrp == null)
		{
			RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(zaid), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(zaid).setOauthAppGroupName(zaid).setDescription(zaid).build());
		}
		OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder oauth = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder()
        										.setCreatedBy(adminZuid)
        										.setZid(zaid)
        										.setClientName(clientName)
        										.setClientType(type);
		if(Util.isValid(domain))
		{
			oauth.setClientDomain(domain);
		}
		if(Util.isValid(homePageUrl))
		{
			oauth.setHomePageUrl(homePageUrl);
		}
		// A null array adds no redirect URLs, and entries that are not valid are skipped. Each URL
		// is stored as a SERVER redirect with its auto permalink.
		if(redirectURLs != null)
		{
			for(String redirectURL : redirectURLs)
			{
				if(IAMUtil.isValid(redirectURL))
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder()
																								.setRedirectUrl(redirectURL)
																								.setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(redirectURL));
            		redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());
					oauth.addOAuthRedirectURL(redirectURLBuilder);
				}
			}
		}
		// JavaScript domains are stored only for these two external types. For every other type,
		// jsDomains is ignored.
		if( typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH)
		{
			if(jsDomains != null)
			{
				for( String dom : jsDomains )
				{
					OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.Builder jsDom = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder()
											.setDomain(dom)
											.setDomainApl(AccountsUtil.computeAutoPermaLink(dom));
					oauth.addOAuthJavaScriptDomains(jsDom);
				}
			}
		}
		// API-key based types resolve scopes through a separate path. Lookup failures become Z101.
		boolean isapikey = typ.isApiKeyBased();
		List<OAuthScopeDetails> scopeDetails = null;
		try {
			scopeDetails = OAuthScope.getScopesDetail(scopes,isapikey);
		} catch(OAuthException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101,e.getMessage());	
		}
        if(scopeDetails != null)
        {
        	for( OAuthScopeDetails indScope : scopeDetails)
    		{
    			OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder scope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder()
    															.setScopeId(indScope.getGroupID())
    															.setScopeType(indScope.getScopeType())
    															.setAllowedOperations(indScope.getOperationsAsInt());
    			oauth.addOAuthClientScopes(scope);
    		}
        }
        OAuthResource.OAuthClientURI oAuthuri =  OAuthResource.getOAuthClientURI(zaid);
        // POST returns only the new resource's URI. The client is read back for the generated id,
        // secret and zid.
        URI nuri = RestProtoUtil.POST(oAuthuri,oauth.build());
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient)RestProtoUtil.GET(nuri);
        // Config "cp.client.audit.currentuser" (default false) chooses the audit actor: the
        // request's current user, or adminZuid and zaid.
        boolean auditCurrentUser = (Boolean)AccountsConfiguration.getConfigurationTyped("cp.client.audit.currentuser",false);
        OAuth2Util.auditOAuth(client, auditCurrentUser ? IAMUtil.getCurrentUser().getZuid() : adminZuid, auditCurrentUser ? IAMUtil.getCurrentUser().getZaid() : zaid , IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), null, null, null, IAMUtil.getUserAgent(IAMUtil.getCurrentRequest()),AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.CREATE_OAUTH_CLIENT,System.currentTimeMillis(),null);
        VOMap<String> map = new VOMap<String>();
        map.put("client_id",client.getClientId());
        map.put("client_secret",client.getClientSecret());
        map.put("client_zid",client.getClientZid());
        // JWT-login types get a 40-character shared key stored as a client property and returned
        // as jwt_secret. The properties are posted after creation because their URI needs the
        // generated client id.
        if(typ == AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH)
        {
        	String jkey = MailUtil.Generator.AppPassword.generate(40);
        	ArrayList<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties> properties = new ArrayList<>();
        	properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()).setPropValue(jkey).build());
        	if(enbaleJWTInitialHandShake)
        	{
        		properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty()).setPropValue("true").build());
        	}
        	if(autoConfirmUser)
        	{
        		properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.JWT_USER_CONFIRMATION.getOAuthClientProperty()).setPropValue("true").build());
        	}
        	RestProtoUtil.POST(OAuthResource.getOAuthClientPropertiesURI(zaid, client.getClientId()),properties.toArray(new OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[properties.size()]));
        	map.put("jwt_secret",jkey);
        }
        return map;
	}
	/**
	 * Both overloads pass orgType -1 and a null domain, so the client server URL is used.
	 */
	@Override
	public boolean enableZohoAuth(String zaid, String adminZuid,
			String clientName) throws IAMException {
		return enableZohoAuth(-1, zaid, adminZuid, clientName, false,null);
	}
	@Override
	public boolean enableZohoAuth(String zaid, String adminZuid,
			String clientName, boolean autoApproveForAdmin) throws IAMException {
		return enableZohoAuth(-1, zaid, adminZuid, clientName, autoApproveForAdmin,null);
	}
	@Override
	public boolean enableZohoAuth(int orgType, String portalID,
			String adminZuid, String clientName, String portalDomain) throws IAMException {
		return enableZohoAuth(orgType, portalID, adminZuid, clientName, false,portalDomain);
	}
	private boolean enableZohoAuth(int orgType, String portalID,
			String adminZuid, String clientName, boolean autoApproveForAdmin,String portalDomain) throws IAMException {
		// The account is resolved from portalID and its zaid is used below. An unknown portal
		// fails with O101.
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(portalID);
		if (account == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		String zaid=account.getZaid();
		if (portalDomain != null) {
			if (!portalDomain.startsWith("http://")
					&& !portalDomain.startsWith("https://")) {
				portalDomain = "https://" + portalDomain;
			}
			if (portalDomain.endsWith("/")) {
				portalDomain = portalDomain.substring(0,portalDomain.length() - 1);
			}
			String servicename = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
			if (!DataHandler.getInstance().isTrustedDomain(servicename,portalDomain)) {
				throw new IAMException(IAMException.IAMErrorCode.CP114);
			}
		}
		else
		{
			portalDomain=IAMProxy.getClientServerURL();
		}
		try {
			// Three server redirect URLs are registered: the shared callback, the zaid-specific
			// callback and the federation callback for this portal.
			String[] url = new String[3];
			url[0]=portalDomain+"/accounts/extoauth/clientcallback";
			url[1]=portalDomain+"/accounts/extoauth/" + zaid + "/clientcallback";
			url[2]=ClientPortalUtil.getFederationCallbackURL(zaid, portalID, portalDomain);
			String[] scopes = new String[2];
			scopes[0] = "email";
			scopes[1] = "AAAServer.profile.READ";
			List<OAuthScopeDetails> oauthScopeDetails = new OAuthParams().setScopes(scopes).getScopesDetail();
			
			String ipAddress=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr():null;
			String userAgent=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent"):null;
			User adminuser = Util.USERAPI.getUserFromZUID(adminZuid);
			// The client is created in the OAUTH_SPACE group, not in the portal's own group. Its
			// home page is the client server URL, whatever portalDomain is.
			JSONObject jsobj = OAuth2Util.createOAuthClient(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID(),
																					adminuser,
																					clientName,
																					IAMProxy.getClientServerURL(),
																					null,
																					url,
																					AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER,
																					oauthScopeDetails,
																					null,
																					1,
																					0,
																					ipAddress,
																					userAgent);
			String clientID = (String) jsobj.get("client_id");
			String clientSecret = (String) jsobj.get("client_secret");
			// When set, the admin's approval of the two scopes is recorded against the new
			// client's zid right after the client is created.
			if(autoApproveForAdmin)
			{
				List<ScopeDetails> scopeDetails = OAuthScope.getasScopeDetails(oauthScopeDetails);
				String clientZid = (String) jsobj.get("client_zid");
				OAuth2Util.addApprovedScopeToUser(
					adminuser, clientZid, scopeDetails, ipAddress, userAgent);
			}
			// The client id and secret are stored as account configurations keyed by the provider
			// prefix, and the account keeps both.
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid),AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()+".clientid").setConfigValue(clientID).build());
			RestProtoUtil.POST(Accounts.getAccountConfigurationURI(zaid),AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client."+ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()+".clientsecret").setConfigValue(clientSecret).build());
			AccountsProto.Account.AccountConfiguration ac = (AccountsProto.Account.AccountConfiguration)RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"));
			// client.allowed.idps is a regular expression of providers joined by "|". The provider
			// prefix is appended only when the whole pattern does not already match it. For
			// example "a|b" becomes "a|b|" plus the prefix, and a missing entry becomes the prefix
			// alone.
			if (ac == null
					|| !Pattern.compile(ac.getConfigValue()).matcher(ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix()).matches()) {
				String allowedIDPs = ac != null ? ac.getConfigValue() + "|" : "";
				RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(zaid, "client.allowed.idps"),AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName("client.allowed.idps").setConfigValue(allowedIDPs.concat(ClientOpenIDConsumer.ClientFederatedDetails.ZOHO.getProviderPrefix())).build());
			}
			return true;
		} catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(),	e.getErrorCodeObj().getDescription()); 
		} 
		catch(OAuthException e)
		{
			throw new IAMException(e.getErrorCode().name(),	e.getErrorCode().getDescription()); 
		}
		catch (JSONException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
		
	}
	@Override
	public boolean updateZohoAuthRedirectURL(int orgType, String portalID,
			String portalDomain, String oldDomain) throws IAMException {
		// The validated map supplies the portal's account, whose zaid keys the stored client id.
		Map<String, Object> validatedMap = ClientPortalUtil.validateIAM2APIPortal(orgType, portalID);
		AccountsProto.Account account = (AccountsProto.Account) validatedMap.get("account");
		String zaid = account.getZaid();
		if (portalDomain != null) {
			if (!portalDomain.startsWith("http://")
					&& !portalDomain.startsWith("https://")) {
				portalDomain = "https://" + portalDomain;
			}
			if (portalDomain.endsWith("/")) {
				portalDomain = portalDomain.substring(0,
						portalDomain.length() - 1);
			}
			String servicename = ClientPortalUtil.validateAndGetAppNameFromOrgType(orgType);
			if (!DataHandler.getInstance().isTrustedDomain(servicename,portalDomain)) {
				throw new IAMException(IAMException.IAMErrorCode.CP114);
			}
			// The callback URL is computed for the new domain after normalisation and the trust
			// check.
			String callbackURL = ClientPortalUtil.getFederationCallbackURL(zaid, portalID, portalDomain);

			AccountsProto.Account.AccountConfiguration conf = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,"client.zoho.clientid"));
			String clientID = conf != null ? conf.getConfigValue() : null;
			if(Util.isValid(clientID)) {
				OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient = OAuth2Util.getClientFromClientID(clientID);
				if (oauthClient != null) {
					List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL> redirectURLs = oauthClient.getOAuthRedirectURLList();
					boolean isCallbackURLTrusted = false;
					if (redirectURLs != null && !redirectURLs.isEmpty()) {
								/*
								 * Delete the old callback endpoints
								 * (/accounts/extoauth/clientcallback or
								 * /accounts/extoauth/zaaid/clientcallback) and
								 * redirect urls on the old domain.
								 */
								Pattern oldCallBackURI = Pattern.compile("/accounts/extoauth/([0-9]+/)?clientcallback");
							// A redirect URL equal to the new callback, ignoring case, is kept and
							// marks the callback as already present. Any other URL is deleted when
							// its path is one of the two extoauth callback forms on any host, or
							// when its host equals oldDomain. oldDomain is compared with the host
							// alone, so it must be given without a scheme, port or path.
							for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL redirectURL : redirectURLs) {
								String urlStr=redirectURL.getRedirectUrl();
								if (urlStr.equalsIgnoreCase(callbackURL)) {
									isCallbackURLTrusted = true;
								} else {
									try {
										URL urlObj = new URL(urlStr);
										if (oldCallBackURI.matcher(urlObj.getPath()).matches() || urlObj.getHost().equalsIgnoreCase(oldDomain)) {
											RestProtoUtil.DELETE(OAuthResource.getOAuthRedirectURLURI(oauthClient.getParent().getOauthAppGroupId(), oauthClient.getClientId(),AccountsUtil.computeAutoPermaLink(urlStr)));
										}
									} catch (Exception e) {
										LOGGER.log(Level.SEVERE, "Exception while deleting the old callback endpoint/redirect url of given old domain");
									}
								}
							}
					}
				// The new callback is posted only when the loop did not find it, so repeated calls
				// add no duplicate.
				if (!isCallbackURLTrusted) {
					RestProtoUtil.POST(OAuthResource.getOAuthRedirectURLURI(oauthClient.getParent().getOauthAppGroupId(), oauthClient.getClientId()),OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(callbackURL).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(callbackURL)).setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue()).build());
				}
				return true;
			}
		}
	}
	return false;
}

	/**
	 * Generates a PhoneBridge org refresh token with SMS read and create scopes and stores it
	 * encrypted on the portal.
	 */
	public boolean enableSMSViaPhoneBridge(int orgType, String zaaid, String pbOrgID) throws IAMException
	{
		if(!ClientPortalUtil.isClientAccount(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		// The integration client id defaults to an empty string when not configured.
		String clientId = AccountsConfiguration.getConfiguration("portal.pb.integration.clientId", "");
		String[] scopes = { "PhoneBridge.smsapi.READ", "PhoneBridge.smsapi.CREATE"};
		String ipAddress=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getRemoteAddr():null;
		String userAgent=IAMUtil.getCurrentRequest() != null ? IAMUtil.getCurrentRequest().getHeader("User-Agent"):null;
		String refreshToken = ClientPortalUtil.generateInternalOrgRefreshToken(clientId, pbOrgID, OAuthToken.ZIDType.SERVICEORG, AccountsConstants.OrgType.PHONEBRIDGE.getType(), scopes, ipAddress, userAgent);
		String encryptedRefreshToken = null;
		try 
		{
			encryptedRefreshToken = CryptoUtil.EAREncrypt("iamsecret", refreshToken,true);
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while encrypting the refresh token", e);
			return false;
		}
		// The org id mapping is written before the token, so a stored token always has its
		// mapping.
		addClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_ORGID_MAPPING.getConfigName(), pbOrgID);
		addClientPortalConfiguration(zaaid, AccountsInternalConst.ClientPortalConfiguration.PHONEBRIDGE_REFRESH_TOKEN.getConfigName(), encryptedRefreshToken);
		return true;
	}

}
