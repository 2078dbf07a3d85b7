/*
 * Regenerates the current user's backup recovery codes on a REST update and returns them.
 * Generation runs first and the stored codes are read back afterwards. On success, the response
 * carries a success code and a localized message, with the codes under "recoveryCode". If
 * generation reports false or no codes can be read, a general error is raised, and every exception
 * is logged and converted.
 */
package com.zoho.accounts.api.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * REST API handler for the {@code backupcodes} sub-resource of the {@code user} resource.
 */
public class BackupCodesResource extends ICRESTResourceHandler {

	
	private static final Logger LOGGER = Logger.getLogger(BackupCodesResource.class.getName());
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String identifier, ResourceObject resourceObject)
     throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		try {
			if (CSPersistenceAPIImpl.generateRecoveryCodes(user)) {
				// The codes are read only after generation succeeds, so the value returned is the
				// newly stored set.
				Map<String, String> recoveryCodes = CSPersistenceAPIImpl.getRecoveryCodes(user);
				if (recoveryCodes != null) {
					String codes = recoveryCodes.get("RECOVERY_CODES");
					restURI.getRESTRepresentation()
							.addCustomProperty("code",
									IAMStatusCode.StatusCode.BACKUPCODES_GENERATION_SUCCESS.getCode())
							.setMessage(IAMStatusCode.StatusCode.BACKUPCODES_GENERATION_SUCCESS.getMessage())
							.addCustomProperty("localized_message",
									I18NUtil.getMessage("IAM.ONEAUTH.SUCCESS.BACKUPCODE.GENERATED"));
					return new WriteResourceObject(restURI)
							.setResourceObject(new DefaultResourceObject(new JSONObject().put("recoveryCode", codes)));
				}
			}
			// Reached when generation returns false or the stored codes map is null.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message",
							I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while generating backup codes", e);
			throw Util.getICRESTException(e);
		}
	}

	
}
