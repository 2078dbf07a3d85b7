/*
 * Fetches organization statistics for a zaid from a separate MySQL-backed instance, writes them
 * into memcache under the audit namespace keyed by that zaid, and returns them unchanged.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.OrgStats;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.AuditAPIMySQLImpl;

public class AuditAPICacheImpl extends AuditAPIMySQLImpl{

	private  AuditAPIMySQLImpl auditAPIRestImpl = new AuditAPIMySQLImpl();

	/**
	 * Get Org Statistics from zaid
	 * @param zaid
	 * @return Statistics object
	 * @throws IAMException
	 */
	@Override
	public OrgStats getOrgStats(String zaid) throws IAMException {
		OrgStats orgStats = auditAPIRestImpl.getOrgStats(zaid);
		MemCacheKey orgKey = MemCacheConstants.getZOIDOrgKey(zaid);
		// The result is written even when it is null, replacing the earlier entry for this zaid.
		MemCacheInternalUtil.put(MemCacheConstants.AUDIT, orgKey, orgStats);
		return orgStats;
	}
}
