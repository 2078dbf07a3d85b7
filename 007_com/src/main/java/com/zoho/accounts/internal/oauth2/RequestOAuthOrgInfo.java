package com.zoho.accounts.internal.oauth2;

import java.util.ArrayList;
import java.util.List;

/**
 * The orgs of one service that an OAuth request may be granted for: the orgs, whether the service
 * keeps its orgs per application, and the approved entries that named no org of a service
 * (excluded services).
 */
public class RequestOAuthOrgInfo
{
	private final List<OAuthTokenOrgInfo> orgInfo;
	private final boolean applicationBased;
	private final List<String> excludedService;

	public RequestOAuthOrgInfo(List<OAuthTokenOrgInfo> orgInfo, boolean applicationBased)
	{
		this.orgInfo = orgInfo;
		this.applicationBased = applicationBased;
		this.excludedService = new ArrayList<String>();
	}

	public RequestOAuthOrgInfo(List<OAuthTokenOrgInfo> orgInfo, List<String> excludedService)
	{
		this.orgInfo = orgInfo;
		this.applicationBased = false;
		this.excludedService = excludedService;
	}

	public List<OAuthTokenOrgInfo> getOrgInfo()
	{
		return orgInfo;
	}

	public boolean isApplicationBased()
	{
		return applicationBased;
	}

	public List<String> getExcludedService()
	{
		return excludedService;
	}
}
