/*
 * Stand-in for the persistence framework's WritableDataObject, which no registry serves: the
 * DataObject that holds its rows in memory.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WritableDataObject implements DataObject {

    private final List<Row> rows = new ArrayList<Row>();

    public WritableDataObject() {
    }

    @Override
    public void addRow(Row row) {
        rows.add(row);
    }

    @Override
    public Iterator<Row> getRows(String tableName) {
        List<Row> out = new ArrayList<Row>();
        for (Row row : rows) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                out.add(row);
            }
        }
        return out.iterator();
    }

    @Override
    public Row getFirstRow(String tableName) {
        Iterator<Row> it = getRows(tableName);
        return it.hasNext() ? it.next() : null;
    }

    @Override
    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    List<Row> allRows() {
        return rows;
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
