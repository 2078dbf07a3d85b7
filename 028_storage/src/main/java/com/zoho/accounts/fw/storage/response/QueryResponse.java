/*
 * Carries what one executed query returned: the matched rows as a list of field maps, a total
 * size, a scroll string, the time taken and function results, with the Query itself as the one
 * field lacking @SerializeField. Setters return this so a response is assembled by chaining, e.g.
 * new QueryResponse(q).searchResponse(rows).totalSize(n). The has* checks guard the optional
 * parts, and appendToBuilder uses them to print only what is present.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.audit.common.CommonUtil;
import com.zoho.accounts.audit.common.VOBase;
import com.zoho.accounts.fw.storage.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QueryResponse
 *
 */
public class QueryResponse extends VOBase {
    /**
     * The query that was executed to get this response
     */
    private Query query;

    /**
     * Set on its own, so it can differ from size(), which counts only the rows held here.
     */
    @SerializeField()
    private long totalSize;

    @SerializeField()
    private List<Map<String, Object>> searchResponse;

    @SerializeField()
    private String scroll;

    @SerializeField()
    private long timeTaken;

    @SerializeField()
    private List<FunctionResult> funRes;

    @SerializeField()
    private List<List<FunctionResult>> additionalFunRes; 

    private QueryResponse(){}

    public QueryResponse(Query query){
        this.query = query;
    }

    
    public QueryResponse setQuery(Query query) {
        this.query = query;
        return this;
    }

    public Query getQuery() {
        return query;
    }
    
    
    public QueryResponse searchResponse(List<Map<String, Object>> searchResponse) {
        this.searchResponse = searchResponse;
        return this;
    }
    
    public List<Map<String, Object>> getSearchResponse() {
        return searchResponse;
    }

    /**
     * Throws NullPointerException if no search response was set; check hasSearchResponse first, as
     * appendToBuilder does.
     */
    public int size(){
        return getSearchResponse().size();
    }

    public boolean hasSearchResponse(){
        return CommonUtil.isValidCollection(getSearchResponse());
    }
    
    
    public QueryResponse scroll(String scroll) {
        this.scroll = scroll;
        return this;
    }

    public String getScroll() {
        return scroll;
    }
    
    public boolean hasScroll() {
        return CommonUtil.isValid(getScroll());
    }

    public QueryResponse functionResult(List<FunctionResult> fun){
        this.funRes = fun;
        return this;
    }
    
    public List<FunctionResult> getFunctionResult(){
        return funRes;
    }
    
    /**
     * Each call appends one whole list and creates the outer list on first use, so
     * getAdditionalFunctionResult returns null until then; appendToBuilder does not print these
     * lists.
     */
    public QueryResponse additionalFunctionResult(List<FunctionResult> fun){
        if(additionalFunRes == null) {
            additionalFunRes = new ArrayList<>();
        }
        additionalFunRes.add(fun);
        return this;
    }
    
    public List<List<FunctionResult>> getAdditionalFunctionResult(){
        return additionalFunRes; 
    }
    
    public boolean hasFunctionResult(){
        return CommonUtil.isValidCollection(getFunctionResult());
    }

    /**
     * Example: a query q with two rows, a scroll and no function results gives "Query :" + q + ",
     * Size :2, Scroll :true".
     */
    public StringBuilder appendToBuilder(StringBuilder sb){
        sb.append("Query :").append(query);

        if(hasSearchResponse())
            sb.append(", Size :").append(size());

        sb.append(", Scroll :").append(hasScroll());

        if(hasFunctionResult()) {
            sb.append(", Function : [");
            for(FunctionResult fr : getFunctionResult()) {
                fr.appendToBuilder(sb);
                // Every entry, the last included, is followed by " ," so the text ends with " ,]".
                sb.append(" ,");
            }
            sb.append("]");
        }

        return sb;
    }

    public String toString(){
        return appendToBuilder(new StringBuilder()).toString();
    }


    public QueryResponse totalSize(long size) {
        this.totalSize = size;
        return this;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public QueryResponse timeTaken(long time) {
        this.timeTaken = time;
        return this;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    @Override
    protected Map<String, Object> collectData(Map<String, Object> collector) {
        return null;
    }

}
