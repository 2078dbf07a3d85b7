package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.api.internal.JWPrivateKey;
import com.adventnet.iam.security.RequestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.Algorithm;
import com.zoho.accounts.DecodedJWT;
import com.zoho.accounts.DefaultJWTVerifier;
import com.zoho.accounts.JWT;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.JWTCreator;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.RSAlgorithm;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.OAuthParams;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.OIDCConstants;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OAuth2Util
{
	static final Logger LOGGER = Logger.getLogger(OAuth2Util.class.getName());

	public static void validateClient(final boolean userPresent, final OAuthResourceProto.OAuthAppGroup.OAuthClient oauthclient, final boolean isClientPortal, final OIDCAppVO voApp) throws OAuthException, ResourceException, IAMException
	{
		if(oauthclient == null)
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
		}
		// Only status 1 counts as active.
		if(oauthclient.getStatus() != 1)
		{
			throw new OAuthException(OAuthException.OAuthErrorCode.inactive_client);
		}
		if(userPresent)
		{
			User currentuser = IAMUtil.getCurrentUser();
			if(!isClientAccesable(oauthclient, currentuser))
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.restricted_client);
			}
		}
		// Clients whose zid is "system" skip every owner check below.
		if(!"system".equalsIgnoreCase(oauthclient.getZid()))
		{
			// Owner checks run only for user-owned clients (zid type 1) outside the client portal,
			// and only on the client's primary DC or when no primary DC is set. This keeps a DC
			// without the owner's record from disabling the client.
			if((!isClientPortal) && (oauthclient.getZidType() == 1) && (!oauthclient.hasPrimaryDc() || oauthclient.getPrimaryDc().equalsIgnoreCase(DCLUtil.getLocation())))
			{
				User createdUser = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(oauthclient.getZid());
				if(createdUser == null || !createdUser.isActive())
				{
					// An inactive owner, or a missing owner who is not a client-portal account,
					// disables the client. A missing owner who is a client-portal account is only
					// logged, and validation goes on.
					if(createdUser != null || !ClientPortalUtil.isClientAccount(oauthclient.getZid()))
					{
						try
						{
							// The update carries only status 2. After this, the status check above
							// rejects the client on every later call.
							OAuthResourceProto.OAuthAppGroup.OAuthClient updatedClient = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build();
														
							OAuthResource.getOAuthClientURI(getOAuthGroupForClientID(oauthclient.getClientId()),oauthclient.getClientId()).PUT(updatedClient);
						}
						catch(ResourceException e)
						{
							LOGGER.log(Level.SEVERE, "Error while making oauth client inactive ", e);
						}
						// The call is rejected even when the PUT fails, because that failure is
						// only logged.
						throw new OAuthException(OAuthException.OAuthErrorCode.inactive_client);
					}
					else
					{
						LOGGER.log(Level.SEVERE, "Client portal request to normal server {0}", new Object[]
						{oauthclient.getZid()});
					}
				}
			}
			if(oauthclient.getZidType() != 1)
			{
				// The org type read from the client's app group selects which app-account table
				// the owner is looked up in.
				int type = getAppAccountOrgType(oauthclient.getParent().getOauthAppGroupId());
				if(oauthclient.getZidType() == 2)
				{
					AppAccount createdUser = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccount(type, IAMUtil.getLong(oauthclient.getZid()));
					// An app-account owner must exist and have account status 1.
					if(createdUser == null || createdUser.getAccountStatus() != 1)
					{
						throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
					}
				}
				else if(oauthclient.getZidType() == 3)
				{
					// For zid type 3, the caller must pass the enabled OIDC app. A null voApp is
					// rejected.
					if(voApp == null || !voApp.isEnabled())
					{
						LOGGER.log(Level.SEVERE, "Saml App is disabled : appId : {0}", oauthclient.getZid());
						throw new OAuthException(OAuthException.OAuthErrorCode.access_denied);
					}						
				}				
			}
		}
	}
	
	public static String[] fetchScopesForScopesInit(String serviceName,String[] scopes) 
	{
		if(Util.isValid(serviceName))
		{
			Service ser = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceName);
			if(ser!=null)
			{
				try
				{
					// Scopes are joined with commas and appended to the form body as they are. The
					// reply is expected back as a comma-separated list.
					String s = String.join(",", scopes);
					StringBuilder sb = new StringBuilder(ser.getWebUrl());
					sb.append("/internal/oauthcalls");					
					StringBuilder params = new StringBuilder("action=scopes_fetch&scopes=").append(s);					
					Map<String, String> headers = new HashMap<String, String>();
					headers.put(RequestConstants.HEADER_NAME.SYSTEM_AUTHORIZATION.getValue(), "SystemAuth " + SecurityUtil.sign());					
					String response = CSUtil.connectAndPost(sb.toString(), params.toString(), headers);					
					return response.split(",");					
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE,"Exception while getting scopes from service ",e);
					return scopes;
				}
			}
		}
		return scopes;
	}
	
	public static String generateInternalToken(User user, OAuthParams params, String refreshToken, String tokenName) throws ResourceException, OAuthException, IAMException
	{
		JWTCreator.Builder builder = JWT.getJWTBuilder();
		builder.setAlgorithm(JWTConstants.JWTAlgs.RS256);
		builder.setSubject(user.getZuid());
		builder.setLeeway(900L);
		builder.setAudience(params.getClientId());
		builder.setAuthorizedParty(params.getClientId());
		builder.setEmail(user.getContactEmail());
		
		try
		{
			// rt_hash ties the token to one refresh token. If hashing fails, the token is still
			// issued without the claim, and verifyInternalToken will not accept it.
			builder.setClaims("rt_hash", CodecUtil.md5(new String[]
			{ refreshToken }));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while md5 hashing refresh token", e);
		}
		// A random key is chosen for each token. The kid records which key signed it, so a
		// verifier can find the matching public key.
		JWPrivateKey privateKey = com.adventnet.iam.internal.Util.oAuthInternalAPI.getRandomPrivateKey(null);
		builder.setKID(privateKey.getKeyId());
		Algorithm alg = new RSAlgorithm(privateKey.getPrivateKey());
		return builder.build().sign(alg);
	}
	/**
	 * Every failure returns false and never throws. A zuid or client mismatch is raised as
	 * IAMException only so it gets logged, and is then caught.
	 */
	public static boolean verifyInternalToken(User user, OAuthParams params, String refreshToken, String token, String tokenName)
	{

		if(Util.isValid(token))
		{
			try
			{
				DecodedJWT decodedJWT = JWT.getDecodedJWT(token);
				// The signature is checked before any claim is trusted.
				if(!JWT.verify(new DefaultJWTVerifier(), decodedJWT,null))
				{
					return false;
				}

				if(!decodedJWT.getPayload().getSubject().equals(user.getZuid()))
				{
					LOGGER.log(Level.SEVERE, "Zuid mismatch between JWT zuid{0} and refresh token zuid {1}", new Object[]
					{ decodedJWT.getPayload().getSubject(), user.getZuid() });
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}

				if(!decodedJWT.getPayload().getAuthorizedParty().equals(params.getClientId()))
				{

					LOGGER.log(Level.SEVERE, "Client id mismatch between JWT client id {0} and client id received {1}", new Object[]
					{ decodedJWT.getPayload().getAuthorizedParty(), params.getClientId() });
					throw new IAMException(IAMException.IAMErrorCode.U101);
				}

				String rtHash = (String) decodedJWT.getPayload().getClaim("rt_hash", new String());
				String rtHashOfRefreshToken = CodecUtil.md5(new String[]{refreshToken});
				if(!rtHash.equals(rtHashOfRefreshToken))
				{
					return false;
				}
				return true;
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.INFO, "IAM Exception ",e);
				return false;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.INFO, "Exception ",e);
				return false;
			}
		}
		return false;
	}
	
	public static String getAccountIdForGroupId(String groupID, AccountsConstants.AccountType...accountTypes) throws ResourceException
	{

		String zaid = RestProtoUtil.getZAIDFromZAAID(groupID);// no i18n
		if (!Util.isValid(zaid))
		{
			// When groupID does not resolve to a zaid, it is used as the zaid itself.
			zaid = groupID;
		}
		AccountsProto.Account acc = Accounts.getAccountURI(zaid).GET();
		AccountsConstants.AccountType accType = null;
		if (acc != null)
		{
			accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
		}		
		if (accType == null)
		{
			return null;
		}
		else
		{
			// The zaid is returned only when its account type is one of accountTypes. With no
			// types given, the result is always null.
			for (AccountsConstants.AccountType acType : accountTypes)
			{				
				if (accType == acType)
				{
					return zaid;
				}
			}
		}

		return null;

	}
	public static OAuthClientVO toVO(OAuthResourceProto.OAuthAppGroup.OAuthClient client)
	{
		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL> clientRedirectUrls = client.getOAuthRedirectURLList();
		StringBuilder redirectUrlString = null;
		if(clientRedirectUrls != null)
		{
			for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL url : clientRedirectUrls)
			{
				// Only SERVER redirect URLs go into the VO, joined with commas. With none, the VO
				// gets null.
				if( url.getRedirectUrlType() !=  AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue())
				{
					continue;
				}
				if(redirectUrlString == null)
				{
					redirectUrlString = new StringBuilder();
				}
				else
				{
					redirectUrlString.append(",");
				}
				redirectUrlString.append(url.getRedirectUrl());
			}
		}
		AccountsInternalConst.OAuthConstants.OAuthClientType cType = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType());
		OIDCConstants.OIDCClientType oidcType = OIDCConstants.OIDCClientType.getOIDCClientType(cType, false);

		OAuthClientVO clientVo = new OAuthClientVO(client.getClientName(), client.getClientId(), client.getClientZid(), client.getClientSecret(), oidcType.name(), (redirectUrlString != null) ? redirectUrlString.toString() : null);

		List<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains> jsDomains = client.getOAuthJavaScriptDomainsList();
		StringBuilder jsDomsString = null;
		if(jsDomains != null)
		{

			for (OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains url : jsDomains)
			{
				
				if(jsDomsString == null)
				{
					jsDomsString = new StringBuilder();
				}
				else
				{
					jsDomsString.append(",");
				}
				jsDomsString.append(url.getDomain());
			}
		}
		// The JS domain string is set only when at least one domain exists.
		if(jsDomsString != null)
		{
			clientVo.setJSDomainString(jsDomsString.toString());
		}
		return clientVo;
	}
	public static boolean checkOIDCEnabled(String orgId)
	{
		// Any lookup failure is treated as OIDC disabled.
		try
		{
			String zaid = RestProtoUtil.getZAIDFromZAAID(orgId);
			if(zaid == null)
			{
				return false;
			}
			AccountsProto.Account.AppAccount.AppAccountPolicy accPolicy = Accounts.getAppAccountPolicyURI(zaid, orgId, "oidc_enabled").GET();

			if(accPolicy != null && Boolean.parseBoolean(accPolicy.getPolicyValue()))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while getting app Account ");
		}
		return false;

	}
	
	public static int getAppAccountOrgType(String groupID) throws ResourceException
	{
		// A group known as an OAuthAppGroup is an Accounts org. Only unknown groups are read from
		// the resource for their org type, and ACCOUNTS is the fallback.
		OAuthAppGroup appGroup = OAuthAppGroup.getOAuthAppGroup(groupID);
		if(appGroup == null)
		{
			OAuthResourceProto.OAuthAppGroup appAccountGroup = OAuthResource.getOAuthAppGroupURI(groupID).GET();
			if(appAccountGroup != null)
			{
				return appAccountGroup.getOrgType();
			}
		}
		else
		{
			return AccountsConstants.OrgType.ACCOUNTS.getType();
		}
		return AccountsConstants.OrgType.ACCOUNTS.getType();
	}
	
	public static Object getServiceBasedClaims(OAuthResourceProto.OAuthAppGroup.OAuthClient client , OIDCAppVO oidcAppVO, OIDCConstants.OIDCServiceBasedConfs servConfs)
	{
		// With an OIDC app, the app's own switches decide. Without one, the values come from the
		// client's properties.
		if(oidcAppVO != null)
		{			
			switch(servConfs)
			{
				case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:					
					return oidcAppVO.isATCustomEnabled()? oidcAppVO.getAtCustomClaims(): null;					
			
				case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
					return oidcAppVO.isIDCustomEnabled()? oidcAppVO.getIdCustomClaims(): null;
				
				case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
					return oidcAppVO.isBCLLogoutEnabled()? oidcAppVO.getBCLUri(): null;				
			
				default:
					return null;			
			}			
		}
		else
		{
			switch(servConfs)
			{
				case FETCH_ACCESS_TOKEN_CUSTOM_CLAIMS:	
				case FETCH_ID_TOKEN_CUSTOM_CLAIMS:
					return getClientPropertyValue(client, servConfs.getClientPropValue());				
				
				case OAUTH_OIDC_BACKCHANNEL_LOGOUT:
					// The back-channel logout URL is returned only when the client property parses
					// as "true".
					return Boolean.parseBoolean(getClientPropertyValue(client, servConfs.getClientPropValue()))? getClientRedirectUrl(client, AccountsInternalConst.OAuthConstants.OAuthRedirectType.BACKCHANNEL_LOGOUT_URI): null;					
			
				default:
					break;
			}
		}
		// Without an OIDC app, an unhandled conf yields Boolean false rather than null, so callers
		// must check the type.
		return false;
	}
	
	public static AccountsConstants.ClientWhiteListedType getClientWhiteListedType(String orgId, String zuid, String clientZID) throws IAMException
	{
		// check auth domain policy if overriding with white list apps
		if (!"-1".equals(orgId))
		{
			List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
			if (domains != null && !domains.isEmpty())
			{
				List<String> authDomainNames = new ArrayList<String>();
				for (AccountsProto.Account.AuthDomain ad : domains)
				{
					authDomainNames.add(ad.getDomainName());
				}
				List<String> authdomainorder = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainNamesInOrder(orgId);
				if (authdomainorder != null)
				{
					// Auth domains are walked in the org's order. The first of the user's domains
					// that carries a RESTRICT_OAUTH_APPS policy decides, unless its policy value
					// falls to the empty default, in which case the loop moves to the next domain.
					for (String authDomain : authdomainorder)
					{
						if (authDomainNames.contains(authDomain))
						{
							Map<String, String> authdomainPolicy = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue(Long.parseLong(orgId), authDomain);
							if (authdomainPolicy != null && authdomainPolicy.containsKey("RESTRICT_OAUTH_APPS"))
							{
								AccountsConstants.ClientWhiteListPolicy wlPolicy = AccountsConstants.ClientWhiteListPolicy.getWLPolicy(Integer.parseInt(authdomainPolicy.get("RESTRICT_OAUTH_APPS")));
								switch (wlPolicy)
								{
									case ALLOW_ALL:
										return AccountsConstants.ClientWhiteListedType.WHITELISTED;
									case ALLOW_FEW:
										{
											// Under ALLOW_FEW, a client with no entry (-1) is
											// permanently restricted.
											int type = IAMProxy._getIAMInstance().getAuthDomainAPI().getClientWhiteListedType(orgId, authDomain, clientZID);
											if (type == -1)
											{
												return AccountsConstants.ClientWhiteListedType.PERMANENTLY_RESTRICTED;
											}
											else
											{
												return AccountsConstants.ClientWhiteListedType.getWLType(type);
											}
										}
									case RESTRICT_FEW:
										{
											// Under RESTRICT_FEW, a client with no entry (-1) is
											// whitelisted. This is the opposite default to
											// ALLOW_FEW.
											int type = IAMProxy._getIAMInstance().getAuthDomainAPI().getClientWhiteListedType(orgId, authDomain, clientZID);
											if (type == -1)
											{
												return AccountsConstants.ClientWhiteListedType.WHITELISTED;
											}
											else
											{
												return AccountsConstants.ClientWhiteListedType.getWLType(type);
											}
										}
									case RESTRICT_ALL:
										return AccountsConstants.ClientWhiteListedType.PERMANENTLY_RESTRICTED;
									default:
									
								}
							}

						}
					}
				}
			}

		}
		// check user policy whitelist
		return OAuthDBUtil.isClientWhiteListedForUser(zuid, clientZID);
	}
	
	public static boolean isOfflineAccessInScope(List<OAuthScopeDetails> scopeDetails)
	{
		for (OAuthScopeDetails sd : scopeDetails)
		{
			// Offline access counts only as a bare scope with no operations (0). The name is
			// matched case-insensitively.
			if (sd.getOperationsAsInt() == 0 && sd.getScopeName().equalsIgnoreCase(AccountsInternalConst.OAuthConstants.OAuthInternalScope.OFFLINE_ACCESS.name()))
			{
				return true;
			}
		}
		return false;
	}
	
	public static AccountsConstants.DeviceVerificationMode getVerificationMode(User user, String serviceName) throws IAMException
	{
		
		if (user.getZOID() != -1)
		{

			List<String> authdomainorder = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainNamesInOrder(user.getZoid());
			List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(user.getZuid());
			
			if (domains != null && !domains.isEmpty())
			{
				List<String> authDomainNames = new ArrayList<String>();
				for (AccountsProto.Account.AuthDomain ad : domains)
				{
					authDomainNames.add(ad.getDomainName());
				}
				if (authdomainorder != null)
				{
					ManagedDeviceDetails.ManagedDevicePolicyValue policyvalue = IAMUtil.getManagedDevicePolicy(authdomainorder, authDomainNames, user.getZOID());

					// Any managed-device policy other than NONE wins over every IP-based rule
					// below.
					switch (policyvalue)
					{
						case NONE:
							break;

						default:
							return AccountsConstants.DeviceVerificationMode.AUTHORIZEDDEVICE;

					}
				}
				List<AccountsProto.Account.AuthDomain.AuthorizedIp> allowedIPs = IAMUtil.getAuthorizedIpsOfUser(authdomainorder, authDomainNames, user.getZoid(),serviceName);

				if(allowedIPs != null)
				{
					return AccountsConstants.DeviceVerificationMode.ORG_IP_ADDRESS;
				}
			}
			// Checks run in a fixed order and the first match returns: managed device, authorized
			// domain IPs, geofencing by role, the org switch that turns off IP restriction, and
			// then the user's own IP ranges.
			OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());

			// Geofencing applies when it is enabled (not -1) and the user's role value is at or
			// above the configured role.
			if(policy != null && policy.getGeoFencingEnabledRole() != -1 && policy.getGeoFencingEnabledRole() <= user.getUserRole())
			{
				return AccountsConstants.DeviceVerificationMode.ORG_IP_ADDRESS;
			}

			if (policy != null)
			{
				if (policy.isUserIPRestrictionDisabled())
				{
					return AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;

				}
			}
		}
		// This is reached for users without an org, and for org users that no earlier rule
		// matched.
		List<IPRange> iprList = IAMProxy._getIAMInstance().getUserAPI().getAllowedIPRanges(user.getZuid());
		if (IAMUtil.isValid(iprList))
		{
			return AccountsConstants.DeviceVerificationMode.IP_ADDRESS;
		}

		return AccountsConstants.DeviceVerificationMode.NO_RESTRICTION;
	}
}
