package com.adventnet.iam;

import java.util.HashMap;
import java.util.List;

/**
 * The orgs that an OAuth token may act in for a service: whom the token acts for (the zid and its
 * type), and, by the service's org model, the user's service orgs and app accounts with the
 * default of each.
 */
public class OAuthOrgVO extends VO {

	private static final long serialVersionUID = 1L;

	/**
	 * How a service keeps its orgs: as service orgs, as app accounts, as both, or not at all (the
	 * token acts for the user alone).
	 */
	public enum ORGModel {
		NO_MODEL, SORG, APPACC, MULTI
	}

	public OAuthOrgVO(OAuthToken.ZIDType zidType, String zid, String defaultSorgId, List<String> sorgIds, String defaultAppAccountId, List<String> appAccountIds, ORGModel model) {
		this.data = new HashMap<String, Object>();
		data.put("ZID_TYPE", zidType); //No I18N
		data.put("ZID", zid); //No I18N
		data.put("DEFAULT_SORG_ID", defaultSorgId); //No I18N
		data.put("SORG_IDS", sorgIds); //No I18N
		data.put("DEFAULT_APPACCOUNT_ID", defaultAppAccountId); //No I18N
		data.put("APPACCOUNT_IDS", appAccountIds); //No I18N
		data.put("ORG_MODEL", model); //No I18N
	}

	public OAuthToken.ZIDType getZidType() {
		return (OAuthToken.ZIDType) data.get("ZID_TYPE");
	}

	public String getZid() {
		return getString(data.get("ZID"));
	}

	public String getDefaultSorgId() {
		return getString(data.get("DEFAULT_SORG_ID"));
	}

	@SuppressWarnings("unchecked")
	public List<String> getSorgIds() {
		return (List<String>) data.get("SORG_IDS");
	}

	public String getDefaultAppAccountId() {
		return getString(data.get("DEFAULT_APPACCOUNT_ID"));
	}

	@SuppressWarnings("unchecked")
	public List<String> getAppAccountIds() {
		return (List<String>) data.get("APPACCOUNT_IDS");
	}

	public ORGModel getModel() {
		return (ORGModel) data.get("ORG_MODEL");
	}
}
