/*
 * Serves crypto material from the agent cache's CRYPTO region and wraps CryptoUtil encryption.
 * Secret keys and agent key pairs are fetched by keys built in MemCacheConstants and cast to
 * IAMSecretKey. encrypt and decrypt delegate to CryptoUtil by key label. Any failure is logged at
 * WARNING and rethrown as IAMException E100, with the original as its cause.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.CryptoAPIAgentCache;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.JWTConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CryptoAPIAgentCacheImpl implements CryptoAPIAgentCache 
{
	private static final Logger LOGGER = Logger.getLogger(CryptoAPIAgentCacheImpl.class.getName());
	/**
	 * The key label goes straight into the cache key, with no validity check, unlike
	 * getAgentKeyPair.
	 */
	public IAMSecretKey getSecretKey(String keyLabel)throws IAMException
	{
		return (IAMSecretKey) MemCacheUtil.getVOForAgentCache(MemCacheConstants.CRYPTO, MemCacheConstants.getCryptoSecretKey(keyLabel));
	}

	@Override
	public String encrypt(String keyLabel, String plainText) throws IAMException
	{
		try
		{
			return CryptoUtil.encrypt(keyLabel,plainText);
		}
		catch(Exception e)
		{
			// Any exception, including runtime ones, is logged and wrapped, so callers only ever
			// see IAMException.
			LOGGER.log(Level.WARNING,e.getMessage(),e);
			throw new IAMException(IAMException.IAMErrorCode.E100,e);
		}
	}

	@Override
	public String decrypt(String keyLabel, String ciperText) throws IAMException
	{
		try
		{
			return CryptoUtil.decrypt(keyLabel,ciperText);
		}
		catch(Exception e)
		{
			 LOGGER.log(Level.WARNING,e.getMessage(),e);
			 throw new IAMException(IAMException.IAMErrorCode.E100,e);
		}
	}

	@Override
	public IAMSecretKey getAgentKeyPair(String oauthAppGroupID, int keyType) throws IAMException {
		// keyType must resolve through getKeyPairType. If it does not, or the group id is invalid,
		// null is returned without a cache read.
		if(IAMUtil.isValid(oauthAppGroupID) && (JWTConstants.OAuthKeyType.getKeyPairType(keyType)!=null))
		{
			return (IAMSecretKey) MemCacheUtil.getVOForAgentCache(MemCacheConstants.CRYPTO, MemCacheConstants.getAgentKeyPairKey(oauthAppGroupID,keyType));
		}
		return null;
	}

}
