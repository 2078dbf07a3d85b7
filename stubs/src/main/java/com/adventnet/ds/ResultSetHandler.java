// Stand-in for the persistence framework's result set handler contract (outside code that no
// registry serves): an object, made with its no-argument constructor, that a query hands its
// result to and that keeps what it needs of it.
package com.adventnet.ds;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler {

	void handleResultSet(ResultSet resultSet) throws SQLException;
}
