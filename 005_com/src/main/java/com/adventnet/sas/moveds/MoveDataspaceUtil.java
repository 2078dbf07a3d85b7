/*
 * Runs SQL and turns the results into simple Java values: a map of the first row, a boolean, a
 * single string or a list of one column. getTableDetails loads the TableDetails table of a given
 * schema on a given node into a DataObject. The string-SQL helpers create and close their own
 * Statement and ResultSet but leave the caller's Connection open. getTableDetails opens and closes
 * its own connection.
 */
package com.adventnet.sas.moveds;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.util.DBUtil;
import com.zoho.sas.clustermigration.ClusterMigrationUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoveDataspaceUtil {

	/**
	 * Reads only the first row and keys each value by its upper-cased column label. No rows gives
	 * an empty map, and SQL NULL values are stored as null.
	 */
	public static Map<String, String> getResultAsMap(String sql, Connection connection) throws SQLException{
		Statement stm = null;
		ResultSet rs = null;
		Map<String, String> map = new HashMap<>();
		try {
			stm = connection.createStatement();

		    rs = stm.executeQuery(sql);
		    if(rs != null)
			{
		    	ResultSetMetaData md = rs.getMetaData();

			    if(rs.next()) {
		    		for(int i = 1; i <= md.getColumnCount(); i++) {
		    			map.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
		    		}
			    }
			}
		}
		finally {
			// Passing null for the connection keeps it open, so the caller still owns it.
			DBUtil.safeClose(rs, stm, null);
		}
		return map;
	}

	/**
	 * Checks only the first column of the first row: "TRUE" or "1", ignoring case, gives true. No
	 * rows or any other text gives false.
	 */
	public static boolean getResultBoolean(Connection con,String sql) throws SQLException {
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql);) 
		{
			if (rs.next()) 
			{
				return (rs.getString(1).equalsIgnoreCase("TRUE")||rs.getString(1).equalsIgnoreCase("1"))?true:false;
			}
		}
		return false;
	    }
	
	/**
	 * resultNo is a 1-based column index. Returns null when the query yields no rows, and only the
	 * first row is read.
	 */
	public static String getResult(String sql, int resultNo, Connection connection) throws SQLException{
		Statement stm = null;
		ResultSet rs = null;
			try {
			stm = connection.createStatement();
		    rs = stm.executeQuery(sql);
		    if(!rs.next()) {
		    	return null;
		    }else {
		    	return rs.getString(resultNo);
		    }
		} finally {
			DBUtil.safeClose(rs, stm, null);
		}
	}
	
	/**
	 * Adds one entry per row from column resultNo, and gives an empty list when there are no rows.
	 */
	public static List<String> getResultAsList(String sql, Connection connection, int resultNo) throws SQLException{
		Statement stm = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<>();
		try {
			stm = connection.createStatement();
		    rs = stm.executeQuery(sql);
		    while(rs.next()) {
		    	list.add(rs.getString(resultNo));
		    }
		} finally {
			DBUtil.safeClose(rs, stm, null);
		}
		return list;
	}


    public static DataObject getTableDetails(String nodeIp, String rootPassword, String schema, Long id)throws Exception {
		Connection conn = null;
		DataSet ds = null;
		WritableDataObject dob = null;
		Object obj = null;

		try {

				// Swaps in the thread-local state for this id and keeps the previous value, so the
				// finally block can put it back even when the query fails.
				obj = SASThreadLocal.setThreadLocalForSQId(id);
				conn = ClusterMigrationUtil.getConnection("MYSQL", nodeIp, rootPassword);
				Table table = new Table("TableDetails");
				SelectQuery sq = new SelectQueryImpl(table);
				Column c1 = new Column("TableDetails", "*");
				sq.addSelectColumn(c1);		
				
				// The catalog is set on the connection so the unqualified TableDetails name
				// resolves inside the given schema.
				conn.setCatalog(schema);

				RelationalAPI relationalAPI = RelationalAPI.getInstance();
				ds  = relationalAPI.executeQuery(sq, conn);

				dob = new WritableDataObject(ds);
				dob.clearOperations();	
				
		} finally {
			
			// The previous thread-local is restored first, then the dataset and this method's own
			// connection are closed. The returned DataObject is built before these resources are
			// closed.
			SASThreadLocal.setThreadLocal(obj);
			if(ds!=null) {
				ds.close();
			}
			DBUtil.safeClose(null, null, conn);
		}
		return dob;
	}



}
