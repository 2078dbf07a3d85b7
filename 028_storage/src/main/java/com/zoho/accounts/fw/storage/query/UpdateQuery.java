/*
 * Builds a criteria query on one table that also carries an update payload, which getUpdateData
 * returns as is. Its debug text is the inherited description with "Update Query : " in front.
 */
package com.zoho.accounts.fw.storage.query;

import java.util.Map;

public class UpdateQuery extends CriteriaQuery
{
	private Object updateObject=null;
	
	public UpdateQuery(Table table,Criteria criteria,Object updateObj)
	{
		super(table);
		this.updateObject=updateObj;
		setCriteria(criteria);
	}
	
	public Object getUpdateData()
	{
		return this.updateObject;
	}
	
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb)
	{
		sb.append("Update Query : ");
		super.appendToBuilder(sb);
		return sb;
	}

	protected Map<String, Object> collectData(Map<String, Object> collector)
	{
		return null;
	}
}
