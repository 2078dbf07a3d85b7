// Stand-in for the persistence framework's foreign key definition (outside code that no registry
// serves): the referring (slave) table, the referred (master) table and their column pairs.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class ForeignKeyDefinition {

	private final String name;
	private final String slaveTableName;
	private final String masterTableName;
	private final List<ForeignKeyColumnDefinition> columns = new ArrayList<ForeignKeyColumnDefinition>();

	public ForeignKeyDefinition(String name, String slaveTableName, String masterTableName) {
		this.name = name;
		this.slaveTableName = slaveTableName;
		this.masterTableName = masterTableName;
	}

	public String getName() {
		return name;
	}

	public String getSlaveTableName() {
		return slaveTableName;
	}

	public String getMasterTableName() {
		return masterTableName;
	}

	public void addForeignKeyColumns(ForeignKeyColumnDefinition column) {
		columns.add(column);
	}

	public List<ForeignKeyColumnDefinition> getForeignKeyColumns() {
		return columns;
	}
}
