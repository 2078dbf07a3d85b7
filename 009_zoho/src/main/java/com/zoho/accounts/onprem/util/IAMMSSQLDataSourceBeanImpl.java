/*
 * Sends DataSourceBean query, update, batch and delete calls through the RelationalAPI singleton.
 * executeQuery and executeBatch borrow a connection named "iam" and close it in a finally block.
 * executeUpdate hands the SQL straight to RelationalAPI without naming a connection.
 * executeDeleteSQL first rewrites the delete SQL with the adapter's SQL generator and then reuses
 * executeUpdate.
 */
package com.zoho.accounts.onprem.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.ds.query.QueryConstructionException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IAMMSSQLDataSourceBeanImpl implements DataSourceBean {
	
	private static final Logger LOGGER = Logger.getLogger(IAMMSSQLDataSourceBeanImpl.class.getName());
    @Override
    public <T extends ResultSetHandler> T executeQuery(Class<T> rsHandlerClass, String sql, Object ... values) throws SQLException {

    	Connection connection= null;
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
		try{
			 // The handler class gets the result set while this connection is open, and the
			 // finally block closes it once the return value is computed.
			 connection = relationalAPI.getConnection("iam");
			return RelationalAPI.getInstance().executeQuery(rsHandlerClass, sql, connection, values);
		}finally{
			Close(connection);
		}
    }

    public int executeUpdate(String sql, Object ... values) throws SQLException {
        return RelationalAPI.getInstance().executeUpdate(sql, values);
    }

    public int[] executeBatch(String sql, Collection<Object[]> paramsList) throws SQLException{
        Connection conn = null;
        PreparedStatement pStmt = null;
        RelationalAPI relAPI = RelationalAPI.getInstance();
        try {
            conn = relAPI.getConnection("iam");
            pStmt = conn.prepareStatement(sql);
            // Each Object[] becomes one batch entry. JDBC parameter indexes start at 1, so {5,
            // "a"} binds 5 to the first placeholder and "a" to the second. An empty paramsList
            // adds no entries, and an empty batch is executed.
            for(Object[] params : paramsList) {
                for (int j = 0; j < params.length; j++) {
                    pStmt.setObject(j + 1, params[j]);
                }
                pStmt.addBatch();
            }
            return relAPI.executeBatch(pStmt);
        } finally {
            // The statement is closed before its connection. Both helpers log and swallow
            // SQLException, so a failed statement close still lets the connection close and does
            // not hide an exception thrown from the try block.
            Close(pStmt);
            Close(conn);
        }
   }
    
    private void Close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "Exception while closing",ex);
		}
	}

	private void Close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.SEVERE, "Exception while closing",ex);
		}
	}

    @Override
	public int executeDeleteSQL(String deleteSql, Object ... values) throws SQLException, QueryConstructionException {
		// The rewritten SQL goes through executeUpdate with the same bind values, so deletes
		// follow the update path.
		String sql = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().processDeleteSQLString(deleteSql);
		return executeUpdate(sql, values);
	}
}
