/*
 * Returns the public half of a shared RSA key pair for device clients, creating and storing the
 * pair on the first request that finds none. The caller must send an OAuth token whose client has
 * the allow-to-get-public-key property set to "true". The pair is kept in the system app group
 * under key id "DeviceClientRSAKeyPair", and the group is created first if it is absent. The reply
 * is a single resource holding the Base64 public key, the server time and the payload-encryption
 * flag.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.handlers;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OAuthToken;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthKeyPair;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthClientPropertiesConstants;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.protobuf.ByteString;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DevicePublicKeyResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(DevicePublicKeyResource.class.getName());

	@Override
	public List<ResourceObject> fetchAll(ICRESTUri uri) throws ICRESTException
	{
		try
		{
			IAMUtil.TokenType tokenType = IAMUtil.getCurrentTokenType();
			// Only requests authenticated by an OAuth token pass; any other token type gets OA101.
			if (tokenType == null || tokenType != IAMUtil.TokenType.OAUTHTOKEN)
			{
				LOGGER.log(Level.WARNING, "Authentication not matched");
				throw new IAMException(IAMErrorCode.OA101);
			}
			OAuthToken oauthToken = AccountsUtil.getCurrentOAuthToken();
			if(!Util.isValid(oauthToken))
			{
				LOGGER.log(Level.WARNING, "Invalid OAuthToken passed");
				throw new IAMException(IAMErrorCode.AT100);
			}
			OAuthClient oauthclient = OAuth2Util.getClientfromClientZID(oauthToken.getClientZID());
			if(!Util.isValid(oauthclient))
			{
				LOGGER.log(Level.WARNING, "Invalid OAuth Client");
				throw new IAMException(IAMErrorCode.OA105);
			}
			// The property must read "true" ignoring case; a missing value fails, since
			// equalsIgnoreCase with null returns false.
			if(!"true".equalsIgnoreCase(OAuth2Util.getClientPropertyValue(oauthclient, 
					OAuthClientPropertiesConstants.ALLOW_TO_GET_PUBLIC_KEY.getOAuthClientProperty())))
			{
				LOGGER.log(Level.WARNING, "Client ID not allowed");
				throw new IAMException(IAMErrorCode.OA101);
			}
			String groupId = OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID();
			// A stored pair that is null or not valid makes this request generate and store a new
			// pair.
			OAuthKeyPair oauthKeyPair = OAuthResource.getOAuthKeyPairURI(groupId,"DeviceClientRSAKeyPair").GET();	
			ByteString pubkey;
			if(!Util.isValid(oauthKeyPair))
			{
				KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
				SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
				// The key size comes from "payload.encryption.key.size", default 2048; a
				// non-numeric value throws NumberFormatException, which is caught by the generic
				// handler below.
				keyGen.initialize(Integer.parseInt(
						AccountsConfiguration.getConfiguration("payload.encryption.key.size","2048")), random);
				KeyPair keyPair = keyGen.generateKeyPair();
				ByteString privkey = com.zoho.protobuf.ByteString.copyFrom(keyPair.getPrivate().getEncoded());
				pubkey = com.zoho.protobuf.ByteString.copyFrom(keyPair.getPublic().getEncoded());
				OAuthAppGroup oauthAppGroup = OAuthResource.getOAuthAppGroupURI(groupId).GET();
				// The app group must exist before a key pair can be posted under it, so it is
				// created first when missing.
				if(oauthAppGroup == null)
				{
					OAuthResource.getOAuthAppGroupURI(groupId)
					.POST(OAuthAppGroup.newBuilder()
							.setOauthAppGroupName("System")
							.setOauthAppGroupId(groupId)
							.setDescription("for default data used by system")
							.build());
				}
				// Both halves are stored, but only the public half is ever returned.
				OAuthResource.getOAuthKeyPairURI(groupId)
				.POST(OAuthKeyPair.newBuilder()
						.setKeyId("DeviceClientRSAKeyPair")
						.setAlgorithm("RSA")
						.setPrivateKey(privkey)
						.setPublicKey(pubkey)
						.build());
			}
			else
			{
				pubkey = oauthKeyPair.getPublicKey();
			}
			// The public key's encoded bytes, X.509 form for a standard RSA key, are sent as
			// standard Base64 with padding.
			String publickey = Base64.getEncoder().encodeToString(pubkey.toByteArray());
			org.json.JSONObject publicKey = new org.json.JSONObject();
			publicKey.put("publicKey", publickey);
			// The server's current time in epoch milliseconds is sent alongside the key.
			publicKey.put("currentTime", System.currentTimeMillis());
			publicKey.put("isPayloadEncryptionEnabled", Util.isPayloadEncryptionEnabled());
			List<ResourceObject> arrayList = new ArrayList<>();
			arrayList.add(new DefaultResourceObject(publicKey));
			return arrayList;
		}
		catch (IAMException e)
		{
			// IAMExceptions become a general error carrying their own code and description. Any
			// other failure, including key generation or storage errors, goes through
			// ICRESTException.getInstance.
			LOGGER.log(Level.WARNING,"Exception while fetching public key",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorMessage(e.getErrorDescription())		
			.setCustomErrorCode(e.getErrorCode());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"Exception while fetching public key",e);
			throw ICRESTException.getInstance(e);
		}
	}
}
