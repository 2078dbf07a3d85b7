// Stand-in for the persistence framework's foreign key column pair (outside code that no registry
// serves): a column of the referring table and the column of the referred table it holds.
package com.adventnet.db.persistence.metadata;

public class ForeignKeyColumnDefinition {

	private final ColumnDefinition localColumnDefinition;
	private final ColumnDefinition referencedColumnDefinition;

	public ForeignKeyColumnDefinition(ColumnDefinition localColumnDefinition, ColumnDefinition referencedColumnDefinition) {
		this.localColumnDefinition = localColumnDefinition;
		this.referencedColumnDefinition = referencedColumnDefinition;
	}

	public ColumnDefinition getLocalColumnDefinition() {
		return localColumnDefinition;
	}

	public ColumnDefinition getReferencedColumnDefinition() {
		return referencedColumnDefinition;
	}
}
