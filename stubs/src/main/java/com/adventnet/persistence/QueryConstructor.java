/*
 * Stand-in for the persistence framework's QueryConstructor, which no registry serves: a select of
 * several tables, each joined to one before it along a foreign key that the database declares
 * between the two (see MetaDataUtil; of several, the key of the most columns), else along the
 * columns of their primary keys that both hold, with all columns of the tables to read.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryConstructor {

    public static SelectQuery get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*")); //No I18N
        query.setCriteria(criteria);
        return query;
    }

    /**
     * The rows of the table that meet all the criteria of the list (all rows for null).
     */
    public static SelectQuery get(String tableName, List<Criteria> criteriaList) throws DataAccessException {
        Criteria all = null;
        if (criteriaList != null) {
            for (Criteria criteria : criteriaList) {
                all = all == null ? criteria : all.and(criteria);
            }
        }
        return get(tableName, all);
    }

    public static SelectQuery get(List<String> tableNames, Criteria criteria) throws DataAccessException {
        return get(tableNames, new boolean[tableNames.size()], tableNames, criteria);
    }

    /**
     * leftJoins[i] makes the i-th table optional (a LEFT JOIN).
     */
    public static SelectQuery get(List<String> tableNames, boolean[] leftJoins, Criteria criteria) throws DataAccessException {
        return get(tableNames, leftJoins, tableNames, criteria);
    }

    /**
     * Joins all the tables, those of optionalTableNames as optional (a LEFT JOIN), and reads the
     * columns of all.
     */
    public static SelectQuery get(List<String> tableNames, List<String> optionalTableNames, Criteria criteria) throws DataAccessException {
        boolean[] leftJoins = new boolean[tableNames.size()];
        for (int i = 1; i < leftJoins.length; i++) {
            leftJoins[i] = optionalTableNames.contains(tableNames.get(i));
        }
        return get(tableNames, leftJoins, tableNames, criteria);
    }

    /**
     * Each table is joined to one joined before it; a table that relates to none of those yet
     * waits until a later one it relates to is joined.
     */
    private static SelectQuery get(List<String> tableNames, boolean[] leftJoins, List<String> selectTableNames, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableNames.get(0)));
        List<String> joined = new ArrayList<String>(tableNames.subList(0, 1));
        // The tables that every row holds (those not left-joined): a table joins one of them
        // where it can, since a left-joined table's columns may be null.
        List<String> held = new ArrayList<String>(joined);
        List<Integer> waiting = new ArrayList<Integer>();
        for (int i = 1; i < tableNames.size(); i++) {
            waiting.add(i);
        }
        while (!waiting.isEmpty()) {
            DataAccessException none = null;
            for (Iterator<Integer> it = waiting.iterator(); it.hasNext();) {
                int i = it.next();
                try {
                    Join join;
                    try {
                        join = join(held, tableNames.get(i), leftJoins[i] ? Join.LEFT_JOIN : Join.INNER_JOIN);
                    } catch (DataAccessException e) {
                        join = join(joined, tableNames.get(i), leftJoins[i] ? Join.LEFT_JOIN : Join.INNER_JOIN);
                    }
                    query.addJoin(join);
                    joined.add(tableNames.get(i));
                    if (!leftJoins[i]) {
                        held.add(tableNames.get(i));
                    }
                    it.remove();
                    none = null;
                    break;
                } catch (DataAccessException e) {
                    none = e;
                }
            }
            if (none != null) {
                throw none;
            }
        }
        for (String tableName : selectTableNames) {
            query.addSelectColumn(Column.getColumn(tableName, "*")); //No I18N
        }
        query.setCriteria(criteria);
        return query;
    }

    /**
     * The join of the table to the one joined before it that a foreign key relates most closely
     * (the key of the most columns: a token joins its user by the account's and the user's ids
     * rather than the account by its id alone).
     */
    private static Join join(List<String> joined, String tableName, int joinType) throws DataAccessException {
        Join best = null;
        int bestColumns = 0;
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            for (int i = joined.size() - 1; i >= 0 && td != null; i--) {
                String other = joined.get(i);
                TableDefinition otherTd = MetaDataUtil.getTableDefinitionByName(other);
                if (otherTd == null) {
                    continue;
                }
                ForeignKeyDefinition fk = foreignKey(td, other);
                if (fk != null && fk.getForeignKeyColumns().size() > bestColumns) {
                    best = new Join(other, tableName, columns(fk, false), columns(fk, true), joinType);
                    bestColumns = fk.getForeignKeyColumns().size();
                }
                fk = foreignKey(otherTd, tableName);
                if (fk != null && fk.getForeignKeyColumns().size() > bestColumns) {
                    best = new Join(other, tableName, columns(fk, true), columns(fk, false), joinType);
                    bestColumns = fk.getForeignKeyColumns().size();
                }
            }
        } catch (Exception e) {
            throw new DataAccessException("Cannot read the definition of " + tableName, e); //No I18N
        }
        if (best == null) {
            best = joinByKey(joined, tableName, joinType);
        }
        if (best == null) {
            throw new DataAccessException("No foreign key joins " + tableName + " to any of " + joined); //No I18N
        }
        return best;
    }

    /**
     * Where no foreign key joins the table, the join along the columns of either table's primary
     * key that both hold (a row keyed by its parent's id alone, such as a user's secret key by the
     * ZUID); null when no table joined before shares such columns.
     */
    private static Join joinByKey(List<String> joined, String tableName, int joinType) throws DataAccessException {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            for (int i = joined.size() - 1; i >= 0 && td != null; i--) {
                TableDefinition otherTd = MetaDataUtil.getTableDefinitionByName(joined.get(i));
                List<String> columns = new ArrayList<String>();
                for (ColumnDefinition column : otherTd == null ? new ArrayList<ColumnDefinition>() : otherTd.getColumnList()) {
                    String name = column.getColumnName();
                    if (td.getColumnDefinitionByName(name) != null && (inPrimaryKey(td, name) || inPrimaryKey(otherTd, name))) {
                        columns.add(name);
                    }
                }
                if (!columns.isEmpty()) {
                    String[] names = columns.toArray(new String[0]);
                    return new Join(joined.get(i), tableName, names, names, joinType);
                }
            }
        } catch (Exception e) {
            throw new DataAccessException("Cannot read the definition of " + tableName, e); //No I18N
        }
        return null;
    }

    /**
     * Whether the column is one of the table's primary key.
     */
    static boolean inPrimaryKey(TableDefinition td, String column) {
        if (td == null || td.getPrimaryKey() == null) {
            return false;
        }
        for (String name : td.getPrimaryKey().getColumnList()) {
            if (name.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    private static ForeignKeyDefinition foreignKey(TableDefinition slave, String master) {
        for (ForeignKeyDefinition fk : slave.getForeignKeyList()) {
            if (fk.getMasterTableName().equalsIgnoreCase(master)) {
                return fk;
            }
        }
        return null;
    }

    private static String[] columns(ForeignKeyDefinition fk, boolean local) {
        String[] out = new String[fk.getForeignKeyColumns().size()];
        for (int i = 0; i < out.length; i++) {
            ForeignKeyColumnDefinition column = fk.getForeignKeyColumns().get(i);
            out[i] = (local ? column.getLocalColumnDefinition() : column.getReferencedColumnDefinition()).getColumnName();
        }
        return out;
    }
}
