/*
 * Stand-in for the persistence framework's PersistenceUtil, which no registry serves: orders tables
 * so that each comes after the tables that its foreign keys refer to.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PersistenceUtil {

    /**
     * The tables, each after the tables of the list that it refers to; otherwise in the given order.
     */
    public static List<String> sortTables(List<String> tableNames) throws Exception {
        Set<String> sorted = new LinkedHashSet<String>();
        for (String table : tableNames) {
            add(table, tableNames, sorted, new LinkedHashSet<String>());
        }
        return new ArrayList<String>(sorted);
    }

    private static void add(String table, List<String> tableNames, Set<String> sorted, Set<String> visiting) throws Exception {
        if (sorted.contains(table) || !visiting.add(table)) {
            return;
        }
        TableDefinition td = MetaDataUtil.getTableDefinitionByName(table);
        if (td != null) {
            for (ForeignKeyDefinition fk : td.getForeignKeyList()) {
                for (String other : tableNames) {
                    if (other.equalsIgnoreCase(fk.getMasterTableName()) && !other.equalsIgnoreCase(table)) {
                        add(other, tableNames, sorted, visiting);
                    }
                }
            }
        }
        sorted.add(table);
    }
}
