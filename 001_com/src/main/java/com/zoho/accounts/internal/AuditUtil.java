/*
 * Decides whether a resource write should be audited, builds and submits the audit record, and
 * marks listeners as having new events. Listeners later pull those events in a time window.
 * isAuditable is the gate and addAudit does the write. addAudit then calls
 * changeResourceUpdatedTime to stamp listener rows. getEvents compares a listener's last-updated
 * and last-notified times to choose the window to read and then advances the notified time. Two
 * lazily compiled exclusion patterns are shared static state. Other helpers read monthly
 * change-history tables, bump confirmation counters in the cache and list the services a user has
 * used.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.Service;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.DBUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceAuditTransferInterface;
import com.zoho.resource.ResourceException;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ResultTableHandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AuditUtil {

    private static final Logger LOGGER = Logger.getLogger(AuditUtil.class.getName());

    /**
     * Compiled on the first isAuditable call that runs with auditing enabled, then reused. It is
     * matched against "resourceType_METHOD".
     */
    private static Pattern disableResourcePattern = null;
    /**
     * Compiled lazily from configuration like the field above, but matched against
     * "zaid_resourceType_METHOD" so exclusions can target one account.
     */
    private static Pattern disableResourceSpacePattern = null;

    /**
     * Returns true only when auditing is globally on, the method is not GET, and neither pattern
     * matches the whole key, ignoring case. For example, zaid "123", resourceType "user" and PUT
     * are checked as "user_PUT" and "123_user_PUT".
     */
    public static boolean isAuditable(String zaid, String resourceType, Transferer.Method method) {

        boolean disabled = AccountsConfiguration.DISABLE_AUDIT.toBooleanValue();
        // When auditing is disabled the patterns stay null. The !disabled test at the start of the
        // return expression short-circuits before they are dereferenced.
        if (!disabled && disableResourcePattern == null) {

            RESTProperties rp = RESTProperties.getInstance("accounts");
            String disabledResources = rp.getResourceExcludeAudit();
            LOGGER.log(Level.INFO, "disabledResources : {0}", disabledResources);
            disableResourcePattern = Pattern.compile(disabledResources, Pattern.CASE_INSENSITIVE);
        }

        if (!disabled && disableResourceSpacePattern == null) {
            disableResourceSpacePattern = Pattern.compile((String) AccountsConfiguration.RESOURCESPACE_DISABLE_AUDIT.getValue(), Pattern.CASE_INSENSITIVE);
        }

        return (!disabled && method != Transferer.Method.GET && !disableResourcePattern.matcher(resourceType + "_" + method.name()).matches()
                && !disableResourceSpacePattern.matcher(zaid + "_" + resourceType + "_" + method.name()).matches());
    }

    public static void addAudit(ResourceAuditTransferInterface.Args args, String zaid, String resourceType, Transferer.Method method, String appName, String restURL, boolean excludeNotification, String oldData, String newData) throws ResourceException, JSONException {

        // Audits without an account are filed under the fixed zaid "system".
        if (zaid == null || zaid.isEmpty()) {
            zaid = "system";
        }
        String changehistoryidentifier = null;
        // The builder's setters are guarded by the null checks below, because protobuf setters
        // reject null values.
        AuditResourceProto.ResourceAuditTemplate.Builder auditBuilder = AuditResourceProto.ResourceAuditTemplate.newBuilder().setZaid(zaid);

        if (args.getZuid() != null) {
            auditBuilder.setZuid(args.getZuid());
        }
        if(appName != null){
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
        // Only a SHA-512 hex digest of the token is recorded. If hashing fails, the warning is
        // logged and the audit continues without a digest.
        if (args.getAuthToken() != null) {
            try {
                auditBuilder.setTokenDigest(CodecUtil.sha512Hex(new String[]{args.getAuthToken()}));
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, null, ex);
            }
        }
        
        // The owner zuid is derived from the REST URL. The URL is resolved to a resource URI, and
        // the first configured resource name present as an identifier supplies the value. Any
        // failure here is only logged.
        if (com.zoho.accounts.internal.util.Util.isValid(restURL)) { 
            try {
	        String resturi = Util.getRestUri(restURL);
	            if(Util.isValid(resturi)) {
		            URI uri = Accounts.getInstance(resturi);
    		        changehistoryidentifier = changehistoryFilteredResourceName(uri);
	                    if (changehistoryidentifier != null) {
                                auditBuilder.setOwnerZuid(changehistoryidentifier);
                            }
                    }
                } 
            catch(Exception e) {
 
                LOGGER.log(Level.WARNING, "Exception while Getting owner zuid", e);

                }
            }            
        if (oldData != null) {
            auditBuilder.setOldData(oldData);
        }
        if (newData != null) {
            auditBuilder.setNewData(newData);
        }
        // The thread name must be non-null. It is cut to its first 250 characters.
        String threadId = args.getThreadName();
        if (threadId.length() > 250) {
            threadId = threadId.substring(0, 250);
        }
        // The type is lowercased, and when notifications are excluded it gets a "x___" prefix, so
        // "User" becomes "x___user". getResourceAudit passes "x_%" to its query.
        String rtype = resourceType.toLowerCase();
        if (excludeNotification) {
            rtype = "x___" + rtype;
        }

        // Operation is the enum name, and the audited time comes from args rather than the current
        // clock.
        auditBuilder.setResourceType(rtype).setOperation(method.name()).setRestUrl(restURL).setThreadId(threadId).setAppIp(com.zoho.accounts.internal.util.Util.getIpAddress()).setAuditedTime(args.getTime());

        AuditResourceProto.ResourceAuditTemplate ra = auditBuilder.build();

        LOGGER.log(Level.FINE, "ResourceAudit : {0}", ra);

        // A failed submission is logged together with the record and not rethrown. The listener
        // timestamp below is still updated.
        try {
            AuditProxy.getAuditAPI().doResourceAudit(ra, args.getUserIp());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception:ResourceAudit : {0}", ra);
            LOGGER.log(Level.WARNING, null, ex);
        }

        // Passes the original resourceType, not the lowercased or prefixed one.
        changeResourceUpdatedTime(resourceType, method.name());
    }

    /**
     * Stamps listener rows with the current time using the key "resourceType_operation". The named
     * statement's RLIKE is replaced with the regex operator of the configured database, looked up
     * by the upper-cased DBName. The statement runs in the listener table's resource space. Every
     * exception is logged and swallowed, so callers never see failures.
     */
    public static void changeResourceUpdatedTime(String resourceType, String operation) {
        try {

            String sql = CSUtil.getStatement("update.listener.lastupdatedtime");
            sql = sql.replace("RLIKE", AccountsConstants.DbOperator.valueOf(PersistenceInitializer.getConfigurationValue("DBName").toUpperCase()).getRegexOperator());
            long time = System.currentTimeMillis();
            String resourceSpace = RESTProperties.getInstance("accounts").getResourceSpace(SystemResource.RESOURCE.LISTENER.table());
            int updatedRows = DBUtil.getDataSourceBean(resourceSpace).executeUpdate(sql, new Object[]{time, resourceType + "_" + operation});
            LOGGER.log(java.util.logging.Level.FINE, "Updated Rows : {0}, Time : {1}, Resource Type : {2}, Operation : {3}", new Object[]{updatedRows, time, resourceType, operation});
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Returns null when the listener does not exist. It also returns null, not an empty list, when
     * nothing changed or the query found no rows.
     */
    public static List<AuditResourceProto.ResourceAuditTemplate> getEvents(String listenerName) throws Exception {

        // The window ends 20 seconds before now. Audits stamped later than that fall into the next
        // call's window.
        long time = System.currentTimeMillis() - 20000;

        SystemResourceProto.Listener lis = SystemResource.getListenerURI(listenerName).GET();

        if (lis != null) {
            List<AuditResourceProto.ResourceAuditTemplate> resourceAudits = null;
            // Audit rows are queried only if something was stamped after the last notification.
            if (lis.getLastUpdatedTime() > lis.getLastNotifiedTime()) {
                String sql = CSUtil.getStatement("select.resourceaudit");
                RESTProperties rp = RESTProperties.getInstance("accounts");
                String resourceSpace = rp.getResourceSpace(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
                TemplateTableInterface tti = (TemplateTableInterface) rp.getTemplateTableClassMap().get(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
                // The template's instance id is appended to the table name and to the index name
                // in the statement, so both point at this instance's table.
                sql = String.format(sql, "_" + tti.getInstanceID());
                sql = sql.replace("IAMResourceAudit_ATndx", AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.sqlname() + "_ATndx_" + tti.getInstanceID());
                // The lookback cap defaults to 3600000 ms. With time 10,000,000 and lastNotified
                // 5,000,000, the gap of 5,000,000 exceeds the cap, so the lower bound becomes
                // 6,400,000. Otherwise it stays at lastNotified.
                int limit = Integer.parseInt(AccountsConfiguration.getConfiguration("fetching.data.time", "3600000"));
                long timeLL = (time - lis.getLastNotifiedTime()) > limit ? time - limit : lis.getLastNotifiedTime();
		ResultTableHandler rt = (ResultTableHandler) DBUtil.getDataSourceBean(resourceSpace).executeQuery(ResultTableHandler.class, sql, new Object[]{lis.getResourceTypePattern(), timeLL, time});
                if (rt != null && !rt.isEmpty()) {
                    resourceAudits = new ArrayList<>(rt.rows.size());
                    AuditResource.ResourceAuditTemplateURI resourceAuditURI = AuditResource.getResourceAuditTemplateURI();
                    String resourceAuditURIString = resourceAuditURI.toString();
                    // Each result row is copied column by column into a Row named after the
                    // instance table. DBUtil.getMessage then turns it into the audit proto.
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

            // The notified time advances to the window end even when no query ran or no rows came
            // back. Each call therefore starts where the previous one ended.
            SystemResource.getListenerURI(listenerName).PUT(SystemResourceProto.Listener.newBuilder().setLastNotifiedTime(time).build());

            return resourceAudits;
        }

        return null;
    }

    /**
     * @return the disableResourcePattern
     */
    public static Pattern getDisableResourcePattern() {
        return disableResourcePattern;
    }

    /**
     * @param aDisableResourcePattern Set to disableResourcePattern
     */
    public static void setDisableResourcePattern(Pattern aDisableResourcePattern) {
        // Setting null makes the next enabled isAuditable call recompile the pattern from the REST
        // properties.
        disableResourcePattern = aDisableResourcePattern;
    }

    /**
     * @return the disableResourceSpacePattern
     */
    public static Pattern getDisableResourceSpacePattern() {
        return disableResourceSpacePattern;
    }

       /**
       * Fetches change history entries from the monthly audit table of lastModifiedTime's month.
       * Falls back to the old cluster's resource space when that table doesn't exist.
       *
       * @param lastModifiedTime
       * @param zuid
       * @param start
       * @return ResultTableHandler 
       * @throws Exception
      **/ 
    public static ResultTableHandler getResourceAudit(long lastModifiedTime, String zuid, int start) throws Exception {
        // Only change times at or after the configured enable time are served. Earlier times
        // return null.
        if (lastModifiedTime >= Long.valueOf(AccountsConfiguration.getConfiguration("resourceaudit.changehistory.enabletime", "null"))) {
            String sql = CSUtil.getStatement("select.resourceaudit.changehistory");
            if (com.zoho.accounts.internal.util.Util.isValid(sql)) {
                Calendar cal = Calendar.getInstance();
                // Returns one page of at most 10 rows starting at offset start. The query also
                // receives the "x_%" pattern.
                int end = 10;
                Date lastModifieddate = new Date(lastModifiedTime);
                cal.setTime(lastModifieddate);
                // Calendar months are zero-based, so 1 is added before building the table suffix.
                int lastModifiedMonth = cal.get(Calendar.MONTH) + 1;
                int lastModifiedYear = cal.get(Calendar.YEAR);
                ResultTableHandler rt = null;

                String suffix = "";
                // Months below 10 are zero-padded. Month 3 gives "03", month 11 gives "11", and
                // the suffix becomes "_03_" followed by the four-digit year, naming that month's
                // table.
                String month1 = (lastModifiedMonth / 10) > 0 ? String.valueOf(lastModifiedMonth) : String.format("%02d", lastModifiedMonth);
                suffix = "_" + month1 + "_" + lastModifiedYear;
                sql = String.format(sql, suffix);


                try {
                    String audiResourceSpace =  RESTProperties.getInstance("accounts").getResourceSpace(AuditResource.RESOURCE.RESOURCEAUDITTEMPLATE.table());
                    rt = (ResultTableHandler) DBUtil.getDataSourceBean(audiResourceSpace).executeQuery(ResultTableHandler.class, sql, new Object[]{zuid, "x_%", start, end});
                    // An empty result is reported as null, the same as no data.
                    return rt != null && !rt.isEmpty() ? rt : null;
                } catch (SQLException e) {

                    // 42S02 is the standard SQLState for a missing table. In that case the same
                    // statement is retried against the old cluster's resource space, if one is
                    // configured.
                    if ("42S02".equals(e.getSQLState())) {
                        //Table doesn't exist
                        try {
                            String oldAudiResourceSpace = AccountsConfiguration.getConfiguration("oldCluster.resourceSpaceName", null);
                            rt = com.zoho.accounts.internal.util.Util.isValid(oldAudiResourceSpace) ? (ResultTableHandler) DBUtil.getDataSourceBean(oldAudiResourceSpace).executeQuery(ResultTableHandler.class, sql, new Object[]{zuid, "x_%", start, end}) : null;
                            return rt != null && !rt.isEmpty() ? rt : null;
                        } catch (Exception ex) {
                            // If the fallback fails, control falls through to the warning below
                            // and null is returned.
                            LOGGER.log(Level.WARNING, "Exception occured while fetching data from old resourcespace", ex);
                        }
                    }
                    LOGGER.log(Level.WARNING, "SQLException occured while fetching data from current resourcespace", e);
                    return null;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception occured while fetching data from current resourcespace", ex);
                    return null;
                }
            }
            return null;
        }
        return null;
    }

   /**
    * Splits the configured list on commas without trimming and returns the identifier of the first
    * listed resource the URI carries. List order sets priority, and null comes back when nothing
    * matches or nothing is configured.
    */
   public static String changehistoryFilteredResourceName (URI uri) {
  	String changehistoryrest_url = (String) AccountsConfiguration.CHANGEHISTORY_FILTER_RESTURL_RESOURCENAME.getValue();
        if (changehistoryrest_url != null) {
        	for(String resource : changehistoryrest_url.split(",")) {
        		if (uri.hasIdentifier(resource)) 
        			return uri.getIdentifier(resource);
        		}                
                } 
	return null;
    }
        
    public static void incrementConfirmationCountInRedis(String day, String serviceName) {
	// Does nothing when the cache is disabled. Otherwise it bumps four counters in the optional
	// pool: overall, per service, per day overall and per day per service.
	if (BeanProxy.isCacheEnabled()) {
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderAccessCountKey("all"));
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderAccessCountKey(serviceName));
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDatecountKey(day,"all"));
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDatecountKey(day,serviceName));
	}
    }
    
    public static void incrementConfirmationMailSentInRedis(String day, String serviceName) {
	// Uses the same four-counter scheme as above, for the mail-sent keys.
	if (BeanProxy.isCacheEnabled()) {
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailSentKey("all"));
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailSentKey(serviceName));
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDateSentKey(day,"all"));
		MemCacheInternalUtil.increment(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getConfirmationRemainderMailDateSentKey(day,serviceName));
	}
    }
    
    /**
     * Builds a comma-joined list of service ids for the user's used accounts, such as "1,5". Null
     * accounts and unknown services are skipped.
     */
    public static String getUsedServicesForCloseAccount(String zuid) {
        try {
            List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(zuid, true);
            StringBuilder services = new StringBuilder();
            boolean firstService = true;
            if (userAccounts != null && !userAccounts.isEmpty()) {
                for (UserAccount ua : userAccounts) {
                    if (ua != null) {
                        Service service = Util.SERVICEAPI.getService(ua.getServiceId());
                        if (service != null) {
                            // The flag adds a comma only before entries after the first, so the
                            // list has no leading or trailing comma.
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
        }
        // Any lookup failure is logged and yields an empty string, the same as having no services.
        return "";
    }

}
