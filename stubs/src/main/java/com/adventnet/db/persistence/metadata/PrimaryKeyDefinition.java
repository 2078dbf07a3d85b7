// Stand-in for the persistence framework's primary key definition (outside code that no registry
// serves): the key's name, its table and its columns in order.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class PrimaryKeyDefinition {

	private String name;
	private String tableName;
	private final List<String> columnList = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void addColumnName(String columnName) {
		columnList.add(columnName);
	}

	public List<String> getColumnList() {
		return columnList;
	}
}
