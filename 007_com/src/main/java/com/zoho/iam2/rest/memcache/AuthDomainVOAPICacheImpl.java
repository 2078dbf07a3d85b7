/*
 * Wraps the auth-domain lookups so that each result is written to memcache as it is returned. The
 * actual fetches go through a separate AuthDomainVOAPIRestProtoImpl instance held in cacheImpl,
 * not through super. Single domains and policies are stored under per-domain keys, and lists are
 * also stored as comma-joined name strings. Calls with an invalid domain name return null without
 * fetching or caching anything.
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
import com.zoho.iam2.rest.AuthDomainVOAPIRestProtoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthDomainVOAPICacheImpl extends AuthDomainVOAPIRestProtoImpl {
	
	/**
	 * Created in the constructor, and every overridden method below delegates its fetch to it.
	 */
	AuthDomainVOAPI cacheImpl = null;

	public AuthDomainVOAPICacheImpl() {
		cacheImpl = new AuthDomainVOAPIRestProtoImpl();
	}
	
	@Override
	public PasswordPolicy getPasswordPolicy(String zaid,String domainName) throws IAMException
	{
		if(!IAMUtil.isValid(domainName))
		{
			return null;
		}
        PasswordPolicy policy = cacheImpl.getPasswordPolicy(zaid,domainName);
        MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY_VO,MemCacheConstants.getAuthDomainPwdPolicyVOKey(zaid,domainName), policy);
        return policy;     
    }
	
	@Override
	public Map<String, String> getAuthDomainPolicies(String zaid, String domainName) throws IAMException 
    {
	if(!IAMUtil.isValid(domainName))
	{
		return null;
	}
    	  Map<String,String> policyValue= cacheImpl.getAuthDomainPolicies(zaid,domainName);
       	  // The policy key takes zaid parsed as a long, unlike the string zaid used by the other
       	  // keys. The cast requires the fetched map to be a HashMap.
       	  MemCacheInternalUtil.putHashMap(MemCacheConstants.AUTHDOMAIN, MemCacheConstants.getAuthDomainPolicyKey(IAMUtil.getLong(zaid), domainName), ((HashMap<String, String>) policyValue));
          return policyValue;
      }
	
	@Override
	public List<AuthDomain> getAllAuthDomains(String zaid) throws IAMException {
        List<AuthDomain> allAuthDomains = cacheImpl.getAllAuthDomains(zaid);
        String valueStr = null;
        StringBuilder value = new StringBuilder();
        // Each domain is stored as a VO under its own key. The names are joined with a trailing
        // comma that is then removed, so domains x and y give "x,y".
        if(allAuthDomains != null && !allAuthDomains.isEmpty()) {
            HashMap<MemCacheKey, VO> map = new HashMap<>(allAuthDomains.size());
            for (AuthDomain authDomain : allAuthDomains) {
                map.put(MemCacheConstants.getAuthDomainVOKey(zaid, authDomain.getDomainName()), authDomain);
                value.append(authDomain.getDomainName()).append(",");
            }
            value.deleteCharAt(value.length() - 1);
            valueStr = value.toString();
            MemCacheInternalUtil.putMultiVO(MemCacheConstants.AUTHDOMAIN_VO, map);
        }
        // The order string is written even when there are no domains; valueStr is then null.
        MemCacheInternalUtil.putString(MemCacheConstants.AUTHDOMAIN_VO, MemCacheConstants.getAuthDomainOrderKey(zaid), valueStr);
        return allAuthDomains;
    }
	
	@Override
	public List<AuthDomain> _getAuthDomainList(String zaid, List<String> domainNames) throws IAMException {
        // Returns null, with nothing cached, when the input list is null or empty or when the
        // fetch finds no domains.
        if(domainNames != null && !domainNames.isEmpty()) {
            List<AuthDomain> authDomainsList = cacheImpl._getAuthDomainList(zaid, domainNames);
            if(authDomainsList != null && !authDomainsList.isEmpty()) {
                HashMap<MemCacheKey, VO> map = new HashMap<>();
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
		if(!IAMUtil.isValid(domainName)) {
			return null;
		}

		AuthDomain authDomain = cacheImpl.getAuthDomain(zaid, domainName);
		MemCacheInternalUtil.put(MemCacheConstants.AUTHDOMAIN_VO, MemCacheConstants.getAuthDomainVOKey(zaid, domainName), authDomain);
		return authDomain;
	}
	
	@Override
	public List<String> getAuthDomainNamesInOrder(String zaid) throws IAMException {
		List<String> authDomainNames = cacheImpl.getAuthDomainNamesInOrder(zaid);
		// A null or empty name list is cached as null; otherwise it is cached as a comma-joined
		// string such as "x,y".
		String order = (authDomainNames != null && !authDomainNames.isEmpty()) ? String.join(",", authDomainNames) : null;
        MemCacheInternalUtil.putString(MemCacheConstants.AUTHDOMAIN,MemCacheConstants.getOrgAuthDomainNamesInOrderKey(zaid),order);
		return authDomainNames;
	}
	
}
