/*
 * Static handlers that the resource layer calls with a HandlerInfo while users, preferences,
 * extended info, service details and designations are written or deleted. Methods that return a
 * Row fill in defaults or validate the incoming row before it is stored, and hand the same row
 * back. Methods that return Integer or Object normalise or check a single column value and return
 * the value to be stored. Void methods run side effects after a write: audits, syncing names and
 * status to group members, app accounts and service orgs, disabling OAuth clients, and pushing
 * data to CRM, campaign and notification channels. Many of them return early when the URI marks a
 * user, DC, close-account or group-to-service-org migration. The only shared state is
 * thread-bound: the current request, the current partner account and the "audit_token_digest"
 * thread local.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.announcement.AnnouncementAuditQue;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Holds no instance state. Each public static method is registered as a callback and reads
 * everything it needs from its HandlerInfo: row, DataObject, URI, operation type, message and old
 * message.
 */
public class UserHandler {

    private static final Logger LOGGER = Logger.getLogger(UserHandler.class.getName());

    /**
     * Pre-insert handler for a new user row. It resolves names, country, timezone, language and
     * variant from the row, an IP geolocation lookup, the request locale and defaults, then writes
     * them back into the same row. It also sets AUTH_TYPE, the parent partner ZAID and the account
     * creator when they apply.
     */
    public static Row handleAddUser(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();

        // During DC migration the row already carries its final values, so it is returned without
        // any defaults filled in.
        if (HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
            return row;
        }

        DataObject dO = handlerInfo.getDataObject();
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);

        // Account, email and screen-name rows are looked up as rows related to this user row in
        // the same DataObject. ueRow and snRow are null when the user is created without that
        // identifier.
        Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);

        Row ueRow = dO.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), row);
        Row snRow = dO.getRow(Accounts.RESOURCE.SCREENNAME.sqlname(), row);

        String displayName = userRow.getDisplayName();
        String firstName = userRow.getFirstName();
        String ipAddress = userRow.getRegistrationIpAddress();

        String countryCode = userRow.getCountryCode();
        String timeZone = userRow.getTimezone();
        String language = userRow.getLanguageCode();
        String languageVariant = userRow.getLanguageVariant();
        IPInfo ipInfo = null;
        String ipInfoTimeZone = null;

        HttpServletRequest req = IAMUtil.getCurrentRequest();
        // The IP lookup is skipped for user migration, and a failed lookup is only logged. In both
        // cases ipInfo stays null and the country and timezone fall back to the locale and
        // defaults further down.
        if (!com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            try {
                ipInfo = IPInfo.getIPInfo(ipAddress, AccountsConfiguration.COUNTRYTIMEZONE_INFO_IP_CONNECTIONTIMEOUT.toIntValue());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception occured while getting the IPInfo", ex);
            }
        }

        // Exposes the lookup result as the request attribute "ipinfo" so that later code in the
        // same request can read it without a second lookup.
        if (ipInfo != null && IAMUtil.getCurrentRequest() != null) {
            IAMUtil.getCurrentRequest().setAttribute("ipinfo", ipInfo.getAsJson());
        }

        if (!Util.isValid(displayName)) {
            displayName = firstName;
        }

        if (!Util.isValid(firstName)) {
            firstName = displayName;
        }

        if (!Util.isValid(displayName) && !Util.isValid(firstName)) {
            // The screen name is consulted only when no email row exists, because of the else-if.
            // A user with an email row whose EMAIL_ID is null keeps empty names here.
            if (ueRow != null) {
                String email = (String) ueRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
                if (email != null) {
                    firstName = displayName = email.substring(0, email.indexOf('@'));
                }
            } else if (snRow != null) {
                firstName = displayName = (String) snRow.get(Accounts.RESOURCE.SCREENNAME.SCREEN_NAME.column());
            }
        }
        // Guarantees that neither column is written as null, since both end up as "" when nothing
        // could be derived.
        if (!Util.isValid(displayName)) {
            firstName = displayName = "";
        }

        if (ipInfo != null) {
            // The IP country replaces the row's country only when the row's value is missing or
            // fails isValidCountryCode. It is lower-cased, and it falls back to the default
            // country when no timezone list is known for it.
            if (!Util.isValid(countryCode) || !com.adventnet.iam.internal.Util.isValidCountryCode(countryCode)) {
                countryCode = ipInfo.getCountryCode().toLowerCase();

                if (!Util.isValid(com.adventnet.iam.internal.Util.countryToTimeZone(countryCode))) {
                    LOGGER.log(Level.FINE, "{0}::Country code is not present in our database for {1} country", new Object[]{countryCode, ipInfo.getCountryName()});
                    countryCode = com.adventnet.iam.internal.Util.getDefaultCountry();
                }
            }
            // The IP's timezone is accepted only if it appears in the country's comma-separated
            // timezone list, compared without case after trimming. The list's own spelling is
            // stored. For example, IP zone "asia/calcutta" against the list "Asia/Kolkata,
            // Asia/Calcutta" stores "Asia/Calcutta". With no match, timeZone stays empty and the
            // locale branch below fills it.
            if (!Util.isValid(timeZone)) {
                ipInfoTimeZone = ipInfo.getTimeZoneID();
                String countrytimezones = com.adventnet.iam.internal.Util.countryToTimeZone(countryCode);
                if (countrytimezones != null) {
                    String[] countrytzs = countrytimezones.split(",");
                    for (String countrytz : countrytzs) {
                        countrytz = countrytz.trim();
                        if (countrytz.equalsIgnoreCase(ipInfoTimeZone)) {
                            timeZone = countrytz;
                            break;
                        }
                    }
                }
            }
        }

        // Locale-based fallbacks run only when there is a current HTTP request. Without one,
        // language, variant and timezone keep whatever the row or the IP lookup supplied, possibly
        // null.
        if (req != null) {
            Locale locale = req.getLocale();
            if (!Util.isValid(timeZone)) {
                // Calendar.getInstance(Locale) uses the JVM default time zone, so this stores the
                // server's default zone ID rather than one chosen from the locale.
                timeZone = Calendar.getInstance(locale).getTimeZone().getID();
                LOGGER.log(Level.FINE, "{0}::Timezone from ipinfo is not present in our database for {1} country", new Object[]{ipInfoTimeZone, countryCode});
            }

            if (!Util.isValid(language)) {
                language = locale.getLanguage();
            }
            // Normalisation through getISOLanguageCode applies to explicit row values as well as
            // to values taken from the locale.
            language = HandlerUtil.getISOLanguageCode(language);

            // The variant comes from the locale's country, lower-cased, only when a language is
            // known and no variant was given. For example, locale en_US with no variant gives
            // "us".
            if (Util.isValid(language) && !Util.isValid(languageVariant) && Util.isValid(locale.getCountry())) {
                languageVariant = locale.getCountry().toLowerCase();
            }

            // An unrecognised language and variant pair is only logged. The values are still
            // stored below.
            if (!HandlerUtil.validLanguageCode(I18NUtil.getLanguageCode(language, languageVariant))) {
                LOGGER.log(Level.INFO, "Invalid language code : {0}  Variant {1}", new Object[]{language, languageVariant});
            }

        }

        // Final country check, needed because the IP branch above is skipped when ipInfo is null
        // (lookup skipped or failed).
        if (!Util.isValid(countryCode) || !com.adventnet.iam.internal.Util.isValidCountryCode(countryCode)) {
            countryCode = com.adventnet.iam.internal.Util.getDefaultCountry();
        }

        // A user created while a partner account is current gets that partner's ID as the
        // account's parent ZAID, unless a parent is already set.
        if (!Util.isValid(account.getParentZaid())) {
            PartnerAccount currentPartnerAccount = PartnerAccountUtil.getCurrentPartnerAccount();
            if (currentPartnerAccount != null) {
                account.setParentZaid(currentPartnerAccount.getPartnerID() + "");
            }
        }

        // Values are written back unconditionally, so the row now holds the resolved values even
        // where they came from fallbacks.
        row.set(Accounts.RESOURCE.USER.DISPLAY_NAME.column(), displayName);
        row.set(Accounts.RESOURCE.USER.FIRST_NAME.column(), firstName);
        row.set(Accounts.RESOURCE.USER.COUNTRY_CODE.column(), countryCode);
        row.set(Accounts.RESOURCE.USER.LANGUAGE_CODE.column(), language);
        row.set(Accounts.RESOURCE.USER.LANGUAGE_VARIANT.column(), languageVariant);
        row.set(Accounts.RESOURCE.USER.TIMEZONE.column(), timeZone);

        // AUTH_TYPE is copied from the ZAID agent resource only when that resource exists and
        // reports an auth type. Otherwise the row's own value is left alone.
        AgentResourceProto.ZAID zaid = AgentResource.getZAIDURI(account.getZaid()).GET();
        if (zaid != null && zaid.getAuthType() != null) {
            row.set(Accounts.RESOURCE.USER.AUTH_TYPE.column(), zaid.getAuthType());
        }

        // An added account row means the account is created in this same operation, so this user
        // is recorded as its creator.
        Iterator<Row> accountRows = dO.getAddedRows(Accounts.RESOURCE.ACCOUNT.sqlname());
        if (accountRows.hasNext()) {
            account.setCreatedBy(userRow.getZuid());
        }
        return row;
    }

    /**
     * Pre-write handler that splits a combined language code such as "en_US" or "zh-hans-cn" into
     * LANGUAGE_CODE and LANGUAGE_VARIANT. Invalid combinations are only logged and never rejected.
     */
    public static Row handleLanguageCode(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();

        if (com.zoho.accounts.internal.util.HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
            return row;
        }
        AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(row);
        String languageCode = iamUser.getLanguageCode();
        String langVariant = iamUser.getLanguageVariant();
        int hyphenIdx;

        // Codes of three or more characters are checked for a separator: '_' first, then '-' if
        // there is no '_'. Splitting is at the first separator. "zh-hans-cn" gives code "zh" and
        // variant "hans-cn", is validated as "zh-HANS-CN", and stores "hans-cn". A three-letter
        // code without a separator is only lower-cased and ISO-normalised.
        if (languageCode != null && languageCode.length() >= 3) { //To identify language code in following format: "en-US", "zh-hans-cn"
            hyphenIdx = languageCode.indexOf('_');
            if (hyphenIdx == -1) {
                LOGGER.log(Level.INFO, "While adding Language Code with Variant {0}", languageCode);
                hyphenIdx = languageCode.indexOf('-');
            }
            if (hyphenIdx != -1) {
                String varient = languageCode.substring(hyphenIdx + 1, languageCode.length());
                languageCode = languageCode.substring(0, hyphenIdx);
                if (!varient.isEmpty()) {
                    if (!HandlerUtil.validLanguageCode(languageCode + "-" + varient.toUpperCase())) {
                        LOGGER.log(Level.INFO, "Invalid language code : {0}  Variant {1}", new Object[]{languageCode, varient});
                    }
                    // The variant is overwritten only when the text after the separator is
                    // non-empty. For "en-", the code becomes "en" and the existing variant is
                    // kept.
                    row.set(Accounts.RESOURCE.USER.LANGUAGE_VARIANT.column(), varient.toLowerCase());
                }
            }
            row.set(Accounts.RESOURCE.USER.LANGUAGE_CODE.column(), HandlerUtil.getISOLanguageCode(languageCode.toLowerCase()));
            // This branch returns early, so the validation below applies only to codes shorter
            // than three characters.
            return row;
        }

        // For short codes the row is not changed. The code and variant are joined with '-' only to
        // build the string for the validity log.
        if (langVariant != null && (langVariant.length() > 0)) {
            languageCode = languageCode + "-" + langVariant;
        }

        if (IAMUtil.isValid(languageCode) && !HandlerUtil.validLanguageCode(languageCode)) {
            if (langVariant != null && (langVariant.length() > 0)) {
                LOGGER.log(Level.INFO, "Invalid language code : {0} , Variant {1}", new Object[]{iamUser.getLanguageCode(), langVariant});
            } else {
                LOGGER.log(Level.INFO, "Invalid language code : {0}", new Object[]{languageCode});
            }
        }
        return row;
    }

    /**
     * Pre-insert handler for client-portal signups. When the portal requires admin approval, it
     * enforces a cap on pending users and marks the new user with status 11. Outside client-portal
     * mode the row is returned unchanged.
     */
    public static Row handleUnapprovedUser(HandlerInfo handlerInfo) throws Exception {

        Row row = handlerInfo.getRow();

        if (DataHandler.getInstance().isClientPortal()) {

            String zaid = ClientPortalUtil.getCurrentZAID();
            // Configuration is read per ZAAID when one is current, and per ZAID otherwise.
            String zaaid = Util.isValid(ClientPortalUtil.getCurrentZAAID()) ? ClientPortalUtil.getCurrentZAAID() : ClientPortalUtil.getCurrentZAID();

            if (IAMUtil.isValid(zaaid)) {
                boolean isAdminApprovalNeeded = "true".equals(com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid,
                        AccountsInternalConst.ClientPortalConfiguration.ADMIN_APPROVAL_REQUIRED_FOR_SIGNUP.getConfigName()));

                if (isAdminApprovalNeeded) {
                    String confValue = com.adventnet.iam.internal.Util.clientPortalAPI.getClientPortalConfiguration(zaaid,
                            AccountsInternalConst.ClientPortalConfiguration.UNAPPROVED_USERS_LIMIT.getConfigName());

                    // The portal's configured limit is used when set, else
                    // "unapproved.users.default.threshold" (default 50). Either is capped by
                    // "unapproved.users.max.allowed.threshold" (default 100). For example, a
                    // configured "150" with max 100 gives a limit of 100. With 100 users already
                    // at status 11, the signup fails with O140.
                    int unapprovedUserLimit = Util.isValid(confValue) ? IAMUtil.getInt(confValue)
                            : (int) AccountsConfiguration.getConfigurationTyped("unapproved.users.default.threshold", 50);
                    int maxAllowedLimit = (int) AccountsConfiguration.getConfigurationTyped("unapproved.users.max.allowed.threshold", 100);
                    unapprovedUserLimit = unapprovedUserLimit > maxAllowedLimit ? maxAllowedLimit : unapprovedUserLimit;
                    long unapprovedOrgUsersCount = com.adventnet.iam.internal.Util.ORGAPI.getOrgUsersCountByStatus(zaid, 11);
                    if (unapprovedOrgUsersCount >= unapprovedUserLimit) {
                        throw new IAMException(IAMException.IAMErrorCode.O140);
                    }
                    // The new user gets the same status value 11 that the count above queries, so
                    // each approved signup counts toward the next check.
                    row.set(Accounts.RESOURCE.USER.USER_STATUS.column(), 11);
                }
            }
        }
        return row;
    }

    /**
     * Post-write handler that pushes the user's current profile into group-member records. It
     * covers both the user's own account and the personal group space, unless the URI attribute
     * "profile_data_sync_disable" is "true".
     */
    public static Row syncUserDetailsToGroupMember(HandlerInfo handlerInfo) throws Exception {

        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        Row row = handlerInfo.getRow();

        if (!"true".equals(handlerInfo.getURI().getAttribute("profile_data_sync_disable"))) {
            String zaid = ado.getIAMAccount().getZaid();
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);

            AccountsProto.Account.User oldUser = null;
            int groupMemberStatus = -1;

            // A member status is derived only from a user-status transition seen against the old
            // message. Old 1 to new 0 gives 2, old 0 to new 1 gives 1, and anything else,
            // including an insert with no old message, passes -1.
            if ((oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage()) != null) {
                if (oldUser.getUserStatus() == 1 && userRow.getUserStatus() == 0) {
                    groupMemberStatus = 2;
                } else if (oldUser.getUserStatus() == 0 && userRow.getUserStatus() == 1) {
                    groupMemberStatus = 1;
                }
            }

            HandlerUtil.syncUserDetailsToGroupMember(zaid, userRow, groupMemberStatus);
            HandlerUtil.syncUserDetailsToGroupMember(AccountsConstants.PERSONAL_GROUP_SPACE, userRow, groupMemberStatus);
        }
        return row;
    }

    /**
     * Post-write handler that copies the user's full name, display name and login name into
     * invitations still at INVITE_STATUS 0 addressed to this ZUID in the personal group space.
     */
    public static Row syncUserDetailsToGroupInvitation(HandlerInfo handlerInfo) throws Exception {

        Row row = handlerInfo.getRow();

        if (!"true".equals(handlerInfo.getURI().getAttribute("profile_data_sync_disable"))) {
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);

            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            String zaid = ado.getIAMAccount().getZaid();
            try {
                String loginName = HandlerUtil.getLoginName(zaid, userRow.getZuid());
                String fullName = HandlerUtil.getUserFullName(userRow.getFirstName(), userRow.getLastName());

                // Skipped when the user's own account is the personal group space.
                if (!zaid.equalsIgnoreCase(AccountsConstants.PERSONAL_GROUP_SPACE)) {
                    Accounts.GroupInvitationURI invitationURI = Accounts.getGroupInvitationURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_ZUID, userRow.getZuid()).and(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0)).build();
                    AccountsProto.Account.Group.GroupInvitation member = AccountsProto.Account.Group.GroupInvitation.newBuilder().setFullName(fullName).setDisplayName(userRow.getDisplayName()).setLoginName(loginName).build();
                    invitationURI.PUT(member);
                }

            } catch (ResourceException e) {
                // A102 (nothing matched) means there are no pending invitations and is only
                // logged. Any other resource error is rethrown and fails the handler chain.
                if (e.getErrorCodeObj() == ResourceException.ResourceErrorCode.A102) {
                    LOGGER.log(Level.FINE, "Not found while updating groupmmeber Zaid : {0}User : {1}", new Object[]{zaid, userRow.getZuid()});
                } else {
                    throw e;
                }
            }
        }
        return row;
    }

    /**
     * Column handler for the newsletter subscription value. A null value is treated as 0. For
     * non-client accounts, a change to a non-zero mode other than 3 is turned into 2 when the
     * user's country is configured for double opt-in.
     */
    public static Integer normaliseNewsletterSubscriptionMode(HandlerInfo handlerInfo) throws Exception {

        int value = handlerInfo.getColumnValue() != null ? (int) handlerInfo.getColumnValue() : 0;
        int oldvalue = -1;
        Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));

        if (!AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMUser user = ado.getIAMUser();
            // The previous value is read from the stored preference, not from the old message.
            // oldvalue stays -1 when no preference exists yet, and that is what
            // hasSubscriptionChanges compares against.
            AccountsProto.Account.User.Preference pref = Accounts.getPreferenceURI(account.getZaid(), user.getZuid()).GET();
            if (pref != null) {
                oldvalue = pref.getNewsLetterSubscription();
            }
            // Worked case: stored 0, requested 1, and the country's ISD code configured as
            // DOUBLE_OPT_IN, so 2 is returned. A requested 3 or 0 is returned unchanged.
            if (HandlerUtil.hasSubscriptionChanges(oldvalue, value) && 3 != Integer.valueOf(value)) {
                boolean isSubscription = Integer.valueOf(value) != 0;
                if (isSubscription) {
                    SystemResourceProto.ISDCode isdCode = SMSUtil.getISDCodeProto(user.getCountryCode());
                    if (isdCode != null && isdCode.getNewsletterSubscriptionMode() == AccountsInternalConst.NewsLetterSubscriptionMode.DOUBLE_OPT_IN.getType()) {
                        value = 2;
                    }
                }
            }
        }

        return value;
    }

    /**
     * Column handler that passes the newsletter value through unchanged, as a side effect pushing
     * subscribe or unsubscribe to CRM and campaign. This applies only to preference-resource
     * writes on non-client accounts outside DC migration, when the value changed and is not 3.
     */
    public static Integer handleUserPreferenceNewsletter(HandlerInfo handlerInfo) throws Exception {
        int value = (int) handlerInfo.getColumnValue();
        int oldvalue = -1;

        Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));

        if (!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && Accounts.RESOURCE.PREFERENCE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
            // The previous value comes from the old message. It stays -1 when the preference is
            // being created.
            AccountsProto.Account.User.Preference preference = (AccountsProto.Account.User.Preference) handlerInfo.getOldMessage();
            if (preference != null) {
                oldvalue = preference.getNewsLetterSubscription();
            }
            if (HandlerUtil.hasSubscriptionChanges(oldvalue, value) && 3 != Integer.valueOf(value)) {
                AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
                User u = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(user.getZuid()));
                UserEmail ue = u.getEmail(u.getContactEmail());
                // Nothing is pushed unless the user's contact email exists and is confirmed.
                if (ue != null && ue.isConfirmed()) {
                    boolean isSubscription = value != 0;
                    if (isSubscription) {
                        // Subscribe sends only the contact email. Unsubscribe sends every email ID
                        // of the user, so all addresses are removed.
                        HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_SUBSCRIBE, u.getContactEmail(), null, user.getCountryCode());
                    } else {
                        HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_UNSUBSCRIBE, null, u.getEmailIds(), user.getCountryCode());
                    }
                }
            }
        }
        return value;

    }

    /**
     * Variant of the handler above that pushes only subscribe events. It does not restrict itself
     * to preference-resource URIs, so it also runs when the value is written through other
     * resources.
     */
    public static Integer handleUserPreferenceNewsletterEnable(HandlerInfo handlerInfo) throws Exception {
        int value = (int) handlerInfo.getColumnValue();
        int oldvalue = -1;

        Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));

        if (!HandlerUtil.isDCMigration(handlerInfo.getURI()) && !AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType())) {
            AccountsProto.Account.User.Preference preference = (AccountsProto.Account.User.Preference) handlerInfo.getOldMessage();
            if (preference != null) {
                oldvalue = preference.getNewsLetterSubscription();
            }
            if (HandlerUtil.hasSubscriptionChanges(oldvalue, value) && 3 != Integer.valueOf(value)) {
                AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(userRow);
                User u = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(user.getZuid()));
                UserEmail ue = u.getEmail(u.getContactEmail());
                if (ue != null && ue.isConfirmed()) {
                    boolean isSubscription = value != 0;
                    if (isSubscription) {
                        HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_SUBSCRIBE, u.getContactEmail(), null, user.getCountryCode());
                    }
                }
            }
        }
        return value;
    }

    /**
     * When the user's TFA status is 0 or 2, it removes the user's recovery codes and three TFA
     * recovery properties.
     */
    public static void handleMFAStatusChange(HandlerInfo handlerInfo) throws Exception {
        Row preferenceRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.PREFERENCE.sqlname(), handlerInfo.getRow());
        int userTFAStatus = (int) preferenceRow.get("USER_TFA_STATUS");
        if (userTFAStatus == 0 || userTFAStatus == 2) {
            Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
            String zuid = String.valueOf(userRow.get("ZUID"));
            String zaid = (String) handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow).get("ZAID");
            if(zaid!=null) {
                // Recovery-code deletion is outside the try below, so a failure there propagates.
                // A failure deleting the properties is only logged.
                RestProtoUtil.DELETE(Accounts.getRecoveryCodeURI(zaid, zuid));
                try {
                List<String> propertyPrefix = new ArrayList<>();
                // Property names are stored with the IAM prefix, so the criteria uses the prefixed
                // forms in an IN match.
                propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_RECOVERY_PREFERENCE"));
                propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_BKPCODES_INFO"));
                propertyPrefix.add(com.adventnet.iam.internal.Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME"));
                URI propertyURI = Accounts.getPropertiesURI(zaid, zuid);
                propertyURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PROPERTIES.PROP_NAME, Criteria.Comparator.IN, propertyPrefix));
                propertyURI.DELETE();
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error while deleting TFA properties for ZUID ::" + zuid, ex);
            }}
        }
    }

    /**
     * Post-insert audit of an account signup, skipped during user migration. The audit carries the
     * ZAID, ZUID, registration IP, referrer, the token digest from the thread local, and request
     * details when a request exists.
     */
    public static void auditSignUpAccount(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        String zaid = ado.getIAMAccount().getZaid();
        if (!com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
            String zuid = userRow.getZuid();
            String tokenDigest = (String) ThreadLocalObjects.getThreadLocal("audit_token_digest");

            AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(zaid).
                    setZuid(zuid).setIpAddress(userRow.getRegistrationIpAddress()).setReferrer(userRow.getReferrer()).
                    setTokenDigest(tokenDigest);
            // Without a current request the audit still runs, but with no app ID or user agent and
            // only the registration IP.
            HttpServletRequest currentReq = IAMUtil.getCurrentRequest();
            if (currentReq != null) {
                Service service = com.adventnet.iam.internal.Util.getServiceObject(currentReq, handlerInfo.getURI());
                accountAuditBuilder.setAppId(service.getServiceId());
                // The request's remote IP is used only when the row had no registration IP.
                if (!Util.isValid(accountAuditBuilder.getIpAddress())) {
                    accountAuditBuilder.setIpAddress(IAMUtil.getRemoteUserIPAddress(currentReq));
                }
                String userAgent = IAMUtil.getUserAgent(currentReq);
                if (userAgent != null) {
                    accountAuditBuilder.setUserAgent(userAgent);
                }
            }
            boolean isClientPortal = false;
            if (ado.getIAMAccount().getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
                isClientPortal = true;
            }
            // An "audit.user.idp" URI attribute overrides the row's IDP when choosing the signup
            // audit operation.
            Object userIdP = (handlerInfo.getURI() != null) ? handlerInfo.getURI().getAttribute("audit.user.idp") : null;
            com.zoho.accounts.internal.util.HandlerUtil.auditUserAccessAccount(com.zoho.accounts.internal.util.HandlerUtil.getIdpSignupOperation(userIdP != null ? (int) userIdP : userRow.getIdp(), ado), accountAuditBuilder, handlerInfo.getURI(), isClientPortal);
        }
    }

    /**
     * Post-delete handler for a user. It removes the user's group memberships in all groups of the
     * account and, except during user migration, the agent ZUID mapping. Close-account migration
     * does extra cleanup and re-inserts a stub user.
     */
    public static void handleDeleteUserPostAction(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.User u = (AccountsProto.Account.User) handlerInfo.getMessage();
        String zaid = u.getParent().getZaid();
        String zuid = u.getZuid();
        Accounts.getGroupMemberURI(zaid, "_@DOUBLE_SLASH@", zuid).DELETE();
        if (!com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AgentResource.getZUIDURI(zaid, zuid).DELETE();
        }
        if (HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {
            // In close-account migration, groups this user created in the personal group space are
            // deleted, then the user's personal-space memberships.
            Accounts.getGroupURI(AccountsConstants.PERSONAL_GROUP_SPACE).getQueryString().
                    setCriteria(new Criteria(Accounts.RESOURCE.GROUP.CREATED_BY, zuid)).build().DELETE();
            Accounts.getGroupMemberURI(AccountsConstants.PERSONAL_GROUP_SPACE, "_@DOUBLE_SLASH@", zuid).DELETE();
            // The stub keeps only status 2, first name, ZUID, created time, a fresh modified time
            // and the screen names. It is POSTed back with the close-account migration header and
            // the attributes shown.
            AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setUserStatus(2).setFirstName(u.getFirstName()).setZuid(u.getZuid()).setCreatedTime(u.getCreatedTime()).setModifiedTime(System.currentTimeMillis());
            List<AccountsProto.Account.User.ScreenName> list = u.getScreenNameList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    uB.addScreenName(list.get(i));
                }
            }
            Accounts.getUserURI(zaid).addHeader(AccountsConstants.Header.CLOSE_ACCOUNT_MIGRATION_MODE.getValue(), "true").addHeader("X-Override-GeoDC", "true").addAttribute("skip.GeoDC.screenname.call", "true").addAttribute("skip.post.handlers", "true").POST(uB.build());
        }
    }

    /**
     * On deletion of a preference (resource type PREFERENCE, non-client account only), it sends an
     * unsubscribe for the user's contact email and all email IDs. A missing user (IAMException) is
     * logged and ignored.
     */
    public static void handleDeleteUserPreferenceNewsletter(HandlerInfo handlerInfo) throws Exception {

        Row userRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), userRow));

        if (!AccountsConstants.AccountType.CLIENT.name().equalsIgnoreCase(account.getAccountType()) && Accounts.RESOURCE.PREFERENCE.table().equalsIgnoreCase(handlerInfo.getURI().getResourceType())) {
            AccountsDataObject.IAMUser u = new AccountsDataObject.IAMUser(userRow);

            try {
                com.adventnet.iam.User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(u.getZuid()));
                HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.NEWS_LETTER_UNSUBSCRIBE, user.getContactEmail(), user.getEmailIds(), user.getCountry());
            } catch (IAMException e) {
                LOGGER.log(Level.WARNING, "user not present ", handlerInfo);
            }
        }

    }

    /**
     * Close-account audit, skipped during user migration. It writes an access audit with operation
     * CLOSE and a separate close audit that records a username derived from the deleted user
     * message.
     */
    public static void auditCloseAccount(HandlerInfo handlerInfo) throws Exception {
        if (!com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {

            com.zoho.accounts.AccountsProto.Account.User user = (com.zoho.accounts.AccountsProto.Account.User) handlerInfo.getMessage();

            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            boolean isClientPortal = false;
            if (ado.getIAMAccount().getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name())) {
                isClientPortal = true;
            }

            AuditResourceProto.AccountAuditTemplate.Builder accountAuditBuilder = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(user.getParent().getZaid()).
                    setZuid(user.getZuid());
            HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
            if (currentRequest != null) {
                // Request IP, User-Agent and Referer are added only when a current request exists.
                accountAuditBuilder.setIpAddress(IAMUtil.getRemoteUserIPAddress(currentRequest)).setUserAgent(currentRequest.getHeader("User-Agent")).setReferrer(currentRequest.getHeader("Referer"));
            }
            com.zoho.accounts.internal.util.HandlerUtil.auditUserAccessAccount(AccountsConstants.AuditOperation.CLOSE, accountAuditBuilder, handlerInfo.getURI(), isClientPortal);

            AuditResourceProto.AccountCloseAudit.Builder accountCloseAuditBuilder = AuditResourceProto.AccountCloseAudit.newBuilder().setZaid(user.getParent().getZaid()).setZuid(user.getZuid()).setRegisteredTime(user.getCreatedTime());

            // Username choice: the primary email wins. Without one, the loop keeps overwriting, so
            // the last email in the list is used. For example, emails [a, b(primary), c] give b,
            // and [a, c] give c.
            List<AccountsProto.Account.User.UserEmail> emailList = user.getUserEmailList();
            String contactEmail = null;
            if (emailList != null) {
                for (AccountsProto.Account.User.UserEmail email : emailList) {
                    if (email.getIsPrimary()) {
                        contactEmail = email.getEmailId();
                        break;
                    } else {
                    contactEmail = email.getEmailId();
                    }
                }
            }
            // With no email at all, the first screen name with its email-id flag set is combined
            // with the IAM mail domain. Failing that, the first mobile screen name is used, and if
            // none exists the username is null.
            if (!Util.isValid(contactEmail)) {
                List<AccountsProto.Account.User.ScreenName> screenNameList = user.getScreenNameList();
                if (screenNameList != null) {
                    for (AccountsProto.Account.User.ScreenName screenName : screenNameList) {
                        if (screenName.getIsZohoEmailId()) {
                            contactEmail = screenName.getScreenName() + "@" + com.adventnet.iam.IAMProxy.getMailDomain();
                            break;
                        }
                    }
                }
            }
            if (!Util.isValid(contactEmail)) {
                List<AccountsProto.Account.User.MobileScreenName> mobileScreenNameList = user.getMobileScreenNameList();
                if (mobileScreenNameList != null && !mobileScreenNameList.isEmpty()) {
                    contactEmail = mobileScreenNameList.get(0).getMobileScreenName();
                }
            }

            accountCloseAuditBuilder.setCreatedTime(System.currentTimeMillis());
            accountCloseAuditBuilder.setUsername(contactEmail);

            AuditProxy.getAuditAPI().doAccountCloseAudit(accountCloseAuditBuilder, isClientPortal);
        }
    }

    /**
     * Post-write handler for user migration. It moves the agent ZUID mapping to the new account,
     * applies the new org's enforced photo view permission and removes app passwords the new org's
     * policy does not allow. Group-to-service-org migration skips everything.
     */
    public static void checkMigrateUser(HandlerInfo handlerInfo) throws Exception {
        URI uri = handlerInfo.getURI();
        if (uri != null && "true".equals(uri.getHeader(AccountsConstants.Header.GROUP_SERVICEORG_MIGRATION_MODE.getValue()))) {
            LOGGER.log(Level.FINE, "Group to ServiceOrg Migration. HandlerInfo : {0}", handlerInfo);
            return;
        }
        if (com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            String zaid = ado.getIAMAccount().getZaid();

            AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
            String zuid = iamUser.getZuid();

            // Looks up the user's existing mapping with no account given. If found, the old
            // account's org UP auth token is deleted before the mapping is repointed to the new
            // ZAID.
            AgentResourceProto.ZAID.ZUID zUID = AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
            if (zUID != null) {
                AgentResource.getOrgUPAuthTokenURI(zUID.getZaid(), zUID.getZuid()).DELETE();
                AgentResource.getZUIDURI(zUID.getZaid(), zuid).PUT(AgentResourceProto.ZAID.ZUID.newBuilder().setZaid(zaid).build());
            }

            OrgPolicy orgPolicy = null;
            int enforcedPhotoViewPermission = -1;
            try {
                // Only photos whose VIEW_PERMISSION differs from the enforced value are updated. A
                // policy value of -1 means nothing is enforced and the photo update is skipped.
                if ((orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(IAMUtil.getLong(zaid))) != null && (enforcedPhotoViewPermission = orgPolicy.getEnforcedPhotoViewPermission()) != -1) {
                    Accounts.UserPhotoURI photoURI = Accounts.getUserPhotoURI(zaid, zuid).getQueryString()
                            .setCriteria(new Criteria(Accounts.RESOURCE.USERPHOTO.VIEW_PERMISSION, Criteria.Comparator.NOT_EQUALS, enforcedPhotoViewPermission)).build();
                    RestProtoUtil.PUT(photoURI, AccountsProto.Account.User.UserPhoto.newBuilder().setViewPermission(enforcedPhotoViewPermission).build());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception occured while updating photo viewPermission", ex);
            }
            try {
                // Reuses orgPolicy from the block above. If fetching the policy threw, it is null
                // and the app-password step is skipped. App passwords are deleted when the
                // policy's allowed role is -1 or the user's role number is below it.
                if (orgPolicy != null && (orgPolicy.getAppPasswordAllowedRole() == -1 || iamUser.getUserRole() < orgPolicy.getAppPasswordAllowedRole())) {
                    RestProtoUtil.DELETE(Accounts.getAppPasswordURI(zaid, zuid));
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception occured while app password deletion", e);
            }
        }
    }

    /**
     * Post-insert handler that gives a user a login screen name when none is marked as one. The
     * name is computed from the email or an existing screen name and POSTed. Every failure is
     * caught and logged, so the insert is never failed here.
     */
    public static void autoComputeUsername(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        try {
            if (handlerInfo.getURI() == null) {
                return;
            }
            if (com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
                return;
            }
            AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
            // Users with status 3 get no computed username.
            if (userRow.getUserStatus() == 3) {
                return;
            }
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row ueRow = ado.getRow(Accounts.RESOURCE.USEREMAIL.sqlname(), row);
            Iterator snRows = ado.getRows(Accounts.RESOURCE.SCREENNAME.sqlname(), row);
            Iterator msnRows = ado.getRows(Accounts.RESOURCE.MOBILESCREENNAME.sqlname(), row);

            String emailID = "", userName = "";

            if (ueRow != null) {
                emailID = (String) ueRow.get(Accounts.RESOURCE.USEREMAIL.EMAIL_ID.column());
            }

            boolean isLoginNameExist = false;
            AccountsDataObject.IAMUserScreenName useScreenrRow = null;
            AccountsDataObject.IAMUserMobileScreenName userMobileScreenrRow = null;
            String screenName = null;

            // When screen names exist, only one marked as login name sets screenName and
            // isLoginNameExist. The last such row wins. Non-login screen names leave screenName
            // null, and mobile screen names are then not consulted.
            if (snRows != null) {
                if (snRows.hasNext()) {
                    while (snRows.hasNext()) {
                        Row r = (Row) snRows.next();
                        useScreenrRow = new AccountsDataObject.IAMUserScreenName(r);
                        if (useScreenrRow.getIsLoginName() && useScreenrRow.getIsLoginName() && Util.isValid(useScreenrRow.getScreenName())) {
                            isLoginNameExist = true;
                            screenName = useScreenrRow.getScreenName();
                        }
                    }
                } else {
                    // No screen names: fall back to the mobile screen names
                    while (msnRows.hasNext()) {
                        Row r = (Row) msnRows.next();
                        userMobileScreenrRow = new AccountsDataObject.IAMUserMobileScreenName(r);
                        // The last non-empty mobile screen name wins.
                        if (Util.isValid(userMobileScreenrRow.getMobileScreenName())) {
                            screenName = userMobileScreenrRow.getMobileScreenName();
                        }
                    }
                }
            }

            if (!isLoginNameExist) {
                // userName is always "" here, so the result depends only on emailID and
                // screenName. The name is stored lower-cased as the login name, not as a mail ID,
                // with antispam and geo-DC screen-name attributes set.
                String newUserName = Util.computeUserName(userName, emailID, screenName);
                if (Util.isValid(newUserName)) {
                    Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
                    AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
                    AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(true).setScreenName(newUserName.toLowerCase()).setIsZohoEmailId(false).build();

                    Accounts.getScreenNameURI(account.getZaid(), userRow.getZuid()).addAttribute("skip.antispam", "true").addAttribute("skip.GeoDC.screenname.call", "true").POST(sn);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error Updating user system properties", e);
        }
    }

    /**
     * After a user delete (not in user migration), it clears the user's announcement status
     * through the announcement audit queue.
     */
    public static void removeUserAnnouncementData(HandlerInfo hInfo) {
        if (hInfo.getMessage() != null && !com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(hInfo.getURI())) {
            AccountsProto.Account.User u = (AccountsProto.Account.User) hInfo.getMessage();
            AnnouncementAuditQue.deleteUserAnnouncementStatus(String.valueOf(u.getZuid()));
        }
    }

    /**
     * Pre-delete check run unless the URI is missing, carries "X_FWD_IAM2_API", or marks user or
     * DC migration. Client accounts on a client server are not checked.
     */
    public static Row checkIsUserInPaidSubscription(HandlerInfo handlerInfo) throws Exception {
        URI uri = handlerInfo.getURI();
        if (uri == null || uri.getAttribute("X_FWD_IAM2_API") != null || com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(uri) || com.zoho.accounts.internal.util.HandlerUtil.isDCMigration(uri)) {
            return handlerInfo.getRow();
        }

        AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
        long ZUID = com.adventnet.iam.internal.Util.getLong(user.getZuid());
        boolean isClientAccount = false;
        if (ClientPortalUtil.isClientServer()) {
            isClientAccount = ClientPortalUtil.isClientAccount(user.getParent().getZaid());
        }
        if (!isClientAccount) {
            // The result is not read here, so the check affects the operation only if the call
            // throws.
            com.adventnet.iam.internal.Util.isUserInPaidSubscription(ZUID);
        }
        return handlerInfo.getRow();
    }

    /**
     * Adds the user to the account's auto-provision app account, whose ID comes from the
     * AUTO_PROVISION_APPACCOUNT_ID account configuration. It does nothing when that configuration
     * is absent or during DC migration, and only logs errors.
     */
    public static void syncUserToAppAccount(HandlerInfo handlerInfo) {

        Row row = handlerInfo.getRow();

        try {
            if (HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
                return;
            }

            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            Row accountRow = ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
            AccountsDataObject.IAMUser user = new AccountsDataObject.IAMUser(row);
            AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
            String zaid = account.getZaid();

            AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();

            if (conf != null) {
                int userrole = user.getUserRole();
                // On PUT the sync runs only if the role changed versus the old message. An
                // unchanged role is turned into the -1 sentinel to skip the call.
                if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                    AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
                    if (oldUser.getUserRole() == userrole) {
                        userrole = -1;
                    }
                }
                if (userrole != -1) {
                    CSUtil.addUserToAppAccount(conf.getConfigValue(), userrole, zaid, user.getZuid(), user);
                }

            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error While Syncing user Account", e);
        }
    }

    /**
     * After a user delete, normal mode deletes the user's memberships in every app account of the
     * account. Close-account migration instead keeps the members and PUTs isActive 2 on each,
     * addressed by each member's own ZAID, ZAAID and sub-service type.
     */
    public static void removeUserInAppAccount(HandlerInfo handlerInfo) {
        try {

            if (HandlerUtil.isCloseAccountMigration(handlerInfo.getURI())) {

                AccountsProto.Account.User u = (AccountsProto.Account.User) handlerInfo.getMessage();
                AccountsProto.Account.AppAccount.AppAccountService.AccountMember newMem = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setIsActive(2).build();
                AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] mems = Accounts.getAccountMemberURI(u.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", u.getZuid()).GETS();
                if (mems != null) {
                    for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : mems) {
                        Accounts.getAccountMemberURI(mem.getParent().getZaid(), mem.getParent().getZaaid(), mem.getParent().getSubServiceType(), u.getZuid()).PUT(newMem);
                    }
                }
                return;
            }
            AccountsProto.Account.User u = (AccountsProto.Account.User) handlerInfo.getMessage();
            Accounts.getAccountMemberURI(u.getParent().getZaid(), "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", u.getZuid()).DELETE();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error deleting user Account member", e);
        }

    }

    /**
     * For org-type accounts, it pushes role and (on PUT) status changes to the auto-provision app
     * account, unless "profile_data_sync_disable" is "true". Errors are only logged.
     */
    public static void updateToAppAccount(HandlerInfo handlerInfo) throws Exception {

        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMAccount account = ado.getIAMAccount();

            if (AccountsConstants.AccountType.getAccountType(account.getAccountType()).isOrg()) {
                Row row = handlerInfo.getRow();

                if (!"true".equals(handlerInfo.getURI().getAttribute("profile_data_sync_disable"))) {
                    Object stausValue = row.get(Accounts.RESOURCE.USER.USER_STATUS.column());
                    AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(row);
                    Object roleValue = row.get(Accounts.RESOURCE.USER.USER_ROLE.column());
                    String zaid = account.getZaid();
                    AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).GET();
                    // Role sync needs USER_ROLE present in the row and the configuration present.
                    // On PUT an unchanged role is skipped, while inserts always sync.
                    if (roleValue != null) {
                        int orgRole = (int) roleValue;
                        if (conf != null) {
                            if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                                AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
                                if (oldUser.getUserRole() == orgRole) {
                                    orgRole = -1;
                                }
                            }
                            if (orgRole != -1) {
                                CSUtil.updateUserRoleToAppAccount(conf.getConfigValue(), orgRole, zaid, userRow.getZuid(), userRow);
                            }

                        }
                    }

                    // Status sync happens only on PUT, when USER_STATUS is present and differs
                    // from the old message. It is passed with the constant 34.
                    if (handlerInfo.getOperationType() == Transferer.Method.PUT) {
                        int orgStatus = stausValue != null ? (int) stausValue : -1;
                        if (conf != null && orgStatus != -1) {
                            AccountsProto.Account.User oldUser = (AccountsProto.Account.User) handlerInfo.getOldMessage();
                            if (oldUser.getUserStatus() == orgStatus) {
                                orgStatus = -1;
                            }
                            if (orgStatus != -1) {
                                CSUtil.updateStatusToAppAccount(conf.getConfigValue(), orgStatus, zaid, userRow.getZuid(), 34);
                            }

                        }

                    }

                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error while Syncing closed status account member", e);
        }

    }

    /**
     * Guards status changes: when the stored value before this update is 5 or 2, only users in one
     * of the listed IAM roles may change it. Anyone else gets ACL01.
     */
    public static void isIAMAdminToActivateSpam(HandlerInfo handlerInfo) throws IAMException {
        int currentStatus = IAMUtil.getInt(handlerInfo.getRow().getOriginalValue(Accounts.RESOURCE.USER.USER_STATUS.column()).toString());
        if (currentStatus == 5 || currentStatus == 2) {
            String[] roles = {"IAMAdmininistrator", "IAMOperator", "IAMSupportAdmin"};
            boolean isIAMAdmin = com.adventnet.iam.internal.Util.isUserinIAMRole(IAMUtil.getCurrentUser(), roles);
            if (!isIAMAdmin) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
    }

    /**
     * Column handler for user status that syncs the account's state to CRM. Modes 0 and 5 first
     * force the newsletter preference to 0 (failure logged), then sync as inactive (0) or spam
     * (5). Mode 1 syncs as confirmed or unconfirmed, depending on the chosen email. Other modes do
     * nothing.
     */
    public static void updateToCrmAccountStatus(HandlerInfo handlerInfo) throws IAMException {
        Integer mode = (Integer) handlerInfo.getColumnValue();
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
        long zuid = IAMUtil.getLong(userRow.getZuid());
        User user = com.adventnet.iam.internal.Util.USERAPI.getUser(zuid);
        // When the user has no contact email but has an ID, the address is built as ID plus '@'
        // plus the IAM mail domain.
        String email = (user.getContactEmail() == null && user.getZohoID() != null) ? (user.getZohoID() + "@" + IAMProxy.getMailDomain()) : user.getContactEmail();
        if (mode.intValue() != 0 && mode.intValue() != 5) {
            if (mode.intValue() == 1) { //confirmed users
                UserEmail ue = user.getEmail(email);
                if (ue != null && ue.isConfirmed()) {
                    HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT, email, user.getEmailIds(), user.getCountry());
                } else {
                    HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_UNCONFIRMED_USER_ACCOUNT, email, user.getEmailIds(), user.getCountry());
                }
            }
        } else {
            try { //inactive and spam users
                Accounts.getPreferenceURI(user.getZaid(), user.getZUID()).POSTONPUT(AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(0).build());
            } catch (ResourceException e) {
                LOGGER.log(Level.WARNING, "exception while updating news letter while making inactive/spam user", e);
            }
            if (mode.intValue() == 0) {
                HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_INACTIVE_USER_ACCOUNT, email, user.getEmailIds(), user.getCountry());
            } else {
                HandlerUtil.updateUserEmailConfirmStatusToCrmAndCampaign(AccountsInternalConst.UserDetailsSyncUseCases.ONLY_CRM_SYNC_AS_SPAM_USER_ACCOUNT, email, user.getEmailIds(), user.getCountry());
            }
        }
    }

    /**
     * Column handler that rejects an invalid non-empty country code with ZCC100. Null or empty
     * values pass through unchanged.
     */
    public static Object validateCountryCode(HandlerInfo handlerInfo) throws Exception {
        Object columnValue = handlerInfo.getColumnValue();
        String countryCode = columnValue != null ? (String) columnValue : null;
        if (Util.isValid(countryCode) && !com.adventnet.iam.internal.Util.isValidCountryCode(countryCode)) {
            throw new IAMException(IAMException.IAMErrorCode.ZCC100);
        }
        return columnValue;
    }

    /**
     * Setting a non-null referrer requires the caller to hold one of the two listed IAM roles,
     * else U143. A null value is always allowed.
     */
    public static void checkReferrerUpdate(HandlerInfo handlerInfo) throws Exception {
        String refrrer = (String) handlerInfo.getColumnValue();
        if (refrrer == null) {
            return;
        } else {
            AuthHeader authHeader = HandlerUtil.getCurrentAuthHeader(handlerInfo.getURI());
            // The caller is the ZUID in the current auth header when present, and the request's
            // current user otherwise.
            long currentUserZUID = authHeader != null ? IAMUtil.getLong(authHeader.getZuid()) : -1;
            com.adventnet.iam.User currentUser = (currentUserZUID != -1) ? com.adventnet.iam.internal.Util.USERAPI.getUser(currentUserZUID) : IAMUtil.getCurrentUser();
            String[] roles = {"IAMAdmininistrator", "IAMSupportAdmin"};
            if (com.adventnet.iam.internal.Util.isUserinIAMRole(currentUser, roles)) {
                return;
            } else {
                throw new IAMException(IAMException.IAMErrorCode.U143);
            }
        }
    }

    /**
     * When the column value is anything other than null or 1, every user in the account whose
     * USER_TFA_STATUS is 2 is reset to 0, one PUT per preference.
     */
    public static void resetDisableTFAByAdminPreferences(HandlerInfo handlerInfo) throws Exception {
        Integer enable = (Integer) handlerInfo.getColumnValue();
        if (enable == null || enable == 1) {
            return;
        }
        DataObject dO = handlerInfo.getDataObject();
        Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname());
        AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
        AccountsProto.Account.User.Preference[] preferences = Accounts.getPreferenceURI(account.getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PREFERENCE.USER_TFA_STATUS, 2)).build().GETS();

        if (preferences != null) {
            for (AccountsProto.Account.User.Preference preference : preferences) {
                Accounts.getPreferenceURI(preference.getParent().getZaid(), preference.getParent().getZuid()).PUT(AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(0).build());
            }
        }
    }

    /**
     * After a user delete (skipped when the user-migration attribute is "true"), it disables the
     * user's OAuth clients in two app groups with status 2. It deletes refresh tokens in every app
     * group, and API tokens in groups flagged as API-key spaces. Any failure is logged as SEVERE
     * and swallowed, so later steps after a failure are skipped.
     */
    public static void removerUserOAuthClients(HandlerInfo handlerInfo) throws Exception {
        try {
            AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
            if ("true".equalsIgnoreCase(handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()) != null ? handlerInfo.getURI().getAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue()).toString() : "false")) {
                return;
            }
            String zuid = user.getZuid();
            OAuthResourceProto.OAuthAppGroup.OAuthClient clients[] = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_SPACE.getOAuthAppGroupID()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.ZID, zuid)).build().GETS();
            if (clients != null) {
                for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
                    OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
                }
            }
            clients = OAuthResource.getOAuthClientURI(OAuth2Util.OAuthAppGroup.OAUTH_DEVICE.getOAuthAppGroupID()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.ZID, zuid)).build().GETS();
            if (clients != null) {
                for (OAuthResourceProto.OAuthAppGroup.OAuthClient client : clients) {
                    OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
                }
            }
            // Refresh tokens match on USER_ZID while clients and API tokens match on ZID, each set
            // to this ZUID.
            for (OAuth2Util.OAuthAppGroup oauthSpace : OAuth2Util.OAuthAppGroup.values()) {
                OAuthResource.getOAuthRefreshTokenURI(oauthSpace.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.USER_ZID, zuid)).build().DELETE();
                if (oauthSpace.getIsApiKeySpace()) {
                    OAuthResource.getOAuthApiTokenURI(oauthSpace.getOAuthAppGroupID(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.ZID, zuid)).build().DELETE();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting user tokens", e);
        }
    }

    /**
     * After a user update (not in user or DC migration), it sends an empty language-change notice
     * and a ticket-clear message for the user.
     */
    public static void notifyUserTicketClearance(HandlerInfo handlerInfo) throws Exception {
        if (com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI()) || com.zoho.accounts.internal.util.HandlerUtil.isDCMigrationMode(handlerInfo.getURI())) {
            return;
        }
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(ado.getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow()));
        String zuid = userRow.getZuid();
        AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
        RedisMessageInterface.notifyUserTicketClear(zuid);
    }

    /**
     * Delete-time counterpart of the handler above. It reads the ZUID from the deleted message
     * because the row may no longer be available.
     */
    public static void notifyUserTicketClearanceForDelete(HandlerInfo handlerInfo) throws Exception {
        if (com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
            return;
        }
        AccountsProto.Account.User u = (AccountsProto.Account.User) handlerInfo.getMessage();
        String zuid = u.getZuid();
        AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
        RedisMessageInterface.notifyUserTicketClear(zuid);
    }

    /**
     * After signup, it records the signup IP's location and user agent as a trusted device. It is
     * skipped with no URI, no request, during migration, for private IPs, or when the agent or
     * location is unknown. Errors are only logged.
     */
    public static void trustSignupLocation(HandlerInfo handlerInfo) {
        try {
            if (handlerInfo.getURI() == null || IAMUtil.getCurrentRequest() == null) {
                return;
            }

            if (HandlerUtil.isDCMigration(handlerInfo.getURI()) || com.zoho.accounts.internal.util.HandlerUtil.isUserMigration(handlerInfo.getURI())) {
                return;
            }
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String userAgent = IAMUtil.getUserAgent(request);
            JSONObject userAgentJson = SigninUtil.getUserAgentDetails(request, userAgent);
            if (userAgentJson != null) {
                String ipAddress = Util.getRemoteUserIPAddress(request);
                if (IAMUtil.isPrivateIP(ipAddress)) {
                    return;
                }
                JSONObject location = SigninUtil.getLocation(ipAddress);
                if (location != null) {
                    AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
                    DataObject dO = handlerInfo.getDataObject();
                    AccountsDataObject.IAMAccount iamAccount = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), handlerInfo.getRow()));
                    SigninUtil.addTrustedDevice(iamAccount.getZaid(), iamUser.getZuid(), location, userAgentJson, userAgent);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding Signup location as trusted location", e);
        }
    }

    /**
     * Validates extended info before a write. A non-empty manager ZUID must be an existing,
     * non-closed, non-group user of the same account (else U149). A non-empty designation ID must
     * exist in the account (else U150). Empty values pass.
     */
    public static Row handleUserExtendedInfo(HandlerInfo handlerInfo) throws Exception {
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMUserExtendedInfo info = new AccountsDataObject.IAMUserExtendedInfo(row);
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        String zaid = ado.getIAMAccount().getZaid();
        if (info.getManagerZuid() != null && !info.getManagerZuid().isEmpty()) {
            User manager = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(info.getManagerZuid());
            if (manager != null && !manager.isClosed() && !manager.isGroup() && manager.getZaid().equals(zaid)) {
                // reporting user is valid
            } else {
                throw new IAMException(IAMException.IAMErrorCode.U149);
            }
        }
        if (info.getDesignationId() != null && !info.getDesignationId().isEmpty()) {
            AccountsProto.Account.Designations des = Accounts.getDesignationsURI(zaid, info.getDesignationId()).GET();
            if (des == null) {
                throw new IAMException(IAMException.IAMErrorCode.U150);
            }
        }
        return row;
    }

    /**
     * After a user delete, it clears MANAGER_ZUID on every extended-info row that pointed at this
     * user. A102 (none matched) is silent, and other resource errors are logged, not thrown.
     */
    public static void removeReportingUsers(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.User user = (AccountsProto.Account.User) handlerInfo.getMessage();
        try {
            Accounts.getUserExtendedInfoURI(user.getParent().getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.MANAGER_ZUID, user.getZuid())).build().PUT(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setManagerZuid("").build());
        } catch (ResourceException re) {
            if (re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
                LOGGER.log(Level.WARNING, "Exception while clearing reporting to users", re);
            }
        }
    }

    /**
     * After a designation delete, it blanks DESIGNATION_ID on every user in that account that
     * referenced it, with the same A102 handling as above.
     */
    public static void removeDesigantedUsers(HandlerInfo handlerInfo) throws Exception {
        AccountsProto.Account.Designations designation = (AccountsProto.Account.Designations) handlerInfo.getMessage();
        try {
            Accounts.getUserExtendedInfoURI(designation.getParent().getZaid(), "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.DESIGNATION_ID, designation.getDesignationId())).build().PUT(AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDesignationId("").build());
        } catch (ResourceException re) {
            if (re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
                LOGGER.log(Level.WARNING, "Exception while clearing Desinated users info", re);
            }
        }
    }

    /**
     * When "user.service.status.sync" is on and the user's service detail becomes inactive, it
     * marks the user inactive in every app account or service org of that service's org type. It
     * never propagates activation, and failures are logged without the exception.
     */
    public static void syncUserServiceStatus(HandlerInfo handlerInfo) throws Exception {
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMUser userObj = ado.getIAMUser();
            AccountsDataObject.IAMUserServiceDetails userServiceDetails = ado.getIAMUserServiceDetails();
            boolean isActive = userServiceDetails.getIsActive() == 1;
            final boolean isSyncEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("user.service.status.sync", false);
            final String servicesToSync = AccountsConfiguration.getConfiguration("user.services.to.sync", "VirtualOffice").toLowerCase();

            if (isSyncEnabled && !isActive) {
                boolean syncService = false;

                // The configured list is lower-cased, and "all" matches every service. Otherwise
                // the list is split on ',' without trimming and compared to the lower-cased
                // service name. For example, "virtualoffice,crm" matches service "CRM".
                if (servicesToSync.equals("all")) {
                    syncService = true;
                } else {
                    String[] servicesArr = servicesToSync.split(",");
                    List<String> services = Arrays.asList(servicesArr);
                    Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(Integer.parseInt(userServiceDetails.getAppId()));
                    syncService = services.contains(service.getServiceName().toLowerCase());
                }

                if (syncService) {
                    int orgType = ServiceOrgUtil.getOrgType(userServiceDetails.getAppId());
                    long zuid = IAMUtil.getLong(userObj.getZuid());

                    // A -1 from getOrgType means the service uses service orgs, so memberships are
                    // found through the service-org type. Otherwise the app-account API is used.
                    if (orgType == -1) {
                        orgType = ServiceOrgUtil.getServiceOrgType(userServiceDetails.getAppId());
                        List<ServiceOrg> serviceOrgs = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrgs(orgType, zuid);
                        if (serviceOrgs != null) {
                            for (ServiceOrg serviceOrg : serviceOrgs) {
                                com.adventnet.iam.internal.Util.serviceOrgAPI.updateMemberStatus(orgType, serviceOrg.getZSOID(), zuid, isActive);
                            }
                        }
                    } else {
                        List<AppAccount> appAccounts = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
                        if (appAccounts != null) {
                            for (AppAccount appAccount : appAccounts) {
                                com.adventnet.iam.internal.Util.appAccountVOAPI.updateMemberStatus(orgType, appAccount.getZAAID(), zuid, isActive);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to sync user service status with app account member status");
        }
    }

    /**
     * When sync is enabled and the user's status is not 1, it marks the user inactive in each
     * configured service's app accounts or service orgs. Names that do not resolve to a service
     * are skipped. Failures are logged without the exception.
     */
    public static void syncUserStatusWithService(HandlerInfo handlerInfo) throws Exception {
        try {
            AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
            AccountsDataObject.IAMUser userObj = ado.getIAMUser();
            long zuid = IAMUtil.getLong(userObj.getZuid());
            boolean isActive = userObj.getUserStatus() == 1;
            final boolean isSyncEnabled = (boolean) AccountsConfiguration.getConfigurationTyped("user.service.status.sync", false);
            final String servicesToSyncStr = AccountsConfiguration.getConfiguration("user.services.to.sync", "VirtualOffice").toLowerCase();

            if (isSyncEnabled && !isActive) {
                List<Service> servicesToSync = null;

                if (servicesToSyncStr.equalsIgnoreCase("all")) {
                    servicesToSync = new ArrayList<>(com.adventnet.iam.internal.Util.SERVICEAPI.getAllServices());
                } else {
                    servicesToSync = new ArrayList<>();
                    for (String serviceStr : servicesToSyncStr.split(",")) {
                        Service service = com.adventnet.iam.internal.Util.SERVICEAPI.getService(serviceStr);
                        if (service != null) {
                            servicesToSync.add(service);
                        }
                    }
                }

                for (Service service : servicesToSync) {
                    String appId = String.valueOf(service.getServiceId());
                    int orgType = ServiceOrgUtil.getOrgType(appId);

                    if (orgType != -1) {
                        List<AppAccount> appAccounts = com.adventnet.iam.internal.Util.appAccountVOAPI.getAppAccounts(orgType, zuid);
                        if (appAccounts != null) {
                            for (AppAccount appAccount : appAccounts) {
                                com.adventnet.iam.internal.Util.appAccountVOAPI.updateMemberStatus(orgType, appAccount.getZAAID(), zuid, isActive);
                            }
                        }
                    } else {
                        orgType = ServiceOrgUtil.getServiceOrgType(appId);
                        List<ServiceOrg> serviceOrgs = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrgs(orgType, zuid);
                        if (serviceOrgs != null) {
                            for (ServiceOrg serviceOrg : serviceOrgs) {
                                com.adventnet.iam.internal.Util.serviceOrgAPI.updateMemberStatus(orgType, serviceOrg.getZSOID(), zuid, isActive);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to sync user status with app account member status");
        }
    }

    /**
     * Checks that USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT refers to something the user's account
     * owns. A failed check blanks the column and then either throws, when
     * "default.appaccount.throw.error" is "true", or logs. An empty value is accepted as is.
     */
    public static Row checkDefaultAppAccount(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        Row row = handlerInfo.getRow();
        AccountsDataObject.IAMUserServiceDetails usd = ado.getIAMUserServiceDetails();
        String zid = usd.getDefaultAppAccount();

        if (!Util.isValid(zid)) {
            return row;
        }

        AccountsDataObject.IAMAccount account = ado.getIAMAccount();
        boolean isClient = account.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.CLIENT.name());
        boolean throwError = "true".equals(AccountsConfiguration.getConfiguration("default.appaccount.throw.error", "false"));

        int type = ServiceOrgUtil.getOrgType(usd.getAppId());
        // For client accounts a service-org type is also accepted on this path, so the
        // ZAAID-to-ZAID ownership check applies to it as well.
        if (isClient && type == -1) {
            type = ServiceOrgUtil.getServiceOrgType(usd.getAppId());
        }
        if (type != -1) {
            String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
            // For app-account types, the default must resolve to a ZAID equal to the user's
            // account. Otherwise AA103 is thrown when configured.
            if (!Util.isValid(zaid) || !account.getZaid().equals(zaid)) {
                row.set(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT.column(), "");
                if (throwError) {
                    throw new IAMException(IAMException.IAMErrorCode.AA103);
                }
                LOGGER.log(Level.WARNING, "Setting default appaccount as {0} for the service type {1} ,which is not present", new Object[]{zid, type});
            }
        } else if (!isClient) {
            type = ServiceOrgUtil.getServiceOrgType(usd.getAppId());
            if (type == -1) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            int orgOrgTyppe = ServiceOrgUtil.getconvertedOrgType(type);
            if (type == -1) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            if (AccountsInternal.getServiceOrgSubServiceURI(orgOrgTyppe, zid, type).GET() == null) {
                row.set(Accounts.RESOURCE.USERSERVICEDETAILS.DEFAULT_APP_ACCOUNT.column(), "");
                if (throwError) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG108);
                }
                LOGGER.log(Level.WARNING, "Setting default appaccount as {0} for the service type {1} ,which is not present", new Object[]{zid, type});
            }
        }
        return row;
    }

    /**
     * Column handler for user status that flips the status of the user's OAuth apps' clients. Mode
     * 1 re-activates them (status 1) and any other mode disables them (status 2). Missing clients
     * are skipped, and a PUT is sent only when the status differs.
     */
    public static void markClientsInactive(HandlerInfo handlerInfo) throws Exception {
        Integer mode = (Integer) handlerInfo.getColumnValue();
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
        User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(userRow.getZuid());
        AccountsProto.Account.User.UserOAuthApps[] oauthapps = Accounts.getUserOAuthAppsURI(user.getZaid(), user.getZuid()).GETS();
        if (oauthapps == null) {
            return;
        }
        if (mode != 1) {
            for (AccountsProto.Account.User.UserOAuthApps app : oauthapps) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(app.getAppClientZid()), app.getAppClientZid(), true);
                if (client == null) {
                    continue;
                }
                if (client.getStatus() != 2) {
                    OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(2).build());
                }
            }
        } else {
            for (AccountsProto.Account.User.UserOAuthApps app : oauthapps) {
                OAuthResourceProto.OAuthAppGroup.OAuthClient client = com.adventnet.iam.internal.Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(app.getAppClientZid()), app.getAppClientZid(), true);
                if (client == null) {
                    continue;
                }
                if (client.getStatus() != 1) {
                    OAuthResource.getOAuthClientURI(client.getParent().getOauthAppGroupId(), client.getClientId()).PUT(OAuthResourceProto.OAuthAppGroup.OAuthClient.newBuilder().setStatus(1).build());
                }
            }
        }
    }

    /**
     * Column handler for USER_ROLE. It deletes app passwords the org policy does not allow at the
     * new role, and when the new role is 2 it makes this user the account's sole role-2 user and
     * its creator. It returns the role unchanged.
     */
    public static Object updateSuperAdmin(HandlerInfo handlerInfo) throws Exception {
        Integer role = (Integer) handlerInfo.getColumnValue();
        OrgPolicy orgPolicy = null;
        AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
        AccountsDataObject.IAMAccount account = ado.getIAMAccount();
        AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(handlerInfo.getRow());
        try {
            if ((orgPolicy = IAMProxy._getIAMInstance().getOrgAPI().getOrgPolicy(IAMUtil.getLong(account.getZaid()))) != null) {
                // Same rule as in the migration handler: delete when the policy's allowed role is
                // -1 or the new role number is below it. Policy errors are only logged.
                if (orgPolicy.getAppPasswordAllowedRole() == -1 || role < orgPolicy.getAppPasswordAllowedRole()) {
                    RestProtoUtil.DELETE(Accounts.getAppPasswordURI(account.getZaid(), userRow.getZuid()));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception occured while app pwds deletion ", ex);
        }
        if (2 == role) {
            try {
                // Every current role-2 user in the account is moved to role 1 before the account's
                // createdBy is set to this user. Both calls share one try, so an A102 from the
                // first skips the second. A102 is logged and other errors propagate.
                Criteria crit = new Criteria(Accounts.RESOURCE.USER.USER_ROLE, 2);
                Accounts.getUserURI(account.getZaid()).getQueryString().setCriteria(crit).build().PUT(AccountsProto.Account.User.newBuilder().setUserRole(1).build());
                Accounts.getAccountURI(account.getZaid()).PUT(AccountsProto.Account.newBuilder().setCreatedBy(userRow.getZuid()).build());
            } catch (ResourceException re) {
                if (re.getErrorCodeObj() != ResourceException.ResourceErrorCode.A102) {
                    throw re;
                } else {
                    LOGGER.log(Level.INFO, "No Super Admin present in the org {0}", account.getZaid());
                }
            }
        }
        return role;
    }

    /**
     * After a user-app row is written, it sends a service-creation signup notification when the
     * service's app configuration "crm.push.for.user.service.access" is "true". The primary
     * sign-in mode comes from the URI attribute, or -1. Errors are only logged.
     */
    public static void checkAndPushSignupPotentialToCRM(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject.IAMUserApp userApp = new AccountsDataObject.IAMUserApp(handlerInfo.getRow());
        int serviceId = Integer.parseInt(userApp.getAppId());
        String serviceName = ProtoUtil.getServiceName(serviceId);
        String ipAddress = userApp.getIpAddress();
        Object primarySigninMode = handlerInfo.getURI().getAttribute("user.primary.signin.mode");
        int signinMode = IAMUtil.isValid(primarySigninMode) ? (int) primarySigninMode : -1;
        try {
            if (IAMUtil.isValid(serviceName) && "true".equals(AppConfiguration.getConfiguration(serviceName, "crm.push.for.user.service.access", "false"))) {
                AuditProxy.getAuditAPI().sendUserSignupNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, serviceName, userApp.getZuid(), ipAddress, IAMUtil.isValid(signinMode) ? signinMode : -1);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while pushing crm signup data", ex);
        }
    }

    /**
     * Sends the user's language as a custom "Language" field to the CRM contacts module, only when
     * "update.contacts.to.crm.sales.account" is "true" and a language and user exist.
     */
    public static void syncLanguageToCRMSalesAccount(HandlerInfo handlerInfo) throws Exception {
        AccountsDataObject.IAMUser iamUser = new AccountsDataObject.IAMUser(handlerInfo.getRow());
        String languageCode = iamUser.getLanguageCode();
        String languageVariant = iamUser.getLanguageVariant();
        // The language string joins the code and variant with '_', for example "en" and "us" give
        // "en_us". With no variant it is just the code, and with no code it is null, which skips
        // the update.
        String language = IAMUtil.isValid(languageCode) ? languageCode + (IAMUtil.isValid(languageVariant) ? "_" + languageVariant : "") : null;
        User user = com.adventnet.iam.internal.Util.USERAPI.getUser(IAMUtil.getLong(iamUser.getZuid()));
        if ("true".equals(AccountsConfiguration.getConfiguration("update.contacts.to.crm.sales.account", "false")) && IAMUtil.isValid(language) && IAMUtil.isValid(user)) {
            JSONObject customJson = new JSONObject().put("Language", language);
            String emailID = user.getContactEmail();
            // The contact email is preferred, with the primary email as fallback. When neither
            // exists, only an info line is logged.
            emailID = IAMUtil.isValid(emailID) ? emailID : user.getPrimaryEmail();
            if (IAMUtil.isValid(emailID)) {
                try {
                    HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
                    String ipAddress = IAMUtil.isValid(currentRequest) ? currentRequest.getRemoteAddr() : null;
                    AuditProxy.getAuditAPI().sendCustomInfoUpdateNotification(emailID, null, AccountsConstants.CRMASalesAccountModule.CONTACTS.dbValue(), customJson, user.getZuid(), ipAddress);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while updating language to CRM sales account for zuid : {0}", new Object[]{user.getZuid()});
                }
            } else {
                LOGGER.log(Level.INFO, "Language update skipped due to invalid email for ZUID: {0}", new Object[]{user.getZuid()});
            }
        }
    }
}
