// Stand-in for the query API's group-by clause of the persistence framework (outside code that no
// registry serves): the columns a select groups by.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {

	private final List<Column> groupByColumns;

	public GroupByClause(List<Column> groupByColumns) {
		this.groupByColumns = new ArrayList<Column>(groupByColumns);
	}

	public List<Column> getGroupByColumns() {
		return groupByColumns;
	}
}
