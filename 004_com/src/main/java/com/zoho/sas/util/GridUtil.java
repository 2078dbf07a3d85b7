/*
 * Provides grid-administration operations for a service made of database clusters,
 * application-server categories, scheduled jobs and dataspaces. Most public methods take a request
 * parameter map and usually read only the first value of each parameter. Many return a status
 * string, often of the form "provresponse={...}" where pstatuscode 0 marks success. Queries are
 * looked up by key through QueryProvider and run with DBUtil. Many methods switch the per-thread
 * database context through SASThreadLocal to a dataspace or to the main database and restore the
 * previous context in a finally block, so the queries between the switch and the restore run in
 * the switched-to context. Component configuration is kept as JSON at application, category and
 * cluster scope and is merged layer over layer when read back.
 */
package com.zoho.sas.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sas.accounts.AccountSizingUtil;
import com.adventnet.sas.accounts.AccountUtil;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.DataSourceHandler;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.RedisSpaceDetail;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.provisioning.ClusterProvisioningTask;
import com.adventnet.sas.provisioning.ExecutionException;
import com.adventnet.sas.provisioning.ProvisioningBean;
import com.adventnet.sas.provisioning.RejoinFailedServer;
import com.adventnet.sas.provisioning.SecondarySlaveProvisioningTask;
import com.adventnet.sas.provisioning.ZacTask;
import com.adventnet.sas.provisioning.cluster.ClusterDetail;
import com.adventnet.sas.server.GridNode;
import com.adventnet.sas.server.Propagator;
import com.adventnet.sas.signup.AccountImportExport;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBConnectionUtil;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.RedisReplController;
import com.adventnet.sas.util.SASPersistenceUtil;
import com.adventnet.sas.util.SiteReplicationUtil;
import com.zoho.cache.cg.CGCache;
import com.zoho.conf.Configuration;
import com.zoho.sas.ssh.SASSshUtil;
import com.zoho.scheduler.CalendarRepetition;
import com.zoho.scheduler.HTTPRequestInvoker;
import com.zoho.scheduler.HandShake;
import com.zoho.scheduler.Job;
import com.zoho.scheduler.JobScheduler;
import com.zoho.scheduler.OneTimeJob;
import com.zoho.scheduler.PeriodicRepetition;
import com.zoho.scheduler.RepetitionManager;
import com.zoho.scheduler.RepetitiveJob;
import com.zoho.scheduler.SGSchedulePopulator;
import com.zoho.scheduler.TaskEngineException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no mutable state, because every field is a static final constant. Methods share state only
 * through the database, configuration properties and the per-thread context that SASThreadLocal
 * manages.
 */
public class GridUtil
{

    private static final Logger LOGGER = Logger.getLogger( GridUtil.class.getName() );

    /**
     * Lookup table for BASE16_ENCODE that maps a nibble value 0–15 to its lowercase hex digit, so
     * 10 becomes 'a' and 15 becomes 'f'.
     */
    private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Scope codes compared against the integer parsed from the configScope parameter in
     * componentConfigurationAction. Any value other than these three is rejected there with
     * "Unsupported config scope".
     */
    private static final int APPLICATION_SCOPE =  1;

    private static final int CLUSTER_SCOPE = 2 ;
    
    private static final int CATEGORY_SCOPE = 3;

    /**
     * Action names are matched with case-sensitive equals against configAction, so "fetch" in
     * lower case falls through to the "Unsupported config action" exception.
     */
    private static final String CONFIG_FETCH = "FETCH";

    private static final String CONFIG_UPDATE = "UPDATE";

    private static final String CONFIG_REMOVE = "REMOVE";
    
    /**
     * Query keys for writing cluster-level configuration. The add key is used only when
     * fetchClusterComponentConfig finds no stored configuration; otherwise the update key writes
     * the merged or reduced JSON.
     */
    private static final String ADD_CLUSTER_LEVEL_COMPONENT_CONFIG="com.adventnet.sas.provisioning.cluster.addClusterLevelComponentConfig";
    
    private static final String UPDATE_CLUSTER_LEVEL_COMPONENT_CONFIG="com.adventnet.sas.provisioning.cluster.updateClusterLevelComponentConfig";
        
    /**
     * Query keys for category-level configuration, with the add key used only when no
     * configuration is stored yet for the type and category.
     */
    private static final String ADD_CATEGORY_LEVEL_COMPONENT_CONFIGURATION = "com.zoho.sas.util.GridUtil.addCategoryLevelComponentConfiguration";
    
    private static final String UPDATE_CATEGORY_LEVEL_COMPONENT_CONFIGURATION="com.zoho.sas.util.GridUtil.updateCategoryLevelComponentConfiguration";
    
    /**
     * Query keys for application-level configuration, used in the same add-when-absent,
     * update-otherwise pattern as the category and cluster keys.
     */
    private static final String ADD_APP_LEVEL_COMPONENT_CONFIGURATION="com.zoho.sas.util.GridUtil.addAppLevelComponentConfiguration";
    
    private static final String UPDATE_APP_LEVEL_COMPONENT_CONFIGURATION="com.zoho.sas.util.GridUtil.updateAppLevelComponentConfiguration";


    /**
     * Sentinel destination-schema values for moveDataspace. When destSchema equals either one,
     * createSchema builds a new schema instead of targeting an existing one, and only
     * DEDICATEDSCHEMA also flags the new customer database as dedicated.
     */
    public static final String DEDICATEDSCHEMA = "Dedicated Schema";
    public static final String NEWSCHEMA = "New Schema";

    //move dataspace response parameters
    private static final String NO_REPETITION = "NO_REPETITION";
    /**
     * Suffix tokens appended to exception messages so a caller can tell which move-dataspace
     * validation failed. NO_PROPERTY and INCORRECT_FORMAT come from moveDataspace itself, while
     * NO_REPETITION and NO_THREADPOOL come from validateThreadpoolAndRepeitition.
     */
    private static final String NO_THREADPOOL = "NO_THREADPOOL";
    private static final String NO_PROPERTY   = "NO_PROPERTY";
    private static final String INCORRECT_FORMAT = "INCORRECT_FORMAT";


    /**
     * Reads the first column of the keyed query as a string and parses it. A null or non-numeric
     * result surfaces as a NumberFormatException instead of a count.
     */
    public static int getNumberOfRDBClusters() throws Exception
    {
        String sql = QueryProvider.get("com.adventnet.sas.grid.util.GridUtil.GetNoOfRDBClusters");
        String result = DBUtil.getResult(sql, 1);
        return Integer.parseInt(result);
    }

    /**
     * Resumable driver for one dataspace move. It resolves the user domain id in the dataspace's
     * own context, looks up the customer id of the destination schema on the destination cluster,
     * then runs the import/export phases from the given step through step 4. For example, step 2
     * runs doUserImportExport, updateUserDomains and unLockAccountAndFinish, while step 0 runs all
     * five phases. A step outside 0–4 performs only the lookups.
     */
    public static void moveDataspace( String dataspaceName , String destClusterIP , String destSchema , int step, boolean onSlave) throws Exception
    {
        Object jbossdbTL = null;
        long userDomainid;
        try
        {
            // setThreadLocalForDomain returns the caller's context. The finally block puts it back
            // even when getUserId throws, so the caller's later queries do not run inside the
            // dataspace.
            jbossdbTL = SASThreadLocal.setThreadLocalForDomain(dataspaceName);
            userDomainid = SASThreadLocal.getUserId();
            LOGGER.log( Level.INFO , "Userver Domain ID:"+userDomainid);
        }
        finally
        {
            SASThreadLocal.setThreadLocal(jbossdbTL);
        }
        String sql1 =  QueryProvider.get("com.adventnet.sas.grid.util.GridUtil.MoveDataspaceDestDetails",destClusterIP,destSchema);
        LOGGER.log( Level.INFO , "Move Dataspace StepVal :"+step);
        // The customer id identifies the destination schema on the destination cluster, and every
        // phase below receives it with the user domain id.
        long cid = DBUtil.getResultSetAsLong(sql1);
        LOGGER.log( Level.INFO , "CusterID:"+cid);
        
        // steps fall through so that processing resumes from the given step
        switch (step)
        {
            // The phases run in this order: record the move, lock the account, copy the data,
            // repoint the user domain, then unlock. Because later steps skip the earlier ones,
            // resuming at step N assumes steps before N already completed.
            case 0: AccountImportExport.addImportExportDataDetails(new Long(userDomainid),Long.valueOf(cid), dataspaceName);
            case 1: AccountImportExport.lockAccount(userDomainid, new Long(cid));
            case 2: AccountImportExport.doUserImportExport(Long.valueOf(userDomainid), new Long(cid), onSlave, AccountImportExport.DEFAULT_JOBID);
            case 3: AccountImportExport.updateUserDomains(userDomainid, new Long(cid));
            case 4: AccountImportExport.unLockAccountAndFinish(userDomainid, new Long(cid));
                break;
            default:
                break;
        }
    }

    /**
     * Outside production this always returns true. In production it runs a shell test on the
     * download server that greps runner.sh for createAccountNG and echoes the exit status. An
     * output of "0" after trimming means the text was found and the provisioning scripts count as
     * compatible.
     */
    public static boolean checkForProvCompatibility() throws Exception
    {
        boolean isCompatible = true;
        if(Configuration.getBoolean("production"))
        {
            String masterIp  =  com.adventnet.sas.provisioning.Configuration.getDownloadServerIP(); 
            String checkCompatibilityOfRunnerDotSh = "test \"x`grep createAccountNG /home/sas/backup/provisioning/runner.sh`\" != \"x\" ; "
                    + " echo $?";
            
            String command = SASSshUtil.execute(masterIp, checkCompatibilityOfRunnerDotSh);
            // The output is trimmed so that a trailing newline from the remote echo does not make
            // "0" compare unequal.
            if(! command.trim().equals("0"))
            {
                isCompatible = false;
            }
        }
        return isCompatible;
    }

    /**
     * Decides whether a batch of new dataspaces fits a cluster. The projected disk use must stay
     * under a percentage of total disk, the file count per schema must stay under its cap, and the
     * schemas needed must not exceed the maximum database count returned by the query. Any breach
     * returns false. A dataspaces-per-schema value of "0" throws ArithmeticException at the
     * division in the final test.
     */
    public static boolean checkDataspaceDistribution( String schclip , String noofacc , String accpersch ) throws Exception
    {
        long accountPerSchema = Long.parseLong( accpersch );
        long accountsToBeAdded = Long.parseLong( noofacc );
        long staticTableCount = Long.parseLong(com.adventnet.sas.provisioning.Configuration.get("static-table-count"));
        long userSpecificTableCount = Long.parseLong(com.adventnet.sas.provisioning.Configuration.get("avg-user-specific-tables"));
        long maxDataspaceThreshold = Long.parseLong(com.adventnet.sas.provisioning.Configuration.get("max-dataspace-size-allowance"));
        long maxFilesPerSchema = Long.parseLong(com.adventnet.sas.provisioning.Configuration.get("max-files-per-schema"));
        Long clusterID = DBUtil.getResultSetAsLong( QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.GetClusterId", schclip) );
        List list = AccountSizingUtil.getTotalDiskSize(clusterID);
        List<String> diskDetails = (List<String>)list.get(0);
        // Only the first disk-detail row and its first column are used, scaled by 1024. For
        // example, a stored "500" gives 512000.
        long totalDiskSize = Long.parseLong( diskDetails.get(0) ) * 1024;
        // Turns the configured percentage into an absolute limit in the same units as
        // totalDiskSize. For example, 512000 with an allowance of 80 gives 409600.
        maxDataspaceThreshold = totalDiskSize * maxDataspaceThreshold / 100;
        String diskSizeSql = QueryProvider.get("com.adventnet.sas.grid.util.GridUtil.CheckDataspaceDistribution", schclip);
        List details = DBUtil.getResultAsList(diskSizeSql, 3);
        List data = (List)details.get(0);
        long existingDiskUsage = Long.parseLong( (String)data.get(0) );
        long maxDB = Long.parseLong( (String)data.get(1) );
        long avgDataSize = Long.parseLong( (String)data.get(2) );
        // Projected usage is current usage plus the average per-dataspace size for every new
        // dataspace. For example, 100000 + 2000 × 50 = 200000, which passes a 409600 limit.
        long dataSize = existingDiskUsage + (avgDataSize * accountsToBeAdded);

        // Counts two files per table, for both the static tables and the per-user tables of a full
        // schema. For example, 300 static tables and 5 dataspaces of 40 tables give 600 + 400 =
        // 1000 files.
        long fileCount = ( staticTableCount * 2 ) + ( accountPerSchema * userSpecificTableCount * 2 );
        boolean status = true;
        // The schema count uses long division, which floors. For example, 49 new dataspaces at 5
        // per schema give 9 and are compared against maxDB.
        if( ( dataSize > maxDataspaceThreshold ) || ( fileCount > maxFilesPerSchema ) || (( accountsToBeAdded / accountPerSchema ) > maxDB ) )
        {
            status = false;
        }
        return status;
    }

    public static String addSchemas( String clusterIp, String noOfDataspace , String dataspacePerSchema) throws Exception
    {
        // The fixed message is returned as soon as the delegate returns without throwing, so it
        // reports that creation started, not that it finished.
        AccountSizingUtil.addSchemas( clusterIp, noOfDataspace , dataspacePerSchema);
        return "Dataspace creation initiated";
    }
        
    public static void commitAccountCreation( String oldStatus ) throws Exception
    {
        // The previous AccountCreation-Status value is passed through unchanged.
        // commitDataspaceCreation decides which status applies before calling this.
        AccountUtil.addAccounts(oldStatus);
        LOGGER.log( Level.INFO,"Dataspace creation committed successfully!");
    }
    
    /**
     * Inserts a new application-server category row with its binary file name and three minimum
     * server counts, which are stored as received. A category name that the lookup query already
     * finds is rejected before anything is written. A missing parameter key throws
     * NullPointerException at the array index.
     */
    public static void addAppServerCategory(final Map<String, String[]> paramVsValue) throws Exception {
        String category=paramVsValue.get("newcategory")[0];
        if( DBUtil.hasResult( QueryProvider.get( "com.adventnet.sas.grid.actions.AppCategoryAction.GetAppServerVersionId" , category ) ))
        {
            throw new Exception(category + ". Value already exists....");
        }
        String downloadFileName=paramVsValue.get("newbinary")[0];
        String userMinCount=paramVsValue.get("new_user_min_count")[0];
        String scheduleMinCount=paramVsValue.get("new_schedule_min_count")[0];
        String userScheduleMinCount=paramVsValue.get("new_user_schedule_min_count")[0];
        DataObject dObj=DataAccess.constructDataObject();
        Row r = new Row("AppServerVersion");
        r.set("DOWNLOADFILENAME", downloadFileName );
        r.set("CATEGORY", category);
        r.set("USER", userMinCount);
        r.set("SCHEDULE", scheduleMinCount);
        r.set("USERSCHEDULE", userScheduleMinCount);
        dObj.addRow(r);
        dObj=SASPersistenceUtil.getPersistence().add(dObj);
        LOGGER.info("App. Server Grid added successfully with details App. Server Grid name: "+category + ", Binary(server.tar): " + downloadFileName +  ", Minimum User App. Server count: "+ userMinCount +", Minimum Schedule App. Server Count: "+ scheduleMinCount+", Minimum User+Schedule App. Server Count: "+userScheduleMinCount);
    }
    
    /**
     * Updates a category row identified by versionid. If the name changes in production, the new
     * name is first pushed to the scheduler service through HTTPRequestInvoker. That push happens
     * only when both handshake values exist and the application is not read-only.
     */
    public static void updateAppServerCategory(final Map<String, String[]> paramVsValue) throws Exception {
        String id = paramVsValue.get("versionid")[0];
        
        String oldCatgry = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.grid.actions.AppCategoryAction.getAppServerCategory", Integer.parseInt(id)), 1);

        String category = paramVsValue.get("appSrvGridName")[0];
        if( ! oldCatgry.equals( category ) && Configuration.getBoolean("production") )
        {
            String categoryID =  HandShake.getValue( SGSchedulePopulator.getSubGridPropName(id) );
            String serviceID = HandShake.getValue( "service-id" );
            if( ( categoryID != null ) && ( serviceID != null ) && ( !(com.adventnet.sas.provisioning.Configuration.isAppReadOnly)) )
            {
                // The scheduler-side name is the category name with "category" appended, so
                // "alpha" becomes "alphacategory".
                HTTPRequestInvoker.updateCategory( serviceID , categoryID , category + "category");
            }
        }

        String downloadFileName=paramVsValue.get("downloadFileName")[0];
        String userMinCount=paramVsValue.get("user_min_count")[0];
        String scheduleMinCount=paramVsValue.get("schedule_min_count")[0];
        String userScheduleMinCount=paramVsValue.get("user_schedule_min_count")[0];
        String query=QueryProvider.get("com.adventnet.sas.grid.actions.AppCategoryAction.UpdateAppServerCategoryDetails",category,downloadFileName,userMinCount,scheduleMinCount,userScheduleMinCount,id);
        // On a slave grid, rows in the backup table that carry the old name are renamed to the new
        // one. The old name is read here, before the main update at the end changes it, because
        // after that update the lookup would return the new name.
        if (SiteReplicationUtil.isSlaveGrid()) 
        {
            String oldCategory = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.grid.actions.AppCategoryAction.getAppServerCategory", Integer.parseInt(id)), 1);
            DBUtil.executeUpdate(QueryProvider.get( "com.adventnet.sas.grid.actions.AppCategoryAction.ChangeAppServerCategoryInBackupTable", oldCategory, category));            
        }
        DBUtil.executeUpdate(query);
    }
    
    /**
     * Reports provisioning progress recorded under the "addCluster" task name for this cluster IP.
     * A missing clusterIp key throws NullPointerException at the array index, so requireNonNull
     * only covers a null first element.
     */
    public static String getClusterStatus( final Map<String, String[]> paramsVsValue) throws Exception {
        String cip = Objects.requireNonNull(paramsVsValue.get("clusterIp")[0],"clusterIp is mandatory");
        return ZacTask.getDetailedStatus("addCluster", cip);
    }
    
    /**
     * Same lookup as getClusterStatus, but under the "addSecondarySlave" task name, so the two
     * provisioning flows for one cluster IP are reported separately.
     */
    public static String getSecSlaveProvisioningStatus( final Map<String, String[]> paramsVsValue) throws Exception {
        String cip = Objects.requireNonNull(paramsVsValue.get("clusterIp")[0],"clusterIp is mandatory");
        return ZacTask.getDetailedStatus("addSecondarySlave", cip);
    }
    
    /**
     * Aborts the "addCluster" task for the cluster IP and returns whatever message ZacTask
     * produces.
     */
    public static String abortClusterProvisioning( final Map<String, String[]> paramsVsValue) throws Exception {
        String cip = Objects.requireNonNull(paramsVsValue.get("clusterIp")[0],"clusterIp is mandatory");
        return ZacTask.abortProvisioningTask("addCluster", cip);
    }
    
    /**
     * Aborts the "addSecondarySlave" task for the cluster IP, the counterpart of
     * abortClusterProvisioning.
     */
    public static String abortSecondarySlaveProvisioning( final Map<String, String[]> paramsVsValue) throws Exception {
        String cip = Objects.requireNonNull(paramsVsValue.get("clusterIp")[0],"clusterIp is mandatory");
        return ZacTask.abortProvisioningTask("addSecondarySlave", cip);
    }
    
    public static String provisionSecondarySlave(final Map<String, String[]> paramVsValue) throws Exception {
         // The task is only queued here. The success response is fixed and does not reflect the
         // outcome, which getSecSlaveProvisioningStatus reports.
         SecondarySlaveProvisioningTask.addSecondarySlaveProvisioningTask(paramVsValue);
	 return "provresponse={\"pstatuscode\"=0,\"pstatusmsg\"=\"added\"}";
    }
    
    public static String rejoinFailedServer(final Map<String, String[]> paramsVsValue) throws Exception
    {
        try
        {
            // Failures are logged with their stack trace and rethrown unchanged, so the caller
            // still receives the original exception type.
            RejoinFailedServer.rejoin(paramsVsValue);
            return "provresponse={\"pstatuscode\"=0,\"pstatusmsg\"=\"added\"}";
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE, "rejoinFailedServer failed",ex);
            throw ex;
        } 
    }
    public static String getRejoinFailedServerStatus(final Map<String, String[]> paramsVsValue) throws Exception
    {
        String cip = Objects.requireNonNull(paramsVsValue.get("clusterIp")[0],"clusterIp is mandatory");
        // Reads progress under the "Rejoin Failed Server" task name, the same name format the
        // other status methods pass to ZacTask.
        return ZacTask.getDetailedStatus("Rejoin Failed Server",cip); 
    }
    
    /**
     * The job is fetched from the default SAS queue, its admin status is cleared, and it is
     * written back with updateRepetitiveJob. Changing the fetched object alone would not update
     * the scheduler.
     */
    private static void disableJob(long jobId) throws Exception
    {
        RepetitiveJob schedulerJob = JobScheduler.getInstance( SGSchedulePopulator.getSASDefaultQueue() ).fetchRepetitiveJob(jobId);
        schedulerJob.setAdminStatus(false);
        JobScheduler.getInstance(SGSchedulePopulator.getSASDefaultQueue()).updateRepetitiveJob(schedulerJob);
        LOGGER.info("Job (ID: " + jobId +")  disabled");
    }
    /**
     * Turns off one cluster's four per-cluster jobs and its dataspace creation after a chain of
     * guards. The cluster type must be MYSQL or POSTGRES, the cluster must be provisioned, it must
     * be neither the main cluster nor the backup cluster, and it must hold no dataspaces. Failures
     * inside the try return pstatuscode 1 with the specific reason instead of throwing. Each guard
     * sets failure_audit before throwing so the audit records the precise cause.
     */
    public static  String disableClusterSpecificSchedules(final Map<String, String[]> paramsVsValue) throws Exception {
        String clusterIP = Objects.requireNonNull(paramsVsValue.get("clusterIp")[0],"clusterIp is mandatory");

        String dbType = Objects.requireNonNull(paramsVsValue.get("clusterType")[0],"clusterType is mandatory");
        LOGGER.info("Request to delete cluster: "+clusterIP+" - Type: "+dbType);
        String audit_type = "Disable SAS schedules";
        com.adventnet.sas.util.APIFactory.getAuditLocal().audit("Request to disable jobs for "+dbType+" cluster: "+clusterIP ,clusterIP,audit_type);
        String failure_audit = null;
        try
        {
            if(!"MYSQL".equals(dbType)&&!"POSTGRES".equals(dbType))
            {
                throw new Exception("Cluster deletion not supported for : "+dbType);
            }

            if(!ClusterProvisioningTask.isClusterIPAdded(clusterIP))
            {
                failure_audit = "Cluster: "+clusterIP+" not yet provisionsed.";
                throw new Exception(failure_audit);
            }
            if(clusterIP.equals(com.adventnet.sas.provisioning.Configuration.get("mainclusterip")))
            {
                failure_audit = "Main cluster can not be disabled";
                throw new Exception(failure_audit);
            }
            if((com.adventnet.sas.provisioning.Configuration.getDownloadServerIP()).equals(clusterIP))
            {
                failure_audit = "Backup cluster can not be disabled";
                throw new Exception(failure_audit);
            }
            
            Long count = DBUtil.getResultSetAsLong(QueryProvider.get( "com.zoho.sas.clustermigration.getDataspaceCount", clusterIP) );
            
            if( count > 0 )
            {
                failure_audit = "Dataspace (count:" + count + ") exist. So can not disable the cluster.";
                throw new Exception(failure_audit);              
            }
            
            // The query returns five columns and only the first row is used. Columns 1–4 hold the
            // BulkImportExport, CMS, SarStats and DataspaceMonitoringSchedule job ids, in the
            // order they are disabled below.
            List list =  DBUtil.getResultAsList(QueryProvider.get("com.zoho.sas.clustermigration.getClusterDetailAndJobs",clusterIP),5);
            list = (List)list.get(0);
        
            // Each job is disabled and then audited one at a time. If one fails, the earlier ones
            // stay disabled and the catch block reports the failure.
            disableJob( Long.parseLong(list.get(1).toString()) );
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit("BulkImportExport disabled - Job ID:" + list.get(1).toString(),clusterIP,audit_type);
            
            disableJob( Long.parseLong(list.get(2).toString()) );
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit("CMS disabled - Job ID:" + list.get(2).toString(),clusterIP,audit_type);
            
            disableJob( Long.parseLong(list.get(3).toString()) );
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit("SarStats disabled - Job ID:" + list.get(3).toString(),clusterIP,audit_type);
                
            disableJob( Long.parseLong(list.get(4).toString()) );
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit("DataspaceMonitoringSchedule disabled -Job ID:" + list.get(4).toString(),clusterIP,audit_type);
            
            Long dbMasterId = Long.parseLong(list.get(1).toString());
            int  change = DBUtil.executeUpdate( QueryProvider.get( "com.adventnet.sas.accounts.AccountSizingUtil.UpdateAddDataspaceStatus", dbMasterId , false ) );
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit("Dataspace creation disabled - update status: " + change ,clusterIP ,audit_type);
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit("Cluster's SAS schedules disabled successfully.",clusterIP ,audit_type);
            // Success is reported with pstatuscode 0 only after all four jobs and the creation
            // status have been handled.
            return "provresponse={\"pstatuscode\"=0,\"pstatusmsg\"=\"disabled\"}";
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Cluster specific job disable failed ",ex);
            // Exceptions from steps that set no specific reason, such as a scheduler or query
            // error, fall back to a generic message that names the cluster.
            if(failure_audit == null)
            {
                failure_audit = "cluster specific jobs disable failed for cluster : "+clusterIP;
            }
            com.adventnet.sas.util.APIFactory.getAuditLocal().audit( failure_audit, clusterIP, audit_type);
            return "provresponse={\"pstatuscode\"=1,\"pstatusmsg\"=\""+failure_audit +"\"}";
        }
    }
    
    
    /**
     * Provisions one grid node and reports the result as a status code: 1 if the address is
     * already known, 2 on any failure (which is also audited), and 0 on success. The metadata
     * passed on is derived from the node type. MYSQL and POSTGRES both become "MYSQL" and require
     * a clusterTag. APPLICATION_SERVER becomes "REDIS" when server-username equals the
     * redis-instance property, ignoring case. Any other type is passed through as given.
     */
    public static String provisionNode(final Map<String, String[]> paramsVsValue) throws Exception {
                
        String nodeIp = Objects.requireNonNull(paramsVsValue.get("addNodeIp")[0],"addNodeIp is mandatory");
        String nodeType = Objects.requireNonNull(paramsVsValue.get("addNodeType")[0],"addNodeType is mandatory");
        // clusterTag is optional, so the array is checked for null before indexing, unlike the two
        // mandatory parameters above.
        String clusterTag = (paramsVsValue.get("clusterTag")==null)? null : paramsVsValue.get("clusterTag")[0] ;
        LOGGER.info("Add Grid Node " + nodeIp + " for type : " +nodeType+ ", to cluster : "+clusterTag );
        String userName = com.adventnet.sas.provisioning.Configuration.get("server-username");
        com.adventnet.sas.provisioning.Configuration.decryptAndGet("server-password");
        String metaData = nodeType;
        // This check runs before the try, so an already-known address returns code 1 without an
        // audit entry.
        if(GridNode.doesAddressExist(nodeIp)){
            return "provresponse={\"pstatuscode\"=1,\"pstatusmsg\"=\"Node already provisioned.\"}";
        }
        try{
            ClusterProvisioningTask.checkIsProvisionable(nodeIp);
            if("MYSQL".equals(nodeType) || "POSTGRES".equals(nodeType))
            {
                // Both database types share the "MYSQL" metadata value. For example, a POSTGRES
                // node with a tag is provisioned with metaData "MYSQL".
                metaData = "MYSQL";
                if(clusterTag == null)
                {
                    throw new Exception("clusterTag should be specified for DBserver");
                }
            }
            if(nodeType.equals("APPLICATION_SERVER"))
            {
                String redisAccount = com.adventnet.sas.provisioning.Configuration.get("redis-instance");
                if(userName.equalsIgnoreCase(redisAccount))
                {
                    metaData = "REDIS";
                }
            }
       
            APIFactory.getProvisioningRemote().provisionNode(nodeIp, clusterTag, true,metaData);
            return "provresponse={\"pstatuscode\"=0,\"pstatusmsg\"=\"added\"}";
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE, "provision node(ip :" + nodeIp + ") failed  ",ex);
            APIFactory.getAuditLocal().audit("provision node [ip:" + nodeIp +", type : "+nodeType+", tag : "+clusterTag
                    + "] failed with exception : " + ex.getMessage() );
            return "provresponse={\"pstatuscode\"=2,\"pstatusmsg\"=\""+ ex.getMessage() +"\"}";
        }         
    }
    
    /**
     * Registers a cluster IP as a node with no tag. msg starts as the "already in use" text and is
     * replaced only after provisioning succeeds. The finally block audits whichever message is
     * current, so any failure in checkClusterIP or provisionNode is audited with the default text
     * while the response carries the exception message under pstatuscode 2.
     */
    public static String addClusterIp(final Map<String, String[]> paramsVsValue) throws Exception {
                
        String cip = Objects.requireNonNull(paramsVsValue.get("cip")[0],"cip is mandatory");
        // An IP that is already registered returns pstatuscode 1 before the try, so no audit entry
        // is written for it.
        if(ClusterProvisioningTask.isClusterIPAdded(cip)){
            return "provresponse={\"pstatuscode\"=1,\"pstatusmsg\"=\"clusterIp already added.\"}";
        }
        String msg = "Cannot add cluster IP."+ " " + cip +" is already in use.";
        try{
            ClusterProvisioningTask.checkClusterIP(cip);
            APIFactory.getProvisioningRemote().provisionNode(cip, null, false);
            msg = "Cluster IP " +cip + " added successfully";
        } catch (Exception ex){
            LOGGER.log(Level.SEVERE, "Add (clusterIp :" + cip + ") failed  ",ex);
            return "provresponse={\"pstatuscode\"=2,\"pstatusmsg\"=\""+ ex.getMessage() +"\"}";
        } finally {
            APIFactory.getAuditLocal().audit(msg);
        }
        return "provresponse={\"pstatuscode\"=0,\"pstatusmsg\"=\"added\"}";
        
    }
    
    public static String provisionCluster(final Map<String, String[]> paramVsValue) throws Exception {
        
        // The whole parameter map becomes a ClusterDetail. Only the first secondary slave is
        // logged, or an empty string when there are none.
        ClusterDetail cd=ClusterProvisioningTask.formClusterDetail(paramVsValue);
        String secSlaveIP = cd.secondarySlaves.size() > 0 ? (String) cd.secondarySlaves.get(0) : "";
        LOGGER.info("Request to add cluster -" + cd);
        LOGGER.log(Level.INFO,"Request to add cluster - clusterIp :{0} ,  Master : {1}, Slave : {2} , SecSlave : {3} , Cluster Label {4}" ,   new Object[]{cd.publicIP , cd.masterIP, cd.slaveIP, secSlaveIP , cd.clusterLabel });
        // The task is queued and the fixed success response returns at once. Progress is then read
        // through getClusterStatus.
        ClusterProvisioningTask.addProvisioningTask(cd);
        return "provresponse={\"pstatuscode\"=0,\"pstatusmsg\"=\"added\"}";
    }
  
    public static void changeClusterName(final Map<String, String[]> paramVsValue) throws Exception {
        String cip = Objects.requireNonNull(paramVsValue.get("clusterIp")[0],"clusterIp is mandatory");
        String cName = Objects.requireNonNull(paramVsValue.get("clusterName")[0],"clusterName is mantory");
        // Both values are required, and the rename itself is delegated.
        ClusterProvisioningTask.changeClusterName( cip ,  cName);
    }
    
   /**
    * This methods removes the caches for all the {@code segmentNames} for 
    * {@code loginName} user.<br><br>
    * <b> Responses on failure:</b><br><br>
    * unable to drop : x, y, z segment(s)<br>
    * Unable to switch to &lt;(Dataspace name)&gt;'s user space.
    */
    public static String dropSegmentCacheForLoginName(Map<String, String[]> paramVsValue) throws Exception{
        // This first check catches a missing loginName key, which the indexed check on the next
        // line would otherwise hit as a bare NullPointerException.
        Objects.requireNonNull(paramVsValue.get("loginName"),"loginName is mandatory; no value was set");
        String loginName = Objects.requireNonNull(paramVsValue.get("loginName")[0],"loginName is mandatory; no value was set");
        String [] segments = Objects.requireNonNull(paramVsValue.get("segmentNames"),"segmentNames param is mandatory; no value was set");
        
        // Template with two %s slots, filled below with the status code and the message.
        String responseMsg = "provresponse={\"pstatuscode\"=%s,\"pstatusmsg\"=\"%s\"}";
        String failedSegments = "";
        boolean isUserExcp = false;

        LOGGER.log(Level.INFO, "Request to drop cache for user : {0} , segments : {1} " , new Object[]{loginName , Arrays.toString(segments) });
        // The current context is captured before switching into the user's dataspace so the
        // finally block can put it back.
        Object mainDBThreadLocal = SASThreadLocal.getThreadLocal();
        try
        {
            // If switching into the user's space throws DataAccessException, no segment is touched
            // and the response reports code 1 with the switch failure. A failure on one segment
            // does not stop the loop.
            SASThreadLocal.setThreadLocalForDomain(loginName);
            for (String segmentName : segments) 
            {
                try
                {
                    CGCache.getInstance(segmentName).invalidate();
                }
                catch (Exception e) 
                {
                    String logMessage = "Unable to drop cache for " + segmentName + ". Exception - ";
                    LOGGER.log(Level.INFO,logMessage,e);
                    // Failed segment names are collected with a trailing ", " that is rewritten
                    // after the loop.
                    failedSegments += segmentName + ", ";
                }
            }
        }
        catch (DataAccessException ex) 
        {
            String logMessage = "Unable to switch to "  + loginName + "'s user space. Exception - ";
            LOGGER.log(Level.INFO,logMessage,ex); 
            isUserExcp = true;
        }
        finally
        {
            SASThreadLocal.setThreadLocal(mainDBThreadLocal);
        }
        if(isUserExcp)
        {
            responseMsg = String.format(responseMsg , "1" , "Unable to switch to " + loginName + "'s user space.");
        }
        else
        {
            if(failedSegments.isEmpty())
            {
                responseMsg = String.format(responseMsg , "0" , "dropped");
            } 
            else
            {
                // The regex replaces only the final separator. For example, "a, b, " becomes "a, b
                // segment(s)".
                failedSegments = failedSegments.replaceAll(", $"," segment(s)");
                responseMsg = String.format(responseMsg , "1" , "unable to drop : "  + failedSegments);
            }
        }
        return responseMsg;
    }
    
    /**
     * Deletes an application-server category only when no application servers remain in it. If a
     * scheduler-side category id is stored in the handshake under the version's sub-grid property,
     * that category and the handshake entry are removed first, and the database row is removed
     * last. A versionid that is not a number throws NumberFormatException before anything is
     * deleted.
     */
    public static void deleteAppServerCategory(final Map<String, String[]> paramVsValue) throws Exception {
        String gridName = paramVsValue.get("appSrvGridName")[0];
        Long versionId = new Long(paramVsValue.get("versionid")[0]);
        
        LOGGER.info("Going to remove the App. Server Grid: " + gridName);

        String query = QueryProvider.get("com.adventnet.sas.provisioning.AppServerGrid.GetAppServerIDsForAppGrid", versionId);

        if (DBUtil.hasResult(query)) 
        {
            throw new Exception("The App. Server Category: '" + gridName + "' has Application Servers in its Grid. Cannot delete the App. Server Grid.");
        }
        // The version id is turned into a string so the sub-grid property name matches the one
        // updateAppServerCategory builds from the raw id parameter.
        String subGridName = SGSchedulePopulator.getSubGridPropName(versionId + "");
        String categoryID = HandShake.getValue(subGridName);

        if (categoryID != null) 
        {
            HTTPRequestInvoker.deleteCategory(categoryID, HandShake.getServiceIDAsString());
            HandShake.deleteValue(subGridName);
            LOGGER.info("Successfully deleted the App. Server Grid: " + gridName + " in TaskEngine");
        }
        DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.provisioning.AppServerGrid.deleteAppServerGrid", versionId));
        LOGGER.info("Successfully deleted the App. Server Grid: " + gridName);
    }
    
    /**
     * Updates the feature row inside a cluster's internal dataspace, named "sas_cluster_space_"
     * followed by the cluster id, so cluster id 7 gives "sas_cluster_space_7". All five parameters
     * are read before the slave-grid check, so a missing key throws even on a DR grid. Before the
     * update, it makes sure the thread pool has a periodic repetition named ExportRetryRepetition
     * and creates one if absent.
     */
    public static void updateFeatureDetails(Map<String, String[]> paramVsValue)  throws Exception {
        String cip = paramVsValue.get("clusterIp")[0];
        String fName = paramVsValue.get("featureName")[0];
        String tpName = paramVsValue.get("threadPoolName")[0];
        String asGrid = paramVsValue.get("appServerGrid")[0];
        String pCount = paramVsValue.get("parallelCount")[0];
        if( SiteReplicationUtil.isSlaveGrid() )
        {
            LOGGER.log(Level.INFO, "This is DR grid, so update of FeatureDetails is not allowed.");
            return;
        }
        String cid = DBUtil.getResult( QueryProvider.get ("com.adventnet.sas.accounts.AccountSizingUtil.GetClusterId", cip ), 1 );
        
        String uName = "sas_cluster_space_" + cid;
        Object oldTl = null;
        try
        {
            oldTl = SASThreadLocal.setThreadLocalForDomain(uName);
            try {
                LOGGER.log(Level.INFO, "Checking whether ExportRetryRepetition is there....");
                // getPeriodic is used as an existence test. A TaskEngineException is taken to mean
                // the repetition is absent, and the catch block creates it.
                RepetitionManager.getInstance(tpName).getPeriodic("ExportRetryRepetition");
                LOGGER.log(Level.INFO, "ExportRetryRepetition exists in " + tpName);
            } catch (TaskEngineException tee) {
                LOGGER.log(Level.INFO, "ExportRetryRepetition is not there, adding the repetition.");
                PeriodicRepetition pr = new PeriodicRepetition("ExportRetryRepetition");
                // Periodicity is 60, in the seconds unit that formPeriodicJArray also assumes when
                // it renders periodicity.
                pr.setPeriodicity(60);
                pr.setIsCommon(true);
                RepetitionManager.getInstance(tpName).addPeriodic(pr);
                LOGGER.log(Level.INFO, "ExportRetryRepetition added successfully.");
            }
            DBUtil.executeUpdate( QueryProvider.get ("com.zoho.sas.util.GridUtil.updateFeatureDetails", tpName , asGrid , pCount , fName ) );
        }
        finally
        {
            // The context is restored only when the switch returned a previous one. If
            // setThreadLocalForDomain itself throws, oldTl stays null and nothing is reset.
            if(oldTl != null)
            {
                SASThreadLocal.setThreadLocal(oldTl);
            }
        }
        LOGGER.log(Level.INFO, "Updated Feature details for " + cip);
    }
    
    /**
     * Sets the cluster-specific feature flag from the enable parameter, except on a DR grid where
     * it only logs. Boolean.parseBoolean treats anything other than "true", ignoring case, as
     * false, so the stored value is always "true" or "false".
     */
    public static void enableClusterSpecificExport(Map<String, String[]> paramVsValue)  throws Exception {
        if( SiteReplicationUtil.isSlaveGrid() )
        {
            LOGGER.log(Level.INFO, "This is DR grid, so update in enableClusterSpecificExport is not allowed.");
            return;
        }
        boolean isEnable = Boolean.parseBoolean( paramVsValue.get("enable")[0] );
        String isEnableStr = isEnable ? "true" : "false";
        com.adventnet.sas.provisioning.Configuration.set("dbcluster_specific_features_enabled" , isEnableStr );
        LOGGER.info("Property dbcluster_specific_features_enabled would have updated to " + isEnableStr + " , if it was already existed in GridConfiguration.");
    }
    
    /**
     * Builds a JSON object that maps each cluster IP to the five-column feature rows read inside
     * that cluster's internal dataspace. The cluster query returns three columns: the id at index
     * 0 and the IP at index 2. The result has the form {"<cluster ip>": [[...], ...]} for each
     * cluster.
     */
    public static String fetchFeatureDetails(Map<String, String[]> paramVsValue)  throws Exception {
        List<List<String>> clusterDetails = DBUtil.getResultAsList( QueryProvider.get("com.adventnet.sas.share.CollaborationBean.GetDBClusterIDsAndType", 1) , 3 );
        Iterator it = clusterDetails.iterator();
        JSONObject fDetails = new JSONObject();
        while(it.hasNext())
        {
            List cluster = (List)it.next();
            Long cid = Long.parseLong( (String)cluster.get(0) );
            String cip = (String)cluster.get(2);
            Object oldTl = null;
            try
            {
                // Each cluster's feature rows are read in its own "sas_cluster_space_<id>"
                // dataspace, and the context is restored before the next cluster is processed.
                oldTl = SASThreadLocal.setThreadLocalForDomain("sas_cluster_space_" + cid);
                fDetails.put( cip , DBUtil.getResultAsList( QueryProvider.get("com.zoho.sas.util.GridUtil.fetchFeatureDetails"),5) );
            }
            finally
            {
                if(oldTl != null)
                {
                    SASThreadLocal.setThreadLocal(oldTl);
                }
            }
        }
        return fDetails.toString();
    }
    
    /**
     * Adds hex-encoded alert mail ids to the comma-separated alert mail property while working in
     * the main database context. Existing ids are de-duplicated through a HashSet, which loses
     * their order, and the new ids are appended without being checked against them. For example,
     * "a@x,b@x,a@x" plus "c@x" becomes "a@x,b@x,c@x", with the first two in any order.
     */
    public static void updateZohoAlert(final Map<String, String[]> paramVsValue)
     throws Exception {
        Object obj = null;
        try {
            obj = SASThreadLocal.setToMainDatabase();
            String mailIds = Objects.requireNonNull(paramVsValue.get("zohoAlertMail")[0], "Alert Mail Id is mandatory");
            // The parameter arrives hex-encoded. BASE16_DECODE returns the bytes and new String
            // decodes them with the platform default charset.
            mailIds = new String(GridUtil.BASE16_DECODE(mailIds));
            LOGGER.log(Level.INFO, "Zoho Mail Ids : {0}", mailIds);
            String mails = com.adventnet.sas.provisioning.Configuration.get("zoho-mail-id");
            if( Objects.nonNull(mails) && ! mails.trim().isEmpty() ) {
                String[] strParts = mails.trim().split(",");
                HashSet<String> mailidSet = new HashSet<String>(Arrays.asList(strParts));
                // HashSet.toString gives "[a, b]". The brackets are stripped and ", " runs are
                // collapsed back to a plain comma. Entries are split only on commas, so
                // surrounding spaces otherwise stay part of an id.
                mails = mailidSet.toString().replaceAll("\\[|\\]","").replaceAll(",\\s+",",");
                mails = mails + "," + mailIds.trim();
            }
            else {
                mails = mailIds.trim();
            }
            com.adventnet.sas.provisioning.Configuration.set("zoho-mail-id", mails.trim());
        } 
        finally
        {
            if (obj != null) {
                SASThreadLocal.setThreadLocal(obj);
            }
        }   
    }
    
    /**
     * Turns on automatic dataspace creation, but not on a DR grid. When the request says an
     * additional default cluster exists, or, if that parameter is absent, when more than one
     * default cluster is counted, dataspace creation is first switched off for the cluster given
     * by DSParams.DBMASTERID. For example, two default clusters give true and set that cluster's
     * add-dataspace status to false.
     */
    public static void enableAutoDataspaceCreation( Map<String, String[]> paramVsValue )  throws Exception {
        if( SiteReplicationUtil.isSlaveGrid() )
        {
            LOGGER.log(Level.INFO, "This is DR grid, so update in enableAutoDataspaceCreation is not allowed.");
            return;
        }
        String[] isAddnlDfltClusExists = paramVsValue.get("isAddnlDeftClusExt");
        boolean disableSpaceCrntInMainClus = ( isAddnlDfltClusExists != null ) ? Boolean.parseBoolean( isAddnlDfltClusExists[0] ) :
                ( Integer.parseInt( DBUtil.getResult( QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.GetNoOfDefaultClusters"), 1 ) ) > 1 );
        if( disableSpaceCrntInMainClus )
        {
            DBUtil.executeUpdate( QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.UpdateAddDataspaceStatus",DSParams.DBMASTERID,false) );
        }
        com.adventnet.sas.provisioning.Configuration.set("auto_dataspace_creation" , "true" );
    }
    
    /**
     * Turns on automatic dataspace creation only when both global properties are present and
     * valid. sas.multi.dataspace.per.schema must be "true" or "false" ignoring case, and the
     * threshold must parse as an integer after trimming. Any failure throws before the property is
     * written, so the flag stays unchanged. The DR-grid check runs after the switch to the main
     * database, and the finally block restores the caller's context.
     */
    public static void enableAutoDsCreation(final Map<String, String[]> paramVsValue) throws Exception {
        Object obj = null;
        try {   
            obj = SASThreadLocal.setToMainDatabase();
            if( SiteReplicationUtil.isSlaveGrid() ) {
                throw new Exception( "This is DR grid, enabling Auto Dataspace Creation is not allowed." );
            }
            String freeDsThresholdStr = (String)Configuration.getString("sas.min.free.dataspace.threshold");
            String multiDsPerSchemaStr = (String)Configuration.getString("sas.multi.dataspace.per.schema");
            if(!(Objects.nonNull(freeDsThresholdStr) && Objects.nonNull(multiDsPerSchemaStr) && (multiDsPerSchemaStr.equalsIgnoreCase("true") || multiDsPerSchemaStr.equalsIgnoreCase("false")))) {
                throw new Exception( "The required GLobal CE properties sas.min.free.dataspace.threshold and sas.multi.dataspace.per.schema are not configured" );
            }
            // validates that the threshold is numeric
            Integer.parseInt(freeDsThresholdStr.trim());
            com.adventnet.sas.provisioning.Configuration.set("auto_dataspace_creation" , "true" );
            LOGGER.log(Level.INFO, "The Auto Dataspace Creation is enabled");
        }
        finally
        {
            if (obj != null) {
                SASThreadLocal.setThreadLocal(obj);
            }
        }   
    }
    
    /**
     * The provisioning version is shell-quoted and placed into a command that goes through
     * Configuration.convert before it runs on the download server. The result is compatible only
     * when the trimmed output is exactly "0".
     */
    public static boolean checkProvCompatibility( String provVersion )  throws Exception
    {
        String command = com.adventnet.sas.provisioning.Configuration.convert(
                "PROV-CMD checkProvCompatibility " + shellQuote(provVersion));
        String backupServer = com.adventnet.sas.provisioning.Configuration.getDownloadServerIP();
        String status = SASSshUtil.execute(backupServer, command);
        return status.trim().equals("0");
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close the quote,
     * add an escaped quote, reopen). For example, ab'c becomes 'ab'\''c'. A null value becomes
     * 'null' through String.valueOf.
     */
    private static String shellQuote( String value )
    {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Adds one propagation entry of the named Propagator type. A missing or empty type is skipped
     * with only a log line, while an unknown type name rethrows the IllegalArgumentException from
     * valueOf. The work value is strWork when present, otherwise longWork parsed as a Long,
     * otherwise 0L. If both are given, the string wins.
     */
    public static void addPropagationEntry( final Map<String, String[]> paramVsValue ) throws Exception
    {
        String[] paramType = paramVsValue.get("type");
        String[] longWork = paramVsValue.get("longWork");
        String[] strWork = paramVsValue.get("strWork");
        
        if( Objects.isNull( paramType ) || paramType.length == 0 ) {
            LOGGER.log(Level.INFO, "type is null or empty. So propagation is skipped.");
            return ;
        }
        
        Propagator.PropagationType type = null;
        try {
            type = Propagator.PropagationType.valueOf(paramType[0]);
        } catch ( IllegalArgumentException  e ) {
            LOGGER.log(Level.SEVERE, "Invalid enum type.", e);
            throw e;
        }
        Object work = 0L;
        if( Objects.nonNull( strWork ) && strWork.length > 0 ) {
            work = strWork[0];
        }
        else if( Objects.nonNull( longWork ) && longWork.length > 0 ) {
            work = Long.valueOf( longWork[0] );
        }
        // The Long branch rebuilds the same value through its string form, so the Long overload of
        // propagate is chosen. For example, longWork "42" propagates 42L, while strWork "42"
        // propagates the string "42".
        if( work instanceof Long ) {
             Propagator.propagate( Long.valueOf( String.valueOf(work) ), type );
        }
        else {
            Propagator.propagate( String.valueOf(work), type );
        }
        LOGGER.log(Level.INFO, "Propagation entry added for type {0} and work {1}", new Object[]{type, work});
    }
    
    /**
     * Splits the category parameter on commas and adds or updates each redis cluster category with
     * the same replication value, or null when replication is absent. For example, "a,b" with
     * replication "2" makes two calls with 2. Entries are not trimmed, so "a, b" passes " b".
     */
    public static void addRedisCategoryEntry( final Map<String, String[]> paramVsValue ) throws Exception
    {
        String[] categoryArr = paramVsValue.get("category");
        
        if( Objects.isNull( categoryArr ) || categoryArr.length == 0 ) {
            LOGGER.log(Level.INFO, "category is null or empty. So exiting add redis category entry.");
            return ;
        }
        
        Integer replication = null;
        String[] replicationArr = paramVsValue.get("replication");
        if( Objects.nonNull( replicationArr ) && replicationArr.length > 0 ) {
            replication = Integer.valueOf( replicationArr[0] );
        }
        for( String category : categoryArr[0].split(",") ) {
            ProvisioningBean.addOrUpdateRedisClusterCategory( category, replication );
        } 
        LOGGER.log(Level.INFO, "Adding redis cluster category entry completed for category {0} replication {1}", new Object[]{categoryArr[0], replication});
    }
    
    public static void clearRedisCrossDCReplStatus(final Map<String, String[]> paramVsValue)
    {
        // The parameters are ignored, and the whole cross-DC replication status map is cleared.
        RedisReplController.clearCipVsReplStatus();
    }

    /**
     * Starts asynchronous moves for a hex-encoded JSON array of dataspace names into one
     * destination schema on one cluster. It first checks the provisioning version and validates
     * the "pool:repetition" property, and when onSlave is set it runs the replication-lag checks.
     * Each account then gets a one-time AccountImportExport job in its own transaction. Any
     * failure returns an "error=" string instead of throwing, and that string names the accounts
     * already started, because their jobs were committed and are not undone.
     */
    public static String moveDataspace( Map<String, String[]> paramVsValue ) throws Exception {
        List<String> moveDSInitiatedList = new ArrayList<String>();
        Object obj = null;
        try {
            obj = (Object)SASThreadLocal.setToMainDatabase();
            String accNames = Objects.requireNonNull(paramVsValue.get("dataspaceName")[0], "dataspace name is mandatory");
            String destCip = Objects.requireNonNull(paramVsValue.get("destClusterIP")[0], "destination cluster IP is mandatory");
            String destdb = Objects.requireNonNull(paramVsValue.get("destSchema")[0], "destination Schema is mandatory");
            // parseBoolean makes any value other than "true", ignoring case, mean false, so such a
            // move runs from the master instead of the slave.
            boolean onSlave = Boolean.parseBoolean( Objects.requireNonNull(paramVsValue.get("onSlave")[0], "onSlave field is mandatory") );

            if (!SiteReplicationUtil.isCompatibleSasProvisioning(1)) {
                throw new Exception("SAS Provisioning version is not compatible. Update to the latest version.");
            }

            String threadPoolVsrepetion = (String)Configuration.getString("movedataspace.threadpool.repetition.name");

            //if repetition format or values are wrong , then do not create new  schema, just throw exception and return
            if(Objects.isNull(threadPoolVsrepetion)) {
                throw new Exception("The property movedataspace.threadpool.repetition.name is not set in the configuration.properties, configure the property and retry "+NO_PROPERTY);
            }
            // The property must split into exactly two parts. "pool:rep" passes, while "pool" or
            // "a:b:c" fails with INCORRECT_FORMAT.
            String[] poolAndRepetition = threadPoolVsrepetion.split(":");
            if( poolAndRepetition.length != 2) {
                throw new Exception("The value configured for the property movedataspace.threadpool.repetition.name is incorrect. Value format is [threadpool]:[periodic-repetion] "+INCORRECT_FORMAT);
            }
            String threadPoolName = poolAndRepetition[0];
            String repetitionName = poolAndRepetition[1];
            validateThreadpoolAndRepeitition( threadPoolName ,  repetitionName );
            
            // After hex decoding, the text must be a JSON array such as ["acc1","acc2"], or the
            // JSONArray constructor throws.
            accNames = new String(GridUtil.BASE16_DECODE(accNames));
            JSONArray jsonAccArr = new JSONArray(accNames);
            Map<String , Boolean> accNameVsIsSlave = new HashMap<>();
            
            // All lag checks finish before any job is submitted, so a lagging slave aborts the
            // whole request with nothing started. Each DB master is checked once. A MySQL master
            // that passes is added to replLagCheckedClusters, and later accounts on it reuse the
            // stored result.
            if( onSlave ) {
                Map<String , Boolean> dbMasterIDVsIsSlave = new HashMap<>();
                List<String> replLagCheckedClusters = new ArrayList<String>();
                for( Object accountName : jsonAccArr ) {
                    String accName = String.valueOf(accountName).trim();
                    Object jbossdbTL = null;
                    String dbMasterId;
                    try
                    {
                        jbossdbTL = SASThreadLocal.setThreadLocalForDomain(accName);
                        dbMasterId = String.valueOf(SASThreadLocal.getDBMasterId());
                    }
                    finally
                    {
                        SASThreadLocal.setThreadLocal(jbossdbTL);
                    }
                    if( !replLagCheckedClusters.contains(dbMasterId) ) {
                        dbMasterIDVsIsSlave.put( dbMasterId , checkReplicationLag( accName , replLagCheckedClusters ) );
                    }
                    // A POSTGRES master is never added to the checked list, so each of its
                    // accounts calls checkReplicationLag again and stores false, and those moves
                    // run from the master.
                    accNameVsIsSlave.put( accName , dbMasterIDVsIsSlave.get(dbMasterId) );
                }
            }
            for( Object accountName : jsonAccArr ) {
                String accName = String.valueOf(accountName).trim();
                Object jbossdbTL = null;
                long userDomainid;
                try
                {
                    jbossdbTL = SASThreadLocal.setThreadLocalForDomain(accName);
                    userDomainid = SASThreadLocal.getUserId();
                    LOGGER.log( Level.INFO , "Userver Domain ID:{0}" ,  userDomainid );
                    // User ids 1 and 2 are rejected before any destination schema is created or
                    // any job is queued for this account.
                    if(userDomainid == 1 || userDomainid == 2)
                    {
                        throw new Exception("admin/REFERENCE dataspace is restricted to move!");
                    }
                }
                finally
                {
                    SASThreadLocal.setThreadLocal(jbossdbTL);
                }
                // destdb is reassigned when a schema is created. With NEWSCHEMA or
                // DEDICATEDSCHEMA, only the first account creates a schema, and the remaining
                // accounts go to that new schema through the existing-schema branch with its
                // cross-grid check.
                if( ! ( destdb.equals(NEWSCHEMA) || destdb.equals(DEDICATEDSCHEMA) ) ) 
                {
                    AccountImportExport.checkForCrossGridMovement(accName , destdb);
                    AccountImportExport.setMoveDsAccCreationStatus(true);
                }
                else
                {
                    destdb = createSchema(destdb , accName , destCip);
                }
                String sql =  QueryProvider.get("com.adventnet.sas.grid.util.GridUtil.MoveDataspaceDestDetails",destCip,destdb);
                long toCustomerId = DBUtil.getResultSetAsLong(sql);
                // One sequence value serves as both the import/export record id and the scheduler
                // job id, which links the record to the job that processes it.
                Long jId = SASPersistenceUtil.getNextSequenceValue();
                TransactionManager tm = DataAccess.getTransactionManager();
                try {
                    tm.begin();
                    DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.GridTakeOverUtil.GetGridConfDBPropValue", "AccountCreation-Status") + " FOR UPDATE", 1); //locks the grid configuration row for the rest of the transaction
                    // When onSlave is false no lag map exists, so isSlave is simply false.
                    boolean isSlave = onSlave ? accNameVsIsSlave.get(accName) : onSlave;
                    AccountImportExport.addImportExportDataDetails(Long.valueOf(userDomainid),Long.valueOf(toCustomerId), accName, jId, isSlave);
                    OneTimeJob otj = new OneTimeJob(jId, AccountImportExport.class.getName());
                    otj.setTransactionTimeout(-1);
                    otj.setRetryRepetition(repetitionName);
                    // The job is scheduled one second ahead.
                    otj.setTimeOfExecution(System.currentTimeMillis() + 1000);
                    JobScheduler.getInstance(threadPoolName).submitOneTimeJob(otj);
                    moveDSInitiatedList.add(accName);
                    LOGGER.info("Added a one time job for the move dataspace of job id "+jId+" for the account name: "+accName);
                    tm.commit();
                } catch (Exception e) {
                    // Rolling back undoes only this account's record and job. The rethrow reaches
                    // the outer catch, which still lists the accounts committed earlier.
                    tm.rollback();
                    throw e;
                }
            }
            return "MOVEDS_RESULT=Move dataspace process is initiated for the account(s) "+moveDSInitiatedList.toString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage() , e);
            String msg = "";
            if( !moveDSInitiatedList.isEmpty() ) {
                msg = "Also, Move dataspace initiated for the account(s) "+moveDSInitiatedList.toString();
            }
            return "error=" + e.getMessage() + ". " +msg;
        }  finally {
            // A failure while restoring the main context is only logged, so it cannot replace the
            // result or error string being returned.
            try {
                if (obj != null) {
                    SASThreadLocal.setThreadLocal(obj);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(),ex);
            }
        }
    }

    /**
     * Checks that the periodic repetition exists in the thread pool and turns failures into tagged
     * messages. A TaskEngineException maps to NO_REPETITION. Any other exception whose text
     * contains "<pool> is not registered" maps to NO_THREADPOOL. Anything else is rethrown
     * unchanged. The catch order matters: a TaskEngineException never reaches the thread-pool text
     * match.
     */
    private static void validateThreadpoolAndRepeitition(String threadPoolName , String repetitionName) throws Exception {
        try 
        {
             RepetitionManager.getInstance(threadPoolName).getPeriodic(repetitionName);
        } catch(TaskEngineException tee) {
            LOGGER.log(Level.SEVERE, tee.getMessage(), tee);
            throw new Exception("Periodic Repetition [" + repetitionName + "] is not created for the threadpool " + threadPoolName +" "+NO_REPETITION);
        }
        catch(Exception e)
        {
             String expMsg = String.valueOf(e);
             LOGGER.log(Level.SEVERE, expMsg, e);
             if(expMsg.contains(threadPoolName+" is not registered"))
             {
                throw new Exception("Threadpool ["+threadPoolName+"] is not created in this service " + NO_THREADPOOL);
             }
             else
             {
                throw e;
             }
        }

    }
    /**
     * Reports move progress as a MOVEDS_RESULT string, and turns exceptions into a "Problem
     * occurred" result instead of throwing them. If the dataspace's current schema already equals
     * destSchema, the move counts as done. Otherwise the AccImportExport row for the user and
     * destination customer is read, and its MESSAGE is returned when present. With no message, a
     * STATUS below 2 reports "in progress" and any other status returns the tail of the move log
     * from the dump host. For example, STATUS 1 gives "in progress", while STATUS 3 with no
     * message gives the log tail.
     */
    public static String moveDataspaceStatus( Map<String, String[]> paramVsValue ) throws Exception {
        String result="";
        Object obj = null;
        try {
            obj = SASThreadLocal.setToMainDatabase();
            String accName = Objects.requireNonNull(paramVsValue.get("dataspaceName")[0], "dataspace name is mandatory");
            String destdb = Objects.requireNonNull(paramVsValue.get("destSchema")[0], "destination Schema is mandatory");
            accName = new String(GridUtil.BASE16_DECODE(accName));
            String schemaName=null;
            Object jbossdbTL = null;
            long userDomainid;
            try
            {
                // The user id and schema name are read in the dataspace's own context, and that
                // context is reset right after.
                jbossdbTL = SASThreadLocal.setThreadLocalForDomain(accName);
                userDomainid = SASThreadLocal.getUserId();
                SASThreadLocal.getDBMasterId().longValue();
                schemaName = SASThreadLocal.getSchemaName();
            }
            finally
            {
                SASThreadLocal.setThreadLocal(jbossdbTL);
            }
            if(destdb.equals(schemaName))
            {
                result="Dataspace "+accName+ " migrated to "+destdb;
                return "MOVEDS_RESULT="+result;
            }
            Long toCustomerId = DBUtil.getResultSetAsLong(QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.GetCustomerID",destdb));
            DataObject dObj = AccountImportExport.getAccountImportExportDetails(userDomainid,toCustomerId);
            Row row = dObj.getFirstRow("AccImportExport");
            int status = (Integer)row.get("STATUS");
            String dumpIp =(String) row.get("DUMPIP");
            result = (String)row.get("MESSAGE");
            // A stored literal "null" is treated the same as a missing or empty message.
            if(Objects.isNull(result) || result.isEmpty() || result.equalsIgnoreCase("null")) {
                result = (status < 2 ) ?  "Dataspace movement is in progress, please wait!" : getMoveDataspaceLogMsg(userDomainid , dumpIp);
            }
            return "MOVEDS_RESULT="+result;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            result = "MOVEDS_RESULT=Problem occurred on fetching the status! Please retry. [Exception msg : "+e.getMessage()+"]";
            return result;
        }  finally {
            try {
                if (obj != null) {
                    SASThreadLocal.setThreadLocal(obj);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(),ex);
            }
        }
    }
    
    /**
     * Runs a remote shell on the dump host that tails the per-user log when it exists and
     * otherwise prints a progress notice. For example, user id 1234 reads
     * /home/sas/exportImport/1234-log.txt, and tail prints its last lines.
     */
    public static String getMoveDataspaceLogMsg(long userDomainid , String ip) throws Exception {
        String path = "/home/sas/exportImport/" + userDomainid + "-log.txt";
        return SASSshUtil.execute( ip , "[ -e " + path + " ] && tail " + path + " || echo dataspace movement is in progress, pls wait" );
    }

    /**
     * Creates exactly one new schema on the cluster for a move and returns its name. The name is
     * "db" followed by the new offline database count and then "odb", so a count of 42 gives
     * "db42odb". The caller's transaction is suspended and later resumed. A separate transaction
     * locks the accounts-per-schema configuration row FOR UPDATE and is then suspended, so
     * createDataspace runs outside it while the row lock stays held. That transaction is committed
     * only if the offline count rose by exactly one. Otherwise it is rolled back and the exception
     * propagates.
     */
    public static String createSchema(String schemaType, String accName, String clusterIp) throws Exception {
        String noOfDataspace = "0";
        String dataspacePerSchema = "1";
        String gridNumber = DBUtil.getResult(QueryProvider.get("com.zoho.sas.servlet.DBUpgradeServlet.GridNumberOfCustomerDatabase", accName),1);
        // The grid number is read from the account's current customer database, and without it no
        // schema is created.
        if (gridNumber == null) {
            throw new Exception("GRIDNUMBER not available for the source schema which is mapped to the account name "+ accName);
        }
        TransactionManager tm = DataAccess.getTransactionManager();
        Transaction oldTransaction = null;
        Transaction t = null;
        Long newDBcount = null;
        try {
            oldTransaction = tm.suspend();
            try {
                // The locking transaction may stay open for up to 28800 seconds, which is eight
                // hours, while the schema is created.
                tm.setTransactionTimeout(28800);
                tm.begin();
                DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.GridTakeOverUtil.GetGridConfDBPropValue", "accounts-per-schema") + " FOR UPDATE", 1); //locks the grid configuration row for the rest of the transaction
                // Suspending the locking transaction keeps the FOR UPDATE lock held, so another
                // caller taking the same lock waits until commit or rollback, while
                // createDataspace runs with no transaction bound.
                t = tm.suspend();
                Long oldDBcount = DBUtil.getResultSetAsLong(QueryProvider.get("com.zoho.sas.servlet.DBUpgradeServlet.GetOffLineDBCount"));
                AccountSizingUtil.createDataspace(noOfDataspace, dataspacePerSchema, clusterIp, gridNumber);
                newDBcount = DBUtil.getResultSetAsLong(QueryProvider.get("com.zoho.sas.servlet.DBUpgradeServlet.GetOffLineDBCount"));

                // Exactly one new offline database is required. For example, 10 going to 11
                // commits, while 10 staying at 10 or going to 12 throws and rolls back.
                if (oldDBcount + 1 == newDBcount) {
                    tm.resume(t);
                    tm.commit();
                } else {
                    throw new Exception("Problem in creating a New Schema, kindly retry the operation !");
                }        
            } catch (Exception e) {
                // If the failure came after the suspend, no transaction is bound, so the locking
                // one is resumed before rollback. If it came before the suspend, or during commit,
                // the bound transaction is rolled back directly.
                if (t != null && tm.getTransaction() == null) {
                    tm.resume(t);
                }
                tm.rollback();
                throw e;
            }
        } finally {
            // The caller's suspended transaction, if there was one, is resumed on every path,
            // success or failure.
            if (oldTransaction != null) {
               tm.resume(oldTransaction);
            }
        } 
        AccountImportExport.setMoveDsAccCreationStatus(true);
        String destSchema = "db"+newDBcount+"odb";
        String schemaQuery = QueryProvider.get("com.adventnet.sas.grid.util.GridUtil.MoveDataspaceDestDetails", clusterIp, destSchema);
        // The customer id for the new schema name is looked up so that, for DEDICATEDSCHEMA, the
        // update can flag that customer database.
        Long customerId = DBUtil.getResultSetAsLong(schemaQuery);
        if( schemaType.equals(DEDICATEDSCHEMA) ) 
        {
            DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.startup.StartupNotification.UpdateCustomerDatabase", true , customerId ));
        }
        String msg="Created "+schemaType+" "+destSchema+" on move dataspace";
        LOGGER.log( Level.INFO, msg );
        APIFactory.getAuditLocal().audit(msg, clusterIp , "Dataspace Creation on MoveDataspace");
        return destSchema;
    }
    
    /**
     * Parses the text output of "show slave status\G" and either returns true or throws, so it
     * never returns false. All four labelled fields must be present. Each value runs from just
     * after its label to the next newline, so "Seconds_Behind_Master: 0\n" yields "0". The check
     * requires Master_Host to equal the stored master IP, both running flags to contain "Yes", the
     * lag not to be NULL, and operationalStatus to be "1".
     */
    private static boolean checkSlaveStatusResult(String result , String masterIP , String operationalStatus, String clusterIp ) throws Exception {
        String slaveIO = "Slave_IO_Running: ";
        String slaveSQL = "Slave_SQL_Running: ";
        String master_host = "Master_Host: ";
        String secBehindMaster = "Seconds_Behind_Master: ";
                
        if( result.contains(slaveIO) && result.contains(slaveSQL) && result.contains(master_host) && result.contains(secBehindMaster)) {
            String subStringIO = result.substring(result.indexOf(slaveIO));
            String subStringSQL = result.substring(result.indexOf(slaveSQL));
            String subStringMasterHost = result.substring(result.indexOf(master_host));
            String subStringLag = result.substring(result.indexOf(secBehindMaster));

            // If a label sits on the last line with no newline after it, indexOf returns -1 and
            // substring throws StringIndexOutOfBoundsException.
            String slaveIORunning = subStringIO.substring(slaveIO.length() , subStringIO.indexOf("\n"));
            String slaveSQLRunning = subStringSQL.substring(slaveSQL.length() , subStringSQL.indexOf("\n"));
            String masterHost = subStringMasterHost.substring(master_host.length() , subStringMasterHost.indexOf("\n"));
            String secondsBehindMaster = subStringLag.substring(secBehindMaster.length() , subStringLag.indexOf("\n"));
            
            LOGGER.log( Level.INFO , "Slave_IO_Running :{0} Slave_SQL_Running : {1} Master_Host :{2} Seconds_Behind_Master :{3}" , new Object[] { slaveIORunning , slaveSQLRunning , masterHost , secondsBehindMaster } );

            if( ! masterHost.trim().equals(masterIP.trim()) ) {
                throw new Exception ( "Master IP fetched from DB and Master_Host queried from show slave status differs !" );
            }

            if( ! ( slaveIORunning.contains("Yes") && slaveSQLRunning.contains("Yes") && !secondsBehindMaster.contains("NULL") && operationalStatus.equals("1") ) ) {
                throw new Exception( "Slave is down at cluster " + clusterIp + "! Pls try again after few minutes" );
            }
            return true;
        }
        throw new Exception( "Slave is down at cluster " + clusterIp + "! Please try again after few minutes" );
    }
  
    /**
     * Checks whether a dataspace's MySQL slave is up to date before a move from the slave.
     * POSTGRES clusters return false at once, which makes the caller move from the master. For
     * MySQL, slave status is checked first. Then a timestamp is written into a scratch table in
     * the dataspace's export schema through the cluster IP, and after five seconds it is read back
     * from the slave. A mismatch or a read failure throws SLAVE_IS_LAGGING. Only success adds the
     * master id to replLagCheckedClusters and returns true.
     */
    public static boolean checkReplicationLag( String dataspaceName , List<String> replLagCheckedClusters ) throws Exception {
        Object jbossdbTL = null;
        long dbMasterId, userDomainId;
        try
        {
            jbossdbTL = SASThreadLocal.setThreadLocalForDomain(dataspaceName);
            dbMasterId = SASThreadLocal.getDBMasterId();
            userDomainId = SASThreadLocal.getUserId();
        }
        finally
        {
            SASThreadLocal.setThreadLocal(jbossdbTL);
        }
        String addressQuery = QueryProvider.get("com.zoho.sas.servlet.DBUpgradeServlet.GetAddressesForReplication" , dbMasterId);
        // The first row holds, in order: cluster IP, master IP, slave IP, database type and
        // operational status.
        List addressList = (List)(DBUtil.getResultAsList( addressQuery , 5 )).get(0);
        String dbtype= (String)addressList.get(3);
        LOGGER.log(Level.INFO, "addressQuery datalist is {0}" , addressList);
        boolean postgres_db ="POSTGRES".equalsIgnoreCase(dbtype);

        if(postgres_db)
        {
            return false;//Postgres master slave replication check is not implemented
        }
        else //mysql master slave replication
        {
            String schemaQuery = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.DestSchemaOfSpecificIdForMoveDataspace", userDomainId);
            String exportSchemaName = DBUtil.getResult(schemaQuery, 1);
            String clusterIP = (String)addressList.get(0), masterIP = (String)addressList.get(1), slaveIP = (String)addressList.get(2),
                    operationalStatus = (String)addressList.get(4), password = com.adventnet.sas.provisioning.Configuration.decryptAndGet("mysql-root-password");
            try 
            {
                String slaveStatusQuery = "echo \"show slave status\\G\" | /home/sas/mysql/bin/mysql -uroot -p" + password;
                String result = SASSshUtil.execute(slaveIP, slaveStatusQuery);
                if(checkSlaveStatusResult(result , masterIP , operationalStatus, clusterIP)) {  

                    String tempTableName = "TimeTableForMoveDS" ;
                    // The current time in milliseconds serves as the marker, because it differs on
                    // each call, so a value left over from an earlier check does not match.
                    long testTime = System.currentTimeMillis();
                    String slaveIsLagging = "SLAVE_IS_LAGGING";

                    String createTableQuery = "echo \"create table if not exists " + tempTableName + " (currentTimeMillis char(20));\" | /home/sas/mysql/bin/mysql -uroot -p" + password + " "+ exportSchemaName;
                    String insertTableQuery = "echo \"insert into " + tempTableName + " values ('" + testTime + "');\" | /home/sas/mysql/bin/mysql -uroot -p" + password + " "+ exportSchemaName;
                    // -N drops column headers, so the slave returns only the stored value for the
                    // exact string comparison below.
                    String selectTableQuery = "echo \"select currentTimeMillis from "+ tempTableName +";\" | /home/sas/mysql/bin/mysql -N -uroot -p"+ password + " " + exportSchemaName;
                    String dropTableQuery = "echo \"drop table " + tempTableName + ";\" | /home/sas/mysql/bin/mysql -N -uroot -p"+ password + " "+ exportSchemaName;

                    try
                    {
                        SASSshUtil.execute(clusterIP, createTableQuery);  //create if not table exists
                        SASSshUtil.execute(clusterIP, insertTableQuery);           //insert time in primary table
                        // The slave gets five seconds to replicate the insert. A value that has
                        // not arrived by then counts as lag.
                        Thread.sleep(5000);
                        try {
                            String testTimeFromTable = SASSshUtil.execute(slaveIP, selectTableQuery);
                            if(!String.valueOf(testTime).equals(testTimeFromTable)) {
                                throw new Exception(slaveIsLagging+" in cluster "+clusterIP+ " for the account "+dataspaceName);
                            }
                        }
                        catch(ExecutionException eex) { //slave is down means most probably there is a lag, so expecting the confirmation from user to move dataspace on master
                            LOGGER.log( Level.INFO , "Slave is behind master, getting confirmation to proceed on master" , eex );
                            throw new Exception(slaveIsLagging+" in cluster "+clusterIP+ " for the account "+dataspaceName); 
                        }
                    } finally {
                        // The scratch table is dropped through the cluster IP whether the
                        // comparison passed or threw.
                        SASSshUtil.execute(clusterIP, dropTableQuery);   
                    }
                }
            }
            catch (ExecutionException eex)
            {
                LOGGER.log(Level.SEVERE, "Exception while executing command ", eex);
                throw eex;
            }
        }
        // Only a MySQL master that passed the check is recorded, so later accounts on it skip the
        // check.
        replLagCheckedClusters.add( String.valueOf(dbMasterId) ); 
        return true;
    }

    /**
     * Starts schema and dataspace creation on a cluster. When auto_dataspace_creation is "true",
     * ignoring case, checkDataspaceDistribution must approve the sizes first, and a rejection
     * returns an explanatory message instead of throwing. Any exception is logged and replaced by
     * a new Exception carrying the cluster IP and the original message, and the original exception
     * appears only in the log.
     */
    public static String addDataspace( Map<String, String[]> paramVsValue ) throws Exception {
        String result = null;
        String clusterIp = null;
        try {
            clusterIp = Objects.requireNonNull(paramVsValue.get("clusterIp")[0], "cluster IP is mandatory");
            String noOfDs = Objects.requireNonNull(paramVsValue.get("noOfDataspace")[0], "No. of dataspace count is mandatory");
            String dsPerSchema = Objects.requireNonNull(paramVsValue.get("noOfDsPerSchema")[0], "Dataspace per schema count is mandatory");
            boolean isDsCanBeCreated = true;
            if( com.adventnet.sas.provisioning.Configuration.get("auto_dataspace_creation").equalsIgnoreCase("true") )
            {
                isDsCanBeCreated = GridUtil.checkDataspaceDistribution(clusterIp, noOfDs, dsPerSchema);
            }
            result = isDsCanBeCreated ? GridUtil.addSchemas(clusterIp, noOfDs, dsPerSchema)
                            : "No of Dataspaces or Dataspaces / Schema should be less than recommended for the cluster "+clusterIp;
            return result;
        } catch (Exception e) {
            String eMsg = e.getMessage();
            result = "Problem occurred on adding dataspace for cluster IP " + clusterIp + ". Message:" + eMsg;
            LOGGER.log(Level.SEVERE, result, e);
            throw new Exception(result);
        } 
    }

    /**
     * Refreshes disk sizes for a cluster's nodes and then runs the SAR and dataspace-monitoring
     * tasks for the account. The seven-column row holds node ids at indices 1–3 and the matching
     * IPs at 4–6. A failure refreshing the first node stops the whole call. The secondary slave is
     * skipped when its IP is null, "null" or empty.
     */
    public static void executeSarAndDSMTasks( Map<String, String[]> paramVsValue ) throws Exception {
        try 
        {
            String accId = Objects.requireNonNull(paramVsValue.get("accountId")[0], "Account ID for a cluster is mandatory");
            String sql = QueryProvider.get("com.zoho.sas.util.GridUtil.fetchClusterChainWithNodeDetails", accId);
            List<String> ipDetails = (List<String>)DBUtil.getResultAsList(sql, 7).get(0);
            String pass = com.adventnet.sas.provisioning.Configuration.decryptAndGet("server-password");
            String secSlaveIp = ipDetails.get(6);
            updateDiskSize( Long.parseLong(ipDetails.get(1)) , ipDetails.get(4) , pass );
            // failures on the slave and secondary slave nodes are only logged
            try 
            {
                updateDiskSize( Long.parseLong(ipDetails.get(2)) , ipDetails.get(5) , pass );
                if(Objects.nonNull(secSlaveIp) && !secSlaveIp.equalsIgnoreCase("null") && !secSlaveIp.equals("")) {
                    updateDiskSize( Long.parseLong(ipDetails.get(3)) , secSlaveIp , pass );
                }
            }
            catch(Exception exp)
            {
                String expMsg = "Exception occurred on refreshing the disk stats for slave/sec-slave node"+ String.valueOf(exp);
                LOGGER.log(Level.SEVERE,expMsg,exp);
            }
            AccountSizingUtil.executeSarAndDSMTasks(accId);
        } 
        catch (Exception e) 
        {
            String msg = "Problem occurred on executing SAR and DSM tasks with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Reads the disk figures over SSH as the "sas" user and stores the first two. Each must
     * actually be an Integer, or the cast throws ClassCastException.
     */
    private static void updateDiskSize(long nodeId, String ip, String pass) throws Exception {
        Number diskSize[] = AccountSizingUtil.getDiskSizeAndPipModifiedTime( ip , "sas", pass, false);
        int[] diskSizeDetails = {(Integer)diskSize[0], (Integer)diskSize[1]};
        AccountSizingUtil.updateDiskSize(nodeId, diskSizeDetails);
    }
    
    public static void calculateAvgUserSpecTables(final Map<String, String[]> paramVsValue) throws Exception {
        try 
        {
            // The dataspace-details refresh runs after the per-user table count is recalculated.
            AccountSizingUtil.updateAvgUserSpecificTableCount();
            AccountSizingUtil.updateDataspaceDetails();
            LOGGER.log(Level.INFO, "Avg. User specific table count calculated successfully!");
        } 
        catch (Exception e) 
        {
            String msg = "Problem occurred on calculating avg. user specific table count with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    public static void calculateStaticTableCount(final Map<String, String[]> paramVsValue) throws Exception {
        try 
        {
            // As in calculateAvgUserSpecTables, the dataspace-details refresh runs after the
            // static table count is recalculated.
            AccountSizingUtil.updateStaticTableCount();
            AccountSizingUtil.updateDataspaceDetails();
            LOGGER.log(Level.INFO, "Static table count calculated successfully!");
        } 
        catch (Exception e) 
        {
            String msg = "Problem occurred on calculating static table count with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Sets the add-dataspace status of one DB cluster to the raw creationStatus string. If no row
     * is updated, for example because the cluster id is unknown, it throws. Errors are logged and
     * rethrown.
     */
    public static void changeDataspaceCreationStatus(final Map<String, String[]> paramVsValue) throws Exception {
        try {
            String dbClusterId = Objects.requireNonNull(paramVsValue.get("dbClusterId")[0],"dbClusterId ID for a cluster is mandatory");
            String creationStatus = Objects.requireNonNull(paramVsValue.get("creationStatus")[0],"dataspace creation status can not be null");
            int count = DBUtil.executeUpdate( QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.UpdateAddDataspaceStatus", dbClusterId , creationStatus ) ); 
            if( count == 0 )
            {
                throw new Exception("Problem occurred on updating the dataspace creation status for the db cluster ID:" + dbClusterId);
            }
            LOGGER.log(Level.INFO, "Dataspace creation status set to {0} for the db cluster ID {1}", new Object[]{creationStatus ,dbClusterId});
        } catch (Exception e) {
            String msg = "Problem occurred on changing dataspace creation status with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }
    
    /**
     * Sets a DB cluster's maximum database count, and when both caps are positive it also sets the
     * per-schema dataspace cap to their quotient using long division. For example, capMaxDS 100
     * and capMaxDB 8 give 12. If either cap is zero or negative, the extra SQL fragment stays
     * empty and only the database cap changes. The cluster's dataspace details are refreshed
     * afterwards.
     */
    public static void capMaxDatabase(final Map<String, String[]> paramVsValue) throws Exception {
        Long dbClusterId = null;
        try {
            dbClusterId = Long.parseLong(Objects.requireNonNull(paramVsValue.get("dbClusterId")[0],"dbcluster ID for a cluster is mandatory"));
            long capMaxDB = Long.parseLong(Objects.requireNonNull(paramVsValue.get("capMaxDB")[0],"cap max DB value can not be null"));
            long capMaxDS = Long.parseLong(Objects.requireNonNull(paramVsValue.get("capMaxDS")[0],"cap max DS value can not be null"));
            String updateCapDSPerSchema = "";
            if( capMaxDS > 0 && capMaxDB > 0 )
            {
                // The quotient is added to the keyed query as a literal SQL fragment, passed as
                // the last argument.
                Long capMaxDSPerSchema = capMaxDS / capMaxDB;
                updateCapDSPerSchema = ", CAPMAXDSPERSCHEMA = " + capMaxDSPerSchema;
            }
            String sql = QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.UpdateCapMaxDBCount", capMaxDB , dbClusterId , updateCapDSPerSchema);
            DBUtil.executeUpdate(sql);
            AccountSizingUtil.updateDataspaceDetails(dbClusterId);
            LOGGER.log(Level.INFO, "Cap max DB set to {0} for the db cluster ID {1}", new Object[]{capMaxDB, dbClusterId});
        } catch (Exception e) {
            String msg = "Problem occurred on updating cap max DB for the dbcluster id: " + dbClusterId +" with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Sets only the per-schema dataspace cap. Unlike the other cap methods, it does not refresh
     * dataspace details afterwards.
     */
    public static void capMaxDsPerSchema(final Map<String, String[]> paramVsValue) throws Exception {
        Long dbClusterId = null;
        try {
            dbClusterId = Long.parseLong(Objects.requireNonNull(paramVsValue.get("dbClusterId")[0],"dbcluster ID for a cluster is mandatory"));
            long capDsperSchema = Long.parseLong(Objects.requireNonNull(paramVsValue.get("capDsperSchema")[0],"cap Ds per Schema for a cluster is mandatory"));
            String sql = QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.UpdateCapMaxDSPerSchema", capDsperSchema,dbClusterId);
            DBUtil.executeUpdate(sql);
            LOGGER.log(Level.INFO, "Cap max DS per schema set to {0} for the db cluster ID {1}", new Object[]{capDsperSchema, dbClusterId});
        } catch (Exception e) {
            String msg = "Problem occurred on updating cap max DS per Schema for the dbcluster id: " + dbClusterId +" with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }
    
    /**
     * Sets a DB cluster's maximum dataspace count. The per-schema cap follows the same rules as
     * capMaxDatabase, with one extra case: capMaxDS of -1 with a positive capMaxDB also sets the
     * per-schema cap to -1. For example, -1 and 5 give "-1", while capMaxDB 0 leaves the
     * per-schema cap unchanged.
     */
    public static void capMaxDataspace(final Map<String, String[]> paramVsValue) throws Exception {
        Long dbClusterId = null;
        try {
            dbClusterId = Long.parseLong(Objects.requireNonNull(paramVsValue.get("dbClusterId")[0],"dbcluster ID for a cluster is mandatory"));
            long capMaxDB = Long.parseLong(Objects.requireNonNull(paramVsValue.get("capMaxDB")[0],"cap max DB value can not be null"));
            long capMaxDS = Long.parseLong(Objects.requireNonNull(paramVsValue.get("capMaxDS")[0],"cap max DS value can not be null"));
            String updateCapDSPerSchema = "";
            if( capMaxDB > 0 && capMaxDS > 0 )
            {
                Long capMaxDSPerSchema = capMaxDS / capMaxDB;
                updateCapDSPerSchema = ", CAPMAXDSPERSCHEMA = "+ capMaxDSPerSchema;
            }
            else if( capMaxDS == -1 && capMaxDB > 0 )
            {
                updateCapDSPerSchema = ", CAPMAXDSPERSCHEMA = -1" ;
            }
            String sql = QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.UpdateCapMaxDSCount", capMaxDS ,dbClusterId , updateCapDSPerSchema);
            DBUtil.executeUpdate(sql);
            AccountSizingUtil.updateDataspaceDetails(dbClusterId);
            LOGGER.log(Level.INFO, "Cap max DS set to {0} for the db cluster ID {1}", new Object[]{capMaxDS, dbClusterId});
        } catch (Exception e) {
            String msg = "Problem occurred on updating cap max DS for the dbcluster id: " + dbClusterId +" with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }

    /**
     * Commits created dataspaces only from a state that allows it. "Account Creation Error" is
     * always committed. "Account Creation" is committed only when dataspace-creation-count equals
     * the current offline account count. For example, a count of "20" with 20 offline accounts
     * commits, while 18 throws "already committed or in progress".
     */
    public static void commitDataspaceCreation(final Map<String, String[]> paramVsValue) throws Exception {
        try {
            String oldStatus = null;
            String accCreatStatus = com.adventnet.sas.provisioning.Configuration.get("AccountCreation-Status");
            if( accCreatStatus.equals( "Account Creation Error" ) )
            {
                oldStatus = "Account Creation Error";
            } 
            else if( accCreatStatus.equals( "Account Creation" ) && com.adventnet.sas.provisioning.Configuration.get("dataspace-creation-count").equals( String.valueOf(AccountSizingUtil.getOfflineAccountCount()) ) )
            {
                oldStatus = "Account Creation";
            }
            if( !Objects.nonNull(oldStatus) )
            {
                throw new Exception("Dataspaces already committed or dataspace creation is in progress!");
            }
            commitAccountCreation(oldStatus);
        } catch (Exception e) {
            String msg = "Problem occurred on commiting the dataspace creation with exception: " + e.getMessage();
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
        
    }
    
    
    /**
     * Single entry point for FETCH, UPDATE and REMOVE on component configuration at application
     * (1), cluster (2) or category (3) scope. Cluster scope needs clusterIp and category scope
     * needs category, and each returns "configresponse=" followed by the resulting JSON. For
     * example, UPDATE at scope 3 with category "Alpha" and config {"MODULE":["BS"]} merges into
     * the stored config of category "alpha".
     */
    public static String componentConfigurationAction(final Map<String, String[]> paramVsValue) throws Exception
    {
        String []configAction = paramVsValue.get("configAction");
        String []configScope = paramVsValue.get("configScope");
        String []componentType = paramVsValue.get("componentType");
        String cip = null;
        String category = null;
        String result = "configresponse=";
        if(isNullOrEmpty(configAction)||isNullOrEmpty(configScope)||isNullOrEmpty(componentType))
        {
            throw new Exception("The configAction/configScope/componentType arguments cannot be empty/null.");
        }
        // A non-numeric scope throws NumberFormatException here, before the supported-scope check.
        int confScope =  Integer.parseInt(configScope[0]);
        if((confScope != CLUSTER_SCOPE)&&(confScope != CATEGORY_SCOPE)&&(confScope != APPLICATION_SCOPE))
        {
            throw new Exception("Unsupported config scope (" + confScope +")" );
        }
        String type = componentType[0];
        if(confScope == CLUSTER_SCOPE)
        {
            String []clusterIp = paramVsValue.get("clusterIp");
             if(isNullOrEmpty(clusterIp))
             {
                 throw new Exception("The clusterIp argument cannot be empty/null for " + type + " component configuration action");
             }
             cip = clusterIp[0];
        }
        else if(confScope == CATEGORY_SCOPE)
        {
           String[] categoryName = paramVsValue.get("category");
           if(isNullOrEmpty(categoryName))
           {  
              throw new Exception("The category argument cannot be empty/null for " + type + " component configuration action");
           }
           // The category is lowercased so that "Alpha" and "alpha" reach the same stored
           // configuration.
           category = categoryName[0].toLowerCase();
        }
        
        if(configAction[0].equals(CONFIG_FETCH))
        {
            String configResult = fetchComponentConfig(type, confScope, cip, category);
            LOGGER.log(Level.INFO,"{0} dynamic configuration fetched. Config Scope : {1}, Config : {2}",new Object[]{type,confScope,configResult});
            // When nothing is stored, configResult is null and the response becomes
            // "configresponse=null" through string concatenation.
            return result+configResult;
        }
        else if(configAction[0].equals(CONFIG_UPDATE))
        {
            String []config = paramVsValue.get("config");
            if(isNullOrEmpty(config))
            {
                LOGGER.log(Level.INFO,"In {0} Component configuration config param passed is null",type);
                throw new Exception("The config argument cannot be empty/null for " + type + " component configuration");
            }
            String configuration = config[0];
            if(confScope == APPLICATION_SCOPE)
            {
                configuration = addOrUpdateAppLevelComponentConfig(type,configuration);
            }
            else if(confScope == CATEGORY_SCOPE)
            {
                configuration = addOrUpdateCategoryLevelComponentConfig(type, category, configuration);
            }
            else if(confScope == CLUSTER_SCOPE)
            {
                    // Cluster-scope configuration is stored per cluster account rather than per
                    // component type, so type is not passed here.
                    configuration = addOrUpdateClusterLevelComponentConfig(cip,configuration);
            }
            
            LOGGER.log(Level.INFO,"{0} configuration updated. Scope : {1} current config : {2}, config added : {3}",new Object[]{type,confScope,configuration,config[0]});
            return result+configuration;
        }
        else if(configAction[0].equals(CONFIG_REMOVE))
        {
            String []config = paramVsValue.get("config");
            if(isNullOrEmpty(config))
            {
                LOGGER.log(Level.INFO,"In {0} Component configuration config param passed is null",type);
                throw new Exception("The config argument cannot be empty/null for " + type + " component configuration");
            }
            String configuration = config[0];
            if(confScope == APPLICATION_SCOPE)
            {
                configuration = removeAppLevelComponentConfig(type, configuration);
            }
            else if(confScope == CATEGORY_SCOPE)
            {
                configuration = removeCategoryLevelComponentConfig(type, category, configuration);
            }
            else if(confScope == CLUSTER_SCOPE)
            {
                // REMOVE at any scope with nothing stored returns "{}" without writing to the
                // database.
                configuration = removeClusterLevelComponentConfig(cip, configuration);
            }
            LOGGER.log(Level.INFO,"{0} configuration removed. Scope : {1} current config : {2}, config removed : {3}",new Object[]{type,confScope,configuration,config[0]});
            return result+configuration;
        }
        else
        {
            throw new Exception("Unsupported config action (" + configAction[0] +")" );
        }
    }
    
    /**
     * Removes keys or array values from a stored JSON configuration and returns the result as
     * text. For a key present in both with an array in the removal request, the listed values are
     * subtracted and the key is dropped if none remain. For any other key, the key is dropped
     * whatever value was given. For example, {"MODULE":["AS","BS"],"LOG":"on"} minus
     * {"MODULE":["BS"],"LOG":"x"} gives {"MODULE":["AS"]}.
     */
    private static String removeComponentConfiguration(String existingConfig,String configToRemove)
    {
        // A null existing config is treated as an empty object, so the result is then always "{}".
        JSONObject config = Objects.nonNull(existingConfig)?new JSONObject(existingConfig):new JSONObject();
        JSONObject removeConfig = new JSONObject(configToRemove);
        Iterator<String> iter = removeConfig.keys();
        while(iter.hasNext())
        {
            String key = iter.next();
            Object val = removeConfig.get(key);
            if(config.has(key)&&(val instanceof JSONArray))//Ex: MODULE AS is an array, so if we add MODULE BS It removes only BS and not AS.
            {
                Set<String> values = new HashSet<>();
                JSONArray existingArray = config.getJSONArray(key);
                for(int i=0;i<existingArray.length();i++)
                {
                    values.add(existingArray.getString(i));
                }
                JSONArray arrToRemove = removeConfig.getJSONArray(key);
                for(int i=0;i<arrToRemove.length();i++)
                {
                    values.remove(arrToRemove.getString(i));
                }
                if(values.isEmpty())
                {
                    config.remove(key);
                }
                else
                {
                    // The remaining values come from a HashSet, so their order in the rebuilt
                    // array can differ from the stored order.
                    JSONArray configRemovedArray = new JSONArray();
                    for(String value : values)
                    {
                        configRemovedArray.put(value);
                    }
                    config.put(key,configRemovedArray);
                }
            }
            else
            {
                config.remove(key);
            }
        }
       return config.toString();
    }
    
    /**
     * Merges the JSON text into mergObj in place and also returns mergObj. Arrays present on both
     * sides are unioned with duplicates removed, and every other key is overwritten by the
     * incoming value. For example, {"MODULE":["AS"],"LEVEL":"1"} merged with
     * {"MODULE":["BS"],"LEVEL":"2"} gives MODULE with AS and BS in any order and LEVEL "2". Null
     * text leaves mergObj unchanged.
     */
    public static JSONObject mergeJsonObject(JSONObject mergObj, String config) {
        if(Objects.nonNull(config))
        {
            JSONObject configObj = new JSONObject(config);
            Iterator<String> iter = configObj.keys();
            while(iter.hasNext())
            {
                String key = iter.next();
                Object val = configObj.get(key);
                if(mergObj.has(key)&&(val instanceof JSONArray))//Ex: array values are merged, so MODULE BS is added alongside the existing MODULE AS.
                {
                    val = mergeJSONArray((JSONArray)val,mergObj.getJSONArray(key));
                }
                mergObj.put(key, val);
            }
        }
        
        return mergObj;
    }
    
    /**
     * Builds the union of both arrays' elements read as strings through a HashSet, so duplicates
     * collapse and the output order is not preserved.
     */
    private static JSONArray mergeJSONArray(JSONArray currentVal, JSONArray existingVal)
    {
        Set<String> values = new HashSet<>();
        for(int i=0;i<currentVal.length();i++)
        {
            values.add(currentVal.getString(i));
        }
        for(int i=0;i<existingVal.length();i++)
        {
            values.add(existingVal.getString(i));
        }
        JSONArray mergedArray = new JSONArray();
        for(String val : values)
        {
            mergedArray.put(val);
        }
        return mergedArray;
    }
    
    /**
     * Adds the grid's CA key and its passphrase (the grid's secrets CA_KEY and CA_PASSPHRASE),
     * which the install script of a server with TLS needs, to the properties.
     */
    public static void includeCAKey(java.util.Properties props) throws Exception
    {
        // Only non-null values are put, because Properties, a Hashtable, throws
        // NullPointerException on null values. A missing secret is therefore left out of the
        // properties.
        for(String name : new String[] {"CA_KEY", "CA_PASSPHRASE"}) //No I18N
        {
            String value = com.adventnet.sas.provisioning.Configuration.decryptAndGet(name);
            if(value != null)
            {
                props.put(name, value);
            }
        }
    }

    /**
     * Renders configuration as one "key value" line per scalar and one line per array element. For
     * example, {"MODULE":["AS","BS"],"LEVEL":"2"} gives "MODULE AS\nMODULE BS\nLEVEL 2\n", with
     * keys in JSONObject iteration order.
     */
    public static String convertComponentConfigToStr (JSONObject config)
    {
        StringBuilder configContent = new StringBuilder();
        Iterator<String> keys = config.keys();
        while(keys.hasNext())
        {
            String key = keys.next();
            Object val = config.get(key);
            if(val instanceof JSONArray)
            {
                for(int i=0;i<((JSONArray)val).length();i++)//Each value will take one line "key value"
                {
                    configContent.append(key).append(" ").append(((JSONArray)val).get(i)).append("\n");
                }
            }
            else
            {
               configContent.append(key).append(" ").append(config.get(key)).append("\n");
            }
        }
        return configContent.toString();
    }
    
    /**
     * Returns the first column of the scope's keyed query, or null when nothing is stored, which
     * the add-or-update and remove methods rely on. Application scope uses only type, cluster
     * scope only clusterIp, and category scope both type and category. Any other scope value
     * returns null.
     */
    private static String fetchComponentConfig(String type, int confScope, String clusterIp, String category) throws Exception{
        String config =null;
        if(confScope == APPLICATION_SCOPE)
        {
            config = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.SiteReplicationUtil.getAppLevelComponentConfiguration", type), 1);
        }
        else if(confScope == CLUSTER_SCOPE)
        {
            config = DBUtil.getResult(QueryProvider.get("com.zoho.sas.servlet.SiteReplicationServlet.getClusterLvlComponentConfig",clusterIp), 1);
        }
        else if(confScope == CATEGORY_SCOPE)
        {
            config = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.SiteReplicationUtil.getCategoryLevelComponentConfiguration", type, category),1);
        }
        return config;
    }
    /**
     * Thin wrappers that fix the scope so callers cannot mix scope codes with the wrong arguments.
     */
    private static String fetchAppComponentConfig(String type) throws Exception
    {
        return fetchComponentConfig(type, APPLICATION_SCOPE, null, null);
    }
    
    public static String fetchCategoryComponentConfig(String type, String category) throws Exception
    {
        return fetchComponentConfig(type, CATEGORY_SCOPE, null, category);
    }
    
    private static String fetchClusterComponentConfig(String clusterIp) throws Exception
    {
        return fetchComponentConfig(null, CLUSTER_SCOPE, clusterIp, null);
    }
    
    /**
     * Layers configuration from application, then category, then cluster, so later layers override
     * scalar values and arrays accumulate. For example, app {"LEVEL":"1","MODULE":["AS"]},
     * category {"LEVEL":"2"} and cluster {"MODULE":["CS"]} give LEVEL "2" and MODULE with AS and
     * CS. The category is used exactly as passed, without the lowercasing
     * componentConfigurationAction applies.
     */
    public static JSONObject fetchMergedComponentConfig(String type, String clusterIp, String category) throws Exception{
        JSONObject mergedConfig = new JSONObject();
        String appConfig = fetchAppComponentConfig(type);
        mergeJsonObject(mergedConfig, appConfig);
        String categoryConfig = fetchCategoryComponentConfig(type, category);
        mergeJsonObject(mergedConfig, categoryConfig);
        String clusterConfig = fetchClusterComponentConfig(clusterIp);
        mergeJsonObject(mergedConfig, clusterConfig);
        return mergedConfig;
    }
    
    /**
     * With existing config, the merge result is written back and returned. With none, the incoming
     * text is inserted and returned as received, without being re-serialized.
     */
    private static String addOrUpdateAppLevelComponentConfig(String type, String config) throws Exception
    {
        String appConfig = fetchAppComponentConfig(type);
        if(Objects.nonNull(appConfig))
        {
            config = (mergeJsonObject(new JSONObject(appConfig), config)).toString();
            DBUtil.executeUpdate(QueryProvider.get(UPDATE_APP_LEVEL_COMPONENT_CONFIGURATION, config, type));
        }
        else
        {
            DBUtil.executeUpdate(QueryProvider.get(ADD_APP_LEVEL_COMPONENT_CONFIGURATION, config, type));  
        }
        return config;
    }
    
    /**
     * With existing config, the reduced JSON is written back. With none, nothing is written and
     * "{}" is returned.
     */
    private static String removeAppLevelComponentConfig(String type, String config) throws Exception
    {
        String appConfig = fetchAppComponentConfig(type);
        if(Objects.nonNull(appConfig))
        {
            config = removeComponentConfiguration(appConfig, config);
            DBUtil.executeUpdate(QueryProvider.get(UPDATE_APP_LEVEL_COMPONENT_CONFIGURATION, config,type));
        }
        else
        {
            config = "{}";
        }
       return config; 
    }
    
    public static String addOrUpdateCategoryLevelComponentConfig(String type, String category, String config) throws Exception{
        // The default is to merge into the existing category configuration rather than replace it.
        return addOrUpdateCategoryLevelComponentConfig(type, category, config, false);
    }
    
    /**
     * override true replaces the stored category configuration wholesale instead of merging. When
     * nothing is stored yet, the config is inserted as is, whatever the flag.
     */
    public static String addOrUpdateCategoryLevelComponentConfig(String type, String category, String config, boolean override) throws Exception{
        String categoryConfig = fetchCategoryComponentConfig(type, category);
        if(Objects.nonNull(categoryConfig))//Will be null if the category has no configuration yet
        {
            if(!override){ //To append configuration then fetch the existing config and append. To replace the existing config alone like to disable then override to true
                config = (mergeJsonObject(new JSONObject(categoryConfig), config)).toString();
            }
            DBUtil.executeUpdate(QueryProvider.get(UPDATE_CATEGORY_LEVEL_COMPONENT_CONFIGURATION, config,type,category));
        }
        else
        {
            DBUtil.executeUpdate(QueryProvider.get(ADD_CATEGORY_LEVEL_COMPONENT_CONFIGURATION,config,type,category));
        }
        return config;
    }
    
    public static String removeCategoryLevelComponentConfig(String type, String category, String config) throws Exception
    {
        String categoryConfig = fetchCategoryComponentConfig(type, category);
        if(Objects.nonNull(categoryConfig))//Will be null if the category has no configuration yet
        {
            config = removeComponentConfiguration(categoryConfig, config);
            DBUtil.executeUpdate(QueryProvider.get(UPDATE_CATEGORY_LEVEL_COMPONENT_CONFIGURATION,config,type,category));
        }
        else
        {
            config = "{}";
        }
        return config;
    }
    
    /**
     * Cluster configuration is keyed by the account id that GridNode resolves from the cluster IP
     * and the server-username property. That lookup happens before the existence check, so it runs
     * on both the insert and the update path. Merge behaviour matches the other scopes.
     */
    public static String addOrUpdateClusterLevelComponentConfig(String clusterIp, String config) throws Exception
    {
        String clusterConfig = fetchClusterComponentConfig(clusterIp);
        Long accID = GridNode.getAccountID(clusterIp, com.adventnet.sas.provisioning.Configuration.get("server-username"));
        if(Objects.nonNull(clusterConfig))
        {
            config = (mergeJsonObject(new JSONObject(clusterConfig), config)).toString();
            DBUtil.executeUpdate(QueryProvider.get(UPDATE_CLUSTER_LEVEL_COMPONENT_CONFIG,accID,config));
        }
        else
        {
            DBUtil.executeUpdate(QueryProvider.get(ADD_CLUSTER_LEVEL_COMPONENT_CONFIG,accID,config));
        }
        return config; 
    }
    
    public static String removeClusterLevelComponentConfig(String clusterIp, String config) throws Exception
    {
        String clusterConfig = fetchClusterComponentConfig(clusterIp);
        if(Objects.nonNull(clusterConfig))
        {
            config = removeComponentConfiguration(clusterConfig, config);
            // Here the account id is resolved only when stored config exists, because the empty
            // case writes nothing.
            Long accID = GridNode.getAccountID(clusterIp, com.adventnet.sas.provisioning.Configuration.get("server-username"));
            DBUtil.executeUpdate(QueryProvider.get(UPDATE_CLUSTER_LEVEL_COMPONENT_CONFIG,accID,config));
        }
        else
        {
            config = "{}";
        }
        return config;
    }

    /**
     * Treats a null array, a null first value, a blank first value, or the literal "null" in any
     * case as missing. An empty array of length 0 throws ArrayIndexOutOfBoundsException at the
     * index instead.
     */
    private static boolean isNullOrEmpty(String[] param) {
        return Objects.isNull(param) ||Objects.isNull(param[0]) ||  param[0].trim().isEmpty() || param[0].trim().equalsIgnoreCase("null");
    }
  
    public static String getClusterIdVsMaxConn(final Map<String, String[]> paramVsValue ) throws Exception
    {
        // The parameters are ignored, and the cluster-id-to-connection-limit map from
        // DataSourceHandler is serialised as JSON.
        JSONObject jObj = new JSONObject(DataSourceHandler.getMaxConnectionCountForAllCluster());
        return jObj.toString();
    }
    
    /**
     * Returns Java List and Map toString output, not JSON, for example "[{isMain=1,
     * clusterIp=<ip>, clusterId=5}]", with key order set by HashMap. Of the four query columns,
     * index 2 is not included.
     */
    public static String getClusterDetails(final Map<String, String[]> paramVsValue) throws Exception
    {
        List<Map<String,String>> clusterDetails = new ArrayList<>();
        String sql = QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.GetClusterDetails");
        List<List<String>> clusterDetailsFromDB = DBUtil.getResultAsList(sql, 4);
        for (List<String> row : clusterDetailsFromDB) {
            Map<String,String> cluster = new HashMap<>();
            cluster.put("isMain", row.get(0));
            cluster.put("clusterIp", row.get(1));
            cluster.put("clusterId", row.get(3));
            clusterDetails.add(cluster);
        }
        return clusterDetails.toString();
    }
    /**
     * Sets MAXCONNECTIONS for one DB cluster when clusterId is given, or for all clusters
     * otherwise, inside one persistence transaction. Only when rows change does it refresh the
     * cached data-source detail for the affected clusters and propagate the new limit, with a
     * cluster id string or null for all, and return "updated". Otherwise it returns "failed" but
     * still commits. DBConnectionUtil.checkMaxConn runs after the commit on both results and is
     * skipped when an exception triggers the rollback.
     */
    public static String updateDBConnCount(final Map<String,String[]> paramVsValue) throws Exception
    {
        int maxConnCount = Integer.parseInt(paramVsValue.get("maxConn")[0]);
        
        String[] clusterIdParam = paramVsValue.get("clusterId");
        Long dbClusterId = clusterIdParam != null && clusterIdParam.length > 0 
                ? Long.valueOf(clusterIdParam[0]) 
                : null;
        String status = "failed";
        try
        {
            SASPersistenceUtil.beginTransaction();

            String sql = "";
            String propName = "MAXCONNECTIONS";
            if (dbClusterId != null) {
                sql = QueryProvider.get("com.zoho.sas.util.GridUtil.UpdateDBClusterConfigPropertyForClusterId",maxConnCount, propName, dbClusterId);
            } else {
                sql = QueryProvider.get("com.zoho.sas.util.GridUtil.UpdateDBClusterConfigProperty",maxConnCount, propName);
            }
            int result = DBUtil.executeUpdate(sql);
            if ( result > 0 ) {
                if (dbClusterId != null) {
                    RedisSpaceDetail.putDataSourceDetail(dbClusterId);
                } else {
                    // With no cluster id, the cached detail is refreshed for every DB cluster id
                    // that the single-column query returns.
                    List dbClusterIds = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.upgrade.isu.ServiceUpgrade.GetDBClusterIDs"), 1);
                    for (int i = 0; i < dbClusterIds.size(); i++) {
                        List data = (List)dbClusterIds.get(i);
                        RedisSpaceDetail.putDataSourceDetail(Long.valueOf(data.get(0).toString()));
                    }
                }
                Propagator.propagate(new Long(maxConnCount), dbClusterId != null 
                        ? dbClusterId.toString() : null, Propagator.PropagationType.DB_MAXCONNECTIONS_PROPAGATION);
                status = "updated";
            }
            SASPersistenceUtil.commitTransaction();
        } catch (Exception exc) {
            SASPersistenceUtil.rollback();
            throw exc;
        }
        DBConnectionUtil.checkMaxConn();
        return status;
    }
    /**
     * A status of "1" enables the job and anything else disables it. Unlike disableJob, it sends a
     * freshly built RepetitiveJob that carries only the id and admin status, without fetching the
     * existing job first.
     */
    public static void updateSchedule(Map<String, String[]> paramVsValue) throws Exception {
        String jobId = paramVsValue.get("jobid")[0];
        String action = paramVsValue.get("status")[0];
        boolean status = action.equals("1");
        String threadPool = SGSchedulePopulator.getSASDefaultQueue();
        RepetitiveJob job = new RepetitiveJob((new Long(jobId)).longValue());
        job.setAdminStatus(status);
        JobScheduler.getInstance( threadPool ).updateRepetitiveJob(job);
    }

    /**
     * Lists calendar-based schedules as a JSON array string. It collects SAS repetitive jobs whose
     * repetition is a CalendarRepetition, then the per-cluster DataspaceMonitoringSchedule jobs,
     * then the per-cluster MysqlSarStatsSchedule jobs. Per-cluster entries are labelled with the
     * cluster IP, for example "DataspaceMonitoringSchedule [<ip>]".
     */
    public static String getCalendar( Map<String, String[]> paramVsValue ) throws Exception
    {
        JSONArray jsonArr = new JSONArray();
        String queueName = SGSchedulePopulator.getSASDefaultQueue();

        List<RepetitiveJob> repetitiveJob = SGSchedulePopulator.getSASRepetitiveJobList();
        
        for ( RepetitiveJob job : repetitiveJob )
        {
            // Only repetitions that are CalendarRepetition instances are listed here. Periodic
            // ones are listed by getPeriodic.
            if( RepetitionManager.getInstance(queueName).getRepetition( job.getRepetition() ) instanceof CalendarRepetition ) {
                CalendarRepetition repetition = RepetitionManager.getInstance(queueName).getCalendar( job.getRepetition() );
                Job jobInServer = JobScheduler.getInstance( queueName).fetchJob(job.getRepetition());
                JSONObject jObj = formCalendarJArray(repetition, jobInServer);
                jObj.put("repetitionname", job.getRepetition());
                jsonArr.put(jObj);
            }
        }
        
        //for dataspace monitoring
        Map<Long,String> dsmJobIdVsIp = getDataspaceMonitoringJobs();
        // All per-cluster jobs share one calendar repetition, so it is fetched once, outside the
        // loop.
        CalendarRepetition repetition = RepetitionManager.getInstance(queueName).getCalendar("DataspaceMonitoringSchedule");
        List<Long> dsmJobIds = new ArrayList<Long>(dsmJobIdVsIp.keySet());
        List<Job> dataSpaceMontioringJobs = JobScheduler.getInstance( queueName).fetchJob(dsmJobIds);
        for ( Job job : dataSpaceMontioringJobs )
        {
            RepetitiveJob rJob = (RepetitiveJob)job;
            Long jobId = rJob.getJobID();
            JSONObject jObj = formCalendarJArray(repetition, job);
            jObj.put("repetitionname", (rJob.getRepetition()) +" ["+dsmJobIdVsIp.get(jobId)+"]");
            jsonArr.put(jObj);
        }
        
        //for mysql sar stats
        Map<Long,String> mssJobIdVsIp = getMysqlSarStatsJobs();
        CalendarRepetition mysqlRepetition = RepetitionManager.getInstance(queueName).getCalendar("MysqlSarStatsSchedule"); 
        List<Long> mssJobIds = new ArrayList<Long>(mssJobIdVsIp.keySet());
        List<Job> mssJobs = JobScheduler.getInstance(queueName).fetchJob(mssJobIds);
        for ( Job job : mssJobs )
        {
            RepetitiveJob rJob = (RepetitiveJob)job;
            Long jobId = rJob.getJobID();
            JSONObject jObj = formCalendarJArray(mysqlRepetition, rJob);
            jObj.put("repetitionname", (rJob.getRepetition()) +" ["+mssJobIdVsIp.get(jobId)+"]");
            jsonArr.put(jObj);
        }
       return jsonArr.toString();
    }
    
    /**
     * Lists periodic schedules as a JSON array string. It collects SAS repetitive jobs with
     * periodic repetitions, then per-cluster ClusterMonitoringSchedule jobs,
     * RedisClusterMonitoringSchedule jobs and BulkExportRepetition jobs, each labelled with its
     * IP. The redis and bulk-export sections are skipped when their maps are empty.
     */
    public static String getPeriodic( Map<String, String[]> paramVsValue ) throws Exception
    {
        JSONArray jsonArr = new JSONArray();
        String queueName = SGSchedulePopulator.getSASDefaultQueue();

        List<RepetitiveJob> repetitiveJob = SGSchedulePopulator.getSASRepetitiveJobList();
        for ( RepetitiveJob job : repetitiveJob )
        {
             if( RepetitionManager.getInstance(queueName).getRepetition( job.getRepetition() ) instanceof PeriodicRepetition ) {
                PeriodicRepetition repetition = RepetitionManager.getInstance(queueName).getPeriodic( job.getRepetition() );
                Job jobInServer = JobScheduler.getInstance( queueName).fetchJob(job.getRepetition());
                JSONObject obj = formPeriodicJArray( repetition, jobInServer );
                obj.put("repetitionname", job.getRepetition());
                jsonArr.put(obj);
            }
        }
        Map<Long,String> clusterMonitoringJobs = getClusterMonitoringJobs();
        List<Long> cmsJobIds = new ArrayList<Long>(clusterMonitoringJobs.keySet());
        PeriodicRepetition repetition = RepetitionManager.getInstance(queueName).getPeriodic("ClusterMonitoringSchedule");
        List<Job> jobs = JobScheduler.getInstance(queueName).fetchJob(cmsJobIds);
        for (Job job : jobs)
        {
            long jobId = job.getJobID();
            RepetitiveJob rJob = (RepetitiveJob)job;
            JSONObject obj = formPeriodicJArray(repetition,rJob);
            obj.put("repetitionname", rJob.getRepetition()+" ["+clusterMonitoringJobs.get(jobId)+"]");
            jsonArr.put(obj);
        }
        
        Map<Long,String> redisClusterMonitoringJobs = getRedisClusterMonitoringJobs();
        if(!redisClusterMonitoringJobs.isEmpty())
        {
            List<Long> redisJobIds = new ArrayList<Long>(redisClusterMonitoringJobs.keySet());
            PeriodicRepetition redisRepetition = RepetitionManager.getInstance(queueName).getPeriodic("RedisClusterMonitoringSchedule");
            List<Job> redisJobs = JobScheduler.getInstance(queueName).fetchJob(redisJobIds);
            for (Job job : redisJobs)
            {
                long jobId = job.getJobID();
                RepetitiveJob rJob = (RepetitiveJob)job;
                JSONObject obj = formPeriodicJArray(redisRepetition,rJob);
                obj.put("repetitionname", rJob.getRepetition()+" ["+redisClusterMonitoringJobs.get(jobId)+"]");
                jsonArr.put(obj);
            }
        }

        Map<Long,String> bulkExportJobsMap = getBulkExportJobs();
        if(!bulkExportJobsMap.isEmpty())
        {
            List<Long> bulkExportJobIds = new ArrayList<Long>(bulkExportJobsMap.keySet());
            PeriodicRepetition bulkExportRepetition = RepetitionManager.getInstance(queueName).getPeriodic("BulkExportRepetition");
            List<Job> bulkExportJobs = JobScheduler.getInstance(queueName).fetchJob(bulkExportJobIds);
            for (Job job : bulkExportJobs)
            {
                long jobId = job.getJobID();
                RepetitiveJob rJob = (RepetitiveJob)job;
                JSONObject obj = formPeriodicJArray(bulkExportRepetition,rJob);
                obj.put("repetitionname", rJob.getRepetition()+" ["+bulkExportJobsMap.get(jobId)+"]");
                jsonArr.put(obj);
            }
        }
       return jsonArr.toString();
    }
    
    /**
     * Both this method and getMysqlSarStatsJobs use the same query key and differ only in the
     * schedule-name parameter. The result maps job id to IP through getResultAsMap.
     */
    private static Map<Long , String> getDataspaceMonitoringJobs() throws Exception
    {
        return getResultAsMap("com.adventnet.sas.grid.util.GridUtil.GetAllMysqlSarStatsJobIds" , "DataspaceMonitoringSchedule");
    }
    
    private static Map<Long , String> getMysqlSarStatsJobs() throws Exception
    {
        return getResultAsMap("com.adventnet.sas.grid.util.GridUtil.GetAllMysqlSarStatsJobIds" , "MysqlSarStatsSchedule");
    }
    

    /**
     * Builds one calendar entry with status "1" or "0", the job id, and repeatfrequency, which
     * defaults to DAILY for any type other than weekly, monthly or yearly. When enabled,
     * executiontime is the "MMM dd HH:mm" next run plus the remaining time, such as "(1 day 2
     * hours 5 mins 9 secs)". When disabled, executiontime is the literal text "null".
     */
    private static JSONObject formCalendarJArray( CalendarRepetition repetition, Job job ) throws Exception
    {
        String status = job.getAdminStatus()?"1":"0";
        JSONObject oneJobList = new JSONObject();
        DateFormat pattern = new SimpleDateFormat("MMM dd HH:mm");
        Date date = new Date(job.getTimeOfExecution());
        String execTime = "null";
        if(job.getAdminStatus())
        {
            // A next run already in the past makes getRemainingTimeRelatively return null, which
            // prints as "(null)".
            execTime = pattern.format( date ) +" ("+getRemainingTimeRelatively(job.getTimeOfExecution() , 4)+")";
        }
        oneJobList.put( "executiontime",  execTime);
        CalendarRepetition.RepetitionType schType = repetition.getRepetitionType();
        String repeatFrequency = "DAILY";
        if(schType == CalendarRepetition.RepetitionType.WEEKLY)
        {
              repeatFrequency = "WEEKLY";
        }
        else if(schType == CalendarRepetition.RepetitionType.MONTHLY)
        {
              repeatFrequency = "MONTHLY";
        }
        else if(schType == CalendarRepetition.RepetitionType.YEARLY)
        {
              repeatFrequency = "YEARLY";
        }
        oneJobList.put( "repeatfrequency" , repeatFrequency );
        oneJobList.put( "status" , status );  
        oneJobList.put( "jobid" , (job.getJobID())+"" );
        return oneJobList;
    }
     /**
      * Builds one periodic entry with status, job id, periodicity and next execution time.
      * Periodicity is in seconds and rendered with only its largest non-zero unit, so 3600 gives
      * "1 hour", 90 gives "1 min" and 45 gives "45 secs".
      */
     private static JSONObject formPeriodicJArray( PeriodicRepetition repetition, Job job ) throws Exception
     {
            String status = job.getAdminStatus()?"1":"0";
            JSONObject oneJobList = new JSONObject();
            oneJobList.put( "status" , status );
            oneJobList.put( "jobid" , (job.getJobID())+"" );
            Long periodicity = (long)(repetition.getPeriodicity().intValue());
            
            oneJobList.put( "periodicity" , (getTime( periodicity,1))+"" );//periodicity is in secs.

            DateFormat pattern = new SimpleDateFormat("dd-M-yyyy hh:mm:ss");
            Date date = new Date(job.getTimeOfExecution());
            String execTime = "null";
            if(job.getAdminStatus())
            {
                    execTime = pattern.format( date ) +" ("+getRemainingTimeRelatively(job.getTimeOfExecution(),4)+")";
            }
            oneJobList.put( "executiontime",  execTime );
            return oneJobList;
        }

    /**
     * Maps each cluster-monitoring job id to its IP using the two-column query.
     */
    private static Map<Long,String> getClusterMonitoringJobs() throws Exception
    {
        return getResultAsMap("com.adventnet.sas.grid.util.GridUtil.GetClusterMonitoringJobs");
    }

    private static Map<Long,String> getRedisClusterMonitoringJobs() throws Exception
    {
        Map<Long,String> redisCIDVSIPMap = getResultAsMap("com.adventnet.sas.grid.util.GridUtil.GetRedisClusterMonitoringJobs");
        return redisCIDVSIPMap;
    }

    /**
     * Reads the cluster details query directly, taking column 4 as a Long key and column 2 as the
     * IP. The result set is closed in the finally block even if a read fails.
     */
    private static Map<Long,String> getBulkExportJobs() throws Exception
    {
        Map<Long,String> clustIDVSIPMap = new HashMap<Long,String>();
        String sql = QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.GetClusterDetails");
        DBUtil.RS resultSet = DBUtil.executeQuery(sql);
        try
        {
            while(resultSet.result.next())
            {
                Long clusterID =(Long) resultSet.result.getObject(4);
                String ip = (resultSet.result.getString(2));
                clustIDVSIPMap.put(clusterID, ip);
            }
        }
        finally
        {
            resultSet.close();
        }
        return clustIDVSIPMap;
    }

    /**
     * Runs a keyed query whose first column is a Long id and whose second is an IP, and collects
     * them into a map where a repeated id keeps the last row. The no-parameter branch calls the
     * single-argument QueryProvider.get. The result set is always closed.
     */
    private static Map<Long,String> getResultAsMap(String queryKey, Object... params) throws Exception
    {
        String sql = null;
        Map<Long,String> map = new HashMap<Long,String>();
        if(params.length == 0)
        {
            sql  = QueryProvider.get(queryKey);
        }
        else
        {
            sql = QueryProvider.get(queryKey, params);
        }
        DBUtil.RS resultSet = DBUtil.executeQuery(sql);
        try
        {
            while(resultSet.result.next())
            {
                Long clusterID = (Long)resultSet.result.getObject(1);
                String ip = resultSet.result.getString(2);
                map.put(clusterID, ip);
            }
        }
        finally
        {
            resultSet.close();
        }
        return map;
    }

    /**
     * Returns the time until futureTime in whole seconds, truncated, rendered by getTime, or null
     * when nothing is left. For example, 1500 ms ahead gives "1 sec", while 800 ms ahead truncates
     * to 0 and returns null. noOfPlaces must be positive.
     */
    private static String getRemainingTimeRelatively(long futureTime, int noOfPlaces) throws Exception
    {
        if(noOfPlaces <=0)
        {
            throw new IllegalArgumentException("Number of places should be greater than zero: "+ noOfPlaces);
        }

        long currentTime = System.currentTimeMillis();
        long diffInSecs = (futureTime - currentTime)/1000;
        if(diffInSecs <= 0)
        {
            return null;
        }
        return getTime(diffInSecs, noOfPlaces);
    }

    /**
     * Renders seconds as up to noOfPlaces units of days, hours, minutes and seconds, skipping zero
     * units among the first three. For example, 93784 gives "1 day 2 hours 3 mins 4 secs" with 4
     * places and "1 day 2 hours" with 2. The seconds part is always added when fewer places were
     * used, so 3600 gives "1 hour 0 sec" and 0 gives "0 sec".
     */
    private static String getTime(long secs, int noOfPlaces) throws Exception
    {
            String remainingTime = "";
            long dayInSecs = 24*3600;
            long hourInSecs = 3600;
            long minInSecs = 60;

            int flag =0;
            long day =0, hour=0, min=0, sec=0;

            if((day = secs/dayInSecs)>0)
            {
                remainingTime += day + ((day > 1) ? " days" : " day");
                // flag counts emitted units, so output stops as soon as noOfPlaces units have been
                // written.
                if(++flag==noOfPlaces)
                {
                    return remainingTime;
                }
                secs = secs%dayInSecs;
            }
            if((hour = secs/hourInSecs)>0)
            {
                if(!remainingTime.equals(""))
                {
                    remainingTime +=" ";
                }
                remainingTime += hour + ((hour > 1) ? " hours" : " hour");
                if(++flag==noOfPlaces)
                {
                    return remainingTime;
                }
                secs = secs%hourInSecs;
            }

            if((min = secs/minInSecs)>0)
            {
                if(!remainingTime.equals(""))
                {
                    remainingTime +=" ";
                }
                remainingTime += min + ((min > 1) ? " mins" : " min");
                if(++flag==noOfPlaces)
                {
                    return remainingTime;
                }
                secs = secs%minInSecs;
            }
            
            sec = secs;
            if(!remainingTime.equals(""))
            {
                remainingTime +=" ";
            }
            remainingTime += sec + ((sec > 1) ? " secs" : " sec");
        return remainingTime;
    }
    
    /**
     * Manages the single-row GridApiAuthKey table, creating a default row with ID 1, an empty key
     * and caching off when the table is empty. DISABLE_CACHING turns caching off. ADD_AUTH_KEYS
     * and MODIFY_AUTH_KEYS store a key and turn caching on only while caching is off, so changing
     * an existing key requires DISABLE_CACHING first. An unknown operation changes nothing and
     * returns null. Every call that reaches the end propagates a public-key cache refresh.
     */
    public static String gridAuthKeyOps(final Map<String, String[]> paramVsValue)
     throws Exception {
        String operation = Objects.requireNonNull(paramVsValue.get("operation")[0], "operation is mandatory");
        String response = null;
        try {
            SASThreadLocal.setToMainDatabase();
            SelectQuery sq = new SelectQueryImpl(new Table("GridApiAuthKey"));
            sq.addSelectColumn(Column.getColumn("GridApiAuthKey", "*"));
            DataObject dobj = DataAccess.get(sq);
            Row row = null;
            if (!dobj.isEmpty()) {
                row = dobj.getFirstRow("GridApiAuthKey");
            } else {
                row = new Row("GridApiAuthKey");
                row.set("ID", 1);
                row.set("PUBLIC_KEY", "");
                row.set("IS_CACHEABLE", 0);
                dobj.addRow(row);
                DataAccess.add(dobj);
            }
            switch (operation) {
                case "DISABLE_CACHING":
                    row.set("IS_CACHEABLE", 0);
                    dobj.updateRow(row);
                    DataAccess.update(dobj);
                    response = "Disable Caching Completed";
                    break;
                case "ADD_AUTH_KEYS":
                case "MODIFY_AUTH_KEYS":
                {
                    String publicKey = Objects.requireNonNull(paramVsValue.get("publicKey")[0], "public key is mandatory");
                    // While caching is on, resending the stored key is reported as already
                    // updated, and any different key throws.
                    if ((Integer)row.get("IS_CACHEABLE") == 0) {
                        row.set("PUBLIC_KEY", publicKey);
                        row.set("IS_CACHEABLE", 1);
                        dobj.updateRow(row);
                        DataAccess.update(dobj);
                        response = operation + " Completed";
                        break;
                    }
                    if (publicKey.equals((String)row.get("PUBLIC_KEY"))) {
                        response = "Public key is already updated";
                        break;
                    }
                    throw new Exception(operation + " is Not Allowed (Cacheable flag is not disabled)");
                }
                default:
                    break;
            }
            LOGGER.log(Level.INFO, response);
            // The propagation runs for every operation that completes, including the no-op cases,
            // and always carries 0L as its value.
            Propagator.propagate(Long.valueOf(0L), Propagator.PropagationType.PUBLIC_KEY_CACHE_PROPAGATION);
            return response;
        }
        catch (Exception e) {
            response = operation + " is Failed. Ex: " + e;
            LOGGER.log(Level.SEVERE, response, e);
            throw e;
        }
    }
    
    /**
     * Encodes each byte as two lowercase hex digits, high nibble first. For example, bytes 0x4A
     * and 0x0F give "4a0f". Masking with 0xf0 before the shift stops sign extension, so byte -1
     * becomes "ff".
     */
    public static String BASE16_ENCODE( byte[] input ) {
        char[] b16 = new char[input.length * 2 ];
        int i = 0 ;
        for( byte c : input ) {
            int low = (int)(c & 0x0f);
            int high = (int)((c & 0xf0) >> 4);
            b16[i++] = HEX[high];
            b16[i++] = HEX[low];
        }
        return new String(b16);
    }
    
    /**
     * Decodes pairs of hex digits back into bytes, in either letter case, so "4a0f" gives 0x4A and
     * 0x0F, and "ff" gives byte -1. An odd-length string throws StringIndexOutOfBoundsException at
     * the last pair, and a non-hex character throws NumberFormatException.
     */
    public static byte[] BASE16_DECODE( String b16str ) {
        int len = b16str.length();
        byte out[] = new byte[len/2] ;
        int j = 0 ;
        for(int i=0;i<len;i+=2) {
            int c1 = INT(b16str.charAt(i));
            int c2 = INT(b16str.charAt(i+1));
            int bt = (int)(( c1 << 4 ) | ( c2 ));
            out[j++] = (byte)(bt) ;
        }
        return out;
    }
    
    private static int INT(char c ) {
        // Integer.decode parses "0x" followed by the single character, giving 0–15 for a valid
        // digit of either case.
        return Integer.decode("0x"+c);
    }
    
    public static void resetBackupClusterIPAndPropagate(final Map<String, String[]> paramVsValue) throws Exception
    {
        // The parameters are ignored, and the backup-cluster reset and propagation are delegated.
        com.adventnet.sas.provisioning.Configuration.resetBackupClusterIPAndPropagate();
    }
    
    public static void provisionClusterServiceForServiceType(final Map<String, String[]> paramVsValue) throws Exception
    {
        // The whole parameter map is passed to SiteReplicationUtil unchanged.
        SiteReplicationUtil.provisionClusterServiceForServiceType(paramVsValue);
    }
    
    /**
     * Supports one operation, UPDATE_JOBS_IN_SCHEMA, after the default application XML has been
     * checked and parsed. It updates scheduled jobs for each comma-separated customer id with the
     * same isCommissionStatus. For example, "11,12" with status "0" makes two calls. A failure
     * partway leaves the earlier customer ids updated and is logged and rethrown.
     */
    public static String sgScheduleOps(final Map<String, String[]> paramVsValue)
     throws Exception {
        String operation = Objects.requireNonNull(paramVsValue.get("operation")[0], "Operation param is mandatory");
        String response = null;
        try {
            SGSchedulePopulator.checkAndParseDefaultAppXMLForAccCreation();
            switch (operation) {
                case "UPDATE_JOBS_IN_SCHEMA": {
                    String customerIDs = Objects.requireNonNull(paramVsValue.get("customerIDs")[0], "customerIDs param is mandatory");
                    Integer isCommissionStatus = Integer.valueOf(Objects.requireNonNull(paramVsValue.get("isCommissionStatus")[0], "isCommissionStatus param is mandatory"));
                    for (String customerID : customerIDs.split(",")) {
                        SGSchedulePopulator.updateAppJobs(Long.parseLong(customerID), isCommissionStatus);
                        LOGGER.log(Level.INFO, "SGSchedule updated for the customerID : {0}, isCommissionStatus {1}", new Object[]{customerID, isCommissionStatus});
                    }
                    break;
                }
                default: {
                    throw new Exception("Invalid operation");
                }
            }
        }
        catch (Exception e) {
            response = operation + " is Failed. Ex: " + e;
            LOGGER.log(Level.SEVERE, response, e);
            throw e;
        }
        response = "Jobs update completed successfully.";
        return response;
    }

    /**
     * Removes a cluster's internal "sas_cluster_space_<id>" dataspace mapping, but only when it is
     * the single dataspace left on the cluster. First the bulk-export job recorded in that space's
     * feature details is disabled. Then its scheduled jobs are updated with status 0. Finally its
     * AaaOrganization row is deleted and the removal is audited. Any failure is audited, logged
     * and rethrown.
     */
    public static void removeSasClusterSpace( final Map<String, String[]> paramVsValue ) throws Exception
    {
        String clusterIp = null;
        try {
            clusterIp = Objects.requireNonNull(paramVsValue.get("clusterIp")[0], "cluster IP is mandatory");
            Long cid = DBUtil.getResultSetAsLong(QueryProvider.get("com.adventnet.sas.accounts.AccountSizingUtil.GetClusterId", clusterIp));
            String sasClusterSpace =  "sas_cluster_space_" + cid;
            Long count = DBUtil.getResultSetAsLong( QueryProvider.get("com.zoho.sas.clustermigration.getDataspaceCount", clusterIp));
            Long schemaId = Long.parseLong(DBUtil.getResult( QueryProvider.get("com.zoho.sas.util.GridUtil.getCustomerIDOfSasClusterSpace", sasClusterSpace),1)); 
            if( (count != 1) || !Objects.nonNull(schemaId) ) {
                throw new Exception( "Either 'sas_cluser_space_" + cid + "' does not exist (or) more than one dataspaces exist. Retry again after removing other dataspaces if exist and check whether the cluster " + clusterIp + " does have sas_cluster_space to remove.");
            }

            Object jbossdbTL = null;
            try
            {
                jbossdbTL = SASThreadLocal.setThreadLocalForDomain(sasClusterSpace);
                // The job id is read inside the cluster space's own context, where the feature
                // details live.
                String jobId = DBUtil.getResult(QueryProvider.get("com.zoho.sas.util.GridUtil.getJobIDFromFeatureDetails"),1);
                LOGGER.log(Level.INFO, "Job ID for Bulk Export process is {0}", jobId );
                if( Objects.nonNull(jobId) ) 
                {
                    disableJob( Long.parseLong(jobId) );
                    LOGGER.log(Level.INFO, "Bulk Import export job disabled." );
                }
            }
            finally
            {
                // The caller's context is restored only when the switch returned one.
                if(Objects.nonNull(jbossdbTL))
                {
                    SASThreadLocal.setThreadLocal(jbossdbTL);
                }
            }

            String schemaName = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceSchemaName", schemaId), 1);
            SGSchedulePopulator.checkAndParseDefaultAppXMLForAccCreation();
            // This call passes the cluster id and 0, the same pair of arguments that sgScheduleOps
            // passes as a customer id and isCommissionStatus.
            SGSchedulePopulator.updateAppJobs(cid.longValue(), Integer.valueOf(0));
            // Deleting the organization row whose ORG_ID is the customer id read above removes the
            // mapping between the dataspace and its schema, which the following log and audit
            // report.
            DBUtil.executeUpdate( "delete from AaaOrganization where ORG_ID = " + schemaId );
            LOGGER.log( Level.INFO, "Dataspace mapping for sas cluster dataspace and its schema whose CUSTOMERID:{0} is removed", schemaId );
            APIFactory.getAuditLocal().audit("The " + sasClusterSpace + " and it's schema mapping - " + schemaName + " is removed", clusterIp, "Removal of Sas Cluster Space");
        } catch (Exception e) {
            String msg = "Problem occurred on removing sas cluser space in cluster " + clusterIp +
                    " with exception: " + e.getMessage();
            APIFactory.getAuditLocal().audit(msg);
            LOGGER.log(Level.SEVERE, msg, e);
            throw e;
        }
    }
}
