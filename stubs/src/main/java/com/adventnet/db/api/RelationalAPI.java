/*
 * Stand-in for the persistence framework's RelationalAPI, which no registry serves. Written from its
 * callers: it hands out JDBC connections to the program's database, whose URL, user and password
 * are the system properties com.adventnet.db.url, com.adventnet.db.user and
 * com.adventnet.db.password (by default an in-memory H2 database that compares strings ignoring
 * case, as the program's MySQL database does, and keeps the foreign keys of the tables without
 * checking them, as rows are kept under parents that are no rows, such as "system"). Inside a transaction of
 * DataAccess.getTransactionManager() it hands out that transaction's connection, which close()
 * leaves open until the transaction ends. It writes a select query as SQL (its values as
 * parameters when it runs it; as literals, escaped, when a caller asks for the text) and runs it
 * into a DataSet.
 */
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static final DBAdapter DB_ADAPTER = new DBAdapter();

    static {
        // In a servlet container DriverManager has already looked for drivers before the web
        // application's libraries were there: loading each driver of this class's loader registers it.
        for (java.util.Iterator<java.sql.Driver> drivers = java.util.ServiceLoader.load(java.sql.Driver.class, RelationalAPI.class.getClassLoader()).iterator(); drivers.hasNext();) {
            drivers.next();
        }
    }

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public Connection getConnection() throws SQLException {
        Connection txn = DataAccess.getTransactionConnection();
        if (txn == null) {
            return newConnection();
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if ("close".equals(method.getName())) { //No I18N
                return null;
            }
            try {
                return method.invoke(txn, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /**
     * The connection of the named data source; every data source is the program's database.
     */
    public Connection getConnection(String dataSourceName) throws SQLException {
        return getConnection();
    }

    public DBAdapter getDBAdapter() {
        return DB_ADAPTER;
    }

    /**
     * Runs the query with the values as its parameters and hands the result to a new handler.
     */
    public <T extends ResultSetHandler> T executeQuery(Class<T> handlerClass, String sql, Connection con, Object... values) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; values != null && i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            T handler = handlerClass.getDeclaredConstructor().newInstance();
            try (ResultSet rs = ps.executeQuery()) {
                handler.handleResultSet(rs);
            }
            return handler;
        } catch (ReflectiveOperationException e) {
            throw new SQLException("Cannot create the result handler " + handlerClass.getName(), e); //No I18N
        }
    }

    /**
     * Runs the statement with the values as its parameters; returns how many rows it changed.
     */
    public int executeUpdate(String sql, Object... values) throws SQLException {
        try (Connection con = getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; values != null && i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            return ps.executeUpdate();
        }
    }

    public int[] executeBatch(PreparedStatement ps) throws SQLException {
        return ps.executeBatch();
    }

    /**
     * The delete query as SQL text, each value written as an escaped literal.
     */
    public String getDeleteSQL(DeleteQuery query) throws QueryConstructionException {
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(query.getTableName()); //No I18N
        if (query.getCriteria() != null) {
            sql.append(" WHERE ").append(query.getCriteria().toSQL(params)); //No I18N
        }
        if (query.getLimit() >= 0) {
            sql.append(" LIMIT ?"); //No I18N
            params.add(query.getLimit());
        }
        return inline(sql.toString(), params);
    }

    /**
     * A connection of its own, outside any transaction.
     */
    public static Connection newConnection() throws SQLException {
        String url = System.getProperty("com.adventnet.db.url", "jdbc:h2:mem:accounts;DB_CLOSE_DELAY=-1;MODE=MySQL;NON_KEYWORDS=VALUE;IGNORECASE=TRUE;REFERENTIAL_INTEGRITY=FALSE"); //No I18N
        return DriverManager.getConnection(url, System.getProperty("com.adventnet.db.user", "sa"), System.getProperty("com.adventnet.db.password", "")); //No I18N
    }

    /**
     * The query as SQL text, each value written as an escaped literal.
     */
    public String getSelectSQL(SelectQuery query) throws QueryConstructionException {
        List<Object> params = new ArrayList<Object>();
        return inline(buildSelectSQL(query, new ArrayList<String>(), new ArrayList<String>(), params), params);
    }

    private static String inline(String withMarks, List<Object> params) {
        String[] parts = (withMarks + " ").split("\\?"); //No I18N
        StringBuilder sql = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sql.append(literal(params.get(i - 1))).append(parts[i]);
        }
        return sql.toString().trim();
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL"; //No I18N
        } else if (value instanceof Number) {
            return new java.math.BigDecimal(value.toString()).toPlainString();
        } else if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0"; //No I18N
        }
        String text = value.toString().replace("'", "''"); //No I18N
        if (System.getProperty("com.adventnet.db.url", "").matches("jdbc:(mysql|mariadb):.*")) { //No I18N
            text = text.replace("\\", "\\\\"); //No I18N
        }
        return "'" + text + "'"; //No I18N
    }

    /**
     * Runs the query on the connection; the data set names each column's table and column.
     */
    public DataSet executeQuery(SelectQuery query, Connection con) throws SQLException, QueryConstructionException {
        List<String> tables = new ArrayList<String>();
        List<String> columns = new ArrayList<String>();
        List<Object> params = new ArrayList<Object>();
        String sql = buildSelectSQL(query, tables, columns, params);
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        ResultSet rs = ps.executeQuery();
        ResultSetMetaData md = rs.getMetaData();
        List<String> tableNames = new ArrayList<String>();
        List<String> columnNames = new ArrayList<String>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            int fn = columns.indexOf(md.getColumnLabel(i).toUpperCase());
            if (fn >= 0) {
                tableNames.add(tables.get(fn));
                columnNames.add(md.getColumnLabel(i).substring(md.getColumnLabel(i).indexOf('_', 3) + 1));
                continue;
            }
            String table = md.getTableName(i);
            for (Table t : query.getTableList()) {
                if (t.getTableName().equalsIgnoreCase(table)) {
                    table = t.getTableName();
                }
            }
            tableNames.add(table);
            columnNames.add(md.getColumnLabel(i));
        }
        return new DataSet(ps, rs, tableNames, columnNames);
    }

    /**
     * Runs the given SQL on the connection; each column is named by its label.
     */
    public DataSet executeQuery(String sql, Connection con) throws SQLException {
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(sql);
        ResultSetMetaData md = rs.getMetaData();
        List<String> tableNames = new ArrayList<String>();
        List<String> columnNames = new ArrayList<String>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            tableNames.add(md.getTableName(i));
            columnNames.add(md.getColumnLabel(i));
        }
        return new DataSet(st, rs, tableNames, columnNames);
    }

    public void execute(Connection con, String sql) throws SQLException {
        try (Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * The SQL with "?" for each value (added to params); for each function column the table
     * (tables) and the label it is selected under (columns), which is FN_n_ and its column name.
     */
    private static String buildSelectSQL(SelectQuery query, List<String> tables, List<String> columns, List<Object> params) throws QueryConstructionException {
        if (query.getTable() == null) {
            throw new QueryConstructionException("The query names no table"); //No I18N
        }
        StringBuilder select = new StringBuilder(query.isDistinct() ? "SELECT DISTINCT " : "SELECT "); //No I18N
        List<Column> selectColumns = query.getSelectColumns();
        if (selectColumns.isEmpty()) {
            select.append('*');
        }
        for (int i = 0; i < selectColumns.size(); i++) {
            Column column = selectColumns.get(i);
            select.append(i == 0 ? "" : ", "); //No I18N
            if ("*".equals(column.getColumnName()) || !column.toSQL(new ArrayList<Object>()).contains("(")) { //No I18N
                select.append(column.toSQL(params));
            } else {
                String label = "FN_" + i + "_" + column.getColumnName(); //No I18N
                select.append(column.toSQL(params)).append(" AS ").append(label); //No I18N
                tables.add(column.getTableAlias());
                columns.add(label.toUpperCase());
            }
        }
        StringBuilder sql = select.append(" FROM ").append(query.getTable().getTableName()); //No I18N
        for (Join join : query.getJoins()) {
            sql.append(join.toSQL(params));
        }
        if (query.getCriteria() != null) {
            sql.append(" WHERE (").append(query.getCriteria().toSQL(params)).append(')'); //No I18N
        }
        GroupByClause groupBy = query.getGroupByClause();
        if (groupBy != null) {
            sql.append(" GROUP BY "); //No I18N
            for (int i = 0; i < groupBy.getGroupByColumns().size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(groupBy.getGroupByColumns().get(i).toSQL(params)); //No I18N
            }
        }
        List<SortColumn> sortColumns = query.getSortColumns();
        for (int i = 0; i < sortColumns.size(); i++) {
            SortColumn sort = sortColumns.get(i);
            String column = sort.getColumn().toSQL(params);
            sql.append(i == 0 ? " ORDER BY " : ", ").append(sort.isCaseSensitive() ? column : "UPPER(" + column + ")") //No I18N
                    .append(sort.isAscending() ? " ASC" : " DESC"); //No I18N
        }
        Range range = query.getRange();
        if (range != null) {
            sql.append(" LIMIT ? OFFSET ?"); //No I18N
            params.add(range.getNumOfObjects());
            params.add(Math.max(range.getStartIndex() - 1, 0));
        }
        return sql.toString();
    }
}
