/*
 * Handles a REST create that sends a signed document, chosen by the request's "rid" value, for the
 * current user under the parent identifier. It calls HDSUtil.sendSignedDocument, turns its
 * IAMException into a general REST error and, on success, reports an email-sent status.
 */
package com.zoho.accounts.webclient.handlers.account;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountHDSSendEmailResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(AccountHDSSendEmailResource.class.getName());

	@Override
	public WriteResourceObject create(ICRESTUri uri, ResourceObject resourceObject) throws ICRESTException {
		String zid = (String) uri.getParentIdentifier();
		User user = IAMUtil.getCurrentActualUser();
		// The report id is passed on as-is. Unlike zid, it gets no validity check here.
		String reportId = (String) resourceObject.get("rid");
		// This generic validity check is the only guard before sending. It uses IAMUtil.isValid,
		// not the isValidZid check used by the sibling handler.
		if (!IAMUtil.isValid(zid)) {
			throw new ICRESTException(ICRESTErrorCode.UNAUTHORIZED)
					.setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage())
					.addCustomData("localized_message", I18NUtil.getMessage("IAM.ACCESS.DENIED"));
		}
		try {
			// Only an IAMException is caught and mapped to GENERAL_ERROR. Its localized key,
			// IAM.ERROR.GENERAL, differs from the one used by the form-posting handler.
			HDSUtil.sendSignedDocument(zid, user, reportId);
		} catch (IAMException e) {
			LOGGER.log(Level.SEVERE,"@@@Exception While Sending the Signed Document to Email",e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}

		// The success status is attached to the URI's representation, and the returned
		// WriteResourceObject carries it back to the client.
		uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.HDS_SENT_EMAIL.getCode())
				.setMessage(IAMStatusCode.StatusCode.HDS_SENT_EMAIL.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.HDS.EMAIL.MESSAGE.INITATED.SUCCESS"));

		return new WriteResourceObject(uri);
	}

}
