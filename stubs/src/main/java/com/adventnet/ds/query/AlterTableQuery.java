// Stand-in for the query API's alter table query of the persistence framework (outside code that
// no registry serves): the changes of one table, in order.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class AlterTableQuery {

	private final String tableName;
	private final List<AlterOperation> operations = new ArrayList<AlterOperation>();

	public AlterTableQuery(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void addAlterOperation(AlterOperation operation) {
		operations.add(operation);
	}

	public List getAlterOperations() {
		return operations;
	}
}
