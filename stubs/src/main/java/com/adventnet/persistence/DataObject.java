/*
 * Stand-in for the persistence framework's DataObject, which no registry serves: rows of one or
 * more tables, as read from or to be written to the database. Rows of two tables belong together
 * when they hold equal values in the columns of a foreign key that the database declares between
 * the tables, else in every column that both rows hold.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public interface DataObject extends java.io.Serializable {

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

    /**
     * A copy of the data object that rows can be added to or deleted from without changing it.
     */
    Object clone();

    /**
     * The rows of the table that belong with the given row.
     */
    default Iterator<Row> getRows(String tableName, Row related) throws DataAccessException {
        List<Row> out = new ArrayList<Row>();
        Iterator<Row> it = getRows(tableName);
        List<String[]> pairs = null;
        while (it.hasNext()) {
            Row row = it.next();
            if (pairs == null) {
                pairs = WritableDataObject.joinColumns(row, related);
            }
            if (WritableDataObject.belong(row, related, pairs)) {
                out.add(row);
            }
        }
        return out.iterator();
    }

    /**
     * The first row of the table that belongs with the given row, or null.
     */
    default Row getRow(String tableName, Row related) throws DataAccessException {
        Iterator<Row> it = getRows(tableName, related);
        return it.hasNext() ? it.next() : null;
    }

    /**
     * The rows of the table that meet the criteria.
     */
    default Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException {
        List<Row> out = new ArrayList<Row>();
        Iterator<Row> it = getRows(tableName);
        while (it.hasNext()) {
            Row row = it.next();
            if (criteria == null || criteria.matches(row)) {
                out.add(row);
            }
        }
        return out.iterator();
    }

    default Row getRow(String tableName, Criteria criteria) throws DataAccessException {
        Iterator<Row> it = getRows(tableName, criteria);
        return it.hasNext() ? it.next() : null;
    }

    /**
     * How many rows of the table it holds. A table that can't be read throws IllegalStateException.
     */
    default int size(String tableName) {
        int count = 0;
        try {
            for (Iterator<Row> it = getRows(tableName); it.hasNext(); it.next()) {
                count++;
            }
        } catch (DataAccessException e) {
            throw new IllegalStateException(e);
        }
        return count;
    }

    default boolean containsTable(String tableName) throws DataAccessException {
        return getRows(tableName).hasNext();
    }

    /**
     * Records that the row (one of its own) is to be written with its changed columns.
     */
    default void updateRow(Row row) throws DataAccessException {
        throw new DataAccessException("This data object is read only"); //No I18N
    }

    /**
     * Takes the row out, to be deleted from the database.
     */
    default void deleteRow(Row row) throws DataAccessException {
        throw new DataAccessException("This data object is read only"); //No I18N
    }

    /**
     * The rows of the table added since it was read, or null when there are none.
     */
    default Iterator<Row> getAddedRows(String tableName) throws DataAccessException {
        return null;
    }

    /**
     * The names of the tables it holds rows of.
     */
    default List<String> getTableNames() throws DataAccessException {
        throw new DataAccessException("This data object does not list its tables"); //No I18N
    }

    /**
     * Adds the rows of the other data object that it does not hold yet.
     */
    default void merge(DataObject other) throws DataAccessException {
        Set<Row> held = new HashSet<Row>();
        for (String tableName : getTableNames()) {
            for (Iterator<Row> it = getRows(tableName); it.hasNext();) {
                held.add(it.next());
            }
        }
        for (String tableName : other.getTableNames()) {
            for (Iterator<Row> it = other.getRows(tableName); it.hasNext();) {
                Row row = it.next();
                if (held.add(row)) {
                    addRow(row);
                }
            }
        }
    }
}
