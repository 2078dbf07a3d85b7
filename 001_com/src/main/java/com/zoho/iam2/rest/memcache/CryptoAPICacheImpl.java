/*
 * Two key lookups are fetched through a delegate CryptoAPIRestProtoImpl and written to the CRYPTO
 * memcache namespace. getSecretKey caches its result even when null, while getAgentKeyPair caches
 * only a found pair.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.iam2.rest.CryptoAPIRestProtoImpl;

public class CryptoAPICacheImpl extends CryptoAPIRestProtoImpl {
	
	private CryptoAPIRestProtoImpl cryptoAPIRestImpl= new CryptoAPIRestProtoImpl();
	@Override
	public IAMSecretKey getSecretKey(String keyLabel) throws IAMException {
		IAMSecretKey sk = cryptoAPIRestImpl.getSecretKey(keyLabel);
		MemCacheInternalUtil.put(MemCacheConstants.CRYPTO, MemCacheConstants.getCryptoSecretKey(keyLabel), sk);
		return sk;
	}
	@Override
	public IAMSecretKey getAgentKeyPair(String oauthAppGroupID,int keyType)throws IAMException {
		IAMSecretKey keyPair = cryptoAPIRestImpl.getAgentKeyPair(oauthAppGroupID, keyType); 
		if(keyPair != null) {			
			// The key combines the group id and the key type, so each type is cached separately.
			MemCacheInternalUtil.put(MemCacheConstants.CRYPTO, MemCacheConstants.getAgentKeyPairKey(oauthAppGroupID, keyType), keyPair);
		}
		return keyPair;
	}

}
