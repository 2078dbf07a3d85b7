// Stand-in for the persistence framework's data dictionary (outside code that no registry
// serves): the table definitions of one module, as MetaDataUtil holds them.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class DataDictionary {

	private final String name;
	private final List<TableDefinition> tableDefinitions = new ArrayList<TableDefinition>();

	public DataDictionary(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<TableDefinition> getTableDefinitions() {
		return tableDefinitions;
	}
}
