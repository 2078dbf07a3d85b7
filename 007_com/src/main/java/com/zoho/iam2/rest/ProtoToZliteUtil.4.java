package com.zoho.iam2.rest;
import com.adventnet.iam.EnterpriseDomain;
import com.adventnet.iam.Event;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.ISCTicket;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.OrgIPRange;
import com.adventnet.iam.OrgInvitation;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.Role;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.UserPhone;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.protobuf.JsonFormat;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts protocol buffer messages into the map-based Zlite objects used by
 * the REST layer.
 */
public class ProtoToZliteUtil {
    private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());

    public static List<LoginRecord> toLoginRecords(List<Map<String, Object>> aas) {
        if (aas != null) {
            Map<String, Map> recordMap = new HashMap<String, Map>(aas.size());
            for (Map<String, Object> aa : aas) {
                String tokenDigest = (String) aa.get("TOKEN_DIGEST");
                if (Util.isValid(tokenDigest)) {
                    // CREATED_TIME is parsed from its string form, so it may arrive as any type
                    // that prints as a decimal long. A missing value becomes "null" and throws
                    // NumberFormatException.
                    long createdTime = Long.parseLong(String.valueOf(aa.get("CREATED_TIME")));
                    // Rows sharing a token digest fold into one record. Only the first usable row
                    // supplies the service, IP, agent and referrer; later rows only widen the time
                    // span.
                    if (recordMap.containsKey(tokenDigest)) {

                        Map map = recordMap.get(tokenDigest);
                        if (map.containsKey("START_TIME")) {
                            long fromTime = (Long) map.get("START_TIME");
                            long toTime = createdTime;

                            // Rows can arrive in any time order. Swapping keeps START_TIME at the
                            // earliest time seen and makes the duration non-negative.
                            if (fromTime > toTime) {
                                long temp = toTime;
                                toTime = fromTime;
                                fromTime = temp;
                            } 

                            long duration = toTime - fromTime;
                            // DURATION keeps the widest span from the earliest start. For rows at
                            // 100, 160 and 130, the start stays 100 and DURATION is 60, not 30.
                            // For rows at 160 then 100, the start becomes 100 and DURATION is 60.
                            if (!map.containsKey("DURATION") || (map.containsKey("DURATION") && duration > (Long) map.get("DURATION"))) {
                                map.put("DURATION", duration);
                            }

                            map.put("START_TIME", fromTime);
                        }
                    } else {
                        if (Util.isValid(String.valueOf(aa.get("APP_ID")))) {
                            Map map = new HashMap<String, Object>(5);
                            // APP_ID must be an Integer here; any other boxed type fails the cast.
                            Service service = Util.SERVICEAPI.getService(((Integer) aa.get("APP_ID")).intValue());
                            map.put("SERVICE_NAME", service.getServiceName());
                            map.put("IP_ADDRESS", aa.get("IP_ADDRESS"));
                            map.put("USER_AGENT", aa.get("USER_AGENT"));
                            map.put("REFERRER", aa.get("REFERRER"));
                            map.put("START_TIME", createdTime);
                            map.put("TOKEN_DIGEST", tokenDigest);

                            recordMap.put(tokenDigest, map);
                        }
                    }
                }
            }
            if (recordMap.size() > 0) {
                // Records are keyed by start time so they can be listed newest first once the
                // times are sorted.
                Map<Long, LoginRecord> lrMap = new HashMap<Long, LoginRecord>(recordMap.size());
                List<Long> timeSort = new ArrayList<Long>(recordMap.size());
                Iterator<Map.Entry<String, Map>> iterator = recordMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Map> next = iterator.next();
                    LoginRecord lr = new LoginRecord(next.getValue());
                    timeSort.add(lr.getStartTime());
                    lrMap.put(lr.getStartTime(), lr);
                }

                Collections.sort(timeSort, Collections.reverseOrder());
                List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(recordMap.size());
                for (Long time : timeSort) {
                    loginRecords.add(lrMap.get(time));
                }
                return loginRecords;
            }
        }
        // Returns null, not an empty list, when the input is null or no row yields a record.
        return null;
    }

    // OrgIPRange
    public static OrgIPRange toOrgIPRange(String zaid, String roleName, List<AccountsProto.Account.AuthDomain.AuthorizedIp> aips) {
        Map map = new HashMap<String, Object>(3);
        map.put("ZOID", zaid);
        map.put("ROLE_ID", ProtoConverterUtil.getUserRole(roleName));
        // The IP list entry is added only when there are authorized IPs, so readers must allow it
        // to be absent.
        if (aips != null && aips.size() > 0) {
            ArrayList<IPRange> list = new ArrayList<IPRange>(aips.size());
            Iterator<AccountsProto.Account.AuthDomain.AuthorizedIp> orgAIPsIt = aips.iterator();
            while (orgAIPsIt.hasNext()) {
                AccountsProto.Account.AuthDomain.AuthorizedIp aip = orgAIPsIt.next();
                // The range's created time is taken from the authorized IP's modified time.
                list.add(toIPRange(aip.getIpid(), aip.getFromIp(), aip.getToIp(), aip.getModifiedTime(), aip.getName(), null));
            }
            map.put("com.adventnet.iam.IPRange", list);
        }
        return new OrgIPRange(map);
    }

    public static IPRange toIPRange(AccountsProto.Account.User.UserAuthorizedIp uaip) {
        if (uaip != null) {
            return toIPRange(uaip.getIpid(), uaip.getFromIp(), uaip.getToIp(), uaip.getCreatedTime(), uaip.getIpName(), uaip.getUserAgent(), uaip.getAllowedClients(), uaip.getExpiryTime(), uaip.getIpType());
        }
        return null;
    }

    // IPRange
    public static IPRange toIPRange(long ipid, String fromIp, String toIp, long createdTime, String name, String userAgent) {
        // Defaults for ranges without client data: allowed clients -1, expiry 0 and the ALLOW
        // type.
        return toIPRange(ipid, fromIp, toIp, createdTime, name, userAgent, -1, 0L, AccountsConstants.IPType.ALLOW.getIntType());
    }

    public static IPRange toIPRange(long ipid, String fromIp, String toIp, long createdTime, String name, String userAgent, int allowedClients, long expiry_time, int ip_type) {
        Map map = new HashMap<String, Object>(11);
        map.put("IPID", ipid);
        // Only IPv4 strings get a numeric form. Any other address stores -1 and is kept only in
        // the string fields.
        map.put("FROM_IP", IAMUtil.isIP4(fromIp) ? IPUtil.IP_LONG(fromIp) : -1L);
        map.put("TO_IP", IAMUtil.isIP4(toIp) ? IPUtil.IP_LONG(toIp) : -1L);
        map.put("FROM_IPSTR", fromIp);
        map.put("TO_IPSTR", toIp);
        map.put("CREATED_TIME", createdTime);
        map.put("NAME", name);
        map.put("USER_AGENT", userAgent);
        map.put("ALLOWED_CLIENTS", allowedClients);
        map.put("EXPIRY_TIME", expiry_time);
        map.put("IP_TYPE", ip_type);
        return new IPRange(map);
    }

    public static Invitation toOrgInvitation(String zaid, AccountsProto.Account.Invitation inv) {
        if (inv != null) {
            Map map = new HashMap<String, Object>(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            return new Invitation(map);
        }
        return null;
    }

    /**
     * Builds the same fields as toOrgInvitation, but as an OrgInvitation.
     */
    public static OrgInvitation _toOrgInvitation(String zaid, AccountsProto.Account.Invitation inv) {
        if (inv != null) {
            Map map = new HashMap<String, Object>(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            return new OrgInvitation(map);
        }
        return null;
    }

    public static com.adventnet.iam.Invitation toInvitation(String zaid, AccountsProto.Account.Invitation inv, AccountsProto.Account.Invitation.InvitationDetails invDet) {
        if (inv != null) {
            Map map = new HashMap<String, Object>(4);
            map.put("EMAIL_ID", inv.getEmailId());
            map.put("ZOID", zaid);
            map.put("CREATED_TIME", inv.getCreatedTime());
            map.put("INVITE_STATUS", inv.getInviteStatus());
            map.put("ACCEPT_URL", inv.getFromUrl());
            map.put("IDP", inv.getIdp());
            map.put("INVITATION_STATUS", inv.getInviteStatus());
            // Without details, invite status 2 marks the invitation inactive (0); every other
            // status counts as active (1).
            map.put("IS_ACTIVE", (inv.getInviteStatus() == 2 ? 0 : 1));
            map.put("FIRST_NAME", inv.getFirstName());
            map.put("LAST_NAME", inv.getLastName());

            // Invitation details override ACCEPT_URL, INVITATION_STATUS and IS_ACTIVE set from the
            // invitation above.
            if (invDet != null) {
                map.put("ZAAID", invDet.getZaaid());
                map.put("ACCEPT_URL", invDet.getAcceptUrl());
                map.put("REJECT_URL", invDet.getRejectUrl());
                map.put("INVITED_BY", invDet.getInvitedBy());
                map.put("ROLE_NAME", invDet.getRoleName());
                map.put("INVITATION_STATUS", invDet.getRejectStatus());
                map.put("IS_ACTIVE", invDet.getStatus());
                map.put("ARGS_DATA", invDet.getArgsData());
                map.put("ORG_ROLE", invDet.getOrgRole());
                map.put("INVITATION_ID", invDet.getAppaccountInvitationId());
                map.put("INVITE_RESEND_COUNT", invDet.getResendLimit());
                map.put("EXPIRY_DAYS", AccountsConfiguration.CONFIRMATION_PERIOD.toIntValue());
                
                // ARGS_DATA must be a JSON object when present. Malformed text throws from the
                // JSONObject constructor and is not caught here.
                if(IAMUtil.isValid(invDet.getArgsData())){
                    JSONObject argsDataJSON =  new JSONObject(invDet.getArgsData());
                    if(argsDataJSON.has("invitation_language")){
                        map.put("INVITATION_LANGUAGE", argsDataJSON.getString("invitation_language"));
                    }                
                }
            }
            return new com.adventnet.iam.Invitation(map);
        }
        return null;
    }

    // OrgUPAuthToken
    public static OrgUPAuthToken toOrgUPAuthToken(AgentResourceProto.ZAID.ZUID.OrgUPAuthToken orgUpAuthToken) {
        if (orgUpAuthToken != null) {
            Map map = new HashMap<String, Object>(6);
            map.put("ZUID", orgUpAuthToken.getZuid());
            // ZOID comes from the token's parent ZAID.
            map.put("ZOID", orgUpAuthToken.getParent().getZaid());
            map.put("AUTH_TOKEN", orgUpAuthToken.getAuthToken());
            map.put("REGISTERED_TIME", orgUpAuthToken.getCreatedTime());
            map.put("LAST_UPDATED_TIME", orgUpAuthToken.getModifiedTime());
            map.put("VALID_UPTO", orgUpAuthToken.getValidityUpto());
            return new OrgUPAuthToken(map);
        }
        return null;
    }

    public static Role toRole(String serviceName, AppResourceProto.App.AppSystemRole ar) {
        if (ar != null) {
            Map map = new HashMap<String, Object>(5);
            map.put("ROLE_ID", ar.getRoleId());
            map.put("ROLE_NAME", ar.getSystemRoleName());
            map.put("SERVICE_ID", ProtoUtil.getServiceId(serviceName));
            map.put("ROLE_DESCRIPTION", ar.getDescription());
            map.put("CREATED_TIME", ar.getCreatedTime());
            // Roles built from app system roles are never marked as default.
            map.put("IS_DEFAULT", 0);

            return new Role(map);
        }
        return null;
    }

    public static UserSession toUserSession(AccountsProto.Account.User.UserAllDomainsToken uADT, String apiToken) {
        if (uADT != null) {
            return toUserSession(uADT.getParent().getZuid(), uADT.getToken(), uADT.getIpAddress(), uADT.getCreatedTime(), uADT.getUserAgent(), apiToken);
        }
        return null;
    }

    private static UserSession toUserSession(String zuid, String ticket, String ipAddress, long createdTime, String userAgent, String apiToken) {
        Map map = new HashMap<String, Object>(4);
        map.put("ZUID", zuid);
        try {
            ticket = CryptoUtil.EAREncrypt("iamsecret", ticket, true);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while encrypting session ticket", e);
        }
        map.put("TICKET", ticket);
        map.put("IP_ADDRESS", ipAddress);
        map.put("GENERATED_TIME", createdTime);
        if (Util.isValid(userAgent)) {
            map.put("USER_AGENT", userAgent);
        }
        if (Util.isValid(apiToken)) {
            map.put("API_TOKEN", apiToken);
        }

        return new UserSession(map);
    }

    public static List<UserSession> toUserSessions(AccountsProto.Account.User.AuthToken[] ats) {
        if (ats != null) {
            List<UserSession> userSessions = new ArrayList<UserSession>();
            for (AccountsProto.Account.User.AuthToken at : ats) {
                Map map = new HashMap<String, Object>(4);
                map.put("ZUID", at.getParent().getZuid());
                map.put("TICKET", at.getToken());
                map.put("IP_ADDRESS", at.getIpAddress());
                map.put("GENERATED_TIME", at.getCreatedTime());
                map.put("USER_AGENT", at.getUserAgent());
                userSessions.add(new UserSession(map));
            }
            return userSessions;
        }
        return null;
    }

    public static Event toEvent(String listenerId, AuditResourceProto.ResourceAuditTemplate ra) {
        if (ra != null) {
            Map map = new HashMap<String, Object>(9);
            // Audits with no valid ZUID are stored with -1.
            map.put("ZUID", IAMUtil.isValid(ra.getZuid()) ? ra.getZuid() : -1);
            map.put("TICKET", ra.getTokenDigest());
            map.put("IP_ADDRESS", ra.getRemoteIp());
            // The operation must match a Transferer.Method name after upper-casing. Otherwise
            // valueOf throws IllegalArgumentException, and a null operation throws
            // NullPointerException.
            Transferer.Method method = Transferer.Method.valueOf(ra.getOperation().toUpperCase());
            String operation = method.name();
            map.put("OPERATION", operation);
            map.put("THREAD_ID", ra.getThreadId());
            //Updating service name in case of userupdate listener.
            map.put("OLD_DATA", toData(listenerId, ra.getResourceType(), ra.getOldData()));
            map.put("NEW_DATA", toData(listenerId, ra.getResourceType(), ra.getNewData()));
            map.put("AUDITED_TIME", ra.getAuditedTime());

            // The statement joins resource type and method name, so resource type T with method M
            // gives "T_M".
            String statement = ra.getResourceType() + "_" + method.name();
            map.put("STATEMENT", statement);

            return new Event(map);
        }
        return null;
    }

    private static String toData(String listenerId, String resourceType, String data) {
        // Only account-member rows seen by the user update listener are enriched. Every other
        // combination returns the data unchanged.
        if (("USERUPDATELISTENER").equalsIgnoreCase(listenerId) && Accounts.RESOURCE.ACCOUNTMEMBER.table().equalsIgnoreCase(resourceType)) {
            AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder builder = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
            try {
                JSONArray dataJsonArray = new JSONArray(data);
                if (dataJsonArray.length() > 0) {
                    JSONArray newDataJsonArray = new JSONArray();
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject dataJson = (JSONObject) dataJsonArray.get(i);
                        // Each JSON element is merged into the same builder, so the parent check
                        // reads what the merges so far have produced.
                        JsonFormat.merge(dataJson.toString(), builder);
                        if (builder.hasParent()) {
                            AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(builder.getParent().getZaid(), builder.getParent().getZaaid()));
                            if (aa != null) {
                                // The app account is fetched per element to add its service name.
                                // Elements whose lookup returns null are passed through without
                                // it.
                                dataJson.put("service_name", aa.getAppName());
                            }
                        }
                        newDataJsonArray.put(dataJson);
                    }
                    return newDataJsonArray.toString();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,null,e);
            }

        }
        return data;
    }

    // Policy
    public static OrgPolicy toOrgPolicy(String zaid, AccountsProto.Account.Policy[] ps) {
        if (ps != null && ps.length > 0) {
            // The size is one more than the policy count to hold the ZOID entry.
            Map<String, Object> policyMap = new HashMap<String, Object>(ps.length + 1);
            for (AccountsProto.Account.Policy p : ps) {
                // Keys are upper-cased, so keys differing only in case collapse and the last one
                // wins.
                policyMap.put(p.getPolicyKey().toUpperCase(), p.getPolicyValue());
            }
            // Put after the policies, so a policy whose key upper-cases to ZOID is replaced by the
            // account id.
            policyMap.put("ZOID", zaid);
            return new OrgPolicy(policyMap);
        }
        return null;
    }

    public static ISCScope toISCScope(String serviceid, AppResourceProto.App.Scope scope) {
        if (scope != null) {
            Map map = new HashMap<String, Object>(6);
            map.put("SCOPE", scope.getScope());
            map.put("SCOPE_ID", scope.getScopeId());
            map.put("PARENT_SCOPE_ID", scope.getParentScopeId());
            map.put("DESCRIPTION", scope.getDescription());
            map.put("SERVICE_ID", serviceid);
            map.put("INTERNAL", scope.getInternal());
            map.put("EXPOSED", scope.getExposed());
            return new ISCScope(map);
        }
        return null;
    }

    // EnterpriseDomain
    public static EnterpriseDomain toEnterpriseDomain(String zaid, String domainName, String authSecret) throws IAMException {
        try {
            // A missing argument, a missing account or a non-matching secret all give null rather
            // than an exception.
            if (zaid == null || domainName == null || authSecret == null) {
                return null;
            }

            AccountsProto.Account account = Accounts.getAccountURI(zaid).GET();
            if (account == null) {
                return null;
            }
            AccountsProto.Account.AuthDomain ad = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(zaid, domainName).addSubResource(Accounts.RESOURCE.AUTHSECRET.table(),
                                   new Criteria(Accounts.RESOURCE.AUTHSECRET.AUTH_SECRET, authSecret)).addSubResource(
                                   Accounts.RESOURCE.AUTHORIZEDIP.table()));
            if (ad == null || ad.getAuthSecretCount() <= 0) {
                return null;
            }

            // Only the first returned secret is checked, and it must equal authSecret exactly.
            AccountsProto.Account.AuthDomain.AuthSecret as = ad.getAuthSecret(0);
            if (!authSecret.equals(as.getAuthSecret())) {
                return null;
            }

            Map map = new HashMap<String, Object>(9);
            map.put("DOMAIN_NAME", domainName);
            map.put("API_KEY", as.getAuthSecret());
            map.put("OWNER_ZUID", account.getCreatedBy());
            long ipid = -1;
            List<AccountsProto.Account.AuthDomain.AuthorizedIp> aips = ad.getAuthorizedIpList();
            if (aips != null && aips.size() > 0) {
                List<IPRange> ipList = new ArrayList<IPRange>(aips.size());
                Iterator<AccountsProto.Account.AuthDomain.AuthorizedIp> orgAIPsIt = aips.iterator();
                while (orgAIPsIt.hasNext()) {
                    AccountsProto.Account.AuthDomain.AuthorizedIp aip = orgAIPsIt.next();
                    // IPID records the first authorized IP's id, and stays -1 when the domain has
                    // none.
                    if (ipid == -1) {
                        ipid = aip.getIpid();
                    }
                    ipList.add(toIPRange(aip.getIpid(), aip.getFromIp(), aip.getToIp(), aip.getModifiedTime(), aip.getName(), null));
                }
                map.put("IPRANGE_LIST", ipList);
            }
            map.put("IPID", ipid);
            map.put("IS_INTERNAL", as.getIsInternal());
            map.put("SERVICE_NAME", as.getServiceName());
            map.put("IS_ACTIVE", account.getIsEnabled() ? 1 : 0);
            map.put("CREATED_TIME", account.getCreatedTime());
            map.put("MODIFIED_TIME", account.getModifiedTime());
            return new EnterpriseDomain(map);
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101,ex);
        }
    }

    // ISCTicket
    public static ISCTicket toISCTicket(AgentResourceProto.ZAID.ZUID.ISCTicket it) throws IAMException {
        try {
            if (it == null) {
                return null;
            }
            Map map = new HashMap<String, Object>(6);
            map.put("ZUID", it.getZuid());
            map.put("TICKET", it.getIscTicket());
            map.put("SCOPES", CSPersistenceAPIImpl.getISCTicketScopes(it.getIscTicket()));
            map.put("DISPLAY_NAME", it.getDisplayName());
            map.put("GENERATED_TIME", it.getCreatedTime());
            map.put("IP_ADDRESS", it.getIpAddress());
            // INTERNAL is stored as the string "true" only when the value is 1; any other value
            // gives "false".
            map.put("INTERNAL", it.getInternal() == 1 ? "true" : "false");

            return new ISCTicket(map);
        }
        catch (Exception ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public static Long getLastModifiedTime(Long modifiedTime1, Long modifiedTim2) {
        // Both arguments are unboxed, so a null throws NullPointerException; on a tie the second
        // is returned.
        return modifiedTime1 > modifiedTim2 ? modifiedTime1 : modifiedTim2;
    }

    public static List<UserPhone> toUserPhoneNumbers(AccountsProto.Account.User.UserMobile[] ums) {
        // Returns null for a null or empty array. A null element yields a null entry in the list.
        if (ums != null && ums.length > 0) {
            List<UserPhone> ups = new ArrayList<UserPhone>(ums.length);
            for (AccountsProto.Account.User.UserMobile um : ums) {
                ups.add(toUserPhoneNumber(um));
            }
            return ups;
        }
        return null;
    }

    public static UserPhone toUserPhoneNumber(AccountsProto.Account.User.UserMobile um) {
        if (um != null) {
            Map map = new HashMap<String, Object>(6);
            map.put("ZUID", um.getParent().getZuid());
            map.put("PHONE_NUMBER", um.getMobile());
            map.put("COUNTRY_CODE", um.getCountryCode());
            // The dial code is stored as a string.
            map.put("DIAL_CODE", "" + SMSUtil.getISDCode(um.getCountryCode()));
            map.put("IS_PRIMARY", um.getIsPrimary());
            map.put("IS_VERIFIED", um.getIsVerified());
            map.put("CREATED_TIME", um.getCreatedTime());
            map.put("MODIFIED_TIME", um.getModifiedTime());
            map.put("MODE", um.getMode());
            return new UserPhone(map);
        }
        return null;
    }

    // ServiceOrg
    public static com.adventnet.iam.ServiceOrg toServiceOrg(AccountsInternalProto.ServiceOrgType.ServiceOrg so) {
        if (so == null) {
            return null;
        }
        // Only the first sub-service is used; a service org with none makes the indexed getter
        // throw.
        return toServiceOrg(so, so.getServiceOrgSubService(0));
    }

}
