/*
 * Records one server request served by the current thread: its identity fields, byte and SQL byte
 * counters, CPU time, allocated memory and the calls made while it runs. start takes CPU and
 * memory baselines, draws a log id from a shared counter, registers a row in a shared tracing
 * table and binds the request to a thread local. complete measures again so the fields hold the
 * difference, flags 5xx failures, clears the thread locals and frees the tracing row. Calls added
 * during the request go into callArray, and raiseIssue checks their totals in the call summary
 * against thresholds for the request type. asMap and loadValues move the fields to and from a map
 * keyed by the integer codes in RequestMarshallerUtil.
 */
package com.zoho.instrument;

import com.zoho.instrument.agent.CallReferenceHandler;
import com.zoho.instrument.memory.MemoryAllocation;
import com.zoho.instrument.memorymapping.DMRequestTracing;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.MIIOAnalytics;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Request Class will be initiated when web request came to our server. It will
 * maintain remote calls explicitly and keep bytes in/out and cpu usage and user
 * id and status code
 */
@SuppressWarnings ({ "rawtypes", "boxing", "unchecked", "restriction" })
public class Request extends Call
{
    // Stored by ordinal in _requestType. raiseIssue indexes values() with that ordinal and
    // isSecurityFailure compares it with WEB_REQUEST.ordinal(), so reordering the constants
    // changes what stored values mean.
    public enum requestType
    {
        APP_REQUEST, WEB_REQUEST, SCHEDULE_REQUEST, INMEMORY_REQUEST, MQCONSUMER_REQUEST
    }

    // Shared by every Request in the JVM; each start takes the next value as its log id, so the
    // first request started gets 1.
    public static AtomicLong logCounter = new AtomicLong();

    private long memoryAllocated;
    private long cpuTime;
    private long iamId;
    private long orgId;
    private long userid;
    private long threadId;
    private long waitedTime;
    private long blockedTime;
    private long userCpuTime;
    private long waitedCount;
    private long blockedCount;
    private long bytesOut;
    private long sql_bytes_in;
    private long sql_bytes_out;
    private long bytesIn;
    private long customField1;
    private long logId;
    private long customField2;
    private int noOfRemoteCalls;
    private int connectionId;
    // Ordinal of requestType; a value at or above the number of constants makes raiseIssue return
    // no issues.
    private int _requestType;
    // Stays -1 until a status is set; checkReqFailed treats it as not failed because it is below
    // 500.
    private int responseStatus = -1;
    private int txn_timedout;
    // Row index in the shared tracing table, -1 until start registers the request; setURL and
    // complete use it to update and delete that row.
    private int position = -1;
    private Long customFieldID;
    private String customString;
    private int urlHash = 0;
    private String ip;
    private String port;
    private String url;
    private String reffererurl;
    private String chain;
    public boolean canBeInstrumented = true;
    private boolean holdQueries = false;

    private static Logger logger = Logger.getLogger(Request.class.getName());

    // Becomes true through markToSend and never goes back to false.
    boolean markedToSend = false;

    // A configured value of 0 falls back to 100; otherwise the configured value is read again and
    // used.
    private static int innerArraySize = Configuration.getFromConstantMap(
        Configuration.Constants.INNER_ARRAY_SIZE).intValue() == 0 ?
        100 :
        Configuration.getFromConstantMap(Configuration.Constants.INNER_ARRAY_SIZE).intValue();

    private static int outerArraySize = Configuration.getFromConstantMap(
        Configuration.Constants.OUTER_ARRAY_SIZE).intValue() == 0 ?
        100 :
        Configuration.getFromConstantMap(Configuration.Constants.OUTER_ARRAY_SIZE).intValue();

    // Holds the calls passed to addCall, sized from the two configured values above.
    public CallArray<Call> callArray = new CallArray<Call>(outerArraySize, innerArraySize);

    private CummulativeMap cummulativeMap = new CummulativeMap();

    
    // Connections handed out by getConnectionId and not yet passed to connectionReturned, keyed by
    // id; asMap reports only the size of this map.
    private Map<Integer,ConnectionInfo> connectionUnreturned = new HashMap<Integer,ConnectionInfo>();

    private long txnId;
    private Long currentTxnId;

    // Reports thread CPU and user time in nanoseconds, which computeCpuTimeAndMemoryAllocated
    // converts to milliseconds.
    private static ThreadMXBean tBean = ManagementFactory.getThreadMXBean();

    long oldCpuTime;
    long oldThreadBlockedCount;
    long noOfSameStateSeen;
    long oldWaitedCount;
    // Running total of URL character lengths kept by setURL, plus referrer lengths that
    // setReferrerURL adds to the current request.
    public int currentDataSize;

    public static final Integer FAILED_STATUS = 1;
    public static final Integer HANGED_STATUS = 2;
    public static final Integer INCOMPLETE_STATUS = 3;
    public static final Integer HIGH_CPU_STATUS = 4;

    // Captured when the Request is built, so every CPU and memory reading refers to the
    // constructing thread, even if start or complete run on another thread.
    Thread currentThread = Thread.currentThread();

    // Set through a system property named after this class with ".disableMemMon" appended;
    // Boolean.getBoolean is true only when that property equals "true", ignoring case.
    private static boolean memory_monitoring_disabled =
        Boolean.getBoolean(Request.class.getName() + ".disableMemMon");

    static boolean cpu_monitoring_disabled =
        Boolean.getBoolean(Request.class.getName() + ".disableCPUMon");

    // True unless the configured value is exactly -1.
    private static Boolean enableHistogram = Configuration.getFromConstantMap(
        Configuration.Constants.ENABLE_HISTOGRAM).intValue() != -1;

    private static DMRequestTracing reqTracing = new DMRequestTracing(
        "MemMap", 300, "$", true);

    // Width of each of the five strings from asStringArray, in the same order; the three long
    // fields get 19, the number of digits in Long.MAX_VALUE.
    private static int[] fieldSize = { 4, 19, 19, 19, 231 };// required sized for request
                                                            // indexing

    private CallSummary callSummary = new CallSummary();
    // Starts true, so isSecurityFailure reports false until something sets this to false.
    public boolean hasCrossedSF = true;
    
    // The order of steps matters: startTime is set before asStringArray reads it for the tracing
    // row, and the CPU and memory baseline taken here is what complete later subtracts.
    @Override
    public void start()
    {
        startTime = System.currentTimeMillis();
        setStartTime(startTime);
        setCallType(ObjectMapper.getCodeForClass(Request.class));
        computeCpuTimeAndMemoryAllocated();
        setLogId(incrementAndGetLogId());
        position = reqTracing.addRequest(asStringArray(), fieldSize);
        // Binds this request to the MIIOAnalytics thread local until complete removes it.
        MIIOAnalytics.setReqThreadLocal(this);

    }

    // Falls back to -1 if incrementing the shared counter throws anything.
    private long incrementAndGetLogId()
    {
        long value = 0;
        try
        {
            value = logCounter.incrementAndGet();
        }
        catch (Throwable th)
        {
            value = -1;
        }
        return value;
    }

    // Each reading subtracts the field's current value. The first call, with the fields at 0,
    // stores absolute thread totals and the second stores the difference: thread CPU of 1200 ms at
    // start and 1450 ms at complete leaves 250. A third call would subtract that difference rather
    // than the baseline, so only the start and complete pair gives a per-request value. CPU values
    // pass through getters that clamp negatives to 0; memory is subtracted unclamped.
    void computeCpuTimeAndMemoryAllocated()
    {
        if (!cpu_monitoring_disabled)
        {
            setCpuTime(
                TimeUnit.NANOSECONDS.toMillis(
                    tBean.getThreadCpuTime(currentThread.getId())) -
                    getCpuTime());
            setUserCpuTime(
                TimeUnit.NANOSECONDS.toMillis(
                    tBean.getThreadUserTime(currentThread.getId())) -
                    getUserCpuTime());
        }
        if (!memory_monitoring_disabled)
        {
            setMemoryAllocated(
                MemoryAllocation.getAllocatedBytes(currentThread.getId()) -
                    getMemoryAllocated());
        }
    }

    // Replaces the tracing row index set by start; later URL updates and row deletion use this
    // value.
    public void setStartPosition(int startPosition)
    {
        this.position = startPosition;
    }

    // Ids are per request, start at 1 and grow by one per call. Each id is recorded with the
    // remote call count at that moment and stays in the map until connectionReturned removes it.
    public Integer getConnectionId(int callType, String destination)
    {
        connectionId++;
        connectionUnreturned.put(connectionId,
            new ConnectionInfo(connectionId, getNoOfRemoteCalls(), callType, destination));
        return connectionId;
    }

    public int getStartPosition()
    {
        return position;
    }

    // Increments before returning, so every call yields a new number starting at 1, and two reads
    // give two different values.
    public long getTxnId()
    {
        return ++txnId;
    }

    public Long getCurrentTxnId()
    {
        return currentTxnId;
    }

    public void setCurrentTxnId(Long currentTxnId)
    {
        this.currentTxnId = currentTxnId;
    }

    public CummulativeMap getCummulativeMap()
    {
        return cummulativeMap;
    }

    public Iterator getRemoteCalls()
    {
        return callArray.iterator();
    }

    public String getIP()
    {
        return ip;
    }

    public String getPort()
    {
        return port;
    }

    public long getOrgId()
    {
        return orgId;
    }

    public void setOrgId(long zsoid)
    {
        this.orgId = zsoid;
    }

    public void setIP(String ip)
    {
        this.ip = ip;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public int getNoOfRemoteCalls()
    {
        return noOfRemoteCalls;
    }

    // Only moves the flag from false to true; once it is true, a later false is ignored.
    private void markToSend(boolean status)
    {
        if (markedToSend == true)
        {
            return;
        }
        markedToSend = status;
    }

    public Long getCustomFieldID()
    {
        return customFieldID;
    }

    public void setCustomFieldID(Long customFieldID)
    {
        this.customFieldID = customFieldID;
    }

    public String getCustomString()
    {
        return customString;
    }

    public void setCustomString(String customString)
    {
        this.customString = customString;
    }

    /**
     * Adds the call to this request's call array. Non-APP calls are counted as
     * remote calls, a failed call marks the request as failed, and the call
     * gets its position in the array as its call number.
     *
     * @param call
     */
    public void addCall(Call call)
    {
        if (!(call instanceof APPCall))
        {
            incrementNoOfRemoteCalls();
        }

        // Any failed call marks the whole request as failed; a successful call never clears that
        // mark.
        if (call.getISFailed() > 0)
        {
            setISFailed(1);
        }
        call.validateForConstants();
        // When add returns null, the call keeps whatever call number it already had.
        Integer callNo = callArray.add(call);
        if (callNo != null)
        {
            call.setCallNo(callNo);
        }
        return;
    }

    private void incrementNoOfRemoteCalls()
    {
        this.noOfRemoteCalls = getNoOfRemoteCalls() + 1;
    }

    void setNoOfRemoteCalls(int noOfCalls)
    {
        this.noOfRemoteCalls = noOfCalls;
    }

    public void setRequestType(int _type)
    {
        this._requestType = _type;
    }

    public int getRequestType()
    {
        return _requestType;
    }

    public long getUserid()
    {
        return userid;
    }

    public int getResponseStatus()
    {
        return responseStatus;
    }

    public void setBytesIn(long bytesIn)
    {
        this.bytesIn = bytesIn;
    }

    // Accumulates, unlike setBytesOut, which overwrites.
    @Override
    public void addTx(long noOfbytesWritten)
    {
        bytesOut += noOfbytesWritten;
    }

    @Override
    public void addRx(long noOfbytesRead)
    {
        bytesIn += noOfbytesRead;
    }

    public void setBytesOut(long bytesOut)
    {
        this.bytesOut = bytesOut;
    }

    public long getBytesIn()
    {
        return bytesIn;
    }

    public long getBytesOut()
    {
        return bytesOut;
    }

    public String getURL()
    {
        return url;
    }

    public void setSQLBytesRead(long sqlBytesIn)
    {
        this.sql_bytes_in = sqlBytesIn;
    }

    public long getSQLBytesRead()
    {
        return this.sql_bytes_in;
    }

    public void setSQLBytesWritten(long bytes)
    {
        this.sql_bytes_out = bytes;
    }

    public long getSQLBytesWritten()
    {
        return this.sql_bytes_out;
    }

    // Adds to the running SQL read total through the getter and setter, so any value set earlier
    // is kept.
    public void addSQLBytesIn(long sql_bytes_in)
    {
        setSQLBytesRead(sql_bytes_in + getSQLBytesRead());
    }

    public void addSQLBytesOut(long sql_bytes_out)
    {
        setSQLBytesWritten(sql_bytes_out + getSQLBytesWritten());
    }

    // Adjusts currentDataSize by the length difference, so replacing a 10-character URL with a
    // 25-character one adds 15. It then refreshes the tracing row so its last field shows the new
    // URL. urlHash is taken over the full URL, query string included.
    public void setURL(String url)
    {
        int currentLength = this.getURL() == null ? 0 : this.getURL().length();
        currentDataSize -= currentLength;
        currentDataSize += url.length();
        this.url = url;
        reqTracing.updateRequest(position, asStringArray(), fieldSize);
        urlHash = url.hashCode();
    }

    // Drops everything from the first '?' and anything before the first '/' before hashing, so
    // "host/a/b?x=1" hashes "/a/b".
    private void setHashCode(String url)
    {
        url = url.split("[?]", 2)[0];
        int index = url.indexOf("/");
        url = index > -1 ? url.substring(index) : url;
        urlHash = url.hashCode();
    }

    public void setResponseStatus(int status)
    {
        this.responseStatus = status;
    }

    public String getReffererURL()
    {
        return reffererurl;
    }

    // Adds the referrer length to the data size of the thread's current request from
    // InstrumentManager, which need not be this object; with no current request, only the field is
    // set.
    public void setReferrerURL(String url)
    {
        this.reffererurl = url;
        Request req = (Request) InstrumentManager.getCurrentRequest();
        if (req == null)
        {
            return;
        }
        req.currentDataSize += url.length();
    }

    public void setUserId(long userID)
    {
        this.userid = userID;
    }

    public void setIAMId(long id)
    {
        this.iamId = id;
    }

    public long getIAMId()
    {
        return iamId;
    }

    // A negative stored value reads as 0.
    public long getCpuTime()
    {
        return (cpuTime < 0 ? 0 : cpuTime);
    }

    public void setCpuTime(long cpuTime)
    {
        this.cpuTime = cpuTime;
    }

    public long getUserCpuTime()
    {
        return (userCpuTime < 0 ? 0 : userCpuTime);
    }

    public void setUserCpuTime(long cpuTime)
    {
        this.userCpuTime = cpuTime;
    }

    public long getWaitedCount()
    {
        return waitedCount;
    }

    public void setWaitedCount(long waitedCount)
    {
        this.waitedCount = waitedCount;
    }

    public long getBlockedCount()
    {
        return blockedCount;
    }

    public void setTxnTimedOut(int isTimedout)
    {
        this.txn_timedout = isTimedout;
    }

    public int getTxnTimedOut()
    {
        return this.txn_timedout;
    }

    public Map<Integer, ConnectionInfo> getConnectionUnReturned()
    {
        return connectionUnreturned;
    }

    public void setConnectionUnreturned(
        Map<Integer, ConnectionInfo> connectionUnReturned)
    {
        this.connectionUnreturned = connectionUnReturned;
    }

    public void setBlockedCount(long blockedCount)
    {
        this.blockedCount = blockedCount;
    }

    public long getWaitedTime()
    {
        return waitedTime;
    }

    public void setWaitedTime(long waitedTime)
    {
        this.waitedTime = waitedTime;
    }

    public long getBlockedTime()
    {
        return blockedTime;
    }

    public void setBlockedTime(long blockedTime)
    {
        this.blockedTime = blockedTime;
    }

    public long getMemoryAllocated()
    {
        return memoryAllocated;
    }

    public void setMemoryAllocated(long allocatedMemory)
    {
        this.memoryAllocated = allocatedMemory;
    }

    public void setThreadID(long threadID)
    {
        this.threadId = threadID;
    }

    public long getThreadID()
    {
        return threadId;
    }

    public void setReqChain(String chain)
    {
        this.chain = chain;
    }

    public String getReqChain()
    {
        return chain;
    }

    public void setCustomField1(long id)
    {
        customField1 = id;
    }

    public long getCustomField1()
    {
        return customField1;
    }

    public void setCustomField2(long id)
    {
        customField2 = id;
    }

    public long getCustomField2()
    {
        return customField2;
    }

    public void setLogId(long logId)
    {
        this.logId = logId;
    }

    public long getLogId()
    {
        return logId;
    }

    public int getURLHash()
    {
        return urlHash;
    }

    public boolean getHoldQueries()
    {
        return this.holdQueries;
    }

    public void setHoldQueries(boolean holdQueries)
    {
        this.holdQueries = holdQueries;
    }

    // Acts on the current thread's request from InstrumentManager rather than on an argument, and
    // does nothing when there is none. It flags the request for sending and sets FAILED_STATUS.
    static void markAsFailed()
    {
        Request req = (Request) InstrumentManager.getCurrentRequest();
        if (req == null)
        {
            return;
        }
        req.markToSend(true);
        req.setISFailed(FAILED_STATUS);
    }

    // Returns one IssueArray for each call configuration that exceeded at least one threshold. The
    // map is keyed by CallConf identity, so distinct configurations that are equal still get
    // separate entries.
    Collection<IssueArray> raiseIssue()
    {
        Map<CallConf, IssueArray> callVsIssueArray = new IdentityHashMap<CallConf, IssueArray>();
        // A request type outside the enum yields an empty collection; with five constants, a type
        // of 7 returns nothing.
        if (_requestType >= requestType.values().length)
        {
            return callVsIssueArray.values();
        }
        requestType requestTypeEnum = requestType.values()[_requestType];
        CallThresholds[] callThresholdsArray =
            Configuration.getThresholdsByRequestType(requestTypeEnum);

        CallSummary callSummary = getCallSummary();
        
        for (CallConf callConf : callSummary.getCallVsSummary().keySet())
        {
            int idxInCallThresArray = callConf.getIndexInCallThresholdsArray();
            // Thresholds are looked up by the configuration's own index in the array for this
            // request type; a null slot means that call has no thresholds and is skipped.
            CallThresholds callThresholds = callThresholdsArray[idxInCallThresArray];
            if (callThresholds == null)
            {
                continue;
            }
            IssueArray issueStats = null;
            ArrayWrapper callStats = callSummary.getCallStats(callConf);
            Threshold[] thresholds = callThresholds.getThresholds(); 
            for (int index = 0; index < thresholds.length; index++)
            {
                Threshold threshold = thresholds[index];
                if (threshold == null)
                {
                    continue;
                }
                if (threshold.isThresholdLevelExceeded(callStats))
                {
                    // Created on the first exceeded threshold and sized by the configuration's
                    // parameter count, so configurations without issues add no entry.
                    if (issueStats == null)
                    {
                        issueStats = new IssueArray(new short[callConf.getNoOfParams()],
                            callConf.getCallId());
                        callVsIssueArray.put(callConf, issueStats);
                    }
                    ParamConf paramConf = threshold.getParamConf();
                    issueStats.addIssue(paramConf.getIssueId());
                }
            }
        }
        return callVsIssueArray.values();
    }

   

    // Slot positions are fixed: bytes in, bytes out, duration, a count of 1 for this request, CPU
    // time, failed flag and memory allocated.
    @Override
    protected void updateValuesInArray(ArrayWrapper reqStats)
    {
        reqStats.add(0, getBytesIn());
        reqStats.add(1, getBytesOut());
        reqStats.add(2, getDuration());
        reqStats.add(3, 1L);
        reqStats.add(4, getCpuTime());
        reqStats.add(5, getISFailed());
        reqStats.add(6, getMemoryAllocated());
    }
    
    // Thread locals are cleared and the final CPU and memory difference is taken before the
    // failure check. The failed status is set before the parent completion runs, and the tracing
    // row is freed last.
    @Override
    public void complete()
    {
        MIIOAnalytics.removeReqThreadLocal();
        computeCpuTimeAndMemoryAllocated();
        if (checkReqFailed())
        {
            markAsFailed();
        }
        CallReferenceHandler.removeThreadLocal();
        super.complete();
        reqTracing.deleteRequest(position);
    }
    
    @Override
    protected void updateSummaryAndUrlMetrics(Request req)
    {
        // Requests without a URL are left out of the summary and URL metrics.
        if(this.getURL() == null )
        {
        	return;
        }
        CallSummary callSummary = this.getCallSummary();
        ArrayWrapper callStats = callSummary.getCallStats(getCallConf());
        updateValuesInArray(callStats);
        MetricsHandler.onReqComplete(this);
    }

    // True only for web requests whose hasCrossedSF flag has been cleared.
    public boolean isSecurityFailure()
    {
        return (this.getRequestType() == requestType.WEB_REQUEST.ordinal() && !hasCrossedSF);
    }

    // Frees the same tracing row that complete deletes.
    void freeMemorySlot()
    {
        reqTracing.deleteRequest(this.position);
    }

    // Failure means a status from 500 to 507 other than 503: 502 is failed, while 503, 508, 404
    // and the default -1 are not.
    public boolean checkReqFailed()
    {
        boolean check = (getResponseStatus() >= 500 && getResponseStatus() != 503 && getResponseStatus() < 508);
        return check;
    }

    // Adds a point only when a dispatcher is given, histograms are enabled and the request's
    // failed flag is neither FAILED_STATUS nor HANGED_STATUS. The point carries the request URL
    // and start time along with the given value.
    static void sendHistogram(HistogramDispatcher dispatcher, String module, String entity, String category, Long value, Request request)
    {
    	if(dispatcher != null && enableHistogram && request.getISFailed() != 1 && request.getISFailed() != HANGED_STATUS.intValue())
    	{
    		ParamVO vo = new ParamVO(module, request.getURL(), entity, category, request.getStartTime(), value.longValue());
    		
    		dispatcher.add(vo);
    	}
    	return;
    }

    // Returns null when InstrumentManager has no encrypted IP and port; otherwise returns the URL
    // prefixed with "$".
    @Override
    protected String getDestination()
    {
        if (InstrumentManager.getEncryptedIpPort() == null)
            return null;
        return "$" + getURL();
    }

    public void connectionReturned(Integer connectionId)
    {
        connectionUnreturned.remove(connectionId);
    }

    public void canBeInstrumented(boolean instrument)
    {
        this.canBeInstrumented = false;
    }

    // Integer keys shared by asMap and loadValues; a value written under a key is read back under
    // the same constant.
    static class RequestMarshallerUtil
    {
        public static final Integer USERID = 1;
        public static final Integer RESPONSE_STATUS = 2;
        public static final Integer REQ_URL = 3;
        public static final Integer CPUTIME = 11;
        public static final Integer USERCPUTIME = 12;
        public static final Integer WAITEDCOUNT = 13;
        public static final Integer BLOCKEDCOUNT = 14;
        public static final Integer WAITEDTIME = 15;
        public static final Integer BLOCKEDTIME = 16;
        public static final Integer THREADID = 17;
        public static final Integer IP = 18;
        public static final Integer PORT = 19;
        public static final Integer REQUEST_TYPE = 20;
        public static final Integer NO_OF_REMOTE_CALLS = 21;
        public static final Integer REFERRER_URL = 22;
        public static final Integer REQ_CHAIN = 23;
        public static final Integer THREAD_DUMP = 24;
        public static final Integer IAM_ID = 25;
        public static final Integer MEMORY_ALLOCATED = 26;
        public static final Integer BYTES_IN = 27;
        public static final Integer BYTES_OUT = 28;
        public static final Integer SQL_BYTES_IN = 29;
        public static final Integer SQL_BYTES_OUT = 30;
        public static final Integer TXN_TIMED_OUT = 31;
        public static final Integer CUSTOM_FIELD1 = 32;
        public static final Integer LOG_ID = 33;
        public static final Integer NO_OF_CONNECTIONS_UNRETURNED = 34;
        public static final Integer ORG_ID = 35;
    }

    // Missing keys fall back to the defaults given, such as -1 for response status, matching the
    // field's initial value. setURL runs last and also updates currentDataSize and the tracing row
    // at the current position.
    @Override
    public void loadValues(Map map)
    {
        super.loadValues(map);
        setUserId(getAsLong(map, RequestMarshallerUtil.USERID, 0L));
        setResponseStatus(getAsInt(map, RequestMarshallerUtil.RESPONSE_STATUS, -1));
        setCpuTime(getAsLong(map, RequestMarshallerUtil.CPUTIME, 0L));
        setRequestType(getAsInt(map, RequestMarshallerUtil.REQUEST_TYPE, 0));
        setNoOfRemoteCalls(getAsInt(map, RequestMarshallerUtil.NO_OF_REMOTE_CALLS, 0));
        setReqChain((String) map.get(RequestMarshallerUtil.REQ_CHAIN));
        setThreadID(getAsInt(map, RequestMarshallerUtil.THREADID, 0));
        setIAMId(getAsLong(map, RequestMarshallerUtil.IAM_ID, 0L));
        setOrgId(getAsLong(map, RequestMarshallerUtil.ORG_ID, 0L));
        setMemoryAllocated(getAsLong(map, RequestMarshallerUtil.MEMORY_ALLOCATED, 0L));
        setBytesIn(getAsLong(map, RequestMarshallerUtil.BYTES_IN, 0L));
        setBytesOut(getAsLong(map, RequestMarshallerUtil.BYTES_OUT, 0L));
        setTxnTimedOut(getAsInt(map, RequestMarshallerUtil.TXN_TIMED_OUT, 0));
        setCustomField1(getAsLong(map, RequestMarshallerUtil.CUSTOM_FIELD1, 0L));
        setLogId(getAsLong(map, RequestMarshallerUtil.LOG_ID, 0L));
        setURL((String) map.get(RequestMarshallerUtil.REQ_URL));

    }

    // A null URL is written as an empty string, and unreturned connections are sent only as a
    // count.
    @Override
    public Map<Object, Object> asMap()
    {
        Map<Object, Object> requestMap = super.asMap();
        requestMap.put(RequestMarshallerUtil.USERID, getUserid());
        requestMap.put(RequestMarshallerUtil.REQUEST_TYPE, getRequestType());
        requestMap.put(RequestMarshallerUtil.RESPONSE_STATUS, getResponseStatus());

        requestMap.put(RequestMarshallerUtil.REQ_URL, getURL() == null ? "" : getURL());

        requestMap.put(RequestMarshallerUtil.CPUTIME, getCpuTime());
        requestMap.put(RequestMarshallerUtil.THREADID, getThreadID());
        requestMap.put(RequestMarshallerUtil.IAM_ID, getIAMId());
        requestMap.put(RequestMarshallerUtil.ORG_ID, getOrgId());
        requestMap.put(RequestMarshallerUtil.MEMORY_ALLOCATED, getMemoryAllocated());
        requestMap.put(RequestMarshallerUtil.REQ_CHAIN, getReqChain());
        requestMap.put(RequestMarshallerUtil.NO_OF_REMOTE_CALLS, getNoOfRemoteCalls());
        requestMap.put(RequestMarshallerUtil.BYTES_IN, getBytesIn());
        requestMap.put(RequestMarshallerUtil.BYTES_OUT, getBytesOut());
        requestMap.put(RequestMarshallerUtil.TXN_TIMED_OUT, getTxnTimedOut());
        requestMap.put(RequestMarshallerUtil.CUSTOM_FIELD1, getCustomField1());
        requestMap.put(RequestMarshallerUtil.LOG_ID, getLogId());
        requestMap.put(RequestMarshallerUtil.NO_OF_CONNECTIONS_UNRETURNED, connectionUnreturned.size());

        return requestMap;
    }

    @Override
    public String toString()
    {
        return "Request URL : " + getURL() + " bytes in : " + getBytesIn() + " bytes out : " +
            getBytesOut();
    }

    // Produces the fields in the order and widths given by fieldSize; a null URL appears as
    // "NotSet".
    private String[] asStringArray()
    {
        String url = null;
        if (this.url == null)
        {
            url = "NotSet";
        }
        else
        {
            url = this.url;
        }
        return new String[] { String.valueOf(getRequestType()), String.valueOf(userid),
            String.valueOf(iamId), String.valueOf(startTime), url };
    }

    public CallSummary getCallSummary()
    {
        return callSummary;
    }

    void setCallSummary( CallSummary summary )
    {
        this.callSummary = summary;
    }
}
