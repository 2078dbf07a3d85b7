/*
 * Stand-in for the security filter library's PayloadEncryptionKeyManager
 * (com.adventnet.iam.security), which no registry serves: what the web application gives the
 * filter to decrypt encrypted request payloads, and the keys that the two sides exchange for it.
 */
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PayloadEncryptionKeyManager {

    String decrypt(HttpServletRequest request, ActionRule rule, String keyId, String paramValue) throws Exception;

    String getServerPrivateKey(HttpServletRequest request, String keyId, JSONObject params) throws Exception;

    String getServerPublicKey(HttpServletRequest request, String keyId, JSONObject params) throws Exception;

    String storeClientPublicKey(HttpServletRequest request, String clientId, String clientKeyId, String algo, int algoSize, JSONObject extraParams) throws Exception;

    String getClientPublicKey(HttpServletRequest request, String clientId, JSONObject extraParams) throws Exception;

    JSONArray getServerKeyMeta(HttpServletRequest request) throws Exception;

    String getProviderName();
}
