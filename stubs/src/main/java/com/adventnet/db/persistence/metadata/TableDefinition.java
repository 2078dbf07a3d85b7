// Stand-in for the persistence framework's table definition (outside code that no registry
// serves): a table's name, its columns in order, its primary key and its foreign keys, as
// MetaDataUtil reads them from the database or as a caller builds them.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition {

	private String tableName;
	private final List<ColumnDefinition> columnList = new ArrayList<ColumnDefinition>();
	private PrimaryKeyDefinition primaryKey;
	private final List<ForeignKeyDefinition> foreignKeyList = new ArrayList<ForeignKeyDefinition>();

	private boolean template;
	private Long metaDigest;

	public TableDefinition() {
	}

	/**
	 * True for a template table, whose instances DataAccess.createTableInstance makes.
	 */
	public boolean isTemplate() {
		return template;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	/**
	 * A digest of the table's name and of its columns' names and data types, in order; kept until
	 * resetMetaDigest.
	 */
	public long metaDigestWithDataType() {
		if (metaDigest == null) {
			long digest = String.valueOf(tableName).hashCode();
			for (ColumnDefinition cd : columnList) {
				digest = 31 * digest + (cd.getColumnName() + ":" + cd.getDataType()).hashCode(); //No I18N
			}
			metaDigest = digest;
		}
		return metaDigest;
	}

	public void resetMetaDigest() {
		metaDigest = null;
	}

	public TableDefinition(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void addColumnDefinition(ColumnDefinition columnDefinition) {
		columnList.add(columnDefinition);
	}

	public List<ColumnDefinition> getColumnList() {
		return columnList;
	}

	/**
	 * The column names, in the table's order (the order that column indices from 1 count).
	 */
	public List<String> getColumnNames() {
		List<String> names = new ArrayList<String>();
		for (ColumnDefinition column : columnList) {
			names.add(column.getColumnName());
		}
		return names;
	}

	public ColumnDefinition getColumnDefinitionByName(String columnName) {
		for (ColumnDefinition column : columnList) {
			if (column.getColumnName().equalsIgnoreCase(columnName)) {
				return column;
			}
		}
		return null;
	}

	public String getColumnType(String columnName) {
		ColumnDefinition column = getColumnDefinitionByName(columnName);
		return column == null ? null : column.getDataType();
	}

	public PrimaryKeyDefinition getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PrimaryKeyDefinition primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void addForeignKey(ForeignKeyDefinition foreignKey) {
		foreignKeyList.add(foreignKey);
	}

	public List<ForeignKeyDefinition> getForeignKeyList() {
		return foreignKeyList;
	}
}
