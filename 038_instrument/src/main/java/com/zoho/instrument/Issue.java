package com.zoho.instrument;

/**
 * One kind of issue raised by a call type, counted per URL.
 */
public class Issue {

	private final short callType;
	private final short issueId;

	public Issue(short callType, short issueId) {
		this.callType = callType;
		this.issueId = issueId;
	}

	public short getCallType() {
		return callType;
	}

	public short getIssueId() {
		return issueId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Issue && ((Issue) obj).callType == callType && ((Issue) obj).issueId == issueId;
	}

	@Override
	public int hashCode() {
		return callType * 31 + issueId;
	}
}
