package com.zoho.accounts.ediscovery.agent.dcmigration;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sas.ds.SASUserScopingEngine;
import com.zoho.accounts.ediscovery.agent.EDiscoveryJobStatus;
import com.zoho.accounts.ediscovery.agent.EDiscoveryRequest;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultDCImporter
{
	private static final Logger LOGGER = Logger.getLogger(DefaultDCImporter.class.getName());
	
	protected EDiscoveryRequest request;
	protected ColumnMetaInfo columnMetaInfo;
	
	public static final String ID_MAPPING_TABLE_BASE_NAME = "DCMIdMapping";
	private static final String OLD_ID = "OLD_ID";
	private static final String NEW_ID = "NEW_ID";
	private static final String TABLE_NAME = "TABLE_NAME";
	
	/**
	 *	Instantiates object of DC Importer
	 * @param request : EDiscoveryRequest
	 */
	public DefaultDCImporter(EDiscoveryRequest request)
	{
		this.request = request;
		loadExportedConfigs();
		
		Object val = this.request.getExtraInfo("import_skip_null_columns");
		this.skipNullValueColumnProcessing = Boolean.parseBoolean(String.valueOf(val));
		LOGGER.log(Level.FINE,"@@@DCM_IMPORT Skip null column processing : {0}" , skipNullValueColumnProcessing);	
	}
	
	/**
	 * Checks whether the current request is a Restart Request
	 * @return boolean
	 */
	protected boolean isRestarted()
	{
		return request.isRestarted();
	}
	
	/**
	 * Checks whether the current request is a ReInit Request
	 * @return boolean
	 */
	public boolean isReInit()
	{
		return !isRestarted() && request.getInitiateType().isReInit();
	}
	
	/**
	 * Returns the column meta information, creating it on first use.
	 * @return ColumnMetaInfo
	 */
	protected ColumnMetaInfo getColumnMetaInfo()
	{
		if(columnMetaInfo == null)
		{
			columnMetaInfo = ColumnMetaInfo.getInstance(this);
		}
		return columnMetaInfo;
	}
	
	/**
	 * Returns the persistence instance used for importing
	 * @return Persistence
	 * @throws Exception
	 */
	public Persistence getPersistenceForImport() throws Exception
	{
		return (Persistence) BeanUtil.lookup("PersistenceLite");
	}
	
	/**
	 * Returns the persistence instance used for importing common space tables (tables with AUTO_ID column as NULL)
	 * @return Persistence
	 * @throws Exception
	 * @deprecated  use {@link #getPersistenceForImportToCommonSpace(java.lang.String)} instead
	 */
	@Deprecated
	public Persistence getPersistenceForImportToCommonSpace() throws Exception
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the persistence instance used for importing common space table (tables with AUTO_ID column as NULL).
	 *
	 *
	 * <p><b> Override this method in the agent module </b></p>
	 *
	 * @param tableName table for which the persistence instance is requested
	 * @return Persistence instance used for importing
	 * @throws Exception
	 */
	public Persistence getPersistenceForImportToCommonSpace(String tableName) throws Exception
	{
		return getPersistenceForImportToCommonSpace();
	}
	
// Generating a temp table unique for zid which is used to map old id with new id
	private String idMappingTableName = null;
	private static String moduleForIdMappingTable;

	/**
	 * Returns the name of the temporary table used to map old ID to new ID generated after import.
	 * Name of temp table  will be DCMIdMapping_&lt;zid&gt;
	 * @return
	 */
	public String createOrGetIdMappingTableName() throws Exception
	{
		if( idMappingTableName == null )
		{
			// checkAndCreateTempTableForIdMapping is synchronized, so only one thread creates the table at a time.
			checkAndCreateTempTableForIdMapping();
		}
		return idMappingTableName;
	}
	
	/**
	 * Returns the name of the temporary table used to map old ID to new ID generated after import.
	 * Name of temp table  will be DCMIdMapping_&lt;zid&gt;
	 * @return
	 */
	public String getIdMappingTableName()
	{
		return  ID_MAPPING_TABLE_BASE_NAME + "_" + request.getZid();
	}
	
	/**
	 * Creates a temporary table to store oldID vs newID mapping.
	 * @throws Exception
	 */
	public synchronized void checkAndCreateTempTableForIdMapping() throws Exception
	{
		if(idMappingTableName != null) {
			LOGGER.log(Level.INFO, "IDMapping Table already created {0}", idMappingTableName);
			return;
		}
		
		String tempTableName = getIdMappingTableName();
		TableDefinition tDef = geIDMappingTableDef(tempTableName);
		String tempTableModule = getModuleForIDMappingTable();
		
		try {
			getPersistenceForImport().createTable(tempTableModule, tDef);
			LOGGER.log(Level.INFO,"@@@DCM_Import IDMapping Table created {0}" ,tempTableName);
		} catch(Exception ex) {
			if(ex.getMessage() != null && (ex.getMessage().contains(tempTableName+" is already defined") || ex.getMessage().contains("already exists"))) {
				LOGGER.log(Level.WARNING, "@@@DCM_Import Skipped creating IDMapping table {0} as table already exists", tempTableName);
			} else {
				throw ex;
			}
		}
		if( MetaDataUtil.getTableDefinitionByName( tempTableName ) == null ) {
			MetaDataUtil.addTableDefinition(tempTableModule, tDef);
			LOGGER.log(Level.INFO,"@@@DCM_Import IDMapping TableDefinition added for {0}" ,tempTableName);
		}
		idMappingTableName = tempTableName;
	}
	
	/**
	 * Returns the module in which the static temp table ID_Mapping will be included
	 * @return
	 * @throws Exception
	 */
	public String getModuleForIDMappingTable() throws Exception {
		if(moduleForIdMappingTable != null) {
			return moduleForIdMappingTable;
		}
		List<String> allModules = null;
		try {
			Set<String> modules = MetaDataUtil.getAllModuleNames();
			allModules = new ArrayList<>(modules);
		} catch (Throwable t) {
			LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Exception while fetching modules : {0}", t);
		}
		if(allModules == null || allModules.isEmpty()) {
			allModules = PersistenceInitializer.getModuleNames();
		}
		allModules.removeAll(DCMigrationUtil.defaultModulesToSkip());
		
		if(!allModules.isEmpty()) {
			// the last remaining module is used
			moduleForIdMappingTable = allModules.get(allModules.size()-1);
			return moduleForIdMappingTable;
		}
		
		throw new EDiscoveryException("no modules found for adding id mapping table");
	}

	/**
	 * Defines a temporary table named &lt;tableName&gt; to store oldID vs newID mapping.
	 * @param tableName
	 * @return
	 */
	public static TableDefinition geIDMappingTableDef(String tableName) {
		TableDefinition tDef = new TableDefinition();
		tDef.setTableName(tableName);
		
		ColumnDefinition oldIDCol = new ColumnDefinition();
		oldIDCol.setColumnName(OLD_ID);
		oldIDCol.setNullable(false);
		oldIDCol.setMaxLength(100);
		oldIDCol.setDataType("CHAR");
		tDef.addColumnDefinition(oldIDCol);
		
		ColumnDefinition newIDCol = new ColumnDefinition();
		newIDCol.setColumnName(NEW_ID);
		newIDCol.setNullable(false);
		newIDCol.setMaxLength(100);
		newIDCol.setDataType("CHAR");
		tDef.addColumnDefinition(newIDCol);
		
		ColumnDefinition tableNameCol = new ColumnDefinition();
		tableNameCol.setColumnName(TABLE_NAME);
		tableNameCol.setMaxLength(200);
		tableNameCol.setDataType("CHAR");
		tDef.addColumnDefinition(tableNameCol);

		PrimaryKeyDefinition pkDef = new PrimaryKeyDefinition();
		pkDef.addColumnName(OLD_ID);
		pkDef.setName(tDef.getTableName()+"_PK");
		pkDef.setTableName(tDef.getTableName());
		tDef.setPrimaryKey(pkDef);

		return tDef;
	}

// Self refer FK mapping
	// A Temporary table to do id mapping for self fk columns. They will be null during the first pass and will be updated in post process
	private String selfFkMappingTempTableName = null;
	private Map<String, Integer> tableFilesCount;
	private DataObject tempDOForFillGenValues;

	/**
	 * Returns the name of the temporary table used to map old ID to new ID for self referring FK columns.
	 * Name of temp table  will be <b>DCMSelfFkMapping_&lt;zid&gt;</b>
	 * @return
	 */
	public String createOrGetSelfFkIdMappingTableName() throws Exception
	{
		if(selfFkMappingTempTableName == null)
		{
			checkAndCreateTempTableForSelfFkMapping();
		}
		return selfFkMappingTempTableName;
	}
	
	/**
	 * Returns the name of the temporary table used to map old ID to new ID for self referring FK columns.
	 * Name of temp table  will be <b>DCMSelfFkMapping_&lt;zid&gt;</b>
	 * @return
	 */
	public String getSelfFkMappingTableName()
	{
		return "DCMSelfFkMapping_"+request.getZid();
	}

	/**
	 * Creates a temporary table to store oldID vs newID mapping for self fk.
	 * @throws Exception
	 */
	public synchronized void checkAndCreateTempTableForSelfFkMapping() throws Exception
	{
		if(selfFkMappingTempTableName != null) {
			LOGGER.log(Level.INFO, "Table {0} already created", selfFkMappingTempTableName);
			return;
		}
		String tempTableName = getSelfFkMappingTableName();
		TableDefinition tDef = DCMigrationUtil.SelfFkMappingTable.geSelfFKMappingTempTableDef(tempTableName);
		String tempTableModule = getModuleForIDMappingTable();
		try {
			getPersistenceForImport().createTable(tempTableModule, tDef);
			LOGGER.log(Level.INFO,"@@@DCM_Import Table {0} created" ,tempTableName);
		} catch(Exception ex) {
			if(ex.getMessage() != null && (ex.getMessage().contains(tempTableName+" is already defined") || ex.getMessage().contains("already exists"))) {
				LOGGER.log(Level.WARNING, "@@@DCM_Import Skipped creating table {0} as table already exists",tempTableName);
			} else {
				throw ex;
			}
		}
		
		if( MetaDataUtil.getTableDefinitionByName( tempTableName ) == null ) {
			MetaDataUtil.addTableDefinition(tempTableModule, tDef);
			LOGGER.log(Level.INFO,"@@@DCM_Import TableDefinition added for {0}" ,tempTableName);
		}
		selfFkMappingTempTableName = tempTableName;
	}

// Method related to table ordering
	/**
	 * Returns the table import order by sorting based on its foreign key relation.
	 * @param tablesToImport : list of export file names
	 * @return updated list of tables in the table import order which will be used to import tables
	 * @throws Exception
	 */
	public List<String> updateTableImportOrder(List<String> tablesToImport) throws Exception
	{
		return PersistenceUtil.sortTables(tablesToImport);
	}
	
	/**
	 * Returns the list of tables to be imported.
	 * @return
	 * @throws Exception
	 */
	public List<String> getTablesToImport() throws Exception
	{
		return getExportedTables();
	}

	/**
	 * Verifies whether the tableName belongs to space other than the user space. (common space)
	 * NOTE: Common Space Tables should have AUTO_ID Column as NULL.
	 * @param tableName
	 * @return
	 */
	public boolean isCommonSpaceTable(String tableName)
	{
		return getCommonSpaceTables().contains(tableName);
	}

	@Deprecated
	public Set<String> getCommonSpaceTables()
	{
		return Collections.emptySet();
	}

	/**
	 * Returns the list of exported tables, derived from the names of the exported sql files.
	 * @return
	 * @throws Exception
	 */
	public List<String> getExportedTables() throws Exception
	{
		List<String> sqlFiles = request.getSqlFiles();
		Set<String> tablesPresent = new HashSet<>();

		for(String file : sqlFiles)
		{
			file = file.replaceFirst("sql/","");
			if(file.contains("_"))
			{
				String tableName = file.substring(0, file.lastIndexOf("_"));
				tablesPresent.add(tableName);
			}
		}
		return new ArrayList<>(tablesPresent);
	}

	protected Map<String, String> getSelfReferringColumns(TableDefinition tableDefinition) {
		return DCMigrationUtil.getSelfReferringFKs(tableDefinition);
	}

	/**
	 * Starts the import process.
	 * @throws Exception
	 */
	public void startImportProcess() throws Exception
	{
		List<String> tablesToImport = getTablesToImport();
		tablesToImport = updateTableImportOrder(tablesToImport);
		validateTables(tablesToImport);
		LOGGER.log(Level.INFO,"@@@DCM_IMPORT Table Import Order {0}" , tablesToImport);
		
		if(isReInit())
		{
			if(validateForCleanupOnReinit()) {
				// This method will process the tables in reverse order
				handleReinitTableImport(tablesToImport);
			}
			cleanupIDMappingTableOnReInit();
		}
		EDiscoveryJobStatus currentStatus = request.getStatus();
		
		switch(currentStatus)
		{
			case WAITING:
			case STARTED:
				request.updateStatus(EDiscoveryJobStatus.SQL_IMPORT);
			case SQL_IMPORT:
				importSQLData(tablesToImport);
				LOGGER.log(Level.INFO, "@@@DCM_Import Request: {0} : {1} Completed", new Object[]{request.getRequestID(), request.getStatus()});
				request.updateStatus(EDiscoveryJobStatus.SQL_POST_PROCESS);
			case SQL_POST_PROCESS:
				postProcessSQLImport();
				LOGGER.log(Level.INFO, "@@@DCM_Import Request: {0} : {1} Completed", new Object[]{request.getRequestID(), request.getStatus()});			
				request.updateStatus(EDiscoveryJobStatus.FILE_IMPORT);
			case FILE_IMPORT:
				importNonSQLData();
				LOGGER.log(Level.INFO, "@@@DCM_Import Request: {0} : {1} Completed", new Object[]{request.getRequestID(), request.getStatus()});
				request.updateStatus(EDiscoveryJobStatus.IMPORT_POST_PROCESS);
			case IMPORT_POST_PROCESS:
				postProcessImport();
				LOGGER.log(Level.INFO, "@@@DCM_Import Request: {0} : {1} Completed", new Object[]{request.getRequestID(), request.getStatus()});
				request.updateStatus(EDiscoveryJobStatus.SCHEDULER_IMPORT);
			case SCHEDULER_IMPORT:
				importSchedulers();
				LOGGER.log(Level.INFO, "@@@DCM_Import Request: {0} : {1} Completed", new Object[]{request.getRequestID(), request.getStatus()});
				request.updateStatus(EDiscoveryJobStatus.COMPLETED);
				break;
			default:
				break;
		}
	}

	/**
	 * Imports SQL data by iterating over the table list created after sorting.
	 * @param tablesToImport: list of export file names
	 * @throws Exception
	 */
	protected void importSQLData(List<String> tablesToImport) throws Exception
	{
		Set<String> processedTables = request.getProcessedTables();
		if(!processedTables.isEmpty()) {
			LOGGER.log(Level.INFO,"@@@DCM_IMPORT Request: {0} Skipping Import for Tables : {1}", new Object[]{request.getRequestID(), processedTables});
		}
		tablesToImport.removeAll(processedTables);
		for(String tableName : tablesToImport)
		{
			LOGGER.log(Level.INFO, "@@@DCM_IMPORT Import Started For Table {0}", tableName);
			try
			{
				boolean isCommonTable = isCommonSpaceTable(tableName);
				Persistence persistence = isCommonTable ? getPersistenceForImportToCommonSpace(tableName) : getPersistenceForImport();
				int startIndex = isRestarted() ? getLastImportedFileIndex(tableName) : 1;
				if( startIndex == 1 ) {
					preProcessTable(tableName);
				}
				importTable(persistence, tableName, startIndex);
				request.updateTableStatus(tableName);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.SEVERE, "@@@DCM_IMPORT Exception during Import for Table " + tableName, e);
				throw e;
			}
			LOGGER.log(Level.INFO, "@@@DCM_IMPORT Import Completed For Table {0}", tableName);
		}
	}

	/**
	 * Finds the last successfully imported file index for the provided table name using the index value of the previous import process that was included in the request meta.
	 * @param tableName
	 * @return
	 */
	protected int getLastImportedFileIndex(String tableName) {
		int index = 1;
		if(tableName.equals(request.getDCExportMeta("import-table"))) {
			Object idx = request.getDCExportMeta("import-table-index");
			if(idx instanceof Integer) {
				index = Integer.parseInt(String.valueOf(idx));
			}
		}
		return index;
	}
	
	/**
	 * Returns the total number of files for a given table using the table name.
	 *
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public int getNumberOfFilesForTable(String tableName) throws Exception {
		if( tableFilesCount == null || tableFilesCount.isEmpty() ) {
			tableFilesCount = getDOFileCount(request);
		}
		return tableFilesCount.getOrDefault(tableName, -1);
	}

	/**
	 * Returns the total number of files for a each table
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Integer> getDOFileCount(EDiscoveryRequest request) throws Exception {
		List<String> sqlFiles = request.getSqlFiles();

		if( ( sqlFiles != null ) && ( !sqlFiles.isEmpty() ) ) {
			Map<String,Integer> result = new HashMap<>();
			for(String file : sqlFiles){
				if(file.contains("_")) {
					file = file.replaceFirst("sql/","").replaceFirst("\\.json","");
					int idx = file.lastIndexOf("_");
					String filePrefix = file.substring( 0, idx );
					int fileIndex = Integer.parseInt(file.substring(idx+1));
					if(result.containsKey(filePrefix)) {
						result.computeIfPresent(filePrefix, (k,v) -> Integer.max(v, fileIndex));
					}
					else {
						result.put(filePrefix,fileIndex);
					}
				}
			}
			LOGGER.log(Level.INFO,"@@@DCM_IMPORT Table Files Count : {0}" , result);
			return result;
		}
		return Collections.emptyMap();
	}

	/**
	 * Imports the data present in the files for a table starting from the <b>startIndex</b> old index to a new index
	 * by converting the DO during the process.
	 * @param persistence : persistence object
	 * @param tableName : Table Name
	 * @param startIndex : index from which import should resume (restart case)
	 * @throws Exception
	 */
	public void importTable(Persistence persistence, String tableName, int startIndex) throws Exception
	{
		boolean isCommonTable = isCommonSpaceTable(tableName);

		TableDefinition tableDef = MetaDataUtil.getTableDefinitionByName(tableName);
		List<String> columns = tableDef.getColumnNames();
		List<String> primaryKeys = tableDef.getPrimaryKey().getColumnList();
		Set<String> uvgColumns = DCMigrationUtil.getUVGColumns(tableDef);
		List<String> fkCols = DCMigrationUtil.getFKAutoIDs(tableDef);
		List<String> customFKs = getImplicitFKColumns(tableName);
		
		Map<String, String> selfFkVsPK = getSelfReferringColumns(tableDef);
		boolean isSelfFkTable = selfFkVsPK.size() > 0;
		int totalFiles = getNumberOfFilesForTable(tableName);
		
		request.addDCExportMeta("import-table", tableName);
		
		for(int fileIndex = startIndex ; fileIndex <= totalFiles ; fileIndex++)
		{
			request.addDCExportMeta("import-table-index", fileIndex);
			if(totalFiles > 1 && fileIndex < totalFiles) {
				request.storeObjectInFile();
			}
			DataObject oldDataObj = getDataObjectFromFile(tableName, fileIndex);
			if(oldDataObj == null || oldDataObj.isEmpty()) {
				break;
			}

			// process for FK columns
			for(String fkCol : fkCols){
				bulkLoadIDMappingCache(oldDataObj, tableName, fkCol);
			}

			initIDMappingDO();
			if(isSelfFkTable) {
				initSelfFKTempDO();
			}
			
			DataObject newDataObj = persistence.constructDataObject();
			Iterator rowsItr = oldDataObj.getRows(tableName);
			
			while(rowsItr.hasNext())
			{
				Row row = (Row) rowsItr.next();
				Row newRow = new Row(tableName);
				
				if(!uvgColumns.isEmpty()){
					fillAutoIDColumns(persistence, newRow, isCommonTable);
				}
				
				for(String column : columns)
				{
					String colDataType = tableDef.getColumnType(column);
					Object oldValueObj = row.get(column);
					
					if(oldValueObj == null)
					{
						ColumnDefinition colDef = tableDef.getColumnDefinitionByName(column);
						handleColumnWithNullValue(newRow, column, colDef);
						continue;
					}
					
					switch (colDataType) {
						case "DATE":
						case "DATETIME":
						case "TIME": {
							Object date = handleDateTimeColumn(oldValueObj);
							newRow.set(column, date);
							break;
						}
						default: {
							boolean isPk = primaryKeys.contains(column);
							boolean isFk = fkCols.contains(column) || customFKs.contains(column);
							boolean isUVH = uvgColumns.contains(column);
							boolean isSelfFkCol = isSelfFkTable && selfFkVsPK.containsKey(column);
							
							if (!isFk && !isUVH) {
								newRow.set(column, oldValueObj);
								break;
							}
							String oldValue = String.valueOf(oldValueObj);
							String newValue = oldValue;
							
							if (isFk) {
								newValue = getEquivalentIDForOldID(tableName, column, oldValueObj);
								if (newValue == null) {
									if (isSelfFkCol) {
										newValue = saveOldIdForSelfFkTable(tableName, column, selfFkVsPK.get(column), oldValue,
												newRow);
									} else {
										newValue = handleMissingForeignKeyMapping(tableName, column, oldValue);
									}
								}
							} else if (isUVH) {
								newValue = getNewUHV(tableName, column, oldValueObj, newRow);
								if (isPk) {
									if (!EDUtil.isValid(newValue)) {
										throw new EDiscoveryException(
												"invalid value for uvh & pk column " + column + " in table " + tableName);
									}
									saveNewIDForOldID(tableName, column, oldValue, newValue + "");
								}
							}
							
							Object newValueObj = handleNumberColumn(colDataType, newValue);
							newRow.set(column, newValueObj);
						}
					}
				}
				
				updateIamIds(tableName, newRow);
				
				processRecord(tableName, newRow);
				newDataObj.addRow(newRow);
			}
			
			if(isSelfFkTable) {
				addSelfFKIdMappingDOtoDB(newDataObj);
			}
			processImportBatch(tableName,newDataObj);
			
			LOGGER.log(Level.FINE, "@@@DCM_IMPORT Original DataObject {0}", oldDataObj);
			LOGGER.log(Level.FINE,"@@@DCM_IMPORT New DataObject {0}", newDataObj);
			
			persistence.add(newDataObj);
			addIDMappingDOtoDB(newDataObj);
		}

		if(isSelfFkTable) {
			request.addDCExportMeta("import-table-index", totalFiles+1);
			request.storeObjectInFile();
			
			postProcessTableForSelfFk(persistence, tableName, selfFkVsPK);
		}
	}

	/**
	 * Reads the exported json file with the provided table name and file index from the dc and converts it to a DataObject and provides the DataObject as the output.
	 *
	 * @param tableName
	 * @param fileIndex
	 * @return
	 * @throws Exception
	 */
	protected DataObject getDataObjectFromFile(String tableName, int fileIndex) throws Exception
	{
		String fileName = "sql/" + tableName+"_"+fileIndex+".json";
		InputStream in = request.getInputStream(fileName);
		try (ObjectInputStream ois = new ObjectInputStream(in) ) {
			return (DataObject) ois.readObject();
		} catch (Exception e) {
			if( _resetTableMetaDigest(tableName) ) {
				LOGGER.log(Level.SEVERE, "@@@DCM_IMPORT DataObject deserialization failed : {0}" , e.toString());
				LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Retrying deserialization after resetting Table MetaDigest : {0}" , tableName);
				in = request.getInputStream(fileName);
				try (ObjectInputStream ois = new ObjectInputStream(in) ) {
					return (DataObject) ois.readObject();
				} catch (Exception e2) {
					_processDeserializeException(tableName);
					throw e2;
				}
			} else {
				_processDeserializeException(tableName);
				throw e;
			}
		}
	}
	
	protected void _processDeserializeException( String tableName ) {
		try {
			TableDefinition td = MetaDataUtil.getTableDefinitionByName( tableName );
			if( td != null ) {
				try {
					LOGGER.log(Level.SEVERE, "@@@DCM Import Table Deserialization failure. Table: {0} MetaDigest {1} \n {2}", new Object[] { tableName, td.metaDigestWithDataType(), td.toString() } );
				}catch( Throwable e) {
				}
				request.writeFile( tableName + "_table_definitions.log", td.toString().getBytes(), true );
				String metaTxt = DefaultDCExporter._getColumnMetaDigestInfo(td);
				request.writeFile( tableName + "_table_meta_digest.log" , metaTxt.getBytes() , true );
			}
		} catch( Throwable e ) {
		}
	}
	
	protected boolean _resetTableMetaDigest( String tableName ) {
		try {
			TableDefinition td = MetaDataUtil.getTableDefinitionByName( tableName );
			long oldDigest = td.metaDigestWithDataType();
			td.resetMetaDigest();
			long newDigest = td.metaDigestWithDataType();
			LOGGER.log(Level.INFO, "@@@DCM Import DEBUG. Resetting Table MetaDigest for table {0}. OldDigest:{1}, NewDigest: {2}", new Object[] {tableName, oldDigest, newDigest } );
			return true;
		} catch( Throwable e ) {
			LOGGER.log(Level.WARNING, "@@@DCM Import Exception when resetting metaDigest", e);
		}
		return false;
	}

	/**
	 * Fills the ColumnDefinitions whose default value is UVG.
	 * @param persistence : Persistence instance to call persistence API that fills the UVG column
	 * @param newRow : new Row object in which generated column should be filled
	 * @throws DataAccessException
	 */
	public void fillAutoIDColumns(Persistence persistence, Row newRow, boolean isCommonTable) throws DataAccessException{
		if(isCommonTable) {
			if(tempDOForFillGenValues == null) {
				tempDOForFillGenValues = new WritableDataObject();
			}
			try {
				tempDOForFillGenValues.addRow(newRow);
				persistence.fillGeneratedValues(tempDOForFillGenValues);
			}
			finally {
				tempDOForFillGenValues.deleteRow(newRow);
			}
		}
		else {
			DataAccess.generateValues(newRow);
		}
	}

	/**
	 * Return the new Value for UVH column based on its old UVH value.
	 * @param tableName : Table Name
	 * @param column : UVH column name
	 * @param oldUHV : old UVH value
	 * @param newRow : new Row object in which generated column should be filled
	 * @return new UVH Value
	 */
	@Deprecated
	protected String getNewUHV(String tableName, String column, String oldUHV, Row newRow) 
	{
		return String.valueOf(newRow.get(column));
	}
	
	protected String getNewUHV(String tableName, String column, Object oldUHV, Row newRow) throws Exception
	{
		return getNewUHV(tableName, column, String.valueOf(oldUHV), newRow);
	}
	
	/**
	 * Handles a foreign key value for which no new ID was found. By default an exception is thrown.
	 * @param tableName : Table Name
	 * @param column : Column Name
	 * @param oldValue : old value of the foreign key column
	 * @return value to be used for the column
	 * @throws Exception
	 */
	protected String handleMissingForeignKeyMapping(String tableName, String column, String oldValue) throws Exception
	{
		throw new EDiscoveryException("equivalent id not found for fk.Table:"+tableName+" Column:"+column +" OldValue:"+oldValue);
	}
	
	/**
	 * This map includes all custom FK columns which the DC has to convert. The <b>key</b> includes the table name and the <b>value</b> will be the list of Column names in that table which needs to be handled by DC.
	 * @return
	 */
	public Map<String, List<String>> getCustomFKColumns()
	{
		return Collections.emptyMap();
	}
	
	/**
	 * This map includes all zuid columns which the DC has to convert. The <b>key</b> includes the table name and the <b>value</b> will be the list of Column names in that table which needs to be handled by DC.
	 * @return
	 */
	public Map<String, List<String>> getZuidColumns()
	{
		return Collections.emptyMap();
	}
	
	/**
	 * This map includes all zoid columns which the DC has to convert. The <b>key</b> includes the table name and the <b>value</b> will be the list of Column names in that table which needs to be handled by DC.
	 * @return
	 */
	public Map<String, List<String>> getZOIDColumns()
	{
		return Collections.emptyMap();
	}
	
	/**
	 * This map includes all zsoid columns which the DC has to convert. The <b>key</b> includes the table name and the <b>value</b> will be the list of Column names in that table which needs to be handled by DC.
	 * @return
	 */
	public Map<String, List<String>> getZSOIDColumns()
	{
		return Collections.emptyMap();
	}
	
	/**
	 * This map includes all zaaid columns which the DC has to convert. The <b>key</b> includes the table name and the <b>value</b> will be the list of Column names in that table which needs to be handled by DC.
	 * @return
	 */
	public Map<String, List<String>> getZAAIDColumns()
	{
		return Collections.emptyMap();
	}
	
	/**
	 * This map includes all zgroupid columns which the DC has to convert. The <b>key</b> includes the table name and the <b>value</b> will be the list of Column names in that table which needs to be handled by DC.
	 * @return
	 */
	public Map<String, List<String>> getZGROUPIdColumns(){
		return Collections.emptyMap();
	}

	public Map<String, List<String>> getClientZUIDColumns() {
		return Collections.emptyMap();
	}

	public Map<String, List<String>> getClientZOIDColumns() {
		return Collections.emptyMap();
	}

	public Map<String, List<String>> getClientZAAIDColumns() {
		return Collections.emptyMap();
	}

	public Map<String, List<String>> getClientACPSecretColumns() {
		return Collections.emptyMap();
	}


	public List<String> getImplicitFKColumns(String tableName)
	{
		return getColumnMetaInfo().getImplicitFKColumns(tableName);
	}

	public void updateIamIds(String table, Row row){
		Map<EDUtil.IAM_MAPPING_KEYS, List<String>> zidTypeVsColumns = getColumnMetaInfo().getIAMIDFieldColumnsMeta(table);
		if(zidTypeVsColumns != null){
			for (EDUtil.IAM_MAPPING_KEYS type : zidTypeVsColumns.keySet()){
				List<String> columns = zidTypeVsColumns.get(type);
				updateIAMIDColumn(row, columns, type);
			}
		}
	}
	
	public void updateIAMIDColumn(Row row, List<String> columns, EDUtil.IAM_MAPPING_KEYS zidKey) {
		for(String col : columns){
			Object oldValue = row.get(col);
			if(oldValue != null){
				String newValue = getEquivalentIAMZID(zidKey.getKey(), String.valueOf(oldValue));
				if(EDUtil.isValid(newValue)){
					row.set(col, newValue);
				}
				else{
					handleMissingIAMID(row, col, zidKey, oldValue);
				}
			}
		}
	}

	public void handleMissingIAMID(Row row, String column, EDUtil.IAM_MAPPING_KEYS zidKey, Object oldValue) {
	}

// Methods to handle Row from DO
	/**
	 * This method will be called after each row is processed, before it is added to the DO
	 * @param tableName: Table Name
	 * @param tableRow: new Row
	 */
	protected void processRecord(String tableName, Row tableRow) throws Exception
	{
		
	}

// Constants and methods related to Export configs
	private TimeZone exportedTimeZone = null;
	private long lastExportedAutoID = -1;

	/**
	 * Loads all the variables that are used while exporting the configs
	 */
	private void loadExportedConfigs()
	{
		Map<String, Object> exportMeta = request.getDcExportMeta();
		exportedTimeZone = getExportedTimeZoneFromMeta();
		lastExportedAutoID = (Long) exportMeta.getOrDefault("LAST_AUTO_ID",-1L);
	}

	/**
	 * Reads the TimeZone value using the exported meta information.
	 * @return exportedTimeZone
	 */
	protected TimeZone getExportedTimeZoneFromMeta()
	{
		Map<String, Object> exportMeta = request.getDcExportMeta();
		String expTzID = (String) exportMeta.get("exp_tz");
		if(EDUtil.isValid(expTzID)) {
			return TimeZone.getTimeZone(expTzID);
		}
		return TimeZone.getDefault();
	}

	/**
	 * Returns the last used auto_id value in the export process
	 * @return
	 */
	protected long getLastExportedAutoID()
	{
		return lastExportedAutoID;
	}

// Variables and methods to handle IAM IDs
	private final Map<String,Map<String, String>> iamZIDMapping = new HashMap<>(EDUtil.IAM_MAPPING_KEYS.values().length);
	private boolean isIAMMappingLoaded;
	private String newClientPortalACPSecret = null; // only one portal is handled

	public Map<String,Map<String, String>> getIAMZidMapping() {
		if(!isIAMMappingLoaded) {
			synchronized (iamZIDMapping) {
				if(!isIAMMappingLoaded) {
					try {
						loadIAMFile();
						isIAMMappingLoaded = true;
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		return iamZIDMapping;
	}

	private void loadIAMFile() throws Exception {
		JSONObject iamJson = request.getIamMappingJSON();
		Iterator<String> itr = iamJson.keys();
		while (itr.hasNext()){
			String key=itr.next();
			JSONObject ids = iamJson.getJSONObject(key);
			if(EDUtil.IAM_MAPPING_KEYS.CLIENT_PORTALS.getKey().equals(key))
			{
				loadClientPortalIAMMapping(ids);
			}
			else
			{
				Map<String, String> idMap = new HashMap<>(ids.length());
				Iterator<String> itr2 = ids.keys();
				while ( itr2.hasNext() ) {
					String oldID = itr2.next();
					idMap.put(oldID, ids.optString(oldID));
				}
				iamZIDMapping.putIfAbsent(key, idMap);
			}
		}
	}
	private void loadClientPortalIAMMapping(JSONObject clientPortalMapping){
		String srcZid = request.getEquivalentOldZID();
		JSONArray portalArray = clientPortalMapping.optJSONArray(srcZid);
		if(portalArray == null){
			return;
		}
		for(int i=0; i < portalArray.length(); i++){
			String portalStr = portalArray.optString(i);
			JSONObject portalObj = new JSONObject(portalStr);
			// for each portal object
			Iterator<String> itr = portalObj.keys();
			while ( itr.hasNext() ) {
				String key = itr.next();
				Object val = portalObj.get(key);
				if(val instanceof String && EDUtil.IAM_MAPPING_KEYS.CLIENT_ACPSECRET.getKey().equals(key) ){
					newClientPortalACPSecret = (String) val;
				}
				else if(val instanceof JSONObject){
					JSONObject portalMapping = (JSONObject)val;
					Map<String, String> idMap = iamZIDMapping.computeIfAbsent(key,(e) -> new HashMap<>(portalMapping.length()));
					Iterator<String> itr2 = portalMapping.keys();
					while ( itr2.hasNext() ) {
						String oldID = itr2.next();
						idMap.put(oldID, portalMapping.optString(oldID));
					}
				}
			}
		}
	}
	
	protected String getEquivalentIAMZID(String type, String oldId) {
		Map<String,Map<String, String>> zidMap = getIAMZidMapping();
		if(zidMap.containsKey(type))
		{
			return zidMap.get(type).get(oldId);
		}
		else {
			boolean isACPSecret = EDUtil.IAM_MAPPING_KEYS.CLIENT_ACPSECRET.getKey().equals(type);
			if(isACPSecret) {
				return newClientPortalACPSecret;
			}
			else {
				return null;
			}
		}
	}

	public void preProcessImport() throws Exception
	{
		
	}

// Cleanup on Reinit
	/**
	 * Cleans up the IDMapping table and selfFK id mapping table during the reinit. If any export table needs to be cleaned up, this method can be overridden and included to the super.
	 * @throws Exception
	 */
	public void cleanupIDMappingTableOnReInit() throws Exception
	{
		String idMappingTable = createOrGetIdMappingTableName();
		cleanUpTableData(idMappingTable);
		
		String selfFkIdMappingTable = createOrGetSelfFkIdMappingTableName();
		cleanUpTableData(selfFkIdMappingTable);
	}
	
	public void preProcessTable( String tableName ) throws Exception {
	}
	
	/**
	 * Reverse iterator method to delete all possible rows added in the reinit scenario to remove any indirect unique key voilation.
	 * @param tables : list of file names
	 * @throws Exception
	 */
	protected void handleReinitTableImport(List<String> tables) throws Exception
	{
		if(! isReInit()) {
			return;
		}
		for(int i=tables.size()-1; i>=0; i--)
		{
			String table = tables.get(i);
			if(!isCommonSpaceTable(table))
			{
				cleanUpTableData(table);
			}
			else
			{
				cleanUpCommonSpaceTableData(table);
			}
		}
	}

	/**
	 * Returns a boolean value which is true if it qualifies for delete to take place in any table from the previous import action. It checks if a row is present in the idmapping table and if it is, it checks whether its old and new ID values are positive.
	 * @return true if it qualifies for cleanup
	 * @throws Exception
	 */
	protected boolean validateForCleanupOnReinit() throws Exception
	{
		String idTableName = createOrGetIdMappingTableName();
		
		SelectQuery sQry = new SelectQueryImpl(Table.getTable(idTableName));
		sQry.addSelectColumn(Column.getColumn(idTableName,"*"));
		sQry.addSortColumn(new SortColumn(Column.getColumn(idTableName, OLD_ID), false));
		sQry.setRange(new Range(0,1));
		
		try
		{
			DataObject dObj = getPersistenceForImport().get(sQry);
			
			if(dObj == null)
				return false;
			
			Row row = dObj.getFirstRow(idTableName);
			
			if(row == null)
				return false;
			
			String oldIDValue = String.valueOf(row.get(OLD_ID));
			String newIDValue = String.valueOf(row.get(NEW_ID));
			if(Long.parseLong(oldIDValue)<=0 || Long.parseLong(newIDValue)<=0) {
				LOGGER.log(Level.WARNING,"@@@DCM_IMPORT Reinit-Validation Failed: Invalid Values in id-mapping table" );
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"@@@DCM_IMPORT Exception in Reinit-Validation" ,e);
		}
		return false;
	}
	
	/**
	 * Performs deletion operation using <b> cleanUpTableData(String, DeleteQuery) </b>.
	 * <br/>How to Override:
	 * <br/>Create a new Delete Query for &lt;table_name&gt; with the criteria as &lt;UserControl_ZUID = value&gt; and calling this method with the newly created Delete Query.
	 * @param tableName : Table Name
	 * @throws Exception
	 */
	protected void cleanUpTableData(String tableName) throws Exception
	{
		DeleteQuery dq = new DeleteQueryImpl(tableName);
		cleanUpTableData(tableName,dq);
	}
	
	/**
	 * Performs delete operation for the provided query in the target zid.
	 * @param tableName : Table Name
	 * @param deleteQuery : Delete Query Fired to cleanup
	 * @throws Exception
	 */
	protected void cleanUpTableData(String tableName, DeleteQuery deleteQuery) throws Exception {
		int limit = 1000;
		deleteQuery.setLimit(limit);
		int totalDeletedRows = 0;
		try {
			int rowsDeleted;
			do {
				rowsDeleted = getPersistenceForImport().delete(deleteQuery);
				totalDeletedRows += rowsDeleted;
			}while (limit == rowsDeleted);
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"@@@DCM_IMPORT Exception in data cleanup for table:"+tableName, e);
		}
		if(totalDeletedRows > 0) {
			LOGGER.log(Level.INFO,"@DCM_IMPORT TableCleanup: {0} rows deleted in table {1}", new Object[]{totalDeletedRows, tableName});
		}
	}
	
	/**
	 * Common space table cleanup context should be handled specially and this method should be overridden.
	 * @param tableName : Table Name
	 */
	protected void cleanUpCommonSpaceTableData(String tableName) {
	}

// Validation Methods
	/**
	 * Performs Validation on tables to be imported. Currently it does one validation to determine whether user space table has UVHEngine Columns (AUTO_ID).
	 *
	 * @param tablesToImport
	 * @throws Exception
	 */
	private void validateTables(List<String> tablesToImport) throws Exception {
		for (String table : tablesToImport) {
			boolean isCommonTable = isCommonSpaceTable(table);
			if(!isCommonTable){
				validateAutoIDColumnInTable(table);
			}
		}	
	}
	
	/**
	 * Checks whether the table has an UVHEngine Column (AUTO_ID). This is needed for cleanup on reinit logic.
	 * @param tableName
	 * @throws Exception
	 */
	protected void validateAutoIDColumnInTable(String tableName) throws Exception
	{
		ColumnDefinition scopeColumn = SASUserScopingEngine.getScopeColumn(Collections.singletonList(tableName));
		if(scopeColumn == null) {
			throw new EDiscoveryException("No AUTO_ID Column present in the user space table. TableName:"+tableName+". Cleanup on Reinit should be handled for the table by adding the criteria for the delete query by overriding 'cleanUpTableData'.");
		}
	}

// IDMapping Table Methods
	/**
	 * Stores the row details of the self referring fk columns in the self-fk temp table.
	 * @param table : Table Name
	 * @param fkColumn : Column Name
	 * @param pkColumn : Primary Key column name used to identify a row.
	 * @param oldValue : It stores oldValue of self fk and newValue as NULL
	 * @param newRow :
	 * @return
	 * @throws Exception
	 */
	protected String saveOldIdForSelfFkTable(String table, String fkColumn, String pkColumn, String oldValue, Row newRow) throws Exception
	{
		// rows are collected per file and stored in DB once the file is processed
		if( selfFkIdMappingDObj != null ) {
			Row row = new Row(createOrGetSelfFkIdMappingTableName());
			row.set(TABLE_NAME, table);
			String pk = String.valueOf(newRow.get(pkColumn));
			row.set("PK_ID", pk);
			row.set("FK_COL", fkColumn);
			row.set(OLD_ID, oldValue);
			selfFkIdMappingDObj.addRow(row);
		}
		return null;
	}

	/**
	 * Initiates a size-limited cache to store old ID and new ID lookup.
	 */
	private final LRUCacheMap<String ,String> idMappingCache = new LRUCacheMap<>(20_000, 1000, 10, TimeUnit.MINUTES);
	private boolean skipNullValueColumnProcessing;

	/**
	 * Stores the new id for old id(replaced) in provided directory format.
	 * @param tableName : Table Name
	 * @param columnName : Column Name
	 * @param oldID : Old ID
	 * @param newID : New ID
	 * @throws Exception
	 */
	protected void saveNewIDForOldID(String tableName, String columnName, String oldID, String newID) throws Exception
	{
		Row row = new Row(createOrGetIdMappingTableName());
		row.set(OLD_ID, oldID);
		row.set(NEW_ID, newID);
		row.set(TABLE_NAME, tableName);
		idMappingDObj.addRow(row);
		
		// updating new value in cache
		idMappingCache.put(oldID, newID);
	}
	
	/**
	 * iterates over the DO's first and last rows to derive the old-id range and the parent table containing these ids and loads the bulk ids into the local cache.
	 *
	 * @param dO
	 * @param tableName
	 * @param fkCol
	 * @throws Exception
	 */
	protected void bulkLoadIDMappingCache(DataObject dO, String tableName, String fkCol) throws Exception {
		if(dO.size(tableName) < 2){
			return;
		}
		Row[] rows = getFirstAndLastRow(dO, tableName);
		if(rows == null){
			return;
		}
		String start = String.valueOf ( rows[0].get(fkCol) );
		String end = String.valueOf ( rows[1].get(fkCol) );
		
		if(!EDUtil.isValid(start) || !EDUtil.isValid(end)){
			return;
		}
		String[] idRange = {start,end};
		String parentTable = DCMigrationUtil.getParentTable(tableName, fkCol);
		bulkLoadIDMappingCache(idRange, parentTable);
	}
	
	/**
	 * generates criteria for a given idrange at the table name if provided
	 *
	 * @param start
	 * @param end
	 * @param tableName
	 * @return
	 */
	private Criteria idRangeToCriteria(String start, String end, String tableName) {
		String idTableName = getIdMappingTableName();
		// comparator 14: between, 0: equal
		Criteria criteria = new Criteria(Column.getColumn(idTableName, OLD_ID), new String[]{start, end}, 14);
		if(EDUtil.isValid(tableName)){
			criteria = criteria.and(new Criteria(Column.getColumn(idTableName, TABLE_NAME), tableName, 0));
		}
		return criteria;
	}
	
	/**
	 * Executes a single query to load the given idRange details into the local cache
	 *
	 * @param idRanges
	 * @param parentTableName
	 * @throws Exception
	 */
	private void bulkLoadIDMappingCache(String[] idRanges, String parentTableName) throws Exception {
		String idTableName = createOrGetIdMappingTableName();
		SelectQuery sq = new SelectQueryImpl(Table.getTable(idTableName));
		sq.addSelectColumn(Column.getColumn(idTableName,"*"));
		Criteria idRangeCriteria = idRangeToCriteria(idRanges[0], idRanges[1], parentTableName);
		sq.setCriteria(idRangeCriteria);
		DoIterator doIter = new DoIterator(getPersistenceForImport(),sq,10000);
		while (doIter.hasNext()) {
			DataObject dObj = doIter.next();
			if(dObj == null){
				break;
			}
			Iterator<Row> rowsItr = dObj.getRows(idTableName);
			while(rowsItr.hasNext()){
				Row row = rowsItr.next();
				String oldValue = String.valueOf(row.get(OLD_ID));
				String newValue = String.valueOf(row.get(NEW_ID));
				idMappingCache.put(oldValue, newValue);
			}
		}
		
	}

	private Row[] getFirstAndLastRow(DataObject dO, String tableName) {
		// NOTE WritableDataObject does not provide direct access to the raw list of rows and iterating
		// over all rows is costly for large data, so reflection is used to access the first and last row.
		Row[] rows = null;
		try {
			Method method = WritableDataObject.class.getDeclaredMethod("getRowsFor", String.class);
			method.setAccessible(true);

			List allRows = (List) method.invoke(dO, tableName);
			rows = new Row[2];
			rows[0] = (Row) allRows.get(0);
			rows[1] = (Row) allRows.get(allRows.size() - 1);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
		return rows;
	}

	/**
	 * Returns equivalent ID for the provided oldID.
	 * @param tableName : Table Name
	 * @param columnName : Column Name
	 * @param oldID : oldID
	 * @return equivalent new ID
	 * @throws Exception
	 */
	private String getEquivalentIDForOldID(String tableName, String columnName, String oldID) throws Exception
	{
		String idTableName = createOrGetIdMappingTableName();
		//searching in cache
		if(idMappingCache.containsKey(oldID)) {
			return idMappingCache.get(oldID);
		}

		SelectQuery sQry = new SelectQueryImpl(Table.getTable(idTableName));
		sQry.addSelectColumn(Column.getColumn(idTableName,"*"));
		Criteria crt = new Criteria(Column.getColumn(idTableName, OLD_ID), oldID, 0);
		sQry.setCriteria(crt);
		sQry.setRange(new Range(0,1));
		
		DataObject dObj = getPersistenceForImport().get(sQry);
		String newValue = null;
		if(dObj != null && (!dObj.isEmpty())) {
			Row row = dObj.getRow(idTableName);
			if(row != null)
				newValue = String.valueOf(row.get(NEW_ID));
		}
		
		// updating new value in cache
		if(newValue != null) {
			idMappingCache.put(oldID, newValue);
		}

		return newValue;
	}

	/**
	 * Returns equivalent ID for the provided oldID.
	 * @param tableName : Table Name
	 * @param columnName : Column Name
	 * @param oldID : old ID
	 * @return equivalent new ID
	 * @throws Exception
	 */
	public String getEquivalentIDForOldID(String tableName, String columnName, Object oldID) throws Exception
	{
		return getEquivalentIDForOldID(tableName, columnName, String.valueOf(oldID));
	}
	
	/**
	 * Converts the Time/Date value based on the time and returns it.
	 * @param oldObject : old Time Value
	 * @return converted Time value
	 */
	protected Object handleDateTimeColumn(Object oldObject) {
		if(oldObject instanceof Date) {
			Date oldTime = (Date) oldObject;
			long newTime = DCMigrationUtil.convertToTimeZone(exportedTimeZone, oldTime.getTime());
			if (oldObject instanceof Timestamp) {
				return new Timestamp(newTime);
			} else if (oldObject instanceof Time) {
				return new Time(newTime);
			}
			return new Date(newTime);
		}
		return oldObject;
	}
	
	/**
	 * Returns the number in its appropriate datatype
	 * @param colDataType : column Datatype
	 * @param newValue : newValue to be converted
	 * @return converted appropriate object
	 */
	protected Object handleNumberColumn(String colDataType, String newValue) {
		if(EDUtil.isValid(newValue)) {
			switch (colDataType) {
				case "BIGINT":
					return Long.parseLong(newValue);
				case "INTEGER":
				case "TINYINT":
					return Integer.parseInt(newValue);
				default:
					break;
			}
		}
		return newValue;
	}
	
	/**
	 * handles and returns the new value for the column (which has being read from the previous data export) which has null as its value.
	 * @param newRow
	 * @param column
	 * @param colDef : Column Definition
	 */
	protected void handleColumnWithNullValue( Row newRow, String column, ColumnDefinition colDef) {
		// NOTE: Column with null values should be skipped if the request extra info 'import_skip_null_columns' is set to true.
		// Then the column will be inserted with its default value during Import.
		if( skipNullValueColumnProcessing ){
			return;
		}
		if ( colDef != null && colDef.isNullable() ) {
			newRow.set(column, null);
		}
	}

// Datastructures used for temp storage during import action
	private DataObject idMappingDObj;
	private DataObject selfFkIdMappingDObj;

	/**
	 * Initiates a dataobject to store the id mapping information during import.
	 * @throws Exception
	 */
	private void initIDMappingDO() throws Exception{
		idMappingDObj = getPersistenceForImport().constructDataObject();
	}

	/**
	 * Initiates a dataobject to store the self fk mapping information during import.
	 * @throws Exception
	 */
	private void initSelfFKTempDO() throws Exception {
		selfFkIdMappingDObj = getPersistenceForImport().constructDataObject();
	}
	
	/**
	 * Adds the dataobject holding the id mapping information to the DB.
	 * @throws Exception
	 */
	private void addIDMappingDOtoDB(DataObject dObj) throws Exception{
		LOGGER.log(Level.FINE,"@@@DCM_IMPORT ID-Mapping DataObject {0}", idMappingDObj);
		getPersistenceForImport().add(idMappingDObj);
	}
	
	/**
	 * Adds a dataobject to store the self fk mapping information persistently.
	 * @throws Exception
	 */
	private void addSelfFKIdMappingDOtoDB(DataObject dObj) throws Exception {
		if(selfFkIdMappingDObj != null){
			LOGGER.log(Level.FINE,"@@@DCM_IMPORT SelfFK ID-Mapping DataObject {0}", selfFkIdMappingDObj);
			getPersistenceForImport().add(selfFkIdMappingDObj);
		}
	}

// Methods related to self referencing fk that needs a post process to update it in the actual table.
	/**
	 * Updates new value in all rows where the column is null and whose ids are present in the self fk temp table. The old Value is retrieved from the temp table and the corresponding newID is retrieved from the idmapping table and it is updated in the self fk column of the actual table.
	 * @param persistence
	 * @param tableName : TableName
	 * @param selfFkVsPK : PK of self fk table (this is required to update the post changes)
	 * @throws Exception
	 */
	protected void postProcessTableForSelfFk(Persistence persistence, String tableName, Map<String, String> selfFkVsPK) throws Exception {
		Map<String, Map<String, String>> tempTableData = getSelfFkIDMappingFromDB(tableName);
		
		Object[] pkIds = tempTableData.values().stream().flatMap(e -> e.keySet().stream()).distinct().toArray();

		SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
		sq.addSelectColumn(Column.getColumn(tableName, "*"));

		String selfFkParent = selfFkVsPK.values().stream().findFirst().get();
		Criteria criteria = getCriteraForSelfReferringRowsToBeProcessed(tableName, selfFkParent, pkIds, selfFkVsPK.keySet());
		sq.setCriteria(criteria);
		DoIterator doIter = new DoIterator(persistence, sq, 1000);
		while (doIter.hasNext()) {
			DataObject dObj = doIter.next();
			if (dObj == null) {
				break;
			}
			Iterator rowItr = dObj.getRows(tableName);
			while (rowItr.hasNext()) {
				Row row = (Row) rowItr.next();
				String pkId = String.valueOf(row.get(selfFkParent));
				for (String selfFkCol : selfFkVsPK.keySet()) {
					Object oldColVal = row.get(selfFkCol);
					if (oldColVal == null && tempTableData.containsKey(selfFkCol)) {
						String oldId = tempTableData.get(selfFkCol).get(pkId);
						if (oldId != null) {
							String newId = getEquivalentIDForOldID(tableName, selfFkCol, oldId);
							if (newId == null) {
								// the column is left null when no mapping is found
								LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Equivalent id not found for table {0} column {1} old-id {2}", new Object[]{tableName, selfFkCol, oldId});
								continue;
							}
							// newId is parsed as long, so only numeric (AUTO_ID) self fk columns are supported
							long newIdLong = Long.parseLong(newId);
							row.set(selfFkCol, newIdLong);
						}
					}
				}
				dObj.updateRow(row);
			}
			LOGGER.log(Level.INFO, "@@@DCM_IMPORT Self Fk Updated DO : {0}", dObj);
			persistence.update(dObj);
		}
	}

	/**
	 * Returns the data stored in the temp table as fk column vs ( new pk : old value ).
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	protected Map<String, Map<String, String>> getSelfFkIDMappingFromDB(String tableName) throws Exception
	{
		String tempTable = createOrGetSelfFkIdMappingTableName();
		SelectQuery sq = new SelectQueryImpl(Table.getTable(tempTable));
		sq.addSelectColumn(Column.getColumn(tempTable,"*"));
		Criteria crt = new Criteria(Column.getColumn(tempTable, TABLE_NAME), tableName, 0);
		sq.setCriteria(crt);
		
		DoIterator doIter = new DoIterator(getPersistenceForImport(),sq,1000);
		
		Map<String, Map<String, String>> tempTableData = new HashMap<>();
		
		while (doIter.hasNext())
		{
			DataObject dObj = doIter.next();
			if(dObj == null)
				break;
			
			Iterator rowItr = dObj.getRows(tempTable);
			
			while (rowItr.hasNext()) {
				Row row = (Row) rowItr.next();
				
				String fkColName = (String) row.get("FK_COL");
				String oldId = (String) row.get(OLD_ID);
				String pkId = (String) row.get("PK_ID");
				
				tempTableData.computeIfAbsent(fkColName, e-> new HashMap<>()).put(pkId, oldId);
			}			
		}
		
		return tempTableData;
	}
	
	/**
	 * Returns a criteria which selects the rows where any of the specified child columns is null and the parent column is present in the specified ids.
	 * @param tableName
	 * @param parentCol
	 * @param ids
	 * @param childColumns
	 * @return
	 */
	private Criteria getCriteraForSelfReferringRowsToBeProcessed(String tableName, String parentCol, Object[] ids, Set<String> childColumns) {
		Criteria nullFkCriteria = null;
		for(String selfFkCol : childColumns){
			// comparator 0: equal
			Criteria crt = new Criteria(Column.getColumn(tableName,selfFkCol), null, 0);
			nullFkCriteria =  (nullFkCriteria == null) ? crt : nullFkCriteria.or(crt);
		}
		
		// comparator 8: in
		Criteria pkCriteria = new Criteria(Column.getColumn(tableName,parentCol), ids, 8);
		return pkCriteria.and(nullFkCriteria);
	}

// Import Methods
	/**
	 * Hook to do further processing on each imported batch before it is added.
	 * @param tableName
	 * @param dO
	 */
	protected void processImportBatch(String tableName, DataObject dO) throws Exception {
	}
	
	/**
	 * Hook called after the SQL data import.
	 * @throws Exception
	 */
	protected void postProcessSQLImport() throws Exception
	{
		
	}
	
	/**
	 * Override & Perform Non SQL data import after SQL data import.
	 * @throws Exception
	 */
	public void importNonSQLData() throws Exception
	{
	
	}
	
	/**
	 * Provides extra functionality that needs to be performed after importing data.
	 * @throws Exception
	 */
	public void postProcessImport() throws Exception
	{
		
	}
	
	/**
	 * Stores the IDMapping table data and drops the temp tables if cleanup is enabled.
	 */
	public final void onImportComplete() {
		try {
			storeIDMappingTableData();
			if(cleanupIDMappingTableOnImportComplete()) {
				dropIDMappingTable();
			}
		} catch(Exception ex) {
			LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Exception when storing id mapping table values from table:"+ idMappingTableName, ex);
		}
	}

	/**
	 * Override & Return false if the IDMapping Table should not be cleaned up. Else return true to cleanup the table.
	 * By default it is set to true.
	 * @return set whether to cleanup the IDMapping table or not. Default = true.
	 */
	protected boolean cleanupIDMappingTableOnImportComplete() {
		return true;
	}

	/**
	 * Stores the old - new IDMapping Values from idmapping table for future use.
	 * @throws Exception
	 */
	protected void storeIDMappingTableData() throws Exception {
		if( !EDUtil.isValid(idMappingTableName) ){
			return ;
		}
		SelectQuery sq = new SelectQueryImpl(Table.getTable(idMappingTableName));
		sq.addSelectColumn(Column.getColumn(idMappingTableName, "*"));
		JSONObject idMapJson = new JSONObject();
		DoIterator doIter = new DoIterator(getPersistenceForImport(), sq, 5_000);
		while(doIter.hasNext()) {
			DataObject dObj = doIter.next();
			if(dObj == null) {
				break;
			}

			Iterator<Row> rows = dObj.getRows(idMappingTableName);
			while(rows.hasNext()) {
				Row row = rows.next();
				idMapJson.put(String.valueOf(row.get(1)), String.valueOf(row.get(2)));
			}
		}
		String fileName = "ID_MAPPING.json";
		request.writeFile(fileName, idMapJson.toString().getBytes(), true);
	}

	/**
	 * Drops the 2 IDMapping temp tables (MAPPING, SELFFK) created during import process
	 */
	public void dropIDMappingTable() {
		String idMappingTable = getIdMappingTableName();
		dropIDMappingTable(idMappingTable);

		String selfFkIdMappingTable = getSelfFkMappingTableName();
		dropIDMappingTable(selfFkIdMappingTable);
		
		LOGGER.log(Level.INFO,"@@@DCM_IMPORT Dropped IDMapping Temp tables: {0}, {1}" , new Object[] {idMappingTable, selfFkIdMappingTable});
	}
	
	/**
	 * Drops the IDMapping temp table for the provided table name.
	 * @param tableName
	 */
	private void dropIDMappingTable(String tableName) {
		try {
			getPersistenceForImport().dropTable(tableName);
		} catch(Exception ex) {
			if(ex instanceof IllegalArgumentException){
				String msg = String.valueOf(ex.getMessage());
				if(msg.contains("The specified table ["+tableName+"] doesn't exists")) {
					return;
				}
			}
			LOGGER.log(Level.WARNING, "@@@DCM_IMPORT Exception when dropping temp table:"+tableName, ex);
		}
	}

// UVH methods
	/**
	 * Returns the GenValues for the uvh exported latest idSpec that matches the source's respetive value in the target.
	 * @return
	 * @throws Exception
	 */
	public Map<String, String> getNewGenValuesForExportUVHValues() throws Exception {
		String fileName = "UVHValues.json";
		try (InputStream in = request.getInputStream(fileName)) {
			String content = EDUtil.readStringFromStream(in);
			JSONObject jObj = new JSONObject(content);
			LOGGER.log(Level.FINE, "@@@DCM_Import Exported UVHValue Meta : {0}", jObj);
			return getNewGenValuesForExportUVHValues(getPersistenceForImport(), jObj);
		}
	}

	/**
	 * Maps the exported GenValues to the target GenValues having the same conf file url and pattern.
	 * @param persistence
	 * @param sourceData
	 * @return
	 * @throws Exception
	 */
	public static Map<String, String> getNewGenValuesForExportUVHValues(Persistence persistence, JSONObject sourceData) throws Exception {
		Map<String, String> oldIDvsNewID = new HashMap<>();
		DataObject dObj = DCMigrationUtil.getUVHValueTableData(persistence);
		if (dObj == null) {
			LOGGER.log(Level.INFO,"@@@DCM_Import No UVHValues found");
			return Collections.emptyMap();
		}
		String uvhTable = "UVHValues";
		String confTable = "ConfFile";

		Iterator<Row> rows = dObj.getRows(uvhTable);
		Map<String, String> urlPatternVsNewID = new HashMap<>();

		// Populating target instance uvh details in a map
		while (rows.hasNext()) {
			Row row = rows.next();
			String genValues = String.valueOf(row.get("GENVALUES"));
			String pattern = String.valueOf(row.get("PATTERN"));
			Row confFileRow = dObj.getRow(confTable, row);
			String confFileUrl = String.valueOf(confFileRow.get("URL"));
			urlPatternVsNewID.put(confFileUrl+"##"+pattern, genValues);
		}
		LOGGER.log(Level.FINE, "@@@DCM_Import Existing File,Pattern vs GenValue : {0}" , urlPatternVsNewID);
		// Figuring out old to new mapping
		for (String oldIDs : sourceData.keySet()) {
			JSONObject metaObj = sourceData.getJSONObject(oldIDs);
			String pattern = metaObj.getString("PATTERN");
			String confFileUrl = metaObj.getString("URL");
			
			String newID = urlPatternVsNewID.get(confFileUrl+"##"+pattern);
			if(EDUtil.isValid(newID)) {
				oldIDvsNewID.put(oldIDs, newID);
			}
		}
		LOGGER.log(Level.INFO,"@@@DCM_Import Old_GenValues VS New_GenValues : {0}" , oldIDvsNewID);
		return oldIDvsNewID;
	}

	/**
	 * Returns the equivalent values for each value present in the inputIDs JSONArray.
	 * @param inputIDs
	 * @return Corresponding new values (if exist) for the provided inputIDs.
	 * @throws Exception
	 */
	public JSONObject processIDMappingRequest(JSONArray inputIDs) throws Exception{
		if(inputIDs == null){
			return null;
		}
		Object[] inputs = new Object[inputIDs.length()];
		for(int i=0;i<inputIDs.length();i++)
			inputs[i] = inputIDs.opt(i);
		return getEquivalentIDsForOldIDs(inputs);
	}

	/**
	 * Returns the equivalent values for each value present in the inputIDs provided.
	 * @param inputOldIDs
	 * @return Corresponding new values (if exist) for the provided inputIDs.
	 * @throws Exception
	 */
	private JSONObject getEquivalentIDsForOldIDs(Object[] inputOldIDs) throws Exception{
		if(inputOldIDs.length > 50_000){
			throw new EDiscoveryException("Input Data size exceeded allowed limit (50_000). Size:"+inputOldIDs.length);
		}
		String idTableName = createOrGetIdMappingTableName();
		SelectQuery sq = new SelectQueryImpl(Table.getTable(idTableName));
		sq.addSelectColumn(Column.getColumn(idTableName, "*"));
		// comparator 8: in
		Criteria idInCriteria = new Criteria(Column.getColumn(idTableName, OLD_ID), inputOldIDs, 8);
		sq.setCriteria(idInCriteria);
		DoIterator doIter = new DoIterator(getPersistenceForImport(),sq,1000);
		JSONObject result = new JSONObject();
		while (doIter.hasNext())
		{
			DataObject dObj = doIter.next();
			if(dObj == null){
				break;
			}
			Iterator<Row> rowsItr = dObj.getRows(idTableName);
			while(rowsItr.hasNext()){
				Row row = rowsItr.next();
				String oldValue = String.valueOf(row.get(OLD_ID));
				result.put(oldValue, row.get(NEW_ID));
			}
		}
		return result;
	}

// Schedulers
	/**
	 * Imports the schedulers through SchedulerMigrator.
	 * @throws Exception
	 */
	protected void importSchedulers() throws Exception
	{
		SchedulerMigrator.importJobs(request, this);
	}
}
