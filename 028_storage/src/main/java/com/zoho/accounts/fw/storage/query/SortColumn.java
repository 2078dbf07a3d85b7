/*
 * Holds one sort field with its direction and renders it either as debug text or as query text
 * such as "age DESC".
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.VOBase;

import java.util.Map;

public class SortColumn extends VOBase
{
	@SerializeField
	private String field;
	
	@SerializeField
	private boolean isAsc;
	
	private SortColumn()
	{
		
	}
	
	public SortColumn(String field)
	{
		// Direction defaults to descending, so new SortColumn("age") renders as "age DESC".
		this(field,false);
	}
	
	public SortColumn(String field,boolean isAsc)
	{
		this.field=field;
		this.isAsc=isAsc;
	}

	public String getField()
	{
		return field;
	}
	
	public boolean isAsc()
	{
		return isAsc;
	}
	
	public StringBuilder appendToBuilder(StringBuilder sb)
	{
		// The debug form prints the flag itself, for example "age Asc: true " with a trailing
		// space.
		sb.append(this.field).append(" Asc: ").append(this.isAsc).append(" ");
		return sb;
	}
	
    @Override
    public String toString()
    {
        return appendToBuilder(new StringBuilder()).toString();
    }

	public String toQueryString()
	{
		return appendToQueryStringBuilder(new StringBuilder()).toString();
	}

	public StringBuilder appendToQueryStringBuilder(StringBuilder sb)
	{
		sb.append(getField()).append(" ").append(isAsc()?"ASC":"DESC");
		return sb;
	}

	protected Map<String, Object> collectData(Map<String, Object> collector)
	{
		return null;
	}
}
