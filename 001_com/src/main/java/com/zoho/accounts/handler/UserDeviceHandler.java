/*
 * Row pre-processing hooks for user devices and OneAuth preferences. Each hook reads columns from
 * the handler's row, fills in or checks derived values, and then either changes the row in place
 * or throws an IAMException to reject it.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.internal.HandlerInfo;

public class UserDeviceHandler {

	/**
	 * Returns the same row it was given after adjusting the secret; a row with no mode is returned
	 * unchanged.
	 */
	public static Row handleGenerateSecret(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		Integer mode = (Integer) row.get(Accounts.RESOURCE.USERDEVICE.MODE.column());
		String secret = (String) row.get(Accounts.RESOURCE.USERDEVICE.SECRET_KEY.column());
		if(mode != null) {
			// Recovery devices carry no secret; all other modes get one generated if missing
			if (mode.intValue() == AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() && Util.isValid(secret)) {
				row.set(Accounts.RESOURCE.USERDEVICE.SECRET_KEY.column(), null);
			} else if(mode.intValue() != AccountsInternalConst.DeviceAuthMode.recovery.getIntValue() && !Util.isValid(secret))  {
				// A newly generated key is stored only in encrypted form, under the EAR secret
				// label.
				secret = CryptoUtil.EAREncrypt("accounts.ear.secret.label", MailUtil.Generator.SecretKey.generate(), false);
				row.set(Accounts.RESOURCE.USERDEVICE.SECRET_KEY.column(), secret);
			}
		}
		return row;
	}
	
	/**
	 * Stamps a pass-phrase time when a private key is set outside user or DC migration, so
	 * migrated rows are not restamped; the private key is returned as read.
	 */
	public static String handlePassphraseTime(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		String secretKey = (String) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PRIVATE_KEY.column());
		if (IAMUtil.isValid(secretKey) && (!HandlerUtil.isUserMigration(handlerInfo.getURI()) && !HandlerUtil.isDCMigration(handlerInfo.getURI()))) {
			String publicKey = (String) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PUBLIC_KEY.column());
			// A private key without a public key is rejected with Z106.
			if (!IAMUtil.isValid(publicKey)) {
				throw new IAMException(IAMException.IAMErrorCode.Z106);
			}
			// The same timestamp is put on the URI as passphrase_time and on the row, so both
			// carry the same value.
			Long passphraseTime = (Long) TimestampHandler.getCurrentTimeMillis(handlerInfo);
			handlerInfo.getURI().addAttribute("passphrase_time", passphraseTime);
			row.set(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE_TIME.column(), passphraseTime);
		}
		return secretKey;
	}
	
	public static Boolean handleTPSync(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		Boolean isTPSync = (Boolean) row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.TP_SECRET_SYNC.column());
		// Turning on TP secret sync requires a pass phrase in the same row; otherwise MYZ101 is
		// thrown with a localized message.
		if (isTPSync && row.get(Accounts.RESOURCE.ONEAUTHPREFERENCE.PASS_PHRASE.column()) == null) {
			throw new IAMException(IAMException.IAMErrorCode.MYZ101).setLocalizedMessage(I18NUtil.getMessage("IAM.ONEAUTH.ERROR.CANNOT.ENABLE.TPSECRET.SYNC"));
		}
		return isTPSync;
	}
}
