/*
 * Stores and removes per-account client-portal mail integrations. Each constant of
 * PortalIntegrationManager checks its own fields from the incoming JSON, builds an
 * AccountIntegrationDetails record and POSTs it to the account's integration-details resource.
 * deleteIntegration later DELETEs that record. ZEPTOMAIL and CUSTOM_SMTP_VIA_MAIL360 first mint an
 * OAuth refresh token for a configured client id and store it encrypted as the integration token.
 * On delete, they must revoke that token through revokeRefreshTokenForCPIntegration before the
 * record is removed, then clear the cached access token keyed by the constant's prefix plus the
 * zaid. CUSTOM_SMTP_VIA_ZEPTOMAIL stores an encrypted password instead and deletes without
 * revocation.
 */
package com.zoho.accounts.internal;

import static com.adventnet.iam.IAMException.IAMErrorCode.CP141;
import static com.adventnet.iam.IAMException.IAMErrorCode.CP143;
import static com.zoho.accounts.internal.util.AccountsInternalConst.OAuthTokenRevokeReason.user_revoked;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.ClientPortalIntegrations;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AccountsProto.Account.AccountIntegrationDetails;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds the logger shared by the nested enum's constants and by the revocation helper declared
 * inside the enum.
 */
public class ClientPortalIntegrationManager {
	public static final Logger LOGGER = Logger.getLogger(ClientPortalIntegrationManager.class.getName());
	
	/**
	 * Maps each ClientPortalIntegrations value to its enable and delete behaviour; callers look a
	 * constant up with getPortalIntegrationManager.
	 */
	public static enum PortalIntegrationManager {
		/**
		 * The second argument is the cache-key prefix used by clearATGCache, so zaid 123 gives the
		 * key "Transmail-api-client-token_123".
		 */
		ZEPTOMAIL(AccountsConstants.ClientPortalIntegrations.ZEPTOMAIL, "Transmail-api-client-token_") {
			@Override
			public boolean enableIntegration(int orgType, String portalId, JSONObject integrationCredentials, Map<String, Object> validatedMap) throws IAMException {
				// An unset client id setting fails with CP141 before any input is checked, so no
				// token is minted.
				String clientId = AccountsConfiguration.getConfiguration("portal.integration.zeptomailcustomeraccount.clientId", "");
				if (!Util.isValid(clientId)) {
					throw new IAMException(CP141);
				}
				String zeptomailZsoid = integrationCredentials.optString("zeptomailZsoid");
				String zuid = integrationCredentials.optString("zuid");
				String mailAgentKey = integrationCredentials.optString("mailAgentKey");
				String bounceAddress = integrationCredentials.optString("mailbounceAddress");
				JSONObject mailCredentials = null;
				// All four fields must pass the validity check, otherwise CP143 is thrown. These
				// exceptions escape to the caller, while failures inside the try below only return
				// false.
				if (!IAMUtil.isValid(zeptomailZsoid) || !IAMUtil.isValid(zuid) || !IAMUtil.isValid(mailAgentKey) || !IAMUtil.isValid(bounceAddress)) {
					throw new IAMException(CP143);
				}
				// validatedMap must carry the caller's Account under the key "account"; its zaid
				// addresses the integration record.
				Account account = (Account) validatedMap.get("account");
				String zaid = account.getZaid();
				try {
					// Mints a refresh token for the given zuid against the service org identified
					// by zeptomailZsoid, under the TRANSMAILSORG org type.
					String refreshToken = ClientPortalUtil.generateUserInternalRefreshToken(clientId, IAMUtil.getLong(zuid), ZIDType.SERVICEORG, AccountsConstants.OrgType.TRANSMAILSORG.getType(), IAMUtil.getLong(zeptomailZsoid), false);
					// Only the encrypted form is stored; revokeRefreshTokenForCPIntegration
					// decrypts it with the same key name before revoking.
					String encryptedRefreshToken = CryptoUtil.EAREncrypt("iamsecret", refreshToken, true);
					// The stored credentials JSON keeps the agent key and uses the bounce address
					// as defaultMailFrom.
					mailCredentials = new JSONObject();
					mailCredentials.put("mailAgentKey", mailAgentKey);
					mailCredentials.put("defaultMailFrom", bounceAddress);

					AccountIntegrationDetails.Builder accountIntegrationDetailsBuilder = AccountIntegrationDetails.newBuilder();
					accountIntegrationDetailsBuilder.setIntegrationType(ClientPortalIntegrations.ZEPTOMAIL.getIntegrationType());
					accountIntegrationDetailsBuilder.setIntegrationName(ClientPortalIntegrations.ZEPTOMAIL.getIntegrationName());
					accountIntegrationDetailsBuilder.setIntegrationCredentials(mailCredentials.toString());
					accountIntegrationDetailsBuilder.setIntegrationToken(encryptedRefreshToken);

					// Creating the record is the last step; any exception from minting, encryption
					// or this POST is logged and turns into false.
					RestProtoUtil.POST(Accounts.getAccountIntegrationDetailsURI(zaid), accountIntegrationDetailsBuilder.build());
					return true;
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while integrating zeptomail customer account for the portal - {0}", new Object[] { portalId });
					LOGGER.log(Level.WARNING, "Exception Occurred in Portal Integration", e);
				}
				return false;
			}

			@Override
			public boolean deleteIntegration(String zaid) {
				String clientId = AccountsConfiguration.getConfiguration("portal.integration.zeptomailcustomeraccount.clientId", "");
				try {
					// Revocation must succeed before the record is deleted. If the client id is
					// unset or revocation returns false, the record stays and false is returned.
					if (Util.isValid(clientId) && revokeRefreshTokenForCPIntegration(clientId, zaid, AccountsConstants.ClientPortalIntegrations.ZEPTOMAIL.getIntegrationName())) {
						RestProtoUtil.DELETE(Accounts.getAccountIntegrationDetailsURI(zaid, AccountsConstants.ClientPortalIntegrations.ZEPTOMAIL.getIntegrationName()));
						// Drops the cached access token tied to this zaid through clearATGCache,
						// once the record is gone.
						clearATGCache(zaid);
						return true;
					}
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "Exception while deleting zeptomail customer account integration for the portal", e);
				}
				return false;
			}
		},

		/**
		 * Uses the one-argument constructor, so atgCacheKeyPrefix stays null for this constant.
		 */
		CUSTOM_SMTP_VIA_ZEPTOMAIL(AccountsConstants.ClientPortalIntegrations.CUSTOM_SMTP_VIA_ZEPTOMAIL) {
			@Override
			public boolean enableIntegration(int orgType, String portalId, JSONObject integrationCredentials, Map<String, Object> validatedMap) throws IAMException {
				String userName = integrationCredentials.optString("userName");
				String password = integrationCredentials.optString("password");
				String host = integrationCredentials.optString("host");
				String portNumber = integrationCredentials.optString("portNumber");
				JSONObject smtpCredentials = null;
				// All four SMTP fields are required, otherwise CP143 is thrown; the port is kept
				// as the given string and is not parsed.
				if (!IAMUtil.isValid(userName) || !IAMUtil.isValid(password) || !IAMUtil.isValid(host) || !IAMUtil.isValid(portNumber)) {
					throw new IAMException(CP143);
				}
				Account account = (Account) validatedMap.get("account");
				String zaid = account.getZaid();
				try {
					// The password goes encrypted into the integration token, not into the
					// credentials JSON, which holds only user name, host and port.
					String encryptedPassword = CryptoUtil.EAREncrypt("iamsecret", password, true);
					smtpCredentials = new JSONObject();
					smtpCredentials.put("userName", userName);
					smtpCredentials.put("host", host);
					smtpCredentials.put("portNumber", portNumber);

					AccountIntegrationDetails.Builder accountIntegrationDetailsBuilder = AccountIntegrationDetails.newBuilder();
					accountIntegrationDetailsBuilder.setIntegrationType(ClientPortalIntegrations.CUSTOM_SMTP_VIA_ZEPTOMAIL.getIntegrationType());
					accountIntegrationDetailsBuilder.setIntegrationName(ClientPortalIntegrations.CUSTOM_SMTP_VIA_ZEPTOMAIL.getIntegrationName());
					accountIntegrationDetailsBuilder.setIntegrationCredentials(smtpCredentials.toString());
					accountIntegrationDetailsBuilder.setIntegrationToken(encryptedPassword);

					RestProtoUtil.POST(Accounts.getAccountIntegrationDetailsURI(zaid), accountIntegrationDetailsBuilder.build());
					return true;
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while integrating zeptomail customer smtp for the portal - {0}", new Object[] { portalId });
					LOGGER.log(Level.WARNING, "Exception Occurred in Portal Integration", e);
				}
				return false;
			}

			@Override
			public boolean deleteIntegration(String zaid) {
				try {
					// No OAuth token is created for this integration, so the record is deleted
					// directly, with no revocation step.
					RestProtoUtil.DELETE(Accounts.getAccountIntegrationDetailsURI(zaid, AccountsConstants.ClientPortalIntegrations.CUSTOM_SMTP_VIA_ZEPTOMAIL.getIntegrationName()));
					clearATGCache(zaid);
					return true;
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "Exception while deleting zeptomail customer smtp integration for the portal", e);
					return false;
				}
			}
		},

		/**
		 * Cache-key prefix for this constant, so zaid 123 gives the key "mail360_123".
		 */
		CUSTOM_SMTP_VIA_MAIL360(AccountsConstants.ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360, "mail360_") {
			@Override
			public boolean enableIntegration(int orgType, String portalId, JSONObject integrationCredentials, Map<String, Object> validatedMap) throws IAMException {
				String clientId = AccountsConfiguration.getConfiguration("portal.mail360.integration.clientId", "");
				// A missing client id setting fails with CP141 before the input fields are
				// checked.
				if (!Util.isValid(clientId)) {
					throw new IAMException(CP141);
				}
				String mail360AccountId = integrationCredentials.optString("mail360AccountId");
				String fromAddress = integrationCredentials.optString("fromAddress");
				String zaaidOrZsoid = integrationCredentials.optString("zaaidOrZsoid");
				String zuid = integrationCredentials.optString("zuid");
				JSONObject smtpCredentials = null;
				// fromAddress must be a well-formed email id, and the other three need only pass
				// the validity check; otherwise CP143 is thrown.
				if (!IAMUtil.isValid(mail360AccountId) || !IAMUtil.isValidEmailId(fromAddress) || !IAMUtil.isValid(zaaidOrZsoid) || !IAMUtil.isValid(zuid)) {
					throw new IAMException(CP143);
				}
				Account account = (Account) validatedMap.get("account");
				String zaid = account.getZaid();
				try {
					// The minted token is limited to these two scopes.
					String[] scopes = { "MailApps.messages.ALL", "MailApps.attachments.ALL" };
					boolean isAppAccountType = AccountsConstants.OrgType.isAppAccountType(orgType);
					// The owning id is treated as an APPACCOUNT when orgType is an app-account
					// type, otherwise as a SERVICEORG, and zuid is passed along.
					String refreshToken = ClientPortalUtil.generateInternalOrgRefreshToken(clientId, zaaidOrZsoid, (isAppAccountType) ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG, orgType, scopes, zuid);
					String encryptedRefreshToken = CryptoUtil.EAREncrypt("iamsecret", refreshToken, true);
					smtpCredentials = new JSONObject();
					smtpCredentials.put("mail360AccountId", mail360AccountId);
					smtpCredentials.put("fromAddress", fromAddress);

					AccountIntegrationDetails.Builder accountIntegrationDetailsBuilder = AccountIntegrationDetails.newBuilder();
					accountIntegrationDetailsBuilder.setIntegrationType(ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationType());
					accountIntegrationDetailsBuilder.setIntegrationName(ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName());
					accountIntegrationDetailsBuilder.setIntegrationCredentials(smtpCredentials.toString());
					accountIntegrationDetailsBuilder.setIntegrationToken(encryptedRefreshToken);

					// As with ZEPTOMAIL, the token is already minted before this POST, and any
					// failure here is logged and returns false.
					RestProtoUtil.POST(Accounts.getAccountIntegrationDetailsURI(zaid), accountIntegrationDetailsBuilder.build());
					return true;
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Exception while integrating mail360 customer smtp for the portal - {0}", new Object[] { portalId });
					LOGGER.log(Level.WARNING, "Exception Occurred in Portal Integration", e);
				}
				return false;
			}

			@Override
			public boolean deleteIntegration(String zaid) {
				String clientId = AccountsConfiguration.getConfiguration("portal.mail360.integration.clientId", "");
				try {
					// Follows the same revoke-then-delete order as ZEPTOMAIL, but uses this
					// integration's own client id setting.
					if (Util.isValid(clientId) && revokeRefreshTokenForCPIntegration(clientId, zaid, AccountsConstants.ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName())) {
						RestProtoUtil.DELETE(Accounts.getAccountIntegrationDetailsURI(zaid, AccountsConstants.ClientPortalIntegrations.CUSTOM_SMTP_VIA_MAIL360.getIntegrationName()));
						clearATGCache(zaid);
						return true;
					}
				} catch (IAMException e) {
					LOGGER.log(Level.WARNING, "Exception while deleting mail360 customer smtp integration for the portal", e);
				}
				return false;
			}
		};

		/**
		 * Set once per constant by its constructor; getPortalIntegrationManager matches on this
		 * value.
		 */
		ClientPortalIntegrations clientPortalIntegration;
		/**
		 * Prefix for access-token cache keys; it stays null unless the two-argument constructor
		 * supplies it.
		 */
		String atgCacheKeyPrefix = null;
		
		PortalIntegrationManager(ClientPortalIntegrations clientPortalIntegration) {
			this.clientPortalIntegration = clientPortalIntegration;
		}
		
		PortalIntegrationManager(ClientPortalIntegrations clientPortalIntegration, String atgCacheKeyPrefix) {
			this.clientPortalIntegration = clientPortalIntegration;
			this.atgCacheKeyPrefix = atgCacheKeyPrefix;
		}
		
		public String getATGCacheKeyPrefix() {
			return atgCacheKeyPrefix;
		}
		
		public ClientPortalIntegrations getClientPortalIntegration() {
			return clientPortalIntegration;
		}

		/**
		 * Scans the constants in declaration order and returns null when none maps to the given
		 * integration, so callers must check the result.
		 */
		public static PortalIntegrationManager getPortalIntegrationManager(ClientPortalIntegrations clientPortalIntegration) {
			for(PortalIntegrationManager portalIntegration : PortalIntegrationManager.values()) {
				if(portalIntegration.getClientPortalIntegration().equals(clientPortalIntegration)) {
					return portalIntegration;
				}
			}
			return null;
		}
		
		/**
		 * Validation failures throw IAMException; failures while minting, encrypting or posting
		 * the record return false.
		 */
		public abstract boolean enableIntegration(int orgType, String portalId, JSONObject integrationCredentials,  Map<String, Object> validatedMap) throws IAMException;
		/**
		 * Returns true only when the integration record was deleted; errors are logged and not
		 * thrown.
		 */
		public abstract boolean deleteIntegration(String zaid);

		public void clearATGCache(String zaid) {
			// The key is the prefix followed by the zaid, and both the notification and the local
			// clear use that same key.
			if(IAMUtil.isValid(atgCacheKeyPrefix)) {
				String cacheKey = atgCacheKeyPrefix + zaid;
				NotificationUtil.notifyAccessTokenGeneratorClear(cacheKey); // Notifies the access token cache clear
				AccessTokenGenerator.clearAccessToken(cacheKey); // Clears the locally cached access token
			}
		}
	
	/**
	 * Looks up the OAuth client, reads the stored integration record, decrypts its token and
	 * deletes it with reason user_revoked. Errors from the client lookup or the GET propagate as
	 * IAMException, while failures during decryption or deletion are logged and give false.
	 */
	public static boolean revokeRefreshTokenForCPIntegration(String clientId, String zaid, String integrationName) throws IAMException {
		// The client is fetched through the OAuth group that OAuth2Util resolves for this client
		// id.
		OAuthClient oauthClient = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getOAuthGroupForClientID(clientId), clientId, false);
		AccountIntegrationDetails integrationResponse = (AccountIntegrationDetails) RestProtoUtil.GET(Accounts.getAccountIntegrationDetailsURI(zaid, integrationName));
		String refreshToken = integrationResponse.getIntegrationToken();
		try {
			refreshToken = CryptoUtil.EARDecrypt("iamsecret",refreshToken,true);
			return OAuth2Util.deleteRefreshToken(oauthClient, refreshToken, false, user_revoked, true);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while decrypting refresh token");
		}
		return false;
	}
	}
}
