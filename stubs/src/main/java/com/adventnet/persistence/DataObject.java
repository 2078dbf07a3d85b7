/*
 * Stand-in for the persistence framework's DataObject, which no registry serves: rows of one or
 * more tables, as read from or to be written to the database.
 */
package com.adventnet.persistence;

import java.util.Iterator;

public interface DataObject {

    void addRow(Row row) throws DataAccessException;

    /**
     * The rows of the table, in the order they were added or read.
     */
    Iterator<Row> getRows(String tableName) throws DataAccessException;

    /**
     * The first row of the table, or null when it has none.
     */
    Row getFirstRow(String tableName) throws DataAccessException;

    /**
     * The row of the table (the first, when it has several), or null when it has none.
     */
    Row getRow(String tableName) throws DataAccessException;

    boolean isEmpty();
}
