package com.adventnet.iam;

import java.util.Map;

/**
 * A change on the accounts server that a listener receives: the user and ticket that made it, from
 * which IP and thread, the operation, the data before and after, when it was audited and its
 * statement (resource type and operation). It is built from the column map that
 * ProtoToZliteUtil.toEvent fills.
 */
public class Event extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private long zuid;
	private String ticket;
	private String ipAddress;
	private String operation;
	private String threadId;
	private Object oldData;
	private Object newData;
	private long auditedTime;
	private String statement;

	public Event(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.zuid = getLong(map, "ZUID", -1);
		this.ticket = getString(map.get("TICKET"));
		this.ipAddress = getString(map.get("IP_ADDRESS"));
		this.operation = getString(map.get("OPERATION"));
		this.threadId = getString(map.get("THREAD_ID"));
		this.oldData = map.get("OLD_DATA");
		this.newData = map.get("NEW_DATA");
		this.auditedTime = getLong(map, "AUDITED_TIME", -1);
		this.statement = getString(map.get("STATEMENT"));
	}

	public long getZUID() {
		return zuid;
	}

	public String getTicket() {
		return ticket;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getOperation() {
		return operation;
	}

	public String getThreadId() {
		return threadId;
	}

	public Object getOldData() {
		return oldData;
	}

	public Object getNewData() {
		return newData;
	}

	public long getAuditedTime() {
		return auditedTime;
	}

	public String getStatement() {
		return statement;
	}
}
