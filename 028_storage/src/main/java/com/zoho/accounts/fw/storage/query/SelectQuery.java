/*
 * Extends the criteria query with column selection, aggregation functions, sort columns, paging by
 * from and size, and a scroll key with a keep time. Builder methods append to or overwrite this
 * state and return this. appendToQueryStringBuilder renders the state as SELECT text around the
 * superclass output. appendToBuilder adds these parts to the inherited debug description.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectQuery extends CriteriaQuery
{
	public static final int DEFAULT_FROM = 0;
	public static final int DEFAULT_SIZE = 100;
	
	@SerializeField
	private List<String> includeColumn=new ArrayList<String>();
	
	@SerializeField
	private List<String> excludeColumn=new ArrayList<String>();
	
	private boolean selectNoColumn=false;
	
	@SerializeField
	private List<QueryFunction> functions = new ArrayList<QueryFunction>();
	
	@SerializeField
	private List<SortColumn> sortColumn=new ArrayList<SortColumn>();
	
	/**
	 * from and size start at -1, not at DEFAULT_FROM or DEFAULT_SIZE. The query text leaves out
	 * from while it is -1, but it always prints size.
	 */
	@SerializeField
	private int from=-1;
	
	@SerializeField
	private int size=-1;
	
	@SerializeField
	private String scrollKey;
	
	/**
	 * -1 means no keep time. hasScrollTime tests for exactly that value, so setScroll(-1) also
	 * reads as unset.
	 */
	private long scrollTimeInMillis=-1;
	
	public SelectQuery()
	{
		super();
	}
	
	public SelectQuery(Table...tableName)
	{
		super(tableName);
	}
	
	public SelectQuery includeColumn(String...column)
	{
		// Columns are appended in call order and duplicates are kept, so includeColumn("a","a")
		// lists a twice in the query text.
		for(String clm:column){
			includeColumn.add(clm);
		}
		return this;
	}
	
	public List<String> getIncludeColumn()
	{
		return includeColumn;
	}
	
	public boolean hasIncludeColumn()
	{
		return CommonUtil.isValidCollection(getIncludeColumn());
	}
	
	public SelectQuery excludeColumn(String...column)
	{
		for(String clm:column){
			excludeColumn.add(clm);
		}
		return this;
	}
	
	public List<String> getExcludeColumn()
	{
		return excludeColumn;
	}
	
	public boolean hasExcludeColumn()
	{
		return CommonUtil.isValidCollection(getExcludeColumn());
	}
	
	/**
	 * True when neither list has entries; it checks isEmpty directly instead of going through
	 * CommonUtil.
	 */
	public boolean selectAllColumn()
	{
		return getIncludeColumn().isEmpty() && getExcludeColumn().isEmpty();
	}
	
	public boolean selectNoColumn()
	{
		return this.selectNoColumn;
	}
	
	public SelectQuery addFunction(QueryFunction function)
	{
		this.functions.add(function);
		return this;
	}
	
	public List<QueryFunction> getFunction()
	{
		return this.functions;
	}
	
	public boolean hasFunction()
	{
		return CommonUtil.isValidCollection(getFunction());
	}
	
	public SelectQuery sort(SortColumn sColumn)
	{
		this.sortColumn.add(sColumn);
		return this;
	}
	
	public List<SortColumn> getSortColumn()
	{
		return this.sortColumn;
	}

	public boolean hasSortColumn()
	{
		return CommonUtil.isValidCollection(getSortColumn());
	}

	public SelectQuery size(int size)
	{
		this.size = size;
		return this;
	}
	
	public int getSize()
	{
		return this.size;
	}
	
	public SelectQuery from(int from)
	{
		this.from = from;
		return this;
	}
	
	public int getFrom()
	{
		return this.from;
	}
	
	public SelectQuery setScroll(long timeInMillis)
	{
		this.scrollTimeInMillis = timeInMillis;
		return this;
	}
	
	public SelectQuery setScroll(String scroll)
	{
		this.scrollKey = scroll;
		return this;
	}
	
	public SelectQuery setScroll(String scroll, long timeInMillis)
	{
		this.scrollKey = scroll;
		// Sets the key first and then delegates to the time setter, so both values are stored.
		return setScroll(timeInMillis);
	}
	
	public long getScrollTime()
	{
		return this.scrollTimeInMillis;
	}
	
	public boolean hasScrollTime()
	{
		return getScrollTime() != -1;
	}
	
	public String getScroll()
	{
		return this.scrollKey;
	}
	
	public boolean hasScroll()
	{
		return CommonUtil.isValid(getScroll());
	}
	
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb)
	{
		// The inherited description comes first, and each part below follows it with a leading
		// comma.
		sb = super.appendToBuilder(sb);
		
		boolean first = true;
		if(hasIncludeColumn())
		{
			sb.append(", Include Column: ");
			for(String c : getIncludeColumn())
			{
				if(first)
				{
					first = false;
				}
				else
				{
					sb.append(" , ");
				}
				sb.append(c);
			}
		}
		if(hasExcludeColumn())
		{
			// Resets the separator flag after the include loop so that the first excluded column
			// gets no leading separator.
			first=true;
			sb.append(", Exclude Column: ");
			for(String c : getExcludeColumn())
			{
				if(first)
				{
					first = false;
				}
				else
				{
					sb.append(" , ");
				}
				sb.append(c);
			}
		}
		if(hasFunction())
		{
			sb.append(", Function: ");
			for(QueryFunction qf : getFunction())
			{
				// Functions are written back to back with no separator between them.
				qf.appendToBuilder(sb);
			}
		}
		if(hasSortColumn())
		{
			sb.append(", SortBy: [");
			for(SortColumn sc : getSortColumn())
			{
				sb.append(" {");
				sc.appendToBuilder(sb);
				sb.append(" },");
			}
			sb.append("]");
		}
		sb.append(", Size: ").append(this.size);
		sb.append(", From: ").append(this.from);
		sb.append(", ScrollTime: ").append(this.scrollTimeInMillis);
		if(hasScroll())
		{
			sb.append(", ScrollKey: ").append(this.scrollKey);
		}
		return sb;
	}

	@Override
	public StringBuilder appendToQueryStringBuilder(StringBuilder sb)
	{
		sb.append("SELECT ");
		// Without include columns the query selects *, even when exclude columns are set.
		if(hasIncludeColumn())
		{
			boolean first = true;
			for(String c : getIncludeColumn())
			{
				if(first)
				{
					first = false;
				}
				else
				{
					sb.append(" , ");
				}
				sb.append(c);
			}
		}
		else
		{
			sb.append("*");
		}
		sb.append(" FROM");
		// The superclass appender's text goes between FROM and ORDER BY.
		super.appendToQueryStringBuilder(sb);
		if(hasSortColumn())
		{
			// Sort columns print in the order they were added, each as its field followed by ASC
			// or DESC.
			sb.append(" ORDER BY ");
			boolean first = true;
			for(SortColumn sc : getSortColumn())
			{
				if(first)
				{
					first = false;
				}
				else
				{
					sb.append(" , ");
				}
				sc.appendToQueryStringBuilder(sb);
			}
		}
		// Paging example: from 20 with size 10 gives " SIZE 20,10;", while from left at -1 with
		// size 10 gives " SIZE 10;".
		sb.append(" SIZE ");
		if(getFrom() != -1)
		{
			sb.append(getFrom()).append(",");
		}
		sb.append(getSize()).append(";");
		return sb;
	}

	protected Map<String, Object> collectData(Map<String, Object> collector)
	{
		return null;
	}
}
