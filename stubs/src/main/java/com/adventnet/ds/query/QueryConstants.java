// Stand-in for the query API's comparator codes of the persistence framework (outside code that
// no registry serves).
package com.adventnet.ds.query;

public interface QueryConstants {

	int EQUAL = 0;
	int NOT_EQUAL = 1;
}
