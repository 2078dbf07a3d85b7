package com.adventnet.sas.signup;

import com.adventnet.ds.query.Criteria;

/**
 * Tells which rows of a table belong to the data space that the thread works for, when a data
 * space is exported or moved (setting db.criteria.provider.classname names the implementation).
 */
public interface CriteriaProvider {

	/**
	 * The rows of the table that belong to the data space of the login name; null for every row.
	 */
	Criteria getCriteriaForTable(String loginName, String tableName) throws Exception;
}
