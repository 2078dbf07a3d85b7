/*
 * Names the AccImportExport table and its ten columns as string constants, each paired with an
 * _IDX position numbered from 1 in declaration order, for code that refers to this table's columns
 * by name or by position.
 */
package com.zoho.dd.sas;

public final class ACCIMPORTEXPORT 
{
	
	/**
	 * Private, so this class holds only constants and can never be instantiated.
	 */
	private ACCIMPORTEXPORT(){}

	public static final String TABLE = "AccImportExport";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String FROMCUSTOMERID = "FROMCUSTOMERID";
	public static final int FROMCUSTOMERID_IDX = 2;
	public static final String TOCUSTOMERID = "TOCUSTOMERID";
	public static final int TOCUSTOMERID_IDX = 3;
	public static final String STATUS = "STATUS";
	public static final int STATUS_IDX = 4;
	public static final String LOGINNAME = "LOGINNAME";
	public static final int LOGINNAME_IDX = 5;
	public static final String JOBID = "JOBID";
	public static final int JOBID_IDX = 6;
	public static final String DUMPIP = "DUMPIP";
	public static final int DUMPIP_IDX = 7;
	public static final String MESSAGE = "MESSAGE";
	public static final int MESSAGE_IDX = 8;
	public static final String RETRY = "RETRY";
	public static final int RETRY_IDX = 9;
	public static final String ADDED_TIME = "ADDED_TIME";
	public static final int ADDED_TIME_IDX = 10;

}
