/*
 * Reads an org's authentication domains, their password policies and their policy maps from the
 * agent memcache, keyed by ZAID and domain name. getAllAuthDomains reads a comma-separated list of
 * domain names and fetches every domain VO in one multi-get. It asks the IAM AuthDomainVOAPI for
 * the names whose entries are absent. The other lookups read a single key, except _getUsers, which
 * goes straight to the conditional policy API.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.AuthDomainVOAPIAgentCache;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.PolicyUser;
import com.adventnet.iam.VO;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthDomainVOAPIAgentCacheImpl implements AuthDomainVOAPIAgentCache {

	@Override
	public List<AuthDomain> getAllAuthDomains(String zaid) throws IAMException {
		// This order list lives under AUTHDOMAIN_VO, while getAuthDomainNamesInOrder reads a
		// different key under AUTHDOMAIN.
		String domainNames = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN_VO, MemCacheConstants.getAuthDomainOrderKey(zaid));
		if(IAMUtil.isValid(domainNames)) {
			String[] authDomainNames = domainNames.split(",");
			// Keys are held by name, so a repeated name makes one key, but the loop below visits
			// each occurrence and can add that domain twice.
			Map<String, MemCacheKey> keys = new HashMap<String, MemCacheKey>(authDomainNames.length);
			for (String authDomainName : authDomainNames) {
				keys.put(authDomainName, MemCacheConstants.getAuthDomainVOKey(zaid, authDomainName));
			}
			Map<?, ?> authDomainMap = MemCacheUtil.get(MemCacheConstants.AUTHDOMAIN_VO, keys.values().toArray(new MemCacheKey[keys.size()]));
			// A wholly empty multi-get result is treated as a cache miss and throws
			// AGENT_CACHE_MISS_404. Only a partial miss falls back to the API.
			if(authDomainMap.isEmpty()) {
				throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
			}
			List<String> missedIds = new ArrayList<String>();
			List<AuthDomain> orgAuthDomains = new ArrayList<AuthDomain>(authDomainNames.length);
			for (String domainName : authDomainNames) {
				String xmlString = (String) authDomainMap.get(keys.get(domainName).getKey());
				if(xmlString != null){
					VO authDomainVO = MemCacheUtil.convertToVO(xmlString);
					// Entries that decode to null or to the null marker are dropped and not
					// refetched.
					if(authDomainVO != null && !MemCacheUtil.isNullValue(authDomainVO)) {
						orgAuthDomains.add((AuthDomain) authDomainVO);
					}
				} else {
					missedIds.add(domainName);
				}
			}
			if(!missedIds.isEmpty()) {
				// Domains loaded from the API follow the cached ones, so the stored order holds
				// only when nothing was missing.
				orgAuthDomains.addAll(IAMProxy._getIAMInstance().getAuthDomainVOAPI()._getAuthDomainList(zaid, missedIds));
			}
			return (!orgAuthDomains.isEmpty()) ? orgAuthDomains : null;
		}
		return null;
	}

	@Override
	public AuthDomain getAuthDomain(String zaid, String domainName) throws IAMException {
		if(IAMUtil.isValid(domainName)) {
			return (AuthDomain) MemCacheUtil.getVOForAgentCache(MemCacheConstants.AUTHDOMAIN_VO, MemCacheConstants.getAuthDomainVOKey(zaid, domainName));
		}
		return null;
	}

	@Override
	public List<String> getAuthDomainNamesInOrder(String zaid) throws IAMException {
		String authDomainNames = MemCacheUtil.getStringForAgentCache(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getOrgAuthDomainNamesInOrderKey(zaid));
		if(IAMUtil.isValid(authDomainNames)) {
			return URI.split(authDomainNames, ",");
		}
		return null;
	}

	@Override
	public List<PolicyUser> _getUsers(String zaid, String domainName, int start, int limit) throws IAMException {
		return IAMProxy._getIAMInstance().getConditionalPolicyAPI()._getPolicyUsers(zaid, domainName, start, limit, PolicyUser.UserType.AUTHDOMAIN_USER);
	}

	@Override
	public PasswordPolicy getPasswordPolicy(String zaid, String domainName) throws IAMException {
		if(IAMUtil.isValid(domainName)) {
			return (PasswordPolicy) MemCacheUtil.getVOForAgentCache(MemCacheConstants.PASSWORD_POLICY_VO, MemCacheConstants.getAuthDomainPwdPolicyVOKey(zaid, domainName));
		}
		return null;
	}

	@Override
	public Map<String, String> getAuthDomainPolicies(String zaid, String domainName) throws IAMException {
		if(IAMUtil.isValid(domainName)) {
			// The policy key takes the ZAID as a long, unlike the other keys, which take the
			// string.
			return MemCacheUtil.getMapForAgentCache(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainPolicyKey(IAMUtil.getLong(zaid), domainName));
		}
		return null;
	}
}
