/*
 * Encrypts and decrypts strings at rest by key label through AccountsSetup. When the
 * populate.new.accounts.secret setting is on, the base accounts secret label is swapped for its V2
 * label on encryption, and on decryption V2 is tried before the base label. The
 * backward-compatible methods chain fallbacks: a new key, then an old key, then the legacy
 * com.adventnet.iam.CryptoUtil decryption. The class also builds and caches one private-key
 * AgentEncryptor per key-pair label for OAuth app groups.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMSecretKey;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AgentEncryptor;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CryptoUtil {
    
    private static final java.util.logging.Logger LOGGER= Logger.getLogger(CryptoUtil.class.getName());
    
    public static String EAREncrypt(String keyLabel,String plainText,boolean isSearchable) throws Exception {
    	// Only the exact base secret label is redirected, so text encrypted while the flag is on
    	// needs the V2 fallback in EARDecrypt.
    	if((boolean) AccountsConfiguration.getConfigurationTyped("populate.new.accounts.secret", false)
            && AccountsInternalConst.AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL.getLabel().equals(keyLabel)) {
    		keyLabel = AccountsInternalConst.AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL_V2.getLabel();
        }
        return AccountsSetup.getInstance().encrypt(keyLabel,plainText, isSearchable);
    }

    public static String EARDecrypt(String keyLabel, String encryptedText,boolean isSearchable) throws Exception
    {
        // With the flag on, V2 is tried first and a failure is only logged, so values encrypted
        // before the flag was set still decrypt with the base label below.
        if((boolean) AccountsConfiguration.getConfigurationTyped("populate.new.accounts.secret", false)
            && AccountsInternalConst.AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL.getLabel().equals(keyLabel)) {
            try {
                return AccountsSetup.getInstance().decrypt(AccountsInternalConst.AccountsEARLabel.ACCOUNTS_EAR_SECRET_LABEL_V2.getLabel(), encryptedText, isSearchable);
            } catch(Exception e) {
                LOGGER.log(Level.WARNING, "EARDecrypt with the NewKey is Failed", e);
            }
        }
        return AccountsSetup.getInstance().decrypt(keyLabel,encryptedText, isSearchable);
    }

    public static String EARDecryptWithBackwardCompatibility(String newKey, String oldKey, String encryptedText,
            boolean isSearchable) throws Exception {
        // A failure with newKey goes to the single-key overload with oldKey, which tries
        // EARDecrypt and then legacy decryption, so oldKey may be tried twice.
        try {
            return EARDecrypt(newKey, encryptedText, isSearchable);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "EARDecrypt with the NewKey is Failed", e);
            return EARDecryptWithBackwardCompatibility(oldKey, encryptedText, isSearchable);
        }
    }
    public static String EARDecryptWithBackwardCompatibility(String keyLabel,String encryptedText,boolean isSearchable) throws Exception {
        try {
            return EARDecrypt(keyLabel,encryptedText,isSearchable);
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING,"Since EARDecrypt failed, trying with normal decryption method",e);
            try {
                // This runs only after EARDecrypt fails; if it also fails, its exception is
                // rethrown and the first one is only logged.
                return com.adventnet.iam.CryptoUtil.decrypt(keyLabel,encryptedText);
            }
            catch(Exception e1) {
                LOGGER.log(Level.WARNING,null,e1);
                throw e1;
            }
        }
    }
    
    public static AgentEncryptor getAgentPrivateKeyEncryptor(String oauthAppGroupID, String keyPairLabel) throws Exception 
    {
    	// An unrecognised group ID returns null without checking the cache.
    	if(OAuth2Util.OAuthAppGroup.valueByGroupID(oauthAppGroupID, true) != null)
    	{
    		// The cache key is the label plus "_pri", and the same key is used when storing below.
    		AgentEncryptor en = AgentEncryptor.getPrivateKeyPairEncryptor(keyPairLabel + "_pri");
    		
    		if(en == null)
    		{
    			OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair = (OAuthResourceProto.OAuthAppGroup.OAuthKeyPair) (Object) RestProtoUtil.GET(OAuthResource.getOAuthKeyPairURI(oauthAppGroupID, keyPairLabel));
    			
    			// When the REST lookup returns no key pair, nothing is cached and null is
    			// returned.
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
