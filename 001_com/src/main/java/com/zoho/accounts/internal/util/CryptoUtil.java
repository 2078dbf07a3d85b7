/*
 * Static encryption helpers. The EAR methods delegate to the AccountsSetup instance, and one of
 * them falls back to the older com.adventnet.iam.CryptoUtil decryption.
 * getAgentPrivateKeyEncryptor builds a private-key AgentEncryptor and caches it per key pair
 * label.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMSecretKey;
import com.zoho.accounts.AgentEncryptor;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CryptoUtil
{
	private static final Logger LOGGER = Logger.getLogger(CryptoUtil.class.getName());

	public static String EAREncrypt(String keyLabel, String plainText, boolean isSearchable) throws Exception
	{
		return AccountsSetup.getInstance().encrypt(keyLabel, plainText, isSearchable);
	}

	public static String EARDecrypt(String keyLabel, String encryptedText, boolean isSearchable) throws Exception
	{
		return AccountsSetup.getInstance().decrypt(keyLabel, encryptedText, isSearchable);
	}

	public static String EARDecryptWithBackwardCompatibility(String keyLabel, String encryptedText, boolean isSearchable) throws Exception
	{
		try
		{
			// If the EAR decryption throws, the text is retried with
			// com.adventnet.iam.CryptoUtil.decrypt; both failures are logged, and only the second
			// exception propagates.
			return EARDecrypt(keyLabel, encryptedText, isSearchable);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Since EARDecrypt failed, trying with normal decryption method", e);
			try
			{
				return com.adventnet.iam.CryptoUtil.decrypt(keyLabel, encryptedText);
			}
			catch(Exception e1)
			{
				LOGGER.log(Level.WARNING, null, e1);
				throw e1;
			}
		}
	}

	
	/**
	 * To get an AgentEncryptor instance with private key
	 *  
	 * @param oauthAppGroupID
	 * @param keyPairLabel
	 * @return the cached or newly created encryptor, or null if the group is unknown or the key pair is missing
	 * @throws Exception
	 */
	public static AgentEncryptor getAgentPrivateKeyEncryptor(String oauthAppGroupID, String keyPairLabel) throws Exception 
	{
		// An app group that valueByGroupID does not recognise gets null without touching the
		// cache.
		if(OAuth2Util.OAuthAppGroup.valueByGroupID(oauthAppGroupID, true) != null)
		{
			// The cache key is the label plus "_pri", so the label "k1" is stored and looked up as
			// "k1_pri".
			AgentEncryptor en = AgentEncryptor.getPrivateKeyPairEncryptor(keyPairLabel + "_pri");
			if(en == null)
			{
				OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair = RestProtoUtil.GET(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID, keyPairLabel));
				// When the key pair resource is absent, nothing is cached and null is returned, so
				// the next call fetches it again.
				if(keyPair != null)
				{
					IAMSecretKey privateKey = new IAMSecretKey(ProtoToZliteUtil.toIAMPrivateKeyMap(keyPair));
					en = new AgentEncryptor(privateKey, true);
					AgentEncryptor.setPrivateKeyPairEncryptor(keyPairLabel + "_pri", en);
				}
			}
			return en;
		}

		return null;
	}
}
