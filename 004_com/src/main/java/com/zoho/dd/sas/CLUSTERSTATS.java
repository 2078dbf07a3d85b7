/*
 * Names the ClusterStats table and its twenty-two columns as string constants, each with an _IDX
 * position running from 1 to 22 in declaration order, so code can address a column either by name
 * or by position. The class only holds constants, and its private constructor blocks instances.
 */
package com.zoho.dd.sas;

public final class CLUSTERSTATS 
{
	
	private CLUSTERSTATS(){}

	public static final String TABLE = "ClusterStats";

	public static final String DBCLUSTERID = "DBCLUSTERID";
	public static final int DBCLUSTERID_IDX = 1;
	public static final String TOTALDATASPACE = "TOTALDATASPACE";
	public static final int TOTALDATASPACE_IDX = 2;
	public static final String USEDDATASPACE = "USEDDATASPACE";
	public static final int USEDDATASPACE_IDX = 3;
	public static final String PROJECTEDDISKUSAGE = "PROJECTEDDISKUSAGE";
	public static final int PROJECTEDDISKUSAGE_IDX = 4;
	public static final String DISKUSED = "DISKUSED";
	public static final int DISKUSED_IDX = 5;
	public static final String DATASPACESTATUS = "DATASPACESTATUS";
	public static final int DATASPACESTATUS_IDX = 6;
	public static final String MAXDATABASE = "MAXDATABASE";
	public static final int MAXDATABASE_IDX = 7;
	public static final String MAXDICTIONARYMEMORY = "MAXDICTIONARYMEMORY";
	public static final int MAXDICTIONARYMEMORY_IDX = 8;
	public static final String MAXDATASPACE = "MAXDATASPACE";
	public static final int MAXDATASPACE_IDX = 9;
	public static final String MAXDSDERIVEDFROM = "MAXDSDERIVEDFROM";
	public static final int MAXDSDERIVEDFROM_IDX = 10;
	public static final String MAXDSPERSCHEMA = "MAXDSPERSCHEMA";
	public static final int MAXDSPERSCHEMA_IDX = 11;
	public static final String DSUTILIZATION = "DSUTILIZATION";
	public static final int DSUTILIZATION_IDX = 12;
	public static final String RATEOFGROWTH = "RATEOFGROWTH";
	public static final int RATEOFGROWTH_IDX = 13;
	public static final String TOTALDATABASE = "TOTALDATABASE";
	public static final int TOTALDATABASE_IDX = 14;
	/**
	 * Unlike every other column here, this value and DUCompleted's are mixed case, so the
	 * constant's name and its value differ in case; code that compares column names
	 * case-sensitively has to use the value, not the constant's name.
	 */
	public static final String MDUCOMPLETED = "MDUCompleted";
	public static final int MDUCOMPLETED_IDX = 15;
	public static final String DUCOMPLETED = "DUCompleted";
	public static final int DUCOMPLETED_IDX = 16;
	public static final String DATASIZEPERUSER = "DATASIZEPERUSER";
	public static final int DATASIZEPERUSER_IDX = 17;
	public static final String SCOPE_RESERVED = "SCOPE_RESERVED";
	public static final int SCOPE_RESERVED_IDX = 18;
	/**
	 * The four CAP columns take positions 19 to 22, after SCOPE_RESERVED, while MAXDATABASE,
	 * MAXDATASPACE and MAXDSPERSCHEMA sit at 7, 9 and 11.
	 */
	public static final String CAPMAXDATASPACE = "CAPMAXDATASPACE";
	public static final int CAPMAXDATASPACE_IDX = 19;
	public static final String CAPMAXDATABASE = "CAPMAXDATABASE";
	public static final int CAPMAXDATABASE_IDX = 20;
	public static final String CAPEDDSFROMDSPERSCHEMA = "CAPEDDSFROMDSPERSCHEMA";
	public static final int CAPEDDSFROMDSPERSCHEMA_IDX = 21;
	public static final String CAPMAXDSPERSCHEMA = "CAPMAXDSPERSCHEMA";
	public static final int CAPMAXDSPERSCHEMA_IDX = 22;

}
