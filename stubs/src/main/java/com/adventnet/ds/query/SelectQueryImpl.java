// Stand-in for the query API's select query of the persistence framework (outside code that no
// registry serves): a table and the tables joined to it, the columns, a criteria, the order, the
// grouping and a range.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {

	private final Table table;
	private final List<Column> columns = new ArrayList<Column>();
	private final List<Join> joins = new ArrayList<Join>();
	private final List<SortColumn> sortColumns = new ArrayList<SortColumn>();
	private final List<Column> groupByColumns = new ArrayList<Column>();
	private Criteria criteria;
	private Range range;
	private boolean distinct;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		columns.add(column);
	}

	public void addSelectColumns(List<Column> columns) {
		this.columns.addAll(columns);
	}

	public List<Column> getSelectColumns() {
		return new ArrayList<Column>(columns);
	}

	public void removeSelectColumn(Column column) {
		columns.remove(column);
	}

	public void removeSelectColumn(int index) {
		columns.remove(index);
	}

	public Table getTable() {
		return table;
	}

	public List<Table> getTableList() {
		List<Table> tables = new ArrayList<Table>();
		tables.add(table);
		for (Join join : joins) {
			tables.add(Table.getTable(join.getReferencedTableName()));
		}
		return tables;
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public List<Join> getJoins() {
		return new ArrayList<Join>(joins);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	/**
	 * The rows to read; its start counts from 1 (0 reads from the first row too).
	 */
	public void setRange(Range range) {
		this.range = range;
	}

	public Range getRange() {
		return range;
	}

	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public List<SortColumn> getSortColumns() {
		return new ArrayList<SortColumn>(sortColumns);
	}

	public void setGroupByClause(GroupByClause groupByClause) {
		groupByColumns.clear();
		groupByColumns.addAll(groupByClause.getGroupByColumns());
	}

	public void addGroupByColumn(Column column) {
		groupByColumns.add(column);
	}

	public GroupByClause getGroupByClause() {
		return groupByColumns.isEmpty() ? null : new GroupByClause(groupByColumns);
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public boolean isDistinct() {
		return distinct;
	}
}
