/*
 * Validates custom OAuth tokens for a caller that names a parent account and a child account in
 * the P-ZID and C-ZID request headers. getTicketObj reads both headers into fields and then defers
 * to the superclass, accepting the token only when its user or org-user ZID equals the child
 * header. loadTicketObj depends on those fields already being set: it looks up the child service
 * org or app account, checks that it is enabled and belongs to the parent, and rewrites the token
 * to act as the child. Cache keys carry a "_pcm" suffix, and the static clearCache rebuilds such
 * keys for every primitive token type so they can be dropped.
 */
package com.adventnet.iam;

import com.adventnet.iam.AbstractTokenManager.TokenValidationMarker;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.OAuthToken.ZIDType;
import com.adventnet.iam.filter.IAMFilterConfigurations;
import com.zoho.accounts.AccountsConstants.OAuthAgentAuditType;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to get the parent, valid child for self service custom oauth scenarios.
 * Parent zaaid and child service zaaids are to be passed as headers
 * Child zaid is taken from the token and compared with the value passed in header
 */
public class ParentChildOAuthTokenManager extends CustomOAuthTokenManager {

    private static final Logger LOGGER = Logger.getLogger(ParentChildOAuthTokenManager.class.getName());

    /**
     * Suffix appended to every cache key this manager produces, in both getCachableToken and
     * getCachableTicketForClearCache.
     */
    private static final String CACHEBALE_EXTENSION = "_pcm";

    public static final String PARENT_OAUTH_TOKEN_HEADER = "X-PARENT-SCOPE";

    public static final String PARENT_ZID = "P-ZID";
    public static final String CHILD_ZID = "C-ZID";

    /**
     * Both are filled on each getTicketObj call and later read by loadTicketObj and the two child
     * lookups.
     */
    private String parentZID;
    private String serviceZID;
    /**
     * Memoized by getCachableToken, so it keeps its first value for the life of this object.
     */
    private String cachableToken;

    public ParentChildOAuthTokenManager(String token) {
        super(token);
    }

    public ParentChildOAuthTokenManager(String token, String customScopeData) {
        super(token, customScopeData);
    }

    protected ParentChildOAuthTokenManager(String token, String customScopeData, boolean isApiKey) {
        super(token, customScopeData, isApiKey);
    }

    @Override
    public OAuthToken getTicketObj() throws IAMException {
        // Both headers are required; if either is missing, A104 is thrown before any token work
        // starts.
        parentZID = getHeader(PARENT_ZID);
        serviceZID = getHeader(CHILD_ZID);
        if (parentZID == null || serviceZID == null) {
            LOGGER.log(Level.INFO, "No proper headers are present ");
            throw new IAMException(IAMErrorCode.A104);
        }
        OAuthToken oauth = super.getTicketObj();
        if (oauth == null) {
            return null;
        }
        // For example, a USER token whose org user zid is "42" is returned for C-ZID "42"; for
        // C-ZID "43" it falls through to the null return.
        switch (oauth.getZIDType()) {
            case USER:
                // check the org user scoped case
                if (oauth.getOrgUserZid().equals(serviceZID)) {
                    return oauth;
                }
                break;
            case SERVICEORG:
            case APPACCOUNT:
                // check the service user scoped case
                if (oauth.getUserZID().equals(serviceZID)) {
                    return oauth;
                }
                break;
            // Token types other than the three named above skip the child check entirely.
            default:
                return oauth;
        }
        return null;
    }

    @Override
    public OAuthToken loadTicketObj() throws IAMException {
        OAuthToken oauth = super.loadTicketObj();
        // Any org type other than -1 selects app accounts; -1 selects service orgs.
        ZIDType serviceZIDType = (IAMFilterConfigurations.getOrgType() != -1) ? ZIDType.APPACCOUNT : ZIDType.SERVICEORG;
        ServiceOrg sOrg = null;
        AppAccount appAcc = null;
        // The lookup runs before the switch, so an unknown, disabled or mismatched child throws
        // for every token type, even types whose fields are left unchanged.
        if (serviceZIDType == ZIDType.SERVICEORG) {
            sOrg = getChildServiceORG();
        } else if (serviceZIDType == ZIDType.APPACCOUNT) {
            appAcc = getChildAppAccount();
        }
        switch (oauth.getZIDType()) {
            case USER:
                // org user scoped
                oauth.setOrgUserZid(serviceZID);
                oauth.setOrgUserZidType(serviceZIDType);
                break;
            case SERVICEORG:
            case APPACCOUNT:
                // service user scoped
                // modify the service user zid
                oauth.setUserZid(serviceZID);
                oauth.setZIDType(serviceZIDType);
                if (serviceZIDType == ZIDType.SERVICEORG) {
                    oauth.setServiceOrg(sOrg);
                } else if (serviceZIDType == ZIDType.APPACCOUNT) {
                    oauth.setAppAccount(appAcc);
                }
                break;
        }
        return oauth;
    }

    /**
     * Checks run in this order: the account exists (AA103), it is enabled (AA111), and its parent
     * zaaid equals P-ZID (PCOA100). A non-numeric header throws NumberFormatException. For
     * example, C-ZID 200 with parent 100 passes for P-ZID 100 but fails for P-ZID 101.
     */
    private AppAccount getChildAppAccount() throws NumberFormatException, IAMException {
        int orgType = IAMFilterConfigurations.getOrgType();
        AppAccount appAcc = IAMProxy._getIAMInstance().getAppAccountVOAPI(clientPortalZaid).getAppAccount(orgType, Long.parseLong(serviceZID));
        if (appAcc == null) {
            LOGGER.log(Level.INFO, "Invalid App Account passed in header: service AppAccount {0}", new Object[]{serviceZID});
            throw new IAMException(IAMErrorCode.AA103);
        }
        if (!appAcc.isEnabled()) {
            LOGGER.log(Level.INFO, "App Account is Inactive");
            throw new IAMException(IAMErrorCode.AA111);
        }
        if (appAcc.getParentZaaid() != Long.parseLong(parentZID)) {
            LOGGER.log(Level.INFO, "Parent App Account and Service App Account do not match : service AppAccount {0} parent AppAccount {1}", new Object[]{serviceZID, parentZID});
            throw new IAMException(IAMErrorCode.PCOA100);
        }
        return appAcc;
    }

    /**
     * Mirrors getChildAppAccount, but uses the service org type and reports a disabled org as
     * SORG111; a missing org is still reported as AA103.
     */
    private ServiceOrg getChildServiceORG() throws NumberFormatException, IAMException {
        int orgType = IAMFilterConfigurations.getSeviceOrgType();
        ServiceOrg sOrg = IAMProxy._getIAMInstance().getServiceOrgAPI(clientPortalZaid).getServiceOrg(orgType, Long.parseLong(serviceZID));
        if (sOrg == null) {
            LOGGER.log(Level.INFO, "Invalid Service Org passed in header: service ServiceOrg {0} ", new Object[]{serviceZID});
            throw new IAMException(IAMErrorCode.AA103);
        }
        if (!sOrg.isEnabled()) {
            LOGGER.log(Level.INFO, "Service Org is inactive");
            throw new IAMException(IAMErrorCode.SORG111);
        }
        if (sOrg.getParentZaaid() != Long.parseLong(parentZID)) {
            LOGGER.log(Level.INFO, "Parent Service Org and Service Service Org do not match : service AppAccount {0} parent AppAccount {1}", new Object[]{serviceZID, parentZID});
            throw new IAMException(IAMErrorCode.PCOA100);
        }
        return sOrg;
    }

    @Override
    public void auditRelatedInfo(VO oauthObj) {
        OAuthToken oauth = (OAuthToken) oauthObj;
        if (isTicketValidated()) {
            OAuthAgentAuditType oauthAuditType = OAuthAgentAuditType.child_parent_validate;
            try {
                IAMProxy._getIAMInstance().getOAuthAPI(clientPortalZaid).auditServerLessValidates(serviceName, oauth.getClientZID(), oauth.getClientType(), oauth.getUserZID(), tknManager.getAuditableTicket(), oauthAuditType, getRemoteIp(), getHeader("User-Agent"), oauth.getZIDType().getZidTypeAsInt(), vMode, null);
            } catch (IAMException e) {
                LOGGER.log(Level.INFO, "Exception while auditing cusotm oauth token ", e);
            }
        }
    }

    @Override
    public String getCachableToken() {
        // The base is the token manager's cachable token when one exists, otherwise the raw
        // ticket; for example, ticket "abc" becomes "abc_pcm".
        if (cachableToken == null) {
            if (tknManager != null) {
                cachableToken = new StringBuilder(tknManager.getCachableToken()).append(getCacheableExtension()).toString();
            } else {
                cachableToken = new StringBuilder(ticket).append(getCacheableExtension()).toString();
            }
        }
        return cachableToken;
    }

    @Override
    public String getCacheableExtension() {
        return CACHEBALE_EXTENSION;
    }

    /**
     * The boolean is ignored; the result is always the token followed by "_pcm".
     */
    public static String getCachableTicketForClearCache(String token, boolean isInvokerIAM2Used) {
        return new StringBuilder(token).append(CACHEBALE_EXTENSION).toString();
    }

    /**
     * Does nothing when ALLOWED_SCOPES_FOR_TOKEN is null. For each primitive, non-API-key marker
     * it builds that type's key, adds "_pcm", clears it and removes it from the scope map. A
     * failure for one marker is logged and the loop goes on. The boolean argument is ignored, and
     * false is always passed down.
     */
    public static void clearCache(String ticket, boolean isInvokerIAM2Used) {
        if (ALLOWED_SCOPES_FOR_TOKEN != null) {
            for (TokenValidationMarker cl : TokenValidationMarker.values()) {
                if (cl.isPrimitive() && !cl.isAPIKeyBased()) {
                    try {
                        Class<?> clazz = Class.forName(cl.getClassPath());
                        Method method = clazz.getDeclaredMethod("getCachableTicketForClearCache", new Class[]{String.class, boolean.class});
                        // Invoking with a null target requires each marker's
                        // getCachableTicketForClearCache to be static.
                        String cachedToken = (String) method.invoke(null, new Object[]{ticket, false});
                        String realCachedToken = getCachableTicketForClearCache(cachedToken, false);
                        clearCache(realCachedToken);
                        ALLOWED_SCOPES_FOR_TOKEN.remove(realCachedToken);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while clearing static cache", e);
                    }
                }
            }
        }
    }
}
