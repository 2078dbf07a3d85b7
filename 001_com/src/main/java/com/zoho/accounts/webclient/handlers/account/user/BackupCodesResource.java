/*
 * Exposes backup code regeneration as a REST update. Each update call generates a fresh set of
 * recovery codes for the current user and returns them with a success code. A null result from the
 * generator means codes are not allowed for this user and is reported as an INVALID_USER error
 * with a localized message.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BackupCodesResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(BackupCodesResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject) throws ICRESTException {
		try {
			// Codes are generated from the current request and user alone.
			JSONObject recoveryCodesJson = WebClientUtil.generateBackupCodes(IAMUtil.getCurrentRequest(),
					IAMUtil.getCurrentUser());
			if(recoveryCodesJson != null) {
				restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.BACKUPCODES_GENERATION_SUCCESS.getCode())
				.setMessage(IAMStatusCode.StatusCode.BACKUPCODES_GENERATION_SUCCESS.getMessage());
				return new WriteResourceObject(restURI)
						.setResourceObject(new DefaultResourceObject(recoveryCodesJson));
			}
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error while generating backup codes :::: ",e);
			// Any exception is logged and converted by Util.getICRESTException into the REST
			// error.
			throw Util.getICRESTException(e);
		}
		// Reached only when the generator returned null; because it sits outside the try, this
		// exception does not go through the converter above.
		throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
		.setCustomErrorCode(IAMStatusCode.StatusCode.BACKUPCODES_CODES_NOT_ALLOWED.getCode())
		.setCustomErrorMessage(IAMStatusCode.StatusCode.BACKUPCODES_CODES_NOT_ALLOWED.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.MFA.BACKUPCODES.ERROR.RECOVERY.NOT.ALLOWED"));
	}
}
