// Stand-in for the query API's join of the persistence framework (outside code that no registry
// serves): joins a table to one already in a select, on pairs of equal columns or on a criteria.
package com.adventnet.ds.query;

import java.util.List;

public class Join {

	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;

	private final String baseTableName;
	private final String referencedTableName;
	private final String[] baseColumns;
	private final String[] referencedColumns;
	private final Criteria criteria;
	private final int joinType;

	public Join(String baseTableName, String referencedTableName, String[] baseColumns, String[] referencedColumns, int joinType) {
		this.baseTableName = baseTableName;
		this.referencedTableName = referencedTableName;
		this.baseColumns = baseColumns;
		this.referencedColumns = referencedColumns;
		this.criteria = null;
		this.joinType = joinType;
	}

	public Join(String baseTableName, String referencedTableName, Criteria criteria, int joinType) {
		this.baseTableName = baseTableName;
		this.referencedTableName = referencedTableName;
		this.baseColumns = null;
		this.referencedColumns = null;
		this.criteria = criteria;
		this.joinType = joinType;
	}

	public String getBaseTableName() {
		return baseTableName;
	}

	public String getReferencedTableName() {
		return referencedTableName;
	}

	public int getJoinType() {
		return joinType;
	}

	public String[] getBaseTableColumns() {
		return baseColumns;
	}

	public String[] getReferencedTableColumns() {
		return referencedColumns;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	/**
	 * " INNER JOIN T ON ..." or " LEFT JOIN T ON ...", the criteria's values added to params.
	 */
	public String toSQL(List<Object> params) {
		StringBuilder sql = new StringBuilder(joinType == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(referencedTableName).append(" ON "); //No I18N
		if (criteria != null) {
			return sql.append(criteria.toSQL(params)).toString();
		}
		for (int i = 0; i < baseColumns.length; i++) {
			sql.append(i == 0 ? "" : " AND ").append(baseTableName).append('.').append(baseColumns[i]) //No I18N
					.append(" = ").append(referencedTableName).append('.').append(referencedColumns[i]); //No I18N
		}
		return sql.toString();
	}
}
