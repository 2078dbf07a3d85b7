// Stand-in for the query API's select query of the persistence framework (outside code that no
// registry serves).
package com.adventnet.ds.query;

public interface SelectQuery {

	void addSelectColumn(Column column);

	Table getTable();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void setRange(Range range);

	Range getRange();
}
