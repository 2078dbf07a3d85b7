// Stand-in for the query API's alter operation of the persistence framework (outside code that no
// registry serves): one change of a table, such as ADD_COLUMN with its ColumnDefinition.
package com.adventnet.ds.query;

public class AlterOperation {

	public static final int ADD_COLUMN = 1;

	private final String tableName;
	private final int operationType;
	private final Object alterObject;

	public AlterOperation(String tableName, int operationType, Object alterObject) {
		this.tableName = tableName;
		this.operationType = operationType;
		this.alterObject = alterObject;
	}

	public String getTableName() {
		return tableName;
	}

	public int getOperationType() {
		return operationType;
	}

	public Object getAlterObject() {
		return alterObject;
	}
}
