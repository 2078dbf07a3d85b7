/*
 * Supports verifying installable apps by cloning OAuth clients, issuing device-bound tokens and
 * granting service scopes. A client configuration map is loaded once from a YAML file and kept in
 * shared static state. cloneOAuthClientForInstallableApp finds or creates a per-org or per-user
 * copy of a parent client. That client then goes to generateInstallationBasedrefreshToken, whose
 * token string goes to generateInstallationBasedSecret. setScopesForAppVerify adds a service's
 * configured scopes to an access token.
 */
package com.zoho.accounts.internal.oauth2.verifyinstall;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.UserOAuthApps;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthAccessToken.OAuthAccessTokenScopes;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthDeviceToken.OAuthDeviceTokenOrgInfo;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenKey;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRefreshToken.OAuthRefreshTokenOrgInfo;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class OAuthVerifyInstallUtil
{

	/**
	 * Maps the integer device status codes 0, 1 and 2 to named states.
	 */
	public static enum OAuthInstallableDeviceStatus
	{
		DISABLED(0),
		TEMPORARY_DISABLED(1),
		ENABLED(2);

		private int status;

		OAuthInstallableDeviceStatus(int status)
		{
			this.status = status;
		}

		public int getStatus()
		{
			return this.status;
		}

		/**
		 * Scans the constants linearly for a matching code, so status 1 gives TEMPORARY_DISABLED.
		 * An unknown code such as 7 throws Z103, unless isSilent is true, in which case it falls
		 * back to ENABLED.
		 */
		public static OAuthInstallableDeviceStatus getDeviceStatus(int status, boolean isSilent) throws IAMException
		{
			for (OAuthInstallableDeviceStatus deviceStatus : values())
			{
				if (deviceStatus.getStatus() == status)
				{
					return deviceStatus;
				}
			}
			if (!isSilent)
			{
				throw new IAMException(IAMException.IAMErrorCode.Z103);
			}
			return ENABLED;
		}

	}

	private static final Logger LOGGER = Logger.getLogger(OAuthVerifyInstallUtil.class.getName());
	/**
	 * Stays null until a load finishes, and is assigned only after every entry has been parsed, so
	 * readers never see a half-filled map; if loading fails it stays null and the next lookup
	 * tries again.
	 */
	private static Map<String, OAuthMetaDataClient> verifyInstallClientsMapping = null;

	/**
	 * Loads the mapping on first use and returns the entry keyed by clientName, or null when that
	 * name is not a top-level key in the file.
	 */
	public static OAuthMetaDataClient getClientMapping(String clientName)
	{
		if (verifyInstallClientsMapping == null)
		{
			initClientConfigMapping();
		}
		return verifyInstallClientsMapping.get(clientName);
	}

	/**
	 * The synchronized method re-checks for null, so concurrent first callers load the file only
	 * once.
	 */
	private static synchronized void initClientConfigMapping()
	{
		if (verifyInstallClientsMapping == null)
		{
			String filePath = Main.getConfPath() + "/Accounts/appverify-clients.yml";
			FileInputStream fis = null;
			Map<String, OAuthMetaDataClient> clientMapping;
			try
			{
				clientMapping = new HashMap<String, OAuthMetaDataClient>();
				fis = new FileInputStream(filePath);
				// Each top-level YAML key is taken as a client id, and its nested map is handed
				// whole to OAuthMetaDataClient.
				Map<String, Map<String, Object>> configMap = new Yaml().load(fis);

				for (String clientId : configMap.keySet())
				{
					Map<String, Object> classConfig = configMap.get(clientId);
					OAuthMetaDataClient client = new OAuthMetaDataClient(clientId, classConfig);
					clientMapping.put(clientId, client);
				}
				verifyInstallClientsMapping = clientMapping;
			}
			catch (Exception ex)
			{
				// Any read or parse error is only logged; the shared field is left unset, so the
				// load is retried on a later call.
				LOGGER.log(Level.WARNING, null, ex);
			}
			finally
			{
				try
				{
					if (fis != null)
					{
						fis.close();
					}
				}
				catch (IOException ex)
				{
					LOGGER.log(Level.WARNING, null, ex);
				}
			}
		}
	}

	/**
	 * Returns the existing child client for the parent's client domain, or creates one by copying
	 * the parent with the caller's zid and zid type 5, then audits the creation. Only APPACCOUNT
	 * and USER zid types are handled.
	 */
	public static OAuthClient cloneOAuthClientForInstallableApp(OAuthClient parentClient, OAuthToken.ZIDType zidType, int orgType, String zid, String remoteIp, String userAgent) throws ResourceException
	{
		OAuthClient client = null;
		switch (zidType)
		{
			case APPACCOUNT:
			{
				// The app group id joins org type and zid, so org type 3 and zid "123" give
				// "3-123".
				String oauthGroup = orgType + "-" + zid;

				// A matching child is looked up only inside that org group, filtered by the
				// parent's client domain.
				client = OAuthResource.getOAuthClientURI(oauthGroup).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CLIENT_DOMAIN, parentClient.getClientDomain())).build().GET();
				if (client == null)
				{
					// The app group is created only when it is missing, so the child client has a
					// group to be posted into.
					OAuthResourceProto.OAuthAppGroup appGrp = RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(oauthGroup));
					if (appGrp == null)
					{
						RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(zid), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(oauthGroup).setOauthAppGroupName(oauthGroup).setDescription(oauthGroup).setOrgType(orgType).build());
					}
					// The copy drops the parent's client zid, so it does not carry the parent's
					// identifier into the new client.
					OAuthClient childClient = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().mergeFrom(parentClient).setZid(zid).setZidType(5).clearClientZid().build();

					OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(oauthGroup);
					URI nuri = RestProtoUtil.POST(oAuthuri, childClient);
					// The created client is read back from the returned URI, so the caller gets
					// the stored record rather than the local builder.
					client = nuri.GET();
					OAuth2Util.auditOAuth(client, zid, String.valueOf(orgType), remoteIp, null, null, userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.APP_VERIFY_CREATE_OAUTH_CLIENT, System.currentTimeMillis(), null);
				}
				return client;
			}
			case USER:
			{
				// For a user, every OAuth app registered to that user is checked; the first one
				// whose client has the parent's domain and zid type 5 is reused.
				UserOAuthApps[] allUserOAuthApps = Accounts.getUserOAuthAppsURI(RestProtoUtil.getZAIDFromZUID(zid), zid).GETS();
				if (allUserOAuthApps != null)
				{
					for (UserOAuthApps app : allUserOAuthApps)
					{
						OAuthClient oauthclient = OAuth2Util.getClientfromClientZID(app.getAppClientZid());
						if (parentClient.getClientDomain().equals(oauthclient.getClientDomain()) && oauthclient.getZidType() == 5)
						{
							client = oauthclient;
							break;
						}
					}
				}
				if (client == null)
				{
					OAuthClient childClient = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().mergeFrom(parentClient).setZid(zid).setZidType(5).clearClientZid().build();
					// New per-user children are placed in the shared OAUTH_SPACE app group rather
					// than a per-org group.
					OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID());
					URI nuri = RestProtoUtil.POST(oAuthuri, childClient);
					client = nuri.GET();
					OAuth2Util.auditOAuth(client, zid, String.valueOf(orgType), remoteIp, null, null, userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.APP_VERIFY_CREATE_OAUTH_CLIENT, System.currentTimeMillis(), null);
				}
				return client;
			}
			default:
				// Any other zid type is rejected with A101.
				throw new IAMException(IAMException.IAMErrorCode.A101);

		}
	}

	/**
	 * Creates a refresh token for the device token's user and zid type, labels it with the
	 * description, audits it and returns the token string.
	 */
	public static String generateInstallationBasedrefreshToken(OAuthClient client, OAuthDeviceToken devToken, int orgType, String description, String remoteIp, String userAgent) throws ResourceException
	{
		OAuthRefreshToken.Builder refBuilder = OAuthRefreshToken.newBuilder()
				.setUserZid(devToken.getUserZid())
				.setZidType(devToken.getZidType());

		refBuilder.setDeviceName(description);

		// Every org entry on the device token is copied into the refresh token; an empty or absent
		// list adds none.
		List<OAuthDeviceTokenOrgInfo> orgInfoList = devToken.getOAuthDeviceTokenOrgInfoList();
		if (orgInfoList != null && !orgInfoList.isEmpty())
		{
			for (OAuthDeviceTokenOrgInfo orgInfo : orgInfoList)
			{
				OAuthRefreshTokenOrgInfo.Builder oInfo = OAuthRefreshTokenOrgInfo.newBuilder()
						.setZid(orgInfo.getZid())
						.setZidtype(orgInfo.getZidtype())
						.setServiceName(orgInfo.getServiceName());

				refBuilder.addOAuthRefreshTokenOrgInfo(oInfo);
			}
		}
		// For user-type device tokens, the client's scopes are approved for that user before the
		// token is posted.
		if (devToken.getZidType() == OAuthToken.ZIDType.USER.getZidTypeAsInt())
		{
			OAuth2Util.addApprovedScopeToUser(Util.USERAPI.getUserFromZUID(devToken.getUserZid()), client.getClientZid(), null, remoteIp, userAgent);
		}

		@SuppressWarnings("unchecked")
		OAuthResource.OAuthRefreshTokenURI refreshURI = OAuthResource.getOAuthRefreshTokenURI(client.getParent().getOauthAppGroupId(), client.getClientId());
		OAuthResource.OAuthRefreshTokenURI resp = refreshURI.POST(refBuilder.build());

		OAuth2Util.auditOAuth(client, devToken.getUserZid(), String.valueOf(orgType), remoteIp, resp.getResourceInstance(), devToken.getDeviceToken(), userAgent, AccountsInternalConst.OAuthConstants.OAuthAuditOpeation.APP_VERIFY_CREATE_REFRESH_TOKEN, System.currentTimeMillis(), null);

		// The token string is read from the URI's "Token" attribute after the POST has run.
		return (String) refreshURI.getAttribute("Token");
	}

	/**
	 * Takes a key pair, encrypts the client secret with its base64 public key, and returns that
	 * ciphertext. The base64 private key is stored as M_PRIVATE_KEY under the hash of the given
	 * refresh token. The refresh token should therefore be one issued for this same client.
	 */
	public static String generateInstallationBasedSecret(OAuthClient client, String refreshToken) throws ResourceException
	{
		KeyPair keyPair = OAuth2Util.getCertificate();
		String privateKey = CodecUtil.BASE64_ENCODE(keyPair.getPrivate().getEncoded());
		String publicKey = CodecUtil.BASE64_ENCODE(keyPair.getPublic().getEncoded());
		String selfEncrypedclientSecret = OAuth2Util.encrypt(client.getClientSecret(), publicKey);

		OAuthRefreshTokenKey encKey = OAuthRefreshTokenKey.newBuilder()
				.setKeyName("M_PRIVATE_KEY")
				.setKeyValue(privateKey)
				.build();
		OAuthResource.getOAuthRefreshTokenKeyURI(client.getParent().getOauthAppGroupId(), client.getClientId(), OAuth2Util.getTokenHash(refreshToken, false)).POST(encKey);

		return selfEncrypedclientSecret;
	}

	/**
	 * Copies the access token and appends one scope entry per scope id configured for the service,
	 * keeping the token's existing scopes.
	 */
	public static OAuthAccessToken setScopesForAppVerify(OAuthAccessToken accToken, OAuthMetaDataClient licClient, String serviceName)
	{
		Map<String, Integer> serviceScopeMap = licClient.getScopeMap(serviceName);
		OAuthAccessToken.Builder accBuilder = OAuthAccessToken.newBuilder().mergeFrom(accToken);
		OAuthAccessTokenScopes.Builder authScope;
		for (String scopeId : serviceScopeMap.keySet())
		{
			// A map entry such as "s1" to 3 adds scope s1 with allowed operations 3.
			authScope = OAuthAccessTokenScopes.newBuilder().setScopeId(scopeId).setAllowedOperations(serviceScopeMap.get(scopeId));
			accBuilder.addOAuthAccessTokenScopes(authScope);
		}
		return accBuilder.build();
	}
}
