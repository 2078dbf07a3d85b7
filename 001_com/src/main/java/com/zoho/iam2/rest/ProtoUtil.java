/*
 * Account, role and ticket helpers built on the REST resource layer: each method builds a resource
 * URI with criteria, calls RestProtoUtil GET, GETS, getAllMessages or POST, and turns the returned
 * messages into maps, strings or booleans. Two static caches are filled on first use and dropped
 * by clearRolesCache and clearCache. One holds role objects by id. The other maps app roles to
 * zarids in both directions. Creating an ISC ticket or client auth token first checks the user,
 * then resolves each scope through getScopeID, then refuses when the matching threshold check
 * finds too many existing ones with the same scope set, and only then generates and stores the new
 * value. Other methods check addresses against IP ranges, create users with an initial ticket,
 * verify passwords with failure auditing, and check time-based one-time codes by recomputing
 * HMAC-truncated values over a window of time steps.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the two caches below are shared by all callers in the process.
 */
public class ProtoUtil {

    private static final Logger LOGGER = Logger.getLogger(ProtoUtil.class.getName());

    /**
     * getServiceId(String) compares against this name ignoring case and returns -1 for it, exactly
     * as for a blank or unknown name.
     */
    public static final String ZOHO_COMMON_SERVICE = "ZohoCommonService";

    public static String getDefaultZAID() { return "system"; }

    /**
     * Pages through audit records of one user, with start and limit passed straight to setLimit,
     * and returns one six-key map per record. It returns null, not an empty list, when nothing
     * matches.
     */
    public static List<Map> getLoginHistory(long zuid, String operation, int start, int limit) throws Exception {
        com.zoho.accounts.AuditResource.AccountAuditTemplateURI aauri = com.zoho.accounts.AuditResource.getAccountAuditTemplateURI();

        Criteria criteria = new Criteria(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID, zuid + "");

        // A null operation widens the filter to every operation id in the sign-in group instead of
        // a single operation.
        if (operation != null) {
            // The caller's operation name is first converted to the audit type name, because the
            // id lookup works on that name.
            String newOprn = ProtoConverterUtil.getAuditOperationType(operation);
            criteria.and(new Criteria(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID, Integer.valueOf(AccountsConstants.AuditOperation.getOperationId(newOprn))));
        } else {
            List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN);
            criteria.and(new Criteria(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID, Criteria.Comparator.IN, operationList));
        }

        aauri.setQueryString(
            aauri.getQueryString().
            setCriteria(criteria).
            setOrderBy(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column(), false).
            setLimit(start, limit)
        );
        // GETS yields an array of audit messages; a null or empty array falls through to the null
        // return.
        AuditResourceProto.AccountAuditTemplate[] aas = (AuditResourceProto.AccountAuditTemplate[]) RestProtoUtil.GETS(aauri);

        if (aas != null && aas.length > 0) {
            ArrayList<Map> list = new ArrayList<Map>(aas.length);
            for (AuditResourceProto.AccountAuditTemplate aa : aas) {
                Map<String, Object> map = new HashMap<String, Object>(5);
                map.put("TIMESTAMP", aa.getCreatedTime());
                map.put("SERVICE_ID", aa.getAppId());
                map.put("IP_ADDRESS", aa.getIpAddress());
                // The stored numeric operation id is turned back into its name so callers see the
                // same kind of value they passed in.
                map.put("OPERATION", AccountsConstants.AuditOperation.getOperationName(aa.getOperationId()));
                map.put("REFERRER", aa.getReferrer());
                map.put("USERAGENT", aa.getUserAgent());
                list.add(map);
            }
            return list;
        }
        return null;
    }

    /**
     * Role objects keyed by the decimal string of their role id. Null means not loaded; initRoles
     * fills it and clearRolesCache resets it.
     */
    protected static Map<String, Role> roleCache = null;

    /**
     * Synchronized so concurrent first callers build the map once; any later call returns at once
     * while the map is non-null.
     */
    public static synchronized void initRoles() throws IAMException {
        if (roleCache != null) return;
        
        roleCache = new HashMap<String, Role>();
        // Loads the system roles of all apps in one call, using the literal shown as the app
        // argument.
        AppResourceProto.App.AppSystemRole[] asrs = (AppResourceProto.App.AppSystemRole[]) RestProtoUtil.getAllMessages(AppResource.getAppSystemRoleURI("_@DOUBLE_SLASH@"));

        if (asrs != null && asrs.length > 0) {
            for (AppResourceProto.App.AppSystemRole asr : asrs) {
                // Each role is converted with its parent app's name; if two entries share a role
                // id, the later one replaces the earlier.
                Role role = ProtoToZliteUtil.toRole(asr.getParent().getAppName(), asr);
                roleCache.put(role.getRoleId()+"", role);
            }
        }
    }
    
    /**
     * The next initRoles call reloads everything from the store.
     */
    public static void clearRolesCache() {
        roleCache = null;
    }

    /**
     * Returns null until initRoles has run, and again after clearRolesCache.
     */
    public static Map<String, Role> getRoleCache() {
        return roleCache;
    }

    /**
     * Returns the user's role ids for serviceName joined by commas, for example roles 3 and 7 give
     * "3,7". It returns null for an invalid service name, an unauthorized user, no roles, or any
     * exception, which is logged at FINE.
     */
    public static String getUserRoleIds(User user, String serviceName) {
        try {
            // The user passes when either its zaid or its zuid appears in the configured
            // authorized list.
            if(!Util.isValid(serviceName) ||!isAuthorizedForRole(user.getZaid(), user.getZUID() + "")){
                return null;
            }
            // Queries the service's system roles filtered to this user's zuid.
            AppResourceProto.App.AppSystemRole[] asrs = (AppResourceProto.App.AppSystemRole[]) RestProtoUtil.GETS(AppResource.getAppSystemRoleURI(serviceName).getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.USERSYSTEMROLES.ZUID, Long.valueOf(user.getZUID()))).build());
            if (asrs != null && asrs.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (AppResourceProto.App.AppSystemRole asr : asrs) {
                    sb.append(asr.getRoleId()).append(",");
                }
                String roles = sb.toString();
                // Drops the final separator, so "3,7," becomes "3,7".
                return roles.endsWith(",") ? roles.substring(0, roles.length() - 1) : roles;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return null;
    }

    /**
     * True when zaid or zuid is in USER_ROLE_AUTHORIZED_ZIDS; the zuid check still runs when zaid
     * already matched, but cannot change a true result.
     */
    public static boolean isAuthorizedForRole(String zaid,String zuid){
        boolean isAuthorized = AccountsConfiguration.USER_ROLE_AUTHORIZED_ZIDS.checkCommaSpearatedList(zaid, true);
        isAuthorized = isAuthorized || AccountsConfiguration.USER_ROLE_AUTHORIZED_ZIDS.checkCommaSpearatedList(zuid, true);
        return isAuthorized;
    }

    /**
     * A null list means no restriction and returns true, while an empty list returns false.
     * Otherwise the address is true when any stored range, rebuilt as an IPRange, contains it.
     */
    public static boolean isAuthorizedIPInRange(List<AccountsProto.Account.AuthDomain.AuthorizedIp> allowedIPs, String ipAddress) throws IAMException {
        if (allowedIPs == null) return true;
        // The address is converted to its numeric form once, before the loop, and every range is
        // compared against that number.
        long ipInLong = IPUtil.IP_LONG(ipAddress);
        for (AccountsProto.Account.AuthDomain.AuthorizedIp authIP : allowedIPs) {
            IPRange ipRange = ProtoToZliteUtil.toIPRange(authIP.getIpid(), authIP.getFromIp(), authIP.getToIp());
            if(ipRange.isWithinRange(ipInLong)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isAuthorizedIPInRange for ready-made ranges: null allows everything, empty
     * allows nothing, and the first containing range returns true.
     */
    public static boolean isIPInRange(List<IPRange> ipRanges, String ipAddress) throws IAMException{
        if(ipRanges == null) return true;
        long ipInLong = IPUtil.IP_LONG(ipAddress);

        for(IPRange ipRange : ipRanges){
            if(ipRange.isWithinRange(ipInLong)){
                return true;
            }
        }
        return false;
    }

    /**
     * Joins values with commas using StringBuilder.append(Object), so {1, "a", null} gives
     * "1,a,null" and an empty array gives "".
     */
    public static String getStringWithCommas(Object[] params) {
        StringBuilder sb = new StringBuilder();
        for (Object param : params) {
            sb.append(param).append(",");
        }
        String retStr = sb.toString();
        // Only the single trailing separator added by the loop is removed; an empty result has
        // none to remove.
        retStr = retStr.endsWith(",") ?  retStr.substring(0, retStr.length()-1) : retStr;
        return retStr;
    }

    /**
     * Copies only the top-level entries; nested JSON objects and arrays are stored as they are,
     * and JSONObject.NULL values stay JSONObject.NULL. A null argument returns null.
     */
    public static Map<String, Object> toMap(JSONObject json) throws JSONException {
        if (json != null) {
            Iterator itr = json.keys();
            Map<String, Object> retMap = new HashMap<String, Object>(json.length());
            while (itr.hasNext()) {
                String key = (String) itr.next();
                Object value = json.opt(key);
                retMap.put(key, value);
            }
            return retMap;
        }
        return null;
    }

    /**
     * Returns -1 for an invalid name, the common-service name in any letter case, or a name the
     * service API does not know.
     */
    public static int getServiceId(String serviceName) {
        if (Util.isValid(serviceName) && !ZOHO_COMMON_SERVICE.equalsIgnoreCase(serviceName)) {
            Service s = Util.SERVICEAPI.getService(serviceName);
            return s != null ? s.getServiceId() : -1;
        } else {
            return -1;
        }
    }

    /**
     * Uses the app id string as the service id; a non-numeric id makes Integer.parseInt throw
     * NumberFormatException.
     */
    public static int getServiceId(AppResourceProto.App app) {
        return Integer.parseInt(app.getAppId());
    }

    /**
     * -1 is answered with null without a lookup; an unknown id also gives null.
     */
    public static String getServiceName(int serviceId) {
        if (serviceId != -1) {
            Service service = Util.SERVICEAPI.getService(serviceId);
            return service != null ? service.getServiceName() : null;
        }
        return null;
    }

    /**
     * Single-scope ticket issue: validate the user, resolve the scope, reuse an existing ticket
     * with the same scope and internal flag, else check the threshold, then generate and store a
     * new ticket holding just that scope.
     */
    public static String generateISCTicket(String zaid, long zuid, String iscScope, boolean internal, String ipAddress) throws IAMException {
        // A zuid of -1 skips the lookup, so it ends in the U101 error like an unknown user.
        User iscTicketUser = zuid != -1 ? Util.USERAPI.getUser(zuid) : null;

        if (iscTicketUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101, "ACCOUNT_DOES_NOT_EXIST");
        }
        if(!iscTicketUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
        }
        if(!Util.isISCAuthAllowedUser(iscTicketUser, internal)){
            throw new IAMException(IAMException.IAMErrorCode.U121);
        }

        if (!IAMUtil.isValid(iscScope)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
        }
        // No service name is passed, so getServiceId(null) yields -1 as the service id; getScopeID
        // may also throw OA107 for restricted scopes.
        Integer scopeID = getScopeID(iscScope, null, internal, zuid);
        if (!Util.isValid(scopeID)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
        }

        // A missing zaid is taken from the user record before it is used in the ticket lookups and
        // the POST path.
        if(!Util.isValid(zaid)) {
            zaid = RestProtoUtil.getZAID(iscTicketUser);
        }

        // A matching ticket is returned as is, so repeat calls give the same value and neither
        // create a record nor touch the threshold.
        String iscTicket = getISCTicket(zaid, zuid, scopeID, internal);
        if(iscTicket != null) {
            LOGGER.log(Level.FINE, "ISCTicket exists for zuid : {0}  and scope : {1} internal : {2} ",new Object[]{zuid, iscScope, internal});
            return iscTicket;
        }

        // The threshold check takes a list, so the single id is wrapped in a one-element list.
        List<Integer> scopeIdList = Arrays.asList(scopeID);
        if(isISCTicketThresholdLimitExceeded(zaid, zuid, scopeIdList, internal)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "EXCEEDS_ISCTICKETS_THRESHOLD");
        }

        AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope iscTktScope = AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope.newBuilder().setScopeId(scopeID).build();
        try {
            // The ticket value comes from zaid and zuid; any failure here is logged and rethrown
            // as Z101.
            iscTicket = com.zoho.accounts.internal.util.Util.generateMD5Ticket(zaid, zuid+"");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
        AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = AgentResourceProto.ZAID.ZUID.ISCTicket.newBuilder()
            .setIscTicket(iscTicket)
            .setInternal(ProtoConverterUtil.booleanToInt(internal))
            .setZuid(zuid+"")
            .setIpAddress(ipAddress)
            .addISCTicketScope(iscTktScope)
            .build();
        // The resource instance returned by the POST is not used; the caller gets the locally
        // generated value.
        RestProtoUtil.POST(AgentResource.getISCTicketURI(zaid, Long.valueOf(zuid)), iscTkt).getResourceInstance();
        return iscTicket;
    }

    /**
     * Returns null without a remote call unless both zuid and scopeID are positive. Otherwise it
     * returns the ticket string of the message GET yields for that internal flag and scope, or
     * null.
     */
    public static String getISCTicket(String zaid, long zuid, int scopeID, boolean internal) throws IAMException {
        if(zuid <= 0 || scopeID <= 0) {
            return null;
        }
        AgentResource.ISCTicketURI iscTktUri = AgentResource.getISCTicketURI(zaid, Long.valueOf(zuid))
            .getQueryString()
            .setCriteria(
                new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, Integer.valueOf(ProtoConverterUtil.booleanToInt(internal)))
                    .and(new Criteria(AgentResource.RESOURCE.ISCTICKETSCOPE.SCOPE_ID, Integer.valueOf(scopeID)))
            )
            .build();
        AgentResourceProto.ZAID.ZUID.ISCTicket iscTkt = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(iscTktUri);
        if(iscTkt != null) {
            return iscTkt.getIscTicket();
        }
        return null;
    }

    /**
     * Counts the user's tickets whose scope set equals scopeIds and returns true once that count
     * reaches Util.getISCTicketsThreshold(). With scopeIds [5, 9] and threshold 2, tickets {9, 5}
     * and {5, 9} make it true, while {5} and {5, 9, 12} are not counted.
     */
    public static boolean isISCTicketThresholdLimitExceeded(String zaid, long zuid, List<Integer> scopeIds, boolean internal) throws IAMException {
        long ticketCount = 0;
        boolean isThresholdExceeded = false;
        // A zuid of exactly -1, or a null or empty scope list, reports not exceeded without any
        // query.
        if(zuid == -1 || scopeIds == null || scopeIds.isEmpty()) {
            return isThresholdExceeded;
        }
        if(!Util.isValid(zaid)) {
            zaid = RestProtoUtil.getZAIDFromZUID(zuid + "");
        }
        // Adding the scope sub-resource brings each ticket's scope list with it. The IN criterion
        // returns tickets sharing at least one scope, and the loop below narrows these to exact
        // set matches.
        URI iscTicketUri = AgentResource.getISCTicketURI(zaid, Long.valueOf(zuid))
            .addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table())
            .getQueryString()
            .setCriteria(
                new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, Integer.valueOf(ProtoConverterUtil.booleanToInt(internal)))
                    .and(new Criteria(AgentResource.RESOURCE.ISCTICKETSCOPE.SCOPE_ID, Criteria.Comparator.IN, scopeIds))
            )
            .build();
        AgentResourceProto.ZAID.ZUID.ISCTicket[] iscTickets = (AgentResourceProto.ZAID.ZUID.ISCTicket[]) RestProtoUtil.getAllMessages(iscTicketUri);
        if(iscTickets != null && iscTickets.length > 0){
            for(AgentResourceProto.ZAID.ZUID.ISCTicket iscTicket : iscTickets) {
                if(iscTicket != null) {
                    List<AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope> ticketScopes = iscTicket.getISCTicketScopeList();
                    // Equal size plus every element found in scopeIds is treated as the same scope
                    // set.
                    if(ticketScopes != null && ticketScopes.size() == scopeIds.size()) {
                        int tmpScopeCount = 0;
                        for(AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope ticketScope : ticketScopes) {
                            if(ticketScope != null && scopeIds.contains(ticketScope.getScopeId())) {
                                tmpScopeCount++;
                            }
                        }

                        if(tmpScopeCount == scopeIds.size()) {
                            ticketCount++;
                        }
                    }

                    // Checked after every non-null ticket, so it stops as soon as the limit is
                    // reached. A threshold of 0 or less is already met at the first ticket.
                    if(ticketCount >= Util.getISCTicketsThreshold()) {
                        isThresholdExceeded = true;
                        return isThresholdExceeded;
                    }
                }
            }
        }
        return isThresholdExceeded;
    }

    /**
     * Multi-scope ticket issue. Each entry must be "service/scope", for example "app/read". Every
     * entry is validated, resolved to an id and added to the ticket builder in order; then the
     * threshold is checked for the whole set and the ticket is stored. Unlike the single-scope
     * variant, an existing ticket is never reused.
     */
    public static String generateISCTicket(String zaid, long zuid, String[] iscScopes, String description, boolean internal, String ipAddress, String useragent, String referrer) throws IAMException {
        if (iscScopes == null || iscScopes.length == 0) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
        }

        User iscTicketUser = zuid != -1 ? Util.USERAPI.getUser(zuid) : null;
        if (iscTicketUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101, "ACCOUNT_DOES_NOT_EXIST");
        }
        if(!iscTicketUser.isActive()) {
            throw new IAMException(IAMException.IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
        }
        if(!Util.isISCAuthAllowedUser(iscTicketUser, internal)){
            throw new IAMException(IAMException.IAMErrorCode.U121);
        }
        Integer[] scopeIDs = new Integer[iscScopes.length];
        // Collects each service id followed by "-", for example ids 12 and 40 give "12-40-", and
        // is passed to the audit entry.
        String servicesused = "";
        AgentResourceProto.ZAID.ZUID.ISCTicket.Builder iscTktBuilder = AgentResourceProto.ZAID.ZUID.ISCTicket.newBuilder();
        // The address is optional here and only set when given.
        if(ipAddress != null) {
            iscTktBuilder.setIpAddress(ipAddress);
        }

        if(!Util.isValid(zaid)) {
            zaid = RestProtoUtil.getZAID(iscTicketUser);
        }

        for(int i=0; i<iscScopes.length; i++) {
            String iscScope = iscScopes[i];

            if (!IAMUtil.isValid(iscScope)) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
            // String.split drops trailing empty parts, so "app/" gives one part and "a/b/c" gives
            // three; both fail as INVALID_SCOPE.
            String[] strs = iscScope.split("/");
            if (strs.length != 2) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
            String serviceName = strs[0].trim();
            String scope = strs[1].trim();

            Service service = Util.SERVICEAPI.getService(serviceName);

            // When the name is unknown, it is tried as an alias; without an alias match the same
            // name is looked up again and the null result leads to SERVICE_NOT_CONFIGURED.
            if (service == null) {
                String serviceNameForAliasName = CSPersistenceAPIImpl.getServiceNameForAliasName(serviceName);
                serviceName = serviceNameForAliasName != null ? serviceNameForAliasName : serviceName;
                service = Util.SERVICEAPI.getService(serviceName);
            }

            if (service == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SERVICE_NOT_CONFIGURED");
            }

            // A user with no account on the service passes; only an existing but disabled account
            // is rejected with U120.
            UserAccount ua = Util.USERAPI.getAccount(iscTicketUser.getZUID(), service.getServiceId());//No I18N
            servicesused = servicesused + service.getServiceId() + "-";
            if (ua != null && !ua.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.U120);
            }

            // The scope is resolved against the possibly alias-mapped service name, so the alias
            // and the real name give the same scope id.
            Integer scopeID = getScopeID(scope, serviceName, internal, zuid);
            if (!Util.isValid(scopeID)) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
            scopeIDs[i] = scopeID;
            iscTktBuilder.addISCTicketScope(
                AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope.newBuilder()
                    .setScopeId(scopeID)
            );
        }

        List<Integer> scopeIdList = Arrays.asList(scopeIDs);
        // Runs only after every entry has been validated, so a malformed scope is reported before
        // a threshold error.
        if(isISCTicketThresholdLimitExceeded(zaid, zuid, scopeIdList, internal)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "EXCEEDS_ISCTICKETS_THRESHOLD");
        }
        
        try {
            String iscTicket = com.zoho.accounts.internal.util.Util.generateMD5Ticket(zaid, String.valueOf(zuid));
            iscTktBuilder
                .setIscTicket(iscTicket)
                .setDisplayName(description)
                .setInternal(ProtoConverterUtil.booleanToInt(internal))
                .setZuid(String.valueOf(zuid));
            RestProtoUtil.POST(AgentResource.getISCTicketURI(zaid, Long.valueOf(zuid)), iscTktBuilder.build()).getResourceInstance();
            // Only non-internal tickets are audited, and only after the POST succeeded; the fixed
            // numeric and code arguments are passed as they stand.
            if(!internal) {
                UserAuditTaskRunnableUpdater.enQ(1, zuid, description, System.currentTimeMillis(), "IC", ipAddress, referrer, -1, useragent, iscTicket, servicesused);
            }
            return iscTicket;
        } catch (IAMException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }
        
    /**
     * Shorthand with no service (service id -1), non-internal, and zuid -1, which bypasses the
     * per-user OA107 check for restricted scopes.
     */
    public static Integer getScopeID(String scopeName) throws IAMException {
        return getScopeID(scopeName, null, false, -1);
    }

    /**
     * Same as the five-argument form with the client-portal flag false.
     */
    public static Integer getScopeID(String scopeName, String serviceName, boolean internal, long zuid) throws IAMException {
       return getScopeID(scopeName, serviceName, internal, false, zuid);
    }

    /**
     * Looks up the scope by service id, name and internal flag and returns its id, or null when
     * unknown. For exposed 3 the id is returned at once on an internal API call; otherwise OA107
     * is thrown unless the zuid is -1, the user is in AUTHTOKEN_DEPRECATED_ENABLED_USERS, or the
     * caller is a client-portal user.
     */
    public static Integer getScopeID(String scopeName, String serviceName, boolean internal,boolean isCLientPortalUser, long zuid) throws IAMException {
        ISCScope isc = CSPersistenceAPIImpl.getISCScope(getServiceId(serviceName), scopeName, internal);
        if (isc != null) {
            if (isc.exposed == 3) {
                // Counts as an internal API call only when a current request exists, comes from a
                // private IP, and its "ticket" parameter equals the current ticket.
                boolean isAPIRequest = IAMUtil.getCurrentRequest() != null && (IAMUtil.isPrivateIP(IAMUtil.getCurrentRequest()) && IAMUtil.getCurrentTicket() != null && IAMUtil.getCurrentTicket().equals(IAMUtil.getCurrentRequest().getParameter("ticket")));
                if (isAPIRequest){
                    LOGGER.log(Level.INFO, "Restricted Authtoken scope Internally invoked ");
                    return isc.scopeID;
                }
                else if(zuid != -1 && !AccountsConfiguration.AUTHTOKEN_DEPRECATED_ENABLED_USERS.checkCommaSpearatedList(String.valueOf(zuid), false) && !isCLientPortalUser){
                    // Reached only for exposed 3 outside the internal-call case; callers who skip
                    // this throw fall through to the id return below.
                    throw new IAMException(IAMException.IAMErrorCode.OA107);
                }
            } else if (isc.exposed == 2) {
                // Exposed 2 is only logged; the id is still returned.
                LOGGER.log(Level.INFO, "Restricted Authtoken scope invoked ");
            }
            return isc.scopeID;
        }
        return null;
    }

    /**
     * Looks up a stored ticket by its value and returns it when one of its scopes equals the
     * requested scope's id or that scope's parent id. A null ticket, unknown scope, missing ticket
     * or a ticket without scopes gives null; a ticket whose scopes all differ raises an error.
     */
    public static AgentResourceProto.ZAID.ZUID.ISCTicket getISCTicket(String iscTicket, int serviceId, String requestedISCScopeName, boolean internal) throws IAMException {
        try {
            if (iscTicket != null) {
                ISCScope scope = CSPersistenceAPIImpl.getISCScope(serviceId, requestedISCScopeName, internal);
                if (scope != null) {
                    // Addresses the ticket by its value alone, with the literal shown in both the
                    // zaid and zuid positions, and loads its scope list.
                    AgentResource.ISCTicketURI iscTktUri = (AgentResource.ISCTicketURI) AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", iscTicket)
                        .addSubResource(AgentResource.RESOURCE.ISCTICKETSCOPE.table());
                    AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = (AgentResourceProto.ZAID.ZUID.ISCTicket) RestProtoUtil.GET(iscTktUri);
                    if (iscObj != null && iscObj.getISCTicketScopeCount() > 0) {
                        for (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope iscTktScope : iscObj.getISCTicketScopeList()) {
                            // A ticket that holds the requested scope's parent scope also passes.
                            if (iscTktScope.getScopeId() == scope.scopeID || iscTktScope.getScopeId() == scope.parentScopeID) {
                                return iscObj;
                            }
                        }
                        // Thrown inside the try, so callers receive it wrapped as an IAMException
                        // with code Z101.
                        throw new IAMSecurityException("ISCSCOPE_MISMATCH");
                    }
                    return null;
                }
            }
        } catch (Exception ex) {
            // Every failure, remote errors included, is wrapped as Z101.
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
        return null;
    }

    /**
     * Validates input in a fixed order (user name format, email presence and format, blocked
     * domains, taken user name, taken email), then creates an active user under zaid and tries to
     * issue a first ticket. The result is "SUCCESS:zuid:zaid" plus ":ticket" when one was issued,
     * for example "SUCCESS:100:200:abc".
     */
    public static String addEnterpriseUser(String zaid, String emailId, String userName, String password, String fullName, String displayName, String country, String language, String timezone,String ipAddress,String referrer) throws IAMException {

        if ((userName != null) && !IAMUtil.isValidUserName(userName)) {
            throw new IAMException(IAMException.IAMErrorCode.U103);
        }
        boolean isEmailNotNull = IAMUtil.isValid(emailId);

        // An email is mandatory: a missing or malformed one gives U104, so every later emailId use
        // has a valid address.
        if (!(isEmailNotNull && IAMUtil.isValidEmailId(emailId))) {//Invalid email
            throw new IAMException(IAMException.IAMErrorCode.U104);
        }

        if (isEmailNotNull) {
            // Lower-casing happens before the blocked-domain and existence checks, so they and the
            // stored address all use the lower-case form.
            emailId = emailId.toLowerCase();
        }

        if (isEmailNotNull) {
            // Either the general blocked-domain pattern or DCLUtil's list rejects the address.
            if (IAMUtil.isEmailHavingBlockedEmailDomain(emailId) || DCLUtil.isBlockedEmailDomain(emailId)) {
                throw new IAMException(IAMException.IAMErrorCode.U112, IAMUtil.getBlockedEmailDomainsPattern() + " mail id cannot be added");
            }
        }

        if ((userName != null) && Util.USERAPI.isUserExist(userName.toLowerCase())) {
            throw new IAMException(IAMException.IAMErrorCode.U105);
        }
        if (isEmailNotNull && Util.USERAPI.isEmailExist(emailId.toLowerCase())) {
            throw new IAMException(IAMException.IAMErrorCode.U106);
        }
        // Fills missing names in a chain, for example fullName null and userName "jdoe" give full
        // and display names "jdoe"; with both null the names become "".
        fullName = fullName == null ? (userName == null ? "" : userName) : fullName;
        displayName = displayName == null ? fullName : displayName;
        referrer = referrer == null ? "" : referrer;
        String zuid=null;

        // Country and language are lower-cased here, so both must be non-null; the new user gets
        // status 1.
        AccountsProto.Account.User.Builder userBuilder = AccountsProto.Account.User.newBuilder()
            .setDisplayName(displayName)
            .setTimezone(timezone)
            .setUserStatus(1)
            .setReferrer(referrer)
            .setCountryCode(country.toLowerCase())
            .setLanguageCode(language.toLowerCase())
            .setRegistrationIpAddress(ipAddress)
            .setTimezone(timezone);
        RestProtoUtil.setName(userBuilder, fullName);    
        
        // A given user name becomes a screen name flagged as the login name.
        if (userName != null) {
            AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder()
                .setScreenName(userName)
                .setIsLoginName(true)
                .setIsZohoEmailId(true)
                .build();
            userBuilder.addScreenName(sn);
        }
        // The password is attached only when supplied, so a user can be created without one.
        if(password!=null){
            AccountsProto.Account.User.Password userPass=
            AccountsProto.Account.User.Password.newBuilder()
                    .setPassword(password).build();
                userBuilder.setPassword(userPass);
        }
        if (isEmailNotNull) {
            AccountsProto.Account.User.UserEmail userEmail = AccountsProto.Account.User.UserEmail.newBuilder()
                .setEmailId(emailId)
                .setIsPrimary(true)
                .setIsVerified(false)
                .build();
            userBuilder.addUserEmail(userEmail);
        }

        userBuilder = userBuilder
            .setUserRole(0);
        
        // The POST's resource instance is the new zuid; null leads to the Z101 error at the end.
        zuid = RestProtoUtil.POST(Accounts.getUserURI(zaid), userBuilder.build()).getResourceInstance();
        String ticket=null;
        if(zuid != null) {
            long zuidLong = Long.parseLong(zuid);
            try{
                // Validity comes from OLD_TICKET_VALIDITY_DAYS in seconds; a failure is only
                // logged, the user stays created and the result lacks the ticket part.
                ticket = generateUserTicket(zuidLong, ipAddress, AccountsConfiguration.OLD_TICKET_VALIDITY_DAYS.daysToSeconds());//No I18N
            }catch(IAMException ex){
                LOGGER.log(Level.WARNING, null, ex);
            }
            LOGGER.log(Level.FINE, "SUCCESS ZUID :: {0}, ZAID :: {1}", new Object[]{zuid, zaid});
            // Clears the cached email, user name and zuid entries so later lookups by those keys
            // go back to the store.
            if (BeanProxy.isCacheEnabled()) {
                List<MemCacheKey> keys = new ArrayList<MemCacheKey>(3);
                keys.add(MemCacheConstants.getUserEmailKey(emailId));
                keys.add(MemCacheConstants.getUserEmailKey(userName));
                keys.add(MemCacheConstants.getUserZUIDKey(zuidLong));
                MemCacheInternalUtil.clear(MemCacheConstants.USER, keys);
            }
            return "SUCCESS:" + zuid + ":" + zaid + (ticket == null ? "" : (":" + ticket));
        }
        throw new IAMException(IAMException.IAMErrorCode.Z101);
    }

    /**
     * Loads the user by zuid; when none is found the other overload returns null.
     */
    public static String generateUserTicket(long zuid, String ipAddress, int validityInSeconds) throws IAMException{
        return generateUserTicket(Util.USERAPI.getUser(zuid), ipAddress, validityInSeconds);
    }

    /**
     * Stores a new ticket for the user valid for validityInSecods seconds, with -1 meaning
     * MINIMUM_TICKET_VALIDITY_DAYS, and returns it; a null user gives null.
     */
    public static String generateUserTicket(User user, String ipAddress, int validityInSecods) throws IAMException {
    	if(user != null) {
            // This start time, taken before the POST, is the time given to the cache entry.
            long time = System.currentTimeMillis();
    	    try {
        		String ticket = com.zoho.accounts.internal.util.Util.generateMD5Ticket(user.getZaid(), user.getZUID() + "");
        		if(validityInSecods == -1) {
                    validityInSecods = AccountsConfiguration.MINIMUM_TICKET_VALIDITY_DAYS.daysToSeconds();
        		}
        		AgentResourceProto.ZAID.ZUID.UserTicket ut = AgentResourceProto.ZAID.ZUID.UserTicket.newBuilder()
            			.setTicket(ticket)
            			.setZuid(String.valueOf(user.getZUID()))
            			.setIpAddress(ipAddress)
                        .setValidUpto((System.currentTimeMillis() + (validityInSecods * 1000L)))
            			.build();
        		// The ticket is stored under the zaid derived from the user and the user's zuid.
        		RestProtoUtil.POST(AgentResource.getUserTicketURI(RestProtoUtil.getZAID(user), Long.valueOf(user.getZUID())), ut).getResourceInstance();
        		if(BeanProxy.isCacheEnabled()) {
                    MemCacheInternalUtil.addTicket(ticket, user, time);
                }
        		return ticket;
    	    } catch (IAMException ex) {
    	        throw ex;
    	    } catch (Exception ex) {
    	        LOGGER.log(Level.WARNING, null, ex);
    	        throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
    	    }
    	}
    	return null;
    }

    /**
     * Copies the public key of the app's "isc" key store into the given service and returns that
     * same object; without a key store the service is returned unchanged.
     */
    public static Service loadISCPublicKey(Service service, String appName) throws IAMException {
    	AppResource.AppKeyStoreURI appKeyStoreURI = AppResource.getAppKeyStoreURI(appName, "isc");
    	AppResourceProto.App.AppKeyStore appKeyStore = (AppResourceProto.App.AppKeyStore) RestProtoUtil.GET(appKeyStoreURI);
    	
    	if(appKeyStore != null){
    	    service.setPublicKey(appKeyStore.getPublicKey());
    	}
    	return service;
    }

    /**
     * Same as the five-argument form with empty address and user agent in any failure audit.
     */
    public static boolean verifyPassword(String zaid,long ZUID,String password){
        return verifyPassword(zaid, ZUID, password, "", "");
    }
    
    /**
     * Returns only the verification result. On failure it also records an audit entry with the
     * user's primary email when found; errors in that extra step are logged and do not change the
     * result.
     */
    public static boolean verifyPassword(String zaid,long ZUID,String password,String ipAddress,String userAgent){
        boolean pwdVerify = Util.AUTHAPI.verifyPasswordInternal(zaid, ZUID, password);
        if(!pwdVerify) {
            try {
                User user = Util.USERAPI.getUser(ZUID);
                String emailID = user != null ?  user.getPrimaryEmail() : null;
                Util.passwordVerifyFailureAudit(ZUID, zaid, emailID, password, ipAddress, userAgent);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while fetching user object for Zuid - {0}, Exception - {1}", new Object[]{ZUID, e});
            }
        }
        return pwdVerify;
    }

    /**
     * The suffixes let one map per app hold both directions: role "Admin" with zarid "77" is
     * stored as "admin_rolen" mapped to "77" and "77_zarid" mapped to "Admin".
     */
    private static final String ZARID_SUFIX = "_zarid", ROLENAME_SUFIX = "_rolen";
    // Map<AppName(lowercase), Map<Key(lowercase rolename_rolen || ZARID_zarid),Value(ZARID || rolename)>>
    private static Map<String, Map<String, String>> zaridCacheMap = null;

    /**
     * Builds the whole map locally under the class lock and assigns the field once at the end; a
     * second caller that waited on the lock sees the field set and skips the load.
     */
    private static void initZaridCache() throws IAMException {
        if(zaridCacheMap != null) {
            return;
        }
        synchronized (ProtoUtil.class) {
            if(zaridCacheMap == null) {
                Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
                // Fetches every app's roles in one call, with the literal shown as the app
                // argument.
                AppResourceProto.App.Role[] roles = (AppResourceProto.App.Role[]) RestProtoUtil.getAllMessages(AppResource.getRoleURI("_@DOUBLE_SLASH@"));
                if(roles != null) {
                    for(AppResourceProto.App.Role role : roles) {
                        String appName = role.getParent().getAppName().toLowerCase();
                        Map<String, String> appRoleMap = map.get(appName);
                        if(appRoleMap == null) {
                            appRoleMap = new HashMap<String, String>();
                            map.put(appName, appRoleMap);
                        }
                        appRoleMap.put(role.getRoleName().toLowerCase() + ROLENAME_SUFIX, role.getZarid());
                        appRoleMap.put(role.getZarid() + ZARID_SUFIX, role.getRoleName());
                    }
                }
                zaridCacheMap = map;
                // With FINER enabled the whole map is logged at FINE, otherwise only its size,
                // which counts apps rather than roles.
                if(LOGGER.isLoggable(Level.FINER)){
                LOGGER.log(Level.FINE, "ZARID Cache initilized. Cache Map : {0}", zaridCacheMap);
                }else{
                LOGGER.log(Level.INFO, "ZARID Cache initilized. Map Size : " + map.size());
                }
            }
        }
    }

    /**
     * Role lookup that creates the role when it does not exist yet.
     */
    public static String getZarid(String appName, String roleName) throws IAMException {
        return getZarid(appName, roleName, true);
    }

    /**
     * Returns the zarid of an app role, matching app and role names case-insensitively. On a cache
     * miss it re-checks under a per-app lock, confirms the app exists (S101 otherwise), fetches
     * the role and, when missing, creates it if autoAdd is true, or returns null without caching
     * if false. The result is then cached both ways.
     */
    public static String getZarid(String appName, String roleName, boolean autoAdd) throws IAMException {
        if(zaridCacheMap == null) {
            initZaridCache();
        }
        appName = appName.toLowerCase();
        String origRoleName = roleName;
        roleName = roleName.toLowerCase() + ROLENAME_SUFIX;
        Map<String, String> roleMap = zaridCacheMap.get(appName);
        String zarid = roleMap != null ? roleMap.get(roleName) : null;
        if(zarid == null) {
            LOGGER.log(Level.INFO, "Gonna add AppRole. App : {0}, Role Name : {1}", new Object[]{appName, roleName});
            // Locking on the interned lower-case app name lets threads missing roles of the same
            // app wait for each other, so one of them creates the role and the others find it in
            // the map.
            synchronized (appName.intern()) {
                roleMap = zaridCacheMap.get(appName);
                zarid = roleMap != null ? roleMap.get(roleName) : null;
                if(zarid == null) {
                    AppResourceProto.App app = com.zoho.accounts.internal.util.Util.getApp(appName);
                    if(app == null) {
                        throw new IAMException(IAMException.IAMErrorCode.S101, "Unknown App : " + appName);
                    }
                    // The store is queried with the role name as the caller wrote it, while the
                    // cache key uses the lower-case form.
                    AppResourceProto.App.Role role = (AppResourceProto.App.Role) RestProtoUtil.GET(AppResource.getRoleURI(appName, origRoleName));
                    if(role == null) {
                        if(!autoAdd) return null;
                        // The created role is read back through the URI the POST returns, so its
                        // zarid comes from the store.
                        URI postURI = RestProtoUtil.POST(AppResource.getRoleURI(appName), AppResourceProto.App.Role.newBuilder().setRoleName(origRoleName).build());
                        role = (AppResourceProto.App.Role) RestProtoUtil.GET(postURI);
                    } else {
                        LOGGER.log(Level.INFO, "AppRole already added. App : {0}, Role Name : {1}, ZARID : {2}", new Object[]{appName, roleName, zarid});
                    }
                    zarid = role.getZarid();
                    if(roleMap == null) {
                        roleMap = new HashMap<String, String>();
                        zaridCacheMap.put(appName, roleMap);
                    }
                    roleMap.put(roleName, zarid);
                    roleMap.put(zarid + ZARID_SUFIX, origRoleName.toLowerCase());
                }
                return zarid;
            }
        } else {
            return zarid;
        }
    }

    /**
     * Reverse lookup from zarid to role name, served from the cache only; an unknown app or zarid
     * gives null.
     */
    public static String getRoleName(String appName, String zarid) throws IAMException {
        if(zaridCacheMap == null) {
            initZaridCache();
        }
        appName = appName.toLowerCase();
        zarid = zarid + ZARID_SUFIX;
        Map<String, String> roleMap = zaridCacheMap.get(appName);
        return roleMap != null ? roleMap.get(zarid) : null;
    }

    /**
     * Only the zarid map is dropped; the role object cache is cleared separately by
     * clearRolesCache.
     */
    public static void clearCache() {
        zaridCacheMap = null;
    }

    /**
     * Decrypts the stored secret with the named key and checks the code using the record's own
     * algorithm, time step and code length.
     */
    public static boolean validateTOTPCode(com.zoho.accounts.AccountsProto.Account.User.UserSecretKey usk, String code) throws Exception{
        String secretKey = CryptoUtil.decrypt("recovery_secret", usk.getSecretKey());
        return validateTOTPCode(code, secretKey, usk.getHmacAlgorithm(), usk.getTimePeriod(), usk.getCodeSize());
    }

    /**
     * Accepts the code when it matches the value for the current time step or any step within
     * TFA_TOTP_TRY_RANGE on either side. At 90 seconds with a 30-second period the step is 3, and
     * a range of 1 tries steps 2, 3 and 4; a range of 0 tries only step 3.
     */
    public static boolean validateTOTPCode(String code, String secretKey, String hMacAlgo, int timePeriod, int codeSize) throws Exception{
        byte[] decodedKey = CodecUtil.BASE32_DECODE(secretKey);

        int tryPast = AccountsConfiguration.TFA_TOTP_TRY_RANGE.toIntValue();
        // Integer division of seconds by the period gives the step number; a period of 0 makes it
        // throw ArithmeticException.
        long t = (System.currentTimeMillis() / 1000) / timePeriod;
        for (int i = -tryPast; i <= tryPast; i++) {
            String hash =  verifyTOTPCode(decodedKey, t + i, codeSize, hMacAlgo);
            // left-pad with zeros up to the code size
            for (; codeSize != hash.length(); hash = "0" + hash);
            // Matching is on strings, so the code must carry its leading zeros: for six digits
            // "001234" matches and "1234" does not.
            if (hash.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the numeric code for one time step: the step as an 8-byte counter, HMAC of it with
     * the named algorithm, then dynamic truncation to a 31-bit number reduced to the given digit
     * count.
     */
    private static String verifyTOTPCode(byte[] key, long t, int digits, String algo) throws Exception {

        byte[] data = new byte[8];
        long value = t;
        // Runs i from 7 down to 0, writing the lowest byte last-first, so the counter is
        // big-endian; step 1 gives seven zero bytes then 0x01.
        for (int i = 8; i-- > 0; value >>>= 8) {
            data[i] = (byte) value;
        }

        CodecUtil.HMAC hmac = CodecUtil.HMAC.valueOf(algo);
        byte[] hash = hmac.hash(key, data);
        // The low four bits of the last byte choose a start offset from 0 to 15, so the hash needs
        // at least 19 bytes.
        int offset = hash[hash.length - 1] & 0xF;
        long truncatedHash = 0;
        // Reads four bytes from the offset as a big-endian number, for example 1a 2b 3c 4d gives
        // 439041101.
        for (int i = 0; i < 4; i++) {
            truncatedHash <<= 8;
            truncatedHash |= (hash[offset + i] & 0xFF);
        }

        // Clearing the top bit keeps the value non-negative, and the remainder keeps the last
        // digits: 439041101 with six digits gives 41101, padded by the caller to "041101". The
        // double from Math.pow is narrowed back to long by the compound assignment.
        truncatedHash &= 0x7FFFFFFF;
        truncatedHash %= Math.pow(10, digits);
        return String.valueOf(truncatedHash);
    }

    /**
     * Reads the service's build-tag configuration entry; when it is absent a fixed fallback label
     * is returned.
     */
    public static String getIAMAgentBuildInfo(String serviceName) throws IAMException {
        AppResourceProto.App.Configuration configuration = (AppResourceProto.App.Configuration) RestProtoUtil.GET(AppResource.getConfigurationURI(serviceName, "zohoaccounts.build.tag"));//No I18N
        return configuration != null ? configuration.getConfigValue() : "lesser than ZA_M3004";
    }

    /**
     * Creates a client user's auth token covering the given "service/scope" entries, parsed and
     * resolved as in the multi-scope ISC ticket method. The user must have status 1, and the token
     * count is limited by isClientAuthTokeThresholdLimitExceeded; the token value returned by the
     * POST is the result.
     */
    public static String generateISCTicketForClientUser(String zaid, String zuid, String[] iscScopes, String description, String ipAddress) throws IAMException, ResourceException {
        if (iscScopes == null || iscScopes.length == 0) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
        }

        // A null zuid gives U101 without a lookup; otherwise the user record is read under zaid.
        com.zoho.accounts.AccountsProto.Account.User authtokenUser = zuid != null ? Accounts.getUserURI(zaid, zuid).GET() : null;

        if (authtokenUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101, "ACCOUNT_DOES_NOT_EXIST");
        }
        // Only status 1 counts as active.
        if(authtokenUser.getUserStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.U120, "ACCOUNT_NOT_ACTIVE");
        }
        Integer[] scopeIDs = new Integer[iscScopes.length];
        com.zoho.accounts.AccountsProto.Account.User.AuthToken.Builder authTokenBuilder = com.zoho.accounts.AccountsProto.Account.User.AuthToken.newBuilder();
        if(ipAddress != null) {
            authTokenBuilder.setIpAddress(ipAddress);
        }

        for(int i=0; i<iscScopes.length; i++) {
            String iscScope = iscScopes[i];

            if (!IAMUtil.isValid(iscScope)) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
            String[] strs = iscScope.split("/");
            if (strs.length != 2) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
            String serviceName = strs[0].trim();
            String scope = strs[1].trim();

            Service service = Util.SERVICEAPI.getService(serviceName);

            if (service == null) {
                String serviceNameForAliasName = CSPersistenceAPIImpl.getServiceNameForAliasName(serviceName);
                serviceName = serviceNameForAliasName != null ? serviceNameForAliasName : serviceName;
                service = Util.SERVICEAPI.getService(serviceName);
            }

            if (service == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SERVICE_NOT_CONFIGURED");
            }

            // The account check uses the zuid of the fetched record, and a disabled account gives
            // U107 here rather than U120.
            UserAccount ua = Util.USERAPI.getAccount(Long.parseLong(authtokenUser.getZuid()), service.getServiceId());//No I18N
            if (ua != null && !ua.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.U107, "ACCOUNT_NOT_ACTIVE");
            }

            // The scope is resolved as non-internal with the client-portal flag set, which skips
            // the OA107 rejection for restricted scopes; a non-numeric zuid makes Long.valueOf
            // throw NumberFormatException.
            Integer scopeID = getScopeID(scope, serviceName, false, true, Long.valueOf(zuid));
            if (!Util.isValid(scopeID)) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "INVALID_SCOPE");
            }
            scopeIDs[i] = scopeID;
            authTokenBuilder.addAuthTokenScope(
                    com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope.newBuilder()
                            .setScopeId(scopeID)
            );
        }

        List<Integer> scopeIdList = Arrays.asList(scopeIDs);
        // The threshold error reuses the ISC ticket message text.
        if(isClientAuthTokeThresholdLimitExceeded(zaid, zuid, scopeIdList)) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "EXCEEDS_ISCTICKETS_THRESHOLD");
        }

        try {
            // The description is attached only when it is a valid string.
            if(Util.isValid(description)) {
                authTokenBuilder.setAuthTokenDetails(com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(description));
            }

            authTokenBuilder.setTokenType(AccountsConstants.TokenType.authtoken.dbValue()).setValidityPeriod(-1L);
            // The resource instance returned by the POST is the new token value handed back to the
            // caller.
            String authTicket = Accounts.getAuthTokenURI(zaid, zuid).POST(authTokenBuilder.build()).getResourceInstance();
            return authTicket;
        } catch (ResourceException ex) {
            throw ex;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Returns true once the user already has as many tokens with exactly this scope set as the
     * configured limit, read from "clientuser.authtoken.limit" with 10 as the default. With the
     * default, a tenth matching token makes it true, so an eleventh cannot be created. A null or
     * empty scope list, or a null zuid with a non-null zaid, returns false without a query.
     */
    public static boolean isClientAuthTokeThresholdLimitExceeded(String zaid, String zuid, List<Integer> scopeIds) throws IAMException {
        long authTokenCount = 0;
        boolean isThresholdExceeded = false;
        if((zuid == null && zaid != null) || (scopeIds == null || scopeIds.isEmpty())) {
            return isThresholdExceeded;
        }

        long maximumAuthTokenLimit = Long.parseLong(
                AccountsConfiguration.getConfiguration("clientuser.authtoken.limit", "10")
        );

        // Fetches tokens with any of the requested scopes, together with their scope lists; the
        // loop then keeps only exact set matches.
        URI authTokenUri = com.zoho.accounts.Accounts.getAuthTokenURI(zaid, zuid)
                .addSubResource(Accounts.RESOURCE.AUTHTOKENSCOPE.table())
                .getQueryString()
                .setCriteria(
                        new Criteria(Accounts.RESOURCE.AUTHTOKENSCOPE.SCOPE_ID, Criteria.Comparator.IN, scopeIds)
                ).build();
        com.zoho.accounts.AccountsProto.Account.User.AuthToken[] authtokens = (com.zoho.accounts.AccountsProto.Account.User.AuthToken[]) RestProtoUtil.getAllMessages(authTokenUri);

        if(authtokens != null && authtokens.length >0){
            for(com.zoho.accounts.AccountsProto.Account.User.AuthToken authtoken : authtokens) {
                if(authtoken != null) {
                    List<com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope> authTokenScopes = authtoken.getAuthTokenScopeList();
                    if(authTokenScopes != null && authTokenScopes.size() == scopeIds.size()) {
                        int tmpScopeCount = 0;
                        for(com.zoho.accounts.AccountsProto.Account.User.AuthToken.AuthTokenScope authTokenScope : authTokenScopes) {
                            // Casting to int makes contains box the value as an Integer, the
                            // list's element type, since a Long would never equal an Integer.
                            int tmpScopeId = (int) authTokenScope.getScopeId();
                            if(authTokenScope != null && scopeIds.contains(tmpScopeId)) {
                                tmpScopeCount++;
                            }
                        }

                        if(tmpScopeCount == scopeIds.size()) {
                            authTokenCount++;
                        }
                    }

                    // Checked after each non-null token, so it stops as soon as the limit is
                    // reached.
                    if(authTokenCount >= maximumAuthTokenLimit) {
                        isThresholdExceeded = true;
                        return isThresholdExceeded;
                    }
                }
            }
        }
        return isThresholdExceeded;
    }
    // Converts a sub service type to its service name.
    public static String getServiceNameByType(int subServiceType) throws IAMException {
        String sname = null;
        // The type is tried as an organization type first, then as a service organization type; if
        // neither knows it, AA115 is thrown.
        AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(subServiceType, true);
        if (ot == null) {
            AccountsConstants.ServiceOrgType sot = AccountsConstants.ServiceOrgType.valueOf(subServiceType,true);
            if (sot == null) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            } else {
                sname = sot.getServiceName();
            }
        } else {
            sname = ot.getServiceName();
        }
        // The name is checked against configured services; -1 means it is unknown, or is the
        // common-service name.
        int sid = getServiceId(sname);
        if (sid == -1) {
            // In common development mode an unconfigured service is an error; otherwise the type
            // is mapped to an app id instead.
            if ("true".equals(AccountsConfiguration.getConfiguration("is.common.development.mode", "false"))) {//No I18N
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            } else {
                // CSUtil maps the type to an app id string, which is parsed and turned into a
                // service name; with no mapping the result is null.
                String subt = CSUtil.getServiceAppID(subServiceType);
                if (subt != null) {
                    return getServiceName(Integer.parseInt(subt));
                } else {
                    return null;
                }
            }
        }
        // Returned only when the name taken from the enum belongs to a configured service.
        return sname;
    }
}
