package com.adventnet.iam.filter;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConstants;

/**
 * The org settings of the service that the IAM filter guards: the org types of its app accounts
 * and of its service orgs, -1 for a service that has none.
 */
public class IAMFilterConfigurations {

	public static int getOrgType() {
		AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getAppAccountOrgType(IAMProxy.getServiceName());
		return orgType == null ? -1 : orgType.getType();
	}

	public static int getSeviceOrgType() {
		AccountsConstants.OrgType orgType = AccountsConstants.OrgType.getServiceOrgType(IAMProxy.getServiceName());
		return orgType == null ? -1 : orgType.getType();
	}

	public boolean getIsAppAccountEnabled() {
		return getOrgType() != -1;
	}

	public boolean getIsSeviceOrgEnabled() {
		return getSeviceOrgType() != -1;
	}
}
