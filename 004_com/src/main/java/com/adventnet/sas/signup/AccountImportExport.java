package com.adventnet.sas.signup;

import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.db.persistence.metadata.util.TemplateMetaHandler;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sas.accounts.AccountSizingUtil;
import com.adventnet.sas.audit.AuditMonitorTask;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.ds.SASUserScopingEngine;
import com.adventnet.sas.provisioning.Configuration;
import com.adventnet.sas.provisioning.ExecutionException;
import com.adventnet.sas.server.GridService;
import com.adventnet.sas.util.APIFactory;
import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.SASPersistenceUtil;
import com.zoho.sas.ssh.SASSshUtil;
import com.zoho.sas.util.GridUtil;
import com.zoho.scheduler.RunnableJob;
import com.zoho.scheduler.SGSchedulePopulator;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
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

/**
 * Runs as a scheduled job: run(jobID) loads that job's AccImportExport details into the instance
 * fields, and the private moveDataspace and failure handlers read them from there.
 */
public class AccountImportExport implements RunnableJob{
    
    private static final Logger LOGGER = Logger.getLogger(AccountImportExport.class.getName());
    
    /**
     * Step codes stored in STATUS, in the order the steps run. Their values also index the steps
     * array in sendFailureMail, so STATUS 3 is reported as "Dump restore completed" and STATUS 7
     * as "Dataspace movement reverted".
     */
    static final int GOINGTOSTART=1;   
    public static final int LOCKEDACCOUNT=2;
    static final int DUMPRESTORECOMPLETED=3;
    static final int USERDOMAINUPDATED=4;
    static final int UNLOCKACCOUNTS=5;
    static final int FINISHED=6;
    static final int REVERTED=7;
    
    /**
     * generateCommand passes true to the remote command when the configured criteria provider
     * class is this name or is not configured at all.
     */
    private static final String DEFAULTCRITERIAPROVIDER = "com.adventnet.sas.signup.SASCriteriaProvider";
    
    /**
     * File suffix for the list of tables to check and create, written as <id>.checktables when the
     * login has entries in loginNameVsCreateTables.
     */
    private static final String CHECKTABLES="checktables";
    private static final String FROMCUSTOMERID="FROMCUSTOMERID";
    private static final String TOCUSTOMERID="TOCUSTOMERID";
    /**
     * A job id equal to this value takes the synchronous path: files are always regenerated and
     * the command is run directly. Any other job id takes the background path, which probes the
     * export host first.
     */
    public static final Long DEFAULT_JOBID=1L;
    /**
     * Markers that the remote probe in doUserImportExport echoes when <jobID>-start.moveds,
     * -err.moveds or -end.moveds exists under ~/exportImport, or when the command is in the
     * process list. They are found in the output with contains().
     */
    private static final String START_MOVEDS_FILE_EXIST="11";
    private static final String ERR_MOVEDS_FILE_EXIST="22";
    private static final String END_MOVEDS_FILE_EXIST="33";
    private static final String MOVEDS_PROCESS_EXIST="44";
    /**
     * These texts are embedded in exception messages so that handleException can classify a
     * failure by searching the message for them.
     */
    private static final String DUMP_RESTORE_PROCESS_FAILED="dump restore process failed";
    private static final String DUMP_RESTORE_PROCESS_RUNNING="dump restore process running";
    private static final String SERVER_FAILURE_FOR_DUMPIP="server failure in dump ip";
    private static final String FILE_GENERATION_TRANSFER_FAILED="file generation and transfer failed";
    
    public static final long ADMIN_USERDOMAINID = 1;
    public static final long REFERENCE_USERDOMAINID = 2;
    
    /**
     * Filled by run from the job's row and used by the instance methods, so they describe only the
     * job currently being run by this instance.
     */
    private Long jobID;
    private Long id;
    private Long toCustomerId;
    private int retryCount;
    private String loginName;
    private String dumpIp;
    
    /**
     * Shared by every caller in the JVM and keyed by login name. When a login's set is non-empty,
     * doUserImportExport joins it with spaces into the checktables file and then empties it.
     */
    public static HashMap<String,HashSet<String>> loginNameVsCreateTables = new HashMap<>();
    
    /**
     * The method used for adding dataspace details onto move dataspace job.
     * @param id
     * @param toCustomerId
     * @param loginName
     * @throws java.lang.Exception
     */
    public static void addImportExportDataDetails(Long id, Long toCustomerId, String loginName) throws Exception {
        // Uses the default job id and takes the dump host from the source cluster's slave.
        addImportExportDataDetails(id, toCustomerId, loginName, DEFAULT_JOBID,true);
    }
    
    /**
     * The method used for adding dataspace details onto move dataspace job.
     * @param id - UserDomainID of the dataspace
     * @param toCustomerId - CustomerID of destination schema
     * @param loginName - LoginName/DataspaceName of the dataspace
     * @param jobId - job id
     * @param isSlave - set DUMPIP to slave or master IP
     * @throws java.lang.Exception
     */
    public static void addImportExportDataDetails(Long id, Long toCustomerId, String loginName, Long jobId, boolean isSlave) throws Exception {

        // Rejects the request while the login already has an unfinished movement. Single quotes in
        // the name are doubled so it stays one SQL string literal.
        if (DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.GetDataspaceToRevert") + " and LOGINNAME = '" + String.valueOf(loginName).replace("'", "''") + "'")) {
            throw new Exception("Dataspace movement is already in progress for the account " + loginName);
        }

        // The source customer id is read from the dataspace's current UserDomains mapping, so it
        // is never supplied by the caller.
        String sql = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.CustomerIdFromUserDomainsForAddMoveDataspaceDetails", id);
        Long fromCustomerId = DBUtil.getResultSetAsLong(sql);
        
        // The source limit is twice the destination limit. For example, a configured 3 allows 3
        // pending moves into one destination cluster and 6 out of one source cluster. The checks
        // use >=, so with 3 already pending a fourth is refused. A non-numeric setting fails here
        // with NumberFormatException.
        int maxDestClusterCount = Integer.parseInt(Configuration.get("max-concurrent-moveds-dest"));//No I18N
        int maxSrcClusterCount = maxDestClusterCount * 2;
        
        sql = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.getMoveDSClusterCount", "TOCUSTOMERID", toCustomerId);
        long pendingClusterCount = DBUtil.getResultSetAsLong(sql);
        
        if(pendingClusterCount >= maxDestClusterCount) {
            throw new Exception("More than " + maxDestClusterCount + " dataspace can not be moved simultaneously to the same destination cluster for the account " + loginName + ". Try again later!");
        }
        
        sql = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.getMoveDSClusterCount", "FROMCUSTOMERID", fromCustomerId); //No I18N
        pendingClusterCount = DBUtil.getResultSetAsLong(sql);
        
        if(pendingClusterCount >= maxSrcClusterCount) {
            throw new Exception("More than " + maxSrcClusterCount + " dataspace can not be moved simultaneously from the same source cluster for the account " + loginName + ". Try again later!");
        }
        
        // DUMPIP records which host of the source cluster, slave or master, is used for the dump;
        // later steps for scheduled jobs use this stored value.
        String masterOrSlaveIp = null;
        DataObject dObj = DataAccess.constructDataObject();
        Row r = new Row("AccImportExport");
        r.set("ID", id);
        r.set("FROMCUSTOMERID", fromCustomerId);
        r.set("TOCUSTOMERID", toCustomerId);
        r.set("LOGINNAME", loginName);
        
        if(isSlave) {
            masterOrSlaveIp = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.SlaveDetailsOfMoveDataspace", fromCustomerId), 1);
        }
        else {
            masterOrSlaveIp = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.MasterDetailsOfMoveDataspace", fromCustomerId), 1);
        }
        
        r.set("DUMPIP", masterOrSlaveIp);
        r.set("JOBID", jobId);
        r.set("ADDED_TIME",System.currentTimeMillis()); 
        dObj.addRow(r);
        // Only the identity, hosts, job id and time are written here. STATUS is not set in this
        // method, yet lockAccount acts only when it reads GOINGTOSTART.
        SASPersistenceUtil.getPersistence().add(dObj);
    }
    
    /**
     * Every step finds its movement row through this lookup on ID plus TOCUSTOMERID. Movements of
     * the same dataspace to different destinations are therefore separate rows.
     */
    public static DataObject getAccountImportExportDetails(Long id, Long customerId) throws Exception{
        
        Row r = new Row("AccImportExport");
        r.set("ID", id);
        r.set("TOCUSTOMERID", customerId); 
        return DataAccess.get("AccImportExport", r);
    }
    
    /**
     * The second step of data movement . 
     * It locks the account only when the movement is going to start. 
     * */
    public static void lockAccount(Long id, Long customerId) throws Exception{
        // For any STATUS other than GOINGTOSTART this returns without doing anything. A rerun
        // after the lock therefore skips it, and the next step's own check decides whether to
        // proceed.
        DataObject dObj = getAccountImportExportDetails(id, customerId);
        Row row = dObj.getFirstRow("AccImportExport");
        int status = (Integer) row.get("STATUS");
        if(status == GOINGTOSTART){
            ImportExportUtil.logOffUserAndlockAccount(id);
            // The status is written through the Persistence-NT bean, chosen because newTransaction
            // is true here.
            updateStatus(dObj,LOCKEDACCOUNT,true);
        }
    }
    /**
     * The third step of data movement . It takes a dump of the database and restores 
     * to the database specified as customerId . 
     * @throws Exception
     */
    public static void doUserImportExport(Long id, Long toCustomerId, boolean onSlave ) throws Exception{
        // The synchronous variant: with DEFAULT_JOBID the command runs to completion inside this
        // call.
        doUserImportExport(id,toCustomerId,onSlave,DEFAULT_JOBID);
    }
    /**
     * The third step of data movement . It takes a dump of the database and restores to the database specified as customerId . 
     * @throws Exception
     */
    public static void doUserImportExport(Long id, Long toCustomerId,boolean onSlave,Long jobID) throws Exception{
        // The source customer, login name and stored dump host all come from the movement row, not
        // from the caller.
        DataObject dObj = getAccountImportExportDetails(id, toCustomerId);
        Row row = dObj.getFirstRow("AccImportExport");
        int status = (Integer) row.get("STATUS");
        Long fromCustomerId = (Long) row.get("FROMCUSTOMERID");
        String loginName = (String) row.get("LOGINNAME");
        String exportClusterIP =(String) row.get("DUMPIP");
        // The database type of the dataspace selects the format of each dump line: a '#'-separated
        // form for POSTGRES and a dump-option form for anything else, including null.
        String dbtype = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.getDBName", id), 1);
        dbtype = dbtype != null ? dbtype.trim() : dbtype ;
        boolean postgres_db = "POSTGRES".equalsIgnoreCase(dbtype);
        // Dumping is only allowed once the account is locked, so that data cannot change during
        // the copy.
        if(status != LOCKEDACCOUNT){
            throw new Exception("Locking of accounts is not yet complete. Please check");
        }
        Object obj = null;
        DataObject tableDetails = null;
        try{
            // TableDetails is read in the dataspace's own context, so it lists only that
            // dataspace's user-created tables. The previous thread-local is restored even if the
            // read fails.
            obj = SASThreadLocal.setThreadLocalForSQId(id);
            tableDetails = DataAccess.get("TableDetails",(Criteria)null);
        }
        finally{
            SASThreadLocal.setThreadLocal(obj);
        }
        LOGGER.info("tableDetails first $$$$$$ "+tableDetails);
        // With no user tables, the application-id comparison is skipped and only the fixed and
        // template tables are dumped.
        boolean userTables = true;
        if(tableDetails.isEmpty())
        {
            userTables = false;
        }
        Map application_from_schema = null;
        Map application_to_schema = null;
        Map oldToNewApplicationId = null;        
        boolean applicationIdDiff = false;
        // The maps go from application name to id for each schema. When they differ, the mapping
        // from old id to new id is used after restore to rewrite APPL_ID in the TableDetails rows.
        if(userTables)
        {
            application_from_schema = getApplicationDetails(fromCustomerId);
            application_to_schema = getApplicationDetails(toCustomerId);
            if(!application_to_schema.equals(application_from_schema))
            {
                applicationIdDiff = true;
                oldToNewApplicationId = getOldToNewApplicationMapping(application_from_schema,application_to_schema);                                
            }
        }
        LOGGER.info("applicationIdDiff "+applicationIdDiff);
        String server_home = com.zoho.conf.Configuration.getString("app.home");
        // The first result row gives the export schema's name and id; an empty result fails with
        // an index exception here.
        List<String> exportSchemaDetails = (List) DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.DestSchemaOfSpecificIdForMoveDataspace", id), 2).get(0); //No I18N
        String exportSchemaName = exportSchemaDetails.get(0);
        String exportSchemaId = exportSchemaDetails.get(1);
        String importClusterIP = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.ClusterDetailsOfMoveDataspace", toCustomerId), 1);
        String toSchema = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.DestinationSchema", toCustomerId), 1);
        // The command is built before the probe because the probe greps the process list for this
        // exact string to tell whether it is still running.
        String command = generateCommand(id,toSchema,exportSchemaName,importClusterIP,server_home,jobID);
        boolean isGenerateFileAndTransfer = true;
        String output = null;
        // A scheduled job probes the export host once. The markers found in the output decide both
        // whether the files are regenerated and, in runExportImport, how the job proceeds.
        if(Objects.nonNull(jobID) && (jobID != DEFAULT_JOBID)) {
            String cmd = "test -e ~/exportImport/"+ jobID +"-start.moveds && echo '"+START_MOVEDS_FILE_EXIST+"' ; test -e ~/exportImport/"+jobID+"-err.moveds && echo '"+ERR_MOVEDS_FILE_EXIST+"' ; test -e ~/exportImport/"+jobID+"-end.moveds && echo '"+END_MOVEDS_FILE_EXIST+"'; ps auxwwww | grep '"+command+"' | grep -qv grep && echo '"+MOVEDS_PROCESS_EXIST+"'; echo $?";//No I18N
            output = SASSshUtil.execute(exportClusterIP, cmd);
            // Once a run has started or is still running, the instruction files are left untouched
            // and only the state check in runExportImport follows.
            if(output.contains(START_MOVEDS_FILE_EXIST) || output.contains(MOVEDS_PROCESS_EXIST)) {
                isGenerateFileAndTransfer = false;
            }
        }
        try{
            if(isGenerateFileAndTransfer)
            {
                // <id>.txt holds one dump instruction per line: fixed tables, then user tables,
                // then template instances, then SQGeneration last.
                File file = new File(server_home+File.separator+id+".txt");
                PrintWriter pw = new PrintWriter(file);
                obj =null;
            	List<String> SASModuleTables = new ArrayList<>();
                boolean isUserTablesExist = false;
                boolean isCheckAndCreateTables = false;
                try{
                    // Module metadata is read in the metadata-access context, and this context is
                    // restored in the outer finally that also closes the writer.
                    obj = SASThreadLocal.setThreadLocalForMetaDataAccess();
                	List tableModules = SASUtil.getModuleNames();  
                  // MetaPersistence and SQGen modules are not part of the module list,
                  // so they are added to the list explicitly.
                    tableModules.add(0,"MetaPersistence");
                    tableModules.add("SQGen");
                    List tables = new ArrayList();
                    List templateTables = new ArrayList();

                    LOGGER.log(Level.INFO, "The list of modules : "+tableModules.toString());

                    Iterator moduleIterator = tableModules.iterator();

                    while(moduleIterator.hasNext()){
                        String moduleName = (String) moduleIterator.next();
                            DataDictionary datadic = MetaDataUtil.getDataDictionary(moduleName);
                            if(datadic == null){
                                LOGGER.log(Level.INFO, "There is no data-dictionary.xml for the module : "+moduleName);
                                continue;
                            }

                            List<TableDefinition> tableNames = datadic.getTableDefinitions();
                            LOGGER.log(Level.INFO, "No. of Tables in the module "+moduleName +" : "+tableNames.size());
                            Iterator tableIterator= tableNames.iterator();
                            while (tableIterator.hasNext()){
                                TableDefinition tableDef = (TableDefinition) tableIterator.next();
                                String tName = tableDef.getTableName();
                                // Tables of the SAS and SAS_TEMP modules are remembered so that
                                // the POSTGRES lines for them end with a "SAS" field.
                                if("SAS".equalsIgnoreCase(moduleName) || "SAS_TEMP".equalsIgnoreCase(moduleName)){
                                	SASModuleTables.add(tName);
                                }
                                // A template table is never dumped itself. Its instances for this
                                // dataspace are resolved in the dataspace's context and handled
                                // after the user tables.
                                if(tableDef.isTemplate()) {
                                    Object objec = null;
                                    try {
                                    TemplateMetaHandler tmh = MetaDataUtil.getTemplateHandler(datadic.getName());
                                    objec = SASThreadLocal.setThreadLocalForSQId(id);
                                    List templateInstances = tmh.getTemplateTableInstances(tName);
                                    if (templateInstances != null) {
                                        templateTables.addAll(templateInstances);
                                    }
                                    }finally {
                                        SASThreadLocal.setThreadLocal(objec);
                                    }
                                    continue;
                                }
                                tables.add(tName);
                            }
                        }

                    // When application ids differ, TableDetails is left out of the dump because
                    // this method later adds its rows, with remapped APPL_ID, to the destination.
                    // SQGeneration is always removed here and appended at the end with its own ID
                    // criterion.
                    if(applicationIdDiff)
                    {
                        if(!tables.isEmpty())
                        {
                            tables.remove("TableDetails");
                            tables.remove("SQGeneration");
                        }
                    }
                    else
                    {
                        if(!tables.isEmpty())
                        {
                            tables.remove("SQGeneration");
                        }
                    }
                    // These three tables are never included in the dump.
                    tables.remove("SARStats"); //NO I18N
                    tables.remove("FeatureDetails"); //NO I18N
                    tables.remove("ISUQueryExecutionTracker");
                    LOGGER.log(Level.INFO, "Total No. of tables in the list : "+tables.size());
                    
                    CriteriaProvider criteriaprovider = SASUserScopingEngine.getCriteriaProviderInstance();
                    Criteria returnedCriteria = null;
                    // For a table Foo with criteria C, the non-POSTGRES line is -t --tab=.
                    // --fields-terminated-by=, --tables Foo "-wC". The POSTGRES line is Foo#C#SAS
                    // for a SAS-module table, or Foo##SAS when there is no criteria. With no
                    // criteria the non-POSTGRES line has no -w part, so the whole table is dumped.
                    String criteriaTemplate = "-t --tab=. --fields-terminated-by=, --tables TABLE_NAME";// No I18N
                    if(postgres_db) {
                        criteriaTemplate = "TABLE_NAME#"; //NO I18N
                    }
                    for(Iterator iterator = tables.iterator(); iterator.hasNext();){
                        String tableName = (String) iterator.next();
                        returnedCriteria = getDumpCriteria(id, tableName, loginName, criteriaprovider);
                        String replacedTemplate = null;
                        if(returnedCriteria != null) {
                            if(postgres_db) {
                                replacedTemplate =  tableName + "#"+ returnedCriteria.toString() + "#" + (SASModuleTables.contains(tableName) ? "SAS" : ""); //NO I18N
                            }
                            else {
                                replacedTemplate = criteriaTemplate.replaceAll("TABLE_NAME", tableName)+" \"-w"+ returnedCriteria.toString()+"\"";
                            }
                        }
                        else {
                            if(postgres_db){ 
                                replacedTemplate = tableName + "##" + (SASModuleTables.contains(tableName) ? "SAS" : "");
                            }
                            else{
                                replacedTemplate = criteriaTemplate.replaceAll("TABLE_NAME", tableName);
                            }
                        }
                        pw.println(replacedTemplate);
                    }
                    String tablesToBeCreated = null;
                    // User tables from TableDetails are always dumped whole, with no criteria;
                    // under POSTGRES the template gives a line like Foo#. Their names are also
                    // collected into the space-separated list of tables the restore side must
                    // create.
                    if(userTables){
                            
                        Iterator it = tableDetails.getRows("TableDetails");
                        while(it.hasNext()){
                            Row r = (Row) it.next();
                            String tableName = (String) r.get("TABLE_NAME");
                            
                            if(tablesToBeCreated == null){
                                tablesToBeCreated = tableName;
                            }
                            else{
                                tablesToBeCreated = tablesToBeCreated + " " + tableName;
                            }
                            String replacedTemplate = criteriaTemplate.replaceAll("TABLE_NAME", tableName);
                            pw.println(replacedTemplate);
                        }
                    }
                    // A template instance with no criteria is dumped whole and added to the tables
                    // to create. One with criteria is filtered like a fixed table.
                    if(!templateTables.isEmpty()){
                        LOGGER.log(Level.INFO, "Total No. of template tables in the list : "+templateTables.size());
                        for(Iterator iterate = templateTables.iterator(); iterate.hasNext();){
                            String tabName = (String) iterate.next();
                            returnedCriteria = getDumpCriteria(id, tabName, loginName, criteriaprovider);
                            String replacedTemplate = null;
                            if(returnedCriteria == null){
                                if(tablesToBeCreated == null){
                                    tablesToBeCreated = tabName;
                                }
                                else{
                                    tablesToBeCreated = tablesToBeCreated + " " + tabName;
                                }
                                replacedTemplate = criteriaTemplate.replaceAll("TABLE_NAME", tabName);
                            }
                            else {
                                 if(postgres_db) {
                                    replacedTemplate =  tabName + "#"+ returnedCriteria.toString() + "#" + (SASModuleTables.contains(tabName) ? "SAS" : ""); //NO I18N
                                 }
                                else {
                                    replacedTemplate = criteriaTemplate.replaceAll("TABLE_NAME", tabName)+" \"-w"+ returnedCriteria.toString()+"\"";
                                }
                            }
                            pw.println(replacedTemplate);
                        }
                    }
                    
                    // SQGeneration is limited to the dataspace's own row. For id 42 this gives
                    // SQGeneration#ID=42 under POSTGRES, otherwise --tables SQGeneration "-w(ID =
                    // 42)".
                    String replacedTemplate = null;
                    if(postgres_db) {
                        replacedTemplate = "SQGeneration" + "#ID=" + id ;//No I18N
                    }
                    else {
                        replacedTemplate = criteriaTemplate.replaceAll("TABLE_NAME", "SQGeneration")+" \"-w(ID = "+ id +")\"";
                    }
                    pw.println(replacedTemplate);

                    // <id>.tables is written and copied only when at least one table needs
                    // creating; isUserTablesExist records this for the copy step.
                    if(tablesToBeCreated!=null){
                        isUserTablesExist = true;

                        PrintWriter pw1 = null;
                        try{
                            File file1 = new File(server_home+File.separator+id+".tables");
                            pw1 = new PrintWriter(file1);
                            pw1.println(tablesToBeCreated);
                            pw1.flush();
                        }
                        finally{
                            if(pw1 != null){
                                pw1.close();
                            }
                        }
                    }
                    HashSet<String> createTables = loginNameVsCreateTables.get(loginName);
                    if (Objects.nonNull(createTables) && !createTables.isEmpty()) {
                        String checkAndCreateTables = String.join(" ", createTables);
                        PrintWriter pw2 = null;
                        try {
                            File file2 = new File(server_home + File.separator + id + "." + CHECKTABLES);
                            pw2 = new PrintWriter(file2);
                            pw2.println(checkAndCreateTables);
                            pw2.flush();
                        } finally {
                            if (pw2 != null) {
                                pw2.close();
                            }
                        }
                        isCheckAndCreateTables = true;
                        // The shared set is emptied after it is written, so a later movement of
                        // the same login starts without these names.
                        createTables.clear();
                    }

                    pw.flush();
                }
                finally{
                    SASThreadLocal.setThreadLocal(obj);
                    if(pw != null){
                        pw.close();
                    }
                }
                LOGGER.info("tableDetails ==========> "+tableDetails);
                // On the synchronous path the export host is looked up again from the export
                // schema id, slave or master according to onSlave, in place of the stored DUMPIP.
                // Scheduled jobs keep DUMPIP so that the files reach the host that was probed.
                if(Objects.isNull(jobID) || (jobID == DEFAULT_JOBID)) {
                    String sql1 = "";
                    if(onSlave) {
                        sql1 = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.SlaveDetailsOfMoveDataspace", exportSchemaId);
                        LOGGER.log(Level.INFO, "Move Dataspace is proceeding on Slave");
                    }
                    else {
                        sql1 = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.ClusterDetailsOfMoveDataspace", exportSchemaId);
                        LOGGER.log(Level.INFO, "Move Dataspace is proceeding on Master");
                    }
                    exportClusterIP = DBUtil.getResult(sql1, 1);
                }
                // Each file is copied under its local name (<id>.txt, <id>.tables,
                // <id>.checktables) to the export host that runs the command.
                AccountSizingUtil.copyFileToRemote(server_home+File.separator+id+".txt", exportClusterIP, id+".txt");                  
                if(isUserTablesExist){
                        AccountSizingUtil.copyFileToRemote(server_home+File.separator+id+".tables", exportClusterIP, id+".tables"); 
                }
                if (isCheckAndCreateTables) {
                    AccountSizingUtil.copyFileToRemote(server_home + File.separator + id + "." + CHECKTABLES, exportClusterIP, id + "." + CHECKTABLES);
                }
            }
        }
        catch (Exception e) {
            // Every failure in building or copying the files is rewrapped with
            // FILE_GENERATION_TRANSFER_FAILED, which handleException treats as a case to revert
            // once retries are used up.
            throw new Exception("Move Dataspace " + FILE_GENERATION_TRANSFER_FAILED + " for the id " + id + " and jobID:" + jobID + "Exp msg: " + e);
        }
        // For scheduled jobs this returns normally only when the remote process has finished; in
        // every other state it throws and the steps below do not run.
        runExportImport(id,toSchema,toCustomerId,onSlave,jobID,output,exportSchemaId,exportClusterIP,command);
        // The APPL_ID values of the TableDetails rows are rewritten in memory; a row whose old id
        // has no mapping gets null.
        if(userTables)
        {
            Iterator it = tableDetails.getRows("TableDetails");
            while(it.hasNext()){
                Row r = (Row) it.next();

                if(applicationIdDiff)
                {
                    Long oldApplicationId = (Long)r.get("APPL_ID");
                    Long newApplicationId = (Long)oldToNewApplicationId.get(oldApplicationId);
                    r.set("APPL_ID", newApplicationId);
                }
            }
        }
        // The remapped rows are added in the destination customer's context, so the destination's
        // TableDetails matches its own application ids.
        if(applicationIdDiff)
        {
            obj = null;
            try{
                obj = SASThreadLocal.setThreadLocal(toCustomerId);
                if(tableDetails != null){
                    DataObject tableDet = SASPersistenceUtil.getPersistence().add(tableDetails);
                    LOGGER.info("tableDet -----> "+tableDet);
                }
            }finally{
                SASThreadLocal.setThreadLocal(obj);
            }
        }
        // The status is written through Persistence-NT, the same as after the lock.
        updateStatus(dObj,DUMPRESTORECOMPLETED,true);
    }
    /**
     * Pairs the ids of applications with the same name. For example, from {A=5, B=7} and to {A=9,
     * B=7} the result is {5→9, 7→7}. The method throws if the counts differ or a source name is
     * missing in the destination.
     */
    public static Map getOldToNewApplicationMapping(Map application_from_schema,Map application_to_schema) throws Exception
    {
        if(application_from_schema.size() != application_to_schema.size())
        {
            LOGGER.severe("Problem in the database. Number of applications present in from and to databases is not same " + "application_from_schema = "+application_from_schema + " application_to_schema = "+application_to_schema); 
            throw new Exception("Problem in the database. Number of applications present in from and to databases is not same");            
        }
        Map map = new HashMap();
        //Get the key set
        Set set = application_from_schema.keySet();            
        Iterator it = set.iterator();
        while(it.hasNext())
        {
            String applicationName = (String)it.next();
            Long old_app_id = (Long)application_from_schema.get(applicationName);
            Long new_app_id = (Long)application_to_schema.get(applicationName);
            if(new_app_id == null)
            {
                LOGGER.severe("Problem in the database. Applications present in from and to databases are not same. " + "application_from_schema = "+application_from_schema + " application_to_schema = "+application_to_schema); 
                throw new Exception(" Application Name "+applicationName+" not present in the to schema");  
            }          
            map.put(old_app_id,new_app_id);            
        }
        return map;
    }
    /**
     * Runs the application query in the given customer's context and maps each name (column 2) to
     * its id (column 1); a repeated name keeps the last id read. Errors while closing are only
     * logged, and the previous thread-local is always restored.
     */
    public static Map getApplicationDetails(Long customerId) throws Exception{
        Object obj = null;
        Map map = new HashMap();
        DBUtil.RS rs = null;
        ResultSet result = null;
        try{
            obj = SASThreadLocal.setThreadLocal(customerId);
            String sql = QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.GetApplicationDetails");
            rs = DBUtil.executeQuery(sql);
            result = rs.result;
            while(result.next()){
                Long applicationId = result.getLong(1);
                String applicationName = result.getString(2);

                map.put(applicationName,applicationId);                
            }
        }
        finally{
            try{
                if(rs != null){
                    rs.close();
                }
                if(result != null){
                    result.close();
                }
            }
            catch(Exception ex){
                LOGGER.log(Level.SEVERE, "", ex);
            }
            SASThreadLocal.setThreadLocal(obj);
        }
        return map;
    }
    /**
     * Generates import export command
     * @param id -id of useerdomain
     * @param importSchemaName - import schema name
     * @param exportSchemaName - export schema name
     * @param importClusterIP  - import cluster ip
     * @param server_home - app home
     * @return generated command
     * @throws Exception
     */
    private static String generateCommand(Long id,String importSchemaName,String exportSchemaName,String importClusterIP,String server_home,Long jobID) throws Exception {
        // Placeholders arg2 to arg7 in the configured template are replaced by the dataspace id,
        // export schema, import host, import schema, decrypted root password and OS user. The app
        // home, database type, default-provider flag and job id are appended in that order. For id
        // 42 and job 1 the command ends with "<app.home> POSTGRES true 1". The same inputs give
        // the same string, which the process-list probe relies on.
        String password=Configuration.decryptAndGet("mysql-root-password");
        String command = Configuration.get("export-Import-Data");
        command = command.replaceAll("arg2", id+"");
        command=command.replaceAll("arg3", exportSchemaName);
        command=command.replaceAll("arg4", importClusterIP);
        command=command.replaceAll("arg5", importSchemaName);
        command=command.replaceAll("arg6", password);
        String user = System.getProperty("user.name");
        command = command.replaceAll("arg7", user);
        command = command+" "+server_home;
        String criteriaProviderClassName = com.zoho.conf.Configuration.getString("db.criteria.provider.classname");
        boolean isDefaultCriteriaProvider = criteriaProviderClassName != null ? criteriaProviderClassName.equals(DEFAULTCRITERIAPROVIDER) : true;
        String dbtype = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.getDBName", id), 1);
        command = command + " "+dbtype+" "+isDefaultCriteriaProvider + " " + jobID;
        // Credentials are faded before the command is logged, because the password is part of it.
        LOGGER.info("alex test :  command  "+Configuration.fadeCredentials(command));
        return command;
    }
    /**
     * Runs the import export command on exportClusterIP
     * @param id -id of useerdomain
     * @param importSchemaName - import schema name
     * @param toCustomerId  - import CustomerId
     * @param onSlave - Whether should perform move dataspace on slave or not
     * @throws Exception
     */
    private static void runExportImport(Long id,String importSchemaName,Long toCustomerId ,boolean onSlave,Long jobID, String output,String exportSchemaId,String exportClusterIP,String command) throws Exception{
        Object obj = null;
        try{
        	// The export host must still belong to the cluster chain of the export schema's
        	// virtual node (column 2 of the cluster details). Otherwise the movement fails with
        	// SERVER_FAILURE_FOR_DUMPIP, which causes a revert.
        	if(Objects.nonNull(jobID) && (jobID != DEFAULT_JOBID)) {
                String msg = null;
                String gvNodeId = DBUtil.getResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.ClusterDetailsOfMoveDataspace", exportSchemaId), 2);
                List<String> details = (List) DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.util.GridTakeOverUtil.selectClusterChain") + " where GridVirtualNode.VIRTUALNODEID=" + gvNodeId, 3).get(0);
                if(!details.contains(exportClusterIP)) {
                    msg = "Move Dataspace failed due to " + SERVER_FAILURE_FOR_DUMPIP + " for the id " + id + " and jobID:" + jobID;
                    LOGGER.info(msg);
                    throw new Exception(msg);
                }
                // The order of these checks matters: an error marker wins over everything else,
                // and "started and still running" is checked before "completed".
                if(output.contains(ERR_MOVEDS_FILE_EXIST)) {
                    msg = "Move Dataspace " + DUMP_RESTORE_PROCESS_FAILED + " for the id " + id + " and jobID:" + jobID;
                    LOGGER.info(msg);
                    throw new Exception(msg);
                }
                else if(output.contains(START_MOVEDS_FILE_EXIST) && output.contains(MOVEDS_PROCESS_EXIST)) {
                    msg = "Move Dataspace " + DUMP_RESTORE_PROCESS_RUNNING + " for the id " + id + " and jobID:" + jobID;
                    LOGGER.info(msg);
                    throw new Exception(msg);
                }
                else if(!output.contains(START_MOVEDS_FILE_EXIST) && !output.contains(MOVEDS_PROCESS_EXIST)) {
                    SASSshUtil.execute(exportClusterIP, "(" + command + " &) > /dev/null 2>&1", 0);
                    LOGGER.info("Move Dataspace dump restore process is initiated for the id " + id + " and jobID:" + jobID);
                    throw new Exception("Move Dataspace " + DUMP_RESTORE_PROCESS_RUNNING + " for the id " + id + " and jobID:" + jobID);
                }
                else if(output.contains(END_MOVEDS_FILE_EXIST)) {
                	LOGGER.info("Move Dataspace dump restore process completed for the id " + id + " and jobID:" + jobID);
                }
                else if(!output.contains(END_MOVEDS_FILE_EXIST) && !output.contains(MOVEDS_PROCESS_EXIST)) {
                    msg = "Move Dataspace " + DUMP_RESTORE_PROCESS_FAILED + " for the id " + id + " and jobID:" + jobID + ". Seems dump restore process was killed abruptly.";
                    LOGGER.info(msg);
                    throw new Exception(msg);
                }
            }
            else {
	        	// The synchronous path runs the command on the export host directly; a failure
	        	// surfaces as an exception.
	        	SASSshUtil.execute(exportClusterIP,command,0);
            }
        }
        catch(ExecutionException eex){
            LOGGER.log(Level.SEVERE, "", eex);
            throw eex;
        }
    }
    /**
     * The fourth step of data movement. It updates the UserDomains customerId to destination customer. 
     * @throws Exception
     */
    public static void updateUserDomains(Long id, Long toCustomerId) throws Exception{
        DataObject dObj = getAccountImportExportDetails(id, toCustomerId);
        Row row = dObj.getFirstRow("AccImportExport");
        int status = (Integer) row.get("STATUS");
        Long fromCustomerId = (Long) row.get("FROMCUSTOMERID");
        if( status != DUMPRESTORECOMPLETED){
            throw new Exception("Dump / Restoration not yet complete. Please check.");
        }
        Object obj = null;
        try{
            obj = SASThreadLocal.setToMainDatabase();
            DataObject userDomains = SASPersistenceUtil.getDataObject("UserDomains", "ID", id);
            Row r = userDomains.getFirstRow("UserDomains");
            r.set("CUSTOMERID", toCustomerId);
            userDomains.updateRow(r);
            SASPersistenceUtil.getPersistence().update(userDomains);

            SGSchedulePopulator.updateSchemaIDForUser(id, fromCustomerId, toCustomerId);

            updateStatus(dObj,USERDOMAINUPDATED,false);
        }
        catch(Exception ex){
            // Any failure, including the status check above it, is wrapped in a new Exception, so
            // callers see the original only as the cause.
            throw new Exception( ex);
        }
    }
    /**
     * The fifth and final step in data movement . It unlocks the account and marks the movement as finished. 
     */
    public static void unLockAccountAndFinish(Long id, Long toCustomerId) throws Exception
    {
        DataObject dObj = getAccountImportExportDetails(id, toCustomerId);
        Row row = dObj.getFirstRow("AccImportExport");
        int status = (Integer) row.get("STATUS");
        Long fromCustomerId = (Long) row.get("FROMCUSTOMERID");
        if(status != USERDOMAINUPDATED){
            throw new Exception("UserDomains not yet updated. Without that you cannot proceed. Please check.");
        }
        
        // Unlocking, the FINISHED status and the cluster dataspace counters are committed together
        // or rolled back together.
        TransactionManager tm = DataAccess.getTransactionManager();
        try
        {
            tm.begin();
            ImportExportUtil.unLockAccount(id, fromCustomerId);
            updateStatus(dObj,FINISHED,false);

            String fromCustIdSql = QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceMasterId",fromCustomerId);
            String toCustIdSql = QueryProvider.get("com.adventnet.sas.signup.DBImportExport.GetSourceMasterId", toCustomerId);
            long fromClusterID = DBUtil.getResultSetAsLong(fromCustIdSql);
            long toClusterID = DBUtil.getResultSetAsLong(toCustIdSql);

            // Counters change only when the source and destination masters differ; a move within
            // one cluster leaves the totals alone.
            if (fromClusterID != toClusterID ) {
                SASUtil.updateTotalAndUsedDataspace(1L, 1L, fromClusterID, toClusterID);//No I18N
                AccountSizingUtil.incrUsedDsInUsageStatsIfExists(toClusterID);
            }

            tm.commit();
        }
        catch(Exception ex)
        {
            tm.rollback();
            throw new Exception(ex);
        }
    }
    
    /**
     * Sets STATUS on the movement row and persists it, through Persistence-NT when newTransaction
     * is true and otherwise through the default persistence.
     */
    private static void updateStatus(DataObject dObj, int status,boolean newTransaction) throws Exception {
        Row row = dObj.getFirstRow("AccImportExport");
        row.set("STATUS", status);
        dObj.updateRow(row);
        Persistence persistence = null;
        if(newTransaction){
            persistence = (Persistence) BeanUtil.lookup("Persistence-NT");
        }
        else{
            persistence = SASPersistenceUtil.getPersistence();
        }
        persistence.update(dObj);
    }
    /**
     * Any of the above if fails , revert import export account can be used to unlock the account and mark the movement as reverted .
     * @param id 
     * @param toCustomerId
     * @throws Exception
     */
    public static void revertMoveDS(Long id, Long toCustomerId) throws Exception{
        try
        {
            LOGGER.log(Level.INFO, "Reverting move dataspace for : "+id);
            DataObject dObj = getAccountImportExportDetails(id, toCustomerId);
            Row row = dObj.getFirstRow("AccImportExport");
            int status = (Integer) row.get("STATUS");
            Long fromCustomerId = (Long) row.get("FROMCUSTOMERID");
            LOGGER.log(Level.INFO, "Status before initiating revert for move dataspace :"+status);
            ImportExportUtil.unLockAccount(id, fromCustomerId);

            updateStatus(dObj, REVERTED,false);
        }
        catch (Exception ex)
        {
        	LOGGER.log(Level.SEVERE, "Exception during Move dataspace revert :", ex);
            throw ex;
        }
    }

    /**
     * The dump criteria of the table as the text of a where clause, its values written in; null
     * when the whole table is taken.
     */
    public static String formWhereClause(Long id, String tabName, String logName, CriteriaProvider crtProvider) throws Exception{
        // Returns the same criteria the dump uses, rendered by Criteria.toString().
        Criteria criteria = getDumpCriteria(id, tabName, logName, crtProvider);
        return criteria == null ? null : criteria.toString();
    }

    /**
     * The provider is asked in the dataspace's SQ-id context, so it can scope rows to that
     * dataspace. A null result means the whole table is dumped.
     */
    public static Criteria getDumpCriteria(Long id,String tabName, String logName, CriteriaProvider crtProvider) throws Exception{
        Object tlObj = null;
        Criteria returnCrt = null;
        
        try{
            tlObj = SASThreadLocal.setThreadLocalForSQId(id);
            returnCrt = crtProvider.getCriteriaForTable(logName, tabName);
        }
        finally{
            SASThreadLocal.setThreadLocal(tlObj);
        }
        return returnCrt;
    }

    /**
     * Checks that the destination schema is in the same grid as the dataspace. This validation will prevent grid-schema  
     * mismatches like moving a dataspace to a schema of another grid even though it is in the same set of servers.
     * @param dsName
     * @param destDB
     * @throws Exception 
     */
    public static void checkForCrossGridMovement(String dsName, String destDB) throws Exception {
        // The query takes the destination schema first and the dataspace name second; no result
        // means the two are in different grids.
        if (!DBUtil.hasResult(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.CheckForCrossGridMovement", destDB, dsName))) {
            throw new Exception("Unable to move dataspace across grids. Please move the dataspace to"
                    + " a schema, that is in the same grid as this dataspace.");
        }
    }

    /**
     * Moves a dataspace from current grid to destClusterIP, starting from the given step.
     * @param dataspaceName
     * @param destClusterIP
     * @param destSchema
     * @param step
     * @param onSlave
     * @throws Exception 
     */
    public static void moveDataspace(String dataspaceName, String destClusterIP, String destSchema, int step, boolean onSlave) throws Exception {
        // Synchronous entry point: it runs with DEFAULT_JOBID, so each step completes inside this
        // call. A step value of 0 first creates the movement row.
        checkForCrossGridMovement(dataspaceName, destSchema);
        Object incomingTL = null;
        long userDomainid;
        try{
            // The user domain id is resolved in the dataspace's context, and the caller's context
            // is restored before the main-database work starts.
            incomingTL = SASThreadLocal.setThreadLocalForDomain(dataspaceName);
            userDomainid = SASThreadLocal.getUserId();
            LOGGER.log(Level.INFO, "User Domain ID for move ds :"+userDomainid);
        }finally{
            SASThreadLocal.setThreadLocal(incomingTL);
        }
        
        Object tlObj = null;
        try{
            tlObj = SASThreadLocal.setToMainDatabase();
            String sql = QueryProvider.get("com.adventnet.sas.grid.util.GridUtil.MoveDataspaceDestDetails", destClusterIP, destSchema);
            LOGGER.log(Level.INFO, "Move Dataspace StepVal :" +step);
            // The destination customer id is looked up from the destination host and schema name.
            long cid = DBUtil.getResultSetAsLong(sql);
            LOGGER.log(Level.INFO, "CusterID:"+cid);
            // Each step falls through to the following ones
            switch(step){
                case 0:
                    addImportExportDataDetails(new Long(userDomainid), cid, dataspaceName);
                case GOINGTOSTART:
                    lockAccount(userDomainid,new Long(cid));
                case LOCKEDACCOUNT:
                    doUserImportExport(userDomainid,new Long(cid), onSlave);
                case DUMPRESTORECOMPLETED:
                    updateUserDomains(userDomainid,new Long(cid));
                    break;
                // USERDOMAINUPDATED only needs the final unlock. FINISHED, REVERTED and any other
                // value return without doing anything.
                case USERDOMAINUPDATED:
                    break;
                default:
                    return;
            }
            unLockAccountAndFinish(userDomainid,new Long(cid));
        }finally{
            SASThreadLocal.setThreadLocal(tlObj);
        }
    }
    
    /**
     * The scheduled counterpart: the movement row already exists, so there is no step 0. It passes
     * the job's jobID, which selects the background path, always dumps from the stored DUMPIP, and
     * records an audit entry once the movement finishes.
     */
    private void moveDataspace(Long userDomainid,Long cid,int step) throws Exception
    {
    	 Object tlObj = null;
    	 try
         {
    		 tlObj = SASThreadLocal.setToMainDatabase();
             // Each step falls through to the following ones
             switch(step){
             case GOINGTOSTART:
                 lockAccount(userDomainid,cid);
             case LOCKEDACCOUNT:
                 doUserImportExport(userDomainid,cid,false,jobID);
             case DUMPRESTORECOMPLETED:
                 updateUserDomains(userDomainid,cid);
                 break;
             case USERDOMAINUPDATED:
                 break;
             default:
                 return;
             }
             unLockAccountAndFinish(userDomainid,cid);
             APIFactory.getAuditLocal().audit("Move Dataspace completed for the dataspace " + loginName ,GridService.USERNAME+ "@" + APIFactory.getGridRemote().getLocalServerAddress(),"Move Dataspace");
         }
         finally
         {
             SASThreadLocal.setThreadLocal(tlObj);
         }
    }
    
    @Override
    public void run(long jobID) throws Exception {
        try
        {
            this.jobID=jobID;
            String sql= QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.getAccImportExportDetails", jobID);
            List<String> details = (List) DBUtil.getResultAsList(sql, 6).get(0);
            id = Long.parseLong(details.get(0));
            toCustomerId = Long.parseLong(details.get(1));
            loginName = String.valueOf(details.get(2));
            int step=Integer.parseInt(details.get(3));
            retryCount = Integer.parseInt(details.get(4));
            dumpIp = String.valueOf(details.get(5));
            this.moveDataspace(id,toCustomerId,step);
            // After a successful movement the account-creation status is cleared, if no other
            // movement is pending.
            setMoveDsAccCreationStatus(false);
        }
        catch (Exception ex)
        {
            handleException(ex);
        }
    }
    
    /**
     * Classifies the failure by its message. "Running" rethrows without using a retry so that the
     * job waits. A dump/restore failure or a lost dump host records a message and reverts.
     * Anything else uses one retry and, when none are left, either reverts (file generation or
     * transfer failures) or records the failure, mails and audits it.
     */
    private void handleException(Exception ex) throws Exception {
        String expMsg = ex.getMessage();
        String exceptionMsg = "Problem occured on move dataspace for the id " + id + " and jobID:" + jobID;
        LOGGER.log(Level.SEVERE, exceptionMsg, ex);
        if (expMsg.contains(DUMP_RESTORE_PROCESS_RUNNING)) {
            throw new Exception(expMsg + ". Hence waiting for dump restore process to complete.");
        } else if(expMsg.contains(DUMP_RESTORE_PROCESS_FAILED) || expMsg.contains(SERVER_FAILURE_FOR_DUMPIP)) {
            String logMsg = null, msg = null;
            if(expMsg.contains(DUMP_RESTORE_PROCESS_FAILED)) {
                logMsg = DUMP_RESTORE_PROCESS_FAILED;
                // For a failed dump/restore the recorded message comes from GridUtil for this id
                // and dump IP, in place of the exception text.
                msg = GridUtil.getMoveDataspaceLogMsg(id, dumpIp);
            }
            else {
                logMsg = "failed due to " + SERVER_FAILURE_FOR_DUMPIP;
                msg = expMsg;
            }
            LOGGER.log(Level.INFO, "Move dataspace {0}. Hence going to revert the move dataspace for the id {1} and jobID:{2}", new Object[] {logMsg, id, jobID});
            updateExceptionMessage(msg); //logging exception message into db
            revertMoveDSAndUnsetStatus();//Rollback changes done on move ds
        }
        else {
            // Both the in-memory count and the stored count are lowered. For example, with 3
            // stored, the first failure leaves 2 and rethrows; the failure that brings it to 0
            // goes on to the final handling.
            retryCount = retryCount - 1;
            DBUtil.executeUpdate(QueryProvider.get("com.adventnet.sas.signup.AccountImportExport.updateRetryCount", jobID));
            if (retryCount > 0) {
                throw new Exception("Exception : " + expMsg + ". Pending retry count:" + retryCount);
            }
            StackTraceElement[] traces = ex.getStackTrace();
            StringBuilder tracePrint = new StringBuilder();
            // At most the first 10 stack frames are kept, each followed by <BR> so that the
            // message reads well as HTML in the mail.
            for (int i = 0, len = traces.length < 10 ? traces.length : 10; i < len; i++) {
                tracePrint.append(traces[i].toString() + " <BR> ");
            }
            expMsg = expMsg + " <BR> " + tracePrint.toString();
            
            if(ex.getMessage().contains(FILE_GENERATION_TRANSFER_FAILED)) {
                LOGGER.log(Level.INFO, "Move dataspace failed on generating / transfering the files related to dataspace movement. Hence going to revert the move dataspace for the id {0} and jobID:{1}", new Object[] {id, jobID});
                updateExceptionMessage(expMsg);//logging exception message into db
                revertMoveDSAndUnsetStatus(); //Rolling back move dataspace changes
            }
            else {
                // Other failures are not reverted automatically; the movement stays at its current
                // STATUS for manual handling.
                expMsg = expMsg + ". <BR> " +" Dataspace movement is failed. Please contact sas-support to revert/re-initiate the movement.";
                updateExceptionMessage(expMsg);//logging exception message into db
                sendFailureMail(loginName, expMsg);
                APIFactory.getAuditLocal().audit("Move Dataspace got failed for the dataspace " + loginName   + " Ex:" + expMsg ,GridService.USERNAME+ "@" + APIFactory.getGridRemote().getLocalServerAddress(),"Move Dataspace");
            }
        }
    }

    /**
     * A failed revert is logged and audited but not rethrown, so handleException still finishes.
     */
    private void revertMoveDSAndUnsetStatus() throws Exception{
        try {
            revertMoveDS(id, toCustomerId);
            setMoveDsAccCreationStatus(false);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred on reverting move dataspace for the id:" + id, e);
            APIFactory.getAuditLocal().audit("Move Dataspace revert failed for the dataspace " + loginName + " Ex:" + e.getMessage(),
                    GridService.USERNAME + "@" + APIFactory.getGridRemote().getLocalServerAddress(), "Move Dataspace");
        }
    }

    /**
     * Stores the failure text in the movement row's MESSAGE column through the default
     * persistence.
     */
    private void updateExceptionMessage(String expMsg) throws Exception {
         DataObject dObj = getAccountImportExportDetails(id, toCustomerId);
         Row row = dObj.getFirstRow("AccImportExport");
         row.set("MESSAGE",expMsg);
         dObj.updateRow(row);
         SASPersistenceUtil.getPersistence().update(dObj);
    }
    
    /**
     * Runs in its own transaction, with the caller's transaction suspended and resumed afterwards.
     * Selecting the AccountCreation-Status value FOR UPDATE locks it, so concurrent callers take
     * turns. The value changes only when the pending-movement list is empty: true passes the
     * movement marker with the empty string, false passes them in the opposite order.
     */
    public static void setMoveDsAccCreationStatus(boolean isSetAccCreationStatus) throws Exception{
        TransactionManager tm = DataAccess.getTransactionManager();
        Transaction t = null;
        try{
            t = tm.suspend();
            tm.begin();
            DBUtil.getResult(QueryProvider.get("com.adventnet.sas.util.GridTakeOverUtil.GetGridConfDBPropValue", "AccountCreation-Status")+" FOR UPDATE", 1);
            List list = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.grid.actions.GridAction.GetDataspaceToRevert"),3);
            if(isSetAccCreationStatus && list.size() == 0) {
                Configuration.set("AccountCreation-Status", "Import & Export data - ACC", "");
            }
            else if(!isSetAccCreationStatus && list.size() == 0) {
                Configuration.set("AccountCreation-Status", "","Import & Export data - ACC");
            }
            tm.commit();
        }
        catch (Exception e) {
            tm.rollback();
            throw e;
        }
        finally {
            if(t != null) {
                tm.resume(t);
            }
        }
    }
    /**
     * Looks up the current STATUS and uses it as an index into steps, so the mail reports the
     * stage where the movement stopped. Any failure while sending is only logged.
     */
    private void sendFailureMail(String dsName , String expMsg){
        try{
            DataObject dObj = getAccountImportExportDetails(id, toCustomerId);
            Row row = dObj.getFirstRow("AccImportExport");
            int status = (Integer) row.get("STATUS");
            String[] steps = {"-","Added move dataspace details","Account Locked","Dump restore completed","User mapping completed","Account Unlocked","Dataspace Movement Completed successfully", "Dataspace movement reverted"};
            String toMailId = "dataspace-alerts@alerts.example";
            String fromMailId =Configuration.get("zoho-from-mail-id");
            String serviceName =Configuration.get("service_name");
            String subject = serviceName + " @ " + CorporateAccountMonitoring.timezone +" : Move Dataspace failure for the dataspace - " + dsName;
            String message = "<BR> Service name : " + serviceName + "<BR> Dataspace Name : " + dsName + "<BR> Movement Status : " + steps[status] + "<BR> Failure cause: <BR>" + expMsg + "<BR>";
            AuditMonitorTask.sendMail(message, subject, toMailId, fromMailId);
        } catch (Exception e){
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
