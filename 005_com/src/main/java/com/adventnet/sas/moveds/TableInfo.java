package com.adventnet.sas.moveds;

import java.util.ArrayList;
import java.util.List;

/**
 * A table seen in the binlog's table-map events: its id, schema, the destination's column names
 * (upper case, in back quotes, in ordinal order) and types, and the criteria that picks the moved
 * dataspaces' rows with the columns that criteria reads.
 */
public class TableInfo {

    private long tableId;
    private String tableName;
    private String dbName;
    private String criteria;
    private List<String> criteriaColumns = new ArrayList<>();
    private List<String> clmnNamesWithBackQuotes = new ArrayList<>();
    private List<String> clmnTypes = new ArrayList<>();

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public String getCriteria() {
        return criteria;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    public List<String> getCriteriaColumns() {
        return criteriaColumns;
    }

    public List<String> getClmnNamesWithBackQuotes() {
        return clmnNamesWithBackQuotes;
    }

    public void setClmnNamesWithBackQuotes(List<String> clmnNamesWithBackQuotes) {
        this.clmnNamesWithBackQuotes = clmnNamesWithBackQuotes;
    }

    public List<String> getClmnTypes() {
        return clmnTypes;
    }

    public void setClmnTypes(List<String> clmnTypes) {
        this.clmnTypes = clmnTypes;
    }
}
