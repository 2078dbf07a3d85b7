package com.adventnet.iam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What OrgAPI.getOrgConflictData gathers for a user who is to become an org's central org: the
 * user, the org and each of the user's service orgs with the zoids of its members.
 */
public class CentralOrgData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long zuid;
	private final long zoid;
	private final List<ServiceOrgData> serviceOrgs = new ArrayList<ServiceOrgData>();

	public CentralOrgData(long zuid, long zoid) {
		this.zuid = zuid;
		this.zoid = zoid;
	}

	public void addServiceOrgData(ServiceOrgData serviceOrgData) {
		if (serviceOrgData != null) {
			serviceOrgs.add(serviceOrgData);
		}
	}
}
