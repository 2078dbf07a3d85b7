// Stand-in for the persistence framework's data source bean contract (outside code that no
// registry serves): runs SQL with its values as parameters. BeanUtil.lookup("DataSourceBean")
// gives the stand-in's, which runs it through RelationalAPI.
package com.adventnet.ds;

import com.adventnet.ds.query.QueryConstructionException;

import java.sql.SQLException;
import java.util.Collection;

public interface DataSourceBean {

	<T extends ResultSetHandler> T executeQuery(Class<T> handlerClass, String sql, Object... values) throws SQLException;

	int executeUpdate(String sql, Object... values) throws SQLException;

	int[] executeBatch(String sql, Collection<Object[]> paramsList) throws SQLException;

	int executeDeleteSQL(String deleteSql, Object... values) throws SQLException, QueryConstructionException;
}
