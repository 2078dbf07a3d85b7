/*
 * Defines a named function over one field, with an optional result size, a sort order and a nested
 * sub function that forms a chain. OrderBy sorts either by the function key flag or by another
 * QueryFunction. The debug text from appendToBuilder walks the order and the sub function chain.
 * hashVal hashes that text, so two functions with the same printed settings get the same value.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.VOBase;

import java.util.List;
import java.util.Map;

public abstract class QueryFunction extends VOBase
{
	@SerializeField
	private String name;
	
	@SerializeField
	private String field;
	
	/**
	 * Starts at -1 and keeps that value until size() is called.
	 */
	@SerializeField
	private int size = -1;
	
	@SerializeField
	private QueryFunction subFunction;
	
	/**
	 * This one shared instance serves every function that is not given its own order: descending,
	 * not by function key, and no order function.
	 */
	public static final OrderBy DEFAULT_ORDER_BY=new OrderBy(false,false);
	
	@SerializeField
	private OrderBy order = DEFAULT_ORDER_BY;
	
	public static class OrderBy extends VOBase
	{
		@SerializeField
		private boolean isAsc = false;
		
		@SerializeField
		private boolean isOrderByFunctionKey = false;
		
		@SerializeField
		private QueryFunction orderByFunction;
		
		private OrderBy()
		{
			
		}
		
		public OrderBy(boolean isOrderByFunctionKey,boolean isAsc)
		{
			this.isOrderByFunctionKey=isOrderByFunctionKey;
			this.isAsc=isAsc;
		}
		
		/**
		 * Sorting by another function leaves isOrderByFunctionKey false.
		 */
		public OrderBy(QueryFunction order, boolean isAsc)
		{
			this.orderByFunction = order;
			this.isAsc=isAsc;
		}
		public boolean isAsc()
		{
			return isAsc;
		}
		
		public boolean isOrderByFunctionKey()
		{
			return this.isOrderByFunctionKey;
		}
		
		public QueryFunction getFunction() 
		{
			return this.orderByFunction;
		}
		
		public boolean hasFunction()
		{
			return getFunction() != null;
		}

		public StringBuilder appendToBuilder(StringBuilder sb)
		{
			sb.append(" Asc: ").append(isAsc()).append(", OrderByFunction: ").append(isOrderByFunctionKey());
			if(hasFunction())
			{
				sb.append(", Function: ");
				getFunction().appendToBuilder(sb);
			}
			return sb;
		}
		
		@Override
		public String toString()
		{
			return appendToBuilder(new StringBuilder()).toString();
		}

		protected Map<String, Object> collectData(Map<String, Object> collector)
		{
			return null;
		}
	}

	
	protected QueryFunction()
	{

	}

	public QueryFunction(String name, String field)
	{
		this.name=name;
		this.field=field;
	}


	public QueryFunction size(int size)
	{
		this.size=size;
		return this;
	}

	public QueryFunction orderBy(OrderBy order)
	{
		this.order=order;
		return this;
	}
	
	public QueryFunction subFunction(QueryFunction sub)
	{
		this.subFunction=sub;
		return this;
	}
	public String getName()
	{
		return name;
	}

	public String getField()
	{
		return field;
	}

	public int getSize()
	{
		return this.size;
	}

	public OrderBy getOrder()
	{
		return this.order;
	}
	
	public QueryFunction getSubFunction()
	{
		return this.subFunction;
	}
	
	public boolean hasSubFunction()
	{
		return getSubFunction()!=null;
	}
	
	

	
	public List<String> collectoGroupByKeys(QueryFunction currentFunction, List<String> collector, Object instanceFunction)
	{
		collector.add(currentFunction.getName());
		// The first function's name is always added. Recursion continues only while the sub
		// function's Class equals instanceFunction, so callers pass a Class object. For a chain f1
		// -> f2 -> f3 where only f2 matches, the result is the names of f1 and f2.
		if(currentFunction.hasSubFunction()&& currentFunction.getSubFunction().getClass().equals(instanceFunction))
		{
			collectoGroupByKeys(currentFunction.getSubFunction(), collector,instanceFunction);
		}
		return collector;
	}
	
	public StringBuilder appendToBuilder(StringBuilder sb) {
		sb.append("Name: ").append(getName()).append(" Field: ").append(getField());
		sb.append(", Order: ");
		// order is only null if orderBy(null) was called, because it defaults to DEFAULT_ORDER_BY.
		getOrder().appendToBuilder(sb);
		if (hasSubFunction()) {
			sb.append(" Sub Function: [ ");
			getSubFunction().appendToBuilder(sb);
			sb.append("] ");
		}
		sb.append(", Size:").append(size);
		return sb;
	}
	
	@Override
	public String toString()
	{
		return appendToBuilder(new StringBuilder()).toString();
	}

	public int hashVal()
	{
		String hashKey = toString();
		return hashKey.hashCode();
	}
}
