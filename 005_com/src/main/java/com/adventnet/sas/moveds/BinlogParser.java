/*
 * Tails the source MySQL node's binary log from a stored file and position, and replays onto the
 * destination schema the row changes and DDL that belong to the users being moved. run() loads the
 * user, template and system table lists, the exclusion settings and any application id mapping,
 * then readBinlog() registers an event listener and connects, and run() polls every 30 seconds for
 * interruption or listener failure. The listener learns table ids from TABLE_MAP events and
 * filters each row through per-table criteria evaluated in an in-memory H2 database or on the
 * source node. It turns kept rows into INSERT, UPDATE or DELETE text, batching plain statements on
 * the shared destStmt and running rows with byte[] values as prepared statements. Batches commit
 * at XID events, or right after each DDL, together with an update of the stored binlog position,
 * so data and position move in one destination transaction.
 */
package com.adventnet.sas.moveds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.db.persistence.metadata.util.TemplateMetaHandler;
import com.adventnet.sas.ds.QueryProvider;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.ds.SASUserScopingEngine;
import com.adventnet.sas.moveds.javacc.MysqlParser;
import com.adventnet.sas.moveds.javacc.Parser;
import com.adventnet.sas.signup.AccountImportExport;
import com.adventnet.sas.signup.CriteriaProvider;
import com.adventnet.sas.signup.SASUtil;
import com.adventnet.sas.util.DBUtil;
import com.github.shyiko.mysql.binlog.BinaryLogClient;
import com.github.shyiko.mysql.binlog.event.DeleteRowsEventData;
import com.github.shyiko.mysql.binlog.event.EventData;
import com.github.shyiko.mysql.binlog.event.EventHeaderV4;
import com.github.shyiko.mysql.binlog.event.EventType;
import com.github.shyiko.mysql.binlog.event.LRUCache;
import com.github.shyiko.mysql.binlog.event.QueryEventData;
import com.github.shyiko.mysql.binlog.event.RotateEventData;
import com.github.shyiko.mysql.binlog.event.TableMapEventData;
import com.github.shyiko.mysql.binlog.event.UpdateRowsEventData;
import com.github.shyiko.mysql.binlog.event.WriteRowsEventData;
import com.github.shyiko.mysql.binlog.event.XidEventData;
import com.github.shyiko.mysql.binlog.event.deserialization.EventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.EventDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.EventHeaderV4Deserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.FormatDescriptionEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.GtidEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.IntVarEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.NullEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.PreviousGtidSetDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.QueryEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.RotateEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.RowsQueryEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.TableMapEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.TransactionPayloadEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.XAPrepareEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.XidEventDataDeserializer;
import com.github.shyiko.mysql.binlog.io.ByteArrayInputStream;
import com.github.shyiko.mysql.binlog.network.SSLMode;
import com.zoho.conf.Configuration;
import com.zoho.sas.clustermigration.ClusterMigrationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs as its own thread; the binlog client delivers events on a thread of its own, and the two
 * communicate through isBinlogClientFailed and binlogParserException.
 */
public class BinlogParser extends Thread {

    private static final Logger LOGGER = Logger.getLogger(BinlogParser.class.getName());
    private static final Logger DML_LOGGER = Logger.getLogger(BinlogParser.class.getName()+"DdlData");
    private static final Logger DDL_LOGGER = Logger.getLogger(BinlogParser.class.getName()+"DmlData");
    
    /**
     * Both flags are read once per instance from configuration; logDML also logs every non-null
     * event and every generated statement.
     */
    private boolean logDDL = Configuration.getBoolean("sas.movedataspace.logddl", "false");
    private boolean logDML = Configuration.getBoolean("sas.movedataspace.logdml", "false");
    
    /**
     * In-memory H2 connection used only to evaluate boolean criteria expressions through "SELECT
     * <expr>"; it holds no tables.
     */
    private Connection h2Conn = null;
    /**
     * Shared batching statement on destConn; it is closed and set to null after each commit and
     * after column lookup, and initDestStmt() recreates it on demand.
     */
    private Statement destStmt = null;
    private Connection destConn = null;
    /**
     * Measured in minutes: with 1, the keep-alive interval is 60000 ms and the heartbeat interval
     * is a third of that, 20000 ms.
     */
    private long keepAliveInterval = 1;
    /**
     * Source-node connection, opened lazily only when a criteria expression contains quotes and
     * must be evaluated by MySQL itself.
     */
    private Connection srcNodeCon = null;
    private BinaryLogClient client = null;
    /**
     * Set by the event listener on any failure and polled by run(), which then rethrows the
     * recorded exception.
     */
    private boolean isBinlogClientFailed = false;
    /**
     * Holds configured excluded tables plus every table name that isIncludeTable() rejected, so
     * the template refresh runs at most once per unknown name.
     */
    private List<String> excludeTables = new ArrayList<String>();
    /**
     * Keyed by binlog table id; only included tables of the source schema get an entry, and row
     * events for ids without an entry are ignored.
     */
    private HashMap<Long, TableInfo> tableInfoMap = new HashMap<>();
    /**
     * Shared with the row-event deserializers and the EventDeserializer so that rows events can be
     * decoded with the column types of the latest TABLE_MAP for their table id.
     */
    private final Map<Long, TableMapEventData> tableMapEventByTableId = new LRUCache<>(100, 0.75F, 10000);
    private String file;
    private Long position;
    /**
     * True while destStmt holds batched statements not yet executed; a blob statement checks it to
     * flush the batch first, and BEGIN and commit reset it.
     */
    boolean isPrevStmt = false;
    /**
     * Statement prefixes from configuration that are skipped; null when the setting is absent or
     * blank.
     */
    private String[] excludeQueries;
    private MysqlMoveDataspace moveds;
    /**
     * Non-template tables from the data dictionaries; their rows are replicated only when they
     * match the users' criteria.
     */
    private List<String> systemTables = new ArrayList<String>();
    /**
     * Maps a user table name to the owning user id as text; rows of these tables are replicated
     * without criteria.
     */
    private Map<String, String> userTables = new HashMap<>();
    /**
     * Maps each template instance table name to the ids of the moved users that own it; these ids
     * drive that table's criteria.
     */
    private Map<String, List<Long>> templateTables = new HashMap<String, List<Long>>();
    /**
     * Template table name to its handler, kept so new instances can be discovered while the binlog
     * is being read.
     */
    private Map<String, TemplateMetaHandler> templateTableDef = new HashMap<String, TemplateMetaHandler>();
    /**
     * Marks that a row statement was queued since the last XID, so the XID handler knows a commit
     * with a position update is needed.
     */
    private boolean isUserDataPresent = false;
    private Exception binlogParserException;
    /**
     * Filled only when source and destination application details differ; maps an old APPL_ID
     * value to the new one for TableDetails rows.
     */
    private Map oldToNewApplicationId = null;
    private boolean applicationIdDiff = false;
    /**
     * Set by setValues() when the row being built has a byte[] value, and cleared by
     * addOrExecuteStmt() once the prepared statement has run.
     */
    private boolean isPstmt = false;
    /**
     * Header timestamp of the latest event other than a rotate event; stays 0 until the first such
     * event arrives.
     */
    private long eventTimeStamp;

    CriteriaProvider criteriaprovider = null;

    /**
     * Reads the destination table's column names, upper-cased and back-quoted, and their data
     * types in ordinal order; row handlers pair this list position with the binlog column bitset
     * index.
     */
    private void setColumnDetails(TableInfo table) throws Exception {
        ArrayList<String> clmnNamesWithBackQuotes = new ArrayList<>();
        ArrayList<String> clmnTypes = new ArrayList<>();
        // A transaction of a MariaDB server starts with a GTID event instead of a BEGIN query.
        initMySqlConnect();
        initDestStmt();
        ResultSet rsTable = null;
        try {
            // Only columns of the destination schema are read, so the column list describes the
            // table the statements will run against.
            rsTable = destStmt.executeQuery("SELECT COLUMN_NAME, DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME= '" + table.getTableName() + "' AND TABLE_SCHEMA='" + moveds.destSchema + "' ORDER BY ORDINAL_POSITION;");
            while (rsTable.next()) {
                clmnNamesWithBackQuotes.add("`" + rsTable.getString(1).toUpperCase() + "`");
                clmnTypes.add(rsTable.getString(2));
            }

            table.setClmnNamesWithBackQuotes(clmnNamesWithBackQuotes);
            table.setClmnTypes(clmnTypes);

        } finally {
            // Closing and clearing the shared statement here means the next initDestStmt() call
            // builds a new one.
            DBUtil.safeClose(rsTable, destStmt, null);
            destStmt = null;
        }
    }

    /**
     * Null while parsing runs normally; holds the cause once the listener or run() fails.
     */
    public Exception getBinlogParserException() {
        return binlogParserException;
    }

    /**
     * Reuses destConn when it is open and answers a validity check within 10 seconds; otherwise
     * the thread-local is pointed at the destination master and schema so RelationalAPI hands out
     * a destination connection.
     */
    private void initMySqlConnect() throws Exception {
        try {
            if (Objects.isNull(destConn) || destConn.isClosed() || !destConn.isValid(10)) {
                SASThreadLocal.setThreadLocal(moveds.destMasterID, moveds.destSchema);
                destConn = RelationalAPI.getInstance().getConnection();
                // Auto-commit is off so that row statements, inclusion-table inserts and the
                // position update only become visible together at commit().
                destConn.setAutoCommit(false);
            }
        } catch (Exception ex) {
            // On failure both the shared statement and the connection are closed before the
            // exception is rethrown to the caller.
            DBUtil.safeClose(null, destStmt, destConn);
            LOGGER.log(Level.SEVERE, "Error in setting mysql connection for job id (" + moveds.jobID + ").", ex);
            throw ex;
        }
    }

    /**
     * Opens a MySQL connection to the source node when none is open or the current one fails a
     * 10-second validity check.
     */
    private void initsrcConnection() throws Exception {
        try {
            if (Objects.isNull(srcNodeCon) || srcNodeCon.isClosed() || !srcNodeCon.isValid(10)) {
                srcNodeCon = ClusterMigrationUtil.getConnection("MYSQL", moveds.srcNodeIP, moveds.rootPassword);
            }
        } catch (Exception ex) {
            DBUtil.safeClose(null, null, srcNodeCon);
            LOGGER.log(Level.SEVERE, "Error in setting mysql connection for job id (" + moveds.jobID + ").", ex);
            throw ex;
        }
    }

    /**
     * Creates a statement only when none exists, so destConn must already be open; callers set
     * destStmt to null after closing it.
     */
    private void initDestStmt() throws SQLException {
        if (Objects.isNull(destStmt)) {
            destStmt = destConn.createStatement();
        }
    }

    /**
     * Routes one generated statement: rows that bound a byte[] value run at once as a prepared
     * statement, others are appended to the shared batch; nothing is committed here.
     */
    private void addOrExecuteStmt(QueryBuilder queryBuilder,DmlClauseType type) throws SQLException {
        if (logDML) {
            DML_LOGGER.info("Generated Query: "+queryBuilder.getQuery());
        }
        initDestStmt();
        if (isPstmt) {
            // Pending batched statements must run before the blob statement to keep the order
            if (isPrevStmt) {
                destStmt.executeBatch();
                isPrevStmt = false;
            }
            // The prepared statement runs on destConn inside the open transaction, so it is
            // committed together with the batch at the next commit().
            try (PreparedStatement pstmt = destConn.prepareStatement(queryBuilder.getQuery())) {
                if (type == DmlClauseType.UPDATE) {
                    setPstmtUpdate(queryBuilder.getSetValues(), queryBuilder.getWhereValues(), queryBuilder.getBlobIndex(), queryBuilder.getWhereBlobIndex(), pstmt);
                } else {
                    setPstmt(queryBuilder.getSetValues(), queryBuilder.getBlobIndex(), pstmt);
                }
                pstmt.execute();
            }
            // Cleared only after the statement ran, because setValues() sets it while the next
            // row's query is being built.
            isPstmt = false;
        } else {
            destStmt.addBatch(queryBuilder.getQuery());
            isPrevStmt = true;
        }
    }

    /**
     * Binds each byte[] value as a blob in the order blobIndex was filled, which is the
     * left-to-right order of the "?" placeholders; for blobIndex [2, 5], row[2] becomes parameter
     * 1 and row[5] parameter 2.
     */
    private void setPstmt(Object[] row, ArrayList<Integer> blobIndex, PreparedStatement pstmt) throws SQLException {

        for (int itr = 0; itr < blobIndex.size(); itr++) {
            byte[] byteValue = (byte[]) row[blobIndex.get(itr)];
            InputStream inputStream = new ByteArrayInputStream(byteValue);
            pstmt.setBlob(itr + 1, inputStream, byteValue.length);
        }
    }

    /**
     * SET placeholders come before WHERE placeholders in the UPDATE text, so the WHERE blobs are
     * numbered after all SET blobs; one SET blob and two WHERE blobs give parameters 1, 2 and 3.
     */
    private void setPstmtUpdate(Object[] setValues, Object[] whereValues, ArrayList<Integer> blobIndex, ArrayList<Integer> whereBlobIndex, PreparedStatement pstmt) throws SQLException {

        int itr;
        for (itr = 0; itr < blobIndex.size(); itr++) {
            InputStream inputStream = new ByteArrayInputStream((byte[])setValues[blobIndex.get(itr)]);
            pstmt.setBlob(itr + 1, inputStream,((byte[])setValues[blobIndex.get(itr)]).length);
        }

        for (int itr2 = 0; itr2 < whereBlobIndex.size(); itr2++) {
            InputStream inputStream2 = new ByteArrayInputStream((byte[])whereValues[whereBlobIndex.get(itr2)]);
            // itr is left equal to blobIndex.size() by the first loop, which supplies the offset
            // for the WHERE parameters.
            pstmt.setBlob(itr + itr2 + 1, inputStream2,((byte[])whereValues[whereBlobIndex.get(itr2)]).length);
        }
    }

    private void initH2Connection() throws Exception {
        // The unnamed "jdbc:h2:mem:" URL gives a private database that exists only as long as this
        // connection.
        h2Conn = DriverManager.getConnection("jdbc:h2:mem:");
    }

    /**
     * Appends one column's SQL fragment to clause; index is the position in the compact values
     * array, which holds only included columns, not the table column position.
     */
    private void setValues(Object[] values, int index, String tableName, String columnName, StringJoiner clause,ArrayList<Integer> blobIndex, DmlClauseType type) {
        Object value = values[index];

        // For TableDetails the APPL_ID value is replaced by the mapped id of the destination
        // customer before it is written into any clause form.
        if (applicationIdDiff && tableName.equals("TableDetails") && columnName.equalsIgnoreCase("`APPL_ID`")) {
            Long oldApplicationId = (Long) value;
            Long newApplicationId = (Long) oldToNewApplicationId.get(oldApplicationId);
            if (Objects.equals(type,DmlClauseType.INSERT)) {
                clause.add(newApplicationId.toString());
            } else {
                clause.add(columnName + " = " + newApplicationId);
            }
        } else if (value != null) {
            // Under the CHAR_AND_BINARY_AS_BYTE_ARRAY mode set in readBinlog(), text columns also
            // arrive as byte[], so they take this placeholder path too.
            if (value instanceof byte[]) {
                if (Objects.equals(type,DmlClauseType.INSERT)) {
                    clause.add(" ? ");
                } else {
                    clause.add(columnName +" = " +" ? ");
                }
                isPstmt = true;
                blobIndex.add(index);
            } else if (Objects.equals(type,DmlClauseType.INSERT)) {
                clause.add(escapeChar(value.toString()));
            } else {
                clause.add(columnName + " = " + escapeChar(value.toString()));
            }
        } else {
            // A null becomes NULL in an INSERT and "col = NULL" in a SET list, but "col IS NULL"
            // in a WHERE clause, because "= NULL" matches no row.
            if (Objects.equals(type,DmlClauseType.INSERT)) {
                clause.add(" NULL ");
            } else if (Objects.equals(type,DmlClauseType.SET_CLAUSE)) {
                clause.add(columnName +" = " +" NULL ");
            } else {
                clause.add(columnName + " IS NULL ");
            }

        }
    }

    /**
     * Records a newly created user table in the destination inclusion table and in userTables so
     * later events on it pass isIncludeTable(); the insert runs on destConn inside the open
     * transaction.
     */
    private void addUsertable(Long userId,String tableName) throws Exception {
        try (PreparedStatement pstmt = destConn.prepareStatement(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.insertMoveDsInclTable",moveds.refZacId,userId))) {
            pstmt.setString(1,tableName);
            pstmt.setInt(2,1);
            pstmt.execute();
        }
        userTables.put(tableName, userId.toString());
    }

    /**
     * Writes the given template instance names for one user into the inclusion table through the
     * shared prepared-statement helper.
     */
    private void addTemplateTables(List<String> templateTables, Long id) throws Exception {
        PreparedStatement preparedStmt = null;
        try {
            preparedStmt = destConn.prepareStatement(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.insertMoveDsInclTable",moveds.refZacId,id));
            AbstractMoveDataspace.executePstmt(templateTables,preparedStmt,2);
        } finally {
            DBUtil.safeClose(null, preparedStmt, null);
        }
    }

    /**
     * Maps each event type to its data deserializer, keyed by identity since EventType values are
     * enum constants; event types not listed fall back to the null deserializer passed to
     * EventDeserializer, so their data is null.
     */
    private Map<EventType, EventDataDeserializer> getEventDataDeserializers() {
        Map<EventType, EventDataDeserializer> eventDataDeserializers = new IdentityHashMap<EventType, EventDataDeserializer>();
        eventDataDeserializers.put(EventType.FORMAT_DESCRIPTION, new FormatDescriptionEventDataDeserializer());
        eventDataDeserializers.put(EventType.ROTATE, new RotateEventDataDeserializer());
        eventDataDeserializers.put(EventType.INTVAR, new IntVarEventDataDeserializer());
        eventDataDeserializers.put(EventType.QUERY, new QueryEventDataDeserializer());
        eventDataDeserializers.put(EventType.TABLE_MAP, new TableMapEventDataDeserializer());
        eventDataDeserializers.put(EventType.XID, new XidEventDataDeserializer());
        eventDataDeserializers.put(EventType.ROWS_QUERY, new RowsQueryEventDataDeserializer());
        eventDataDeserializers.put(EventType.GTID, new GtidEventDataDeserializer());
        eventDataDeserializers.put(EventType.PREVIOUS_GTIDS, new PreviousGtidSetDeserializer());
        eventDataDeserializers.put(EventType.XA_PREPARE, new XAPrepareEventDataDeserializer());
        eventDataDeserializers.put(EventType.TRANSACTION_PAYLOAD, new TransactionPayloadEventDataDeserializer());
        // Row events use this package's deserializers, which share the table map cache to find
        // column types by table id.
        eventDataDeserializers.put(EventType.WRITE_ROWS, new ExtWriteRowsEventDataDeserilizer(tableMapEventByTableId));
        eventDataDeserializers.put(EventType.UPDATE_ROWS, new ExtUpdateRowsEventDataDeserializer(tableMapEventByTableId));
        eventDataDeserializers.put(EventType.DELETE_ROWS, new ExtDeleteRowsEventDataDeserializer(tableMapEventByTableId));
        // The EXT_ types are the version 2 rows events, whose body may carry an extra-data block
        // before the row images.
        eventDataDeserializers.put(EventType.EXT_WRITE_ROWS, new ExtWriteRowsEventDataDeserilizer(tableMapEventByTableId).setMayContainExtraInformation(true));
        eventDataDeserializers.put(EventType.EXT_UPDATE_ROWS, new ExtUpdateRowsEventDataDeserializer(tableMapEventByTableId).setMayContainExtraInformation(true));
        eventDataDeserializers.put(EventType.EXT_DELETE_ROWS, new ExtDeleteRowsEventDataDeserializer(tableMapEventByTableId).setMayContainExtraInformation(true));
        return eventDataDeserializers;
    }

    /**
     * Builds an OR of one where clause per user, wrapped in parentheses; ids and loginNames are
     * parallel lists matched by index.
     */
    private String getCriteria(List<Long> ids, List<String> loginNames, String tableName) throws Exception {

        StringJoiner criteria = new StringJoiner(" OR ", "(", ")");
        for (int itr = 0; itr < ids.size(); itr++) {
            String returnedCriteria = null;
            if (tableName.equals("SQGeneration")) {
                // For SQGeneration each user's row is the one whose ID equals the user id, so ids
                // 7 and 9 give "((`SQGeneration`.`ID` = 7) OR (`SQGeneration`.`ID` = 9))".
                returnedCriteria = "(`SQGeneration`.`ID` = " + ids.get(itr) + ")";
            } else {
                returnedCriteria = AccountImportExport.formWhereClause(ids.get(itr), tableName, loginNames.get(itr), criteriaprovider);
            }
            if (Objects.isNull(returnedCriteria)) {
                // If any user has no clause the whole criteria is null, and the row handlers then
                // replicate every row of the table without filtering.
                return null;
            }
            criteria.add(returnedCriteria);
        }
        return criteria.toString();
    }

    private void readBinlog() throws Exception {
        // Connects as root on port 3306 of the source node; setBinlogPos() must run before the
        // file name and position are handed to the client.
        client = new BinaryLogClient(moveds.srcNodeIP, 3306, "root", moveds.rootPassword);
        LOGGER.info("Binlog connection set up success for dataspace(s): " + moveds.loginNames + " to dest schema : " + moveds.destSchema);
        setBinlogPos();
        client.setBinlogFilename(file);
        client.setBinlogPosition(position);
        client.setSSLMode(SSLMode.PREFERRED);
        client.setSslSocketFactory(new BinLogSSLSocketFactory());
        EventDeserializer eventDeserializer =
                new EventDeserializer(
                        new EventHeaderV4Deserializer(),
                        new NullEventDataDeserializer(),
                        getEventDataDeserializers(),
                        tableMapEventByTableId
                );
        // H2 must be open before any event arrives, because checkRange() and the TableDetails
        // owner lookup use it from the listener.
        initH2Connection();

        // Under this mode CHAR and BINARY values are delivered as byte[], which is why
        // TableDetails names are decoded with new String and why getRhsValue() handles byte
        // arrays.
        eventDeserializer.setCompatibilityMode(
                EventDeserializer.CompatibilityMode.CHAR_AND_BINARY_AS_BYTE_ARRAY
        );
        client.setEventDeserializer(eventDeserializer);
        client.setKeepAliveInterval(TimeUnit.MINUTES.toMillis(keepAliveInterval));
        client.setHeartbeatInterval(TimeUnit.MINUTES.toMillis(keepAliveInterval)/3);

        // Runs on the client's event thread; any exception sets the failure flag, closes the
        // destination, disconnects the client and is rethrown so run() reports it.
        client.registerEventListener(event -> {
            try {
                EventHeaderV4 eh = event.getHeader();
                EventData data = event.getData();
                if (logDML && data != null) {
                    DML_LOGGER.info(event.toString());
                }
                
                // Rotate events are skipped so the stored time reflects the last data or query
                // event.
                if (!(data instanceof RotateEventData)) {
                    eventTimeStamp = eh.getTimestamp();
                }
                
                if (data instanceof TableMapEventData) {
                    TableMapEventData tableMapEventData = (TableMapEventData) data;
                    String tableName = tableMapEventData.getTable();
                    String dbName = tableMapEventData.getDatabase();
                    // A TableInfo is built only the first time a table id is seen, and only for
                    // the source schema and an included table; later TABLE_MAPs with that id reuse
                    // it.
                    if (!tableInfoMap.containsKey(tableMapEventData.getTableId()) && dbName.equalsIgnoreCase(moveds.srcSchema) && isIncludeTable(tableName)) {
                        TableInfo tableInfo = new TableInfo();
                        tableInfo.setTableName(tableName);
                        // The marker table and user tables get no criteria, so every one of their
                        // rows is replicated; system tables are filtered for all users and
                        // template tables only for their owners.
                        if(!tableName.equals("MoveDsMarker_" + moveds.refZacId)){
                            if (systemTables.contains(tableName)) {
                                tableInfo.setCriteria(parseCriteriaColumns(tableInfo, getCriteria(moveds.userDomainIds, moveds.loginNames, tableName)));
                            } else if (templateTables.containsKey(tableName)) {
                                List<Long> ids = templateTables.get(tableName);
                                List<String> loginNames = new ArrayList<String>();
                                for(Long id : ids) {
                                    // Each owner id is turned into its login name by its position
                                    // in userDomainIds, keeping the two lists parallel for
                                    // getCriteria().
                                    loginNames.add(moveds.loginNames.get(moveds.userDomainIds.indexOf(id)));
                                }
                                tableInfo.setCriteria(parseCriteriaColumns(tableInfo, getCriteria(ids, loginNames, tableName)));
                            }
                        }
                        tableInfo.setTableId(tableMapEventData.getTableId());
                        tableInfo.setDbName(dbName);
                        // Column names come from the destination at the moment the table is first
                        // seen, and setColumnDetails() closes the shared statement as a side
                        // effect.
                        setColumnDetails(tableInfo);
                        tableInfoMap.put(tableMapEventData.getTableId(), tableInfo);
                    }
                }

                // In an update entry the key is the before image and the value the after image;
                // the before image decides whether the row belongs to the moved users.
                if (data instanceof UpdateRowsEventData) {
                    UpdateRowsEventData updateData = ((UpdateRowsEventData) data);
                    if (tableInfoMap.containsKey(updateData.getTableId())) {
                        TableInfo tableInfo = tableInfoMap.get(updateData.getTableId());
                        String tableName = tableInfo.getTableName();
                        List<Map.Entry<Serializable[], Serializable[]>> rows = updateData.getRows();
                        for (Map.Entry<Serializable[], Serializable[]> row : rows) {
                            Serializable[] setValues = row.getValue();
                            Serializable[] whereValues = row.getKey();
                            BitSet setInclClmn = updateData.getIncludedColumns();
                            BitSet whereInclClmn = updateData.getIncludedColumnsBeforeUpdate();
                            if (Objects.isNull(tableInfo.getCriteria()) || checkRange(whereValues, tableInfo, whereInclClmn)) {
                                ArrayList<Integer> blobIndex = new ArrayList<>();
                                ArrayList<Integer> whereBlobIndex = new ArrayList<>();
                                StringBuilder query = new StringBuilder();
                                isUserDataPresent = true;
                                StringJoiner set = new StringJoiner(" , ");
                                StringJoiner whereClause = new StringJoiner(" AND ");
                                // setIndex and whereIndex walk the compact value arrays
                                // separately: with columns A, B, C and a SET bitset of {0, 2},
                                // setValues[0] is A and setValues[1] is C.
                                int setIndex = 0;
                                int whereIndex = 0;
                                for (int columnIndex = 0; columnIndex < tableInfo.getClmnNamesWithBackQuotes().size(); columnIndex++) {
                                    String columnName = tableInfo.getClmnNamesWithBackQuotes().get(columnIndex);
                                    if (setInclClmn.get(columnIndex)) {
                                        setValues(setValues, setIndex, tableName, columnName, set ,blobIndex, DmlClauseType.SET_CLAUSE);
                                        setIndex++;
                                    }
                                    if (whereInclClmn.get(columnIndex)) {
                                        setValues(whereValues, whereIndex, tableName, columnName, whereClause, whereBlobIndex, DmlClauseType.WHERE_CLAUSE);
                                        whereIndex++;
                                    }
                                }
                                // The WHERE clause lists every before-image column present, so the
                                // update targets the destination row whose included columns all
                                // equal the old values.
                                query.append(" UPDATE `" + tableName + "`" + " SET " + set + " WHERE " + whereClause + " ; ");
                                QueryBuilder queryBuilder = new QueryBuilder(query.toString(), setValues, whereValues, blobIndex, whereBlobIndex);
                                addOrExecuteStmt(queryBuilder, DmlClauseType.UPDATE);
                            }
                        }
                    }
                } else if (data instanceof WriteRowsEventData) {
                    WriteRowsEventData insertData = (WriteRowsEventData) data;
                    if (tableInfoMap.containsKey(insertData.getTableId())) {
                        TableInfo table = tableInfoMap.get(insertData.getTableId());
                        String tableName = table.getTableName();
                        List<Serializable[]> rows = insertData.getRows();
                        for (Object row[] : rows) {
                            BitSet inclClmn = insertData.getIncludedColumns();
                            if (Objects.isNull(table.getCriteria()) || checkRange(row, table, inclClmn)) {
                                StringBuilder query = new StringBuilder();
                                isUserDataPresent = true;
                                StringJoiner values = new StringJoiner(" , ");
                                StringJoiner clmns = new StringJoiner(" , ");
                                ArrayList<Integer> blobIndex = new ArrayList<>();
                                query.append("INSERT INTO `" + tableName + "`" + "(");
                                String userTableName = null;
                                String tableId = null;
                                int setIndex = 0;
                                for (int columnIndex = 0; columnIndex < table.getClmnNamesWithBackQuotes().size(); columnIndex++) {
                                    if (inclClmn.get(columnIndex)) {
                                        String columnName = table.getClmnNamesWithBackQuotes().get(columnIndex);
                                        if (tableName.equals("TableDetails")) {
                                            if (columnName.equalsIgnoreCase("`TABLE_NAME`")) {
                                                // TABLE_NAME arrives as bytes under the
                                                // compatibility mode, so it is decoded into a String
                                                // here.
                                                userTableName = new String((byte[]) row[setIndex]);
                                            } else if (columnName.equalsIgnoreCase("`TABLE_ID`")) {
                                                tableId = "" + row[setIndex];
                                            }
                                        }
                                        clmns.add(columnName);
                                        setValues(row, setIndex, tableName, columnName, values, blobIndex, DmlClauseType.INSERT);
                                        setIndex++;
                                    }
                                }
                                query.append(clmns + ")" + " VALUES" + "(" + values + ")" + " ; ");
                                // For each user, the reference to the TableDetails TABLE_ID column
                                // in that user's clause is replaced by the new row's id and the
                                // result is evaluated in H2; the first user for whom it is true
                                // becomes the owner.
                                if (Objects.nonNull(userTableName)) {
                                    // Find the user owning the newly created table
                                    Long userId = null;
                                    for (int itr = 0; itr < moveds.userDomainIds.size(); itr++) {
                                        String returnedCriteria = AccountImportExport.formWhereClause(moveds.userDomainIds.get(itr), tableName, moveds.loginNames.get(itr), criteriaprovider);
                                        returnedCriteria = returnedCriteria.replaceAll("`TableDetails`.`TABLE_ID`", tableId);
                                        if (MoveDataspaceUtil.getResultBoolean(h2Conn, "SELECT " + returnedCriteria)) {
                                            userId = moveds.userDomainIds.get(itr);
                                            break;
                                        }
                                    }
                                    // The inclusion record is written before the insert statement
                                    // is queued, and userTables is updated so the new table's
                                    // later TABLE_MAP events are accepted.
                                    addUsertable(userId, userTableName);
                                }
                                QueryBuilder queryBuilder = new QueryBuilder(query.toString(), row, blobIndex);
                                addOrExecuteStmt(queryBuilder, DmlClauseType.INSERT);
                            }
                        }
                    }
                } else if (data instanceof DeleteRowsEventData) {
                    DeleteRowsEventData deleteData = (DeleteRowsEventData) data;
                    if (tableInfoMap.containsKey(deleteData.getTableId())) {
                        TableInfo table = tableInfoMap.get(deleteData.getTableId());
                        String tableName = table.getTableName();
                        List<Serializable[]> rows = deleteData.getRows();
                        for (Object row[] : rows) {
                            BitSet inclClmn = deleteData.getIncludedColumns();
                            if (Objects.isNull(table.getCriteria()) || checkRange(row, table, inclClmn)) {
                                ArrayList<Integer> blobIndex = new ArrayList<>();
                                StringBuilder query = new StringBuilder();
                                isUserDataPresent = true;
                                StringJoiner whereClause = new StringJoiner(" AND ");
                                int whereIndex = 0;
                                for (int columnIndex = 0; columnIndex < table.getClmnNamesWithBackQuotes().size(); columnIndex++) {
                                    if (inclClmn.get(columnIndex)) {
                                        String columnName = table.getClmnNamesWithBackQuotes().get(columnIndex);
                                        setValues(row, whereIndex, tableName, columnName, whereClause, blobIndex, DmlClauseType.WHERE_CLAUSE);
                                        whereIndex++;
                                    }
                                }
                                query.append("DELETE FROM `" + tableName + "`" + " WHERE " + whereClause + " ; ");
                                QueryBuilder queryBuilder = new QueryBuilder(query.toString(), row, blobIndex);
                                addOrExecuteStmt(queryBuilder, DmlClauseType.DELETE);
                            }
                        }
                    }
                } else if (data instanceof QueryEventData) {
                    String sql = "";
                    QueryEventData qEventData = (QueryEventData) data;
                    String dbName = qEventData.getDatabase();
                    sql = qEventData.getSql();
                    if (logDDL && !logDML) {
                        DDL_LOGGER.info("QueryEventData: "+data.toString());
                    }
                    // BEGIN only makes sure a destination connection exists and clears the
                    // pending-batch flag; row statements follow in later events.
                    if (sql.equalsIgnoreCase("BEGIN")) {
                        initMySqlConnect();
                        isPrevStmt = false;
                    } else if (dbName.equals(moveds.srcSchema) && !sql.equalsIgnoreCase("COMMIT")) {
                        if (!sql.isEmpty() && !isExcludeQuery(sql.toLowerCase())) {
                            MysqlParser mysqlParser = new MysqlParser(new StringReader(sql));
                            Parser parser = mysqlParser.parse();
                            boolean includeQuery = !parser.getIsDml();
                            // Statement-based DML or a trigger definition in the source schema
                            // aborts the move, since only row events are replayed.
                            if (parser.getIsDml()) {
                                LOGGER.info("Got DML query: " + sql + "  for job id: " + moveds.jobID);
                                throw new Exception("Got DML query");
                            } else if (parser.getIsTrigger()) {
                                LOGGER.info("Got Trigger query: " + sql + "  for job id: " + moveds.jobID);
                                throw new Exception("Got Trigger query");
                            }
                            String tableName = null;
                            // A rename is kept if any old or new name is an included table;
                            // tableName stays null on this path, so the drop-table check below
                            // does not match it.
                            if (parser.isRenameTable()) {
                                List<String> tableNames = parser.getTableNameList();
                                List<String> newTableNames = parser.getNewTableNameList();
                                includeQuery = isIncludeQuery(tableNames) || isIncludeQuery(newTableNames);
                            } else if (includeQuery) {
                                tableName = parser.getTableName();
                                includeQuery = isIncludeQuery(Arrays.asList(new String[]{tableName}));
                            }
                            if (includeQuery) {
                                initMySqlConnect();
                                initDestStmt();
                                if (Objects.nonNull(parser.getDbName())) {
                                    // Removing the "db." qualifier makes the statement run against
                                    // the destination connection's own schema.
                                    sql = sql.replace(parser.getDbName() + ".", "");
                                }
                                destStmt.addBatch(sql);
                                // Dropping a user table also deletes its inclusion record and
                                // forgets it, so events for a later table of the same name are
                                // checked afresh.
                                if (sql.toLowerCase().startsWith("drop table") && userTables.containsKey(tableName)) {
                                    destStmt.addBatch(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.deleteMoveDsInclTable",moveds.refZacId,AbstractMoveDataspace.joiner(",",moveds.userDomainIds),tableName));
                                    userTables.remove(tableName);
                                }
                                // DDL is committed at once together with the position of its
                                // event.
                                commit(eh.getPosition());
                                DBUtil.safeClose(null, destStmt, null);
                                destStmt = null;
                            }
                        }
                        sql = null;
                    }
                } else if (data instanceof XidEventData) {
                    if (isUserDataPresent) {
                        commit(eh.getPosition());
                        isUserDataPresent = false;
                        isPrevStmt = false;
                    }
                    DBUtil.safeClose(null, destStmt, null);
                    destStmt = null;
                }
            } catch (Exception e) {
                isBinlogClientFailed = true;
                String msg = "Exception at binlog parser ";
                LOGGER.log(Level.SEVERE, msg + "for job id : " + moveds.jobID + " for user(s): " + moveds.loginNames, e);
                moveds.infoPut("lastMsg", msg + e.getMessage());
                DBUtil.safeClose(null, destStmt, destConn);
                try {
                    disconnect();
                } catch (IOException ex) {
                    LOGGER.info("Unable to disocnnect binlog parser client for job id : " + moveds.jobID);
                }
                binlogParserException = e;
                throw new RuntimeException(msg, e);
            }
        });
        connect();
    }

    /**
     * Appends the position update to the same batch and commits, so the replayed changes and the
     * stored position land in one destination transaction; destStmt must already exist.
     */
    private void commit(Long position)throws SQLException {
        // The file name comes from the client, which follows rotate events, so it names the file
        // that the committed position belongs to.
        destStmt.addBatch("UPDATE MoveDsBinlogPos_" + moveds.refZacId + " SET " + " `position` " + " = " + position + " , " + " `fileName` " + " = " + "'" + client.getBinlogFilename() + "'" + " WHERE " + "JOBID" + " = " + moveds.jobID + " ; ");
        destStmt.executeBatch();
        destConn.commit();
    }

    /**
     * True as soon as one name is an included table; an empty list gives false.
     */
    private boolean isIncludeQuery(List<String> tableNames) throws Exception {

        for (String tName : tableNames) {
            if (isIncludeTable(tName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Checks cheap lookups first, then the cached exclusions, and only then asks every template
     * handler for new instances; a name that still matches nothing is cached as excluded.
     */
    private boolean isIncludeTable(String tableName) throws Exception {
        if (Objects.isNull(tableName)) {
            return false;
        } else if (systemTables.contains(tableName) || templateTables.containsKey(tableName) || userTables.containsKey(tableName) || tableName.equals("MoveDsMarker_" + moveds.refZacId)) {
            return true;
        } else if (excludeTables.contains(tableName)) {
            return false;
        } else if (refreshAndCheckTemplateTables(tableName)) {
            return true;
        } else {
            excludeTables.add(tableName);
            LOGGER.info("TableName: " + tableName + ", is excluded for this  online dataspace movement ( loginName(s): " + AbstractMoveDataspace.joiner(",",moveds.loginNames) + ", to customerId: " + moveds.toCustomerId + ", jobId: " + moveds.jobID + ").");
            return false;
        }
    }

    /**
     * Expects a lower-cased query and matches by prefix only; configured prefixes are lower-cased
     * too and blank entries are skipped.
     */
    private boolean isExcludeQuery(String query) {
        if (query.startsWith("create schema") || query.startsWith("create database") || query.startsWith("drop database") || query.startsWith("drop schema") || query.startsWith("grant") || query.startsWith("revoke") || query.startsWith("update timetable") || query.startsWith("analyze")) {
            return true;
        } else if (Objects.nonNull(excludeQueries)) {
            for (String excludeQuery : excludeQueries) {
                if (!excludeQuery.trim().isEmpty() && query.startsWith(excludeQuery.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the first row of the job's binlog position record: column one is the file name and
     * column two the numeric position; an empty result makes get(0) throw.
     */
    private void setBinlogPos() throws Exception {
        SASThreadLocal.setThreadLocal(moveds.destMasterID, moveds.destSchema);
        List<String> masterStatus = (List)DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.selectMoveDsBinlogPosTable",moveds.refZacId,moveds.jobID),2).get(0);
        file = masterStatus.get(0);
        position = Long.parseLong(masterStatus.get(1));

    }

    /**
     * Waits up to 3000 ms for the connection; the client then reads events on its own thread, so
     * this returns while events keep arriving at the listener.
     */
    void connect() throws Exception {
        try{
            client.connect(3000);
        }
        catch (Exception e){
            LOGGER.info("Error while connecting to binlog. login names: "+ moveds.loginNames+" destination schema "+moveds.destSchema+" jobId: "+moveds.jobID);
            throw e;
        }
    }

    /**
     * Disconnects only a client that exists and is connected, so it can be called again after a
     * failure.
     */
    private void disconnect() throws IOException{
        if(client != null && client.isConnected()){
            client.disconnect();
        }
    }

    /**
     * Replaces each criteria column token with the row's literal value and evaluates the result:
     * criteria "(`Acct`.`OWNER` = 5)" with OWNER 7 becomes "SELECT (7 = 5)", which is false.
     */
    private boolean checkRange(Object row[], TableInfo table, BitSet inclClmn) throws Exception {
        boolean result = false;
        String criteria = table.getCriteria();
        List<String> criteriaColumns = table.getCriteriaColumns();
        for (String columnName : criteriaColumns) {
            // A token such as `Acct`.`OWNER` is cut after its first dot and upper-cased to match
            // the back-quoted names from setColumnDetails().
            String column = columnName.substring(columnName.indexOf(".") + 1);
            int columnIndex = table.getClmnNamesWithBackQuotes().indexOf(column.toUpperCase());

            // A criteria column missing from the event image cannot be checked, so a non-fatal
            // exception is raised instead of guessing.
            if (!inclClmn.get(columnIndex)) {
                throw new AbstractMoveDataspace.NonFatalException("No event data for " + columnName);
            }

            // Byte array values become quoted literals in getRhsValue(), so criteria on text
            // columns are sent to the source node below.
            criteria = criteria.replace(columnName, getRhsValue(row[columnIndex]));
        }

        // Criteria with string literals are evaluated on the source MySQL node, others in the in-memory H2 database
        if (criteria.contains("'") || criteria.contains("\"")) {
            initsrcConnection();
            result = MoveDataspaceUtil.getResultBoolean(srcNodeCon, "SELECT " + criteria);
        } else {
            result = MoveDataspaceUtil.getResultBoolean(h2Conn, "SELECT " + criteria);
        }
        return result;
    }

    /**
     * Splits the criteria on parentheses and spaces, keeping the delimiters, and records once each
     * token that contains the back-quoted table name as a criteria column; the criteria string is
     * returned unchanged, and null passes through with no columns recorded.
     */
    private String parseCriteriaColumns(TableInfo table, String criteria) {
        if (Objects.isNull(criteria)) {
            return criteria;
        }
        StringTokenizer tokenizer = new StringTokenizer(criteria, "( )", true);

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.contains("`" + table.getTableName() + "`") && !table.getCriteriaColumns().contains(token)) {
                table.getCriteriaColumns().add(token);
            }
        }
        return criteria;
    }

    /**
     * Builds the literal that replaces a column in a criteria: NULL for null, an escaped quoted
     * string for bytes, and the plain toString() for other values so numbers stay unquoted and
     * compare as numbers.
     */
    private static String getRhsValue(Object val) {
        String rhs;
        if (Objects.isNull(val)) {
            rhs = " NULL ";
        } else if(val instanceof byte[]) {
            rhs = escapeChar(new String((byte[])val));
        } else {
            rhs = val.toString();
        }
        return rhs;
    }

    /**
     * Wraps the text in single quotes and escapes MySQL string specials: backslash is doubled, a
     * quote is doubled, newline, carriage return and Ctrl-Z become backslash sequences; O'Brien
     * becomes 'O''Brien'.
     */
    public static String escapeChar(String str) {
        int stringLength = str.length();

        StringBuilder buf = new StringBuilder((int)(str.length()*1.1));

        buf.append('\'');

        for (int i = 0; i < stringLength; ++i) {
            char c = str.charAt(i);

            switch (c) {

                case '\\':
                    buf.append('\\');
                    buf.append('\\');
                    break;

                case '\'':
                    buf.append('\'');
                    buf.append('\'');
                    break;

                case '\n':
                    buf.append('\\');
                    buf.append('n');
                    break;

                case '\r':
                    buf.append('\\');
                    buf.append('r');
                    break;

                case '\032':
                    buf.append('\\');
                    buf.append('Z');
                    break;

                default:
                    buf.append(c);
            }
        }

        buf.append('\'');

        String escaped = buf.toString();

        return escaped;
    }

    /**
     * Walks the data dictionaries of MetaPersistence, every module and SQGen; dictionaries that
     * are not found are skipped, template tables are registered with their handlers, and every
     * other table becomes a system table.
     */
    private void setIncludeTables() throws Exception {
        Object obj = null;
        try{
            obj = SASThreadLocal.setThreadLocalForMetaDataAccess();
            List<String> tableModules = SASUtil.getModuleNames();
            tableModules.add(0, "MetaPersistence");
            tableModules.add("SQGen");
            List<String> tables = new ArrayList<String>();
            for (String moduleName : tableModules) {
                DataDictionary datadic = MetaDataUtil.getDataDictionary(moduleName);
                if (datadic == null) {
                    continue;
                }
                List<TableDefinition> tableNames = datadic.getTableDefinitions();
                Iterator tableIterator = tableNames.iterator();
                while (tableIterator.hasNext()) {
                    TableDefinition tableDef = (TableDefinition) tableIterator.next();
                    String tName = tableDef.getTableName();
                    if (tableDef.isTemplate()) {
                        Object objec = null;
                        try{
                            objec = SASThreadLocal.setThreadLocal(moveds.destMasterID, moveds.destSchema);
                            // Existing inclusion records for the moved users are loaded into
                            // templateTables before the handler is asked for instances, so
                            // instances that are already recorded are not inserted again.
                            List<List<String>> tempTablesVsIds = DBUtil.getResultAsList(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.getMoveDsUserTables",moveds.refZacId,AbstractMoveDataspace.joiner(",",moveds.userDomainIds),2),2);
                            for(List<String> tempTableVsId : tempTablesVsIds) {
                                if(templateTables.containsKey(tempTableVsId.get(0))) {
                                    templateTables.get(tempTableVsId.get(0)).add(Long.parseLong(tempTableVsId.get(1)));
                                } else {
                                    templateTables.put(tempTableVsId.get(0),new ArrayList<Long>(Arrays.asList(Long.parseLong(tempTableVsId.get(1)))));
                                }
                            }
                            // addTemplateInstances() writes on destConn, which must therefore be
                            // open, and the commit right after makes those records durable.
                            initMySqlConnect();
                            TemplateMetaHandler tmh = MetaDataUtil.getTemplateHandler(datadic.getName());
                            templateTableDef.put(tName, tmh);
                            addTemplateInstances(tmh,tName);
                            destConn.commit();
                        } finally {
                            SASThreadLocal.setThreadLocal(objec);
                        }
                    } else {
                        tables.add(tName);
                    }
                }
            }
            // These three tables are dropped from the system list so their rows are not replicated
            // under user criteria.
            tables.remove("SARStats");
            tables.remove("FeatureDetails");
            tables.remove("ISUQueryExecutionTracker");
            systemTables.addAll(tables);
        } finally {
            if(Objects.nonNull(obj)) {
                SASThreadLocal.setThreadLocal(obj);
            }
        }
    }

    /**
     * Asks each registered template handler again for its instances, catching templates created
     * after startup, then reports whether the name is now a known instance; with no templates
     * registered it returns false.
     */
    private boolean refreshAndCheckTemplateTables(String tableName) throws Exception {

        if (!templateTableDef.isEmpty()) {
            for(String tName : templateTableDef.keySet()) {
                addTemplateInstances(templateTableDef.get(tName),tName);
            }
            return (templateTables.containsKey(tableName));
        }
        return false;
    }

    /**
     * For each moved user the thread-local is switched to that user's id before the handler lists
     * instances; only instance and user pairs not yet in templateTables are added and then written
     * to the inclusion table.
     */
    private void addTemplateInstances(TemplateMetaHandler tmh,String tName) throws Exception {
        Object obj = null;
        try{
            for(long id : moveds.userDomainIds) {
                List<String> templateTableNames = new ArrayList<String>();
                SASThreadLocal.setThreadLocalForSQId(id);
                List<String> templateInstances = tmh.getTemplateTableInstances(tName);
                if(templateInstances != null) {
                    for(String templateTableName : templateInstances) {
                        if(templateTables.containsKey(templateTableName)) {
                            if(!templateTables.get(templateTableName).contains(id)) {
                                templateTables.get(templateTableName).add(id);
                                templateTableNames.add(templateTableName);
                            }
                        } else {
                            templateTables.put(templateTableName,new ArrayList<Long>(Arrays.asList(id)));
                            templateTableNames.add(templateTableName);
                        }
                    }
                }
                addTemplateTables(templateTableNames,id);
            }
        } finally {
            if(Objects.nonNull(obj)) {
                SASThreadLocal.setThreadLocal(obj);
            }
        }
    }

    /**
     * Loads the user tables and the include sets, reads the exclusion settings and application
     * mappings, then starts reading the binlog; the order matters because the listener consults
     * all of these from its first event.
     */
    @Override
    public void run() {
        try {
            SASThreadLocal.setThreadLocal(moveds.destMasterID,moveds.destSchema);
            criteriaprovider =  SASUserScopingEngine.getCriteriaProviderInstance();
            userTables = DBUtil.getResultSetAsMap(QueryProvider.get("com.adventnet.sas.moveds.BinlogParser.getMoveDsUserTables",moveds.refZacId,AbstractMoveDataspace.joiner(",",moveds.userDomainIds),1));
            setIncludeTables();
            String exclQueries = Configuration.getString("sas.movedataspace.excludequeries");
            // The excluded query prefixes are split on commas without trimming, so the entries
            // keep any spaces around them.
            excludeQueries = (Objects.nonNull(exclQueries) && !exclQueries.trim().isEmpty())?exclQueries.split(","):null;
            String[] excltables = Configuration.getString("sas.movedataspace.excludetables", "SARStats,ISUQueryExecutionTracker").split(",");
            for (String tableName : excltables) {
                excludeTables.add(tableName);
            }
            Map applicationFromSchema = null;
            Map applicationToSchema = null;
            applicationFromSchema = AccountImportExport.getApplicationDetails(moveds.fromCustomerId);
            applicationToSchema = AccountImportExport.getApplicationDetails(moveds.toCustomerId);
            // The application id mapping is built only when the two customers' application details
            // differ; setValues() uses it only then.
            if (!applicationToSchema.equals(applicationFromSchema)) {
                applicationIdDiff = true;
                oldToNewApplicationId = AccountImportExport.getOldToNewApplicationMapping(applicationFromSchema, applicationToSchema);
            }
            readBinlog();
            // The binlog client reads on its own thread, so this loop just polls: interruption
            // ends the thread with an exception, a lost connection is only logged, and a listener
            // failure is rethrown.
            while (true) {
                if(this.isInterrupted()) {
                    String msg = "Binlog parser interupted for job id "+moveds.jobID+", users " + moveds.loginNames;
                    LOGGER.log(Level.INFO,msg);
                    throw new Exception(msg);
                }
                if(!client.isConnected()) {
                    LOGGER.info("Binlog parser disconnected, login names: "+moveds.loginNames+" destination schema "+moveds.destSchema+" jobId: "+moveds.jobID);
                }
                if(isBinlogClientFailed) {
                    throw new Exception("BinlogClient Failed Ex : "+binlogParserException.getMessage(),binlogParserException);
                }
                Thread.sleep(30000);
            }
        }
        catch (Exception ex) {
            // Every failure path disconnects the client, records the exception for
            // getBinlogParserException() and ends the thread with a RuntimeException.
            String msg = "Exception while invoking binlog parser. Ex: "+ex;
            LOGGER.info(msg+" for user(s) : "+ moveds.loginNames);
            try {
                disconnect();
            } catch (IOException e1) {
                LOGGER.info("Exception while disconnecting binlog client.");
            }
            binlogParserException = ex;
            throw new RuntimeException(ex);
        }

    }

    /**
     * INSERT, UPDATE and DELETE tell addOrExecuteStmt() how to bind blobs, while INSERT,
     * SET_CLAUSE and WHERE_CLAUSE tell setValues() which fragment form to write.
     */
    private enum DmlClauseType {
        INSERT,UPDATE,DELETE,WHERE_CLAUSE,SET_CLAUSE
    }

    public BinlogParser(MysqlMoveDataspace bpTest) {
        moveds = bpTest;
    }

    /**
     * Lets callers see how far replay has progressed by the time of the latest event handled.
     */
    public long getEventTimeStamp() {
        return eventTimeStamp;
    }
}
