/*
 * Decides whether CRM pushes apply to an app service, and which service name and topic they use.
 * CRMPushConfiguration reads each flag per service, combining an app-level setting with an
 * accounts-level key suffixed by the service name. getAppName resolves the name that every other
 * check uses; for service orgs it replaces the app name with the org type's service name.
 * getServiceNameForCDP may then swap that name for the bundle's service name.
 */
package com.zoho.accounts.internal.cdp;

import com.adventnet.iam.AppService;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;

import org.json.JSONObject;

public class CRMPushUtil {
    public static enum CRMPushMode {
    	GENERAL, ASSOCIATE_USER, SIGNUP_POTENTIAL, SERVICE_ACCESS
    };
    
    public static enum CRMPushConfiguration {
        GENERAL("push.signup.data.to.crm.services"),
        ASSOCIATE_USER("push.creation.data.to.crm.services"),
        SYNC_OWNER_CHANGE("crm.push.owner.change"),
        BUNDLE_SERVICE("push.crm.is.bundle");

        private String configName;

        private CRMPushConfiguration(String configName) {
            this.configName = configName;
        }

        /**
         * Either source can turn a flag on. For GENERAL and service "abc", the app setting
         * "push.signup.data.to.crm.services" of "abc" is read first, then the accounts key
         * "push.signup.data.to.crm.services.for.abc". An invalid service name returns false
         * without reading either.
         */
        public boolean isEnabled(String serviceName) {
            if (!IAMUtil.isValid(serviceName)) {
                return false;
            }

            String accountsConfiguration = new StringBuilder(this.configName).append(".for.").append(serviceName).toString();

            return ("true".equals(AppConfiguration.getConfiguration(serviceName, this.configName, "false")) || (boolean) AccountsConfiguration.getConfigurationTyped(accountsConfiguration, false));
        }

        public boolean isEnabled(boolean defaultValue) {
            return (boolean) AccountsConfiguration.getConfigurationTyped(this.configName, defaultValue);
        }
    }

    /**
     * Any valid use case and payload map to the same org-creation topic; null is returned when
     * either one is invalid.
     */
    public static AccountsInternalConst.KafkaTopicType getTopicType(AccountsConstants.CRMDataPushType useCase, JSONObject crmPushData) {
		if (IAMUtil.isValid(crmPushData) && IAMUtil.isValid(useCase)) {
			return AccountsInternalConst.KafkaTopicType.CRMOrgCreationNotification;
		}
		
		return null;
	}

    public static boolean isCRMPushEnabled(AppService appService) {
        String appName = getAppName(appService);
        // At least one of the signup or creation push flags must be on for the resolved name
        // before the per-app-service check is consulted.
        if (!(CRMPushConfiguration.GENERAL.isEnabled(appName) || CRMPushConfiguration.ASSOCIATE_USER.isEnabled(appName))) {
            return false;
        }

        return Util.isCRMPushEnabledForAppService(appService);
    }

    public static String getAppName(AppService appService) {
        if (!IAMUtil.isValid(appService)) {
            return null;
        }

        String serviceName = appService.getAppName();
        
		int type = appService.getOrgType();
		
		AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(type, true, true, true);
		
		// An org type code that cannot be resolved gives null, even though the app name itself was
		// read.
		if (!IAMUtil.isValid(orgType)) {
			return null;
		}
		
		if (orgType.isServiceOrg()) {
			serviceName = orgType.getServiceName(true);
		}

        return serviceName;
    }

    public static String getServiceNameForCDP(AppService appService) {
        String appName = getAppName(appService);

        // A null app name reads as disabled here, so a null from getAppName is returned unchanged.
        if (!CRMPushConfiguration.BUNDLE_SERVICE.isEnabled(appName)) {
            return appName;
        }

        int bundleType = appService.getBundleType();

        AccountsConstants.OrgType bundleOrgType = AccountsConstants.OrgType.valueOf(bundleType, true, true, true);

        // If the bundle type resolves to no org type, the app name is used instead.
        String bundleName = IAMUtil.isValid(bundleOrgType) ? bundleOrgType.getServiceName(true) : appName;

        return bundleName;
    }
}
