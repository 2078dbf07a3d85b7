/*
 * Stand-in for the persistence framework's Row, which no registry serves: the values of one row of
 * one table, by column name (names compare without regard to case, as the database's do).
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Row {

    private final String tableName;
    private final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> columns = new ArrayList<String>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String columnName, Object value) {
        if (!values.containsKey(columnName)) {
            columns.add(columnName);
        }
        values.put(columnName, value);
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    /**
     * The names of the columns that hold a value, in the order they were set.
     */
    public List<String> getColumns() {
        return new ArrayList<String>(columns);
    }

    /**
     * The values, in the order of getColumns().
     */
    public List getValues() {
        List<Object> out = new ArrayList<Object>();
        for (String column : columns) {
            out.add(values.get(column));
        }
        return out;
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
