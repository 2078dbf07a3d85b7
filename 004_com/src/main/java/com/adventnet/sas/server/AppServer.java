package com.adventnet.sas.server;

/**
 * One application server of the grid as its heartbeat row tells it. Servers order by ID, then by
 * WAR name, so the first eligible one in a sorted map is the coordinator.
 */
class AppServer implements Comparable<AppServer> {

	final Long id;
	final int operationalStatus;
	final int replacementStatus;
	final long lastUpdatedCounter;
	final String warName;
	final int isMainAppGrid;

	AppServer(Long id, int operationalStatus, int replacementStatus, long lastUpdatedCounter, String warName, int isMainAppGrid) {
		this.id = id;
		this.operationalStatus = operationalStatus;
		this.replacementStatus = replacementStatus;
		this.lastUpdatedCounter = lastUpdatedCounter;
		this.warName = warName == null ? "" : warName;
		this.isMainAppGrid = isMainAppGrid;
	}

	@Override
	public int compareTo(AppServer other) {
		int byId = id.compareTo(other.id);
		return byId != 0 ? byId : warName.compareTo(other.warName);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AppServer && compareTo((AppServer) obj) == 0;
	}

	@Override
	public int hashCode() {
		return id.hashCode() * 31 + warName.hashCode();
	}
}
