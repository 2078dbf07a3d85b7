/*
 * Handles the REST calls that change the signed-in user's password and, for OAuth callers, read
 * back its stored hash. update gates OAuth access, trims and validates the new password, and
 * passes the change to CSPersistenceAPIImpl.changePassword. It then clears the current user's
 * cache and, when asked, returns expiry, last-changed and session-termination data. fetchAll
 * applies the same OAuth gate, reads the password record by account and user ids and returns it as
 * one resource. Both methods log failures and turn them into ICRESTException responses.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IAMUtil.TokenType;
import com.adventnet.iam.Org;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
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
import com.zoho.iam2.rest.RestProtoUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class PasswordResource extends ICRESTResourceHandler {
    private static final Logger LOGGER = Logger.getLogger(PasswordResource.class.getName());

    @Override
    public WriteResourceObject update(ICRESTUri uri,String identifier, ResourceObject resourceObject) throws ICRESTException {
	User user = IAMUtil.getCurrentUser();
	// Only OAuth-token calls are gated: they pass when the user is an org user and either the
	// global configuration flag is on or the user's org id is in the configured comma-separated
	// list; other token types skip this block.
	if (TokenType.OAUTHTOKEN == IAMUtil.getCurrentTokenType()) {
	    boolean enable = false;
	    if (user != null && user.isOrgUser()) {
		enable = AccountsConfiguration.getConfigurationTyped("password.fetch.oauthapi.allowed", false) || AccountsConfiguration.PASSWORD_FETCH_OAUTHAPI_ZOIDS.checkCommaSpearatedList(user.getZoid(), false);
	    }
	    if (!enable) {
		throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI)
		.setCustomErrorCode(StatusCode.INVALID_AUTHORIZE_REQUEST.getCode())
		.setCustomErrorMessage(StatusCode.INVALID_AUTHORIZE_REQUEST.getMessage())
		.addCustomData("localized_message", StatusCode.INVALID_AUTHORIZE_REQUEST.getMessage());
	    }
	}
	// Both passwords are trimmed so surrounding spaces never count; a missing field stays null and
	// its trim is skipped.
	String currentPassword = (String) resourceObject.get("currpwd");
	HttpServletRequest request = IAMUtil.getCurrentRequest();
	String newp = (String) resourceObject.get("pwd");
	if(currentPassword != null) {
	    currentPassword=currentPassword.trim();
	}
	if(newp != null) {
	    newp=newp.trim();
	}
	try {	    
	    // When Util.isValid rejects the new password, the request fails with the not-empty message
	    // before changePassword is ever called.
	    if(!Util.isValid(newp)) {
		throw new ICRESTException(ICRESTErrorCode.INVALID_PASSWORD)
		.setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
		.setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.PASSWORD.ERROR.PASS_NOT_EMPTY"));
	    }
	    // A false return, as opposed to an exception, maps to the generic update-failed error;
	    // exceptions from this call reach the catch blocks below, where their codes are mapped.
	    if(!CSPersistenceAPIImpl.changePassword(user, currentPassword, newp, false)){
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		.setCustomErrorCode(StatusCode.PASSWORD_UPDATION_FAILED.getCode())
		.setCustomErrorMessage(StatusCode.PASSWORD_UPDATION_FAILED.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	    }
	    TicketManager.clearCurrentUserCache();
	    // The success message is set before the incpwddata check so the short response returned
	    // when that flag is false still carries it.
	    uri.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_RESET_SUCCESS.getCode()).setMessage(StatusCode.PASSWORD_RESET_SUCCESS.getMessage())
	    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PASSWORD.SUCCESS.RESET"));
	    if(!resourceObject.getBoolean("incpwddata")) 
	    {
		return new WriteResourceObject(uri);
	    }
	    JSONObject updatePassword = new JSONObject();
	    // modTime is taken just after the change, so the elapsed-days term below is 0 and
	    // days_remaining equals the policy's expiry days, for example 90 gives 90.
	    long modTime = System.currentTimeMillis();
	    if(user.isOrgUser())
	    {
		PasswordPolicy pp = Util.USERAPI.getPasswordPolicy(user.getZuid());
		if(pp != null) {
		    // An invalid expiry value or -1 means no expiry, so org_name and days_remaining are
		    // left out of the response.
		    if(!Util.isValid(pp.getPasswordExpiryDays()) || pp.getPasswordExpiryDays() == -1) {
			// Password Never Expires, Skip the date check.
		    }
		    else 
		    {
			Org org = Util.ORGAPI.getOrg(user.getZOID());
			// Days elapsed since the password was changed are subtracted from the expiry period
			long remaining_days = pp.getPasswordExpiryDays() - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - modTime);
			updatePassword.put("org_name", org.getDisplayName());
			updatePassword.put("days_remaining", remaining_days);
		    }
		}
	    }
	    // last_changed_time is formatted with the user's date format for this request rather than
	    // sent as raw milliseconds.
	    DateFormat dateFormat =  Util.getDateFormat(request, user);
	    String lastChanged= WebClientUtil.returnDateString(dateFormat,modTime, IAMUtil.getCurrentRequest());
	    updatePassword.put("last_changed_time", lastChanged);
	    updatePassword.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
	    uri.getRESTRepresentation().addCustomProperty("code", StatusCode.PASSWORD_RESET_SUCCESS.getCode())
	    .setMessage(StatusCode.PASSWORD_RESET_SUCCESS.getMessage())
	    .addCustomProperty("localized_message", I18NUtil.getMessage("IAM.PASSWORD.SUCCESS.RESET"));
	    return new WriteResourceObject(uri).setResourceObject(new DefaultResourceObject(updatePassword));
	}
	catch(ICRESTException e1) {
	    throw e1;
	}
	catch(Exception sqe)
	{
	    LOGGER.log(Level.WARNING, "Error while updating the password ", sqe);
	    if (sqe instanceof IAMException)
	    {
		IAMException ie = (IAMException)sqe;
		// U163 is reported as an incorrect current password; other IAM codes first try a
		// password-policy message, and only when none exists fall through to a general error
		// carrying the IAM code and description.
		if(IAMErrorCode.U163 == ie.getErrorCodeObj())
		{
		    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
		    .setCustomErrorCode(StatusCode.OLD_PASSWORD_INCORRECT.getCode())
		    .setCustomErrorMessage(StatusCode.OLD_PASSWORD_INCORRECT.getMessage())
		    .addCustomData("localized_message", I18NUtil.getMessage("IAM.PASSWORD.ERROR.INCORRECT"));
		}
		else
		{
		    String i18nMsg = Util.getPasswordPolicyErrorMessage(ie.getErrorCodeObj());
		    if (i18nMsg != null) {
			throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
			.setCustomErrorCode(StatusCode.INVALID_PASSWORD.getCode())
			.setCustomErrorMessage(StatusCode.INVALID_PASSWORD.getMessage())
			.addCustomData("localized_message", i18nMsg);
		    }
		}
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		.setCustomErrorCode(ie.getErrorCodeObj().getErrorCode())
		.setCustomErrorMessage(ie.getErrorCodeObj().getDescription())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	    } 
	    else 
	    {		 
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
		.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
		.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
		.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	    }
	}

    }

    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {
	try {
	    User user;
	    // Because && binds tighter than ||, the last two terms deny only when the global flag is
	    // off and the org id is also missing from the list, matching update; a non-OAuth token,
	    // missing user or non-org user is denied outright.
	    if (TokenType.OAUTHTOKEN != IAMUtil.getCurrentTokenType() || (user = IAMUtil.getCurrentUser()) == null || !user.isOrgUser() || !AccountsConfiguration.getConfigurationTyped("password.fetch.oauthapi.allowed", false) && !AccountsConfiguration.PASSWORD_FETCH_OAUTHAPI_ZOIDS.checkCommaSpearatedList(user.getZoid(), false)) {
		throw new ICRESTException(ICRESTErrorCode.INVALID_API_URI).setCustomErrorCode(StatusCode.INVALID_AUTHORIZE_REQUEST.getCode()).setCustomErrorMessage(StatusCode.INVALID_AUTHORIZE_REQUEST.getMessage()).addCustomData("localized_message", StatusCode.INVALID_AUTHORIZE_REQUEST.getMessage());
	    }
	    // A null record for this account and user is reported as not found rather than as an empty
	    // result.
	    AccountsProto.Account.User.Password password = (AccountsProto.Account.User.Password) RestProtoUtil.GET(Accounts.getPasswordURI(user.getZaid(), user.getZuid()));
	    if (password == null) {
		throw new ICRESTException(ICRESTErrorCode.RESOURCE_NOT_FOUND).setCustomErrorCode(StatusCode.PASSWORD_NOT_EXISTS.getCode()).setCustomErrorMessage(StatusCode.PASSWORD_NOT_EXISTS.getMessage()).addCustomData("localized_message", StatusCode.PASSWORD_NOT_EXISTS.getMessage());
	    }
	    JSONObject pwdJson = new JSONObject();
	    // The stored value goes out under pwd_hash, and the modified time is sent unformatted,
	    // unlike update's formatted last_changed_time.
	    pwdJson.put("pwd_hash", password.getPassword());

	    pwdJson.put("last_changed_time", password.getModifiedTime());

	    List<ResourceObject> pwdRes = new ArrayList<ResourceObject>();
	    pwdRes.add(new DefaultResourceObject(pwdJson));
	    return pwdRes;
	}
	catch (Exception e) {
	    LOGGER.log(Level.WARNING, "Exception while retrieving the password or no password", e);
	    throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
	}
    }
}
