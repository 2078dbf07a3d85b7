/*
 * Query over one table with a filter set at construction. Its debug text appends a "Delete Query :
 * " label after the parent's output.
 */
package com.zoho.accounts.fw.storage.query;

import java.util.Map;

public class DeleteQuery extends CriteriaQuery {

	public DeleteQuery(Table table, Criteria criteria) {
		super(table);
		this.setCriteria(criteria);
	}
	
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb) {
		super.appendToBuilder(sb);
		sb.append("Delete Query : ");
		return sb;
	}
	
	protected Map<String, Object> collectData(Map<String, Object> collector) {
	//not needed
	return null;
	}
}
