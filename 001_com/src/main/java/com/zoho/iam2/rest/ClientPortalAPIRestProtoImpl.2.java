package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ClientPortalDeprecatedApi;
import com.adventnet.iam.internal.PhoneUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.phone.MTSPortalImplementation;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSData;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ClientPortalAPIRestProtoImpl extends Cacheable implements ClientPortalDeprecatedApi {

    private static final Logger LOGGER = Logger.getLogger(ClientPortalAPIRestProtoImpl.class.getName());

    public boolean addUser(String zaid, String firstName, String lastName, String phoneNumber, String countryCode, String language, String message) throws IAMException {
        // The given id may be a ZAAID; resolve it to the portal's ZAID
        String tzaid = RestProtoUtil.getZAIDFromZAAID(zaid);
        String zaaid = null;
        if (Util.isValid(tzaid)) {
            // The caller's id was a ZAAID. It is kept for the user-limit check, and the resolved
            // ZAID is used everywhere else.
            zaaid = zaid;
            zaid = tzaid;
        }
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        try {
            final boolean isUserAddAllowed = ClientPortalUtil.isUserAllowedForMaxUsers(zaid, zaaid);
            if (!isUserAddAllowed) {
                // When "enable.max.user.check" is not "true", reaching the limit only logs a
                // warning and the user is still added.
                if ("true".equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.max.user.check", "true"))) {
                    throw new OAuthException(OAuthException.OAuthErrorCode.user_limit_reached);
                }
                LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
            }
        } catch (OAuthException e) {
            LOGGER.log(Level.WARNING, "Maximum user limit reached for the portal {0}", zaid);
            return false;
        }
        // Built from the number as passed in, before line 87 strips it, so this screen name and
        // the stored mobile can differ in formatting.
        String iamMobileFormat = UserPhone.formatToIAMMobile((SMSUtil.getISDCode(countryCode) + ""), phoneNumber);

        AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName) RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, "_@DOUBLE_SLASH@", iamMobileFormat));
        Map<String, Object> rootMap = new HashMap<String, Object>();
        JSONObject dataJson = new JSONObject();
        // An existing screen name for this number in the portal raises U118, so the same mobile
        // cannot be added twice.
        if (scr != null) {
            throw new IAMException(IAMException.IAMErrorCode.U118);
        }
        String password = null;
        try {
            final AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder();
            final boolean isPhValid = com.zoho.accounts.internal.util.Util.isValidPhoneNumber(phoneNumber);
            if (!isPhValid) {
                return false;
            }
            // Keeps digits and dots only, e.g. "+1 (555) 010-2000" becomes "15550102000".
            phoneNumber = phoneNumber.replaceAll("[^\\d.]", "");
            final boolean isValidFlag = PhoneUtil.isValidNumber(phoneNumber, countryCode.toUpperCase());
            if (!isValidFlag) {
                throw new IAMException(IAMException.IAMErrorCode.U103, "Invalid Mobile Number");
            }
            if (Util.isValid(firstName)) {
                userBuilder.setFirstName(firstName);
            }
            if (Util.isValid(lastName)) {
                userBuilder.setLastName(lastName);
            }
            userBuilder.addUserMobile(AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(phoneNumber).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(false).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).setIsPrimary(true));
            userBuilder.addMobileScreenName(AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(iamMobileFormat).setUserMobileStatus(0));
            password = MailUtil.Generator.VerificationCode.generate();
            // The user is created with a one-time password before the message is checked. An empty
            // message therefore leaves a new user who never received the password, and the method
            // returns false.
            RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.setPassword(AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true)).build()).getResourceInstance();
            if (!Util.isValid(message)) {
                return false;
            }
            dataJson.put("ONE_TIME_PASSWORD", password);
            rootMap.put("ztpl", dataJson);
            // The template sees the generated code as ONE_TIME_PASSWORD under the "ztpl" key.
            message = com.zoho.accounts.templateengine.TemplateLoader.loadString("plaintext", message, language, rootMap);
            sendSMS(zaid, phoneNumber, countryCode, language, message);

            return true;
        } catch (final ResourceException e1) {
            // If this returns without throwing, control falls through and false is returned.
            com.zoho.accounts.internal.util.Util.throwIAMException(e1);
        } catch (final Exception e) {
            ClientPortalAPIRestProtoImpl.LOGGER.log(Level.WARNING, null, e);
        }
        return false;
    }

    public boolean reinviteUser(String zaid, String zuid, String phoneNumber, String countryCode, String language, String message) throws IAMException {
        if (!ClientPortalUtil.isClientAccount(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        String password = null;
        Map<String, Object> rootMap = new HashMap<String, Object>();
        JSONObject dataJson = new JSONObject();
        try {
            Accounts.UserURI useruri = Accounts.getUserURI(zaid, zuid);
            AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(useruri);
            if (user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            AccountsProto.Account.User.MobileScreenName scr = (AccountsProto.Account.User.MobileScreenName) RestProtoUtil.GET(Accounts.getMobileScreenNameURI(zaid, zuid, UserPhone.formatToIAMMobile((SMSUtil.getISDCode(countryCode) + ""), phoneNumber)));
            if (scr == null) {
                throw new IAMException(IAMException.IAMErrorCode.U116);
            }
            password = MailUtil.Generator.VerificationCode.generate();
            dataJson.put("ONE_TIME_PASSWORD", password);
            rootMap.put("ztpl", dataJson);
            message = com.zoho.accounts.templateengine.TemplateLoader.loadString("plaintext", message, language, rootMap);
            // The stored password is replaced before the SMS goes out, so a failed send still
            // leaves the user with the new one-time password.
            RestProtoUtil.PUT(Accounts.getPasswordURI(zaid, zuid), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build());
            sendSMS(zaid, phoneNumber, countryCode, language, message);
            return true;
        } catch (Exception e) {
            ClientPortalAPIRestProtoImpl.LOGGER.log(Level.WARNING, null, e);
        }
        return false;
    }

    public static void setOTPAndsendSMS(AccountsProto.Account.User.MobileScreenName mobileScreenName) throws Exception {
        String password = MailUtil.Generator.VerificationCode.generate();
        // The message is fixed English text; the user's language only selects the SMS route
        // language.
        final String message = "Hi the one time password to login is " + password;
        Accounts.UserURI useruri = Accounts.getUserURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid());
        AccountsProto.Account.User user = (AccountsProto.Account.User) RestProtoUtil.GET(useruri);
        RestProtoUtil.PUT(Accounts.getPasswordURI(mobileScreenName.getParent().getZaid(), mobileScreenName.getParent().getZuid()), AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(true).build()).getResourceInstance();
        // The phone number passed on is the stored screen name, not a national number, and the
        // country is derived from its dialing code.
        String countryCode = SMSUtil.getCountryCode(new UserPhone(mobileScreenName.getMobileScreenName()).getDialingCode());
        // Language is sent as code and variant joined by "_", e.g. "en_US".
        sendSMS(mobileScreenName.getParent().getZaid(), mobileScreenName.getMobileScreenName(), countryCode, user.getLanguageCode() + "_" + user.getLanguageVariant(), message);
    }

    public static String sendSMS(String zaid, String phoneNo, String countryCode, final String language, final String message) throws Exception {
        String response = null;
        // MTS is used when configured for the account, otherwise TeleSign
        if (Util.isValid(Accounts.getAccountConfigurationURI(zaid, "mts.appID").GET())) {
            // The MTS response is discarded, so this path also returns null.
            sendSMSViaMTS(zaid, phoneNo, countryCode, language, message);
        } else if (Util.isValid(Accounts.getAccountConfigurationURI(zaid, "telesign.id").GET())) {
            final SendSMS sms = new SendSMS(zaid);
            final PhoneNumberUtil putil = PhoneNumberUtil.getInstance();
            final Phonenumber.PhoneNumber pn = putil.parse(phoneNo, countryCode);
            // Digits only, without a plus sign: parsing "2079460000" with "GB" gives country code
            // 44 and yields "442079460000".
            final StringBuilder param = new StringBuilder("phone_number=").append(String.valueOf(pn.getCountryCode()) + String.valueOf(pn.getNationalNumber()));
            param.append("&language=").append(language);
            if (Util.isValid(message)) {
                // Encoded with the platform default charset. The language value is appended
                // unencoded.
                param.append("&template=").append(URLEncoder.encode(message));
            }
            response = sms.connectAndGet(param.toString());
            // Round-tripping through JSONObject makes a non-JSON TeleSign reply throw instead of
            // returning it.
            final JSONObject jsonResponse = new JSONObject(response);
            return jsonResponse.toString();
        }
        return null;
    }

    public static String sendSMSViaMTS(String zaid, String phoneNo, String countryCode, final String language, final String message) throws IAMException {
        try {
            MTSPortalImplementation mts = new MTSPortalImplementation(zaid);
            String langCode = null;
            String langVariant = null;
            if (IAMUtil.isValid(language)) {
                // Splits on '_', '|' or '-': "en_US" gives code "en" and variant "US". "en" or a
                // three-part value like "zh-Hant-TW" leaves the variant null.
                final String[] languageDetails = language.split("[_|-]");
                langCode = languageDetails[0];
                langVariant = languageDetails.length == 2 ? languageDetails[1] : null;
            }
            AuditResourceProto.ZAIDSMSAuditTemplate.newBuilder().setZaid(zaid).setMobileNo(phoneNo).setLanguageCode(langCode);
            final SMSData smsData = new SMSData(null, langVariant, null, null, message, null, AccountsInternalConst.MobileSMSUseCase.signup, countryCode, null, -1, AccountsInternalConst.MobileSMSUseCase.signup.getIntValue(), SMSUtil.getTermsVersion(null), phoneNo, langCode);
            return mts.sendSMS(smsData);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return null;
    }

    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String redirectURL, String[] scopes) throws IAMException {
        // A single redirect URL is wrapped in an array, and a null stays null. The client type
        // defaults to the external-user type.
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURL != null ? new String[]{redirectURL} : null, scopes, null, AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNA_USER.getType(), false, false);
    }

    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, int type) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, null, type, false, false);
    }

    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, null, redirectURLs, scopes, jsDomains, type, false, false);
    }

    @Override
    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, false, false);
    }

    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type, boolean enbaleJWTInitialHandShake) throws IAMException {
        return addNewOAuthClient(zaid, adminZuid, clientName, domain, homePageUrl, redirectURLs, scopes, jsDomains, type, enbaleJWTInitialHandShake, false);
    }

    public VOMap<String> addNewOAuthClient(String zaid, String adminZuid, String clientName, String domain, String homePageUrl, String[] redirectURLs, String[] scopes, String[] jsDomains, int type, boolean enbaleJWTInitialHandShake, boolean autoConfirmUser) throws IAMException {
        AccountsInternalConst.OAuthConstants.OAuthClientType typ = AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(type);
        // Only client types marked as supported for client portals may be created here.
        if (!typ.isClientPortalSupported()) {
            throw new IAMException(IAMException.IAMErrorCode.OA108);
        }
        long count = 0;
        int limit = 20;
        try {
            // Only clients with STATUS 1 are counted. If COUNT throws a ResourceException, count
            // stays 0 and both the name-pattern check and the limit lookup are skipped, so the
            // limit check below passes with the default of 20.
            count = OAuthResource.getOAuthClientURI(zaid).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.STATUS, Integer.valueOf(1))).build().COUNT();
            if (typ.getOAuthClientCategory() == AccountsConstants.OAuthClientCategory.EXTERNAL) {
                OAuth2Util.checkClientNamePattern(clientName);
            }
            final String confValue = ClientPortalUtil.getPortalOAuthConfValue(zaid, "allowed.client.limit");
            if (Util.isValid(confValue)) {
                // A non-numeric configured limit throws NumberFormatException, which neither catch
                // below handles.
                limit = Integer.parseInt(confValue);
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting number of client count", e);
        } catch (OAuthException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
        // Creation is refused only when the active count exceeds the limit, so with the default
        // limit of 20 and 20 active clients, one more is still created.
        if (count > limit) {
            throw new IAMException(IAMException.IAMErrorCode.OA110);
        }
        OAuthResourceProto.OAuthAppGroup appGrp = (OAuthResourceProto.OAuthAppGroup) RestProtoUtil.GET(OAuthResource.getOAuthAppGroupURI(zaid));
        if (appGrp == null) {
            // The app group must exist before a client can be posted under it. It is created once
            // per portal, with the ZAID as its id, name and description.
            RestProtoUtil.POSTonPUT(OAuthResource.getOAuthAppGroupURI(zaid), OAuthResourceProto.OAuthAppGroup.newBuilder().setOauthAppGroupId(zaid).setOauthAppGroupName(zaid).setDescription(zaid).build());
        }
        final OAuthResourceProto.OAuthAppGroup.OAuthClient.Builder oauth = OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setCreatedBy(adminZuid).setZid(zaid).setClientName(clientName).setClientType(type);
        if (Util.isValid(domain)) {
            oauth.setClientDomain(domain);
        }
        if (Util.isValid(homePageUrl)) {
            oauth.setHomePageUrl(homePageUrl);
        }
        if (redirectURLs != null) {
            for (final String redirectURL : redirectURLs) {
                // Invalid redirect URLs are silently skipped. Every kept URL is stored as a server
                // redirect with its auto permalink.
                if (IAMUtil.isValid(redirectURL)) {
                    final OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.Builder redirectURLBuilder = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthRedirectURL.newBuilder().setRedirectUrl(redirectURL).setRedirectUrlApl(AccountsUtil.computeAutoPermaLink(redirectURL));
                    redirectURLBuilder.setRedirectUrlType(AccountsInternalConst.OAuthConstants.OAuthRedirectType.SERVER.getValue());
                    oauth.addOAuthRedirectURL(redirectURLBuilder);
                }
            }
        }
        // JavaScript domains apply only to these two client types and are ignored for all others.
        // Entries are not filtered for validity.
        if ((typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTOAUTH || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH) && jsDomains != null) {
            for (final String dom : jsDomains) {
                final OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.Builder jsDom = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthJavaScriptDomains.newBuilder().setDomain(dom).setDomainApl(AccountsUtil.computeAutoPermaLink(dom));
                oauth.addOAuthJavaScriptDomains(jsDom);
            }
        }
        boolean isapikey = typ.isApiKeyBased();
        List<OAuthScopeDetails> scopeDetails;
        try {
            // API-key based types resolve scopes differently. A null result leaves the client with
            // no scopes.
            scopeDetails = OAuthScope.getScopesDetail(scopes, isapikey);
        } catch (OAuthException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
        }
        if (scopeDetails != null) {
            for (final OAuthScopeDetails indScope : scopeDetails) {
                final OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.Builder scope = OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientScopes.newBuilder().setScopeId(indScope.getGroupID()).setScopeType(indScope.getScopeType()).setAllowedOperations(indScope.getOperationsAsInt());
                oauth.addOAuthClientScopes(scope);
            }
        }

        OAuthResource.OAuthClientURI oAuthuri = OAuthResource.getOAuthClientURI(zaid);
        URI nuri = RestProtoUtil.POST(oAuthuri, oauth.build());
        // The client is read back because its id, secret and zid are generated by the POST.
        OAuthResourceProto.OAuthAppGroup.OAuthClient client = (OAuthResourceProto.OAuthAppGroup.OAuthClient) RestProtoUtil.GET(nuri);
        final VOMap<String> map = new VOMap();
        map.put("client_id", client.getClientId());
        map.put("client_secret", client.getClientSecret());
        map.put("client_zid", client.getClientZid());
        if (typ == AccountsInternalConst.OAuthConstants.OAuthClientType.CLIENTPORTAL_APP_JWT_LOGIN || typ == AccountsInternalConst.OAuthConstants.OAuthClientType.EXTERNAL_CLIENTPORTAL_REMOTE_CLIENTOAUTH) {
            // The 40-character shared key is returned to the caller as "jwt_secret" and stored
            // only as a client property.
            final String jkey = MailUtil.Generator.AppPassword.generate(40);
            ArrayList<OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties> properties = new ArrayList<>();
            properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.CLIENT_SHARED_KEY.getOAuthClientProperty()).setPropValue(jkey).build());
            // The handshake and auto-confirm flags only take effect for the two JWT-capable types
            // above. For other types they are ignored.
            if (enbaleJWTInitialHandShake) {
                properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.INITIAL_HANDSHAKE_JWT_VALIDATION.getOAuthClientProperty()).setPropValue("true").build());
            }
            if (autoConfirmUser) {
                properties.add(OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties.newBuilder().setPropName(AccountsInternalConst.OAuthClientPropertiesConstants.JWT_USER_CONFIRMATION.getOAuthClientProperty()).setPropValue("true").build());
            }
            // Properties are posted after the client exists, since their URI needs the generated
            // client id.
            RestProtoUtil.POST(OAuthResource.getOAuthClientPropertiesURI(zaid, client.getClientId()), properties.toArray(new OAuthResourceProto.OAuthAppGroup.OAuthClient.OAuthClientProperties[properties.size()]));
            map.put("jwt_secret", jkey);
        }

        return map;
    }

    public boolean enableZohoAuth(String zaid, String adminZuid, String clientName) throws IAMException {
        return enableZohoAuth(zaid, adminZuid, clientName, false);
    }
}
