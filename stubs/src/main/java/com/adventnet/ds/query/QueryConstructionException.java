// Stand-in for the query API's failure to build a query (outside code that no registry serves).
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception {

	public QueryConstructionException(String message) {
		super(message);
	}

	public QueryConstructionException(String message, Throwable cause) {
		super(message, cause);
	}
}
