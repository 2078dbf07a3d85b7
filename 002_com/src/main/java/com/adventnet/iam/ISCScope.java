package com.adventnet.iam;

import java.util.Map;

/**
 * A scope of a service that an ISC ticket (a ticket that one service uses to call another) may
 * hold. It is built from the column map that ProtoToZliteUtil.toISCScope fills (SCOPE, SCOPE_ID,
 * PARENT_SCOPE_ID, DESCRIPTION, SERVICE_ID, INTERNAL, EXPOSED).
 */
public class ISCScope extends VO {

	private static final long serialVersionUID = 1L;

	public String scope = null;
	public int scopeID = -1;
	public int parentScopeID = -1;
	private String description = null;
	public int serviceID = -1;
	private int internal = 0;
	private int exposed = 0;

	public ISCScope() {
	}

	public ISCScope(Map<String, Object> map) {
		super(map);
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		this.scope = getString(map.get("SCOPE"));
		this.scopeID = getInteger(map, "SCOPE_ID", -1);
		this.parentScopeID = getInteger(map, "PARENT_SCOPE_ID", -1);
		this.description = getString(map.get("DESCRIPTION"));
		this.serviceID = getInteger(map, "SERVICE_ID", -1);
		this.internal = getInteger(map, "INTERNAL", 0);
		this.exposed = getInteger(map, "EXPOSED", 0);
		super.initialize(map);
	}

	public String getScope() {
		return scope;
	}

	public long getScopeId() {
		return scopeID;
	}

	public long getParentScopeId() {
		return parentScopeID;
	}

	public String getDescription() {
		return description;
	}

	public int getServiceId() {
		return serviceID;
	}

	public int getInternal() {
		return internal;
	}

	public int getExposed() {
		return exposed;
	}
}
