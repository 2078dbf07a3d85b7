package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects one JSON object per org, in the order added. build returns the live array, so later
 * addOrgInfo calls still change it.
 */
public class OrgInfoBuilder {
	private static final String SERVICE_NAME = "service_name";
	private static final String ORG_NAME = "org_name";
	private static final String ORG_ID = "org_id";
	private static final String APP_ID = "app_id";

	private JSONArray orgInfo = null;

	/**
	 * The constructor initializes the json
	 */
	public OrgInfoBuilder() {
		orgInfo = new JSONArray();
	}

	/**
	 * Adds org information to the JSON
	 * @param serviceName name of the service
	 * @param orgName name of the organization
	 * @param orgId id of the organization
	 * @param isApplicationId true if the id provided is in the form of application id
	 */
	public void addOrgInfo(String serviceName, String orgName, String orgId, boolean isApplicationId) {
		JSONObject json = new JSONObject();
		json.put(SERVICE_NAME, serviceName);
		// The id goes under either org_id or app_id, never both. A null id removes the key, so the
		// entry then has neither.
		json.put(isApplicationId ? APP_ID : ORG_ID, orgId);
		// org_name is left out unless IAMUtil.isValid accepts it.
		if (IAMUtil.isValid(orgName)) {
			json.put(ORG_NAME, orgName);
		}
		orgInfo.put(json);
	}
	/**
	 * Gets the JSONArray
	 * @return JSONArray
	 */
	public JSONArray build() {
		return orgInfo;
	}
}
