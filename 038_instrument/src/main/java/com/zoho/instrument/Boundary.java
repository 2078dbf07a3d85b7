/*
 * Records a span inside the current request. start stamps the wall-clock time and the request's
 * remote-call count, and complete stamps both again, so callStart to callEnd brackets the remote
 * calls made inside the span. The no-argument constructor marks the span as a transaction rather
 * than a named one. loadValues and asMap convert a span to and from a map keyed by the integer
 * codes in BoundaryMarshallerUtil, so both directions must use the same codes.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class Boundary {
	
	private long startTime;
	private long endTime;
	private long activeDuration;
	private int callStart;
	private int callEnd;
	private String boundaryName;
	private boolean isTransaction = false;
	/**
	 * Starts at 0, which is the ordinal of COMPLETED, until complete(boolean) or setStatus changes
	 * it.
	 */
	private int status = 0;
	
	private static enum STATUS {
		COMPLETED,
		FAILED
	}
	
	private static Logger logger = Logger.getLogger(Boundary.class.getName());
	
	public Boundary(String name) {
		this.boundaryName = name;
	}
	
	public Boundary() {
		this.isTransaction = true;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public Long getStartTime() {
		return this.startTime;
	}
	
	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}
	
	public Long getEndTime() {
		return this.endTime;
	}
	
	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	
	public Long getActiveDuration() {
		return this.activeDuration;
	}
	
	public void setActiveDuration(Long activeDuration) {
		this.activeDuration = activeDuration;
	}
	
	public Integer getCallStart() {
		return this.callStart;
	}
	
	public void setCallStart(Integer callStart) {
		this.callStart = callStart;
	}
	
	public Integer getCallEnd() {
		return this.callEnd;
	}
	
	public void setCallEnd(Integer callEnd) {
		this.callEnd = callEnd;
	}
	
	public String getBoundaryName() {
		return this.boundaryName;
	}
	
	void setBoundaryName(String boundaryName) {
		this.boundaryName = boundaryName;
	}
	
	public void setIsTransaction(boolean isTransaction) {
		this.isTransaction = isTransaction;
	}
	
	public boolean getIsTransaction() {
		return this.isTransaction;
	}
	
	/**
	 * Does nothing when there is no current request, which leaves startTime and callStart at 0.
	 * complete has no such guard.
	 */
	public void start() {
		var req = InstrumentManager.getCurrentRequest();
		if(req == null) {
			return;
		}
		logger.info("Starting boundary:");
		this.startTime = System.currentTimeMillis();
		this.callStart = getCurrentCallNo();
	}

	public void complete(boolean isFailed) {
		logger.info("Completing boundary");
		// The ordinal is stored, so 0 means completed and 1 means failed. Reordering the enum
		// changes the stored meaning.
		setStatus(isFailed ? STATUS.FAILED.ordinal() : STATUS.COMPLETED.ordinal());
		complete();
	}

	public void complete() {
		this.endTime = System.currentTimeMillis();
		this.callEnd = getCurrentCallNo();		
	}

	/**
	 * Gives 0 when there is no request. For example, with 3 remote calls made before start and 5
	 * before complete, callStart is 3 and callEnd is 5.
	 */
	private int getCurrentCallNo() {
		var req = InstrumentManager.getCurrentRequest();
		if(req == null) {
			return 0;
		}
		return req.getNoOfRemoteCalls();
	}
	
	static class BoundaryMarshallerUtil {
		static final Integer START_TIME = 101;
		static final Integer END_TIME = 103;
		static final Integer NAME = 104;
		static final Integer CALL_START = 105;
		static final Integer CALL_END = 106;
		static final Integer IS_TRANSACTION = 107;
		static final Integer STATUS = 108;
	}
	
	/**
	 * Missing keys fall back to 0 or false through Call's typed getters, and a missing name stays
	 * null. Non-numeric or non-Boolean values make the casts throw ClassCastException.
	 */
	public static Boundary loadValues(Map m) {
		var boundary = new Boundary((String)m.get(BoundaryMarshallerUtil.NAME));
		boundary.setStartTime(Call.getAsLong(m, BoundaryMarshallerUtil.START_TIME, 0L));
		boundary.setEndTime(Call.getAsLong(m, BoundaryMarshallerUtil.END_TIME, 0L));
		boundary.setBoundaryName((String)m.get(BoundaryMarshallerUtil.NAME));
		boundary.setCallStart(Call.getAsInt(m, BoundaryMarshallerUtil.CALL_START, 0));
		boundary.setCallEnd(Call.getAsInt(m, BoundaryMarshallerUtil.CALL_END, 0));
		boundary.setIsTransaction(Call.getAsBoolean(m, BoundaryMarshallerUtil.IS_TRANSACTION, false));
		boundary.setStatus(Call.getAsInt(m, BoundaryMarshallerUtil.STATUS, 0));
		return boundary;
	}
	
	public Map<Object, Object> asMap(){
		Map<Object, Object> m = new HashMap<>();
		m.put(BoundaryMarshallerUtil.START_TIME, getStartTime());
		m.put(BoundaryMarshallerUtil.END_TIME, getEndTime());
		m.put(BoundaryMarshallerUtil.NAME, getBoundaryName());
		m.put(BoundaryMarshallerUtil.CALL_START, getCallStart());
		m.put(BoundaryMarshallerUtil.CALL_END, getCallEnd());
		m.put(BoundaryMarshallerUtil.IS_TRANSACTION, getIsTransaction());
		m.put(BoundaryMarshallerUtil.STATUS, getStatus());
		return m;
	}

}
