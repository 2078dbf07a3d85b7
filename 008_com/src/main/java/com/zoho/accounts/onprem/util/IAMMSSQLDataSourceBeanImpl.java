/*
 * Implements DataSourceBean by sending queries, updates, batches and deletes through the
 * RelationalAPI singleton. The query and batch methods borrow a connection to the data source
 * named "iam" and close it, and the batch statement, in finally blocks through the private Close
 * helpers, which log close failures instead of rethrowing them.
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

	public <T extends ResultSetHandler> T executeQuery(Class<T> rsHandlerClass, String sql, Object... values)
			throws SQLException {
		Connection connection=null;
		RelationalAPI relationalAPI = RelationalAPI.getInstance();
		try {
			connection = relationalAPI.getConnection("iam");
			// The connection is closed in the finally block once this returns, so the returned
			// handler cannot rely on it staying open.
			return  RelationalAPI.getInstance().executeQuery(rsHandlerClass, sql, connection, values);
			
		}
		finally {
			Close(connection);
		}		
	}

	public int executeUpdate(String sql, Object... values) throws SQLException {
		// No connection is opened or named here; RelationalAPI chooses it.
		return  RelationalAPI.getInstance().executeUpdate(sql, values);
	}

	public int[] executeBatch(String sql, Collection<Object[]> paramsList) throws SQLException {
		Connection conn =null;
		PreparedStatement pStmt =null;
		RelationalAPI relAPI = RelationalAPI.getInstance();
    	try {
    	conn = relAPI.getConnection("iam");
    	 pStmt = conn.prepareStatement(sql);
 
    	for(Object[] params : paramsList){
    		// JDBC parameter indexes start at 1, so element j binds to placeholder j+1; each array
    		// in paramsList must match the statement's placeholders in count and order.
    		for(int j=0; j < params.length; j++){
    		pStmt.setObject(j+1, params[j]);
    	}
    		
    	pStmt.addBatch();
          
    	}
    	 return relAPI.executeBatch(pStmt);
    	}
    	finally {
    		// The statement is closed before the connection it came from.
    		Close(pStmt);
    		Close(conn);
    	}
	
}
	
	 private void Close(Connection conn)
	    {
	        try
	        {
	            if(conn != null)
	            {
	                conn.close();
	            }
	        }
	        catch(SQLException ex)
	        {
	            LOGGER.log(Level.SEVERE,"Exception while closing",ex);
	        }
	    }
	    
	    private void Close(Statement stmt)
	    {
	        try
	        {
	            if(stmt != null)
	            {
	                stmt.close();
	            }
	        }
	        catch(SQLException ex)
	        {
	        	LOGGER.log(Level.SEVERE,"Exception while closing",ex);
	        }
	    }
	    

	    public int executeDeleteSQL(String deleteSql, Object... values) throws SQLException,QueryConstructionException
	    {
	    	// The database adapter's SQL generator rewrites the delete statement first, and the
	    	// result then runs as an ordinary update.
	    	String sql = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().processDeleteSQLString(deleteSql);
	    	return executeUpdate(sql, values);
	    }

	


	}
