/*
 * Immutable holder of one parameter's id, name, issue id and index within a summary. The
 * constructor takes these in a different order from the fields: index first and id last.
 */
package com.zoho.instrument;

final class ParamConf {
    private final int paramId;
    private final short issueId;
    private final int indexInSummary;
    private final String paramName;

    ParamConf(int indexInSummary, String paramName,short issueId,int paramId) {
        this.indexInSummary = indexInSummary;
        this.paramName = paramName;
        this.issueId = issueId;
        this.paramId=paramId;
    }


    short getIssueId() {
        return this.issueId;
    }

    int getIndexInSummary() {
        return indexInSummary;
    }

    String getParamName() {
        return paramName;
    }

    int getParamId() {
        return this.paramId;
    }
}
