/*
 * Stand-in for the persistence framework's Row, which no registry serves: the values of one row of
 * one table, by column name (names compare without regard to case, as the database's do) or by
 * the column's place in the table (from 1, as MetaDataUtil reads the table's definition). A row
 * read from the database keeps the values it was read with (getOriginalValue), and knows which
 * columns were set since.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class Row implements java.io.Serializable {

    private final String tableName;
    private final Map<String, Object> values = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    private final List<String> columns = new ArrayList<String>();
    private Map<String, Object> originals;
    private final List<String> changed = new ArrayList<String>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Sets the column's value; a BLOB read from the database is kept as its bytes, a
     * ByteArrayInputStream, as the framework hands BLOB columns out.
     */
    public void set(String columnName, Object value) {
        if (value instanceof Blob) {
            try {
                value = new ByteArrayInputStream(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
            } catch (SQLException e) {
                throw new IllegalStateException("Cannot read " + columnName + " of " + tableName, e); //No I18N
            }
        }
        if (!values.containsKey(columnName)) {
            columns.add(columnName);
        }
        values.put(columnName, value);
        if (!changed.contains(columnName.toUpperCase())) {
            changed.add(columnName.toUpperCase());
        }
    }

    /**
     * Sets the column at the given place of the table (from 1).
     */
    public void set(int columnIndex, Object value) {
        set(columnName(columnIndex), value);
    }

    /**
     * The value of the column at the given place (from 1). For a column whose values the database
     * generates and that holds none yet, a stand-in for the value to come, which rows added in the
     * same write may hold too: adding the row puts the generated value in its place everywhere.
     */
    public Object get(int columnIndex) {
        String column = columnName(columnIndex);
        if (values.get(column) == null) {
            try {
                if (MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(column).getUniqueValueGeneration() != null) {
                    set(column, new UniqueValueHolder());
                }
            } catch (Exception e) {
                throw new IllegalStateException("No definition of table " + tableName, e); //No I18N
            }
        }
        return get(column);
    }

    private String columnName(int columnIndex) {
        TableDefinition td;
        try {
            td = MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (Exception e) {
            throw new IllegalStateException("No definition of table " + tableName, e); //No I18N
        }
        if (td == null || columnIndex < 1 || columnIndex > td.getColumnList().size()) {
            throw new IllegalArgumentException("No column " + columnIndex + " in table " + tableName); //No I18N
        }
        return td.getColumnNames().get(columnIndex - 1);
    }

    /**
     * Marks the values as those stored in the database: they become the original values, and no
     * column counts as changed.
     */
    void markStored() {
        originals = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        originals.putAll(values);
        changed.clear();
    }

    /**
     * Takes the stored row's values as this row's original values: the row of an update, which
     * holds only the columns the update sets, reads the stored ones by getOriginalValue.
     */
    public void setOriginalValues(Row stored) {
        originals = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        originals.putAll(stored.values);
    }

    /**
     * The value the column held when the row was read (or last stored), else its value now; none
     * for a row that was never stored.
     */
    public Object getOriginalValue(String columnName) {
        return originals == null ? null : originals.containsKey(columnName) ? originals.get(columnName) : values.get(columnName);
    }

    /**
     * The places in getColumns() (from 1) of the columns set since the row was read or stored.
     */
    public List<Integer> getChangedColumnIndices() {
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < columns.size(); i++) {
            if (changed.contains(columns.get(i).toUpperCase())) {
                out.add(i + 1);
            }
        }
        return out;
    }

    List<String> getChangedColumns() {
        List<String> out = new ArrayList<String>();
        for (String column : columns) {
            if (changed.contains(column.toUpperCase())) {
                out.add(column);
            }
        }
        return out;
    }

    public String getString(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value.toString();
    }

    public String getString(int columnIndex) {
        return getString(columnName(columnIndex));
    }

    public Long getLong(String columnName) {
        Object value = get(columnName);
        value = value instanceof UniqueValueHolder ? ((UniqueValueHolder) value).getValue() : value;
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public Long getLong(int columnIndex) {
        return getLong(columnName(columnIndex));
    }

    public Integer getInt(String columnName) {
        Object value = get(columnName);
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
    }

    public Boolean getBoolean(String columnName) {
        Object value = get(columnName);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof Number ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString()) || "1".equals(value.toString()); //No I18N
    }

    /**
     * The column's bytes as a stream, or null.
     */
    public InputStream getBlob(String columnName) {
        Object value = get(columnName);
        try {
            if (value == null || value instanceof InputStream) {
                return (InputStream) value;
            } else if (value instanceof Blob) {
                return new ByteArrayInputStream(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read " + columnName + " of " + tableName, e); //No I18N
        }
        return new ByteArrayInputStream(value instanceof byte[] ? (byte[]) value : value.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The values by lower-case column name.
     */
    public JSONObject getAsJSON() {
        JSONObject json = new JSONObject();
        for (String column : columns) {
            json.put(column.toLowerCase(), values.get(column) == null ? JSONObject.NULL : values.get(column));
        }
        return json;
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
