/*
 * Each cached getter fetches through a separately held OrgPortalAPIRestProtoImpl, stores the value
 * in memcache under a MemCacheConstants key, and returns it. The long-argument overloads route
 * through the String variants, so the cache write happens in one place. getSaml instead asks
 * Util.clientPortalAPI and writes nothing.
 */
package com.zoho.iam2.rest.memcache;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.UserLite;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.iam2.rest.OrgModelPortalUtil;
import com.zoho.iam2.rest.OrgPortalAPIRestProtoImpl;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrgPortalAPICacheImpl extends OrgPortalAPIRestProtoImpl
{

	OrgPortalAPIRestProtoImpl orgPorAPIResImpl = new OrgPortalAPIRestProtoImpl();
	
	private OrgModelPortalUtil util = new OrgModelPortalUtil(); 
	
    @Override
	public Org getOrg(long ZOID) throws IAMException 
	{
    	String zaid = RestProtoUtil.getZAIDFromZAAID(ZOID);
		Org org = orgPorAPIResImpl.getOrg(ZOID);
		// The key uses the zaid derived from ZOID when that zaid is valid and falls back to ZOID
		// itself; the org is stored even when null.
		MemCacheInternalUtil.put(MemCacheConstants.ORG, MemCacheConstants.getOrgZOIDKey(IAMUtil.isValid(zaid) ? IAMUtil.getLong(zaid) : ZOID), org);
		return org;
	}
	
	@Override
	public PasswordPolicy getPasswordPolicy(String ZOID) throws IAMException
	{
		
		if(!IAMUtil.isValidZid(ZOID))
	    {
			return null;
	    }
		
		// The cache key comes from the zaid held by util, not from the ZOID argument; an invalid
		// ZOID returns null before any fetch or write.
		long zaid = IAMUtil.getLong(util.getZaid());
		
		PasswordPolicy pp = orgPorAPIResImpl.getPasswordPolicy(ZOID);
		
		MemCacheInternalUtil.put(MemCacheConstants.PASSWORD_POLICY, MemCacheConstants.getPasswordPolicyKey(zaid), pp);
		
		return pp;
	}
	
	@Override
	public PasswordPolicy getPasswordPolicy(long ZOID) throws IAMException
	{
		return getPasswordPolicy(String.valueOf(ZOID));
	}
	
    @Override
    public Collection<UserLite> _getOrgUserLites(long zoid, Long[] zuids) throws IAMException 
    {
    	// A zoid of -1 returns null with no fetch and no cache write.
    	if (zoid == -1)
    	{
    		return null;
		}
    	
    	Collection<UserLite> users = orgPorAPIResImpl._getOrgUserLites(zoid, zuids);
    	List<Long> fetchedZuids = new ArrayList<>();
		
    	if(users != null && users.size() > 0)
		{
			for (UserLite u : users) 
			{
				if(u != null)
				{
					MemCacheKey ukey = MemCacheConstants.getUserLiteKey(String.valueOf(u.getZuid()));
					MemCacheInternalUtil.put(MemCacheConstants.USERLITE, ukey, u);
					fetchedZuids.add(u.getZUID());
				}
			}
			
		}
    	
    	// zuids must be non-null here. Each requested zuid not among the returned users is cached
    	// as null; requesting 5 and 7 with only 5 returned stores null under the key for 7.
    	for(Long zuid : zuids)
		{
			if(!fetchedZuids.contains(zuid))
			{
				MemCacheKey ukey = MemCacheConstants.getUserLiteKey(String.valueOf(zuid));
				MemCacheInternalUtil.put(MemCacheConstants.USERLITE, ukey, null);
			}
		}

		return users;
	}
    
	@Override
	public AccountsProto.Account.AuthDomain.Saml getSaml(String zoid,String authDomain)throws IAMException
	{
		return Util.clientPortalAPI.getClientSAMLAuthConfigForZAAID(zoid);	
	}
	
    @Override
	public long getOrgUsersCountByStatus(String ZOID,int userStatus)throws IAMException
	{
		long count = orgPorAPIResImpl.getOrgUsersCount(IAMUtil.getLong(ZOID), userStatus);
		
		// The count is stored as a decimal string.
		MemCacheInternalUtil.putString(MemCacheConstants.ORG, MemCacheConstants.getOrgUsersCountKey(ZOID, userStatus), ""+count);
		
		return count;
	}
    
    @Override
	public long getOrgUsersCount(long ZOID,int userStatus)throws IAMException
	{
    	return getOrgUsersCountByStatus(String.valueOf(ZOID), userStatus);
	}
    
	@Override
	public OrgDomain getOrgDomain(String zoid, String orgdomain) throws IAMException 
	{
		OrgDomain domain = orgPorAPIResImpl.getOrgDomain(zoid, orgdomain);
		if(domain != null)
		{
			// When a domain is found, its own ZOID replaces the argument in the key; otherwise the
			// given zoid is used and null is cached.
			zoid = String.valueOf(domain.getZOID());
		}
		MemCacheInternalUtil.put(MemCacheConstants.ORG_DOMAIN, MemCacheConstants.getOrgDomainKey(zoid,orgdomain), domain);
		return domain;
	}
	
}
