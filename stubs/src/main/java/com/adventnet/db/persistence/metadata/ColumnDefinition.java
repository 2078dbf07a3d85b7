// Stand-in for the persistence framework's column definition (outside code that no registry
// serves): a column's table, name, SQL type, length, whether it takes null and
// whether the database generates its values.
package com.adventnet.db.persistence.metadata;

public class ColumnDefinition {

	private String columnName;
	private String dataType;
	private String tableName;
	private int maxLength;
	private boolean nullable = true;
	private UniqueValueGeneration uniqueValueGeneration;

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

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * How the database generates the column's values, or null when it does not.
	 */
	public UniqueValueGeneration getUniqueValueGeneration() {
		return uniqueValueGeneration;
	}

	public void setUniqueValueGeneration(UniqueValueGeneration uniqueValueGeneration) {
		this.uniqueValueGeneration = uniqueValueGeneration;
	}
}
