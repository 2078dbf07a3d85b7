package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.SASUserScopingEngine;
import com.zoho.accounts.ediscovery.agent.EDiscoveryJobStatus;
import com.zoho.accounts.ediscovery.agent.EDiscoveryRequest;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Drives one export in stages and resumes from the stage stored on the request. Subclasses supply
 * modules, query changes, non-SQL data and post-processing through the overridable methods.
 */
public class DefaultDCExporter {
    
    private static final Logger LOGGER = Logger.getLogger(DefaultDCExporter.class.getName());
    protected EDiscoveryRequest request;
    private boolean isRestarted;
    private Map<String, Integer> tableFilesCount;
    
    public DefaultDCExporter(EDiscoveryRequest request) {
        this.request = request;
        // True for a re-init or a restarted request. It makes storeDataObjectInFile open batch
        // files in append mode.
        this.isRestarted = request.getInitiateType().isReInit() || request.isRestarted();
    }
    
    public boolean isRestarted() {
        return this.isRestarted;
    }

    /**
     * Returns the persistence handler that lifts data from user space for Export.
     * 
     * @return
     * @throws Exception
     */
    public Persistence getPersistenceForExport() throws Exception {
        return (Persistence) BeanUtil.lookup("PersistenceLite");
    }
    
    /**
     * Returns the persistence handler that lifts data from common space for
     * Export.
     * 
     * @return
     * @throws Exception
     */
    @Deprecated
    public Persistence getPersistenceForExportFromCommonSpace() throws Exception {
        // The table-aware overload below delegates here, so a common-space table fails unless a
        // subclass overrides one of them.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns the persistence that lifts data of the given table from common space.
     * 
     * @return
     * @throws Exception
     */
    public Persistence getPersistenceForExportFromCommonSpace(String tableName) throws Exception {
        return getPersistenceForExportFromCommonSpace();
    }
    
    /**
     * Returns the modules that has to be exported. Subclass can override this
     * method to provide their own modules to be exported.
     * 
     * @return
     * @throws Exception
     */
    public List<String> getModulesToExport() throws Exception {
        List<String> allModules = PersistenceInitializer.getModuleNames();
        // Modules listed by DCMigrationUtil.defaultModulesToSkip are never exported.
        allModules.removeAll(DCMigrationUtil.defaultModulesToSkip());
        return allModules;
    }
    
    /**
     * Returns the list of the tables that has to be exported.
     * 
     * @return
     * @throws Exception
     */
    public Set<String> getTablesToExport() throws Exception {
        List<String> modules = this.getModulesToExport();
        return DCMigrationUtil.listTablesInModules(modules);
    }
    
    /**
     * Mentions whether the given table is part of common space or not.
     * 
     * @param tableName
     * @return
     */
    public boolean isCommonSpaceTable(String tableName) {
        return getCommonSpaceTables().contains(tableName);
    }
    
    /**
     * Returns the common space tables list in this product.
     * 
     * @return
     */
    @Deprecated
    public Set<String> getCommonSpaceTables() {
        // With this empty default, isCommonSpaceTable is always false and every table goes through
        // getPersistenceForExport.
        return Collections.emptySet();
    }
    /**
     * Adds the necessity to the request object, so that the same can be used at the time of IMPORT.
     * 
     * @throws Exception
     */
    private void storeUserConfig() throws Exception {
        // Records the exporting JVM's default time zone under "exp_tz" so the import side can use
        // the same zone.
        String timeZone = TimeZone.getDefault().getID();
        request.addDCExportMeta("exp_tz", timeZone);        
    }
    
    /**
     * This method main flow handler. This consists of set of processor methods
     * that has to be overridden by concrete sub classes.
     * 
     * @throws Exception
     */
    public void startExportProcess() throws Exception {

        Set<String> tablesToExport = this.getTablesToExport();
        LOGGER.log(Level.INFO, "@@@DCM_EXPORT Tables to Export {0}", tablesToExport);

        // Validation runs before any status update, so a user-space table without a scope column
        // aborts the job before its state changes.
        this.validateTables(tablesToExport);
        this.storeUserConfig();
        EDiscoveryJobStatus currentStatus = request.getStatus();

        // The cases have no breaks on purpose. A job enters at its recorded stage and then runs
        // every later stage in order, saving each new status before moving on.
        switch (currentStatus) {
            case WAITING:
            case STARTED: {
                request.updateStatus(EDiscoveryJobStatus.SQL_EXPORT);
            }
            case SQL_EXPORT: {
                // Definitions and digests for all tables are appended again on every pass through
                // this stage, including resumed runs.
                exportTableDefinitions(tablesToExport);
                Set<String> processedTables = request.getProcessedTables();
                if (!processedTables.isEmpty()) {
                    LOGGER.
                            log(Level.INFO, "@@@DCM_EXPORT Request: {0} Skipping Export for Tables : {1}",
                                    new Object[]{request.getRequestID(), processedTables});
                }

                // Tables already marked by updateTableStatus in an earlier run are skipped on
                // resume.
                tablesToExport.removeAll(processedTables);
                for (String table : tablesToExport) {
                    try {
                        boolean isCommonTable = this.isCommonSpaceTable(table);
                        Persistence persistence = (isCommonTable) ? this.getPersistenceForExportFromCommonSpace(table) : this.getPersistenceForExport();
                        this.exportSQLData(persistence, table);
                        // A table is marked only after all its batches are written. A failure
                        // mid-table leaves it unmarked, so a restart runs it again from its last
                        // file.
                        request.updateTableStatus(table);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "@@@DCM_EXPORT Exception while Exporting Table "+table, e);
                        // Rethrowing stops the whole export with the status still SQL_EXPORT.
                        throw e;
                    }
                }
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed",
                        new Object[]{request.getRequestID(), currentStatus});

                request.updateStatus(EDiscoveryJobStatus.FILE_EXPORT);
            }
            case FILE_EXPORT: {
                this.exportNonSQLData();
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed",
                        new Object[]{request.getRequestID(), currentStatus});

                request.updateStatus(EDiscoveryJobStatus.EXPORT_POST_PROCESS);
            }
            case EXPORT_POST_PROCESS: {
                this.postProcessExport();
                this.storeLatestAutoIDValue();
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed",
                        new Object[]{request.getRequestID(), currentStatus});

                request.updateStatus(EDiscoveryJobStatus.SCHEDULER_EXPORT);
            }
            case SCHEDULER_EXPORT: {
                this.exportSchedulers();
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed",
                        new Object[]{request.getRequestID(), currentStatus});

                request.updateStatus(EDiscoveryJobStatus.COMPLETED);                
            }
        }
    }

    
    public void exportTableDefinitions(Set<String> tablesToExport) {
        StringBuilder strB = new StringBuilder();
        // Opened in append mode. Any failure while writing definitions or the digest is only
        // logged and does not stop the export.
        try (OutputStream out = request.getOutputStream("table_definitions.log", true)) {
            for (String table : tablesToExport) {
                TableDefinition td = MetaDataUtil.getTableDefinitionByName(table);
                out.write(td.toString().getBytes());
                String metaTxt = _getColumnMetaDigestInfo(td);
                strB.append(metaTxt);
            }
            request.writeFile("table_meta_digest.log", strB.toString().getBytes(), true);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "@@@DCM_EXPORT " + request.getRequestID() + " Exception :", e);
        }
    }
    
    /**
     * Format: "table,columnCount,MetaDigest=digest" on one line, then one line per column
     * "name,nameHash,type,typeHash,index", then "#####". On any Throwable the text built so far is
     * returned.
     */
    public static String _getColumnMetaDigestInfo(TableDefinition td) {
        StringBuilder strB = new StringBuilder();
        try {
            strB.append(td.getTableName()).append(",");
            strB.append(td.getColumnNames().size()).append(",");
            strB.append("MetaDigest=").append(td.metaDigestWithDataType()).append("\n");
            for (Object obj : td.getColumnList()) {
                ColumnDefinition cd = (ColumnDefinition) obj;
                String hashes = cd.getColumnName() + "," + cd.getColumnName().hashCode() + "," + cd.getDataType() + "," + cd.getDataType().hashCode() + "," + cd.index() + "\n";
                strB.append(hashes);
            }
            strB.append("#####\n");
        } catch (Throwable t) {
            LOGGER.log(Level.INFO, "@@@DCM_EXPORT Exception in fetching column meta :", t);
        }
        return strB.toString();
    }   
    
    /**
     * Returns the number of records to be fetched in a single Query. By default,
     * this method returns 10000.
     * 
     * @return
     */
    public int getRecordsLimitInQuery() {
        // Also the number of rows per batch file. Resume multiplies the batch number by this
        // value, so it must not change between a run and its restart.
        return 10000;
    }
    
    /**
     * Validates the tables before exporting. Checks whether the user scoped tables are having AUTO_ID column for segregation
     * 
     * @param tablesToExport
     * @throws Exception
     */
    private void validateTables(Set<String> tablesToExport) throws Exception {
        for (String table : tablesToExport) {
            boolean isCommonTable = this.isCommonSpaceTable(table);
            if (!isCommonTable) {
                this.validateAutoIDColumnInTable(table);
            }
        }
    }

    protected void validateAutoIDColumnInTable(String tableName) throws Exception {
        ColumnDefinition scopeColumn = SASUserScopingEngine.getScopeColumn(Collections.singletonList(tableName));
        if (scopeColumn == null) {
            throw new EDiscoveryException("No AUTO_ID Column present in the user space table. TableName:" + tableName);
        }
    }
    
    /**
     * Loaded once and cached for this exporter. Returns -1 for a table with no recorded files.
     */
    public int getNumberOfFilesForTable(String tableName) throws Exception {
        if (this.tableFilesCount == null) {
            this.tableFilesCount = DefaultDCImporter.getDOFileCount(request);
        }
        return this.tableFilesCount.getOrDefault(tableName, -1);
    }

    /**
     * Exports the given table data to file system. By default, the SELECT query
     * formed for the table will be query with <*>. Sub classes can override
     * {@link DefaultDCExporter#modifyQueryBeforeExport(com.adventnet.ds.query.SelectQuery, java.lang.String)}
     * method to modify the SELECT query before performing the SELECT operation.
     * 
     * @param persistence
     * @param table
     * @throws Exception
     */
    public void exportSQLData(Persistence persistence, String table) throws Exception {

        LOGGER.log(Level.FINE, "@@@DCM_EXPORT Export Started For Table {0}", table);

        int fileIndex = 1;
        SelectQuery sq = new SelectQueryImpl(Table.getTable(table));
        sq.addSelectColumn(Column.getColumn(table, "*"));

        sq = modifyQueryBeforeExport(sq, table);

        DoIterator doIter = new DoIterator(persistence, sq, this.getRecordsLimitInQuery());
        // Batch-level resume happens only when the request itself is restarted.
        if (request.isRestarted()) {
            int lastExportedBatch = getNumberOfFilesForTable(table);
            // Example: 3 files already written means the next file is 4, and the query starts at
            // row 30001 with the default limit of 10000.
            if (lastExportedBatch > 0) {
                fileIndex = lastExportedBatch + 1;
                doIter.setStartIndex(fileIndex);
                LOGGER.log(Level.INFO, "Resuming export for table {0} from batch {1}.", new Object[]{table, lastExportedBatch});
            }
        }

        while (doIter.hasNext()) {
            DataObject dObj = doIter.next();
            // A null batch means an empty page or a missing table, so the table ends here.
            if (dObj == null) {
                break;
            }
            this.processExportBatch(table, dObj);
            storeDataObjectInFile(table, fileIndex, dObj);
            fileIndex++;
            // Throttles with a 5 second pause after files 9, 19, 29 and so on. Interruptions are
            // ignored.
            if (fileIndex % 10 == 0) {
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (Exception e) {
                }
            }
        }
        // The count includes files written by an earlier run when resuming.
        LOGGER.log(Level.INFO, "@@@DCM_EXPORT Completed For Table {0} ,file_count:{1}", new Object[]{table, fileIndex - 1});
        try {
            TimeUnit.MILLISECONDS.sleep(100);
        } catch (Exception e) {
        }
    }

    protected void storeDataObjectInFile(String table, int fileIndex, DataObject dObj) throws Exception {
        // The content is Java serialization of the DataObject, not JSON text, even with the .json
        // suffix.
        String fileName = ("sql/" + table + "_" + fileIndex + ".json");
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(request.getOutputStream(fileName, this.isRestarted()))) {
            objectOutputStream.writeObject(dObj);
        }
    }

    /**
     * Subclasses can override this method to modify the SELECT query before performing SELECT operation.
     * 
     * @param sq
     * @param tableName
     * @return
     */
    public SelectQuery modifyQueryBeforeExport(SelectQuery sq, String tableName) {
        return sq;
    }

    /**
     * Exports the non SQL data. Subclasses can override this method.
     *
     * @throws java.lang.Exception
     */
    public void exportNonSQLData() throws Exception {
    }

    public void processExportBatch(String tableName, DataObject dObj) throws Exception {
        LOGGER.log(Level.FINE, "Table: {0}, \n {1}", new Object[]{tableName, dObj});
    }
    
    
    protected void storeLatestAutoIDValue() throws Exception {
        long autoId = DCMigrationUtil.generateUserAutoID();
        // The ID and batch are stored only when the ID exceeds SQ_BLOCK_SIZE. Otherwise nothing is
        // stored and the export continues.
        if (autoId > DSParams.SQ_BLOCK_SIZE) {
            long batchNumber = DCMigrationUtil.getSequenceGeneratorBatch();
            request.addDCExportMeta("LAST_AUTO_ID", autoId);
            request.addDCExportMeta("SQGEN_BATCH", batchNumber);
        } else {
            LOGGER.log(Level.SEVERE, "Unable to fetch latest auto-id from user range");
        }
    }

    /**
     * This method performs any post actions after completion of export.
     * 
     * @throws Exception
     */
    public void postProcessExport() throws Exception {
    }
    
    /**
     * Method to get and store value for uvhvalues table in the required format for migration. 
     * this data needs to be inserted to the import portal db
     * @throws Exception
     */
    public void storeUVHValuesTableMeta() throws Exception {
        DataObject dObj = DCMigrationUtil.getUVHValueTableData(this.getPersistenceForExport());
        if (dObj == null) {
            LOGGER.log(Level.INFO, "@@@DCM_Export No UVHValues found");
            return;
        }
        JSONObject uvhJson = convertUVHValueDoToJson(dObj);
        String fileName = "UVHValues.json";
        request.writeFile(fileName, uvhJson.toString().getBytes(), true);
    }
    /**
     * Method to convert uvhvalues rows into a GENVALUES to PATTERN and ConfFile URL mapping
     * @return
     */
    public static JSONObject convertUVHValueDoToJson(DataObject dObj) throws Exception
    {
        String uvhTable = "UVHValues";
        String confTable = "ConfFile";
        JSONObject idMapJson = new JSONObject();
        Iterator<Row> rows = dObj.getRows(uvhTable);
        while(rows.hasNext()) {
            Row row = rows.next();
            String genValues = String.valueOf(row.get("GENVALUES"));
            String fileID = String.valueOf(row.get("FILEID"));//No I18N
            String pattern = String.valueOf(row.get("PATTERN"));//No I18N
            Row confFileRow = dObj.getRow(confTable, new Criteria(Column.getColumn(confTable, "FILEID"), fileID, 0)); //No I18N
            String confFileUrl = String.valueOf(confFileRow.get("URL"));//No I18N
            JSONObject oldUVHData = new JSONObject();
            oldUVHData.put("PATTERN", pattern);//No I18N
            oldUVHData.put("URL", confFileUrl);
            idMapJson.put(genValues, oldUVHData);
        }
        LOGGER.log(Level.FINE, "@@@DCM_Export Exported UVHValue Meta : {0}", idMapJson);//No I18N
        return idMapJson;
    }
    /**
     * Exports the scheduler jobs of the user to be imported in the new dc.
     * @throws Exception
     */
    protected void exportSchedulers() throws Exception {
        SchedulerMigrator.exportJobs(request);
    }
}
