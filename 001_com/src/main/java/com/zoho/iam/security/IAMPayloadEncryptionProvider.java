/*
 * Decrypts hybrid-encrypted request parameter values: an RSA-OAEP-wrapped blob holds an AES-256
 * key and IV, and that key then opens the AES-GCM payload. The RSA key pair is loaded lazily from
 * the system OAuth key-pair store, or generated and stored there if absent, and cached in two
 * static Base64 fields shared by decrypt and getPublicKey. getPublicKey hands clients the public
 * half with a key id and version prefix. clearPayloadEncryptionKeyPair empties the cache so the
 * next use reloads it. The other interface methods return null.
 */
package com.zoho.iam.security;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.PayloadEncryptionKeyManager;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.protobuf.ByteString;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMPayloadEncryptionProvider implements PayloadEncryptionKeyManager
{
    private static final Logger LOGGER = Logger.getLogger(IAMPayloadEncryptionProvider.class.getName());
    /**
     * Base64 of the PKCS#8-encoded RSA private key; stays null until getOrGenerateKeyPair
     * succeeds, and again after clearPayloadEncryptionKeyPair.
     */
    private static String privatekey = null;
    /**
     * Base64 of the encoded RSA public key, filled together with privatekey.
     */
    private static String publickey = null;
    private static final String WAF_ENCRYPTION_HEADER = "Waf-Encryption-Key";
    
    /**
     * Returns the UTF-8 plaintext, or logs and returns paramValue unchanged when any step throws.
     */
    public String decrypt(HttpServletRequest request, ActionRule rule, String keyId, String paramValue) throws Exception
    {
        try
        {
            // Runs before any parsing, so the attribute holds the original value even when
            // decryption fails.
            setEncryptedValueInRequestAttr(request, paramValue);
            String key_iv; //RSA-encrypted AES key and IV
            String data; //enc Encrypted Data 
            
            // With the header present, the header carries the wrapped key and IV and the whole
            // parameter is ciphertext.
            if(Util.isValid(IAMUtil.getCurrentRequest().getHeader(WAF_ENCRYPTION_HEADER)))
            {
                key_iv = IAMUtil.getCurrentRequest().getHeader(WAF_ENCRYPTION_HEADER);
                data = paramValue;
            }
            else
            {
                // Without the header the value is dash-separated, e.g. "0-v1-KEYIV-DATA" yields
                // parts 2 and 3; standard Base64 has no dash, so the parts split cleanly, and
                // fewer than four parts throws and falls back to paramValue.
                String[] payloadData = paramValue.split("-");
                key_iv = payloadData[2];
                data = payloadData[3];
            }
            
            // If loading fails, privatekey stays null and the Base64 decode below throws, which
            // also ends in the fallback.
            if(!Util.isValid(privatekey))
            {
                getOrGenerateKeyPair();
            }
            byte[] encodedPrivateKeyBytes = Base64.getDecoder().decode(privatekey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedPrivateKeyBytes));
            
             // Decrypt the AES key and IV used to encrypt the payload with the RSA private key
             Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
             // The explicit spec sets SHA-256 for both the OAEP digest and MGF1, so the unwrap
             // matches a sender that uses SHA-256 throughout.
             OAEPParameterSpec oaepParams = new OAEPParameterSpec(
                     "SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"),
                     PSource.PSpecified.DEFAULT);
             cipher.init(Cipher.DECRYPT_MODE, privateKey, oaepParams);
             byte[] decryptedKeyIv = cipher.doFinal(Base64.getDecoder().decode(key_iv));
             
             // Split the decrypted data into AES Key(first 32 bytes) and IV(remaining bytes)
             byte[] key = Arrays.copyOfRange(decryptedKeyIv, 0, 32); //AES Key used to encrypt the Payload
             // A 44-byte result gives a 32-byte AES-256 key and a 12-byte IV; a result of 32 bytes
             // or fewer gives no usable IV and throws.
             byte[] iv = Arrays.copyOfRange(decryptedKeyIv, 32, decryptedKeyIv.length); //IV used to encrypt the Payload
             
             //Decrypt Payload
             byte[] data_tmp = Base64.getDecoder().decode(data);
             cipher = Cipher.getInstance("AES/GCM/NoPadding");
             
             // 128 means the last 16 bytes of data are the GCM tag; doFinal throws if the tag does
             // not verify, so tampered data reaches the fallback rather than being returned.
             GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, iv);
             cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), gcmParameterSpec);
             byte[] decryptedBytes = cipher.doFinal(data_tmp, 0, data_tmp.length);
             
             // Convert the decrypted bytes to a string
             String decryptedData = new String(decryptedBytes, StandardCharsets.UTF_8);
             return decryptedData;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while decrypting", e);
        }
        
        // Reached only through the catch, so the caller gets the still-encrypted value back.
        return paramValue;
    
    }

    /**
     * These interface hooks supply no keys; the only keys used come from the static pair below.
     */
    @Override
    public String getServerPrivateKey(HttpServletRequest request, String keyId, JSONObject params) throws Exception
    {
        return null;
    }

    @Override
    public String getServerPublicKey(HttpServletRequest request, String keyId, JSONObject params) throws Exception
    {
        return null;
    }

    @Override
    public String storeClientPublicKey(HttpServletRequest request, String clientId, String clientKeyId, String algo, int algoSize, JSONObject extraParams) throws Exception
    {
        return null;
    }

    @Override
    public String getClientPublicKey(HttpServletRequest request, String clientId, JSONObject extraParams) throws Exception
    {
        return null;
    }

    @Override
    public JSONArray getServerKeyMeta(HttpServletRequest request) throws Exception
    {
        return null;
    }

    @Override
    public String getProviderName()
    {
        return null;
    }
    
    /**
     * Synchronized and rechecked inside, so concurrent first calls load or generate the pair once.
     * On any exception the fields stay as they were and the next call tries again.
     */
    private static synchronized void getOrGenerateKeyPair()
    {
        if(!Util.isValid(IAMPayloadEncryptionProvider.privatekey) || !Util.isValid(IAMPayloadEncryptionProvider.publickey))
        {
            try
            {
                String keyId = "PayloadEncryptionRSAKeyPair";
                OAuthResourceProto.OAuthAppGroup.OAuthKeyPair oauthKeyPair = OAuthResource.getOAuthKeyPairURI(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID(), keyId).GET();
                ByteString privkey, pubkey;
                // No stored pair under this fixed key id, so a new one is generated and posted to
                // the store for later loads to find.
                if(!Util.isValid(oauthKeyPair))
                {
                    KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
                    SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
                    // Key size comes from configuration, 2048 by default; a non-numeric value
                    // throws and is logged below.
                    keyGen.initialize(Integer.parseInt(AccountsConfiguration.getConfiguration("payload.encryption.key.size", "2048")), random);
                    KeyPair keyPair = keyGen.generateKeyPair();
                    privkey = ByteString.copyFrom(keyPair.getPrivate().getEncoded());
                    pubkey = ByteString.copyFrom(keyPair.getPublic().getEncoded());
                    OAuthResource.getOAuthKeyPairURI(OAuth2Util.OAuthAppGroup.SYSTEM.getOAuthAppGroupID()).POST(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair.newBuilder().setKeyId(keyId).setAlgorithm("RSA").setPrivateKey(privkey).setPublicKey(pubkey).build());
                }
                else
                {
                    privkey = oauthKeyPair.getPrivateKey();
                    pubkey = oauthKeyPair.getPublicKey();
                }
                // Kept as Base64 so decrypt can decode it straight into a PKCS8EncodedKeySpec.
                privatekey = Base64.getEncoder().encodeToString(privkey.toByteArray());
                publickey = Base64.getEncoder().encodeToString(pubkey.toByteArray());
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Unable to generate keypair", e);
            }
        }
    }
    
    
    private static void setEncryptedValueInRequestAttr(HttpServletRequest request, String encryptedValue)
    {
        // Off unless configured, since the default is false.
        if((boolean) AccountsConfiguration.getConfigurationTyped("set.enctypted.value.request.attr", false))
        {
            request.setAttribute("encrypted_payload_value", encryptedValue);
        }
    }
    
    /**
     * Only empties the cache; the stored pair is untouched and is fetched again on next use.
     */
    public static void clearPayloadEncryptionKeyPair()
    {
        IAMPayloadEncryptionProvider.privatekey = null;
        IAMPayloadEncryptionProvider.publickey = null;
    }
    
    public static String getPublicKey()
    {
        if(!Util.isValid(IAMPayloadEncryptionProvider.publickey))
        {
            getOrGenerateKeyPair();
        }
        // Result looks like "<keyId>-v1-<Base64 public key>", with keyId defaulting to "0"; if
        // loading failed the key part is the text "null".
        return AccountsConfiguration.getConfiguration("payload.encryption.keyId", "0") + "-" + "v1" + "-" + IAMPayloadEncryptionProvider.publickey;
    }
    
}
