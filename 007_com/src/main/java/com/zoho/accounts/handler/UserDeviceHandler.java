/*
 * Prepares user-device and one-auth preference columns before a row is stored. Device rows get a
 * secret key generated or cleared by mode, and a passphrase time is stamped when a private key is
 * set without passphrase or secret key. Encrypted secret-key entries are merged into a JSON map
 * keyed by enc_id, and enabling TP_SECRET_SYNC is refused without a passphrase or secret key. The
 * secret, passphrase and encryption handlers return values unchanged for user or DC migration.
 * Times come from TimestampHandler.getCurrentTimeMillis, and the passphrase and encryption times
 * are also added to the URI as attributes.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;

import org.json.JSONObject;

public class UserDeviceHandler
{

    public static Row handleGenerateSecret(HandlerInfo handlerInfo) throws Exception
    {
        Row row = handlerInfo.getRow();
		// Migrated rows keep whatever secret key they carry, including none.
		if(HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			return row;
		}
		
		Integer mode = (Integer) row.get(Accounts.RESOURCE.USERDEVICE.MODE.column());
		String secretKey = (String) row.get(Accounts.RESOURCE.USERDEVICE.SECRET_KEY.column());
        // A null mode leaves the secret key as it is.
        if(mode != null)
        {
			//secret key should be null in recovery mode
			if(mode == AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() && Util.isValid(secretKey))
			{
				row.set(Accounts.RESOURCE.USERDEVICE.SECRET_KEY.column(), null);
			}
			else if(mode != AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() && !Util.isValid(secretKey))
			{
				// A non-recovery mode with no valid key gets a freshly generated key, encrypted
				// under the device TOTP secret label; a valid existing key is kept.
				secretKey = CryptoUtil.EAREncrypt(AccountsInternalConst.AccountsEARLabel.DEVICE_TOTP_SECRET_LABEL.getLabel(),MailUtil.Generator.SecretKey.generate(), false);
				row.set(Accounts.RESOURCE.USERDEVICE.SECRET_KEY.column(), secretKey);
			}
		}
		return row;
    }

	public static String handlePassphraseTime(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		String passphraseKey = (String)row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PRIVATE_KEY.column());
		// Only a row with a valid private key is processed; the private key itself is returned, so
		// that column keeps its value either way.
		if((!IAMUtil.isValid(passphraseKey)) || HandlerUtil.isUserMigration(handlerInfo.getURI()) || (HandlerUtil.isDCMigration(handlerInfo.getURI())))
		{
			return passphraseKey;
		}

		String publicKey = (String)row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PUBLIC_KEY.column());
		// A private key without a valid public key is refused with Z106.
		if(!IAMUtil.isValid(publicKey))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z106);
		}

		String passPhrase = (String)row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE.column());
		String secretKey = (String)row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.SECRET_KEY.column());
		// The passphrase time is stamped only when neither a passphrase nor a secret key is in
		// this row, and is written both to the row and to the URI.
		if(!IAMUtil.isValid(passPhrase) && !IAMUtil.isValid(secretKey))
		{
			Long passphraseTime = (Long) TimestampHandler.getCurrentTimeMillis(handlerInfo);
			handlerInfo.getURI().addAttribute("passphrase_time", passphraseTime);
			row.set(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE_TIME.column(), passphraseTime);
		}
		return passphraseKey;
	}

	public static String handleEncryptionMeta(HandlerInfo handlerInfo) throws Exception
	{
		Row row = handlerInfo.getRow();
		String secretKey = (String)row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.SECRET_KEY.column());
		if(!IAMUtil.isValid(secretKey) || HandlerUtil.isUserMigration(handlerInfo.getURI()) || HandlerUtil.isDCMigration(handlerInfo.getURI()))
		{
			return secretKey;
		}
		
		// The incoming secret key must parse as a JSON object; on PUT the stored map is loaded so
		// the new entry merges into it, otherwise a fresh map is started.
		JSONObject newSecretKeyObj = new JSONObject(secretKey);
		JSONObject oldSecretKeyObj = new JSONObject();
		boolean isExistingEnc = false;
		
		if(handlerInfo.getOperationType() == Transferer.Method.PUT)
		{
			AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
			AccountsProto.Account.User.OneAuthPreference existOneauthPref = (AccountsProto.Account.User.OneAuthPreference) RestProtoUtil.GET(Accounts.getOneAuthPreferenceURI(ado.getIAMAccount().getZaid(), ado.getIAMUser().getZuid()));
			if(existOneauthPref != null && IAMUtil.isValid(existOneauthPref.getSecretKey()))
			{
				oldSecretKeyObj = new JSONObject(existOneauthPref.getSecretKey());
				isExistingEnc = true;
			}
		}
		
		boolean isPrimary  = newSecretKeyObj.optBoolean("is_primary");
		
		// A non-primary entry needs both a stored map and an enc_key; for example, a non-PUT
		// request with is_primary false always fails with MYZ102, because isExistingEnc stays
		// false.
		if(!isPrimary  && (!isExistingEnc || (!newSecretKeyObj.has("enc_key"))))
		{
			throw new IAMException(IAMException.IAMErrorCode.MYZ102);
		}
		
		if(!newSecretKeyObj.has("cipher_text"))
		{
			throw new IAMException(IAMException.IAMErrorCode.MYZ102);
		}
		
		Long created_time = (Long) TimestampHandler.getCurrentTimeMillis(handlerInfo);
		// The enc_id is taken out of the entry and becomes its key in the map; a primary entry
		// also records that id under primary_enc and drops enc_key and is_primary.
		String encId = (String) newSecretKeyObj.remove("enc_id");
		if(isPrimary)
		{
			oldSecretKeyObj.put("primary_enc", encId);
			newSecretKeyObj.remove("enc_key");
			newSecretKeyObj.remove("is_primary");
		}
		
		newSecretKeyObj.put("created_time", created_time);
		// Example: the stored map {a:{…}} plus a primary entry with enc_id b gives {a:{…},
		// primary_enc:b, b:{cipher_text…, created_time:t}, encryption_time:t}; an entry with the
		// same id is replaced.
		oldSecretKeyObj.put(encId, newSecretKeyObj);
		oldSecretKeyObj.put("encryption_time", created_time);
		handlerInfo.getURI().addAttribute("encryption_time", created_time);
		return oldSecretKeyObj.toString(); 
	}

	public static Boolean handleTPSync(HandlerInfo handlerInfo) throws Exception 
	{
		Row row = handlerInfo.getRow();
		Boolean isTPSync = (Boolean)row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.TP_SECRET_SYNC.column());
		// Turning sync on needs a passphrase or a secret key in the same row; otherwise MYZ101 is
		// thrown with a localized message.
		if(isTPSync && row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE.column()) == null && row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.SECRET_KEY.column()) == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.MYZ101).setLocalizedMessage(I18NUtil.getMessage("IAM.ONEAUTH.ERROR.CANNOT.ENABLE.TPSECRET.SYNC"));
		}
		return isTPSync;
	}
}
