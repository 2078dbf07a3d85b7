// Stand-in for the persistence framework's SQL generator (outside code that no registry serves):
// fits SQL to the database in use. The databases the stand-ins run on (H2 in MySQL mode, MySQL)
// take a delete statement with LIMIT as it is written.
package com.adventnet.db.adapter;

import com.adventnet.ds.query.QueryConstructionException;

public class SQLGenerator {

	public String processDeleteSQLString(String deleteSql) throws QueryConstructionException {
		if (deleteSql == null || !deleteSql.trim().toUpperCase().startsWith("DELETE ")) { //No I18N
			throw new QueryConstructionException("Not a delete statement: " + deleteSql); //No I18N
		}
		return deleteSql;
	}
}
