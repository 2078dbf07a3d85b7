/*
 * Exports the data of a request in a fixed sequence of stages and records each stage on the
 * request, so a restarted export resumes where it stopped. startExportProcess validates tables,
 * stores the JVM time zone and then falls through SQL export, non-SQL export, post-processing with
 * auto-id capture, and scheduler export. Each table is read through DoIterator in batches, and
 * each batch is serialized to its own numbered file. On restart, getNumberOfFilesForTable tells
 * exportSQLData how many files already exist. Subclasses customise the stages through the
 * overridable hooks (query changes, batch processing, non-SQL data, persistence choice).
 */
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
 * Default implementation for Data Center Migration
 *
 */
public class DefaultDCExporter {
	private static final Logger LOGGER = Logger.getLogger(DefaultDCExporter.class.getName());
	/**
	 * Holds the shared export state (status, processed tables, output streams and export meta),
	 * which every stage reads or writes.
	 */
	protected EDiscoveryRequest request;
    /**
     * Fixed at construction from the request, so later changes to the request's flags do not
     * change how existing files are opened.
     */
    private boolean isRestarted;
    /**
     * Lazily filled by getNumberOfFilesForTable on first use and reused for every later table.
     */
    private Map<String, Integer> tableFilesCount;

	public DefaultDCExporter(EDiscoveryRequest request) {
		this.request = request;
        // True for a re-initiated request as well as for a restarted one.
        this.isRestarted = request.getInitiateType().isReInit() || request.isRestarted();
	}

    /**
     * Returns true if the export request is restarted. False otherwise.
     * <br>
     * Use this boolean value to determine whether to append to an existing
     * file or overwrite an existing file or create a new file.
     *
     * @return isRestarted
     */
    public boolean isRestarted() {
        return isRestarted;
    }

    /**
     * @return Persistence to use for Export Operations
     * @throws Exception
     */
    public Persistence getPersistenceForExport() throws Exception {
        return (Persistence) BeanUtil.lookup("PersistenceLite");
    }

    /**
     * @return Persistence to use for Export Operations from Common Space
     * @throws Exception
     */
    @Deprecated
    public Persistence getPersistenceForExportFromCommonSpace() throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * @param tableName
     * @return Persistence to use for Export Operations
     * @throws Exception
     */
    public Persistence getPersistenceForExportFromCommonSpace(String tableName) throws Exception {
        // Unless a subclass overrides it, this reaches the deprecated no-arg overload and throws
        // UnsupportedOperationException. It is only called for tables that isCommonSpaceTable
        // accepts.
        return getPersistenceForExportFromCommonSpace();
    }

    /**
     * @return List of Modules to Export
     * @throws Exception
     */
    public List<String> getModulesToExport() throws Exception {
        List<String> allModules = PersistenceInitializer.getModuleNames();
        // The skip list from DCMigrationUtil is removed from the list that getModuleNames returns.
        allModules.removeAll(DCMigrationUtil.defaultModulesToSkip());
        return allModules;
    }

    /**
     * @return List of Tables to Export
     * @throws Exception
     */
    public Set<String> getTablesToExport() throws Exception {
        List<String> modules = getModulesToExport();
        return DCMigrationUtil.listTablesInModules(modules);
    }

    /**
     * @return true if this table is one of the Common Space Tables
     */
    public boolean isCommonSpaceTable(String tableName) {
        // With the default empty set this is false for every table, so all tables use
        // getPersistenceForExport and all of them go through auto-id validation.
        return getCommonSpaceTables().contains(tableName);
    }

    /**
     * @return List of Common Space Tables
     */
    @Deprecated
    public Set<String> getCommonSpaceTables() {
        return Collections.emptySet();
    }

    private void storeUserConfig() throws Exception {
        String timeZone = TimeZone.getDefault().getID();
        // Records the exporting JVM's default zone ID in the export meta under "exp_tz".
        request.addDCExportMeta("exp_tz", timeZone);
    }

    /**
     * The Caller of this method should make sure it is called only once
     */
    public void startExportProcess() throws Exception {
        Set<String> tablesToExport = getTablesToExport();
        LOGGER.log(Level.INFO, "@@@DCM_EXPORT Tables to Export {0}", tablesToExport);
        // Runs before any status change, so a table without a scope column aborts the export with
        // nothing stored or exported.
        validateTables(tablesToExport);
        // Step: Store UserConfig
        storeUserConfig();
        // Step: Export SQL Data
        EDiscoveryJobStatus currentStatus = request.getStatus();
        // The cases have no breaks, so a request resumes at its saved status and then runs every
        // later stage. For example, a request saved at FILE_EXPORT runs exportNonSQLData,
        // post-processing, auto-id storage and scheduler export, then ends as COMPLETED.
        switch (currentStatus) {
            case WAITING:
            case STARTED:
                // Each status is saved before its stage starts, so a failure inside the stage
                // leaves the request at that stage for the next run.
                request.updateStatus(EDiscoveryJobStatus.SQL_EXPORT);
            case SQL_EXPORT:
                // Step: Export Table Definitions
                exportTableDefinitions(tablesToExport);
                // Table definitions are rewritten for every table, but tables already marked
                // processed are dropped from the data export. This needs the set from
                // getTablesToExport to be modifiable.
                Set<String> processedTables = request.getProcessedTables();
                if (!processedTables.isEmpty()) {
                    LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} Skipping Export for Tables : {1}", new Object[]{request.getRequestID(), processedTables});
                }
                tablesToExport.removeAll(processedTables);
                for (String table : tablesToExport) {
                    try {
                        boolean isCommonTable = isCommonSpaceTable(table);
                        // Common-space tables get a per-table persistence; all others share the
                        // persistence that getPersistenceForExport looks up.
                        Persistence persistence = isCommonTable ? getPersistenceForExportFromCommonSpace(table) : getPersistenceForExport();
                        exportSQLData(persistence, table);
                        // Marks the table done only after all of its batches are stored, so a
                        // table that fails part-way is exported again on restart.
                        request.updateTableStatus(table);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "@@@DCM_EXPORT Exception while Exporting Table " + table, e);
                        // Rethrowing stops the remaining tables and keeps the status at
                        // SQL_EXPORT.
                        throw e;
                    }
                }
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed", new Object[]{request.getRequestID(), currentStatus});
                request.updateStatus(EDiscoveryJobStatus.FILE_EXPORT);
            case FILE_EXPORT:
                // Step: Export Non-SQL Data
                exportNonSQLData();
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed", new Object[]{request.getRequestID(), currentStatus});
                request.updateStatus(EDiscoveryJobStatus.EXPORT_POST_PROCESS);
            case EXPORT_POST_PROCESS:
                // Step: Post-Process Export
                postProcessExport();
                // Step: Store LATEST VALID AUTO_ID
                storeLatestAutoIDValue();
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed", new Object[]{request.getRequestID(), currentStatus});
                // Step: Migrate Schedulers
                request.updateStatus(EDiscoveryJobStatus.SCHEDULER_EXPORT);
            case SCHEDULER_EXPORT:
                exportSchedulers();
                LOGGER.log(Level.INFO, "@@@DCM_EXPORT Request: {0} : {1} Completed", new Object[]{request.getRequestID(), currentStatus});
                // Reached only when every earlier stage has returned normally.
                request.updateStatus(EDiscoveryJobStatus.COMPLETED);
        }
    }

    public void exportTableDefinitions(Set<String> tablesToExport) {
        StringBuilder strB = new StringBuilder();
        // Any exception, even one from a single table, is logged at INFO and swallowed, so
        // startExportProcess carries on. In that case the loop stops and table_meta_digest.log is
        // not written, because writeFile runs after the loop.
        try (OutputStream out = request.getOutputStream("table_definitions.log", true)) {
            for (String table : tablesToExport) {
                TableDefinition td = MetaDataUtil.getTableDefinitionByName(table);
                out.write(td.toString().getBytes());

                // Store Table Column MetaInfo
                String metaTxt = _getColumnMetaDigestInfo(td);
                strB.append(metaTxt);
            }
            request.writeFile("table_meta_digest.log", strB.toString().getBytes(), true);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "@@@DCM_EXPORT " + request.getRequestID() + " Exception :", e);
        }
    }

    /**
     * Builds one block per table: a line "name,columnCount,MetaDigest=digest", then one line per
     * column "name,nameHash,dataType,dataTypeHash,index", then "#####". A Throwable is logged and
     * whatever was built so far is returned.
     */
    public static String _getColumnMetaDigestInfo(TableDefinition td) {
        StringBuilder strB = new StringBuilder();
        try {
            strB.append(td.getTableName()).append(",").append(td.getColumnNames().size()).append(",");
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
     * The limit is handed to DoIterator in exportSQLData; subclasses can override it.
     */
    public int getRecordsLimitInQuery() {
        return 10000;
    }

    private void validateTables (Set<String> tablesToExport) throws Exception {
        for (String table : tablesToExport) {
            boolean isCommonTable = isCommonSpaceTable(table);
            // Validate AUTO_ID
            if (!isCommonTable) {
                validateAutoIDColumnInTable(table);
            }
        }
    }

    protected void validateAutoIDColumnInTable(String tableName) throws Exception {
        ColumnDefinition scopeColumn = SASUserScopingEngine.getScopeColumn(Collections.singletonList(tableName));
        if (scopeColumn == null) {
            // The check is that SASUserScopingEngine finds a scope column; a null result fails the
            // export here.
            throw new EDiscoveryException("No AUTO_ID Column present in the user space table. TableName:" + tableName);
        }
    }

    //Returns the count of chunked files for each table.
    public int getNumberOfFilesForTable(String tableName) throws Exception {
        // Loaded once per exporter from the import-side file counts of the request and cached for
        // every later table.
        if (tableFilesCount == null) {
            // Initialize tableFilesCount if it's null
            tableFilesCount = DefaultDCImporter.getDOFileCount(request);
        }
        // -1 means no count is recorded for the table, and exportSQLData then starts at file 1.
        return tableFilesCount.getOrDefault(tableName, -1);
    }

    public void exportSQLData(Persistence persistence, String table) throws Exception {
        LOGGER.log(Level.FINE, "@@@DCM_EXPORT Export Started For Table {0}", table);
        // Variables for managing Export Files
        int fileIndex = 1;
        // Create SelectQuery for GET ALL Rows
        SelectQuery sq = new SelectQueryImpl(Table.getTable(table));
        sq.addSelectColumn(Column.getColumn(table, "*"));
        sq = modifyQueryBeforeExport(sq, table);
        DoIterator doIter = new DoIterator(persistence, sq, getRecordsLimitInQuery());
        // Uses the request's own restart flag, not the cached isRestarted field that
        // storeDataObjectInFile uses.
        if (request.isRestarted()) {
            int lastExportedBatch = getNumberOfFilesForTable(table);
            if (lastExportedBatch > 0) {
                // For example, 3 recorded files give fileIndex 4, and the iterator is told to
                // start there, so files 1–3 are kept and numbering continues at 4.
                fileIndex = lastExportedBatch + 1; // Set the file index to continue from the last completed batch.
                doIter.setStartIndex(fileIndex);
                LOGGER.log(Level.INFO, "Resuming export for table {0} from batch {1}.", new Object[]{table, lastExportedBatch});
            }
        }
        while (doIter.hasNext()) {
            DataObject dObj = doIter.next();
            // A null batch ends the table the same way as hasNext returning false.
            if (dObj == null) {
                break;
            }
            processExportBatch(table, dObj);
            storeDataObjectInFile(table, fileIndex, dObj);
            fileIndex++;
            // fileIndex is checked after the increment, so the 5-second pause follows files 9, 19,
            // 29 and so on.
            if (fileIndex % 10 == 0) {
                try {
                    TimeUnit.SECONDS.sleep(5L);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        // fileIndex-1 is the highest file number written; on a resumed export this includes files
        // from earlier runs.
        LOGGER.log(Level.INFO, "@@@DCM_EXPORT Completed For Table {0} ,file_count:{1}", new Object[]{table,(fileIndex-1)});
        // Sleep for sometime
        try {
            TimeUnit.MILLISECONDS.sleep(100L);
        } catch (Exception e) {
            // ignore
        }
    }

    protected void storeDataObjectInFile(String table, int fileIndex, DataObject dObj) throws Exception {
        String fileName = "sql/" + table + "_" + fileIndex + ".json";
        // The file holds the DataObject in Java object serialization, not JSON text. The path is
        // sql/<table>_<fileIndex>.json, and isRestarted() is passed through to getOutputStream.
        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(request.getOutputStream(fileName, isRestarted()))) {
            objectOutputStream.writeObject(dObj);
        }
    }

    /**
     * Hook to narrow or change the select-all query for a table; the default returns it unchanged.
     */
    public SelectQuery modifyQueryBeforeExport(SelectQuery sq, String tableName) {
        // return query
        return sq;
    }

    /**
     * Use this method to implement Export Methods for only Non SQL Data.
     * Like Zstream, Files etc.,
     * The Caller of this method should make sure it is called once
     */
    public void exportNonSQLData() throws Exception {
    }

    /**
     * Called with each batch before it is written, so changes made to dObj here end up in the
     * stored file.
     */
    public void processExportBatch(String tableName, DataObject dObj) throws Exception {
        // Write Your Logic here to process the data object and store it temporarily
        LOGGER.log(Level.FINE, "Table: {0}, \n {1}", new Object[]{tableName, dObj});
    }

    protected void storeLatestAutoIDValue() throws Exception {
        long autoId = DCMigrationUtil.generateUserAutoID();
        // The auto-id and sequence batch are stored only when the auto-id exceeds
        // DSParams.SQ_BLOCK_SIZE; otherwise a SEVERE log is written and the export still
        // completes.
        if(autoId > DSParams.SQ_BLOCK_SIZE) {
             long batchNumber = DCMigrationUtil.getSequenceGeneratorBatch();
             request.addDCExportMeta("LAST_AUTO_ID", autoId);
             request.addDCExportMeta("SQGEN_BATCH", batchNumber);
        } else {
            LOGGER.log(Level.SEVERE, "Unable to fetch latest auto-id from user range");
        }
    }

    public void postProcessExport() throws Exception {
        // Implement the code you want to execute after the Export Process is Completed
    }

    public void storeUVHValuesTableMeta() throws Exception {
        // A null DataObject means no UVH data, so no file is written.
        DataObject dObj = DCMigrationUtil.getUVHValueTableData(getPersistenceForExport());
        if (dObj == null) {
            LOGGER.log(Level.INFO, "@@@DCM_Export No UVHValues found");
            return;
        }
        JSONObject uvhJson = convertUVHValueDoToJson(dObj);
        String fileName = "UVHValues.json";
        request.writeFile(fileName, uvhJson.toString().getBytes(), true);
    }

    /**
     * Builds a JSON object keyed by each UVHValues row's GENVALUES, where each value holds the
     * row's PATTERN and the URL of the ConfFile row with the same FILEID. Rows that share a
     * GENVALUES value overwrite one another, so the last row wins. A null column becomes the text
     * "null" through String.valueOf.
     */
    public static JSONObject convertUVHValueDoToJson (DataObject dObj) throws Exception {
        String uvhTable = "UVHValues";
        String confTable = "ConfFile";
        JSONObject idMapJson = new JSONObject();
        Iterator<Row> rows = dObj.getRows(uvhTable);
        while (rows.hasNext()) {
            Row row = rows.next();
            String genValues = String.valueOf(row.get("GENVALUES"));
            String fileID = String.valueOf(row.get("FILEID"));
            String pattern = String.valueOf(row.get("PATTERN"));

            Row confFileRow = dObj.getRow(confTable, new Criteria(Column.getColumn(confTable, "FILEID"), fileID, 0));
            String confFileUrl = String.valueOf(confFileRow.get("URL"));
            JSONObject oldUVHData = new JSONObject();
            oldUVHData.put("PATTERN", pattern);
            oldUVHData.put("URL", confFileUrl);
            idMapJson.put(genValues, oldUVHData);
        }
        LOGGER.log(Level.FINE, "@@@DCM_Export Exported UVHValue Meta : {0}", idMapJson);
        return idMapJson;
    }

    /**
     * Please Call SchedulerMigrator#exportJobs to migrate the schedulers
     * registered under Framework Scheduler.
     *
     * @throws Exception
     */
    protected void exportSchedulers() throws Exception {
        // Delegates to the scheduler migrator, which writes the jobs through the request.
        SchedulerMigrator.exportJobs(request);
    }
}
