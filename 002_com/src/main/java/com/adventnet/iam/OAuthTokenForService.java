package com.adventnet.iam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.zoho.accounts.OAuthScopeProto.OAuthScopePro;

/**
 * What a token grants for one service: the scopes with their allowed operations (as a map, as
 * scope objects and as scope protos), the org user that the token acts for in that service and
 * the role text. OAuthToken takes it over by setOAuthScopeAndOrgInfo.
 */
public class OAuthTokenForService extends VO {

	private static final long serialVersionUID = 1L;

	private Map<String, Object> scope = null;
	private List<OAuthScopeVO> scopeVO = null;
	private List<OAuthScopePro> scopeProto = null;
	private OAuthToken.ZIDType orgUserZidType = null;
	private String orgUserZid = null;
	private int orgUserOrgType = -1;
	private String roleStr = null;

	public OAuthTokenForService() {
	}

	/**
	 * The scope names (lower case, as the callers put them) against their allowed operations.
	 */
	public void setScope(Map<String, Object> scope) {
		this.scope = scope == null ? null : new HashMap<String, Object>(scope);
	}

	public VOMap<Object> getScopeMap() {
		return scope == null ? null : new VOMap<Object>(scope);
	}

	Map<String, Object> getScope() {
		return scope;
	}

	public void setScopeVO(List<OAuthScopeVO> scopeVO) {
		this.scopeVO = scopeVO == null ? null : new ArrayList<OAuthScopeVO>(scopeVO);
	}

	public void clearScopeVO() {
		this.scopeVO = null;
	}

	public void setScopeProto(List<OAuthScopePro> scopeProto) {
		this.scopeProto = scopeProto == null ? null : new ArrayList<OAuthScopePro>(scopeProto);
	}

	public void clearScopeProto() {
		this.scopeProto = null;
	}

	/**
	 * The scope protos by scope name; null when none are held.
	 */
	public Map<String, OAuthScopePro> getScopeProtoMap() {
		if (scopeProto == null) {
			return null;
		}
		Map<String, OAuthScopePro> map = new LinkedHashMap<String, OAuthScopePro>();
		for (OAuthScopePro pro : scopeProto) {
			map.put(pro.getScopeName(), pro);
		}
		return map;
	}

	public void setOrgUserZid(OAuthToken.ZIDType zidType, String zid) {
		this.orgUserZidType = zidType;
		this.orgUserZid = zid;
	}

	public void setOrgUserZid(OAuthToken.ZIDType zidType, String zid, int orgType) {
		setOrgUserZid(zidType, zid);
		this.orgUserOrgType = orgType;
	}

	public OAuthToken.ZIDType getOrgUserZidType() {
		return orgUserZidType;
	}

	public String getOrgUserZid() {
		return orgUserZid;
	}

	public void setRoleStr(String roleStr) {
		this.roleStr = roleStr;
	}
}
