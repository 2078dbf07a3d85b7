/*
 * Stand-in for the application-server framework's user scoping engine (com.adventnet.sas.ds), which
 * no registry serves. Each user of the grid owns the block of IDs [(id-1)*B, id*B-1], B being
 * DSParams.SQ_BLOCK_SIZE; a row belongs to the user whose block holds the value of its table's
 * scope column, the generated primary key column.
 */
package com.adventnet.sas.ds;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.sas.signup.CriteriaProvider;

import java.util.List;

public class SASUserScopingEngine {

    /**
     * The first ID of the user's block.
     */
    public static long getStartId(Long userId) {
        return (userId - 1) * DSParams.SQ_BLOCK_SIZE;
    }

    /**
     * The scope column of the first of the tables that has one: a primary key column whose values
     * are generated. Null when none has.
     */
    public static ColumnDefinition getScopeColumn(List<String> tableNames) throws MetaDataException {
        for (String tableName : tableNames) {
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
            if (td == null || td.getPrimaryKey() == null) {
                continue;
            }
            for (String column : td.getPrimaryKey().getColumnList()) {
                ColumnDefinition cd = td.getColumnDefinitionByName(column);
                if (cd != null && cd.getUniqueValueGeneration() != null) {
                    return cd;
                }
            }
        }
        return null;
    }

    /**
     * The criteria provider named by db.criteria.provider.classname, by default
     * com.adventnet.sas.signup.SASCriteriaProvider.
     */
    public static CriteriaProvider getCriteriaProviderInstance() throws Exception {
        String className = com.zoho.conf.Configuration.getString("db.criteria.provider.classname", "com.adventnet.sas.signup.SASCriteriaProvider"); //No I18N
        return (CriteriaProvider) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
