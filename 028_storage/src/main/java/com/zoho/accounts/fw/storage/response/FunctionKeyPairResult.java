/*
 * Gathers the grouped output of one query function as an ordered list of key/count pairs, where
 * each pair may carry a nested FunctionResult. Pairs are appended with addKeyPair in display
 * order, and an optional afterKey map is stored and handed back unchanged. Readers take the list,
 * its size, or a key-to-count map, and appendToBuilder adds the size to the inherited function
 * text.
 */
package com.zoho.accounts.fw.storage.response;

import com.zoho.accounts.audit.common.CommonUtil;
import com.zoho.accounts.audit.common.VOBase;
import com.zoho.accounts.fw.storage.query.QueryFunction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FunctionKeyPairResult
 *
 */
public class FunctionKeyPairResult extends FunctionResult {

    /**
     * Starts empty, so size and getKeyPairAsMap work before any add; getKeyPair returns this same
     * list.
     */
    @SerializeField()
    private List<FunctionKeyPair> groupByRes = new ArrayList<FunctionKeyPair>();

    @SerializeField()
    private Map<String, Object> afterKey = null;

    protected FunctionKeyPairResult(){super();}

    public FunctionKeyPairResult(QueryFunction fun){
        super(fun);
    }

    /**
     * Returns this for chaining; null pairs and repeated keys are accepted as given.
     */
    public FunctionKeyPairResult addKeyPair(FunctionKeyPair pair) {
        groupByRes.add(pair);
        return this;
    }

    public void setAfterKey(Map<String, Object> map){
        this.afterKey = map; 
    }

    public List<FunctionKeyPair> getKeyPair() {
        return groupByRes;
    }

    public boolean hasKeyPair(){
        return CommonUtil.isValidCollection(getKeyPair());
    }

    public Map<String, Object> getAfterKey(){
        return afterKey; 
    }

    public int size(){
        return getKeyPair().size();
    }

    /**
     * Keys become text via String.valueOf, so a null key maps as "null" and equal texts collide:
     * keys 5 then "5" with counts 2 and 3 give {"5"=3}, kept in first-insertion order.
     */
    public Map<String, Long> getKeyPairAsMap() {
        Map<String, Long> pairMap = new LinkedHashMap<String, Long>();
        for(FunctionKeyPair p : groupByRes){
            pairMap.put(p.getKeyAsString(), p.getCount());
        }
        return pairMap;
    }


    public static class FunctionKeyPair extends VOBase {

        @SerializeField()
        protected final Object key;

        @SerializeField()
        private final long count;

        @SerializeField()
        private final FunctionResult subFunResult;

        /**
         * Gives a null key, a count of -1 and no sub-result.
         */
        protected FunctionKeyPair(){
            this(null, -1L);
        }

        public FunctionKeyPair(Object keyName, long count){
            this(keyName, count, null);
        }

        public FunctionKeyPair(Object keyName, long count, FunctionResult subFunResult){
            this.key = keyName;
            this.count = count;
            this.subFunResult = subFunResult;
        }


        public String getKeyAsString(){
            return String.valueOf(key);
        }


        public long getCount(){
            return count;
        }

        public FunctionResult getSubFunctionResult(){
            return subFunResult;
        }


        public boolean hasSubFunctionResult(){
            return getSubFunctionResult() != null;
        }

        @Override
        protected Map<String, Object> collectData(Map<String, Object> collector) {
            return null;
        }
    }

    @Override
    public StringBuilder appendToBuilder(StringBuilder sb){
        super.appendToBuilder(sb);
        sb.append(" Size: ").append(size());
        return sb;
    }

}
