/*
 * Read-through cache writer for auth domain data: each overridden getter fetches from the delegate
 * held in cacheImpl, stores the result in memcache under a key built from the zaid and domain
 * name, and returns the same result to the caller. Nothing here reads the cache; it only fills it.
 * Getters guarded by IAMUtil.isValid return null without calling the delegate or writing the cache
 * when the domain name fails that check.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.AuthDomainVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.VO;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.AuthDomainPortalVOAPIRestProtoImpl;
import com.zoho.iam2.rest.AuthDomainVOAPIRestProtoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthDomainVOAPICacheImpl extends AuthDomainVOAPIRestProtoImpl {
	/**
	 * Delegate that does the actual fetch; these overrides call it rather than the inherited
	 * superclass methods.
	 */
	AuthDomainVOAPI cacheImpl = null;

	/**
	 * Default delegate is a plain AuthDomainVOAPIRestProtoImpl, so this instance's own inherited
	 * behaviour is never the data source.
	 */
	public AuthDomainVOAPICacheImpl() {
		cacheImpl = new AuthDomainVOAPIRestProtoImpl();
	}

	/**
	 * Lets a portal-specific implementation supply the data while this class still populates the
	 * cache.
	 */
	public AuthDomainVOAPICacheImpl(AuthDomainPortalVOAPIRestProtoImpl cacheImpl) {
		this.cacheImpl = cacheImpl;
	}

	@Override
	public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException {
		if (IAMUtil.isValid(domainName)) {
			PasswordPolicy policy = cacheImpl.getPasswordPolicy(zaid, domainName);

			MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY_VO,
					MemCacheConstants.getAuthDomainPwdPolicyVOKey(zaid, domainName), policy);

			return policy;
		}
		return null;
	}

	@Override
	public Map<String, String> getAuthDomainPolicies(String zaid, String domainName) throws IAMException {
		if (IAMUtil.isValid(domainName)) {
			Map<String, String> policyValue = cacheImpl.getAuthDomainPolicies(zaid, domainName);

			// The cast requires the delegate to return a HashMap (or null); any other Map type
			// fails with a ClassCastException before anything is cached.
			MemCacheInternalUtil.putHashMap(MemCacheConstants.AUTHDOMAIN,
					MemCacheConstants.getAuthDomainPolicyKey(IAMUtil.getLong(zaid), domainName),
					(HashMap<String, String>) policyValue);

			return policyValue;
		}
		return null;
	}

	@Override
	public List<AuthDomain> getAllAuthDomains(String zaid) throws IAMException {
		List<AuthDomain> allAuthDomains = cacheImpl.getAllAuthDomains(zaid);

		// Stays null when the delegate returns null or an empty list, and that null is what gets
		// stored as the order entry.
		String valueStr = null;
		StringBuilder value = new StringBuilder();
		if(allAuthDomains != null && !allAuthDomains.isEmpty()) {
			// Each domain is cached individually under its own VO key in one multi-put, and its
			// name is appended to the order string in list order.
			HashMap<MemCacheKey, VO> map = new HashMap<MemCacheKey, VO>(allAuthDomains.size());
			for (AuthDomain authDomain : allAuthDomains) {
				map.put(MemCacheConstants.getAuthDomainVOKey(zaid, authDomain.getDomainName()), authDomain);
				value.append(authDomain.getDomainName()).append(",");
			}
			// Drops the trailing comma, e.g. "a.com,b.com," becomes "a.com,b.com"; safe because
			// this branch always appended at least one name.
			value.deleteCharAt(value.length() - 1);
			valueStr = value.toString();
			MemCacheInternalUtil.putMultiVO(MemCacheConstants.AUTHDOMAIN_VO, map);
		}

		// The order key is written even when there are no domains, so an empty result is recorded
		// as well.
		MemCacheInternalUtil.putString(MemCacheConstants.AUTHDOMAIN_VO, MemCacheConstants.getAuthDomainOrderKey(zaid), valueStr);
		return allAuthDomains;
	}

	@Override
	public List<AuthDomain> _getAuthDomainList(String zaid, List<String> domainNames) throws IAMException {
		// An empty or null name list and an empty delegate result both yield null, never an empty
		// list.
		if (domainNames != null && !domainNames.isEmpty()) {
			List<AuthDomain> authDomainsList = cacheImpl._getAuthDomainList(zaid, domainNames);
			if (authDomainsList != null && !authDomainsList.isEmpty()) {
				HashMap<MemCacheKey, VO> map = new HashMap<MemCacheKey, VO>();
				for (AuthDomain authDomain : authDomainsList) {
					map.put(MemCacheConstants.getAuthDomainVOKey(zaid, authDomain.getDomainName()), authDomain);
				}
				MemCacheInternalUtil.putMultiVO(MemCacheConstants.AUTHDOMAIN_VO, map);
				return authDomainsList;
			}
		}
		return null;
	}

	@Override
	public AuthDomain getAuthDomain(String zaid, String domainName) throws IAMException {
		if (IAMUtil.isValid(domainName)) {
			AuthDomain authDomain = cacheImpl.getAuthDomain(zaid, domainName);

			// The result is written even if the delegate returned null.
			MemCacheInternalUtil.put(MemCacheConstants.AUTHDOMAIN_VO,
					MemCacheConstants.getAuthDomainVOKey(zaid, domainName), authDomain);

			return authDomain;
		}
		return null;
	}

	@Override
	public List<String> getAuthDomainNamesInOrder(String zaid) throws IAMException {
		List<String> authDomainNames = cacheImpl.getAuthDomainNamesInOrder(zaid);

		// Joins names in delegate order, e.g. ["x.com","y.com"] gives "x.com,y.com"; null or empty
		// gives null.
		String order = authDomainNames != null && !authDomainNames.isEmpty() ? String.join(",", authDomainNames) : null;

		MemCacheInternalUtil.putString(MemCacheConstants.AUTHDOMAIN,
				MemCacheConstants.getOrgAuthDomainNamesInOrderKey(zaid), order);

		return authDomainNames;
	}

}
