/*
 * Times one outbound operation within the current request and folds its outcome into the request's
 * summary statistics. start stamps the absolute start time and stores its offset from the request
 * start. It also registers the call with the request and, for single-entry calls, binds the call
 * through MIIOAnalytics.setThreadLocal. complete, or complete(Throwable) for failures, computes
 * the duration, flags slow calls and adds the call to the stats rows for its call type and its
 * destination. setCallType loads the callConf that these stats and the destination ID depend on.
 * loadValues and asMap move the recorded fields through a map keyed by CallMarshallerUtil codes.
 */
package com.zoho.instrument;

import java.net.MICallInterface;
import java.net.MIIOAnalytics;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Call implements MICallInterface {

	/**
	 * Holds the absolute start in epoch millis and is used only for the duration. _startTime holds
	 * the offset from the request start, which getStartTime returns and asMap stores.
	 */
	protected long startTime;
	private long endTime;
	private long duration;
	private long _startTime; // call start time relative to the request start
	private int isFailed = 0;
	/**
	 * Stays 1 while the call is open, and complete sets it to 0. Both complete methods return
	 * immediately when it is already 0, so a call is counted at most once.
	 */
	private int isCompleted = 1;
	private String callType;
	private String exceptionTrace;
	private String errMsg;
	private long tx = 0, rx = 0;
	private boolean isProblematic = false;
	private Integer callNo;
	/**
	 * When false, updateSummary skips the per-destination stats row.
	 */
	protected boolean addToDestSummary = true;
	
	public enum METHOD_ENTRY {
		UNKNOWN,SINGLE,MULTI
	};

	/**
	 * Holds the keys that isCompressable reports as payload, shared by every call instance.
	 */
	protected static Set<Integer> payLoadEntries = new HashSet<>();
	private METHOD_ENTRY methodEntry = METHOD_ENTRY.UNKNOWN;
	private CallConf callConf;
	private Destination destination;

	public void setStartTime(long startTime) {
		this._startTime = startTime;
	}

	public void start() {
		this.startTime = System.currentTimeMillis();
		var req = InstrumentManager.getCurrentRequest();
		if(req != null) {
			setStartTime(this.startTime - req.getStartTime());
			InstrumentManager.addCallToCurrentRequest(this);
			// Single-entry calls are bound once here. Multi-entry calls are instead bound and
			// unbound around each method through setMethodEntry and setMethodExit.
			if (getMethodEntryType() == METHOD_ENTRY.SINGLE) {
				MIIOAnalytics.setThreadLocal(this);
			}
		}
	}

	protected void setCallConf(String callType) {
		callConf = ObjectMapper.getCallConfByCallCode(callType);
	}

	public CallConf getCallConf() {
		return callConf;
	}

	public void setMethodEntryType(METHOD_ENTRY me) {
		methodEntry = me;
	}

	public METHOD_ENTRY getMethodEntryType() {
		return methodEntry;
	}

	public void setMethodEntry() {
		if (methodEntry == METHOD_ENTRY.MULTI) {
			MIIOAnalytics.setThreadLocal(this);
		}
	}

	public void setMethodExit() {
		if (methodEntry == METHOD_ENTRY.MULTI) {
			MIIOAnalytics.removeThreadLocal();
		}
	}

	public boolean getAddToDestSummary() {
		return addToDestSummary;
	}
	
	public long getStartTime() {
		return this._startTime;
	}

	public void setActualStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return this.duration;
	}

	public void setISFailed(int isFailed) {
		this.isFailed = isFailed;
	}
	
	public void setIsProblematic(boolean isProblematic) {
		this.isProblematic = isProblematic;
	}
	
	public int getISFailed() {
		return this.isFailed;
	}

	public void setISCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}

	public int getISCompleted() {
		return this.isCompleted;
	}

	public String getCallType() {
		return callType;
	}

	public void setExceptionTrace(String ex) {
		this.exceptionTrace = ex;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getExceptionTrace() {
		return this.exceptionTrace;
	}

	public String getErrorMsg() {
		return this.errMsg;
	}

	public void setCallType(String callType) {
		this.callType = callType;
		setCallConf(callType);
	}

	public long getRx() {
		return this.rx;
	}

	public void addRx(long rx) {
		this.rx = this.rx + rx;
	}

	public void setRx(long rx) {
		this.rx = rx;
	}

	public long getTx() {
		return this.tx;
	}
	
	public Boolean getIsProblematic() {
		return this.isProblematic;
	}

	public void addTx(long tx) {
		this.tx = this.tx + tx;
	}

	public void setTx(long tx) {
		this.tx = tx;
	}

	public void setCallNo(int no) {
		this.callNo = no;
	}
	
	public Integer getCallNo() {
		return this.callNo;
	}

	protected String getDestination() { // overridden by subclasses
		return null;
	}

	/**
	 * The Destination is built from the subclass's getDestination string and the call ID, then
	 * cached. A null string yields null and nothing is cached, so the lookup repeats on the next
	 * call.
	 */
	public Destination getDestinationObj() {
		if (destination != null) {
			return destination;
		}
		String destinationStr = getDestination();
		destination = destinationStr == null ? null : new Destination(destinationStr, callConf.getCallId());
		return destination;
	}

	/**
	 * For a failed call with rx 200, tx 50 and duration 30, slots 0 to 2 become max(old,200),
	 * max(old,50) and max(old,30). Slots 3 to 5 gain 200, 50 and 30, slot 6 gains 1, slot 7 gains
	 * 1 and slot 8 gains 0.
	 */
	protected void updateValuesInArray(ArrayWrapper stats) {
		// maxima of rx, tx and duration, then totals, call count, failed and successful counts
		stats.setMax(0, getRx());
		stats.setMax(1, getTx());
		stats.setMax(2, getDuration());
		stats.add(3, getRx());
		stats.add(4, getTx());
		stats.add(5, getDuration());
		stats.add(6, 1L);
		stats.add(7, getISFailed());
		stats.add(8, getISFailed() == 1 ? 0L : 1L);
	}

	public void complete() {

		int ISCompleted = getISCompleted();

		if (ISCompleted == 0) {
			return;
		}

		MIIOAnalytics.removeThreadLocal();

		// The call is marked done before any stats change, so a repeated complete stops at the
		// check above.
		setISCompleted(0);

		long duration = System.currentTimeMillis() - startTime;
		setDuration(duration);
		// The value is read back through the overridable getter, so the value used below is
		// whatever getDuration reports.
		duration = getDuration();
		
		// A threshold of 0 or less disables the check. With a threshold of 500, a 650 ms call is
		// flagged problematic and a 500 ms call is not.
		Integer durationThres = Configuration.getFromConstantMap(Configuration.Constants.CALL_DURATION);
		if (durationThres > 0 && duration > durationThres) {
			setIsProblematic(true);
		}

		var req = InstrumentManager.getCurrentRequest();

		// Stats change only when request instrumentation is enabled and a current request exists.
		if (InstrumentManager.instrumentRequestEnabled && req != null) {
			updateSummaryAndUrlMetrics(req);
		}

	}

	protected void updateSummaryAndUrlMetrics(Request req) {
		// To update summary
		Destination destination = getDestinationObj();
		// Computed before updateSummary fetches this destination's row from the same summary. A
		// call without a call number is never treated as a new destination.
		boolean isNewDest = getCallNo() != null && !req.getCallSummary().containsDestination(destination);
		updateSummary(req);
		if (destination != null) {
			MetricsHandler.onCallComplete(this, req, destination, isNewDest);
		}
	}

	private void updateSummary(Request req) {
		// A null call number means the request never numbered this call, so it stays out of every
		// stats row.
		if (getCallNo() == null) { // Call not added
			return;
		}
		CallSummary callSummary = req.getCallSummary();
		ArrayWrapper callStats = callSummary.getCallStats(callConf);
		updateValuesInArray(callStats);
		if (getDestinationObj() != null && addToDestSummary) {
			// Uses the field that getDestinationObj filled in the condition above.
			ArrayWrapper destStats = callSummary.getDestinationStats(destination, callConf);
			updateValuesInArray(destStats);
		}
	}

	/**
	 * The failed and problematic flags are set before complete, so the stats count the call in
	 * slot 7 rather than slot 8. The trace and message are stored afterwards.
	 */
	public void complete(Throwable th) {
		int ISCompleted = getISCompleted();
		if (ISCompleted == 0) {
			return;
		}
		setIsProblematic(true);
		setISFailed(1);
		complete();
		Request.markAsFailed();
		String exceptionStr = convertArrayToString(th.getStackTrace());
		setExceptionTrace(exceptionStr);
		setErrMsg(th.toString());
	}

	/**
	 * Writes one frame per line, drops the last frame and caps the count at TRACE_LENGTH. With 10
	 * frames and a limit of 5, frames 0 to 4 are kept. With 4 frames and a limit of 5, frames 0 to
	 * 2 are kept, and an empty array gives an empty string.
	 */
	protected static String convertArrayToString(Object[] stackTrace) {

		StringBuilder exceptionStr = new StringBuilder();

		var configuredLength = Configuration.getFromConstantMap(Configuration.Constants.TRACE_LENGTH);

		int len;
		if (configuredLength != null && (stackTrace.length - 1) >= (int) configuredLength) {
			len = (int) configuredLength;
		} else {
			len = stackTrace.length - 1; // the last entry is left out
		}

		for (int i = 0; i < len; i++) {
			exceptionStr.append(stackTrace[i]).append("\n");
		}
		return exceptionStr.toString();
	}

	protected boolean validateForConstants() {
		return false;
	}

	protected boolean isCompressable(Object k) {
		return payLoadEntries.contains(k);
	}

	/**
	 * Adds a call that was not registered at start, but only if it failed or lasted at least
	 * minDuration ms. With a minDuration of 100, a 40 ms success is dropped while a 40 ms failure
	 * is kept. Stats are updated without the slow-call check that complete applies.
	 */
	public void checkAndInstrument(int minDuration) {
		if (getISFailed() != 0 || getDuration() >= minDuration) {
			Request req = InstrumentManager.getCurrentRequest();
			if (req != null) {
				req.addCall(this);
				updateSummary(req);
			}
		}
	}

	static class CallMarshallerUtil {
		static final Integer CALL_START_TIME = 101;
		static final Integer CALL_DURATION = 102;
		static final Integer IS_FAILED = 103;
		static final Integer IS_COMPLETED = 104;
		static final Integer CALL_TYPE = 105;
		static final Integer CALL_END_TIME = 106;
		static final Integer CALL_ERR_MSG = 107;
		static final Integer CALL_EXCEPTION_TRACE = 108;
		static final Integer TX = 109;
		static final Integer RX = 110;
		static final Integer IS_PROBLEMATIC = 111;
		static final Integer CONN_LEAKED = 112;
	}

	/**
	 * Absent keys default to 0, except IS_COMPLETED, which defaults to 1 (still open). The start
	 * time read here is the offset from the request start, and setCallType also reloads callConf.
	 */
	public void loadValues(Map m) {
		setStartTime(getAsLong(m, CallMarshallerUtil.CALL_START_TIME, 0));
		setDuration(getAsLong(m, CallMarshallerUtil.CALL_DURATION, 0));
		setISFailed((int) getAsInt(m, CallMarshallerUtil.IS_FAILED, 0));
		setISCompleted((int) getAsInt(m, CallMarshallerUtil.IS_COMPLETED, 1));
		setEndTime(getAsLong(m, CallMarshallerUtil.CALL_END_TIME, 0));
		setTx(getAsLong(m, CallMarshallerUtil.TX, 0));
		setRx(getAsLong(m, CallMarshallerUtil.RX, 0));
		setIsProblematic(getAsBoolean(m, CallMarshallerUtil.IS_PROBLEMATIC, false));
		setCallType((String) m.get(CallMarshallerUtil.CALL_TYPE));
		setErrMsg((String) m.get(CallMarshallerUtil.CALL_ERR_MSG));
		setExceptionTrace((String) m.get(CallMarshallerUtil.CALL_EXCEPTION_TRACE));
	}

	/**
	 * Stores the relative start time, not the absolute one. callNo and the destination are not
	 * written.
	 */
	public Map<Object, Object> asMap() {
		Map<Object, Object> m = new HashMap<>();
		m.put(CallMarshallerUtil.CALL_START_TIME, getStartTime());
		m.put(CallMarshallerUtil.CALL_END_TIME, getEndTime());
		m.put(CallMarshallerUtil.CALL_DURATION, getDuration());
		m.put(CallMarshallerUtil.CALL_TYPE, getCallType());
		m.put(CallMarshallerUtil.IS_FAILED, getISFailed());
		m.put(CallMarshallerUtil.CALL_TYPE, getCallType());
		m.put(CallMarshallerUtil.CALL_ERR_MSG, getErrorMsg());
		m.put(CallMarshallerUtil.CALL_EXCEPTION_TRACE, getExceptionTrace());
		m.put(CallMarshallerUtil.IS_COMPLETED, getISCompleted());
		m.put(CallMarshallerUtil.RX, getRx());
		m.put(CallMarshallerUtil.TX, getTx());
		m.put(CallMarshallerUtil.IS_PROBLEMATIC, getIsProblematic());
		return m;
	}

	/**
	 * Accepts any Number, so an Integer in the map can be read as a long and the reverse. A
	 * missing key returns the default.
	 */
	public static int getAsInt(Map m, Integer key, int defaultValue) {
		Number i = (Number) m.get(key);
		return i == null ? defaultValue : i.intValue();
	}

	public static long getAsLong(Map m, Integer key, long defaultValue) {
		Number i = (Number) m.get(key);
		return i == null ? defaultValue : i.longValue();
	}

	public static boolean getAsBoolean(Map m, Integer key, boolean defaultValue) {
		Boolean i = (Boolean) m.get(key);
		return i == null ? defaultValue : i.booleanValue();
	}
}
