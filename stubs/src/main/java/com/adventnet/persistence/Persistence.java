/*
 * Stand-in for the persistence framework's Persistence bean, which no registry serves: reads and
 * writes rows of the program's database (see DataAccess).
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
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
}
