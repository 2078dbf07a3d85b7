/*
 * Holds shared constants for the move-dataspace code: short code strings, message texts, map-key
 * names, dotted query keys, SQL keyword and punctuation fragments, numeric status steps and lock
 * values. It only declares values, and its strings are ready-made pieces that other code
 * concatenates or looks up.
 */
package com.adventnet.sas.moveds;

public class MoveDataspaceConstants {

	/**
	 * The class name is held only as a string, and nothing here loads it.
	 */
	public static final String DEFAULTCRITERIAPROVIDER          = "com.adventnet.sas.signup.SASCriteriaProvider";
	
	/**
	 * These codes are Strings, so they must be matched with equals, not compared as numbers.
	 */
	public static final String START_MOVEDS_FILE_EXIST 			= "11";
	
	public static final String ERR_MOVEDS_FILE_EXIST 			= "22";
	
	public static final String END_MOVEDS_FILE_EXIST 			= "33";

	public static final String MOVEDS_PROCESS_EXIST 			= "44";
	
	/**
	 * These are plain lowercase message phrases, not keys.
	 */
	public static final String DUMP_RESTORE_PROCESS_FAILED 		= "dump restore process failed";

	public static final String DUMP_RESTORE_PROCESS_RUNNING 	= "dump restore process running";

	public static final String SERVER_FAILURE_FOR_DUMPIP 		= "server failure in dump ip";
	
	public static final String FILE_GENERATION_TRANSFER_FAILED 	= "file generation and transfer failed";
	
	/**
	 * The default is a boxed Long with the value 1.
	 */
	public static final Long DEFAULT_JOBID                      = 1L;

	/**
	 * 3306 is the standard MySQL server port.
	 */
	public static final int PORT                                = 3306;

	public static final String CHECKTABLES                      = "checktables";
	
	public static final String DUMP_RESTORE_START               = "dumpRestoreStart";

	public static final String DUMP_RESTORE_END                 = "dumpRestoreEnd";

	public static final String LAST_MSG                         = "lastMsg";

	public static final String LOGS                             = "logs";

	public static final String SINGLE_QUOTES                    = "'";
	
	public static final String DOUBLE_QUOTES                    = "\"";
	
	/**
	 * These operator words carry no surrounding spaces, unlike the padded fragments further down,
	 * so callers must add their own spacing.
	 */
	public static final String LIKE                             = "LIKE";
	
	public static final String IS                               = "IS";
	
	public static final String IS_NOT                           = "IS NOT";
	
	public static final String IN                               = "IN";
	
	public static final String NOT_IN                           = "NOT IN";

	public static final String NOT                              = "NOT";
	
	public static final String BETWEEN                          = "BETWEEN";
	
	public static final String BINARY                           = "BINARY";
	
	public static final String NOT_LIKE                         = "NOT LIKE";
	
	/**
	 * These identifiers already include MySQL backtick quoting, so they can be put into SQL as
	 * they are. TABLE_DETAILS is unquoted, matching the table name getTableDetails queries.
	 */
	public static final String APPL_ID                          = "`APPL_ID`";

	public static final String TABLE_DETAILS                    = "TableDetails";

	public static final String TABLE_NAME                       = "`TABLE_NAME`";	
	
	public static final String TABLE_ID                         = "`TABLE_ID`";
	
	/**
	 * Ends with an underscore, so it serves as a prefix that is completed with a suffix. The same
	 * holds for JOBS_LOCK_STATUS and UPDATE_BINLOGPOS.
	 */
	public static final String MOVE_DS_MARKER                   = "MoveDsMarker_";

	/**
	 * Dotted keys shaped like qualified names. Here they are opaque strings, and they must match
	 * the names they are looked up by exactly.
	 */
	public static final String UPDATE_RETRY_COUNT 				= 
			"com.adventnet.sas.signup.AccountImportExport.updateRetryCount";	

	public static final String GET_DBNAME 						= 
			"com.adventnet.sas.signup.AccountImportExport.getDBName";

	public static final String DEST_SCHEMA_OF_SPECIFIC_ID_FOR_MOVEDATASPACE 	= 
			"com.adventnet.sas.signup.AccountImportExport.DestSchemaOfSpecificIdForMoveDataspace";

	public static final String CLUSTER_DETAILS_OF_MOVEDATASPACE  = 
			"com.adventnet.sas.signup.AccountImportExport.ClusterDetailsOfMoveDataspace";

	public static final String DESTINATION_SCHEMA 				= 
			"com.adventnet.sas.signup.AccountImportExport.DestinationSchema";

	public static final String SELECT_CLUSTER_CHAIN				= 
			"com.adventnet.sas.util.GridTakeOverUtil.selectClusterChain";
	

	public static final String GET_APPLICATION_DETAILS			= 
			"com.adventnet.sas.signup.AccountImportExport.GetApplicationDetails";
	
	public static final String GET_DATASPACE_TO_REVERT			= 
			"com.adventnet.sas.grid.actions.GridAction.GetDataspaceToRevert";

	public static final String ACC_UNLOCKED_TIME                = "accUnLockedTime";
	
	/**
	 * These are the upper-cased column names of MySQL's SHOW SLAVE STATUS, which matches the keys
	 * MoveDataspaceUtil.getResultAsMap builds because it upper-cases column labels.
	 */
	public static final String SECONDS_BEHIND_MASTER            = "SECONDS_BEHIND_MASTER";

	public static final String SLAVE_SQL_RUNNING                = "SLAVE_SQL_RUNNING";
	
	public static final String SLAVE_IO_RUNNING                = "SLAVE_IO_RUNNING";

	public static final String UPDATED_TIME                     = "updatedTime";
	
	public static final String SRC_NODE_ROLE                     = "srcNodeRole";


	/**
	 * "Yes" is the text MySQL reports in the slave-running columns while a replication thread
	 * runs. Compare it with equals.
	 */
	public static final String YES                              = "Yes";

	/**
	 * These are upper-case column-style names in the same form as getResultAsMap keys.
	 */
	public static final String JOBID                            = "JOBID";

	public static final String REF_ZAC_ID                       = "REF_ZAC_ID";

	public static final String ID                               = "ID";

	public static final String TOCUSTOMERID                     = "TOCUSTOMERID";	

	public static final String MESSAGE                          = "MESSAGE";

	public static final String STEP                             = "STEP";

	public static final String STATUS                           = "STATUS";

	public static final String ACC_IMPORT_EXPORT                = "AccImportExport";

	public static final String GET_ACC_IMPORT_EXPORT_DETAILS    = 
			"com.adventnet.sas.moveds.BinlogParser.getAccImportExportDetails";

	public static final String GET_MASTER_ID                    = 
			"com.adventnet.sas.signup.DBImportExport.GetSourceMasterId";

	public static final String GET_SCHEMA_NAME                  = 
			"com.adventnet.sas.signup.DBImportExport.GetSourceSchemaName";

	public static final String SHOW_SLAVE_STATUS                = 
			"com.adventnet.sas.provisioning.cluster.ClusterMonitor.showslavestatus";
	
	public static final String SHOW_MASTER_STATUS                  = 
			"com.adventnet.sas.moveds.MysqlMoveDataspace.showMasterStatus";
	
	public static final String FETCH_TIME_TABLE_LAG                =
			"com.adventnet.sas.moveds.BinlogParser.fetchTimeTableLag";

	public static final String CREATE_MOVEDS_MARKER_TABLE          =
			"com.adventnet.sas.moveds.BinlogParser.createMoveDsMarkerTable";

	public static final String INSERT_MARKER_KEY                   =
			"com.adventnet.sas.moveds.BinlogParser.insertMarkerKey";

	public static final String UPDATE_MARKER_KEY                   =
			"com.adventnet.sas.moveds.BinlogParser.updateMarkerKey";

	public static final String IS_MARKER_PRESENT                   =
			"com.adventnet.sas.moveds.BinlogParser.isMarkerPresent";
	
	public static final String IS_TABLE_PRESESNT                =
			"com.adventnet.sas.util.MigrationUtil.ShowTables";

	public static final String DELETE_MOVEDS_INCL_TABLE            =
			"com.adventnet.sas.moveds.BinlogParser.deleteMoveDsInclTable";

	/**
	 * The fragments are padded with spaces, so pieces such as WHERE + column + EQUAL + QMARK stay
	 * separate tokens after plain concatenation. QMARK is the JDBC parameter placeholder.
	 */
	public static final String AND                 = " AND " ;

	public static final String WHERE               = " WHERE ";

	public static final String SET                 = " SET " ;

	public static final String COMMA               = " , " ;

	public static final String QMARK               = " ? " ;

	public static final String EQUAL               = " = " ;

	public static final String ISNULL              = " IS NULL ";

	public static final String UPDATE              = " UPDATE ";

	/**
	 * SELECT, DELETE_FROM and INSERT_INTO have only a trailing space so they can start a
	 * statement. VALUES has only a leading space.
	 */
	public static final String SELECT              = "SELECT " ;

	public static final String SEMICOLON           = " ; " ;

	public static final String BACK_QUOTE          = "`" ; 

	public static final String OPEN_PARANTHESES    = "(" ;  

	public static final String CLOSE_PARANTHESES   = ")" ;

	public static final String VALUES              = " VALUES" ;

	public static final String DELETE_FROM         = "DELETE FROM ";

	public static final String INSERT_INTO         = "INSERT INTO ";

	public static final String NULL                = " NULL ";

	/**
	 * Backtick-quoted column names padded with spaces, for use inside concatenated SQL.
	 */
	public static final String POSITION            = " `position` ";

	public static final String FILENAME            = " `fileName` ";

	/**
	 * Table-kind numbers: 1 for user tables and 2 for template tables.
	 */
	public static final int USER_TABLE             = 1;
	
	public static final int TEMPLATE_TABLE         = 2;

	/**
	 * An UPDATE fragment that ends in a table-name prefix, so the caller appends the table suffix
	 * and the rest of the statement.
	 */
	public static final String UPDATE_BINLOGPOS    = "UPDATE MoveDsBinlogPos_";

	public static final String  SELECT_MOVEDS_BINLOGPOS_TABLE      = 
			"com.adventnet.sas.moveds.BinlogParser.selectMoveDsBinlogPosTable";

	public static final String  CREATE_MOVEDS_INCLTABLE            = 
			"com.adventnet.sas.moveds.BinlogParser.createMoveDsInclTable";

	public static final String  INSERT_MOVEDS_INCLUDE_TABLE        = 
			"com.adventnet.sas.moveds.BinlogParser.insertMoveDsInclTable";

	public static final String  GET_MOVEDS_INCL_TABLES             = 
			"com.adventnet.sas.moveds.BinlogParser.getMoveDsUserTables";
	
	
	/**
	 * Step numbers, assigned in increasing order through the listed states.
	 */
	public static final int GOINGTOSTART 				= 1;

	public static final int DUMPRESTORECOMPLETED 		=  3;

	public static final int USERDOMAINUPDATED 			=  4;

	public static final int UNLOCKACCOUNTS 				=  5;

	public static final int FINISHED 					=  6;
	
	public static final int REVERTED 					=  7;
	
	public static final int SUSPENDED           		=  8;
	
	public static final int SUSPENDED_MAIL_SENT 		=  9;
	
	public static final long SLEEPINTERVAL               = 120000;

	/**
	 * Boxed Integers, so compare them with equals or intValue. UNLOCK and ACC_UNLOCK share the
	 * value 1, so a stored 1 cannot tell them apart.
	 */
	public static final Integer LOCK 					= 0;
	
	public static final Integer ACC_LOCK 				= 3;

	public static final Integer ACC_UNLOCK 				= 1;
	
	public static final Integer UNLOCK 					= 1;
	
	public static final String UPDATE_USER_DOMAIN_STATUS                =      "com.adventnet.sas.moveds.MoveDataspaceUtil.updateUserDomainStatus";

	public static final String ACC_LOCKED_TIME                = "accLockedTime";
	
	public static final String JOBS_LOCK_STATUS               = "jobsLockStatus_";
	
	public static final String SRC_SCHEMA_CUSTOMER_ID         = "srcSchemaCId";
	
	/**
	 * The same literal that getTableDetails passes to ClusterMigrationUtil.getConnection.
	 */
	public static final String MYSQL         = "MYSQL";
	
	public static final String GET_TEMPLATE_INSTANCES         = 
			"com.adventnet.sas.moveds.AccountImportExport.getTemplateInstances";
}
