/*
 * Bucketing function with an interval fixed at construction and an offset that defaults to 0.
 * offSet(long) sets the offset and returns this for chaining, and offSet() reads it back. The
 * debug text adds both values, as in "Interval: 10, Offset: 0".
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.VOBase;

import java.util.Map;

public class HistogramFunction extends QueryFunction {
	@VOBase.SerializeField
	private long interval;
	@VOBase.SerializeField
	private long offSet = 0;
	
	protected HistogramFunction() {}
	public HistogramFunction(String name, String field, long interval) {
		super(name, field);
		this.interval = interval;
	}
	
	public HistogramFunction offSet(long offSet) {
		this.offSet = offSet;
		return this;
	}
	
	public long offSet() {
		return this.offSet;
	}
	
	public long interval() {
		return this.interval;
	}
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb) {
		super.appendToBuilder(sb);
		sb.append("Interval: ").append(interval()).append(", Offset: ").append(offSet());
		return sb;
	}
	
	protected Map<String, Object> collectData(Map<String, Object> collector) {
	//not needed
		return null;
	}
}
