// Stand-in for the query API's delete query of the persistence framework (outside code that no
// registry serves).
package com.adventnet.ds.query;

public interface DeleteQuery {

	String getTableName();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	/**
	 * Deletes at most this many rows (-1: all that match).
	 */
	void setLimit(int limit);

	int getLimit();
}
