// Stand-in for the query API's select query of the persistence framework (outside code that no
// registry serves).
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

	void addSelectColumn(Column column);

	void addSelectColumns(List<Column> columns);

	List<Column> getSelectColumns();

	void removeSelectColumn(Column column);

	void removeSelectColumn(int index);

	Table getTable();

	/**
	 * The query's first table, then each joined table.
	 */
	List<Table> getTableList();

	void addJoin(Join join);

	List<Join> getJoins();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void setRange(Range range);

	Range getRange();

	void addSortColumn(SortColumn sortColumn);

	List<SortColumn> getSortColumns();

	void setGroupByClause(GroupByClause groupByClause);

	void addGroupByColumn(Column column);

	GroupByClause getGroupByClause();

	void setDistinct(boolean distinct);

	boolean isDistinct();
}
