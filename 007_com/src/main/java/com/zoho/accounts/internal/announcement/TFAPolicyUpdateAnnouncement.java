/*
 * Flags an organization super admin whose org has enabled conditional access policies that allow
 * access with MFA and list SMS among their modes, and gathers data for a screen asking them to
 * update those policies. The two methods share no state: getDataMap fetches the policy list again
 * and applies the same filter on its own. Errors are logged with a TFAPOLICYUPDATE tag, giving
 * false or a null map.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AppResourceProto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TFAPolicyUpdateAnnouncement extends AnnouncementInterface {
    
    private static final Logger LOGGER = Logger.getLogger(TFAPolicyUpdateAnnouncement.class.getName());

	@Override
	public boolean isAnnouncementRequired(HttpServletRequest request, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		try {
			if(user != null && user.isOrgSuperAdmin()) {
				// Returns true at the first enabled ALLOW_WITH_MFA policy with SMS, unless a
				// removal cutoff is configured. Policies with no explicit allowed-modes string
				// created at or after that cutoff are skipped. With cutoff 1000, such a policy
				// created at 1500 is skipped and one created at 500 returns true. The default of
				// -1 turns the cutoff off.
				List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(user.getZaid());
				if(policies != null && !policies.isEmpty()) {
					for(ConditionalPolicy policy : policies) {
						if(policy.isEnabled()
								&& policy.getAccessControl() == ConditionalPolicy.AccessControl.ALLOW_WITH_MFA) {
							List<AccountsConstants.MFAPreference> allowedModes = policy.getMFAModes();
							if(allowedModes != null && allowedModes.contains(AccountsConstants.MFAPreference.SMS)) {
								long removeSMSMillis = (Long) AccountsConfiguration.getConfigurationTyped("remove.default.sms.mfa.mode.millis",-1L);
								if(removeSMSMillis != -1) {
									if(!IAMUtil.isValid(policy.getAllowedModes()) && policy.getCreatedTime() >= removeSMSMillis) {
										continue;
									}
								}
								return true;
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			// Only a failure after the null check reaches this handler, so user is non-null here.
			String msg = "@@@@TFAPOLICYUPDATE: ZUID : " + user.getZuid();
			LOGGER.log(Level.WARNING, msg, e);
		}
		return false;
	}
	
	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest request, User user) {
		try {
			HashMap<String,Object> dataMap = new HashMap<>();
			// A user who is not a super admin gets an empty map, not null.
			if(user != null && user.isOrgSuperAdmin()) {
				List<ConditionalPolicy> policies = Util.conditionalPolicyAPI.getAllConditionalPolicy(user.getZaid());
				List<JSONObject> policiesData = new ArrayList<>();
				if(policies != null && !policies.isEmpty()) {
					for(ConditionalPolicy policy : policies) {
						if(policy.isEnabled()
								&& policy.getAccessControl() == ConditionalPolicy.AccessControl.ALLOW_WITH_MFA) {
							List<AccountsConstants.MFAPreference> allowedModes = policy.getMFAModes();
							if(allowedModes != null && allowedModes.contains(AccountsConstants.MFAPreference.SMS)) {
								JSONObject policyData = new JSONObject();
								// Same selection as isAnnouncementRequired but without the
								// creation-time cutoff, so the list can include policies that
								// would not on their own have triggered the announcement.
								if(ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId().equals(policy.getConditionalId())) {
									policyData.put("isDefault", true);
								}
								policyData.put("name", policy.getDisplayName());
								policyData.put("id", policy.getConditionalId());
								// Fallback modes are left out of the listed modes, which are
								// joined with commas.
								policyData.put("allowedModes", allowedModes.stream().filter(mode -> !mode.isFallBackOption()).map(AccountsConstants.MFAPreference::dbValueAsString).collect(Collectors.joining(",")));
								// Policies that list only one mode are put at the front of the
								// list; the rest keep fetch order after them.
								if(allowedModes.size() == 1) {
									policiesData.add(0, policyData);
								}	
								else {
									policiesData.add(policyData);
								}
							}
						}
					}
				}
				if(!policiesData.isEmpty()) {
					// The list is stored as a JSON array string, and only when at least one policy
					// matched.
					dataMap.put("policies", policiesData.toString());
				}
				dataMap.put("orgName", Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid())).getOrgName());
				String serviceName = request.getParameter("servicename");
				// A missing servicename parameter, or one that names no known service, falls back
				// to the IAM service for the display name.
				serviceName = IAMUtil.isValid(serviceName) ? serviceName : Util.getIAMServiceName();
				Service app = Util.SERVICEAPI.getService(serviceName);
				if (app == null) {
					String mappedServiceName = Util.getIAMServiceName();
					app = Util.SERVICEAPI.getService(mappedServiceName);
				}
				dataMap.put("app_display_name",app.getDisplayName());
				String dirName = AccountsConstants.OrgType.DIRECTORY.getServiceName();
				app = Util.SERVICEAPI.getService(dirName);
				if(app != null && IAMUtil.isValid(app.getWebUrl())) {
					dataMap.put("directory_name", dirName);
					// A configured redirect URL takes precedence; otherwise the directory
					// service's own web URL is used.
					dataMap.put("directory_url", AccountsConfiguration.getConfigurationTyped("tfa.policy.update.directory.redirect.url",app.getWebUrl()));
				}
				dataMap.put("isMobile", Util.isMobileUserAgent(request));
			}
			return dataMap;
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@@TFAPOLICYUPDATE: Exception while fetching data ", e);
		}
		// Null is returned only when an exception was thrown, never for a user who is not a super
		// admin.
		return null;
	}


}
