package com.zoho.accounts.internal.util;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.adventnet.iam.IAMUtil;

/**
 * After two orgs are merged, tells each service whose app accounts moved that the org (ZOID)
 * oldZaid now stands as newZaid, through the service's IAM action (OrgMergeUtil.getData).
 */
public class OrgMergeUpdateZOIDTask implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(OrgMergeUpdateZOIDTask.class.getName());

	private final Set<String> services;
	private final String oldZaid;
	private final String newZaid;

	public OrgMergeUpdateZOIDTask(Set<String> services, String oldZaid, String newZaid) {
		this.services = services;
		this.oldZaid = oldZaid;
		this.newZaid = newZaid;
	}

	@Override
	public void run() {
		for (String service : services) {
			JSONObject reqJson = new JSONObject().put("old_zoid", oldZaid).put("new_zoid", newZaid); //No I18N
			if (OrgMergeUtil.getData(IAMUtil.Action.UPDATE_ZOID, Long.valueOf(oldZaid), Long.valueOf(newZaid), reqJson, service) == null) {
				LOGGER.log(Level.WARNING, "ZOID {0} not updated to {1} in service {2}", new Object[] {oldZaid, newZaid, service}); //No I18N
			}
		}
	}
}
