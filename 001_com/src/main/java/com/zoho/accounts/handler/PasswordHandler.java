/*
 * Static row and column handlers that turn submitted passwords, app passwords and passphrases into
 * the values to store. They also run follow-up work around a password change: recording history,
 * queuing a strength update and clearing a cache. Each method reads only the HandlerInfo it is
 * given. Most methods skip their work when the request URI is flagged as a user migration, so
 * migrated values pass through unchanged.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.accounts.internal.PasswordStrengthUpdater;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailTypeHandler;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMUser;
import com.zoho.data.AccountsDataObject.IAMUserPassword;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordHandler
{
	private static final Logger LOGGER = Logger.getLogger(PasswordHandler.class.getName());
	
	/**
	 * Replaces the plain password in the row with the result of HandlerUtil.checkPassword and
	 * returns the same row; a null password leaves the row untouched.
	 */
	public static Row digestUserPassword(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		IAMUserPassword up = new IAMUserPassword(row);
		String password = up.getPassword();
		if(password != null)
		{
			String digValue = HandlerUtil.checkPassword(password, handlerInfo);
			handlerInfo.getRow().set(Accounts.RESOURCE.PASSWORD.PASSWORD.column(), digValue);	
		}
		return handlerInfo.getRow();
	}
	
	/**
	 * Column handler for a password change that returns the digest to store in place of the
	 * submitted value. A null URI, a user-migration URI or a null password returns the value
	 * unchanged.
	 */
	public static String digestChangeUserPassword(HandlerInfo handlerInfo) throws Exception
	{
		String password = (String) handlerInfo.getColumnValue();
		if(handlerInfo.getURI()!=null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && password != null)
		{
			String digValue = HandlerUtil.checkPassword(password, handlerInfo);
			// A reset notification mail is sent only when the digest does not begin with the
			// allowed-hash prefix followed by a hyphen; digests carrying that prefix skip the
			// mail.
			if (!digValue.startsWith(AuthUtil.AllowedHashFunctions.getPrefix() + "-")) {
				MailTypeHandler.sendPasswordResetNotificationMail(handlerInfo);
			}
			return digValue;
		}
		else
		{
			return password;
		}
	}
	
	/**
	 * Posts a history entry holding the stored password and the current time under the user's
	 * account. Nothing is recorded when the password starts with the allowed-hash prefix. The row
	 * must carry a non-null password, since getPassword() is dereferenced directly.
	 */
	public static void addPasswordHistory(HandlerInfo handlerInfo) throws ResourceException, DataAccessException
	{
		Row row = handlerInfo.getRow();
		IAMUserPassword password = new IAMUserPassword(row);
		if(!password.getPassword().startsWith(AuthUtil.AllowedHashFunctions.getPrefix())) {
			AccountsDataObject dataObject = (AccountsDataObject) handlerInfo.getDataObject();
			String zaid = dataObject.getIAMAccount().getZaid();
			// The user row is found in the data object through its link to the password row, and
			// supplies the zuid for the history URI.
			IAMUser userRow= new IAMUser(dataObject.getRow(Accounts.RESOURCE.USER.sqlname(), row));
			PasswordHistory passwordHistory = PasswordHistory.newBuilder()
					.setModifiedTime(System.currentTimeMillis())
					.setPassword(password.getPassword()).build();
			Accounts.getPasswordHistoryURI(zaid, userRow.getZuid()).POST(passwordHistory);
	   	}
	}

	/**
	 * App passwords are hashed with CodecUtil.bCrypt rather than checkPassword; migration requests
	 * and null values are returned as given.
	 */
	public static String digestUserAppPassword(HandlerInfo handlerInfo) throws Exception
	{
		String password = (String) handlerInfo.getColumnValue();
		
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()) && password != null)
		{
			return CodecUtil.bCrypt(password);
		}
		else
		{
			return password;
		}
	}
	
	/**
	 * Queues a strength score for the user when the URI carries a password.strength attribute.
	 * Nothing happens for a null URI, a null password, a user or DC migration, or a missing
	 * attribute.
	 */
	public static void updatePasswordStrength(HandlerInfo handlerInfo) throws Exception
	{	
		String password = (String) handlerInfo.getColumnValue();
		if(handlerInfo.getURI()!=null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && password != null && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			DataObject dO = handlerInfo.getDataObject();
			// The account row is reached through the user row, so both must be present in the data
			// object.
			Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());					
			IAMAccount account = new IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));
			IAMUser user = new IAMUser(userRow);
			Integer pStrength = (Integer) handlerInfo.getURI().getAttribute("password.strength");
			if(pStrength != null)
			{
				PasswordStrengthUpdater.enqueue(account.getZaid(), user.getZuid(), pStrength.intValue());
			}
		}
	}
	
	/**
	 * Returns the passphrase to store. For a valid, non-migration passphrase it first stamps both
	 * the row and the URI attribute passphrase_time with the same timestamp from TimestampHandler.
	 */
	public static String digestUserPassphrase(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		String passPhrase = (String) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE.column());
		
		if (IAMUtil.isValid(passPhrase) && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			Long passphraseTime = (Long) TimestampHandler.getCurrentTimeMillis(handlerInfo);
			handlerInfo.getURI().addAttribute("passphrase_time", passphraseTime);
			row.set(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE_TIME.column(), passphraseTime);
			String encProvider = (String) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.ENC_PROVIDER.column());
			// Hashing is skipped when the encryption provider is GCM. It is also skipped when the
			// value already starts with $2a$04$ and is exactly 60 characters, so a value already
			// in that form is not hashed again.
			if(!"GCM".equalsIgnoreCase(encProvider) && ( !passPhrase.startsWith("$2a$04$") || passPhrase.length() != 60 )) { //No I18N
				passPhrase = CodecUtil.bCrypt(passPhrase);
			}
		}		
		return passPhrase;
	}
	
	/**
	 * Sends a cache-clear notice for the user's zuid; any failure, including a missing user row,
	 * is logged and swallowed so the surrounding operation continues.
	 */
	public static void clearPasswordCache(HandlerInfo handlerInfo) throws Exception
	{
		try
		{
			DataObject dO = handlerInfo.getDataObject();
			Row userRow = dO.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());					
			IAMUser user = new IAMUser(userRow);
			RedisMessageInterface.notifyPasswordEmailCacheClear(user.getZuid());
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Error occured while clearing Password cache", e);
		}
	}
	
}
