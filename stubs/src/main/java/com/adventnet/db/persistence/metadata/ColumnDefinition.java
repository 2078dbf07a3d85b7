// Stand-in for the persistence framework's column definition (outside code that no registry
// serves): a column's name and SQL type.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

	private String columnName;
	private String dataType;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
