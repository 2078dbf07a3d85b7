// Stand-in for the query API's update query of the persistence framework (outside code that no
// registry serves): new values of columns of the rows of one table that match a criteria, which
// may name columns of tables joined to it.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {

	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final List<Join> joins = new ArrayList<Join>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setUpdateColumn(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Map<String, Object> getUpdateColumns() {
		return values;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public List<Join> getJoins() {
		return new ArrayList<Join>(joins);
	}
}
