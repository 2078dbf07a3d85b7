/*
 * Describes a storage query as a list of target tables plus an optional source object, a
 * storage-type array and a lazily created attribute map. Subclasses add their own parts and reuse
 * the two appenders: appendToQueryStringBuilder writes the tables as query text, while
 * appendToBuilder writes a debug description that toString returns. Setters return this so that
 * calls can be chained.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.CommonUtil;
import com.zoho.accounts.audit.common.VOBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Query extends VOBase
{
	private Object source;
	
	@SerializeField
	private List<Table> tableName=new ArrayList<Table>(2);
	
	private String[] storageType = null;
	
	/**
	 * Stays null until the first setAttribute call; each reader treats null as an empty map.
	 */
	Map<String, Object> attributes;
	
	protected Query()
	{
		
	}

	protected Query(Table...tables)
	{
		// A query needs at least one table, so null or zero-length varargs fail here with a
		// RuntimeException.
		if(tables == null || tables.length <= 0)
		{
			throw new RuntimeException("Null/Empty Tables");
		}
		for(Table tbl : tables)
		{
			this.tableName.add(tbl);
		}
	}

	public List<Table> getTable()
	{
		return tableName;
	}

	public Query setSource(Object source)
	{
		this.source = source;
		return this;
	}

	public Object getSource()
	{
		return source;
	}

	public boolean hasSource()
	{
		return getSource() != null;
	}
	
	

	public Query setAttribute(String key, Object value)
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
		// The stored value, which may be null, goes through CommonUtil.getOrDefault and then gets
		// an unchecked cast to the caller's type.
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
	/**
	 * set storage to use
	 */
	public void setStorage(String[] storage)
	{
		this.storageType = storage;
	}
	
	/**
	 * Get current storage type
	 */
	public String[] getStorage()
	{
		return this.storageType;
	}
	
	public String toQueryString()
	{
		return appendToQueryStringBuilder(new StringBuilder()).toString();
	}
	
	public StringBuilder appendToQueryStringBuilder(StringBuilder sb)
	{
		// Output starts with a space and puts " , " between tables, so two tables give " a , b",
		// where a and b are each table's own query text.
		sb.append(" ");
		boolean first = true;
		for(Table tbl : getTable())
		{
			if(first)
			{
				first = false;
			}
			else
			{
				sb.append(" , ");
			}
			tbl.appendToQueryStringBuilder(sb);
		}
		return sb;
	}
	
	public StringBuilder appendToBuilder(StringBuilder sb)
	{
		 sb.append("Source: ").append(this.source).append(", Table: [");
		 for(Table tbl:getTable())
		 {
			 sb.append(" { ");
			 tbl.appendToBuilder(sb);
			 sb.append(" } , ");
		 }
	     if(CommonUtil.isValidMap(attributes))
	     {
	    	 sb.append("Attributes : [");
	         attributes.forEach((k, v) -> {sb.append(k).append("=").append(v).append(" ,");});
	         sb.append("] ");
	     }
		 sb.append("] ");
		return sb;
	}
	
	@Override
	public String toString()
	{
		return appendToBuilder(new StringBuilder()).toString();
	}
}
