package com.zoho.accounts.internal.interdc.multidc;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.persistence.DataAccessException;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.ZohoDataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.authorization.ICRESTHandlerImpl;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * A utility class for multiDC stuff
 */
public class MultiDCUtil {
    private static final Logger LOGGER = Logger.getLogger(MultiDCUtil.class.getName());

    public static final String RARN_CLIENT_NAME = "multidc_clone_sync";

    /** Tables whose rows are mapped with the clone */
    public static final List<String>                    TABLES_TO_MAP_WITH_CLONE             = Arrays.asList(
            Accounts.RESOURCE.USEREMAIL.table(),
            Accounts.RESOURCE.MOBILESCREENNAME.table(),
            Accounts.RESOURCE.PREFERENCE.table()
    );

    /** Lower-case column names to ignore, per table */
    private static final Map<String, List<String>>      COLUMNS_TO_IGNORE;

    static {
        Map<String, List<String>> tempMap = new HashMap<>();

        // Keys are table names. Values are lower-cased so callers compare them against lower-cased
        // column names.
        tempMap.put(
                Accounts.RESOURCE.USER.table(),
                Arrays.asList(
                        Accounts.RESOURCE.USER.ZUID.column().toLowerCase(),
                        Accounts.RESOURCE.USER.USER_ROLE.column().toLowerCase(),
                        Accounts.RESOURCE.USER.IDP.column().toLowerCase(),
                        Accounts.RESOURCE.USER.REGISTRATION_IP_ADDRESS.column().toLowerCase(),
                        Accounts.RESOURCE.USER.AUTH_TYPE.column().toLowerCase(),
                        Accounts.RESOURCE.USER.USER_TYPE.column().toLowerCase(),
                        Accounts.RESOURCE.USER.SKYPE_ID.column().toLowerCase(),
                        Accounts.RESOURCE.USER.CREATED_TIME.column().toLowerCase(),
                        Accounts.RESOURCE.USER.MODIFIED_TIME.column().toLowerCase()
                )
        );

        tempMap.put(
                Accounts.RESOURCE.USEREMAIL.table(),
                Arrays.asList(
                        Accounts.RESOURCE.USEREMAIL.VERIFICATION_CODE.column().toLowerCase(),
                        Accounts.RESOURCE.USEREMAIL.CREATED_TIME.column().toLowerCase(),
                        Accounts.RESOURCE.USEREMAIL.MODIFIED_TIME.column().toLowerCase()
                )
        );
        tempMap.put(
                Accounts.RESOURCE.MOBILESCREENNAME.table(),
                Arrays.asList(
                        Accounts.RESOURCE.MOBILESCREENNAME.CREATED_TIME.column().toLowerCase(),
                        Accounts.RESOURCE.MOBILESCREENNAME.MODIFIED_TIME.column().toLowerCase()
                )
        );
        tempMap.put(
                Accounts.RESOURCE.PREFERENCE.table(),
                Arrays.asList(
                        Accounts.RESOURCE.PREFERENCE.USER_TFA_STATUS.column().toLowerCase(),
                        Accounts.RESOURCE.PREFERENCE.TFA_PREF_OPTION.column().toLowerCase(),
                        Accounts.RESOURCE.PREFERENCE.CREATED_TIME.column().toLowerCase(),
                        Accounts.RESOURCE.PREFERENCE.MODIFIED_TIME.column().toLowerCase()
                )
        );

        COLUMNS_TO_IGNORE = tempMap;
    }

    /**
     * Get list of column names which should be added to ignore list.
     * Will return null if no columns present
     *
     * @param resourceName Name of the resource
     * @return List containing column names in lower case
     */
    public static List<String> getColumnsToIgnore(String resourceName) {
        // Returns null for a table with no entry, such as any table not put into the map above.
        return COLUMNS_TO_IGNORE.get(resourceName);
    }

    /**
     * Validate if {@param invitedEmail} can be invited to an organisation from another DC
     *
     * @param user User who will be associated with the organisation
     * @param destDc the DC in which the clone account should come
     * @param destZoid the zoid of clone account in destDC
     * @throws ICRESTException Incase validation fails
     */
    public static void validateExport(User user, String invitedEmail, String destDc, String destZoid)
            throws ICRESTException {

        // The invited email must belong to this user, and an account that is itself a clone is
        // never exported again; either case is rejected before any policy lookup.
        if (!user.containsEmail(invitedEmail) || user.isClonedUser()) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_USER)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_INVALID_USER.getMessage())
                    .addCustomData(
                            "localized_message",
                            I18NUtil.getMessage("IAM.ORG.USER.INVITATION.ERROR.USER.SESSION.NEEDED")
                    );
        }
        else if (!IAMUtil.getCurrentUser().isOrgUser()){
            // Reached only when the user passed the first check but the current session user is
            // not an org user; that case gets the same "exists in another DC" error as a policy
            // mismatch.
            throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
                    .addCustomData(
                            "localized_message",
                            I18NUtil.getMessage(
                                    "IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC",
                                    Util.getSupportEmailId()
                            )
                    );
        }

        // With fetchOriginZoids false this reads the clone zoids the user's org allows for destDc.
        // A null result covers a missing policy, a missing mapping, a DC with no entry and any
        // lookup error, and all of these reject the export.
        List<String> allowedZoids = getAllowedZoidsFromOrgPolicy(IAMUtil.getLong(user.getZoid()), destDc, false);
        // destZoid must match an entry exactly, since the policy holds zoids as strings.
        if (allowedZoids != null && allowedZoids.contains(destZoid)) {
            return;
        }
        else {
            throw new ICRESTException(ICRESTErrorCode.RESOURCE_ALREADY_EXISTS)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC.getMessage())
                    .addCustomData(
                            "localized_message",
                            I18NUtil.getMessage(
                                    "IAM.ORG.USER.INVITATION.ACCOUNT.EXISTS.IN.DIFFERENT.DC",
                                    Util.getSupportEmailId()
                            )
                    );
        }
    }

    /**
     * Validate if a cross DC user with {@param originDc} and {@param originZoid} can be imported to the
     * given organisation
     *
     * @param org Inviting organisation
     * @param originDc Origin DC where the actual account is available
     * @param originZoid Origin zoid of the actual account
     * @throws ICRESTException Incase validation fails
     */
    public static void validateImport(final Org org, final String originDc, final String originZoid)
            throws ICRESTException {

        // Only an org whose status equals 1 may import; a null org is rejected here, before
        // org.getZOID() is called below.
        if (org == null || org.getOrgStatus() != 1) {
            throw new ICRESTException(ICRESTErrorCode.INVALID_ORG)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NO_SUCH_INVITE_ORG.getMessage())
                    .addCustomData(
                            "localized_message",
                            I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NO.SUCH.INVITE.ORG")
                    );
        }

        // The import side checks the allowed origin zoids, the mirror of the clone list used by
        // validateExport.
        List<String> allowedZoids = getAllowedZoidsFromOrgPolicy(org.getZOID(), originDc, true);
        if (allowedZoids != null && allowedZoids.contains(originZoid)) {
            return;
        }
        else {
            String adminEmail = "";
            // A failed lookup of the support email must not hide the permission error, so any
            // exception here is dropped.
            try {
                adminEmail = ZohoDataHandler.getInstance().getOrgContactSupportEmail(org);
            }
            catch (Exception ignore) {}

            if (!IAMUtil.isValid(adminEmail)) {
                // Falls back to the literal "admin" so the localized message always has a contact
                // to show.
                adminEmail = "admin";
            }

            throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION)
                    .setCustomErrorCode(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NOT_CONFIGURED_AT_CLONE.getCode())
                    .setCustomErrorMessage(IAMStatusCode.StatusCode.MULTIDC_INVITATION_NOT_CONFIGURED_AT_CLONE.getMessage())
                    .addCustomData(
                            "localized_message",
                            I18NUtil.getMessage(
                                    "IAM.MULTIDC.INVITATION.NOT.CONFIGURED.AT.CLONE",
                                    "Organisation", org.getDisplayName(),
                                    adminEmail
                            )
                    )
                    .addCustomData("localized_heading",
                            I18NUtil.getMessage("IAM.MULTIDC.INVITATION.NOT.CONFIGURED.HEADING"));
        }
    }

    /**
     * Fetches the allowed cross DC accounts from Org's policy
     *
     * @param ownerZoid ZOID of the organisation for which the policy has to be fetched
     * @param destDc the other DC whose configured {@code zoid}s are needed
     * @param fetchOriginZoids {@code true} to retrieve the allowed origin {@code zoid}s,
     *                         {@code false} to retrieve the allowed clone {@code zoid}s
     *
     * @return The {@code zoid}s of cross DC accounts configured from the fetched org policy
     */
    public static List<String> getAllowedZoidsFromOrgPolicy(long ownerZoid, String destDc, boolean fetchOriginZoids) {
        try {
            // Any failure in this block returns null, the same as an absent policy, so callers
            // cannot tell "not configured" from "lookup failed".
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(ownerZoid);
            if (orgPolicy == null) {
                LOGGER.log(Level.WARNING, "@@@MultiDC-Import {0} - OrgPolicy is null", ownerZoid);
                return null;
            }

            // Fetch the mapping as per the need
            Map<String, List<String>> multiDcMappingPolicy = fetchOriginZoids
                    ? orgPolicy.getMultiDcAllowedOrigins()      // Allowed origin zoids per DC
                    : orgPolicy.getMultiDcAllowedClones();      // Allowed clone zoids per DC

            if (multiDcMappingPolicy == null) {
                return null;
            }

            // Null when destDc has no entry in the mapping.
            return multiDcMappingPolicy.get(destDc);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Gets the cross DC importable invitation info.
     *
     * @param destDc The DC from which the details has to be fetched
     * @param digest The digest for which the application wants to fetch the info for
     * @param user The {@link User} instance of the Organisation who is accepting the invitation in another DC
     * @return parsed {@link JSONObject} response of the destination DC
     * @throws Exception for all the errors
     */
    public static JSONObject getCrossDcInvitationInfo(String destDc, String digest, User user) throws Exception {
        // The digest is appended straight after the endpoint path, before the query string, for
        // example <server><endpoint><digest>?origin_dc=<this
        // DC>&origin_zoid=<zoid>&service_language=<lang>.
        StringBuilder url = new StringBuilder(DCLUtil.getDCLocation(destDc).getServerUrl())
                .append(Util.AccountsUIURLs.MULTIDC_IMPORT_ICREST_ENDPOINT.getURI())
                .append(digest);

        // Add params
        url.append("?origin_dc=").append(DCLUtil.getLocation())
                .append("&origin_zoid=").append(user.getZoid());

        url.append("&service_language=").append(user.getLanguage());

        // The destination DC authenticates this call through the SystemAuth DC signature, not
        // through a user session.
        Map<String, String> headers = new HashMap<>();

        // Add authorization
        headers.put("Authorization", "SystemAuth " + SecurityUtil.getDCSignature());

        // Get response from destDC
        String data = CSUtil.connectAndGet(
                url.toString(),
                (Integer)AccountsConfiguration.getConfigurationTyped(
                        "multidc.origin.validate", 10000
                ),
                headers
        );

        // The raw body from the destination DC is parsed as an ICREST response; errors from the
        // connection or the parse reach the caller, as the throws clause allows.
        return ICRESTHandlerImpl.parseICRESTResponse(data);
    }

    /**
     * Checks if the given account has a cloned account available in multidc Info.
     * @param zaid zaid of {@link User}
     * @return true if the user has a cloned account, false otherwise.
     */
    public static boolean hasMultidcCloneAccount(final String zaid) {
        try {
            Accounts.UserMultiDCInfoURI uri = Accounts.getUserMultiDCInfoURI(
                    zaid,
                    "_@DOUBLE_SLASH@"
            ).getQueryString()
                    .setCriteria(
                            new Criteria(
                                    Accounts.RESOURCE.USERMULTIDCINFO.DC_TYPE,
                                    AccountsInternalConst.MultiDCType.CLONED_DC.getType()
                            )
                    ).build();

            // True when at least one multi-DC info row for this zaid has the cloned DC type.
            return uri.COUNT() > 0;
        }
        catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Error while fetching MultiDcInfo for zaid-" + zaid, ex);
            // A failed lookup reports that a clone exists, so callers treat an unknown state as
            // "has a clone".
            return true;
        }
    }

    /**
     * Function that determines if the invitation is going to be consumed by a cross DC user.
     *
     * @param handlerInfo       the HandlerInfo instance includng the dataobject to be invoked
     * @param uri               the uri instance
     * @param loc               the dc location where we going to send the data to or not
     *
     * @return true if the invitation can be send to the clone DC, false otherwise.
     */
    public static boolean isCrossDCUserInviteable(final HandlerInfo handlerInfo, final URI uri,
                                    final SystemResourceProto.DCLocation loc) throws DataAccessException {
        String zaid = null;
        try {
            final AccountsDataObject adO = (AccountsDataObject)handlerInfo.getDataObject();
            // For service org invitations the zaid comes from the invitation's args JSON, and only
            // when ADD_TO_ORG is set there; any other resource type uses the account's own zaid.
            if (uri.getResourceType().equalsIgnoreCase("serviceorginvitation")) {
                String soInviteArgsDataStr = adO.getIAMServiceOrgInvitation().getArgsData();

                if (Util.isValid(soInviteArgsDataStr)) {
                    JSONObject soInviteArgsData = new JSONObject(soInviteArgsDataStr);

                    if (soInviteArgsData != null && soInviteArgsData.optBoolean(AccountsConstants.DigestParams.ADD_TO_ORG.dbValue())) {
                        zaid = soInviteArgsData.optString(AccountsConstants.DigestParams.ZOID.dbValue());
                    }
                }
            }
            else {
                zaid = adO.getIAMAccount().getZaid();
            }

            // A missing or empty zaid, including an args JSON without ADD_TO_ORG, means the
            // invitation is not sent cross-DC.
            if (!Util.isValid(zaid)) {
                return false;
            }

            // The zaid is used as the owner zoid of the org policy, and the origin zoids
            // configured for loc are fetched.
            final List<String> allowedZoids = getAllowedZoidsFromOrgPolicy(Util.getLong(zaid), loc.getLocation(), true);

            // This only requires that some origin zoid is configured for loc; it does not check
            // which one.
            if (allowedZoids == null || allowedZoids.isEmpty()) {
                return false;
            }

            return true;
        }
        catch (final Exception e) {
            // Any exception, including a failed cast or bad args JSON, is logged and treated as
            // not inviteable.
            LOGGER.log(Level.WARNING, "Error while checking if a cross-dc invitation is allowed; zaid-"+zaid, e);
            return false;
        }
    }
}
