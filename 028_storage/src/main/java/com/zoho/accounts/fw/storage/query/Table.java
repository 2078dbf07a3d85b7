/*
 * Names a storage table by service, space and table name. It also holds an alias, an optional
 * shard given as a numeric id or a string identifier, an optional start and end range, and a
 * lazily created attribute map. The many constructors chain down to two full constructors, one
 * taking a numeric shard id and one taking a shard identifier. clone copies everything but swaps
 * in a new range, appendToQueryStringBuilder writes the dotted query name, and appendToBuilder
 * writes the debug text that toString and hashVal use.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.CommonUtil;
import com.zoho.accounts.audit.common.VOBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Table extends VOBase
{
	@SerializeField
	private String service;
	
	@SerializeField
	private String space;
	
	@SerializeField
	private String tableName;
	
	@SerializeField
	private Object tableAlais;
	
	/**
	 * -1 means no numeric shard. Unlike shardIdentifier, this field is not marked with
	 * SerializeField.
	 */
	private long shardId = -1;
	
	@SerializeField
	private String shardIdentifier;
	
	/**
	 * startRange and endRange use -1 for unset, and hasRange needs both of them set.
	 */
	@SerializeField
	private long startRange = -1;
	
	@SerializeField
	private long endRange = -1;
	
	@SerializeField
	private Map<String, Object> attributes;
	
	private Table()
	{
		
	}
	
	public Table(String tableName)
	{
		// The alias defaults to the table name. The call goes through the two-argument constructor
		// and ends with shard -1 and range -1 to -1.
		this(tableName, tableName);
	}
	
    public Table(String serviceName, String space, String tableName,  String partitionKey, long startRange, long endRange)
    {
        // The table name doubles as the alias, and partitionKey becomes the string shard
        // identifier because the String argument selects the identifier constructor.
        this(serviceName, space, tableName, tableName, partitionKey, startRange, endRange);
    }
    
    public Table(String tableName,Object tableAlais)
    {
    	this(tableName, tableAlais, -1);
    }
	
    public Table(String tableName,Object tableAlais,long shardId)
    {
        this(tableName, tableAlais, shardId, -1, -1);
    }

    public Table(String tableName,Object tableAlais,long fromTime,long toTime)
    {
        // The int -1 widens to long, so this call picks the numeric-shard constructor with no
        // shard and uses fromTime and toTime as the range.
        this(tableName, tableAlais,-1,fromTime,toTime);
    }
    
    public Table(String tableName,Object tableAlais,String shardIdentifier, long startRange, long endRange)
    {
    	this(null, null, tableName,tableAlais, shardIdentifier, startRange, endRange);
    }
    
    public Table(String serviceName, String space, String tableName, Object tableAlais, String shardIdentifier, long startRange, long endRange)
    {
    	this.service = serviceName;
    	this.space = space;
    	this.tableName=tableName;
    	this.tableAlais=tableAlais;
    	// shardId keeps its field default of -1 here, so hasShard depends only on the identifier.
    	this.shardIdentifier = shardIdentifier;
    	this.startRange = startRange;
    	this.endRange = endRange;
    }
    
    public Table(String tableName,Object tableAlais,long shardId, long startRange, long endRange)
    {
    	this(null, null, tableName, tableAlais, shardId, startRange, endRange);
    }
    
    public Table(String serviceName, String space, String tableName,Object tableAlais,long shardId, long startRange, long endRange)
    {
    	this.service = serviceName;
    	this.space = space;
    	this.tableName=tableName;
    	this.tableAlais=tableAlais;
    	// shardIdentifier stays null here, so hasShard depends only on the id.
    	this.shardId = shardId;
    	this.startRange = startRange;
    	this.endRange = endRange;
    }
    
    public static Table getTable(String tableName,Object tableAlais,int shardId, long startRange, long endRange)
    {
    	return new Table(tableName, tableAlais, shardId, startRange, endRange);
    }
    
    public String getServiceName()
    {
    	return this.service;
    }
    
    public String getSpace()
    {
    	return this.space;
    }
    
    public String getTableName()
    {
    	return tableName;
    }
    
    public Object getTableAlais()
    {
    	return tableAlais;
    }
    
    public Table setTableAlais(Object alias)
    {
    	this.tableAlais=alias;
    	return this;
    }
        
    public boolean hasRange()
    {
    	return getStartRange()!=-1 && getEndRange()!=-1;
    }
    
    public long getStartRange()
    {
    	return startRange;
    }
    
    public long getEndRange()
    {
    	return endRange;
    }
    
    public boolean hasShard()
    {
    	// Either a numeric id other than -1 or a shard identifier that CommonUtil.isValid accepts
    	// counts as a shard.
    	return getShardId() != -1 || CommonUtil.isValid(getShardIdentifier());
    }
    
    public long getShardId()
    {
    	return shardId;
    }
    
    public String getShardIdentifier()
    {
    	return this.shardIdentifier;
    }
    
    public Table clone(long fromTime,long toTime)
    {
    	// Uses the numeric-shard constructor and then copies the identifier directly, so both
    	// shard forms carry over. The attribute map is copied into a new HashMap, so later
    	// setAttribute calls on either table do not reach the other, though the values themselves
    	// are shared.
    	Table nTbl = new Table(getServiceName(), getSpace(), getTableName(),getTableAlais(),getShardId(),fromTime,toTime);
    	nTbl.shardIdentifier = getShardIdentifier();
    	if(this.attributes != null)
    	{
    		Map<String, Object> attributes = new HashMap<String, Object>();
    		attributes.putAll(this.attributes);
    		nTbl.attributes = attributes;
    	}
    	return nTbl;
    }
    
    public String toQueryString()
	{
		return appendToQueryStringBuilder(new StringBuilder()).toString();
	}
    
    public StringBuilder appendToQueryStringBuilder(StringBuilder sb)
	{
		// A null service or space prints as "null". The numeric id wins over the identifier:
		// service s, space p, table t with id 3 gives "s.p.t.3", and with id -1 and identifier x
		// it gives "s.p.t.x".
		sb.append(getServiceName()).append(".").append(getSpace()).append(".").append(getTableName());
		if(getShardId() != -1)
		{
	    	sb.append(".").append(getShardId());
	    }
		else if(hasShard())
	    {
	    	sb.append(".").append(getShardIdentifier());
	    }
		return sb;
	}

    
    public StringBuilder appendToBuilder(StringBuilder sb)
    {
    	sb.append("Name: ").append(this.tableName).append(", Alais: ").append(this.tableAlais);
    	if(this.shardId != -1)
    	{
    		sb.append(", ShardId: ").append(this.shardId);
    	}
    	if(this.shardIdentifier != null)
    	{
    		sb.append(", ShardIdentifier: ").append(this.shardIdentifier);
    	}
    	// Only startRange is tested, and endRange is printed alongside it.
    	if(this.startRange != -1)
    	{
    		sb.append(", StartRange: ").append(this.startRange).append(", EndRange: ").append(this.endRange);
    	}
    	if(CommonUtil.isValidMap(attributes))
        {
    		sb.append(", Attributes : [");
	        attributes.forEach((k, v) -> {sb.append(k).append("=").append(v).append(" ,");});
	        sb.append("] ");
        }
    	sb.append("] ");
    	return sb;
    }
    
    public int hashVal()
    {
    	// The hash comes from the debug text, so it covers name, alias, shard, range and
    	// attributes but not service or space.
    	String hashKey = toString();
    	return hashKey.hashCode();
    }

    @Override
    public String toString()
    {
    	return appendToBuilder(new StringBuilder()).toString();
    }
    
    public Table setAttribute(String key, Object value)
	{
		if(attributes==null)
		{
			attributes = new HashMap<String,Object>();
		}
		attributes.put(key, value);
		return this;
	}
	
	
	public <T> T getAttribute(String key, T defVal)
	{
		Object val = getAttribute(key);
		return (T) CommonUtil.getOrDefault(val, defVal);
	}
	
	public Object getAttribute(String key)
	{
		if(attributes==null)
		{
			return null;
		}
		return attributes.get(key);
	}
	
	public boolean hasAttribute(String key)
	{
		if(attributes==null)
		{
			return false;
		}
		return attributes.containsKey(key);
	}
	
	public Object removeAttribute(String key)
	{
		if(attributes==null)
		{
			return null;
		}
		return attributes.remove(key);
	}
	
	public Iterator<String> getAttributeIterator()
	{
		// Returns null rather than an empty iterator when no attribute was ever set, so callers
		// must check for null.
		if(attributes==null)
		{
			return null;
		}
		return attributes.keySet().iterator();
	}

	protected Map<String, Object> collectData(Map<String, Object> collector)
	{
		return null;
	}
}
