package com.adventnet.sas.signup;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.ds.SASUserScopingEngine;

import java.util.Collections;

/**
 * The default CriteriaProvider: a data space's rows are those whose scope column holds an ID of the
 * ID block of its user, the user that the thread works for. A table without a scope column is
 * taken whole.
 */
public class SASCriteriaProvider implements CriteriaProvider {

	public Criteria getCriteriaForTable(String loginName, String tableName) throws Exception {
		ColumnDefinition scope = SASUserScopingEngine.getScopeColumn(Collections.singletonList(tableName));
		Long userId = SASThreadLocal.getUserId();
		if (scope == null || userId == null) {
			return null;
		}
		long start = SASUserScopingEngine.getStartId(userId);
		Column column = new Column(tableName, scope.getColumnName());
		return new Criteria(column, start, QueryConstants.GREATER_EQUAL).and(new Criteria(column, start + DSParams.SQ_BLOCK_SIZE, QueryConstants.LESS_THAN));
	}
}
