package com.adventnet.iam;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service org with the zoid of each of its members, as CentralOrgUtil.loadMembersZOIDs loads
 * them to find the members whose org conflicts with a central org.
 */
public class ServiceOrgData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ServiceOrg serviceOrg;
	private final Map<Long, Long> memberZoids = new LinkedHashMap<Long, Long>();

	public ServiceOrgData(ServiceOrg serviceOrg) {
		this.serviceOrg = serviceOrg;
	}

	public ServiceOrg getServiceOrg() {
		return serviceOrg;
	}

	/**
	 * Records the zoid of a member; a member added again keeps the later zoid.
	 */
	public void addMember(long zuid, long zoid) {
		memberZoids.put(zuid, zoid);
	}

	/**
	 * Whether a member belongs to an org other than the given one; a member of no org (no valid
	 * zoid) counts as well unless personal users are ignored.
	 */
	public boolean hasConflictUsers(long zoid, boolean ignorePersonalUsers) {
		for (long memberZoid : memberZoids.values()) {
			if (memberZoid > 0 ? memberZoid != zoid : !ignorePersonalUsers) {
				return true;
			}
		}
		return false;
	}
}
