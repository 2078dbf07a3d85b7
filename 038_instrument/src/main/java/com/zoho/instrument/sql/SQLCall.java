/*
 * Tracks one SQL statement as a Call: query text, cluster address, user, rows iterated, bytes read
 * and written, transaction, physical connection id and, when enabled, bytes allocated by the
 * creating thread. The start and complete methods bracket the execution. On completion the call
 * adds its byte counts to the current request, runs the base completion, and then decides whether
 * the query text is streamed to SQLHandler, kept within the request's size budget, or replaced by
 * "-". updateValuesInArray feeds aggregate statistics, and loadValues and asMap copy every field
 * through an integer-keyed map.
 */
package com.zoho.instrument.sql;

import com.zoho.instrument.ArrayWrapper;
import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;
import com.zoho.instrument.memory.MemoryAllocation;

import java.util.Map;
import java.util.logging.Logger;

public class SQLCall extends Call {
    /**
     * Read once at class load from the system property named by this class's full name plus
     * ".enableMemory", e.g. set with -D<that name>=true.
     */
    private static boolean memory_monitoring_enabled = Boolean.getBoolean(SQLCall.class.getName() + ".enableMemory");

    /**
     * Captured at construction, so memory figures are taken from the thread that created the call
     * even if another thread completes it.
     */
    private Thread currentThread = Thread.currentThread();

    private int rowsIterated;
    private String query;
    private String clusterIp;
    private long userId;
    /**
     * Holds the thread's allocation counter after start and the difference after complete.
     */
    private long memoryAllocated;
    private long pyConnID;
    private MeteredSocket mSocket;
    private long bytesread;
    private long bytesWritten;
    private Long transactionId;
    private static Logger logger = Logger.getLogger(SQLCall.class.getName());

    {
        // Sets the default call type; the newer newInstance may replace it with a code looked up
        // from a display name.
        setCallType(ObjectMapper.getCodeForClass(SQLCall.class));
    }

    @Override
    public void start() {
        super.start();
        computeMemoryAllocated();
    }

    @Deprecated
    public static SQLCall newInstance(MeteredSocket meteredSocket, String query, String clusterIp, Long userId) {
        SQLCall sqlCall = new SQLCall();
        sqlCall.setQuery(query);
        sqlCall.setClusterIP(clusterIp);
        sqlCall.setUserId(userId);
        sqlCall.mSocket = meteredSocket;
        sqlCall.setMethodEntryType(METHOD_ENTRY.MULTI);
        return sqlCall;
    }

    public static SQLCall newInstance(long pyConnID, String query, String clusterIp, Long userId, String callDisplayName) {
        SQLCall sqlCall = new SQLCall();

        // A null display name, or one with no known code, keeps the default call type.
        if(callDisplayName != null) {
            String callCode = ObjectMapper.getCodeForName(callDisplayName);
            if(callCode != null) {
                sqlCall.setCallType(callCode);
            }
        }

        sqlCall.pyConnID = pyConnID;
        sqlCall.setQuery(query);
        sqlCall.setClusterIP(clusterIp);
        sqlCall.setUserId(userId);
        sqlCall.setMethodEntryType(METHOD_ENTRY.MULTI);
        return sqlCall;
    }

    public void setNoOfRowsIterated(int rowsIterated) {
        this.rowsIterated = rowsIterated;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void checkAndSetQueryIfEligibleToSend() {
        Request req = InstrumentManager.getCurrentRequest();
        if(req == null){
            return;
        }
        // Budget check, e.g. 300 units already used plus a 200-character query gives 500, which is
        // kept when METRIC_DATA_SIZE is at least 500.
        int totalDataSize = req.currentDataSize + this.query.length();
        // With STREAM_QUERY set to 1 and queries not held, the query is sent and the local text
        // becomes "-", charging one unit; otherwise the text is kept only if it fits the budget,
        // and a held or oversized query becomes "-" at a cost of one.
        if(Configuration.getFromConstantMap(Configuration.Constants.STREAM_QUERY).intValue() == 1 && !req.getHoldQueries()){
            boolean isProb = checkIsProblematic();
            setIsProblematic(isProb);
            SQLHandler.sendQueryToServer(this, isProb);
            setQuery("-");
            req.currentDataSize++;
        }else if(totalDataSize <= Configuration.getFromConstantMap(Configuration.Constants.METRIC_DATA_SIZE).intValue() && !req.getHoldQueries()){
            req.currentDataSize = totalDataSize;
        }else{
            this.setQuery("-");
            req.currentDataSize++;
        }
    }

    public boolean checkIsProblematic() {
        // A call is problematic if it ran longer than SQL_CALL_DURATION or iterated more rows than
        // NO_OF_ROWS_ITERATED, with a limit of 0 turning that check off, or if it failed.
        if((Configuration.getFromConstantMap(Configuration.Constants.SQL_CALL_DURATION).intValue() != 0 && getDuration() > Configuration.getFromConstantMap(Configuration.Constants.SQL_CALL_DURATION).intValue()) ||
                (Configuration.getFromConstantMap(Configuration.Constants.NO_OF_ROWS_ITERATED).intValue() != 0 && (getNoOfRowsIterated() > Configuration.getFromConstantMap(Configuration.Constants.NO_OF_ROWS_ITERATED).intValue()) ||
                        (getISFailed()==1))) {
            return  true;
        } else {
            return false;
        }
    }

    public void setClusterIP(String clusterIP) {
        this.clusterIp = clusterIP;
    }

    public String getClusterIp() {
        return this.clusterIp;
    }

    public void setUserId(long userID) {
        this.userId = userID;
    }

    public Number getUserId() {
        return this.userId;
    }

    public String getQuery() {
        return this.query;
    }

    public void setMemoryAllocated(long memoryAllocated) {
        this.memoryAllocated = memoryAllocated;
    }

    public long getMemoryAllocated() {
        return this.memoryAllocated;
    }

    public int getNoOfRowsIterated() {
        return this.rowsIterated;
    }

    public void computeMemoryAllocated() {
        if(!memory_monitoring_enabled) {
            return;
        }
        // Runs at start and at complete: the first run stores the raw counter (minus 0) and the
        // second turns it into a difference, e.g. 5,000 at start and 12,000 at complete gives
        // 7,000.
        setMemoryAllocated(MemoryAllocation.getAllocatedBytes(currentThread.getId()) - getMemoryAllocated());
    }

    protected String getDestination() {
        return getClusterIp();
    }

    public void setBytesRead(long bytesRead) {
        this.bytesread = bytesRead;
    }

    public void setBytesWritten(long bytesWritten) {
        this.bytesWritten = bytesWritten;
    }

    public long getBytesRead() {
        return this.bytesread;
    }

    public long getBytesWritten() {
        return this.bytesWritten;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId){
        this.transactionId=transactionId;
    }

    private  void addReqFields(){
        Request request = InstrumentManager.getCurrentRequest();
        if(request == null) {
            return;
        }
        request.addSQLBytesIn(this.getBytesRead());
        request.addSQLBytesOut(this.getBytesWritten());
        // Links the call to the transaction the request currently reports.
        setTransactionId(request.getCurrentTxnId());
    }

    @Override
    protected void updateValuesInArray(ArrayWrapper sqlStats) {
        sqlStats.setMax(0, getRx());
        sqlStats.setMax(1, getTx());
        sqlStats.setMax(2, getDuration());
        sqlStats.add(3, getRx());
        sqlStats.add(4, getTx());
        sqlStats.add(5, getDuration());
        sqlStats.add(6, 1L);
        sqlStats.add(7, getISFailed());
        sqlStats.add(8, (getISFailed()==1)? 0L : 1L);
        sqlStats.setMax(9, this.rowsIterated);
    }

    @Override
    public void complete() {
        // Returns early while getISCompleted() is 0, skipping the memory, request and query
        // updates below.
        if(getISCompleted() == 0){
            return;
        }
        // The second memory reading must follow the one taken in start; the send decision runs
        // last, after super.complete(), because it reads getDuration() and getISFailed().
        computeMemoryAllocated();
        addReqFields();
        super.complete();
        checkAndSetQueryIfEligibleToSend();
    }

    /**
     * Map keys shared by asMap and loadValues; both sides must agree on each code.
     */
    static class SQLMarshallerUtil {
        final static Integer CLUSTER_IP = 0x1;
        final static Integer QUERY = 0x2;
        final static Integer ROWS_ITERATED = 0x3;
        final static Integer USER_ID = 0x4;
        final static Integer MEMORY_ALLOCATED = 0x5;
        final static Integer BYTES_READ = 0x6;
        final static Integer BYTES_WRITTEN = 0x7;
        final static Integer TXN_ID = 0x8;
        final static Integer PHYSICAL_CONNECTION_ID = 0x9;
    }

    @Override
    public void loadValues(Map map) {
        super.loadValues(map);
        setNoOfRowsIterated(getAsInt(map, SQLMarshallerUtil.ROWS_ITERATED, 0));
        setUserId(getAsLong(map, SQLMarshallerUtil.USER_ID, 0L));
        setMemoryAllocated(getAsLong(map, SQLMarshallerUtil.MEMORY_ALLOCATED, 0L));
        setBytesRead(getAsLong(map, SQLMarshallerUtil.BYTES_READ, 0L));
        setBytesWritten(getAsLong(map, SQLMarshallerUtil.BYTES_WRITTEN, 0L));
        // -1 is the fallback passed for a missing transaction id.
        setTransactionId(getAsLong(map,SQLMarshallerUtil.TXN_ID,-1L));
        setClusterIP((String) map.get(SQLMarshallerUtil.CLUSTER_IP));
        setQuery((String) map.get(SQLMarshallerUtil.QUERY));
        // pyConnID has no setter, so it is assigned directly.
        this.pyConnID = getAsLong(map, SQLMarshallerUtil.PHYSICAL_CONNECTION_ID, 0L);
    }

    @Override
    public Map<Object, Object> asMap() {
        Map<Object, Object> sqlMap = super.asMap();
        sqlMap.put(SQLMarshallerUtil.CLUSTER_IP, getClusterIp());
        sqlMap.put(SQLMarshallerUtil.QUERY, getQuery());
        sqlMap.put(SQLMarshallerUtil.ROWS_ITERATED, getNoOfRowsIterated());
        sqlMap.put(SQLMarshallerUtil.USER_ID, getUserId());
        sqlMap.put(SQLMarshallerUtil.MEMORY_ALLOCATED, getMemoryAllocated());
        sqlMap.put(SQLMarshallerUtil.BYTES_READ, getBytesRead());
        sqlMap.put(SQLMarshallerUtil.BYTES_WRITTEN, getBytesWritten());
        sqlMap.put(SQLMarshallerUtil.TXN_ID, getTransactionId());
        sqlMap.put(SQLMarshallerUtil.PHYSICAL_CONNECTION_ID, pyConnID);
        return sqlMap;
    }
}
