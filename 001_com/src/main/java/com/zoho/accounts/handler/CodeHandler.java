/*
 * Supplies the recovery-code column value: outside user migration, when no value was given, it
 * generates a fresh code and returns it encrypted under the "recovery_secret" key; otherwise the
 * given value is kept as text.
 */
package com.zoho.accounts.handler;

import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.internal.HandlerInfo;

public class CodeHandler {
	public static String generateRecoveryCode(HandlerInfo pparam) throws Exception {
		if(!HandlerUtil.isUserMigration(pparam.getURI()) && pparam.getColumnValue() == null){
			String code = MailUtil.Generator.RecoveryCode.generate();
			return CryptoUtil.EAREncrypt("recovery_secret", code, false);
		}
		else return pparam.getColumnValue().toString();
	}
}
