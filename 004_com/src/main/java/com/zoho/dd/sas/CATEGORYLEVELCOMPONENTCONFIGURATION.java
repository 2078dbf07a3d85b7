/*
 * Names the CategoryLevelComponentConfiguration table and its three columns as constants, with
 * positions 1 to 3 in declaration order; the private constructor blocks instances.
 */
package com.zoho.dd.sas;

public final class CATEGORYLEVELCOMPONENTCONFIGURATION 
{
	
	private CATEGORYLEVELCOMPONENTCONFIGURATION(){}

	public static final String TABLE = "CategoryLevelComponentConfiguration";

	public static final String METADATAID = "METADATAID";
	public static final int METADATAID_IDX = 1;
	public static final String CATEGORY = "CATEGORY";
	public static final int CATEGORY_IDX = 2;
	public static final String CONFIG = "CONFIG";
	public static final int CONFIG_IDX = 3;

}
