/*
 * Collects audit helpers for the accounts server. isAuditable decides, from configuration and two
 * lazily compiled case-insensitive patterns, whether a non-GET operation on a resource type is
 * recorded. addAudit builds a ResourceAuditTemplate from the request arguments, resolves the
 * owner's zuid and zaid, and hands it to the audit API. It then calls changeResourceUpdatedTime,
 * which stamps the listeners whose resource-type pattern names the audited table; getEvents later
 * compares that stamp with the listener's last-notified time to pull new audits. The other methods
 * page change history from month-suffixed tables, count confirmation mails in the cache, list a
 * user's used services, record feature statistics and look up display names for audited entities.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMAuditVO;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.audit.RequestAuditInfo;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceAuditTransferInterface;
import com.zoho.resource.ResourceException;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.util.logs.LogsRequestThreadlocal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditUtil {

    private static final Logger LOGGER = Logger.getLogger(AuditUtil.class.getName());
    /**
     * Compiled on the first call to isAuditable from the resource-exclude-audit property and
     * matched against "<resourceType>_<METHOD>", e.g. "user_DELETE". It stays null while auditing
     * is disabled, and setDisableResourcePattern can replace it.
     */
    private static Pattern disableResourcePattern = null;
    /**
     * Compiled on first use from RESOURCESPACE_DISABLE_AUDIT and matched against
     * "<zaid>_<resourceType>_<METHOD>", so an exclusion can be limited to one account.
     */
    private static Pattern disableResourceSpacePattern = null;
    /**
     * Lower-cased table names taken from listener resource-type patterns.
     * changeResourceUpdatedTime fills it whenever it finds it empty, and it is reused after that.
     */
    private static Set<String> tables = new HashSet<>();

    /**
     * Returns false when auditing is disabled globally, for every GET, and when either exclusion
     * pattern matches the whole key. The patterns are built only while auditing is enabled, and
     * the check on disabled comes first, so a pattern that was never built is not dereferenced.
     * Example: zaid "123", type "user" and PUT test "user_PUT" and "123_user_PUT"; matches()
     * requires the pattern to cover the whole string.
     */
    public static boolean isAuditable(String zaid, String resourceType, Transferer.Method method) {
        boolean disabled = AccountsConfiguration.DISABLE_AUDIT.toBooleanValue();

        if (!disabled && disableResourcePattern == null) {
            RESTProperties rp = RESTProperties.getInstance("accounts");
            String disabledResources = rp.getResourceExcludeAudit();
            LOGGER.log(Level.INFO, "disabledResources : {0}", disabledResources);
            disableResourcePattern = Pattern.compile(disabledResources, Pattern.CASE_INSENSITIVE);
        }

        if (!disabled && disableResourceSpacePattern == null) {
            disableResourceSpacePattern = Pattern.compile((String) AccountsConfiguration.RESOURCESPACE_DISABLE_AUDIT.getValue(), Pattern.CASE_INSENSITIVE);
        }
        return !disabled && method != Transferer.Method.GET && !disableResourcePattern.matcher(resourceType + "_" + method.name()).matches() && !disableResourceSpacePattern.matcher(zaid + "_" + resourceType + "_" + method.name()).matches();
    }

    /**
     * Builds a resource audit entry and sends it to the audit API.
     *
     * @param args                request details (thread name, auth token, remote address, etc.)
     * @param zaid                (opt) defaults to "system"
     * @param resourceType        audited resource type
     * @param method              operation performed
     * @param appName             (opt)
     * @param restURL             (opt)
     * @param excludeNotification prefixes the resource type so listeners skip it
     */
    public static void addAudit(ResourceAuditTransferInterface.Args args, String zaid, String resourceType, Transferer.Method method, String appName, String restURL, boolean excludeNotification, String oldData, String newData, String columns, String zaaid, String zsoid, String orgType, JSONArray parent) throws ResourceException, JSONException {
        // A missing zaid is audited under the literal "system".
        if (zaid == null || zaid.isEmpty()) {
            zaid = "system";
        }
        String changehistoryidentifier = null;
        String ownerZaid = null;
        AuditResourceProto.ResourceAuditTemplate.Builder auditBuilder = AuditResourceProto.ResourceAuditTemplate.newBuilder().setZaid(zaid);
        if (args.getZuid() != null) {
            auditBuilder.setZuid(args.getZuid());
        }
        // The app name is stored as its numeric service id.
        if (appName != null) {
            int appId = Util.getServiceId(appName);
            auditBuilder.setAppId(appId);
        }
        if (args.getRequestId() != null) {
            auditBuilder.setRequestId(args.getRequestId());
        }
        if (args.getRemoteAddr() != null) {
            auditBuilder.setRemoteIp(args.getRemoteAddr());
        }
        if (args.getUserAgent() != null) {
            auditBuilder.setUserAgent(args.getUserAgent());
        }
        String pageURL = null;
        String agentServerReqId = null;
        String referrer = null;
        // When the request carried an audit XML string, its user agent overrides the one from
        // args. Its page URL, agent-server request id and referrer are passed to the audit API
        // call and are not set on the template.
        if (com.zoho.accounts.internal.util.Util.isValid(args.getAuditXMLString())) {
            IAMAuditVO auditVO = new IAMAuditVO();
            auditVO.initialize(args.getAuditXMLString());
            String userAgentStr = auditVO.getUserAgent();
            if (com.zoho.accounts.internal.util.Util.isValid(userAgentStr)) {
                auditBuilder.setUserAgent(userAgentStr);
            }
            pageURL = auditVO.getPageURL();
            agentServerReqId = auditVO.getAgentServerRequestId();
            referrer = auditVO.getReferrer();
        }

        // A failure while setting the token digest is only logged, and the audit goes ahead
        // without it.
        if (args.getAuthToken() != null) {
            try {
                auditBuilder.setTokenDigest(args.getAuthToken());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, null, ex);
            }
        }
        // The owner is resolved from the REST URL. For DELETE the old data is searched, and
        // otherwise the new data, because a deleted resource exists only in its old image. One
        // configured list gives the owner zuid and a second gives the owner zaid. Any failure here
        // is logged without stopping the audit.
        if (com.zoho.accounts.internal.util.Util.isValid(restURL)) {
            try {
                String resturi = Util.getRestUri(restURL);
                if (Util.isValid(resturi)) {
                    URI uri = Accounts.getInstance(resturi);
                    changehistoryidentifier = changehistoryFilteredResourceName(uri, (method == Transferer.Method.DELETE ? oldData : newData), AccountsConfiguration.CHANGEHISTORY_FILTER_RESTURL_RESOURCENAME.valueList);
                    if (changehistoryidentifier != null) {
						auditBuilder.setOwnerZuid(changehistoryidentifier);
                    }
                    ownerZaid = changehistoryFilteredResourceName(uri, (method == Transferer.Method.DELETE ? oldData : newData), AccountsConfiguration.CHANGEHISTORY_FILTER_RESTURL_RESOURCENAME_OWNERZAID.valueList);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while Getting owner zuid", e);
            }
        }
        if (oldData != null) {
            auditBuilder.setOldData(oldData);
        }
        if (newData != null) {
            auditBuilder.setNewData(newData);
        }
        // Thread names longer than 250 characters are cut to their first 250.
        String threadId = args.getThreadName();
		if (threadId.length() > 250) {
            threadId = threadId.substring(0, 250);
        }

        // The resource type is lower-cased; with excludeNotification it also gets the "x___"
        // prefix, so "User" becomes "x___user".
        String rtype = resourceType.toLowerCase();
        if (excludeNotification) {
			rtype = "x___" + rtype;
        }

        // The audited time falls back to args.getTime() when getAuditedTime() returns -1.
        auditBuilder. setResourceType(rtype).setOperation(method.name()).setRestUrl(restURL).setThreadId(threadId).setAppIp(com.zoho.accounts.internal.util.Util.getIpAddress()).setAuditedTime(args.getAuditedTime() != -1 ? args.getAuditedTime() : args.getTime());

        AuditResourceProto.ResourceAuditTemplate ra = auditBuilder.build();
		LOGGER.log(Level.FINE, "ResourceAudit : {0}", ra);
		
		// Resolve the owner's zaid from the current request info or the owner user
		RequestAuditInfo rai = RequestAuditInfo.getOrReInitThreadLocal();
		// If an owner zuid was found but no owner zaid, the zaid comes from the thread's request
		// info when that request's Zuid equals the owner, which avoids a user lookup. Otherwise it
		// is read from the user record and stays null if no valid user is found.
		if (Util.isValid(changehistoryidentifier) && !Util.isValid(ownerZaid)) {
			if (changehistoryidentifier.equalsIgnoreCase(rai.toJSON().optString("Zuid"))) {
				ownerZaid = rai.toJSON().getString("Zaid");
			} else {
				User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(changehistoryidentifier);
				ownerZaid = IAMUtil.isValid(user) ? user.getZaid() : null;
			}
		}
		
        try {            
			// The request info is marked final before the audit API receives the template. The
			// finally block clears the thread's request info whether or not the call succeeded, so
			// later work on the same thread starts clean. A failure is logged together with the
			// template and is not rethrown.
			rai.markFinal();
			AuditProxy.getAuditAPI().doResourceAudit(ra, args.getUserIp(), columns, zaaid, zsoid, orgType, parent, args.getAutoId(), pageURL, referrer, agentServerReqId, ownerZaid);
        } catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception:ResourceAudit : {0}", ra);
            LOGGER.log(Level.WARNING, null, ex);
        } finally {            
			rai.clearCurrentThreadInfo();
        }

        // The listener timestamp is updated with the original resource type, not the lower-cased
        // or prefixed one, and this happens after the audit attempt whatever its outcome.
        changeResourceUpdatedTime(resourceType, method.name());
    }

    /**
     * Marks a resource type as changed by setting the last-updated time of matching listeners;
     * getEvents compares that time with each listener's last-notified time.
     */
    public static void changeResourceUpdatedTime(String resourceType, String operation) {

        // The disable.listener setting turns this off entirely.
        if ((Boolean) AccountsConfiguration.getConfigurationTyped("disable.listener", false)) {
            return;
        }

        try {
            // The table set is built only while it is empty. Each listener pattern is split on "|"
            // into alternatives, and from each alternative the text before the first "_" is
            // lower-cased and stripped of a leading "^". Example: "^user_PUT|^email_DELETE" adds
            // "user" and "email".
            if (!Util.isValidCollection(tables)) {
                SystemResourceProto.Listener[] listeners = (SystemResourceProto.Listener[]) RestProtoUtil.GETS(SystemResource.getListenerURI());
                if (listeners != null) {
                    for (SystemResourceProto.Listener lis : listeners) {
                        String pattern = lis.getResourceTypePattern();
                        if (com.zoho.accounts.internal.util.Util.isValid(pattern)) {
                            if (pattern.contains("|")) {
                                String[] tableOps = pattern.split("\\|");
                                for (String tableOp : tableOps) {
                                    String table = tableOp.split("_")[0].toLowerCase();
                                    table = table.startsWith("^") ? table.substring(1, table.length()) : table;
                                    tables.add(table);
                                }
                            } else {
                                String table = pattern.split("_")[0].toLowerCase();
                                table = table.startsWith("^") ? table.substring(1, table.length()) : table;
                                tables.add(table);
                            }
                        }
                    }
                }
            }
            // Only resource types named by some listener reach the database.
            if (tables.contains(resourceType.toLowerCase())) {

                String sql = CSUtil.getStatement("update.listener.lastupdatedtime");
                // The statement's RLIKE is replaced by the regex operator of the configured
                // database, looked up by the upper-cased DBName.
                sql = sql.replace("RLIKE", AccountsConstants.DbOperator.valueOf(PersistenceInitializer.getConfigurationValue("DBName").toUpperCase()).getRegexOperator());
                long time = System.currentTimeMillis();
                String resourceSpace = RESTProperties.getInstance("accounts").getResourceSpace(SystemResource.RESOURCE.LISTENER.table());
                // The key passed is "<resourceType>_<operation>", e.g. "user_PUT", and the time is
                // the current clock. Errors are logged and never reach the auditing caller.
                int updatedRows = DBUtil.getDataSourceBean(resourceSpace).executeUpdate(sql, time, resourceType + "_" + operation);
                LOGGER.log(Level.FINE, "Updated Rows : {0}, Time : {1}, Resource Type : {2}, Operation : {3}", new Object[]{updatedRows, time, resourceType, operation});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Returns the audits for a listener in a window that ends 20 seconds before now, or null when
     * the listener is not found. Audits are fetched only when last-updated is newer than
     * last-notified. For any existing listener, last-notified is then set to the window end, so
     * the next call starts where this one stopped.
     */
    public static List<AuditResourceProto.ResourceAuditTemplate> getEvents(String listenerName) throws Exception {
        long time = System.currentTimeMillis() - 20000;
        SystemResourceProto.Listener lis = SystemResource.getListenerURI(listenerName).GET();
        if (lis != null) {
            List<AuditResourceProto.ResourceAuditTemplate> resourceAudits = null;
            if (lis.getLastUpdatedTime() > lis.getLastNotifiedTime()) {
                String sql = CSUtil.getStatement("select.resourceaudit");
                RESTProperties rp = RESTProperties.getInstance("accounts");
                String resourceSpace = rp.getResourceSpace(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
                TemplateTableInterface tti = (TemplateTableInterface) rp.getTemplateTableClassMap().get(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
                // The statement and its index name are pointed at the current instance of the
                // audit template table.
                sql = String.format(sql, "_" + tti.getInstanceID());
                sql= sql.replace("IAMResourceAudit_ATndx",
						 AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.sqlname() + "_ATndx_" + tti.getInstanceID());
                // The window start is capped by this limit. With the default of 3600000 ms, a
                // listener last notified two hours before the window end reads only the last hour,
                // while one notified ten minutes before reads from that notification.
                int limit = Integer.parseInt(AccountsConfiguration.getConfiguration("fetching.data.time", "3600000")); // default 1
                // hour
                long timeLL = time - lis.getLastNotifiedTime() > limit ? time - limit : lis.getLastNotifiedTime();
                // The bound parameters are the listener's pattern, the window start and the window
                // end.
                ResultTableHandler rt = DBUtil.getDataSourceBean(resourceSpace).executeQuery(ResultTableHandler.class, sql, lis.getResourceTypePattern(), timeLL, time);
                if (rt != null && !rt.isEmpty()) {
                    resourceAudits = new ArrayList<>(rt.rows.size());
                    AuditResource.ResourceAuditTemplateURI resourceAuditURI = AuditResource.getResourceAuditTemplateURI();
                    String resourceAuditURIString = resourceAuditURI.toString();
                    // Each result row is copied into a Row named for the instance table and then
                    // converted to a ResourceAuditTemplate message.
                    for (Object[] values : rt.rows) {
                        Map<String, Object> map = rt.convertToMap(values);
                        Row row = new Row(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.sqlname() + "_" + tti.getInstanceID());
                        for (Map.Entry<String, Object> e : map.entrySet()) {
                            row.set(e.getKey(), e.getValue());
                        }
                        resourceAudits.add((AuditResourceProto.ResourceAuditTemplate) DBUtil.getMessage(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table(), row, resourceAuditURI, resourceAuditURIString));
                    }
                }
            }
            // The PUT body sets only the last-notified time.
            SystemResource.getListenerURI(listenerName).PUT(SystemResourceProto.Listener.newBuilder().setLastNotifiedTime(time).build());
            return resourceAudits;
        }
        return null;
    }

    /**
     * Path prefixes checked by isUnAuthURI with startsWith.
     */
    private static final String[] UNAUTH_URI_PREFIXES = {"/signin/v2/", "/password/v2/", "/resetip/v1/", "/webclient/v1/"}; //No I18N

    /**
     * Whether the request URI is one served before a session exists (sign-in, recovery, reset of
     * the allowed IP, the web client's pages), where the user is known only from the request's
     * own authorization.
     */
    public static boolean isUnAuthURI(String uri) {
        // A null URI gives false.
        if (uri != null) {
            for (String prefix : UNAUTH_URI_PREFIXES) {
                if (uri.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Pattern getDisableResourcePattern() {
        return disableResourcePattern;
    }

    /**
     * Replaces the pattern that isAuditable uses. Setting null makes the next enabled isAuditable
     * call compile it again from properties.
     */
    public static void setDisableResourcePattern(Pattern aDisableResourcePattern) {
        disableResourcePattern = aDisableResourcePattern;
    }

    public static Pattern getDisableResourceSpacePattern() {
        return disableResourceSpacePattern;
    }
    
    /**
     * Returns one page of change history for a zuid from the month table that holds
     * lastModifiedTime. It returns null when nothing is found, when the time is earlier than the
     * configured enable time, when the statement is missing, or when a query fails. The page size
     * is 10 and start is the offset.
     */
    public static ResultTableHandler getResourceAudit(long lastModifiedTime,String zuid, int start) throws Exception{
        if (lastModifiedTime >= Long.valueOf(AccountsConfiguration.getConfiguration("resourceaudit.changehistory.enabletime", "null"))) {
            String sql = CSUtil.getStatement("select.resourceaudit.changehistory");
            if(com.zoho.accounts.internal.util.Util.isValid(sql)) {
                Calendar cal = Calendar.getInstance();
                int end =10;
                Date lastModifieddate = new Date(lastModifiedTime);
                cal.setTime(lastModifieddate);
                int lastModifiedMonth = cal.get(Calendar.MONTH) + 1;
                int lastModifiedYear = cal.get(Calendar.YEAR);
                ResultTableHandler rt = null;
                String suffix = "";
                // The month is zero-padded to two digits: month 3 gives "_03_" followed by the
                // year, and month 11 stays "11".
                String month1 = lastModifiedMonth / 10 > 0 ? String.valueOf(lastModifiedMonth) : String.format("%02d", lastModifiedMonth);
                suffix += "_" + month1 + "_" + lastModifiedYear;
                sql = String.format(sql, suffix);
                String agentResourceSpace;
                try {
                     agentResourceSpace = RESTProperties.getInstance("accounts").getResourceSpace(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
                     // The arguments are the zuid, the "x_%" pattern, the offset and the page size
                     // of 10.
                     rt = (ResultTableHandler) DBUtil.getDataSourceBean(agentResourceSpace).executeQuery(ResultTableHandler.class, sql, zuid, "x_%", start, end);
                     return (rt != null && !rt.isEmpty()) ? rt : null;
                }catch(SQLException e) {
                    // SQLState 42S02 means the table was not found. In that case the same query is
                    // tried against the resource space named by oldCluster.resourceSpaceName, and
                    // null is returned if that space isn't configured. Any other SQL error, or a
                    // failed retry, is logged and leads to null.
                    if("42S02".equals(e.getSQLState())) {
                        try {                            
                            String oldAgentResourceSpace = AccountsConfiguration.getConfiguration("oldCluster.resourceSpaceName", null);
                            rt = com.zoho.accounts.internal.util.Util.isValid(oldAgentResourceSpace) ? (ResultTableHandler) DBUtil.getDataSourceBean(oldAgentResourceSpace).executeQuery(ResultTableHandler.class, sql, zuid, "x_%", start, end) : null;
                            return (rt != null && !rt.isEmpty()) ? rt : null;
                        }catch(Exception ex){
                            LOGGER.log(Level.WARNING, "Exception occured while fetching data from old resourcespace",ex);
                        }        
                    }
                    LOGGER.log(Level.WARNING, "SQLException occured while fetching data from current resourcespace",e);                    
                }catch(Exception ex){
                     LOGGER.log(Level.WARNING, "Exception occured while fetching data from current resourcespace",ex);
                }
            }
        }
        return null;
    }
    /**
     * Walks resourceList in order and returns the first identifier found. For each name it prefers
     * the URI's own identifier and otherwise uses the same key in the first object of data parsed
     * as a JSON array. Example: data "[{"user":"42"}]" with the list [user] gives "42" when the
     * URI has no user identifier. It returns null for an empty list or when no name matches.
     */
    public static String changehistoryFilteredResourceName(URI uri, String data, List<String> resourceList){
        if (!Util.isValidCollection(resourceList)) {
            return null;
        }
        for(String resource : resourceList) {
            if(uri.hasIdentifier(resource)) {
                return uri.getIdentifier(resource);
            } else if(IAMUtil.isValid(data)) {
                JSONArray jsonArr = new JSONArray(data);
                JSONObject jsonObj = jsonArr.optJSONObject(0);
                if(jsonObj != null && jsonObj.has(resource)) {
                    return jsonObj.optString(resource);
                }
            }
        }
        return null;
    }

    /**
     * When the cache is enabled, increments four counters in the optional pool: the overall and
     * per-service access counts, and the overall and per-service counts for the given day.
     */
    public static void incrementConfirmationCountInRedis(String day, String serviceName) {
        if (BeanProxy.isCacheEnabled()) {
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderAccessCountKey("all"));
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderAccessCountKey(serviceName));
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDatecountKey(day,"all"));
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDatecountKey(day,serviceName));
        }
    }

    /**
     * When the cache is enabled, increments the overall and per-service sent counts, and the
     * overall and per-service sent counts for the given day.
     */
    public static void incrementConfirmationMailSentInRedis(String day, String serviceName) {
        if (BeanProxy.isCacheEnabled()) {
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailSentKey("all"));
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailSentKey(serviceName));
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDateSentKey(day,"all"));
            MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDateSentKey(day,serviceName));
        }
    }

	/**
	 * Returns the service ids of the user's used accounts as a comma-separated string such as
	 * "3,7". Null accounts and services that can't be found are skipped. The result is "" when
	 * there are none or when the lookup throws.
	 */
	public static String getUsedServicesForCloseAccount(String zuid) {
		try {
			List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(zuid, true);
			StringBuilder services = new StringBuilder();
			boolean firstService = true;
			if (null != userAccounts && !userAccounts.isEmpty()) {
				for (UserAccount ua : userAccounts) {
					if (null != ua) {
						Service service = Util.SERVICEAPI.getService(ua.getServiceId());
						if (null != service) {
							if (firstService) {
								firstService = false;
							} else {
								services.append(",");
							}
							services.append(service.getServiceId());
						}
					}
				}
			}
			return services.toString();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception at Getting Used Accounts for Zuid-" + zuid, e);
			return "";
		}
	}
		
    /**
     * Sends a feature statistics audit for the current request unless
     * feature.statistics.<type>.enabled is false, where type is the lower-cased audit type. The
     * service name comes from the servicename parameter, or else from the request attribute. An
     * unknown service is sent as app id -1. Any exception is logged at SEVERE and swallowed.
     */
    public static void doAudit(String zaid, String zuid,String token,int requestType, int requestMode, int responseType, String responseCode, String responseMessage, AccountsAuditConstants.FeatureStatisticsAudit auditType) {
        try {
            if (!Boolean.parseBoolean(AccountsConfiguration.getConfiguration("feature.statistics." + auditType.toString().toLowerCase() + ".enabled", "true"))) {
                return;
            }
            HttpServletRequest request = IAMUtil.getCurrentRequest();
            String serviceName = IAMUtil.isValid(request.getParameter("servicename")) ? request.getParameter("servicename") : (String) request.getAttribute("servicename");
            Service service = Util.getServiceObject(serviceName);
            int appId = service != null ? service.getServiceId() : -1;
            AuditProxy.getAuditAPI().doFeatureStatisticsAudit(zaid, zuid, auditType.getAsInt(), appId, LogsRequestThreadlocal.getRequestID(), request.getRemoteAddr(), request.getHeader("User-Agent"), token, System.currentTimeMillis(), requestType, requestMode, responseType, responseCode, responseMessage, ClientPortalUtil.isClientServer());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Occurred while auditing :: {0} :: zaid - {1} ::  zuid :: {2}  feature :: {3}", new Object[]{e, zaid, zuid, auditType});
        }

    }

    /**
     * Returns a display name for an audited entity, taking the parent identifier from idenMap
     * under "parent" and the child identifier under the type itself. serviceorg and appaccount
     * need both identifiers, while account and group need only the child. user and the member
     * types ignore the map and return the primary email of ownerZuid. Missing identifiers, unknown
     * types, lookups that find nothing and exceptions all give null.
     */
    public static String getPrimaryInfo(String type ,Map<String ,String> idenMap, String ownerZuid){
        try {
            String identifier = idenMap.containsKey("parent") ? idenMap.get("parent") : null;
            String childIdentifier = idenMap.containsKey(type) ? idenMap.get(type) : null;
            switch (type) {
                case "serviceorg":
                    if(!IAMUtil.isValid(identifier) || !IAMUtil.isValid(childIdentifier)) {
                        return null;
                    }
                    // For serviceorg, the parent is read as an int and the child as a long.
                    ServiceOrg serviceOrg = IAMProxy._getIAMInstance().getServiceOrgAPI().getServiceOrg(IAMUtil.getInt(identifier), IAMUtil.getLong(childIdentifier));
                    return serviceOrg != null ? serviceOrg.getOrgName() : null;

                case "account":
                    if(!IAMUtil.isValid(childIdentifier)) {
                        return null;
                    }
                    Org org = IAMProxy._getIAMInstance().getOrgAPI().getOrg(IAMUtil.getLong(childIdentifier));
                    return org != null ? org.getOrgName() : null;

                case "group":
                    if(!IAMUtil.isValid(childIdentifier)) {
                        return null;
                    }
                    Group group = IAMProxy._getIAMInstance().getGroupAPI().getGroup(IAMUtil.getLong(childIdentifier));
                    return group != null ? group.getGroupName() : null;
                case "appaccount":
                    if (!IAMUtil.isValid(identifier) || !IAMUtil.isValid(childIdentifier)) {
                        return null;
                    }
                    Object obj = RestProtoUtil.GET(Accounts.getAppAccountURI(identifier, childIdentifier));
                    if(!IAMUtil.isValid(obj)) {
                        return null;
                    }
                    AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) obj;
                    return appAccount != null ? appAccount.getDisplayName() : null;
				case "user":
				case "accountmember":
				case "serviceorgmember":
				case "groupmember":
                    if (!IAMUtil.isValid(ownerZuid)) {
                        return null;
                    }
                    User user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(ownerZuid);
                    return user != null ? user.getPrimaryEmail() : null;
                default:
                    return null;

            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while get primary info iam table : ", e);
        }
        return null;
    }
}
