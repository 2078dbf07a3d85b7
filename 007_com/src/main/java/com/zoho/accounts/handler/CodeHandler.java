package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

/**
 * This class is used to handle the functions related to Code.
 */
public class CodeHandler {
	
	/**
	 * This handler is used to generate the recovery code.
	 * @param handlerInfo
	 *                    {@link HandlerInfo} holds internal details like operation
	 *                    type & passed parameters etc..
	 * @return Generated Recovery Code String
	 * @throws Exception
	 */
	public static String generateRecoveryCode(HandlerInfo handlerInfo) throws Exception {
		URI uri = handlerInfo.getURI();
		// An existing value, and any user migration, is returned as given, so imported codes are
		// not regenerated.
		if (HandlerUtil.isUserMigration(uri) || handlerInfo.getColumnValue() != null) {
			return handlerInfo.getColumnValue().toString();
		} else {
			String code = MailUtil.Generator.RecoveryCode.generate();
			// The plain code is kept on the URI because the stored value is encrypted.
			uri.addAttribute("raw_recovery_code", code);
			code = CryptoUtil.EAREncrypt("recovery_secret", code, false);
			Object generatedBy = uri.getAttribute("generated_by");
			if(IAMUtil.isValid(generatedBy)){
				// generated_by is prepended to the ciphertext, so readers must strip it before
				// decrypting.
				return generatedBy.toString().concat(code);
			} else {
				return code;
			}
		}
	}
}
