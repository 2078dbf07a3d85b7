package com.adventnet.iam;


/**
 * The crypto calls that the agent cache (CryptoAPIAgentCacheImpl) answers from the cache;
 * CryptoAPI holds the rest.
 */
public interface CryptoAPIAgentCache {

    String encrypt(String keyLabel, String plainText) throws IAMException;

    String decrypt(String keyLabel, String ciperText) throws IAMException;

    IAMSecretKey getAgentKeyPair(String oauthAppGroupID, int keyType) throws IAMException;
}
