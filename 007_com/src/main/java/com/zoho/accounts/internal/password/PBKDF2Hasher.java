/*
 * Hashes passwords with PBKDF2 using HMAC-SHA512 and a fresh random salt for each hash, with
 * iterations, salt length and key length read from configuration. hash returns Base64(salt) + "$"
 * + Base64(key). verify accepts that form with or without the "H-1-" prefix, rederives the key
 * from the stored salt, and compares the two keys. Iterations and key length are not stored in the
 * output, so verification needs the same configured values that were used to hash.
 */
package com.zoho.accounts.internal.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.CodecUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PBKDF2Hasher extends IAMPasswordHasher
{
    /**
     * These values are read once, when the class initialises.
     */
    private static final int ITERATIONS = AccountsConfiguration.PBKDF2_HASHER_ITERATION.toIntValue();
    private static final int SALT_LENGTH = AccountsConfiguration.PBKDF2_SALT_LENGTH.toIntValue();
    private static final int KEY_LENGTH = AccountsConfiguration.PBKDF2_KEY_LENGTH.toIntValue();

    //The delimiter must not be a Base64 character, otherwise splitting salt and hash may conflict.
    private static final String HASH_SEPARATOR = "$";
    private static final String HASH_SEPARATOR_ESC = "\\$";

    private static final Logger LOGGER=Logger.getLogger(PBKDF2Hasher.class.getName());
    
    /**
     * SecureRandom fills saltlength bytes, so equal passwords hashed twice produce different
     * outputs.
     */
    private static byte[] generateSalt(int saltlength)
	{
		SecureRandom sr = new SecureRandom();
		byte[] salt = new byte[saltlength];
		sr.nextBytes(salt);
		return salt;
	}

    private static byte[] pbkdf2Hash(String password, byte[] salt, int iterations, int keyLength) throws Exception
	{
		// keyLength is in bits, as PBEKeySpec expects; for example, 512 produces a 64-byte key.
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyLength);
		SecretKeyFactory skf = SecretKeyFactory.getInstance(HashType.PBKDF2.getAlgorithmName());

		return skf.generateSecret(spec).getEncoded();
	}

    @Override
    public String hash(String password) throws IAMException
    {
    	if(!IAMUtil.isValid(password))
		{
			throw new IAMException(IAMException.IAMErrorCode.PW103);			
		}
		try
		{
			byte[] salt = generateSalt(SALT_LENGTH);
			byte[] hash = pbkdf2Hash(password, salt, ITERATIONS, KEY_LENGTH);			
			return CodecUtil.BASE64_ENCODE(salt) + HASH_SEPARATOR + CodecUtil.BASE64_ENCODE(hash);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Password hashing for PBKDF2 is failed", e);
			throw new IAMException(IAMException.IAMErrorCode.PW101);
		}
    }

    @Override
    public boolean verify(String password, String hashedPasswordWithSalt)
    {
        try
        {
        	if(password == null || !IAMUtil.isValid(hashedPasswordWithSalt))
	    	{	
	    		return false;
	    	}
            
            if(hashedPasswordWithSalt.startsWith(HashType.PBKDF2.getPrefix()))
            {
            	// Removes "H-1" and the following "-"; for example, "H-1-abc$def" becomes
            	// "abc$def".
            	hashedPasswordWithSalt = hashedPasswordWithSalt.substring(HashType.PBKDF2.getPrefix().length() + 1);
            }
            
            // The separator is escaped because String.split takes a regex. Anything other than
            // exactly two parts is rejected; for example, "abc$" splits to one part because
            // trailing empty strings are dropped.
            String[] encodedHashAndSalt = hashedPasswordWithSalt.split(HASH_SEPARATOR_ESC);
            if(encodedHashAndSalt.length != 2)
            {
            	return false;
            }
            byte[] decodedSalt = CodecUtil.BASE64_DECODE(encodedHashAndSalt[0]);
            byte[] storedHash = CodecUtil.BASE64_DECODE(encodedHashAndSalt[1]);
            byte[] computedHash = pbkdf2Hash(password, decodedSalt, ITERATIONS, KEY_LENGTH);                        
                
            // MessageDigest.isEqual compares in time that does not depend on where the bytes
            // differ; a Base64 decode error is caught below and also yields false.
            return MessageDigest.isEqual(storedHash, computedHash);
        }
        catch (Exception e)
        {
        	LOGGER.log(Level.WARNING, "Password verification for PBKDF2 is failed", e);
            return false;
        }
    }

}
