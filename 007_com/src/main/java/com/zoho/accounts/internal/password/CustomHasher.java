/*
 * Checks passwords against stored hashes that start with a _CH_ prefix. It strips the prefix and
 * reads the digit that selects a hash function. It then digests the plain password with that
 * function, adding the salt for LDAPSSHA1, and passes the digest to the hasher chosen from the
 * rest of the stored hash. Only the three-argument verify does work; the inherited hash and
 * two-argument verify throw UnsupportedOperationException, so callers must go through the salted
 * form.
 */
package com.zoho.accounts.internal.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConstants;
import com.zoho.resource.CodecUtil;
import com.zoho.zat.guava.common.primitives.Bytes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.codec.digest.DigestUtils;

public class CustomHasher extends IAMPasswordHasher
{
	/**
	 * Matches the bare form "_CH_-<digit>-"; group 1 is the function id and the wrapped hash
	 * starts at the end of the match.
	 */
	private static final Pattern DEFAULT_CH_PATTERN = Pattern.compile("^_CH_-(\\d)-");
	/**
	 * Matches "_CH_-<digit>-H-<digit>-...". For example, "_CH_-2-H-1-abc$def" gives function id 2
	 * and wrapped hash "H-1-abc$def", whose own prefix then picks the inner hasher.
	 */
	private static final Pattern CH_HASHER_PATTERN  = Pattern.compile("^_CH_-(\\d)-(H-\\d-.+)");
	
	private static final Logger LOGGER = Logger.getLogger(CustomHasher.class.getName());
	
	@Override
	public String hash(String password) throws Exception 
	{
		throw new UnsupportedOperationException("Hash Password was not supported for the " + getClass().getName() );
	}
	
	@Override
	public boolean verify(String password, String storedHash)
    {
		throw new UnsupportedOperationException("Verify Password was not supported for the " + getClass().getName() );
    }
	
	public boolean verify(String password, String passwordHash, String salt) throws IAMException
    {
		if(!IAMUtil.isValid(password) || !IAMUtil.isValid(passwordHash))
		{
			return false;
		}
		int customHashType = -1;
		Matcher defaultCustomRegex = null;
		Matcher customHasherRegex = null;
		
		// When neither pattern matches, customHashType stays -1 and passwordHash is passed on
		// unchanged.
		if((customHasherRegex = CH_HASHER_PATTERN.matcher(passwordHash)).find())
		{
			customHashType = Integer.parseInt(customHasherRegex.group(1));
			passwordHash = customHasherRegex.group(2);
		}
		else if((defaultCustomRegex=DEFAULT_CH_PATTERN.matcher(passwordHash)).find())
		{
			customHashType = Integer.parseInt(defaultCustomRegex.group(1));
			passwordHash = passwordHash.substring(defaultCustomRegex.end());
		}
		
		String digest = null;
		try
        {
            // The inner hasher checks this digest rather than the plain password, so verification
            // succeeds only if the stored inner hash was built from the same digest.
            digest = getPasswordDigest(password, AccountsConstants.PasswordHashFunctions.getInstanceByInt(customHashType), salt);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception while hashing the password digest", e);
            // An IAMException, such as PW102 for an unsupported function, passes through
            // unchanged; any other failure becomes PW101.
            if(e instanceof IAMException)
            {
                throw e;
            }
            
            throw new IAMException(IAMException.IAMErrorCode.PW101);
        }
		// A wrapped hash with no H- prefix is handled as BCrypt by getHasherBasedOnPrefix.
		IAMPasswordHasher.HashType hashType = IAMPasswordHasher.HashType.getHasherBasedOnPrefix(passwordHash);
		return hashType.getHandler().verify(digest, passwordHash);
    }

    /**
     * Returns a hex digest of the password for the given function; the salt is used only by
     * LDAPSSHA1.
     */
    public static String getPasswordDigest(String password,  AccountsConstants.PasswordHashFunctions hashFunctions, String salt) throws IAMException
    {
        switch (hashFunctions)
        {
            case MD5:
                return IAMUtil.MD5(password);

            case SHA1:
                return DigestUtils.sha1Hex(password);

            case SHA256:
                return DigestUtils.sha256Hex(password);

            case SHA512:
                return DigestUtils.sha512Hex(password);
                
            // Digests the UTF-8 password followed by the hex-decoded salt, then hex-encodes the
            // digest with the salt bytes appended. For example, a 20-byte SHA-1 digest plus a
            // 4-byte salt gives 48 hex characters.
            case LDAPSSHA1:
            	try
            	{
                    MessageDigest mdigest = CodecUtil.getSafeSHA1Instance();
            		mdigest.reset();
                    byte[] saltByte = DatatypeConverter.parseHexBinary(salt);
                    mdigest.update(password.getBytes(StandardCharsets.UTF_8));
            		mdigest.update(saltByte);
            		return DatatypeConverter.printHexBinary(Bytes.concat(mdigest.digest(), saltByte));
            	}
            	catch(Exception e)
            	{
            		// Any failure here, such as a salt that is not valid hex, is logged and yields
            		// null instead of an exception.
            		LOGGER.log(Level.SEVERE, "LDAPSSHA1 initialization failed", e);
            		return null;
            	}
            // A function with no case above raises PW102.
            default:
                throw new IAMException(IAMException.IAMErrorCode.PW102);       
        }
    }
}
