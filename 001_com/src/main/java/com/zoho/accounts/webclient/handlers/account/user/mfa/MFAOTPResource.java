/*
 * Handles REST calls for a user's TOTP (authenticator code) MFA setup, passing each request to
 * MfaICRESTUtil with the TOTP preference and the current user. create generates a new secret key.
 * update confirms the key and returns its creation time, formatted for the user, together with
 * session termination tokens. deleteAll removes the TOTP setup. Every failure is logged and
 * converted by Util.getICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.MfaICRESTUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.resource.Criteria;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MFAOTPResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(MFAOTPResource.class.getName());

	/**
	 * API Usage : Generate a new TOTP secret key
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		try {
			return MfaICRESTUtil.create(restURI, resourceObject, request,AccountsConstants.MFAPreference.TOTP, IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during secret key generation : ", e);
			throw Util.getICRESTException(e);
		}
	}

	/**
	 * Confirms the secret key through MfaICRESTUtil.update, then always rebuilds the response, not
	 * only when a code is present. If update throws, nothing below it runs.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject) throws ICRESTException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		User user = IAMUtil.getCurrentUser();
		try {
			WriteResourceObject wro = MfaICRESTUtil.update(restURI, encryptedSecretKey, resourceObject, request,AccountsConstants.MFAPreference.TOTP,user);
			
			UserPreference upref = user.getUserPreference();
			// A null user time zone falls back to the default zone ID and an invalid one to the
			// JVM default. A null language falls back to the default language, then to the request
			// locale. A date format saved in preferences is used only when it is valid.
			String utz = user.getTimezone() != null? user.getTimezone():com.adventnet.iam.internal.Util.getDefaultTimeZoneID();
			String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : com.adventnet.iam.internal.Util.getDefaultLanguage();
			Locale locale = ulang != null ? I18NUtil.getLocale(I18NUtil.getAccountsI18NSupportedLanguage(ulang)) : request.getLocale();
			TimeZone tz = com.adventnet.iam.internal.Util.isValid(utz) ? TimeZone.getTimeZone(utz) : TimeZone.getDefault();
			DateFormat df = new SimpleDateFormat(upref != null && com.adventnet.iam.internal.Util.isValid(upref.getDateFormat()) ? upref.getDateFormat() : com.adventnet.iam.internal.Util.getDefaultDateFormat(), locale);
			df.setTimeZone(tz);
			
			// The stored secret is read back with a criterion on key type equal to the totp type
			// value, so only the TOTP key's creation time is reported.
			AccountsProto.Account.User.UserSecretKey usk = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE,Integer.valueOf(AccountsInternalConst.TotpType.totp.getIntValue()))).build().GET();
			JSONObject totp = new JSONObject().put("created_time", usk.getCreatedTime());
			totp.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));
			WebClientUtil.includeFormatedTimeInJson(df, totp, "created_time");
			// The resource object returned by update is replaced entirely by this JSON holding
			// created_time and sess_term_tokens.
			wro.setResourceObject(new DefaultResourceObject(totp));
			
			return wro;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP register: ", e);
			throw Util.getICRESTException(e);
		}
	}

	
	public boolean deleteAll(ICRESTUri uri) throws ICRESTException  {
		try {
			// A null key identifier is passed, so the delete is identified only by the TOTP
			// preference and the current user.
			return MfaICRESTUtil.delete(uri, null, AccountsConstants.MFAPreference.TOTP, IAMUtil.getCurrentUser());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP deletion : ", e);
			throw Util.getICRESTException(e);
		}
	}
}
