/*
 * Stand-in for the persistence framework's Persistence bean, which no registry serves: reads and
 * writes rows of the program's database (see DataAccess).
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

public interface Persistence {

    DataObject constructDataObject() throws DataAccessException;

    /**
     * Inserts every row of the data object.
     */
    DataObject add(DataObject dataObject) throws DataAccessException;

    /**
     * Sets the query's columns in the rows that match its criteria; returns how many rows changed.
     */
    int update(UpdateQuery query) throws DataAccessException;

    /**
     * The rows of the table that match the criteria (all rows when it is null).
     */
    DataObject get(String tableName, Criteria criteria) throws DataAccessException;

    /**
     * The rows that the query reads, one row a table for each joined table.
     */
    DataObject get(SelectQuery query) throws DataAccessException;

    /**
     * Writes what changed in the data object since it was read: inserts the rows added, updates
     * the changed columns of the others (found by their primary key), deletes the rows deleted.
     */
    DataObject update(DataObject dataObject) throws DataAccessException;

    /**
     * Deletes the rows that match the query's criteria (up to its limit); returns how many.
     */
    int delete(DeleteQuery query) throws DataAccessException;

    /**
     * Creates the table of the definition in the module (see DataAccess.createTable).
     */
    default void createTable(String moduleName, com.adventnet.db.persistence.metadata.TableDefinition tableDefinition) throws DataAccessException {
        DataAccess.createTable(moduleName, tableDefinition);
    }

    default void dropTable(String tableName) throws DataAccessException {
        DataAccess.dropTable(tableName);
    }

    /**
     * Fills the generated columns of every row of the data object (see DataAccess.generateValues).
     */
    default void fillGeneratedValues(DataObject dataObject) throws DataAccessException {
        for (String tableName : dataObject.getTableNames()) {
            java.util.Iterator<Row> rows = dataObject.getRows(tableName);
            while (rows.hasNext()) {
                DataAccess.generateValues(rows.next());
            }
        }
    }
}
