package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.sas.ds.SASThreadLocal;
import com.adventnet.sas.ds.SASUserScopingEngine;
import com.adventnet.sas.sqgen.ExtendedSequenceGenerator;
import com.adventnet.sas.sqgen.ExtendedSequenceGeneratorRepository;
import com.zoho.accounts.ediscovery.common.EDUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DCMigrationUtil {
	private static final Logger LOGGER = Logger.getLogger(DCMigrationUtil.class.getName());
	public static final String SQGEN_TABLE = "SQGeneration";
	public static final String SQGEN_BATCH_CLOMUMN = "BATCHNUMBER";

	/**
	 * Shifts an epoch-millisecond value by tz1's offset minus the JVM default zone's offset, both
	 * taken at that instant, so daylight saving in force then is used. For example, tz1 at
	 * UTC+5:30 (19,800,000 ms) and a UTC default add 19,800,000 to time.
	 */
	public static long convertToTimeZone(TimeZone tz1, long time) {
		TimeZone tz2 = TimeZone.getDefault();
		int timeDifference = tz1.getOffset(time) - tz2.getOffset(time);
		return time + timeDifference;
	}

	/**
	 * Draws a new value from the sequence generator and maps it through SasIDRange, so each call
	 * uses up one auto-id.
	 */
	public static long getCurrentUserSASID() throws Exception {
		long userAutoID = generateUserAutoID();
		return SasIDRange.getSasIDFromAutoID(userAutoID);
	}

	public static long generateUserAutoID() throws Exception {
		SequenceGenerator gen = ExtendedSequenceGeneratorRepository.getSequenceGenerator();
		return (long) gen.nextValue();
	}

	/**
	 * Holds the column names and the table definition for a temporary table that records old and
	 * new ids of rows in self-referencing tables.
	 */
	public static class SelfFkMappingTable {

		public static final String SELF_FK_MAPPING_TEMP_TABLE_BASE_NAME = "DCMSelfFkMapping";
		static final String OLD_ID = "OLD_ID";
		static final String PK_ID = "PK_ID";
		static final String FK_COL = "FK_COL";
		static final String TABLE_NAME = "TABLE_NAME";

		/**
		 * Both id columns are non-null CHAR(50), and TABLE_NAME and FK_COL are CHAR(200). The
		 * composite key (PK_ID, FK_COL) allows one row per new id for each foreign-key column. The
		 * caller picks the table name, and the key is named after it with an "_PK" suffix.
		 */
		public static TableDefinition geSelfFKMappingTempTableDef(String tableName) {
			TableDefinition tDef = new TableDefinition();
			tDef.setTableName(tableName);

			ColumnDefinition newIDCol = new ColumnDefinition();
			newIDCol.setColumnName(PK_ID);
			newIDCol.setNullable(false);
			newIDCol.setMaxLength(50);
			newIDCol.setDataType("CHAR");
			tDef.addColumnDefinition(newIDCol);

			ColumnDefinition oldIDCol = new ColumnDefinition();
			oldIDCol.setColumnName(OLD_ID);
			oldIDCol.setNullable(false);
			oldIDCol.setMaxLength(50);
			oldIDCol.setDataType("CHAR");
			tDef.addColumnDefinition(oldIDCol);

			ColumnDefinition tableNameCol = new ColumnDefinition();
			tableNameCol.setColumnName(TABLE_NAME);
			tableNameCol.setMaxLength(200);
			tableNameCol.setDataType("CHAR");
			tDef.addColumnDefinition(tableNameCol);

			ColumnDefinition fkCol = new ColumnDefinition();
			fkCol.setColumnName(FK_COL);
			fkCol.setMaxLength(200);
			fkCol.setDataType("CHAR");
			tDef.addColumnDefinition(fkCol);

			PrimaryKeyDefinition pkDef = new PrimaryKeyDefinition();
			pkDef.addColumnName(PK_ID);
			pkDef.addColumnName(FK_COL);
			pkDef.setName(tDef.getTableName() + "_PK");
			pkDef.setTableName(tDef.getTableName());
			tDef.setPrimaryKey(pkDef);
			return tDef;
		}

	}

	/**
	 * Returns a new list on each call with eight module names, so callers may change it freely.
	 */
	public static List<String> defaultModulesToSkip() {
		List<String> modulesToSkip = new ArrayList<>(5);
		modulesToSkip.add("MetaPersistence");
		modulesToSkip.add("Persistence");
		modulesToSkip.add("SQGen");
		modulesToSkip.add("Scheduler");
		modulesToSkip.add("SAS_TEMP");
		modulesToSkip.add("SAS");
		modulesToSkip.add("Grid");
		modulesToSkip.add("SQNS");
		return modulesToSkip;
	}

	/**
	 * Returns the table that owns the root column of the first foreign-key column named `column`.
	 * It returns null when the table is unknown, when no foreign-key column matches, or when the
	 * match has no root column.
	 */
	public static String getParentTable(String tableName, String column) throws MetaDataException {
		TableDefinition tDef = MetaDataUtil.getTableDefinitionByName(tableName);
		if (tDef != null) {
			List<ForeignKeyDefinition> foreignKeys = tDef.getForeignKeyList();
			for (ForeignKeyDefinition fDef : foreignKeys) {
				List<ForeignKeyColumnDefinition> fkColDefs = fDef.getForeignKeyColumns();
				for (ForeignKeyColumnDefinition fkColDef : fkColDefs) {
					String fkColName = fkColDef.getLocalColumnDefinition().getColumnName();
					ColumnDefinition rootColumn = fkColDef.getLocalColumnDefinition().getRootColumn();
					if (EDUtil.isValid(fkColName) && fkColName.equals(column) && rootColumn != null) {
						return rootColumn.getTableName();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects local foreign-key column names whose root column has unique value generation, in
	 * foreign-key order. A column that is part of two foreign keys is added twice.
	 */
	public static List<String> getFKAutoIDs(TableDefinition tDef) {
		List<String> autoIdFkColumns = new ArrayList<>();
		List<ForeignKeyDefinition> foreignKeys = tDef.getForeignKeyList();
		for (ForeignKeyDefinition fDef : foreignKeys) {
			for (ForeignKeyColumnDefinition foreignKeyColumn : fDef.getForeignKeyColumns()) {
				ColumnDefinition colDef = foreignKeyColumn.getLocalColumnDefinition().getRootColumn();
				if (colDef != null && colDef.getUniqueValueGeneration() != null) {
					autoIdFkColumns.add(foreignKeyColumn.getLocalColumnDefinition().getColumnName());
				}
			}
		}
		return autoIdFkColumns;
	}

	/**
	 * Maps each local column to the column it references in the same table. For example,
	 * EMP.MANAGER_ID referencing EMP.EMP_ID gives {MANAGER_ID=EMP_ID}. A null definition yields an
	 * empty map.
	 */
	public static Map<String, String> getSelfReferringFKs(TableDefinition tDef) {
		if (tDef == null) {
			return Collections.emptyMap();
		}

		Map<String, String> selfReferringFkVsParent = new HashMap<>();
		String currentTable = tDef.getTableName();
		List<ForeignKeyDefinition> foreignKeys = tDef.getForeignKeyList();
		for (ForeignKeyDefinition fDef : foreignKeys) {
			for (ForeignKeyColumnDefinition foreignKeyColumn : fDef.getForeignKeyColumns()) {
				String parentTable = foreignKeyColumn.getReferencedColumnDefinition().getTableName();
				if (parentTable.equals(currentTable)) {
					selfReferringFkVsParent.put(foreignKeyColumn.getLocalColumnDefinition().getColumnName(),
							foreignKeyColumn.getReferencedColumnDefinition().getColumnName());
				}
			}
		}
		return selfReferringFkVsParent;
	}

	/**
	 * A column counts only when its unique value generation has a generator name; a generation
	 * with no name is left out.
	 */
	public static Set<String> getUVGColumns(TableDefinition tDef) {
		Set<String> uvgList = new HashSet<>();
		List<ColumnDefinition> cols = tDef.getColumnList();
		for (ColumnDefinition cdef : cols) {
			if ((cdef.getUniqueValueGeneration() != null)
					&& (cdef.getUniqueValueGeneration().getGeneratorName() != null)) {
				uvgList.add(cdef.getColumnName());
			}
		}
		return uvgList;
    }

	@Deprecated
	// Use getColumnsForSort
	public static List<String> getAutoIDColumnForSort(String tableName) throws MetaDataException {
		TableDefinition tDef = MetaDataUtil.getTableDefinitionByName(tableName);
		List<String> sortColumns = getPrimaryAutoIDCols(tDef);
		List<String> autoIDCols = getFKAutoIDs(tDef);
		sortColumns.addAll(autoIDCols);
		return sortColumns;
	}

	/**
	 * Prefers the full primary-key column list. Only a table with no primary-key columns falls
	 * back to its auto-id foreign-key columns.
	 */
	public static List<String> getColumnsForSort(String tableName) throws MetaDataException {
		TableDefinition tDef = MetaDataUtil.getTableDefinitionByName(tableName);
		List<String> pkCols = tDef.getPrimaryKey().getColumnList();
		if (!pkCols.isEmpty()) {
			return pkCols;
		}
		return getFKAutoIDs(tDef);
	}

	/**
	 * Keeps primary-key column order and drops key columns without a named value generator.
	 */
	public static List<String> getPrimaryAutoIDCols(TableDefinition tDef) {
		List<String> pkCols = tDef.getPrimaryKey().getColumnList();
		Set<String> uvhColumns = getUVGColumns(tDef);
		return pkCols.stream().filter(uvhColumns::contains).collect(Collectors.toList());
	}

	/**
	 * The LinkedHashSet keeps module order and then table order. A table name listed under two
	 * modules is kept once, and a module with no data dictionary is skipped.
	 */
	public static Set<String> listTablesInModules(List<String> modules) throws MetaDataException {
		Set<String> tablesList = new LinkedHashSet<>();
		for (String module : modules) {
			DataDictionary dataDict = MetaDataUtil.getDataDictionary(module);
			if (dataDict == null) {
				continue;
			}
			List<TableDefinition> tableDefinitions = dataDict.getTableDefinitions();
			for (TableDefinition tableDefinition : tableDefinitions) {
				tablesList.add(tableDefinition.getTableName());
			}
		}
		return tablesList;
	}

	/**
	 * Selects every column of ConfFile and UVHValues in one query and reads it in pages of 1000
	 * through DoIterator. Each page is merged into the first one, so the method returns null when
	 * there is no page.
	 */
	public static DataObject getUVHValueTableData(Persistence persistence) throws Exception {
		String tableName = "UVHValues";
		String confTable = "ConfFile";
		SelectQuery sq = QueryConstructor.get(Arrays.asList(confTable, tableName), (Criteria) null);
		sq.addSelectColumn(Column.getColumn(tableName, "*"));
		sq.addSelectColumn(Column.getColumn(confTable, "*"));
		DoIterator doIter = new DoIterator(persistence, sq, 1000, false);
		DataObject dObj = null;
		while (doIter.hasNext()) {
			DataObject dO = doIter.next();
			// A null page ends the read early; any pages already merged are still returned.
			if (dO == null) {
				break;
			}
			if (dObj == null) {
				dObj = dO;
				continue;
			}
			dObj.merge(dO);
		}
		return dObj;
	}

	public static long getSequenceGeneratorBatch() throws Exception {
		DataObject dO = getSQGenerationDO();
		return getSequenceGeneratorBatch(dO);
	}

	/**
	 * Reads BATCHNUMBER from the first SQGeneration row. It returns -1 when the data object is
	 * null or has no such table.
	 */
	public static long getSequenceGeneratorBatch(DataObject dO) throws Exception {
		if (dO != null && dO.containsTable(SQGEN_TABLE)) {
			Row row = dO.getFirstRow(SQGEN_TABLE);
			return ((long) row.get(SQGEN_BATCH_CLOMUMN));
		}
		return -1L;
	}

	/**
	 * Limits rows to the STARTID that the scoping engine gives for the thread's SAS user, so the
	 * result depends on which user is set on the thread.
	 */
	public static DataObject getSQGenerationDO() throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table(SQGEN_TABLE));
		sq.addSelectColumn(new Column(null, "*"));

		Long sasUserId = SASThreadLocal.getUserId();
		long sId = SASUserScopingEngine.getStartId(sasUserId);
		Criteria cc = new Criteria(new Column(SQGEN_TABLE, "STARTID"), sId, QueryConstants.EQUAL);
		sq.setCriteria(cc);
		return DataAccess.get(sq);
	}

	/**
	 * Only moves the batch forward. Values below 1 are logged and ignored. For example, with a
	 * stored batch of 7, a request for 5 or 7 changes nothing, while 9 is written and persisted.
	 */
	public static void checkAndUpdateBatch(long batchNumber) throws Exception {
		if (batchNumber < 1) {
			LOGGER.log(Level.WARNING, "@@DCM_IMPORT Invalid batchNumber : {0}", batchNumber);
			return;
		}

		DataObject dO = getSQGenerationDO();
		long existingBatch = getSequenceGeneratorBatch(dO);
		if (existingBatch >= batchNumber) {
			LOGGER.log(Level.INFO, "@@DCM_IMPORT Current Batch {0} ,is already higher than existing batch {1}",
					new Object[] { existingBatch, batchNumber });
			return;
		}
		// The same data object that was read is changed and written back, so only the first
		// SQGeneration row of this user's scope is updated.
		Row row = dO.getFirstRow(SQGEN_TABLE);
		row.set(SQGEN_BATCH_CLOMUMN, batchNumber);
		dO.updateRow(row);
		DataAccess.update(dO);
		LOGGER.log(Level.INFO, "@@DCM_IMPORT Batch updated to {0}", batchNumber);
	}

	/**
	 * Acts only when the repository returns an ExtendedSequenceGenerator and re-initialises it for
	 * the thread's user. Logging the value calls nextValue, so each run draws one id.
	 */
	public static void initSeqGenerator() throws Exception {
		SequenceGenerator gen = ExtendedSequenceGeneratorRepository.getSequenceGenerator();
		if (gen instanceof ExtendedSequenceGenerator) {
			ExtendedSequenceGenerator generator = (ExtendedSequenceGenerator) gen;
			Long userId = SASThreadLocal.getUserId();
			generator.init(userId);
			LOGGER.log(Level.INFO, "@@@DCM_IMPORT SQ Batch Reinitialized, Latest auto-id value :{0}",
					new Object[] { generator.nextValue() });
		}
	}
}
