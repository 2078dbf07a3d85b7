/*
 * Stand-in for the persistence framework's DataAccess and its transaction manager, which no
 * registry serves. Rows are read and written with plain JDBC through RelationalAPI's connections,
 * the values always as parameters. The transaction manager binds one connection to the thread
 * from begin() to commit() or rollback(); suspend() and resume() move it off and back.
 */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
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

    /**
     * The persistence bean of the given name, or null: "Persistence" joins the thread's
     * transaction, "Persistence-NT" writes outside it.
     */
    public static Persistence lookupBean(String beanName) {
        return "Persistence".equals(beanName) ? TRANSACTIONAL : "Persistence-NT".equals(beanName) ? NON_TRANSACTIONAL : null; //No I18N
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
     * The rows of the query's table that its criteria and range select, with all their columns.
     */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<Object>();
        String where = query.getCriteria() == null ? "1 = 1" : query.getCriteria().toSQL(params); //No I18N
        Range range = query.getRange();
        if (range != null) {
            where += " LIMIT ? OFFSET ?"; //No I18N
            params.add(range.getNumOfObjects());
            params.add(range.getStartIndex());
        }
        return ((JdbcPersistence) TRANSACTIONAL).select(query.getTable().getTableName(), where, params);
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
            try (Connection con = connection()) {
                for (Row row : ((WritableDataObject) dataObject).allRows()) {
                    List<String> columns = row.getColumns();
                    StringBuilder names = new StringBuilder();
                    StringBuilder marks = new StringBuilder();
                    for (String column : columns) {
                        names.append(names.length() == 0 ? "" : ", ").append(column); //No I18N
                        marks.append(marks.length() == 0 ? "?" : ", ?"); //No I18N
                    }
                    String sql = "INSERT INTO " + row.getTableName() + " (" + names + ") VALUES (" + marks + ")"; //No I18N
                    try (PreparedStatement ps = con.prepareStatement(sql)) {
                        for (int i = 0; i < columns.size(); i++) {
                            ps.setObject(i + 1, row.get(columns.get(i)));
                        }
                        ps.executeUpdate();
                    }
                }
                return dataObject;
            } catch (SQLException e) {
                throw new DataAccessException("Exception while adding " + dataObject, e); //No I18N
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
            if (query.getCriteria() != null) {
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
                    }
                }
                return result;
            } catch (SQLException e) {
                throw new DataAccessException("Exception while executing " + sql, e); //No I18N
            }
        }
    }

    static class JdbcTransaction implements Transaction {

        final Connection connection;
        private final long deadline;
        private int status = Status.STATUS_ACTIVE;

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
            throw new UnsupportedOperationException();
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
