/*
 * Stand-in for the persistence framework's WritableDataObject, which no registry serves: the
 * DataObject that holds its rows in memory, and the rows added, changed and deleted since it was
 * read, which Persistence.update(DataObject) writes.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.DataSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WritableDataObject implements DataObject {

    private final List<Row> rows = new ArrayList<Row>();
    private final List<Row> added = new ArrayList<Row>();
    private final List<Row> deleted = new ArrayList<Row>();

    public WritableDataObject() {
    }

    /**
     * Reads the data set to its end: one row a table for each row of the result, a row that two
     * result rows share (a joined master row) held once.
     */
    public WritableDataObject(DataSet dataSet) throws SQLException {
        Map<String, Row> seen = new LinkedHashMap<String, Row>();
        while (dataSet.next()) {
            Map<String, Row> current = new LinkedHashMap<String, Row>();
            for (int i = 1; i <= dataSet.getColumnCount(); i++) {
                String table = dataSet.getTableName(i);
                Row row = current.get(table.toUpperCase());
                if (row == null) {
                    row = new Row(table);
                    current.put(table.toUpperCase(), row);
                }
                row.set(dataSet.getColumnName(i), dataSet.getValue(i));
            }
            for (Row row : current.values()) {
                boolean empty = true;
                for (Object value : row.getValues()) {
                    empty &= value == null;
                }
                String key = row.getTableName().toUpperCase() + row.getValues();
                if (!empty && !seen.containsKey(key)) {
                    row.markStored();
                    seen.put(key, row);
                    rows.add(row);
                }
            }
        }
    }

    @Override
    public void addRow(Row row) {
        rows.add(row);
        added.add(row);
    }

    /**
     * A copy that holds the same rows, and the same rows added and deleted, in lists of its own:
     * rows added to or deleted from the copy leave this data object as it is.
     */
    @Override
    public Object clone() {
        WritableDataObject copy = new WritableDataObject();
        copy.rows.addAll(rows);
        copy.added.addAll(added);
        copy.deleted.addAll(deleted);
        return copy;
    }

    /**
     * Forgets the rows added, changed and deleted: the rows held count as those stored.
     */
    public void clearOperations() {
        added.clear();
        deleted.clear();
        for (Row row : rows) {
            row.markStored();
        }
    }

    @Override
    public void updateRow(Row row) throws DataAccessException {
        if (!rows.contains(row)) {
            throw new DataAccessException("The row is not one of this data object: " + row); //No I18N
        }
    }

    @Override
    public void deleteRow(Row row) throws DataAccessException {
        if (!rows.remove(row)) {
            throw new DataAccessException("The row is not one of this data object: " + row); //No I18N
        }
        if (!added.remove(row)) {
            deleted.add(row);
        }
    }

    @Override
    public Iterator<Row> getAddedRows(String tableName) {
        List<Row> out = new ArrayList<Row>();
        for (Row row : added) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                out.add(row);
            }
        }
        return out.isEmpty() ? null : out.iterator();
    }

    @Override
    public List<String> getTableNames() {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        for (Row row : rows) {
            names.add(row.getTableName());
        }
        return new ArrayList<String>(names);
    }

    List<Row> addedRows() {
        return added;
    }

    List<Row> deletedRows() {
        return deleted;
    }

    /**
     * The column pairs (of a's table, of b's) along which rows of the two tables belong together:
     * a declared foreign key's, else the columns of either table's primary key that both rows
     * hold (a row keyed by its parent's id alone), else the columns that both rows hold.
     */
    static List<String[]> joinColumns(Row a, Row b) {
        List<String[]> pairs = new ArrayList<String[]>();
        try {
            TableDefinition ta = MetaDataUtil.getTableDefinitionByName(a.getTableName());
            TableDefinition tb = MetaDataUtil.getTableDefinitionByName(b.getTableName());
            for (int side = 0; side < 2 && ta != null && tb != null && pairs.isEmpty(); side++) {
                TableDefinition slave = side == 0 ? ta : tb;
                String master = (side == 0 ? tb : ta).getTableName();
                for (ForeignKeyDefinition fk : slave.getForeignKeyList()) {
                    if (fk.getMasterTableName().equalsIgnoreCase(master) && pairs.isEmpty()) {
                        for (ForeignKeyColumnDefinition column : fk.getForeignKeyColumns()) {
                            String local = column.getLocalColumnDefinition().getColumnName();
                            String referenced = column.getReferencedColumnDefinition().getColumnName();
                            pairs.add(side == 0 ? new String[] {local, referenced} : new String[] {referenced, local});
                        }
                    }
                }
            }
            for (String column : ta != null && tb != null && pairs.isEmpty() ? a.getColumns() : new ArrayList<String>()) {
                if (b.getColumns().stream().anyMatch(column::equalsIgnoreCase) && (QueryConstructor.inPrimaryKey(ta, column) || QueryConstructor.inPrimaryKey(tb, column))) {
                    pairs.add(new String[] {column, column});
                }
            }
        } catch (Exception e) {
            pairs.clear();
        }
        if (pairs.isEmpty()) {
            for (String column : a.getColumns()) {
                if (b.getColumns().stream().anyMatch(column::equalsIgnoreCase)) {
                    pairs.add(new String[] {column, column});
                }
            }
        }
        return pairs;
    }

    static boolean belong(Row a, Row b, List<String[]> pairs) {
        for (String[] pair : pairs) {
            if (!Objects.equals(String.valueOf(a.get(pair[0])), String.valueOf(b.get(pair[1])))) {
                return false;
            }
        }
        return !pairs.isEmpty();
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
