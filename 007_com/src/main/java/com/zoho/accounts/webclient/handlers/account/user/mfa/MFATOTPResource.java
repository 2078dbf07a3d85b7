/*
 * Handles the current user's TOTP authenticator requests by passing create, update and deleteAll
 * to a new EnforcedMfaTOTPResource on each call. Only update adds data of its own. After the
 * delegate's update returns, it swaps the response body for a JSON object. That object holds the
 * current time, formatted for the user's locale, time zone and date format, and the user's session
 * termination tokens. Any exception thrown inside update's try block is logged and converted into
 * an ICRESTException.
 */
package com.zoho.accounts.webclient.handlers.account.user.mfa;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.announcement.mfa.EnforcedMfaTOTPResource;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MFATOTPResource extends ICRESTResourceHandler {
	
	private static final Logger LOGGER = Logger.getLogger(MFATOTPResource.class.getName());
	
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObject) throws ICRESTException {
		// A new delegate is built per call, so no handler state carries over between requests.
		ICRESTResourceHandler resourceHandler = new EnforcedMfaTOTPResource();
		return resourceHandler.create(restURI, resourceObject);
	}
	
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject)
			throws ICRESTException {
		
		IAMUtil.getCurrentRequest();
		
		User user = IAMUtil.getCurrentUser();
		
		try {
			ICRESTResourceHandler resourceHandler = new EnforcedMfaTOTPResource();
			
			// The delegate's response is kept so it can be returned with the new body set on it;
			// if the delegate throws, no body is built and the catch block takes over.
			WriteResourceObject wro = resourceHandler.update(restURI, encryptedSecretKey, resourceObject);
			
			UserPreference upref = user.getUserPreference();
						
			// Uses the user's language only when it is valid, else the default language, and maps
			// the choice to an accounts-supported locale.
			Locale locale = I18NUtil.getAccountsI18NSupportedLocale(IAMUtil.isValid(user.getLanguage()) ? user.getLanguageWithVariant() : Util.getDefaultLanguage());
			
			TimeZone tz = com.adventnet.iam.internal.Util.isValid(user.getTimezone()) ? TimeZone.getTimeZone(user.getTimezone()) : com.adventnet.iam.internal.Util.getDefaultTimeZone();

			// The user's own date format applies only when a preference exists and its format is
			// valid; otherwise the default format is used.
			DateFormat df = new SimpleDateFormat(upref != null && com.adventnet.iam.internal.Util.isValid(upref.getDateFormat()) ? upref.getDateFormat() : com.adventnet.iam.internal.Util.getDefaultDateFormat(), locale);

			df.setTimeZone(tz);
			
			// created_time is the server clock at response time in epoch milliseconds, not a time
			// read from any stored TOTP record.
			JSONObject totp = new JSONObject().put("created_time", System.currentTimeMillis());

			totp.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));

			// Passes the formatter set up above, so created_time is rendered with the user's
			// locale, time zone and date format.
			WebClientUtil.includeFormatedTimeInJson(df, totp, "created_time");
			
			return wro.setResourceObject(new DefaultResourceObject(totp));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP register: ", e);
			// Every failure, including an ICRESTException from the delegate, is logged first and
			// then mapped to the REST error returned to the caller.
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}	
	
	 @Override
	 public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
		 ICRESTResourceHandler resourceHandler = new EnforcedMfaTOTPResource();
		 return resourceHandler.deleteAll(uri);
	 }
}
