/*
 * Closes the signed-in user's own account through a REST update, taking "reason" and "comments"
 * from the request body. Org users whose org has a contact set are refused, then the user API
 * closes the account, and a notice is mailed to the contact email if there is one. A mail failure
 * is only logged, so it never undoes a finished close. Success is reported on the URI's REST
 * representation and an empty write object is returned; other failures become an ICRESTException
 * with a general error code.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.servlet.Confirmation;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class CloseAccountsResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger
			.getLogger(CloseAccountsResource.class.getName());

	@Override
	public WriteResourceObject update(ICRESTUri uri, String identifier, ResourceObject resourceObject)
			throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		
		// Both casts run outside the try, so a non-string value throws ClassCastException here
		// instead of being mapped to the general error below.
		String reason = (String) resourceObject.get("reason");
		String comments = (String) resourceObject.get("comments");

		try {
			WriteResourceObject wro = new WriteResourceObject(uri);

			User user = IAMUtil.getCurrentUser();

			// The org is loaded only so its contact can be tested. The close is refused only when
			// the user is an org user and the org's contact is anything other than -1.
			Org org = Util.ORGAPI.getOrg(user.getZOID());
			if (user.isOrgUser() && org.getOrgContact() != -1) {
				throw new ICRESTException(ICRESTErrorCode.UNSUPPORTED_OPERATION)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION
										.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.CLOSE_ACCOUNT_UNSUPPORTED_OPERATION
										.getMessage())
						.addCustomData(
								"localized_message",
								Util.getI18NMsg(request, "IAM.CLOSE.ACCOUNT.ERROR.NOT.SUPPORTED"));

			}

			// A false return means the close did not happen. The ICRESTException thrown here
			// reaches the outer catch and is rethrown unchanged.
			if(!Util.USERAPI.closeUserAccount(user.getZUID(), reason, comments)) {
				throw new ICRESTException(ICRESTErrorCode.CLOSE_ACCOUNT_FAILED)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.CLOSE_ACCOUNT_FAILED
										.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.CLOSE_ACCOUNT_FAILED
										.getMessage())
						.addCustomData(
								"localized_message",
								Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			// Nested try: the account is already closed at this point, so a mailing error must not
			// turn the request into a failure response.
			try{
				if(Util.isValid(user.getContactEmail())) {
					Confirmation.sendCloseAccountNotification(Util.getSignUpURL(request), user);
				}
			}catch(Exception ex){
				LOGGER.log(Level.WARNING, "Error while sending close account notifycation to {0}", user.getContactEmail());
				LOGGER.log(Level.WARNING, "Error while sending close account", ex);
			}
			// The outcome travels on the URI's representation, not inside wro, which is returned
			// without properties.
			uri.getRESTRepresentation()
					.addCustomProperty("code", IAMStatusCode.StatusCode.CLOSE_ACCOUNT_SUCCESS.getCode())
					.setMessage(IAMStatusCode.StatusCode.CLOSE_ACCOUNT_SUCCESS.getMessage())
					.addCustomProperty("localized_message",  Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.CLOSE.ACCOUNT.SUCCESS.UPDATE"));
			return wro;
		} catch (ICRESTException e1) {
			// Rethrown as is, so the specific codes set above are not replaced by the generic one.
			throw e1;
		} catch (Exception sqe) {
			LOGGER.log(Level.WARNING, "Error while close user account", sqe);

			// A ResourceException carries its own error code and description, and these are sent
			// in place of the generic status code.
			if (sqe instanceof ResourceException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								((ResourceException) sqe).getErrorCodeObj()
										.getErrorCode())
						.setCustomErrorMessage(
								((ResourceException) sqe).getErrorCodeObj()
										.getDescription())
						.addCustomData(
								"localized_message",
								Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(
							IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
					.setCustomErrorMessage(
							IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
					.addCustomData("localized_message",
							Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}

	}

}
