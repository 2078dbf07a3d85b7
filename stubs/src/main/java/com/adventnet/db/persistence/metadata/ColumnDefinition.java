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

	/**
	 * The column that this foreign key column refers to in the end, following foreign keys from
	 * table to table; null when it is no foreign key column.
	 */
	public ColumnDefinition getRootColumn() {
		TableDefinition td = definition(tableName);
		if (td == null) {
			return null;
		}
		for (ForeignKeyDefinition fk : td.getForeignKeyList()) {
			for (ForeignKeyColumnDefinition fkc : fk.getForeignKeyColumns()) {
				if (fkc.getLocalColumnDefinition().getColumnName().equalsIgnoreCase(columnName)) {
					ColumnDefinition referenced = fkc.getReferencedColumnDefinition();
					TableDefinition master = definition(referenced.getTableName());
					ColumnDefinition masterColumn = master == null ? null : master.getColumnDefinitionByName(referenced.getColumnName());
					if (masterColumn == null || masterColumn.getTableName().equalsIgnoreCase(tableName)) {
						return masterColumn == null ? referenced : masterColumn;
					}
					ColumnDefinition root = masterColumn.getRootColumn();
					return root == null ? masterColumn : root;
				}
			}
		}
		return null;
	}

	/**
	 * The column's position in its table, from 1.
	 */
	public int index() {
		TableDefinition td = definition(tableName);
		return td == null ? 0 : td.getColumnNames().indexOf(columnName) + 1;
	}

	private static TableDefinition definition(String table) {
		try {
			return com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(table);
		} catch (MetaDataException e) {
			throw new IllegalStateException(e);
		}
	}
}
