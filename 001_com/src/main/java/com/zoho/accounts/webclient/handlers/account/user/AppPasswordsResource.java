/*
 * Exposes REST create and delete for a user's app passwords. create enforces the organization's
 * role policy and requires a key label. It then generates the password bound to the caller's
 * remote address and returns it with app details looked up by the same label. delete revokes one
 * password by its identifier. Both methods pass ICRESTExceptions built inside the try through
 * unchanged and map every other failure to an ICRESTException with a status code and a localized
 * message.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class AppPasswordsResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(AppPasswordsResource.class.getName());


	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			User user = IAMUtil.getCurrentUser();
			// Only organization users have a policy fetched; for everyone else orgPolicy is null
			// and the role check below is skipped.
			OrgPolicy orgPolicy = user.isOrgUser() ? Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()))
					: null;
			// An allowed role of -1 blocks every user; otherwise a role value below the allowed
			// one is rejected. Example: with allowed role 2, user role 1 gives 1 < 2 and
			// generation is refused, while user role 3 passes.
			if (orgPolicy != null && (orgPolicy.getAppPasswordAllowedRole() == -1
					|| user.getUserRole() < orgPolicy.getAppPasswordAllowedRole())) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(
								IAMStatusCode.StatusCode.APP_PASSWORD_GENERATION_IS_RESTRICTED.getCode())
						.setCustomErrorMessage(
								IAMStatusCode.StatusCode.APP_PASSWORD_GENERATION_IS_RESTRICTED.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.APP.PASSWORD.GENERATION.RESTRICTED"));
			}
			String keyLabel = (String) resourceObject.get("keylabel");
			// A missing or blank keylabel is rejected before any password is generated.
			if (!Util.isValid(keyLabel)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.INVALID_APP_NAME.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.INVALID_APP_NAME.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.APP.PASSWORD.ERROR.INVALID.APP.NAME"));
			}
			String ipaddress = request.getRemoteAddr();
			// The caller's remote address is handed to the generator along with the label; an
			// invalid result is treated as creation failed.
			String appPwd = CSPersistenceAPIImpl.generateAppPassword(user, keyLabel, ipaddress);
			if (!Util.isValid(appPwd)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(IAMStatusCode.StatusCode.APP_PASSWORD_CREATION_FAILED.getCode())
						.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_PASSWORD_CREATION_FAILED.getMessage())
						.addCustomData("localized_message",
								I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			JSONObject apppasswords = new JSONObject();
			apppasswords.put("password", appPwd);
			// App details are read back by label after creation and returned next to the plain
			// password under app_info.
			JSONObject appInfo = WebClientUtil.getAppPassFromLabel(keyLabel, user, request);
			apppasswords.put("app_info", appInfo);
			
			restURI.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.APP_PASSWORD_CREATE_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.APP_PASSWORD_CREATE_SUCCESS.getMessage())
			.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.APP.PASSWORD.SUCCESS.UPDATE"));

			return new WriteResourceObject(restURI)
					.setResourceObject(new DefaultResourceObject(apppasswords));
				
		} catch (ICRESTException e1) {
			throw e1;
		} catch (Exception e) {
			// Every exception other than ICRESTException is logged with its stack trace before it
			// is mapped.
			LOGGER.log(Level.WARNING, "Exception while generating app password :: ", e);
			if (e instanceof ResourceException) {
				ErrorCode ex = ((ResourceException)e).getErrorCodeObj();
				// TFA101 is reported as a duplicate with RESOURCE_ALREADY_EXISTS, and TFA103 as
				// the limit being reached with MORE_THAN_ALLOWED_LIMIT; any other
				// ResourceException passes its own error code and description to the client.
				if (ex == IAMException.IAMErrorCode.TFA101) {

					throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
					.setCustomErrorCode(IAMStatusCode.StatusCode.APP_PASSWORD_DUPLICATE_CREATION.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_PASSWORD_DUPLICATE_CREATION.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.APP.PASSWORD.ERROR.DUPLICATE.CREATION"));
				}
				else if( ex == IAMException.IAMErrorCode.TFA103) {
					throw new ICRESTException(ICRESTErrorCode.MORE_THAN_ALLOWED_LIMIT)
					.setCustomErrorCode(IAMStatusCode.StatusCode.APP_PASSWORD_LIMIT_EXCEEDED.getCode())
					.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_PASSWORD_LIMIT_EXCEEDED.getMessage())
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.APP.PASSWORD.ERROR.LIMIT.EXCEEDED"));
				}
				
				else {
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
					.setCustomErrorCode(( ((ResourceException)e).getErrorCodeObj().getErrorCode()))
					.setCustomErrorMessage((((ResourceException)e).getErrorCodeObj().getDescription()))
					.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
				}
			}
			else {
				// Exceptions that are not ResourceExceptions get the general error code.
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage((IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()))
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
		}
	}

	@Override
	public boolean delete(ICRESTUri uri, String identifier) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String pwdId = identifier;
		try {
			User user = IAMUtil.getCurrentUser();
			// A false return from the revoke call is reported as deletion failed; exceptions other
			// than ICRESTException become a general error below.
			if(!CSPersistenceAPIImpl.deleteAppPassword(user, pwdId)) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode( IAMStatusCode.StatusCode.APP_PASSWORD_DELETION_FAILED.getCode())
				.setCustomErrorMessage(IAMStatusCode.StatusCode.APP_PASSWORD_DELETION_FAILED.getMessage())
				.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
			}
			
			uri.getRESTRepresentation()
			.addCustomProperty("code", IAMStatusCode.StatusCode.APP_PASSWORD_DELETION_SUCCESS.getCode())
			.setMessage(IAMStatusCode.StatusCode.APP_PASSWORD_DELETION_SUCCESS.getMessage())
			.addCustomProperty("localized_message", Util.getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.APP.PASSWORD.SUCCESS.REMOVE"));
			
			return true;
		}catch(ICRESTException e1) {
			throw e1;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while revoking app password :: ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
			.setCustomErrorCode( IAMStatusCode.StatusCode.GENERAL_ERROR.getCode())
			.setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage())
			.addCustomData("localized_message", Util.getI18NMsg(request, "IAM.ERROR.GENERAL"));
		}
	}
}
