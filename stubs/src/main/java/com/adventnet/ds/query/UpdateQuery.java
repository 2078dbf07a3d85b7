// Stand-in for the query API's update query of the persistence framework (outside code that no
// registry serves).
package com.adventnet.ds.query;

import java.util.List;
import java.util.Map;

public interface UpdateQuery {

	String getTableName();

	void setUpdateColumn(String columnName, Object value);

	Map<String, Object> getUpdateColumns();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	/**
	 * Updates only the rows that have rows in the joined table meeting the join (and the criteria).
	 */
	void addJoin(Join join);

	List<Join> getJoins();
}
