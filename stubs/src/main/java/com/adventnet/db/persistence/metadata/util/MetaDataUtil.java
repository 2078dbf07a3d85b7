// Stand-in for the persistence framework's metadata registry (outside code that no registry
// serves): the definition of a table is the one added with addTableDefinition, else the one that
// the database itself describes (its columns, primary key and foreign keys).
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaDataUtil {

	private static final Map<String, TableDefinition> ADDED = new ConcurrentHashMap<String, TableDefinition>();

	/** The data dictionary of each module, from the definitions added under its name. */
	private static final Map<String, com.adventnet.db.persistence.metadata.DataDictionary> MODULES = new ConcurrentHashMap<String, com.adventnet.db.persistence.metadata.DataDictionary>();

	/**
	 * The module's data dictionary, or null when no table was added under it.
	 */
	public static com.adventnet.db.persistence.metadata.DataDictionary getDataDictionary(String moduleName) {
		return MODULES.get(moduleName);
	}

	public static java.util.Set<String> getAllModuleNames() {
		return new java.util.LinkedHashSet<String>(MODULES.keySet());
	}

	public static TemplateMetaHandler getTemplateHandler(String moduleName) {
		return new TemplateMetaHandler();
	}

	public static void addTableDefinition(String moduleName, TableDefinition tableDefinition) {
		ADDED.put(tableDefinition.getTableName().toUpperCase(), tableDefinition);
		MODULES.computeIfAbsent(moduleName, com.adventnet.db.persistence.metadata.DataDictionary::new).getTableDefinitions().add(tableDefinition);
	}

	/**
	 * The table's definition, or null when no such table is known.
	 */
	public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
		TableDefinition added = ADDED.get(tableName.toUpperCase());
		if (added != null) {
			return added;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection()) {
			DatabaseMetaData md = con.getMetaData();
			String name = find(md, tableName);
			if (name == null) {
				return null;
			}
			TableDefinition td = new TableDefinition(tableName);
			try (ResultSet rs = md.getColumns(null, null, name, null)) {
				while (rs.next()) {
					ColumnDefinition cd = new ColumnDefinition();
					cd.setTableName(tableName);
					cd.setColumnName(rs.getString("COLUMN_NAME")); //No I18N
					cd.setDataType(rs.getString("TYPE_NAME")); //No I18N
					cd.setMaxLength(rs.getInt("COLUMN_SIZE")); //No I18N
					cd.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls); //No I18N
					if ("YES".equals(rs.getString("IS_AUTOINCREMENT"))) { //No I18N
						cd.setUniqueValueGeneration(new UniqueValueGeneration(tableName + "." + cd.getColumnName())); //No I18N
					}
					td.addColumnDefinition(cd);
				}
			}
			try (ResultSet rs = md.getPrimaryKeys(null, null, name)) {
				Map<Integer, String> columns = new java.util.TreeMap<Integer, String>();
				PrimaryKeyDefinition pk = new PrimaryKeyDefinition();
				pk.setTableName(tableName);
				while (rs.next()) {
					pk.setName(rs.getString("PK_NAME")); //No I18N
					columns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME")); //No I18N
				}
				for (String column : columns.values()) {
					pk.addColumnName(column);
				}
				td.setPrimaryKey(columns.isEmpty() ? null : pk);
			}
			try (ResultSet rs = md.getImportedKeys(null, null, name)) {
				Map<String, ForeignKeyDefinition> fks = new LinkedHashMap<String, ForeignKeyDefinition>();
				while (rs.next()) {
					String fkName = rs.getString("FK_NAME"); //No I18N
					String master = rs.getString("PKTABLE_NAME"); //No I18N
					ForeignKeyDefinition fk = fks.get(fkName);
					if (fk == null) {
						fk = new ForeignKeyDefinition(fkName, tableName, master);
						fks.put(fkName, fk);
					}
					ColumnDefinition local = new ColumnDefinition();
					local.setTableName(tableName);
					local.setColumnName(rs.getString("FKCOLUMN_NAME")); //No I18N
					ColumnDefinition referenced = new ColumnDefinition();
					referenced.setTableName(master);
					referenced.setColumnName(rs.getString("PKCOLUMN_NAME")); //No I18N
					fk.addForeignKeyColumns(new ForeignKeyColumnDefinition(local, referenced));
				}
				for (ForeignKeyDefinition fk : fks.values()) {
					td.addForeignKey(fk);
				}
			}
			return td;
		} catch (SQLException e) {
			throw new MetaDataException("Exception while reading the definition of " + tableName, e); //No I18N
		}
	}

	private static String find(DatabaseMetaData md, String tableName) throws SQLException {
		try (ResultSet rs = md.getTables(null, null, null, new String[] {"TABLE"})) { //No I18N
			while (rs.next()) {
				String name = rs.getString("TABLE_NAME"); //No I18N
				if (name.equalsIgnoreCase(tableName)) {
					return name;
				}
			}
		}
		return null;
	}
}
