package com.adventnet.iam;


/**
 * Secret keys that the accounts server keeps under a label for a service, and encryption and decryption with them.
 */
public interface CryptoAPI extends CryptoAPIAgentCache {

    boolean createSecretKey(String keyLabel, int validityPeriod, String keyAlgorithm, int keyLength) throws IAMException;
    boolean changeValidityPeriod(String keyLabel, int validityPeriod) throws IAMException;
    boolean changeKeyLength(String keyLabel, int keyLength) throws IAMException;
    boolean changeKeyAlgorithm(String keyLabel, String keyAlgorithm) throws IAMException;
    boolean deleteSecretKey(String keyLabel) throws IAMException;
    IAMSecretKey getSecretKey(String keyLabel) throws IAMException;
}
