/*
 * Defines the contract each password hasher implements, plus a registry that picks a hasher from a
 * stored hash's prefix or from a configured algorithm name. New hashes use the configured default
 * algorithm and carry its prefix, except BCrypt, which is stored bare. verifyPasswordHash routes
 * the stored password to the matching hasher, passing the salt to CustomHasher. After a successful
 * check it rehashes and stores the password when the stored value is a custom hash or a BCrypt
 * hash at cost 04. Each HashType constant holds one shared hasher instance, created along with the
 * enum.
 */
package com.zoho.accounts.internal.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.URI;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IAMPasswordHasher
{
	private static final Logger LOGGER = Logger.getLogger(IAMPasswordHasher.class.getName());
	/**
	 * Group 1 captures the "H-<digit>" prefix; for example, "H-1-abc$def" yields "H-1".
	 */
	private static final Pattern HASH_TYPE_PATTERN = Pattern.compile("(^H-(\\d))-");
	
	public abstract String hash(String password) throws Exception;

    public abstract boolean verify(String password, String hashedPassword);

    /**
     * AD_MIGRATED has no algorithm name, so getHasherFromAlgorithm never returns it; it is reached
     * only through its prefix.
     */
    public static enum HashType
	{
    	BCRYPT("BCrypt", "H-0", new BCryptHasher()),
    	PBKDF2("PBKDF2WithHmacSHA512", "H-1", new PBKDF2Hasher()),
    	AD_MIGRATED(AccountsConstants.PasswordHashFunctions.getPrefix(), new CustomHasher());; // Common for all custom hash function

		private String algorithm = null;
		private String prefix = null;
		private IAMPasswordHasher handler;

        HashType(String prefix, IAMPasswordHasher hasher)
		{
			this(null, prefix, hasher);
		}
		
        HashType(String algorithm, String prefix, IAMPasswordHasher hasher)
		{
			this.algorithm = algorithm;
			this.prefix = prefix;
			this.handler = hasher;
		}

		public String getAlgorithmName() {
			return algorithm;
		}
		
		public String getPrefix()
		{
			return prefix;
		}
		
		public IAMPasswordHasher getHandler()
		{
			return handler;
		}

		/**
		 * Matches case-insensitively; an unknown prefix such as "H-7" falls back to BCRYPT.
		 */
		private static HashType getHashTypeFromPrefix(String prefix)
		{
			HashType hashType = null;
			
			for (HashType type : HashType.values())
			{
				if(type.prefix.equalsIgnoreCase(prefix))
				{
					return type;
				}
			}
			
			hashType =  hashType == null ? BCRYPT : hashType;
			return hashType;
		}

		/**
		 * 
		 * @param passwordHash Hashed password with prefix
		 * @return {@link HashType}
		 */
		public static HashType getHasherBasedOnPrefix(String passwordHash)
		{
			/**
			 * password hash format
			 * 1. default (BCrypt)	- $2a$12$...
			 * 2. BCrypt			- H-0-$2a$04$...
			 * 3. PBKDF2			- H-1-(salt)$(password)
			 * 4. Custom Hasher		- _CH_-(hash function)-...
			 */
			if(passwordHash.startsWith(AD_MIGRATED.getPrefix()))
			{
				// The custom prefix is checked before the H- pattern, so custom values are never
				// parsed as H- prefixes.
				return AD_MIGRATED;
			}
			
			try 
			{
				Matcher defaultCustomRegex = HASH_TYPE_PATTERN.matcher(passwordHash);
				if (defaultCustomRegex.find())
				{
					String hashType = defaultCustomRegex.group(1);
					return getHashTypeFromPrefix(hashType);
				}
			} 
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING,"Exception: ", e);
				LOGGER.log(Level.WARNING,"Failed to extract hash type from prefix");
			}
			
			// Values with neither prefix, such as a bare "$2a$12$..." BCrypt hash, resolve to
			// BCRYPT.
			return BCRYPT; 
		}

		/**
		 * 
		 * @param algorithm - algorithm name can be "BCrypt" or "PBKDF2WithHmacSHA512"
		 */
		public static HashType getHasherFromAlgorithm(String algorithm)
		{
			// The comparison is case-insensitive; an invalid or unknown name returns null.
			if (IAMUtil.isValid(algorithm))
			{
				for (HashType type : HashType.values())
				{
					if(algorithm.equalsIgnoreCase(type.algorithm))
					{
						return type;						
					}
				}
			}
			return null;
		}
	}
    
    private static String getDefaultAlgorithm()
    {
    	// The configured value is cast to String and is expected to match a HashType algorithm
    	// name.
    	return (String) AccountsConfiguration.DEFAULT_PASSWORD_HASH_ALGORITHM.getValue();
    }
    
    /**
	 * To hash the password with proper prefix using the default password hash algorithm
	 * @throws IAMException
	 */
	public static String hashWithDefaultAlgorithm(String password) throws Exception  
	{
		if(!IAMUtil.isValid(password))
		{
			throw new IAMException(IAMException.IAMErrorCode.PW103);			
		}
		
		// If the configured name matches no algorithm, hashType is null; the next call then
		// throws, and the catch turns that into PW101.
		HashType hashType = HashType.getHasherFromAlgorithm(getDefaultAlgorithm());

		String hashedPassword = null;
		try
        {
            hashedPassword = hashType.getHandler().hash(password);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while hash the password", e);
            throw new IAMException(IAMException.IAMErrorCode.PW101);
        }

		// BCrypt output stays unprefixed and relies on getHasherBasedOnPrefix defaulting to
		// BCRYPT. PBKDF2 output gets "H-1-" in front, giving "H-1-<salt>$<hash>", which
		// PBKDF2Hasher.verify strips again.
		if(hashType != HashType.BCRYPT)
		{
			hashedPassword = hashType.getPrefix() + "-" + hashedPassword;
		}
		return hashedPassword;
	}
	
	public static boolean verifyPasswordHash(AccountsProto.Account.User.Password pwd, String password) throws IAMException
	{
		// A missing record or an invalid stored password counts as a failed check.
		if(pwd == null || IAMUtil.isValid(pwd.getPassword()) == false)
		{
			return false;
		}
		String passwordHash = pwd.getPassword();
		
		boolean isVerified = false;
		IAMPasswordHasher hasher = HashType.getHasherBasedOnPrefix(passwordHash).getHandler();

        // CustomHasher needs the stored salt, so it is called through its three-argument verify;
        // its two-argument form throws.
        if(hasher instanceof CustomHasher)
        {
        	isVerified = ((CustomHasher)hasher).verify(password, passwordHash, pwd.getSalt());
        }
        else
        {
            isVerified = hasher.verify(password, passwordHash);
        }

        try
        {
            // Only after a successful check, a cost-04 BCrypt hash or any custom hash is replaced
            // with a fresh default-algorithm hash of the password that was just verified.
            if(isVerified && (passwordHash.startsWith("$2a$04$") || hasher instanceof CustomHasher))
            {
                AccountsProto.Account.User.Password newPwd = AccountsProto.Account.User.Password.newBuilder().setPassword(hashWithDefaultAlgorithm(password)).build();
                // The update is sent with the migration-mode and skip-alert-mail attributes set.
                URI passwordURI = Accounts.getPasswordURI(pwd.getParent().getZaid(), pwd.getParent().getZuid()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), true)
                                                                                                               .addAttribute(AccountsInternalConst.Attributes.SKIP_SEND_ALERT_MAIL.getValue(), true);
                if(hasher instanceof CustomHasher)
                {
                    LOGGER.log(Level.FINE, "Updating the new password !");
                    // For custom hashes the update clears the salt and records password history,
                    // then deletes the _iam_hpp property; a failed delete is only logged.
                    passwordURI.addAttribute("clear.password.salt", true)
                               .addAttribute("record.pass.history", true)
                               .PUT(newPwd);
                    
                    try
                    {
                        Accounts.getPropertiesURI(pwd.getParent().getZaid(), pwd.getParent().getZuid(), "_iam_hpp").DELETE();
                    }
                    catch (Exception e)
                    {
                        LOGGER.log(Level.WARNING, "Exception while deleting hashed password policy", e);
                    }
                }
                else
                {
                    // For BCrypt rehashes the stored password keeps its original modified time.
                    passwordURI.addAttribute("enforce.retain.modified.time", pwd.getModifiedTime())
                               .PUT(newPwd);
                }
            }
        }
        catch (Exception e)
        {
            // A migration failure does not change a successful result: IAMException is rethrown,
            // and any other exception is logged while isVerified is still returned.
            LOGGER.log(Level.WARNING, "Exception while migration password to latest bcrypt rounds", e);
            if(e instanceof IAMException)
            {
                throw (IAMException) e;
            }
        }
		
		return isVerified;
	}
}
