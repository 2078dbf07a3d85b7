/*
 * Names the ClusterLevelComponentConfiguration table and its ID and CONFIG columns as constants at
 * positions 1 and 2.
 */
package com.zoho.dd.sas;

public final class CLUSTERLEVELCOMPONENTCONFIGURATION 
{
	
	private CLUSTERLEVELCOMPONENTCONFIGURATION(){}

	public static final String TABLE = "ClusterLevelComponentConfiguration";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	public static final String CONFIG = "CONFIG";
	public static final int CONFIG_IDX = 2;

}
