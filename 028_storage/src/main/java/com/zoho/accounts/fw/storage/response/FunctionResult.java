/*
 * Base for every result of a query function: it keeps the QueryFunction the result came from and
 * renders itself as text. Subclasses extend appendToBuilder to add their own data, and toString
 * builds a fresh StringBuilder through it.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.audit.common.VOBase;
import com.zoho.accounts.fw.storage.query.QueryFunction;

import java.util.Map;

/**
 * FunctionResult
 *
 */
public abstract class FunctionResult extends VOBase {
    
    private QueryFunction function;

    protected FunctionResult(){super();}
    
    public FunctionResult(QueryFunction fun) {
        this.function = fun;
    }
    
    public QueryFunction getFunction() {
        return function;
    }

    public StringBuilder appendToBuilder(StringBuilder sb){
        sb.append("Function : [");
        // A missing function still prints "Function : []".
        if(getFunction() != null) {
            getFunction().appendToBuilder(sb);
        }
        sb.append("]");
        return sb;
    }

    public String toString(){
        return appendToBuilder(new StringBuilder()).toString();
    }

    protected Map<String, Object> collectData(Map<String, Object> collector){return null;}
}
