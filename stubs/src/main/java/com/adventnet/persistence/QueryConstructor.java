/*
 * Stand-in for the persistence framework's QueryConstructor, which no registry serves: a select of
 * several tables, each joined to one before it along a foreign key that the database declares
 * between the two (see MetaDataUtil), with all columns of the tables to read.
 */
package com.adventnet.persistence;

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
     * Joins all the tables and reads the columns of those of selectTableNames.
     */
    public static SelectQuery get(List<String> tableNames, List<String> selectTableNames, Criteria criteria) throws DataAccessException {
        return get(tableNames, new boolean[tableNames.size()], selectTableNames, criteria);
    }

    private static SelectQuery get(List<String> tableNames, boolean[] leftJoins, List<String> selectTableNames, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableNames.get(0)));
        for (int i = 1; i < tableNames.size(); i++) {
            query.addJoin(join(tableNames.subList(0, i), tableNames.get(i), leftJoins[i] ? Join.LEFT_JOIN : Join.INNER_JOIN));
        }
        for (String tableName : selectTableNames) {
            query.addSelectColumn(Column.getColumn(tableName, "*")); //No I18N
        }
        query.setCriteria(criteria);
        return query;
    }

    private static Join join(List<String> joined, String tableName, int joinType) throws DataAccessException {
        try {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            for (int i = joined.size() - 1; i >= 0; i--) {
                String other = joined.get(i);
                TableDefinition otherTd = MetaDataUtil.getTableDefinitionByName(other);
                if (td == null || otherTd == null) {
                    break;
                }
                ForeignKeyDefinition fk = foreignKey(td, other);
                if (fk != null) {
                    return new Join(other, tableName, columns(fk, false), columns(fk, true), joinType);
                }
                fk = foreignKey(otherTd, tableName);
                if (fk != null) {
                    return new Join(other, tableName, columns(fk, true), columns(fk, false), joinType);
                }
            }
        } catch (Exception e) {
            throw new DataAccessException("Cannot read the definition of " + tableName, e); //No I18N
        }
        throw new DataAccessException("No foreign key joins " + tableName + " to any of " + joined); //No I18N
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
