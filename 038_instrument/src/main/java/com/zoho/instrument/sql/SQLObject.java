/*
 * SQLObject holds one recorded SQL query and the request it ran in: request start time, thread id,
 * call number, query text, a problematic flag, URL, request type and port, together with an
 * SQLCall. getObject rebuilds an object from a map keyed by small Integer codes, and asMap writes
 * one back out. The map can use either of two key layouts: codes 11–17 are the ones asMap writes,
 * and codes 1–6 are read only when code 11 is absent.
 */
package com.zoho.instrument.sql;

import com.zoho.instrument.Call;

import java.util.Map;
import java.util.logging.Logger;

public class SQLObject {
    private SQLCall                 sqlCall;
    private Long                    reqStartTime;
    private Long                    threadID;
    private String                  query;
    private int                     callNo;
    private Boolean isProblematic;
    private String     url;
    private int reqType;
    private int portNo;

	 private static Logger logger = Logger.getLogger(SQLObject.class .getName());

    public SQLObject(Long reqStartTime, Long threadId, Integer callNo, 
							       SQLCall sqlCall, String query, Boolean isProb) {
        this.reqStartTime = reqStartTime;
        this.threadID = threadId;
        // callNo is a primitive int, so passing a null Integer here throws NullPointerException
        // during unboxing; the same applies to setCallNo, setReqType and setPort.
        this.callNo = callNo;
        this.sqlCall = sqlCall;
        this.query = query;
		this.isProblematic = isProb;
    }
    
     /**
      * reqType and portNo are primitives, so these getters return 0 until the matching setter is
      * called, never null.
      */
     public Integer getReqType() {
        return reqType;
    }

    public void setReqType(Integer reqType) {
        this.reqType = reqType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SQLCall getSqlCall() {
        return sqlCall;
    }

    public void setSqlCall(SQLCall sqlCall) {
        this.sqlCall = sqlCall;
    }

    public Long getRequestStartTime() {
        return reqStartTime;
    }

    public void setRequestStartTime(Long reqStartTime) {
        this.reqStartTime = reqStartTime;
    }
    
    public Long getThreadID() {
        return threadID;
    }

    public void setThreadID(Long threadID) {
        this.threadID = threadID;
    }
    
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Integer getCallNo() {
        return callNo;
    }

    public void setCallNo(Integer callNo) {
        this.callNo = callNo;
    }
    public void setPort(Integer portNo){
            this.portNo=portNo;
    }

  public Integer getPort(){
            return portNo;
    }

	/**
	 * Two key layouts for the same map: the plain names (11–17) are written by asMap and read back
	 * by getObject, while the V_ names (1–6) form the layout getObject falls back to when
	 * REQ_START_TIME is missing.
	 */
	static class SQLObjectMarshallerUtil {
        public static final Integer    REQ_START_TIME         = 11;
        public static final Integer    THREAD_ID              = 12;
        public static final Integer    CALL_NO                = 13;
        public static final Integer    QUERY                  = 14;
		public static final Integer    IS_PROBLEMATIC         = 15;
		public static final Integer    URL                    = 16;
		public static final Integer    REQ_TYPE               = 17;
		
        public static final Integer    V_REQ_START_TIME       = 1;
		public static final Integer    V_CALL_START_TIME      = 2;
        public static final Integer    V_QUERY                = 3;
        public static final Integer    V_THREAD_ID            = 4;
        public static final Integer    V_CALL_NO              = 5;
		public static final Integer    V_CLUSTERIP            = 6;
    }

    /**
     * The presence of key 11 decides the layout. For example, {1:500L, 4:7L, 5:3, 3:"select"} has
     * no key 11, so the result has start time 500, thread 7, call 3, query "select", problematic
     * false, and an SQLCall that has never had loadValues called on it. Missing numeric keys fall
     * back to the 0 default passed to Call.getAsLong and Call.getAsInt.
     */
    public static SQLObject getObject(Map vals) {
		SQLCall call = new SQLCall();
		if (vals.get(SQLObjectMarshallerUtil.REQ_START_TIME) == null) {
			return  new SQLObject(Call.getAsLong(vals, SQLObjectMarshallerUtil.V_REQ_START_TIME,0L ), 
								   Call.getAsLong(vals, SQLObjectMarshallerUtil.V_THREAD_ID ,0L),
								   Call.getAsInt(vals, SQLObjectMarshallerUtil.V_CALL_NO, 0), 
								   call, 
								   (String) vals.get(SQLObjectMarshallerUtil.V_QUERY),
								   false);
		}

		// Only in this layout does the SQLCall fill its own fields from the same map, before
		// SQLObject reads its own keys.
		call.loadValues(vals);	
	    SQLObject obj = new SQLObject(Call.getAsLong(vals, SQLObjectMarshallerUtil.REQ_START_TIME, 0L), 
								   Call.getAsLong(vals, SQLObjectMarshallerUtil.THREAD_ID, (long)0),
								   Call.getAsInt(vals, SQLObjectMarshallerUtil.CALL_NO, 0), 
								   call, 
								   (String) vals.get(SQLObjectMarshallerUtil.QUERY),
								   Call.getAsBoolean(vals, SQLObjectMarshallerUtil.IS_PROBLEMATIC, false));
		// url and reqType are not constructor arguments, so they are set afterwards; objects built
		// from the 1–6 layout keep a null URL and a reqType of 0.
		obj.setUrl((String) vals.get(SQLObjectMarshallerUtil.URL));
		obj.setReqType(Call.getAsInt(vals, SQLObjectMarshallerUtil.REQ_TYPE, 0));
		
		return obj;
    }

    /**
     * Starts from the SQLCall's own map and adds keys 11–17 on top, so any of those keys coming
     * from sqlCall would be overwritten. sqlCall must be non-null here. Port is not written.
     * Because key 11 is always put, passing this map to getObject takes the second branch.
     */
    public Map<Object, Object> asMap() {
        Map<Object, Object> map = sqlCall.asMap();

        map.put(SQLObjectMarshallerUtil.REQ_START_TIME, getRequestStartTime());
        map.put(SQLObjectMarshallerUtil.QUERY, getQuery());
        map.put(SQLObjectMarshallerUtil.THREAD_ID, getThreadID());
        map.put(SQLObjectMarshallerUtil.CALL_NO, getCallNo());
		map.put(SQLObjectMarshallerUtil.IS_PROBLEMATIC, getIsProblematic());
		map.put(SQLObjectMarshallerUtil.URL,getUrl());
	    map.put(SQLObjectMarshallerUtil.REQ_TYPE,getReqType());

        return map;
    }
	
	public Boolean getIsProblematic() {
        return isProblematic;
    }

	public void setIsProblematic(Boolean isProblematic) {
        this.isProblematic = isProblematic;
    }

    /**
     * Leaves out the query, the problematic flag and the port.
     */
    public String toString() {
        return  "[CallNo:" + getCallNo() +
				 ",ReqStartTime:" + getRequestStartTime() + 
				 ",ThreadID:" + getThreadID() + 
				",URL:" + getUrl() + 
				 ",ReqType:" + getReqType() + 
                "]";
    }
}
