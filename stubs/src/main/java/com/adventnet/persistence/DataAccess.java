/*
 * Stand-in for the persistence framework's DataAccess and its transaction manager, which no
 * registry serves. Rows are read and written with plain JDBC through RelationalAPI's connections,
 * the values always as parameters. The transaction manager binds one connection to the thread
 * from begin() to commit() or rollback(); suspend() and resume() move it off and back.
 */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

public class DataAccess {

    private static final ThreadLocal<JdbcTransaction> CURRENT = new ThreadLocal<JdbcTransaction>();
    private static final TransactionManager MANAGER = new JdbcTransactionManager();

    private static final Persistence NON_TRANSACTIONAL = new JdbcPersistence(false);
    private static final Persistence TRANSACTIONAL = new JdbcPersistence(true);

    private static final DataSourceBean DATA_SOURCE = new JdbcDataSourceBean();

    /**
     * The persistence bean of the given name, or null: "Persistence" (and its light form
     * "PersistenceLite") joins the thread's transaction, "Persistence-NT" writes outside it. The
     * tables of the modules' data dictionaries are made first (PersistenceInitializer).
     */
    public static Persistence lookupBean(String beanName) {
        PersistenceInitializer.readDataDictionaries();
        return "Persistence".equals(beanName) || "PersistenceLite".equals(beanName) ? TRANSACTIONAL : "Persistence-NT".equals(beanName) ? NON_TRANSACTIONAL : null; //No I18N
    }

    private static volatile boolean ownTables;

    /**
     * The data source bean, which runs SQL in the thread's transaction (see RelationalAPI). The
     * framework's own table of the states of named sequences (SeqGenState: SEQNAME and the end of
     * its current batch, CURRENTBATCHEND), which the program's sequence generators read and write
     * through the bean, is created when the bean is first handed out.
     */
    public static DataSourceBean lookupDataSourceBean() {
        if (!ownTables) {
            try (Connection con = RelationalAPI.newConnection(); Statement st = con.createStatement()) {
                st.execute("CREATE TABLE IF NOT EXISTS SeqGenState (SEQNAME VARCHAR(255) PRIMARY KEY, CURRENTBATCHEND BIGINT)"); //No I18N
                ownTables = true;
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot create the table of sequence states", e); //No I18N
            }
        }
        return DATA_SOURCE;
    }

    public static TransactionManager getTransactionManager() {
        return MANAGER;
    }

    /**
     * The connection of the thread's transaction, or null outside one.
     */
    public static Connection getTransactionConnection() {
        JdbcTransaction txn = CURRENT.get();
        return txn == null ? null : txn.connection;
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return TRANSACTIONAL.add(dataObject);
    }

    public static int update(UpdateQuery query) throws DataAccessException {
        return TRANSACTIONAL.update(query);
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return TRANSACTIONAL.get(tableName, criteria);
    }

    /**
     * The rows that the query reads, one row a table for each joined table.
     */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        return TRANSACTIONAL.get(query);
    }

    /**
     * Sets each generated column of the row that holds no value to the next ID of the thread's
     * user (see com.adventnet.sas.sqgen.ExtendedSequenceGeneratorRepository).
     */
    public static void generateValues(Row row) throws DataAccessException {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(row.getTableName());
            for (com.adventnet.db.persistence.metadata.ColumnDefinition cd : td == null ? new ArrayList<com.adventnet.db.persistence.metadata.ColumnDefinition>() : td.getColumnList()) {
                if (cd.getUniqueValueGeneration() != null && row.get(cd.getColumnName()) == null) {
                    row.set(cd.getColumnName(), com.adventnet.sas.sqgen.ExtendedSequenceGeneratorRepository.getSequenceGenerator().nextValue());
                }
            }
        } catch (com.adventnet.db.persistence.metadata.MetaDataException e) {
            throw new DataAccessException("Cannot read the definition of " + row.getTableName(), e); //No I18N
        }
    }

    /**
     * Creates the table of the definition (its columns and primary key) and adds the definition to
     * the module.
     */
    public static void createTable(String moduleName, TableDefinition td) throws DataAccessException {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(td.getTableName()).append(" ("); //No I18N
        for (com.adventnet.db.persistence.metadata.ColumnDefinition cd : td.getColumnList()) {
            // The framework's CHAR holds up to its length of characters, as VARCHAR does.
            sql.append(cd.getColumnName()).append(' ').append("CHAR".equalsIgnoreCase(cd.getDataType()) ? "VARCHAR" : cd.getDataType()); //No I18N
            if (cd.getMaxLength() > 0 && cd.getDataType().toUpperCase().contains("CHAR")) { //No I18N
                sql.append('(').append(cd.getMaxLength()).append(')');
            }
            sql.append(cd.isNullable() ? ", " : " NOT NULL, "); //No I18N
        }
        if (td.getPrimaryKey() != null) {
            sql.append("PRIMARY KEY (").append(String.join(", ", td.getPrimaryKey().getColumnList())).append("), "); //No I18N
        }
        sql.setLength(sql.length() - 2);
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement()) {
            st.execute(sql.append(')').toString());
        } catch (SQLException e) {
            throw new DataAccessException("Cannot create the table " + td.getTableName() + ": " + e.getMessage(), e); //No I18N
        }
        MetaDataUtil.addTableDefinition(moduleName, td);
    }

    public static void dropTable(String tableName) throws DataAccessException {
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement()) {
            st.execute("DROP TABLE " + tableName); //No I18N
        } catch (SQLException e) {
            throw new DataAccessException("Cannot drop the table " + tableName, e); //No I18N
        }
    }

    /**
     * Makes the instance templateName_instanceId of a template table: a table with the template's
     * columns, in the one database that serves every data space.
     */
    public static void createTableInstance(String templateName, String instanceId, String dataSpace) throws DataAccessException {
        String table = templateName + "_" + instanceId; //No I18N
        try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement()) {
            boolean h2 = "H2".equalsIgnoreCase(con.getMetaData().getDatabaseProductName()); //No I18N
            st.execute(h2 ? "CREATE TABLE IF NOT EXISTS " + table + " AS SELECT * FROM " + templateName + " WITH NO DATA" //No I18N
                    : "CREATE TABLE IF NOT EXISTS " + table + " LIKE " + templateName); //No I18N
        } catch (SQLException e) {
            throw new DataAccessException("Cannot create the table " + table, e); //No I18N
        }
    }

    /**
     * Writes what changed in the data object since it was read (see Persistence.update).
     */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        return TRANSACTIONAL.update(dataObject);
    }

    /**
     * Runs the updates in order; returns how many rows they changed.
     */
    public static int update(List<UpdateQuery> queries) throws DataAccessException {
        int count = 0;
        for (UpdateQuery query : queries) {
            count += TRANSACTIONAL.update(query);
        }
        return count;
    }

    /**
     * The rows of the table whose columns equal every value set in the given row.
     */
    public static DataObject get(String tableName, Row condition) throws DataAccessException {
        StringBuilder where = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        for (String column : condition.getColumns()) {
            where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?"); //No I18N
            params.add(condition.get(column));
        }
        return ((JdbcPersistence) TRANSACTIONAL).select(tableName, where.toString(), params);
    }

    static class JdbcPersistence implements Persistence {

        private final boolean joinTransaction;

        JdbcPersistence(boolean joinTransaction) {
            this.joinTransaction = joinTransaction;
        }

        private Connection connection() throws SQLException {
            return joinTransaction ? RelationalAPI.getInstance().getConnection() : RelationalAPI.newConnection();
        }

        public DataObject constructDataObject() {
            return new WritableDataObject();
        }

        public DataObject add(DataObject dataObject) throws DataAccessException {
            // A data object that wraps another (the program's typed view) is written through its copy, which holds the same rows.
            WritableDataObject dobj = (WritableDataObject) (dataObject instanceof WritableDataObject ? dataObject : dataObject.clone());
            try (Connection con = connection()) {
                for (Row row : dobj.allRows()) {
                    insert(con, row);
                }
                dobj.clearOperations();
                return dataObject;
            } catch (SQLException e) {
                throw new DataAccessException("Exception while adding " + dataObject, e); //No I18N
            }
        }

        /**
         * Inserts the row and sets in it the values that the database generated for it.
         */
        private void insert(Connection con, Row row) throws SQLException {
            List<String> columns = new ArrayList<String>();
            for (String column : row.getColumns()) {
                Object value = row.get(column);
                if (value instanceof UniqueValueHolder && ((UniqueValueHolder) value).getValue() != null) {
                    row.set(column, ((UniqueValueHolder) value).getValue());
                } else if (value instanceof UniqueValueHolder) {
                    continue;
                }
                columns.add(column);
            }
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (String column : columns) {
                names.append(names.length() == 0 ? "" : ", ").append(column); //No I18N
                marks.append(marks.length() == 0 ? "?" : ", ?"); //No I18N
            }
            String sql = "INSERT INTO " + row.getTableName() + " (" + names + ") VALUES (" + marks + ")"; //No I18N
            try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
                for (int i = 0; i < columns.size(); i++) {
                    ps.setObject(i + 1, row.get(columns.get(i)));
                }
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    ResultSetMetaData md = keys.getMetaData();
                    if (keys.next()) {
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            Object held = row.get(md.getColumnLabel(i));
                            if (held instanceof UniqueValueHolder) {
                                ((UniqueValueHolder) held).setValue(keys.getObject(i));
                            }
                            if (held == null || held instanceof UniqueValueHolder) {
                                row.set(md.getColumnLabel(i), keys.getObject(i));
                            }
                        }
                    }
                }
            }
        }

        public DataObject get(SelectQuery query) throws DataAccessException {
            try (Connection con = connection(); DataSet ds = RelationalAPI.getInstance().executeQuery(query, con)) {
                return new WritableDataObject(ds);
            } catch (Exception e) {
                throw new DataAccessException("Exception while reading " + query.getTableList(), e); //No I18N
            }
        }

        public DataObject update(DataObject dataObject) throws DataAccessException {
            WritableDataObject dobj = (WritableDataObject) dataObject;
            try (Connection con = connection()) {
                for (Row row : dobj.deletedRows()) {
                    List<Object> params = new ArrayList<Object>();
                    run(con, "DELETE FROM " + row.getTableName() + " WHERE " + keyCondition(row, params), params); //No I18N
                }
                for (Row row : dobj.allRows()) {
                    if (dobj.addedRows().contains(row)) {
                        insert(con, row);
                    } else if (!row.getChangedColumns().isEmpty()) {
                        StringBuilder sql = new StringBuilder("UPDATE ").append(row.getTableName()).append(" SET "); //No I18N
                        List<Object> params = new ArrayList<Object>();
                        for (String column : row.getChangedColumns()) {
                            sql.append(params.isEmpty() ? "" : ", ").append(column).append(" = ?"); //No I18N
                            params.add(row.get(column));
                        }
                        run(con, sql.append(" WHERE ").append(keyCondition(row, params)).toString(), params); //No I18N
                    }
                }
                dobj.clearOperations();
                return dataObject;
            } catch (SQLException e) {
                throw new DataAccessException("Exception while updating " + dataObject, e); //No I18N
            }
        }

        /**
         * The row's primary key (all its original values for a table without one) as a condition.
         */
        private String keyCondition(Row row, List<Object> params) throws SQLException {
            List<String> columns = row.getColumns();
            try {
                TableDefinition td = MetaDataUtil.getTableDefinitionByName(row.getTableName());
                if (td != null && td.getPrimaryKey() != null) {
                    columns = td.getPrimaryKey().getColumnList();
                }
            } catch (Exception e) {
                throw new SQLException("Cannot read the definition of " + row.getTableName(), e); //No I18N
            }
            StringBuilder where = new StringBuilder();
            for (String column : columns) {
                Object value = row.getOriginalValue(column);
                where.append(where.length() == 0 ? "" : " AND ").append(column).append(value == null ? " IS NULL" : " = ?"); //No I18N
                if (value != null) {
                    params.add(value);
                }
            }
            return where.toString();
        }

        private int run(Connection con, String sql, List<Object> params) throws SQLException {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }
                return ps.executeUpdate();
            }
        }

        public int delete(DeleteQuery query) throws DataAccessException {
            List<Object> params = new ArrayList<Object>();
            String sql = "DELETE FROM " + query.getTableName() + (query.getCriteria() == null ? "" : " WHERE " + query.getCriteria().toSQL(params)); //No I18N
            if (query.getLimit() >= 0) {
                sql += " LIMIT ?"; //No I18N
                params.add(query.getLimit());
            }
            try (Connection con = connection()) {
                return run(con, sql, params);
            } catch (SQLException e) {
                throw new DataAccessException("Exception while executing " + sql, e); //No I18N
            }
        }

        public int update(UpdateQuery query) throws DataAccessException {
            StringBuilder sql = new StringBuilder("UPDATE ").append(query.getTableName()).append(" SET "); //No I18N
            List<Object> params = new ArrayList<Object>();
            boolean first = true;
            for (Map.Entry<String, Object> entry : query.getUpdateColumns().entrySet()) {
                sql.append(first ? "" : ", ").append(entry.getKey()).append(" = ?"); //No I18N
                params.add(entry.getValue());
                first = false;
            }
            if (!query.getJoins().isEmpty()) {
                StringBuilder from = new StringBuilder();
                StringBuilder on = new StringBuilder();
                for (Join join : query.getJoins()) {
                    from.append(from.length() == 0 ? "" : ", ").append(join.getReferencedTableName()); //No I18N
                    on.append(on.length() == 0 ? "" : " AND "); //No I18N
                    if (join.getCriteria() != null) {
                        on.append('(').append(join.getCriteria().toSQL(params)).append(')');
                        continue;
                    }
                    for (int i = 0; i < join.getBaseTableColumns().length; i++) {
                        on.append(i == 0 ? "" : " AND ").append(join.getBaseTableName()).append('.').append(join.getBaseTableColumns()[i]) //No I18N
                                .append(" = ").append(join.getReferencedTableName()).append('.').append(join.getReferencedTableColumns()[i]); //No I18N
                    }
                }
                sql.append(" WHERE EXISTS (SELECT 1 FROM ").append(from).append(" WHERE ").append(on); //No I18N
                if (query.getCriteria() != null) {
                    sql.append(" AND (").append(query.getCriteria().toSQL(params)).append(')'); //No I18N
                }
                sql.append(')');
            } else if (query.getCriteria() != null) {
                sql.append(" WHERE ").append(query.getCriteria().toSQL(params)); //No I18N
            }
            try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql.toString())) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }
                return ps.executeUpdate();
            } catch (SQLException e) {
                throw new DataAccessException("Exception while executing " + sql, e); //No I18N
            }
        }

        public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
            List<Object> params = new ArrayList<Object>();
            return select(tableName, criteria == null ? "" : criteria.toSQL(params), params);
        }

        DataObject select(String tableName, String where, List<Object> params) throws DataAccessException {
            String sql = "SELECT * FROM " + tableName + (where.isEmpty() ? "" : " WHERE " + where); //No I18N
            WritableDataObject result = new WritableDataObject();
            try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, params.get(i));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    while (rs.next()) {
                        Row row = new Row(tableName);
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            row.set(md.getColumnLabel(i), rs.getObject(i));
                        }
                        result.addRow(row);
                        row.markStored();
                    }
                }
                result.clearOperations();
                return result;
            } catch (SQLException e) {
                throw new DataAccessException("Exception while executing " + sql, e); //No I18N
            }
        }
    }

    static class JdbcDataSourceBean implements DataSourceBean {

        public <T extends ResultSetHandler> T executeQuery(Class<T> handlerClass, String sql, Object... values) throws SQLException {
            try (Connection con = RelationalAPI.getInstance().getConnection()) {
                return RelationalAPI.getInstance().executeQuery(handlerClass, sql, con, values);
            }
        }

        public int executeUpdate(String sql, Object... values) throws SQLException {
            return RelationalAPI.getInstance().executeUpdate(sql, values);
        }

        public int[] executeBatch(String sql, Collection<Object[]> paramsList) throws SQLException {
            try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    for (int i = 0; i < params.length; i++) {
                        ps.setObject(i + 1, params[i]);
                    }
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        }

        public int executeDeleteSQL(String deleteSql, Object... values) throws SQLException, QueryConstructionException {
            return executeUpdate(RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().processDeleteSQLString(deleteSql), values);
        }
    }

    static class JdbcTransaction implements Transaction {

        final Connection connection;
        private final long deadline;
        private int status = Status.STATUS_ACTIVE;
        private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();

        JdbcTransaction(Connection connection, long deadline) {
            this.connection = connection;
            this.deadline = deadline;
        }

        public void commit() throws RollbackException, SystemException {
            try {
                if (status == Status.STATUS_MARKED_ROLLBACK || System.currentTimeMillis() > deadline) {
                    connection.rollback();
                    status = Status.STATUS_ROLLEDBACK;
                    throw new RollbackException("Transaction was marked for rollback or timed out"); //No I18N
                }
                connection.commit();
                status = Status.STATUS_COMMITTED;
            } catch (SQLException e) {
                throw (SystemException) new SystemException(e.getMessage()).initCause(e);
            } finally {
                close();
            }
        }

        public void rollback() throws SystemException {
            try {
                connection.rollback();
                status = Status.STATUS_ROLLEDBACK;
            } catch (SQLException e) {
                throw (SystemException) new SystemException(e.getMessage()).initCause(e);
            } finally {
                close();
            }
        }

        private void close() {
            try {
                connection.close();
            } catch (SQLException e) {
                status = Status.STATUS_UNKNOWN;
            }
            for (Synchronization sync : synchronizations) {
                sync.afterCompletion(status);
            }
        }

        public boolean delistResource(XAResource res, int flag) {
            return false;
        }

        public boolean enlistResource(XAResource res) {
            return false;
        }

        public int getStatus() {
            return status;
        }

        public void registerSynchronization(Synchronization sync) {
            synchronizations.add(sync);
        }

        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }
    }

    static class JdbcTransactionManager implements TransactionManager {

        private final ThreadLocal<Integer> timeout = new ThreadLocal<Integer>();

        public void begin() throws NotSupportedException, SystemException {
            if (CURRENT.get() != null) {
                throw new NotSupportedException("A transaction is already active on this thread"); //No I18N
            }
            try {
                Connection con = RelationalAPI.newConnection();
                con.setAutoCommit(false);
                Integer seconds = timeout.get();
                CURRENT.set(new JdbcTransaction(con, seconds == null || seconds <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L));
            } catch (SQLException e) {
                throw (SystemException) new SystemException(e.getMessage()).initCause(e);
            }
        }

        private JdbcTransaction end() {
            JdbcTransaction txn = CURRENT.get();
            if (txn == null) {
                throw new IllegalStateException("No transaction is active on this thread"); //No I18N
            }
            CURRENT.remove();
            return txn;
        }

        public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
            end().commit();
        }

        public void rollback() throws SystemException {
            end().rollback();
        }

        public int getStatus() {
            JdbcTransaction txn = CURRENT.get();
            return txn == null ? Status.STATUS_NO_TRANSACTION : txn.getStatus();
        }

        public Transaction getTransaction() {
            return CURRENT.get();
        }

        public void resume(Transaction txn) throws InvalidTransactionException {
            if (CURRENT.get() != null) {
                throw new IllegalStateException("A transaction is already active on this thread"); //No I18N
            }
            if (!(txn instanceof JdbcTransaction)) {
                throw new InvalidTransactionException(String.valueOf(txn));
            }
            CURRENT.set((JdbcTransaction) txn);
        }

        public Transaction suspend() {
            JdbcTransaction txn = CURRENT.get();
            CURRENT.remove();
            return txn;
        }

        public void setRollbackOnly() {
            JdbcTransaction txn = CURRENT.get();
            if (txn == null) {
                throw new IllegalStateException("No transaction is active on this thread"); //No I18N
            }
            txn.setRollbackOnly();
        }

        /**
         * Applies to the thread's next transactions: one that runs longer is rolled back at commit.
         */
        public void setTransactionTimeout(int seconds) {
            timeout.set(seconds);
        }
    }
}
