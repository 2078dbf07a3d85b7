package com.adventnet.sas.moveds;

import java.util.ArrayList;

/**
 * One statement generated from a binlog row event, with the row values whose blob cells
 * (at blobIndex, and whereBlobIndex for an update's before-image) are bound as parameters.
 */
public class QueryBuilder {

    private final String query;
    private final Object[] setValues;
    private final Object[] whereValues;
    private final ArrayList<Integer> blobIndex;
    private final ArrayList<Integer> whereBlobIndex;

    public QueryBuilder(String query, Object[] setValues, Object[] whereValues, ArrayList<Integer> blobIndex, ArrayList<Integer> whereBlobIndex) {
        this.query = query;
        this.setValues = setValues;
        this.whereValues = whereValues;
        this.blobIndex = blobIndex;
        this.whereBlobIndex = whereBlobIndex;
    }

    public QueryBuilder(String query, Object[] values, ArrayList<Integer> blobIndex) {
        this(query, values, null, blobIndex, new ArrayList<Integer>());
    }

    public String getQuery() {
        return query;
    }

    public Object[] getSetValues() {
        return setValues;
    }

    public Object[] getWhereValues() {
        return whereValues;
    }

    public ArrayList<Integer> getBlobIndex() {
        return blobIndex;
    }

    public ArrayList<Integer> getWhereBlobIndex() {
        return whereBlobIndex;
    }
}
