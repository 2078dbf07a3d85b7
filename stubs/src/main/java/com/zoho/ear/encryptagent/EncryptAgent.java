/*
 * Stand-in for the encryption-at-rest library's text agent (com.zoho.ear), which no registry
 * serves. It works in stand-alone mode only (AgentConfiguration), with the master key of
 * KMSAgentConfiguration; there is no key management server to ask. Each key label (or key token
 * and service, for the common key) gets its own AES-256 key, derived from the master key by
 * HMAC-SHA256. Text is encrypted with AES/GCM and given as Base64 of IV and cipher text; searchable
 * text takes its IV from the text itself, so the same text always gives the same cipher text.
 */
package com.zoho.ear.encryptagent;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.zoho.ear.agent.kmsagent.util.KMSAgentConfiguration;
import com.zoho.ear.agent.kmsagent.util.KMSAgentMaster;
import com.zoho.ear.common.util.AgentConfiguration;
import com.zoho.ear.common.util.EARException;

public class EncryptAgent {

    private static final EncryptAgent INSTANCE = new EncryptAgent();
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static EncryptAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Encrypts under the key of the label; the associated data, when given, must be given again
     * to decrypt.
     */
    public String encrypt(String keyLabel, String plainText, String associatedData, boolean isSearchable) throws EARException {
        return seal("label:" + keyLabel, plainText, associatedData, isSearchable); //No I18N
    }

    public String decrypt(String keyLabel, String cipherText, String associatedData, boolean isSearchable) throws EARException {
        return open("label:" + keyLabel, cipherText, associatedData, isSearchable); //No I18N
    }

    /**
     * Encrypts under the key that the key token and service share.
     */
    public String encryptWithCommonKey(String keyToken, String serviceName, String plainText, boolean isSearchable) throws EARException {
        return seal("common:" + keyToken + ":" + serviceName, plainText, null, isSearchable); //No I18N
    }

    public String decryptWithCommonKey(String keyToken, String serviceName, String cipherText, boolean isSearchable) throws EARException {
        return open("common:" + keyToken + ":" + serviceName, cipherText, null, isSearchable); //No I18N
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256"); //No I18N
        mac.init(new SecretKeySpec(key, "HmacSHA256")); //No I18N
        return mac.doFinal(data);
    }

    private static byte[] dataKey(String keyName, boolean isSearchable) throws EARException, GeneralSecurityException {
        if (!AgentConfiguration.isStandAloneMode()) {
            throw new EARException("Only the stand-alone mode is available: no key management server"); //No I18N
        }
        KMSAgentMaster master = KMSAgentConfiguration.getMaster();
        byte[] seed = (keyName + "|" + Base64.getEncoder().encodeToString(master.getMasterIv(isSearchable))).getBytes(StandardCharsets.UTF_8); //No I18N
        return hmac(master.getMasterKey(isSearchable), seed);
    }

    private String seal(String keyName, String plainText, String associatedData, boolean isSearchable) throws EARException {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] key = dataKey(keyName, isSearchable);
            byte[] plain = plainText.getBytes(StandardCharsets.UTF_8);
            byte[] iv = new byte[IV_LENGTH];
            if (isSearchable) {
                iv = Arrays.copyOf(hmac(key, plain), IV_LENGTH);
            } else {
                RANDOM.nextBytes(iv);
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //No I18N
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv)); //No I18N
            if (associatedData != null) {
                cipher.updateAAD(associatedData.getBytes(StandardCharsets.UTF_8));
            }
            byte[] sealed = cipher.doFinal(plain);
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new EARException(e.getMessage(), e);
        }
    }

    private String open(String keyName, String cipherText, String associatedData, boolean isSearchable) throws EARException {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] all = Base64.getDecoder().decode(cipherText);
            if (all.length <= IV_LENGTH) {
                throw new EARException("Not an encrypted text"); //No I18N
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //No I18N
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dataKey(keyName, isSearchable), "AES"), new GCMParameterSpec(128, all, 0, IV_LENGTH)); //No I18N
            if (associatedData != null) {
                cipher.updateAAD(associatedData.getBytes(StandardCharsets.UTF_8));
            }
            return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EARException("Can't decrypt: " + e.getMessage(), e); //No I18N
        }
    }
}
