/*
 * Names the RedisCluster table and its eight columns as constants with positions 1 to 8;
 * REDISCLUSTERID comes first, then CLUSTERID, and MASTERID, SLAVEID and SECSLAVEID hold positions
 * 3 to 5.
 */
package com.zoho.dd.sas;

public final class REDISCLUSTER 
{
	
	/**
	 * Blocks instantiation of this constants holder.
	 */
	private REDISCLUSTER(){}

	public static final String TABLE = "RedisCluster";

	public static final String REDISCLUSTERID = "REDISCLUSTERID";
	public static final int REDISCLUSTERID_IDX = 1;
	public static final String CLUSTERID = "CLUSTERID";
	public static final int CLUSTERID_IDX = 2;
	public static final String MASTERID = "MASTERID";
	public static final int MASTERID_IDX = 3;
	public static final String SLAVEID = "SLAVEID";
	public static final int SLAVEID_IDX = 4;
	public static final String SECSLAVEID = "SECSLAVEID";
	public static final int SECSLAVEID_IDX = 5;
	public static final String MAXMEMORY = "MAXMEMORY";
	public static final int MAXMEMORY_IDX = 6;
	public static final String CATEGORYID = "CATEGORYID";
	public static final int CATEGORYID_IDX = 7;
	public static final String SHARD = "SHARD";
	public static final int SHARD_IDX = 8;

}
