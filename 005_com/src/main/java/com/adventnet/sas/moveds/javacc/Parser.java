/*
 * Holds what is known about one SQL statement: its table and database names, a rename target,
 * lists of old and new table names, and flags for IF EXISTS, IF NOT EXISTS, DML and triggers. It
 * does no parsing itself; values go in through setters and come out through getters.
 */
package com.adventnet.sas.moveds.javacc;

import java.util.ArrayList;

public class Parser {

	private String tableName;
	private String dbName;
	private String newTableName;
	private String engineName = "InnoDB";
	private String charSet = "utf8";
	private boolean ifNotExists = false;
	private boolean ifExists = false;
	private boolean isRenameTable = false;
	private boolean isDml = false;
	private String rowFormat = null;
	/**
	 * setTableNameList appends in call order; duplicates are kept and nothing removes entries.
	 */
	private ArrayList<String> tableList = new ArrayList<String>();
	private ArrayList<String> newTableList = new ArrayList<String>();
	private boolean isTrigger ;
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	
	public void setIsDml(boolean isDml) {
		this.isDml = isDml;
	}
	
	public boolean getIsDml() {
		return isDml;
	}
	
	public void setIsTrigger(boolean isTrigger) {
		this.isTrigger = isTrigger;
	}
	
	public boolean getIsTrigger() {
		return isTrigger;
	}
	
	public void setTableNameList(String tableName) {
		this.tableList.add(tableName);
	}
	
	public String getTableName() {
		return tableName;
	}

	public String getDbName() {
		return dbName;
	}
	
	public void setNewTableNameList(String tableName) {
		this.newTableList.add(tableName);
	}
	
	public void setNewTableName(String newTableName) {
		// A new name also marks the statement as a rename; setRenameTable can clear that flag
		// later without clearing the name.
		this.newTableName = newTableName;
		this.isRenameTable =true;
	}
	
	public String getNewTableName() {
		return newTableName;
	}
	
	public ArrayList<String> getNewTableNameList() {
		return newTableList;
	}
	
	/**
	 * Returns the live list, not a copy, so caller changes affect this object.
	 */
	public ArrayList<String> getTableNameList() {
		return this.tableList;
	}
	
	public boolean isRenameTable(){
		return this.isRenameTable;
	}
	
	public void setRenameTable(boolean isRenameTable){
		this.isRenameTable = isRenameTable;
	}
	
	/**
	 * Can only be turned on; no method resets it.
	 */
	public void setIfNotExists() {
		ifNotExists = true;
	}

	public boolean ifNotExists() {
		return ifNotExists;
	}
	
	public void setIfExists() {
		ifExists = true;
	}

	public boolean ifExists() {
		return ifExists;
	}
}
