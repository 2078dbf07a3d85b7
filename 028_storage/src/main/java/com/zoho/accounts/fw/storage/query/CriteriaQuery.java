/*
 * Query base that adds an optional filter. setCriteria returns this for chaining. Both renderings
 * let the parent write first, then append the filter: " WHERE " plus the criteria query text, or a
 * bracketed debug section. A null criteria adds nothing.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.VOBase;

public abstract class CriteriaQuery extends Query {
	@VOBase.SerializeField
	private Criteria criteria;

	protected CriteriaQuery() {}
	
	public CriteriaQuery(Table... tables) {
		super(tables);
	}

	public CriteriaQuery setCriteria(Criteria criteria) {
		this.criteria = criteria;
		return this;
	}

	public Criteria getCriteria() {
		return criteria;
	}
	
	public boolean hasCriteria() {
		return criteria != null;
	}
	
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb) {
		sb = super.appendToBuilder(sb);
		if(hasCriteria()) {
			sb.append(", Critieria: [ ");
			criteria.appendToBuilder(sb);
			sb.append(" ]");
		}
		return sb;
	}
	
	@Override
	public StringBuilder appendToQueryStringBuilder(StringBuilder sb) {
		super.appendToQueryStringBuilder(sb);
		if(hasCriteria()) {
			sb.append(" WHERE ");
			criteria.appendToQueryStringBuilder(sb);
		}
		return sb;
	}

	
}
