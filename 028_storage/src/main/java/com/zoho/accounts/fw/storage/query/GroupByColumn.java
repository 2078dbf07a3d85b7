/*
 * Grouping function with two optional settings: a partition range made of a current and a total
 * index, and an after-key map. The debug text includes the range only when both indexes are set.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.VOBase;

import java.util.Map;

public class GroupByColumn extends QueryFunction {
	
	@VOBase.SerializeField
	private int totalPartition = -1;
	
	@VOBase.SerializeField
	private int currentPartition = -1;
	
	@VOBase.SerializeField 
	private Map<String, Object> afterKeyMap = null;

	private GroupByColumn() {}
	public GroupByColumn(String name, String field) {
		super(name, field);
	}
	
	/**
	 * The unchecked cast throws ClassCastException for anything that is not a Map; null clears the
	 * stored key.
	 */
	public GroupByColumn setAfterKey(Object afterKey) {
		this.afterKeyMap = (Map<String, Object>) afterKey;
		return this;
	}
	
	/**
	 * Values are not checked against each other; passing -1 for either one turns hasRange off.
	 */
	public GroupByColumn setRange(int currentPart,int totalPart) {
		this.currentPartition = currentPart;
		this.totalPartition = totalPart;
		return this;
	}
	
	public int getTotalPartition() {
		return this.totalPartition;
	}
	
	public int getCurrentParittion() {
		return this.currentPartition;
	}
	
	public Map<String, Object> getAfterKey() {
		return this.afterKeyMap;
	}
	
	public boolean hasRange() {
		return getTotalPartition() != -1 && getCurrentParittion() != -1;
	}
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb) {
		super.appendToBuilder(sb);
		if(hasRange()) {
			sb.append(", TotalPartition: ").append(getTotalPartition())
				.append(", CurrentPartition: ").append(getCurrentParittion());
		}
		return sb;
	}
	
	protected Map<String, Object> collectData(Map<String, Object> collector) {
	//not needed
		return null;
	}
}
