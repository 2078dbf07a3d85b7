/*
 * Manages a user's TOTP multi-factor setup over the REST handler interface by passing each create,
 * update and delete to MfaICRESTUtil with the TOTP preference and the current user. The update
 * path also builds its own response: it looks up the stored TOTP secret key, formats that key's
 * creation time in the user's locale, time zone and date pattern, and adds the session termination
 * token list. Each of the three operations logs any exception and rethrows it as an
 * ICRESTException through Util.getICRESTException.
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

public class MFATOTPResource extends ICRESTResourceHandler {

    private static final Logger LOGGER = Logger.getLogger(MFATOTPResource.class.getName());

    /**
     * Creates the TOTP secret key for the current user and request; any failure is logged and
     * converted, so callers see only ICRESTException.
     */
    @Override
    public WriteResourceObject create( ICRESTUri restURI, ResourceObject resourceObject ) throws ICRESTException {

        HttpServletRequest request = IAMUtil.getCurrentRequest();

        try {

            return MfaICRESTUtil.create(restURI, resourceObject, request, AccountsConstants.MFAPreference.TOTP, IAMUtil.getCurrentUser());
        }
        catch ( Exception e ) {
            LOGGER.log(Level.SEVERE, "@@@@Exception during secret key generation : ", e);
            throw Util.getICRESTException(e);
        }
    }

    @Override
    public WriteResourceObject update( ICRESTUri restURI, String encryptedSecretKey, ResourceObject resourceObject ) throws ICRESTException {

        HttpServletRequest request = IAMUtil.getCurrentRequest();
        User user = IAMUtil.getCurrentUser();

        try {

            // The shared util runs first, so if it throws, the key lookup and the response rebuild
            // below never happen.
            WriteResourceObject wro = MfaICRESTUtil.update(restURI, encryptedSecretKey, resourceObject, request, AccountsConstants.MFAPreference.TOTP, user);

            UserPreference upref = user.getUserPreference();

            // The language falls back to the platform default language, and the locale falls back
            // to the request locale only when both languages are null.
            String ulang = user.getLanguageWithVariant() != null ? user.getLanguageWithVariant() : com.adventnet.iam.internal.Util.getDefaultLanguage();

            Locale locale = ulang != null ? I18NUtil.getAccountsI18NSupportedLocale(ulang) : request.getLocale();

            // An invalid user time zone gives the default zone, and the date pattern comes from
            // the user preference only when a preference exists and its pattern is valid.
            TimeZone tz = com.adventnet.iam.internal.Util.isValid(user.getTimezone()) ? TimeZone.getTimeZone(user.getTimezone()) : com.adventnet.iam.internal.Util.getDefaultTimeZone();

            DateFormat df = new SimpleDateFormat(upref != null && com.adventnet.iam.internal.Util.isValid(upref.getDateFormat()) ? upref.getDateFormat() : com.adventnet.iam.internal.Util.getDefaultDateFormat(), locale);

            df.setTimeZone(tz);

            // The created time comes from the stored key whose KEY_TYPE equals the totp int value,
            // not from the current clock.
            AccountsProto.Account.User.UserSecretKey usk = Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())).build().GET();

            JSONObject totp = new JSONObject().put("created_time", usk.getCreatedTime());

            totp.put("sess_term_tokens", CSPersistenceAPIImpl.getSessionTerminationTokenList(user));

            WebClientUtil.includeFormatedTimeInJson(df, totp, "created_time");

            // This replaces whatever resource object the util returned, so the client gets the
            // formatted created_time and the session termination tokens.
            wro.setResourceObject(new DefaultResourceObject(totp));
            
            return wro;
        }
        catch ( Exception e ) {

            LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP register: ", e);

            throw Util.getICRESTException(e);

        }
    }

    @Override
    public boolean deleteAll(ICRESTUri uri) throws ICRESTException {
        
        try {

            // Null is passed where update passes the secret key id from the URI.
            return MfaICRESTUtil.delete(uri, null, AccountsConstants.MFAPreference.TOTP, IAMUtil.getCurrentUser());  
        }
        catch ( Exception e ) {

            LOGGER.log(Level.SEVERE, "@@@@Exception during TOTP deletion : ", e);

            throw Util.getICRESTException(e);
        }
   }
}
