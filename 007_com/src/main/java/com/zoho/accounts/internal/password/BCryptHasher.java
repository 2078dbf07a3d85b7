/*
 * Hashes and checks passwords with BCrypt through CodecUtil. Invalid input or a codec failure
 * becomes an IAMException code when hashing, and a false result when verifying.
 */
package com.zoho.accounts.internal.password;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BCryptHasher extends IAMPasswordHasher
{
	private static final Logger LOGGER = Logger.getLogger(BCryptHasher.class.getName());
	
	@Override
	public String hash(String password) throws IAMException 
	{
		// A password that IAMUtil.isValid rejects fails with PW103 before any hashing is
		// attempted.
		if(!IAMUtil.isValid(password))
		{
			throw new IAMException(IAMException.IAMErrorCode.PW103);			
		}
		try
		{
			return CodecUtil.bCrypt(password);
		} 
		catch(Exception e)
		{
			// Any codec exception is logged and rethrown as PW101, so callers only see
			// IAMException.
			LOGGER.log(Level.WARNING, "Exception while hashing the password:", e);
			throw new IAMException(IAMException.IAMErrorCode.PW101);
		}
	}
	
	@Override
	public boolean verify(String password, String hashedPassword)
    {
		// Invalid input on either side counts as a mismatch, not an error.
		if(!IAMUtil.isValid(password) || !IAMUtil.isValid(hashedPassword))
		{
			return false;
		}
		
		try
        {
            return CodecUtil.bCrypt(password, hashedPassword);
        }
        catch (Exception e)
        {
            // A malformed stored hash or a codec error is reported as false instead of being
            // thrown.
            LOGGER.log(Level.WARNING, "Password verification for BCrypt failed", e);
            return false;
        }
    }
}
