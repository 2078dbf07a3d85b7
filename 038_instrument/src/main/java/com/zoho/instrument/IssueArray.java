/*
 * Holds short issue ids for one call type in a caller-supplied array, filled in order by addIssue.
 */
package com.zoho.instrument;

public class IssueArray {
	
	private final short[] issues;
	private int totalIssues = 0;
	private final short callTypeOfIssues;
	
	IssueArray(short[] issues, short callType){
		this.issues = issues;
		this.callTypeOfIssues = callType;
	}
	
	void addIssue(short issueId){
		issues[totalIssues++] = issueId;
	}
	int getTotalIssues(){
		return totalIssues;
	}
	/**
	 * Returns the whole backing array, so only the first getTotalIssues entries are added issues.
	 */
	short[] getIssues(){
		return issues;
	}
	short getCallTypeOfIssues(){
		return callTypeOfIssues;
	}
}
