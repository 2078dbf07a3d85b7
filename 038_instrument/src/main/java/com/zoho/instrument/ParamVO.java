/*
 * equals and hashCode leave out value and count. A map keyed by ParamVO therefore finds the entry
 * already held for the same series and minute. addValue, maxOfValue or minOfValue then fold the
 * new value into that entry under its own lock, so concurrent merges into one entry do not
 * interleave.
 */
package com.zoho.instrument;

import java.util.Objects;

/**
 * One time series value: module, param, entity and category name the series, time is the minute it
 * belongs to, and values of the same series and minute are merged by the policy.
 */
public class ParamVO {

	public enum Policy {SUM, AVG, NONE, MAX, MIN, PERCENTAGE}

	public enum Scope {GLOBAL, SERVICE, JVM}

	private String moduleName;
	private String param;
	private String entity;
	private String category;
	private long time;
	private double value;
	/**
	 * Starts at 1 for the constructor's value and grows by each merged count, so value divided by
	 * count is the mean of the merged values.
	 */
	private int count = 1;
	Policy policy = Policy.SUM;
	/**
	 * Stored as an ordinal of Scope, with GLOBAL (0) as the default; setScope stores any int it is
	 * given.
	 */
	private int scope = Scope.GLOBAL.ordinal();
	private boolean addInServiceSummary = false;

	public ParamVO(String moduleName, String param, String entity, String category, long time, double value) {
		this.moduleName = moduleName;
		this.param = param;
		this.entity = entity;
		this.category = category;
		this.time = time;
		this.value = value;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getParam() {
		return param;
	}

	public String getEntity() {
		return entity;
	}

	public String getCategory() {
		return category;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPolicy() {
		return policy.ordinal();
	}

	public void setPolicy(int policy) {
		// The int is an ordinal of Policy, so 3 selects MAX; a number outside 0 to 5 throws
		// ArrayIndexOutOfBoundsException.
		this.policy = Policy.values()[policy];
	}

	public int getScope() {
		return scope;
	}

	public void setScope(int scope) {
		this.scope = scope;
	}

	public boolean getAddInServiceSummary() {
		return addInServiceSummary;
	}

	public void setAddInServiceSummary(boolean addInServiceSummary) {
		this.addInServiceSummary = addInServiceSummary;
	}

	synchronized void addValue(double value, int count) {
		// Example: value 10 with count 1, after addValue(5, 1), holds value 15 with count 2.
		this.value += value;
		this.count += count;
	}

	synchronized void maxOfValue(double value) {
		this.value = Math.max(this.value, value);
	}

	synchronized void minOfValue(double value) {
		this.value = Math.min(this.value, value);
	}

	/**
	 * Values of one series in one minute are equal, whatever their value and count.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ParamVO)) {
			return false;
		}
		ParamVO vo = (ParamVO) obj;
		return time == vo.time && policy == vo.policy && scope == vo.scope && Objects.equals(moduleName, vo.moduleName)
				&& Objects.equals(param, vo.param) && Objects.equals(entity, vo.entity) && Objects.equals(category, vo.category);
	}

	@Override
	public int hashCode() {
		return Objects.hash(moduleName, param, entity, category, time, policy, scope);
	}

	@Override
	public String toString() {
		return moduleName + "/" + param + "/" + entity + "/" + category + "@" + time + "=" + value + "(" + count + "," + policy + ")"; //No I18N
	}
}
