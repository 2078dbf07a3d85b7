/*
 * Keeps the current tenant name in a per-thread slot and resolves tenant details from it.
 * validateAndSetCurrentTenant stores a name only after the name resolves through
 * RestProtoUtil.getTenantFromName. The data-space and system-space lookups read the slot back and
 * resolve it again on each call, so they answer for whichever tenant this thread last set.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TenantUtil {
	private static final Logger LOGGER = Logger.getLogger(TenantUtil.class.getName());
	
	/**
	 * Stores the name with no check; validateAndSetCurrentTenant is the variant that verifies it
	 * first.
	 */
	public static void setCurrentTenant(String tenant) {
		ThreadLocalObjects.addToThreadLocal("CURRENT_TENANT",tenant);
	}

	public static String getCurrentTenant() {
		return (String) ThreadLocalObjects.getThreadLocal("CURRENT_TENANT");
	}
	
	/**
	 * For an unknown name only a warning is logged, and whatever tenant the thread held before
	 * stays in place. The stored value is the name from the tenant record, not the argument.
	 */
	public static void validateAndSetCurrentTenant(String tenantName){
		SystemResourceProto.Tenant tenant = RestProtoUtil.getTenantFromName(tenantName);
		if(tenant != null) {
			setCurrentTenant(tenant.getTenantName());
		}else {
			LOGGER.log(Level.WARNING, "Invalid tenant {0} passed", new Object[]{tenantName});
		}
	}
	
	/**
	 * Returns null when no tenant is set or when the set name does not resolve.
	 */
	public static String getTenantDataSpace() {
		String tenantDataSpace = null;
		if(IAMUtil.isValid(getCurrentTenant())) {
			SystemResourceProto.Tenant tenant = RestProtoUtil.getTenantFromName(getCurrentTenant());
			if(tenant != null) {
				tenantDataSpace = tenant.getDataspaceName();
			}
		}
		return tenantDataSpace;
	}
	
	private static String getManagementOrgIDOfTenant(String tenantName) {
		String managementOrgId = null;
		if(IAMUtil.isValid(tenantName)) {
			SystemResourceProto.Tenant tenant = RestProtoUtil.getTenantFromName(tenantName);
			if(tenant != null) {
				managementOrgId = tenant.getManagementOrgId();
			}
		}
		return managementOrgId;
	}
	
	/**
	 * Falls back to "system" only when no tenant is set. With a tenant set it returns the
	 * management org ID, which is null if the tenant does not resolve.
	 */
	public static String getSystemSpace() {
		String tenantSpace = "system";
		if(IAMUtil.isValid(getCurrentTenant())) {
			tenantSpace = getManagementOrgIDOfTenant(getCurrentTenant());
		}
		return tenantSpace;
	}
}
